/*
 * Keeps users in memory as a dictionary that maps each ID to a TElSAMLIDRecord holding an email,
 * an auth token and an identifier dictionary. A TElSharedResource guards the map. add, remove,
 * clear and setIdentifier take it for writing, while check, getIdentifier and the IDPEmail
 * branches take it for reading, and each releases it in finally. The IDPEmail attribute is served
 * from the record; any other attribute goes to the OnGetAttribute or OnSetAttribute handler.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDictionary;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBoolean;
import obnorix.HTTPClient.TElStringValue;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.TElSAMLAttributeElement;

public class TElSAMLIDPPasswordMemoryAuthSource extends TElSAMLIDPCustomAuthSource {
protected TElDictionary FDict;
protected TElSharedResource FLock;
protected TSBSAMLIDPGetAttributeEvent FOnGetAttribute;
protected TSBSAMLIDPSetAttributeEvent FOnSetAttribute;
/**
 * The constructor fills this with three NameID format URNs. getSupportedIdentifierTypes hands out
 * this array itself, so a caller who changes it also changes what setIdentifier accepts.
 */
protected String[] FSupportedIdentTypes;
/**
 * Frees only the value of an entry through freeAndNil; the key is left alone, and the nil written
 * back reaches only the local parameter.
 */
protected final void doDeleteValue(TObject aKey,TObject aValue){
  TObject[]TempobjectArray=new TObject[1];

  TempobjectArray[0]=aValue;
  SBUtils.freeAndNil(TempobjectArray);aValue=TempobjectArray[0];
}

public String[] getSupportedIdentifierTypes(){
return FSupportedIdentTypes;
}

public void add(String aID,String aAuthToken){
  add(aID,SBStrUtils.EmptyString,aAuthToken);
}

public void add(String aID,String aEmail,String aAuthToken){
  TElSAMLIDRecord Rec;
  FLock.waitToWrite();
  try{

    Rec=new TElSAMLIDRecord();
    Rec.setEmail(aEmail);
    Rec.setAuthToken(aAuthToken);
    FDict.add(aID,Rec);
  }finally{
    FLock.done();
  }
}

public void remove(String aID){
  FLock.waitToWrite();
  try{

    FDict.remove(aID);
  }finally{
    FLock.done();
  }
}

/**
 * An unknown ID yields false; otherwise the given token is compared with the stored one using
 * stringEquals.
 */
public boolean check(String aID,String aAuthToken){
  boolean Result;
  TElSAMLIDRecord Rec;
  Result=false;
  FLock.waitToRead();
  try{

    Rec=(TElSAMLIDRecord)FDict.getItem(aID);
    if(Rec!=null){
  	  Result=SBStrUtils.stringEquals(aAuthToken,Rec.getAuthToken());
    }
  }finally{
    FLock.done();
  }
  return Result;

}

/**
 * Clears under the exclusive lock.
 */
public void clear(){
  FLock.waitToWrite();
  try{
    FDict.clear();
  }finally{
    FLock.done();
  }
}

/**
 * Returns the empty string when the ID is unknown or no identifier of that type was set; the cast
 * relies on setIdentifier storing TElStringValue objects.
 */
public String getIdentifier(String aID,String aIdentifierType){
  String Result;
  TElSAMLIDRecord Rec;
  TObject Value;
  Result=SBStrUtils.EmptyString;
  FLock.waitToRead();
  try{

    Rec=(TElSAMLIDRecord)FDict.getItem(aID);
    if(Rec!=null){
  	  Value=Rec.getIdentifiers().getItem(aIdentifierType);
  	  if(Value!=null){
        Result=((TElStringValue)Value).getValue();
  	  }
    }
  }finally{
    FLock.done();
  }
  return Result;

}

/**
 * The type is checked before the lock is taken, so an unsupported type throws even for an unknown
 * ID, while a supported type for an unknown ID is ignored. Example: the transient URN matches slot
 * 1 and is stored, while any other URN matches nothing and throws.
 */
public void setIdentifier(String aID,String aIdentifierType,String aValue){
  boolean Supported;
  TElSAMLIDRecord Rec;
  Supported=false;
  {int ForEndTemp=FSupportedIdentTypes==null?-1:FSupportedIdentTypes.length-1;if(ForEndTemp>=0){
  int i=-1;do{++i;
    if(SBStrUtils.stringEquals(FSupportedIdentTypes[i],aIdentifierType)){
      Supported=true;
  	  break;
  	}
  }while(!(ForEndTemp<=i));}}
  if(!Supported){
    throw new EElSAMLError("Identifier type if not supported by the storage");
  }
  FLock.waitToWrite();
  try{

    Rec=(TElSAMLIDRecord)FDict.getItem(aID);
    if(Rec!=null){
  	  Rec.getIdentifiers().add(aIdentifierType,new TElStringValue(aValue));
    }
  }finally{
    FLock.done();
  }
}

