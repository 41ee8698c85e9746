/*
 * Implements a pass-through cipher: encryption and decryption copy bytes from input to output
 * unchanged, with no key schedule and no key checks. It reports itself as a stream cipher with a
 * 1-byte block and a zero key size, and it overrides only the stream routines, which move Count
 * bytes straight across. Instances come from the constructors or from the static create overloads,
 * which find a create__fpcvirtualclassmethod__ factory on the given class by reflection. The
 * __fpcvirtualclassmethod__ statics accept algorithm id 28682 or the identity OID.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Package-private, so it can only be named from within obnorix.Base.
 */
class TElBuiltInIdentitySymmetricCrypto extends TElBuiltInSymmetricCrypto {
    /**
     * Always a stream cipher, whatever mode was passed to the constructor.
     */
    @Override
    public boolean getIsStreamCipher() {
        return true;
    }

    @Override
    public void setKeyMaterial(TElCustomCryptoKey Value) {
        // Stores the key object as given, without calling the base setter or checking its size, so
        // any key, including null, is accepted.
        FKeyMaterial = Value;
    }

    /**
     * There is no key schedule, so both expansion hooks are left empty.
     */
    @Override
    protected void expandKeyForEncryption() {
    }

    @Override
    protected void expandKeyForDecryption() {
    }

    @Override
    protected void encryptStreamBlock(byte[] Buffer, int PlaintextOfs, byte[][] Ciphertext, int CiphertextOfs, int Count) {
        // Ciphertext is a one-slot holder; Count bytes from Buffer at PlaintextOfs land in
        // Ciphertext[0] at CiphertextOfs. For example, PlaintextOfs 2, CiphertextOfs 0 and Count 3
        // copy Buffer[2..4] into Ciphertext[0][0..2].
        SBBufferUtils.sbMove(Buffer, PlaintextOfs, Ciphertext[0], CiphertextOfs, Count);
    }

    @Override
    protected void decryptStreamBlock(byte[] Buffer, int CiphertextOfs, byte[][] Plaintext, int PlaintextOfs, int Count) {
        // Mirror of encryptStreamBlock: the ciphertext bytes are copied unchanged into
        // Plaintext[0] at PlaintextOfs.
        SBBufferUtils.sbMove(Buffer, CiphertextOfs, Plaintext[0], PlaintextOfs, Count);
    }

    /**
     * Algorithm is never checked, so any id yields an identity cipher; key size 0 and block size 1
     * are set after the base is built.
     */
    public TElBuiltInIdentitySymmetricCrypto(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FKeySize = 0;
        FBlockSize = 1;
    }

    /**
     * The OID is likewise ignored; no comparison with SB_OID_IDENTITY happens here.
     */
    public TElBuiltInIdentitySymmetricCrypto(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FKeySize = 0;
        FBlockSize = 1;
    }

    /**
     * Same settings without an algorithm or OID.
     */
    public TElBuiltInIdentitySymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FKeySize = 0;
        FBlockSize = 1;
    }

    /**
     * Constructs the object
     */
    public TElBuiltInIdentitySymmetricCrypto() {
    }

    /**
     * invoke casts the result to this class, so the factory resolved on aSelf must return this
     * type or a subclass.
     */
    public static TElBuiltInIdentitySymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
        // Resolves create__fpcvirtualclassmethod__ on aSelf by reflection
        CreateByAlgorithmFunc func = new CreateByAlgorithmFunc();
        new CreateByAlgorithmFunc(aSelf, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(func);
        return func.invoke(Algorithm, Mode);
    }

    public static TElBuiltInIdentitySymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> aSelf, TSBBuiltInSymmetricCryptoMode Mode) {
        CreateByModeFunc func = new CreateByModeFunc();
        new CreateByModeFunc(aSelf, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(func);
        return func.invoke(Mode);
    }

    public static TElBuiltInIdentitySymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> aSelf, byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException {
        CreateByOIDFunc func = new CreateByOIDFunc();
        // "[B" names the byte[] class for the OID factory's parameter list, and this lookup is
        // where ClassNotFoundException can arise.
        new CreateByOIDFunc(aSelf, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(func);
        return func.invoke(OID, Mode);
    }

    /**
     * Reflective target of the create overloads; each factory passes its arguments to the matching
     * constructor and ignores aSelf.
     */
    public static TElBuiltInIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
        return new TElBuiltInIdentitySymmetricCrypto(Algorithm, Mode);
    }

    public static TElBuiltInIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, TSBBuiltInSymmetricCryptoMode Mode) {
        return new TElBuiltInIdentitySymmetricCrypto(Mode);
    }

    public static TElBuiltInIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) {
        return new TElBuiltInIdentitySymmetricCrypto(OID, Mode);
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
     * Reports 0 for both key and block length in slot 0 of the one-element out arrays, for any
     * Algorithm.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm, int[] KeyLength, int[] BlockLength) {
        KeyLength[0] = 0;
        BlockLength[0] = 0;
    }

    /**
     * Only id 28682 is supported here, while the constructors accept any id.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm) {
        return Algorithm == 28682;
    }

    /**
     * Stream status holds at class level as well as on instances.
     */
    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf) {
        return true;
    }

    /**
     * An OID is supported only when its bytes equal SBConstants.SB_OID_IDENTITY.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, byte[] OID) {
        return SBBufferUtils.compareContent(OID, SBConstants.SB_OID_IDENTITY);
    }

    /**
     * The OID form reports the same zero lengths.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, byte[] OID, int[] KeyLength, int[] BlockLength) {
        KeyLength[0] = 0;
        BlockLength[0] = 0;
    }

    /**
     * With a Parameter, support still depends on the id alone, and Parameter is ignored.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> aSelf, int Algorithm, int Parameter) {
        return Algorithm == 28682;
    }

    static {
        // Runs the empty helper at class load.
        fpc_init_typed_consts_helper();
    }

    /**
     * Bound-method wrapper for the algorithm-id factory; invoke boxes Algorithm and Mode and casts
     * the result.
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

        public final TElBuiltInIdentitySymmetricCrypto invoke(int Algorithm, TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInIdentitySymmetricCrypto) invokeObjectFunc(new Object[] { Algorithm, Mode });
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

        public final TElBuiltInIdentitySymmetricCrypto invoke(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInIdentitySymmetricCrypto) invokeObjectFunc(new Object[] { OID, Mode });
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

        public final TElBuiltInIdentitySymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
            return (TElBuiltInIdentitySymmetricCrypto) invokeObjectFunc(new Object[] { Mode });
        }
    }
}
