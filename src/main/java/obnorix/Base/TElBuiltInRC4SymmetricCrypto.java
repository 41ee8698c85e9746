package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * RC4 stream cipher of the built-in provider, on SBRC4. The key stream runs on across calls: the
 * cipher state is set up from the key when the key is expanded and then advanced by every block.
 * Keys of 1 to 256 bytes are accepted; the default length is 16 bytes.
 */
class TElBuiltInRC4SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	protected TRC4Context FContext = new TRC4Context();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getIsStreamCipher()
	{
		return true;
	}

	/**
	 * The RC4 state depends only on the key, so both directions set it up the same way. Each
	 * expansion restarts the key stream from its beginning.
	 */
	protected void expandKeyForEncryption()
	{
		SBRC4.initialize(FContext, FKeyMaterial.getValue());
	}

	protected void expandKeyForDecryption()
	{
		SBRC4.initialize(FContext, FKeyMaterial.getValue());
	}

	public void setKeyMaterial(TElCustomCryptoKey key)
	{
		byte[] value = key.getValue();
		// The key is checked before the base class sees it, so a rejected key changes nothing.
		if ((value == null) || (value.length < 1) || (value.length > 256))
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		// RC4 takes a key of any length from 1 to 256 bytes
		FKeySize = value.length;
		super.setKeyMaterial(key);
	}

	protected void encryptStreamBlock(byte[] inputBytes, int inputOffset, byte[][] outputBytes, int outputOffset, int count)
	{
		// The input slice is copied so that SBRC4 works from index 0 for exactly count bytes.
		byte[] in = SBBufferUtils.cloneArray(inputBytes, inputOffset, count);
		byte[][] out = new byte[][] { new byte[count] };
		SBRC4.encrypt(FContext, in, out, count);
		// The output is grown when it is null or too short. Only the bytes before outputOffset are
		// carried over. For example, with a 4-byte output, offset 10 and count 5, the new array
		// has 15 bytes: the old 4 bytes first, zeros at indices 4 to 9, and the result at 10 to
		// 14.
		if ((outputBytes[0] == null) || (outputBytes[0].length < outputOffset + count))
		{
			byte[] grown = new byte[outputOffset + count];
			if (outputBytes[0] != null)
				System.arraycopy(outputBytes[0], 0, grown, 0, Math.min(outputBytes[0].length, outputOffset));
			outputBytes[0] = grown;
		}
		SBBufferUtils.sbMove(out[0], 0, outputBytes[0], outputOffset, count);
	}

	protected void decryptStreamBlock(byte[] inputBytes, int inputOffset, byte[][] outputBytes, int outputOffset, int count)
	{
		// RC4 decryption is the same key stream XOR
		encryptStreamBlock(inputBytes, inputOffset, outputBytes, outputOffset, count);
	}

	public TElBuiltInRC4SymmetricCrypto(int keySize, TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		// A key size of 0 or less falls back to the 16-byte default.
		FKeySize = keySize > 0 ? keySize : 16;
		// A block size of 1 lets any number of bytes be processed per call.
		FBlockSize = 1;
	}

	public TElBuiltInRC4SymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		// Only the RC4 OID is accepted. Any other OID throws before a field is set.
		if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RC4))
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
		FOID = oid;
		FKeySize = 16;
		FBlockSize = 1;
	}

	public TElBuiltInRC4SymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode)
	{
		super(mode);
		FKeySize = 16;
		FBlockSize = 1;
	}

	public TElBuiltInRC4SymmetricCrypto()
	{
	}

	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls)
	{
		return true;
	}

	/**
	 * The algorithm argument is not consulted; RC4 always reports 16 and 1.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, int[] keyLength, int[] blockLength)
	{
		keyLength[0] = 16;
		blockLength[0] = 1;
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] oid, int[] keyLength, int[] blockLength)
	{
		keyLength[0] = 16;
		blockLength[0] = 1;
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] oid)
	{
		return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RC4);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm)
	{
		return algorithm == SBConstants.SB_ALGORITHM_CNT_RC4;
	}

	/**
	 * The mode is ignored, because RC4 has no modes of operation.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, int mode)
	{
		return algorithm == SBConstants.SB_ALGORITHM_CNT_RC4;
	}

	public static TElBuiltInRC4SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls, int keySize, TSBBuiltInSymmetricCryptoMode mode)
	{
		// The create methods call the create__fpcvirtualclassmethod__ with these parameter types
		// through cls, so a subclass can supply its own. A result that is not an RC4 object fails
		// the cast in invoke.
		return new ProcVarCreateIntMode(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class }).invoke(keySize, mode);
	}

	public static TElBuiltInRC4SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new ProcVarCreateMode(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).invoke(mode);
	}

	public static TElBuiltInRC4SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new ProcVarCreateBytesMode(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class }).invoke(oid, mode);
	}

	public static TElBuiltInRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, int keySize, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRC4SymmetricCrypto(keySize, mode);
	}

	public static TElBuiltInRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRC4SymmetricCrypto(mode);
	}

	public static TElBuiltInRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRC4SymmetricCrypto(oid, mode);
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

		public final TElBuiltInRC4SymmetricCrypto invoke(int keySize, TSBBuiltInSymmetricCryptoMode mode)
		{
			return TElBuiltInRC4SymmetricCrypto.class.cast(invokeObjectFunc(new Object[] { keySize, mode }));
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

		public final TElBuiltInRC4SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode)
		{
			return TElBuiltInRC4SymmetricCrypto.class.cast(invokeObjectFunc(new Object[] { mode }));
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

		public final TElBuiltInRC4SymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode)
		{
			return TElBuiltInRC4SymmetricCrypto.class.cast(invokeObjectFunc(new Object[] { oid, mode }));
		}
	}
}
