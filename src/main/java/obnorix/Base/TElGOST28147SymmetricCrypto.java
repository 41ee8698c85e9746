/*
 * Sets up a GOST 28147-1989 block cipher on top of TElSymmetricCrypto. A caller sets a parameter
 * set, S-box bytes and a key-meshing flag, then calls initializeEncryption or
 * initializeDecryption, which pack those settings into a TElCPParameters list and ask a provider
 * for a new FContext. The setters also write each value straight into an FContext that already
 * exists, so a change reaches both a live context and the next one built. Key material must be
 * assigned before either initialize call. The static create overloads reach a matching
 * create__fpcvirtualclassmethod__ through typed wrapper objects, and the remaining static methods
 * forward to TElSymmetricCrypto unchanged.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * FContext, FKeyMaterial, FAlgID, FAlgOID, FMode and FPadding are inherited. This class adds only
 * the three GOST settings and the context setup that uses them.
 */
public class TElGOST28147SymmetricCrypto extends TElSymmetricCrypto
{

/**
 * Takes the algorithm id from the caller and does not assign FAlgID itself, unlike the forms that
 * take only a mode and a provider.
 */
public TElGOST28147SymmetricCrypto(int algId, TSBSymmetricCryptoMode mode,
                                TElCustomCryptoProvider cryptoProvider)
{
    super(algId, mode, cryptoProvider);
}

/**
 * Names the algorithm by OID. Both initialize methods prefer FAlgOID whenever it is non-empty and
 * fall back to FAlgID only when it is null or has length 0.
 */
public TElGOST28147SymmetricCrypto(byte [] algOid, TSBSymmetricCryptoMode mode,
                                TElCustomCryptoProvider cryptoProvider)
{
    super(algOid, mode, cryptoProvider);
}

public TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)
{
    // FAlgID is assigned after super returns, so the value below replaces whatever the base
    // constructor left in the field.
    super(mode, cryptoProvider);
    // GOST 28147-89 algorithm identifier
    FAlgID = 28707;
}

/**
 * Same as the (algId, mode, provider) form, with a provider manager also handed to the base
 * constructor.
 */
public TElGOST28147SymmetricCrypto(int algId, TSBSymmetricCryptoMode mode,
                                   TElCustomCryptoProviderManager manager,
                                   TElCustomCryptoProvider cryptoProvider)
{
    super(algId, mode, manager, cryptoProvider);
}

/**
 * OID form with a provider manager. As with the three-argument OID form, a non-empty OID takes
 * precedence at initialization.
 */
public TElGOST28147SymmetricCrypto(byte [] algOid, TSBSymmetricCryptoMode mode,
                                   TElCustomCryptoProviderManager manager,
                                   TElCustomCryptoProvider cryptoProvider)
{
    super(algOid, mode, manager, cryptoProvider);
}

public TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode mode,
                                   TElCustomCryptoProviderManager manager,
                                   TElCustomCryptoProvider cryptoProvider)
{
    // Like the two-argument form, FAlgID is assigned only after the base constructor with the
    // manager has run.
    super(mode, manager, cryptoProvider);
    // GOST 28147-89 algorithm identifier
    FAlgID = 28707;
}

/**
 * Parameter-set bytes, sent under the SB_CTXPROP_GOST28147_1989_PARAMSET property. A null or empty
 * value means the property is not sent.
 */
byte[] FParamSet;
/**
 * S-box bytes, sent under the SB_CTXPROP_GOST28147_1989_PARAMETERS property. A null or empty value
 * means the property is not sent.
 */
byte[] FSBoxes;
/**
 * Unlike the two byte arrays, this flag is sent on every initialization, whether it is true or
 * false.
 */
boolean FUseKeyMeshing;

/**
 * Resets the GOST settings after the base state. The empty arrays make the initialize methods
 * leave out PARAMSET and PARAMETERS. The false flag is still sent, so a fresh object explicitly
 * asks for no key meshing.
 */
protected void init() {
    super.init();
    FParamSet = SBUtils.emptyArray();
    FSBoxes = SBUtils.emptyArray();
    FUseKeyMeshing = false;
}

/**
 * Returns the result of SBBufferUtils.cloneArray rather than the field reference.
 */
public final byte[] getParamSet()
{
    return SBBufferUtils.cloneArray(FParamSet);
}

