/*
 * Checks that each information, recommendation, policy and rules screen opens from its button and
 * shows its text. One helper presses the button and takes the screen that starts. It then searches
 * every text in that screen's view tree for a string resource, so the text may sit in any view.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The information, recommendations, policy and rules screens open from their buttons and show their text. */
@RunWith(RobolectricTestRunner.class)
public class InformacionTest {

    /**
     * The screen's class name is the assertion message, so a failure names the screen that lacked
     * its text; returning the opened screen lets a test go on from it, as the bicycle info does to
     * reach the traffic rules.
     */
    private static <T extends Activity> T desde(Activity pantalla, String boton, Class<T> destino, int texto) {
        pulsar(pantalla, boton);
        T abierta = siguiente(pantalla, destino);
        String esperado = abierta.getString(texto);
        assertTrue(destino.getSimpleName(), Pantallas.textos(abierta.getWindow().getDecorView()).contains(esperado));
        return abierta;
    }

    @Test
    public void lasPantallasDeInformacionSeAbrenDesdeSusBotones() {
        desde(abrir(MoverriberaPrincipal.class), "irinfo", MoverriberaInfo.class, R.string.info_intro);
        desde(abrir(Bus.class), "recomendacion", InfoBusInter.class, R.string.infobusinter1);
        desde(abrir(CuantoAhorro.class), "recomendacion", InfoCuantoAhorro.class, R.string.infoahorro1);
        desde(abrir(CuantoAhorroHuella.class), "recomendacion", InfoHuella.class, R.string.infohuella1);
        desde(abrir(CuantoAhorroGasta.class), "recomendacion", InfoTuCocheGasta.class, R.string.infotucochegasta1);
        CarpoolingPrincipal carpooling = abrir(CarpoolingPrincipal.class);
        desde(carpooling, "recomendacion", InfoCarpooling.class, R.string.infocarpooling1);
        desde(carpooling, "politicas", PoliticasCarpooling.class, R.string.politicas1);
        // Unlike the other screens, the taxi card is opened with an Intent carrying nombre,
        // adaptado and discotecas.
        Intent taxi = new Intent(RuntimeEnvironment.getApplication(), Taxificha.class)
                .putExtra("nombre", "Pedro").putExtra("adaptado", "0").putExtra("discotecas", "0");
        desde(abrir(Taxificha.class, taxi), "recomendacion", InfoTaxi.class, R.string.infotaxi1);
        InfoBicicleta bici = desde(abrir(BiciResultados.class), "recomendacion", InfoBicicleta.class, R.string.infobici1);
        desde(bici, "reglamento", ReglamentoCirculacion.class, R.string.rgc1);
        desde(abrir(Busurbano.class), "recomendacion", InfoBusUrbano.class, R.string.infobusurbano1);
        desde(abrir(Tren.class), "recomendacion", InfoTren.class, R.string.infotren1);
    }
}
