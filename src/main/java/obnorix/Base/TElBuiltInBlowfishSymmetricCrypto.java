/*
 * Implements the Blowfish block cipher with a fixed 8-byte block on top of
 * TElBuiltInSymmetricCrypto. The constructors check the algorithm number or OID and the mode.
 * setKeyMaterial checks the IV and key lengths before passing the key to the base class, and the
 * two expandKey methods build the key schedule in FContext from that key. encryptBlock8 and
 * decryptBlock8 then run one 64-bit block, given as two 32-bit halves, through SBBlowfish with
 * whatever schedule FContext last received, so expansion has to come before any block call. The
 * static create overloads reach the matching create__fpcvirtualclassmethod__ factory through
 * private wrapper classes.
 */
package obnorix.Base;

import org.freepascal.rtl.TMethod;

class TElBuiltInBlowfishSymmetricCrypto extends TElBuiltInSymmetricCrypto {
    /**
     * Per-instance key schedule, filled by expandKeyForEncryption or expandKeyForDecryption and
     * read by every block call on this object.
     */
    protected TSBBlowfishContext FContext = new TSBBlowfishContext();

    @Override
    public void setKeyMaterial(TElCustomCryptoKey customCryptoKey)
    {
        byte[] iv;
        int vlen;

        iv = customCryptoKey.getIV();
        // A null IV counts as length 0, so a missing IV passes; any other length except 8, the
        // block size, is rejected.
        vlen = (iv == null ? 0 : iv.length);
        if ((vlen != 0) && (vlen != 8))
            throw new EElSymmetricCryptoError(88070, "Invalid key material");

        // Keys must be 4 to 56 bytes inclusive, so a 3-byte or 57-byte key throws before the base
        // class stores anything.
        if ((customCryptoKey.getValue() == null) || (customCryptoKey.getValue().length < 4) || (customCryptoKey.getValue() != null && customCryptoKey.getValue().length > 56))
            throw new EElSymmetricCryptoError(88070, "Invalid key material");
        super.setKeyMaterial(customCryptoKey);
    }


    static 
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    protected void expandKeyForEncryption()
    {
        // Both directions run the same initialization on the stored key value, so one expanded
        // context serves encryption and decryption.
        SBBlowfish.initialize(FContext, FKeyMaterial.getValue());
    }


    @Override
    protected void expandKeyForDecryption()
    {
        SBBlowfish.initialize(FContext, FKeyMaterial.getValue());
    }


    /**
     * Each half arrives in a one-element array that is read on entry and overwritten with the
     * result, so the caller receives the output in place.
     */
    @Override
    protected void encryptBlock8(int [] value0, int [] value1)
    {
        int x0;
        int x1;
        x0 = value0[0];
        x1 = value1[0];
        int toSwap0 = x0;
        // Reverses the four bytes of the word, for example 0x11223344 becomes 0x44332211, so the
        // cipher sees each half in the opposite byte order from the caller.
        x0 = ((toSwap0 >>> 24)) | ((toSwap0 << 24)) | (((toSwap0 >>> 8) & (int)(65280L))) | (((toSwap0 << 8) & (int)(16711680L)));
        int toSwap1 = x1;
        x1 = ((toSwap1 >>> 24)) | ((toSwap1 << 24)) | (((toSwap1 >>> 8) & (int)(65280L))) | (((toSwap1 << 8) & (int)(16711680L)));
        // Fresh one-element arrays carry the swapped halves into SBBlowfish, which writes its
        // results back into them.
        int[] block0 = new int[] { x0 };
        int[] block1 = new int[] { x1 };
        SBBlowfish.encryptBlock(FContext, block0, block1);
        int toSwap2 = block0[0];
        // The output halves are reversed again, so the caller gets the result in its own byte
        // order.
        x0 = ((toSwap2 >>> 24)) | ((toSwap2 << 24)) | (((toSwap2 >>> 8) & (int)(65280L))) | (((toSwap2 << 8) & (int)(16711680L)));
        int toSwap3 = block1[0];
        x1 = ((toSwap3 >>> 24)) | ((toSwap3 << 24)) | (((toSwap3 >>> 8) & (int)(65280L))) | (((toSwap3 << 8) & (int)(16711680L)));
        value0[0] = x0;
        value1[0] = x1;
    }


