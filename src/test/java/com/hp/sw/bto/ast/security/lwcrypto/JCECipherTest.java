/*
 * Exercises the jce source: password-based round trips with default, provider-named and JDK
 * algorithms, agreement of its ciphertext with the lw source in compatibility mode and with direct
 * keys, a failed encryption whose trace hides the input, the password-based MAC, and refusal of
 * unknown providers and algorithms. Because ciphertexts from separately built ciphers are compared
 * for equality, encryption must give the same output each time for a given configuration and
 * passphrase.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.AES_KEY;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.PASSPHRASE;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.TEXT;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.directKeyRoundTrip;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.expectFailure;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.pbeRoundTrip;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The jce source, which runs through the BouncyCastle provider that the factory registers. */
public class JCECipherTest {

    @Test
    public void passwordBasedRoundTrips() throws Exception {
        // Default jce settings first, then BouncyCastle named explicitly with a 256-bit AES
        // password-based algorithm.
        pbeRoundTrip(props("cryptoSource", "jce"));
        pbeRoundTrip(props("cryptoSource", "jce", "jceProvider", "BC", "jcePBECryptoAlgorithm", "PBEWITHSHAAND256BITAES-CBC-BC"));
        // a JDK algorithm, which takes the factory's 8-byte salt
        pbeRoundTrip(props("cryptoSource", "jce", "jcePBECryptoAlgorithm", "PBEWithMD5AndDES"));
    }

    @Test
    public void lwInCompatibilityModeGivesTheJceCiphertext() throws Exception {
        // Each lw configuration names the digest, engine and key size that the JCE algorithm name
        // carries; if one differed the derived key, and so the ciphertext, would differ.
        assertEquals(pbeRoundTrip(props("cryptoSource", "jce", "jcePBECryptoAlgorithm", "PBEWITHSHA256AND256BITAES-CBC-BC")),
                pbeRoundTrip(props("lwJCEPBECompatibilityMode", "true", "pbeDigestAlgorithm", "SHA256")));
        assertEquals(pbeRoundTrip(props("cryptoSource", "jce", "jcePBECryptoAlgorithm", "PBEWithSHA1AndDESede")),
                pbeRoundTrip(props("lwJCEPBECompatibilityMode", "true", "pbeDigestAlgorithm", "SHA1",
                        "engineName", "DESede", "keySize", "192")));
    }

    @Test
    public void directKeyJceAndLwAgreeAndDecryptEachOther() throws Exception {
        // AES_KEY is 32 bytes, so both sources get a 256-bit key and must produce identical
        // encoded ciphertext.
        String jce = directKeyRoundTrip(props("cryptoSource", "jce"), AES_KEY);
        String lw = directKeyRoundTrip(props("cryptoSource", "lw"), AES_KEY);
        assertEquals(jce, lw);
        // Cross-decryption: a jce cipher reads the lw output, and a cipher built from null
        // properties reads the jce output.
        assertEquals(TEXT, LWCryptoFactory.generateCipher(props("cryptoSource", "jce"), AES_KEY, false).decrypt(lw));
        assertEquals(TEXT, LWCryptoFactory.generateCipher(null, AES_KEY, false).decrypt(jce));
    }

    @Test
    public void aFailedEncryptionDoesNotShowThePlaintext() throws Exception {
        // no padding, so a text that fills no whole block fails in doFinal
        LWCrypto unpadded = LWCryptoFactory.generateCipher(props("cryptoSource", "jce", "algorithmPaddingName", "NoPadding"), AES_KEY, true);
        // The trace is searched both for the input text and for its arrayOfBytesToString form of
        // the UTF-8 bytes.
        String trace = LWCryptoUtils.throwableToString(expectFailure(() -> unpadded.encrypt(PASSPHRASE)));
        assertFalse(trace.contains(PASSPHRASE));
        assertFalse(trace.contains(LWCryptoUtils.arrayOfBytesToString(PASSPHRASE.getBytes("UTF-8"))));
    }

    @Test
    public void passwordBasedMacVerifiesOnlyTheSignedText() throws Exception {
        LWMAC mac = LWCryptoFactory.generateMAC(props("cryptoSource", "jce"), PASSPHRASE);
        byte[] digest = mac.createDigest(TEXT);
        assertTrue(mac.verifyDigest(digest, TEXT));
        // Appending one character to the text must make verification fail.
        assertFalse(mac.verifyDigest(digest, TEXT + "."));
    }

    @Test
    public void anUnknownProviderIsRefused() {
        // Each of the three factory methods is tried with an unknown provider, and the
        // password-based one also with an unknown algorithm name.
        expectFailure(() -> LWCryptoFactory.generatePBECipher(props("cryptoSource", "jce", "jceProvider", "NoSuchProvider"), PASSPHRASE, true));
        expectFailure(() -> LWCryptoFactory.generateCipher(props("cryptoSource", "jce", "jceProvider", "NoSuchProvider"), AES_KEY, true));
        expectFailure(() -> LWCryptoFactory.generateMAC(props("cryptoSource", "jce", "jceProvider", "NoSuchProvider"), PASSPHRASE));
        expectFailure(() -> LWCryptoFactory.generatePBECipher(props("cryptoSource", "jce", "jcePBECryptoAlgorithm", "NoSuchAlgorithm"), PASSPHRASE, true));
    }
}
