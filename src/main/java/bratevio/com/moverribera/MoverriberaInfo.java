/*
 * Information screen that logs an Analytics page view on creation; its buttons close it, open
 * augmented reality or restart to the home screen through the Application helpers.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class MoverriberaInfo extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        ((MoverriberaAplicacion)this.getApplication()).trackPageGoogleAnalytics(this,"Mober ribera informacion");
    }
    
    public void volver(View v){
		finish();
	}
    
    public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}
    
    public void pagprincipal(View v){
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}
    
}
