/*
 * Wraps a provider-held crypto key (FCryptoKey) as elliptic-curve public-key material with GOST R
 * 34.10 parameter sets. Every getter, setter, import, export, comparison and generation call is
 * forwarded to that key, and the parameter sets and the values Q and D are kept as key properties
 * under fixed property names. Three of the four constructors ask FProvider for a fresh key after
 * reset(); the fourth adopts a key it is given. loadParameters and saveParameters copy the three
 * parameter sets between the key and a TElGOST3410AlgorithmIdentifier. The static create overloads
 * find a factory method by name through reflection and return what it builds.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElGOST2001KeyMaterial extends TElPublicKeyMaterial {

    public TElGOST2001KeyMaterial(TElCustomCryptoProvider CryptoProvider) {
        super(CryptoProvider);
        reset();

        // FProvider is filled by the base constructor, so it must be set before this call. The
        // same createKey arguments appear in all three creating constructors, so a change to the
        // key type has to be made in each of them.
        FCryptoKey = FProvider.createKey(29706, 0, null);
    }

    public TElGOST2001KeyMaterial(TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider) {
        super(CryptoProviderManager, CryptoProvider);
        reset();

        FCryptoKey = FProvider.createKey(29706, 0, null);
    }

    /**
     * Adopts an existing key instead of creating one. When CryptoProvider is null, the key's own
     * provider is used, so CryptoKey must then be non-null because it is dereferenced.
     */
    public TElGOST2001KeyMaterial(TElCustomCryptoKey CryptoKey, TElCustomCryptoProvider CryptoProvider) {
        reset();

        CryptoProvider = CryptoProvider != null ? CryptoProvider : CryptoKey.getCryptoProvider();

        FCryptoKey = CryptoKey;
        FProvider = CryptoProvider;
    }

    public TElGOST2001KeyMaterial() {
        // The base class receives a null provider, so the createKey call below relies on FProvider
        // being non-null after super(null).
        super(null);
        reset();

        FCryptoKey = FProvider.createKey(29706, 0, null);
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /**
     * Every constructor calls this before the key is assigned, so a new object always starts in
     * the raw store format.
     */
    protected final void reset() {
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    @Override
    public boolean getValid() {
        return FCryptoKey.getIsValid();
    }

    @Override
    public int getBits() {
        return FCryptoKey.getBits();
    }

    /**
     * The parameter-set getters pass null as the default, so an unset set comes back as null. getQ
     * and getD below default to an empty array instead.
     */
    public final byte[] getParamSet() {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
    }

    public final void setParamSet(byte[] value) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), value);
    }

    public final byte[] getDigestParamSet() {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
    }

    public final void setDigestParamSet(byte[] value) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), value);
    }

    public final byte[] getEncryptionParamSet() {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
    }

    public final void setEncryptionParamSet(byte[] value) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), value);
    }

    public final byte[] getQ() {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), SBUtils.emptyArray());
    }

    public final void setQ(byte[] value) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), value);
    }

    public final byte[] getD() {
        return FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), SBUtils.emptyArray());
    }

    public final void setD(byte[] value) {
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), value);
    }

    @Override
    public void assign(TElKeyMaterial Source) {
        // The type check runs before anything is released, so a wrong source type throws and
        // leaves this object's key untouched.
        if (!(Source instanceof TElGOST2001KeyMaterial))
            throw new EElPublicKeyCryptoError("Invalid key material type");

        // releaseKey takes a one-element array so that it can write back a replacement reference.
        // That reference is stored and then overwritten by the clone below.
        TElCustomCryptoKey[] localFCryptoKey = new TElCustomCryptoKey[]{FCryptoKey};
        FProvider.releaseKey(localFCryptoKey);
        FCryptoKey = localFCryptoKey[0];

        TElGOST2001KeyMaterial source = (TElGOST2001KeyMaterial)Source;

        // The copy is made by the source key's own provider, not by FProvider, so the new key may
        // belong to a different provider than this object's.
        FCryptoKey = source.FCryptoKey.getCryptoProvider().cloneKey(source.FCryptoKey);
    }

    @Override
    public Object clone() {
        // The constructor creates a fresh key on the same provider, and assign then releases that
        // key and installs a clone of this object's key.
        TElGOST2001KeyMaterial newKey = new TElGOST2001KeyMaterial(FProvider);
        newKey.assign(this);

        return newKey;
    }

    @Override
    protected void internalGenerate(int keySize) {
        TSBProgressFunc localFProgressFunc = new TSBProgressFunc();

        // Without a working thread, an empty progress callback is passed on. With a thread, the
        // callback is bound to that thread's progressHandler, looked up by name with these four
        // parameter types.
        if (FWorkingThread == null)
            new TSBProgressFunc().fpcDeepCopy(localFProgressFunc);
        else
            new TSBProgressFunc((TElPublicKeyMaterialWorkingThread)FWorkingThread, "progressHandler",
                    new Class[]{ Long.TYPE, Long.TYPE, TObject.class, TSBBoolean.class }).fpcDeepCopy(localFProgressFunc);

        FCryptoKey.generate(keySize, null, localFProgressFunc, null);
    }

    public void generate() {
        // Passes key size 0; the size that results is decided by FCryptoKey.generate.
        internalGenerate(0);
    }

    @Override
    public void loadSecret(byte[] Buffer, int Index, int Size) {
        FCryptoKey.importSecret(Buffer, Index, Size, null);
    }

    @Override
    public void saveSecret(byte[] Buffer, int Index, TSBInteger Size) {
        // exportSecret reports the written size through a one-element int array, which is copied
        // back into Size.value afterward. The buffer travels through a one-element array in the
        // same way.
        TElCustomCryptoKey localFCryptoKey = FCryptoKey;
        byte[][] localBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(localBuffer, 0);
        localBuffer[0] = Buffer;
        int[] localSize = new int[]{Size.value};
        localFCryptoKey.exportSecret(localBuffer, Index, localSize, null);
        Buffer = localBuffer[0];
        Size.value = localSize[0];
    }

    @Override
    public void loadPublic(byte[] Buffer, int Index, int Size) {
        FCryptoKey.importPublic(Buffer, Index, Size, null);
    }

    @Override
    public void savePublic(byte[] Buffer, int Index, TSBInteger Size) {
        // Follows the same array-wrapping pattern as saveSecret, applied to the public part of the
        // key.
        TElCustomCryptoKey localFCryptoKey = FCryptoKey;
        byte[][] localBuffer = new byte[1][];
        system.fpc_initialize_array_dynarr(localBuffer, 0);
        localBuffer[0] = Buffer;
        int[] localSize = new int[]{Size.value};
        localFCryptoKey.exportPublic(localBuffer, Index, localSize, null);
        Buffer = localBuffer[0];
        Size.value = localSize[0];
    }

    @Override
    public boolean equals(TElKeyMaterial KeyMaterial, boolean againstPrivate) {
        // Unlike matches, this does not check the material's type before comparing. againstPrivate
        // is passed straight to the key comparison.
        return FCryptoKey.equals(KeyMaterial.getCryptoKey(), againstPrivate, null);
    }

    @Override
    public boolean matches(TElKeyMaterial KeyMaterial) {
        // Any material that is not of this class yields false before the keys are compared at all.
        return !(KeyMaterial instanceof TElGOST2001KeyMaterial)? false : getCryptoKey().matches(KeyMaterial.getCryptoKey(), null);
    }

    @Override
    public void clearSecret() {
        FCryptoKey.clearSecret();
    }

    @Override
    public void clearPublic() {
        FCryptoKey.clearPublic();
    }

    @Override
    public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) {
        // A combined 3411-with-3410 identifier is accepted and leaves the key unchanged. A 3410
        // identifier has all three sets copied into the key, and any other type throws.
        if (AlgorithmIdentifier instanceof TElGOST3411WithGOST3410AlgorithmIdentifier)
            return;

        if (AlgorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier)
        {
            TElGOST3410AlgorithmIdentifier algorithmIdentifier = (TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier;

            setParamSet(algorithmIdentifier.getPublicKeyParamSet());
            setDigestParamSet(algorithmIdentifier.getDigestParamSet());
            setEncryptionParamSet(algorithmIdentifier.getEncryptionParamSet());
        } else
            throw new EElPublicKeyCryptoError("Invalid key parameters");
    }

    @Override
    public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) {
        // Only a 3410 identifier can receive the sets. An unset set arrives from the getter as
        // null and is handed to the identifier's setter as is.
        if (!(AlgorithmIdentifier instanceof TElGOST3410AlgorithmIdentifier))
            throw new EElPublicKeyCryptoError("Invalid key parameters");

        TElGOST3410AlgorithmIdentifier algorithmIdentifier = (TElGOST3410AlgorithmIdentifier)AlgorithmIdentifier;

        algorithmIdentifier.setPublicKeyParamSet(getParamSet());
        algorithmIdentifier.setDigestParamSet(getDigestParamSet());
        algorithmIdentifier.setEncryptionParamSet(getEncryptionParamSet());
    }

    /**
     * The body is empty; the static block below calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Wraps a reflected zero-argument factory. invoke casts the call's result to this class, so a
     * factory that returns another type fails with a ClassCastException.
     */
    private static final class CreateProc extends FpcBaseProcVarType {
        public CreateProc() {}

        public CreateProc(Object o, String methodName, Class[] paramTypes) {
            super(o, methodName, paramTypes);
        }

        public CreateProc(TMethod method) {
            super(method);
        }

        public final TElGOST2001KeyMaterial invoke() {
            return (TElGOST2001KeyMaterial) invokeObjectFunc(new Object[0]);
        }
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElGOST2001KeyMaterial create(Class<? extends TElPublicKeyMaterial> cls) {
        // The method is looked up on cls by name and parameter types, so which factory runs
        // depends on the class passed in.
        CreateProc proc = new CreateProc();
        new CreateProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(proc);
        return proc.invoke();
    }

    public static TElGOST2001KeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls) {
        // Ignores cls and always builds this class through the default constructor.
        return new TElGOST2001KeyMaterial();
    }

    private static final class CreateWithProviderProc extends FpcBaseProcVarType {
        public CreateWithProviderProc() {}

        public CreateWithProviderProc(Object o, String methodName, Class[] paramTypes) {
            super(o, methodName, paramTypes);
        }

        public CreateWithProviderProc(TMethod method) {
            super(method);
        }

        public final TElGOST2001KeyMaterial invoke(TElCustomCryptoProvider CryptoProvider) {
            return (TElGOST2001KeyMaterial) invokeObjectFunc(new Object[]{CryptoProvider});
        }
    }

    public static TElGOST2001KeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider CryptoProvider) {
        CreateWithProviderProc proc = new CreateWithProviderProc();
        // Uses the same reflective dispatch as the no-provider create, with CryptoProvider passed
        // as the call argument.
        new CreateWithProviderProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(CryptoProvider);
    }

    public static TElGOST2001KeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider CryptoProvider) {
        // Ignores cls and builds material on the given provider.
        return new TElGOST2001KeyMaterial(CryptoProvider);
    }

    private static final class CreateWithManagerProc extends FpcBaseProcVarType {
        public CreateWithManagerProc() {}

        public CreateWithManagerProc(Object o, String methodName, Class[] paramTypes) {
            super(o, methodName, paramTypes);
        }

        public CreateWithManagerProc(TMethod method) {
            super(method);
        }

        public final TElGOST2001KeyMaterial invoke(TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider) {
            return (TElGOST2001KeyMaterial) invokeObjectFunc(new Object[]{CryptoProviderManager, CryptoProvider});
        }
    }

    public static TElGOST2001KeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider) {
        CreateWithManagerProc proc = new CreateWithManagerProc();
        // Uses the same dispatch, with both the manager and the provider passed as call arguments.
        new CreateWithManagerProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(CryptoProviderManager, CryptoProvider);
    }

    public static TElGOST2001KeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider) {
        // Ignores cls and builds material from the manager and provider.
        return new TElGOST2001KeyMaterial(CryptoProviderManager, CryptoProvider);
    }
}
