/*
 * Authenticates a client through a distributed-cryptography sign exchange. createFirstState wraps
 * a DER sequence (version 0, the current UTC time, eight random bytes and optional user data) into
 * a PKCS#1 sign request. processState then unpacks that sequence from the response, lets the host
 * approve it, picks a signing certificate, checks the signature and issues a token.
 * createTBSRequest and processTBSRequest must agree on that layout. FServerCertStorage is cleared
 * on each processState call and refilled from the response, and two event fields let the host veto
 * an attempt or supply the certificate.
 */
package obnorix.DC;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.EElDCProcessingError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCDefaultRequestFactory;
import obnorix.Base.TElDCSignResponseProcessResult;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;

public class TElBasicDCAuthenticator extends TElCustomAuthenticator 
{
  static
  {
	  // The helper has an empty body, so this initializer only makes the call.
	  fpc_init_typed_consts_helper();
  }

  /**
   * Returns the DER encoding of SEQUENCE { INTEGER 0, GeneralizedTime, OCTET STRING nonce,
   * optional OCTET STRING userData }. Its size comes from a two-pass save into the tag tree.
   */
  protected final byte [] createTBSRequest(java.util.Date previousServerTime, byte [] userData)
  {
	  byte [] result = new byte [0];
	  TSBInteger resultLength = new TSBInteger();
	  {
                // An eight-byte nonce filled with random bytes, so two requests with the same time
                // and user data still encode differently.
                byte [] temp = (byte [])(system.fpc_setlength_dynarr_generic(new byte [0], new byte [8], false, true));
				
                SBRandom.sbRndGenerate(temp, 0, (temp != null) ? temp.length : 0);
				
	        TElASN1ConstrainedTag tbs = TElASN1ConstrainedTag.createInstance();
	        try
	        {
	                // 0x30 is the universal SEQUENCE tag; each addField(false) below appends a
	                // primitive child in order.
	                tbs.setTagId((byte)0x30);
	                TElASN1SimpleTag curTag = (TElASN1SimpleTag)(tbs.getField(tbs.addField(false)));
					
	                // 0x02 is INTEGER; its single zero byte is the version 0 that
	                // processTBSRequest insists on.
	                curTag.setTagId((byte)0x02);
	                byte []content = SBBufferUtils.getByteArrayFromByte((byte)0x00);
					
	                curTag.setContent(content);
	                curTag = (TElASN1SimpleTag)(tbs.getField(tbs.addField(false)));
	                // 0x18 is GeneralizedTime, filled from previousServerTime.
	                curTag.setTagId((byte)0x18);
					
	                curTag.setContent(SBASN1.writeGeneralizedTime(previousServerTime));
	                curTag.setWriteHeader(false);
					
	                TElASN1SimpleTag curTag2 = (TElASN1SimpleTag)(tbs.getField(tbs.addField(false)));
	                // 0x04 is OCTET STRING, holding the nonce.
	                curTag2.setTagId((byte)0x04);
	                curTag2.setContent(temp);
					
	                // Null and empty user data both give a three-field sequence, which
	                // processTBSRequest turns back into an empty array.
	                if (((userData != null) ? userData.length : 0) > 0)
	                {
	                        TElASN1SimpleTag curTag3 = (TElASN1SimpleTag)(tbs.getField(tbs.addField(false)));
	                        curTag3.setTagId((byte)0x04);
	                        // Cloned so later changes to the caller's array do not reach the tag
	                        // content.
	                        curTag3.setContent(SBBufferUtils.cloneArray(userData));
	                }
	                TSBInteger.assign(0).fpcDeepCopy(resultLength);
	                // A zero-length buffer with resultLength 0 is used only to learn the needed
	                // size, which the next line allocates before the real write.
	                tbs.saveToBuffer(new byte [0], 0, resultLength);
	                result = (byte [])(system.fpc_setlength_dynarr_generic(new byte [0], new byte [TSBInteger.assign(resultLength)], false, true));
	                tbs.saveToBuffer(result, 0, resultLength);
	                // Trims the array to the length the second save reports.
	                result = (byte [])(system.fpc_setlength_dynarr_generic(result, new byte [TSBInteger.assign(resultLength)], false, true));
	        }
		finally
		{
			// freeAndNil works on a one-element array; reading it back keeps tbs in step with the
			// freed reference.
			Object [] tempObjectArray = new Object [1];
			tempObjectArray[0] = tbs; 
		     SBUtils.freeAndNil(tempObjectArray); 
			tbs = null;
			tbs = (TElASN1ConstrainedTag) tempObjectArray[0];
		}
	  }
	  return result;
  }
  
