/*
 * Tests LWPKIFactory with a JKS store holding the dukeKey entry, loaded from the classpath or from
 * its file path: certificate lookup by alias and by default, verification against the store, that
 * the private key signs what the certificate verifies, how each aliasGenerationMethod names the
 * public key alias, and refusal of missing, locked or unknown stores. The certificate helper
 * builds a self-signed certificate the store does not hold, for the cases verify must reject.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.expectFailure;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Test;

import com.hp.sw.bto.ast.security.lwcrypto.test.LWPKIFactoryTest;

/** LWPKIFactory over the java.keystore that ships with the main code (alias dukeKey). */
public class LWPKIKeyStoreTest {

    /**
     * Opens both the store and the dukeKey entry's private key in these tests.
     */
    private static final String PASSWORD = "mercurypw";

    /**
     * Each call builds a new LWPKI from the classpath store with dukeKey as default alias; only
     * the alias generation method varies.
     */
    private static LWPKI fromClasspath(String aliasGenerationMethod) throws LWCryptoException {
        return LWPKIFactory.getLWPKIInstance(props("keyStoreType", "jks", "lookForKeyStoreInClasspath", "true",
                "defaultAliasName", "dukeKey", "aliasGenerationMethod", aliasGenerationMethod), PASSWORD);
    }

    @Test
    public void certificatesByAliasAndByDefault() throws Exception {
        LWPKI pki = fromClasspath("privateKeyAlias");
        X509Certificate cert = (X509Certificate) pki.getCertificate("dukeKey");
        assertEquals("CN=Duke, OU=lwcrypto, O=Example, C=US", cert.getSubjectX500Principal().getName(X500Principal.RFC1779));
        // With no alias, getCertificate gives the certificate of defaultAliasName.
        assertEquals(cert, pki.getCertificate());
        // An unknown alias gives null rather than an exception.
        assertNull(pki.getCertificate("UnexistingCertificateAlias"));
        // Loading by file path from the source tree must give the same certificate as the
        // classpath copy.
        LWPKI fromFile = LWPKIFactory.getLWPKIInstance(props("keyStoreType", "jks",
                "keyStoreFileName", "src/main/resources/java.keystore", "defaultAliasName", "dukeKey"), PASSWORD);
        assertEquals(cert, fromFile.getCertificate());
    }

    @Test
    public void verifyAcceptsOnlyTheStoresValidCertificates() throws Exception {
        LWPKI pki = fromClasspath("privateKeyAlias");
        assertTrue(pki.verify(pki.getCertificate("dukeKey")));
        // 86400000 milliseconds is one day, so the first certificate is valid now and the second
        // expired a day ago; both are rejected because the store does not hold them.
        long now = System.currentTimeMillis();
        assertFalse(pki.verify(certificate(new Date(now - 86400000L), new Date(now + 86400000L))));
        assertFalse(pki.verify(certificate(new Date(now - 2 * 86400000L), new Date(now - 86400000L))));
    }

    @Test
    public void thePrivateKeyMatchesTheCertificate() throws Exception {
        LWPKI pki = fromClasspath("privateKeyAlias");
        // Signs three bytes with the entry's private key and verifies with its certificate's
        // public key, which succeeds only if the two form one key pair.
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pki.getPrivateKey("dukeKey", PASSWORD));
        signer.update(new byte[] {1, 2, 3});
        byte[] signature = signer.sign();
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pki.getCertificate("dukeKey"));
        verifier.update(new byte[] {1, 2, 3});
        assertTrue(verifier.verify(signature));

        // A wrong key password and an unknown alias both throw, unlike getCertificate, which
        // returns null for an unknown alias.
        expectFailure(() -> pki.getPrivateKey("dukeKey", "wrong password"));
        expectFailure(() -> pki.getPrivateKey("UnexistingCertificateAlias", PASSWORD));
    }

    @Test
    public void eachAliasGenerationMethodNamesItsAlias() throws Exception {
        X509Certificate cert = (X509Certificate) fromClasspath("privateKeyAlias").getCertificate("dukeKey");
        // The methods take the alias from different certificate fields: issuer name, subject name,
        // or decimal serial number, while the two alias methods return the alias unchanged;
        // certificateSubject is not accepted and fails at construction.
        assertEquals(cert.getIssuerDN().getName(), fromClasspath("certificateIssuer").getPublicKeyAlias("dukeKey"));
        assertEquals(cert.getSubjectDN().getName(), fromClasspath("certificateOwner").getPublicKeyAlias("dukeKey"));
        assertEquals(cert.getSerialNumber().toString(), fromClasspath("certificateSerialNumber").getPublicKeyAlias("dukeKey"));
        assertEquals("dukeKey", fromClasspath("privateKeyAlias").getPublicKeyAlias("dukeKey"));
        assertEquals("dukeKey", fromClasspath("publicKeyAlias").getPublicKeyAlias("dukeKey"));
        expectFailure(() -> fromClasspath("certificateSubject"));
    }

    @Test
    public void missingOrLockedStoresAreRefused() {
        // A missing file, a missing classpath resource, a wrong store password and an unknown
        // store type are each refused.
        expectFailure(() -> LWPKIFactory.getLWPKIInstance(props("keyStoreType", "jks", "keyStoreFileName", "no/such/java.keystore"), PASSWORD));
        expectFailure(() -> LWPKIFactory.getLWPKIInstance(props("keyStoreType", "jks", "keyStoreFileName", "no.keystore",
                "lookForKeyStoreInClasspath", "true"), PASSWORD));
        expectFailure(() -> LWPKIFactory.getLWPKIInstance(props("keyStoreType", "jks", "lookForKeyStoreInClasspath", "true"), "wrong password"));
        expectFailure(() -> LWPKIFactory.getLWPKIInstance(props("keyStoreType", "no-such-type"), PASSWORD));
    }

    @Test
    public void theDriverRunsToItsLastLine() throws Exception {
        String[] lines = LWCryptoFactoryCipherTest.driverOutput(LWPKIFactoryTest::main);
        // Only the last printed line is checked, so a driver that stopped before its last step
        // would fail here.
        assertTrue(lines[lines.length - 1].startsWith("privateKey dukeKey: "));
    }

    /** A self-signed certificate that the store does not hold. */
    private static Certificate certificate(Date notBefore, Date notAfter) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // BouncyCastle's version 1 generator; the issuer equals the subject, so the certificate is
        // self-signed.
        X509V1CertificateGenerator certificates = new X509V1CertificateGenerator();
        certificates.setSerialNumber(BigInteger.ONE);
        certificates.setIssuerDN(new X500Principal("CN=Other"));
        certificates.setSubjectDN(new X500Principal("CN=Other"));
        certificates.setNotBefore(notBefore);
        certificates.setNotAfter(notAfter);
        certificates.setPublicKey(keys.getPublic());
        certificates.setSignatureAlgorithm("SHA256withRSA");
        // Signed with the pair's own private key through the SunRsaSign provider.
        return certificates.generate(keys.getPrivate(), "SunRsaSign");
    }
}
