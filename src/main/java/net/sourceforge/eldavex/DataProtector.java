package net.sourceforge.eldavex;

/**
 * Protects and unprotects data through DPAPI with the entropy and scope given at construction.
 * Failures of the native side come as DPAPIException.
 */
public class DataProtector {

  private byte[] _entropy;
  private boolean _localMachine;

  /**
   * No entropy, the current user's scope.
   */
  public DataProtector() {
    this(null, false);
  }

  /**
   * @param entropy secret bound to the protected data; null means none
   * @param localMachine true for the machine's scope, false for the current user's
   */
  public DataProtector(byte[] entropy, boolean localMachine) {
    _entropy = entropy;
    _localMachine = localMachine;
  }

  public byte[] protect(String data) {
    return DPAPI.CryptProtectData(data, _entropy, _localMachine);
  }

  public byte[] protect(byte[] data) {
    return DPAPI.CryptProtectData(data, _entropy, _localMachine);
  }

  public String unprotect(byte[] data) {
    return DPAPI.CryptUnprotectData(data, _entropy);
  }

  public byte[] unprotectToBytes(byte[] data) {
    return DPAPI.CryptUnprotectDataToBytes(data, _entropy);
  }
}
