/*
 * Stops the server and opens the locality screen, which must show the connection warning once its
 * loading dialog closes. The @After start brings the server back for the tests that run later.
 */
package bratevio.com.moverribera;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import servidor.Servidor;

/** With the server down, a screen that asks it says so. */
@RunWith(RobolectricTestRunner.class)
public class SinServidorTest {

    @After
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    @Test
    public void sinServidorPideComprobarLaConexion() {
        Servidor.parar();
        Pantallas.abrir(BiciSeleccioneLocalidad.class);
        Pantallas.cargada();
        assertEquals("Compruebe su conexión a internet", Pantallas.mensaje());
    }
}
