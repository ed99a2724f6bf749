/*
 * Tests the route creation form against the test server. The form loads the user's phone and
 * email. It then refuses an incomplete route one check at a time, each with its own message. With
 * the server stopped it reports a lost connection. Once the server answers again, it finishes and
 * opens a summary of the saved route. Static helpers work the date pickers, time pickers and
 * option lists the way a user would. INICIO is the start date shared by the picker and the
 * expected summary.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.cargada;
import static bratevio.com.moverribera.Pantallas.elegir;
import static bratevio.com.moverribera.Pantallas.esperar;
import static bratevio.com.moverribera.Pantallas.mensaje;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static bratevio.com.moverribera.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import servidor.Servidor;

/** Creating a route: the form loads, checks each field, and a good route opens its summary. */
@RunWith(RobolectricTestRunner.class)
public class CrearRutaTest {

    /**
     * Fixed once when the class loads, so the date picked and the date expected in the summary are
     * the same value even if the test runs past midnight.
     */
    static final LocalDate INICIO = LocalDate.now();

    @Before
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    /**
     * Builds an Intent that opens a screen as user 1, Luis Martínez, carrying the Idusuario,
     * Nameusuario and Emailusuario extras.
     */
    static Intent deLuis(Class<?> pantalla) {
        return new Intent(RuntimeEnvironment.getApplication(), pantalla).putExtra("Idusuario", "1")
                .putExtra("Nameusuario", "Luis Martínez").putExtra("Emailusuario", "luis@correo.example");
    }

    /**
     * Formats a date the way the summary writes it, in Spanish with the month spelled out, for
     * example "12 de enero de 2026".
     */
    static String largo(LocalDate fecha) {
        return fecha.format(DateTimeFormatter.ofPattern("d 'de' MMMM 'de' yyyy", new Locale("es", "ES")));
    }

