/*
 * Loads and checks a timestamp on an Authenticode signature, then keeps what it found: the
 * digests, the hash algorithm, the signing time, the signer and its certificate, and a validity
 * verdict. The timestamp is built with an owner and a type and starts as acvUnknown with empty
 * arrays. Then loadLegacy or loadTrusted fills it from a CMS signature. Both loaders first compare
 * a locally computed digest with the one the timestamp claims, and a mismatch ends loading as
 * acvCorrupted. loadTrusted can also copy the timestamp's certificates into a storage the caller
 * supplies, and matches the signer against it through findSigningCertificate. Destroy releases the
 * arrays and frees the signer copy.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRDN;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCMSSignatureValidity;

/**
 * Represents a timestamp attached to an Authenticode signature.
 */
public class TElAuthenticodeTimestamp extends TSBBaseObject {
    /**
     * Signature this timestamp belongs to. It is used only by remove, and may be null.
     */
    protected TElAuthenticodeSignature FOwner;

    /**
     * Digest computed here by hashing the covered data with FSignatureDigestAlgorithm. It must
     * equal FSignatureDigest, or the timestamp is marked acvCorrupted.
     */
    protected byte[] FActualDigest;

    protected TSBAuthenticodeTimestampType FType;

    protected TSBAuthenticodeValidity FValidity;

    /**
     * Digest the timestamp claims for the data it covers, cloned from the parsed signature or
     * timestamp info.
     */
    protected byte[] FSignatureDigest;

    protected int FSignatureDigestAlgorithm;

    protected byte[] FSignatureDigestOID;

    /**
     * Issuer and serial number of the timestamp signer, as this object's own copy. It stays null
     * if the trusted timestamp carries no signature.
     */
    protected TElPKCS7Issuer FSigner;

    /**
     * Certificate whose issuer RDN and serial number match FSigner. It is found in a caller's
     * storage and is not freed by Destroy.
     */
    protected TElX509Certificate FSigningCertificate;

    protected Date FSigningTime;

    protected TObject FData;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves every digest empty, the signer and certificate null and the validity acvUnknown until
     * a loader runs.
     */
    public TElAuthenticodeTimestamp(TElAuthenticodeSignature owner, TSBAuthenticodeTimestampType timestampType) {
        super();
        FOwner = owner;
        FActualDigest = obnorix.Base.SBUtils.emptyArray();
        FSignatureDigest = obnorix.Base.SBUtils.emptyArray();
        FSignatureDigestAlgorithm = 0;
        FSignatureDigestOID = obnorix.Base.SBUtils.emptyArray();
        FSigner = null;
        FSigningCertificate = null;
        FSigningTime = SBDateUtils.emptyDateTime();
        FType = timestampType;
        FValidity = TSBAuthenticodeValidity.acvUnknown;
    }

    @Override
    public void Destroy() {
        byte[][] actualDigestRef = new byte[1][];
        system.fpc_initialize_array_dynarr(actualDigestRef, 0);
        actualDigestRef[0] = FActualDigest;
        SBUtils.releaseArray(actualDigestRef);
        FActualDigest = actualDigestRef[0];
        byte[][] signatureDigestRef = new byte[1][];
        system.fpc_initialize_array_dynarr(signatureDigestRef, 0);
        signatureDigestRef[0] = FSignatureDigest;
        SBUtils.releaseArray(signatureDigestRef);
        FSignatureDigest = signatureDigestRef[0];
        byte[][] digestOidRef = new byte[1][];
        system.fpc_initialize_array_dynarr(digestOidRef, 0);
        digestOidRef[0] = FSignatureDigestOID;
        SBUtils.releaseArray(digestOidRef);
        FSignatureDigestOID = digestOidRef[0];
        Object[] signerRef = new Object[1];
        signerRef[0] = FSigner;
        SBUtils.freeAndNil(signerRef);
        FSigner = (TElPKCS7Issuer)(signerRef[0]);
        super.Destroy();
    }

