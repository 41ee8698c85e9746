/*
 * Defines the auth source contract: registering IDs with an auth token, checking tokens, reading
 * and writing per-ID identifiers by type, and per-provider attributes. Every instance method here
 * throws EElSAMLError("Not implemented"), so a subclass must override each call it is expected to
 * serve. TElSAMLIDPPasswordMemoryAuthSource does this with an in-memory store.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.system;

import obnorix.Base.TSBBaseObject;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.TElSAMLAttributeElement;

public class TElSAMLIDPCustomAuthSource extends TSBBaseObject {
public void clear(){
throw new EElSAMLError("Not implemented");
}

public void add(String aID,String aAuthToken){
throw new EElSAMLError("Not implemented");
}

public void remove(String aID){
throw new EElSAMLError("Not implemented");
}

public boolean check(String aID,String aAuthToken){
throw new EElSAMLError("Not implemented");
}

public String getIdentifier(String aID,String aIdentifierType){
throw new EElSAMLError("Not implemented");
}

public void setIdentifier(String aID,String aIdentifierType,String aValue){
throw new EElSAMLError("Not implemented");
}

public String[] getSupportedIdentifierTypes(){
system.fpc_initialize_array_unicodestring(new String[0],0);
throw new EElSAMLError("Not implemented");
}

public TElSAMLAttributeElement getAttribute(String aID,String aProviderID,TElSAMLAttributeElement aAttribute){
throw new EElSAMLError("Not implemented");
}

public boolean setAttribute(String aID,String aProviderID,TElSAMLAttributeElement aAttribute){
throw new EElSAMLError("Not implemented");
}

static{
fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper(){
}
}
