/*
 * Tests the urban bus screens against the stub server. Busurbano lists one row per line, each with
 * its own background, and a row opens Busurbanoficha with the line's stops. A stop opens
 * Busurbanofichahoras with colored passing-time rows. The imagengrande button opens BusUrbanoMapa,
 * showing the bundled general map from the list screen or the line's downloaded image from a card.
 * lineas opens and loads the list screen the three tests start from.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.cargada;
import static bratevio.com.moverribera.Pantallas.esperar;
import static bratevio.com.moverribera.Pantallas.filas;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static bratevio.com.moverribera.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import servidor.Servidor;

/** Bus urbano: the lines, a line's card, a stop's passing times and the maps. */
@RunWith(RobolectricTestRunner.class)
public class BusUrbanoTest {

    @Before
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    private static Busurbano lineas() {
        Busurbano lineas = abrir(Busurbano.class);
        cargada();
        return lineas;
    }

    @Test
    public void lasLineasSeMuestranConSuColor() {
        LinearLayout contenedor = lineas().findViewById(R.id.contenedor);
        assertEquals(3, contenedor.getChildCount());
        int[] fondos = {R.drawable.fondourbanorojo, R.drawable.fondourbanoamarillo, R.drawable.fondourbanoverde};
        for (int i = 0; i < fondos.length; i++) {
            // getCreatedFromResId tells which drawable resource each row's background came from,
            // in list order.
            assertEquals(fondos[i], shadowOf(contenedor.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        // textos joins a view's texts with " | ", here the line's name and route.
        assertEquals("Línea 2 | Lourdes - Centro - Griseras", Pantallas.textos(contenedor.getChildAt(1)));
    }

    @Test
    public void laFichaDeUnaLineaYLasHorasDeUnaParada() {
        Busurbano lineas = lineas();
        ((LinearLayout) lineas.findViewById(R.id.contenedor)).getChildAt(0).performClick();
        Busurbanoficha ficha = siguiente(lineas, Busurbanoficha.class);
        cargada();
        assertEquals("Línea 1", texto(ficha, R.id.nombrelinea));
        assertEquals("Estación - Hospital Reina Sofía", texto(ficha, R.id.rutalinea));
        ListView paradas = ficha.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Estación de autobuses", "Plaza Nueva", "Hospital Reina Sofía"), filas(paradas));
        // The line image loads in the background; waiting until the stub has received its request
        // keeps it from running into the next step.
        esperar(() -> Servidor.peticiones.contains("imagenes/linea1.png"));

        paradas.getAdapter().getView(0, null, paradas).performClick();
        Busurbanofichahoras horas = siguiente(ficha, Busurbanofichahoras.class);
        cargada();
        assertEquals("Estación de autobuses", texto(horas, R.id.rutalinea));
        ListView lista = horas.findViewById(android.R.id.list);
        // A passing time with an empty note prints with a trailing space, as "08:00 " does.
        assertEquals(Arrays.asList("07:30 Laborables", "08:00 ", "09:15 Festivos", "13:00 Solo sábados", "20:00 Nocturno"), filas(lista));
        String[] colores = {"#99CC99", null, "#FFFF99", "#FFCC99", "#9966CC"};
        for (int i = 0; i < colores.length; i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            if (colores[i] != null) {
                // Rows with an expected color must have a ColorDrawable background of that hex
                // value; the row marked null is not checked.
                assertEquals(android.graphics.Color.parseColor(colores[i]), ((ColorDrawable) fila.getBackground()).getColor());
            }
        }
    }

    @Test
    public void elPlanoGeneralYElMapaDeLaLinea() {
        Busurbano lineas = lineas();
        pulsar(lineas, "imagengrande");
        BusUrbanoMapa plano = siguiente(lineas, BusUrbanoMapa.class);
        // The general map is a bundled drawable, so no request to the stub is needed.
        assertEquals(R.drawable.planourbano, shadowOf(((ImageView) plano.findViewById(R.id.imagen)).getDrawable()).getCreatedFromResId());

        ((LinearLayout) lineas.findViewById(R.id.contenedor)).getChildAt(2).performClick();
        Busurbanoficha ficha = siguiente(lineas, Busurbanoficha.class);
        cargada();
        pulsar(ficha, "imagengrande");
        BusUrbanoMapa mapa = siguiente(ficha, BusUrbanoMapa.class);
        cargada();
        assertEquals(2, Collections.frequency(Servidor.peticiones, "imagenes/linea3.png"));
        // The width shows the map displays the decoded bitmap it downloaded rather than a resource
        // drawable.
        assertEquals(160, ((BitmapDrawable) ((ImageView) mapa.findViewById(R.id.imagen)).getDrawable()).getBitmap().getWidth());
    }
}
