/*
 * Transport menu. Each button opens the screen for one mode (carpooling, bus, bike by locality,
 * taxi, train) on top of this one, and the shared buttons go back, open augmented reality or
 * restart to home.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MoverriberaMueveteYa extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mueveteya);
        ((MoverriberaAplicacion)this.getApplication()).trackPageGoogleAnalytics(this,"Mober ribera muevete ya");
     
    }
    
    public void carpooling(View v){	
		Intent intent= new Intent(getBaseContext(), CarpoolingPrincipal.class);
		startActivityForResult(intent,0);
	}

	public void bus(View v){
		Intent intent= new Intent(getBaseContext(), Bus.class);
		startActivityForResult(intent,0);
	}
	
	public void bici(View v){
		Intent intent= new Intent(getBaseContext(), BiciSeleccioneLocalidad.class);
		startActivityForResult(intent,0);
	}
	
	public void taxi(View v){
		Intent intent= new Intent(getBaseContext(), Taxi.class);
		startActivityForResult(intent,0);
	}
	
	public void tren(View v){
		Intent intent= new Intent(getBaseContext(), Tren.class);
		startActivityForResult(intent,0);
	}
	
	public void volver(View v){
		finish();
	}
	
	public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}
	
	/**
	 * reiniciar() clears the stack down to the launch activity, which forwards to the main menu.
	 */
	public void pagprincipal(View v){
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}

}
