/*
 * Exception type in the SFTP client package whose constructors each pass their arguments straight
 * to the EElSocketClientError constructor with the same parameter list. It declares no fields or
 * logic of its own. A static initializer calls an empty helper at class load.
 */
package obnorix.SFTPClient;

import obnorix.SSLClient.EElSocketClientError;

/**
 * Its own type is the only information it adds, so a catch clause for it must be placed before any
 * EElSocketClientError catch in the same try, or Java rejects it as unreachable.
 */
public class EElSFTPTimeout extends EElSocketClientError
{
  public EElSFTPTimeout()
  {
    super();
  }

  public EElSFTPTimeout(String msg)
  {
    super(msg);
  }

  /**
   * Message and args travel to the parent together; no formatting happens here.
   */
  public EElSFTPTimeout(String msg, Object [] args)
  {
    super(msg, args);
  }

  public EElSFTPTimeout(int code, String msg)
  {
    super(code, msg);
  }

  public EElSFTPTimeout(int num, int elNum, String msg)
  {
    super(num, elNum, msg);
  }

  public EElSFTPTimeout(Throwable cause)
  {
    super(cause);
  }

  public EElSFTPTimeout(String msg, Throwable cause)
  {
    super(msg, cause);
  }

  /**
   * A null third argument matches both this String form and the Exception form below, so cast null
   * to the intended type.
   */
  public EElSFTPTimeout(int code, String msg, String p3)
  {
    super(code, msg, p3);
  }

  public EElSFTPTimeout(int code, String msg, Exception e)
  {
    super(code, msg, e);
  }

  public EElSFTPTimeout(int errorCode, int customCode, String message, String message2)
  {
    super(errorCode, customCode, message, message2);
  }

  public EElSFTPTimeout(int errorCode, String message, String message2, int someCode)
  {
    super(errorCode, message, message2, someCode);
  }

  public EElSFTPTimeout(int errorCode, String message, String message2, String message3)
  {
    super(errorCode, message, message2, message3);
  }

  public EElSFTPTimeout(int errorCode, String message, int someCode1, int someCode2)
  {
    super(errorCode, message, someCode1, someCode2);
  }

  public EElSFTPTimeout(int errorCode, String message, int someCode1, String messag2)
  {
    super(errorCode, message, someCode1, messag2);
  }

  public EElSFTPTimeout(int errorCode, int customCode, String message, String message2, String message3)
  {
    super(errorCode, customCode, message, message2, message3);
  }

  public EElSFTPTimeout(int errorCode, String message, int someCode1, int someCode2, int someCode3)
  {
    super(errorCode, message, someCode1, someCode2, someCode3);
  }

  public EElSFTPTimeout(int errorCode, String message, String message2, int someCode1, int someCode2)
  {
    super(errorCode, message, message2, someCode1, someCode2);
  }

  /**
   * The boolean is passed through unchanged; only the parent class gives it meaning.
   */
  public EElSFTPTimeout(int errorCode, String message, boolean someValue)
  {
    super(errorCode, message, someValue);
  }

  public EElSFTPTimeout(int errorCode, int customCode, String message, int someCode)
  {
    super(errorCode, customCode, message, someCode);
  }

  public EElSFTPTimeout(int errorCode, int customCode, String message, int someCode1, int someCode2)
  {
    super(errorCode, customCode, message, someCode1, someCode2);
  }

  public EElSFTPTimeout(int errorCode, int customCode, String message, int someCode, String message2)
  {
    super(errorCode, customCode, message, someCode, message2);
  }

  public EElSFTPTimeout(int errorCode, String message, int someCode)
  {
    super(errorCode, message, someCode);
  }

  /**
   * Longest overload: four integer codes follow the message and are forwarded in the same order.
   */
  public EElSFTPTimeout(int errorCode, String message, int someCode1, int someCode2, int someCode3, int someCode4)
  {
    super(errorCode, message, someCode1, someCode2, someCode3, someCode4);
  }

  /**
   * Executes once on class initialization.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * Has no body, so nothing happens at load time or on later calls.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
