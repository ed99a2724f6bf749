/*
 * Shows the taxi directory as a list that the user can narrow by locality and by adapted or
 * non-adapted vehicle. onCreate starts two background threads that call SOAP operations on the
 * same server: one fetches the taxi list and the other fetches the localities. Each thread stores
 * its raw XML reply in a field and signals a main-thread Handler. That Handler parses the reply
 * into the shared lists and, for taxis, fills the ListView. A 30-second TimerTask and every
 * failure path end in handlerTimeout, and the progress dialog closes only when both fetches are
 * done.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Actividad que muestra la información de los taxis
 */
public class Taxi extends Activity {
/**
 * Active adapted filter: empty, or the row index picked from adaptados as text ("0" or "1").
 */
String adaptado;
/**
 * Locality id sent to the taxi service; it comes from localidadesid at the index the user picked.
 */
String localidad;
String responselocalidades;
String responsetaxis;
TextView tvadaptado;
TextView tvlocalidad;
/**
 * Parallel lists: localidades.get(i) and localidadesid.get(i) describe the same locality, in the
 * order the XML lists them.
 */
List<String>localidades = new ArrayList<String>();
List<String>localidadesid = new ArrayList<String>();
List<String>adaptados = new ArrayList<String>();
/**
 * Full taxi list from the last parse; filtrarTaxis builds its filtered list from this and never
 * changes it.
 */
Vector<DatosTaxi> taxis = new Vector<DatosTaxi>();
Resources r;
String nombrelocalidad;
/**
 * Watchdog shared by both fetch paths; whichever fetch finishes last cancels it.
 */
TimerTask task = null; 
Handler handlerTimeout;

	/**
	 * One parsed taxi entry; a field stays "" when its tag is absent from the XML.
	 */
	class DatosTaxi {
		String id, nombre, telefono, plazas, dias, horariodiurno, horarionocturno, discotecas, adaptado, observaciones, nombrelocalidad;


		public DatosTaxi(String id, String nombre, String telefono, String plazas, String dias, String horariodiurno, String horarionocturno, String discotecas,
				String adaptado, String observaciones, String nombrelocalidad) {
			super();
			this.id = id;
			this.nombre = nombre;
			this.telefono = telefono;
			this.plazas = plazas;
			this.dias = dias;
			this.horariodiurno = horariodiurno;
			this.horarionocturno = horarionocturno;
			this.discotecas = discotecas;
			this.adaptado = adaptado;
			this.observaciones = observaciones;
			this.nombrelocalidad = nombrelocalidad;
		}


		public String getId() {
			return id;
		}


		public String getNombre() {
			return nombre;
		}


		public String getTelefono() {
			return telefono;
		}


		public String getPlazas() {
			return plazas;
		}


		public String getDias() {
			return dias;
		}


		public String getHorariodiurno() {
			return horariodiurno;
		}


		public String getHorarionocturno() {
			return horarionocturno;
		}


		public String getDiscotecas() {
			return discotecas;
		}


		public String getAdaptado() {
			return adaptado;
		}


		public String getObservaciones() {
			return observaciones;
		}


		public String getNombrelocalidad() {
			return nombrelocalidad;
		}


		
		
		
	}
	
	/**
	 * List adapter whose rows open the detail screen for their taxi.
	 */
	private class CustomAdapter extends ArrayAdapter<DatosTaxi> {

		private Vector<DatosTaxi> items;
		private LayoutInflater inflater;

