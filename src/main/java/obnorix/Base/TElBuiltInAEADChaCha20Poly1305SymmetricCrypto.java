/*
 * Encrypts and decrypts with ChaCha20 and a Poly1305 tag, working as a stream cipher on top of
 * TElBuiltInSymmetricCrypto. During encryption, encryptStreamBlock carries the key stream across
 * chunks and collects their ciphertext in FStreamData; the tag over all of it is only made when
 * getTag is next called. During decryption, each chunk is checked on its own by
 * SBChaCha20.aeadDecrypt against the current tag. The AAD, tag and Poly1305 variant are shared
 * state, set either through accessors or through the context-property methods. The static create
 * methods reach the create__fpcvirtualclassmethod__ variants through procedure-variable wrappers.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInAEADChaCha20Poly1305SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Holds the last tag that was computed or set; getTag fills it lazily and hands out a copy,
	 * while setTag overwrites it.
	 */
	protected byte[] FTag = new byte[16];
	
	/**
	 * Goes into every tag computation and every verification; it starts as SBUtils.emptyArray(),
	 * and setAAD replaces it through SBBufferUtils.cloneArray.
	 */
	protected byte[] FAAD;
	
	/**
	 * Passed to both computeTag and aeadDecrypt; setContextProp selects it from the integers 1, 2
	 * or any other value.
	 */
	protected TSBPoly1305Mode FPoly1305Mode;

	// Ciphertext of the message being encrypted under FStreamNonce. A later chunk continues the
	// key stream after it, and the tag over all of it is made when the tag is next read.
	protected java.io.ByteArrayOutputStream FStreamData = new java.io.ByteArrayOutputStream();

	/**
	 * Compared by reference with FNonce to tell whether FStreamData still belongs to the current
	 * nonce; getTag derives its one-time key from this field, not from FNonce.
	 */
	protected byte[] FStreamNonce;

	/**
	 * Set by each encrypted chunk, so getTag recomputes only after new ciphertext; setTag and a
	 * finished computation clear it.
	 */
	protected boolean FTagPending;

	/**
	 * All three parameterized constructors set the same defaults (32-byte key, 16-byte block,
	 * empty AAD, pmDefault); the algorithm argument is not stored.
	 */
	public TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(int aAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) {
		super(aMode);
		FMode = aMode;
		FKeySize = 32;
		FBlockSize = 16;
		FAAD = SBUtils.emptyArray();
		FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}

	public TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(byte[] aAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) {
		super(aMode);
		FMode = aMode;
		FKeySize = 32;
		FBlockSize = 16;
		FAAD = SBUtils.emptyArray();
		FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}

	public TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(TSBBuiltInSymmetricCryptoMode aMode) {
		super(aMode);
		FMode = aMode;
		FKeySize = 32;
		FBlockSize = 16;
		FAAD = SBUtils.emptyArray();
		FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}

	/**
	 * Left empty because the SBChaCha20 calls take the raw key value on every call, so there is no
	 * schedule to prepare.
	 */
	@Override
	protected void expandKeyForEncryption() {
	}

	@Override
	protected void expandKeyForDecryption() {
	}

	/**
	 * Starts a new message: clearing FStreamData makes the next chunk begin at offset 0 of key
	 * stream block 1, and binding FStreamNonce to the current FNonce reference lets
	 * encryptStreamBlock notice a later nonce change.
	 */
	@Override
	public void initializeEncryption() {
		super.initializeEncryption();
		FStreamData.reset();
		FStreamNonce = FNonce;
	}

	/**
	 * The one-element wrapper lets SBUtils.releaseArray replace the reference it was given, and
	 * the result is written back to FAAD before the base class is destroyed.
	 */
	@Override
	public void Destroy() {
		byte[][] _aad = new byte[1][];
		_aad[0] = this.FAAD;
		SBUtils.releaseArray(_aad);
		this.FAAD = _aad[0];
		super.Destroy();
	}

	public final byte[] getAAD() {
			return FAAD;
	}

	public final void setAAD(byte[] value) {
			FAAD = SBBufferUtils.cloneArray(value);
	}

	/**
	 * When a tag is pending, this derives the one-time Poly1305 key from the key and FStreamNonce,
	 * tags FAAD plus all ciphertext collected so far, then zeroes that key.
	 */
	public final byte[] getTag() {
			byte[] result;
			if (FTagPending) {
				byte[] otk = SBChaCha20.polyKey(FKeyMaterial.getValue(), FStreamNonce);
				// Because the whole of FStreamData is tagged, reading the tag in the middle of a
				// message gives the tag for the ciphertext so far; more chunks set the pending
				// flag again, and the next read covers everything.
				System.arraycopy(SBChaCha20.computeTag(otk, FAAD, FStreamData.toByteArray(), FStreamData.size(), FPoly1305Mode), 0, FTag, 0, 16);
				SBBufferUtils.zeroBytes(otk);
				FTagPending = false;
			}
			result = new byte[16];
			for (int i = 0; i <= 15; i++) {
					result[i] = (byte) (FTag[i] & 255);
			}
			return result;
	}

	/**
	 * Reads only the first 16 bytes of value, so a shorter array throws
	 * ArrayIndexOutOfBoundsException; clearing the pending flag keeps a deferred computation from
	 * overwriting the tag supplied here.
	 */
	public final void setTag(byte[] value) {
			FTagPending = false;
			for (int i = 0; i <= 15; i++) {
					FTag[i] = (byte) (value[i] & 255);
			}
	}

	/**
	 * Rejects a null value or any length other than 32 bytes with error 88070 before the base
	 * class keeps the key.
	 */
	@Override
	public void setKeyMaterial(TElCustomCryptoKey key)
	{
		byte[] value = key.getValue();
		if (value == null || value.length != 32) {
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		super.setKeyMaterial(key);
	}

	/**
	 * Always true, matching the class-level streamCipher variant.
	 */
	@Override
	public boolean getIsStreamCipher() {
			return true;
	}

	@Override
	protected void encryptStreamBlock(byte[] inpBuffer, int inpBufferOffset, byte[][] outpBuffer, int outpBufferOffset, int length) {
		byte[] inp = new byte[0];
		byte[] outp = new byte[0];
		try {
			// setNonce stores a fresh copy, so a nonce set since the last chunk starts a new
			// message, as initializeEncryption does.
			if (FStreamNonce != FNonce) {
				FStreamData.reset();
				FStreamNonce = FNonce;
			}
			// Example: if earlier chunks total 100 bytes, skip is 100 % 64 = 36 and the start
			// block is 1 + 100 / 64 = 2. The 36 filler bytes at the front of inp use up key stream
			// bytes that were already spent, so chunk byte 0 is encrypted with message key stream
			// byte 100.
			int skip = FStreamData.size() % 64;
			inp = new byte[skip + length];
			outp = new byte[length];
			SBBufferUtils.sbMove(inpBuffer, inpBufferOffset, inp, skip, length);
			// The message is encrypted from key stream block 1 on, as in aeadEncrypt, and each
			// chunk continues the key stream where the previous chunk stopped. The tag covers
			// every chunk and is made by getTag.
			outp = SBChaCha20.chaCha20Encrypt(FKeyMaterial.getValue(), FNonce, 1 + FStreamData.size() / 64, inp, skip + length);
			SBBufferUtils.sbMove(outp, skip, outpBuffer[0], outpBufferOffset, length);
			// Only the real output after the filler is appended, which keeps FStreamData.size()
			// equal to the message length; that length drives the next skip and start block and is
			// what the tag covers.
			FStreamData.write(outp, skip, length);
			FTagPending = true;
		}  finally {
			// Runs even when encryption throws; the wrappers let SBUtils.releaseArrays replace
			// both references.
			byte[][] _inp = new byte[1][];
			_inp[0] = inp;
			byte[][] _outp = new byte[1][];
			_outp[0] = outp;
			SBUtils.releaseArrays(_inp, _outp);
			inp = _inp[0];
			outp = _outp[0];
		}
	}

	@Override
	protected void decryptStreamBlock(byte[] inpBuffer, int inpBufferOffset, byte[][] outpBuffer, int outpBufferOffset, int length) {
		boolean decryptionPassed;
		byte[] inp = new byte[0];
		byte[] outp = new byte[0];
		try {
			// This path does not touch FStreamData or the pending flag; each chunk is decrypted
			// from its own start under FNonce.
			inp = new byte[length];
			outp = new byte[length];
			SBBufferUtils.sbMove(inpBuffer, inpBufferOffset, inp, 0, length);
			byte[][] _outp = new byte[1][];
			_outp[0] = outp;
			// The tag set before this call must belong to exactly this chunk, because each chunk
			// is verified on its own against the current tag.
			decryptionPassed = SBChaCha20.aeadDecrypt(FKeyMaterial.getValue(), FNonce, inp, length, FAAD, getTag(), FPoly1305Mode, _outp);
			outp = _outp[0];
			// When the check fails, outpBuffer is left unwritten, and error 88074 propagates after
			// the finally block has released the buffers.
			if (!decryptionPassed)
				throw new EElSymmetricCryptoError(88074, "Decryption failed");
			SBBufferUtils.sbMove(outp, 0, outpBuffer[0], outpBufferOffset, length);
		}  finally {
			byte[][] _inp = new byte[1][];
			_inp[0] = inp;
			byte[][] _outp = new byte[1][];
			_outp[0] = outp;
			SBUtils.releaseArrays(_inp, _outp);
			inp = _inp[0];
			outp = _outp[0];
		}
	}

	@Override
	public boolean supportsContextProp(byte[] propName) {
			// Since && binds tighter than ||, the generic nonce and tag-size properties count only
			// when the mode ordinal is 7, while the three ChaCha20-Poly1305 properties count in
			// any mode.
			return SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEAD_NONCE) && (this.getMode().fpcOrdinal() == 7) 
				|| SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE) && (this.getMode().fpcOrdinal() == 7) 
				|| SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD) 
				|| SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG) 
				|| SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE);
	}

	/**
	 * Checks the property names in the same order as supportsContextProp; any name that is not
	 * handled throws error 88076.
	 */
	@Override
	public byte[] getContextProp(byte[] propName, byte[] propValue)
	{
		int intPropValue = 0;
		byte[] result = new byte[0];
		byte[] tag = new byte[16];

		if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEAD_NONCE) && this.getMode().fpcOrdinal() == 7)
		{
			result = this.getNonce();
		}
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE) && this.getMode().fpcOrdinal() == 7)
		{
			result = SBCryptoProvUtils.getBufferFromInteger(this.getTagSize());
		}
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD))
		{
			result = SBBufferUtils.cloneArray(this.getAAD());
		}
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG))
		{
			// The value comes through getTag, so reading this property can trigger the deferred
			// tag computation.
			result = new byte[16];
			tag = this.getTag();
			for (int i = 0; i <= 15; i++)
			{
				result[i] = (byte) (tag[i] & 0xff);
			}
		}
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE))
		{
			// ordinal 1 maps to 1, ordinal 2 to 2, anything else to 0
			switch (getPoly1305Mode().fpcOrdinal())
			{
				case 1:
					intPropValue = 1;
					break;

				case 2:
					intPropValue = 2;
					break;
			}
			// Any ordinal other than 1 or 2 is encoded as 0.
			result = SBCryptoProvUtils.getBufferFromInteger(intPropValue);
		}
		else
		{
			throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
		}

		return result;
	}


	/**
	 * A property name that is not recognized is ignored here, whereas getContextProp throws for
	 * one; setting the tag or the Poly1305 mode requires mode ordinal 7, but AAD is accepted in
	 * any mode.
	 */
	@Override
	public void setContextProp(byte[] propName, byte[] propValue)
	{
		byte[] temp = new byte[16];

		if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEAD_NONCE) && this.getMode().fpcOrdinal() == 7)
		{
			this.setNonce(propValue);
		}
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE) && this.getMode().fpcOrdinal() == 7)
		{
			this.setTagSize(SBCryptoProvUtils.getIntegerPropFromBuffer(propValue, 0));
		}
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD))
		{
			this.setAAD(SBBufferUtils.cloneArray(propValue));
		}
		else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG))
		{
			if (this.getMode().fpcOrdinal() != 7)
				throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");

			// Copies only the first 16 bytes, so a shorter propValue throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i <= 15; i++)
				temp[i] = (byte) (propValue[i] & 255);
	
			this.setTag(temp);
		} else if (SBBufferUtils.compareContent(propName, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE)) {
			if (this.getMode().fpcOrdinal() != 7)
				throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");

			TSBPoly1305Mode newMode;
			// Values 1 and 2 select their variants; every other integer, 0 included, falls back to
			// pmDefault.
			switch(SBCryptoProvUtils.getIntegerPropFromBuffer(propValue, 0)) {
				default: newMode = TSBPoly1305Mode.pmDefault; break;
				case 1:  newMode = TSBPoly1305Mode.pmOpenSSH; break;
				case 2:  newMode = TSBPoly1305Mode.pmSSL; break;
			}
			this.setPoly1305Mode(newMode);
		}
	}

	public TSBPoly1305Mode getPoly1305Mode() {
			return FPoly1305Mode;
	}

	public void setPoly1305Mode(TSBPoly1305Mode value) {
			FPoly1305Mode = value;
	}
	
	/**
	 * Only the field initializers run here, so FTag and FStreamData exist, while FAAD and
	 * FPoly1305Mode stay null and no key or block size is set.
	 */
	public TElBuiltInAEADChaCha20Poly1305SymmetricCrypto() {
	
	}
	
	/**
	 * Empty; the static initializer below calls it when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Wraps a procedure variable; invoke boxes its arguments and casts the returned object to this
	 * class.
	 */
	private static final class CreateIntProcVar extends FpcBaseProcVarType {
		public CreateIntProcVar() {
		
		}
		public CreateIntProcVar(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateIntProcVar(TMethod methodPointer) {
			super(methodPointer);
		}
		public final TElBuiltInAEADChaCha20Poly1305SymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
			Object[] args = {algorithm, mode};
			var result = (TElBuiltInAEADChaCha20Poly1305SymmetricCrypto)invokeObjectFunc(args);
			return result;
		} 
	}
	
	// dispatches to the virtual class method of the given class
	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
		// The wrapper is bound to cls and to the method found by name and parameter types, then
		// deep-copied into result, which performs the call.
		CreateIntProcVar result = new  CreateIntProcVar();
		new CreateIntProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(result);
		return result.invoke(algorithm, mode);
	}

	private static final class CreateModeProcVar extends FpcBaseProcVarType {
		public CreateModeProcVar() {
		
		}
		public CreateModeProcVar(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateModeProcVar(TMethod methodPointer) {
			super(methodPointer);
		}
		public final TElBuiltInAEADChaCha20Poly1305SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
			Object[] args = {mode};
			var result = (TElBuiltInAEADChaCha20Poly1305SymmetricCrypto)invokeObjectFunc(args);
			return result;
		} 
	}
	
	/**
	 * Same steps as above, for the overload that takes only a mode.
	 */
	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode mode) {
		CreateModeProcVar result = new  CreateModeProcVar();
		new CreateModeProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(result);
		return result.invoke(mode);
	}

	private static final class CreateBytesProcVar extends FpcBaseProcVarType {
		public CreateBytesProcVar() {
		
		}
		public CreateBytesProcVar(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}
		public CreateBytesProcVar(TMethod methodPointer) {
			super(methodPointer);
		}
		public final TElBuiltInAEADChaCha20Poly1305SymmetricCrypto invoke(byte[] algorithm, TSBBuiltInSymmetricCryptoMode mode) {
			Object[] args = {algorithm, mode};
			var result = (TElBuiltInAEADChaCha20Poly1305SymmetricCrypto)invokeObjectFunc(args);
			return result;
		}
	}
	
	/**
	 * Same steps as above, for the overload that takes a byte-array algorithm.
	 */
	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] algorithm, TSBBuiltInSymmetricCryptoMode mode) throws ClassNotFoundException {
		CreateBytesProcVar result = new  CreateBytesProcVar();
		new CreateBytesProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(result);
		return result.invoke(algorithm, mode);
	}
	
	/**
	 * Always builds an instance of this class, whatever cls is.
	 */
	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
		return new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(algorithm, mode);
	}

	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode mode) {
		return new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(mode);
	}

	public static TElBuiltInAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] algorithm, TSBBuiltInSymmetricCryptoMode mode) {
		return new TElBuiltInAEADChaCha20Poly1305SymmetricCrypto(algorithm, mode);
	}
	
	/**
	 * Delegates to the base class's static method with the same cls and algorithm.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm) {;
		boolean result;
		result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm);
		return result;
	}
	
	/**
	 * True only for algorithm code 28708.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm) {;
		boolean result;
		try {
			result = false;
			switch (algorithm) {
				case 28708: 
					result = true;
					break;
				default: break;
			}
		} finally {
		}
		return result;
	}
	
	/**
	 * Delegates to the base class's static method with cls, algorithm and key size.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, int keySize) {;
		boolean result;
		result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm, keySize);
		return result;
	}
	
	/**
	 * The initial true is always overwritten: the result holds only when the algorithm is 28708
	 * and the key size is 29462.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, int keySize) {;
		boolean result;
		try {
			result = true;
			if (algorithm == 28708 && keySize == 29462) {
				result = true;
			} else {
				result = false;
			}
		} finally {
		}
		return result;
	}
	
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] algorithm) {;
		boolean result;
		result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm);
		return result;
	}
	
	/**
	 * Matches by content against SB_OID_CHACHA20_ELDOS alone.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] algorithm) {;
		return SBBufferUtils.compareContent(algorithm, SBConstants.SB_OID_CHACHA20_ELDOS);
	}
	
	/**
	 * Passes fresh one-element arrays to the base method and copies what it stores back into the
	 * caller's arrays.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, int[] keySize, int[] blockSize) {
		int keyLen[] = new int[1];
		keyLen[0] = keySize[0];
		int blockLen[] = new int[1];
		blockLen[0] = blockSize[0];
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, keyLen, blockLen);
		keySize[0] = keyLen[0];
		blockSize[0] = blockLen[0];
	}
	
	/**
	 * Reports 32 and 16 for any algorithm, the same values the constructors set.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, int[] keySize, int[] blockSize) {;
		keySize[0] = 32;
		blockSize[0] = 16;
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] algorithm, int[] keySize, int[] blockSize) throws ClassNotFoundException {
		int keyLen[] = new int[1];
		keyLen[0] = keySize[0];
		int blockLen[] = new int[1];
		blockLen[0] = blockSize[0];
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, keyLen, blockLen);
		keySize[0] = keyLen[0];
		blockSize[0] = blockLen[0];
	}
	
	/**
	 * Same fixed 32 and 16 for the byte-array algorithm form.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] algorithm, int[] keySize, int[] blockSize) {;
		keySize[0] = 32;
		blockSize[0] = 16;
	}
	
	/**
	 * Delegates to the base class's static streamCipher with cls.
	 */
	protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> cls) {;
		boolean result;
		result = TElBuiltInSymmetricCrypto.streamCipher(cls);
		return result;
	}
	
	/**
	 * Always true.
	 */
	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls) {;
		boolean result;
		try {
			result = true;
		} finally {
		}
		return result;
	}
}
