/*
 * Shows one taxi's details, all passed as string extras on the launching intent, and records
 * analytics hits through the application object. onCreate copies the extras into fields and fills
 * the title, name, seats, days, hours, nightclub and notes views from them. llamar later reuses
 * nombre and telefono from those fields to track and place a call.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class Taxificha extends Activity {

	/**
	 * Each field is set once in onCreate from the intent extra with the same key; getStringExtra
	 * gives null for a key that was not sent.
	 */
	String nombre;
	String telefono;
	String plazas;
	String dias;
	String horariodiurno;
	String horarionocturno;
	String discotecas;
	String adaptado;
	String observaciones;
	String nombrelocalidad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxificha);	
		
		((MoverriberaAplicacion) getApplication()).trackPageGoogleAnalytics(this,"Taxi ficha");

		nombre = getIntent().getStringExtra("nombre");
		telefono = getIntent().getStringExtra("telefono");
		plazas = getIntent().getStringExtra("plazas");
		dias = getIntent().getStringExtra("dias");
		horariodiurno = getIntent().getStringExtra("horariodiurno");
		horarionocturno = getIntent().getStringExtra("horarionocturno");
		discotecas = getIntent().getStringExtra("discotecas");		
		adaptado = getIntent().getStringExtra("adaptado");
		observaciones = getIntent().getStringExtra("observaciones");
		nombrelocalidad = getIntent().getStringExtra("nombrelocalidad");
		Log.d("TAXISTA", nombre);
		
		((MoverriberaAplicacion) getApplication()).trackEventGoogleAnalytics(this,"Ver taxi", nombre,"",0);

		
		TextView tvtitulo = (TextView) findViewById(R.id.titulo);
		String escribir =nombrelocalidad+". " ;
		// adaptado must hold integer text. For a locality X, "0" gives the title "X. Taxi no
		// adaptado", and any other integer, such as "1", gives "X. Taxi adaptado".
		if (Integer.parseInt(adaptado) == 0)
			escribir = escribir+"Taxi no adaptado";
		else
			escribir = escribir+"Taxi adaptado";
		tvtitulo.setText(escribir);
		
		TextView tvnombre = (TextView) findViewById(R.id.nombre);
		tvnombre.setText("Taxi "+nombre);

		TextView tvplazas = (TextView) findViewById(R.id.plazas);
		tvplazas.setText(plazas + " plazas");

		TextView tvdias = (TextView) findViewById(R.id.dias);
		tvdias.setText("Días de la semana que trabaja: "+dias);

		TextView tvhorariodiurno = (TextView) findViewById(R.id.diurno);
		tvhorariodiurno.setText("Horario de trabajo diurno: "+horariodiurno);

		TextView tvhorarionocturno = (TextView) findViewById(R.id.nocturno);
		tvhorarionocturno.setText("Horario de trabajo nocturno: "+horarionocturno);

		TextView tvdiscotecas = (TextView) findViewById(R.id.discotecas);
		escribir = "¿Realiza transporte a discotecas?" ;
		// Only the exact string "1" answers Si; "0", "true" or " 1" all give No.
		if (discotecas.equals("1"))
			escribir = escribir+" Si";
		else
			escribir = escribir+" No";
		tvdiscotecas.setText(escribir);
		
		TextView tvobservaciones = (TextView) findViewById(R.id.observaciones);
		tvobservaciones.setText(observaciones);
	}
	
	public void recomendacion(View v){
		Intent intent = new Intent(getBaseContext(), InfoTaxi.class);
		startActivityForResult(intent, 0);
	}
	
	public void volver(View v) {
		finish();
	}
	
	public void btnrealidadaumentada(View v) {
		((MoverriberaAplicacion) getApplication()).irRA(this);
	}
	
	public void llamar(View v) {
		try {
			

			((MoverriberaAplicacion) getApplication()).trackEventGoogleAnalytics(this,"Llamar taxi", nombre,"",0);
			
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Numbers of up to nine characters after trimming are dialled as they are; longer
			// ones are cut to their first nine characters.
			if (telefono.trim().length() <= 9)
				callIntent.setData(Uri.parse("tel:" + telefono.trim()));
			else
				callIntent.setData(Uri.parse("tel:" + telefono.trim().substring(0, 9)));

			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
			// Only a missing call handler is caught; it is logged and the screen stays open.
			Log.e("helloandroid dialing example", "Call failed", activityException);
		}
	}
	public void pagprincipal(View v) {
		((MoverriberaAplicacion) getApplication()).reiniciar();
	}
}