		/**
		 * getView inflates its own row layout, so the resource id passed here only reaches the
		 * ArrayAdapter superclass.
		 */
		public CustomAdapter(Context context, int textViewResourceId,
				Vector<DatosTaxi> items) {
			super(context, textViewResourceId,items);
			this.items = items;
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DatosTaxi o = items.get(position);
			// A fresh row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.tren_row, null);
			try {
				TextView nombre = (TextView) view.findViewById(R.id.nombre);
				nombre.setText("Taxi "+o.getNombre());

				view.setId(position);
				view.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Copies every field except id into extras, so Taxificha receives the
						// taxi's data directly.
						Intent i = new Intent(getBaseContext(), Taxificha.class);
						i.putExtra("nombre", o.getNombre());
						i.putExtra("telefono", o.getTelefono());
						i.putExtra("plazas", o.getPlazas());
						i.putExtra("dias", o.getDias());
						i.putExtra("horariodiurno", o.getHorariodiurno());
						i.putExtra("horarionocturno", o.getHorarionocturno());
						i.putExtra("discotecas", o.getDiscotecas());
						i.putExtra("adaptado", o.getAdaptado());
						i.putExtra("observaciones", o.getObservaciones());
						i.putExtra("nombrelocalidad", o.getNombrelocalidad());


						startActivityForResult(i, 0);

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

	}
	
  /**
   * The Handlers below take the looper of the thread that creates them, so their messages run on
   * the UI thread after onCreate returns.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.taxi);
	
	((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Taxi");
	// The filters start empty; filtrarTaxis reads them as 'no filter'.
	r = getResources();
	localidad = "";
	nombrelocalidad = "";
	adaptado = ""; 
	//timer para evitar que se quede cargando eternamente
	handlerTimeout = new Handler() {
		// Runs on the UI thread, on a timer expiry or on any fetch or parse failure, and can run
		// more than once if several of these happen.
		public void handleMessage(Message msg) {
			task.cancel();
			progreso.dismiss();
			((MoverriberaAplicacion)getApplication()).alert("Error","Compruebe su conexión a internet",Taxi.this);
		}
	};
	
	// After 30 s it interrupts both fetch threads and posts the timeout message. It reads
	// cogerlocalidades, which is set before the timer can fire.
	task = new TimerTask() {
	    public void run() {
	    	cogerlocalidades.interrupt();
	    	cogerTaxis.interrupt();
	    	handlerTimeout.sendEmptyMessage(0);
	    }
	};
	try{
		new java.util.Timer().schedule( 
		        task, 
		        30000 
		);
		// cogerInfoTaxis runs first, but no Handler message can be handled until onCreate returns,
		// so cogerlocalidades already exists when handlertaxis checks it.
		cogerInfoTaxis();
		cogerDatos();
	}catch(Exception e){
		Log.d("Timeout","Timeout");
		
	}
	
	
	// These are assigned after the fetches start, but before any list-selection callback can use
	// them.
	tvadaptado = (TextView)findViewById(R.id.adaptado);
	tvlocalidad = (TextView)findViewById(R.id.localidad);
  }

	ProgressDialog progreso;
	Handler handlertaxis;
	Thread cogerTaxis;
	/**
	 * Shows the progress dialog and starts the thread; its Handler parses the reply and builds the
	 * list.
	 */
	private void cogerInfoTaxis() {
		progreso = ProgressDialog.show(this, "",r.getString(R.string.ptr_refreshing));
		progreso.show();

		
		cogerTaxis = new Thread() {
			public void run() {
				
				String NAMESPACE = "urn:buscarTaxi";
				String METHOD_NAME = "buscarTaxi";
				String SOAP_ACTION = "urn:buscarTaxi#buscarTaxi";
				String URL = "https://servicio.example/WS/server.php";
				
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		        // localidad and adaptado are read when the thread runs; from onCreate both are
		        // still "".
		        Log.d("Datos enviados ",localidad+" "+adaptado);
		        request.addProperty("localidad",localidad);
		        request.addProperty("adaptado",adaptado);
			
		        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        // Sets ksoap2's .NET-style serialization flag on the envelope.
		        envelope.dotNet = true;
		        envelope.setOutputSoapObject(request);
		 
		        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			 
		        try {
		        	List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
			        // Adds an HTTP Basic Authorization header, built by Base64-encoding a fixed
			        // credential string.
			        headerListlocalidad.add(new HeaderProperty("Authorization", "Basic "+Base64.encode("USUARIO:CLAVE".getBytes())));
			        androidHttpTransport.call(SOAP_ACTION, envelope,headerListlocalidad);
		        	
			        // The reply is expected to be a single string of XML; a non-string reply
			        // throws ClassCastException and goes to the timeout path.
			        responsetaxis = (String) envelope.getResponse();
			        
		         	Log.d("respuesta ws", "respuesta ws "+responsetaxis.toString().trim()
							.replace("\r", "").replace("\n","")
							.replace("\r\n", "")+"------"+androidHttpTransport.responseDump);
					// Hands the parsing to the UI thread, which is where the ListView is touched.
					handlertaxis.sendEmptyMessage(0);
		        } catch (Exception e) {
		            Log.d("respuesta ws", "respuesta ws error "+androidHttpTransport.responseDump+"----------"+e.getMessage());
		            e.printStackTrace();
		            handlerTimeout.sendEmptyMessage(0);
		        }
			}
		};
		// Parses responsetaxis with DOM and replaces taxis with its contents.
		handlertaxis = new Handler() {
			public void handleMessage(Message msg) {

				try {
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory	.newInstance();
					// no se admiten DTD para evitar entidades externas
					try {
						builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException ignored) {
					}
					DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
					Document doc = docBuilder.parse(new InputSource(new StringReader(responsetaxis)));
					Element root = doc.getDocumentElement();

					// getElementsByTagName matches <taxi> elements at any depth below the root, in
					// document order.
					NodeList placemarks = root.getElementsByTagName("taxi");

					// Clearing the list first stops a second parse from appending duplicates.
					taxis.clear();
						for (int i = 0; i < placemarks.getLength(); i++) {

							Node placemark = placemarks.item(i);
							NodeList datosPlacemark = placemark.getChildNodes();
							// Child nodes whose names match none of the branches below, such as
							// whitespace text nodes named "#text", are skipped, and their fields
							// stay "".
							String id = "", 
									nombre = "", 
									telefono = "", 
									plazas = "", 
									dias = "", 
									horariodiurno = "", 
									horarionocturno = "", 
									discotecas = "", 
									adaptad = "",
									observaciones="",
									nombrelocalidad="";
							for (int j = 0; j < datosPlacemark.getLength(); j++) {

								Node dato = datosPlacemark.item(j);
								String etiqueta = dato.getNodeName();

								if (etiqueta.equals("identecsa_moverribera_taxi")) {
									id = obtenerTexto(dato);
								} else if (etiqueta.equals("nombre")) {
									// The bytes come from the default charset and are decoded as
									// UTF-8. On Android the default is UTF-8, so the text comes
									// back unchanged.
									nombre = new String(obtenerTexto(dato).getBytes() , "UTF-8");
								} else if (etiqueta.equals("telefono")) {
									telefono = new String(obtenerTexto(dato).getBytes() , "UTF-8");
								} else if (etiqueta.equals("plazas")) {
									plazas = new String(obtenerTexto(dato).getBytes() , "UTF-8");
								} else if (etiqueta.equals("dias")) {
									dias = new String(obtenerTexto(dato).getBytes() , "UTF-8");
								} else if (etiqueta.equals("horariodiurno")) {
									horariodiurno = new String(obtenerTexto(dato).getBytes() , "UTF-8");
								} else if (etiqueta.equals("horarionocturno")) {
									horarionocturno = new String(obtenerTexto(dato).getBytes() , "UTF-8");
								} else if (etiqueta.equals("discotecas")) {
									discotecas = new String(obtenerTexto(dato).getBytes() , "UTF-8");
								} else if (etiqueta.equals("adaptado")) {
									adaptad = new String(obtenerTexto(dato).getBytes() , "UTF-8");
								} else if (etiqueta.equals("observaciones")) {
									observaciones = new String(obtenerTexto(dato).getBytes() , "UTF-8");
								} else if (etiqueta.equals("nombrelocalidad")) {
									nombrelocalidad = new String(obtenerTexto(dato).getBytes() , "UTF-8");
								}
							}

							Log.d("Taxi: " ,nombre);
							taxis.add(new DatosTaxi(id, nombre, telefono, plazas, dias, horariodiurno, horarionocturno,
									discotecas, adaptad, observaciones, nombrelocalidad));
						}
			       
					
					// Shows every parsed taxi until the user picks a filter.
					CustomAdapter adapter = new CustomAdapter(Taxi.this,
							R.layout.bus_urbano_paradas_row, taxis);
					ListView myList = (ListView) findViewById(android.R.id.list);
					myList.setAdapter(adapter);	
					// The dialog and watchdog close here only if the localities thread has ended.
					// Otherwise handlerlocalidades closes them, so the last one to finish does it.
					if(cogerlocalidades.isAlive()){

					}else{

		        	progreso.dismiss();
		        	task.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handlerTimeout.sendEmptyMessage(0);	
				}
			}
		};
		cogerTaxis.start();
	}
	
	Thread cogerlocalidades;
	Handler handlerlocalidades;
	/**
	 * Hebra para coger el xml que contiene las localidades
	 */
	private void cogerDatos() {
		// Fetches the locality list that mostrarPop(1) shows.
		cogerlocalidades = new Thread() {
			public void run() {
				

				String NAMESPACE = "urn:buscarLocalidades";
				String METHOD_NAME = "buscarLocalidades";
				String SOAP_ACTION = "urn:buscarLocalidades#buscarLocalidades";
				String URL = "https://servicio.example/WS/server.php";
				
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		        request.addProperty("entrada",4);
			
		        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        envelope.dotNet = true;
		        envelope.setOutputSoapObject(request);
		 
		        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
			 
		        try {
		        	List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
			        headerListlocalidad.add(new HeaderProperty("Authorization", "Basic "+Base64.encode("USUARIO:CLAVE".getBytes())));
			        androidHttpTransport.call(SOAP_ACTION, envelope,headerListlocalidad);
		        	
		        	responselocalidades = (String) envelope.getResponse();
		         	Log.d("respuesta ws", "respuesta ws "+responselocalidades.toString().trim()
							.replace("\r", "").replace("\n","")
							.replace("\r\n", "")+"------"+androidHttpTransport.responseDump);
		        	
		        	// Parsing and list updates happen on the UI thread through this Handler.
		        	handlerlocalidades.sendEmptyMessage(0);
		        } catch (Exception e) {
		            Log.d("respuesta ws", "respuesta ws error "+androidHttpTransport.responseDump+"----------"+e.getMessage());
		            e.printStackTrace();
		            handlerTimeout.sendEmptyMessage(0);
		        }
			}
		};
		// Row indexes matter: picking row 0 sets adaptado to "0", and row 1 sets it to "1".
		adaptados.add("Taxi no adaptado");
		adaptados.add("Taxi adaptado");
		// Appends every <localidad> element's nombre and id to the parallel lists. It does not
		// clear them first, so the lists stay aligned only while this runs once.
		handlerlocalidades = new Handler() {
			public void handleMessage(Message msg) {

				try {
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory	.newInstance();
					// no se admiten DTD para evitar entidades externas
					try {
						builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException ignored) {
					}
					DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
					Document doc = docBuilder.parse(new InputSource(new StringReader(responselocalidades)));
					Element root = doc.getDocumentElement();

					// Missing id or nombre children are added as "", so the two lists stay aligned
					// with each other.
					NodeList placemarks = root.getElementsByTagName("localidad");

						for (int i = 0; i < placemarks.getLength(); i++) {

							Node placemark = placemarks.item(i);
							NodeList datosPlacemark = placemark.getChildNodes();
							String id = "", 
									nombre = "";
							for (int j = 0; j < datosPlacemark.getLength(); j++) {

								Node dato = datosPlacemark.item(j);
								String etiqueta = dato.getNodeName();

								if (etiqueta.equals("id")) {
									id = obtenerTexto(dato);
								} else if (etiqueta.equals("nombre")) {
									nombre = new String(obtenerTexto(dato).getBytes(), "UTF-8");
								}
							}
							
							localidades.add(nombre);
							localidadesid.add(id);
						}
					        // Mirror of the check in handlertaxis: the dialog and watchdog close
					        // only once the taxi thread has finished too.
					        if(cogerTaxis.isAlive()){

							}else{

					        	progreso.dismiss();
					        	task.cancel();
							}
							
				} catch (Exception e) {
					e.printStackTrace();
					handlerTimeout.sendEmptyMessage(0);	
				}
			}
		};
		cogerlocalidades.start();
	
	}
	
	AlertDialog mAlertDialog;
	/**
	 * Muestra el desplegable de las localidades
	 * @param v
	 */
	public void localidad(View v){
		// A new dialog opens only when none is showing, which keeps two lists from stacking on
		// repeated taps.
		if(mAlertDialog==null){
			mostrarPop(1);
		}else{
			if(!mAlertDialog.isShowing()){
				mostrarPop(1);
			}	
		}	
	}
	/**
	 * Muestra el desplegable con el tipo de taxi
	 * @param v
	 */
	public void adaptado(View v){
		if(mAlertDialog==null){
			mostrarPop(3);
		}else{
			if(!mAlertDialog.isShowing()){
				mostrarPop(3);
			}	
		}	
	}
	
	/**
	 * Actualiza el listado de taxis segun los parametros seleccionados
	 */
	private void filtrarTaxis(){
		// Builds a new filtered vector and leaves taxis unchanged. With adaptado "1" and
		// nombrelocalidad "X", a taxi is kept only when both of its fields match exactly.
		Vector<DatosTaxi> taxis2 = new Vector<DatosTaxi>();
		DatosTaxi taxi;
		Log.d("Filtro: " ,adaptado+" "+nombrelocalidad);
		for(int i=0;i<taxis.size();i++){
			taxi = taxis.get(i);
			Log.d("Filtro taxi: " ,taxi.getAdaptado()+" "+taxi.getNombrelocalidad());
			// With one filter set, only that field is compared. With neither set, no taxi is
			// added.
			if(adaptado.length()>0 && nombrelocalidad.length()>0){
				if(taxi.getAdaptado().equals(adaptado) && taxi.getNombrelocalidad().equals(nombrelocalidad))
					taxis2.add(taxi);
			}else if(adaptado.length()>0 ){
				if(taxi.getAdaptado().equals(adaptado))
					taxis2.add(taxi);
			}else if(nombrelocalidad.length()>0){
				if(taxi.getNombrelocalidad().equals(nombrelocalidad))
					taxis2.add(taxi);
			}
		}
		// Replaces the list adapter each time, so the ListView always shows the result of the
		// latest filter over the full list.
		CustomAdapter adapter2 = new CustomAdapter(Taxi.this,
				R.layout.bus_urbano_paradas_row, taxis2);
		ListView myList2 = (ListView) findViewById(android.R.id.list);
		myList2.setAdapter(adapter2);
		// An empty result shows a notice, but the empty list is still displayed.
		if(taxis2.size()==0){
			((MoverriberaAplicacion)getApplication()).alert("Atención","No hay taxistas con los parámetros buscados",this);
		}
	}
	/**
	 * Construye el ListView del desplegable
	 * @param id
	 */
	public void mostrarPop(int id) {
		// Id 3 lists taxi types, and any other id lists localities. Only ids 1 and 2 set a title.
		LinearLayout contenedor = new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);

			ListView mListview = new ListView(this);
			List<String> enviar;
			if(id==3){
				enviar = adaptados;
			}else{
				enviar = localidades;
			}
			final ArrayAdapter<String> adpter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, enviar);
			mListview.setAdapter(adpter);
			mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// The adapter and id are read inside the listener, so a choice applies to the
					// list this dialog was built for.
					if(id==3){
						tvadaptado.setText("");
						tvadaptado.setText(adpter.getItem(position));
						// Stores the row index, not the label, so it is compared with the taxi's
						// adaptado value as "0" or "1".
						adaptado = String.valueOf(position);
					}else{
						tvlocalidad.setText("");
						tvlocalidad.setText(adpter.getItem(position));
						// Uses the same position in localidadesid because that list runs parallel
						// to localidades. nombrelocalidad keeps the label that filtrarTaxis
						// compares against.
						localidad = localidadesid.get(position);
						nombrelocalidad = adpter.getItem(position);
					}
					mAlertDialog.dismiss();
					filtrarTaxis();
				}
			});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		AlertDialog.Builder mBuider = new AlertDialog.Builder(this);
		if (id == 1) {
			mBuider.setTitle("Selecciona origen");

		}
		if (id == 2) {
			mBuider.setTitle("Selecciona destino");
		}
		

		contenedor.addView(mListview);
		mBuider.setView(contenedor);

		// Keeps the dialog in mAlertDialog so that localidad() and adaptado() can check
		// isShowing() and the item listener can dismiss it.
		mAlertDialog = mBuider.create();
		lp.copyFrom(mAlertDialog.getWindow().getAttributes());
		mAlertDialog.show();
	}

	/**
	 * Abre la actividad donde aparecen las recomendaciones para el usuario
	 * @param v
	 */
	public void recomendacion(View v){
		// The result of this activity is not handled here.
		Intent i = new Intent(getBaseContext(), InfoTaxi.class);
		startActivityForResult(i, 0);
	}
	
	/**
	 * Botón para volver
	 * @param v
	 */
	public void volver(View v){
        finish();
    }
  /**
   * Obtiene el texto de un nodo
   * @param dato
   * @return
   */
	private String obtenerTexto(Node dato) {
		// Joins the values of all child nodes: <plazas>4</plazas> gives "4", and an empty element
		// gives "".
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		for (int k = 0; k < fragmentos.getLength(); k++) {
			// A child element's getNodeValue() is null, and StringBuilder appends it as "null".
			texto.append(fragmentos.item(k).getNodeValue());
		}
		return texto.toString();
	}
	/**
	 * Lanza la realidad aumentada
	 */
	public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}
	/**
	 * vuelve a la pagina principal
	 * @param v
	 */
	public void pagprincipal(View v){
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}
}