/**
 * Stores the value and, when a context already exists, pushes it into that context too. An empty
 * or null value updates only the field. The live context keeps its earlier parameter set, and the
 * next initialize leaves PARAMSET out of CP.
 */
public final void setParamSet(byte[] value)
{
    FParamSet = SBBufferUtils.cloneArray(value);
    // The length check counts null as 0. For example, a 0-length array with a live FContext skips
    // the setContextProp call entirely.
    if((FContext != null) && ((FParamSet != null ? FParamSet.length : 0) > 0))
        FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET),
            FParamSet);
}

public final byte[] getSBoxes()
{
    return SBBufferUtils.cloneArray(FSBoxes);
}

public final void setSBoxes(byte[] value)
{
    // Same pattern as setParamSet, but under the PARAMETERS property key. Empty or null input
    // changes only the field.
    FSBoxes = SBBufferUtils.cloneArray(value);
    if((FContext != null) && ((FSBoxes != null ? FSBoxes.length : 0) > 0))
        FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS),
            FSBoxes);
}

/**
 * Unlike the byte setters, this pushes to a live context for both true and false. The flag is
 * turned into bytes by SBCryptoProvUtils.getBufferFromBool.
 */
public final void setUseKeyMeshing(boolean value)
{
    FUseKeyMeshing = value;
    if((FContext != null))
        FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING),
            SBCryptoProvUtils.getBufferFromBool(FUseKeyMeshing));
}

/**
 * Replaces any current context with a new encryption context. It first releases the old context,
 * then checks the key, then builds the property list, then calls encryptInit, then sets the
 * padding, and always frees the property list at the end.
 */
public void initializeEncryption() 
{
    TElCPParameters CP = null;

    // The old context is released through its own provider before anything else. A context with no
    // provider is left in FContext until it is overwritten below.
    if((FContext != null) && (FContext.getCryptoProvider() != null))
    {
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        // The context goes in a one-element array so the provider can replace the reference.
        // Reading slot 0 back keeps FContext equal to whatever the provider left there.
        TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{FContext};
        provider.releaseCryptoContext(contexts);
        FContext = contexts[0];
    }
    // This check comes after the release. A call without key material therefore throws
    // EElSymmetricCryptoError with the previous context already released.
    if(FKeyMaterial == null)
        throw new EElSymmetricCryptoError("Key material is not set");
    CP = new TElCPParameters();
    // Only non-empty settings are added. With both arrays empty, CP holds a single entry, the
    // key-meshing flag. The third argument, 0x00 shifted right by 4, evaluates to 0 for every
    // entry here.
    if((FParamSet != null ? FParamSet.length : 0) > 0)
        CP.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET),
            FParamSet, (byte)(0x00 >> 4));
    if((FSBoxes != null ? FSBoxes.length : 0) > 0)
        CP.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS),
            FSBoxes, (byte)(0x00 >> 4));
    // Added unconditionally, so the provider always receives an explicit key-meshing value.
    CP.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING),
        SBCryptoProvUtils.getBufferFromBool(FUseKeyMeshing), (byte)(0x00 >> 4));
    try
    {
        // A non-empty FAlgOID selects the OID overload. That overload receives an empty array as
        // its second argument, plus the converted mode, the key's FCryptoKey, CP, a new
        // TSBProgressFunc and null.
        if((FAlgOID != null ? FAlgOID.length : 0) != 0)
            FContext = getSuitableCryptoProvider().encryptInit(
                FAlgOID, SBUtils.emptyArray(),
                SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, CP, new TSBProgressFunc(), null);
        else
        {
            // Fallback when FAlgOID is null or empty: the numeric FAlgID is used, either from the
            // caller or from the assignment in the mode-only constructors.
            FContext =
                getSuitableCryptoProvider().encryptInit(FAlgID,
                    SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, CP, new TSBProgressFunc(), null);
        }
        // Padding is applied inside the try block, to the context just returned. If encryptInit
        // throws, this line is skipped and CP is still freed.
        FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
    }
    finally
    {
        // CP is handed to SBUtils.freeAndNil in a one-element holder, and the local is reassigned
        // from slot 0 so it reflects what that call left there.
        Object __tempObj00[] = new Object[1];
        __tempObj00[0] = CP;
        SBUtils.freeAndNil(__tempObj00);
        CP = (TElCPParameters) __tempObj00[0];
    }
}


/**
 * Builds a decryption context the same way initializeEncryption builds an encryption context, with
 * the same release, key check and property list. The one difference is that the padding is set
 * after the finally block rather than inside the try.
 */
