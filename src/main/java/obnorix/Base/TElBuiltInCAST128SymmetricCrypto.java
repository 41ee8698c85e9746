/*
 * Provides a CAST-128 block cipher with a 16-byte key and an 8-byte block on top of
 * TElBuiltInSymmetricCrypto, which receives the key material and calls back into this class to
 * expand the key and to process single blocks. setKeyMaterial checks sizes before handing the key
 * to the base class, and the expandKey methods later fill FKey from that stored key. encryptBlock8
 * and decryptBlock8 both read FKey, so the key must be expanded before any block is processed. The
 * static create methods build a procedure variable bound to a class and an overload of
 * create__fpcvirtualclassmethod__, which then calls one of the three constructors.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInCAST128SymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Expanded key schedule of 32 ints, written by SBCAST128.expandKey and read by every block
	 * operation.
	 */
	protected int [] FKey = new int[32];
	
	static
	{
		// fpc_init_typed_consts_helper has an empty body, so this initializer only makes that
		// call.
		fpc_init_typed_consts_helper();
	}
	
	// set key material, that is IV and key
	public void setKeyMaterial(TElCustomCryptoKey key)
	{
		// The IV is optional: a null or empty IV passes, and any other IV must be exactly 16 / 2 =
		// 8 bytes, so an 8-byte IV is accepted and a 16-byte one is rejected.
		byte [] iv = key.getIV();
		int iv_size = iv != null ? iv.length : 0;
		
		if ((iv_size != 0) && (iv_size != 16 / 2))
		{
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		
		
		// The key has no optional form: null or any length other than 128 / 8 = 16 bytes is
		// rejected, so a 32-byte key throws here.
		byte [] value = key.getValue();
		if ((value == null) || (value.length != 128 / 8))
		{
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		}
		
		
		// The base class stores the key only after both checks pass, so a rejected key leaves the
		// previous key material in place.
		super.setKeyMaterial(key);
	}
	
	protected void encryptBlock8(int [] aValue, int [] aIV)
	{
		// work on copies of the by-reference values and write them back afterwards
		int [] valueCopy = { aValue[0] };
		int [] ivCopy = { aIV[0] };
		// encrypt16 gets both ints and the expanded key, and its results are copied back into the
		// caller's single-element arrays.
		SBCAST128.encrypt16(valueCopy, ivCopy, FKey);
		aValue[0] = valueCopy[0];
		aIV[0] = ivCopy[0];
	}
	
	protected void decryptBlock8(int [] aValue, int [] aIV)
	{
		// work on copies of the by-reference values and write them back afterwards
		int [] valueCopy = { aValue[0] };
		int [] ivCopy = { aIV[0] };
		// Reads the same FKey as encryption, which is why both expandKey methods build it the same
		// way.
		SBCAST128.decrypt16(valueCopy, ivCopy, FKey);
		aValue[0] = valueCopy[0];
		aIV[0] = ivCopy[0];
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _cls, byte [] aAlgorithmOID)
	{
		boolean result;
		// Only the CAST5-CBC OID is recognised; any other OID returns false.
		result = SBBufferUtils.compareContent(aAlgorithmOID, SBConstants.SB_OID_CAST5_CBC);
		return result;
	}
	
	
	protected void expandKeyForEncryption()
	{
		// Overwrites FKey from the stored key value, which setKeyMaterial has already limited to
		// 16 bytes.
		SBCAST128.expandKey(FKeyMaterial.getValue() , FKey);
	}
	
	protected void expandKeyForDecryption()
	{
		SBCAST128.expandKey(FKeyMaterial.getValue() , FKey);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _cls, int aKeyType, int [] aKeyLength, int [] aBlockLength)
	{
		// Both overloads ignore the key type or OID and always report a 16-byte key and a 128 / 8
		// / 2 = 8-byte block.
		aKeyLength[0] = 128 / 8;
		aBlockLength[0] = 128 / 8 / 2;
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _cls, byte [] aAlgorithmOID, int [] aKeyLength, int [] aBlockLength)
	{
		aKeyLength[0] = 128 / 8;
		aBlockLength[0] = 128 / 8 / 2;
	}
	
	public TElBuiltInCAST128SymmetricCrypto(int aAlgorithm, TSBBuiltInSymmetricCryptoMode aMode)
	{
		// The base constructor has to run first, so an unknown algorithm still reaches it with
		// cmDefault and only fails on the next line.
		super((aAlgorithm == 28691) ? aMode : TSBBuiltInSymmetricCryptoMode.cmDefault);
		if (aAlgorithm != 28691)
		{
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", aAlgorithm);
		}
		
		
		FKey = new int[32];
		
		FBlockSize = 8;
		FKeySize = 16;
	}
	
	private static TSBBuiltInSymmetricCryptoMode checkOidAndMode(byte [] aOID, TSBBuiltInSymmetricCryptoMode aMode)
	{
		TSBBuiltInSymmetricCryptoMode result;
		if (SBBufferUtils.compareContent(aOID, SBConstants.SB_OID_CAST5_CBC))
		{
			
			// Ordinals 0 and 2 both become cmCBC, so the base class never receives any other mode
			// for this OID.
			int modeOrdinal = aMode.fpcOrdinal();
			
			if ((modeOrdinal == 0) || (modeOrdinal == 2))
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
			// Runs inside the argument to super, so a wrong OID or mode throws before any
			// base-class state is built.
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(aOID));
		}
		return result;
	}
	
	
	public TElBuiltInCAST128SymmetricCrypto(byte [] aOID, TSBBuiltInSymmetricCryptoMode aMode)
	{
		super(checkOidAndMode(aOID, aMode));
		FKey = new int[32];
		
		// The OID is kept only after checkOidAndMode has accepted it.
		FOID = aOID;
		FBlockSize = 8;
		FKeySize = 16;
	}
	
	/**
	 * Unlike the other two constructors, this one accepts any mode and checks no algorithm id or
	 * OID.
	 */
	public TElBuiltInCAST128SymmetricCrypto(TSBBuiltInSymmetricCryptoMode aMode)
	{
		super(aMode);
		
		
		FBlockSize = 8;
		FKeySize = 16;
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> _cls, int aKeyType, int [] aKeyLength, int [] aBlockLength)
	{
		// Copies into fresh one-element arrays for the base-class call, then copies the results
		// back into the caller's arrays.
		int [] keyLengthRef = { aKeyLength[0] };
		int [] blockLengthRef = { aBlockLength[0] };
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(_cls, aKeyType, keyLengthRef, blockLengthRef);
		aKeyLength[0] = keyLengthRef[0];
		aBlockLength[0] = blockLengthRef[0];
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> _cls, byte [] aAlgorithmOID, int [] aKeyLength, int [] aBlockLength) throws ClassNotFoundException
	{
		int [] keyLengthRef = { aKeyLength[0] };
		int [] blockLengthRef = { aBlockLength[0] };
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(_cls, aAlgorithmOID, keyLengthRef, blockLengthRef);
		aKeyLength[0] = keyLengthRef[0];
		aBlockLength[0] = blockLengthRef[0];
	}
	
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> _cls, int aAlgorithm)
	{
		// These overloads and the streamCipher methods below only pass the call on to the base
		// class unchanged.
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_cls, aAlgorithm);
	}
	
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> _cls, int aAlgorithm, int aMode)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_cls, aAlgorithm, aMode);
	}
	
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> _cls, byte [] aAlgorithmOID)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(_cls, aAlgorithmOID);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _cls, int aAlgorithm)
	{
		// Both integer overloads accept only the constant 28691, and the mode argument has no
		// effect on the result.
		return aAlgorithm == 28691;
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _cls, int aAlgorithm, int aMode)
	{
		return aAlgorithm == 28691;
	}
	
	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _cls)
	{
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(_cls);
	}
	
	protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> _cls)
	{
		return TElBuiltInSymmetricCrypto.streamCipher(_cls);
	}
	
	/**
	 * Sets neither block nor key size, so those fields keep whatever the base class gives them.
	 */
	public TElBuiltInCAST128SymmetricCrypto()
	{
	}
	
	public static TElBuiltInCAST128SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> _cls, int aAlgorithm, TSBBuiltInSymmetricCryptoMode aMode)
	{
		// Builds a procedure variable naming create__fpcvirtualclassmethod__ on _cls with the
		// given parameter types, copies it into pv and calls it with the arguments.
		ProcVarCreateIntMode pv = new ProcVarCreateIntMode();
		FpcBaseProcVarType target;
		(target = new ProcVarCreateIntMode(_cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class })).fpcDeepCopy(pv);
		return pv.invoke(aAlgorithm, aMode);
	}
	
	public static TElBuiltInCAST128SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> _cls, TSBBuiltInSymmetricCryptoMode aMode)
	{
		ProcVarCreateMode pv = new ProcVarCreateMode();
		FpcBaseProcVarType target;
		(target = new ProcVarCreateMode(_cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TSBBuiltInSymmetricCryptoMode.class })).fpcDeepCopy(pv);
		return pv.invoke(aMode);
	}
	
	public static TElBuiltInCAST128SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> _cls, byte [] aOID, TSBBuiltInSymmetricCryptoMode aMode) throws ClassNotFoundException
	{
		ProcVarCreateBytesMode pv = new ProcVarCreateBytesMode();
		FpcBaseProcVarType target;
		(target = new ProcVarCreateBytesMode(_cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class })).fpcDeepCopy(pv);
		return pv.invoke(aOID, aMode);
	}
	
	public static TElBuiltInCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _cls, int aAlgorithm, TSBBuiltInSymmetricCryptoMode aMode)
	{
		// Each of these overloads calls the constructor with the matching parameters, so that
		// constructor's checks and exceptions apply.
		return new TElBuiltInCAST128SymmetricCrypto(aAlgorithm, aMode);
	}
	
	public static TElBuiltInCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _cls, TSBBuiltInSymmetricCryptoMode aMode)
	{
		return new TElBuiltInCAST128SymmetricCrypto(aMode);
	}
	
	public static TElBuiltInCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _cls, byte [] aOID, TSBBuiltInSymmetricCryptoMode aMode)
	{
		return new TElBuiltInCAST128SymmetricCrypto(aOID, aMode);
	}
	
	/**
	 * Each ProcVar class below wraps a procedure variable whose invoke packs its arguments into an
	 * Object array and casts the result to this cipher class.
	 */
	private static final class ProcVarCreateIntMode extends FpcBaseProcVarType
	{
		public ProcVarCreateIntMode()
		{
			super();
		}
		
		public ProcVarCreateIntMode(Object aSelf, String aProcName, Class<?>... aParams)
		{
			super(aSelf, aProcName, aParams);
		}
		
		public ProcVarCreateIntMode(TMethod aValue)
		{
			super(aValue);
		}
		
		
		
		public final TElBuiltInCAST128SymmetricCrypto invoke(int aAlgorithm, TSBBuiltInSymmetricCryptoMode aMode)
		{
			return (TElBuiltInCAST128SymmetricCrypto)invokeObjectFunc(new Object[] { aAlgorithm, aMode });
		}
	}
	
	
	
	
	
	private static final class ProcVarCreateBytesMode extends FpcBaseProcVarType
	{
		public ProcVarCreateBytesMode()
		{
			super();
		}
		
		public ProcVarCreateBytesMode(Object aSelf, String aProcName, Class<?>... aParams)
		{
			super(aSelf, aProcName, aParams);
		}
		
		public ProcVarCreateBytesMode(TMethod aValue)
		{
			super(aValue);
		}
		
		
		
		public final TElBuiltInCAST128SymmetricCrypto invoke(byte [] aOID, TSBBuiltInSymmetricCryptoMode aMode)
		{
			return (TElBuiltInCAST128SymmetricCrypto)invokeObjectFunc(new Object[] { aOID, aMode });
		}
	}
	
	
	
	
	
	private static final class ProcVarCreateMode extends FpcBaseProcVarType
	{
		public ProcVarCreateMode()
		{
			super();
		}
		
		public ProcVarCreateMode(Object aSelf, String aProcName, Class<?>... aParams)
		{
			super(aSelf, aProcName, aParams);
		}
		
		public ProcVarCreateMode(TMethod aValue)
		{
			super(aValue);
		}
		
		
		
		public final TElBuiltInCAST128SymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode aMode)
		{
			return (TElBuiltInCAST128SymmetricCrypto)invokeObjectFunc(new Object[] { aMode });
		}
	}
	
	
	
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
}
