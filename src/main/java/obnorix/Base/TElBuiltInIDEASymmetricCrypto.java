/*
 * Implements the IDEA cipher on 8-byte blocks with a 16-byte key as a TElBuiltInSymmetricCrypto
 * subclass, plugging single-block routines from SBIDEA into the base class. setKeyMaterial checks
 * the key and IV sizes. initializeEncryption or initializeDecryption then expands the key into the
 * shared FKey schedule that both block routines read, so one of them must run after the key is set
 * and before any block is processed. The static create overloads look up a
 * create__fpcvirtualclassmethod__ factory on the class passed in, by reflection, and call it. The
 * __fpcvirtualclassmethod__ statics report the one accepted algorithm id and the default sizes.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInIDEASymmetricCrypto extends TElBuiltInSymmetricCrypto {
    /**
     * Expanded key schedule of 52 16-bit subkeys, filled during initialization and read by both
     * block routines; its contents decide whether SBIDEA.encrypt encrypts or decrypts.
     */
    protected short[] FKey = new short[52];

    /**
     * Validates before storing: the IV must be absent, empty or exactly 8 bytes (one block), and
     * the key value must be exactly 16 bytes. A 24-byte key or a 16-byte IV raises
     * EElSymmetricCryptoError, and super.setKeyMaterial is then never reached.
     */
    @Override
    public void setKeyMaterial(TElCustomCryptoKey Value) {
        int ivLen;
        // A null IV counts as length 0, the same as an empty one.
        if (Value.getIV() == null) {
            ivLen = 0;
        } else {
            ivLen = Value.getIV().length;
        }
        if (ivLen != 0 && ivLen != 8) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        // A null key value is rejected like a wrong length; the null test comes first, so length
        // is never read from null.
        if (Value.getValue() == null || (Value.getValue().length != 16)) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        super.setKeyMaterial(Value);
    }

    /**
     * Left and Right hold the block's two 32-bit halves, passed in arrays along with the current
     * schedule.
     */
    @Override
    protected void encryptBlock8(int[] Left, int[] Right) {
        SBIDEA.encrypt(Left, Right, FKey);
    }

    /**
     * Decryption calls the same SBIDEA.encrypt routine; the direction comes from FKey, which
     * initializeDecryption replaces with the inverted schedule for modes with ordinal 1 or 2,
     * while other modes keep the encryption schedule.
     */
    @Override
    protected void decryptBlock8(int[] Left, int[] Right) {
        SBIDEA.encrypt(Left, Right, FKey);
    }

    /**
     * Only algorithm id 28692 is accepted. Because the super call must come first, the base is
     * built with cmDefault when the id is wrong, and the exception follows at once, so no instance
     * with another id is returned.
     */
    public TElBuiltInIDEASymmetricCrypto(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
        super(Algorithm == 28692 ? Mode : TSBBuiltInSymmetricCryptoMode.cmDefault);
        if (Algorithm != 28692) {
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { Algorithm }));
        }
        // Gives a fresh zeroed schedule; the block size 8 and key size 16 match the checks in
        // setKeyMaterial.
        FKey = new short[52];
        FBlockSize = 8;
        FKeySize = 16;
    }

    /**
     * Every OID is rejected: the base is built with cmDefault, then the constructor throws with
     * the OID in text form, matching the OID support check that returns false.
     */
    public TElBuiltInIDEASymmetricCrypto(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) {
        super(TSBBuiltInSymmetricCryptoMode.cmDefault);
        throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.oidToStr(OID) }));
    }

    /**
     * Takes no algorithm id, so no check is made; only the 8-byte block and 16-byte key sizes are
     * fixed.
     */
    public TElBuiltInIDEASymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FBlockSize = 8;
        FKeySize = 16;
    }

    @Override
    public void initializeEncryption() {
        // Base setup runs first, then the 16-byte value in FKeyMaterial is expanded, so key
        // material must be in place before this call.
        super.initializeEncryption();
        SBIDEA.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
    }

    @Override
    public void initializeDecryption() {
        // Scratch array for the inverted schedule, since expandKeyForDecryption reads FKey and
        // writes a separate array.
        short[] expKey = new short[52];
        super.initializeDecryption();
        // The encryption schedule is always built first, because the inversion is derived from it.
        SBIDEA.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
        // Modes with ordinal 1 or 2 use the inverted key schedule
        if (Integer.compareUnsigned(FMode.fpcOrdinal() - 1, 2) < 0) {
            // The unsigned test on ordinal minus 1 holds only for ordinals 1 and 2: ordinal 0
            // gives -1, read as a huge unsigned value, and ordinal 3 gives 2, which is not below
            // 2.
            SBIDEA.expandKeyForDecryption(FKey, expKey);
            // Puts the inverted subkeys into FKey, where decryptBlock8 reads them; without this
            // step those modes would decrypt with the encryption schedule.
            system.fpc_copy_shallow_array(expKey, FKey, -1, -1);
        }
    }

    /**
     * Constructs the object
     */
    public TElBuiltInIDEASymmetricCrypto() {
    }

    /**
     * invoke casts the factory's result to this class, so the method resolved on aSelf must return
     * this type or a subclass, or a ClassCastException follows.
     */
    public static TElBuiltInIDEASymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
        // Resolves create__fpcvirtualclassmethod__ on aSelf by reflection
        CreateByAlgorithmFunc func = new CreateByAlgorithmFunc();
        // fpcDeepCopy copies the bound method reference into func, which then performs the call.
        new CreateByAlgorithmFunc(aSelf, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(func);
        return func.invoke(Algorithm, Mode);
    }

    /**
     * Same reflective dispatch for the mode-only factory, which skips the algorithm check.
     */
    public static TElBuiltInIDEASymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> aSelf, TSBBuiltInSymmetricCryptoMode Mode) {
        CreateByModeFunc func = new CreateByModeFunc();
        new CreateByModeFunc(aSelf, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(func);
        return func.invoke(Mode);
    }

    public static TElBuiltInIDEASymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> aSelf, byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException {
        CreateByOIDFunc func = new CreateByOIDFunc();
        // Class.forName("[B") yields the byte[] class, which is why this overload declares
        // ClassNotFoundException; when aSelf is this class, the reached factory always throws.
        new CreateByOIDFunc(aSelf, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(func);
        return func.invoke(OID, Mode);
    }

    /**
     * Reflective target of the matching create overload; each of the three factories passes its
     * arguments to a constructor and ignores aSelf.
     */
    public static TElBuiltInIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
        return new TElBuiltInIDEASymmetricCrypto(Algorithm, Mode);
    }

    public static TElBuiltInIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, TSBBuiltInSymmetricCryptoMode Mode) {
        return new TElBuiltInIDEASymmetricCrypto(Mode);
    }

    public static TElBuiltInIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) {
        return new TElBuiltInIDEASymmetricCrypto(OID, Mode);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The plain static overloads here forward to the base class unchanged.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm, int[] KeyLength, int[] BlockLength) {
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(aSelf, Algorithm, KeyLength, BlockLength);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> aSelf, byte[] OID, int[] KeyLength, int[] BlockLength) throws ClassNotFoundException {
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(aSelf, OID, KeyLength, BlockLength);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(aSelf, Algorithm);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm, int Parameter) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(aSelf, Algorithm, Parameter);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> aSelf, byte[] OID) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(aSelf, OID);
    }

    protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> aSelf) {
        return TElBuiltInSymmetricCrypto.streamCipher(aSelf);
    }

    /**
     * Writes into slot 0 of the one-element arrays that act as out parameters: a 16-byte key and
     * an 8-byte block, whatever Algorithm is passed.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm, int[] KeyLength, int[] BlockLength) {
        KeyLength[0] = 16;
        BlockLength[0] = 8;
    }

    /**
     * True only for id 28692, the same id the constructor accepts.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm) {
        return Algorithm == 28692;
    }

    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf) {
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(aSelf);
    }

    /**
     * The OID form reports the same sizes, even though no OID is supported.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, byte[] OID, int[] KeyLength, int[] BlockLength) {
        KeyLength[0] = 16;
        BlockLength[0] = 8;
    }

    /**
     * With a Parameter, the check defers to the base class rather than testing 28692.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm, int Parameter) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(aSelf, Algorithm, Parameter);
    }

    /**
     * False for any OID, consistent with the OID constructor always throwing.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, byte[] OID) {
        return false;
    }

    static {
        // Runs at class load; the helper body is empty, so nothing is initialised.
        fpc_init_typed_consts_helper();
    }

    /**
     * Wraps a bound method for the algorithm-id factory; invoke boxes the arguments into an Object
     * array and casts the result.
     */
    private static final class CreateByAlgorithmFunc extends FpcBaseProcVarType {
        public CreateByAlgorithmFunc() {
        }

        public CreateByAlgorithmFunc(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateByAlgorithmFunc(TMethod method) {
            super(method);
        }

        public final TElBuiltInIDEASymmetricCrypto invoke(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInIDEASymmetricCrypto) invokeObjectFunc(new Object[] { Algorithm, Mode });
        }
    }

    /**
     * Same wrapper for the OID factory.
     */
    private static final class CreateByOIDFunc extends FpcBaseProcVarType {
        public CreateByOIDFunc() {
        }

        public CreateByOIDFunc(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateByOIDFunc(TMethod method) {
            super(method);
        }

        public final TElBuiltInIDEASymmetricCrypto invoke(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInIDEASymmetricCrypto) invokeObjectFunc(new Object[] { OID, Mode });
        }
    }

    /**
     * Same wrapper for the mode-only factory.
     */
    private static final class CreateByModeFunc extends FpcBaseProcVarType {
        public CreateByModeFunc() {
        }

        public CreateByModeFunc(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateByModeFunc(TMethod method) {
            super(method);
        }

        public final TElBuiltInIDEASymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInIDEASymmetricCrypto) invokeObjectFunc(new Object[] { Mode });
        }
    }
}
