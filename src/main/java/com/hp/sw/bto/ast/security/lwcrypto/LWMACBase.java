package com.hp.sw.bto.ast.security.lwcrypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Subclasses supply createDigest(byte[]). The String overloads and verification are all built on
 * it.
 */
abstract public class LWMACBase implements LWMAC {
    public byte[] createDigest(String src) throws LWCryptoException {
        byte[] inputBytes = null;
        try {
            inputBytes = src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Cannot extract UTF-8 bytes from input string: "+src+". Current Cofiguration is: "+toString());
        }
        return createDigest(inputBytes);
    }
    
    public boolean verifyDigest(byte[] digest,String src) throws LWCryptoException {
        byte[] inputBytes = null;
        try {
            inputBytes = src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Cannot extract UTF-8 bytes from input string: "+src+". Current Cofiguration is: "+toString());
        }
        return verifyDigest(digest,inputBytes);          
    }
    
    /**
     * Verification recomputes the digest and compares the two in time that does not depend on
     * where they differ. A null digest always gives false for a non-null computed digest.
     */
    public boolean verifyDigest(byte[] digest,byte[] src) {        
        byte[] digestCheck = createDigest(src);
        return (MessageDigest.isEqual(digest,digestCheck));
    }
}
