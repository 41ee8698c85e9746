/*
 * Holds the state of one signing, verifying or encrypting operation against a key held in a key
 * vault. The constructor copies the provider, key algorithm, key handle and bit size from a
 * TElKeyVaultCryptoKey. From the operation code and the parameters it then chooses the vault's
 * signature or encryption algorithm name. Callers accumulate input with appendData, read it back
 * through getData and record the output with storeResult; isFinished turns true once that output
 * is non-empty, and resetResult clears it. The block, mode, padding, digest-size and
 * context-property accessors all throw, and the context cannot be cloned.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;

class TElKeyVaultCryptoContext extends TElCustomCryptoContext
{

	/**
	 * Operation code passed to the constructor: 4 and 6 select the signature path, and any other
	 * value selects the encryption path.
	 */
	protected int FOperation;
	/**
	 * Input accumulated by appendData; it starts empty and grows by concatenation, so repeated
	 * calls keep every earlier chunk.
	 */
	protected byte[] FData;
	/**
	 * Output recorded by storeResult; isFinished tests whether it is empty.
	 */
	protected byte[] FResult;
	protected int FKeyAlgorithm;
	protected String FKeyName;
	protected int FHashAlgorithm;
	/**
	 * Key size in bits, taken from the key only on the signature path and left at 0 otherwise;
	 * estimateOutputSize and getKeySize read it.
	 */
	protected int FKeyBits;
	/**
	 * Set only on the encryption path, so it stays null in a signature context.
	 */
	protected TSBKeyVaultEncryptionAlgorithm FEncryptionAlgorithm;
	/**
	 * Set only on the signature path, so it stays null in an encryption context.
	 */
	protected TSBKeyVaultSignatureAlgorithm FSignatureAlgorithm;
	
	/**
	 * Reads the hash-algorithm property from the parameters and converts its OID to the library's
	 * hash code; null parameters, or an absent or empty property, give 0.
	 */
	public static final int  getHashAlgorithm(final CryptoProvKeyVaultVars330 Vars, TElCPParameters CPParams) 
	{
		int result;
		byte[] Value = null;
		int Size;
		result = 0;
		if (CPParams != null)
		{
			Value = CPParams.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM));
			
			Size = ((Value != null) ? Value.length : 0);
			      
			if (Size != 0)
				result = SBConstants.getHashAlgorithmByOID(Value);
		}
		
		return result;
	}
	
	public TElKeyVaultCryptoContext(int Operation, TElKeyVaultCryptoKey Key, TElCPParameters Params)
	{
		super();
		final CryptoProvKeyVaultVars330 Vars = new CryptoProvKeyVaultVars330();

		FProvider = Key.getCryptoProvider();
		FOperation = Operation;
		FData = SBUtils.emptyArray();
		FResult = SBUtils.emptyArray();
		FKeyAlgorithm = Key.getAlgorithm();
		FKeyName = Key.getKeyHandle();
		switch (Operation)
		{
			// operations that produce or check a signature
			case 4:
			case 6:
				// The hash must be resolved before determineSignatureAlgorithm runs, because that
				// method uses it to choose among the RSA PKCS#1 variants.
				FHashAlgorithm = getHashAlgorithm(Vars, Params);
				FKeyBits = Key.getBits();
				FSignatureAlgorithm = determineSignatureAlgorithm(FKeyAlgorithm, FHashAlgorithm, Key.getCurve(), Params);
				break;
			default:
				FHashAlgorithm = 0;
				FKeyAlgorithm = 0;
				FKeyBits = 0;
				// The algorithm argument is 0 here, and determineEncryptionAlgorithm decides only
				// from the scheme and hash properties in Params.
				FEncryptionAlgorithm = determineEncryptionAlgorithm(0, Params);
				break;
		}
	}
	
	/**
	 * Releases the input buffer, the key name and the result through the library's release helpers
	 * before the base class is destroyed. Each value is passed in a one-element holder so that the
	 * helper can replace the field's value.
	 */
	public void Destroy(){
        byte[][] tmpRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef1, 0);
        tmpRef1[0] = FData;
        obnorix.Base.SBUtils.releaseArray(tmpRef1);
        FData = tmpRef1[0];
		String[] tmpRef2 = new String[1];
		system.fpc_initialize_array_unicodestring(tmpRef2, 0);
		tmpRef2[0] = FKeyName;
		obnorix.Base.SBUtils.releaseString(tmpRef2);
		FKeyName = tmpRef2[0];
		byte[][] tmpRef3 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpRef3, 0);
		tmpRef3[0] = FResult;
		obnorix.Base.SBUtils.releaseArray(tmpRef3);
		FResult = tmpRef3[0];
		super.Destroy();
    }
	
	public final void  appendData(byte[] Bytes) 
	{
		// sbConcatArrays returns the joined array, which replaces FData; for example, appending 3
		// bytes to a 5-byte buffer leaves 8.
		FData = SBBufferUtils.sbConcatArrays(FData, Bytes);
	}
	   	
	public TElCustomCryptoContext  clone(TElCPParameters CPParams) {
		throw new EElKeyVaultCryptoProviderError(88093, "Cannot clone a context");
	}
	
	public long estimateOutputSize(long InputSize) 
	{
		// Ignores InputSize and returns one byte more than the key's length in bytes: a 2048-bit
		// key gives 2048 >>> 3 = 256, plus 1 = 257.
		return (getKeySize() >>> 3) + 1;
	}
	   
	public int  getAlgorithmClass() {
		// The provider maps the key algorithm code to its algorithm class.
		return FProvider.getAlgorithmClass(FKeyAlgorithm);
	}
	
	public int getBlockSize() {
		throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
	}
	
	public TSBKeyVaultEncryptionAlgorithm getEncryptionAlgorithm() 
	{
		return FEncryptionAlgorithm;
	}

	public int getAlgorithm()
	{
		return FKeyAlgorithm;
	}
	
	public byte[] getData()
	{
		return FData;
	}

	public String getKeyName()
	{
		return FKeyName;
	}
    	
    public int getKeySize()
	{
		return FKeyBits;
	}

	public final byte[] getResult()
	{
		return FResult;
	}
	
	public TSBKeyVaultSignatureAlgorithm getSignatureAlgorithm()
	{
		return FSignatureAlgorithm;
	}

	public byte[] getContextProp(byte[] Name, byte[] Default)
	{
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	public int getDigestSize() 	{
		throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
	}
	
	public int getMode() {
		throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
	}

	public int getPadding() {
		throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
	}

	protected final TSBKeyVaultEncryptionAlgorithm  determineEncryptionAlgorithm(int Algorithm, TElCPParameters Params) 
	{
		TSBKeyVaultEncryptionAlgorithm result;
		byte[] schemeVal = null;
		int schemeVal_Size;
		byte[] hashVal = null;
		int hashVal_Size;
		
		// RSA1_5 is the fallback when Params is null, carries no scheme, or names a scheme other
		// than OAEP.
		result = TSBKeyVaultEncryptionAlgorithm.vaultRSA1_5;
		if (Params != null)
		{
			schemeVal = Params.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME));
			schemeVal_Size = ((schemeVal != null) ? schemeVal.length : 0);
			if (schemeVal_Size != 0)
				if (SBBufferUtils.compareContent(schemeVal, SBCryptoProv.SB_ALGSCHEME_OAEP))
				{
					hashVal = Params.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM));
					hashVal_Size = ((hashVal != null) ? hashVal.length : 0);
					// Under OAEP, only a hash property equal to the SHA-1 OID selects plain
					// RSA_OAEP; a missing hash or any other hash selects RSA_OAEP_256.
					result = ((hashVal_Size == 0) || (!SBBufferUtils.compareContent(hashVal, SBConstants.SB_OID_SHA1))) ? TSBKeyVaultEncryptionAlgorithm.vaultRSA_OAEP_256 : 
						TSBKeyVaultEncryptionAlgorithm.vaultRSA_OAEP;
				}
		}
		
		return result;
	}
	
	protected final TSBKeyVaultSignatureAlgorithm  determineSignatureAlgorithm(int Algorithm, int Hash, String Curve, TElCPParameters Params) 
	{
		TSBKeyVaultSignatureAlgorithm result;
		byte[] schemeVal = null;
		int schemeVal_Size;
		byte[] mgfVal = null;
		int mgfVal_Size;
		int sc;
		
		// The switch below overwrites this starting value, and any key other than the RSA code
		// starts from ES256.
		result = TSBKeyVaultSignatureAlgorithm.vaultRS256;
		switch (Algorithm)
		{
			// RSA key
			case 29697:
				result = TSBKeyVaultSignatureAlgorithm.vaultRS256;
				break;
			default:
				result = TSBKeyVaultSignatureAlgorithm.vaultES256;
				break;
		}
		
		// The curve of an EC key is consulted even without parameters.
		if ((Params != null) || (Algorithm == 29701))
		{
			switch (Algorithm)
			{
				// EC key: the curve decides the algorithm
				case 29701:
					// Curve names are compared without regard to case; a curve not listed here
					// keeps ES256.
					if (SBStrUtils.stringEqualsIgnoreCase(Curve, "P-256"))
						result = TSBKeyVaultSignatureAlgorithm.vaultES256;
					else if (SBStrUtils.stringEqualsIgnoreCase(Curve, "P-256K"))
						result = TSBKeyVaultSignatureAlgorithm.vaultES256K;
					else if (SBStrUtils.stringEqualsIgnoreCase(Curve, "P-384"))
						result = TSBKeyVaultSignatureAlgorithm.vaultES384;
					else if (SBStrUtils.stringEqualsIgnoreCase(Curve, "P-521"))
						result = TSBKeyVaultSignatureAlgorithm.vaultES512;
					break;
				// RSA key: the scheme and hash decide the algorithm
				case 29697:
					// Params is not null here, because a non-EC key reaches this case only through
					// the Params != null branch.
					schemeVal = Params.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME));
					schemeVal_Size = ((schemeVal != null) ? schemeVal.length : 0);
					if (schemeVal_Size != 0)
					{
						if (SBBufferUtils.compareContent(schemeVal, SBCryptoProv.SB_ALGSCHEME_PKCS1))
							switch (Hash)
							{
								// Under PKCS#1 only these three hash codes change the result; any
								// other hash keeps RS256.
								case 28932:
									result = TSBKeyVaultSignatureAlgorithm.vaultRS256;
									break;
								case 28933:
									result = TSBKeyVaultSignatureAlgorithm.vaultRS384;
									break;
								case 28934:
									result = TSBKeyVaultSignatureAlgorithm.vaultRS512;
									break;
								default:
									break;
							}
						else if (SBBufferUtils.compareContent(schemeVal, SBCryptoProv.SB_ALGSCHEME_PSS))
						{
							// Under PSS, the MGF property and not the Hash argument picks PS256,
							// PS384 or PS512; without that property the result stays RS256.
							mgfVal = Params.getFirstValueByOID(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM));
							mgfVal_Size = ((mgfVal != null) ? mgfVal.length : 0);
							if (mgfVal_Size != 0)
							{
								sc = SBConstants.getAlgorithmByOID(mgfVal, false);
								// The MGF algorithm code is read as an offset from 516: offsets 0,
								// 1 and 2 give PS256, PS384 and PS512. For example, code 517 gives
								// offset 1 and PS384, while other codes keep the earlier result.
								if (sc >= 516)
									switch (sc - 516)
									{
										case 0:
											result = TSBKeyVaultSignatureAlgorithm.vaultPS256;
											break;
										case 1:
											result = TSBKeyVaultSignatureAlgorithm.vaultPS384;
											break;
										case 1 + 1:
											result = TSBKeyVaultSignatureAlgorithm.vaultPS512;
											break;
										default:
											break;
									}
							}
						}
					}
					break;
				default:
					break;
			}
		}
		
		return result;
	}

	public final boolean  isFinished() 
	{
		byte[] tmpRef1;
		tmpRef1 = FResult;
		// A null or empty result counts as not finished.
		return (tmpRef1!=null ? tmpRef1.length : 0) != 0;
	}

	public final void  resetResult() 
	{
		byte[][] tmpRef1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpRef1, 0);
		tmpRef1[0] = FResult;
		obnorix.Base.SBUtils.releaseArray(tmpRef1);
		FResult = tmpRef1[0];
		// After the release helper runs, the field is reset to an empty array so that isFinished
		// reports false again.
		FResult = SBUtils.emptyArray();
	}
	
	public void setBlockSize( int value) 
	{
		throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
	}
	
	public void setContextProp(byte[] Name, byte[] Value)
	{
		throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
	}

	public void setDigestSize(int value) 
	{
		throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
	}
	
	public void setKeySize( int value)
	{
		// The key size comes from the key at construction and cannot be changed through the
		// context.
		throw new EElKeyVaultCryptoProviderError(88091, "Cannot modify read-only property");
	}

	public void setMode(int value) 
	{
		throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
	}

	public void setPadding(int value)
	{
		throw new EElKeyVaultCryptoProviderError(88066, "Unsupported feature");
	}

	public final void  storeResult(byte[] Value) 
	{
		// Replaces the result with the output of cloneArray on Value; a non-empty value makes
		// isFinished true.
		FResult = SBBufferUtils.cloneArray(Value);
	}
	
	/**
	 * The parameterless constructor leaves every field at its Java default, with no provider or
	 * key attached.
	 */
	public TElKeyVaultCryptoContext()
	{
		
	}
	
	static 
	{
		
	}
	
}
