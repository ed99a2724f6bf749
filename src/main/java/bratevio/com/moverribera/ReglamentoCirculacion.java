package bratevio.com.moverribera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Static screen that only shows the traffic rules layout and the shared navigation buttons.
 */
public class ReglamentoCirculacion extends Activity{
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The page is recorded in analytics each time the activity is created.
			setContentView(R.layout.reglamentocirculacion);
			((MoverriberaAplicacion) getApplication()).trackPageGoogleAnalytics(this, "Reglamento circulacion");
		}
		
		
		//metodo que va a la seccion de realidad aumentada
		public void btnrealidadaumentada(View v) {
			((MoverriberaAplicacion)getApplication()).irRA(this);
		}
		
		//metodo que vuelve a la pantalla anterior
		public void volver(View v) {
			finish();
		}
		
		//metodo que enlaza al boton home tab principal
		public void pagprincipal(View v) {
			((MoverriberaAplicacion)getApplication()).reiniciar();
		}

}
