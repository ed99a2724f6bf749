/*
 * Tests the carbon footprint screens. The information text has four paragraphs, each opening with
 * a bold heading. The calculator turns kilometres a year and grams emitted into kilos of CO2 a
 * year and a number of trees, and stores both inputs on the application object.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static bratevio.com.moverribera.Pantallas.texto;
import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carbon footprint screen and its calculator. */
@RunWith(RobolectricTestRunner.class)
public class HuellaTest {

    @Test
    public void laHuellaDestacaCadaEntradilla() {
        CuantoAhorroHuella huella = abrir(CuantoAhorroHuella.class);
        int[] textos = {R.id.huella1, R.id.huella2, R.id.huella3, R.id.huella4};
        String[] entradillas = {"¿Qué es?", "¿Cómo se mide?", "¿Cómo reducir tu huella?", "Árboles y huella"};
        // Each text must be a Spanned whose first StyleSpan is bold and covers exactly the
        // heading, so a heading that is not bold, or bold that spreads into the text, fails.
        for (int i = 0; i < textos.length; i++) {
            Spanned texto = (Spanned) ((TextView) huella.findViewById(textos[i])).getText();
            StyleSpan negrita = texto.getSpans(0, texto.length(), StyleSpan.class)[0];
            assertEquals(Typeface.BOLD, negrita.getStyle());
            assertEquals(entradillas[i], texto.subSequence(texto.getSpanStart(negrita), texto.getSpanEnd(negrita)).toString());
        }
    }

    /**
     * 12000 km at 150 g per km gives 12000 × 0.15 = 1800 kg a year and 15 trees; the grams are
     * stored as kilos, 0.15.
     */
    @Test
    public void laCalculadoraDaLosKilosYLosArboles() {
        CuantoAhorroHuella huella = abrir(CuantoAhorroHuella.class);
        pulsar(huella, "calcularHuella");
        CuantoAhorroHuellaCalculo calculo = siguiente(huella, CuantoAhorroHuellaCalculo.class);
        ((EditText) calculo.findViewById(R.id.editkm)).setText("12000");
        ((EditText) calculo.findViewById(R.id.editgremite)).setText("150");
        pulsar(calculo, "calcular");
        assertEquals(View.VISIBLE, calculo.findViewById(R.id.paso2).getVisibility());
        assertEquals("1800 kg CO2/año", texto(calculo, R.id.editemision));
        assertEquals("15 árboles", texto(calculo, R.id.editarboles));
        MoverriberaAplicacion app = (MoverriberaAplicacion) RuntimeEnvironment.getApplication();
        assertEquals(12000, app.getKmanio());
        assertEquals(0.15f, app.getGremite(), 1e-6);
    }

    /**
     * Only the kilometres are filled, so the check fails and the second step stays GONE.
     */
    @Test
    public void laCalculadoraSinDatosAvisa() {
        CuantoAhorroHuellaCalculo calculo = abrir(CuantoAhorroHuellaCalculo.class);
        ((EditText) calculo.findViewById(R.id.editkm)).setText("12000");
        pulsar(calculo, "calcular");
        assertEquals("Debe rellenar todos los datos.", Pantallas.mensaje());
        assertEquals(View.GONE, calculo.findViewById(R.id.paso2).getVisibility());
    }
}
