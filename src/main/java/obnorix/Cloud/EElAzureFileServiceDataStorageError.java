/*
 * Defines the exception type for data storage failures of the Azure file service. It extends
 * EElDataStorageError, so any handler that catches EElDataStorageError also receives it. Every
 * constructor forwards its arguments unchanged to the parent constructor with the same parameter
 * list, and the class keeps no fields of its own. A static initializer calls an empty helper once,
 * when the class is first loaded.
 */
package obnorix.Cloud;

public class EElAzureFileServiceDataStorageError extends EElDataStorageError
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Passes nothing up, so every error detail keeps the default that EElDataStorageError chooses.
   */
  public EElAzureFileServiceDataStorageError()
  {
  }

  /**
   * In the two-int overloads the second int is innerExceptionKind. So (5, 2, "m") resolves here,
   * whereas (5, "m", 2) resolves to the errCode overload.
   */
  public EElAzureFileServiceDataStorageError(int innerExceptionCode, int innerExceptionKind, String message)
  {
    super(innerExceptionCode, innerExceptionKind, message);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, int errCode)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode, errKind);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, int argument, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, argument, stringPrm);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, stringPrm);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, int innerExceptionKind, String message, String typeName, String className)
  {
    super(innerExceptionCode, innerExceptionKind, message, typeName, className);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message)
  {
    super(innerExceptionCode, message);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, int errCode)
  {
    super(innerExceptionCode, message, errCode);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, message, errCode, errKind);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, int errCode, int errKind, int position)
  {
    super(innerExceptionCode, message, errCode, errKind, position);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, int errCode, int errKind, int position, int curr)
  {
    super(innerExceptionCode, message, errCode, errKind, position, curr);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, int errCode, String stringPrm)
  {
    super(innerExceptionCode, message, errCode, stringPrm);
  }

  /**
   * A bare null third argument fits both this Exception overload and the (int, String, String)
   * overload, so the call needs a cast to compile.
   */
  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, Exception e)
  {
    super(innerExceptionCode, message, e);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, String stringPrm)
  {
    super(innerExceptionCode, message, stringPrm);
  }

  /**
   * This (int, String, String, int) form puts the int last, as articlePath. Swapping the two, as
   * in (int, String, int, String), selects the errCode and stringPrm overload instead.
   */
  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, String typeName, int articlePath)
  {
    super(innerExceptionCode, message, typeName, articlePath);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, String typeName, int articlePath, int partPosition)
  {
    super(innerExceptionCode, message, typeName, articlePath, partPosition);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, String typeName, String className)
  {
    super(innerExceptionCode, message, typeName, className);
  }

  public EElAzureFileServiceDataStorageError(int innerExceptionCode, String message, boolean third)
  {
    super(innerExceptionCode, message, third);
  }

  public EElAzureFileServiceDataStorageError(String message)
  {
    super(message);
  }

  public EElAzureFileServiceDataStorageError(String message, Throwable e)
  {
    super(message, e);
  }

  /**
   * The array goes to the parent unchanged; this class does no formatting of its own.
   */
  public EElAzureFileServiceDataStorageError(String message, Object[] args)
  {
    super(message, args);
  }

  public EElAzureFileServiceDataStorageError(Throwable e)
  {
    super(e);
  }

  /**
   * Has an empty body, so invoking it from the static block changes no state.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

}
