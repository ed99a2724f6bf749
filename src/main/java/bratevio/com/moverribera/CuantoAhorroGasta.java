/*
 * Estimates a car's monthly and yearly running cost from four inputs: purchase price, yearly
 * kilometres, yearly insurance and yearly fines/parking. Each input is read from the application
 * object on start and written back whenever it changes, so values survive leaving this screen.
 * Price and insurance go through mostrarPop, which offers a free number field plus a list of
 * preset amounts. Fines go through popupmultiple, where checkboxes add preset amounts into a
 * running total. Both dialog methods and calcular first save the typed kilometres, and calcular
 * then adds fixed and variable yearly costs and shows the monthly and yearly totals.
 */
package bratevio.com.moverribera;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CuantoAhorroGasta extends Activity {
	TextView resultadomes,resultadoano;
	EditText editkm;
	TextView editprecio,editseguro,editmultas;
	/**
	 * Input values in whole euros or kilometres per year; 0 means not set, and calcular refuses to
	 * run while price, km or insurance is 0.
	 */
	int precio=0,km=0,seguro=0,multas=0;
	/**
	 * Holds whichever dialog was opened last; the click handlers open a new one only when none
	 * exists or it is not showing, so repeated taps don't stack dialogs.
	 */
	AlertDialog mAlertDialog;
	/**
	 * Indexed by dialog id: 0 price, 1 insurance, 2 fines and parking; the same ids index
	 * subtitulos, textos, pintar and pies.
	 */
	String titulos[]={"Precio de compra","Seguro anual","Multas, parking (anual)"};
	String subtitulos[]={"Si no conoce la cifra exacta, elija una de las siguientes opciones","Si no conoce la cifra exacta, elija una de las siguientes opciones","Si no conoce la cifra exacta, elija una o varias de las siguientes opciones"};
	String textos[][]={{"BERLINAS (4 PUERTAS)","FURGONETAS GRANDES","FURGONETAS PEQUEÑAS","LUJO","MONOVOLUMENES","COCHES PEQUEÑOS (2 PUERTAS)","TODOTERRENOS"},
			{"A TERCEROS. CONDUCTOR MENORES DE 25 AÑOS. COCHE DE MENOS 3 AÑOS (700€)","A TERCEROS. CONDUCTOR MENOR DE 25 AÑOS. COCHE DE MÁS 3 AÑOS (550€)","A TERCEROS. CONDUCTOR MAYOR DE 25 AÑOS. COCHE DE MENOS 3 AÑOS (450€)","A TERCEROS. CONDUCTOR MAYORES DE 25 AÑOS. COCHE DE MÁS 3 AÑOS (400€)","A TODO RIESGO. CONDUCTOR MENOR DE 25 AÑOS (1300€)","A TODO RIESGO. CONDUCTOR MAYOR DE 25 AÑOS (900€)"},
	{"parking privado fijo (960€)","zona azul laborables (1260€)","2 multas zona azul (60€)","multa aparcamiento (200€)","multas velocidad +20 km/h (100€)","multas velocidad +30 km/h (300€)"}};
	/**
	 * Preset amounts, matched to textos by row and column, so rows must keep the same length and
	 * order; for example textos[1][4], all-risk under 25, maps to "1300".
	 */
	String pintar[][]={{"34500","25000","13000","115000","32000","16000","45000"},
			{"700","550","450","400","1300","900"},
			{"960","1260","60","200","100","300"}};
	String pies[]={"Los precios medios de cada categoría de vehículos han sido calculados, tomando como referencia la página web del IDAE, Instituto para la Diversificación y Ahorro de la Energía del Ministerio de Industria, Energía y Turismo, y las páginas oficiales de cada una de las marcas de vehículos.",
			"Los precios medios de los seguros se han calculado tomando como referencia las páginas oficiales de las compañías de seguros.",
	"Para los cálculos del apartado de multas y parking se han considerado los valores publicados en la página web de la Dirección General de Tráfico del Ministerio del Interior, tarifas medias de zona azul en las localidades de la Ribera estimando un aparcamiento de lunes a viernes de 4 horas diarias y las tarifas medias del alquiler de plazas de Parking en la Ribera.",
	""};
	/**
	 * filtros and itemsChecked are not read.
	 */
	String filtros="";
	boolean[] itemsChecked;
	/**
	 * suma is the running total of the checked fine presets; multiplei is the index of the loop
	 * that builds the checkboxes.
	 */
	int suma=0,multiplei=0;
	AlertDialog multipleAlertDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuantoahorrogasta);
		((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Cuanto ahorro tu coche gasta");
		resultadomes = (TextView)findViewById(R.id.resultadomes);
		resultadoano = (TextView)findViewById(R.id.resultadoano);
		precio = ((MoverriberaAplicacion)getApplication()).getPrecio();
		editprecio=(TextView)findViewById(R.id.editpreciocompra);
		if(precio>0)
			editprecio.setText(precio+" €");
		editprecio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mAlertDialog == null){
					mostrarPop(0);
				}else if(!mAlertDialog.isShowing()){
					mostrarPop(0);
				}
			}
		});
		km = ((MoverriberaAplicacion)getApplication()).getKmanio();
		editkm =(EditText)findViewById(R.id.editkm);
		if(km>0)
			editkm.setText(km+" km");
		editkm.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Touching the km field wipes its text, including any " km" suffix that would otherwise
		// make parsing fail; returning false lets the field still take focus.
		editkm.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
					editkm.setText("");
                return false;
			}
		});
		seguro = ((MoverriberaAplicacion)getApplication()).getSeguro();
		editseguro=(TextView)findViewById(R.id.editseguro);
		if(seguro>0)
			editseguro.setText(seguro+" €");
		editseguro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mAlertDialog == null){
					mostrarPop(1);
				}else if(!mAlertDialog.isShowing()){
					mostrarPop(1);
				}
			}
		});
		multas = ((MoverriberaAplicacion)getApplication()).getMultas();
		editmultas=(TextView)findViewById(R.id.editmultas);
		if(multas>0)
			editmultas.setText(multas+" €");
		editmultas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The fines dialog is also assigned to mAlertDialog, so the same guard keeps it
				// from opening twice.
				if(mAlertDialog == null){
					Log.d("if","if");
					popupmultiple();
				}else if(!mAlertDialog.isShowing()){
					Log.d("else","else");
					popupmultiple();
				}
			}
		});
		Log.e("datoscalculadora: ",precio+" "+km+" "+seguro+" "+multas+" ");
    }
      
    /**
     * Builds and shows the fines dialog: a number field that checkboxes fill with the sum of the
     * chosen presets, which the user can still edit before accepting.
     */
    public void popupmultiple(){
		editkm.clearFocus();
		// A " km" suffix marks text already saved, so only new typing is parsed; for example
		// "12000.7" saves km=12000 and the field then reads "12000.7 km".
		if(!editkm.getText().toString().contains("km")){
			if (editkm.getText().toString().length()>0) {
				km=(int)Float.parseFloat(editkm.getText().toString());
				((MoverriberaAplicacion)getApplication()).setKmanio(km);
				editkm.setText(editkm.getText().toString()+" km");
			}else{
				editkm.setText("");
			}
		}
		// Every new dialog has unchecked boxes, so the total must start again from zero.
		suma=0;
		Log.d("ENTRA","ENTRA AQUI");
		final EditText et= new EditText(this);
		TextView tv= new TextView(this);
		TextView pie= new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 5, 0);
		et.setLayoutParams(params);
		tv.setLayoutParams(params);
		tv.setTextColor(Color.WHITE);
		pie.setLayoutParams(params);
		pie.setTextColor(Color.WHITE);
		et.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		LinearLayout contenedor= new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		android.view.WindowManager.LayoutParams lp=new android.view.WindowManager.LayoutParams();
		tv.setText(subtitulos[2]);
		pie.setText(pies[2]);	
		// These empty listeners only make the builder create both buttons; the buttons get their
		// real behaviour in onShow.
		mAlertDialog = new AlertDialog.Builder(this).
		setTitle(titulos[2]).
		setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create();
		// The buttons get their own listeners once shown, so the dialog only closes when they say so
		mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		        Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        b.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	 Log.d("entra aquiii","???");
		            	 	
		            	  // Blank input clears the fines; anything else is parsed as a number and
		            	  // truncated to whole euros.
		            	  if (et.getText().toString().trim().length()>0) {
		            		  	
		            		  	String datos=et.getText().toString();
		            		  	editmultas.setText(datos+" €");
		            		  	// Decimals are dropped, so "1260.9" stores 1260.
		            		  	multas = (int)Float.parseFloat(datos);
		            		  	((MoverriberaAplicacion)getApplication()).setMultas(multas);
		            		  	
						  }else{
							  editmultas.setText("");
							  // Clearing resets the local value and the stored amount in the
							  // application object.
							  multas=0;
							  ((MoverriberaAplicacion)getApplication()).setMultas(multas);
							  
						  }
						mAlertDialog.dismiss();
		            }
		        });
		        Button b2 = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		        b2.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            
		            	 // Cancel also clears the fines on screen and in the application object,
		            	 // instead of keeping the earlier amount.
		            	 editmultas.setText("");
	            		 multas=0;
	            		 ((MoverriberaAplicacion)getApplication()).setMultas(multas);
		            	 Log.d("NO aquiii","???");
						 mAlertDialog.dismiss();
		            }
		        });
		    }
		});
		contenedor.addView(tv);
		contenedor.addView(et);
		final CheckBox[] checkbox;
		// One checkbox per fine preset; the array is final so each click listener can read its own
		// box.
		checkbox= new CheckBox[textos[2].length];
		ScrollView sc= new ScrollView(this);
		LinearLayout opciones = new LinearLayout(this);
		opciones.setOrientation(LinearLayout.VERTICAL);
		multiplei=0;
		while(multiplei<textos[2].length){
		    LinearLayout fila= new LinearLayout(this);
		    fila.setLayoutParams(params);
		    fila.setOrientation(LinearLayout.HORIZONTAL);
		    TextView labelch= new TextView(this);
		    labelch.setTextColor(Color.WHITE);
		    labelch.setText(textos[2][multiplei]);
		    checkbox[multiplei] = new CheckBox(this);
		    // Captures the current index, since multiplei keeps changing after the listener is
		    // created.
		    final int i=multiplei;
		    checkbox[multiplei].setOnClickListener( new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Checking adds the preset and unchecking subtracts it, and the total replaces
		        	// whatever was typed; checking 960 and 60 gives 1020, and unchecking 60 leaves
		        	// 960.
		        	if (checkbox[i].isChecked()) {
		        		suma+=Integer.parseInt(pintar[2][i]);
		        		et.setText(suma+"");
					}else{
						suma-=Integer.parseInt(pintar[2][i]);
						et.setText(suma+"");
					}
		        }
		   });
		   fila.addView(checkbox[multiplei]);
		   fila.addView(labelch);
		   opciones.addView(fila);
		   multiplei++;
		}
		   sc.addView(opciones);
		contenedor.addView(sc);
		contenedor.addView(pie); 
		// The view must be set before show() for the content to appear.
		mAlertDialog.setView(contenedor);
		lp.copyFrom(mAlertDialog.getWindow().getAttributes());
		mAlertDialog.show();
	}
    
	/**
	 * Shows the price dialog (id 0) or the insurance dialog (id 1). Tapping a preset copies its
	 * amount into the field, and Aceptar stores the field's value; any button press closes the
	 * dialog.
	 */
	public void mostrarPop(final int id) {
		editkm.clearFocus();
		if(!editkm.getText().toString().contains("km")){
			if (editkm.getText().toString().length()>0) {
				km=(int)Float.parseFloat(editkm.getText().toString());
				((MoverriberaAplicacion)getApplication()).setKmanio(km);
				editkm.setText(editkm.getText().toString()+" km");
			}else{
				editkm.setText("");
			}
		}
		final EditText et= new EditText(this);
		TextView tv= new TextView(this);
		TextView pie= new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 5, 0);
		et.setLayoutParams(params);
		tv.setLayoutParams(params);
		tv.setTextColor(Color.WHITE);
		pie.setLayoutParams(params);
		pie.setTextColor(Color.WHITE);
		et.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		LinearLayout contenedor= new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		ListView mListview = new ListView(this);
		ArrayAdapter<String> adpter = new ArrayAdapter<String>(this ,android.R.layout.simple_list_item_1,textos[id]);
		mListview.setAdapter(adpter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long rowId) {
				// Only fills the field, so the user can still change the amount before accepting.
				et.setText(pintar[id][position]);
			}
		});
		android.view.WindowManager.LayoutParams lp=new android.view.WindowManager.LayoutParams();
		AlertDialog.Builder mBuider = new AlertDialog.Builder(this);
		mBuider.setTitle(titulos[id]);
		tv.setText(subtitulos[id]);
		pie.setText(pies[id]);	
		 mBuider.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			    
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
					
					String datos = et.getText().toString();
					// An empty entry resets the value here and in the application object.
					if (datos.equals("")) {
						// Only ids 0 and 1 are handled; any other id leaves every value untouched.
						if (id==0) {
							editprecio.setText("");
							precio=0;
							((MoverriberaAplicacion)getApplication()).setPrecio(precio);
						}else if (id==1) {
							editseguro.setText("");
							seguro=0;
							((MoverriberaAplicacion)getApplication()).setSeguro(seguro);
						}
					}else{
						if (id==0) {
							editprecio.setText(datos+" €");
							// Decimals are dropped, so "450.5" stores 450.
							precio=(int)Float.parseFloat(datos);
							((MoverriberaAplicacion)getApplication()).setPrecio(precio);
						}else if (id==1) {
							editseguro.setText(datos+" €");
							seguro=(int)Float.parseFloat(datos);
							((MoverriberaAplicacion)getApplication()).setSeguro(seguro);
						}
					}
					   
			    }
			});
		 mBuider.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			 
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	
					}
			});
		 contenedor.addView(tv);
		 contenedor.addView(et);
		 contenedor.addView(pie);
		 contenedor.addView(mListview);
		 mBuider.setView(contenedor);
		 mAlertDialog = mBuider.create();
		 lp.copyFrom(mAlertDialog.getWindow().getAttributes());
		mAlertDialog.show();
	}
	/**
	 * Works out the monthly and yearly cost. Example: price 16000, km 12000, insurance 400, fines
	 * 60. Fixed costs are 130 + 160 + 400 + 1600 = 2290. Variable costs are fuel 1243, service
	 * 240, oil 120, tyres 120 and fines 60, which come to 1783. The monthly cost is 4073 / 12 =
	 * 339.4, shown as 339 €, and the yearly cost is 339 × 12 = 4068 €.
	 */
	public void calcular(View v){
		editkm.clearFocus();
		if(!editkm.getText().toString().contains("km")){
			if (editkm.getText().toString().length()>0) {
				km=(int)Float.parseFloat(editkm.getText().toString());
				((MoverriberaAplicacion)getApplication()).setKmanio(km);
				editkm.setText(editkm.getText().toString()+" km");
			}else{
				editkm.setText("");
			}
		}
    	Log.e("datoscalculadora: ",precio+" "+km+" "+seguro+" "+multas+" ");
    	// Fines may stay 0; only price, km and insurance are required.
    	if (precio==0 || km==0 || seguro==0) {
			((MoverriberaAplicacion)getApplication()).alert("Error", "Debe rellenar todos los datos.",this);
		} else{
    	// km is kept per month during the calculation and restored to yearly at the end
    	km=km/12;
    	int duracion=10;
    	float tipo_interes=0.01f;
    	float financieros=precio*tipo_interes;
    	int impuestos=130;
    	// Integer division: a price of 16005 gives 1600 a year of depreciation over the 10-year
    	// life.
    	float depreciacion=precio/duracion;
    	float precio_litro=1.48f;
    	float consumo_medio=0.07f;
    	int periodo_revision=20000;
    	int precio_revision=400;
    	int cambio_aceite=15000;//km
    	int importe_aceite=150;
    	int cambio_ruedas=40000;//km
    	int importe_ruedas=400;
    	
    	// Litres per km times price per litre; 12000 × 0.07 × 1.48 = 1243.2, truncated to 1243.
    	int consumo=(int)((km*12)*precio_litro*consumo_medio);
    	
    	float revision=km*12;
    	// Costs are prorated by distance, not rounded to whole services: 12000 km with a 20000 km
    	// interval gives 0.6 × 400 = 240.
    	revision=(revision/periodo_revision)*precio_revision;
    	float aceite=km*12;
    	aceite=(aceite/cambio_aceite)*importe_aceite;
    	float ruedas=km*12;
    	ruedas=(ruedas/cambio_ruedas)*importe_ruedas;
    	
    	float costes_fijos=impuestos+financieros+seguro+depreciacion;
		float costes_variables=consumo+revision+aceite+ruedas+multas;
		float coste_mensual=(costes_fijos+costes_variables)/12f;

		// The pattern has no grouping separator, so the result parses back as an int; the yearly
		// figure is the rounded monthly figure times 12, so it can differ slightly from the
		// unrounded yearly total.
		DecimalFormat dec = new DecimalFormat("###");
		String mes = dec.format(coste_mensual);
		resultadomes.setText(mes+" €/Mes");
		resultadoano.setText((Integer.parseInt(mes)*12)+" €/Año");
		km=km*12;
    	}
	}
    public void recomendacion(View v){
		// Opens the advice screen for this cost calculator.
		Intent intent = new Intent(getBaseContext(), InfoTuCocheGasta.class);
		startActivityForResult(intent, 0);
	}
    
    public void volver(View v){
		finish();
	}
    /**
     * Switches to the savings calculator.
     */
    public void irAhorro(View v){
		Intent intent = new Intent(getBaseContext(), CuantoAhorroAhorro.class);
		startActivityForResult(intent, 0);
	}
    /**
     * Switches to the carbon footprint screen.
     */
    public void irCarbono(View v){
		Intent intent = new Intent(getBaseContext(), CuantoAhorroHuella.class);
		startActivityForResult(intent, 0);
	}
    public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}
	/**
	 * The application object handles the return to the main screen.
	 */
	public void pagprincipal(View v){
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}
}
