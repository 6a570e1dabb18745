/*
 * Builds an LWPKI through LWPKIFactory from a JKS keystore found on the classpath and tries each
 * lookup in turn. It asks for a missing alias, a named alias and the default alias, verifies the
 * default certificate, gets the public-key alias under four alias generation methods, and finally
 * recovers a private key. Any LWCryptoException is printed and ends the run, so each step runs
 * only when the ones before it succeeded.
 */
package com.hp.sw.bto.ast.security.lwcrypto.test;

import com.hp.sw.bto.ast.security.lwcrypto.LWCryptoException;
import com.hp.sw.bto.ast.security.lwcrypto.LWPKI;
import com.hp.sw.bto.ast.security.lwcrypto.LWPKIFactory;

import java.security.Key;
import java.security.cert.Certificate;
import java.util.Properties;

public class LWPKIFactoryTest {
    
    
    public static void main(String[] args){
        
        // LWPKIFactory reads these property keys; their values give the keystore type, its file,
        // where to search for it, the alias used by the no-argument getCertificate, and how
        // public-key aliases are built.
        Properties pkiProperties = new Properties();
        
        pkiProperties.put("keyStoreType", "jks");
        pkiProperties.put("keyStoreFileName", "java.keystore");
        
        pkiProperties.put("lookForKeyStoreInClasspath", "true");
        pkiProperties.put("defaultAliasName", "dukeKey");
        pkiProperties.put("aliasGenerationMethod", "certificateIssuer");
        
        final String privateKeyPassword = "mercurypw";
        
        // initData is passed to the factory with the properties and holds the same value as the
        // private key password.
        final String initData = "mercurypw";
        
        //get the instance of LWPKI
        LWPKI pkiInstance;
        try {
            pkiInstance = LWPKIFactory.getLWPKIInstance(pkiProperties, initData);
        } catch (LWCryptoException e1) {
            e1.printStackTrace();
            return;
        }
        
        Certificate cert;
        
        try {
            // Checks how a missing alias is reported; string concatenation prints a null result as
            // null instead of failing.
            cert = pkiInstance.getCertificate("UnexistingCertificateAlias");
        } catch (LWCryptoException e) {
            e.printStackTrace();
            return;
        }
        
        System.out.println("The result for retrieving UnexistingCertificateAlias: "+ cert);
        
        //retrieve certificate
        try {
            cert = pkiInstance.getCertificate("dukeKey");
        } catch (LWCryptoException e) {
            e.printStackTrace();
            return;
        }
        
        
        // Calling toString directly means a null result here stops the run with a
        // NullPointerException, unlike the concatenation-only prints around it.
        System.out.println("dukeKey certificate retrived successfullly:\n"+cert.toString());
        
        
        try {
            // The no-argument form uses the defaultAliasName property, which is also dukeKey here,
            // so this should be the same certificate.
            cert = pkiInstance.getCertificate();
        } catch (LWCryptoException e) {
            e.printStackTrace();
            return;
        }
        
        System.out.println("default certificate retrived successfullly:\n"+cert);
        
        //validate certificate
        boolean validationResult;
        try {
            // The default certificate is the one verified; since the default alias is dukeKey, the
            // printed label still names it correctly.
            validationResult = pkiInstance.verify(cert);
        } catch (LWCryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("Certificate dukeKey validation result: "+validationResult);
        
        //get public certificate alias of private key's public certificate
        String publicKeyAlias;
        try {
            publicKeyAlias = pkiInstance.getPublicKeyAlias("dukeKey");
        } catch (LWCryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("public certificate alias for private key dukeKey: "+publicKeyAlias);
        
        
        // The factory is called again after each change to aliasGenerationMethod, so each method
        // is tried on an instance built with that setting and the printed aliases can be compared.
        pkiProperties.put("aliasGenerationMethod", "certificateOwner");
        try {
            pkiInstance = LWPKIFactory.getLWPKIInstance(pkiProperties, initData);
        } catch (LWCryptoException e1) {
            e1.printStackTrace();
            return;
        }
        
        try {
            publicKeyAlias = pkiInstance.getPublicKeyAlias("dukeKey");
        } catch (LWCryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("public certificate alias for private key dukeKey: "+publicKeyAlias);
        
        pkiProperties.put("aliasGenerationMethod", "certificateSerialNumber");
        try {
            pkiInstance = LWPKIFactory.getLWPKIInstance(pkiProperties, initData);
        } catch (LWCryptoException e1) {
            e1.printStackTrace();
            return;
        }
        try {
            publicKeyAlias = pkiInstance.getPublicKeyAlias("dukeKey");
        } catch (LWCryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("public certificate alias for private key dukeKey: "+publicKeyAlias);
        
        
        pkiProperties.put("aliasGenerationMethod", "privateKeyAlias");
        try {
            pkiInstance = LWPKIFactory.getLWPKIInstance(pkiProperties, initData);
        } catch (LWCryptoException e1) {
            e1.printStackTrace();
            return;
        }
        try {
            publicKeyAlias = pkiInstance.getPublicKeyAlias("dukeKey");
        } catch (LWCryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("public certificate alias for private key dukeKey: "+publicKeyAlias);
        
        //retrieve private key 
        Key privateKey;
        try {
            // Recovery uses the separate private key password constant, not initData.
            privateKey = pkiInstance.getPrivateKey("dukeKey", privateKeyPassword);
        } catch (LWCryptoException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("privateKey dukeKey: "+privateKey);
        
        
        
        
        
    }
    

}
