/*
 * Static, stateless helpers for the lwcrypto classes: standard and URL-safe Base64 through Bouncy
 * Castle encoders, a readable dump of a byte array for error messages, a stack trace captured as a
 * string, and removal of null or empty entries from a Properties object.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.UrlBase64;

public class LWCryptoUtils {

    public static byte[] base64Encode(byte[] bytes) {
        return Base64.encode(bytes);
    }

    public static byte[] base64Decode(byte[] bytes) {
        return Base64.decode(bytes);
    }

    public static byte[] base64UrlEncode(byte[] bytes) {
        return UrlBase64.encode(bytes);
    }

    public static byte[] base64UrlDecode(byte[] bytes) {
        return UrlBase64.decode(bytes);
    }

    public static String arrayOfBytesToString(byte [] bytes){
       StringBuffer buf = new StringBuffer(bytes.length);
        buf.append("[ ");
        // Example: {1, -2} gives "[ 1, -2,  ]", with bytes printed as signed decimals; an empty
        // array gives "[  ]".
        for (int i = 0; i < bytes.length; i++) {
            buf.append(bytes[i]).append(", ");
        }
        buf.append(" ]");
        return buf.toString();
    }

    public static String throwableToString(Throwable e){
        ByteArrayOutputStream throwableByteArrayOutputStream = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(throwableByteArrayOutputStream));
        // Bytes are decoded with the platform default charset, the same one the PrintStream used
        // to write them.
        return new String(throwableByteArrayOutputStream.toByteArray());

    }

    public static void deleteAllNullAndEmptyElements(Properties p) {

        Set keys = p.keySet();
        Iterator keyIt = keys.iterator();
        // keySet is a live view, so removing through the iterator deletes the entry from p;
        // getProperty returns null for a non-String value when no defaults list supplies one, so
        // such entries are removed too.
        while (keyIt.hasNext()) {
            String key = (String) keyIt.next();
            String s = p.getProperty(key);
            if (s == null || s.equals("")) {
                // remove through the iterator to avoid ConcurrentModificationException
                keyIt.remove();
            }
        }
    }
}
