/*
 * Adapts GOST 34.10-94 signing and verification to the generic public-key crypto framework by
 * passing each step to a crypto provider context. A run starts with signInit or verifyInit, which
 * picks a provider for algorithm 29700, opens FContext and empties FSpool. Each update call then
 * appends the provider's output to FSpool. The final call appends the last output, releases
 * FContext, and either writes FSpool out (signing) or maps the provider's return code to a
 * verification result. Key material must be a TElGOST94KeyMaterial set beforehand through
 * setKeyMaterial, and the static create overloads reach the create__fpcvirtualclassmethod__
 * factories by reflection.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * FContext and FSpool are shared by the init, update and final methods of both signing and
 * verification, and each init overwrites them, so an instance carries one sign or verify run at a
 * time and its calls must go init, then any number of updates, then final.
 */
public class TElGOST94PublicKeyCrypto extends TElPublicKeyCrypto {
    /**
     * Collects everything the provider emits during one run, growing at each update and at the
     * final call; the init methods reset it to an empty array so output from an earlier run is
     * never carried over.
     */
    protected byte[] FSpool;

    static {
        fpc_init_typed_consts_helper();
    }
    /**
     * While FBusy is set the call returns without effect, so the key material cannot be swapped
     * during a running operation; otherwise any type other than TElGOST94KeyMaterial is rejected
     * with an exception, and a null argument also fails the instanceof test.
     */
    public void setKeyMaterial(TElPublicKeyMaterial material) {
        if (!FBusy) {
            if (!(material instanceof TElGOST94KeyMaterial)) {
                throw new EElPublicKeyCryptoError("Invalid key material type");
            }
            FKeyMaterial = material;
        }
    }

    /**
     * The detached flag chooses pkoSignDetached rather than pkoSign when asking for a suitable
     * provider, and is also passed to the provider's signInit; a missing key material fails here,
     * before any provider lookup or context creation.
     */
    protected void signInit(boolean detached) {
        TSBPublicKeyOperation op;

        op = TSBPublicKeyOperation.pkoEncrypt;
        if (FKeyMaterial == null) {
            throw new EElPublicKeyCryptoError("Bad key material");
        }

        // Emptying the spool first is what makes a new signing run start from zero bytes, since
        // signUpdate and signFinal only ever append.
        FSpool = new byte[0];
        TElCPParameters ctxProps = new TElCPParameters();
        try {
            // Context properties, including the hash algorithm OID added by the override below,
            // are filled in before provider selection so the lookup and signInit both see them.
            adjustContextProps(ctxProps);
            TElCustomCryptoProvider prov = getSuitableCryptoProvider(
                !detached ? TSBPublicKeyOperation.pkoSign : TSBPublicKeyOperation.pkoSignDetached, 29700,
                ctxProps
            );
            TElCustomCryptoKey ck = FKeyMaterial.FCryptoKey;
            FContext = prov.signInit(29700, ck, detached, ctxProps, new TSBProgressFunc(), null);
        } finally {
            // The one-element array lets freeAndNil replace the caller's reference, standing in
            // for a by-reference parameter; being in finally, the properties are released even
            // when provider lookup or signInit throws.
            Object[] ctxPropsRef = {ctxProps};
            SBUtils.freeAndNil(ctxPropsRef);
            ctxProps = (TElCPParameters) ctxPropsRef[0];
        }
    }

    /**
     * Uses a two-pass scheme with the provider: the first call with an empty buffer reports the
     * needed size in outSize, the spool is then enlarged by that amount, and the second call
     * writes into the enlarged spool starting at its old end.
     */
    protected void signUpdate(byte[] data, int offset, int len) {
        byte[] outBuf;

        outBuf = new byte[0];
        TElCustomCryptoProvider prov = FContext.getCryptoProvider();
        byte[][] outBufTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufTmp, 0);
        outBufTmp[0] = outBuf;
        // first call only queries the required output size
        int[] outSize = {0};
        prov.signUpdate(FContext, 
            data, offset, len, 
            outBufTmp, 0, outSize, null, new TSBProgressFunc(), null);
        outBuf = outBufTmp[0];

