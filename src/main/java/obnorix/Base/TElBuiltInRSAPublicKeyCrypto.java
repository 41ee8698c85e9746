/*
 * Implements RSA signing, verification, encryption and decryption for the built-in provider on top
 * of TElBuiltInPublicKeyCrypto, with the padding scheme chosen by the constructor or by
 * setCryptoType: a PKCS#1 path that can sign and encrypt, a PSS path that only signs and an OAEP
 * path that only encrypts. Each operation runs in the order init, update, final. Init checks the
 * capability flags and the key, update either feeds FHashFunction or appends bytes to FSpool, and
 * final runs the matching SBRSA primitive and passes the result to writeToOutput. Hash, salt, MGF
 * and trailer settings come from this object's fields when they are set and otherwise from
 * properties of FKeyMaterial. Verification takes the whole signature in verifyInit and stores what
 * it expects in FSignature, and verifyFinal checks the computed hash against that.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * The capability flags FSupportsSigning and FSupportsEncryption guard every init, update and final
 * method except verifyUpdate, so a PSS object rejects encryption and an OAEP object rejects
 * signing before any key material is touched.
 */
public class TElBuiltInRSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto {

    /**
     * When true, signFinal checks each PKCS#1 signature it has just made against the hash and
     * throws "Signing failed" if the check fails. The PSS branch never does this check. reset sets
     * the flag to true.
     */
    boolean FAutoVerifyCreatedSignatures;
    /**
     * Hash algorithm code. Every constructor sets it to 32767, and the signing and verification
     * code treats that value as unset: it then derives the hash from FOID or from the key's
     * properties. verifyInit can replace 32767 with the algorithm it finds in a recovered
     * signature, so the value can change during a verification.
     */
    int FHashAlgorithm;
    /**
     * MGF algorithm code used by PSS. A value of 0 makes signFinal and verifyFinal read the key's
     * MGF property instead.
     */
    int FMGFAlgorithm;
    /**
     * Filled by verifyInit and read by verifyFinal. For PKCS#1 it holds the digest recovered from
     * the signature, and for PSS it holds the raw signature bytes. It is emptied when recovery
     * fails, so a later verifyFinal returns 1 instead of comparing against stale data.
     */
    byte[] FSignature;
    /**
     * Input buffer that every init method empties. It collects the plaintext or ciphertext for
     * encryptFinal and decryptFinal, and it collects the caller-supplied hash during signing or
     * verification when FInputIsHash is true.
     */
    byte[] FSpool;
    /**
     * Exists only between signInit or verifyInit and the matching final method, which frees it.
     * Destroy frees it if an operation was left unfinished.
     */
    TElBuiltInHashFunction FHashFunction;
    /**
     * OID chosen at construction or by setCryptoType. getUsedHashFunction maps it to a hash code
     * when FHashAlgorithm is 32767.
     */
    byte[] FOID;
    boolean FSupportsSigning;
    boolean FSupportsEncryption;
    TSBBuiltInRSAPublicKeyCryptoType FCryptoType;
    /**
     * 0 means the PSS salt length is read from the key's salt-size property.
     */
    int FSaltSize;
    /**
     * When non-empty, this OID takes priority over the one getUsedHashFunction derives.
     * setHashFuncOID stores a copy of the caller's array.
     */
    byte[] FHashFuncOID;
    /**
     * Enables wrapping the hash in an algorithm prefix when signing with PKCS#1 (only if
     * algorithmPrefixNeeded() also agrees), and removing that prefix in verifyInit.
     */
    boolean FUseAlgorithmPrefix;
    /**
     * 0 means the trailer field is read from the key, with 1 used when the key has none. The PSS
     * checks accept only 1.
     */
    int FTrailerField;

    /**
     * Typed wrapper over FpcBaseProcVarType for the factory that takes no arguments; invoke casts
     * the returned object to this class.
     */
    private static final class CreateNoArgProcVar extends FpcBaseProcVarType {
        public CreateNoArgProcVar(){
        }

        public CreateNoArgProcVar(Object selfObj, String methodName, Class... parameters){
            super(selfObj,methodName,parameters);
        }

        public CreateNoArgProcVar(TMethod value){
            super(value);
        }

        public final TElBuiltInRSAPublicKeyCrypto invoke() {
            return (TElBuiltInRSAPublicKeyCrypto)(super.invokeObjectFunc(new Object[0]));
        }
    }

    /**
     * Same wrapper for the factory that takes an integer algorithm code.
     */
    private static final class CreateIntProcVar extends FpcBaseProcVarType {
        public CreateIntProcVar(){
        }

        public CreateIntProcVar(Object selfObj, String methodName, Class... parameters){
            super(selfObj,methodName,parameters);
        }

        public CreateIntProcVar(TMethod value){
            super(value);
        }

        public final TElBuiltInRSAPublicKeyCrypto invoke(int params0) {
            return (TElBuiltInRSAPublicKeyCrypto)(super.invokeObjectFunc(new Object[]{params0}));
        }
    }

    /**
     * Same wrapper for the factory that takes an OID byte array.
     */
    private static final class CreateBytesProcVar extends FpcBaseProcVarType {
        public CreateBytesProcVar(){
        }

        public CreateBytesProcVar(Object selfObj, String methodName, Class... parameters){
            super(selfObj,methodName,parameters);
        }

        public CreateBytesProcVar(TMethod value){
            super(value);
        }

        public final TElBuiltInRSAPublicKeyCrypto invoke(byte[] params0) {
            return (TElBuiltInRSAPublicKeyCrypto)(super.invokeObjectFunc(new Object[]{params0}));
        }
    }

