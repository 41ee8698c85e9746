package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Holds the encoded tag constants used for KMIP encoding and turns a tag's bytes back into a
 * readable name. The constants are public, static and not final, so any code can replace them. A
 * lookup compares byte contents against whatever each field holds when the lookup runs.
 */
public final class SBKMIPEncodingCommon {
    /**
     * Each tag is a separate byte constant, and tagNameByValue matches against it by content. A
     * new tag needs both a field here and a branch in the lookup chain, or its name is reported as
     * "".
     */
    public static TByteArrayConst SB_KMIP_TAG_ACTIVATION_DATE = new TByteArrayConst(),
            SB_KMIP_TAG_APPLICATION_DATA = new TByteArrayConst(),
            SB_KMIP_TAG_APPLICATION_NAMESPACE = new TByteArrayConst(),
            SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION = new TByteArrayConst(),
            SB_KMIP_TAG_ARCHIVE_DATE = new TByteArrayConst(),
            SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE = new TByteArrayConst(),
            SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR = new TByteArrayConst(),
            SB_KMIP_TAG_ATTRIBUTE = new TByteArrayConst(),
            SB_KMIP_TAG_ATTRIBUTE_INDEX = new TByteArrayConst(),
            SB_KMIP_TAG_ATTRIBUTE_NAME = new TByteArrayConst(),
            SB_KMIP_TAG_ATTRIBUTE_VALUE = new TByteArrayConst(),
            SB_KMIP_TAG_AUTHENTICATION = new TByteArrayConst(),
            SB_KMIP_TAG_BATCH_COUNT = new TByteArrayConst(),
            SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION = new TByteArrayConst(),
            SB_KMIP_TAG_BATCH_ITEM = new TByteArrayConst(),
            SB_KMIP_TAG_BATCH_ORDER_OPTION = new TByteArrayConst(),
            SB_KMIP_TAG_BLOCK_CIPHER_MODE = new TByteArrayConst(),
            SB_KMIP_TAG_CANCELLATION_RESULT = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_IDENTIFIER = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_ISSUER = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_REQUEST = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_SUBJECT = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_TYPE = new TByteArrayConst(),
            SB_KMIP_TAG_CERTIFICATE_VALUE = new TByteArrayConst(),
            SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE = new TByteArrayConst(),
            SB_KMIP_TAG_COMPROMISE_DATE = new TByteArrayConst(),
            SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE = new TByteArrayConst(),
            SB_KMIP_TAG_CONTACT_INFORMATION = new TByteArrayConst(),
            SB_KMIP_TAG_CREDENTIAL = new TByteArrayConst(),
            SB_KMIP_TAG_CREDENTIAL_TYPE = new TByteArrayConst(),
            SB_KMIP_TAG_CREDENTIAL_VALUE = new TByteArrayConst(),
            SB_KMIP_TAG_CRITICALITY_INDICATOR = new TByteArrayConst(),
            SB_KMIP_TAG_CRT_COEFFICIENT = new TByteArrayConst();

