/*
 * Shows one carpooling route and loads its owner's contact details from a SOAP web service.
 * onCreate writes the route summary from the route held by the application object, opens a
 * progress dialog, then starts a request thread and a 30-second timer. Both report through two
 * main-thread handlers. handlerDatos parses the XML reply and calls mostrarContacto.
 * handlerTimeout shows a connection alert on a request error or a timeout. Each handler cancels
 * the timer and dismisses the dialog.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Details of another user's route, the one chosen in the search results: the route as the results
 * list words it and the owner's contact data, shown as the owner chose when publishing it.
 */
public class CarpoolingDetallesRuta extends Activity {
	String Idusuario, Nameusuario, Emailusuario;
	/**
	 * The request thread writes respuesta before it messages handlerDatos. Until a reply is
	 * parsed, telefono and email stay empty and mostrar_datos stays "0", which enables neither
	 * contact row.
	 */
	String respuesta, telefono = "", email = "", mostrar_datos = "0";
	Carpooling ruta;
	ProgressDialog progreso;
	Handler handlerDatos, handlerTimeout;
	Thread datosusuario;
	TimerTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carpoolingdetallesruta);
		((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Carpooling detalles ruta");
		Idusuario = getIntent().getStringExtra("Idusuario");
		Nameusuario = getIntent().getStringExtra("Nameusuario");
		Emailusuario = getIntent().getStringExtra("Emailusuario");
		// The route is not in the intent, so whatever starts this screen must first store it in
		// the application object.
		ruta = ((MoverriberaAplicacion)getApplication()).getRutaSeleccionada();

		((TextView)findViewById(R.id.ruta)).setText(ruta.getorigen()+" - "+ruta.getdestino());
		String restodatos = ruta.getusuario().toUpperCase()+". "+ruta.getnro_plazas()+" plazas. ";
		// tipo 0 shows only the departure time; any other value adds the possible return time.
		if (ruta.gettipo() == 0) {
			restodatos += "Ida. Salida: "+ruta.gethora_ida()+". ";
		} else {
			restodatos += "Ida y vuelta. Salida: "+ruta.gethora_ida()+". Posibilidad de vuelta: "+ruta.gethora_vuelta()+". ";
		}
		restodatos += "Fecha inicio: "+formatear(ruta.getfecha_inicio())+". ";
		// An end date of "0000-00-00" counts as none, so the whole end-date clause is left out.
		if (!ruta.getfecha_fin().equals("0000-00-00")) {
			restodatos += "Fecha fin: "+formatear(ruta.getfecha_fin())+". ";
		}
		// modalidad 0 reads as taking turns with the vehicle and any other value as sharing fuel
		// costs; the periodicity text ends the summary.
		restodatos += (ruta.getmodalidad() == 0 ? "Turnar vehículo" : "Compartir gastos de gasolina-gasoil")+". "+ruta.getPeriodicidadString();
		((TextView)findViewById(R.id.resto)).setText(restodatos);

		progreso = ProgressDialog.show(this, "", getResources().getString(R.string.ptr_refreshing));
		// Both handlers are created in onCreate, so they run on the main thread and may touch
		// views. handlerTimeout is reached from the request's catch block and from the timer.
		handlerTimeout = new Handler() {
			public void handleMessage(Message msg) {
				task.cancel();
				progreso.dismiss();
				((MoverriberaAplicacion)getApplication()).alert("Error", "Compruebe su conexión a internet", CarpoolingDetallesRuta.this);
			}
		};
		handlerDatos = new Handler() {
			public void handleMessage(Message msg) {
				task.cancel();
				progreso.dismiss();
				// Each field takes the text of the first element with its tag. If the reply is not
				// XML or a tag is missing, the exception is printed and the fields not yet read
				// keep their earlier values.
				try {
					Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new StringReader(respuesta))).getDocumentElement();
					telefono = raiz.getElementsByTagName("telefono").item(0).getTextContent();
					email = raiz.getElementsByTagName("email").item(0).getTextContent();
					mostrar_datos = raiz.getElementsByTagName("mostrar_datos").item(0).getTextContent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Outside the try, so the contact rows are refreshed even after a failed parse.
				mostrarContacto();
			}
		};
		datosusuario = new Thread() {
			public void run() {
				String NAMESPACE = "urn:entecsa";
				String METHOD_NAME = "datosUsuario";
				String SOAP_ACTION = "urn:datosUsuario#datosUsuario";
				String URL = "https://rutas-ws.example/WS/server.php";
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("id_user", ruta.getidUsuario()+"");
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				try {
					List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
					headerList.add(new HeaderProperty("Authorization", "Basic "+Base64.encode("WS_USER:WS_PASSWORD".getBytes())));
					androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
					respuesta = (String) envelope.getResponse();
					handlerDatos.sendEmptyMessage(0);
				} catch (Exception e) {
					Log.d("respuesta ws", "respuesta ws error "+androidHttpTransport.responseDump+"----------"+e.getMessage());
					handlerTimeout.sendEmptyMessage(0);
				}
			}
		};
		// Runs on the Timer's own thread after 30000 ms. It asks the request thread to stop and
		// reports the timeout through the main-thread handler.
		task = new TimerTask() {
			public void run() {
				datosusuario.interrupt();
				handlerTimeout.sendEmptyMessage(0);
			}
		};
		new Timer().schedule(task, 30000);
		datosusuario.start();
	}

	//1: solo email, 2: solo telefono, 3: ambos, como en CarpoolingFichaResumen
	private void mostrarContacto() {
		// mostrar_datos "2" enables the phone row and disables the email row, with an empty text
		// and a grey icon. "0", or any value outside 1 to 3, disables both rows.
		boolean verTelefono = mostrar_datos.equals("2") || mostrar_datos.equals("3");
		boolean verEmail = mostrar_datos.equals("1") || mostrar_datos.equals("3");
		findViewById(R.id.telefonolayout).setEnabled(verTelefono);
		((TextView)findViewById(R.id.texttfno)).setText(verTelefono ? telefono : "");
		((ImageView)findViewById(R.id.fonos)).setImageResource(verTelefono ? R.drawable.telefono : R.drawable.telefonogris);
		findViewById(R.id.emaillayout).setEnabled(verEmail);
		((TextView)findViewById(R.id.textemail)).setText(verEmail ? email : "");
		((ImageView)findViewById(R.id.emails)).setImageResource(verEmail ? R.drawable.email : R.drawable.emailgris);
	}

	/**
	 * Parses the yyyy-MM-dd text and writes it in the long Spanish date style; any parse failure
	 * yields "".
	 */
	private String formatear(String fecha) {
		try {
			return DateFormat.getDateInstance(DateFormat.LONG, new Locale("es", "ES"))
					.format(new SimpleDateFormat("yyyy-MM-dd").parse(fecha));
		} catch (Exception e) {
			return "";
		}
	}

	public void llamar(View v) {
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telefono)));
	}

	public void email(View v) {
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+email)));
	}

	public void politicas(View v) {
		Intent intent = new Intent(getBaseContext(), PoliticasCarpooling.class);
		startActivityForResult(intent, 0);
	}

	public void volver(View v) {
		finish();
	}

	public void btnrealidadaumentada(View v) {
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}

	public void pagprincipal(View v) {
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}
}
