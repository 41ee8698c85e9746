package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS5PBE extends TObject
{
	byte[] FEncryptionAlgorithm;
	byte[] FEncryptionAlgorithmParams;
	byte[] FSalt;
	byte[] FIV;
	int FPseudoRandomFunction;
	int FIterationCount;
	int FKeyDerivationFunction;
	int FHashFunction;
	int FKeyLength;
	int FAlgorithm;
	byte[] FSymmetricAlgorithm;
	TSBPKCS5Version FVersion;
	int FIVLength;
	int FIndex;
	int FPseudoRandomFunctionSize;

	static {
		fpc_init_typed_consts_helper();
	}

	public void setIterationCount(int value)
	{
		this.FIterationCount = value;
		if (FVersion != null) {
			FEncryptionAlgorithmParams = writeESParams();
		}
	}

	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	public byte[] getEncryptionAlgorithmOID()
	{
		return FEncryptionAlgorithm;
	}

	public byte[] getEncryptionAlgorithmParams()
	{
		return FEncryptionAlgorithmParams;
	}

	public int getIterationCount()
	{
		return FIterationCount;
	}

	public int getPseudoRandomFunction()
	{
		return FPseudoRandomFunction;
	}

	public byte[] getSalt()
	{
		return FSalt;
	}

	public TSBPKCS5Version getVersion()
	{
		return FVersion;
	}

	public final void setSalt(byte[] value)
	{
		FSalt = SBBufferUtils.cloneArray(value);
		if (FVersion != null) {
			FEncryptionAlgorithmParams = writeESParams();
		}
	}

	public TElPKCS5PBE()  
	{
	}

	/**
	 * Initialized new instance of PBE based on algorithm ID and its parameters. This algorithm ID is used to detect the PBES version (PBES1, PBES2), hash algorithm and symmetric algorithm.
	 */
	public TElPKCS5PBE(byte[] encAlg, byte[] encAlgParams) {
		if ((FIndex = findAlgIndexByOID(encAlg)) >= 0) {
			FEncryptionAlgorithm = encAlg;
			FEncryptionAlgorithmParams = encAlgParams;
			if (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] == 29249) {
				processPBES1Params(encAlgParams);
				FVersion = TSBPKCS5Version.sbP5v1;
			}
			else if (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] == 29250) {
				processPBES2Params(encAlgParams);
				FVersion = TSBPKCS5Version.sbP5v2;
			}
			else {
				throw new EElPKCS5UnsupportedError(7169, "Unsupported algorithm: %d",
					SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex]);
			}
		}
		else {
			throw new EElPKCS5UnsupportedError(7169, "Unsupported algorithm: %s", SBStrUtils.oidToStr(encAlg));
		}
	}

	/**
	 * Initialized new instance of new PBE. Can create instance of both PBES1 and PBES2 algorithms.
	 */
	public TElPKCS5PBE(int alg, int pscheme, boolean pbes2) {
		if (!pbes2) {
			switch (alg) {
				case 28674:
				{
					FKeyLength = 8;
					FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_DES_CBC);
					FAlgorithm = 28674;
					FIndex = 2;
					break;
				}
				case 28676:
				{
					FKeyLength = 16;
					FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_RC2_CBC);
					FAlgorithm = 28676;
					FIndex = 5;
					break;
				}
				default:
				{
					throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.intToStr(alg)}));
				}
			}

			FKeyDerivationFunction = 29265;
			FHashFunction = 28929;
			FVersion = TSBPKCS5Version.sbP5v1;
		}
		else {
			FIndex = 6;
			switch (alg) {
				case 28675:
				{
					FKeyLength = 24;
					FIVLength = 8;
					FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_DES_EDE3_CBC);
					FAlgorithm = 28675;
					break;
				}
				case 28674:
				{
					FKeyLength = 8;
					FIVLength = 8;
					FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_DES_CBC);
					FAlgorithm = 28674;
					break;
				}
				case 28676:
				{
					FKeyLength = 16;
					FIVLength = 8;
					FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_RC2_CBC);
					FAlgorithm = 28676;
					break;
				}
				case 28677:
				{
					FKeyLength = 16;
					FIVLength = 16;
					FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_AES128_CBC);
					FAlgorithm = 28677;
					break;
				}
				case 28678:
				{
					FKeyLength = 24;
					FIVLength = 16;
					FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_AES192_CBC);
					FAlgorithm = 28678;
					break;
				}
				case 28679:
				{
					FKeyLength = 32;
					FIVLength = 16;
					FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants.SB_OID_AES256_CBC);
					FAlgorithm = 28679;
					break;
				}
				default:
				{
					throw new EElPKCS5UnsupportedError(7169, "Unsupported algorithm: %d", alg);
				}
			}

			FKeyDerivationFunction = 29266;
			FPseudoRandomFunction = 29441;
			FPseudoRandomFunctionSize = 20;
			FHashFunction = 28929;
			FIV = new byte[FIVLength];
			SBRandom.sbRndGenerate(FIV, 0, FIVLength);
			FVersion = TSBPKCS5Version.sbP5v2;
			TElASN1ConstrainedTag stag = TElASN1ConstrainedTag.createInstance();
			try {
				stag.setTagId((byte) 0x30);
			}
			finally{
					TElASN1ConstrainedTag[] __tmpobj = new TElASN1ConstrainedTag[]{stag};
					SBUtils.freeAndNil(__tmpobj);
					stag = __tmpobj[0];
			}

		}

		FEncryptionAlgorithm = TByteArrayConst.assign(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[FIndex]);
		FIterationCount = 2048;
		this.FSalt = new byte[8];
		SBRandom.sbRndGenerate(FSalt, 0, 8);
		FEncryptionAlgorithmParams = writeESParams();
	}

	@Override
	public void Destroy() {
		byte[][] salt = new byte[][]{FSalt};
		byte[][] iv = new byte[][]{FIV};
		byte[][] encryptionAlgorithm = new byte[][]{FEncryptionAlgorithm};
		byte[][] encryptionAlgorithmParams = new byte[][]{FEncryptionAlgorithmParams};
		byte[][] symmetricAlgorithm = new byte[][]{FSymmetricAlgorithm};
		SBUtils.releaseArrays(salt, iv, encryptionAlgorithm, encryptionAlgorithmParams, symmetricAlgorithm);
		this.FSalt = salt[0];
		this.FIV = iv[0];
		this.FEncryptionAlgorithm = encryptionAlgorithm[0];
		this.FEncryptionAlgorithmParams = encryptionAlgorithmParams[0];
		this.FSymmetricAlgorithm = symmetricAlgorithm[0];
		super.Destroy();
	}

	void processPBES1Params(byte[] source) {
		TElASN1ConstrainedTag stag = TElASN1ConstrainedTag.createInstance();	
		try {
			if (!stag.loadFromBuffer(source, 0, (source != null) ? (source.length) : 0)
				|| (stag.getCount() != 1) || !stag.getField(0).checkType((byte) 0x30, true)
				|| (((TElASN1ConstrainedTag) stag.getField(0)).getCount() != 2)
				|| !((TElASN1ConstrainedTag) stag.getField(0)).getField(0).checkType((byte) 0x04, false)
				|| !((TElASN1ConstrainedTag) stag.getField(0)).getField(1).checkType((byte) 0x02, false)) {
				throw new EElPKCS5InvalidParameterError("Invalid parameters");
			}

			FSalt = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) stag.getField(0)).getField(0)).getContent();
			FIterationCount = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)
				(((TElASN1ConstrainedTag) stag.getField(0)).getField(1)));
			if ((FSalt == null) || (FSalt.length != 8) || (FIterationCount <= 0)) {
				throw
					new EElPKCS5InvalidParameterError("Invalid parameters");
			}
			FHashFunction = SBPKCS5.SB_PKCS5_HASH_FUNCTIONS[FIndex];
			FAlgorithm = SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex];
		}
		finally{
				TElASN1ConstrainedTag[] __tmpobj = new TElASN1ConstrainedTag[]{stag};
				SBUtils.freeAndNil(__tmpobj);
				stag = __tmpobj[0];
		}
	}

	void processPBES2Params(byte[] source) {
		byte[] kdfAlg = new byte[]{};
		byte[] kdfAlgParams = new byte[]{};
		byte[] esAlg = new byte[]{};
		byte[] esAlgParams = new byte[]{};


		TElASN1ConstrainedTag stag = TElASN1ConstrainedTag.createInstance();
		try {
			// decoding ASN.1 structure of the parameters
			if (!stag.loadFromBuffer(source, 0, (source != null) ? (source.length) : 0)
					|| (stag.getCount() != 1) || !stag.getField(0).checkType((byte) 0x30, true)
					|| (((TElASN1ConstrainedTag) stag.getField(0)).getCount() != 2)
					|| !((TElASN1ConstrainedTag) stag.getField(0)).getField(0).checkType((byte) 0x30, true)
					|| !((TElASN1ConstrainedTag) stag.getField(0)).getField(1).checkType((byte) 0x30, true)) {
				throw new EElPKCS5InvalidParameterError("Invalid parameters");
			}

			TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) stag.getField(0)).getField(0));

			//processing the algorithm identifier
			byte[][] kdfAlgRef = new byte[][]{kdfAlg};
			byte[][] kdfAlgParamsRef = new byte[][]{kdfAlgParams};
			int dummy = SBPKCS7Utils.processAlgorithmIdentifier(
					tag1,
					kdfAlgRef,
					kdfAlgParamsRef, false);
			kdfAlg = kdfAlgRef[0];
			kdfAlgParams = kdfAlgParamsRef[0];
			if (dummy != 0) {
				throw new EElPKCS5InvalidParameterError("Invalid parameters");
			}

			tag1 = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) stag.getField(0)).getField(1));

			//processing the algorithm identifier
			byte[][] esAlgRef = new byte[][]{esAlg};
			byte[][] esAlgParamsRef = new byte[][]{esAlgParams};
			dummy = SBPKCS7Utils.processAlgorithmIdentifier(
					tag1,
					esAlgRef,
					esAlgParamsRef, false);
			esAlg = esAlgRef[0];
			esAlgParams = esAlgParamsRef[0];
			if (dummy != 0) {
				throw new EElPKCS5InvalidParameterError("Invalid parameters");
			}
			processKDFParams(kdfAlg, kdfAlgParams);
			processESParams(esAlg, esAlgParams);
		}
		finally{
			{
				TElASN1ConstrainedTag[] __tmpobj = new TElASN1ConstrainedTag[]{stag};
				SBUtils.freeAndNil(__tmpobj);
				stag = __tmpobj[0];
			}
			SBUtils.releaseArrays(new byte[][]{kdfAlg}, new byte[][]{kdfAlgParams}, new byte[][]{esAlg}, new byte[][]{esAlgParams});
		}
	}

	void processKDFParams(byte[] id, byte[] kdfParams) {
		if (SBBufferUtils.compareContent(SBConstants.SB_OID_PBKDF2, id)) {
			processPBKDF2Params(kdfParams);
		}
		else {
			throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(id)}));
		}
	}

	void processPBKDF2Params(byte[] pbkdf2Params) {
		byte[] prfScheme = new byte[]{};
		byte[] prfSchemeParams = new byte[]{};

		TElASN1ConstrainedTag stag = TElASN1ConstrainedTag.createInstance();	
		try {
			if (!stag.loadFromBuffer(pbkdf2Params, 0, (pbkdf2Params != null) ? (pbkdf2Params.length) : 0)
				|| (stag.getCount() != 1) || !stag.getField(0).checkType((byte) 0x30, true)) {
				throw new EElPKCS5InvalidParameterError("Invalid parameters");
			}

			TElASN1ConstrainedTag tag1 = (TElASN1ConstrainedTag) (stag.getField(0));
			int i;
			if ((tag1.getCount() <= 0) || !tag1.getField(0).checkType((byte) 0x04, false)) {
				throw new EElPKCS5InvalidParameterError("Invalid parameters");
			}
			else {
				FSalt = ((TElASN1SimpleTag) tag1.getField(0)).getContent();
			}
			// the iteration count is mandatory
			if ((tag1.getCount() <= 1) || !tag1.getField(1).checkType((byte) 0x02, false)) {
				throw new EElPKCS5InvalidParameterError("Invalid parameters");
			}
			FIterationCount = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)
				(tag1.getField(1)));
			if (FIterationCount <= 0) {
				throw new EElPKCS5InvalidParameterError("Invalid parameters");
			}
			i = 2;
			if ((tag1.getCount() > 2) && tag1.getField(2).checkType((byte) 0x02, false)) {
				FKeyLength = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)
					(tag1.getField(2)));
				if (FKeyLength <= 0) {
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				i = 3;
			}
			if ((tag1.getCount() <= i) || !tag1.getField(i).checkType((byte) 0x30, true)) {
				if (tag1.getCount() <= i) {
					prfScheme = TByteArrayConst.assign(SBConstants.SB_OID_RSA_HMACSHA1);
					prfSchemeParams = SBUtils.bytesOfString("\u0005\u0000");
				}
			}
			else {
				TElASN1CustomTag tag2 = tag1.getField(i);
				byte[][] prfSchemeRef = new byte[][]{prfScheme};
				byte[][] prfSchemeParamsRef = new byte[][]{prfSchemeParams};
				int dummy = SBPKCS7Utils.processAlgorithmIdentifier(
						tag2,
						prfSchemeRef,
						prfSchemeParamsRef, false);
				prfScheme = prfSchemeRef[0];
				prfSchemeParams = prfSchemeParamsRef[0];
				if (dummy != 0) {
					throw new EElPKCS5InvalidParameterError("Invalid parameters");
				}
				if ((!SBBufferUtils.compareContent(prfScheme, SBConstants.SB_OID_RSA_HMACSHA1))
					&& (!SBBufferUtils.compareContent(prfScheme, SBConstants.SB_OID_RSA_HMACSHA256))) {
					throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(prfScheme)}));
				}
				i++;
			}
			if (!SBBufferUtils.compareContent(prfScheme, SBConstants.SB_OID_RSA_HMACSHA256)) {
				FPseudoRandomFunction = 29441;
				FPseudoRandomFunctionSize = 20;
			}
			else {
				FPseudoRandomFunction = 29443;
				FPseudoRandomFunctionSize = 32;
			}
			if (tag1.getCount() > i) {
				throw new EElPKCS5InvalidParameterError("Invalid parameters");
			}
		}
		finally{
			{
				TElASN1ConstrainedTag[] __tmpobj = new TElASN1ConstrainedTag[]{stag};
				SBUtils.freeAndNil(__tmpobj);
				stag = __tmpobj[0];
			}
			SBUtils.releaseArrays(new byte[][]{prfScheme}, new byte[][]{prfSchemeParams});
		}

		FKeyDerivationFunction = 29266;
	}

	void processESParams(byte[] esAlg, byte[] esParams) {
		byte[] iv = new byte[]{};

		int alg = SBConstants.getAlgorithmByOID(esAlg, false);
		if (alg == 0x7FFF) {
			throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(esAlg)}));
		}
		int keyLen = 0;
		if (alg != 28676) {
			TElASN1ConstrainedTag stag = TElASN1ConstrainedTag.createInstance();
			try {
				if (!stag.loadFromBuffer(esParams, 0, (esParams != null) ? (esParams.length) : 0)) {
					throw new EElPKCS5UnsupportedError("Invalid parameters");
				}
				if ((stag.getCount() != 1) || !stag.getField(0).checkType((byte) 0x04, false)) {
					throw new EElPKCS5UnsupportedError("Invalid parameters");
				}
				else {
					iv = SBBufferUtils.cloneArray(((TElASN1SimpleTag) stag.getField(0)).getContent());
				}
			}
			finally{
					TElASN1ConstrainedTag[] __tmpobj = new TElASN1ConstrainedTag[]{stag};
					SBUtils.freeAndNil(__tmpobj);
					stag = __tmpobj[0];
			}
			switch (alg) {
				case 28674:
				{
					keyLen = 8;
					break;
				}
				case 28675:
				{
					keyLen = 24;
					break;
				}
				case 28677:
				{
					keyLen = 16;
					break;
				}
				case 28678:
				{
					keyLen = 24;
					break;
				}
				case 28679:
				{
					keyLen = 32;
					break;
				}
				default:
				{
					throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(esAlg)}));
				}
			}

		}
		else {
			// RC2 parameters carry the IV and the effective key size in bits
			byte[][] ivRef = new byte[][]{iv};
			int[] effectiveBits = new int[]{0};
			boolean parsed = SBRC2.parseASN1Params(esParams, ivRef, effectiveBits);
			iv = ivRef[0];
			if (!parsed) {
				return;
			}
			keyLen = effectiveBits[0] >>> 3;
		}

		FKeyLength = keyLen;
		this.FIV = iv;
		this.FSymmetricAlgorithm = esAlg;
		this.FAlgorithm = alg;
	}

	byte[] writeESParams() {
		byte[] result;

		if (FVersion.fpcOrdinal() == TSBPKCS5Version.sbP5v1.fpcOrdinal()) {
			result = writeES1Params();
		}
		else {
			result = writeES2Params();
		}
		return result;
	}

	byte[] writeES1Params() {
		byte[] result1;


		TElASN1ConstrainedTag tag1 = TElASN1ConstrainedTag.createInstance();
		try {
			tag1.setTagId((byte) 0x30);
			TElASN1SimpleTag tag2 = (TElASN1SimpleTag) tag1.getField(tag1.addField(false));
			tag2.setTagId((byte) 0x04);
			tag2.setContent(FSalt);
			tag2 = (TElASN1SimpleTag) tag1.getField(tag1.addField(false));
			tag2.setTagId((byte) 0x02);
			SBASN1Tree.asn1WriteInteger(tag2, FIterationCount);
			// first call only calculates the required size
			byte[][] outBuf = new byte[][]{new byte[0]};
			int[] outBufSize = new int[]{0};
			tag1.saveToBuffer(outBuf, outBufSize);
			outBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outBufSize[0]], false, true);
			tag1.saveToBuffer(outBuf, outBufSize);
			result1 = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outBufSize[0]], false, true);
		}
		finally{
				TElASN1ConstrainedTag[] __tmpobj = new TElASN1ConstrainedTag[]{tag1};
				SBUtils.freeAndNil(__tmpobj);
				tag1 = __tmpobj[0];
		}
		byte[] result = result1;
		return result;
	}

	byte[] writeES2Params() {
		byte[] result;
		byte[] ivencode = new byte[]{};
		byte[] pbkdf2Params = new byte[]{};

		TElASN1ConstrainedTag stag = TElASN1ConstrainedTag.createInstance();
		try {
			stag.setTagId((byte) 0x30);
			TElASN1ConstrainedTag stag1;
			if (FKeyDerivationFunction == 29266) {
				stag1 = (TElASN1ConstrainedTag) stag.getField(stag.addField(true));

				{
					TElASN1ConstrainedTag tag1 = TElASN1ConstrainedTag.createInstance();
					try {
						tag1.setTagId((byte) 0x30);
						TElASN1SimpleTag tag2 = (TElASN1SimpleTag) (tag1.getField(tag1.addField(false)));
						tag2.setTagId((byte) 0x04);
						tag2.setContent(FSalt);
						tag2 = (TElASN1SimpleTag) (tag1.getField(tag1.addField(false)));
						tag2.setTagId((byte) 0x02);
						SBASN1Tree.asn1WriteInteger(tag2, FIterationCount);
						SBPKCS7Utils.saveAlgorithmIdentifier(
								(TElASN1ConstrainedTag) (tag1.getField(tag1.addField(true))),
								TByteArrayConst.assign(SBConstants.SB_OID_RSA_HMACSHA1), SBUtils.bytesOfString(""), (byte)0, true);
						byte[][] outBuf = new byte[][]{new byte[0]};
						int[] outBufSize = new int[]{0};
						tag1.saveToBuffer(outBuf, outBufSize);
						outBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outBufSize[0]], false, true);
						tag1.saveToBuffer(outBuf, outBufSize);
						pbkdf2Params = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outBufSize[0]], false, true);
					}
					finally{
							TElASN1ConstrainedTag[] __tmpobj = new TElASN1ConstrainedTag[]{tag1};
							SBUtils.freeAndNil(__tmpobj);
							tag1 = __tmpobj[0];
					}
				}
				SBPKCS7Utils.saveAlgorithmIdentifier(stag1, TByteArrayConst.assign(SBConstants.SB_OID_PBKDF2), pbkdf2Params, (byte)0, true);
			}
			else {
				throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.intToStr(FKeyDerivationFunction)}));
			}
			stag1 = (TElASN1ConstrainedTag) stag.getField(stag.addField(true));
			if (FAlgorithm == 28676) {
				byte[][] rc2Params = new byte[][]{new byte[]{}};
				SBRC2.writeASN1Params(FIV, FKeyLength << 3,
						rc2Params);
				ivencode = rc2Params[0];
			}
			else {
				ivencode = SBBufferUtils.sbConcatArrays((byte)0x04,
						(byte)(((FIV != null) ? (FIV.length) : 0) & 0xff), FIV);
			}
			SBPKCS7Utils.saveAlgorithmIdentifier(stag1, FSymmetricAlgorithm, ivencode, (byte)0, true);

			byte[][] outBuf = new byte[][]{new byte[0]};
			int[] outBufSize = new int[]{0};
			stag.saveToBuffer(outBuf, outBufSize);
			outBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outBufSize[0]], false, true);
			stag.saveToBuffer(outBuf, outBufSize);
			byte[] result1 = (byte[]) system.fpc_setlength_dynarr_generic(outBuf[0], new byte[outBufSize[0]], false, true);
			result = result1;
		}
		finally{
			{
				TElASN1ConstrainedTag[] __tmpobj = new TElASN1ConstrainedTag[]{stag};
				SBUtils.freeAndNil(__tmpobj);
				stag = __tmpobj[0];
			}
			SBUtils.releaseArray(new byte[][]{pbkdf2Params});
		}
		return result;
	}

	/**
	 * Decrypts data encrypted with the algorithm represented with this object.
	 * @param inBuf Input data buffer
	 * @param inBufOffset Offset in the buffer where to start decryption
	 * @param inBufSize Amount of input data to process
	 * @param outBuf Output data buffer
	 * @param outBufOffset Offset in output buffer where to place decrypted data
	 * @param outBufSize On input, contains maximum amount of data to write.  On output, contains actual decrypted data size.
	 * @param pass Password to be used when deriving key.
	 */
	public final void decrypt(byte[] inBuf, int inBufOffset, int inBufSize, byte[] outBuf, int outBufOffset, int[] outBufSize, String pass)  {
		SBUtils.checkLicenseKey();
		if (outBufSize[0] != 0) {
			if (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] == 29249) {
				decryptPBES1(inBuf, inBufOffset, inBufSize, outBuf, outBufOffset, outBufSize,
					pass);
			}
			else if (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] == 29250) {
				decryptPBES2(inBuf, inBufOffset, inBufSize, outBuf, outBufOffset, outBufSize,
					pass);
			}
			else {
				throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
					new Object[]{SBStrUtils.intToStr(
						SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex])}));
			}
		}
		else {
			// just calculate size
			outBufSize[0] = inBufSize;
		}
	}

	public final void encrypt(byte[] inBuf, int inBufOffset, int inBufSize, byte[] outBuf, int outBufOffset, int[] outBufSize, String pass) {
		SBUtils.checkLicenseKey();
		if (outBufSize[0] != 0) {
			if (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] == 29249) {
				encryptPBES1(inBuf, inBufOffset, inBufSize, outBuf, outBufOffset, outBufSize,
					pass);
			}
			else if (SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] == 29250) {
				encryptPBES2(inBuf, inBufOffset, inBufSize, outBuf, outBufOffset, outBufSize,
					pass);
			}
			else {
				throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
					new Object[]{SBStrUtils.intToStr(
					SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex])}));
			}
		}
		else {
			// just calculate size
			outBufSize[0] = inBufSize + 32;
		}
	}

	/**
	 * Derives a key based on the specified password, salt and iteration count using the algorithm specified in key derivation function.
	 * @param pass Password to use for key derivation.
	 * @param keyLen Length of the derived key.
	 * @return Generated key.
	 */
	public final byte[] deriveKey(String pass, int keyLen) {
		byte[] result = new byte[]{};
		keyLen = (((keyLen - 1) >>> 3) + 1);
		byte[][] resultRef = new byte[][]{result};
		if (FKeyDerivationFunction != 29266) {
			//deriving key using PBKDF1
			deriveKeyKDF1(SBStrUtils.strToUTF8(pass), keyLen, resultRef);
		}
		else {
			//deriving key using PBKDF2
			deriveKeyKDF2(SBStrUtils.strToUTF8(pass), keyLen, resultRef);
		}
		result = resultRef[0];
		return result;
	}

	/**
	 * Derives a key based on the specified password, salt and iteration count using the algorithm specified in key derivation function.
	 * @param password Password to use for key derivation.
	 * @param keyLen Length of the derived key.
	 * @return Generated key.
	 */
	public final byte[] deriveKey(byte[] password, int keyLen) {
		byte[] result = new byte[]{};
		keyLen = (((keyLen - 1) >>> 3) + 1);
		byte[][] resultRef = new byte[][]{result};
		if (FKeyDerivationFunction != 29266) {
			//deriving key using PBKDF1
			deriveKeyKDF1(password, keyLen, resultRef);
		}
		else {
			//deriving key using PBKDF2
			deriveKeyKDF2(password, keyLen, resultRef);
		}
		result = resultRef[0];
		return result;
	}

	void decryptPBES1(byte[] inBuf, int inBufOffset, int inBufSize, byte[] outBuf, int outBufOffset, int[] outBufSize, String pass) {
		//using pbkdf1 function
		byte[] derivedKey = new byte[]{};
		byte[] keyBuf2 = new byte[]{};
		byte[] ivBuf = new byte[]{};

		byte[] passBuf = SBUtils.bytesOfString(pass);
		byte[][] derivedKeyRef = new byte[][]{derivedKey};
		deriveKeyKDF1(passBuf, 16, derivedKeyRef);
		derivedKey = derivedKeyRef[0];
		TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
		TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
		try {
			keyBuf2 = new byte[8];
			ivBuf = new byte[8];
			SBBufferUtils.sbMove(derivedKey, 0, keyBuf2, 0, 8);
			SBBufferUtils.sbMove(derivedKey, 8, ivBuf, 0, 8);
			TElSymmetricCrypto alg = factory.createInstance(FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
			if (alg != (TElSymmetricCrypto) null) {
				//setting up the key and iv
				keyMaterial.setKey(keyBuf2);
				keyMaterial.setIV(ivBuf);
				try {
					alg.setKeyMaterial(keyMaterial);
					//performing decryption

					outBufSize[0] = alg.decrypt(inBuf, inBufOffset, inBufSize,
						new byte[][]{outBuf}, outBufOffset, outBufSize[0]);
				}
				finally{
						TElSymmetricCrypto[] __tmpobj = new TElSymmetricCrypto[]{alg};
						SBUtils.freeAndNil(__tmpobj);
						alg = __tmpobj[0];
				}
			}
			else {
				throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
					new Object[]{SBStrUtils.intToStr(
					SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex])}));
			}
		}
		finally{
			{
				TElSymmetricCryptoFactory[] __tmpobj = new TElSymmetricCryptoFactory[]{factory};
				SBUtils.freeAndNil(__tmpobj);
				factory = __tmpobj[0];
			}
			{
				TElSymmetricKeyMaterial[] __tmpobj = new TElSymmetricKeyMaterial[]{keyMaterial};
				SBUtils.freeAndNil(__tmpobj);
				keyMaterial = __tmpobj[0];
			}
			SBUtils.releaseArrays(new byte[][]{derivedKey}, new byte[][]{keyBuf2}, new byte[][]{ivBuf});
		}
	}

	void decryptPBES2(byte[] inBuf, int inBufOffset, int inBufSize, byte[] outBuf, int outBufOffset, int[] outBufSize, String pass) {
		//first of all we need to derive key from the provided password
		//since PBKDF2 is the only supported key derivation function we use it
		byte[] derivedKey = new byte[]{};


		try {
			if (FKeyDerivationFunction != 29266) {
				throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.intToStr(FKeyDerivationFunction)}));
			}
			//preparing the buffers and security context
			byte[] passBuf = SBUtils.bytesOfString(pass);
			byte[][] derivedKeyRef = new byte[][]{derivedKey};
			deriveKeyKDF2(passBuf, FKeyLength, derivedKeyRef);
			derivedKey = derivedKeyRef[0];
			TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
			TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
			try {
				TElSymmetricCrypto alg2 = factory.createInstance(FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
				if (alg2 != (TElSymmetricCrypto) null) {
					//setting up the key and iv
					keyMaterial.setKey(derivedKey);
					keyMaterial.setIV(FIV);
					alg2.setKeyMaterial(keyMaterial);
					try {
						try {
							//performing decryption
							outBufSize[0] = alg2.decrypt(inBuf, inBufOffset, inBufSize,
									new byte[][]{outBuf}, outBufOffset, outBufSize[0]);
						}
						finally{
							{
								TElSymmetricCrypto[] __tmpobj = new TElSymmetricCrypto[]{alg2};
								SBUtils.freeAndNil(__tmpobj);
								alg2 = __tmpobj[0];
							}
						}
					}
					catch (Throwable e) {
						// any decryption failure is reported as a wrong password
						throw new EElPKCS5InvalidPasswordError("Invalid password");
					}
				}
				else {
					throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
						new Object[]{SBStrUtils.intToStr(
							SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex])}));
				}
			}
			finally{
				{
					TElSymmetricKeyMaterial[] __tmpobj = new TElSymmetricKeyMaterial[]{keyMaterial};
					SBUtils.freeAndNil(__tmpobj);
					keyMaterial = __tmpobj[0];
				}
				{
					TElSymmetricCryptoFactory[] __tmpobj = new TElSymmetricCryptoFactory[]{factory};
					SBUtils.freeAndNil(__tmpobj);
					factory = __tmpobj[0];
				}
			}
		}
		finally{
				SBUtils.releaseArray(new byte[][]{derivedKey});
		}
	}

	void encryptPBES1(byte[] inBuf, int inBufOffset, int inBufSize, byte[] outBuf, int outBufOffset, int[] outBufSize, String pass) {
		//using pbkdf1
		byte[] derivedKey = new byte[]{};
		byte[] keyBuf2 = new byte[]{};
		byte[] ivBuf = new byte[]{};

		try {

			// preparing the buffers and security context
			// deriving the key
			byte[] passBuf = SBUtils.bytesOfString(pass);
			byte[][] derivedKeyRef = new byte[][]{derivedKey};
			deriveKeyKDF1(passBuf, 16, derivedKeyRef);
			derivedKey = derivedKeyRef[0];
			TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
			TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
			try {
				// setting key and iv of the key material
				keyBuf2 = new byte[8];
				ivBuf = new byte[8];
				SBBufferUtils.sbMove(derivedKey, 0, keyBuf2, 0, 8);
				SBBufferUtils.sbMove(derivedKey, 8, ivBuf, 0, 8);
				// creating symmetric crypto object
				TElSymmetricCrypto alg = factory.createInstance(FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
				if (alg != (TElSymmetricCrypto) null) {
					//setting up the key and iv
					keyMaterial.setKey(keyBuf2);
					keyMaterial.setIV(ivBuf);
					try {
						alg.setKeyMaterial(keyMaterial);
						//performing encryption

						outBufSize[0] = alg.encrypt(inBuf, inBufOffset, inBufSize, new byte[][]{outBuf}, outBufOffset, outBufSize[0]);
					}
					finally{
							TElSymmetricCrypto[] __tmpobj = new TElSymmetricCrypto[]{alg};
							SBUtils.freeAndNil(__tmpobj);
							alg = __tmpobj[0];
					}
				}
				else {
					throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
						new Object[]{SBStrUtils.intToStr(
						SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex])}));
				}
			}
			finally{
				{
					TElSymmetricKeyMaterial[] __tmpobj = new TElSymmetricKeyMaterial[]{keyMaterial};
					SBUtils.freeAndNil(__tmpobj);
					keyMaterial = __tmpobj[0];
				}
				{
					TElSymmetricCryptoFactory[] __tmpobj = new TElSymmetricCryptoFactory[]{factory};
					SBUtils.freeAndNil(__tmpobj);
					factory = __tmpobj[0];
				}
			}
		}
		finally{
			SBUtils.releaseArray(new byte[][]{derivedKey});
		}
	}

	void encryptPBES2(byte[] inBuf, int inBufOffset, int inBufSize, byte[] outBuf, int outBufOffset, int[] outBufSize, String pass) {
		//first of all the key should be derived
		//since PBKDF2 is the only supported kind of derivation function, we will stick to PBKDF2
		byte[] derivedKey = new byte[]{};

		try {
			if (FKeyDerivationFunction != 29266) {
				throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.intToStr(FKeyDerivationFunction)}));
			}
			//preparing the buffers and security context
			byte[] passBuf = SBUtils.bytesOfString(pass);
			byte[][] derivedKeyRef = new byte[][]{derivedKey};
			deriveKeyKDF2(passBuf, FKeyLength, derivedKeyRef);
			derivedKey = derivedKeyRef[0];
			TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
			TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
			try {
				TElSymmetricCrypto alg2 = factory.createInstance(FAlgorithm, TSBSymmetricCryptoMode.cmDefault);
				if (alg2 != (TElSymmetricCrypto) null) {
					//setting up the key and iv
					keyMaterial.setKey(derivedKey);
					keyMaterial.setIV(FIV);
					alg2.setKeyMaterial(keyMaterial);
					try {
						//performing encryption

						outBufSize[0] = alg2.encrypt(inBuf, inBufOffset, inBufSize, new byte[][]{outBuf}, outBufOffset, outBufSize[0]);
					}
					finally{
							TElSymmetricCrypto[] __tmpobj = new TElSymmetricCrypto[]{alg2};
							SBUtils.freeAndNil(__tmpobj);
							alg2 = __tmpobj[0];
					}
				}
				else {
					throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s",
						new Object[]{SBStrUtils.intToStr(
						SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex])}));
				}
			}
			finally		{
				{
					TElSymmetricKeyMaterial[] __tmpobj = new TElSymmetricKeyMaterial[]{keyMaterial};
					SBUtils.freeAndNil(__tmpobj);
					keyMaterial = __tmpobj[0];
				}
				{
					TElSymmetricCryptoFactory[] __tmpobj = new TElSymmetricCryptoFactory[]{factory};
					SBUtils.freeAndNil(__tmpobj);
					factory = __tmpobj[0];
				}
			}
		}
		finally{
			SBUtils.releaseArray(new byte[][]{derivedKey});
		}
	}

	void deriveKeyKDF1(byte[] pass, int keyLen, byte[][] outKey) {
		byte[] resultbuf;

		int hlen;
		try {
			hlen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, FHashFunction,
						null);
		}
		catch(EElHashFunctionUnsupportedError e) {
			throw new EElPKCS5UnsupportedError(e.getMessage());
		}
		if ((hlen >>> 3) < keyLen) {
			throw new EElPKCS5InternalError("Digest too short");
		}
		if ((FSalt == null) || (FSalt.length != 8) || (FIterationCount <= 0)) {
			throw new EElPKCS5InvalidParameterError("Invalid salt or iteration count");
		}
		TElHashFunction hash;
		try {
			hash = new TElHashFunction(FHashFunction, (TElCustomCryptoProvider) null);
		}
		catch(EElHashFunctionUnsupportedError e) {
			throw new EElPKCS5UnsupportedError(e.getMessage());
		}
		try {
			try {
				resultbuf = SBBufferUtils.sbConcatArrays(pass, FSalt);
				for(int i = 0; i <= FIterationCount - 1; i++) {
					hash.reset();
					hash.update(resultbuf, 0, (resultbuf != null) ? (resultbuf.length) : 0);
					resultbuf = hash.finish();
				}
			}
			finally{
					TElHashFunction[] __tmpobj2 = new TElHashFunction[]{hash};
					SBUtils.freeAndNil(__tmpobj2);
					hash = __tmpobj2[0];
			}
		}
		catch(Exception Ex) {
			if (!SBBaseClasses.defaultExceptionHandler(Ex, "")) {
				throw new EElPKCS5InternalError("Internal error");
			}
			else {
				throw rethrow(Ex);
			}
		}
		outKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(resultbuf, new byte[keyLen], false, true);
	}

	void deriveKeyKDF2(byte[] pass, int keyLen, byte[][] outKey) {
		int hlen;
		int partscount;
		byte[] sg = new byte[]{};
		byte[] u = new byte[]{};


		try {
			try {
				hlen = FPseudoRandomFunctionSize;
				partscount = (keyLen - 1) / hlen + 1;
			}
			catch(EElHashFunctionUnsupportedError e) {
				throw new EElPKCS5UnsupportedError(e.getMessage());
			}
			outKey[0] = new byte[]{};
			for(int i = 1; i <= partscount; i++) {
				u = new byte[hlen];
				SBBufferUtils.fillChar(u, hlen, (byte) 0, 0);
				byte[] countval = SBBufferUtils.getByteArrayFromDWordBE(i);
				sg = SBBufferUtils.sbConcatArrays(FSalt, countval);
				SBUtils.releaseArray(new byte[][]{countval});
				for(int c = 0; c <= FIterationCount - 1; c++) {
					// perform conversion. For compatibility reasons
					// we use 8-bit encoding
					if (!SBPKCS5.G_UseUTF8AwarePRF) {
						sg = prf(SBUtils.stringOfBytes(pass), sg);
					}
					else {
						sg = prf(SBStrUtils.utf8ToStr(pass), sg);
					}
					for(int j = 0, last = (((sg != null) ? (sg.length) : 0) - 1); j <= last; j++) {
						u[j] = (byte) ((u[j] & 255 ^ sg[j] & 255) & 255);
					}
				}
				outKey[0] = SBBufferUtils.sbConcatArrays(outKey[0], u);
			}
			outKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(outKey[0], new byte[keyLen], false, true);
		}
		finally{
			SBUtils.releaseArrays(new byte[][]{sg}, new byte[][]{u});
		}
	}

	byte[] prf(String pass, byte[] text) {
		byte[] result = new byte[]{};

		if (isPRFSupported(FPseudoRandomFunction)) {
			if (SBConstants.isMACAlgorithm(FPseudoRandomFunction)) {
				result = prfhmac(pass, text, FPseudoRandomFunction);
			}
		}
		else {
			throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.intToStr(FPseudoRandomFunction)}));
		}
		return result;
	}

	byte[] prfhmac(String pass, byte[] text, int alg) {
		byte[] result;
		TElHMACKeyMaterial keyMaterial = new TElHMACKeyMaterial(null);
		// here we assume a string password
		if (!SBPKCS5.G_UseUTF8AwarePRF) {
			keyMaterial.setKey(SBUtils.bytesOfString(pass));
		}
		else {
			keyMaterial.setKey(SBStrUtils.strToUTF8(pass));
		}
		TElHashFunction hmac = new TElHashFunction(alg, keyMaterial);
		hmac.update(text, 0, (text != null) ? (text.length) : 0);
		result = hmac.finish();
		{
				TElHashFunction[] __tmpobj = new TElHashFunction[]{hmac};
				SBUtils.freeAndNil(__tmpobj);
				hmac = __tmpobj[0];
		}
		{
				TElHMACKeyMaterial[] __tmpobj = new TElHMACKeyMaterial[]{keyMaterial};
				SBUtils.freeAndNil(__tmpobj);
				keyMaterial = __tmpobj[0];
		}
		return result;
	}

	/**
	 * Checks whether the algorithm specified is supported.
	 * @param algorithm Algorithm ID to check.
	 * @return true, if the algorithm is supported.
	 */
	public static boolean isAlgorithmSupported(Class<? extends TElPKCS5PBE> static_class, int algorithm)
	{
		for(int i = 0; i <= 6; i++) {
			if (SBPKCS5.SB_PKCS5_SUPPORTED_ALGs[i] == algorithm) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether the algorithm specified by its OID is supported.
	 * @param algorithm Algorithm's OID to check.
	 * @return true, if the algorithm is supported.
	 */
	public static boolean isAlgorithmSupported(Class<? extends TElPKCS5PBE> static_class, byte[] algorithm)
	{
		for(int i = 0; i <= 6; i++) {
			if (SBBufferUtils.compareContent(algorithm, SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[i])) {
				return true;
			}
		}
		return false;
	}

	public static int getAlgorithmByOID(Class<? extends TElPKCS5PBE> static_class, byte[] algorithm)
	{
		int result = 0x7FFF;
		for(int i = 0; i <= 6; i++) {
			if (SBBufferUtils.compareContent(algorithm, SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[i])) {
				result = SBPKCS5.SB_PKCS5_SUPPORTED_ALGs[i];
				break;
			}
		}
		return result;
	}

	int findAlgIndexByOID(byte[] oid)
	{
		int result = -1;
		for(int i = 0; i <= 6; i++) {
			if (SBBufferUtils.compareContent(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[i], oid)) {
				result = i;
				break;
			}
		}
		return result;
	}

	public final boolean isPRFSupported(int prfID)
	{
		for(int i = 0; i <= 16; i++) {
			if (SBPKCS5.SB_PKCS5_PR_FUNCTIONS[i] == prfID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects the PRF to use in this instance of PBE (PKCS#5v2).
	 * @param prfID ID of pseudorandom function to use.
	 */
	public final void setPseudoRandomFunction(int prfID) {
		if (FPseudoRandomFunction != prfID) {
			if (!isPRFSupported(prfID)) {
				throw new EElPKCS5UnsupportedError(SBStrUtils.format("Unsupported pseudorandom function: %s", new Object[]{SBStrUtils.intToStr(prfID)}));
			}
			FPseudoRandomFunction = prfID;
			if (SBConstants.isMACAlgorithm(prfID)) {
				FPseudoRandomFunctionSize = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, prfID, null) / 8);
			}
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
