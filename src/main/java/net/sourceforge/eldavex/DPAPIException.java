package net.sourceforge.eldavex;

/**
 * Thrown by the native side of DPAPI when protecting or unprotecting fails. Unchecked, so callers
 * of DataProtector may leave it unhandled.
 */
public class DPAPIException extends RuntimeException {

  public DPAPIException(String message) {
    super(message);
  }
}
