/*
 * Turns a Google Drive error JSON into an exception that keeps the reported code, description and
 * domain. The public JSON constructors route through parseServerError, which runs first so its
 * results can reach the super call, and the private constructor then fills both the message and
 * the fields from the same four-element array. When the errors list holds a single entry with a
 * non-empty reason, that entry overrides the top-level code and message; with more entries the
 * top-level values stay and only the message wording changes. Constructors other than the JSON
 * ones leave the three fields null.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;

public class EElGoogleDriveServerError extends EObnoRixError
{
 static
 {
  fpc_init_typed_consts_helper();
 }

 protected String FCode; /* string */
 protected String FDescription; /* string */
 protected String FDomain; /* string */

 /**
  * Passes 0 as the HTTP status, which becomes the sub-code of the base error.
  */
 public EElGoogleDriveServerError(int code, TElJsonObject json)
 {
  this(code, 0, json);
 } /* EElGoogleDriveServerError.Create */

 public EElGoogleDriveServerError(int code, int httpStatus, TElJsonObject json)
 {
  this(code, httpStatus, parseServerError(json));
 } /* EElGoogleDriveServerError.Create */

 // parts: pattern, code, description, domain, as parseServerError gives them.
 private EElGoogleDriveServerError(int code, int httpStatus, String[] parts)
 {
  // The pattern is formatted with parts[1] and parts[2], so the message shows the code and
  // description while the domain is stored but not printed.
  super(code, httpStatus, parts[0], parts[1], parts[2]);
  FCode = parts[1];
  FDescription = parts[2];
  FDomain = parts[3];
 }

 private static String[] parseServerError(TElJsonObject json)
 {
  // These defaults apply when json is null or lacks the keys, so the message then reads Code: <no
  // code> and Description: <no description>.
  String code_str = "<no code>";
  String descr_str = "<no description>";
  String domain_str = SBStrUtils.EmptyString;

  String err_pattern = "Google Drive server reports the following error.\r\nCode: %s\r\nDescription: %s";

  if (json != null)
  {
   code_str = json.getStringValue("code", "<no code>");
   descr_str = json.getStringValue("message", "<no description>");

   // An errors value that is absent or not an array is ignored, leaving the top-level values in
   // place.
   TElJsonEntity error_arr_val = json.getValueIfExists("errors");
   if ((error_arr_val != null) && (error_arr_val instanceof TElJsonArray))
   {
    TElJsonArray error_arr = (TElJsonArray) error_arr_val;
    // At most one entry counts as a single error; for example errors
    // [{"reason":"notFound","message":"File not found","domain":"global"}] yields code notFound,
    // description File not found and domain global.
    if (error_arr.getLength() <= 1)
    {
     TElJsonEntity reason_entity = error_arr.getItem(0);
     if (reason_entity instanceof TElJsonObject)
     {
      TElJsonObject reason_obj = (TElJsonObject) reason_entity;

      String reason_str = reason_obj.getStringValue("reason", SBStrUtils.EmptyString);
      // An empty reason keeps the top-level code and message, and the domain stays empty.
      if (!SBStrUtils.stringIsEmpty(reason_str))
      {
       code_str = reason_str;
       descr_str = reason_obj.getStringValue("message", "<no description>");
       domain_str = reason_obj.getStringValue("domain", SBStrUtils.EmptyString);
      } /* if */
     } /* if */
    }
    else
    {
     // With two or more entries, the code and description remain the top-level code and message,
     // and only the heading switches to the multiple-errors summary.
     err_pattern = "Google Drive server reports multiple errors. The summary is below.\r\nCode: %s\r\nDescription: %s";
    } /* if */
   } /* if */

  } /* if */

  return new String[] { err_pattern, code_str, descr_str, domain_str };
 }

 public EElGoogleDriveServerError()
 {
 }

 public EElGoogleDriveServerError(int code,int subCode,String msg)
 {
  super(code,subCode,msg);
 }

 public EElGoogleDriveServerError(int code,int subCode,String format,int arg)
 {
  super(code,subCode,format,arg);
 }

 public EElGoogleDriveServerError(int code,int subCode,String format,int arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElGoogleDriveServerError(int code,int subCode,String format,int arg1,int arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElGoogleDriveServerError(int code,int subCode,String format,String arg)
 {
  super(code,subCode,format,arg);
 }

 public EElGoogleDriveServerError(int code,int subCode,String format,String arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElGoogleDriveServerError(int code,String msg)
 {
  super(code,msg);
 }

 public EElGoogleDriveServerError(int code,String msg,int subCode)
 {
  super(code,msg,subCode);
 }

 public EElGoogleDriveServerError(int code,String format,int subCode,int arg1)
 {
  super(code,format,subCode,arg1);
 }

 public EElGoogleDriveServerError(int code,String format,int subCode,int arg1,int arg2)
 {
  super(code,format,subCode,arg1,arg2);
 }

 public EElGoogleDriveServerError(int code,String format,int subCode,int arg1,int arg2,int arg3)
 {
  super(code,format,subCode,arg1,arg2,arg3);
 }

 public EElGoogleDriveServerError(int code,String format,int subCode,String arg)
 {
  super(code,format,subCode,arg);
 }

 public EElGoogleDriveServerError(int code,String s,Exception inner)
 {
  super(code,s,inner);
 }

 public EElGoogleDriveServerError(int code,String format,String arg)
 {
  super(code,format,arg);
 }

 public EElGoogleDriveServerError(int code,String format,String arg,int subCode)
 {
  super(code,format,arg,subCode);
 }

 public EElGoogleDriveServerError(int code,String format,String arg,int subCode,int arg2)
 {
  super(code,format,arg,subCode,arg2);
 }

 public EElGoogleDriveServerError(int code,String format,String arg1,String arg2)
 {
  super(code,format,arg1,arg2);
 }

 public EElGoogleDriveServerError(int code,String s,boolean isHttp)
 {
  super(code,s,isHttp);
 }

 public EElGoogleDriveServerError(String msg)
 {
  super(msg);
 }

 public EElGoogleDriveServerError(String msg,Throwable cause)
 {
  super(msg,cause);
 }

 public EElGoogleDriveServerError(String message,Object[] params)
 {
  super(message,params);
 }

 public EElGoogleDriveServerError(Throwable cause)
 {
  super(cause);
 }

 public static void fpc_init_typed_consts_helper()
 {}

 public String getCode()
 {
  return FCode;
 } /* getCode */

 public String getDescription()
 {
  return FDescription;
 } /* getDescription */


} /* class EElGoogleDriveServerError */
