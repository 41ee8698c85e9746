/*
 * Holds the integer codes shared by the XAdES signing and verifying code: timestamp kinds, an
 * option flag, validation result flags, qualifying-property flags and the flags that choose which
 * validation data is stored or referenced. It also holds internal timestamp type bytes and error
 * message texts. Most flag groups use distinct powers of two, so several flags can be carried in
 * one int or short. chooseWorstCertificateValidity reduces two certificate validity values to the
 * more severe one.
 */
package obnorix.XMLSecurity;

import obnorix.Base.TSBCertificateValidity;

public final class SBXMLAdESIntf {
    /**
     * The xtt values are plain sequential codes from 0 to 6, not bit flags, so a value names
     * exactly one timestamp kind.
     */
    public static final int xttUnknown = 0;
    public static final int xttIndividualDataObjects = 1;
    public static final int xttAllDataObjects = 2;
    public static final int xttSignature = 3;
    public static final int xttRefsOnly = 4;
    public static final int xttSigAndRefs = 5;
    public static final int xttArchive = 6;
    public static final int xoUseHexSerialNumber = 1;
    /**
     * Validation result bits 1 through 64 describe the signature and its signing certificate.
     * Timestamp flags start at bit 65536, and each timestamp kind takes an Invalid bit followed by
     * an Incomplete bit; for example, a signature timestamp that is both invalid and incomplete
     * would be held as 1048576 + 2097152 = 3145728.
     */
    public static final int xvrInternalError = 1;
    public static final int xvrNotSigned = 2;
    public static final int xvrNoSigningCertificate = 4;
    public static final int xvrSigningCertificateNotSigned = 8;
    public static final int xvrSigningCertificateIncomplete = 16;
    public static final int xvrSigningCertificateInvalid = 32;
    public static final int xvrInconsistentSigningCertificate = 64;
    public static final int xvrIndividualDataObjectsTimestampInvalid = 65536;
    public static final int xvrIndividualDataObjectsTimestampIncomplete = 131072;
    public static final int xvrAllDataObjectsTimestampInvalid = 262144;
    public static final int xvrAllDataObjectsTimestampIncomplete = 524288;
    public static final int xvrSignatureTimestampInvalid = 1048576;
    public static final int xvrSignatureTimestampIncomplete = 2097152;
    public static final int xvrRefsOnlyTimestampInvalid = 4194304;
    public static final int xvrRefsOnlyTimestampIncomplete = 8388608;
    public static final int xvrSigAndRefsTimestampInvalid = 16777216;
    public static final int xvrSigAndRefsTimestampIncomplete = 33554432;
    public static final int xvrArchiveTimestampInvalid = 67108864;
    public static final int xvrArchiveTimestampIncomplete = 134217728;
    /**
     * Qualifying-property flags, one bit each, so the V1 and V2 forms of a property can be set
     * together in one value.
     */
    public static final int xipSignerRole = 1;
    public static final int xipProductionPlace = 2;
    public static final int xipSignerRoleV2 = 4;
    public static final int xipProductionPlaceV2 = 8;
    /**
     * The xvvd, xtvd and xvrd groups each number their bits from 1, so a value only has meaning
     * within its own group. For example, 2 is CRLs in all three, but 8 is attribute certificates
     * for xvvd and xvrd and certificate duplication for xtvd.
     */
    public static final short xvvdCertificates = 1;
    public static final short xvvdCRLs = 2;
    public static final short xvvdOCSPResponses = 4;
    public static final short xvvdAttrCertificates = 8;
    public static final short xvvdAttrCRLs = 16;
    public static final short xvvdAttrOCSPResponses = 32;
    public static final short xvvdAllowCertsDuplication = 64;
    public static final short xtvdCertificates = 1;
    public static final short xtvdCRLs = 2;
    public static final short xtvdOCSPResponses = 4;
    public static final short xtvdAllowCertsDuplication = 8;
    public static final short xtvdAllowCRLsDuplication = 16;
    public static final short xtvdAllowOCSPResponsesDuplication = 32;
    public static final short xvrdCertificates = 1;
    public static final short xvrdCRLs = 2;
    public static final short xvrdOCSPResponses = 4;
    public static final short xvrdAttrCertificates = 8;
    public static final short xvrdAttrCRLs = 16;
    public static final short xvrdAttrOCSPResponses = 32;
    public static final short xvrdResponderIDByName = 64;
    /**
     * Some of these bytes equal sums of others: TSP_SIG_AND_REFS 3 is 1 + 2, TSP_ARCHIVE 7 is
     * TSP_ARCHIVE_BASE 4 + 3, TSP_ARCHIVE_1_4_1 39 is TSP_ARCHIVE_1_4_1_BASE 32 + 7, and
     * TSP_SIG_AND_REFS_V2 65 is TSP_REFS_ONLY_V2 64 + 1.
     */
    static final byte TSP_SIGNATURE = 1;
    static final byte TSP_REFS_ONLY = 2;
    static final byte TSP_SIG_AND_REFS = 3;
    static final byte TSP_ALL_DATA_OBJ = 8;
    static final byte TSP_I_DATA_OBJ = 16;
    static final byte TSP_ARCHIVE = 7;
    static final byte TSP_ARCHIVE_BASE = 4;
    static final byte TSP_ARCHIVE_1_4_1_BASE = 32;
    static final byte TSP_ARCHIVE_1_4_1 = 39;
    static final byte TSP_REFS_ONLY_V2 = 64;
    static final byte TSP_SIG_AND_REFS_V2 = 65;
    static final String SXMLRetrievedCertificateBadMatch = "Retrieved certificate does not match specified CertID.";
    static final String SXMLRetrievedCRLBadMatch = "Retrieved CRL does not match specified CRLRef.";
    static final String SXMLRetrievedOCSPResponseBadMatch = "Retrieved OCSP response does not match specified OCSPRef.";
    static final String SXMLUnsignedSignaturePropertyAlreadyExists = "Unsigned signature property already exists.";
    static final String SXMLQualifyingPropertiesNotFound = "QualifyingProperties object not found (or signature is not calculated).";
    static final String SXMLFailedToAddUnsignedSignaturePropertyToHigherForm = "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.";
    static final String SXMLInvalidXAdESVersion = "Invalid XAdES version";
    static final String SXMLInvalidSignerProcessorArgument = "Invalid signer processor argument";
    static final String SXMLSigningCertNotFound = "Signing certificate not found";
    static final String SXMLValidationInformationIncomplete = "Collected validation information is not complete";
    static final String SXMLAddArchiveTimestampNotSupportedAfterSigningEnd = "Add ArchiveTimestamp not supported after signing completion. Use TElXAdESVerifier.AddArchiveTimestamp() method.";
    static final String SXMLSignerProcessorExpected = "Signer processor expected";
    static final String SXMLVerifierProcessorExpected = "Verifier processor expected";
    static final String SXMLCannotAddAllDataObjectsTimeStampToSignedDocument = "Cannot add AllDataObjectsTimeStamp to the signed xml document";

