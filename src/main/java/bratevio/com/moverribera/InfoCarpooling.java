/*
 * Passes InfoPantalla the carpooling layout and its recorded page name.
 */
package bratevio.com.moverribera;

public class InfoCarpooling extends InfoPantalla
{
    public InfoCarpooling()
    {
        super(R.layout.infocarpooling, "Recomendaciones carpooling");
    }
}
