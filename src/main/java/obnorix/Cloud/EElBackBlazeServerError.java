/*
 * Represents an error reply from the BackBlaze service. It records the HTTP status and reason
 * phrase, plus the code and message found in a JSON reply body. The two HTTP constructors get the
 * exception text from SBBackBlazeDataStorage, pass it to EObnoRixError with 129029 as the inner
 * code and the status as the kind, and then set the four fields. The entity form also reads the
 * code and message keys when the entity is a JSON object. All other constructors forward to the
 * base unchanged, and the getters read the fields back.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public class EElBackBlazeServerError extends EObnoRixError
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElBackBlazeServerError()
  {
  }

  public EElBackBlazeServerError(int innerExceptionCode, int innerExceptionKind, String message)
  {
    super(innerExceptionCode, innerExceptionKind, message);
  }

  public EElBackBlazeServerError(int innerExceptionCode, int innerExceptionKind, String message, int errCode)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode);
  }

  public EElBackBlazeServerError(int innerExceptionCode, int innerExceptionKind, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, innerExceptionKind, message, errCode, errKind);
  }

  public EElBackBlazeServerError(int innerExceptionCode, int innerExceptionKind, String message, int argument, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, argument, stringPrm);
  }

  public EElBackBlazeServerError(int innerExceptionCode, int innerExceptionKind, String message, String stringPrm)
  {
    super(innerExceptionCode, innerExceptionKind, message, stringPrm);
  }

  public EElBackBlazeServerError(int innerExceptionCode, int innerExceptionKind, String message, String typeName, String className)
  {
    super(innerExceptionCode, innerExceptionKind, message, typeName, className);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, int errCode)
  {
    super(innerExceptionCode, message, errCode);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, int errCode, int errKind)
  {
    super(innerExceptionCode, message, errCode, errKind);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, int errCode, int errKind, int position)
  {
    super(innerExceptionCode, message, errCode, errKind, position);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, int errCode, int errKind, int position, int curr)
  {
    super(innerExceptionCode, message, errCode, errKind, position, curr);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, int errCode, String stringPrm)
  {
    super(innerExceptionCode, message, errCode, stringPrm);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, Exception e)
  {
    super(innerExceptionCode, message, e);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, String stringPrm)
  {
    super(innerExceptionCode, message, stringPrm);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, String typeName, int articlePath)
  {
    super(innerExceptionCode, message, typeName, articlePath);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, String typeName, int articlePath, int partPosition)
  {
    super(innerExceptionCode, message, typeName, articlePath, partPosition);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, String typeName, String className)
  {
    super(innerExceptionCode, message, typeName, className);
  }

  public EElBackBlazeServerError(int innerExceptionCode, String message, boolean third)
  {
    super(innerExceptionCode, message, third);
  }

  public EElBackBlazeServerError(String message)
  {
    super(message);
  }

  public EElBackBlazeServerError(String message, Throwable e)
  {
    super(message, e);
  }

  public EElBackBlazeServerError(String message, Object[] args)
  {
    super(message, args);
  }

  public EElBackBlazeServerError(Throwable e)
  {
    super(e);
  }
  /**
   * Assigned only in the two HTTP constructors; errors built any other way report status 0 and
   * null strings from the getters.
   */
  protected int FHttpStatus;
  protected String FHttpMessage;
  protected String FServerCode;
  protected String FServerMessage;
  /**
   * Any call with just an int and a String reaches this constructor, so the int is taken as an
   * HTTP status and the server fields stay empty.
   */
  public EElBackBlazeServerError(int httpStatusCode, String httpStatusMessage)
  {
    // 129029 goes in as the inner exception code for every HTTP error of this class, and the
    // status fills the kind slot.
    super(129029, httpStatusCode, SBBackBlazeDataStorage.formatWithHttp(httpStatusCode, httpStatusMessage));
    FHttpStatus = httpStatusCode;
    FHttpMessage = httpStatusMessage;
    FServerCode = SBStrUtils.EmptyString;
    FServerMessage = SBStrUtils.EmptyString;
  }

  public EElBackBlazeServerError(int httpStatusCode, String httpStatusMessage, TElJsonEntity entity)
  {
    // The entity is handed to formatWithJson as given; only the field extraction below depends on
    // its type.
    super(129029, httpStatusCode, SBBackBlazeDataStorage.formatWithJson(httpStatusCode, httpStatusMessage, entity));
    FHttpStatus = httpStatusCode;
    FHttpMessage = httpStatusMessage;
    FServerCode = SBStrUtils.EmptyString;
    FServerMessage = SBStrUtils.EmptyString;
    // A null entity, or any entity that is not a TElJsonObject, fails this test and leaves both
    // server fields empty. For an object such as {"code":"x","message":"y"}, they become x and y,
    // and a missing key yields the empty-string default.
    if (entity instanceof TElJsonObject)
    {
      final TElJsonObject jsonObject = (TElJsonObject)entity;
      FServerCode = jsonObject.getStringValue("code", SBStrUtils.EmptyString);
      FServerMessage = jsonObject.getStringValue("message", SBStrUtils.EmptyString);
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public String getHttpMessage()
  {
    return FHttpMessage;
  }

  public int getHttpStatus()
  {
    return FHttpStatus;
  }

  public String getServerCode()
  {
    // Empty when the entity was not a JSON object or had no code key; null for errors not built by
    // an HTTP constructor.
    return FServerCode;
  }

  public String getServerMessage()
  {
    return FServerMessage;
  }

}
