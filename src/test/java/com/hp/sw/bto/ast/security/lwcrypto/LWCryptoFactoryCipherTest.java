/*
 * Tests the lw source of LWCryptoFactory and holds the helpers the other test classes import:
 * props turns key/value pairs into Properties, the two round-trip methods encrypt with one cipher,
 * decrypt with a separately built one and return the ciphertext for comparison, expectFailure
 * demands an LWCryptoException, and driverOutput captures a console driver's printed lines. The
 * tests cover every listed engine and PBE digest, both derivation modes, byte arrays, the two
 * encodings, a wrong passphrase, direct keys, the MAC, one-way ciphers and refused settings.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.function.Consumer;

import org.junit.Test;

/**
 * Password-based and direct-key ciphers and the password-based MAC of the lw source, and the
 * configurations the factory refuses.
 */
public class LWCryptoFactoryCipherTest {

    /**
     * The non-ASCII character makes the text multi-byte in UTF-8, and the length exceeds one block
     * so more than one block is processed.
     */
    static final String TEXT = "This is the original text \u2030, longer than one block of any engine.";
    static final String PASSPHRASE = "This is a shared secret passphrase";
    /**
     * Filled below with 0, 1, ..., 31, a 32-byte AES key; package-visible so the other test
     * classes can import it.
     */
    static final byte[] AES_KEY = new byte[32];
    static {
        for (int i = 0; i < AES_KEY.length; i++) {
            AES_KEY[i] = (byte) i;
        }
    }

    /**
     * Arguments go in key, value order; an odd count fails on the last key, since three arguments
     * read index 3 and throw ArrayIndexOutOfBoundsException. No arguments give empty Properties.
     */
    static Properties props(String... keysAndValues) {
        Properties p = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return p;
    }

    /** Encrypts with one cipher, decrypts with another built separately; gives the ciphertext. */
    static String pbeRoundTrip(Properties p) throws LWCryptoException {
        // A fresh cipher is built for each direction, because a cipher works one way only, as
        // aCipherWorksInOneDirectionOnly checks.
        String encrypted = LWCryptoFactory.generatePBECipher(p, PASSPHRASE, true).encrypt(TEXT);
        assertNotEquals(TEXT, encrypted);
        // The decrypting cipher is built separately from the same properties and passphrase, so
        // nothing kept from the encrypting cipher can help it.
        assertEquals(TEXT, LWCryptoFactory.generatePBECipher(p, PASSPHRASE, false).decrypt(encrypted));
        return encrypted;
    }

    /**
     * Like pbeRoundTrip but with a raw key instead of a passphrase, and without the check that the
     * output differs from the text.
     */
    static String directKeyRoundTrip(Properties p, byte[] key) throws LWCryptoException {
        String encrypted = LWCryptoFactory.generateCipher(p, key, true).encrypt(TEXT);
        assertEquals(TEXT, LWCryptoFactory.generateCipher(p, key, false).decrypt(encrypted));
        return encrypted;
    }

    @Test
    public void everyEngineRoundTripsWithTheDefaultSettings() throws Exception {
        pbeRoundTrip(null);
        // 3DES is listed beside DESede as a separate accepted name, and Null is an engine name as
        // well.
        for (String engine : new String[] {"AES", "Blowfish", "DES", "DESede", "3DES", "Null"}) {
            pbeRoundTrip(props("engineName", engine));
        }
    }

    @Test
    public void everyPbeDigestRoundTripsInBothDerivationModes() throws Exception {
        for (String digest : new String[] {"SHA1", "SHA256", "MD5"}) {
            pbeRoundTrip(props("pbeDigestAlgorithm", digest));
            // The third case forces a 64-bit DES key with PKCS5 padding, so compatibility mode is
            // also tried with DES's 64-bit block.
            pbeRoundTrip(props("pbeDigestAlgorithm", digest, "lwJCEPBECompatibilityMode", "true"));
            pbeRoundTrip(props("pbeDigestAlgorithm", digest, "lwJCEPBECompatibilityMode", "true",
                    "engineName", "DES", "keySize", "64", "algorithmPaddingName", "PKCS5Padding"));
        }
        // Blowfish's 64-bit block takes a 64-bit IV
        pbeRoundTrip(props("engineName", "Blowfish", "lwJCEPBECompatibilityMode", "true"));
    }

    @Test
    public void lwJCECompatibleSourceIsTheLwSourceInCompatibilityMode() throws Exception {
        // A 192-bit DESede key throughout: the first two ciphertexts must match and the third must
        // differ, so the lwJCECompatible source acts as the lw source with the mode on, and the
        // mode itself changes the result.
        String compatible = pbeRoundTrip(props("cryptoSource", "lwJCECompatible", "engineName", "DESede", "keySize", "192"));
        assertEquals(compatible, pbeRoundTrip(props("lwJCEPBECompatibilityMode", "true", "engineName", "DESede", "keySize", "192")));
        assertNotEquals(compatible, pbeRoundTrip(props("engineName", "DESede", "keySize", "192")));
    }

    @Test
    public void bytesRoundTrip() throws Exception {
        // 300 bytes span several blocks, and the cast wraps, so entries 256 to 299 repeat the
        // values 0 to 43.
        byte[] bytes = new byte[300];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        byte[] encrypted = LWCryptoFactory.generatePBECipher(null, PASSPHRASE, true).encrypt(bytes);
        assertArrayEquals(bytes, LWCryptoFactory.generatePBECipher(null, PASSPHRASE, false).decrypt(encrypted));
    }