    // Maps a tag's encoded bytes to its display name; returns "" for an unknown tag.
    public final static String tagNameByValue(byte[] tagBytes) {
        // The conditional chain is tested top to bottom, and the first constant whose contents
        // equal tagBytes decides the name. If two constants ever hold the same bytes, the earlier
        // branch always wins and the later name is never returned. Each miss costs one content
        // comparison, so tags near the end take the longest to resolve. "" at the end of this
        // chain marks a tag this first table does not know.
        String tagName =
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ACTIVATION_DATE)) ? "Activation Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_APPLICATION_DATA)) ? "Application Data" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_APPLICATION_NAMESPACE)) ? "Application Namespace" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION)) ? "Application Specific Information" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ARCHIVE_DATE)) ? "Archive Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE)) ? "Asynchronous Correlation Value" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR)) ? "Asynchronous Indicator" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ATTRIBUTE)) ? "Attribute" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ATTRIBUTE_INDEX)) ? "Attribute Index" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ATTRIBUTE_NAME)) ? "Attribute Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ATTRIBUTE_VALUE)) ? "Attribute Value" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_AUTHENTICATION)) ? "Authentication" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_BATCH_COUNT)) ? "Batch Count" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION)) ? "Batch Error Continuation Option" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_BATCH_ITEM)) ? "Batch Item" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_BATCH_ORDER_OPTION)) ? "Batch Order Option" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_BLOCK_CIPHER_MODE)) ? "Block Cipher Mode" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CANCELLATION_RESULT)) ? "Cancellation Result" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE)) ? "Certificate" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_IDENTIFIER)) ? "Certificate Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_ISSUER)) ? "Certificate Issuer" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME)) ? "Certificate Issuer Alternative Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME)) ? "Certificate Issuer Distinguished Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_REQUEST)) ? "Certificate Request" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE)) ? "Certificate Request Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_SUBJECT)) ? "Certificate Subject" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME)) ? "Certificate Subject Alternative Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME)) ? "Certificate Subject Distinguished Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_TYPE)) ? "Certificate Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_VALUE)) ? "Certificate Value" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE)) ? "Common Template Attribute" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_COMPROMISE_DATE)) ? "Compromise  Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE)) ? "Compromise Occurrence Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CONTACT_INFORMATION)) ? "Contact Information" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CREDENTIAL)) ? "Credential" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CREDENTIAL_TYPE)) ? "Credential Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CREDENTIAL_VALUE)) ? "Credential Value" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CRITICALITY_INDICATOR)) ? "Criticality Indicator" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CRT_COEFFICIENT)) ? "CRT Coefficient" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)) ? "Cryptographic Algorithm" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS)) ? "Cryptographic Domain Parameters" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH)) ? "Cryptographic Length" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)) ? "Cryptographic Parameters" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK)) ? "Cryptographic Usage Mask" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CUSTOM_ATTRIBUTE)) ? "Custom Attribute" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_D)) ? "D" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DEACTIVATION_DATE)) ? "Deactivation Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DERIVATION_DATA)) ? "Derivation Data" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DERIVATION_METHOD)) ? "Derivation Method" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DERIVATION_PARAMETERS)) ? "Derivation Parameters" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DESTROY_DATE)) ? "Destroy Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DIGEST)) ? "Digest" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DIGEST_VALUE)) ? "Digest Value" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION)) ? "Encryption Key Information" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_G)) ? "G" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_HASHING_ALGORITHM)) ? "Hashing Algorithm" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_INITIAL_DATE)) ? "Initial Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_INITIALIZATION_VECTOR)) ? "Initialization Vector" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ISSUER)) ? "Issuer" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ITERATION_COUNT)) ? "Iteration Count" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_IVCOUNTERNONCE)) ? "IV/Counter/Nonce" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_J)) ? "J" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY)) ? "Key" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_BLOCK)) ? "Key Block" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_COMPRESSION_TYPE)) ? "Key Compression Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_FORMAT_TYPE)) ? "Key Format Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_MATERIAL)) ? "Key Material" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_PART_IDENTIFIER)) ? "Key Part Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_VALUE)) ? "Key Value" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_WRAPPING_DATA)) ? "Key Wrapping Data" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION)) ? "Key Wrapping Specification" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_LAST_CHANGE_DATE)) ? "Last Change Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_LEASE_TIME)) ? "Lease Time" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_LINK)) ? "Link" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_LINK_TYPE)) ? "Link Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER)) ? "Linked Object Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_MACSIGNATURE)) ? "MAC/Signature" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION)) ? "MAC/Signature Key Information" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_MAXIMUM_ITEMS)) ? "Maximum Items" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE)) ? "Maximum Response Size" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_MESSAGE_EXTENSION)) ? "Message Extension" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_MODULUS)) ? "Modulus" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_NAME)) ? "Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_NAME_TYPE)) ? "Name Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_NAME_VALUE)) ? "Name Value" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_OBJECT_GROUP)) ? "Object Group" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_OBJECT_TYPE)) ? "Object Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_OFFSET)) ? "Offset" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_OPAQUE_DATA_TYPE)) ? "Opaque Data Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_OPAQUE_DATA_VALUE)) ? "Opaque Data Value" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_OPAQUE_OBJECT)) ? "Opaque Object" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_OPERATION)) ? "Operation" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_OPERATION_POLICY_NAME)) ? "Operation Policy Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_P)) ? "P" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PADDING_METHOD)) ? "Padding Method" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PRIME_EXPONENT_P)) ? "Prime Exponent P" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PRIME_EXPONENT_Q)) ? "Prime Exponent Q" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PRIME_FIELD_SIZE)) ? "Prime Field Size" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PRIVATE_EXPONENT)) ? "Private Exponent" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PRIVATE_KEY)) ? "Private Key" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE)) ? "Private Key Template Attribute" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER)) ? "Private Key Unique Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PROCESS_START_DATE)) ? "Process Start Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PROTECT_STOP_DATE)) ? "Protect Stop Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PROTOCOL_VERSION)) ? "Protocol Version" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR)) ? "Protocol Version Major" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PROTOCOL_VERSION_MINOR)) ? "Protocol Version Minor" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PUBLIC_EXPONENT)) ? "Public Exponent" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PUBLIC_KEY)) ? "Public Key" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE)) ? "Public Key Template Attribute" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER)) ? "Public Key Unique Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PUT_FUNCTION)) ? "Put Function" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_Q)) ? "Q" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_Q_STRING)) ? "Q String" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_QLENGTH)) ? "Qlength" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_QUERY_FUNCTION)) ? "Query Function" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RECOMMENDED_CURVE)) ? "Recommended Curve" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER)) ? "Replaced Unique Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_REQUEST_HEADER)) ? "Request Header" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_REQUEST_MESSAGE)) ? "Request Message" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_REQUEST_PAYLOAD)) ? "Request Payload" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RESPONSE_HEADER)) ? "Response Header" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RESPONSE_MESSAGE)) ? "Response Message" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RESPONSE_PAYLOAD)) ? "Response Payload" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RESULT_MESSAGE)) ? "Result Message" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RESULT_REASON)) ? "Result Reason" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RESULT_STATUS)) ? "Result Status" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_REVOCATION_MESSAGE)) ? "Revocation Message" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_REVOCATION_REASON)) ? "Revocation Reason" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_REVOCATION_REASON_CODE)) ? "Revocation Reason Code" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_ROLE_TYPE)) ? "Key Role Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SALT)) ? "Salt" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SECRET_DATA)) ? "Secret Data" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SECRET_DATA_TYPE)) ? "Secret Data Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SERIAL_NUMBER)) ? "Serial Number" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SERVER_INFORMATION)) ? "Server Information" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SPLIT_KEY)) ? "Split Key" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SPLIT_KEY_METHOD)) ? "Split Key Method" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SPLIT_KEY_PARTS)) ? "Split Key Parts" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SPLIT_KEY_THRESHOLD)) ? "Split Key Threshold" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_STATE)) ? "State" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_STORAGE_STATUS_MASK)) ? "Storage Status Mask" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SYMMETRIC_KEY)) ? "Symmetric Key" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_TEMPLATE)) ? "Template" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)) ? "Template Attribute" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_TIME_STAMP)) ? "Time Stamp" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID)) ? "Unique Batch Item ID" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_UNIQUE_IDENTIFIER)) ? "Unique Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_USAGE_LIMITS)) ? "Usage Limits" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_USAGE_LIMITS_COUNT)) ? "Usage Limits Count" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_USAGE_LIMITS_TOTAL)) ? "Usage Limits Total" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_USAGE_LIMITS_UNIT)) ? "Usage Limits Unit" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_USERNAME)) ? "Username" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDITY_DATE)) ? "Validity Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDITY_INDICATOR)) ? "Validity Indicator" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VENDOR_EXTENSION)) ? "Vendor Extension" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VENDOR_IDENTIFICATION)) ? "Vendor Identification" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_WRAPPING_METHOD)) ? "Wrapping Method" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_X)) ? "X" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_Y)) ? "Y" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PASSWORD)) ? "Password" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DEVICE_IDENTIFIER)) ? "Device Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ENCODING_OPTION)) ? "Encoding Option" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_EXTENSION_INFORMATION)) ? "Extension Information" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_EXTENSION_NAME)) ? "Extension Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_EXTENSION_TAG)) ? "Extension Tag" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_EXTENSION_TYPE)) ? "Extension Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_FRESH)) ? "Fresh" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_MACHINE_IDENTIFIER)) ? "Machine Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_MEDIA_IDENTIFIER)) ? "Media Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_NETWORK_IDENTIFIER)) ? "Network Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_OBJECT_GROUP_MEMBER)) ? "Object Group Member" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_LENGTH)) ? "Certificate Length" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)) ? "Digital Signature Algorithm" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER)) ? "Certificate Serial Number" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DEVICE_SERIAL_NUMBER)) ? "Device Serial Number" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME)) ? "Issuer Alternative Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME)) ? "Issuer Distinguished Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME)) ? "Subject Alternative Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME)) ? "Subject Distinguished Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER)) ? "X.509 Certificate Identifier" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_X509_CERTIFICATE_ISSUER)) ? "X.509 Certificate Issuer" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT)) ? "X.509 Certificate Subject" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_VALUE_LOCATION)) ? "Key Value Location" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE)) ? "Key Value Location Value" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)) ? "Key Value Location Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_KEY_VALUE_PRESENT)) ? "Key Value Present" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ORIGINAL_CREATION_DATE)) ? "Original Creation Date" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PGP_KEY)) ? "PGP Key" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PGP_KEY_VERSION)) ? "PGP Key Version" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ALTERNATIVE_NAME)) ? "Alternative Name" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE)) ? "Alternative Name Value" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)) ? "Alternative Name Type" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DATA)) ? "Data" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SIGNATURE_DATA)) ? "Signature Data" :
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DATA_LENGTH)) ? "Data Length" : "";

        // The second table is consulted only when the first one found nothing. The test relies on
        // "" as the not-found marker, so every display name in the first chain must be non-empty.
        // An empty name there would let a matched tag fall through and be looked up again.
        if (SBStrUtils.stringIsEmpty(tagName)) {
            // The final fallback is tagName itself, which is "" at this point. A tag found in
            // neither table therefore still yields "", and the result is the same as if this
            // second lookup had not run.
            tagName =
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RANDOM_IV)) ? "Random IV" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_MAC_DATA)) ? "MAC Data" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ATTESTATION_TYPE)) ? "Attestation Type" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_NONCE)) ? "Nonce" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_NONCE_ID)) ? "Nonce ID" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_NONCE_VALUE)) ? "Nonce Value" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ATTESTATION_MEASUREMENT)) ? "Attestation Measurement" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ATTESTATION_ASSERTION)) ? "Attestation Assertion" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_IV_LENGTH)) ? "IV Length" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_TAG_LENGTH)) ? "Tag Length" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_FIXED_FIELD_LENGTH)) ? "Fixed Field Length" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_COUNTER_LENGTH)) ? "Counter Length" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_INITIAL_COUNTER_VALUE)) ? "Initial Counter Value" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_INVOCATION_FIELD_LENGTH)) ? "Invocation Field Length" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR)) ? "Attestation Capable Indicator" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_OFFSET_ITEMS)) ? "Offset Items" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_LOCATED_ITEMS)) ? "Located Items" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CORRELATION_VALUE)) ? "Correlation Value" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_INIT_INDICATOR)) ? "Init Indicator" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_FINAL_INDICATOR)) ? "Final Indicator" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RNG_PARAMETERS)) ? "RNG Parameters" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RNG_ALGORITHM)) ? "RNG Algorithm" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DRBG_ALGORITHM)) ? "DRBG Algorithm" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_FIPS186_VARIATION)) ? "FIPS186 Variation" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PREDICTION_RESISTANCE)) ? "Prediction Resistance" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR)) ? "Random Number Generator" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_INFORMATION)) ? "Validation Information" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE)) ? "Validation Authority Type" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY)) ? "Validation Authority Country" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_AUTHORITY_URI)) ? "Validation Authority URI" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_VERSION_MAJOR)) ? "Validation Version Major" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_VERSION_MINOR)) ? "Validation Version Minor" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_TYPE)) ? "Validation Type" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_LEVEL)) ? "Validation Level" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER)) ? "Validation Certificate Identifier" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI)) ? "Validation Certificate URI" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_VENDOR_URI)) ? "Validation Vendor URI" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_VALIDATION_PROFILE)) ? "Validation Profile" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PROFILE_INFORMATION)) ? "Profile Information" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_PROFILE_NAME)) ? "Profile Name" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SERVER_URI)) ? "Server URI" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SERVER_PORT)) ? "Server Port" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_STREAMING_CAPABILITY)) ? "Streaming Capability" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY)) ? "Asynchronous Capability" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_ATTESTATION_CAPABILITY)) ? "Attestation Capability" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_UNWRAP_MODE)) ? "Unwrap Mode" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_DESTROY_ACTION)) ? "Destroy Action" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_SHREDDING_ALGORITHM)) ? "Shredding Algorithm" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_RNG_MODE)) ? "RNG Mode" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD)) ? "Client Registration Method" :
                    (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_CAPABILITY_INFORMATION)) ? "Capability Information" : tagName;
        }

        // The result is always a String: either a display name or "" for an unrecognised tag.
        // Callers should test for the empty string to detect an unknown tag.
        return tagName;
    }
}
