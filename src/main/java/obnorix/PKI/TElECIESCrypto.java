/*
 * Encrypts and decrypts data with an elliptic-curve integrated scheme. Each encryption generates a
 * fresh key pair and combines it with the recipient's point in FKeyMaterial, and a counter-mode
 * hash KDF turns the shared secret into a CBC cipher key and a MAC key. The output is the encoded
 * ephemeral point, then the cipher output, then a keyed-hash tag computed over the cipher output.
 * Callers run initializeEncryption or initializeDecryption, any number of update calls, then one
 * finalize call; the one-shot and stream methods wrap that order. FSymmetricCrypto, FHashFunction,
 * FPubKey and FMAC carry state between these calls.
 */
package obnorix.PKI;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

import obnorix.Base.EElSymmetricCryptoError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBECCommon;
import obnorix.Base.SBECMath;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TLInt;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoEncoding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElECIESCrypto extends TElCustomCrypto {
    /**
     * Largest slice of input that the one-shot byte-array encrypt passes to a single encryptUpdate
     * call. For example, 150000 bytes go through as 65536, 65536 and 18928.
     */
    static int CHUNK_SIZE = 65536;
    /**
     * Handed to every symmetric factory and cipher this class builds, together with
     * FCryptoProvider; the full constructors set both.
     */
    TElCustomCryptoProviderManager FCryptoProviderManager;
    TElCustomCryptoProvider FCryptoProvider;
    /**
     * CBC cipher for the current session. initializeEncryption creates it, or decryptUpdate
     * creates it once the whole peer point has arrived. Both finalize methods free it, so each
     * session needs a new initialize call.
     */
    TElSymmetricCrypto FSymmetricCrypto;
    /**
     * Keyed hash that produces the tag. initializeMAC recreates it from FMacKey, and finalizeMAC
     * frees it after producing the tag.
     */
    TElHashFunction FHashFunction;
    /**
     * Checked by the constructors against SBECIESCrypto.SB_ENC_ALGORITHMS; it selects the block
     * cipher and its default key and block lengths.
     */
    int FEncAlgorithm;
    int FHashAlgorithm;
    /**
     * Also fixes FTagSize and the default FMACKeySize, because both are set to this algorithm's
     * digest size in bytes.
     */
    int FMACAlgorithm;
    /**
     * Number of tag bytes appended on encryption and held back from the input stream on
     * decryption.
     */
    int FTagSize;
    /**
     * Number of KDF output bytes used as the MAC key. It can be changed on its own without
     * altering FTagSize.
     */
    int FMACKeySize;
    TSBSymmetricCipherPadding FPadding;
    TSBECIESKAType FKAType;
    TSBECIESKDFType FKDFType;
    TSBECIESKDFInterpretation FKDFInterpretation;
    /**
     * Appended after the shared secret and the counter in every KDF hash input.
     */
    byte[] FKDFOptionalInfo;
    /**
     * Fed into the MAC after all ciphertext, just before the tag is produced.
     */
    byte[] FMACOptionalInfo;
    boolean FUseCofactor;
    /**
     * When set, keyAgreement prefixes the encoded ephemeral point to its output, and finalizeMAC
     * hashes eight extra bytes after FMACOptionalInfo.
     */
    boolean FBCCompatible;
    TSBSymmetricCryptoEncoding FInputEncoding;
    TSBSymmetricCryptoEncoding FOutputEncoding;
    /**
     * On encryption this holds the encoded ephemeral point until the first real encryptUpdate
     * writes it, and is then emptied. On decryption it collects incoming bytes until it reaches
     * FPubKeySize.
     */
    byte[] FPubKey;
    /**
     * Expected length of the encoded peer point on decryption: one prefix byte plus two
     * field-sized coordinates. For example, 32-byte coordinates give 65.
     */
    int FPubKeySize;
    /**
     * An empty value means an all-zero IV of one block; any non-empty value must equal the cipher
     * block length.
     */
    byte[] FIV;
    /**
     * Base64 state for decoding input during decryption. It persists across decryptUpdate calls
     * until finalizeDecryption flushes it.
     */
    TSBBase64Context FInB64Ctx = new TSBBase64Context();
    /**
     * Base64 state for encoding output during encryption. It persists across encryptUpdate calls
     * until finalizeEncryption flushes it.
     */
    TSBBase64Context FOutB64Ctx = new TSBBase64Context();
    /**
     * During decryption, holds the most recent bytes seen, at most FTagSize of them. When input
     * ends, these are the received tag.
     */
    byte[] FMAC;
    TElECKeyMaterial FKeyMaterial;
    /**
     * Slice of the KDF output used to key FHashFunction. It must be filled before initializeMAC
     * runs.
     */
    byte[] FMacKey;
    /**
     * Stored by value: the getter returns a deep copy, and the setter copies into this field.
     */
    TSBProgressEvent FOnProgress = new TSBProgressEvent();

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns true on the first match among the first four entries of
     * SBECIESCrypto.SB_ENC_ALGORITHMS. The cls argument is not read.
     */
    public static boolean isEncAlgorithmSupported(Class<? extends TElECIESCrypto> cls, int encAlgorithm) {
        boolean result;
        int i;
        result = false;
        for (i = 0; i <= 3; i ++){
            result = SBECIESCrypto.SB_ENC_ALGORITHMS[i] == encAlgorithm;
            if (result){
                return result;
            }
        }
        
        return result;
    }
    
    /**
     * Returns true on the first match among the first five entries of
     * SBECIESCrypto.SB_HASH_ALGORITHMS. It is also checked again before each KDF run.
     */
    public static boolean isHashAlgorithmSupported(Class<? extends TElECIESCrypto> cls, int hashAlgorithm) {
        boolean result;
        int i;
        result = false;
        for (i = 0; i <= 4; i ++){
            result = SBECIESCrypto.SB_HASH_ALGORITHMS[i] == hashAlgorithm;
            if (result){
                return result;
            }
        }
        
        return result;
    }
    
    /**
     * Returns true on the first match among the first six entries of
     * SBECIESCrypto.SB_MAC_ALGORITHMS.
     */
    public static boolean isMACAlgorithmSupported(Class<? extends TElECIESCrypto> cls, int macAlgorithm) {
        boolean result;
        int i;
        result = false;
        for (i = 0; i <= 5; i ++){
            result = SBECIESCrypto.SB_MAC_ALGORITHMS[i] == macAlgorithm;
            if (result){
                return result;
            }
        }
        
        return result;
    }
    
    public boolean getBouncyCastleCompatible() {
        boolean result;
        result = FBCCompatible;
        return result;
    }
    
    public TElCustomCryptoProvider getCryptoProvider() {
        TElCustomCryptoProvider result;
        result = FCryptoProvider;
        return result;
    }
    
    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        TElCustomCryptoProviderManager result;
        result = FCryptoProviderManager;
        return result;
    }
    
    public int getEncryptionAlgorithm() {
        int result;
        result = FEncAlgorithm;
        return result;
    }
    
    public int getHashAlgorithm() {
        int result;
        result = FHashAlgorithm;
        return result;
    }
    
    /**
     * Returns the stored array itself, while setIV stores a clone of its argument.
     */
    public byte[] getIV() {
        byte[] result = null;
        result = FIV;
        return result;
    }
    
    public TSBSymmetricCryptoEncoding getInputEncoding() {
        TSBSymmetricCryptoEncoding result;
        result = FInputEncoding;
        return result;
    }
    
    public TSBECIESKDFInterpretation getKDFInterpretation() {
        TSBECIESKDFInterpretation result;
        result = FKDFInterpretation;
        return result;
    }
    
    /**
     * Returns the stored array itself, while setKDFOptionalInfo stores a clone of its argument.
     */
    public byte[] getKDFOptionalInfo() {
        byte[] result = null;
        result = FKDFOptionalInfo;
        return result;
    }
    
    public TSBECIESKDFType getKDFType() {
        TSBECIESKDFType result;
        result = FKDFType;
        return result;
    }
    
    public TSBECIESKAType getKeyAgreementType() {
        TSBECIESKAType result;
        result = FKAType;
        return result;
    }
    
    public TElECKeyMaterial getKeyMaterial() {
        TElECKeyMaterial result;
        result = FKeyMaterial;
        return result;
    }
    
    public int getMACAlgorithm() {
        int result;
        result = FMACAlgorithm;
        return result;
    }
    
    public int getMACKeySize() {
        int result;
        result = FMACKeySize;
        return result;
    }
    
    /**
     * Returns the stored array itself, while setMACOptionalInfo stores a clone of its argument.
     */
    public byte[] getMACOptionalInfo() {
        byte[] result = null;
        result = FMACOptionalInfo;
        return result;
    }
    
    /**
     * Hands out a deep copy, so changing the returned event does not change the handler stored
     * here.
     */
    public TSBProgressEvent getOnProgress() {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }
    
    public TSBSymmetricCryptoEncoding getOutputEncoding() {
        TSBSymmetricCryptoEncoding result;
        result = FOutputEncoding;
        return result;
    }
    
    public TSBSymmetricCipherPadding getPadding() {
        TSBSymmetricCipherPadding result;
        result = FPadding;
        return result;
    }
    
    public int getTagSize() {
        int result;
        result = FTagSize;
        return result;
    }
    
    public boolean getUseCofactor() {
        boolean result;
        result = FUseCofactor;
        return result;
    }
    
    public void setBouncyCastleCompatible(boolean value) {
        FBCCompatible = value;
    }
    
    public void setCryptoProvider(TElCustomCryptoProvider value) {
        FCryptoProvider = value;
    }
    
    public void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
        FCryptoProviderManager = value;
    }
    
    public void setInputEncoding(TSBSymmetricCryptoEncoding value) {
        FInputEncoding = value;
    }
    
    public void setKDFInterpretation(TSBECIESKDFInterpretation value) {
        FKDFInterpretation = value;
    }
    
    public final void setKDFOptionalInfo(byte[] value) {
        FKDFOptionalInfo = SBBufferUtils.cloneArray(value);
    }
    
    public void setKDFType(TSBECIESKDFType value) {
        FKDFType = value;
    }
    
    public void setKeyAgreementType(TSBECIESKAType value) {
        FKAType = value;
    }
    
    /**
     * Keeps the reference without copying it. Later changes to the key material affect the next
     * initialize call and size estimate.
     */
    public final void setKeyMaterial(TElECKeyMaterial value) {
        FKeyMaterial = value;
    }
    
    /**
     * Changes only how many KDF bytes key the MAC; the number of tag bytes stays FTagSize. It
     * takes effect at the next key derivation.
     */
    public void setMACKeySize(int value) {
        FMACKeySize = value;
    }
    
    public final void setMACOptionalInfo(byte[] value) {
        FMACOptionalInfo = SBBufferUtils.cloneArray(value);
    }
    
    /**
     * Copies the event into FOnProgress, so the caller's object is not retained.
     */
    public void setOnProgress(TSBProgressEvent value) {
        value.fpcDeepCopy(FOnProgress);
    }
    
    public void setOutputEncoding(TSBSymmetricCryptoEncoding value) {
        FOutputEncoding = value;
    }
    
    public void setPadding(TSBSymmetricCipherPadding value) {
        FPadding = value;
    }
    
    public final void setIV(byte[] value) {
        FIV = SBBufferUtils.cloneArray(value);
    }
    
    public void setUseCofactor(boolean value) {
        FUseCofactor = value;
    }
    
    /**
     * Returns false only when a registered handler sets cancel. With no handler it always returns
     * true. Every caller turns false into an "Operation interrupted by user" error.
     */
    protected final boolean doProgress(long total, long progress) {
        TSBBoolean cancel = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        if (FOnProgress.method.code != null) {
            FOnProgress.invoke(this, total, progress, cancel);
        }
        return TSBBoolean.not(cancel);
    }
    
    /**
     * Multiplies the point (pubKeyX, pubKeyY) by the scalar peerKey on the curve of FKeyMaterial.
     * Callers pass a private value D as peerKey, and either the recipient's or the ephemeral point
     * as the coordinates. The product's X and Y coordinates, each written in log bytes, are then
     * combined according to FKAType. Both sides reach the same point, because the ephemeral scalar
     * times the recipient's point equals the recipient's scalar times the ephemeral point.
     */
    protected final byte[] keyAgreement(byte[] peerKey, byte[] pubKeyX, byte[] pubKeyY) {
        byte[] zz = new byte[0];
        byte[] k = new byte[0];
        byte[] finalKey = SBUtils.emptyArray();
        TLInt[] px = new TLInt[1];
        SBMath.lCreate(px);
        TLInt[] py = new TLInt[1];
        SBMath.lCreate(py);
        TLInt[] pz = new TLInt[1];
        SBMath.lCreate(pz);
        TLInt[] pa = new TLInt[1];
        SBMath.lCreate(pa);
        TLInt[] pb = new TLInt[1];
        SBMath.lCreate(pb);
        TLInt[] pk = new TLInt[1];
        SBMath.lCreate(pk);
        TLInt[] pd = new TLInt[1];
        SBMath.lCreate(pd);
        TLInt[] pxx = new TLInt[1];
        SBMath.lCreate(pxx);
        TLInt[] pyy = new TLInt[1];
        SBMath.lCreate(pyy);
        TElECKeyMaterial ECKey = new TElECKeyMaterial();
        try {
            int log;
            // For curve value 25088 the whole key material, domain parameters included, is copied
            // into ECKey; for any other curve only the curve identifier is transferred.
            if (FKeyMaterial.getCurve() == 25088) {
                ECKey.assign(FKeyMaterial);
            } else {
                ECKey.setCurve(FKeyMaterial.getCurve());
            }
            // log is the coordinate length in bytes. For field type 24577 it is the bit count of P
            // rounded up to whole bytes, so 256 bits give 32. Otherwise one bit is dropped first,
            // so 164 bits give (164+6)>>>3 = 21 bytes.
            if (ECKey.getFieldType() != 24577) {
                log = (SBBufferUtils.bufferBitCount(ECKey.getP(), 0, (ECKey.getP() != null ? ECKey.getP().length : 0)) + 6) >>> 3;
            } else {
                log = (SBBufferUtils.bufferBitCount(ECKey.getP(), 0, (ECKey.getP() != null ? ECKey.getP().length : 0)) + 7) >>> 3;
            }
            // pk holds P and is passed as the modulus when every input buffer is turned into a
            // field element.
            SBMath.pointerToLInt(pk, ECKey.getP(), (ECKey.getP() != null ? ECKey.getP().length : 0));
            SBECCommon.bufferToFieldElement(peerKey, px, pk[0]);
            SBECCommon.bufferToFieldElement(pubKeyX, py, pk[0]);
            SBECCommon.bufferToFieldElement(pubKeyY, pz, pk[0]);
            SBECCommon.bufferToFieldElement(ECKey.getA(), pa, pk[0]);
            SBECCommon.bufferToFieldElement(ECKey.getB(), pb, pk[0]);
            // the cofactor is applied by repeated addition of the scalar
            if (getUseCofactor() && ECKey.getH() > 1) {
                // pd keeps the original scalar while px is grown. With h = 4, the loop runs for i
                // = 2, 3 and 4, adding pd three times, so px becomes 4 times the scalar.
                SBMath.lCopy(pd, px[0]);
                int h = ECKey.getH();
                for (int i = 2; i <= h; ++i) {
                    SBMath.lAdd(px[0], pd[0], px);
                }
            }
            // Only field types 24577 and 24578 select a multiplication routine; for any other type
            // pxx and pyy are left as created.
            if (ECKey.getFieldType() == 24577) {
                SBECMath.ecpFpExpJA(py[0], pz[0], pk[0], pa[0], px[0], pxx, pyy, ECKey.getField());
            } else if (ECKey.getFieldType() == 24578) {
                SBECMath.ecpf2mPExpLDA(py[0], pz[0], pa[0], pb[0], pk[0], px[0], pxx, pyy, ECKey.getField());
            }
            // The zz and k buffers are sized to exactly log bytes before the coordinates are
            // written into them, so both halves of the agreement output have fixed lengths.
            zz = (byte[]) system.fpc_setlength_dynarr_generic(zz, new byte[log], false, true);
            byte[][] zzHolder = {zz};
            SBMath.lIntToPointerTrunc(pxx[0], zzHolder, new int[] {log});
            zz = zzHolder[0];
            k = (byte[]) system.fpc_setlength_dynarr_generic(k, new byte[log], false, true);
            byte[][] kHolder = {k};
            SBMath.lIntToPointerTrunc(pyy[0], kHolder, new int[] {log});
            k = kHolder[0];
            // the key agreement type's ordinal selects how the shared point becomes key material
            switch (FKAType.fpcOrdinal()) {
                case 0:
                    // Both coordinates in order; with 32-byte coordinates this gives 64 bytes.
                    finalKey = SBBufferUtils.sbConcatArrays(zz, k);
                    break;
                case 1:
                    // X coordinate only, copied so that releasing zz in the finally block does not
                    // affect the returned key.
                    finalKey = SBBufferUtils.cloneArray(zz);
                    break;
                case 2: {
                    // Hash with the fixed algorithm 28929 over X then Y; the output is one digest,
                    // whatever the field size.
                    TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                    hash.reset();
                    byte[] temp = SBBufferUtils.sbConcatArrays(zz, k);
                    hash.update(temp, 0, (temp != null ? temp.length : 0));
                    finalKey = hash.finish();
                    break;
                }
                case 3: {
                    // Same fixed hash, applied to the X coordinate alone.
                    TElHashFunction hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                    hash.reset();
                    hash.update(zz, 0, (zz != null ? zz.length : 0));
                    finalKey = hash.finish();
                    break;
                }
                // Any other ordinal leaves finalKey as the empty array it started as.
                default:
                    break;
            }
            // On encryption FPubKey is the ephemeral point just built; on decryption it is the
            // received point. Either way both sides prepend identical bytes, so the KDF input
            // matches.
            return FBCCompatible ? SBBufferUtils.sbConcatArrays(FPubKey, finalKey) : finalKey;
        } finally {
            Object[] os = {ECKey};
            SBUtils.freeAndNil(os);
            SBMath.lDestroy(px);
            SBMath.lDestroy(pd);
            SBMath.lDestroy(py);
            SBMath.lDestroy(pz);
            SBMath.lDestroy(pa);
            SBMath.lDestroy(pb);
            SBMath.lDestroy(pk);
            SBMath.lDestroy(pxx);
            SBMath.lDestroy(pyy);
            SBUtils.releaseArray(new byte[][] {zz});
            SBUtils.releaseArray(new byte[][] {k});
        }
    }
    
    /**
     * Builds len bytes by hashing shared || counter || FKDFOptionalInfo for consecutive counters,
     * concatenating the digests and truncating. The counter is four bytes, big-endian. With a
     * 256-bit digest and len 48, hashLen is 32 and last is (47)/32 = 1. KDF type ordinal 0 uses
     * counters 0 and 1; other types use counters 1 and 2. In both cases 64 bytes are cut to 48.
     */
    protected final byte[] deriveKeyKDF(byte[] shared, int len) {
        byte[] result = new byte[0];
        byte[] counter = new byte[0];
        if (!isHashAlgorithmSupported(getClass(), FHashAlgorithm)) {
            throw new EElECIESCryptoError(SBStrUtils.format("Unsupported hash algorithm %d", new Object[] {SBStrUtils.intToStr(FHashAlgorithm)}));
        }
        TElHashFunction hash = new TElHashFunction(FHashAlgorithm, (TElCustomCryptoProvider) null);
        try {
            try {
                // Digest size in whole bytes, rounded up from the bit size, so that a size which
                // is not a multiple of eight still gets a full final byte.
                int hashLen = ((TElHashFunction.getDigestSizeBits(hash.getClass(), FHashAlgorithm, null) - 1) >>> 3) + 1;
                // Index of the last block needed for len bytes. For len 0 this is 0, so one block
                // is still hashed and then cut to nothing.
                int last = (len - 1) / hashLen;
                int first;
                // counters start at 0 for the first KDF type and at 1 otherwise
                if (getKDFType().fpcOrdinal() != 0) {
                    last = last + 1;
                    first = 1;
                } else {
                    first = 0;
                }
                result = new byte[0];
                for (int i = first; i <= last; ++i) {
                    counter = SBBufferUtils.sbConcatArrays(shared, SBBufferUtils.getByteArrayFromDWordBE(i), FKDFOptionalInfo);
                    hash.reset();
                    hash.update(counter, 0, (counter != null ? counter.length : 0));
                    result = SBBufferUtils.sbConcatArrays(result, hash.finish());
                }
                result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[len], false, true);
                // A clone is returned because the finally block releases result.
                return SBBufferUtils.cloneArray(result);
            } finally {
                Object[] os = {hash};
                SBUtils.freeAndNil(os);
                SBUtils.releaseArrays(new byte[][] {counter}, new byte[][] {result});
            }
        } catch (Exception e) {
            if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                throw new EElECIESCryptoError(e.getMessage());
            }
            throw e;
        }
    }
    
    /**
     * Creates a fresh keyed hash from FMacKey, so it must run after the KDF split has filled
     * FMacKey. When the default handler returns false for a construction error, the exception is
     * dropped and FHashFunction is left null.
     */
    protected final void initializeMAC() {
        TElHMACKeyMaterial keyMaterial = null;
        // Frees any hash left over from an earlier session, so its state cannot leak into the new
        // tag.
        if (FHashFunction != null) {
            Object[] os = {FHashFunction};
            SBUtils.freeAndNil(os);
            FHashFunction = (TElHashFunction) os[0];
        }
        keyMaterial = new TElHMACKeyMaterial(null);
        keyMaterial.setKey(FMacKey);
        try {
            FHashFunction = new TElHashFunction(FMACAlgorithm, keyMaterial, FCryptoProviderManager, null);
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
                throw e;
            }
        }
    }
    
    /**
     * Needs initializeMAC first and must not follow finalizeMAC without a new initializeMAC,
     * because finalizeMAC frees FHashFunction.
     */
    protected final void updateMAC(byte[] data, int dataOffset, int dataLen) {
        FHashFunction.update(data, dataOffset, dataLen);
    }
    
    /**
     * Ends the MAC. It feeds FMACOptionalInfo, then eight newly allocated bytes when FBCCompatible
     * is set, then returns a copy of the digest. It frees FHashFunction, so any later MAC needs
     * initializeMAC.
     */
    protected final byte[] finalizeMAC() {
        byte[] result = null;
        byte[] addData = new byte[0];
        FHashFunction.update(FMACOptionalInfo, 0, (FMACOptionalInfo != null ? FMACOptionalInfo.length : 0));
        if (FBCCompatible) {
            addData = (byte[]) system.fpc_setlength_dynarr_generic(addData, new byte[8], false, true);
            FHashFunction.update(addData, 0, (addData != null ? addData.length : 0));
        }
        result = SBBufferUtils.cloneArray(FHashFunction.finish());
        Object[] os = {FHashFunction};
        SBUtils.freeAndNil(os);
        FHashFunction = (TElHashFunction) os[0];
        return result;
    }
    
    /**
     * Feeds ciphertext to the MAC and the cipher while never passing on the last FTagSize bytes
     * seen. With FTagSize 32, a held FMAC of 32 bytes and 100 new bytes, buf is 132 bytes: the
     * first 100 are MACed and decrypted, and the last 32 become FMAC. With 10 held and 5 new
     * bytes, all 15 stay held and 0 is reported. decResOffset comes in as capacity and leaves as
     * the count written.
     */
    protected final void innerDecryptUpdate(byte[] data, byte[][] result, int offset, TSBInteger decResOffset) {
        byte[] data1 = data;
        byte[] buf = new byte[0];
        int len = 0;
        try {
            // the last FTagSize bytes seen so far are held back as the MAC
            buf = SBBufferUtils.sbConcatArrays(FMAC, data);
            if ((buf != null ? buf.length : 0) > FTagSize) {
                len = (buf != null ? buf.length : 0) - FTagSize;
                data1 = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[len], false, true);
                SBBufferUtils.sbMove(buf, 0, data1, 0, len);
                FMAC = (byte[]) system.fpc_setlength_dynarr_generic(FMAC, new byte[FTagSize], false, true);
                SBBufferUtils.sbMove(buf, len, FMAC, 0, FTagSize);
                // The MAC covers the ciphertext, before decryption, matching the encrypting side,
                // which MACs cipher output.
                updateMAC(data1, 0, (data1 != null ? data1.length : 0));
                int written = FSymmetricCrypto.decryptUpdate(data1, 0, (data1 != null ? data1.length : 0), result, offset, TSBInteger.assign(decResOffset));
                TSBInteger.assign(written).fpcDeepCopy(decResOffset);
            } else {
                FMAC = SBBufferUtils.cloneArray(buf);
                TSBInteger.assign(0).fpcDeepCopy(decResOffset);
            }
        } finally {
            SBUtils.releaseArrays(new byte[][] {data1}, new byte[][] {buf});
        }
    }
    
    /**
     * Estimates the total size for dataLen input bytes: full ciphertext when finalized is true,
     * plaintext bound otherwise. coordLen is the encoded point size. With 32-byte coordinates, a
     * 32-byte tag, 16-byte blocks and padding ordinal 1, 30 input bytes give 32 + 65 + 32 = 129.
     * Base64 output turns that into 172. Padding ordinals above 2 throw.
     */
    protected final int estimatedOutputSize(int inputLength, boolean finalized) {
        int result = inputLength;
        TElSymmetricCryptoFactory factory = null;
        int blockLen;
        int pBits;
        // Base64 input shrinks to about three quarters: (n+3)*3/4, so 100 characters count as 77
        // bytes.
        if (FInputEncoding.fpcOrdinal() != 0) {
            result = result + 3;
            result = result * 3 / 4;
        }
        if (FKeyMaterial.getFieldType() != 24577) {
            pBits = SBBufferUtils.bufferBitCount(FKeyMaterial.getP(), 0, (FKeyMaterial.getP() != null ? FKeyMaterial.getP().length : 0)) + 6;
        } else {
            pBits = SBBufferUtils.bufferBitCount(FKeyMaterial.getP(), 0, (FKeyMaterial.getP() != null ? FKeyMaterial.getP().length : 0)) + 7;
        }
        // uncompressed public point: one prefix byte and two coordinates
        int coordLen = ((pBits >>> 3) << 1) + 1;
        factory = new TElSymmetricCryptoFactory();
        try {
            factory.setCryptoProvider(FCryptoProvider);
            factory.setCryptoProviderManager(FCryptoProviderManager);
            TElSymmetricKeyAndBlockLengths params = new TElSymmetricKeyAndBlockLengths();
            factory.getDefaultKeyAndBlockLengths(FEncAlgorithm, params);
            blockLen = params.BlockLen;
        } finally {
            Object[] os = {factory};
            SBUtils.freeAndNil(os);
        }
        if (!finalized) {
            switch (getPadding().fpcOrdinal()) {
                case 0:
                case 1:
                case 2:
                    // For decryption the point and the tag are removed; the block padding is not
                    // subtracted, so the estimate is an upper bound.
                    result = result - coordLen - FTagSize;
                    break;
                default:
                    throw new EElSymmetricCryptoError("Internal exception");
            }
        } else {
            switch (getPadding().fpcOrdinal()) {
                case 0:
                    // Padding ordinal 0 adds no padding bytes, only the point and the tag.
                    result = result + (coordLen + FTagSize);
                    break;
                case 1:
                case 2: {
                    // A full extra block is added when the input is already aligned. For n 32 with
                    // block 16, tail is 0 and the result is 48; for n 30, tail is 14 and the
                    // result is 32.
                    int tail = result % blockLen;
                    result = result + (coordLen + FTagSize) + blockLen;
                    result = result - tail;
                    break;
                }
                default:
                    throw new EElSymmetricCryptoError("Internal exception");
            }
        }
        // Base64 output grows by four characters per three bytes, rounded up: (n+2)/3*4, so 129
        // bytes become 172.
        if (FOutputEncoding.fpcOrdinal() == 1) {
            result = result + 2;
            result = result / 3 << 2;
        }
        return result;
    }
    
    /**
     * Starts an encryption session. It frees any old cipher, checks the IV and generates an
     * ephemeral key pair on the recipient's curve. It then encodes the ephemeral point into
     * FPubKey, agrees with the recipient's point and derives FMACKeySize + keyLen bytes. From
     * these it sets up the CBC cipher and the MAC. The code after the try block prepares Base64
     * output.
     */
    public final void initializeEncryption() {
        byte[] keyAgreementData = new byte[0];
        byte[] K = new byte[0];
        byte[] symKey = new byte[0];
        byte[] K1 = new byte[0];
        byte[] keyx = new byte[0];
        byte[] keyy = new byte[0];
        if (FKeyMaterial == null) {
            throw new EElECIESCryptoError("Key material is not set");
        }
        if (FSymmetricCrypto != null) {
            Object[] os = {FSymmetricCrypto};
            SBUtils.freeAndNil(os);
            FSymmetricCrypto = (TElSymmetricCrypto) os[0];
        }
        TElECKeyMaterial ECKM = new TElECKeyMaterial(FCryptoProvider);
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        TElSymmetricKeyMaterial KM = null;
        try {
            factory.setCryptoProvider(FCryptoProvider);
            factory.setCryptoProviderManager(FCryptoProviderManager);
            TElSymmetricKeyAndBlockLengths lens = new TElSymmetricKeyAndBlockLengths();
            factory.getDefaultKeyAndBlockLengths(FEncAlgorithm, lens);
            int keyLen = lens.KeyLen;
            int blockLen = lens.BlockLen;
            // Initializing IV
            if ((FIV != null ? FIV.length : 0) <= 0) {
                K1 = (byte[]) system.fpc_setlength_dynarr_generic(K1, new byte[blockLen], false, true);
                for (int i = 0; i <= blockLen - 1; ++i) {
                    K1[i] = 0;
                }
            } else if ((FIV != null ? FIV.length : 0) == blockLen) {
                K1 = SBStrUtils.sbCopy(FIV);
            } else {
                throw new EElECIESCryptoError("Wrong IV length");
            }
            // Generating ephemeral key
            if (FKeyMaterial.getCurve() != 25088) {
                ECKM.setCurve(FKeyMaterial.getCurve());
            } else {
                ECKM.assign(FKeyMaterial);
            }
            ECKM.generate();
            int pSize;
            if (ECKM.getFieldType() != 24577) {
                pSize = (SBBufferUtils.bufferBitCount(ECKM.getP(), 0, (ECKM.getP() != null ? ECKM.getP().length : 0)) + 6) >>> 3;
            } else {
                pSize = (SBBufferUtils.bufferBitCount(ECKM.getP(), 0, (ECKM.getP() != null ? ECKM.getP().length : 0)) + 7) >>> 3;
            }
            // coordinates are left-padded with zeros to the field size
            keyx = (byte[]) system.fpc_setlength_dynarr_generic(keyx, new byte[pSize], false, true);
            // QX is copied right-aligned into pSize bytes. With pSize 32 and a 31-byte QX, it
            // lands at offset 1, and the loop below clears byte 0.
            SBBufferUtils.sbMove(ECKM.getQX(), 0, keyx, pSize - (ECKM.getQX() != null ? ECKM.getQX().length : 0), (ECKM.getQX() != null ? ECKM.getQX().length : 0));
            int padLen = pSize - (ECKM.getQX() != null ? ECKM.getQX().length : 0);
            for (int i = 0; i <= padLen - 1; ++i) {
                keyx[i] = 0;
            }
            keyy = (byte[]) system.fpc_setlength_dynarr_generic(keyy, new byte[pSize], false, true);
            SBBufferUtils.sbMove(ECKM.getQY(), 0, keyy, pSize - (ECKM.getQY() != null ? ECKM.getQY().length : 0), (ECKM.getQY() != null ? ECKM.getQY().length : 0));
            padLen = pSize - (ECKM.getQY() != null ? ECKM.getQY().length : 0);
            for (int i = 0; i <= padLen - 1; ++i) {
                keyy[i] = 0;
            }
            // FPubKey must be filled before keyAgreement, because with FBCCompatible that method
            // prefixes FPubKey to its result.
            FPubKey = SBBufferUtils.sbConcatArrays(((byte) (4)), keyx, keyy);
            keyAgreementData = keyAgreement(ECKM.getD(), FKeyMaterial.getQX(), FKeyMaterial.getQY());
            K = deriveKeyKDF(keyAgreementData, FMACKeySize + keyLen);
            symKey = (byte[]) system.fpc_setlength_dynarr_generic(symKey, new byte[keyLen], false, true);
            FMacKey = (byte[]) system.fpc_setlength_dynarr_generic(FMacKey, new byte[FMACKeySize], false, true);
            // With keyLen 16 and FMACKeySize 32, K is 48 bytes. Interpretation ordinal 0 takes
            // K[0..15] for the cipher and K[16..47] for the MAC; other ordinals take the MAC key
            // first. decryptUpdate must split K the same way.
            if (FKDFInterpretation.fpcOrdinal() == 0) {
                SBBufferUtils.sbMove(K, 0, symKey, 0, keyLen);
                SBBufferUtils.sbMove(K, keyLen, FMacKey, 0, FMACKeySize);
            } else {
                SBBufferUtils.sbMove(K, 0, FMacKey, 0, FMACKeySize);
                SBBufferUtils.sbMove(K, FMACKeySize, symKey, 0, keyLen);
            }
            KM = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
            KM.setKey(symKey);
            KM.setIV(K1);
            FSymmetricCrypto = factory.createInstance(FEncAlgorithm, TSBSymmetricCryptoMode.cmCBC);
            FSymmetricCrypto.setPadding(FPadding);
            FSymmetricCrypto.setKeyMaterial(KM);
            // Base64 input is therefore decoded inside the symmetric cipher, while Base64 output
            // is produced here through FOutB64Ctx.
            FSymmetricCrypto.setInputEncoding(FInputEncoding);
            FSymmetricCrypto.initializeEncryption();
            // initialize MAC
            initializeMAC();
        } finally {
            Object[] os = {factory};
            SBUtils.freeAndNil(os);
            Object[] os1 = {KM};
            SBUtils.freeAndNil(os1);
            Object[] os2 = {ECKM};
            SBUtils.freeAndNil(os2);
            SBUtils.releaseArrays(new byte[][] {symKey}, new byte[][] {K1}, new byte[][] {keyAgreementData},
                    new byte[][] {K}, new byte[][] {keyx}, new byte[][] {keyy});
        }
        // Output encoding ordinal 1 is the case this class encodes itself; the context is reset at
        // every initializeEncryption so output from an earlier session does not carry over.
        if (FOutputEncoding.fpcOrdinal() == 1) {
            SBEncoding.b64InitializeEncoding(FOutB64Ctx, 0, TSBEOLMarker.emNone, false);
        }
    }
    
    /**
     * encResOffset carries capacity in and the written count out. An empty input reports zero. An
     * empty output buffer or zero capacity turns the call into a size query. The first real call
     * writes the pending FPubKey ahead of the ciphertext. Later calls write ciphertext only,
     * optionally Base64 encoded; in each case only the raw cipher output is fed to the MAC.
     */
    public final void encryptUpdate(byte[] data, int dataOffset, int dataLen, byte[][] encData, int encDataOffset, TSBInteger encResOffset) {
        byte[] actOut = new byte[0];
        byte[] actOut1 = new byte[0];
        if (dataLen == 0) {
            TSBInteger.assign(0).fpcDeepCopy(encResOffset);
            return;
        }
        if ((encData[0] != null ? encData[0].length : 0) == 0 || TSBInteger.equal(encResOffset, 0)) {
            // size query only
            int written = FSymmetricCrypto.encryptUpdate(data, dataOffset, dataLen, encData, encDataOffset, 0);
            // The size query counts a still-pending FPubKey. A zero prediction is reported as 1,
            // so callers never see zero as a valid size.
            int predictedLen = written + (FPubKey != null ? FPubKey.length : 0);
            if (predictedLen != 0) {
                if (FOutputEncoding.fpcOrdinal() != 1) {
                    TSBInteger.assign(predictedLen).fpcDeepCopy(encResOffset);
                } else {
                    predictedLen = predictedLen + 2;
                    TSBInteger.assign(predictedLen / 3 << 2).fpcDeepCopy(encResOffset);
                }
            } else {
                TSBInteger.assign(1).fpcDeepCopy(encResOffset);
            }
            return;
        }
        if ((FPubKey != null ? FPubKey.length : 0) > 0) {
            // The cipher may use only the capacity left after the point. With a 65-byte point and
            // capacity 1000, it receives 935.
            int outLen = TSBInteger.assign(TSBInteger.minus(encResOffset, (FPubKey != null ? FPubKey.length : 0)));
            byte[][] outHolder = {(byte[]) system.fpc_setlength_dynarr_generic(actOut, new byte[outLen], false, true)};
            int written = FSymmetricCrypto.encryptUpdate(data, dataOffset, dataLen, outHolder, 0, outLen);
            actOut = (byte[]) system.fpc_setlength_dynarr_generic(outHolder[0], new byte[written], false, true);
            updateMAC(actOut, 0, (actOut != null ? actOut.length : 0));
            actOut1 = SBBufferUtils.sbConcatArrays(FPubKey, actOut);
            byte[] encoded;
            if (FOutputEncoding.fpcOrdinal() != 1) {
                encoded = SBBufferUtils.cloneArray(actOut1);
            } else {
                // Base64 encoding
                byte[][] b64Holder = {(byte[]) system.fpc_setlength_dynarr_generic(new byte[0],
                        new byte[TSBInteger.assign(encResOffset)], false, true)};
                int[] b64Len = {encResOffset.value};
                SBEncoding.b64Encode(FOutB64Ctx, actOut1, 0, (actOut1 != null ? actOut1.length : 0), b64Holder, 0, b64Len);
                encResOffset.value = b64Len[0];
                encoded = (byte[]) system.fpc_setlength_dynarr_generic(b64Holder[0], new byte[TSBInteger.assign(encResOffset)], false, true);
            }
            TSBInteger.assign((encoded != null ? encoded.length : 0)).fpcDeepCopy(encResOffset);
            // Move to output
            SBBufferUtils.sbMove(encoded, 0, encData[0], encDataOffset, TSBInteger.assign(encResOffset));
            // the public key is written only once
            FPubKey = new byte[0];
            SBUtils.releaseArrays(new byte[][] {actOut}, new byte[][] {encoded});
        } else if (FOutputEncoding.fpcOrdinal() != 1) {
            int written = FSymmetricCrypto.encryptUpdate(data, dataOffset, dataLen, encData, encDataOffset, TSBInteger.assign(encResOffset));
            TSBInteger.assign(written).fpcDeepCopy(encResOffset);
            // The MAC reads back exactly the bytes the cipher just wrote into encData, starting at
            // encDataOffset.
            updateMAC(encData[0], encDataOffset, TSBInteger.assign(encResOffset));
        } else {
            // Base64 encoding
            int outLen = TSBInteger.assign(encResOffset);
            byte[][] outHolder = {(byte[]) system.fpc_setlength_dynarr_generic(actOut, new byte[outLen], false, true)};
            int written = FSymmetricCrypto.encryptUpdate(data, dataOffset, dataLen, outHolder, 0, outLen);
            actOut = (byte[]) system.fpc_setlength_dynarr_generic(outHolder[0], new byte[written], false, true);
            updateMAC(actOut, 0, (actOut != null ? actOut.length : 0));
            int[] b64Len = {encResOffset.value};
            // encData receives Base64 text, and the MAC above has already covered the raw cipher
            // output.
            SBEncoding.b64Encode(FOutB64Ctx, actOut, 0, (actOut != null ? actOut.length : 0), encData, encDataOffset, b64Len);
            encResOffset.value = b64Len[0];
        }
    }
    
    /**
     * Allocates maxResSize bytes, encrypts into them and returns the array trimmed to the count
     * written.
     */
    public final byte[] encryptUpdate(byte[] data, int dataOffset, int dataLen, int maxResSize) {
        TSBInteger l = new TSBInteger();
        byte[] result = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[maxResSize], false, true);
        TSBInteger.assign(maxResSize).fpcDeepCopy(l);
        byte[][] resultHolder = {result};
        encryptUpdate(data, dataOffset, dataLen, resultHolder, 0, l);
        return (byte[]) system.fpc_setlength_dynarr_generic(resultHolder[0], new byte[l.value], false, true);
    }
    
    /**
     * Ends an encryption. Zero capacity makes it a size query: the cipher's final size plus any
     * pending point plus the tag, and for Base64 (n+2)/3*4 + 4 plus an optional EOL. Otherwise it
     * produces any unwritten point, the last cipher block and the tag. It always frees the cipher,
     * even on error.
     */
    public void finalizeEncryption(byte[][] encData, int encDataOffset, TSBInteger encResOffset) {
        byte[] tmpData = new byte[0];
        byte[] tmpMAC = new byte[0];
        byte[] encData1 = new byte[0];
        if (TSBInteger.equal(encResOffset, 0)) {
            // size query only
            byte[][] tmpHolder = {tmpData};
            int written = FSymmetricCrypto.finalizeEncryption(tmpHolder, 0, TSBInteger.assign(encResOffset));
            TSBInteger.assign(written).fpcDeepCopy(encResOffset);
            // Prepending public key and appending MAC
            TSBInteger.plus(TSBInteger.plus(encResOffset, (FPubKey != null ? FPubKey.length : 0)), FTagSize).fpcDeepCopy(encResOffset);
            if (FOutputEncoding.fpcOrdinal() == 1) {
                TSBInteger.assign(((encResOffset.value + 2) / 3 << 2) + 4).fpcDeepCopy(encResOffset);
                if (FOutB64Ctx.TrailingEol) {
                    TSBInteger.plus(encResOffset, FOutB64Ctx.EOLSize).fpcDeepCopy(encResOffset);
                }
            }
            return;
        }
        // Tag space is reserved first: with capacity 100 and a 32-byte tag, the cipher gets 68
        // bytes. A negative remainder throws.
        int actOutLen = TSBInteger.assign(TSBInteger.minus(encResOffset, FTagSize));
        if (actOutLen < 0) {
            throw new EElECIESCryptoError(88080, "Buffer too small");
        }
        byte[][] outHolder = {(byte[]) system.fpc_setlength_dynarr_generic(tmpData, new byte[actOutLen], false, true)};
        int written = FSymmetricCrypto.finalizeEncryption(outHolder, 0, actOutLen);
        byte[] actOut = (byte[]) system.fpc_setlength_dynarr_generic(outHolder[0], new byte[written], false, true);
        try {
            // Updating MAC
            updateMAC(actOut, 0, (actOut != null ? actOut.length : 0));
            tmpMAC = finalizeMAC();
            // FPubKey is non-empty here only if no encryptUpdate ever ran, as with empty input, so
            // the point is still emitted once.
            byte[] allData = SBBufferUtils.sbConcatArrays(FPubKey, actOut, tmpMAC);
            if (FOutputEncoding.fpcOrdinal() != 1) {
                encData1 = SBBufferUtils.cloneArray(allData);
            } else {
                encData1 = (byte[]) system.fpc_setlength_dynarr_generic(encData1, new byte[TSBInteger.assign(encResOffset)], false, true);
                byte[][] b64Holder = {encData1};
                int[] b64Len = {TSBInteger.assign(encResOffset)};
                SBEncoding.b64Encode(FOutB64Ctx, allData, 0, (allData != null ? allData.length : 0), b64Holder, 0, b64Len);
                encData1 = b64Holder[0];
                int encodedLen = b64Len[0];
                // encResOffset is cut to the capacity left after the encoded bytes, so the
                // finalizer can write the pending Base64 tail after them. The two lengths are then
                // summed again.
                TSBInteger.minus(encResOffset, encodedLen).fpcDeepCopy(encResOffset);
                byte[][] tailHolder = {encData1};
                int[] tailLen = {encResOffset.value};
                SBEncoding.b64FinalizeEncoding(FOutB64Ctx, tailHolder, encodedLen, tailLen);
                encData1 = tailHolder[0];
                encResOffset.value = tailLen[0];
                TSBInteger.plus(encResOffset, encodedLen).fpcDeepCopy(encResOffset);
                encData1 = (byte[]) system.fpc_setlength_dynarr_generic(encData1, new byte[TSBInteger.assign(encResOffset)], false, true);
            }
            TSBInteger.assign((encData1 != null ? encData1.length : 0)).fpcDeepCopy(encResOffset);
            // Moving to encData and setting encResOffset
            SBBufferUtils.sbMove(encData1, 0, encData[0], encDataOffset, TSBInteger.assign(encResOffset));
        } finally {
            Object[] os = {FSymmetricCrypto};
            SBUtils.freeAndNil(os);
            FSymmetricCrypto = (TElSymmetricCrypto) os[0];
            SBUtils.releaseArrays(new byte[][] {actOut}, new byte[][] {tmpMAC}, new byte[][] {encData1});
        }
    }
    
    /**
     * Same wrapper as the update variant: it allocates maxResSize bytes and returns them trimmed
     * to the count written.
     */
    public final byte[] finalizeEncryption(int maxResSize) {
        TSBInteger l = new TSBInteger();
        byte[] result = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[maxResSize], false, true);
        TSBInteger.assign(maxResSize).fpcDeepCopy(l);
        byte[][] resultHolder = {result};
        finalizeEncryption(resultHolder, 0, l);
        return (byte[]) system.fpc_setlength_dynarr_generic(resultHolder[0], new byte[l.value], false, true);
    }
    
    /**
     * Zero capacity returns the size from estimatedOutputSize, and any smaller capacity throws
     * before any key is generated. Otherwise it streams the input in CHUNK_SIZE slices. incResLen
     * tracks the output position, and encResOffset tracks the capacity left, minus the reserved
     * tag. Finally it adds the tag room back, finalizes at incResLen and reports the total bytes
     * written from encDataOffset.
     */
    public final void encrypt(byte[] data, int dataOffset, int dataLen, byte[][] encData, int encDataOffset, TSBInteger encResOffset) {
        int originalOutSize = 0;
        int actOffset = 0;
        int incLen = 0;
        int incResLen = 0;
        TSBInteger actResOffset = new TSBInteger();
        if (FKeyMaterial == null) {
            throw new EElECIESCryptoError("Key material is not set");
        }
        originalOutSize = estimatedOutputSize(dataLen, true);
        if (TSBInteger.equal(encResOffset, 0)) {
            TSBInteger.assign(originalOutSize).fpcDeepCopy(encResOffset);
            return;
        }
        if (TSBInteger.lower(encResOffset, originalOutSize)) {
            throw new EElSymmetricCryptoError("Output buffer too small");
        }
        initializeEncryption();
        // room for the MAC is reserved until finalization
        TSBInteger.minus(encResOffset, FTagSize).fpcDeepCopy(encResOffset);
        incLen = dataLen;
        incResLen = encDataOffset;
        while (incLen > 0) {
            actOffset = (int) SBUtils.min((long) CHUNK_SIZE, (long) incLen);
            encResOffset.fpcDeepCopy(actResOffset);
            encryptUpdate(data, dataOffset, actOffset, encData, incResLen, actResOffset);
            dataOffset = dataOffset + actOffset;
            incResLen = incResLen + actResOffset.value;
            incLen = incLen - actOffset;
            encResOffset.value -= actResOffset.value;
            if (!doProgress(dataLen, dataLen - incLen)) {
                throw new EElSymmetricCryptoError("Operation interrupted by user");
            }
        }
        // The tag space held back during the loop is returned so finalizeEncryption can fit the
        // final block and the tag.
        TSBInteger.plus(encResOffset, FTagSize).fpcDeepCopy(encResOffset);
        finalizeEncryption(encData, incResLen, encResOffset);
        TSBInteger.assign(incResLen + encResOffset.value - encDataOffset).fpcDeepCopy(encResOffset);
    }
    
    /**
     * Encrypts a Java stream in 16384-byte reads until read returns zero or less. The length is
     * unknown, so leftLen starts at 2147483647, and progress totals stay near that value. Each
     * chunk's output buffer allows the pending point plus 16384 bytes, adjusted for encodings.
     * Checked stream exceptions are rethrown without being wrapped.
     */
    public final void encrypt(InputStream input, OutputStream output) {
        try {
            TSBInteger encAmount = new TSBInteger();
            byte[] inBuf = new byte[0];
            byte[] encData = new byte[0];
            inBuf = (byte[]) system.fpc_setlength_dynarr_generic(inBuf, new byte[16384], false, true);
            initializeEncryption();
            long leftLen = 2147483647L;
            if (!doProgress(2147483647L, 0L)) {
                throw new EElSymmetricCryptoError("Operation interrupted by user");
            }
            long pos = 0L;
            int maxChunkSize = (FPubKey != null ? FPubKey.length : 0) + 16384;
            while (leftLen > 0L) {
                int binResult = input.read(inBuf, 0, (int) SBUtils.min(16384L, leftLen));
                if (binResult <= 0) {
                    break;
                }
                leftLen -= binResult;
                int pubLen = (FPubKey != null ? FPubKey.length : 0);
                maxChunkSize = pubLen + 16384;
                if (FInputEncoding.fpcOrdinal() == 1) {
                    // With Base64 input the pending point length and the chunk are together scaled
                    // by (n+3)*3/4 to estimate the decoded size.
                    maxChunkSize = (pubLen + 16387) * 3 / 4;
                }
                if (FOutputEncoding.fpcOrdinal() == 1) {
                    maxChunkSize = maxChunkSize + 2;
                    maxChunkSize = maxChunkSize / 3 << 2;
                }
                TSBInteger.assign(maxChunkSize).fpcDeepCopy(encAmount);
                byte[][] encHolder = {(byte[]) system.fpc_setlength_dynarr_generic(encData, new byte[TSBInteger.assign(encAmount)], false, true)};
                encryptUpdate(inBuf, 0, binResult, encHolder, 0, encAmount);
                encData = encHolder[0];
                output.write(SBUtils.byteArrayToJByteArray(encData), 0, encAmount.value);
                pos += binResult;
                if (!doProgress(leftLen + pos, pos)) {
                    throw new EElSymmetricCryptoError("Operation interrupted by user");
                }
            }
            // The last chunk's capacity is reused for the final block and the tag.
            TSBInteger.assign(maxChunkSize).fpcDeepCopy(encAmount);
            byte[][] finalHolder = {(byte[]) system.fpc_setlength_dynarr_generic(encData, new byte[TSBInteger.assign(encAmount)], false, true)};
            finalizeEncryption(finalHolder, 0, encAmount);
            // Writing mac to stream
            if (TSBInteger.greater(encAmount, 0)) {
                output.write(SBUtils.byteArrayToJByteArray(finalHolder[0]), 0, encAmount.value);
            }
            if (!doProgress(pos, pos)) {
                throw new EElSymmetricCryptoError("Operation interrupted by user");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Decrypts a Java stream in 16384-byte reads; decLength 0 means read up to 2147483647 bytes.
     * The boolean from finalizeDecryption is the tag check result. Plaintext has already been
     * written to output by then, so callers must act on a false return.
     */
    public final boolean decrypt(InputStream input, OutputStream output, int decLength) {
        try {
            TSBInteger encAmount = new TSBInteger();
            byte[] inBuf = new byte[0];
            byte[] encData = new byte[0];
            long decAmount;
            if (decLength != 0) {
                decAmount = decLength;
            } else {
                decAmount = 2147483647L;
            }
            inBuf = (byte[]) system.fpc_setlength_dynarr_generic(inBuf, new byte[16384], false, true);
            initializeDecryption();
            if (!doProgress(decAmount, 0L)) {
                throw new EElSymmetricCryptoError("Operation interrupted by user");
            }
            long pos = 0L;
            int maxChunkSize = 0;
            while (decAmount > 0L) {
                int binResult = input.read(inBuf, 0, (int) SBUtils.min(16384L, decAmount));
                if (binResult <= 0) {
                    break;
                }
                decAmount -= binResult;
                int pubLen = (FPubKey != null ? FPubKey.length : 0);
                maxChunkSize = pubLen + 16384;
                if (FInputEncoding.fpcOrdinal() == 1) {
                    maxChunkSize = (pubLen + 16387) * 3 / 4;
                }
                if (FOutputEncoding.fpcOrdinal() == 1) {
                    maxChunkSize = maxChunkSize + 2;
                    maxChunkSize = maxChunkSize / 3 << 2;
                }
                TSBInteger.assign(maxChunkSize).fpcDeepCopy(encAmount);
                byte[][] encHolder = {(byte[]) system.fpc_setlength_dynarr_generic(encData, new byte[TSBInteger.assign(encAmount)], false, true)};
                decryptUpdate(inBuf, 0, binResult, encHolder, 0, encAmount);
                encData = encHolder[0];
                output.write(SBUtils.byteArrayToJByteArray(encData), 0, encAmount.value);
                pos += binResult;
                if (!doProgress(decAmount + pos, pos)) {
                    throw new EElSymmetricCryptoError("Operation interrupted by user");
                }
            }
            TSBInteger.assign(maxChunkSize).fpcDeepCopy(encAmount);
            byte[][] finalHolder = {(byte[]) system.fpc_setlength_dynarr_generic(encData, new byte[TSBInteger.assign(encAmount)], false, true)};
            boolean result = finalizeDecryption(finalHolder, 0, encAmount);
            // Writing decrypted data to stream
            if (TSBInteger.greater(encAmount, 0)) {
                output.write(SBUtils.byteArrayToJByteArray(finalHolder[0]), 0, encAmount.value);
            }
            if (!doProgress(pos, pos)) {
                throw new EElSymmetricCryptoError("Operation interrupted by user");
            }
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Same flow as the Java-stream overload, but the input length comes from streamBytesRemaining.
     * The loop is driven by that count rather than by the read result, and progress reports the
     * real total.
     */
    public final void encrypt(TElStream input, TElStream output) {
        TSBInteger encAmount = new TSBInteger();
        byte[] inBuf = new byte[0];
        byte[] encData = new byte[0];
        long leftLen = SBStreams.streamBytesRemaining(input);
        inBuf = (byte[]) system.fpc_setlength_dynarr_generic(inBuf, new byte[16384], false, true);
        initializeEncryption();
        if (!doProgress(leftLen, 0L)) {
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
        long pos = 0L;
        int maxChunkSize = (FPubKey != null ? FPubKey.length : 0) + 16384;
        while (leftLen > 0L) {
            int binResult = input.read(inBuf, 0, (int) SBUtils.min(16384L, leftLen));
            leftLen -= binResult;
            int pubLen = (FPubKey != null ? FPubKey.length : 0);
            maxChunkSize = pubLen + 16384;
            if (FInputEncoding.fpcOrdinal() == 1) {
                maxChunkSize = (pubLen + 16387) * 3 / 4;
            }
            if (FOutputEncoding.fpcOrdinal() == 1) {
                maxChunkSize = maxChunkSize + 2;
                maxChunkSize = maxChunkSize / 3 << 2;
            }
            TSBInteger.assign(maxChunkSize).fpcDeepCopy(encAmount);
            byte[][] encHolder = {(byte[]) system.fpc_setlength_dynarr_generic(encData, new byte[TSBInteger.assign(encAmount)], false, true)};
            encryptUpdate(inBuf, 0, binResult, encHolder, 0, encAmount);
            encData = encHolder[0];
            output.write(encData, 0, encAmount.value);
            pos += binResult;
            if (!doProgress(leftLen + pos, pos)) {
                throw new EElSymmetricCryptoError("Operation interrupted by user");
            }
        }
        TSBInteger.assign(maxChunkSize).fpcDeepCopy(encAmount);
        byte[][] finalHolder = {(byte[]) system.fpc_setlength_dynarr_generic(encData, new byte[TSBInteger.assign(encAmount)], false, true)};
        finalizeEncryption(finalHolder, 0, encAmount);
        // Writing mac to stream
        if (TSBInteger.greater(encAmount, 0)) {
            output.write(finalHolder[0], 0, encAmount.value);
        }
        if (!doProgress(pos, pos)) {
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
    }
    
    /**
     * A non-zero decLength is capped at the bytes remaining in input; zero decrypts everything
     * remaining. Returns the tag check result after all plaintext has been written.
     */
    public final boolean decrypt(TElStream input, TElStream output, int decLength) {
        TSBInteger encAmount = new TSBInteger();
        byte[] inBuf = new byte[0];
        byte[] encData = new byte[0];
        long decAmount;
        if (decLength != 0) {
            decAmount = SBUtils.min(decLength, SBStreams.streamBytesRemaining(input));
        } else {
            decAmount = SBStreams.streamBytesRemaining(input);
        }
        inBuf = (byte[]) system.fpc_setlength_dynarr_generic(inBuf, new byte[16384], false, true);
        initializeDecryption();
        if (!doProgress(decAmount, 0L)) {
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
        long pos = 0L;
        int maxChunkSize = 0;
        while (decAmount > 0L) {
            int binResult = input.read(inBuf, 0, (int) SBUtils.min(16384L, decAmount));
            decAmount -= binResult;
            int pubLen = (FPubKey != null ? FPubKey.length : 0);
            maxChunkSize = pubLen + 16384;
            if (FInputEncoding.fpcOrdinal() == 1) {
                maxChunkSize = (pubLen + 16387) * 3 / 4;
            }
            if (FOutputEncoding.fpcOrdinal() == 1) {
                maxChunkSize = maxChunkSize + 2;
                maxChunkSize = maxChunkSize / 3 << 2;
            }
            TSBInteger.assign(maxChunkSize).fpcDeepCopy(encAmount);
            byte[][] encHolder = {(byte[]) system.fpc_setlength_dynarr_generic(encData, new byte[TSBInteger.assign(encAmount)], false, true)};
            decryptUpdate(inBuf, 0, binResult, encHolder, 0, encAmount);
            encData = encHolder[0];
            output.write(encData, 0, encAmount.value);
            pos += binResult;
            if (!doProgress(decAmount + pos, pos)) {
                throw new EElSymmetricCryptoError("Operation interrupted by user");
            }
        }
        TSBInteger.assign(maxChunkSize).fpcDeepCopy(encAmount);
        byte[][] finalHolder = {(byte[]) system.fpc_setlength_dynarr_generic(encData, new byte[TSBInteger.assign(encAmount)], false, true)};
        boolean result = finalizeDecryption(finalHolder, 0, encAmount);
        // Writing decrypted data to stream
        if (TSBInteger.greater(encAmount, 0)) {
            output.write(finalHolder[0], 0, encAmount.value);
        }
        if (!doProgress(pos, pos)) {
            throw new EElSymmetricCryptoError("Operation interrupted by user");
        }
        return result;
    }
    
    /**
     * Resets the point and tag buffers and computes FPubKeySize from the recipient's field. No
     * cipher exists yet: decryptUpdate builds one once FPubKeySize bytes of point have arrived.
     * For Base64 input the decoding context is restarted here.
     */
    public final void initializeDecryption() {
        if (FKeyMaterial == null) {
            throw new EElECIESCryptoError("Key material is not set");
        }
        if (FSymmetricCrypto != null) {
            Object[] os = {FSymmetricCrypto};
            SBUtils.freeAndNil(os);
            FSymmetricCrypto = (TElSymmetricCrypto) os[0];
        }
        FPubKey = new byte[0];
        FMAC = new byte[0];
        if (FKeyMaterial.getFieldType() != 24577) {
            // Same coordinate byte rule as keyAgreement, doubled, plus one prefix byte. A 256-bit
            // P with field type 24577 gives 65.
            FPubKeySize = (((SBBufferUtils.bufferBitCount(FKeyMaterial.getP(), 0, (FKeyMaterial.getP() != null ? FKeyMaterial.getP().length : 0)) + 6) >>> 3) << 1) + 1;
        } else {
            FPubKeySize = (((SBBufferUtils.bufferBitCount(FKeyMaterial.getP(), 0, (FKeyMaterial.getP() != null ? FKeyMaterial.getP().length : 0)) + 7) >>> 3) << 1) + 1;
        }
        if (FInputEncoding.fpcOrdinal() == 1) {
            SBEncoding.b64InitializeDecoding(FInB64Ctx);
        }
    }
    
    /**
     * decResOffset carries capacity in and the written count out; an empty buffer or zero capacity
     * makes the call a size query. Real calls first decode Base64 if needed. They then feed bytes
     * into FPubKey until the point is complete, derive keys and the cipher at that moment, and
     * pass everything after the point to innerDecryptUpdate.
     */
    public final void decryptUpdate(byte[] data, int dataOffset, int dataLen, byte[][] decData, int decDataOffset, TSBInteger decResOffset) {
        byte[] iv = new byte[0];
        byte[] keyAgreementData = new byte[0];
        byte[] K = new byte[0];
        byte[] symKey = new byte[0];
        byte[] keyx = new byte[0];
        byte[] keyy = new byte[0];
        byte[] data1 = new byte[0];
        byte[] tmpData = new byte[0];
        if (dataLen == 0) {
            TSBInteger.assign(0).fpcDeepCopy(decResOffset);
            return;
        }
        // expected plaintext length, excluding the public key and the MAC
        int length;
        // length estimates the plaintext-bound bytes after the point and the held tag. With
        // FPubKeySize 65, nothing gathered yet, 200 input bytes and a 32-byte tag, rest is 135 and
        // length is 103.
        if ((FPubKey != null ? FPubKey.length : 0) >= FPubKeySize) {
            length = (FMAC != null ? FMAC.length : 0) + dataLen - FTagSize;
        } else {
            long rest = dataLen - SBUtils.min((long) dataLen, (long) (FPubKeySize - (FPubKey != null ? FPubKey.length : 0)));
            length = (int) ((FMAC != null ? FMAC.length : 0) + rest - FTagSize);
        }
        if (length < 0) {
            length = 0;
        }
        if ((decData[0] != null ? decData[0].length : 0) != 0 && !TSBInteger.equal(decResOffset, 0)) {
            if (FInputEncoding.fpcOrdinal() != 1) {
                data1 = (byte[]) system.fpc_setlength_dynarr_generic(data1, new byte[dataLen], false, true);
                SBBufferUtils.sbMove(data, dataOffset, data1, 0, dataLen);
            } else {
                byte[][] decodeHolder = {data1};
                int[] decodedLen = {0};
                // b64Decode is first called with an empty buffer to learn decodedLen. A buffer of
                // that size is allocated, and the call is repeated into it; only the second call's
                // result is checked.
                SBEncoding.b64Decode(FInB64Ctx, data, dataOffset, dataLen, decodeHolder, 0, decodedLen);
                data1 = (byte[]) system.fpc_setlength_dynarr_generic(decodeHolder[0], new byte[decodedLen[0]], false, true);
                if (decodedLen[0] > 0) {
                    byte[][] dataHolder = {data1};
                    boolean decoded = SBEncoding.b64Decode(FInB64Ctx, data, dataOffset, dataLen, dataHolder, 0, decodedLen);
                    data1 = dataHolder[0];
                    if (!decoded) {
                        throw new EElSymmetricCryptoError("Invalid Base64 encoding");
                    }
                }
                dataLen = decodedLen[0];
            }
            if ((FPubKey != null ? FPubKey.length : 0) >= FPubKeySize) {
                tmpData = (byte[]) system.fpc_setlength_dynarr_generic(tmpData, new byte[dataLen], false, true);
                SBBufferUtils.sbMove(data1, 0, tmpData, 0, dataLen);
            } else {
                // the ephemeral public key comes first in the stream
                int pubLen = (FPubKey != null ? FPubKey.length : 0);
                // Takes only as many bytes as the point still lacks, so a point split across
                // several calls is rebuilt in order.
                int offset = (int) SBUtils.min((long) dataLen, (long) (FPubKeySize - pubLen));
                FPubKey = (byte[]) system.fpc_setlength_dynarr_generic(FPubKey, new byte[pubLen + offset], false, true);
                SBBufferUtils.sbMove(data1, 0, FPubKey, pubLen, offset);
                if ((FPubKey != null ? FPubKey.length : 0) == FPubKeySize) {
                    // only uncompressed points are accepted
                    if ((FPubKey[0] & 0xff) != 4) {
                        throw new EElECIESCryptoError(88098, "Invalid public key");
                    }
                    TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
                    TElSymmetricKeyMaterial KM = null;
                    try {
                        factory.setCryptoProvider(FCryptoProvider);
                        factory.setCryptoProviderManager(FCryptoProviderManager);
                        TElSymmetricKeyAndBlockLengths lens = new TElSymmetricKeyAndBlockLengths();
                        factory.getDefaultKeyAndBlockLengths(FEncAlgorithm, lens);
                        int keyLen = lens.KeyLen;
                        int blockLen = lens.BlockLen;
                        // Initializing IV
                        if ((FIV != null ? FIV.length : 0) <= 0) {
                            iv = (byte[]) system.fpc_setlength_dynarr_generic(iv, new byte[blockLen], false, true);
                            for (int i = 0; i <= blockLen - 1; ++i) {
                                iv[i] = 0;
                            }
                        } else if ((FIV != null ? FIV.length : 0) == blockLen) {
                            iv = SBStrUtils.sbCopy(FIV);
                        } else {
                            throw new EElECIESCryptoError("Wrong IV length");
                        }
                        // calculating ephemeral point coordinates
                        int coordLen = (FPubKeySize - 1) >>> 1;
                        keyx = (byte[]) system.fpc_setlength_dynarr_generic(keyx, new byte[coordLen], false, true);
                        SBBufferUtils.sbMove(FPubKey, 1, keyx, 0, coordLen);
                        keyy = (byte[]) system.fpc_setlength_dynarr_generic(keyy, new byte[coordLen], false, true);
                        SBBufferUtils.sbMove(FPubKey, coordLen + 1, keyy, 0, coordLen);
                        // Uses the recipient's private value with the received point, the reverse
                        // pairing of initializeEncryption, so the agreement output is the same.
                        keyAgreementData = keyAgreement(FKeyMaterial.getD(), keyx, keyy);
                        K = deriveKeyKDF(keyAgreementData, FMACKeySize + keyLen);
                        symKey = (byte[]) system.fpc_setlength_dynarr_generic(symKey, new byte[keyLen], false, true);
                        FMacKey = (byte[]) system.fpc_setlength_dynarr_generic(FMacKey, new byte[FMACKeySize], false, true);
                        // This is the same split as initializeEncryption, written with the
                        // condition reversed: ordinal 0 gives the cipher key first.
                        if (FKDFInterpretation.fpcOrdinal() != 0) {
                            SBBufferUtils.sbMove(K, 0, FMacKey, 0, FMACKeySize);
                            SBBufferUtils.sbMove(K, FMACKeySize, symKey, 0, keyLen);
                        } else {
                            SBBufferUtils.sbMove(K, 0, symKey, 0, keyLen);
                            SBBufferUtils.sbMove(K, keyLen, FMacKey, 0, FMACKeySize);
                        }
                        KM = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
                        KM.setKey(symKey);
                        KM.setIV(iv);
                        FSymmetricCrypto = factory.createInstance(FEncAlgorithm, TSBSymmetricCryptoMode.cmCBC);
                        FSymmetricCrypto.setPadding(FPadding);
                        FSymmetricCrypto.setKeyMaterial(KM);
                        // Base64 output is produced by the symmetric cipher, while Base64 input
                        // was decoded above through FInB64Ctx.
                        FSymmetricCrypto.setOutputEncoding(FOutputEncoding);
                        FSymmetricCrypto.initializeDecryption();
                        // initialize MAC
                        initializeMAC();
                    } finally {
                        Object[] os = {factory};
                        SBUtils.freeAndNil(os);
                        Object[] os1 = {KM};
                        SBUtils.freeAndNil(os1);
                        SBUtils.releaseArrays(new byte[][] {symKey}, new byte[][] {iv}, new byte[][] {keyAgreementData},
                                new byte[][] {keyx}, new byte[][] {keyy});
                    }
                }
                // While the point is still incomplete, offset equals dataLen, so restLen is zero.
                // innerDecryptUpdate then receives nothing and reports zero.
                int restLen = dataLen - offset;
                tmpData = (byte[]) system.fpc_setlength_dynarr_generic(tmpData, new byte[restLen], false, true);
                SBBufferUtils.sbMove(data1, offset, tmpData, 0, restLen);
            }
            try {
                innerDecryptUpdate(tmpData, decData, decDataOffset, decResOffset);
            } finally {
                SBUtils.releaseArrays(new byte[][] {tmpData}, new byte[][] {K});
            }
        } else {
            // size query only
            int estimate;
            // Before the cipher exists, the estimate is length rounded down to whole blocks: 103
            // with 16-byte blocks gives 96.
            if (FSymmetricCrypto == null) {
                TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
                int remainder;
                try {
                    factory.setCryptoProvider(FCryptoProvider);
                    factory.setCryptoProviderManager(FCryptoProviderManager);
                    TElSymmetricKeyAndBlockLengths lens = new TElSymmetricKeyAndBlockLengths();
                    factory.getDefaultKeyAndBlockLengths(FEncAlgorithm, lens);
                    remainder = length % lens.BlockLen;
                } finally {
                    Object[] os = {factory};
                    SBUtils.freeAndNil(os);
                }
                estimate = length - remainder;
            } else {
                if (FInputEncoding.fpcOrdinal() == 1) {
                    length = length + 3;
                    length = length * 3 / 4;
                }
                tmpData = (byte[]) system.fpc_setlength_dynarr_generic(tmpData, new byte[length], false, true);
                // With a cipher present, the cipher is asked with zero capacity how much length
                // bytes would yield.
                estimate = FSymmetricCrypto.decryptUpdate(tmpData, 0, (tmpData != null ? tmpData.length : 0), decData, decDataOffset, 0);
            }
            if (FOutputEncoding.fpcOrdinal() == 1) {
                estimate = estimate + 2;
                estimate = estimate / 3 << 2;
            }
            // As in encryptUpdate, a zero estimate is reported as 1.
            if (estimate != 0) {
                TSBInteger.assign(estimate).fpcDeepCopy(decResOffset);
            } else {
                TSBInteger.assign(1).fpcDeepCopy(decResOffset);
            }
        }
    }
    
    /**
     * Allocates maxResSize bytes, decrypts into them and returns the array trimmed to the count
     * written.
     */
    public final byte[] decryptUpdate(byte[] data, int dataOffset, int dataLen, int maxResSize) {
        TSBInteger l = new TSBInteger();
        byte[] result = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[maxResSize], false, true);
        TSBInteger.assign(maxResSize).fpcDeepCopy(l);
        byte[][] resultHolder = {result};
        decryptUpdate(data, dataOffset, dataLen, resultHolder, 0, l);
        return (byte[]) system.fpc_setlength_dynarr_generic(resultHolder[0], new byte[l.value], false, true);
    }
    
    /**
     * Ends a decryption and returns whether the held FMAC is exactly FTagSize bytes and equals the
     * computed tag. Size queries (zero capacity) return false early, before the try block, so the
     * cipher and the MAC stay open. For Base64 input the remaining encoded characters are decoded
     * first and pushed through innerDecryptUpdate so the tag hold-back still applies. The cipher
     * is freed on every non-query path.
     */
    public final boolean finalizeDecryption(byte[][] decData, int decDataOffset, TSBInteger decResOffset) {
        TSBInteger newAmount = new TSBInteger();
        byte[] tmpBuf = new byte[0];
        byte[] tmpBuf1 = new byte[0];
        byte[] b1 = new byte[0];
        if (FInputEncoding.fpcOrdinal() != 1) {
            if (TSBInteger.equal(decResOffset, 0)) {
                int written = FSymmetricCrypto.finalizeDecryption(decData, decDataOffset, TSBInteger.assign(decResOffset));
                TSBInteger.assign(written).fpcDeepCopy(decResOffset);
                return false;
            }
            // finalizeDecryption decrypted block
            int written = FSymmetricCrypto.finalizeDecryption(decData, decDataOffset, TSBInteger.assign(decResOffset));
            TSBInteger.assign(written).fpcDeepCopy(decResOffset);
        } else {
            byte[][] tailHolder = {tmpBuf};
            int[] tailLen = {0};
            // An empty buffer is passed first to learn ln, the length of the pending Base64 tail.
            SBEncoding.b64FinalizeDecoding(FInB64Ctx, tailHolder, 0, tailLen);
            byte[] tail = tailHolder[0];
            int ln = tailLen[0];
            if (TSBInteger.equal(decResOffset, 0)) {
                TSBInteger.assign(0).fpcDeepCopy(newAmount);
                byte[] b = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf1, new byte[TSBInteger.assign(newAmount)], false, true);
                if (ln > 0) {
                    byte[] decodedTail = (byte[]) system.fpc_setlength_dynarr_generic(tail, new byte[ln], false, true);
                    byte[] buf = SBBufferUtils.sbConcatArrays(FMAC, decodedTail);
                    if ((buf != null ? buf.length : 0) > FTagSize) {
                        int cnt = (buf != null ? buf.length : 0) - FTagSize;
                        byte[][] bHolder = {b};
                        int written = FSymmetricCrypto.decryptUpdate(decodedTail, 0, cnt, bHolder, 0, TSBInteger.assign(newAmount));
                        TSBInteger.assign(written).fpcDeepCopy(newAmount);
                    }
                }
                int written = FSymmetricCrypto.finalizeDecryption(decData, decDataOffset, TSBInteger.assign(decResOffset));
                TSBInteger.assign(written).fpcDeepCopy(decResOffset);
                TSBInteger.plus(decResOffset, newAmount).fpcDeepCopy(decResOffset);
                return false;
            }
            // The tail is decoded into an ln-byte buffer; a decoding failure throws instead of
            // returning false.
            byte[][] decodedHolder = {(byte[]) system.fpc_setlength_dynarr_generic(tail, new byte[ln], false, true)};
            int[] decodedLen = {ln};
            boolean decodedOk = SBEncoding.b64FinalizeDecoding(FInB64Ctx, decodedHolder, 0, decodedLen);
            byte[] decoded = decodedHolder[0];
            if (!decodedOk) {
                throw new EElSymmetricCryptoError("Invalid Base64 encoding");
            }
            TSBInteger.assign(0).fpcDeepCopy(newAmount);
            if (decodedLen[0] > 0) {
                // The decoded tail may fill the caller's whole capacity. Its plaintext goes into
                // tmpBuf1, followed by the cipher's final block, and the whole is copied to
                // decData.
                decResOffset.fpcDeepCopy(newAmount);
                byte[][] updateHolder = {(byte[]) system.fpc_setlength_dynarr_generic(tmpBuf1, new byte[TSBInteger.assign(newAmount)], false, true)};
                innerDecryptUpdate(decoded, updateHolder, 0, newAmount);
                tmpBuf1 = updateHolder[0];
            }
            int available = TSBInteger.assign(decResOffset);
            byte[][] finalHolder = {(byte[]) system.fpc_setlength_dynarr_generic(tmpBuf1, new byte[available], false, true)};
            // The cipher's final output is written right after the newAmount bytes produced from
            // the tail, so the two parts stay in order.
            int written = FSymmetricCrypto.finalizeDecryption(finalHolder, TSBInteger.assign(newAmount), available);
            byte[] finalData = finalHolder[0];
            TSBInteger.plus(newAmount, written).fpcDeepCopy(decResOffset);
            SBBufferUtils.sbMove(finalData, 0, decData[0], decDataOffset, TSBInteger.assign(decResOffset));
        }
        try {
            // Finalizing Mac
            b1 = finalizeMAC();
            // The length check comes first, so a truncated stream whose held bytes are shorter
            // than the tag fails without a comparison.
            return (FMAC != null ? FMAC.length : 0) == FTagSize && tagEquals(FMAC, b1, FTagSize);
        } finally {
            Object[] os = {FSymmetricCrypto};
            SBUtils.freeAndNil(os);
            FSymmetricCrypto = (TElSymmetricCrypto) os[0];
            SBUtils.releaseArray(new byte[][] {b1});
        }
    }
    
    /**
     * Turns a false tag check into a "Wrong MAC value" error. Because a size query also returns
     * false, zero maxResSize throws as well.
     */
    public final byte[] finalizeDecryption(int maxResSize) {
        TSBInteger l = new TSBInteger();
        boolean finalizationResult;
        byte[] result = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[maxResSize], false, true);
        TSBInteger.assign(maxResSize).fpcDeepCopy(l);
        byte[][] resultHolder = {result};
        finalizationResult = finalizeDecryption(resultHolder, 0, l);
        if (!finalizationResult) {
            throw new EElSymmetricCryptoError("Wrong MAC value");
        }
        return (byte[]) system.fpc_setlength_dynarr_generic(resultHolder[0], new byte[l.value], false, true);
    }
    
    /**
     * Zero capacity reports estimatedOutputSize and returns true; any smaller capacity throws.
     * Otherwise one decryptUpdate writes outLen bytes, and finalizeDecryption writes right after
     * them using the capacity left. For example, capacity 200 with 96 bytes from the update gives
     * finalize 104 bytes at offset plus 96; if it writes 7, the total is 103.
     */
    public final boolean decrypt(byte[] data, int dataOffset, int dataLen, byte[][] decData, int decDataOffset, TSBInteger decResOffset) {
        boolean result = true;
        int originalOutSize = 0;
        TSBInteger outLen = new TSBInteger();
        originalOutSize = estimatedOutputSize(dataLen, false);
        if (TSBInteger.equal(decResOffset, 0)) {
            TSBInteger.assign(originalOutSize).fpcDeepCopy(decResOffset);
            return result;
        }
        if (TSBInteger.lower(decResOffset, originalOutSize)) {
            throw new EElSymmetricCryptoError("Output buffer too small");
        }
        initializeDecryption();
        decResOffset.fpcDeepCopy(outLen);
        decryptUpdate(data, dataOffset, dataLen, decData, decDataOffset, outLen);
        decResOffset.value -= outLen.value;
        result = finalizeDecryption(decData, TSBInteger.assign(TSBInteger.plus(decDataOffset, outLen)), decResOffset);
        decResOffset.value += outLen.value;
        return result;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Sets no algorithms, sizes, encodings or padding, so those fields keep their Java defaults
     * until they are assigned.
     */
    public TElECIESCrypto() {
    }

    /**
     * Rejects any algorithm missing from the SBECIESCrypto tables before storing anything else. It
     * then sizes the tag and the MAC key from the MAC digest and applies the defaults below.
     */
    public TElECIESCrypto(int encAlgorithm, int hashAlgorithm, int macAlgorithm, TElCustomCryptoProvider cryptoProvider) {
        super();
        FCryptoProvider = cryptoProvider;
        if (!isEncAlgorithmSupported(getClass(), encAlgorithm)) {
            throw new EElECIESCryptoError(SBStrUtils.format("Unsupported encryption algorithm %d", new Object[] {encAlgorithm}));
        }
        if (!isHashAlgorithmSupported(getClass(), hashAlgorithm)) {
            throw new EElECIESCryptoError(SBStrUtils.format("Unsupported hash algorithm %d", new Object[] {hashAlgorithm}));
        }
        if (!isMACAlgorithmSupported(getClass(), macAlgorithm)) {
            throw new EElECIESCryptoError(SBStrUtils.format("Unsupported MAC algorithm %d", new Object[] {macAlgorithm}));
        }
        FEncAlgorithm = encAlgorithm;
        FHashAlgorithm = hashAlgorithm;
        FMACAlgorithm = macAlgorithm;
        // The tag length and the MAC key length both start as the MAC digest size in bytes.
        FMACKeySize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, macAlgorithm, null) >>> 3;
        FTagSize = FMACKeySize;
        // Default values
        FPadding = TSBSymmetricCipherPadding.cpPKCS5;
        FKAType = TSBECIESKAType.katCoordinate;
        FKDFType = TSBECIESKDFType.ktKDF1;
        FKDFInterpretation = TSBECIESKDFInterpretation.kiEncMac;
        FKDFOptionalInfo = SBUtils.emptyArray();
        FMACOptionalInfo = SBUtils.emptyArray();
        FUseCofactor = false;
        FBCCompatible = false;
        FInputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
        FOutputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
        FPubKey = SBUtils.emptyArray();
        FMacKey = SBUtils.emptyArray();
        FIV = SBUtils.emptyArray();
    }
    
    /**
     * Supplies MAC algorithm 29441, as every shorter constructor does.
     */
    public TElECIESCrypto(int encAlgorithm, int hashAlgorithm, TElCustomCryptoProvider cryptoProvider) {
        this(encAlgorithm, hashAlgorithm, 29441, cryptoProvider);
    }
    
    public TElECIESCrypto(int encAlgorithm, TElCustomCryptoProvider cryptoProvider) {
        this(encAlgorithm, 28929, 29441, cryptoProvider);
    }
    
    /**
     * Uses the fixed constants 28675, 28929 and 29441 for the cipher, the hash and the MAC.
     */
    public TElECIESCrypto(TElCustomCryptoProvider cryptoProvider) {
        this(28675, 28929, 29441, cryptoProvider);
    }
    
    /**
     * Same validation and defaults as the provider-only constructor; in addition it stores the
     * provider manager used by factories, key materials and the MAC.
     */
    public TElECIESCrypto(int encAlgorithm, int hashAlgorithm, int macAlgorithm, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
        super();
        FCryptoProvider = cryptoProvider;
        FCryptoProviderManager = cryptoProviderManager;
        if (!isEncAlgorithmSupported(getClass(), encAlgorithm)) {
            throw new EElECIESCryptoError(SBStrUtils.format("Unsupported encryption algorithm %d", new Object[] {encAlgorithm}));
        }
        if (!isHashAlgorithmSupported(getClass(), hashAlgorithm)) {
            throw new EElECIESCryptoError(SBStrUtils.format("Unsupported hash algorithm %d", new Object[] {hashAlgorithm}));
        }
        if (!isMACAlgorithmSupported(getClass(), macAlgorithm)) {
            throw new EElECIESCryptoError(SBStrUtils.format("Unsupported MAC algorithm %d", new Object[] {macAlgorithm}));
        }
        FEncAlgorithm = encAlgorithm;
        FHashAlgorithm = hashAlgorithm;
        FMACAlgorithm = macAlgorithm;
        FTagSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, macAlgorithm, null) >>> 3;
        FMACKeySize = FTagSize;
        // Default values
        FPadding = TSBSymmetricCipherPadding.cpPKCS5;
        FKAType = TSBECIESKAType.katCoordinate;
        FKDFType = TSBECIESKDFType.ktKDF1;
        FKDFInterpretation = TSBECIESKDFInterpretation.kiEncMac;
        FKDFOptionalInfo = SBUtils.emptyArray();
        FMACOptionalInfo = SBUtils.emptyArray();
        FUseCofactor = false;
        FBCCompatible = false;
        FInputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
        FOutputEncoding = TSBSymmetricCryptoEncoding.skeBinary;
        FPubKey = SBUtils.emptyArray();
        FMacKey = SBUtils.emptyArray();
        FIV = SBUtils.emptyArray();
    }
    
    public TElECIESCrypto(int encAlgorithm, int hashAlgorithm, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
        this(encAlgorithm, hashAlgorithm, 29441, cryptoProviderManager, cryptoProvider);
    }
    
    public TElECIESCrypto(int encAlgorithm, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
        this(encAlgorithm, 28929, 29441, cryptoProviderManager, cryptoProvider);
    }
    
    public TElECIESCrypto(TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
        this(28675, 28929, 29441, cryptoProviderManager, cryptoProvider);
    }
    
    /**
     * Releases the five byte-array fields through holder arrays and stores back whatever
     * releaseArrays leaves in them before running the base destructor.
     */
    @Override
    public void Destroy() {
        byte[][] kdfInfo = {FKDFOptionalInfo};
        byte[][] macInfo = {FMACOptionalInfo};
        byte[][] pubKey = {FPubKey};
        byte[][] macKey = {FMacKey};
        byte[][] iv = {FIV};
        SBUtils.releaseArrays(kdfInfo, macInfo, pubKey, macKey, iv);
        FKDFOptionalInfo = kdfInfo[0];
        FMACOptionalInfo = macInfo[0];
        FPubKey = pubKey[0];
        FMacKey = macKey[0];
        FIV = iv[0];
        super.Destroy();
    }

    // compares the first len bytes of both buffers in time independent of their contents
    private static boolean tagEquals(byte[] a, byte[] b, int len) {
        // A null buffer, or one shorter than len, gives false. A zero len with two non-null
        // buffers gives true, which is why finalizeDecryption checks the tag length itself.
        if (a == null || b == null || a.length < len || b.length < len) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < len; ++i) {
            // Differences are ORed together instead of returning early, so all len bytes are
            // always visited.
            diff |= a[i] ^ b[i];
        }
        return diff == 0;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so the cast is never checked at
        // run time and the original throwable propagates unchanged. The RuntimeException return
        // type exists only so callers can write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
