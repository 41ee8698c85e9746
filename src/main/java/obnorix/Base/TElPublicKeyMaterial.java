/*
 * Holds one provider-backed crypto key (FCryptoKey) together with the provider that owns it, and
 * routes key generation, loading, saving, preparation and PKCS#11 handle access through that key.
 * Most format-specific operations throw "Unsupported operation" at this level and take effect only
 * when overridden. Asynchronous generation uses shared flags: beginGenerate sets FBusy and starts
 * a working thread with the bit count, onThreadTerminate copies the worker's result, fires the
 * handler and sets FAsyncOperationFinished, and endGenerate or cancelAsyncOperation poll that flag
 * every 50 ms before clearing FBusy. The static create methods dispatch by reflection to the
 * create__fpcvirtualclassmethod__ overloads of the given class.
 */
package obnorix.Base;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPublicKeyMaterial extends TElKeyMaterial
{
    /**
     * Finished-callback holder; it is only replaced by deep copies, so callers never share the
     * stored instance.
     */
    protected TSBAsyncOperationFinishedEvent FOnAsyncOperationFinished = new TSBAsyncOperationFinishedEvent();
    /**
     * True from beginGenerate until endGenerate or cancelAsyncOperation; while set, generate does
     * nothing, the prepare methods throw, and a new finished handler is ignored.
     */
    protected boolean FBusy;
    /**
     * Set last by onThreadTerminate, so a poller that sees true also sees the stored success flag
     * and error text.
     */
    protected boolean FAsyncOperationFinished;
    protected boolean FAsyncOperationSucceeded;
    protected String FAsyncOperationError;
    /**
     * Worker for beginGenerate; onThreadTerminate casts it to TElPublicKeyMaterialWorkingThread
     * and then clears it.
     */
    protected TElThread FWorkingThread;
    protected TSBKeyStoreFormat FStoreFormat;
    /**
     * Only the manager-plus-provider constructor assigns this; the other constructors leave it
     * null.
     */
    protected TElCustomCryptoProviderManager FProviderManager;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElPublicKeyMaterial()
    {
        FProvider = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
        FCryptoKey = null;
        FBusy = false;
        FAsyncOperationFinished = false;
        FAsyncOperationSucceeded = false;
        // Copies a fresh, empty event into the field, so no handler is attached at start.
        new TSBAsyncOperationFinishedEvent().fpcDeepCopy(FOnAsyncOperationFinished);
        FAsyncOperationError = "";
        FWorkingThread = null;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    @Override
    public void Destroy()
    {
        // The key goes in a one-element array so the provider can replace the reference, and
        // whatever it leaves there is read back.
        if (FCryptoKey != null)
        {
            TElCustomCryptoKey[] keys = {FCryptoKey};
            FProvider.releaseKey(keys);
            FCryptoKey = keys[0];
        }
        FProvider = null;
        FProviderManager = null;
        FWorkingThread = null;
        super.Destroy();
    }

    /**
     * The result depends only on the options of the given provider, or of the default provider
     * when null is passed.
     */
    public static int getMaxPublicKeySize(Class<? extends TElPublicKeyMaterial> forClass, TElCustomCryptoProvider provider)
    {
        return (provider != null ? provider : SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider()).getOptions().getMaxPublicKeySize();
    }

    public TElPublicKeyMaterial(TElCustomCryptoProvider provider)
    {
        FProvider = (provider != null ? provider : SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider());
        FCryptoKey = null;
        FBusy = false;
        FAsyncOperationFinished = false;
        FAsyncOperationSucceeded = false;
        new TSBAsyncOperationFinishedEvent().fpcDeepCopy(FOnAsyncOperationFinished);
        FAsyncOperationError = "";
        FWorkingThread = null;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    public TElPublicKeyMaterial(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        // An explicit provider wins; otherwise the manager's default is used, falling back to the
        // default manager. Because the parameter is reassigned, a null manager with a null
        // provider stores the default manager, while a null manager with a given provider stores
        // null.
        if (provider == null)
        {
            if (providerManager == null)
                providerManager = SBCryptoProvManager.defaultCryptoProviderManager();

            provider = providerManager.getDefaultCryptoProvider();
        }
        FProvider = provider;
        FProviderManager = providerManager;
        FCryptoKey = null;
        FBusy = false;
        FAsyncOperationFinished = false;
        FAsyncOperationSucceeded = false;
        new TSBAsyncOperationFinishedEvent().fpcDeepCopy(FOnAsyncOperationFinished);
        FAsyncOperationError = "";
        FWorkingThread = null;
        FStoreFormat = TSBKeyStoreFormat.ksfRaw;
    }

    public final void setOnAsyncOperationFinished(TSBAsyncOperationFinishedEvent Value)
    {
        // The value is copied before the busy check, so a null Value throws even when busy; while
        // busy the call has no effect, which keeps the handler fixed during a running operation.
        TSBAsyncOperationFinishedEvent copy = new TSBAsyncOperationFinishedEvent();
        Value.fpcDeepCopy(copy);
        if (!FBusy)
            copy.fpcDeepCopy(FOnAsyncOperationFinished);
    }

    /**
     * True when, after skipping leading whitespace, the data starts with the dash marker and at
     * least one byte follows it. With offset 0, two leading spaces and marker length L, index
     * becomes 2 and size must exceed 2 + L. A zero size skips the loop and returns false.
     */
    protected final boolean isPEM(byte[] data, int offset, int size)
    {
        int index = offset;
        int end = offset + size;
        // skip leading tab, LF, CR and space characters
        while (index < end)
        {
            int b = data[index] & 0xff;
            if (b != 9 && b != 10 && b != 13 && b != 32)
                break;
            index++;
        }
        return end > SBUtils.constLength(SBConstants.FiveDashesByteArray) + index
                && SBBufferUtils.compareMem(SBConstants.FiveDashesByteArray.Data, 0, data, index, SBUtils.constLength(SBConstants.FiveDashesByteArray));
    }

    protected void internalGenerate(int bits)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    @Override
    public void assignCryptoKey(TElCustomCryptoKey cryptoKey)
    {
        // The old key is released before replacement; the stored key is a clone made by the
        // incoming key's own provider, and FProvider switches to that provider, so the caller
        // keeps the key it passed.
        if (FProvider != null && FCryptoKey != null)
        {
            TElCustomCryptoKey[] keys = {FCryptoKey};
            FProvider.releaseKey(keys);
            FCryptoKey = keys[0];
        }
        FCryptoKey = cryptoKey.getCryptoProvider().cloneKey(cryptoKey);
        FProvider = cryptoKey.getCryptoProvider();
    }

    @Override
    public void generate(int bits)
    {
        // Unlike beginGenerate, a busy object ignores this call silently instead of throwing.
        if (!FBusy)
            internalGenerate(bits);
    }

    public final void beginGenerate(int bits)
    {
        if (FBusy)
            throw new EElPublicKeyCryptoError("Async operation pending");
        // Result flags are reset before FBusy is set, and bits are set before resume, so the
        // thread starts with its input in place and no stale result can be read.
        FAsyncOperationFinished = false;
        FAsyncOperationSucceeded = false;
        FBusy = true;
        FWorkingThread = new TElPublicKeyMaterialWorkingThread(this);
        (((TElPublicKeyMaterialWorkingThread)FWorkingThread)).setBits(bits);
        // The thread frees itself on termination; only the flags set in onThreadTerminate carry
        // its result.
        FWorkingThread.setFreeOnTerminate(true);
        FWorkingThread.resume();
    }

    public final void endGenerate()
    {
        if (!FBusy)
            throw new EElPublicKeyCryptoError("No async operation pending");
        // Polls with no timeout, so this blocks until onThreadTerminate runs. FBusy is cleared
        // before the success check, so a failed run still allows a new one.
        while (!FAsyncOperationFinished)
            SBThreading.sleep(50);
        FBusy = false;
        if (!FAsyncOperationSucceeded)
            throw new EElPublicKeyCryptoError("Async operation failed");
    }

    public final void cancelAsyncOperation() throws InterruptedException
    {
        // With a running worker it terminates it and waits for the finished flag; otherwise it
        // cancels preparation on the key, which must then be non-null. FBusy is cleared on both
        // paths.
        if (FBusy && FWorkingThread != null)
        {
            FWorkingThread.terminate();
            while (!FAsyncOperationFinished)
                SBThreading.sleep(50);
        }
        else
            FCryptoKey.cancelPreparation();
        FBusy = false;
    }

    public void prepareForEncryption(boolean lightweight)
    {
        // Preparation is refused while generation runs, because the key may still be replaced by
        // the worker.
        if (FBusy)
            throw new EElPublicKeyCryptoError("Async operation pending");
        FCryptoKey.prepareForEncryption(lightweight);
    }

    public void prepareForSigning(boolean lightweight)
    {
        if (FBusy)
            throw new EElPublicKeyCryptoError("Async operation pending");
        FCryptoKey.prepareForSigning(lightweight);
    }

    protected final void onThreadTerminate(TObject sender)
    {
        // Results are stored before the handler runs, so the handler and later pollers read the
        // same values; the handler is invoked only when a method is assigned.
        FAsyncOperationSucceeded = (((TElPublicKeyMaterialWorkingThread)FWorkingThread)).getSuccess();
        FAsyncOperationError = (((TElPublicKeyMaterialWorkingThread)FWorkingThread)).getErrorMessage();
        if (FOnAsyncOperationFinished.method.code != null)
            FOnAsyncOperationFinished.invoke(this, FAsyncOperationSucceeded);
        FAsyncOperationFinished = true;
        FWorkingThread = null;
    }

    public void loadPublic(byte[] buffer, int index, int size)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    public void loadSecret(byte[] buffer, int index, int size)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    public void savePublic(byte[] buffer, int index, TSBInteger size)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    public void saveSecret(byte[] buffer, int index, TSBInteger size)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    /**
     * Two-pass export: the first call with an empty buffer and size 0 writes the required size,
     * the buffer is allocated, and the second call fills it and may report a smaller final size,
     * which the last resize trims to. If the first pass reports 300 and the second writes 270, the
     * returned array has 270 bytes.
     */
    public final byte[] savePublic()
    {
        TSBInteger size = new TSBInteger();
        byte[] buffer = new byte[0];

        TSBInteger.assign(0).fpcDeepCopy(size);
        savePublic(buffer, 0, size);
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(size)], false, true);
        savePublic(buffer, 0, size);
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(size)], false, true);
        return buffer;
    }

    public final byte[] saveSecret()
    {
        TSBInteger size = new TSBInteger();
        byte[] buffer = new byte[0];

        TSBInteger.assign(0).fpcDeepCopy(size);
        saveSecret(buffer, 0, size);
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(size)], false, true);
        saveSecret(buffer, 0, size);
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(size)], false, true);
        return buffer;
    }

    public void loadParameters(TElAlgorithmIdentifier algId)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    public void saveParameters(TElAlgorithmIdentifier algId)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    /**
     * The read buffer is released in the finally block even when parsing throws; a null buffer is
     * passed on with size 0.
     */
    public final void loadPublic(InputStream input, int count)
    {
        byte[] buf;
        buf = new byte[0];

        try
        {
            buf = SBUtils.streamToBuffer(input, count);
            loadPublic(buf, 0, buf != null ? buf.length : 0);
        }
        finally
        {
            byte[][] holder = {buf};
            SBUtils.releaseArray(holder);
        }

    }

    public final void loadSecret(InputStream input, int count)
    {
        byte[] buf;
        buf = new byte[0];

        try
        {
            buf = SBUtils.streamToBuffer(input, count);
            loadSecret(buf, 0, buf != null ? buf.length : 0);
        }
        finally
        {
            byte[][] holder = {buf};
            // The secret-path variants pass true to releaseArray, while the public ones do not.
            SBUtils.releaseArray(holder, true);
        }

    }

    public void savePublic(OutputStream output)
    {
        byte[] buffer = new byte[0];
        TSBInteger size = new TSBInteger();

        TSBInteger.assign(0).fpcDeepCopy(size);
        savePublic(buffer, 0, size);
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(size)], false, true);
        savePublic(buffer, 0, size);
        // The write uses the size from the second pass, so no trimming is needed before output.
        SBStreams.streamWrite(output, buffer, 0, TSBInteger.assign(size));
        byte[][] holder = {buffer};
        SBUtils.releaseArray(holder);
    }

    public void saveSecret(OutputStream output)
    {
        byte[] buffer = new byte[0];
        TSBInteger size = new TSBInteger();

        TSBInteger.assign(0).fpcDeepCopy(size);
        saveSecret(buffer, 0, size);
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(size)], false, true);
        saveSecret(buffer, 0, size);
        SBStreams.streamWrite(output, buffer, 0, TSBInteger.assign(size));
        byte[][] holder = {buffer};
        SBUtils.releaseArray(holder, true);
    }

    @Override
    public void save(OutputStream output)
    {
        // The secret form is written whenever the key has a secret part; otherwise only the public
        // form is written.
        if (!getSecretKey())
            savePublic(output);
        else
            saveSecret(output);
    }

    @Override
    public void load(InputStream output, int count)
    {
        byte[] buf;
        // The same buffer is tried first as secret data; on failure the default handler decides
        // whether to rethrow, and if it does not, the buffer is parsed as public data.
        buf = SBUtils.streamToBuffer(output, count);
        try
        {
            loadSecret(buf, 0, buf != null ? buf.length : 0);
        }
        catch (Exception e)
        {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
            loadPublic(buf, 0, buf != null ? buf.length : 0);
        }
    }

    public void loadFromXML(String xml)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    public String saveToXML(boolean publicKey)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    protected final boolean getIsPublicKey()
    {
        // With no key, both this and getIsSecretKey report false.
        return FCryptoKey == null ? false : FCryptoKey.getIsPublic();
    }

    protected final boolean getIsSecretKey()
    {
        return FCryptoKey == null ? false : FCryptoKey.getIsSecret();
    }

    @Override
    public Object clone()
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    @Override
    public boolean equals(TElKeyMaterial otherKey, boolean public_)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    public boolean matches(TElKeyMaterial otherKey)
    {
        throw new EElPublicKeyCryptoError("Unsupported operation");
    }

    @Override
    public boolean getExportable()
    {
        return FCryptoKey == null ? false : FCryptoKey.getIsExportable();
    }

    /**
     * Both clear steps are empty here, so this does nothing unless they are overridden.
     */
    public final void clear()
    {
        clearPublic();
        clearSecret();
    }

    public final KeyPair getKeyPair()
    {
        KeyPair result;

        // Only JCE-backed keys expose a KeyPair; other keys give null. The casts throw
        // ClassCastException if the stored objects are not PublicKey and PrivateKey.
        if (!(FCryptoKey instanceof TElJCECryptoKey))
        {
            result = null;

            return result;
        }

        result = new KeyPair((PublicKey)(((TElJCECryptoKey)FCryptoKey).getPublicKey()), (PrivateKey)(((TElJCECryptoKey)FCryptoKey).getSecretKey()));
        return result;
    }

    public final void setKeyPair(KeyPair value)
    {
        // Other key types ignore the value silently; a null value throws when it is read.
        if (!(FCryptoKey instanceof TElJCECryptoKey))
            return;

        (((TElJCECryptoKey)FCryptoKey)).setPublicKey(value.getPublic());

        (((TElJCECryptoKey)FCryptoKey)).setSecretKey(value.getPrivate());
    }

    public final SecretKey getSymmetricKey()
    {
        SecretKey result;

        if (!(FCryptoKey instanceof TElJCECryptoKey))
        {
            result = null;

            return result;
        }

        // Reads the same secret slot that getKeyPair uses for the private key, cast to SecretKey.
        result = (SecretKey)((TElJCECryptoKey)FCryptoKey).getSecretKey();
        return result;
    }

    public final void setSymmetricKey(SecretKey value)
    {
        if (!(FCryptoKey instanceof TElJCECryptoKey))
            return;

        (((TElJCECryptoKey)FCryptoKey)).setSecretKey(value);
    }

    public final long getKeyHandle()
    {
        byte[] temp;
        long result;

        // PKCS#11 handles are kept as key properties holding 64-bit values encoded as byte
        // buffers; an empty array is the default when the property is absent, and decoding starts
        // at offset 0.
        temp = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), SBUtils.emptyArray());
        result = SBCryptoProvUtils.getInt64PropFromBuffer(temp, 0);

        return result;
    }

    public final void setKeyHandle(long h)
    {
        byte[] temp;

        // Encodes the handle into a buffer in the form that getKeyHandle decodes.
        temp = SBCryptoProvUtils.getBufferFromInt64(h);
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE), temp);
    }

    public final long getPublicKeyHandle()
    {
        byte[] temp;
        long result;

        // Same property scheme as the key handle, under the public-key handle property.
        temp = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), SBUtils.emptyArray());
        result = SBCryptoProvUtils.getInt64PropFromBuffer(temp, 0);

        return result;
    }

    public final void setPublicKeyHandle(long h)
    {
        byte[] temp;

        temp = SBCryptoProvUtils.getBufferFromInt64(h);
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE), temp);
    }

    public final long getSessionHandle()
    {
        byte[] temp;
        long result;

        // Same property scheme, under the session handle property.
        temp = FCryptoKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), SBUtils.emptyArray());
        result = SBCryptoProvUtils.getInt64PropFromBuffer(temp, 0);

        return result;
    }

    public final void setSessionHandle(long h)
    {
        byte[] temp;

        temp = SBCryptoProvUtils.getBufferFromInt64(h);
        FCryptoKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_PKCS11_SESSION_HANDLE), temp);
    }

    @Override
    public boolean getValid()
    {
        // Always false here; validity depends on an override.
        return false;
    }

    public boolean getBusy()
    {
        return FBusy;
    }

    public TSBAsyncOperationFinishedEvent getOnAsyncOperationFinished()
    {
        // Returns a copy, so changing it does not alter the stored handler.
        TSBAsyncOperationFinishedEvent event = new TSBAsyncOperationFinishedEvent();
        FOnAsyncOperationFinished.fpcDeepCopy(event);
        return event;
    }

    public TSBKeyStoreFormat getStoreFormat()
    {
        return FStoreFormat;
    }

    public boolean getAsyncOperationFinished()
    {
        boolean result;

        // The object's own flag comes first; if it is not set, the key is asked, so this also
        // reports the key's own async work, and FCryptoKey must then be non-null.
        result = FAsyncOperationFinished;
        if (!result)
            return FCryptoKey.asyncOperationFinished();
        else
            return result;
    }

    public final boolean getPublicKey()
    {
        return getIsPublicKey();
    }

    public final boolean getSecretKey()
    {
        return getIsSecretKey();
    }

    public void setStoreFormat(TSBKeyStoreFormat Value)
    {
        FStoreFormat = Value;
    }

    public TElPublicKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider provider)
    {
        // Only the base constructor runs here, so FStoreFormat stays null rather than ksfRaw,
        // FAsyncOperationError stays null, and the flags stay false.
        super(key, provider);
    }

    public void clearPublic()
    {
    }

    public void clearSecret()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // Dispatches to the create__fpcvirtualclassmethod__ overload declared by cls
    public static TElPublicKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls)
    {
        // The parameter types begin with Class to match the leading cls parameter of the static
        // overloads.
        CreateProc createProc = new CreateProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class});
        return createProc.invoke();
    }

    public static TElPublicKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider provider)
    {
        CreateWithProviderProc createProc = new CreateWithProviderProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProvider.class});
        return createProc.invoke(provider);
    }

    public static TElPublicKeyMaterial create(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        CreateWithManagerProc createProc = new CreateWithManagerProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
        return createProc.invoke(providerManager, provider);
    }

    public static TElPublicKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls)
    {
        // The base overloads ignore cls and always build a TElPublicKeyMaterial.
        return new TElPublicKeyMaterial();
    }

    public static TElPublicKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProvider provider)
    {
        return new TElPublicKeyMaterial(provider);
    }

    public static TElPublicKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> cls, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElPublicKeyMaterial(providerManager, provider);
    }

    /**
     * Each proc wrapper passes its arguments to invokeObjectFunc and casts the returned object to
     * TElPublicKeyMaterial.
     */
    private static final class CreateWithProviderProc extends FpcBaseProcVarType
    {
        public CreateWithProviderProc(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public final TElPublicKeyMaterial invoke(TElCustomCryptoProvider provider)
        {
            return (TElPublicKeyMaterial) invokeObjectFunc(new Object[]{provider});
        }
    }

    private static final class CreateWithManagerProc extends FpcBaseProcVarType
    {
        public CreateWithManagerProc(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public final TElPublicKeyMaterial invoke(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
        {
            return (TElPublicKeyMaterial) invokeObjectFunc(new Object[]{providerManager, provider});
        }
    }

    private static final class CreateProc extends FpcBaseProcVarType
    {
        public CreateProc(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public final TElPublicKeyMaterial invoke()
        {
            return (TElPublicKeyMaterial) invokeObjectFunc(new Object[0]);
        }
    }
}
