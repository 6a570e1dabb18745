package com.hp.sw.bto.ast.security.lwcrypto;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

/**
 * Works over a caller-supplied JCE Cipher, which must already be initialised in the direction
 * given by forEncryption. encrypt appends a MAC, and decrypt verifies it before decrypting.
 */
public class LWJCEBlockCrypto extends LWBlockCryptoBase implements LWCrypto{
    private Cipher _cipher;

    public LWJCEBlockCrypto(Cipher cipher, LWEncoding encodingMode, boolean forEncryption, LWMAC mac)
        throws LWCryptoException {
        super(forEncryption, encodingMode, mac);
        _cipher = cipher;
    }

    /**
     * Encrypts a string of bytes.
     *
     * The string of bytes might contain the byte '\0'.
     *
     * @param bytes it is the string of bytes to encrypt. It might contain the
     * byte '\0' 
     * 
     * @return the string of bytes of encrypted bytes.
     *
     * @throws LWCryptoException in case the class was constructed for decryption
     * @throws LWCryptoException in case the class was unable to encrypt the given array of bytes
     * @throws LWCryptoException in case the class was not able to add the MAC to the encrypted bytes.
     */
    public byte[] encrypt(byte[] bytes) throws LWCryptoException {
        if (!_forEncryption) {
            throw new LWCryptoException("The class initialized for decryption tried to be used for encryption");
        }
        // getOutputSize is an upper bound for update plus doFinal together, so one buffer holds
        // both parts.
        byte[] encryptedBytes = new byte[_cipher.getOutputSize(bytes.length)];
        int outputPos;
        try {
            // update returns the number of bytes it wrote, and doFinal continues writing from that
            // offset.
            outputPos = _cipher.update(bytes, 0, bytes.length, encryptedBytes, 0);
        } catch (IllegalStateException e) {
            throw new LWCryptoException("Unable to encrypt "+bytes.length+" bytes. "
                                        +"Current configuration is: "+toString(), e);
        } catch (ShortBufferException e) {
            throw new LWCryptoException("Unable to encrypt "+bytes.length+" bytes. "
                                        +"Current configuration is: "+toString(), e);
        }
        try {
           // doFinal returns the Cipher to its initialised state, so the same instance can handle
           // the next call.
           outputPos += _cipher.doFinal(encryptedBytes, outputPos);
        } catch (Exception e) {
            throw new LWCryptoException("Unable to finalize encryption for "+bytes.length+" bytes"
                                        +", "+outputPos+" bytes were already precessed. Bytes encrypted so far: "
                                        +LWCryptoUtils.arrayOfBytesToString(encryptedBytes)
                                        +". Current configuration is: "+toString(), e);
        }
        // getOutputSize may overestimate, so only the bytes the cipher wrote are kept
        if (outputPos < encryptedBytes.length) {
            encryptedBytes = Arrays.copyOf(encryptedBytes, outputPos);
        }

        // Adding the mac bytes to the encrypted bytes:
        byte[] dataBytes = null;
        try {
            dataBytes = addMacToEncryptedBytes(encryptedBytes);
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Unable to add MAC to encrypted bytes", e);
        }

        return dataBytes;
    }

    /**
     * The MAC is checked before anything is decrypted. Input must come from encrypt with the same
     * MAC and cipher settings.
     */
    public byte[] decrypt(byte[] encryptedBytesWithMac) throws LWCryptoException {
        if (_forEncryption) {
            throw new LWCryptoException("The class initialized for encryption tried to be used for decryption");
        }
        //1. Extract the encrypted bytes (without MAC) from encrypted bytes with MAC and verify MAC:
        byte[] encryptedBytesWithoutMac = null;
        try {
            encryptedBytesWithoutMac = extractEncryptedBytesAndVerifyMac(encryptedBytesWithMac);
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Unable to extract encrypted Bytes from encryptedByteswithMac byte array",e);
        }

        // With padding, this bound can exceed the real plaintext. For example, 32 ciphertext bytes
        // under PKCS5 padding give a bound of 32 but may hold only 20 plaintext bytes.
        int maxOutputSize = _cipher.getOutputSize(encryptedBytesWithoutMac.length);
        byte[] decryptedBytes = new byte[maxOutputSize];
        int outputPos;
        try {
            outputPos = _cipher.update(encryptedBytesWithoutMac, 0, encryptedBytesWithoutMac.length, decryptedBytes, 0);
        } catch (java.lang.IllegalStateException e) {
            throw new LWCryptoException("Unable to decrypt "+encryptedBytesWithoutMac.length+" bytes: "
                                        +LWCryptoUtils.arrayOfBytesToString(encryptedBytesWithoutMac)
                                        +"Current configuration is: "+toString(), e);
        } catch (ShortBufferException e) {
            throw new LWCryptoException("Unable to decrypt "+encryptedBytesWithoutMac.length+" bytes: "
                                        +LWCryptoUtils.arrayOfBytesToString(encryptedBytesWithoutMac)
                                        +"Current configuration is: "+toString(), e);
        }
        try {
            // The doFinal count is added here, so outputPos ends as the exact plaintext length.
            outputPos+=_cipher.doFinal(decryptedBytes,outputPos);
        } catch (Exception e) {
            throw new LWCryptoException("Unable to finalize decryption for the following "+encryptedBytesWithoutMac.length+" bytes: "
                                        +LWCryptoUtils.arrayOfBytesToString(encryptedBytesWithoutMac)
                                        +", "+outputPos+" bytes were already precessed. Current configuration is: "
                                        +toString(),e);
        }
        byte[] resultedDecryptedBytes = null;
        // When nothing needs trimming, the buffer is returned as is, without a copy.
        if (outputPos == maxOutputSize) {
            resultedDecryptedBytes = decryptedBytes;
        } else {
            // drop the unused trailing bytes of the output buffer
            resultedDecryptedBytes = new byte[outputPos];
            System.arraycopy(decryptedBytes, 0, resultedDecryptedBytes, 0, resultedDecryptedBytes.length);
        }
        return (resultedDecryptedBytes);
    }

    public String toString() {
        StringBuffer lwBlockCrypto = new StringBuffer(140);
        lwBlockCrypto.append(getClass().getName());
        lwBlockCrypto.append("[ cipher: ").append(_cipher.getAlgorithm()).append(", ");
        lwBlockCrypto.append(" Encoding mode:  ").append(_encodingMode).append(", ");
        lwBlockCrypto.append(" forEncryption: ").append(_forEncryption).append(",");
        lwBlockCrypto.append("]");
        return lwBlockCrypto.toString();
    }
}
