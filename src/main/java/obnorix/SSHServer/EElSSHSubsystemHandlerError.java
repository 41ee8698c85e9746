/*
 * Exception type for the server package that adds no state or behaviour of its own. Each
 * constructor passes its arguments unchanged to the EElSSHError constructor with the same
 * parameter list. That lets callers build it from any combination of error code, minor code,
 * message, source position, line, column, file or routine, from a wrapped exception, or from a
 * format message with arguments. The static initializer calls fpc_init_typed_consts_helper once
 * when the class loads, and that method has an empty body here.
 */
package obnorix.SSHServer;

import obnorix.SSHCommon.EElSSHError;

public class EElSSHSubsystemHandlerError extends EElSSHError
  {
  /**
   * Creates the error with whatever defaults the no-argument EElSSHError constructor sets.
   */
  public EElSSHSubsystemHandlerError()
    {
    }
  public EElSSHSubsystemHandlerError(int code, int minorCode, String msg)
    {
    super(code, minorCode, msg);
    }
  public EElSSHSubsystemHandlerError(int code, int minorCode, String msg, int srcPos)
    {
    super(code, minorCode, msg, srcPos);
    }
  public EElSSHSubsystemHandlerError(int code, int minorCode, String msg, int srcPos, int srcLine)
    {
    super(code, minorCode, msg, srcPos, srcLine);
    }
  public EElSSHSubsystemHandlerError(int code, int minorCode, String msg, int srcPos, String srcFile)
    {
    super(code, minorCode, msg, srcPos, srcFile);
    }
  public EElSSHSubsystemHandlerError(int code, int minorCode, String msg, String srcFile)
    {
    super(code, minorCode, msg, srcFile);
    }
  public EElSSHSubsystemHandlerError(int code, int minorCode, String msg, String srcFile, String srcRoutine)
    {
    super(code, minorCode, msg, srcFile, srcRoutine);
    }
  public EElSSHSubsystemHandlerError(int code, String msg)
    {
    super(code, msg);
    }
  public EElSSHSubsystemHandlerError(int code, String msg, boolean chooseExFormat)
    {
    super(code, msg, chooseExFormat);
    }
  /**
   * Keeps interiorException as the wrapped cause next to the code and message.
   */
  public EElSSHSubsystemHandlerError(int code, String msg, Exception interiorException)
    {
    super(code, msg, interiorException);
    }
  public EElSSHSubsystemHandlerError(int code, String msg, int minorCode)
    {
    super(code, msg, minorCode);
    }
  public EElSSHSubsystemHandlerError(int code, String msg, int minorCode, int srcPos)
    {
    super(code, msg, minorCode, srcPos);
    }
  public EElSSHSubsystemHandlerError(int code, String msg, int minorCode, int srcPos, int srcLine)
    {
    super(code, msg, minorCode, srcPos, srcLine);
    }
  public EElSSHSubsystemHandlerError(int code, String msg, int minorCode, int srcPos, int srcLine, int srcCol)
    {
    super(code, msg, minorCode, srcPos, srcLine, srcCol);
    }
  public EElSSHSubsystemHandlerError(int code, String msg, int minorCode, String srcFile)
    {
    super(code, msg, minorCode, srcFile);
    }
  public EElSSHSubsystemHandlerError(int code, String msg, String srcFile)
    {
    super(code, msg, srcFile);
    }
  public EElSSHSubsystemHandlerError(int code, String msg, String srcFile, int minorCode)
    {
    super(code, msg, srcFile, minorCode);
    }
  public EElSSHSubsystemHandlerError(int code, String msg, String srcFile, int minorCode, int srcPos)
    {
    super(code, msg, srcFile, minorCode, srcPos);
    }
  public EElSSHSubsystemHandlerError(int code, String msg, String srcFile, String srcRoutine)
    {
    super(code, msg, srcFile, srcRoutine);
    }
  /**
   * Takes a Throwable rather than an Exception, so any throwable can be wrapped.
   */
  public EElSSHSubsystemHandlerError(String msg, Throwable interiorException)
    {
    super(msg, interiorException);
    }
  public EElSSHSubsystemHandlerError(Throwable interiorException)
    {
    super(interiorException);
    }
  public EElSSHSubsystemHandlerError(String msg)
    {
    super(msg);
    }
  /**
   * Forwards the message together with its argument array to the matching base constructor.
   */
  public EElSSHSubsystemHandlerError(String msg, Object[] args)
    {
    super(msg, args);
    }
  /**
   * Runs when the class is first loaded, before any constructor.
   */
  static
    {
    fpc_init_typed_consts_helper();
    }
  
  public static void fpc_init_typed_consts_helper()
    {
    }
  }
