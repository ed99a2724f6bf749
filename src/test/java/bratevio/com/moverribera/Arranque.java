package bratevio.com.moverribera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app as a device does (MoverriberaAplicacion, then the launcher
 * activity) and prints what each screen shows. -Druta=irPrincipal,btnmueveteya,... presses those
 * buttons in turn; "=Texto" picks that option of the open picker, "#N" taps row N of the list.
 * Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity pantalla = abrir(lanzador);
        for (String paso : System.getProperty("ruta", "").split(",")) {
            if (paso.isEmpty()) {
                continue;
            }
            System.out.println("\n> " + paso);
            if (paso.startsWith("=")) {
                Pantallas.elegir(paso.substring(1));
            } else if (paso.startsWith("#")) {
                ListView lista = pantalla.findViewById(android.R.id.list);
                lista.getAdapter().getView(Integer.parseInt(paso.substring(1)), null, lista).performClick();
            } else {
                Pantallas.pulsar(pantalla, paso);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
            if (siguiente == null) {
                siguiente = shadowOf(app).getNextStartedActivity();
            }
            if (siguiente != null && siguiente.getComponent() == null) {
                System.out.println("abre fuera de la app: " + siguiente);
            } else if (siguiente != null) {
                pantalla = abrir(siguiente);
            } else {
                mostrar(pantalla);
            }
        }
    }

    private static Activity abrir(Intent intent) throws Exception {
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity pantalla = Pantallas.abrir(clase, intent);
        if (pantalla.isFinishing()) {
            System.out.println("\n[" + clase.getSimpleName() + " se cierra]");
            Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
            return siguiente == null ? pantalla : abrir(siguiente);
        }
        mostrar(pantalla);
        return pantalla;
    }

    private static void mostrar(Activity pantalla) {
        Pantallas.cargada();
        System.out.println("\n== " + pantalla.getClass().getSimpleName() + " ==");
        for (View v : Pantallas.vistas(pantalla.getWindow().getDecorView())) {
            String handler = Pantallas.manejador(v);
            if (v.isShown() && handler != null) {
                System.out.println("[" + Pantallas.textos(v) + "] -> " + handler);
            } else if (v.isShown() && v instanceof android.widget.TextView) {
                System.out.println(((android.widget.TextView) v).getText());
            } else if (v.isShown() && v instanceof ListView) {
                for (String fila : Pantallas.filas((ListView) v)) {
                    System.out.println("  - " + fila);
                }
            }
        }
        AlertDialog alerta = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (alerta != null && alerta.isShowing() && !(alerta instanceof android.app.ProgressDialog)) {
            System.out.println("(diálogo) " + shadowOf(alerta).getTitle() + ": " + Pantallas.textos(alerta.getWindow().getDecorView()));
        }
    }
}