  /**
   * Parses bytes built by createTBSRequest, returning the time and user data through one-element
   * arrays. The outputs are written only after every structural check passes; any mismatch returns
   * false. The nonce is type-checked but not returned.
   */
  protected final boolean processTBSRequest(byte [] tbsRequest, java.util.Date[] previousServerTime, byte [][] userData)
  {
	  boolean result = false;
	  {
	        TElASN1ConstrainedTag tbs = TElASN1ConstrainedTag.createInstance();
	        try
	        {
				
	                // Loading must succeed and yield exactly one top-level SEQUENCE; otherwise
	                // result stays false.
	                if (tbs.loadFromBuffer(tbsRequest, 0, (tbsRequest != null) ? tbsRequest.length : 0))
					if ((tbs.getCount() == 1)&&(tbs.getField(0).checkType((byte)0x30, true)))
					 {
                    TElASN1ConstrainedTag asnSeq = (TElASN1ConstrainedTag)(tbs.getField(0));
                    
					  // Accepts only 3 or 4 children typed INTEGER, GeneralizedTime, OCTET STRING
					  // and an optional OCTET STRING, with the integer equal to 0. Example: a
					  // 5-field sequence, or version 1, fails here.
					  if (((asnSeq.getCount() >= 3)&&(asnSeq.getCount() <= 4))&&
					  	  (asnSeq.getField(0).checkType((byte)0x02, false))&&
					  	  (asnSeq.getField(1).checkType((byte)0x18, false))&&
					  	  (asnSeq.getField(2).checkType((byte)0x04, false))&&
					  	  (asnSeq.getCount() != 4 || (asnSeq.getField(3).checkType((byte)0x04, false)))&&
					  	  (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(asnSeq.getField(0))) == 0))
					  {
					  	    // The time content is read as UTF-8 text and converted from
					  	    // GeneralizedTime form.
					  	    previousServerTime[0] = SBDateUtils.generalizedTimeToDateTime(SBStrUtils.utf8ToStr(((TElASN1SimpleTag)(asnSeq.getField(1))).getContent()));
					    	if (asnSeq.getCount() != 4)
							{
					    		// A three-field request carries no user data, so an empty array is
					    		// returned instead of null.
					    		userData[0] = SBUtils.emptyArray();
							
							}
					    	else
					        	userData[0] = SBBufferUtils.cloneArray(((TElASN1SimpleTag)(asnSeq.getField(3))).getContent());
					    	result = true;	
					   
					  }
					  
					}
					
	        }
		finally
		{
			Object [] tempObjectArray1 = new Object [1];
			tempObjectArray1[0] = tbs; 
		     SBUtils.freeAndNil(tempObjectArray1); 
			tbs = null;
			tbs = (TElASN1ConstrainedTag) tempObjectArray1[0];
		}
	  }
	  return result;
  }
  
  /**
   * Builds the first and only request: hashes the TBS bytes and asks the default factory for a
   * PKCS#1 sign request that carries the hash, FHashAlgorithm and the TBS bytes. processState
   * later expects those bytes in the response's AdditionalData. When FKeyID is empty, params stays
   * null.
   */
  @Override 
  protected TElDCAsyncState createFirstState(byte [] userData)
  {
	  TElDCAsyncState result = null;
	  TElDCClientPSKRequestSignatureHandler ph = null;
	  TSBString temp = new TSBString();
	  {
	        byte [] tbsAsnRequest = createTBSRequest(SBDateUtils.utcNow(), userData);
	    	  
	    	// The hash covers the whole DER request, including nonce and user data.
	    	byte []hash = TElHashFunction.hash(TElHashFunction.class, FHashAlgorithm, tbsAsnRequest, 0, (tbsAsnRequest != null) ? tbsAsnRequest.length : 0);
	    	
	    	TElDCParameters params = null;
	    	// A null or empty key ID skips pre-shared-key setup; otherwise requests are
	    	// authenticated with FKeyID and FKeySecret, asking for PKCS#1 signing and the full
	    	// certificate chain.
	    	if ((FKeyID == null ? 0 : FKeyID.length()) > 0)
	    	{
	    	 params = new TElDCParameters();
	    	 ph = new TElDCClientPSKRequestSignatureHandler();
	    	 ph.setKeyID(FKeyID);
	    	 ph.setKeySecret(FKeySecret);
	    	 
	    	 params.setAsyncSignMethod(TSBDCAsyncSignMethod.asmPKCS1); 
	    	 params.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
	    	 params.getSecurityParameters().setSignatureHandler(ph); 
	    	 params.getSecurityParameters().setUseAuthenticatedRequests(true);
	    	 params.getSecurityParameters().setHashAlgorithm(FHashAlgorithm);
	    	}
		try
		{
			result = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("", hash, 
	    			FHashAlgorithm, true,
	    			tbsAsnRequest, params, temp);
		}
		finally 
		{
			
                    // Runs whether or not creation throws; ph and params may still be null here
                    // when no key ID was set.
                    Object [] tempObjectArray2 = new Object [1];
                    tempObjectArray2[0] = ph; 
					
                    SBUtils.freeAndNil(tempObjectArray2); 
					
                    ph = null; ph = (TElDCClientPSKRequestSignatureHandler) tempObjectArray2[0];
                    
                    Object [] tempObjectArray3 = new Object [1];
                    tempObjectArray3[0] = params; 
					
                    SBUtils.freeAndNil(tempObjectArray3);
					
                    params = null; params = (TElDCParameters) tempObjectArray3[0];
                  
		}  
	  }
	  return result;
  }
  
  
  /**
   * Handles the response state in a single round, since nextState is always null. Any signature or
   * certificate failure yields arFailure. A malformed payload or a host veto throws
   * EElAuthenticatorError (4356 and 4357). Success sets authToken.
   */
  @Override
  protected TSBAuthResult processState(TElDCAsyncState state, TElDCAuthenticatorProcessResult result)
  {
	  
	  TSBInteger hashAlg = new TSBInteger();
	  TSBAuthResult res = TSBAuthResult.arSuccess;
	  res = TSBAuthResult.arFailure;
	  result.nextState = null;
	  result.authToken = null;
	  
	  TElX509Certificate cert = null;
	  boolean destroyCert = false;
	  
	  TElDCSignResponseProcessResult signResp = new TElDCSignResponseProcessResult();
	  
	    // Cleared first so the storage reflects only this response.
	    FServerCertStorage.clear();
	    TElByteArrayList certs = new TElByteArrayList();
	    TElByteArrayList ocspData = new TElByteArrayList();
	    try
	    {
                cert = null;
				
                try
                {
                	TElDCDefaultRequestFactory factory = SBDCDef.defaultDCRequestFactory();
                
                	// Fills signResp, the hash algorithm and two byte-array lists from the
                	// returned state.
                	factory.processPKCS1SignResponse(state, signResp, hashAlg, certs, ocspData);
                }
                catch (EElDCProcessingError e)
                {
                	// Logged only when a dumper exists with a nonzero level; the return still runs
                	// the outer finally, which frees both lists.
                	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                		SBDumper.Dumper.writeException(
                				TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
                				"DC", 
                				"SBDCAuth", 
                				"TElBasicDCAuthenticator",
                				"ProcessState", 
                				e);
                	res = TSBAuthResult.arFailure;
                	return res;
                }
				
				
				// unpack additional authentication data
				byte[] tbsRequest = signResp.AdditionalData;
				Date[] previousServerTime = {null};
				byte[][] clientTbsResponse = {new byte[0]};
				
				// A bad payload throws instead of returning arFailure, unlike a bad signature.
				if (processTBSRequest(tbsRequest, previousServerTime, clientTbsResponse) == false)
					throw new EElAuthenticatorError(4356, "Bad async state");
				// From here on tbsRequest holds the unpacked user data, which is what both events
				// receive.
				tbsRequest = clientTbsResponse[0];
				
				
				// let the event handler check the request or cancel it
				if (!doAuthStart(tbsRequest, previousServerTime[0]))
				      throw new EElAuthenticatorError(4357, "Cancelled by user");
				
				
				// try to obtain signing cert from DC
				if (ocspData.getCount() > 0)
				{
				                // Only the first entry of ocspData is tried as the signing
				                // certificate.
				                byte [] tempItem = ocspData.getItem(0);
				                cert = new TElX509Certificate(null);
				                // destroyCert turns true only after a successful load, so the
				                // outer finally frees this certificate. On failure it is freed and
				                // nulled here, so the storage or event fallbacks below still get a
				                // chance unless the handler asks to rethrow.
				                destroyCert = false;
				                try 
								{
				                // add cert to server cert storage
					                cert.loadFromBuffer(tempItem, 0, (tempItem != null) ? tempItem.length : 0);
					                destroyCert = true;
					                FServerCertStorage.add(cert, false);
									destroyCert = true;
								}
				                catch (Exception e) 
								{
									Object [] tempObjectArray4 = new Object [1];
									tempObjectArray4[0] = cert; 
									
									SBUtils.freeAndNil(tempObjectArray4); 
									
									cert = null; cert = (TElX509Certificate) (tempObjectArray4[0]);
									if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
										throw e;
								}
				}
				
				// if cert is still NULL, then use one from the cert storage
				if (cert == null)
				{
					      // A negative index, or one at or past the count, leaves cert null.
					      // Example: with 2 certificates, index 2 falls through to the event.
					      if ((FCertStorage != null) && (FSigningCertIndex >= 0))
					      {
					      	if (FCertStorage.getCount() > FSigningCertIndex)
					      		cert = FCertStorage.getCertificate(FSigningCertIndex);
					      }
				}
				
				// if cert is still NULL, then raise a special event to acquire one
				if (cert == null)
					cert = doSigningCertNeeded(tbsRequest, previousServerTime[0]);
				// With no certificate from any source, res stays arFailure.
				if (cert != null)
				{
					// store the cert in the server cert storage
				       if (certs.getCount() > 0)
				       {
				            // Only the first entry of certs is loaded and added to the server
				            // storage; load or add errors are passed to the default handler.
				            byte [] tempItem2 = certs.getItem(0);
				                    TElX509Certificate serverCert = new TElX509Certificate(null);
				                    
				                    try 
									{
					                            serverCert.loadFromBuffer(tempItem2, 0, (tempItem2 != null) ? tempItem2.length : 0);
					                            FServerCertStorage.add(serverCert, false);
									}					
				                    catch (Exception e) 
									{
										if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
											throw e;
									}
				                    finally 
									{
										Object [] tempObjectArray5 = new Object [1];
										tempObjectArray5[0] = serverCert; 
										
										SBUtils.freeAndNil(tempObjectArray5); 
										
										serverCert = null; serverCert = (TElX509Certificate) (tempObjectArray5[0]);
				                    }
				        }
				        
				        // verify signature
				        if (validateAuthSignature(cert, signResp.AdditionalData, TSBInteger.assign(hashAlg), signResp.Source, signResp.Signature))
				        {
				          // The token records the additional data, hash algorithm and signature.
				          result.authToken = new TElBasicDCAuthToken();
				          ((TElBasicDCAuthToken)(result.authToken)).compose(signResp.AdditionalData, TSBInteger.assign(hashAlg), signResp.Signature);
				          res = TSBAuthResult.arSuccess;
				        }
						
					}
	    }
		finally
		{						                
			// Certificates taken from FCertStorage or the event are left alone; only one loaded
			// from ocspData is freed, guarded by destroyCert.
			Object [] tempObjectArray6 = new Object [1];
			tempObjectArray6[0] = certs; 
			
			SBUtils.freeAndNil(tempObjectArray6); 
			
			certs = null; certs = (TElByteArrayList) (tempObjectArray6[0]);
			Object [] tempObjectArray7 = new Object [1];
			tempObjectArray7[0] = ocspData; 
			
			SBUtils.freeAndNil(tempObjectArray7); 
			
			ocspData = null; ocspData = (TElByteArrayList) (tempObjectArray7[0]);
			if (destroyCert)
			{
		    	Object [] tempObjectArray8 = new Object [1];
		    	tempObjectArray8[0] = cert; 
		    	
				SBUtils.freeAndNil(tempObjectArray8); 
		    	
				cert = null; cert = (TElX509Certificate) (tempObjectArray8[0]);
			}
		}
	    
	    return res;
  }
  
  /**
   * Dispatches on the certificate's key material type; any type other than RSA or EC returns
   * false. cert must be non-null.
   */
  protected final boolean validateAuthSignature(TElX509Certificate cert, byte [] source, int hashAlgorithm,
	    byte [] signature, byte [] sourceToSign)
{
	    if (cert.getKeyMaterial() instanceof TElRSAKeyMaterial)
	    	return validateAuthSignatureRSA(cert, source, hashAlgorithm, signature, sourceToSign);
	    else if (cert.getKeyMaterial() instanceof TElECKeyMaterial)
	    	return validateAuthSignatureECDSA(cert, source, hashAlgorithm, signature, sourceToSign);
	    else
	    {
	        return false;
	    }
}

