/*
 * Gives key-protection handler failures an exception type of their own, placed directly under
 * EObnoRixError rather than under a storage error base, so they are caught separately from
 * data-storage failures. Message formatting and the handling of code and sub-code all happen in
 * the base class.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for key-protection handler failures. It adds no state and forwards every argument to
 * EObnoRixError.
 */
public class EElKeyProtectionHandlerError extends EObnoRixError
{
 /**
  * Calls a helper with an empty body when the class loads, so no extra setup takes place.
  */
 static
 {
  fpc_init_typed_consts_helper();
 }

 /**
  * Leaves all fields at the defaults of EObnoRixError.
  */
 public EElKeyProtectionHandlerError()
 {
 }

 /**
  * Overload choice follows the static argument types: (code, 1, "bad key") arrives here with 1 as
  * the sub-code, but (code, "bad key", 1) resolves to the (int,String,int) constructor and (code,
  * "bad key", "x") to the format-plus-argument one.
  */
 public EElKeyProtectionHandlerError(int code,int subCode,String msg)
 {
  super(code,subCode,msg);
 }

 public EElKeyProtectionHandlerError(int code,int subCode,String format,int arg)
 {
  super(code,subCode,format,arg);
 }

 public EElKeyProtectionHandlerError(int code,int subCode,String format,int arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElKeyProtectionHandlerError(int code,int subCode,String format,int arg1,int arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElKeyProtectionHandlerError(int code,int subCode,String format,String arg)
 {
  super(code,subCode,format,arg);
 }

 public EElKeyProtectionHandlerError(int code,int subCode,String format,String arg1,String arg2)
 {
  super(code,subCode,format,arg1,arg2);
 }

 public EElKeyProtectionHandlerError(int code,String msg)
 {
  super(code,msg);
 }

 public EElKeyProtectionHandlerError(int code,String msg,int subCode)
 {
  super(code,msg,subCode);
 }

 public EElKeyProtectionHandlerError(int code,String format,int subCode,int arg1)
 {
  super(code,format,subCode,arg1);
 }

 public EElKeyProtectionHandlerError(int code,String format,int subCode,int arg1,int arg2)
 {
  super(code,format,subCode,arg1,arg2);
 }

 public EElKeyProtectionHandlerError(int code,String format,int subCode,int arg1,int arg2,int arg3)
 {
  super(code,format,subCode,arg1,arg2,arg3);
 }

 public EElKeyProtectionHandlerError(int code,String format,int subCode,String arg)
 {
  super(code,format,subCode,arg);
 }

 /**
  * Takes an Exception as the inner error along with a code; a plain Throwable cause must go
  * through the (String,Throwable) or (Throwable) forms, which carry no code.
  */
 public EElKeyProtectionHandlerError(int code,String s,Exception inner)
 {
  super(code,s,inner);
 }

 public EElKeyProtectionHandlerError(int code,String format,String arg)
 {
  super(code,format,arg);
 }

 /**
  * The sub-code comes after the string argument here, so (code, fmt, "x", 3) uses 3 as the
  * sub-code.
  */
 public EElKeyProtectionHandlerError(int code,String format,String arg,int subCode)
 {
  super(code,format,arg,subCode);
 }

 public EElKeyProtectionHandlerError(int code,String format,String arg,int subCode,int arg2)
 {
  super(code,format,arg,subCode,arg2);
 }

 public EElKeyProtectionHandlerError(int code,String format,String arg1,String arg2)
 {
  super(code,format,arg1,arg2);
 }

 public EElKeyProtectionHandlerError(int code,String s,boolean isHttp)
 {
  super(code,s,isHttp);
 }

 public EElKeyProtectionHandlerError(String msg)
 {
  super(msg);
 }

 public EElKeyProtectionHandlerError(String msg,Throwable cause)
 {
  super(msg,cause);
 }

 public EElKeyProtectionHandlerError(String message,Object[] params)
 {
  super(message,params);
 }

 public EElKeyProtectionHandlerError(Throwable cause)
 {
  super(cause);
 }

 public static void fpc_init_typed_consts_helper()
 {}

} /* class EElKeyProtectionHandlerError */
