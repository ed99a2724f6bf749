/*
 * Searches trains through the form helper shared with the intercity bus tests. trenes picks Lunes
 * in the day picker, presses search, then opens the routes screen the form started and waits for
 * it to load.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.BusInterurbanoTest.formulario;
import static bratevio.com.moverribera.Pantallas.cargada;
import static bratevio.com.moverribera.Pantallas.elegir;
import static bratevio.com.moverribera.Pantallas.filas;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static bratevio.com.moverribera.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import servidor.Servidor;

/** Tren: the trains between two localities on a day. */
@RunWith(RobolectricTestRunner.class)
public class TrenTest {

    @Before
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    private static Trenrutas trenes(String origen, String destino) {
        Tren formulario = formulario(Tren.class, origen, destino);
        pulsar(formulario, "dia");
        elegir("Lunes");
        pulsar(formulario, "buscar");
        Trenrutas rutas = siguiente(formulario, Trenrutas.class);
        cargada();
        return rutas;
    }

    @Test
    public void losTrenesDeUnTrayecto() {
        Trenrutas rutas = trenes("Castejón", "Zaragoza");
        // One row: its four visible texts joined by " | ", as Pantallas.textos builds it.
        assertEquals(Arrays.asList("06:50 | Renfe | 07:55 | Renfe"), filas(rutas.findViewById(android.R.id.list)));
        assertTrue(BusInterurbanoTest.notas(rutas).contains("Media distancia Castejón - Zaragoza."));
    }

    @Test
    public void unaFechaDeSabadoNoLlevaPlural() {
        Tren formulario = formulario(Tren.class, "Castejón", "Zaragoza");
        // Picks a date by its day number instead of a weekday. The header must then name that
        // single date in the singular form.
        BusInterurbanoTest.fecha(formulario, 9);
        pulsar(formulario, "buscar");
        Trenrutas rutas = siguiente(formulario, Trenrutas.class);
        cargada();
        assertEquals("El 9/1/2027", texto(rutas, R.id.dia));
    }

    @Test
    public void sinTrenLoDice() {
        Trenrutas rutas = trenes("Tudela", "Pamplona");
        // With no train, the no-hours notice is shown and the list is gone.
        assertEquals(View.VISIBLE, rutas.findViewById(R.id.nohoras).getVisibility());
        assertEquals(View.GONE, rutas.findViewById(android.R.id.list).getVisibility());
    }
}
