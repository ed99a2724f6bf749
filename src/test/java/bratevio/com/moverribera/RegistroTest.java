/*
 * Drives the registration screen against the local test server. Each test starts the server, fills
 * the form through rellenar, presses the button bound to registrarse and reads the latest dialog's
 * message. Form checks are read at once. Answers that need the server go through respuesta, which
 * polls until the loading text is replaced.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.esperar;
import static bratevio.com.moverribera.Pantallas.mensaje;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import servidor.Servidor;

/** Carpooling registration: the form's checks, a new account, a username already taken. */
@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

    @Before
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    /**
     * Opens a new Registro on every call, so no typed text carries over from an earlier call. The
     * first password is fixed at clave1, so any other password2 gives the mismatch message.
     */
    private static Registro rellenar(String username, String password2, boolean politica) {
        Registro registro = abrir(Registro.class);
        // campos and valores are read together by index, so both arrays must keep the same length
        // and order.
        int[] campos = {R.id.txt_nombre, R.id.txt_username, R.id.txt_password, R.id.txt_password2, R.id.txt_email, R.id.txt_tlf};
        String[] valores = {"Ana Ruiz", username, "clave1", password2, "ana@correo.example", "600111222"};
        for (int i = 0; i < campos.length; i++) {
            ((EditText) registro.findViewById(campos[i])).setText(valores[i]);
        }
        ((CheckBox) registro.findViewById(R.id.aceptarpolitica)).setChecked(politica);
        pulsar(registro, "registrarse");
        return registro;
    }

    private static void respuesta() {
        // ProgressDialog extends AlertDialog, so the latest alert can be showing while it still
        // holds the loading text. The check waits for a different message.
        esperar(() -> Pantallas.alerta().isShowing() && !mensaje().equals("Cargando…"));
    }

    @Test
    public void cadaComprobacionAvisaSinEnviar() {
        rellenar("", "clave1", true);
        assertEquals("Debe de rellenar todos los campos.", mensaje());
        rellenar("ana", "clave2", true);
        assertEquals("Las contraseñas no coinciden.", mensaje());
        rellenar("ana", "clave1", false);
        assertEquals("Debe aceptar la política de privacidad y condiciones de uso", mensaje());
        // None of the three refused forms may reach the server, so its request log must not hold
        // the registration call.
        assertFalse(Servidor.peticiones.contains("registroUsuario"));
    }

    @Test
    public void unaCuentaNuevaYElMismoUsuarioOtraVez() {
        Registro registro = rellenar("ana", "clave1", true);
        respuesta();
        assertTrue(mensaje().startsWith("Su cuenta ha sido creada"));
        Pantallas.boton(AlertDialog.BUTTON_POSITIVE);
        // Accepting the success dialog must close the screen; the second registration then opens a
        // fresh form with the same username.
        assertTrue(registro.isFinishing());
        rellenar("ana", "clave1", true);
        respuesta();
        assertEquals("El nombre de usuario ana ya está registrado.", mensaje());
    }

    @Test
    public void sinServidorAvisaDelError() {
        Servidor.parar();
        rellenar("ana", "clave1", true);
        respuesta();
        assertEquals("Error en el registro", mensaje());
    }
}
