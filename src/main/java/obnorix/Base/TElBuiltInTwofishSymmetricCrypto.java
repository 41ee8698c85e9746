/*
 * Wraps the Twofish routines in SBTwofish as a built-in symmetric cipher. Constructors set key and
 * block sizes from a numeric algorithm id or one of three Twofish OIDs, and setKeyMaterial checks
 * IV and key lengths. The expandKey hooks fill FKey from the stored key material, and the 16-byte
 * block hooks run SBTwofish on that key, so key material must be set and expanded before any block
 * call. The create overloads and the __fpcvirtualclassmethod__ statics stand in for virtual class
 * methods: create looks up the virtual variant by name on the supplied class and calls it.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltInTwofishSymmetricCrypto extends TElBuiltInSymmetricCrypto {
    /**
     * Expanded key schedule written by the expandKey hooks and read by both block routines; every
     * constructor allocates it, so it is non-null after construction.
     */
    protected TTwofishExpandedKey FKey;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Checks lengths before the base class sees the key: a missing or empty IV passes, any other
     * IV must be 16 bytes, and the key value must be 16, 24 or 32 bytes. A 20-byte key or an
     * 8-byte IV throws 88070, and the base setKeyMaterial is never reached.
     */
    @Override
    public void setKeyMaterial(TElCustomCryptoKey key) {
        int ivLen;
        int keyLen;
        byte[] iv = key.getIV();
        if (iv == null) {
            ivLen = 0;
        } else {
            ivLen = iv.length;
        }
        if (ivLen != 0 && ivLen != 16) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }
        byte[] value = key.getValue();
        if (value == null) {
            keyLen = 0;
        } else {
            keyLen = value.length;
        }
        if (keyLen != 16 && keyLen != 24 && keyLen != 32) {
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        }
        super.setKeyMaterial(key);
    }

    /**
     * Encrypts one 16-byte block held as four 32-bit words, each passed as a one-element array.
     * The words are copied into fresh holders, run through SBTwofish with FKey, and copied back,
     * so the caller's arrays are updated in place.
     */
    @Override
    protected void encryptBlock16(int[] a, int[] b, int[] c, int[] d) {
        int[] aT = new int[] { a[0] };
        int[] bT = new int[] { b[0] };
        int[] cT = new int[] { c[0] };
        int[] dT = new int[] { d[0] };
        SBTwofish.encryptBlock(FKey, aT, bT, cT, dT);
        a[0] = aT[0];
        b[0] = bT[0];
        c[0] = cT[0];
        d[0] = dT[0];
    }

    /**
     * Decrypting mirror of encryptBlock16 through SBTwofish.decryptBlock; FKey must already hold
     * the schedule for the stored key.
     */
    @Override
    protected void decryptBlock16(int[] a, int[] b, int[] c, int[] d) {
        int[] aT = new int[] { a[0] };
        int[] bT = new int[] { b[0] };
        int[] cT = new int[] { c[0] };
        int[] dT = new int[] { d[0] };
        SBTwofish.decryptBlock(FKey, aT, bT, cT, dT);
        a[0] = aT[0];
        b[0] = bT[0];
        c[0] = cT[0];
        d[0] = dT[0];
    }

    /**
     * Class-method variant used for OID queries: true only when oid matches the 128, 192 or
     * 256-bit Twofish OID constants by content.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> self, byte[] oid) {
        return (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH128_ELDOS)) ||
            (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH192_ELDOS)) ||
            (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH256_ELDOS));
    }

    /**
     * Runs inside the super call of the numeric constructor, the only place code can run before
     * the base part is built; the four accepted ids keep the caller's mode.
     */
    private static TSBBuiltInSymmetricCryptoMode checkAlgorithm(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        switch (algorithm) {
        case 28689:
        case 28694:
        case 28695:
        case 28696:
            return mode;
        default:
            // unsupported algorithms are rejected once the base part is constructed
            return TSBBuiltInSymmetricCryptoMode.cmDefault;
        }
    }

    /**
     * Sets sizes by id: 28694, 28695 and 28696 give 16, 24 and 32-byte keys with 16-byte blocks.
     * 28689 sets only the 16-byte block and leaves FKeySize as the base part set it.
     */
    public TElBuiltInTwofishSymmetricCrypto(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        super(checkAlgorithm(algorithm, mode));

        FKey = new TTwofishExpandedKey();

        if (algorithm == 28689) {
            FBlockSize = 16;
        } else if (algorithm == 28694) {
            FKeySize = 16;
            FBlockSize = 16;
        } else if (algorithm == 28695) {
            FKeySize = 24;
            FBlockSize = 16;
        } else if (algorithm == 28696) {
            FKeySize = 32;
            FBlockSize = 16;
        } else {
            // The rejected id is reported through the %d placeholder.
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", algorithm);
        }
    }

    /**
     * Validates before the base part is built. For a known OID only modes with ordinal 0 or 2 are
     * allowed, anything else throws 88076, and in both allowed cases the base is built in CBC mode
     * whatever was requested.
     */
    private static TSBBuiltInSymmetricCryptoMode checkOid(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        if (!(SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH128_ELDOS)) &&
            !(SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH192_ELDOS)) &&
            !(SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH256_ELDOS))) {
            // unsupported OIDs are rejected once the base part is constructed
            return TSBBuiltInSymmetricCryptoMode.cmDefault;
        }

        int modeOrdinal = mode.fpcOrdinal();
        if (modeOrdinal != 0 && modeOrdinal != 2) {
            throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
        }

        return TSBBuiltInSymmetricCryptoMode.cmCBC;
    }

    /**
     * Keeps the caller's oid array as FOID and takes the key size from the constant it matches:
     * 16, 24 or 32 bytes. An unknown OID reaches the else branch and throws 88081 with the OID
     * rendered as text.
     */
    public TElBuiltInTwofishSymmetricCrypto(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
        super(checkOid(oid, mode));

        FKey = new TTwofishExpandedKey();

        if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH128_ELDOS)) {
            FOID = oid;
            FBlockSize = 16;
            FKeySize = 16;
        } else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH192_ELDOS)) {
            FOID = oid;
            FBlockSize = 16;
            FKeySize = 24;
        } else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_TWOFISH256_ELDOS)) {
            FOID = oid;
            FBlockSize = 16;
            FKeySize = 32;
        } else {
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        }
    }

    /**
     * Mode-only form: fixes the 16-byte block but sets neither a key size nor an OID.
     */
    public TElBuiltInTwofishSymmetricCrypto(TSBBuiltInSymmetricCryptoMode mode) {
        super(mode);

        FKey = new TTwofishExpandedKey();

        FBlockSize = 16;
    }

    /**
     * Both directions expand the same key value in the same way, so FKey holds one schedule
     * whichever hook runs. FKeyMaterial must be non-null here.
     */
    @Override
    protected void expandKeyForEncryption() {
        SBTwofish.expandKey(FKeyMaterial.getValue(), FKey);
    }

    @Override
    protected void expandKeyForDecryption() {
        SBTwofish.expandKey(FKeyMaterial.getValue(), FKey);
    }

    /**
     * Fills the out arrays by id: 28694, 28695 and 28696 give keys of 16, 24 and 32 bytes with
     * 16-byte blocks. 28689 gives key 0 and block 16, and any other id gives 0 for both.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> self, final int algorithm, int[] keyLength /* Out */, final int[] blockLength /* Out */) {
        switch (algorithm) {
        case 28694:
            keyLength[0] = 16;
            blockLength[0] = 16;
            break;
        case 28695:
            keyLength[0] = 24;
            blockLength[0] = 16;
            break;
        case 28696:
            keyLength[0] = 32;
            blockLength[0] = 16;
            break;
        default:
            keyLength[0] = 0;

            switch (algorithm) {
            case 28689:
                blockLength[0] = 16;
                break;
            default:
                blockLength[0] = 0;
                break;
            }
        }
    }

    /**
     * Ignores the OID and always reports a 16-byte key and a 16-byte block, so even the 256-bit
     * OID yields key length 16.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> self, byte[] oid, int[] keyLength /* Out */, int[] blockLength /* Out */) {
        keyLength[0] = 16;
        blockLength[0] = 16;
    }

    /**
     * Sets no sizes, mode or OID; only FKey is allocated.
     */
    public TElBuiltInTwofishSymmetricCrypto() {
        FKey = new TTwofishExpandedKey();
    }

    /**
     * Dispatches to the create__fpcvirtualclassmethod__(Class, int, mode) found by name on self,
     * so a subclass passed as self can supply its own factory. The bound proc is deep-copied into
     * a fresh holder, invoked, and its result cast to this class.
     */
    public static TElBuiltInTwofishSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> self, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
        class CreateIntProc extends FpcBaseProcVarType {
            public CreateIntProc() {
                super();
            }

            public CreateIntProc(Object selfObject, String methodName, Class<?> []argsTypes) {
                super(selfObject, methodName, argsTypes);
            }

            public CreateIntProc(TMethod pvt) {
                super(pvt);
            }

            @SuppressWarnings({ "hiding", "unused" })
            final TElBuiltInTwofishSymmetricCrypto invoke(int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
                return (TElBuiltInTwofishSymmetricCrypto)invokeObjectFunc(new Object[] { algorithm, mode });
            }
        }

        CreateIntProc createIntProc = new CreateIntProc();

        (new CreateIntProc(self, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class})).fpcDeepCopy(createIntProc);

        return createIntProc.invoke(algorithm, mode);
    }

    /**
     * Empty here; the static initializer calls it when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Same name-based dispatch as the int overload, but it looks up the mode-only variant.
     */
    public static TElBuiltInTwofishSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> self, TSBBuiltInSymmetricCryptoMode mode) {
        class CreateModeProc extends FpcBaseProcVarType {
            public CreateModeProc() {
                super();
            }

            public CreateModeProc(Object selfObject, String methodName, Class<?> []argsTypes) {
                super(selfObject, methodName, argsTypes);
            }

            public CreateModeProc(TMethod pvt) {
                super(pvt);
            }

            @SuppressWarnings({ "hiding", "unused" })
            final TElBuiltInTwofishSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode mode) {
                return (TElBuiltInTwofishSymmetricCrypto)invokeObjectFunc(new Object[] { mode });
            }
        }

        CreateModeProc createModeProc = new CreateModeProc();

        (new CreateModeProc(self, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TSBBuiltInSymmetricCryptoMode.class})).fpcDeepCopy(createModeProc);

        return createModeProc.invoke(mode);
    }

    /**
     * Same dispatch for the OID variant; Class.forName("[B") names byte[], which is why this
     * overload declares ClassNotFoundException.
     */
    public static TElBuiltInTwofishSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> self, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) throws ClassNotFoundException {
        class CreateOidProc extends FpcBaseProcVarType {
            public CreateOidProc() {
                super();
            }

            public CreateOidProc(Object selfObject, String methodName, Class<?> []argsTypes) {
                super(selfObject, methodName, argsTypes);
            }

            public CreateOidProc(TMethod pvt) {
                super(pvt);
            }

            @SuppressWarnings({ "hiding", "unused" })
            final TElBuiltInTwofishSymmetricCrypto invoke(byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
                return (TElBuiltInTwofishSymmetricCrypto)invokeObjectFunc(new Object[] { oid, mode });
            }
        }

        CreateOidProc createOidProc = new CreateOidProc();

        (new CreateOidProc(self, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class})).fpcDeepCopy(createOidProc);

        return createOidProc.invoke(oid, mode);
    }

    /**
     * Default targets of the by-name lookup in create; each calls the matching constructor.
     */
    public static TElBuiltInTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> self, int algorithm, TSBBuiltInSymmetricCryptoMode mode) {
       return new TElBuiltInTwofishSymmetricCrypto(algorithm, mode);
    }

    public static TElBuiltInTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> self, TSBBuiltInSymmetricCryptoMode mode) {
       return new TElBuiltInTwofishSymmetricCrypto(mode);
    }

    public static TElBuiltInTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> self, byte[] oid, TSBBuiltInSymmetricCryptoMode mode) {
       return new TElBuiltInTwofishSymmetricCrypto(oid, mode);
    }

    /**
     * Passes the out values through temporary holders to the base class's static lookup, then
     * writes the results back into the caller's arrays.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> self, int algorithm, int[] keyLength, int[] blockLength) {
        int[] keyLengthT = new int[] { keyLength[0] };
        int[] blockLengthT = new int[] { blockLength[0] };

        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(self, algorithm, keyLengthT, blockLengthT);

        keyLength[0] = keyLengthT[0];
        blockLength[0] = blockLengthT[0];
    }

    /**
     * OID counterpart of the forwarding above, with the same copy-in, copy-out handling.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> self, byte[] oid, int[] keyLength, int[] blockLength) throws ClassNotFoundException {
        int[] keyLengthT = new int[] { keyLength[0] };
        int[] blockLengthT = new int[] { blockLength[0] };

        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(self, oid, keyLengthT, blockLengthT);

        keyLength[0] = keyLengthT[0];
        blockLength[0] = blockLengthT[0];
    }

    /**
     * This overload and the two after it forward to the base class statics unchanged.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> self, int algorithm) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(self, algorithm);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> self, int algorithm, int mode) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(self, algorithm, mode);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> self, byte[] oid) {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(self, oid);
    }

    /**
     * True for exactly the four ids the numeric constructor accepts: 28689, 28694, 28695 and
     * 28696.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> self, int algorithm) {
        switch (algorithm) {
        case 28689:
        case 28694:
        case 28695:
        case 28696:
            return true;
        default:
            return false;
        }
    }

    /**
     * initVectorSize is not consulted; the answer depends on the id alone, as in the two-argument
     * form.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> self, int algorithm, int initVectorSize) {
        switch (algorithm) {
        case 28689:
        case 28694:
        case 28695:
        case 28696:
            return true;
        default:
            return false;
        }
    }

    protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> self) {
        return TElBuiltInSymmetricCrypto.streamCipher(self);
    }

    /**
     * Both stream-cipher forms defer to the base class.
     */
    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> self) {
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(self);
    }
}
