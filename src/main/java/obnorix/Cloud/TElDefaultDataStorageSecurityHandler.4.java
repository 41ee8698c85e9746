package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

// Security handler for data storage objects: serializes the metadata and the trailer, parses the
// trailer back, computes digests, and signs and verifies signed trailer content.
public class TElDefaultDataStorageSecurityHandler extends TElCustomDataStorageSecurityHandler {
    protected byte[] FAuthDigestValue;
    protected byte[] FDataEncryptionAlgorithmParams;
    protected TElCustomCertStorage FSigningCertificates;
    protected TSBDataStorageSecHandlerSignatureFoundEvent FOnSignatureFound = new TSBDataStorageSecHandlerSignatureFoundEvent();
    protected TSBDataStorageSecHandlerSigningPreparedEvent FOnSigningPrepared = new TSBDataStorageSecHandlerSigningPreparedEvent();
    protected int FDataEncryptionAlgorithmInt = 28677;
    protected ArrayList FKeyProtectionHandlers = new ArrayList();
    protected TSBDSDataAuthInfoType FAuthInfoType;
    protected int FAuthDigestAlgInt;
    protected int FVersion;
    protected byte[] FSerializedMetadata;
    protected int FSignatureHashAlgorithm;
    protected boolean FSignatureFound;
    protected TElMessageVerifier FSignatureVerifier;
    protected int FSignatureVerificationResult;
    protected boolean FObjectIntegrityRecordAvailable;
    protected boolean FMetadataIntegrityRecordAvailable;

    @Override
    protected byte[] internalSave() {
        byte[] result = null;
        TElASN1ConstrainedTag fn = null;
        int i;
        TElASN1ConstrainedTag krecord = null;
        TElASN1ConstrainedTag krec = null;
        byte[] buf = new byte[0];

        try {

            fn = new obnorix.Base.TElASN1ConstrainedTag();

            fn.setTagId((byte) 48);

            SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) fn.getField(fn.addField(false)), FVersion);

            // saving data info to ASN.1 tree
            saveDataInfo((TElASN1ConstrainedTag) fn.getField(fn.addField(true)));

            SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag) fn.getField(fn.addField(true)),
                    SBConstants.getOIDByAlgorithm(FDataEncryptionAlgorithmInt), FDataEncryptionAlgorithmParams,
                    (byte) 0, true);

            // writing list of key info records
            krecord = (TElASN1ConstrainedTag) fn.getField(fn.addField(true));
            krecord.setTagId((byte) 48);

            // Each key protection handler gets its own record, in list order. An empty list still
            // writes an empty SEQUENCE.
            for (i = 0; i <= FKeyProtectionHandlers.getCount() - 1; i++) {
                krec = (TElASN1ConstrainedTag) krecord.getField(krecord.addField(true));
                this.saveKeyInfo((TElDSCustomKeyProtectionHandler) FKeyProtectionHandlers.getItem(i), krec);
            }

            // saving authentication data info to ASN.1 tree
            this.saveAuthInfo((TElASN1ConstrainedTag) fn.getField(fn.addField(true)));

            // actual serialization; the first pass only reports the required size
            byte[][] bufRef = new byte[][] { buf };
            int[] size = { 0 };
            // saveToBuffer is called twice. The first call only reports the required size in
            // size[0], and the second writes into a buffer of that length. The final resize trims
            // the buffer to the length actually written.
            fn.saveToBuffer(bufRef, 0, size);
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[size[0]], false, true);
            bufRef[0] = buf;
            fn.saveToBuffer(bufRef, 0, size);
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[size[0]], false, true);

            // A copy is kept so the metadata digest can be recomputed later for the trailer. The
            // returned array is the caller's.
            FSerializedMetadata = SBBufferUtils.cloneArray(buf);

            result = buf;
        } finally {
            Object[] Param5 = new Object[1];
            Param5[0] = fn;
            SBUtils.freeAndNil(Param5);
            fn = (TElASN1ConstrainedTag) Param5[0];
        }
        return result;
    }

    /**
     * Accepts only SEQUENCE { AlgorithmIdentifier, OCTET STRING }. On any other shape, both
     * outputs are empty and the result is false. The digest is taken even if the algorithm
     * identifier fails to parse, but the result is then false.
     */
    public final static boolean readHashStructure(TrailerHashScope scope, TElASN1CustomTag tag, byte[][] algorithmId,
        byte[][] digest) {
        boolean result = false;
        byte[] algorithmParams = new byte[0];

        algorithmId[0] = (byte[]) SBUtils.emptyArray();
        digest[0] = (byte[]) SBUtils.emptyArray();

        if (tag.checkType((byte) 48, true)) {
            TElASN1ConstrainedTag ct = (TElASN1ConstrainedTag) tag;
            if (ct.getCount() == 2
                && ct.getField(0).checkType((byte) 48, true)
                && ct.getField(1).checkType((byte) 4, false)) {

                byte[][] algorithmIdLocal = new byte[][] { algorithmId[0] };
                byte[][] algorithmParamsLocal = new byte[][] { algorithmParams };

                result = SBPKCS7Utils.processAlgorithmIdentifier(ct.getField(0), algorithmIdLocal,
                    algorithmParamsLocal, false) == 0;

                algorithmId[0] = algorithmIdLocal[0];
                algorithmParams = algorithmParamsLocal[0];

                digest[0] = ((TElASN1SimpleTag) ct.getField(1)).getContent();
            }
        }
        return result;
    }

    @Override
    protected void internalLoadTrailer(byte[] trailer) {
        TrailerHashScope scope = new TrailerHashScope();
        // This is the default used if no metadata hash record supplies an algorithm. It is only
        // hashed with when storedMetadataHash is non-empty, and that happens only after a record
        // was read.
        int metadataHashAlgorithmId = 28932;
        byte[] metadataHashAlgorithmOID = new byte[0];
        byte[] storedMetadataHash = new byte[0];
        byte[] metadataHashValue = new byte[0];
        byte[] dataHashAlgorithmOID = new byte[0];
        byte[] dataHashValue = new byte[0];

        byte[] pkcs7Content = new byte[0];

        // All results are reset first, so values from an earlier load never survive a trailer that
        // is malformed or lacks some records.
        FSignatureFound = false;
        FSignatureVerificationResult = -1;
        FObjectIntegrityRecordAvailable = false;
        FMetadataIntegrityRecordAvailable = false;
        FAuthDigestValue = new byte[0];

        TElASN1ConstrainedTag fn = new TElASN1ConstrainedTag();
        TElASN1ConstrainedTag contentInfo = null;
        TElASN1ConstrainedTag signedData = null;
        int i;
        boolean hashRead;

        try {
            // The expected shape is SEQUENCE { INTEGER 1, SEQUENCE { OID, SEQUENCE } }, where the
            // OID selects plain data or signed data. Any other shape is ignored without an error.
            if (fn.loadFromBuffer(trailer, 0, (trailer != null) ? trailer.length : 0)) {
                if (fn.getCount() == 1 && fn.getField(0).checkType((byte) 48, true)) {

                    contentInfo = (TElASN1ConstrainedTag) fn.getField(0);
                    if (contentInfo.getCount() == 2
                            && contentInfo.getField(0).checkType((byte) 2, false)
                            && SBBufferUtils.compareContent(((TElASN1SimpleTag) contentInfo.getField(0)).getContent(),
                            SBBufferUtils.getByteArrayFromByte((byte) 0x01))
                            && contentInfo.getField(1).checkType((byte) 48, true)) {

                        contentInfo = (TElASN1ConstrainedTag) contentInfo.getField(1);
                        if (contentInfo.getCount() == 2
                                && contentInfo.getField(0).checkType((byte) 6, false)
                                && contentInfo.getField(1).checkType((byte) 48, true)) {

                            TElASN1ConstrainedTag cti = null;

                            if (SBBufferUtils.compareContent(((TElASN1SimpleTag) contentInfo.getField(0)).getContent(), SBPKCS7.SB_OID_PKCS7_DATA)) {

                                cti = (TElASN1ConstrainedTag) contentInfo.getField(1);

                            } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) contentInfo.getField(0)).getContent(), SBPKCS7.SB_OID_PKCS7_SIGNED_DATA)) {

                                // A signed trailer is verified before its content is read.
                                // verifyAndExtractContent throws on a failed signature, so no hash
                                // records are taken from unverified content.
                                pkcs7Content = this.verifyAndExtractContent((TElASN1ConstrainedTag) contentInfo.getField(1));
                                signedData = new obnorix.Base.TElASN1ConstrainedTag();
                                if (signedData.loadFromBuffer(pkcs7Content, 0, (pkcs7Content != null) ? pkcs7Content.length : 0)
                                        && signedData.getCount() == 1
                                        && signedData.getField(0).checkType((byte) 48, true)) {
                                    cti = (TElASN1ConstrainedTag) signedData.getField(0);
                                }
                            }

                            if (cti != null) {
                                // Attributes are OID/value pairs in any order. Unknown OIDs and
                                // malformed entries are skipped, and a repeated OID overwrites the
                                // earlier value.
                                for (i = 0; i <= cti.getCount() - 1; i++) {
                                    if (cti.getField(i).checkType((byte) 48, true)) {

                                        TElASN1ConstrainedTag attribute = (TElASN1ConstrainedTag) cti.getField(i);
                                        if (attribute.getCount() == 2
                                                && attribute.getField(0).checkType((byte) 6, false)) {

                                            if (SBBufferUtils.compareContent(((TElASN1SimpleTag) attribute.getField(0)).getContent(),
                                                    SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH)) {
                                                // reading data hash record

                                                byte[][] dataHashAlgorithmOIDLocal = new byte[][] { dataHashAlgorithmOID };
                                                byte[][] dataHashValueLocal = new byte[][] { dataHashValue };

                                                hashRead = readHashStructure(scope, attribute.getField(1), dataHashAlgorithmOIDLocal, dataHashValueLocal);

                                                dataHashAlgorithmOID = dataHashAlgorithmOIDLocal[0];
                                                dataHashValue = dataHashValueLocal[0];

                                                // The data hash is kept only if its algorithm
                                                // matches FAuthDigestAlgInt and the auth info type
                                                // has ordinal 1. Otherwise FAuthDigestValue stays
                                                // empty and FObjectIntegrityRecordAvailable stays
                                                // false.
                                                if (hashRead
                                                        && SBConstants.getAlgorithmByOID(dataHashAlgorithmOID, false) == FAuthDigestAlgInt
                                                        && FAuthInfoType.fpcOrdinal() == 1) {
                                                    FAuthDigestValue = SBBufferUtils.cloneArray(dataHashValue);
                                                    FObjectIntegrityRecordAvailable = true;
                                                }

                                            } else if (SBBufferUtils.compareContent(((TElASN1SimpleTag) attribute.getField(0)).getContent(),
                                                    SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH)) {
                                                // reading metadata hash record

                                                byte[][] metadataHashAlgorithmOIDLocal = new byte[][] { metadataHashAlgorithmOID };
                                                byte[][] metadataHashValueLocal = new byte[][] { metadataHashValue };

                                                hashRead = readHashStructure(scope, attribute.getField(1), metadataHashAlgorithmOIDLocal, metadataHashValueLocal);

                                                metadataHashAlgorithmOID = metadataHashAlgorithmOIDLocal[0];
                                                metadataHashValue = metadataHashValueLocal[0];

                                                if (hashRead) {
                                                    metadataHashAlgorithmId = SBConstants.getAlgorithmByOID(metadataHashAlgorithmOID, false);
                                                    storedMetadataHash = SBBufferUtils.cloneArray(metadataHashValue);

                                                    FMetadataIntegrityRecordAvailable = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            // Both trees are released here even when parsing throws, so the metadata check below
            // runs only after a parse that completed without an exception.
            Object[] Param6 = new Object[1];
            Param6[0] = fn;
            SBUtils.freeAndNil(Param6);
            fn = (TElASN1ConstrainedTag) Param6[0];
            if (signedData != null) {
                Object[] Param7 = new Object[1];
                Param7[0] = signedData;
                SBUtils.freeAndNil(Param7);
                signedData = (TElASN1ConstrainedTag) Param7[0];
            }
        }

        // verify metadata
        if (((storedMetadataHash != null) ? storedMetadataHash.length : 0) > 0
                && !SBBufferUtils.compareContent(calculateMetadataHash(metadataHashAlgorithmId), storedMetadataHash))
            throw new EElDataStorageSecurityHandlerError("Metadata digest mismatch");
    }

    /**
     * The algorithm id must be one TElHashFunction supports. A null FSerializedMetadata is hashed
     * as zero bytes.
     */
    protected final byte[] calculateMetadataHash(int metadataHashAlgorithmId) {
        TElHashFunction hashFunc = new TElHashFunction(metadataHashAlgorithmId, (TElCustomCryptoProvider) null);
        try {
            hashFunc.update(FSerializedMetadata, 0, (FSerializedMetadata != null) ? FSerializedMetadata.length : 0);
            return hashFunc.finish();
        } finally {
            hashFunc.Free();
        }
    }

    /**
     * The value is written without its own header. The content must therefore already be a
     * complete DER encoding, such as generateHashStructure output, or the pair will not parse
     * back.
     */
    public final static void addOIDValuePair(TrailerSaveScope scope, TElASN1ConstrainedTag parent, byte[] OID,
        byte[] content) {
        TElASN1ConstrainedTag trailerProperty = null;

        trailerProperty = (TElASN1ConstrainedTag) parent.getField(parent.addField(true));
        trailerProperty.setTagId((byte) 48);
        TElASN1SimpleTag oidTag = (TElASN1SimpleTag) trailerProperty.getField(trailerProperty.addField(false));
        oidTag.setTagId((byte) 6);
        oidTag.setContent(OID);
        TElASN1SimpleTag contentTag = (TElASN1SimpleTag) trailerProperty.getField(trailerProperty.addField(false));
        contentTag.setWriteHeader(false);
        contentTag.setContent(content);
    }

    /**
     * Produces SEQUENCE { AlgorithmIdentifier, OCTET STRING digest }, the form readHashStructure
     * accepts.
     */
    public final static byte[] generateHashStructure(TrailerSaveScope scope, int hashAlgorithmId, byte[] hashValue) {
        TElASN1ConstrainedTag algIdTag = null;
        byte[] buf = new byte[0];

        byte[] result = null;

        TElASN1ConstrainedTag fn = new TElASN1ConstrainedTag();

        try {

            fn.setTagId((byte) 48);

            algIdTag = (TElASN1ConstrainedTag) fn.getField(fn.addField(true));
            algIdTag.setTagId((byte) 48);
            SBPKCS7Utils.saveAlgorithmIdentifier(algIdTag, SBConstants.getOIDByAlgorithm(hashAlgorithmId), SBUtils.emptyArray(),
                (byte) 0, true);
            TElASN1SimpleTag hashTag = (TElASN1SimpleTag) fn.getField(fn.addField(false));
            hashTag.setTagId((byte) 4);
            hashTag.setContent(SBBufferUtils.cloneArray(hashValue));
            // actual serialization; the first pass only reports the required size
            scope.Size = 0;
            byte[][] bufRef = new byte[][] { buf };
            int[] size = { scope.Size };
            fn.saveToBuffer(bufRef, 0, size);
            scope.Size = size[0];
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[scope.Size], false, true);
            bufRef[0] = buf;
            size[0] = scope.Size;
            fn.saveToBuffer(bufRef, 0, size);
            scope.Size = size[0];
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[scope.Size], false, true);
            result = buf;

            return result;
        } finally {
            Object[] Param8 = new Object[1];
            Param8[0] = fn;
            SBUtils.freeAndNil(Param8);
            fn = (TElASN1ConstrainedTag) Param8[0];
        }

    }

    /**
     * The data hash pair is written only for auth info type ordinal 1 with a non-empty digest. The
     * metadata hash pair is always written, using FAuthDigestAlgInt over FSerializedMetadata, so
     * internalSave must run first.
     */
    protected final byte[] saveUnsignedTrailerContent() {
        TrailerSaveScope scope = new TrailerSaveScope();
        byte[] buf = new byte[0];
        scope.hiddenSize = 0;

        TElASN1ConstrainedTag fn = new TElASN1ConstrainedTag();

        try {

            fn.setTagId((byte) 48);
            if (this.getAuthInfoType().fpcOrdinal() == 1
                    && ((FAuthDigestValue != null) ? FAuthDigestValue.length : 0) > 0) {

                // The data hash is written before the metadata hash. The reader does not depend on
                // this order.
                addOIDValuePair(scope, fn, TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_DATA_HASH),
                    generateHashStructure(scope, FAuthDigestAlgInt, FAuthDigestValue));
            }

            addOIDValuePair(scope, fn, TByteArrayConst.assign(SBDataStorage.SB_OID_ELDOS_TRAILER_PROPERTY_METADATA_HASH),
                generateHashStructure(scope, FAuthDigestAlgInt, calculateMetadataHash(FAuthDigestAlgInt)));

            // actual serialization; the first pass only reports the required size
            scope.Size = 0;
            byte[][] bufRef = new byte[][] { buf };
            int[] size = { scope.Size };
            fn.saveToBuffer(bufRef, 0, size);
            scope.Size = size[0];
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[scope.Size], false, true);
            bufRef[0] = buf;
            size[0] = scope.Size;
            fn.saveToBuffer(bufRef, 0, size);
            scope.Size = size[0];
            buf = (byte[]) system.fpc_setlength_dynarr_generic(bufRef[0], new byte[scope.Size], false, true);

            return buf;
        } finally {
            Object[] Param9 = new Object[1];
            Param9[0] = fn;
            SBUtils.freeAndNil(Param9);
            fn = (TElASN1ConstrainedTag) Param9[0];
        }

    }

    /**
     * Returns a PKCS#7 signature over content using FSigningCertificates, with certificates
     * included. The prepared-signing event can adjust the signer before any signing pass runs.
     */
    protected final byte[] signContent(byte[] content) {
        TSBInteger signatureLen = new TSBInteger();
        TElMessageSigner signer = null;
        byte[] result = null;
        byte[] signature = new byte[0];

        try {
            signer = new TElMessageSigner(null);
            signer.setHashAlgorithm(FSignatureHashAlgorithm);
            signer.setSigningTime(SBDateUtils.utcNow());
            signer.setCertStorage(FSigningCertificates);
            signer.setIncludeCertificates(true);
            signer.setSigningOptions((short) 49);
            if (FOnSigningPrepared.method.code != null) {
                FOnSigningPrepared.invoke(this, signer);
            }

            // the first pass only reports the required size
            TSBInteger.assign(0).fpcDeepCopy(signatureLen);
            // This first pass passes an empty buffer only to learn the required length. The second
            // pass produces the signature.
            signer.sign(content, 0, (content != null) ? content.length : 0, signature, 0, signatureLen, false);
            signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[TSBInteger.assign(signatureLen)], false, true);

            signer.sign(content, 0, (content != null) ? content.length : 0, signature, 0, signatureLen, false);
            signature = (byte[]) system.fpc_setlength_dynarr_generic(signature, new byte[TSBInteger.assign(signatureLen)], false, true);

            result = signature;
        } finally {
            Object[] Param10 = new Object[1];
            Param10[0] = signer;
            SBUtils.freeAndNil(Param10);
            signer = (TElMessageSigner) Param10[0];
        }
        return result;
    }

    /**
     * The tag is re-serialized to bytes because the verifier works on a DER buffer. The verifier
     * returns the embedded content, and zero means success.
     */
    protected final byte[] verifyAndExtractContent(TElASN1ConstrainedTag content) {
        TSBBoolean retry = new TSBBoolean();
        TSBInteger extractedContentLen = new TSBInteger();
        byte[] extractedContent = new byte[0];
        int res;
        byte[] buf = new byte[0];

        byte[] buf2 = new byte[0];

        TSBInteger.assign(0).fpcDeepCopy(extractedContentLen);
        content.saveToBuffer(buf, 0, extractedContentLen);

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(extractedContentLen)], false, true);
        content.saveToBuffer(buf, 0, extractedContentLen);
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(extractedContentLen)], false, true);

        FSignatureVerifier.setCertStorage(this.getSigningCertificates());

        // the handler may ask to repeat a failed verification
        do {
            TSBInteger.assign(0).fpcDeepCopy(extractedContentLen);
            FSignatureVerifier.verify(buf, 0, (buf != null) ? buf.length : 0, buf2, 0,
                extractedContentLen);
            buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[TSBInteger.assign(extractedContentLen)], false, true);

            res = FSignatureVerifier.verify(buf, 0, (buf != null) ? buf.length : 0, buf2, 0,
                extractedContentLen);
            buf2 = (byte[]) system.fpc_setlength_dynarr_generic(buf2, new byte[TSBInteger.assign(extractedContentLen)], false, true);

            TSBBoolean.assign(false).fpcDeepCopy(retry);
            FSignatureFound = true;
            FSignatureVerificationResult = res;
            if (FOnSignatureFound.method.code != null) {
                FOnSignatureFound.invoke(this, res == 0, res, FSignatureVerifier, retry);
            }
        } while (res != 0 && !TSBBoolean.not(retry));

        // A non-zero result always throws after the loop ends, so a caller never receives content
        // from a signature that failed verification.
        FSignatureVerificationResult = res;
        if (res != 0) {
            throw new EElDataStorageSecurityHandlerError("Signature validation failed (%d)", new Object[] { Integer.valueOf(res) });
        }
        extractedContent = buf2;

        return extractedContent;
    }

}
