/*
 * Provides ECDSA signing and verification over elliptic-curve key material, taking input either as
 * data to hash or as a ready hash value. Signing runs signInit, then signUpdate any number of
 * times, then signFinal: input goes into FHashFunction or is collected in FSpool, then the hash is
 * signed with the curve and private-key properties read from FKeyMaterial. The result is written
 * either in the SBDSA encoding (encodeSignature) or as fixed-width R followed by S. Verification
 * runs verifyInit (stores the signature in FSignature), then verifyUpdate, then verifyFinal, which
 * decodes R and S and returns 0 when SBECDSA.verifyEx accepts and 1 otherwise. The hash used comes
 * from getUsedHashFunction, so FHashAlgorithm, FOID and the key must be set before either init
 * call.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Signing-only public-key operation for EC keys; getSupportsEncryption always returns false and
 * estimateOutputSize rejects operation ordinals 0 and 1.
 */
public class TElBuiltInECDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto {
    /**
     * Running hash created by signInit or verifyInit only when FInputIsHash is false, fed by the
     * update methods, and freed by the final methods, reset and Destroy.
     */
    protected TElBuiltInHashFunction FHashFunction;

    /**
     * Private copy of the signature to check, filled by verifyInit and decoded by verifyFinal.
     */
    protected byte[] FSignature;

    /**
     * Collects raw input when FInputIsHash is true; at the final step its whole content is used as
     * the hash value.
     */
    protected byte[] FSpool;

    /**
     * Hash code read by getUsedHashFunction; reset puts in the sentinel 32767 so the OID decides,
     * while the int and no-argument constructors set 28929 so the OID is bypassed.
     */
    protected int FHashAlgorithm;

    /**
     * When true, signatures are plain R followed by S instead of the SBDSA encoding, and signEx
     * and verifyEx get 1 as their mode argument.
     */
    protected boolean FPlainECDSA;

    /**
     * OID given to the byte[] constructor, copied there; reset makes it an empty array.
     */
    protected byte[] FOID;

    static {
        // Runs the class's empty initializer once when the class loads.
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy() {
        if (FHashFunction != null) {
            // freeAndNil takes a one-slot holder so it can replace the reference; reading the slot
            // back leaves the field holding whatever freeAndNil put there.
            Object[] __o = {FHashFunction};
            SBUtils.freeAndNil(__o);
            FHashFunction = (TElBuiltInHashFunction) __o[0];
        }
        super.Destroy();
    }

    /**
     * The create overloads resolve a method named create__fpcvirtualclassmethod__ against the
     * class passed as __self, so the class given picks which constructor body runs.
     */
    public static TElBuiltInECDSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> __self) {
        class CreateProcVar extends FpcBaseProcVarType {
            public CreateProcVar() {
            }

            public CreateProcVar(Object aContext, String aMethodName, Class<?>[] aParamTypes) {
                super(aContext, aMethodName, aParamTypes);
            }

            public CreateProcVar(TMethod tm) {
                super(tm);
            }

            TElBuiltInECDSAPublicKeyCrypto invoke() {
                return (TElBuiltInECDSAPublicKeyCrypto) invokeObjectFunc(new Object[0]);
            }
        }
        CreateProcVar vmt;
        // Parameter types must match the target's declared signature exactly, Class for __self
        // followed by any extra argument types.
        vmt = new CreateProcVar(__self, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        return vmt.invoke();
    }

    public static TElBuiltInECDSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> __self, byte[] oid) throws ClassNotFoundException {
        class CreateBytesProcVar extends FpcBaseProcVarType {
            public CreateBytesProcVar() {
            }

            public CreateBytesProcVar(Object aContext, String aMethodName, Class<?>[] aParamTypes) {
                super(aContext, aMethodName, aParamTypes);
            }

            public CreateBytesProcVar(TMethod tm) {
                super(tm);
            }

            TElBuiltInECDSAPublicKeyCrypto invoke(byte[] p1) {
                return (TElBuiltInECDSAPublicKeyCrypto) invokeObjectFunc(new Object[]{p1});
            }
        }
        CreateBytesProcVar vmt;
        // "[B" is the JVM name of byte[], matching the byte[] overload; Class.forName can throw
        // ClassNotFoundException, which is why this overload and the ones that reach it declare
        // that exception.
        vmt = new CreateBytesProcVar(__self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B")});
        return vmt.invoke(oid);
    }

    /**
     * Targets of the create dispatch; each one just runs the matching constructor, so the checks
     * in the constructors apply.
     */
    public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __self) {
        return new TElBuiltInECDSAPublicKeyCrypto();
    }

