/*
 * Declares an exception type whose constructors mirror the storage error class overload for
 * overload, so throw sites can switch between the two types without changing arguments.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 *
 * Exception class
 *
 */
public class EElAWSS3Error extends EObnoRixError
{
static{fpc_init_typed_consts_helper();}

/**
 * Every constructor only forwards to EObnoRixError unchanged; the class adds no state of
 * its own. The static initializer calls an empty helper, so class loading does nothing more. Use
 * this type to tell these failures apart from the data storage error class.
 */
public EElAWSS3Error(){
}

public EElAWSS3Error(int errorCode,int internalErrorCode,String message){
super(errorCode,internalErrorCode,message);
}

public EElAWSS3Error(int errorCode,int internalErrorCode,String message,int arg1){
super(errorCode,internalErrorCode,message,arg1);
}

public EElAWSS3Error(int errorCode,int internalErrorCode,String message,int arg1,int arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

public EElAWSS3Error(int errorCode,int internalErrorCode,String message,int arg1,String arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

public EElAWSS3Error(int errorCode,int internalErrorCode,String message,String arg1){
super(errorCode,internalErrorCode,message,arg1);
}

public EElAWSS3Error(int errorCode,int internalErrorCode,String message,String arg1,String arg2){
super(errorCode,internalErrorCode,message,arg1,arg2);
}

/**
 * Simplest coded form; when two ints come before the string, the internal-code overload is chosen
 * instead, so the position of the string decides which field a number fills.
 */
public EElAWSS3Error(int errorCode,String message){
super(errorCode,message);
}

public EElAWSS3Error(int errorCode,String message,int arg1){
super(errorCode,message,arg1);
}

public EElAWSS3Error(int errorCode,String message,int arg1,int arg2){
super(errorCode,message,arg1,arg2);
}

public EElAWSS3Error(int errorCode,String message,int arg1,int arg2,int arg3){
super(errorCode,message,arg1,arg2,arg3);
}

public EElAWSS3Error(int errorCode,String message,int arg1,int arg2,int arg3,int arg4){
super(errorCode,message,arg1,arg2,arg3,arg4);
}

public EElAWSS3Error(int errorCode,String message,int arg1,String arg2){
super(errorCode,message,arg1,arg2);
}

/**
 * The cause is declared as Exception, so an Error or other non-Exception Throwable has to go
 * through the single Throwable or the message-and-Throwable constructor instead.
 */
public EElAWSS3Error(int errorCode,String message,Exception innerException){
super(errorCode,message,innerException);
}

public EElAWSS3Error(int errorCode,String message,String arg1){
super(errorCode,message,arg1);
}

public EElAWSS3Error(int errorCode,String message,String arg1,int arg2){
super(errorCode,message,arg1,arg2);
}

public EElAWSS3Error(int errorCode,String message,String arg1,int arg2,int arg3){
super(errorCode,message,arg1,arg2,arg3);
}

public EElAWSS3Error(int errorCode,String message,String arg1,String arg2){
super(errorCode,message,arg1,arg2);
}

/**
 * The boolean is forwarded as is; a Boolean wrapper also matches here by unboxing, but a null
 * Boolean throws NullPointerException during unboxing before the base constructor runs.
 */
public EElAWSS3Error(int errorCode,String message,boolean flag){
super(errorCode,message,flag);
}

public EElAWSS3Error(String message){
super(message);
}

public EElAWSS3Error(String message,Throwable cause){
super(message,cause);
}

public EElAWSS3Error(String message,Object[] args){
super(message,args);
}

public EElAWSS3Error(Throwable cause){
super(cause);
}

/**
 * Declared after the static block that calls it, which is legal for methods, unlike a forward
 * reference to a field inside an initializer.
 */
public static void fpc_init_typed_consts_helper(){}



}
