/*
 * Loads localities from a SOAP service on a background thread and lets the user pick one from a
 * popup, then opens BiciTexto for that locality. onCreate wires up a worker thread, a 30 second
 * TimerTask and two Handlers. The worker posts to handlerlocalidades on success or to
 * handlerTimeout on failure; the timer interrupts the worker and posts to handlerTimeout if it
 * fires first. handlerlocalidades parses the XML reply on the main thread into a list of names and
 * a list of ids, then attaches a touch listener to the origen field that opens mostrarPop. Picking
 * an entry passes its id and name to BiciTexto and finishes this activity.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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

public class BiciSeleccioneLocalidad extends Activity {
	TextView origen;
	// variables para sacar las localidades origen
	String responselocalidades, posicionactual, selectorigen;
	/**
	 * Index of the chosen row in localidadesorigen, sent as a string extra by buscarRuta.
	 */
	int posorigen;
	Resources r;
	AlertDialog mAlertDialog;
	/**
	 * Names from each <localidad> element go here in document order. The adapter in mostrarPop
	 * displays this list.
	 */
	List<String> localidadesorigen = new ArrayList<String>();
	/**
	 * Ids filled in the same loop as localidadesorigen. mostrarPop maps a clicked row to an id by
	 * sharing the index, so an element without an <id> child would shift every later id against
	 * its name.
	 */
	List<String> localidadesposition = new ArrayList<String>();
	List<String> localidadesdestino = new ArrayList<String>();
	List<String> localidades = new ArrayList<String>();
	/**
	 * Both handlers are created in onCreate on the main thread, so their handleMessage runs on the
	 * UI thread and may touch views.
	 */
	Handler handlerlocalidades, handlerTimeout;
	ProgressDialog progreso;
	Thread cogerlocalidades;
	/**
	 * Shared by the timer and both handlers. Cancelling it on success or error keeps the timeout
	 * alert from appearing after the request has already finished.
	 */
	TimerTask task = null;
	int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biciseleccionelocalidad);
		r = getResources();
		((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Seleccion localidad bici");
		progreso = ProgressDialog.show(BiciSeleccioneLocalidad.this, "",
				r.getString(R.string.ptr_refreshing));
		progreso.show();

		// This thread dereferences handlerlocalidades and handlerTimeout, so it is only started
		// after both have been assigned further down.
		cogerlocalidades = new Thread() {
			@Override
			public void run() {

				// espacio de nombres del servicio
				String NAMESPACE = "urn:buscarLocalidades";
				// nombre del metodo al que se va a llamar
				String METHOD_NAME = "buscarLocalidades";

				// accion SOAP
				String SOAP_ACTION = "urn:buscarLocalidades#buscarLocalidades";

				// url del servicio al que se va a acceder
				String URL = "https://soap-service.example/WS/server.php";

				// Se crea un objeto de la clase SoapObject
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("entrada", "2");

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);

				envelope.dotNet = true;

				envelope.setOutputSoapObject(request);

				// Se crea un objeto de la clase HttpTransportSE
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

				try {

					List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();

					headerListlocalidad.add(new HeaderProperty("Authorization",
							"Basic " + Base64.encode("USER:PASSWORD".getBytes())));

					// Blocks until the reply arrives. Any exception, including a reply that is not
					// a String in the cast below, goes to the catch block and ends in the error
					// alert.
					androidHttpTransport.call(SOAP_ACTION,
							envelope, headerListlocalidad);

					// Invocamos el servicio, devolviendo la respuesta
					
					responselocalidades = (String) envelope.getResponse();
					// funciones para eliminar los retornos de carros del
					// resultado del WS

					String er = responselocalidades.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "");

					// er is built only for this log line; parsing uses the untrimmed
					// responselocalidades.
					Log.d("respuesta ws", "respuesta ws " + er + "------"
							+ androidHttpTransport.responseDump);

					// Only signals completion. Parsing and view updates happen in
					// handlerlocalidades on the UI thread.
					handlerlocalidades.sendEmptyMessage(0);

				} catch (Exception e) {

					handlerTimeout.sendEmptyMessage(0);
					Log.d("respuesta ws", "respuesta ws error "
							+ androidHttpTransport.responseDump + "----------"
							+ e.getMessage());
					

					e.printStackTrace();

				}
			}
		};

		// Common error path for network failures, parse failures and timer expiry. It stops the
		// timer, closes the progress dialog and shows a connection alert.
		handlerTimeout = new Handler() {

			public void handleMessage(Message msg) {

				// TimerTask.cancel returns false and does nothing more if the task has already
				// run, so this is harmless when the timer itself triggered the message.
				task.cancel();
				progreso.dismiss();
				((MoverriberaAplicacion) getApplication()).alert("Error", "Compruebe su conexión a internet",
						BiciSeleccioneLocalidad.this);

			}
		};

		// Runs on the Timer's own thread, so it cannot show UI directly and reports through
		// handlerTimeout instead.
		task = new TimerTask() {
			public void run() {

				cogerlocalidades.interrupt();
				handlerTimeout.sendEmptyMessage(0);

			}

		};

		handlerlocalidades = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// Cancelled before parsing so a slow parse cannot be reported as a connection
					// timeout.
					task.cancel();
					/* Parte de obtener las localidades y ponerlas en los pop-ups */
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// Entity references are kept as EntityReference nodes instead of being
					// replaced by their text.
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(new InputSource(
							new StringReader(responselocalidades)));
					// getElementsByTagName returns every descendant <localidad> element in
					// document order, not just direct children.
					NodeList items = doc.getDocumentElement()
							.getElementsByTagName("localidad");
					List<String> localidades = new ArrayList<String>();
					String id;

					// These two fixed entries come first, so locality i sits at index i + 2 in
					// localidadesdestino; for example, the first locality is at index 2.
					localidadesdestino.add("Selecciona destino");
					localidadesdestino.add("Todos...");
					// Filtra y trata las localidades
					for (int i = 0; i < items.getLength(); i++) {

						// Reset for each element, so a <localidad> without a <nombre> child adds
						// an empty string to the name lists.
						String nombre = "";
						Node item = items.item(i);
						NodeList datosPlacemark = item.getChildNodes();
						for (int j = 0; j < datosPlacemark.getLength(); j++) {
							Node dato = datosPlacemark.item(j);
							String etiqueta = dato.getNodeName();
							// Children are matched by node name; whitespace text nodes (named
							// "#text") and other tags fall through both checks.
							if (etiqueta.equals("id")) {
								id = obtenerTexto(dato);
								localidadesposition.add(id);
								Log.d("IDDEV", id);
							}if (etiqueta.equals("nombre")) {
								nombre = obtenerTexto(dato);
								nombre = new String(nombre.getBytes(), "UTF-8");
								Log.d("nombre", nombre);
							}
						}

						// Añadimos a un arrayList para poder usarla en los
						// pop-ups
						localidadesorigen.add(nombre);
						localidadesdestino.add(nombre);
						localidades.add(nombre);
					}

					// The popup trigger is attached only after parsing succeeds, so it never opens
					// over empty lists.
					origen = (TextView) findViewById(R.id.origen);
					// ontouch para los popups
					origen.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {

							progreso.dismiss();
							// A single tap delivers several touch events. Opening only when no
							// dialog exists, or the last one is hidden, keeps the popups from
							// stacking.
							if (mAlertDialog == null) {
								mostrarPop(1);
							} else if (!mAlertDialog.isShowing()) {
								mostrarPop(1);
							}
							// Returning false leaves the event unconsumed, so the view's default
							// touch handling still runs.
							return false;
						}

					});

					progreso.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
					// A malformed reply ends in the same connection alert as a network failure.
					handlerTimeout.sendEmptyMessage(0);
				}

			}
		};
		try {
			// The one-shot timeout is scheduled for 30000 ms before the worker starts, so it
			// covers the whole call.
			Timer timer = new Timer();
			// Timeout de la conexion a los 30 seg
			timer.schedule(task, 30000);
			cogerlocalidades.start();
		} catch (Exception e) {
			Log.d("Timeout", "Timeout");
		}

	}

	/**
	 * Compares origen's text with the placeholder. If it is unchanged, it shows an alert;
	 * otherwise it opens BusquedaCarpoolingResultados with posorigen as a string, so choosing the
	 * third row sends "2".
	 */
	public void buscarRuta(View v) {

		if ("seleccione localidad".equals(origen.getText().toString())) {

			((MoverriberaAplicacion) getApplication()).alert("Error",
					"Seleccione origen y destino",
					BiciSeleccioneLocalidad.this);
		} else {
			
			// pasamos a la clase de resultados el valor de posorigen
			Intent intent = new Intent(getBaseContext(),
					BusquedaCarpoolingResultados.class);
			intent.putExtra("origen", posorigen + "");
			Log.d("origen", "origen destino " + posorigen);
			startActivityForResult(intent, 0);

		}

	}

	// concatena el texto de los nodos hijos
	private String obtenerTexto(Node dato) {
		// Joins getNodeValue of every child node. For <nombre>Ab</nombre> the result is "Ab". A
		// nested element child has a null node value, which StringBuilder appends as the text
		// "null".
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		for (int k = 0; k < fragmentos.getLength(); k++) {
			texto.append(fragmentos.item(k).getNodeValue());
		}
		return texto.toString();
	}

	public void politicas(View v) {

		Intent intent = new Intent(getBaseContext(), PoliticasCarpooling.class);
		startActivityForResult(intent, 0);

	}

	public void volver(View v) {
		this.finish();

	}

	/**
	 * Builds a ListView over localidadesorigen inside an AlertDialog. id picks the title and
	 * decides whether a click navigates; this class only calls it with 1.
	 */
	public void mostrarPop(final int id) {
		LinearLayout contenedor = new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		ListView mListview = new ListView(this);
		// Creamos el adaptador
		final ArrayAdapter<String> adpter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, localidadesorigen);
		// lo añadimos al listview
		mListview.setAdapter(adpter);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				pos = position;
				Log.d("POSICION DEV",pos+"");

				// With id 1, the chosen name is shown in origen, and the row index is used to look
				// up the matching id in localidadesposition.
				if (id == 1) {
					 origen.setText("");
					 origen.setText(adpter.getItem(position));// devuelve el
																// valor
					posorigen = position;
					

					posicionactual = localidadesposition.get(position);
					Log.d("NUEVA POSICION",posicionactual);

				// finish is called before BiciTexto starts, so pressing back in BiciTexto does not
				// return to this list.
				Intent intent = new Intent(getBaseContext(),
													BiciTexto.class);
											intent.putExtra("localidad",
													posicionactual);
											intent.putExtra("nombre",
														adpter.getItem(position));
											// cerramos la actividad
											finish();
											startActivityForResult(intent, 0);

				}

				// mAlertDialog is assigned in mostrarPop before the dialog is shown, so it is set
				// by the time a row can be clicked.
				mAlertDialog.dismiss();

			}
			
		});

		// Creo el pop up
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		AlertDialog.Builder mBuider = new AlertDialog.Builder(this);
		// si es el primero le ponemos etiqueta como origen, si no como destino
		if (id == 1) {
			mBuider.setTitle("seleccione localidad");
		}
		if (id == 2) {
			mBuider.setTitle("Selecciona destino");
		}
		contenedor.addView(mListview);

		mBuider.setView(contenedor);

		// Creo el dialogo
		mAlertDialog = mBuider.create();

		lp.copyFrom(mAlertDialog.getWindow().getAttributes());

		// The dialog is reused only through the mAlertDialog field, which the touch listener
		// checks to avoid opening a second popup.
		mAlertDialog.show();

	}

	/*
	 * cuando finaliza el intent cerramos el cuadro de progreso
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes the progress dialog when a started screen returns. Any exception from dismiss is
		// swallowed.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			progreso.dismiss();
		} catch (Exception e) {

		}
	}

	public void recomendacion(View v) {

		Intent intent = new Intent(getBaseContext(), InfoBicicleta.class);
		startActivityForResult(intent, 0);

	}

	public void btnrealidadaumentada(View v) {
		((MoverriberaAplicacion) getApplication()).irRA(this);
	}

	public void pagprincipal(View v) {

		((MoverriberaAplicacion) getApplication()).reiniciar();

	}
	
}
