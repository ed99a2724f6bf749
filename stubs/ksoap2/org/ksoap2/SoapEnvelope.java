/*
 * Replacement for the kSOAP2 client library, which no registry serves here: only what the app
 * calls. A SOAP 1.1 envelope: writes the request body and keeps what the answer's body held.
 */
package org.ksoap2;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Written for .NET services: the parameters take the method's namespace. */
    public boolean dotNet;
    protected final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request as XML text. */
    public abstract String write();

    /** Reads the answer's envelope; a SOAP Fault throws. */
    public abstract void read(String xml) throws java.io.IOException;
}
