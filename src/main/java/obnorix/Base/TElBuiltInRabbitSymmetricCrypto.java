/*
 * A cipher object for the Rabbit algorithm that fits the built-in symmetric crypto framework by
 * working on 16-byte blocks with a 16-byte key. setKeyMaterial checks the key and the optional IV,
 * prepares FContext through SBRabbit, and only then hands the key to the superclass. Each block
 * call packs four ints into 16 bytes, runs them through rabbit_Cipher on the shared FContext, and
 * unpacks the result. The create overloads pick a constructor by reflection on a class argument,
 * and the static class-method pairs answer which algorithm identifiers are supported and which
 * default lengths apply.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

class TElBuiltInRabbitSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
	/**
	 * Cipher state shared by every block call on this instance; the algorithm-number and OID
	 * constructors replace it with a new one, and setKeyMaterial fills it.
	 */
	protected Rabbit_Context FContext = new Rabbit_Context();
	
	@Override
	protected void expandKeyForEncryption()
	{
	}
	
	@Override
	protected void expandKeyForDecryption()
	{
	}
	  
	@Override
	public void setKeyMaterial(TElCustomCryptoKey Key)
	{
		int iv_length;
		
		// Every check runs before FContext or the superclass is touched, so rejected key material
		// leaves the object unchanged. A null key or any length other than 16 (say 32 bytes) fails
		// with 88070.
		if ((Key.getValue() == null) || (Key.getValue().length != 16))		
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		
		// A null or empty IV means no IV step; any other length must be exactly 16, so an 8-byte
		// IV throws 88070.
		iv_length = (Key.getIV() != null)? Key.getIV().length : 0;
		
		if ((iv_length != 0) && (iv_length != 16))
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		
		// Key setup comes first and the IV step is applied afterwards to the same context.
		SBRabbit.rabbit_Init(FContext, Key.getValue());
		iv_length = (Key.getIV() != null)? Key.getIV().length : 0;
		if (iv_length != 0)
			SBRabbit.rabbit_IVInit(FContext, Key.getIV());
		
		// Called last, so the superclass only records key material that FContext already accepted.
		super.setKeyMaterial(Key);
	}
	
	@Override
	protected void encryptBlock16(int[] A, int[] B, int[] C, int[] D)
	{
		// A, B, C and D are one-element arrays used as in/out parameters; their four ints make up
		// one 16-byte block.
		byte[] FBufInIdx;
		byte[] FBufOutIdx;
		
		// Fresh 16-byte buffers are made on every call and released at the end, so no block data
		// stays in fields between calls.
		FBufInIdx = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[16], false, true);
		FBufOutIdx = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[16], false, true);
		uIntsToBlock16(A[0], B[0], C[0], D[0], FBufInIdx);
		// The output buffer is passed wrapped in an array so rabbit_Cipher can hand back a
		// different array, which is read back from outRef[0].
		byte[][] outRef = new byte[][]{FBufOutIdx};
		SBRabbit.rabbit_Cipher(FContext, FBufInIdx, outRef);
		FBufOutIdx = outRef[0];
		int[] r0 = new int[1], r1 = new int[1], r2 = new int[1], r3 = new int[1];
		blockToUints16(FBufOutIdx, r0, r1, r2, r3);
		A[0]=r0[0]; B[0]=r1[0]; C[0]=r2[0]; D[0]=r3[0];
		SBUtils.releaseArray(new byte[][]{FBufInIdx});
		SBUtils.releaseArray(new byte[][]{FBufOutIdx});
	}
	
	@Override
	protected void decryptBlock16(int[] A, int[] B, int[] C, int[] D)
	{
		byte[] FBufInIdx;
		byte[] FBufOutIdx;
		
		// Decryption takes exactly the same path as encryptBlock16, with the same rabbit_Cipher
		// call on FContext, so one operation serves both directions.
		FBufInIdx = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[16], false, true);
		FBufOutIdx = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[16], false, true);
		
		uIntsToBlock16(A[0], B[0], C[0], D[0], FBufInIdx);
		byte[][] outRef = new byte[][]{FBufOutIdx};
		SBRabbit.rabbit_Cipher(FContext, FBufInIdx, outRef);
		FBufOutIdx = outRef[0];
		int[] r0 = new int[1], r1 = new int[1], r2 = new int[1], r3 = new int[1];
		blockToUints16(FBufOutIdx, r0, r1, r2, r3);
		A[0]=r0[0]; B[0]=r1[0]; C[0]=r2[0]; D[0]=r3[0];
		SBUtils.releaseArray(new byte[][]{FBufInIdx});
		SBUtils.releaseArray(new byte[][]{FBufOutIdx});
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> clsArg, byte[] OID)
	{
		// Support by OID means an exact byte match with SB_OID_RABBIT.
		return SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RABBIT);
	}
	
	public TElBuiltInRabbitSymmetricCrypto(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
	{
		// checkAlgorithm runs inside the super call, so an unsupported algorithm number throws
		// before any superclass construction happens.
		super(checkAlgorithm(Algorithm, Mode));
		FContext = new Rabbit_Context();
		FBlockSize = 16;
		FKeySize = 16;
	}
	
	public TElBuiltInRabbitSymmetricCrypto(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		super(checkOid(OID, Mode));
		FContext = new Rabbit_Context();
		// The OID is kept only after checkOid has accepted it.
		FOID = OID;
		FBlockSize = 16;
		FKeySize = 16;
	}

	public TElBuiltInRabbitSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
	{
		// The mode is passed through unchecked; FContext keeps the instance created by the field
		// initializer.
		super(Mode);
		FBlockSize = 16;
		FKeySize = 16;
	}
	
	private static TSBBuiltInSymmetricCryptoMode checkAlgorithm(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
	{
		// Only the constant 28705 is accepted; the mode is returned unchanged.
		if (Algorithm != 28705)
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", Algorithm);
		
		return Mode;
	}
	
	private static TSBBuiltInSymmetricCryptoMode checkOid(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		if (!SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RABBIT))
			throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(OID));
		
		// only the modes with ordinals 0 and 2 are accepted
		int ordinal = Mode.fpcOrdinal();
		if ((ordinal != 0) && (ordinal != 2))
			throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
		
		// Whichever of the two accepted ordinals arrives, the superclass is built with cmCBC.
		return TSBBuiltInSymmetricCryptoMode.cmCBC;
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> clsArg, int Algorithm, int[] KeyLength, int[] BlockLength)
	{
		// The defaults are 16 and 16 whatever the algorithm number or OID is.
		KeyLength[0] = 16;
		BlockLength[0] = 16;
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> clsArg, byte[] OID, int[] KeyLength, int[] BlockLength)
	{
		KeyLength[0] = 16;
		BlockLength[0] = 16;
	}
	
    public TElBuiltInRabbitSymmetricCrypto() { super(); }
	
    // Dispatches to the virtual class constructor of clsArg
    public static  TElBuiltInRabbitSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> clsArg , int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
	{
    	return new ProcVarCreateInt(clsArg, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class}).invoke(Algorithm, Mode);
	}
    
    /**
     * Same reflective dispatch as the int overload, but it resolves the mode-only
     * create__fpcvirtualclassmethod__ on clsArg.
     */
    public static  TElBuiltInRabbitSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> clsArg , TSBBuiltInSymmetricCryptoMode Mode)
	{
    	return new ProcVarCreateMode(clsArg, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).invoke(Mode);
	}
    
    public static  TElBuiltInRabbitSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> clsArg , byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException
	{
		// Class.forName("[B") names byte[], which is why this overload declares
		// ClassNotFoundException.
		return new ProcVarCreateOid(clsArg, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).invoke(OID, Mode);
	}
    
    /**
     * These three targets are what the reflective create calls find; each one constructs this
     * class directly, whatever clsArg is.
     */
    public static  TElBuiltInRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> clsArg , int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInRabbitSymmetricCrypto(Algorithm, Mode);
	}
    
    public static  TElBuiltInRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> clsArg , TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInRabbitSymmetricCrypto(Mode);
	}
    
    public static  TElBuiltInRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> clsArg , byte[] OID, TSBBuiltInSymmetricCryptoMode Mode)
	{
		return new TElBuiltInRabbitSymmetricCrypto(OID, Mode);
	}
    

    static {
        // Runs the helper once when the class loads; the helper body is empty.
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> clsArg, int Algorithm, int[] KeyLength, int[] BlockLength)
	{
		// Values are copied into new one-element arrays for the superclass call and copied back
		// afterwards, so the caller's arrays receive whatever the superclass wrote.
		int[] keyRef = { KeyLength[0] };
		int[] blockRef = { BlockLength[0] };
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(clsArg, Algorithm, keyRef, blockRef);
		KeyLength[0] = keyRef[0];
		BlockLength[0] = blockRef[0];
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> clsArg, byte[] OID, int[] KeyLength, int[] BlockLength) throws ClassNotFoundException
	{
		int[] keyRef = { KeyLength[0] };
		int[] blockRef = { BlockLength[0] };
		TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(clsArg, OID, keyRef, blockRef);
		KeyLength[0] = keyRef[0];
		BlockLength[0] = blockRef[0];
	}
	
	/**
	 * These plain overloads hand clsArg to the superclass's static versions, while the
	 * __fpcvirtualclassmethod__ overloads hold this class's own answers.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> clsArg, int Algorithm)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(clsArg, Algorithm);
	}
	
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> clsArg, int Algorithm, int Mode)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(clsArg, Algorithm, Mode);
	}
	
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> clsArg, byte[] OID)
	{
		return TElBuiltInSymmetricCrypto.isAlgorithmSupported(clsArg, OID);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> clsArg, int Algorithm)
	{
		// Support by number checks only the 28705 constant, as checkAlgorithm does.
		return Algorithm == 28705;
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> clsArg, int Algorithm, int Mode)
	{
		// The Mode argument does not affect the result.
		return Algorithm == 28705;
	}
	
	protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> clsArg)
	{
		return TElBuiltInSymmetricCrypto.streamCipher(clsArg);
	}
	
	protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> clsArg)
	{
		// This class gives no answer of its own here; it returns the superclass's result for
		// clsArg.
		return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(clsArg);
	}
    
    /**
     * Wraps a reflective call to a two-argument create method and casts its result to this class.
     */
    private static final class ProcVarCreateInt extends FpcBaseProcVarType
    {
		public TElBuiltInRabbitSymmetricCrypto invoke(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
        {
            // The arguments are boxed into an Object array in the order of the params array given
            // at construction; a result of any other class would fail the cast.
            return (TElBuiltInRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { Algorithm, Mode });
        }
        
        public ProcVarCreateInt()
        {
        }
        
        public ProcVarCreateInt(Object obj, String methName, Class[] params)
        {
            super(obj, methName, params);
        }
        
        public ProcVarCreateInt(TMethod other)
        {
            super(other);
        }
    }
    
    /**
     * Same wrapper for the create method that takes only a mode.
     */
    private static final class ProcVarCreateMode extends FpcBaseProcVarType
    {
		public TElBuiltInRabbitSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode)
        {
            return (TElBuiltInRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { Mode });
        }
        
        public ProcVarCreateMode()
        {
        }
        
        public ProcVarCreateMode(Object obj, String methName, Class[] params)
        {
            super(obj, methName, params);
        }
        
        public ProcVarCreateMode(TMethod other)
        {
            super(other);
        }
    }
    
    /**
     * Same wrapper for the create method that takes an OID and a mode.
     */
    private static final class ProcVarCreateOid extends FpcBaseProcVarType
    {
		public TElBuiltInRabbitSymmetricCrypto invoke(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode)
        {
            // The OID array goes in as one element of the argument array, matched to the byte[]
            // parameter type.
            return (TElBuiltInRabbitSymmetricCrypto)invokeObjectFunc(new Object[] { OID, Mode });
        }
        
        public ProcVarCreateOid()
        {
        }
        
        public ProcVarCreateOid(Object obj, String methName, Class[] params)
        {
            super(obj, methName, params);
        }
        
        public ProcVarCreateOid(TMethod other)
        {
            super(other);
        }
    }
    

}
