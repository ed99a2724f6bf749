/*
 * Covers the carpooling route summary and its edit form, opened with the extras the summary reads
 * from its intent. A screen that another one starts is taken from the starter's recorded intent by
 * siguiente and built with it. cargada then waits for its loading dialog to close before any text
 * is read. guardar chains the edit form back to a fresh summary, so a test can compare the summary
 * before and after a change. Picking values and searching reuse helpers from the other screen
 * tests.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.cargada;
import static bratevio.com.moverribera.Pantallas.esperar;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static bratevio.com.moverribera.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import java.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import servidor.Servidor;

/** The route summary (call, email, edit) and editing a route. */
@RunWith(RobolectricTestRunner.class)
public class ResumenRutaTest {

    @Before
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    private static CarpoolingFichaResumen resumen(String id, String nombre, String email, String telefono, String contacto) {
        // The extras carry the user id, name, email, phone and the contact choice. poscontacto
        // decides which of phone and email the summary offers, as elContactoSeMuestraComoSeEligio
        // checks for "1" and "2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarpoolingFichaResumen.class).putExtra("Idusuario", id)
                .putExtra("Nameusuario", nombre).putExtra("Emailusuario", email).putExtra("telefono", telefono).putExtra("poscontacto", contacto);
        CarpoolingFichaResumen resumen = abrir(CarpoolingFichaResumen.class, intent);
        cargada();
        return resumen;
    }

    /**
     * A fixed second user with contact choice "1", whose route the save, withdraw and date tests
     * change.
     */
    private static CarpoolingFichaResumen marta() {
        return resumen("2", "Marta Sanz", "marta@correo.example", "629333444", "1");
    }

    /** The route's edit form, opened from its summary. */
    private static CarpoolingCrearRuta editar(CarpoolingFichaResumen resumen) {
        pulsar(resumen, "editar");
        // Robolectric only records the started activity, so siguiente checks that the recorded
        // intent targets the edit form and builds it from that intent.
        CarpoolingCrearRuta editar = siguiente(resumen, CarpoolingCrearRuta.class);
        cargada();
        return editar;
    }

    /** The phone and email as shown: text, icon and whether they respond. */
    static String contacto(Activity a) {
        // Joins six fields with "|": the phone text, the resource id its icon was built from and
        // whether its row is enabled, then the same three for the email. A contact that is not
        // offered shows an empty text.
        return texto(a, R.id.texttfno) + "|" + shadowOf(((ImageView) a.findViewById(R.id.fonos)).getDrawable()).getCreatedFromResId()
                + "|" + a.findViewById(R.id.telefonolayout).isEnabled() + "|" + texto(a, R.id.textemail) + "|"
                + shadowOf(((ImageView) a.findViewById(R.id.emails)).getDrawable()).getCreatedFromResId() + "|" + a.findViewById(R.id.emaillayout).isEnabled();
    }

