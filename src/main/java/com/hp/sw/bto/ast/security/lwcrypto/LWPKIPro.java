/*
 * Implements LWPKI on top of a KeyStore given at construction, along with a default alias and a
 * CertAliasGenerator; none of the three change afterwards. Certificates are looked up by a given
 * alias or by the default one, and private keys are recovered with a password passed on each call.
 * A certificate passes verification only if it is stored in the keystore and, when it is X.509, is
 * also inside its validity period. Every KeyStoreException and key-recovery failure reaches
 * callers wrapped in LWCryptoException.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class LWPKIPro implements LWPKI {

    private KeyStore _keyStore;

    private String _defaultAliasName;
    
    private CertAliasGenerator _aliasGenerator;

    public LWPKIPro(KeyStore keyStore, String defaultAliasName, CertAliasGenerator aliasGenerator) {
        this._keyStore = keyStore;
        this._defaultAliasName = defaultAliasName;
        this._aliasGenerator = aliasGenerator;
    }

    /**
     * Non-X.509 certificates skip the date check and are judged only by whether the keystore holds
     * them.
     */
    public boolean verify(Certificate cert) throws LWCryptoException {
        if (cert instanceof X509Certificate) {
            try {
                ((X509Certificate) cert).checkValidity();
            } catch (CertificateExpiredException e) {
                return false;
            } catch (CertificateNotYetValidException e) {
                return false;
            }

        }
        try {
            // A non-null alias means some entry in the keystore holds a certificate equal to this
            // one.
            String alias = _keyStore.getCertificateAlias(cert);
            return (alias != null);
        } catch (KeyStoreException e) {
            throw new LWCryptoException("Exception while accessing the keyStore", e);

        }

    }

    public Certificate getCertificate(String alias) throws LWCryptoException {
        try {
            // A missing alias yields null rather than an exception.
            return _keyStore.getCertificate(alias);
        } catch (KeyStoreException e) {
            throw new LWCryptoException("Exception while accessing the keyStore", e);

        }

    }

    public Certificate getCertificate() throws LWCryptoException {
        try {
            return _keyStore.getCertificate(_defaultAliasName);
        } catch (KeyStoreException e) {
            throw new LWCryptoException("Exception while accessing the keyStore", e);

        }
    }

    public PrivateKey getPrivateKey(String alias, String password) throws LWCryptoException {
        Key key ;

        try {
            // The password must be non-null; a missing alias makes getKey return null, which then
            // fails the PrivateKey test below.
            key = _keyStore.getKey(alias, password.toCharArray());
        } catch (KeyStoreException e) {
            throw new LWCryptoException("Exception while accessing the keyStore", e);
        } catch (NoSuchAlgorithmException e) {
            throw new LWCryptoException(
                    "algorithm for recovering the key from keyStore cannot be found.",
                    e);
        } catch (UnrecoverableKeyException e) {
            throw new LWCryptoException(
                    "key cannot be recovered (e.g., the given password is wrong).", e);
        }
        
        // This also rejects secret-key entries, so only PrivateKey instances are ever returned.
        if(!( key instanceof PrivateKey)){
            throw new LWCryptoException("the Key stored with alias"+alias + " is not instance of PrivateKey");
        }
            
        return (PrivateKey) key;
    }

    /* (non-Javadoc)
     * @see com.hp.sw.bto.ast.security.lwcrypto.LWPKI#getPublicKeyAlias(java.lang.String)
     */
    public String getPublicKeyAlias(String alias) throws LWCryptoException {
        Certificate cert;
        try {
            cert = getCertificate(alias); //get the public certificate for this private key
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Exception while trying to extract private's key public certificate.", e);
        }
        // The certificate must be X.509 or the cast throws ClassCastException; the generator gets
        // both the certificate and the private key's alias to build the name.
        return _aliasGenerator.generateAlias((X509Certificate) cert, alias);
    }


}
