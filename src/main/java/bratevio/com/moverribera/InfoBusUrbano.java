/*
 * Passes InfoPantalla the urban bus layout and its recorded page name.
 */
package bratevio.com.moverribera;

public class InfoBusUrbano extends InfoPantalla
{
    public InfoBusUrbano()
    {
        super(R.layout.infobusurbano, "Recomendaciones bus urbano");
    }
}
