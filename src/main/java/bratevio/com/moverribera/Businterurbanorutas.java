/*
 * Shows the interurban bus timetable between the origin and destination passed in the launching
 * Intent, fetched from a SOAP web service on a worker thread. onCreate reads the extras, fills the
 * header, and either shows a fixed notice or starts cogerDatos. cogerDatos runs the request and
 * arms a 30-second timer. The worker and the timer report back through two main-thread handlers
 * that share the response, rutas, rutas1 and task fields. The success handler parses the XML into
 * Ruta objects, which CustomAdapter renders as direct or two-leg rows, and turns observation notes
 * into HTML.
 */
package bratevio.com.moverribera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Businterurbanorutas extends Activity {
    /**
     * Raw service result, written by the worker thread before it signals handler, then parsed by
     * handler on the main thread.
     */
    String response;
    ProgressDialog progreso;
    TextView mensaje;
    LinearLayout intermedio1;
    LinearLayout intermedio2;
    /**
     * handler receives the success signal; handlerTimeout receives both worker failures and the
     * timer expiry. Both are created on the thread that runs cogerDatos, here the main thread from
     * onCreate, so their code may touch views.
     */
    Handler handler, handlerTimeout;
    /**
     * rutas holds direct routes or the first leg, and rutas1 the second leg. They are only
     * appended to, so each activity instance fills them once.
     */
    Vector<Ruta> rutas = new Vector<Ruta>();
    Vector<Ruta> rutas1 = new Vector<Ruta>();
    String tdia, torigen, tdestino;
    /**
     * Numeric codes parsed from the Intent extras and sent to the service; the t-prefixed strings
     * are only for display.
     */
    int dia, origen, destino;
    Resources r;
    ListView myList;
    /**
     * Timeout task scheduled for 30 seconds; each handler cancels it so it cannot fire after a
     * result has been handled.
     */
    TimerTask task = null;
    Thread cogerDatos;
    WebView observaciones;
    /**
     * Accumulates one <p> block per observation, starting empty for each activity instance.
     */
    String textoobser = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businterurbanorutas);
        r = getResources();
        MoverriberaAplicacion app = ((MoverriberaAplicacion) getApplication());
        app.trackPageGoogleAnalytics(this, "Bus interurbano rutas");

        // Integer.parseInt throws NumberFormatException when an extra is absent or not numeric, so
        // callers must pass all three codes as numeric strings.
        origen = Integer.parseInt(getIntent().getStringExtra("origen"));
        destino = Integer.parseInt(getIntent().getStringExtra("destino"));
        dia = Integer.parseInt(getIntent().getStringExtra("dia"));
        torigen = getIntent().getStringExtra("torigen");
        tdestino = getIntent().getStringExtra("tdestino");
        tdia = getIntent().getStringExtra("tdia");

        // Appends an "s" to a "Los…" day label only when the day code is above 5.
        if (dia > 5 && tdia.startsWith("Los")) {
            tdia = tdia + "s";
        }
        TextView tvdia = (TextView) findViewById(R.id.dia);
        TextView tvorigen = (TextView) findViewById(R.id.locaorigen);
        TextView tvdestino = (TextView) findViewById(R.id.locadestino);
        TextView tvnoeder = (TextView) findViewById(R.id.noeder);
        myList = (ListView) findViewById(android.R.id.list);
        intermedio1 = (LinearLayout) findViewById(R.id.intermedio1);
        intermedio2 = (LinearLayout) findViewById(R.id.intermedio2);
        mensaje = (TextView) findViewById(R.id.mensaje);
        observaciones = (WebView) findViewById(R.id.observaciones);

        tvdia.setText(tdia);
        tvorigen.setText(torigen);
        tvdestino.setText(tdestino);
        // When both origin and destination are in this set, no request is made and the noeder
        // notice replaces the list. In that branch progreso is never created.
        Vector<Integer> noeder = new Vector<Integer>();
        noeder.add(15);
        noeder.add(16);
        noeder.add(17);
        noeder.add(18);
        noeder.add(19);
        noeder.add(20);
        noeder.add(21);
        noeder.add(23);
        noeder.add(39);
        noeder.add(44);
        if (noeder.contains(origen) && noeder.contains(destino)) {
            myList.setVisibility(View.GONE);
            tvnoeder.setVisibility(View.VISIBLE);
        } else {
            // Stays visible until handler or handlerTimeout dismisses it.
            progreso = ProgressDialog.show(this, "", r.getString(R.string.ptr_refreshing));
            progreso.show();

            cogerDatos();
        }
    }

    /**
     * Builds the worker thread, both handlers and the timeout task, and only then starts the timer
     * and the thread. The worker dereferences handler and handlerTimeout, so both must be assigned
     * before start().
     */
    private void cogerDatos() {
        this.cogerDatos = new Thread() {
            public void run() {
                final String NAMESPACE = "urn:entecsa";
                final String METHOD_NAME = "buscarBusInterurbano";
                final String SOAP_ACTION = "urn:buscarBusInterurbano#buscarBusInterurbano";
                final String URL = "https://transporte.example/WS/server.php";
                // All three codes are sent as string properties, e.g. origen 3 becomes "3".
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("origen", origen + "");
                request.addProperty("destino", destino + "");
                request.addProperty("dia", dia + "");
                Log.d("Datos enviados", "origen " + origen + " destino " + destino + " dia " + dia);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                try {
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    // HTTP Basic authentication: the user:password pair is Base64-encoded and
                    // prefixed with "Basic ", as that scheme requires.
                    headerList.add(new HeaderProperty("Authorization", "Basic " + org.kobjects.base64.Base64.encode("USER:PASSWORD".getBytes())));
                    androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                    // The service returns its result as a string holding an XML document, which
                    // handler parses again. A non-string result throws ClassCastException and
                    // takes the catch path.
                    response = (String) envelope.getResponse();
                    Log.d("respuesta ws", "respuesta ws " + response.toString().trim().replace("\r", "").replace("\n", "").replace("\r\n", "") + "------" + androidHttpTransport.responseDump);
                    // The message content is ignored; only its arrival matters.
                    handler.sendEmptyMessage(0);
                } catch (Exception exception) {
                    Log.d("respuesta error ws", "respuesta ws error " + androidHttpTransport.responseDump + "----------" + exception.getMessage());
                    // Any failure, whether network, SOAP fault or cast, ends in the
                    // connection-error alert instead of a parse attempt.
                    handlerTimeout.sendEmptyMessage(0);
                }
            }
        };
        // Cancels the timer, closes the progress dialog and shows the connection alert through the
        // application object.
        handlerTimeout = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                task.cancel();
                progreso.dismiss();
                MoverriberaAplicacion app = ((MoverriberaAplicacion) getApplication());
                app.alert("Error", "Compruebe su conexión a internet", Businterurbanorutas.this);
            }
        };
        // Programa la tarea para cuando pasen 30 segundos
        this.task = new TimerTask() {
            @Override
            public void run() {
                // Interrupts the worker, then reports through the same path as a worker failure.
                cogerDatos.interrupt();
                handlerTimeout.sendEmptyMessage(0);
            }
        };
        // Turns the XML held in response into list rows, or into a "no times" message, and then
        // renders the observations.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Cancelled first so the 30-second task cannot raise the error alert after
                    // results are shown.
                    task.cancel();
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new StringReader(response)));
                    Element root = doc.getDocumentElement();
                    // The number of <rutas> elements selects the layout: 1 means direct routes, 2
                    // means a two-leg trip, and any other count, including 0, means no timetable.
                    NodeList itemsrutas = root.getElementsByTagName("rutas");
                    if (itemsrutas.getLength() == 1) {
                        // getElementsByTagName searches the whole tree, so every <ruta> under the
                        // root becomes a row, at any depth.
                        NodeList items = root.getElementsByTagName("ruta");
                        for (int i = 0; i < items.getLength(); i++) {
                            Node item = items.item(i);
                            NodeList datosPlacemark = item.getChildNodes();

                            // Tags missing from a <ruta> leave that field as a single space, so
                            // the Ruta getters never receive null here.
                            String entra = " ", sale = " ", empresa = " ";
                            for (int j = 0; j < datosPlacemark.getLength(); j++) {
                                Node dato = datosPlacemark.item(j);
                                String etiqueta = dato.getNodeName();
                                if (etiqueta.equals("entra")) {
                                    entra = obtenerTexto(dato);
                                } else if (etiqueta.equals("sale")) {
                                    sale = obtenerTexto(dato);
                                } else if (etiqueta.equals("empresa")) {
                                    empresa = obtenerTexto(dato);
                                }
                            }
                            Log.d("Ruta", entra + " " + sale + " " + empresa);
                            Ruta ruta = new Ruta(entra, sale, empresa);
                            rutas.add(ruta);
                        }

                        CustomAdapter adapter = new CustomAdapter(Businterurbanorutas.this, R.layout.bus_urbano_paradas_row, rutas);
                        myList.setAdapter(adapter);
                    } else if (itemsrutas.getLength() == 2) {
                        intermedio1.setVisibility(View.VISIBLE);
                        intermedio2.setVisibility(View.VISIBLE);
                        mensaje.setVisibility(View.VISIBLE);
                        // Takes every child node of the element, not only <ruta> elements; each
                        // one yields a Ruta built from whichever entra/sale/empresa children it
                        // has.
                        NodeList items = itemsrutas.item(0).getChildNodes();
                        for (int i = 0; i < items.getLength(); i++) {
                            Node item = items.item(i);
                            NodeList datosPlacemark = item.getChildNodes();

                            String entra = " ", sale = " ", empresa = " ";
                            for (int j = 0; j < datosPlacemark.getLength(); j++) {
                                Node dato = datosPlacemark.item(j);
                                String etiqueta = dato.getNodeName();
                                if (etiqueta.equals("entra")) {
                                    entra = obtenerTexto(dato);
                                } else if (etiqueta.equals("sale")) {
                                    sale = obtenerTexto(dato);
                                } else if (etiqueta.equals("empresa")) {
                                    empresa = obtenerTexto(dato);
                                }
                            }
                            Log.d("Ruta", entra + " " + sale + " " + empresa);
                            Ruta ruta = new Ruta(entra, sale, empresa);
                            rutas.add(ruta);
                        }
                        items = itemsrutas.item(1).getChildNodes();
                        for (int i = 0; i < items.getLength(); i++) {
                            Node item = items.item(i);
                            NodeList datosPlacemark = item.getChildNodes();

                            String entra = " ", sale = " ", empresa = " ";
                            for (int j = 0; j < datosPlacemark.getLength(); j++) {
                                Node dato = datosPlacemark.item(j);
                                String etiqueta = dato.getNodeName();
                                if (etiqueta.equals("entra")) {
                                    entra = obtenerTexto(dato);
                                } else if (etiqueta.equals("sale")) {
                                    sale = obtenerTexto(dato);
                                } else if (etiqueta.equals("empresa")) {
                                    empresa = obtenerTexto(dato);
                                }
                            }
                            Log.d("Ruta1", entra + " " + sale + " " + empresa);
                            Ruta ruta = new Ruta(entra, sale, empresa);
                            rutas1.add(ruta);
                        }

                        // The paired list is as long as the longer leg. For example, 3 first-leg
                        // and 2 second-leg routes give size 3, and row k=2 has empty second-leg
                        // fields.
                        int size = 0, size1 = rutas.size(), size2 = rutas1.size();

                        if (size1 > size2) {
                            size = size1;
                        } else {
                            size = size2;
                        }

                        Vector<Ruta> rutadoble = new Vector<Ruta>();
                        for (int k = 0; k < size; k++) {
                            // Unlike the single-leg defaults, a missing side here is an empty
                            // string, so that half of the row renders blank.
                            String entra1 = "", sale1 = "", empresa1 = "";
                            String entra2 = "", sale2 = "", empresa2 = "";
                            if (k < size1) {
                                entra1 = rutas.get(k).entra();
                                sale1 = rutas.get(k).sale();
                                empresa1 = rutas.get(k).empresa();
                            }
                            if (k < size2) {
                                entra2 = rutas1.get(k).entra();
                                sale2 = rutas1.get(k).sale();
                                empresa2 = rutas1.get(k).empresa();
                            }
                            // The six-argument constructor sets doble, so CustomAdapter uses the
                            // indirect row layout for every paired entry.
                            rutadoble.add(new Ruta(entra1, sale1, empresa1, entra2, sale2, empresa2));
                        }

                        CustomAdapter adapter = new CustomAdapter(Businterurbanorutas.this, R.layout.bus_urbano_paradas_row, rutadoble);
                        myList.setAdapter(adapter);
                    } else {
                        // When origin or destination is code 19, a fixed note is appended to the
                        // existing nohoras text before it is shown.
                        TextView nohoras = (TextView) findViewById(R.id.nohoras);
                        if ((origen == 19) || (destino == 19)) {
                            nohoras.setText(nohoras.getText() + " Salidas o llegadas a Bilbao únicamente desde Pamplona");
                        }
                        myList.setVisibility(View.GONE);
                        nohoras.setVisibility(View.VISIBLE);
                    }

                    // Observations are collected from anywhere in the document, in every branch
                    // above, and appended in document order.
                    NodeList itemsobs = root.getElementsByTagName("observacion");
                    for (int i = 0; i < itemsobs.getLength(); i++) {
                        Node item = itemsobs.item(i);
                        textoobser = textoobser + "<p>" + obtenerTexto(item) + "</p>";
                    }
                    final String mime = "text/html";
                    final String encoding = "utf-8";
                    observaciones.setBackgroundColor(Color.TRANSPARENT);
                    String strenlace = "<?xml version='1.0' encoding='utf-8'?><html><body style='font-size:10px;'>" + textoobser + "</body></html>";
                    // Uri.encode percent-encodes the markup because WebView.loadData treats
                    // non-Base64 data as URL-encoded, so characters such as # or % survive.
                    String text = Uri.encode(strenlace);
                    observaciones.loadData(text, mime, encoding);
                } catch (Exception e) {
                    TextView nohoras = (TextView) findViewById(R.id.nohoras);
                    myList.setVisibility(View.GONE);
                    nohoras.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
                // Outside the try, so the dialog closes on both the success and the error path.
                progreso.dismiss();
            }
        };

        try {
            Timer timer = new Timer();
            // The timer is armed before the thread starts, so even a worker that blocks
            // indefinitely is reported after 30 seconds.
            timer.schedule(this.task, 30 * 1000);

            this.cogerDatos.start();
        } catch (Exception e) {
            Log.d("Timeout", "Timeout");
        }
    }

    /**
     * Opens the InfoBusInter screen with request code 0.
     */
    public void recomendacion(View v) {
        Intent intent = new Intent(getBaseContext(), InfoBusInter.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Concatenates the node values of the direct children only. For <entra>08:30:00</entra> the
     * single text child gives "08:30:00", and nested elements are not descended into.
     */
    private String obtenerTexto(Node dato) {
        StringBuilder texto = new StringBuilder();
        NodeList fragmentos = dato.getChildNodes();
        for (int k = 0; k < fragmentos.getLength(); k++) {
            texto.append(fragmentos.item(k).getNodeValue());
        }

        return texto.toString();
    }

    /**
     * Hands the augmented-reality navigation to the application object.
     */
    public void btnrealidadaumentada(View v) {
        MoverriberaAplicacion app = ((MoverriberaAplicacion) getApplication());
        app.irRA(this);
    }

    /**
     * Closes this screen and returns to the previous activity in the back stack.
     */
    public void volver(View v) {
        finish();
    }

    /**
     * Delegates the return to the start screen to the application object's reiniciar.
     */
    public void pagprincipal(View v) {
        MoverriberaAplicacion app = ((MoverriberaAplicacion) getApplication());
        app.reiniciar();
    }


    // CLASE QUE EXTIENDE ARRAYADAPTER
    private class CustomAdapter extends ArrayAdapter<Ruta> {

        /**
         * The same Vector given to the ArrayAdapter superclass, read directly by position in
         * getView.
         */
        private Vector<Ruta> items;
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int textViewResourceId, Vector<Ruta> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a fresh row on every call, choosing the layout from Ruta.tipo(), fills its
         * texts, and tags the row with its position as view id. Exceptions while filling are
         * printed, and the partly filled row is still returned.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            Ruta o = items.get(position);

            // Two-leg rows show each leg's departure, arrival and company, with each leg's company
            // written into two views.
            if (o.tipo()) {
                v = inflater.inflate(R.layout.businterurbano_indirecto_row, null);
                try {
                    TextView entra = (TextView) v.findViewById(R.id.entra1);
                    entra.setText(o.entra());
                    TextView empresa1 = (TextView) v.findViewById(R.id.empresa11);
                    empresa1.setText(o.empresa());
                    TextView sale = (TextView) v.findViewById(R.id.sale1);
                    sale.setText(o.sale());
                    TextView empresa2 = (TextView) v.findViewById(R.id.empresa12);
                    empresa2.setText(o.empresa());
                    TextView entra2 = (TextView) v.findViewById(R.id.entra2);
                    entra2.setText(o.entra2());
                    TextView empresa21 = (TextView) v.findViewById(R.id.empresa21);
                    empresa21.setText(o.empresa2());
                    TextView sale2 = (TextView) v.findViewById(R.id.sale2);
                    sale2.setText(o.sale2());
                    TextView empresa22 = (TextView) v.findViewById(R.id.empresa22);
                    empresa22.setText(o.empresa2());
                    // Asignamos identificador
                    v.setId(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Direct rows use only the first-leg fields and show the company in both company
                // views.
                v = inflater.inflate(R.layout.businterurbano_directo_row, null);
                try {
                    TextView entra = (TextView) v.findViewById(R.id.entra);
                    entra.setText(o.entra());
                    TextView empresa1 = (TextView) v.findViewById(R.id.empresa1);
                    empresa1.setText(o.empresa());
                    TextView sale = (TextView) v.findViewById(R.id.sale);
                    sale.setText(o.sale());
                    TextView empresa2 = (TextView) v.findViewById(R.id.empresa2);
                    empresa2.setText(o.empresa());
                    // Asignamos identificador
                    v.setId(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return v;
        }
    }


    /**
     * A timetable row: either one direct route or a pair of legs. The doble flag records which
     * constructor built it.
     */
    class Ruta {
        String entra, sale, empresa;
        String entra2, sale2, empresa2;
        /**
         * True only for the six-argument constructor; the second-leg fields stay null otherwise.
         */
        boolean doble;

        public Ruta(String entra, String sale, String empresa) {
            this.entra = entra;
            this.sale = sale;
            this.empresa = empresa;
            doble = false;
        }

        public Ruta(String entra, String sale, String empresa, String entra2, String sale2, String empresa2) {
            this.entra = entra;
            this.sale = sale;
            this.empresa = empresa;
            this.entra2 = entra2;
            this.sale2 = sale2;
            this.empresa2 = empresa2;
            doble = true;
        }

        /**
         * Keeps at most the first 5 characters, so "08:30:00" displays as "08:30" and shorter
         * values pass through unchanged.
         */
        public String entra() {
            return entra.length() > 5 ? entra.substring(0, 5) : entra;
        }

        public String sale() {
            return sale.length() > 5 ? sale.substring(0, 5) : sale;
        }

        public String empresa() {
            return empresa;
        }

        /**
         * Valid only when doble is true; on a direct Ruta entra2 is null and length() would throw.
         * The adapter calls it only for doble rows.
         */
        public String entra2() {
            return entra2.length() > 5 ? entra2.substring(0, 5) : entra2;
        }

        public String sale2() {
            return sale2.length() > 5 ? sale2.substring(0, 5) : sale2;
        }

        public String empresa2() {
            return empresa2;
        }

        /**
         * Tells the adapter which row layout to inflate: true for two-leg, false for direct.
         */
        public boolean tipo() {
            return doble;
        }
    }
}
