/*
 * Shows a bus map, either a bundled drawable when the intent's "general" extra is true or an image
 * downloaded from baseurl plus the "imagen" extra. The download runs on its own thread, stores the
 * result in the bitmap field and signals imageHandler, which displays it on the UI thread. A
 * 30-second TimerTask races the download: if it fires first it interrupts the thread and signals
 * handlerTimeout, which dismisses the progress dialog and shows a connection alert. Both the
 * success and failure paths cancel that task.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class BusUrbanoMapa extends Activity {
	ImageView imageView;
	String imagen, baseurl;
	Bitmap bitmap;
	Handler imageHandler, handlerTimeout;
	Thread downloadThread;
	ProgressDialog progreso;
	Resources resources;
	/**
	 * Shared by both handlers and the download thread, so it must exist before the thread starts;
	 * every outcome cancels it so the timeout cannot also report an error.
	 */
	TimerTask task = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busurbanomapa);
		((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Bus urbano mapa");

		imagen=getIntent().getStringExtra("imagen");
		baseurl="http://transit.example/";
		imageView=(ImageView) findViewById(R.id.imagen);
		// When "general" is missing or false, the map is fetched over the network instead of using
		// the bundled plan.
		if (getIntent().getBooleanExtra("general", false)){
			imageView.setImageResource(R.drawable.planourbano);	
		}else{
			cargarImagen();	
		}
	}

	public void cargarImagen(){
		resources = getResources();
		progreso = ProgressDialog.show(this, "", resources.getString(R.string.ptr_refreshing));
		progreso.show();
		// Created on the UI thread, so handleMessage runs there and may touch imageView; if
		// showing the bitmap throws, the error alert is shown instead.
		imageHandler = new Handler(){
			public void handleMessage(Message msg) {
				try{
					imageView.setImageBitmap(bitmap);
					progreso.dismiss();
					task.cancel();
				}catch (Exception e) {
					e.printStackTrace();
					task.cancel();
					handlerTimeout.sendEmptyMessage(0);
				}
			}	
		};

		handlerTimeout = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				task.cancel();
				progreso.dismiss();
				((MoverriberaAplicacion) getApplication()).alert("Error", "Compruebe su conexión a internet", BusUrbanoMapa.this);
			}
		};

		downloadThread=new Thread(){
			public void run() {
				try {
					Log.d("Descargar imagen", baseurl+imagen);
					bitmap=((MoverriberaAplicacion)getApplication()).getBitmapFromURL(baseurl+imagen);
					imageHandler.sendEmptyMessage(0);
				}catch(Exception e){
					e.printStackTrace();
					task.cancel();
					handlerTimeout.sendEmptyMessage(0);
				}
			}	
		};

		// Fires once after the delay; interrupting the thread and posting the error shows the
		// alert even if the download never returns.
		task = new TimerTask(){	
			public void run() {  
				downloadThread.interrupt();
				handlerTimeout.sendEmptyMessage(0);
			}
		};

		// The timer is armed before the thread starts, so a download that blocks still ends in the
		// alert after 30000 ms.
		try {
			new Timer().schedule(task, 30000);
			downloadThread.start();
		}catch (Exception e1) {
			Log.d("Timeout", "Timeout");
		}
	}

	public void volver(View v){
		finish();
	}

	public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(this);
	}
	public void pagprincipal(View v){
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}
}
