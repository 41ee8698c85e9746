/*
 * Holds the settings for one crypto operation on a KMIP key. Each constructor stores the
 * algorithm, mode, key, operation and provider and sets fixed defaults. It then calls init, which
 * sorts the algorithm into a context type, applies the caller's parameters through setContextProp,
 * and picks which key identifier the operation targets. getContextProp and setContextProp read and
 * write the tunable settings by property OID. Nonce and tag-size properties are allowed only in
 * symmetric contexts using mode 6 or 7. Block size, digest size, key-size changes and cloning are
 * refused with EElKMIPCryptoProviderError.
 */
package obnorix.KMIPClient;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;

class TElKMIPCryptoContext extends TElCustomCryptoContext
{
    public TElKMIPCryptoContext(int algorithm, int mode, TElCustomCryptoKey key, 
        TSBKMIPCryptoContextOperation operation, TElCustomCryptoProvider provider, 
        TElCPParameters parameters)
    {
        super();
        FKey = key;
        FAlgorithm = algorithm;
        FOperation = operation;
        FMode = mode;
        FHashAlgorithm = 28929;
        FPadding = 1;
        FProvider = provider;
        FUseAlgorithmPrefix = true;
        FOperationDone = false;
        FOperationResult = -1;
        FCorrelationValue = new byte[0];
        FData = new byte[0];
        FNonce = new byte[0];
        FTagSize = 0;
        // init must run last: setContextProp checks FContextType and FMode, and the identifier
        // lookup reads FKey and FOperation, so all of these have to be assigned before it.
        init(parameters);
    }

    /**
     * Same setup as the numeric constructor, except that the algorithm is first resolved from its
     * OID to a numeric code.
     */
    public TElKMIPCryptoContext(byte[] algorithm, byte[] algorithmParams, int mode, TElCustomCryptoKey key, 
        TSBKMIPCryptoContextOperation operation, TElCustomCryptoProvider provider, 
        TElCPParameters parameters)
    {
        super();
        FAlgorithm = SBConstants.getAlgorithmByOID(algorithm, true);
        FKey = key;
        FAlgorithm = this.getAlgorithm();
        FOperation = operation;
        FMode = mode;
        FHashAlgorithm = 28929;
        FPadding = 1;
        FProvider = provider;
        FUseAlgorithmPrefix = true;
        FOperationDone = false;
        FOperationResult = -1;
        FCorrelationValue = new byte[0];
        FData = new byte[0];
        FNonce = new byte[0];
        FTagSize = 0;
        init(parameters);
    }

    /**
     * Leaves every field at its Java default and does not call init, so FContextType and
     * FOperation stay null.
     */
    public TElKMIPCryptoContext()
    {
    }

    protected TElCustomCryptoKey FKey;

	protected int FAlgorithm;

	protected TSBKMIPCryptoContextOperation FOperation;

	protected int FMode;

	/**
	 * Numeric hash algorithm code; the hash-algorithm property reads and writes it as an OID.
	 */
	protected int FHashAlgorithm;

	/**
	 * The padding-type property sets this to 1 for PKCS5, 2 for ANSI X9.23 and 0 for an empty
	 * value; the constructors start it at 1.
	 */
	protected int FPadding;

	protected boolean FUseAlgorithmPrefix;

	/**
	 * Identifier of the key object the operation addresses, taken in init from the key's private
	 * or public identifier; it stays null when no operation case matches.
	 */
	protected String FActualUniqueIdentifier;

	protected byte[] FCorrelationValue;

	protected byte[] FData;

	protected byte[] FSignature;

	/**
	 * Only settable in symmetric contexts with mode 6 or 7.
	 */
	protected byte[] FNonce;

	protected byte[] FSpool;

	protected boolean FOperationDone;

	protected int FOperationResult;

	protected int FTagSize;

    protected TSBKMIPCryptoContextType FContextType;

	protected byte[] FHashFuncOID;

	protected boolean FInputIsHash;

	/**
	 * The algorithm-scheme property sets this flag together with FUsePSS and never sets both to
	 * true; both false means PKCS1.
	 */
	protected boolean FUseOAEP;

	protected boolean FUsePSS;

    public void Destroy()
	{
		super.Destroy();
	}

