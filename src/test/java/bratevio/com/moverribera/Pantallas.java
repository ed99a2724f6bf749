package bratevio.com.moverribera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app's screens as a user does: presses the buttons its layouts bind, follows the screens it starts. */
final class Pantallas {

    private Pantallas() {
    }

    /** The handler that the layout's android:onClick binds to this view, or null. */
    static String manejador(View v) {
        // Only the listener that inflating android:onClick creates has this class name, so a
        // listener set in code gives null and pulsar never presses it. The handler's name is read
        // from its field mMethodName.
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        return l != null && l.getClass().getSimpleName().equals("DeclaredOnClickListener")
                ? ReflectionHelpers.getField(l, "mMethodName") : null;
    }

    /** The view and all below it, in screen order. */
    static List<View> vistas(View raiz) {
        List<View> todas = new ArrayList<>();
        todas.add(raiz);
        // The condition is tested on every pass, so a view that is not a group gives only itself.
        // A parent comes before its children, depth first.
        for (int j = 0; raiz instanceof ViewGroup && j < ((ViewGroup) raiz).getChildCount(); j++) {
            todas.addAll(vistas(((ViewGroup) raiz).getChildAt(j)));
        }
        return todas;
    }

    /** Presses the view that the layout binds to this handler. */
    static void pulsar(Activity a, String handler) {
        for (View v : vistas(a.getWindow().getDecorView())) {
            // Only the first match in screen order is pressed; a later view bound to the same
            // handler is never reached.
            if (handler.equals(manejador(v))) {
                v.performClick();
                return;
            }
        }
        fail("ningún botón llama a " + handler + " en " + a.getClass().getSimpleName());
    }

    static <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // layout is attached and its views can be clicked.
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    static <T extends Activity> T abrir(Class<T> pantalla) {
        return abrir(pantalla, new Intent(RuntimeEnvironment.getApplication(), pantalla));
    }

    /** The screen that this one started, checked and opened with the intent it was given. */
    static <T extends Activity> T siguiente(Activity a, Class<T> pantalla) {
        // Each call takes the next started intent off the queue and gives null when none is left,
        // so two screens need two starts.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no se abrió " + pantalla.getSimpleName(), i);
        assertEquals(pantalla.getName(), i.getComponent().getClassName());
        return abrir(pantalla, i);
    }

    /** Runs the main looper until the condition holds (the app answers on it from its threads). */
    static void esperar(BooleanSupplier hecho) {
        // The deadline is 10 seconds of wall-clock time. The condition is checked only after the
        // looper idles, so even one that already holds costs one idle.
        for (long fin = System.currentTimeMillis() + 10000; System.currentTimeMillis() < fin; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (hecho.getAsBoolean()) {
                return;
            }
            try {
                // The pause gives the app's own threads time to post their answers to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("la pantalla no mostró la respuesta a tiempo");
    }

    /** Waits until the screen's loading dialog is gone. */
    static void cargada() {
        esperar(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // This also holds when no dialog exists yet, because null is no ProgressDialog, so a
            // screen that has not opened its loading dialog counts as loaded.
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    static AlertDialog alerta() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no hay diálogo", d);
        return d;
    }

    static String mensaje() {
        // String.valueOf turns a dialog without a message into "null" instead of throwing.
        return String.valueOf(shadowOf(alerta()).getMessage());
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts that the list's adapter shows in each row. */
    static List<String> filas(ListView lista) {
        List<String> filas = new ArrayList<>();
        Adapter adapter = lista.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing no convertView builds a fresh row for each position.
            filas.add(textos(adapter.getView(i, null, lista)));
        }
        return filas;
    }

    /** The texts of the visible views, in screen order. */
    static String textos(View raiz) {
        StringBuilder s = new StringBuilder();
        // A hidden or gone view adds nothing, and neither does anything beneath it.
        if (raiz.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (raiz instanceof TextView && ((TextView) raiz).length() > 0) {
            s.append(((TextView) raiz).getText());
        }
        for (int j = 0; raiz instanceof ViewGroup && j < ((ViewGroup) raiz).getChildCount(); j++) {
            String t = textos(((ViewGroup) raiz).getChildAt(j));
            // The separator goes only between two non-empty texts. Children "06:50", "" and
            // "Renfe" give "06:50 | Renfe".
            s.append(s.length() > 0 && !t.isEmpty() ? " | " : "").append(t);
        }
        return s.toString();
    }

    /** Presses a button of the latest dialog (AlertDialog.BUTTON_POSITIVE, ...). */
    static void boton(int cual) {
        alerta().getButton(cual).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches a view, as the screens that open their pickers on touch expect. */
    static void tocar(View v) {
        // Only ACTION_DOWN is sent, at 0,0. A screen that waits for ACTION_UP would not react.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The views of that type in the latest dialog, in screen order. */
    static <T extends View> List<T> enDialogo(Class<T> tipo) {
        List<T> encontradas = new ArrayList<>();
        for (View v : vistas(alerta().getWindow().getDecorView())) {
            if (tipo.isInstance(v)) {
                encontradas.add(tipo.cast(v));
            }
        }
        return encontradas;
    }

    /** Picks an option of a picker dialog (a list of texts) by its text. */
    static void elegir(String opcion) {
        for (ListView lista : enDialogo(ListView.class)) {
            for (int i = 0; i < lista.getAdapter().getCount(); i++) {
                // Options are matched by their toString, so the adapter's items must print as the
                // text shown.
                if (opcion.equals(String.valueOf(lista.getAdapter().getItem(i)))) {
                    // No row view is passed, and the id given equals the position.
                    lista.performItemClick(null, i, i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("el selector no ofrece " + opcion);
    }
}
