/*
 * Implements AES block encryption and decryption with 16-, 24- or 32-byte keys on top of a
 * built-in symmetric crypto base class. A constructor fixes FKeySize from an algorithm code, an
 * OID or a default of 16, and sets FBlockSize to 16. setKeyMaterial checks key and IV lengths
 * before passing the key to the base class. The expandKey methods fill the key schedule that
 * matches FKeySize, and encryptBlock16/decryptBlock16 then read that same schedule, so expansion
 * has to run before any block operation. Static class-method variants answer support and
 * default-length queries, and the create factories look up and call a class's
 * create__fpcvirtualclassmethod__ by name.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInAESSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
    /**
     * Key schedules for the three key sizes. Every constructor allocates all three, but only the
     * one matching FKeySize is filled by the expandKey methods and read by the block methods.
     */
    protected int[] FKey128;
    protected int[] FKey192;
    protected int[] FKey256;

    static
    {
        // Runs the typed-constant initializer once, when the class loads.
        fpc_init_typed_consts_helper();
    }

    /**
     * Accepts a key only when its IV is absent or 16 bytes long and its value is 16, 24 or 32
     * bytes long; anything else throws before the base class sees the key.
     */
    @Override
	public void setKeyMaterial(TElCustomCryptoKey key)
    {
        int ln;
        int lv;
        byte[] val;
        val = key.getIV();
        if (val != null)
            lv = val.length;
        else
            lv = 0;
        // A null IV counts as length 0 and is accepted. An 8-byte IV fails this test and throws
        // error 88070.
        if ((lv != 0) && (lv != 16))
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        val = key.getValue();
        if (val != null)
            ln = val.length;
        else
            ln = 0;
        // A null key value counts as length 0 and so is rejected, as is, for example, a 20-byte
        // key.
        if ((ln != 16) && (ln != 24) && (ln != 32))
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        // The base class stores the key only after both checks have passed.
        super.setKeyMaterial(key);
    }




    /**
     * Encrypts one block held as four int words, each passed in element 0 of a one-element array.
     * The key size picks which schedule and which SBAES routine are used. If FKeySize is none of
     * 16, 24 or 32, no case matches and the words are left unchanged.
     */
    @Override
    protected void encryptBlock16(int[] s0, int[] s1, int[] s2, int[] s3)
    {
        switch (FKeySize)
        {
            case 16:
            {
            	// Each word is copied into a fresh one-element holder, SBAES writes its results
            	// into the holders, and the results are then copied back. Only element 0 of each
            	// caller array is read or written.
            	int[] s0_value = { s0[0] };
            	int[] s1_value = { s1[0] };
            	int[] s2_value = { s2[0] };
            	int[] s3_value = { s3[0] };

                SBAES.encrypt128(s0_value, s1_value, s2_value, s3_value, FKey128);

                s0[0] = s0_value[0];
                s1[0] = s1_value[0];
                s2[0] = s2_value[0];
                s3[0] = s3_value[0];
            }
            break;
            case 24:
            {
            	int[] s0_value = { s0[0] };
            	int[] s1_value = { s1[0] };
            	int[] s2_value = { s2[0] };
            	int[] s3_value = { s3[0] };
            	
                SBAES.encrypt192(s0_value, s1_value, s2_value, s3_value, FKey192);

                s0[0] = s0_value[0];
                s1[0] = s1_value[0];
                s2[0] = s2_value[0];
                s3[0] = s3_value[0];
            }
            break;
            case 32:
            {
            	int[] s0_value = { s0[0] };
            	int[] s1_value = { s1[0] };
            	int[] s2_value = { s2[0] };
            	int[] s3_value = { s3[0] };

            	SBAES.encrypt256(s0_value, s1_value, s2_value, s3_value, FKey256);

                s0[0] = s0_value[0];
                s1[0] = s1_value[0];
                s2[0] = s2_value[0];
                s3[0] = s3_value[0];
            }
            break;
        }
    }


    /**
     * Mirrors encryptBlock16 but reads the schedule built by expandKeyForDecryption. That schedule
     * is converted in place and differs from the encryption schedule, so the matching expansion
     * must have run first.
     */
    @Override
    protected void decryptBlock16(int[] s0, int[] s1, int[] s2, int[] s3)
    {
        switch (FKeySize)
        {
            case 16:
            {
            	int[] s0_value = { s0[0] };
            	int[] s1_value = { s1[0] };
            	int[] s2_value = { s2[0] };
            	int[] s3_value = { s3[0] };

            	SBAES.decrypt128(s0_value, s1_value, s2_value, s3_value, FKey128);

                s0[0] = s0_value[0];
                s1[0] = s1_value[0];
                s2[0] = s2_value[0];
                s3[0] = s3_value[0];
            }
            break;
            case 24:
            {
            	int[] s0_value = { s0[0] };
            	int[] s1_value = { s1[0] };
            	int[] s2_value = { s2[0] };
            	int[] s3_value = { s3[0] };

            	SBAES.decrypt192(s0_value, s1_value, s2_value, s3_value, FKey192);

                s0[0] = s0_value[0];
                s1[0] = s1_value[0];
                s2[0] = s2_value[0];
                s3[0] = s3_value[0];
            }
            break;
            case 32:
            {
            	int[] s0_value = { s0[0] };
            	int[] s1_value = { s1[0] };
            	int[] s2_value = { s2[0] };
            	int[] s3_value = { s3[0] };

                SBAES.decrypt256(s0_value, s1_value, s2_value, s3_value, FKey256);

                s0[0] = s0_value[0];
                s1[0] = s1_value[0];
                s2[0] = s2_value[0];
                s3[0] = s3_value[0];
            }
            break;
        }
    }


    /**
     * Returns true only for the three AES CBC OIDs. compareContent compares the byte contents, not
     * the array references.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, byte[] OID)
    {
        return SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES128_CBC) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES192_CBC) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES256_CBC);
    }

    
    // Validates the algorithm before the base constructor is called
    private static TSBBuiltInSymmetricCryptoMode checkAlgorithm(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
    {
        // Any other code, for example 28680, throws 88081 with the code in the message. Because
        // this runs while the super argument is evaluated, the base constructor never runs for a
        // rejected code.
        if (Algorithm != 28677 && Algorithm != 28678 && Algorithm != 28679)
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", Algorithm);
        return Mode;
    }


    private static int keySizeForAlgorithm(int Algorithm)
    {
        int result;
        // Maps 28677 to 16 bytes and 28678 to 24 bytes; every other value gives 32. Only codes
        // that passed checkAlgorithm reach this point, so the fallback means 28679.
        if (Algorithm == 28677)
            result = 16;
        else
        	if (Algorithm == 28678)
        		result = 24;
        	else 
        		result = 32;
        return result;
    }

    
    // Validates the OID and mode before the base constructor is called; OID-based instances always use CBC
    private static TSBBuiltInSymmetricCryptoMode checkOidAndMode(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode)
    {
        // The same three OIDs as the OID overload of
        // isAlgorithmSupported__fpcvirtualclassmethod__; any other OID is reported in its string
        // form.
        if (!SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES128_CBC) && !SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES192_CBC) && !SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES256_CBC))
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(OID));

        // Mode ordinals 0 and 2 are both replaced by cmCBC, and every other ordinal throws 88076.
        // The returned value, not the caller's mode, is what the base constructor receives.
        switch (Mode.fpcOrdinal())
        {
            case 0: 
            case 2: Mode = TSBBuiltInSymmetricCryptoMode.cmCBC; break;
            default: throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
        }

        return Mode;
    }

    
    private static int keySizeForOid(byte[] OID)
    {
        int result;
        // The final fallback to 32 relies on checkOidAndMode having already rejected any OID other
        // than the three AES CBC ones.
        if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES128_CBC))
            result = 16;
        else
        if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES192_CBC))
            result = 24;
        else
            result = 32;
        return result;
    }

    public TElBuiltInAESSymmetricCrypto(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
    {
    	// checkAlgorithm returns Mode unchanged, so the base class receives the caller's mode.
    	super(checkAlgorithm(Algorithm, Mode));

    	FKey128 = new int[44];
    	FKey192 = new int[54];
    	FKey256 = new int[64];
    	
        // The key size is set only after super returns, because Java requires the super call to
        // come first.
        FKeySize = keySizeForAlgorithm(Algorithm);
        this.FBlockSize = 16;
    }

    public TElBuiltInAESSymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode Mode)
    {
    	// The base constructor is given cmCBC whenever validation passes.
    	super(checkOidAndMode(oid, Mode));

    	FKey128 = new int[44];
    	FKey192 = new int[54];
    	FKey256 = new int[64];

        // Keeps a reference to the caller's OID array.
        FOID = oid;
        FKeySize = keySizeForOid(oid);
        this.FBlockSize = 16;
    }

    public TElBuiltInAESSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode)
    {
    	// The mode is passed through without any check, and the key size defaults to 16 bytes.
    	super(Mode);

    	FKey128 = new int[44];
    	FKey192 = new int[54];
    	FKey256 = new int[64];
    	
        this.FKeySize = 16;
        this.FBlockSize = 16;
    }

    /**
     * Builds the schedule from the bytes of the current key material, so setKeyMaterial must have
     * been called first.
     */
    @Override
    protected void expandKeyForEncryption()
    {
        switch (FKeySize)
        {
            case 16: SBAES.expandKeyForEncryption128(FKeyMaterial.getValue(), FKey128); break;
            case 24: SBAES.expandKeyForEncryption192(FKeyMaterial.getValue(), FKey192); break;
            case 32: SBAES.expandKeyForEncryption256(FKeyMaterial.getValue(), FKey256); break;
        }
    }


    @Override
    protected void expandKeyForDecryption()
    {
        switch (FKeySize)
        {
            // Each case builds the encryption schedule first and then converts it in place to the
            // decryption schedule. The conversion takes only the schedule array, so without the
            // first step it would work on whatever the array held before.
            case 16: SBAES.expandKeyForEncryption128(FKeyMaterial.getValue(), FKey128); SBAES.expandKeyForDecryption128(FKey128); break;
            case 24: SBAES.expandKeyForEncryption192(FKeyMaterial.getValue(), FKey192); SBAES.expandKeyForDecryption192(FKey192); break;
            case 32: SBAES.expandKeyForEncryption256(FKeyMaterial.getValue(), FKey256); SBAES.expandKeyForDecryption256(FKey256); break;
        }
    }


    /**
     * Writes the default key and IV lengths for an algorithm code into element 0 of the two output
     * arrays.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int alg, int[] defKeyLength, int[] defIVLength)
    {
        // 0x7005 to 0x7007 are 28677 to 28679, so the range test and the switch cover the same
        // three codes. Inside the range the IV length is always 16. Outside it both outputs are 0.
        if ((alg >= 28677) && (alg <= 28679))
        {
            switch (alg)
            {
                case 0x7005:
                    defKeyLength[0] = 16;
                    defIVLength[0] = 16;
                    break;
                case 0x7006:
                    defKeyLength[0] = 24;
                    defIVLength[0] = 16;
                    break;
                case 0x7007:
                    defKeyLength[0] = 32;
                    defIVLength[0] = 16;
                    break;
            }
        }
        else 
        {
            defKeyLength[0] = 0;
            defIVLength[0] = 0;
        }
    }
    
    /**
     * OID variant of the previous method. For example, the AES-192 CBC OID yields key length 24
     * and IV length 16, and an unknown OID yields 0 for both.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, byte[] OID, int[] defKeyLength, int[] defIVLength)
    {
        if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES128_CBC))
        {
            defKeyLength[0] = 16;
            defIVLength[0] = 16;
        }
        else
        if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES192_CBC))
        {
            defKeyLength[0] = 24;
            defIVLength[0] = 16;
        }
        else
        if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_AES256_CBC))
        {
            defKeyLength[0] = 32;
            defIVLength[0] = 16;
        }
        else
        {
            defKeyLength[0] = 0;
            defIVLength[0] = 0;
        }
    }

    
    /**
     * Allocates the schedules but sets neither FKeySize nor FBlockSize.
     */
    public TElBuiltInAESSymmetricCrypto()
    {
    	FKey128 = new int[44];
    	FKey192 = new int[54];
    	FKey256 = new int[64];
    }


    /**
     * Binds a call wrapper to cryptoClass's create__fpcvirtualclassmethod__, chosen by name and
     * parameter types, so the class passed in decides which instance is built. The wrapper's
     * invoke passes only the algorithm and mode.
     */
    public static TElBuiltInAESSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
    {
    	CreateIntProcVar create_var = new CreateIntProcVar(cryptoClass, "create__fpcvirtualclassmethod__",
        	new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class });
    	
    	return create_var.invoke(Algorithm, Mode);
    }

    public static TElBuiltInAESSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, TSBBuiltInSymmetricCryptoMode Mode)
    {
    	CreateModeProcVar create_var = new CreateModeProcVar(cryptoClass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class });

    	return create_var.invoke(Mode);
    }

    public static TElBuiltInAESSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, byte[] OID, TSBBuiltInSymmetricCryptoMode Mode)
    	throws ClassNotFoundException
    {
    	// Class.forName("[B") names the byte[] class, which is why this overload declares
    	// ClassNotFoundException.
    	CreateBytesProcVar create_var = new CreateBytesProcVar(cryptoClass, "create__fpcvirtualclassmethod__", 
    		new Class[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class });

    	return create_var.invoke(OID, Mode);
    }


    /**
     * Each target of the create factories ignores cryptoClass and constructs this class directly
     * through the matching constructor.
     */
    public static TElBuiltInAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
    {
        return new TElBuiltInAESSymmetricCrypto(Algorithm, Mode);
    }

    public static TElBuiltInAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, TSBBuiltInSymmetricCryptoMode Mode)
    {
        return new TElBuiltInAESSymmetricCrypto(Mode);
    }

    public static TElBuiltInAESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, byte[] OID, TSBBuiltInSymmetricCryptoMode Mode)
    {
        return new TElBuiltInAESSymmetricCrypto(OID, Mode);
    }

    
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Static methods are not overridden in Java, so these overloads forward explicitly to the base
     * class versions.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int alg)
	{
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cryptoClass, alg);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int alg, int mode)
	{
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cryptoClass, alg, mode);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, byte[] oid)
	{
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cryptoClass, oid);
    }

    protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass)
	{
        return TElBuiltInSymmetricCrypto.streamCipher(cryptoClass);
    }

    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass)
	{
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(cryptoClass);
    }

    /**
     * Accepts exactly the three AES algorithm codes.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int alg)
	{
        return ((alg == 28677) || (alg == 28678) || (alg == 28679));
    }

    /**
     * The mode argument is ignored, so the result depends only on the algorithm code.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int alg, int mode)
	{
        return ((alg == 28677) || (alg == 28678) || (alg == 28679));
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, int alg, int[] defKeyLength, int[] defIVLength)
	{
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cryptoClass, alg, defKeyLength, defIVLength);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cryptoClass, byte[] oid, int[] defKeyLength, int[] defIVLength)
		throws ClassNotFoundException
	{
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cryptoClass, oid, defKeyLength, defIVLength);
    }
    
    
    /**
     * Call wrappers for the three create overloads. Each invoke packs its arguments into an Object
     * array for invokeObjectFunc and casts the result to this class.
     */
    private static final class CreateIntProcVar extends FpcBaseProcVarType
    {
    	public CreateIntProcVar()
        {
            super();
        }

    	public CreateIntProcVar(TMethod method)
        {
            super(method);
        }

    	public CreateIntProcVar(Object obj, String method_name, Class<?>[] params)
        {
            super(obj, method_name, params);
        }
        
    	public final TElBuiltInAESSymmetricCrypto invoke(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode)
        {
            return (TElBuiltInAESSymmetricCrypto) invokeObjectFunc(
        		new Object[] { Algorithm, Mode });
        }
    }

    private static final class CreateBytesProcVar extends FpcBaseProcVarType
    {
    	public CreateBytesProcVar()
        {
            super();
        }

    	public CreateBytesProcVar(TMethod method)
        {
            super(method);
        }

    	public CreateBytesProcVar(Object obj, String method_name, Class<?>[] params)
        {
            super(obj, method_name, params);
        }

        public final TElBuiltInAESSymmetricCrypto invoke(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode)
        {
            return (TElBuiltInAESSymmetricCrypto) invokeObjectFunc(
            	new Object[] { OID, Mode });
        }
    }

    private static final class CreateModeProcVar extends FpcBaseProcVarType
    {
    	public CreateModeProcVar()
        {
            super();
        }

    	public CreateModeProcVar(TMethod method)
        {
            super(method);
        }

    	public CreateModeProcVar(Object obj, String method_name, Class<?>[] params)
        {
            super(obj, method_name, params);
        }

        public final TElBuiltInAESSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode)
        {
            return (TElBuiltInAESSymmetricCrypto) invokeObjectFunc(
            	new Object[] { Mode });
        }
    }
}
