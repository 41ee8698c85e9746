/*
 * Provides a block cipher with 8-byte keys and 8-byte blocks on top of TElBuiltInSymmetricCrypto,
 * handing the block work to SBDES routines that use a 32-int key schedule kept in FKey. Instances
 * are built from an algorithm code, an OID or a bare mode. setKeyMaterial checks key and IV
 * lengths before the base class sees them. The expandKey methods fill FKey from the stored key
 * material, and encryptBlock8/decryptBlock8 then read it, so key material must be set and expanded
 * before any block call. The static create methods reach the matching
 * create__fpcvirtualclassmethod__ through reflective procedure-variable wrappers.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInDESSymmetricCrypto extends TElBuiltInSymmetricCrypto
{
    /**
     * Key schedule shared by both directions: whichever expandKey method ran last decides whether
     * the block calls encrypt or decrypt.
     */
    protected int[] FKey = new int[32];

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Accepts an IV that is null, empty or exactly 8 bytes, and a key value of exactly 8 bytes.
     * For example, a 16-byte key or a 4-byte IV raises error 88070, and the base class never sees
     * that value.
     */
    public void setKeyMaterial(TElCustomCryptoKey Value) {
        int l;
        byte[] P;
        byte[] iv = Value.getIV();
        if (iv != null) {
            l = iv.length;
        } else {
            l = 0;
        }

        // A length of 0 covers both a null IV and an empty one.
        if ((l != 0) && (l != 8)) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        P = Value.getValue();
        // A null key is rejected here too, so later key expansion never reads a missing value.
        if ((P == null) || (P.length != 8)) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }

        super.setKeyMaterial(Value);
    }

    /**
     * Passes Data, IV and the current schedule straight through, so the result depends on
     * expandKeyForEncryption having run last.
     */
    protected void encryptBlock8(int[] Data, int[] IV) {
        SBDES.encrypt(Data, IV, FKey);
    }

    protected void decryptBlock8(int[] Data, int[] IV) {
        // the same DES routine is used; FKey holds the decryption key schedule here
        SBDES.encrypt(Data, IV, FKey);
    }

    /**
     * Byte-for-byte comparison: only an OID equal to SB_OID_DES_CBC is reported as supported.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid) {
        return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DES_CBC);
    }

    public TElBuiltInDESSymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        // Java requires the super call to come first, so an unsupported code still builds the base
        // with cmDefault before the check below throws 88081.
        super((algorithm == 28674) ? (mode) : (TSBBuiltInSymmetricCryptoMode.cmDefault));
        if (algorithm != 28674) {
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
        }
        // Replaces the array from the field initializer with a fresh 32-int schedule for this
        // instance.
        FKey = new int[32];

        FBlockSize = 8;
        FKeySize = 8;

    }

    public TElBuiltInDESSymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        // The requested mode is not passed on. A matching OID always gives the base cmCBC, so a
        // call with cmDefault still yields CBC. The switch below then accepts only cmDefault or
        // cmCBC; any other mode throws 88076.
        super(SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DES_CBC) ? (TSBBuiltInSymmetricCryptoMode.cmCBC) : (TSBBuiltInSymmetricCryptoMode.cmDefault));
        if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DES_CBC)) {
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        }
        switch (mode) {
            case cmDefault:
            case cmCBC:
                break;
            default:
                throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
        }
        FKey = new int[32];

        // Stores the caller's array reference as given.
        FOID = oid;

        FBlockSize = 8;
        FKeySize = 8;

    }

    /**
     * Passes the mode through unchecked and keeps the FKey array created by the field initializer.
     */
    public TElBuiltInDESSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode) {
        super(mode);
        FBlockSize = 8;
        FKeySize = 8;
    }

    /**
     * Reads FKeyMaterial, so setKeyMaterial must have succeeded first; a later
     * expandKeyForDecryption overwrites this schedule.
     */
    protected void expandKeyForEncryption() {
        SBDES.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
    }

    protected void expandKeyForDecryption() {
        SBDES.expandKeyForDecryption(FKeyMaterial.getValue(), FKey);
    }

    /**
     * Both overloads write 8 into element 0 of each one-element array, whatever the algorithm or
     * OID.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, int[] KeyLength, int[] BlockLength) {

        KeyLength[0] = 8;
        BlockLength[0] = 8;

    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid, int[] KeyLength, int[] BlockLength) {

        KeyLength[0] = 8;
        BlockLength[0] = 8;

    }

    /**
     * Sets neither FBlockSize nor FKeySize, unlike the other constructors.
     */
    public TElBuiltInDESSymmetricCrypto()
    {
    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * Builds a procedure variable that names create__fpcvirtualclassmethod__ with parameter types
     * (Class, mode) against __Self, copies it into procVar, and invokes it with mode. The result
     * is cast to this class.
     */
    public static TElBuiltInDESSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> __Self, TSBBuiltInSymmetricCryptoMode mode) {
        CreateModeProcVar procVar = new CreateModeProcVar();
        new CreateModeProcVar(__Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(procVar);
        return procVar.invoke(mode);
    }

    public static TElBuiltInDESSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) throws ClassNotFoundException {
        CreateBytesModeProcVar procVar = new CreateBytesModeProcVar();
        // "[B" resolves to the byte[] class, which is why this overload declares
        // ClassNotFoundException.
        new CreateBytesModeProcVar(__Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(procVar);
        return procVar.invoke(oid, mode);
    }

    public static TElBuiltInDESSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        CreateIntModeProcVar procVar = new CreateIntModeProcVar();
        new CreateIntModeProcVar(__Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(procVar);
        return procVar.invoke(algorithm, mode);
    }

    public static TElBuiltInDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInDESSymmetricCrypto(mode);
    }

    public static TElBuiltInDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInDESSymmetricCrypto(oid, mode);
    }

    public static TElBuiltInDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        return new TElBuiltInDESSymmetricCrypto(algorithm, mode);
    }

    /**
     * Copies the caller's values into fresh one-element arrays, lets the base class fill them,
     * then copies them back. The caller's arrays need at least one element each.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, int[] KeyLength, int[] BlockLength) {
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

    /**
     * These plain overloads forward to the base class rather than answering directly; the
     * __fpcvirtualclassmethod__ versions hold this class's answers.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(__Self, algorithm);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, int param) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(__Self, algorithm, param);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __Self, byte[] oid) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(__Self, oid);
    }

    /**
     * Only code 28674 is accepted, matching the check in the int constructor.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm) {
        return algorithm == 28674;
    }

    /**
     * The extra param plays no part in the answer.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self, int algorithm, int param) {
        return algorithm == 28674;
    }

    protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> __Self) {
        return TElBuiltInSymmetricCrypto.streamCipher(__Self);
    }

    /**
     * Has no answer of its own for stream mode and returns the base class's result.
     */
    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __Self) {
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(__Self);
    }

    /**
     * Each wrapper boxes its arguments into an Object[] in declaration order for invokeObjectFunc
     * and casts the returned object back to this class.
     */
    private static final class CreateIntModeProcVar extends FpcBaseProcVarType {
        public final TElBuiltInDESSymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInDESSymmetricCrypto)invokeObjectFunc(new Object[]{algorithm, mode});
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
        public final TElBuiltInDESSymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInDESSymmetricCrypto)invokeObjectFunc(new Object[]{oid, mode});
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
        public final TElBuiltInDESSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
            return (TElBuiltInDESSymmetricCrypto)invokeObjectFunc(new Object[]{mode});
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
