/*
 * Defines an exception type that callers can throw and catch apart from other EObnoRixError
 * subclasses, with no behaviour of its own. Its overloads differ only in the order and types of
 * the leading code, message and format arguments, and Java picks one from those static types at
 * compile time.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 *
 * Exception class
 *
 */
public class EElAWSS3DataStorageError extends EObnoRixError
{
static{fpc_init_typed_consts_helper();}

/**
 * Every constructor only forwards its arguments to EObnoRixError, so message formatting and
 * error code handling live there. The static block runs an empty helper when the class loads, so
 * loading has no side effects. This no-argument form passes nothing up and relies on the base
 * default.
 */
public EElAWSS3DataStorageError(){
}

/**
 * With two ints before the string, the second int goes up as internalErrorCode, so new
 * EElAWSS3DataStorageError(5, 7, "m") lands here, while (5, "m", 7) picks the errorCode, message,
 * arg1 form instead.
 */
public EElAWSS3DataStorageError(int errorCode,int internalErrorCode,String message){
super(errorCode,internalErrorCode,message);
}

public EElAWSS3DataStorageError(int errorCode,int internalErrorCode,String message,int arg1){
super(errorCode,internalErrorCode,message,arg1);
}

public EElAWSS3DataStorageError(int errorCode,int internalErrorCode,String message,int arg1,int arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

public EElAWSS3DataStorageError(int errorCode,int internalErrorCode,String message,int arg1,String arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

public EElAWSS3DataStorageError(int errorCode,int internalErrorCode,String message,String arg1){
super(errorCode,internalErrorCode,message,arg1);
}

public EElAWSS3DataStorageError(int errorCode,int internalErrorCode,String message,String arg1,String arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

public EElAWSS3DataStorageError(int errorCode,String message){
super(errorCode,message);
}

public EElAWSS3DataStorageError(int errorCode,String message,int arg1){
super(errorCode,message,arg1);
}

public EElAWSS3DataStorageError(int errorCode,String message,int arg1,int arg2){
super(errorCode,message,arg1,arg2);
}

public EElAWSS3DataStorageError(int errorCode,String message,int arg1,int arg2,int arg3){
super(errorCode,message,arg1,arg2,arg3);
}

public EElAWSS3DataStorageError(int errorCode,String message,int arg1,int arg2,int arg3,int arg4){
super(errorCode,message,arg1,arg2,arg3,arg4);
}

public EElAWSS3DataStorageError(int errorCode,String message,int arg1,String arg2){
super(errorCode,message,arg1,arg2);
}

/**
 * Chains a cause under an error code; a bare null as the third argument will not compile, because
 * both this overload and the (int, String, String) one accept it, so cast it to pick one.
 */
public EElAWSS3DataStorageError(int errorCode,String message,Exception innerException){
super(errorCode,message,innerException);
}

public EElAWSS3DataStorageError(int errorCode,String message,String arg1){
super(errorCode,message,arg1);
}

public EElAWSS3DataStorageError(int errorCode,String message,String arg1,int arg2){
super(errorCode,message,arg1,arg2);
}

public EElAWSS3DataStorageError(int errorCode,String message,String arg1,int arg2,int arg3){
super(errorCode,message,arg1,arg2,arg3);
}

public EElAWSS3DataStorageError(int errorCode,String message,String arg1,String arg2){
super(errorCode,message,arg1,arg2);
}

public EElAWSS3DataStorageError(int errorCode,String message,boolean flag){
super(errorCode,message,flag);
}

public EElAWSS3DataStorageError(String message){
super(message);
}

/**
 * A bare null second argument is ambiguous between this overload and the Object[] one, so cast it
 * to choose.
 */
public EElAWSS3DataStorageError(String message,Throwable cause){
super(message,cause);
}

public EElAWSS3DataStorageError(String message,Object[] args){
super(message,args);
}

public EElAWSS3DataStorageError(Throwable cause){
super(cause);
}

/**
 * Public and static with an empty body, so calling it again from elsewhere has no effect.
 */
public static void fpc_init_typed_consts_helper(){}



}
