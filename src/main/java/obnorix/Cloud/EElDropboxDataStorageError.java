/*
 * Supplies a distinct exception type for data-storage failures on the Dropbox side, catchable
 * either as itself or as the EElDataStorageError it extends. It holds no fields, and each
 * constructor passes its arguments to the EElDataStorageError constructor of the same shape.
 */
package obnorix.Cloud;

public class EElDropboxDataStorageError extends EElDataStorageError
{
 /**
  * Calls the empty helper at class load, so initializing the class does no extra work.
  */
 static
 {
  fpc_init_typed_consts_helper();
 }

 public EElDropboxDataStorageError()
 {
 }

 /**
  * Overloads are resolved by argument types and order: (code, 3, text) arrives here with 3 as
  * sub-code, while (code, text, 3) reaches the (int,String,int) constructor and (code, text, 3, 4)
  * the format form taking one int argument.
  */
 public EElDropboxDataStorageError(int code,int subCode,String msg)
 {
  super(code,subCode,msg);
 }

 public EElDropboxDataStorageError(int code,int subCode,String format,int arg)
 {
  super(code,subCode,format,arg);
 }

 public EElDropboxDataStorageError(int code,int subCode,String format,int arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElDropboxDataStorageError(int code,int subCode,String format,int arg1,int arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElDropboxDataStorageError(int code,int subCode,String format,String arg)
 {
  super(code,subCode,format,arg);
 }

 public EElDropboxDataStorageError(int code,int subCode,String format,String arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElDropboxDataStorageError(int code,String msg)
 {
  super(code,msg);
 }

 public EElDropboxDataStorageError(int code,String msg,int subCode)
 {
  super(code,msg,subCode);
 }

 public EElDropboxDataStorageError(int code,String format,int subCode,int arg1)
 {
  super(code,format,subCode,arg1);
 }

 public EElDropboxDataStorageError(int code,String format,int subCode,int arg1,int arg2)
 {
  super(code,format,subCode,arg1,arg2);
 }

 public EElDropboxDataStorageError(int code,String format,int subCode,int arg1,int arg2,int arg3)
 {
  super(code,format,subCode,arg1,arg2,arg3);
 }

 public EElDropboxDataStorageError(int code,String format,int subCode,String arg)
 {
  super(code,format,subCode,arg);
 }

 /**
  * Wraps an Exception as the inner error together with a code; for a general Throwable the
  * (String,Throwable) or (Throwable) constructors apply, and they carry no code.
  */
 public EElDropboxDataStorageError(int code,String s,Exception inner)
 {
  super(code,s,inner);
 }

 public EElDropboxDataStorageError(int code,String format,String arg)
 {
  super(code,format,arg);
 }

 public EElDropboxDataStorageError(int code,String format,String arg,int subCode)
 {
  super(code,format,arg,subCode);
 }

 public EElDropboxDataStorageError(int code,String format,String arg,int subCode,int arg2)
 {
  super(code,format,arg,subCode,arg2);
 }

 public EElDropboxDataStorageError(int code,String format,String arg1,String arg2)
 {
  super(code,format,arg1,arg2);
 }

 public EElDropboxDataStorageError(int code,String s,boolean isHttp)
 {
  super(code,s,isHttp);
 }

 /**
  * Takes only a message, so code and sub-code are whatever the base class assigns by default.
  */
 public EElDropboxDataStorageError(String msg)
 {
  super(msg);
 }

 public EElDropboxDataStorageError(String msg,Throwable cause)
 {
  super(msg,cause);
 }

 public EElDropboxDataStorageError(String message,Object[] params)
 {
  super(message,params);
 }

 public EElDropboxDataStorageError(Throwable cause)
 {
  super(cause);
 }

 public static void fpc_init_typed_consts_helper()
 {}

} /* class EElDropboxDataStorageError */
