/*
 * Provides a 16-byte-block, 16-byte-key cipher that runs each block through SBSeed.seedCoding with
 * the key bytes held in FKey. Each constructor can first check the requested algorithm, by number
 * or by OID, through a static helper, and then fixes the block and key size at 16. setKeyMaterial
 * must run before any block call so that FKey holds the caller's key; encryptBlock16 and
 * decryptBlock16 differ only in the direction flag they pass. The static create methods look up a
 * create__fpcvirtualclassmethod__ of the given class by name and parameter types and invoke it,
 * and the class-level queries either forward to the base class or answer with fixed values.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInSEEDSymmetricCrypto extends TElBuiltInSymmetricCrypto {
	/**
	 * Starts as 16 zero bytes until setKeyMaterial overwrites it; the constructors that take an
	 * algorithm replace it with a fresh 16-byte array, and the other two keep this one.
	 */
	protected byte[] FKey  = new byte[16];

	public TElBuiltInSEEDSymmetricCrypto(int anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) {
		super(checkIntAlgorithm(anAlgorithm, aMode));
		FKey = new byte[16];
		// Set after super returns, so the base constructor runs before these sizes are in place.
		FBlockSize = 16;
		FKeySize = 16;
	}

	public TElBuiltInSEEDSymmetricCrypto(byte[] anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) {
		super(checkOidAlgorithm(anAlgorithm, aMode));
		FKey = new byte[16];
		// Keeps the caller's array reference as the OID; it has already matched SB_OID_SEED in
		// checkOidAlgorithm.
		FOID = anAlgorithm;
		FBlockSize = 16;
		FKeySize = 16;
	}

	public TElBuiltInSEEDSymmetricCrypto(TSBBuiltInSymmetricCryptoMode aMode) {
		// Skips any algorithm check and sets no OID; the mode goes to the base unchanged.
		super(aMode);
		FBlockSize = 16;
		FKeySize = 16;
	}

	// Validates the algorithm number before the base constructor runs
	private static TSBBuiltInSymmetricCryptoMode checkIntAlgorithm(int anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) {
		// For example, 28704 passes aMode through unchanged, while 28705 throws error 88081 with
		// the number in the message.
		if (anAlgorithm == 28704) {
			return aMode;
		} else {
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", anAlgorithm);
		}
	}

	// Validates the OID and mode; only modes 0 and 2 are accepted, and CBC is always used
	private static TSBBuiltInSymmetricCryptoMode checkOidAlgorithm(byte[] anOID, TSBBuiltInSymmetricCryptoMode aMode) {
		if (SBBufferUtils.compareContent(anOID, SBConstants.SB_OID_SEED)) {
			switch (aMode.fpcOrdinal()) {
				// The empty case falls through, so a mode with ordinal 0 or 2 reaches the base as
				// cmCBC, and ordinal 1 throws 88076.
				case 0:;
				case 2: return TSBBuiltInSymmetricCryptoMode.cmCBC;
				default: throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
			}
		} else {
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(anOID));
		}
	}

	public void setKeyMaterial(TElCustomCryptoKey aCustomKey) {
		// A null or wrong-length key, such as 24 bytes, throws 88070 before anything is moved, so
		// FKey keeps its previous contents.
		if ((aCustomKey.getValue() == null) || (aCustomKey.getValue().length != 16)) {
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		// Runs before the base call, so FKey already holds the new key when super.setKeyMaterial
		// continues.
		SBBufferUtils.sbMove(aCustomKey.getValue(), 0, FKey, 0, 16);
		super.setKeyMaterial(aCustomKey);
	}

	/**
	 * Reads the in/out values from the one-element arrays, lets the base method update local
	 * copies, then writes both back.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int anAlgorithm, int[] aKeyLen, int[] aBlockLen) {
		int[] keyLen = new int[1];
		int[] blockLen = new int[1];
		keyLen[0] = aKeyLen[0];
		blockLen[0] = aBlockLen[0];
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(ClassType, anAlgorithm, keyLen, blockLen);
		aKeyLen[0] = keyLen[0];
		aBlockLen[0] = blockLen[0];
	}

	/**
	 * Same round trip as the numeric overload, keyed by OID.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> ClassType, byte[] anAlgorithm, int[] aKeyLen, int[] aBlockLen)throws ClassNotFoundException  {
		int[] keyLen = new int[1];
		int[] blockLen = new int[1];
		keyLen[0] = aKeyLen[0];
		blockLen[0] = aBlockLen[0];
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(ClassType, anAlgorithm, keyLen, blockLen);
		aKeyLen[0] = keyLen[0];
		aBlockLen[0] = blockLen[0];
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int anAlgorithm) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(ClassType, anAlgorithm);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int anAlgorithm, int anOpenSSLAlgorithmNumber) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(ClassType, anAlgorithm, anOpenSSLAlgorithmNumber);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> ClassType, byte[] anOID) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(ClassType, anOID);
	}

	protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> ClassType) {
		return TElBuiltInSymmetricCrypto.streamCipher(ClassType);
	}

	/**
	 * Left empty: the block methods pass the raw FKey straight to SBSeed.seedCoding, so this class
	 * keeps no expanded key.
	 */
	protected void expandKeyForEncryption() {
	}

	protected void expandKeyForDecryption() {
	}

	/**
	 * The four 32-bit words of a block come in as one-element arrays. The caller's words change
	 * only after seedCoding returns, with flag 0 selecting encryption.
	 */
	protected void encryptBlock16(int[] block0, int[] block1, int[] block2, int[] block3) {
		int[] l = new int[1];
		int[] h = new int[1];
		int[] c = new int[1];
		int[] d = new int[1];
		l[0] = block0[0];
		h[0] = block1[0];
		c[0] = block2[0];
		d[0] = block3[0];
		SBSeed.seedCoding(l, h, c, d, FKey, (byte)0);
		block0[0] = l[0];
		block1[0] = h[0];
		block2[0] = c[0];
		block3[0] = d[0];
	}

	protected void decryptBlock16(int[] block0, int[] block1, int[] block2, int[] block3) {
		int[] l = new int[1];
		int[] h = new int[1];
		int[] c = new int[1];
		int[] d = new int[1];
		l[0] = block0[0];
		h[0] = block1[0];
		c[0] = block2[0];
		d[0] = block3[0];
		// Flag 1 selects decryption, with the same FKey used for encryption.
		SBSeed.seedCoding(l, h, c, d, FKey, (byte)1);
		block0[0] = l[0];
		block1[0] = h[0];
		block2[0] = c[0];
		block3[0] = d[0];
	}

	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> ClassType) {
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(ClassType);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int anAlgorithm) {
		// Only 28704 counts as supported; any other number gives false.
		return (anAlgorithm == 28704);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int anAlgorithm, int anOpenSSLAlgorithmNumber) {
		// The OpenSSL number is ignored, so the answer depends only on anAlgorithm.
		return (anAlgorithm == 28704);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> ClassType, byte[] anOID) {
		return SBBufferUtils.compareContent(anOID, SBConstants.SB_OID_SEED);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int anAlgorithm, int[] aKeyLen, int[] aBlockLen) {
		// Always 16 and 16, whatever algorithm is named; the incoming array values are
		// overwritten.
		aKeyLen[0] = 16;
		aBlockLen[0] = 16;
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> ClassType, byte[] anAlgorithm, int[] aKeyLen, int[] aBlockLen) {
		aKeyLen[0] = 16;
		aBlockLen[0] = 16;
	}

	public TElBuiltInSEEDSymmetricCrypto() {
	}

	/**
	 * Wraps a method found by name and parameter types, and casts its object result to this class.
	 */
	private static final class IntCreateProcVar extends FpcBaseProcVarType {
		public IntCreateProcVar() {}

		public IntCreateProcVar(Object aSelf, String aMethodName, Class[] aParameterTypes) {
			super(aSelf, aMethodName, aParameterTypes);
		}

		public IntCreateProcVar(TMethod aProcVar) {
			super(aProcVar);
		}

		public final TElBuiltInSEEDSymmetricCrypto invoke(int anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) {
			return (TElBuiltInSEEDSymmetricCrypto)invokeObjectFunc(new Object[] { anAlgorithm, aMode });
		}
	}
	// Dispatches to the create__fpcvirtualclassmethod__ of the given class
	public static TElBuiltInSEEDSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) {
		// An empty holder receives, by deep copy, the method looked up on ClassType. It is then
		// invoked with the algorithm and mode.
		IntCreateProcVar temp_proc_var = new IntCreateProcVar();
		// The type list Class, int, mode mirrors the signature of create__fpcvirtualclassmethod__
		// for the numeric case.
		new IntCreateProcVar(ClassType, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(temp_proc_var);
		return temp_proc_var.invoke(anAlgorithm, aMode);
	}

	public static TElBuiltInSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> ClassType, int anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) {
		// Validation happens in the constructor, so an unsupported number throws here, not in the
		// dispatcher.
		return new TElBuiltInSEEDSymmetricCrypto(anAlgorithm, aMode);
	}

	private static final class BytesCreateProcVar extends FpcBaseProcVarType {
		public BytesCreateProcVar() {}

		public BytesCreateProcVar(Object aSelf, String aMethodName, Class[] aParameterTypes) {
			super(aSelf, aMethodName, aParameterTypes);
		}

		public BytesCreateProcVar(TMethod aProcVar) {
			super(aProcVar);
		}

		public final TElBuiltInSEEDSymmetricCrypto invoke(byte[] anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) {
			return (TElBuiltInSEEDSymmetricCrypto)invokeObjectFunc(new Object[] { anAlgorithm, aMode });
		}
	}
	public static TElBuiltInSEEDSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> ClassType, byte[] anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) throws ClassNotFoundException {
		BytesCreateProcVar temp_proc_var = new BytesCreateProcVar();
		// Class.forName("[B") gives byte[].class, which is why this overload declares
		// ClassNotFoundException.
		new BytesCreateProcVar(ClassType, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(temp_proc_var);
		return temp_proc_var.invoke(anAlgorithm, aMode);
	}

	public static TElBuiltInSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> ClassType, byte[] anAlgorithm, TSBBuiltInSymmetricCryptoMode aMode) {
		// Throws from the constructor if the OID differs from SB_OID_SEED or the mode ordinal is
		// neither 0 nor 2.
		return new TElBuiltInSEEDSymmetricCrypto(anAlgorithm, aMode);
	}

	private static final class ModeCreateProcVar extends FpcBaseProcVarType {
		public ModeCreateProcVar() {}

		public ModeCreateProcVar(Object aSelf, String aMethodName, Class[] aParameterTypes) {
			super(aSelf, aMethodName, aParameterTypes);
		}

		public ModeCreateProcVar(TMethod aProcVar) {
			super(aProcVar);
		}

		public final TElBuiltInSEEDSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode aMode) {
			return (TElBuiltInSEEDSymmetricCrypto)invokeObjectFunc(new Object[] { aMode });
		}
	}
	public static TElBuiltInSEEDSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> ClassType, TSBBuiltInSymmetricCryptoMode aMode) {
		ModeCreateProcVar temp_proc_var = new ModeCreateProcVar();
		// The type list here has only Class and mode, matching the mode-only factory below.
		new ModeCreateProcVar(ClassType, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(temp_proc_var);
		return temp_proc_var.invoke(aMode);
	}

	public static TElBuiltInSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> ClassType, TSBBuiltInSymmetricCryptoMode aMode) {
		// Uses the constructor that does no algorithm check.
		return new TElBuiltInSEEDSymmetricCrypto(aMode);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		// Runs once when the class is loaded; the helper it calls is empty.
		fpc_init_typed_consts_helper();
	}
}
