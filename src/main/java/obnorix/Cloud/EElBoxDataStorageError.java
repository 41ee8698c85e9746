/*
 * Defines the exception for data storage failures of the Box backend, a subclass of
 * EElDataStorageError that keeps no fields of its own. Most constructors forward their arguments
 * unchanged to the parent. Two constructors take formatting arguments instead: they build the
 * final message with SBStrUtils.format and pass only the code and that finished text upward. A
 * static initializer calls an empty helper once, at class load.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;

public class EElBoxDataStorageError extends EElDataStorageError
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElBoxDataStorageError()
  {
  }

  /**
   * The second int is innerExceptionKind, so (5, 2, "m") binds here, while (5, "m", 2) binds to
   * the errCode overload.
   */
  public EElBoxDataStorageError(int innerExceptionCode, int innerExceptionKind, String message)
  {
    super(innerExceptionCode, innerExceptionKind, message);
  }

  public EElBoxDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, int errCode)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode);
  }

  public EElBoxDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode, errKind);
  }

  public EElBoxDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, int argument, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, argument, stringPrm);
  }

  public EElBoxDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, stringPrm);
  }

  public EElBoxDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, String typeName, String className)
  {
    super(innerExceptionCode, innerExceptionKind, message, typeName, className);
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message)
  {
    super(innerExceptionCode, message);
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message, int errCode)
  {
    super(innerExceptionCode, message, errCode);
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, message, errCode, errKind);
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message, int errCode, int errKind, int position)
  {
    super(innerExceptionCode, message, errCode, errKind, position);
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message, int errCode, int errKind, int position, int curr)
  {
    super(innerExceptionCode, message, errCode, errKind, position, curr);
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message, int errCode, String stringPrm)
  {
    super(innerExceptionCode, message, errCode, stringPrm);
  }

  /**
   * A bare null third argument fits this Exception overload, the String one and the Object[] one,
   * so the call must cast the null to choose among them.
   */
  public EElBoxDataStorageError(int innerExceptionCode, String message, Exception e)
  {
    super(innerExceptionCode, message, e);
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message, String stringPrm)
  {
    super(innerExceptionCode, message, stringPrm);
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message, String typeName, int articlePath)
  {
    super(innerExceptionCode, message, typeName, articlePath);
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message, String typeName, int articlePath, int partPosition)
  {
    super(innerExceptionCode, message, typeName, articlePath, partPosition);
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message, String typeName, String className)
  {
    super(innerExceptionCode, message, typeName, className);
  }

  /**
   * The message is formatted here before the parent sees it, whereas the (String, Object[])
   * overload further down hands its array up unformatted.
   */
  public EElBoxDataStorageError(int innerExceptionCode, String message, Object[] args)
  {
    super(innerExceptionCode, SBStrUtils.format(message, args));
  }

  /**
   * arg and arg2 become the first and second formatting arguments. Java prefers the more specific
   * overload, so two String extras bind to the typeName and className overload, and a String
   * followed by an int binds to the articlePath one. This overload is reached only when the two
   * extras match no more specific signature.
   */
  public EElBoxDataStorageError(int innerExceptionCode, String message, Object arg, Object arg2)
  {
    super(innerExceptionCode, SBStrUtils.format(message, new Object[] {arg, arg2}));
  }

  public EElBoxDataStorageError(int innerExceptionCode, String message, boolean third)
  {
    super(innerExceptionCode, message, third);
  }

  public EElBoxDataStorageError(String message)
  {
    super(message);
  }

  public EElBoxDataStorageError(String message, Throwable e)
  {
    super(message, e);
  }

  public EElBoxDataStorageError(String message, Object[] args)
  {
    super(message, args);
  }

  public EElBoxDataStorageError(Throwable e)
  {
    super(e);
  }

  /**
   * Has an empty body, so calling it from the static block has no effect.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

}
