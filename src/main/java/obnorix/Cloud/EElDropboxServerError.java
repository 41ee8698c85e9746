/*
 * Represents an error reply from the Dropbox service and keeps its HTTP status and text, plus the
 * error tag, summary and user message taken from the reply body. The three HTTP constructors fix
 * the error code at 129029, use the HTTP status as the sub-code, and let SBDropboxDataStorage
 * build the message text before the fields are filled. The remaining constructors only forward to
 * EObnoRixError and leave every field at its Java default, so the getters then return null strings
 * and a status of 0.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public class EElDropboxServerError extends EObnoRixError
{
 static
 {
  fpc_init_typed_consts_helper();
 }

 protected int FHttpStatus;
 protected String FHttpMessage;
 protected String FServerCode;
 protected String FServerSummary;
 protected String FServerMessage;

 /**
  * Because its parameters are (int, String), a call such as (404, "Not Found") binds here and
  * produces code 129029 with sub-code 404, not code 404; the three server fields are set to the
  * empty string.
  */
 public EElDropboxServerError(int httpStatus, String httpMessage)
 {
  super(129029, httpStatus, SBDropboxDataStorage.formatWithHttp(httpStatus, httpMessage));
  FHttpStatus = httpStatus; FHttpMessage = httpMessage;
  FServerCode = SBStrUtils.EmptyString; FServerSummary = SBStrUtils.EmptyString; FServerMessage = SBStrUtils.EmptyString;
 } /* EElDropboxServerError.Create */

 /**
  * Used for a body that is not JSON: the raw body text becomes the server message, while the code
  * and summary stay empty.
  */
 public EElDropboxServerError(int httpStatus, String httpMessage, String returnedData)
 {
  super(129029, httpStatus, SBDropboxDataStorage.formatWithText(httpStatus, httpMessage, returnedData));
  FHttpStatus = httpStatus; FHttpMessage = httpMessage;
  FServerCode = SBStrUtils.EmptyString; FServerSummary = SBStrUtils.EmptyString; FServerMessage = returnedData;
 } /* EElDropboxServerError.Create */

 public EElDropboxServerError(int httpStatus, String httpMessage, TElJsonEntity returnedData)
 {
  super(129029, httpStatus, SBDropboxDataStorage.formatWithJson(httpStatus, httpMessage, returnedData));
  FHttpStatus = httpStatus; FHttpMessage = httpMessage;
  FServerCode = SBStrUtils.EmptyString; FServerSummary = SBStrUtils.EmptyString; FServerMessage = SBStrUtils.EmptyString;
  
  // Only a JSON object is inspected; an array, another entity or null fails instanceof and leaves
  // all three server fields empty. A missing error_summary or user_message key falls back to the
  // empty string.
  if (returnedData instanceof TElJsonObject)
  {
   TElJsonObject rootObj = (TElJsonObject) returnedData;
   FServerSummary = rootObj.getStringValue("error_summary", SBStrUtils.EmptyString);
   FServerMessage = rootObj.getStringValue("user_message", SBStrUtils.EmptyString);

   // The code comes from the .tag member of the nested error object, e.g.
   // {"error":{".tag":"path"}} gives server code "path"; without that object the code stays empty.
   TElJsonObject errorObj = rootObj.getObjectIfExists("error");
   if (errorObj != null)
   {
    FServerCode = errorObj.getStringValue(".tag");
   } /* if */
  } /* if */
 } /* EElDropboxServerError.Create */

 /**
  * Leaves every field unassigned, so getHttpStatus returns 0 and the string getters return null.
  */
 public EElDropboxServerError()
 {
 }

 public EElDropboxServerError(int code,int subCode,String msg)
 {
  super(code,subCode,msg);
 }

 public EElDropboxServerError(int code,int subCode,String format,int arg)
 {
  super(code,subCode,format,arg);
 }

 public EElDropboxServerError(int code,int subCode,String format,int arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElDropboxServerError(int code,int subCode,String format,int arg1,int arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElDropboxServerError(int code,int subCode,String format,String arg)
 {
  super(code,subCode,format,arg);
 }

 public EElDropboxServerError(int code,int subCode,String format,String arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElDropboxServerError(int code,String msg,int subCode)
 {
  super(code,msg,subCode);
 }

 public EElDropboxServerError(int code,String format,int subCode,int arg1)
 {
  super(code,format,subCode,arg1);
 }

 public EElDropboxServerError(int code,String format,int subCode,int arg1,int arg2)
 {
  super(code,format,subCode,arg1,arg2);
 }

 public EElDropboxServerError(int code,String format,int subCode,int arg1,int arg2,int arg3)
 {
  super(code,format,subCode,arg1,arg2,arg3);
 }

 public EElDropboxServerError(int code,String format,int subCode,String arg)
 {
  super(code,format,subCode,arg);
 }

 public EElDropboxServerError(int code,String s,Exception inner)
 {
  super(code,s,inner);
 }

 public EElDropboxServerError(int code,String format,String arg,int subCode)
 {
  super(code,format,arg,subCode);
 }

 public EElDropboxServerError(int code,String format,String arg,int subCode,int arg2)
 {
  super(code,format,arg,subCode,arg2);
 }

 public EElDropboxServerError(int code,String format,String arg1,String arg2)
 {
  super(code,format,arg1,arg2);
 }

 public EElDropboxServerError(int code,String s,boolean isHttp)
 {
  super(code,s,isHttp);
 }

 public EElDropboxServerError(String msg)
 {
  super(msg);
 }

 public EElDropboxServerError(String msg,Throwable cause)
 {
  super(msg,cause);
 }

 public EElDropboxServerError(String message,Object[] params)
 {
  super(message,params);
 }

 public EElDropboxServerError(Throwable cause)
 {
  super(cause);
 }

 public static void fpc_init_typed_consts_helper()
 {}

 public String getHttpMessage()
 {
  return FHttpMessage;
 } /* getHttpMessage */

 public int getHttpStatus()
 {
  return FHttpStatus;
 } /* getHttpStatus */

 public String getServerCode()
 {
  return FServerCode;
 } /* getServerCode */

 public String getServerMessage()
 {
  return FServerMessage;
 } /* getServerMessage */

 public String getServerSummary()
 {
  return FServerSummary;
 } /* getServerSummary */

} /* class EElDropboxServerError */
