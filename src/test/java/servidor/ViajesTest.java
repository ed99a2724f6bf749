/*
 * Calls the server's bus journey search directly and compares each journey as text.
 */
package servidor;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The server's journey search, in the branches that the screens' tests leave out. */
public class ViajesTest {

    private static List<String> viajes(String origen, String destino, String dia) throws Exception {
        List<String> tramos = new ArrayList<String>();
        // Each journey becomes one string: every String[] leg adds its first two fields joined by
        // a dash, with a space between legs. Legs {"08:00","08:45"} and {"16:00","16:45"} give
        // "08:00-08:45 16:00-16:45".
        for (List<String[]> ruta : new Datos(Paths.get("stubs/ws/datos.txt")).viajes("bus", origen, destino, dia, true)) {
            StringBuilder s = new StringBuilder();
            for (String[] t : ruta) {
                s.append(t[0]).append('-').append(t[1]).append(' ');
            }
            tramos.add(s.toString().trim());
        }
        return tramos;
    }

    @Test
    public void elDirectoSoloTomaServiciosEnEseSentidoYEseDia() throws Exception {
        assertEquals(List.of("08:00-08:45 16:00-16:45"), viajes("4", "1", "1"));
        // On day "7" only the later leg remains, so the earlier service is left out on that day.
        assertEquals(List.of("16:00-16:45"), viajes("4", "1", "7"));
    }

    @Test
    public void elTransbordoDescartaElPrimerTramoSinEnlaceYLosDiasSinServicio() throws Exception {
        assertEquals(List.of("08:25-08:45 16:25-16:45", "09:00-09:20 17:00-17:20"), viajes("5", "7", "5"));
        assertEquals(List.of("16:25-16:45", "17:00-17:20"), viajes("5", "7", "7"));
    }
}
