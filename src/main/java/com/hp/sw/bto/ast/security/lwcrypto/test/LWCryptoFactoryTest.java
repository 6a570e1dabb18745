/*
 * Runs a console check of the crypto factory. Each case fills one shared Properties object with
 * cipher settings and passes it to a helper. The helper builds an encrypting instance and a
 * separate decrypting instance, runs ORIGINAL_TEXT through both, and prints the ciphertext and the
 * recovered text. Most cases come in pairs that name the same algorithm once through the JCE
 * source and once through the lightweight path. Nothing compares results, so a case is judged by
 * reading its printed lines. The helpers leave their instances in the static encrypt and decrypt
 * fields, and the last section drives the final pair from two threads at once.
 */
package com.hp.sw.bto.ast.security.lwcrypto.test;

import com.hp.sw.bto.ast.security.lwcrypto.LWCrypto;
import com.hp.sw.bto.ast.security.lwcrypto.LWCryptoException;
import com.hp.sw.bto.ast.security.lwcrypto.LWCryptoFactory;
import com.hp.sw.bto.ast.security.lwcrypto.LWCryptoUtils;
import com.hp.sw.bto.ast.security.lwcrypto.LWMAC;

import java.util.Properties;

/**
 * Has no instance state. Every member is static, so main, the helpers and the worker threads all
 * read and write the same fields.
 */
public class LWCryptoFactoryTest {
	/**
	 * Assigned at the start of main and read by every helper. A helper called before that
	 * assignment would encrypt null.
	 */
	public static String ORIGINAL_TEXT;
	
	/**
	 * Overwritten by each helper call, so they only ever hold the most recent pair. The thread
	 * section depends on this: it uses whatever pair main assigned just before starting the
	 * threads.
	 */
	public static LWCrypto encrypt, decrypt;

