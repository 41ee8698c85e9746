/*
 * Defines the exception raised for KMIP errors, such as the invalid key wrapping specifications,
 * unknown wrapping methods and bad type casts reported by the classes below. It adds no fields or
 * logic of its own. Every constructor hands its arguments, in the same order, to the EObnoRixError
 * constructor with the matching parameter list, so codes, inner codes, positions, severities,
 * module numbers, inner data and correction hints are all kept and reported by EObnoRixError. The
 * classes below raise it only through the single-message constructor.
 */
package obnorix.KMIPCommon;

import obnorix.Base.EObnoRixError;

public class EElKMIPError extends EObnoRixError
{

  /**
   * Runs the empty helper once when the class is loaded, so it sets no state.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }


  /**
   * Relies on the EObnoRixError no-argument constructor for every field.
   */
  public EElKMIPError()
  {
  }


  public EElKMIPError(int AExceptionCode, String Attributes)
  {
    super(AExceptionCode, Attributes);
  }


  public EElKMIPError(int AExceptionCode, String Attributes, int AInnerExceptionCode)
  {
    super(AExceptionCode, Attributes, AInnerExceptionCode);
  }


  public EElKMIPError(int AExceptionCode, String Attributes, int AInnerExceptionCode, int ErrorPos)
  {
    super(AExceptionCode, Attributes, AInnerExceptionCode, ErrorPos);
  }


  public EElKMIPError(int AExceptionCode, String Attributes, int AInnerExceptionCode, int ErrorPos, int ErrorSeverity)
  {
    super(AExceptionCode, Attributes, AInnerExceptionCode, ErrorPos, ErrorSeverity);
  }


  public EElKMIPError(int AExceptionCode, String Attributes, int AInnerExceptionCode, int ErrorPos, int ErrorSeverity, int AModule)
  {
    super(AExceptionCode, Attributes, AInnerExceptionCode, ErrorPos, ErrorSeverity, AModule);
  }


  public EElKMIPError(int AExceptionCode, String Attributes, int AInnerExceptionCode, String AInnerExceptionData)
  {
    super(AExceptionCode, Attributes, AInnerExceptionCode, AInnerExceptionData);
  }


  public EElKMIPError(int AExceptionCode, String Attributes, String AInnerExceptionData)
  {
    super(AExceptionCode, Attributes, AInnerExceptionData);
  }


  public EElKMIPError(int AExceptionCode, String Attributes, String AInnerExceptionData, int ErrorSeverity)
  {
    super(AExceptionCode, Attributes, AInnerExceptionData, ErrorSeverity);
  }


  public EElKMIPError(int AExceptionCode, String Attributes, String AInnerExceptionData, int ErrorSeverity, int AModule)
  {
    super(AExceptionCode, Attributes, AInnerExceptionData, ErrorSeverity, AModule);
  }


  public EElKMIPError(int AExceptionCode, String Attributes, String AInnerExceptionData, String ErrorCorrectionHint)
  {
    super(AExceptionCode, Attributes, AInnerExceptionData, ErrorCorrectionHint);
  }


  /**
   * Msg and Args go to EObnoRixError together, and any formatting of Msg with Args happens there.
   */
  public EElKMIPError(String Msg, Object[] Args)
  {
    super(Msg, Args);
  }


  public EElKMIPError(String Msg, Throwable ExceptAddr)
  {
    super(Msg, ExceptAddr);
  }


  public EElKMIPError(Throwable Cause)
  {
    super(Cause);
  }


  /**
   * The key wrapping specification and the Activate request and response classes use this form for
   * their validation failures.
   */
  public EElKMIPError(String Msg)
  {
    super(Msg);
  }


  /**
   * The boolean ts is passed through unchanged, and its meaning is defined by EObnoRixError.
   */
  public EElKMIPError(int aExceptionCode, String attributes, boolean ts)
  {
    super(aExceptionCode, attributes, ts);
  }


  /**
   * Overloads from here on take an extra integer code right after the exception code, and each
   * forwards its arguments in the order given.
   */
  public EElKMIPError(int AExceptionCode, int AExtraCode, String Attributes)
  {
    super(AExceptionCode, AExtraCode, Attributes);
  }


  public EElKMIPError(int AExceptionCode, int AExtraCode, String Attributes, int AInnerExceptionCode)
  {
    super(AExceptionCode, AExtraCode, Attributes, AInnerExceptionCode);
  }


  public EElKMIPError(int AExceptionCode, int AExtraCode, String Attributes, int AInnerExceptionCode, int ErrorPos)
  {
    super(AExceptionCode, AExtraCode, Attributes, AInnerExceptionCode, ErrorPos);
  }


  public EElKMIPError(int AExceptionCode, int AExtraCode, String Attributes, int AInnerExceptionCode, String AInnerExceptionData)
  {
    super(AExceptionCode, AExtraCode, Attributes, AInnerExceptionCode, AInnerExceptionData);
  }


  public EElKMIPError(int AExceptionCode, int AExtraCode, String Attributes, String AInnerExceptionData)
  {
    super(AExceptionCode, AExtraCode, Attributes, AInnerExceptionData);
  }


  public EElKMIPError(int AExceptionCode, int AExtraCode, String Attributes, String AInnerExceptionData, String ErrorCorrectionHint)
  {
    super(AExceptionCode, AExtraCode, Attributes, AInnerExceptionData, ErrorCorrectionHint);
  }


  /**
   * Passes the causing exception object itself to EObnoRixError instead of an inner code.
   */
  public EElKMIPError(int AExceptionCode, String Attributes, Exception AInnerException)
  {
    super(AExceptionCode, Attributes, AInnerException);
  }
}
