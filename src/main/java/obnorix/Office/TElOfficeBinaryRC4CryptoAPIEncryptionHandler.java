package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRC4SymmetricCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElOfficeBinaryRC4CryptoAPIEncryptionHandler extends TElOfficeBinaryCustomEncryptionHandler
{
	int FKeyLength = 0;
	boolean FEncryptDocumentProperties = false;
	boolean FHardenedKeyGeneration = false;
	String FPassword;
	boolean FPasswordChecked = false;
	byte[] FSalt;
	byte[] FEncryptedVerifier;
	byte[] FEncryptedVerifierHash;
	TElHashFunction FHashFunc;
	TElRC4SymmetricCrypto FCrypto;
	TElSymmetricKeyMaterial FKeyMaterial;
	int FBlock = 0;
	long FBlockCount = 0;
	byte[] FEncryptionKey;
	byte[] FEncryptionKeyIntermediateDigest;
	byte[] FBlockInBuffer;
	byte[] FBlockOutBuffer;
	int FBlockSize = 0;
	boolean FAutoIncrementBlock = false;
	boolean FPasswordValid = false;
	
	public TElOfficeBinaryRC4CryptoAPIEncryptionHandler(TSBBaseObject _Owner)
	{
		super(_Owner);
		this.FKeyLength = 128;
		this.FHardenedKeyGeneration = false;
		this.FEncryptDocumentProperties = false;
	}
	
	
	public TElOfficeBinaryRC4CryptoAPIEncryptionHandler()
	{
		super();
		this.FKeyLength = 128;
		this.FHardenedKeyGeneration = false;
		this.FEncryptDocumentProperties = false;
	}
	
	
	@Override
	protected boolean canEncrypt(TSBOfficeBinaryDocumentType documentType)
	{
		return documentType.fpcOrdinal() != 0;
	}

	
	@Override
	protected void decryptBlock(TElStream inStream, TElStream outStream, long dataSize, boolean skipOnly)
	{
		if (!isPasswordValid())
			throw new EElOfficeSecurityError(0x000b3104, "Invalid password");
		if (!skipOnly && SBStreams.streamBytesRemaining(inStream) < dataSize)
			throw new EElOfficeSecurityError(0x000b3114, "Insufficient data");
		if (FCrypto == null)
		{
			FKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			FCrypto = new TElRC4SymmetricCrypto(0x7001, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
			FCrypto.setKeyMaterial(FKeyMaterial);
			FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		}
		while (dataSize > 0)
		{
			if ((FEncryptionKey != null ? FEncryptionKey.length : 0) == 0 || (FKeyMaterial.getKey() != null ? FKeyMaterial.getKey().length : 0) == 0)
			{
				FKeyMaterial.setKey(generateEncryptionKey(FBlock));
				FCrypto.initializeDecryption();
			}
			long sz = (FBlockCount <= dataSize) ? FBlockCount : dataSize;
			int loaded = (int)sz;
			if (!skipOnly)
			{
				loaded = inStream.read(FBlockInBuffer, 0, loaded);
			}
			else
			{
				SBBufferUtils.fillChar(FBlockInBuffer, 0, (byte)(loaded), 0);
			}
			int decrypted = FBlockSize;
			byte[][] outRef = new byte[][] { FBlockOutBuffer };
			decrypted = FCrypto.decryptUpdate(FBlockInBuffer, 0, loaded, outRef, 0, decrypted);
			FBlockOutBuffer = outRef[0];
			if (!skipOnly)
			{
				outStream.write(FBlockOutBuffer, 0, decrypted);
			}
			dataSize -= loaded;
			FBlockCount -= loaded;
			if (FBlockCount == 0)
			{
				FBlockCount = FBlockSize;
				if (FAutoIncrementBlock)
				{
					byte[][] keyRef = new byte[][] { FEncryptionKey };
					SBUtils.releaseArray(keyRef, true);
					FEncryptionKey = keyRef[0];
					FBlock++;
				}
			}
		}
	}
	
	
	@Override
	public void Destroy()
	{
		Object[] hashRef = new Object[] { FHashFunc };
		SBUtils.freeAndNil(hashRef);
		FHashFunc = (TElHashFunction)hashRef[0];
		Object[] cryptoRef = new Object[] { FCrypto };
		SBUtils.freeAndNil(cryptoRef);
		FCrypto = (TElRC4SymmetricCrypto)cryptoRef[0];
		Object[] keyMaterialRef = new Object[] { FKeyMaterial };
		SBUtils.freeAndNil(keyMaterialRef);
		FKeyMaterial = (TElSymmetricKeyMaterial)keyMaterialRef[0];
		byte[][] saltRef = new byte[][] { FSalt };
		SBUtils.releaseArray(saltRef);
		FSalt = saltRef[0];
		byte[][] verifierRef = new byte[][] { FEncryptedVerifier };
		SBUtils.releaseArray(verifierRef);
		FEncryptedVerifier = verifierRef[0];
		byte[][] verifierHashRef = new byte[][] { FEncryptedVerifierHash };
		SBUtils.releaseArray(verifierHashRef);
		FEncryptedVerifierHash = verifierHashRef[0];
		byte[][] keyRef = new byte[][] { FEncryptionKey };
		SBUtils.releaseArray(keyRef, true);
		FEncryptionKey = keyRef[0];
		byte[][] digestRef = new byte[][] { FEncryptionKeyIntermediateDigest };
		SBUtils.releaseArray(digestRef);
		FEncryptionKeyIntermediateDigest = digestRef[0];
		byte[][] inBufferRef = new byte[][] { FBlockInBuffer };
		SBUtils.releaseArray(inBufferRef);
		FBlockInBuffer = inBufferRef[0];
		byte[][] outBufferRef = new byte[][] { FBlockOutBuffer };
		SBUtils.releaseArray(outBufferRef);
		FBlockOutBuffer = outBufferRef[0];
		String[] passwordRef = new String[] { FPassword };
		SBUtils.releaseString(passwordRef, true);
		FPassword = passwordRef[0];
		super.Destroy();
	}

	
	@Override
	protected void encryptBlock(TElStream inStream, TElStream outStream, long dataSize, boolean skipOnly)
	{
		if ((FSalt != null ? FSalt.length : 0) == 0)
		{
			generateEncryptionInfo();
			FEncryptionKey = new byte [0];
			FEncryptionKeyIntermediateDigest = new byte [0];
		}
		if (!skipOnly && SBStreams.streamBytesRemaining(inStream) < dataSize)
			throw new EElOfficeSecurityError(0x000b3114, "Insufficient data");
		if (FCrypto == null)
		{
			FKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			FCrypto = new TElRC4SymmetricCrypto(0x7001, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
			FCrypto.setKeyMaterial(FKeyMaterial);
			FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		}
		while (dataSize > 0)
		{
			if ((FEncryptionKey != null ? FEncryptionKey.length : 0) == 0)
			{
				FKeyMaterial.setKey(generateEncryptionKey(FBlock));
				FCrypto.initializeEncryption();
			}
			long sz = (FBlockCount <= dataSize) ? FBlockCount : dataSize;
			int loaded = (int)sz;
			if (!skipOnly)
			{
				loaded = inStream.read(FBlockInBuffer, 0, loaded);
			}
			else
			{ system.fillchar(FBlockInBuffer, loaded, (byte)0); }
			int encrypted = FBlockSize;
			byte[][] outRef = new byte[][] { FBlockOutBuffer };
			encrypted = FCrypto.encryptUpdate(FBlockInBuffer, 0, loaded, outRef, 0, encrypted);
			FBlockOutBuffer = outRef[0];
			if (!skipOnly)
				outStream.write(FBlockOutBuffer, 0, encrypted);
			dataSize -= loaded;
			FBlockCount -= loaded;
			if (FBlockCount == 0)
			{
				FBlockCount = FBlockSize;
				if (FAutoIncrementBlock)
				{
					byte[][] keyRef = new byte[][] { FEncryptionKey };
					SBUtils.releaseArray(keyRef, true);
					FEncryptionKey = keyRef[0];
					FBlock++;
				}
			}
		}
	}

	
	final void generateEncryptionInfo()
	{
		byte[] Salt = new byte[0];
		byte[] KeyBlob = new byte[0];
		try
		{
			FSalt = (byte[])system.fpc_setlength_dynarr_generic(FSalt, new byte[16], false, true);
			Salt = (byte[])system.fpc_setlength_dynarr_generic(Salt, new byte[16], false, true);
			SBRandom.sbRndGenerate(FSalt, FSalt != null ? FSalt.length : 0);
			SBRandom.sbRndGenerate(Salt, Salt != null ? Salt.length : 0);
			TElHashFunction Hash = new TElHashFunction(0x7101, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
			try
			{
				Hash.update(Salt, 0, Salt != null ? Salt.length : 0);
				KeyBlob = Hash.finish();
			}
			finally
			{
				Object[] hashRef = new Object[] { Hash };
				SBUtils.freeAndNil(hashRef);
				Hash = (TElHashFunction)hashRef[0];
			}
			TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			TElRC4SymmetricCrypto crypto = new TElRC4SymmetricCrypto(0x7001, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
			try
			{
				keyMaterial.setKey(generateEncryptionKey(0));
				crypto.setKeyMaterial(keyMaterial);
				crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
				crypto.initializeEncryption();
				FEncryptedVerifier = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedVerifier, new byte[Salt != null ? Salt.length : 0], false, true);
				byte[][] verifierRef = new byte[][] { FEncryptedVerifier };
				crypto.encryptUpdate(Salt, 0, Salt != null ? Salt.length : 0, verifierRef, 0, FEncryptedVerifier != null ? FEncryptedVerifier.length : 0);
				FEncryptedVerifier = verifierRef[0];
				FEncryptedVerifierHash = (byte[])system.fpc_setlength_dynarr_generic(FEncryptedVerifierHash, new byte[KeyBlob != null ? KeyBlob.length : 0], false, true);
				byte[][] verifierHashRef = new byte[][] { FEncryptedVerifierHash };
				crypto.encryptUpdate(KeyBlob, 0, KeyBlob != null ? KeyBlob.length : 0, verifierHashRef, 0, FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0);
				FEncryptedVerifierHash = verifierHashRef[0];
			}
			finally
			{
				Object[] cryptoRef = new Object[] { crypto };
				SBUtils.freeAndNil(cryptoRef);
				crypto = (TElRC4SymmetricCrypto)cryptoRef[0];
				Object[] keyMaterialRef = new Object[] { keyMaterial };
				SBUtils.freeAndNil(keyMaterialRef);
				keyMaterial = (TElSymmetricKeyMaterial)keyMaterialRef[0];
			}
		}
		finally
		{
			byte[][] saltRef = new byte[][] { Salt };
			SBUtils.releaseArray(saltRef);
			Salt = saltRef[0];
			byte[][] keyBlobRef = new byte[][] { KeyBlob };
			SBUtils.releaseArray(keyBlobRef);
			KeyBlob = keyBlobRef[0];
		}
	}

	
	final byte[] generateEncryptionKey(int block)
	{
		byte[] bhash = new byte[0];
		byte[] bkey;
		try
		{
			if ((FEncryptionKey != null ? FEncryptionKey.length : 0) > 0 && FBlock == block)
				bkey = FEncryptionKey;
			else
			{
				if (FHashFunc != null)
					FHashFunc.reset();
				else
					FHashFunc = new TElHashFunction(0x7101, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
				if ((FEncryptionKeyIntermediateDigest != null ? FEncryptionKeyIntermediateDigest.length : 0) == 0)
				{
					FHashFunc.update(FSalt, 0, FSalt != null ? FSalt.length : 0);
					bhash = SBUtils.getBytesUTF16LEStr(FPassword);
					FHashFunc.update(bhash, 0, bhash != null ? bhash.length : 0);
					FEncryptionKeyIntermediateDigest = FHashFunc.finish();
					FHashFunc.reset();
					if (FHardenedKeyGeneration)
					{
						bhash = (byte[])system.fpc_setlength_dynarr_generic(bhash, new byte[4], false, true);
						int i = -1;
						do
						{
							i++;
							byte[][] counterRef = new byte[][] { bhash };
							SBOfficeBinaryCore.uInt32ToBuffer(counterRef, 0, i);
							bhash = counterRef[0];
							FHashFunc.update(bhash, 0, 4);
							FHashFunc.update(FEncryptionKeyIntermediateDigest);
							FEncryptionKeyIntermediateDigest = FHashFunc.finish();
							FHashFunc.reset();
						}
						while (!(i >= 49999));
					}
				}
				FHashFunc.update(FEncryptionKeyIntermediateDigest);
				bhash = (byte[])system.fpc_setlength_dynarr_generic(bhash, new byte[4], false, true);
				byte[][] blockRef = new byte[][] { bhash };
				SBOfficeBinaryCore.uInt32ToBuffer(blockRef, 0, block);
				bhash = blockRef[0];
				FHashFunc.update(bhash, 0, bhash != null ? bhash.length : 0);
				byte[] digest = FHashFunc.finish();
				if (FKeyLength != 40)
				{
					bkey = (byte[])system.fpc_setlength_dynarr_generic(digest, new byte[FKeyLength >>> 3], false, true);
				}
				else
				{
					// 40-bit keys are padded with zeros up to 16 bytes
					bkey = (byte[])system.fpc_setlength_dynarr_generic(digest, new byte[16], false, true);
					int i = ((bkey != null ? bkey.length : 0) - 1);
					int k = (FKeyLength >>> 3);
					if (i >= k)
					{
						int j = k - 1;
						do
						{
							bkey[j + 1] = 0;
							j++;
						}
						while (!(i <= j));
					}
				}
				if (FBlock == block)
					FEncryptionKey = bkey;
			}
		}
		finally
		{
			byte[][] hashRef = new byte[][] { bhash };
			SBUtils.releaseArray(hashRef);
			bhash = hashRef[0];
		}
		return bkey;
	}

	
	@Override
	protected TSBOfficeVersion getEncryptionVersionInfo()
	{
		TSBOfficeVersion result = new TSBOfficeVersion();
		if (!FHardenedKeyGeneration)
			result.Major = 2;
		else
			result.Major = 3;
		result.Minor = 2;
		return result;
	}

	
	@Override
	protected boolean isEncryptionVersionSupported(TSBOfficeVersion version, TSBOfficeDocumentFormat format)
	{
		boolean result = false;
		if (format.fpcOrdinal() == 1 && (version.Major & 0xffff) >= 2 && (version.Major & 0xffff) <= 4 && (version.Minor & 0xffff) == 2)
			result = true;
		return result;
	}

	
	public final boolean isPasswordValid()
	{
		boolean result = false;
		byte[] Salt = new byte[0];
		byte[] KeyBlob = new byte[0];
		byte[] KeyBlob2 = new byte[0];
		try
		{
			if ((FSalt != null ? FSalt.length : 0) == 0)
				throw new EElOfficeSecurityError(0x000b300c, "Document is not encrypted");
			if (!FPasswordChecked)
			{
				TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
				TElRC4SymmetricCrypto crypto = new TElRC4SymmetricCrypto(0x7001, TSBSymmetricCryptoMode.cmDefault, FCryptoProviderManager, null);
				try
				{
					keyMaterial.setKey(generateEncryptionKey(0));
					crypto.setKeyMaterial(keyMaterial);
					crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
					crypto.initializeDecryption();
					Salt = (byte[])system.fpc_setlength_dynarr_generic(Salt, new byte[FEncryptedVerifier != null ? FEncryptedVerifier.length : 0], false, true);
					byte[][] saltRef = new byte[][] { Salt };
					crypto.decryptUpdate(FEncryptedVerifier, 0, FEncryptedVerifier != null ? FEncryptedVerifier.length : 0, saltRef, 0, Salt != null ? Salt.length : 0);
					Salt = saltRef[0];
					KeyBlob = (byte[])system.fpc_setlength_dynarr_generic(KeyBlob, new byte[FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0], false, true);
					byte[][] keyBlobRef = new byte[][] { KeyBlob };
					crypto.decryptUpdate(FEncryptedVerifierHash, 0, FEncryptedVerifierHash != null ? FEncryptedVerifierHash.length : 0, keyBlobRef, 0, KeyBlob != null ? KeyBlob.length : 0);
					KeyBlob = keyBlobRef[0];
				}
				finally
				{
					Object[] cryptoRef = new Object[] { crypto };
					SBUtils.freeAndNil(cryptoRef);
					crypto = (TElRC4SymmetricCrypto)cryptoRef[0];
					Object[] keyMaterialRef = new Object[] { keyMaterial };
					SBUtils.freeAndNil(keyMaterialRef);
					keyMaterial = (TElSymmetricKeyMaterial)keyMaterialRef[0];
				}
				TElHashFunction HF = new TElHashFunction(0x7101, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
				try
				{
					HF.update(Salt, 0, Salt != null ? Salt.length : 0);
					KeyBlob2 = HF.finish();
				}
				finally
				{
					Object[] hashRef = new Object[] { HF };
					SBUtils.freeAndNil(hashRef);
					HF = (TElHashFunction)hashRef[0];
				}
				FPasswordValid = SBBufferUtils.compareMem(KeyBlob, 0, KeyBlob2, 0, KeyBlob2 != null ? KeyBlob2.length : 0);
				FPasswordChecked = true;
				result = FPasswordValid;
			}
			else
				result = FPasswordValid;
		}
		finally
		{
			byte[][] saltRef = new byte[][] { Salt };
			SBUtils.releaseArray(saltRef);
			Salt = saltRef[0];
			byte[][] keyBlobRef = new byte[][] { KeyBlob };
			SBUtils.releaseArray(keyBlobRef);
			KeyBlob = keyBlobRef[0];
			byte[][] keyBlob2Ref = new byte[][] { KeyBlob2 };
			SBUtils.releaseArray(keyBlob2Ref);
			KeyBlob2 = keyBlob2Ref[0];
		}
		return result;
	}

	
	@Override
	protected boolean isStreamEncrypted(String streamName, TSBOfficeBinaryDocumentType documentType)
	{
		boolean result = false;
		switch ((documentType.fpcOrdinal()))
		{
			/* doctypeDOC */ 
			case 1: 
				{
					result =
									(system.fpc_unicodestr_compare_equal(streamName, "/1Table") == 0)
										|| (system.fpc_unicodestr_compare_equal(streamName, "/0Table") == 0)
										|| (system.fpc_unicodestr_compare_equal(streamName, "/WordDocument") == 0)
										|| (system.fpc_unicodestr_compare_equal(streamName, "/Data") == 0)
									;
					break;
				}
				
			/* doctypeXLS */ 
			case 2: 
				{
					result =
									(system.fpc_unicodestr_compare_equal(streamName, "/Workbook") == 0)
										|| (SBStrUtils.stringStartsWith(streamName, "/_SX_DB_CUR/"))
										|| (system.fpc_unicodestr_compare_equal(streamName, "/Revision Log") == 0)
									;
					break;
				}
				
				
			/* doctypePPT */ 
			case 3: 
				{
					result =
									(system.fpc_unicodestr_compare_equal(streamName, "/Pictures") == 0)
										|| (system.fpc_unicodestr_compare_equal(streamName, "/PowerPoint Document") == 0)
									;
					break;
				}
				
			default: break;
		}
		return result;
	}

	
	@Override
	protected boolean isStreamEncryptedInEncryptionStream(String streamName, TSBOfficeBinaryDocumentType documentType)
	{
		boolean result = false;
		result = FEncryptDocumentProperties && ((system.fpc_unicodestr_compare_equal(streamName, "/\u0005DocumentSummaryInformation") == 0) || (system.fpc_unicodestr_compare_equal(streamName, "/\u0005SummaryInformation") == 0));
		if (result)
			return result;
		switch ((documentType.fpcOrdinal()))
		{
			/* doctypeXLS */ 
			case 2: 
				{
					result =
								(system.fpc_unicodestr_compare_equal(streamName, "/Ctls") == 0)
									|| (system.fpc_unicodestr_compare_equal(streamName, "/List Data") == 0)
									|| (system.fpc_unicodestr_compare_equal(streamName, "/XML") == 0)
								;
					break;
				}
				
			default: break;
		}
		return result;
	}

	
	@Override
	protected boolean isStorageEncryptedInEncryptionStream(String storageName, TSBOfficeBinaryDocumentType documentType)
	{
		boolean result = false;
		switch ((documentType.fpcOrdinal()))
		{
			/* doctypeXLS */ 
			case 2: 
				{
					result = (SBStrUtils.stringStartsWith(storageName, "/MBD") || SBStrUtils.stringStartsWith(storageName, "/LNK"));
					break;
				}
				
			default: break;
		}
		return result;
	}

	
	@Override
	protected void loadFromStream(TElStream inStream, TSBOfficeBinaryDocumentType documentType)
	{
		TElOfficeEncryptionInfoV2 InfoStream = new TElOfficeEncryptionInfoV2();
		try
		{
			InfoStream.getEncryptionVerifier().setExpectedEncryptedVerifierHashSize(20);
			InfoStream.loadFromStream(inStream);
			if ((InfoStream.getEncryptionHeaderFlags() & 4) != 4)
				throw new EElOfficeSecurityError(0x000b3106, "Invalid EncryptionHeader flags");
			if ((InfoStream.getEncryptionHeader().getFlags() & 4) != 4)
				throw new EElOfficeSecurityError(0x000b3106, "Invalid EncryptionHeader flags");
			if (InfoStream.getEncryptionHeader().getAlgID() != 0x00006801)
				throw new EElOfficeSecurityError(0x000b3107, "Invalid encryption algorithm");
			if (InfoStream.getEncryptionHeader().getAlgIDHash() != 0x00008004)
				throw new EElOfficeSecurityError(0x000b3108, "Invalid hash algorithm");
			if ((InfoStream.getEncryptionHeader().getKeySize() != 0) && ((InfoStream.getEncryptionHeader().getKeySize() ^ 0x80000000) < -2147483608) || ((InfoStream.getEncryptionHeader().getKeySize() ^ 0x80000000) > -2147483520))
				throw new EElOfficeSecurityError(0x000b3109, "Invalid encryption algorithm key size");
			if (InfoStream.getEncryptionVerifier().getSalt() == null || InfoStream.getEncryptionVerifier().getSalt().length != 16)
				throw new EElOfficeSecurityError(0x000b310b, "Invalid salt size");
			if (InfoStream.getEncryptionVerifier().getVerifierHashSize() != 20)
				throw new EElOfficeSecurityError(0x000b3112, "Invalid verifier hash size");
			FSalt = InfoStream.getEncryptionVerifier().getSalt();
			FEncryptedVerifier = InfoStream.getEncryptionVerifier().getEncryptedVerifier();
			FEncryptedVerifierHash = InfoStream.getEncryptionVerifier().getEncryptedVerifierHash();
			switch ((documentType.fpcOrdinal()))
			{
				case 1/*doctypeDOC*/ : 
					/* flag 8 is read with the opposite meaning for DOC documents */
					if ((InfoStream.getEncryptionHeader().getFlags() & 8) != 8)
						FEncryptDocumentProperties = false;
					else
						FEncryptDocumentProperties = true;
					break;
				default : 
					if ((InfoStream.getEncryptionHeader().getFlags() & 8) == 8)
						FEncryptDocumentProperties = false;
					else
						FEncryptDocumentProperties = true;
					break;
			}
			if ((InfoStream.getEncryptionHeader().getFlags() & 32) != 32)
				FHardenedKeyGeneration = false;
			else
				FHardenedKeyGeneration = true;
			FKeyLength = InfoStream.getEncryptionHeader().getKeySize();
			if (FKeyLength == 0)
				FKeyLength = 40; /* a stored key size of 0 means 40 bits */
		}
		finally
		{
			Object[] infoRef = new Object[] { InfoStream };
			SBUtils.freeAndNil(infoRef);
			InfoStream = (TElOfficeEncryptionInfoV2)infoRef[0];
		}
	}

	
	@Override
	public void reset()
	{
		FKeyLength = 128;
		FEncryptDocumentProperties = false;
		FHardenedKeyGeneration = false;
		FPassword = "";
		FPasswordChecked = false;
		FSalt = new byte [0];
		FEncryptedVerifier = new byte [0];
		FEncryptedVerifierHash = new byte [0];
		byte[][] keyRef = new byte[][] { FEncryptionKey };
		SBUtils.releaseArray(keyRef, true);
		FEncryptionKey = keyRef[0];
		FEncryptionKeyIntermediateDigest = new byte [0];
	}

	
	@Override
	protected void resetBlock(TSBOfficeBinaryDocumentType documentType, int block, boolean autoIncrementBlock)
	{
		FBlock = block;
		FAutoIncrementBlock = autoIncrementBlock;
		switch ((documentType.fpcOrdinal()))
		{
			/* doctypeDOC */ 
			case 1: 
				FBlockSize = 512;
				break;
				
			default: 
				FBlockSize = 1024;
				break;
		}
		FBlockCount = FBlockSize;
		FBlockInBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBlockInBuffer, new byte[FBlockSize], false, true);
		FBlockOutBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBlockOutBuffer, new byte[FBlockSize], false, true);
		byte[][] keyRef = new byte[][] { FEncryptionKey };
		SBUtils.releaseArray(keyRef, true);
		FEncryptionKey = keyRef[0];
	}

	
	@Override
	protected void saveToStream(TElStream outStream, TSBOfficeBinaryDocumentType documentType)
	{
		if ((FSalt != null ? FSalt.length : 0) == 0)
			generateEncryptionInfo();
		TElOfficeEncryptionInfoV2 InfoStream = new TElOfficeEncryptionInfoV2();
		try
		{
			InfoStream.setEncryptionHeaderFlags(4);
			switch ((documentType.fpcOrdinal()))
			{
				case 1/*doctypeDOC*/ : 
					/* for DOC flag 8 is set when document properties are encrypted */
					if (FEncryptDocumentProperties)
						InfoStream.setEncryptionHeaderFlags(InfoStream.getEncryptionHeaderFlags() | 8);
					break;
				default : 
					/* for other types flag 8 is set when document properties are not encrypted */
					if (!FEncryptDocumentProperties)
						InfoStream.setEncryptionHeaderFlags(InfoStream.getEncryptionHeaderFlags() | 8);
					break;
			}
			if (FHardenedKeyGeneration)
				InfoStream.setEncryptionHeaderFlags(InfoStream.getEncryptionHeaderFlags() | 32);
			InfoStream.getEncryptionHeader().setFlags(InfoStream.getEncryptionHeaderFlags());
			InfoStream.getEncryptionHeader().setAlgID(0x00006801);
			InfoStream.getEncryptionHeader().setAlgIDHash(0x00008004);
			InfoStream.getEncryptionHeader().setKeySize(FKeyLength);
			InfoStream.getEncryptionHeader().setProviderType(1);
			InfoStream.getEncryptionHeader().setCSPName("Microsoft Strong Cryptographic Provider");
			InfoStream.getEncryptionVerifier().setSalt(FSalt);
			InfoStream.getEncryptionVerifier().setEncryptedVerifier(FEncryptedVerifier);
			InfoStream.getEncryptionVerifier().setEncryptedVerifierHash(FEncryptedVerifierHash);
			InfoStream.getEncryptionVerifier().setVerifierHashSize(20);
			InfoStream.saveToStream(outStream);
		}
		finally
		{
			Object[] infoRef = new Object[] { InfoStream };
			SBUtils.freeAndNil(infoRef);
			InfoStream = (TElOfficeEncryptionInfoV2)infoRef[0];
		}
	}

	
	public final void setEncryptDocumentProperties(boolean value)
	{
		if ((FSalt != null ? FSalt.length : 0) != 0)
			throw new EElOfficeSecurityError(0x000b3117, "Cannot modify encryption handler properties (document already encrypted)");
		FEncryptDocumentProperties = value;
	}

	
	public final void setHardenedKeyGeneration(boolean value)
	{
		if ((FSalt != null ? FSalt.length : 0) != 0)
			throw new EElOfficeSecurityError(0x000b3117, "Cannot modify encryption handler properties (document already encrypted)");
		FHardenedKeyGeneration = value;
	}

	
	public final void setKeyLength(int value)
	{
		if ((FSalt != null ? FSalt.length : 0) != 0)
			throw new EElOfficeSecurityError(0x000b3117, "Cannot modify encryption handler properties (document already encrypted)");
		if ((value & 7) != 0)
			throw new EElOfficeSecurityError(0x000b3113, "Invalid key length");
		if (value < 40 || value > 128)
			throw new EElOfficeSecurityError(0x000b3113, "Invalid key length");
		FKeyLength = value;
	}

	
	public final void setPassword(String value)
	{
		if ((value == null ? 0 : value.length()) <= 0)
			throw new EElOfficeSecurityError(0x000b311a, "Password is too short");
		if (value.length() > 255)
			throw new EElOfficeSecurityError(0x000b311b, "Password is too long");
		FPassword = value;
		FPasswordChecked = false;
		byte[][] keyRef = new byte[][] { FEncryptionKey };
		SBUtils.releaseArray(keyRef, true);
		FEncryptionKey = keyRef[0];
		FEncryptionKeyIntermediateDigest = new byte [0];
	}

	
	public static TElOfficeBinaryRC4CryptoAPIEncryptionHandler create(Class<? extends TElOfficeCustomSecurityHandler> ObjectClass)
	{
		CreateProcType constr = new CreateProcType();
		((FpcBaseProcVarType)(new CreateProcType(ObjectClass,"create__fpcvirtualclassmethod__",
				new Class[]{Class .class}))).
				fpcDeepCopy(constr);
		return constr.invoke();
	}

	
	public static TElOfficeBinaryRC4CryptoAPIEncryptionHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> ObjectClass)
	{
		return new TElOfficeBinaryRC4CryptoAPIEncryptionHandler();
	}

	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	
	public boolean getEncryptDocumentProperties()
	{
		return FEncryptDocumentProperties;
	}

	
	public boolean getHardenedKeyGeneration()
	{
		return FHardenedKeyGeneration;
	}

	
	public int getKeyLength()
	{
		return FKeyLength;
	}

	
	@Override
	public String getName()
	{
		return "Binary RC4 CryptoAPI Encryption";
	}

	
	public String getPassword()
	{
		return FPassword;
	}

	
	private static final class CreateProcType extends FpcBaseProcVarType
	{
		public CreateProcType()
		{
		}
		
		
		public CreateProcType(Object ObjectClass, String MethodName, Class argtypes[])
		{
			super(ObjectClass,MethodName,argtypes);
		}
		
		
		public CreateProcType(TMethod handler)
		{
			super(handler);
		}
		
		
		public final TElOfficeBinaryRC4CryptoAPIEncryptionHandler invoke()
		{
			return (TElOfficeBinaryRC4CryptoAPIEncryptionHandler)invokeObjectFunc(
				new Object[]  {});
		}
	}
}
