/*
 * Builds a train search form. Origin and destination localities come from a SOAP web service, and
 * the day is either a weekday from a fixed list or a date from a picker. cogerDatos starts a
 * worker thread and a 30-second timer. The worker hands the XML reply to handlerlocalidades, which
 * parses it on the main thread into two parallel lists; failures and the timer reach
 * handlerTimeout instead. Each choice updates shared fields and calls activarBoton, and buscar
 * sends the chosen ids and labels to Trenrutas.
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

public class Tren extends Activity {
	TextView tvorigen;
	TextView tvdestino;
	TextView tvdia;
	TextView tvfecha;
	TextView tvbuscar;
	AlertDialog mAlertDialog;
	/**
	 * Locality ids parsed from localidadesid for the chosen origin and destination; they stay 0
	 * until a choice is made, and activarBoton needs both above zero.
	 */
	int origen;
	int destino;
	/**
	 * Day code: 1..7 (Monday to Sunday) from the weekday list, or the picked date's weekday.
	 * Zero means nothing chosen yet.
	 */
	int dia;
	String fecha;
	int pos;
	/**
	 * Parallel lists: index i of localidades is the display name and index i of localidadesid the
	 * id of the same locality, so both are always appended together.
	 */
	List<String> localidades = new ArrayList<String>();
	List<String> localidadesid = new ArrayList<String>();
	List<String> dias = new ArrayList<String>();
	Thread cogerlocalidades;
	Thread cogerDias;
	Handler handlerlocalidades;
	String responselocalidades;
	/**
	 * Labels sent to Trenrutas next to the numeric ids; tdia is "Los " plus the weekday name for a
	 * weekday choice, or "El " plus day/month/year for a picked date.
	 */
	String torigen;
	String tdestino;
	String tdia;
	Resources resources;
	static final int DATE_DIALOG_ID = 0;
	static final int DATE_FIN_DIALOG_ID = 1;
	static final int HORA_DIALOG_ID = 2;
	static final int HORA_FIN_DIALOG_ID = 3;
	/**
	 * Date shown by the picker, starting at today; mMonth is zero-based as in Calendar, so the
	 * display adds one.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mhour;
	private int mminute;
	ProgressDialog progreso;
	Handler handlerTimeout;
	/**
	 * Timeout task from cogerDatos; both handlers cancel it, so once either has run the timer does
	 * not fire again.
	 */
	TimerTask task = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tren);
		
		resources = getResources();
		((MoverriberaAplicacion) getApplication()).trackPageGoogleAnalytics(this,"Tren");

		tvorigen = (TextView) findViewById(R.id.origen);
		tvdestino = (TextView) findViewById(R.id.destino);
		tvdia = (TextView) findViewById(R.id.dia);
		tvfecha = (TextView) findViewById(R.id.fecha);
		tvbuscar = (TextView) findViewById(R.id.buscar);
		
		
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		// ProgressDialog.show already displays the dialog; it stays up until handlerlocalidades
		// finishes parsing or handlerTimeout reports an error.
		progreso = ProgressDialog.show(this, "", resources.getString(R.string.ptr_refreshing));
		progreso.show(); 
		cogerDatos();
	}

	private void cogerDatos() {
		cogerlocalidades = new Thread() {
			@Override
			public void run() {
				String NAMESPACE = "urn:buscarLocalidades";
				String METHOD_NAME = "buscarLocalidades";
				String SOAP_ACTION = "urn:buscarLocalidades#buscarLocalidades";
				String URL = "https://ws.example/WS/server.php";
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("entrada", 5);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				try {
					List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
	            	headerListlocalidad.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("USERNAME:PASSWORD".getBytes())));
					androidHttpTransport.call(SOAP_ACTION, envelope,headerListlocalidad);
					responselocalidades = (String) envelope.getResponse();
					Log.d("respuesta ws", "respuesta ws "+responselocalidades.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "")+"------"+androidHttpTransport.responseDump);
					// Parsing is left to handlerlocalidades so the lists and the progress dialog
					// are touched on the thread that created the handler.
					handlerlocalidades.sendEmptyMessage(0);

				} catch (Exception e) {

					Log.d("respuesta ws", "respuesta ws error "+androidHttpTransport.responseDump+"----------"+e.getMessage());
					e.printStackTrace();
					// Any exception during the call, including a failed connection, ends in the
					// same connection error alert.
					handlerTimeout.sendEmptyMessage(0);
				}
			}
		};
		// Abort the request if it takes longer than 30 seconds
		task = new TimerTask() {
			@Override
			public void run() {
				cogerlocalidades.interrupt();
				handlerTimeout.sendEmptyMessage(0);
			}
		};
		// Reached from the timer, from a worker exception and from a parse exception; it stops the
		// timer, removes the progress dialog and shows the error alert.
		handlerTimeout = new Handler() {
			public void handleMessage(Message msg) {
				task.cancel();
				progreso.dismiss();
				((MoverriberaAplicacion) getApplication()).alert("Error", "Compruebe su conexión a internet",Tren.this);
				
			}
		};
		// Order matters: list position p maps to dia p+1, so Lunes is 1 and Domingo is 7, matching
		// the weekday codes from updateDisplay.
		dias.add("Lunes");
		dias.add("Martes");
		dias.add("Miércoles");
		dias.add("Jueves");
		dias.add("Viernes");
		dias.add("Sábado");
		dias.add("Domingo");
		
		handlerlocalidades = new Handler() {
			public void handleMessage(Message msg) {
				try {
					task.cancel();
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Reject DOCTYPE declarations where the parser supports it
					try {
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException ignored) {
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					
					
					// Expected shape: a root element holding localidad elements, each with id and
					// nombre children; other children are ignored.
					Document doc = db.parse(new InputSource(new StringReader(responselocalidades)));
					Element raiz = doc.getDocumentElement();
					NodeList items = raiz.getElementsByTagName("localidad");
					for (int i = 0; i < items.getLength(); i++) {
						Node item = items.item(i);
						NodeList datosPlacemark = item.getChildNodes();
						// A localidad lacking id or nombre still adds an entry with an empty
						// string, keeping the two lists the same length.
						String tid = "";
						String tnombre = "";

						for (int j = 0; j < datosPlacemark.getLength(); j++) {
							Node dato = datosPlacemark.item(j);
							String etiqueta = dato.getNodeName();
							if (etiqueta.equals("id")) {
								tid = obtenerTexto(dato);								
							} else if (etiqueta.equals("nombre")) {
								tnombre = new String(obtenerTexto(dato).getBytes(), "UTF-8");
							}
						}
						localidades.add(tnombre);
						localidadesid.add(tid);

					}
					progreso.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					handlerTimeout.sendEmptyMessage(0);
				}
			}

		};

		try {
			// The timer is scheduled before the worker starts, and both handlers were assigned
			// above, so any message the worker or timer sends has a handler to reach.
			new Timer().schedule(task, 30000L);
			cogerlocalidades.start();
		} catch (Exception e) {
			Log.d("Timeout","Timeout");
		}

	}

	public void origen(View v) {
		// A new selection dialog opens only when none is showing, so repeated taps do not stack
		// dialogs.
		if (mAlertDialog == null) {
			mostrarPop(1);
		} else {
			if (!mAlertDialog.isShowing())
				mostrarPop(1);
		}
	}

	public void destino(View v) {
		if (mAlertDialog == null) {
			mostrarPop(2);
		} else {
			if (!mAlertDialog.isShowing())
				mostrarPop(2);
		}
	}

	public void dia(View v) {
		if (mAlertDialog == null) {
			mostrarPop(3);
		} else {
			if (!mAlertDialog.isShowing())
				mostrarPop(3);
		}
	}

	public void fecha(View v) {
		// updateDisplay runs at once with the stored date, so dia, tdia and the date label take
		// today's date, or the last picked one, before the picker returns.
		showDialog(DATE_DIALOG_ID);
		updateDisplay();
	}

	public void buscar(View v) {
		Intent intent = new Intent(getBaseContext(), Trenrutas.class);
		((MoverriberaAplicacion) getApplication()).trackEventGoogleAnalytics(this,"Tren", torigen,tdestino,0);
		intent.putExtra("origen", origen + "");
		intent.putExtra("torigen", torigen);
		intent.putExtra("destino", destino + "");
		intent.putExtra("tdestino", tdestino);
		intent.putExtra("dia", dia + "");
		intent.putExtra("tdia", tdia);

		startActivityForResult(intent, 0);
	}

	public void recomendacion(View v) {
		Intent intent = new Intent(getBaseContext(), InfoTren.class);
		startActivityForResult(intent, 0);
	}
	private void updateDisplay() {
		tvfecha.setText(new StringBuilder().append(mDay).append("/").append(mMonth + 1).append("/").append(mYear).append(""));
		int dayOfWeek=new GregorianCalendar(mYear, mMonth, mDay).get(GregorianCalendar.DAY_OF_WEEK) ;
		// Converts Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7: Monday (2) gives
		// (2+5)%7+1 = 1, Sunday (1) gives 6%7+1 = 7, Saturday (7) gives 12%7+1 = 6.
		dia=(dayOfWeek+5)%7+1;
		tdia="El "+mDay+"/"+(mMonth + 1)+"/"+mYear;
		// Choosing by date greys out and disables the weekday selector; choosing a weekday does
		// the same to the date selector.
		tvdia.setClickable(false);
		tvdia.setTextColor(Color.GRAY);
		activarBoton();
		Log.d("fechaI", fecha + "");
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Only DATE_DIALOG_ID builds a dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d("entra3", "3");
		Dialog dialog1 = null;
		switch (id) {
		

		case DATE_DIALOG_ID:

			dialog1 = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;

		
		}
		return dialog1;
	}

	/**
	 * id 1 (origin) and 2 (destination) list the localities, and 3 lists the weekdays; in the
	 * click handler every id other than 1 and 2 is treated as a weekday.
	 */
	public void mostrarPop(final int id) {
		LinearLayout contenedor = new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		final ListView mListview = new ListView(this);
		List<String> enviar = localidades;
		if (id == 3)
			enviar = dias;

		final ArrayAdapter<String> adpter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, enviar);

		mListview.setAdapter(adpter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				pos = position;
				if (id == 1) {
					tvorigen.setText("");
					tvorigen.setText(adpter.getItem(position));
					torigen=adpter.getItem(position);
					// The adapter lists localidades in order, so position also indexes the
					// matching id in localidadesid; that id must be integer text.
					origen = Integer.parseInt(localidadesid.get(position));
				} else if (id == 2) {
					tvdestino.setText("");
					tvdestino.setText(adpter.getItem(position));
					tdestino=adpter.getItem(position);
					destino = Integer.parseInt(localidadesid.get(position));
				} else {
					tvdia.setText("");
					tvdia.setText(adpter.getItem(position));
					dia=position+1;
					tdia="Los "+adpter.getItem(position);
					tvfecha.setClickable(false);
					tvfecha.setTextColor(Color.GRAY);
				}
				activarBoton();
				mAlertDialog.dismiss();
			}
		});
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		AlertDialog.Builder mBuider = new AlertDialog.Builder(this);
		if (id == 1)
			mBuider.setTitle("Selecciona origen");
		if (id == 2)
			mBuider.setTitle("Selecciona destino");
		contenedor.addView(mListview);
		mBuider.setView(contenedor);
		mAlertDialog = mBuider.create();

		lp.copyFrom(mAlertDialog.getWindow().getAttributes());
		mAlertDialog.show();

	}

	private void activarBoton() {
		// Only enables the search button; no branch disables it again.
		if (origen > 0 && destino > 0 && dia> 0) {
			
			tvbuscar.setClickable(true);
			tvbuscar.setBackgroundResource(R.drawable.botonactivado);
		}
	}
	public void volver(View v) {
		finish();
	}

	public void btnrealidadaumentada(View v) {
		((MoverriberaAplicacion) getApplication()).irRA(this);
	}

	/**
	 * Joins the node values of all children of dato in order, which for an element holding plain
	 * text is that text.
	 */
	private String obtenerTexto(Node dato) {
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		for (int k = 0; k < fragmentos.getLength(); k++)
			texto.append(fragmentos.item(k).getNodeValue());
		return texto.toString();
	}
	public void pagprincipal(View v) {
		((MoverriberaAplicacion) getApplication()).reiniciar();
	}
}
