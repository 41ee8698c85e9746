/*
 * Wraps a PKCS#7 message whose content must be signed data, and keeps a list of TElCMSSignature
 * objects in step, by index, with the signer entries of that signed data. afterLoad builds one
 * signature per loaded signer and reads back the content type, the version and whether the content
 * is detached. beforeSave does the reverse: it rebuilds the signers from the signatures, picks the
 * SignedData version, and either copies the content parts or keeps the cached encoding. The
 * extract methods walk the signatures recursively through countersignatures and timestamps,
 * collecting certificates, CRLs and OCSP responses into stores the caller supplies.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TSBPKCS7ContentType;

public class TElSignedCMSMessage extends TElCMSMessage {
    /**
     * Set only through setCertStorage; Destroy clears it without freeing it, so the object stays
     * with whoever supplied it.
     */
    protected TElCustomCertStorage FCertStorage;
    /**
     * Owns its TElCMSSignature objects: removeSignature, clearSignatures and Destroy Free each one
     * before dropping it from the list.
     */
    protected ArrayList FSignatures = new ArrayList();
    /**
     * Content type OID written into SignedData by beforeSave; defaults to PKCS#7 data and is
     * refreshed from the message in afterLoad.
     */
    protected byte[] FContentType;
    /**
     * 0 lets beforeSave choose version 1 or 3; any other value is written unchanged.
     */
    protected int FContentVersion;
    protected TElCMSContentHash FContentHash;
    /**
     * When true, beforeSave rewrites the content parts even for an updated multipart message
     * instead of preserving the cached content.
     */
    protected boolean FSerializeContentOnUpdate;
    protected TElMemoryStream FTempMemoryStream;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElSignedCMSMessage() {
        super();
        FDetached = false;
        FContentType = TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
        FContentVersion = 0;
        FContentHash = new TElCMSContentHash();
        FSerializeContentOnUpdate = false;
        FTempMemoryStream = null;
    }

    @Override
    public void Destroy() {
        // Must run before the list is freed below, because it iterates FSignatures to Free each
        // signature.
        clearSignatures();
        Object[] signaturesRef = {FSignatures};
        SBUtils.freeAndNil(signaturesRef);
        FSignatures = (ArrayList) signaturesRef[0];
        Object[] contentHashRef = {FContentHash};
        SBUtils.freeAndNil(contentHashRef);
        FContentHash = (TElCMSContentHash) contentHashRef[0];
        byte[][] contentTypeRef = {FContentType};
        SBUtils.releaseArray(contentTypeRef);
        FContentType = contentTypeRef[0];
        FCertStorage = null;
        super.Destroy();
    }

    @Override
    protected void afterLoad() {
        // ordinal 1 is ctSignedData
        if (FMessage.getContentType().fpcOrdinal() != 1)
            throw new EElCMSError(9254, "No signed data found");
        // Appends to FSignatures without clearing it first, so the list is expected to be empty
        // when afterLoad runs.
        setupSignatureRefs();
        if (FContent == null) {
            FContent = new TElCMSContent(FMessage.getSignedData());
        }
        // Zero-size content is treated as detached, and any content bytes mean attached.
        if (FContent.getSize() != 0) {
            FDetached = false;
        } else {
            FDetached = true;
        }
        // Takes a copy, so FContentType does not share the array held by the signed data.
        FContentType = SBBufferUtils.cloneArray(FMessage.getSignedData().getContentType());
        FContentVersion = FMessage.getSignedData().getVersion();
    }

    @Override
    protected void beforeSave() {
        FMessage.setContentType(TSBPKCS7ContentType.ctSignedData);
        // Removes index 0 until no signer is left, so every signer is rebuilt from the current
        // signatures, in order.
        while (FMessage.getSignedData().getSignerCount() > 0) { FMessage.getSignedData().removeSigner(0); }
        int non_std_issuer = 0;
        for (int i = 0, stop = getSignatureCount() - 1; i <= stop; i++) {
            // Each signature's beforeSave runs before its FPKCS7Signer is assigned into the new
            // slot, so what it prepares is included in the copy.
            getSignature(i).beforeSave();
            int signerIndex = FMessage.getSignedData().addSigner();
            FMessage.getSignedData().getSigner(signerIndex).assign(getSignature(i).FPKCS7Signer);
            // any issuer type other than the first (directory name) needs version 3
            if (FMessage.getSignedData().getSigner(signerIndex).getIssuer().getIssuerType().fpcOrdinal() != 0)
                non_std_issuer = 1;
        }
        // Example: with FContentVersion 0, all issuers of ordinal 0 and the data content type, the
        // version becomes 1. Any other issuer type or content type gives 3, and an FContentVersion
        // of 4 is written as 4.
        if (FContentVersion == 0) {
            if ((non_std_issuer == 0) && SBBufferUtils.compareContent(FContentType, SBPKCS7.SB_OID_PKCS7_DATA)) {
                FMessage.getSignedData().setVersion(1);
            } else {
                FMessage.getSignedData().setVersion(3);
            }
        } else {
            FMessage.getSignedData().setVersion(FContentVersion);
        }
        FMessage.getSignedData().setContentType(FContentType);

        // Content parts are rebuilt for a new message, for one that is not multipart, or when
        // SerializeContentOnUpdate forces it; otherwise the cached content is kept.
        if (FNew || !FMessage.getSignedData().getIsMultipart() || FSerializeContentOnUpdate) {
            FMessage.getSignedData().setPreserveCachedContent(false);
            FMessage.getSignedData().clearContentParts();
            // A detached message is left with an empty content part list.
            if (!getDetached()) {
                for (int i = 0, stop = getContent().getSourceCount() - 1; i <= stop; i++) {
                    int pos = FMessage.getSignedData().addContentPart();
                    // Each content source is cloned into a fresh part, keeping the order of the
                    // sources.
                    getContent().getSource(i).clone(FMessage.getSignedData().getContentPart(pos));
                }
            }
        } else {
            FMessage.getSignedData().setPreserveCachedContent(true);
        }
    }

    @Override
    protected void reset() {
        // Skips clearing when the list has already been set to null.
        if (FSignatures != null)
            clearSignatures();

        super.reset();

        // After the base reset, the message becomes empty signed data with version 0 and the data
        // content type.
        FMessage.setContentType(TSBPKCS7ContentType.ctSignedData);
        FMessage.getSignedData().setVersion(0);
        FMessage.getSignedData().setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
    }

    public final int addSignature() {
        TElCMSSignature signature = new TElCMSSignature(this);
        // Returns the list index of the new signature.
        return FSignatures.add_2(signature);
    }

    public final void removeSignature(int index) {
        ((TElCMSSignature) FSignatures.getItem(index)).Free();
        FSignatures.removeAt(index);
    }

    public final void clearSignatures() {
        for (int i = 0, stop = FSignatures.getCount() - 1; i <= stop; i++)
            ((TElCMSSignature) FSignatures.getItem(i)).Free();
        FSignatures.clear();
    }

    public final TElCMSSignature getSignature(int index) {
        return (TElCMSSignature) FSignatures.getItem(index);
    }

    public final int getSignatureCount() {
        return FSignatures.getCount();
    }

    /**
     * Builds one signature per signer in the same order, so signature i matches signer i;
     * beforeSave and switchBaseMessage rely on that pairing.
     */
    protected void setupSignatureRefs() {
        for (int i = 0, stop = FMessage.getSignedData().getSignerCount() - 1; i <= stop; i++) {
            TElCMSSignature signature = new TElCMSSignature(this, FMessage.getSignedData().getSigner(i));
            FSignatures.add_2(signature);
        }
    }

    public TElCustomCertStorage getCertificates() {
        // Null-safe: returns null when the message, its signed data or the storage is missing; the
        // same pattern is used for the CRLs and OCSP responses.
        return FMessage == null || FMessage.getSignedData() == null || FMessage.getSignedData().getCertificates() == null ? null : FMessage.getSignedData().getCertificates();
    }

    public TElMemoryCRLStorage getCRLs() {
        return FMessage == null || FMessage.getSignedData() == null || FMessage.getSignedData().getCRLs() == null ? null : FMessage.getSignedData().getCRLs();
    }

    public TElOCSPResponseStorage getOCSPResponses() {
        return FMessage == null || FMessage.getSignedData() == null || FMessage.getSignedData().getOCSPs() == null ? null : FMessage.getSignedData().getOCSPs();
    }

    /**
     * Mutually recursive with extractCertificatesFromSignature; how deep it goes follows the
     * nesting of timestamps and countersignatures.
     */
    static public final void extractCertificatesFromTimestamp(CMSVars1170 cert_cache, TElCMSTimestamp timestamp) {
        timestamp.FCertificates.exportTo(cert_cache.Storage);
        for (int i = 0, stop = timestamp.getSignatureCount() - 1; i <= stop; i++)
            extractCertificatesFromSignature(cert_cache, timestamp.getSignature(i));
    }

    /**
     * Visits countersignatures, all three kinds of timestamp and the OCSP responses in the
     * revocation values; unlike extractElementsFromSignature, it also covers content timestamps
     * and does not check getIncluded.
     */
    static public final void extractCertificatesFromSignature(CMSVars1170 cert_cache, TElCMSSignature sig) {
        sig.getCertificateValues().exportTo(cert_cache.Storage);
        for (int i = 0, stop = sig.getCountersignatureCount() - 1; i <= stop; i++)
            extractCertificatesFromSignature(cert_cache, sig.getCountersignature(i));
        for (int i = 0, stop = sig.getTimestampCount() - 1; i <= stop; i++)
            extractCertificatesFromTimestamp(cert_cache, sig.getTimestamp(i));
        for (int i = 0, stop = sig.getValidationTimestampCount() - 1; i <= stop; i++)
            extractCertificatesFromTimestamp(cert_cache, sig.getValidationTimestamp(i));
        for (int i = 0, stop = sig.getContentTimestampCount() - 1; i <= stop; i++)
            extractCertificatesFromTimestamp(cert_cache, sig.getContentTimestamp(i));
        for (int i = 0, stop = sig.getRevocationValues().getOCSPResponseCount() - 1; i <= stop; i++)
            sig.getRevocationValues().getOCSPResponse(i).getCertificates().exportTo(cert_cache.Storage);
    }

    public final void extractAllCertificates(TElCustomCertStorage storage) {
        CMSVars1170 cert_cache = new CMSVars1170();
        cert_cache.Storage = storage;

        // Message-level certificates are exported first, then those of each signature tree;
        // storage itself is not null-checked here.
        if (getCertificates() != null)
            getCertificates().exportTo(cert_cache.Storage);
        for (int i = 0, stop = getSignatureCount() - 1; i <= stop; i++) {
            extractCertificatesFromSignature(cert_cache, getSignature(i));
        }
    }

    static public final void extractElementsFromTimestamp(CMSVars1171 cache, TElCMSTimestamp timestamp) {
        // A null sink is skipped, so callers can collect any subset of certificates, CRLs and OCSP
        // responses.
        if (cache.Storage != null) {
            timestamp.FCertificates.exportTo(cache.Storage);
        }
        if (cache.Crls != null) {
            timestamp.FCRLs.exportTo(cache.Crls);
        }
        if (cache.Ocsps != null) {
            for (int i = 0, stop = timestamp.FOCSPResponses.getCount() - 1; i <= stop; i++)
                cache.Ocsps.add_2(timestamp.FOCSPResponses.getResponse(i));
        }

        for (int i = 0, stop = timestamp.getSignatureCount() - 1; i <= stop; i++) {
            extractElementsFromSignature(cache, timestamp.getSignature(i));
        }
    }

    /**
     * Content timestamps are not visited here, and revocation values are read only when
     * getIncluded is true.
     */
    static public final void extractElementsFromSignature(CMSVars1171 cache, TElCMSSignature sig) {
        if (cache.Storage != null) {
            sig.getCertificateValues().exportTo(cache.Storage);
        }
        for (int i = 0, stop = sig.getCountersignatureCount() - 1; i <= stop; i++) {
            extractElementsFromSignature(cache, sig.getCountersignature(i));
        }
        for (int i = 0, stop = sig.getTimestampCount() - 1; i <= stop; i++) {
            extractElementsFromTimestamp(cache, sig.getTimestamp(i));
        }
        for (int i = 0, stop = sig.getValidationTimestampCount() - 1; i <= stop; i++) {
            extractElementsFromTimestamp(cache, sig.getValidationTimestamp(i));
        }

        if (sig.getRevocationValues().getIncluded()) {
            if (cache.Crls != null) {
                for (int i = 0, stop = sig.getRevocationValues().getCRLCount() - 1; i <= stop; i++)
                    cache.Crls.add(sig.getRevocationValues().getCRL(i));
            }
            if (cache.Ocsps != null) {
                for (int i = 0, stop = sig.getRevocationValues().getOCSPResponseCount() - 1; i <= stop; i++)
                    cache.Ocsps.add_2(sig.getRevocationValues().getOCSPResponse(i));
            }
        }
    }

    /**
     * Example: passing null for crls and ocsps collects only certificates, from the message and
     * from every nested signature and timestamp.
     */
    public final void extractAllValidationElements(TElCustomCertStorage sigs, TElMemoryCRLStorage crls, ArrayList ocsps) {
        CMSVars1171 cache = new CMSVars1171();
        cache.Ocsps = ocsps;
        cache.Crls = crls;
        cache.Storage = sigs;
        if (cache.Storage != null && getCertificates() != null)
            getCertificates().exportTo(cache.Storage);
        if (cache.Crls != null && getCRLs() != null)
            getCRLs().exportTo(cache.Crls);
        if (cache.Ocsps != null && getOCSPResponses() != null) {
            for (int i = 0, stop = getOCSPResponses().getCount() - 1; i <= stop; i++)
                cache.Ocsps.add_2(getOCSPResponses().getResponse(i));
        }

        for (int i = 0, stop = getSignatureCount() - 1; i <= stop; i++)
            extractElementsFromSignature(cache, getSignature(i));
    }


    protected final void switchBaseMessage(TElPKCS7Message message) {
        // ordinal 1 is ctSignedData
        if (message.getContentType().fpcOrdinal() != 1)
            throw new EElCMSError(9251, "No signed data found");
        // The counts must match so that signature i can be rebound to signer i of the new message.
        if (getSignatureCount() != message.getSignedData().getSignerCount())
            throw new EElCMSError(9289, "Bad template");

        TElPKCS7Message old_message = FMessage;

        for (int i = 0, stop = getSignatureCount() - 1; i <= stop; i++) {
            getSignature(i).updateOwner(this, message.getSignedData().getSigner(i));
        }
        // Read while FMessage still points at the old message, so the type and version come from
        // the message being replaced.
        FContentType = SBBufferUtils.cloneArray(FMessage.getSignedData().getContentType());
        FContentVersion = FMessage.getSignedData().getVersion();
        FMessage = message;
        // The old message is freed only after every signature has been moved to its new signer.
        Object[] oldMessageRef = {old_message};
        SBUtils.freeAndNil(oldMessageRef);
    }

    public final boolean getUseImplicitContent() {
        // Reports false when there is no message.
        return FMessage == null ? false : FMessage.getUseImplicitContent();
    }

    public final void setUseImplicitContent(boolean inVal) {
        // Has no effect when there is no message.
        if (FMessage != null)
            FMessage.setUseImplicitContent(inVal);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElCustomCertStorage getCertStorage() {
        return FCertStorage;
    }

    public byte[] getContentType() {
        return FContentType;
    }

    public int getContentVersion() {
        return FContentVersion;
    }

    public boolean getSerializeContentOnUpdate() {
        return FSerializeContentOnUpdate;
    }

    public final void setCertStorage(TElCustomCertStorage value) {
        // Only stores the reference; no ownership is taken and nothing is freed.
        if (FCertStorage != value) {
            FCertStorage = value;
        }
    }

    public void setContentType(byte[] value) {
        // Stores the caller's array without copying it, unlike the cloneArray copy made in
        // afterLoad.
        FContentType = value;
    }

    public void setContentVersion(int value) {
        FContentVersion = value;
    }

    public void setSerializeContentOnUpdate(boolean value) {
        FSerializeContentOnUpdate = value;
    }
}
