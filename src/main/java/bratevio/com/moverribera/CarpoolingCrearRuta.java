/*
 * Screen for creating a new carpooling route or editing an existing one, chosen by the Ruta extra
 * (0 creates, above 0 edits). onCreate shows a progress dialog, pre-fills the form from extras in
 * edit mode, and starts two SOAP worker threads: one loads localities, the other loads the user's
 * phone and contact preference. A 30-second TimerTask guards both loads. Field pickers (mostrarPop
 * list popups, date and time dialogs) write numeric codes into the pos* fields and service-ready
 * strings into finiselect, ffinselect, hiniselect and hfinselect. crearRuta validates those fields
 * in a fixed order and starts the insert or edit thread under its own 30-second timer. Workers
 * report back through Handlers built on the UI thread, which touch the views and dismiss the
 * progress dialog.
 */
package bratevio.com.moverribera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * All form state lives in fields shared by UI callbacks, the worker threads and the handlers, so a
 * value set by a picker is what the worker thread later sends.
 */
public class CarpoolingCrearRuta extends Activity{
	
	// seccion declaracion variables---------------------------------------------------------------------
	TextView selectorigen, selectdestino, selecttipo, selectplazas,
			selectperiodicidad, selectfechainicio,
			selectfechafin, selecthorainicio, selecthorafin, selectfumador,
			selectmodalidad, selectcontacto,emailtxt;
	/**
	 * nombreorigen and nombredestino receive the locality names picked in mostrarPop.
	 */
	String nombreorigen,nombredestino,fonouser,emailuser;
	/**
	 * Holds the most recent list popup; each picker method opens a new popup only when this is
	 * null or not showing.
	 */
	AlertDialog mAlertDialog;
	/**
	 * Locality names appended by leerlocalidades in the same order as listid, so a popup row
	 * position indexes both lists; origin and destination popups share this list.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Locality ids as strings; mostrarPop parses the one at the tapped position into posorigen or
	 * posdestino.
	 */
	List<String> listid = new ArrayList<String>();
	String[] items;
	boolean[] itemsChecked;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0,DATE_FIN_DIALOG_ID=1,HORA_DIALOG_ID=2,HORA_FIN_DIALOG_ID=3;
	/**
	 * Tell the shared date and time listeners which field a pick belongs to; the click method sets
	 * them before the user can confirm the dialog, and the listener clears them afterwards.
	 */
	boolean fechai=false,fechaf=false,horai=false,horaf=false;
	/**
	 * Current picker value, seeded with the present date and time in onCreate and overwritten by
	 * every pick; all four dialogs share it.
	 */
	private int mYear,mMonth, mDay,mhour,mminute;

	EditText fonotxt,otrostxt;
	/**
	 * ruta 0 means create and above 0 means edit. posorigen, posdestino and posplazas use 0 for
	 * "not chosen" (crearRuta requires at least 1), while postipo, posfumador and posmodalidad use
	 * -1.
	 */
	int ruta=0,posorigen=0, posdestino=0, postipo=-1,posplazas=0, posfumador=-1, posmodalidad=-1;
	/**
	 * 0 means not chosen; 1 email only, 2 phone only, 3 both (popup position plus one, or the
	 * server's mostrar_datos).
	 */
	int poscontacto = 0;
	CheckBox cbestado;
	/**
	 * Sent only by the edit request; crearRuta sets it to 0 when cbestado is ticked.
	 */
	int estado = 1;
	String filtros = "";
	/**
	 * Dates are kept as year-month-day text for the service and times as hour:minute text; an
	 * empty string means the field is unset and drives the checks in crearRuta.
	 */
	String finiselect="",ffinselect="",hiniselect="",hfinselect="",otros="";
	/**
	 * task guards the two initial loads and task3 guards the insert or edit call; the handlers
	 * cancel them when a reply arrives.
	 */
	TimerTask task=null,task3=null;
	Resources r;
	
	//datos para volver a la ficha
	String Idusuario,Nameusuario,Emailusuario;
	// fin seccion declaracion variables-----------------------------------------------------------------

	// web ------------------------------------------------------
	String response;
	Handler handler;
	/**
	 * Built in onCreate. localidad and datoscompletosusuario are started there; insertar and
	 * editar are only ever run wrapped in a fresh Thread by crearRuta.
	 */
	Thread localidad,datoscompletosusuario,insertar,editar;
	String autenticacion;
	/**
	 * responseinsertar is written by both insertar and editar and read by
	 * tratarResultadoInsercion; mostrar_datos holds the server text that pintarDatosContacto
	 * parses into poscontacto.
	 */
	String responseinsertar,responselocalidades,responseusuario,periodicidad,telefono,mostrar_datos;
	String email,lunes,martes,miercoles,jueves,viernes,sabado,domingo;
	//Progress Bar
	private ProgressDialog progreso;
	
	// termina web ------------------------------------------------



	// seccion calendario---------------------------------------------------------------------
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Shared by both date dialogs: the value is stored first, then whichever of fechai or
		// fechaf is set decides whether the start or end field is refreshed, and that flag is
		// cleared so a later pick is not misrouted.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;		
			if (fechai){
				updateDisplay();
				fechai=false;	
			}
			if(fechaf){
				updateDisplayFin();
				fechaf=false;	
			}
			
