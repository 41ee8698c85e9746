package obnorix.PDF;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBMD;
import obnorix.Base.SBRC4;
import obnorix.Base.SBUtils;
import obnorix.Base.TMessageDigest128;
import obnorix.Base.TRC4Context;
import obnorix.Base.TSBBaseObject;

public class TElPDFSecurityHandler extends TSBBaseObject {
    /**
     * One RC4 state is shared by every object, so only one object can be encrypted or decrypted at
     * a time per handler.
     */
    TRC4Context FRC4Context = new TRC4Context();
    // Walks up the parent chain to the enclosing indirect object and returns its object and generation numbers.
    public static final void resolveObjectNumbers(final SBPDFNestedVars vars, TElPDFObject obj, final int[] objNum, final int[] genNum) {
        // The outputs stay 0/0 when no enclosing indirect object exists, for example for a
        // detached object.
        objNum[0] = 0;
        genNum[0] = 0;
        while (obj != null) {
            if (obj instanceof TElPDFIndirect) {
                objNum[0] = ((TElPDFIndirect) (obj)).getObjNumber();
                genNum[0] = ((TElPDFIndirect) (obj)).getGenNumber();
                break;
            } else {
                obj = obj.getParent();
            }
        }
    }
    
    /**
     * Returns the per-object key for a stream or string and throws for any other object type. The
     * algorithm argument only matters on the per-object path, where 28677 adds the salt.
     */
    final byte[] generateStreamEncryptionKey(TElPDFObject obj, int algorithm) {
        SBPDFNestedVars nestedVars = new SBPDFNestedVars();
        byte[] result = new byte[0];
        byte[] pKey = new byte[0];
        TMessageDigest128 digest = new TMessageDigest128();
        int objNum;
        int genNum;
        int len;
        // With filter version 5 every stream and string shares the file-level key unchanged;
        // object numbers only take part in key derivation for the earlier filter versions.
        if (FFilterV == 5) {
            if ((obj instanceof TElPDFStream) || (obj instanceof TElPDFString)) {
                result = generateEncryptionKey();
            } else {
                throw new EElPDFSecurityHandlerError(721193, "Object is not encrypted");
            }
        } else {
            if (obj instanceof TElPDFStream) {
                final int[] objNumRef = {0};
                final int[] genNumRef = {0};
                resolveObjectNumbers(nestedVars, ((TElPDFStream) (obj)), objNumRef, genNumRef);
                objNum = objNumRef[0];
                genNum = genNumRef[0];
            } else {
                if (obj instanceof TElPDFString) {
                    final int[] objNumRef = {0};
                    final int[] genNumRef = {0};
                    resolveObjectNumbers(nestedVars, ((TElPDFString) (obj)), objNumRef, genNumRef);
                    objNum = objNumRef[0];
                    genNum = genNumRef[0];
                } else {
                    throw new EElPDFSecurityHandlerError(721193, "Object is not encrypted");
                }
            }
            pKey = generateEncryptionKey();
            try {
                len = pKey != null ? pKey.length : 0;
                // Key material is extended with the low bytes of the object and generation numbers
                pKey = (byte[]) system.fpc_setlength_dynarr_generic(pKey, new byte[len + 5], false, true);
                // Only the low three bytes of the object number and the low two bytes of the
                // generation number are mixed in, least significant first; higher bits are
                // dropped.
                pKey[len] = (byte) (objNum & 255);
                pKey[len + 1] = (byte) (objNum >>> 8 & 255);
                pKey[len + 2] = (byte) (objNum >>> 16 & 255);
                pKey[len + 3] = (byte) (genNum & 255);
                pKey[len + 4] = (byte) (genNum >>> 8 & 255);
                if (algorithm == 28677) {
                    // AES additionally appends a fixed salt
                    pKey = (byte[]) system.fpc_setlength_dynarr_generic(pKey, new byte[len + 9], false, true);
                    // The four salt bytes go after the five object/generation bytes, so the MD5
                    // input grows from n+5 to n+9 bytes. The derived key length below still uses
                    // n+5.
                    pKey[len + 5] = (byte) 115;
                    pKey[len + 6] = (byte) 65;
                    pKey[len + 7] = (byte) 108;
                    pKey[len + 8] = (byte) 84;
                }
                SBMD.hashMD5(pKey).fpcDeepCopy(digest);
            } finally {
                byte[][] keyRef = new byte[1][];
                keyRef[0] = pKey;
                // The extended key buffer is wiped even when hashing throws, so the base key plus
                // its object suffix does not stay in memory.
                SBUtils.releaseArray(keyRef, true);
            }
            // The key is the first min(16, n+5) bytes of the MD5 digest, where n is the base key
            // length; a 5-byte base key gives a 10-byte key and anything 11 bytes or longer gives
            // the full 16.
            result = new byte[(int) SBUtils.min(16, len + 5)];
            byte[] tmp = SBBufferUtils.digestToByteArray128(digest);
            SBBufferUtils.sbMove(tmp, 0, result, 0, result.length);
        }
        return result;
    }
    /**
     * Decides the filter version, key length and encryption methods from the stream algorithm, and
     * raises the file version to at least the level each method needs. It also records the
     * catalog's Metadata stream if one is reachable through an indirect reference.
     */
    protected void initializeEncryption(TElPDFFile file) {
        TElPDFObject rootobj;
        TElPDFDictionary rootdic;
        TElPDFObject metaobj;
        TElPDFDictionary extensions;
        TElPDFDictionary adbe;
        String version;
        FMetadata = null;
        rootobj = FDocument.FPDFFile.getTrailer().getItemByName("Root");
        if (rootobj != null) {
            if (rootobj instanceof TElPDFRef) {
                if (((TElPDFRef) (rootobj)).getObj().getObj() instanceof TElPDFDictionary) {
                    rootdic = (TElPDFDictionary) (((TElPDFRef) (rootobj)).getObj().getObj());
                    metaobj = rootdic.getItemByName("Metadata");
                    if (metaobj != null) {
                        if (metaobj instanceof TElPDFRef) {
                            if (((TElPDFRef) (metaobj)).getObj().getObj() instanceof TElPDFStream) {
                                FMetadata = (TElPDFStream) (((TElPDFRef) (metaobj)).getObj().getObj());
                            }
                        }
                    }
                }
            }
        }
        // With no Metadata stream, the flag is forced back on, so the 128-bit V4 branch below is
        // only taken when there is a stream to leave unencrypted.
        if (FMetadata == null) {
            FEncryptMetadata = true;
        }
        switch (FStreamEncryptionAlgorithm) {
            case 28677:
                FFilterV = 4;
                FFilterLength = 128;
                FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emAESV2;
                FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emAESV2;
                file.setVersion((int) SBUtils.max(file.getVersion(), 160L));
                break;
            case 28679:
                FFilterV = 5;
                FFilterLength = 256;
                FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emAESV3;
                FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emAESV3;
                file.setVersion((int) SBUtils.max(file.getVersion(), 170L));
                int lvl = getEncryptionAdobeExtensionLevel();
                rootobj = FDocument.FPDFFile.getTrailer().getItemByName("Root");
                if (lvl > 0 && rootobj != null && rootobj instanceof TElPDFRef) {
                    if (((TElPDFRef) (rootobj)).getObj().getObj() instanceof TElPDFDictionary) {
                        rootdic = (TElPDFDictionary) (((TElPDFRef) (rootobj)).getObj().getObj());
                        extensions = SBPDFCore.getDictionaryObjectFromDictionary(rootdic, "Extensions", false);
                        if (extensions == null) {
                            extensions = new TElPDFDictionary(file);
                            extensions.setRender(true);
                            rootdic.add("Extensions", extensions);
                        }
                        adbe = SBPDFCore.getDictionaryObjectFromDictionary(extensions, "ADBE", false);
                        if (adbe == null) {
                            adbe = new TElPDFDictionary(file);
                            adbe.setRender(true);
                            extensions.add("ADBE", adbe);
                        }
                        version = SBPDFCore.getNameObjectFromDictionary(adbe, "BaseVersion", "", false);
                        // An existing ADBE entry is updated only when its BaseVersion is exactly
                        // "1.7", and the extension level never goes down. Any other non-empty
                        // BaseVersion is left as it is.
                        if ((version == null ? 0 : version.length()) != 0) {
                            if (system.fpc_unicodestr_compare_equal(version, "1.7") == 0) {
                                int maxlvl = (int) SBUtils.max((long) lvl, (long) SBPDFCore.getIntObjectFromDictionary(adbe, "ExtensionLevel", 0, false));
                                SBPDFCore.addIntObjectToDictionary(adbe, "ExtensionLevel", maxlvl, true);
                            }
                        } else {
                            SBPDFCore.addNameObjectToDictionary(adbe, "BaseVersion", "1.7", true);
                            SBPDFCore.addIntObjectToDictionary(adbe, "ExtensionLevel", lvl, true);
                        }
                    }
                }
                break;
            case 28673:
                if (!FEncryptMetadata && FMetadata != null) {
                    FFilterV = 4;
                    FFilterLength = 128;
                } else {
                    if (getStreamEncryptionKeyBits() == 40) {
                        FFilterV = 1;
                        FFilterLength = 40;
                    } else {
                        FFilterV = 2;
                        FFilterLength = 128;
                    }
                }
                FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emV2;
                FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emV2;
                // Cross-reference streams need at least version 1.5, so the required minimum goes
                // up from 1.4 when they are in use.
                if (!file.getXRefStreamsUsed()) {
                    file.setVersion((int) SBUtils.max(file.getVersion(), 140L));
                } else {
                    file.setVersion((int) SBUtils.max(file.getVersion(), 150L));
                }
                break;
            // Unrecognised algorithms leave the methods at emNone and the key length at 0.
            default:
                FFilterV = 4;
                FFilterLength = 0;
                FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emNone;
                FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emNone;
        }
        // Both document ID strings are recorded as ignored objects; the list is filled only when
        // the ID array has exactly two entries.
        TElPDFArray idarr = FDocument.getDocumentID();
        if (idarr != null && idarr.getCount() == 2L) {
            FIgnoredObjects.add_2(idarr.getItems(0L));
            FIgnoredObjects.add_2(idarr.getItems(1L));
        }
    }
    /**
     * Keys the shared RC4 context for one object. Call this before each object's block calls,
     * because the context keeps its keystream position between blocks.
     */
    final void beginDecryptionRC4(TElPDFObject obj) {
        byte[] key = new byte[0];
        int algorithm;
        if (obj instanceof TElPDFStream) {
            algorithm = FStreamEncryptionAlgorithm;
        } else {
            if (obj instanceof TElPDFString) {
                algorithm = FStringEncryptionAlgorithm;
            } else {
                throw new EElPDFSecurityHandlerError(721193, "Object is not encrypted");
            }
        }
        key = generateStreamEncryptionKey(obj, algorithm);
        try {
            // The key array is released after initialization even if initialization fails; the
            // context keeps only its own derived state.
            SBRC4.initialize(FRC4Context, key);
        } finally {
            byte[][] keyRef = new byte[1][];
            keyRef[0] = key;
            SBUtils.releaseArray(keyRef, true);
        }
    }
    /**
     * Returns false without touching the output when the space given in outLen is smaller than
     * len. In both cases outLen is set to len afterwards.
     */
    final boolean decryptBlockRC4(byte[] buffer, int offset, int len, byte[][] output, int outOffset, final int[] outLen) {
        byte[] in_buf = new byte[0];
        byte[] out_buf = new byte[0];
        boolean result;
        if (outLen[0] < len) {
            result = false;
        } else {
            // Input and output go through temporary copies that are wiped afterwards, so plaintext
            // does not stay behind in scratch buffers.
            in_buf = (byte[]) system.fpc_setlength_dynarr_generic(in_buf, new byte[len], false, true);
            out_buf = (byte[]) system.fpc_setlength_dynarr_generic(out_buf, new byte[len], false, true);
            try {
                SBBufferUtils.sbMove(buffer, offset, in_buf, 0, len);
                byte[][] outRef = new byte[1][];
                outRef[0] = out_buf;
                result = SBRC4.decrypt(FRC4Context, in_buf, outRef, len);
                out_buf = outRef[0];
                SBBufferUtils.sbMove(out_buf, 0, output[0], outOffset, len);
            } finally {
                byte[][] inRef = new byte[1][];
                inRef[0] = in_buf;
                SBUtils.releaseArray(inRef);
                byte[][] outRef = new byte[1][];
                outRef[0] = out_buf;
                SBUtils.releaseArray(outRef);
            }
        }
        outLen[0] = len;
        return result;
    }
    /**
     * Mirrors the decryption setup. RC4 is symmetric, so the same per-object key starts the
     * keystream for writing.
     */
    final void beginEncryptionRC4(TElPDFObject obj) {
        byte[] key = new byte[0];
        int algorithm;
        if (obj instanceof TElPDFStream) {
            algorithm = FStreamEncryptionAlgorithm;
        } else {
            if (obj instanceof TElPDFString) {
                algorithm = FStringEncryptionAlgorithm;
            } else {
                throw new EElPDFSecurityHandlerError(721193, "Object is not encrypted");
            }
        }
        key = generateStreamEncryptionKey(obj, algorithm);
        try {
            SBRC4.initialize(FRC4Context, key);
        } finally {
            byte[][] keyRef = new byte[1][];
            keyRef[0] = key;
            SBUtils.releaseArray(keyRef, true);
        }
    }
    /**
     * Uses the same capacity rule and outLen behaviour as decryptBlockRC4. Blocks must be passed
     * in stream order, because each call continues the keystream.
     */
    final boolean encryptBlockRC4(byte[] buffer, int offset, int len, byte[][] output, int outOffset, final int[] outLen) {
        boolean result;
        byte[] in_buf = new byte[0];
        byte[] out_buf = new byte[0];
        if (outLen[0] < len) {
            result = false;
        } else {
            in_buf = (byte[]) system.fpc_setlength_dynarr_generic(in_buf, new byte[len], false, true);
            out_buf = (byte[]) system.fpc_setlength_dynarr_generic(out_buf, new byte[len], false, true);
            try {
                SBBufferUtils.sbMove(buffer, offset, in_buf, 0, len);
                byte[][] outRef = new byte[1][];
                outRef[0] = out_buf;
                result = SBRC4.encrypt(FRC4Context, in_buf, outRef, len);
                out_buf = outRef[0];
                SBBufferUtils.sbMove(out_buf, 0, output[0], outOffset, len);
            } finally {
                byte[][] inRef = new byte[1][];
                inRef[0] = in_buf;
                SBUtils.releaseArray(inRef);
                byte[][] outRef = new byte[1][];
                outRef[0] = out_buf;
                SBUtils.releaseArray(outRef);
            }
        }
        outLen[0] = len;
        return result;
    }
    protected int FFilterV = 2;
    protected int FFilterLength = 128;
    protected boolean FEncryptMetadata = true;
    protected int FStreamEncryptionAlgorithm = 28673;
    protected int FStringEncryptionAlgorithm = 28673;
    TSBPDFSecurityHandlerEncryptionMethod FStreamEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
    TSBPDFSecurityHandlerEncryptionMethod FStringEncryptionMethod = TSBPDFSecurityHandlerEncryptionMethod.emUnknown;
    ArrayList FIgnoredObjects = new ArrayList();
    protected TElPDFDocument FDocument = null;
    protected TElPDFStream FMetadata = null;
}
