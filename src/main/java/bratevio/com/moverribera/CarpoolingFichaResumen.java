/*
 * Shows a summary of the user's own carpool route. onCreate opens a progress dialog, starts a
 * background thread that sends the user id to a SOAP service, and arms a 30-second timer. On
 * success the thread stores the XML reply in respuestaWS and signals handlerResultados on the main
 * thread. That handler cancels the timer, parses each ruta element into the fields below, builds
 * the summary text and shows or greys out the phone and email rows. A thread failure, a parse
 * error or the timer firing all go through handlerTimeout, which shows a connection alert; editar
 * later forwards the parsed fields to the route editor.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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

public class CarpoolingFichaResumen extends Activity  
{
	String respuestaWS;
	String Emailusuario;
	String Nameusuario;
	String Idusuario;
	String mostrar_datos;
	Thread cogerUltimaRuta;
	Thread datoscompletosusuario;
	ProgressDialog progreso;
	String periodicidadselect;
	String modalidadselec;
	Resources r;
	String poscontacto;
	Handler handlerResultados;
	Handler handlerTimeout;
	TimerTask task;
	String origen="";
	String destino="";
	String usuario="";
	String otros="";
	String fecha_inicio="";
	String fecha_fin="";
	String hora_ida="";
	String hora_vuelta="";
	String periodicidad ="";
	String fuma;
	String idlocalidad="";
	String respuesta;
	String telefono;
	String posorigen;
	String posdestino;
	int fumador=0;
	int modalidad=0;
	int tipo=0;
	int nro_plazas=0;
	int idUsuario=0;
	int idRuta=0;
	int iddestino=0;
	int idorigen=0;

	/**
	 * Weekday names built from periodicidad; it starts empty and each parsed route appends to it.
	 */
	String dias="";
	ArrayList<Carpooling> rutas = new ArrayList<Carpooling>();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carpoolingficharesumen);
		task=null;
		r=getResources();
		
		((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Carpooling ficha resumen");		
		
		Emailusuario=getIntent().getStringExtra("Emailusuario");
		telefono=getIntent().getStringExtra("telefono");
		Nameusuario=getIntent().getStringExtra("Nameusuario");
		Idusuario=getIntent().getStringExtra("Idusuario");
		// Chooses which contact rows are shown: "3" shows both, "1" only email, "2" only phone;
		// any other value leaves those views as the layout defines them.
		mostrar_datos=getIntent().getStringExtra("poscontacto");
		progreso=ProgressDialog.show(this,"", r.getString(R.string.ptr_refreshing));
		progreso.show();		
		Log.d("USUARIO", Idusuario);

		//HILO COMPROBAR TIME OUT
		handlerTimeout=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				task.cancel();
				progreso.dismiss();
				((MoverriberaAplicacion)getApplication()).alert("Error", "Compruebe su conexión a internet",CarpoolingFichaResumen.this);				
			}
		};

		//HILO CONECTAR WS
		cogerUltimaRuta= new Thread()
		{
			// The call blocks on the network, so it runs off the main thread. It only stores the
			// reply and posts a message; all view work waits for handlerResultados.
			public void run()
			{

				final String NAMESPACE = "urn:entecsa";
				final String METHOD_NAME = "buscarRutaCreadaCarpooling";
				final String SOAP_ACTION = "urn:buscarRutaCreadaCarpooling#buscarRutaCreadaCarpooling";
				final String URL = "https://carpool-ws.example/WS/server.php";

				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

				request.addProperty("id_user", Idusuario);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				
				try 
				{
					
					List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
		            headerListlocalidad.add(new HeaderProperty("Authorization", "Basic "+ org.kobjects.base64.Base64.encode("USUARIO:CLAVE".getBytes())));
					androidHttpTransport.call(SOAP_ACTION, envelope,headerListlocalidad);

					// The service reply is expected to be a single string of XML; a different
					// result type fails the cast and lands in the catch below.
					respuestaWS = (String) envelope.getResponse();
					Log.d("DEVUELVE ws", "DEVUELVE ws "+respuestaWS.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "") +"------"+androidHttpTransport.responseDump);
					// handlerResultados is assigned further down in onCreate, but before this
					// thread is started, so it is set by the time this runs.
					handlerResultados.sendEmptyMessage(0);

				} 
				catch (Exception e) 
				{
					Log.d("respuesta ws", "respuesta ws error "+androidHttpTransport.responseDump +"----------"+e.getMessage());
					e.printStackTrace();
					handlerTimeout.sendEmptyMessage(0);
				}
			}
		};

		
		// Fires once, 30 seconds after scheduling, unless a handler cancels it first; it
		// interrupts the network thread and reports failure the same way a failed call does.
		task=new TimerTask()
		{
			public void run()
			{				
				cogerUltimaRuta.interrupt();
				handlerTimeout.sendEmptyMessage(0);
			}
		};
		
		//HILO COMPROBAR RESULTADOS		
		handlerResultados=new Handler()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg)
			{	
				// The dialog is dismissed and the timer cancelled before parsing, so a slow parse
				// cannot also trigger the timeout alert. Any exception below, such as malformed
				// XML or a non-numeric id, ends in the same alert as a failed connection.
				try
				{
					progreso.dismiss();
					task.cancel();
					//dom para android
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(new InputSource(new StringReader(respuestaWS)));
					Element raiz = doc.getDocumentElement();			
					NodeList items = raiz.getElementsByTagName("ruta");		
					Log.d("respuesta Marta", "respuesta ws buscar "+respuestaWS);

					// Every ruta writes to the same fields, so the screen shows the last route in
					// the reply. With no ruta elements the body never runs and the views keep
					// their layout text.
					for (int i=0; i<items.getLength(); i++) 
					{
						Node item = items.item(i);			
						NodeList datosPlacemark = item.getChildNodes();
						// Child nodes include whitespace text nodes named "#text"; they match no
						// tag below and are ignored.
						for (int j=0; j<datosPlacemark.getLength(); j++) 
						{
							Log.d("ENTRA",""+datosPlacemark.getLength());
							Node dato = datosPlacemark.item(j);	
							String etiqueta=dato.getNodeName();	
							Log.d("Etiqueta",etiqueta);
							//CAPTAR LOS DATOS
							if(etiqueta.equals("id"))
							{
								// Integer.parseInt throws on empty or non-numeric text, which
								// sends control to the catch and the timeout alert.
								idRuta=(Integer.parseInt(obtenerTexto(dato)));
								Log.d("RUTA",""+idRuta);
							}
							else if(etiqueta.equals("origen"))
							{
								origen=obtenerTexto(dato);	
								Log.d("ORIGEN",origen);
							}
							else if(etiqueta.equals("destino"))
							{
								destino=(obtenerTexto(dato));
								Log.d("DESTINO",destino);
							}
							
							else if(etiqueta.equals("idorigen"))
							{
								idorigen=(Integer.parseInt(obtenerTexto(dato)));
								Log.d("idORIGEN",""+idorigen);
							}
							else if(etiqueta.equals("iddestino"))
							{
								iddestino=(Integer.parseInt(obtenerTexto(dato)));
								Log.d("idDESTINO",""+iddestino);
							}
							else if(etiqueta.equals("identecsa_moverribera_localidades"))
							{
								idlocalidad=(obtenerTexto(dato));
								Log.d("idlocalidad",idlocalidad);
							}
							else if(etiqueta.equals("id_usuario"))
							{
								idUsuario=(Integer.parseInt(obtenerTexto(dato)));	
							}
							else if(etiqueta.equals("usuario"))
							{
								usuario=obtenerTexto(dato);	
							}
							else if(etiqueta.equals("tipo"))
							{
								tipo=Integer.parseInt(obtenerTexto(dato));
							}
							else if(etiqueta.equals("otros"))
							{
								otros=obtenerTexto(dato);
							}
							else if(etiqueta.equals("nro_plazas"))
							{
								nro_plazas=Integer.parseInt(obtenerTexto(dato));
							}
							else if(etiqueta.equals("fecha_inicio"))
							{
								fecha_inicio=obtenerTexto(dato);
								Log.d("fecha_inicio",fecha_inicio);
							}
							else if(etiqueta.equals("fecha_fin"))
							{
								fecha_fin=obtenerTexto(dato);
								Log.d("fecha_fin",fecha_fin);
							}
							else if(etiqueta.equals("hora_ida"))
							{
								hora_ida=obtenerTexto(dato);	
							}
							else if(etiqueta.equals("hora_vuelta"))
							{
								hora_vuelta=obtenerTexto(dato);
							}
							else if(etiqueta.equals("fumador"))
							{
								fumador=Integer.parseInt(obtenerTexto(dato));
							}
							else if(etiqueta.equals("modalidad"))
							{
								modalidad=Integer.parseInt(obtenerTexto(dato));
							}
							else if(etiqueta.equals("periodicidad"))
							{
								periodicidad=obtenerTexto(dato);
							}}
						if(fumador==0)
						{
							fuma="No fumador";
						}
						else
						{
							fuma="Fumador";	
						}
						if(modalidad==0)
						{
							modalidadselec="Turnar vehículo ";
						}
						else
						{
							modalidadselec="Compartir gastos de gasolina-gasoil ";			
						}
						// Each digit from 1 to 7 adds one weekday, from Monday to Sunday, in digit
						// order whatever its place in the string. For example, "531" gives "Lunes,
						// Miercoles, Viernes,".
						if(periodicidad.contains("1"))
						{
							dias=dias+"Lunes,";					
						}
						if(periodicidad.contains("2"))
						{
							dias=dias+" Martes,";					
						}
						if(periodicidad.contains("3"))
						{
							dias=dias+" Miercoles,";					
						}
						if(periodicidad.contains("4"))
						{
							dias=dias+" Jueves,";					
						}
						if(periodicidad.contains("5"))
						{
							dias=dias+" Viernes,";					
						}	
						if(periodicidad.contains("6"))
						{
							dias=dias+" Sabado,";					
						}
						if(periodicidad.contains("7"))
						{
							dias=dias+" Domingo.";					
						}
						TextView nombre=(TextView)CarpoolingFichaResumen.this.findViewById(R.id.ruta);
						nombre.setText(origen+" - "+destino);
						// The heading uses the name passed in the Intent, not the usuario value
						// parsed from the reply.
						String restodatos=Nameusuario.toUpperCase()+". ";
						if (tipo==0)
						{
							// substring(0, 5) keeps the hours and minutes of a value such as
							// "08:30:00" and gives "08:30". A value shorter than five characters
							// throws and ends in the timeout alert.
							restodatos=restodatos+"Ida. Salida: "+hora_ida.substring(0, 5)+".";
						}
						else
						{
							restodatos=restodatos+"Ida y vuelta. Salida: "+hora_ida.substring(0, 5)+". Posibilidad de vuelta: "+hora_vuelta.substring(0, 5)+".";
						}
						restodatos=restodatos+" Desde el "+formatear(fecha_inicio);
						// The value "0000-00-00" means the route has no end date, so the sentence
						// stops after the start date.
						if(!fecha_fin.equals("0000-00-00"))
						{
							restodatos=restodatos+" hasta el "+formatear(fecha_fin)+". ";
						}
						else
						{
							restodatos=restodatos+". ";
						}
						if(fumador==0)
						{
							restodatos=restodatos+"No fumador. ";
						}
						else
						{
							restodatos=restodatos+"Fumador. ";
						}
						if(otros.length()>0)
						{
							restodatos=restodatos+otros+". ";
						}
						if(modalidad==0)
						{
							restodatos=restodatos+"Modalidad: Turnar vehículo. Periodicidad: "+dias;
						}
						else
						{
							restodatos=restodatos+"Modalidad: Compartir gastos de gasolina-gasoil. Periodicidad: "+dias;
						}	
						TextView resto=(TextView)CarpoolingFichaResumen.this.findViewById(R.id.resto);
						resto.setText(restodatos);
						TextView emailR=(TextView)CarpoolingFichaResumen.this.findViewById(R.id.textemail);
						TextView telefR=(TextView)CarpoolingFichaResumen.this.findViewById(R.id.texttfno);
						LinearLayout tfno=(LinearLayout)CarpoolingFichaResumen.this.findViewById(R.id.telefonolayout);
						LinearLayout email=(LinearLayout)CarpoolingFichaResumen.this.findViewById(R.id.emaillayout);
						// For each hidden channel, its text is cleared, its row is disabled and
						// its icon is swapped for the grey version.
						if(mostrar_datos.equals("3"))
						{
							emailR.setText(Emailusuario);
							telefR.setText(telefono);
							ImageView iconof=(ImageView) findViewById(R.id.fonos);
							iconof.setImageResource(R.drawable.telefono);	
							ImageView iconoe=(ImageView) findViewById(R.id.emails);
							iconoe.setImageResource(R.drawable.email);
						}
						else if (mostrar_datos.equals("1"))
						{
							tfno.setEnabled(false);
							telefR.setText("");
							ImageView iconof=(ImageView) findViewById(R.id.fonos);
							iconof.setImageResource(R.drawable.telefonogris);
							ImageView iconoe=(ImageView) findViewById(R.id.emails);
							iconoe.setImageResource(R.drawable.email);
							emailR.setText(Emailusuario);
						}	
						else if (mostrar_datos.equals("2"))
						{
							email.setEnabled(false);
							emailR.setText("");
							ImageView iconof=(ImageView) findViewById(R.id.fonos);
							iconof.setImageResource(R.drawable.telefono);
							telefR.setText(telefono);
							ImageView iconoe=(ImageView) findViewById(R.id.emails);
							iconoe.setImageResource(R.drawable.emailgris);
						}	}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					handlerTimeout.sendEmptyMessage(0);
				}
			}
		};				

		try
		{
			// The timer is scheduled before the thread starts, so the 30 seconds cover the whole
			// call. A failure here is only logged.
			new java.util.Timer().schedule(task,30000);
			cogerUltimaRuta.start();
		}
		catch (Exception e1)
		{
			Log.d("Timeout","Timeout");
		}
	}
	
	/**
	 * Joins the values of all child nodes, so text the parser split into several nodes comes back
	 * as one string. An element with no children gives an empty string.
	 */
	private String obtenerTexto(Node dato) 
	{
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();

		for (int k=0;k<fragmentos.getLength();k++) 
		{
			texto.append(fragmentos.item(k).getNodeValue());   
		}
		return texto.toString();
	}
	
	public void politicas(View v)
	{			
		Intent i = new Intent(getBaseContext(), PoliticasCarpooling.class);
		startActivityForResult(i, 0);
	}

	public void volver(View v)
	{
		finish();
	}
	/**
	 * Opens the route editor with the values from the last parsed route. The ids, type, seats,
	 * smoker flag and mode go in as int extras, while dates, times and periodicidad go in as the
	 * service's raw strings.
	 */
	public void editar(View v)
	{
		Intent i = new Intent(getBaseContext(), CarpoolingCrearRuta.class);
		i.putExtra("Idusuario", Idusuario+"");
		i.putExtra("Nameusuario", Nameusuario);
		i.putExtra("Emailusuario", Emailusuario);

		i.putExtra("Origen", origen);

		i.putExtra("Destino", destino);

		i.putExtra("idOrigen", idorigen);

		i.putExtra("idDestino",iddestino);
		i.putExtra("Tipo", tipo);

		i.putExtra("Otros", otros);

		i.putExtra("Nro_plazas", nro_plazas);

		i.putExtra("Fecha_inicio", fecha_inicio);
		i.putExtra("Fecha_fin", fecha_fin);


		i.putExtra("Hora_ida", hora_ida);
		i.putExtra("Hora_Vuelta", hora_vuelta);

		i.putExtra("Fumador", fumador);
		i.putExtra("Modalidad", modalidad);
		Log.d("modadlidad", modalidad+"");

		i.putExtra("Periodicidad", periodicidad);

		i.putExtra("Ruta", idRuta);


		startActivityForResult(i, 0);
	}
	
	/**
	 * Reads a yyyy-MM-dd string and rewrites it in the long date style of the Spanish locale. If
	 * parsing fails, the stack trace is printed and an empty string is returned.
	 */
	private String formatear(String dateString)
    {

        	String newDateString="";
      			
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
			java.util.Locale sp = new java.util.Locale( "es", "ES" );
			DateFormat df2 = DateFormat.getDateInstance(DateFormat.LONG, sp);
						
			try
			{				
				java.util.Date fecha = df.parse(dateString);
				newDateString = df2.format(fecha);

			}
			catch (java.text.ParseException e)
			{
				e.printStackTrace();				
			}  
			      
        return newDateString;
    }
	
	/**
	 * ACTION_CALL dials at once rather than opening the dialer, so the app needs the CALL_PHONE
	 * permission.
	 */
	public void llamar(View v)
	{
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telefono)));
	}
	
	/**
	 * A mailto URI with ACTION_SENDTO limits the choice to email apps and fills in the recipient.
	 */
	public void email(View v)
	{
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+Emailusuario)));
	}


	public void btnrealidadaumentada(View view) {
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}

	public void pagprincipal(View v) {
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}
}