    /**
     * Tests the ordinals in a fixed precedence, 2, then 3, then 4, then 1, so the order of the
     * arguments does not change the result. For example, ordinals 1 and 4 give cvChainUnvalidated
     * because 4 is tested before 1. Both arguments must be non-null, since fpcOrdinal is called on
     * each.
     */
    static final TSBCertificateValidity chooseWorstCertificateValidity(TSBCertificateValidity l, TSBCertificateValidity r) {
        TSBCertificateValidity result = TSBCertificateValidity.cvOk;
        // cvInvalid outranks every other value, so this test comes first and returns at once.
        if (l.fpcOrdinal() == 2 || r.fpcOrdinal() == 2) {
            return TSBCertificateValidity.cvInvalid;
        }
        if (l.fpcOrdinal() == 3 || r.fpcOrdinal() == 3) {
            return TSBCertificateValidity.cvStorageError;
        }
        if (l.fpcOrdinal() == 4 || r.fpcOrdinal() == 4) {
            return TSBCertificateValidity.cvChainUnvalidated;
        }
        if (l.fpcOrdinal() == 1 || r.fpcOrdinal() == 1) {
            return TSBCertificateValidity.cvSelfSigned;
        }
        // Reached only when neither ordinal is 1, 2, 3 or 4, for example when both are 0, so the
        // result is cvOk.
        return result;
    }
}
