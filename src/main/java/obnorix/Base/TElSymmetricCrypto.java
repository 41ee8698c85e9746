/*
 * Symmetric encryption and decryption front end that keeps the algorithm (numeric ID or OID),
 * mode, padding, AEAD and CCM settings in fields, and turns them into a provider crypto context
 * when initializeEncryption or initializeDecryption runs. The provider comes from
 * getSuitableCryptoProvider: an explicit provider first, then the key material's provider if no
 * manager forbids it, then the manager's or the process-wide default. Calls follow the order
 * initialize, any number of updates, one finalize; the one-shot array, AEAD and stream helpers run
 * that sequence themselves, most of them in chunks with a progress event that can cancel. Optional
 * Base64 on input or output goes through two encoder contexts that persist across update calls,
 * and many sizing methods accept a zero output size to return only the required length. The static
 * create, isAlgorithmSupported and getDefaultKeyAndBlockLengths route through procedural-variable
 * wrappers bound to a named static method of the given class.
 */
package obnorix.Base;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSymmetricCrypto extends TElCustomCrypto
{
    /**
     * Procedural-variable wrapper for isAlgorithmSupported__fpcvirtualclassmethod__ taking (Class,
     * int, provider). prepareIsAlgorithmSupported fills an empty instance by deep copy from one
     * bound to selfClass, and invoke boxes the arguments into an Object array and unboxes the
     * Boolean result.
     */
    private static final class ProcIsSupportedIntProvider extends FpcBaseProcVarType
    {
        /**
         * The prepare methods create instances with this constructor and fill them through
         * fpcDeepCopy before invoke is used.
         */
        public ProcIsSupportedIntProvider()
        {
        }

        /**
         * Binds the wrapper to object and to the method named procAddr with exactly the parameter
         * types in signature; the prepare methods pass selfClass as object.
         */
        public ProcIsSupportedIntProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        /**
         * Builds the wrapper from an existing method reference instead of a name lookup.
         */
        public ProcIsSupportedIntProvider(TMethod m)
        {
            super(m);
        }

        public final boolean invoke(int algid, TElCustomCryptoProvider provider)
        {
            // The int is autoboxed into the array, whose order must match the bound signature; a
            // null return would fail on unboxing with a NullPointerException.
            return ((java.lang.Boolean) invokeObjectFunc(new Object[] { algid, provider })).booleanValue();
        }
    }

    /**
     * Same wrapper shape for the OID overload; its binding lists byte[] as Class.forName("[B"),
     * which is why the public callers declare ClassNotFoundException.
     */
    static private final class ProcIsSupportedBytesProvider extends FpcBaseProcVarType
    {
        public ProcIsSupportedBytesProvider()
        {
        }

        public ProcIsSupportedBytesProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcIsSupportedBytesProvider(TMethod m)
        {
            super(m);
        }

        public final boolean invoke(byte[] algoid, TElCustomCryptoProvider provider)
        {
            return ((java.lang.Boolean) invokeObjectFunc(new Object[] { algoid, provider })).booleanValue();
        }
    }

    /**
     * Wrapper for the int-ID getDefaultKeyAndBlockLengths target. invoke returns nothing because
     * the target writes KeyLen and BlockLen into the lengths object passed in, so the caller reads
     * the answer from that object.
     */
    static private final class ProcDefaultLengthsIntProvider extends FpcBaseProcVarType
    {
        public ProcDefaultLengthsIntProvider()
        {
        }

        public ProcDefaultLengthsIntProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcDefaultLengthsIntProvider(TMethod m)
        {
            super(m);
        }

        public final void invoke(int algid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
        {
            invokeObjectFunc(new Object[] { algid, lengths, provider });
        }
    }

    /**
     * OID counterpart of the default-lengths wrapper; the lengths object is again the output
     * channel.
     */
    static private final class ProcDefaultLengthsBytesProvider extends FpcBaseProcVarType
    {
        public ProcDefaultLengthsBytesProvider()
        {
        }

        public ProcDefaultLengthsBytesProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcDefaultLengthsBytesProvider(TMethod m)
        {
            super(m);
        }

        public final void invoke(byte[] algoid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
        {
            invokeObjectFunc(new Object[] { algoid, lengths, provider });
        }
    }

    /**
     * Support-check wrapper with a manager argument placed between the ID and the provider,
     * matching the four-entry signature given in its prepare method.
     */
    static private final class ProcIsSupportedIntManagerProvider extends FpcBaseProcVarType
    {
        public ProcIsSupportedIntManagerProvider()
        {
        }

        public ProcIsSupportedIntManagerProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcIsSupportedIntManagerProvider(TMethod m)
        {
            super(m);
        }

        public final boolean invoke(int algid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return ((java.lang.Boolean) invokeObjectFunc(new Object[] { algid, manager, provider })).booleanValue();
        }
    }

    /**
     * OID support-check wrapper with manager; the byte[] parameter type is resolved through
     * Class.forName at bind time.
     */
    static private final class ProcIsSupportedBytesManagerProvider extends FpcBaseProcVarType
    {
        public ProcIsSupportedBytesManagerProvider()
        {
        }

        public ProcIsSupportedBytesManagerProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcIsSupportedBytesManagerProvider(TMethod m)
        {
            super(m);
        }

        public final boolean invoke(byte[] algoid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return ((java.lang.Boolean) invokeObjectFunc(new Object[] { algoid, manager, provider })).booleanValue();
        }
    }

    /**
     * Default-lengths wrapper for an int ID with a manager that the target uses to pick a provider
     * when none is given.
     */
    static private final class ProcDefaultLengthsIntManagerProvider extends FpcBaseProcVarType
    {
        public ProcDefaultLengthsIntManagerProvider()
        {
        }

        public ProcDefaultLengthsIntManagerProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcDefaultLengthsIntManagerProvider(TMethod m)
        {
            super(m);
        }

        public final void invoke(int algid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            invokeObjectFunc(new Object[] { algid, lengths, manager, provider });
        }
    }

    /**
     * Default-lengths wrapper for an OID with a manager; same argument order as the target:
     * algoid, lengths, manager, provider.
     */
    static private final class ProcDefaultLengthsBytesManagerProvider extends FpcBaseProcVarType
    {
        public ProcDefaultLengthsBytesManagerProvider()
        {
        }

        public ProcDefaultLengthsBytesManagerProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcDefaultLengthsBytesManagerProvider(TMethod m)
        {
            super(m);
        }

        public final void invoke(byte[] algoid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            invokeObjectFunc(new Object[] { algoid, lengths, manager, provider });
        }
    }

    /**
     * Factory wrapper whose invoke returns the instance built by
     * create__fpcvirtualclassmethod__(Class, int, mode, provider), cast to TElSymmetricCrypto.
     */
    static private final class ProcCreateIntModeProvider extends FpcBaseProcVarType
    {
        public ProcCreateIntModeProvider()
        {
        }

        public ProcCreateIntModeProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcCreateIntModeProvider(TMethod m)
        {
            super(m);
        }

        public final TElSymmetricCrypto invoke(int algid, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            return (TElSymmetricCrypto) invokeObjectFunc(new Object[] { algid, mode, provider });
        }
    }

    /**
     * Factory wrapper for the OID constructor path; the OID array is passed through as is.
     */
    static private final class ProcCreateBytesModeProvider extends FpcBaseProcVarType
    {
        public ProcCreateBytesModeProvider()
        {
        }

        public ProcCreateBytesModeProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcCreateBytesModeProvider(TMethod m)
        {
            super(m);
        }

        public final TElSymmetricCrypto invoke(byte[] oid, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            return (TElSymmetricCrypto) invokeObjectFunc(new Object[] { oid, mode, provider });
        }
    }

    /**
     * Factory wrapper for the mode-only constructor, which performs no algorithm support check.
     */
    static private final class ProcCreateModeProvider extends FpcBaseProcVarType
    {
        public ProcCreateModeProvider()
        {
        }

        public ProcCreateModeProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcCreateModeProvider(TMethod m)
        {
            super(m);
        }

        public final TElSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            return (TElSymmetricCrypto) invokeObjectFunc(new Object[] { mode, provider });
        }
    }

    /**
     * Factory wrapper for the int-ID path with a provider manager.
     */
    static private final class ProcCreateIntModeManagerProvider extends FpcBaseProcVarType
    {
        public ProcCreateIntModeManagerProvider()
        {
        }

        public ProcCreateIntModeManagerProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcCreateIntModeManagerProvider(TMethod m)
        {
            super(m);
        }

        public final TElSymmetricCrypto invoke(int algid, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return (TElSymmetricCrypto) invokeObjectFunc(new Object[] { algid, mode, manager, provider });
        }
    }

    /**
     * Factory wrapper for the OID path with a provider manager.
     */
    static private final class ProcCreateBytesModeManagerProvider extends FpcBaseProcVarType
    {
        public ProcCreateBytesModeManagerProvider()
        {
        }

        public ProcCreateBytesModeManagerProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcCreateBytesModeManagerProvider(TMethod m)
        {
            super(m);
        }

        public final TElSymmetricCrypto invoke(byte[] oid, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return (TElSymmetricCrypto) invokeObjectFunc(new Object[] { oid, mode, manager, provider });
        }
    }

    /**
     * Factory wrapper for the mode-only path with a provider manager.
     */
    static private final class ProcCreateModeManagerProvider extends FpcBaseProcVarType
    {
        public ProcCreateModeManagerProvider()
        {
        }

        public ProcCreateModeManagerProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcCreateModeManagerProvider(TMethod m)
        {
            super(m);
        }

        public final TElSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return (TElSymmetricCrypto) invokeObjectFunc(new Object[] { mode, manager, provider });
        }
    }

    /**
     * Factory wrapper for the int-ID path that also carries a MAC algorithm number.
     */
    static private final class ProcCreateIntIntModeProvider extends FpcBaseProcVarType
    {
        public ProcCreateIntIntModeProvider()
        {
        }

        public ProcCreateIntIntModeProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcCreateIntIntModeProvider(TMethod m)
        {
            super(m);
        }

        public final TElSymmetricCrypto invoke(int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            return (TElSymmetricCrypto) invokeObjectFunc(new Object[] { algId, macAlgorithm, mode, provider });
        }
    }

    /**
     * Factory wrapper for the int-ID plus MAC path with a provider manager; five entries in the
     * Object array, in signature order.
     */
    static private final class ProcCreateIntIntModeManagerProvider extends FpcBaseProcVarType
    {
        public ProcCreateIntIntModeManagerProvider()
        {
        }

        public ProcCreateIntIntModeManagerProvider(Object object, String procAddr, Class[] signature)
        {
            super(object, procAddr, signature);
        }

        public ProcCreateIntIntModeManagerProvider(TMethod m)
        {
            super(m);
        }

        public final TElSymmetricCrypto invoke(int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return (TElSymmetricCrypto) invokeObjectFunc(new Object[] { algId, macAlgorithm, mode, manager, provider });
        }
    }

    /**
     * Chunk limits for the AEAD and array loops; not final, assigned 65536 by the static
     * initializer before any instance exists.
     */
    static int DECRYPT_AEAD_CHUNK_SIZE;
    static int ENCRYPT_CHUNK_SIZE;
    static int ENCRYPT_AEAD_CHUNK_SIZE;
    /**
     * Progress handler slot; doProgress calls it only when its method code is set, and
     * setOnProgress deep-copies into it.
     */
    TSBProgressEvent FOnProgress = new TSBProgressEvent();
    /**
     * Base64 decoder state for input, carried across update calls and reset by each initialize
     * call; finalize drains what it still holds.
     */
    TSBBase64Context FInB64Ctx = new TSBBase64Context();
    /**
     * Base64 encoder state for output, reset at initialize and flushed by b64FinalizeEncoding in
     * finalize.
     */
    TSBBase64Context FOutB64Ctx = new TSBBase64Context();
    TSBSymmetricCryptoEncoding FInputEncoding;
    TSBSymmetricCryptoEncoding FOutputEncoding;
    /**
     * Explicit provider; when non-null it wins over every other source in
     * getSuitableCryptoProvider.
     */
    TElCustomCryptoProvider FCryptoProvider;
    /**
     * Null until an initialize call; many getters and setters switch between the fields and this
     * live context on that test.
     */
    TElCustomCryptoContext FContext;
    /**
     * Numeric algorithm; consulted only while FAlgOID is empty, because every lookup and init call
     * prefers a non-empty OID.
     */
    int FAlgID;
    /**
     * Passed to the provider as SB_CTXPROP_MACALGORITHM only when it differs from 32767.
     */
    int FMACAlgorithm;
    TSBSymmetricCryptoMode FMode;
    byte[] FAlgOID;
    byte[] FNonce;
    /**
     * Tag length that the AEAD helpers add or subtract when sizing output, and that initialize
     * sends as SB_CTXPROP_AEAD_TAG_SIZE for mode ordinals 5, 6 and 7.
     */
    int FTagSize;
    /**
     * CCM sizes sent at context creation for mode ordinal 6, which is why the AEAD helpers set
     * them before initializing.
     */
    int FPayloadSize;
    int FAssociatedDataSize;
    TSBSymmetricCipherPadding FPadding;
    boolean FCTRLittleEndian;
    TElCustomCryptoProviderManager FCryptoProviderManager;
    /**
     * Supplies the key object (FCryptoKey) given to encryptInit and decryptInit and the provider
     * (FProvider) that getSuitableCryptoProvider may use.
     */
    TElSymmetricKeyMaterial FKeyMaterial;

    /**
     * Only runs the superclass constructor; it does not call init, and sets no algorithm or mode,
     * unlike the other constructors.
     */
    public TElSymmetricCrypto()
    {
        super();
    }

    /**
     * Defaults applied last by every argument-taking constructor: PKCS5 padding, counter byte
     * order flag false, binary on both sides. The update and finalize methods take their direct
     * provider path only while neither encoding has ordinal 1.
     */
    protected void init()
    {
        FPadding = TSBSymmetricCipherPadding.cpPKCS5;
        FCTRLittleEndian = false;
        FInputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
        FOutputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
    }

    /**
     * FCryptoProvider is assigned before the support check because getSuitableCryptoProvider reads
     * it; with no key material yet, a null provider falls back to the default manager's default
     * provider. An unsupported ID and mode pair throws before any other field is set.
     */
    public TElSymmetricCrypto(int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super();
        FCryptoProvider = provider;
        if (!this.getSuitableCryptoProvider().isAlgorithmSupported(algId, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[] { algId }));
        FContext = null;
        FAlgID = algId;
        // 32767 here makes initializeEncryption and initializeDecryption skip the MAC property.
        FMACAlgorithm = 32767;
        FMode = mode;
        FAlgOID = SBUtils.emptyArray();
        FNonce = SBUtils.emptyArray();
        // Default AEAD tag length; encryptAEAD sizes its output as FTagSize plus the payload.
        FTagSize = 16;
        FPayloadSize = 0;
        FAssociatedDataSize = 0;
        init();
    }

    /**
     * FAlgID becomes 32767 and the OID is stored by reference, so later changes to the caller's
     * array show through. FNonce, FTagSize and the CCM sizes are not assigned and keep Java
     * defaults (null and 0) until set.
     */
    public TElSymmetricCrypto(byte[] algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super();
        FCryptoProvider = provider;
        if (!this.getSuitableCryptoProvider().isAlgorithmSupported(algId, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.oidToStr(algId) }));
        FContext = null;
        FAlgID = 32767;
        FMACAlgorithm = 32767;
        FMode = mode;
        FAlgOID = algId;
        init();
    }

    /**
     * No support check. Block ciphers get cmCBC when mode has ordinal 0, stream ciphers always get
     * cmDefault. getIsStreamCipher runs before FAlgID and FAlgOID are assigned, so unless
     * getNetIsStreamCipher is overridden it looks up algorithm ID 0 with a null OID.
     */
    public TElSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super();
        FCryptoProvider = provider;
        if (!this.getIsStreamCipher())
            FMode = mode.fpcOrdinal() == 0 ? TSBSymmetricCryptoMode.cmCBC : mode;
        else
            FMode = TSBSymmetricCryptoMode.cmDefault;
        FContext = null;
        FKeyMaterial = null;
        FAlgOID = SBUtils.emptyArray();
        FMACAlgorithm = 32767;
        FAlgID = 32767;
        init();
    }

    /**
     * FCryptoProviderManager is assigned before the check so getSuitableCryptoProvider can use the
     * manager's default provider when provider is null. FNonce, FTagSize and the CCM sizes keep
     * Java defaults here.
     */
    public TElSymmetricCrypto(int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super();
        FCryptoProvider = provider;
        FCryptoProviderManager = providerManager;
        if (!this.getSuitableCryptoProvider().isAlgorithmSupported(algId, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[] { algId }));
        FContext = null;
        FAlgID = algId;
        FMACAlgorithm = 32767;
        FMode = mode;
        FAlgOID = SBUtils.emptyArray();
        init();
    }

    /**
     * OID variant with a manager; the check and field assignments match the OID constructor, with
     * the manager consulted for the provider.
     */
    public TElSymmetricCrypto(byte[] algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super();
        FCryptoProvider = provider;
        FCryptoProviderManager = providerManager;
        if (!this.getSuitableCryptoProvider().isAlgorithmSupported(algId, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.oidToStr(algId) }));
        FContext = null;
        FAlgID = 32767;
        FMACAlgorithm = 32767;
        FMode = mode;
        FAlgOID = algId;
        init();
    }

    /**
     * Mode-only variant with a manager; the stream-cipher test already goes through the manager
     * when provider is null.
     */
    public TElSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super();
        FCryptoProvider = provider;
        FCryptoProviderManager = providerManager;
        if (!this.getIsStreamCipher())
            FMode = mode.fpcOrdinal() == 0 ? TSBSymmetricCryptoMode.cmCBC : mode;
        else
            FMode = TSBSymmetricCryptoMode.cmDefault;
        FContext = null;
        FKeyMaterial = null;
        FAlgOID = SBUtils.emptyArray();
        FMACAlgorithm = 32767;
        FAlgID = 32767;
        init();
    }

    /**
     * Like the int-ID constructor but keeps macAlgorithm, which each initialize call sends as
     * SB_CTXPROP_MACALGORITHM unless it equals 32767.
     */
    public TElSymmetricCrypto(int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super();
        FCryptoProvider = provider;
        if (!this.getSuitableCryptoProvider().isAlgorithmSupported(algId, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[] { algId }));
        FContext = null;
        FAlgID = algId;
        FMACAlgorithm = macAlgorithm;
        FMode = mode;
        FAlgOID = SBUtils.emptyArray();
        FNonce = SBUtils.emptyArray();
        FTagSize = 16;
        FPayloadSize = 0;
        FAssociatedDataSize = 0;
        init();
    }

    /**
     * int-ID plus MAC variant with a manager; as with the other manager variants, nonce and tag
     * size are left at Java defaults.
     */
    public TElSymmetricCrypto(int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super();
        FCryptoProvider = provider;
        FCryptoProviderManager = providerManager;
        if (!this.getSuitableCryptoProvider().isAlgorithmSupported(algId, SBSymmetricCrypto.convertSymmetricCryptoMode(mode)))
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[] { algId }));
        FContext = null;
        FAlgID = algId;
        FMACAlgorithm = macAlgorithm;
        FMode = mode;
        FAlgOID = SBUtils.emptyArray();
        init();
    }

    /**
     * Releases the context through the provider that created it, not through
     * getSuitableCryptoProvider, whose answer can change with the provider and key-material
     * fields. The one-element arrays let releaseCryptoContext and releaseArrays replace the
     * references, and the results are written back before the superclass teardown.
     */
    @Override
    public void Destroy()
    {
        if ((FContext != null) && (FContext.getCryptoProvider() != null))
        {
            TElCustomCryptoProvider cryptoProvider = FContext.getCryptoProvider();
            TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] { FContext };
            cryptoProvider.releaseCryptoContext(contexts);
            FContext = contexts[0];
        }
        byte[][] algOid = new byte[][] { FAlgOID };
        byte[][] nonce = new byte[][] { FNonce };
        SBUtils.releaseArrays(algOid, nonce);
        FAlgOID = algOid[0];
        FNonce = nonce[0];
        super.Destroy();
    }

    /**
     * Covers the whole array; a null plaintext becomes count 0 and goes to the ranged overload.
     */
    public static byte[] encrypt(Class<? extends TElSymmetricCrypto> selfClass, int algId, byte[] key, byte[] IV, TSBSymmetricCryptoMode mode, byte[] plaintext)
    {
        int plaintextSize = (plaintext != null) ? plaintext.length : 0;
        return encrypt(TElSymmetricCrypto.class, algId, key, IV, mode, plaintext, 0, plaintextSize);
    }

    /**
     * Whole-array decryption; a null ciphertext is treated as length 0.
     */
    public static byte[] decrypt(Class<? extends TElSymmetricCrypto> selfClass, int algId, byte[] key, byte[] IV, TSBSymmetricCryptoMode mode, byte[] ciphertext)
    {
        int ciphertextSize = (ciphertext != null) ? ciphertext.length : 0;
        return decrypt(TElSymmetricCrypto.class, algId, key, IV, mode, ciphertext, 0, ciphertextSize);
    }

    /**
     * Builds a throwaway factory, key material and cipher, runs a size query and then the real
     * encryption, and trims the result to what was written. The nested finally blocks free the
     * cipher, the key material and the factory in that order even when encryption throws.
     */
    public static byte[] encrypt(Class<? extends TElSymmetricCrypto> selfClass, int algId, byte[] key, byte[] IV, TSBSymmetricCryptoMode mode, byte[] plaintext, int offset, int count)
    {
        byte[] ciphertext = SBUtils.emptyArray();
        TElSymmetricCryptoFactory scf = new TElSymmetricCryptoFactory();
        try
        {
            TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
            try
            {
                TElSymmetricCrypto crypto = scf.createInstance(algId, mode);
                try
                {
                    // Key and IV must be in the key material before encrypt runs, because encrypt
                    // calls initializeEncryption, which throws when FKeyMaterial is null and
                    // otherwise uses its FCryptoKey.
                    keyMaterial.setKey(key);
                    keyMaterial.setIV(IV);
                    crypto.setKeyMaterial(keyMaterial);
                    byte[][] encryptedData = new byte[][] { ciphertext };
                    // a zero output size only asks for the required size
                    int encryptedDataSize = crypto.encrypt(plaintext, offset, count, encryptedData, 0, 0);
                    // The buffer is sized to the estimate, which can exceed the real output, e.g.
                    // 8 Base64 characters decode to 6 bytes but estimate 3 * 11 / 4 = 8; the trim
                    // below keeps only the real count.
                    encryptedData[0] = (byte[]) system.fpc_setlength_dynarr_generic(encryptedData[0], new byte[encryptedDataSize], false, true);
                    int encryptedDataRealSize = crypto.encrypt(plaintext, offset, count, encryptedData, 0, encryptedDataSize);
                    return (byte[]) system.fpc_setlength_dynarr_generic(encryptedData[0], new byte[encryptedDataRealSize], false, true);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] { crypto });
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { keyMaterial });
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { scf });
        }
    }

    /**
     * Decryption counterpart of the ranged encrypt, with the same ownership and freeing order.
     */
    public static byte[] decrypt(Class<? extends TElSymmetricCrypto> selfClass, int algId, byte[] key, byte[] IV, TSBSymmetricCryptoMode mode, byte[] ciphertext, int offset, int count)
    {
        byte[] plaintext = SBUtils.emptyArray();
        TElSymmetricCryptoFactory scf = new TElSymmetricCryptoFactory();
        try
        {
            TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
            try
            {
                TElSymmetricCrypto crypto = scf.createInstance(algId, mode);
                try
                {
                    keyMaterial.setKey(key);
                    keyMaterial.setIV(IV);
                    crypto.setKeyMaterial(keyMaterial);
                    byte[][] decryptedData = new byte[][] { plaintext };
                    // a zero output size only asks for the required size
                    int decryptedDataSize = crypto.decrypt(ciphertext, offset, count, decryptedData, 0, 0);
                    // For decryption the estimate is the ciphertext length (or its Base64 bound),
                    // since padding is not subtracted; the trim below drops the bytes removed by
                    // unpadding.
                    decryptedData[0] = (byte[]) system.fpc_setlength_dynarr_generic(decryptedData[0], new byte[decryptedDataSize], false, true);
                    int decryptedDataRealSize = crypto.decrypt(ciphertext, offset, count, decryptedData, 0, decryptedDataSize);
                    return (byte[]) system.fpc_setlength_dynarr_generic(decryptedData[0], new byte[decryptedDataRealSize], false, true);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] { crypto });
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { keyMaterial });
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { scf });
        }
    }

    /**
     * Returns true to continue. ct starts false and is handed to the handler, which sets it to
     * cancel; with no handler attached (method code null) the result is always true. Every chunked
     * loop here throws "Operation interrupted by user" when this returns false.
     */
    protected final boolean doProgress(long Total, long Current)
    {
        TSBBoolean ct = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(ct);
        if (FOnProgress.method.code != null)
            FOnProgress.invoke(this, Total, Current, ct);
        return TSBBoolean.not(ct);
    }

    /**
     * Before any initialize call this is FMode; afterwards it is the mode the context reports,
     * converted back to this class's enum.
     */
    public final TSBSymmetricCryptoMode getMode()
    {
        if (FContext == null)
            return FMode;
        else
            return SBSymmetricCrypto.convertSymmetricCryptoMode(FContext.getMode());
    }

    /**
     * With no context, asks the provider for SB_ALGPROP_BLOCK_SIZE keyed by the OID when FAlgOID
     * is non-empty, otherwise by FAlgID and FMode, and decodes it with 0 as the fallback; once a
     * context exists its own block size is returned.
     */
    public final int getBlockSize()
    {
        int result = 0;
        SBUtils.emptyArray();
        if (FContext == null)
        {
            byte[] value;
            if ((FAlgOID != null ? FAlgOID.length : 0) <= 0)
                value = this.getSuitableCryptoProvider().getAlgorithmProperty(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
            else
                value = this.getSuitableCryptoProvider().getAlgorithmProperty(FAlgOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
            result = SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0);
        }
        else
            result = FContext.getBlockSize();
        return result;
    }

    /**
     * Same lookup as getBlockSize for SB_ALGPROP_DEFAULT_KEY_SIZE, so before initialization it
     * reports the algorithm default, not the length of the key held in FKeyMaterial.
     */
    public final int getKeySize()
    {
        int result = 0;
        SBUtils.emptyArray();
        if (FContext == null)
        {
            byte[] value;
            if ((FAlgOID != null ? FAlgOID.length : 0) <= 0)
                value = this.getSuitableCryptoProvider().getAlgorithmProperty(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE));
            else
                value = this.getSuitableCryptoProvider().getAlgorithmProperty(FAlgOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE));
            result = SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0);
        }
        else
            result = FContext.getKeySize();
        return result;
    }

    /**
     * Before initialization returns the FNonce array itself, not a copy; afterwards the
     * SB_CTXPROP_AEAD_NONCE property read from the context.
     */
    public final byte[] getNonce()
    {
        byte[] result;
        if (FContext == null)
            result = FNonce;
        else
            result = FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), null);
        return result;
    }

    /**
     * Stores a clone so later edits to value do not alter FNonce, and also pushes value to a live
     * context; the clone is what the next initialize call sends to the provider.
     */
    public final void setNonce(byte[] value)
    {
        FNonce = SBBufferUtils.cloneArray(value);
        if (FContext != null)
            FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), value);
    }

    /**
     * Before initialization FTagSize, afterwards the context's tag-size property decoded with
     * fallback 0.
     */
    public final int getTagSize()
    {
        int result = 0;
        if (FContext == null)
            result = FTagSize;
        else
        {
            byte[] p = FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), null);
            result = SBCryptoProvUtils.getIntegerPropFromBuffer(p, 0);
        }
        return result;
    }

    /**
     * FTagSize is always updated so the next initialize keeps the value; the context copy changes
     * only if a context already exists. The AEAD helpers size output from FTagSize, not from the
     * context.
     */
    public final void setTagSize(int value)
    {
        FTagSize = value;
        if (FContext != null)
            FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.getBufferFromInteger(value));
    }

    /**
     * Reads FAssociatedDataSize before initialization and the CCM property from the context
     * afterwards, decoded with fallback 0.
     */
    public final int getAssociatedDataSize()
    {
        int result = 0;
        if (FContext == null)
            result = FAssociatedDataSize;
        else
        {
            byte[] p = FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), null);
            result = SBCryptoProvUtils.getIntegerPropFromBuffer(p, 0);
        }
        return result;
    }

    /**
     * The AEAD helpers call this with aadLen before initializing in mode ordinal 6, since the
     * provider receives the value as an init parameter.
     */
    public final void setAssociatedDataSize(int value)
    {
        FAssociatedDataSize = value;
        if (FContext != null)
            FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.getBufferFromInteger(value));
    }

    /**
     * Before initialization FPayloadSize, afterwards the context's CCM payload-size property.
     */
    public final int getPayloadSize()
    {
        int result = 0;
        if (FContext == null)
            result = FPayloadSize;
        else
        {
            byte[] p = FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), null);
            result = SBCryptoProvUtils.getIntegerPropFromBuffer(p, 0);
        }
        return result;
    }

    /**
     * Kept in the field for the next init and mirrored to a live context; decryptAEAD sets it from
     * the ciphertext length minus the tag when no Base64 is involved.
     */
    public final void setPayloadSize(int value)
    {
        FPayloadSize = value;
        if (FContext != null)
            FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.getBufferFromInteger(value));
    }

    /**
     * No field backs this flag: with no context it is always false, and with one it is the
     * SB_CTXPROP_AEAD_ASSOCIATED_DATA property decoded with fallback false. encryptUpdate and
     * decryptUpdate read it to choose their path.
     */
    public final boolean getAssociatedData()
    {
        boolean result = false;
        if (FContext != null)
        {
            byte[] p = FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA), null);
            result = SBCryptoProvUtils.getBoolFromBuffer(p, false);
        }
        return result;
    }

    /**
     * Ignored when no context exists, so it has effect only after an initialize call; the AEAD
     * helpers call it with false once the associated data has been fed.
     */
    public final void setAssociatedData(boolean value)
    {
        if (FContext != null)
            FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA), SBCryptoProvUtils.getBufferFromBool(value));
    }

    /**
     * Field before initialization, converted context padding afterwards.
     */
    public final TSBSymmetricCipherPadding getPadding()
    {
        TSBSymmetricCipherPadding result;
        if (FContext == null)
            result = FPadding;
        else
            result = SBSymmetricCrypto.convertSymmetricCipherPadding(FContext.getPadding());
        return result;
    }

    /**
     * Only one copy is written: the field with no context, the context once one exists. Each
     * initialize call applies FPadding to the new context, so only a value set while no context
     * existed carries into the next operation.
     */
    public final void setPadding(TSBSymmetricCipherPadding value)
    {
        if (FContext == null)
            FPadding = value;
        else
            FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(value));
    }

    /**
     * Field before initialization, otherwise the SB_CTXPROP_CTR_LITTLE_ENDIAN property decoded
     * with fallback false.
     */
    public final boolean getCTRLittleEndian()
    {
        boolean result = false;
        if (FContext == null)
            result = FCTRLittleEndian;
        else
        {
            byte[] p = FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), null);
            result = SBCryptoProvUtils.getBoolFromBuffer(p, false);
        }
        return result;
    }

    /**
     * Same one-copy rule as setPadding; initialize applies FCTRLittleEndian to each new context.
     */
    public final void setCTRLittleEndian(boolean value)
    {
        if (FContext == null)
            FCTRLittleEndian = value;
        else
            FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.getBufferFromBool(value));
    }

    /**
     * Upper bound for the output of a single encrypt or decrypt of inSize bytes, used by encrypt,
     * decrypt and the Base64 update path to reject small buffers. Base64 input shrinks the bound,
     * padding on encryption grows it, Base64 output expands it last.
     */
    protected final int estimatedOutputSize(int inSize, boolean forEncryption)
    {
        int result = inSize;
        // Base64 input decodes to about three quarters, rounded up a little: 16 characters give 3
        // * (16 + 3) / 4 = 57 / 4 = 14 bytes.
        if (FInputEncoding.fpcOrdinal() != 0)
            result = 3 * (result + 3) / 4;
        try
        {
            // Padding arithmetic applies only to block ciphers outside mode ordinals 3 and 4; the
            // block size is queried with mode 0 rather than FMode.
            if (!this.getIsStreamCipher() && (FMode.fpcOrdinal() != 4) && (FMode.fpcOrdinal() != 3))
            {
                int blockSize = 0;
                byte[] p;
                if (FContext == null)
                {
                    if ((FAlgOID != null ? FAlgOID.length : 0) <= 0)
                        p = this.getSuitableCryptoProvider().getAlgorithmProperty(FAlgID, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
                    else
                        p = this.getSuitableCryptoProvider().getAlgorithmProperty(FAlgOID, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
                    blockSize = SBCryptoProvUtils.getIntegerPropFromBuffer(p, 0);
                }
                else
                    blockSize = FContext.getBlockSize();
                if (forEncryption)
                {
                    // Padding ordinals 1 and 2 always add 1 to blockSize bytes: 14 with block 16
                    // gives 14 + 16 - 14 = 16, and 32 gives 32 + 16 - 0 = 48. Ordinal 0 adds
                    // nothing; any other padding is rejected.
                    if ((getPadding().fpcOrdinal() == 1) || (getPadding().fpcOrdinal() == 2))
                        result = result + blockSize - result % blockSize;
                    else if (getPadding().fpcOrdinal() != 0)
                        throw new EElSymmetricCryptoError("Internal exception");
                }
                else
                {
                    // Decryption keeps the input length as the bound, since unpadding only shrinks
                    // it; the same three padding ordinals are accepted.
                    if ((getPadding().fpcOrdinal() != 1) && (getPadding().fpcOrdinal() != 2) && (getPadding().fpcOrdinal() != 0))
                        throw new EElSymmetricCryptoError("Internal exception");
                }
            }
        }
        finally
        {
            // In a finally block so Base64 output growth is applied on every returning path,
            // stream ciphers included: 48 bytes become 4 * ((48 + 2) / 3) = 4 * 16 = 64
            // characters.
            if (FOutputEncoding.fpcOrdinal() == 1)
            {
                result = 4 * ((result + 2) / 3);
            }
        }
        return result;
    }

    /**
     * Default target of the support-check wrapper: the given provider if any, else the process
     * default manager, always with mode 0.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, int algid, TElCustomCryptoProvider provider)
    {
        return provider != null ? provider.isAlgorithmSupported(algid, 0) : SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(algid, 0);
    }

    /**
     * OID form of the default support check, with an empty second OID and mode 0.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, byte[] algoid, TElCustomCryptoProvider provider)
    {
        return provider != null ? provider.isAlgorithmSupported(algoid, SBUtils.emptyArray(), 0) : SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(algoid, SBUtils.emptyArray(), 0);
    }

    /**
     * Precedence: explicit provider, then the given manager, then the process default manager.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, int algid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        return provider != null ? provider.isAlgorithmSupported(algid, 0) : manager == null ? SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(algid, 0) : manager.isAlgorithmSupported(algid, 0);
    }

    /**
     * OID form with the same provider, manager, default precedence.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, byte[] algoid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        return provider != null ? provider.isAlgorithmSupported(algoid, SBUtils.emptyArray(), 0) : manager == null ? SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(algoid, SBUtils.emptyArray(), 0) : manager.isAlgorithmSupported(algoid, SBUtils.emptyArray(), 0);
    }

    // algorithm class 2 marks a stream cipher
    protected boolean getNetIsStreamCipher()
    {
        boolean result;
        // Before initialization the class comes from the provider, keyed by OID when FAlgOID is
        // non-empty, else by FAlgID; afterwards from the context.
        if (FContext == null)
        {
            if ((FAlgOID != null ? FAlgOID.length : 0) <= 0)
                result = (this.getSuitableCryptoProvider().getAlgorithmClass(FAlgID) == 2);
            else
                result = (this.getSuitableCryptoProvider().getAlgorithmClass(FAlgOID, SBUtils.emptyArray()) == 2);
        }
        else
            result = (FContext.getAlgorithmClass() == 2);
        return result;
    }

    /**
     * Creates a fresh encryption context from the current fields. It must run before encryptUpdate
     * and finalizeEncryption; the one-shot helpers call it themselves, so calling it again only
     * restarts.
     */
    public void initializeEncryption()
    {
        // Any previous context is released first, through its own provider, so each call starts
        // from the fields instead of continuing earlier state.
        if ((FContext != null) && (FContext.getCryptoProvider() != null))
        {
            TElCustomCryptoProvider cryptoProvider = FContext.getCryptoProvider();
            TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] { FContext };
            cryptoProvider.releaseCryptoContext(contexts);
            FContext = contexts[0];
        }
        // Checked after the old context is released, so this failure still discards the earlier
        // context.
        if (FKeyMaterial == null)
            throw new EElSymmetricCryptoError("Key material is not set");
        TElCPParameters Params = new TElCPParameters();
        try
        {
            // AEAD modes take a nonce and a tag size
            if ((FMode.fpcOrdinal() == 6) || (FMode.fpcOrdinal() == 5) || (FMode.fpcOrdinal() == 7))
            {
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), FNonce, (byte)0);
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.getBufferFromInteger(FTagSize), (byte)0);
                // Ordinal 6 also needs the CCM associated-data and payload sizes at creation; they
                // cannot be supplied later through this path, which is why encryptAEAD sets them
                // first.
                if (FMode.fpcOrdinal() == 6)
                {
                    Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.getBufferFromInteger(FAssociatedDataSize), (byte)0);
                    Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.getBufferFromInteger(FPayloadSize), (byte)0);
                }
            }
            // Only the RC4 subclass passes a keystream skip count, and only when it is positive.
            if ((this instanceof TElRC4SymmetricCrypto) && (((TElRC4SymmetricCrypto)this).getSkipKeystreamBytes() > 0))
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), SBCryptoProvUtils.getBufferFromInteger(((TElRC4SymmetricCrypto)this).getSkipKeystreamBytes()), (byte)0);
            if (FMACAlgorithm != 32767)
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MACALGORITHM), SBCryptoProvUtils.getBufferFromInteger(FMACAlgorithm), (byte)0);
            // A non-empty OID wins over FAlgID. Params is freed in the finally even when
            // encryptInit throws, and FContext is then left as the released value.
            if ((FAlgOID != null ? FAlgOID.length : 0) != 0)
                FContext = this.getSuitableCryptoProvider().encryptInit(FAlgOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, Params, new TSBProgressFunc(), null);
            else
                FContext = this.getSuitableCryptoProvider().encryptInit(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, Params, new TSBProgressFunc(), null);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { Params });
        }
        // Padding and counter byte order come from FPadding and FCTRLittleEndian, so those fields
        // decide them for every new context.
        FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
        FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.getBufferFromBool(FCTRLittleEndian));
        // Base64 state is reset per operation; it carries partial groups across update calls until
        // finalize.
        if (FInputEncoding.fpcOrdinal() == 1)
            SBEncoding.b64InitializeDecoding(FInB64Ctx);
        if (FOutputEncoding.fpcOrdinal() == 1)
            SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    }

    /**
     * Feeds one chunk to the live context and returns the bytes written to output, or with Base64
     * and an empty buffer the estimated size. Three paths: neither encoding Base64 goes straight
     * to the provider; Base64 with a non-AEAD mode, or AEAD with the associated-data flag off,
     * decodes and encodes around the provider; associated data in AEAD modes 5 and 6 bypasses
     * Base64.
     */
    public final int encryptUpdate(byte[] input, int inOffset, int inSize, byte[][] output, int outOffset, int outSize)
    {
        int result = 0;
        // The outSize holder is in and out: capacity in, bytes written out.
        if ((FInputEncoding.fpcOrdinal() != 1) && (FOutputEncoding.fpcOrdinal() != 1))
        {
            int[] _outSize = new int[] { outSize };
            this.getSuitableCryptoProvider().encryptUpdate(FContext, input, inOffset, inSize, output, outOffset, _outSize, null, new TSBProgressFunc(), null);
            result = _outSize[0];
        }
        else if (((FMode.fpcOrdinal() != 6) && (FMode.fpcOrdinal() != 5)) || !getAssociatedData())
        {
            // The estimate is returned as is when output is empty or outSize is 0, so a caller can
            // size its buffer first.
            result = estimatedOutputSize(inSize, true);
            if (((output[0] != null ? output[0].length : 0) != 0) && (outSize != 0))
            {
                // A non-zero outSize must cover the whole estimate even though the real output can
                // be smaller.
                if (result > outSize)
                    throw new EElSymmetricCryptoError("Output buffer too small");
                // Cipher output goes to a scratch buffer of outSize first so it can be
                // Base64-encoded into output afterwards.
                byte[][] _output = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[outSize], false, true) };
                int[] ioutSize = new int[] { outSize };
                if (FInputEncoding.fpcOrdinal() != 1)
                {
                    this.getSuitableCryptoProvider().encryptUpdate(FContext, input, inOffset, inSize, _output, 0, ioutSize, null, new TSBProgressFunc(), null);
                }
                else
                {
                    byte[][] actualInput = new byte[][] { new byte[0] };
                    int[] actualInSize = new int[] { 0 };
                    // the first call only reports the decoded size
                    SBEncoding.b64Decode(FInB64Ctx, input, inOffset, inSize, actualInput, 0, actualInSize);
                    // The buffer is grown to the reported size and the second call does the real
                    // decode; with zero reported, the decode is skipped and the cipher gets zero
                    // bytes while FInB64Ctx keeps any partial input.
                    actualInput[0] = (byte[]) system.fpc_setlength_dynarr_generic(actualInput[0], new byte[actualInSize[0]], false, true);
                    if (actualInSize[0] > 0)
                    {
                        if (!SBEncoding.b64Decode(FInB64Ctx, input, inOffset, inSize, actualInput, 0, actualInSize))
                            throw new EElSymmetricCryptoError("Invalid Base64 encoding");
                    }
                    this.getSuitableCryptoProvider().encryptUpdate(FContext, actualInput[0], 0, actualInSize[0], _output, 0, ioutSize, null, new TSBProgressFunc(), null);
                }
                result = ioutSize[0];
                // Without output Base64 the raw bytes are copied to output at outOffset; otherwise
                // they go through the persistent encoder, whose remainder is written by
                // finalizeEncryption.
                if (FOutputEncoding.fpcOrdinal() != 1)
                    SBBufferUtils.sbMove(_output[0], 0, output[0], outOffset, result);
                else
                {
                    int[] c = new int[] { outSize };
                    SBEncoding.b64Encode(FOutB64Ctx, _output[0], 0, result, output, outOffset, c);
                    result = c[0];
                }
            }
        }
        else
        {
            // AEAD associated data with the flag on goes straight to the provider, unencoded on
            // both sides.
            int[] _outSize = new int[] { outSize };
            this.getSuitableCryptoProvider().encryptUpdate(FContext, input, inOffset, inSize, output, outOffset, _outSize, null, new TSBProgressFunc(), null);
            result = _outSize[0];
        }
        return result;
    }

    /**
     * Allocates exactly outSize bytes, so the caller must supply enough capacity; the result is
     * trimmed to what was written.
     */
    public final byte[] encryptUpdate(byte[] input, int offset, int size, int outSize)
    {
        byte[][] oo = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[outSize], false, true) };
        int written = this.encryptUpdate(input, offset, size, oo, 0, outSize);
        return (byte[]) system.fpc_setlength_dynarr_generic(oo[0], new byte[written], false, true);
    }

    /**
     * One-shot encryption into a caller buffer. A ciphertextSize of 0 returns the estimate only;
     * otherwise the buffer is checked against the estimate, the context is reinitialized, the
     * input is fed in chunks with progress after each, and finalizeEncryption appends the last
     * output.
     */
    public final int encrypt(byte[] plaintext, int plaintextOffset, int plaintextSize, byte[][] ciphertext, int ciphertextOffset, int ciphertextSize)
    {
        int ciphertextRequired = estimatedOutputSize(plaintextSize, true);
        if (ciphertextSize != 0)
        {
            if (ciphertextRequired > ciphertextSize)
                throw new EElSymmetricCryptoError("Output buffer too small");
            initializeEncryption();
            // curTail is the next write position; ciphertextSize is reduced by each chunk's output
            // and passed on as the remaining space.
            int curTail = ciphertextOffset;
            int curR = plaintextSize;
            do
            {
                if (curR <= 0)
                {
                    int finalSize = this.finalizeEncryption(ciphertext, curTail, ciphertextSize);
                    // The return value counts bytes from ciphertextOffset, final block included.
                    return curTail + finalSize - ciphertextOffset;
                }
                // Chunks of ENCRYPT_CHUNK_SIZE: 150000 bytes go in as 65536, 65536 and 18928, then
                // curR is 0 and the next pass finalizes.
                int gW = (int) SBUtils.min((long) ENCRYPT_CHUNK_SIZE, (long) curR);
                int C = encryptUpdate(plaintext, plaintextOffset, gW, ciphertext, curTail, ciphertextSize);
                plaintextOffset = plaintextOffset + gW;
                curTail = curTail + C;
                curR = curR - gW;
                ciphertextSize = ciphertextSize - C;
            }
            while (doProgress(plaintextSize, plaintextSize - curR));
            // Reached only when doProgress returns false after a chunk.
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
        return ciphertextRequired;
    }

    /**
     * One-shot AEAD encryption for mode ordinals 5 and 6: returns the output size when
     * ciphertextSize is 0, otherwise sets CCM sizes, initializes, feeds associated data then
     * payload, and finalizes. Progress counts associated data and payload together.
     */
    public int encryptAEAD(byte[] aad, int aadOffset, int aadLen, byte[] plainData, int plainDataOffset, int plainDataLen, byte[][] ciphertext, int ciphertextOffset, int ciphertextSize)
    {
        int result = 0;
        if ((FMode.fpcOrdinal() != 6) && (FMode.fpcOrdinal() != 5))
            throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
        // Size is tag plus payload: tag 16 and 100 bytes give 116. With Base64 input and non-zero
        // input ordinal, 16 + (100 + 3) * 3 / 4 = 16 + 77 = 93; Base64 output then gives 4 * ((93
        // + 2) / 3) = 124.
        if ((FOutputEncoding.fpcOrdinal() != 1) && (FInputEncoding.fpcOrdinal() != 1))
            result = FTagSize + plainDataLen;
        else
        {
            if (FInputEncoding.fpcOrdinal() != 0)
                result = FTagSize + (plainDataLen + 3) * 3 / 4;
            else
                result = plainDataLen + FTagSize;
            if (FOutputEncoding.fpcOrdinal() == 1)
                result = 4 * ((result + 2) / 3);
        }
        if (ciphertextSize != 0)
        {
            if (result > ciphertextSize)
                throw new EElSymmetricCryptoError("Output buffer too small");
            // CCM sizes must be known before initializeEncryption, which sends them only as
            // creation parameters.
            if (FMode.fpcOrdinal() == 6)
            {
                this.setAssociatedDataSize(aadLen);
                this.setPayloadSize(plainDataLen);
            }
            initializeEncryption();
            int total = aadLen + plainDataLen;
            if (aadLen > 0)
            {
                // Associated data is fed in ENCRYPT_AEAD_CHUNK_SIZE pieces into a one-byte scratch
                // array whose contents are not used.
                byte[][] processedAAD = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[1], false, true) };
                int processedAADLen = 1;
                while (aadLen > 0)
                {
                    int gW = (int) SBUtils.min((long) ENCRYPT_AEAD_CHUNK_SIZE, (long) aadLen);
                    processedAADLen = encryptUpdate(aad, aadOffset, gW, processedAAD, 0, processedAADLen);
                    aadOffset = aadOffset + gW;
                    aadLen = aadLen - gW;
                    if (!doProgress(total, total - aadLen))
                        throw new EElSymmetricCryptoError("Operation interrupted by user");
                }
            }
            // Cleared before the payload so encryptUpdate treats the following chunks as message
            // data.
            setAssociatedData(false);
            int curTail = ciphertextOffset;
            do
            {
                if (plainDataLen <= 0)
                {
                    int finalSize = this.finalizeEncryption(ciphertext, curTail, ciphertextSize);
                    return curTail + finalSize - ciphertextOffset;
                }
                // Payload in chunks of the same size, written directly into the caller's buffer.
                int gW = (int) SBUtils.min((long) ENCRYPT_AEAD_CHUNK_SIZE, (long) plainDataLen);
                int C = encryptUpdate(plainData, plainDataOffset, gW, ciphertext, curTail, ciphertextSize);
                plainDataOffset = plainDataOffset + gW;
                curTail = curTail + C;
                plainDataLen = plainDataLen - gW;
                ciphertextSize = ciphertextSize - C;
            }
            while (doProgress(total, total - plainDataLen));
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
        return result;
    }

    /**
     * Encrypts from an InputStream of unknown length into an OutputStream: reads 16384-byte blocks
     * until end of stream, writes each update's output, then the final output, checking progress
     * after every block.
     */
    public final void encrypt(InputStream plaintext, OutputStream ciphertext)
    {
        try
        {
            int receivedSizeI;
            // Without Base64 the output buffer is one read block; with Base64 on either side it
            // gets the estimate for a full block.
            if ((FInputEncoding.fpcOrdinal() != 1) && (FOutputEncoding.fpcOrdinal() != 1))
                receivedSizeI = 16384;
            else
                receivedSizeI = estimatedOutputSize(16384, true);
            byte[] toStream = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[16384], false, true);
            byte[][] stream = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[receivedSizeI], false, true) };
            byte[] bufferBox = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[16384], false, true);
            initializeEncryption();
            // The length is unknown, so total starts at Integer.MAX_VALUE only as a read cap and
            // progress denominator; the loop ends at the first read returning 0 or -1.
            long total = 2147483647L;
            if (!doProgress(2147483647L, 0L))
                throw new EElSymmetricCryptoError("Operation interrupted by user");
            long processed = 0;
            while (total > 0)
            {
                int read = plaintext.read(bufferBox, 0, (int) SBUtils.min(16384L, total));
                if (read <= 0)
                    break;
                SBBufferUtils.sbMove(bufferBox, 0, toStream, 0, read, false);
                total -= read;
                int written2 = encryptUpdate(toStream, 0, read, stream, 0, receivedSizeI);
                SBStreams.streamWrite(ciphertext, stream[0], 0, written2);
                processed += read;
                // The progress total is recomputed each time as remaining cap plus processed, so
                // it shrinks as data arrives.
                if (!doProgress(total + processed, processed))
                    throw new EElSymmetricCryptoError("Operation interrupted by user");
            }
            // Finalize reuses the same output buffer; nothing is written when it returns 0.
            int written2 = finalizeEncryption(stream, 0, receivedSizeI);
            if (written2 > 0)
                SBStreams.streamWrite(ciphertext, stream[0], 0, written2);
            if (!doProgress(processed, processed))
                throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
        catch (Throwable exc)
        {
            // The cancellation errors thrown above pass through this catch unchanged as well.
            throw rethrowUnchecked(exc);
        }
    }

    /**
     * Encrypts between TElStreams whose remaining length is known up front, so it reads exactly
     * that many bytes and finalizes when the count reaches 0 rather than at end of stream.
     */
    public final void encrypt(TElStream plaintext, TElStream ciphertext)
    {
        long plainDataRest = SBStreams.streamBytesRemaining(plaintext);
        int inputDataSize;
        if ((FInputEncoding.fpcOrdinal() != 1) && (FOutputEncoding.fpcOrdinal() != 1))
            inputDataSize = 16384;
        else
            inputDataSize = estimatedOutputSize(16384, true);
        byte[] toStream = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[16384], false, true);
        byte[][] stream = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[inputDataSize], false, true) };
        initializeEncryption();
        if (!doProgress(plainDataRest, 0L))
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        long processed = 0;
        do
        {
            if (plainDataRest <= 0)
            {
                int actualRead2 = finalizeEncryption(stream, 0, inputDataSize);
                if (actualRead2 > 0)
                    ciphertext.write(stream[0], 0, actualRead2);
                if (!doProgress(processed, processed))
                    throw new EElSymmetricCryptoError("Operation interrupted by user");
                return;
            }
            // A short read lowers plainDataRest only by what was read; the loop continues until
            // the counted bytes are consumed.
            int actualRead = plaintext.read(toStream, 0, (int) SBUtils.min(16384L, plainDataRest));
            plainDataRest -= actualRead;
            int actualRead2 = encryptUpdate(toStream, 0, actualRead, stream, 0, inputDataSize);
            ciphertext.write(stream[0], 0, actualRead2);
            processed += actualRead;
        }
        while (doProgress(plainDataRest + processed, processed));
        throw new EElSymmetricCryptoError("Operation interrupted by user");
    }

    /**
     * Completes encryption and returns bytes written at outOffset, or with an empty output buffer
     * the size needed. With Base64 involved it first drains the input decoder through the cipher,
     * then finishes the cipher, then encodes and flushes the output encoder.
     */
    public int finalizeEncryption(byte[][] output, int outOffset, int outSize)
    {
        int result = 0;
        byte[] decodeInput = new byte[0];
        byte[] _output = new byte[0];
        if ((FInputEncoding.fpcOrdinal() != 1) && (FOutputEncoding.fpcOrdinal() != 1))
        {
            // The provider writes into a scratch buffer of outSize, which is copied out only when
            // output has room.
            byte[][] finalOutput = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[outSize], false, true) };
            int[] _outSize = new int[] { outSize };
            this.getSuitableCryptoProvider().encryptFinal(FContext, finalOutput, 0, _outSize, null, new TSBProgressFunc(), null);
            result = _outSize[0];
            // With an empty output array only the size is returned, which is how the no-argument
            // finalizeEncryption sizes its buffer.
            if ((output[0] != null ? output[0].length : 0) > 0)
                SBBufferUtils.sbMove(finalOutput[0], 0, output[0], outOffset, result);
        }
        else
        {
            // Remaining decoded input size is needed in both the real and size-only branches
            // below.
            int decodeInputSize = 0;
            if (FInputEncoding.fpcOrdinal() == 1)
            {
                byte[][] decoded = new byte[][] { decodeInput };
                int[] decodedSize = new int[] { 0 };
                // the first call only reports the size of the remaining decoded data
                SBEncoding.b64FinalizeDecoding(FInB64Ctx, decoded, 0, decodedSize);
                decodeInput = decoded[0];
                decodeInputSize = decodedSize[0];
            }
            if (((output[0] != null ? output[0].length : 0) != 0) && (outSize != 0))
            {
                // l counts cipher bytes produced from the drained decoder data; encryptFinal then
                // writes after them.
                int l = 0;
                if (FInputEncoding.fpcOrdinal() == 1)
                {
                    byte[][] decoded = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(decodeInput, new byte[decodeInputSize], false, true) };
                    int[] decodedSize = new int[] { decodeInputSize };
                    // A failed Base64 decode of the remainder is an error, not an empty result.
                    if (!SBEncoding.b64FinalizeDecoding(FInB64Ctx, decoded, 0, decodedSize))
                        throw new EElSymmetricCryptoError("Invalid Base64 encoding");
                    if (decodedSize[0] > 0)
                    {
                        byte[][] updated = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(_output, new byte[outSize], false, true) };
                        int[] updatedSize = new int[] { outSize };
                        this.getSuitableCryptoProvider().encryptUpdate(FContext, decoded[0], 0, decodedSize[0], updated, 0, updatedSize, null, new TSBProgressFunc(), null);
                        _output = updated[0];
                        l = updatedSize[0];
                    }
                }
                byte[][] finalOutput = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(_output, new byte[outSize], false, true) };
                int[] _outSize = new int[] { outSize };
                this.getSuitableCryptoProvider().encryptFinal(FContext, finalOutput, l, _outSize, null, new TSBProgressFunc(), null);
                if (FOutputEncoding.fpcOrdinal() != 1)
                {
                    result = l + _outSize[0];
                    SBBufferUtils.sbMove(finalOutput[0], 0, output[0], outOffset, result);
                }
                else
                {
                    // The cipher bytes are encoded first, then b64FinalizeEncoding writes the
                    // encoder tail into the space left after encodedSize; the result is both parts
                    // together.
                    int[] tmp = new int[1];
                    int[] encodedSize = new int[] { outSize };
                    SBEncoding.b64Encode(FOutB64Ctx, finalOutput[0], 0, l + _outSize[0], output, outOffset, encodedSize);
                    tmp[0] = outSize - encodedSize[0];
                    SBEncoding.b64FinalizeEncoding(FOutB64Ctx, output, outOffset + encodedSize[0], tmp);
                    result = tmp[0] + encodedSize[0];
                }
            }
            else
            {
                // Size-only branch: the provider calls use zero-size outputs so they report
                // lengths without writing.
                int l;
                if (decodeInputSize <= 0)
                    l = 0;
                else
                {
                    byte[][] updated = new byte[][] { _output };
                    int[] updatedSize = new int[] { 0 };
                    this.getSuitableCryptoProvider().encryptUpdate(FContext, decodeInput, 0, decodeInputSize, updated, 0, updatedSize, null, new TSBProgressFunc(), null);
                    _output = updated[0];
                    l = updatedSize[0];
                }
                byte[][] finalOutput = new byte[][] { _output };
                int[] _outSize = new int[] { 0 };
                this.getSuitableCryptoProvider().encryptFinal(FContext, finalOutput, 0, _outSize, null, new TSBProgressFunc(), null);
                result = _outSize[0] + l;
                if (FOutputEncoding.fpcOrdinal() == 1)
                {
                    // Example: 20 cipher bytes give 4 * ((20 + 2) / 3) = 28 characters, plus 4 if
                    // the encoder still holds tail bytes and the EOL size if a trailing EOL is on.
                    result = 4 * ((result + 2) / 3);
                    if (FOutB64Ctx.TailBytes > 0)
                        result = result + 4;
                    if (FOutB64Ctx.TrailingEol)
                        result = result + FOutB64Ctx.EOLSize;
                }
            }
        }
        return result;
    }

    /**
     * Allocates exactly ciphertextSize bytes and trims to the count written; the caller supplies a
     * large enough size.
     */
    public byte[] finalizeEncryption(int ciphertextSize)
    {
        byte[][] result = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[ciphertextSize], false, true) };
        int szNew = finalizeEncryption(result, 0, ciphertextSize);
        return (byte[]) system.fpc_setlength_dynarr_generic(result[0], new byte[szNew], false, true);
    }

    /**
     * One-shot AEAD decryption for mode ordinals 5, 6 and 7; mirrors encryptAEAD with
     * decryptUpdate and finalizeDecryption, and returns the expected plaintext size when
     * plaintextSize is 0.
     */
    public int decryptAEAD(byte[] aad, int aadOffset, int aadLen, byte[] cipherData, int cipherDataOffset, int cipherDataLen, byte[][] plaintext, int plaintextOffset, int plaintextSize)
    {
        int result = 0;
        if ((FMode.fpcOrdinal() != 6) && (FMode.fpcOrdinal() != 5) && (FMode.fpcOrdinal() != 7))
            throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
        // Size is ciphertext minus tag, e.g. 116 - 16 = 100; with Base64 input the length first
        // shrinks by 3/4.
        if ((FOutputEncoding.fpcOrdinal() != 1) && (FInputEncoding.fpcOrdinal() != 1))
            result = cipherDataLen - FTagSize;
        else
        {
            if (FInputEncoding.fpcOrdinal() != 0)
                result = cipherDataLen * 3 / 4 - FTagSize;
            else
                result = cipherDataLen - FTagSize;
            if (FOutputEncoding.fpcOrdinal() == 1)
                result = 4 * ((result + 2) / 3);
        }
        if (plaintextSize != 0)
        {
            if (result > plaintextSize)
                throw new EElSymmetricCryptoError("Output buffer too small");
            if (FMode.fpcOrdinal() == 6)
            {
                this.setAssociatedDataSize(aadLen);
                // With Base64 involved the payload size is set from the estimate only when the
                // current value is negative, so a caller-set size is kept; otherwise it is the raw
                // ciphertext length minus getTagSize.
                if ((FOutputEncoding.fpcOrdinal() == 1) || (FInputEncoding.fpcOrdinal() == 1))
                {
                    if (getPayloadSize() < 0)
                        setPayloadSize(result);
                }
                else
                    setPayloadSize(cipherDataLen - getTagSize());
            }
            // Must follow the CCM size setters, which only reach the provider as creation
            // parameters.
            initializeDecryption();
            int total = aadLen + cipherDataLen;
            if (aadLen > 0)
            {
                byte[][] processedAAD = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[1], false, true) };
                int processedAADLen = 1;
                while (aadLen > 0)
                {
                    // Associated data goes through decryptUpdate in DECRYPT_AEAD_CHUNK_SIZE pieces
                    // into a one-byte scratch array whose contents are not used.
                    int gW = (int) SBUtils.min((long) DECRYPT_AEAD_CHUNK_SIZE, (long) aadLen);
                    processedAADLen = decryptUpdate(aad, aadOffset, gW, processedAAD, 0, processedAADLen);
                    aadOffset = aadOffset + gW;
                    aadLen = aadLen - gW;
                    if (!doProgress(total, total - aadLen))
                        throw new EElSymmetricCryptoError("Operation interrupted by user");
                }
            }
            // Cleared so the following decryptUpdate calls treat input as ciphertext.
            setAssociatedData(false);
            int curTail = plaintextOffset;
            do
            {
                if (cipherDataLen <= 0)
                {
                    int finalSize = this.finalizeDecryption(plaintext, curTail, plaintextSize);
                    return curTail + finalSize - plaintextOffset;
                }
                // Ciphertext in chunks written directly into the caller's plaintext buffer, with
                // the remaining space shrinking as output arrives.
                int gW = (int) SBUtils.min((long) DECRYPT_AEAD_CHUNK_SIZE, (long) cipherDataLen);
                int C = decryptUpdate(cipherData, cipherDataOffset, gW, plaintext, curTail, plaintextSize);
                cipherDataOffset = cipherDataOffset + gW;
                curTail = curTail + C;
                cipherDataLen = cipherDataLen - gW;
                plaintextSize = plaintextSize - C;
            }
            while (doProgress(total, total - cipherDataLen));
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
        return result;
    }

    /**
     * Decryption counterpart of initializeEncryption: releases any old context, requires key
     * material, sends the same AEAD, CCM, skip and MAC parameters, and calls decryptInit.
     */
    public void initializeDecryption()
    {
        if ((FContext != null) && (FContext.getCryptoProvider() != null))
        {
            TElCustomCryptoProvider cryptoProvider = FContext.getCryptoProvider();
            TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] { FContext };
            cryptoProvider.releaseCryptoContext(contexts);
            FContext = contexts[0];
        }
        if (FKeyMaterial == null)
            throw new EElSymmetricCryptoError("Key material is not set");
        TElCPParameters Params = new TElCPParameters();
        try
        {
            // AEAD modes take a nonce and a tag size
            if ((FMode.fpcOrdinal() == 6) || (FMode.fpcOrdinal() == 5) || (FMode.fpcOrdinal() == 7))
            {
                // Nonce and tag size for AEAD modes, taken from the fields and not from any
                // earlier context.
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE), FNonce, (byte)0);
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE), SBCryptoProvUtils.getBufferFromInteger(FTagSize), (byte)0);
                if (FMode.fpcOrdinal() == 6)
                {
                    Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE), SBCryptoProvUtils.getBufferFromInteger(FAssociatedDataSize), (byte)0);
                    Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE), SBCryptoProvUtils.getBufferFromInteger(FPayloadSize), (byte)0);
                }
            }
            // RC4 keystream skip, sent only when positive, so both directions skip the same bytes.
            if ((this instanceof TElRC4SymmetricCrypto) && (((TElRC4SymmetricCrypto)this).getSkipKeystreamBytes() > 0))
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), SBCryptoProvUtils.getBufferFromInteger(((TElRC4SymmetricCrypto)this).getSkipKeystreamBytes()), (byte)0);
            if (FMACAlgorithm != 32767)
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MACALGORITHM), SBCryptoProvUtils.getBufferFromInteger(FMACAlgorithm), (byte)0);
            // A non-empty OID again wins over FAlgID; Params is freed in the finally.
            if ((FAlgOID != null ? FAlgOID.length : 0) != 0)
                FContext = this.getSuitableCryptoProvider().decryptInit(FAlgOID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, Params, new TSBProgressFunc(), null);
            else
                FContext = this.getSuitableCryptoProvider().decryptInit(FAlgID, SBSymmetricCrypto.convertSymmetricCryptoMode(FMode), FKeyMaterial.FCryptoKey, Params, new TSBProgressFunc(), null);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { Params });
        }
        // Padding and counter byte order are applied from the fields after creation, as for
        // encryption.
        FContext.setPadding(SBSymmetricCrypto.convertSymmetricCipherPadding(FPadding));
        FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN), SBCryptoProvUtils.getBufferFromBool(FCTRLittleEndian));
        if (FInputEncoding.fpcOrdinal() == 1)
            SBEncoding.b64InitializeDecoding(FInB64Ctx);
        if (FOutputEncoding.fpcOrdinal() == 1)
            SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
    }

    /**
     * Decrypts one chunk with the same three paths as encryptUpdate: direct, Base64 around the
     * provider, or AEAD associated data passed straight through. With Base64 and an empty buffer
     * or zero outSize it returns only the size.
     */
    public final int decryptUpdate(byte[] input, int inOffset, int inSize, byte[][] output, int outOffset, int outSize)
    {
        int result = 0;
        if ((FInputEncoding.fpcOrdinal() != 1) && (FOutputEncoding.fpcOrdinal() != 1))
        {
            int[] ioutSize = new int[] { outSize };
            this.getSuitableCryptoProvider().decryptUpdate(FContext, input, inOffset, inSize, output, outOffset, ioutSize, null, new TSBProgressFunc(), null);
            result = ioutSize[0];
        }
        else if (((FMode.fpcOrdinal() != 6) && (FMode.fpcOrdinal() != 5)) || !getAssociatedData())
        {
            // Base64 input decodes to about three quarters: 100 characters give (100 + 3) * 3 / 4
            // = 77 bytes, used as the length for the size query.
            int actualInSize;
            byte[] actualInput = new byte[0];
            if (FInputEncoding.fpcOrdinal() != 1)
                actualInSize = inSize;
            else
                actualInSize = (inSize + 3) * 3 / 4;
            byte[][] _output = new byte[][] { new byte[0] };
            int[] ioutSize = new int[] { 0 };
            // a zero output size only asks the provider for the required size
            this.getSuitableCryptoProvider().decryptUpdate(FContext, actualInput, 0, actualInSize, _output, 0, ioutSize, null, new TSBProgressFunc(), null);
            result = ioutSize[0];
            // With Base64 output the size is expanded as 4 * ceil(n / 3), e.g. 77 bytes give 4 *
            // 26 = 104.
            if (FOutputEncoding.fpcOrdinal() == 1)
                result = 4 * ((result + 2) / 3);
            if (((output[0] != null ? output[0].length : 0) != 0) && (outSize != 0))
            {
                // Real calls require outSize to cover the computed size.
                if (result > outSize)
                    throw new EElSymmetricCryptoError("Output buffer too small");
                _output[0] = (byte[]) system.fpc_setlength_dynarr_generic(_output[0], new byte[outSize], false, true);
                int[] c = new int[] { outSize };
                if (FInputEncoding.fpcOrdinal() != 1)
                {
                    this.getSuitableCryptoProvider().decryptUpdate(FContext, input, inOffset, inSize, _output, 0, c, null, new TSBProgressFunc(), null);
                }
                else
                {
                    // The decode buffer is sized to the 3/4 bound; decodedSize returns the true
                    // count, which becomes the cipher input length.
                    byte[][] decoded = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(actualInput, new byte[actualInSize], false, true) };
                    if (actualInSize > 0)
                    {
                        int[] decodedSize = new int[] { actualInSize };
                        boolean decodedOk = SBEncoding.b64Decode(FInB64Ctx, input, inOffset, inSize, decoded, 0, decodedSize);
                        actualInSize = decodedSize[0];
                        if (!decodedOk)
                            throw new EElSymmetricCryptoError("Invalid Base64 encoding");
                    }
                    this.getSuitableCryptoProvider().decryptUpdate(FContext, decoded[0], 0, actualInSize, _output, 0, c, null, new TSBProgressFunc(), null);
                }
                result = c[0];
                // Raw plaintext is copied to outOffset, or encoded through the persistent output
                // encoder.
                if (FOutputEncoding.fpcOrdinal() != 1)
                    SBBufferUtils.sbMove(_output[0], 0, output[0], outOffset, result);
                else
                {
                    int[] c2 = new int[] { outSize };
                    SBEncoding.b64Encode(FOutB64Ctx, _output[0], 0, result, output, outOffset, c2);
                    result = c2[0];
                }
            }
        }
        else
        {
            // AEAD associated data bypasses both Base64 steps.
            int[] ioutSize = new int[] { outSize };
            this.getSuitableCryptoProvider().decryptUpdate(FContext, input, inOffset, inSize, output, outOffset, ioutSize, null, new TSBProgressFunc(), null);
            result = ioutSize[0];
        }
        return result;
    }

    /**
     * Allocates exactly outSize bytes and trims to what was written.
     */
    public final byte[] decryptUpdate(byte[] input, int offset, int size, int outSize)
    {
        byte[][] ou = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[outSize], false, true) };
        int written = this.decryptUpdate(input, offset, size, ou, 0, outSize);
        return (byte[]) system.fpc_setlength_dynarr_generic(ou[0], new byte[written], false, true);
    }

    /**
     * One-shot decryption into a caller buffer. Unlike encrypt it makes one decryptUpdate over the
     * whole ciphertext and reports no progress; a plaintextSize of 0 returns the estimate only.
     */
    public final int decrypt(byte[] ciphertext, int ciphertextOffset, int ciphertextSize, byte[][] plaintext, int plaintextOffset, int plaintextSize)
    {
        int result = 0;
        int plaintextRequired = estimatedOutputSize(ciphertextSize, false);
        if (plaintextSize != 0)
        {
            if (plaintextRequired > plaintextSize)
                throw new EElSymmetricCryptoError("Output buffer too small");
            else
            {
                initializeDecryption();
                result = decryptUpdate(ciphertext, ciphertextOffset, ciphertextSize, plaintext, plaintextOffset, plaintextSize);
                // finalizeDecryption writes after the update output and receives only the space
                // left.
                plaintextOffset = plaintextOffset + result;
                result = result + this.finalizeDecryption(plaintext, plaintextOffset, plaintextSize - result);
            }
        }
        else
            result = plaintextRequired;
        return result;
    }

    /**
     * Decrypts from an InputStream in 16384-byte blocks. A ciphertextLength of 0 means read until
     * end of stream, capped at Integer.MAX_VALUE; a negative finalize result becomes "Decryption
     * failed".
     */
    public final void decrypt(InputStream ciphertext, OutputStream plaintext, int ciphertextLength)
    {
        try
        {
            long totalSize;
            if (ciphertextLength != 0)
                totalSize = ciphertextLength;
            else
                totalSize = 2147483647L;
            int estimatedOutSize;
            if ((FInputEncoding.fpcOrdinal() != 1) && (FOutputEncoding.fpcOrdinal() != 1))
                estimatedOutSize = 16384;
            else
                estimatedOutSize = estimatedOutputSize(16384, false);
            byte[] inputBufferN = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[16384], false, true);
            byte[][] outputBufferN = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[estimatedOutSize], false, true) };
            byte[] inputBufferBoxN = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[16384], false, true);
            initializeDecryption();
            if (!doProgress(totalSize, 0L))
                throw new EElSymmetricCryptoError("Operation interrupted by user");
            long processed = 0;
            while (totalSize > 0)
            {
                // Reads never exceed the remaining length, so bytes after ciphertextLength stay in
                // the stream.
                int actualReceived = ciphertext.read(inputBufferBoxN, 0, (int) SBUtils.min(16384L, totalSize));
                if (actualReceived <= 0)
                    break;
                SBBufferUtils.sbMove(inputBufferBoxN, 0, inputBufferN, 0, actualReceived, false);
                totalSize -= actualReceived;
                int actualReceived2 = decryptUpdate(inputBufferN, 0, actualReceived, outputBufferN, 0, estimatedOutSize);
                SBStreams.streamWrite(plaintext, outputBufferN[0], 0, actualReceived2);
                processed += actualReceived;
                if (!doProgress(totalSize + processed, processed))
                    throw new EElSymmetricCryptoError("Operation interrupted by user");
            }
            // Final output reuses the same buffer; zero bytes means nothing to write.
            int actualReceived2 = finalizeDecryption(outputBufferN, 0, estimatedOutSize);
            if (actualReceived2 < 0)
                throw new EElSymmetricCryptoError("Decryption failed");
            if (actualReceived2 > 0)
                SBStreams.streamWrite(plaintext, outputBufferN[0], 0, actualReceived2);
            if (!doProgress(processed, processed))
                throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
        catch (Throwable exc)
        {
            throw rethrowUnchecked(exc);
        }
    }

    /**
     * Reads at most ciphertextLength bytes and never past the stream's remaining bytes; 0 means
     * everything remaining. Finalizes when the count reaches 0.
     */
    public final void decrypt(TElStream ciphertext, TElStream plaintext, int ciphertextLength)
    {
        long totalSize;
        if (ciphertextLength != 0)
            totalSize = SBUtils.min(ciphertextLength, SBStreams.streamBytesRemaining(ciphertext));
        else
            totalSize = SBStreams.streamBytesRemaining(ciphertext);
        int estimatedOutSize;
        if ((FInputEncoding.fpcOrdinal() != 1) && (FOutputEncoding.fpcOrdinal() != 1))
            estimatedOutSize = 16384;
        else
            estimatedOutSize = estimatedOutputSize(16384, false);
        byte[] inputBufferN = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[16384], false, true);
        byte[][] outputBufferN = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[estimatedOutSize], false, true) };
        initializeDecryption();
        if (!doProgress(totalSize, 0L))
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        long processed = 0;
        do
        {
            if (totalSize <= 0)
            {
                int actualReceived2 = finalizeDecryption(outputBufferN, 0, estimatedOutSize);
                if (actualReceived2 < 0)
                    throw new EElSymmetricCryptoError("Decryption failed");
                if (actualReceived2 > 0)
                    plaintext.write(outputBufferN[0], 0, actualReceived2);
                if (!doProgress(processed, processed))
                    throw new EElSymmetricCryptoError("Operation interrupted by user");
                return;
            }
            // A short read only lowers totalSize by the amount read; the loop keeps going until
            // the count is consumed.
            int actualReceived = ciphertext.read(inputBufferN, 0, (int) SBUtils.min(16384L, totalSize));
            totalSize -= actualReceived;
            int actualReceived2 = decryptUpdate(inputBufferN, 0, actualReceived, outputBufferN, 0, estimatedOutSize);
            plaintext.write(outputBufferN[0], 0, actualReceived2);
            processed += actualReceived;
        }
        while (doProgress(totalSize + processed, processed));
        throw new EElSymmetricCryptoError("Operation interrupted by user");
    }

    /**
     * Completes decryption and returns bytes written at outOffset, or with an empty output buffer
     * the size needed. It follows finalizeEncryption: drain the Base64 decoder through the cipher,
     * finish the cipher, encode and flush the output.
     */
    public int finalizeDecryption(byte[][] output, int outOffset, int outSize)
    {
        int result = 0;
        byte[] decodeInput = new byte[0];
        byte[] _output = new byte[0];
        if ((FInputEncoding.fpcOrdinal() != 1) && (FOutputEncoding.fpcOrdinal() != 1))
        {
            byte[][] finalOutput = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[outSize], false, true) };
            int[] _outSize = new int[] { outSize };
            this.getSuitableCryptoProvider().decryptFinal(FContext, finalOutput, 0, _outSize, null, new TSBProgressFunc(), null);
            result = _outSize[0];
            // Copied out only when the caller's array is non-empty; otherwise just the size is
            // reported.
            if ((output[0] != null ? output[0].length : 0) > 0)
                SBBufferUtils.sbMove(finalOutput[0], 0, output[0], outOffset, result);
        }
        else
        {
            int decodeInputSize = 0;
            if (FInputEncoding.fpcOrdinal() == 1)
            {
                byte[][] decoded = new byte[][] { decodeInput };
                int[] decodedSize = new int[] { 0 };
                // the first call only reports the size of the remaining decoded data
                SBEncoding.b64FinalizeDecoding(FInB64Ctx, decoded, 0, decodedSize);
                decodeInput = decoded[0];
                decodeInputSize = decodedSize[0];
            }
            // l counts plaintext produced from the drained decoder data; decryptFinal writes after
            // it.
            if (((output[0] != null ? output[0].length : 0) != 0) && (outSize != 0))
            {
                int l = 0;
                if (FInputEncoding.fpcOrdinal() == 1)
                {
                    byte[][] decoded = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(decodeInput, new byte[decodeInputSize], false, true) };
                    int[] decodedSize = new int[] { decodeInputSize };
                    if (!SBEncoding.b64FinalizeDecoding(FInB64Ctx, decoded, 0, decodedSize))
                        throw new EElSymmetricCryptoError("Invalid Base64 encoding");
                    if (decodedSize[0] > 0)
                    {
                        byte[][] updated = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(_output, new byte[outSize], false, true) };
                        int[] updatedSize = new int[] { outSize };
                        this.getSuitableCryptoProvider().decryptUpdate(FContext, decoded[0], 0, decodedSize[0], updated, 0, updatedSize, null, new TSBProgressFunc(), null);
                        _output = updated[0];
                        l = updatedSize[0];
                    }
                }
                byte[][] finalOutput = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(_output, new byte[outSize], false, true) };
                int[] _outSize = new int[] { outSize };
                this.getSuitableCryptoProvider().decryptFinal(FContext, finalOutput, l, _outSize, null, new TSBProgressFunc(), null);
                if (FOutputEncoding.fpcOrdinal() != 1)
                {
                    result = l + _outSize[0];
                    SBBufferUtils.sbMove(finalOutput[0], 0, output[0], outOffset, result);
                }
                else
                {
                    int[] tmp = new int[1];
                    int[] encodedSize = new int[] { outSize };
                    // Encoded output plus the encoder tail written after it; the result is their
                    // sum.
                    SBEncoding.b64Encode(FOutB64Ctx, finalOutput[0], 0, l + _outSize[0], output, outOffset, encodedSize);
                    tmp[0] = outSize - encodedSize[0];
                    SBEncoding.b64FinalizeEncoding(FOutB64Ctx, output, outOffset + encodedSize[0], tmp);
                    result = tmp[0] + encodedSize[0];
                }
            }
            else
            {
                int l;
                if (decodeInputSize <= 0)
                    l = 0;
                else if ((FMode.fpcOrdinal() != 6) && (FMode.fpcOrdinal() != 5))
                {
                    byte[][] updated = new byte[][] { _output };
                    int[] updatedSize = new int[] { 0 };
                    this.getSuitableCryptoProvider().decryptUpdate(FContext, decodeInput, 0, decodeInputSize, updated, 0, updatedSize, null, new TSBProgressFunc(), null);
                    _output = updated[0];
                    l = updatedSize[0];
                }
                else
                    l = 3;
                int finalSize = 0;
                // Mode ordinals 3 and 4 skip the size-only decryptFinal, so their estimate has no
                // final part.
                if ((FMode.fpcOrdinal() != 3) && (FMode.fpcOrdinal() != 4))
                {
                    byte[][] finalOutput = new byte[][] { _output };
                    int[] _outSize = new int[] { 0 };
                    this.getSuitableCryptoProvider().decryptFinal(FContext, finalOutput, 0, _outSize, null, new TSBProgressFunc(), null);
                    finalSize = _outSize[0];
                }
                result = finalSize + l;
                // Same Base64 size rule as finalizeEncryption: 4 * ((n + 2) / 3), plus 4 for tail
                // bytes and the EOL size when set.
                if (FOutputEncoding.fpcOrdinal() == 1)
                {
                    result = 4 * ((result + 2) / 3);
                    if (FOutB64Ctx.TailBytes > 0)
                        result = result + 4;
                    if (FOutB64Ctx.TrailingEol)
                        result = result + FOutB64Ctx.EOLSize;
                }
            }
        }
        return result;
    }

    /**
     * Allocates exactly plaintextSize bytes and trims to the count written.
     */
    public byte[] finalizeDecryption(int plaintextSize)
    {
        byte[][] result = new byte[][] { (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[plaintextSize], false, true) };
        int szNew = finalizeDecryption(result, 0, plaintextSize);
        return (byte[]) system.fpc_setlength_dynarr_generic(result[0], new byte[szNew], false, true);
    }

    /**
     * Two-pass form for unknown output size: a size query, a buffer of that size, the real call,
     * then a trim.
     */
    public final byte[] encryptUpdate(byte[] input, int offset, int size)
    {
        byte[][] output = new byte[][] { new byte[0] };
        // a zero output size only asks for the required size
        int outSize = encryptUpdate(input, offset, size, output, 0, 0);
        output[0] = (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[outSize], false, true);
        int written = encryptUpdate(input, offset, size, output, 0, outSize);
        return (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[written], false, true);
    }

    /**
     * Two-pass form of decryptUpdate with the same query, allocate, trim steps.
     */
    public final byte[] decryptUpdate(byte[] input, int offset, int size)
    {
        byte[][] output = new byte[][] { new byte[0] };
        // a zero output size only asks for the required size
        int outSize = decryptUpdate(input, offset, size, output, 0, 0);
        output[0] = (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[outSize], false, true);
        int written = decryptUpdate(input, offset, size, output, 0, outSize);
        return (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[written], false, true);
    }

    /**
     * Two-pass finalize; a negative size from either pass is reported as an error instead of
     * allocating.
     */
    public final byte[] finalizeEncryption()
    {
        byte[][] output = new byte[][] { new byte[0] };
        int outSize = finalizeEncryption(output, 0, 0);
        if (outSize < 0)
            throw new EElSymmetricCryptoError("Encryption/Decryption failed");
        output[0] = (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[outSize], false, true);
        int written = finalizeEncryption(output, 0, outSize);
        if (written < 0)
            throw new EElSymmetricCryptoError("Encryption/Decryption failed");
        return (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[written], false, true);
    }

    /**
     * Two-pass finalizeDecryption with the same negative-size checks.
     */
    public final byte[] finalizeDecryption()
    {
        byte[][] output = new byte[][] { new byte[0] };
        int outSize = finalizeDecryption(output, 0, 0);
        if (outSize < 0)
            throw new EElSymmetricCryptoError("Encryption/Decryption failed");
        output[0] = (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[outSize], false, true);
        int written = finalizeDecryption(output, 0, outSize);
        if (written < 0)
            throw new EElSymmetricCryptoError("Encryption/Decryption failed");
        return (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[written], false, true);
    }

    /**
     * Default target of the default-lengths wrapper. With a null provider, the default manager
     * picks one for the ID with mode 0; both properties decode with fallback 0, so lengths get 0
     * for any property the provider omits.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, int algid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
    {
        int r = 0;
        if (provider == null)
            provider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider3(algid, 0);
        byte[] lBytes = provider.getAlgorithmProperty(algid, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE));
        r = SBCryptoProvUtils.getIntegerPropFromBuffer(lBytes, 0);
        lengths.KeyLen = r;
        byte[] bsBytes = provider.getAlgorithmProperty(algid, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
        r = SBCryptoProvUtils.getIntegerPropFromBuffer(bsBytes, 0);
        lengths.BlockLen = r;
    }

    /**
     * OID form; provider choice and decoding match the int form.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, byte[] algoid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
    {
        int r = 0;
        if (provider == null)
            provider = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider4(algoid, SBUtils.emptyArray(), 0);
        byte[] lBytes = provider.getAlgorithmProperty(algoid, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE));
        r = SBCryptoProvUtils.getIntegerPropFromBuffer(lBytes, 0);
        lengths.KeyLen = r;
        byte[] bsBytes = provider.getAlgorithmProperty(algoid, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
        r = SBCryptoProvUtils.getIntegerPropFromBuffer(bsBytes, 0);
        lengths.BlockLen = r;
    }

    /**
     * With a null provider the given manager picks one, or the default manager when manager is
     * also null.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, int algid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        int r = 0;
        if (provider == null)
            provider = (manager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : manager).getSuitableProvider3(algid, 0);
        byte[] lBytes = provider.getAlgorithmProperty(algid, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE));
        r = SBCryptoProvUtils.getIntegerPropFromBuffer(lBytes, 0);
        lengths.KeyLen = r;
        byte[] bsBytes = provider.getAlgorithmProperty(algid, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
        r = SBCryptoProvUtils.getIntegerPropFromBuffer(bsBytes, 0);
        lengths.BlockLen = r;
    }

    /**
     * OID form of the manager-aware lookup.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, byte[] algoid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        int r = 0;
        if (provider == null)
            provider = (manager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : manager).getSuitableProvider4(algoid, SBUtils.emptyArray(), 0);
        byte[] lBytes = provider.getAlgorithmProperty(algoid, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE));
        r = SBCryptoProvUtils.getIntegerPropFromBuffer(lBytes, 0);
        lengths.KeyLen = r;
        byte[] bsBytes = provider.getAlgorithmProperty(algoid, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE));
        r = SBCryptoProvUtils.getIntegerPropFromBuffer(bsBytes, 0);
        lengths.BlockLen = r;
    }

    /**
     * Chooses the provider for every lookup and update call. Precedence: FCryptoProvider;
     * otherwise the key material's provider when there is no manager, or when the manager allows
     * it; otherwise the manager's default, or the process default when there is no manager.
     * Because it is called on each update, changing these fields mid-operation changes which
     * provider handles FContext.
     */
    protected TElCustomCryptoProvider getSuitableCryptoProvider()
    {
        TElCustomCryptoProvider result = null;
        if (FCryptoProvider == null)
            if (FCryptoProviderManager == null)
            {
                if ((FKeyMaterial == null) || (FKeyMaterial.FProvider == null))
                    result = SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
                else
                    result = FKeyMaterial.FProvider;
            }
            else if ((FKeyMaterial == null) || (FKeyMaterial.FProvider == null) ||
                    !FCryptoProviderManager.isProviderAllowed(FKeyMaterial.FProvider))
                result = FCryptoProviderManager.getDefaultCryptoProvider();
            else
                result = FKeyMaterial.FProvider;
        else
            result = FCryptoProvider;
        return result;
    }

    /**
     * Dispatches to create__fpcvirtualclassmethod__ of selfClass through a wrapper, so a class
     * that declares its own static method with that name and signature is instantiated instead of
     * the base class.
     */
    public static TElSymmetricCrypto create(Class<? extends TElSymmetricCrypto> selfClass, int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        ProcCreateIntIntModeProvider proc = new ProcCreateIntIntModeProvider();
        return prepareCreate(proc, selfClass).invoke(algId, macAlgorithm, mode, provider);
    }

    public static TElSymmetricCrypto create(Class<? extends TElSymmetricCrypto> selfClass, int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        ProcCreateIntIntModeManagerProvider proc = new ProcCreateIntIntModeManagerProvider();
        return prepareCreate(proc, selfClass).invoke(algId, macAlgorithm, mode, providerManager, provider);
    }

    public static TElSymmetricCrypto create(Class<? extends TElSymmetricCrypto> selfClass, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        ProcCreateIntModeProvider proc = new ProcCreateIntModeProvider();
        return prepareCreate(proc, selfClass).invoke(algId, mode, provider);
    }

    public static TElSymmetricCrypto create(Class<? extends TElSymmetricCrypto> selfClass, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        ProcCreateIntModeManagerProvider proc = new ProcCreateIntModeManagerProvider();
        return prepareCreate(proc, selfClass).invoke(algId, mode, providerManager, provider);
    }

    public static TElSymmetricCrypto create(Class<? extends TElSymmetricCrypto> selfClass, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        ProcCreateModeProvider proc = new ProcCreateModeProvider();
        return prepareCreate(proc, selfClass).invoke(mode, provider);
    }

    public static TElSymmetricCrypto create(Class<? extends TElSymmetricCrypto> selfClass, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        ProcCreateModeManagerProvider proc = new ProcCreateModeManagerProvider();
        return prepareCreate(proc, selfClass).invoke(mode, providerManager, provider);
    }

    /**
     * The byte[] parameter is bound through Class.forName, hence the declared
     * ClassNotFoundException.
     */
    public static TElSymmetricCrypto create(Class<? extends TElSymmetricCrypto> selfClass, byte[] algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        ProcCreateBytesModeProvider proc = new ProcCreateBytesModeProvider();
        return prepareCreate(proc, selfClass).invoke(algId, mode, provider);
    }

    public static TElSymmetricCrypto create(Class<? extends TElSymmetricCrypto> selfClass, byte[] algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        ProcCreateBytesModeManagerProvider proc = new ProcCreateBytesModeManagerProvider();
        return prepareCreate(proc, selfClass).invoke(algId, mode, providerManager, provider);
    }

    /**
     * Support check dispatched to selfClass's isAlgorithmSupported__fpcvirtualclassmethod__ with
     * the matching signature.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> selfClass, int algid, TElCustomCryptoProvider provider)
    {
        ProcIsSupportedIntProvider proc = new ProcIsSupportedIntProvider();
        return prepareIsAlgorithmSupported(proc, selfClass).invoke(algid, provider);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> selfClass, byte[] algoid, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        ProcIsSupportedBytesProvider proc = new ProcIsSupportedBytesProvider();
        return prepareIsAlgorithmSupported(proc, selfClass).invoke(algoid, provider);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> selfClass, int algid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        ProcIsSupportedIntManagerProvider proc = new ProcIsSupportedIntManagerProvider();
        return prepareIsAlgorithmSupported(proc, selfClass).invoke(algid, manager, provider);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> selfClass, byte[] algoid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        ProcIsSupportedBytesManagerProvider proc = new ProcIsSupportedBytesManagerProvider();
        return prepareIsAlgorithmSupported(proc, selfClass).invoke(algoid, manager, provider);
    }

    /**
     * Default-length lookup dispatched to selfClass; the answer is written into lengths.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> selfClass, int algid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
    {
        ProcDefaultLengthsIntProvider proc = new ProcDefaultLengthsIntProvider();
        prepareDefaultLengths(proc, selfClass).invoke(algid, lengths, provider);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> selfClass, int algid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
    {
        ProcDefaultLengthsIntManagerProvider proc = new ProcDefaultLengthsIntManagerProvider();
        prepareDefaultLengths(proc, selfClass).invoke(algid, lengths, manager, provider);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> selfClass, byte[] algoid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        ProcDefaultLengthsBytesProvider proc = new ProcDefaultLengthsBytesProvider();
        prepareDefaultLengths(proc, selfClass).invoke(algoid, lengths, provider);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> selfClass, byte[] algoid, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        ProcDefaultLengthsBytesManagerProvider proc = new ProcDefaultLengthsBytesManagerProvider();
        prepareDefaultLengths(proc, selfClass).invoke(algoid, lengths, manager, provider);
    }

    /**
     * Default targets of the create wrappers; each calls the matching constructor, so an
     * unsupported ID or OID throws from here.
     */
    public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElSymmetricCrypto(algId, macAlgorithm, mode, provider);
    }

    public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, int algId, int macAlgorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElSymmetricCrypto(algId, macAlgorithm, mode, providerManager, provider);
    }

    public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElSymmetricCrypto(algId, mode, provider);
    }

    public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElSymmetricCrypto(algId, mode, providerManager, provider);
    }

    public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElSymmetricCrypto(mode, provider);
    }

    public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElSymmetricCrypto(mode, providerManager, provider);
    }

    public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, byte[] algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElSymmetricCrypto(algId, mode, provider);
    }

    public static TElSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> selfClass, byte[] algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElSymmetricCrypto(algId, mode, providerManager, provider);
    }

    /**
     * All three chunk sizes are 65536; set once from the static initializer below.
     */
    private static void initTypedConstants()
    {
        DECRYPT_AEAD_CHUNK_SIZE = 65536;
        ENCRYPT_CHUNK_SIZE = 65536;
        ENCRYPT_AEAD_CHUNK_SIZE = 65536;
    }

    static
    {
        initTypedConstants();
    }

    /**
     * Binds a temporary wrapper to selfClass's create__fpcvirtualclassmethod__ with the parameter
     * list below and deep-copies it into result, which is returned ready to invoke. The leading
     * Class.class entry matches the selfClass parameter each target takes.
     */
    private static ProcCreateIntIntModeProvider prepareCreate(ProcCreateIntIntModeProvider result, Class<? extends TElSymmetricCrypto> selfClass)
    {
        FpcBaseProcVarType tmpproc = new ProcCreateIntIntModeProvider(selfClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * Same binding for the int, int, mode, manager, provider target.
     */
    private static ProcCreateIntIntModeManagerProvider prepareCreate(ProcCreateIntIntModeManagerProvider result, Class<? extends TElSymmetricCrypto> selfClass)
    {
        FpcBaseProcVarType tmpproc = new ProcCreateIntIntModeManagerProvider(selfClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * Binding for the int, mode, provider target.
     */
    private static ProcCreateIntModeProvider prepareCreate(ProcCreateIntModeProvider result, Class<? extends TElSymmetricCrypto> selfClass)
    {
        FpcBaseProcVarType tmpproc = new ProcCreateIntModeProvider(selfClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * Binding for the int, mode, manager, provider target.
     */
    private static ProcCreateIntModeManagerProvider prepareCreate(ProcCreateIntModeManagerProvider result, Class<? extends TElSymmetricCrypto> selfClass)
    {
        FpcBaseProcVarType tmpproc = new ProcCreateIntModeManagerProvider(selfClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * Binding for the mode, provider target.
     */
    private static ProcCreateModeProvider prepareCreate(ProcCreateModeProvider result, Class<? extends TElSymmetricCrypto> selfClass)
    {
        FpcBaseProcVarType tmpproc = new ProcCreateModeProvider(selfClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * Binding for the mode, manager, provider target.
     */
    private static ProcCreateModeManagerProvider prepareCreate(ProcCreateModeManagerProvider result, Class<? extends TElSymmetricCrypto> selfClass)
    {
        FpcBaseProcVarType tmpproc = new ProcCreateModeManagerProvider(selfClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * Class.forName("[B") yields the byte[] class for the OID parameter.
     */
    private static ProcCreateBytesModeProvider prepareCreate(ProcCreateBytesModeProvider result, Class<? extends TElSymmetricCrypto> selfClass) throws ClassNotFoundException
    {
        FpcBaseProcVarType tmpproc = new ProcCreateBytesModeProvider(selfClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * OID binding with manager; same byte[] resolution.
     */
    private static ProcCreateBytesModeManagerProvider prepareCreate(ProcCreateBytesModeManagerProvider result, Class<? extends TElSymmetricCrypto> selfClass) throws ClassNotFoundException
    {
        FpcBaseProcVarType tmpproc = new ProcCreateBytesModeManagerProvider(selfClass, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * Binds the int support-check target; a mismatched type list would not resolve to the method.
     */
    private static ProcIsSupportedIntProvider prepareIsAlgorithmSupported(ProcIsSupportedIntProvider result, Class<? extends TElSymmetricCrypto> selfClass)
    {
        FpcBaseProcVarType tmpproc = new ProcIsSupportedIntProvider(selfClass, "isAlgorithmSupported__fpcvirtualclassmethod__",
                new Class[] { Class.class, Integer.TYPE, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * OID support-check binding.
     */
    private static ProcIsSupportedBytesProvider prepareIsAlgorithmSupported(ProcIsSupportedBytesProvider result, Class<? extends TElSymmetricCrypto> selfClass) throws ClassNotFoundException
    {
        FpcBaseProcVarType tmpproc = new ProcIsSupportedBytesProvider(selfClass, "isAlgorithmSupported__fpcvirtualclassmethod__",
                new Class[] { Class.class, Class.forName("[B"), TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * int support-check binding with manager.
     */
    private static ProcIsSupportedIntManagerProvider prepareIsAlgorithmSupported(ProcIsSupportedIntManagerProvider result, Class<? extends TElSymmetricCrypto> selfClass)
    {
        FpcBaseProcVarType tmpproc = new ProcIsSupportedIntManagerProvider(selfClass, "isAlgorithmSupported__fpcvirtualclassmethod__",
                new Class[] { Class.class, Integer.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * OID support-check binding with manager.
     */
    private static ProcIsSupportedBytesManagerProvider prepareIsAlgorithmSupported(ProcIsSupportedBytesManagerProvider result, Class<? extends TElSymmetricCrypto> selfClass) throws ClassNotFoundException
    {
        FpcBaseProcVarType tmpproc = new ProcIsSupportedBytesManagerProvider(selfClass, "isAlgorithmSupported__fpcvirtualclassmethod__",
                new Class[] { Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * Binds the int default-lengths target, whose lengths parameter carries the result back.
     */
    private static ProcDefaultLengthsIntProvider prepareDefaultLengths(ProcDefaultLengthsIntProvider result, Class<? extends TElSymmetricCrypto> selfClass)
    {
        FpcBaseProcVarType tmpproc = new ProcDefaultLengthsIntProvider(selfClass, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",
                new Class[] { Class.class, Integer.TYPE, TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * int default-lengths binding with manager.
     */
    private static ProcDefaultLengthsIntManagerProvider prepareDefaultLengths(ProcDefaultLengthsIntManagerProvider result, Class<? extends TElSymmetricCrypto> selfClass)
    {
        FpcBaseProcVarType tmpproc = new ProcDefaultLengthsIntManagerProvider(selfClass, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",
                new Class[] { Class.class, Integer.TYPE, TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * OID default-lengths binding.
     */
    private static ProcDefaultLengthsBytesProvider prepareDefaultLengths(ProcDefaultLengthsBytesProvider result, Class<? extends TElSymmetricCrypto> selfClass) throws ClassNotFoundException
    {
        FpcBaseProcVarType tmpproc = new ProcDefaultLengthsBytesProvider(selfClass, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",
                new Class[] { Class.class, Class.forName("[B"), TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    /**
     * OID default-lengths binding with manager.
     */
    private static ProcDefaultLengthsBytesManagerProvider prepareDefaultLengths(ProcDefaultLengthsBytesManagerProvider result, Class<? extends TElSymmetricCrypto> selfClass) throws ClassNotFoundException
    {
        FpcBaseProcVarType tmpproc = new ProcDefaultLengthsBytesManagerProvider(selfClass, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__",
                new Class[] { Class.class, Class.forName("[B"), TElSymmetricKeyAndBlockLengths.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tmpproc.fpcDeepCopy(result);
        return result;
    }

    public int getAlgID()
    {
        // 32767 when the instance was built from an OID or from a mode only.
        return FAlgID;
    }

    /**
     * Only the explicitly set provider, which can be null while getSuitableCryptoProvider still
     * finds one.
     */
    public TElCustomCryptoProvider getCryptoProvider()
    {
        return FCryptoProvider;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return FCryptoProviderManager;
    }

    public TSBSymmetricCryptoEncoding getInputEncoding()
    {
        return FInputEncoding;
    }

    /**
     * Delegates to the overridable getNetIsStreamCipher.
     */
    public boolean getIsStreamCipher()
    {
        return getNetIsStreamCipher();
    }

    public TElSymmetricKeyMaterial getKeyMaterial()
    {
        return FKeyMaterial;
    }

    public int getMACAlgorithm()
    {
        return FMACAlgorithm;
    }

    /**
     * Returns a deep copy, so changing the returned event does not change the installed handler.
     */
    public TSBProgressEvent getOnProgress()
    {
        TSBProgressEvent t = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(t);
        return t;
    }

    public TSBSymmetricCryptoEncoding getOutputEncoding()
    {
        return FOutputEncoding;
    }

    /**
     * Takes effect at the next provider lookup, including the update and finalize calls on a live
     * context; Destroy and initialize release an existing context through the provider that
     * created it.
     */
    public void setCryptoProvider(TElCustomCryptoProvider value)
    {
        FCryptoProvider = value;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
    {
        FCryptoProviderManager = value;
    }

    /**
     * The input decoder is only reset by initialize, so set encodings before initializing an
     * operation.
     */
    public void setInputEncoding(TSBSymmetricCryptoEncoding value)
    {
        FInputEncoding = value;
    }

    /**
     * Stored by reference; initialize reads its FCryptoKey and getSuitableCryptoProvider its
     * FProvider, so it must be set before initializing.
     */
    public void setKeyMaterial(TElSymmetricKeyMaterial value)
    {
        FKeyMaterial = value;
    }

    /**
     * Deep-copies value into the existing handler slot; value must be non-null.
     */
    public void setOnProgress(TSBProgressEvent value)
    {
        value.fpcDeepCopy(FOnProgress);
    }

    /**
     * Takes effect together with the encoder reset in the next initialize call.
     */
    public void setOutputEncoding(TSBSymmetricCryptoEncoding value)
    {
        FOutputEncoding = value;
    }

    // Rethrows any throwable unchanged, including checked stream exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
