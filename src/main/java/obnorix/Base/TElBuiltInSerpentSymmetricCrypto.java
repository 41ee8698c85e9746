/*
 * Implements a symmetric block cipher on 16-byte blocks by plugging the SBSerpent key schedule and
 * block routines into the TElBuiltInSymmetricCrypto framework. Constructors pick the key and block
 * sizes from a numeric identifier or an OID byte array, and the byte-array form forces CBC mode.
 * setKeyMaterial checks sizes before handing over to the base class; the expandKey overrides then
 * fill FKey, which the block methods read. The static create overloads reach the matching
 * create__fpcvirtualclassmethod__ factory through a reflective proc-var wrapper bound to a given
 * Class, and the other static helpers mostly delegate to the base class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInSerpentSymmetricCrypto extends TElBuiltInSymmetricCrypto
{

    /**
     * Round-key table of 33 rows of four 32-bit words, filled by SBSerpent.expandKey and read by
     * both block methods; it stays all zero until a key is expanded.
     */
    protected int[/* 0 .. 32 */][/* 0 .. 3 */] FKey = new int[33][4];

    @Override
    public void setKeyMaterial(TElCustomCryptoKey value) {
        int l;
        byte[] key;
        l = 0;
        if (value.getIV() != null)
            l = value.getIV().length;
        if ((l != 0) && (l != 16)) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        key = value.getValue();
        l = 0;
        if (key != null)
            l = key.length;
        if ((l != 16) && (l != 24) && (l != 32)) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        super.setKeyMaterial(value);
    }

    @Override
    protected void encryptBlock16(int[] pA, int[] pB, int[] pC, int[] pD) {
        int[] a = new int[1];
        a[0] = pA[0];
        int[] b = new int[1];
        b[0] = pB[0];
        int[] c = new int[1];
        c[0] = pC[0];
        int[] d = new int[1];
        d[0] = pD[0];
        SBSerpent.encryptBlock(a, b, c, d, FKey);
        pA[0] = a[0];
        pB[0] = b[0];
        pC[0] = c[0];
        pD[0] = d[0];
    }

    @Override
    protected void decryptBlock16(int[] pA, int[] pB, int[] pC, int[] pD) {
        int[] a = new int[1];
        a[0] = pA[0];
        int[] b = new int[1];
        b[0] = pB[0];
        int[] c = new int[1];
        c[0] = pC[0];
        int[] d = new int[1];
        d[0] = pD[0];
        SBSerpent.decryptBlock(a, b, c, d, FKey);
        pA[0] = a[0];
        pB[0] = b[0];
        pC[0] = c[0];
        pD[0] = d[0];
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcselfparam, byte[] oid) {
        // True only for the three OIDs the byte-array constructor accepts; any other content gives
        // false.
        return ((SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT128_CBC))
                || (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT192_CBC))
                || (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SERPENT256_CBC)));

    }

    // Unknown identifiers get the default mode; the constructor rejects them afterwards.
    private static TSBBuiltInSymmetricCryptoMode selectMode(int OID, TSBBuiltInSymmetricCryptoMode mode) {
        // These four identifiers are the same ones the int constructor accepts, so the caller's
        // mode is passed through only when construction can succeed.
        if ((OID == 28693) || (OID == 28700)
                || (OID == 28701) || (OID == 28702)) {
            return mode;
        }
        else {
            return TSBBuiltInSymmetricCryptoMode.cmDefault;
        }
    }

    // Unknown OIDs are rejected by the constructor once the base class is set up;
    // for known ones only two modes are accepted and both are mapped to CBC.
    private static TSBBuiltInSymmetricCryptoMode validateMode(byte[] OID, TSBBuiltInSymmetricCryptoMode mode) {
        if (!(SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SERPENT128_CBC) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SERPENT192_CBC) || SBBufferUtils
                .compareContent(OID, SBConstants.SB_OID_SERPENT256_CBC))) {
            return TSBBuiltInSymmetricCryptoMode.cmCBC;
        }

        // Ordinals 0 and 2 are both mapped to cmCBC, so a known OID always yields a CBC instance;
        // any other ordinal throws 88076 before the base constructor runs.
        switch (mode.fpcOrdinal()) {
        case 0:
        case 2:
            return TSBBuiltInSymmetricCryptoMode.cmCBC;
        default:
            throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
        }
    }

    /**
     * super must be the first statement, so the mode is chosen by selectMode before the identifier
     * is checked; for example, 28701 gives a 24-byte key and 16-byte blocks, and an unknown value
     * throws 88081 with the number in the message.
     */
    public TElBuiltInSerpentSymmetricCrypto(int OID, TSBBuiltInSymmetricCryptoMode mode) {
        super(selectMode(OID, mode));
        if (OID == 28693) {
            // key size is left open
            FKeySize = 0;
            FBlockSize = 16;
        }
        else if (OID == 28700) {
            FKeySize = 16;
            FBlockSize = 16;
        }
        else if (OID == 28701) {
            FKeySize = 24;
            FBlockSize = 16;
        }
        else if (OID == 28702) {
            FKeySize = 32;
            FBlockSize = 16;
        }
        else
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", OID);
    }

    /**
     * The mode reaching super is always cmCBC, from validateMode; an unknown OID throws 88081 with
     * its dotted text from SBStrUtils.oidToStr.
     */
    public TElBuiltInSerpentSymmetricCrypto(byte[] OID, TSBBuiltInSymmetricCryptoMode mode) {
        super(validateMode(OID, mode));
        if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SERPENT128_CBC))
            FKeySize = 16;
        else if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SERPENT192_CBC))
            FKeySize = 24;
        else if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SERPENT256_CBC))
            FKeySize = 32;
        else
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(OID));
        // Reached only when one of the three OIDs matched, since the else branch throws.
        FBlockSize = 16;
    }

    /**
     * With no identifier the instance defaults to a 16-byte key and 16-byte blocks, using the
     * given mode unchanged.
     */
    public TElBuiltInSerpentSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode) {
        super(mode);
        FKeySize = 16;
        FBlockSize = 16;
    }

    @Override
    protected void expandKeyForEncryption() {
        // Builds FKey from the stored key material value, so key material must be set before this
        // runs.
        SBSerpent.expandKey(FKeyMaterial.getValue(), FKey);
    }

    @Override
    protected void expandKeyForDecryption() {

        // Decryption uses the same round-key table as encryption, so this builds FKey exactly as
        // expandKeyForEncryption does.
        SBSerpent.expandKey(FKeyMaterial.getValue(), FKey);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcselfparam, int OID,
            int[] DefaultKeySize, int[] DefaultBlockSize) {
        boolean result;
        // The three fixed-size identifiers are tested first and each returns early; anything else
        // falls through, for example 28701 yields 24 and 16, while 28693 falls through to key size
        // 0 and block size 16.
        if (OID >= 28700) {
            result = (OID - 28700 == 0);
            if (result) {
                DefaultKeySize[0] = 16;
                DefaultBlockSize[0] = 16;
                return;
            }

            result = (OID - 28701 == 0);
            if (result) {
                DefaultKeySize[0] = 24;
                DefaultBlockSize[0] = 16;
                return;
            }

            result = (OID - 28702 == 0);
            if (result) {
                DefaultKeySize[0] = 32;
                DefaultBlockSize[0] = 16;
                return;
            }

        }
        // Fallthrough case: the key size is always 0 here, and the block size is 16 only for
        // 28693, so an unrecognised value such as 5 yields 0 and 0.
        DefaultKeySize[0] = 0;
        result = (OID - 28693 == 0);
        if (result)
            DefaultBlockSize[0] = 16;
        else
            DefaultBlockSize[0] = 0;
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcselfparam, byte[] OID, int[] DefaultKeySize,
            int[] DefaultBlockSize) {

        // Mirrors the byte-array constructor: the three OIDs map to 16, 24 and 32-byte keys with
        // 16-byte blocks, and any other content yields 0 for both instead of throwing.
        if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SERPENT128_CBC)) {
            DefaultKeySize[0] = 16;
            DefaultBlockSize[0] = 16;
        }
        else if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SERPENT192_CBC)) {
            DefaultKeySize[0] = 24;
            DefaultBlockSize[0] = 16;
        }
        else if (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SERPENT256_CBC)) {
            DefaultKeySize[0] = 32;
            DefaultBlockSize[0] = 16;
        }
        else {
            DefaultKeySize[0] = 0;
            DefaultBlockSize[0] = 0;
        }
    }

    public TElBuiltInSerpentSymmetricCrypto() {    }

    /**
     * Proc-var wrapper for the factory taking an int identifier and a mode; invoke boxes both
     * arguments, calls through the bound method and casts the result.
     */
    private static final class __fpc_virtualclassmethod_pv_t1301 extends FpcBaseProcVarType
    {
      
      public  __fpc_virtualclassmethod_pv_t1301() {
      }
      
      public  __fpc_virtualclassmethod_pv_t1301(Object aobject, String afuncname, Class<?>[] aparams) {
        super(aobject, afuncname, aparams);
      }
      
      public  __fpc_virtualclassmethod_pv_t1301(TMethod method) {
        super(method);
      }
      
      
      public final TElBuiltInSerpentSymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        return (TElBuiltInSerpentSymmetricCrypto)invokeObjectFunc(new Object [] {algorithm, mode});
      }
    }
    
    /**
     * Proc-var wrapper for the factory taking an OID byte array and a mode.
     */
    private static final class __fpc_virtualclassmethod_pv_t1311 extends FpcBaseProcVarType
    {
      
      public  __fpc_virtualclassmethod_pv_t1311() {
      }
      
      public  __fpc_virtualclassmethod_pv_t1311(Object aobject, String afuncname, Class<?>[] aparams) {
        super(aobject, afuncname, aparams);
      }
      
      public  __fpc_virtualclassmethod_pv_t1311(TMethod method) {
        super(method);
      }
      
      
      public final TElBuiltInSerpentSymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        return (TElBuiltInSerpentSymmetricCrypto)invokeObjectFunc(new Object [] {oid, mode});
      }
    }
    
    /**
     * Proc-var wrapper for the factory taking only a mode.
     */
    private static final class __fpc_virtualclassmethod_pv_t1321 extends FpcBaseProcVarType
    {
      
      public  __fpc_virtualclassmethod_pv_t1321() {
      }
      
      public  __fpc_virtualclassmethod_pv_t1321(Object aobject, String afuncname, Class<?>[] aparams) {
        super(aobject, afuncname, aparams);
      }
      
      public  __fpc_virtualclassmethod_pv_t1321(TMethod method) {
        super(method);
      }
      
      
      public final TElBuiltInSerpentSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
        return (TElBuiltInSerpentSymmetricCrypto)invokeObjectFunc(new Object [] {mode});
      }
    }
    
    
    /**
     * Binds a wrapper to the method named create__fpcvirtualclassmethod__ on cls with the listed
     * parameter types, copies that binding into vmt with fpcDeepCopy, then invokes it, so the
     * class passed in supplies the factory that runs.
     */
    public static TElBuiltInSerpentSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, TSBBuiltInSymmetricCryptoMode mode) { 
       __fpc_virtualclassmethod_pv_t1301 vmt = new __fpc_virtualclassmethod_pv_t1301();
       new __fpc_virtualclassmethod_pv_t1301(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(vmt);
       return vmt.invoke(algorithm, mode);
    }
    
    public static TElBuiltInSerpentSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) throws ClassNotFoundException { 
       __fpc_virtualclassmethod_pv_t1311 vmt = new __fpc_virtualclassmethod_pv_t1311();
       // Class.forName("[B") names the byte[] parameter type, which is why this overload declares
       // ClassNotFoundException.
       new __fpc_virtualclassmethod_pv_t1311(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(vmt);
       return vmt.invoke(oid, mode);
    }
    
    public static TElBuiltInSerpentSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> cls, TSBBuiltInSymmetricCryptoMode mode) { 
       __fpc_virtualclassmethod_pv_t1321 vmt = new __fpc_virtualclassmethod_pv_t1321();
       new __fpc_virtualclassmethod_pv_t1321(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(vmt);
       return vmt.invoke(mode);
    }
    
    public static TElBuiltInSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcselfparam, int OID, TSBBuiltInSymmetricCryptoMode mode) {
        // Static factory target of the first create overload; identifier checks and exceptions
        // come from the constructor.
        return new TElBuiltInSerpentSymmetricCrypto(OID, mode);
    }
    public static TElBuiltInSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcselfparam, byte[] OID, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInSerpentSymmetricCrypto(OID, mode);
    }
    public static TElBuiltInSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcselfparam, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInSerpentSymmetricCrypto(mode);
    }
    
    
    public static void fpc_init_typed_consts_helper() { }
    
    /**
     * Copies the caller's values into fresh one-element arrays, lets the base class fill them and
     * copies the results back.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, int[] DefaultKeySize, int[] DefaultBlockSize) { 
       int[] keySize = new int[1];
       keySize[0] = DefaultKeySize[0];
       int[] blockSize = new int[1];
       blockSize[0] = DefaultBlockSize[0];
       TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, keySize, blockSize);
       DefaultKeySize[0] = keySize[0];
       DefaultBlockSize[0] = blockSize[0];
    }
    
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] oid, int[] DefaultKeySize, int[] DefaultBlockSize) throws ClassNotFoundException { 
       int[] keySize = new int[1];
       keySize[0] = DefaultKeySize[0];
       int[] blockSize = new int[1];
       blockSize[0] = DefaultBlockSize[0];
       TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, oid, keySize, blockSize);
       DefaultKeySize[0] = keySize[0];
       DefaultBlockSize[0] = blockSize[0];
    }
    
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm) { 
       // Delegates to the base class; the list of accepted identifiers is in the matching
       // __fpcvirtualclassmethod__ variant below.
       return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm);
    }
    
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcselfparam, int algorithm) {
      // Accepts the same four identifiers as the int constructor.
      return algorithm == 28693 || algorithm == 28700 || algorithm == 28701 || algorithm == 28702;
    }
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, int algorithm, int mode) { 
       return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, algorithm, mode);
    }
    
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcselfparam, int algorithm, int mode)
     {
      // Same four identifiers as the two-argument variant, with the mode argument not consulted.
      return algorithm == 28693 || algorithm == 28700 || algorithm == 28701 || algorithm == 28702;
    }
    
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> cls, byte[] oid) { 
       return TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, oid);
    }
    
    
    /**
     * Both streamCipher methods hand the question to the base class.
     */
    protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> cls) { 
       return TElBuiltInSymmetricCrypto.streamCipher(cls);
    }
    
    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcselfparam) {
      return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(__fpcselfparam);
    }
    
    static {
       // Runs the helper once at class load; its body is empty.
       fpc_init_typed_consts_helper(); 
    }
}
