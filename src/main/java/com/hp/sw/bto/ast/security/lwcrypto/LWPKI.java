/*
 * Declares lookups of certificates, private keys and public-key aliases, plus certificate
 * verification; every method may throw LWCryptoException.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface LWPKI {
    boolean verify(Certificate cert) throws LWCryptoException;
    Certificate getCertificate(String alias) throws LWCryptoException;
    PrivateKey getPrivateKey(String certAlias, String passwd) throws LWCryptoException;
    Certificate getCertificate() throws LWCryptoException;
    String getPublicKeyAlias(String privateKeyAlias) throws LWCryptoException;
}