/**
 * Verifies with PKCS#1 padding. Because InputIsHash is false, hashAlgorithm is applied to source
 * inside the call, and a verifyDetached result with ordinal 0 counts as valid. Exceptions the
 * default handler does not rethrow leave the result false.
 */
protected final boolean validateAuthSignatureRSA(TElX509Certificate cert, byte [] source, int hashAlgorithm,
	    byte [] signature, byte [] sourceToSign)
{
	  boolean result = false;
	  TElRSAPublicKeyCrypto rsa = null;
	  try
	  {
		  rsa = new TElRSAPublicKeyCrypto();
		  try
		  {
	      rsa.setKeyMaterial(cert.getKeyMaterial());
	      rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
	      rsa.setHashAlgorithm(hashAlgorithm);
	      rsa.setInputIsHash(false);
		  
		  result = (rsa.verifyDetached(source, 0, (source != null) ? source.length : 0, sourceToSign, 0, (sourceToSign != null) ? sourceToSign.length : 0).fpcOrdinal() == 0);
		  }
		  finally
		  {
			  Object [] tempObjectArray9 = new Object [1];
			  tempObjectArray9[0] = rsa; 
			  SBUtils.freeAndNil(tempObjectArray9); 
			  rsa = null;
			  rsa = (TElRSAPublicKeyCrypto) tempObjectArray9[0]; 
		  }
	  }
	  catch (Exception E)
	  {
		  if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
			  throw E;
	  }
	  return result;
}

