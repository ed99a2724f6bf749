/*
 * Drives the carpooling route search screens end to end against the test server, which is started
 * before each test. Two helpers reach the results screen. One opens it directly with origin and
 * destination extras. The other goes through the search form's pickers and button. Both call
 * cargada before returning the screen, so its list can be read. The session fields on the shared
 * application object decide what a result row opens. With no id set, a row leads to login and then
 * to the route's details. When logged in, the user's own route opens for editing and another
 * user's route opens its details.
 */
package bratevio.com.moverribera;

import static bratevio.com.moverribera.Pantallas.abrir;
import static bratevio.com.moverribera.Pantallas.cargada;
import static bratevio.com.moverribera.Pantallas.elegir;
import static bratevio.com.moverribera.Pantallas.filas;
import static bratevio.com.moverribera.Pantallas.pulsar;
import static bratevio.com.moverribera.Pantallas.siguiente;
import static bratevio.com.moverribera.Pantallas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import servidor.Servidor;

/** Searching routes, and what a result row opens for whoever looks at it. */
@RunWith(RobolectricTestRunner.class)
public class BuscarRutaTest {

    /**
     * The application instance holds the logged-in user's id, name and email; tests write these
     * fields to act as a session and read them back.
     */
    private final MoverriberaAplicacion app = (MoverriberaAplicacion) RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so the server is up by the time any screen opened below needs it.
     */
    @Before
    public void servidor() throws Exception {
        Servidor.iniciar();
    }

