/*
 * Checks the useMacWithCrypto setting for the lw and jce sources: it still round-trips and changes
 * the ciphertext, flipping one bit inside the sealed CryptoWithMAC makes decryption fail with a
 * MAC message, and input that does not read back as a CryptoWithMAC is refused. The round-trip
 * helpers, props and expectFailure come from LWCryptoFactoryCipherTest, and serialize rebuilds the
 * Java serialization form that decrypt is given here.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.AES_KEY;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.PASSPHRASE;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.directKeyRoundTrip;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.expectFailure;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.pbeRoundTrip;
import static com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactoryCipherTest.props;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** useMacWithCrypto: the ciphertext travels in a serialized CryptoWithMAC and is checked first. */
public class CipherWithMacTest {

    @Test
    public void withAMacTheCiphersRoundTripAndTheOutputChanges() throws Exception {
        // Each pair is a key and value for props, so the same array builds the plain configuration
        // and, with the MAC keys appended, the sealed one.
        String[][] sources = {{"cryptoSource", "lw"}, {"cryptoSource", "jce"}};
        for (String[] source : sources) {
            // Inequality shows the MAC setting changes the output; each round trip has already
            // asserted that decryption gives the text back.
            assertNotEquals(pbeRoundTrip(props(source)),
                    pbeRoundTrip(props(source[0], source[1], "useMacWithCrypto", "true")));
            // The direct-key case also names SHA1 as the MAC hash, so a non-default macHashName is
            // covered too.
            assertNotEquals(directKeyRoundTrip(props(source), AES_KEY),
                    directKeyRoundTrip(props(source[0], source[1], "useMacWithCrypto", "true", "macHashName", "SHA1"), AES_KEY));
        }
    }

    @Test
    public void changedCiphertextFailsTheMacCheck() throws Exception {
        for (String source : new String[] {"lw", "jce"}) {
            LWCrypto decrypting = LWCryptoFactory.generatePBECipher(props("cryptoSource", source, "useMacWithCrypto", "true"), PASSPHRASE, false);
            // Encrypting a byte array gives the serialized CryptoWithMAC as raw bytes, which are
            // read back below as an object.
            byte[] sealed = LWCryptoFactory.generatePBECipher(props("cryptoSource", source, "useMacWithCrypto", "true"), PASSPHRASE, true)
                    .encrypt(new byte[40]);
            CryptoWithMAC cryptoWithMAC = (CryptoWithMAC) new ObjectInputStream(new ByteArrayInputStream(sealed)).readObject();
            // Flipping the lowest bit of the fourth ciphertext byte leaves the object well formed,
            // so decryption gets as far as the check, and the message assertion below confirms it
            // was the MAC that failed.
            cryptoWithMAC._encryptedBytes[3] ^= 1;

            LWCryptoException e = expectFailure(() -> decrypting.decrypt(serialize(cryptoWithMAC)));
            assertTrue(LWCryptoUtils.throwableToString(e).contains("MAC verification failed"));
        }
    }

    @Test
    public void dataThatIsNotACryptoWithMacIsRefused() throws Exception {
        // Three inputs are refused: raw ciphertext from a cipher without the MAC setting, a
        // serialized object of the wrong class, and a serialized byte array holding that
        // ciphertext.
        LWCrypto decrypting = LWCryptoFactory.generatePBECipher(props("useMacWithCrypto", "true"), PASSPHRASE, false);
        byte[] plainCiphertext = LWCryptoFactory.generatePBECipher(null, PASSPHRASE, true).encrypt(new byte[40]);
        expectFailure(() -> decrypting.decrypt(plainCiphertext));
        expectFailure(() -> decrypting.decrypt(serialize("a bare String")));
        expectFailure(() -> decrypting.decrypt(serialize(plainCiphertext)));
    }

    /**
     * Writes with standard Java serialization and closes the stream before the bytes are taken, so
     * the whole form is flushed.
     */
    private static byte[] serialize(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return bytes.toByteArray();
    }
}
