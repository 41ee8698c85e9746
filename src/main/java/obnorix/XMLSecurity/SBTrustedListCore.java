/*
 * Holds the constants and two small helpers used for trusted-list (TSL) handling. Numeric error
 * codes are built as one facility base plus fixed offsets. String constants give the ETSI
 * namespace URIs and the identifier URIs for list types, service types, statuses and scheme rules.
 * The two static helpers map a TSL version number to an XML prefix and a namespace URI, using the
 * same test, so the two values they return always match each other. The class is final and has no
 * instance state.
 */
package obnorix.XMLSecurity;

public final class SBTrustedListCore
{
    /**
     * This is the base for every error code below, and each code is this value plus an offset. For
     * example, SB_TSL_ERROR_INTERNAL_ERROR is 741376 + 1 = 741377.
     */
    public static final int ERROR_FACILITY_TSL = 741376;

    public static final int SB_TSL_ERROR_BASE = ERROR_FACILITY_TSL;
    /**
     * The offsets 1 to 5 are kept for general failures, such as bad indexes or parameters, that do
     * not belong to the XML or ASN.1 groups.
     */
    public static final int SB_TSL_ERROR_INTERNAL_ERROR = SB_TSL_ERROR_BASE + 1;
    public static final int SB_TSL_ERROR_NOT_IMPLEMENTED = SB_TSL_ERROR_BASE + 2;
    public static final int SB_TSL_ERROR_INDEX_OUT_OF_BOUNDS = SB_TSL_ERROR_BASE + 3;
    public static final int SB_TSL_ERROR_INVALID_PARAMATER = SB_TSL_ERROR_BASE + 4;
    public static final int SB_TSL_ERROR_INVALID_OBJECT_TYPE_PARAMETER = SB_TSL_ERROR_BASE + 5;

    /**
     * The XML group starts at offset 0x100, giving 741376 + 256 = 741632. The following XML codes
     * use offsets 0x10B to 0x10F within that block.
     */
    public static final int SB_TSL_ERROR_XML = SB_TSL_ERROR_BASE + 0x100;
    public static final int SB_TSL_ERROR_NO_XML_ELEMENT_PARAMETER = SB_TSL_ERROR_BASE + 0x10B;
    public static final int SB_TSL_ERROR_NO_XML_DOCUMENT_PARAMETER = SB_TSL_ERROR_BASE + 0x10C;
    public static final int SB_TSL_ERROR_INVALID_XML_ELEMENT = SB_TSL_ERROR_BASE + 0x10D;
    public static final int SB_TSL_ERROR_NO_KEY_DATA = SB_TSL_ERROR_BASE + 0x10E;
    public static final int SB_TSL_ERROR_NO_CERTIFICATE = SB_TSL_ERROR_BASE + 0x10F;

    /**
     * The ASN.1 group starts at offset 0x200, which is 741376 + 512 = 741888, so it cannot overlap
     * the 0x100 block.
     */
    public static final int SB_TSL_ERROR_ASN1 = SB_TSL_ERROR_BASE + 0x200;

    /**
     * These offsets, 0x115 to 0x117, fall inside the 0x100 block; for example, 741376 + 0x117 =
     * 741655. Codes are told apart only by their value, so a new constant must use an offset that
     * no other constant already takes.
     */
    public static final int SB_TSL_ERROR_ASYNC_STATE_CERTIFICATE_LOAD_FAILED = SB_TSL_ERROR_BASE + 0x115;
    public static final int SB_TSL_ERROR_SIGNATURE_CALCULATED_CANT_SIGN = SB_TSL_ERROR_BASE + 0x116;
    public static final int SB_TSL_ERROR_SIGNATURE_NOT_CALCULATED_CANT_VALIDATE = SB_TSL_ERROR_BASE + 0x117;
  
    /**
     * These are two tag URIs, one for each standard number in the path. Both stay defined so that
     * either form can be used.
     */
    public static final String xmlTSLTag02231 = "http://uri.etsi.org/02231/TSLTag";
    public static final String xmlTSLTag19612 = "http://uri.etsi.org/19612/TSLTag";