    /**
     * Binds the create__fpcvirtualclassmethod__ method with matching parameter types on selfClass,
     * copies that binding into func and invokes it, so the class passed in decides which factory
     * runs. For this class the factory calls the no-argument constructor.
     */
    public static TElBuiltInRSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> selfClass) {
        CreateNoArgProcVar func = new CreateNoArgProcVar();
        (new CreateNoArgProcVar(selfClass,"create__fpcvirtualclassmethod__",Class.class)).fpcDeepCopy(func);
        return func.invoke();
    }

    /**
     * Same dispatch with an algorithm code. The int constructor reached here throws error 88081
     * for a code it cannot map to an OID.
     */
    public static TElBuiltInRSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> selfClass, int algorithm){
        CreateIntProcVar func = new CreateIntProcVar();
        (new CreateIntProcVar(selfClass,"create__fpcvirtualclassmethod__",Class.class, int.class)).fpcDeepCopy(func);
        return func.invoke(algorithm);
    }

    /**
     * Same dispatch with an OID. The OID constructor throws 88081 for an OID outside its PKCS#1,
     * PSS and OAEP lists.
     */
    public static TElBuiltInRSAPublicKeyCrypto create(Class<? extends TElBuiltInPublicKeyCrypto> selfClass, byte[] oid)
            throws ClassNotFoundException {
        CreateBytesProcVar func = new CreateBytesProcVar();
        (new CreateBytesProcVar(selfClass,"create__fpcvirtualclassmethod__",Class.class, byte[].class)).fpcDeepCopy(func);
        return func.invoke(oid);
    }

    public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> selfClass) {
        return new TElBuiltInRSAPublicKeyCrypto();
    }

    public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> selfClass, int algorithm) {
        return new TElBuiltInRSAPublicKeyCrypto(algorithm);
    }

    public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> selfClass, byte[] oid) {
        return new TElBuiltInRSAPublicKeyCrypto(oid);
    }

    /**
     * Forwards to the base class with the same class argument. This class's own text is in the
     * __fpcvirtualclassmethod__ variant below.
     */
    protected static String getDescription(Class<? extends TElBuiltInPublicKeyCrypto> selfClass) {
        return TElBuiltInPublicKeyCrypto.getDescription(selfClass);
    }

    protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> selfClass) {
            return "Implements base RSA encrypting and signing functionality";
    }

    /**
     * Forwards to the base class like getDescription. The variant below returns this class's name.
     */
    protected static String getName(Class<? extends TElBuiltInPublicKeyCrypto> selfClass) {
        return TElBuiltInPublicKeyCrypto.getName(selfClass);
    }

    protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> selfClass) {
            return "RSA";
    }

    /**
     * Both isAlgorithmSupported overloads forward to the base class with selfClass. The
     * __fpcvirtualclassmethod__ variants hold the actual checks.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> selfClass, int algorithm) {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(selfClass,algorithm);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInPublicKeyCrypto> selfClass, byte[] oid)
            throws ClassNotFoundException {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(selfClass,oid);
    }

    /**
     * Worked example: for 9, 9 ^ 0x80000000 is -2147483639, which is not below -2147483644, but (9
     * - 7) ^ 0x80000000 is -2147483646, which is below -2147483642, so the result is true. For 5
     * and for any negative code both tests fail.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> selfClass, int algorithm) {
        // unsigned range checks: algorithms 0..3 and 7..12
        if (((algorithm ^ 0x80000000) < -2147483644) || ((0x80000000 ^ (algorithm - 7)) < -2147483642))
            return true;
        return false;
    }

    /**
     * True when the OID is byte-for-byte equal to one of the eleven listed RSA, hash-with-RSA, PSS
     * or OAEP OIDs.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInPublicKeyCrypto> selfClass, byte[] oid) {
        return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD2_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD5_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION2)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA224_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA256_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA384_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA512_RSAENCRYPTION)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAPSS)
                || SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAOAEP);
    }

    @Override
    public boolean getSupportsEncryption() {
        return FSupportsEncryption;
    }

    @Override
    public boolean getSupportsSigning() {
        return FSupportsSigning;
    }

    /**
     * Restores PKCS#1 defaults with both capabilities on. Each constructor calls this right after
     * super() and then sets FHashAlgorithm, FOID and, where needed, the type and flags, because
     * reset leaves FHashAlgorithm and FOID unchanged.
     */
    @Override
    protected void reset() {
        super.reset();
        FSupportsEncryption = true;
        FSupportsSigning = true;
        FInputIsHash = false;
        FUseAlgorithmPrefix = true;
        FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
        FSaltSize = 0;
        FHashFuncOID = SBUtils.emptyArray();
        FMGFAlgorithm = 0;
        FTrailerField = 0;
        FAutoVerifyCreatedSignatures = true;
    }

    @Override
    public void Destroy(){
        // The hash function is passed inside a one-element array so freeAndNil can replace the
        // reference, which is then stored back into the field before the base class is torn down.
        if (FHashFunction != null)
        {
            Object[] tmpobjarray0 = {FHashFunction};
            SBUtils.freeAndNil(tmpobjarray0);
            FHashFunction = (TElBuiltInHashFunction)tmpobjarray0[0];
        }
        super.Destroy();
    }

    /**
     * Accepts only a key whose getAlgorithm() returns 29697. Any other key raises error 88070, and
     * the key that was already set stays in place.
     */
    @Override
    public void setKeyMaterial(TElCustomCryptoKey value) {
        if (value.getAlgorithm() != 29697)
            throw new EElBuiltInCryptoProviderError(88070,"Bad key material");
        FKeyMaterial = value;
    }

    /**
     * Both flags are set to true before the switch, so moving from one restricted type to another
     * never leaves an old false behind. Ordinal 2 becomes signing-only with the PSS OID, ordinal 1
     * becomes encryption-only with the OAEP OID, and every other ordinal gets the plain
     * rsaEncryption OID. FHashAlgorithm and FHashFuncOID are left as they are.
     */
    public final void setCryptoType(TSBBuiltInRSAPublicKeyCryptoType value){
        FCryptoType = value;
        FSupportsEncryption = true;
        FSupportsSigning = true;
        switch ((value).fpcOrdinal())
        {
            case 2:
                FSupportsEncryption = false;
                FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS);
                break;
            case 1:
                FSupportsSigning = false;
                FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP);
                break;
            default:
                FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
                break;
        }
    }

    /**
     * Returns the key's anti-timing parameters only when four things all hold: the key's provider
     * is the built-in provider, the key is a TElBuiltInRSACryptoKey, that provider's options
     * enable timing-attack protection, and the parameters are initialized. Otherwise it returns
     * null, which every caller passes straight to SBRSA.
     */
    final TElRSAAntiTimingParams getAntiTimingParams(TElCustomCryptoKey key){
        if ((key.getCryptoProvider() instanceof TElBuiltInCryptoProvider) && (key instanceof TElBuiltInRSACryptoKey) && (((TElBuiltInCryptoProviderOptions) (((TElBuiltInCryptoProvider) (key.getCryptoProvider()))).getOptions())).getUseTimingAttackProtection() && ((TElBuiltInRSACryptoKey) (key)).FAntiTimingParams.getInitialized())
            return ((TElBuiltInRSACryptoKey) (key)).FAntiTimingParams;
        else
            return null;
    }

    /**
     * Looks for the alignment option in three places in order: the key's provider, then this
     * object's provider, then a default of true. For example, a null key and a provider that is
     * not built-in give true, so output is left-padded to the modulus length.
     */
    final boolean isAlignmentNeeded(TElCustomCryptoKey key){
        if ((key != null) && (key.getCryptoProvider() instanceof TElBuiltInCryptoProvider))
            return (((TElBuiltInCryptoProviderOptions) (((TElBuiltInCryptoProvider) (key.getCryptoProvider()))).getOptions())).getAlignEncryptedDataToKeyLength();
        else
        if ((FCryptoProvider instanceof TElBuiltInCryptoProvider))
            return (((TElBuiltInCryptoProviderOptions) (((TElBuiltInCryptoProvider) (FCryptoProvider))).getOptions())).getAlignEncryptedDataToKeyLength();
        else
            return true;
    }

    @Override
    public void signInit(boolean input_is_hash){
        if (!FSupportsSigning)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        if (!FKeyMaterial.getIsSecret())
            throw new EElBuiltInCryptoProviderError(88070,"Bad key material");
        FSpool = new byte[0];
        // The hash function is created from getUsedHashFunction at this point, so FOID,
        // FHashAlgorithm and the key must already be set before signInit.
        if (!FInputIsHash)
            FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(),FHardwareCryptoUsePolicy,null/*AProvider*/,null/*AKey*/);
    }

    @Override
    public void signUpdate(byte[] batch, int offset, int length){
        if (!FSupportsSigning)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        if (!FInputIsHash)
            FHashFunction.update(batch,offset,length);
        else
        {
            // Worked example: with 10 bytes already spooled and length 5, FSpool grows to 15 bytes
            // and the new batch is copied into positions 10 to 14.
            final int newSpoolLength =  FSpool != null ? FSpool.length : 0;
            FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool,new byte[newSpoolLength + length],false,true);
            byte[] tmpFSpool0 =  FSpool;
            SBBufferUtils.sbMove(batch,offset,tmpFSpool0,newSpoolLength,length);
        }
    }

    @Override
    public void signFinal(byte[][] output, int offset, int[] output_size){
        byte[] Hash = SBUtils.emptyArray();
        byte[] Signature = SBUtils.emptyArray();
        byte[] SigFormat = SBUtils.emptyArray();
        byte[] ND = SBUtils.emptyArray();
        if (!FSupportsSigning)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        byte[] dft = SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("",(short) 0));
        try
        {
            // FFinished is checked so that a second call, after a size query, copies the signature
            // already made instead of signing again with a hash function that has been freed.
            if (!FFinished)
            {
                if (!FInputIsHash)
                {
                    // finish() yields the digest, and the hash function is freed at once, so a new
                    // signInit is needed before signing again.
                    Hash = FHashFunction.finish();
                    Object[] tmpobjarray0 = {FHashFunction};
                    SBUtils.freeAndNil(tmpobjarray0);
                    FHashFunction = (TElBuiltInHashFunction)tmpobjarray0[0];
                }
                else
                {
                    // When the input is already a hash, the spooled bytes are copied into Hash so
                    // that the prefixing below works on a separate array.
                    Hash = (byte[]) system.fpc_setlength_dynarr_generic(Hash,new byte[FSpool != null ? FSpool.length : 0],false,true);
                    byte[] tmpFSpool0 =  FSpool;
                    SBBufferUtils.sbMove(tmpFSpool0,0,Hash,0,Hash != null ? Hash.length : 0);
                }
                // The secret key is exported in two passes. The first call, with an empty buffer,
                // reports the needed length in tmpND2, the buffer is sized to that, and the second
                // call fills it. NDLen is the length after the second call.
                byte[][] tmpND1 = new byte[][]{ND};
                int[] tmpND2 = new int[]{0};
                FKeyMaterial.exportSecret(tmpND1,0,tmpND2,null/*CVKs*/);
                ND = tmpND1[0];
                ND = (byte[]) system.fpc_setlength_dynarr_generic(ND,new byte[tmpND2[0]],false,true);
                tmpND1 = new byte[][]{ND};
                FKeyMaterial.exportSecret(tmpND1,0,tmpND2,null/*CVKs*/);
                ND = tmpND1[0];
                int NDLen = tmpND2[0];
                // Every type except ordinal 2 uses the PKCS#1 signature below, and ordinal 2 uses
                // PSS.
                if (FCryptoType.fpcOrdinal() != 2)
                {
                    // getKeyProp is given the PKCS#1 format as its fallback argument, and any
                    // other format stored in the key is rejected here.
                    SigFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                    if (!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    // With type ordinal 3, or when either prefix switch is off, the raw hash is
                    // signed without an algorithm identifier.
                    if ((getCryptoType().fpcOrdinal() != 3) && FUseAlgorithmPrefix && SBCryptoProvBuiltInPKI.algorithmPrefixNeeded())
                        Hash = SBCryptoProvBuiltInPKI.addAlgorithmPrefix(Hash,getUsedHashFunctionOID());
                    // An export of length 0 means the key has no secret part, which is reported as
                    // error 88098.
                    if (NDLen <= 0)
                        throw new EElBuiltInCryptoProviderError(88098,"Secret key not found");
                    // Two-pass signing: the first SBRSA.sign call reports the signature length in
                    // tmpSigLen2, Signature is sized to it, and only the second call's result is
                    // checked.
                    byte[][] tmpSignature1 = new byte[][]{Signature};
                    int[] tmpSigLen2 = new int[]{0};
                    SBRSA.sign(Hash,ND,tmpSignature1,tmpSigLen2,getAntiTimingParams(FKeyMaterial));
                    Signature = tmpSignature1[0];
                    Signature = (byte[]) system.fpc_setlength_dynarr_generic(Signature,new byte[tmpSigLen2[0]],false,true);
                    tmpSignature1 = new byte[][]{Signature};
                    boolean Verify = SBRSA.sign(Hash,ND,tmpSignature1,tmpSigLen2,getAntiTimingParams(FKeyMaterial));
                    Signature = tmpSignature1[0];
                    if (!Verify)
                        throw new EElBuiltInCryptoProviderError("Signing failed");
                    if (FAutoVerifyCreatedSignatures)
                    {
                        // The check uses a copy trimmed to tmpSigLen2, so any extra bytes in
                        // Signature are not part of what is validated.
                        byte[] tmpSignature2 = SBBufferUtils.cloneArray(Signature,0,tmpSigLen2[0]);
                        boolean SigValid = SBRSA.validateSignature(Hash,ND,tmpSignature2);
                        if (!SigValid)
                            throw new EElBuiltInCryptoProviderError("Signing failed");
                    }
                    // Worked example for alignment: with a 256-byte modulus and a 255-byte
                    // signature, one zero byte is put in front, so 256 bytes are written. Without
                    // alignment the 255 bytes are written as they are.
                    if (!isAlignmentNeeded(FKeyMaterial))
                        writeToOutput(Signature,0,tmpSigLen2[0]);
                    else
                    {
                        byte[] dbgM = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M),SBUtils.emptyArray());
                        if ((dbgM != null ? dbgM.length : 0) > tmpSigLen2[0])
                        {
                            Signature = SBBufferUtils.prefixByteArray(SBBufferUtils.cloneArray(Signature,0,tmpSigLen2[0]),(dbgM != null ? dbgM.length : 0) - tmpSigLen2[0],(byte)0);
                            tmpSigLen2[0] = Signature != null ? Signature.length : 0;
                        }
                        writeToOutput(Signature,0,tmpSigLen2[0]);
                    }
                }
                else
                {
                    // PSS signing accepts a key stored in either PKCS#1 or PSS format.
                    SigFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                    if ((!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS)))
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    if (NDLen <= 0)
                        throw new EElBuiltInCryptoProviderError(88098,"Secret key not found");
                    // Each PSS parameter uses this object's field unless that field has its unset
                    // value, in which case it reads the key: the hash when it is 32767, the salt
                    // when it is 0, the trailer when it is 0 (falling back to 1), and the MGF when
                    // it is 0 (falling back to the OID of algorithm 513).
                    int HashAlg = FHashAlgorithm == 32767 ? SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM),SBUtils.emptyArray())) : FHashAlgorithm;
                    int SaltLen = FSaltSize == 0 ? SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE),dft),0) : FSaltSize;
                    int TField = FTrailerField == 0 ? SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD),null),1) : FTrailerField;
                    int MGFAlg = FMGFAlgorithm == 0 ? SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM),SBConstants.getOIDByAlgorithm(513)),false) : FMGFAlgorithm;
                    // Worked example: a trailer of 2 with MGF 513 throws 88083 with "2/513" in the
                    // message. An MGF that isConsistentMGF rejects for the chosen hash fails the
                    // same way.
                    if ((TField != 1) || !SBCryptoProvBuiltInPKI.isConsistentMGF(MGFAlg,HashAlg))
                        throw new EElBuiltInCryptoProviderError(88083,"Unsupported property value (%s)", SBStrUtils.intToStr(TField) + "/" + SBStrUtils.intToStr(MGFAlg));
                    Signature = SBUtils.emptyArray();
                    byte[][] tmpSignature3 = new byte[][]{Signature};
                    int[] tmpSigLen4 = new int[]{0};
                    // Two-pass PSS signing as above. This branch neither checks the signature nor
                    // pads it to the modulus length before writing it.
                    SBRSA.signPSS(Hash,0/*HashOffs*/,Hash != null ? Hash.length : 0,HashAlg,SaltLen,ND,0/*NOffs*/,NDLen,tmpSignature3,0/*SigOffs*/,tmpSigLen4,getAntiTimingParams(FKeyMaterial));
                    Signature = tmpSignature3[0];
                    Signature = (byte[]) system.fpc_setlength_dynarr_generic(Signature,new byte[tmpSigLen4[0]],false,true);
                    tmpSignature3 = new byte[][]{Signature};
                    boolean Verify = SBRSA.signPSS(Hash,0/*HashOffs*/,Hash != null ? Hash.length : 0,HashAlg,SaltLen,ND,0/*NOffs*/,NDLen,tmpSignature3,0/*SigOffs*/,tmpSigLen4,getAntiTimingParams(FKeyMaterial));
                    Signature = tmpSignature3[0];
                    if (!Verify)
                        throw new EElBuiltInCryptoProviderError("Signing failed");
                    writeToOutput(Signature,0,tmpSigLen4[0]);
                }
                FFinished = true;
            }
            // When output goes to a stream, writeToOutput has already delivered the data and
            // nothing is copied here.
            if (!FOutputIsStream)
            {
                if ((output[0] != null ? output[0].length : 0) != 0)
                {
                    // Worked example: a 256-byte signature with output_size[0] of 128 throws 88080
                    // and leaves output[0] unchanged.
                    if ((FOutput != null ? FOutput.length : 0) > output_size[0])
                        throw new EElBuiltInCryptoProviderError(88080,"Buffer too small");
                    output_size[0] = FOutput != null ? FOutput.length : 0;
                    SBBufferUtils.sbMove(FOutput,0,output[0],offset,output_size[0]);
                }
                else
                    output_size[0] = FOutput != null ? FOutput.length : 0;
            }
        }
        finally
        {
            // The temporary arrays, including the exported secret key in ND, are released in
            // finally so that they are also cleared when signing throws.
            SBUtils.releaseArray(new byte[][]{Hash});
            SBUtils.releaseArray(new byte[][]{Signature});
            SBUtils.releaseArray(new byte[][]{SigFormat});
            SBUtils.releaseArray(new byte[][]{ND});
        }
    }

    @Override
    public void encryptInit(){
        if (!FSupportsEncryption)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        FSpool = new byte[0];
    }

    @Override
    public void encryptUpdate(byte[] batch, int offset, int length){
        if (!FSupportsEncryption)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        final int newSpoolLength =  FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool,new byte[newSpoolLength + length],false,true);
        byte[] tmpFSpool0 =  FSpool;
        SBBufferUtils.sbMove(batch,offset,tmpFSpool0,newSpoolLength,length);
    }

    @Override
    public void encryptFinal(){
        byte[] Ciphertext = SBUtils.emptyArray();
        byte[] SigFormat = SBUtils.emptyArray();
        byte[] dbgN = SBUtils.emptyArray();
        byte[] dbgE = SBUtils.emptyArray();
        byte[] label = SBUtils.emptyArray();
        if (!FSupportsEncryption)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        try
        {
            label = SBUtils.emptyArray();
            // Every type except ordinal 1 takes the PKCS#1 branch, which needs a PKCS#1-format
            // key.
            if (FCryptoType.fpcOrdinal() != 1)
            {
                SigFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                if (!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))
                    throw new EElBuiltInCryptoProviderError("Invalid key material type");
                dbgN = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M),SBUtils.emptyArray());
                dbgE = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E),SBUtils.emptyArray());
                // Two-pass encryption: the first call reports the ciphertext length in
                // tmpdecryptLen, the array is sized to it, and only the second call's result is
                // checked.
                byte[][] tmpCiphertext0 = new byte[][]{Ciphertext};
                int[] tmpdecryptLen = new int[]{0};
                SBRSA.encrypt(FSpool,dbgN,dbgE,tmpCiphertext0,tmpdecryptLen);
                Ciphertext = tmpCiphertext0[0];
                Ciphertext = (byte[]) system.fpc_setlength_dynarr_generic(Ciphertext,new byte[tmpdecryptLen[0]],false,true);
                tmpCiphertext0 = new byte[][]{Ciphertext};
                boolean Verify = SBRSA.encrypt(FSpool,dbgN,dbgE,tmpCiphertext0,tmpdecryptLen);
                Ciphertext = tmpCiphertext0[0];
                if (!Verify)
                    throw new EElBuiltInCryptoProviderError("Encryption failed");
                // Alignment works as in signFinal: a ciphertext shorter than the modulus is
                // left-padded with zero bytes up to the modulus length.
                if (!isAlignmentNeeded(FKeyMaterial))
                    writeToOutput(Ciphertext,0,tmpdecryptLen[0]);
                else
                {
                    if ((dbgN != null ? dbgN.length : 0) > tmpdecryptLen[0])
                    {
                        Ciphertext = SBBufferUtils.prefixByteArray(SBBufferUtils.cloneArray(Ciphertext,0,tmpdecryptLen[0]),(dbgN != null ? dbgN.length : 0) - tmpdecryptLen[0],(byte)0);
                        tmpdecryptLen[0] = Ciphertext != null ? Ciphertext.length : 0;
                    }
                    writeToOutput(Ciphertext,0,tmpdecryptLen[0]);
                }
            }
            else
            {
                // The OAEP branch accepts keys in PKCS#1 or OAEP format and reads the label from
                // the key's string-label property, falling back to an empty array.
                SigFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                if ((!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP)))
                    throw new EElBuiltInCryptoProviderError("Invalid key material type");
                int oaepLen = 0;
                label = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL),SBUtils.emptyArray());
                // When FHashAlgorithm is 32767, the OAEP hash is taken from the key's MGF property
                // through hashAlgorithmByMGF1.
                int HashAlg = FHashAlgorithm == 32767 ? SBConstants.hashAlgorithmByMGF1(SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM),SBUtils.emptyArray()),false)) : FHashAlgorithm;
                dbgN = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M),SBUtils.emptyArray());
                dbgE = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E),SBUtils.emptyArray());
                int[] tmpoaeplen0 = new int[]{0};
                // Two-pass OAEP: the first call only reports the length in tmpoaeplen0, Ciphertext
                // is sized to it, and the second call fills it. The result is written without
                // alignment padding.
                SBRSA.encryptOAEP(FSpool,0/*spOffc*/,FSpool != null ? FSpool.length : 0,dbgN,0/*nOffc*/,dbgN != null ? dbgN.length : 0,dbgE,0/*eOffc*/,dbgE != null ? dbgE.length : 0,label,0/*lbOffc*/,label != null ? label.length : 0,HashAlg,Ciphertext,0/*sgOffc*/,tmpoaeplen0);
                oaepLen = tmpoaeplen0[0];
                Ciphertext = (byte[]) system.fpc_setlength_dynarr_generic(Ciphertext,new byte[oaepLen],false,true);
                boolean Verify = SBRSA.encryptOAEP(FSpool,0/*spOffc*/,FSpool != null ? FSpool.length : 0,dbgN,0/*nOffc*/,dbgN != null ? dbgN.length : 0,dbgE,0/*eOffc*/,dbgE != null ? dbgE.length : 0,label,0/*lbOffc*/,label != null ? label.length : 0,HashAlg,Ciphertext,0/*sgOffc*/,tmpoaeplen0);
                oaepLen = tmpoaeplen0[0];
                if (!Verify)
                    throw new EElBuiltInCryptoProviderError("Encryption failed");
                byte[] tmpCiphertext1 = Ciphertext;
                int tmpoaeplen2 = oaepLen;
                writeToOutput(tmpCiphertext1,0,tmpoaeplen2);
            }
        }
        finally
        {
            // Releases the temporary arrays even when encryption throws.
            SBUtils.releaseArray(new byte[][]{Ciphertext});
            SBUtils.releaseArray(new byte[][]{label});
            SBUtils.releaseArray(new byte[][]{SigFormat});
            SBUtils.releaseArray(new byte[][]{dbgN});
            SBUtils.releaseArray(new byte[][]{dbgE});
        }
    }

    @Override
    public void decryptInit(){
        if (!FSupportsEncryption)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        if (!FKeyMaterial.getIsSecret())
            throw new EElBuiltInCryptoProviderError(88070,"Bad key material");
        FSpool = new byte[0];
    }

    @Override
    public void decryptUpdate(byte[] batch, int offset, int length){
        if (!FSupportsEncryption)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        final int newSpoolLength =  FSpool != null ? FSpool.length : 0;
        FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool,new byte[newSpoolLength + length],false,true);
        byte[] tmpFSpool0 =  FSpool;
        SBBufferUtils.sbMove(batch,offset,tmpFSpool0,newSpoolLength,length);
    }

    @Override
    public void decryptFinal(){
        byte[] Plaintext = SBUtils.emptyArray();
        byte[] SCopy = SBUtils.emptyArray();
        byte[] SigFormat = SBUtils.emptyArray();
        byte[] label = SBUtils.emptyArray();
        byte[] PK = SBUtils.emptyArray();
        if (!FSupportsEncryption)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        try
        {
            // The spool is copied into SCopy, and the SBRSA calls read that copy instead of
            // FSpool.
            SCopy = (byte[]) system.fpc_setlength_dynarr_generic(SCopy,new byte[FSpool != null ? FSpool.length : 0],false,true);
            byte[] tmpFSpool0 =  FSpool;
            SBBufferUtils.sbMove(tmpFSpool0,0,SCopy,0,FSpool != null ? FSpool.length : 0);
            // Two-pass export of the secret key. After the second call, tmpdecryptLen[0] holds its
            // length, and 0 leads to error 88098 below.
            byte[][] tmpPK1 = new byte[][]{PK};
            int[] tmpdecryptLen = new int[]{0};
            FKeyMaterial.exportSecret(tmpPK1,0,tmpdecryptLen,null/*CVKs*/);
            PK = tmpPK1[0];
            PK = (byte[]) system.fpc_setlength_dynarr_generic(PK,new byte[tmpdecryptLen[0]],false,true);
            tmpPK1 = new byte[][]{PK};
            FKeyMaterial.exportSecret(tmpPK1,0,tmpdecryptLen,null/*CVKs*/);
            PK = tmpPK1[0];
            if (FCryptoType.fpcOrdinal() == 1)
            {
                SigFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                if ((!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP)))
                    throw new EElBuiltInCryptoProviderError("Invalid key material type");
                // Here the label fallback is null rather than an empty array, and its length is
                // then taken as 0.
                label = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL),null);
                if (tmpdecryptLen[0] > 0)
                {
                    // When FHashAlgorithm is 32767, the hash is derived from the key's MGF
                    // property, the same way as in encryptFinal.
                    int HashAlg = FHashAlgorithm == 32767 ? SBConstants.hashAlgorithmByMGF1(SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM),SBUtils.emptyArray()),false)) : FHashAlgorithm;
                    byte[][] tmpPlaintext0 = new byte[][]{Plaintext};
                    int[] tmpdecryptLen4 = new int[]{0};
                    // Two-pass OAEP decryption: the first call reports the plaintext length in
                    // tmpdecryptLen4, and only the second call's result decides success.
                    SBRSA.decryptOAEP(SCopy,0/*spOffc*/,SCopy != null ? SCopy.length : 0,PK,0/*nOffc*/,tmpdecryptLen[0],label,0/*lbOffc*/,label != null ? label.length : 0,HashAlg,tmpPlaintext0,0/*sgOffc*/,tmpdecryptLen4,getAntiTimingParams(FKeyMaterial));
                    Plaintext = tmpPlaintext0[0];
                    Plaintext = (byte[]) system.fpc_setlength_dynarr_generic(Plaintext,new byte[tmpdecryptLen4[0]],false,true);
                    tmpPlaintext0 = new byte[][]{Plaintext};
                    boolean Decrypted =  SBRSA.decryptOAEP(SCopy,0/*spOffc*/,SCopy != null ? SCopy.length : 0,PK,0/*nOffc*/,tmpdecryptLen[0],label,0/*lbOffc*/,label != null ? label.length : 0,HashAlg,tmpPlaintext0,0/*sgOffc*/,tmpdecryptLen4,getAntiTimingParams(FKeyMaterial));
                    Plaintext = tmpPlaintext0[0];
                    if (!Decrypted)
                        throw new EElBuiltInCryptoProviderError("Decryption failed");
                    byte[] tmpPK10 =  Plaintext;
                    int TmpPKdecryptLen = tmpdecryptLen4[0];
                    // An empty plaintext is not an error; it only means nothing is written.
                    if (TmpPKdecryptLen > 0)
                    {   
                        writeToOutput(tmpPK10,0,TmpPKdecryptLen);    
                    }
                }
                else
                    throw new EElBuiltInCryptoProviderError(88098,"Secret key not found");
            }
            else
            {
                // The PKCS#1 branch requires a PKCS#1-format key.
                SigFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
                if (!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))
                    throw new EElBuiltInCryptoProviderError("Invalid key material type");
                if (tmpdecryptLen[0] > 0)
                {
                    byte[][] tmpPlaintext1 = new byte[][]{Plaintext};
                    int[] tmpdecryptLen5 = new int[]{0};
                    // Two-pass PKCS#1 decryption with the same length-then-fill pattern and the
                    // same anti-timing parameters.
                    SBRSA.decrypt(SCopy,PK,tmpPlaintext1,tmpdecryptLen5,getAntiTimingParams(FKeyMaterial));
                    Plaintext = tmpPlaintext1[0];
                    Plaintext = (byte[]) system.fpc_setlength_dynarr_generic(Plaintext,new byte[tmpdecryptLen5[0]],false,true);
                    tmpPlaintext1 = new byte[][]{Plaintext};
                    boolean Decrypted = SBRSA.decrypt(SCopy,PK,tmpPlaintext1,tmpdecryptLen5,getAntiTimingParams(FKeyMaterial));
                    Plaintext = tmpPlaintext1[0];
                    if (!Decrypted)
                        throw new EElBuiltInCryptoProviderError("Decryption failed");
                    byte[] tmpPK12 =  Plaintext;
                    int TmpPKdecryptLen = tmpdecryptLen5[0];
                    if (TmpPKdecryptLen > 0)
                        writeToOutput(tmpPK12,0,TmpPKdecryptLen);
                }
                else
                    throw new EElBuiltInCryptoProviderError(88098,"Secret key not found");
            }
        }
        finally
        {
            // The exported private key in PK and the copy of the ciphertext are released in
            // finally on every path.
            SBUtils.releaseArray(new byte[][]{Plaintext});
            SBUtils.releaseArray(new byte[][]{SCopy});
            SBUtils.releaseArray(new byte[][]{label});
            SBUtils.releaseArray(new byte[][]{SigFormat});
            SBUtils.releaseArray(new byte[][]{PK});
        }
    }

    @Override
    public void verifyInit(boolean input_is_hash, byte[] batch, int offset, int length){
        byte[] Ciphertext = SBUtils.emptyArray();
        byte[] HashFuncOID = SBUtils.emptyArray();
        byte[] appendix = SBUtils.emptyArray();
        byte[] Message = SBUtils.emptyArray();
        byte[] Signature = SBUtils.emptyArray();
        byte[] SigFormat = SBUtils.emptyArray();
        byte[] dbgN = SBUtils.emptyArray();
        byte[] dbgE = SBUtils.emptyArray();
        if (!FSupportsSigning)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        // Verification needs the public part of the key.
        if (!FKeyMaterial.getIsPublic())
            throw new EElBuiltInCryptoProviderError(88070,"Bad key material");
        try
        {
            Message = (byte[]) system.fpc_setlength_dynarr_generic(Message,new byte[length],false,true);
            SBBufferUtils.sbMove(batch,offset,Message,0,length);
            Ciphertext = SBUtils.emptyArray();
            HashFuncOID = SBUtils.emptyArray();
            appendix = SBUtils.emptyArray();
            // The spool is cleared so that verifyUpdate in input-is-hash mode starts empty.
            FSpool = new byte[0];
            SigFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
            switch ((getCryptoType()).fpcOrdinal())
            {
                case 0:
                case 3:
                {
                    // Ordinals 0 and 3 both need a PKCS#1-format key.
                    if (!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    Signature = (byte[]) system.fpc_setlength_dynarr_generic(Signature,new byte[length],false,true);
                    SBBufferUtils.sbMove(Message,0,Signature,0,length);
                    // The signature is opened with the public modulus and exponent in two passes.
                    // No anti-timing parameters are passed, because only public values are used.
                    dbgN = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M),SBUtils.emptyArray());
                    dbgE = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E),SBUtils.emptyArray());
                    byte[][] tmpCiphertext0 = new byte[][]{Ciphertext};
                    int[] tmpdecryptLen = new int[]{0};
                    SBRSA.decrypt(Signature,dbgN,dbgE,tmpCiphertext0,tmpdecryptLen,null);
                    Ciphertext = tmpCiphertext0[0];
                    Ciphertext = (byte[]) system.fpc_setlength_dynarr_generic(Ciphertext,new byte[tmpdecryptLen[0]],false,true);
                    tmpCiphertext0 = new byte[][]{Ciphertext};
                    boolean Verify = SBRSA.decrypt(Signature,dbgN,dbgE,tmpCiphertext0,tmpdecryptLen,null);
                    Ciphertext = tmpCiphertext0[0];
                    // If opening the signature fails, FSignature is emptied before the
                    // invalid-signature error, so it keeps nothing from an earlier verification.
                    if (!Verify)
                    {
                        FSignature = new byte[0];
                        throw new EElCryptoProviderInvalidSignatureError("Invalid signature");
                    }
                    // Trims the recovered block to the length the second decrypt call reported.
                    Ciphertext = (byte[]) system.fpc_setlength_dynarr_generic(Ciphertext,new byte[tmpdecryptLen[0]],false,true);
                    // With ordinal 3 the recovered block is compared as it is. Other ordinals
                    // either strip a DER prefix or, with prefixing off, take the hash OID from the
                    // settings.
                    if (getCryptoType().fpcOrdinal() != 3)
                    {
                        if (!getUseAlgorithmPrefix())
                            HashFuncOID = getUsedHashFunctionOID();
                        else
                        {
                            byte[][] tmpz1 = new byte[][]{HashFuncOID};
                            byte[][] tmpHash1 = new byte[][]{appendix};
                            // removeAlgorithmPrefix returns the digest and sets the OID found in
                            // the prefix. It throws "Bad signature formatting" if the block does
                            // not have that structure.
                            Ciphertext = removeAlgorithmPrefix(Ciphertext,tmpz1,tmpHash1);
                            HashFuncOID = tmpz1[0];
                            appendix = tmpHash1[0];
                            int HFAlg = SBConstants.getHashAlgorithmByOID(HashFuncOID);
                            // If the OID is not a hash OID, it is read as a signature-algorithm
                            // OID and mapped to that algorithm's hash. An OID unknown to both
                            // lookups stays at 32767.
                            if (HFAlg == 32767)
                            {
                                HFAlg = SBConstants.getSigAlgorithmByOID(HashFuncOID);
                                if (HFAlg != 32767)
                                    HFAlg = SBConstants.getHashAlgorithmBySigAlgorithm(HFAlg);
                            }
                            // An unset FHashAlgorithm adopts the hash found in the signature and
                            // keeps it for later operations on this object. A hash set beforehand
                            // must match, or the error names the code that was found.
                            if (FHashAlgorithm == 32767)
                                FHashAlgorithm = HFAlg;
                            else
                            if (FHashAlgorithm != HFAlg)
                                throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Hash algorithm mismatch (%d)",new Object[]{Integer.valueOf(HFAlg)}));
                        }
                    }
                    FSignature = (byte[]) system.fpc_setlength_dynarr_generic(FSignature,new byte[Ciphertext != null ? Ciphertext.length : 0],false,true);
                    byte[] tmpFSignature2 =  Ciphertext;
                    SBBufferUtils.sbMove(tmpFSignature2,0,FSignature,0,Ciphertext != null ? Ciphertext.length : 0);
                }
                break;
                // PSS cannot be checked until the message hash is known, so the raw signature is
                // stored and the check runs in verifyFinal.
                case 2:
                {
                    if ((!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBBufferUtils.compareContent(SigFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS)))
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    FSignature = (byte[]) system.fpc_setlength_dynarr_generic(FSignature,new byte[length],false,true);
                    SBBufferUtils.sbMove(Message,0,FSignature,0,length);
                    HashFuncOID = getUsedHashFunctionOID();
                }
                break;
                default:
                    throw new EElBuiltInCryptoProviderError("Encryption type");
            }
            // The hash function is built from the OID found above. Calling verifyUpdate in hashing
            // mode without verifyInit would therefore use a null FHashFunction and fail with a
            // NullPointerException.
            if (!FInputIsHash)
                FHashFunction = new TElBuiltInHashFunction(HashFuncOID,FHardwareCryptoUsePolicy,null/*AProvider*/,null/*Akey*/);
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Ciphertext});
            SBUtils.releaseArray(new byte[][]{HashFuncOID});
            SBUtils.releaseArray(new byte[][]{appendix});
            SBUtils.releaseArray(new byte[][]{Message});
            SBUtils.releaseArray(new byte[][]{Signature});
            SBUtils.releaseArray(new byte[][]{SigFormat});
            SBUtils.releaseArray(new byte[][]{dbgN});
            SBUtils.releaseArray(new byte[][]{dbgE});
        }
    }

    @Override
    public void verifyUpdate(byte[] chunk, int offset, int length){
        if (!FInputIsHash)
            FHashFunction.update(chunk,offset,length);
        else
        {
            final int newLength =  FSpool != null ? FSpool.length : 0;
            FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool,new byte[newLength + length],false,true);
            byte[] tmpFSpool0 =  FSpool;
            SBBufferUtils.sbMove(chunk,offset,tmpFSpool0,newLength,length);
        }
    }

    @Override
    public int verifyFinal(){
        int Result = 0;
        byte[] Hash = SBUtils.emptyArray();
        byte[] KeyFormat = SBUtils.emptyArray();
        byte[] dbgN = SBUtils.emptyArray();
        byte[] dbgE = SBUtils.emptyArray();
        byte[] dbgMGF = SBUtils.emptyArray();
        if (!FSupportsSigning)
            throw new EElBuiltInCryptoProviderError(88067,"Unsupported operation");
        byte[] dft = SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("",(short) 0));
        try
        {
            if (!FInputIsHash)
            {
                // The hash function is freed right after finish(), so another verification needs a
                // new verifyInit.
                Hash = FHashFunction.finish();
                Object[] tmpobjarray0 = {FHashFunction};
                SBUtils.freeAndNil(tmpobjarray0);
                FHashFunction = (TElBuiltInHashFunction)tmpobjarray0[0];
            }
            else
            {
                Hash = (byte[]) system.fpc_setlength_dynarr_generic(Hash,new byte[FSpool != null ? FSpool.length : 0],false,true);
                byte[] tmpFSpool0 =  FSpool;
                SBBufferUtils.sbMove(tmpFSpool0,0,Hash,0,FSpool != null ? FSpool.length : 0);
            }
            KeyFormat = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT),TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
            switch ((getCryptoType()).fpcOrdinal())
            {
                case 0:
                case 3:
                    if (!SBBufferUtils.compareContent(KeyFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    // Worked example: a 32-byte computed hash equal to a 32-byte FSignature gives
                    // 0. An empty FSignature, left by a failed verifyInit, or a length mismatch
                    // such as 20 against 32, gives 1.
                    if (((FSignature != null ? FSignature.length : 0) > 0) &&
                        ((Hash != null ? Hash.length : 0) == FSignature.length) &&
                        SBBufferUtils.compareMem(Hash,0/*Offs*/,FSignature,0/*SigOffs*/,Hash != null ? Hash.length : 0))
                        Result = 0;
                    else
                        Result = 1;
                    break;
                case 2:
                {
                    if  (!SBBufferUtils.compareContent(KeyFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1) &&
                        (!SBBufferUtils.compareContent(KeyFormat,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS)))
                        throw new EElBuiltInCryptoProviderError("Invalid key material type");
                    int HashAlg;
                    // The PSS hash comes from the getter unless that returns 32767, in which case
                    // the key's hash-algorithm property is used.
                    if  (getHashAlgorithm() != 32767)
                        HashAlg = getHashAlgorithm();
                    else
                    {
                        byte[] keyHashAlg = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM),SBUtils.emptyArray());
                        HashAlg = SBConstants.getHashAlgorithmByOID(keyHashAlg);
                    }
                    // A salt size of 0 here means the key's salt-size property is read.
                    int SaltLen = FSaltSize != 0 ? FSaltSize :
                        SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE),
                            dft), 0);

                    int MGFAlg;
                    // When FMGFAlgorithm is 0 and the key has no MGF property, 513 is used.
                    if  (FMGFAlgorithm == 0)
                    {
                        dbgMGF = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM),SBUtils.emptyArray());
                        // 513 is the default MGF algorithm when the key has none
                        MGFAlg = ((dbgMGF != null ? dbgMGF.length : 0) > 0) ? SBConstants.getAlgorithmByOID(dbgMGF,false) : 513;
                    }
                    else
                    {
                        MGFAlg = FMGFAlgorithm;
                    }

                    int TField;
                    // The trailer comes from the key when FTrailerField is 0. A missing or empty
                    // property gives 1, the only value the check below accepts.
                    if  (FTrailerField == 0)
                    {
                        dbgMGF = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD),null);
                        TField = ((dbgMGF != null ? dbgMGF.length : 0) > 0) ? SBCryptoProvUtils.getIntegerPropFromBuffer(dbgMGF,0) : 1;
                    }
                    else
                    {
                        TField = FTrailerField;
                    }

                    if  ((TField != 1) || !SBCryptoProvBuiltInPKI.isConsistentMGF(MGFAlg,HashAlg))
                        throw new EElBuiltInCryptoProviderError(88083,"Unsupported property value (%s)", SBStrUtils.intToStr(TField) + "/" + SBStrUtils.intToStr(MGFAlg));
                    dbgN = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M),SBUtils.emptyArray());
                    dbgE = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E),SBUtils.emptyArray());
                    // verifyPSS is given the computed hash, the public modulus and exponent and
                    // the stored signature. A true result is mapped to 0 and a false one to 1.
                    Result = SBRSA.verifyPSS(Hash,0/*HashOffs*/,Hash != null ? Hash.length : 0,HashAlg,SaltLen,
                        dbgN,0/*NOffs*/,dbgN != null ? dbgN.length : 0,
                        dbgE,0/*EOfs*/,dbgE != null ? dbgE.length : 0,
                        FSignature,0/*SigOffs*/,FSignature != null ? FSignature.length : 0) ? 0 : 1;
                }
                break;

                // Any type other than ordinals 0, 2 and 3 throws 88081.
                default:
                    throw new EElBuiltInCryptoProviderError(88081,"Unsupported algorithm (%s)", "");
            }
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{Hash});
            SBUtils.releaseArray(new byte[][]{KeyFormat});
            SBUtils.releaseArray(new byte[][]{dbgN});
            SBUtils.releaseArray(new byte[][]{dbgE});
            SBUtils.releaseArray(new byte[][]{dbgMGF});
        }

        return Result;
    }

    @Override
    public long estimateOutputSize(byte[] batch, long batch_size, long key_size, TSBBuiltInPublicKeyOperation operation){
        // Operation ordinals 2 and 4 are refused for type ordinals 0 and 2, and allowed for the
        // other types.
        if ((operation.fpcOrdinal() == 2) || (operation.fpcOrdinal() == 4))
        {
            switch ((getCryptoType()).fpcOrdinal())
            {
                case 0:
                case 2:
                    throw new EElBuiltInCryptoProviderError("Only detached signing supported");
                    default:
                    break;
            }
        }
        int inputSize = (int) key_size;
        byte[] dbgN = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M),SBUtils.emptyArray());
        // The XOR test is an unsigned check that matches operation ordinals 0 and 1. Example: a
        // 128-byte modulus with key_size 129 throws "Input too long" for those operations.
        if (((operation.fpcOrdinal() ^ 0x80000000) < -2147483646) &&
            ((dbgN != null ? dbgN.length : 0) < inputSize))
            throw new EElBuiltInCryptoProviderError("Input too long");
        // For operation ordinal 2 with input-is-hash, 11 bytes of headroom are required. With a
        // 256-byte modulus, key_size 245 passes, while 246 fails because 256 - 11 = 245 is less
        // than 246.
        if ((operation.fpcOrdinal() == 2) && (getInputIsHash()))
        {
            if ((dbgN != null ? dbgN.length : 0) - 11 < inputSize)
                throw new EElBuiltInCryptoProviderError("Input too long");
        }
        long Result = dbgN != null ? dbgN.length : 0;
        SBUtils.releaseArray(new byte[][]{dbgN});
        return Result;
    }

    /**
     * Returns FHashAlgorithm when it is set. Otherwise it derives a hash code from the type and
     * FOID, and returns 32767 when nothing matches.
     */
    final int getUsedHashFunction(){
        int Result = FHashAlgorithm;
        if (FHashAlgorithm == 32767)
            switch ((getCryptoType()).fpcOrdinal())
            {
                // Type ordinal 2 with a PSS or OAEP OID takes its hash from the key's hash
                // property. Without key material it returns 28929. Any other OID with this type
                // gives 32767.
                case 2:
                    if (SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_RSAPSS) || SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_RSAOAEP))
                    {
                        if (FKeyMaterial != null)
                            Result = SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM),SBUtils.emptyArray()));
                        else
                            Result = 28929;
                    }
                    else
                        Result = 32767;
                    break;
                // Every other type maps FOID through the chain below. Both rsaEncryption and the
                // two SHA-1 OIDs give 28929, and unlisted OIDs give 32767.
                default:
                    if (SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_RSAENCRYPTION))
                        Result = 28929;
                    else
                    if (SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_MD2_RSAENCRYPTION))
                        Result = 28931;
                    else
                    if (SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_MD5_RSAENCRYPTION))
                        Result = 28930;
                    else
                    if (SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_SHA1_RSAENCRYPTION) || SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_SHA1_RSAENCRYPTION2))
                        Result = 28929;
                    else
                    if (SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_SHA224_RSAENCRYPTION))
                        Result = 28935;
                    else
                    if (SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_SHA256_RSAENCRYPTION))
                        Result = 28932;
                    else
                    if (SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_SHA384_RSAENCRYPTION))
                        Result = 28933;
                    else
                    if (SBBufferUtils.compareContent(FOID,SBConstants.SB_OID_SHA512_RSAENCRYPTION))
                        Result = 28934;
                    else
                        Result = 32767;
                    break;
            }
        return Result;
    }

    /**
     * An explicit FHashFuncOID takes priority and is returned as a copy, so callers cannot change
     * the stored value. Otherwise the OID is looked up from getUsedHashFunction, which can depend
     * on the key.
     */
    final byte[] getUsedHashFunctionOID(){
        if ((FHashFuncOID != null ? FHashFuncOID.length : 0) <= 0)
        {
            return SBConstants.getOIDByHashAlgorithm(getUsedHashFunction());
        }
        else
        {
            return SBBufferUtils.cloneArray(FHashFuncOID);
        }
    }

    /**
     * Parses a DER block shaped as a SEQUENCE holding a SEQUENCE (OID plus an optional second
     * element) and an OCTET STRING. It returns the octet content as the digest, puts the OID into
     * hash_oid[0] and puts the encoded second element, or an empty array, into appendix[0].
     */
    final byte[] removeAlgorithmPrefix(byte[] batch, byte[][] hash_oid, byte[][] appendix)
    {
        byte[] Result = SBUtils.emptyArray();
        byte[] Seq = SBUtils.emptyArray();
        boolean PrefixValid = false;
        TElASN1ConstrainedTag asn1tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            // If the buffer does not parse or the nesting is different, PrefixValid stays false
            // and the method throws after the tag has been freed.
            if (asn1tag.loadFromBuffer(batch,0/*Offset*/,batch != null ? batch.length : 0))
            {
                // 48 = SEQUENCE, 4 = OCTET STRING, 6 = OBJECT IDENTIFIER
                if ((asn1tag.getCount() == 1) && (asn1tag.getField(0).checkType((byte) 48,true)))
                {
                    // A SEQUENCE that is not held as a constrained tag is reported as 88070
                    // "Invalid secret key", not as a formatting error.
                    if (!(asn1tag.getField(0) instanceof TElASN1ConstrainedTag))
                        throw new EElCryptoKeyError(88070,"Invalid secret key");
                    TElASN1ConstrainedTag prefixTag = (TElASN1ConstrainedTag)asn1tag.getField(0);
                    if ((prefixTag.getCount() == 2) &&
                        (prefixTag.getField(0).checkType((byte) 48,true)) &&
                        (prefixTag.getField(1).checkType((byte) 4,false)))
                    {
                        Seq =
                            ((TElASN1SimpleTag)(prefixTag.getField(1))).getContent();

                        if (!(prefixTag.getField(0) instanceof TElASN1ConstrainedTag))
                            throw new EElCryptoKeyError(88070,"Invalid secret key");
                        TElASN1ConstrainedTag hashNodeTag = (TElASN1ConstrainedTag)prefixTag.getField(0);
                        // An algorithm element with zero fields, or with a first field that is not
                        // an OID, leaves PrefixValid false.
                        if ((hashNodeTag.getCount() <= 2) &&
                            (hashNodeTag.getField(0).checkType((byte) 6,false)))
                        {
                            hash_oid[0] =
                                ((TElASN1SimpleTag)(hashNodeTag.getField(0))).getContent();
                            if (hashNodeTag.getCount() != 2)
                                appendix[0] = new byte[0];
                            else
                            {
                                // The second element is saved in two passes: the first reports its
                                // length in tmpIteratorLen, appendix[0] is sized to it, and the
                                // second fills it. The array is then trimmed to the final length.
                                byte[][] iterator = new byte[][]{appendix[0]};
                                int[] tmpIteratorLen = new int[]{0};

                                hashNodeTag.getField(1).saveToBuffer(iterator,tmpIteratorLen);
                                appendix[0] = iterator[0];
                                appendix[0] = (byte[]) system.fpc_setlength_dynarr_generic(appendix[0],new byte[tmpIteratorLen[0]],false,true);
                                iterator = new byte[][]{appendix[0]};
                                hashNodeTag.getField(1).saveToBuffer(iterator,tmpIteratorLen);
                                appendix[0] = iterator[0];
                                appendix[0] = (byte[]) system.fpc_setlength_dynarr_generic(appendix[0],new byte[tmpIteratorLen[0]],false,true);
                            }
                            PrefixValid = true;
                        }
                    }
                }
            }
        }
        finally
        {
            // The parsed tree is freed in finally, so it is released whether parsing succeeds or
            // throws.
            Object[] tmpobjarray = new  Object[]{asn1tag};
            SBUtils.freeAndNil(tmpobjarray);
            asn1tag = (TElASN1ConstrainedTag)tmpobjarray[0];
        }
        if (!PrefixValid)
            throw new EElBuiltInCryptoProviderError("Bad signature formatting");
        Result =  Seq;
        return Result;
    }

    /**
     * Stores a copy, so later changes to the caller's array do not affect the OID that
     * getUsedHashFunctionOID returns.
     */
    public final void setHashFuncOID(byte[] oid){
        FHashFuncOID = SBBufferUtils.cloneArray(oid);
    }

    @Override
    protected void writeToOutput(byte[] buffer, int offset, int count)
    {
            super.writeToOutput(buffer,offset,count);
    }

    
    static {
        // Runs the empty typed-constant initializer once when the class loads.
        initTypedConstsHelper();
    }

    public static void initTypedConstsHelper() {
    }

    /**
     * Builds the object from an OID. PKCS#1 OIDs enable both operations, the PSS OID allows only
     * signing, the OAEP OID allows only encryption, and any other OID throws 88081 with the OID as
     * text.
     */
    public TElBuiltInRSAPublicKeyCrypto(byte[] oid) {
        super();
        this.reset();
        FHashAlgorithm = 32767;
        // The caller's array is stored as FOID itself, not as a copy.
        FOID = oid;

        // This list also accepts SB_OID_SHA1_RSA. getUsedHashFunction has no branch for that OID,
        // so it yields 32767 unless a hash algorithm or hash OID is set.
        if (!(
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAENCRYPTION) ||
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION) ||
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION2) ||
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD2_RSAENCRYPTION) ||
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD5_RSAENCRYPTION) ||
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSA) ||
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA224_RSAENCRYPTION) ||
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA256_RSAENCRYPTION) ||
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA384_RSAENCRYPTION) ||
            SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA512_RSAENCRYPTION)))
        {
            if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAPSS))
            {
                FSupportsSigning = true;
                FSupportsEncryption = false;
                FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS;
            }
            else
            if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAOAEP))
            {
                FSupportsSigning = false;
                FSupportsEncryption = true;
                FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP;
            }
            else
            {
                throw new EElBuiltInCryptoProviderError(88081,"Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
            }
        }
        else
        {
            FSupportsSigning = true;
            FSupportsEncryption = true;
            FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
        }
    }

    /**
     * Builds the object from an algorithm code. 11 selects PSS, 12 selects OAEP, and 0 to 3 or 7
     * to 10 select PKCS#1 with an OID from the lookup tables.
     */
    public TElBuiltInRSAPublicKeyCrypto(int signAlg) {
        super();
        this.reset();
        FHashAlgorithm = 32767;
        FOID = SBUtils.emptyArray();

        switch (signAlg)
        {
            case 11:

                FSupportsSigning = true;
                FSupportsEncryption = false;
                FOID = (TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
                FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS;
                break;

            case 12:

                FSupportsSigning = false;
                FSupportsEncryption = true;
                FOID = (TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP));
                FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP;
                break;

            default:
                // unsigned range checks: algorithms 0..3 and 7..10
                if (((signAlg ^ 0x80000000) < -2147483644) ||
                    ((0x80000000 ^ (signAlg - 7)) < -2147483644))
                {
                    FSupportsSigning = true;
                    FSupportsEncryption = true;

                    // The public-key algorithm table is tried first, then the signature-algorithm
                    // table if the first gives nothing.
                    FOID = SBConstants.getOIDByPKAlgorithm(signAlg);
                    if ((FOID != null ? FOID.length : 0) == 0)
                        FOID = SBConstants.getOIDBySigAlgorithm(signAlg);
                    FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
                }
                break;
        }
        // An empty FOID covers both unmatched codes and codes that neither table maps. Example:
        // signAlg 5 matches no branch, so FOID stays empty and the constructor throws "Unsupported
        // algorithm (5)".
        if (SBBufferUtils.compareContent(FOID, SBUtils.emptyArray()))
            throw new EElBuiltInCryptoProviderError(88081,"Unsupported algorithm (%d)", signAlg);
    }

    /**
     * Default PKCS#1 object with the rsaEncryption OID, so the hash falls back to the code
     * getUsedHashFunction gives for that OID.
     */
    public TElBuiltInRSAPublicKeyCrypto() {
        super();
        this.reset();
        FHashAlgorithm = 32767;
        FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
        FSupportsSigning = true;
        FSupportsEncryption = true;
        FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
        FHashFuncOID = SBUtils.emptyArray();
        FSaltSize = 0;
    }

    public boolean getAutoVerifyCreatedSignatures() {
        return this.FAutoVerifyCreatedSignatures;
    }

    public TSBBuiltInRSAPublicKeyCryptoType getCryptoType() {
        return FCryptoType;
    }

    public int getHashAlgorithm() {
        return this.FHashAlgorithm;
    }

    /**
     * Returns the stored array itself, unlike getUsedHashFunctionOID, which returns a copy.
     */
    public byte[] getHashFuncOID() {
        return this.FHashFuncOID;
    }

    public int getMGFAlgorithm() {
        return this.FMGFAlgorithm;
    }

    public int getSaltSize() {
        return FSaltSize;
    }

    public int getTrailerField() {
        return this.FTrailerField;
    }

    public boolean getUseAlgorithmPrefix() {
        return FUseAlgorithmPrefix;
    }

    /**
     * Affects only later PKCS#1 signing calls; PSS signatures are never checked after creation.
     */
    public void setAutoVerifyCreatedSignatures(boolean value) {
        this.FAutoVerifyCreatedSignatures = value;
    }

    /**
     * Passing 32767 restores derivation from FOID or the key. Any other value also has to match
     * the hash found in a signature during verifyInit.
     */
    public void setHashAlgorithm(int value) {
        this.FHashAlgorithm = value;
    }

    /**
     * 0 makes PSS read the MGF from the key. A value that isConsistentMGF rejects for the hash
     * throws 88083 in signFinal or verifyFinal.
     */
    public void setMGFAlgorithm(int value) {
        this.FMGFAlgorithm = value;
    }

    /**
     * 0 makes PSS read the salt length from the key.
     */
    public void setSaltSize(int value) {
        FSaltSize = value;
    }

    /**
     * 0 makes PSS read the trailer from the key, falling back to 1. Any value other than 1 that
     * reaches the PSS check throws 88083.
     */
    public void setTrailerField(int value) {
        this.FTrailerField = value;
    }

    /**
     * Affects both prefix wrapping in PKCS#1 signing and prefix stripping in verifyInit.
     */
    public void setUseAlgorithmPrefix(boolean value) {
        FUseAlgorithmPrefix = value;
    }
}
