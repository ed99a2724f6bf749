/*
 * Collects an origin town, a destination town and either a weekday or a calendar date for an
 * interurban bus search, then opens Businterurbanorutas with those choices. On creation a progress
 * dialog appears while cogerDatos calls a SOAP service on a background thread; the XML reply is
 * parsed on the UI thread by handlerlocalidades into parallel name and id lists. A 30-second
 * TimerTask interrupts the call and routes to the same error alert as a failed request. Picking a
 * weekday greys out the date field and picking a date greys out the weekday field. The search
 * button becomes clickable once origin, destination and day all hold positive values.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Businterubano extends Activity{
	static final int DATE_DIALOG_ID = 0;
	static final int DATE_FIN_DIALOG_ID = 1;
	static final int HORA_DIALOG_ID = 2;
	static final int HORA_FIN_DIALOG_ID = 3;
	/**
	 * Parallel lists filled in response order: the name at index i has its id at the same index,
	 * which mostrarPop relies on to map a tapped row to an id.
	 */
	List<String> localidades = new ArrayList<String>();
	List<String> localidadesid = new ArrayList<String>();
	/**
	 * Weekday names starting on Monday; a row's position plus one is the value stored in dia, so 1
	 * is Monday and 7 is Sunday.
	 */
	List<String> dias= new ArrayList<String>();
	Handler handlerlocalidades, handlerTimeout;
	Thread cogerDias, cogerlocalidades;
	String torigen, tdestino, tdia, fecha, responselocalidades;
	/**
	 * origen and destino hold server ids and dia a weekday number; all start at 0, which
	 * activarBoton reads as not yet chosen.
	 */
	int origen, destino, dia, pos;
	AlertDialog mAlertDialog;
	TextView tvorigen, tvdestino, tvdia, tvfecha, tvbuscar;
	TimerTask task = null;
	ProgressDialog progreso;
	Resources resources;
	private int mYear, mMonth, mDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businterurbano);
		resources = getResources();
		((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Bus interurbano");

		tvorigen=(TextView) findViewById(R.id.origen);
		tvdestino=(TextView) findViewById(R.id.destino);
		tvdia=(TextView) findViewById(R.id.dia);
		tvfecha=(TextView) findViewById(R.id.fecha);
		tvbuscar=(TextView) findViewById(R.id.buscar);

		final Calendar c = Calendar.getInstance(); 
		mYear = c.get(Calendar.YEAR); 
		mMonth = c.get(Calendar.MONTH); 
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Stays visible until the town list is parsed or handlerTimeout dismisses it.
		progreso = ProgressDialog.show(this, "", resources.getString(R.string.ptr_refreshing));
		progreso.show();

		cogerDatos();
	}

	private void cogerDatos(){
		cogerlocalidades = new Thread(){
			@Override
			public void run() {
				String NAMESPACE = "urn:buscarLocalidades";
				String METHOD_NAME = "buscarLocalidades";
				String SOAP_ACTION = "urn:buscarLocalidades#buscarLocalidades";
				String URL = "https://transit.example/WS/server.php";
				//Declaro el SOAPObject y añado una propiedad.
				SoapObject Solicitud = new SoapObject(NAMESPACE, METHOD_NAME);
				Solicitud.addProperty("entrada", 3);
				//Preparo el sobre SOAP.
				SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				sobre.dotNet = true;
				sobre.setOutputSoapObject(Solicitud);
				HttpTransportSE transporte = new HttpTransportSE(URL);
				try {
					//La llamada
					List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
					// The request authenticates with an HTTP Basic header built from the Base64 of
					// a user:password pair.
					headerListlocalidad.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("USERNAME:PASSWORD".getBytes())));
					transporte.call(SOAP_ACTION, sobre, headerListlocalidad);			
					//Cojo la respuesta
					responselocalidades=(String) sobre.getResponse();
					Log.d("respuesta ws", "respuesta ws "+responselocalidades.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "")+"------"+transporte.responseDump);	
					// Parsing is left to handlerlocalidades on the UI thread; the reply is handed
					// over through the responselocalidades field.
					handlerlocalidades.sendEmptyMessage(0);	
				}catch (Exception e) {
					Log.d("respuesta ws", "respuesta ws error "+transporte.responseDump+"----------"+e.getMessage());
					e.printStackTrace();
					// Transport errors and a reply that is not a String take the same error path
					// as the timeout.
					handlerTimeout.sendEmptyMessage(0);
				}
			}
		};

		// If the call has not finished after the delay scheduled below, the thread is interrupted
		// and the error alert is shown.
		task = new TimerTask(){	
			public void run() {  
				cogerlocalidades.interrupt();
				handlerTimeout.sendEmptyMessage(0);
			}
		};

		handlerTimeout = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				task.cancel();
				progreso.dismiss();
				((MoverriberaAplicacion) getApplication()).alert("Error", "Compruebe su conexión a internet", Businterubano.this);
			}
		};

		dias.add("Lunes");
		dias.add("Martes");
		dias.add("Miércoles");
		dias.add("Jueves");
		dias.add("Viernes");
		dias.add("Sábado");
		dias.add("Domingo");

		handlerlocalidades=new Handler(){	
			public void handleMessage(Message msg) {
				try{
					// Cancelled first so the timeout cannot fire while parsing; if parsing throws,
					// handlerTimeout cancels it again, which has no further effect.
					task.cancel();
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse( new InputSource(new StringReader(responselocalidades)) );          
					NodeList items = doc.getDocumentElement().getElementsByTagName("localidad");

					// Each localidad element adds one entry to both lists even when it lacks an id
					// or nombre child, so the lists stay aligned; a missing value stays an empty
					// string.
					for (int i = 0; i < items.getLength(); i++) {
						// En cada localidad obtenemos su id y su nombre.
						Node item = items.item(i);
						NodeList datosPlacemark = item.getChildNodes();
						String id=""; String nombre="";

						for (int j=0; j<datosPlacemark.getLength(); j++) {
							Node dato = datosPlacemark.item(j);
							String etiqueta = dato.getNodeName();
							if (etiqueta.equals("id")) {
								id=obtenerTexto(dato);
							}else if (etiqueta.equals("nombre")) {				
				                nombre=  new String((obtenerTexto(dato)).getBytes(), "UTF-8");				                
							}	
						}
						localidades.add(nombre);
						localidadesid.add(id);

					}
					progreso.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
					handlerTimeout.sendEmptyMessage(0);
				}
			}
		};	

		try {
			new Timer().schedule(task, 30000);
			cogerlocalidades.start();
		}catch (Exception e1) {
			Log.d("Timeout", "Timeout");
		}
	}

	/**
	 * The null and isShowing checks stop a second tap from opening another list while one is
	 * already visible; destino and dia use the same guard.
	 */
	public void origen(View v){
		if (mAlertDialog==null){
			mostrarPop(1);
		}else if(!mAlertDialog.isShowing()){
			mostrarPop(1);
		}
	}

	public void destino(View v){
		if (mAlertDialog==null){
			mostrarPop(2);
		}else if(!mAlertDialog.isShowing()){
			mostrarPop(2);
		}
	}

	public void dia(View v){
		if (mAlertDialog==null){
			mostrarPop(3);
		}else if(!mAlertDialog.isShowing()){
			mostrarPop(3);
		}
	}

	/**
	 * showDialog builds the picker once through onCreateDialog, and updateDisplay runs straight
	 * away with the current or last picked date, so opening the picker already fixes a date and
	 * locks the weekday choice.
	 */
	public void fecha(View v){
		showDialog(DATE_DIALOG_ID);
		updateDisplay();
	}

	public void buscar(View v){
		// Ids and the weekday go out as decimal strings, so origen 12 becomes "12"; tdia reads
		// either "Los " plus a weekday name or "El d/m/y".
		Intent intent = new Intent(getBaseContext(), Businterurbanorutas.class);
		((MoverriberaAplicacion)getApplication()).trackEventGoogleAnalytics(this,"Bus interurbano", torigen, tdestino, 0);
		intent.putExtra("origen", origen+"");
		intent.putExtra("torigen", torigen);
		intent.putExtra("destino", destino+"");
		intent.putExtra("tdestino", tdestino);
		intent.putExtra("dia", dia+"");
		intent.putExtra("tdia", tdia);
		startActivityForResult(intent, 0);
	}

	public void recomendacion(View v){
		Intent intent = new Intent(getBaseContext(), InfoBusInter.class);
		startActivityForResult(intent, 0);
	}

	private void updateDisplay() {
		// Calendar months are 0-based, so mMonth + 1 is shown and placed in tdia.
		tvfecha.setText(new StringBuilder().append(mDay).append("/").append(mMonth + 1).append("/").append(mYear).append(""));
		GregorianCalendar gc = new GregorianCalendar(mYear, mMonth, mDay);
		// Maps Calendar's Sunday=1…Saturday=7 onto the dias numbering: Monday 2 gives (2+5)%7+1 =
		// 1 and Sunday 1 gives (1+5)%7+1 = 7.
		dia=(gc.get(gc.DAY_OF_WEEK)+5)%7+1;
		tdia="El "+mDay+"/"+(mMonth+1)+"/"+mYear;
		tvdia.setClickable(false); tvdia.setTextColor(Color.GRAY);
		activarBoton();
		Log.d("fechaI", fecha+"");
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { mYear = year; mMonth = monthOfYear; mDay = dayOfMonth; updateDisplay();
		}
	};

	@Override     
	protected Dialog onCreateDialog(int id) {       
		Dialog dialog = null;
		Log.d("entra3", "3");
		switch(id) 
		{
		case DATE_DIALOG_ID:         dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);        break;
		}     
		return dialog;
	}

	/**
	 * id 1 fills the origin, id 2 the destination and id 3 the weekday; ids 1 and 2 list towns and
	 * only they get a title.
	 */
	public void mostrarPop(final int id) {
		LinearLayout contenedor = new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		ListView mListview = new ListView(this);
		List<String> enviar;
		if (id==3){
			enviar=dias;
		}else{
			enviar=localidades;
		}
		final ArrayAdapter<String> adpter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, enviar);
		mListview.setAdapter(adpter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
				pos=position;
				if(id==1){
					tvorigen.setText("");
					tvorigen.setText(adpter.getItem(position));
					torigen=adpter.getItem(position);
					// The id comes from the parallel list at the same position as the tapped name
					// and must parse as an integer.
					origen=Integer.parseInt(localidadesid.get(position));
				}else if(id==2){
					tvdestino.setText("");
					tvdestino.setText(adpter.getItem(position));
					tdestino=adpter.getItem(position);
					destino=Integer.parseInt(localidadesid.get(position));
				}else{
					tvdia.setText("");
					tvdia.setText(adpter.getItem(position));
					// Same 1-based numbering that updateDisplay produces from a date, so either
					// input yields the same dia value.
					dia=position+1;
					tdia="Los "+adpter.getItem(position);
					tvfecha.setClickable(false); tvfecha.setTextColor(Color.GRAY);
				}
				activarBoton();
				mAlertDialog.dismiss();
			}
		});
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		AlertDialog.Builder mBuider = new AlertDialog.Builder(this);

		if (id==1){ mBuider.setTitle("Selecciona origen");}
		if (id==2){ mBuider.setTitle("Selecciona destino");}
		contenedor.addView(mListview);
		mBuider.setView(contenedor);
		mAlertDialog = mBuider.create();
		lp.copyFrom(mAlertDialog.getWindow().getAttributes());
		mAlertDialog.show();

	}

	private void activarBoton(){
		// All three choices must be positive; once enabled, no code here disables the button
		// again.
		if (origen>0 && destino>0 && dia>0){
			tvbuscar.setClickable(true); tvbuscar.setBackgroundResource(R.drawable.botonactivado);
		}
	}

	/**
	 * Concatenates the values of all child nodes, so text split into several text nodes is joined
	 * into one string.
	 */
	private String obtenerTexto(Node dato) {
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		for (int k=0; k<fragmentos.getLength(); k++) texto.append(fragmentos.item(k).getNodeValue());
		return texto.toString();
	}
	
	public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}

	public void volver(View v){
		finish();
	}
	public void pagprincipal(View v){
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}

}
