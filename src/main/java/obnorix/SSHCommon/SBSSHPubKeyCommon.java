/*
 * Groups numeric constants for SSH public key handling: a buffer size and a set of status codes.
 */
package obnorix.SSHCommon;

public final class SBSSHPubKeyCommon  {
  public static final short BUFFER_SIZE = 16384;
  /**
   * The status codes run from 0 for success through 9, and each value is used once.
   */
  public static final byte SSH_PUBLICKEY_ACCESS_DENIED = 1;
  public static final byte SSH_PUBLICKEY_ATTRIBUTE_NOT_SUPPORTED = 9;
  public static final byte SSH_PUBLICKEY_GENERAL_FAILURE = 7;
  public static final byte SSH_PUBLICKEY_KEY_ALREADY_PRESENT = 6;
  public static final byte SSH_PUBLICKEY_KEY_NOT_FOUND = 4;
  public static final byte SSH_PUBLICKEY_KEY_NOT_SUPPORTED = 5;
  public static final byte SSH_PUBLICKEY_REQUEST_NOT_SUPPORTED = 8;
  public static final byte SSH_PUBLICKEY_STORAGE_EXCEEDED = 2;
  public static final byte SSH_PUBLICKEY_SUCCESS = 0;
  public static final byte SSH_PUBLICKEY_VERSION_NOT_SUPPORTED = 3;
}
