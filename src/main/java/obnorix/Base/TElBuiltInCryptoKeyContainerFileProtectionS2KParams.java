package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

// Struct type used to store some parameters for S2K algorithms (mainly PBKDF2)
class TElBuiltInCryptoKeyContainerFileProtectionS2KParams extends TObject {
	// S2KAlgorithm designates an S2K algorithm used to encrypt the key
	// S2KParams provides parameters for the S2K algorithm used
	// S2KSalt contains the salt to use for protecting the key
	// S2KIterationCount contains the iteration count used in PKCS#5 2.0 key derivation
	// S2KKeyLength contains the length of the protecting key (optional field)
	// S2KPRF determines the pseudorandom function to use in PKCS#5 2.0
	protected byte[] FS2KAlgorithm;
	protected int FS2KIterationCount;
	protected int FS2KKeyLength;
	protected int FS2KPRF;
	protected byte[] FS2KParams;
	protected byte[] FS2KSalt;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInCryptoKeyContainerFileProtectionS2KParams() {
		this.reset();
	}

	public final void reset() {
		this.FS2KAlgorithm = SBUtils.emptyArray();
		this.FS2KParams = SBUtils.emptyArray();
		this.FS2KSalt = SBUtils.emptyArray();
		this.FS2KIterationCount = 0;
		this.FS2KKeyLength = 0;
		this.FS2KPRF = 32767;
	}

	public final void assign(TElBuiltInCryptoKeyContainerFileProtectionS2KParams src) {
		this.FS2KAlgorithm = src.FS2KAlgorithm;
		this.FS2KParams = src.FS2KParams;
		this.FS2KSalt = src.FS2KSalt;
		this.FS2KIterationCount = src.FS2KIterationCount;
		this.FS2KKeyLength = src.FS2KKeyLength;
		this.FS2KPRF = src.FS2KPRF;
	}

	// Reads S2K algorithm parameters from the data
	public final void loadS2KParams(TElASN1ConstrainedTag tag) {
		byte[] oid = new byte[0];
		byte[] params = new byte[0];
		this.reset();
		byte[][] localOID = new byte[1][];
		system.fpc_initialize_array_dynarr(localOID, 0);
		localOID[0] = oid;
		byte[][] localParams = new byte[1][];
		system.fpc_initialize_array_dynarr(localParams, 0);
		localParams[0] = params;
		if (SBPKCS7Utils.processAlgorithmIdentifier(tag, localOID, localParams, false) != 0) {
			throw new EElBuiltInCryptoKeyContainerFileError(88125, "Unsupported container format");
		}
		this.FS2KAlgorithm = localOID[0];
		this.FS2KParams = localParams[0];
		if (!SBBufferUtils.compareContent(this.FS2KAlgorithm, SBConstants.SB_OID_PBKDF2)) {
			return;
		}
		this.processPBKDF2Params(this.FS2KParams);
	}

	// Instantiates S2K parameters to protect a key with PKCS#5 2.0
	// cipherAlgorithm designates the symmetric algorithm
	// saltSize designates the salt size to use
	// iterationCount provides the iteration count to use
	// prf designates the pseudorandom function to use
	public final void init(int cipherAlgorithm, int saltSize, int iterationCount, int prf) {
		this.FS2KAlgorithm = SBConstants.getOIDByPBEAlgorithm(cipherAlgorithm);
		this.FS2KSalt = ((byte[])system.fpc_setlength_dynarr_generic(this.FS2KSalt, new byte[saltSize], false/*#*/, true/*#*/));
		SBRandom.sbRndGenerate(this.FS2KSalt, 0, (this.FS2KSalt != null ? this.FS2KSalt.length : 0));
		this.FS2KIterationCount = iterationCount;
		this.FS2KKeyLength = 0;
		this.FS2KPRF = prf;
		this.FS2KParams = this.savePBKDF2Params();
	}

	// Regenerates S2K parameters to protect a key with PKCS#5 2.0
	public final void regenerateSalt() {
		int saltSize;
		saltSize = (this.FS2KSalt != null ? this.FS2KSalt.length : 0);
		if (saltSize <= 0) {
			saltSize = SBCryptoProvBuiltIn.SB_DEF_SALT_SIZE;
		}
		this.FS2KSalt = ((byte[])system.fpc_setlength_dynarr_generic(this.FS2KSalt, new byte[saltSize], false/*#*/, true/*#*/));
		SBRandom.sbRndGenerate(this.FS2KSalt, 0, (this.FS2KSalt != null ? this.FS2KSalt.length : 0));
		this.FS2KParams = this.savePBKDF2Params();
	}

	// Saves S2K parameters
	public final void saveS2KParams(TElASN1ConstrainedTag tag) {
		this.FS2KParams = this.savePBKDF2Params();
		SBPKCS7Utils.saveAlgorithmIdentifier(tag, this.FS2KAlgorithm, this.FS2KParams, (byte)0, true);
	}

