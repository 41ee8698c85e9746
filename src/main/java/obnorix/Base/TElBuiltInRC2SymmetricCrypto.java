/*
 * Implements the RC2 block cipher on top of TElBuiltInSymmetricCrypto by overriding its key
 * expansion and 8-byte block hooks. A cipher can be built from the integer identifier 28676, from
 * the SB_OID_RC2_CBC OID (forced to CBC mode), or from a bare mode, and each of these paths sets
 * an 8-byte block size. setKeyMaterial checks the key and IV lengths before handing the key to the
 * base class. expandKeyForEncryption and expandKeyForDecryption then fill FKey from that key, and
 * encryptBlock8 and decryptBlock8 pass FKey to SBRC2 for each block. The static create,
 * getDefaultKeyAndBlockLengths and isAlgorithmSupported methods each pair a public entry with a
 * per-class __fpcvirtualclassmethod__ variant.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInRC2SymmetricCrypto extends TElBuiltInSymmetricCrypto
{

	/**
	 * Reflective handle for the creation method taking an integer algorithm and a mode; invoke
	 * boxes both arguments and casts the result.
	 */
	private static final class ProcVarCreate1037 extends FpcBaseProcVarType
	{
		public ProcVarCreate1037()
		{
		};

		public ProcVarCreate1037(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public ProcVarCreate1037(TMethod method)
		{
			super(method);
		}

		public final TElBuiltInRC2SymmetricCrypto invoke(int algorithm,
			TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInRC2SymmetricCrypto) invokeObjectFunc(new Object[] { algorithm, mode });
		}

	}

	/**
	 * Same as ProcVarCreate1037, but for the overload taking an OID byte array.
	 */
	private static final class ProcVarCreate1047 extends FpcBaseProcVarType
	{
		public ProcVarCreate1047()
		{
		};

		public ProcVarCreate1047(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public ProcVarCreate1047(TMethod method)
		{
			super(method);
		}

		public final TElBuiltInRC2SymmetricCrypto invoke(byte [] algorithmOID,
			TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInRC2SymmetricCrypto) invokeObjectFunc(new Object[] { algorithmOID, mode });
		}

	}

	/**
	 * Handle for the overload taking only a mode.
	 */
	private static final class ProcVarCreate1057 extends FpcBaseProcVarType
	{
		public ProcVarCreate1057()
		{
		};

		public ProcVarCreate1057(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public ProcVarCreate1057(TMethod method)
		{
			super(method);
		}

		public final TElBuiltInRC2SymmetricCrypto invoke(
			TSBBuiltInSymmetricCryptoMode mode)
		{
			return (TElBuiltInRC2SymmetricCrypto) invokeObjectFunc(new Object[] { mode });
		}

	}

	/**
	 * Expanded key schedule of 64 16-bit words, filled by SBRC2.expandKey and read by every block
	 * call; the integer and OID constructors allocate it again, while the mode-only constructor
	 * relies on this initializer.
	 */
	protected short [] FKey = new short [64];

	public static TElBuiltInRC2SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> _Cls ,
		int algorithm,
		TSBBuiltInSymmetricCryptoMode mode)
	{
		ProcVarCreate1037 _v = new ProcVarCreate1037();
		// The target method is looked up by name on _Cls with the parameter types (Class, int,
		// mode) and copied into _v before the call.
		ProcVarCreate1037 ___v = new ProcVarCreate1037
			(_Cls
			,"create__fpcvirtualclassmethod__"
			, new Class[] { Class.class,Integer.TYPE
				,TSBBuiltInSymmetricCryptoMode.class});
		___v.fpcDeepCopy(_v);
		return _v.invoke(algorithm, mode);
	}
	public static TElBuiltInRC2SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> _Cls ,
		byte [] algorithmOID,
		TSBBuiltInSymmetricCryptoMode mode) throws ClassNotFoundException
	{
		ProcVarCreate1047 _v = new ProcVarCreate1047();
		// "[B" is the JVM name of the byte[] class, and its Class.forName lookup is why this
		// overload declares ClassNotFoundException.
		ProcVarCreate1047 ___v = new ProcVarCreate1047
			(_Cls
			,"create__fpcvirtualclassmethod__"
			, new Class[] { Class.class,Class.forName("[B")
				,TSBBuiltInSymmetricCryptoMode.class});
		___v.fpcDeepCopy(_v);
		return _v.invoke(algorithmOID, mode);
	}
	public static TElBuiltInRC2SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> _Cls ,
		TSBBuiltInSymmetricCryptoMode mode)
	{
		ProcVarCreate1057 _v = new ProcVarCreate1057();
		ProcVarCreate1057 ___v = new ProcVarCreate1057
			(_Cls
			,"create__fpcvirtualclassmethod__"
			, new Class[] { Class.class,TSBBuiltInSymmetricCryptoMode.class});
		___v.fpcDeepCopy(_v);
		return _v.invoke(mode);
	}
	public static TElBuiltInRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
		int algorithm,
		TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRC2SymmetricCrypto(algorithm,mode);
	}
	public static TElBuiltInRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
		byte [] algorithmOID,
		TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRC2SymmetricCrypto(algorithmOID,mode);
	}
	public static TElBuiltInRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
		TSBBuiltInSymmetricCryptoMode mode)
	{
		return new TElBuiltInRC2SymmetricCrypto(mode);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
		int algorithm,
		int [] keyLength, 
		int[] blockLength)
	{
		// Fixed defaults whatever the algorithm: a 16-byte key, which is also the largest
		// setKeyMaterial accepts, and an 8-byte block.
		keyLength[0] = 16;
		blockLength[0] = 8;
	}
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
		byte [] algorithmOID,
		int [] keyLength, 
		int[] blockLength)
	{
		// Same defaults for the OID form; the OID itself is not checked here.
		keyLength[0] = 16;
		blockLength[0] = 8;
	}
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
		int algorithm,
		int [] keyLength, 
		int[] blockLength)
	{
		// Delegates to the base class static method, passing _Cls along.
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(_Cls, algorithm, keyLength, blockLength);
	}
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
		byte [] algorithmOID,
		int [] keyLength, 
		int[] blockLength) throws ClassNotFoundException
	{
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(_Cls, algorithmOID, keyLength, blockLength);
	}
protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
	byte [] algorithmOID)
	{
	    // Only content equal to SB_OID_RC2_CBC is accepted.
	    return SBBufferUtils.compareContent(algorithmOID, SBConstants.SB_OID_RC2_CBC);
	}
	
	// 28676 is the RC2 algorithm identifier
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
	int algorithm) {
		return algorithm == 28676;
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
	int algorithm, int mode) {
		// The mode argument is ignored; only the identifier decides.
		return algorithm == 28676;
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
	int algorithm) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_Cls, algorithm);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
	int algorithm, int mode) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_Cls, algorithm, mode);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> _Cls,
	byte [] algorithmOID) {
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_Cls, algorithmOID);
	}

	protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> _Cls) {
		return TElBuiltInSymmetricCrypto.streamCipher(_Cls);
	}

	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _Cls) {
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(_Cls);
	}
@Override
protected  void  decryptBlock8(
		int [] block,
		int [] blockIV)
	{
		int [] block8Before;
		int [] block8BeforeIV;
		// block and blockIV are copied into fresh one-element arrays, SBRC2 works on those, and
		// the results reach the caller's arrays only through the writes after it returns.
		block8Before = new int[1];
		block8BeforeIV = new int[1];
	    block8Before[0] = block[0];
	    block8BeforeIV[0] = blockIV[0];
	    SBRC2.decrypt(block8Before, block8BeforeIV, FKey);
		block[0] = block8Before[0];
	    blockIV[0] = block8BeforeIV[0];
	}
	
	@Override
	protected  void  encryptBlock8(
		int [] block,
		int [] blockIV)
	{
		int [] block8Before;
		int [] block8BeforeIV;
		// Same copy-in, copy-out steps as decryptBlock8, with SBRC2.encrypt instead.
		block8Before = new int[1];
		block8BeforeIV = new int[1];
	    block8Before[0] = block[0];
	    block8BeforeIV[0] = blockIV[0];
	    SBRC2.encrypt(block8Before, block8BeforeIV, FKey);
		block[0] = block8Before[0];
	    blockIV[0] = block8BeforeIV[0];
	}
	
	@Override
	protected  void  expandKeyForDecryption()
	
	{
	    // Both directions build the same schedule, so decryption repeats the encryption expansion;
	    // FKeyMaterial must already be set through setKeyMaterial.
	    SBRC2.expandKey(FKeyMaterial.getValue(), FKey);
	}
	
	@Override
	protected  void  expandKeyForEncryption()
	
	{
	    SBRC2.expandKey(FKeyMaterial.getValue(), FKey);
	}
	@Override
	public  void  setKeyMaterial(
		TElCustomCryptoKey key)
	    
	{
		// A null IV counts as length 0.
		int len = 0;
		if(key.getIV() != null){
			len = key.getIV().length;
		}
	    // The IV must be absent or exactly one 8-byte block: length 8 passes, while 12 throws
	    // 88070.
	    if ((len != 0) && (len != 8))
	    {
	        throw new EElSymmetricCryptoError(88070, "Invalid key material");
	    }
		// The key must be 1 to 16 bytes: 5 and 16 pass, while 0 or 17 throw 88070; every check
		// runs before super.setKeyMaterial, so a rejected key is never handed on.
		if(key.getValue() == null || key.getValue().length < 1){
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		if(key.getValue() != null && key.getValue().length > 16){
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
	    super.setKeyMaterial(key);
	}
	

	public  TElBuiltInRC2SymmetricCrypto()
	{
	}

	public  TElBuiltInRC2SymmetricCrypto(
		int algorithm,
		TSBBuiltInSymmetricCryptoMode mode)
	{
	    // Java requires the super call first, so the identifier is tested once to pick the mode
	    // passed up and again below, where any other value throws 88081 after the base constructor
	    // has run.
	    super((algorithm == 28676) ? mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
	    if (algorithm == 28676)
	    {
	        FKey = new short[64];
	        FBlockSize = 8;
	    }
	    else
	    {
	        throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", (Object)(algorithm));
	    }
	}
	
	public  TElBuiltInRC2SymmetricCrypto(
		byte [] algorithmOID,
		TSBBuiltInSymmetricCryptoMode mode)
	{
	    // checkOidMode runs before the base constructor and can already throw 88076 for an RC2 OID
	    // with a bad mode.
	    super(checkOidMode(algorithmOID, mode));
	    if (SBBufferUtils.compareContent(algorithmOID, SBConstants.SB_OID_RC2_CBC))
	    {
	        FKey = new short[64];
	        // The OID array is stored as given.
	        FOID = algorithmOID;
	        FBlockSize = 8;
	    }
	    else
	    {
	        throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", (Object)(SBStrUtils.oidToStr(algorithmOID)));
	    }
	}
	
	public  TElBuiltInRC2SymmetricCrypto(
		TSBBuiltInSymmetricCryptoMode mode)
	{
	    // No algorithm is checked here and FOID is left unset; FKey keeps its field initializer.
	    super(mode);
	    FBlockSize = 8;
	}
	

static {
	fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper()
{
}

private static TSBBuiltInSymmetricCryptoMode checkOidMode(
		byte [] algorithmOID,
		TSBBuiltInSymmetricCryptoMode mode)
	{
	    TSBBuiltInSymmetricCryptoMode result;
	    // For RC2-CBC, ordinal 0 is mapped to cmCBC as well, so the base class receives CBC for
	    // this OID; any other OID gets cmDefault here, and the calling constructor then rejects it
	    // with 88081.
	    if (SBBufferUtils.compareContent(algorithmOID, SBConstants.SB_OID_RC2_CBC))
	    {
	        // only the default mode (0) or CBC (2) are accepted
	        if ((mode.fpcOrdinal() == 0) || (mode.fpcOrdinal() == 2))
	        {
	            result = TSBBuiltInSymmetricCryptoMode.cmCBC;
	        }
	        else
	        {
	            throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
	        }
	    }
	    else
	    {
	        result = TSBBuiltInSymmetricCryptoMode.cmDefault;
	    }
	    return result;
	}


}
