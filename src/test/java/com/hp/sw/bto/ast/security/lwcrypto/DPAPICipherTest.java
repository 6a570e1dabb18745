/*
 * Runs the factory's windowsDPAPI source against a native library loaded from the build's target
 * directory: both encodings and both scopes round-trip, decrypting with another passphrase or with
 * three bare bytes is refused, a library path that does not exist is reported, and the console
 * driver prints the expected lines. The dpapi helper builds each configuration on top of props.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.PASSPHRASE;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.TEXT;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.expectFailure;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.pbeRoundTrip;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

import com.hp.sw.bto.ast.security.lwcrypto.test.DPAPITest;

/** cryptoSource=windowsDPAPI through the stand-in native library that the build makes from stubs/dpapi. */
public class DPAPICipherTest {

    /**
     * An absolute path goes into the library-location property; a file that does not exist makes
     * cipher construction fail, as the missing-library test shows.
     */
    private static final String LIBRARY = new File("target/libLWJDPAPI.so").getAbsolutePath();

    /**
     * The source and location are put after the caller's pairs, so they override any cryptoSource
     * or dpapiDllLocation passed in; the missing-library test replaces the location afterwards
     * instead.
     */
    private static Properties dpapi(String... more) {
        Properties p = props(more);
        p.put("cryptoSource", "windowsDPAPI");
        p.put("dpapiDllLocation", LIBRARY);
        return p;
    }

    @Test
    public void roundTripsInEachEncodingAndScope() throws Exception {
        for (String encoding : new String[] {"Base64", "Base64Url"}) {
            for (String localMachine : new String[] {"true", "false"}) {
                String encrypted = pbeRoundTrip(dpapi("encodingMode", encoding, "dpapiLocalMachine", localMachine));
                // The ciphertext must differ from the plain text merely encoded the same way, so a
                // library that passed data through unchanged would fail here.
                assertNotEquals(new String(new LWEncoding(encoding).encode(TEXT.getBytes("UTF-8")), "UTF-8"), encrypted);
            }
        }
    }

    @Test
    public void anotherInitDataIsRefused() throws Exception {
        String encrypted = LWCryptoFactory.generatePBECipher(dpapi(), PASSPHRASE, true).encrypt(TEXT);
        LWCrypto other = LWCryptoFactory.generatePBECipher(dpapi(), "another passphrase", false);
        expectFailure(() -> other.decrypt(encrypted));
        // Three zero bytes were never protected; expectFailure also turns any exception other than
        // LWCryptoException into a test failure.
        expectFailure(() -> other.decrypt(new byte[3]));
    }

    @Test
    public void aMissingLibraryIsReported() {
        Properties p = dpapi();
        p.put("dpapiDllLocation", new File("target/no-such-library.so").getAbsolutePath());
        LWCryptoException e = expectFailure(() -> LWCryptoFactory.generatePBECipher(p, PASSPHRASE, true));
        assertTrue(LWCryptoUtils.throwableToString(e).contains("was not found"));
    }

    @Test
    public void theDriverUnprotectsItsStringAndItsBytes() throws Exception {
        // The driver gets the library path as its only argument; only its third and fifth printed
        // lines are checked.
        String[] lines = LWCryptoFactoryCipherTest.driverOutput(DPAPITest::main, LIBRARY);
        assertEquals("Unprotected string: vasia", lines[2]);
        assertEquals("Unprotected string: vasia", lines[4]);
    }
}
