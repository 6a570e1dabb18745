package net.sourceforge.eldavex;

/**
 * Native bindings to Windows DPAPI. Calls fail with UnsatisfiedLinkError until the native library
 * is loaded. The class is package-private, so callers go through this package.
 */
class DPAPI {

  /**
   * Encrypt the input and return a byte[]
   * @param strToEncrypt
   * @param secret
   * @param forMachine
   */
  static native byte[] CryptProtectData(String strToEncrypt,
                                               byte[] secret,
                                               boolean forMachine);

  /**
   * Overload for data that is already bytes. Use CryptUnprotectDataToBytes to get bytes back
   * without a String conversion.
   */
  static native byte[] CryptProtectData(byte[] bytesToEncrypt,
                                               byte[] secret,
                                               boolean forMachine);

  /**
   * Decrypt the input and return a String.
   * @param encryptedData
   * @param secret
   */
  static native String CryptUnprotectData(byte[] encryptedData,
                                                 byte[] secret);

  static native byte[] CryptUnprotectDataToBytes(byte[] encryptedData,
                                                          byte[] secret);

}
