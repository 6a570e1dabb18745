package com.hp.sw.bto.ast.security.lwcrypto;

import java.security.cert.X509Certificate;

/**
 * Strategy for naming a certificate entry. An implementation may use only one of the two
 * arguments.
 */
public interface CertAliasGenerator {

    /**
     * Generates an alias for a certificate.
     *
     * @param cert X509Certificate for which to generate an alias
     * @param privateKeyAlias alias of the private key belonging to the certificate
     * @return the generated alias
     */
    public String generateAlias(X509Certificate cert, String privateKeyAlias);
}
