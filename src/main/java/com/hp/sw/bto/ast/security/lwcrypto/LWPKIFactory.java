/*
 * Builds an LWPKI from a Properties configuration and a keystore password. It picks the keystore
 * type, opens the keystore file from disk or the classpath, and loads it with the password. It
 * then chooses a default alias and an alias generator and hands all three to LWPKIPro. Each
 * setting falls back to a default when its key is absent, and every failure is wrapped in
 * LWCryptoException.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Properties;

public class LWPKIFactory {

    public static LWPKI getLWPKIInstance(Properties conf, String keyStorePassword)
            throws LWCryptoException {
        String keyStoreType = null;
        // Only containsKey decides the fallback, so a present key is used as given and the
        // platform default applies only when absent.
        if (conf.containsKey("keyStoreType")) {
            keyStoreType = conf.getProperty("keyStoreType");
        } else {
            keyStoreType = KeyStore.getDefaultType();
        }
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
        } catch (KeyStoreException e) {
            throw new LWCryptoException("Unable to get the instance of keyStore object of type "+keyStoreType, e);
        }


        String keyStoreFileName = null;
        // A relative name such as the default java.keystore resolves against the working directory
        // on disk, or the classpath root as a resource.
        if (conf.containsKey("keyStoreFileName")) {
            keyStoreFileName = conf.getProperty("keyStoreFileName");
        } else {
            keyStoreFileName = "java.keystore";
        }

        boolean lookForKeyStoreInClasspath = false;
        if (conf.containsKey("lookForKeyStoreInClasspath")) {
            // Boolean.valueOf gives true only for "true" in any letter case; values like "yes" or
            // "1" keep the file-system path.
            lookForKeyStoreInClasspath = Boolean.valueOf(conf.getProperty("lookForKeyStoreInClasspath")).booleanValue();
        }
        InputStream keystoreFis = null;
        if (lookForKeyStoreInClasspath) {
            keystoreFis = LWPKIFactory.class.getClassLoader().getResourceAsStream(keyStoreFileName);
            // getResourceAsStream returns null instead of throwing when the resource is missing,
            // hence this explicit check.
            if (keystoreFis == null) {
                throw new LWCryptoException("Cannot find in classpath the keyStoreFileName "+keyStoreFileName);
            }
        } else {
            try {
                keystoreFis = new FileInputStream(keyStoreFileName);
            } catch (FileNotFoundException e) {
                throw new LWCryptoException("Exception while trying to open the keyStore file "+keyStoreFileName, e);
            }
        }
        try {
            // load reads the whole stream and checks it with the password; an incorrect password
            // is reported as IOException.
            keyStore.load(keystoreFis,keyStorePassword.toCharArray());
        } catch (IOException e) {
            throw new LWCryptoException("Exception loading keystore from file "+keyStoreFileName, e);
        } catch (NoSuchAlgorithmException e) {
            throw new LWCryptoException("Exception loading keystore from file "+keyStoreFileName, e);
        } catch (CertificateException e) {
            throw new LWCryptoException("Exception loading keystore from file "+keyStoreFileName, e);
        } finally {
            // Runs whether loading succeeded or not; keystoreFis cannot be null here because both
            // opening branches throw instead.
            try {
                keystoreFis.close();
            } catch (IOException e) {
                // the store is read, or its error already reported
            }
        }
        String defaultAliasName = null;
        if (conf.containsKey("defaultAliasName")) {
            defaultAliasName = conf.getProperty("defaultAliasName");
        } else {
            defaultAliasName = "lwssoKeyName";
        }

        String aliasGenerationMethod = null;
        // The name selects one of the fixed generators in getAliasGenerator; the default yields
        // PRIVATE_KEY_ALIAS.
        if (conf.containsKey("aliasGenerationMethod")) {
            aliasGenerationMethod = conf.getProperty("aliasGenerationMethod");
        } else {
            aliasGenerationMethod = "privateKeyAlias";
        }

        CertAliasGenerator myBasicCertAliasGenerator = null;
        try {
            myBasicCertAliasGenerator = getAliasGenerator(aliasGenerationMethod);
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Exception while generating aliasGenerator instance.", e);
        }

        return (new LWPKIPro(keyStore, defaultAliasName, myBasicCertAliasGenerator));
   }

   /**
    * Maps a name to a BasicCertAliasGenerator constant by exact, case-sensitive match;
    * "certificateOwner" gives CERTIFICATE_OWNER_ALIAS, while "CertificateOwner" or null reaches
    * the exception.
    */
   private static CertAliasGenerator getAliasGenerator(String aliasGenerationMethod) throws LWCryptoException {
       if ("certificateIssuer".equals(aliasGenerationMethod)) {
           return BasicCertAliasGenerator.CERTIFICATE_ISSUER_ALIAS;
       } else if ("certificateOwner".equals(aliasGenerationMethod)) {
           return BasicCertAliasGenerator.CERTIFICATE_OWNER_ALIAS;
       } else if ("certificateSerialNumber".equals(aliasGenerationMethod)) {
           return BasicCertAliasGenerator.CERTIFICATE_SERIAL_NUMBER_ALIAS;
       } else if ("privateKeyAlias".equals(aliasGenerationMethod)) {
           return BasicCertAliasGenerator.PRIVATE_KEY_ALIAS;
       } else if ("publicKeyAlias".equals(aliasGenerationMethod)) {
           return BasicCertAliasGenerator.PRIVATE_KEY_ALIAS;
       } else {
           throw new LWCryptoException("Unsupported alias generation method");
       }
   }
}