    /**
     * Mirrors encryptBlock8 exactly, with the same byte reversal before and after, but calls
     * SBBlowfish.decryptBlock.
     */
    @Override
    protected void decryptBlock8(int [] value0, int [] value1)
    {
        int x0;
        int x1;
        x0 = value0[0];
        x1 = value1[0];
        int toSwap0 = x0;
        x0 = ((toSwap0 >>> 24)) | ((toSwap0 << 24)) | (((toSwap0 >>> 8) & (int)(65280L))) | (((toSwap0 << 8) & (int)(16711680L)));
        int toSwap1 = x1;
        x1 = ((toSwap1 >>> 24)) | ((toSwap1 << 24)) | (((toSwap1 >>> 8) & (int)(65280L))) | (((toSwap1 << 8) & (int)(16711680L)));
        int[] block0 = new int[] { x0 };
        int[] block1 = new int[] { x1 };
        SBBlowfish.decryptBlock(FContext, block0, block1);
        int toSwap2 = block0[0];
        x0 = ((toSwap2 >>> 24)) | ((toSwap2 << 24)) | (((toSwap2 >>> 8) & (int)(65280L))) | (((toSwap2 << 8) & (int)(16711680L)));
        int toSwap3 = block1[0];
        x1 = ((toSwap3 >>> 24)) | ((toSwap3 << 24)) | (((toSwap3 >>> 8) & (int)(65280L))) | (((toSwap3 << 8) & (int)(16711680L)));
        value0[0] = x0;
        value1[0] = x1;
    }


    /**
     * Only the Blowfish CBC OID is accepted; comparison is by content, so any other byte array,
     * including an empty one, returns false.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, byte []  algorithmID)
    {
        return SBBufferUtils.compareContent(algorithmID, SBConstants.SB_OID_BLOWFISH_CBC);
    }


    // 28688 is the Blowfish algorithm identifier
    public TElBuiltInBlowfishSymmetricCrypto(int cipherAlgorithm, TSBBuiltInSymmetricCryptoMode cipherMode)
    {
        // The caller's mode reaches the base class only for the Blowfish number; otherwise
        // cmDefault is passed and the exception below follows.
        super(cipherAlgorithm == 28688 ? cipherMode : TSBBuiltInSymmetricCryptoMode.cmDefault);
        this.FContext = new TSBBlowfishContext();
        if (cipherAlgorithm == 28688)
        {
            // Only the block size is set here, so FKeySize keeps whatever value the base class
            // gave it.
            this.FBlockSize = 8;
        }
        else
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", cipherAlgorithm);
    }


    public TElBuiltInBlowfishSymmetricCrypto(byte []  algorithmID, TSBBuiltInSymmetricCryptoMode cipherMode)
    {
        // A matching OID always passes cmCBC to the base class, whatever mode the caller gave; the
        // caller's mode is only checked below.
        super(SBBufferUtils.compareContent(algorithmID, SBConstants.SB_OID_BLOWFISH_CBC) ? TSBBuiltInSymmetricCryptoMode.cmCBC : TSBBuiltInSymmetricCryptoMode.cmDefault);
        this.FContext = new TSBBlowfishContext();
        if (SBBufferUtils.compareContent(algorithmID, SBConstants.SB_OID_BLOWFISH_CBC))
        {
            // Only modes with ordinals 0 and 2 are allowed with this OID; any other mode throws
            // before FOID or the sizes are set.
            switch (cipherMode.fpcOrdinal())
            {
                case 0 :
                case 2 :
                break;
                default:
                throw new EElSymmetricCryptoError(88076, "Invalid cipher mode of operation");
            }            this.FOID = algorithmID;
            this.FBlockSize = 8;
            // A 16-byte default key size is set only on the OID path.
            this.FKeySize = 16;
        }
        else
            throw new EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(algorithmID));
    }


    /**
     * Accepts any mode and sets the block size, but does not check an algorithm or set a key size.
     */
    public TElBuiltInBlowfishSymmetricCrypto(TSBBuiltInSymmetricCryptoMode cipherMode)
    {
        super(cipherMode);
        this.FBlockSize = 8;
    }


    public TElBuiltInBlowfishSymmetricCrypto()
    {
        super();
    }


    /**
     * Empty, so the static initializer above runs no setup of its own.
     */
    public static void fpc_init_typed_consts_helper()
    {

    }


