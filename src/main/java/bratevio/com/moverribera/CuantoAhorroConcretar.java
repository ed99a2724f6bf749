/*
 * Screen for entering the figures used in a car-cost calculation: purchase price, yearly
 * kilometres, insurance, fines and parking, and the car's emissions. Each value starts from the
 * one held in the application object. Each value is written back to that object whenever it
 * changes. Kilometres are typed directly into their field. The other four fields open a dialog on
 * touch, where the user types a number or picks preset values that fill the number box. Fines use
 * a checkbox list that adds up several presets. The action methods open other screens, and
 * calcular also closes this one.
 */
package bratevio.com.moverribera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

public class CuantoAhorroConcretar extends Activity{
	EditText editprecio, editkm, editseguro, editmultas, editgremite;
	/**
	 * Local copies of the values kept in the application object; 0 means no value, and the
	 * matching field is left blank.
	 */
	int precio = 0, km = 0, seguro = 0, multas = 0;
	float gremite = 0;
	/**
	 * titulos, subtitulos and pies are indexed by dialog id: 0 price, 1 insurance, 2 fines, 3
	 * emissions.
	 */
	String[] titulos = {"Precio de compra", "Seguro anual", "Multas, parking (anual)", "Tu coche emite"};
	String[] subtitulos = {"Si no conoce la cifra exacta, elija una de las siguientes opciones", 
			"Si no conoce la cifra exacta, elija una de las siguientes opciones", "Si no conoce la cifra exacta, elija una o varias de las siguientes opciones", 
			"Si no conoce la cifra exacta, elija una de las siguientes opciones"};
	/**
	 * Option labels per dialog id. Row 3 repeats row 0, so mostrarPop shows row 0's labels for id
	 * 3.
	 */
	String[][] textos = {{"BERLINAS (4 PUERTAS)", "FURGONETAS GRANDES", "FURGONETAS PEQUEÑAS", "LUJO", "MONOVOLUMENES", "COCHES PEQUEÑOS (2 PUERTAS)", "TODOTERRENOS"},
			{"A TERCEROS. CONDUCTOR MENORES DE 25 AÑOS. COCHE DE MENOS 3 AÑOS (700€)", "A TERCEROS. CONDUCTOR MENOR DE 25 AÑOS. COCHE DE MÁS 3 AÑOS (550€)", "A TERCEROS. CONDUCTOR MAYOR DE 25 AÑOS. COCHE DE MENOS 3 AÑOS (450€)", 
			 "A TERCEROS. CONDUCTOR MAYORES DE 25 AÑOS. COCHE DE MÁS 3 AÑOS (400€)", "A TODO RIESGO. CONDUCTOR MENOR DE 25 AÑOS (1300€)", "A TODO RIESGO. CONDUCTOR MAYOR DE 25 AÑOS (900€)"},
			{"parking privado fijo (960€)", "zona azul laborables (1260€)", "2 multas zona azul (60€)", "multa aparcamiento (200€)", "multas velocidad +20 km/h (100€)",
			"multas velocidad +30 km/h (300€)"},
			{"BERLINAS (4 PUERTAS)", "FURGONETAS GRANDES", "FURGONETAS PEQUEÑAS", "LUJO", "MONOVOLUMENES", "COCHES PEQUEÑOS (2 PUERTAS)", "TODOTERRENOS"}
	};
	/**
	 * Values parallel to textos, position for position; picking textos[id][n] puts pintar[id][n]
	 * into the dialog's number box. Row 2 is read with Integer.parseInt, so it must hold whole
	 * numbers. Row 3 holds decimals, read as float.
	 */
	String[][] pintar = {
			{"34500","25000", "13000", "115000", "32000", "16000", "45000"},
			{"700","550", "450", "400", "1300", "900"},
			{"960","1260", "60", "200", "100", "300"},
			{"156.28", "221", "148", "245",  "233", "129", "199.41"}
	};
	String[] pies = {"Los precios medios de cada categoría de vehículos han sido calculados, tomando como referencia la página web del IDAE, Instituto para la Diversificación y Ahorro de la Energía del Ministerio de Industria, Energía y Turismo, y las páginas oficiales de cada una de las marcas de vehículos.",
			"Los precios medios de los seguros se han calculado tomando como referencia las páginas oficiales de las compañías de seguros.",
			"Para los cálculos del apartado de multas y parking se han considerado los valores publicados en la página web de la Dirección General de Tráfico del Ministerio del Interior, tarifas medias de zona azul en las localidades de la Ribera estimando un aparcamiento de lunes a viernes de 4 horas diarias y las tarifas medias del alquiler de plazas de Parking en la Ribera.",
			""};
	String filtros = "";
	AlertDialog mAlertDialog, multipleAlertDialog;
	/**
	 * suma is the running total of ticked fines and is reset each time popupmultiple opens.
	 * multiplei is the checkbox loop counter.
	 */
	int suma = 0, multiplei = 0;
	TextView resultadoano, resultadomes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cuantoahorroconcretar);

		((MoverriberaAplicacion) this.getApplication()).
		trackPageGoogleAnalytics(this,"Cuanto ahorro concretar tu ahorro");
		
		precio=((MoverriberaAplicacion) this.getApplication()).getPrecio();
		editprecio = (EditText) findViewById(R.id.editpreciocompra);
		if(precio > 0){
			editprecio.setText(precio + " €");
		}
		// Opens the price dialog only when no dialog is showing, since mAlertDialog holds
		// whichever dialog was opened last. Returning false lets the EditText still handle the
		// touch.
		editprecio.setOnTouchListener(new OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
				if(mAlertDialog == null){
					mostrarPop(0);
				} else if(!mAlertDialog.isShowing()){
					mostrarPop(0);
				}
				return false;
		    }
		});			
		
		km = ((MoverriberaAplicacion) this.getApplication()).getKmanio();
		editkm = (EditText) findViewById(R.id.editkm);
		if(km > 0){
			editkm.setText(km + " km");
		}
		editkm.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Kilometres use a bare number while focused and a " km" suffix otherwise. On losing focus
		// the text is parsed and truncated to km, for example "12500.7" gives km 12500, stored in
		// the application object, while the field shows "12500.7 km".
		editkm.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false){
					// Text that already carries "km" was parsed earlier and is left alone.
					if(!editkm.getText().toString().contains("km")){
						if(editkm.getText().toString().length()>0){
							km = (int)Float.parseFloat(editkm.getText().toString());
							((MoverriberaAplicacion) getApplication()).setKmanio(km);
							editkm.setText(editkm.getText().toString() + " km");
						} else {
							editkm.setText("");
						}
					}
				} else {
					// On gaining focus the suffix is stripped, so the user edits only the number.
					editkm.setText(editkm.getText().toString().replace("km", "").trim());
				}
				
			}
		});
		
		seguro=((MoverriberaAplicacion) this.getApplication()).getSeguro();
		editseguro = (EditText) findViewById(R.id.editseguro);
		if(seguro > 0){
			editseguro.setText(seguro + " €");
		}				
		editseguro.setOnTouchListener(new OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
				if(mAlertDialog == null){
					mostrarPop(1);
				} else if(!mAlertDialog.isShowing()){
					mostrarPop(1);
				}
				return false;
		    }
		});			
				
		multas=((MoverriberaAplicacion) this.getApplication()).getMultas();
		editmultas = (EditText) findViewById(R.id.editmultas);
		if(multas > 0){
			editmultas.setText(multas + " €");
		}				
		// Fines use popupmultiple instead of mostrarPop, with the same rule of opening only when
		// no dialog is showing.
		editmultas.setOnTouchListener(new OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
				if(mAlertDialog == null){
					Log.d("if","if");
					popupmultiple();
				} else if(!mAlertDialog.isShowing()){
					Log.d("else","else");
					popupmultiple();
				}
				return false;
		    }
		});			
				
		gremite=((MoverriberaAplicacion) this.getApplication()).getGremite();
		editgremite = (EditText) findViewById(R.id.editgremite);
		if(gremite > 0){
			editgremite.setText(gremite + " kg/año");
		}				
		editgremite.setOnTouchListener(new OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
				if(mAlertDialog == null){
					mostrarPop(3);
				} else if(!mAlertDialog.isShowing()){
					mostrarPop(3);
				}
				return false;
		    }
		});
		
		Log.d("datosconcretarvalores: ", precio + " " + km + " " + seguro + " " + multas + " " + " " + gremite);
		
	}
	
	@SuppressLint("NewApi")
	public void popupmultiple(){
		suma = 0;
		Log.d("ENTRA", "ENTRA AQUI");
		final EditText et = new EditText(this);
		TextView tv = new TextView(this);
		final TextView pie = new TextView(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 5, 0);
		et.setLayoutParams(params);
		tv.setLayoutParams(params);
		tv.setTextColor(Color.WHITE);
		pie.setLayoutParams(params);
		pie.setTextColor(Color.WHITE);
		et.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		LinearLayout contenedor = new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		
		tv.setText(subtitulos[2]);
		
		pie.setText(pies[2]);
		mAlertDialog = new AlertDialog.Builder(this)
	    .setTitle(titulos[2])
	    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {

	                }
	            })
	    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
	    	})
	    .create();
		
		// The buttons are fetched in onShow because getButton gives them only once the dialog is
		// shown. Replacing their click listeners removes the automatic dismiss, so each handler
		// calls dismiss itself.
		mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {

		    	Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE); 
		        b.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	Log.d("entra aquiii", "???");
		            	// A blank entry clears the field and sets multas to 0, here and in the
		            	// application object. Otherwise the text is read as a number and
		            	// truncated to whole euros.
		            	if(et.getText().toString().trim().length()>0){
			            	String datos = et.getText().toString();
			    			editmultas.setText(datos + " €");
			    			// The entered text is truncated to whole euros: "1020.5" gives 1020.
			    			multas = (int)Float.parseFloat(datos);
							((MoverriberaAplicacion) getApplication()).setMultas(multas);
		            	} else {
			    			editmultas.setText("");
			    			multas = 0;
			    			((MoverriberaAplicacion) getApplication()).setMultas(multas);
		            	}
						mAlertDialog.dismiss();
		            }
		        });
		        
		        // Cancel here also clears the field and sets multas to 0, locally and in the
		        // application object, unlike Cancel in mostrarPop.
		        Button b2 = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE); 
		        b2.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	editmultas.setText("");
		            	multas = 0;
		            	((MoverriberaAplicacion) getApplication()).setMultas(multas);
		            	Log.d("NO aquiii", "???");
		            	mAlertDialog.dismiss();
		            }
		        });
		    }
		});
		
		contenedor.addView(tv);
		contenedor.addView(et);
		CheckBox[] checkbox = new CheckBox[textos[2].length];
		ScrollView sc = new ScrollView(this);
		LinearLayout opciones = new LinearLayout(this);
		opciones.setOrientation(LinearLayout.VERTICAL);
		for(multiplei=0; multiplei<textos[2].length; multiplei++){
			LinearLayout fila = new LinearLayout(this);
			fila.setLayoutParams(params);
			fila.setOrientation(LinearLayout.HORIZONTAL);
			TextView labelch = new TextView(this);
			labelch.setTextColor(Color.WHITE);
			labelch.setText(textos[2][multiplei]);
			checkbox[multiplei] = new CheckBox(this);
			// A final copy of the index is needed: by click time multiplei would equal
			// textos[2].length.
			final int i=multiplei;
			checkbox[multiplei].setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			// Ticking "parking privado fijo (960€)" then "2 multas zona azul (60€)" makes
	    			// suma 1020 and the box shows "1020"; unticking the first leaves 60. A typed
	    			// number does not change suma, and the next tick overwrites it.
	    			if (checkbox[i].isChecked()) {
	    				suma += Integer.parseInt(pintar[2][i]);
						et.setText(suma + "");
	    			} else {
	    				suma -= Integer.parseInt(pintar[2][i]);
						et.setText(suma + "");
	    			}
	    			}
	    		});
			fila.addView(checkbox[i]);
			fila.addView(labelch);
			opciones.addView(fila);
		}
		sc.addView(opciones);		
		contenedor.addView(sc);
		contenedor.addView(pie);
		mAlertDialog.setView(contenedor);
		lp.copyFrom(mAlertDialog.getWindow().getAttributes());
		mAlertDialog.show();
		
	}

	/**
	 * Shows the single-choice dialog for id 0 (price), 1 (insurance) or 3 (emissions): a number
	 * box, a list of presets, and a footer. Each call creates a new dialog and replaces
	 * mAlertDialog.
	 */
	public void mostrarPop(final int id){
		
		final EditText et = new EditText(this);
		TextView tv = new TextView(this);
		TextView pie = new TextView(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 5, 0);
		et.setLayoutParams(params);
		et.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		LinearLayout contenedor = new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		ListView mListview = new ListView(this);
		int idtextos = id;
		// Emissions reuse the car-type labels of row 0.
		if(idtextos == 3) idtextos = 0;
		ArrayAdapter<String> adpter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, textos[idtextos]);
		mListview.setAdapter(adpter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,long arg3) {
				// Values come from pintar[id], not pintar[idtextos], so for emissions position 0
				// gives "156.28" rather than a price.
				et.setText("" + pintar[id][position]);
			}
		});		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		AlertDialog.Builder mBuider = new AlertDialog.Builder(this);
	
		mBuider.setTitle(titulos[id]);
		tv.setText(subtitulos[id]);
		pie.setText(pies[id]);

		// Uses the builder's button listener, so the dialog closes on its own after this runs.
		mBuider.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
			   String datos = et.getText().toString();
			   // An empty entry clears the field, the local value and the one in the application
			   // object.
			   if(datos.equals("")){
				   if(id == 0){
					   editprecio.setText("");
					   precio = 0;
					   ((MoverriberaAplicacion) getApplication()).setPrecio(precio);
				   } else if(id == 1){
					   editseguro.setText("");
					   seguro = 0;
					   ((MoverriberaAplicacion) getApplication()).setSeguro(seguro);
				   } else if(id == 3){
					   editgremite.setText("");
					   gremite = 0;
					   ((MoverriberaAplicacion) getApplication()).setGremite(gremite);
				   }
			   } else {
				   if(id == 0){
					   // Price and insurance are truncated to whole euros: "34500.9" gives 34500.
					   precio = (int)Float.parseFloat(datos);
					   editprecio.setText(precio + " €");
					   ((MoverriberaAplicacion) getApplication()).setPrecio(precio);
				   } else if(id == 1){
					   seguro = (int)Float.parseFloat(datos);
					   editseguro.setText(seguro + " €");
					   ((MoverriberaAplicacion) getApplication()).setSeguro(seguro);
				   } else if(id == 3){
					   // The local gremite keeps the entered figure and the field shows it in
					   // kg/año, while the application object receives it divided by 1000: 156.28
					   // is stored as 0.15628.
					   gremite = Float.parseFloat(datos);
					   editgremite.setText(gremite + " kg/año");
					   ((MoverriberaAplicacion) getApplication()).setGremite(gremite/1000);
				   }
			   }
		           }
		    });    
				   
		// Cancel leaves all values and fields as they were.
		mBuider.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int which) {
		           }
		    });
		
		contenedor.addView(tv);
		contenedor.addView(et);
		contenedor.addView(mListview);
		contenedor.addView(pie);
		mBuider.setView(contenedor);
		mAlertDialog = mBuider.create();
		lp.copyFrom(mAlertDialog.getWindow().getAttributes());
		mAlertDialog.show();
		
	}

	public void calcular (View v){
		
		Log.d("datosconcretarvalores: ", precio + " " + km + " " + seguro + " " + multas + " " + " " + gremite);
		
		// No extras go into the Intent; every entered value has already been written to the
		// application object.
		Intent intent = new Intent (getBaseContext(), CuantoAhorroAhorro.class);
		startActivityForResult(intent, 0);
		// Finishing after starting the next screen means going back from it skips this one.
		finish();
	}
	
	public void recomendacion(View v){

		Intent intent = new Intent (getBaseContext(), InfoTuCocheGasta.class);
		// Unlike calcular, this screen stays open underneath.
		startActivityForResult(intent, 0);

	}
	
	public void volver (View v){
		
		finish();
	}
	
	public void irhuellacarbono(View v){
		Intent intent = new Intent (getBaseContext(), CuantoAhorroHuella.class);
		startActivityForResult(intent, 0);
	}
	
	public void irTuCocheGasta(View v){
		Intent intent = new Intent (getBaseContext(), CuantoAhorroGasta.class);
		startActivityForResult(intent, 0);
	}
	
	public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion) this.getApplication()).irRA(this);
	}
	
	public void pagprincipal(View v){
		((MoverriberaAplicacion) this.getApplication()).reiniciar();
	}
	
}
