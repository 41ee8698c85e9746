package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Triple DES (DES-EDE3, and DES-EDE with a 16-byte key) of the built-in provider, on SBDES.
 */
class TElBuiltIn3DESSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
    protected int[] FKey1 = new int[32];
    protected int[] FKey2 = new int[32];
    protected int[] FKey3 = new int[32];

    static {
        fpc_init_typed_consts_helper();
    }

    public void setKeyMaterial(TElCustomCryptoKey Value) {
        int l;
        byte[] P;
        byte[] iv = Value.getIV();
        if (iv != null) {
            l = iv.length;
        } else {
            l = 0;
        }

        // The IV must be absent or exactly one 8-byte DES block. Both checks run before
        // super.setKeyMaterial, so a rejected value never reaches it.
        if ((l != 0) && (l != 8)) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        P = Value.getValue();
        // three 8-byte keys, or two with the third equal to the first
        if ((P == null) || ((P.length != 24) && (P.length != 16))) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        super.setKeyMaterial(Value);
    }

    /**
     * EDE: the three schedules are applied in turn (for encryption K1 encrypting, K2 decrypting,
     * K3 encrypting; for decryption the reverse, as set up by the key expansion).
     */
    protected void encryptBlock8(int[] Data, int[] IV) {
        // The three passes are identical for encryption and decryption; the direction of each pass
        // comes from how expandKeyForEncryption or expandKeyForDecryption filled FKey1..FKey3.
        SBDES.encrypt(Data, IV, FKey1);
        SBDES.encrypt(Data, IV, FKey2);
        SBDES.encrypt(Data, IV, FKey3);
    }

    /**
     * Same calls as encryptBlock8. expandKeyForDecryption puts K3 (decrypting) in FKey1, K2
     * (encrypting) in FKey2 and K1 (decrypting) in FKey3, so this undoes encryptBlock8.
     */
    protected void decryptBlock8(int[] Data, int[] IV) {
        SBDES.encrypt(Data, IV, FKey1);
        SBDES.encrypt(Data, IV, FKey2);
        SBDES.encrypt(Data, IV, FKey3);
    }

    /**
     * Returns the 8-byte DES key for pass index (0..2). With a 24-byte key, index 1 gives bytes
     * 8..15. With a 16-byte key, index 2 maps to offset 0 rather than 16, so K3 = K1.
     */
    final byte[] keyPart(int index) {
        byte[] key = FKeyMaterial.getValue();
        int offset = (key.length == 16 && index == 2) ? 0 : index * 8;
        return SBBufferUtils.cloneArray(key, offset, 8);
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid) {
        // Only the DES-EDE3-CBC OID is recognised.
        return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DES_EDE3_CBC);
    }

    public TElBuiltIn3DESSymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        // Java requires super() first, so an invalid algorithm passes cmDefault up before the
        // exception below is thrown. 28675 is the only algorithm code this class accepts.
        super((algorithm == 28675) ? (mode) : (TSBBuiltInSymmetricCryptoMode.cmDefault));
        if (algorithm != 28675) {
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
        }
        FBlockSize = 8;
        // FKeySize is the default of 24. setKeyMaterial still accepts 16-byte keys.
        FKeySize = 24;

    }

    public TElBuiltIn3DESSymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        // The superclass always gets cmCBC for the matching OID. The caller's mode is only
        // validated afterwards and must be cmDefault or cmCBC.
        super(SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DES_EDE3_CBC) ? (TSBBuiltInSymmetricCryptoMode.cmCBC) : (TSBBuiltInSymmetricCryptoMode.cmDefault));
        if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DES_EDE3_CBC)) {
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        }
        switch (mode) {
            case cmDefault:
            case cmCBC:
                break;
            default:
                throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
        }
        FOID = oid;

        FBlockSize = 8;
        FKeySize = 24;

    }

    public TElBuiltIn3DESSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode) {
        super(mode);
        FBlockSize = 8;
        FKeySize = 24;
    }

    protected void expandKeyForEncryption() {
        SBDES.expandKeyForEncryption(keyPart(0), FKey1);
        SBDES.expandKeyForDecryption(keyPart(1), FKey2);
        SBDES.expandKeyForEncryption(keyPart(2), FKey3);
    }

    protected void expandKeyForDecryption() {
        // Reverse order of expandKeyForEncryption: K3, K2, K1, each with the opposite direction.
        SBDES.expandKeyForDecryption(keyPart(2), FKey1);
        SBDES.expandKeyForEncryption(keyPart(1), FKey2);
        SBDES.expandKeyForDecryption(keyPart(0), FKey3);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, int[] KeyLength, int[] BlockLength) {

        // Fixed at 24-byte key and 8-byte block, whatever algorithm is asked for.
        KeyLength[0] = 24;
        BlockLength[0] = 8;

    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid, int[] KeyLength, int[] BlockLength) {

        KeyLength[0] = 24;
        BlockLength[0] = 8;

    }

    public TElBuiltIn3DESSymmetricCrypto()
    {
    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * Looks up create__fpcvirtualclassmethod__ by name and parameter types on __Self, so the
     * variant for the class passed in is the one called.
     */
    public static TElBuiltIn3DESSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> __Self, TSBBuiltInSymmetricCryptoMode mode) {
        CreateModeProcVar procVar = new CreateModeProcVar();
        new CreateModeProcVar(__Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(procVar);
        return procVar.invoke(mode);
    }

    public static TElBuiltIn3DESSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) throws ClassNotFoundException {
        CreateBytesModeProcVar procVar = new CreateBytesModeProcVar();
        // "[B" is the JVM name of byte[], which is why this overload declares
        // ClassNotFoundException.
        new CreateBytesModeProcVar(__Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(procVar);
        return procVar.invoke(oid, mode);
    }

    public static TElBuiltIn3DESSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        CreateIntModeProcVar procVar = new CreateIntModeProcVar();
        new CreateIntModeProcVar(__Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(procVar);
        return procVar.invoke(algorithm, mode);
    }

    public static TElBuiltIn3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltIn3DESSymmetricCrypto(mode);
    }

    public static TElBuiltIn3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltIn3DESSymmetricCrypto(oid, mode);
    }

    public static TElBuiltIn3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltIn3DESSymmetricCrypto(algorithm, mode);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, int[] KeyLength, int[] BlockLength) {
        // Copies into one-element arrays, calls the base lookup, then writes the results back to
        // the caller's arrays.
        int[] keyLengthRef = {KeyLength[0]};
        int[] blockLengthRef = {BlockLength[0]};
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(__Self, algorithm, keyLengthRef, blockLengthRef);
        KeyLength[0] = keyLengthRef[0];
        BlockLength[0] = blockLengthRef[0];
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid, int[] KeyLength, int[] BlockLength) throws ClassNotFoundException {
        int[] keyLengthRef = {KeyLength[0]};
        int[] blockLengthRef = {BlockLength[0]};
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(__Self, oid, keyLengthRef, blockLengthRef);
        KeyLength[0] = keyLengthRef[0];
        BlockLength[0] = blockLengthRef[0];
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(__Self, algorithm);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, int param) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(__Self, algorithm, param);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(__Self, oid);
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm) {
        // Only algorithm code 28675 is supported, whatever param is.
        return algorithm == 28675;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, int param) {
        return algorithm == 28675;
    }

    protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> __Self) {
        return TElBuiltInSymmetricCrypto.streamCipher(__Self);
    }

    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self) {
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(__Self);
    }

    private static final class CreateIntModeProcVar extends FpcBaseProcVarType {
        public final TElBuiltIn3DESSymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltIn3DESSymmetricCrypto)invokeObjectFunc(new Object[]{algorithm, mode});
        }

        public CreateIntModeProcVar() {
        }

        public CreateIntModeProcVar(Object gcInstance, String methodName, Class[] methodParams) {
            super(gcInstance, methodName, methodParams);
        }

        public CreateIntModeProcVar(TMethod procvar) {
            super(procvar);
        }
    }

    private static final class CreateBytesModeProcVar extends FpcBaseProcVarType {
        public final TElBuiltIn3DESSymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltIn3DESSymmetricCrypto)invokeObjectFunc(new Object[]{oid, mode});
        }

        public CreateBytesModeProcVar() {
        }

        public CreateBytesModeProcVar(Object gcInstance, String methodName, Class[] methodParams) {
            super(gcInstance, methodName, methodParams);
        }

        public CreateBytesModeProcVar(TMethod procvar) {
            super(procvar);
        }
    }

    private static final class CreateModeProcVar extends FpcBaseProcVarType {
        public final TElBuiltIn3DESSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltIn3DESSymmetricCrypto)invokeObjectFunc(new Object[]{mode});
        }

        public CreateModeProcVar() {
        }

        public CreateModeProcVar(Object gcInstance, String methodName, Class[] methodParams) {
            super(gcInstance, methodName, methodParams);
        }

        public CreateModeProcVar(TMethod procvar) {
            super(procvar);
        }
    }


}
