/*
 * Derives a text alias for an X.509 certificate by one of four fixed strategies: subject name,
 * issuer name, decimal serial number, or the private-key alias passed in. Each strategy is a
 * shared constant instance, and its hash code is the selector that generateAlias switches on.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import java.security.cert.X509Certificate;

public class BasicCertAliasGenerator implements CertAliasGenerator {

    private int _hashCode;
    private static final int _CERTIFICATE_OWNER_ALIAS = 1;
    private static final int _CERTIFICATE_ISSUER_ALIAS = 2;
    private static final int _CERTIFICATE_SERIAL_NUMBER_ALIAS = 3;
    private static final int _PRIVATE_KEY_ALIAS = 4;

    public static final BasicCertAliasGenerator CERTIFICATE_OWNER_ALIAS = new BasicCertAliasGenerator(_CERTIFICATE_OWNER_ALIAS);
    public static final BasicCertAliasGenerator CERTIFICATE_ISSUER_ALIAS = new BasicCertAliasGenerator(_CERTIFICATE_ISSUER_ALIAS);
    public static final BasicCertAliasGenerator CERTIFICATE_SERIAL_NUMBER_ALIAS = new BasicCertAliasGenerator(_CERTIFICATE_SERIAL_NUMBER_ALIAS);
    public static final BasicCertAliasGenerator PRIVATE_KEY_ALIAS = new BasicCertAliasGenerator(_PRIVATE_KEY_ALIAS);

    private BasicCertAliasGenerator(int hashCode) {
        _hashCode = hashCode;
    }

    /**
     * Returns the strategy code. equals is not overridden, so comparison is by identity, which
     * holds because the constructor is private and only the four constants are built.
     */
    public int hashCode() {
        return _hashCode;
    }

    public String generateAlias(X509Certificate cert, String privateKeyAlias) {
        switch (hashCode()) {
            case _CERTIFICATE_OWNER_ALIAS:
                return cert.getSubjectDN().getName();
            case _CERTIFICATE_ISSUER_ALIAS:
                return cert.getIssuerDN().getName();
            case _CERTIFICATE_SERIAL_NUMBER_ALIAS:
                return cert.getSerialNumber().toString();
            case _PRIVATE_KEY_ALIAS:
                return privateKeyAlias;
            default:
                // Falls back to the same result as CERTIFICATE_OWNER_ALIAS.
                return cert.getSubjectDN().getName(); // just in case passed something different then desired
        }
    }
}
