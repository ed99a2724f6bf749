/*
 * Carpooling menu screen whose button handlers open the info, policy, search and route-creation
 * screens. Each one is started with request code 0, and no result is read back here.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CarpoolingPrincipal extends Activity  
{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carpoolingprincipal);
		((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Carpooling principal");
	}
	
	public void recomendacion(View v)
	{
		Intent i = new Intent(getBaseContext(), InfoCarpooling.class);
		startActivityForResult(i, 0);
	}
	
	public void politicas(View v)
	{

		Intent i = new Intent(getBaseContext(), PoliticasCarpooling.class);
		startActivityForResult(i, 0);

	}
	
	
	/**
	 * The user id stored in the application serves as the login check. An empty id sends the user
	 * to LoginCarpooling with tipo 0; otherwise the id, name and email go to CarpoolingCrearRuta.
	 */
	public void crearruta(View v)
	{

		String idusuario = ((MoverriberaAplicacion)getApplication()).getIdUsuario();
		String nombreusuario = ((MoverriberaAplicacion)getApplication()).getNombreUsuario();
		String emailusuario = ((MoverriberaAplicacion)getApplication()).getEmailUsuario();

		if (!idusuario.equals(""))
		{
			Intent i = new Intent(getBaseContext(), CarpoolingCrearRuta.class);
			i.putExtra("Idusuario",idusuario);
			i.putExtra("Nameusuario",nombreusuario);
			i.putExtra("Emailusuario",emailusuario);
			startActivityForResult(i, 0);
		}
		else
		{
			Intent i = new Intent(getBaseContext(), LoginCarpooling.class);
			i.putExtra("tipo", 0);
			startActivityForResult(i, 0);
		}

	}
	
	public void buscarruta(View v)
	{
		Intent i = new Intent(getBaseContext(), BusquedaCarpooling.class);
		startActivityForResult(i, 0);
	}
	
	public void volver(View v)
	{
		finish();
	}


	public void btnrealidadaumentada(View view) {
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}

	public void pagprincipal(View v) {
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}
}
