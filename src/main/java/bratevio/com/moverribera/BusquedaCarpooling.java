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
import android.util.Log;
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

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;

public class BusquedaCarpooling extends Activity {
    private ProgressDialog progreso;
    Resources r;
    TextView selectorigen;
    TextView selectdestino;
	String responselocalidades;
	Thread localidad;
	List<String> list = new ArrayList<String>();
	Handler handler;
	/**
	 * -1 means nothing chosen yet; buscarRuta only proceeds once both positions are 0 or more.
	 */
	int posorigen = -1;
	int posdestino = -1;
	int pos;
	/**
	 * Locality ids as text, matched to list by index, so each localidad element must carry exactly
	 * one id child to keep the two lists aligned.
	 */
	List<String> localidadesposition = new ArrayList<String>();
	/**
	 * Set in onCreate before the worker starts; both handlers cancel it so the timeout does not
	 * fire after a result.
	 */
	TimerTask task=null;
	/**
	 * Created during construction on the main thread, so messages sent from the worker or the
	 * timer thread run here on the UI thread, where dialogs may be shown.
	 */
	Handler handlerTimeout = new Handler()	{
	    @Override
	    public void handleMessage(Message msg)	{
	    	task.cancel();
	        progreso.dismiss();
	        AlertDialog alertDialog = new AlertDialog.Builder(BusquedaCarpooling.this).create();
	        alertDialog.setTitle("Error");
	        alertDialog.setMessage("Compruebe su conexión a internet");
	        alertDialog.setIcon(R.drawable.ic_launcher);
	        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
	            new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	alertDialog.cancel();
	                // The screen has nothing to offer without localities, so dismissing the error
	                // also closes the activity.
	                finish();
	            } });
	        alertDialog.show();
	    }
	};
	
	Handler handlerlocalidades = new Handler()	{
	    @Override
	    public void handleMessage(Message msg)	{
	    	progreso.dismiss();
	    	task.cancel();
	    	// Parsing runs on the UI thread, after the worker has stored the service reply in
	    	// responselocalidades.
	    	leerlocalidades(responselocalidades);
	    }
	};
	AlertDialog mAlertDialog;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carpoolingbuscar);
        r = getResources();
        ((MoverriberaAplicacion) getApplication()).trackPageGoogleAnalytics(BusquedaCarpooling.this, "Busqueda carpooling");  
     // ProgressDialog
        progreso = ProgressDialog.show(this, "", r.getString(R.string.ptr_refreshing));
        progreso.show();
        selectorigen 	= (TextView) findViewById(R.id.selectorigen);
	    selectdestino 	= (TextView) findViewById(R.id.selectdestino);
		// The network call runs off the UI thread; its result comes back only through
		// handlerlocalidades or handlerTimeout.
		localidad = new Thread(){
			@Override
			public void run() {
				final String NAMESPACE = "urn:entecsa";
		        final String METHOD_NAME = "buscarLocalidades";
		        final String SOAP_ACTION = "urn:buscarLocalidades#buscarLocalidades";
		        final String URL = "https://carpooling-service.example/WS/server.php";
		        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		        request.addProperty("entrada", 1);
		        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11); // VER11, VER12
		        envelope.dotNet = true;
		        envelope.setOutputSoapObject(request);
		        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		        try {
		            // Hacemos la llamada al WS
			        List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
			        // Basic authentication: the value is "Basic " followed by the Base64 of
			        // "user:password".
			        headerListlocalidad.add(new HeaderProperty("Authorization", "Basic " + org.kobjects.base64.Base64.encode(("USERNAME" + ":" + "PASSWORD").getBytes())));				            
			        androidHttpTransport.call(SOAP_ACTION, envelope, headerListlocalidad);        
		            // Obtenemos la respuesta
		        	responselocalidades = (String) envelope.getResponse();
		            Log.d("respuesta ws", "respuesta ws " + responselocalidades.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "") + "------" + androidHttpTransport.responseDump);
		            handlerlocalidades.sendEmptyMessage(0);
		        } catch (Exception e) {
			    	// Any failure, including an interrupt from the timer, takes the same path as a
			    	// timeout.
			    	handlerTimeout.sendEmptyMessage(0);
		            Log.d("respuesta ws", "respuesta ws error " + androidHttpTransport.responseDump+ "----------" + e.getMessage());
		            
		            e.printStackTrace();
		        }    
			}};

			// Fires if the worker has not reported within the scheduled delay; interrupting it is
			// meant to stop the pending call.
			task = new TimerTask() {          
			      @Override
			      public void run() {
					   	 localidad.interrupt();
					   	 handlerTimeout.sendEmptyMessage(0);
			      }
			  };
			try{
			    // Scheduled before the thread starts, so the 30000 ms window covers the whole
			    // call.
			    new Timer().schedule(task, 30000);
			    localidad.start();
			}catch(Exception e){
				  Log.d("Timeout", "Timeout");          
			}
	}

	/**
	 * id 1 fills the origin and id 2 the destination; list must be the same list that
	 * localidadesposition matches, because a clicked position indexes both.
	 */
	public	void mostrarPop(final int id,List<String> list){
		LinearLayout contenedor = new LinearLayout(this);
		contenedor.setOrientation(LinearLayout.VERTICAL);
		ListView mListview = new ListView(this);
		final ArrayAdapter<String> adpter = 
		    new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
		mListview.setAdapter(adpter);

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				pos=position;
				Log.d("QUE ES", pos+"");
				if(id==1){
	    			selectorigen.setText("");
	    			selectorigen.setText(adpter.getItem(position));
					// parseInt throws if the id text is not a plain integer.
					posorigen=Integer.parseInt(localidadesposition.get(position));
					Log.d("ORIGEN DEV",adpter.getItem(position)+" ("+posorigen+")");
				}else if(id==2){
					selectdestino.setText("");
	    			selectdestino.setText(adpter.getItem(position));	
	    			posdestino=Integer.parseInt(localidadesposition.get(position));
	    			Log.d("DESTINO DEV", adpter.getItem(position)+" ("+posdestino+")");
				}		
				// Refers to the field assigned below; clicks can only happen after the dialog is
				// shown, by which time it holds this dialog.
				mAlertDialog.dismiss();
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		
		AlertDialog.Builder mBuider = new AlertDialog.Builder(this);
		if(id==1){mBuider.setTitle("Seleccionar origen");}
		if(id==2){mBuider.setTitle("Seleccionar destino");}
		contenedor.addView(mListview);
		mBuider.setView(contenedor);
		// Kept in a field so origen and destino can see whether a picker is already open.
		mAlertDialog = mBuider.create();
		
		lp.copyFrom(mAlertDialog.getWindow().getAttributes());
		
		mAlertDialog.show();
	}

	public	void origen(View v){
    	// Opens a picker only when none has been created or the last one is closed, which blocks
    	// stacked dialogs from repeated taps.
    	if(mAlertDialog == null){
    		mostrarPop(1,list);
			Log.d("IF","IF");
    	}else{
    		if(!mAlertDialog.isShowing())mostrarPop(1,list);
    	}
	}

	public	void destino(View v){
    	// Same guard as origen, but for the destination picker.
    	if(mAlertDialog == null){
    		mostrarPop(2,list);
    	}else{
    		if(!mAlertDialog.isShowing())mostrarPop(2,list);
    	}
	}

	/**
	 * Expects an XML document whose localidad elements each hold id and nombre children; any parse
	 * error ends in the error dialog.
	 */
	public	void leerlocalidades(String xml){
		Log.d("localidades","entra");
		try{
			//PARSEAMOS EL XML DE LOCALIDADES DEVUELTO POR EL WS

		  	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		  	// ESTE DOCUMENTBUILDER SE USA PARA CONVERTIR EL TEXTO XML EN UN DOCUMENTO DOM
		  	DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			
	        org.w3c.dom.Document dom = builder.parse(new InputSource(new StringReader(xml)));
	        org.w3c.dom.Element root = dom.getDocumentElement();

	        org.w3c.dom.NodeList items = root.getElementsByTagName("localidad");
	        
        	// Appended rather than reset, so a second call would repeat every entry.
        	list.add("Todos...");
        	localidadesposition.add("0");
	        for (int i=0;i<items.getLength();i++){
	            org.w3c.dom.Node item = items.item(i);
		        org.w3c.dom.NodeList datosPlacemark = item.getChildNodes();
		        String nombre="";
		        String etiqueta;
		        // Only direct children named id or nombre are read; whitespace text nodes and
		        // other tags are skipped.
		        for (int j=0;j<datosPlacemark.getLength();j++){
		        	org.w3c.dom.Node dato = datosPlacemark.item(j);
		            etiqueta = dato.getNodeName();
		        	if(etiqueta.equals("id")){
		                    String id = obtenerTexto(dato);
		                    localidadesposition.add(id);
		                    Log.d("IDDEV",id);
		                }else if(etiqueta.equals("nombre")){
		                	// Encodes with the platform default charset and decodes as UTF-8; on a
		                	// device whose default is UTF-8 the text is unchanged.
		                	nombre = new String(obtenerTexto(dato).getBytes(), "UTF-8");
		                	Log.d("nombre",nombre);
		                }
		        }
		        // A localidad with no nombre child still adds an entry, an empty string, keeping
		        // one name per element.
		        list.add(nombre);
	        }
	        selectorigen 	= (TextView) findViewById(R.id.selectorigen);
	        selectdestino 	= (TextView) findViewById(R.id.selectdestino);
		}catch(Exception e){
			e.printStackTrace();
			handlerTimeout.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Joins the node values of the direct children, so text split across several text nodes comes
	 * back as one string.
	 */
	private String obtenerTexto(org.w3c.dom.Node dato) {
		StringBuilder texto = new StringBuilder();
		org.w3c.dom.NodeList fragmentos = dato.getChildNodes();
	    for (int k=0;k<fragmentos.getLength();k++){
            texto.append(fragmentos.item(k).getNodeValue());
        }
        return (texto.toString());
    }

	public	void volver(View v){
    	finish();
	}

	public	void buscarRuta(View v){
		Log.d("origen antes","origen destino " +posorigen+" "+posdestino);
    	if(posorigen>=0 && posdestino>=0){
			Intent intent = new Intent(getBaseContext(), BusquedaCarpoolingResultados.class);
    		((MoverriberaAplicacion) getApplication()).trackEventGoogleAnalytics(BusquedaCarpooling.this, "Buscar ruta carpooling", selectorigen.getText()+"", selectdestino.getText()+"", 0); 
    		// Ids travel as strings under the keys "origen" and "destino".
    		intent.putExtra("origen", posorigen+"");
    		intent.putExtra("destino", posdestino+"");
    		Log.d("origen","origen destino " +posorigen+" "+posdestino);
    		startActivityForResult(intent,0);
    	}else{
    		((MoverriberaAplicacion) getApplication()).alert("Error", "Seleccione origen y destino", BusquedaCarpooling.this);
    	}
	}

	public	void btnrealidadaumentada(View v){
		((MoverriberaAplicacion) getApplication()).irRA(BusquedaCarpooling.this);
	}

	/**
	 * Opens the carpooling policy screen.
	 */
	public	void politicas(View v){
		Intent intent = new Intent(getBaseContext(), PoliticasCarpooling.class);
		startActivityForResult(intent,0);
	}

	public	void pagprincipal(View v){
		((MoverriberaAplicacion) getApplication()).reiniciar();
	}
}