        // A null spool counts as length 0. For example, with 10 bytes already spooled and a
        // reported size of 64, the spool is grown to 74 bytes and the new output goes at offset
        // 10.
        int prevSpoolSize = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[prevSpoolSize + outSize[0]], false, true);

        outBufTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufTmp, 0);
        outBufTmp[0] = FSpool;
        // outSize carries the reported capacity in and the byte count actually written out, so it
        // must not be reset between the two calls.
        prov.signUpdate(FContext, 
            data, offset, len,
            outBufTmp, prevSpoolSize, outSize, null, new TSBProgressFunc(), null);
        FSpool = outBufTmp[0];
        // Trims the spool to old length plus bytes really written; in the example above, if only
        // 40 of the 64 bytes were used, the spool ends at 50 bytes.
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[prevSpoolSize + outSize[0]], false, true);
    }

    /**
     * Finishes signing with the same size-query-then-write scheme as signUpdate, so the provider's
     * final output lands after everything the updates spooled.
     */
    protected void signFinal() {
        byte[] outBuf;

        outBuf = new byte[0];
        TElCustomCryptoProvider prov = FContext.getCryptoProvider();
        byte[][] outBufTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufTmp, 0);
        outBufTmp[0] = outBuf;
        // first call only queries the required output size
        int[] outSize = {0};
        prov.signFinal(FContext, 
            outBufTmp, 0, outSize, null, new TSBProgressFunc(), null);
        outBuf = outBufTmp[0];

        int prevSpoolSize = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[prevSpoolSize + outSize[0]], false, true);

        outBufTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufTmp, 0);
        outBufTmp[0] = FSpool;
        prov.signFinal(FContext, 
            outBufTmp, prevSpoolSize, outSize, null, new TSBProgressFunc(), null);
        FSpool = outBufTmp[0];
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[prevSpoolSize + outSize[0]], false, true);

        // The whole spool, update output and final output together, is handed to writeToOutput in
        // a single call; nothing is written out during the updates.
        writeToOutput(FSpool, 0, FSpool != null ? FSpool.length : 0);
        prov = FContext.getCryptoProvider();
        // The context is passed in a one-element array so the provider can replace the reference
        // while releasing it, and FContext takes whatever value the provider leaves there.
        TElCustomCryptoContext[] ctx = new TElCustomCryptoContext[] {FContext};
        prov.releaseCryptoContext(ctx);
        FContext = ctx[0];
    }

    /**
     * Unlike signing, the signature bytes (sig from offset, len bytes) are given to the provider
     * at init time, and detached selects pkoVerifyDetached instead of pkoVerify for provider
     * lookup.
     */
    protected void verifyInit(boolean detached, byte[] sig, int offset, int len) {
        TSBPublicKeyOperation op;

        op = TSBPublicKeyOperation.pkoEncrypt;
        if (FKeyMaterial == null) {
            throw new EElPublicKeyCryptoError("Bad key material");
        }
        // Verification needs key material that reports a public key; material failing getPublicKey
        // raises the same error as a null one.
        if (!FKeyMaterial.getPublicKey()) {
            throw new EElPublicKeyCryptoError("Bad key material");
        }

        // Clears the spool for the new verification run, since verifyUpdate and verifyFinal only
        // append to it.
        FSpool = new byte[0];
        TElCPParameters ctxProps = new TElCPParameters();
        try {
            adjustContextProps(ctxProps);
            TElCustomCryptoProvider prov = getSuitableCryptoProvider(
                !detached ? TSBPublicKeyOperation.pkoVerify : TSBPublicKeyOperation.pkoVerifyDetached, 29700,
                ctxProps);
            TElCustomCryptoKey ck = FKeyMaterial.FCryptoKey;
            // The created context keeps the signature and key, and every later verifyUpdate and
            // verifyFinal call works through FContext, so this must succeed before either is
            // called.
            FContext = prov.verifyInit(29700, ck, sig, offset, len, ctxProps, new TSBProgressFunc(), null);
        } finally {
            Object[] ctxPropsRef = {ctxProps};
            SBUtils.freeAndNil(ctxPropsRef);
            ctxProps = (TElCPParameters) ctxPropsRef[0];
        }
    }

    /**
     * Follows the same two-pass size query and append as signUpdate, with the provider's verify
     * output accumulating in FSpool.
     */
    protected void verifyUpdate(byte[] data, int offset, int len) {
        byte[] outBuf;

        outBuf = new byte[0];
        TElCustomCryptoProvider prov = FContext.getCryptoProvider();
        byte[][] outBufTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufTmp, 0);
        outBufTmp[0] = outBuf;
        // first call only queries the required output size
        int[] outSize = {0};
        prov.verifyUpdate(FContext, 
            data, offset, len,
            outBufTmp,0, outSize, null, new TSBProgressFunc(), null);
        outBuf = outBufTmp[0];

        int prevSpoolSize = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[prevSpoolSize + outSize[0]], false, true);

        outBufTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufTmp, 0);
        outBufTmp[0] = FSpool;
        prov.verifyUpdate(FContext, data, offset, len,
            outBufTmp, prevSpoolSize, outSize, null, new TSBProgressFunc(), null);
        FSpool = outBufTmp[0];
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[prevSpoolSize + outSize[0]], false, true);
    }

    /**
     * Runs the provider's final verify step with the two-pass buffer scheme, converts the integer
     * the second call returns into a verification result, and then releases the context.
     */
    protected TSBPublicKeyVerificationResult verifyFinal() {
        TSBPublicKeyVerificationResult res;
        byte[] outBuf;

        res = TSBPublicKeyVerificationResult.pkvrSuccess;
        outBuf = new byte[0];
        TElCustomCryptoProvider prov = FContext.getCryptoProvider();
        byte[][] outBufTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufTmp, 0);
        outBufTmp[0] = outBuf;
        // first call only queries the required output size
        int[] outSize = {0};
        prov.verifyFinal(FContext, 
            outBufTmp, 0, outSize, null, new TSBProgressFunc(), null);
        outBuf = outBufTmp[0];

        int prevSpoolSize = FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[prevSpoolSize + outSize[0]], false, true);

        outBufTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufTmp, 0);
        outBufTmp[0] = FSpool;
        // Only the return value of this second, writing call decides the result; the first,
        // size-querying call's return is not used.
        int dwDummy = prov.verifyFinal(FContext, 
            outBufTmp, prevSpoolSize, outSize, null, new TSBProgressFunc(), null);
        FSpool = outBufTmp[0];
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[prevSpoolSize + outSize[0]], false, true);

        // Negative codes and any code above 2 become pkvrFailure; 0, 1 and 2 map to success,
        // invalid signature and key not found. For example, a provider returning 2 yields
        // pkvrKeyNotFound.
        if (dwDummy < 0) {
            res = TSBPublicKeyVerificationResult.pkvrFailure;
        } else {
            switch (dwDummy) {
                case 0:
                    res = TSBPublicKeyVerificationResult.pkvrSuccess;
                    break;
                case 1:
                    res = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
                    break;
                case 2:
                    res = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
                    break;
                default:
                    res = TSBPublicKeyVerificationResult.pkvrFailure;
                    break;
            }
        }

        // The context is released only after the result is computed, and only when verifyFinal
        // completes without an exception.
        prov = FContext.getCryptoProvider();
        TElCustomCryptoContext[] ctx = new TElCustomCryptoContext[] {FContext};
        prov.releaseCryptoContext(ctx);
        FContext = ctx[0];

        return res;
    }

    /**
     * The operation's ordinal picks the branch, and sizes come from the length of the key
     * material's P value, with a null P counting as zero bytes.
     */
    protected int estimateOutputSize(byte[] data, int offset, int len, TSBPublicKeyOperation operation) {
        int result;
        result = 0;
        // The type is checked before any branch, so an unsuitable or missing key material fails
        // with an exception regardless of the operation asked for.
        if (!(getKeyMaterial() instanceof TElGOST94KeyMaterial)) {
            throw new EElPublicKeyCryptoError("Bad key material");
        }
        switch (operation.fpcOrdinal()) {
            case 0: {
                byte[] p = ((TElGOST94KeyMaterial) getKeyMaterial()).getP();
                int sz = p != null ? p.length : 0;
                if (sz < len) {
                    throw new EElPublicKeyCryptoError("Input is too long");
                }
                throw new EElPublicKeyCryptoError("Unsupported operation");
            }
            // Estimates twice the byte length of P plus 16; for a 128-byte P that is 2 × 128 + 16
            // = 272 bytes.
            case 3: {
                byte[] p = ((TElGOST94KeyMaterial) getKeyMaterial()).getP();
                int sz = p != null ? p.length : 0;
                result = 2 * sz + 16;
                break;
            }
            // Ordinal 4 returns the initial result of 0; every ordinal other than 0, 3 and 4
            // raises an unsupported-operation error.
            case 4:
                break;
            default:
                throw new EElPublicKeyCryptoError("Unsupported operation");
        }

        return result;
    }

    /**
     * Converts the OID to an algorithm constant with getAlgorithmByOID and then applies the
     * integer check, so an OID is supported exactly when its algorithm is one the integer variant
     * accepts.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__, byte[] OID) {
        return isAlgorithmSupported(__fpcvirtualclassmethod__, SBConstants.getAlgorithmByOID(OID, false));
    }

    /**
     * Restores defaults: input is treated as an already-computed hash, both encodings are binary,
     * and the hash algorithm returns to 28940, the same value the initialize methods set.
     */
    protected void reset() {
        FInputIsHash = true;
        FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
        FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
        FHashAlg = 28940;
    }

    /**
     * Adds the current FHashAlg, converted to its OID, under the hash-algorithm property after the
     * base class has added its own, so signInit and verifyInit pass it to the provider.
     */
    protected void adjustContextProps(TElCPParameters ctxProps) {
        super.adjustContextProps(ctxProps);
        ctxProps.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), 
            SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte) 0);
    }

    /**
     * Without an explicit algorithm this constructor initializes with algorithm 23, one of the
     * three values the integer support check accepts.
     */
    public TElGOST94PublicKeyCrypto(TElCustomCryptoProvider provider) {
        super();
        initialize(23, provider);
    }

    /**
     * Delegates to initialize(provider), which fixes the algorithm at 29700.
     */
    public TElGOST94PublicKeyCrypto(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
        super();
        initialize(provider);
    }

    public TElGOST94PublicKeyCrypto(int algorithm, TElCustomCryptoProvider provider) {
        super();
        initialize(algorithm, provider);
    }

    public TElGOST94PublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager providerManager,
                                    TElCustomCryptoProvider provider) {
        super();
        initialize(algorithm, providerManager, provider);
    }

    public TElGOST94PublicKeyCrypto(byte[] alg, TElCustomCryptoProvider provider) {
        super();
        initialize(alg, provider);
    }

    public TElGOST94PublicKeyCrypto(byte[] alg, TElCustomCryptoProviderManager providerManager,
                                    TElCustomCryptoProvider provider) {
        super();
        initialize(alg, providerManager, provider);
    }

    /**
     * initialize(null) resolves to the single-argument provider overload, so the default instance
     * uses algorithm 29700 and a null provider.
     */
    public TElGOST94PublicKeyCrypto() {
        super();
        initialize(null);
    }

    /**
     * Runs the base initialization with the provider first, then rejects the algorithm if the
     * class-level support check fails, and only then sets the hash algorithm to 28940.
     */
    protected void initialize(byte[] alg, TElCustomCryptoProvider provider) {
        super.initialize(provider);

        if (!isAlgorithmSupported(getClass(), alg)) {
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        }

        FHashAlg = 28940;
    }

    protected void initialize(byte[] alg, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
        super.initialize(provider);

        if (!isAlgorithmSupported(getClass(), alg)) {
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        }

        FHashAlg = 28940;
    }

    /**
     * Same order as the byte[] variant: base initialization, support check against 29700, 25 and
     * 23, then hash algorithm 28940.
     */
    protected void initialize(int alg, TElCustomCryptoProvider provider) {
        super.initialize(provider);

        if (!isAlgorithmSupported(getClass(), alg)) {
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        }

        FHashAlg = 28940;
    }

    protected void initialize(int alg, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
        super.initialize(provider);

        if (!isAlgorithmSupported(getClass(), alg)) {
            throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
        }

        FHashAlg = 28940;
    }

    /**
     * Fixes the algorithm at 29700 and routes through the integer overload, so the support check
     * and hash setting still apply.
     */
    protected void initialize(TElCustomCryptoProvider provider) {
        initialize(29700, provider);
    }

    protected void initialize(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
        initialize(provider);
    }

    
    /**
     * Adds nothing to the inherited teardown; the key material and any open context are handled by
     * the base class.
     */
    public void Destroy() {
        super.Destroy();
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ on the given class by name and parameter types and
     * invokes it through a procedure-variable wrapper, so passing a subclass runs that subclass's
     * factory rather than this one.
     */
    public static TElGOST94PublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__) {
        return ((new NoArgProcVar(__fpcvirtualclassmethod__, 
            "create__fpcvirtualclassmethod__", 
            new Class<?>[] { 
                Class.class
            }))).invoke();
    }

    public static TElGOST94PublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                  TElCustomCryptoProvider provider) {
        return ((new ProviderProcVar(__fpcvirtualclassmethod__, 
            "create__fpcvirtualclassmethod__",
            new Class<?>[] { 
                Class.class, 
                TElCustomCryptoProvider.class 
            }))).invoke(provider);
    }

    public static TElGOST94PublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                  TElCustomCryptoProviderManager providerManager,
                                                  TElCustomCryptoProvider provider) {
        return ((new ManagerProviderProcVar(__fpcvirtualclassmethod__, 
            "create__fpcvirtualclassmethod__",
            new Class<?>[]{
                Class.class, 
                TElCustomCryptoProviderManager.class, 
                TElCustomCryptoProvider.class 
            }))).invoke(providerManager, provider);
    }

    public static TElGOST94PublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                  int algorithm, TElCustomCryptoProvider provider) {
        return ((new IntProviderProcVar(__fpcvirtualclassmethod__, 
            "create__fpcvirtualclassmethod__",
            new Class<?>[] { 
                Class.class, 
                int.class, 
                TElCustomCryptoProvider.class 
            }))).invoke(algorithm, provider);
    }

    public static TElGOST94PublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                  int algorithm, TElCustomCryptoProviderManager providerManager,
                                                  TElCustomCryptoProvider provider) {
        return ((new IntManagerProviderProcVar(__fpcvirtualclassmethod__,
            "create__fpcvirtualclassmethod__",
            new Class<?>[] { 
                Class.class, 
                int.class, 
                TElCustomCryptoProviderManager.class, 
                TElCustomCryptoProvider.class
            }))).invoke(algorithm, providerManager, provider);
    }

    public static TElGOST94PublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                  byte[] alg, TElCustomCryptoProvider provider)
            throws ClassNotFoundException {
        // "[B" is the JVM name of the byte[] class, needed to match the factory's byte[]
        // parameter; Class.forName is why this overload declares ClassNotFoundException.
        return ((new BytesProviderProcVar(__fpcvirtualclassmethod__,
            "create__fpcvirtualclassmethod__",
            new Class<?>[]{
                Class.class, 
                Class.forName("[B"), 
                TElCustomCryptoProvider.class
            }))).invoke(alg, provider);
    }

    public static TElGOST94PublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                  byte[] alg, TElCustomCryptoProviderManager providerManager,
                                                  TElCustomCryptoProvider provider) throws ClassNotFoundException {
        return ((new BytesManagerProviderProcVar(__fpcvirtualclassmethod__,
                "create__fpcvirtualclassmethod__",
                new Class<?>[] { 
                    Class.class, 
                    Class.forName("[B"), 
                    TElCustomCryptoProviderManager.class, 
                    TElCustomCryptoProvider.class
                }))).invoke(alg, providerManager, provider);
    }

    /**
     * These factories are the reflection targets of the create overloads; each ignores the class
     * argument and calls the constructor with the same remaining parameters.
     */
    public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__) {
        return new TElGOST94PublicKeyCrypto();
    }

    public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                                           TElCustomCryptoProvider provider) {
        return new TElGOST94PublicKeyCrypto(provider);
    }

    public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                                           TElCustomCryptoProviderManager providerManager,
                                                                           TElCustomCryptoProvider provider) {
        return new TElGOST94PublicKeyCrypto(providerManager, provider);
    }

    public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                                           int algorithm, TElCustomCryptoProvider provider) {
        return new TElGOST94PublicKeyCrypto(algorithm, provider);
    }

    public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                                           int algorithm,
                                                                           TElCustomCryptoProviderManager providerManager,
                                                                           TElCustomCryptoProvider provider) {
        return new TElGOST94PublicKeyCrypto(algorithm, providerManager, provider);
    }


    public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                                           byte[] alg, TElCustomCryptoProvider provider) {
        return new TElGOST94PublicKeyCrypto(alg, provider);
    }

    public static TElGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__,
                                                                           byte[] alg,
                                                                           TElCustomCryptoProviderManager providerManager,
                                                                           TElCustomCryptoProvider provider) {
        return new TElGOST94PublicKeyCrypto(alg, providerManager, provider);
    }

    /**
     * Invoked once from the static initializer when the class loads; its body is empty here.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Passes the class to the base implementation rather than returning text directly; this
     * class's own text is in the __fpcvirtualclassmethod__ variant below.
     */
    protected static String getDescription(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__) {
        return TElPublicKeyCrypto.getDescription(__fpcvirtualclassmethod__);
    }

    /**
     * Fixed description string for this algorithm class, independent of the class argument.
     */
    protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__) {
        return "Implements GOST 34.10-94 digital signature operations.";
    }

    protected static String getName(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__) {
        return TElPublicKeyCrypto.getName(__fpcvirtualclassmethod__);
    }

    /**
     * Fixed display name, independent of the class argument.
     */
    protected static String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__) {
        return "GOST R 34.10-1994";
    }

    /**
     * Both plain isAlgorithmSupported overloads forward the class to the base class
     * implementation, while the int-accepting __fpcvirtualclassmethod__ variant below holds this
     * class's own rule.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__, byte[] OID) {
        return TElPublicKeyCrypto.isAlgorithmSupported(__fpcvirtualclassmethod__, OID);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__, int Algorithm) {
        return TElPublicKeyCrypto.isAlgorithmSupported(__fpcvirtualclassmethod__, Algorithm);
    }

    /**
     * Accepts exactly the three algorithm values 29700, 25 and 23; any other value, including 0,
     * returns false.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> __fpcvirtualclassmethod__, int Algorithm) {
        return Algorithm == 29700 || Algorithm == 25 || Algorithm == 23;
    }

    /**
     * Always false, so callers learn this class offers no encryption; estimateOutputSize agrees by
     * throwing for ordinal 0.
     */
    public boolean getSupportsEncryption() {
        return false;
    }

    public boolean getSupportsSigning() {
        return true;
    }
    /**
     * Each nested ProcVar class binds a reflective method handle through the FpcBaseProcVarType
     * constructors and adds one typed invoke that packs its arguments into an Object array and
     * casts the returned object.
     */
    private static final class BytesProviderProcVar extends FpcBaseProcVarType {
        public BytesProviderProcVar() {
        }

        public BytesProviderProcVar(Object obj, String methodName, Class<?>[] argTypes) {
            super(obj, methodName, argTypes);
        }

        public BytesProviderProcVar(TMethod proc) {
            super(proc);
        }

        /**
         * Arguments are packed in declaration order after the class argument the wrapper was built
         * with, matching the parameter type array given in create.
         */
        public final TElGOST94PublicKeyCrypto invoke(byte[] alg,
                                                     TElCustomCryptoProvider provider) {
            return (TElGOST94PublicKeyCrypto) super.invokeObjectFunc(new Object[] { alg, provider });
        }
    }

    private static final class IntProviderProcVar extends FpcBaseProcVarType {
        public IntProviderProcVar() {
        }

        public IntProviderProcVar(Object obj, String methodName, Class<?>[] argTypes) {
            super(obj, methodName, argTypes);
        }

        public IntProviderProcVar(TMethod proc) {
            super(proc);
        }

        /**
         * The int is boxed with Integer.valueOf because invokeObjectFunc takes its arguments as an
         * Object array.
         */
        public final TElGOST94PublicKeyCrypto invoke(int algorithm,
                                                     TElCustomCryptoProvider provider) {
            return (TElGOST94PublicKeyCrypto) super.invokeObjectFunc(new Object[] {
                    Integer.valueOf(algorithm), provider
            });
        }
    }

    private static final class ProviderProcVar extends FpcBaseProcVarType {
        public ProviderProcVar() {
        }

        public ProviderProcVar(Object obj, String methodName, Class<?>[] argTypes) {
            super(obj, methodName, argTypes);
        }

        public ProviderProcVar(TMethod proc) {
            super(proc);
        }

        public final TElGOST94PublicKeyCrypto invoke(TElCustomCryptoProvider provider) {
            return (TElGOST94PublicKeyCrypto) super.invokeObjectFunc(new Object[] { provider });
        }
    }

    private static final class BytesManagerProviderProcVar extends FpcBaseProcVarType {
        public BytesManagerProviderProcVar() {
        }

        public BytesManagerProviderProcVar(Object obj, String methodName,
                                           Class<?>[] argTypes) {
            super(obj, methodName, argTypes);
        }

        public BytesManagerProviderProcVar(TMethod proc) {
            super(proc);
        }

        public final TElGOST94PublicKeyCrypto invoke(byte[] alg,
                                                     TElCustomCryptoProviderManager providerManager,
                                                     TElCustomCryptoProvider provider) {
            return (TElGOST94PublicKeyCrypto) super.invokeObjectFunc(new Object[] {alg, providerManager, provider});
        }
    }

    private static final class IntManagerProviderProcVar extends FpcBaseProcVarType {
        public IntManagerProviderProcVar() {
        }

        public IntManagerProviderProcVar(Object obj, String methodName,
                                         Class<?>[] argTypes) {
            super(obj, methodName, argTypes);
        }

        public IntManagerProviderProcVar(TMethod proc) {
            super(proc);
        }

        public final TElGOST94PublicKeyCrypto invoke(int algorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
            return (TElGOST94PublicKeyCrypto) super.invokeObjectFunc(new Object[] {
                    Integer.valueOf(algorithm), providerManager, provider
            });
        }
    }

    private static final class ManagerProviderProcVar extends FpcBaseProcVarType {
        public ManagerProviderProcVar() {
        }

        public ManagerProviderProcVar(Object obj, String methodName,
                                      Class<?>[] argTypes) {
            super(obj, methodName, argTypes);
        }

        public ManagerProviderProcVar(TMethod proc) {
            super(proc);
        }

        public final TElGOST94PublicKeyCrypto invoke(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
            return (TElGOST94PublicKeyCrypto) super.invokeObjectFunc(new Object[] {providerManager, provider});
        }
    }

    private static final class NoArgProcVar extends FpcBaseProcVarType {
        public NoArgProcVar() {
        }

        public NoArgProcVar(Object obj, String methodName, Class<?>[] argTypes) {
            super(obj, methodName, argTypes);
        }

        public NoArgProcVar(TMethod proc) {
            super(proc);
        }

        /**
         * An empty argument array matches the factory that takes only the class argument.
         */
        public final TElGOST94PublicKeyCrypto invoke() {
            return (TElGOST94PublicKeyCrypto) super.invokeObjectFunc(new Object[0]);
        }
    }
}
