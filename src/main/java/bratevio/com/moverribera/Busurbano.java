/*
 * Shows the list of urban bus lines. onCreate calls cargarLineas, which makes the SOAP call
 * getLineasBusUrbano on a worker thread and passes the reply string to a main-thread Handler
 * through the shared response field. That handler parses the XML into Lineaurbano objects in
 * lineas, and pintarLinea then builds one clickable card per line; tapping a card opens
 * Busurbanoficha with that line's id. Network failures and a 30-second TimerTask both go to
 * handlerTimeout, which dismisses the progress dialog and shows a connection alert. Both handlers
 * cancel the timer task before doing anything else.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

public class Busurbano extends Activity {
	
	/**
	 * Holds the raw XML string returned by the service. The worker thread sets it just before
	 * messaging handlerResultados, and only that handler parses it.
	 */
	String response;
	
	ProgressDialog progreso;
	Resources r;
	Thread hilo;
	Handler handlerResultados;
	Handler handlerTimeout;
	
	/**
	 * Lines parsed from the reply, in reply order. Cards are painted from this vector once parsing
	 * finishes.
	 */
	Vector<Lineaurbano> lineas = new Vector<Lineaurbano>();
	/**
	 * Timeout task created in cargarLineas. Each handler cancels it so that a later timer run does
	 * not also raise the alert.
	 */
	TimerTask task = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busurbano);
		MoverriberaAplicacion a=(MoverriberaAplicacion)getApplication();
    	a.trackPageGoogleAnalytics(Busurbano.this, "Bus urbano");
		// Must come after setContentView, because pintarLinea looks up R.id.contenedor in this
		// layout.
		cargarLineas();
	}
	
	private void cargarLineas() {

		r = getResources();
		progreso = ProgressDialog.show(this, "", r.getString(R.string.ptr_refreshing));
		progreso.show();
		// Network I/O runs off the main thread, and results come back only through the two
		// handlers. Those handlers are assigned below, before hilo.start() at the end, so they
		// exist by the time the thread sends.
		hilo = new Thread() {
	        public void run() {
	        	
	        	String NAMESPACE = "urn:entecsa";
	            String METHOD_NAME = "getLineasBusUrbano";
	            String SOAP_ACTION = "urn:getLineasBusUrbano#getLineasBusUrbano";
	            String URL = "https://buses.example/WS/server.php";
	            
	            SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
	            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	            envelope.dotNet=true;
	            envelope.setOutputSoapObject(request);
	            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
	            
	            try{
	            	List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
	            	// HTTP Basic authentication: a fixed credential string is Base64-encoded into
	            	// the Authorization header sent with the call.
	            	headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("USER:PASSWORD".getBytes())));
					androidHttpTransport.call(SOAP_ACTION, envelope,headerList);
					// The service returns the line list as a single XML string rather than a SOAP
					// structure, so it is cast to String here and parsed later with DOM.
					response = (String)envelope.getResponse();
					Log.d("respuesta ws", "respuesta ws " + response.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "")+"------"+androidHttpTransport.responseDump);
					handlerResultados.sendEmptyMessage(0);
	            }catch (Exception e) {
	            	Log.d("respuesta error ws", "respuesta ws error " + androidHttpTransport.responseDump+"----------"+e.getMessage());
	            	// Any exception here, including a failed call or a failed cast, ends in the
	            	// same connection alert as the timeout.
	            	handlerTimeout.sendEmptyMessage(0);
				}
	        	
	        	return;
	        }
	    };
	    // Scheduled below to run once after 30 s. It runs on the Timer's own thread, so it
	    // interrupts the worker and messages handlerTimeout instead of touching the UI directly.
	    task = new TimerTask() {

			@Override
			public void run() {
				hilo.interrupt();
				handlerTimeout.sendEmptyMessage(0);
			}

		};
		// Created without a Looper argument inside cargarLineas, which runs on the main thread
		// from onCreate, so its messages are handled on the UI thread where the dialog and alert
		// can be used.
		handlerTimeout = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	task.cancel();
	    		progreso.dismiss();
	    		MoverriberaAplicacion a=(MoverriberaAplicacion)getApplication();
	    		a.alert("Error","Compruebe su conexi\u00f3n a internet", Busurbano.this);
	        }
	      };
	    
	    handlerResultados = new Handler() {
        	@Override
    	    public void handleMessage(Message msg) {
        		try {
        			task.cancel();
        			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        			DocumentBuilder db = dbf.newDocumentBuilder();
        			Document doc = db.parse(new InputSource(new StringReader(response)));
        			// getElementsByTagName searches all descendants, so every <linea> element
        			// anywhere under the root produces one entry.
        			NodeList items = doc.getDocumentElement().getElementsByTagName("linea");
        			for (int i = 0; i < items.getLength(); i++) {
        				Node item = items.item(i);
        				NodeList datosPlacemark = item.getChildNodes();
        				// Defaults: a field missing from a <linea> leaves id at 0 and each text
        				// field as a single space.
        				int id =  0;
        				String nombre = " ";
        				String localidad = " ";
        				String imagen1 = " ";
        				String imagen2 = " ";
        				String ruta = " ";
        				String observaciones = " ";
        				// Only direct children are examined. Whitespace text nodes have the name
        				// #text and match no branch.
        				for (int j = 0; j < datosPlacemark.getLength(); j++) {
        					Node dato = datosPlacemark.item(j);
        					String etiqueta = dato.getNodeName();
        					
        					if (etiqueta.equals("id")) {
        						// A non-numeric id throws NumberFormatException. The catch below
        						// handles it, and the user sees the connection alert.
        						id = Integer.parseInt(obtenerTexto(dato));
        					} else if (etiqueta.equals("nombre")) {
        						nombre = obtenerTexto(dato);
        					} else if (etiqueta.equals("localidad")) {
        						localidad = obtenerTexto(dato);
        					} else if (etiqueta.equals("imagen1")) {
        						imagen1 = obtenerTexto(dato);
        					} else if (etiqueta.equals("imagen2")) {
        						imagen2 = obtenerTexto(dato);
        					} else if (etiqueta.equals("ruta")) {
        						ruta = obtenerTexto(dato);
        					} else if (etiqueta.equals("observaciones")) {
        						observaciones = obtenerTexto(dato);
        						Log.d("observaciones", observaciones);
        					}
        				}
        				Log.d("linea",id+" "+nombre+" "+localidad+" "+imagen1+" "+imagen2+" "+ruta+" "+observaciones);
        				Lineaurbano linea = new Lineaurbano(id, nombre, localidad, imagen1, imagen2, ruta, observaciones);
        				lineas.add(linea);
        				Log.d("linea2",linea.getid()+"");
        				
            		}
        			for (int i = 0; i < lineas.size(); i++) {
        				Lineaurbano linea = lineas.get(i);
        				Log.d("linea",linea.getid()+"");
        				pintarLinea(linea);
            		}
    			} catch (Exception e) {
    				Log.e("error bus urbano",e.getMessage()+"");
    				e.printStackTrace();
    				handlerTimeout.sendEmptyMessage(0);
    			}
        		// Runs both after a successful parse and after the catch.
        		progreso.dismiss();
        		
        	}
		};

		try{
			// Si no hay respuesta en 30 segundos se muestra el error de conexión
			Timer t = new Timer();
			// 30000 ms is 30 s. The task must be scheduled before the worker starts so that a
			// hanging call is always covered.
			t.schedule(task, 30000);
			hilo.start();
		}catch (Exception e) {
			Log.d("Timeout", "Timeout");
		}
	}
	
	/**
	 * Appends one vertical card to R.id.contenedor showing the line name at 16sp and the route at
	 * 13sp below it. Ids 1 and 2 each get their own background drawable, and every other id shares
	 * a third.
	 */
	private void pintarLinea(final Lineaurbano l) {
		
		LinearLayout contenedor = (LinearLayout) findViewById(R.id.contenedor);
		
		LinearLayout llinea = new LinearLayout(this);
		llinea.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 10 px bottom margin separates consecutive cards.
		layoutParams.setMargins(0, 0, 0, 10);
		llinea.setLayoutParams(layoutParams);
		
		llinea.setPadding(10, 2, 10, 2);
		llinea.setClickable(true);
		llinea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(getBaseContext(), Busurbanoficha.class);
            	// Busurbanoficha reads this extra with a default of 0.
            	intent.putExtra("IdLinea", l.getid());
            	startActivityForResult(intent, 0);
            }
        });
		if(l.getid() == 1){
			llinea.setBackgroundResource(R.drawable.fondourbanorojo);
		}else if(l.getid() == 2){
			llinea.setBackgroundResource(R.drawable.fondourbanoamarillo);
		}else{
			llinea.setBackgroundResource(R.drawable.fondourbanoverde);
		}
		
		
		TextView nombre = new TextView(this);
		nombre.setText(l.getnombre());
		nombre.setTextColor(Color.BLACK);
		nombre.setTextSize(16);
		
		TextView ruta = new TextView(this);
		ruta.setText(l.getruta());
		ruta.setTextColor(Color.BLACK);
		ruta.setTextSize(13);
		
		llinea.addView(nombre);
		llinea.addView(ruta);
		contenedor.addView(llinea);
		
	}
	
	public void recomendacion(View v){
		Intent intent = new Intent(getBaseContext(), InfoBusUrbano.class);
		startActivityForResult(intent, 0);
	}
	
	public void volver(View v){
		finish();
	}
	
	public void imagengrande(View v){
		Intent intent = new Intent(getBaseContext(), BusUrbanoMapa.class);
		// The general flag set to true asks BusUrbanoMapa for the overall map; the detail screen
		// sends an image path instead.
		intent.putExtra("general", true);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Joins the node values of every direct child, so text split across several text or CDATA
	 * nodes comes back whole. An element with no children yields an empty string, and a child
	 * element adds "null" because element nodes have a null node value.
	 */
	private String obtenerTexto(final Node dato) {
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		for (int k = 0; k < fragmentos.getLength(); k++) {
			texto.append(fragmentos.item(k).getNodeValue());
		}
		return texto.toString();
	}
	
	public void btnrealidadaumentada(View v){
		MoverriberaAplicacion app = (MoverriberaAplicacion)getApplication();
		// Delegates to the application object, passing this activity.
		app.irRA(this);
	}
	
	public void pagprincipal(View v){
		MoverriberaAplicacion app = (MoverriberaAplicacion)getApplication();
		// Delegates the return to the main page to the application object.
		app.reiniciar();
	}
}
