/*
 * Launch screen. When it is started with the "restart" extra set to true, as reiniciar() in the
 * Application does, it finishes at once and opens MoverriberaPrincipal with
 * FLAG_ACTIVITY_CLEAR_TOP. Otherwise it stays until the user taps through to that same screen.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MoverriberaActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ((MoverriberaAplicacion)this.getApplication()).trackPageGoogleAnalytics(this,"Mober ribera pagina inicial");
     
		boolean salir=getIntent().getBooleanExtra("restart", false);
		if(salir){
	    	Intent intent= new Intent(getBaseContext(), MoverriberaPrincipal.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	finish();
	    	startActivityForResult(intent,0);
		}
   
    }
    
    public void irPrincipal(View v){
    	Intent intent= new Intent(getBaseContext(), MoverriberaPrincipal.class);
    	finish();
    	startActivityForResult(intent,0);
     }
    
    public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}
    
}
