/*
 * Replacement for the kSOAP2 client library, which no registry serves here: only what the app
 * calls. One HTTP header that HttpTransportSE sends with the request.
 */
package org.ksoap2;

public class HeaderProperty {
    public final String key;
    public final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
