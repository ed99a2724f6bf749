/*
 * Tests the interurban bus form Businterubano and its results screen Businterurbanorutas against
 * the stub server. formulario and fecha fill the form as a user does, through its buttons and
 * pickers, and the search then opens the results. rutas opens the results screen directly with
 * numeric origin, destination and weekday extras, covering transfers, no service and a pair that
 * is never searched. notas is shared with BiciTest to read the HTML a results screen loads into
 * its WebView.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import servidor.Servidor;

/** Bus interurbano: the search form and the journeys it finds. */
@RunWith(RobolectricTestRunner.class)
public class BusInterurbanoTest {

    @Before
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    /** The form, filled in as a user does: origin and destination, then the day. */
    static <T extends Activity> T formulario(Class<T> pantalla, String origen, String destino) {
        T formulario = abrir(pantalla);
        // The form's localities must be loaded before the origin and destination pickers can offer
        // them.
        cargada();
        pulsar(formulario, "origen");
        elegir(origen);
        pulsar(formulario, "destino");
        elegir(destino);
        return formulario;
    }

    /** Picks that day of January 2027 in the form's calendar. */
    static void fecha(Activity formulario, int dia) {
        pulsar(formulario, "fecha");
        // Taken as the date picker that the fecha button just opened, since it is the latest
        // dialog.
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from 0, so 0 is January, which the form then writes as month
        // 1.
        calendario.updateDate(2027, 0, dia);
        calendario.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the date callback before the test reads
        // the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String notas(Activity rutas) {
        // Uri.decode undoes the encoding of the loaded data, so tests can search the plain HTML
        // text.
        return Uri.decode(shadowOf((WebView) rutas.findViewById(R.id.observaciones)).getLastLoadData().data);
    }

    private static Businterurbanorutas rutas(String origen, String destino, String dia) {
        // Only origen, destino and dia select the journeys; the t-prefixed extras are the texts
        // the screen shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Businterurbanorutas.class)
                .putExtra("origen", origen).putExtra("destino", destino).putExtra("dia", dia)
                .putExtra("torigen", "A").putExtra("tdestino", "B").putExtra("tdia", "Los Lunes");
        Businterurbanorutas rutas = abrir(Businterurbanorutas.class, intent);
        cargada();
        return rutas;
    }

    @Test
    public void unDiaDeLaSemanaDaLosViajesDirectos() {
        Businterubano formulario = formulario(Businterubano.class, "Tudela", "Corella");
        // The search button stays unclickable until a weekday or a date is chosen.
        assertFalse(formulario.findViewById(R.id.buscar).isClickable());
        pulsar(formulario, "dia");
        elegir("Domingo");
        assertTrue(formulario.findViewById(R.id.buscar).isClickable());
        pulsar(formulario, "buscar");
        Businterurbanorutas rutas = siguiente(formulario, Businterurbanorutas.class);
        cargada();
        assertEquals("Los Domingos", texto(rutas, R.id.dia));
        assertEquals("Tudela", texto(rutas, R.id.locaorigen));
        // Each row joins departure time, company, arrival time and company with " | ".
        assertEquals(Arrays.asList("14:00 | Conda | 14:45 | Conda"), filas(rutas.findViewById(android.R.id.list)));
    }

    @Test
    public void unaFechaPideElDiaDeLaSemanaDeEsaFecha() {
        Businterubano formulario = formulario(Businterubano.class, "Tudela", "Corella");
        fecha(formulario, 4);
        assertEquals("4/1/2027", texto(formulario, R.id.fecha));
        pulsar(formulario, "buscar");
        Intent buscar = shadowOf(formulario).peekNextStartedActivity();
        // A chosen date is sent as its weekday number rather than as the date itself.
        assertEquals("1", buscar.getStringExtra("dia"));
        Businterurbanorutas rutas = siguiente(formulario, Businterurbanorutas.class);
        cargada();
        assertEquals("El 4/1/2027", texto(rutas, R.id.dia));
        assertEquals(Arrays.asList("07:00 | Conda | 07:45 | Conda", "14:00 | Conda | 14:45 | Conda"),
                filas(rutas.findViewById(android.R.id.list)));
        assertTrue(notas(rutas).contains("Servicio de lunes a viernes laborables."));
        // The same form is reused for a second search, and only the new date label is checked.
        fecha(formulario, 9);
        pulsar(formulario, "buscar");
        Businterurbanorutas sabado = siguiente(formulario, Businterurbanorutas.class);
        cargada();
        assertEquals("El 9/1/2027", texto(sabado, R.id.dia));
    }

    @Test
    public void conTransbordoSeEmparejanLosDosTrayectos() {
        // This pair needs a transfer: the message and the intermediate stop show, and each row
        // joins both legs' times and companies.
        Businterurbanorutas rutas = rutas("5", "7", "1");
        assertEquals(View.VISIBLE, rutas.findViewById(R.id.mensaje).getVisibility());
        assertEquals(View.VISIBLE, rutas.findViewById(R.id.intermedio1).getVisibility());
        assertEquals(Arrays.asList("08:25 | La Tudelana | 08:45 | La Tudelana | 09:00 | Arasa | 09:20 | Arasa",
                "16:25 | La Tudelana | 16:45 | La Tudelana | 17:00 | Arasa | 17:20 | Arasa"),
                filas(rutas.findViewById(android.R.id.list)));
        assertTrue(notas(rutas).contains("No circula en agosto."));
    }

    @Test
    public void sinServicioLoDiceYAvisaDeBilbao() {
        Businterurbanorutas rutas = rutas("1", "12", "1");
        // With no journeys the list is hidden and nohoras explains why.
        assertEquals(View.GONE, rutas.findViewById(android.R.id.list).getVisibility());
        assertEquals("No hay autobuses entre estas localidades.", texto(rutas, R.id.nohoras));
        // For origin 19 the no-service text ends with the note about Bilbao.
        Businterurbanorutas bilbao = rutas("19", "1", "1");
        assertEquals(View.VISIBLE, bilbao.findViewById(R.id.nohoras).getVisibility());
        assertTrue(texto(bilbao, R.id.nohoras).endsWith("Salidas o llegadas a Bilbao únicamente desde Pamplona"));
    }

    @Test
    public void entreDosLocalidadesSinServicioDeLaRiberaNoPregunta() {
        Businterurbanorutas rutas = rutas("15", "20", "1");
        assertEquals(View.VISIBLE, rutas.findViewById(R.id.noeder).getVisibility());
        assertEquals(View.GONE, rutas.findViewById(android.R.id.list).getVisibility());
        // Servidor.peticiones records each request the stub served, so the missing name shows the
        // screen never called the search.
        assertFalse(Servidor.peticiones.contains("buscarBusInterurbano"));
    }
}
