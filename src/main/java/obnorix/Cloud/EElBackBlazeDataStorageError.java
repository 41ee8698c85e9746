/*
 * Defines the exception raised for data storage failures of the BackBlaze storage backend. As a
 * subclass of EElDataStorageError, it is caught by generic storage handlers too. It holds no
 * state: each constructor passes its arguments as they are to the parent constructor with the same
 * signature. Class initialization calls a helper whose body is empty.
 */
package obnorix.Cloud;

public class EElBackBlazeDataStorageError extends EElDataStorageError
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Leaves the message, codes and cause at whatever EElDataStorageError sets by default.
   */
  public EElBackBlazeDataStorageError()
  {
  }

  /**
   * The second int here is innerExceptionKind, so argument order picks the overload. For example,
   * (5, 2, "m") binds here, while (5, "m", 2) binds to the errCode overload.
   */
  public EElBackBlazeDataStorageError(int innerExceptionCode, int innerExceptionKind, String message)
  {
    super(innerExceptionCode, innerExceptionKind, message);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, int errCode)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode, errKind);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, int argument, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, argument, stringPrm);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, stringPrm);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, String typeName, String className)
  {
    super(innerExceptionCode, innerExceptionKind, message, typeName, className);
  }

  /**
   * A (code, message) pair binds here and is treated as an inner exception code. In
   * EElBackBlazeServerError, by contrast, the same (int, String) shape is the HTTP status
   * constructor.
   */
  public EElBackBlazeDataStorageError(int innerExceptionCode, String message)
  {
    super(innerExceptionCode, message);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, int errCode)
  {
    super(innerExceptionCode, message, errCode);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, message, errCode, errKind);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, int errCode, int errKind, int position)
  {
    super(innerExceptionCode, message, errCode, errKind, position);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, int errCode, int errKind, int position, int curr)
  {
    super(innerExceptionCode, message, errCode, errKind, position, curr);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, int errCode, String stringPrm)
  {
    super(innerExceptionCode, message, errCode, stringPrm);
  }

  /**
   * A bare null third argument fits both this Exception overload and the (int, String, String)
   * overload, so the call must cast it to compile.
   */
  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, Exception e)
  {
    super(innerExceptionCode, message, e);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, String stringPrm)
  {
    super(innerExceptionCode, message, stringPrm);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, String typeName, int articlePath)
  {
    super(innerExceptionCode, message, typeName, articlePath);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, String typeName, int articlePath, int partPosition)
  {
    super(innerExceptionCode, message, typeName, articlePath, partPosition);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, String typeName, String className)
  {
    super(innerExceptionCode, message, typeName, className);
  }

  public EElBackBlazeDataStorageError(int innerExceptionCode, String message, boolean third)
  {
    super(innerExceptionCode, message, third);
  }

  public EElBackBlazeDataStorageError(String message)
  {
    super(message);
  }

  public EElBackBlazeDataStorageError(String message, Throwable e)
  {
    super(message, e);
  }

  /**
   * The array is forwarded unformatted; any use of it happens in the parent.
   */
  public EElBackBlazeDataStorageError(String message, Object[] args)
  {
    super(message, args);
  }

  public EElBackBlazeDataStorageError(Throwable e)
  {
    super(e);
  }

  /**
   * Empty body, so the static block's call to it changes no state.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

}
