/*
 * Carries one encoded PKI item as raw bytes, with an encoding label and a specification reference,
 * and converts between those bytes and certificate, CRL and OCSP response objects. Each set method
 * clears the object first and then fills the byte array. Each get method builds a new object from
 * the current bytes, frees it if parsing throws and rethrows the error, so the caller only ever
 * receives a successfully loaded result. In JSON the bytes sit under "val", with "encoding" and
 * "specRef" beside them.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRL;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBInteger;

public class TElJAdESPKIObject extends TElJAdESBaseObject
{
	  String FEncoding = SBStrUtils.EmptyString;
	  String FSpecReference = SBStrUtils.EmptyString;
	  byte[] FValue = SBUtils.emptyArray();

	  public TElJAdESPKIObject()
	  {
	    super();
	  }

	  @Override
	  public void Destroy()
	  {
	    String[] encodingRef = {FEncoding};
	    SBUtils.releaseString(encodingRef);
	    FEncoding = encodingRef[0];
	    String[] specReferenceRef = {FSpecReference};
	    SBUtils.releaseString(specReferenceRef);
	    FSpecReference = specReferenceRef[0];
	    byte[][] valueRef = {FValue};
	    SBUtils.releaseArray(valueRef);
	    FValue = valueRef[0];
	    super.Destroy();
	  }

	  @Override
	  public void clear() 
	  {
	    FEncoding = SBStrUtils.EmptyString;
	    FSpecReference = SBStrUtils.EmptyString;
	    FValue = SBUtils.emptyArray();
	  }

	  @Override
	  public boolean isEmpty() 
	  {
	    // A null array counts as length zero, so both null and empty bytes make the object empty;
	    // the two labels are not consulted.
	    return ( FValue == null ? 0 : FValue.length ) == 0;
	  }
	  
	  public final void setX509Certificate(TElX509Certificate cert)
	  {
	    // Clearing first also resets the encoding and specification reference labels, not just the
	    // bytes.
	    clear();
	    FValue = SBBufferUtils.cloneArray(cert.getCertificateBinary());
	  }

	  public final TElX509Certificate getX509Certificate()
	  {
	    TElX509Certificate result = new TElX509Certificate(null);
	    try
	    {
	      result.loadFromBuffer(FValue);
	    }
	    catch (Throwable e)
	    {
	      Object[] resultRef = {result};
	      SBUtils.freeAndNil(resultRef);
	      throw e;
	    }
	    return result;
	  }

	  public final void setCRL(TElAbstractCRL crl)
	  {
	    clear();

	    try
	    {
	      int[] bufferSize = new int[1];
	      int[] zero = {0};
	      // The first call passes the empty buffer and a size of zero, and whatever size it leaves
	      // in the slot becomes the length of the buffer allocated next. The second call fills
	      // that buffer, and the size it reports then trims the array.
	      crl.saveToBuffer(FValue, zero);
        bufferSize[0] = zero[0];

	      FValue = (byte[]) system.fpc_setlength_dynarr_generic(FValue, new byte[bufferSize[0]], false, true);
	      crl.saveToBuffer(FValue, bufferSize);
	      FValue = (byte[]) system.fpc_setlength_dynarr_generic(FValue, new byte[bufferSize[0]], false, true);
	    }
	    catch (Throwable e)
	    {
	  	  // On any failure the partly written bytes are released before the error propagates, so
	  	  // no partial output is kept; a null result still reads as empty in isEmpty.
	  	  byte[][] valueRef = {FValue};
	  	  SBUtils.releaseArray(valueRef);
	  	  FValue = valueRef[0];
	      throw e;
	    }
	  }

	  public final TElAbstractCRL getCRL()
	  {
	    TElAbstractCRL result = SBCRL.crlObjectFactory().createDefaultCRLObject();
	    try
	    {
	      result.loadFromBuffer(FValue);
	    }
	    catch (Throwable e)
	    {
	      Object[] resultRef = {result};
	      SBUtils.freeAndNil(resultRef);
	      throw e;
	    }
	    return result;
	  }

	  public final void setOCSPResponse(TElOCSPResponse ocspResponse)
	  {
	    TSBInteger size = new TSBInteger();
	    clear();

	    try
	    {
	      // Same two-pass sizing as setCRL: save with a size of zero to learn the length,
	      // allocate, save again, then resize the array to the size reported.
	      TSBInteger.assign(0).fpcDeepCopy(size);
	      ocspResponse.save(FValue, 0, size);
	      FValue = (byte[]) system.fpc_setlength_dynarr_generic(FValue, new byte[TSBInteger.assign(size)], false, true);
	      ocspResponse.save(FValue, 0, size);
	      FValue = (byte[]) system.fpc_setlength_dynarr_generic(FValue, new byte[TSBInteger.assign(size)], false, true);
	    }
	    catch (Throwable e)
	    {
	  	  byte[][] valueRef = {FValue};
	  	  SBUtils.releaseArray(valueRef);
	  	  FValue = valueRef[0];
	      throw e;
	    }
	  }

	  public final TElOCSPResponse getOCSPResponse()
	  {
	    TElOCSPResponse result = new TElOCSPResponse();
	    try
	    {
	      // A null array is passed as length zero instead of being dereferenced.
	      result.load(FValue, 0, ( (FValue == null) ? 0 : FValue.length - 0));
	    }
	    catch (Throwable e)
	    {
	      Object[] resultRef = {result};
	      SBUtils.freeAndNil(resultRef);
	      throw e;
	    }
	    return result;
	  }

	  @Override
	  public void loadFromJSON(TElJsonObject obj, short version) 
	  {
	    clear();

	    if (obj == null) 
	    {
	      throw new EElJAdESError(738565, "No JSON object available.");
	    }

	    FEncoding = SBJWCrypto.getJSONValueIfExists(obj, "encoding", SBStrUtils.EmptyString);
	    FSpecReference = SBJWCrypto.getJSONValueIfExists(obj, "specRef", SBStrUtils.EmptyString);
	    FValue = SBJWCrypto.getJSONByteArrayUrl(obj, "val", true);
	  }

	  @Override
	  public TElJsonObject saveToJSON(short version)
	  {
	    TElJsonObject obj = new TElJsonObject();
	    SBJWCrypto.saveStringToJSON(obj, "encoding", FEncoding);
	    SBJWCrypto.saveStringToJSON(obj, "specRef", FSpecReference);
	    SBJWCrypto.saveByteArrayToJSON(obj, "val", FValue);
	    
	    return obj;
	  }


	public String getEncoding()
	{
		return FEncoding;
	}

	public String getSpecReference()
	{
		return FSpecReference;
	}

	/**
	 * Returns the internal array itself, so writing into it changes this object's value.
	 */
	public byte[] getValue()
	{
		return FValue;
	}

	public void setEncoding(String value)
	{
		FEncoding = value;
	}

	public void setSpecReference(String value)
	{
		FSpecReference = value;
	}

	/**
	 * Keeps the given reference as is; setValue(null) leaves isEmpty true.
	 */
	public void setValue(byte[] value)
	{
		FValue = value;
	}	
}
