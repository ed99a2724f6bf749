/*
 * Carbon-footprint introduction screen: it bolds a fixed number of leading characters in each of
 * four layout texts, then offers the footprint calculation, advice and the two other savings
 * screens.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

public class CuantoAhorroHuella extends Activity {
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuantoahorrohuella);
		((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(this, "Cuanto ahorro huella de carbono");
		TextView huella1 = (TextView)findViewById(R.id.huella1);
		SpannableString spannable = new SpannableString(huella1.getText()); 
		// The end offsets are hard-coded character counts for the bold lead-in of each layout
		// text; changing that text means changing these numbers, and an end beyond the text length
		// makes setSpan throw.
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Setting the text as SPANNABLE keeps the bold span in the text the view shows.
		huella1.setText(spannable, TextView.BufferType.SPANNABLE);
		
		TextView huella2 = (TextView)findViewById(R.id.huella2);
		SpannableString spannable2 = new SpannableString(huella2.getText()); 
		// This bolds the first 14 characters.
		spannable2.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		huella2.setText(spannable2, TextView.BufferType.SPANNABLE);
		
		TextView huella3 = (TextView)findViewById(R.id.huella3);
		SpannableString spannable3 = new SpannableString(huella3.getText());
		spannable3.setSpan(new StyleSpan(Typeface.BOLD), 0, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		huella3.setText(spannable3, TextView.BufferType.SPANNABLE);
		
		TextView huella4 = (TextView)findViewById(R.id.huella4);
		SpannableString spannable4 = new SpannableString(huella4.getText());
		spannable4.setSpan(new StyleSpan(Typeface.BOLD), 0, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		huella4.setText(spannable4, TextView.BufferType.SPANNABLE);
    }
    
    /**
     * Opens the screen that calculates the footprint.
     */
    public void calcularHuella(View v){
		Intent intent = new Intent(getBaseContext(), CuantoAhorroHuellaCalculo.class);
		startActivityForResult(intent, 0);
	}
    /**
     * Opens the footprint advice screen.
     */
    public void recomendacion(View v){
		Intent intent = new Intent(getBaseContext(), InfoHuella.class);
		startActivityForResult(intent, 0);
	}
    public void volver(View v){
		finish();
	}
    /**
     * Switches to the savings calculator.
     */
    public void irAhorro(View v){
		Intent intent = new Intent(getBaseContext(), CuantoAhorroAhorro.class);
		startActivityForResult(intent, 0);
	}
    /**
     * Switches to the running-cost calculator.
     */
    public void irTuCocheGasta(View v){
		Intent intent = new Intent(getBaseContext(), CuantoAhorroGasta.class);
		startActivityForResult(intent, 0);
	}
    /**
     * The application object handles the return to the main screen.
     */
    public void pagprincipal(View v){
		((MoverriberaAplicacion)getApplication()).reiniciar();
	}
}
