/*
 * Holds the parsed fields of one signature over a mail message and checks it against a public key
 * taken from a DNS record. The object owns four hash functions and two big-integer counters: the
 * constructor creates them and Destroy releases them. clear resets every field, while hashClear
 * resets only the hash state and FBodyHashDone. verify finishes whichever hash matches the digest
 * algorithm and validates the RSA signature. It can then compare a second hash with an expected
 * Base64 value and check the expiry time.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMath;
import obnorix.Base.SBRSA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TLInt;
import obnorix.Base.TSBBaseObject;

public class TElDKSignature extends TSBBaseObject
{
	// Protected declarations
	protected boolean FAvailable;
	protected short FQueryType;
	protected String FSelector;
	protected short FSignatureAlgorithm;
	protected String FDomain;
	protected String FHeaderFields;
	protected String FAddress;
	protected short FHCanonicalization;
	protected short FBCanonicalization;
	protected short FDigestAlgorithm;
	protected String FSourceBodyHashLimitString;
	/**
	 * Big integer set back to zero by both hashClear and setBodyHashLimit.
	 */
	protected TLInt FBodyHashDone;
	/**
	 * Numeric form of FBodyHashLimitString; after clear, or after a non-empty value is rejected,
	 * the two read zero and "0".
	 */
	protected TLInt FBodyHashLimit;
	/**
	 * Signature bytes that verify hands to the RSA check.
	 */
	protected byte[] FData;
	protected String FBodyHashLimitString;
	protected boolean FHashed;
	protected int FIndex;
	protected TElMessageHeaderField FSignatureField;
	protected java.util.Date FSignatureTime;
	protected java.util.Date FSignatureExpired;
	/**
	 * verify finishes the plain pair for the signature check. It finishes the _L pair only when a
	 * verifier body hash limit string is set, and compares that hash's Base64 form with the
	 * string.
	 */
	protected TElHashFunction FHashSHA1;
	protected TElHashFunction FHashSHA256;
	protected TElHashFunction FHashSHA1_L;
	protected TElHashFunction FHashSHA256_L;
   
	// Public declarations
	public TElDKSignature()
	{
		super();
		// Both big integers must exist before clear runs, because clear reinitialises
		// FBodyHashLimit in place.
		TLInt[] DoneRef = new TLInt[1];
		SBMath.lCreate(DoneRef);
		FBodyHashDone = DoneRef[0];
		TLInt[] LimitRef = new TLInt[1];
		SBMath.lCreate(LimitRef);
		FBodyHashLimit = LimitRef[0];
		FSignatureField = null;
		// 28929 selects SHA-1, 28932 selects SHA-256
		FHashSHA1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
		FHashSHA1_L = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
		FHashSHA256 = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
		FHashSHA256_L = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
		// Called last, after the hash objects exist, since hashClear resets all four of them.
		clear();
	}
	
	@Override
	public void Destroy()
	{
		// clear runs first, while the hash objects are still alive, because it resets them and
		// frees the signature header field.
		clear();
		TLInt[] DoneRef = {FBodyHashDone};
		SBMath.lDestroy(DoneRef);
		FBodyHashDone = DoneRef[0];
		TLInt[] LimitRef = {FBodyHashLimit};
		SBMath.lDestroy(LimitRef);
		FBodyHashLimit = LimitRef[0];
		Object[] HashRef0 = {FHashSHA1};
		SBUtils.freeAndNil(HashRef0);
		FHashSHA1 = (TElHashFunction) HashRef0[0];
		Object[] HashRef1 = {FHashSHA256};
		SBUtils.freeAndNil(HashRef1);
		FHashSHA256 = (TElHashFunction) HashRef1[0];
		Object[] HashRef2 = {FHashSHA1_L};
		SBUtils.freeAndNil(HashRef2);
		FHashSHA1_L = (TElHashFunction) HashRef2[0];
		Object[] HashRef3 = {FHashSHA256_L};
		SBUtils.freeAndNil(HashRef3);
		FHashSHA256_L = (TElHashFunction) HashRef3[0];
		super.Destroy();
	}
	
	public final void clear()
	{
		FAvailable = false;
		FHCanonicalization = 0;
		FBCanonicalization = 0;
		hashClear();
		// Passed through a one-element array so that freeAndNil can write the cleared reference
		// back.
		Object[] FieldRef = {FSignatureField};
		SBUtils.freeAndNil(FieldRef);
		FSignatureField = (TElMessageHeaderField) FieldRef[0];
		FData = new byte[0];
		FDigestAlgorithm = 0;
		FDomain = SBStrUtils.EmptyString;
		FHeaderFields = SBStrUtils.EmptyString;
		FIndex = -1;
		FQueryType = 0;
		FSelector = SBStrUtils.EmptyString;
		FSignatureAlgorithm = 0;
		FHashed = false;
		TLInt[] LimitRef = {FBodyHashLimit};
		SBMath.lInit(LimitRef, "0");
		FBodyHashLimit = LimitRef[0];
		FBodyHashLimitString = "0";
		FSourceBodyHashLimitString = SBStrUtils.EmptyString;
		// The signature time defaults to now and the expiry to the empty date, so verify skips the
		// expiry test until an expiry is set.
		FSignatureTime =  SBDateUtils.dateTimeNow();
		FSignatureExpired = SBDateUtils.emptyDateTime();
	}
	
	public final void hashClear()
	{
		FHashSHA1.reset();
		FHashSHA256.reset();
		FHashSHA1_L.reset();
		FHashSHA256_L.reset();
		TLInt[] DoneRef = {FBodyHashDone};
		SBMath.lInit(DoneRef, "0");
		FBodyHashDone = DoneRef[0];
	}
	
	public final void setBodyHashLimit(String Value)
	{
		int I;

		// An empty value leaves the limit untouched. Any other value first resets the counter and
		// the limit to zero, so a value such as "12a" (the loop stops at I = 3, not past length 3)
		// leaves the limit at zero and the string at "0".
		if(!SBStrUtils.stringIsEmpty(Value))
		{
			TLInt[] DoneRef = {FBodyHashDone};
			SBMath.lInit(DoneRef, "0");
			FBodyHashDone = DoneRef[0];
			TLInt[] LimitRef = {FBodyHashLimit};
			SBMath.lInit(LimitRef, "0");
			FBodyHashLimit = LimitRef[0];
			FBodyHashLimitString = "0";
			for ( I = 1; I <= Value.length(); I++)
			{
				if(((int)Value.charAt(I-1) < (int)'0') || ((int)Value.charAt(I-1) > (int)'9'))
					break;
			}
			// only a string made entirely of decimal digits is accepted
			if(I > Value.length())
			{
				TLInt[] MSN = new TLInt[1];
				SBMath.lCreate(MSN);
				TLInt[] LSN = new TLInt[1];
				SBMath.lCreate(LSN);
				String Str;
				Str = Value;
				// Folds the digits from left to right: each pass multiplies the running limit by
				// the constant MSN holds, adds the next digit, and drops that digit from Str.
				while(Str.length() != 0)
				{
					SBMath.lInit(MSN, "A");
					SBMath.lMult(FBodyHashLimit, MSN[0], LSN);
					SBMath.lInit(MSN, SBStrUtils.stringSubstring(Str, 1, 1));
					TLInt[] SumRef = {FBodyHashLimit};
					SBMath.lAdd(LSN[0], MSN[0], SumRef);
					FBodyHashLimit = SumRef[0];
					Str = SBStrUtils.stringSubstring(Str, 2, Str.length());
				}
				SBMath.lDestroy(MSN);
				SBMath.lDestroy(LSN);
				// The given text is stored only when every character was a digit.
				FBodyHashLimitString = Value;
			}
		}
	}
	
	public final short verify(TElDKDNSRecord Record)
	{
		short Result;
		byte[] Hash = new byte[0];
		Result = 0;
		// The do/while(false) block lets each failed check break straight to the return with its
		// code.
		do
		{
			SBUtils.checkLicenseKey();
			// Codes in order of checking: 5 means not available, 4 a revoked key, 3 a key that is
			// not available, and 6 a key type or algorithm mismatch or an unsupported digest. 1 or
			// 2 come from the RSA check and 8 from the expiry test.
			if(!FAvailable)
			{
				Result = 5;
				break;
			}
			if(Record.getPublicKey().getRevoked() )
			{
				Result = 4;
				break;
			}
			if(!Record.getPublicKey().getAvailable())
			{
				Result = 3;
				break;
			}
			if((Record.getPublicKey().getKeyType() != FSignatureAlgorithm) || (FDigestAlgorithm < 0) || (FSignatureAlgorithm < 0))
			{
				Result = 6;
				break;
			}
			switch(FDigestAlgorithm)
			{
				case 0:
					Hash = FHashSHA1.finish();
					break;
				case 1:
					Hash = FHashSHA256.finish();
					break;
				// An unknown digest leaves Hash empty and sets 6, which the next test uses to skip
				// the signature check.
				default:
					Result = 6;
					break;
			}
			if(Result != 6)
			{
				switch(FSignatureAlgorithm)
				{
					case 0:
						// Algorithm 0 is the only one handled; the record's key is read as an RSA
						// modulus and exponent.
						if(SBRSA.validateSignature(Hash,((TElDKRSAPublicKey)Record.getPublicKey()).getModulus(),((TElDKRSAPublicKey)Record.getPublicKey()).getExponent(),FData))
							Result = 1;
						else
							Result = 2;
						byte[][] HashRef = {Hash};
						SBUtils.releaseArray(HashRef);
						Hash = HashRef[0];
						break;
					default:
						Result = 6;
						break;
				}
			}

			// The body hash comparison runs only after a valid signature, and only when an
			// expected value was set through setVerifierBodyHashLimit; a mismatch or an encoding
			// failure turns 1 into 2.
			if(Result == 1)
			if(!SBStrUtils.stringIsEmpty(FSourceBodyHashLimitString))
			{
				// The digest is 0 or 1 here, since any other value has already set Result to 6.
				switch(FDigestAlgorithm)
				{
					case 0:
						Hash = FHashSHA1_L.finish();
						break;
					case 1:
						Hash = FHashSHA256_L.finish();
						break;
				}
				byte[][] buf = {SBUtils.emptyArray()};
				int[] len = {0};
				// first call only determines the required output size
				SBEncoding.base64Encode(Hash, buf, len, false);
				// Sizes the buffer to the length the first call reported, before encoding for
				// real.
				buf[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[len[0]], false, true);
				if(!SBEncoding.base64Encode(Hash, buf, len, false))
				{
					Result = 2;
					break;
				}
				// Trims the buffer to the length the second call actually wrote.
				buf[0] = (byte[]) system.fpc_setlength_dynarr_generic(buf[0], new byte[len[0]], false, true);
				byte[][] HashRef = {Hash};
				SBUtils.releaseArray(HashRef);
				Hash = HashRef[0];
				if (!SBStrUtils.stringEquals(FSourceBodyHashLimitString, SBUtils.stringOfBytes(buf[0])))
				 Result = 2;
				SBUtils.releaseArray(buf);
			}

			// Gives 8 when an expiry is set and either the signature time is set and later than
			// the expiry, or the current time is past the expiry.
			if(Result == 1)
			if((!SBDateUtils.isEmptyDateTime(FSignatureExpired)) && ((!SBDateUtils.isEmptyDateTime(FSignatureTime)) && (SBDateUtils.dateTimeAfter(FSignatureTime, FSignatureExpired)) || (SBDateUtils.dateTimeAfter( SBDateUtils.dateTimeNow(), FSignatureExpired))))
				Result = 8;
		}
 		while ( false);
		return Result;
	}

	//java-specific
	public static TElDKSignature create(Class<? extends TElDKSignature> typ)
	{
		// Builds a procedure variable naming create__fpcvirtualclassmethod__ on typ, invokes it
		// and casts the result to TElDKSignature.
		return new __fpcvirtualclassmethod_init__VirtualCreateProcVar(typ, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
	}

	/**
	 * Wraps a method reference so that invoke can call it and cast the object it returns.
	 */
	private static class __fpcvirtualclassmethod_init__VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public __fpcvirtualclassmethod_init__VirtualCreateProcVar()
		{
		}

		public __fpcvirtualclassmethod_init__VirtualCreateProcVar(Object obj, String methName, Class[] params)
		{
			super(obj, methName, params);
		}

		public __fpcvirtualclassmethod_init__VirtualCreateProcVar(TMethod value)
		{
			super(value);
		}

		public TElDKSignature invoke()
		{
			return (TElDKSignature)invokeObjectFunc(new Object[0]);
		}

	}

	public static TElDKSignature create__fpcvirtualclassmethod__(Class<? extends TElDKSignature> typ)
	{
		// The base factory ignores typ and always builds a plain TElDKSignature.
		return new TElDKSignature();
	}



	static {
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
public String getAddress() {
    return FAddress;
}
public boolean getAvailable() {
    return FAvailable;
}
public short getBodyCanonicalization() {
    return FBCanonicalization;
}
public final String getBodyHashLimit() {
    return FBodyHashLimitString;
}
public short getDigestAlgorithm() {
    return FDigestAlgorithm;
}
public String getDomain() {
    return FDomain;
}
public boolean getHashed() {
    return FHashed;
}
public short getHeaderCanonicalization() {
    return FHCanonicalization;
}
public short getQueryType() {
    return FQueryType;
}
public String getSelector() {
    return FSelector;
}
public short getSignatureAlgorithm() {
    return FSignatureAlgorithm;
}
public java.util.Date getSignatureExpired() {
    return FSignatureExpired;
}
public java.util.Date getSignatureTime() {
    return FSignatureTime;
}
/**
 * Expected Base64 body hash that verify compares with the hash from the _L pair.
 */
public String getVerifierBodyHashLimit() {
    return FSourceBodyHashLimitString;
}
public void setDomain(String value) {
    FDomain = value;
}
public void setHashed(boolean value) {
    FHashed = value;
}
public void setSignatureExpired(java.util.Date value) {
    FSignatureExpired = value;
}
public void setSignatureTime(java.util.Date value) {
    FSignatureTime = value;
}
public void setVerifierBodyHashLimit(String value) {
    FSourceBodyHashLimitString = value;
}
// end of properties' methods
}
