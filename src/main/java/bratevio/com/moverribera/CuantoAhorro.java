/*
 * Menu screen that opens three result screens and an info screen through startActivityForResult
 * with request code 0, and never reads their results. On creation it reports a page view to the
 * application object. It also hands augmented-reality and home-page navigation to that object.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CuantoAhorro extends Activity{
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuantoahorro);
        ((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(CuantoAhorro.this, "Cuanto ahorro");
        
    }
    
    /**
     * Each button handler takes the clicked View only to match the onClick signature. It starts
     * its screen on top of this one, so going back shows this menu again.
     */
    public void clickGasta(View v){
    	Intent newIntent = new Intent(getBaseContext(), CuantoAhorroGasta.class);
    	startActivityForResult(newIntent, 0);
    }
    
    public void clickHuella(View v){
    	Intent newIntent = new Intent(getBaseContext(), CuantoAhorroHuella.class);
    	startActivityForResult(newIntent, 0);
    }
    
    public void clickAhorro(View v){
    	Intent newIntent = new Intent(getBaseContext(), CuantoAhorroAhorro.class);
    	startActivityForResult(newIntent, 0);
    }
    
    public void recomendacion(View v){
    	Intent newIntent = new Intent(getBaseContext(), InfoCuantoAhorro.class);
    	startActivityForResult(newIntent, 0);
	}
    
    public void volver(View v){
    	this.finish();
   	}
    
    public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(CuantoAhorro.this);
   	}
    
    public void pagprincipal(View v){
  		((MoverriberaAplicacion)getApplication()).reiniciar();
   	}

    
}
