/*
 * Replacement for the app's server (WS/server.php), which can't be had here: answers the app's
 * SOAP 1.1 calls over https (port 443 of 127.0.0.1; over plain http, port 80, they are refused, as
 * they carry credentials), working each answer out of stubs/ws/datos.txt and of what the app sends
 * (see Datos), and serves the bus line images over both.
 * The tests and the start run it in their own JVM; main runs it alone.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Servidor implements HttpHandler {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** The key that the build makes with keytool, the one that the app's JVM trusts. */
    static final String ALMACEN = System.getProperty("javax.net.ssl.trustStore", "target/ws.p12");
    static final String CLAVE = System.getProperty("javax.net.ssl.trustStorePassword", "moverribera");

    private static HttpServer http;
    private static HttpServer https;
    private static Datos datos;
    /** What has reached the server, in order: the SOAP method names and the image paths. */
    public static final List<String> peticiones = Collections.synchronizedList(new ArrayList<String>());

    private Servidor() {
    }

    /** Starts the server if it isn't running, with the data as the file gives it. */
    public static synchronized void iniciar() throws Exception {
        datos = new Datos(Paths.get("stubs/ws/datos.txt"));
        peticiones.clear();
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer seguro = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        seguro.setHttpsConfigurator(new HttpsConfigurator(contexto()));
        https = seguro;
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", new Servidor());
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
    }

    public static synchronized void parar() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    public static void main(String[] args) throws Exception {
        iniciar();
        System.out.println("Servidor de sustitución en http://127.0.0.1:80 y https://127.0.0.1:443");
    }

    private static SSLContext contexto() throws Exception {
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ALMACEN)) {
            almacen.load(in, CLAVE.toCharArray());
        }
        KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        claves.init(almacen, CLAVE.toCharArray());
        SSLContext contexto = SSLContext.getInstance("TLS");
        contexto.init(claves.getKeyManagers(), null, null);
        return contexto;
    }

    @Override
    public void handle(HttpExchange intercambio) throws IOException {
        try {
            if (intercambio.getRequestMethod().equals("GET")) {
                String ruta = intercambio.getRequestURI().getPath().substring(1);
                peticiones.add(ruta);
                String color = datos.colorImagen(ruta);
                if (color == null) {
                    responder(intercambio, 404, "text/plain", "No encontrado".getBytes(StandardCharsets.UTF_8));
                } else {
                    responder(intercambio, 200, "image/png", png(Integer.parseInt(color, 16)));
                }
                return;
            }
            if (!(intercambio instanceof HttpsExchange)) {
                responder(intercambio, 403, "text/plain", "Solo por https".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Element cuerpo;
            try (InputStream in = intercambio.getRequestBody()) {
                DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
                fabrica.setNamespaceAware(true);
                Element sobre = fabrica.newDocumentBuilder().parse(in).getDocumentElement();
                cuerpo = primerElemento((Element) sobre.getElementsByTagNameNS(ENV, "Body").item(0));
            }
            String metodo = cuerpo.getLocalName().trim();
            peticiones.add(metodo);
            Map<String, String> parametros = new LinkedHashMap<String, String>();
            for (Node n = cuerpo.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    parametros.put(n.getLocalName().trim(), n.getTextContent());
                }
            }
            String respuesta;
            try {
                synchronized (datos) {
                    respuesta = (String) Datos.class.getMethod(metodo, Map.class).invoke(datos, parametros);
                }
            } catch (NoSuchMethodException e) {
                responder(intercambio, 500, "text/xml; charset=utf-8", sobre("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
                        + Datos.escapar("Método desconocido: " + metodo) + "</faultstring></SOAP-ENV:Fault>"));
                return;
            }
            String ns = cuerpo.getNamespaceURI() == null ? "" : cuerpo.getNamespaceURI();
            responder(intercambio, 200, "text/xml; charset=utf-8", sobre("<ns1:" + metodo + "Response xmlns:ns1=\"" + Datos.escapar(ns)
                    + "\"><return xsi:type=\"xsd:string\">" + Datos.escapar(respuesta) + "</return></ns1:" + metodo + "Response>"));
        } catch (Exception e) {
            Throwable causa = e instanceof InvocationTargetException ? e.getCause() : e;
            responder(intercambio, 500, "text/xml; charset=utf-8", sobre("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                    + Datos.escapar(String.valueOf(causa)) + "</faultstring></SOAP-ENV:Fault>"));
        }
    }

    private static byte[] sobre(String cuerpo) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
                + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body>"
                + cuerpo + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static Element primerElemento(Element padre) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Body vacío");
    }

    private static void responder(HttpExchange intercambio, int codigo, String tipo, byte[] datos) throws IOException {
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(codigo, datos.length);
        try (OutputStream out = intercambio.getResponseBody()) {
            out.write(datos);
        }
    }

    /** A 160x120 PNG of one solid colour. */
    static byte[] png(int rgb) throws IOException {
        int ancho = 160;
        int alto = 120;
        byte[] fila = new byte[1 + 3 * ancho];
        for (int x = 0; x < ancho; x++) {
            fila[1 + 3 * x] = (byte) (rgb >> 16);
            fila[2 + 3 * x] = (byte) (rgb >> 8);
            fila[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixeles = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixeles)) {
            for (int y = 0; y < alto; y++) {
                z.write(fila);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        trozo(png, "IHDR", ByteBuffer.allocate(13).putInt(ancho).putInt(alto).put(new byte[] {8, 2, 0, 0, 0}).array());
        trozo(png, "IDAT", pixeles.toByteArray());
        trozo(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void trozo(ByteArrayOutputStream png, String tipo, byte[] datos) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(tipo.getBytes(StandardCharsets.US_ASCII));
        crc.update(datos);
        png.write(ByteBuffer.allocate(4).putInt(datos.length).array());
        png.write(tipo.getBytes(StandardCharsets.US_ASCII));
        png.write(datos);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
