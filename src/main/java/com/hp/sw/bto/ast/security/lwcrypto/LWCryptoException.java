/*
 * Checked exception thrown by the lwcrypto operations, optionally wrapping the underlying cause.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

public class LWCryptoException extends Exception {
    public LWCryptoException(String message, Throwable e) {
        super(message, e);
    }

    public LWCryptoException(String message) {
        super(message);
    }
}
