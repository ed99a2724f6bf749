/*
 * Covers the ways into and around the app. It tests the launcher screen, the main menu's links and
 * sections, and the back key on the main screen. It tests augmented reality with and without its
 * app installed, and the home button on an inner screen. What each screen starts is read from
 * Robolectric's record of started activities, so most target screens are never run.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, the principal menu, augmented reality and the home button. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * Used to set or read the session fields and to reach the package manager.
     */
    private final MoverriberaAplicacion app = (MoverriberaAplicacion) RuntimeEnvironment.getApplication();

    /**
     * The package's launch Intent opens the start screen; pressing irPrincipal finishes it and
     * starts the main screen.
     */
    @Test
    public void elLanzadorEntraEnLaPantallaPrincipal() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MoverriberaActivity inicio = abrir(MoverriberaActivity.class, lanzador);
        pulsar(inicio, "irPrincipal");
        assertTrue(inicio.isFinishing());
        siguiente(inicio, MoverriberaPrincipal.class);
    }

    /**
     * Link buttons start an Intent whose data is the page address, and section buttons start their
     * screens.
     */
    @Test
    public void elMenuPrincipalAbreSusEnlacesYPantallas() {
        MoverriberaPrincipal principal = abrir(MoverriberaPrincipal.class);
        pulsar(principal, "irfacebook");
        assertEquals("https://www.facebook.com/organizacion.ejemplo", shadowOf(principal).getNextStartedActivity().getDataString());
        pulsar(principal, "irtwitter");
        assertEquals("https://twitter.com/organizacion_ejemplo", shadowOf(principal).getNextStartedActivity().getDataString());
        pulsar(principal, "irinfo");
        siguiente(principal, MoverriberaInfo.class);
        pulsar(principal, "btncuantoahorro");
        siguiente(principal, CuantoAhorro.class);
        pulsar(principal, "btnmueveteya");
        MoverriberaMueveteYa mueveteYa = siguiente(principal, MoverriberaMueveteYa.class);
        // The two arrays are paired by index: each button must start the class at the same
        // position, compared by class name.
        String[] botones = {"carpooling", "bus", "bici", "taxi", "tren"};
        Class<?>[] pantallas = {CarpoolingPrincipal.class, Bus.class, BiciSeleccioneLocalidad.class, Taxi.class, Tren.class};
        for (int i = 0; i < botones.length; i++) {
            pulsar(mueveteYa, botones[i]);
            assertEquals(pantallas[i].getName(), shadowOf(mueveteYa).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Back on the main screen clears all three session fields; joining them and comparing with ""
     * checks that each one is empty.
     */
    @Test
    public void laTeclaAtrasCierraLaSesionDeCarpooling() {
        app.setIdUsuario("7");
        app.setNombreUsuario("ana");
        app.setEmailUsuario("ana@correo.example");
        MoverriberaPrincipal principal = abrir(MoverriberaPrincipal.class);
        principal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("", app.getIdUsuario() + app.getNombreUsuario() + app.getEmailUsuario());
    }

    /**
     * With no augmented reality app installed, the button shows a dialog first, and its positive
     * button opens the store page for that app.
     */
    @Test
    public void sinLayarLaRealidadAumentadaOfreceDescargarla() {
        MoverriberaPrincipal principal = abrir(MoverriberaPrincipal.class);
        pulsar(principal, "btnrealidadaumentada");
        assertEquals("Realidad Aumentada", String.valueOf(shadowOf(Pantallas.alerta()).getTitle()));
        Pantallas.boton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.layar&hl=es", shadowOf(principal).getNextStartedActivity().getDataString());
    }

    /**
     * Installing a package under that name in the shadowed package manager makes the button start
     * the app's own URI instead of asking.
     */
    @Test
    public void conLayarLaRealidadAumentadaLoAbre() {
        PackageInfo layar = new PackageInfo();
        layar.packageName = "com.layar";
        shadowOf(app.getPackageManager()).installPackage(layar);
        Bus bus = abrir(Bus.class);
        pulsar(bus, "btnrealidadaumentada");
        assertEquals("layar://moverriberaiconos", shadowOf(bus).getNextStartedActivity().getDataString());
    }

    /**
     * Home starts the launcher screen with restart set to true. Opened with that Intent, the
     * launcher finishes at once and starts the main screen without waiting for its button.
     */
    @Test
    public void inicioVuelveALaPantallaPrincipal() {
        CuantoAhorro pantalla = abrir(CuantoAhorro.class);
        pulsar(pantalla, "pagprincipal");
        Intent reinicio = shadowOf(app).getNextStartedActivity();
        assertTrue(reinicio.getBooleanExtra("restart", false));
        MoverriberaActivity lanzador = abrir(MoverriberaActivity.class, reinicio);
        assertTrue(lanzador.isFinishing());
        siguiente(lanzador, MoverriberaPrincipal.class);
    }
}
