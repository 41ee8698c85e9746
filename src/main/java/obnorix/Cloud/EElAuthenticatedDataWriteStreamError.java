/*
 * Defines an exception type for errors raised by the authenticated data write stream, built
 * entirely on EObnoRixError. Each constructor hands its arguments straight to the matching base
 * constructor, so the base class alone decides how codes, kinds, positions and causes are stored
 * and reported. The only other code is a static initializer that calls an empty helper once, when
 * the class is first initialized.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for failures of the authenticated data write stream. It adds no state and every
 * constructor forwards its arguments unchanged to EObnoRixError.
 */
public class EElAuthenticatedDataWriteStreamError extends EObnoRixError
{
  /**
   * Runs once, when the JVM initializes this class. Because the helper body below is empty, this
   * block changes no state.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Leaves all error details at the defaults chosen by EObnoRixError.
   */
  public EElAuthenticatedDataWriteStreamError()
  {
  }

  /**
   * In the overloads that start with two ints, the second int is innerExceptionKind, so argument
   * order picks the overload. For example, (7, 3, "m") lands here, while (7, "m", 3) goes to the
   * errCode overload further down.
   */
  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, int innerExceptionKind, String message)
  {
    super(innerExceptionCode, innerExceptionKind, message);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, int innerExceptionKind, String message, int errCode)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, int innerExceptionKind, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode, errKind);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, int innerExceptionKind, String message, int argument, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, argument, stringPrm);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, int innerExceptionKind, String message, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, stringPrm);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, int innerExceptionKind, String message, String typeName, String className)
  {
    super(innerExceptionCode, innerExceptionKind, message, typeName, className);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message)
  {
    super(innerExceptionCode, message);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, int errCode)
  {
    super(innerExceptionCode, message, errCode);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, message, errCode, errKind);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, int errCode, int errKind, int position)
  {
    super(innerExceptionCode, message, errCode, errKind, position);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, int errCode, int errKind, int position, int curr)
  {
    super(innerExceptionCode, message, errCode, errKind, position, curr);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, int errCode, String stringPrm)
  {
    super(innerExceptionCode, message, errCode, stringPrm);
  }

  /**
   * A bare null third argument fits both this Exception overload and the (int, String, String)
   * overload below, so such a call does not compile unless the null is cast to one of the two
   * types.
   */
  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, Exception e)
  {
    super(innerExceptionCode, message, e);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, String stringPrm)
  {
    super(innerExceptionCode, message, stringPrm);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, String typeName, int articlePath)
  {
    super(innerExceptionCode, message, typeName, articlePath);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, String typeName, int articlePath, int partPosition)
  {
    super(innerExceptionCode, message, typeName, articlePath, partPosition);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, String typeName, String className)
  {
    super(innerExceptionCode, message, typeName, className);
  }

  public EElAuthenticatedDataWriteStreamError(int innerExceptionCode, String message, boolean third)
  {
    super(innerExceptionCode, message, third);
  }

  public EElAuthenticatedDataWriteStreamError(String message)
  {
    super(message);
  }

  public EElAuthenticatedDataWriteStreamError(String message, Throwable e)
  {
    super(message, e);
  }

  /**
   * The args array is passed on untouched, so any formatting or storage of it happens in
   * EObnoRixError.
   */
  public EElAuthenticatedDataWriteStreamError(String message, Object[] args)
  {
    super(message, args);
  }

  /**
   * Only a cause is given here, so every other error detail is left to EObnoRixError.
   */
  public EElAuthenticatedDataWriteStreamError(Throwable e)
  {
    super(e);
  }

  /**
   * Has an empty body, so calling it from the static block or anywhere else has no effect.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

}