public void initializeDecryption() 
{
    TElCPParameters CP = null;

    // Releases the existing context through its provider before a new one is requested, exactly as
    // in initializeEncryption.
    if((FContext != null) && (FContext.getCryptoProvider() != null))
    {
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[]{FContext};
        provider.releaseCryptoContext(contexts);
        FContext = contexts[0];
    }
    // As in encryption, a missing key throws only after the old context has been released.
    if(FKeyMaterial == null)
        throw new EElSymmetricCryptoError("Key material is not set");
    CP = new TElCPParameters();
    // Empty or null parameter-set and S-box arrays are left out. The key-meshing flag is always
    // added, with the same 0 third argument.
    if((FParamSet != null ? FParamSet.length : 0) > 0)
        CP.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET),
            FParamSet, (byte)(0x00 >> 4));
    if((FSBoxes != null ? FSBoxes.length : 0) > 0)
        CP.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS),
            FSBoxes, (byte)(0x00 >> 4));
    CP.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING),
        SBCryptoProvUtils.getBufferFromBool(FUseKeyMeshing), (byte)(0x00 >> 4));
    try
    {
        // The OID overload is chosen when FAlgOID has any bytes. Otherwise the numeric FAlgID
        // overload is used.
        if((FAlgOID != null ? FAlgOID.length : 0) != 0)
            FContext = getSuitableCryptoProvider().decryptInit(FAlgOID,
                SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode),
                FKeyMaterial.FCryptoKey, CP, new TSBProgressFunc(), null);
        else
        {
            FContext =
                getSuitableCryptoProvider().decryptInit(FAlgID,
                    SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, CP, new TSBProgressFunc(), null);
        }
    }
    finally
    {
        // Frees CP through a one-element holder and reads the reference back, on both normal and
        // exceptional exit.
        Object __tempObj1[] = new Object[1];
        __tempObj1[0] = CP;
        SBUtils.freeAndNil(__tempObj1);
        CP = (TElCPParameters) __tempObj1[0];
    }
    // Runs after CP has already been freed, and only when decryptInit returned without throwing.
    FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
}



/**
 * Parameterless constructor. It calls no listed base constructor and does not assign FAlgID.
 */
public TElGOST28147SymmetricCrypto() {}

/**
 * Key and block sizes in bits go to the base constructor. FAlgID is not assigned here.
 */
public TElGOST28147SymmetricCrypto(int keyBits, int blockBits, TSBSymmetricCryptoMode mode,
    TElCustomCryptoProvider cryptoProvider)
{
    super(keyBits, blockBits, mode, cryptoProvider);
}

/**
 * Same as the previous constructor, with a provider manager also passed to the base.
 */
public TElGOST28147SymmetricCrypto(int keyBits, int blockBits, TSBSymmetricCryptoMode mode,
    TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider)
{
    super(keyBits, blockBits, mode, manager, cryptoProvider);
}

/**
 * Has an empty body. The static block below calls it once when the class is initialized.
 */
public static void fpc_init_typed_consts_helper() {
    
}

static {
    fpc_init_typed_consts_helper();
}

/**
 * Typed wrapper for a create__fpcvirtualclassmethod__ taking (int algId, mode, provider). Each
 * CreateProcVar class below follows this pattern for its own parameter list.
 */
private static final class CreateProcVar2135 extends FpcBaseProcVarType
{
    public CreateProcVar2135()
    {
        super();
    }

    /**
     * Binds to the named method of self, looked up by the given parameter types.
     */
    public CreateProcVar2135(Object self, String func, Class[] params)
    {
        super(self, func, params);
    }

    /**
     * Builds the wrapper from an existing TMethod.
     */
    public CreateProcVar2135(TMethod m)
    {
        super(m);
    }

    public final TElGOST28147SymmetricCrypto invoke(int algId, TSBSymmetricCryptoMode mode,
        TElCustomCryptoProvider cryptoProvider)
    {
        // algId is autoboxed to Integer in the argument array. The cast throws ClassCastException
        // if the bound method returns some other type.
        return (TElGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{ algId, mode, cryptoProvider });
    }

}

/**
 * Wrapper for the (byte[] algOid, mode, provider) signature.
 */
private static final class CreateProcVar2145 extends FpcBaseProcVarType
{
    public CreateProcVar2145()
    {
        super();
    }

