package obnorix.Base;

import org.freepascal.rtl.system;

public class TElJWEncryption extends TElJWCryptoBase
{

	protected byte[] FCEK;
	protected String FEncodedHeader;
	protected String FEncodedEncryptedKey;
	protected String FEncodedIV;
	protected String FEncodedCipherText;
	protected String FEncodedAuthTag;
	protected TSBJWEncAlgorithm FEncAlgorithm = TSBJWEncAlgorithm.jwealA128CBC_HS256;
	protected TSBJWKeyAlgorithm FKeyAlgorithm = TSBJWKeyAlgorithm.jwkalUnknown;
	protected TSBJWCompression FCompression = TSBJWCompression.jwcNone;
	protected TSBJWDecryptionResult[] FResults;
	protected TSBJWEncAlgorithm FActualEncAlgorithm = TSBJWEncAlgorithm.jwealA128CBC_HS256;
	protected TSBJWKeyAlgorithm FActualKeyAlgorithm = TSBJWKeyAlgorithm.jwkalUnknown;
	protected TSBJWCompression FActualCompression = TSBJWCompression.jwcNone;
	protected byte[] FAddAuthData =  SBUtils.emptyArray();
	protected TElJsonArray FPerRecipientHeaders  = new TElJsonArray();
	protected byte[] FECDH_PartyUInfo;
	protected byte[] FECDH_PartyVInfo;
	protected int FPBES2_IterationCount;
	protected int FPBES2_SaltSize;
	protected boolean FDecryptExceptions;

	public TElJWEncryption()
	{
		super();
		setPerRecipientHeaderParams("alg,kid,epk,apu,apv,tag,iv,p2s,p2c");
		FECDH_PartyUInfo =  SBUtils.emptyArray();
		FECDH_PartyVInfo =  SBUtils.emptyArray();
		FPBES2_IterationCount = 4096;
		FPBES2_SaltSize = 16;
		FDecryptExceptions = true;
	}

	@Override
	public void Destroy()
	{
		{byte[][] _p ={ FAddAuthData };SBUtils.releaseArray(_p);FAddAuthData = _p[0];}
		{Object[] _p ={ FPerRecipientHeaders };SBUtils.freeAndNil(_p);FPerRecipientHeaders = (TElJsonArray)_p[0];}
		{String[] _p ={ FPerRecipientHeaderParams };SBUtils.releaseString(_p);FPerRecipientHeaderParams = _p[0];}
		{byte[][] _p ={ FECDH_PartyUInfo };SBUtils.releaseArray(_p);FECDH_PartyUInfo = _p[0];}
		{byte[][] _p ={ FECDH_PartyVInfo };SBUtils.releaseArray(_p);FECDH_PartyVInfo = _p[0];}
		super.Destroy();
	}

	public final void decrypt(String compactEncrypted, TElJWKey key)
	{
		decryptString(compactEncrypted, key, (TElJWKeySet)null);
	}

	public final void decrypt(String compactEncrypted, TElJWKeySet keys)
	{
		decryptString(compactEncrypted, (TElJWKey)null, keys);
	}

	public final void decrypt(TElJsonObject jsonEncrypted, TElJWKey key)
	{
		decryptJSON(jsonEncrypted, key, (TElJWKeySet)null);
	}

	public final void decrypt(TElJsonObject jsonEncrypted, TElJWKeySet keys)
	{
		decryptJSON(jsonEncrypted, (TElJWKey)null, keys);
	}

	protected final boolean decryptAES_GCM(int encAlg, byte[] cipherText, byte[] cek, byte[] iv, byte[] aad, byte[] authTag, byte[][] plainText)
	{
		byte[] ciphertextBuffer = null;
		TElSymmetricKeyMaterial keyMat = null;
		boolean result = false;
		TElAESSymmetricCrypto aesCrypto;
		int decryptedSize = 0;
		/* we need to concatenate the ciphertext with the auth tag */
		ciphertextBuffer = (byte[])system.fpc_setlength_dynarr_generic(cipherText,new byte[(((cipherText != null) ? cipherText.length : 0)) + 16],false,true);
		SBBufferUtils.sbMove(authTag, 0, ciphertextBuffer, ((cipherText != null) ? cipherText.length : 0), 16);
		aesCrypto = new TElAESSymmetricCrypto(encAlg, TSBSymmetricCryptoMode.cmGCM, getCPM(), (TElCustomCryptoProvider)null);
		try
		{
			aesCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
			aesCrypto.setTagSize(16);
			keyMat = new TElSymmetricKeyMaterial(getCPM(), (TElCustomCryptoProvider)null);
			try
			{
				keyMat.setKey(cek);
				aesCrypto.setKeyMaterial(keyMat);
				aesCrypto.setNonce(iv);
				plainText[0] = new byte[0];
				decryptedSize = aesCrypto.decryptAEAD(aad, 0, (aad != null) ? aad.length : 0, ciphertextBuffer, 0, (ciphertextBuffer != null) ? ciphertextBuffer.length : 0, plainText, 0, decryptedSize);
				if (decryptedSize > 0)
				{
					plainText[0] = (byte[])system.fpc_setlength_dynarr_generic(plainText[0],new byte[decryptedSize],false,true);
					decryptedSize = aesCrypto.decryptAEAD(aad, 0, (aad != null) ? aad.length : 0, ciphertextBuffer, 0, (ciphertextBuffer != null) ? ciphertextBuffer.length : 0, plainText, 0, decryptedSize);
				}
				if (decryptedSize > 0)
				{
					plainText[0] = (byte[])system.fpc_setlength_dynarr_generic(plainText[0],new byte[decryptedSize],false,true);
					result = true;
				}
			}
			finally
			{
				{Object[] _p ={ keyMat };SBUtils.freeAndNil(_p);keyMat = (TElSymmetricKeyMaterial)_p[0];}
			}
		}
		finally
		{
			{Object[] _p ={ aesCrypto };SBUtils.freeAndNil(_p);aesCrypto = (TElAESSymmetricCrypto)_p[0];}
		}
		return result;
	}

