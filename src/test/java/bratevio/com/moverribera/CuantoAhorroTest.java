/*
 * Tests two cost screens: the monthly and yearly cost of a car, and the savings screen reached
 * from the concretar form. Both forms take figures through dialogs, either a list choice confirmed
 * with the positive button or a typed number. The chosen values are written to the shared
 * application object, and the tests read them back. Figures with decimals are cut to whole
 * numbers. Without an emissions choice, the savings screen hides its blocks.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.boton;
import static bratevio.com.moverribera.Pantallas.elegir;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static bratevio.com.moverribera.Pantallas.texto;
import static bratevio.com.moverribera.Pantallas.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tu coche gasta, and concretar tu ahorro with its results. */
@RunWith(RobolectricTestRunner.class)
public class CuantoAhorroTest {

    /**
     * Read after each calculation to check the price, kilometres and fines the screens stored.
     */
    private final MoverriberaAplicacion app = (MoverriberaAplicacion) RuntimeEnvironment.getApplication();

    /**
     * Opens the field's list dialog, picks an option by its text and confirms, which is when the
     * choice reaches the field.
     */
    private static void escoger(View campo, String opcion) {
        campo.performClick();
        elegir(opcion);
        boton(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Fills the three inputs the cost needs: kilometres typed into the box, and price and
     * insurance chosen from their lists.
     */
    private CuantoAhorroGasta gasta(String km) {
        CuantoAhorroGasta gasta = abrir(CuantoAhorroGasta.class);
        ((EditText) gasta.findViewById(R.id.editkm)).setText(km);
        escoger(gasta.findViewById(R.id.editpreciocompra), "BERLINAS (4 PUERTAS)");
        escoger(gasta.findViewById(R.id.editseguro), "A TERCEROS. CONDUCTOR MAYORES DE 25 AÑOS. COCHE DE MÁS 3 AÑOS (400€)");
        return gasta;
    }

    /**
     * 12000 km with this body type and insurance cost 504 € a month, and 12 × 504 = 6048 € a year;
     * the chosen body type stores a price of 34500.
     */
    @Test
    public void tuCocheGastaCalculaElCosteMensualYAnual() {
        CuantoAhorroGasta gasta = gasta("12000");
        pulsar(gasta, "calcular");
        assertEquals("504 €/Mes", texto(gasta, R.id.resultadomes));
        assertEquals("6048 €/Año", texto(gasta, R.id.resultadoano));
        assertEquals(34500, app.getPrecio());
        assertEquals(12000, app.getKmanio());
    }

    /**
     * Only the price is set, so the check fails and the month result stays empty.
     */
    @Test
    public void sinTodosLosDatosAvisa() {
        CuantoAhorroGasta gasta = abrir(CuantoAhorroGasta.class);
        escoger(gasta.findViewById(R.id.editpreciocompra), "LUJO");
        pulsar(gasta, "calcular");
        assertEquals("Debe rellenar todos los datos.", Pantallas.mensaje());
        assertEquals("", texto(gasta, R.id.resultadomes));
    }

    /**
     * The fines dialog lists checkboxes. Clicking the third twice unticks it, so only the first
     * and fourth count: 960 for the first, as a later test shows, plus 200 gives 1160.
     */
    @Test
    public void lasMultasSumanLoMarcado() {
        CuantoAhorroGasta gasta = abrir(CuantoAhorroGasta.class);
        gasta.findViewById(R.id.editmultas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<CheckBox> opciones = Pantallas.enDialogo(CheckBox.class);
        opciones.get(0).performClick();
        opciones.get(2).performClick();
        opciones.get(3).performClick();
        opciones.get(2).performClick();
        boton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1160 €", texto(gasta, R.id.editmultas));
        assertEquals(1160, app.getMultas());
    }

    /**
     * Types a number into the dialog's first text box instead of choosing from the list.
     */
    private static void teclear(View campo, String cifra) {
        campo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Pantallas.enDialogo(EditText.class).get(0).setText(cifra);
        boton(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Each typed figure has decimals and is stored as its whole part: 12000, 34500 and 100. The
     * whole parts match the first test's inputs plus 100 in fines, and the month comes to 512
     * instead of 504.
     */
    @Test
    public void losDatosConDecimalesSeTruncan() {
        CuantoAhorroGasta gasta = gasta("12000.5");
        teclear(gasta.findViewById(R.id.editpreciocompra), "34500.9");
        teclear(gasta.findViewById(R.id.editseguro), "400.9");
        teclear(gasta.findViewById(R.id.editmultas), "100.5");
        pulsar(gasta, "calcular");
        assertEquals("512 €/Mes", texto(gasta, R.id.resultadomes));
        assertEquals(12000, app.getKmanio());
        assertEquals(34500, app.getPrecio());
        assertEquals(100, app.getMultas());
    }

    /**
     * Fills concretar as a user would, moving focus on and off the km box, which changes its text
     * on focus. Emissions are optional. Pressing calcular finishes the form, and the caller takes
     * the savings screen that it starts.
     */
    private CuantoAhorroConcretar concretar(boolean emisiones) {
        CuantoAhorroConcretar concretar = abrir(CuantoAhorroConcretar.class);
        tocar(concretar.findViewById(R.id.editpreciocompra));
        elegir("BERLINAS (4 PUERTAS)");
        boton(AlertDialog.BUTTON_POSITIVE);
        EditText km = concretar.findViewById(R.id.editkm);
        km.requestFocus();
        km.setText("12000");
        tocar(concretar.findViewById(R.id.editseguro));
        concretar.findViewById(R.id.editseguro).requestFocus();
        elegir("A TERCEROS. CONDUCTOR MAYORES DE 25 AÑOS. COCHE DE MÁS 3 AÑOS (400€)");
        boton(AlertDialog.BUTTON_POSITIVE);
        if (emisiones) {
            tocar(concretar.findViewById(R.id.editgremite));
            elegir("BERLINAS (4 PUERTAS)");
            boton(AlertDialog.BUTTON_POSITIVE);
        }
        pulsar(concretar, "calcular");
        assertTrue(concretar.isFinishing());
        return concretar;
    }

    /**
     * With emissions chosen, all twelve blocks are visible: three for each of the four savings.
     */
    @Test
    public void concretarMuestraLosCuatroAhorros() {
        CuantoAhorroAhorro ahorro = siguiente(concretar(true), CuantoAhorroAhorro.class);
        int[] bloques = {R.id.llahorro1, R.id.llco21, R.id.llarb1, R.id.llahorro2, R.id.llco22, R.id.llarb2,
                R.id.llahorro3, R.id.llco23, R.id.llarb3, R.id.llahorro4, R.id.llco24, R.id.llarb4};
        for (int bloque : bloques) {
            assertEquals(View.VISIBLE, ahorro.findViewById(bloque).getVisibility());
        }
        // The third saving shows 144 €/mes at 100%, and its CO2 block gives 156 kg a month and
        // 1875 kg a year.
        assertEquals("21%", texto(ahorro, R.id.porcentajeahorro1));
        assertEquals("44%", texto(ahorro, R.id.porcentajeahorro2));
        assertEquals("144 €/mes", texto(ahorro, R.id.unidades1ahorro3));
        assertEquals("100%", texto(ahorro, R.id.porcentajeahorro3));
        assertEquals("53%", texto(ahorro, R.id.porcentajeahorro4));
        assertEquals("156 kg/mes", texto(ahorro, R.id.unidades1co23));
        assertEquals("1875 kg/año", texto(ahorro, R.id.unidades2co23));
    }

    /**
     * Focusing the km box shows the bare number for editing, and leaving it adds " km".
     */
    @Test
    public void losKmSeEditanSinSufijoYLoVaciadoNoCuenta() {
        CuantoAhorroConcretar concretar = abrir(CuantoAhorroConcretar.class);
        EditText km = concretar.findViewById(R.id.editkm);
        km.requestFocus();
        km.setText("12000");
        concretar.findViewById(R.id.editseguro).requestFocus();
        km.requestFocus();
        assertEquals("12000", km.getText().toString());
        concretar.findViewById(R.id.editseguro).requestFocus();
        assertEquals("12000 km", km.getText().toString());

        // Emptying the price box after a list choice sets the stored price back to 0 instead of
        // keeping the earlier value.
        tocar(concretar.findViewById(R.id.editpreciocompra));
        elegir("BERLINAS (4 PUERTAS)");
        boton(AlertDialog.BUTTON_POSITIVE);
        tocar(concretar.findViewById(R.id.editpreciocompra));
        Pantallas.enDialogo(EditText.class).get(0).setText("");
        boton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, app.getPrecio());

        // Cancelling the fines dialog clears the fines too, even after 960 had been confirmed.
        tocar(concretar.findViewById(R.id.editmultas));
        Pantallas.enDialogo(CheckBox.class).get(0).performClick();
        boton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(960, app.getMultas());
        tocar(concretar.findViewById(R.id.editmultas));
        boton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, app.getMultas());
    }

    /**
     * Without emissions the savings blocks are GONE; checking the first and the last covers both
     * ends of the layout.
     */
    @Test
    public void sinEmisionesNoHayAhorros() {
        CuantoAhorroAhorro ahorro = siguiente(concretar(false), CuantoAhorroAhorro.class);
        assertEquals(View.GONE, ahorro.findViewById(R.id.llahorro1).getVisibility());
        assertEquals(View.GONE, ahorro.findViewById(R.id.llarb4).getVisibility());
    }
}
