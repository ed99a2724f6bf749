/*
 * Replacement for the kSOAP2 client library, which no registry serves here: only what the app
 * calls. Posts the envelope over java.net (http or https) with the SOAPAction and the given
 * headers; responseDump keeps the answer's text. An HTTP error or a SOAP Fault throws.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
    private final String url;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
            throws IOException {
        byte[] peticion = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexion.setDoOutput(true);
            conexion.setRequestMethod("POST");
            conexion.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conexion.setRequestProperty("SOAPAction", soapAction);
            // A null list throws here; kSOAP2 accepts null headers.
            for (HeaderProperty h : headers) {
                conexion.setRequestProperty(h.key, h.value);
            }
            try (OutputStream os = conexion.getOutputStream()) {
                os.write(peticion);
            }
            int codigo = conexion.getResponseCode();
            InputStream entrada = codigo < 400 ? conexion.getInputStream() : conexion.getErrorStream();
            // This stub always keeps the answer; kSOAP2 fills responseDump only when debug is
            // true.
            responseDump = entrada == null ? "" : leer(entrada);
            if (codigo >= 400 && !responseDump.contains("Fault")) {
                throw new IOException("HTTP " + codigo + " " + url);
            }
            envelope.read(responseDump);
        } finally {
            conexion.disconnect();
        }
    }

    private static String leer(InputStream entrada) throws IOException {
        try (InputStream in = entrada) {
            ByteArrayOutputStream datos = new ByteArrayOutputStream();
            in.transferTo(datos);
            return datos.toString(StandardCharsets.UTF_8);
        }
    }
}
