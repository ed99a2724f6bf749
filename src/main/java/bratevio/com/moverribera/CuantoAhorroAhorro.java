/*
 * Shows how much money and CO2 could be saved by replacing car trips with carpooling, bus, bike or
 * train. onCreate calls inicializar, which reads kmanio, precio, seguro, multas and the getGremite
 * factor from the application object. From those it derives monthly car costs through costemensual
 * and costesvariables, then fills four groups of rows (euros, kg of CO2 and an arb figure) and
 * makes their layouts visible. Every screen started from here returns through onActivityResult,
 * which reruns inicializar so that values changed elsewhere are shown.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CuantoAhorroAhorro extends Activity{
	
	TextView ahorro1;
	TextView arb21;
	TextView co21;
	TextView ahorro2;
	TextView arb22;
	TextView co22;
	TextView ahorro3;
	TextView arb23;
	TextView co23;
	TextView ahorro4;
	TextView arb24;
	TextView co24;
	TextView ahorro5;
	TextView arb25;
	TextView co25;
	TextView mensaje;
	/**
	 * These are copied from the application object at the start of every inicializar call, so
	 * after returning from another screen they hold the latest values.
	 */
	int kmanio;
	float factoremision;
	int multas;
	int precio;
	int seguro;
	String ahorroText1;
	String huellaText1;
	String costeText1;
	String ahorroText2;
	String huellaText2;
	String costeText2;
	String ahorroText3;
	String huellaText3;
	String costeText3;
	String ahorroText4;
	String huellaText4;
	String costeText4;
	String ahorroText5;
	String huellaText5;
	String costeText5;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuantoahorroahorro);
        ((MoverriberaAplicacion)getApplication()).trackPageGoogleAnalytics(CuantoAhorroAhorro.this, "Cuanto ahorro tu ahorro");
        inicializar();
        
    }
    
    public void inicializar(){

    	kmanio = ((MoverriberaAplicacion)getApplication()).getKmanio();
    	precio = ((MoverriberaAplicacion)getApplication()).getPrecio();
    	seguro = ((MoverriberaAplicacion)getApplication()).getSeguro();
    	multas = ((MoverriberaAplicacion)getApplication()).getMultas();
    	factoremision = ((MoverriberaAplicacion)getApplication()).getGremite();	
    	
    	// mensaje and the result rows are written only when the guard passes; otherwise they keep
    	// whatever the layout or an earlier run left in them.
    	mensaje = ((TextView)findViewById(R.id.mensaje));
    	 // multas is not checked, so zero fines pass. Requiring the other three to be positive
    	 // keeps costemensual, costesvariables and co2emitidos above zero, which the percentage
    	 // divisions below rely on.
    	 if ((kmanio > 0) && (precio > 0) && (seguro > 0) && (factoremision > 0))	{
    		
    		// The pattern "#" prints no decimal places and rounds half-even, so 89.75 shows as 90
    		// and 25.5 as 26.
    		DecimalFormat df = new DecimalFormat("#");
       	    Log.d("Datos para ahorro:", precio + " "+ kmanio + " "+ seguro + " "  + " " + multas + " " + factoremision);		
    		mensaje.setText("Resultados de ahorros generados a partir de los datos introducidos por el usuario");
    		
    		float costemensual = costemensual(precio, kmanio, seguro, multas);
    		float costesvariables =  costesvariables(precio, kmanio, seguro, multas);
    		// Monthly car emissions are the factor times kmanio over 12; with factor 0.15 and
    		// kmanio 12000 this gives 150 kg.
    		float co2emitidos = factoremision * kmanio / 12;
    		// kmanio/4 is integer division done before the float multiply, so 10001 becomes 2500.
    		float co2emitidocarpooling = (kmanio/4) * factoremision / 12;
    		// Bus and train use fixed per-kilometre factors instead of the user's factor, and the
    		// bike emits nothing.
    		float co2emitidobus =(float) 0.05 * kmanio / 12;
    		float co2emitidobici = 0;
    		float co2emitidotren = kmanio * (float)0.044 / 12;
    		// This is also integer division: kmanio 10000 gives 10000/12 = 833, so the bus costs
    		// about 67.47 per month.
    		float costebus = (kmanio/12) * 0.081F;
    		float costetren = (kmanio/12) * 0.068F;
    		
    		TextView umes1 = (TextView)findViewById(R.id.unidades1ahorro1);
    		TextView uanual1 = (TextView)findViewById(R.id.unidades2ahorro1);
    		TextView porcentaje1 = (TextView)findViewById(R.id.porcentajeahorro1);
    		// Carpooling calls costemensual with a quarter of the kilometres and a quarter of the
    		// fines but the full price and insurance, so only the running part shrinks. With
    		// precio 20000, kmanio 10000, seguro 500 and multas 0, the car costs 355.5 and
    		// carpooling 265.75, shown as 90 €/mes, 1077 €/año and 25%.
    		float costemensualcarpooling = costemensual(precio, kmanio/4, seguro, multas/4);
    		umes1.setText(df.format(costemensual-costemensualcarpooling) + " \u20ac/mes");
    		uanual1.setText(df.format((costemensual-costemensualcarpooling)*12) + " \u20ac/año");
    		porcentaje1.setText(df.format(100-((100*costemensualcarpooling)/costemensual) ) + "%");
    		
    		TextView umes11 = (TextView)findViewById(R.id.unidades1co21);
    		umes11.setText(df.format(co2emitidos-co2emitidocarpooling)+ " kg/mes");
    		TextView uanual11 = (TextView)findViewById(R.id.unidades2co21);
    		uanual11.setText(df.format((co2emitidos-co2emitidocarpooling)*12)+ " kg/año");
    		TextView porcentaje11 = (TextView)findViewById(R.id.porcentajeco21);
    		porcentaje11.setText(df.format(100-((100*co2emitidocarpooling)/co2emitidos) ) + "%");
    		
    		TextView umes12 = (TextView)findViewById(R.id.unidades1arb1);
    		// The arb rows divide the CO2 saved by 120 and reuse the CO2 row's percentage.
    		umes12.setText(df.format((co2emitidos-co2emitidocarpooling)/120)+ " /mes");
    		TextView uanual12 = (TextView)findViewById(R.id.unidades2arb1);
    		uanual12.setText(df.format(((co2emitidos-co2emitidocarpooling)*12)/120)+ " /año");
    		TextView porcentaje12 = (TextView)findViewById(R.id.porcentajearb1);
    		porcentaje12.setText(df.format(100-((100*co2emitidocarpooling)/co2emitidos) ) + "%");
    		
    		LinearLayout mostrar = (LinearLayout)findViewById(R.id.llahorro1);
    		mostrar.setVisibility(View.VISIBLE);  	
     		LinearLayout mostrar1 = (LinearLayout)findViewById(R.id.llco21);
    		mostrar1.setVisibility(View.VISIBLE);
    		LinearLayout mostrar2 = (LinearLayout)findViewById(R.id.llarb1);
    		mostrar2.setVisibility(View.VISIBLE);
    		
    		TextView umes13 = (TextView)findViewById(R.id.unidades1ahorro2);
    		TextView uanual13 = (TextView)findViewById(R.id.unidades2ahorro2);
    		TextView porcentaje13 = (TextView)findViewById(R.id.porcentajeahorro2);
    		// The bus saving is taken from costesvariables alone, without financing, impuestos,
    		// insurance or depreciation. With kmanio 10000 and no fines that is 1436/12 ≈ 119.67
    		// minus 67.47, shown as 52 €/mes.
    		umes13.setText(df.format(costesvariables-costebus) + " \u20ac/mes");
    		uanual13.setText(df.format((costesvariables-costebus)*12) + " \u20ac/año");
    		// This percentage and the ones for bike and train are the share of the running costs
    		// saved, the costs the saving is taken from.
    		porcentaje13.setText(df.format((100*(costesvariables-costebus))/costesvariables) + "%");
    		
    		TextView umes14 = (TextView)findViewById(R.id.unidades1co22);
    		umes14.setText(df.format(co2emitidos-co2emitidobus)+ " kg/mes");
    		TextView uanual14 = (TextView)findViewById(R.id.unidades2co22);
    		uanual14.setText(df.format((co2emitidos-co2emitidobus)*12)+ " kg/año");
    		TextView porcentaje14 = (TextView)findViewById(R.id.porcentajeco22);
    		// With factor 0.15 and 12000 km, the car's 150 kg against the bus's 50 kg gives 100 -
    		// 33.3, shown as 67%.
    		porcentaje14.setText(df.format(100-((100*co2emitidobus)/co2emitidos) ) + "%");
    		
    		TextView umes15 = (TextView)findViewById(R.id.unidades1arb2);
    		umes15.setText(df.format((co2emitidos-co2emitidobus)/120)+ " /mes");
    		TextView uanual15 = (TextView)findViewById(R.id.unidades2arb2);
    		uanual15.setText(df.format(((co2emitidos-co2emitidobus)*12)/120)+ " /año");
    		TextView porcentaje15 = (TextView)findViewById(R.id.porcentajearb2);
    		porcentaje15.setText(df.format(100-((100*co2emitidobus)/co2emitidos) ) + "%");
    		
    		LinearLayout mostrar3 = (LinearLayout)findViewById(R.id.llahorro2);
    		mostrar3.setVisibility(View.VISIBLE); 
    		LinearLayout mostrar4 = (LinearLayout)findViewById(R.id.llco22);
    		mostrar4.setVisibility(View.VISIBLE);
    		LinearLayout mostrar5 = (LinearLayout)findViewById(R.id.llarb2);
    		mostrar5.setVisibility(View.VISIBLE);
    		
    		TextView umes16 = (TextView)findViewById(R.id.unidades1ahorro3);
    		TextView uanual16 = (TextView)findViewById(R.id.unidades2ahorro3);
    		TextView porcentaje16 = (TextView)findViewById(R.id.porcentajeahorro3);
    		// The bike has no running cost here, so the whole costesvariables is shown as saved,
    		// and 100*x/x prints 100% whenever the guard holds.
    		umes16.setText(df.format(costesvariables) + " \u20ac/mes");
    		uanual16.setText(df.format(costesvariables*12) + " \u20ac/año");
    		porcentaje16.setText(df.format((100*(costesvariables))/costesvariables) + "%");
    		
    		TextView umes17 = (TextView)findViewById(R.id.unidades1co23);
    		umes17.setText(df.format(co2emitidos-co2emitidobici)+ " kg/mes");
    		TextView uanual17 = (TextView)findViewById(R.id.unidades2co23);
    		uanual17.setText(df.format((co2emitidos-co2emitidobici)*12)+ " kg/año");
    		TextView porcentaje17 = (TextView)findViewById(R.id.porcentajeco23);
    		// co2emitidobici is 0, so the whole car emission counts as saved and this percentage
    		// is always 100%.
    		porcentaje17.setText(df.format(100-((100*co2emitidobici)/co2emitidos) ) + "%");
    		
    		TextView umes18 = (TextView)findViewById(R.id.unidades1arb3);
    		umes18.setText(df.format((co2emitidos-co2emitidobici)/120)+ " /mes");
    		TextView uanual18 = (TextView)findViewById(R.id.unidades2arb3);
    		uanual18.setText(df.format(((co2emitidos-co2emitidobici)*12)/120)+ " /año");
    		TextView porcentaje18 = (TextView)findViewById(R.id.porcentajearb3);
    		porcentaje18.setText(df.format(100-((100*co2emitidobici)/co2emitidos) ) + "%");
    		
    		LinearLayout mostrar6 = (LinearLayout)findViewById(R.id.llahorro3);
    		mostrar6.setVisibility(View.VISIBLE);   
     		LinearLayout mostrar7 = (LinearLayout)findViewById(R.id.llco23);
    		mostrar7.setVisibility(View.VISIBLE);
    		LinearLayout mostrar8 = (LinearLayout)findViewById(R.id.llarb3);
    		mostrar8.setVisibility(View.VISIBLE);	        		
    		
    		TextView umes19 = (TextView)findViewById(R.id.unidades1ahorro4);
    		TextView uanual19 = (TextView)findViewById(R.id.unidades2ahorro4);
    		TextView porcentaje19 = (TextView)findViewById(R.id.porcentajeahorro4);
    		// Train follows the bus scheme, with 0.068 per monthly kilometre for cost and 0.044
    		// per kilometre for CO2.
    		umes19.setText(df.format(costesvariables-costetren) + " \u20ac/mes");
    		uanual19.setText(df.format((costesvariables-costetren)*12) + " \u20ac/año");
    		porcentaje19.setText(df.format((100*(costesvariables-costetren))/costesvariables) + "%");
    		
    		TextView umes110 = (TextView)findViewById(R.id.unidades1co24);
    		umes110.setText(df.format(co2emitidos-co2emitidotren)+ " kg/mes");
    		TextView uanual110 = (TextView)findViewById(R.id.unidades2co24);
    		uanual110.setText(df.format((co2emitidos-co2emitidotren)*12)+ " kg/año");
    		TextView porcentaje110 = (TextView)findViewById(R.id.porcentajeco24);
    		porcentaje110.setText(df.format(100-((100*co2emitidotren)/co2emitidos) ) + "%");
    		
    		TextView umes111 = (TextView)findViewById(R.id.unidades1arb4);
    		umes111.setText(df.format((co2emitidos-co2emitidotren)/120)+ " /mes");
    		TextView uanual111 = (TextView)findViewById(R.id.unidades2arb4);
    		uanual111.setText(df.format(((co2emitidos-co2emitidotren)*12)/120)+ " /año");
    		TextView porcentaje111 = (TextView)findViewById(R.id.porcentajearb4);
    		porcentaje111.setText(df.format(100-((100*co2emitidotren)/co2emitidos) ) + "%");
    		
    		LinearLayout mostrar9 = (LinearLayout)findViewById(R.id.llahorro4);
    		mostrar9.setVisibility(View.VISIBLE);   
     		LinearLayout mostrar10 = (LinearLayout)findViewById(R.id.llco24);
    		mostrar10.setVisibility(View.VISIBLE);
    		LinearLayout mostrar11 = (LinearLayout)findViewById(R.id.llarb4);
    		mostrar11.setVisibility(View.VISIBLE);	
    		
    	}
    }
    
    /**
     * Returns the monthly total: the fixed yearly part (financieros at 1% of price, impuestos of
     * 130, seguros, and depreciacion as price over 10) plus the running part (fuel, revision,
     * aceite, ruedas and fines), all divided by 12. The kilometre ratios use float division
     * because the divisors are float, so 10000 km counts as half a revision interval.
     */
    private float costemensual(int precios, int kms, int seguros, int multa){
    	
    	float tipointeres = (float)0.01;
    	float duracion = 10;
    	float financieros =precios * tipointeres;
    	float impuestos = 130;
    	float depreciacion = precios / duracion;  	    		
		float preciolitro = (float)1.48;
		float consumomedio = (float)0.07;
		float periodorevision = 20000;
		float preciorevision = 400;
		float cambioaceite = 15000;
		float importeaceite = 150;
		float cambioruedas = 40000;
		float importeruedas = 400;
		
		// For example, kms 10000 gives consumo 1036, revision 200, aceite 100 and ruedas 100. With
		// precio 20000 and seguro 500 the fixed part is 2830, so the result is (2830 + 1436) / 12
		// = 355.5.
		float consumo = kms*preciolitro*consumomedio;
		float revision = (kms/periodorevision)*preciorevision;
		float aceite= (kms/cambioaceite)*importeaceite;
		float ruedas = (kms/cambioruedas)*importeruedas;
    	    	
    	float costesfijos = financieros + impuestos + seguros + depreciacion;
    	float costesvariables = consumo + revision + aceite + ruedas + multa;
    	
    	
    	float costemensual = (costesfijos + costesvariables)/12;
    	
    	return costemensual;
    	
    }
    
    /**
     * Returns the running part of costemensual divided by 12. It repeats costemensual's constants,
     * so the two agree on running costs only while those constants match.
     */
    private float costesvariables(int precios, int kms, int seguros, int multa){

		float preciolitro = (float)1.48;
		float consumomedio = (float)0.07;
		float periodorevision = 20000;
		float preciorevision = 400;
		float cambioaceite = 15000;
		float importeaceite = 150;
		float cambioruedas = 40000;
		float importeruedas = 400;
		
		float consumo = kms*preciolitro*consumomedio;
		float revision = (kms/periodorevision)*preciorevision;
		float aceite= (kms/cambioaceite)*importeaceite;
		float ruedas = (kms/cambioruedas)*importeruedas;
    	    	
    	float costesvariables = (consumo + revision + aceite + ruedas + multa) / 12;
    	
    	return costesvariables;
    	
    }
    
    /**
     * Opens CuantoAhorroConcretar; when it returns, onActivityResult recomputes every row.
     */
    public void irCalculadora(View v){
    	Intent newIntent = new Intent(getBaseContext(), CuantoAhorroConcretar.class);
    	startActivityForResult(newIntent, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   inicializar();
    }

    public void volver(View v){
    	this.finish();
   	}
        
    public void irhuellacarbono(View v){
    	Intent newIntent = new Intent(getBaseContext(), CuantoAhorroHuella.class);
    	startActivityForResult(newIntent, 0);
    }
    
    public void irTuCocheGasta(View v){
    	Intent newIntent = new Intent(getBaseContext(), CuantoAhorroGasta.class);
    	startActivityForResult(newIntent, 0);
    }
      
    public void recomendacion(View v){
    	Intent newIntent = new Intent(getBaseContext(), InfoCuantoAhorro.class);
    	startActivityForResult(newIntent, 0);
	}
    
    public void btnrealidadaumentada(View v){
		((MoverriberaAplicacion)getApplication()).irRA(CuantoAhorroAhorro.this);
   	}
    
    public void pagprincipal(View v){
  		((MoverriberaAplicacion)getApplication()).reiniciar();
   	}
    
}
