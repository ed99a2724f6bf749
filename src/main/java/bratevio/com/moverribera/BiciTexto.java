/*
 * Fetches bike details for one locality id from a SOAP service and shows that locality's free-text
 * notes in a WebView. It uses the same worker thread, 30 second TimerTask and pair of handlers as
 * the locality picker. handlerbicis collects the non-empty text of each <dato> inside a <bici>
 * into the static list and passes it to the application through setBici. It also joins every
 * <observacion> text into an HTML page for the WebView. masdatos then opens BiciResultados, which
 * reads that list back from the application.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BiciTexto extends Activity {
	Resources r;

	String responsebicis;
	TextView localidad;
	WebView observaciones;
	String id, nombre;
	ProgressDialog progreso;
	/**
	 * Static, so one list is shared by every instance of this screen. It is cleared at the start
	 * of each parse so repeated visits do not pile up rows.
	 */
	static final ArrayList<String> list = new ArrayList<String>();
	Handler handlerbicis, handlerTimeout;
	Thread cogerbicis;
	TimerTask task = null;
	/**
	 * Starts empty for each instance and grows by one chunk per <observacion> element.
	 */
	String textoobser="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bicitexto);
		((MoverriberaAplicacion) getApplication()).trackPageGoogleAnalytics(
				this, "Resultados bici");
		// The id from the "localidad" extra is the request parameter. The name is used for the
		// header and the analytics event.
		id = getIntent().getStringExtra("localidad");
		nombre = getIntent().getStringExtra("nombre");
		localidad = (TextView) findViewById(R.id.localidad);
		localidad.setText(nombre);
		observaciones = (WebView) findViewById(R.id.observaciones);
		r = getResources();
		progreso = ProgressDialog.show(BiciTexto.this, "",
				r.getString(R.string.ptr_refreshing));
		progreso.show();
		Log.d("LOCALIDAD", nombre);
		 ((MoverriberaAplicacion)getApplication()).trackEventGoogleAnalytics(this, "Ver bicis", nombre, "", 0);
		cogerbicis = new Thread() {
			@Override
			public void run() {
				String NAMESPACE = "urn:buscarBicis";
				String METHOD_NAME = "buscarBici";
				String SOAP_ACTION = "urn:buscarBici#buscarBici";
				String URL = "https://soap-service.example/WS/server.php";

				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

				// The locality id received from BiciSeleccioneLocalidad is the only request
				// property.
				request.addProperty("localidad", id);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);

				envelope.dotNet = true;

				envelope.setOutputSoapObject(request);

				// Se crea un objeto de la clase HttpTransportSE

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				try {

					List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();

					headerListlocalidad.add(new HeaderProperty("Authorization",
							"Basic "
									+ Base64.encode("USER:PASSWORD".getBytes())));

					androidHttpTransport.call(SOAP_ACTION, envelope,
							headerListlocalidad);

					// A reply that is not a String throws here and is routed to handlerTimeout by
					// the catch block.
					responsebicis = (String) envelope.getResponse();

					String er = responsebicis.toString().trim()
							.replace("\r", "").replace("\n", "")
							.replace("\r\n", "");

					Log.d("respuesta BICI", "respuesta BICI " + er + "------"
							+ androidHttpTransport.responseDump);
					handlerbicis.sendEmptyMessage(0);

				} catch (Exception e) {

					Log.d("respuesta ws", "respuesta ws error "
							+ androidHttpTransport.responseDump + "----------"
							+ e.getMessage());

					e.printStackTrace();
					handlerTimeout.sendEmptyMessage(0);

				}

			}
		};
		handlerTimeout = new Handler() {

			public void handleMessage(Message msg) {

				task.cancel();
				progreso.dismiss();
				((MoverriberaAplicacion) getApplication()).alert("Error",
						"Compruebe su conexión a internet", BiciTexto.this);

			}
		};

		// Runs on the Timer thread after 30000 ms unless a handler cancels it first, and reports
		// through handlerTimeout so the alert is shown on the UI thread.
		task = new TimerTask() {
			public void run() {

				cogerbicis.interrupt();
				handlerTimeout.sendEmptyMessage(0);

			}

		};

		handlerbicis = new Handler() {
			public void handleMessage(Message msg) {
				// Cancelled before parsing so the timeout cannot fire during a slow parse.
				task.cancel();

				try {
					/*
					 * Parte de obtener los datos de las bicis y las observaciones
					 */
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();

					Document doc = builder.parse(new InputSource(
							new StringReader(responsebicis)));
					
					Element root=doc.getDocumentElement();
					NodeList items = root.getElementsByTagName("bici");
					list.clear();
					for (int i = 0; i < items.getLength(); i++) {
						Node item = items.item(i);
						NodeList datosPlacemark = item.getChildNodes();
						String datobici;
						for (int j = 0; j < datosPlacemark.getLength(); j++) {
							Node dato = datosPlacemark.item(j);
							String etiqueta = dato.getNodeName();

							if (etiqueta.equals("dato")) {
								datobici = obtenerTexto(dato);
								// Empty <dato> values are skipped. For example,
								// <bici><dato>A</dato><dato></dato></bici> adds only "A".
								if (!datobici.equals("")){
									Log.d("DATO", datobici);
									list.add(datobici);		
									Log.d("LISTA", list.size()+"");
									
								}
								
							}

						}


					}

					((MoverriberaAplicacion) getApplication()).setBici(list);
					
					// Texts from every <observacion> in the document are joined with no separator,
					// so "a" and "b" become "ab". Markup carried as escaped text in the XML ends
					// up in the page body and is rendered as HTML.
					NodeList itemsobs = root.getElementsByTagName("observacion");
					for (int i = 0; i < itemsobs.getLength(); i++) {
						Node item = itemsobs.item(i);
						textoobser = textoobser + obtenerTexto(item);

					}
					
				
					
					// A transparent WebView lets the layout's own background show behind the
					// notes.
					observaciones.setBackgroundColor(Color.TRANSPARENT);
					// introducimos el html en un webview limpio
					String strenlace = "<?xml version='1.0' encoding='utf-8'?><html><body>"
							+ textoobser + "</body></html>";
					// loadData without base64 reads its data as URL-encoded, so the whole page is
					// percent-encoded first; for example, a space becomes %20.
					String uri = Uri.encode(strenlace);

					// cargar la url codificada en un webview como texto HTML
					observaciones.loadData(uri, "text/html", "utf-8");
					progreso.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
					handlerTimeout.sendEmptyMessage(0);
				}

			}
		};

		// The timeout is scheduled before the worker starts, so it covers the whole request.
		try {
			Timer timer = new Timer();
			// Timeout de la conexion a los 30 seg
			timer.schedule(task, 30000);
			cogerbicis.start();
		} catch (Exception e) {
			Log.d("Timeout", "Timeout");
		}

	}

	/* Concatena el texto de los nodos hijos */
	private String obtenerTexto(Node dato) {
		// Joins the node values of all children. Text children give the element's text; a nested
		// element child adds the text "null".
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		for (int k = 0; k < fragmentos.getLength(); k++) {
			texto.append(fragmentos.item(k).getNodeValue());
		}
		return texto.toString();
	}

	public void recomendacion(View v) {

		Intent intent = new Intent(getBaseContext(), InfoBicicleta.class);
		startActivityForResult(intent, 0);

	}

	/**
	 * Passes only the name. BiciResultados gets its rows from the list stored on the application
	 * by setBici above.
	 */
	public void masdatos(View v) {

		Intent intent = new Intent(getBaseContext(), BiciResultados.class);
		
		intent.putExtra("nombre", nombre);
		startActivityForResult(intent, 0);

	}

	public void btnrealidadaumentada(View v) {
		((MoverriberaAplicacion) getApplication()).irRA(this);
	}

	public void volver(View v) {
		this.finish();

	}

	public void pagprincipal(View v) {

		((MoverriberaAplicacion) getApplication()).reiniciar();

	}

}
