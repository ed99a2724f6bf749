/*
 * Shows the carpooling policies screen and logs its view to Google Analytics; the click handlers
 * either close it, open augmented reality or return to the main page through the shared
 * application object.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class PoliticasCarpooling extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.politicascarpooling);

        // The cast throws ClassCastException unless the application object is a
        // MoverriberaAplicacion.
        MoverriberaAplicacion moverribera = (MoverriberaAplicacion) getApplication();
        moverribera.trackPageGoogleAnalytics(this,
                "Carpooling politicas");
    }

    /**
     * Public with a single View parameter, the signature android:onClick handlers need.
     */
    public void volver(View v) {
        finish();
    }
    
    public void btnrealidadaumentada(View v) {
        MoverriberaAplicacion moverribera = (MoverriberaAplicacion) getApplication();
        moverribera.irRA(this);
    }
    
    public void pagprincipal(View v) {
        MoverriberaAplicacion moverribera = (MoverriberaAplicacion) getApplication();
        moverribera.reiniciar();
    }

}
