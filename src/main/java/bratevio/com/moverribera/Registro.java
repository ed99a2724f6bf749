/*
 * Collects a new user's name, username, password twice, email and phone, checks them, and sends
 * them to a SOAP registration service on a background thread. The worker thread stores the service
 * reply in the shared field responseWS and then signals handlerRegistro. The handler runs on the
 * UI thread, closes the progress dialog, and turns the reply into a success dialog or an error
 * alert. onCreate must run first because it binds the input fields and builds the handler. The
 * other button methods only open the policy screen, the augmented reality section or the main tab,
 * or close this screen.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Registro extends Activity {
	
	/**
	 * Bound once in onCreate and read each time registrarse runs.
	 */
	EditText usuarioEdit, emailEdit, tlfEdit, usernameEdit, passwdEdit, passwd2Edit;
	/**
	 * responseWS is written by the worker thread and read by the handler; the other strings hold
	 * the form values of the last submit.
	 */
	String responseWS, usuario, username, passwd, passwd2, email, tlf;
    Resources r;
    
    /**
     * Opened in registrarse and dismissed by the handler, which runs only after a submit has
     * passed validation, so it is set by then.
     */
    ProgressDialog progreso;
    Thread registroThread;
    Handler handlerRegistro;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro);
		((MoverriberaAplicacion) getApplication()).trackPageGoogleAnalytics(this, "Carpooling registro");
        
        r = getResources();
        
        usuarioEdit = (EditText) findViewById(R.id.txt_nombre);
        usernameEdit = (EditText) findViewById(R.id.txt_username);
        passwdEdit = (EditText) findViewById(R.id.txt_password);
        passwd2Edit = (EditText) findViewById(R.id.txt_password2);
        emailEdit = (EditText) findViewById(R.id.txt_email);
        tlfEdit = (EditText) findViewById(R.id.txt_tlf);
        
        // Created on the UI thread in onCreate, so handleMessage runs on that thread and may touch
        // dialogs.
        handlerRegistro = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	try {
            		progreso.dismiss();
                    // Extraemos el contenido de la etiqueta <registro> de la respuesta del servicio SOAP
            		responseWS = responseWS.split("<registro>")[1];
            		responseWS = responseWS.split("</registro>")[0];
            		
            		// Only the exact text OK counts as success; any other tag content is shown as
            		// the error, with HTML markup stripped.
            		if (responseWS.equals("OK")) {
            			final AlertDialog alertDialog = new AlertDialog.Builder(Registro.this).create();
	              		 
                    	// Setting Dialog Title
                    	alertDialog.setTitle("Registro");
	
                    	// Setting Dialog Message
                    	alertDialog.setMessage("Su cuenta ha sido creada y un enlace de activaci\u00f3n ha sido enviado a la direcci\u00f3n de correo electr\u00f3nico que ha introducido. Tenga en cuenta que debe activar la cuenta haciendo clic en el enlace de activaci\u00f3n cuando reciba el email de activaci\u00f3n.");
	
                    	// Setting Icon to Dialog
                    	alertDialog.setIcon(R.drawable.ic_launcher);
	
                    	// Setting OK Button
                    	alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    		public void onClick(DialogInterface dialog, int which) {
                    			alertDialog.cancel();
                    			finish();//volvemos a la actividad anterior
	                    	}
                    	});
	
                    	alertDialog.show();
            		}else {
                    	((MoverriberaAplicacion) getApplication()).alert("Error", Html.fromHtml(responseWS).toString(), Registro.this);
            		}
            	} catch (Exception e) {
            		((MoverriberaAplicacion) getApplication()).alert("Error", "Error en el registro", Registro.this);
            	}
            }
        };
	}
	
	public void registrarse (View v) {
		usuario = usuarioEdit.getText().toString();
		username = usernameEdit.getText().toString();
		passwd = passwdEdit.getText().toString();
		passwd2 = passwd2Edit.getText().toString();
		email = emailEdit.getText().toString();
		tlf = tlfEdit.getText().toString();
		CheckBox apoliticas = (CheckBox) findViewById(R.id.aceptarpolitica);

		// Checks run in order: all six fields non-empty, then the two passwords equal, then the
		// policy box ticked; only the first failing check gives an alert. A field of only spaces
		// counts as filled.
		if (!usuario.equals("") && !username.equals("") && !passwd.equals("") && !passwd2.equals("") && !email.equals("") &&
				!tlf.equals("")) {
			if (passwd.equals(passwd2)) {
				if (apoliticas.isChecked()) {
					progreso = ProgressDialog.show(Registro.this, "", r.getString(R.string.ptr_refreshing));
		            progreso.show();	
				
		            // The network call runs off the UI thread, and its result comes back only
		            // through responseWS and the handler.
		            registroThread = new Thread () {
		            	public void run() {
				            String NAMESPACE = "urn:entecsa";
				            String METHOD_NAME = "registroUsuario";
				            String SOAP_ACTION = "urn:registroUsuario#registroUsuario";
				            String URL = "https://carpool-service.example/WS/server.php";
				            
				            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				            request.addProperty("name", usuario);
				            request.addProperty("username", username);
				            request.addProperty("password", passwd);
				            request.addProperty("password2", passwd2);
				            request.addProperty("email", email);
				            request.addProperty("tlf", tlf);
			
				            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				            envelope.dotNet = true;
				            envelope.setOutputSoapObject(request);
				            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		
				            try {
				            	List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
			            		// Sends HTTP Basic authentication, the Base64 of a fixed
			            		// user:password string, with every request.
			            		headerList.add(new HeaderProperty("Authorization", "Basic "+Base64.encode("YOUR_USER:YOUR_PASSWORD".getBytes())));
				            	androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
				            	// A reply that is not a String makes this cast throw, so it goes
				            	// to the catch below.
				            	responseWS = (String) envelope.getResponse();
			
				            	// On success the handler is notified only after responseWS has been assigned,
				            	// so it never reads a stale reply.
				            	handlerRegistro.sendEmptyMessage(0);
				            } catch (Exception e) {
				            	Log.d("respuesta error ws", "respuesta ws error "+ androidHttpTransport.responseDump+"----------"+e.getMessage());
				            	// Failures also wake the handler, which then parses whatever
				            	// responseWS holds; if no reply was ever stored it is null, split
				            	// throws, and the generic error alert appears.
				            	handlerRegistro.sendEmptyMessage(0);
				            }
		            	}
		            };
		            
		            registroThread.start();
				} else {
					((MoverriberaAplicacion) getApplication()).alert("Atención", "Debe aceptar la política de privacidad y condiciones de uso", Registro.this);
				}
			} else {
				((MoverriberaAplicacion) getApplication()).alert("Atención", "Las contraseñas no coinciden.", Registro.this);
			}
		} else {
			((MoverriberaAplicacion) getApplication()).alert("Atención", "Debe de rellenar todos los campos.", Registro.this);
		}
	}
	
	public void politicas (View v) {
		// Opens the privacy policy and terms screen that the checkbox refers to.
		Intent intent = new Intent(getBaseContext(), PoliticasCarpooling.class);
        startActivityForResult(intent, 0);
	}
	
	//metodo que va a la seccion de realidad aumentada
	public void btnrealidadaumentada(View v) {
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}
	
	//metodo que vuelve a la pantalla anterior
	public void volver(View v) {
		// Closes this screen without sending anything; a request already started keeps running in
		// its thread.
		finish();
	}
	
	//metodo que enlaza al boton home tab principal
	public void pagprincipal(View v) {
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}

}
