/*
 * Bus menu screen. Each click handler either opens a sub-screen (urban lines, interurban lines or
 * bus info) or hands off to application helpers for the augmented reality view or a restart from
 * the main page.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Bus extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus);
		
	}
	
	/**
	 * Sub-screens are started with request code 0; this activity does not override
	 * onActivityResult, so no result is handled.
	 */
	public void busurbano(View v){
		Intent intent = new Intent(getBaseContext(), Busurbano.class);
		startActivityForResult(intent, 0);
		
	}
	public void businterurbano(View v){
		Intent intent = new Intent(getBaseContext(), Businterubano.class);
		startActivityForResult(intent, 0);
		
	}
	public void recomendacion(View v){
		Intent intent = new Intent(getBaseContext(), InfoBusInter.class);
		startActivityForResult(intent, 0);
		
	}
	
	public void volver(View v) {
		this.finish();

	}
	
	public void btnrealidadaumentada(View v) {
		((MoverriberaAplicacion) getApplication()).irRA(this);
	}
	
	public void pagprincipal(View v) {

		((MoverriberaAplicacion) getApplication()).reiniciar();

	}

}
