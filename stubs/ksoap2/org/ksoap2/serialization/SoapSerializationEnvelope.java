/*
 * Replacement for the kSOAP2 client library, which no registry serves here: only what the app
 * calls. Writes the SoapObject as the body of a SOAP 1.1 request (element names as given) and
 * gives back the text of the answer's return element.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private SoapObject salida;
    private Object respuesta;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        salida = (SoapObject) soapObject;
    }

    /**
     * Gives the return element's text as a String, where kSOAP2 gives a SoapPrimitive; a fault has
     * already thrown a plain IOException in read, not a SoapFault here.
     */
    public Object getResponse() {
        return respuesta;
    }

    @Override
    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>")
                .append('<').append(salida.name).append(" xmlns=\"").append(escape(salida.namespace)).append("\">");
        for (String[] p : salida.properties) {
            // Writes each value as bare text with no xsi:type attribute, which kSOAP2 adds unless
            // implicitTypes is set.
            xml.append('<').append(p[0]).append(dotNet ? ">" : " xmlns=\"\">")
                    .append(escape(p[1])).append("</").append(p[0]).append('>');
        }
        return xml.append("</").append(salida.name).append("></v:Body></v:Envelope>").toString();
    }

    @Override
    public void read(String xml) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            body = (Element) envelope.getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Respuesta SOAP ilegible: " + e.getMessage(), e);
        }
        Element metodo = primerHijo(body);
        if (metodo == null) {
            throw new IOException("Respuesta SOAP sin cuerpo");
        }
        if ("Fault".equals(metodo.getLocalName())) {
            Node texto = metodo.getElementsByTagName("faultstring").item(0);
            throw new IOException("SOAP Fault: " + (texto == null ? "" : texto.getTextContent()));
        }
        Element retorno = primerHijo(metodo);
        respuesta = retorno == null ? null : retorno.getTextContent();
    }

    private static Element primerHijo(Node padre) {
        for (Node n = padre == null ? null : padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
