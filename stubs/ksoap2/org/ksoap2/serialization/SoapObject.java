/*
 * Replacement for the kSOAP2 client library, which no registry serves here: only what the app
 * calls. The method element of a request and its parameters, in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<String[]>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // The value is stored as its text, null as empty; kSOAP2 keeps the object itself.
        properties.add(new String[] {name, value == null ? "" : value.toString()});
        return this;
    }
}
