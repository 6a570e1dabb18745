/*
 * Creates and checks message digests over bytes or strings; string forms may throw
 * LWCryptoException.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

public interface LWMAC {
    byte[] createDigest(String src) throws LWCryptoException;
    byte[] createDigest(byte[] src);
    boolean verifyDigest(byte[] digest,String src) throws LWCryptoException;
    boolean verifyDigest(byte[] digest,byte[] src);
}
