/*
 * Main menu. It opens the info, savings and transport screens, and opens social pages in the
 * browser after logging an Analytics page view for each. Pressing Back clears the user id, name
 * and email held by the Application before normal Back handling.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class MoverriberaPrincipal extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal);
        ((MoverriberaAplicacion)this.getApplication()).trackPageGoogleAnalytics(this,"Mober ribera principal");
   
    }
    
    public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}
 
    /**
     * The page view is logged before the browser is started, so it is recorded even if no browser
     * handles the Intent.
     */
    public void irfacebook(View v){
    	((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this,"Facebook");
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/organizacion.ejemplo"));
		startActivity(browserIntent);
    }
    
    public void irtwitter(View v){
    	((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this,"Twitter");
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/organizacion_ejemplo"));
    	startActivity(browserIntent);
    }
    
    public void irinfo(View v){
		Intent intent= new Intent(getBaseContext(), MoverriberaInfo.class);
    	startActivityForResult(intent,0);
	}	
   
    public void btncuantoahorro(View v){
    	 Intent intent= new Intent(getBaseContext(), CuantoAhorro.class);
     	 startActivityForResult(intent,0);
    }
    
    public void btnmueveteya(View v){
    	 Intent intent= new Intent(getBaseContext(), MoverriberaMueveteYa.class);
     	 startActivityForResult(intent,0);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
        // Only the Back key clears the user fields; super then handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        { 
        	((MoverriberaAplicacion)getApplication()).setIdUsuario("");
        	((MoverriberaAplicacion)getApplication()).setEmailUsuario("");
        	((MoverriberaAplicacion)getApplication()).setNombreUsuario("");
        } 
        return super.onKeyDown(keyCode, event);
    }
    
    public void volver(View v){
		finish();
	}

}
