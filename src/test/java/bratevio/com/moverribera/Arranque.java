/*
 * Drives the app from its launcher screen through the steps in the ruta property, printing each
 * screen as it appears. For each step, arrancar acts on the current activity and lets pending work
 * settle with Pantallas.cargada. It then follows any activity the step started; a step that starts
 * nothing reprints the current screen. The tappable views are collected again by walking the view
 * tree each time a #N step runs, so a number matches the last print only while the screen is
 * unchanged.
 */
package bratevio.com.moverribera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.app.ProgressDialog;
import android.view.View;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import servidor.Servidor;

/**
 * The start: starts the server replacement (stubs/ws), launches the app as a device does
 * (MoverriberaAplicacion, then the launcher activity) and prints what each screen shows.
 * -Druta=irPrincipal,btnmueveteya,... presses those buttons in turn; "=Texto" picks that option of
 * the open picker, "#N" taps the row or field printed as #N, "campo:texto" types the text into the
 * field with that id (a check box is ticked). Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Servidor.iniciar();
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity pantalla = abrir(lanzador);
        // An unset property splits into one empty step, which is skipped, so only the launcher
        // screen is printed.
        for (String paso : System.getProperty("ruta", "").split(",")) {
            if (paso.isEmpty()) {
                continue;
            }
            System.out.println("\n> " + paso);
            // The colon test comes first, so any step with a colon is a field step. The split
            // limit of 2 keeps later colons in the text: "editkm:1:2" types "1:2" into editkm.
            if (paso.contains(":")) {
                String[] campo = paso.split(":", 2);
                View v = pantalla.findViewById(pantalla.getResources().getIdentifier(campo[0], "id", pantalla.getPackageName()));
                if (v instanceof CheckBox) {
                    ((CheckBox) v).setChecked(true);
                } else {
                    ((TextView) v).setText(campo[1]);
                }
                // Field steps skip the check for a started activity and the reprint; the next
                // printed screen shows the typed values.
                continue;
            } else if (paso.startsWith("=")) {
                Pantallas.elegir(paso.substring(1));
            } else if (paso.startsWith("#")) {
                List<View> tocables = new ArrayList<>();
                mostrar(pantalla.findViewById(android.R.id.content), tocables, new StringBuilder());
                // Counts from 0 in the same depth-first order mostrar numbers them, so "#0" is the
                // first tappable view printed.
                View tocable = tocables.get(Integer.parseInt(paso.substring(1)));
                // Views with a click listener are clicked directly; views found only through a
                // touch listener go to Pantallas.tocar.
                if (shadowOf(tocable).getOnClickListener() != null) {
                    tocable.performClick();
                } else {
                    Pantallas.tocar(tocable);
                }
            } else {
                Pantallas.pulsar(pantalla, paso);
            }
            Pantallas.cargada();
            // An activity started through another context may be recorded on the application
            // rather than on the current activity, so both are checked.
            Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
            if (siguiente == null) {
                siguiente = shadowOf(app).getNextStartedActivity();
            }
            // An intent without a component is implicit, such as a tel: or mailto: URI, and cannot
            // be opened by class name, so it is only printed.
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
        // An activity that finishes while opening is followed to the one it started, recursively;
        // it is returned itself only if it started none.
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
        StringBuilder salida = new StringBuilder();
        mostrar(pantalla.findViewById(android.R.id.content), new ArrayList<>(), salida);
        System.out.print(salida);
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        // Progress dialogs extend AlertDialog, so they are excluded here to keep loading spinners
        // out of the output.
        if (alerta != null && alerta.isShowing() && !(alerta instanceof ProgressDialog)) {
            System.out.println("(diálogo) " + shadowOf(alerta).getTitle() + ": " + Pantallas.textos(alerta.getWindow().getDecorView()));
        }
    }

    /** Prints the view's texts; a button with its handler, a row the screen made tappable with its number. */
    private static void mostrar(View v, List<View> tocables, StringBuilder salida) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with a named handler is printed once with all its texts, and its children are not
        // visited, because the loop below stops when handler is set.
        String handler = Pantallas.manejador(v);
        if (handler != null) {
            salida.append("[" + Pantallas.textos(v) + "] -> " + handler).append('\n');
        } else if (shadowOf(v).getOnClickListener() != null || shadowOf(v).getOnTouchListener() != null) {
            salida.append("#" + tocables.size() + " " + Pantallas.textos(v)).append('\n');
            tocables.add(v);
        } else if (v instanceof TextView) {
            salida.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadData() != null) {
            // The WebView's loaded data is URL-decoded and its tags are replaced by spaces,
            // leaving readable text.
            salida.append(Uri.decode(shadowOf((WebView) v).getLastLoadData().data).replaceAll("<[^>]*>", " ").trim()).append('\n');
        } else if (v instanceof ListView) {
            ListView lista = (ListView) v;
            // Rows come from the adapter's getView rather than from child views, so rows off
            // screen print too. Rows without a click listener get "-" and no number.
            for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
                View fila = lista.getAdapter().getView(i, null, lista);
                salida.append((shadowOf(fila).getOnClickListener() != null ? "#" + tocables.size() : "-") + " " + Pantallas.textos(fila)).append('\n');
                if (shadowOf(fila).getOnClickListener() != null) {
                    tocables.add(fila);
                }
            }
            return;
        }
        for (int i = 0; handler == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            mostrar(((ViewGroup) v).getChildAt(i), tocables, salida);
        }
    }
}
