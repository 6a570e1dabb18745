/*
 * Encrypts and decrypts byte arrays with a Bouncy Castle buffered block cipher, adding or checking
 * a MAC through the helpers inherited from LWBlockCryptoBase. Encryption runs processBytes then
 * doFinal into one buffer sized by getOutputSize and hands the result to addMacToEncryptedBytes.
 * Decryption first strips and verifies the MAC, then deciphers and trims the output to the bytes
 * actually produced. The String variants in the base class call these byte methods. The
 * constructor flag picks the one direction an instance serves, and cipher failures are rethrown as
 * LWCryptoException with the toString() summary.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.RuntimeCryptoException;

public class LWBlockCrypto extends LWBlockCryptoBase implements LWCrypto {

    /**
     * Keeps partial-block state between processBytes and doFinal, so one message must finish
     * before the next begins; both byte methods are synchronized for that reason.
     */
    private BufferedBlockCipher _cipher;
    private int _keySize;

    public LWBlockCrypto(BufferedBlockCipher cipher, LWEncoding encodingMode,
                         boolean forEncryption, int keySize, LWMAC mac) {
        super(forEncryption, encodingMode, mac);
        _cipher = cipher;
        _keySize = keySize;
    }

    public synchronized byte[] encrypt(byte[] bytes) throws LWCryptoException {
        if (!_forEncryption) {
            throw new LWCryptoException("The class initialized for decryption tried to be used for encryption");
        }

        // getOutputSize leaves room for the input plus any bytes still buffered in the cipher, so
        // one array takes the output of both processBytes and doFinal.
        byte[] encryptedBytes = new byte[_cipher.getOutputSize(bytes.length)];
        int outputLen;
        try {
            outputLen = _cipher.processBytes(bytes, 0, bytes.length, encryptedBytes, 0);
        } catch (RuntimeCryptoException e) {
            throw new LWCryptoException("Unable to encrypt " + bytes.length
                    + " bytes. Current configuration is: "
                    + toString(), e);
        }

        try {
            // Writes the remaining block after the outputLen bytes already produced and resets the
            // cipher for the next message.
            _cipher.doFinal(encryptedBytes, outputLen);
        } catch (RuntimeCryptoException e) {
            throw new LWCryptoException(
                    "Unable to finalize encryption for " + bytes.length + " bytes"
                            + ", " + outputLen + " bytes were already precessed. Bytes encrypted so far: "
                            + LWCryptoUtils.arrayOfBytesToString(encryptedBytes) + ". Current configuration is: "
                            + toString(), e);

        } catch (CryptoException e) {
            throw new LWCryptoException("Unable to finalize encryption for "
                    + bytes.length + " bytes, " + outputLen
                    + " bytes were already precessed. Bytes encrypted so far: "
                    + LWCryptoUtils.arrayOfBytesToString(encryptedBytes) + ". Current configuration is: "
                    + toString(), e);

        }
        try {
            return addMacToEncryptedBytes(encryptedBytes);
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Unable to add MAC to encrypted bytes", e);
        }
    }

    public synchronized byte[] decrypt(byte[] encryptedBytes) throws LWCryptoException {
        if (_forEncryption) {
            throw new LWCryptoException("The class initialized for encryption tried to be used for decryption");
        }

        byte[] encryptedBytesWithoutMAC;
        try {
            // The MAC is checked on the ciphertext before any decryption, so bytes whose MAC fails
            // never reach the cipher.
            encryptedBytesWithoutMAC = extractEncryptedBytesAndVerifyMac(encryptedBytes);
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Unable to extract encrypted Bytes from encryptedByteswithMac byte array", e);
        }

        // When decrypting, this is an upper bound, because padding removed in doFinal can make the
        // plaintext shorter.
        int expectedOutputSize = _cipher.getOutputSize(encryptedBytesWithoutMAC.length);
        byte[] decryptedBytes = new byte[expectedOutputSize];
        int outputLen;
        try {
            outputLen = _cipher.processBytes(encryptedBytesWithoutMAC, 0, encryptedBytesWithoutMAC.length, decryptedBytes, 0);
        } catch (RuntimeCryptoException e) {
            throw new LWCryptoException("Unable to decrypt " + encryptedBytesWithoutMAC.length
                    + " bytes: "
                    + LWCryptoUtils.arrayOfBytesToString(encryptedBytesWithoutMAC) + "Current configuration is: "
                    + toString(), e);
        }
        try {
            // doFinal returns the count it wrote, so outputLen ends as the true plaintext length.
            outputLen += _cipher.doFinal(decryptedBytes, outputLen);
        } catch (RuntimeCryptoException e) {
            throw new LWCryptoException(
                    "Unable to finalize decryption for the following " + encryptedBytesWithoutMAC.length + " bytes: "
                            + LWCryptoUtils.arrayOfBytesToString(encryptedBytesWithoutMAC) + ", "
                            + outputLen
                            + " bytes were already precessed. Current configuration is: " + toString(), e);
        } catch (CryptoException e) {
            throw new LWCryptoException(
                    "Unable to finalize decryption for the following " + encryptedBytesWithoutMAC.length + " bytes: "
                            + LWCryptoUtils.arrayOfBytesToString(encryptedBytesWithoutMAC) + ", "
                            + outputLen
                            + " bytes were already precessed. Current configuration is: " + toString(), e);
        }
        byte[] truncatedDecryptedBytes;
        // Example: 32 ciphertext bytes give a 32-byte buffer; if doFinal strips 12 padding bytes,
        // outputLen is 20 and only those 20 bytes are copied out.
        if (outputLen == expectedOutputSize) {
            truncatedDecryptedBytes = decryptedBytes;
        } else {
            truncatedDecryptedBytes = new byte[outputLen];
            System.arraycopy(decryptedBytes, 0, truncatedDecryptedBytes, 0, truncatedDecryptedBytes.length);
        }
        return truncatedDecryptedBytes;
    }

    public String toString() {
        StringBuffer lwBlockCrypto = new StringBuffer(140);
        lwBlockCrypto.append(getClass().getName());
        lwBlockCrypto.append("[ cipher: ").append(_cipher.getUnderlyingCipher().getAlgorithmName()).append(", ");
        lwBlockCrypto.append(" Encoding mode:  ").append(_encodingMode).append(", ");
        lwBlockCrypto.append(" forEncryption: ").append(_forEncryption).append(", ");
        lwBlockCrypto.append(" keysize: ").append(_keySize).append("]");
        return lwBlockCrypto.toString();
    }

}
