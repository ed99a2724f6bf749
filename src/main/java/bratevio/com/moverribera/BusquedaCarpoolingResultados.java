/*
 * Searches carpooling routes between an origin and a destination and lists the matches in a
 * screen. The search values arrive as Intent extras, and a worker thread sends them in a SOAP
 * request. A 30-second timer races that request: whichever finishes first posts to one of two
 * Handlers, and each Handler cancels the timer. The success Handler parses the XML reply into
 * Carpooling objects for a row adapter, and tapping a row opens login, editing or details
 * depending on the signed-in user held by the application object.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BusquedaCarpoolingResultados extends Activity {

    /**
     * Both Handlers are created in onCreate on the UI thread, so their handleMessage runs there
     * even when the worker thread or the Timer thread sends the message.
     */
    Handler handlerResultados;
    Handler handlerTimeout;
    /**
     * Kept as a field so that either Handler can cancel the pending timeout once an outcome is
     * known.
     */
    TimerTask task = null;
    Thread cogerRutas;
    /**
     * Written by the worker thread and read by handlerResultados after the thread sends its
     * message.
     */
    String respuestaWS;
    ProgressDialog progreso;
    Resources r;
    String origen;
    String destino;

    /**
     * Filled only by handlerResultados, and the same list instance backs the adapter, so row
     * positions index straight into it.
     */
    ArrayList<Carpooling> rutas = new ArrayList<Carpooling>();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carpoolingbuscarresultados);
        r = getResources();
        ((MoverriberaAplicacion) this.getApplication()).trackPageGoogleAnalytics(this, "Busqueda carpooling resultados");

        // Both extras are read without checks, so the caller must supply "origen" and "destino".
        Bundle params = getIntent().getExtras();
        origen = params.getString("origen");
        destino = params.getString("destino");

        Log.d("DEVUELVE", origen + "- " + destino);

        // Obtiene rutas disponibles
        progreso = ProgressDialog.show(BusquedaCarpoolingResultados.this, "",
                r.getString(R.string.ptr_refreshing));
        progreso.show();
        // The worker only references the Handlers when it runs, and both are assigned before
        // start() is called, so they are non-null by then.
        cogerRutas = new Thread() {
            @Override
            public void run() {
                String NAMESPACE = "urn:entecsa";
                final String METHOD_NAME = "buscarRutaCarpooling";
                final String SOAP_ACTION = "urn:buscarRutaCarpooling#buscarRutaCarpooling";
                String URL = "https://carpooling-ws.example/WS/server.php";

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                // Creo los parametros para el envio
                request.addProperty("origen", origen);
                request.addProperty("destino", destino);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                // Sets the ksoap2 .NET-style serialization for the envelope, which affects how the
                // request is written.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                try {
                    // Autenticacion HTTP basica
                    List<HeaderProperty> headerListlocalidad = new ArrayList<HeaderProperty>();
                    // Credentials go in an HTTP Basic Authorization header, Base64-encoded, passed
                    // with this single call.
                    headerListlocalidad.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("USER:PASSWORD".getBytes())));
                    androidHttpTransport.call(SOAP_ACTION, envelope, headerListlocalidad);

                    // The reply is cast to String, so a non-string response throws here and ends
                    // up in the timeout path below.
                    respuestaWS = (String) (envelope.getResponse());
                    Log.d("respuesta ws", "respuesta ws " + respuestaWS.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "") + "------" + androidHttpTransport.responseDump);
                    // Only an empty signal is sent; the data itself travels through the
                    // respuestaWS field.
                    handlerResultados.sendEmptyMessage(0);
                } catch (Exception e) {
                    // Any failure, network or parsing of the envelope, is reported to the user as
                    // a connection problem.
                    handlerTimeout.sendEmptyMessage(0);
                    Log.d("respuesta ws", "respuesta ws error " + androidHttpTransport.responseDump + "----------" + e.getMessage());
                    e.printStackTrace();
                }
            }
        };

        task = new TimerTask() {
            @Override
            public void run() {
                cogerRutas.interrupt();
                handlerTimeout.sendEmptyMessage(0);
            }
        };

        // Cancelling the task first stops a later timer firing from showing a second alert after
        // this one.
        handlerTimeout = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                task.cancel();
                progreso.dismiss();
                ((MoverriberaAplicacion) getApplication()).alert("Error", "Compruebe su conexión a internet", BusquedaCarpoolingResultados.this);
            }
        };

        // Builds a DOM from the reply string and maps each route element to a Carpooling object;
        // any exception in this body falls back to the connection error.
        handlerResultados = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    progreso.dismiss();
                    task.cancel();
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new StringReader(respuestaWS)));

                    // getElementsByTagName matches "ruta" elements at any depth below the root,
                    // not only direct children.
                    NodeList items = doc.getDocumentElement().getElementsByTagName("ruta");

                    Log.d("respuesta", "respuesta ws buscar " + respuestaWS);

                    for (int i = 0; i < items.getLength(); i++) {
                        NodeList datosPlacemark = items.item(i).getChildNodes();
                        // Defaults of 0 and "" remain for any tag missing from a route, so a route
                        // with only <id>7</id> gets idRuta 7 and blank text fields.
                        int idRuta = 0;
                        int idorigen = 0;
                        int iddestino = 0;
                        // These locals hide the origen and destino fields, so the searched values
                        // stay unchanged while each route is read.
                        String origen = "";
                        String destino = "";
                        int idUsuario = 0;
                        String usuario = "";
                        int tipo = 0;
                        String otros = "";
                        int nro_plazas = 0;
                        String fecha_inicio = "";
                        String fecha_fin = "";
                        String hora_ida = "";
                        String hora_vuelta = "";
                        int fumador = 0;
                        int modalidad = 0;
                        String periodicidad = "";

                        // Child nodes whose names match none of the tags, such as whitespace text
                        // nodes named "#text", are skipped.
                        for (int j = 0; j < datosPlacemark.getLength(); j++) {
                            Node dato = datosPlacemark.item(j);
                            String etiqueta = dato.getNodeName();
                            // Integer.parseInt throws on non-numeric or blank text, which aborts
                            // the whole parse and shows the connection error instead of a partial
                            // list.
                            if (etiqueta.equals("id")) idRuta = Integer.parseInt(obtenerTexto(dato));
                            else if (etiqueta.equals("origen")) origen = (obtenerTexto(dato));
                            else if (etiqueta.equals("idorigen")) idorigen = Integer.parseInt(obtenerTexto(dato));
                            else if (etiqueta.equals("destino")) destino = (obtenerTexto(dato));
                            else if (etiqueta.equals("iddestino")) {
                                iddestino = Integer.parseInt(obtenerTexto(dato));
                            } else if (etiqueta.equals("id_usuario")) idUsuario = Integer.parseInt(obtenerTexto(dato));
                            else if (etiqueta.equals("usuario")) usuario = (obtenerTexto(dato));
                            else if (etiqueta.equals("tipo")) tipo = Integer.parseInt(obtenerTexto(dato));
                            else if (etiqueta.equals("otros")) otros = (obtenerTexto(dato));
                            else if (etiqueta.equals("nro_plazas"))
                                nro_plazas = Integer.parseInt(obtenerTexto(dato));
                            else if (etiqueta.equals("fecha_inicio")) fecha_inicio = (obtenerTexto(dato));
                            else if (etiqueta.equals("fecha_fin")) fecha_fin = (obtenerTexto(dato));
                            else if (etiqueta.equals("hora_ida")) hora_ida = (obtenerTexto(dato));
                            else if (etiqueta.equals("hora_vuelta")) hora_vuelta = (obtenerTexto(dato));
                            else if (etiqueta.equals("fumador"))
                                fumador = Integer.parseInt(obtenerTexto(dato));
                            else if (etiqueta.equals("modalidad"))
                                modalidad = Integer.parseInt(obtenerTexto(dato));
                            else if (etiqueta.equals("periodicidad")) periodicidad = (obtenerTexto(dato));
                        }
                        // Argument order must match the Carpooling constructor exactly, since
                        // several neighbouring parameters share the same type.
                        Carpooling ruta = new Carpooling(idRuta, idorigen, iddestino, origen, destino, idUsuario, usuario, tipo, otros, nro_plazas, fecha_inicio, fecha_fin, hora_ida, hora_vuelta, fumador, modalidad, periodicidad);
                        rutas.add(ruta);
                    }
                    // With no matches the user chooses between searching again and creating a
                    // route.
                    if (rutas.size() == 0) {
                        AlertDialog dialogo1 = new AlertDialog.Builder(BusquedaCarpoolingResultados.this).
                                setTitle("Carpooling").
                                setMessage("No hay ninguna coincidencia con esta ruta. Puedes realizar otra búsqueda o crear una ruta nueva").
                                setPositiveButton("Buscar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Finishing returns to the screen that launched this
                                        // search.
                                        finish();
                                    }
                                }).
                                setNegativeButton("Crear", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Comprobar si está identificado para crear ruta o para logearse
                                        String idusuario = ((MoverriberaAplicacion) getApplication()).getIdUsuario();
                                        String nombreusuario = ((MoverriberaAplicacion) getApplication()).getNombreUsuario();
                                        String emailusuario = ((MoverriberaAplicacion) getApplication()).getEmailUsuario();
                                        // An empty id means no signed-in user, so login is opened
                                        // with tipo 0 before any route can be created.
                                        if (idusuario.equals("")) {
                                            Intent i = new Intent(getBaseContext(), LoginCarpooling.class);
                                            i.putExtra("tipo", 0);
                                            startActivityForResult(i, 0);
                                        } else {
                                            Intent i = new Intent(getBaseContext(), CarpoolingCrearRuta.class);
                                            i.putExtra("Idusuario", idusuario);
                                            i.putExtra("Nameusuario", nombreusuario);
                                            i.putExtra("Emailusuario", emailusuario);
                                            startActivityForResult(i, 0);
                                        }
                                        // The new activity is started before this one finishes, so
                                        // the user moves on to it and does not come back here.
                                        finish();
                                    }

                                }).
                                create();
                        dialogo1.show();
                    } else {
                        // The row layout passed here is only stored by ArrayAdapter, because
                        // getView inflates its own rows.
                        CustomAdapter adapter = new CustomAdapter(BusquedaCarpoolingResultados.this, R.layout.busqueda_carpooling_row, rutas);

                        ListView myList = (ListView) findViewById(android.R.id.list);
                        myList.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    // Parse, number and view errors all end in the same connection alert.
                    e.printStackTrace();
                    handlerTimeout.sendEmptyMessage(0);
                }
            }
        };

        // The timer is scheduled before the worker starts, so the 30-second window covers the
        // whole request.
        try {
            // Espero 30 segundos para salir
            Timer t = new java.util.Timer();
            // The delay is in milliseconds, so 30000 gives 30 seconds.
            t.schedule(task, 30000);
            cogerRutas.start();
        } catch (Exception e1) {
            Log.d("Timeout", "Timeout");
        }
    }

    /**
     * Concatena el texto de todos los nodos hijos de un elemento.
     *
     * @param dato
     */
    private String obtenerTexto(Node dato) {
        // Joins the values of the direct children only, so text split across several text or CDATA
        // nodes comes back whole; an element with no children yields "", and a child element adds
        // the text "null" because its node value is null.
        StringBuilder texto = new StringBuilder();
        NodeList fragmentos = dato.getChildNodes();
        for (int k = 0; k < fragmentos.getLength(); k++) {
            texto.append(fragmentos.item(k).getNodeValue());
        }

        return texto.toString();
    }

    /**
     * Turns a yyyy-MM-dd string into a long Spanish date; text that fails to parse, such as "",
     * returns "".
     */
    private String formatear(String f) {
        String output = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Locale loc = new Locale("es", "ES");
        DateFormat outputFormat = DateFormat.getDateInstance(DateFormat.LONG, loc);
        try {
            output = outputFormat.format(inputFormat.parse(f));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return output;
    }


    /**
     * Public with a single View parameter, the form a layout onClick attribute needs.
     */
    public void politicas(View v) {
        // Abrir página de políticas
        Intent i = new Intent(getBaseContext(), PoliticasCarpooling.class);
        startActivityForResult(i, 0);
    }

    /**
     * Closes the results screen and returns to the previous one.
     */
    public void volver(View v) {
        finish();
    }

    /**
     * Hands over to the application object, passing this activity as the context.
     */
    public void btnrealidadaumentada(View v) {
        ((MoverriberaAplicacion) this.getApplication()).irRA(this);
    }

    /**
     * Delegates entirely to the application object.
     */
    public void pagprincipal(View v) {
        ((MoverriberaAplicacion) this.getApplication()).reiniciar();
    }

    /**
     * Renders each Carpooling as a row showing route, seats and a summary, and attaches the tap
     * behaviour.
     */
    private class CustomAdapter extends ArrayAdapter<Carpooling> {

        private ArrayList<Carpooling> items;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId,
                             ArrayList<Carpooling> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so nothing from an earlier row carries over.
            View view = inflater.inflate(R.layout.busqueda_carpooling_row, null);
            try {
                final Carpooling o = items.get(position);
                TextView nombre = (TextView) view.findViewById(R.id.ruta);
                nombre.setText(o.getorigen() + " - " + o.getdestino());
                // The position is stored as the view id so the click listener can read it back
                // with v.getId() and index rutas.
                view.setId(position);
                TextView plazas = (TextView) view.findViewById(R.id.plazas);
                plazas.setText(o.getnro_plazas() + " plazas");
                String modalidad = "";
                String restodatos = "";
                // Only 0 means taking turns with the vehicle; every other value shows shared fuel
                // costs.
                if (o.getmodalidad() == 0) {
                    modalidad = "Turnar vehículo";
                } else {
                    modalidad = "Compartir gastos de gasolina-gasoil";
                }
                // tipo 0 is one way; any other value adds the return time, for example "Ida y
                // vuelta. Salida: 08:00. Posibilidad de vuelta: 18:00. ".
                if (o.gettipo() == 0) {
                    restodatos = "Ida. Salida: " + o.gethora_ida() + ". ";
                } else {
                    restodatos = "Ida y vuelta. Salida: " + o.gethora_ida() + ". Posibilidad de vuelta: " + o.gethora_vuelta() + ". ";
                }
                restodatos += "Fecha inicio: " + formatear(o.getfecha_inicio()) + ". ";
                // The all-zero date marks a route with no end date, so that part is left out
                // instead of being passed to formatear.
                if (!o.getfecha_fin().equals("0000-00-00")) {
                    restodatos += "Fecha fin: " + formatear(o.getfecha_fin()) + ". ";
                }
                restodatos += modalidad + ". " + o.getPeriodicidadString() + ". Ver más...";

                TextView resto = (TextView) view.findViewById(R.id.resto);
                resto.setText(restodatos);

                String idusuario = ((MoverriberaAplicacion) getApplication()).getIdUsuario();
                TextView contactar = (TextView) view.findViewById(R.id.contactar);
                // The label only changes when someone is signed in and owns the route; parseInt
                // needs idusuario to be numeric.
                if (!idusuario.equals("")) {
                    if (o.getidUsuario() == Integer.parseInt(idusuario)) {
                        contactar.setText("Editar");
                    }
                }


                // Añadir listener para cuando se seleccione una ruta
                view.setOnClickListener(new View.OnClickListener() {
                    // The tapped route is stored on the application object before any screen
                    // opens, so the next activity can read it from there.
                    public void onClick(View v) {
                        // Anotar el ID de la ruta seleccionada y mostrar detalles de la misma
                        int indice = v.getId();
                        ((MoverriberaAplicacion) getApplication()).setRutaSeleccionada(rutas.get(indice));
                        // Comprobar si está identificado para crear ruta o para logearse
                        String idusuario = ((MoverriberaAplicacion) getApplication()).getIdUsuario();
                        String nombreusuario = ((MoverriberaAplicacion) getApplication()).getNombreUsuario();
                        String emailusuario = ((MoverriberaAplicacion) getApplication()).getEmailUsuario();
                        // Without a signed-in user, login opens with tipo 1, unlike the create
                        // path, which uses 0.
                        if (idusuario.equals("")) {
                            Intent i = new Intent(getBaseContext(), LoginCarpooling.class);
                            i.putExtra("tipo", 1);
                            startActivityForResult(i, 0);
                        } else {
                            // The owner gets the editing screen with every field of the route as
                            // extras, including its id under "Ruta".
                            if (Integer.parseInt(idusuario) == o.getidUsuario()) {
                                Intent i = new Intent(getBaseContext(),
                                        CarpoolingCrearRuta.class);
                                i.putExtra("Idusuario", o.getidUsuario() + "");// Enviamos
                                // el
                                // usuario
                                // al
                                // que
                                // le
                                // pertenece
                                // esa
                                // ruta
                                i.putExtra("Nameusuario", nombreusuario);
                                i.putExtra("Emailusuario", emailusuario);
                                // Envio todos los datos de la ruta seleccionada para luego
                                // poder modificarla
                                i.putExtra("Origen", o.getorigen());
                                i.putExtra("Destino", o.getdestino());
                                i.putExtra("idOrigen", o.getidorigen());
                                i.putExtra("idDestino", o.getiddestino());
                                i.putExtra("Tipo", o.gettipo());
                                i.putExtra("Otros", o.getotros());
                                i.putExtra("Nro_plazas", o.getnro_plazas());
                                i.putExtra("Fecha_inicio", o.getfecha_inicio());
                                i.putExtra("Fecha_fin", o.getfecha_fin());
                                i.putExtra("Hora_ida", o.gethora_ida());
                                i.putExtra("Hora_Vuelta", o.gethora_vuelta());
                                i.putExtra("Fumador", o.getfumador());
                                i.putExtra("Modalidad", o.getmodalidad());
                                i.putExtra("Periodicidad", o.getPeriodicidad());
                                i.putExtra("Ruta", o.getidRuta());
                                startActivityForResult(i, 0);
                            } else {
                                // Ruta de otro usuario: mostrar sus detalles
                                Intent i = new Intent(getBaseContext(), CarpoolingDetallesRuta.class);
                                i.putExtra("Idusuario", idusuario);
                                i.putExtra("Nameusuario", nombreusuario);
                                i.putExtra("Emailusuario", emailusuario);
                                startActivityForResult(i, 0);
                            }
                        }
                    }
                });


            } catch (Exception e) {
                // An error while filling the row leaves it partly filled and possibly without a
                // click listener, yet it is still returned.
                e.printStackTrace();
            }
            return view;
        }
    }
}
