package com.hp.sw.bto.ast.security.lwcrypto;

import java.io.UnsupportedEncodingException;

import net.sourceforge.eldavex.DPAPIException;
import net.sourceforge.eldavex.DataProtector;

/**
 * Encrypts and decrypts through Windows DPAPI, using a native library loaded in the constructor.
 * Each instance works in one direction only, set by forEncryption. The String methods reject the
 * other direction; the byte-array methods do not check it.
 */
public class LWDPAPICrypto implements LWCrypto {
    private LWEncoding _encodingMode;
    private boolean _forEncryption;  // Operation mode of this instance. When True, encryption. When false, decryption.
    private String _dpapiDllLocation;
    private boolean _localMachine;
    private byte[] _entropy;
    /**
     * Creates an instance of LWCrypto for DPAPI encryption/decryption. To encrypt 
     * a string use the following command LWDPAPICrypto.encrypt. To decrypt a string 
     * use the following command LWDPAPICrypto.decrypt(String). 
     * 
     * @param dpapiDllLocation The location of the dpapi dynamic library to load.
     * 
     * @param encodingMode Indicates which of the two valid encoding modes to use: 1.Base64 
     * 2.Base64Url.
     *
     * @param entropy The name of the secret associated with the encrypted data. 
     * Only the same entropy value that was used to encrypt the data may be used to 
     * decrypt it.
     * 
     * @param localMachine The flag that indicates which user account to use to protect 
     * the data.  True means the computer's account, and false the current user's account.
     * 
     * @param forEncryption A flag indicating whether this instance will operate as an 
     * encryptor.
     * 
     * @throws LWCryptoException in case dpapiDllLocation was not found
     * @throws LWCryptoException in case dpapiDllLocation is null
     * @throws LWCryptoException in case java.lang.SecurityException is thrown
     * 
     */
    public LWDPAPICrypto(String dpapiDllLocation, LWEncoding encodingMode, byte[] entropy, boolean localMachine, boolean forEncryption)
    throws LWCryptoException {
        _forEncryption = forEncryption;
        _dpapiDllLocation = dpapiDllLocation;
        _encodingMode = encodingMode;
        _localMachine=localMachine;
        _entropy = entropy;
        try {
            // System.load needs an absolute path, and a relative one ends in the "was not found"
            // message below. Loading a library that is already loaded in the same class loader is
            // ignored, so several instances can be created.
            System.load(dpapiDllLocation);
        } catch (java.lang.SecurityException e) {
            throw new LWCryptoException("Java security manager exists and its checkLink method doesn't allow loading of the specified dynamic library.", e);
        } catch (java.lang.UnsatisfiedLinkError e) {
            throw new LWCryptoException(dpapiDllLocation+" was not found",e);
        } catch (java.lang.NullPointerException e) {
            throw new LWCryptoException("dpapiDllLocation is null", e);
        }        
    }

    /**
     * Steps are UTF-8 bytes, then DPAPI protect, then Base64 or Base64Url, then a String.
     * decrypt(String) runs them in reverse. A null src throws NullPointerException, not
     * LWCryptoException.
     */
    public String encrypt(String src) throws LWCryptoException {
        if (!_forEncryption) {
            throw new LWCryptoException("The class initialized for decryption tried to be used for encryption");
        }        
        //1. Convert UTF-8 string into bytes:
        byte[] srcBytes = null;
        try {
            // Every JVM must support UTF-8, so this catch is not expected to run.
            srcBytes = src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Cannot extract UTF-8 bytes from input string. Current Cofiguration is: "
                                        +toString());
        }

