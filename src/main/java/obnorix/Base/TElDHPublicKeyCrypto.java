/*
 * Runs DH encryption and decryption by handing the work to a crypto provider chosen for each
 * operation, and keeps the provider's output in a spool until the final step. The init, update and
 * final hooks must run in that order. Init checks the key material and opens a provider context in
 * FContext. Each update appends provider output to FSpool. Final appends the closing bytes, writes
 * the whole spool out in one call and releases the context. The static create overloads build
 * instances through named class-method dispatch on a selector class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDHPublicKeyCrypto extends TElPublicKeyCrypto {
    /**
     * Every initialize path sets this to dhpktRaw; only setCryptoType changes it, and only while
     * no operation is busy.
     */
    protected TSBDHPublicKeyCryptoType FCryptoType;

    /**
     * Output gathered since the last init. encryptInit and decryptInit reset it to empty, each
     * update and final step grows it, and the final step writes it out in one piece.
     */
    protected byte[] FSpool;

    static {
        // Runs the typed-constant hook once when the class loads; the hook body is empty.
        fpc_init_typed_consts_helper();
    }

    /**
     * Every constructor goes through an initialize overload, so FCryptoType always ends up as
     * dhpktRaw after the base setup.
     */
    public TElDHPublicKeyCrypto(byte[] Alg, TElCustomCryptoProvider selectedProvider) {
        initialize(selectedProvider);
    }

    public TElDHPublicKeyCrypto(int Alg, TElCustomCryptoProvider selectedProvider) {
        initialize(selectedProvider);
    }

    public TElDHPublicKeyCrypto(byte[] Alg, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        initialize(aManager, selectedProvider);
    }

    public TElDHPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        initialize(aManager, selectedProvider);
    }

    public TElDHPublicKeyCrypto(TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        initialize(aManager, selectedProvider);
    }

    public TElDHPublicKeyCrypto(TElCustomCryptoProvider selectedProvider) {
        initialize(selectedProvider);
    }

    public TElDHPublicKeyCrypto() {
        initialize(null);
    }

    /**
     * One of the two initialize overloads that the byte[] and int forms end in. Both set the same
     * dhpktRaw default after the base setup.
     */
    @Override
    protected void initialize(TElCustomCryptoProvider selectedProvider) {
        super.initialize(selectedProvider);
        FCryptoType = TSBDHPublicKeyCryptoType.dhpktRaw;
    }

    @Override
    protected void initialize(byte[] Alg, TElCustomCryptoProvider selectedProvider) {
        initialize(selectedProvider);
    }

    @Override
    protected void initialize(int Alg, TElCustomCryptoProvider selectedProvider) {
        initialize(selectedProvider);
    }

    @Override
    protected void initialize(byte[] Alg, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        initialize(aManager, selectedProvider);
    }

    @Override
    protected void initialize(int Alg, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        initialize(aManager, selectedProvider);
    }

    /**
     * Manager-aware counterpart of the provider-only overload, so both paths end with the same
     * default type.
     */
    @Override
    protected void initialize(TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        super.initialize(aManager, selectedProvider);
        FCryptoType = TSBDHPublicKeyCryptoType.dhpktRaw;
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public void loadParameters(TElAlgorithmIdentifier parameters) {
        // instanceof is false for null, so a null identifier also raises this error; no fields of
        // the identifier are read.
        if (!(parameters instanceof TElDHAlgorithmIdentifier)) {
            throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
        }
    }

    @Override
    public void saveParameters(TElAlgorithmIdentifier parameters) {
        // Same type check as loadParameters: a null or non-DH identifier throws.
        if (!(parameters instanceof TElDHAlgorithmIdentifier)) {
            throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
        }
    }

    @Override
    public void setKeyMaterial(TElPublicKeyMaterial value) {
        // While an operation is in progress the call returns silently and keeps the current key
        // material; it raises no error.
        if (FBusy) {
            return;
        }

        // Also rejects null, since instanceof is false for it.
        if (!(value instanceof TElDHKeyMaterial)) {
            throw new EElPublicKeyCryptoError("Bad key material");
        }

        FKeyMaterial = value;
    }

    public final void setCryptoType(TSBDHPublicKeyCryptoType value) {
        // Calls made while busy are dropped without notice.
        if (!FBusy) {
            FCryptoType = value;
        }
    }

    @Override
    protected void encryptInit() {
        // Encryption needs key material that reports a public key. A missing key and a key without
        // a public part raise the same error.
        if (FKeyMaterial == null) {
            throw new EElPublicKeyCryptoError("Bad key material");
        }

        if (!FKeyMaterial.getPublicKey()) {
            throw new EElPublicKeyCryptoError("Bad key material");
        }

        // Clears output left from any earlier run so the update steps append to an empty spool.
        FSpool = new byte[0];
        TElCPParameters cpParams = new TElCPParameters();
        // cpParams is freed in the finally block even when provider selection or context creation
        // throws.
        try {
            // The same adjusted parameters are used for provider selection and for opening the
            // context, so both see the same properties.
            adjustContextProps(cpParams);
            // 29703 is the DH algorithm identifier
            TElCustomCryptoProvider provider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29703, cpParams);
            FContext = provider.encryptInit(29703, 0, FKeyMaterial.FCryptoKey, cpParams,
                    new TSBProgressFunc(), null);
        } finally {
            SBUtils.freeAndNil(new Object[]{cpParams});
        }
    }

    @Override
    protected void encryptUpdate(byte[] InputBuffer, int InputOffset, int InputSize) {
        byte[] tmp;
        int tmpSize;
        int FPrevSize;

        // Bytes already spooled; new output goes right after them.
        FPrevSize = FSpool != null ? FSpool.length : 0;
        tmp = new byte[0];
        tmpSize = 0;
        // Precondition: encryptInit must have set FContext, or this dereference fails.
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        byte[][] tmp1;
        int[] tmpSize1;
        tmp1 = new byte[][]{tmp};
        tmpSize1 = new int[]{tmpSize};
        // first call only queries the output size
        provider.encryptUpdate(FContext, InputBuffer, InputOffset, InputSize,
                tmp1, 0, tmpSize1, null,
                new TSBProgressFunc(), null);
        // Through tmpSize1[0] the provider reports how many bytes this input will produce.
        tmp = tmp1[0];
        tmpSize = tmpSize1[0];
        // Grows the spool so the reported size fits after the existing bytes. For example, 10
        // bytes spooled and 8 reported give an 18-byte spool, with the new bytes going to
        // positions 10 to 17.
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[FPrevSize + tmpSize], false, true);

        // The spool itself is now the target. It is wrapped in a one-element array and read back
        // from tmp1[0] afterward, so the array left there is the one kept.
        tmp1 = new byte[][]{FSpool};
        tmpSize1 = new int[]{tmpSize};
        // The second pass gets the same input again and writes into the spool at offset FPrevSize,
        // within the reported size.
        provider.encryptUpdate(FContext, InputBuffer, InputOffset, InputSize,
                tmp1, FPrevSize, tmpSize1, null,
                new TSBProgressFunc(), null);
        // Trims to the bytes actually written. Continuing the example, if the provider wrote 6 of
        // the 8 bytes, the spool ends at 16 bytes.
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(tmp1[0], new byte[FPrevSize + tmpSize1[0]], false, true);
    }

    /**
     * The update steps only accumulate; all encrypted output reaches writeToOutput here.
     */
    @Override
    protected void encryptFinal() {
        byte[] tmp;
        int tmpSize;
        int FPrevSize;

        FPrevSize = (FSpool != null ? FSpool.length : 0);
        tmp = new byte[0];
        tmpSize = 0;
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        byte[][] tmp1;
        int[] tmpSize1;
        tmp1 = new byte[][]{tmp};
        tmpSize1 = new int[]{tmpSize};
        // Same size query as in encryptUpdate, now for the provider's closing bytes, with no
        // input.
        provider.encryptFinal(FContext, tmp1, 0, tmpSize1, null,
                new TSBProgressFunc(), null);
        tmp = tmp1[0];
        tmpSize = tmpSize1[0];
        // Same grow, fill and trim sequence as in encryptUpdate, placing the closing bytes after
        // everything spooled so far.
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[FPrevSize + tmpSize], false, true);

        tmp1 = new byte[][]{FSpool};
        tmpSize1 = new int[]{tmpSize};
        provider.encryptFinal(FContext, tmp1, FPrevSize, tmpSize1, null,
                new TSBProgressFunc(), null);
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(tmp1[0], new byte[FPrevSize + tmpSize1[0]], false, true);

        // The whole spool, from every update plus the closing bytes, is sent out in a single call.
        writeToOutput(FSpool, 0, FSpool != null ? FSpool.length : 0);
        TElCustomCryptoContext[] tmp2;
        tmp2 = new TElCustomCryptoContext[]{FContext};
        // The context is passed in a one-element array, and FContext takes back whatever value the
        // release leaves there.
        FContext.getCryptoProvider().releaseCryptoContext(tmp2);
        FContext = tmp2[0];
    }

    @Override
    protected void decryptInit() {
        // Unlike encryptInit, this only checks that key material is present; there is no
        // public-key test.
        if (FKeyMaterial == null) {
            throw new EElPublicKeyCryptoError("Bad key material");
        }

        // Resets leftover output, as encryptInit does.
        FSpool = new byte[0];
        TElCPParameters cpParams = new TElCPParameters();
        try {
            adjustContextProps(cpParams);
            TElCustomCryptoProvider provider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29703, cpParams);
            // Opens the decryption context with the same algorithm number that was used to select
            // the provider.
            FContext = provider.decryptInit(29703, 0, FKeyMaterial.FCryptoKey, cpParams,
                    new TSBProgressFunc(), null);
        } finally {
            SBUtils.freeAndNil(new Object[]{cpParams});
        }
    }

    @Override
    protected void decryptUpdate(byte[] InputBuffer, int InputOffset, int InputSize) {
        byte[] tmp;
        int tmpSize;
        int FPrevSize;

        FPrevSize = (FSpool != null ? FSpool.length : 0);
        tmp = new byte[0];
        tmpSize = 0;
        // Requires decryptInit to have set FContext.
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        byte[][] tmp1;
        int[] tmpSize1;
        tmp1 = new byte[][]{tmp};
        tmpSize1 = new int[]{tmpSize};
        provider.decryptUpdate(FContext, InputBuffer, InputOffset, InputSize,
                tmp1, 0, tmpSize1, null,
                new TSBProgressFunc(), null);
        tmp = tmp1[0];
        tmpSize = tmpSize1[0];
        // Mirrors encryptUpdate: grow by the reported size, fill at FPrevSize, then trim to what
        // was written.
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[FPrevSize + tmpSize], false, true);

        tmp1 = new byte[][]{FSpool};
        tmpSize1 = new int[]{tmpSize};
        provider.decryptUpdate(FContext, InputBuffer, InputOffset, InputSize,
                tmp1, FPrevSize, tmpSize1, null,
                new TSBProgressFunc(), null);
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(tmp1[0], new byte[FPrevSize + tmpSize1[0]], false, true);
    }

    @Override
    protected void decryptFinal() {
        byte[] tmp;
        int tmpSize;
        int FPrevSize;

        FPrevSize = (FSpool != null ? FSpool.length : 0);
        tmp = new byte[0];
        tmpSize = 0;
        TElCustomCryptoProvider provider = FContext.getCryptoProvider();
        byte[][] tmp1;
        int[] tmpSize1;
        tmp1 = new byte[][]{tmp};
        tmpSize1 = new int[]{tmpSize};
        // Closing bytes for decryption, fetched with the same query-then-fill pattern.
        provider.decryptFinal(FContext, tmp1, 0, tmpSize1, null,
                new TSBProgressFunc(), null);
        tmp = tmp1[0];
        tmpSize = tmpSize1[0];
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[FPrevSize + tmpSize], false, true);

        tmp1 = new byte[][]{FSpool};
        tmpSize1 = new int[]{tmpSize};
        provider.decryptFinal(FContext, tmp1, FPrevSize, tmpSize1, null,
                new TSBProgressFunc(), null);
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(tmp1[0], new byte[FPrevSize + tmpSize1[0]], false, true);

        // Decrypted data reaches the output only here, in one call.
        writeToOutput(FSpool, 0, FSpool != null ? FSpool.length : 0);
        TElCustomCryptoContext[] tmp2;
        tmp2 = new TElCustomCryptoContext[]{FContext};
        // Releases the context and keeps whatever context value is left in the array.
        FContext.getCryptoProvider().releaseCryptoContext(tmp2);
        FContext = tmp2[0];
    }

    @Override
    protected int estimateOutputSize(byte[] InputBuffer, int InputOffset, int InputSize, TSBPublicKeyOperation operation) {
        // The operation is checked by its ordinal position, not by name.
        int ordinal = operation.fpcOrdinal();
        // Ordinals 2 and 4 are rejected with the signing error, in line with getSupportsSigning
        // returning false.
        if (ordinal == 2 || ordinal == 4) {
            throw new EElPublicKeyCryptoError("Algorithm does not support signing");
        }

        // getKeyMaterial must return DH material; null also fails here.
        if (!(getKeyMaterial() instanceof TElDHKeyMaterial)) {
            throw new EElPublicKeyCryptoError("Bad key material");
        }

        // input length is only limited for the first two operations (ordinals 0 and 1)
        if (ordinal >= 0 && ordinal < 2 && FKeyMaterial.getBits() >>> 3 < InputSize) {
            throw new EElPublicKeyCryptoError("Input is too long");
        }

        // An unsigned shift by 3 turns bits into bytes and drops any remainder: a 2048-bit key
        // gives 256 and a 1023-bit key gives 127. With 2048 bits, ordinal 0 or 1 with 300 input
        // bytes throws above, while 256 bytes passes.
        return FKeyMaterial.getBits() >>> 3;
    }

    /**
     * Builds a procedure variable bound to the selector class, the name
     * create__fpcvirtualclassmethod__ and its parameter types, copies it into proc and invokes it.
     * The leading Class.class matches the selector parameter of that overload.
     */
    public static TElDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> selector) {
        ClassMethodProc1806 proc = new ClassMethodProc1806();
        new ClassMethodProc1806(selector, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class}).fpcDeepCopy(proc);
        return proc.invoke();
    }

    /**
     * Class.forName("[B") gives the byte[] class for the parameter list and is where this
     * overload's checked ClassNotFoundException comes from.
     */
    public static TElDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> selector, byte[] Alg, TElCustomCryptoProvider selectedProvider) throws ClassNotFoundException {
        ClassMethodProc1756 proc = new ClassMethodProc1756();
        new ClassMethodProc1756(selector, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Class.forName("[B"),
                        TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(Alg, selectedProvider);
    }

    /**
     * Integer.TYPE is the primitive int class, so the parameter list names the int Alg overload.
     */
    public static TElDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> selector, int Alg, TElCustomCryptoProvider selectedProvider) {
        ClassMethodProc1766 proc = new ClassMethodProc1766();
        new ClassMethodProc1766(selector, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE,
                        TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(Alg, selectedProvider);
    }

    /**
     * Same dispatch with byte[], manager and provider in the parameter list.
     */
    public static TElDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> selector, byte[] Alg, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) throws ClassNotFoundException {
        ClassMethodProc1776 proc = new ClassMethodProc1776();
        new ClassMethodProc1776(selector, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Class.forName("[B"),
                        TElCustomCryptoProviderManager.class,
                        TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(Alg, aManager, selectedProvider);
    }

    /**
     * Same dispatch with int, manager and provider in the parameter list.
     */
    public static TElDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> selector, int Alg, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        ClassMethodProc1786 proc = new ClassMethodProc1786();
        new ClassMethodProc1786(selector, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Integer.TYPE,
                        TElCustomCryptoProviderManager.class,
                        TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(Alg, aManager, selectedProvider);
    }

    /**
     * Same dispatch with manager and provider only.
     */
    public static TElDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> selector, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        ClassMethodProc1796 proc = new ClassMethodProc1796();
        new ClassMethodProc1796(selector, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class,
                        TElCustomCryptoProviderManager.class,
                        TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(aManager, selectedProvider);
    }

    /**
     * Same dispatch with the provider only.
     */
    public static TElDHPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> selector, TElCustomCryptoProvider selectedProvider) {
        ClassMethodProc1746 proc = new ClassMethodProc1746();
        new ClassMethodProc1746(selector, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class,
                        TElCustomCryptoProvider.class}).fpcDeepCopy(proc);
        return proc.invoke(selectedProvider);
    }

    /**
     * Dispatch target for create(selector); it returns a new instance from the no-argument
     * constructor.
     */
    public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector) {
    	return new TElDHPublicKeyCrypto();
    }

    public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector, byte[] Alg, TElCustomCryptoProvider selectedProvider) {
    	return new TElDHPublicKeyCrypto(Alg, selectedProvider);
    }

    public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector, int Alg, TElCustomCryptoProvider selectedProvider) {
    	return new TElDHPublicKeyCrypto(Alg, selectedProvider);
    }

    /**
     * Like the other targets, this calls the constructor with the arguments it receives after the
     * selector.
     */
    public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector, byte[] Alg, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
    	return new TElDHPublicKeyCrypto(Alg, aManager, selectedProvider);
    }

    public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector, int Alg, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
    	return new TElDHPublicKeyCrypto(Alg, aManager, selectedProvider);
    }

    public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
    	return new TElDHPublicKeyCrypto(aManager, selectedProvider);
    }

    public static TElDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector, TElCustomCryptoProvider selectedProvider) {
    	return new TElDHPublicKeyCrypto(selectedProvider);
    }

    public static void fpc_init_typed_consts_helper() {
    }
    
    /**
     * Typed wrapper over FpcBaseProcVarType. The no-argument constructor gives an empty target for
     * fpcDeepCopy, and invoke casts the result of invokeObjectFunc to TElDHPublicKeyCrypto.
     */
    private final static class ClassMethodProc1806 extends FpcBaseProcVarType {


		public ClassMethodProc1806() {
		}

		public ClassMethodProc1806(Object parent, String name, Class<?>[] params) {
			super(parent, name, params);
		}

		public ClassMethodProc1806(TMethod proc) {
			super(proc);
		}

		public final TElDHPublicKeyCrypto invoke() {
        	return (TElDHPublicKeyCrypto)
    				invokeObjectFunc(
            			new Object[]{});
        }
    }
    
    /**
     * Same wrapper shape for the byte[] and provider overload. The invoke argument order follows
     * the parameter types given at creation, after Class.class.
     */
    private final static class ClassMethodProc1756 extends FpcBaseProcVarType {


		public ClassMethodProc1756() {
		}

		public ClassMethodProc1756(Object parent, String name, Class<?>[] params) {
			super(parent, name, params);
		}

		public ClassMethodProc1756(TMethod proc) {
			super(proc);
		}

		public final TElDHPublicKeyCrypto invoke(byte[] Alg, TElCustomCryptoProvider selectedProvider) {
        	return (TElDHPublicKeyCrypto)
    				invokeObjectFunc(
            			new Object[]{Alg, selectedProvider});
        }
    }
    
    /**
     * Wrapper for the int and provider overload; the int is boxed into the argument array.
     */
    private final static class ClassMethodProc1766 extends FpcBaseProcVarType {


		public ClassMethodProc1766() {
		}

		public ClassMethodProc1766(Object parent, String name, Class<?>[] params) {
			super(parent, name, params);
		}

		public ClassMethodProc1766(TMethod proc) {
			super(proc);
		}
    	
    	public final TElDHPublicKeyCrypto invoke(int Alg, TElCustomCryptoProvider selectedProvider) {
        	return (TElDHPublicKeyCrypto)
    				invokeObjectFunc(
            			new Object[]{Alg, selectedProvider});
        }    
    }
    
    /**
     * Wrapper for the byte[], manager and provider overload.
     */
    private final static class ClassMethodProc1776 extends FpcBaseProcVarType {


		public ClassMethodProc1776() {
		}

		public ClassMethodProc1776(Object parent, String name, Class<?>[] params) {
			super(parent, name, params);
		}

		public ClassMethodProc1776(TMethod proc) {
			super(proc);
		}
    	
        public final TElDHPublicKeyCrypto invoke(byte[] Alg, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        	return (TElDHPublicKeyCrypto)
    				invokeObjectFunc(
            			new Object[]{Alg, aManager, selectedProvider});
        }
    }
    
    /**
     * Wrapper for the int, manager and provider overload.
     */
    private final static class ClassMethodProc1786 extends FpcBaseProcVarType {


		public ClassMethodProc1786() {
		}

		public ClassMethodProc1786(Object parent, String name, Class<?>[] params) {
			super(parent, name, params);
		}

		public ClassMethodProc1786(TMethod proc) {
			super(proc);
		}
    	
        public final TElDHPublicKeyCrypto invoke(int Alg, TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        	return (TElDHPublicKeyCrypto)
    				invokeObjectFunc(
            			new Object[]{Alg, aManager, selectedProvider});
        }
    }
    
    /**
     * Wrapper for the manager and provider overload.
     */
    private final static class ClassMethodProc1796 extends FpcBaseProcVarType {


		public ClassMethodProc1796() {
		}

		public ClassMethodProc1796(Object parent, String name, Class<?>[] params) {
			super(parent, name, params);
		}

		public ClassMethodProc1796(TMethod proc) {
			super(proc);
		}
    	
        public final TElDHPublicKeyCrypto invoke(TElCustomCryptoProviderManager aManager, TElCustomCryptoProvider selectedProvider) {
        	return (TElDHPublicKeyCrypto)
    				invokeObjectFunc(
            			new Object[]{aManager, selectedProvider});
        }
    }

    
    /**
     * Wrapper for the provider-only overload.
     */
    private final static class ClassMethodProc1746 extends FpcBaseProcVarType {


		public ClassMethodProc1746() {
		}

		public ClassMethodProc1746(Object parent, String name, Class<?>[] params) {
			super(parent, name, params);
		}

		public ClassMethodProc1746(TMethod proc) {
			super(proc);
		}
    	
        public final TElDHPublicKeyCrypto invoke(TElCustomCryptoProvider selectedProvider) {
        	return (TElDHPublicKeyCrypto)
    				invokeObjectFunc(
            			new Object[]{selectedProvider});
        }
    }
    
    /**
     * Passes the selector to the base class description lookup.
     */
    protected static String getDescription(Class<? extends TElPublicKeyCrypto> selector) {
		return TElPublicKeyCrypto.getDescription(selector);
	}

	protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector) {
        return "Implements base DH key exchange functionality";
	}

	/**
	 * Passes the selector to the base class name lookup.
	 */
	protected static String getName(Class<? extends TElPublicKeyCrypto> selector) {
        return TElPublicKeyCrypto.getName(selector);
	}

	protected static String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector) {
        return "DH";
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> selector, byte[] Alg) {
		return TElPublicKeyCrypto.isAlgorithmSupported(selector, Alg);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> selector, int Alg) {
		return TElPublicKeyCrypto.isAlgorithmSupported(selector, Alg);
	}

	/**
	 * Byte-array algorithm identifiers are never reported as supported; only the int form can
	 * return true.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector, byte[] Alg) {
		return false;
	}

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> selector, int Alg) {
        // Only the algorithm number used by encryptInit and decryptInit is accepted.
        if (Alg == 29703) {
            return true;
        } else {
            return false;
        }
    }

    public TSBDHPublicKeyCryptoType getCryptoType() {
        return FCryptoType;
    }

    @Override
    public boolean getSupportsEncryption() {
        return true;
    }

    /**
     * Matches estimateOutputSize, which rejects the signing ordinals.
     */
    @Override
    public boolean getSupportsSigning() {
        return false;
    }

}
