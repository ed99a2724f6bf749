package bratevio.com.moverribera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Carbon footprint calculator: from the yearly km and the car's g CO2/km it shows the kg of CO2 a
 * year and the trees that absorb them (120 kg each, as in CuantoAhorroAhorro), and keeps both
 * figures in the application object as CuantoAhorroConcretar does.
 */
public class CuantoAhorroHuellaCalculo extends Activity {
	EditText editkm, editgremite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuantoahorrohuellacalculo);
		((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Cuanto ahorro calcula tu huella");
		editkm = (EditText)findViewById(R.id.editkm);
		editgremite = (EditText)findViewById(R.id.editgremite);
	}

	/**
	 * Both fields are required. If either is blank, an alert is shown and nothing is computed or
	 * stored.
	 */
	public void calcular(View v){
		String km = editkm.getText().toString().trim();
		String gremite = editgremite.getText().toString().trim();
		if (km.length()==0 || gremite.length()==0) {
			((MoverriberaAplicacion)getApplication()).alert("Error", "Debe rellenar todos los datos.", this);
		} else {
			float kmanio = Float.parseFloat(km);
			// The car figure is entered in g/km and converted to kg/km.
			float kgkm = Float.parseFloat(gremite)/1000;
			// E.g. 15000 km at 120 g/km gives 15000 × 0.12 = 1800 kg CO2 a year, and 1800 / 120 =
			// 15 trees.
			float emision = kmanio*kgkm;
			// "#" prints whole numbers, rounded half-even as DecimalFormat does by default.
			DecimalFormat df = new DecimalFormat("#");
			((TextView)findViewById(R.id.editemision)).setText(df.format(emision)+" kg CO2/año");
			((TextView)findViewById(R.id.editarboles)).setText(df.format(emision/120)+" árboles");
			// Step 2 is shown only after a calculation. The km stored in the application are cut
			// to an int (15000.7 becomes 15000), and the factor is stored in kg/km.
			findViewById(R.id.paso2).setVisibility(View.VISIBLE);
			((MoverriberaAplicacion)getApplication()).setKmanio((int)kmanio);
			((MoverriberaAplicacion)getApplication()).setGremite(kgkm);
		}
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