/**
 * Copies the certificate's key material into a fresh EC key object before verifying, and frees
 * that copy and the crypto object in nested finally blocks. Ordinal 0 means valid, and swallowed
 * exceptions give false.
 */
protected final boolean validateAuthSignatureECDSA(TElX509Certificate cert, byte [] source, int hashAlgorithm,
	    byte [] signature, byte [] sourceToSign)
{
	  boolean result = false;
	  TElPublicKeyCrypto ecdsa = null;
	  try 
	  {
		  ecdsa = new TElECDSAPublicKeyCrypto();
		  try
		  {
			  TElECKeyMaterial ect = null;
			  ect = new TElECKeyMaterial();
			  try
			  {
				  ect.assign(cert.getKeyMaterial());
				  ecdsa.setInputIsHash(false);
				  ecdsa.setKeyMaterial(ect);
				  ecdsa.setHashAlgorithm(hashAlgorithm);
			      result = (ecdsa.verifyDetached(source, 0, (source != null) ? source.length : 0, sourceToSign, 0, (sourceToSign != null) ? sourceToSign.length : 0).fpcOrdinal() == 0);
			  }
			  finally
			  {
				  Object [] tempObjectArray10 = new Object [1];
				  tempObjectArray10[0] = ect; 
				  SBUtils.freeAndNil(tempObjectArray10); 
				  ect = null;
				  ect = (TElECKeyMaterial) tempObjectArray10[0]; 
			   }
		  }
		  finally
		  {
			  Object [] tempObjectArray11 = new Object [1];
			  tempObjectArray11[0] = ecdsa; 
			  SBUtils.freeAndNil(tempObjectArray11); 
			  ecdsa = null;
			  ecdsa = (TElECDSAPublicKeyCrypto) tempObjectArray11[0]; 
		  }
	  }
	  catch (Exception E)
	  {
		  if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
			  throw E;
	  }
	  return result;
}