    public CreateProcVar2145(Object self, String func, Class[] params)
    {
        super(self, func, params);
    }

    public CreateProcVar2145(TMethod m)
    {
        super(m);
    }

    public final TElGOST28147SymmetricCrypto invoke(byte[] algOid, TSBSymmetricCryptoMode mode,
        TElCustomCryptoProvider cryptoProvider)
    {
        // Arguments are packed in the same order as the parameter types that create supplies for
        // this wrapper.
        return (TElGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{ algOid, mode, cryptoProvider });
    }

}

/**
 * Wrapper for the (mode, provider) signature, which selects the constructors that assign FAlgID
 * themselves.
 */
private static final class CreateProcVar2155 extends FpcBaseProcVarType
{
    public CreateProcVar2155()
    {
        super();
    }

    public CreateProcVar2155(Object self, String func, Class[] params)
    {
        super(self, func, params);
    }

    public CreateProcVar2155(TMethod m)
    {
        super(m);
    }

    public final TElGOST28147SymmetricCrypto invoke(TSBSymmetricCryptoMode mode,
        TElCustomCryptoProvider cryptoProvider)
    {
        return (TElGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{ mode, cryptoProvider });
    }

}

/**
 * Wrapper for the (int algId, mode, manager, provider) signature.
 */
private static final class CreateProcVar2165 extends FpcBaseProcVarType
{
    public CreateProcVar2165()
    {
        super();
    }

    public CreateProcVar2165(Object self, String func, Class[] params)
    {
        super(self, func, params);
    }

    public CreateProcVar2165(TMethod m)
    {
        super(m);
    }

    public final TElGOST28147SymmetricCrypto invoke(int algId, TSBSymmetricCryptoMode mode,
        TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider)
    {
        return (TElGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{ algId, mode, manager, cryptoProvider });
    }

}

/**
 * Wrapper for the (byte[] algOid, mode, manager, provider) signature.
 */
private static final class CreateProcVar2175 extends FpcBaseProcVarType
{
    public CreateProcVar2175()
    {
        super();
    }

    public CreateProcVar2175(Object self, String func, Class[] params)
    {
        super(self, func, params);
    }

    public CreateProcVar2175(TMethod m)
    {
        super(m);
    }

    public final TElGOST28147SymmetricCrypto invoke(byte[] algOid, TSBSymmetricCryptoMode mode,
        TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider)
    {
        return (TElGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{ algOid, mode, manager, cryptoProvider });
    }

}

/**
 * Wrapper for the (mode, manager, provider) signature.
 */
private static final class CreateProcVar2185 extends FpcBaseProcVarType
{
    public CreateProcVar2185()
    {
        super();
    }

    public CreateProcVar2185(Object self, String func, Class[] params)
    {
        super(self, func, params);
    }

    public CreateProcVar2185(TMethod m)
    {
        super(m);
    }

    public final TElGOST28147SymmetricCrypto invoke(TSBSymmetricCryptoMode mode,
        TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider)
    {
        return (TElGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{ mode, manager, cryptoProvider });
    }

}

/**
 * Wrapper for the (int keyBits, int blockBits, mode, provider) signature. Both ints are autoboxed
 * when invoke packs them.
 */
private static final class CreateProcVar2211 extends FpcBaseProcVarType
{
    public CreateProcVar2211()
    {
        super();
    }

    public CreateProcVar2211(Object self, String func, Class[] params)
    {
        super(self, func, params);
    }

    public CreateProcVar2211(TMethod m)
    {
        super(m);
    }

    public final TElGOST28147SymmetricCrypto invoke(int keyBits, int blockBits,
        TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)
    {
        return (TElGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{ keyBits, blockBits, mode, cryptoProvider });
    }

}

/**
 * Wrapper for the (int keyBits, int blockBits, mode, manager, provider) signature.
 */
private static final class CreateProcVar2221 extends FpcBaseProcVarType
{
    public CreateProcVar2221()
    {
        super();
    }

    public CreateProcVar2221(Object self, String func, Class[] params)
    {
        super(self, func, params);
    }

    public CreateProcVar2221(TMethod m)
    {
        super(m);
    }

    public final TElGOST28147SymmetricCrypto invoke(int keyBits, int blockBits,
        TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager,
        TElCustomCryptoProvider cryptoProvider)
    {
        return (TElGOST28147SymmetricCrypto) invokeObjectFunc(new Object[]{ keyBits, blockBits, mode, manager, cryptoProvider });
    }

}