    /**
     * Presses the button, takes the newest dialog as a DatePickerDialog, sets the date and
     * confirms. Its months count from 0, so March (3) is passed as 2. Idling the main looper lets
     * the dialog's callback update the form before the next step.
     */
    static void fecha(CarpoolingCrearRuta crear, String boton, LocalDate fecha) {
        pulsar(crear, boton);
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        calendario.updateDate(fecha.getYear(), fecha.getMonthValue() - 1, fecha.getDayOfMonth());
        calendario.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same pattern for the time picker; the hour uses the 24-hour form, so 18, 30 stands for
     * 18:30.
     */
    static void hora(CarpoolingCrearRuta crear, String boton, int hora, int minuto) {
        pulsar(crear, boton);
        TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
        reloj.updateTime(hora, minuto);
        reloj.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a field's button, then picks the option by its visible text.
     */
    static void escoger(CarpoolingCrearRuta crear, String boton, String opcion) {
        pulsar(crear, boton);
        elegir(opcion);
    }

    /**
     * The steps and messages are paired by index. After step i the form is sent and must show
     * message i, so each step fixes one problem and exposes the next check. Step 0 does nothing,
     * which yields the missing origin. Tudela at both ends yields the equal-ends message. A date
     * three days back yields the past-day message. A five-digit phone yields the phone message.
     * Because no weekday is ticked yet, the periodicity message appears both before the phone
     * check and after it.
     */
    @Test
    public void cadaComprobacionAvisaYUnaRutaBuenaSeResume() throws Exception {
        CarpoolingCrearRuta crear = abrir(CarpoolingCrearRuta.class, deLuis(CarpoolingCrearRuta.class));
        cargada();
        // On opening, the form fills in Luis's phone and email and preselects showing both.
        assertEquals("948111222", texto(crear, R.id.txt_fono));
        assertEquals("luis@correo.example", texto(crear, R.id.txt_email));
        assertEquals("mostrar ambos", texto(crear, R.id.selectcontacto));
        Runnable[] pasos = {
            () -> { },
            () -> escoger(crear, "origen", "Tudela"),
            () -> escoger(crear, "destino", "Tudela"),
            () -> escoger(crear, "destino", "Castejón"),
            () -> escoger(crear, "tipo", "Ida y vuelta"),
            () -> hora(crear, "horavuelta", 18, 30),
            () -> escoger(crear, "plazas", "3"),
            () -> fecha(crear, "fechainicio", LocalDate.now().minusDays(3)),
            () -> fecha(crear, "fechainicio", INICIO),
            () -> hora(crear, "horaida", 7, 5),
            () -> escoger(crear, "fumador", "No"),
            () -> escoger(crear, "modalidad", "Compartir gastos de gasolina-gasoil"),
            () -> ((EditText) crear.findViewById(R.id.txt_fono)).setText("94811"),
            () -> ((EditText) crear.findViewById(R.id.txt_fono)).setText("948111222"),
        };
        String[] avisos = {"Rellene el campo origen.", "Rellene el campo destino.", "Origen y destino no pueden ser iguales.",
            "Debe indicar si la ruta es sólo de ida o de ida y vuelta", "Debe el campo hora de vuelta", "Rellene el campo número de plazas.",
            "Rellene el campo fecha de inicio.", "No puede seleccionar un día pasado.", "Rellene el campo hora de inicio.",
            "Rellene el campo fumador.", "Rellene el campo modalidad.", "Seleccione la periodicidad de la ruta.",
            "Debe introducir un teléfono correcto", "Seleccione la periodicidad de la ruta."};
        // Fails on the first step whose message differs, which points at the check that ran out of
        // order.
        for (int i = 0; i < pasos.length; i++) {
            pasos[i].run();
            pulsar(crear, "crearRuta");
            assertEquals(avisos[i], mensaje());
        }
        // Ticking these three boxes is the last input the form needs before it can be sent.
        for (int dia : new int[] {R.id.l, R.id.x, R.id.v}) {
            ((CheckBox) crear.findViewById(dia)).setChecked(true);
        }
        // With the server stopped, sending leaves the form open with the connection message;
        // esperar waits for that message instead of reading it at once.
        Servidor.parar();
        pulsar(crear, "crearRuta");
        esperar(() -> mensaje().equals("Compruebe su conexión a internet"));
        // After the restart the same filled form is sent again, finishes, and its summary screen
        // is taken.
        Servidor.iniciar();
        pulsar(crear, "crearRuta");
        esperar(crear::isFinishing);
        CarpoolingFichaResumen resumen = siguiente(crear, CarpoolingFichaResumen.class);
        cargada();
        assertEquals("Tudela - Castejón", texto(resumen, R.id.ruta));
        // The summary puts the name in upper case and joins the choices as sentences; the start
        // date uses largo, and the periodicity ends with a trailing comma.
        assertEquals("LUIS MARTÍNEZ. Ida y vuelta. Salida: 07:05. Posibilidad de vuelta: 18:30. Desde el " + largo(INICIO)
                + ". No fumador. Modalidad: Compartir gastos de gasolina-gasoil. Periodicidad: Lunes, Miercoles, Viernes,", texto(resumen, R.id.resto));
        assertEquals("948111222", texto(resumen, R.id.texttfno));
        assertEquals("luis@correo.example", texto(resumen, R.id.textemail));
    }

    /**
     * User 3's form, complete except for the weekdays, still stops on the contact message, so the
     * contact check runs before the periodicity one.
     */
    @Test
    public void sinContactoElegidoAvisa() {
        Intent pablo = new Intent(RuntimeEnvironment.getApplication(), CarpoolingCrearRuta.class).putExtra("Idusuario", "3")
                .putExtra("Nameusuario", "Pablo Ortiz").putExtra("Emailusuario", "pablo@correo.example");
        CarpoolingCrearRuta crear = abrir(CarpoolingCrearRuta.class, pablo);
        cargada();
        escoger(crear, "origen", "Tudela");
        escoger(crear, "destino", "Corella");
        escoger(crear, "tipo", "Ida");
        // The return time button can be clicked only while the type is Ida y vuelta; switching
        // back to Ida makes it unclickable again.
        assertFalse(crear.findViewById(R.id.selecthorafinal).isClickable());
        escoger(crear, "tipo", "Ida y vuelta");
        assertTrue(crear.findViewById(R.id.selecthorafinal).isClickable());
        escoger(crear, "tipo", "Ida");
        escoger(crear, "plazas", "1");
        fecha(crear, "fechainicio", INICIO);
        hora(crear, "horaida", 8, 0);
        escoger(crear, "fumador", "Si");
        escoger(crear, "modalidad", "turnar vehículo");
        pulsar(crear, "crearRuta");
        assertEquals("Debe seleccionar los datos de su conctacto que quiere mostrar", mensaje());
    }
}