/**
 * Frees the server storage this object created; FCertStorage is assigned from outside and is not
 * freed here.
 */
@Override
public void Destroy()
{
	Object [] tempObjectArray12 = new Object [1];
	tempObjectArray12[0] = FServerCertStorage; 
	SBUtils.freeAndNil(tempObjectArray12); 
	FServerCertStorage = (TElCustomCertStorage) tempObjectArray12[0]; 
	super.Destroy();
}

/**
 * Defaults to allowing the attempt when no handler is assigned; a handler can set authAllowed to
 * false to cancel it.
 */
protected final boolean doAuthStart(byte [] userData, java.util.Date previousServerTime)
{
	boolean result = false;
	TSBBoolean authAllowed = new TSBBoolean();
	TSBBoolean.assign(true).fpcDeepCopy(authAllowed);
	if (FOnAuthStart.method.code != null)
		FOnAuthStart.invoke(this, userData, previousServerTime, authAllowed);
	result = TSBBoolean.assign(authAllowed);
	return result;
}

/**
 * Returns null when no handler is assigned or the handler leaves the slot empty.
 */
protected final TElX509Certificate doSigningCertNeeded(byte [] userData, java.util.Date previousServerTime)
{
	TElX509Certificate result = null;
	if (FOnSigningCertNeeded.method.code != null)
	{
		TElX509Certificate[] cert = {null};
		FOnSigningCertNeeded.invoke(this, userData, previousServerTime, cert);
		result = cert[0];
	}
	return result;
}

