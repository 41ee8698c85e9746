/*
 * Gives decompression failures their own exception type, so they can be caught apart from other
 * EObnoRixError failures. Because nothing is added, the choice of overload alone decides which
 * base constructor builds the message.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for decompressing-stream failures; it adds no state and every constructor only
 * forwards its arguments to the matching EObnoRixError constructor.
 */
public class EElDecompressingStreamError extends EObnoRixError
{
 /**
  * Runs once when the class is loaded; the helper it calls has an empty body, so loading triggers
  * no further work.
  */
 static
 {
  fpc_init_typed_consts_helper();
 }

 public EElDecompressingStreamError()
 {
 }

 /**
  * Java chooses among these overloads by the static argument types in order: new
  * EElDecompressingStreamError(5, 2, "bad header") lands here with 2 as the sub-code, whereas (5,
  * "bad header", 2) lands on the (int,String,int) form below.
  */
 public EElDecompressingStreamError(int code,int subCode,String msg)
 {
  super(code,subCode,msg);
 }

 public EElDecompressingStreamError(int code,int subCode,String format,int arg)
 {
  super(code,subCode,format,arg);
 }

 public EElDecompressingStreamError(int code,int subCode,String format,int arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElDecompressingStreamError(int code,int subCode,String format,int arg1,int arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElDecompressingStreamError(int code,int subCode,String format,String arg)
 {
  super(code,subCode,format,arg);
 }

 public EElDecompressingStreamError(int code,int subCode,String format,String arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElDecompressingStreamError(int code,String msg)
 {
  super(code,msg);
 }

 public EElDecompressingStreamError(int code,String msg,int subCode)
 {
  super(code,msg,subCode);
 }

 public EElDecompressingStreamError(int code,String format,int subCode,int arg1)
 {
  super(code,format,subCode,arg1);
 }

 public EElDecompressingStreamError(int code,String format,int subCode,int arg1,int arg2)
 {
  super(code,format,subCode,arg1,arg2);
 }

 public EElDecompressingStreamError(int code,String format,int subCode,int arg1,int arg2,int arg3)
 {
  super(code,format,subCode,arg1,arg2,arg3);
 }

 public EElDecompressingStreamError(int code,String format,int subCode,String arg)
 {
  super(code,format,subCode,arg);
 }

 /**
  * Only an Exception is accepted as the inner error; a Throwable that is not an Exception, such as
  * an Error, has to go through the (String,Throwable) or (Throwable) forms below instead.
  */
 public EElDecompressingStreamError(int code,String s,Exception inner)
 {
  super(code,s,inner);
 }

 /**
  * With two strings after the code, the first is the format and the second its argument, and there
  * is no sub-code, unlike the (int,String,String,int) form that follows.
  */
 public EElDecompressingStreamError(int code,String format,String arg)
 {
  super(code,format,arg);
 }

 public EElDecompressingStreamError(int code,String format,String arg,int subCode)
 {
  super(code,format,arg,subCode);
 }

 public EElDecompressingStreamError(int code,String format,String arg,int subCode,int arg2)
 {
  super(code,format,arg,subCode,arg2);
 }

 public EElDecompressingStreamError(int code,String format,String arg1,String arg2)
 {
  super(code,format,arg1,arg2);
 }

 public EElDecompressingStreamError(int code,String s,boolean isHttp)
 {
  super(code,s,isHttp);
 }

 public EElDecompressingStreamError(String msg)
 {
  super(msg);
 }

 public EElDecompressingStreamError(String msg,Throwable cause)
 {
  super(msg,cause);
 }

 public EElDecompressingStreamError(String message,Object[] params)
 {
  super(message,params);
 }

 public EElDecompressingStreamError(Throwable cause)
 {
  super(cause);
 }

 public static void fpc_init_typed_consts_helper()
 {}

} /* class EElDecompressingStreamError */
