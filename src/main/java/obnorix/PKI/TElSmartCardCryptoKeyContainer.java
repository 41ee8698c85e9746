/*
 * Provides a key container over a smart card provider that must be opened before most key or
 * object work. open records the opened state, checkOpened guards the later operations, and close
 * clears the state again. Key and object requests are sorted by algorithm or object type and
 * passed to abstract hooks that a subclass supplies; release and deletion go to the crypto
 * provider. Listing goes through conditionallyListObjects with a condition method bound by name. A
 * shared resource serializes callers between lock and unlock.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public abstract class TElSmartCardCryptoKeyContainer extends TElCustomCryptoKeyContainer {
    /**
     * Set by open and cleared by close; checkOpened throws while it is false, so the guarded
     * operations fail until open succeeds.
     */
    protected boolean FOpened;
    protected boolean FReadOnly;
    /**
     * Created in the constructor and released in Destroy; lock takes it for writing and unlock
     * calls done on it.
     */
    protected TElSharedResource FLock;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public boolean supportsAccessMode(TSBKeyContainerAccessMode Mode) {
        // Only the modes with ordinals 0 and 2 are accepted, the same set that open allows.
        return ((Mode.fpcOrdinal()) == 0) || ((Mode.fpcOrdinal()) == 2);
    }

    public TElSmartCardCryptoKeyContainer(TElCustomCryptoProvider ACryptoProvider) {
        super(ACryptoProvider);
        FOpened = false;
        FReadOnly = false;
        FLock = new TElSharedResource();
    }

    @Override
    public void Destroy() {
        // freeAndNil works through a one-slot array so it can clear the reference; the result is
        // written back, so the field is null after release.
        Object[] ref = new Object[]{FLock};
        SBUtils.freeAndNil(ref);
        FLock = (TElSharedResource) ref[0];
        super.Destroy();
    }

    @Override
    public TSBKeyContainerAccessMode getAccessMode() {
        // A fixed mode is reported whatever mode was passed to open.
        return TSBKeyContainerAccessMode.kcamInstant;
    }

    @Override
    protected void createNew(boolean ASetAsDefault, String AConnectionString, TSBKeyContainerAccessMode InitialAccessMode, TElCPParameters CryptoParameters) {
        throw new EElSmartCardCryptoProviderError(88066, "Feature not available");
    }

    @Override
    protected void open(String AConnectionString, TSBKeyContainerAccessMode InitialAccessMode, boolean ASetAsDefault, TElCPParameters CryptoParameters) {
        // Only a null or empty connection string is accepted; any text fails with the not-found
        // error and the container stays unopened.
        if ((AConnectionString == null ? 0 : AConnectionString.length()) != 0) {
            throw new EElSmartCardCryptoProviderError(88114, "Key container not found");
        }
        // Same ordinals 0 and 2 as supportsAccessMode; any other mode fails before FOpened is set.
        switch (InitialAccessMode.fpcOrdinal()) {
            case 0:
            case 2:
                break;
            default:
                throw new EElSmartCardCryptoProviderError(88115, "Unsupported key container access mode");
        }
        FOpened = true;
        FReadOnly = ASetAsDefault;
    }

    @Override
    protected void close(TElCPParameters CryptoParameters) {
        // Closing a container that is not open throws instead of doing nothing.
        checkOpened();
        FOpened = false;
    }

    @Override
    protected void delete(TElCPParameters CryptoParameters) {
        throw new EElSmartCardCryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void releaseKey(TElCustomCryptoKey[] Key) {
        checkOpened();
        // The key must be a smart-card key whose container field points back to this object; keys
        // of another type, or keys from another container, are refused.
        if ((!(Key[0] instanceof TElSmartCardCryptoKey)) || ((((TElSmartCardCryptoKey) Key[0]).FKeyContainer) != (this))) {
            throw new EElSmartCardCryptoProviderError(88118, "Key does not originate from this key container object");
        }
        ((TElSmartCardCryptoKey) Key[0]).FKeyContainer = null;
        {
            // The key's back-reference has already been cleared, and the provider releases the key
            // here; the slot is written back so the caller sees what the provider left in it.
            TElCustomCryptoKey[] ref = new TElCustomCryptoKey[]{Key[0]};
            FCryptoProvider.releaseKey(ref);
            Key[0] = ref[0];
        }
    }

    @Override
    public String addKey(TElCustomCryptoKey Key, TElCPParameters CryptoParameters) {
        checkOpened();
        // Symmetric algorithms go to addSymmetricKey and public-key algorithms go to addPublicKey;
        // the hook decides the returned ID, and any other algorithm is rejected.
        if (SBConstants.isSymmetricKeyAlgorithm(Key.getAlgorithm())) {
            return addSymmetricKey(Key, CryptoParameters);
        } else if (SBConstants.isPublicKeyAlgorithm(Key.getAlgorithm())) {
            return addPublicKey(Key, CryptoParameters);
        } else {
            throw new EElSmartCardCryptoProviderError(88103, "Wrong key type");
        }
    }

    @Override
    public void addKeyPair(TElCustomCryptoKey PublicKey, TElCustomCryptoKey PrivateKey, TSBString PublicKeyID, TSBString PrivateKeyID, TElCPParameters CryptoParameters) {
        checkOpened();
        // No algorithm check is made here; checking the two keys is left to the subclass hook.
        addPublicKeyPair(PublicKey, PrivateKey, PublicKeyID, PrivateKeyID, CryptoParameters);
    }

    @Override
    public void removeKey(TElCustomCryptoKey Key, TElCPParameters CryptoParameters) {
        checkOpened();
        {
            TElCustomCryptoKey[] ref = new TElCustomCryptoKey[]{Key};
            // The provider deletes the key; the updated slot is read into a local and is not
            // passed back to the caller.
            FCryptoProvider.deleteKey(ref);
            TElCustomCryptoKey Key1 = ref[0];
        }
    }

    @Override
    public void removeKey(String KeyID, TElCPParameters CryptoParameters) {
        checkOpened();
        // The ID is resolved through acquireKey before the provider deletes the key.
        TElCustomCryptoKey Key = acquireKey(KeyID, null);
        {
            TElCustomCryptoKey[] ref = new TElCustomCryptoKey[]{Key};
            FCryptoProvider.deleteKey(ref);
            Key = ref[0];
        }
    }

    @Override
    public String generateKey(int Algorithm, int Bits, TElCPParameters CryptoParameters) {
        checkOpened();
        // Only symmetric algorithms are generated here; a public-key algorithm passed here gets
        // the wrong-key-type error and must go through generateKeyPair.
        if (SBConstants.isSymmetricKeyAlgorithm(Algorithm)) {
            return generateSymmetricKey(Algorithm, Bits, CryptoParameters);
        } else {
            throw new EElSmartCardCryptoProviderError(88103, "Wrong key type");
        }
    }

    @Override
    public void generateKeyPair(int Algorithm, int Bits, TSBString PublicKeyID, TSBString PrivateKeyID, TElCPParameters CryptoParameters) {
        checkOpened();
        // The reverse of generateKey: a symmetric algorithm passed here fails with the
        // wrong-key-type error.
        if (SBConstants.isPublicKeyAlgorithm(Algorithm)) {
            generatePublicKeyPair(Algorithm, Bits, PublicKeyID, PrivateKeyID, CryptoParameters);
        } else {
            throw new EElSmartCardCryptoProviderError(88103, "Wrong key type");
        }
    }

    protected final void checkOpened() {
        if (!FOpened) {
            throw new EElSmartCardCryptoProviderError(88116, "Container not opened");
        }
    }

    @Override
    public int listKeys(TElStringList KeyIDs, String HintString, TElCPParameters CryptoParameters) {
        // Defaults to start index 0 and hint algorithm -1.
        return listKeys(KeyIDs, HintString, 0, (-1), CryptoParameters);
    }

    @Override
    public int listKeys(TElStringList KeyIDs, String HintString, int StartIndex, int HintAlgorithm, TElCPParameters CryptoParameters) {
        try {
            // An empty object-type array is passed, and the filter is keyObjectConditionFunc,
            // bound by name with its six parameter types ("[B" is the byte[] class); renaming that
            // method or changing its parameters breaks the lookup at run time.
            return conditionallyListObjects(KeyIDs, SBUtils.emptyArray(), HintString,
                    StartIndex, HintAlgorithm, new TSBSmartCardConditionalListFunc(this, "keyObjectConditionFunc", new Class[]{TObject.class, TObject.class, Class.forName("[B"), TObject.class, TSBObject.class, TElCPParameters.class}), CryptoParameters);
        } catch (ClassNotFoundException ex) {
            throw rethrowUnchecked(ex);
        }
    }

    @Override
    public void clearKeys() {
        int i;
        int l;
        checkOpened();
        TElStringList List = new TElStringList();
        try {
            // All IDs are gathered first with an empty hint, so the removals do not alter the list
            // being walked.
            listKeys(List, "", null);
            l = List.getCount() - 1;
            for (i = 0; i <= l; i++) {
                // A failure while acquiring or removing one key is swallowed by the empty catch
                // below, so the loop goes on with the next ID.
                try {
                    TElCustomCryptoKey Key = acquireKey(List.getString(i), null);
                    if (((Key) != (null))) {
                        try {
                            removeKey(Key, null);
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                            }
                        }
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
            // A failure outside the per-key loop is rethrown after the list is freed.
            try {
                throw e;
            } finally {
                Object[] ref = new Object[]{List};
                SBUtils.freeAndNil(ref);
                List = (TElStringList) ref[0];
            }
        }
        {
            // On normal completion the list is freed here.
            Object[] ref = new Object[]{List};
            SBUtils.freeAndNil(ref);
            List = (TElStringList) ref[0];
        }
    }

    @Override
    public void releaseObject(TElCustomCryptoObject[] AObject) {
        checkOpened();
        // Same ownership rule as releaseKey, checked through getKeyContainer; the object is then
        // detached before the provider releases it.
        if ((!(AObject[0] instanceof TElSmartCardCryptoObject)) || ((((TElSmartCardCryptoObject) AObject[0]).getKeyContainer()) != (this))) {
            throw new EElSmartCardCryptoProviderError(88121, "Object was not acquired from this container");
        }

        ((TElSmartCardCryptoObject) AObject[0]).setKeyContainer(null);
        {
            TElCustomCryptoObject[] ref = new TElCustomCryptoObject[]{AObject[0]};
            FCryptoProvider.releaseObject(ref);
            AObject[0] = ref[0];
        }
    }

    @Override
    public String addObject(TElCustomCryptoObject AObject, TElCPParameters CryptoParameters) {
        checkOpened();
        TElStream InnerStream = new TElMemoryStream();
        try {
            // The object writes itself into a memory stream; the position is reset to 0 so the
            // stream overload reads from the start, and the size passed is the whole serialized
            // length.
            AObject.getData(InnerStream);
            InnerStream.setPosition(0L);
            return addObject(AObject.getObjectType(), InnerStream, SBStreams.streamSize(InnerStream), CryptoParameters);
        } finally {
            // The stream is freed even if serialization or adding fails.
            Object[] ref = new Object[]{InnerStream};
            SBUtils.freeAndNil(ref);
            InnerStream = (TElMemoryStream) ref[0];
        }
    }

    @Override
    public void removeObject(TElCustomCryptoObject AObject, TElCPParameters CryptoParameters) {
        checkOpened();
        {
            TElCustomCryptoObject[] ref = new TElCustomCryptoObject[]{AObject};
            FCryptoProvider.deleteObject(ref);
            TElCustomCryptoObject AObject1 = ref[0];
        }
    }

    @Override
    public void removeObject(String ObjectID, TElCPParameters CryptoParameters) {
        checkOpened();
        TElCustomCryptoObject AObject = acquireObject(ObjectID, null);
        {
            TElCustomCryptoObject[] ref = new TElCustomCryptoObject[]{AObject};
            FCryptoProvider.deleteObject(ref);
            AObject = ref[0];
        }
    }

    @Override
    public String addObject(byte[] ObjectType, TElCPParameters CryptoParameters) {
        checkOpened();
        // Forwards empty data with index 0 and size 0.
        return addObject(ObjectType, SBUtils.emptyArray(), 0, 0, CryptoParameters);
    }

    @Override
    public String addObject(byte[] ObjectType, byte[] Data, int Index, int Size, TElCPParameters CryptoParameters) {
        checkOpened();
        // The type is chosen by byte-content comparison: the certificate type goes to
        // createCertificateObject and the data type to createDataObject, and both throw unless a
        // subclass overrides them.
        if (SBBufferUtils.compareContent(ObjectType, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE)) {
            return createCertificateObject(Data, Index, Size, CryptoParameters);
        } else if (SBBufferUtils.compareContent(ObjectType, SBCryptoProv.SB_OBJTYPE_DATA)) {
            return createDataObject(Data, Index, Size, CryptoParameters);
        } else {
            throw new EElSmartCardCryptoProviderError(88123, "Unsupported object type");
        }
    }

    @Override
    public String addObject(byte[] ObjectType, TElStream Source, long Size, TElCPParameters CryptoParameters) {
        byte[] Buf;
        // A negative Size reads everything that remains, otherwise the read is capped at what
        // remains; for example, with 100 bytes left, Size 40 gives a 40-byte buffer and Size -1
        // gives 100.
        Buf = new byte[(int) (Size >= 0L ? SBUtils.min(SBStreams.streamBytesRemaining(Source), Size) : SBStreams.streamBytesRemaining(Source))];
        try {
            // The buffer is forwarded to the byte-array overload, which runs checkOpened; this
            // overload has no such check of its own.
            Source.read(Buf, 0, (Buf) != null ? (Buf.length - 0) : 0);
            return addObject(ObjectType, Buf, 0, (Buf) != null ? (Buf.length - 0) : 0, CryptoParameters);
        } finally {
            // The buffer is released in finally, even if the add fails.
            byte[][] ref = new byte[][]{Buf};
            SBUtils.releaseArray(ref);
            Buf = ref[0];
        }
    }

    /**
     * Default hook: it fails unless a subclass overrides it, and createDataObject below does the
     * same.
     */
    protected String createCertificateObject(byte[] Data, int Index, int Size, TElCPParameters CryptoParameters) {
        throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");
    }

    protected String createDataObject(byte[] Data, int Index, int Size, TElCPParameters CryptoParameters) {
        throw new EElSmartCardCryptoProviderError(88067, "Unsupported operation");
    }

    @Override
    public int listObjects(TElStringList ObjectIDs, byte[] ObjectTypes, String HintString, TElCPParameters CryptoParameters) {
        // Same defaults as listKeys.
        return listObjects(ObjectIDs, ObjectTypes, HintString, 0, (-1), CryptoParameters);
    }

    @Override
    public int listObjects(TElStringList ObjectIDs, byte[] ObjectTypes, String HintString, int StartIndex, int HintAlgorithm, TElCPParameters CryptoParameters) {
        try {
            // Same by-name binding as listKeys, but it uses nonKeyObjectConditionFunc and the
            // caller's object types as the filter.
            return conditionallyListObjects(ObjectIDs, ObjectTypes, HintString, StartIndex, HintAlgorithm, new TSBSmartCardConditionalListFunc(this, "nonKeyObjectConditionFunc", new Class[]{TObject.class, TObject.class, Class.forName("[B"), TObject.class, TSBObject.class, TElCPParameters.class}), CryptoParameters);
        } catch (ClassNotFoundException ex) {
            throw rethrowUnchecked(ex);
        }
    }

    @Override
    public void clearObjects() {
        int i;
        int l;
        checkOpened();
        TElStringList List = new TElStringList();
        try {
            // Works the same way as clearKeys: all IDs are gathered with an empty type filter and
            // an empty hint, then each one is acquired and removed, and a failure on one object is
            // ignored.
            listObjects(List, SBUtils.emptyArray(), "", null);
            l = List.getCount() - 1;
            for (i = 0; i <= l; i++) {
                try {
                    TElCustomCryptoObject Obj = acquireObject(List.getString(i), null);
                    if (((Obj) != (null))) {
                        try {
                            removeObject(Obj, null);
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                            }
                        }
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                Object[] ref = new Object[]{List};
                SBUtils.freeAndNil(ref);
                List = (TElStringList) ref[0];
            }
        }
        {
            Object[] ref = new Object[]{List};
            SBUtils.freeAndNil(ref);
            List = (TElStringList) ref[0];
        }
    }

    @Override
    public TElCustomCryptoKeyContainer clone(TElCPParameters CryptoParameters) {
        throw new EElSmartCardCryptoProviderError(88122, "Cannot clone this container");
    }

    @Override
    public void lock() {
        checkOpened();
        // Waits for exclusive access; each lock must be matched by unlock, and both calls need the
        // container to be open.
        FLock.waitToWrite();
    }

    @Override
    public void unlock() {
        checkOpened();
        FLock.done();
    }

    @Override
    public byte[] getContainerAttribute(byte[] Name, TSBBoolean Inheritable, byte[] ValueBufPtr) {
        // False is copied into the caller's Inheritable holder and the supplied buffer is returned
        // untouched, so no attribute value is produced.
        TSBBoolean.assign(false).fpcDeepCopy(Inheritable);
        return ValueBufPtr;
    }

    public TElSmartCardCryptoKeyContainer() {
    }

    /**
     * Binds a procedure variable to cls and the method name create__fpcvirtualclassmethod__, then
     * invokes it with the provider; the version declared here returns null.
     */
    public static TElSmartCardCryptoKeyContainer create(Class<? extends TElCustomCryptoKeyContainer> cls, TElCustomCryptoProvider ACryptoProvider) {
        class CreateFuncType extends FpcBaseProcVarType {
            public CreateFuncType() {
            }

            public CreateFuncType(Object target, String methodName, Class[] argClasses) {
                super(target, methodName, argClasses);
            }

            public CreateFuncType(TMethod other) {
                super(other);
            }

            public final TElSmartCardCryptoKeyContainer invoke(TElCustomCryptoProvider provider) {
                return (TElSmartCardCryptoKeyContainer) invokeObjectFunc(new Object[]{provider});
            }
        }
        CreateFuncType f = new CreateFuncType();
        ((FpcBaseProcVarType) new CreateFuncType(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(f);
        return f.invoke(ACryptoProvider);
    }

    public static TElSmartCardCryptoKeyContainer create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKeyContainer> cls, TElCustomCryptoProvider ACryptoProvider) {
        return null;
    }

    /**
     * Commit, update and persistentiate do nothing, and container attributes and properties set
     * here are not stored.
     */
    @Override
    public void commit(TElCPParameters CryptoParameters) {
    }

    @Override
    public void update(TElCPParameters CryptoParameters) {
    }

    @Override
    public void persistentiate(TElCPParameters CryptoParameters) {
    }

    @Override
    public void setContainerAttribute(byte[] Name, byte[] ValueBufPtr, boolean Inheritable) {
    }

    @Override
    public void setContainerProp(byte[] Name, byte[] Value) {
    }

    @Override
    public byte[] getContainerProp(byte[] Name, byte[] Value) {
        return Value;
    }

    @Override
    public boolean getIsPersistent() {
        return true;
    }

    @Override
    public boolean getIsReadOnly() {
        // Reports the flag recorded by open.
        return FReadOnly;
    }

    /**
     * addKey and addKeyPair call these hooks only after checkOpened has passed.
     */
    protected abstract String addPublicKey(TElCustomCryptoKey Key, TElCPParameters CryptoParameters);

    protected abstract String addSymmetricKey(TElCustomCryptoKey Key, TElCPParameters CryptoParameters);

    protected abstract void addPublicKeyPair(TElCustomCryptoKey PublicKey, TElCustomCryptoKey PrivateKey, TSBString PublicKeyID, TSBString PrivateKeyID, TElCPParameters CryptoParameters);

    protected abstract void generatePublicKeyPair(int Algorithm, int Bits, TSBString PublicKeyID, TSBString PrivateKeyID, TElCPParameters CryptoParameters);

    protected abstract String generateSymmetricKey(int Algorithm, int Bits, TElCPParameters CryptoParameters);

    /**
     * listKeys and listObjects bind these two methods by name, so their names and parameter lists
     * must stay as they are.
     */
    protected abstract boolean keyObjectConditionFunc(TObject Sender, TObject CryptoProvider, byte[] ObjectType, TObject ObjectID, TSBObject ObjectProps, TElCPParameters CryptoParameters);

    protected abstract boolean nonKeyObjectConditionFunc(TObject Sender, TObject CryptoProvider, byte[] ObjectType, TObject ObjectID, TSBObject ObjectProps, TElCPParameters CryptoParameters);

    protected abstract int conditionallyListObjects(TElStringList ObjectIDs, byte[] ObjectType, String HintString, int StartIndex, int HintAlgorithm, TSBSmartCardConditionalListFunc ConditionFunc, TElCPParameters CryptoParameters);

    public static void fpc_init_typed_consts_helper() {
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast to a type variable lets the checked exception escape as it is; the
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