			Log.d("entra4","4");
		}
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener(){

		// Same routing as the date listener, using horai and horaf to choose between the outbound
		// and return time fields.
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mhour=hourOfDay;
			mminute=minute;
			if (horai){
				updatetimeinicial();
				horai=false;	
			}
			if(horaf){
				updatetimefinal();
				horaf=false;
			}	
		}
	};
	// fin seccion calendario-----------------------------------------------------------------
	
	// seccion web------------------------------------------------------------------------------------------------------------
	Handler handlerTimeout=new Handler() {
		// Reached from the load timer, from a failing load thread or from a failed user-data
		// parse; it stops the timer, drops the spinner and shows a connectivity alert on the UI
		// thread.
		public void handleMessage(Message msg) {
			task.cancel();
			progreso.dismiss();
			((MoverriberaAplicacion) getApplication()).alert(
					"Error",
					"Compruebe su conexión a internet",
					CarpoolingCrearRuta.this);
		}
	};
	/**
	 * Counterpart of handlerTimeout for the insert or edit call, cancelling task3 instead of task.
	 */
	Handler handlerTimeout2=new Handler() {
		public void handleMessage(Message msg) {
			task3.cancel();
			progreso.dismiss();
			((MoverriberaAplicacion) getApplication()).alert(
					"Error",
					"Compruebe su conexión a internet",
					CarpoolingCrearRuta.this);
		}
	};
		
	/**
	 * Runs on the UI thread after the locality reply. The spinner is dismissed only if the
	 * user-data thread has finished, so it stays up until both loads are done; then the XML is
	 * parsed into list and listid.
	 */
	Handler handlerlocalidades = new Handler() {
		public void handleMessage(Message msg) {
			// Cancelling here stops the timer for both loads, so once either reply arrives the
			// 30-second limit no longer applies to the other.
			task.cancel();
			if(!datoscompletosusuario.isAlive())
				progreso.dismiss();
			leerlocalidades(responselocalidades);
		}
	};
	/**
	 * Mirror of handlerlocalidades for the user-data reply: fills phone and email, dismisses the
	 * spinner only if the locality thread is no longer alive, and applies the saved contact
	 * preference.
	 */
	Handler pintarDatosContacto = new Handler() {
		public void handleMessage(Message msg) {
			fonotxt.setText(telefono);
			emailtxt.setText(Emailusuario);
			task.cancel();
			if(!localidad.isAlive())
				progreso.dismiss();
			// Taking the server value lets crearRuta pass the contact check without the user
			// reopening the popup; values 1, 2 and 3 also set the label, and 0 leaves the label
			// unchanged.
			poscontacto=Integer.parseInt(mostrar_datos);
			if(poscontacto>0){
				if(poscontacto==1){
					selectcontacto.setText("mostrar sólo email");
				}else if(poscontacto==2){
					selectcontacto.setText("mostrar sólo teléfono");
				}else if(poscontacto==3){
					selectcontacto.setText("mostrar ambos");
				}
			}
			Log.d("mostrar datos","mostrar datos "+mostrar_datos);
		}
	};
	/**
	 * Success is decided by exact text: the reply, trimmed and with carriage returns and line
	 * feeds removed, must equal the fixed OK document; any other content, including spaces between
	 * tags, shows the failure alert.
	 */
	Handler tratarResultadoInsercion = new Handler() {
		public void handleMessage(Message msg) {
			task3.cancel();
			progreso.dismiss();
			if (responseinsertar.toString()
					.trim()
					.replace("\r", "")
					.replace("\n", "")
					.replace("\r\n", "")
					.equals("<?xml version=\"1.0\"?><xml><Resultado>OK</Resultado></xml>")) {

				// Hands the user, contact choice and chosen origin and destination ids to the
				// summary screen; this screen is finished so Back does not return to the submitted
				// form.
				Intent intent = new Intent(getBaseContext(),
						CarpoolingFichaResumen.class);
				intent.putExtra("Idusuario", Idusuario);
				intent.putExtra("Nameusuario", Nameusuario);
				intent.putExtra("Emailusuario", Emailusuario);
				intent.putExtra("telefono", telefono);
				intent.putExtra("poscontacto", poscontacto+"");
				intent.putExtra("Posorigen", posorigen);
				intent.putExtra("Posdestino", posdestino);
				finish();
				startActivityForResult(intent, 0);

			} else {
				((MoverriberaAplicacion) getApplication()).alert("Error",
					"No se ha podido llevar a cabo la creación de la ruta.", CarpoolingCrearRuta.this);
			}

		}
	};

	// fin seccion web-----------------------------------------------------------------------------------------------------

	// seccion pantalla-------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crearcarpooling);
		
		r=getResources();
		
		((MoverriberaAplicacion) this.getApplication())
		.trackPageGoogleAnalytics(CarpoolingCrearRuta.this,
				"Carpooling crear ruta");

		// Stays visible until the later of the two load handlers dismisses it, or until a timeout
		// path does.
		progreso = ProgressDialog.show(this, "", r.getString(R.string.ptr_refreshing));
		progreso.show();
		
		// obtengo el idusuario logeado
		Idusuario = getIntent().getStringExtra("Idusuario");
		Nameusuario = getIntent().getStringExtra("Nameusuario");
		Emailusuario = getIntent().getStringExtra("Emailusuario");
		// A positive Ruta switches the screen into edit mode, pre-filling the form below and
		// sending editarRutaCarpooling instead of insertarRutaCarpooling.
		ruta = getIntent().getIntExtra("Ruta", 0);
		
		// seccion calendario
		final Calendar c = Calendar.getInstance();
		// Seeding with the present moment makes the first date or time dialog open on today and
		// now.
		mYear=c.get(Calendar.YEAR);
		mMonth=c.get(Calendar.MONTH);
		mDay=c.get(Calendar.DAY_OF_MONTH);
		mhour=c.get(Calendar.HOUR_OF_DAY);
		mminute=c.get(Calendar.MINUTE);
		//fin calendario
		
		selectorigen = (TextView) findViewById(R.id.selectorigen);
		selectdestino = (TextView) findViewById(R.id.selectdestino);
		selecttipo = (TextView) findViewById(R.id.selecttipo);
		selectplazas = (TextView) findViewById(R.id.selectplazas);
		selectfechainicio = (TextView) findViewById(R.id.selectfechainicio);
		selectfechafin = (TextView) findViewById(R.id.selectfechafin);
		selecthorainicio = (TextView) findViewById(R.id.selecthorainicial);
		selecthorafin = (TextView) findViewById(R.id.selecthorafinal);
		selectfumador = (TextView) findViewById(R.id.selectfumador);
		selectmodalidad = (TextView) findViewById(R.id.selectmodalidad);
		selectcontacto = (TextView) findViewById(R.id.selectcontacto);
		fonotxt = (EditText) findViewById(R.id.txt_fono);
		emailtxt = (TextView) findViewById(R.id.txt_email);
		otrostxt=(EditText) findViewById(R.id.txt_otros);
		cbestado=(CheckBox) findViewById(R.id.estado);
		
		emailtxt.setText(Emailusuario);
		
		TextView titulo = (TextView) findViewById(R.id.usuariologin);
		titulo.setText("usuario "+Nameusuario);
		
		// Edit mode: every field is restored from extras, and the status checkbox is made visible
		// here so the route can be marked inactive.
		if(ruta>0){
			cbestado.setVisibility(View.VISIBLE);
			selectorigen.setText(getIntent().getStringExtra("Origen"));
			posorigen=getIntent().getIntExtra("idOrigen", 0);
			
			selectdestino.setText(getIntent().getStringExtra("Destino"));
			posdestino=getIntent().getIntExtra("idDestino", 0);
			
			// Same codes as the tipo popup: 0 shows Ida and any other value shows Ida y vuelta.
			postipo=getIntent().getIntExtra("Tipo", 0);
			if(postipo==0)
				selecttipo.setText("Ida");
			else
				selecttipo.setText("Ida y vuelta");
			
			otrostxt.setText(getIntent().getStringExtra("Otros"));
			
			// Stored count matches the plazas popup code (position plus one), so 1 to 6 round-trip
			// unchanged.
			posplazas=getIntent().getIntExtra("Nro_plazas", 0);
			selectplazas.setText(getIntent().getIntExtra("Nro_plazas", 0)+"");
			
			// finiselect keeps the raw extra while the label shows it reformatted to dd/MM/yyyy by
			// formatear.
			finiselect=getIntent().getStringExtra("Fecha_inicio");
			selectfechainicio.setText(formatear(getIntent().getStringExtra("Fecha_inicio")));
			// An all-zero end date becomes an empty string so crearRuta skips the end-date checks;
			// the label shows 00/00/0000 via formatear.
			ffinselect=getIntent().getStringExtra("Fecha_fin").replace("0000-00-00", "");
			selectfechafin.setText(formatear(getIntent().getStringExtra("Fecha_fin")));
			
			hiniselect=getIntent().getStringExtra("Hora_ida");
			selecthorainicio.setText(getIntent().getStringExtra("Hora_ida"));
			hfinselect=getIntent().getStringExtra("Hora_Vuelta");
			selecthorafin.setText(getIntent().getStringExtra("Hora_Vuelta"));
			
			// Fumador 1 shows Si and anything else No, matching the popup order No then Si;
			// modalidad 0 likewise matches the first popup row.
			posfumador=getIntent().getIntExtra("Fumador", -1);
			if(posfumador==1)
				selectfumador.setText("Si");
			else
				selectfumador.setText("No");
			
			posmodalidad=getIntent().getIntExtra("Modalidad", -1);
			if(posmodalidad==0)
				selectmodalidad.setText("Turnar vehículo");
			else
				selectmodalidad.setText("Compartir gastos de gasolina-gasoil");
			
			CheckBox ch1 = (CheckBox) findViewById(R.id.l);
			CheckBox ch2 = (CheckBox) findViewById(R.id.m);
			CheckBox ch3 = (CheckBox) findViewById(R.id.x);
			CheckBox ch4 = (CheckBox) findViewById(R.id.j);
			CheckBox ch5 = (CheckBox) findViewById(R.id.v);
			CheckBox ch6 = (CheckBox) findViewById(R.id.s);
			CheckBox ch7 = (CheckBox) findViewById(R.id.d);
			
			// Each digit 1 to 7 in the extra ticks one box, with 1 the l box and 7 the d box;
			// crearRuta sends the selection back as letters instead.
			String dias=getIntent().getStringExtra("Periodicidad");
			Log.d("dias",dias);
			
			if(dias.contains("1"))
				ch1.setChecked(true);
			if(dias.contains("2"))
				ch2.setChecked(true);
			if(dias.contains("3"))
				ch3.setChecked(true);
			if(dias.contains("4"))
				ch4.setChecked(true);
			if(dias.contains("5"))
				ch5.setChecked(true);
			if(dias.contains("6"))
				ch6.setChecked(true);
			if(dias.contains("7"))
				ch7.setChecked(true);
			
			// Same button and same crearRuta handler; only the label changes, and crearRuta picks
			// editar because ruta is positive.
			TextView action=(TextView)findViewById(R.id.btn_crear);
			action.setText("guardar");
			
		}
		

		// Calls buscarLocalidades over SOAP 1.1, stores the string reply and posts
		// handlerlocalidades so parsing and view work happen on the UI thread; any exception posts
		// handlerTimeout instead.
		localidad = new Thread() {
			public void run() {


					Log.e("entra","entra a localidades");
					// Create request
					String NAMESPACE = "urn:entecsa";
					String METHOD_NAME = "buscarLocalidades";
					String SOAP_ACTION = "urn:buscarLocalidades#buscarLocalidades"; 
					String URL = "https://rutas-ws.example/WS/server.php";
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("entrada", 1); 
					// Create envelope
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request); 
					// Create HTTP Transport
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
					try {
						List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
						// HTTP Basic authorization built by Base64-encoding a fixed credential
						// string; all four worker threads build the same header.
						HeaderProperty header = new HeaderProperty(
								"Authorization", "Basic "
										+ Base64.encode("WS_USER:WS_PASSWORD".getBytes()));
						headerListlocalidad.add(header);
						// Make WS call
						androidHttpTransport.call(SOAP_ACTION, envelope,
								headerListlocalidad);
						responselocalidades = (String) envelope.getResponse();
						Log.d("respuesta ws","respuesta ws "+ responselocalidades.toString().trim()
								.replace("\r", "").replace("\n", "")
								.replace("\r\n", "")+"------"+androidHttpTransport.responseDump);
						handlerlocalidades.sendEmptyMessage(0);
						
					} catch (Exception e) {
						handlerTimeout.sendEmptyMessage(0);
						Log.d("respuesta ws","respuesta ws error "+androidHttpTransport.responseDump+"----------"+ e.getMessage());
						e.printStackTrace();
					}

			}

		};
		
		// Requests the logged-in user's record by id_user, then parses it on this worker thread
		// through usuarioficha, which posts pintarDatosContacto on success or handlerTimeout on
		// failure.
		datoscompletosusuario = new Thread() {
			public void run() {

					// Create request
					String NAMESPACE = "urn:entecsa";
					String METHOD_NAME = "datosUsuario ";
					String SOAP_ACTION = "urn:buscarLocalidades#buscarLocalidades"; 
					String URL = "https://rutas-ws.example/WS/server.php";
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("id_user",Idusuario);
					// Create envelope
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request); 
					// Create HTTP Transport
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
					try {
						List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
						HeaderProperty header = new HeaderProperty(
								"Authorization", "Basic "
										+ Base64.encode("WS_USER:WS_PASSWORD".getBytes()));
						headerListlocalidad.add(header);
						// Make WS call
						androidHttpTransport.call(SOAP_ACTION, envelope,
								headerListlocalidad);
						String respuesta = (String) envelope.getResponse();
						usuarioficha(respuesta);
					} catch (Exception e) {
						handlerTimeout.sendEmptyMessage(0);
						Log.d("respuesta ws","respuesta ws error "+androidHttpTransport.responseDump+"----------"+ e.getMessage());
						e.printStackTrace();
					}

			}

		};
		
		// Reads every form field at send time from this worker thread; estado is sent as "1" and
		// the contact code as text, and the reply goes to tratarResultadoInsercion while any
		// exception posts handlerTimeout2.
		insertar = new Thread() {
			public void run() {
				try {
					// Create request
					String NAMESPACE = "urn:entecsa";
					String METHOD_NAME = "insertarRutaCarpooling";
					String SOAP_ACTION = "urn:insertarRutaCarpooling#insertarRutaCarpooling";
					String URL = "https://rutas-ws.example/WS/server.php";
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("origen", posorigen + "");
					request.addProperty("destino",posdestino + "");
					request.addProperty("usuario", Idusuario);
					request.addProperty("tipo", postipo + "");
					request.addProperty("otros", otrostxt.getText().toString());
					request.addProperty("estado", "1");
					request.addProperty("nro_plazas", posplazas + "");
					request.addProperty("fecha_inicio", finiselect);
					request.addProperty("fecha_fin", ffinselect);
					request.addProperty("hora_ida", hiniselect);
					request.addProperty("hora_vuelta", hfinselect);

					request.addProperty("fumador", posfumador + "");
					request.addProperty("modalidad", posmodalidad + "");
					request.addProperty("periodicidad", periodicidad);
					request.addProperty("telefono", fonotxt.getText().toString());
					request.addProperty("mostrar", poscontacto + "");

					// Create envelope
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request); // prepare request
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
					List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
					HeaderProperty header = new HeaderProperty("Authorization","Basic "
									+ Base64.encode("WS_USER:WS_PASSWORD".getBytes()));
					headerListlocalidad.add(header); // Add HeaderProperties
					androidHttpTransport.call(SOAP_ACTION, envelope,
							headerListlocalidad); // Make WS call
					// get the result in case of string:
					responseinsertar = (String) envelope.getResponse();
					tratarResultadoInsercion.sendEmptyMessage(0);
				} catch (Exception e) {
					handlerTimeout2.sendEmptyMessage(0);
					e.printStackTrace();
				}

			}
		};
		
		// Same payload as insertar plus the route id; estado comes from the status checkbox and
		// the contact code is added as an int.
		editar = new Thread() {
			public void run() {
				try {
					// Create request
					String NAMESPACE = "urn:entecsa";
					String METHOD_NAME = "editarRutaCarpooling";
					String SOAP_ACTION = "urn:editarRutaCarpooling#editarRutaCarpooling";
					String URL = "https://rutas-ws.example/WS/server.php";
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("ruta", ruta);
					request.addProperty("origen", posorigen + ""); // origen
					request.addProperty("destino", posdestino + ""); // destino
					request.addProperty("usuario", Idusuario);
					request.addProperty("tipo", postipo + ""); // tipo
					otrostxt = (EditText) findViewById(R.id.txt_otros);
					request.addProperty("otros", otrostxt.getText().toString()); // otros
					request.addProperty("estado", estado + "");
					request.addProperty("nro_plazas", posplazas + "");
					request.addProperty("fecha_inicio", finiselect);
					request.addProperty("fecha_fin", ffinselect);
					request.addProperty("hora_ida", hiniselect);
					request.addProperty("hora_vuelta", hfinselect);

					request.addProperty("fumador", posfumador + "");
					request.addProperty("modalidad", posmodalidad + "");
					request.addProperty("periodicidad", periodicidad);
					request.addProperty("telefono", fonotxt.getText().toString());
					request.addProperty("mostrar", poscontacto);

					// Create envelope
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request); // prepare request
					HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
					List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
					HeaderProperty header = new HeaderProperty("Authorization","Basic "
									+ Base64.encode("WS_USER:WS_PASSWORD".getBytes()));
					headerListlocalidad.add(header); // Add HeaderProperties
					androidHttpTransport.call(SOAP_ACTION, envelope,
							headerListlocalidad); // Make WS call
					// get the result in case of string:
					responseinsertar = (String) envelope.getResponse();
					Log.d("respuesta EDITRUTA","respuesta EDITRUTA "+ responseinsertar.toString().trim()
							.replace("\r", "").replace("\n", "")
							.replace("\r\n", "")+"------"+androidHttpTransport.responseDump);
					tratarResultadoInsercion.sendEmptyMessage(0);
				} catch (Exception e) {
					Log.d("respuesta ws","respuesta ws error "+ "insertar ----------" + e.getMessage());
					e.printStackTrace();
					handlerTimeout2.sendEmptyMessage(0);
				}

			}

		};
		
		// After 30000 ms interrupts both load threads and posts handlerTimeout; the success
		// handlers cancel it first when a reply arrives in time.
		task=new TimerTask() {
			
			@Override
			public void run() {
				datoscompletosusuario.interrupt();
				localidad.interrupt();
				handlerTimeout.sendEmptyMessage(0);
			}
		};
		try{
			 // The timer is armed before the threads start so even an immediate hang is covered.
			 new Timer().schedule(task, 30000);
			 datoscompletosusuario.start();
			 localidad.start();
		}catch(Exception e){
			Log.d("Timeout","Timeout datoscompletosusuario o localidad");
		}

	}

	/**
	 * Builds a one-column list dialog whose id (1 to 7) picks both the title and the field a tap
	 * updates. Codes: origin and destination come from listid, tipo, fumador and modalidad use the
	 * position, plazas and contacto use position plus one; tapping "3" in plazas is position 2, so
	 * posplazas becomes 3.
	 */
	@SuppressWarnings("deprecation")
	public void mostrarPop(final int id, final List<String> list) {
		final LinearLayout contenedor = new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		ListView mListview = new ListView(this);
		final ArrayAdapter<String> adpter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		mListview.setAdapter(adpter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				if (id == 1) {
					selectorigen.setText("");
					selectorigen.setText(adpter.getItem(position));
					nombreorigen=adpter.getItem(position);
					// Valid because the adapter was built from list, whose order matches listid.
					posorigen = Integer.parseInt(listid.get(position));
				}
				if (id == 2) {
					selectdestino.setText("");
					selectdestino.setText(adpter.getItem(position));
					nombredestino =adpter.getItem(position); 
					posdestino = Integer.parseInt(listid.get(position));
				}
				if (id == 3) {
					selecttipo.setText("");
					selecttipo.setText(adpter.getItem(position));
					postipo = position;
					// Ida (0) greys out and disables the return-time field; Ida y vuelta restores
					// the start-time field's colours and re-enables it.
					if(postipo==0){
						selecthorafin.setClickable(false);
						selecthorafin.setTextColor(Color.LTGRAY);
					}else{
						selecthorafin.setClickable(true);
						selecthorafin.setTextColor(selecthorainicio.getTextColors());
					}
				}
				if (id == 4) {
					selectplazas.setText("");
					selectplazas.setText(adpter.getItem(position));
					posplazas = position + 1;
				}
				if (id == 5) {
					selectfumador.setText("");
					selectfumador.setText(adpter.getItem(position));
					posfumador = position ;
				}
				if (id == 6) {
					selectmodalidad.setText("");
					selectmodalidad.setText(adpter.getItem(position));
					posmodalidad = position ;
				}
				if (id == 7) {
					selectcontacto.setText("");
					selectcontacto.setText(adpter.getItem(position));
					poscontacto = position + 1;
					Log.d("poscontacto", "poscontacto: " + poscontacto);
				}
				// Closing after any pick lets the next picker pass the isShowing guard.
				mAlertDialog.dismiss();
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		AlertDialog.Builder mBuider = new AlertDialog.Builder(this);
		if (id == 1) {
			mBuider.setTitle("Seleccionar origen");
		}
		if (id == 2) {
			mBuider.setTitle("Seleccionar destino");
		}
		if (id == 3) {
			mBuider.setTitle("Seleccionar tipo");
		}
		if (id == 4) {
			mBuider.setTitle("Seleccionar plazas");
		}
		if (id == 5) {
			mBuider.setTitle("Seleccionar fumador");
		}
		if (id == 6) {
			mBuider.setTitle("Seleccionar modalidad");
		}
		if (id == 7) {
			mBuider.setTitle("Seleccionar los datos a mostrar");
		}
		
		contenedor.addView(mListview);
		mBuider.setView(contenedor);
		mAlertDialog = mBuider.create();
		lp.copyFrom(mAlertDialog.getWindow().getAttributes());
		mAlertDialog.show();

	}

	/**
	 * If the locality load has not finished yet, list is empty and the popup shows no rows;
	 * destino behaves the same way.
	 */
	public void origen(View v) {
		if (mAlertDialog == null) {
			mostrarPop(1, list);
			Log.d("IF", "IF");
		} else {
			if (!mAlertDialog.isShowing()) {
				mostrarPop(1, list);
			}
		}

	}

	public void destino(View v) {
		if (mAlertDialog == null) {
			mostrarPop(2, list);
		} else {
			if (!mAlertDialog.isShowing()) {
				mostrarPop(2, list);
			}
		}

	}

	/**
	 * Row order fixes the codes: 0 Ida, 1 Ida y vuelta, matching the edit-mode pre-fill and the
	 * return-time rule in crearRuta.
	 */
	public void tipo(View v) {
		List<String> list3 = new ArrayList<String>();
		list3.add("Ida");
		list3.add("Ida y vuelta");
		if (mAlertDialog == null) {
			mostrarPop(3, list3);
		} else {
			if (!mAlertDialog.isShowing())
				mostrarPop(3, list3);
		}

	}

	/**
	 * Rows 1 to 6 map to posplazas 1 to 6 through the position-plus-one rule in mostrarPop.
	 */
	public void plazas(View v) {
		List<String> list2 = new ArrayList<String>();
		list2.add("1");
		list2.add("2");
		list2.add("3");
		list2.add("4");
		list2.add("5");
		list2.add("6");
		if (mAlertDialog == null) {
			mostrarPop(4, list2);
		} else {
			if (!mAlertDialog.isShowing()) {
				mostrarPop(4, list2);
			}
		}
	}
	
	/**
	 * Activity-managed dialogs are created once per id by onCreateDialog and then reused, so later
	 * openings show the dialog's own last value. updateDisplay runs right away, so opening the
	 * dialog fills the start date with the current picker value even if it is cancelled.
	 */
	public void fechainicio(View v) {
		showDialog(DATE_DIALOG_ID);
		Log.d("antesI",fechaf+"");
		fechai=true;
		fechaf=false;
		updateDisplay();
	}
	
	/**
	 * Same as fechainicio for the end date, using its own dialog id so the two date dialogs keep
	 * separate values.
	 */
	public void fechafin(View v) {
		showDialog(DATE_FIN_DIALOG_ID);
		Log.d("antesFin",fechaf+"");
		fechaf=true;
		fechai=false;
		updateDisplayFin();
	}	

	/**
	 * Fills the outbound time immediately with the current picker value; the dialog pick later
	 * overwrites it through the listener.
	 */
	public void horaida(View v) {
		showDialog(HORA_DIALOG_ID);
		horai=true;
		horaf=false;
		updatetimeinicial();
	}
	
	/**
	 * Reuses HORA_DIALOG_ID, so both time fields share one cached dialog; only the horaf flag
	 * routes the result to the return time.
	 */
	public void horavuelta(View v) {
		showDialog(HORA_DIALOG_ID);
		horaf=true;
		horai=false;
		updatetimefinal();
	}

	/**
	 * No is code 0 and Si is code 1, matching the edit-mode pre-fill where 1 shows Si.
	 */
	public void fumador(View v) {
		List<String> list4 = new ArrayList<String>();
		list4.add("No");
		list4.add("Si");
		if (mAlertDialog == null) {
			mostrarPop(5, list4);
		} else {
			if (!mAlertDialog.isShowing()) {
				mostrarPop(5, list4);
			}
		}
	}

	/**
	 * First row is modalidad 0 and second is 1, the same codes the edit pre-fill reads.
	 */
	public void modalidad(View v) {
		List<String> list5 = new ArrayList<String>();
		list5.add("turnar vehículo");
		list5.add("Compartir gastos de gasolina-gasoil");
		if (mAlertDialog == null) {
			mostrarPop(6, list5);
		} else {
			if (!mAlertDialog.isShowing()) {
				mostrarPop(6, list5);
			}
		}

	}

	/**
	 * After the plus-one mapping, 1 is email only, 2 phone only and 3 both; crearRuta requires a
	 * 9-character phone for codes 2 and 3.
	 */
	public void mostracontacto(View v) {
		List<String> list6 = new ArrayList<String>();
		list6.add("mostrar sólo email");
		list6.add("mostrar sólo teléfono");
		list6.add("mostrar ambos");
		if (mAlertDialog == null) {
			mostrarPop(7, list6);
		} else {
			if (!mAlertDialog.isShowing()) {
				mostrarPop(7, list6);
			}
		}
	}
	/* ==========================================
	 * Seccion calendario
	 ============================================*/

	private void updateDisplay() {
		// Shows d/M/yyyy with the 0-based month shifted to 1-based, and stores year-month-day
		// without zero padding; mMonth 0 and mDay 7 display as "7/1/" plus the year and store as
		// the year plus "-1-7".
		selectfechainicio.setText(
				new StringBuilder()
						// Month is 0 based so add 1
						.append(mDay).append("/").append(mMonth + 1).append("/")
						.append(mYear).append(""));
		finiselect= new StringBuilder().append(mYear).append("-").append(mMonth+1)
				.append("-").append(mDay).toString();
		
		comprobardiaunico();
	}
	
	/**
	 * Date ids open a DatePickerDialog and time ids open a 12-hour TimePickerDialog, all seeded
	 * from the current picker fields; an unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Log.d("entra3","3");
        AlertDialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
            	dialog=new DatePickerDialog(this, mDateSetListener, mYear, mMonth,mDay);
                break;
            case DATE_FIN_DIALOG_ID:
            	dialog=new DatePickerDialog(this, mDateSetListener, mYear, mMonth,mDay);
                break;
            case HORA_DIALOG_ID:
            	dialog=new TimePickerDialog(this, mTimeSetListener, mhour, mminute,false);
                break;
            case HORA_FIN_DIALOG_ID:
            	dialog=new TimePickerDialog(this, mTimeSetListener, mhour, mminute,false);
                break;
        }
        return dialog;
    }
	
	/**
	 * End-date twin of updateDisplay, writing ffinselect in the same unpadded format so string
	 * comparison with finiselect works.
	 */
	private void updateDisplayFin() {
		selectfechafin.setText(
			new StringBuilder()
					// Month is 0 based so add 1
					.append(mDay).append("/").append(mMonth + 1).append("/")
					.append(mYear).append(""));
		
		ffinselect= new StringBuilder().append(mYear).append("-").append(mMonth+1)
			.append("-").append(mDay).toString();
		
		comprobardiaunico();
		
	}
	
	/**
	 * When the start and end strings are equal (a one-day route), ticks only the weekday checkbox
	 * of the picked date and locks all seven boxes; otherwise it unlocks them without changing
	 * their ticks.
	 */
	private void comprobardiaunico(){
		if (ffinselect.equals(finiselect)){
			Calendar calendar = new GregorianCalendar();
			// Only the date matters here; the time of day is irrelevant to DAY_OF_WEEK.
			calendar.set(mYear, mMonth, mDay);// establezco la fecha
			// Calendar numbers weekdays 1 (Sunday) to 7 (Saturday), so 2 maps to the l box and 1
			// to the d box below.
			int diasemana = calendar.get(Calendar.DAY_OF_WEEK);
			Log.d("diasemana", "diasemana: "+diasemana);
			CheckBox ch1 = (CheckBox) findViewById(R.id.l);
			if (diasemana==2)
				ch1.setChecked(true);
			else
				ch1.setChecked(false);
			ch1.setClickable(false);
			
			CheckBox ch2 = (CheckBox) findViewById(R.id.m);
			if (diasemana==3)
				ch2.setChecked(true);
			else
				ch2.setChecked(false);
			ch2.setClickable(false);
			
			CheckBox ch3 = (CheckBox) findViewById(R.id.x);
			if (diasemana==4)
				ch3.setChecked(true);
			else
				ch3.setChecked(false);
			ch3.setClickable(false);
			
			CheckBox ch4 = (CheckBox) findViewById(R.id.j);
			if (diasemana==5)
				ch4.setChecked(true);
			else
				ch4.setChecked(false);
			ch4.setClickable(false);
			
			CheckBox ch5 = (CheckBox) findViewById(R.id.v);
			if (diasemana==6)
				ch5.setChecked(true);
			else
				ch5.setChecked(false);
			ch5.setClickable(false);
			
			CheckBox ch6 = (CheckBox) findViewById(R.id.s);
			if (diasemana==7)
				ch6.setChecked(true);
			else
				ch6.setChecked(false);
			ch6.setClickable(false);
			
			CheckBox ch7 = (CheckBox) findViewById(R.id.d);
			if (diasemana==1)
				ch7.setChecked(true);
			else
				ch7.setChecked(false);
			ch7.setClickable(false);
		} else {
			((CheckBox) findViewById(R.id.l)).setClickable(true);
			((CheckBox) findViewById(R.id.m)).setClickable(true);
			((CheckBox) findViewById(R.id.x)).setClickable(true);
			((CheckBox) findViewById(R.id.j)).setClickable(true);
			((CheckBox) findViewById(R.id.v)).setClickable(true);
			((CheckBox) findViewById(R.id.s)).setClickable(true);
			((CheckBox) findViewById(R.id.d)).setClickable(true);
		}
	}
	
	/**
	 * Pads minutes below 10 with a zero but not hours: 9 and 5 give "9:05", while 14 and 30 give
	 * "14:30"; the label text is copied into hiniselect for the request.
	 */
	public void updatetimeinicial(){
		if(mminute<10){
			selecthorainicio.setText(
				new StringBuilder()
						.append(mhour).append(":").append("0").append(mminute));
		}
		else
			selecthorainicio.setText(
					new StringBuilder()
							.append(mhour).append(":").append(mminute));
		hiniselect=selecthorainicio.getText().toString();
	}
	
	/**
	 * Same formatting for the return time, stored in hfinselect, which crearRuta requires when
	 * tipo is 1.
	 */
	public void updatetimefinal(){
		if(mminute<10){
			selecthorafin.setText(
					new StringBuilder()
							.append(mhour).append(":").append("0").append(mminute));
		}
		else
			selecthorafin.setText(
					new StringBuilder()
							.append(mhour).append(":").append(mminute));
		hfinselect=selecthorafin.getText().toString();
	}

	/* ==========================================
	 * Fin Seccion calendario
	 ============================================*/

	public void leerlocalidades(String xml) { // leo las localidades
		// For each localidad element, takes the text of its id and nombre children and appends
		// both, so a missing child adds "" and the two lists stay aligned. An exception stops
		// parsing and keeps whatever was appended so far.
		Log.d("localidades","entra");	
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(xml)));
			Element root = doc.getDocumentElement();

			// creo un nodelist que solo contenga la etiqueta localidad
			NodeList items = root.getElementsByTagName("localidad");
			for (int i = 0; i < items.getLength(); i++) {

				// creo un nodelist que contenga los hijos de localidad
				NodeList datosPlacemark = items.item(i).getChildNodes();
				String id = "";
				String nombre = "";
				for (int j = 0; j < datosPlacemark.getLength(); j++) {
					Node dato = datosPlacemark.item(j);
					String etiqueta = dato.getNodeName();

					if (etiqueta.equals("id")) {
						id = obtenerTexto(dato);
						Log.d("id", id);
					} else if (etiqueta.equals("nombre")) {
						// Re-encodes the name with the platform default charset and reads those
						// bytes back as UTF-8.
						nombre = new String(obtenerTexto(dato).getBytes(), "UTF-8");
						Log.d("nombre", nombre);
					}

				}
				list.add(nombre);
				listid.add(id);
			}
			selectorigen = (TextView) findViewById(R.id.selectorigen);
			selectdestino = (TextView) findViewById(R.id.selectdestino);
			selecttipo = (TextView) findViewById(R.id.selecttipo);
			selectplazas = (TextView) findViewById(R.id.selectplazas);
			selectfumador = (TextView) findViewById(R.id.selectfumador);
			selectmodalidad = (TextView) findViewById(R.id.selectmodalidad);
			selectcontacto = (TextView) findViewById(R.id.selectcontacto);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the worker thread: reads the first telefono and mostrar_datos elements, then posts
	 * to the UI thread. A missing element gives a null node and an exception in obtenerTexto,
	 * which the catch turns into handlerTimeout.
	 */
	public void usuarioficha(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(xml)));
			Element root = doc.getDocumentElement();

			telefono = obtenerTexto(root.getElementsByTagName("telefono").item(0));
			Log.d("telefono_", telefono);
			mostrar_datos = obtenerTexto(root.getElementsByTagName("mostrar_datos").item(0));
			Log.d("mostrar_datos_", mostrar_datos);
			
			pintarDatosContacto.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			handlerTimeout.sendEmptyMessage(0);
		}
	}

	/**
	 * Joins the values of the direct children of the node, so split text or CDATA pieces are
	 * merged and an empty element returns ""; a nested element child contributes the text "null"
	 * because DOM elements have no node value.
	 */
	private String obtenerTexto(Node dato) {
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		for (int k = 0; k < fragmentos.getLength(); k++) {
			texto.append(fragmentos.item(k).getNodeValue());
		}
		return texto.toString();
	}

	/**
	 * Validates in a fixed order and stops at the first failing rule with an alert. The trimmed
	 * phone field replaces the server phone, and a ticked status box sets estado to 0.
	 */
	public void crearRuta(View v){
		telefono=fonotxt.getText().toString().trim();
		if(cbestado.isChecked())
			estado=0;
		
		// First group of checks: origin and destination chosen and different, tipo chosen, return
		// time required for Ida y vuelta, at least one seat, and a start date.
		if (posorigen <1) {
			((MoverriberaAplicacion) getApplication()).alert("Error",
					"Rellene el campo origen.", this);

		} else if (posdestino < 1) {
			((MoverriberaAplicacion) getApplication()).alert("Error",
					"Rellene el campo destino.", this);

		} else if (posorigen == posdestino) {
			((MoverriberaAplicacion) getApplication()).alert("Error",
					"Origen y destino no pueden ser iguales.", this);

		} else if (postipo < 0) {
			((MoverriberaAplicacion) getApplication()).alert("Error",
					"Debe indicar si la ruta es sólo de ida o de ida y vuelta", this);

		} else if (postipo==1 && hfinselect.length()==0) {
			((MoverriberaAplicacion) getApplication()).alert("Error",
					"Debe el campo hora de vuelta", this);

		} else if (posplazas < 1) {
			((MoverriberaAplicacion) getApplication()).alert("Error",
					"Rellene el campo número de plazas.", this);

		} else if (finiselect.length()==0){
			((MoverriberaAplicacion) getApplication()).alert("Error",
					"Rellene el campo fecha de inicio.", this);
		} else {

			// Today is truncated to midnight by formatting and re-parsing; a start date before
			// that is rejected only when creating, so edits may keep a past start. Parsing with
			// yyyy-MM-dd still accepts the unpadded "-3-5" style text from updateDisplay, and a
			// ParseException is only printed.
			try {
				Date currentDate = new Date();
				SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
				currentDate = formatoDelTexto.parse(formatoDelTexto.format(currentDate));
				Date finDate = formatoDelTexto.parse(finiselect);
				if (currentDate.getTime() > finDate.getTime() && ruta==0) { 
					((MoverriberaAplicacion) getApplication()).alert("Error",
							"No puede seleccionar un día pasado.", this);
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// End-date checks apply to both create and edit: not before today and not before the
			// start date; an end date equal to the start passes.
			if(ffinselect.length()!=0){ // si la fecha fin no tiene longitud entonces no la compruebo
				try {
					Date currentDate = new Date();
					SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
					currentDate = formatoDelTexto.parse(formatoDelTexto.format(currentDate));
					Date finDate = formatoDelTexto.parse(ffinselect);
					Date finiDate = formatoDelTexto.parse(finiselect);
					if (currentDate.getTime() > finDate.getTime()) { 
						((MoverriberaAplicacion) getApplication()).alert("Error",
								"No puede seleccionar un día pasado.", this);
						return;
					} else if (finDate.getTime() < finiDate.getTime()){
						((MoverriberaAplicacion) getApplication()).alert("Error", "No puede seleccionar una fecha fin anterior a la de inicio.", this);
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// Second group: start time, fumador and modalidad chosen, a contact choice made, and
			// an exactly 9-character phone when the phone is shown (codes 2 and 3); email-only
			// skips the phone length check.
			if (hiniselect.length()==0 ) {
				((MoverriberaAplicacion) getApplication()).alert("Error",
						"Rellene el campo hora de inicio.", this);

			} else if (posfumador < 0) {
				((MoverriberaAplicacion) getApplication()).alert("Error",
						"Rellene el campo fumador.", this);

			} else if (posmodalidad < 0) {
				((MoverriberaAplicacion) getApplication()).alert("Error",
						"Rellene el campo modalidad.", this);

			}  else if (poscontacto == 0) {
				((MoverriberaAplicacion) getApplication()).alert("Error",
						"Debe seleccionar los datos de su conctacto que quiere mostrar", this);

			}  else if (poscontacto>1 && telefono.length()!=9) {
				((MoverriberaAplicacion) getApplication()).alert("Error",
						"Debe introducir un teléfono correcto", this);

			}  else {
				// Builds the weekday string in fixed order L M X J V S D from the ticked boxes;
				// Monday and Friday ticked give "LV", and no ticks triggers the periodicity alert.
				periodicidad = "";
				CheckBox ch1 = (CheckBox) findViewById(R.id.l);
				if (ch1.isChecked())
					periodicidad += "L";
				CheckBox ch2 = (CheckBox) findViewById(R.id.m);
				if (ch2.isChecked())
					periodicidad += "M";
				CheckBox ch3 = (CheckBox) findViewById(R.id.x);
				if (ch3.isChecked())
					periodicidad += "X";
				CheckBox ch4 = (CheckBox) findViewById(R.id.j);
				if (ch4.isChecked())
					periodicidad += "J";
				CheckBox ch5 = (CheckBox) findViewById(R.id.v);
				if (ch5.isChecked())
					periodicidad += "V";
				CheckBox ch6 = (CheckBox) findViewById(R.id.s);
				if (ch6.isChecked())
					periodicidad += "S";
				CheckBox ch7 = (CheckBox) findViewById(R.id.d);
				if (ch7.isChecked())
					periodicidad += "D";
				if (periodicidad.equals("")) {
					((MoverriberaAplicacion) getApplication()).alert("Error",
							"Seleccione la periodicidad de la ruta.", this);
				} else {

					Log.d("Datos", "origen: " + posorigen + "destino: " + posdestino
							+ "tipo: " + postipo +

							"plazas: " + posplazas + "fechainicio: " + finiselect
							+ "fechafin: " + ffinselect + "horaainicio: "
							+ hiniselect + "horaafin: " + hfinselect +

							"fumador: " + posfumador + "modalidad: "
							+ posmodalidad + "contacto: " + poscontacto
							+ "tlfno: " + telefono);

					// Reuses the progress dialog created in onCreate for the upload.
					progreso.show();

					// After 30 s interrupts the insertar or editar object that matches the mode
					// and posts handlerTimeout2; tratarResultadoInsercion and handlerTimeout2
					// cancel it.
					task3=new TimerTask() {
						
						@Override
						public void run() {
							if(ruta==0)
								insertar.interrupt();
							else
								editar.interrupt();
							handlerTimeout2.sendEmptyMessage(0);
						}
					};
					try{
						 new Timer().schedule(task3, 30000);
						 // insertar and editar are used as Runnables inside a new Thread, so
						 // another tap can submit the same work again; a Thread object itself
						 // cannot be started twice.
						 if(ruta==0)
							 new Thread(insertar).start();
						 else
							 new Thread(editar).start();
					}catch(Exception e){
						Log.d("Timeout","Timeout");
					}

				}
			}
		}
	}
	
	/**
	 * Opens the carpooling policy screen on top of this form.
	 */
	public void politicas(View v){
		Intent intent = new Intent(getBaseContext(),
				PoliticasCarpooling.class);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Closes the form without sending anything.
	 */
	public void volver(View v){
		finish();
	}
	
	//cambiar el formato de fecha----------------------
	@SuppressLint("SimpleDateFormat")
	private String formatear(String fecha){
		// Converts yyyy-MM-dd to dd/MM/yyyy, so "-03-05" at the end becomes "05/03/" at the start.
		// "0000-00-00" in any letter case shows as "00/00/0000", and unparsable text returns "".
		String s = "";
		if (!fecha.equalsIgnoreCase("0000-00-00")) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			try {
				s = sdf.format(dateFormat.parse(fecha));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			s = "00/00/0000";
		}
		return s;
	}
	/* ===========================================
	 * 			USAR REALIDAD AUMENTADA
	 ==============================================*/

	public void btnrealidadaumentada (View v){
		((MoverriberaAplicacion)getApplication()).irRA(CarpoolingCrearRuta.this);
	}

	/**
	 * Delegates the return to the main page to the application object.
	 */
	public void pagprincipal (View v){
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}
	
}