	/**
	 * Runs the sections strictly in order. A failure inside a helper prints a stack trace and main
	 * moves on to the next case. A failure in the closing sections returns from main and skips
	 * everything after it.
	 */
	public static void main(String[] args) {
		// Set before any helper runs, because every encryption, decryption and MAC case reads this
		// field.
		ORIGINAL_TEXT = "This is pretty long original text. Not too long and very boring to read. But actually you don't need to read the whole text. I put it here just as an example.";
		// One Properties object is reused for every case. Each case clears it first so that keys
		// from the previous case do not carry over. Otherwise a leftover cryptoSource=jce would
		// silently turn the following LWBC case into a JCE one.
		Properties cryptoProperties = new Properties();				
		
		System.out.println( "================================================================================" );
		System.out.println( "===== Start of default configuration test=========================================" );
		System.out.println( "================================================================================" );
		
		// Test the default LWBC password base cipher with default parameters
		cryptoProperties.clear();
		// With every key removed, the factory chooses every setting itself. The next case writes
		// the settings named in this label explicitly, so the two printouts can be set side by
		// side.
		testPBEEncryption( cryptoProperties, "Default: LWBC+PBE+SHA1+AES+CBC+PKCS7Padding+Base64Url+256 bits key+no Mac" );

		// Test the default LWBC password base cipher with explicit parameters
		// that matches the defaults
		cryptoProperties.clear();
		// Every value is passed as a String, including numbers such as keySize, which follows the
		// usual Properties convention of string values.
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		// Same settings as the default case, written out key by key. The label is reused without
		// the "Default:" prefix.
		testPBEEncryption( cryptoProperties, "LWBC+PBE+SHA1+AES+CBC+PKCS7Padding+Base64Url+256 bits key+no Mac" );
		
		System.out.println( "================================================================================" );
		System.out.println( "===== End of default configuration test=========================================" );
		System.out.println( "================================================================================" );
		
		System.out.println( "================================================================================" );
		System.out.println( "===== Start of Bouncy Castle JCE provider compatibility test====================" );
		System.out.println( "================================================================================" );
		
		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- Start of Different hash functions compatibility test----------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		
		// Test JCE with different possible hash functions
		cryptoProperties.clear();
		// Setting cryptoSource to jce sends the request through the JCE route. The
		// jcePBECryptoAlgorithm key then names the whole PBE scheme as one provider algorithm
		// string.
		cryptoProperties.put( "cryptoSource", "jce" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		// This algorithm name carries SHA256 and 256-bit AES, matching the keySize and engineName
		// set above.
		cryptoProperties.put( "jcePBECryptoAlgorithm", "PBEWITHSHA256AND256BITAES-CBC-BC" );
		testPBEEncryption( cryptoProperties, "JCE+PBE+SHA256+AES+CBC+PKCS7Padding+Base64Url+256 bits key+no Mac" );
		
		//Test the LWBC configuration that emulates JCE with SHA256
		cryptoProperties.clear();
		// LWBC counterpart of the previous case. There is no cryptoSource key. The digest goes in
		// pbeDigestAlgorithm instead of inside an algorithm name, and lwJCEPBECompatibilityMode
		// asks for the JCE-compatible PBE behaviour.
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "pbeDigestAlgorithm", "SHA256" );
		cryptoProperties.put( "lwJCEPBECompatibilityMode", "true" );
		testPBEEncryption( cryptoProperties, "LWBC-JCECompatible+PBE+SHA256+AES+CBC+PKCS7Padding+Base64Url+256 bits key+no Mac" );
		
		//SHA1
		cryptoProperties.clear();
		// SHA1 pair. The JCE name says only "SHA", and the LWBC case that follows sets
		// pbeDigestAlgorithm to SHA1 for the same digest.
		cryptoProperties.put( "cryptoSource", "jce" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "jcePBECryptoAlgorithm", "PBEWITHSHAAND256BITAES-CBC-BC" );
		testPBEEncryption( cryptoProperties, "JCE+PBE+SHA1+AES+CBC+PKCS7Padding+Base64Url+256 bits key+no Mac" );
		
		cryptoProperties.clear();
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "pbeDigestAlgorithm", "SHA1" );
		cryptoProperties.put( "lwJCEPBECompatibilityMode", "true" );
		testPBEEncryption( cryptoProperties, "LWBC-JCECompatible+PBE+SHA1+AES+CBC+PKCS7Padding+Base64Url+256 bits key+no Mac" );
		
		// Note: This cipher uses OpenSSL standard with PBE with digest function md5
		cryptoProperties.clear();
		// JCE case whose algorithm name selects the OpenSSL-style derivation with MD5. The LWBC
		// case after it sets pbeDigestAlgorithm to MD5 with the compatibility flag.
		cryptoProperties.put( "cryptoSource", "jce" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "jcePBECryptoAlgorithm", "PBEWITHMD5AND256BITAES-CBC-OPENSSL" );
		testPBEEncryption( cryptoProperties, "JCE+PBE(OPENSSL)+MD5+AES+CBC+PKCS7Padding+Base64Url+256 bits key+no Mac" );

