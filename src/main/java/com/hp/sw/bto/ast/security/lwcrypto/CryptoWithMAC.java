package com.hp.sw.bto.ast.security.lwcrypto;

import java.io.Serializable;

/**
 * Simple class used to serialize encrypted bytes and the MAC of these bytes
 */
public class CryptoWithMAC implements Serializable {
    /**
     * These fields are the serialized layout that extractEncryptedBytesAndVerifyMac reads back.
     * With no declared serialVersionUID, changing the class shape breaks reading stored data.
     */
    public byte[] _encryptedBytes;
    public byte[] _mac;

    CryptoWithMAC(byte[] encryptedBytes, byte[] mac) {
        _encryptedBytes = encryptedBytes;
        _mac = mac;
    }
}
