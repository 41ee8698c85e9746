/*
 * Gives a set of failures their own exception type, so a catch block can single them out while the
 * base EObnoRixError keeps all code, message and argument handling. The constructors differ only
 * in the order and types of their leading parameters. An error code comes first, then an optional
 * internal code and a message. After those come up to four format arguments or a cause.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 *
 * Exception class
 *
 */
public class EElAuthenticatedDataReadStreamError extends EObnoRixError
{
static{fpc_init_typed_consts_helper();}

/**
 * Each constructor passes its arguments straight to EObnoRixError; this class keeps no
 * fields and overrides nothing. The static block runs an empty helper, so loading the class has no
 * effect beyond the base class's own setup.
 */
public EElAuthenticatedDataReadStreamError(){
}

/**
 * With two leading ints, the second goes into internalErrorCode; reversing to (code, "msg", 7)
 * binds 7 as a format argument instead.
 */
public EElAuthenticatedDataReadStreamError(int errorCode,int internalErrorCode,String message){
super(errorCode,internalErrorCode,message);
}

public EElAuthenticatedDataReadStreamError(int errorCode,int internalErrorCode,String message,int arg1){
super(errorCode,internalErrorCode,message,arg1);
}

public EElAuthenticatedDataReadStreamError(int errorCode,int internalErrorCode,String message,int arg1,int arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

/**
 * Argument order matters here: int then String matches this form, but String then int needs a
 * code-only overload, since no internal-code form takes that order.
 */
public EElAuthenticatedDataReadStreamError(int errorCode,int internalErrorCode,String message,int arg1,String arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

public EElAuthenticatedDataReadStreamError(int errorCode,int internalErrorCode,String message,String arg1){
super(errorCode,internalErrorCode,message,arg1);
}

public EElAuthenticatedDataReadStreamError(int errorCode,int internalErrorCode,String message,String arg1,String arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

public EElAuthenticatedDataReadStreamError(int errorCode,String message){
super(errorCode,message);
}

public EElAuthenticatedDataReadStreamError(int errorCode,String message,int arg1){
super(errorCode,message,arg1);
}

public EElAuthenticatedDataReadStreamError(int errorCode,String message,int arg1,int arg2){
super(errorCode,message,arg1,arg2);
}

public EElAuthenticatedDataReadStreamError(int errorCode,String message,int arg1,int arg2,int arg3){
super(errorCode,message,arg1,arg2,arg3);
}

public EElAuthenticatedDataReadStreamError(int errorCode,String message,int arg1,int arg2,int arg3,int arg4){
super(errorCode,message,arg1,arg2,arg3,arg4);
}

public EElAuthenticatedDataReadStreamError(int errorCode,String message,int arg1,String arg2){
super(errorCode,message,arg1,arg2);
}

/**
 * A bare null cause clashes with the (int, String, String) overload, so cast it, for example
 * (Exception) null.
 */
public EElAuthenticatedDataReadStreamError(int errorCode,String message,Exception innerException){
super(errorCode,message,innerException);
}

public EElAuthenticatedDataReadStreamError(int errorCode,String message,String arg1){
super(errorCode,message,arg1);
}

public EElAuthenticatedDataReadStreamError(int errorCode,String message,String arg1,int arg2){
super(errorCode,message,arg1,arg2);
}

public EElAuthenticatedDataReadStreamError(int errorCode,String message,String arg1,int arg2,int arg3){
super(errorCode,message,arg1,arg2,arg3);
}

public EElAuthenticatedDataReadStreamError(int errorCode,String message,String arg1,String arg2){
super(errorCode,message,arg1,arg2);
}

/**
 * The flag is forwarded untouched, and its meaning belongs to the base class.
 */
public EElAuthenticatedDataReadStreamError(int errorCode,String message,boolean flag){
super(errorCode,message,flag);
}

public EElAuthenticatedDataReadStreamError(String message){
super(message);
}

public EElAuthenticatedDataReadStreamError(String message,Throwable cause){
super(message,cause);
}

public EElAuthenticatedDataReadStreamError(String message,Object[] args){
super(message,args);
}

/**
 * Accepts any Throwable, including an Error, unlike the coded overload that requires an Exception.
 */
public EElAuthenticatedDataReadStreamError(Throwable cause){
super(cause);
}

/**
 * Empty body, so invoking it again has no effect.
 */
public static void fpc_init_typed_consts_helper(){}



}