    public static TElBuiltInECDSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> __self, int algorithm) {
        class CreateIntProcVar extends FpcBaseProcVarType {
            public CreateIntProcVar() {
            }

            public CreateIntProcVar(Object aContext, String aMethodName, Class<?>[] aParamTypes) {
                super(aContext, aMethodName, aParamTypes);
            }

            public CreateIntProcVar(TMethod tm) {
                super(tm);
            }

            TElBuiltInECDSAPublicKeyCrypto invoke(int p1) {
                return (TElBuiltInECDSAPublicKeyCrypto) invokeObjectFunc(new Object[]{p1});
            }
        }
        CreateIntProcVar vmt;
        vmt = new CreateIntProcVar(__self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE});
        return vmt.invoke(algorithm);
    }

    public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __self, int algorithm) {
        return new TElBuiltInECDSAPublicKeyCrypto(algorithm);
    }

    public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __self, byte[] oid) throws ClassNotFoundException {
        return new TElBuiltInECDSAPublicKeyCrypto(oid);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Passes __self on to the base class's static check.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> __self, int algorithm) {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(__self, algorithm);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> __self, byte[] oid) throws ClassNotFoundException {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(__self, oid);
    }

    /**
     * Only 29702 is accepted; the int constructor throws 88081 for any other value.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __self, int algorithm) {
        return algorithm == 29702;
    }

    /**
     * Accepts 12 OIDs: five hashed ones, the RECOMMENDED one and six plain ones, compared by
     * content; any other OID, including an empty one, fails and the byte[] constructor throws
     * 88081.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __self, byte[] oid) {
        return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA1) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA224) ||
                SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA256) ||
                SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA384) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_SHA512) ||
                SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_RECOMMENDED) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_PLAIN_SHA1) ||
                SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_PLAIN_SHA224) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_PLAIN_SHA256) ||
                SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_PLAIN_SHA384) || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_PLAIN_SHA512) ||
                SBBufferUtils.compareContent(oid, SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160);
    }

    protected static String getDescription(Class<? extends TElBuiltInPublicKeyCrypto> __self) {
        return TElBuiltInPublicKeyCrypto.getDescription(__self);
    }

    protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __self) {
        return "Implements ECDSA signing functionality";
    }

    protected static String getName(Class<? extends TElBuiltInPublicKeyCrypto> __self) {
        return TElBuiltInPublicKeyCrypto.getName(__self);
    }

    protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> __self) {
        return "ECDSA";
    }

    /**
     * Returns FHashAlgorithm unless it holds the sentinel, and otherwise maps FOID to a hash code,
     * falling back to 32767 when no rule matches.
     */
    protected final int getUsedHashFunction() {
        int result = 0;
        result = FHashAlgorithm;
        // 32767: no hash algorithm set, derive it from the OID
        if (result == 32767) {

            // Each hashed OID maps to a fixed hash code, and its plain counterpart below maps to
            // the same code.
            if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_SHA1)) { 
                result = 28929;
            } else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_SHA224)) { 
                result = 28935;
            } else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_SHA256)) { 
                result = 28932;
            } else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_SHA384)) { 
                result = 28933;
            } else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_SHA512)) { 
                result = 28934;
            } else {
                // The RECOMMENDED OID takes its hash from the key size. For example, a 256-bit key
                // fails bits <= 224, meets bits <= 256 and gets 28932, the code the SHA256 OIDs
                // map to.
                if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_RECOMMENDED)) {
                    // pick the hash from the key size
                    if (FKeyMaterial != null) {
                        // Casting assumes the key material is a TElBuiltInECCryptoKey; without a
                        // key the sentinel 32767 is returned.
                        int bits = ((TElBuiltInECCryptoKey) (FKeyMaterial)).getBits();
                        if (bits <= 160)
                            result = 28929;
                        else if (bits <= 224)
                            result = 28935;
                        else if (bits <= 256)
                            result = 28932;
                        else if (bits <= 384)
                            result = 28933;
                        else
                            result = 28934;
                    } else 
                        result = 32767;

                } else {
                    if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA1)) { 
                        result = 28929;
                    } else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA224)) { 
                        result = 28935;
                    } else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA256)) { 
                        result = 28932;
                    } else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA384)) { 
                        result = 28933;
                    } else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA512)) { 
                        result = 28934;
                    } else if (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160)) { 
                        // 28937 can be reached only through the plain RIPEMD160 OID; no hashed OID
                        // maps to it.
                        result = 28937;
                    } else 
                        result = 32767;

                }
            }
        }
        return result;
    }

    @Override
    public void setKeyMaterial(TElCustomCryptoKey value) {
        // Only key algorithms 29701, 29702 and 29705 are accepted; whether the key is secret or
        // public is checked later, by signInit and verifyInit.
        if ((value.getAlgorithm() != 29701) && ((value.getAlgorithm() != 29702) && (value.getAlgorithm() != 29705))) 
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

        // Stores the reference itself, so the caller's key object is the one read during signFinal
        // and verifyFinal.
        FKeyMaterial = value;
    }

    @Override
    protected void writeToOutput(byte[] data, int offset, int size) {
        // Passes through unchanged; signFinal sends the finished signature through here into the
        // inherited output.
        super.writeToOutput(data, offset, size);
    }

    @Override
    protected void reset() {
        // The base reset runs first, then this class clears its own state: sentinel hash code,
        // empty OID, hash input mode and any running hash.
        super.reset();
        FHashAlgorithm = 32767;
        FOID = SBUtils.emptyArray();
        FInputIsHash = false;
        if (FHashFunction != null) {
            Object[] __o = {FHashFunction};
            SBUtils.freeAndNil(__o);
            FHashFunction = (TElBuiltInHashFunction) __o[0];
        }
    }

    @Override
    public boolean getSupportsEncryption() {
        return false;
    }

    @Override
    public boolean getSupportsSigning() {
        return true;
    }

    /**
     * Builds an instance for an OID; the hash stays at the sentinel, so it comes from the OID
     * later.
     */
    public TElBuiltInECDSAPublicKeyCrypto(byte[] oid) throws ClassNotFoundException {

        super();
        // reset must run before the fields are assigned, because it would otherwise overwrite the
        // OID with an empty array.
        reset();
        FOID = SBBufferUtils.cloneArray(oid);
        FPlainECDSA = false;
        // The check runs after FOID is stored and goes through the static entry with the runtime
        // class; on failure the OID is shown in text form in the 88081 error.
        if (!isAlgorithmSupported(this.getClass(), oid))
            throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));


    }

    public TElBuiltInECDSAPublicKeyCrypto(int algorithm) {

        super();
        reset();
        // Fixing the hash code here means getUsedHashFunction never looks at FOID, which reset
        // left empty.
        FHashAlgorithm = 28929;
        FPlainECDSA = false;
        // Only 29702 passes this check, so any other algorithm value throws.
        if (!isAlgorithmSupported(this.getClass(), algorithm))
            throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);


    }

    public TElBuiltInECDSAPublicKeyCrypto() {

        super();
        reset();
        // Same default hash as the int constructor, with no algorithm check and FPlainECDSA left
        // at its default.
        FHashAlgorithm = 28929;
    }

    public int getHashAlgorithm() {
        int result = 0;
        result = FHashAlgorithm;
        return result;
    }

    public boolean getPlainECDSA() {
        boolean result = false;
        result = FPlainECDSA;
        return result;
    }

    /**
     * Overrides the hash choice; setting 32767 makes getUsedHashFunction derive it from FOID
     * again. It takes effect at the next signInit or verifyInit.
     */
    public void setHashAlgorithm(int value) {
        FHashAlgorithm = value;
    }

    public void setPlainECDSA(boolean value) {
        FPlainECDSA = value;
    }

    /**
     * Encodes R and S with SBDSA.encodeSignature and copies the result to res[0] at offset.
     * resSize[0] is the caller's capacity on entry and the needed length on exit; when capacity is
     * too small nothing is copied, so passing 0 works as a size query.
     */
    public final void encodeSignature(byte[] r, int rOffset, int rSize, byte[] s, int sOffset, int sSize, byte[][] res, int offset, int[] resSize) {
        byte[] TempR = {};
        byte[] TempS = {};
        byte[] TempRes = {};

        try {
            // Copies just the given slices so SBDSA gets standalone arrays.
            TempR = SBBufferUtils.cloneArray(r, rOffset, rSize);
            TempS = SBBufferUtils.cloneArray(s, sOffset, sSize);
            // The scratch buffer starts at the caller's capacity, and actualResSize starts with
            // the same value before SBDSA replaces it with the encoded length.
            TempRes = (byte[]) system.fpc_setlength_dynarr_generic(TempRes, new byte[resSize[0]], false, true);
            int actualResSize = resSize[0];
            {
                byte[][] __o = {TempRes};
                int[] __o0 = {actualResSize};
                SBDSA.encodeSignature(TempR, TempS, __o, __o0);
                TempRes = __o[0];
                actualResSize = __o0[0];
            }
            // Copies only if the result fits. For example, with capacity 0 and an encoded length
            // of 70, nothing is written and resSize[0] becomes 70.
            if (resSize[0] >= actualResSize) 
                SBBufferUtils.sbMove(TempRes, 0, res[0], offset, actualResSize);

            resSize[0] = actualResSize;
        } finally {
            {
                // The temporaries are released even when encoding throws.
                byte[][] __o = {TempR};
                SBUtils.releaseArray(__o);
                TempR = __o[0];
            }
            {
                byte[][] __o = {TempS};
                SBUtils.releaseArray(__o);
                TempS = __o[0];
            }
            {
                byte[][] __o = {TempRes};
                SBUtils.releaseArray(__o);
                TempRes = __o[0];
            }
        }
    }

    /**
     * Decodes an encoded signature into R and S with the same protocol as encodeSignature:
     * rSize[0] and sSize[0] give capacities on entry and the needed lengths on exit.
     */
    public final void decodeSignature(byte[] encoded, int offset, int size, byte[][] r, int rOffset, int[] rSize, byte[][] s, int sOffset, int[] sSize) {
        byte[] TempR = {};
        byte[] TempS = {};
        byte[] TempEnc = {};

        try {
            TempEnc = SBBufferUtils.cloneArray(encoded, offset, size);
            // Scratch buffers sized to the caller's capacities; SBDSA reports the actual lengths
            // through the holders.
            TempR = (byte[]) system.fpc_setlength_dynarr_generic(TempR, new byte[rSize[0]], false, true);
            TempS = (byte[]) system.fpc_setlength_dynarr_generic(TempS, new byte[sSize[0]], false, true);
            int actualRSize = rSize[0];
            int actualSSize = sSize[0];
            {
                byte[][] __o = {TempR};
                int[] __o0 = {actualRSize};
                byte[][] __o1 = {TempS};
                int[] __o2 = {actualSSize};
                SBDSA.decodeSignature(TempEnc, __o, __o0, __o1, __o2);
                TempR = __o[0];
                actualRSize = __o0[0];
                TempS = __o1[0];
                actualSSize = __o2[0];
            }
            // Nothing is copied unless both R and S fit; the sizes are still reported either way.
            if ((rSize[0] >= actualRSize) && (sSize[0] >= actualSSize)) {
                SBBufferUtils.sbMove(TempR, 0, r[0], rOffset, actualRSize);
                SBBufferUtils.sbMove(TempS, 0, s[0], sOffset, actualSSize);
            }

            rSize[0] = actualRSize;
            sSize[0] = actualSSize;
        } finally {
            {
                byte[][] __o = {TempR};
                SBUtils.releaseArray(__o);
                TempR = __o[0];
            }
            {
                byte[][] __o = {TempS};
                SBUtils.releaseArray(__o);
                TempS = __o[0];
            }
            {
                byte[][] __o = {TempEnc};
                SBUtils.releaseArray(__o);
                TempEnc = __o[0];
            }
        }
    }

    /**
     * Prepares a signing round; whether input is hashed here or taken as a finished hash follows
     * FInputIsHash, which reset sets to false.
     */
    @Override
    public void signInit(boolean isHash) {
        // Signing needs key material with its secret part.
        if ((FKeyMaterial == null) || !FKeyMaterial.getIsSecret()) {
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        }
        // A new empty spool discards input left over from an earlier round.
        FSpool = new byte[0];
        // The hash is chosen now, so FHashAlgorithm, FOID and, for the RECOMMENDED OID, the key
        // must already be set.
        if (!FInputIsHash)
            FHashFunction = new TElBuiltInHashFunction (getUsedHashFunction() ,FHardwareCryptoUsePolicy, null, null );

    }

    @Override
    public void signUpdate(byte[] data, int offset, int size) {
        // In hash mode FHashFunction must have been created by signInit.
        if (!FInputIsHash)
            FHashFunction.update(data, offset, size);
        else {
            // Appends to the spool; for example, a 20-byte spool plus 12 new bytes grows to 32
            // bytes with the new data at offset 20.
            int len = (FSpool != null) ? FSpool.length : 0;
            FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[len + size], false, true);
            SBBufferUtils.sbMove(data, offset, FSpool, len, size);
        }
    }

    /**
     * Produces the signature into the inherited output and then copies it out to signature[0] at
     * offset, with size[0] giving the capacity on entry and the length on exit.
     */
    @Override
    public void signFinal(byte[][] signature, int offset, int[] size) {
        byte[] TempRes = {};
        byte[] HashRes = {};
        byte[] R = {};
        byte[] S = {};
        byte[] N = {};
        byte[] d = {};
        byte[] a = {};
        byte[] b = {};
        byte[] x = {};
        byte[] y = {};
        byte[] p = {};

        try {
            // Once a signature has been made, later calls skip signing and only repeat the
            // copy-out of the stored output.
            if (FFinished) {
            } else {
                if (!FInputIsHash) {
                    // The hash is finished and freed, so a new round needs signInit again.
                    HashRes = FHashFunction.finish();
                    {
                        Object[] __o = {FHashFunction};
                        SBUtils.freeAndNil(__o);
                        FHashFunction = (TElBuiltInHashFunction) __o[0];
                    }
                } else {
                    // In raw mode the spooled bytes are used unchanged as the hash value.
                    HashRes = (byte[]) system.fpc_setlength_dynarr_generic(HashRes, new byte[(FSpool != null) ? FSpool.length : 0], false, true);
                    SBBufferUtils.sbMove(FSpool, 0, HashRes, 0, (FSpool != null) ? FSpool.length : 0);
                }
                // Reads the curve order, field prime, private scalar, curve coefficients and
                // base-point coordinates from the key.
                N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
                p = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
                d = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
                a = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
                b = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
                x = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
                y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
                // Field size and type are integer properties read from offset 0 of their buffers.
                int fieldSize = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
                int fieldType = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
                // Any missing or empty property makes the key unusable for signing.
                if ((((N != null) ? N.length : 0) == 0) || ((((d != null) ? d.length : 0) == 0) || ((((a != null) ? a.length : 0) == 0) || ((((b != null) ? b.length : 0) == 0) || ((((x != null) ? x.length : 0) == 0) || ((((y != null) ? y.length : 0) == 0) || (((p != null) ? p.length : 0) == 0)))))))
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

                boolean signRes = false;
                int intR = 0;
                int intS = 0;

                // first call only reports the required sizes of R and S
                {
                    byte[][] __o = {R};
                    int[] __o0 = {intR};
                    byte[][] __o1 = {S};
                    int[] __o2 = {intS};
                    signRes = SBECDSA.signEx(HashRes, d, a, b, x, y, N, p, fieldType, fieldSize, FPlainECDSA ? 1 : 0, __o, __o0, __o1, __o2);
                    R = __o[0];
                    intR = __o0[0];
                    S = __o1[0];
                    intS = __o2[0];
                }
                // A zero size from the query call is treated as a signing failure.
                if ((intR != 0) && (intS != 0)) {
                    // Buffers are sized to the reported lengths so the second signEx call can fill
                    // them.
                    R = (byte[]) system.fpc_setlength_dynarr_generic(R, new byte[intR], false, true);
                    S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[intS], false, true);
                    {
                        byte[][] __o = {R};
                        int[] __o0 = {intR};
                        byte[][] __o1 = {S};
                        int[] __o2 = {intS};
                        signRes = SBECDSA.signEx(HashRes, d, a, b, x, y, N, p, fieldType, fieldSize, FPlainECDSA ? 1 : 0, __o, __o0, __o1, __o2);
                        R = __o[0];
                        intR = __o0[0];
                        S = __o1[0];
                        intS = __o2[0];
                    }
                } else 
                    throw new EElBuiltInCryptoProviderError("Signing failed");

                int TempResSize = 0;
                if (signRes) {
                    // Encoded output: encodeSignature is first called with capacity 0 to learn the
                    // length, then again with a buffer of that size.
                    if (!FPlainECDSA) {
                        int tempSize = 0;
                        tempSize = 0;
                        {
                            byte[][] __o = {TempRes};
                            int[] __o0 = {tempSize};
                            encodeSignature(R, 0, intR, S, 0, intS, __o, 0, __o0);
                            TempRes = __o[0];
                            tempSize = __o0[0];
                        }
                        TempRes = (byte[]) system.fpc_setlength_dynarr_generic(TempRes, new byte[tempSize], false, true);
                        {
                            byte[][] __o = {TempRes};
                            int[] __o0 = {tempSize};
                            encodeSignature(R, 0, intR, S, 0, intS, __o, 0, __o0);
                            TempRes = __o[0];
                            tempSize = __o0[0];
                        }
                        TempResSize = tempSize;
                    } else {
                        // Plain output pads R and S on the left with zeros to the byte length of
                        // N, so both halves have the same fixed width.
                        int keyLength = N.length;
                        R = (byte[]) system.fpc_setlength_dynarr_generic(R, new byte[intR], false, true);
                        S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[intS], false, true);
                        {
                            // For example, with a 32-byte N and a 31-byte R, one zero byte is put
                            // in front and intR becomes 32.
                            int __l = keyLength - intR;
                            if (__l > 0) {
                                R = SBBufferUtils.prefixByteArray(R, __l, (byte) 0);
                                intR = (R != null) ? R.length : 0;
                            }

                        }
                        {
                            int __l = keyLength - intS;
                            if (__l > 0) {
                                S = SBBufferUtils.prefixByteArray(S, __l, (byte) 0);
                                intS = (S != null) ? S.length : 0;
                            }

                        }
                        // With both halves at 32 bytes the plain signature is 64 bytes, R first
                        // and S at offset 32.
                        TempResSize = intR + intS;
                        TempRes = (byte[]) system.fpc_setlength_dynarr_generic(TempRes, new byte[TempResSize], false, true);
                        SBBufferUtils.sbMove(R, 0, TempRes, 0, intR);
                        SBBufferUtils.sbMove(S, 0, TempRes, intR, intS);
                    }

                    // An empty result is treated as failure; otherwise the signature is appended
                    // to the output and FFinished blocks a second signing.
                    if (TempResSize != 0) {
                        writeToOutput(TempRes, 0, TempResSize);
                        FFinished = true;
                    } else
                        throw new EElBuiltInCryptoProviderError("Signing failed");
                } else 
                    throw new EElBuiltInCryptoProviderError("Signing failed");

            }
            // The copy-out step applies only when output is not going to a stream.
            if (!FOutputIsStream) {
                // An empty target array makes this a size query: size[0] gets the output length
                // and nothing is copied.
                if (((signature[0] != null) ? signature[0].length : 0) == 0) {
                    size[0] = (FOutput != null) ? FOutput.length : 0;
                } else {
                    // A target smaller than the stored output throws 88080, leaving size[0]
                    // unchanged.
                    if (((FOutput != null) ? FOutput.length : 0) > size[0])
                        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");

                    size[0] = (FOutput != null) ? FOutput.length : 0;
                    SBBufferUtils.sbMove(FOutput, 0, signature[0], offset, size[0]);
                }

            }

        } finally {
            {
                // The key properties and temporaries are released on both success and error.
                byte[][] __o = {R};
                SBUtils.releaseArray(__o);
                R = __o[0];
            }
            {
                byte[][] __o = {S};
                SBUtils.releaseArray(__o);
                S = __o[0];
            }
            {
                byte[][] __o = {TempRes};
                SBUtils.releaseArray(__o);
                TempRes = __o[0];
            }
            {
                byte[][] __o = {N};
                SBUtils.releaseArray(__o);
                N = __o[0];
            }
            {
                byte[][] __o = {d};
                SBUtils.releaseArray(__o);
                d = __o[0];
            }
            {
                byte[][] __o = {a};
                SBUtils.releaseArray(__o);
                a = __o[0];
            }
            {
                byte[][] __o = {b};
                SBUtils.releaseArray(__o);
                b = __o[0];
            }
            {
                byte[][] __o = {x};
                SBUtils.releaseArray(__o);
                x = __o[0];
            }
            {
                byte[][] __o = {y};
                SBUtils.releaseArray(__o);
                y = __o[0];
            }
            {
                byte[][] __o = {p};
                SBUtils.releaseArray(__o);
                p = __o[0];
            }
        }
    }

    /**
     * Stores the signature to check and prepares hashing, in the same way as signInit.
     */
    @Override
    public void verifyInit(boolean isHash, byte[] signature, int offset, int size) {
        byte[] tmp = {};
        // Verification needs key material with its public part.
        if (((FKeyMaterial == null) || !FKeyMaterial.getIsPublic())) {
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        }
        try {
            FSpool = new byte[0];
            // The signature is copied into a private array, so later changes to the caller's array
            // do not affect verifyFinal.
            tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[size], false, true);
            SBBufferUtils.sbMove(signature, offset, tmp, 0, size);
            FSignature = (byte[]) system.fpc_setlength_dynarr_generic(FSignature, new byte[size], false, true);
            SBBufferUtils.sbMove(tmp, 0, FSignature, 0, size);
            // The hash is chosen here, so the same settings rules as in signInit apply.
            if (!FInputIsHash)
                FHashFunction = new TElBuiltInHashFunction (getUsedHashFunction() ,FHardwareCryptoUsePolicy, null, null );

        } finally {
            {
                byte[][] __o = {tmp};
                SBUtils.releaseArray(__o);
                tmp = __o[0];
            }
        }
    }

    @Override
    public void verifyUpdate(byte[] data, int offset, int size) {
        // In hash mode FHashFunction must have been created by verifyInit; in raw mode input is
        // appended to FSpool as in signUpdate.
        if (!FInputIsHash)
            FHashFunction.update(data, offset, size);
        else {
            int len = (FSpool != null) ? FSpool.length : 0;
            FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[len + size], false, true);
            SBBufferUtils.sbMove(data, offset, FSpool, len, size);
        }
    }

    /**
     * Returns 0 when the signature verifies and 1 when it does not or cannot be decoded; key
     * problems throw 88070 instead.
     */
    @Override
    public int verifyFinal() {
        int result = 0;
        byte[] R = {};
        byte[] S = {};
        byte[] HashRes = {};
        byte[] N = {};
        byte[] qx = {};
        byte[] qy = {};
        byte[] a = {};
        byte[] b = {};
        byte[] m = {};
        byte[] x = {};
        byte[] y = {};

        try {
            result = 0;
            // Needs key material in place, normally set before verifyInit.
            if (!FKeyMaterial.getIsPublic())
                throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

            if (!FInputIsHash) {
                HashRes = FHashFunction.finish();
                {
                    Object[] __o = {FHashFunction};
                    SBUtils.freeAndNil(__o);
                    FHashFunction = (TElBuiltInHashFunction) __o[0];
                }
            } else {
                HashRes = (byte[]) system.fpc_setlength_dynarr_generic(HashRes, new byte[(FSpool != null) ? FSpool.length : 0], false, true);
                SBBufferUtils.sbMove(FSpool, 0, HashRes, 0, (FSpool != null) ? FSpool.length : 0);
                // The spool is emptied after its bytes become the hash value.
                FSpool = new byte[0];
            }
            // An empty stored signature gives 1 without reading the key.
            if (((FSignature != null) ? FSignature.length : 0) > 0) {
                int intR = 0;
                int intS = 0;
                if (!FPlainECDSA) {
                    // first call only reports the sizes of R and S
                    {
                        byte[][] __o = {R};
                        int[] __o0 = {intR};
                        byte[][] __o1 = {S};
                        int[] __o2 = {intS};
                        // This call has zero capacities, so it only learns the sizes of R and S.
                        decodeSignature(FSignature, 0, (FSignature != null) ? FSignature.length : 0, __o, 0, __o0, __o1, 0, __o2);
                        R = __o[0];
                        intR = __o0[0];
                        S = __o1[0];
                        intS = __o2[0];
                    }
                    // A zero size for R or S means the signature could not be decoded, and 1 is
                    // returned.
                    if ((intR > 0) && (intS > 0)) {
                        R = (byte[]) system.fpc_setlength_dynarr_generic(R, new byte[intR], false, true);
                        S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[intS], false, true);
                        {
                            byte[][] __o = {R};
                            int[] __o0 = {intR};
                            byte[][] __o1 = {S};
                            int[] __o2 = {intS};
                            // Second call with buffers of the learned sizes, which fills R and S.
                            decodeSignature(FSignature, 0, (FSignature != null) ? FSignature.length : 0, __o, 0, __o0, __o1, 0, __o2);
                            R = __o[0];
                            intR = __o0[0];
                            S = __o1[0];
                            intS = __o2[0];
                        }
                        // Trims or extends R and S to the final lengths reported by the second
                        // call.
                        if ((intR > 0) && (intS > 0)) {
                            R = (byte[]) system.fpc_setlength_dynarr_generic(R, new byte[intR], false, true);
                            S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[intS], false, true);
                        } else
                            return 1;
                    } else 
                        return 1;

                } else {
                    // A plain signature is split in half with R taking the floor; 64 bytes gives
                    // 32 and 32, and 65 bytes gives R 32 and S 33.
                    intR = ((FSignature != null) ? FSignature.length : 0) >>> 1;
                    intS = ((FSignature != null) ? FSignature.length : 0) - intR;
                    R = (byte[]) system.fpc_setlength_dynarr_generic(R, new byte[intR], false, true);
                    S = (byte[]) system.fpc_setlength_dynarr_generic(S, new byte[intS], false, true);
                    SBBufferUtils.sbMove(FSignature, 0, R, 0, intR);
                    SBBufferUtils.sbMove(FSignature, intR, S, 0, intS);
                }

                N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
                // The field prime is kept in m and passed as the modulus argument of verifyEx.
                m = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
                a = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
                b = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
                x = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
                y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
                // The public point coordinates are needed here in addition to the curve
                // parameters.
                qx = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
                qy = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
                int fieldSize = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
                int fieldType = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
                // Any missing or empty property makes the key unusable for verifying.
                if ((((qx != null) ? qx.length : 0) == 0) || ((((qy != null) ? qy.length : 0) == 0) || ((((N != null) ? N.length : 0) == 0) || ((((a != null) ? a.length : 0) == 0) || ((((b != null) ? b.length : 0) == 0) || ((((x != null) ? x.length : 0) == 0) || ((((y != null) ? y.length : 0) == 0) || (((m != null) ? m.length : 0) == 0)))))))) {
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
                }
                // verifyEx returning true maps to 0 and false maps to 1.
                result = SBECDSA.verifyEx(HashRes, qx, qy, R, S, a, b, x, y, N, m, fieldType, fieldSize, FPlainECDSA ? 1 : 0) ? 0 : 1;
            } else 
                result = 1;

        } finally {
            {
                // The temporaries and key properties are released before the result is returned.
                byte[][] __o = {R};
                SBUtils.releaseArray(__o);
                R = __o[0];
            }
            {
                byte[][] __o = {S};
                SBUtils.releaseArray(__o);
                S = __o[0];
            }
            {
                byte[][] __o = {HashRes};
                SBUtils.releaseArray(__o);
                HashRes = __o[0];
            }
            {
                byte[][] __o = {N};
                SBUtils.releaseArray(__o);
                N = __o[0];
            }
            {
                byte[][] __o = {qx};
                SBUtils.releaseArray(__o);
                qx = __o[0];
            }
            {
                byte[][] __o = {qy};
                SBUtils.releaseArray(__o);
                qy = __o[0];
            }
            {
                byte[][] __o = {a};
                SBUtils.releaseArray(__o);
                a = __o[0];
            }
            {
                byte[][] __o = {b};
                SBUtils.releaseArray(__o);
                b = __o[0];
            }
            {
                byte[][] __o = {m};
                SBUtils.releaseArray(__o);
                m = __o[0];
            }
            {
                byte[][] __o = {x};
                SBUtils.releaseArray(__o);
                x = __o[0];
            }
            {
                byte[][] __o = {y};
                SBUtils.releaseArray(__o);
                y = __o[0];
            }
        }
        return result;
    }

    /**
     * Gives a size estimate from the N key property; the input arguments are not used.
     */
    @Override
    public long estimateOutputSize(byte[] input, long inputSize, long modulusSize, TSBBuiltInPublicKeyOperation operation) {
        // Operation ordinals 0 and 1 are rejected with 88067.
        if ((operation.fpcOrdinal() >= 0) && (operation.fpcOrdinal() < 2))
            throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");

        long result = 0L;
        // Ordinal 4 always estimates 0.
        if (operation.fpcOrdinal() != 4) {
            // Ordinal 2 also requires the secret part of the key.
            if (operation.fpcOrdinal() == 2) {
                if (!FKeyMaterial.getIsSecret())
                    throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

            }
            // N is read as an integer property from its buffer.
            long N = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null), 0);
            // A non-positive N is returned as is; otherwise the estimate is 2N+16, so for example
            // an N of 32 gives 80.
            if (N <= 0)
                result = N;
            else 
                result = (N << 1) + 16;

        } else 
            result = 0L;

        return result;
    }

}
