/*
 * Computes message digests, checksums and MACs through one streaming interface, choosing the
 * routine by an integer algorithm code that is fixed at construction. A constructor checks the
 * code, decides whether the generic HMAC wrapping applies, and calls initializeDigest. The update
 * methods then feed data through updateDigest into whichever context that code selects, and finish
 * runs finalizeDigest and returns a copy of FDigest. Several codes share one context object, so
 * the code alone decides which fields are in use. reset reruns initializeDigest for a new message
 * with the same key, and clone builds a fresh instance and copies the contexts' internal fields
 * into it.
 */
package obnorix.Base;

import java.io.IOException;
import java.io.InputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Holds one context object per hash family plus the state that HMAC, UMAC, GOST, CRC and
 * pass-through codes need. Only the members that the current FAlgorithm selects change during a
 * computation; the rest stay as constructed.
 */
public class TElBuiltInHashFunction extends TObject 
{
    
    /**
     * Algorithm code set by a constructor. The switches in initializeDigest, updateDigest and
     * finalizeDigest branch on it, and a code they do not list reaches their default branch, which
     * throws EElHashFunctionUnsupportedError 88081.
     */
    int FAlgorithm;
    /**
     * True when SBConstants.isMACAlgorithm accepts the code and the code is not one of the four
     * handled by TElUMAC. When true, initializeDigest absorbs an inner pad into the context and
     * finalizeDigest wraps the inner result with an outer pad.
     */
    boolean FUseHMAC;
    /**
     * Length in bytes of the HMAC key pads, chosen in initializeDigest from the code: 128, 144,
     * 136, 104 or 72 for the listed codes and 64 for every other code. It is only read when
     * FUseHMAC is true.
     */
    int FHMACBlockSize;
    /**
     * Key for the MAC codes, held by reference, so clones share the same object. When an HMAC key
     * is longer than FHMACBlockSize, initializeDigest writes the key's hash back into this object,
     * so the caller's key value changes.
     */
    TElCustomCryptoKey FKeyMaterial;

    /**
     * One context per hash family. SHA-224 and SHA-256 share FCtxSHA256, SHA-384 and SHA-512 share
     * FCtxSHA512, and the fixed-size SHA-3 codes, the SHAKE codes and the SHA-3 HMAC codes all
     * share FCtxSHA3.
     */
    TMD2Context FCtxMD2 = new TMD2Context();
    TMD5Context FCtxMD5 = new TMD5Context();
    TSHA1Context FCtxSHA1 = new TSHA1Context();
    TSHA256Context FCtxSHA256 = new TSHA256Context();
    TSHA512Context FCtxSHA512 = new TSHA512Context();
    TSHA3Context FCtxSHA3 = new TSHA3Context();
    TBlake2SContext FCtxBlake2S = new TBlake2SContext();
    TBlake2BContext FCtxBlake2B = new TBlake2BContext();
    TRMD160Context FCtxRMD160 = new TRMD160Context();
    TWhirlpoolContext FCtxWhirlpool = new TWhirlpoolContext();
    /**
     * Running value for the two CRC codes. initializeDigest sets it to zero, updateDigest advances
     * it, and finalizeDigest writes it out as four bytes.
     */
    int FCRC32;
    /**
     * Bytes gathered by the pass-through code 29182. Each update appends to it, and finalizeDigest
     * hands it on unchanged as the result.
     */
    byte[] FCtxNoHash;
    /**
     * Result of the last finalizeDigest, or the tag written by updateDigest for code 29462. finish
     * returns a clone, so callers never hold this array itself.
     */
    byte[] FDigest;
    /**
     * Output length that finalizeDigest passes to finalizeSHAKE for codes 28957 and 28958.
     * initializeDigest sets it to 32 or 64, and the SB_CTXPROP_SHAKE_OUTPUT_LENGTH property can
     * replace it.
     */
    int FShakeOutputLength;
    
    /**
     * Either a TElGOSTMD for code 28940 or a TElGOST for the GOST MAC code 29460. It stays null
     * until initializeDigest creates it, and Destroy frees it.
     */
    TElGOSTBase FCtxGOST;
    /**
     * UMAC object for codes 29456 to 29459. initializeDigest builds a new one on each call, and
     * Destroy frees it.
     */
    TElUMAC FCtxUMAC;

    /**
     * Only SB_CTXPROP_SHAKE_OUTPUT_LENGTH is recognised; it returns FShakeOutputLength encoded by
     * getBufferFromInteger. Any other property type gets defaultValue back unchanged, even when
     * that value is null.
     */
    public final byte[] getHashFunctionProp(byte[] propType, byte[] defaultValue) 
    {
        byte[] result = defaultValue;

        if (SBBufferUtils.compareContent(propType, SBCryptoProv.SB_CTXPROP_SHAKE_OUTPUT_LENGTH))
            result = SBCryptoProvUtils.getBufferFromInteger(this.FShakeOutputLength);
        
        return result;
    }