    @Test
    public void llamarEscribirYEditarDesdeElResumen() {
        CarpoolingFichaResumen resumen = resumen("1", "Luis Martínez", "luis@correo.example", "948111222", "3");
        assertEquals("Tudela - Castejón", texto(resumen, R.id.ruta));
        pulsar(resumen, "llamar");
        Intent llamada = shadowOf(resumen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        // The call goes straight to the number given in the telefono extra, as a tel: URI.
        assertEquals("tel:948111222", llamada.getDataString());
        pulsar(resumen, "email");
        Intent correo = shadowOf(resumen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto:luis@correo.example", correo.getDataString());

        CarpoolingCrearRuta editar = editar(resumen);
        // Eleven texts joined in this order. An end date left unset reads 00/00/0000, and the last
        // text is the save button's label.
        assertEquals("Tudela|Castejón|Ida y vuelta|3|12/01/2026|00/00/0000|07:30:00|15:15:00|No|Compartir gastos de gasolina-gasoil|guardar",
                String.join("|", texto(editar, R.id.selectorigen), texto(editar, R.id.selectdestino), texto(editar, R.id.selecttipo),
                        texto(editar, R.id.selectplazas), texto(editar, R.id.selectfechainicio), texto(editar, R.id.selectfechafin),
                        texto(editar, R.id.selecthorainicial), texto(editar, R.id.selecthorafinal), texto(editar, R.id.selectfumador),
                        texto(editar, R.id.selectmodalidad), texto(editar, R.id.btn_crear)));
        assertTrue(((CheckBox) editar.findViewById(R.id.v)).isChecked());
        assertFalse(((CheckBox) editar.findViewById(R.id.s)).isChecked());
        // The estado box, which retirarLaRutaLaQuitaDeLasBusquedas checks to withdraw the route,
        // must be visible when editing.
        assertEquals(View.VISIBLE, editar.findViewById(R.id.estado).getVisibility());
    }

    @Test
    public void elContactoSeMuestraComoSeEligio() {
        // With choice "1" the phone text is empty, its icon is the grey one and its row is
        // disabled, while the email is shown and active. Choice "2" swaps both sides.
        assertEquals("|" + R.drawable.telefonogris + "|false|marta@correo.example|" + R.drawable.email + "|true", contacto(marta()));
        assertEquals("629333444|" + R.drawable.telefono + "|true||" + R.drawable.emailgris + "|false",
                contacto(resumen("2", "Marta Sanz", "marta@correo.example", "629333444", "2")));
    }

    private static CarpoolingFichaResumen guardar(CarpoolingCrearRuta editar) {
        pulsar(editar, "crearRuta");
        // Waiting until the form finishes makes sure the new summary has been started before
        // siguiente reads the recorded intent.
        esperar(editar::isFinishing);
        CarpoolingFichaResumen resumen = siguiente(editar, CarpoolingFichaResumen.class);
        cargada();
        return resumen;
    }

    @Test
    public void unCambioGuardadoSeVeYLaFechaFinSeConserva() {
        CarpoolingFichaResumen antes = marta();
        assertEquals("MARTA SANZ. Ida. Salida: 08:00. Desde el 2 de febrero de 2026 hasta el 30 de junio de 2036. Fumador. "
                + "Modalidad: Turnar vehículo. Periodicidad: Lunes, Miercoles, Viernes,", texto(antes, R.id.resto));
        CarpoolingCrearRuta editar = editar(antes);
        CrearRutaTest.escoger(editar, "fumador", "No");
        CarpoolingFichaResumen despues = guardar(editar);
        // Only the smoker phrase differs from the text before. The end date, which the edit did
        // not touch, must survive the save.
        assertEquals("MARTA SANZ. Ida. Salida: 08:00. Desde el 2 de febrero de 2026 hasta el 30 de junio de 2036. No fumador. "
                + "Modalidad: Turnar vehículo. Periodicidad: Lunes, Miercoles, Viernes,", texto(despues, R.id.resto));
    }

    @Test
    public void retirarLaRutaLaQuitaDeLasBusquedas() {
        CarpoolingFichaResumen antes = marta();
        CarpoolingCrearRuta editar = editar(antes);
        ((CheckBox) editar.findViewById(R.id.estado)).setChecked(true);
        guardar(editar);
        // After the route is saved as withdrawn, a search from locality "4" to "1" must report no
        // match.
        BuscarRutaTest.resultados("4", "1");
        assertEquals("No hay ninguna coincidencia con esta ruta. Puedes realizar otra búsqueda o crear una ruta nueva", Pantallas.mensaje());
    }

    @Test
    public void unInicioTrasElFinQueSeConservaSeRechaza() {
        CarpoolingFichaResumen antes = marta();
        CarpoolingCrearRuta editar = editar(antes);
        CrearRutaTest.fecha(editar, "fechainicio", LocalDate.of(2036, 7, 15));
        // A start date past the kept end date must be refused when save is pressed, with the
        // date-order message, so the form is never saved.
        pulsar(editar, "crearRuta");
        assertEquals("No puede seleccionar una fecha fin anterior a la de inicio.", Pantallas.mensaje());
    }
}
