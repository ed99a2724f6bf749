/*
 * Tests the carpooling login against the test server. Empty fields and a wrong password keep the
 * user out and leave the session empty. The right password stores the id, name and email on the
 * application object and goes on to the screen that asked for the login. With recordar ticked, the
 * next login screen comes already filled. The tipo extra chooses the header, and 1 shows BUSCAR.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.esperar;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static bratevio.com.moverribera.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import servidor.Servidor;

/** Carpooling log in: the checks, a wrong password, the right one and "recordar". */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Read to check that a failed login leaves the id empty and a good one stores the user's
     * details.
     */
    private final MoverriberaAplicacion app = (MoverriberaAplicacion) RuntimeEnvironment.getApplication();

    /**
     * Login checks the user and password through the server, so it is started before each test.
     */
    @Before
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    /** Logs in on the login screen, as a user types it. */
    static void entrar(Activity login, String usuario, String clave) {
        ((EditText) login.findViewById(R.id.txt_username)).setText(usuario);
        ((EditText) login.findViewById(R.id.txt_password)).setText(clave);
        // cargada runs after pressing, so the caller can read either the alert or the next screen.
        pulsar(login, "entrar");
        Pantallas.cargada();
    }

    /**
     * Opens login directly with the tipo extra, the same extra the results screen sets when it
     * sends a user to log in.
     */
    private static LoginCarpooling login(int tipo) {
        return abrir(LoginCarpooling.class, new Intent(RuntimeEnvironment.getApplication(), LoginCarpooling.class).putExtra("tipo", tipo));
    }

    /**
     * Empty fields show the aviso alert with the rellenar text. A wrong password shows the
     * incorrect data alert, and the id stays empty.
     */
    @Test
    public void sinDatosOConLaClaveMalaNoEntra() {
        LoginCarpooling login = login(0);
        pulsar(login, "entrar");
        assertEquals(login.getString(R.string.aviso), String.valueOf(shadowOf(Pantallas.alerta()).getTitle()));
        assertEquals(login.getString(R.string.rellenar), Pantallas.mensaje());
        entrar(login, "luis", "otra");
        assertEquals("Datos incorrectos", String.valueOf(shadowOf(Pantallas.alerta()).getTitle()));
        assertEquals("", app.getIdUsuario());
    }

    /**
     * With recordar ticked, a good login stores id 1 with Luis's name and email, finishes, and
     * opens route creation showing his name.
     */
    @Test
    public void crearRutaPideEntrarYRecordarRellenaLosDatos() {
        CarpoolingPrincipal principal = abrir(CarpoolingPrincipal.class);
        pulsar(principal, "crearruta");
        LoginCarpooling login = siguiente(principal, LoginCarpooling.class);
        assertEquals("CREAR ruta", texto(login, R.id.cabeceraverde));
        ((CheckBox) login.findViewById(R.id.recordar)).setChecked(true);
        entrar(login, "luis", "luis2026");
        esperar(login::isFinishing);
        assertEquals("1", app.getIdUsuario());
        assertEquals("Luis Martínez", app.getNombreUsuario());
        assertEquals("luis@correo.example", app.getEmailUsuario());
        CarpoolingCrearRuta crear = siguiente(login, CarpoolingCrearRuta.class);
        assertEquals("usuario Luis Martínez", texto(crear, R.id.usuariologin));

        // A new login screen then comes with the username, password and recordar box already
        // filled.
        LoginCarpooling otraVez = login(1);
        assertEquals("BUSCAR ruta", texto(otraVez, R.id.cabeceraverde));
        assertEquals("luis", texto(otraVez, R.id.txt_username));
        assertEquals("luis2026", texto(otraVez, R.id.txt_password));
        assertTrue(((CheckBox) otraVez.findViewById(R.id.recordar)).isChecked());
    }
}