    @Test
    public void base64UrlIsTheUrlSafeAlphabetOfTheSameCiphertext() throws Exception {
        String base64 = pbeRoundTrip(props("encodingMode", "Base64"));
        String base64Url = pbeRoundTrip(props("encodingMode", "Base64Url"));
        assertFalse(base64Url.contains("+") || base64Url.contains("/"));
        // Maps the standard alphabet to the URL one, '+' to '-', '/' to '_' and padding '=' to
        // '.'; equality also shows both modes encrypt to the same bytes.
        assertEquals(base64.replace('+', '-').replace('/', '_').replace('=', '.'), base64Url);
    }

    @Test
    public void anotherPassphraseDoesNotGiveTheTextBack() throws Exception {
        String encrypted = LWCryptoFactory.generatePBECipher(null, PASSPHRASE, true).encrypt(TEXT);
        // A wrong key may decrypt to garbage or throw; either outcome passes, and only getting the
        // original text back fails.
        try {
            assertNotEquals(TEXT, LWCryptoFactory.generatePBECipher(null, "another passphrase", false).decrypt(encrypted));
        } catch (LWCryptoException e) {
            // a padding error is the usual outcome
        }
    }

    @Test
    public void directKeyRoundTrips() throws Exception {
        // Inequality shows the direct key gives a different ciphertext from the key derived from
        // PASSPHRASE with default settings.
        assertNotEquals(directKeyRoundTrip(null, AES_KEY), pbeRoundTrip(null));
    }

    @Test
    public void passwordBasedMacVerifiesOnlyTheSignedText() throws Exception {
        LWMAC mac = LWCryptoFactory.generateMAC(null, PASSPHRASE);
        byte[] digest = mac.createDigest(TEXT);
        assertTrue(mac.verifyDigest(digest, TEXT));
        assertFalse(mac.verifyDigest(digest, TEXT + "."));
        // A MAC built with macHashName SHA256 must still accept the digest made with default
        // settings, while one built from another passphrase must reject it.
        assertTrue(LWCryptoFactory.generateMAC(props("macHashName", "SHA256"), PASSPHRASE).verifyDigest(digest, TEXT));
        assertFalse(LWCryptoFactory.generateMAC(null, "another passphrase").verifyDigest(digest, TEXT));
    }

    @Test
    public void aCipherWorksInOneDirectionOnly() throws Exception {
        LWCrypto encrypting = LWCryptoFactory.generatePBECipher(null, PASSPHRASE, true);
        LWCrypto decrypting = LWCryptoFactory.generatePBECipher(null, PASSPHRASE, false);
        String encrypted = encrypting.encrypt(TEXT);
        // Each wrong-direction call, with a string or a byte array, must throw LWCryptoException
        // rather than return.
        expectFailure(() -> encrypting.decrypt(encrypted));
        expectFailure(() -> encrypting.decrypt(new byte[16]));
        expectFailure(() -> decrypting.encrypt(TEXT));
        expectFailure(() -> decrypting.encrypt(new byte[16]));
    }

    @Test
    public void unsupportedConfigurationsAreRefused() {
        // Each row is one set of key/value pairs that generatePBECipher must refuse; the calls
        // after the loop cover what generateCipher and generateMAC refuse.
        String[][] refused = {
            {"engineName", "Twofish"},
            {"algorithmModeName", "ECB"},
            {"paddingModeName", "ECB"},
            {"algorithmPaddingName", "NoPadding"},
            {"pbeDigestAlgorithm", "SHA512"},
            {"pbeDigestAlgorithm", "SHA512", "lwJCEPBECompatibilityMode", "true"},
            {"cipherType", "streamCipher"},
            {"cryptoSource", "unknown"},
            {"encodingMode", "Hex"},
        };
        for (String[] config : refused) {
            expectFailure(() -> LWCryptoFactory.generatePBECipher(props(config), PASSPHRASE, true));
        }
        // The windowsDPAPI source is refused when a raw key is given.
        expectFailure(() -> LWCryptoFactory.generateCipher(props("cryptoSource", "windowsDPAPI"), AES_KEY, true));
        expectFailure(() -> LWCryptoFactory.generateCipher(props("cipherType", "streamCipher"), AES_KEY, true));
        expectFailure(() -> LWCryptoFactory.generateMAC(props("macType", "cmac"), PASSPHRASE));
        expectFailure(() -> LWCryptoFactory.generateMAC(props("macHashName", "SHA512"), PASSPHRASE));
    }

    /**
     * Like a Supplier but allowed to throw checked exceptions, so lambdas can wrap factory calls
     * directly.
     */
    interface Call {
        Object run() throws Exception;
    }

    /**
     * Returns the LWCryptoException so callers can inspect its trace; any other exception becomes
     * an AssertionError with it as cause, and a normal return reaches fail.
     */
    static LWCryptoException expectFailure(Call call) {
        try {
            call.run();
        } catch (LWCryptoException e) {
            return e;
        } catch (Exception e) {
            throw new AssertionError("expected LWCryptoException, got " + e, e);
        }
        fail("expected LWCryptoException");
        // Unreachable, since fail throws, but Java still requires a return statement here.
        return null;
    }

    /** Runs a console driver's main and gives the lines it printed. */
    static String[] driverOutput(Consumer<String[]> main, String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush is on and the charset is UTF-8, matching the decode below.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            main.accept(args);
        } finally {
            // Restored in finally so a driver that throws does not leave System.out redirected for
            // later tests.
            System.setOut(console);
        }
        // \R matches any line break, including \r\n, and split drops trailing empty strings, so a
        // final newline adds no empty last line.
        return out.toString("UTF-8").split("\\R");
    }
}
