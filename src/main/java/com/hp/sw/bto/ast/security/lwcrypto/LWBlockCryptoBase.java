/*
 * Implements the String side of LWCrypto and the MAC framing shared with subclasses, which supply
 * encrypt(byte[]) and decrypt(byte[]). A string is encrypted by taking its UTF-8 bytes, running
 * the subclass cipher, applying the encoding mode and reading the result as UTF-8 text; decryption
 * follows the reverse path. When a MAC is set, the ciphertext and its digest are serialized
 * together as a CryptoWithMAC. On the way back the stream is deserialized accepting only
 * CryptoWithMAC and byte[], the digest is verified, and the bare ciphertext is returned. Without a
 * MAC both helpers pass bytes through unchanged.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;

public abstract class LWBlockCryptoBase implements LWCrypto {

    protected LWEncoding _encodingMode;
    protected boolean _forEncryption;
    protected LWMAC _mac;

    protected LWBlockCryptoBase(boolean forEncryption, LWEncoding encodingMode,
                                LWMAC mac) {
        _forEncryption = forEncryption;
        _encodingMode = encodingMode;
        _mac = mac;
    }

    /**
     * The digest covers the ciphertext, not the plaintext, and the result is a Java serialization
     * of the pair, longer than the ciphertext, which extractEncryptedBytesAndVerifyMac undoes.
     */
    protected byte[] addMacToEncryptedBytes(byte[] encryptedBytes) throws LWCryptoException {
        byte[] dataBytes;
        if (_mac != null) {
            byte[] mac = _mac.createDigest(encryptedBytes);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(baos);
            } catch (IOException e) {
                throw new LWCryptoException("Unable to create ObjectOutputStream for serialization connected to ByteArrayOutputStream.", e);
            }
            try {
                oos.writeObject(new CryptoWithMAC(encryptedBytes, mac));
            } catch (IOException e) {
                throw new LWCryptoException("Unable to serialized to ObjectOutputStream connected to ByteArrayOutputStream.", e);
            }
            dataBytes = baos.toByteArray();
        } else {
            // Returns the same array, not a copy.
            dataBytes = encryptedBytes;
        }
        return dataBytes;
    }

    protected byte[] extractEncryptedBytesAndVerifyMac(byte[] encryptedBytes)
            throws LWCryptoException {
        byte[] encryptedBytesWithoutMAC;
        if (_mac != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(encryptedBytes);
            ObjectInputStream ois;
            // The ObjectInputStream constructor reads the stream header at once, so input that is
            // not a Java serialization stream fails here.
            try {
                ois = new ObjectInputStream(bis) {
                    // Called for each class descriptor in the stream; any other class name throws
                    // InvalidClassException, which surfaces below as a read failure before any
                    // object is built.
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!name.equals(CryptoWithMAC.class.getName()) && !name.equals(byte[].class.getName())) {
                            throw new InvalidClassException(name, "Unexpected class in encrypted data");
                        }
                        return super.resolveClass(desc);
                    }
                };
            } catch (IOException e) {
                throw new LWCryptoException("Unable to read from ObjectInputStream", e);
            }

            Object cryptoWithMACObject;
            try {
                cryptoWithMACObject = ois.readObject();
            } catch (ClassNotFoundException e) {
                throw new LWCryptoException("Cannot creat the encrypted object from ObjectInputStream", e);
            } catch (IOException e) {
                throw new LWCryptoException("Cannot read the encrypted object from ObjectInputStream", e);
            }

            CryptoWithMAC cryptoWithMAC;
            try {
                // A stream whose top object is a bare byte array passes the class filter but fails
                // this cast.
                cryptoWithMAC = (CryptoWithMAC) cryptoWithMACObject;
            } catch (ClassCastException e) {
                throw new LWCryptoException("", e);
            }

            // Uses the digest and ciphertext taken from the stream, so a change to either stops
            // decryption here.
            if (!_mac.verifyDigest(cryptoWithMAC._mac, cryptoWithMAC._encryptedBytes)) {
                throw new LWCryptoException("MAC verification failed");
            }

            encryptedBytesWithoutMAC = cryptoWithMAC._encryptedBytes;
        } else {
            encryptedBytesWithoutMAC = encryptedBytes;
        }
        return encryptedBytesWithoutMAC;
    }

    public String encrypt(String text) throws LWCryptoException {
        // Each String entry point checks direction before doing any work, matching the byte
        // methods.
        if (!_forEncryption) {
            throw new LWCryptoException("The class initialized for decryption tried to be used for encryption");
        }

        byte[] inputBytes;
        try {
            // Every Java platform must support UTF-8, so this and the other UTF-8 catches below
            // are not expected to run.
            inputBytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException(
                    "Cannot extract UTF-8 bytes from input string. Current Cofiguration is: " + toString());
        }

        byte[] encryptedBytes;
        try {
            // For LWBlockCrypto this call also wraps the result with the MAC.
            encryptedBytes = encrypt(inputBytes);
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Unable to encrypt " + inputBytes.length
                    + " input bytes, which were extracted from the input string. Current configuration is: " + toString(), e);
        }

        // Ciphertext bytes are arbitrary, so they pass through the encoding mode before becoming
        // text; decrypt(String) reverses this with decode.
        byte[] base64EncodedEncryptedBytes = _encodingMode.encode(encryptedBytes);

        try {
            return new String(base64EncodedEncryptedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Cannot create UTF-8 String from encoded bytes: "
                    + LWCryptoUtils.arrayOfBytesToString(base64EncodedEncryptedBytes) + ". Current configuration is: "
                    + toString(), e);
        }
    }

    /**
     * @param encryptedString - encrypted String for which we want to get the decrypted representation
     * @return decrypted representation of encryptedString
     * @throws LWCryptoException
     */
    public String decrypt(String encryptedString) throws LWCryptoException {
        if (_forEncryption) {
            throw new LWCryptoException("The class initialized for encryption tried to be used for decryption");
        }

        byte[] encryptedBytesBase64;
        try {
            encryptedBytesBase64 = encryptedString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException(
                    "Exception while trying to extract bytes from the UTF-8 string: "
                    + encryptedString + ". Current configuration is: " + toString(), e);
        }

        // Decoding must come before decrypt(byte[]) because the string holds encoded text, not raw
        // ciphertext.
        byte[] encryptedBytes = _encodingMode.decode(encryptedBytesBase64);

        byte[] decryptedBytes;
        try {
            decryptedBytes = decrypt(encryptedBytes);
        } catch (LWCryptoException e) {
            throw new LWCryptoException(
                    "Unable to decrypt the following bytes: "
                            + LWCryptoUtils.arrayOfBytesToString(encryptedBytes)
                            + ", which were decoded from the following string: " + encryptedString, e);
        }

        try {
            return new String(decryptedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException(
                    "Unable to create UTF-8 string from " + decryptedBytes.length
                            + " bytes, which were decrypted from the following bytes: "
                            + LWCryptoUtils.arrayOfBytesToString(encryptedBytes)
                            + ", which were decoded from the following string: " + encryptedString, e);

        }
    }
}
