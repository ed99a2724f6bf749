/*
 * Checks the server's data layer directly, with no app screen. Routes are inserted and edited with
 * maps shaped like the app's requests, then read back as XML as a user's last created route. JUnit
 * builds a new instance for each test method, so each test loads its own Datos from the data file.
 */
package servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** The server's carpooling routes: the forms they are stored in, and whose they are. */
public class RutasTest {
    private static final String OK = "<?xml version=\"1.0\"?><xml><Resultado>OK</Resultado></xml>";
    private static final String KO = "<?xml version=\"1.0\"?><xml><Resultado>KO</Resultado></xml>";

    private final Datos datos;

    public RutasTest() throws Exception {
        datos = new Datos(Paths.get("stubs/ws/datos.txt"));
    }

    /** A route as the app sends it, from the given user, with some fields changed. */
    private static Map<String, String> ruta(String usuario, String... cambios) {
        // Map.of takes at most ten pairs, so the defaults are split over two calls. They are
        // copied into a HashMap because the maps Map.of returns cannot be changed.
        Map<String, String> p = new HashMap<String, String>(Map.of("origen", "1", "destino", "4", "usuario", usuario, "tipo", "1",
                "otros", "", "estado", "1", "nro_plazas", "2", "fecha_inicio", "2026-1-5", "fecha_fin", "", "hora_ida", "7:05"));
        p.putAll(Map.of("hora_vuelta", "", "fumador", "0", "modalidad", "1", "periodicidad", "LXD", "telefono", "600999888", "mostrar", "2"));
        // cambios is read as key and value pairs: ruta("3", "destino", "99") replaces destino "4"
        // with "99". An odd count throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < cambios.length; i += 2) {
            p.put(cambios[i], cambios[i + 1]);
        }
        return p;
    }

    private String ultima(String usuario) {
        return datos.buscarRutaCreadaCarpooling(Map.of("id_user", usuario));
    }

    @Test
    public void seGuardanDiasFechasYHorasEnLaFormaQueLeeLaApp() {
        assertEquals(OK, datos.insertarRutaCarpooling(ruta("3")));
        // The short input forms come back in full: a date without leading zeros gets them, the
        // empty end date and return hour become zeros, and hour and minute gain seconds.
        assertTrue(ultima("3"), ultima("3").contains("<fecha_inicio>2026-01-05</fecha_inicio><fecha_fin>0000-00-00</fecha_fin>"
                + "<hora_ida>07:05:00</hora_ida><hora_vuelta>00:00:00</hora_vuelta><fumador>0</fumador><modalidad>1</modalidad><periodicidad>137</periodicidad>"));
        assertEquals("<usuario><telefono>600999888</telefono><mostrar_datos>2</mostrar_datos><email>pablo@correo.example</email></usuario>",
                datos.datosUsuario(Map.of("id_user", "3")));
        // An edit may give the end date day first with slashes; it is stored year first, like the
        // start date.
        assertEquals(OK, datos.editarRutaCarpooling(ruta("3", "ruta", "3", "fecha_inicio", "2026-01-05", "fecha_fin", "20/12/2026", "hora_ida", "07:05:00")));
        assertTrue(ultima("3").contains("<fecha_inicio>2026-01-05</fecha_inicio><fecha_fin>2026-12-20</fecha_fin><hora_ida>07:05:00</hora_ida>"));
        assertEquals(OK, datos.editarRutaCarpooling(ruta("3", "ruta", "3", "fecha_fin", "00/00/0000")));
        assertTrue(ultima("3").contains("<fecha_fin>0000-00-00</fecha_fin>"));
    }

    @Test
    public void soloSeGuardaLaRutaDeUnUsuarioYLocalidadesConocidos() {
        // An unknown user, an unknown destination, and user 3 editing route 1 are each refused.
        // The last assert confirms that route 1 kept its destination.
        assertEquals(KO, datos.insertarRutaCarpooling(ruta("9")));
        assertEquals(KO, datos.insertarRutaCarpooling(ruta("3", "destino", "99")));
        assertEquals(KO, datos.editarRutaCarpooling(ruta("3", "ruta", "1")));
        assertTrue(ultima("1").contains("<destino>Castejón</destino>"));
    }
}
