/*
 * Covers the taxi list, its locality and adapted filters, and a taxi's card. Each row is read as
 * the visible texts of its adapter view. A filter is set by pressing the button bound to a handler
 * and picking an option by its text in the picker dialog. A filter set earlier stays on when
 * another is chosen. The card is built from the intent that the list started.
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
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import servidor.Servidor;

/** Taxi: every taxi, the filters and a taxi's card. */
@RunWith(RobolectricTestRunner.class)
public class TaxiTest {

    @Before
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    private static Taxi taxis() {
        Taxi taxis = abrir(Taxi.class);
        cargada();
        return taxis;
    }

    /**
     * boton is the onClick handler name and opcion the exact text in the picker. elegir fails if
     * no list in the latest dialog offers it.
     */
    private static void filtrar(Taxi taxis, String boton, String opcion) {
        pulsar(taxis, boton);
        elegir(opcion);
    }

    @Test
    public void losTaxisYSusFiltros() {
        Taxi taxis = taxis();
        ListView lista = taxis.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Taxi Pedro Ruiz", "Taxi Marta López", "Taxi Luis Gil", "Taxi Ana Pérez"), filas(lista));
        filtrar(taxis, "localidad", "Tudela");
        assertEquals(Arrays.asList("Taxi Pedro Ruiz", "Taxi Marta López"), filas(lista));
        filtrar(taxis, "adaptado", "Taxi adaptado");
        assertEquals(Arrays.asList("Taxi Marta López"), filas(lista));
        // The adapted filter chosen before is still on, so a locality without adapted taxis
        // empties the list and shows the no-results message.
        filtrar(taxis, "localidad", "Castejón");
        assertEquals(Arrays.asList(), filas(lista));
        assertEquals("No hay taxistas con los parámetros buscados", Pantallas.mensaje());

        // A new screen starts with no filter, so the adapted filter alone gives both adapted
        // taxis.
        Taxi adaptados = taxis();
        filtrar(adaptados, "adaptado", "Taxi adaptado");
        assertEquals(Arrays.asList("Taxi Marta López", "Taxi Ana Pérez"), filas(adaptados.findViewById(android.R.id.list)));
    }

    @Test
    public void laFichaDeUnTaxiYSuLlamada() {
        Taxi taxis = taxis();
        ListView lista = taxis.findViewById(android.R.id.list);
        // The first row's view is built fresh from the adapter and clicked, and that click is
        // expected to start the card.
        lista.getAdapter().getView(0, null, lista).performClick();
        Taxificha ficha = siguiente(taxis, Taxificha.class);
        assertEquals("Tudela. Taxi no adaptado", texto(ficha, R.id.titulo));
        assertEquals("Taxi Pedro Ruiz", texto(ficha, R.id.nombre));
        assertEquals("4 plazas", texto(ficha, R.id.plazas));
        assertEquals("Días de la semana que trabaja: Lunes a sábado", texto(ficha, R.id.dias));
        assertEquals("Horario de trabajo diurno: 7:00 - 15:00", texto(ficha, R.id.diurno));
        assertEquals("Horario de trabajo nocturno: 22:00 - 2:00", texto(ficha, R.id.nocturno));
        assertEquals("¿Realiza transporte a discotecas? Si", texto(ficha, R.id.discotecas));
        assertEquals("Acepta tarjeta.", texto(ficha, R.id.observaciones));
        pulsar(ficha, "llamar");
        Intent llamada = shadowOf(ficha).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:948820000", llamada.getDataString());
    }

    @Test
    public void unTelefonoDeMenosDeNueveCifrasSeLlamaEntero() {
        Taxi taxis = taxis();
        ListView lista = taxis.findViewById(android.R.id.list);
        lista.getAdapter().getView(0, null, lista).performClick();
        // Reuses the list's intent with its telefono extra replaced by a six-digit number and
        // opens the card directly. The call URI must then carry that number unchanged.
        Taxificha ficha = abrir(Taxificha.class, shadowOf(taxis).getNextStartedActivity().putExtra("telefono", "820000"));
        pulsar(ficha, "llamar");
        assertEquals("tel:820000", shadowOf(ficha).getNextStartedActivity().getDataString());
    }
}
