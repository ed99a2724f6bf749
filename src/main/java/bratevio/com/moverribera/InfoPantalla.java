package bratevio.com.moverribera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Recommendations screen of one section: shows its layout, records its page in analytics and
 * has the shared navigation buttons, as MoverriberaInfo does.
 */
public abstract class InfoPantalla extends Activity
{
    private final int layout;
    private final String pagina;

    /**
     * Each subclass fixes its layout and page name in a no-argument constructor, which is the form
     * Android needs to create an activity.
     */
    protected InfoPantalla(int layout, String pagina)
    {
        this.layout = layout;
        this.pagina = pagina;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any view lookup; the page is then recorded once per
        // creation.
        setContentView(layout);
        ((MoverriberaAplicacion)this.getApplication()).trackPageGoogleAnalytics(this, pagina);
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
