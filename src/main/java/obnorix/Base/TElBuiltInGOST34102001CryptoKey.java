/*
 * Represents one elliptic-curve key: the private scalar FD, the public point as two coordinate
 * arrays FQX and FQY, a curve OID that configures the owned FDomainParameters through
 * loadParamset, and two more OIDs that are only stored, compared and exported. Key material enters
 * through generate, the two import methods and setKeyProp, and leaves through the two export
 * methods and getKeyProp. When the standard-format flag in customParams is set, the import and
 * export methods use an ASN.1 tree; otherwise they use bare bytes. The coordinates are held
 * byte-reversed relative to the 64-byte Q value: setKeyProp(Q) reverses each half on the way in,
 * and getKeyProp(Q) reverses them back. getIsValid caches its verdict, and every method that
 * changes key material clears that cache.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Key class with fixed algorithm identifier and size. The public and secret parts can be present
 * independently, each tracked by its own flag.
 */
class TElBuiltInGOST34102001CryptoKey extends TElBuiltInCryptoKey {
	/**
	 * Private scalar, stored exactly as setKeyProp(D) received it. Raw secret import reverses the
	 * caller's bytes before storing them, and raw secret export reverses them back.
	 */
	byte[] FD;
	/**
	 * Concatenated Q bytes. getKeyProp(Q) rebuilds this on every call, and the export methods call
	 * it before reading this field's length. reset and generate leave it empty.
	 */
	byte[] FQ;
	/**
	 * Public X coordinate, held in the reverse byte order of the first half of Q.
	 */
	byte[] FQX;
	/**
	 * Public Y coordinate, held in the reverse byte order of the second half of Q.
	 */
	byte[] FQY;
	/**
	 * True once a private scalar has been set or generated. clearSecret and reset clear it.
	 */
	boolean FSecretKey;
	/**
	 * True once both coordinates are present, either through Q or through setting X and Y
	 * separately.
	 */
	boolean FPublicKey;
	/**
	 * Curve OID. Whenever it is replaced, loadParamset is called so FDomainParameters matches it.
	 */
	byte[] FParamSet;
	/**
	 * Digest parameter-set OID. It never affects the curve; it is only stored, compared and
	 * written out.
	 */
	byte[] FDigestParamSet;
	byte[] FEncryptionParamSet;
	/**
	 * Owned by this key: the provider constructor creates it and Destroy frees it. It must exist
	 * before reset runs, because reset calls loadParamset.
	 */
	TElECDomainParameters FDomainParameters;
	/**
	 * Together with FCachedKeyValidity, caches the result of getIsValid. Any mutator sets both to
	 * false so the next call recomputes.
	 */
	boolean FKeyValidityIsCached;
	boolean FCachedKeyValidity;