    /**
     * Does nothing once a certificate is found or when there is no signer. Otherwise it walks the
     * storage from index 0 and keeps the first certificate whose issuer RDN and serial number both
     * equal the signer's. An empty storage leaves the field null.
     */
    protected final void findSigningCertificate(TElCustomCertStorage Certificates) {
        int idx = -1;
        TElX509Certificate cert = null;
        if ((FSigningCertificate == null) && (FSigner != null)) {
            if (Certificates.getCount() - 1 >= 0) {
                do {
                    idx++;
                    cert = Certificates.getCertificate(idx);
                    if (SBRDN.compareRDN(cert.getIssuerRDN(), FSigner.getIssuer()) && SBBufferUtils.compareContent(cert.getSerialNumber(), FSigner.getSerialNumber())) {
                        FSigningCertificate = cert;
                        break;
                    }
                } while (Certificates.getCount() - 1 > idx);
            }
        }
    }

    /**
     * Checks a legacy timestamp, where Data is the content the CMS signature covers. The digest
     * check comes before any signature validation.
     */
    protected final void loadLegacy(TElCMSSignature Signature, byte[] Data) {
        TSBCMSSignatureValidity validity = TSBCMSSignatureValidity.csvValid;
        FSignatureDigest = SBBufferUtils.cloneArray(Signature.getMessageDigest());
        FSignatureDigestAlgorithm = Signature.getDigestAlgorithm();
        FSignatureDigestOID = obnorix.Base.SBConstants.getOIDByHashAlgorithm(FSignatureDigestAlgorithm);
        FSigningTime = Signature.getSigningTime();
        FSigner = new TElPKCS7Issuer();
        FSigner.assign(Signature.getSigner());
        // For example, if Data hashes to bytes other than the signature's message digest, validity
        // becomes acvCorrupted and validate is never called.
        FActualDigest = SBAuthenticode.hashBuffer(FSignatureDigestAlgorithm, Data);
        if (!SBBufferUtils.compareContent(FActualDigest, FSignatureDigest)) {
            FValidity = TSBAuthenticodeValidity.acvCorrupted;
            return;
        }
        // The signature is validated first with Authenticode mode off. An exception becomes
        // csvGeneralFailure unless the default handler asks for it to be rethrown.
        Signature.setAuthenticodeMode(false);
        try {
            validity = Signature.validate();
        } catch (RuntimeException ex) {
            if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) throw ex;
            validity = TSBCMSSignatureValidity.csvGeneralFailure;
        }
        // Any result other than ordinal 0 triggers a second try with Authenticode mode on. That
        // retry is not guarded, so its exceptions propagate, and its result alone decides the
        // verdict.
        if (validity.fpcOrdinal() != 0) {
            Signature.setAuthenticodeMode(true);
            validity = Signature.validate();
        }
        // Ordinals 0, 1 and 2 map to valid, invalid and no-signer. Every other outcome, including
        // any failure ordinal above 2, is treated as corrupted.
        switch (validity.fpcOrdinal()) {
            case 0:
                FValidity = TSBAuthenticodeValidity.acvValid;
                return;
            case 1:
                FValidity = TSBAuthenticodeValidity.acvInvalid;
                return;
            case 2:
                FValidity = TSBAuthenticodeValidity.acvNoSigner;
                return;
            default:
                FValidity = TSBAuthenticodeValidity.acvCorrupted;
                return;
        }
    }

    /**
     * Parses a trusted CMS timestamp from Signature and Data. Its hashed data must equal the hash
     * of the signature's encrypted digest, taken with the timestamp's own hash algorithm.
     */
    protected final void loadTrusted(TElCMSSignature Signature, byte[] Data, TElCustomCertStorage Certificates) {
        TElCMSTimestamp ts = null;
        int idx = -1;
        boolean isValid;
        TElX509Certificate cert = null;
        int idx2 = -1;
        ts = new TElCMSTimestamp(Signature, Data);
        try {
            FSignatureDigest = SBBufferUtils.cloneArray(ts.getInfo().getHashedData());
            FSignatureDigestAlgorithm = ts.getInfo().getHashAlgorithm();
            FSignatureDigestOID = obnorix.Base.SBConstants.getOIDByHashAlgorithm(FSignatureDigestAlgorithm);
            FSigningTime = ts.getInfo().getTime();
            // Only the first signature of the timestamp is taken as the signer.
            if (ts.getSignatureCount() != 0) {
                FSigner = new TElPKCS7Issuer();
                FSigner.assign(ts.getSignature(0).getSigner());
            }
            // Here the covered data is the outer signature's encrypted digest, not Data. This
            // binds the timestamp to that signature value.
            FActualDigest = SBAuthenticode.hashBuffer(FSignatureDigestAlgorithm, Signature.getEncryptedDigest());
            if (!SBBufferUtils.compareContent(FActualDigest, FSignatureDigest)) {
                FValidity = TSBAuthenticodeValidity.acvCorrupted;
                return;
            }
            // Validity is set before the certificates are imported, so the import happens for both
            // valid and invalid timestamps but not for corrupted ones.
            isValid = ts.validate();
            if (!isValid) {
                FValidity = TSBAuthenticodeValidity.acvInvalid;
            } else {
                FValidity = TSBAuthenticodeValidity.acvValid;
            }
            // A null storage skips the import and the certificate lookup, so FSigningCertificate
            // stays null.
            if (Certificates != null) {
                if (ts.getCertificates().getCount() - 1 >= 0) {
                    do {
                        idx2++;
                        cert = ts.getCertificates().getCertificate(idx2);
                        if (!Certificates.contains(cert)) {
                            // The entry is re-read at the index it was added at, so the tag and
                            // any signing-certificate reference apply to the storage's own entry.
                            // Certificates already present are not added again or tagged.
                            idx = Certificates.getCount();
                            Certificates.add(cert, false);
                            cert = Certificates.getCertificate(idx);
                            cert.setTag(SBAuthenticode.AuthenticodeTagMark);
                            if ((FSigningCertificate == null) && (FSigner != null) && SBRDN.compareRDN(cert.getIssuerRDN(), FSigner.getIssuer()) && SBBufferUtils.compareContent(cert.getSerialNumber(), FSigner.getSerialNumber())) {
                                FSigningCertificate = cert;
                            }
                        }
                    } while (ts.getCertificates().getCount() - 1 > idx2);
                }
                // Covers a signer certificate that was already in the storage before the import
                // and so was skipped by the loop above.
                findSigningCertificate(Certificates);
            }
        } finally { 
            // The parsed timestamp is freed on every path, including the early corrupted return
            // and exceptions.
            Object[] timestampRef = new Object[1];
            timestampRef[0] = ts;
            SBUtils.freeAndNil(timestampRef);
            ts = (TElCMSTimestamp)(timestampRef[0]);
        }
    }

    /**
     * Asks the owner signature to drop its timestamp. It does nothing when there is no owner.
     */
    public final void remove() {
        if (FOwner != null) FOwner.removeTimestamp();
    }

    /**
     * Returns the internal array itself, so changes by the caller affect this object. The other
     * array getters do the same.
     */
    public byte[] getActualDigest() {
        return FActualDigest;
    }

    public byte[] getSignatureDigest() {
        return FSignatureDigest;
    }

    public int getSignatureDigestAlgorithm() {
        return FSignatureDigestAlgorithm;
    }

    public byte[] getSignatureDigestOID() {
        return FSignatureDigestOID;
    }

    public TElPKCS7Issuer getSigner() {
        return FSigner;
    }

    public TElX509Certificate getSigningCertificate() {
        return FSigningCertificate;
    }

    public Date getSigningTime() {
        return FSigningTime;
    }

    public TSBAuthenticodeTimestampType getTimestampType() {
        TSBAuthenticodeTimestampType result = TSBAuthenticodeTimestampType.actLegacy;
        result = FType;
        return result;
    }

    public TSBAuthenticodeValidity getValidity() {
        TSBAuthenticodeValidity result = TSBAuthenticodeValidity.acvUnknown;
        result = FValidity;
        return result;
    }

    /**
     * Does none of the setup of the two-argument constructor: no owner, type or acvUnknown
     * validity is assigned here.
     */
    public TElAuthenticodeTimestamp() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {}
}