/**
 * Each create__fpcvirtualclassmethod__ overload builds a TElGOST28147SymmetricCrypto through the
 * constructor that takes the same remaining parameters. These are the methods the create overloads
 * below look up by name.
 */
public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algId,
    TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)
{
    return new TElGOST28147SymmetricCrypto(algId, mode, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyBits,
    int blockBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)
{
    return new TElGOST28147SymmetricCrypto(keyBits, blockBits, mode, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algId,
    TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider)
{
    return new TElGOST28147SymmetricCrypto(algId, mode, manager, cryptoProvider);
}

/**
 * Reaches the mode-only constructor, so the result has FAlgID assigned to the GOST id.
 */
public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls,
    TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)
{
    return new TElGOST28147SymmetricCrypto(mode, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyBits,
    int blockBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider)
{
    return new TElGOST28147SymmetricCrypto(keyBits, blockBits, mode, manager, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls,
    TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider)
{
    return new TElGOST28147SymmetricCrypto(mode, manager, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls,
    byte[] algOid, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)
{
    return new TElGOST28147SymmetricCrypto(algOid, mode, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls,
    byte[] algOid, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider)
{
    return new TElGOST28147SymmetricCrypto(algOid, mode, manager, cryptoProvider);
}

// The create overloads dispatch by reflection to the matching
// create__fpcvirtualclassmethod__ of the given class.
public static TElGOST28147SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int algId,
    TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)
{
    // An empty wrapper is created first. A second wrapper bound to cls is then deep-copied into it
    // with fpcDeepCopy, and the copy is the one invoked.
    CreateProcVar2135 func = new CreateProcVar2135();
    // Integer.TYPE is int.class, so the lookup matches the int-parameter overload and not one
    // declared with Integer.
    new CreateProcVar2135(cls, "create__fpcvirtualclassmethod__",
                                                        new Class[] { Class.class, Integer.TYPE,
                                                                      TSBSymmetricCryptoMode.class,
                                                                      TElCustomCryptoProvider.class }).fpcDeepCopy(func);
    return func.invoke(algId, mode, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte[] algOid,
    TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException
{
    CreateProcVar2145 func = new CreateProcVar2145();
    // Class.forName("[B") resolves to byte[].class. That call is why this overload declares
    // ClassNotFoundException.
    new CreateProcVar2145(cls, "create__fpcvirtualclassmethod__",
                                                        new Class[] { Class.class,
                                                                      Class.forName("[B"),
                                                                      TSBSymmetricCryptoMode.class,
                                                                      TElCustomCryptoProvider.class }).fpcDeepCopy(func);
    return func.invoke(algOid, mode, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode,
    TElCustomCryptoProvider cryptoProvider)
{
    CreateProcVar2155 func = new CreateProcVar2155();
    // No int or array parameter here, so the type list is just Class, mode and provider.
    new CreateProcVar2155(cls, "create__fpcvirtualclassmethod__",
                                                        new Class[] { Class.class,
                                                                      TSBSymmetricCryptoMode.class,
                                                                      TElCustomCryptoProvider.class }).fpcDeepCopy(func);
    return func.invoke(mode, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int algId,
    TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider)
{
    CreateProcVar2165 func = new CreateProcVar2165();
    // Parameter types must match the algId-and-manager overload exactly, with the manager type
    // listed before the provider.
    new CreateProcVar2165(cls, "create__fpcvirtualclassmethod__",
                                                        new Class[] { Class.class, Integer.TYPE,
                                                                      TSBSymmetricCryptoMode.class,
                                                                      TElCustomCryptoProviderManager.class,
                                                                      TElCustomCryptoProvider.class }).fpcDeepCopy(func);
    return func.invoke(algId, mode, manager, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte[] algOid,
    TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException
{
    CreateProcVar2175 func = new CreateProcVar2175();
    // Uses the byte[] class again, so this overload also declares ClassNotFoundException.
    new CreateProcVar2175(cls, "create__fpcvirtualclassmethod__",
                                                        new Class[] { Class.class,
                                                                      Class.forName("[B"),
                                                                      TSBSymmetricCryptoMode.class,
                                                                      TElCustomCryptoProviderManager.class,
                                                                      TElCustomCryptoProvider.class }).fpcDeepCopy(func);
    return func.invoke(algOid, mode, manager, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode,
    TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider)
{
    CreateProcVar2185 func = new CreateProcVar2185();
    new CreateProcVar2185(cls, "create__fpcvirtualclassmethod__",
                                                        new Class[] { Class.class,
                                                                      TSBSymmetricCryptoMode.class,
                                                                      TElCustomCryptoProviderManager.class,
                                                                      TElCustomCryptoProvider.class }).fpcDeepCopy(func);
    return func.invoke(mode, manager, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyBits, int blockBits,
    TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)
{
    CreateProcVar2211 func = new CreateProcVar2211();
    // Two Integer.TYPE entries match the keyBits and blockBits parameters, in that order.
    new CreateProcVar2211(cls, "create__fpcvirtualclassmethod__",
                                                        new Class[] { Class.class, Integer.TYPE,
                                                                      Integer.TYPE,
                                                                      TSBSymmetricCryptoMode.class,
                                                                      TElCustomCryptoProvider.class }).fpcDeepCopy(func);
    return func.invoke(keyBits, blockBits, mode, cryptoProvider);
}

public static TElGOST28147SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyBits, int blockBits,
    TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider)
{
    CreateProcVar2221 func = new CreateProcVar2221();
    // Same lookup as the previous overload, with the manager type inserted before the provider.
    new CreateProcVar2221(cls, "create__fpcvirtualclassmethod__",
                                                        new Class[] { Class.class, Integer.TYPE,
                                                                      Integer.TYPE,
                                                                      TSBSymmetricCryptoMode.class,
                                                                      TElCustomCryptoProviderManager.class,
                                                                      TElCustomCryptoProvider.class }).fpcDeepCopy(func);
    return func.invoke(keyBits, blockBits, mode, manager, cryptoProvider);
}

/**
 * Forwards to TElSymmetricCrypto with identical arguments and returns its answer.
 */
protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int algId,
    TElCustomCryptoProvider cryptoProvider)
{
    return TElSymmetricCrypto.isAlgorithmSupported(cls, algId, cryptoProvider);
}

protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int algId,
    TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider)
{
    return TElSymmetricCrypto.isAlgorithmSupported(cls, algId, manager, cryptoProvider);
}

/**
 * The OID overloads declare ClassNotFoundException, but the body simply forwards to the base
 * class.
 */
protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] algOid,
    TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException
{
    return TElSymmetricCrypto.isAlgorithmSupported(cls, algOid, cryptoProvider);
}

protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] algOid,
    TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException
{
    return TElSymmetricCrypto.isAlgorithmSupported(cls, algOid, manager, cryptoProvider);
}

/**
 * Returns nothing. Any result reaches the caller only through the lengths object passed to the
 * base method.
 */
protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int algId,
    TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider cryptoProvider)
{
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algId, lengths, cryptoProvider);
}

protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] algOid,
    TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException
{
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algOid, lengths, cryptoProvider);
}

protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int algId,
    TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider)
{
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algId, lengths, manager, cryptoProvider);
}

protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] algOid,
    TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException
{
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algOid, lengths, manager, cryptoProvider);
}