    /**
     * For code 28940 the GOST parameters are chosen either by one of two OIDs or as 128 raw bytes;
     * either way FCtxGOST is re-initialised with the resulting substitution block. FCtxGOST must
     * already exist, which construction ensures through initializeDigest. The SHAKE length is
     * stored for any code, but initializeDigest resets it for 28957 and 28958, so set it after
     * construction or reset.
     */
    public final void setHashFunctionProp(byte[] propType, byte[] propValue) {
        
        // Only the GOST hash code reads the GOST parameter properties; for every other code these
        // property types fall through without effect or error.
        if (this.FAlgorithm == 28940) {
            if (SBBufferUtils.compareContent(propType, SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET)) {
                // Only the test and CryptoPro parameter OIDs are accepted; any other value throws
                // 88077.
                if (SBBufferUtils.compareContent(propValue, SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP_TEST))
                    this.FCtxGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBGOSTCommon.SB_GOSTR3411_94_TestParamSet));
                else if (SBBufferUtils.compareContent(propValue, SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP))
                    this.FCtxGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBGOSTCommon.SB_GOSTR3411_94_CryptoProParamSet));
                else
                    throw new EElHashFunctionError(88077, "Invalid property value");   
                      
            } else if (SBBufferUtils.compareContent(propType, SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMETERS)) {
                
                // Check prop value size
                if (propValue == null || propValue.length != 128)
                    throw new EElHashFunctionError(88077, "Invalid property value");
                
                // The 128 bytes have already been length-checked above, so stringOfBytes always
                // receives a full table here.
                this.FCtxGOST.init(TElGOSTBase.makeSubstBlock(TElGOST.class, SBUtils.stringOfBytes(propValue)));
            } 
        }

        // This check is not in an else branch, so it runs whatever the algorithm and after any
        // GOST handling above.
        if (SBBufferUtils.compareContent(propType, SBCryptoProv.SB_CTXPROP_SHAKE_OUTPUT_LENGTH)) {
            // The integer is read from offset 0 of propValue.
            this.FShakeOutputLength = SBCryptoProvUtils.getIntegerPropFromBuffer(propValue, 0);
        }
    }

    /**
     * Brings the context for FAlgorithm to its starting state. With HMAC it sets FHMACBlockSize,
     * requires a TElBuiltInMACKey, hashes a key longer than the block, and builds the inner pad
     * from 0x36 bytes XORed with the key. It then absorbs that pad, so later updates hash pad
     * followed by message. The constructors and reset call it.
     */
    final void initializeDigest(TElCPParameters Parameters) {
        // These holders receive, through fpcDeepCopy, the digest of an over-long HMAC key before
        // it is turned into bytes.
        TMessageDigest128 CurrentMD5 = new TMessageDigest128();
        TMessageDigest160 CurrentSHA1 = new TMessageDigest160();
        TMessageDigest256 CurrentSHA256 = new TMessageDigest256();
        TMessageDigest224 CurrentSHA224 = new TMessageDigest224();
        TMessageDigest384 CurrentSHA384 = new TMessageDigest384();
        TMessageDigest512 CurrentSHA512 = new TMessageDigest512();
        // KeyPad holds the (possibly pre-hashed) key, PreCtxValue the inner HMAC pad
        byte[] KeyPad = new byte[0];
        byte[] PreCtxValue = new byte[0];
         
        try {
            // Without HMAC, PreCtxValue stays empty; the non-HMAC cases in the second switch never
            // read it or KeyPad.
            if (!this.FUseHMAC) {
                KeyPad = SBUtils.emptyArray();
            } else {
                // The two codes on the SHA-512 context use 128. The four SHA-3 HMAC codes use 144,
                // 136, 104 and 72, which pair with the output sizes 28, 32, 48 and 64 they pass to
                // SHA-3. Every other code, including the BLAKE2 ones, uses 64.
                switch (this.FAlgorithm) {
                    case 29444:
                    case 29445:
                        this.FHMACBlockSize = 128;
                        break;
                    case 29463:
                        this.FHMACBlockSize = 144;
                        break;
                    case 29464:
                        this.FHMACBlockSize = 136;
                        break;
                    case 29465:
                        this.FHMACBlockSize = 104;
                        break;
                    case 29466:
                        this.FHMACBlockSize = 72;
                        break;
                    default:
                        this.FHMACBlockSize = 64;
                        break;
                }
                
                // Any other key type fails this test and throws 88070, and so does a null
                // FKeyMaterial, because instanceof is false for null.
                if (!(FKeyMaterial instanceof TElBuiltInMACKey))
                    throw new EElHashFunctionError(88070, "Invalid key material");
                
                // A null key value counts as length 0 below, so it is never hashed and leaves the
                // inner pad as plain 0x36 bytes.
                byte[] KeyValue = FKeyMaterial.getValue();

                // For example, a 100-byte key with the SHA-256 HMAC code 29443 (block 64) is
                // hashed to 32 bytes, while a key of exactly 64 bytes is used as it is.
                if ((KeyValue != null ? KeyValue.length : 0) > this.FHMACBlockSize) {
                    // keys longer than the block size are replaced by their hash
                    KeyPad = SBBufferUtils.cloneArray(FKeyMaterial.getValue());

                    // Only the SHA-1, SHA-2, MD5, RIPEMD-160 and SHA-3 HMAC codes can shorten a
                    // key here. An over-long key with any other HMAC code, such as the BLAKE2
                    // ones, throws 88081.
                    switch (this.FAlgorithm) {
                        case 29441:
                            SBSHA.hashSHA1(KeyPad, KeyPad != null ? KeyPad.length : 0).fpcDeepCopy(CurrentSHA1);
                            KeyPad = SBBufferUtils.digestToByteArray160(CurrentSHA1);
                            break;
                        case 29442:
                            SBSHA2.hashSHA224(KeyPad, 0, KeyPad != null ? KeyPad.length : 0).fpcDeepCopy(CurrentSHA224);
                            KeyPad = SBBufferUtils.digestToByteArray224(CurrentSHA224);
                            break;
                        case 29443:
                            SBSHA2.hashSHA256(KeyPad, 0, KeyPad != null ? KeyPad.length : 0).fpcDeepCopy(CurrentSHA256);
                            KeyPad = SBBufferUtils.digestToByteArray256(CurrentSHA256);
                            break;
                        case 29444:
                            SBSHA2.hashSHA384(KeyPad, 0, KeyPad != null ? KeyPad.length : 0).fpcDeepCopy(CurrentSHA384);
                            KeyPad = SBBufferUtils.digestToByteArray384(CurrentSHA384);
                            break;
                        case 29445:
                            SBSHA2.hashSHA512(KeyPad, 0, KeyPad != null ? KeyPad.length : 0).fpcDeepCopy(CurrentSHA512);
                            KeyPad = SBBufferUtils.digestToByteArray512(CurrentSHA512);
                            break;
                        case 29446:
                            SBMD.hashMD5(KeyPad, KeyPad != null ? KeyPad.length : 0).fpcDeepCopy(CurrentMD5);
                            KeyPad = SBBufferUtils.digestToByteArray128(CurrentMD5);
                            break;
                        case 29447:
                            SBRIPEMD.hashRMD160(KeyPad, KeyPad != null ? KeyPad.length : 0).fpcDeepCopy(CurrentSHA1);
                            KeyPad = SBBufferUtils.digestToByteArray160(CurrentSHA1);
                            break;
                        case 29463:
                            KeyPad = SBSHA3.hashSHA3(KeyPad, 0, KeyPad != null ? KeyPad.length : 0, 28);
                            break;
                        case 29464:
                            KeyPad = SBSHA3.hashSHA3(KeyPad, 0, KeyPad != null ? KeyPad.length : 0, 32);
                            break;
                        case 29465:
                            KeyPad = SBSHA3.hashSHA3(KeyPad, 0, KeyPad != null ? KeyPad.length : 0, 48);
                            break;
                        case 29466:
                            KeyPad = SBSHA3.hashSHA3(KeyPad, 0, KeyPad != null ? KeyPad.length : 0, 64);
                            break;
                        default:
                            throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)",
                                    this.getAlgorithm());
                    }

                    // The shortened key is written back because finalizeDigest builds the outer
                    // pad from FKeyMaterial.getValue() into a buffer only FHMACBlockSize long.
                    // Without this step, that loop would run past the buffer.
                    FKeyMaterial.setValue(SBBufferUtils.cloneArray(KeyPad));
                } else {
                    KeyPad = SBBufferUtils.cloneArray(FKeyMaterial.getValue());
                }

                // PreCtxValue becomes FHMACBlockSize bytes of 0x36, and the key is XORed into its
                // first bytes. A key byte 0x01 gives 0x37, and every byte past the key's length
                // stays 0x36.
                PreCtxValue = (byte[]) system.fpc_setlength_dynarr_generic(PreCtxValue, new byte[this.FHMACBlockSize], false, true);
                system.fillchar(PreCtxValue, this.FHMACBlockSize, (byte) 0x36);
                for (int I = 0; I <= (KeyPad != null ? KeyPad.length : 0) - 1; I++)
                    PreCtxValue[I] = (byte) (KeyPad[I] ^ PreCtxValue[I]);
            }

            // Each case initialises its context. The HMAC cases then absorb all FHMACBlockSize
            // bytes of the inner pad, so the data passed to update follows it directly.
            switch (this.FAlgorithm) {
                case 28929:
                    SBSHA.initializeSHA1(this.FCtxSHA1);
                    break;
                case 28930:
                    SBMD.initializeMD5(this.FCtxMD5);
                    break;
                case 28931:
                    SBMD.initializeMD2(this.FCtxMD2);
                    break;
                case 28932:
                    SBSHA2.initializeSHA256(this.FCtxSHA256);
                    break;
                case 28933:
                    SBSHA2.initializeSHA384(this.FCtxSHA512);
                    break;
                case 28934:
                    SBSHA2.initializeSHA512(this.FCtxSHA512);
                    break;
                case 28935:
                    SBSHA2.initializeSHA224(this.FCtxSHA256);
                    break;
                case 28937:
                    SBRIPEMD.initializeRMD160(this.FCtxRMD160);
                    break;
                case 28938:
                case 28959:
                    // Both CRC codes start from 0. For 28938, updateDigest inverts this, so its
                    // first call passes 0xFFFFFFFF.
                    this.FCRC32 = 0;
                    break;
                case 28939:
                    // Code 28939 runs SHA-1 and MD5 side by side over the same input;
                    // finalizeDigest joins their results.
                    SBSHA.initializeSHA1(this.FCtxSHA1);
                    SBMD.initializeMD5(this.FCtxMD5);
                    break;
                case 28940:
                    // Only the first call creates the GOST hash object; reset keeps the existing
                    // one.
                    if (this.FCtxGOST == null)
                        this.FCtxGOST = new TElGOSTMD();
                    break;
                case 28941:
                    SBWhirlpool.initializeWhirlpool(this.FCtxWhirlpool);
                    break;
                case 28943:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 28);
                    break;
                case 28944:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 48);
                    break;
                case 28945:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 64);
                    break;
                case 28946:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 32);
                    break;
                case 28947:
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 16, SBUtils.emptyArray());
                    break;
                case 28948:
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 20, SBUtils.emptyArray());
                    break;
                case 28949:
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 28, SBUtils.emptyArray());
                    break;
                case 28950:
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 32, SBUtils.emptyArray());
                    break;
                case 28951:
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 20, SBUtils.emptyArray());
                    break;
                case 28952:
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 32, SBUtils.emptyArray());
                    break;
                case 28953:
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 48, SBUtils.emptyArray());
                    break;
                case 28954:
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 64, SBUtils.emptyArray());
                    break;
                case 28955:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 16);
                    break;
                case 28956:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 32);
                    break;
                case 28957:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 16);
                    // Both SHAKE codes get their default output length here. Any value set earlier
                    // through setHashFunctionProp is replaced on every reset.
                    this.FShakeOutputLength = 32;
                    break;
                case 28958:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 32);
                    this.FShakeOutputLength = 64;
                    break;
                case 29182:
                    // Starting again empties the pass-through buffer, discarding anything gathered
                    // before the reset.
                    this.FCtxNoHash = SBUtils.emptyArray();
                    break;
                case 29441:
                    SBSHA.initializeSHA1(this.FCtxSHA1);
                    // HMAC-SHA-1 begins with a fresh SHA-1 state followed by the whole inner pad.
                    SBSHA.hashSHA1(this.FCtxSHA1, PreCtxValue, this.FHMACBlockSize);
                    break;
                case 29442:
                    SBSHA2.initializeSHA224(this.FCtxSHA256);
                    SBSHA2.hashSHA224(this.FCtxSHA256, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29443:
                    SBSHA2.initializeSHA256(this.FCtxSHA256);
                    SBSHA2.hashSHA256(this.FCtxSHA256, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29444:
                    SBSHA2.initializeSHA384(this.FCtxSHA512);
                    SBSHA2.hashSHA384(this.FCtxSHA512, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29445:
                    SBSHA2.initializeSHA512(this.FCtxSHA512);
                    SBSHA2.hashSHA512(this.FCtxSHA512, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29446:
                    SBMD.initializeMD5(this.FCtxMD5);
                    SBMD.hashMD5(this.FCtxMD5, PreCtxValue, this.FHMACBlockSize);
                    break;
                case 29447:
                    SBRIPEMD.initializeRMD160(this.FCtxRMD160);
                    SBRIPEMD.hashRMD160(this.FCtxRMD160, PreCtxValue, this.FHMACBlockSize);
                    break;
                case 29456:
                    // A UMAC left from an earlier initialisation is released first. freeAndNil
                    // takes a one-element array so it can clear the slot, and the slot is read
                    // back into the field.
                    if (this.FCtxUMAC != null) {
                        Object[] UMACRef = {this.FCtxUMAC};
                        SBUtils.freeAndNil(UMACRef);
                        this.FCtxUMAC = (TElUMAC) UMACRef[0];
                    }
                    // The new UMAC is built from the current key value. The second argument, 4, 8,
                    // 12 or 16, is the only thing that differs across the four UMAC codes.
                    this.FCtxUMAC = new TElUMAC(this.FKeyMaterial.getValue(), 4);
                    break;
                case 29457:
                    if (this.FCtxUMAC != null) {
                        Object[] UMACRef = {this.FCtxUMAC};
                        SBUtils.freeAndNil(UMACRef);
                        this.FCtxUMAC = (TElUMAC) UMACRef[0];
                    }
                    this.FCtxUMAC = new TElUMAC(this.FKeyMaterial.getValue(), 8);
                    break;
                case 29458:
                    if (this.FCtxUMAC != null) {
                        Object[] UMACRef = {this.FCtxUMAC};
                        SBUtils.freeAndNil(UMACRef);
                        this.FCtxUMAC = (TElUMAC) UMACRef[0];
                    }
                    this.FCtxUMAC = new TElUMAC(this.FKeyMaterial.getValue(), 12);
                    break;
                case 29459:
                    if (this.FCtxUMAC != null) {
                        Object[] UMACRef = {this.FCtxUMAC};
                        SBUtils.freeAndNil(UMACRef);
                        this.FCtxUMAC = (TElUMAC) UMACRef[0];
                    }
                    this.FCtxUMAC = new TElUMAC(this.FKeyMaterial.getValue(), 16);
                    break;
                case 29460:
                    // The GOST MAC object is created once, but its IV and key are reloaded from
                    // FKeyMaterial on every initialisation. reset then restarts its MAC state.
                    if (this.FCtxGOST == null)
                        this.FCtxGOST = new TElGOST();
                    ((TElGOST) this.FCtxGOST).setIV(this.FKeyMaterial.getIV());
                    ((TElGOST) this.FCtxGOST).setKey(this.FKeyMaterial.getValue());
                    this.FCtxGOST.reset();
                    break;
                // Poly1305 keeps no running context here; updateDigest computes the tag straight
                // from the key value.
                case 29462:
                    break;
                case 29463:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 28);
                    SBSHA3.hashSHA3(this.FCtxSHA3, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29464:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 32);
                    SBSHA3.hashSHA3(this.FCtxSHA3, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29465:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 48);
                    SBSHA3.hashSHA3(this.FCtxSHA3, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29466:
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 64);
                    SBSHA3.hashSHA3(this.FCtxSHA3, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29467:
                    // These BLAKE2 codes pass KeyPad to the initialiser as the BLAKE2 key and then
                    // absorb the inner pad of FHMACBlockSize bytes, which is 64 for each of them.
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 16, KeyPad);
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29468:
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 20, KeyPad);
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29469:
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 28, KeyPad);
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29470:
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 32, KeyPad);
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29471:
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 20, KeyPad);
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29472:
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 32, KeyPad);
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29473:
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 48, KeyPad);
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                case 29474:
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 64, KeyPad);
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, PreCtxValue, 0, this.FHMACBlockSize);
                    break;
                // An unknown code fails here only after any HMAC preparation above has run.
                default:
                    throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", this.getAlgorithm());
            }
        } finally {
            byte[][] PreCtxRef = {PreCtxValue};
            SBUtils.releaseArray(PreCtxRef);
            PreCtxValue = PreCtxRef[0];
            byte[][] KeyPadRef = {KeyPad};
            SBUtils.releaseArray(KeyPadRef);
            KeyPad = KeyPadRef[0];
        }
    }

    /**
     * The code is checked before any field is set, so an unsupported code throws before the object
     * holds any state. isAlgorithmSupported returns false when the reported digest size is 0 and
     * throws itself when it is negative; both cases end in EElHashFunctionUnsupportedError.
     */
    public TElBuiltInHashFunction(int Hash,
            TSBHardwareCryptoUsePolicy HWUsePolicy,
            TElCPParameters Parameters, TElCustomCryptoKey Key) {
        Class self = this.getClass();
        
        Class self1 = self;
        if (!isAlgorithmSupported(self1, Hash))
            throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", Hash);
        
        this.FAlgorithm = Hash;
        
        // The four UMAC codes count as MACs but are keyed through TElUMAC, so they are kept out of
        // the generic HMAC pad handling.
        this.FUseHMAC = (SBConstants.isMACAlgorithm(Hash) &&
                    (FAlgorithm != 29456) &&
                    (FAlgorithm != 29457) &&
                    (FAlgorithm != 29458) &&
                    (FAlgorithm != 29459));
        
        this.FKeyMaterial = Key;
        // Both are cleared so that initializeDigest creates fresh GOST and UMAC objects instead of
        // looking for existing ones.
        this.FCtxGOST = null;
        this.FCtxUMAC = null;

        this.initializeDigest(Parameters);
    }

    /**
     * Behaves like the integer constructor once getHashAlgorithmByOID has mapped the OID to a
     * code. A code that isAlgorithmSupported rejects throws before any field is set.
     */
    public TElBuiltInHashFunction(byte[] HashOID,
            TSBHardwareCryptoUsePolicy HWUsePolicy,
            TElCPParameters Parameters,
            TElCustomCryptoKey Key) {
        int Hash = SBConstants.getHashAlgorithmByOID(HashOID);

        Class self = this.getClass();
        
        Class self1 = self;
        if (!isAlgorithmSupported(self1, Hash))
            throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", this.getAlgorithm());
        
        this.FAlgorithm = Hash;
        
        this.FUseHMAC = (SBConstants.isMACAlgorithm(Hash) &&
                    (FAlgorithm != 29456) &&
                    (FAlgorithm != 29457) &&
                    (FAlgorithm != 29458) &&
                    (FAlgorithm != 29459));
        
        this.FKeyMaterial = Key;
        this.FCtxGOST = null;
        this.FCtxUMAC = null;

        this.initializeDigest(Parameters);
    }

    /**
     * Sets no algorithm and runs no initialisation, so FAlgorithm stays 0. No switch lists 0, so
     * update and finish on such an instance reach their default branches and throw.
     */
    public TElBuiltInHashFunction() {}

    @Override
    public void Destroy() {
        if (this.FCtxUMAC != null) {
            Object[] UMACRef = {this.FCtxUMAC};
            SBUtils.freeAndNil(UMACRef);
            this.FCtxUMAC = (TElUMAC) UMACRef[0];
        }
        if (this.FCtxGOST != null) {
            Object[] GOSTRef = {this.FCtxGOST};
            SBUtils.freeAndNil(GOSTRef);
            this.FCtxGOST = (TElGOSTBase) GOSTRef[0];
        }
        byte[][] DigestRef = {this.FDigest};
        SBUtils.releaseArray(DigestRef);
        this.FDigest = DigestRef[0];
        this.FKeyMaterial = null;
        super.Destroy();
    }
    
    /**
     * Feeds Size bytes of Input, starting at Offset, into the context for FAlgorithm. Most
     * routines take the slice directly. The MD5 and RIPEMD-160 overloads used here take only a
     * buffer and a length, so the slice is first cloned into Msg, which the finally block
     * releases. Tag receives the 16-byte Poly1305 result.
     */
    final void updateDigest(byte[] Input, int Offset, int Size) {
        byte[] Tag = new byte[16];
        byte[] Msg = new byte[0];
        try {
            switch (this.FAlgorithm) {
                case 28929:
                    SBSHA.hashSHA1(this.FCtxSHA1, Input, Offset, Size);
                    break;
                case 28930:
                    Msg = SBBufferUtils.cloneArray(Input, Offset, Size);
                    SBMD.hashMD5(this.FCtxMD5, Msg, Size);
                    break;
                case 28931:
                    SBMD.hashMD2(this.FCtxMD2, Input, Offset, Size);
                    break;
                case 28932:
                    SBSHA2.hashSHA256(this.FCtxSHA256, Input, Offset, Size);
                    break;
                case 28933:
                    SBSHA2.hashSHA384(this.FCtxSHA512, Input, Offset, Size);
                    break;
                case 28934:
                    SBSHA2.hashSHA512(this.FCtxSHA512, Input, Offset, Size);
                    break;
                case 28935:
                    SBSHA2.hashSHA224(this.FCtxSHA256, Input, Offset, Size);
                    break;
                case 28937:
                    Msg = SBBufferUtils.cloneArray(Input, Offset, Size);
                    SBRIPEMD.hashRMD160(this.FCtxRMD160, Msg, Size);
                    break;
                case 28938:
                    // SBCRC.crc32 does not invert; the running value is inverted around it as crc32C does.
                    this.FCRC32 = ~SBCRC.crc32(Input, Offset, Size, ~this.FCRC32);
                    break;
                case 28939:
                    SBSHA.hashSHA1(this.FCtxSHA1, Input, Offset, Size);
                    Msg = SBBufferUtils.cloneArray(Input, Offset, Size);
                    SBMD.hashMD5(this.FCtxMD5, Msg, Size);
                    break;
                case 28940:
                    ((TElGOSTMD) this.FCtxGOST).update(Input, Offset, Size);
                    break;
                case 28941:
                    SBWhirlpool.hashWhirlpool(this.FCtxWhirlpool, Input, Offset, Size);
                    break;
                case 28943:
                case 28944:
                case 28945:
                case 28946:
                    SBSHA3.hashSHA3(this.FCtxSHA3, Input, Offset, Size);
                    break;
                case 28947:
                case 28948:
                case 28949:
                case 28950:
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, Input, Offset, Size);
                    break;
                case 28951:
                case 28952:
                case 28953:
                case 28954:
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, Input, Offset, Size);
                    break;
                case 28955:
                case 28956:
                case 28957:
                case 28958:
                    SBSHA3.hashSHA3(this.FCtxSHA3, Input, Offset, Size);
                    break;
                case 28959:
                    this.FCRC32 = SBCRC.crc32C(Input, Offset, Size, this.FCRC32);
                    break;
                case 29182: {
                    // no hashing: the data is accumulated as is
                    byte[] OldData = this.FCtxNoHash;
                    int OldLength = OldData != null ? OldData.length : 0;
                    this.FCtxNoHash = (byte[]) system.fpc_setlength_dynarr_generic(OldData,
                            new byte[OldLength + Size], false, true);
                    SBBufferUtils.sbMove(Input, Offset, this.FCtxNoHash, OldLength, Size);
                    break;
                }
                case 29441:
                    SBSHA.hashSHA1(this.FCtxSHA1, Input, Offset, Size);
                    break;
                case 29442:
                    SBSHA2.hashSHA224(this.FCtxSHA256, Input, Offset, Size);
                    break;
                case 29443:
                    SBSHA2.hashSHA256(this.FCtxSHA256, Input, Offset, Size);
                    break;
                case 29444:
                    SBSHA2.hashSHA384(this.FCtxSHA512, Input, Offset, Size);
                    break;
                case 29445:
                    SBSHA2.hashSHA512(this.FCtxSHA512, Input, Offset, Size);
                    break;
                case 29446:
                    Msg = SBBufferUtils.cloneArray(Input, Offset, Size);
                    SBMD.hashMD5(this.FCtxMD5, Msg, Size);
                    break;
                case 29447:
                    Msg = SBBufferUtils.cloneArray(Input, Offset, Size);
                    SBRIPEMD.hashRMD160(this.FCtxRMD160, Msg, Size);
                    break;
                case 29456:
                case 29457:
                case 29458:
                case 29459:
                    // The UMAC object accumulates the data itself; it exists only after
                    // initializeDigest has run for a UMAC code.
                    this.FCtxUMAC.update(Input, Offset, Size);
                    break;
                case 29460:
                    ((TElGOST) this.FCtxGOST).mac_Block(Input, Offset, Size);
                    break;
                case 29462: {
                    // The tag is computed from the key value and the slice given to this call. It
                    // is copied into Tag and then, byte by byte, into a 16-byte FDigest, which
                    // finalizeDigest leaves as it is.
                    Msg = SBBufferUtils.cloneArray(Input, Offset, Size);
                    byte[] Mac = SBPoly1305.generatePoly1305(this.FKeyMaterial.getValue(), Msg);
                    system.fpc_copy_shallow_array(Mac, Tag, -1, -1);
                    this.FDigest = (byte[]) system.fpc_setlength_dynarr_generic(this.FDigest, new byte[16], false, true);
                    for (int I = 0; I <= 15; I++) {
                        this.FDigest[I] = (byte) (Tag[I] & 0xFF);
                    }
                    break;
                }
                case 29463:
                case 29464:
                case 29465:
                case 29466:
                    SBSHA3.hashSHA3(this.FCtxSHA3, Input, Offset, Size);
                    break;
                case 29467:
                case 29468:
                case 29469:
                case 29470:
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, Input, Offset, Size);
                    break;
                case 29471:
                case 29472:
                case 29473:
                case 29474:
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, Input, Offset, Size);
                    break;
                default:
                    throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", this.FAlgorithm);
            }
        } finally {
            byte[][] MsgRef = {Msg};
            SBUtils.releaseArray(MsgRef);
            Msg = MsgRef[0];
        }
    }

    /**
     * Writes the result for FAlgorithm into FDigest. For HMAC it builds the outer pad from 0x5C
     * XORed with the key and finalises the inner hash. It then reinitialises the same context,
     * absorbs the pad and then the inner digest, and finalises again. reset prepares the contexts
     * for a new message afterwards.
     */
    final void finalizeDigest()  {

        TMessageDigest128 CurrentMD5 = new TMessageDigest128();
        TMessageDigest160 CurrentSHA1 = new TMessageDigest160();
        TMessageDigest256 CurrentSHA256 = new TMessageDigest256();
        TMessageDigest224 CurrentSHA224 = new TMessageDigest224();
        TMessageDigest384 CurrentSHA384 = new TMessageDigest384();
        TMessageDigest512 CurrentSHA512 = new TMessageDigest512();
        byte[] KeyPad = new byte[0];
 
        try {
            if (this.FUseHMAC) {
                // A key byte 0x01 gives 0x5D, and the rest stay 0x5C. The key must be no longer
                // than FHMACBlockSize; initializeDigest ensures this by writing back a hashed key.
                KeyPad = (byte[]) system.fpc_setlength_dynarr_generic(KeyPad, new byte[this.FHMACBlockSize], false, true);
                system.fillchar(KeyPad, this.FHMACBlockSize, (byte) 0x5C);
                byte[] KeyValue = FKeyMaterial.getValue();
                for (int I = 0; I <= (KeyValue != null ? KeyValue.length : 0) - 1; I++)
                    KeyPad[I] = (byte) (FKeyMaterial.getValue()[I] ^ KeyPad[I]);
            }
            
            switch (this.FAlgorithm) {
                case 28929:
                    SBSHA.finalizeSHA1(this.FCtxSHA1).fpcDeepCopy(CurrentSHA1);
                    this.FDigest = SBBufferUtils.digestToByteArray160(CurrentSHA1);
                    break;
                case 28930:
                    SBMD.finalizeMD5(this.FCtxMD5).fpcDeepCopy(CurrentMD5);
                    this.FDigest = SBBufferUtils.digestToByteArray128(CurrentMD5);
                    break;
                case 28931:
                    // MD2 also fills the 128-bit holder CurrentMD5. RIPEMD-160 below reuses
                    // CurrentSHA1, and Whirlpool reuses CurrentSHA512, because only the digest
                    // width matters.
                    SBMD.finalizeMD2(this.FCtxMD2).fpcDeepCopy(CurrentMD5);
                    this.FDigest = SBBufferUtils.digestToByteArray128(CurrentMD5);
                    break;
                case 28932:
                    SBSHA2.finalizeSHA256(this.FCtxSHA256).fpcDeepCopy(CurrentSHA256);
                    this.FDigest = SBBufferUtils.digestToByteArray256(CurrentSHA256);
                    break;
                case 28933:
                    SBSHA2.finalizeSHA384(this.FCtxSHA512).fpcDeepCopy(CurrentSHA384);
                    this.FDigest = SBBufferUtils.digestToByteArray384(CurrentSHA384);
                    break;
                case 28934:
                    SBSHA2.finalizeSHA512(this.FCtxSHA512).fpcDeepCopy(CurrentSHA512);
                    this.FDigest = SBBufferUtils.digestToByteArray512(CurrentSHA512);
                    break;
                case 28935:
                    SBSHA2.finalizeSHA224(this.FCtxSHA256).fpcDeepCopy(CurrentSHA224);
                    this.FDigest = SBBufferUtils.digestToByteArray224(CurrentSHA224);
                    break;
                case 28937:
                    SBRIPEMD.finalizeRMD160(this.FCtxRMD160).fpcDeepCopy(CurrentSHA1);
                    this.FDigest = SBBufferUtils.digestToByteArray160(CurrentSHA1);
                    break;
                case 28938:
                case 28959:
                    // CRC value in little-endian byte order
                    this.FDigest = (byte[]) system.fpc_setlength_dynarr_generic(this.FDigest, new byte[4], false, true);
                    this.FDigest[0] = (byte) (this.FCRC32 & 0xFF);
                    this.FDigest[1] = (byte) ((this.FCRC32 >>> 8) & 0xFF);
                    this.FDigest[2] = (byte) ((this.FCRC32 >>> 16) & 0xFF);
                    this.FDigest[3] = (byte) ((this.FCRC32 >>> 24) & 0xFF);
                    break;
                case 28939:
                    // The result is the 16-byte MD5 digest followed by the 20-byte SHA-1 digest,
                    // 36 bytes in all. MD5 is finalised first, so it comes first.
                    SBMD.finalizeMD5(this.FCtxMD5).fpcDeepCopy(CurrentMD5);
                    this.FDigest = SBBufferUtils.digestToByteArray128(CurrentMD5);
                    SBSHA.finalizeSHA1(this.FCtxSHA1).fpcDeepCopy(CurrentSHA1);
                    this.FDigest = SBBufferUtils.sbConcatArrays(this.FDigest,
                            SBBufferUtils.digestToByteArray160(CurrentSHA1));
                    break;
                case 28940: {
                    byte[][] ResultRef = new byte[1][];
                    ((TElGOSTMD) this.FCtxGOST).final__2(ResultRef);
                    KeyPad = ResultRef[0];
                    this.FDigest = SBBufferUtils.cloneArray(KeyPad);
                    break;
                }
                case 28941:
                    SBWhirlpool.finalizeWhirlpool(this.FCtxWhirlpool).fpcDeepCopy(CurrentSHA512);
                    this.FDigest = SBBufferUtils.digestToByteArray512(CurrentSHA512);
                    break;
                case 28943:
                case 28944:
                case 28945:
                case 28946:
                    this.FDigest = SBSHA3.finalizeSHA3(this.FCtxSHA3);
                    break;
                case 28947:
                case 28948:
                case 28949:
                case 28950:
                    this.FDigest = SBBLAKE2.finalizeBlake2S(this.FCtxBlake2S);
                    break;
                case 28951:
                case 28952:
                case 28953:
                case 28954:
                    this.FDigest = SBBLAKE2.finalizeBlake2B(this.FCtxBlake2B);
                    break;
                case 28955:
                    // Codes 28955 and 28956 always produce 32 and 64 and do not read
                    // FShakeOutputLength.
                    this.FDigest = SBSHA3.finalizeSHAKE(this.FCtxSHA3, 32);
                    break;
                case 28956:
                    this.FDigest = SBSHA3.finalizeSHAKE(this.FCtxSHA3, 64);
                    break;
                case 28957:
                case 28958:
                    this.FDigest = SBSHA3.finalizeSHAKE(this.FCtxSHA3, this.FShakeOutputLength);
                    break;
                case 29182:
                    // FDigest takes the gathered array itself rather than a copy; finish still
                    // returns a clone of it.
                    this.FDigest = this.FCtxNoHash;
                    break;
                case 29441:
                    // HMAC-SHA-1 outer step: the 64 outer-pad bytes and then the 20-byte inner
                    // digest are hashed again, giving the final 20 bytes.
                    SBSHA.finalizeSHA1(this.FCtxSHA1).fpcDeepCopy(CurrentSHA1);
                    this.FDigest = SBBufferUtils.digestToByteArray160(CurrentSHA1);
                    SBSHA.initializeSHA1(this.FCtxSHA1);
                    SBSHA.hashSHA1(this.FCtxSHA1, KeyPad, this.FHMACBlockSize);
                    SBSHA.hashSHA1(this.FCtxSHA1, this.FDigest, this.FDigest != null ? this.FDigest.length : 0);
                    SBSHA.finalizeSHA1(this.FCtxSHA1).fpcDeepCopy(CurrentSHA1);
                    this.FDigest = SBBufferUtils.digestToByteArray160(CurrentSHA1);
                    break;
                case 29442:
                    SBSHA2.finalizeSHA224(this.FCtxSHA256).fpcDeepCopy(CurrentSHA224);
                    this.FDigest = SBBufferUtils.digestToByteArray224(CurrentSHA224);
                    SBSHA2.initializeSHA224(this.FCtxSHA256);
                    SBSHA2.hashSHA224(this.FCtxSHA256, KeyPad, 0, this.FHMACBlockSize);
                    SBSHA2.hashSHA224(this.FCtxSHA256, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    SBSHA2.finalizeSHA224(this.FCtxSHA256).fpcDeepCopy(CurrentSHA224);
                    this.FDigest = SBBufferUtils.digestToByteArray224(CurrentSHA224);
                    break;
                case 29443:
                    SBSHA2.finalizeSHA256(this.FCtxSHA256).fpcDeepCopy(CurrentSHA256);
                    this.FDigest = SBBufferUtils.digestToByteArray256(CurrentSHA256);
                    SBSHA2.initializeSHA256(this.FCtxSHA256);
                    SBSHA2.hashSHA256(this.FCtxSHA256, KeyPad, 0, this.FHMACBlockSize);
                    SBSHA2.hashSHA256(this.FCtxSHA256, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    SBSHA2.finalizeSHA256(this.FCtxSHA256).fpcDeepCopy(CurrentSHA256);
                    this.FDigest = SBBufferUtils.digestToByteArray256(CurrentSHA256);
                    break;
                case 29444:
                    SBSHA2.finalizeSHA384(this.FCtxSHA512).fpcDeepCopy(CurrentSHA384);
                    this.FDigest = SBBufferUtils.digestToByteArray384(CurrentSHA384);
                    SBSHA2.initializeSHA384(this.FCtxSHA512);
                    SBSHA2.hashSHA384(this.FCtxSHA512, KeyPad, 0, this.FHMACBlockSize);
                    SBSHA2.hashSHA384(this.FCtxSHA512, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    SBSHA2.finalizeSHA384(this.FCtxSHA512).fpcDeepCopy(CurrentSHA384);
                    this.FDigest = SBBufferUtils.digestToByteArray384(CurrentSHA384);
                    break;
                case 29445:
                    SBSHA2.finalizeSHA512(this.FCtxSHA512).fpcDeepCopy(CurrentSHA512);
                    this.FDigest = SBBufferUtils.digestToByteArray512(CurrentSHA512);
                    SBSHA2.initializeSHA512(this.FCtxSHA512);
                    SBSHA2.hashSHA512(this.FCtxSHA512, KeyPad, 0, this.FHMACBlockSize);
                    SBSHA2.hashSHA512(this.FCtxSHA512, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    SBSHA2.finalizeSHA512(this.FCtxSHA512).fpcDeepCopy(CurrentSHA512);
                    this.FDigest = SBBufferUtils.digestToByteArray512(CurrentSHA512);
                    break;
                case 29446:
                    SBMD.finalizeMD5(this.FCtxMD5).fpcDeepCopy(CurrentMD5);
                    this.FDigest = SBBufferUtils.digestToByteArray128(CurrentMD5);
                    SBMD.initializeMD5(this.FCtxMD5);
                    SBMD.hashMD5(this.FCtxMD5, KeyPad, this.FHMACBlockSize);
                    SBMD.hashMD5(this.FCtxMD5, this.FDigest, this.FDigest != null ? this.FDigest.length : 0);
                    SBMD.finalizeMD5(this.FCtxMD5).fpcDeepCopy(CurrentMD5);
                    this.FDigest = SBBufferUtils.digestToByteArray128(CurrentMD5);
                    break;
                case 29447:
                    SBRIPEMD.finalizeRMD160(this.FCtxRMD160).fpcDeepCopy(CurrentSHA1);
                    this.FDigest = SBBufferUtils.digestToByteArray160(CurrentSHA1);
                    SBRIPEMD.initializeRMD160(this.FCtxRMD160);
                    SBRIPEMD.hashRMD160(this.FCtxRMD160, KeyPad, this.FHMACBlockSize);
                    SBRIPEMD.hashRMD160(this.FCtxRMD160, this.FDigest, this.FDigest != null ? this.FDigest.length : 0);
                    SBRIPEMD.finalizeRMD160(this.FCtxRMD160).fpcDeepCopy(CurrentSHA1);
                    this.FDigest = SBBufferUtils.digestToByteArray160(CurrentSHA1);
                    break;
                case 29456:
                case 29457:
                case 29458:
                case 29459: {
                    byte[][] ResultRef = new byte[1][];
                    // UMAC finalisation takes the IV of the key object; the result is copied into
                    // FDigest.
                    this.FCtxUMAC.final_(this.FKeyMaterial.getIV(), ResultRef);
                    KeyPad = ResultRef[0];
                    this.FDigest = SBBufferUtils.cloneArray(KeyPad);
                    break;
                }
                case 29460: {
                    // The GOST MAC is told the output size in bits that getDigestSizeBits reports
                    // for this code.
                    int DigestSizeBits = getDigestSizeBits(this.getClass(), this.FAlgorithm);
                    byte[][] ResultRef = new byte[1][];
                    ((TElGOST) this.FCtxGOST).mac_Finalize(DigestSizeBits, ResultRef);
                    KeyPad = ResultRef[0];
                    this.FDigest = SBBufferUtils.cloneArray(KeyPad);
                    break;
                }
                case 29462:
                    // the tag is already computed in updateDigest
                    break;
                case 29463:
                    // HMAC-SHA-3 outer step. The size passed to initializeSHA3 here must match the
                    // one used for this code in initializeDigest, or the inner and outer hashes
                    // would differ in function.
                    this.FDigest = SBSHA3.finalizeSHA3(this.FCtxSHA3);
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 28);
                    SBSHA3.hashSHA3(this.FCtxSHA3, KeyPad, 0, this.FHMACBlockSize);
                    SBSHA3.hashSHA3(this.FCtxSHA3, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBSHA3.finalizeSHA3(this.FCtxSHA3);
                    break;
                case 29464:
                    this.FDigest = SBSHA3.finalizeSHA3(this.FCtxSHA3);
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 32);
                    SBSHA3.hashSHA3(this.FCtxSHA3, KeyPad, 0, this.FHMACBlockSize);
                    SBSHA3.hashSHA3(this.FCtxSHA3, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBSHA3.finalizeSHA3(this.FCtxSHA3);
                    break;
                case 29465:
                    this.FDigest = SBSHA3.finalizeSHA3(this.FCtxSHA3);
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 48);
                    SBSHA3.hashSHA3(this.FCtxSHA3, KeyPad, 0, this.FHMACBlockSize);
                    SBSHA3.hashSHA3(this.FCtxSHA3, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBSHA3.finalizeSHA3(this.FCtxSHA3);
                    break;
                case 29466:
                    this.FDigest = SBSHA3.finalizeSHA3(this.FCtxSHA3);
                    SBSHA3.initializeSHA3(this.FCtxSHA3, 64);
                    SBSHA3.hashSHA3(this.FCtxSHA3, KeyPad, 0, this.FHMACBlockSize);
                    SBSHA3.hashSHA3(this.FCtxSHA3, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBSHA3.finalizeSHA3(this.FCtxSHA3);
                    break;
                // Outer step for the BLAKE2S HMAC codes. The size argument 16, 20, 28 or 32
                // follows the one chosen for the same code in initializeDigest.
                case 29467:
                    this.FDigest = SBBLAKE2.finalizeBlake2S(this.FCtxBlake2S);
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 16, SBUtils.emptyArray());
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, KeyPad, 0, this.FHMACBlockSize);
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBBLAKE2.finalizeBlake2S(this.FCtxBlake2S);
                    break;
                case 29468:
                    this.FDigest = SBBLAKE2.finalizeBlake2S(this.FCtxBlake2S);
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 20, SBUtils.emptyArray());
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, KeyPad, 0, this.FHMACBlockSize);
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBBLAKE2.finalizeBlake2S(this.FCtxBlake2S);
                    break;
                case 29469:
                    this.FDigest = SBBLAKE2.finalizeBlake2S(this.FCtxBlake2S);
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 28, SBUtils.emptyArray());
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, KeyPad, 0, this.FHMACBlockSize);
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBBLAKE2.finalizeBlake2S(this.FCtxBlake2S);
                    break;
                case 29470:
                    this.FDigest = SBBLAKE2.finalizeBlake2S(this.FCtxBlake2S);
                    SBBLAKE2.initializeBlake2S(this.FCtxBlake2S, 32, SBUtils.emptyArray());
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, KeyPad, 0, this.FHMACBlockSize);
                    SBBLAKE2.hashBlake2S(this.FCtxBlake2S, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBBLAKE2.finalizeBlake2S(this.FCtxBlake2S);
                    break;
                case 29471:
                    // Outer step for the BLAKE2B HMAC codes, with sizes 20, 32, 48 or 64 as in
                    // initializeDigest.
                    this.FDigest = SBBLAKE2.finalizeBlake2B(this.FCtxBlake2B);
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 20, SBUtils.emptyArray());
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, KeyPad, 0, this.FHMACBlockSize);
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBBLAKE2.finalizeBlake2B(this.FCtxBlake2B);
                    break;
                case 29472:
                    this.FDigest = SBBLAKE2.finalizeBlake2B(this.FCtxBlake2B);
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 32, SBUtils.emptyArray());
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, KeyPad, 0, this.FHMACBlockSize);
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBBLAKE2.finalizeBlake2B(this.FCtxBlake2B);
                    break;
                case 29473:
                    this.FDigest = SBBLAKE2.finalizeBlake2B(this.FCtxBlake2B);
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 48, SBUtils.emptyArray());
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, KeyPad, 0, this.FHMACBlockSize);
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBBLAKE2.finalizeBlake2B(this.FCtxBlake2B);
                    break;
                case 29474:
                    this.FDigest = SBBLAKE2.finalizeBlake2B(this.FCtxBlake2B);
                    SBBLAKE2.initializeBlake2B(this.FCtxBlake2B, 64, SBUtils.emptyArray());
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, KeyPad, 0, this.FHMACBlockSize);
                    SBBLAKE2.hashBlake2B(this.FCtxBlake2B, this.FDigest, 0, this.FDigest != null ? this.FDigest.length : 0);
                    this.FDigest = SBBLAKE2.finalizeBlake2B(this.FCtxBlake2B);
                    break;
                default:
                    throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", this.FAlgorithm);
            }
        } finally {
            // By now KeyPad holds either the outer pad, an array returned by a GOST or UMAC
            // finalisation, or the empty start value; each is released here.
            byte[][] KeyPadRef = {KeyPad};
            SBUtils.releaseArray(KeyPadRef);
            KeyPad = KeyPadRef[0];
        }
    }

    /**
     * Support is judged from the digest size alone. A positive size means supported and zero means
     * not, while a negative size makes getDigestSizeBits throw rather than return false.
     */
    public static boolean isAlgorithmSupported(Class<? extends TElBuiltInHashFunction> classType, int Algorithm) {
        boolean result = getDigestSizeBits(classType, Algorithm) > 0;
        
        return result;
    }
    
    /**
     * Maps the OID with getHashAlgorithmByOID and then applies the same size test as the integer
     * overload.
     */
    public static boolean isAlgorithmSupported(Class<? extends TElBuiltInHashFunction> classType, byte[] Algorithm) {
        return isAlgorithmSupported(classType, SBConstants.getHashAlgorithmByOID(Algorithm));
    }
    
    /**
     * Returns SBUtils.getDigestSizeBits for the code. A negative value throws 88081, and zero is
     * returned as it is.
     */
    public static int getDigestSizeBits(Class<? extends TElBuiltInHashFunction> classType, int Algorithm) {
        int result = SBUtils.getDigestSizeBits(Algorithm);

        if (result < 0)
            throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%d)", Algorithm);
        
        return result;
    }
    
    public static int getDigestSizeBits(Class<? extends TElBuiltInHashFunction> classType, byte[] AlgorithmOid) {
        int algorithm = SBConstants.getHashAlgorithmByOID(AlgorithmOid);
        // getHashAlgorithmByOID yields 32767 for an OID it does not map; the error then shows the
        // OID as text via oidToStr.
        if (algorithm == 32767)
            throw new EElHashFunctionUnsupportedError(88081, "Unsupported algorithm (%s)",
                    SBStrUtils.oidToStr(AlgorithmOid));

        return getDigestSizeBits(classType, algorithm);
    }
    
    /**
     * Starts a new message with the same code and key by rerunning initializeDigest. This repeats
     * HMAC key handling, rebuilds the UMAC object, empties the pass-through buffer and restores
     * the SHAKE default length.
     */
    public final void reset() {
        this.initializeDigest(null);
    }
    
    /**
     * Passes the arguments straight to updateDigest; offset and dataLength are not checked here.
     */
    public final void update(byte[] data, int offset, int dataLength) {
        this.updateDigest(data, offset, dataLength);
    }
    
    /**
     * Reads Input in chunks of at most 32768 bytes and hashes each one. It stops after Count bytes
     * or at end of stream, whichever comes first. For example, Count 40000 reads up to 32768 bytes
     * and then up to 7232.
     */
    public final void update(InputStream Input, long Count) throws IOException {
        byte[] Buf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[32768], false, true);
        
        // A Count of 0 means read until the stream reports end of data.
        if (Count == 0)
            Count = Long.MAX_VALUE;
        
        long Cnt = Count;
        int Size = 0;
        
        while ((Cnt > 0) && (Size != -1)) {
            // The min stops the final read from going past Count, and the cast cannot overflow
            // because the result is at most 32768. A read returning 0 just loops again; -1 ends
            // the loop.
            Size = Input.read(Buf, 0, (int) SBUtils.min(Cnt, Buf != null ? Buf.length : 0));
            if (Size > 0) {
                // Only Size bytes are hashed, so bytes left in Buf from an earlier, longer read
                // are never included.
                this.updateDigest(SBUtils.jByteArrayToByteArray(Buf), 0, Size);
                Cnt = Cnt - Size;
            }
        }
    }
    
    /**
     * Runs finalizeDigest and returns a fresh copy of FDigest, so changes to the returned array do
     * not reach this object.
     */
    public final byte[] finish() {
        this.finalizeDigest();
        return SBBufferUtils.cloneArray(this.FDigest);
    }
    
    @Override
    public Object clone() {
        TElBuiltInHashFunction hf = new TElBuiltInHashFunction(this.FAlgorithm, TSBHardwareCryptoUsePolicy.hcupDisable, null, this.FKeyMaterial);
                
        hf.FAlgorithm = this.FAlgorithm;
        hf.FUseHMAC = this.FUseHMAC;
        hf.FHMACBlockSize  = this.FHMACBlockSize;
        hf.FCRC32 = this.FCRC32;
        hf.FShakeOutputLength = this.FShakeOutputLength;
        // The copy gets its own pass-through array, so later appends to one do not show in the
        // other.
        if (this.FCtxNoHash != null)
            hf.FCtxNoHash = SBBufferUtils.cloneArray(this.FCtxNoHash);
                
        // Each context is initialised first so that its arrays exist before the field-by-field
        // copies below. The SHA-3 and BLAKE2 ones use this object's HashLength so that sizes
        // match.
        SBMD.initializeMD2(hf.FCtxMD2);
        SBMD.initializeMD5(hf.FCtxMD5);
        SBSHA.initializeSHA1(hf.FCtxSHA1);
        SBSHA2.initializeSHA224(hf.FCtxSHA256);
        SBSHA2.initializeSHA256(hf.FCtxSHA256);
        SBSHA2.initializeSHA512(hf.FCtxSHA512);
        SBSHA2.initializeSHA384(hf.FCtxSHA512);
        SBSHA3.initializeSHA3(hf.FCtxSHA3, this.FCtxSHA3.HashLength);
        SBBLAKE2.initializeBlake2S(hf.FCtxBlake2S, this.FCtxBlake2S.HashLength, SBUtils.emptyArray());
        SBBLAKE2.initializeBlake2B(hf.FCtxBlake2B, this.FCtxBlake2B.HashLength, SBUtils.emptyArray());
        SBRIPEMD.initializeRMD160(hf.FCtxRMD160);
        
        hf.FCtxMD2.Size = this.FCtxMD2.Size;
        // MD2's buffer, checksum and state are each copied as 16 bytes, together with its size
        // counters.
        SBBufferUtils.sbMove(this.FCtxMD2.Buffer, 0, hf.FCtxMD2.Buffer, 0, 16);
        hf.FCtxMD2.BufSize = this.FCtxMD2.BufSize;        
        SBBufferUtils.sbMove(this.FCtxMD2.Checksum, 0, hf.FCtxMD2.Checksum, 0, 16);
        SBBufferUtils.sbMove(this.FCtxMD2.State, 0, hf.FCtxMD2.State, 0, 16);
                              
        hf.FCtxMD5.Size = this.FCtxMD5.Size;
        SBBufferUtils.sbMove(this.FCtxMD5.Buffer, 0, hf.FCtxMD5.Buffer, 0, 64);
        hf.FCtxMD5.BufSize = this.FCtxMD5.BufSize;                
        hf.FCtxMD5.A = this.FCtxMD5.A; 
        hf.FCtxMD5.B = this.FCtxMD5.B; 
        hf.FCtxMD5.C = this.FCtxMD5.C; 
        hf.FCtxMD5.D = this.FCtxMD5.D;
                       
        hf.FCtxSHA1.Size = this.FCtxSHA1.Size;
        SBBufferUtils.sbMove(this.FCtxSHA1.Buffer, 0, hf.FCtxSHA1.Buffer, 0, 64);         
        hf.FCtxSHA1.BufSize = this.FCtxSHA1.BufSize;
        hf.FCtxSHA1.A = this.FCtxSHA1.A; 
        hf.FCtxSHA1.B = this.FCtxSHA1.B; 
        hf.FCtxSHA1.C = this.FCtxSHA1.C; 
        hf.FCtxSHA1.D = this.FCtxSHA1.D;
        hf.FCtxSHA1.E = this.FCtxSHA1.E;
        
        // The RIPEMD-160 buffer is copied only when this object's Buffer is non-empty; the
        // counters and h1 to h5 are copied in every case.
        if ((this.FCtxRMD160.Buffer != null ? this.FCtxRMD160.Buffer.length : 0) != 0) {
            SBBufferUtils.sbMove(this.FCtxRMD160.Buffer, 0, hf.FCtxRMD160.Buffer, 0, 64);
        }
        hf.FCtxRMD160.BufSize = this.FCtxRMD160.BufSize;
        hf.FCtxRMD160.MessageSizeLo = this.FCtxRMD160.MessageSizeLo;
        hf.FCtxRMD160.MessageSizeHi = this.FCtxRMD160.MessageSizeHi;                
        hf.FCtxRMD160.h1 = this.FCtxRMD160.h1;
        hf.FCtxRMD160.h2 = this.FCtxRMD160.h2;
        hf.FCtxRMD160.h3 = this.FCtxRMD160.h3;
        hf.FCtxRMD160.h4 = this.FCtxRMD160.h4;
        hf.FCtxRMD160.h5 = this.FCtxRMD160.h5 ;
        
        // The SHA-256 context copies 64 buffer bytes, and the SHA-512 context below copies 128,
        // each only when its Buffer is non-empty.
        if ((this.FCtxSHA256.Buffer != null ? this.FCtxSHA256.Buffer.length : 0) != 0) {
            SBBufferUtils.sbMove(this.FCtxSHA256.Buffer, 0, hf.FCtxSHA256.Buffer, 0, 64);        
        }
        hf.FCtxSHA256.Size = this.FCtxSHA256.Size;                
        hf.FCtxSHA256.BufSize = this.FCtxSHA256.BufSize;                
        hf.FCtxSHA256.A = this.FCtxSHA256.A;
        hf.FCtxSHA256.B = this.FCtxSHA256.B;
        hf.FCtxSHA256.C = this.FCtxSHA256.C;
        hf.FCtxSHA256.D = this.FCtxSHA256.D;
        hf.FCtxSHA256.E = this.FCtxSHA256.E;
        hf.FCtxSHA256.F = this.FCtxSHA256.F;
        hf.FCtxSHA256.G = this.FCtxSHA256.G;
        hf.FCtxSHA256.H = this.FCtxSHA256.H;
        
        if ((this.FCtxSHA512.Buffer != null ? this.FCtxSHA512.Buffer.length : 0) != 0) {
            SBBufferUtils.sbMove(this.FCtxSHA512.Buffer, 0, hf.FCtxSHA512.Buffer, 0, 128);
        }
        hf.FCtxSHA512.Size = this.FCtxSHA512.Size;
        hf.FCtxSHA512.BufSize = this.FCtxSHA512.BufSize;
        hf.FCtxSHA512.A = this.FCtxSHA512.A; 
        hf.FCtxSHA512.B = this.FCtxSHA512.B; 
        hf.FCtxSHA512.C = this.FCtxSHA512.C; 
        hf.FCtxSHA512.D = this.FCtxSHA512.D;
        hf.FCtxSHA512.E = this.FCtxSHA512.E;
        hf.FCtxSHA512.F = this.FCtxSHA512.F;
        hf.FCtxSHA512.G = this.FCtxSHA512.G;
        hf.FCtxSHA512.H = this.FCtxSHA512.H;
        
        // The SHA-3 buffer copies BlockLen bytes, and the arrays A to D are copied element by
        // element up to this object's lengths.
        if ((this.FCtxSHA3.Buffer != null ? this.FCtxSHA3.Buffer.length : 0) != 0) {
            SBBufferUtils.sbMove(this.FCtxSHA3.Buffer, 0, hf.FCtxSHA3.Buffer, 0, this.FCtxSHA3.BlockLen);
        }
        hf.FCtxSHA3.Size = this.FCtxSHA3.Size;
        hf.FCtxSHA3.BufSize = this.FCtxSHA3.BufSize;
        
        for (int I = 0; I <= (this.FCtxSHA3.A != null ? this.FCtxSHA3.A.length : 0) - 1; I++)
            hf.FCtxSHA3.A[I] = this.FCtxSHA3.A[I]; 
        
        for (int I = 0; I <= (this.FCtxSHA3.B != null ? this.FCtxSHA3.B.length : 0) - 1; I++)
            hf.FCtxSHA3.B[I] = this.FCtxSHA3.B[I];
        
        for (int I = 0; I <= (this.FCtxSHA3.C != null ? this.FCtxSHA3.C.length : 0) - 1; I++)
            hf.FCtxSHA3.C[I] = this.FCtxSHA3.C[I];
        
        for (int I = 0; I <= (this.FCtxSHA3.D != null ? this.FCtxSHA3.D.length : 0) - 1; I++)
            hf.FCtxSHA3.D[I] = this.FCtxSHA3.D[I];
        
        // BLAKE2 contexts copy BlockLen buffer bytes, the H and T arrays, BufSize and HashLength.
        if ((this.FCtxBlake2S.Buffer != null ? this.FCtxBlake2S.Buffer.length : 0) != 0) {
            SBBufferUtils.sbMove(this.FCtxBlake2S.Buffer, 0, hf.FCtxBlake2S.Buffer, 0, this.FCtxBlake2S.BlockLen);
        }
        
        for (int I = 0; I <= (this.FCtxBlake2S.H != null ? this.FCtxBlake2S.H.length : 0) - 1; I++)
            hf.FCtxBlake2S.H[I] = this.FCtxBlake2S.H[I];        
        
        for (int I = 0; I <= (this.FCtxBlake2S.T != null ? this.FCtxBlake2S.T.length : 0) - 1; I++)
            hf.FCtxBlake2S.T[I] = this.FCtxBlake2S.T[I];
        
        hf.FCtxBlake2S.BufSize = this.FCtxBlake2S.BufSize;
        hf.FCtxBlake2S.HashLength = this.FCtxBlake2S.HashLength;
                
        if ((this.FCtxBlake2B.Buffer != null ? this.FCtxBlake2B.Buffer.length : 0) != 0) {
            SBBufferUtils.sbMove(this.FCtxBlake2B.Buffer, 0, hf.FCtxBlake2B.Buffer, 0, this.FCtxBlake2B.BlockLen);
        }
        
        for (int I = 0; I <= (this.FCtxBlake2B.H != null ? this.FCtxBlake2B.H.length : 0) - 1; I++)
            hf.FCtxBlake2B.H[I] = this.FCtxBlake2B.H[I];
        
        for (int I = 0; I <= (this.FCtxBlake2B.T != null ? this.FCtxBlake2B.T.length : 0) - 1; I++)
            hf.FCtxBlake2B.T[I] = this.FCtxBlake2B.T[I];
        
        hf.FCtxBlake2B.BufSize = this.FCtxBlake2B.BufSize;
        hf.FCtxBlake2B.HashLength = this.FCtxBlake2B.HashLength;

        SBWhirlpool.initializeWhirlpool(hf.FCtxWhirlpool);
        // Whirlpool arrays are copied only when this object's Buffer is non-empty. The State
        // length shifted left by 3, that is times 8, is the byte count given to sbMove.
        if ((this.FCtxWhirlpool.Buffer != null ? this.FCtxWhirlpool.Buffer.length : 0) != 0) {
            SBBufferUtils.sbMove(this.FCtxWhirlpool.BitsHashed, 0, hf.FCtxWhirlpool.BitsHashed, 0,
                    this.FCtxWhirlpool.BitsHashed != null ? this.FCtxWhirlpool.BitsHashed.length : 0);
            SBBufferUtils.sbMove(this.FCtxWhirlpool.Buffer, 0, hf.FCtxWhirlpool.Buffer, 0,
                    this.FCtxWhirlpool.Buffer != null ? this.FCtxWhirlpool.Buffer.length : 0);
            SBBufferUtils.sbMove(this.FCtxWhirlpool.State, 0, hf.FCtxWhirlpool.State, 0,
                    (this.FCtxWhirlpool.State != null ? this.FCtxWhirlpool.State.length : 0) << 3);
        }
        hf.FCtxWhirlpool.BufferSize = this.FCtxWhirlpool.BufferSize;

        // The UMAC that the constructor built for the copy is freed and replaced with this
        // object's clone, carrying over its accumulated state.
        if (this.FCtxUMAC != null) {
            if (hf.FCtxUMAC != null) {
                Object[] UMACRef = {hf.FCtxUMAC};
                SBUtils.freeAndNil(UMACRef);
                hf.FCtxUMAC = (TElUMAC) UMACRef[0];
            }
            hf.FCtxUMAC = (TElUMAC) this.FCtxUMAC.clone();
        }

        if (this.FCtxGOST != null) {
            if (hf.FCtxGOST != null) {
                Object[] GOSTRef = {hf.FCtxGOST};
                SBUtils.freeAndNil(GOSTRef);
                hf.FCtxGOST = (TElGOSTBase) GOSTRef[0];
            }
            
            // The copy gets a GOST object of the same class, TElGOSTMD for the hash or TElGOST for
            // the MAC, and clone(source) copies the state into it.
            if (!(this.FCtxGOST instanceof TElGOSTMD))
                hf.FCtxGOST = new TElGOST();
            else 
                hf.FCtxGOST = new TElGOSTMD();
            hf.FCtxGOST.clone(this.FCtxGOST);
        }
        
        return hf;
    }
    
    public int getAlgorithm() {
        return FAlgorithm;
    }

    public TElCustomCryptoKey getKeyMaterial() {
        return FKeyMaterial;
    }

    /**
     * Replaces only the reference. The contexts keep state derived from the old key until reset,
     * while finalizeDigest reads the new key for the HMAC outer pad, so call reset after changing
     * it.
     */
    public void setKeyMaterial(TElCustomCryptoKey keyMaterial) {
        this.FKeyMaterial = keyMaterial;
    }  
    
}