    /**
     * Returns 16 and 8 whatever the algorithm number is; the identifier is not checked here.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self, int cipherAlgorithm, int [] keySize, int [] actualBlockSize)
    {
        keySize[0] = 16;
        actualBlockSize[0] = 8;
    }


    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> Self, byte []  algorithmID, int [] keySize, int [] actualBlockSize)
    {
        keySize[0] = 16;
        actualBlockSize[0] = 8;
    }


    /**
     * Delegates to the base class's version instead of answering with Blowfish's fixed sizes
     * directly.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> Self, int cipherAlgorithm, int [] keySize, int [] actualBlockSize)
    {
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(Self, cipherAlgorithm, keySize, actualBlockSize);
    }


    /**
     * Passes the target class, the factory's name and its parameter types to the wrapper, then
     * invokes it with the algorithm and mode and casts the result.
     */
    public static TElBuiltInBlowfishSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, int cipherAlgorithm, TSBBuiltInSymmetricCryptoMode cipherMode)
    {
        return (new __fpc_virtualclassmethod_pv_t839(__fpcvcmtarget, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class})).invoke(cipherAlgorithm, cipherMode);
    }


    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, int cipherAlgorithm, int mode)
    {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(__fpcvcmtarget, cipherAlgorithm, mode);
    }

    /**
     * Wrapper for the (int, mode) factory; invoke boxes the two arguments and casts the returned
     * object to this class.
     */
    private static final class __fpc_virtualclassmethod_pv_t839 extends  org.freepascal.rtl.FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t839()
        {
        }

        public __fpc_virtualclassmethod_pv_t839(Object a0, String a1, Class[]  a2)
        {
            super(a0, a1, a2);
        }

        public __fpc_virtualclassmethod_pv_t839(TMethod meth)
        {
            super(meth);
        }

        public final  TElBuiltInBlowfishSymmetricCrypto invoke(int cipherAlgorithm, TSBBuiltInSymmetricCryptoMode cipherMode)
        {
            return ((TElBuiltInBlowfishSymmetricCrypto)super.invokeObjectFunc(new Object[] {cipherAlgorithm, cipherMode}));
        }

    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, int cipherAlgorithm)
    {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(__fpcvcmtarget, cipherAlgorithm);
    }


    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> Self, byte []  algorithmID, int [] keySize, int [] actualBlockSize)
    throws ClassNotFoundException
    {
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(Self, algorithmID, keySize, actualBlockSize);
    }


    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, byte []  algorithmID)
    {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(__fpcvcmtarget, algorithmID);
    }


    protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget)
    {
        return TElBuiltInSymmetricCrypto.streamCipher(__fpcvcmtarget);
    }


    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget)
    {
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(__fpcvcmtarget);
    }

    /**
     * Same kind of wrapper as above, for the (byte[], mode) factory.
     */
    private static final class __fpc_virtualclassmethod_pv_t849 extends  org.freepascal.rtl.FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t849()
        {
        }

        public __fpc_virtualclassmethod_pv_t849(Object a0, String a1, Class[]  a2)
        {
            super(a0, a1, a2);
        }

        public __fpc_virtualclassmethod_pv_t849(TMethod meth)
        {
            super(meth);
        }

        public final  TElBuiltInBlowfishSymmetricCrypto invoke(byte []  algorithmID, TSBBuiltInSymmetricCryptoMode cipherMode)
        {
            return ((TElBuiltInBlowfishSymmetricCrypto)super.invokeObjectFunc(new Object[] {algorithmID, cipherMode}));
        }

    }

    public static TElBuiltInBlowfishSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, byte []  algorithmID, TSBBuiltInSymmetricCryptoMode cipherMode)
    throws ClassNotFoundException
    {
        // Class.forName("[B") yields the byte[] class needed for the parameter list, which is why
        // this overload declares ClassNotFoundException.
        return (new __fpc_virtualclassmethod_pv_t849(__fpcvcmtarget, "create__fpcvirtualclassmethod__", new Class[] {Class.class, java.lang.Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class})).invoke(algorithmID, cipherMode);
    }

    /**
     * Same kind of wrapper as above, for the factory that takes only a mode.
     */
    private static final class __fpc_virtualclassmethod_pv_t859 extends  org.freepascal.rtl.FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t859()
        {
        }

        public __fpc_virtualclassmethod_pv_t859(Object a0, String a1, Class[]  a2)
        {
            super(a0, a1, a2);
        }

        public __fpc_virtualclassmethod_pv_t859(TMethod meth)
        {
            super(meth);
        }

        public final  TElBuiltInBlowfishSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode cipherMode)
        {
            return ((TElBuiltInBlowfishSymmetricCrypto)super.invokeObjectFunc(new Object[] {cipherMode}));
        }

    }

    public static TElBuiltInBlowfishSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, TSBBuiltInSymmetricCryptoMode cipherMode)
    {
        return (new __fpc_virtualclassmethod_pv_t859(__fpcvcmtarget, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBBuiltInSymmetricCryptoMode.class})).invoke(cipherMode);
    }


    /**
     * The target class argument is ignored; each of these factories simply calls the constructor
     * with the same parameters, so that constructor's checks and exceptions apply.
     */
    public static TElBuiltInBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, int cipherAlgorithm, TSBBuiltInSymmetricCryptoMode cipherMode)
    {
        return new TElBuiltInBlowfishSymmetricCrypto(cipherAlgorithm, cipherMode);
    }


    public static TElBuiltInBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, TSBBuiltInSymmetricCryptoMode cipherMode)
    {
        return new TElBuiltInBlowfishSymmetricCrypto(cipherMode);
    }


    public static TElBuiltInBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, byte []  algorithmID, TSBBuiltInSymmetricCryptoMode cipherMode)
    {
        return new TElBuiltInBlowfishSymmetricCrypto(algorithmID, cipherMode);
    }


    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, int cipherAlgorithm)
    {
        // Any number other than Blowfish's returns false.
        return cipherAlgorithm == 28688;
    }


    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> __fpcvcmtarget, int cipherAlgorithm, int mode)
    {
        // The mode argument is not consulted; only the algorithm number decides.
        return cipherAlgorithm == 28688;
    }


}
