/*
 * Passes InfoPantalla the carbon footprint layout and its recorded page name.
 */
package bratevio.com.moverribera;

public class InfoHuella extends InfoPantalla
{
    public InfoHuella()
    {
        super(R.layout.infohuella, "Recomendaciones huella de carbono");
    }
}
