/*
 * Shows the scheduled pass times for one urban bus stop. onCreate reads the stop id, line name,
 * notes and stop name from the launching Intent and shows them, with the notes rendered as HTML in
 * a WebView. It then calls cargarLineas, which sets up four pieces: a worker thread that makes the
 * SOAP call, a 30-second TimerTask watchdog, and two main-thread Handlers. The worker stores the
 * XML reply in the shared response field and signals handlerResultados, which parses it into
 * Horaurbano rows in horas and binds them to the list through CustomAdapter. Call failures, parse
 * failures and watchdog expiry all go to handlerTimeout, which dismisses the progress dialog and
 * shows a connectivity alert.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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

public class Busurbanofichahoras extends Activity {
	Resources recursos;
	ProgressDialog progreso;
	/**
	 * Both handlers are created inside cargarLineas, which runs on the main thread, so their
	 * handleMessage code runs there and may touch views.
	 */
	Handler handlerResultados, handlerTimeout;
	/**
	 * Written by the worker thread before it sends the success message, and read only by
	 * handlerResultados after that message arrives.
	 */
	String response;
	Thread hilo;
	ImageView imagen1;
	Bitmap bitmap1;	
	String nombre = "", ruta = "", observaciones = "", nombreparada = "";
	String baseurl = "https://transit-service.example/";
	/**
	 * Collects one entry per parsed hora element and is also the list that backs CustomAdapter.
	 */
	Vector<Horaurbano> horas=new Vector<Horaurbano>();
	/**
	 * Stays 0 when the Intent carries no IdParada extra, and is sent as the "id" property of the
	 * SOAP request.
	 */
	int IdParada;
	/**
	 * The watchdog is cancelled on success, on call failure, and inside handlerTimeout.
	 */
	TimerTask task = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busurbanofichahoras);
		((MoverriberaAplicacion) getApplication()).trackPageGoogleAnalytics(this, "Bus urbano horas paso");
		
		IdParada = getIntent().getIntExtra("IdParada", 0);
		
		nombre = getIntent().getStringExtra("nombre");
		final TextView nombrelinea = (TextView) findViewById(R.id.nombrelinea);
		nombrelinea.setText(nombre);
		
		observaciones = getIntent().getStringExtra("observaciones");
		Log.d("observaciones",observaciones);
		WebView desc = (WebView) findViewById(R.id.observacioneslinea);
		desc.setBackgroundColor(Color.TRANSPARENT);
		// The notes are wrapped in a minimal HTML page with a 10px font before they are loaded
		// into the WebView.
		String strenlace="<?xml version='1.0' encoding='utf-8'?><html><body style='font-size:10px;'>"+
				  observaciones +
				  "</body></html>";
		// loadData with a non-base64 encoding expects URL-escaped content, so characters such as
		// '%' or '#' in the notes are percent-encoded here.
		String uri = Uri.encode(strenlace);	
		desc.loadData(uri, "text/html", "utf-8");
		
		nombreparada = getIntent().getStringExtra("nombreparada");
		final TextView rutalinea = (TextView) findViewById(R.id.rutalinea);		
		rutalinea.setText(nombreparada);
	    cargarLineas();
	}
	/**
	 * The thread, watchdog and handlers are only built at first, and nothing runs until the end of
	 * the method. Starting the timer and the thread last ensures that task, handlerTimeout and
	 * handlerResultados are all assigned before the worker or the watchdog can use them.
	 */
	private void cargarLineas(){
		recursos = this.getResources();
		progreso=ProgressDialog.show(this,"",recursos.getString(R.string.ptr_refreshing));
		progreso.show(); 
		
		hilo = new Thread() {
			@Override
			public void run() {
			    String NAMESPACE = "urn:entecsa";
			    String METHOD_NAME = "buscarHorasPasoBusUrbano";
			    String SOAP_ACTION = "urn:buscarHorasPasoBusUrbano#buscarHorasPasoBusUrbano";
			    String URL = baseurl+"WS/server.php";

			    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			    // The stop id is the only parameter of buscarHorasPasoBusUrbano.
			    request.addProperty("id", IdParada);
			    Log.d("IdParada","IdParada "+IdParada);
			    
			    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			    envelope.dotNet = true;
			    envelope.setOutputSoapObject(request);

			    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				    //1. create a List for storing the headers
				    try {
					    List<HeaderProperty>  headerList = new ArrayList<HeaderProperty>();
					    	// Authorization and append with username & password and 
					    	// Encode the UserName and Password using Base64Encoder class in the ksoap2 package  
					    headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("YOUR_USER:YOUR_PASSWORD".getBytes())));
					    
					    androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
						// The service returns its result as one XML string. If the result is not a
						// string, the cast throws and control goes to the catch block.
						response = (String) envelope.getResponse();
						Log.d("respuesta ws", "respuesta ws "+response.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "")+"------"+androidHttpTransport.responseDump);
	        			handlerResultados.sendEmptyMessage(0);

	        		} catch (Exception e) {
		       			Log.d("respuesta error ws", "respuesta ws error "+androidHttpTransport.responseDump+"----------"+e.getMessage());        		
		       			// Cancels the watchdog first so that it cannot send a second timeout
		       			// message after this failure has been reported.
		       			task.cancel();	        			
		       			handlerTimeout.sendEmptyMessage(0);
					} 
			}
		};
		task = new TimerTask() {
			  @Override
			  public void run() {
					// After 30 seconds with no result, the worker thread is interrupted and the
					// same alert path as a failed call is used.
					hilo.interrupt();
			       	handlerTimeout.sendEmptyMessage(0);
			  }
		};
		handlerTimeout = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				task.cancel();
				progreso.dismiss();
  		        ((MoverriberaAplicacion) getApplication()).alert("Error", "Compruebe su conexión a internet", Busurbanofichahoras.this);
			}
		};
		handlerResultados = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				try{
					task.cancel();
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Reject DOCTYPE declarations where the parser supports it
					try{
						// Not every parser supports this feature. If it is rejected, the failure
						// is only logged and parsing goes on.
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					}catch(Exception fe){
						Log.d("error bus urbano", fe.getMessage()+"");
					}
					DocumentBuilder builder = factory.newDocumentBuilder();
							
					Document doc= builder.parse(new InputSource(new StringReader(response)));
					// Finds every hora element below the root, at any depth, in document order.
					NodeList items = doc.getDocumentElement().getElementsByTagName("hora");
								
					for (int i = 0; i < items.getLength(); i++) {						
						Node item = items.item(i);
						NodeList datosPlacemark = item.getChildNodes(); 
						
						// Fields missing from a hora element keep a single space. Because of this,
						// the row text is still built, and getcolor().trim() is empty, so no
						// background colour is applied.
						String horapaso = " ", nota = " ", color = " ";
						for (int j = 0; j < datosPlacemark.getLength(); j++) {
				    		Node dato = datosPlacemark.item(j);
				    		// Whitespace between elements appears as text nodes named "#text",
				    		// which match none of the branches and are skipped.
				    		String etiqueta=dato.getNodeName();
			    			if(etiqueta.equals("horapaso")){
			    				horapaso = obtenerTexto(dato);
			    			}else if(etiqueta.equals("nota")){
			    				nota = obtenerTexto(dato);
			    			}else if(etiqueta.equals("color")){
			    				color = obtenerTexto(dato);
			    			}
						}
						Log.d("hora","hora 0 "+horapaso+" "+horapaso+" "+nota+" "+color); 
						Horaurbano hora = new Horaurbano(0,horapaso,nota,color);
						horas.add(hora);
					}
					CustomAdapter adapter = new CustomAdapter(Busurbanofichahoras.this, R.layout.bus_urbano_paradas_row, horas);
					ListView myList=(ListView)findViewById(android.R.id.list);
					myList.setAdapter(adapter);
					
				}catch(Exception e){
					Log.e("error bus urbano", e.getMessage()+"");
					e.printStackTrace();
					// A parse error is reported through the same connectivity alert as a network
					// timeout.
					handlerTimeout.sendEmptyMessage(0);
				}
				// The progress dialog is dismissed on both the success path and the error path.
				progreso.dismiss();
			}
		};			

		try{
			Timer timer = new Timer();
			// The delay is 30000 ms, that is, 30 seconds.
			timer.schedule(task, 30000);
			hilo.start();
		}catch(Exception eE){
			Log.d("Timeout","Timeout");
		}
	}
	private class CustomAdapter extends ArrayAdapter<Horaurbano> {
		private LayoutInflater inflater;
		private Vector<Horaurbano> items;
		
		public CustomAdapter(Context context, int textViewResourceId,Vector<Horaurbano> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		    this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new busurbano_horas_row view. The layout id given to the
			// constructor is only passed on to ArrayAdapter.
			View view =inflater.inflate(R.layout.busurbano_horas_row, null); 
			try{
				Horaurbano o = items.get(position);			
			
				TextView nombre = (TextView) view.findViewById(R.id.nombre);
		
				// For example, a pass time of "08:15" and a note of "L-V" are shown as "08:15
				// L-V".
				nombre.setText(o.gethorapaso()+" "+o.getnota());
				Log.d("color","color "+o.getcolor());
				// Only the four Spanish colour names, after trimming, set a background, so "verde
				// " gives #99CC99. Any other value leaves the default background.
				if(o.getcolor().trim().length()>0){
					if(o.getcolor().trim().equals("verde")){
						nombre.setBackgroundColor(Color.parseColor("#99CC99"));
					}else if(o.getcolor().trim().equals("amarillo")){
						nombre.setBackgroundColor(Color.parseColor("#FFFF99"));
					}else if(o.getcolor().trim().equals("naranja")){
						nombre.setBackgroundColor(Color.parseColor("#FFCC99"));
					}else if(o.getcolor().trim().equals("morado")){
						nombre.setBackgroundColor(Color.parseColor("#9966CC"));
					}
				}
				view.setId(position);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}	
	/**
	 * Opens InfoBusUrbano with request code 0.
	 */
	public void recomendacion(View v) {
        Intent intent = new Intent(getBaseContext(), InfoBusUrbano.class);
        startActivityForResult(intent, 0);
	}
	public void volver(View v) {
		finish();
	}
	/**
	 * Joins the node values of the direct children of an element. For example,
	 * <horapaso>08:15</horapaso> gives "08:15" and an empty element gives "". A child element has
	 * a null node value, which StringBuilder appends as "null".
	 */
	private String obtenerTexto(Node dato){
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		
		for (int k=0;k<fragmentos.getLength();k++){
			texto.append(fragmentos.item(k).getNodeValue());
		}
		
		return texto.toString();
	}
	public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion) getApplication()).irRA(this);
	}
	public void pagprincipal(View v){
		((MoverriberaAplicacion) getApplication()).reiniciar();
	}
}
