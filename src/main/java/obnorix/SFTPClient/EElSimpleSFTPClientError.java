/*
 * Exception type for the SFTP client that adds no fields or behaviour. Every constructor relays
 * its arguments untouched to the EElSocketClientError constructor with the identical parameter
 * list. It can therefore be thrown with the same codes and messages as the parent and still be
 * caught separately. An empty helper is invoked from a static initializer at class load.
 */
package obnorix.SFTPClient;

import obnorix.SSLClient.EElSocketClientError;

/***** Exceptions  *****/
public class EElSimpleSFTPClientError extends EElSocketClientError
{
  public EElSimpleSFTPClientError()
  {
    super();
  }

  public EElSimpleSFTPClientError(String msg)
  {
    super(msg);
  }

  /**
   * The args array and msg go to the parent as a pair; this class neither reads nor formats them.
   */
  public EElSimpleSFTPClientError(String msg, Object [] args)
  {
    super(msg, args);
  }

  public EElSimpleSFTPClientError(int code, String msg)
  {
    super(code, msg);
  }

  public EElSimpleSFTPClientError(int num, int elNum, String msg)
  {
    super(num, elNum, msg);
  }

  public EElSimpleSFTPClientError(Throwable cause)
  {
    super(cause);
  }

  public EElSimpleSFTPClientError(String msg, Throwable cause)
  {
    super(msg, cause);
  }

  /**
   * Passing a literal null as the third argument compiles only with a cast, since it fits both
   * this String form and the Exception form next.
   */
  public EElSimpleSFTPClientError(int code, String msg, String p3)
  {
    super(code, msg, p3);
  }

  public EElSimpleSFTPClientError(int code, String msg, Exception e)
  {
    super(code, msg, e);
  }

  /**
   * Overloads are chosen by exact argument types, so reordering an int and a String can quietly
   * call a different constructor, for example this one versus the int, String, String, int form
   * below.
   */
  public EElSimpleSFTPClientError(int errorCode, int customCode, String message, String message2)
  {
    super(errorCode, customCode, message, message2);
  }

  public EElSimpleSFTPClientError(int errorCode, String message, String message2, int someCode)
  {
    super(errorCode, message, message2, someCode);
  }

  public EElSimpleSFTPClientError(int errorCode, String message, String message2, String message3)
  {
    super(errorCode, message, message2, message3);
  }

  public EElSimpleSFTPClientError(int errorCode, String message, int someCode1, int someCode2)
  {
    super(errorCode, message, someCode1, someCode2);
  }

  public EElSimpleSFTPClientError(int errorCode, String message, int someCode1, String messag2)
  {
    super(errorCode, message, someCode1, messag2);
  }

  public EElSimpleSFTPClientError(int errorCode, int customCode, String message, String message2, String message3)
  {
    super(errorCode, customCode, message, message2, message3);
  }

  public EElSimpleSFTPClientError(int errorCode, String message, int someCode1, int someCode2, int someCode3)
  {
    super(errorCode, message, someCode1, someCode2, someCode3);
  }

  public EElSimpleSFTPClientError(int errorCode, String message, String message2, int someCode1, int someCode2)
  {
    super(errorCode, message, message2, someCode1, someCode2);
  }

  /**
   * The boolean is forwarded unchanged; its meaning belongs to the parent.
   */
  public EElSimpleSFTPClientError(int errorCode, String message, boolean someValue)
  {
    super(errorCode, message, someValue);
  }

  public EElSimpleSFTPClientError(int errorCode, int customCode, String message, int someCode)
  {
    super(errorCode, customCode, message, someCode);
  }

  public EElSimpleSFTPClientError(int errorCode, int customCode, String message, int someCode1, int someCode2)
  {
    super(errorCode, customCode, message, someCode1, someCode2);
  }

  public EElSimpleSFTPClientError(int errorCode, int customCode, String message, int someCode, String message2)
  {
    super(errorCode, customCode, message, someCode, message2);
  }

  public EElSimpleSFTPClientError(int errorCode, String message, int someCode)
  {
    super(errorCode, message, someCode);
  }

  public EElSimpleSFTPClientError(int errorCode, String message, int someCode1, int someCode2, int someCode3, int someCode4)
  {
    super(errorCode, message, someCode1, someCode2, someCode3, someCode4);
  }

  /**
   * Runs a single time when the class is initialized.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * Empty, so the static block has no effect.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
