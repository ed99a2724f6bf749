/*
 * Passes InfoPantalla the savings layout and its recorded page name.
 */
package bratevio.com.moverribera;

public class InfoCuantoAhorro extends InfoPantalla
{
    public InfoCuantoAhorro()
    {
        super(R.layout.infocuantoahorro, "Recomendaciones cuanto ahorro");
    }
}
