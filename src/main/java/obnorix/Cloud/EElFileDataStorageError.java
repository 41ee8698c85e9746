/*
 * Gives file-based data-storage failures their own exception type under EElDataStorageError, so
 * they can be caught on their own or together with other storage errors. It holds no fields, and
 * each constructor passes its arguments on to the EElDataStorageError constructor with the same
 * parameter list.
 */
package obnorix.Cloud;

public class EElFileDataStorageError extends EElDataStorageError
{
 /**
  * Invokes a helper whose body is empty, so loading the class performs no further initialization.
  */
 static
 {
  fpc_init_typed_consts_helper();
 }

 public EElFileDataStorageError()
 {
 }

 /**
  * Which overload runs depends only on the argument types in order: (code, 7, "disk full") reaches
  * this one with sub-code 7, whereas (code, "disk full", 7) reaches the (int,String,int) form.
  */
 public EElFileDataStorageError(int code,int subCode,String msg)
 {
  super(code,subCode,msg);
 }

 public EElFileDataStorageError(int code,int subCode,String format,int arg)
 {
  super(code,subCode,format,arg);
 }

 public EElFileDataStorageError(int code,int subCode,String format,int arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElFileDataStorageError(int code,int subCode,String format,int arg1,int arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElFileDataStorageError(int code,int subCode,String format,String arg)
 {
  super(code,subCode,format,arg);
 }

 public EElFileDataStorageError(int code,int subCode,String format,String arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElFileDataStorageError(int code,String msg)
 {
  super(code,msg);
 }

 public EElFileDataStorageError(int code,String msg,int subCode)
 {
  super(code,msg,subCode);
 }

 public EElFileDataStorageError(int code,String format,int subCode,int arg1)
 {
  super(code,format,subCode,arg1);
 }

 public EElFileDataStorageError(int code,String format,int subCode,int arg1,int arg2)
 {
  super(code,format,subCode,arg1,arg2);
 }

 public EElFileDataStorageError(int code,String format,int subCode,int arg1,int arg2,int arg3)
 {
  super(code,format,subCode,arg1,arg2,arg3);
 }

 public EElFileDataStorageError(int code,String format,int subCode,String arg)
 {
  super(code,format,subCode,arg);
 }

 public EElFileDataStorageError(int code,String s,Exception inner)
 {
  super(code,s,inner);
 }

 /**
  * Two strings after the code are read as a format and its single argument, with no sub-code.
  */
 public EElFileDataStorageError(int code,String format,String arg)
 {
  super(code,format,arg);
 }

 public EElFileDataStorageError(int code,String format,String arg,int subCode)
 {
  super(code,format,arg,subCode);
 }

 public EElFileDataStorageError(int code,String format,String arg,int subCode,int arg2)
 {
  super(code,format,arg,subCode,arg2);
 }

 public EElFileDataStorageError(int code,String format,String arg1,String arg2)
 {
  super(code,format,arg1,arg2);
 }

 public EElFileDataStorageError(int code,String s,boolean isHttp)
 {
  super(code,s,isHttp);
 }

 public EElFileDataStorageError(String msg)
 {
  super(msg);
 }

 /**
  * Unlike the (int,String,Exception) form, this takes any Throwable as the cause but carries no
  * code.
  */
 public EElFileDataStorageError(String msg,Throwable cause)
 {
  super(msg,cause);
 }

 public EElFileDataStorageError(String message,Object[] params)
 {
  super(message,params);
 }

 public EElFileDataStorageError(Throwable cause)
 {
  super(cause);
 }

 public static void fpc_init_typed_consts_helper()
 {}

} /* class EElFileDataStorageError */