	// Reads PKCS#5 2.0 parameters and reassign to the object
	protected final void processPBKDF2Params(byte[] params) {
		byte[] prf = new byte[0];
		byte[] prfParams = new byte[0];
		TElASN1ConstrainedTag derTag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!derTag.loadFromBuffer(params, 0, (params != null ? params.length : 0))) {
				throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");
			}
			if (derTag.getCount() != 1 || !derTag.getField(0).checkType((byte)48, true)) {
				throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");
			}
			TElASN1ConstrainedTag seqTag = (TElASN1ConstrainedTag)derTag.getField(0);
			if (seqTag.getCount() <= 0 || !seqTag.getField(0).checkType((byte)4, false)) {
				throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");
			}
			this.FS2KSalt = ((TElASN1SimpleTag)seqTag.getField(0)).getContent();
			if (seqTag.getCount() <= 1 || !seqTag.getField(1).checkType((byte)2, false)) {
				throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");
			}
			this.FS2KIterationCount = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)seqTag.getField(1)));
			int localPos = 2;
			if (seqTag.getCount() > localPos && seqTag.getField(localPos).checkType((byte)2, false)) {
				this.FS2KKeyLength = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)seqTag.getField(localPos)));
				localPos += 1;
			}
			if (seqTag.getCount() > localPos && seqTag.getField(localPos).checkType((byte)48, true)) {
				byte[][] localPRF = new byte[1][];
				system.fpc_initialize_array_dynarr(localPRF, 0);
				localPRF[0] = prf;
				byte[][] localPRFParams = new byte[1][];
				system.fpc_initialize_array_dynarr(localPRFParams, 0);
				localPRFParams[0] = prfParams;
				int processResult = SBPKCS7Utils.processAlgorithmIdentifier(seqTag.getField(localPos), localPRF, localPRFParams, false);
				prf = localPRF[0];
				prfParams = localPRFParams[0];
				if (processResult != 0) {
					throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");
				}
				localPos += 1;
			}
			else if (seqTag.getCount() <= localPos) {
				// PRF absent: HMAC-SHA1 with NULL parameters is used
				prf = TByteArrayConst.assign(SBConstants.SB_OID_RSA_HMACSHA1);
				prfParams = SBUtils.bytesOfString("\u0005\0");
			}
			this.FS2KPRF = SBConstants.getAlgorithmByOID(prf, false);
			SBConstants.getHashAlgorithmByHMACAlgorithm(this.FS2KPRF);
			if (seqTag.getCount() > localPos) {
				throw new EElBuiltInCryptoKeyContainerFileError(88138, "Unsupported S2K algorithm");
			}
		} finally {
			Object[] tagHolder = {derTag};
			SBUtils.freeAndNil(tagHolder);
			byte[][] prfHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(prfHolder, 0);
			prfHolder[0] = prf;
			byte[][] prfParamsHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(prfParamsHolder, 0);
			prfParamsHolder[0] = prfParams;
			SBUtils.releaseArrays(prfHolder, prfParamsHolder);
		}
	}

	// Saves the PBKDF2 parameters to DER
	protected final byte[] savePBKDF2Params() {
		TElASN1ConstrainedTag derTag;
		byte[] result = new byte[0];
		derTag = new TElASN1ConstrainedTag();
		try {
			derTag.setTagId((byte)48);
			TElASN1SimpleTag tag1;
			tag1 = (TElASN1SimpleTag)derTag.getField(derTag.addField(false));
			tag1.setTagId((byte)4);
			tag1.setContent(this.FS2KSalt);
			tag1 = (TElASN1SimpleTag)derTag.getField(derTag.addField(false));
			tag1.setTagId((byte)2);
			SBASN1Tree.asn1WriteInteger(tag1, this.FS2KIterationCount);
			TElASN1ConstrainedTag tag2;
			tag2 = (TElASN1ConstrainedTag)derTag.getField(derTag.addField(true));
			tag2.setTagId((byte)48);
			SBPKCS7Utils.saveAlgorithmIdentifier(tag2, SBConstants.getOIDByAlgorithm(this.FS2KPRF), SBUtils.emptyArray(), (byte)0, true);
			int size;
			byte[][] outBuffer = new byte[1][];
			system.fpc_initialize_array_dynarr(outBuffer, 0);
			outBuffer[0] = result;
			int[] outSize = new int[1];
			// first pass only obtains the required size
			derTag.saveToBuffer(outBuffer, outSize);
			result = outBuffer[0];
			size = outSize[0];
			result = ((byte[])system.fpc_setlength_dynarr_generic(result, new byte[size], false/*#*/, true/*#*/));
			byte[][] out_result = new byte[1][];
			system.fpc_initialize_array_dynarr(out_result, 0);
			out_result[0] = result;

			derTag.saveToBuffer(out_result, 0, outSize);
			result = out_result[0];
			return ((byte[])system.fpc_setlength_dynarr_generic(result, new byte[outSize[0]], false/*#*/, true/*#*/));
		} finally {
			Object[] tagHolder = {derTag};
			SBUtils.freeAndNil(tagHolder);
		}
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public byte[] getS2KAlgorithm() {
		return FS2KAlgorithm;
	}

	public int getS2KIterationCount() {
		return FS2KIterationCount;
	}

	public int getS2KKeyLength() {
		return FS2KKeyLength;
	}

	public int getS2KPRF() {
		return FS2KPRF;
	}

	public byte[] getS2KParams() {
		return FS2KParams;
	}

	public byte[] getS2KSalt() {
		return FS2KSalt;
	}
}
