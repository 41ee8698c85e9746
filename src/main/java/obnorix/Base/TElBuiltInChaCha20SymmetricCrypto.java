/*
 * Wraps ChaCha20 as a built-in symmetric crypto engine. The constructors fix a 32-byte key and a
 * 64-byte block, and setKeyMaterial accepts only 32-byte keys. The stream-block methods pass the
 * key, the nonce held by the base class, the counter and the data to SBChaCha20. The nonce, tag
 * size and counter can also be read and written as context properties, chosen by comparing
 * byte-array IDs. Class-level queries come in two forms: plain static methods that delegate to
 * TElBuiltInSymmetricCrypto, and __fpcvirtualclassmethod__ variants that give this class's own
 * answers.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInChaCha20SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	static
	{
		// Runs once when the class loads; the helper it calls has an empty body in this class.
		fpc_init_typed_consts_helper();
	}

	public int getCounter() {
		return FCounter;
	}

	public boolean getIsStreamCipher() {
		return true;
	}


	public void setCounter(int counter) {
		FCounter = counter;
	}

	/**
	 * Block counter passed unchanged to every SBChaCha20 call; constructors start it at 0, and
	 * only setCounter or the counter context property change it, never the encrypt or decrypt
	 * paths.
	 */
	protected int FCounter;

	/**
	 * No key schedule is built; each block call hands the raw bytes from FKeyMaterial straight to
	 * SBChaCha20, so both expand methods stay empty.
	 */
	protected void expandKeyForEncryption()
	{
	}

	protected void expandKeyForDecryption()
	{
	}

	/**
	 * Encrypts count bytes using the current key, nonce and counter; outputBytes is a one-element
	 * holder so the result array itself can be replaced.
	 */
	protected void encryptStreamBlock(byte[] inputBytes, int inputOffset, byte[][] outputBytes, int outputOffset, int count)
	{
		// With both offsets zero, the array returned by SBChaCha20 replaces outputBytes[0]
		// outright, so the caller's previous output array is not written into.
		if (inputOffset == 0 && outputOffset == 0)
			outputBytes[0] = SBChaCha20.chaCha20Encrypt(FKeyMaterial.getValue(), FNonce, FCounter, inputBytes, count);
		else
		{
			// Starting from empty arrays keeps the finally block from seeing null if an allocation
			// fails.
			byte[] iBytes = new byte[0];
			byte[] oBytes = new byte[0];
			try { 
				iBytes = new byte[count];
				oBytes = new byte[count];
				// Example: inputOffset 16 and count 48 copy input bytes 16..63 into iBytes 0..47,
				// which are then encrypted from position 0.
				SBBufferUtils.sbMove(inputBytes, inputOffset, iBytes, 0, count);
				oBytes = SBChaCha20.chaCha20Encrypt(FKeyMaterial.getValue(), FNonce, FCounter, iBytes, count);
				// The result is copied into the existing outputBytes[0], which must already hold
				// at least outputOffset + count bytes.
				SBBufferUtils.sbMove(oBytes, 0, outputBytes[0], outputOffset, count);
			}
			finally
			{
				SBUtils.releaseArrays(new byte[][]{iBytes}, new byte[][]{oBytes});
			}
		}
	}

	/**
	 * Same two paths as encryptStreamBlock, calling chaCha20Decrypt instead.
	 */
	protected void decryptStreamBlock(byte[] inputBytes, int inputOffset, byte[][] outputBytes, int outputOffset, int count)
	{
		if (inputOffset == 0 && outputOffset == 0)
			outputBytes[0] = SBChaCha20.chaCha20Decrypt(FKeyMaterial.getValue(), FNonce, FCounter, inputBytes, count);
		else
		{
			byte[] iBytes = new byte[0];
			byte[] oBytes = new byte[0];
			try { 
				iBytes = new byte[count];
				oBytes = new byte[count];
				SBBufferUtils.sbMove(inputBytes, inputOffset, iBytes, 0, count);
				oBytes = SBChaCha20.chaCha20Decrypt(FKeyMaterial.getValue(), FNonce, FCounter, iBytes, count);
				SBBufferUtils.sbMove(oBytes, 0, outputBytes[0], outputOffset, count);
			}
			finally
			{
				SBUtils.releaseArrays(new byte[][]{iBytes}, new byte[][]{oBytes});
			}
		}
	}

	public TElBuiltInChaCha20SymmetricCrypto(int keySize, TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FMode = mode;
		// ChaCha20 takes a 32-byte key and produces keystream in 64-byte blocks.
		super.FKeySize = 32;
		super.FBlockSize = 64;
		FCounter = 0;
	}

	public TElBuiltInChaCha20SymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FMode = mode;
		super.FKeySize = 32;
		super.FBlockSize = 64;
		FCounter = 0;
	}

	public TElBuiltInChaCha20SymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FMode = mode;
		super.FKeySize = 32;
		super.FBlockSize = 64;
		FCounter = 0;
	}

	/**
	 * Reports this class as a stream cipher, matching getIsStreamCipher.
	 */
	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls)
	{
		return true;
	}

	/**
	 * Both overloads give the same fixed lengths through the one-element out arrays: 32 for the
	 * key and 64 for the block.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls,int keySize, int[] keyLength, int[] blockLength)
	{
		keyLength[0] = 32;
		blockLength[0] = 64;
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls,byte[] oid, int[] keyLength, int[] blockLength)
	{
		keyLength[0] = 32;
		blockLength[0] = 64;
	}

	/**
	 * Supported only when the given OID matches SB_OID_CHACHA20_ELDOS byte for byte.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls,byte[] oid)
	{
		boolean result;
		result = SBBufferUtils.compareContent(oid, SBConstants.SB_OID_CHACHA20_ELDOS);
		return result;
	}

	/**
	 * Needs the algorithm code to match and the mode code to differ from the one excluded value.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls,int algorithm, int mode)
	{
		boolean result;
		result = algorithm == 28708 && mode != 29462;
		return result;
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls,int algorithm)
	{
		boolean result;
		result = algorithm == 28708;
		return result;
	}

	public boolean supportsContextProp(byte[] propID)
	{
		// IDs are compared by content, so a fresh array with the same bytes as a constant still
		// matches.
		return SBBufferUtils.compareContent(propID, SBCryptoProv.SB_CTXPROP_AEAD_NONCE) || SBBufferUtils.compareContent(propID, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE) || SBBufferUtils.compareContent(propID, SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER);
	}

	public byte[] getContextProp(byte[] propID, byte[] index)
	{
		byte[] result = new byte[0];
		// Checks the nonce, then the tag size, then the counter; any other ID falls through and
		// returns the empty array. Example: with the counter set to 5, the counter ID yields
		// getBufferFromInteger(5).
		if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
		{
			if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
			{
				if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))
					result = SBCryptoProvUtils.getBufferFromInteger(getCounter());
			}
			else
				result = SBCryptoProvUtils.getBufferFromInteger(getTagSize());
		}
		else
			result = getNonce();
		return result;
	}

	public void setContextProp(byte[] propID, byte[] propValue)
	{
		// Same lookup order as getContextProp; an unrecognised ID is ignored without an error.
		if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
		{
			if (!SBBufferUtils.compareContent(propID, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
			{
				if (SBBufferUtils.compareContent(propID, SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))
					setCounter(SBCryptoProvUtils.getIntegerPropFromBuffer(propValue, 0));
			}
			else
				setTagSize(SBCryptoProvUtils.getIntegerPropFromBuffer(propValue, 0));
		}
		else
			setNonce(propValue);
	}

	public void setKeyMaterial(TElCustomCryptoKey key)
	{
		// A null key fails here with a NullPointerException before the length check runs.
		byte[] value = key.getValue();
		// Rejects null values and any length other than 32, for example a 16-byte key, before the
		// base class stores the key.
		if (value == null || value.length != 32)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		super.setKeyMaterial(key);
	}

	/**
	 * Does no setup of its own, so FCounter keeps the Java default of 0 and the key and block
	 * sizes stay as the base class leaves them.
	 */
	public TElBuiltInChaCha20SymmetricCrypto()
	{
		
	}

	public static TElBuiltInChaCha20SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls,int keySize, TSBBuiltInSymmetricCryptoMode mode)
	{
		// Builds a procedure variable bound to cls and the factory name with matching parameter
		// types, then invokes it with the arguments.
		return new ProcVarCreateIntMode(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class , int.class , TSBBuiltInSymmetricCryptoMode.class}).invoke(keySize, mode);
	}

	public static TElBuiltInChaCha20SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls,TSBBuiltInSymmetricCryptoMode mode)
	{
		return new ProcVarCreateMode(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class , TSBBuiltInSymmetricCryptoMode.class}).invoke(mode);
	}

	public static TElBuiltInChaCha20SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls,byte[] oid, TSBBuiltInSymmetricCryptoMode mode) throws ClassNotFoundException
	{
		// "[B" is the JVM class name of byte[], needed to pick the overload that takes an OID; the
		// call can throw ClassNotFoundException.
		return new ProcVarCreateBytesMode(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class , Class.forName("[B") , TSBBuiltInSymmetricCryptoMode.class}).invoke(oid, mode);
	}

	private final static class ProcVarCreateIntMode extends FpcBaseProcVarType
	{
		public ProcVarCreateIntMode()
		{
		}
	
		public ProcVarCreateIntMode(Object _Self, String _ProcName, Class[] _Params)
		{
			super(_Self, _ProcName, _Params);
		}
	
		public ProcVarCreateIntMode(TMethod m)
		{
			super(m);
		}
	
		public final TElBuiltInChaCha20SymmetricCrypto invoke(int keySize, TSBBuiltInSymmetricCryptoMode mode)
		{
			// Boxes the arguments in declaration order; the cast below throws ClassCastException
			// if the factory returns another type.
			Object obj = invokeObjectFunc(new Object[]{keySize, mode});
			return TElBuiltInChaCha20SymmetricCrypto.class.cast(obj);
		}
	}

	private final static class ProcVarCreateMode extends FpcBaseProcVarType
	{
		public ProcVarCreateMode()
		{
		}
	
		public ProcVarCreateMode(Object _Self, String _ProcName, Class[] _Params)
		{
			super(_Self, _ProcName, _Params);
		}
	
		public ProcVarCreateMode(TMethod m)
		{
			super(m);
		}
	
		public final TElBuiltInChaCha20SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode)
		{
			Object obj = invokeObjectFunc(new Object[]{mode});
			return TElBuiltInChaCha20SymmetricCrypto.class.cast(obj);
		}
	}

	private final static class ProcVarCreateBytesMode extends FpcBaseProcVarType
	{
		public ProcVarCreateBytesMode()
		{
		}
	
		public ProcVarCreateBytesMode(Object _Self, String _ProcName, Class[] _Params)
		{
			super(_Self, _ProcName, _Params);
		}
	
		public ProcVarCreateBytesMode(TMethod m)
		{
			super(m);
		}
	
		public final TElBuiltInChaCha20SymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
		{
			Object obj = invokeObjectFunc(new Object[]{oid, mode});
			return TElBuiltInChaCha20SymmetricCrypto.class.cast(obj);
		}
	}

	/**
	 * Factories reached through the procedure variables; each calls the constructor with the same
	 * arguments.
	 */
	public static TElBuiltInChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls,int keySize, TSBBuiltInSymmetricCryptoMode mode)
	{
		TElBuiltInChaCha20SymmetricCrypto result;
		result = new TElBuiltInChaCha20SymmetricCrypto(keySize, mode);
		return result;
	}

	public static TElBuiltInChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls,TSBBuiltInSymmetricCryptoMode mode)
	{
		TElBuiltInChaCha20SymmetricCrypto result;
		result = new TElBuiltInChaCha20SymmetricCrypto(mode);
		return result;
	}

	public static TElBuiltInChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls,byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		TElBuiltInChaCha20SymmetricCrypto result;
		result = new TElBuiltInChaCha20SymmetricCrypto(oid, mode);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * These plain static versions forward to the matching TElBuiltInSymmetricCrypto method with
	 * the same class argument.
	 */
	protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> cls)
	{
		boolean result;
		result = TElBuiltInSymmetricCrypto.streamCipher(cls);
		return result;
	}

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls,int keySize, int[] keyLength, int[] blockLength)
	{
		// Works on temporary one-element copies and writes both values back afterwards, so the
		// caller's arrays receive whatever the base method set.
		int[] keyLength_ = new int[]{keyLength[0]};
		int[] blockLength_ = new int[]{blockLength[0]};
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, keySize, keyLength_, blockLength_);
		keyLength[0] = keyLength_[0];
		blockLength[0] = blockLength_[0];
	}

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls,byte[] oid, int[] keyLength, int[] blockLength) throws ClassNotFoundException
	{
		// Same copy-in, copy-out pattern as the key-size overload, but also declares
		// ClassNotFoundException.
		int[] keyLength_ = new int[]{keyLength[0]};
		int[] blockLength_ = new int[]{blockLength[0]};
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, oid, keyLength_, blockLength_);
		keyLength[0] = keyLength_[0];
		blockLength[0] = blockLength_[0];
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls,byte[] oid)
	{
		boolean result;
		result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, oid);
		return result;
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls,int algorithm, int mode)
	{
		boolean result;
		result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm, mode);
		return result;
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls,int algorithm)
	{
		boolean result;
		result = TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm);
		return result;
	}

}