    /**
     * Skips the search form and opens the results screen straight from an Intent with origen and
     * destino; the strings are passed as given, so tests here use values such as "0" and "5" as
     * well as place names.
     */
    static BusquedaCarpoolingResultados resultados(String origen, String destino) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusquedaCarpoolingResultados.class)
                .putExtra("origen", origen).putExtra("destino", destino);
        BusquedaCarpoolingResultados resultados = abrir(BusquedaCarpoolingResultados.class, intent);
        cargada();
        return resultados;
    }

    private static BusquedaCarpoolingResultados buscar(String origen, String destino) {
        BusquedaCarpooling busqueda = abrir(BusquedaCarpooling.class);
        cargada();
        pulsar(busqueda, "origen");
        elegir(origen);
        pulsar(busqueda, "destino");
        elegir(destino);
        pulsar(busqueda, "buscarRuta");
        BusquedaCarpoolingResultados resultados = siguiente(busqueda, BusquedaCarpoolingResultados.class);
        cargada();
        return resultados;
    }

    /**
     * Acts as a login by filling the three session fields directly; tests that skip this run with
     * no one logged in.
     */
    private void sesion(String id, String nombre, String email) {
        app.setIdUsuario(id);
        app.setNombreUsuario(nombre);
        app.setEmailUsuario(email);
    }

    /**
     * Asks the list's adapter for the view at that position and fires its click, which runs
     * whatever click handler the adapter attached to the row; position 0 is the first route
     * listed.
     */
    private static void tocarFila(BusquedaCarpoolingResultados resultados, int fila) {
        ListView lista = resultados.findViewById(android.R.id.list);
        lista.getAdapter().getView(fila, null, lista).performClick();
    }

    @Test
    public void todosOUnParListanLasRutas() {
        assertEquals(Arrays.asList(
                "Tudela - Castejón | 3 plazas | Ida y vuelta. Salida: 07:30. Posibilidad de vuelta: 15:15. Fecha inicio: 12 de enero de 2026. "
                        + "Compartir gastos de gasolina-gasoil. Lunes, Martes, Miercoles, Jueves, Viernes.. Ver más... | Contactar",
                "Corella - Tudela | 2 plazas | Ida. Salida: 08:00. Fecha inicio: 2 de febrero de 2026. Fecha fin: 30 de junio de 2036. "
                        + "Turnar vehículo. Lunes, Miercoles, Viernes.. Ver más... | Contactar"),
                filas(buscar("Todos...", "Todos...").findViewById(android.R.id.list)));
        // A specific pair narrows the list to one row, the Corella to Tudela route.
        ListView par = buscar("Corella", "Tudela").findViewById(android.R.id.list);
        assertEquals(1, par.getAdapter().getCount());
        assertTrue(filas(par).get(0).startsWith("Corella - Tudela"));
    }

    /**
     * With nothing picked, pressing search stays on the form and shows this prompt.
     */
    @Test
    public void sinElegirPideOrigenYDestino() {
        BusquedaCarpooling busqueda = abrir(BusquedaCarpooling.class);
        cargada();
        pulsar(busqueda, "buscarRuta");
        assertEquals("Seleccione origen y destino", Pantallas.mensaje());
    }

    /**
     * With no matching route the results screen shows a dialog: the positive button finishes the
     * screen so the user can search again, and the negative one leads towards creating a route.
     */
    @Test
    public void sinCoincidenciasOfreceBuscarOCrear() {
        BusquedaCarpoolingResultados otra = resultados("5", "7");
        Pantallas.boton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(otra.isFinishing());
        // Without a session the negative button goes to login first, with 0 in the tipo extra.
        BusquedaCarpoolingResultados crearSinSesion = resultados("5", "7");
        Pantallas.boton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, siguiente(crearSinSesion, LoginCarpooling.class).getIntent().getIntExtra("tipo", -1));
        // Once a session exists, the same button skips login, passes the user's id in Idusuario to
        // route creation and finishes the results screen.
        sesion("1", "Luis Martínez", "luis@correo.example");
        BusquedaCarpoolingResultados crear = resultados("5", "7");
        Pantallas.boton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", siguiente(crear, CarpoolingCrearRuta.class).getIntent().getStringExtra("Idusuario"));
        assertTrue(crear.isFinishing());
    }

    /**
     * Without a session, touching the first row goes through login; after marta logs in, the login
     * screen finishes and opens the details of the route that was touched.
     */
    @Test
    public void sinSesionUnaFilaPideEntrarYLuegoMuestraLaRuta() {
        BusquedaCarpoolingResultados resultados = resultados("0", "0");
        tocarFila(resultados, 0);
        LoginCarpooling login = siguiente(resultados, LoginCarpooling.class);
        LoginTest.entrar(login, "marta", "marta2026");
        Pantallas.esperar(login::isFinishing);
        CarpoolingDetallesRuta detalles = siguiente(login, CarpoolingDetallesRuta.class);
        cargada();
        assertEquals("Tudela - Castejón", texto(detalles, R.id.ruta));
        // The details start with the driver's name in upper case, then give the same summary as
        // the row but without the "Ver más..." tail.
        assertEquals("LUIS MARTÍNEZ. 3 plazas. Ida y vuelta. Salida: 07:30. Posibilidad de vuelta: 15:15. Fecha inicio: 12 de enero de 2026. "
                + "Compartir gastos de gasolina-gasoil. Lunes, Martes, Miercoles, Jueves, Viernes.", texto(detalles, R.id.resto));
        // contacto reads phone and email as value|icon|enabled; for this route both are shown and
        // both can be used.
        assertEquals("948111222|" + R.drawable.telefono + "|true|luis@correo.example|" + R.drawable.email + "|true",
                ResumenRutaTest.contacto(detalles));
        // The call button starts a tel: URI; the email button uses ACTION_SENDTO with a mailto:
        // URI.
        pulsar(detalles, "llamar");
        assertEquals("tel:948111222", shadowOf(detalles).getNextStartedActivity().getDataString());
        pulsar(detalles, "email");
        Intent correo = shadowOf(detalles).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto:luis@correo.example", correo.getDataString());
    }

    /**
     * Logged in as Luis, the first row is his own route. It ends in Editar and opens the creation
     * screen, with 1 in the Ruta extra and the form already filled. The second row shows another
     * user's route and opens its details.
     */
    @Test
    public void conSesionLaRutaPropiaSeEditaYLaAjenaSeDetalla() {
        sesion("1", "Luis Martínez", "luis@correo.example");
        BusquedaCarpoolingResultados resultados = resultados("0", "0");
        assertTrue(filas(resultados.findViewById(android.R.id.list)).get(0).endsWith("| Editar"));
        tocarFila(resultados, 0);
        CarpoolingCrearRuta editar = siguiente(resultados, CarpoolingCrearRuta.class);
        assertEquals(1, editar.getIntent().getIntExtra("Ruta", 0));
        assertEquals("07:30", texto(editar, R.id.selecthorainicial));
        tocarFila(resultados, 1);
        CarpoolingDetallesRuta ajena = siguiente(resultados, CarpoolingDetallesRuta.class);
        cargada();
        // The other route has an empty phone with the grey icon and disabled, so only its email
        // can be used.
        assertEquals("|" + R.drawable.telefonogris + "|false|marta@correo.example|" + R.drawable.email + "|true", ResumenRutaTest.contacto(ajena));
    }
}
