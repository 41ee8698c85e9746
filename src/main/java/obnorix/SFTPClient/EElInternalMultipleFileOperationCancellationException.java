/*
 * Exception type in the SFTP client package that adds nothing of its own. Each constructor hands
 * its arguments unchanged to the matching EElSocketClientError constructor, so a handler for
 * EElSocketClientError also catches this type. A static initializer calls an empty helper when the
 * class is first loaded.
 */
package obnorix.SFTPClient;

import obnorix.SSLClient.EElSocketClientError;

/**
 * Being a distinct subclass lets callers tell this case apart with a catch clause or instanceof,
 * while it still carries whatever code and message fields the parent keeps.
 */
public class EElInternalMultipleFileOperationCancellationException extends EElSocketClientError
{
  public EElInternalMultipleFileOperationCancellationException()
  {
    super();
  }

  public EElInternalMultipleFileOperationCancellationException(String msg)
  {
    super(msg);
  }

  /**
   * The args array is passed through as is; how it combines with msg is decided by
   * EElSocketClientError.
   */
  public EElInternalMultipleFileOperationCancellationException(String msg, Object [] args)
  {
    super(msg, args);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String msg)
  {
    super(code, msg);
  }

  /**
   * Two integer codes come before the message; their meaning is set by the parent constructor with
   * the same signature.
   */
  public EElInternalMultipleFileOperationCancellationException(int num, int elNum, String msg)
  {
    super(num, elNum, msg);
  }

  public EElInternalMultipleFileOperationCancellationException(Throwable cause)
  {
    super(cause);
  }

  public EElInternalMultipleFileOperationCancellationException(String msg, Throwable cause)
  {
    super(msg, cause);
  }

  public EElInternalMultipleFileOperationCancellationException(int code, String msg, String p3)
  {
    super(code, msg, p3);
  }

  /**
   * A null third argument fits both this Exception form and the String form above, so such a call
   * is ambiguous in Java; cast the null to pick one.
   */
  public EElInternalMultipleFileOperationCancellationException(int code, String msg, Exception e)
  {
    super(code, msg, e);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, int customCode, String message, String message2)
  {
    super(errorCode, customCode, message, message2);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, String message, String message2, int someCode)
  {
    super(errorCode, message, message2, someCode);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, String message, String message2, String message3)
  {
    super(errorCode, message, message2, message3);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, String message, int someCode1, int someCode2)
  {
    super(errorCode, message, someCode1, someCode2);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, String message, int someCode1, String messag2)
  {
    super(errorCode, message, someCode1, messag2);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, int customCode, String message, String message2, String message3)
  {
    super(errorCode, customCode, message, message2, message3);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, String message, int someCode1, int someCode2, int someCode3)
  {
    super(errorCode, message, someCode1, someCode2, someCode3);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, String message, String message2, int someCode1, int someCode2)
  {
    super(errorCode, message, message2, someCode1, someCode2);
  }

  /**
   * The boolean flag is forwarded untouched; its effect lives entirely in the parent class.
   */
  public EElInternalMultipleFileOperationCancellationException(int errorCode, String message, boolean someValue)
  {
    super(errorCode, message, someValue);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, int customCode, String message, int someCode)
  {
    super(errorCode, customCode, message, someCode);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, int customCode, String message, int someCode1, int someCode2)
  {
    super(errorCode, customCode, message, someCode1, someCode2);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, int customCode, String message, int someCode, String message2)
  {
    super(errorCode, customCode, message, someCode, message2);
  }

  /**
   * Java picks among the many int and String overloads by exact argument types, so swapping an int
   * and a String selects a different constructor rather than failing, for example this one versus
   * the int, int, String form.
   */
  public EElInternalMultipleFileOperationCancellationException(int errorCode, String message, int someCode)
  {
    super(errorCode, message, someCode);
  }

  public EElInternalMultipleFileOperationCancellationException(int errorCode, String message, int someCode1, int someCode2, int someCode3, int someCode4)
  {
    super(errorCode, message, someCode1, someCode2, someCode3, someCode4);
  }

  /**
   * Runs once, when the JVM initializes the class, before any constructor or static method is
   * used.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * The body is empty, so the static initializer performs no work, and calling the method again
   * does nothing.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
