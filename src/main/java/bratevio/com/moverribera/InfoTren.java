/*
 * Passes InfoPantalla the train layout and its recorded page name.
 */
package bratevio.com.moverribera;

public class InfoTren extends InfoPantalla
{
    public InfoTren()
    {
        super(R.layout.infotren, "Recomendaciones tren");
    }
}
