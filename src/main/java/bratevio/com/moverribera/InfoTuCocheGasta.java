/*
 * Passes InfoPantalla the car-cost layout and its recorded page name.
 */
package bratevio.com.moverribera;

public class InfoTuCocheGasta extends InfoPantalla
{
    public InfoTuCocheGasta()
    {
        super(R.layout.infotucochegasta, "Recomendaciones tu coche gasta");
    }
}