	protected final TSBJWDecryptionResult decryptCEK(TElJWKey key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		byte[] efk = null;
		int encKeyK = 0;
		efk = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(FEncodedEncryptedKey));
		try
		{
			encKeyK = SBJWCrypto.EncAlgBits[FActualEncAlgorithm.fpcOrdinal()] / 8;
			switch (FActualKeyAlgorithm.fpcOrdinal())
			{
				case 1:
					/* the key itself is the CEK */
					FCEK = key.getKeyValue();
					break;
				case 2:
				case 3:
				case 4:
					result = decryptCEK_RSA(key, efk);
					break;
				case 5:
				case 6:
				case 7:
					result = decryptCEK_AES(key.getKeyValue(), efk);
					break;
				case 8:
					/* the CEK is derived directly by key agreement */
					{byte[][] _p ={ FCEK };result = decryptDeriveECDHKey(key, encKeyK, protectedHeader, unprotectedHeader, perRecipientHeader, _p);FCEK = _p[0];}
					break;
				case 9:
				case 10:
				case 11:
					result = decryptCEK_ECDH(key, efk, protectedHeader, unprotectedHeader, perRecipientHeader);
					break;
				case 12:
				case 13:
				case 14:
					result = decryptCEK_AES_GCM(key.getKeyValue(), efk, protectedHeader, unprotectedHeader, perRecipientHeader);
					break;
				case 15:
				case 16:
				case 17:
					result = decryptCEK_PBES2(key.getKeyValue(), efk, protectedHeader, unprotectedHeader, perRecipientHeader);
					break;
				default:
					break;
			}
			if (isDecryptionSuccess(result) && ((FCEK != null) ? FCEK.length : 0) != encKeyK)
			{
				result = TSBJWDecryptionResult.jwdrFailure;
			}
		}
		finally
		{
			{byte[][] _p ={ efk };SBUtils.releaseArray(_p);efk = _p[0];}
		}
		return result;
	}

	protected final TSBJWDecryptionResult decryptCEK_AES(byte[] key, byte[] efk)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		int algorithm = 0;
		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 5:
			case 9:
				algorithm = 28677;
				break;
			case 6:
			case 10:
				algorithm = 28678;
				break;
			default:
				algorithm = 28679;
				break;
		}
		try
		{
			FCEK = TElAESSymmetricCrypto.keyWrapDecrypt(TElAESSymmetricCrypto.class, algorithm, efk, key, TElAESSymmetricCrypto.getDefaultKeyWrapIV(TElAESSymmetricCrypto.class), (TElCustomCryptoProviderManager)null);
		}
		catch (Exception ee)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptCEK_AES", ee);
			}
			if (FDecryptExceptions)
			{
				throw ee;
			}
			result = TSBJWDecryptionResult.jwdrFailure;
		}
		return result;
	}

	protected final TSBJWDecryptionResult decryptCEK_AES_GCM(byte[] key, byte[] efk, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		byte[] iv = new byte[0];
		byte[] tag = new byte[0];
		int encAlg = 0;
		byte[] nullAAD = null;
		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 12:
				encAlg = 28677;
				break;
			case 13:
				encAlg = 28678;
				break;
			default:
				encAlg = 28679;
				break;
		}
		try
		{
			tag = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(getStringValueFromHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, FDecryptExceptions, "tag", SBStrUtils.EmptyString)));
			iv = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(getStringValueFromHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, FDecryptExceptions, "iv", SBStrUtils.EmptyString)));
		}
		catch (Exception ee)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptCEK_AES_GCM", ee);
			}
			if (FDecryptExceptions)
			{
				throw ee;
			}
			result = TSBJWDecryptionResult.jwdrInvalidInput;
		}
		if (isDecryptionSuccess(result))
		{
			try
			{
				nullAAD =  SBUtils.emptyArray();
				boolean decrypted;
				{byte[][] _p ={ FCEK };decrypted = decryptAES_GCM(encAlg, efk, key, iv, nullAAD, tag, _p);FCEK = _p[0];}
				if (!decrypted)
				{
					result = TSBJWDecryptionResult.jwdrFailure;
				}
			}
			catch (Exception ee)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptCEK_AES_GCM", ee);
				}
				if (FDecryptExceptions)
				{
					throw ee;
				}
				result = TSBJWDecryptionResult.jwdrFailure;
			}
		}
		{byte[][] _p ={ tag };SBUtils.releaseArray(_p);tag = _p[0];}
		{byte[][] _p ={ iv };SBUtils.releaseArray(_p);iv = _p[0];}
		return result;
	}

	protected final TSBJWDecryptionResult decryptCEK_ECDH(TElJWKey key, byte[] efk, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		byte[] innerKEK = new byte[0];
		int keySize = 0;
		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 9:
				keySize = 16;
				break;
			case 10:
				keySize = 24;
				break;
			default:
				keySize = 32;
				break;
		}
		{byte[][] _p ={ innerKEK };result = decryptDeriveECDHKey(key, keySize, protectedHeader, unprotectedHeader, perRecipientHeader, _p);innerKEK = _p[0];}
		if (isDecryptionSuccess(result))
		{
			result = decryptCEK_AES(innerKEK, efk);
		}
		{byte[][] _p ={ innerKEK };SBUtils.releaseArray(_p);innerKEK = _p[0];}
		return result;
	}

	protected final TSBJWDecryptionResult decryptCEK_PBES2(byte[] key, byte[] efk, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		byte[] passKey = new byte[0];
		byte[] pbes2Salt = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(getStringValueFromHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, FDecryptExceptions, "p2s", SBStrUtils.EmptyString)));
		int pbes2IterationCount = getIntValueFromHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, FDecryptExceptions, "p2c", -1);
		if ((((pbes2Salt != null) ? pbes2Salt.length : 0) == 0) || pbes2IterationCount < 0)
		{
			result = TSBJWDecryptionResult.jwdrInvalidInput;
		}
		else
		{
			try
			{
				int[] algOut = new int[]{ 0 };
				passKey = derivePBES2Key(key, pbes2Salt, pbes2IterationCount, algOut);
				FCEK = TElAESSymmetricCrypto.keyWrapDecrypt(TElAESSymmetricCrypto.class, algOut[0], efk, passKey, TElAESSymmetricCrypto.getDefaultKeyWrapIV(TElAESSymmetricCrypto.class), (TElCustomCryptoProviderManager)null);
			}
			catch (Exception ee)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptCEK_PBES2", ee);
				}
				if (FDecryptExceptions)
				{
					throw ee;
				}
				result = TSBJWDecryptionResult.jwdrFailure;
			}
		}
		{byte[][] _p ={ passKey };SBUtils.releaseArray(_p);passKey = _p[0];}
		{byte[][] _p ={ pbes2Salt };SBUtils.releaseArray(_p);pbes2Salt = _p[0];}
		return result;
	}

	protected final TSBJWDecryptionResult decryptCEK_RSA(TElJWKey key, byte[] efk)
	{
		TElPublicKeyCrypto rsa = null;
		TElRSAKeyMaterial rsaKeyMaterial = null;
		int plainTextSize = 0;
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		rsaKeyMaterial = new TElRSAKeyMaterial(getCPM(), (TElCustomCryptoProvider)null);
		try
		{
			key.saveToKeyMaterial(rsaKeyMaterial, false);
			rsa = new TElRSAPublicKeyCrypto(getCPM(), (TElCustomCryptoProvider)null);
			try
			{
				setupRSA(this.getClass(), (TElRSAPublicKeyCrypto) rsa, FActualKeyAlgorithm);
				rsaKeyMaterial.setMGFAlgorithm(((TElRSAPublicKeyCrypto)rsa).getMGFAlgorithm());
				rsaKeyMaterial.setSaltSize(((TElRSAPublicKeyCrypto)rsa).getSaltSize());
				((TElRSAPublicKeyCrypto)rsa).setKeyMaterial(rsaKeyMaterial);
				FCEK = new byte[0];
				plainTextSize = ((TElRSAPublicKeyCrypto)rsa).decrypt(efk, 0, (efk != null) ? efk.length : 0, FCEK, 0, plainTextSize);
				if (plainTextSize > 0)
				{
					FCEK = (byte[])system.fpc_setlength_dynarr_generic(FCEK,new byte[plainTextSize],false,true);
					plainTextSize = ((TElRSAPublicKeyCrypto)rsa).decrypt(efk, 0, (efk != null) ? efk.length : 0, FCEK, 0, plainTextSize);
				}
				if (plainTextSize <= 0)
				{
					result = TSBJWDecryptionResult.jwdrFailure;
				}
				else
				{
					FCEK = (byte[])system.fpc_setlength_dynarr_generic(FCEK,new byte[plainTextSize],false,true);
				}
			}
			finally
			{
				{Object[] _p ={ rsa };SBUtils.freeAndNil(_p);rsa = (TElPublicKeyCrypto)_p[0];}
			}
		}
		finally
		{
			{Object[] _p ={ rsaKeyMaterial };SBUtils.freeAndNil(_p);rsaKeyMaterial = (TElRSAKeyMaterial)_p[0];}
		}
		return result;
	}

	protected final TSBJWDecryptionResult[] decryptCompact(String compactEncrypted, TElJWKey key, TElJWKeySet keys)
	{
		 TSBJWDecryptionResult[] result = new TSBJWDecryptionResult[0];{ TSBJWDecryptionResult[] _ta1 = new TSBJWDecryptionResult[1]; system.fpc_initialize_array_object(_ta1, 0, TSBJWDecryptionResult.jwdrSuccess); result = (TSBJWDecryptionResult[])system.fpc_setlength_dynarr_generic(result,_ta1,false,true);}
		TElJsonObject protectedJSON = null;
		TElStringTokenizer tokenizer = null;
		String[] token = new String[1];
		boolean parsed = false;
		result[0] = TSBJWDecryptionResult.jwdrSuccess;
		tokenizer = new TElStringTokenizer();
		try
		{
			tokenizer.setDelimiters(".");
			tokenizer.setTrimSpaces(true);
			tokenizer.setReturnEmptyTokens(true);
			tokenizer.setSourceString(compactEncrypted);
			/* Encoded Header */
			token[0] = FEncodedHeader;parsed = tokenizer.getNext(token);FEncodedHeader = token[0];
			/* Encoded Encrypted Key */
			if (parsed)
			{
				token[0] = FEncodedEncryptedKey;parsed = tokenizer.getNext(token);FEncodedEncryptedKey = token[0];
			}
			/* Encoded IV */
			if (parsed)
			{
				token[0] = FEncodedIV;parsed = tokenizer.getNext(token);FEncodedIV = token[0];
			}
			/* Encoded Cipher */
			if (parsed)
			{
				token[0] = FEncodedCipherText;parsed = tokenizer.getNext(token);FEncodedCipherText = token[0];
				parsed = parsed && !SBStrUtils.stringIsEmpty(FEncodedCipherText);
			}
			/* Encoded Auth Tag */
			if (parsed)
			{
				token[0] = FEncodedAuthTag;parsed = tokenizer.getNext(token);FEncodedAuthTag = token[0];
			}
			if (!parsed)
			{
				if (FDecryptExceptions)
				{
					throw new EElJWCryptoError("Invalid compact encoded encrypted JSON");
				}
				else
				{
					result[0] = TSBJWDecryptionResult.jwdrInvalidInput;
				}
			}
			if (isDecryptionSuccess(result[0]))
			{
				{TElJsonObject[] _h ={ null };result[0] = decryptGetProtectedHeader(_h);protectedJSON = _h[0];}
				try
				{
					if (isDecryptionSuccess(result[0]))
					{
						result[0] = decryptGetHeadersValues(protectedJSON, (TElJsonObject)null);
					}
					if (isDecryptionSuccess(result[0]))
					{
						result[0] = decryptParsed(key, keys,  SBUtils.emptyArray(), protectedJSON, (TElJsonObject)null, (TElJsonObject)null);
					}
				}
				finally
				{
					{Object[] _p ={ protectedJSON };SBUtils.freeAndNil(_p);protectedJSON = (TElJsonObject)_p[0];}
				}
			}
			{String[] _p ={ FEncodedHeader };SBUtils.releaseString(_p);FEncodedHeader = _p[0];}
			{String[] _p ={ FEncodedEncryptedKey };SBUtils.releaseString(_p);FEncodedEncryptedKey = _p[0];}
			{String[] _p ={ FEncodedIV };SBUtils.releaseString(_p);FEncodedIV = _p[0];}
			{String[] _p ={ FEncodedCipherText };SBUtils.releaseString(_p);FEncodedCipherText = _p[0];}
			{String[] _p ={ FEncodedAuthTag };SBUtils.releaseString(_p);FEncodedAuthTag = _p[0];}
		}
		finally
		{
			{Object[] _p ={ tokenizer };SBUtils.freeAndNil(_p);tokenizer = (TElStringTokenizer)_p[0];}
		}
		return result;
	}

	protected final TSBJWDecryptionResult decryptData(byte[] aad)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		byte[] iv = null;
		byte[] cipherText = null;
		byte[] combinedAAD = null;
		String aadStr = null;
		byte[] decryptionResult = null;
		byte[] authTag = null;
		iv = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(FEncodedIV));
		if (((aad != null) ? aad.length : 0) > 0)
		{
			{String[] _p ={ "" };system.fpc_unicodestr_concat_multi(_p, new String[]{FEncodedHeader, ".", SBUtils.stringOfBytes(aad)});aadStr = _p[0];}
			combinedAAD = SBUtils.bytesOfString(aadStr);
		}
		else
		{
			combinedAAD = SBUtils.bytesOfString(FEncodedHeader);
		}
		cipherText = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(FEncodedCipherText));
		authTag = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(FEncodedAuthTag));
		switch (FActualEncAlgorithm.fpcOrdinal())
		{
			case 0:
			case 1:
			case 2:
				{byte[][] _p ={ decryptionResult };result = decryptData_CBC(cipherText, iv, combinedAAD, authTag, _p);decryptionResult = _p[0];}
				break;
			default:
				{byte[][] _p ={ decryptionResult };result = decryptData_GCM(cipherText, iv, combinedAAD, authTag, _p);decryptionResult = _p[0];}
				break;
		}
		if (isDecryptionSuccess(result))
		{
			result = decryptDecompress(decryptionResult, FActualCompression);
		}
		{byte[][] _p ={ cipherText };SBUtils.releaseArray(_p);cipherText = _p[0];}
		{byte[][] _p ={ iv };SBUtils.releaseArray(_p);iv = _p[0];}
		{byte[][] _p ={ combinedAAD };SBUtils.releaseArray(_p);combinedAAD = _p[0];}
		{byte[][] _p ={ authTag };SBUtils.releaseArray(_p);authTag = _p[0];}
		{byte[][] _p ={ decryptionResult };SBUtils.releaseArray(_p);decryptionResult = _p[0];}
		return result;
	}

	protected final TSBJWDecryptionResult decryptData_CBC(byte[] cipherText, byte[] iv, byte[] aad, byte[] authTag, byte[][] plainText)
	{
		TElSymmetricCrypto crypto = null;
		byte[] MACKey = null;
		byte[] calculatedMAC = null;
		byte[] arraySizeKey = null;
		TElSymmetricKeyMaterial keyMat = null;
		byte[] hmacDataBuffer = null;
		int decryptedSize = 0;
		int encAlg = 0;
		int hmacAlg = 0;
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		encAlg = SBJWCrypto.EncAlgBits[FActualEncAlgorithm.fpcOrdinal()] / 8;
		int actualEncAlg = SBJWCrypto.EncAlgID[FActualEncAlgorithm.fpcOrdinal()];
		hmacAlg = SBJWCrypto.EncHashAlgID[FActualEncAlgorithm.fpcOrdinal()];
		/* the first half of the CEK is the MAC key */
		MACKey = (byte[])system.fpc_setlength_dynarr_generic(MACKey,new byte[encAlg / 2],false,true);
		SBBufferUtils.sbMove(FCEK, 0, MACKey, 0, encAlg / 2);
		/* MAC over the aad, iv, cipherText and the bit length of the aad */
		hmacDataBuffer = SBBufferUtils.sbConcatArrays(aad, iv, cipherText,
			SBBufferUtils.getByteArrayFromInt64BE((long)((aad != null) ? aad.length : 0) << 3)
			);
		calculatedMAC = calcHMACSHA(hmacAlg, MACKey, hmacDataBuffer);
		calculatedMAC = (byte[])system.fpc_setlength_dynarr_generic(calculatedMAC,new byte[encAlg / 2],false,true);
		/* validate the MAC before decrypting */
		if (SBBufferUtils.compareArrays(authTag, calculatedMAC) != 0)
		{
			result = TSBJWDecryptionResult.jwdrInvalidAuthTag;
		}
		else
		{
			/* the second half of the CEK is the AES key */
			arraySizeKey = (byte[])system.fpc_setlength_dynarr_generic(arraySizeKey,new byte[encAlg / 2],false,true);
			SBBufferUtils.sbMove(FCEK, encAlg / 2, arraySizeKey, 0, encAlg / 2);
			crypto = new TElAESSymmetricCrypto(actualEncAlg, TSBSymmetricCryptoMode.cmCBC, getCPM(), (TElCustomCryptoProvider)null);
			try
			{
				crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
				keyMat = new TElSymmetricKeyMaterial(getCPM(), (TElCustomCryptoProvider)null);
				try
				{
					/* decrypt with AES in CBC mode */
					keyMat.setKey(arraySizeKey);
					keyMat.setIV(iv);
					crypto.setKeyMaterial(keyMat);
					plainText[0] = new byte[0];
					decryptedSize = crypto.decrypt(cipherText, 0, (cipherText != null) ? cipherText.length : 0, plainText, 0, 0);
					plainText[0] = (byte[])system.fpc_setlength_dynarr_generic(plainText[0],new byte[decryptedSize],false,true);
					decryptedSize = crypto.decrypt(cipherText, 0, (cipherText != null) ? cipherText.length : 0, plainText, 0, decryptedSize);
					plainText[0] = (byte[])system.fpc_setlength_dynarr_generic(plainText[0],new byte[decryptedSize],false,true);
				}
				finally
				{
					{Object[] _p ={ keyMat };SBUtils.freeAndNil(_p);keyMat = (TElSymmetricKeyMaterial)_p[0];}
				}
			}
			finally
			{
				{Object[] _p ={ crypto };SBUtils.freeAndNil(_p);crypto = (TElAESSymmetricCrypto)_p[0];}
			}
			result = TSBJWDecryptionResult.jwdrSuccess;
		}
		/* Cleanup */
		{byte[][] _p ={ arraySizeKey };SBUtils.releaseArray(_p);arraySizeKey = _p[0];}
		{byte[][] _p ={ MACKey };SBUtils.releaseArray(_p);MACKey = _p[0];}
		{byte[][] _p ={ hmacDataBuffer };SBUtils.releaseArray(_p);hmacDataBuffer = _p[0];}
		{byte[][] _p ={ calculatedMAC };SBUtils.releaseArray(_p);calculatedMAC = _p[0];}
		return result;
	}

	protected final TSBJWDecryptionResult decryptData_GCM(byte[] cipherText, byte[] iv, byte[] aad, byte[] authTag, byte[][] plainText)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		int encAlg = 0;
		int actualEncAlg = 0;
		encAlg = SBJWCrypto.EncAlgBits[FActualEncAlgorithm.fpcOrdinal()] / 8;
		actualEncAlg = SBJWCrypto.EncAlgID[FActualEncAlgorithm.fpcOrdinal()];
		if (!decryptAES_GCM(actualEncAlg, cipherText, FCEK, iv, aad, authTag, plainText))
		{
			result = TSBJWDecryptionResult.jwdrInvalidAuthTag;
		}
		else
		{
			result = TSBJWDecryptionResult.jwdrSuccess;
		}
		return result;
	}

	protected final TSBJWDecryptionResult decryptDecompress(byte[] input, TSBJWCompression compression)
	{
		TZlibContext zlibSD = new TZlibContext();
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		int outputSize = 0;
		switch (compression.fpcOrdinal())
		{
			case 0:
				FData = input;
				break;
			case 1:
				outputSize = ((input != null) ? input.length : 0) * 50;
				FData = (byte[])system.fpc_setlength_dynarr_generic(FData,new byte[outputSize],false,true);
				SBZlib.initializeDecompressionEx(zlibSD, false);
				try
				{
					try
					{
						byte[][] _d ={ FData };
						int[] _s ={ outputSize };
						SBZlib.decompress(zlibSD, input, (input != null) ? input.length : 0, _d, _s);
						FData = _d[0];
						outputSize = _s[0];
					}
					catch (Exception ee)
					{
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptDecompress", ee);
						}
						outputSize = 0;
						if (FDecryptExceptions)
						{
							throw ee;
						}
						result = TSBJWDecryptionResult.jwdrInvalidCompression;
					}
				}
				finally
				{
					FData = (byte[])system.fpc_setlength_dynarr_generic(FData,new byte[outputSize],false,true);
					SBZlib.finalizeDecompressionEx(zlibSD);
				}
				break;
			default:
				break;
		}
		return result;
	}

	protected final TSBJWDecryptionResult decryptDeriveECDHKey(TElJWKey privateKey, int derivedKeyBits, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, byte[][] derivedKey)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		TElJWKey publicKey = null;
		byte[] apu = new byte[0];
		byte[] apv = new byte[0];
		try
		{
			result = TSBJWDecryptionResult.jwdrSuccess;
			publicKey = new TElJWKey(this);
			try
			{
				result = decryptGetECDHEphemeralKey(protectedHeader, unprotectedHeader, perRecipientHeader, publicKey);
				if (isDecryptionSuccess(result))
				{
					try
					{
						apu = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(getStringValueFromHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, false, "apu", SBStrUtils.EmptyString)));
						apv = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(getStringValueFromHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, false, "apv", SBStrUtils.EmptyString)));
					}
					catch (Exception ee)
					{
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptDeriveECDHKey", ee);
						}
						if (FDecryptExceptions)
						{
							throw ee;
						}
						result = TSBJWDecryptionResult.jwdrInvalidInput;
					}
				}
				if (isDecryptionSuccess(result))
				{
					try
					{
						derivedKey[0] = deriveECDHKey(publicKey, privateKey, apu, apv, derivedKeyBits);
					}
					catch (Exception ee)
					{
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptDeriveECDHKey", ee);
						}
						if (FDecryptExceptions)
						{
							throw ee;
						}
						result = TSBJWDecryptionResult.jwdrFailure;
					}
				}
			}
			finally
			{
				{Object[] _p ={ publicKey };SBUtils.freeAndNil(_p);publicKey = (TElJWKey)_p[0];}
			}
		}
		finally
		{
			{byte[][] _p ={ apu };SBUtils.releaseArray(_p);apu = _p[0];}
			{byte[][] _p ={ apv };SBUtils.releaseArray(_p);apv = _p[0];}
		}
		return result;
	}

	protected final TSBJWDecryptionResult decryptGetECDHEphemeralKey(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, TElJWKey publicKey)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		TElJsonObject epk = null;
		result = TSBJWDecryptionResult.jwdrInvalidInput;
		try
		{
			epk = getObjectValueFromHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, FDecryptExceptions, "epk");
			if (epk != null)
			{
				try
				{
					publicKey.loadFromJSON(epk, TSBJWKeyUse.jwuseUnknown, TSBJWKeyType.jwkEllipticCurve);
					result = TSBJWDecryptionResult.jwdrSuccess;
				}
				catch (Exception ee)
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptGetECDHEphemeralKey", ee);
					}
					if (FDecryptExceptions)
					{
						throw ee;
					}
				}
			}
		}
		catch (Exception ee)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptGetECDHEphemeralKey", ee);
			}
			if (FDecryptExceptions)
			{
				throw ee;
			}
		}
		return result;
	}

	protected final TSBJWDecryptionResult decryptGetHeadersValues(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		try
		{
			FActualEncAlgorithm = SBJWCrypto.parseEncAlgorithm(getStringValueFromHeaders(protectedHeader, unprotectedHeader, (TElJsonObject)null, true, "enc", SBStrUtils.EmptyString));
			FActualCompression = SBJWCrypto.parseCompression(getStringValueFromHeaders(protectedHeader, unprotectedHeader, (TElJsonObject)null, false, "zip", SBStrUtils.EmptyString));
		}
		catch (Exception ee)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptGetHeadersValues", ee);
			}
			if (FDecryptExceptions)
			{
				throw ee;
			}
			result = TSBJWDecryptionResult.jwdrInvalidInput;
		}
		return result;
	}

	protected final int decryptGetKeyBits(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		int result = SBJWCrypto.KeyAlgBits[FActualKeyAlgorithm.fpcOrdinal()];
		TElJWKey tempKey = null;
		if (result == 0)
		{
			switch (FActualKeyAlgorithm.fpcOrdinal())
			{
				case 1:
					result = SBJWCrypto.EncAlgBits[FActualEncAlgorithm.fpcOrdinal()];
					break;
				case 8:
				case 9:
				case 10:
				case 11:
					tempKey = new TElJWKey(this);
					try
					{
						result = isDecryptionSuccess(decryptGetECDHEphemeralKey(protectedHeader, unprotectedHeader, perRecipientHeader, tempKey)) ? tempKey.getBits() : -1;
					}
					finally
					{
						{Object[] _p ={ tempKey };SBUtils.freeAndNil(_p);tempKey = (TElJWKey)_p[0];}
					}
					break;
			}
		}
		return result;
	}

	protected final TSBJWDecryptionResult decryptGetProtectedHeader(TElJsonObject[] protectedHeader)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		result = TSBJWDecryptionResult.jwdrSuccess;
		if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
		{
			try
			{
				protectedHeader[0] = SBJWCrypto.getJSONObject(TElJsonEntity.read(SBJWCrypto.base64UrlDecode(FEncodedHeader)), true);
			}
			catch (Exception ee)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptGetProtectedHeader", ee);
				}
				if (FDecryptExceptions)
				{
					throw new EElJWCryptoError("Invalid encoded JSON signing/encryption header");
				}
				else
				{
					result = TSBJWDecryptionResult.jwdrInvalidInput;
				}
			}
		}
		else
		{
			protectedHeader[0] = new TElJsonObject();
		}
		return result;
	}

	protected final TSBJWDecryptionResult[] decryptJSON(TElJsonObject jsonEncrypted, TElJWKey key, TElJWKeySet keys)
	{
		 TSBJWDecryptionResult[] result = new TSBJWDecryptionResult[0];{ TSBJWDecryptionResult[] _ta1 = new TSBJWDecryptionResult[1]; system.fpc_initialize_array_object(_ta1, 0, TSBJWDecryptionResult.jwdrSuccess); result = (TSBJWDecryptionResult[])system.fpc_setlength_dynarr_generic(result,_ta1,false,true);}
		TElJsonArray recipients = null;
		TElJsonArray newPerRecipientHeaders = null;
		TElJsonObject protectedHeaderJSON = null;
		TElJsonObject unprotectedHeaderJSON = null;
		 TSBJWKeyAlgorithm[] translatedKeyAlgo = new TSBJWKeyAlgorithm[0];{ TSBJWKeyAlgorithm[] _ta1 = new TSBJWKeyAlgorithm[0]; system.fpc_initialize_array_object(_ta1, 0, TSBJWKeyAlgorithm.jwkalUnknown); translatedKeyAlgo = (TSBJWKeyAlgorithm[])system.fpc_setlength_dynarr_generic(translatedKeyAlgo,_ta1,false,true);}
		byte[] aad = new byte[0];
		result[0] = TSBJWDecryptionResult.jwdrSuccess;
		unprotectedHeaderJSON = null;
		try
		{
			FEncodedHeader = SBJWCrypto.getJSONValueIfExists(jsonEncrypted, "protected", SBStrUtils.EmptyString);
			unprotectedHeaderJSON = jsonEncrypted.getObjectIfExists("unprotected");
			aad = SBJWCrypto.getJSONByteArrayUrl(jsonEncrypted, "aad", false);
			FEncodedIV = SBJWCrypto.getJSONValueIfExists(jsonEncrypted, "iv", SBStrUtils.EmptyString);
			FEncodedCipherText = SBJWCrypto.getJSONValue(jsonEncrypted, "ciphertext");
			FEncodedAuthTag = SBJWCrypto.getJSONValueIfExists(jsonEncrypted, "tag", SBStrUtils.EmptyString);
			{TElJsonObject[] _h ={ null };result[0] = decryptGetProtectedHeader(_h);protectedHeaderJSON = _h[0];}
		}
		catch (Exception ee)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptJSON", ee);
			}
			if (FDecryptExceptions)
			{
				throw ee;
			}
			result[0] = TSBJWDecryptionResult.jwdrInvalidInput;
			protectedHeaderJSON = null;
		}
		try
		{
			if (!isDecryptionSuccess(result[0]))
			{
			}
			else
			{
				decryptGetHeadersValues(protectedHeaderJSON, unprotectedHeaderJSON);
				recipients = jsonEncrypted.getArrayIfExists("recipients");
				if (recipients == null)
				{
					result[0] = decryptParsedJSON(jsonEncrypted, key, keys, aad, protectedHeaderJSON, unprotectedHeaderJSON, (TElJsonArray)null);
				}
				else
				{
					newPerRecipientHeaders = new TElJsonArray();
					try
					{
						 TSBJWDecryptionResult[] _ta1 = new TSBJWDecryptionResult[recipients.getLength()]; system.fpc_initialize_array_object(_ta1, 0, TSBJWDecryptionResult.jwdrSuccess); result = (TSBJWDecryptionResult[])system.fpc_setlength_dynarr_generic(result,_ta1,false,true);
						{TSBJWKeyAlgorithm[] _ta2 = new TSBJWKeyAlgorithm[recipients.getLength()]; system.fpc_initialize_array_object(_ta2, 0, TSBJWKeyAlgorithm.jwkalUnknown); translatedKeyAlgo = (TSBJWKeyAlgorithm[])system.fpc_setlength_dynarr_generic(translatedKeyAlgo,_ta2,false,true);}
						
						for (int i = 0 ; i <= recipients.getLength() - 1; i++)
						{
							result[i] = decryptParsedJSON(recipients.getObject(i), key, keys, aad, protectedHeaderJSON, unprotectedHeaderJSON, newPerRecipientHeaders);
							translatedKeyAlgo[i] = FActualKeyAlgorithm;
						}
						
						FPerRecipientHeaders.clear();
						FPerRecipientHeaders.assign(newPerRecipientHeaders);
					}
					finally
					{
						{Object[] _p ={ newPerRecipientHeaders };SBUtils.freeAndNil(_p);newPerRecipientHeaders = (TElJsonArray)_p[0];}
					}
					/* the actual key algorithm is only reported when all recipients use the same one */
					for (int i = 0 ; i <= recipients.getLength() - 1; i++)
					{
						if (FActualKeyAlgorithm.fpcOrdinal() != translatedKeyAlgo[i].fpcOrdinal())
						{
							FActualKeyAlgorithm = TSBJWKeyAlgorithm.jwkalUnknown;
							break;
						}
					}
				}
			}
		}
		finally
		{
			{Object[] _p ={ protectedHeaderJSON };SBUtils.freeAndNil(_p);protectedHeaderJSON = (TElJsonObject)_p[0];}
		}
		{byte[][] _p ={ aad };SBUtils.releaseArray(_p);aad = _p[0];}
		{String[] _p ={ FEncodedHeader };SBUtils.releaseString(_p);FEncodedHeader = _p[0];}
		{String[] _p ={ FEncodedIV };SBUtils.releaseString(_p);FEncodedIV = _p[0];}
		{String[] _p ={ FEncodedCipherText };SBUtils.releaseString(_p);FEncodedCipherText = _p[0];}
		{String[] _p ={ FEncodedAuthTag };SBUtils.releaseString(_p);FEncodedAuthTag = _p[0];}
		return result;
	}

	protected final TSBJWDecryptionResult decryptParsed(TElJWKey key, TElJWKeySet keys, byte[] aad, TElJsonObject protectedHeaderJSON, TElJsonObject unprotectedHeaderJSON, TElJsonObject perRecipientHeaderJSON)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		TElJWKey jwk = null;
		int i = 0;
		String algName = null;
		String keyID = null;
		result = TSBJWDecryptionResult.jwdrSuccess;
		algName = getStringValueFromHeaders(protectedHeaderJSON, unprotectedHeaderJSON, perRecipientHeaderJSON, true, "alg", SBStrUtils.EmptyString);
		FActualKeyAlgorithm = SBJWCrypto.parseKeyAlgorithm(algName);
		if (FActualKeyAlgorithm == TSBJWKeyAlgorithm.jwkalUnknown)
		{
			if (FDecryptExceptions)
			{
				throw new EElJWCryptoError("Unknown key encrypt/agreement algorithm");
			}
			else
			{
				result = TSBJWDecryptionResult.jwdrInvalidInput;
			}
		}
		if (isDecryptionSuccess(result))
		{
			keyID = getStringValueFromHeaders(protectedHeaderJSON, unprotectedHeaderJSON, perRecipientHeaderJSON, false, "kid", SBStrUtils.EmptyString);
			i = 0;
			do
			{
				jwk = getKey(keyID, SBJWCrypto.KeyAlgKeys[FActualKeyAlgorithm.fpcOrdinal()], decryptGetKeyBits(protectedHeaderJSON, unprotectedHeaderJSON, perRecipientHeaderJSON), i, key, keys);
				if (jwk == null)
				{
					if (i == 0)
					{
						result = TSBJWDecryptionResult.jwdrKeyNotFound;
					}
					break;
				}
				result = decryptCEK(jwk, protectedHeaderJSON, unprotectedHeaderJSON, perRecipientHeaderJSON);
				if (isDecryptionSuccess(result))
				{
					result = decryptData(aad);
				}
				if (isDecryptionSuccess(result))
				{
					break;
				}
				i++;
			}
			while (!(keys == null || keys.getCount() <= i));
		}
		return result;
	}

	protected final TSBJWDecryptionResult decryptParsedJSON(TElJsonObject jsonEncrypted, TElJWKey key, TElJWKeySet keys, byte[] aad, TElJsonObject protectedHeaderJSON, TElJsonObject unprotectedHeaderJSON, TElJsonArray perRecipientHeadersJSON)
	{
		TSBJWDecryptionResult result = TSBJWDecryptionResult.jwdrSuccess;
		TElJsonObject perRecipientHeaderJSON = null;
		result = TSBJWDecryptionResult.jwdrSuccess;
		try
		{
			FEncodedEncryptedKey = SBJWCrypto.getJSONValueIfExists(jsonEncrypted, "encrypted_key", SBStrUtils.EmptyString);
			perRecipientHeaderJSON = jsonEncrypted.getObjectIfExists("header");
		}
		catch (Exception ee)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBJWCrypto", "TElJWEncryption", "DecryptParsedJSON", ee);
			}
			if (FDecryptExceptions)
			{
				throw ee;
			}
			result = TSBJWDecryptionResult.jwdrInvalidInput;
			perRecipientHeaderJSON = null;
		}
		if (isDecryptionSuccess(result))
		{
			result = decryptParsed(key, keys, aad, protectedHeaderJSON, unprotectedHeaderJSON, perRecipientHeaderJSON);
		}
		if (perRecipientHeadersJSON != null)
		{
			if (perRecipientHeaderJSON == null)
			{
				perRecipientHeadersJSON.append(new TElJsonObject());
			}
			else
			{
				perRecipientHeadersJSON.append(perRecipientHeaderJSON.clone_2());
			}
		}
		{String[] _p ={ FEncodedEncryptedKey };SBUtils.releaseString(_p);FEncodedEncryptedKey = _p[0];}
		return result;
	}

	protected final TSBJWDecryptionResult[] decryptString(String encrypted, TElJWKey key, TElJWKeySet keys)
	{
		 TSBJWDecryptionResult[] result = new TSBJWDecryptionResult[0];{ TSBJWDecryptionResult[] _ta1 = new TSBJWDecryptionResult[0]; system.fpc_initialize_array_object(_ta1, 0, TSBJWDecryptionResult.jwdrSuccess); result = (TSBJWDecryptionResult[])system.fpc_setlength_dynarr_generic(result,_ta1,false,true);}
		TElJsonObject jsonEncrypted = null;
		if (SBStrUtils.stringIndexOf(encrypted, '{') < 1)
		{
			result = decryptCompact(encrypted, key, keys);
		}
		else
		{
			jsonEncrypted = SBJWCrypto.getJSONObject(TElJsonEntity.read(encrypted), true);
			try
			{
				result = decryptJSON(jsonEncrypted, key, keys);
			}
			finally
			{
				{Object[] _p ={ jsonEncrypted };SBUtils.freeAndNil(_p);jsonEncrypted = (TElJsonObject)_p[0];}
			}
		}
		return result;
	}

	protected final byte[] deriveECDHKey(TElJWKey publicKey, TElJWKey privateKey, byte[] apu, byte[] apv, int derivedKeyBits)
	{
		byte[] result = new byte[0];
		TElPublicKeyCrypto ecdh = null;
		byte[] publicPoint = null;
		byte[] rawKey = null;
		byte[] fixedInfo = null;
		String algName = null;
		int rawKeySize = 0;
		int n = 0;
		TElECKeyMaterial mat = null;
		ecdh = new TElECDHPublicKeyCrypto(getCPM(), (TElCustomCryptoProvider)null);
		try
		{
			((TElECDHPublicKeyCrypto)ecdh).setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			((TElECDHPublicKeyCrypto)ecdh).setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			mat = new TElECKeyMaterial(getCPM(), (TElCustomCryptoProvider)null);
			try
			{
				publicKey.saveToKeyMaterial(mat, true);
				publicPoint = SBStrUtils.sbCopy(mat.getQ());
				privateKey.saveToKeyMaterial(mat, false);
				((TElECDHPublicKeyCrypto)ecdh).setKeyMaterial(mat);
				/* the shared secret is obtained by "decrypting" the peer's public point */
				rawKey = new byte[0];
				rawKeySize = ((TElECDHPublicKeyCrypto)ecdh).decrypt(publicPoint, 0, (publicPoint != null) ? publicPoint.length : 0, rawKey, 0, 0);
				rawKey = (byte[])system.fpc_setlength_dynarr_generic(rawKey,new byte[rawKeySize],false,true);
				rawKey = (byte[])system.fpc_setlength_dynarr_generic(rawKey,new byte[((TElECDHPublicKeyCrypto)ecdh).decrypt(publicPoint, 0, (publicPoint != null) ? publicPoint.length : 0, rawKey, 0, rawKeySize)],false,true);
				{byte[][] _p ={ publicPoint };SBUtils.releaseArray(_p);publicPoint = _p[0];}
				/* direct ECDH-ES uses the content encryption algorithm name */
				if (FActualKeyAlgorithm.fpcOrdinal() != 8)
				{
					algName = SBJWCrypto.SKeyAlgorithmValues[FActualKeyAlgorithm.fpcOrdinal()];
				}
				else
				{
					algName = SBJWCrypto.SEncAlgorithmValues[FActualEncAlgorithm.fpcOrdinal()];
				}
				/* fixed info: algorithm name, apu, apv and the derived key length in bits */
				fixedInfo = SBBufferUtils.sbConcatMultipleArrays(new byte[][] {
					SBBufferUtils.getByteArrayFromDWordBE((algName == null) ? 0 : algName.length()),
					SBUtils.bytesOfString(algName),
					SBBufferUtils.getByteArrayFromDWordBE((apu != null) ? apu.length : 0),
					apu,
					SBBufferUtils.getByteArrayFromDWordBE((apv != null) ? apv.length : 0),
					apv,
					SBBufferUtils.getByteArrayFromDWordBE(derivedKeyBits << 3)
				});
				n = (derivedKeyBits + 31) / 32;
				if (n < 1)
				{
					n = 1;
				}
				
				result = (byte[])system.fpc_setlength_dynarr_generic(result,new byte[n << 5],false,true);
				for (int i = 0 ; i <= n - 1; i++)
				{
					TElHashFunction hashFunc = new TElHashFunction(28932, (TElCPParameters)null, getCPM(), (TElCustomCryptoProvider)null);
					try
					{
						hashFunc.update(SBBufferUtils.getByteArrayFromDWordBE(i + 1));
						hashFunc.update(rawKey);
						hashFunc.update(fixedInfo);
						SBBufferUtils.sbMove(hashFunc.finish(), 0, result, i << 5, 32);
					}
					finally
					{
						{Object[] _p ={ hashFunc };SBUtils.freeAndNil(_p);hashFunc = (TElHashFunction)_p[0];}
					}
				}
				
				result = (byte[])system.fpc_setlength_dynarr_generic(result,new byte[derivedKeyBits],false,true);
			}
			finally
			{
				{Object[] _p ={ mat };SBUtils.freeAndNil(_p);mat = (TElECKeyMaterial)_p[0];}
			}
		}
		finally
		{
			{Object[] _p ={ ecdh };SBUtils.freeAndNil(_p);ecdh = (TElECDHPublicKeyCrypto)_p[0];}
		}
		return result;
	}

	protected final byte[] derivePBES2Key(byte[] key, byte[] pbes2Salt, int iterations, int[] algorithmUsed)
	{
		byte[] result = new byte[0];
		String pbkdf2Salt = null;
		String passKey = null;
		int passKeySize = 0;
		int prfAlg = 0;
		TElPKCS5PBE pbkdf2 = null;
		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 15:
				algorithmUsed[0] = 28677;
				passKeySize = 128;
				prfAlg = 29443;
				break;
			case 16:
				algorithmUsed[0] = 28678;
				passKeySize = 192;
				prfAlg = 29444;
				break;
			default:
				algorithmUsed[0] = 28679;
				passKeySize = 256;
				prfAlg = 29445;
				break;
		}
		pbkdf2 = new TElPKCS5PBE(28677, prfAlg, true);
		try
		{
			pbkdf2.setPseudoRandomFunction(prfAlg);
			pbkdf2.setIterationCount(iterations);
			/* salt is UTF8(alg) || 0x00 || salt input */
			{String[] _p ={ "" };system.fpc_unicodestr_concat(_p, SBJWCrypto.SKeyAlgorithmValues[FActualKeyAlgorithm.fpcOrdinal()], "\u0000");pbkdf2Salt = _p[0];}
			pbkdf2.setSalt(SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(pbkdf2Salt), pbes2Salt));
			/* key - the password key */		passKey = SBStrUtils.utf8ToStr(key);
			result = pbkdf2.deriveKey(passKey, passKeySize);
			{String[] _p ={ passKey };SBUtils.releaseString(_p);passKey = _p[0];}
		}
		finally
		{
			{Object[] _p ={ pbkdf2 };SBUtils.freeAndNil(_p);pbkdf2 = (TElPKCS5PBE)_p[0];}
		}
		return result;
	}

	protected final void encryptAES_GCM(int encAlg, byte[] plaintext, byte[] cek, byte[] iv, byte[] aad, byte[][] cipherText, byte[][] authTag)
	{
		TElSymmetricKeyMaterial keyMat = null;
		TElAESSymmetricCrypto aesCrypt = null;
		int encryptedSize = 0;
		aesCrypt = new TElAESSymmetricCrypto(encAlg, TSBSymmetricCryptoMode.cmGCM, getCPM(), (TElCustomCryptoProvider)null);
		try
		{
			aesCrypt.setPadding(TSBSymmetricCipherPadding.cpNone);
			aesCrypt.setTagSize(16);
			keyMat = new TElSymmetricKeyMaterial(getCPM(), (TElCustomCryptoProvider)null);
			try
			{
				/* Write cek into key material */		keyMat.setKey(cek);
				/* Pass key material to aesCrypt */		aesCrypt.setKeyMaterial(keyMat);
				/* Set nonce value from already generated iv */		aesCrypt.setNonce(iv);
				cipherText[0] = new byte[0];
				/* Size query section */		encryptedSize = aesCrypt.encryptAEAD(aad, 0, (aad != null) ? aad.length : 0, plaintext, 0, (plaintext != null) ? plaintext.length : 0, cipherText, 0, 0);
				cipherText[0] = (byte[])system.fpc_setlength_dynarr_generic(cipherText[0],new byte[encryptedSize],false,true);
				encryptedSize = aesCrypt.encryptAEAD(aad, 0, (aad != null) ? aad.length : 0, plaintext, 0, (plaintext != null) ? plaintext.length : 0, cipherText, 0, encryptedSize);
				cipherText[0] = (byte[])system.fpc_setlength_dynarr_generic(cipherText[0],new byte[encryptedSize],false,true);
				/* Retrieve tag */		encryptedSize -= 16;
				authTag[0] = (byte[])system.fpc_setlength_dynarr_generic(authTag[0],new byte[16],false,true);
				SBBufferUtils.sbMove(cipherText[0], encryptedSize, authTag[0], 0, 16);
				/* truncate authTag from cipherText */		cipherText[0] = (byte[])system.fpc_setlength_dynarr_generic(cipherText[0],new byte[encryptedSize],false,true);
			}
			finally
			{
				{Object[] _p ={ keyMat };SBUtils.freeAndNil(_p);keyMat = (TElSymmetricKeyMaterial)_p[0];}
			}
		}
		finally
		{
			{Object[] _p ={ aesCrypt };SBUtils.freeAndNil(_p);aesCrypt = (TElAESSymmetricCrypto)_p[0];}
		}
	}

	protected final void encryptCEK(TElJWKey key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		byte[] cipherText = new byte[0];
		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 2:
			case 3:
			case 4:
				cipherText = encryptCEK_RSA(key);
				break;
			case 5:
			case 6:
			case 7:
				cipherText = encryptCEK_AES(key.getKeyValue());
				break;
			case 9:
			case 10:
			case 11:
				cipherText = encryptCEK_ECDH(key, protectedHeader, unprotectedHeader, perRecipientHeader);
				break;
			case 12:
			case 13:
			case 14:
				cipherText = encryptCEK_AES_GCM(key.getKeyValue(), protectedHeader, unprotectedHeader, perRecipientHeader);
				break;
			case 15:
			case 16:
			case 17:
				cipherText = encryptCEK_PBES2(key.getKeyValue(), protectedHeader, unprotectedHeader, perRecipientHeader);
				break;
		}
		/* For direct key use and direct key agreement the CEK stays as is,
		   and the empty string is used for the encrypted key */
		if (((cipherText != null) ? cipherText.length : 0) <= 0)
		{
			FEncodedEncryptedKey = SBStrUtils.EmptyString;
		}
		else
		{
			FEncodedEncryptedKey = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(cipherText, false));
			{byte[][] _p ={ cipherText };SBUtils.releaseArray(_p);cipherText = _p[0];}
		}
	}

	protected final byte[] encryptCEK_AES(byte[] key)
	{
		byte[] result = new byte[0];
		int algorithm = 0;
		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 5:
			case 9:
				algorithm = 28677;
				break;
			case 6:
			case 10:
				algorithm = 28678;
				break;
			default:
				algorithm = 28679;
				break;
		}
		result = TElAESSymmetricCrypto.keyWrapEncrypt(TElAESSymmetricCrypto.class, algorithm, FCEK, key, TElAESSymmetricCrypto.getDefaultKeyWrapIV(TElAESSymmetricCrypto.class), (TElCustomCryptoProviderManager)null);
		return result;
	}

	protected final byte[] encryptCEK_AES_GCM(byte[] key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		byte[] result = new byte[0];
		byte[] tag = new byte[0];
		byte[] rndIV = null;
		int algorithm = 0;
		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 12:
				algorithm = 28677;
				break;
			case 13:
				algorithm = 28678;
				break;
			case 14:
				algorithm = 28679;
				break;
			default:
				throw new EElJWCryptoError("Unknown encryption algorithm");
		}
		rndIV = getRandom(12);
		{byte[][] _c ={ result };byte[][] _t ={ tag };encryptAES_GCM(algorithm, FCEK, key, rndIV, SBUtils.emptyArray(), _c, _t);result = _c[0];tag = _t[0];}
		setStringValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "tag", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(tag, true)));
		setStringValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "iv", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(rndIV, true)));
		/* clean up */		{byte[][] _p ={ tag };SBUtils.releaseArray(_p);tag = _p[0];}
		{byte[][] _p ={ rndIV };SBUtils.releaseArray(_p);rndIV = _p[0];}
		return result;
	}

	protected final byte[] encryptCEK_ECDH(TElJWKey key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		byte[] result = new byte[0];
		byte[] kek = new byte[0];
		int keySize = 0;
		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 9:
				keySize = 16;
				break;
			case 10:
				keySize = 24;
				break;
			default:
				keySize = 32;
				break;
		}
		kek = encryptDeriveECDHKey(key, keySize, protectedHeader, unprotectedHeader, perRecipientHeader);
		result = encryptCEK_AES(kek);
		{byte[][] _p ={ kek };SBUtils.releaseArray(_p);kek = _p[0];}
		return result;
	}

	protected final byte[] encryptCEK_PBES2(byte[] key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		byte[] pbes2Salt = new byte[0];
		byte[] pbkdf2Key = new byte[0];
		int[] algorithmUsed = new int[1];
		byte[] result = new byte[0];
		pbes2Salt = getRandom(FPBES2_SaltSize);
		pbkdf2Key = derivePBES2Key(key, pbes2Salt, FPBES2_IterationCount, algorithmUsed);
		result = TElAESSymmetricCrypto.keyWrapEncrypt(TElAESSymmetricCrypto.class, algorithmUsed[0], FCEK, pbkdf2Key, TElAESSymmetricCrypto.getDefaultKeyWrapIV(TElAESSymmetricCrypto.class), (TElCustomCryptoProviderManager)null);
		/* Add "p2s" and "p2c" headers */		setStringValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "p2s", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(pbes2Salt, true)));
		setIntValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "p2c", FPBES2_IterationCount);
		{byte[][] _p ={ pbkdf2Key };SBUtils.releaseArray(_p);pbkdf2Key = _p[0];}
		{byte[][] _p ={ pbes2Salt };SBUtils.releaseArray(_p);pbes2Salt = _p[0];}
		return result;
	}

	protected final byte[] encryptCEK_RSA(TElJWKey key)
	{
		byte[] result = new byte[0];
		TElPublicKeyCrypto rsa = null;
		TElRSAKeyMaterial rsaKeyMaterial = null;
		byte[] cryptoResult = null;
		int size = 0;
		rsaKeyMaterial = new TElRSAKeyMaterial(getCPM(), (TElCustomCryptoProvider)null);
		try
		{
			key.saveToKeyMaterial(rsaKeyMaterial, true);
			rsa = new TElRSAPublicKeyCrypto(getCPM(), (TElCustomCryptoProvider)null);
			try
			{
				setupRSA(this.getClass(), (TElRSAPublicKeyCrypto) rsa, FActualKeyAlgorithm);
				rsaKeyMaterial.setMGFAlgorithm(((TElRSAPublicKeyCrypto)rsa).getMGFAlgorithm());
				rsaKeyMaterial.setSaltSize(((TElRSAPublicKeyCrypto)rsa).getSaltSize());
				((TElRSAPublicKeyCrypto)rsa).setKeyMaterial(rsaKeyMaterial);
				cryptoResult = new byte[0];
				/* Size query section */		size = ((TElRSAPublicKeyCrypto)rsa).encrypt(FCEK, 0, (FCEK != null) ? FCEK.length : 0, cryptoResult, 0, 0);
				cryptoResult = (byte[])system.fpc_setlength_dynarr_generic(cryptoResult,new byte[size],false,true);
				size = ((TElRSAPublicKeyCrypto)rsa).encrypt(FCEK, 0, (FCEK != null) ? FCEK.length : 0, cryptoResult, 0, size);
				/* Resize cryptoResult to fit value of 'size' */		cryptoResult = (byte[])system.fpc_setlength_dynarr_generic(cryptoResult,new byte[size],false,true);
				/* Copy cryptoResult to result */		result = cryptoResult;
			}
			finally
			{
				{Object[] _p ={ rsa };SBUtils.freeAndNil(_p);rsa = (TElPublicKeyCrypto)_p[0];}
			}
		}
		finally
		{
			{Object[] _p ={ rsaKeyMaterial };SBUtils.freeAndNil(_p);rsaKeyMaterial = (TElRSAKeyMaterial)_p[0];}
		}
		return result;
	}

	protected final byte[] encryptCompress(byte[] plaintext, TSBJWCompression compression)
	{
		TZlibContext zlibSD = new TZlibContext();
		byte[] result = new byte[0];
		byte[] resultBlock = new byte[0];
		int[] n = null;
		int[] m = null;
		int plaintextSize = 0;
		int bufferSize = 0;
		if (compression.fpcOrdinal() == 0)
		{
			return plaintext;
		}
		if (compression.fpcOrdinal() == 1)
		{
			n = new int[] { 0 };
			m = new int[] { 0 };
			plaintextSize = ((plaintext != null) ? plaintext.length : 0);
			bufferSize = plaintextSize / 10 + plaintextSize + 20;
			/* Resize structures */		result = (byte[])system.fpc_setlength_dynarr_generic(result,new byte[bufferSize],false,true);
			resultBlock = (byte[])system.fpc_setlength_dynarr_generic(resultBlock,new byte[bufferSize],false,true);
			m[0] = bufferSize;
			SBZlib.initializeCompressionEx(zlibSD, 9);
			n[0] = bufferSize;
			{byte[][] _p ={ result };SBZlib.compressEx(zlibSD, plaintext, plaintextSize, _p, m, true);result = _p[0];}
			{byte[][] _p ={ resultBlock };SBZlib.finalizeCompressionEx(zlibSD, _p, n);resultBlock = _p[0];}
			/* Append the data flushed on finalization */
			result = (byte[])system.fpc_setlength_dynarr_generic(result,new byte[m[0] + n[0]],false,true);
			if (n[0] != 0)
			{
				SBBufferUtils.sbMove(resultBlock, 0, result, m[0], n[0]);
			}
		}
		return result;
	}

	protected final void encryptData(byte[] aad, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader)
	{
		byte[] compressedPlaintext = null;
		byte[] aadCombined = null;
		String aadStr = null;
		byte[] IV = null;
		setStringValueInHeaders(protectedHeader, unprotectedHeader, (TElJsonObject)null, "enc", SBJWCrypto.SEncAlgorithmValues[FEncAlgorithm.fpcOrdinal()]);
		if (FCompression.fpcOrdinal() != 0)
		{
			setStringValueInHeaders(protectedHeader, unprotectedHeader, (TElJsonObject)null, "zip", SBJWCrypto.SCompressionValues[FCompression.fpcOrdinal()]);
		}
		protectedHeader.write();
		FEncodedHeader = SBJWCrypto.base64UrlEncode(protectedHeader.write());
		IV = encryptPrepareIV();
		/* Prepare the aad combined from encoded protected header and *added* aad */		if (((aad != null) ? aad.length : 0) > 0)
		{
			{String[] _p ={ "" };system.fpc_unicodestr_concat_multi(_p, new String[]{FEncodedHeader, ".", SBUtils.stringOfBytes(aad)});aadStr = _p[0];}
			aadCombined = SBUtils.bytesOfString(aadStr);
		}
		else
		{
			aadCombined = SBUtils.bytesOfString(FEncodedHeader);
		}
		compressedPlaintext = encryptCompress(FData, FCompression);
		switch (FEncAlgorithm.fpcOrdinal())
		{
			case 0:
			case 1:
			case 2:
				encryptData_CBC(compressedPlaintext, IV, aadCombined);
				break;
			case 3:
			case 4:
			case 5:
				encryptData_GCM(compressedPlaintext, IV, aadCombined);
				break;
			default:
				throw new EElJWCryptoError("Unknown encryption algorithm");
		}
		{byte[][] _p ={ IV };SBUtils.releaseArray(_p);IV = _p[0];}
		{byte[][] _p ={ aadCombined };SBUtils.releaseArray(_p);aadCombined = _p[0];}
		{byte[][] _p ={ FCEK };SBUtils.releaseArray(_p);FCEK = _p[0];}
		{byte[][] _p ={ compressedPlaintext };SBUtils.releaseArray(_p);compressedPlaintext = _p[0];}
	}

	protected final void encryptData_CBC(byte[] compressedPlaintext, byte[] IV, byte[] aadCombined)
	{
		TElSymmetricCrypto crypto = null;
		byte[] macKey = null;
		byte[] encKey = null;
		byte[] cipherText = null;
		byte[] MAC_val = null;
		TElSymmetricKeyMaterial keyMat = null;
		byte[] dummy = null;
		int keySize = 0;
		int encryptedSize = 0;
		int encryptAlg = 0;
		int hmacAlg = 0;
		keySize = SBJWCrypto.EncAlgBits[FEncAlgorithm.fpcOrdinal()] / 8;
		encryptAlg = SBJWCrypto.EncAlgID[FEncAlgorithm.fpcOrdinal()];
		hmacAlg = SBJWCrypto.EncHashAlgID[FEncAlgorithm.fpcOrdinal()];
		if ((((FCEK != null) ? FCEK.length : 0)) != keySize)
		{
			throw new EElJWCryptoError("Invalid key information");
		}
		/* The first half of the CEK is used for the MAC key */		macKey = (byte[])system.fpc_setlength_dynarr_generic(macKey,new byte[keySize / 2],false,true);
		SBBufferUtils.sbMove(FCEK, 0, macKey, 0, keySize / 2);
		/* The second half of the CEK is used for the encryption key */		encKey = (byte[])system.fpc_setlength_dynarr_generic(encKey,new byte[keySize / 2],false,true);
		SBBufferUtils.sbMove(FCEK, keySize / 2, encKey, 0, keySize / 2);
		/* Encrypt the plaintext using AES in CBC mode with the encryption key and the IV */		crypto = new TElAESSymmetricCrypto(encryptAlg, TSBSymmetricCryptoMode.cmCBC, getCPM(), (TElCustomCryptoProvider)null);
		try
		{
			crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			keyMat = new TElSymmetricKeyMaterial(getCPM(), (TElCustomCryptoProvider)null);
			try
			{
				keyMat.setKey(encKey);
				keyMat.setIV(IV);
				crypto.setKeyMaterial(keyMat);
				cipherText = new byte[0];
				{byte[][] _p ={ cipherText };encryptedSize = crypto.encrypt(compressedPlaintext, 0, (compressedPlaintext != null) ? compressedPlaintext.length : 0, _p, 0, 0);cipherText = _p[0];}
				cipherText = (byte[])system.fpc_setlength_dynarr_generic(cipherText,new byte[encryptedSize],false,true);
				{byte[][] _p ={ cipherText };encryptedSize = crypto.encrypt(compressedPlaintext, 0, (compressedPlaintext != null) ? compressedPlaintext.length : 0, _p, 0, encryptedSize);cipherText = _p[0];}
				cipherText = (byte[])system.fpc_setlength_dynarr_generic(cipherText,new byte[encryptedSize],false,true);
			}
			finally
			{
				{Object[] _p ={ keyMat };SBUtils.freeAndNil(_p);keyMat = (TElSymmetricKeyMaterial)_p[0];}
			}
		}
		finally
		{
			{Object[] _p ={ crypto };SBUtils.freeAndNil(_p);crypto = (TElAESSymmetricCrypto)_p[0];}
		}
		/* The authentication tag is the HMAC output */		/* Concatenate the aad, iv, cipherText and the bit length of the aad */		dummy = SBBufferUtils.sbConcatArrays(aadCombined, IV, cipherText,
			SBBufferUtils.getByteArrayFromInt64BE((long)((aadCombined != null) ? aadCombined.length : 0) << 3)
			);
		/* Calculate MAC_VAL */		MAC_val = calcHMACSHA(hmacAlg, macKey, dummy);
		MAC_val = (byte[])system.fpc_setlength_dynarr_generic(MAC_val,new byte[keySize / 2],false,true);
		/* Encode the MAC_VAL as the authTag */		encryptSetCiphertext(cipherText, MAC_val);
		/* clean up */		{byte[][] _p ={ encKey };SBUtils.releaseArray(_p);encKey = _p[0];}
		{byte[][] _p ={ macKey };SBUtils.releaseArray(_p);macKey = _p[0];}
		{byte[][] _p ={ cipherText };SBUtils.releaseArray(_p);cipherText = _p[0];}
		{byte[][] _p ={ dummy };SBUtils.releaseArray(_p);dummy = _p[0];}
		{byte[][] _p ={ MAC_val };SBUtils.releaseArray(_p);MAC_val = _p[0];}
	}

	protected final void encryptData_GCM(byte[] compressedPlaintext, byte[] IV, byte[] aadCombined)
	{
		byte[] cipherText = new byte[0];
		byte[] authTag = new byte[0];
		int encryptAlg = 0;
		int keySize = 0;
		keySize = SBJWCrypto.EncAlgBits[FEncAlgorithm.fpcOrdinal()] / 8;
		encryptAlg = SBJWCrypto.EncAlgID[FEncAlgorithm.fpcOrdinal()];
		if ((((FCEK != null) ? FCEK.length : 0)) != keySize)
		{
			throw new EElJWCryptoError("Invalid key information");
		}
		{byte[][] _c ={ cipherText };byte[][] _t ={ authTag };encryptAES_GCM(encryptAlg, compressedPlaintext, FCEK, IV, aadCombined, _c, _t);cipherText = _c[0];authTag = _t[0];}
		encryptSetCiphertext(cipherText, authTag);
	}

	protected final byte[] encryptDeriveECDHKey(TElJWKey privateKey, int derivedKeyBits, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		byte[] derivedKey = new byte[0];
		TElJWKey tempKey = null;
		tempKey = new TElJWKey(this);
		try
		{
			tempKey.generate(privateKey.getKeyType(), privateKey.getBits());
			derivedKey = deriveECDHKey(privateKey, tempKey, FECDH_PartyUInfo, FECDH_PartyVInfo, derivedKeyBits);
			if (((FECDH_PartyUInfo != null) ? FECDH_PartyUInfo.length : 0) > 0)
			{
				setStringValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "apu", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(FECDH_PartyUInfo, true)));
			}
			if (((FECDH_PartyVInfo != null) ? FECDH_PartyVInfo.length : 0) > 0)
			{
				setStringValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "apv", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(FECDH_PartyVInfo, true)));
			}
			setObjectValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "epk", tempKey.saveToJSON(true, true));
		}
		finally
		{
			{Object[] _p ={ tempKey };SBUtils.freeAndNil(_p);tempKey = (TElJWKey)_p[0];}
		}
		return derivedKey;
	}

	protected final TSBJWKeyAlgorithm encryptGetAlgorithm(TElJWKey key)
	{
		TSBJWKeyAlgorithm result = TSBJWKeyAlgorithm.jwkalUnknown;
		result = FKeyAlgorithm;
		if (result == TSBJWKeyAlgorithm.jwkalUnknown)
		{
			result = key.getKeyAlgorithm();
		}
		if (result == TSBJWKeyAlgorithm.jwkalUnknown)
		{
			throw new EElJWCryptoError("Invalid key type");
		}
		return result;
	}

	protected final void encryptInitHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader)
	{
		if (((FData != null) ? FData.length : 0) == 0)
		{
			throw new EElJWCryptoError("Cannot perform the operation on empty plaintext");
		}
		protectedHeader.assign(FProtectedHeader);
		unprotectedHeader.assign(FUnprotectedHeader);
	}

	protected final void encryptPrepareCEK(TElJWKey key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		int keySize = 0;
		keySize = SBJWCrypto.EncAlgBits[FEncAlgorithm.fpcOrdinal()] / 8;
		/* A direct key is used as the CEK, direct key agreement derives it;
		   otherwise a random key with length corresponding to the algorithm is generated */
		switch (FActualKeyAlgorithm.fpcOrdinal())
		{
			case 1:
				if (((key.getKeyValue() != null) ? key.getKeyValue().length : 0) != keySize)
				{
					throw new EElJWCryptoError("Invalid key information");
				}
				FCEK = key.getKeyValue();
				break;
			case 8:
				FCEK = encryptDeriveECDHKey(key, keySize, protectedHeader, unprotectedHeader, perRecipientHeader);
				break;
			default:
				FCEK = getRandom(keySize);
				break;
		}
	}

	protected final byte[] encryptPrepareIV()
	{
		byte[] result = new byte[0];
		result = getRandom(SBJWCrypto.EncIVSize[FEncAlgorithm.fpcOrdinal()]);
		FEncodedIV = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(result, false));
		return result;
	}

	protected final void encryptRecipient(TElJWKey key, TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader)
	{
		updateHeadersFromKey(protectedHeader, unprotectedHeader, perRecipientHeader, key);
		setStringValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "alg", SBJWCrypto.SKeyAlgorithmValues[FActualKeyAlgorithm.fpcOrdinal()]);
		encryptCEK(key, protectedHeader, unprotectedHeader, perRecipientHeader);
	}

	protected final void encryptSingleRecipient(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, byte[] aad, TElJWKey key)
	{
		if (key == null)
		{
			throw new EElJWCryptoError("Key must be provided");
		}
		encryptInitHeaders(protectedHeader, unprotectedHeader);
		FActualKeyAlgorithm = encryptGetAlgorithm(key);
		encryptPrepareCEK(key, protectedHeader, unprotectedHeader, (TElJsonObject)null);
		encryptRecipient(key, protectedHeader, unprotectedHeader, (TElJsonObject)null);
		encryptData(aad, protectedHeader, unprotectedHeader);
	}

	protected final void encryptSetCiphertext(byte[] cipherText, byte[] authTag)
	{
		FEncodedCipherText = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(cipherText, false));
		FEncodedAuthTag = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(authTag, false));
	}

	public final String encryptToCompact(TElJWKey key)
	{
		String result = null;
		TElJsonObject protectedHeader = null;
		TElJsonObject unprotectedHeader = null;
		protectedHeader = new TElJsonObject();
		try
		{
			unprotectedHeader = new TElJsonObject();
			try
			{
				encryptSingleRecipient(protectedHeader, unprotectedHeader, SBUtils.emptyArray(), key);
				{String[] _p ={ "" };system.fpc_unicodestr_concat_multi(_p, new String[]{FEncodedHeader, ".", FEncodedEncryptedKey, ".", FEncodedIV, ".", FEncodedCipherText, ".", FEncodedAuthTag});result = _p[0];}
			}
			finally
			{
				{Object[] _p ={ unprotectedHeader };SBUtils.freeAndNil(_p);unprotectedHeader = (TElJsonObject)_p[0];}
			}
		}
		finally
		{
			{Object[] _p ={ protectedHeader };SBUtils.freeAndNil(_p);protectedHeader = (TElJsonObject)_p[0];}
		}
		{String[] _p ={ FEncodedAuthTag };SBUtils.releaseString(_p);FEncodedAuthTag = _p[0];}
		{String[] _p ={ FEncodedCipherText };SBUtils.releaseString(_p);FEncodedCipherText = _p[0];}
		{String[] _p ={ FEncodedEncryptedKey };SBUtils.releaseString(_p);FEncodedEncryptedKey = _p[0];}
		{String[] _p ={ FEncodedHeader };SBUtils.releaseString(_p);FEncodedHeader = _p[0];}
		{String[] _p ={ FEncodedIV };SBUtils.releaseString(_p);FEncodedIV = _p[0];}
		{byte[][] _p ={ FCEK };SBUtils.releaseArray(_p);FCEK = _p[0];}
		return result;
	}

	public final String encryptToCompact(String keyPassword)
	{
		String result = null;
		TElJWKey key = null;
		key = createPasswordKey(keyPassword);
		try
		{
			result = encryptToCompact(key);
		}
		finally
		{
			{Object[] _p ={ key };SBUtils.freeAndNil(_p);key = (TElJWKey)_p[0];}
		}
		return result;
	}

	public final TElJsonObject encryptToJSON(TElJWKey key)
	{
		TElJsonObject result = null;
		TElJsonObject protectedHeader = null;
		TElJsonObject unprotectedHeader = null;
		result = new TElJsonObject();
		try
		{
			protectedHeader = new TElJsonObject();
			try
			{
				unprotectedHeader = new TElJsonObject();
				try
				{
					encryptSingleRecipient(protectedHeader, unprotectedHeader, FAddAuthData, key);
					if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
					{
						result.setStringValue("protected", FEncodedHeader);
					}
					if (unprotectedHeader.getCount() > 0)
					{
						result.setObject("unprotected", unprotectedHeader);
					}
					if (!SBStrUtils.stringIsEmpty(FEncodedEncryptedKey))
					{
						result.setStringValue("encrypted_key", FEncodedEncryptedKey);
					}
					if (((FAddAuthData != null) ? FAddAuthData.length : 0) > 0)
					{
						result.setStringValue("aad", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(FAddAuthData, true)));
					}
					if (!SBStrUtils.stringIsEmpty(FEncodedIV))
					{
						result.setStringValue("iv", FEncodedIV);
					}
					result.setStringValue("ciphertext", FEncodedCipherText);
					if (!SBStrUtils.stringIsEmpty(FEncodedIV))
					{
						result.setStringValue("tag", FEncodedAuthTag);
					}
				}
				finally
				{
					{Object[] _p ={ unprotectedHeader };SBUtils.freeAndNil(_p);unprotectedHeader = (TElJsonObject)_p[0];}
				}
			}
			finally
			{
				{Object[] _p ={ protectedHeader };SBUtils.freeAndNil(_p);protectedHeader = (TElJsonObject)_p[0];}
			}
		}
		catch (Throwable selectivefinally)
		{
			{Object[] _p ={ result };SBUtils.freeAndNil(_p);result = (TElJsonObject)_p[0];}
			throw selectivefinally;
		}
		{String[] _p ={ FEncodedAuthTag };SBUtils.releaseString(_p);FEncodedAuthTag = _p[0];}
		{String[] _p ={ FEncodedCipherText };SBUtils.releaseString(_p);FEncodedCipherText = _p[0];}
		{String[] _p ={ FEncodedEncryptedKey };SBUtils.releaseString(_p);FEncodedEncryptedKey = _p[0];}
		{String[] _p ={ FEncodedHeader };SBUtils.releaseString(_p);FEncodedHeader = _p[0];}
		{String[] _p ={ FEncodedIV };SBUtils.releaseString(_p);FEncodedIV = _p[0];}
		{byte[][] _p ={ FCEK };SBUtils.releaseArray(_p);FCEK = _p[0];}
		return result;
	}

	public final TElJsonObject encryptToJSON(TElJWKeySet keys)
	{
		return encryptToJSON(keys,  new TSBJWKeyAlgorithm[0]);
	}

	public final TElJsonObject encryptToJSON(TElJWKeySet keys, TSBJWKeyAlgorithm[] algorithms)
	{
		TElJsonObject result = null;
		TElJsonArray recipients = null;
		TElJWKey jwk = null;
		TElJsonObject recipient = null;
		TElJsonObject recipientHeader = null;
		TElJsonObject headerTemplate = null;
		TElJsonObject protectedHeader = null;
		TElJsonObject unprotectedHeader = null;
		String algName = null;
		result = new TElJsonObject();
		try
		{
			recipients = new TElJsonArray();
			try
			{
				protectedHeader = new TElJsonObject();
				try
				{
					unprotectedHeader = new TElJsonObject();
					try
					{
						encryptInitHeaders(protectedHeader, unprotectedHeader);
						for (int i = 0 ; i <= keys.getCount() - 1; i++)
						{
							recipient = new TElJsonObject();
							recipientHeader = new TElJsonObject();
							try
							{
								if (FPerRecipientHeaders.getLength() > i)
								{
									headerTemplate = FPerRecipientHeaders.getObjectIfExists(i);
									if (headerTemplate != null)
									{
										recipientHeader.assign(headerTemplate);
									}
								}
								jwk = keys.getKey(i);
								if ((algorithms != null ? algorithms.length : 0) <= i)
								{
									FActualKeyAlgorithm = encryptGetAlgorithm(jwk);
								}
								else
								{
									FActualKeyAlgorithm = algorithms[i];
								}
								algName = SBJWCrypto.SKeyAlgorithmValues[FActualKeyAlgorithm.fpcOrdinal()];
								setStringValueInHeaders(protectedHeader, unprotectedHeader, recipientHeader, "alg", algName);
								if (i != 0)
								{
									encryptRecipient(jwk, (TElJsonObject)null, (TElJsonObject)null, recipientHeader);
								}
								else
								{
									encryptPrepareCEK(jwk, protectedHeader, unprotectedHeader, recipientHeader);
									encryptRecipient(jwk, protectedHeader, unprotectedHeader, recipientHeader);
								}
								if (!SBStrUtils.stringIsEmpty(FEncodedEncryptedKey))
								{
									recipient.setStringValue("encrypted_key", FEncodedEncryptedKey);
								}
								if (recipientHeader.getCount() > 0)
								{
									recipient.setObject("header", recipientHeader);
								}
								{String[] _p ={ FEncodedEncryptedKey };SBUtils.releaseString(_p);FEncodedEncryptedKey = _p[0];}
							}
							finally
							{
								{Object[] _p ={ recipientHeader };SBUtils.freeAndNil(_p);recipientHeader = (TElJsonObject)_p[0];}
							}
							recipients.append(recipient);
						}
						result.setArray("recipients", recipients);
						encryptData(FAddAuthData, protectedHeader, unprotectedHeader);
						if (!SBStrUtils.stringIsEmpty(FEncodedHeader))
						{
							result.setStringValue("protected", FEncodedHeader);
						}
						if (unprotectedHeader.getCount() > 0)
						{
							result.setObject("unprotected", unprotectedHeader);
						}
						if (((FAddAuthData != null) ? FAddAuthData.length : 0) > 0)
						{
							result.setStringValue("aad", SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(FAddAuthData, true)));
						}
						if (!SBStrUtils.stringIsEmpty(FEncodedIV))
						{
							result.setStringValue("iv", FEncodedIV);
						}
						result.setStringValue("ciphertext", FEncodedCipherText);
						if (!SBStrUtils.stringIsEmpty(FEncodedAuthTag))
						{
							result.setStringValue("tag", FEncodedAuthTag);
						}
					}
					finally
					{
						{Object[] _p ={ unprotectedHeader };SBUtils.freeAndNil(_p);unprotectedHeader = (TElJsonObject)_p[0];}
					}
				}
				finally
				{
					{Object[] _p ={ protectedHeader };SBUtils.freeAndNil(_p);protectedHeader = (TElJsonObject)_p[0];}
				}
			}
			finally
			{
				{Object[] _p ={ recipients };SBUtils.freeAndNil(_p);recipients = (TElJsonArray)_p[0];}
			}
		}
		catch (Throwable selectivefinally)
		{
			{Object[] _p ={ result };SBUtils.freeAndNil(_p);result = (TElJsonObject)_p[0];}
			throw selectivefinally;
		}
		{String[] _p ={ FEncodedAuthTag };SBUtils.releaseString(_p);FEncodedAuthTag = _p[0];}
		{String[] _p ={ FEncodedCipherText };SBUtils.releaseString(_p);FEncodedCipherText = _p[0];}
		{String[] _p ={ FEncodedHeader };SBUtils.releaseString(_p);FEncodedHeader = _p[0];}
		{String[] _p ={ FEncodedIV };SBUtils.releaseString(_p);FEncodedIV = _p[0];}
		{byte[][] _p ={ FCEK };SBUtils.releaseArray(_p);FCEK = _p[0];}
		return result;
	}

	public final TElJsonObject getAddAuthDataAsJSON()
	{
		TElJsonObject result = null;
		result = SBJWCrypto.getJSONObject(TElJsonEntity.read(FAddAuthData), true);
		return result;
	}

	public final String getAddAuthDataAsString()
	{
		String result = null;
		result = SBStrUtils.utf8ToStr(FAddAuthData);
		return result;
	}

	public final String getECDH_PartyUInfoAsString()
	{
		String result = null;
		result = SBStrUtils.utf8ToStr(FECDH_PartyUInfo);
		return result;
	}

	public final String getECDH_PartyVInfoAsString()
	{
		String result = null;
		result = SBStrUtils.utf8ToStr(FECDH_PartyVInfo);
		return result;
	}

	protected final boolean isDecryptionSuccess(TSBJWDecryptionResult decryptionResult)
	{
		boolean result = false;
		result = (decryptionResult == TSBJWDecryptionResult.jwdrSuccess);
		return result;
	}

	protected final boolean isDecryptionSuccess(TSBJWDecryptionResult[] decryptionResult)
	{
		boolean result = false;
		result = (((decryptionResult != null) ? decryptionResult.length : 0)) > 0;
		if (!result)
		{
			return result;
		}
		result = false;
		for (int i = 0 ; i <= ((decryptionResult != null) ? decryptionResult.length : 0) - 1; i++)
		{
			if (isDecryptionSuccess(decryptionResult[i]))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	public final void setAddAuthDataAsJSON(TElJsonObject addAuthData)
	{
		FAddAuthData = SBUtils.bytesOfString(addAuthData.write());
	}

	public final void setAddAuthDataAsString(String addAuthData)
	{
		FAddAuthData = SBStrUtils.strToUTF8(addAuthData);
	}

	public final void setECDH_PartyUInfoAsString(String ECDH_PartyUInfo)
	{
		FECDH_PartyUInfo = SBStrUtils.strToUTF8(ECDH_PartyUInfo);
	}

	public final void setECDH_PartyVInfoAsString(String ECDH_PartyVInfo)
	{
		FECDH_PartyVInfo = SBStrUtils.strToUTF8(ECDH_PartyVInfo);
	}

	public final void setPerRecipientHeaders(TElJsonArray perRecipientHeaders)
	{
		FPerRecipientHeaders.assign(perRecipientHeaders);
	}

	public final void setPerRecipientHeaderParams(String perRecipientHeaderParams)
	{
		checkHeaderParams(this.getClass(), perRecipientHeaderParams);
		FPerRecipientHeaderParams = perRecipientHeaderParams;
		setParamsList(this.getClass(), FPerRecipientHeaderParamsList, perRecipientHeaderParams);
	}

	protected static void setupRSA(Class<? extends TElJWEncryption> FClassType, TElRSAPublicKeyCrypto rsa, TSBJWKeyAlgorithm actualKeyAlgorithm)
	{
		switch (actualKeyAlgorithm.fpcOrdinal())
		{
			case 2:
				rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
				rsa.setMGFAlgorithm(0);
				break;
			case 3:
				rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
				rsa.setMGFAlgorithm(0);
				break;
			case 4:
				rsa.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
				rsa.setMGFAlgorithm(516);
				rsa.setSaltSize(32);
				break;
		}
	}

	public final boolean tryDecrypt(String compactEncrypted, TElJWKey key)
	{
		boolean result = false;
		FDecryptExceptions = false;
		try
		{
			FResults = decryptString(compactEncrypted, key, (TElJWKeySet)null);
			result = isDecryptionSuccess(FResults);
		}
		finally
		{
			FDecryptExceptions = true;
		}
		return result;
	}

	public final boolean tryDecrypt(String compactEncrypted, TElJWKeySet keys)
	{
		boolean result = false;
		FDecryptExceptions = false;
		try
		{
			FResults = decryptString(compactEncrypted, (TElJWKey)null, keys);
			result = isDecryptionSuccess(FResults);
		}
		finally
		{
			FDecryptExceptions = true;
		}
		return result;
	}

	public final boolean tryDecrypt(TElJsonObject jsonEncrypted, TElJWKey key)
	{
		boolean result = false;
		FDecryptExceptions = false;
		try
		{
			FResults = decryptJSON(jsonEncrypted, key, (TElJWKeySet)null);
			result = isDecryptionSuccess(FResults);
		}
		finally
		{
			FDecryptExceptions = true;
		}
		return result;
	}

	public final boolean tryDecrypt(TElJsonObject jsonEncrypted, TElJWKeySet keys)
	{
		boolean result = false;
		FDecryptExceptions = false;
		try
		{
			FResults = decryptJSON(jsonEncrypted, (TElJWKey)null, keys);
			result = isDecryptionSuccess(FResults);
		}
		finally
		{
			FDecryptExceptions = true;
		}
		return result;
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public TSBJWCompression getActualCompression()
	{
		return FActualCompression;
	}

	public TSBJWEncAlgorithm getActualEncAlgorithm()
	{
		return FActualEncAlgorithm;
	}

	public TSBJWKeyAlgorithm getActualKeyAlgorithm()
	{
		return FActualKeyAlgorithm;
	}

	public byte[] getAddAuthData()
	{
		return FAddAuthData;
	}

	public TSBJWCompression getCompression()
	{
		return FCompression;
	}

	public byte[] getECDH_PartyUInfo()
	{
		return FECDH_PartyUInfo;
	}

	public byte[] getECDH_PartyVInfo()
	{
		return FECDH_PartyVInfo;
	}

	public TSBJWEncAlgorithm getEncAlgorithm()
	{
		return FEncAlgorithm;
	}

	public TSBJWKeyAlgorithm getKeyAlgorithm()
	{
		return FKeyAlgorithm;
	}


	public int getPBES2_IterationCount()
	{
		return FPBES2_IterationCount;
	}


	public int getPBES2_SaltSize()
	{
		return FPBES2_SaltSize;
	}


	public String getPerRecipientHeaderParams()
	{
		return FPerRecipientHeaderParams;
	}


	public TElJsonArray getPerRecipientHeaders()
	{
		return FPerRecipientHeaders;
	}


	public final byte[] getPlaintext()
	{
		byte[] result = null;
		result = getData();
		return result;
	}


	public final TElJsonObject getPlaintextAsJSON()
	{
		TElJsonObject result = null;
		result = getDataAsJSON();
		return result;
	}


	public final String getPlaintextAsString()
	{
		String result = null;
		result = getDataAsString();
		return result;
	}


	public TSBJWDecryptionResult[] getResults()
	{
		 TSBJWDecryptionResult[] result = new TSBJWDecryptionResult[0];{TSBJWDecryptionResult[] _ta1 = new TSBJWDecryptionResult[0]; system.fpc_initialize_array_object(_ta1,0, TSBJWDecryptionResult.jwdrSuccess); result = (TSBJWDecryptionResult[])system.fpc_setlength_dynarr_generic(result,_ta1,false,true);} return FResults;
	}

	public void setAddAuthData(byte[] value)
	{
		FAddAuthData = value;
	}

	public void setCompression(TSBJWCompression value)
	{
		FCompression = value;
	}

	public void setECDH_PartyUInfo(byte[] value)
	{
		FECDH_PartyUInfo = value;
	}

	public void setECDH_PartyVInfo(byte[] value)
	{
		FECDH_PartyVInfo = value;
	}

	public void setEncAlgorithm(TSBJWEncAlgorithm value)
	{
		FEncAlgorithm = value;
	}

	public void setKeyAlgorithm(TSBJWKeyAlgorithm value)
	{
		FKeyAlgorithm = value;
	}

	public final void setPBES2_IterationCount(int value)
	{
		if (value >= 1000)
		{
			FPBES2_IterationCount = value;
		}
		else
		{
			FPBES2_IterationCount = 1000;
		}
	}

	public final void setPBES2_SaltSize(int value)
	{
		if (value >= 8)
		{
			FPBES2_SaltSize = value;
		}
		else
		{
			FPBES2_SaltSize = 8;
		}
	}

	public final void setPlaintext(byte[] value)
	{
		setData(value);
	}

	public final void setPlaintextAsJSON(TElJsonObject value)
	{
		setDataAsJSON(value);
	}

	public final void setPlaintextAsString(String value)
	{
		setDataAsString(value);
	}

}
