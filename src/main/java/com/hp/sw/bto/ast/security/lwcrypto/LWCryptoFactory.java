/*
 * Turns a Properties map of string settings into ready-to-use cipher and MAC objects, built either
 * from a password (generatePBECipher, generateMAC) or from raw key bytes (generateCipher). Each
 * public entry replaces a null map, reads every setting with a built-in default, and picks a
 * source: "lw" for direct BouncyCastle engines, "jce" for javax.crypto, or, on the password path
 * only, "windowsDPAPI". It then hands plain values to a private builder for that source. When a
 * MAC is requested it is built first and handed into the cipher wrapper. A password typed into the
 * dialog is cached in a static field, so later asking calls in the same class loader reuse it.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.NullEngine;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.DESParameters;
import org.bouncycastle.crypto.params.DESedeParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

// Factory for generating classes that implement LWCrypto interface
// and are capable of handling various symmetric ciphers
public class LWCryptoFactory {

    // the jce source's default algorithms and the "BC" provider name need BouncyCastle's provider
    static {
        // Security.addProvider leaves the list unchanged and returns -1 when a provider with the
        // same name is already installed, so this registration cannot add a duplicate.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Holds the init data accepted from the dialog. Because it is static, every later
     * dialog-enabled call reuses it. It is read and written only inside the synchronized
     * generatePBECipher. Null means no entry has been accepted yet.
     */
    private static String _initData = null;

    // fixed salt used when we generate parameters from password for the cipher
    private static final String PBE_INIT = "TiuapwyhdItldfyvcascatrWUtmsyhtlvruaDXd";

    //////////////////////////////////////////////////////////////////////////
    //                  Crypto and Mac generation with PasswordBasedEncryption
    //////////////////////////////////////////////////////////////////////////
    public static synchronized LWCrypto generatePBECipher(Properties cryptoParameters, String initData, boolean forEncryption) throws LWCryptoException {

        // Builds a password-based cipher whose password is initData, unless queryInitDataFromUser
        // asks for a dialog. A null map becomes an empty one, so every default applies: source lw,
        // a symmetric block cipher, AES in CBC with PKCS7Padding, Base64 encoding, SHA1 for key
        // derivation and no MAC. The map itself is modified by the cleanup and the compatibility
        // rewrite below, so the caller sees those changes afterwards.
        if (cryptoParameters == null) {
            cryptoParameters = new Properties();
        }
        LWCryptoUtils.deleteAllNullAndEmptyElements(cryptoParameters);

        String cryptoSource = null;
        if (cryptoParameters.containsKey("cryptoSource")) {
            cryptoSource = cryptoParameters.getProperty("cryptoSource");
        } else {
            cryptoSource = "lw";
        }

        // for backward compatibility
        if (cryptoSource.equals("lwJCECompatible")) {
            // The rewrite is also stored back into the map because generateMAC and the lw branch
            // read the map again later; they must see "lw" together with the compatibility flag.
            cryptoSource = "lw";
            cryptoParameters.put("cryptoSource", "lw");
            cryptoParameters.put("lwJCEPBECompatibilityMode", "true");
        }

        boolean queryInitDataFromUser = false;
        if (cryptoParameters.containsKey("queryInitDataFromUser")) {
            // Boolean.valueOf is true only for "true" in any letter case. Any other text, such as
            // "yes" or "1", leaves the dialog off.
            queryInitDataFromUser = Boolean.valueOf(cryptoParameters.getProperty("queryInitDataFromUser")).booleanValue();
        }

        // If user asked us to query for initData
        if (queryInitDataFromUser) {
            // ask only once; later calls reuse the cached value
            if (_initData == null) {
                // Header and label are read only on the first prompt. Once a value is cached,
                // changing them in later maps has no visible effect.
                String initDataDialogHeader;
                if (cryptoParameters.containsKey("initDataDialogHeader")) {
                    initDataDialogHeader = cryptoParameters.getProperty("initDataDialogHeader");
                } else {
                    initDataDialogHeader = "Crypto Initialization";
                }
                String initDataDialogLabel;
                if (cryptoParameters.containsKey("initDataDialogLabel")) {
                    initDataDialogLabel = cryptoParameters.getProperty("initDataDialogLabel");
                } else {
                    initDataDialogLabel = "Please, enter the init data:";
                }

                // a cancelled or closed dialog gives null: nothing is kept and the next call asks again
                _initData = queryInitDataFromUser(initDataDialogHeader, initDataDialogLabel);
                // When the dialog is cancelled, this call still goes ahead with the empty string
                // as password. The cipher is then keyed from "" rather than the creation failing.
                initData = _initData == null ? "" : _initData;
            } else {
                // The cached value replaces whatever initData the caller passed, for every call
                // that asks for the dialog.
                initData = _initData;
            }
        }

        // Each supported branch assigns crypto and the final else throws, so crypto is never
        // returned unassigned.
        LWCrypto crypto;
        //// Cryptographic source: LW,JCE or Windows DPAPI
        // common encoding mode for all cryptographic sources
        // (aka what is the type of string that we use to return
        // encrypted and signed data - hex, byte, base 64)

        // if Light Weight or JCE is selected we use the same general scheme
        if (cryptoSource.equals("lw") || cryptoSource.equals("jce")) {

            // for PasswordBased encryption we always use symmetric block cipher
            String cipherType;
            if (cryptoParameters.containsKey("cipherType")) {
                cipherType = cryptoParameters.getProperty("cipherType");
            } else {
                cipherType = "symmetricBlockCipher";
            }

            // Only "symmetricBlockCipher" passes. Any other value fails before a MAC or cipher is
            // created.
            if(!cipherType.equals("symmetricBlockCipher")) {
                throw new LWCryptoException("cipher type " + cipherType + " is not supported") ;
            }


            String encodingMode;
            if (cryptoParameters.containsKey("encodingMode")) {
                encodingMode = cryptoParameters.getProperty("encodingMode");
            } else {
                encodingMode = "Base64";
            }

            int pbeCount;
            if (cryptoParameters.containsKey("pbeCount")) {
                // There is no range check here. A non-numeric value throws NumberFormatException
                // rather than LWCryptoException. A zero or negative count reaches the derivation
                // code unchanged.
                pbeCount = Integer.parseInt(cryptoParameters.getProperty("pbeCount"));
            } else {
                pbeCount = LWCryptoConstants.PBE_COUNT_DEFAULT;
            }

            boolean useMacWithCrypto = false;
            if (cryptoParameters.containsKey("useMacWithCrypto")) {
                useMacWithCrypto = Boolean.valueOf(cryptoParameters.getProperty("useMacWithCrypto")).booleanValue();
            }

            LWMAC mac = null;
            // The MAC is derived from the same password through generateMAC's own settings
            // (macHashName, pbeMacAlgorithm, pbeCount). The resulting object is handed into the
            // cipher wrapper rather than returned on its own.
            if (useMacWithCrypto) {
                // generate MAC based on password (initString)
                mac = generateMAC(cryptoParameters, initData);
            }

            // Light Weight Crypto
            if (cryptoSource.equals("lw")) {

                String engineName;
                if (cryptoParameters.containsKey("engineName")) {
                    engineName = cryptoParameters.getProperty("engineName");
                } else {
                    engineName = "AES";
                }

                // here user can use paddingModeName or algorithmModeName (more generic naming)
                String algorithmModeName;
                // When both keys are present, paddingModeName wins over algorithmModeName. Either
                // key names the block mode, which generateCipherEngineMode accepts only as "CBC",
                // not the padding.
                if (cryptoParameters.containsKey("paddingModeName")) {
                    algorithmModeName = cryptoParameters.getProperty("paddingModeName");
                } else if (cryptoParameters.containsKey("algorithmModeName")) {
                    algorithmModeName = cryptoParameters.getProperty("algorithmModeName");
                } else {
                    algorithmModeName = "CBC";
                }

                String algorithmPaddingName;
                if (cryptoParameters.containsKey("algorithmPaddingName")) {
                    algorithmPaddingName = cryptoParameters.getProperty("algorithmPaddingName");
                } else {
                    algorithmPaddingName = "PKCS7Padding";
                }

                int keySize;
                if (cryptoParameters.containsKey("keySize")) {
                    // Bits, not bytes. The value feeds the key derivation and is also handed to
                    // LWBlockCrypto.
                    keySize = Integer.parseInt(cryptoParameters.getProperty("keySize"));
                } else {
                    keySize = LWCryptoConstants.KEY_SIZE_DEFAULT;
                }

                String pbeDigestAlgorithm;
                if (cryptoParameters.containsKey("pbeDigestAlgorithm")) {
                    pbeDigestAlgorithm = cryptoParameters.getProperty("pbeDigestAlgorithm");
                } else {
                    pbeDigestAlgorithm = "SHA1";
                }

                boolean jcePBECompatibilityMode;
                // The flag is set either directly or by the lwJCECompatible rewrite above. When
                // true, generateJCECompatiblePBECipherParams is used, which derives an IV as well
                // as the key. Otherwise generatePBECipherParams is used.
                if (cryptoParameters.containsKey("lwJCEPBECompatibilityMode")) {
                    jcePBECompatibilityMode = Boolean.valueOf(cryptoParameters.getProperty("lwJCEPBECompatibilityMode")).booleanValue();
                } else {
                    jcePBECompatibilityMode = false;
                }

                // create crypto
                crypto = generateLWBCPBEBlockCipher(engineName, keySize, algorithmModeName, algorithmPaddingName, encodingMode,
                        pbeCount, initData, pbeDigestAlgorithm, forEncryption, mac, jcePBECompatibilityMode);

            } else {

                String jceProviderName;
                // A null provider makes every JCE lookup below use the getInstance overload
                // without a provider. JCA then picks the first installed provider that offers the
                // algorithm.
                if (cryptoParameters.containsKey("jceProvider")) {
                    jceProviderName = cryptoParameters.getProperty("jceProvider");
                } else {
                    jceProviderName = null;
                }

                // algorithm: BC provider: PBEWITHSHA256AND256BITAES-CBC-BC
                // algorithm: Sun provider: PBEWithSHA1AndDESede
                String pbeCryptoAlgorithmName;
                if (cryptoParameters.containsKey("jcePBECryptoAlgorithm")) {
                    pbeCryptoAlgorithmName = cryptoParameters.getProperty("jcePBECryptoAlgorithm");
                } else {
                    // This default is a BouncyCastle algorithm name, reachable because of the
                    // provider registered in the static block. The JCE path takes digest, key
                    // size, mode and padding from this name, so engineName, keySize and the
                    // padding settings are not read here.
                    pbeCryptoAlgorithmName = "PBEWITHSHA256AND256BITAES-CBC-BC";
                }
                crypto = generateJCEPBEBlockCipher(encodingMode, pbeCount, initData,
                        forEncryption, mac, pbeCryptoAlgorithmName, jceProviderName);

            }
        // Windows DPAPI is not interested in any PBE
        } else if (cryptoSource.equals("windowsDPAPI")) {

            String dpapiDllLocation;
            if (cryptoParameters.containsKey("dpapiDllLocation")) {
                dpapiDllLocation = cryptoParameters.getProperty("dpapiDllLocation");
            } else {
                // The library name is passed on unchanged, so how it is located is left to
                // LWDPAPICrypto.
                dpapiDllLocation = "LWJDPAPI.dll";
            }

            String encodingMode;
            if (cryptoParameters.containsKey("encodingMode")) {
                encodingMode = cryptoParameters.getProperty("encodingMode");
            } else {
                encodingMode = "Base64";
            }

            boolean dpapiLocalMachine;
            if (cryptoParameters.containsKey("dpapiLocalMachine")) {
                dpapiLocalMachine = Boolean.valueOf(cryptoParameters.getProperty("dpapiLocalMachine")).booleanValue();
            } else {
                dpapiLocalMachine = false;
            }

            // In this branch pbeCount, useMacWithCrypto and the MAC settings are never read. Only
            // the library location, encoding, flag, direction and initData are passed on.
            crypto = generateDPAPICipher(dpapiDllLocation, encodingMode,
                    initData, dpapiLocalMachine, forEncryption);

        } else {
            // The comparisons are case-sensitive, so a value such as "LW" or "JCE" also ends here.
            throw new LWCryptoException("Cryptographic source " + cryptoSource + " is not supported");
        }

        return crypto;
    }


    //////////////////////////////////////////////////////////////////////////
    //                       Crypto generation with key
    //////////////////////////////////////////////////////////////////////////
    public static synchronized LWCrypto generateCipher(Properties cryptoParameters, byte[] keyBytes, boolean forEncryption) throws LWCryptoException {

        // Builds a cipher from raw key bytes, with no dialog and no password derivation. Only the
        // lw and jce sources are allowed. keyBytes become the cipher key as they are and, when
        // useMacWithCrypto is set, the HMAC key too.
        if (cryptoParameters == null) {
            cryptoParameters = new Properties();
        }
        LWCryptoUtils.deleteAllNullAndEmptyElements(cryptoParameters);

        String cryptoSource = null;
        if (cryptoParameters.containsKey("cryptoSource")) {
            cryptoSource = cryptoParameters.getProperty("cryptoSource");
        } else {
            cryptoSource = "lw";
        }

        // for backward compatibility
        if (cryptoSource.equals("lwJCECompatible")) {
            cryptoSource = "lw";
            cryptoParameters.put("cryptoSource", "lw");
            cryptoParameters.put("lwJCEPBECompatibilityMode", "true");
        }

        // only Light Weight and JCE are supported in this mode
        if (!cryptoSource.equals("lw") && !cryptoSource.equals("jce")) {
            // windowsDPAPI is rejected here, since its builder needs a password string rather than
            // key bytes.
            throw new LWCryptoException("Cryptographic source " + cryptoSource + " is not supported in this configuration");
        }

        // get cipher type
        String cipherType;
        if (cryptoParameters.containsKey("cipherType")) {
            cipherType = cryptoParameters.getProperty("cipherType");
        } else {
            cipherType = "symmetricBlockCipher";
        }

        LWCrypto crypto;
        // Block cipher
        if (cipherType.equals("symmetricBlockCipher")) {

            String engineName;
            if (cryptoParameters.containsKey("engineName")) {
                engineName = cryptoParameters.getProperty("engineName");
            } else {
                engineName = "AES";
            }

            // here user can use paddingModeName or algorithmModeName (more generic naming)
            String algorithmModeName;
            if (cryptoParameters.containsKey("paddingModeName")) {
                algorithmModeName = cryptoParameters.getProperty("paddingModeName");
            } else if (cryptoParameters.containsKey("algorithmModeName")) {
                algorithmModeName = cryptoParameters.getProperty("algorithmModeName");
            } else {
                algorithmModeName = "CBC";
            }

            String algorithmPaddingName;
            if (cryptoParameters.containsKey("algorithmPaddingName")) {
                algorithmPaddingName = cryptoParameters.getProperty("algorithmPaddingName");
            } else {
                algorithmPaddingName = "PKCS7Padding";
            }

            int keySize;
            if (cryptoParameters.containsKey("keySize")) {
                // Here keySize is passed only to LWBlockCrypto on the lw side. The key length
                // actually used comes from keyBytes.length, and the jce branch does not pass
                // keySize at all.
                keySize = Integer.parseInt(cryptoParameters.getProperty("keySize"));
            } else {
                keySize = LWCryptoConstants.KEY_SIZE_DEFAULT;
            }

            String encodingMode;
            if (cryptoParameters.containsKey("encodingMode")) {
                encodingMode = cryptoParameters.getProperty("encodingMode");
            } else {
                encodingMode = "Base64";
            }

            boolean useMacWithCrypto = false;
            if (cryptoParameters.containsKey("useMacWithCrypto")) {
                useMacWithCrypto = Boolean.valueOf(cryptoParameters.getProperty("useMacWithCrypto")).booleanValue();
            }

            LWMAC mac = null;
            // The byte[] overload of generateMAC is chosen, so the same keyBytes are used directly
            // as the HMAC key, with no iteration count or salt.
            if (useMacWithCrypto) {
                // generate MAC based on the key bytes
                mac = generateMAC(cryptoParameters, keyBytes);
            }

            // Light Weight Crypto
            if (cryptoSource.equals("lw")) {

                // create crypto
                crypto = generateLWBCBlockCipher(engineName, keySize, algorithmModeName, algorithmPaddingName, encodingMode,
                        keyBytes, forEncryption, mac);

            } else {

                // On the jce side engineName, mode and padding are joined into a transformation
                // string by generateJCEBlockCipher, so they must be names the chosen provider
                // knows.
                String jceProviderName;
                if (cryptoParameters.containsKey("jceProvider")) {
                    jceProviderName = cryptoParameters.getProperty("jceProvider");
                } else {
                    jceProviderName = null;
                }

                // JDK Crypto
                crypto = generateJCEBlockCipher(engineName, algorithmModeName, algorithmPaddingName, encodingMode,
                        keyBytes, forEncryption, mac, jceProviderName);
            }
        } else {
            throw new LWCryptoException("cipher type " + cipherType + " is not supported");
        }

        return crypto;
    }

    /**
     * Shows a modal OK/Cancel dialog holding the label and a 10-column password field. It returns
     * the typed characters, or null when the user cancels or closes it. The call blocks until the
     * user answers. Because the caller is a synchronized static method, other calls into the
     * synchronized factory methods wait for the dialog meanwhile.
     */
    private static String queryInitDataFromUser(String initDataDialogHeader, String initDataDialogLabel) {
        // define what to do when user closes the window
        JFrame frame = new JFrame();
        // The frame only serves as owner for the dialog and is never made visible.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        JPasswordField pass = new JPasswordField(10);
        JLabel label = new JLabel(initDataDialogLabel);
        Object[] array = {label, pass};

        // With null options, JOptionPane shows the standard buttons for OK_CANCEL_OPTION. Closing
        // the window returns CLOSED_OPTION, which takes the null branch just like Cancel.
        int option = JOptionPane.showOptionDialog(frame, array, initDataDialogHeader, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

        // if OK was pressed
        if (option == JOptionPane.OK_OPTION) {
            // getPassword returns a new char array, which is turned into the returned String.
            return new String(pass.getPassword());
        } else {
            return null;
        }
    }

    /**
     * Key-based MAC builder, called from generateCipher. It repeats the source check, including
     * the lwJCECompatible rewrite, but reads no pbeCount, because initBytes are used directly as
     * the HMAC key. It expects a non-null map, which generateCipher always supplies.
     */
    private static LWMAC generateMAC(Properties cryptoParameters, byte[] initBytes) throws LWCryptoException {

        // integrity part
        String cryptoSource = null;
        if (cryptoParameters.containsKey("cryptoSource")) {
            cryptoSource = cryptoParameters.getProperty("cryptoSource");
        } else {
            cryptoSource = "lw";
        }

        // for backward compatibility
        if (cryptoSource.equals("lwJCECompatible")) {
            cryptoSource = "lw";
            cryptoParameters.put("cryptoSource", "lw");
            cryptoParameters.put("lwJCEPBECompatibilityMode", "true");
        }

        // only Light Weight and JCE are supported in this case
        if (!cryptoSource.equals("lw") && !cryptoSource.equals("jce")) {
            throw new LWCryptoException("Cryptographic source " + cryptoSource + " is not supported");
        }

        String macType;
        if (cryptoParameters.containsKey("macType")) {
            macType = cryptoParameters.getProperty("macType");
        } else {
            macType = "hmac";
        }

        String macHashName;
        if (cryptoParameters.containsKey("macHashName")) {
            macHashName = cryptoParameters.getProperty("macHashName");
        } else {
            macHashName = "SHA256";
        }

        // macType is tested only after macHashName is read. Anything but "hmac" fails before any
        // MAC object is created.
        if (!macType.equals("hmac")) {
            throw new LWCryptoException("Current implementation supports only hmac MAC algorithm in this mode. The algorithm " + macType + " is not supported.");
        }

        LWMAC mac;
        // Light Weight Crypto
        if (cryptoSource.equals("lw")) {

            // note that only HMAC is supported
            // user does not need to iterate here
            // user supply the key that is ready for use
            mac = generateLWBCHMAC(macHashName, initBytes);
        } else {

            String jceProviderName;
            if (cryptoParameters.containsKey("jceProvider")) {
                jceProviderName = cryptoParameters.getProperty("jceProvider");
            } else {
                jceProviderName = null;
            }

            // The JCE side turns macHashName into a JCA HMAC name. For example, "SHA256" becomes
            // HmacSHA256.
            mac = generateJCEMAC(macHashName, initBytes, jceProviderName);
        }

        return mac;
    }

    //////////////////////////////////////////////////////////////////////////
    //                       MAC generation
    //////////////////////////////////////////////////////////////////////////
    public static LWMAC generateMAC(Properties cryptoParameters, String initData) throws LWCryptoException {

        // Public password-based MAC builder, also called by generatePBECipher. It never opens the
        // dialog. Unlike the cipher builders it is not synchronized, and it does not touch
        // _initData.
        if (cryptoParameters == null) {
            cryptoParameters = new Properties();
        }
        LWCryptoUtils.deleteAllNullAndEmptyElements(cryptoParameters);

        // integrity part
        String cryptoSource = null;
        if (cryptoParameters.containsKey("cryptoSource")) {
            cryptoSource = cryptoParameters.getProperty("cryptoSource");
        } else {
            cryptoSource = "lw";
        }

        // for backward compatibility
        if (cryptoSource.equals("lwJCECompatible")) {
            cryptoSource = "lw";
            cryptoParameters.put("cryptoSource", "lw");
            cryptoParameters.put("lwJCEPBECompatibilityMode", "true");
        }

        // only Light Weight and JCE are supported in this case
        if (!cryptoSource.equals("lw") && !cryptoSource.equals("jce")) {
            throw new LWCryptoException("Cryptographic source " + cryptoSource + " is not supported");
        }

        String macType;
        if (cryptoParameters.containsKey("macType")) {
            macType = cryptoParameters.getProperty("macType");
        } else {
            macType = "hmac";
        }

        // When the cipher and the MAC come from the same map, this one pbeCount setting controls
        // both iteration counts.
        int pbeCount;
        if (cryptoParameters.containsKey("pbeCount")) {
            pbeCount = Integer.parseInt(cryptoParameters.getProperty("pbeCount"));
        } else {
            pbeCount = LWCryptoConstants.PBE_COUNT_DEFAULT;
        }

        if (!macType.equals("hmac")) {
            throw new LWCryptoException("Current implementation supports only hmac MAC algorithm in this mode. The algorithm " + macType + " is not supported.");
        }

        LWMAC mac;
        // Light Weight Crypto
        if (cryptoSource.equals("lw")) {

            // macHashName is read only for lw. The jce branch takes its hash from the
            // pbeMacAlgorithm name instead, PBEWithHmacSHA1 by default.
            String macHashName;
            if (cryptoParameters.containsKey("macHashName")) {
                macHashName = cryptoParameters.getProperty("macHashName");
            } else {
                macHashName = "SHA256";
            }

            // note that only HMAC is supported
            // the key is derived from the password with pbeCount iterations
            mac = generateLWBCPBEHMAC(macHashName, initData, pbeCount);
        } else {

            String jceProviderName;
            if (cryptoParameters.containsKey("jceProvider")) {
                jceProviderName = cryptoParameters.getProperty("jceProvider");
            } else {
                jceProviderName = null;
            }

            String pbeMacAlgorithmName;
            if (cryptoParameters.containsKey("pbeMacAlgorithm")) {
                pbeMacAlgorithmName = cryptoParameters.getProperty("pbeMacAlgorithm");
            } else {
                pbeMacAlgorithmName = "PBEWithHmacSHA1";
            }

            mac = generateJCEPBEMAC(pbeCount, initData, pbeMacAlgorithmName, jceProviderName);
        }

        return mac;
    }

    /**
     * The password, the full 39-byte salt and pbeCount go into a SecretKeyFactory of the named
     * PBE-MAC algorithm. A Mac of the same name is then initialised with the resulting key.
     * Whenever jceProviderName is set, both the factory and the Mac come from that provider.
     */
    private static LWMAC generateJCEPBEMAC(int pbeCount, String initData, String pbeMacAlgorithmName, String jceProviderName) throws LWCryptoException {


        byte[] salt;
        try {
            salt = PBE_INIT.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Unable to retrieve UTF-8 bytes from salt", e);
        }

        SecretKeyFactory keyFact;
        if (jceProviderName == null) {
            try {
                keyFact = SecretKeyFactory.getInstance(pbeMacAlgorithmName);
            } catch (Exception e) {
                throw new LWCryptoException("Unable to create an instance of SecretKeyFactory of type: " + pbeMacAlgorithmName, e);
            }
        } else {
            try {
                keyFact = SecretKeyFactory.getInstance(pbeMacAlgorithmName, jceProviderName);
            } catch (Exception e) {
                throw new LWCryptoException("Unable to create an instance of SecretKeyFactory of type: " + pbeMacAlgorithmName + ". JCE Provider: " + jceProviderName, e);
            }
        }

        // we use salt = PBE_INIT so that we do not require to supply salt externally
        // but rather get it here (for good practices salt should be supplied as a parameter)
        PBEKeySpec pbeKeySpec;
        try {
            // A null initData makes toCharArray throw inside the try, so it surfaces wrapped as
            // LWCryptoException. PBEKeySpec also rejects an empty salt or a non-positive iteration
            // count with IllegalArgumentException, so pbeCount 0 fails here too.
            pbeKeySpec = new PBEKeySpec(initData.toCharArray(), salt, pbeCount);
        } catch (Exception e) {
            throw new LWCryptoException("Unable to create PBEKeySpec object.", e);
        }

        Key macKey;
        try {
            macKey = keyFact.generateSecret(pbeKeySpec);
        } catch (InvalidKeySpecException e) {
            throw new LWCryptoException("Unable to create secret key from given spec", e);
        }

        // now we have to create a Mac with all parameters supplied
        Mac mac;
        if (jceProviderName == null) {
            try {
                mac = Mac.getInstance(pbeMacAlgorithmName);
            } catch (Exception e) {
                throw new LWCryptoException("Unable generate Mac " + pbeMacAlgorithmName, e);
            }
        } else {
            try {
                mac = Mac.getInstance(pbeMacAlgorithmName, jceProviderName);
            } catch (Exception e) {
                throw new LWCryptoException("Unable generate Mac " + pbeMacAlgorithmName, e);
            }
        }


        // then we init the Mac with the same salt and pbeCount
        // note that for production salt should be supplied externally
        try {
            // Salt and count here are the same values given to pbeKeySpec, so the factory step and
            // the Mac step see identical derivation inputs.
            mac.init(macKey, new PBEParameterSpec(salt, pbeCount));
        } catch (Exception e) {
            throw new LWCryptoException("Cannot initialize Mac with PBEKey", e);
        }

        return new LWJCEMAC(mac);
    }

    /**
     * Maps "SHA1", "SHA256" or "MD5" to HmacSHA1, HmacSHA256 or HmacMD5. It fetches that Mac, from
     * jceProviderName if one is given, and keys it with the raw bytes. The chosen name also serves
     * as the SecretKeySpec algorithm. Any other hash name throws before a Mac is fetched.
     */
    private static LWMAC generateJCEMAC(String macHashName, byte[] initData, String jceProviderName) throws LWCryptoException {

        Mac mac;
        String hmacAlgorithmName;
        if (jceProviderName == null) {
            if (macHashName.equals("SHA1")) {
                try {
                    mac = Mac.getInstance("HmacSHA1");
                    hmacAlgorithmName = "HmacSHA1";
                } catch (NoSuchAlgorithmException e) {
                    throw new LWCryptoException("Cannot get an instance of MAC for algorithm " + "HmacSHA1", e);
                }
            } else if (macHashName.equals("SHA256")) {
                try {
                    mac = Mac.getInstance("HmacSHA256");
                    hmacAlgorithmName = "HmacSHA256";
                } catch (NoSuchAlgorithmException e) {
                    throw new LWCryptoException("Cannot get an instance of MAC for algorithm " + "HmacSHA256", e);
                }
            } else if (macHashName.equals("MD5")) {
                try {
                    mac = Mac.getInstance("HmacMD5");
                    hmacAlgorithmName = "HmacMD5";
                } catch (NoSuchAlgorithmException e) {
                    throw new LWCryptoException("Cannot get an instance of MAC for algorithm " + "HmacMD5", e);
                }
            } else {
                throw new LWCryptoException("Hash function: " + macHashName + " is not supported for current configuration");
            }
        } else {
            if (macHashName.equals("SHA1")) {
                try {
                    mac = Mac.getInstance("HmacSHA1", jceProviderName);
                    hmacAlgorithmName = "HmacSHA1";
                } catch (Exception e) {
                    throw new LWCryptoException("Cannot get an instance of MAC for algorithm " + "HmacSHA1" + ". JCE Provider: " + jceProviderName, e);
                }
            } else if (macHashName.equals("SHA256")) {
                try {
                    mac = Mac.getInstance("HmacSHA256", jceProviderName);
                    hmacAlgorithmName = "HmacSHA256";
                } catch (Exception e) {
                    throw new LWCryptoException("Cannot get an instance of MAC for algorithm " + "HmacSHA256" + ". JCE Provider: " + jceProviderName, e);
                }
            } else if (macHashName.equals("MD5")) {
                try {
                    mac = Mac.getInstance("HmacMD5", jceProviderName);
                    hmacAlgorithmName = "HmacMD5";
                } catch (Exception e) {
                    throw new LWCryptoException("Cannot get an instance of MAC for algorithm " + "HmacMD5" + ". JCE Provider: " + jceProviderName, e);
                }
            } else {
                throw new LWCryptoException("Hash function: " + macHashName + " is not supported for current configuration");
            }
        }

        // SecretKeySpec throws IllegalArgumentException for a null or empty key array. That
        // exception is not among those caught below.
        SecretKeySpec macKey = new SecretKeySpec(initData, hmacAlgorithmName);

        try {
            mac.init(macKey);
        } catch (InvalidKeyException e) {
            throw new LWCryptoException("Cannot initialize Mac with PBEKey", e);
        }

        return new LWJCEMAC(mac);
    }

    /**
     * lw password-based HMAC. A PKCS#12 generator over the chosen digest turns password, UTF-8
     * salt and pbeCount into a MAC key, and an HMac over the same digest type is initialised with
     * it. The generator and HMac share one Digest object. The key is fully derived before
     * hmac.init, and the generator is not used afterwards, so the two never interleave on that
     * digest.
     */
    private static LWMAC generateLWBCPBEHMAC(String macHashName, String initData, int pbeCount) throws LWCryptoException {

        byte[] salt;
        try {
            salt = PBE_INIT.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Unable to retrieve UTF-8 bytes from salt", e);
        }

        // get hash function for hmac
        // note that this makes this method tightly coupled to bouncycastle
        Digest digest;
        if (macHashName.equals("SHA256")) {
            digest = new SHA256Digest();
        } else if (macHashName.equals("SHA1")) {
            digest = new SHA1Digest();
        } else if (macHashName.equals("MD5")) {
            digest = new MD5Digest();
        } else {
            throw new LWCryptoException("Mach Hash function: " + macHashName + " is not supported in this configuration.");
        }

        HMac hmac = new HMac(digest);
        PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(digest);

        // PKCS12PasswordToBytes stores each char as two big-endian bytes plus a two-byte zero
        // terminator. For example, "ab" becomes 6 bytes.
        generator.init(
                PBEParametersGenerator.PKCS12PasswordToBytes(initData.toCharArray()),
                salt, pbeCount);
        // The derived key is as long as the digest output. SHA256 gives 32 bytes, so 32 * 8 = 256
        // bits; SHA1 gives 160 bits and MD5 128 bits.
        CipherParameters cipherparams = generator.generateDerivedMacParameters(digest.getDigestSize() * 8);

        try {
            hmac.init(cipherparams);
        } catch (Exception e) {
            throw new LWCryptoException("Unable to initialize hmac based on digest: " + macHashName, e);
        }

        return new LWHMAC(hmac);
    }

    /**
     * Raw-key HMAC with the same digest choice as above. HMAC accepts any key length: keys longer
     * than the digest's block size are hashed first, and shorter ones are zero-padded.
     */
    private static LWMAC generateLWBCHMAC(String macHashName, byte[] initData) throws LWCryptoException {

        // get hash function for hmac
        // note that this makes this method tightly coupled to bouncycastle
        Digest digest;
        if (macHashName.equals("SHA256")) {
            digest = new SHA256Digest();
        } else if (macHashName.equals("SHA1")) {
            digest = new SHA1Digest();
        } else if (macHashName.equals("MD5")) {
            digest = new MD5Digest();
        } else {
            throw new LWCryptoException("Mach Hash function: " + macHashName + " is not supported in this configuration.");
        }

        HMac hmac = new HMac(digest);

        try {
            hmac.init(new KeyParameter(initData));
        } catch (Exception e) {
            throw new LWCryptoException("Unable to initialize hmac based on digest: " + macHashName, e);
        }

        return new LWHMAC(hmac);
    }

    /**
     * Wraps the DPAPI-backed crypto with the chosen encoding, passing initData as UTF-8 bytes. A
     * null initData makes getBytes throw NullPointerException, which neither catch clause handles.
     */
    private static LWCrypto generateDPAPICipher(String dpapiDllLocation, String encodingMode, String initData,
                                                boolean dpapiLocalMachine, boolean forEncryption) throws LWCryptoException {

        LWEncoding encoding = new LWEncoding(encodingMode);

        LWCrypto crypto;
        try {
            crypto = new LWDPAPICrypto(dpapiDllLocation, encoding, initData.getBytes("UTF-8"), dpapiLocalMachine, forEncryption);
        } catch (LWCryptoException e) {
            // The message prints "..." in place of initData, so the password text does not appear
            // in the exception.
            throw new LWCryptoException("Unable to create LWDPAPICrypto object with the following parameters: dpapiDllLocation=" + dpapiDllLocation +
                    ", encoding=" + encoding +
                    ", initData=..." +
                    " forEncryption=" + forEncryption, e);
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Unable to retrieve UTF8 bytes from initData");
        }

        return crypto;
    }

    /**
     * lw password cipher. The named engine is wrapped in CBC, then in a padded buffered cipher,
     * and keyed by one of the two derivation routines chosen by jcePBECompatibilityMode. The
     * result is wrapped together with encoding, direction, keySize and the optional MAC.
     */
    private static LWCrypto generateLWBCPBEBlockCipher(String engineName, int keySize, String algorithmMode, String algorithmPadding,
                                                       String encodingMode, int pbeCount, String initData,
                                                       String pbeDigestAlgorithm, boolean forEncryption, LWMAC mac, boolean jcePBECompatibilityMode) throws LWCryptoException {

        // This algorithm follows the bouncycastle filter design
        // Package: org.bouncycastle.crypto
        // Interface Class: BufferedBlockCipher

        // the encryption engine is created (e.g. AES or Blowfish)
        BlockCipher engine = generateBlockCipherEngine(engineName);

        // algorithmMode: CBC
        BlockCipher cipherEngineMode = generateCipherEngineMode(algorithmMode, engine);

        // encoding mode for input and output data
        LWEncoding encoding = new LWEncoding(encodingMode);

        // Both names lead to the same object: PaddedBufferedBlockCipher built without an explicit
        // padding uses PKCS7 padding. Any other padding name fails here.
        if (algorithmPadding.equals("PKCS7Padding") || algorithmPadding.equals("PKCS5Padding")) {
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(cipherEngineMode);

            CipherParameters cipherparams;
            if (jcePBECompatibilityMode) {
                cipherparams = generateJCECompatiblePBECipherParams(engineName, keySize, pbeCount, initData, pbeDigestAlgorithm);
            } else {
                cipherparams = generatePBECipherParams(engineName, keySize, pbeCount, initData, pbeDigestAlgorithm);
            }

            // init fixes direction and key for this cipher object. An object for the opposite
            // direction needs a separate factory call with the other forEncryption value.
            cipher.init(forEncryption, cipherparams);

            // generate LWCrypto - the method is now set
            return new LWBlockCrypto(cipher, encoding, forEncryption, keySize, mac);

        } else {
            throw new LWCryptoException("Algorithm padding " + algorithmPadding + " is not supported in this mode");
        }
    }

    /**
     * The key bytes become a KeyParameter as they are. Their length must suit the engine, for
     * example 16, 24 or 32 bytes for AES; otherwise BouncyCastle rejects the key during init.
     */
    private static LWCrypto generateLWBCBlockCipher(String engineName, int keySize, String algorithmModeName, String algorithmPadding,
                                                    String encodingMode, byte[] key, boolean forEncryption, LWMAC mac) throws LWCryptoException {

        // This algorithm follows the bouncycastle filter design
        // Package: org.bouncycastle.crypto
        // Interface Class: BufferedBlockCipher

        // the encryption engine is created (e.g. AES or Blowfish)
        BlockCipher engine = generateBlockCipherEngine(engineName);

        // algorithmMode: CBC
        BlockCipher cipherEngineMode = generateCipherEngineMode(algorithmModeName, engine);

        // encoding mode for input and output data
        LWEncoding encoding = new LWEncoding(encodingMode);

        if (algorithmPadding.equals("PKCS7Padding") || algorithmPadding.equals("PKCS5Padding")) {

            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(cipherEngineMode);

            CipherParameters cipherparams = new KeyParameter(key);

            cipher.init(forEncryption, cipherparams);

            // generate LWCrypto - the method is now set
            return new LWBlockCrypto(cipher, encoding, forEncryption, keySize, mac);

        } else {
            throw new LWCryptoException("Algorithm padding " + algorithmPadding + " is not supported in this mode");
        }
    }

    /**
     * JCE password cipher. Builds a PBEKeySpec from password, salt and pbeCount, turns it into a
     * key with the named SecretKeyFactory, and creates a Cipher of the same name. The cipher is
     * initialised with the same salt and count, then wrapped with the encoding and optional MAC.
     */
    private static LWCrypto generateJCEPBEBlockCipher(String encodingMode, int pbeCount, String initData, boolean forEncryption,
                                                      LWMAC mac, String pbeCryptoAlgorithmName, String jceProviderName) throws LWCryptoException {

        byte[] salt;
        try {
            salt = PBE_INIT.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LWCryptoException("Unable to extract UTF-8 bytes from PBE_INIT string.", e);
        }

        // DES based algorithms (e.g. PBEWithMD5AndDES) use an 8 byte salt
        if (pbeCryptoAlgorithmName.endsWith("AndDES") || pbeCryptoAlgorithmName.endsWith("AndTripleDES") || pbeCryptoAlgorithmName.endsWith("DESede")) {
            // For example, PBEWithMD5AndDES keeps the first 8 of the 39 salt bytes, while the
            // default AES name keeps all 39. endsWith is case-sensitive, so only names spelled
            // with this exact case are shortened.
            byte[] initBytes8bytes = new byte[8];
            System.arraycopy(salt, 0, initBytes8bytes, 0, initBytes8bytes.length);
            salt = initBytes8bytes;
        }

        PBEKeySpec pbeKeySpec;
        try {
            // As in generateJCEPBEMAC, a null password or a non-positive pbeCount fails here and
            // is wrapped as LWCryptoException.
            pbeKeySpec = new PBEKeySpec(initData.toCharArray(), salt, pbeCount);
        } catch (Exception e) {
            throw new LWCryptoException("Unable to create PBEKeySpec object.", e);
        }

        SecretKeyFactory keyFact;
        if (jceProviderName == null) {
            try {
                keyFact = SecretKeyFactory.getInstance(pbeCryptoAlgorithmName);
            } catch (Exception e) {
                throw new LWCryptoException("Unable to create an instance of SecretKeyFactory for cipher: " + pbeCryptoAlgorithmName, e);
            }
        } else {
            try {
                keyFact = SecretKeyFactory.getInstance(pbeCryptoAlgorithmName, jceProviderName);
            } catch (Exception e) {
                throw new LWCryptoException("Unable to create an instance of SecretKeyFactory for cipher: " + pbeCryptoAlgorithmName + ". JCE Provider: " + jceProviderName, e);
            }
        }

        Key key;
        try {
            // generateSecret is given the full spec, and the salt and count are passed again below
            // through PBEParameterSpec at cipher init.
            key = keyFact.generateSecret(pbeKeySpec);
        } catch (InvalidKeySpecException e) {
            throw new LWCryptoException("Unable to create secret key from given spec", e);
        }

        Cipher cipher;
        if (jceProviderName == null) {
            try {
                cipher = Cipher.getInstance(pbeCryptoAlgorithmName);
            } catch (Exception e) {
                throw new LWCryptoException("Unable to get the Cipher instance with the following parameters: cipher name and mode: " + pbeCryptoAlgorithmName, e);
            }
        } else {
            try {
                cipher = Cipher.getInstance(pbeCryptoAlgorithmName, jceProviderName);
            } catch (Exception e) {
                throw new LWCryptoException("Unable to get the Cipher instance with the following parameters: cipher name and mode: " + pbeCryptoAlgorithmName + ". JCE Provider: " + jceProviderName, e);
            }
        }

        LWEncoding encoding = new LWEncoding(encodingMode);

        // if this cipher is to be used for encryption
        if (forEncryption) {

            try {
                // The direction is fixed here. The wrapper receives the same forEncryption flag,
                // so the two agree.
                cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(salt, pbeCount));
            } catch (Exception e) {
                throw new LWCryptoException("Unable to initialize Cipher: " + cipher.getAlgorithm() + " with given key for encryption.", e);
            }
        } else {

            try {
                cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, pbeCount));
            } catch (Exception e) {
                throw new LWCryptoException("Unable to initialize Cipher: " + cipher.getAlgorithm() + " with given key for decryption.", e);
            }
        }

        LWCrypto crypto;
        try {
            crypto = new LWJCEBlockCrypto(cipher, encoding, forEncryption, mac);
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Unable to create LWJCEBlockCrypto with forEncryption=" + forEncryption, e);
        }

        return crypto;
    }

    /**
     * JCE raw-key cipher. The transformation is engine/mode/padding, the key is keyBytes under the
     * engineName algorithm, and the IV is all zero bytes, one block long. keySize plays no part
     * here; the key length is keyBytes.length.
     */
    private static LWCrypto generateJCEBlockCipher(String engineName, String algorithmModeName, String algorithmPaddingName,
                                                   String encodingMode, byte[] keyBytes, boolean forEncryption, LWMAC mac, String jceProviderName) throws LWCryptoException {


        Key key = new SecretKeySpec(keyBytes, engineName);

        // transformation string: engine/mode/padding
        StringBuffer cipherParametersBuffer = new StringBuffer(40);
        // With the defaults this gives "AES/CBC/PKCS7Padding". The capacity of 40 only pre-sizes
        // the buffer.
        cipherParametersBuffer.append(engineName).append("/").append(algorithmModeName).append("/").append(algorithmPaddingName);

        Cipher cipher;
        if (jceProviderName == null) {
            try {
                cipher = Cipher.getInstance(cipherParametersBuffer.toString());
            } catch (Exception e) {
                throw new LWCryptoException("Unable to get the Cipher instance with the following parameters: engineName: " + engineName, e);
            }
        } else {
            try {
                cipher = Cipher.getInstance(cipherParametersBuffer.toString(), jceProviderName);
            } catch (Exception e) {
                throw new LWCryptoException("Unable to get the Cipher instance with the following parameters: engineName: " + engineName + ". JCE Provider: " + jceProviderName, e);
            }
        }

        // IV is set to an array of zeroes
        // the argument of IvParameterSpec IV must be the same length as block size of the cipher
        // IV - initialization vector (in CBC mode)

        LWEncoding encoding = new LWEncoding(encodingMode);

        // if this cipher is to be used for encryption
        if (forEncryption) {

            try {
                // For AES, getBlockSize is 16, so the IV is 16 zero bytes. The decrypting side
                // builds the same IV, which keeps the two sides compatible.
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            } catch (Exception e) {
                throw new LWCryptoException("Unable to initialize Cipher: " + cipher.getAlgorithm() + " with given keySpec for encryption.", e);
            }
        } else {

            try {
                // Decryption takes the same all-zero IV of block length that encryption uses.
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            } catch (Exception e) {
                throw new LWCryptoException("Unable to initialize Cipher: " + cipher.getAlgorithm() + " with given keySpec for decryption.", e);
            }
        }

        LWCrypto crypto;
        try {
            // The Cipher, encoding, direction and optional MAC are handed to LWJCEBlockCrypto.
            crypto = new LWJCEBlockCrypto(cipher, encoding, forEncryption, mac);
        } catch (LWCryptoException e) {
            throw new LWCryptoException("Unable to create LWJCEBlockCrypto with forEncryption=" + forEncryption, e);
        }

        return crypto;
    }

    // In this method we use our custom set of parameters
    private static CipherParameters generatePBECipherParams(String engineName, int keySize, int pbeCount,
                                                            String initData, String pbeDigestAlgorithm) throws LWCryptoException {

        // Non-compatible derivation. AES and Blowfish get only a PKCS#12-derived key of keySize
        // bits and no IV. DES and 3DES take raw bytes of the password followed by the constant.
        // "Null" yields no parameters at all.
        CipherParameters params;
        // A null password is treated as the empty string, and a null engine as "Null", so neither
        // causes a NullPointerException below.
        if (initData == null) {
            initData = "";
        }

        if (engineName == null) {
            engineName = "Null";
        }

        if (engineName.equals("AES") || engineName.equals("Blowfish")) {

            Digest digest;
            if (pbeDigestAlgorithm.equals("SHA1")) {
                digest = new SHA1Digest();
            } else if (pbeDigestAlgorithm.equals("SHA256")) {
                digest = new SHA256Digest();
            } else if (pbeDigestAlgorithm.equals("MD5")) {
                digest = new MD5Digest();
            } else {
                throw new LWCryptoException("Digest " + pbeDigestAlgorithm + " is not supported in current configuration");
            }

            PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(digest);
            // The salt here comes from getBytes with the platform default charset, while the other
            // routines ask for UTF-8 explicitly.
            generator.init(
                    PBEParametersGenerator.PKCS12PasswordToBytes(initData.toCharArray()),
                    PBE_INIT.getBytes(), pbeCount);

            // only a key of keySize bits is derived from the password, no IV is generated
            params = generator.generateDerivedParameters(keySize);
        } else if (engineName.equals("DES")) {

            // pbeCount and the digest are not used for DES. With password "pw", the key is 'p',
            // 'w' and then the first 6 bytes of the constant. Only the first 8 bytes of the
            // password ever count, and because 39 constant bytes are appended the copy below
            // always has enough source bytes.
            byte[] initBytes = (initData + PBE_INIT).getBytes();
            byte[] initBytes8bytes = new byte[8];
            System.arraycopy(initBytes, 0, initBytes8bytes, 0, initBytes8bytes.length);
            params = new DESParameters(initBytes8bytes);
        }// In this case 3DES (also known as DESede is used)
        // the key is the first 24 bytes of initData followed by PBE_INIT
        else if (engineName.equals("DESede") || engineName.equals("3DES")) {

            // Same scheme with 24 bytes. A 5-byte password is followed by the first 19 bytes of
            // the constant, and keySize is ignored.
            byte[] initBytes = (initData + PBE_INIT).getBytes();
            byte[] initBytes24bytes = new byte[24];
            System.arraycopy(initBytes, 0, initBytes24bytes, 0, initBytes24bytes.length);
            params = new DESedeParameters(initBytes24bytes);
        } else if (engineName.equals("Null")) {
            // The Null engine gets null parameters, so no key is derived.
            params = null;
        } else {
            throw new LWCryptoException("Block cipher " + engineName + " is not supported");
        }

        return params;
    }

    // In this method we use custom set of parameters that uses unified way of retrieving bytes from password
    // Unlike the other method of generating parameters (not JCE Compatible), this method uses
    // PKCS12ParametersGenerator with a salt also for DES and 3DES
    private static CipherParameters generateJCECompatiblePBECipherParams(String engineName, int keySize, int pbeCount,
                                                                         String initData, String pbeDigestAlgorithm) throws LWCryptoException {

        // Compatible derivation. It uses one PKCS#12 generator for every engine and derives both a
        // key of keySize bits and an IV, using the UTF-8 salt: all 39 bytes for AES and Blowfish,
        // the first 8 for DES and 3DES.
        CipherParameters params;
        if (initData == null) {
            initData = "";
        }

        if (engineName == null) {
            engineName = "Null";
        }

        // The digest is chosen before the engine is examined, so an unknown pbeDigestAlgorithm
        // fails even when the engine is "Null".
        Digest digest;
        if (pbeDigestAlgorithm.equals("SHA1")) {
            digest = new SHA1Digest();
        } else if (pbeDigestAlgorithm.equals("SHA256")) {
            digest = new SHA256Digest();
        } else if (pbeDigestAlgorithm.equals("MD5")) {
            digest = new MD5Digest();
        } else {
            throw new LWCryptoException("Digest " + pbeDigestAlgorithm + " is not supported in current configuration");
        }

        PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(digest);

        if (engineName.equals("AES") || engineName.equals("Blowfish")) {

            try {
                generator.init(
                    PBEParametersGenerator.PKCS12PasswordToBytes(initData.toCharArray()),
                    PBE_INIT.getBytes("UTF-8"), pbeCount);
            } catch (Exception e) {
                throw new LWCryptoException("Unable to initialize PKCS12ParametersGenerator with the following paramters: digest=" +
                        digest.getAlgorithmName() + ", and some initString, salt and pbeCount.", e);
            }

            // key of keySize bits and an IV of the block size: 128 bits for AES, 64 for Blowfish
            params = generator.generateDerivedParameters(keySize, engineName.equals("AES") ? 128 : 64);

        } else if (engineName.equals("DES") || engineName.equals("DESede") || engineName.equals("3DES")) {

            // DES based ciphers use an 8 byte salt
            byte[] salt = new byte[8];
            try {
                // PBE_INIT encodes to 39 bytes, so copying the first 8 never runs short.
                System.arraycopy(PBE_INIT.getBytes("UTF-8"), 0, salt, 0, salt.length);
            } catch (Exception e) {
                throw new LWCryptoException("Unable to copy bytes to target salt array", e);
            }

            generator.init(
                PBEParametersGenerator.PKCS12PasswordToBytes(initData.toCharArray()),
                salt, pbeCount);

            // key of keySize bits and an IV of 64 bits (DES and 3DES block size)
            params = generator.generateDerivedParameters(keySize, 64);

        } else if (engineName.equals("Null")) {
            // As in the non-compatible routine, "Null" gets no parameters.
            params = null;
        } else {
            throw new LWCryptoException("Block cipher " + engineName + " is not supported");
        }

        return params;
    }

    private static BlockCipher generateCipherEngineMode(String algorithmModeName, BlockCipher engine) throws LWCryptoException {

        // Only the exact string "CBC" is accepted; "cbc" or "ECB" fall through to the exception.
        if (algorithmModeName.equals("CBC")) {
            return new CBCBlockCipher(engine);
        }

        throw new LWCryptoException("Unsupported block cipher mode: " + algorithmModeName);
    }

    /**
     * Maps an engine name to a new BouncyCastle engine on each call. "DESede" and "3DES" are
     * aliases for the same engine. "Null" gives NullEngine, which copies blocks unchanged. Names
     * are matched case-sensitively, and an unknown one throws.
     */
    private static BlockCipher generateBlockCipherEngine(String engine) throws LWCryptoException {

        if (engine.equals("AES")) {
            return new AESEngine();
        } else if (engine.equals("DES")) {
            return new DESEngine();
        } else if (engine.equals("Blowfish")) {
            return new BlowfishEngine();
        } else if (engine.equals("DESede") || engine.equals("3DES")) {
            return new DESedeEngine();
        } else if (engine.equals("Null")) {
            return new NullEngine();
        } else {
            throw new LWCryptoException("Block cipher " + engine + " is not supported");
        }
    }
}