    /**
     * getTSLNamespaceURI returns the v1.1.1 URI for TSL_v1 and the v2 URI for every other version.
     * The additional-types namespace is separate and is not chosen by version.
     */
    public static final String xmlTSLNamespace_v1_1_1 = "http://uri.etsi.org/02231/v1.1.1#";
    public static final String xmlTSLNamespace_v2 = "http://uri.etsi.org/02231/v2#";
    public static final String xmlTSLAdditionalTypesNamespace = "http://uri.etsi.org/02231/v2/additionaltypes#";
    /**
     * This generic prefix differs from the versioned prefixes "tsl_v111" and "tsl_v2" that
     * getTSLVersionedPrefix returns.
     */
    public static final String xmlTSLPrefix = "tsl";
    //TSL v1 uses the v1.1.1 namespace and prefix, all later versions the v2 ones
    static final String getTSLVersionedPrefix(final short ftslversion){
        if (ftslversion == TSL_v1)
            return "tsl_v111";
        else
            return "tsl_v2";
    }
    /**
     * This uses the same branch as getTSLVersionedPrefix, so for one version the prefix and
     * namespace always agree. For example, version 3 gives "tsl_v2" with the v2 namespace, and
     * version 1 gives "tsl_v111" with the v1.1.1 namespace.
     */
    public static final String getTSLNamespaceURI(final short ftslversion){
        if (ftslversion == TSL_v1)
            return xmlTSLNamespace_v1_1_1;
        else
            return xmlTSLNamespace_v2;
    }

    /**
     * Versions are plain shorts from 1 to 5. The helpers above treat only version 1 as a separate
     * case.
     */
    public static final short TSL_v1 = 1;
    public static final short TSL_v2 = 2;
    public static final short TSL_v3 = 3;
    public static final short TSL_v4 = 4;
    public static final short TSL_v5 = 5;
    /**
     * This field is not final, so it is not a compile-time constant and is read at run time. It
     * holds TSL_v5, which is 5, unless code in this package assigns it a new value.
     */
    static short TSL_LAST_VERSION = TSL_v5;

    /**
     * These URIs identify the TSL type, which is the kind of list. They are compared by their
     * exact text.
     */
    public static final String xmlTSLTypeSchemes = "http://uri.etsi.org/TrstSvc/TSLType/schemes";
    public static final String xmlTSLTypeGeneric = "http://uri.etsi.org/TrstSvc/TSLType/generic";
    public static final String xmlTSLTypeEUListOfTheLists = "http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUlistofthelists";
    public static final String xmlTSLTypeEUGeneric = "http://uri.etsi.org/TrstSvc/TrustedList/TSLType/EUgeneric";

    /**
     * The service-type identifiers below do not share one prefix. Most use TrstSvc/Svctype, but at
     * least one sits under 02231. A match must therefore use the full string and not a prefix.
     */
    public static final String xmlTSLServiceTypeUnspecified = "http://uri.etsi.org/TrstSvc/Svctype/unspecified";

    public static final String xmlTSLServiceTypeCAPKC = "http://uri.etsi.org/TrstSvc/Svctype/CA/PKC";
    public static final String xmlTSLServiceTypeCAQC = "http://uri.etsi.org/TrstSvc/Svctype/CA/QC";
    public static final String xmlTSLServiceTypeTSA = "http://uri.etsi.org/TrstSvc/Svctype/TSA";
    public static final String xmlTSLServiceTypeTSLIssuer = "http://uri.etsi.org/TrstSvd/Svctype/TSLIssuer";
    public static final String xmlTSLServiceTypeRA = "http://uri.etsi.org/TrstSvc/Svctype/RA";
    public static final String xmlTSLServiceTypeSignaturePolicyAuthority = "http://uri.etsi.org/02231/Svctype/SignaturePolicyAuthority";
    public static final String xmlTSLServiceTypePINPassword = "http://uri.etsi.org/TrstSvc/Svctype/PPwd";
    public static final String xmlTSLServiceTypeCertStatusOCSP = "http://uri.etsi.org/TrstSvc/Svctype/Certstatus/OCSP";
    public static final String xmlTSLServiceTypeCertStatusCRL = "http://uri.etsi.org/TrstSvc/Svctype/Certstatus/CRL";
    public static final String xmlTSLServiceTypeAttrCA = "http://uri.etsi.org/TrstSvc/Svctype/ACA";
    public static final String xmlTSLServiceTypeCertGeneration = "http://uri.etsi.org/TrstSvc/Svctype/CGen";
    public static final String xmlTSLServiceTypeIdVerification = "http://uri.etsi.org/TrstSvc/Svctype/IdV";
    public static final String xmlTSLServiceTypeArchival = "http://uri.etsi.org/TrstSvc/Svctype/Archiv";
    public static final String xmlTSLServiceTypeRegisteredEmail = "http://uri.etsi.org/TrstSvc/Svctype/REM";
    public static final String xmlTSLServiceTypeKeyEscrow = "http://uri.etsi.org/TrstSvc/Svctype/KEscrow";
    public static final String xmlTSLServiceTypeSupervision = "http://uri.etsi.org/TrstSvc/Svctype/supervision";
    public static final String xmlTSLServiceTypeVoluntary = "http://uri.etsi.org/TrstSvc/Svctype/voluntary";

