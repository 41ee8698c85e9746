/*
 * Holds an EdDSA key pair as raw byte blobs, Ed25519 at 32 bytes and Ed448 at 57, inside the
 * built-in crypto provider. generate, the import methods and setKeyProp fill the public and secret
 * blobs. The export methods, getKeyProp, equals and matches read them. getIsValid checks the blob
 * lengths, and with strict validation on it checks the pair cryptographically, caching the
 * verdict. Every method that changes a blob or the strict flag clears that cache, so the next
 * validity query recomputes it. The static create methods build instances through a procedure
 * variable resolved by name.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElBuiltInEdDSACryptoKey extends TElBuiltInCryptoKey {
	/**
	 * Raw public key bytes. Empty (or null after the no-argument constructor) means no public
	 * part; 32 bytes is Ed25519 and 57 bytes is Ed448, matching the sizes generate allocates.
	 */
	byte[] FPublicKeyBlob;
	byte[] FSecretKeyBlob;
	/**
	 * When true, and both parts are present with valid lengths, getIsValid derives the public key
	 * from the secret key and requires it to equal FPublicKeyBlob.
	 */
	boolean FStrictKeyValidation;
	/**
	 * Tells whether FCachedKeyValidity holds the current result of getIsValid; any mutation of the
	 * blobs or properties resets it to false.
	 */
	boolean FKeyValidityIsCached;
	boolean FCachedKeyValidity;

	public void Destroy() {
		super.Destroy();
	}

	public TElCustomCryptoKeyContainer getKeyContainer() {
		return null;
	}

	public int getAlgorithm() {
		return 29707;
	}

	/**
	 * True only for a blob of exactly 32 or 57 bytes, so a null, empty or odd-sized public blob
	 * reports false.
	 */
	public boolean getIsPublic() {
		return (FPublicKeyBlob != null && (FPublicKeyBlob.length == 32))
				|| (FPublicKeyBlob != null && (FPublicKeyBlob.length == 57));
	}

	public boolean getIsSecret() {
		return (FSecretKeyBlob != null && (FSecretKeyBlob.length == 32))
				|| (FSecretKeyBlob != null && (FSecretKeyBlob.length == 57));
	}

	public boolean getIsExportable() {
		return true;
	}

	public boolean getIsPersistent() {
		return false;
	}

	/**
	 * Computes validity once and caches it. Each part must be absent or 32/57 bytes long, and two
	 * present parts must have equal lengths. Example: a 32-byte public and 57-byte secret fail the
	 * match check and return false without any derivation.
	 */
	public boolean getIsValid() {
		boolean result = false;
		boolean ValidKeys = false;
		// On a cache hit the stored verdict is returned, so the length checks and the costly key
		// derivation run at most once between mutations.
		if (!FKeyValidityIsCached) {
			// basic key length validation
			ValidKeys = ((((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > 0) && ((FPublicKeyBlob != null
					&& (FPublicKeyBlob.length == 32))
					|| (FPublicKeyBlob != null && (FPublicKeyBlob.length == 57))))
					|| ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) <= 0));
			// An absent secret part passes, so a public-only key can still be valid.
			ValidKeys = ValidKeys && (((((FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) > 0) && ((FSecretKeyBlob != null
					&& (FSecretKeyBlob.length == 32))
					|| (FSecretKeyBlob != null && (FSecretKeyBlob.length == 57)))))
					|| ((FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) <= 0));
			// when both keys are present, their lengths must match
			ValidKeys = ValidKeys && ((((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > 0)
					&& ((FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) > 0)
					&& (((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) == (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0))))
					|| (((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) <= 0)
							|| ((FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) <= 0)));
			// Without strict mode, or with one part missing, the length checks alone decide.
			// Reaching a derivation branch therefore implies both blobs are present and of equal
			// length 32 or 57.
			if (!ValidKeys || !FStrictKeyValidation || ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) <= 0)
					|| ((FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) <= 0))
				result = ValidKeys;
			else if (FPublicKeyBlob != null && (FPublicKeyBlob.length == 32)) {
				// Ed25519 case: recompute the public key from the 32-byte secret and compare it
				// byte for byte with the stored one.
				final byte[] p2 = new byte[32];
				SBEdDSA.ed25519_DerivePublicFromPrivateKey(FSecretKeyBlob, p2);
				result = SBBufferUtils.compareMem(FPublicKeyBlob, p2);
			} else if (FPublicKeyBlob != null && (FPublicKeyBlob.length == 57)) {
				// Ed448 case: the same check with 57-byte buffers.
				final byte[] p2 = new byte[57];
				SBEdDSA.ed448_DerivePublicFromPrivateKey(FSecretKeyBlob, p2);
				result = SBBufferUtils.compareMem(FPublicKeyBlob, p2);
			}
			// The verdict is cached whether it is true or false.
			FCachedKeyValidity = result;
			FKeyValidityIsCached = true;
		} else
			result = FCachedKeyValidity;
		return result;
	}

	/**
	 * Key size in bits is the public blob length times 8: 32 bytes gives 256 and 57 bytes gives
	 * 456, the same values generate accepts. With no public part it returns 0.
	 */
	public int getBits() {
		return (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) << 3;
	}

	public TElBuiltInEdDSACryptoKey(TElCustomCryptoProvider Provider) {
		super(Provider);
		FStrictKeyValidation = false;
		// Starts from empty blobs and an invalidated cache; FStrictKeyValidation is set beforehand
		// so the strict flag starts off.
		reset();
	}

	public void reset() {
		super.reset();
		FPublicKeyBlob = new byte[0];
		FSecretKeyBlob = new byte[0];
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

	/**
	 * Applies any Parameters as key properties first, so a strict-validation setting can be passed
	 * in. It then replaces both blobs with a freshly generated pair sized by Bits.
	 */
	public void generate(int Bits, TElCPParameters Parameters, TSBProgressFunc ProgressFunc, TObject ProgressObj) {
		int i;
		ProgressFunc.fpcDeepCopy(new TSBProgressFunc());
		if (Parameters != null) {
			for (i = 0; i <= (Parameters.getCount() - 1); i++) {
				setKeyProp(Parameters.getOID(i), Parameters.getValue(i));
			}
		}
		// Both blobs are emptied before the switch, so an unsupported Bits value leaves the key
		// with no key material. This overwrites any key blobs just set from Parameters.
		FPublicKeyBlob = new byte[0];
		FSecretKeyBlob = new byte[0];
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		if ((FCryptoProvider instanceof TElBuiltInCryptoProvider) && ((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FCryptoProvider)
				.getOptions()).getUsePlatformKeyGeneration() && !SBECDSA.externalGenerationSupported()) {
			((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FCryptoProvider).getOptions())
					.getRollbackToBuiltInKeyGeneration();
		}
		// Only 256 (Ed25519, 32-byte blobs) and 456 (Ed448, 57-byte blobs) are accepted; any other
		// size throws.
		switch (Bits) {
		case 256:
			FPublicKeyBlob = new byte[32];
			FSecretKeyBlob = new byte[32];
			SBEdDSA.ed25519_GenerateKeys(FPublicKeyBlob, FSecretKeyBlob);
			break;
		case 456:
			FPublicKeyBlob = new byte[57];
			FSecretKeyBlob = new byte[57];
			SBEdDSA.ed448_GenerateKeys(FPublicKeyBlob, FSecretKeyBlob);
			break;
		default:
			throw new EElBuiltInCryptoProviderError(88095, "Key generation failed");
		}
	}

	/**
	 * Replaces the public part with Count bytes of Buffer starting at BufOffset. No length check
	 * is made here; getIsPublic and getIsValid report on bad sizes later.
	 */
	public void importPublic(byte[] Buffer, int BufOffset, int Count, TElCPParameters Parameters) {
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		FPublicKeyBlob = SBBufferUtils.cloneArrayPtr(Buffer, BufOffset, Count);
	}

	public void importSecret(byte[] Buffer, int BufOffset, int Count, TElCPParameters Parameters) {
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		FSecretKeyBlob = SBBufferUtils.cloneArrayPtr(Buffer, BufOffset, Count);
	}

	/**
	 * Two-step export. With Size[0] equal to 0 it only reports the needed length. Otherwise it
	 * throws if that capacity is too small, or copies the key into Buffer[0] at BufOffset and sets
	 * Size[0] to the bytes written. Example: Size[0] = 64 with a 32-byte key copies 32 and leaves
	 * Size[0] = 32.
	 */
	public void exportPublic(byte[][] Buffer, int BufOffset, int[] Size, TElCPParameters Parameters) {
		int newSize;
		if (0 != Size[0]) {
			if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > Size[0])
				throw new EElCryptoKeyError(88080, "Buffer too small");
			newSize = (FPublicKeyBlob != null) ? FPublicKeyBlob.length : 0;
			Size[0] = newSize;
			SBBufferUtils.sbMove(FPublicKeyBlob, 0, Buffer[0], BufOffset, newSize);
		} else
			Size[0] = (FPublicKeyBlob != null) ? FPublicKeyBlob.length : 0;
	}

	/**
	 * Same size-query-then-copy protocol as exportPublic, applied to the secret blob.
	 */
	public void exportSecret(byte[][] Buffer, int BufOffset, int[] Size, TElCPParameters Parameters) {
		int newSize;
		if (0 != Size[0]) {
			if ((FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) > Size[0])
				throw new EElCryptoKeyError(88080, "Buffer too small");
			newSize = (FSecretKeyBlob != null) ? FSecretKeyBlob.length : 0;
			Size[0] = newSize;
			SBBufferUtils.sbMove(FSecretKeyBlob, 0, Buffer[0], BufOffset, newSize);
		} else
			Size[0] = (FSecretKeyBlob != null) ? FSecretKeyBlob.length : 0;
	}

	/**
	 * The new instance gets the strict flag, both blobs through cloneArray, and the cached
	 * validity state, so it reports the same validity without recomputing.
	 */
	public TElCustomCryptoKey clone(TElCPParameters Parameters) {
		final TElCustomCryptoKey result = new TElBuiltInEdDSACryptoKey(FCryptoProvider);
		((TElBuiltInEdDSACryptoKey) result).FStrictKeyValidation = FStrictKeyValidation;
		((TElBuiltInEdDSACryptoKey) result).FPublicKeyBlob = SBBufferUtils.cloneArray(FPublicKeyBlob);
		((TElBuiltInEdDSACryptoKey) result).FSecretKeyBlob = SBBufferUtils.cloneArray(FSecretKeyBlob);
		((TElBuiltInEdDSACryptoKey) result).FKeyValidityIsCached = FKeyValidityIsCached;
		((TElBuiltInEdDSACryptoKey) result).FCachedKeyValidity = FCachedKeyValidity;
		return result;
	}

	/**
	 * Two keys are equal when the algorithms match and the public blobs match in length and
	 * content. When comparePrivate is passed it is not consulted; the secret blobs are always
	 * compared too. Two keys that both lack a secret part compare equal on that part, since both
	 * lengths are 0.
	 */
	public boolean equals(TElCustomCryptoKey Key, boolean comparePrivate, TElCPParameters Parameters) {
		boolean result = false;
		byte[] Buf1 = new byte[0];
		try {
			/*
			 * examine the Key type and ensure that it is an EdDSA key
			 */
			if (Key.getAlgorithm() != this.getAlgorithm())
				return result;
			/*
			 * get public portions of both keys and compare them
			 */
			Buf1 = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
			result = (Buf1 != null ? Buf1.length : 0) == (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
			if (result)
				result = SBBufferUtils.compareMem(FPublicKeyBlob, 0, Buf1, 0,
						FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
			/*
			 * work with private portions
			 */
			Buf1 = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY), null);
			// The secret property is fetched before this early exit, so it too is released in the
			// finally block when the public parts differ.
			if (!result)
				return result;
			result = (Buf1 != null ? Buf1.length : 0) == (FSecretKeyBlob != null ? FSecretKeyBlob.length : 0);
			if (result)
				result = SBBufferUtils.compareMem(FSecretKeyBlob, 0, Buf1, 0,
						FSecretKeyBlob != null ? FSecretKeyBlob.length : 0);
			return result;
		} finally {
			// Hands the last fetched property buffer to releaseArray through a one-element array,
			// on both normal and early returns.
			final byte[][] b = new byte[1][];
			system.fpc_initialize_array_dynarr(b, 0);
			b[0] = Buf1;
			SBUtils.releaseArray(b);
			Buf1 = b[0];
		}
	}

	/**
	 * Like equals but compares only the public parts, so a public-only key matches the full pair
	 * it came from.
	 */
	public boolean matches(TElCustomCryptoKey Key, TElCPParameters Parameters) {
		boolean result = false;
		byte[] Buf1 = new byte[0];
		try {
			/*
			 * examine the Key type and ensure that it is an EdDSA key
			 */
			if (Key.getAlgorithm() != this.getAlgorithm())
				return result;
			/*
			 * get public portions of both keys and compare them
			 */
			Buf1 = Key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY), null);
			result = (Buf1 != null ? Buf1.length : 0) == (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
			if (result)
				result = SBBufferUtils.compareMem(FPublicKeyBlob, 0, Buf1, 0,
						FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
			return result;
		} finally {
			final byte[][] b = new byte[1][];
			system.fpc_initialize_array_dynarr(b, 0);
			b[0] = Buf1;
			SBUtils.releaseArray(b);
			Buf1 = b[0];
		}
	}

	public void clearPublic() {
		FPublicKeyBlob = new byte[0];
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

	public void clearSecret() {
		FSecretKeyBlob = new byte[0];
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

	/**
	 * clearSecret also resets the copied validity cache, because a verdict from the full pair need
	 * not hold for the public-only copy.
	 */
	public TElCustomCryptoKey clonePublic(TElCPParameters Parameters) {
		final TElCustomCryptoKey result = clone(Parameters);
		((TElBuiltInEdDSACryptoKey) result).clearSecret();
		return result;
	}

	public boolean asyncOperationFinished() {
		return false;
	}

	/**
	 * For the public and secret key properties a stored blob is returned only when it is
	 * non-empty. An absent part yields DefValue's clone, or an empty array when DefValue is null
	 * or empty. Unknown properties go to the base class.
	 */
	public byte[] getKeyProp(byte[] Prop, byte[] DefValue) {
		byte[] result = new byte[0];
		if ((DefValue != null ? DefValue.length : 0) <= 0)
			result = SBUtils.emptyArray();
		else
			result = SBBufferUtils.cloneArray(DefValue);
		if (SBBufferUtils.compareContent(Prop, SBCryptoProv.SB_KEYPROP_EDDSA_STRICT_VALIDATION))
			result = SBCryptoProvUtils.getBufferFromBool(FStrictKeyValidation);
		else if (SBBufferUtils.compareContent(Prop, SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY)) {
			if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > 0)
				result = SBBufferUtils.cloneArray(FPublicKeyBlob);
		} else if (SBBufferUtils.compareContent(Prop, SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY)) {
			if ((FSecretKeyBlob != null ? FSecretKeyBlob.length : 0) > 0)
				result = SBBufferUtils.cloneArray(FSecretKeyBlob);
		} else
			result = super.getKeyProp(Prop, DefValue);
		return result;
	}

	public void setKeyProp(byte[] Prop, byte[] Value) {
		// The cache is cleared even for properties handled by the base class.
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		if (SBBufferUtils.compareContent(Prop, SBCryptoProv.SB_KEYPROP_EDDSA_STRICT_VALIDATION))
			FStrictKeyValidation = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
		else if (SBBufferUtils.compareContent(Prop, SBCryptoProv.SB_KEYPROP_EDDSA_PUBLIC_KEY))
			FPublicKeyBlob = SBBufferUtils.cloneArray(Value);
		else if (SBBufferUtils.compareContent(Prop, SBCryptoProv.SB_KEYPROP_EDDSA_SECRET_KEY))
			FSecretKeyBlob = SBBufferUtils.cloneArray(Value);
		else
			super.setKeyProp(Prop, Value);
	}

	/**
	 * Leaves both blobs null and the strict flag false; the null guards throughout treat a null
	 * blob as an empty one.
	 */
	public TElBuiltInEdDSACryptoKey() {

	}

	/**
	 * Procedure variable whose invoke passes the provider as the single argument and casts the
	 * returned object to this key class.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {

		}

		public CreateProcVar(Object aSelf, String methodName, Class<?>[] aArgs) {
			super(aSelf, methodName, aArgs);
		}

		public CreateProcVar(TMethod aMethod) {
			super(aMethod);
		}

		public final TElBuiltInEdDSACryptoKey invoke(TElCustomCryptoProvider Provider) {
			return (TElBuiltInEdDSACryptoKey) invokeObjectFunc(new Object[] { Provider });
		}
	}

	/**
	 * Binds a procedure variable to the method named create__fpcvirtualclassmethod__ on selfClass,
	 * taking a Class and a provider, and invokes it with Provider.
	 */
	public static TElBuiltInEdDSACryptoKey create(Class<? extends TElCustomCryptoKey> selfClass,
			TElCustomCryptoProvider Provider) {
		final CreateProcVar procVar = new CreateProcVar();
		new CreateProcVar(selfClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class,
				TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
		return procVar.invoke(Provider);
	}

	// looked up by name through the "create" procedure variable
	public static TElBuiltInEdDSACryptoKey create__fpcvirtualclassmethod__(
			Class<? extends TElCustomCryptoKey> selfClass, TElCustomCryptoProvider Provider) {
		TElBuiltInEdDSACryptoKey result = new TElBuiltInEdDSACryptoKey(Provider);
		return result;
	}

	static {
		// The helper it runs is empty, so class loading performs no further constant setup.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
