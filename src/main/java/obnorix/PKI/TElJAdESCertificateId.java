/*
 * Holds one certificate identifier: a digest algorithm code, the certificate digest, a key id and
 * a URI. These are read from and written to JSON under digAlg, digVal, kid and x5u. isMatch hashes
 * a given certificate with the stored algorithm and compares the result with the stored digest.
 * clear and the constructor set the same defaults, and loadFromJSON calls clear first, so keys
 * missing from the input keep those defaults.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElX509Certificate;

public class TElJAdESCertificateId extends TElJAdESBaseObject
{

	int FDigestAlgorithm;
	byte[] FDigestValue;
	byte[] FKeyId;
	String FURI;
	
	
	@Override
	public void clear()
	{
		FDigestAlgorithm = 28932;
		FDigestValue = SBUtils.emptyArray();
		FKeyId = SBUtils.emptyArray();
		FURI = SBStrUtils.EmptyString;
	}
	
	
	@Override
	public void Destroy()
	{
		// Each field goes into a one-element holder so the release helpers can overwrite the slot,
		// and the slot is copied back into the field afterwards.
		byte[][] digestValueRef = new byte[1][];
		system.fpc_initialize_array_dynarr(digestValueRef, 0);
		digestValueRef[0] = FDigestValue;
		byte[][] keyIdRef = new byte[1][];
		system.fpc_initialize_array_dynarr(keyIdRef, 0);
		keyIdRef[0] = FKeyId;
		SBUtils.releaseArrays(digestValueRef, keyIdRef);
		FDigestValue = digestValueRef[0];
		FKeyId = keyIdRef[0];
		String[] uriRef = new String[1];
		system.fpc_initialize_array_unicodestring(uriRef, 0);
		uriRef[0] = FURI;
		SBUtils.releaseString(uriRef);
		FURI = uriRef[0];
		super.Destroy();
	}
	
	
	@Override
	public boolean isEmpty()
	{
		boolean result;
		// Only the digest counts here. An object with a key id or URI but no digest value is
		// empty, and a null digest is treated as length 0.
		result = (FDigestValue != null ? FDigestValue.length : 0) == 0;
		return result;
	}
	
	
	public final boolean isMatch(TElX509Certificate Cert)
	{
		boolean result;
		byte[] H;
		result = false;
		// The certificate is hashed with FDigestAlgorithm, so the algorithm and the digest must be
		// set as a pair for the comparison to be meaningful.
		H = Cert.getCertificateHash(FDigestAlgorithm);
		result = SBBufferUtils.compareMem(FDigestValue, H);
		return result;
	}
	
	
	@Override
	public void loadFromJSON(TElJsonObject Obj, short Version)
	{
		// The reset happens before the null check, so a null object wipes the previous fields and
		// then throws.
		clear();
		if (Obj == null)
		{
			throw new EElJAdESError(738565, "No JSON object available.");
		}
		FDigestAlgorithm = SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists(Obj, "digAlg", SBStrUtils.EmptyString));
		FDigestValue = SBJWCrypto.getJSONByteArrayUrl(Obj, "digVal", false);
		FKeyId = SBJWCrypto.getJSONByteArrayUrl(Obj, "kid", false);
		FURI = SBJWCrypto.getJSONValueIfExists(Obj, "x5u", SBStrUtils.EmptyString);
	}
	
	
	@Override
	public TElJsonObject saveToJSON(short Version)
	{
		TElJsonObject result;
		result = new TElJsonObject();
		SBJWCrypto.saveStringToJSON(result, "digAlg", SBJAdESCore.jAdESHashAlgorithmToString(FDigestAlgorithm));
		SBJWCrypto.saveByteArrayUrlToJSON(result, "digVal", FDigestValue);
		SBJWCrypto.saveByteArrayToJSON(result, "kid", FKeyId);
		SBJWCrypto.saveStringToJSON(result, "x5u", FURI);
		return result;
	}
	
	
	public int getDigestAlgorithm()
	{
		return FDigestAlgorithm;
	}
	
	
	public byte[] getDigestValue()
	{
		return FDigestValue;
	}
	
	
	public byte[] getKeyId()
	{
		return FKeyId;
	}
	
	
	public String getURI()
	{
		return FURI;
	}
	
	
	public void setDigestAlgorithm(int Value)
	{
		FDigestAlgorithm = Value;
	}
	
	
	public void setDigestValue(byte[] Value)
	{
		FDigestValue = Value;
	}
	
	
	public void setKeyId(byte[] Value)
	{
		FKeyId = Value;
	}
	
	
	public void setURI(String Value)
	{
		FURI = Value;
	}
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public TElJAdESCertificateId()
	{
		// Same starting values as clear, so a new object and a cleared one are alike.
		FDigestAlgorithm = 28932;
		FDigestValue = SBUtils.emptyArray();
		FKeyId = SBUtils.emptyArray();
		FURI = SBStrUtils.EmptyString;
	}
	

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
