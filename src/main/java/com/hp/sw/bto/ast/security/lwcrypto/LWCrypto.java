package com.hp.sw.bto.ast.security.lwcrypto;

/**
 * The String versions of encrypt and decrypt in this interface operate on UTF-8 strings.
 */
public interface LWCrypto {

    /**
     * @param text - plain text representing the string to encrypt (UTF-8)
     * @return - encrypted representation of the string (UTF-8)
     * @throws LWCryptoException
     */
    public String encrypt(String text) throws LWCryptoException;

    /**
     * @param bytes - bytes to encrypt
     * @return - encrypted representation of param bytes
     * @throws LWCryptoException
     */
    public byte[] encrypt(byte[] bytes) throws LWCryptoException;

    /**
     * @param encryptedString - encrypted text representing the string to decrypt (UTF-8)
     * @return - plain text representation of the string (UTF-8)
     * @throws LWCryptoException
     */
    public String decrypt(String encryptedString) throws LWCryptoException;

    /**
     * @param encryptedBytes - encrypted bytes to decrypt
     * @return - decrypted bytes
     * @throws LWCryptoException
     */
    public byte[] decrypt(byte[] encryptedBytes) throws LWCryptoException;

}
