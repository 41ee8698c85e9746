/*
 * Provides a distinct exception type, so a catch clause naming it skips other EObnoRixError
 * subclasses. Its overloads cover an error code with up to four int arguments, mixed int and
 * string arguments, an optional internal code, a wrapped cause and a plain message.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 *
 * Exception class
 *
 */
public class EElAuthInfoError extends EObnoRixError
{
static{fpc_init_typed_consts_helper();}

/**
 * All constructors forward their arguments to EObnoRixError untouched, so codes, messages
 * and format arguments are interpreted there. The static block calls a helper that is empty, so
 * loading the class triggers no work.
 */
public EElAuthInfoError(){
}

/**
 * The internal-code overloads take at most two format arguments, so a call with an internal code
 * and three arguments has no match and fails to compile.
 */
public EElAuthInfoError(int errorCode,int internalErrorCode,String message){
super(errorCode,internalErrorCode,message);
}

public EElAuthInfoError(int errorCode,int internalErrorCode,String message,int arg1){
super(errorCode,internalErrorCode,message,arg1);
}

public EElAuthInfoError(int errorCode,int internalErrorCode,String message,int arg1,int arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

public EElAuthInfoError(int errorCode,int internalErrorCode,String message,int arg1,String arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

public EElAuthInfoError(int errorCode,int internalErrorCode,String message,String arg1){
super(errorCode,internalErrorCode,message,arg1);
}

public EElAuthInfoError(int errorCode,int internalErrorCode,String message,String arg1,String arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

public EElAuthInfoError(int errorCode,String message){
super(errorCode,message);
}

public EElAuthInfoError(int errorCode,String message,int arg1){
super(errorCode,message,arg1);
}

public EElAuthInfoError(int errorCode,String message,int arg1,int arg2){
super(errorCode,message,arg1,arg2);
}

public EElAuthInfoError(int errorCode,String message,int arg1,int arg2,int arg3){
super(errorCode,message,arg1,arg2,arg3);
}

/**
 * Largest int arity, an error code plus four int arguments, so new EElAuthInfoError(3, "m", 1, 2,
 * 3, 4) resolves here.
 */
public EElAuthInfoError(int errorCode,String message,int arg1,int arg2,int arg3,int arg4){
super(errorCode,message,arg1,arg2,arg3,arg4);
}

public EElAuthInfoError(int errorCode,String message,int arg1,String arg2){
super(errorCode,message,arg1,arg2);
}

public EElAuthInfoError(int errorCode,String message,Exception innerException){
super(errorCode,message,innerException);
}

public EElAuthInfoError(int errorCode,String message,String arg1){
super(errorCode,message,arg1);
}

public EElAuthInfoError(int errorCode,String message,String arg1,int arg2){
super(errorCode,message,arg1,arg2);
}

public EElAuthInfoError(int errorCode,String message,String arg1,int arg2,int arg3){
super(errorCode,message,arg1,arg2,arg3);
}

public EElAuthInfoError(int errorCode,String message,String arg1,String arg2){
super(errorCode,message,arg1,arg2);
}

public EElAuthInfoError(int errorCode,String message,boolean flag){
super(errorCode,message,flag);
}

public EElAuthInfoError(String message){
super(message);
}

public EElAuthInfoError(String message,Throwable cause){
super(message,cause);
}

/**
 * Varargs syntax does not apply because the parameter is a plain array, so callers must build the
 * Object[] themselves, for example new Object[]{"a", 1}.
 */
public EElAuthInfoError(String message,Object[] args){
super(message,args);
}

/**
 * Supplies neither code nor message, leaving both to the base single-cause constructor.
 */
public EElAuthInfoError(Throwable cause){
super(cause);
}

/**
 * Empty, so the static block's call to it leaves no state behind.
 */
public static void fpc_init_typed_consts_helper(){}



}
