/*
 * Shows the detail of one bus line. onCreate reads IdLinea from the intent, and cargarLineas calls
 * the SOAP method buscarBusUrbano with that id on a worker thread. On the main thread, the reply
 * XML becomes a Lineaurbano with a Vector of Paradaurbano stops, stored in the linea field.
 * pintarLinea then fills in the name and route, starts the image download and binds the stops to
 * the list through CustomAdapter; tapping a stop opens Busurbanofichahoras. As on the list screen,
 * a 30-second timer and any failure both end in a connection alert via handlerTimeout. The line
 * image is fetched on a separate thread and applied by handlerimagen1.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Busurbanoficha extends Activity {
	
	ImageView imagen1;
	/**
	 * Set by handlerResultados. pintarLinea, descargarImagenes, the stop click listener and
	 * imagengrande all read it afterwards.
	 */
	Lineaurbano linea;
	ProgressDialog progreso;
	Resources r;
	String response;
	
	int IdLinea;
	Handler handlerResultados;
	Thread hilo;
	
	Handler handlerimagen1;
	/**
	 * Written by the download thread, then placed into imagen1 by handlerimagen1 on the main
	 * thread.
	 */
	Bitmap bitmap1;
	Handler handlerTimeout;
	
	TimerTask task = null;
	
	/**
	 * Prefix joined to the relative image path from the reply, giving the full download URL.
	 */
	String baseurl = "http://buses.example/";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busurbanoficha);
		MoverriberaAplicacion a=(MoverriberaAplicacion)getApplication();
    	a.trackPageGoogleAnalytics(Busurbanoficha.this, "Bus urbano ficha");
		// Defaults to 0 when the extra is absent, and that 0 is still sent to the service as the
		// id.
		IdLinea = getIntent().getIntExtra("IdLinea", 0);
		cargarLineas();
	}
	
	private void cargarLineas() {

		r = getResources();
		progreso = ProgressDialog.show(this, "", r.getString(R.string.ptr_refreshing));
		progreso.show();
		hilo = new Thread() {
	        public void run() {
	        	
	        	String NAMESPACE = "urn:entecsa";
	            String METHOD_NAME = "buscarBusUrbano";
	            String SOAP_ACTION = "urn:buscarBusUrbano#buscarBusUrbano";
	            String URL = "https://buses.example/WS/server.php";
	            
	            SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
	            // The line id is sent as the request property "id"; the list request carries no
	            // properties.
	            request.addProperty("id", IdLinea);
	            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	            envelope.dotNet=true;
	            envelope.setOutputSoapObject(request);
	            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
	            
	            try{
	            	List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
	            	headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("USER:PASSWORD".getBytes())));
					androidHttpTransport.call(SOAP_ACTION, envelope,headerList);
					response = (String)envelope.getResponse();
					Log.d("respuesta ws", "respuesta ws " + response.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "")+"------"+androidHttpTransport.responseDump);
					handlerResultados.sendEmptyMessage(0);
	            }catch (Exception e) {
	            	Log.d("respuesta error ws", "respuesta ws error " + androidHttpTransport.responseDump+"----------"+e.getMessage());
	            	handlerTimeout.sendEmptyMessage(0);
				}
	        	
	        	return;
	        }
	    };
	    task = new TimerTask() {

			@Override
			public void run() {
				hilo.interrupt();
				handlerTimeout.sendEmptyMessage(0);
			}

		};
		handlerTimeout = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	task.cancel();
	    		progreso.dismiss();
	    		MoverriberaAplicacion a=(MoverriberaAplicacion)getApplication();
	    		a.alert("Error","Compruebe su conexi\u00f3n a internet", Busurbanoficha.this);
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
        			// Kept as a variable because stops are searched from the root as well as
        			// lines.
        			Element root = doc.getDocumentElement();
        			NodeList items = root.getElementsByTagName("linea");
        			for (int i = 0; i < items.getLength(); i++) {
        				Node item = items.item(i);
        				NodeList datosPlacemark = item.getChildNodes();
        				int id =  0;
        				String nombre = " ";
        				String localidad = " ";
        				String imagen1 = " ";
        				String imagen2 = " ";
        				String ruta = " ";
        				String observaciones = " ";
        				for (int j = 0; j < datosPlacemark.getLength(); j++) {
        					Node dato = datosPlacemark.item(j);
        					String etiqueta = dato.getNodeName();
        					Log.d("etiqueta", etiqueta);
        					if (etiqueta.equals("id")) {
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
        					}
        				}
        				// Stops are searched under the whole root, not under the current <linea>.
        				// So every <parada> in the reply is attached to each line built in this
        				// loop.
        				NodeList items2 = root.getElementsByTagName("parada");
                		Vector<Paradaurbano> paradas = new Vector<Paradaurbano>();
                		for (int j = 0; j < items2.getLength(); j++) {
                			Node item2 = items2.item(j);
                			NodeList datosPlacemark2 = item2.getChildNodes();
                			// Defaults: a missing field leaves idp at 0 and each text field as a
                			// single space.
                			int idp =  0;
                			String nombrep = " ";
            				String secuencia = " ";
                			for (int k = 0; k < datosPlacemark2.getLength(); k++) {
                				Node dato2 = datosPlacemark2.item(k);
                				String etiqueta2 = dato2.getNodeName();
                				if (etiqueta2.equals("id")) {
                					idp = Integer.parseInt(obtenerTexto(dato2));
                				} else if (etiqueta2.equals("nombre")) {
                					nombrep = obtenerTexto(dato2);
                				} else if (etiqueta2.equals("secuencia")) {
                					// Kept as text; it is not parsed into a number.
                					secuencia = obtenerTexto(dato2);
                				}
                			}
        					Log.d("parada",idp+" "+nombrep+" "+secuencia);
        					Paradaurbano paradaurbano = new Paradaurbano(idp, nombrep, secuencia);
        					paradas.add(paradaurbano);
                		}
        				
        				// linea is overwritten for each <linea> element, and pintarLinea runs
        				// every time. With several lines in the reply, the last one stays on
        				// screen.
        				linea = new Lineaurbano(id, nombre, localidad, imagen1, imagen2, ruta, observaciones);
        				linea.setparadas(paradas);
        				
        				pintarLinea();
        				
            		}
    			} catch (Exception e) {
    				Log.e("error bus urbano",e.getMessage()+"");
    				e.printStackTrace();
    				
    				// Cancelling an already cancelled TimerTask has no effect, so both this cancel
    				// and the one in handlerTimeout can run safely.
    				task.cancel();
    				handlerTimeout.sendEmptyMessage(0);
    			}
        		progreso.dismiss();
        		
        	}
		};

		try{
			// Si no hay respuesta en 30 segundos se muestra el error de conexión
			Timer t = new Timer();
			t.schedule(task, 30000);
			hilo.start();
		}catch (Exception e) {
			Log.d("Timeout", "Timeout");
		}
		
		// Assigned after hilo.start(), but only the download thread uses it, and pintarLinea
		// starts that thread from handlerResultados. That message is processed on the main thread
		// only after cargarLineas returns, so this assignment has already happened.
		handlerimagen1 = new Handler() {
        	@Override
    	    public void handleMessage(Message msg) {
        		imagen1.setImageBitmap(bitmap1);
    	    }
		};
	}
	
	private void pintarLinea() {
		Log.d("LINEA",linea.getnombre());
		
		MoverriberaAplicacion a=(MoverriberaAplicacion)getApplication();
    	// Records an analytics event under "Bus urbano", labelled with the line name and with
    	// value 0.
    	a.trackEventGoogleAnalytics(Busurbanoficha.this, "Bus urbano", linea.getnombre(), "", 0);
		
		TextView nombrelinea = (TextView)findViewById(R.id.nombrelinea);
		nombrelinea.setText(linea.getnombre());
		TextView rutalinea = (TextView)findViewById(R.id.rutalinea);
		rutalinea.setText(linea.getruta());
		
		// Must be found before descargarImagenes, because handlerimagen1 sets the bitmap on this
		// view.
		imagen1 = (ImageView)findViewById(R.id.imagenlinea);
		
		descargarImagenes();
		
		CustomAdapter adapter = new CustomAdapter(this, R.layout.bus_urbano_paradas_row, linea.getparadas());
		ListView myList=(ListView)findViewById(android.R.id.list);
		myList.setAdapter(adapter);
		
	}
	
	/**
	 * On a new thread, fetches baseurl plus imagen1 through the application's getBitmapFromURL,
	 * then signals handlerimagen1 to display the result.
	 */
	public void descargarImagenes()
    {
		new Thread() {
	        public void run() {	        	
				
				bitmap1 = ((MoverriberaAplicacion)getApplication()).getBitmapFromURL(baseurl+linea.getimagen1());
				handlerimagen1.sendEmptyMessage(0);
	        		        	
	    	  return;
	        }
	    }.start();
    }
	
	
	/**
	 * Renders one row per stop. It keeps its own reference to the stops vector for getView and
	 * takes the inflater from the activity's system service.
	 */
	private class CustomAdapter extends ArrayAdapter<Paradaurbano> {

		private Vector<Paradaurbano> items;
		private LayoutInflater inflater;
		
		public CustomAdapter(Context context, int textViewResourceId, Vector<Paradaurbano> items) {
			super(context, textViewResourceId,items);
			this.items = items;
			inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a fresh row on every call instead of reusing convertView, so each row gets
			// its own click listener bound to its stop.
			View view = inflater.inflate(R.layout.bus_urbano_paradas_row, null);
			
			try{
				final Paradaurbano o = items.get(position);
				// Ahora rellenamos cada atributo con un TextView
				TextView nombre = (TextView) view.findViewById(R.id.nombre);
				nombre.setText(o.getnombre());
				// The row's view id is set to its position in the list.
				view.setId(position);
				view.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	// Sends the line name, route and observations together with the stop name
			        	// and stop id to the timetable screen.
			        	Intent intent = new Intent(getBaseContext(), Busurbanofichahoras.class);
			        	intent.putExtra("nombre", linea.getnombre());
			        	intent.putExtra("ruta", linea.getruta());
			        	intent.putExtra("observaciones", linea.getobservaciones());
			        	intent.putExtra("nombreparada", o.getnombre());
			        	intent.putExtra("IdParada", o.getidparada());
			            startActivityForResult(intent, 0);
			        }
			    });
			}catch(Exception e){
				// A failure while filling a row is only printed, and the row is still returned.
				e.printStackTrace();
			}
			return view;
		}

	}
	
	public void imagengrande(View v){
		Intent intent = new Intent(getBaseContext(), BusUrbanoMapa.class);
		// Sends the line's relative image path under the extra "imagen"; the list screen sends the
		// general flag instead.
		intent.putExtra("imagen", linea.getimagen1());
		startActivityForResult(intent, 0);
	}
	
	
	public void recomendacion(View v){
		Intent intent = new Intent(getBaseContext(), InfoBusUrbano.class);
		startActivityForResult(intent, 0);
	}
	
	public void volver(View v){
		finish();
	}
	
	/**
	 * Same text extraction as on the list screen: joins the node values of the direct children,
	 * giving an empty string when there are none.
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
		app.irRA(this);
	}
	
	public void pagprincipal(View v){
		MoverriberaAplicacion app = (MoverriberaAplicacion)getApplication();
		app.reiniciar();
	}
}
