/*
 * Checks the bicycle flow against the stub server. The locality picker offers three localities,
 * and choosing Tudela closes it and opens BiciTexto with that locality and its notes. The masdatos
 * button then opens BiciResultados with the same locality and three data rows. Servidor.iniciar
 * runs before each test, so every screen loads from the stub.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.cargada;
import static bratevio.com.moverribera.Pantallas.elegir;
import static bratevio.com.moverribera.Pantallas.filas;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static bratevio.com.moverribera.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import servidor.Servidor;

/** Bici: the localities with bicycle data, a locality's data and notes, and the full list. */
@RunWith(RobolectricTestRunner.class)
public class BiciTest {

    @Before
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    @Test
    public void losDatosDeBiciDeUnaLocalidad() {
        BiciSeleccioneLocalidad seleccion = abrir(BiciSeleccioneLocalidad.class);
        cargada();
        Pantallas.tocar(seleccion.findViewById(R.id.origen));
        // The choices appear in a dialog, so the first ListView inside the open dialog is read.
        assertEquals(Arrays.asList("Cascante", "Cintruénigo", "Tudela"), filas(Pantallas.enDialogo(ListView.class).get(0)));
        elegir("Tudela");
        // Choosing closes the selection screen; the next screen comes from the intent that screen
        // started.
        assertTrue(seleccion.isFinishing());
        BiciTexto texto = siguiente(seleccion, BiciTexto.class);
        cargada();
        assertEquals("Tudela", texto(texto, R.id.localidad));
        // The notes are read from the WebView and keep their HTML, hence the <b> tags in the
        // expected text.
        assertTrue(BusInterurbanoTest.notas(texto).contains("Abono anual de la bicicleta pública: <b>20 €</b>."));
        pulsar(texto, "masdatos");
        BiciResultados resultados = siguiente(texto, BiciResultados.class);
        assertEquals("Tudela", texto(resultados, R.id.localidad));
        assertEquals(Arrays.asList("Bicicleta pública: 12 estaciones y 90 bicicletas", "Carril bici: 14 km entre el centro y los polígonos",
                "Alquiler en la estación de autobuses de 8:00 a 20:00"), filas(resultados.findViewById(android.R.id.list)));
    }
}
