/*
 * Holds the shared string and number constants of lwcrypto: defaults, padding names, Bouncy Castle
 * provider and engine names, MAC and digest names, PBE algorithm strings, encoding-mode names,
 * crypto-source names and configuration property keys. It has only static final fields and no
 * behaviour. Changing a value changes the literal text every user of the field sees, while the
 * Java name stays the same.
 */
package com.hp.sw.bto.ast.security.lwcrypto;

/**
 * This class defines constants that lwcrypto uses.
 */
public class LWCryptoConstants {
    // Defaults
    public static final int KEY_SIZE_DEFAULT = 256;
    public static final int PBE_COUNT_DEFAULT = 20;

    // Paddings
    public static final String PKCS7_PADDING = "PKCS7Padding";
    public static final String PKCS5_PADDING = "PKCS5Padding";

    // BC names
    public static final String BC_JCE_PROVIDER = "BC";
    public static final String AES_ENGINE = "AES";
    public static final String DES_ENGINE = "DES";
    public static final String BLOWFISH_ENGINE = "Blowfish";
    public static final String DESEDE_ENGINE = "DESede";
    public static final String NULL_ENGINE = "Null";
    /**
     * A second string for the same triple-DES engine that DESEDE_ENGINE names.
     */
    public static final String DES_EDE_ENGINE_OLD_NAME = "3DES";

    // Mac names
    public static final String HMAC_MAC = "hmac";

    // Digest names
    public static final String SHA_256_DIGEST = "SHA256";
    public static final String SHA_1_DIGEST = "SHA1";
    public static final String MD5_DIGEST = "MD5";

    public static final String PBE_WITH_MD5_AND_DES_ALGORITHM = "PBEWithMD5AndDES";
    /**
     * This Bouncy Castle algorithm string combines a SHA-256 digest with 256-bit AES in CBC mode.
     */
    public static final String PBE_WITH_SHA256_AND_256BIT_AES_CBC_BC_ALGORITHM = "PBEWITHSHA256AND256BITAES-CBC-BC";
    public static final String PBE_WITH_HMAC_SHA1 = "PBEWithHmacSHA1";

    public static final String CBC_CIPHER_MODE = "CBC";

    // Encoding modes names
    public static final String BASE_64_ENCODING = "Base64";
    /**
     * LWCryptoUtils provides standard and URL-safe Base64 helpers of the same two kinds.
     */
    public static final String BASE_64_URL_ENCODING = "Base64Url";

    public static final String SYMMETRIC_BLOCK_CIPHER = "symmetricBlockCipher";

    public static final String WINDOWS_DPAPI_CRYPTO_SOURCE = "windowsDPAPI";
    public static final String LW_CRYPTO_SOURCE = "lw";
    public static final String JCE_CRYPTO_SOURCE = "jce";
    public static final String LW_JCE_COMPATIBLE_CRYPTO_SOURCE = "lwJCECompatible";

    // Property names for encryption
    public static final String CRYPTO_SOURCE_PROPERTY_NAME = "cryptoSource";
    /**
     * Several keys look alike but are distinct: paddingModeName, algorithmPaddingName and
     * algorithmPadding are three separate keys, as are algorithmModeName and algorithmMode.
     */
    public static final String CIPHER_TYPE_PROPERTY_NAME = "cipherType";
    public static final String ENGINE_NAME_PROPERTY_NAME = "engineName";
    public static final String PBE_COUNT_PROPERTY_NAME = "pbeCount";
    public static final String PADDING_MODE_NAME_PROPERTY_NAME = "paddingModeName";
    public static final String ALGORITHM_MODE_NAME_PROPERTY_NAME = "algorithmModeName";
    public static final String ALGORITHM_PADDING_NAME_PROPERTY_NAME = "algorithmPaddingName";
    public static final String KEY_SIZE_PROPERTY_NAME = "keySize";
    public static final String ENCODING_MODE_PROPERTY_NAME = "encodingMode";
    public static final String DPAPI_DLL_LOCATION_PROPERTY_NAME = "dpapiDllLocation";
    public static final String DPAPI_LOCAL_MACHINE_PROPERTY_NAME = "dpapiLocalMachine";
    public static final String MAC_TYPE_PROPERTY_NAME = "macType";
    public static final String MAC_HASH_NAME_PROPERTY_NAME = "macHashName";
    public static final String MAC_KEY_SIZE_PROPERTY_NAME = "macKeySize";
    public static final String USE_MAC_WITH_CRYPTO_PROPERTY_NAME = "useMacWithCrypto";

    public static final String QUERY_INIT_DATA_FROM_USER_PROPERTY_NAME = "queryInitDataFromUser";
    public static final String INIT_DATA_DIALOG_HEADER_PROPERTY_NAME = "initDataDialogHeader";
    public static final String INIT_DATA_DIALOG_LABEL_PROPERTY_NAME = "initDataDialogLabel";

    // BC JCE Crypto property Names
    public static final String CIPHER_MODE_PROPERTY_NAME = "algorithmMode";
    public static final String CIPHER_PADDING_PROPERTY_NAME = "algorithmPadding";


    // JCE PBE crypto property names
    public static final String PBE_MAC_ALGORITHM_PROPERTY_NAME = "pbeMacAlgorithm";
    public static final String JCE_PBE_CRYPTO_ALGORITHM_PROPERTY_NAME = "jcePBECryptoAlgorithm";
    public static final String PBE_DIGEST_ALGORITHM_PROPERTY_NAME = "pbeDigestAlgorithm";
    public static final String LW_JCE_PBE_COMPATIBILITY_MODE_PROPERTY_NAME = "lwJCEPBECompatibilityMode";

    // JCE provider property name
    public static final String JCE_PROVIDER_PROPERTY_NAME = "jceProvider";

}