    /**
     * This status family sits under TrustedList/Svcstatus. The group at 327 mixes this path with
     * the shorter Svcstatus path, so the two forms are not interchangeable.
     */
    public static final String xmlTSLServiceStatusGranted = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted";
    public static final String xmlTSLServiceStatusAccredited = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accredited";
    public static final String xmlTSLServiceStatusSetByNationalLaw = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/setbynationallaw";
    public static final String xmlTSLServiceStatusDeprecatedAtNationalLevel = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/deprecatedatnationallevel";
    public static final String xmlTSLServiceStatusSupervisionInCessation = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionincessation";
    public static final String xmlTSLServiceStatusSupervisionCeased = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionceased";
    public static final String xmlTSLServiceStatusSupervisionRevoked = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionrevoked";
    public static final String xmlTSLServiceStatusAccreditationCeased = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accreditationceased";
    public static final String xmlTSLServiceStatusAccreditationRevoked = "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accreditationrevoked";

    /**
     * These URIs give the status-determination approach for a list. They form a separate
     * vocabulary from the service status URIs.
     */
    public static final String xmlTSLStatusDetnApproachActive="http://uri.etsi.org/TrstSvc/TSLType/StatusDetn/active";
    public static final String xmlTSLStatusDetnApproachPassive="http://uri.etsi.org/TrstSvc/TSLType/StatusDetn/passive";
    public static final String xmlTSLStatusDetnApproachDelinquent="http://uri.etsi.org/TrstSvc/TSLType/StatusDetn/delinquent";
    public static final String xmlTSLStatusDetnApproachList="http://uri.etsi.org/TrstSvc/TSLType/StatusDetn/list";

    public static final String xmlTSLServiceStatusNotInAccordance="http://uri.etsi.org/TrstSvc/Svcstatus/notinaccord";
    public static final String xmlTSLServiceStatusInAccordance="http://uri.etsi.org/TrstSvc/Svcstatus/inaccord";
    public static final String xmlTSLServiceStatusSuspended="http://uri.etsi.org/TrstSvc/Svcstatus/suspended";
    public static final String xmlTSLServiceStatusRevoked="http://uri.etsi.org/TrstSvc/Svcstatus/revoked";
    public static final String xmlTSLServiceStatusWithdrawn="http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/withdrawn";
    public static final String xmlTSLServiceStatusExpired="http://uri.etsi.org/TrstSvc/Svcstatus/expired";
    public static final String xmlTSLServiceStatusUnderSupervision="http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/undersupervision";
    public static final String xmlTSLServiceStatusRecognizedAtNationalLevel="http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel";
    public static final String xmlTSLServiceStatusDeprecatedByNationalLaw="http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/deprecatedbynationallaw";

    /**
     * This extension namespace ends in '#', like the TSL namespaces above, so the exact text must
     * be kept when comparing.
     */
    public static final String xmlTSLSvcInfoExt = "http://uri.etsi.org/TrstSvc/SvcInfoExt/eSigDir-1999-93-EC-TrustedList/#";

    /**
     * These are scheme-rule URIs for the supervision and voluntary-approval regimes. They are used
     * as opaque identifiers.
     */
    public static final String xmlTSLSchemeRulesSupervision = "http://uri.etsi.org/TrstSvc/schemerules/Dir-1999-93-EC/supervision";
    public static final String xmlTSLSchemeRulesVoluntaryApproval = "http://uri.etsi.org/TrstSvc/schemerules/Dir-1999-93-EC/volapproval";

    public static final String xmlTSLMediaTypePDF = "application/pdf";

    /**
     * These are message texts for ASN.1 and version errors. They are fixed strings with no format
     * placeholders, so they need no arguments.
     */
    public static final String STSLInvalidTag = "Invalid ASN.1 tag";
    public static final String STSLNoTagAvailable = "No ASN.1 tag available.";
    public static final String STSLInvalidTypeCast = "Invalid type cast";
    public static final String STSLASN1UnsupportedVersion = "TSL version is not supported";

}
