package bratevio.com.moverribera;

import android.content.Intent;
import android.view.View;

/**
 * Bicycle recommendations, with an extra button that opens the cyclists' traffic rules.
 */
public class InfoBicicleta extends InfoPantalla
{
    public InfoBicicleta()
    {
        super(R.layout.infobicicleta, "Recomendaciones bicicleta");
    }

    //metodo que abre el reglamento de circulacion de los ciclistas
    public void reglamento(View v){
		Intent intent = new Intent(getBaseContext(), ReglamentoCirculacion.class);
		startActivityForResult(intent, 0);
	}
}
