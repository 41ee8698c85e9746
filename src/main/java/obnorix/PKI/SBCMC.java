/*
 * Keeps a registry that maps CMC control-attribute OIDs to the attribute classes that handle them,
 * along with CMC status, failure-reason and publication constants and message texts. initialize()
 * builds the registry once through internalInitialize(), which creates AttrMap and registers each
 * OID/class pair. createAttributeByOID() calls initialize() itself, then scans the registry and
 * instantiates the class that matches. writeReasonFlags() and readReasonFlags() convert
 * reason-flag masks to and from a bit-string form by mirroring the bits valued 2 to 64, and
 * internalFinalize() releases the records and the list.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public final class SBCMC 
{
    /**
     * List of TElAttrControlRecord entries, each pairing an OID byte array with a
     * TElControlAttribute subclass. It is null until internalInitialize() runs, so
     * registerAttributeControl() needs that method to have created it first.
     */
    static ArrayList AttrMap;

    public static final byte SB_CMC_STATUS_SUCCESS = 0;           // operation completed successfully
    public static final byte SB_CMC_STATUS_RESERVED = 1;
    public static final byte SB_CMC_STATUS_FAILED = 2;            // permanent failure information is available
    public static final byte SB_CMC_STATUS_PENDING = 3;           // temporary, pending
    public static final byte SB_CMC_STATUS_NO_SUPPORT = 4;        // the CMC service required to process the request is either not supported or recognized
    public static final byte SB_CMC_STATUS_CONFIRM_REQUIRED = 5;
    public static final byte SB_CMC_STATUS_POP_REQUIRED = 6;
    public static final byte SB_CMC_STATUS_PARTIAL = 7;

    // Possible reason codes for a SB_CMC_STATUS_FAILED
    public static final byte SB_CMC_FAIL_INFO_BAD_ALG = 0;             // When unrecognized or unsupported algorithm is used
    public static final byte SB_CMC_FAIL_INFO_BAD_MESSAGE_CHECK = 1;   // integrity check failed
    public static final byte SB_CMC_FAIL_INFO_BAD_REQUEST = 2;         // transaction is not permitted or supported
    public static final byte SB_CMC_FAIL_INFO_BAD_TIME = 3;            // requestTime is not sufficiently close to the system time
    public static final byte SB_CMC_FAIL_INFO_BAD_CERT_ID = 4;         // such as no certificate could be identified matching the provided criteria
    public static final byte SB_CMC_FAIL_INFO_UNSUPPORTED_EXT = 5;     // such as critical extension is not supported
    public static final byte SB_CMC_FAIL_INFO_MUST_ARCHIVE_KEYS = 6;   // when the responder requires the use of key archival
    public static final byte SB_CMC_FAIL_INFO_BAD_IDENTITY = 7;        // when the responder does not recognize or trust an EE's asserted identity
    public static final byte SB_CMC_FAIL_INFO_POP_REQUIRED = 8;        // when the responder requires that an EE perform a POP of its private key
    public static final byte SB_CMC_FAIL_INFO_POP_FAILED = 9;          // when the EE fails a POP challenge
    public static final byte SB_CMC_FAIL_INFO_NO_KEY_REUSE = 10;       // when the responder will not issue a certificate because the specified public key is already certified
    public static final byte SB_CMC_FAIL_INFO_INTERNAL_CA_ERROR = 11;  // such as the responding CA encountered an error in the process of issuing a certificate
    public static final byte SB_CMC_FAIL_INFO_TRY_LATER = 12;          // such as sufficient processing resources are not available at the time of the request, or the CMC service is temporarily unavailable
    public static final byte SB_CMC_FAIL_INFO_AUTH_DATA_FAIL = 13;    // A signature or MAC on data within the AuthData did not verify

    public static final byte ppaDontPublish = 0;
    public static final byte ppaPleasePublish = 1;

    public static final byte ppmDontCare = 0;
    public static final byte ppmX500 = 1;
    public static final byte ppmWeb = 2;
    public static final byte ppmLDAP = 3;

    /**
     * Set by initialize() before the registry is built, so later calls skip the work; none of the
     * code here clears it.
     */
    static boolean bIsInited;

    static final String SIndexOutOfRange = "Index out of range";
    static final String SExceptionInvalidFormat = "Invalid full PKI request data";
    static final String SExceptionWrongParametersSet = "Wrong parameters set";

    static final String BEGIN_CERT_REQ = "";
    static final String END_CERT_REQ = "-----END NEW CERTIFICATE REQUEST-----";
    static final String BEGIN_CERT_RESP = "";
    static final String END_CERT_RESP = "-----END CERTIFICATE RESPONSE-----";

    static final String SWrongAttribute = "Control attribute values is corrupted";
    static final String SWrongTagType = "Wrong ASN.1 tag type";

    static final String SNoSigningCertificates = "No signing certificates specified";
    static final String SDummySigner = "Dummy Signer";

    /**
     * The %d in these two texts takes the numeric error code.
     */
    static final String SEncryptionError = "Encryption error %d";
    static final String SDecryptionError = "Decryption error %d";

    static final String SWrongCertificateRequestIndex = "Wrong certificate request index (possibly non-PKCS#10 request referenced)";

    static final String SBodyListMissing = "BodyList property should contain at least one value";
    static final String SBodyPartPathMissing = "BodyPartPath property should contain at least one value";

    static final String SValidityNotSet = "At least one of NotBefore and NotAfter values must be present";

    /**
     * Appends without checking for an existing entry. If an OID were registered twice, the earlier
     * record would win, because createAttributeByOID scans from the front.
     */
    static final void registerAttributeControl(byte[] oid, Class<? extends TElControlAttribute> cls)
    {
        TElAttrControlRecord rec = new TElAttrControlRecord();
        rec.setOID(oid);
        rec.setCls(cls);
        AttrMap.add_2(rec);
    }

    /**
     * Returns a new attribute object for the first record whose OID bytes equal oid, or null when
     * no record matches.
     */
    static final TElControlAttribute createAttributeByOID(byte[] oid)
    {
        int i;

        // Builds the registry on first use, so callers need not call initialize() beforehand.
        initialize();
        // On an empty list the loop body never runs and the method returns null.
        for (i = 0; i<= AttrMap.getCount() - 1; i++)
        {
            if (SBBufferUtils.compareMem(((TElAttrControlRecord)(AttrMap.getItem(i))).getOID(), oid))
                return TElControlAttribute.create(((TElAttrControlRecord)(AttrMap.getItem(i))).getCls());
        }

        return null;
    }

    /**
     * Encodes a reason-flag mask as a BIT STRING. Flags 2 through 64 are mirrored (2↔64, 4↔32,
     * 8↔16), while 1 and 128 through 1024 keep their place, and any higher flag is dropped.
     * Example: flags 130 (2|128) gives v = 64|128 = 192, which is written as one byte; flags 256
     * gives v = 256, which needs two bytes.
     */
    static final byte[] writeReasonFlags(int flags)
    {
        int v;

        // the lower seven flags are stored in reversed bit order
        v = 0;
        if ((flags & 1024) == 1024)
            v |= 1024;
        if ((flags & 512) == 512)
            v |= 512;
        if ((flags & 256) == 256)
            v |= 256;
        if ((flags & 128) == 128)
            v |= 128;
        if ((flags & 1) == 1)
            v |= 1;
        if ((flags & 2) == 2)
            v |= 64;
        if ((flags & 4) == 4)
            v |= 32;
        if ((flags & 8) == 8)
            v |= 16;
        if ((flags & 16) == 16)
            v |= 8;
        if ((flags & 32) == 32)
            v |= 4;
        if ((flags & 64) == 64)
            v |= 2;
        // v is at most 2047 here, so the mask leaves it unchanged.
        v &= 0xFFFF;

        // One byte is enough while no value above 128 is set; otherwise a little-endian word is
        // written, low byte first.
        if (v <= 255)
            return SBASN1.writeBitString(SBBufferUtils.getByteArrayFromByte((byte)(0xFF & v)));
        else
            return SBASN1.writeBitString(SBBufferUtils.getByteArrayFromWordLE((short)(0xFFFF & v)));
    }

    /**
     * Reverses writeReasonFlags on raw bytes: byte 0 is not read, byte 1 gives the low eight bits
     * and byte 2 the high bits, and any later bytes are ignored. Example: {x, 0x40, 0x01} gives v
     * = 0x0140 = 320, whose 256 stays 256 and whose 64 maps to 2, so the result is 258.
     */
    static final int readReasonFlags(byte[] data)
    {
        int v;
        int result;

        v = 0;

        // With three or more bytes both value bytes are combined; with exactly two only byte 1 is
        // used; null or shorter input leaves v at 0 and the result at 0.
        if ((data != null) && (data.length > 2))
            v = (0xFFFF & ((0xFF & data[2]) << 8) | (0xFF & data[1]));
        else
            if ((data != null) && (data.length == 2))
                v = 0xFFFF & (0xFF & data[1]);

        result = 0;
        if ((v & 1024) == 1024)
            result |= 1024;
        if ((v & 512) == 512)
            result |= 512;
        if ((v & 256) == 256)
            result |= 256;
        if ((v & 128) == 128)
            result |= 128;
        // From here the mirrored flags are mapped back: 64→2, 32→4, 16→8, 8→16, 4→32, 2→64.
        if ((v & 64) == 64)
            result |= 2;
        if ((v & 32) == 32)
            result |= 4;
        if ((v & 16) == 16)
            result |= 8;
        if ((v & 8) == 8)
            result |= 16;
        if ((v & 4) == 4)
            result |= 32;
        if ((v & 2) == 2)
            result |= 64;

        return result;
    }

    /**
     * Creates a new AttrMap and registers thirty CMC control OIDs, each with its handler class.
     * Each OID constant goes through TByteArrayConst.assign to get the byte array that compareMem
     * later matches. Registration order only matters if an OID repeats, since lookup takes the
     * first match.
     */
    static final void internalInitialize()
    {
        AttrMap = new ArrayList();

        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_STATUS_INFO), TElCMCStatusInfoAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTIFICATION), TElIdentificationAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTITY_PROOF), TElIdentityProofAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_DATA_RETURN), TElDataReturnAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_TRANSACTION_ID), TElTransactionIdentifierAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_SENDER_NONCE), TElSenderNonceAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_RECIPIENT_NONCE), TElRecipientNonceAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_ADD_EXTENSIONS), TElAddExtensionsAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_ENCRYPTED_POP), TElEncryptedPopAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_DECRYPTED_POP), TElDecryptedPopAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_LRA_POP_WITNESS), TElLraPopWitnessAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_GET_CERT), TElGetCertificateAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_GET_CRL), TElGetCRLAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_REVOKE_REQUEST), TElRevocationRequestAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_REG_INFO), TElRegistrationInformationAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_RESPONSE_INFO), TElResponseInformationAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_QUERY_PENDING), TElQueryPendingAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_RANDOM), TElPopLinkRandomAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_WITNESS), TElPopLinkWitnessAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_WITNESS_V2), TElPopLinkWitnessV2Attribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_CONFIRM_CERT_ACCEPTANCE), TElConfirmCertAcceptanceAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_STATUS_INFO_V2), TElCMCStatusInfoV2Attribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_TRUSTED_ANCHORS), TElPublishTrustAnchorsAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_AUTH_DATA), TElAuthenticatedDataAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_BATCH_REQUESTS), TElBatchRequestsAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_BATCH_RESPONSES), TElBatchResponsesAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_PUBLISH_CERT), TElPublicationInformationAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_MOD_CERT_TEMPLATE), TElModCertificationRequestAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_CONTROL_PROCESSED), TElControlProcessedAttribute.class);
        registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTITY_PROOF_V2), TElIdentityProofV2Attribute.class);
    }

    /**
     * Frees every record and then the list. Each reference is wrapped in a one-element array so
     * that freeAndNil can overwrite it, and the slot is read back into AttrMap afterwards. AttrMap
     * must be non-null, and bIsInited stays set, so initialize() will not rebuild the map after
     * this runs.
     */
    static final void internalFinalize()
    {
        int i;

        for (i = 0; i<= AttrMap.getCount() - 1; i++)
        {
            Object[] copyOfSecondParameter = {(TElAttrControlRecord)(AttrMap.getItem(i))};
            SBUtils.freeAndNil(copyOfSecondParameter);
            TElAttrControlRecord rec = (TElAttrControlRecord)copyOfSecondParameter[0];
        }
        Object[] copyOfSecondParameter = {AttrMap};
        SBUtils.freeAndNil(copyOfSecondParameter);
        AttrMap = (ArrayList)copyOfSecondParameter[0];
    }

    /**
     * The flag is set before the registry is built, so a repeated or nested call returns at once
     * and the map is built only the first time.
     */
    public static final void initialize()
    {
        if (bIsInited)
            return;
        bIsInited = true;

        internalInitialize();
    }
}
