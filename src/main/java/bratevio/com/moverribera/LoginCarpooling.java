/*
 * Login screen for the carpooling feature. It prefills stored credentials, then checks the typed
 * user and password with a SOAP call on a worker thread, and the result reaches the UI thread
 * through one of three Handlers: success/reply, connection error or timeout. A TimerTask races the
 * call for 30 seconds. Each Handler cancels that task and dismisses the progress dialog. On a
 * reply, the XML is parsed into autenticacion and the user's id, name and email. After a
 * successful login these go into the Application object and into the extras of the screen chosen
 * by "tipo".
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LoginCarpooling extends Activity{
	
	EditText us;
	EditText pw;
	CheckBox cbrecordar;
	String user;
	String pass;
	SharedPreferences prefs;
	boolean recordar;
	/**
	 * Null until entrar() builds it; every Handler calls cancel() on it, and they are only
	 * triggered by the thread and timer that entrar() creates together with it.
	 */
	TimerTask task=null;
	ProgressDialog progreso;
    /**
     * Set by datosusuario(); "OK" means the login succeeded, and a failed parse leaves it as an
     * empty string.
     */
    String autenticacion;
	Handler handlerAutenticacion;
	Thread acceso;
	Handler handlerErrorAutenticacion;
	Handler handlerTimeout;
	/**
	 * Read from the launching Intent: 0 leads to CarpoolingCrearRuta after login, any other value
	 * to CarpoolingDetallesRuta, and 1 also changes the header text.
	 */
	int tipo;
	String Idusuario;
	String Nameusuario;
	String Emailusuario;
	/**
	 * Raw XML reply written by the worker thread and read on the UI thread by
	 * handlerAutenticacion.
	 */
	String response;
	Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.crearrutaloguin);
	    ((MoverriberaAplicacion)this.getApplication()).trackPageGoogleAnalytics(this,"Carpooling login");
	    
	    us=(EditText)findViewById(R.id.txt_username);
	    pw=(EditText)findViewById(R.id.txt_password);
	    cbrecordar=(CheckBox)findViewById(R.id.recordar);
        // The launching Intent must carry an extras bundle; if it lacks the "tipo" key, getInt
        // returns 0, the create-route path.
        tipo=getIntent().getExtras().getInt("tipo");
        TextView cabecera=(TextView)findViewById(R.id.cabeceraverde);
        if (tipo==1){
        	cabecera.setText("BUSCAR ruta");
        }
	    prefs=getSharedPreferences("moverribera",MODE_PRIVATE);
	    
	    // obtenemos las credenciales
	    recordar=prefs.getBoolean("recordar", false);
	    // Credentials are restored only when a previous successful login saved them with the box
	    // checked.
	    if(recordar){
	    	 cbrecordar.setChecked(true);
	         user=prefs.getString("user","");
	         pass=prefs.getString("pass","");
	         us.setText(user);
	         pw.setText(pass);	    
	    }
	    
	    // Runs on the UI thread once the SOAP call has returned a string. datosusuario() is called
	    // first so that autenticacion and the three user fields are filled before they are read
	    // below.
	    handlerAutenticacion=new Handler(){
    		@Override
    		public void handleMessage(android.os.Message msg) {
    			SharedPreferences.Editor editor=prefs.edit();
    		  datosusuario(response);
    		  task.cancel();
    		  progreso.dismiss();
    		  if(autenticacion.equals("OK")){
    			 Log.d("entra","OK");
    			 // Checked saves the flag, user and password; unchecked stores false and empty
    			 // strings, so the next launch shows blank fields.
    			 if(cbrecordar.isChecked()){
    				editor.putBoolean("recordar", true);
    				editor.putString("user", user);
    				editor.putString("pass", pass);
    				editor.commit();
    			 }else{
    				editor.putBoolean("recordar", false);
    				 editor.putString("user", ""); 
    				 editor.putString("pass", ""); 
    				 editor.commit();
    			 }
    			((MoverriberaAplicacion)getApplication()).setIdUsuario(Idusuario);;
    			((MoverriberaAplicacion)getApplication()).setNombreUsuario(Nameusuario);;
    			((MoverriberaAplicacion)getApplication()).setEmailUsuario(Emailusuario);;
    			if(tipo==0){
	    			Intent intent= new Intent(getBaseContext(), CarpoolingCrearRuta.class);
	    			intent.putExtra("Idusuario",Idusuario); 
	    			intent.putExtra("Nameusuario",Nameusuario); 
	    			intent.putExtra("Emailusuario",Emailusuario);
	    			// Finishing before starting the next screen drops this login screen from the
	    			// back stack.
	    			finish();
	    			startActivityForResult(intent,0);
    			}else{
    				Intent intent= new Intent(getBaseContext(), CarpoolingDetallesRuta.class);
	    			intent.putExtra("Idusuario",Idusuario); 
	    			intent.putExtra("Nameusuario",Nameusuario); 
	    			intent.putExtra("Emailusuario",Emailusuario); 
	    			finish();
	    			startActivityForResult(intent,0);
    			}
    		  }else{
    			  // Any value other than "OK" ends up here, including the empty string left by a
    			  // parse failure, so a malformed reply shows the wrong-credentials dialog rather
    			  // than the connection error.
    			  Log.d("else",autenticacion); 
    				final AlertDialog alertDialog = new AlertDialog.Builder(LoginCarpooling.this).create();
    				alertDialog.setTitle("Datos incorrectos");
    				alertDialog.setMessage("Asegúrese de introducir nombre de usuario y contraseña correctamente");
    				alertDialog.setIcon(R.drawable.ic_launcher);
    				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int which) {
    					alertDialog.cancel();
    					}
    				});
    				alertDialog.show();
    			  
    			  
    		  }	
    		  
    		}
    	};
        
    	// Posted by the worker thread when the SOAP call, the cast of its result or the logging
    	// throws.
    	handlerErrorAutenticacion=new Handler(){
    		@Override
    		public void handleMessage(android.os.Message msg) {
    		  task.cancel();
    		  progreso.dismiss();
    		  ((MoverriberaAplicacion)getApplication()).alert("Error","No ha sido posible conectar con el servidor",LoginCarpooling.this);

    		}
    	};
    	
    	// Posted by the TimerTask once 30 seconds have passed.
    	handlerTimeout=new Handler(){
    		@Override
    		public void handleMessage(android.os.Message msg) {
			  task.cancel();
			  progreso.dismiss();
    		  ((MoverriberaAplicacion)getApplication()).alert("Error","Compruebe su conexión a internet",LoginCarpooling.this);
    		}
    	};
        
		   
	}
	
	/**
	 * Click handler for the login button. An empty user or password only shows a warning and makes
	 * no network call. Otherwise it shows the progress dialog, then builds the worker thread and
	 * the timeout task, and starts both.
	 */
	public void entrar(View v){
		user=us.getText().toString();
		pass=pw.getText().toString();
		
		Resources r=getResources();
		
		if(user.equals("") || pass.equals("")){
			((MoverriberaAplicacion)getApplication()).alert(r.getString(R.string.aviso),r.getString(R.string.rellenar),LoginCarpooling.this);
		}else{
			progreso = ProgressDialog.show(LoginCarpooling.this, "",r.getString(R.string.ptr_refreshing));
			progreso.show();
			
		    acceso=new Thread()
		     {
		         public void run()
		         {
						String NAMESPACE = "urn:entecsa"; 
						String METHOD_NAME = "comprobarUsuario"; 
						String SOAP_ACTION = "urn:comprobarUsuario#comprobarUsuario"; 
						String URL ="https://servicio.example/WS/server.php";
						SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
							
						request.addProperty("user", user);
						request.addProperty("password", pass);
							
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11); 
						envelope.dotNet=true;
						envelope.setOutputSoapObject(request);
					
						HttpTransportSE androidHttpTransport = new HttpTransportSE(URL); 
						
						try{
							List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
							// Every request carries an HTTP Basic Authorization header built from
							// a fixed string; the user's own credentials travel separately as the
							// SOAP parameters "user" and "password".
							headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("USUARIO:CLAVE".getBytes())));

							androidHttpTransport.call(SOAP_ACTION, envelope,headerList); //llamada
							// The reply must be a String holding an XML document; any other type
							// makes the cast throw, which sends control to the error handler.
							response = (String)envelope.getResponse();
								 // Line breaks are stripped only for the log line; the stored
								 // response keeps them for parsing.
								 Log.d("respuesta ws","respuesta ws "+(response.toString()).trim().replace("\r","").replace("\n","").replace("\r\n", "")+"------"+androidHttpTransport.responseDump);
								 
								 handlerAutenticacion.sendEmptyMessage(0);
						}
						catch(Exception e)
						{
							Log.d("respuesta error ws","respuesta ws error "+androidHttpTransport.responseDump+"----------"+e.getMessage()); 
							handlerErrorAutenticacion.sendEmptyMessage(0);
						}
						 
		         } 
		     };
			    	
		     // Runs once after 30000 ms: it interrupts the worker thread and posts the timeout
		     // message.
		     task = new TimerTask(){ // timeout de 30s
		                 
         		public void run() { 
         			acceso.interrupt();
         			handlerTimeout.sendEmptyMessage(0);
         			    
         		} 
	         };
     	
	        try{
	        	 // The timer is scheduled before the thread starts, so the 30-second window covers
	        	 // the whole call.
	        	 new Timer().schedule(task, 30000);
	        	 acceso.start();
	        	 
	        }catch(Exception e){
	        	Log.d("Timeout","Timeout");
	        }	
		}	
	}
	
	/**
	 * Parses the reply with DOM and takes the text of the first element of each of four tags. For
	 * example,
	 * <r><autenticacion>OK</autenticacion><id_usuario>7</id_usuario><nombre_usuario>Ana</nombre_usuario><email>a@b</email></r>
	 * gives autenticacion "OK" and Idusuario "7". Any exception, such as malformed XML, a null
	 * string or a missing tag (item(0) returns null), sets autenticacion to "". Fields already
	 * read before the failure keep their new values.
	 */
	public void datosusuario(String xml){
		
		try {
			Log.d("datos devueltos",xml);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no se admiten DOCTYPE (entidades externas)
			try {
				// DOCTYPE declarations are rejected where the parser supports this feature. A
				// parser without it throws ParserConfigurationException, which is ignored, and
				// parsing goes on with default settings.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// el parser no soporta esta opción
			}
			DocumentBuilder builder=factory.newDocumentBuilder();

			Document doc = builder.parse(new InputSource(new StringReader(xml)));
			Element root=doc.getDocumentElement();
			 
			autenticacion=obtenerTexto(root.getElementsByTagName("autenticacion").item(0));
			Log.d("OK",autenticacion);
			
			Idusuario=obtenerTexto(root.getElementsByTagName("id_usuario").item(0));
			Log.d("Idusuario",Idusuario);
			
			Nameusuario=obtenerTexto(root.getElementsByTagName("nombre_usuario").item(0));
			Log.d("Nameusuario",Nameusuario);
			
			Emailusuario=obtenerTexto(root.getElementsByTagName("email").item(0));
			Log.d("email",Emailusuario);
		}catch(Exception e){
			e.printStackTrace();
			autenticacion="";
		}
	}

	/**
	 * Joins the node values of the direct children of the node, so text split into several text or
	 * CDATA nodes is put back together; an element with no children yields "".
	 */
	private String obtenerTexto(Node dato){
		StringBuilder texto=new StringBuilder();
		NodeList fragmentos= dato.getChildNodes();
		for(int k=0;k<fragmentos.getLength();k++)
			texto.append(fragmentos.item(k).getNodeValue());
		return texto.toString();
	}

	public void politicas(View v){
		Intent intent= new Intent(getBaseContext(), PoliticasCarpooling.class);
		startActivityForResult(intent,0);
	}
	
	public void volver(View v){
		finish();
	}
	
	public void registrarse(View v){
		Intent intent= new Intent(getBaseContext(), Registro.class);
		startActivityForResult(intent,0);
	}
	
	/**
	 * The augmented-reality and home buttons delegate to the shared helpers in the Application
	 * object.
	 */
	public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}
	
	public void pagprincipal(View v){
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}
	
}
