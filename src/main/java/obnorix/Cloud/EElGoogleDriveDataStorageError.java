/*
 * Declares the exception type for data-storage failures specific to Google Drive, derived from
 * EElDataStorageError so that handlers of either type catch it. No state is added; each
 * constructor delegates to the EElDataStorageError constructor whose parameters match its own.
 */
package obnorix.Cloud;

public class EElGoogleDriveDataStorageError extends EElDataStorageError
{
 /**
  * The static block calls a helper with an empty body, so class loading does nothing beyond the
  * Java defaults.
  */
 static
 {
  fpc_init_typed_consts_helper();
 }

 public EElGoogleDriveDataStorageError()
 {
 }

 /**
  * Argument order decides the overload: (code, 2, text) comes here with 2 as the sub-code, while
  * (code, text, 2) goes to the (int,String,int) constructor and (code, text, 2, 9) to the format
  * form with one int argument.
  */
 public EElGoogleDriveDataStorageError(int code,int subCode,String msg)
 {
  super(code,subCode,msg);
 }

 public EElGoogleDriveDataStorageError(int code,int subCode,String format,int arg)
 {
  super(code,subCode,format,arg);
 }

 public EElGoogleDriveDataStorageError(int code,int subCode,String format,int arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElGoogleDriveDataStorageError(int code,int subCode,String format,int arg1,int arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElGoogleDriveDataStorageError(int code,int subCode,String format,String arg)
 {
  super(code,subCode,format,arg);
 }

 public EElGoogleDriveDataStorageError(int code,int subCode,String format,String arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElGoogleDriveDataStorageError(int code,String msg)
 {
  super(code,msg);
 }

 public EElGoogleDriveDataStorageError(int code,String msg,int subCode)
 {
  super(code,msg,subCode);
 }

 public EElGoogleDriveDataStorageError(int code,String format,int subCode,int arg1)
 {
  super(code,format,subCode,arg1);
 }

 public EElGoogleDriveDataStorageError(int code,String format,int subCode,int arg1,int arg2)
 {
  super(code,format,subCode,arg1,arg2);
 }

 public EElGoogleDriveDataStorageError(int code,String format,int subCode,int arg1,int arg2,int arg3)
 {
  super(code,format,subCode,arg1,arg2,arg3);
 }

 public EElGoogleDriveDataStorageError(int code,String format,int subCode,String arg)
 {
  super(code,format,subCode,arg);
 }

 /**
  * The inner error must be an Exception; a Throwable cause without a code uses the
  * (String,Throwable) form.
  */
 public EElGoogleDriveDataStorageError(int code,String s,Exception inner)
 {
  super(code,s,inner);
 }

 public EElGoogleDriveDataStorageError(int code,String format,String arg)
 {
  super(code,format,arg);
 }

 /**
  * Here the sub-code follows the string argument, so (code, fmt, "x", 4) uses 4 as the sub-code
  * rather than as a format argument.
  */
 public EElGoogleDriveDataStorageError(int code,String format,String arg,int subCode)
 {
  super(code,format,arg,subCode);
 }

 public EElGoogleDriveDataStorageError(int code,String format,String arg,int subCode,int arg2)
 {
  super(code,format,arg,subCode,arg2);
 }

 public EElGoogleDriveDataStorageError(int code,String format,String arg1,String arg2)
 {
  super(code,format,arg1,arg2);
 }

 public EElGoogleDriveDataStorageError(int code,String s,boolean isHttp)
 {
  super(code,s,isHttp);
 }

 public EElGoogleDriveDataStorageError(String msg)
 {
  super(msg);
 }

 public EElGoogleDriveDataStorageError(String msg,Throwable cause)
 {
  super(msg,cause);
 }

 public EElGoogleDriveDataStorageError(String message,Object[] params)
 {
  super(message,params);
 }

 public EElGoogleDriveDataStorageError(Throwable cause)
 {
  super(cause);
 }

 public static void fpc_init_typed_consts_helper()
 {}

} /* class EElGoogleDriveDataStorageError */
