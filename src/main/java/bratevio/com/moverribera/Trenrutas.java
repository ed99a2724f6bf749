/*
 * Shows the train connections between an origin and a destination for a chosen day, fetched from a
 * SOAP web service. onCreate reads ids and labels from the launching Intent, fills the header
 * views and calls cogerDatos, which starts the SOAP call on a worker thread and a 30-second
 * TimerTask. The worker reports through one of two Handlers: handler parses the XML reply into
 * Ruta rows shown by CustomAdapter and into observation paragraphs shown in a WebView, while
 * handlerTimeout shows a connection error. Both handlers cancel the timer and dismiss the progress
 * dialog.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class Trenrutas extends Activity{

	/**
	 * Numeric ids parsed from the Intent extras and sent as the SOAP parameters; the t-prefixed
	 * strings are only the labels shown on screen.
	 */
	int origen, destino, dia;
	String tdia,torigen,tdestino;
	Resources resources;
	ProgressDialog progreso;
	WebView observaciones;
	/**
	 * Collects one paragraph per observacion element; it stays empty when the reply has none, so
	 * the WebView body is then empty.
	 */
	String textoobser="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trenrutas);
		resources = getResources();
		
		((MoverriberaAplicacion) this.getApplication()).trackPageGoogleAnalytics(this,"Tren rutas"); 
		
		// Inicializamos el dialogo
		progreso = ProgressDialog.show(this, "", resources.getString(R.string.ptr_refreshing));
		progreso.show();
		
		// getStringExtra gives null for a missing extra, and parseInt then throws
		// NumberFormatException, so the caller must pass all three as numeric strings.
		origen=Integer.parseInt(getIntent().getStringExtra("origen"));
		destino=Integer.parseInt(getIntent().getStringExtra("destino"));
		dia=Integer.parseInt(getIntent().getStringExtra("dia"));
		torigen=getIntent().getStringExtra("torigen");
		tdestino=getIntent().getStringExtra("tdestino");		
		tdia=getIntent().getStringExtra("tdia");
				
		// For dia above 5, a label beginning with "Los" gets an "s" appended, so "Los X" becomes
		// "Los Xs"; tdia must not be null in that case.
		if (dia>5 && tdia.startsWith("Los"))
			tdia+="s";
		
		TextView tvdia=(TextView) findViewById(R.id.dia);
		TextView tvorigen=(TextView) findViewById(R.id.locaorigen);
		TextView tvdestino=(TextView) findViewById(R.id.locadestino);
		mensaje=(TextView) findViewById(R.id.mensaje);
		observaciones=(WebView)findViewById(R.id.observaciones);
		
		tvdia.setText(tdia);
		tvorigen.setText(torigen);
		tvdestino.setText(tdestino);
			
		// Called last because both handlers use observaciones and the views looked up above.
		cogerDatos();
		
	}
	
	/**
	 * Written by the worker thread and read by handler on the main thread only after the worker's
	 * message arrives.
	 */
	String response;
	Thread cogerDatos;
	
	private void cogerDatos(){
		
		cogerDatos = new Thread()  {
		    @Override
		    public void run() {
		      
		        String NAMESPACE="urn:entecsa";
		        String METHOD_NAME="buscarTren";
		        String SOAP_ACTION="urn:buscarTren#buscarTren";
		        String URL="https://transporte.example/WS/server.php";
		        
		        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		        // Each value is sent as a string by concatenating it with an empty string.
		        request.addProperty("origen", origen+"");
		        request.addProperty("destino", destino+"");
		        request.addProperty("dia", dia+"");
		        
		        Log.d("Datos enviados", "origen "+origen+" destino "+destino+" dia "+dia);
		        
		        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        // Switches ksoap2 to its .NET-style serialization for the request.
		        envelope.dotNet= true;
		        envelope.setOutputSoapObject(request);
		        
		        HttpTransportSE androidHttpTransport=new HttpTransportSE(URL);
		        try
		        {
		        	List<HeaderProperty> headerList= new ArrayList<HeaderProperty>();
		            // Basic authentication: the fixed user:password pair is Base64-encoded into
		            // the header sent with the call.
		            headerList.add(new HeaderProperty("Authorization", "Basic "+Base64.encode("USERNAME:PASSWORD".getBytes())));
		            androidHttpTransport.call(SOAP_ACTION, envelope,headerList);
		        	
		        	// The reply body is expected as a String holding XML; any other type makes
		        	// this cast throw, which goes to the catch below.
		        	response = (String)envelope.getResponse();
		            
		            // Line breaks are removed so the reply logs as one line, followed by the raw
		            // HTTP dump.
		            Log.d("respuesta ws", "respuesta ws "+ response.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "")+"------"+androidHttpTransport.responseDump);
		            
		            // The message content is ignored; it only moves processing onto the main
		            // thread.
		            handler.sendEmptyMessage(0);
		            	
		        }    
		        catch (Exception exception)
		        {
		        	 // Any failure, from network errors to a bad reply type, is reported to the
		        	 // user as a connection problem.
		        	 Log.d("respuesta error ws", "respuesta ws error "+ androidHttpTransport.responseDump+"----------"+exception.getMessage());
		        	 handlerTimeout.sendEmptyMessage(0);

		        }
		    }   
		};
		
		
		// Fires if no reply has arrived within the scheduled delay: it interrupts the worker and
		// shows the same error as a failed call.
		task = new TimerTask(){
        	 @Override
        	 public void run() { 
        	   cogerDatos.interrupt();
        	   handlerTimeout.sendEmptyMessage(0);
        	 }
		};
        
       // Created on the main thread, so handleMessage runs there and may touch views and show the
       // alert.
       handlerTimeout = new Handler(){
       	   						@Override
       	   						public void handleMessage(Message msg) {
       		   
       	   							// Stops the timer from also firing after an error has already
       	   							// been shown.
       	   							task.cancel();
       	   							progreso.dismiss();
       	   							((MoverriberaAplicacion) getApplication()).alert("Error", "Compruebe su conexión a internet", Trenrutas.this);
       		
       	   						}
       							};	
		
		// Cuando llega la respuesta del WS se procesan las rutas y las observaciones
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				try {
					// Cancelling first keeps the timeout from showing an error while the reply is
					// being processed.
					task.cancel();
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(new InputSource(new StringReader(response)));
								
					Element root=doc.getDocumentElement();
					
					NodeList itemsrutas=root.getElementsByTagName("rutas"); // Las rutas
					
					// Routes are listed only when exactly one rutas element exists; zero hides the
					// list and shows the no-times message.
					if (itemsrutas.getLength()==1)
					{
						// ruta elements are searched in the whole document, not only under rutas.
						NodeList items = root.getElementsByTagName("ruta");
						for (int i=0;i<items.getLength();i++) {
							
							Node item = items.item(i);
							NodeList datosPlacemark = item.getChildNodes();
							
							// A space is used for any of entra, sale or empresa missing from a
							// ruta.
							String entra=" ",sale=" ",empresa=" ";
							
							for(int j=0;j<datosPlacemark.getLength();j++){
								Node dato = datosPlacemark.item(j);
								String etiqueta = dato.getNodeName();
								
								
								if (etiqueta.equals("entra")) 
									entra = obtenerTexto(dato);
								else if (etiqueta.equals("sale")) 
									sale=obtenerTexto(dato); 
								else if (etiqueta.equals("empresa")) 
									empresa=obtenerTexto(dato);								
							}
							
							Log.d("Ruta",entra+" "+sale+" "+empresa);
							
							// The three-argument constructor makes doble false, so every row built
							// here uses the direct row layout.
							Ruta ruta =new Ruta(entra, sale, empresa);
							
							// rutas is a field, so each parsed reply appends to rows already held.
							rutas.add(ruta);
						}
						
						CustomAdapter adapter = new CustomAdapter(Trenrutas.this,
								R.layout.bus_urbano_paradas_row, rutas);

						ListView myList = (ListView) findViewById(android.R.id.list);
						myList.setAdapter(adapter);
					}
					else
					{
						TextView nohoras = (TextView) findViewById(R.id.nohoras);
						ListView myList = (ListView) findViewById(android.R.id.list);
						myList.setVisibility(View.GONE);
						nohoras.setVisibility(View.VISIBLE);
						
					}
							
					// Observations are read whether or not routes were found.
					NodeList itemsobs = root.getElementsByTagName("observacion");
					for (int i=0;i<itemsobs.getLength();i++) {
						
						Node item = itemsobs.item(i);
									
						textoobser+="<p>"+obtenerTexto(item)+"</p>";

					}
					
					observaciones.setBackgroundColor(Color.TRANSPARENT);
					
					String strenlace = "<?xml version='1.0' encoding='utf-8'?><html><body style='font-size:10px;'>"+textoobser+"</body></html>";
					// The HTML is percent-encoded before being handed to loadData.
					String uri = Uri.encode(strenlace);
					observaciones.loadData(uri, "text/html", "utf-8");
					 

				} catch (Exception e) {
					
					// A parse error or missing element falls back to the same no-times view as an
					// empty result.
					TextView nohoras = (TextView) findViewById(R.id.nohoras);
					ListView myList = (ListView) findViewById(android.R.id.list);
					myList.setVisibility(View.GONE);
					nohoras.setVisibility(View.VISIBLE);
					
					e.printStackTrace();
				}
				
				// Runs on both paths, so the dialog is closed whether parsing succeeded or not.
				progreso.dismiss();
			}
		};

        // Ponemos un tiempo de timeout de 30s
       try
        {
        	Timer timer = new Timer();
        	// The timer is scheduled before the worker starts, so the 30 seconds count from here.
        	timer.schedule(task, 30000);
        	cogerDatos.start();
        }
        catch (Exception exception)
        {
        	Log.d("Timeout", "Timeout");
        }
		
		
		
	}
	
	TextView mensaje;
	
	Vector<Ruta> rutas = new Vector<Ruta>();
	Vector<Ruta> rutas1 = new Vector<Ruta>();
	Handler handler,handlerTimeout;
	
	TimerTask task = null;
	
	/**
	 * Chooses each row's layout from Ruta.tipo: doble routes show two legs, others one.
	 */
	private class CustomAdapter extends ArrayAdapter<Ruta> {

		private Vector<Ruta> items;
		private LayoutInflater inflater;

		public CustomAdapter(Context context, int textViewResourceId,
				Vector<Ruta> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			inflater = (LayoutInflater) Trenrutas.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view;
			// position indexes the same Vector passed to the superclass, so both see the same
			// rows.
			Ruta o = items.get(position);

			if (o.tipo()){
				
				// A fresh view is inflated on every call; convertView is not reused.
				view = inflater.inflate(R.layout.businterurbano_indirecto_row, null);
				
				try
				{
					TextView entra = (TextView) view.findViewById(R.id.entra1);
					entra.setText(o.entra());
					
					TextView empresa1 = (TextView) view.findViewById(R.id.empresa11);
					empresa1.setText(o.empresa());
					
					TextView sale = (TextView) view.findViewById(R.id.sale1);
					sale.setText(o.sale());
					
					TextView empresa2 = (TextView) view.findViewById(R.id.empresa12);
					empresa2.setText(o.empresa());
					
					
					TextView entra2 = (TextView) view.findViewById(R.id.entra2);
					entra2.setText(o.entra2());
					
					TextView empresa21 = (TextView) view.findViewById(R.id.empresa21);
					empresa21.setText(o.empresa2());
					
					TextView sale2 = (TextView) view.findViewById(R.id.sale2);
					sale2.setText(o.sale2());
					
					TextView empresa22 = (TextView) view.findViewById(R.id.empresa22);
					empresa22.setText(o.empresa2());
					
					// Each row's view id is set to its list position.
					view.setId(position);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				
			}
			else
			{

				view = inflater.inflate(R.layout.businterurbano_directo_row, null);
				
				try
				{
					TextView entra = (TextView) view.findViewById(R.id.entra);
					entra.setText(o.entra());
					
					TextView empresa1 = (TextView) view.findViewById(R.id.empresa1);
					empresa1.setText(o.empresa());
					
					TextView sale = (TextView) view.findViewById(R.id.sale);
					sale.setText(o.sale());
					
					TextView empresa2 = (TextView) view.findViewById(R.id.empresa2);
					empresa2.setText(o.empresa());
					view.setId(position);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				
				
			}
			
			return view;
		}
	}
	
	/**
	 * One connection: a first leg (entra, sale, empresa) and, only when doble is true, a second
	 * leg.
	 */
	class Ruta {
		
		String entra,sale,empresa;
		String entra2,sale2,empresa2;
		boolean doble;
		
		public Ruta(String entra, String sale, String empresa){
			this.entra=entra;
			this.sale=sale;
			this.empresa=empresa;
			doble=false;
		}
		
		public Ruta(String entra, String sale, String empresa, String entra2, String sale2, String empresa2){
			this.entra=entra;
			this.sale=sale;
			this.empresa=empresa;
			this.entra2=entra2;
			this.sale2=sale2;
			this.empresa2=empresa2;
			doble=true;
		}
		
		/**
		 * Times are cut to their first five characters, e.g. "08:15:00" becomes "08:15"; shorter
		 * strings are returned unchanged.
		 */
		public String entra(){
			return ((entra.length()>5)?entra.substring(0, 5):entra);
		}

		public String sale(){
			return ((sale.length()>5)?sale.substring(0, 5):sale);
		}
		
		public String empresa(){
			return empresa;
		}
		
		/**
		 * entra2, sale2 and empresa2 are set only by the six-argument constructor, so these
		 * getters are called only for doble rows.
		 */
		public String entra2(){
			return ((entra2.length()>5)?entra2.substring(0, 5):entra2);
		}

		public String sale2(){
			return ((sale2.length()>5)?sale2.substring(0, 5):sale2);
		}
		
		public String empresa2(){
			return empresa2;
		}
		
		public boolean tipo(){
			return doble;
		}
	}
	
	/**
	 * Opens InfoTren with request code 0.
	 */
	public void recomendacion(View v) {
		
		Intent intent = new Intent(getBaseContext(), InfoTren.class);
    	startActivityForResult(intent, 0);
    	
	}
	
public void volver(View v) {
		
		finish();
	}
	
	public void btnrealidadaumentada(View v) {
		((MoverriberaAplicacion) this.getApplication()).irRA(Trenrutas.this);
	}
	
	/**
	 * Joins the node values of the direct children of dato, so text split across several child
	 * nodes is rejoined in order.
	 */
	private String obtenerTexto(Node dato)
	{
		StringBuilder texto= new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		for (int k=0;k<fragmentos.getLength();k++) {
			texto.append(fragmentos.item(k).getNodeValue());
		}
		return texto.toString();
	}
	
	public void pagprincipal(View v){

        ((MoverriberaAplicacion) this.getApplication()).reiniciar();

    }
}
