/*
 * Passes InfoPantalla the interurban bus layout and its recorded page name.
 */
package bratevio.com.moverribera;

public class InfoBusInter extends InfoPantalla
{
    public InfoBusInter()
    {
        super(R.layout.infobusinter, "Recomendaciones bus interurbano");
    }
}