		//Test the LWBC configuration that emulates JCE with MD5
		cryptoProperties.clear();
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "pbeDigestAlgorithm", "MD5" );
		cryptoProperties.put( "lwJCEPBECompatibilityMode", "true" );
		testPBEEncryption( cryptoProperties, "LWBC-JCECompatible+PBE+MD5+AES+CBC+PKCS7Padding+Base64Url+256 bits key+no Mac" );
		
		//Multiple ciphers
		
		cryptoProperties.clear();
		// DES pair. keySize 64 means an 8-byte key, since 64 / 8 = 8. The JCE side names the PBE
		// scheme PBEWithMD5AndDES.
		cryptoProperties.put( "cryptoSource", "jce" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "64" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "jcePBECryptoAlgorithm", "PBEWithMD5AndDES" );
		testPBEEncryption( cryptoProperties, "JCE+PBE+MD5+DES+CBC+PKCS7Padding+Base64Url+56 bits key+no Mac" );
		
		cryptoProperties.clear();
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "64" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "pbeDigestAlgorithm", "MD5" );
		cryptoProperties.put( "lwJCEPBECompatibilityMode", "true" );
		testPBEEncryption( cryptoProperties, "LWBC-JCECompatible+PBE+MD5+DES+CBC+PKCS7Padding+Base64Url+56 bits key+no Mac" );

		// Triple-DES pair under the engine name DESede. keySize 192 means 24 bytes (192 / 8).
		cryptoProperties.clear();
		cryptoProperties.put( "cryptoSource", "jce" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DESede" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "192" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "jcePBECryptoAlgorithm", "PBEWithMD5AndTripleDES" );
		testPBEEncryption( cryptoProperties, "JCE+PBE+MD5+DESede+CBC+PKCS7Padding+Base64Url+192 bits key+no Mac" );
		
		cryptoProperties.clear();
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DESede" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "192" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "pbeDigestAlgorithm", "MD5" );
		cryptoProperties.put( "lwJCEPBECompatibilityMode", "true" );
		testPBEEncryption( cryptoProperties, "LWBC-JCECompatible+PBE+MD5+DESede+CBC+PKCS7Padding+Base64Url+192 bits key+no Mac" );
		
		// Same DESede settings as the previous pair, but the digest is SHA1. It appears in the JCE
		// name PBEWithSHA1AndDESede and in pbeDigestAlgorithm on the LWBC side.
		cryptoProperties.clear();
		cryptoProperties.put( "cryptoSource", "jce" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DESede" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "192" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "jcePBECryptoAlgorithm", "PBEWithSHA1AndDESede" );
		testPBEEncryption( cryptoProperties, "JCE+PBE+SHA1+DESede+CBC+PKCS7Padding+Base64Url+192 bits key+no Mac" );
		
		cryptoProperties.clear();
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DESede" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "192" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "pbeDigestAlgorithm", "SHA1" );
		cryptoProperties.put( "lwJCEPBECompatibilityMode", "true" );
		testPBEEncryption( cryptoProperties, "LWBC-JCECompatible+PBE+SHA1+DESede+CBC+PKCS7Padding+Base64Url+192 bits key+no Mac" );

		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- End of Different hash functions compatibility test------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		

		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- Start of lwJCECompatible parameter test-----------------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		
		// Sets only the source, the encoding and the algorithm name, and leaves cipherType,
		// engineName, paddingModeName and keySize unset. This runs the JCE route with whatever the
		// factory does when those keys are absent.
		cryptoProperties.clear();
		cryptoProperties.put( "cryptoSource", "jce" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "jcePBECryptoAlgorithm", "PBEWithSHA1AndDESede" );
		testPBEEncryption( cryptoProperties, "JCE+PBE+SHA1+DESede+CBC+PKCS7Padding+Base64Url+192 bits key+no Mac" );
		
		cryptoProperties.clear();
		// Requests JCE compatibility through the cryptoSource value lwJCECompatible, instead of
		// the lwJCEPBECompatibilityMode flag used in the earlier LWBC cases. Every other key
		// matches the SHA1 DESede LWBC case above.
		cryptoProperties.put( "cryptoSource", "lwJCECompatible" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DESede" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "192" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "pbeDigestAlgorithm", "SHA1" );
		testPBEEncryption( cryptoProperties, "LWBC-JCECompatible+PBE+SHA1+DESede+CBC+PKCS7Padding+Base64Url+192 bits key+no Mac" );
		
		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- End of lwJCECompatible parameter test-------------------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		
		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- Start of direct key ciphers compatibility test----------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		// Test JCE and LWBC ciphers with a direct key
		cryptoProperties.clear();
		// Direct-key section: no passphrase is involved. The byte array below goes to
		// generateCipher as the key itself.
		cryptoProperties.put( "cryptoSource", "jce" );		
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		// 32 bytes make 32 × 8 = 256 bits, which matches keySize.
		byte[] keyBytes = new byte[] { (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, 
									   (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
									   (byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b,
									   (byte) 0x0c, (byte) 0x0d, (byte) 0x0e, (byte) 0x0f,
									   (byte) 0x10, (byte) 0x11, (byte) 0x12, (byte) 0x13,
									   (byte) 0x14, (byte) 0x15, (byte) 0x16, (byte) 0x17,
									   (byte) 0x18, (byte) 0x19, (byte) 0x1a, (byte) 0x1b,
									   (byte) 0x1c, (byte) 0x1d, (byte) 0x1e, (byte) 0x1f };
		// The same array object is later passed to both the encrypting and decrypting factory
		// calls inside the helper.
		testDirectKeyEncryption( cryptoProperties, keyBytes, "JCE+AES+CBC+PKCS7Padding+Base64Url+256 bits direct key+no Mac");
		
		cryptoProperties.clear();
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		// A fresh array with the same contents is built for each case, so a case that alters its
		// array cannot affect the next.
		keyBytes = new byte[] { (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, 
				   				(byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
				   				(byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b,
				   				(byte) 0x0c, (byte) 0x0d, (byte) 0x0e, (byte) 0x0f,
				   				(byte) 0x10, (byte) 0x11, (byte) 0x12, (byte) 0x13,
				   				(byte) 0x14, (byte) 0x15, (byte) 0x16, (byte) 0x17,
				   				(byte) 0x18, (byte) 0x19, (byte) 0x1a, (byte) 0x1b,
				   				(byte) 0x1c, (byte) 0x1d, (byte) 0x1e, (byte) 0x1f };
		testDirectKeyEncryption( cryptoProperties, keyBytes, "LWBC+AES+CBC+PKCS7Padding+Base64Url+256 bits direct key+no Mac");
		
		cryptoProperties.clear();
		cryptoProperties.put( "cryptoSource", "jce" );		
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		// Blowfish is given the same 32-byte, 256-bit key as the AES cases.
		cryptoProperties.put( "engineName", "Blowfish" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		keyBytes = new byte[] { (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, 
							   (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
							   (byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b,
							   (byte) 0x0c, (byte) 0x0d, (byte) 0x0e, (byte) 0x0f,
							   (byte) 0x10, (byte) 0x11, (byte) 0x12, (byte) 0x13,
							   (byte) 0x14, (byte) 0x15, (byte) 0x16, (byte) 0x17,
							   (byte) 0x18, (byte) 0x19, (byte) 0x1a, (byte) 0x1b,
							   (byte) 0x1c, (byte) 0x1d, (byte) 0x1e, (byte) 0x1f };
		testDirectKeyEncryption( cryptoProperties, keyBytes, "JCE+Blowfish+CBC+PKCS7Padding+Base64Url+256 bits direct key+no Mac");
		
		cryptoProperties.clear();
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "Blowfish" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		keyBytes = new byte[] { (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, 
				   				(byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
				   				(byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b,
				   				(byte) 0x0c, (byte) 0x0d, (byte) 0x0e, (byte) 0x0f,
				   				(byte) 0x10, (byte) 0x11, (byte) 0x12, (byte) 0x13,
				   				(byte) 0x14, (byte) 0x15, (byte) 0x16, (byte) 0x17,
				   				(byte) 0x18, (byte) 0x19, (byte) 0x1a, (byte) 0x1b,
				   				(byte) 0x1c, (byte) 0x1d, (byte) 0x1e, (byte) 0x1f };
		testDirectKeyEncryption( cryptoProperties, keyBytes, "LWBC+Blowfish+CBC+PKCS7Padding+Base64Url+256 bits direct key+no Mac");
		
		cryptoProperties.clear();
		cryptoProperties.put( "cryptoSource", "jce" );		
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "64" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		// 8 bytes for DES, since 8 × 8 = 64 bits, matching keySize 64.
		keyBytes = new byte[] { (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, 
							   (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07 };
		testDirectKeyEncryption( cryptoProperties, keyBytes, "JCE+DES+CBC+PKCS7Padding+Base64Url+64 bits direct key+no Mac");
		
		cryptoProperties.clear();
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "64" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		keyBytes = new byte[] { (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, 
								(byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07 };
		testDirectKeyEncryption( cryptoProperties, keyBytes, "LWBC+DES+CBC+PKCS7Padding+Base64Url+64 bits direct key+no Mac");
		
		cryptoProperties.clear();
		cryptoProperties.put( "cryptoSource", "jce" );		
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DESede" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "192" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		// 24 bytes for DESede, since 24 × 8 = 192 bits, matching keySize 192.
		keyBytes = new byte[] { (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, 
							   (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
							   (byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b,
							   (byte) 0x0c, (byte) 0x0d, (byte) 0x0e, (byte) 0x0f,
							   (byte) 0x10, (byte) 0x11, (byte) 0x12, (byte) 0x13,
							   (byte) 0x14, (byte) 0x15, (byte) 0x16, (byte) 0x17 };
		testDirectKeyEncryption( cryptoProperties, keyBytes, "JCE+DESede+CBC+PKCS7Padding+Base64Url+192 bits direct key+no Mac");
		
		cryptoProperties.clear();
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DESede" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "192" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		keyBytes = new byte[] { (byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, 
				   				(byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07,
				   				(byte) 0x08, (byte) 0x09, (byte) 0x0a, (byte) 0x0b,
				   				(byte) 0x0c, (byte) 0x0d, (byte) 0x0e, (byte) 0x0f,
				   				(byte) 0x10, (byte) 0x11, (byte) 0x12, (byte) 0x13,
				   				(byte) 0x14, (byte) 0x15, (byte) 0x16, (byte) 0x17 };
		testDirectKeyEncryption( cryptoProperties, keyBytes, "LWBC+DESede+CBC+PKCS7Padding+Base64Url+192 bits direct key+no Mac");
		
		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- End of direct key ciphers compatibility test------------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		
		// These DESede settings are cleared again at the start of the HMAC section before any call
		// uses them.
		cryptoProperties.clear();
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "DESede" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "192" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
				
		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- Start of HMAC compatibility test------------------------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		
		// Test LWBC HMAC
		cryptoProperties.clear();
		// The LWBC MAC needs only macType and macHashName. The helper supplies the passphrase the
		// MAC key comes from.
		cryptoProperties.put( "macType", "hmac" );
		cryptoProperties.put( "macHashName", "SHA1" );
		testHMAC( cryptoProperties, "LWBC+HMac+SHA1" );
		
		// Test JCE HMAC
		cryptoProperties.clear();
		cryptoProperties.put( "cryptoSource", "jce" );		
		cryptoProperties.put( "macType", "hmac" );
		cryptoProperties.put( "macHashName", "SHA1" );
		// The JCE MAC adds pbeMacAlgorithm, which names the password-based MAC algorithm the JCE
		// route uses.
		cryptoProperties.put( "pbeMacAlgorithm", "PBEWithHmacSHA1" );
		testHMAC( cryptoProperties, "JCE+HMac+SHA1" );
		
		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- End of HMAC compatibility test--------------------------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		
		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- Start of HMAC and Crypto compatibility test-------------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		// Test LWBC HMAC and crypto together
		cryptoProperties.clear();
		// Combined case: cipher keys plus the MAC keys, with useMacWithCrypto switched on. The
		// helper builds it through generatePBECipher, like any other PBE cipher case.
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		// pbeCount is set explicitly here and in the JCE case below, unlike the earlier cases,
		// which leave it to the factory.
		cryptoProperties.put( "pbeCount", "20" );
		cryptoProperties.put( "useMacWithCrypto", "true" );
		cryptoProperties.put( "macType", "hmac" );
		cryptoProperties.put( "macHashName", "SHA256" );
		cryptoProperties.put( "macKeySize", "256" );
		cryptoProperties.put( "lwJCEPBECompatibilityMode", "true" );
		testPBEEncryption( cryptoProperties, "LWBC+PBE+AES+CBC+PKCS7Padding+Base64Url+256 bits key+HMac+SHA256"  );
		
		//Test JCE HMAC
		cryptoProperties.clear();
		// JCE form of the combined case. It has no jcePBECryptoAlgorithm key, and macHashName here
		// is SHA1 rather than SHA256.
		cryptoProperties.put( "cryptoSource", "jce" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "pbeCount", "20" );
		cryptoProperties.put( "useMacWithCrypto", "true" );
		cryptoProperties.put( "macType", "hmac" );
		cryptoProperties.put( "macHashName", "SHA1" );
		cryptoProperties.put( "macKeySize", "256" );
		testPBEEncryption( cryptoProperties, "JCE+PBE+AES+CBC+PKCS7Padding+Base64Url+256 bits key+HMac+SHA256"  );
		
		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- End of HMAC and Crypto compatibility test---------------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		
		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- Start  of explicit JCE Provider test--------------------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		
		cryptoProperties.clear();
		cryptoProperties.put( "cryptoSource", "jce" );
		// jceProvider names the provider explicitly. The other keys match the earlier SHA1 JCE
		// case, so only the provider selection differs.
		cryptoProperties.put( "jceProvider", "BC" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" ); 
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" ); 
		cryptoProperties.put( "encodingMode", "Base64Url" ); 
		cryptoProperties.put( "jcePBECryptoAlgorithm", "PBEWITHSHAAND256BITAES-CBC-BC" );
		testPBEEncryption( cryptoProperties, "JCE+PBE+SHA1+AES+CBC+PKCS7Padding+Base64Url+256 bits key+no Mac" );

		System.out.println( "--------------------------------------------------------------------------------" );
		System.out.println( "----- End  of explicit JCE Provider test----------------------------------------" );
		System.out.println( "--------------------------------------------------------------------------------" );
		
		
		System.out.println( "================================================================================" );
		System.out.println( "===== End of Bouncy Castle JCE provider compatibility test===========================" );
		System.out.println( "================================================================================" );
		
		// Test LWBC Null cipher (passthrough) as a test of the padding
		cryptoProperties.clear();
		// Uses the regular PBE helper, so the Null engine still goes through passphrase setup,
		// padding and encoding.
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "Null" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64" ); // Note: using Base64 instead of Base64Url
		testPBEEncryption( cryptoProperties, "LWBC+Null cipher+CBC+PKCS7Padding+Base64+no Mac" );

		// Only the os.name prefix "Windows" decides whether the DPAPI case runs. Any other value
		// prints the skip message instead.
		String osName = System.getProperty("os.name");
		if(osName.startsWith("Windows")) {
			cryptoProperties.clear();
			// The DPAPI source sets no cipher, engine or key size keys. The helper still passes
			// its passphrase to generatePBECipher.
			cryptoProperties.put( "cryptoSource", "windowsDPAPI" );
			cryptoProperties.put( "encodingMode", "Base64" );
			cryptoProperties.put( "dpapiLocalMachine", "true" );
			// dpapiDllLocation points at a native library file on the local disk. The case depends
			// on that file existing at this path.
			cryptoProperties.put( "dpapiDllLocation", "D:\\StarTeam\\SharedSecurity\\SharedSecurityDev\\ws\\assets\\lwcrypto\\modules\\LWJDPAPI\\release\\LWJDPAPI.dll" );
			testPBEEncryption( cryptoProperties, "DPAPI+Base64Url" );
		} else {
			System.out.println("Skipping the DPAPI test on non windows machine");
		}

		cryptoProperties.clear();
		// cryptoSource is given explicitly as lw here, where earlier LWBC cases left it out. This
		// configuration and the one built at 494 differ only in queryInitDataFromUser.
		cryptoProperties.put( "cryptoSource", "lw" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "queryInitDataFromUser", "true" );
		
		try {
			// Built directly instead of through a helper, with a different passphrase. A failure
			// here returns from main, so none of the later sections run.
			encrypt = LWCryptoFactory.generatePBECipher( cryptoProperties, "Xy6stqZ",  true );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}

		try {
			decrypt = LWCryptoFactory.generatePBECipher( cryptoProperties, "Xy6stqZ",  false );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}

		// The input mixes separators such as =, &, > and |, a backslash, brackets and braces, and
		// characters outside ASCII. The round trip therefore exercises character encoding as well
		// as the cipher.
		String decryptedText = "lwt=tme=1204018337928&ver=1.0&dmn=.corp.example"+">"+"sdt="+"usr="+"\u2030\\\u2030[\u2030]\u0192{\u2030}\u0192|\u2030@\u00B12";
		System.out.println( "text before decryption: " + decryptedText );
		String encryptedText;
		try {
			// If encryption fails, main returns here and the text is never decrypted.
			encryptedText = encrypt.encrypt( decryptedText );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}

		try {
			// decryptedText is reused. After this line it holds the decrypted output instead of
			// the input, which is what the print further down shows.
			decryptedText = decrypt.decrypt( encryptedText );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		catch ( Exception e ) { 
			e.printStackTrace();
			return;
		}
		
		// Prints the ciphertext after decryption has succeeded. A failure in either step skips
		// both prints.
		System.out.println("Base64Url encrypted text is: "+encryptedText);
		System.out.println("Original String is: "+decryptedText);

		
		cryptoProperties.clear();
		cryptoProperties.put( "cryptoSource", "lw" );
		cryptoProperties.put( "cipherType", "symmetricBlockCipher" );
		cryptoProperties.put( "engineName", "AES" );
		cryptoProperties.put( "paddingModeName", "CBC" );
		cryptoProperties.put( "keySize", "256" );
		cryptoProperties.put( "encodingMode", "Base64Url" );
		cryptoProperties.put( "queryInitDataFromUser", "false" );
		
		try {
			// This pair stays in the static fields and is the only pair both worker threads use,
			// so concurrent calls hit the same two instances.
			encrypt = LWCryptoFactory.generatePBECipher( cryptoProperties, "Xy6stqZ",  true );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}

		try {
			// Decrypting side of the shared pair, built from the same properties and passphrase as
			// the encrypting side.
			decrypt = LWCryptoFactory.generatePBECipher( cryptoProperties, "Xy6stqZ",  false );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}

		//Test threaded encryption
		Thread thread1 = new Thread() {
			public void run() {
				threadTest();
			}
		};

		Thread thread2 = new Thread() {
			public void run() {
				threadTest();
			}
		};

		// Both threads start before either join, so their loops overlap in time.
		thread1.start();
		thread2.start();
		try {
			// Joins thread2 first. If that wait is interrupted, main returns without waiting for
			// thread1.
			thread2.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		try {
			thread1.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Reached only if both joins return before a worker calls System.exit.
		System.out.println("Finished threads test");
	}

	/**
	 * Performs 100000 encrypt-then-decrypt round trips on the shared static pair. Any
	 * LWCryptoException or other exception prints a trace and returns early. A completed loop
	 * prints the last pair and calls System.exit(1), which ends the whole process, including the
	 * other thread and main.
	 */
	public static void threadTest() {

		// Initialised to empty strings, so the final prints have a value even though the loop
		// reassigns both.
		String encryptedText = "";
		String decryptedText = "";
		// The update clause is empty. The counter only advances after a successful decrypt, and
		// every failure returns, so it counts completed round trips.
		for (int i = 0; i < 100000;) {
			try {
				// The same plaintext is encrypted on every pass. Each pass decrypts the ciphertext
				// it has just produced.
				encryptedText = encrypt.encrypt("lwt=tme=1203496760655&ver=1.0&dmn=.corp.example&c_i=http://host1.corp.example/topaz/TopazSiteServlet>sdt=usr=admin");
			}
			catch ( LWCryptoException lwce ) {
				lwce.printStackTrace();
				return;
			}

			try {
				decryptedText = decrypt.decrypt(encryptedText);
				i++;
			}
			catch ( LWCryptoException lwce ) {
				lwce.printStackTrace();
				return;
			}
			catch ( Exception e ) { 
				e.printStackTrace();
				return;
			}
		}

		System.out.println("Base64Url encrypted text is: "+encryptedText);
		System.out.println("Original String is: "+decryptedText);
		// Exits with status 1 as soon as the first thread finishes its loop. The second thread's
		// loop and the rest of main stop at that moment.
		System.exit(1);
	}

	/**
	 * Builds the encrypting instance with the fixed passphrase and the flag true, encrypts
	 * ORIGINAL_TEXT, then builds a separate decrypting instance from the same properties and
	 * passphrase with the flag false. Each factory or cipher failure prints a trace and returns,
	 * ending just this case.
	 */
	private static void testPBEEncryption( Properties cryptoProperties, String testName ) {
		try {
			// Stored in the static field, so the instance outlives this call until the next helper
			// or main replaces it.
			encrypt = LWCryptoFactory.generatePBECipher( cryptoProperties, "This is a shared secret passphrase",  true );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		System.out.println( "This is original text: " + ORIGINAL_TEXT );
		String encryptedText;
		try {
			encryptedText = encrypt.encrypt( ORIGINAL_TEXT );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		System.out.println( testName + " encrypted text is: " + encryptedText );

		try {
			// Built only after encryption succeeds, and from the same Properties object. This
			// matters because main clears and refills that object between calls, not during one.
			decrypt = LWCryptoFactory.generatePBECipher( cryptoProperties, "This is a shared secret passphrase",  false );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		String decryptedText;
		try {
			// Decrypts with a separate object from the one that encrypted. A match therefore
			// requires that two instances built from the same settings agree.
			decryptedText = decrypt.decrypt( encryptedText );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		System.out.println( testName + " decrypted text is: " + decryptedText );
	}
	
	/**
	 * Same sequence as the PBE helper, but generateCipher receives the raw key bytes instead of a
	 * passphrase. The same array goes to both the encrypting and decrypting calls.
	 */
	private static void testDirectKeyEncryption( Properties cryptoProperties, byte[] key, String testName ) {
		try {
			// The flag true asks for the encrypting instance. The call at 638 passes false for the
			// decrypting one.
			encrypt = LWCryptoFactory.generateCipher( cryptoProperties, key,  true );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		System.out.println( "This is original text: " + ORIGINAL_TEXT );
		String encryptedText;
		try {
			encryptedText = encrypt.encrypt( ORIGINAL_TEXT );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		System.out.println( testName + " encrypted text is: " + encryptedText );

		try {
			decrypt = LWCryptoFactory.generateCipher( cryptoProperties, key,  false );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		String decryptedText;
		try {
			decryptedText = decrypt.decrypt( encryptedText );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		System.out.println( testName + " decrypted text is: " + decryptedText );
	}
	
	/**
	 * Derives one MAC object from the properties and the shared passphrase, computes a digest of
	 * ORIGINAL_TEXT, then checks that digest against the same text with the same object. Any
	 * failure prints a trace and ends this case.
	 */
	private static void testHMAC( Properties cryptoProperties, String testName ) {
		LWMAC mac;
		try {
			mac = LWCryptoFactory.generateMAC( cryptoProperties, "This is a shared secret passphrase" );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		System.out.println( "This is original text: " + ORIGINAL_TEXT );
		byte[] macResult;
		try {
			// The result is a raw byte array. It is only printed and then passed straight to
			// verification.
			macResult = mac.createDigest( ORIGINAL_TEXT );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		// arrayOfBytesToString turns the digest into printable text, since raw bytes cannot be
		// concatenated into the message directly.
		System.out.println( testName + " Resulting mac is: " + LWCryptoUtils.arrayOfBytesToString( macResult ) );
		
		boolean macVerifyResult;
		try {
			// Verifies with the same instance and unchanged text, so this checks that the object
			// agrees with its own output. It does not compare against an independent MAC.
			macVerifyResult = mac.verifyDigest( macResult, ORIGINAL_TEXT );
		}
		catch ( LWCryptoException lwce ) {
			lwce.printStackTrace();
			return;
		}
		System.out.println( testName + " Verify Mac result: " + macVerifyResult );
	}
	
}
