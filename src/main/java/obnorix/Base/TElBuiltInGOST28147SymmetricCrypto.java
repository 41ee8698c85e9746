/*
 * Adapts a GOST 28147-89 cipher object (TElGOST) to the built-in symmetric crypto framework. The
 * constructors and class-level factories accept the algorithm only by its numeric id or its OID.
 * setKeyMaterial checks key and IV sizes, and the expandKey hooks then load both into the cipher
 * before blocks pass through encryptBlock8 and decryptBlock8. Substitution boxes are chosen
 * through context properties, either by a parameter-set OID or as raw bytes. Optional key meshing
 * counts processed blocks and rekeys the cipher from a fixed constant every 128 blocks when the
 * mode ordinal is 4.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

class TElBuiltInGOST28147SymmetricCrypto  extends TElBuiltInSymmetricCrypto 
{

    /**
     * Runs the empty typed-constant initializer once, when the class loads.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Blocks handled since the last expandKey call or the last key meshing; it is read only while
     * key meshing is on.
     */
    protected int FProcessedBlocks;

    /**
     * Holds the cipher state for the key, IV, mode and substitution boxes; the parameterless
     * constructor leaves it null until initializeCipher creates it.
     */
    protected obnorix.Base.TElGOST fGOST;

    /**
     * Off after every argument-taking constructor; it changes only through setUseKeyMeshing or the
     * USE_KEY_MESHING context property.
     */
    protected boolean FUseKeyMeshing;

    /**
     * The IV may be null, empty or exactly 8 bytes, and the key value must be exactly
     * TElGOST.keySize bytes, so a 7-byte IV or a short key throws error 88070. Both checks run
     * before super.setKeyMaterial, so a rejected key leaves the key material already held
     * unchanged.
     */
    @Override
    public void setKeyMaterial(obnorix.Base.TElCustomCryptoKey key)
    {
        byte[] a;
        int len;
        a = key.getIV();
        if (a != null)
            len = a.length;
        else
            len = 0;

        if ((len != 0) && (len != 8))
            throw new obnorix.Base.EElSymmetricCryptoError(88070, "Invalid key material");

        int keySize = obnorix.Base.TElGOST.keySize(obnorix.Base.TElGOST.class);
        byte[] value = key.getValue();
        if ((value != null ? value.length : 0) != keySize)
            throw new obnorix.Base.EElSymmetricCryptoError(88070, "Invalid key material");

        super.setKeyMaterial(key);
    }

    /**
     * Rekeys fGOST from the fixed meshing constant and replaces the 64-bit value in
     * aleft[0]/aright[0] with its encryption under the new key. The new key is the 32-byte
     * constant decrypted under the current key.
     */
    protected final void doKeyMeshing(int[] aleft, int[] aright)
    {
        byte[] k;
        byte[] y;
        byte[] c;
        byte[] r;
        int i;

        byte[] k_rls_0 = new byte[0];
        byte[] y_rls_0 = new byte[0];
        byte[] c_rls_0 = new byte[0];
        byte[] r_rls_0 = new byte[0];

        // The buffers are sized for the work: k and c hold a 32-byte key and constant, and y and r
        // hold one 8-byte block each.
        k = (byte[])system.fpc_setlength_dynarr_generic(k_rls_0, new byte[32], false, true);
        y = (byte[])system.fpc_setlength_dynarr_generic(y_rls_0, new byte[8], false, true);
        r = (byte[])system.fpc_setlength_dynarr_generic(r_rls_0, new byte[8], false, true);
        c = (byte[])system.fpc_setlength_dynarr_generic(c_rls_0, new byte[32], false, true);
        obnorix.Base.SBBufferUtils.sbMove(obnorix.Base.SBGOSTCommon.SB_GOST_CRYPTOPRO_KEYMESH_C, 0, c, 0, 32);

        // derive the new key by decrypting the meshing constant block by block
        i = -1;
        do
        {
            i++;
            {byte[][] _r=new byte[1][];system.fpc_initialize_array_dynarr(_r,0);_r[0] = k;int[] _r2=new int[1];fGOST.decrypt_Block(c, i << 3, 8, _r, _r2, i << 3);k=_r[0];};
        }
        while (!(i >= 3));

        // Only after all four blocks are decrypted under the old key is the cipher reset and given
        // the derived key.
        fGOST.reset();
        fGOST.setKey(k);
        fGOST.setMode(0);
        // The two ints are packed into y, encrypted into r under the new key, then unpacked back
        // into the caller's arrays.
        uIntsToBlock8(aleft[0], aright[0], y);
        {byte[][] _r=new byte[1][];system.fpc_initialize_array_dynarr(_r,0);_r[0] = r;int[] _r2={0};;fGOST.encrypt_Block(y, 0, 8, _r, _r2, 0);r=_r[0];};
        blockToUInts8(r, aleft, aright);
    }

    /**
     * With meshing on, the counter check runs before the block is encrypted. For example, after
     * expandKey the counter is 0, blocks 1 to 128 raise it to 128, and before block 129 meshing
     * rekeys and the counter restarts at 1. If the mode ordinal is not 4, the counter keeps
     * growing and meshing never happens.
     */
    @Override
    protected void encryptBlock8(int[] aleft, int[] aright)
    {
        if (FUseKeyMeshing)
        {
            if ((FProcessedBlocks == 128) && (FMode.fpcOrdinal() == 4))
            {
                doKeyMeshing(aleft, aright);
                FProcessedBlocks = 0;
            }
            FProcessedBlocks++;
        }
        fGOST.encryptBlock(aleft, aright);
    }

    /**
     * Uses the same counting and meshing rule as encryptBlock8, so both directions rekey at the
     * same block position.
     */
    @Override
    protected void decryptBlock8(int[] aleft, int[] aright)
    {
        if (FUseKeyMeshing)
        {
            if ((FProcessedBlocks == 128) && (FMode.fpcOrdinal() == 4))
            {
                doKeyMeshing(aleft, aright);
                FProcessedBlocks = 0;
            }
            FProcessedBlocks++;
        }
        fGOST.decryptBlock(aleft, aright);
    }

    /**
     * Accepts only the GOST 28147-89 OID, compared by content.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _self, byte[] oid)
    {
        return obnorix.Base.SBBufferUtils.compareContent(oid, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989);
    }

    /**
     * Accepts only algorithm id 28707 and throws 88081 for any other. The base constructor has
     * already run with the mode when that check fails.
     */
    public TElBuiltInGOST28147SymmetricCrypto(int alg, obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
    {
        super(mode);

        if (alg == 28707 /* GOST 28147-89 algorithm id */)
        {
            fGOST = new obnorix.Base.TElGOST();
            FBlockSize = obnorix.Base.TElGOST.blockSize(obnorix.Base.TElGOST.class);
            FKeySize = obnorix.Base.TElGOST.keySize(obnorix.Base.TElGOST.class);
            FUseKeyMeshing = false;
        }
        else
            throw new obnorix.Base.EElSymmetricCryptoError(88081, "Unsupported algorithm (%d)", alg);
    }

    /**
     * Keeps the OID it was given in FOID only when it matches the GOST 28147-89 OID. Any other OID
     * is formatted as text for error 88081.
     */
    public TElBuiltInGOST28147SymmetricCrypto(byte[] oid, obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
    {
        super(mode);

        if (obnorix.Base.SBBufferUtils.compareContent(oid, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989))
        {
            fGOST = new obnorix.Base.TElGOST();
            FOID = oid;
            FBlockSize = obnorix.Base.TElGOST.blockSize(obnorix.Base.TElGOST.class);
            FKeySize = obnorix.Base.TElGOST.keySize(obnorix.Base.TElGOST.class);
            FUseKeyMeshing = false;
        }
        else
            throw new obnorix.Base.EElSymmetricCryptoError(88081, "Unsupported algorithm (%s)", obnorix.Base.SBStrUtils.oidToStr(oid));
    }

    /**
     * Skips any algorithm check and always sets up the GOST cipher with meshing off.
     */
    public TElBuiltInGOST28147SymmetricCrypto(obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
    {
        super(mode);
        fGOST = new obnorix.Base.TElGOST();
        FBlockSize = obnorix.Base.TElGOST.blockSize(obnorix.Base.TElGOST.class);
        FKeySize = obnorix.Base.TElGOST.keySize(obnorix.Base.TElGOST.class);
        FUseKeyMeshing = false;
    }

    /**
     * Passes fGOST to freeAndNil through a one-element array, writes back whatever the helper
     * leaves in the slot, and then runs the base teardown.
     */
    @Override 
    public void Destroy()
    {
        obnorix.Base.TElGOST _rls_0 = fGOST;
        if (_rls_0 != null)
        {
            Object[] _r_rls_0 = new Object[]{_rls_0};
            obnorix.Base.SBUtils.freeAndNil(_r_rls_0);
            fGOST = (obnorix.Base.TElGOST)_r_rls_0[0];
        }
        super.Destroy();
    }

    /**
     * Creates the cipher if the parameterless constructor left it null, otherwise resets it. It
     * then sets mode 0 and loads key and IV from FKeyMaterial, so setKeyMaterial must have run
     * first.
     */
    protected final void initializeCipher()
    {
        if (fGOST == null)
            fGOST = new obnorix.Base.TElGOST();
        else
            fGOST.reset();
        fGOST.setMode(0);
        fGOST.setKey(FKeyMaterial.getValue());
        fGOST.setIV(FKeyMaterial.getIV());
    }

    /**
     * Needs an existing cipher, otherwise it throws 88074. Five parameter-set OIDs each select an
     * S-box string, any other value throws 88077, and the chosen string is turned into a
     * substitution block for fGOST.init.
     */
    public final void setParamSet(byte[] value)
    {
        String sbox;

        if (fGOST == null)
            throw new obnorix.Base.EElSymmetricCryptoError(88074, "Invalid context");

        if (obnorix.Base.SBBufferUtils.compareContent(value, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_TEST))
            sbox = obnorix.Base.SBGOSTCommon.SB_GOST28147_89_TestParamSet;
        else
            if (obnorix.Base.SBBufferUtils.compareContent(value, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A))
                sbox = obnorix.Base.SBGOSTCommon.SB_GOST28147_89_CryptoPro_A_ParamSet;
            else
                if (obnorix.Base.SBBufferUtils.compareContent(value, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_B))
                    sbox = obnorix.Base.SBGOSTCommon.SB_GOST28147_89_CryptoPro_B_ParamSet;
                else
                    if (obnorix.Base.SBBufferUtils.compareContent(value, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_C))
                        sbox = obnorix.Base.SBGOSTCommon.SB_GOST28147_89_CryptoPro_C_ParamSet;
                    else
                        if (obnorix.Base.SBBufferUtils.compareContent(value, obnorix.Base.SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_D))
                            sbox = obnorix.Base.SBGOSTCommon.SB_GOST28147_89_CryptoPro_D_ParamSet;
                        else
                            throw new obnorix.Base.EElBuiltInCryptoProviderError(88077, "Invalid property value");

        fGOST.init(obnorix.Base.TElGOSTBase.makeSubstBlock(obnorix.Base.TElGOST.class, sbox));
    }

    /**
     * Takes raw S-box bytes, which must be exactly 128 bytes long. A null or differently sized
     * buffer throws 88077, and accepted bytes are turned into a string before the substitution
     * block is built.
     */
    public final void setSBoxes(byte[] value)
    {
        if ((value == null) || (value.length != 128))
            throw new obnorix.Base.EElBuiltInCryptoProviderError(88077, "Invalid property value");

        fGOST.init(obnorix.Base.TElGOSTBase.makeSubstBlock(obnorix.Base.TElGOST.class, obnorix.Base.SBUtils.stringOfBytes(value)));
    }

    /**
     * Both expand hooks reload the key and IV and zero the meshing counter, so every fresh
     * encryption or decryption starts a new 128-block count.
     */
    @Override
    protected void expandKeyForEncryption()
    {
        initializeCipher();
        FProcessedBlocks = 0;
    }

    @Override
    protected void expandKeyForDecryption()
    {
        initializeCipher();
        FProcessedBlocks = 0;
    }

    /**
     * Ignores algid and always reports the TElGOST key and block sizes.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _self, int algid, int[] keyLen, int[] blockLen)
    {
        keyLen[0] = obnorix.Base.TElGOST.keySize(obnorix.Base.TElGOST.class);
        blockLen[0] = obnorix.Base.TElGOST.blockSize(obnorix.Base.TElGOST.class);
    }

    /**
     * The OID overload likewise ignores its input and reports the same sizes.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _self, byte[] oid, int[] keyLen, int[] blockLen)
    {
        keyLen[0] = obnorix.Base.TElGOST.keySize(obnorix.Base.TElGOST.class);
        blockLen[0] = obnorix.Base.TElGOST.blockSize(obnorix.Base.TElGOST.class);
    }

    /**
     * Reports exactly three properties: parameter set, raw S-boxes and key meshing.
     */
    @Override
    public boolean supportsContextProp(byte[] propId)
    {
        if (obnorix.Base.SBBufferUtils.compareContent(propId, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET) || 
            obnorix.Base.SBBufferUtils.compareContent(propId, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS) || 
            obnorix.Base.SBBufferUtils.compareContent(propId, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING))
            return true;
        else
            return false;
    }

    /**
     * Only the key-meshing flag can be read back, encoded as a buffer. The parameter-set and S-box
     * properties return defaultProp even though supportsContextProp reports them.
     */
    @Override
    public byte[] getContextProp(byte[] propId, byte[] defaultProp)
    {
        if (obnorix.Base.SBBufferUtils.compareContent(propId, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING))
            return obnorix.Base.SBCryptoProvUtils.getBufferFromBool(getUseKeyMeshing());

        return defaultProp;
    }

    /**
     * Routes each known property to its setter and silently ignores unknown property ids. A
     * key-meshing value that cannot be read as a boolean falls back to the default passed to
     * getBoolFromBuffer, which is false.
     */
    @Override
    public void setContextProp(byte[] propId, byte[] prop)
    {
        if (obnorix.Base.SBBufferUtils.compareContent(propId, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET))
            setParamSet(prop);
        else
            if (obnorix.Base.SBBufferUtils.compareContent(propId, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS))
                setSBoxes(prop);
            else
                if (obnorix.Base.SBBufferUtils.compareContent(propId, obnorix.Base.SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING))
                    setUseKeyMeshing(obnorix.Base.SBCryptoProvUtils.getBoolFromBuffer(prop, false));
    }

    /**
     * Leaves fGOST null and sizes unset; initializeCipher creates the cipher later.
     */
    public TElBuiltInGOST28147SymmetricCrypto()
    {
    }

    public static TElBuiltInGOST28147SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> _self, int alg, obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
    {
        // dispatch to the virtual class constructor of the given class
        CreateByIdProc proc = new CreateByIdProc();
        // The proc is bound to the static create__fpcvirtualclassmethod__ of _self with a matching
        // signature. A subclass passed as _self therefore gets its own factory, and the binding is
        // deep-copied into the typed proc before invoking.
        FpcBaseProcVarType method = new CreateByIdProc(_self, "create__fpcvirtualclassmethod__",
            new Class[]{Class.class, int.class, obnorix.Base.TSBBuiltInSymmetricCryptoMode.class});
        method.fpcDeepCopy(proc);
        return proc.invoke(alg, mode);
    }

    /**
     * Same dispatch as the id overload, for the factory that takes only a mode.
     */
    public static TElBuiltInGOST28147SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> _self, obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
    {
        CreateByModeProc proc = new CreateByModeProc();
        FpcBaseProcVarType method = new CreateByModeProc(_self, "create__fpcvirtualclassmethod__",
            new Class[]{Class.class, obnorix.Base.TSBBuiltInSymmetricCryptoMode.class});
        method.fpcDeepCopy(proc);
        return proc.invoke(mode);
    }

    /**
     * Class.forName("[B") resolves byte[].class for the signature, which is why this overload
     * declares ClassNotFoundException.
     */
    public static TElBuiltInGOST28147SymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> _self, byte[] oid, obnorix.Base.TSBBuiltInSymmetricCryptoMode mode) throws ClassNotFoundException
    {
        CreateByOidProc proc = new CreateByOidProc();
        FpcBaseProcVarType method = new CreateByOidProc(_self, "create__fpcvirtualclassmethod__",
            new Class[]{Class.class, Class.forName("[B"), obnorix.Base.TSBBuiltInSymmetricCryptoMode.class});
        method.fpcDeepCopy(proc);
        return proc.invoke(oid, mode);
    }

    /**
     * The three virtual-class factories ignore _self and call the matching constructor, so they
     * inherit its algorithm checks.
     */
    public static TElBuiltInGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _self, int alg, obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInGOST28147SymmetricCrypto(alg, mode);
    }

    public static TElBuiltInGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _self, obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInGOST28147SymmetricCrypto(mode);
    }

    public static TElBuiltInGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _self, byte[] oid, obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
    {
        return new TElBuiltInGOST28147SymmetricCrypto(oid, mode);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Copies the caller's values into fresh one-element arrays, lets the base class fill them, and
     * copies the results back.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> _self, int algid, int[] keyLen, int[] blockLen)
    {
        int[] _s_keyLen=new int[]{keyLen[0]};int[] _s_blockLen=new int[]{blockLen[0]};;
        obnorix.Base.TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(_self, algid, _s_keyLen, _s_blockLen);
        keyLen[0]=_s_keyLen[0];blockLen[0]=_s_blockLen[0];;
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> _self, byte[] oid, int[] keyLen, int[] blockLen) throws ClassNotFoundException
    {
        int[] _s_keyLen=new int[]{keyLen[0]};int[] _s_blockLen=new int[]{blockLen[0]};;
        obnorix.Base.TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(_self, oid, _s_keyLen, _s_blockLen);
        keyLen[0]=_s_keyLen[0];blockLen[0]=_s_blockLen[0];;
    }

    /**
     * The non-suffixed isAlgorithmSupported and streamCipher overloads pass straight through to
     * the base class.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> _self, int algid)
    {
        return obnorix.Base.TElBuiltInSymmetricCrypto.isAlgorithmSupported(_self, algid);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> _self, int algid, int extraAlgid)
    {
        return obnorix.Base.TElBuiltInSymmetricCrypto.isAlgorithmSupported(_self, algid, extraAlgid);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> _self, byte[] oid)
    {
        return obnorix.Base.TElBuiltInSymmetricCrypto.isAlgorithmSupported(_self, oid);
    }

    /**
     * Only id 28707 is supported; extraAlgid in the next overload is ignored.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _self, int alg)
    {
        return (alg == 28707);
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _self, int alg, int extraAlgid)
    {
        return (alg == 28707);
    }

    protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> _self)
    {
        return obnorix.Base.TElBuiltInSymmetricCrypto.streamCipher(_self);
    }

    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> _self)
    {
         return obnorix.Base.TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(_self);
    }

    public boolean getUseKeyMeshing()
    {
        return FUseKeyMeshing;
    }

    /**
     * Changes only the flag; the counter is not reset, so it restarts only at the next expandKey
     * call or meshing.
     */
    public void setUseKeyMeshing(boolean value)
    {
        FUseKeyMeshing = value;
    }

    /**
     * Typed wrappers around a procedure variable; each invoke packs its arguments into an Object
     * array and casts the returned object to this class.
     */
    private final static class CreateByIdProc extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateByIdProc()
        {
        }

        public CreateByIdProc(Object self, String name, Class[] params)
        {
            super(self, name, params);
        }

        public CreateByIdProc(TMethod alt)
        {
            super(alt);
        }

        public final obnorix.Base.TElBuiltInGOST28147SymmetricCrypto invoke(int alg, obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
        {
            return (obnorix.Base.TElBuiltInGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{alg, mode});
        }
    }

    private final static class CreateByModeProc extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateByModeProc()
        {
        }

        public CreateByModeProc(Object self, String name, Class[] params)
        {
            super(self, name, params);
        }

        public CreateByModeProc(TMethod alt)
        {
            super(alt);
        }

        public final obnorix.Base.TElBuiltInGOST28147SymmetricCrypto invoke(obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
        {
            return (obnorix.Base.TElBuiltInGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{mode});
        }
    }

    private final static class CreateByOidProc extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateByOidProc()
        {
        }

        public CreateByOidProc(Object self, String name, Class[] params)
        {
            super(self, name, params);
        }

        public CreateByOidProc(TMethod alt)
        {
            super(alt);
        }

        public final obnorix.Base.TElBuiltInGOST28147SymmetricCrypto invoke(byte[] oid, obnorix.Base.TSBBuiltInSymmetricCryptoMode mode)
        {
            return (obnorix.Base.TElBuiltInGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{oid, mode});
        }
    }

}