    protected final void init(TElCPParameters parameters)
	{
		// Categories are tested in the order public-key, symmetric, hash, MAC, so the first match
		// wins; an algorithm in none of them gives cctUndefined.
		if (!SBConstants.isPublicKeyAlgorithm(FAlgorithm))
		{
			if (!SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
			{
				if (!SBConstants.isHashAlgorithm(FAlgorithm))
				{
					if (!SBConstants.isMACAlgorithm(FAlgorithm))
					{
						FContextType = TSBKMIPCryptoContextType.cctUndefined;
					}
					else
					{
						FContextType = TSBKMIPCryptoContextType.cctHMAC;
					}
				}
				else
				{
					FContextType = TSBKMIPCryptoContextType.cctHash;
				}
			}
			else
			{
				FContextType = TSBKMIPCryptoContextType.cctSymCrypto;
			}
		}
		else
		{
			FContextType = TSBKMIPCryptoContextType.cctPKICrypto;
		}
		// Parameters are applied only after FContextType is known, because the padding, nonce and
		// tag-size properties throw unless the context is symmetric.
		if (parameters != null)
		{
			for (int i = 0; i <= parameters.getCount() - 1; i++)
				setContextProp(parameters.getOID(i), parameters.getValue(i));
		}
		// pick the key object (private or public part) addressed by the operation
		switch (FOperation.fpcOrdinal())
		{
			// Each branch casts FKey to TElKMIPCryptoKey, so another key class raises
			// ClassCastException and a null key raises NullPointerException.
			case 1:
			{
				if (FContextType.fpcOrdinal() == 2)
					FActualUniqueIdentifier = ((TElKMIPCryptoKey)(FKey))
						.FPublicUniqueIdentifier;
				else
					FActualUniqueIdentifier = ((TElKMIPCryptoKey)(FKey))
						.FUniqueIdentifier;
				break;
			}
			case 2:
			case 3:
			case 5:
			{
				FActualUniqueIdentifier = ((TElKMIPCryptoKey)(FKey))
					.FUniqueIdentifier;
				break;
			}
			case 4:
			case 6:
			{
				FActualUniqueIdentifier = ((TElKMIPCryptoKey)(FKey))
					.FPublicUniqueIdentifier;
				break;
			}
			// Only context-type ordinal 4 gets the private identifier here; every other type gets
			// an empty string rather than null.
			case 7:
			{
				if (FContextType.fpcOrdinal() == 4)
					FActualUniqueIdentifier = ((TElKMIPCryptoKey)(FKey))
						.FUniqueIdentifier;
				else
					FActualUniqueIdentifier = "";
				break;
			}
			// Operation ordinal 0, or any ordinal above 7, leaves FActualUniqueIdentifier null.
			default:
			{
				break;
			}
		}
	}

    public int getAlgorithmClass()
	{
		return FProvider.getAlgorithmClass(FAlgorithm);
	}

    /**
     * The result depends only on the key: key bits divided by 8, plus one. For example, a 2048-bit
     * key gives 256 + 1 = 257, and a missing key gives 0 + 1 = 1.
     */
    public long estimateOutputSize(long inputSize)
	{
		long result;
		result = (getKeySize() >>> 3) + 1;
		return result;
	}

    public int getKeySize()
	{
		int result;
		result = (FKey == null)
				  ? 0
          : FKey.getBits();
		return result;
	}

    public void setKeySize(int value)
	{
		throw new EElKMIPCryptoProviderError(88091, "Cannot modify read-only property");
	}

    public int getBlockSize()
	{
		throw new EElKMIPCryptoProviderError(88066, "Unsupported feature");
	}

    public void setBlockSize(int value)
	{
		throw new EElKMIPCryptoProviderError(88066, "Unsupported feature");
	}

    public int getDigestSize()
	{
		throw new EElKMIPCryptoProviderError(88066, "Unsupported feature");
	}

    public void setDigestSize(int value)
	{
		throw new EElKMIPCryptoProviderError(88066, "Unsupported feature");
	}

    public int getAlgorithm()
	{
		int result;
		result = FAlgorithm;
		return result;
	}

    public int getMode()
	{
		int result;
		result = FMode;
		return result;
	}

    /**
     * Mode and padding can change only on symmetric contexts; other contexts throw and leave the
     * field unchanged.
     */
    public void setMode(int value)
	{
		if (FContextType != TSBKMIPCryptoContextType.cctSymCrypto)
			throw new EElKMIPCryptoProviderError("Not a symmetric cipher context");
		FMode = value;
	}

    public int getPadding()
	{
		int result;
		result = FPadding;
		return result;
	}

    public void setPadding(int value)
	{
		if (FContextType != TSBKMIPCryptoContextType.cctSymCrypto)
			throw new EElKMIPCryptoProviderError("Not a symmetric cipher context");
		FPadding = value;
	}

    /**
     * Returns the value for a recognised property OID, or defValue unchanged for any other OID.
     */
    public byte[] getContextProp(byte[] oid, byte[] defValue)
	{
		byte[] result;
		if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
			result  = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
			result = SBConstants.getOIDByAlgorithm(FHashAlgorithm);
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
			result = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
			result = SBBufferUtils.cloneArray(FHashFuncOID);
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
		{
			if (FContextType != TSBKMIPCryptoContextType.cctSymCrypto)
				throw new EElKMIPCryptoProviderError(88092, "Not a symmetric cipher context");
			// In a symmetric context whose mode is not 6 or 7, a nonce or tag-size request throws
			// 88076 instead of falling back to defValue.
			if (FMode == 6 || FMode == 7)
				result = SBBufferUtils.cloneArray(FNonce);
			else
				throw new EElKMIPCryptoProviderError(88076, "Invalid cipher mode of operation");
		}
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
		{
			if (FContextType != TSBKMIPCryptoContextType.cctSymCrypto)
				throw new EElKMIPCryptoProviderError(88092, "Not a symmetric cipher context");
			if (FMode == 6 || FMode == 7)
				result = SBCryptoProvUtils.getBufferFromInteger(FTagSize);
			else
				throw new EElKMIPCryptoProviderError(88076, "Invalid cipher mode of operation");
		}
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))
		{
			// When neither flag is set, the scheme is reported as PKCS1.
			if (FUseOAEP)
				result = TByteArrayConst.assign(SBCryptoProv.SB_ALGSCHEME_OAEP);
			else if (FUsePSS)
				result = TByteArrayConst.assign(SBCryptoProv.SB_ALGSCHEME_PSS);
			else
				result = TByteArrayConst.assign(SBCryptoProv.SB_ALGSCHEME_PKCS1);
		}
		else
			result = defValue;
		return result;
	}

    /**
     * Unrecognised OIDs are ignored without error. Bad values for recognised OIDs throw 88083, or
     * the context or mode errors.
     */
    public void setContextProp(byte[] oid, byte[] value)
	{
		if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
		{
			// A null or empty value leaves the current hash algorithm in place.
			if ((value != null ? value.length : 0) > 0)
				FHashAlgorithm = SBConstants.getAlgorithmByOID(value, false);
		}
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
			FHashFuncOID = SBBufferUtils.cloneArray(value);
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
		{
			// Only a false value is accepted; any value that reads as true throws, so FInputIsHash
			// always ends up false.
			if (SBCryptoProvUtils.getBoolFromBuffer(value, false))
				throw new EElKMIPCryptoProviderError(88083, "Unsupported InputIsHash value (%s)", SBBufferUtils.binaryToString(value));
			FInputIsHash = false;
		}
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
		{
			// The reverse rule applies here: only a value that reads as true is accepted, so the
			// prefix flag stays true.
			if (!SBCryptoProvUtils.getBoolFromBuffer(value, false))
				throw new EElKMIPCryptoProviderError(88083, "Unsupported UseAlgorithmPrefix value (%s)", SBBufferUtils.binaryToString(value));
			else
				FUseAlgorithmPrefix = true;
		}
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_PADDING_TYPE))
		{
			if (FContextType != TSBKMIPCryptoContextType.cctSymCrypto)
				throw new EElKMIPCryptoProviderError("Not a symmetric cipher context");
			// setPadding repeats the symmetric-context check, which has already passed at this
			// point.
			if (SBBufferUtils.compareContent(value, SBCryptoProvKMIP.SB_ALGSCHEME_PKCS5))
				this.setPadding(1);
			else if (SBBufferUtils.compareContent(value, SBCryptoProvKMIP.SB_ALGSCHEME_ANSIX923))
				this.setPadding(2);
			else if ((value != null ? value.length : 0) == 0)
				this.setPadding(0);
			else
				throw new EElKMIPCryptoProviderError(88083, "Unsupported property value (%s)", SBBufferUtils.binaryToString(value));
		}
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
		{
			if (FContextType != TSBKMIPCryptoContextType.cctSymCrypto)
				throw new EElKMIPCryptoProviderError(88092, "Not a symmetric cipher context");
			if (FMode == 6 || FMode == 7)
				FNonce = SBBufferUtils.cloneArray(value);
			else
				throw new EElKMIPCryptoProviderError(88076, "Invalid cipher mode of operation");
		}
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
		{
			if (FContextType != TSBKMIPCryptoContextType.cctSymCrypto)
				throw new EElKMIPCryptoProviderError(88092, "Not a symmetric cipher context");
			if (FMode == 6 || FMode == 7)
				FTagSize = SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0);
			else
				throw new EElKMIPCryptoProviderError(88076, "Invalid cipher mode of operation");
		}
		else if(SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))
		{
			if (SBBufferUtils.compareContent(value, SBCryptoProv.SB_ALGSCHEME_PKCS1))
			{
				FUseOAEP = false;
				FUsePSS = false;
			}
			else if (SBBufferUtils.compareContent(value, SBCryptoProv.SB_ALGSCHEME_OAEP))
			{
				FUseOAEP = true;
				FUsePSS = false;
			}
			else if (SBBufferUtils.compareContent(value, SBCryptoProv.SB_ALGSCHEME_PSS))
			{
				FUseOAEP = false;
				FUsePSS = true;
			}
			else
				throw new EElKMIPCryptoProviderError(88083, "Unsupported property value (%s)", SBBufferUtils.binaryToString(value));
		}
	}

	public TElCustomCryptoContext clone(TElCPParameters parameters)
	{
		throw new EElKMIPCryptoProviderError(88093, "Cannot clone a context");
	}

}