/**
 * The __fpcvirtualclassmethod__ variants forward to the base class's methods of the same name,
 * with cls and the other arguments unchanged.
 */
protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algId,
    TElCustomCryptoProvider cryptoProvider)
{
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algId, cryptoProvider);
}

protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algId,
    TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider)
{
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algId, manager, cryptoProvider);
}

protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] algOid,
    TElCustomCryptoProvider cryptoProvider)
{
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algOid, cryptoProvider);
}

protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] algOid,
    TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider)
{
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algOid, manager, cryptoProvider);
}

/**
 * Void forwarder. Any result is carried back through lengths.
 */
protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algId,
    TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider cryptoProvider)
{
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algId, lengths, cryptoProvider);
}

protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] algOid,
    TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider cryptoProvider)
{
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algOid, lengths, cryptoProvider);
}

protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algId,
    TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider)
{
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algId, lengths, manager, cryptoProvider);
}

protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] algOid,
    TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager,
    TElCustomCryptoProvider cryptoProvider)
{
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algOid, lengths, manager, cryptoProvider);
}

/**
 * Returns the stored flag. It can differ from what a live context holds only if that context was
 * changed without going through setUseKeyMeshing.
 */
public final boolean getUseKeyMeshing()
{
    return FUseKeyMeshing;
}


}