public TElSAMLAttributeElement getAttribute(String aID,String aProviderID,TElSAMLAttributeElement aAttribute){
  TElSAMLAttributeElement Result;
  TElSAMLIDRecord Rec;
  Result=null;
  // aAttribute must be non-null because its name is read first. For IDPEmail the result is a new
  // element whose single value is the stored email; an unknown ID gives null.
  if(SBStrUtils.stringEquals(aAttribute.getName(),"IDPEmail")){
    FLock.waitToRead();
    try{

      Rec=(TElSAMLIDRecord)FDict.getItem(aID);
      if(Rec!=null){
        Result=new TElSAMLAttributeElement();
  	  Result.setName("IDPEmail");
  	  Result.getValue(Result.addValue()).setValue(Rec.getEmail());
      }
    }finally{
      FLock.done();
    }
  }else{
    // A handler counts as set when its method code is non-null. It receives a fresh element to
    // fill, and that element is returned even if the handler leaves it untouched.
    if(FOnGetAttribute.method.code!=null){
      Result=new TElSAMLAttributeElement();
      TSBSAMLIDPGetAttributeEvent __event=FOnGetAttribute;__event.invoke(this,aID,aProviderID,aAttribute,Result);
    }
  }
  return Result;

}

public boolean setAttribute(String aID,String aProviderID,TElSAMLAttributeElement aAttribute){
  boolean Result;
  TElSAMLIDRecord Rec;
  TSBBoolean Handled;
  Result=false;
  // Only an IDPEmail attribute with exactly one value is written to the record; one with two
  // values goes to the handler branch instead.
  if(SBStrUtils.stringEquals(aAttribute.getName(),"IDPEmail")&&aAttribute.getValueCount()==1){
    FLock.waitToRead();
    try{

      Rec=(TElSAMLIDRecord)FDict.getItem(aID);
      if(Rec!=null){
  	  Rec.setEmail(aAttribute.getValue(0).getValue());
  	  Result=true;
      }
    }finally{
      FLock.done();
    }
  }else{
    if(FOnSetAttribute.method.code!=null){
      Result=false;
      Handled=new TSBBoolean();
      TSBSAMLIDPSetAttributeEvent __event=FOnSetAttribute;__event.invoke(this,aID,aProviderID,aAttribute,Handled);
  	// The result is whatever the handler left in Handled; with no handler it stays false.
  	Result=TSBBoolean.assign(Handled);
    }
  }
  return Result;

}

static{
fpc_init_typed_consts_helper();
}

public TElSAMLIDPPasswordMemoryAuthSource(){

    super();
    FOnGetAttribute=new TSBSAMLIDPGetAttributeEvent();
    FOnSetAttribute=new TSBSAMLIDPSetAttributeEvent();
    FSupportedIdentTypes=(String[])system.fpc_setlength_dynarr_generic(FSupportedIdentTypes,new String[3],false,true);
    FSupportedIdentTypes[0]="urn:oasis:names:tc:SAML:2.0:nameid-format:persistent";
    FSupportedIdentTypes[1]="urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
    FSupportedIdentTypes[2]="urn:oasis:names:tc:SAML:2.0:nameid-format:email";
  FLock=new TElSharedResource();
  FDict=new TElDictionary();
}

/**
 * Frees the dictionary first and then the lock, leaving both fields null, so no other method may
 * be called afterwards.
 */
public void Destroy(){
  TObject[]TempobjectArray=new TObject[1];
  TempobjectArray[0]=FDict;
  SBUtils.freeAndNil(TempobjectArray);FDict=(TElDictionary)TempobjectArray[0];
  TempobjectArray[0]=FLock;
  SBUtils.freeAndNil(TempobjectArray);FLock=(TElSharedResource)TempobjectArray[0];
}

public static void fpc_init_typed_consts_helper(){
}

/**
 * Returns a new event filled by fpcDeepCopy from the stored one, never the stored instance itself.
 */
public TSBSAMLIDPGetAttributeEvent getOnGetAttribute(){
	TSBSAMLIDPGetAttributeEvent Result = new TSBSAMLIDPGetAttributeEvent();
	FOnGetAttribute.fpcDeepCopy(Result);
	return Result;
}
public TSBSAMLIDPSetAttributeEvent getOnSetAttribute(){
	TSBSAMLIDPSetAttributeEvent Result = new TSBSAMLIDPSetAttributeEvent();
	FOnSetAttribute.fpcDeepCopy(Result);
	return Result;
}
public void setOnGetAttribute(TSBSAMLIDPGetAttributeEvent value){
	value.fpcDeepCopy(FOnGetAttribute);
}
public void setOnSetAttribute(TSBSAMLIDPSetAttributeEvent value){
	value.fpcDeepCopy(FOnSetAttribute);
}


}
