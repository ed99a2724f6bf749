/*
 * Passes InfoPantalla the taxi layout and its recorded page name.
 */
package bratevio.com.moverribera;

public class InfoTaxi extends InfoPantalla
{
    public InfoTaxi()
    {
        super(R.layout.infotaxi, "Recomendaciones taxi");
    }
}