	static {
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public int getAlgorithm() {
		// Fixed identifier shared by every instance. equals and matches compare the other key's
		// getAlgorithm against this value before looking at any key material.
		return 29706;
	}
	
	@Override
	public int getBits() {
		// Constant size reported whatever curve OID or key material the key holds.
		return 512;
	}

	@Override
	public boolean getIsPublic()  {
		return FPublicKey;
	}
	
	@Override
	public boolean getIsSecret() {
		return FSecretKey;
	}

	@Override
	public boolean getIsPersistent() {
		return false;
	}

	@Override
	public boolean getIsExportable(){
		return true;
	}
	
	/**
	 * Computes validity once and reuses it until a mutator clears the cache. Each step runs only
	 * while the result is still true, so the first failing check decides the outcome.
	 */
	@Override
	public boolean getIsValid(){
		if(!FKeyValidityIsCached){
			boolean Result = false;
			// If the domain parameters fail their own check, none of the length checks or the
			// final point validation run.
			Result = FDomainParameters.check();
			if (Result)
			{
				// A set public flag requires both coordinates to be non-empty. A set secret flag
				// requires a non-empty scalar. With neither flag set, only the domain check and
				// validateKey remain.
				if (FPublicKey)
				{
					if (Result)
					{
						Result = ((FQX == null) ? 0 : FQX.length) > 0;
					}
					if (Result)
					{
						Result = ((FQY == null) ? 0 : FQY.length) > 0;
					}
				}
				if (FSecretKey)
				{
					if (Result)
					{
						Result = ((FD == null) ? 0 : FD.length) > 0;
					}
				}
				if (Result)
				{
					// validateKey receives all three arrays, including any that are still empty
					// because their flag is off.
					Result = SBECCommon.validateKey(FDomainParameters, FD, FQX, FQY);
				}
			}
			// A false result is cached too, so repeated calls on an invalid key stay cheap until
			// the key changes.
			FKeyValidityIsCached = true;
			FCachedKeyValidity = Result;
		}
		return FCachedKeyValidity;
	}

	/**
	 * Builds the domain-parameter object first. reset then loads the default curve into it and
	 * clears every other field.
	 */
	public TElBuiltInGOST34102001CryptoKey(TElCustomCryptoProvider provider) {
		super(provider);
		
		FDomainParameters = new TElECDomainParameters();
		reset();
	}

	@Override
    public void Destroy() {
		// freeAndNil works through an array slot, so the field is read back from that slot after
		// the call. The superclass is destroyed last.
		Object [] vars = new Object [1];
		vars[0] = FDomainParameters;
		SBUtils.freeAndNil(vars);
		FDomainParameters = (TElECDomainParameters)vars[0];
		super.Destroy();
	}
	
	/**
	 * Accepts only the six curve OIDs listed below and hands the chosen OID to the domain
	 * parameters. The cache is cleared before the check, so even a rejected OID invalidates a
	 * cached verdict. This method does not write FParamSet; callers assign it themselves.
	 */
	final void loadParamset(byte[] oid) {
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		// The OID must match one of the six constants byte for byte. Any other value, including an
		// empty array, raises the invalid-property error.
		if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_GOST_CP_TEST) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_GOST_CP_A) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_GOST_CP_B) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_GOST_CP_C) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_GOST_CP_XCHA) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_GOST_CP_XCHB)) {
			throw new EElCryptoKeyError(88077, "Invalid property value");
		}
		FDomainParameters.setCurveOID(oid);
	}
	
	/**
	 * Applies customParams first, so a curve OID among them is in place before generation. It then
	 * clears both flags and the cache so a failed attempt does not report a key.
	 */
	@Override
    public void generate(int keySize, TElCPParameters customParams,
            TSBProgressFunc progressFunc, TObject sender) {
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (customParams != null) {
			for (int i = 0; i <= customParams.getCount() - 1; ++i) {
				setKeyProp(customParams.getOID(i), customParams.getValue(i));
			}
		}
		FPublicKey = false;
		FSecretKey = false;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		// Generation needs a curve OID. An empty FParamSet is rejected before the generator is
		// called.
		if (((FParamSet == null) ? 0 : FParamSet.length) == 0)
		{
			throw new EElBuiltInCryptoProviderError(88077, "Invalid elliptic curve domain parameters");
		}
		// Each one-element array acts as a by-reference slot: the generator may replace the array
		// and writes the size it needs into the matching int slot.
		byte[][] dRef = {FD};
		int[] dSize = {0};
		byte[][] qxRef = {FQX};
		int[] qxSize = {0};
		byte[][] qyRef = {FQY};
		int[] qySize = {0};
		// The first call only reports the required buffer sizes
		SBGOST341001.generate(FDomainParameters.getA(), FDomainParameters.getB(), FDomainParameters.getX(), FDomainParameters.getY(), FDomainParameters.getN(), FDomainParameters.getP(), FDomainParameters.getField(), dRef, dSize, qxRef, qxSize, qyRef, qySize);
		// The generator may have replaced the arrays in the slots, so the fields are refreshed
		// from them.
		FD = dRef[0];
		FQX = qxRef[0];
		FQY = qyRef[0];
		// Each buffer is resized to the size the first call reported, and the new arrays are put
		// back into the slots for the second call.
		FD = (byte[]) system.fpc_setlength_dynarr_generic(FD, new byte[dSize[0]], false, true);
		FQX = (byte[]) system.fpc_setlength_dynarr_generic(FQX, new byte[qxSize[0]], false, true);
		FQY = (byte[]) system.fpc_setlength_dynarr_generic(FQY, new byte[qySize[0]], false, true);
		dRef[0] = FD;
		qxRef[0] = FQX;
		qyRef[0] = FQY;
		// The second call fills the sized buffers. Its boolean result decides whether an exception
		// is raised once the slots have been read back.
		boolean generated = SBGOST341001.generate(FDomainParameters.getA(), FDomainParameters.getB(), FDomainParameters.getX(), FDomainParameters.getY(), FDomainParameters.getN(), FDomainParameters.getP(), FDomainParameters.getField(), dRef, dSize, qxRef, qxSize, qyRef, qySize);
		FD = dRef[0];
		FQX = qxRef[0];
		FQY = qyRef[0];
		if (!generated) {
			throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");
		}
		// Each array is trimmed to the final length the second call wrote into its size slot.
		FD = (byte[]) system.fpc_setlength_dynarr_generic(FD, new byte[dSize[0]], false, true);
		FQX = (byte[]) system.fpc_setlength_dynarr_generic(FQX, new byte[qxSize[0]], false, true);
		FQY = (byte[]) system.fpc_setlength_dynarr_generic(FQY, new byte[qySize[0]], false, true);
		// FQ is emptied because getKeyProp(Q) rebuilds it from the new coordinates. Both flags are
		// set only after generation succeeded.
		FQ = new byte[0];
		FPublicKey = true;
		FSecretKey = true;
	}
	
	@Override
    public void reset() {
		// The superclass resets first. Then every array is emptied and the default parameter sets
		// are applied.
		super.reset();
		FQ = new byte[0]; FQX = new byte[0]; FQY = new byte[0]; FD = new byte[0];		
		// The default curve OID is stored and also loaded into the domain parameters, so FParamSet
		// and FDomainParameters agree.
		FParamSet = TByteArrayConst.assign(SBConstants.SB_OID_EC_GOST_CP_A);
		loadParamset(TByteArrayConst.assign(SBConstants.SB_OID_EC_GOST_CP_A));
		FDigestParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
		FEncryptionParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
		// The flags and cache are cleared after loadParamset, which also clears the cache.
		FPublicKey = false;
		FSecretKey = false;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}
	
	@Override
    public void clearPublic() {
		// Clearing the public part resets the whole key, so the private scalar and all three
		// parameter sets return to their defaults as well.
		reset();
	}

	@Override
    public void clearSecret() {
		// Only the private part goes. The coordinates, the parameter sets and the public flag stay
		// as they were.
		FD = SBUtils.emptyArray();
		FSecretKey = false;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

	/**
	 * Resets the key first, so any parameter sets in customParams are applied on top of the
	 * defaults and survive the import.
	 */
	@Override
    public void importPublic(byte[] buffer, int offset, int size,
            TElCPParameters customParams) {
		byte[] ANS = new byte[0];
		byte[] oid = new byte[0];
		byte[] parameters = new byte[0];
		try {
			clearPublic();
			if (customParams != null) {
				for (int i0 = 0; i0 <= customParams.getCount() - 1; ++i0) {
					setKeyProp(customParams.getOID(i0), customParams
					        .getValue(i0));
				}
			}
			// Without the standard-format flag, the whole input range is treated as a bare Q
			// value. setKeyProp raises an error unless size is exactly 64.
			if (!SBCryptoProvUtils.getBoolParameter(customParams, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
				ANS = (byte[]) system.fpc_setlength_dynarr_generic(ANS, new byte[size], false, true);
				SBBufferUtils.sbMove(buffer, offset, ANS, 0, size);
				setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), ANS);
				return;
			}
			// Expected layout: SEQUENCE { SEQUENCE algorithm identifier, SEQUENCE of three OBJECT
			// IDENTIFIERs, OCTET STRING Q }. Any other shape raises the invalid-key-material
			// error.
			TElASN1ConstrainedTag mainasn = new TElASN1ConstrainedTag();
			try {
				if (!mainasn.loadFromBuffer(buffer, offset, size)) {
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				// The top level must hold exactly one element, and it must be a constructed
				// SEQUENCE (tag 48).
				if (mainasn.getCount() != 1 || !mainasn.getField(0)
				        .checkType((byte) 48, true)) {
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				TElASN1ConstrainedTag asn = (TElASN1ConstrainedTag)mainasn.getField(0);
				if (asn.getCount() != 3 || !asn.getField(0)
				        .checkType((byte) 48,
				                   true) || !asn.getField(1)
				        .checkType((byte) 48,
				                   true) || !asn.getField(2)
				        .checkType((byte) 4,
				                   false)) {
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				byte[][] oidRef = {oid};
				byte[][] parametersRef = {parameters};
				// Splits the algorithm identifier into its OID and parameters. A non-zero result
				// means the element could not be parsed.
				int processResult = SBPKCS7Utils.processAlgorithmIdentifier(asn.getField(0), oidRef, parametersRef, 
				                                            false);
				oid = oidRef[0];
				parameters = parametersRef[0];
				if (processResult != 0) {
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				// Only the key OID is checked. The parameters read from the algorithm identifier
				// are not used further.
				if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_GOST_R3410_2001)) {
					throw new EElBuiltInCryptoProviderError(88085, "Unsupported key format");
				}
				// The parameter SEQUENCE must contain exactly three OBJECT IDENTIFIERs (tag 6):
				// curve, digest set and encryption set, in that order.
				if (((TElASN1ConstrainedTag)asn.getField(1)).getCount() != 3 || !((TElASN1ConstrainedTag)asn.getField(1)).getField(0)
				        .checkType((byte) 6,
				                   false) || !((TElASN1ConstrainedTag)asn.getField(1)).getField(1)
				        .checkType((byte) 6,
				                   false) || !((TElASN1ConstrainedTag)asn.getField(1)).getField(2)
				        .checkType((byte) 6,
				                   false)) {
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				// The curve OID goes through loadParamset, so an unknown curve raises an error
				// before the digest or encryption set is stored.
				loadParamset(((TElASN1SimpleTag)((TElASN1ConstrainedTag)asn.getField(1)).getField(0)).getContent());
				FDigestParamSet = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)asn.getField(1)).getField(1)).getContent();
				FEncryptionParamSet = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)asn.getField(1)).getField(2)).getContent();
				// The OCTET STRING content goes through the same 64-byte rule as a raw import, so
				// a wrongly sized point raises an error here.
				setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), ((TElASN1SimpleTag)asn.getField(2)).getContent());
			}
			finally {
				// Runs on both success and failure, so the parsed tree is freed even when a check
				// throws.
				Object [] vars = {mainasn};
				SBUtils.freeAndNil(vars);
				mainasn = (TElASN1ConstrainedTag)vars[0];
			}
		}
		finally {
			byte[][] vars = {ANS};
			SBUtils.releaseArray(vars);
			ANS = vars[0];
		}
	}
	
	/**
	 * Unlike importPublic, this applies customParams before clearing, and clears only the secret.
	 * Existing coordinates and parameter sets are kept.
	 */
	@Override
    public void importSecret(byte[] buffer, int offset, int size,
            TElCPParameters customParams) {
		byte[] ANS = new byte[0];
		byte[] oid = new byte[0];
		byte[] parameters = new byte[0];
		try {
			if (customParams != null) {
				for (int i0 = 0; i0 <= customParams.getCount() - 1; ++i0) {
					setKeyProp(customParams.getOID(i0), customParams
					        .getValue(i0));
				}
			}
			clearSecret();
			if (!SBCryptoProvUtils.getBoolParameter(customParams, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
				ANS = (byte[]) system.fpc_setlength_dynarr_generic(ANS, new byte[size], false, true);
				// An empty raw input is not an error. It simply leaves the key without a private
				// part.
				if (size > 0) {
					SBBufferUtils.sbMove(buffer, offset, ANS, 0, size);
					// The raw scalar is stored reversed. Raw exportSecret reverses it again, so a
					// raw import followed by a raw export returns the caller's original byte
					// order.
					setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), SBBufferUtils.getReverseByteArray(ANS));
				}
				return;
			}
			TElASN1ConstrainedTag mainasn = new TElASN1ConstrainedTag();
			try {
				if (!mainasn.loadFromBuffer(buffer, offset, size)) {
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				if (mainasn.getCount() != 1 || !mainasn.getField(0)
				        .checkType((byte) 48, true)) {
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				TElASN1ConstrainedTag asn = (TElASN1ConstrainedTag)mainasn.getField(0);
				// Same layout as a public key with a fourth element: SEQUENCE { algorithm
				// identifier, parameter SEQUENCE, OCTET STRING Q, OCTET STRING D }.
				if (asn.getCount() != 4 || !asn.getField(0)
				        .checkType((byte) 48,
				                   true) || !asn.getField(1)
				        .checkType((byte) 48,
				                   true) || !asn.getField(2)
				        .checkType((byte) 4,
				                   false) || !asn.getField(3)
				        .checkType((byte) 4,
				                   false)) {
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				byte[][] oidRef = {oid};
				byte[][] parametersRef = {parameters};
				int processResult = SBPKCS7Utils.processAlgorithmIdentifier(asn.getField(0), oidRef, parametersRef, 
				                                            false);
				oid = oidRef[0];
				parameters = parametersRef[0];
				if (processResult != 0) {
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_GOST_R3410_2001)) {
					throw new EElBuiltInCryptoProviderError(88085, "Unsupported key format");
				}
				if (((TElASN1ConstrainedTag)asn.getField(1)).getCount() != 3 || !((TElASN1ConstrainedTag)asn.getField(1)).getField(0)
				        .checkType((byte) 6,
				                   false) || !((TElASN1ConstrainedTag)asn.getField(1)).getField(1)
				        .checkType((byte) 6,
				                   false) || !((TElASN1ConstrainedTag)asn.getField(1)).getField(2)
				        .checkType((byte) 6,
				                   false)) {
					throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
				}
				loadParamset(((TElASN1SimpleTag)((TElASN1ConstrainedTag)asn.getField(1)).getField(0)).getContent());
				FDigestParamSet = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)asn.getField(1)).getField(1)).getContent();
				FEncryptionParamSet = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)asn.getField(1)).getField(2)).getContent();
				setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), ((TElASN1SimpleTag)asn.getField(2)).getContent());
				// In this format the scalar is stored as found in the OCTET STRING, with no
				// reversal.
				setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), ((TElASN1SimpleTag)asn.getField(3)).getContent());
			}
			finally {
				Object [] vars = {mainasn};
				SBUtils.freeAndNil(vars);
				mainasn = (TElASN1ConstrainedTag)vars[0];
			}
		}
		finally {
			byte[][] vars = {ANS};
			SBUtils.releaseArray(vars);
			ANS = vars[0];
		}
	}
	
	/**
	 * Uses a size-query protocol. size[0] carries the caller's capacity in and the needed or
	 * written length out, and the output goes into buffer[0] at offset.
	 */
	@Override
    public void exportPublic(byte[][] buffer, int offset, int[] size,
            TElCPParameters customParams) {
		byte[] ANS = new byte[0];
		byte[] BS1 = new byte[0];
		byte[] BS2 = new byte[0];
		try {
			if (!SBCryptoProvUtils.getBoolParameter(customParams, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
				// With no public part the method reports zero length and writes nothing, whatever
				// the buffer.
				if (!FPublicKey)
				{
					size[0] = 0;
				}
				else
				{
					// Both coordinates are reversed back, so the raw output has the same byte
					// layout as getKeyProp(Q).
					BS1 = SBBufferUtils.getReverseByteArray(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX),
					                                  null));
					BS2 = SBBufferUtils.getReverseByteArray(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY),
					                                  null));
					// When the capacity is too small, the needed length is reported and nothing is
					// written, with no exception. For example, 32-byte coordinates with size[0] =
					// 10 set size[0] to 64.
					if (((BS1 == null) ? 0 : BS1.length) + ((BS2 == null) ? 0 : BS2.length) > size[0])
					{
						size[0] = ((BS1 == null) ? 0 : BS1.length) + ((BS2 == null) ? 0 : BS2.length);
					}
					else
					{
						ANS = (byte[]) system.fpc_setlength_dynarr_generic(ANS, new byte[((BS1 == null) ? 0 : BS1.length) + ((BS2 == null) ? 0 : BS2.length)], false, true);
						SBBufferUtils.sbMove(BS1, 0, ANS, 0, (BS1 == null) ? 0 : BS1.length);
						SBBufferUtils.sbMove(BS2, 0, ANS, (BS1 == null) ? 0 : BS1.length, (BS2 == null) ? 0 : BS2.length);
						size[0] = (ANS == null) ? 0 : ANS.length;
						SBBufferUtils.sbMove(ANS, 0, buffer[0], offset, size[0]);
					}
				}
				return;
			}
			// Called only for its side effect: it rebuilds FQ, so the length estimate below sees
			// the current point size.
			getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
			// The estimate is the sum of the Q and OID lengths plus a fixed 80. For example, a
			// 64-byte FQ and three OIDs of 9 bytes each give 64 + 27 + 80 = 171.
			if (size[0] < ((FQ == null) ? 0 : FQ.length) + ((FParamSet == null) ? 0 : FParamSet.length) + ((FDigestParamSet == null) ? 0 : FDigestParamSet.length) + ((FEncryptionParamSet == null) ? 0 : FEncryptionParamSet.length) + 80)
			{
				// A non-zero capacity that is too small is an error. A zero capacity is a size
				// query, answered with the estimate.
				if (size[0] != 0)
				{
					throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
				}
				size[0] = ((FQ == null) ? 0 : FQ.length) + ((FParamSet == null) ? 0 : FParamSet.length) + ((FDigestParamSet == null) ? 0 : FDigestParamSet.length) + ((FEncryptionParamSet == null) ? 0 : FEncryptionParamSet.length) + 80;
				return;
			}
			TElASN1ConstrainedTag MainASN = new TElASN1ConstrainedTag();
			try {
				MainASN.setTagId((byte) 48);
				TElASN1ConstrainedTag asn = (TElASN1ConstrainedTag)MainASN.getField(MainASN.addField(true))
				        ;
				asn.setTagId((byte) 48);
				// The first child is the algorithm identifier, written with the key OID and empty
				// parameters.
				SBPKCS7Utils.saveAlgorithmIdentifier(asn, TByteArrayConst
				        .assign(SBConstants.SB_OID_GOST_R3410_2001), SBUtils.emptyArray(), (byte) 0, true);
				// The second child holds the three parameter-set OIDs in the order importPublic
				// expects them.
				asn = (TElASN1ConstrainedTag)MainASN.getField(MainASN.addField(true)) ;
				asn.setTagId((byte) 48);
				TElASN1SimpleTag tas = (TElASN1SimpleTag)asn.getField(asn.addField(false));
				tas.setTagId((byte) 6);
				tas.setContent(FParamSet);
				tas = (TElASN1SimpleTag)asn.getField(asn.addField(false));
				tas.setTagId((byte) 6);
				tas.setContent(FDigestParamSet);
				tas = (TElASN1SimpleTag)asn.getField(asn.addField(false));
				tas.setTagId((byte) 6);
				tas.setContent(FEncryptionParamSet);
				tas = (TElASN1SimpleTag)MainASN.getField(MainASN.addField(false))
				        ;
				tas.setTagId((byte) 4);
				// Q is taken from getKeyProp rather than FQ, so the written bytes are freshly
				// assembled from FQX and FQY.
				tas.setContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null));
				// Whether the tree fits is decided by the capacity in size, and a failure is
				// reported as a small buffer.
				if (!MainASN.saveToBuffer(buffer, size)) {
					throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
				}
			}
			finally {
				Object [] vars = {MainASN};
				SBUtils.freeAndNil(vars);
				MainASN = (TElASN1ConstrainedTag)vars[0];
			}
		}
		finally {
			// The temporary arrays are released on every exit path, including the early returns
			// above.
			byte[][] ansVars = {ANS};
			SBUtils.releaseArray(ansVars);
			ANS = ansVars[0];
			byte[][] bs1Vars = {BS1};
			SBUtils.releaseArray(bs1Vars);
			BS1 = bs1Vars[0];
			byte[][] bs2Vars = {BS2};
			SBUtils.releaseArray(bs2Vars);
			BS2 = bs2Vars[0];
		}
	}
	
	/**
	 * Same size protocol as exportPublic. A key without a private part reports zero length in
	 * either format.
	 */
	@Override
    public void exportSecret(byte[][] buffer, int offset, int[] size,
            TElCPParameters customParams) {
		byte[] ANS = new byte[0];
		try {
			if (!FSecretKey)
			{
				size[0] = 0;
			}
			else if (!SBCryptoProvUtils.getBoolParameter(customParams, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
				// The scalar is reversed back to the byte order a raw import received.
				ANS = SBBufferUtils.getReverseByteArray(getKeyProp(TByteArrayConst
				        .assign(SBCryptoProv.SB_KEYPROP_EC_D), null));
				// When the capacity is too small, only the needed length is reported, with no
				// exception.
				if (((ANS == null) ? 0 : ANS.length) > size[0])
				{
					size[0] = (ANS == null) ? 0 : ANS.length;
				}
				else
				{
					size[0] = (ANS == null) ? 0 : ANS.length;
					SBBufferUtils.sbMove(ANS, 0, buffer[0], offset, size[0]);
				}
			}
			else
			{
				// Rebuilds FQ so its length counts in the estimate.
				getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
				// The estimate adds the scalar length to the public-key estimate, still with the
				// fixed 80 on top.
				if (size[0] < ((FD == null) ? 0 : FD.length) + ((FParamSet == null) ? 0 : FParamSet.length) + ((FQ == null) ? 0 : FQ.length) + ((FDigestParamSet == null) ? 0 : FDigestParamSet.length) + ((FEncryptionParamSet == null) ? 0 : FEncryptionParamSet.length) + 80)
				{
					if (size[0] != 0)
					{
						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
					}
					size[0] = ((FD == null) ? 0 : FD.length) + ((FParamSet == null) ? 0 : FParamSet.length) + ((FQ == null) ? 0 : FQ.length) + ((FDigestParamSet == null) ? 0 : FDigestParamSet.length) + ((FEncryptionParamSet == null) ? 0 : FEncryptionParamSet.length) + 80;
				}
				else
				{
					TElASN1ConstrainedTag MainASN = new TElASN1ConstrainedTag();
					try {
						MainASN.setTagId((byte) 48);
						TElASN1ConstrainedTag asn = (TElASN1ConstrainedTag)MainASN.getField(MainASN.addField(true))
						        ;
						asn.setTagId((byte) 48);
						SBPKCS7Utils.saveAlgorithmIdentifier(asn, TByteArrayConst
						        .assign(SBConstants.SB_OID_GOST_R3410_2001), SBUtils.emptyArray(), (byte) 0, true);
						asn = (TElASN1ConstrainedTag)MainASN.getField(MainASN.addField(true))
						        ;
						asn.setTagId((byte) 48);
						TElASN1SimpleTag tas = (TElASN1SimpleTag)asn.getField(asn.addField(false));
						tas.setTagId((byte) 6);
						tas.setContent(FParamSet);
						tas = (TElASN1SimpleTag)asn.getField(asn.addField(false));
						tas.setTagId((byte) 6);
						tas.setContent(FDigestParamSet);
						tas = (TElASN1SimpleTag)asn.getField(asn.addField(false));
						tas.setTagId((byte) 6);
						tas.setContent(FEncryptionParamSet);
						tas = (TElASN1SimpleTag)MainASN.getField(MainASN.addField(false))
						        ;
						tas.setTagId((byte) 4);
						tas.setContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), 
						                          null));
						// The scalar follows Q as the fourth top-level element, matching the
						// layout importSecret reads.
						tas = (TElASN1SimpleTag)MainASN.getField(MainASN.addField(false))
						        ;
						tas.setTagId((byte) 4);
						tas.setContent(getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), 
						                          null));
						if (!MainASN.saveToBuffer(buffer, size)) {
							throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
						}
					}
					finally {
						Object [] vars = {MainASN};
						SBUtils.freeAndNil(vars);
						MainASN = (TElASN1ConstrainedTag)vars[0];
					}
				}
			}
		}
		finally {
			byte[][] vars = {ANS};
			SBUtils.releaseArray(vars);
			ANS = vars[0];
		}
	}
	
	@Override
    public TElCustomCryptoKey clone(TElCPParameters customParams) {
		TElCustomCryptoKey result;
		// The constructor runs reset on the copy, and each field set after it overrides the
		// defaults reset applied.
		TElBuiltInGOST34102001CryptoKey k = new TElBuiltInGOST34102001CryptoKey(FCryptoProvider);
		k.FD = SBBufferUtils.cloneArray(FD);
		k.FQ = SBBufferUtils.cloneArray(FQ);
		k.FQX = SBBufferUtils.cloneArray(FQX);
		k.FQY = SBBufferUtils.cloneArray(FQY);
		k.FSecretKey = FSecretKey;
		k.FPublicKey = FPublicKey;
		k.FParamSet = SBBufferUtils.cloneArray(FParamSet);
		// Loading the copied curve OID configures the copy's own domain parameters instead of
		// sharing this key's object.
		k.loadParamset(k.FParamSet);
		k.FDigestParamSet = SBBufferUtils.cloneArray(FDigestParamSet);
		k.FEncryptionParamSet = SBBufferUtils.cloneArray(FEncryptionParamSet);
		// The cache is copied after loadParamset, because loadParamset clears it on the copy.
		k.FKeyValidityIsCached = FKeyValidityIsCached;
		k.FCachedKeyValidity = FCachedKeyValidity;
		result = k;
		return result;
	}
	
	@Override
    public boolean equals(TElCustomCryptoKey key, boolean compareSecret,
            TElCPParameters customParams) {
		boolean Result = false;
		byte[] AS = new byte[0];
		try {
			// Keys with different algorithm identifiers are never equal: Result stays false and no
			// properties are read.
			if (key.getAlgorithm() == getAlgorithm()) {
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
				// Lengths are compared before compareMem, so it only compares arrays of equal
				// size. Two empty scalars count as equal.
				Result = ((AS == null) ? 0 : AS.length) == ((FD == null) ? 0 : FD.length) && SBBufferUtils.compareMem(FD, 0, AS, 0, (FD == null) ? 0 : FD.length);
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
				Result = Result && ((AS == null) ? 0 : AS.length) == ((FQX == null) ? 0 : FQX.length) && SBBufferUtils.compareMem(FQX, 0, AS, 0, (FQX == null) ? 0 : FQX.length);
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
				Result = Result && ((AS == null) ? 0 : AS.length) == ((FQY == null) ? 0 : FQY.length) && SBBufferUtils.compareMem(FQY, 0, AS, 0, (FQY == null) ? 0 : FQY.length);
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
				// The parameter sets are compared in full, after the point and scalar checks have
				// passed.
				Result = Result && SBBufferUtils.compareContent(AS, FParamSet);
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
				Result = Result && SBBufferUtils.compareContent(AS, FDigestParamSet);
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
				Result = Result && SBBufferUtils.compareContent(AS, FEncryptionParamSet);
			}
		}
		finally {
			byte[][] vars = {AS};
			SBUtils.releaseArray(vars);
			AS = vars[0];
		}
		return Result;
	}
	
	@Override
    public boolean matches(TElCustomCryptoKey key, TElCPParameters customParams) {
		boolean Result = false;
		byte[] AS = new byte[0];
		try {
			if (key.getAlgorithm() == getAlgorithm()) {
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
				Result = ((AS == null) ? 0 : AS.length) == ((FQX == null) ? 0 : FQX.length) && SBBufferUtils.compareMem(FQX, 0, AS, 0, (FQX == null) ? 0 : FQX.length);
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
				Result = Result && ((AS == null) ? 0 : AS.length) == ((FQY == null) ? 0 : FQY.length) && SBBufferUtils.compareMem(FQY, 0, AS, 0, (FQY == null) ? 0 : FQY.length);
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
				Result = Result && SBBufferUtils.compareContent(AS, FParamSet);
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
				Result = Result && SBBufferUtils.compareContent(AS, FDigestParamSet);
				AS = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
				Result = Result && SBBufferUtils.compareContent(AS, FEncryptionParamSet);
			}
		}
		finally {
			byte[][] vars = {AS};
			SBUtils.releaseArray(vars);
			AS = vars[0];
		}
		return Result;
	}

	@Override
    public TElCustomCryptoKey clonePublic(TElCPParameters customParams) {
		TElCustomCryptoKey Result;
		// The copy keeps the coordinates and parameter sets. clearSecret then empties its scalar
		// and clears its secret flag.
		Result = clone(customParams);
		((TElBuiltInGOST34102001CryptoKey)Result).clearSecret();
		return Result;
	}
	
	@Override
	public byte[] getKeyProp(byte[] prop, byte[] defaultValue){
		byte[] Result = new byte[0];
		byte[] buf1 = new byte[0];
		byte[] buf2 = new byte[0];
		try {
			if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_CURVE))
			{
				// Only the curve property falls back to defaultValue when the stored value is
				// empty.
				if (((FParamSet == null) ? 0 : FParamSet.length) > 0)
				{
					Result = SBBufferUtils.cloneArray(FParamSet);
				}
				else
				{
					Result = defaultValue;
				}
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_CURVE_INT))
			{
				Result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getCurve());
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_FIELD))
			{
				// The field OID is given for only one field value. For any other, the result stays
				// an empty array, not defaultValue.
				if (FDomainParameters.getField() == 24832)
				{
					Result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
				}
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_FIELD_INT))
			{
				Result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getField());
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS))
			{
				Result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getFieldBits());
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS))
			{
				Result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getSubgroupBits());
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_QX))
			{
				Result = SBBufferUtils.cloneArray(FQX);
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_QY))
			{
				Result = SBBufferUtils.cloneArray(FQY);
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_Q))
			{
				// Builds Q as reversed X followed by reversed Y, written into FQ and returned as a
				// copy. For example, FQX = [x0..x31] puts x31..x0 into FQ[0..31].
				FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[((FQY == null) ? 0 : FQY.length) + ((FQX == null) ? 0 : FQX.length)], false, true);
				buf1 = SBBufferUtils.getReverseByteArray(FQX);
				buf2 = SBBufferUtils.getReverseByteArray(FQY);
				SBBufferUtils.sbMove(buf1, 0, FQ, 0, (buf1 == null) ? 0 : buf1.length);
				SBBufferUtils.sbMove(buf2, 0, FQ, (buf1 == null) ? 0 : buf1.length, (buf2 == null) ? 0 : buf2.length);
				Result = SBBufferUtils.cloneArray(FQ);
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_D))
			{
				Result = SBBufferUtils.cloneArray(FD);
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_P))
			{
				// Each curve constant is returned only when the domain parameters hold a non-empty
				// value; otherwise an empty array comes back.
				if (((FDomainParameters.getP() == null) ? 0 : FDomainParameters.getP().length) > 0)
				{
					Result = SBBufferUtils.cloneArray(FDomainParameters.getP());
				}
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_A))
			{
				if (((FDomainParameters.getA() == null) ? 0 : FDomainParameters.getA().length) > 0)
				{
					Result = SBBufferUtils.cloneArray(FDomainParameters.getA());
				}
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_B))
			{
				if (((FDomainParameters.getB() == null) ? 0 : FDomainParameters.getB().length) > 0)
				{
					Result = SBBufferUtils.cloneArray(FDomainParameters.getB());
				}
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_N))
			{
				if (((FDomainParameters.getN() == null) ? 0 : FDomainParameters.getN().length) > 0)
				{
					Result = SBBufferUtils.cloneArray(FDomainParameters.getN());
				}
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_X))
			{
				if (((FDomainParameters.getX() == null) ? 0 : FDomainParameters.getX().length) > 0)
				{
					Result = SBBufferUtils.cloneArray(FDomainParameters.getX());
				}
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_Y))
			{
				if (((FDomainParameters.getY() == null) ? 0 : FDomainParameters.getY().length) > 0)
				{
					Result = SBBufferUtils.cloneArray(FDomainParameters.getY());
				}
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))
			{
				Result = SBBufferUtils.cloneArray(FParamSet);
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))
			{
				Result = SBBufferUtils.cloneArray(FDigestParamSet);
			}
			else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))
			{
				Result = SBBufferUtils.cloneArray(FEncryptionParamSet);
			}
			else
			{
				// Identifiers this class does not recognize are passed to the superclass, along
				// with the default.
				Result = super.getKeyProp(prop, defaultValue);
			}
		}
		finally {
			byte[][] buf1Vars = {buf1};
			SBUtils.releaseArray(buf1Vars);
			buf1 = buf1Vars[0];
			byte[][] buf2Vars = {buf2};
			SBUtils.releaseArray(buf2Vars);
			buf2 = buf2Vars[0];
		}
		return Result;
	}
	
	@Override
	public void setKeyProp(byte[] prop, byte[] value){
		// The cache is invalidated for every property, including ones passed on to the superclass.
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_CURVE))
		{
			// Setting the curve property and setting the parameter-set property both replace
			// FParamSet and reload the domain parameters from it.
			FParamSet = SBBufferUtils.cloneArray(value);
			loadParamset(FParamSet);
		}
		else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_QX))
		{
			FQX = SBBufferUtils.cloneArray(value);
			// The public flag turns on only once both coordinates are non-empty, so X and Y can be
			// set in either order.
			if (((FQY == null) ? 0 : FQY.length) > 0)
			{
				FPublicKey = true;
			}
		}
		else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_QY))
		{
			FQY = SBBufferUtils.cloneArray(value);
			if (((FQX == null) ? 0 : FQX.length) > 0)
			{
				FPublicKey = true;
			}
		}
		else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_Q))
		{
			// Q must be exactly 64 bytes. For 64 bytes, FQX gets bytes 0..31 and FQY bytes 32..63,
			// and both are then reversed.
			if (value == null || value.length != 64)
			{
				throw new EElCryptoKeyError(88077, "Invalid property value");
			}
			// FQ keeps the input unreversed, in the same layout getKeyProp(Q) produces.
			FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[value.length], false, true);
			FQX = (byte[]) system.fpc_setlength_dynarr_generic(FQX, new byte[value.length >>> 1], false, true);
			FQY = (byte[]) system.fpc_setlength_dynarr_generic(FQY, new byte[value.length >>> 1], false, true);
			SBBufferUtils.sbMove(value, 0, FQ, 0, value.length);
			SBBufferUtils.sbMove(value, 0, FQX, 0, FQX.length);
			SBBufferUtils.sbMove(value, FQX.length, FQY, 0, FQY.length);
			FQX = SBBufferUtils.getReverseByteArray(FQX);
			FQY = SBBufferUtils.getReverseByteArray(FQY);
			FPublicKey = true;
		}
		else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_EC_D))
		{
			// The scalar is stored unreversed, and the secret flag is set whatever its length.
			// getIsValid then rejects an empty scalar.
			FD = SBBufferUtils.cloneArray(value);
			FSecretKey = true;
		}
		else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))
		{
			FParamSet = SBBufferUtils.cloneArray(value);
			loadParamset(FParamSet);
		}
		else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))
		{
			// The digest and encryption parameter sets are stored without any check against known
			// OIDs.
			FDigestParamSet = SBBufferUtils.cloneArray(value);
		}
		else if (SBBufferUtils.compareContent(prop, SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))
		{
			FEncryptionParamSet = SBBufferUtils.cloneArray(value);
		}
		else
		{
			super.setKeyProp(prop, value);
		}
	}

	@Override
	public TElCustomCryptoKeyContainer getKeyContainer() {
		// This key reports no container.
		return null;
	}

	/**
	 * Runs neither the provider constructor nor reset, so FDomainParameters and the arrays stay
	 * null until assigned.
	 */
	public TElBuiltInGOST34102001CryptoKey() {
	}

	/**
	 * Binds a procedure variable to keyClass and the named factory method, copies that binding
	 * into procVar, and invokes it with provider. The result is cast to this class.
	 */
	public static TElBuiltInGOST34102001CryptoKey create(Class<? extends TElCustomCryptoKey> keyClass,
			TElCustomCryptoProvider provider) {
		CreateMethodProcVar procVar = new CreateMethodProcVar();
		FpcBaseProcVarType method = new CreateMethodProcVar(keyClass, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, TElCustomCryptoProvider.class});
		method.fpcDeepCopy(procVar);
		return procVar.invoke(provider);
	}

	/**
	 * Returns a new key of this class built with provider. The keyClass argument is not used.
	 */
	public static TElBuiltInGOST34102001CryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> keyClass,
			TElCustomCryptoProvider provider) {
		return new TElBuiltInGOST34102001CryptoKey(provider);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Typed wrapper whose invoke passes the provider as the single argument and casts the returned
	 * object to this key class.
	 */
	private static final class CreateMethodProcVar extends FpcBaseProcVarType {
		public CreateMethodProcVar() {
		}

		public CreateMethodProcVar(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public CreateMethodProcVar(TMethod method) {
			super(method);
		}

		public final TElBuiltInGOST34102001CryptoKey invoke(TElCustomCryptoProvider provider) {
			return (TElBuiltInGOST34102001CryptoKey) invokeObjectFunc(new Object[]{provider});
		}
	}
}