public static void fpc_init_typed_consts_helper()
{
	//no typed constants
}

/**
 * Fallback source of the signing certificate, indexed by FSigningCertIndex, used when the response
 * provides none.
 */
protected TElCustomCertStorage FCertStorage;
public TElCustomCertStorage getCertStorage() {
return FCertStorage;
}
public void setCertStorage(TElCustomCertStorage Value) {
FCertStorage = Value;
}
/**
 * A non-empty value switches createFirstState to authenticated requests signed with this ID and
 * FKeySecret.
 */
protected String FKeyID;
public String getKeyID() {
return FKeyID;
}
public void setKeyID(String Value) {
FKeyID = Value;
}
protected String FKeySecret;
public String getKeySecret() {
return FKeySecret;
}
public void setKeySecret(String Value) {
FKeySecret = Value;
}
protected TSBDCAuthStartEvent FOnAuthStart = new TSBDCAuthStartEvent();
/**
 * Returns a copy of the handler, and the setter copies into the field, so callers never hold the
 * stored instance.
 */
public TSBDCAuthStartEvent getOnAuthStart() {
TSBDCAuthStartEvent temp = new TSBDCAuthStartEvent();
FOnAuthStart.fpcDeepCopy(temp);
return temp;
}
public void setOnAuthStart(TSBDCAuthStartEvent Value) {
Value.fpcDeepCopy(FOnAuthStart);
}
protected TSBDCAuthSigningCertNeededEvent FOnSigningCertNeeded = new TSBDCAuthSigningCertNeededEvent();
public TSBDCAuthSigningCertNeededEvent getOnSigningCertNeeded() {
TSBDCAuthSigningCertNeededEvent temp = new TSBDCAuthSigningCertNeededEvent();
FOnSigningCertNeeded.fpcDeepCopy(temp);
return temp;
}
public void setOnSigningCertNeeded(TSBDCAuthSigningCertNeededEvent Value) {
Value.fpcDeepCopy(FOnSigningCertNeeded);
}
/**
 * Hash algorithm used to hash the TBS request in createFirstState.
 */
protected int FHashAlgorithm = 28932;
public int getHashAlgorithm() {
return FHashAlgorithm;
}
public void setHashAlgorithm(int Value) {
FHashAlgorithm = Value;
}
protected int FSigningCertIndex = 0;
public int getSigningCertIndex() {
return FSigningCertIndex;
}
public void setSigningCertIndex(int Value) {
FSigningCertIndex = Value;
}
/**
 * Owned by this object: created here, cleared on each processState and freed in Destroy.
 */
protected TElCustomCertStorage FServerCertStorage = new TElMemoryCertStorage();
public TElCustomCertStorage getServerCertStorage() {
return FServerCertStorage;
}
}
