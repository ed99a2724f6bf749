/*
 * Shows a list of bike data strings that an earlier screen stored on the application object, under
 * a header with the locality name passed in the intent. onCreate reads the "nombre" extra, gets
 * the list with getBici and binds it through CustomAdapter, which writes each string into the
 * nombre TextView of a row_view_bici row. The progress dialog is shown and dismissed inside the
 * same onCreate call, because nothing here waits on the network. The other public methods are
 * click handlers that navigate away.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TimerTask;

public class BiciResultados extends Activity {
	Resources r;

	String responsebicis;
	TextView localidad;
	String id, nombre;
	ProgressDialog progreso;
	ArrayList<String> list = new ArrayList<String>();
	TimerTask task = null;
	private ListView myList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biciresultados);
		((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Mas info bici");		
		id = getIntent().getStringExtra("localidad");
		nombre = getIntent().getStringExtra("nombre");
		localidad = (TextView) findViewById(R.id.localidad);
		localidad.setText(nombre);
		r = getResources();
		progreso = ProgressDialog.show(BiciResultados.this, "",
				r.getString(R.string.ptr_refreshing));
		progreso.show();

		// The list comes from the application object. BiciTexto fills it through setBici before
		// masdatos starts this screen, so the rows show whatever that call stored last.
		list = ((MoverriberaAplicacion) getApplication()).getBici();
		CustomAdapter adapter = new CustomAdapter(this, R.layout.row_view_bici,list);
		myList = (ListView) findViewById(android.R.id.list);
		myList.setAdapter(adapter);
		// The data is already in memory, so the dialog only covers the layout and adapter setup
		// and is closed straight away.
		progreso.dismiss();
	}

	public void pagprincipal(View v) {

		((MoverriberaAplicacion) getApplication()).reiniciar();

	}

	public void volver(View v) {
		this.finish();

	}

	public void recomendacion(View v) {

		Intent intent = new Intent(getBaseContext(), InfoBicicleta.class);
		startActivityForResult(intent, 0);

	}

	public void btnrealidadaumentada(View v) {
		((MoverriberaAplicacion) getApplication()).irRA(this);
	}

	/**
	 * Keeps its own reference to the list so getView can read the string at a position. The same
	 * list goes to the super constructor, so the row count matches the items.
	 */
	private class CustomAdapter extends ArrayAdapter<String>  {

		private ArrayList<String> items;

		public CustomAdapter(Context context, int textViewResourceId,ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			Log.d("entra",items.size() + "");
		}

		/**
		 * Reuses convertView when one is given. For a non-null string, it inflates a row_view_bici
		 * row and puts the text in its nombre TextView. For a null entry, it returns the recycled
		 * view, or the one inflated above, without setting any text.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			//Obtenmos el View del item que debemos mostrar
		    View v = convertView;

		    //Si el View es nulo, debemos inflarlo con el layout personalizado
		    if (v == null) {
				LayoutInflater vi = (LayoutInflater)BiciResultados.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_view_bici, null);
		    }
		    //Obtenemos el Item del ArrayList que ordena cada ListView
		    String o = items.get(position);
	
			if (o != null) {

				LayoutInflater vi = (LayoutInflater)BiciResultados.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row_view_bici, null);

				TextView dia = (TextView)v.findViewById(R.id.nombre);

				dia.setText(o);
				Log.d("NOMBRE",o);
			}
			return v;
	}
	}

}
