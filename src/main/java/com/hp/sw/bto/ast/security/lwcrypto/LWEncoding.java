package com.hp.sw.bto.ast.security.lwcrypto;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.UrlBase64;

/**
 *  This class defines the encoding format to be used.
 *
 */
public class LWEncoding {
    /**
     * Holds either "Base64" or "Base64Url"; the constructor rejects every other value.
     */
    protected String _encodingMode;

    /**
     * Constructor taking the name of the encoding mode.
     * 
     * When using UTF-8 input string, this constrictor must be used with a valid encodingMode, and so that:
     * encryptedBytesBase64 = encodingMode.encode(encryptedBytes)
     * encryptedBase64String = new String(encryptedBytesBase64,"UTF-8")
     * 
     * And inversely:
     *  encryptedBytesBase64 = encryptedBase64String.getBytes("UTF-8")
     *  encryptedBytes = encodingMode.decode(encryptedBytesBase64)
     *  
     * Note: When using UTF-8 encoding for the input string, you must encode the bytes from the input string into an encoding 
     * format, because these bytes may contain null, when those bytes pass through many libraries, they may be truncated 
     * at the null byte. 
     * 
     * In this current implementation, the supported encoding formats are Base64 and Base64Url.
     * 
     * @param encodingMode the encoding format name ("Base64" or "Base64Url"). 
     * 
     * @throws LWCryptoException in case of invalid encoding mode
     * 
     */    
    public LWEncoding(String encodingMode) throws LWCryptoException {
        // The match is exact and case-sensitive. Because equals is called on the literal, a null
        // mode throws LWCryptoException rather than NullPointerException.
        if ("Base64".equals(encodingMode) || "Base64Url".equals(encodingMode)){
            _encodingMode = encodingMode;
        } else {
            throw new LWCryptoException("Encoding Mode "+encodingMode
                                        +" is not supported by the system");
        }
    }
    
    /**
     * Encodes a string of bytes as a string of non-null bytes.
     * 
     * @param bytes the string of bytes to encode.
     * 
     * @return the string of bytes of encoded bytes.
     */
    public byte[] encode(byte[] bytes) {
        // Any mode other than "Base64" goes to UrlBase64. This relies on the constructor allowing
        // only two names.
        if ("Base64".equals(_encodingMode))
           return Base64.encode(bytes);
        else 
           return UrlBase64.encode(bytes);
    }
    
    /**
     * Decodes a string of encoded bytes.
     * 
     * @param bytes the string of encoded bytes.
     * 
     * @return the string of decoded bytes
     */
    public byte[] decode(byte[] bytes) {
        // Data must be decoded with the same mode that encoded it, because the standard and
        // URL-safe alphabets differ.
        if ("Base64".equals(_encodingMode))
            return Base64.decode(bytes);
        else
            return UrlBase64.decode(bytes);
    }

    public String toString() {
        return _encodingMode;
    }
}