        // 2. Encrypt bytes:
        byte[] encryptedBytes = null;
        try {
            // The byte-array overload does not check _forEncryption, so the check at the top is
            // the only guard on this path.
            encryptedBytes = encrypt(srcBytes);
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Unable to encrypt "+srcBytes.length
                                        +" input bytes, which were extracted from the input string. Current configuration is: "
                                        +toString(),e);
        }

        // 3. Convert encrypted bytes into specified encoding:
        byte[] base64EncryptedBytes = _encodingMode.encode(encryptedBytes);

        // 4. Convert encoded encrypted bytes into UTF-8 string:
        String encryptedString;
        try {
            encryptedString = new String(base64EncryptedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Cannot create UTF-8 String from encoded bytes: "
                                        +LWCryptoUtils.arrayOfBytesToString(base64EncryptedBytes)
                                        +". Current configuration is: "+toString(),e);
        }
        return(encryptedString);
    }
    
    /**
     * A new DataProtector is built on every call from the stored entropy and scope. Data can only
     * be unprotected with the same entropy and the same user or machine account.
     */
    public byte[] encrypt(byte[] srcBytes) throws LWCryptoException {
        DataProtector localDataProtector = new DataProtector(_entropy,_localMachine);
        try {
            return localDataProtector.protect(srcBytes);
        } catch (DPAPIException e) {
            throw new LWCryptoException("DataProtection of given bytes failed. length="
                +srcBytes.length,e);
        }
    }

    /**
     * Reverses encrypt(String). The input must have been produced with the same encoding mode,
     * entropy and localMachine setting.
     */
    public String decrypt(String encryptedString) throws LWCryptoException{
        if (_forEncryption) {
            throw new LWCryptoException("The class initialized for encryption tried to be used for decryption");
        }        
        //1. Get the bytes of the input string:
        byte[] encryptedBytesBase64;
        try {
            encryptedBytesBase64 = encryptedString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Exception while trying to extract bytes from the UTF-8 string: "
                                        +encryptedString
                                        +". Current configuration is: "+toString(),e);
        }

        // 2. Decode encoded bytes:
        byte[] encryptedBytes = _encodingMode.decode(encryptedBytesBase64);

        //3. Decrypt bytes:
        byte[] decryptedBytes = null;
        try {
            decryptedBytes = decrypt(encryptedBytes);
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Unable to decrypt the following bytes: "+
                                        LWCryptoUtils.arrayOfBytesToString(encryptedBytes)+
                                        ", which were decoded from the following string: " + encryptedString
                                        ,e);
        }

        // 4. Create a UTF-8 string from the decrypted bytes:
        String decryptedString = null;
        try {
            // The result is meaningful text only if the protected bytes were UTF-8, as
            // encrypt(String) produces them.
            decryptedString = new String(decryptedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Unable to create UTF-8 string from "+decryptedBytes.length
                            +" bytes, which were decrypted from the following bytes: "
                            +LWCryptoUtils.arrayOfBytesToString(encryptedBytes)
                            +", which were decoded from the following string: "+encryptedString,e);
        }
        return decryptedString;
    }
    
    public byte[] decrypt(byte[] encryptedBytes) throws LWCryptoException {
        DataProtector localDataProtector = new DataProtector(_entropy,_localMachine);
        try {
            return localDataProtector.unprotectToBytes(encryptedBytes);
        } catch (DPAPIException e) {
            throw new LWCryptoException("DataUnProtection of given bytes failed. bytes="
                +LWCryptoUtils.arrayOfBytesToString(encryptedBytes), e);
        }
    }

    /**
     * _entropy is left out. This string is embedded in exception messages.
     */
    public String toString() {
        StringBuffer lwBlockCrypto = new StringBuffer(140);
        lwBlockCrypto.append(getClass().getName()).append("@")
        .append(Integer.toHexString(this.hashCode()));
        lwBlockCrypto.append("[ Encryption: ").append("Windows DPAPI").append(", ");
        lwBlockCrypto.append(" dpapiDllLocation:  ").append(_dpapiDllLocation).append(", ");
        lwBlockCrypto.append(" encodingMode:  ").append(_encodingMode).append(", ");
        lwBlockCrypto.append(" forEncryption: ").append(_forEncryption).append(", ");
        lwBlockCrypto.append(" localMachine: ").append(_localMachine).append("]");
            
        return lwBlockCrypto.toString();
    }
}
