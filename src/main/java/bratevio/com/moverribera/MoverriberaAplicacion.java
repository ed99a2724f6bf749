/*
 * Application object shared by every screen through getApplication(). It holds the logged-in
 * user's id, name and email, the selected carpooling route, and the numbers and five-slot arrays
 * used for savings figures. It also provides helpers used across screens: restart to the launch
 * screen, open augmented reality or offer its download, show an OK alert, fetch a bitmap over
 * HTTP, and send Analytics page views and events. The fields are plain in-memory values, and the
 * setters store the given references as they are.
 */
package bratevio.com.moverribera;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MoverriberaAplicacion extends Application{

	    private Carpooling rutaSeleccionada;
	    /**
	     * The user fields start empty; LoginCarpooling fills them after a successful login and
	     * MoverriberaPrincipal empties them on Back.
	     */
	    private String nombreusuario = "";
	    private String emailusuario = "";
	    private String idUsuario = "";
	    private ArrayList<String> bici = new ArrayList<String>();
	    private int km = 0;
	    private int precio = 0;
	    private int seguro = 0;
	    private int multas = 0;
	    private float gremite = 0;
	    /**
	     * Each array has five slots. ahorro, co2 and arbol start at zero, while porcentajes, pco2s
	     * and parboles start with fixed values.
	     */
	    private float[] ahorro = new float[5];
	    private float[] porcentajes = {21,85,88,100,55};
	    private float[] co2 = new float[5];
	    private float[] pco2s = {75,83,67,100,75};
	    private float[] arbol = new float[5];
	    private float[] parboles = {75,83,67,100,75};
	   	    

	    	    
	    /**
	     * Builds the package's own launch Intent with FLAG_ACTIVITY_CLEAR_TOP and restart=true.
	     * MoverriberaActivity reads that extra and forwards to MoverriberaPrincipal, so screens
	     * above it are cleared.
	     */
	    public void reiniciar(){
			
	    	Intent i = getBaseContext().getPackageManager().
	    	getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	i.putExtra("restart", true);
	    	startActivity(i);

	    }
	    
	    /**
	     * Uses the caller's Context both for the dialog and for startActivity, because a dialog
	     * needs an activity window. If the package is installed, it logs a page view and opens a
	     * custom-scheme URI. If it is not, it shows a dialog whose positive button opens the store
	     * page for that package.
	     */
	    public void irRA(Context context) 
	    {
	    	 
	    	final Context c=context;
	    	PackageManager packageManager = getPackageManager();
	    	boolean muestra = true; 
	         
	         try {
	             // Throws NameNotFoundException when the package is not installed; that is the
	             // only path that sets muestra to false.
	             packageManager.getPackageInfo("com.layar", PackageManager.GET_ACTIVITIES);
	         } 
	         catch (PackageManager.NameNotFoundException e){
	        	 muestra = false;
	         }
	         
	         if(muestra){
	        	 trackPageGoogleAnalytics(this,"Realidad Aumentada");
	        	 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("layar://moverriberaiconos"));
	        	 c.startActivity(i);
	         }
	         else{
	        	final AlertDialog alertDialog = new AlertDialog.Builder(c).create();
	 			alertDialog.setTitle("Realidad Aumentada");
	 			alertDialog.setMessage("Para ver la realidad aumentada debe descargarse la aplicación de Layar. Compruebe si su dispositivo es compatible.");
	 			alertDialog.setIcon(R.drawable.ic_launcher);
	 			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Descargar",new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog,int which) {
	 				alertDialog.cancel();
	 				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.layar&hl=es"));
	 				c.startActivity(browserIntent);
	 				}
	 			});
	 			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar",new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog,int which) {
	 					alertDialog.cancel();
	 					}
	 			});
	 			alertDialog.show();
		    }
	         
	     }
	    
	    /**
	     * Shows a one-button dialog on the given context, which must be an activity currently on
	     * screen.
	     */
	    public void alert(String titulo, String texto, Context context){
	    	final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(titulo);
			alertDialog.setMessage(texto);
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				alertDialog.cancel();
				}
			});
			alertDialog.show();
	    } 
	    
	    public void setRutaSeleccionada(Carpooling c){
	    	this.rutaSeleccionada = c;
	    }
	    
	    public Carpooling getRutaSeleccionada(){
	    	return this.rutaSeleccionada;
	    }
	    
	    public void setIdUsuario(String id){
	    	this.idUsuario = id;
	    }
	    
	    public String getIdUsuario(){
	    	return this.idUsuario;
	    }
	    
	    public void setNombreUsuario(String nombre){
	    	this.nombreusuario = nombre;
	    }
	    
	    public String getNombreUsuario(){
	    	return this.nombreusuario;
	    }
	    
	    public void setEmailUsuario(String email){
	    	this.emailusuario = email;
	    }
	    
	    public String getEmailUsuario(){
	    	return this.emailusuario;
	    }

		public void setBici(ArrayList<String> loc){
	    	this.bici = loc;
	    }
	    
	    public ArrayList<String> getBici(){
	    	return this.bici;
	    }
	    
	    /**
	     * The arrays are stored and returned by reference, so later changes a caller makes to an
	     * array are seen by every other screen.
	     */
	    public void setAhorro(float[] ar){
	    	this.ahorro = ar;
	    }
	   
	    public float[] getAhorro(){
	    	return this.ahorro;
	    }
	    
	    public void setPorcentaje(float[] por){
	    	this.porcentajes = por;
	    }
	   
	    public float[] getPorcentaje(){
	    	return this.porcentajes;
	    }
	    
	    public void setCO2(float[] c){
	    	this.co2 = c;
	    }
	   
	    public float[] getCO2(){
	    	return this.co2;
	    }
	    
	    public void setArbol(float[] c){
	    	this.arbol = c;
	    }
	   
	    public float[] getArbol(){
	    	return this.arbol;
	    }
	    
	    public void setparboles(float[] por){
	    	this.parboles = por;
	    }
	   
	    public float[] getparboles(){
	    	return this.parboles;
	    }
	    
	    public void setpco2s(float[] por){
	    	this.pco2s = por;
	    }
	   
	    public float[] getpco2s(){
	    	return this.pco2s;
	    }
	    
	    public void setKmanio(int km){
	    	this.km = km;
	    }
	    
	    public int getKmanio(){
	    	return this.km;
	    }
	    
	    public void setGremite(float gremite){
	    	this.gremite = gremite;
	    }
	   
	    public float getGremite(){
	    	return this.gremite;
	    }
	    
	    public void setPrecio(int precio){
	    	this.precio = precio;
	    }
	    
	    public int getPrecio(){
	    	return this.precio;
	    }
	    
	    public void setSeguro(int seguro){
	    	this.seguro = seguro;
	    }
	   
	    public int getSeguro(){
	    	return this.seguro;
	    }
	    
	    public void setMultas(int multas){
	    	this.multas = multas;
	    }
	   
	    public int getMultas(){
	    	return this.multas;
	    }
	    
	    /**
	     * Opens an HTTP connection, reads and decodes the stream as a bitmap, all on the calling
	     * thread. It returns null on IOException, and also when BitmapFactory cannot decode the
	     * data.
	     */
	    public Bitmap getBitmapFromURL(String src) {
		    try {
		        URL url = new URL(src);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        Bitmap myBitmap = BitmapFactory.decodeStream(input);
		        input.close();
		        return myBitmap;
		    } catch (IOException e) {
		        Log.i("servicio",("getBitmapFromURL error "+e.getMessage()));
		        return null;
		    }
		}
	    
	    /**
	     * Each call is a whole tracker session: start, record the page as "/" plus the name (for
	     * example "Carpooling login" becomes "/Carpooling login"), send at once with dispatch(),
	     * then stop.
	     */
	    public void trackPageGoogleAnalytics(Context context, String pagina){
	    	// Get the GoogleAnalyticsTracker singleton. 
	    	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	        
	        tracker.startNewSession("UA-XXXXXXXX-X", context);
	        String root = "/";
	        tracker.trackPageView(root+pagina);
	        tracker.dispatch();
	        Log.i("track","google analytics 3 "+root+pagina);
	        
	        tracker.stopSession();
	    }
	    
	    /**
	     * Same session cycle as the page-view helper, but records one event from category, action,
	     * label and value.
	     */
	    public void trackEventGoogleAnalytics(Context context, String categoria, String action, String label, int value){
	    	// Get the GoogleAnalyticsTracker singleton. 
	    	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	        
	        tracker.startNewSession("UA-XXXXXXXX-X", context);
	        
	        /*
	         * 1. categoria-->El nombre con el que queramos agrupar en un lado eventos similares (click, touch, etc), puede ser "Category" o el nombre de aquello que vamos a registrar
	         * 2. action --> "Action", el nombre que asignamos a esa acción concreta realizada sobre el objeto, por ejemplo "Enviar formulario", "clic"o "touch en menu"
	         * 3. label --> "Label", podemos reforzar la acción con una etiqueta adicional como el nombre del botón "Enviar formulario" o el nombre del link que se ha clicado
	         * 4. value --> "Value", tambiéns era posible dar un valor como por ejemplo el número de clicks
	         * El nombre bueno para los eventos sería con el formato: controles:boton:clic (categoría:acción:label)
	         */
	        
	        tracker.trackEvent(categoria, action, label, value);
	        
	        tracker.dispatch();
	        Log.i("track","google analytics 3 evento"+"/"+categoria+"-"+action+"-"+label+"-"+value);
	        
	        tracker.stopSession();
	    }

}
