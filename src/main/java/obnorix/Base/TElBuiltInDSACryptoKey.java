/*
 * Holds a DSA key as separate byte arrays: the domain parameters P, Q and G, the public value Y,
 * the private value X, and an encoded private-key blob. It lets the provider generate, import,
 * export, compare and prepare the key for signing. Generation and secret import both call the
 * SBDSA routines twice, first to learn each component's size and then to fill arrays of that size.
 * Two flags record whether the public or secret half is present; setKeyProp recomputes them from
 * array lengths, while the generate, import and clear methods set them directly. A validity result
 * is cached, and every method that changes key material clears that cache. A signing-preparation
 * token is held from prepareForSigning until cancelPreparation, reset or Destroy frees it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElBuiltInDSACryptoKey extends TElBuiltInCryptoKey {
	/**
	 * Encoded private key that exportSecret returns: produced by SBDSA.encodePrivateKey in
	 * generate, or a byte copy of the input in importSecret, and emptied by clearSecret and reset.
	 */
	byte[] FKeyBlob;
	/**
	 * Domain parameter P; its stored byte length times eight is what getBits reports.
	 */
	byte[] FP;
	/**
	 * Domain parameter Q; its trimmed length drives the automatic hash choice in getKeyProp.
	 */
	byte[] FQ;
	byte[] FG;
	/**
	 * Public value Y; the non-standard public import sets only this component.
	 */
	byte[] FY;
	/**
	 * Private value X; emptied by clearSecret, and trimmed by trimParams only when non-empty.
	 */
	byte[] FX;
	/**
	 * True when the public half is usable; setKeyProp derives it from the lengths of P, Q, G and
	 * Y.
	 */
	boolean FPublicKey;
	/**
	 * True when X is present together with the domain parameters; clearSecret sets it false.
	 */
	boolean FSecretKey;
	/**
	 * Hash algorithm constant, where 0 means not yet chosen; getKeyProp then picks one from the
	 * size of Q and stores it, and generate derives a default Q size from it.
	 */
	int FHashAlgorithm;
	/**
	 * Passed to SBDSA.isValidKey; changed through setKeyProp and set back to false by reset.
	 */
	boolean FStrictKeyValidation;
	/**
	 * Tells getIsValid whether FCachedKeyValidity holds a current answer; every method that
	 * changes key material sets it false.
	 */
	boolean FKeyValidityIsCached;
	boolean FCachedKeyValidity;
	/**
	 * Token from the global async calculator; non-null means prepareForSigning has run and nothing
	 * has freed the token since.
	 */
	TElPublicKeyComputationToken FToken;
	/**
	 * Records whether prepareForSigning was called with keepToken false.
	 */
	boolean FReleaseToken;

	@Override
	public int getAlgorithm () {
		// Fixed algorithm constant; equals and matches return false at once when the other key
		// reports a different one.
		return 29698;
	}

	@Override
	public boolean getIsPublic () {
		return FPublicKey;
	}

	@Override
	public boolean getIsSecret () {
		return FSecretKey;
	}

	@Override
	public boolean getIsPersistent () {
		return false;
	}

	@Override
	public boolean getIsExportable () {
		return true;
	}

	@Override
	public TElCustomCryptoKeyContainer getKeyContainer () {
		return null;
	}

	/**
	 * Calls reset so every array starts empty rather than null and both flags start false.
	 */
	public TElBuiltInDSACryptoKey(TElCustomCryptoProvider cryptoProvider ) {
		super(cryptoProvider );
		reset();
	}

	@Override
	public void Destroy () {
		// The token is freed before the base class tears down; freeAndNil takes a one-element
		// array so it can write null back into the field.
		if (FToken != null) {
			Object[] tempObject_ = new Object[]{FToken};
			SBUtils.freeAndNil(tempObject_);
			FToken = (TElPublicKeyComputationToken) tempObject_[0];
		}
		super.Destroy();
	}

	@Override
	public void reset () {
		// Returns the key to its constructed state: empty components and blob, no flags, strict
		// validation off, hash unchosen and no token.
		super.reset();
		FPublicKey = false;
		FSecretKey = false;
		FKeyBlob = new byte[0];
		FP = new byte[0];
		FQ = new byte[0];
		FG = new byte[0];
		FY = new byte[0];
		FX = new byte[0];
		FStrictKeyValidation = false;
		FHashAlgorithm = 0;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		// Drops any signing preparation; unlike cancelPreparation, this does not call cancel on
		// the token first.
		if (FToken != null) {
			Object[] tempObject_ = new Object[]{FToken};
			SBUtils.freeAndNil(tempObject_);
			FToken = (TElPublicKeyComputationToken) tempObject_[0];
		}
	}

	@Override
	public boolean getIsValid () {
		boolean result;
		// Validity is computed once and reused until a mutator clears FKeyValidityIsCached; the
		// sixth argument tells isValidKey whether to check X as well, and it is true only when the
		// secret half is present.
		if (!FKeyValidityIsCached) {
			if (!FSecretKey)
				result = SBDSA.isValidKey(FP, FQ, FG, FY, FX, false, FStrictKeyValidation);
			else {
				result = SBDSA.isValidKey(FP, FQ, FG, FY, FX, true, FStrictKeyValidation);
			}

			FCachedKeyValidity = result;
			FKeyValidityIsCached = true;
		} else
			result = FCachedKeyValidity;

		return result;
	}

	@Override
	public int getBits () {
		// The result comes from the stored length of P, so any leading padding byte counts; for
		// example, a 128-byte P gives 1024.
		return (FP != null ? FP.length : 0) <<3 ;
	}

	/**
	 * Generates a new key with a P of bits size and a Q of qBits, then stores all components and
	 * the encoded blob. It throws if the provider caps public key size below bits, or if the
	 * generator reports failure.
	 */
	final void generate (int bits, int qBits) {
		if ((FCryptoProvider != null) && FCryptoProvider.getOptions().getMaxPublicKeySize() > 0
			&& FCryptoProvider.getOptions().getMaxPublicKeySize() < bits)
			throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");

		int result;
		// Flags and cache are cleared before generating, so if generation throws, the key reports
		// neither half as present.
		FPublicKey = false;
		FSecretKey = false;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		// Picks the generator: 0 means SBDSA.generateEx and 1 means SBDSA.externalGenerateEx. The
		// built-in routine is used when the provider is not a TElBuiltInCryptoProvider, when
		// platform generation is off, or when the external generator is unsupported and rollback
		// is allowed. If platform generation is requested, the external generator is unsupported
		// and rollback is off, the external path is still chosen.
		if (!(FCryptoProvider instanceof TElBuiltInCryptoProvider))
			result = 0;
		else
			result = (!((TElBuiltInCryptoProviderOptions) (((TElBuiltInCryptoProvider) FCryptoProvider).getOptions())).
				getUsePlatformKeyGeneration() || (!SBDSA.externalGenerationSupported() && ((TElBuiltInCryptoProviderOptions)
				(((TElBuiltInCryptoProvider) FCryptoProvider).getOptions())).getRollbackToBuiltInKeyGeneration())) ? 0 : 1;

		// The first pass only reports the required buffer sizes
		int p_len, q_len, g_len, y_len, x_len;
		// Both branches pass the same arguments and differ only in the routine called; each
		// one-element holder lets the call replace an array or hand back a length.
		if (result == 0) {
            byte[][] tmpTLAIB_13 = new byte[1][];
            tmpTLAIB_13[0] = FP;
            int[] p_lenP = {0};
            byte[][] tmpTLAIB_14 = new byte[1][];
            tmpTLAIB_14[0] = FQ;
            int[] q_lenP = {0};
            byte[][] tmpTLAIB_15 = new byte[1][];
            tmpTLAIB_15[0] = FG;
            int[] g_lenP = {0};
            byte[][] tmpTLAIB_16 = new byte[1][];
            tmpTLAIB_16[0] = FY;
            int[] y_lenP = {0};
            byte[][] tmpTLAIB_17 = new byte[1][];
            tmpTLAIB_17[0] = FX;
            int[] x_lenP = {0};
            SBDSA.generateEx(bits, qBits, tmpTLAIB_13, p_lenP, tmpTLAIB_14, q_lenP, tmpTLAIB_15, g_lenP, tmpTLAIB_16, y_lenP, tmpTLAIB_17, x_lenP, new TSBMathProgressFunc(), null);
            FP = tmpTLAIB_13[0];
            p_len = p_lenP[0];
            FQ = tmpTLAIB_14[0];
            q_len = q_lenP[0];
            FG = tmpTLAIB_15[0];
            g_len = g_lenP[0];
            FY = tmpTLAIB_16[0];
            y_len = y_lenP[0];
            FX = tmpTLAIB_17[0];
            x_len = x_lenP[0];
		} else {
            byte[][] tmpTLAIB_18 = new byte[1][];
            tmpTLAIB_18[0] = FP;
            int[] p_lenP = {0};
            byte[][] tmpTLAIB_19 = new byte[1][];
            tmpTLAIB_19[0] = FQ;
            int[] q_lenP = {0};
            byte[][] tmpTLAIB_20 = new byte[1][];
            tmpTLAIB_20[0] = FG;
            int[] g_lenP = {0};
            byte[][] tmpTLAIB_21 = new byte[1][];
            tmpTLAIB_21[0] = FY;
            int[] y_lenP = {0};
            byte[][] tmpTLAIB_22 = new byte[1][];
            tmpTLAIB_22[0] = FX;
            int[] x_lenP = {0};
            SBDSA.externalGenerateEx(bits, qBits, tmpTLAIB_18, p_lenP, tmpTLAIB_19, q_lenP, tmpTLAIB_20, g_lenP, tmpTLAIB_21, y_lenP, tmpTLAIB_22, x_lenP, new TSBMathProgressFunc(), null);
            FP = tmpTLAIB_18[0];
            p_len = p_lenP[0];
            FQ = tmpTLAIB_19[0];
            q_len = q_lenP[0];
            FG = tmpTLAIB_20[0];
            g_len = g_lenP[0];
            FY = tmpTLAIB_21[0];
            y_len = y_lenP[0];
            FX = tmpTLAIB_22[0];
            x_len = x_lenP[0];
		}

		// Each array is grown to the size the first pass asked for, before the real generation
		// pass.
		FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[p_len], false, true);
		FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[q_len], false, true);
		FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[g_len], false, true);
		FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[y_len], false, true);
		FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[x_len], false, true);
		boolean res;
		// Second pass with the sized arrays and their lengths; its boolean result decides success,
		// and the lengths it writes back are the sizes actually used.
		if (result == 0) {
            byte[][] tmpTLAIB_23 = new byte[1][];
            tmpTLAIB_23[0] = FP;
            int[] p_lenP = {p_len};
            byte[][] tmpTLAIB_24 = new byte[1][];
            tmpTLAIB_24[0] = FQ;
            int[] q_lenP = {q_len};
            byte[][] tmpTLAIB_25 = new byte[1][];
            tmpTLAIB_25[0] = FG;
            int[] g_lenP = {g_len};
            byte[][] tmpTLAIB_26 = new byte[1][];
            tmpTLAIB_26[0] = FY;
            int[] y_lenP = {y_len};
            byte[][] tmpTLAIB_27 = new byte[1][];
            tmpTLAIB_27[0] = FX;
            int[] x_lenP = {x_len};
            res = SBDSA.generateEx(bits, qBits, tmpTLAIB_23, p_lenP, tmpTLAIB_24, q_lenP, tmpTLAIB_25, g_lenP, tmpTLAIB_26, y_lenP, tmpTLAIB_27, x_lenP, new TSBMathProgressFunc(), null);
            FP = tmpTLAIB_23[0];
            p_len = p_lenP[0];
            FQ = tmpTLAIB_24[0];
            q_len = q_lenP[0];
            FG = tmpTLAIB_25[0];
            g_len = g_lenP[0];
            FY = tmpTLAIB_26[0];
            y_len = y_lenP[0];
            FX = tmpTLAIB_27[0];
            x_len = x_lenP[0];
		} else {
            byte[][] tmpTLAIB_28 = new byte[1][];
            tmpTLAIB_28[0] = FP;
            int[] p_lenP = {p_len};
            byte[][] tmpTLAIB_29 = new byte[1][];
            tmpTLAIB_29[0] = FQ;
            int[] q_lenP = {q_len};
            byte[][] tmpTLAIB_30 = new byte[1][];
            tmpTLAIB_30[0] = FG;
            int[] g_lenP = {g_len};
            byte[][] tmpTLAIB_31 = new byte[1][];
            tmpTLAIB_31[0] = FY;
            int[] y_lenP = {y_len};
            byte[][] tmpTLAIB_32 = new byte[1][];
            tmpTLAIB_32[0] = FX;
            int[] x_lenP = {x_len};
            res = SBDSA.externalGenerateEx(bits, qBits, tmpTLAIB_28, p_lenP, tmpTLAIB_29, q_lenP, tmpTLAIB_30, g_lenP, tmpTLAIB_31, y_lenP, tmpTLAIB_32, x_lenP, new TSBMathProgressFunc(), null);
            FP = tmpTLAIB_28[0];
            p_len = p_lenP[0];
            FQ = tmpTLAIB_29[0];
            q_len = q_lenP[0];
            FG = tmpTLAIB_30[0];
            g_len = g_lenP[0];
            FY = tmpTLAIB_31[0];
            y_len = y_lenP[0];
            FX = tmpTLAIB_32[0];
            x_len = x_lenP[0];
		}

		// Only the second pass's result is checked.
		if (!res)
			throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");

        // Encoding the private key uses the same two-step pattern: a call with zero length learns
        // the blob size, the blob is resized, then a second call fills it.
        byte[][] tmpTLAIB_33 = new byte[1][];
        tmpTLAIB_33[0] = FKeyBlob;
        int[] blobLen = {0};
		SBDSA.encodePrivateKey(FP, FQ, FG, FY, FX, tmpTLAIB_33, blobLen);
		FKeyBlob = tmpTLAIB_33[0];
		FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FKeyBlob, new byte[blobLen[0]], false, true);
        byte[][] tmpTLAIB_34 = new byte[1][];
        tmpTLAIB_34[0] = FKeyBlob;
		SBDSA.encodePrivateKey(FP, FQ, FG, FY, FX, tmpTLAIB_34, blobLen);
		FKeyBlob = tmpTLAIB_34[0];
		// Each component is cut to the length the generation pass reported, and the blob to its
		// encoded length, so no spare bytes from the sized buffers remain.
		FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[p_len], false, true);
		FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[q_len], false, true);
		FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[g_len], false, true);
		FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[y_len], false, true);
		FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[x_len], false, true);
		FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FKeyBlob, new byte[blobLen[0]], false, true);
		// A generated key always holds both halves.
		FSecretKey = true;
		FPublicKey = true;
	}

	/**
	 * Chooses the Q size and then delegates to the two-argument generate, which repeats the size
	 * check. The order of choice is a QBITS entry in parameters, then the default tied to
	 * FHashAlgorithm, then a default from bits.
	 */
	@Override
	public void generate (int bits, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject progressObject) {
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		int qBits;
		// The size limit is enforced here before any parameter parsing.
		if ((FCryptoProvider != null) && FCryptoProvider.getOptions().getMaxPublicKeySize() > 0
			&& FCryptoProvider.getOptions().getMaxPublicKeySize() < bits)
			throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");

		qBits = 0;
		// Only the first parameter whose OID matches the QBITS property is read; a value that
		// parses to 0 leaves the later defaults in charge.
		if (parameters != null) {
			int count = parameters.getCount();
			for (int k = 0; k < count; k++) {
				if (SBBufferUtils.compareContent(parameters.getOID(k), SBCryptoProv.SB_KEYPROP_DSA_QBITS)) {
					qBits = SBCryptoProvUtils.getIntegerPropFromBuffer(parameters.getValue(k), 0);
					break;
				}
			}
		}

		// A Q size taken from parameters is kept; otherwise each recognised hash constant supplies
		// its own default, between 160 and 512 bits. Any other constant, including 0, leaves qBits
		// unchanged.
		switch (FHashAlgorithm) {
			case 28934:
				qBits = (qBits != 0) ? qBits : 512;
				break;
			case 28933:
				qBits = (qBits != 0) ? qBits : 384;
				break;
			case 28932:
				qBits = (qBits != 0) ? qBits : 256;
				break;
			case 28935:
				qBits = (qBits != 0) ? qBits : 224;
				break;
			case 28929:
				qBits = (qBits != 0) ? qBits : 160;
				break;
		}

		// Last fallback, based on the modulus size: for example, bits 1024 gives 160, 2048 and
		// 3072 give 256, 4096 gives 384, and anything over 8192 gives 512.
		if (qBits == 0) {
			if (bits <= 1024)
				qBits = 160;
			else if (bits <= 2048)
				qBits = 256;
			else if (bits <= 3072)
				qBits = 256;
			else if (bits <= 8192)
				qBits = 384;
			else
				qBits = 512;

		}

		generate(bits, qBits);
	}

	/**
	 * Imports public material only. Without the standard-format flag in extra, the input must be a
	 * single ASN.1 INTEGER holding Y. With the flag, it must be a SEQUENCE of an algorithm
	 * SEQUENCE (the DSA OID plus a SEQUENCE of the INTEGERs P, Q and G) and a BIT STRING wrapping
	 * Y. Any secret part is then cleared.
	 */
	@Override
	public void importPublic (byte[] pbInput, int offset, int cbInput, TElCPParameters extra ) {
		byte[] pbY;
		pbY = new byte[0];

		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		// Attempt to import the key
		if (!SBCryptoProvUtils.getBoolParameter(extra, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
			TElASN1ConstrainedTag Tag;
			
			Tag = TElASN1ConstrainedTag.createInstance();
			try {
				// Exactly one top-level element, tagged 2 (INTEGER), is accepted; anything else
				// raises "Invalid public key".
				if ((!Tag.loadFromBuffer(pbInput, offset, cbInput)) || (Tag.getCount() != 1) ||
					(!Tag.getField(0).checkType((byte) 2, false)))
					throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");

				// Only Y is replaced on this path, so P, Q and G must already be set, for example
				// through setKeyProp, for the key to be complete.
				FY = ((TElASN1SimpleTag) Tag.getField(0) ).getContent();
			} finally {
				Object[] tempObject_ = new Object[]{Tag};
				SBUtils.freeAndNil(tempObject_);
				Tag = (TElASN1ConstrainedTag) tempObject_[0];
			}

		} else {
			byte[] pbIntContent;
			TElASN1ConstrainedTag newTag;
			newTag = TElASN1ConstrainedTag.createInstance();
			try {
				if (!newTag.loadFromBuffer(pbInput, offset, cbInput))
					throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");

				// Checks the outer shape: one top-level SEQUENCE (tag 48) holding exactly two
				// elements, a SEQUENCE and a BIT STRING (tag 3).
				if ((newTag.getCount() != 1) || (!newTag.getField(0).checkType((byte) 48, true)) ||
					(((TElASN1ConstrainedTag) newTag.getField(0)).getCount() != 2) || (!((TElASN1ConstrainedTag) newTag.getField(0)).
					getField(0).checkType((byte) 48, true)) ||
					(!((TElASN1ConstrainedTag) newTag.getField(0)).getField(1).checkType((byte) 3, false)))
					throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");

				TElASN1ConstrainedTag EncapsTag = (TElASN1ConstrainedTag) (((TElASN1ConstrainedTag) newTag.getField(0)).getField(0));
				// The algorithm SEQUENCE must hold an OID (tag 6) equal to the DSA OID, followed
				// by a parameters SEQUENCE.
				if ((EncapsTag.getCount() != 2) || (!EncapsTag.getField(0).checkType((byte) 6, false)) ||
					(!EncapsTag.getField(1).checkType((byte) 48, true))
					|| (!SBBufferUtils.compareContent(((TElASN1SimpleTag) (EncapsTag.getField(0))).getContent(), SBConstants.SB_OID_DSA)))
					throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");

				EncapsTag = (TElASN1ConstrainedTag) EncapsTag.getField(1);
				byte[] pbP;
				byte[] pbQ;
				byte[] pbG;
				// The parameters must be exactly three INTEGERs, read in the order P, Q, G.
				if ((EncapsTag.getCount() != 3) || (!EncapsTag.getField(0).checkType((byte) 2, false))
					|| (!EncapsTag.getField(1).checkType((byte) 2, false))
					|| (!EncapsTag.getField(2).checkType((byte) 2, false)))
					throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");

				pbP = ((TElASN1SimpleTag) (EncapsTag.getField(0))).getContent();
				pbQ = ((TElASN1SimpleTag) (EncapsTag.getField(1))).getContent();
				pbG = ((TElASN1SimpleTag) (EncapsTag.getField(2))).getContent();
				pbIntContent = ((TElASN1SimpleTag) (((TElASN1ConstrainedTag) newTag.getField(0)).getField(1))).getContent();
				// An empty BIT STRING is rejected because the next step skips its first byte.
				int contentLen = pbIntContent != null ? pbIntContent.length : 0;
				if (contentLen <= 0)
					throw new EElBuiltInCryptoProviderError(88070, "Invalid public key");

				// Skip the unused-bits byte of the BIT STRING and read the INTEGER inside
				int[] tagId = {0};
				pbY = SBASN1Tree.asn1ReadSimpleValue(SBBufferUtils.cloneArray(pbIntContent, 1, contentLen - 1), tagId);
				// Components are replaced only after every structural check has passed, so a
				// rejected input leaves the previous P, Q, G and Y in place.
				FP = pbP;
				FQ = pbQ;
				FG = pbG;
				FY = pbY;
			} finally {
				// The parsed tree is freed whether or not parsing succeeded.
				Object[] tempObject_ = new Object[]{newTag};
				SBUtils.freeAndNil(tempObject_);
				newTag = (TElASN1ConstrainedTag) tempObject_[0];
			}

		}

		// Dropping X and the blob means a new Y is never paired with an earlier X; the public flag
		// is then set without checking P, Q or G.
		clearSecret();
		FPublicKey = true;
	}

	/**
	 * Imports a private-key encoding, fills all five components, and keeps the input bytes as the
	 * blob, so exportSecret returns exactly what was imported.
	 */
	@Override
	public void importSecret (byte[] pbInput, int offset, int cbInput, TElCPParameters extra ) {
		byte[] pb;
		pb = new byte[0];

		try {
			FKeyValidityIsCached = false;
			FCachedKeyValidity = false;
			// Attempt to import the key; the first pass only reports the component sizes
			pb = SBBufferUtils.cloneArray(pbInput, offset, cbInput);
            // The one-element holders let decodePrivateKey swap in new arrays and report the
            // length of each component.
            byte[][] tmpTLAIB_36 = new byte[1][];
            tmpTLAIB_36[0] = FP;
            int[] p_len = {0};
            byte[][] tmpTLAIB_37 = new byte[1][];
            tmpTLAIB_37[0] = FQ;
            int[] q_len = {0};
            byte[][] tmpTLAIB_38 = new byte[1][];
            tmpTLAIB_38[0] = FG;
            int[] g_len = {0};
            byte[][] tmpTLAIB_39 = new byte[1][];
            tmpTLAIB_39[0] = FY;
            int[] y_len = {0};
            byte[][] tmpTLAIB_40 = new byte[1][];
            tmpTLAIB_40[0] = FX;
            int[] x_len = {0};
			SBDSA.decodePrivateKey(pb, tmpTLAIB_36, p_len, tmpTLAIB_37, q_len, tmpTLAIB_38, g_len, tmpTLAIB_39, y_len, tmpTLAIB_40, x_len);
            FP = tmpTLAIB_36[0];
            FQ = tmpTLAIB_37[0];
            FG = tmpTLAIB_38[0];
            FY = tmpTLAIB_39[0];
            FX = tmpTLAIB_40[0];
			// A zero length from the size pass means the input did not decode into all five
			// components.
			if ((p_len[0] <= 0) || (q_len[0] <= 0) || (g_len[0] <= 0) || (y_len[0] <= 0) || (x_len[0] <= 0))
				throw new EElCryptoKeyError(88070, "Invalid secret key");

			FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[p_len[0]], false, true);
			FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[q_len[0]], false, true);
			FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[g_len[0]], false, true);
			FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[y_len[0]], false, true);
			FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[x_len[0]], false, true);
			// The holders still point at the arrays from before the resize, so they are refreshed;
			// without this, the second decode would write into the old arrays and the sized ones
			// would be discarded.
			tmpTLAIB_36[0] = FP;
			tmpTLAIB_37[0] = FQ;
			tmpTLAIB_38[0] = FG;
			tmpTLAIB_39[0] = FY;
			tmpTLAIB_40[0] = FX;
			boolean decoded = SBDSA.decodePrivateKey(pb, tmpTLAIB_36, p_len, tmpTLAIB_37, q_len, tmpTLAIB_38, g_len, tmpTLAIB_39, y_len, tmpTLAIB_40, x_len);
			FP = tmpTLAIB_36[0];
			FQ = tmpTLAIB_37[0];
			FG = tmpTLAIB_38[0];
			FY = tmpTLAIB_39[0];
			FX = tmpTLAIB_40[0];
			if (!decoded)
				throw new EElCryptoKeyError(88070, "Invalid secret key");
			// The second decode may report shorter lengths (a PKCS#8 key drops the sign bytes).
			FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[p_len[0]], false, true);
			FQ = (byte[]) system.fpc_setlength_dynarr_generic(FQ, new byte[q_len[0]], false, true);
			FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[g_len[0]], false, true);
			FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[y_len[0]], false, true);
			FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[x_len[0]], false, true);

			// Both halves are marked present only after the second decode succeeds.
			FPublicKey = true;
			FSecretKey = true;
			// The blob is sized to cbInput and filled from pb, which was copied from offset, so it
			// equals the imported bytes.
			FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FKeyBlob, new byte[cbInput], false, true);
			SBBufferUtils.sbMove(pb, 0, FKeyBlob, 0, FKeyBlob != null ? FKeyBlob.length : 0);

			// Trims P, Q, G, Y and, when present, X; the blob keeps its original bytes.
			trimParams();
		} finally {
			// The working copy is released in every case, including when decoding throws.
			byte[][] tempObject_ = new byte[][]{pb};
			SBUtils.releaseArray(tempObject_);
			pb = tempObject_[0];
		}

	}

	/**
	 * Writes the public key into pbInput[0] at offset. Both formats follow one size rule: a zero
	 * in cbInput[0] only asks for the needed size, a non-zero size that is too small throws, and
	 * otherwise the encoding is written.
	 */
	@Override
	public void exportPublic (byte[][] pbInput, int offset, int[] cbInput, TElCPParameters extra ) {
		byte[] pbExp;

		// Without the standard-format flag, only Y is written, as a single INTEGER, matching the
		// non-standard import.
		if (!SBCryptoProvUtils.getBoolParameter(extra, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
			TElASN1SimpleTag Tag = TElASN1SimpleTag.createInstance();
			pbExp = SBUtils.emptyArray();
			try {
				Tag.setTagId((byte) 2);
				Tag.setContent(FY);
				byte[][] expHolder = new byte[1][];
				expHolder[0] = pbExp;
				int[] cbExp = {0};
				// The first save, with a zero size, learns the encoded length cbExp.
				Tag.saveToBuffer(expHolder, cbExp);
				pbExp = expHolder[0];
				// For example, if 12 bytes are needed, cbInput[0] of 0 comes back as 12, while 10
				// raises "Buffer too small".
				if (cbInput[0] < cbExp[0]) {
					if (cbInput[0] != 0)
						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
					else
						cbInput[0] = cbExp[0];

				} else {
					// The buffer is resized to the learned length and saved again, then cbInput[0]
					// bytes are copied to the caller's buffer at offset.
					pbExp = (byte[]) system.fpc_setlength_dynarr_generic(pbExp, new byte[cbExp[0]], false, true);
					expHolder[0] = pbExp;
					int[] pcbInput = {cbInput[0]};
					Tag.saveToBuffer(expHolder, pcbInput);
					pbExp = expHolder[0];
					cbInput[0] = pcbInput[0];
					SBBufferUtils.sbMove(pbExp, 0, pbInput[0], offset, cbInput[0]);
				}

			} finally {
				Object[] tempObject_ = new Object[]{Tag};
				SBUtils.freeAndNil(tempObject_);
				Tag = (TElASN1SimpleTag) tempObject_[0];
				byte[][] tempRefVar_ = new byte[][]{pbExp};
				SBUtils.releaseArray(tempRefVar_);
				pbExp = tempRefVar_[0];
			}

		} else {
			// This path estimates the size rather than measuring it: the lengths of P, Q, G and Y
			// plus 80 bytes for the surrounding encoding. For example, lengths 128, 20, 128 and
			// 128 need 484 bytes, and a size query returns that estimate.
			int i = (FQ != null ? FQ.length : 0) + (FP != null ? FP.length : 0) + (FG != null ? FG.length : 0)
				+ (FY != null ? FY.length : 0) + 80;
			if (cbInput[0] < i) {
				if (cbInput[0] != 0)
					throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
				else
					cbInput[0] = i;

			} else {
				TElASN1ConstrainedTag AlgTag;
				TElASN1SimpleTag SubTag;
				TElASN1ConstrainedTag ParamsTag;
				TElASN1SimpleTag BaseTag;
				TElASN1SimpleTag BitTag;
				TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();

				try {
					// Builds the structure the standard import accepts: SEQUENCE { SEQUENCE { DSA
					// OID, SEQUENCE { P, Q, G } }, BIT STRING }.
					Tag.setTagId((byte) 48);
					AlgTag = (TElASN1ConstrainedTag) (Tag.getField(Tag.addField(true)));
					AlgTag.setTagId((byte) 48);
					SubTag = (TElASN1SimpleTag) (AlgTag.getField(AlgTag.addField(false)));
					SubTag.setTagId((byte) 6);
					SubTag.setContent(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
					ParamsTag = (TElASN1ConstrainedTag) (AlgTag.getField(AlgTag.addField(true)));
					ParamsTag.setTagId((byte) 48);
					BaseTag = (TElASN1SimpleTag) (ParamsTag.getField(ParamsTag.addField(false)));
					BaseTag.setTagId((byte) 2);
					BaseTag.setContent(SBBufferUtils.cloneArray(FP));
					BaseTag = (TElASN1SimpleTag) (ParamsTag.getField(ParamsTag.addField(false)));
					BaseTag.setTagId((byte) 2);
					BaseTag.setContent(SBBufferUtils.cloneArray(FQ));
					BaseTag = (TElASN1SimpleTag) (ParamsTag.getField(ParamsTag.addField(false)));
					BaseTag.setTagId((byte) 2);
					BaseTag.setContent(SBBufferUtils.cloneArray(FG));
					BitTag = (TElASN1SimpleTag) (Tag.getField(Tag.addField(false)));
					BitTag.setTagId((byte) 3);
					// The BIT STRING content is a zero unused-bits byte followed by Y formatted as
					// an INTEGER; the standard import skips that first byte when reading it back.
					BitTag.setContent(SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromByte((byte) 0), SBBufferUtils.cloneArray(
						SBASN1Tree.formatAttributeValue(2, FY))));
					// The standard-format encoding is written to pbInput[0] at offset.
					Tag.saveToBuffer(pbInput, offset, cbInput);
				} finally {
					// The tag tree is freed even if building or saving throws.
					Object[] tempObject_2 = new Object[]{Tag};
					SBUtils.freeAndNil(tempObject_2);
					Tag = (TElASN1ConstrainedTag) tempObject_2[0];
				}

			}

		}

	}

	@Override
	public void exportSecret (byte[][] pbInput, int offset, int[] cbInput, TElCPParameters extra ) {
		// A zero cbInput[0] is a size query; any sufficient size receives the blob and its length.
		// With only public material the blob is empty, so the reported length is 0.
		int blobLen = FKeyBlob != null ? FKeyBlob.length : 0;
		if (cbInput[0] != 0) {
			if (blobLen > cbInput[0])
				throw new EElCryptoKeyError(88080, "Buffer too small");

			cbInput[0] = blobLen;
			SBBufferUtils.sbMove(FKeyBlob, 0, pbInput[0], offset, blobLen);
		} else
			cbInput[0] = blobLen;

	}

	@Override
	public TElCustomCryptoKey clone (TElCPParameters extra ) {
		TElCustomCryptoKey result;
		// The copy is built through the provider constructor, so it starts without a signing
		// token; arrays are copied through cloneArray and every flag is carried over.
		TElBuiltInDSACryptoKey newKey = new TElBuiltInDSACryptoKey(FCryptoProvider);
		newKey.FKeyBlob = SBBufferUtils.cloneArray(FKeyBlob);
		newKey.FP = SBBufferUtils.cloneArray(FP);
		newKey.FQ = SBBufferUtils.cloneArray(FQ);
		newKey.FG = SBBufferUtils.cloneArray(FG);
		newKey.FY = SBBufferUtils.cloneArray(FY);
		newKey.FX = SBBufferUtils.cloneArray(FX);
		newKey.FPublicKey = FPublicKey;
		newKey.FSecretKey = FSecretKey;
		newKey.FHashAlgorithm = FHashAlgorithm;
		newKey.FStrictKeyValidation = FStrictKeyValidation;
		// The cached validity is copied with the components it was computed from, so the copy
		// skips a fresh isValidKey call.
		newKey.FKeyValidityIsCached = FKeyValidityIsCached;
		newKey.FCachedKeyValidity = FCachedKeyValidity;
		result = newKey;
		
		return result;
	}

	@Override
	public boolean equals (TElCustomCryptoKey key, boolean includeSecret, TElCPParameters extra ) {
		boolean result;
		byte[] pb;
		pb = new byte[0];

		try {
			// Compares the algorithm, then P, Q, G, X and Y in that order, reading the other key
			// through getKeyProp; after one component differs, the rest are still fetched but no
			// longer compared.
			result = false;
			if (key.getAlgorithm() != getAlgorithm())
				return result;

			pb = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			// Lengths are compared before bytes, so compareMem runs only over arrays of equal
			// length.
			result = ((FP != null ? FP.length : 0) == (pb != null ? pb.length : 0)) &&
				SBBufferUtils.compareMem(FP, 0, pb, 0, FP != null ? FP.length : 0);
			pb = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			result = result && ((FQ != null ? FQ.length : 0) == (pb != null ? pb.length : 0)) &&
				SBBufferUtils.compareMem(FQ, 0, pb, 0, FQ != null ? FQ.length : 0);
			pb = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			result = result && ((FG != null ? FG.length : 0) == (pb != null ? pb.length : 0)) &&
				SBBufferUtils.compareMem(FG, 0, pb, 0, FG != null ? FG.length : 0);
			pb = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
			result = result && ((FX != null ? FX.length : 0) == (pb != null ? pb.length : 0)) &&
				SBBufferUtils.compareMem(FX, 0, pb, 0, FX != null ? FX.length : 0);
			pb = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
			result = result && ((FY != null ? FY.length : 0) == (pb != null ? pb.length : 0)) &&
				SBBufferUtils.compareMem(FY, 0, pb, 0, FY != null ? FY.length : 0);
		} finally {
			byte[][] tempObject_ = new byte[][]{pb};
			SBUtils.releaseArray(tempObject_);
			pb = tempObject_[0];
		}

		return result;
	}

	@Override
	public boolean matches (TElCustomCryptoKey key, TElCPParameters extra ) {
		boolean result;
		byte[] pb;
		pb = new byte[0];

		try {
			result = false;
			if (key.getAlgorithm() != getAlgorithm())
				return result;

			// Same steps as equals, but only for P, Q and G, so two keys match when they share
			// domain parameters whatever their Y or X.
			pb = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			result = ((FP != null ? FP.length : 0) == (pb != null ? pb.length : 0)) &&
				SBBufferUtils.compareMem(FP, 0, pb, 0, FP != null ? FP.length : 0);
			pb = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			result = result && ((FQ != null ? FQ.length : 0) == (pb != null ? pb.length : 0)) &&
				SBBufferUtils.compareMem(FQ, 0, pb, 0, FQ != null ? FQ.length : 0);
			pb = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			result = result && ((FG != null ? FG.length : 0) == (pb != null ? pb.length : 0)) &&
				SBBufferUtils.compareMem(FG, 0, pb, 0, FG != null ? FG.length : 0);
		} finally {
			byte[][] tempObject_ = new byte[][]{pb};
			SBUtils.releaseArray(tempObject_);
			pb = tempObject_[0];
		}

		return result;
	}

	@Override
	public TElCustomCryptoKey clonePublic (TElCPParameters extra ) {
		TElCustomCryptoKey result;
		TElCustomCryptoKey nk;
		// Cloning and then clearing the secret keeps P, Q, G, Y and the public flag, and drops X
		// and the blob.
		nk = clone(extra);
		((TElBuiltInDSACryptoKey) (nk)).clearSecret();
		result = nk;
		
		return result;
	}

	@Override
	public byte[] getKeyProp (byte[] propName, byte[] value) {
		byte[] result;
		int cnt;

		// Each property name is tested in turn, and unknown names go to the base class. P, Q, G, X
		// and Y come back through cloneArray, and QBITS is the untrimmed Q length times eight.
		if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION))
			result = SBCryptoProvUtils.getBufferFromBool(FStrictKeyValidation);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)) {
			// When no hash is set, one is chosen from the trimmed bit size of Q and stored, so
			// later reads and generate see the same choice. For example, a 20-byte Q gives 160
			// bits and the lowest band; a 32-byte Q gives 256 bits, which falls in the band above
			// 224 and up to 256.
			if (FHashAlgorithm == 0) {
				//try to choose the right hash algorithm automatically
				byte[] trimmedQ = SBCryptoProvBuiltInPKI.trimParam(FQ);
				cnt = (trimmedQ != null ? trimmedQ.length : 0) <<3 ;
				if (cnt > 160)
					if (cnt > 224)
						if (cnt > 256)
							if (cnt > 384)
								FHashAlgorithm = 28934;
							else
								FHashAlgorithm = 28933;
						else
							FHashAlgorithm = 28932;
					else
						FHashAlgorithm = 28935;
				else
					FHashAlgorithm = 28929;

			}

			// Converts the chosen constant to its OID.
			result = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
		} else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_P))
			result = SBBufferUtils.cloneArray(FP);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_Q))
			result = SBBufferUtils.cloneArray(FQ);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_G))
			result = SBBufferUtils.cloneArray(FG);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_X))
			result = SBBufferUtils.cloneArray(FX);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_Y))
			result = SBBufferUtils.cloneArray(FY);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_QBITS))
			result = SBCryptoProvUtils.getBufferFromInteger((FQ != null ? FQ.length : 0) <<3 );
		else
			result = super.getKeyProp(propName, value);
		return result;
	}

	@Override
	public void setKeyProp (byte[] propName, byte[] value) {
		// The cache is cleared before the name is matched, so even a rejected or unknown property
		// invalidates it.
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_STRICT_VALIDATION ))
			FStrictKeyValidation = SBCryptoProvUtils.getBoolFromBuffer(value, false);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
			FHashAlgorithm = SBConstants.getHashAlgorithmByOID(value);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_P))
			FP = SBBufferUtils.cloneArray(value);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_Q))
			FQ = SBBufferUtils.cloneArray(value);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_G))
			FG = SBBufferUtils.cloneArray(value);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_X))
			FX = SBBufferUtils.cloneArray(value);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_Y))
			FY = SBBufferUtils.cloneArray(value);
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_KEYPROP_DSA_QBITS ))
			throw new EElBuiltInCryptoProviderError(88091, "Cannot modify read-only property");
		else
			super.setKeyProp(propName, value);

		// Flags are recomputed after every write, including base-class ones: public needs
		// non-empty P, Q, G and Y, and secret needs non-empty P, Q, G and X. Setting X on a key
		// that has only domain parameters therefore makes it secret without Y.
		FPublicKey = ((FP != null ? FP.length : 0) > 0) && ((FQ != null ? FQ.length : 0) > 0) &&
			((FG != null ? FG.length : 0) > 0) && ((FY != null ? FY.length : 0) > 0);
		FSecretKey = ((FP != null ? FP.length : 0) > 0) && ((FQ != null ? FQ.length : 0) > 0) &&
			((FG != null ? FG.length : 0) > 0) && ((FX != null ? FX.length : 0) > 0);
	}

	@Override
	public void clearPublic () {
		// Clears everything, so the secret half, strict validation, the hash choice and any token
		// go too.
		reset();
	}

	@Override
	public void clearSecret () {
		// P, Q, G, Y and FPublicKey stay; only X, the blob and the validity cache are dropped.
		FX = SBUtils.emptyArray();
		FKeyBlob = SBUtils.emptyArray();
		FSecretKey = false;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}


	/**
	 * Normalizes the components through trimParam; X is skipped when empty, so a public-only key
	 * keeps it empty.
	 */
	final void trimParams () {
		FP = SBCryptoProvBuiltInPKI.trimParam(FP);
		FQ = SBCryptoProvBuiltInPKI.trimParam(FQ);
		FG = SBCryptoProvBuiltInPKI.trimParam(FG);
		FY = SBCryptoProvBuiltInPKI.trimParam(FY);
		if ((FX != null ? FX.length : 0) > 0)
			FX = SBCryptoProvBuiltInPKI.trimParam(FX);

	}

	@Override
	public void prepareForSigning (boolean keepToken) {
		// Starts an asynchronous DSA signing preparation from P, Q and G on the global calculator
		// and keeps the token; only one preparation may be held at a time.
		TLInt tlip, tliq, tlig;

		if (FToken != null)
			throw new EElBuiltInCryptoProviderError(88096, "Key is already prepared");

		// The size limit is checked against getBits, the stored length of P.
		if ((FCryptoProvider != null) && FCryptoProvider.getOptions().getMaxPublicKeySize() > 0
			&& FCryptoProvider.getOptions().getMaxPublicKeySize() < getBits())
			throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");

        TLInt[] tmpTLAIB_42 = new TLInt[1];
        // Three big integers are created, filled from P, Q and G, and destroyed in the finally
        // block whether or not preparation starts.
        SBMath.lCreate(tmpTLAIB_42);
        tlip = tmpTLAIB_42[0];
        TLInt[] tmpTLAIB_43 = new TLInt[1];
        SBMath.lCreate(tmpTLAIB_43);
        tliq = tmpTLAIB_43[0];
        TLInt[] tmpTLAIB_44 = new TLInt[1];
        SBMath.lCreate(tmpTLAIB_44);
        tlig = tmpTLAIB_44[0];
		try {
            TLInt[] tmpTLAIB_45 = new TLInt[]{tlip};
            SBMath.pointerToLInt(tmpTLAIB_45, FP, 0, FP != null ? FP.length : 0);
            tlip = tmpTLAIB_45[0];
            TLInt[] tmpTLAIB_46 = new TLInt[]{tliq};
            SBMath.pointerToLInt(tmpTLAIB_46, FQ, 0, FQ != null ? FQ.length : 0);
            tliq = tmpTLAIB_46[0];
            TLInt[] tmpTLAIB_47 = new TLInt[]{tlig};
            SBMath.pointerToLInt(tmpTLAIB_47, FG, 0, FG != null ? FG.length : 0);
            tlig = tmpTLAIB_47[0];
			// The token is stored only if beginDSASigning returns normally.
			FToken = SBPKIAsync.getGlobalAsyncCalculator().beginDSASigning(tlip, tliq, tlig);
			if (!keepToken)
				FReleaseToken = true;
			else
				FReleaseToken = false;

		} finally {
            TLInt[] tmpTLAIB_48 = new TLInt[]{tlip};
            SBMath.lDestroy(tmpTLAIB_48);
            tlip = tmpTLAIB_48[0];
            TLInt[] tmpTLAIB_49 = new TLInt[]{tliq};
            SBMath.lDestroy(tmpTLAIB_49);
            tliq = tmpTLAIB_49[0];
            TLInt[] tmpTLAIB_50 = new TLInt[]{tlig};
            SBMath.lDestroy(tmpTLAIB_50);
            tlig = tmpTLAIB_50[0];
		}

	}

	@Override
	public void cancelPreparation ()
		throws InterruptedException
	{
		// Cancels and then frees the token; the free runs even if cancel throws, and nothing
		// happens when there is no token.
		if (FToken != null)
			try {
				FToken.cancel();
			} finally {
				Object[] tempObject_ = new Object[]{FToken};
				SBUtils.freeAndNil(tempObject_);
				FToken = (TElPublicKeyComputationToken) tempObject_[0];
			}

	}

	@Override
	public boolean asyncOperationFinished () {
		boolean result;
		// With no token there is nothing pending, so the result is false.
		result = (FToken == null) ? false : FToken.getFinished();
		return result;
	}

	/**
	 * This constructor skips reset, leaving every array null; the null-guarded length checks
	 * throughout the class tolerate that.
	 */
	public TElBuiltInDSACryptoKey() {
	}

	/**
	 * Creates a key through the class-level factory of the given type: it binds
	 * create__fpcvirtualclassmethod__ on type, with parameter types Class and provider, copies the
	 * binding into temp, and invokes it with the provider.
	 */
	public static TElBuiltInDSACryptoKey create(
			Class<? extends TElCustomCryptoKey> type, TElCustomCryptoProvider cryptoProvider) {
		VirtualClassMethodProcVar temp = new VirtualClassMethodProcVar();
		(new VirtualClassMethodProcVar(
				type, "create__fpcvirtualclassmethod__", new Class[] {
						java.lang.Class.class,
						obnorix.Base.TElCustomCryptoProvider.class })).fpcDeepCopy(temp);
		return temp.invoke(cryptoProvider);
	}

	/**
	 * Factory reached by create when the type passed is this class; it builds the key with the
	 * provider constructor, which calls reset.
	 */
	public static TElBuiltInDSACryptoKey create__fpcvirtualclassmethod__(
			Class<? extends TElCustomCryptoKey> C,
			TElCustomCryptoProvider cryptoProvider) {
		return new TElBuiltInDSACryptoKey(cryptoProvider);
	}

	static {
		// Runs the typed-constant initializer once, when the class loads.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Procedure-variable wrapper whose invoke passes the provider as the only argument and casts
	 * the result to this class.
	 */
	private static final class VirtualClassMethodProcVar extends
			FpcBaseProcVarType {
		public VirtualClassMethodProcVar() {
			super();
		}

		public VirtualClassMethodProcVar(TMethod method) {
			super(method);
		}

		public VirtualClassMethodProcVar(Object data, String wrapper,
				Class[] paramTypes) {
			super(data, wrapper, paramTypes);
		}

		public final TElBuiltInDSACryptoKey invoke(TElCustomCryptoProvider arg) {
			return (TElBuiltInDSACryptoKey) invokeObjectFunc(new Object[] { arg });
		}
	}
}
