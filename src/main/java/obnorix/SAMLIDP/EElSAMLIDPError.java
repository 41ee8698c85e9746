/*
 * Defines the error type raised by the SAML identity provider code as a subclass of EElSAMLError.
 * Each constructor passes its arguments unchanged and in the same order to the superclass
 * constructor with the matching signature, so message building, code storage and cause handling
 * all happen there. The overloads cover a numeric code with or without a subcode plus up to five
 * string, int, boolean or exception arguments, a plain message, a message with an Object array,
 * and cause chaining.
 */
package obnorix.SAMLIDP;

import obnorix.SAMLCommon.EElSAMLError;

public class EElSAMLIDPError extends EElSAMLError {
/**
 * Leaves all state to the superclass no-argument constructor.
 */
public EElSAMLIDPError(){
}

public EElSAMLIDPError(int code,int subcode,String parameter0,int parameter1,String parameter2){
	super(code,subcode,parameter0,parameter1,parameter2);
}

public EElSAMLIDPError(int code,int subcode,String parameter0,int parameter1,int parameter2){
	super(code,subcode,parameter0,parameter1,parameter2);
}

public EElSAMLIDPError(int code,int subcode,String parameter0,String parameter1,String parameter2){
	super(code,subcode,parameter0,parameter1,parameter2);
}

public EElSAMLIDPError(int code,int subcode,String parameter0,int parameter1){
	super(code,subcode,parameter0,parameter1);
}

public EElSAMLIDPError(int code,int subcode,String parameter0){
	super(code,subcode,parameter0);
}

public EElSAMLIDPError(int code,int subcode,String parameter0,String parameter1){
	super(code,subcode,parameter0,parameter1);
}

/**
 * Passes the message and the Object array straight through; how one is combined with the other is
 * decided by EElSAMLError.
 */
public EElSAMLIDPError(String parameter0,Object[] parameter1){
	super(parameter0,parameter1);
}

public EElSAMLIDPError(String parameter0){
	super(parameter0);
}

public EElSAMLIDPError(String parameter0,Throwable parameter1){
	super(parameter0,parameter1);
}

/**
 * Wraps a cause without supplying a message of its own here.
 */
public EElSAMLIDPError(Throwable parameter0){
	super(parameter0);
}

public EElSAMLIDPError(int code,String parameter0){
	super(code,parameter0);
}

public EElSAMLIDPError(int code,String parameter0,int parameter1){
	super(code,parameter0,parameter1);
}

public EElSAMLIDPError(int code,String parameter0,String parameter1){
	super(code,parameter0,parameter1);
}

public EElSAMLIDPError(int code,String parameter0,String parameter1,String parameter2){
	super(code,parameter0,parameter1,parameter2);
}

public EElSAMLIDPError(int code,String parameter0,String parameter1,int parameter2){
	super(code,parameter0,parameter1,parameter2);
}

/**
 * Hands the exception on as the third argument; it is not rethrown here.
 */
public EElSAMLIDPError(int code,String parameter0,Exception parameter1){
	super(code,parameter0,parameter1);
}

public EElSAMLIDPError(int code,String parameter0,int parameter1,int parameter2,int parameter3){
	super(code,parameter0,parameter1,parameter2,parameter3);
}

public EElSAMLIDPError(int code,String parameter0,int parameter1,String parameter2){
	super(code,parameter0,parameter1,parameter2);
}

public EElSAMLIDPError(int code,String parameter0,String parameter1,int parameter2,int parameter3){
	super(code,parameter0,parameter1,parameter2,parameter3);
}

public EElSAMLIDPError(int code,String parameter0,boolean parameter1){
	super(code,parameter0,parameter1);
}

public EElSAMLIDPError(int code,String parameter0,int parameter1,int parameter2,int parameter3,int parameter4){
	super(code,parameter0,parameter1,parameter2,parameter3,parameter4);
}

public EElSAMLIDPError(int code,String parameter0,int parameter1,int parameter2){
	super(code,parameter0,parameter1,parameter2);
}

static{
fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper(){
}
}
