/*
 * Replacement for the kSOAP2 client library, which no registry serves here: only what the app
 * calls. Base64.encode hands on to java.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
