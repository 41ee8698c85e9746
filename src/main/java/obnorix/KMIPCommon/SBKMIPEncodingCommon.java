package obnorix.KMIPCommon;

import obnorix.Base.TByteArrayConst;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import org.freepascal.rtl.AnsistringClass;

/**
 * Holds the text names of KMIP tags as `public static final` constants. Most are `String`; a few
 * single-letter ones are `byte`. Because the `String` values are compile-time constants, Java
 * copies them into every class that uses them. Changing a value here therefore only reaches
 * callers once they are recompiled too. The class is `final`, so it cannot be subclassed to add or
 * override names.
 */
public final class SBKMIPEncodingCommon {
    /**
     * Each name uses words separated by single spaces with each word capitalised. New entries
     * should follow the same form so callers that match by exact text keep working.
     */
    public static final String SB_KMIP_TAGNAME_ACTIVATION_DATE = "Activation Date";
    public static final String SB_KMIP_TAGNAME_ALTERNATIVE_NAME = "Alternative Name";
    public static final String SB_KMIP_TAGNAME_ALTERNATIVE_NAME_TYPE = "Alternative Name Type";
    public static final String SB_KMIP_TAGNAME_ALTERNATIVE_NAME_VALUE = "Alternative Name Value";
    public static final String SB_KMIP_TAGNAME_APPLICATION_DATA = "Application Data";
    public static final String SB_KMIP_TAGNAME_APPLICATION_NAMESPACE = "Application Namespace";
    public static final String SB_KMIP_TAGNAME_APPLICATION_SPECIFIC_INFORMATION = "Application Specific Information";
    public static final String SB_KMIP_TAGNAME_ARCHIVE_DATE = "Archive Date";
    public static final String SB_KMIP_TAGNAME_ASYNCHRONOUS_CAPABILITY = "Asynchronous Capability";
    public static final String SB_KMIP_TAGNAME_ASYNCHRONOUS_CORRELATION_VALUE = "Asynchronous Correlation Value";
    public static final String SB_KMIP_TAGNAME_ASYNCHRONOUS_INDICATOR = "Asynchronous Indicator";
    public static final String SB_KMIP_TAGNAME_ATTESTATION_ASSERTION = "Attestation Assertion";
    public static final String SB_KMIP_TAGNAME_ATTESTATION_CAPABILITY = "Attestation Capability";
    public static final String SB_KMIP_TAGNAME_ATTESTATION_CAPABLE_INDICATOR = "Attestation Capable Indicator";
    public static final String SB_KMIP_TAGNAME_ATTESTATION_MEASUREMENT = "Attestation Measurement";
    public static final String SB_KMIP_TAGNAME_ATTESTATION_TYPE = "Attestation Type";
    public static final String SB_KMIP_TAGNAME_ATTRIBUTE = "Attribute";
    public static final String SB_KMIP_TAGNAME_ATTRIBUTE_INDEX = "Attribute Index";
    public static final String SB_KMIP_TAGNAME_ATTRIBUTE_NAME = "Attribute Name";
    public static final String SB_KMIP_TAGNAME_ATTRIBUTE_VALUE = "Attribute Value";
    public static final String SB_KMIP_TAGNAME_AUTHENTICATION = "Authentication";
    /**
     * The names are in alphabetical order by value, so a new name can be placed by its text.
     * Nothing in this class depends on the order.
     */
    public static final String SB_KMIP_TAGNAME_BATCH_COUNT = "Batch Count";
    public static final String SB_KMIP_TAGNAME_BATCH_ERROR_CONTINUATION_OPTION = "Batch Error Continuation Option";
    public static final String SB_KMIP_TAGNAME_BATCH_ITEM = "Batch Item";
    public static final String SB_KMIP_TAGNAME_BATCH_ORDER_OPTION = "Batch Order Option";
    public static final String SB_KMIP_TAGNAME_BLOCK_CIPHER_MODE = "Block Cipher Mode";
    public static final String SB_KMIP_TAGNAME_CANCELLATION_RESULT = "Cancellation Result";
    public static final String SB_KMIP_TAGNAME_CAPABILITY_INFORMATION = "Capability Information";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE = "Certificate";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_IDENTIFIER = "Certificate Identifier";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_ISSUER = "Certificate Issuer";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_ISSUER_ALTERNATIVE_NAME = "Certificate Issuer Alternative Name";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_ISSUER_DISTINGUISHED_NAME = "Certificate Issuer Distinguished Name";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_LENGTH = "Certificate Length";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_REQUEST = "Certificate Request";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_REQUEST_TYPE = "Certificate Request Type";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_SERIAL_NUMBER = "Certificate Serial Number";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_SUBJECT = "Certificate Subject";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME = "Certificate Subject Alternative Name";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME = "Certificate Subject Distinguished Name";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_TYPE = "Certificate Type";
    public static final String SB_KMIP_TAGNAME_CERTIFICATE_VALUE = "Certificate Value";
    public static final String SB_KMIP_TAGNAME_CLIENT_REGISTRATION_METHOD = "Client Registration Method";
    public static final String SB_KMIP_TAGNAME_COMMON_TEMPLATE_ATTRIBUTE = "Common Template Attribute";
    public static final String SB_KMIP_TAGNAME_COMPROMISE_DATE = "Compromise Date";
    public static final String SB_KMIP_TAGNAME_COMPROMISE_OCCURRENCE_DATE = "Compromise Occurrence Date";
    public static final String SB_KMIP_TAGNAME_CONTACT_INFORMATION = "Contact Information";
    public static final String SB_KMIP_TAGNAME_CORRELATION_VALUE = "Correlation Value";
    public static final String SB_KMIP_TAGNAME_COUNTER_LENGTH = "Counter Length";
    public static final String SB_KMIP_TAGNAME_CREDENTIAL = "Credential";
    public static final String SB_KMIP_TAGNAME_CREDENTIAL_TYPE = "Credential Type";
    public static final String SB_KMIP_TAGNAME_CREDENTIAL_VALUE = "Credential Value";
    public static final String SB_KMIP_TAGNAME_CRITICALITY_INDICATOR = "Criticality Indicator";
    /**
     * The upper-case abbreviation is part of the name. A case-sensitive comparison against a
     * differently cased string will not match.
     */
    public static final String SB_KMIP_TAGNAME_CRT_COEFFICIENT = "CRT Coefficient";
    public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_ALGORITHM = "Cryptographic Algorithm";
    public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_DOMAIN_PARAMETERS = "Cryptographic Domain Parameters";
    public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_LENGTH = "Cryptographic Length";
    public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_PARAMETERS = "Cryptographic Parameters";
    public static final String SB_KMIP_TAGNAME_CRYPTOGRAPHIC_USAGE_MASK = "Cryptographic Usage Mask";
    public static final String SB_KMIP_TAGNAME_CUSTOM_ATTRIBUTE = "Custom Attribute";
    /**
     * This is a `byte` holding the character code of a letter, not a one-character `String`. It
     * cannot be passed where a `String` is expected, and `equals` against a `String` is always
     * false. Compare it as a number, or convert it explicitly first. The char literal fits in a
     * byte only because the letter is in the ASCII range; a character above 127 would not compile
     * without a cast.
     */
    public static final byte SB_KMIP_TAGNAME_D = 'D';
    public static final String SB_KMIP_TAGNAME_DATA = "Data";
    public static final String SB_KMIP_TAGNAME_DATA_LENGTH = "Data Length";
    public static final String SB_KMIP_TAGNAME_DEACTIVATION_DATE = "Deactivation Date";
    public static final String SB_KMIP_TAGNAME_DERIVATION_DATA = "Derivation Data";
    public static final String SB_KMIP_TAGNAME_DERIVATION_METHOD = "Derivation Method";
    public static final String SB_KMIP_TAGNAME_DERIVATION_PARAMETERS = "Derivation Parameters";
    public static final String SB_KMIP_TAGNAME_DESTROY_ACTION = "Destroy Action";
    public static final String SB_KMIP_TAGNAME_DESTROY_DATE = "Destroy Date";
    public static final String SB_KMIP_TAGNAME_DEVICE_IDENTIFIER = "Device Identifier";
    public static final String SB_KMIP_TAGNAME_DEVICE_SERIAL_NUMBER = "Device Serial Number";
    public static final String SB_KMIP_TAGNAME_DIGEST = "Digest";
    public static final String SB_KMIP_TAGNAME_DIGEST_VALUE = "Digest Value";
    public static final String SB_KMIP_TAGNAME_DIGITAL_SIGNATURE_ALGORITHM = "Digital Signature Algorithm";
    /**
     * As with the other abbreviated names, the letters are upper case. Exact matching is
     * case-sensitive for `String.equals`.
     */
    public static final String SB_KMIP_TAGNAME_DRBG_ALGORITHM = "DRBG Algorithm";
    public static final String SB_KMIP_TAGNAME_ENCODING_OPTION = "Encoding Option";
    public static final String SB_KMIP_TAGNAME_ENCRYPTION_KEY_INFORMATION = "Encryption Key Information";
    public static final String SB_KMIP_TAGNAME_EXTENSION_INFORMATION = "Extension Information";
    public static final String SB_KMIP_TAGNAME_EXTENSION_NAME = "Extension Name";
    public static final String SB_KMIP_TAGNAME_EXTENSION_TAG = "Extension Tag";
    public static final String SB_KMIP_TAGNAME_EXTENSION_TYPE = "Extension Type";
    public static final String SB_KMIP_TAGNAME_FINAL_INDICATOR = "Final Indicator";
    /**
     * The digits run straight on from the letters with no space. Keep it that way for exact
     * matching.
     */
    public static final String SB_KMIP_TAGNAME_FIPS186_VARIATION = "FIPS186 Variation";
    public static final String SB_KMIP_TAGNAME_FIXED_FIELD_LENGTH = "Fixed Field Length";
    public static final String SB_KMIP_TAGNAME_FRESH = "Fresh";
    /**
     * Same `byte` form as the other single-letter constants. Code that builds a lookup of names
     * from this class must handle both `byte` and `String` fields.
     */
    public static final byte SB_KMIP_TAGNAME_G = 'G';
    public static final String SB_KMIP_TAGNAME_HASHING_ALGORITHM = "Hashing Algorithm";
    public static final String SB_KMIP_TAGNAME_INITIALIZATION_VECTOR = "Initialization Vector";
    public static final String SB_KMIP_TAGNAME_INITIAL_COUNTER_VALUE = "Initial Counter Value";
    public static final String SB_KMIP_TAGNAME_INITIAL_DATE = "Initial Date";
    public static final String SB_KMIP_TAGNAME_INIT_INDICATOR = "Init Indicator";
    public static final String SB_KMIP_TAGNAME_INVOCATION_FIELD_LENGTH = "Invocation Field Length";
    public static final String SB_KMIP_TAGNAME_ISSUER = "Issuer";
    public static final String SB_KMIP_TAGNAME_ISSUER_ALTERNATIVE_NAME = "Issuer Alternative Name";
    public static final String SB_KMIP_TAGNAME_ISSUER_DISTINGUISHED_NAME = "Issuer Distinguished Name";
    public static final String SB_KMIP_TAGNAME_ITERATION_COUNT = "Iteration Count";
    /**
     * The slashes are part of the name. Code that splits or normalises names on "/" would not map
     * this back to the same constant.
     */
    public static final String SB_KMIP_TAGNAME_IVCOUNTERNONCE = "IV/Counter/Nonce";
    public static final String SB_KMIP_TAGNAME_IV_LENGTH = "IV Length";
    /**
     * Same `byte` form as the other single-letter constants. Turning it into a `String` needs an
     * explicit conversion such as `String.valueOf((char) value)`. Plain `String.valueOf(value)`
     * would give the decimal number instead of the letter.
     */
    public static final byte SB_KMIP_TAGNAME_J = 'J';
    public static final String SB_KMIP_TAGNAME_KEY = "Key";
    public static final String SB_KMIP_TAGNAME_KEY_BLOCK = "Key Block";
    public static final String SB_KMIP_TAGNAME_KEY_COMPRESSION_TYPE = "Key Compression Type";
    public static final String SB_KMIP_TAGNAME_KEY_FORMAT_TYPE = "Key Format Type";
    public static final String SB_KMIP_TAGNAME_KEY_MATERIAL = "Key Material";
    public static final String SB_KMIP_TAGNAME_KEY_PART_IDENTIFIER = "Key Part Identifier";
    public static final String SB_KMIP_TAGNAME_KEY_ROLE_TYPE = "Key Role Type";
    public static final String SB_KMIP_TAGNAME_KEY_VALUE = "Key Value";
    public static final String SB_KMIP_TAGNAME_KEY_VALUE_LOCATION = "Key Value Location";
    public static final String SB_KMIP_TAGNAME_KEY_VALUE_LOCATION_TYPE = "Key Value Location Type";
    public static final String SB_KMIP_TAGNAME_KEY_VALUE_LOCATION_VALUE = "Key Value Location Value";
    public static final String SB_KMIP_TAGNAME_KEY_VALUE_PRESENT = "Key Value Present";
    public static final String SB_KMIP_TAGNAME_KEY_WRAPPING_DATA = "Key Wrapping Data";
    public static final String SB_KMIP_TAGNAME_KEY_WRAPPING_SPECIFICATION = "Key Wrapping Specification";
    public static final String SB_KMIP_TAGNAME_LAST_CHANGE_DATE = "Last Change Date";
    public static final String SB_KMIP_TAGNAME_LEASE_TIME = "Lease Time";
    public static final String SB_KMIP_TAGNAME_LINK = "Link";
    public static final String SB_KMIP_TAGNAME_LINKED_OBJECT_IDENTIFIER = "Linked Object Identifier";
    public static final String SB_KMIP_TAGNAME_LINK_TYPE = "Link Type";
    public static final String SB_KMIP_TAGNAME_LOCATED_ITEMS = "Located Items";
    public static final String SB_KMIP_TAGNAME_MACHINE_IDENTIFIER = "Machine Identifier";
    /**
     * The slash is part of the name, as with the other slashed names. The name below builds on
     * this one as a prefix, so a prefix match on this value would also hit it.
     */
    public static final String SB_KMIP_TAGNAME_MACSIGNATURE = "MAC/Signature";
    public static final String SB_KMIP_TAGNAME_MACSIGNATURE_KEY_INFORMATION = "MAC/Signature Key Information";
    public static final String SB_KMIP_TAGNAME_MAC_DATA = "MAC Data";
    public static final String SB_KMIP_TAGNAME_MAXIMUM_ITEMS = "Maximum Items";
    public static final String SB_KMIP_TAGNAME_MAXIMUM_RESPONSE_SIZE = "Maximum Response Size";
    public static final String SB_KMIP_TAGNAME_MEDIA_IDENTIFIER = "Media Identifier";
    public static final String SB_KMIP_TAGNAME_MESSAGE_EXTENSION = "Message Extension";
    public static final String SB_KMIP_TAGNAME_MODULUS = "Modulus";
    public static final String SB_KMIP_TAGNAME_NAME = "Name";
    public static final String SB_KMIP_TAGNAME_NAME_TYPE = "Name Type";
    public static final String SB_KMIP_TAGNAME_NAME_VALUE = "Name Value";
    public static final String SB_KMIP_TAGNAME_NETWORK_IDENTIFIER = "Network Identifier";
    public static final String SB_KMIP_TAGNAME_NONCE = "Nonce";
    public static final String SB_KMIP_TAGNAME_NONCE_ID = "Nonce ID";
    public static final String SB_KMIP_TAGNAME_NONCE_VALUE = "Nonce Value";
    public static final String SB_KMIP_TAGNAME_OBJECT_GROUP = "Object Group";
    public static final String SB_KMIP_TAGNAME_OBJECT_GROUP_MEMBER = "Object Group Member";
    public static final String SB_KMIP_TAGNAME_OBJECT_TYPE = "Object Type";
    public static final String SB_KMIP_TAGNAME_OFFSET = "Offset";
    public static final String SB_KMIP_TAGNAME_OFFSET_ITEMS = "Offset Items";
    public static final String SB_KMIP_TAGNAME_OPAQUE_DATA_TYPE = "Opaque Data Type";
    public static final String SB_KMIP_TAGNAME_OPAQUE_DATA_VALUE = "Opaque Data Value";
    public static final String SB_KMIP_TAGNAME_OPAQUE_OBJECT = "Opaque Object";
    public static final String SB_KMIP_TAGNAME_OPERATION = "Operation";
    public static final String SB_KMIP_TAGNAME_OPERATION_POLICY_NAME = "Operation Policy Name";
    public static final String SB_KMIP_TAGNAME_ORIGINAL_CREATION_DATE = "Original Creation Date";
    /**
     * Same `byte` form as the other single-letter constants. It is a different constant from the
     * longer `String` names that contain "P", such as the prime exponent names.
     */
    public static final byte SB_KMIP_TAGNAME_P = 'P';
    public static final String SB_KMIP_TAGNAME_PADDING_METHOD = "Padding Method";
    public static final String SB_KMIP_TAGNAME_PASSWORD = "Password";
    public static final String SB_KMIP_TAGNAME_PGP_KEY = "PGP Key";
    public static final String SB_KMIP_TAGNAME_PGP_KEY_VERSION = "PGP Key Version";
    public static final String SB_KMIP_TAGNAME_PREDICTION_RESISTANCE = "Prediction Resistance";
    public static final String SB_KMIP_TAGNAME_PRIME_EXPONENT_P = "Prime Exponent P";
    public static final String SB_KMIP_TAGNAME_PRIME_EXPONENT_Q = "Prime Exponent Q";
    public static final String SB_KMIP_TAGNAME_PRIME_FIELD_SIZE = "Prime Field Size";
    public static final String SB_KMIP_TAGNAME_PRIVATE_EXPONENT = "Private Exponent";
    public static final String SB_KMIP_TAGNAME_PRIVATE_KEY = "Private Key";
    public static final String SB_KMIP_TAGNAME_PRIVATE_KEY_TEMPLATE_ATTRIBUTE = "Private Key Template Attribute";
    public static final String SB_KMIP_TAGNAME_PRIVATE_KEY_UNIQUE_IDENTIFIER = "Private Key Unique Identifier";
    public static final String SB_KMIP_TAGNAME_PROCESS_START_DATE = "Process Start Date";
    public static final String SB_KMIP_TAGNAME_PROFILE_INFORMATION = "Profile Information";
    public static final String SB_KMIP_TAGNAME_PROFILE_NAME = "Profile Name";
    public static final String SB_KMIP_TAGNAME_PROTECT_STOP_DATE = "Protect Stop Date";
    public static final String SB_KMIP_TAGNAME_PROTOCOL_VERSION = "Protocol Version";
    public static final String SB_KMIP_TAGNAME_PROTOCOL_VERSION_MAJOR = "Protocol Version Major";
    public static final String SB_KMIP_TAGNAME_PROTOCOL_VERSION_MINOR = "Protocol Version Minor";
    public static final String SB_KMIP_TAGNAME_PUBLIC_EXPONENT = "Public Exponent";
    public static final String SB_KMIP_TAGNAME_PUBLIC_KEY = "Public Key";
    public static final String SB_KMIP_TAGNAME_PUBLIC_KEY_TEMPLATE_ATTRIBUTE = "Public Key Template Attribute";
    public static final String SB_KMIP_TAGNAME_PUBLIC_KEY_UNIQUE_IDENTIFIER = "Public Key Unique Identifier";
    public static final String SB_KMIP_TAGNAME_PUT_FUNCTION = "Put Function";
    /**
     * Same `byte` form as the other single-letter constants. Keep it distinct from the `String`
     * constants that start with "Q" just below; it does not share their type.
     */
    public static final byte SB_KMIP_TAGNAME_Q = 'Q';
    /**
     * Unlike most names here, this one has no space between its words, while the name two lines
     * below has one. Each must be matched exactly as written.
     */
    public static final String SB_KMIP_TAGNAME_QLENGTH = "Qlength";
    public static final String SB_KMIP_TAGNAME_QUERY_FUNCTION = "Query Function";
    public static final String SB_KMIP_TAGNAME_Q_STRING = "Q String";
    public static final String SB_KMIP_TAGNAME_RANDOM_IV = "Random IV";
    public static final String SB_KMIP_TAGNAME_RANDOM_NUMBER_GENERATOR = "Random Number Generator";
    public static final String SB_KMIP_TAGNAME_RECOMMENDED_CURVE = "Recommended Curve";
    public static final String SB_KMIP_TAGNAME_REPLACED_UNIQUE_IDENTIFIER = "Replaced Unique Identifier";
    public static final String SB_KMIP_TAGNAME_REQUEST_HEADER = "Request Header";
    public static final String SB_KMIP_TAGNAME_REQUEST_MESSAGE = "Request Message";
    public static final String SB_KMIP_TAGNAME_REQUEST_PAYLOAD = "Request Payload";
    public static final String SB_KMIP_TAGNAME_RESPONSE_HEADER = "Response Header";
    public static final String SB_KMIP_TAGNAME_RESPONSE_MESSAGE = "Response Message";
    public static final String SB_KMIP_TAGNAME_RESPONSE_PAYLOAD = "Response Payload";
    public static final String SB_KMIP_TAGNAME_RESULT_MESSAGE = "Result Message";
    public static final String SB_KMIP_TAGNAME_RESULT_REASON = "Result Reason";
    public static final String SB_KMIP_TAGNAME_RESULT_STATUS = "Result Status";
    public static final String SB_KMIP_TAGNAME_REVOCATION_MESSAGE = "Revocation Message";
    public static final String SB_KMIP_TAGNAME_REVOCATION_REASON = "Revocation Reason";
    public static final String SB_KMIP_TAGNAME_REVOCATION_REASON_CODE = "Revocation Reason Code";
    public static final String SB_KMIP_TAGNAME_RNG_ALGORITHM = "RNG Algorithm";
    public static final String SB_KMIP_TAGNAME_RNG_MODE = "RNG Mode";
    public static final String SB_KMIP_TAGNAME_RNG_PARAMETERS = "RNG Parameters";
    public static final String SB_KMIP_TAGNAME_SALT = "Salt";
    public static final String SB_KMIP_TAGNAME_SECRET_DATA = "Secret Data";
    public static final String SB_KMIP_TAGNAME_SECRET_DATA_TYPE = "Secret Data Type";
    public static final String SB_KMIP_TAGNAME_SERIAL_NUMBER = "Serial Number";
    public static final String SB_KMIP_TAGNAME_SERVER_INFORMATION = "Server Information";

	// KMIP tag names and the encoded KMIP tag values used when building messages.
	public static final String SB_KMIP_TAGNAME_SERVER_PORT = "Server Port";
	public static final String SB_KMIP_TAGNAME_SERVER_URI = "Server URI";
	public static final String SB_KMIP_TAGNAME_SHREDDING_ALGORITHM = "Shredding Algorithm";
	public static final String SB_KMIP_TAGNAME_SIGNATURE_DATA = "Signature Data";
	public static final String SB_KMIP_TAGNAME_SPLIT_KEY = "Split Key";
	public static final String SB_KMIP_TAGNAME_SPLIT_KEY_METHOD = "Split Key Method";
	public static final String SB_KMIP_TAGNAME_SPLIT_KEY_PARTS = "Split Key Parts";
	public static final String SB_KMIP_TAGNAME_SPLIT_KEY_THRESHOLD = "Split Key Threshold";
	public static final String SB_KMIP_TAGNAME_STATE = "State";
	public static final String SB_KMIP_TAGNAME_STORAGE_STATUS_MASK = "Storage Status Mask";
	public static final String SB_KMIP_TAGNAME_STREAMING_CAPABILITY = "Streaming Capability";
	public static final String SB_KMIP_TAGNAME_SUBJECT_ALTERNATIVE_NAME = "Subject Alternative Name";
	public static final String SB_KMIP_TAGNAME_SUBJECT_DISTINGUISHED_NAME = "Subject Distinguished Name";
	public static final String SB_KMIP_TAGNAME_SYMMETRIC_KEY = "Symmetric Key";
	public static final String SB_KMIP_TAGNAME_TAG_LENGTH = "Tag Length";
	public static final String SB_KMIP_TAGNAME_TEMPLATE = "Template";
	public static final String SB_KMIP_TAGNAME_TEMPLATE_ATTRIBUTE = "Template Attribute";
	public static final String SB_KMIP_TAGNAME_TIME_STAMP = "Time Stamp";
	public static final String SB_KMIP_TAGNAME_UNIQUE_BATCH_ITEM_ID = "Unique Batch Item ID";
	public static final String SB_KMIP_TAGNAME_UNIQUE_IDENTIFIER = "Unique Identifier";
	public static final String SB_KMIP_TAGNAME_UNWRAP_MODE = "Unwrap Mode";
	public static final String SB_KMIP_TAGNAME_USAGE_LIMITS = "Usage Limits";
	public static final String SB_KMIP_TAGNAME_USAGE_LIMITS_COUNT = "Usage Limits Count";
	public static final String SB_KMIP_TAGNAME_USAGE_LIMITS_TOTAL = "Usage Limits Total";
	public static final String SB_KMIP_TAGNAME_USAGE_LIMITS_UNIT = "Usage Limits Unit";
	public static final String SB_KMIP_TAGNAME_USERNAME = "Username";
	public static final String SB_KMIP_TAGNAME_VALIDATION_AUTHORITY_COUNTRY = "Validation Authority Country";
	public static final String SB_KMIP_TAGNAME_VALIDATION_AUTHORITY_TYPE = "Validation Authority Type";
	public static final String SB_KMIP_TAGNAME_VALIDATION_AUTHORITY_URI = "Validation Authority URI";
	public static final String SB_KMIP_TAGNAME_VALIDATION_CERTIFICATE_IDENTIFIER = "Validation Certificate Identifier";
	public static final String SB_KMIP_TAGNAME_VALIDATION_CERTIFICATE_URI = "Validation Certificate URI";
	public static final String SB_KMIP_TAGNAME_VALIDATION_INFORMATION = "Validation Information";
	public static final String SB_KMIP_TAGNAME_VALIDATION_LEVEL = "Validation Level";
	public static final String SB_KMIP_TAGNAME_VALIDATION_PROFILE = "Validation Profile";
	public static final String SB_KMIP_TAGNAME_VALIDATION_TYPE = "Validation Type";
	public static final String SB_KMIP_TAGNAME_VALIDATION_VENDOR_URI = "Validation Vendor URI";
	public static final String SB_KMIP_TAGNAME_VALIDATION_VERSION_MAJOR = "Validation Version Major";
	public static final String SB_KMIP_TAGNAME_VALIDATION_VERSION_MINOR = "Validation Version Minor";
	public static final String SB_KMIP_TAGNAME_VALIDITY_DATE = "Validity Date";
	public static final String SB_KMIP_TAGNAME_VALIDITY_INDICATOR = "Validity Indicator";
	public static final String SB_KMIP_TAGNAME_VENDOR_EXTENSION = "Vendor Extension";
	public static final String SB_KMIP_TAGNAME_VENDOR_IDENTIFICATION = "Vendor Identification";
	public static final String SB_KMIP_TAGNAME_WRAPPING_METHOD = "Wrapping Method";
	public static final String SB_KMIP_TAGNAME_X509_CERTIFICATE_IDENTIFIER = "X.509 Certificate Identifier";
	public static final String SB_KMIP_TAGNAME_X509_CERTIFICATE_ISSUER = "X.509 Certificate Issuer";
	public static final String SB_KMIP_TAGNAME_X509_CERTIFICATE_SUBJECT = "X.509 Certificate Subject";

	public static final byte SB_KMIP_TAGNAME_X = 0x58;
	public static final byte SB_KMIP_TAGNAME_Y = 0x59;

	public static final String SB_KMIP_TAG_ACTIVATION_DATE_STR = "B\0\u0001";
	public static final String SB_KMIP_TAG_ALTERNATIVE_NAME_STR = "B\0\u00bf";
	public static final String SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE_STR = "B\0\u00c1";
	public static final String SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE_STR = "B\0\u00c0";
	public static final String SB_KMIP_TAG_APPLICATION_DATA_STR = "B\0\u0002";
	public static final String SB_KMIP_TAG_APPLICATION_NAMESPACE_STR = "B\0\u0003";
	public static final String SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION_STR = "B\0\u0004";
	public static final String SB_KMIP_TAG_ARCHIVE_DATE_STR = "B\0\u0005";
	public static final String SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY_STR = "B\0\u00f0";
	public static final String SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE_STR = "B\0\u0006";
	public static final String SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR_STR = "B\0\u0007";
	public static final String SB_KMIP_TAG_ATTESTATION_ASSERTION_STR = "B\0\u00cc";
	public static final String SB_KMIP_TAG_ATTESTATION_CAPABILITY_STR = "B\0\u00f1";
	public static final String SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR_STR = "B\0\u00d3";
	public static final String SB_KMIP_TAG_ATTESTATION_MEASUREMENT_STR = "B\0\u00cb";
	public static final String SB_KMIP_TAG_ATTESTATION_TYPE_STR = "B\0\u00c7";
	public static final String SB_KMIP_TAG_ATTRIBUTE_INDEX_STR = "B\0\t";
	public static final String SB_KMIP_TAG_ATTRIBUTE_NAME_STR = "B\0\n";
	public static final String SB_KMIP_TAG_ATTRIBUTE_STR = "B\0\b";
	public static final String SB_KMIP_TAG_ATTRIBUTE_VALUE_STR = "B\0\u000b";
	public static final String SB_KMIP_TAG_AUTHENTICATION_STR = "B\0\f";
	public static final String SB_KMIP_TAG_BATCH_COUNT_STR = "B\0\r";
	public static final String SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION_STR = "B\0\u000e";
	public static final String SB_KMIP_TAG_BATCH_ITEM_STR = "B\0\u000f";
	public static final String SB_KMIP_TAG_BATCH_ORDER_OPTION_STR = "B\0\u0010";
	public static final String SB_KMIP_TAG_BLOCK_CIPHER_MODE_STR = "B\0\u0011";
	public static final String SB_KMIP_TAG_CANCELLATION_RESULT_STR = "B\0\u0012";
	public static final String SB_KMIP_TAG_CAPABILITY_INFORMATION_STR = "B\0\u00f7";
	public static final String SB_KMIP_TAG_CERTIFICATE_IDENTIFIER_STR = "B\0\u0014";
	public static final String SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME_STR = "B\0\u0016";
	public static final String SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME_STR = "B\0\u0017";
	public static final String SB_KMIP_TAG_CERTIFICATE_ISSUER_STR = "B\0\u0015";
	public static final String SB_KMIP_TAG_CERTIFICATE_LENGTH_STR = "B\0\u00ad";
	public static final String SB_KMIP_TAG_CERTIFICATE_REQUEST_STR = "B\0\u0018";
	public static final String SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE_STR = "B\0\u0019";
	public static final String SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER_STR = "B\0\u00af";
	public static final String SB_KMIP_TAG_CERTIFICATE_STR = "B\0\u0013";
	public static final String SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME_STR = "B\0\u001b";
	public static final String SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME_STR = "B\0\u001c";
	public static final String SB_KMIP_TAG_CERTIFICATE_SUBJECT_STR = "B\0\u001a";
	public static final String SB_KMIP_TAG_CERTIFICATE_TYPE_STR = "B\0\u001d";
	public static final String SB_KMIP_TAG_CERTIFICATE_VALUE_STR = "B\0\u001e";
	public static final String SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD_STR = "B\0\u00f6";
	public static final String SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE_STR = "B\0\u001f";
	public static final String SB_KMIP_TAG_COMPROMISE_DATE_STR = "B\0 ";
	public static final String SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE_STR = "B\0!";
	public static final String SB_KMIP_TAG_CONTACT_INFORMATION_STR = "B\0\"";
	public static final String SB_KMIP_TAG_CORRELATION_VALUE_STR = "B\0\u00d6";
	public static final String SB_KMIP_TAG_COUNTER_LENGTH_STR = "B\0\u00d0";
	public static final String SB_KMIP_TAG_CREDENTIAL_STR = "B\0#";
	public static final String SB_KMIP_TAG_CREDENTIAL_TYPE_STR = "B\0$";
	public static final String SB_KMIP_TAG_CREDENTIAL_VALUE_STR = "B\0%";
	public static final String SB_KMIP_TAG_CRITICALITY_INDICATOR_STR = "B\0&";
	public static final String SB_KMIP_TAG_CRT_COEFFICIENT_STR = "B\0'";
	public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM_STR = "B\0(";
	public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS_STR = "B\0)";
	public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH_STR = "B\0*";
	public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS_STR = "B\0+";
	public static final String SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK_STR = "B\0,";
	public static final String SB_KMIP_TAG_CUSTOM_ATTRIBUTE_STR = "B\0-";
	public static final String SB_KMIP_TAG_DATA_LENGTH_STR = "B\0\u00c4";
	public static final String SB_KMIP_TAG_DATA_STR = "B\0\u00c2";
	public static final String SB_KMIP_TAG_DEACTIVATION_DATE_STR = "B\0/";
	public static final String SB_KMIP_TAG_DERIVATION_DATA_STR = "B\u00000";
	public static final String SB_KMIP_TAG_DERIVATION_METHOD_STR = "B\u00001";
	public static final String SB_KMIP_TAG_DERIVATION_PARAMETERS_STR = "B\u00002";
	public static final String SB_KMIP_TAG_DESTROY_ACTION_STR = "B\0\u00f3";
	public static final String SB_KMIP_TAG_DESTROY_DATE_STR = "B\u00003";
	public static final String SB_KMIP_TAG_DEVICE_IDENTIFIER_STR = "B\0\u00a2";
	public static final String SB_KMIP_TAG_DEVICE_SERIAL_NUMBER_STR = "B\0\u00b0";
	public static final String SB_KMIP_TAG_DIGEST_STR = "B\u00004";
	public static final String SB_KMIP_TAG_DIGEST_VALUE_STR = "B\u00005";
	public static final String SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM_STR = "B\0\u00ae";
	public static final String SB_KMIP_TAG_DRBG_ALGORITHM_STR = "B\0\u00db";
	public static final String SB_KMIP_TAG_D_STR = "B\0.";
	public static final String SB_KMIP_TAG_ENCODING_OPTION_STR = "B\0\u00a3";
	public static final String SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION_STR = "B\u00006";
	public static final String SB_KMIP_TAG_EXTENSION_INFORMATION_STR = "B\0\u00a4";
	public static final String SB_KMIP_TAG_EXTENSION_NAME_STR = "B\0\u00a5";
	public static final String SB_KMIP_TAG_EXTENSION_TAG_STR = "B\0\u00a6";
	public static final String SB_KMIP_TAG_EXTENSION_TYPE_STR = "B\0\u00a7";
	public static final String SB_KMIP_TAG_FINAL_INDICATOR_STR = "B\0\u00d8";
	public static final String SB_KMIP_TAG_FIPS186_VARIATION_STR = "B\0\u00dc";
	public static final String SB_KMIP_TAG_FIXED_FIELD_LENGTH_STR = "B\0\u00cf";
	public static final String SB_KMIP_TAG_FRESH_STR = "B\0\u00a8";
	public static final String SB_KMIP_TAG_G_STR = "B\u00007";
	public static final String SB_KMIP_TAG_HASHING_ALGORITHM_STR = "B\08";
	public static final String SB_KMIP_TAG_INITIALIZATION_VECTOR_STR = "B\0:";
	public static final String SB_KMIP_TAG_INITIAL_COUNTER_VALUE_STR = "B\0\u00d1";
	public static final String SB_KMIP_TAG_INITIAL_DATE_STR = "B\09";
	public static final String SB_KMIP_TAG_INIT_INDICATOR_STR = "B\0\u00d7";
	public static final String SB_KMIP_TAG_INVOCATION_FIELD_LENGTH_STR = "B\0\u00d2";
	public static final String SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME_STR = "B\0\u00b1";
	public static final String SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME_STR = "B\0\u00b2";
	public static final String SB_KMIP_TAG_ISSUER_STR = "B\0;";
	public static final String SB_KMIP_TAG_ITERATION_COUNT_STR = "B\0<";
	public static final String SB_KMIP_TAG_IVCOUNTERNONCE_STR = "B\0=";
	public static final String SB_KMIP_TAG_IV_LENGTH_STR = "B\0\u00cd";
	public static final String SB_KMIP_TAG_J_STR = "B\0>";
	public static final String SB_KMIP_TAG_KEY_BLOCK_STR = "B\0@";
	public static final String SB_KMIP_TAG_KEY_COMPRESSION_TYPE_STR = "B\0A";
	public static final String SB_KMIP_TAG_KEY_FORMAT_TYPE_STR = "B\0B";
	public static final String SB_KMIP_TAG_KEY_MATERIAL_STR = "B\0C";
	public static final String SB_KMIP_TAG_KEY_PART_IDENTIFIER_STR = "B\0D";
	public static final String SB_KMIP_TAG_KEY_ROLE_TYPE_STR = "B\0\u0083";
	public static final String SB_KMIP_TAG_KEY_STR = "B\0?";
	public static final String SB_KMIP_TAG_KEY_VALUE_LOCATION_STR = "B\0\u00b8";
	public static final String SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE_STR = "B\0\u00ba";
	public static final String SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE_STR = "B\0\u00b9";
	public static final String SB_KMIP_TAG_KEY_VALUE_PRESENT_STR = "B\0\u00bb";
	public static final String SB_KMIP_TAG_KEY_VALUE_STR = "B\0E";
	public static final String SB_KMIP_TAG_KEY_WRAPPING_DATA_STR = "B\0F";
	public static final String SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION_STR = "B\0G";
	public static final String SB_KMIP_TAG_LAST_CHANGE_DATE_STR = "B\0H";
	public static final String SB_KMIP_TAG_LEASE_TIME_STR = "B\0I";
	public static final String SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER_STR = "B\0L";
	public static final String SB_KMIP_TAG_LINK_STR = "B\0J";
	public static final String SB_KMIP_TAG_LINK_TYPE_STR = "B\0K";
	public static final String SB_KMIP_TAG_LOCATED_ITEMS_STR = "B\0\u00d5";
	public static final String SB_KMIP_TAG_MACHINE_IDENTIFIER_STR = "B\0\u00a9";
	public static final String SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION_STR = "B\0N";
	public static final String SB_KMIP_TAG_MACSIGNATURE_STR = "B\0M";
	public static final String SB_KMIP_TAG_MAC_DATA_STR = "B\0\u00c6";
	public static final String SB_KMIP_TAG_MAXIMUM_ITEMS_STR = "B\0O";
	public static final String SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE_STR = "B\0P";
	public static final String SB_KMIP_TAG_MEDIA_IDENTIFIER_STR = "B\0\u00aa";
	public static final String SB_KMIP_TAG_MESSAGE_EXTENSION_STR = "B\0Q";
	public static final String SB_KMIP_TAG_MODULUS_STR = "B\0R";
	public static final String SB_KMIP_TAG_NAME_STR = "B\0S";
	public static final String SB_KMIP_TAG_NAME_TYPE_STR = "B\0T";
	public static final String SB_KMIP_TAG_NAME_VALUE_STR = "B\0U";
	public static final String SB_KMIP_TAG_NETWORK_IDENTIFIER_STR = "B\0\u00ab";
	public static final String SB_KMIP_TAG_NONCE_ID_STR = "B\0\u00c9";
	public static final String SB_KMIP_TAG_NONCE_STR = "B\0\u00c8";
	public static final String SB_KMIP_TAG_NONCE_VALUE_STR = "B\0\u00ca";
	public static final String SB_KMIP_TAG_OBJECT_GROUP_MEMBER_STR = "B\0\u00ac";
	public static final String SB_KMIP_TAG_OBJECT_GROUP_STR = "B\0V";
	public static final String SB_KMIP_TAG_OBJECT_TYPE_STR = "B\0W";
	public static final String SB_KMIP_TAG_OFFSET_ITEMS_STR = "B\0\u00d4";
	public static final String SB_KMIP_TAG_OFFSET_STR = "B\0X";
	public static final String SB_KMIP_TAG_OPAQUE_DATA_TYPE_STR = "B\0Y";
	public static final String SB_KMIP_TAG_OPAQUE_DATA_VALUE_STR = "B\0Z";
	public static final String SB_KMIP_TAG_OPAQUE_OBJECT_STR = "B\0[";
	public static final String SB_KMIP_TAG_OPERATION_POLICY_NAME_STR = "B\0]";
	public static final String SB_KMIP_TAG_OPERATION_STR = "B\0\\";
	public static final String SB_KMIP_TAG_ORIGINAL_CREATION_DATE_STR = "B\0\u00bc";
	public static final String SB_KMIP_TAG_PADDING_METHOD_STR = "B\0_";
	public static final String SB_KMIP_TAG_PASSWORD_STR = "B\0\u00a1";
	public static final String SB_KMIP_TAG_PGP_KEY_STR = "B\0\u00bd";
	public static final String SB_KMIP_TAG_PGP_KEY_VERSION_STR = "B\0\u00be";

	/*
	 * KMIP tag constants, both as string forms and as byte array constants.
	 */
	public static final String SB_KMIP_TAG_PREDICTION_RESISTANCE_STR = "B\u0000Ý";
	public static final String SB_KMIP_TAG_PRIME_EXPONENT_P_STR = "B\u0000`";
	public static final String SB_KMIP_TAG_PRIME_EXPONENT_Q_STR = "B\u0000a";
	public static final String SB_KMIP_TAG_PRIME_FIELD_SIZE_STR = "B\u0000b";
	public static final String SB_KMIP_TAG_PRIVATE_EXPONENT_STR = "B\u0000c";
	public static final String SB_KMIP_TAG_PRIVATE_KEY_STR = "B\u0000d";
	public static final String SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE_STR = "B\u0000e";
	public static final String SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER_STR = "B\u0000f";
	public static final String SB_KMIP_TAG_PROCESS_START_DATE_STR = "B\u0000g";
	public static final String SB_KMIP_TAG_PROFILE_INFORMATION_STR = "B\u0000ë";
	public static final String SB_KMIP_TAG_PROFILE_NAME_STR = "B\u0000ì";
	public static final String SB_KMIP_TAG_PROTECT_STOP_DATE_STR = "B\u0000h";
	public static final String SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR_STR = "B\u0000j";
	public static final String SB_KMIP_TAG_PROTOCOL_VERSION_MINOR_STR = "B\u0000k";
	public static final String SB_KMIP_TAG_PROTOCOL_VERSION_STR = "B\u0000i";
	public static final String SB_KMIP_TAG_PUBLIC_EXPONENT_STR = "B\u0000l";
	public static final String SB_KMIP_TAG_PUBLIC_KEY_STR = "B\u0000m";
	public static final String SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE_STR = "B\u0000n";
	public static final String SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER_STR = "B\u0000o";
	public static final String SB_KMIP_TAG_PUT_FUNCTION_STR = "B\u0000p";
	public static final String SB_KMIP_TAG_P_STR = "B\u0000^";
	public static final String SB_KMIP_TAG_QLENGTH_STR = "B\u0000s";
	public static final String SB_KMIP_TAG_QUERY_FUNCTION_STR = "B\u0000t";
	public static final String SB_KMIP_TAG_Q_STR = "B\u0000q";
	public static final String SB_KMIP_TAG_Q_STRING_STR = "B\u0000r";
	public static final String SB_KMIP_TAG_RANDOM_IV_STR = "B\u0000Å";
	public static final String SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR_STR = "B\u0000Þ";
	public static final String SB_KMIP_TAG_RECOMMENDED_CURVE_STR = "B\u0000u";
	public static final String SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER_STR = "B\u0000v";
	public static final String SB_KMIP_TAG_REQUEST_HEADER_STR = "B\u0000w";
	public static final String SB_KMIP_TAG_REQUEST_MESSAGE_STR = "B\u0000x";
	public static final String SB_KMIP_TAG_REQUEST_PAYLOAD_STR = "B\u0000y";
	public static final String SB_KMIP_TAG_RESPONSE_HEADER_STR = "B\u0000z";
	public static final String SB_KMIP_TAG_RESPONSE_MESSAGE_STR = "B\u0000{";
	public static final String SB_KMIP_TAG_RESPONSE_PAYLOAD_STR = "B\u0000|";
	public static final String SB_KMIP_TAG_RESULT_MESSAGE_STR = "B\u0000}";
	public static final String SB_KMIP_TAG_RESULT_REASON_STR = "B\u0000~";
	public static final String SB_KMIP_TAG_RESULT_STATUS_STR = "B\u0000\u007f";
	public static final String SB_KMIP_TAG_REVOCATION_MESSAGE_STR = "B\u0000\u0080";
	public static final String SB_KMIP_TAG_REVOCATION_REASON_CODE_STR = "B\u0000\u0082";
	public static final String SB_KMIP_TAG_REVOCATION_REASON_STR = "B\u0000\u0081";
	public static final String SB_KMIP_TAG_RNG_ALGORITHM_STR = "B\u0000Ú";
	public static final String SB_KMIP_TAG_RNG_MODE_STR = "B\u0000õ";
	public static final String SB_KMIP_TAG_RNG_PARAMETERS_STR = "B\u0000Ù";
	public static final String SB_KMIP_TAG_SALT_STR = "B\u0000\u0084";
	public static final String SB_KMIP_TAG_SECRET_DATA_STR = "B\u0000\u0085";
	public static final String SB_KMIP_TAG_SECRET_DATA_TYPE_STR = "B\u0000\u0086";
	public static final String SB_KMIP_TAG_SERIAL_NUMBER_STR = "B\u0000\u0087";
	public static final String SB_KMIP_TAG_SERVER_INFORMATION_STR = "B\u0000\u0088";
	public static final String SB_KMIP_TAG_SERVER_PORT_STR = "B\u0000î";
	public static final String SB_KMIP_TAG_SERVER_URI_STR = "B\u0000í";
	public static final String SB_KMIP_TAG_SHREDDING_ALGORITHM_STR = "B\u0000ô";
	public static final String SB_KMIP_TAG_SIGNATURE_DATA_STR = "B\u0000Ã";
	public static final String SB_KMIP_TAG_SPLIT_KEY_METHOD_STR = "B\u0000\u008a";
	public static final String SB_KMIP_TAG_SPLIT_KEY_PARTS_STR = "B\u0000\u008b";
	public static final String SB_KMIP_TAG_SPLIT_KEY_STR = "B\u0000\u0089";
	public static final String SB_KMIP_TAG_SPLIT_KEY_THRESHOLD_STR = "B\u0000\u008c";
	public static final String SB_KMIP_TAG_STATE_STR = "B\u0000\u008d";
	public static final String SB_KMIP_TAG_STORAGE_STATUS_MASK_STR = "B\u0000\u008e";
	public static final String SB_KMIP_TAG_STREAMING_CAPABILITY_STR = "B\u0000ï";
	public static final String SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME_STR = "B\u0000³";
	public static final String SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME_STR = "B\u0000´";
	public static final String SB_KMIP_TAG_SYMMETRIC_KEY_STR = "B\u0000\u008f";
	public static final String SB_KMIP_TAG_TAG_LENGTH_STR = "B\u0000Î";
	public static final String SB_KMIP_TAG_TEMPLATE_ATTRIBUTE_STR = "B\u0000\u0091";
	public static final String SB_KMIP_TAG_TEMPLATE_STR = "B\u0000\u0090";
	public static final String SB_KMIP_TAG_TIME_STAMP_STR = "B\u0000\u0092";
	public static final String SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID_STR = "B\u0000\u0093";
	public static final String SB_KMIP_TAG_UNIQUE_IDENTIFIER_STR = "B\u0000\u0094";
	public static final String SB_KMIP_TAG_UNWRAP_MODE_STR = "B\u0000ò";
	public static final String SB_KMIP_TAG_USAGE_LIMITS_COUNT_STR = "B\u0000\u0096";
	public static final String SB_KMIP_TAG_USAGE_LIMITS_STR = "B\u0000\u0095";
	public static final String SB_KMIP_TAG_USAGE_LIMITS_TOTAL_STR = "B\u0000\u0097";
	public static final String SB_KMIP_TAG_USAGE_LIMITS_UNIT_STR = "B\u0000\u0098";
	public static final String SB_KMIP_TAG_USERNAME_STR = "B\u0000\u0099";
	public static final String SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY_STR = "B\u0000á";
	public static final String SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE_STR = "B\u0000à";
	public static final String SB_KMIP_TAG_VALIDATION_AUTHORITY_URI_STR = "B\u0000â";
	public static final String SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER_STR = "B\u0000ç";
	public static final String SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI_STR = "B\u0000è";
	public static final String SB_KMIP_TAG_VALIDATION_INFORMATION_STR = "B\u0000ß";
	public static final String SB_KMIP_TAG_VALIDATION_LEVEL_STR = "B\u0000æ";
	public static final String SB_KMIP_TAG_VALIDATION_PROFILE_STR = "B\u0000ê";
	public static final String SB_KMIP_TAG_VALIDATION_TYPE_STR = "B\u0000å";
	public static final String SB_KMIP_TAG_VALIDATION_VENDOR_URI_STR = "B\u0000é";
	public static final String SB_KMIP_TAG_VALIDATION_VERSION_MAJOR_STR = "B\u0000ã";
	public static final String SB_KMIP_TAG_VALIDATION_VERSION_MINOR_STR = "B\u0000ä";
	public static final String SB_KMIP_TAG_VALIDITY_DATE_STR = "B\u0000\u009a";
	public static final String SB_KMIP_TAG_VALIDITY_INDICATOR_STR = "B\u0000\u009b";
	public static final String SB_KMIP_TAG_VENDOR_EXTENSION_STR = "B\u0000\u009c";
	public static final String SB_KMIP_TAG_VENDOR_IDENTIFICATION_STR = "B\u0000\u009d";
	public static final String SB_KMIP_TAG_WRAPPING_METHOD_STR = "B\u0000\u009e";
	public static final String SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER_STR = "B\u0000µ";
	public static final String SB_KMIP_TAG_X509_CERTIFICATE_ISSUER_STR = "B\u0000¶";
	public static final String SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT_STR = "B\u0000·";
	public static final String SB_KMIP_TAG_X_STR = "B\u0000\u009f";
	public static final String SB_KMIP_TAG_Y_STR = "B\u0000\u00a0";

    /**
     * Each tag is a separate byte constant, and tagNameByValue matches against it by content. A
     * new tag needs both a field here and a branch in the lookup chain, or its name is reported as
     * "".
     */
  /**
   * Every tag constant is declared in the same way. A new tag needs a field here and a branch in
   * tagValueByName, or its name cannot be looked up.
   */
	/**
	 * Each tag constant is a public, static and non-final field holding a TByteArrayConst object.
	 * Code elsewhere may keep a reference to the object itself, so its content is changed in
	 * place, as internalFinalize does, rather than the field being given a new object.
	 */
	public static TByteArrayConst SB_KMIP_TAG_ACTIVATION_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_APPLICATION_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_APPLICATION_NAMESPACE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ARCHIVE_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_INDEX = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTRIBUTE_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_AUTHENTICATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_BATCH_COUNT = new TByteArrayConst();
  /**
   * Each tag starts as an empty TByteArrayConst. The content must be filled in before
   * getEnumAsText can tell the enumerations apart, because the lookup compares contents in order
   * and the first match wins.
   */
  // Tags
	public static TByteArrayConst SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_BATCH_ITEM = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_BATCH_ORDER_OPTION = new TByteArrayConst();
  /**
   * Each tag constant holds the bytes that getEnumValue compares enum_ against. A constant left
   * empty or sharing content with another would make an earlier branch match in its place.
   */
	public static TByteArrayConst SB_KMIP_TAG_BLOCK_CIPHER_MODE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CANCELLATION_RESULT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_IDENTIFIER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CONTACT_INFORMATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CREDENTIAL_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRITICALITY_INDICATOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRT_COEFFICIENT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CUSTOM_ATTRIBUTE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_D = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DEACTIVATION_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DERIVATION_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DERIVATION_METHOD = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DERIVATION_PARAMETERS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DESTROY_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DIGEST = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DIGEST_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_G = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_HASHING_ALGORITHM = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_INITIAL_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_INITIALIZATION_VECTOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ISSUER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ITERATION_COUNT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_IVCOUNTERNONCE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_J = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_BLOCK = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_COMPRESSION_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_FORMAT_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_MATERIAL = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_PART_IDENTIFIER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_WRAPPING_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LAST_CHANGE_DATE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LEASE_TIME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LINK = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LINK_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MACSIGNATURE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MAXIMUM_ITEMS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MESSAGE_EXTENSION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_MODULUS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_NAME_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_NAME_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OBJECT_GROUP = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OBJECT_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OFFSET = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OPAQUE_DATA_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OPAQUE_DATA_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OPAQUE_OBJECT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OPERATION = new TByteArrayConst();

    /**
     * Each tag is created here as an empty TByteArrayConst. The same instance is shared
     * process-wide through a public static field, so code that reassigns a field changes it for
     * every caller.
     */
    public static TByteArrayConst SB_KMIP_TAG_OPERATION_POLICY_NAME = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_P = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PADDING_METHOD = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PRIME_EXPONENT_P = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PRIME_EXPONENT_Q = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PRIME_FIELD_SIZE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PRIVATE_EXPONENT = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PRIVATE_KEY = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PROCESS_START_DATE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PROTECT_STOP_DATE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PROTOCOL_VERSION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PROTOCOL_VERSION_MINOR = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PUBLIC_EXPONENT = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PUBLIC_KEY = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_PUT_FUNCTION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_Q = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_Q_STRING = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_QLENGTH = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_QUERY_FUNCTION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RECOMMENDED_CURVE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_REQUEST_HEADER = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_REQUEST_MESSAGE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_REQUEST_PAYLOAD = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RESPONSE_HEADER = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RESPONSE_MESSAGE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RESPONSE_PAYLOAD = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RESULT_MESSAGE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RESULT_REASON = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_RESULT_STATUS = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_REVOCATION_MESSAGE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_REVOCATION_REASON = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_REVOCATION_REASON_CODE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_KEY_ROLE_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SALT = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SECRET_DATA = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SECRET_DATA_TYPE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SERIAL_NUMBER = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SERVER_INFORMATION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_METHOD = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_PARTS = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_THRESHOLD = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_STATE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_STORAGE_STATUS_MASK = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_SYMMETRIC_KEY = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_TEMPLATE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_TEMPLATE_ATTRIBUTE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_TIME_STAMP = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_UNIQUE_IDENTIFIER = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_COUNT = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_TOTAL = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_UNIT = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_USERNAME = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_VALIDITY_DATE = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_VALIDITY_INDICATOR = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_VENDOR_EXTENSION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_VENDOR_IDENTIFICATION = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_WRAPPING_METHOD = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_X = new TByteArrayConst();
    public static TByteArrayConst SB_KMIP_TAG_Y = new TByteArrayConst();
  /**
   * These fields differ from the ones above only in indentation. Their initialization is the same:
   * one new instance each, created before the static block below.
   */
  public static TByteArrayConst SB_KMIP_TAG_PASSWORD = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DEVICE_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ENCODING_OPTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_EXTENSION_INFORMATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_EXTENSION_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_EXTENSION_TAG = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_EXTENSION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_FRESH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_MACHINE_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_MEDIA_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_NETWORK_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_OBJECT_GROUP_MEMBER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DEVICE_SERIAL_NUMBER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_X509_CERTIFICATE_ISSUER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_PRESENT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ORIGINAL_CREATION_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PGP_KEY = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PGP_KEY_VERSION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DATA = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SIGNATURE_DATA = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DATA_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RANDOM_IV = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_MAC_DATA = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_NONCE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_NONCE_ID = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_NONCE_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_MEASUREMENT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_ASSERTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_IV_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_TAG_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_FIXED_FIELD_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_COUNTER_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_INITIAL_COUNTER_VALUE =new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_INVOCATION_FIELD_LENGTH = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_OFFSET_ITEMS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_LOCATED_ITEMS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CORRELATION_VALUE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_INIT_INDICATOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_FINAL_INDICATOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RNG_PARAMETERS = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RNG_ALGORITHM = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DRBG_ALGORITHM = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_FIPS186_VARIATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PREDICTION_RESISTANCE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_INFORMATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_URI = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_VERSION_MAJOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_VERSION_MINOR = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_TYPE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_LEVEL = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_VENDOR_URI = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_VALIDATION_PROFILE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PROFILE_INFORMATION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_PROFILE_NAME = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_SERVER_URI = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_SERVER_PORT = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_STREAMING_CAPABILITY = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_CAPABILITY = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_UNWRAP_MODE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_DESTROY_ACTION = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_SHREDDING_ALGORITHM = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_RNG_MODE = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD = new TByteArrayConst();
	public static TByteArrayConst SB_KMIP_TAG_CAPABILITY_INFORMATION = new TByteArrayConst();

  // Character sets used for camel-case conversion
  static char[] lowerAlphabet = new char[26];
  /**
   * Filled with 'A' + i for i = 0..25, so index 0 is 'A' and index 25 is 'Z'. The length of 26
   * matches that loop bound exactly.
   */
  static char[] upperAlphabet = new char[26];
  static char[] digits        = new char[10];
  /**
   * A one-element array, so the underscore can be handled like the other character sets.
   */
  static char[] underscore    = new char[1];

  static {

          // Relies on 'a'..'z' being contiguous code points. For example, 'a' + 25 gives 'z' (97 +
          // 25 = 122). The int result needs the (char) cast to store.
          for (int i = 0; i < 26; i++) {
              lowerAlphabet[i] = (char) ('a' + i);
          }

          // Same contiguity rule as the loop above: 'A' + 25 gives 'Z' (65 + 25 = 90).
          for (int i = 0; i < 26; i++) {
              upperAlphabet[i] = (char) ('A' + i);
          }

          // '0' + 9 gives '9' (48 + 9 = 57). The bound of 10 must match the length of digits.
          for (int i = 0; i < 10; i++) {
              digits[i] = (char) ('0' + i);
          }

          // Set once here. Nothing in this class writes to the array again after this line.
          underscore[0] = '_';

		internalInitialize();
	}

    /**
     * Holds the encoded tag constants used for KMIP encoding and turns a tag's bytes back into a
     * readable name. The constants are public, static and not final, so any code can replace them. A
     * lookup compares byte contents against whatever each field holds when the lookup runs.
     */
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
                (SBBufferUtils.compareContent(tagBytes, SB_KMIP_TAG_COMPROMISE_DATE)) ? "Compromise Date" :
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

  /**
   * Holds the KMIP tag constants and maps a tag's display name to its tag bytes. Each SB_KMIP_TAG_
   * field is what tagValueByName returns for the matching name.
   */
  /**
   * Gets tag value by its name.
   * @param tagName Name of the tag
   * @param camelCase Flag defining tag name style formatting
   * @return tag value.
   */
  public static final byte[] tagValueByName(String tagName, boolean camelCase) {
    // Starts empty on purpose. The check after the first chain treats an empty result as "no name
    // matched yet".
    byte[] tagBytes = SBUtils.emptyArray();
    // This is a first-match chain. The first name equal to tagName decides the result, so
    // reordering only matters if two entries ever format to the same string. Every comparison
    // passes the literal through camelCaseIfNeed with the same flag, so one call checks the whole
    // table in a single style.
    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Activation Date", camelCase))) {
      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Application Data", camelCase))) {
        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Application Namespace", camelCase))) {
          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Application Specific Information", camelCase))) {
            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Archive Date", camelCase))) {
              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Asynchronous Correlation Value", camelCase))) {
                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Asynchronous Indicator", camelCase))) {
                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attribute", camelCase))) {
                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attribute Index", camelCase))) {
                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attribute Name", camelCase))) {
                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attribute Value", camelCase))) {
                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Authentication", camelCase))) {
                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Batch Count", camelCase))) {
                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Batch Error Continuation Option", camelCase))) {
                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Batch Item", camelCase))) {
                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Batch Order Option", camelCase))) {
                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Block Cipher Mode", camelCase))) {
                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cancellation Result", camelCase))) {
                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate", camelCase))) {
                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Identifier", camelCase))) {
                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Issuer", camelCase))) {
                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Issuer Alternative Name", camelCase))) {
                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Issuer Distinguished Name", camelCase))) {
                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Request", camelCase))) {
                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Request Type", camelCase))) {
                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Subject", camelCase))) {
                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Subject Alternative Name", camelCase))) {
                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Subject Distinguished Name", camelCase))) {
                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Type", camelCase))) {
                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Value", camelCase))) {
                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Common Template Attribute", camelCase))) {
                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Compromise Date", camelCase))) {
                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Compromise Occurrence Date", camelCase))) {
                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Contact Information", camelCase))) {
                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Credential", camelCase))) {
                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Credential Type", camelCase))) {
                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Credential Value", camelCase))) {
                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Criticality Indicator", camelCase))) {
                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("CRT Coefficient", camelCase))) {
                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cryptographic Algorithm", camelCase))) {
                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cryptographic Domain Parameters", camelCase))) {
                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cryptographic Length", camelCase))) {
                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cryptographic Parameters", camelCase))) {
                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Cryptographic Usage Mask", camelCase))) {
                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Custom Attribute", camelCase))) {
                                                                                              // Single-letter names such as this one are compared
                                                                                              // like any other entry and must match tagName
                                                                                              // exactly.
                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("D", camelCase))) {
                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Deactivation Date", camelCase))) {
                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Derivation Data", camelCase))) {
                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Derivation Method", camelCase))) {
                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Derivation Parameters", camelCase))) {
                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Destroy Date", camelCase))) {
                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Digest", camelCase))) {
                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Digest Value", camelCase))) {
                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Encryption Key Information", camelCase))) {
                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("G", camelCase))) {
                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Hashing Algorithm", camelCase))) {
                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Initial Date", camelCase))) {
                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Initialization Vector", camelCase))) {
                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Issuer", camelCase))) {
                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Iteration Count", camelCase))) {
                                                                                                                            // Names with slashes are passed through
                                                                                                                            // camelCaseIfNeed unchanged apart from whatever that
                                                                                                                            // method does. The result must still equal tagName
                                                                                                                            // exactly.
                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("IV/Counter/Nonce", camelCase))) {
                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("J", camelCase))) {
                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key", camelCase))) {
                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Block", camelCase))) {
                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Compression Type", camelCase))) {
                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Format Type", camelCase))) {
                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Material", camelCase))) {
                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Part Identifier", camelCase))) {
                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Value", camelCase))) {
                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Wrapping Data", camelCase))) {
                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Wrapping Specification", camelCase))) {
                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Last Change Date", camelCase))) {
                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Lease Time", camelCase))) {
                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Link", camelCase))) {
                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Link Type", camelCase))) {
                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Linked Object Identifier", camelCase))) {
                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("MAC/Signature", camelCase))) {
                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("MAC/Signature Key Information", camelCase))) {
                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Maximum Items", camelCase))) {
                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Maximum Response Size", camelCase))) {
                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Message Extension", camelCase))) {
                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Modulus", camelCase))) {
                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Name", camelCase))) {
                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Name Type", camelCase))) {
                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Name Value", camelCase))) {
                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Object Group", camelCase))) {
                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Object Type", camelCase))) {
                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Offset", camelCase))) {
                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Opaque Data Type", camelCase))) {
                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Opaque Data Value", camelCase))) {
                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Opaque Object", camelCase))) {
                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Operation", camelCase))) {
                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Operation Policy Name", camelCase))) {
                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("P", camelCase))) {
                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Padding Method", camelCase))) {
                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Prime Exponent P", camelCase))) {
                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Prime Exponent Q", camelCase))) {
                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Prime Field Size", camelCase))) {
                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Private Exponent", camelCase))) {
                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Private Key", camelCase))) {
                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Private Key Template Attribute", camelCase))) {
                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Private Key Unique Identifier", camelCase))) {
                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Process Start Date", camelCase))) {
                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Protect Stop Date", camelCase))) {
                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Protocol Version", camelCase))) {
                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Protocol Version Major", camelCase))) {
                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Protocol Version Minor", camelCase))) {
                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Public Exponent", camelCase))) {
                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Public Key", camelCase))) {
                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Public Key Template Attribute", camelCase))) {
                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Public Key Unique Identifier", camelCase))) {
                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Put Function", camelCase))) {
                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Q", camelCase))) {
                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Q String", camelCase))) {
                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Qlength", camelCase))) {
                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Query Function", camelCase))) {
                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Recommended Curve", camelCase))) {
                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Replaced Unique Identifier", camelCase))) {
                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Request Header", camelCase))) {
                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Request Message", camelCase))) {
                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Request Payload", camelCase))) {
                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Response Header", camelCase))) {
                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Response Message", camelCase))) {
                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Response Payload", camelCase))) {
                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Result Message", camelCase))) {
                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Result Reason", camelCase))) {
                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Result Status", camelCase))) {
                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Revocation Message", camelCase))) {
                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Revocation Reason", camelCase))) {
                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Revocation Reason Code", camelCase))) {
                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Role Type", camelCase))) {
                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Salt", camelCase))) {
                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Secret Data", camelCase))) {
                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Secret Data Type", camelCase))) {
                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Serial Number", camelCase))) {
                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Server Information", camelCase))) {
                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Split Key", camelCase))) {
                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Split Key Method", camelCase))) {
                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Split Key Parts", camelCase))) {
                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Split Key Threshold", camelCase))) {
                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("State", camelCase))) {
                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Storage Status Mask", camelCase))) {
                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Symmetric Key", camelCase))) {
                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Template", camelCase))) {
                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Template Attribute", camelCase))) {
                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Time Stamp", camelCase))) {
                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Unique Batch Item ID", camelCase))) {
                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Unique Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Usage Limits", camelCase))) {
                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Usage Limits Count", camelCase))) {
                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Usage Limits Total", camelCase))) {
                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Usage Limits Unit", camelCase))) {
                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Username", camelCase))) {
                                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validity Date", camelCase))) {
                                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validity Indicator", camelCase))) {
                                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Vendor Extension", camelCase))) {
                                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Vendor Identification", camelCase))) {
                                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Wrapping Method", camelCase))) {
                                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("X", camelCase))) {
                                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Y", camelCase))) {
                                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Password", camelCase))) {
                                                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Device Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Encoding Option", camelCase))) {
                                                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Extension Information", camelCase))) {
                                                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Extension Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Extension Tag", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Extension Type", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Fresh", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Machine Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Media Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Network Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Object Group Member", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Length", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Digital Signature Algorithm", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Certificate Serial Number", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Device Serial Number", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Issuer Alternative Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Issuer Distinguished Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Subject Alternative Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Subject Distinguished Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("X.509 Certificate Identifier", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("X.509 Certificate Issuer", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("X.509 Certificate Subject", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Value Location", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Value Location Value", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Value Location Type", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Key Value Present", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Original Creation Date", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("PGP Key", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("PGP Key Version", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Alternative Name", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Alternative Name Value", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Alternative Name Type", camelCase))) {
                                                                                                                                                                                                                                                                                                                                                                                                      // The innermost test is positive rather than
                                                                                                                                                                                                                                                                                                                                                                                                      // negated. When "Data" does not match either,
                                                                                                                                                                                                                                                                                                                                                                                                      // tagBytes stays empty and the second table is
                                                                                                                                                                                                                                                                                                                                                                                                      // tried.
                                                                                                                                                                                                                                                                                                                                                                                                      if (SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Data", camelCase)))
                                                                                                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DATA);
                                                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE);
                                                                                                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE);
                                                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ALTERNATIVE_NAME);
                                                                                                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PGP_KEY_VERSION);
                                                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PGP_KEY);
                                                                                                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ORIGINAL_CREATION_DATE);
                                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_PRESENT);
                                                                                                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE);
                                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE);
                                                                                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE_LOCATION);
                                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT);
                                                                                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_X509_CERTIFICATE_ISSUER);
                                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER);
                                                                                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME);
                                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME);
                                                                                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME);
                                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME);
                                                                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DEVICE_SERIAL_NUMBER);
                                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER);
                                                                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM);
                                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_LENGTH);
                                                                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_GROUP_MEMBER);
                                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NETWORK_IDENTIFIER);
                                                                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MEDIA_IDENTIFIER);
                                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MACHINE_IDENTIFIER);
                                                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_FRESH);
                                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_TYPE);
                                                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_TAG);
                                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_NAME);
                                                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_EXTENSION_INFORMATION);
                                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ENCODING_OPTION);
                                                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DEVICE_IDENTIFIER);
                                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PASSWORD);
                                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_Y);
                                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_X);
                                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_WRAPPING_METHOD);
                                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VENDOR_IDENTIFICATION);
                                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VENDOR_EXTENSION);
                                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDITY_INDICATOR);
                                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDITY_DATE);
                                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_USERNAME);
                                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_UNIT);
                                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_TOTAL);
                                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS_COUNT);
                                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_USAGE_LIMITS);
                                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_UNIQUE_IDENTIFIER);
                                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID);
                                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_TIME_STAMP);
                                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_TEMPLATE_ATTRIBUTE);
                                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_TEMPLATE);
                                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SYMMETRIC_KEY);
                                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_STORAGE_STATUS_MASK);
                                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_STATE);
                                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_THRESHOLD);
                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_PARTS);
                                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY_METHOD);
                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SPLIT_KEY);
                                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SERVER_INFORMATION);
                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SERIAL_NUMBER);
                                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SECRET_DATA_TYPE);
                                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SECRET_DATA);
                                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SALT);
                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_ROLE_TYPE);
                                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_REASON_CODE);
                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_REASON);
                                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REVOCATION_MESSAGE);
                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESULT_STATUS);
                                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESULT_REASON);
                                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESULT_MESSAGE);
                                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESPONSE_PAYLOAD);
                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESPONSE_MESSAGE);
                                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RESPONSE_HEADER);
                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REQUEST_PAYLOAD);
                                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REQUEST_MESSAGE);
                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REQUEST_HEADER);
                                                                                                                                                                                                                                              }
                                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER);
                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RECOMMENDED_CURVE);
                                                                                                                                                                                                                                          }
                                                                                                                                                                                                                                          else
                                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_QUERY_FUNCTION);
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_QLENGTH);
                                                                                                                                                                                                                                      }
                                                                                                                                                                                                                                      else
                                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_Q_STRING);
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_Q);
                                                                                                                                                                                                                                  }
                                                                                                                                                                                                                                  else
                                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PUT_FUNCTION);
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER);
                                                                                                                                                                                                                              }
                                                                                                                                                                                                                              else
                                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE);
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                            else
                                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_KEY);
                                                                                                                                                                                                                          }
                                                                                                                                                                                                                          else
                                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PUBLIC_EXPONENT);
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                        else
                                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROTOCOL_VERSION_MINOR);
                                                                                                                                                                                                                      }
                                                                                                                                                                                                                      else
                                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR);
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                    else
                                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROTOCOL_VERSION);
                                                                                                                                                                                                                  }
                                                                                                                                                                                                                  else
                                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROTECT_STOP_DATE);
                                                                                                                                                                                                                }
                                                                                                                                                                                                                else
                                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROCESS_START_DATE);
                                                                                                                                                                                                              }
                                                                                                                                                                                                              else
                                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER);
                                                                                                                                                                                                            }
                                                                                                                                                                                                            else
                                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE);
                                                                                                                                                                                                          }
                                                                                                                                                                                                          else
                                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_KEY);
                                                                                                                                                                                                        }
                                                                                                                                                                                                        else
                                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIVATE_EXPONENT);
                                                                                                                                                                                                      }
                                                                                                                                                                                                      else
                                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIME_FIELD_SIZE);
                                                                                                                                                                                                    }
                                                                                                                                                                                                    else
                                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIME_EXPONENT_Q);
                                                                                                                                                                                                  }
                                                                                                                                                                                                  else
                                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PRIME_EXPONENT_P);
                                                                                                                                                                                                }
                                                                                                                                                                                                else
                                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PADDING_METHOD);
                                                                                                                                                                                              }
                                                                                                                                                                                              else
                                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_P);
                                                                                                                                                                                            }
                                                                                                                                                                                            else
                                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OPERATION_POLICY_NAME);
                                                                                                                                                                                          }
                                                                                                                                                                                          else
                                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OPERATION);
                                                                                                                                                                                        }
                                                                                                                                                                                        else
                                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OPAQUE_OBJECT);
                                                                                                                                                                                      }
                                                                                                                                                                                      else
                                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OPAQUE_DATA_VALUE);
                                                                                                                                                                                    }
                                                                                                                                                                                    else
                                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OPAQUE_DATA_TYPE);
                                                                                                                                                                                  }
                                                                                                                                                                                  else
                                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OFFSET);
                                                                                                                                                                                }
                                                                                                                                                                                else
                                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_TYPE);
                                                                                                                                                                              }
                                                                                                                                                                              else
                                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OBJECT_GROUP);
                                                                                                                                                                            }
                                                                                                                                                                            else
                                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NAME_VALUE);
                                                                                                                                                                          }
                                                                                                                                                                          else
                                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NAME_TYPE);
                                                                                                                                                                        }
                                                                                                                                                                        else
                                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NAME);
                                                                                                                                                                      }
                                                                                                                                                                      else
                                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MODULUS);
                                                                                                                                                                    }
                                                                                                                                                                    else
                                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MESSAGE_EXTENSION);
                                                                                                                                                                  }
                                                                                                                                                                  else
                                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE);
                                                                                                                                                                }
                                                                                                                                                                else
                                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MAXIMUM_ITEMS);
                                                                                                                                                              }
                                                                                                                                                              else
                                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION);
                                                                                                                                                            }
                                                                                                                                                            else
                                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MACSIGNATURE);
                                                                                                                                                          }
                                                                                                                                                          else
                                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER);
                                                                                                                                                        }
                                                                                                                                                        else
                                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LINK_TYPE);
                                                                                                                                                      }
                                                                                                                                                      else
                                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LINK);
                                                                                                                                                    }
                                                                                                                                                    else
                                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LEASE_TIME);
                                                                                                                                                  }
                                                                                                                                                  else
                                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LAST_CHANGE_DATE);
                                                                                                                                                }
                                                                                                                                                else
                                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION);
                                                                                                                                              }
                                                                                                                                              else
                                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_WRAPPING_DATA);
                                                                                                                                            }
                                                                                                                                            else
                                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_VALUE);
                                                                                                                                          }
                                                                                                                                          else
                                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_PART_IDENTIFIER);
                                                                                                                                        }
                                                                                                                                        else
                                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_MATERIAL);
                                                                                                                                      }
                                                                                                                                      else
                                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_FORMAT_TYPE);
                                                                                                                                    }
                                                                                                                                    else
                                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_COMPRESSION_TYPE);
                                                                                                                                  }
                                                                                                                                  else
                                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY_BLOCK);
                                                                                                                                }
                                                                                                                                else
                                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_KEY);
                                                                                                                              }
                                                                                                                              else
                                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_J);
                                                                                                                            }
                                                                                                                            else
                                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_IVCOUNTERNONCE);
                                                                                                                          }
                                                                                                                          else
                                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ITERATION_COUNT);
                                                                                                                        }
                                                                                                                        else
                                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ISSUER);
                                                                                                                      }
                                                                                                                      else
                                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_INITIALIZATION_VECTOR);
                                                                                                                    }
                                                                                                                    else
                                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_INITIAL_DATE);
                                                                                                                  }
                                                                                                                  else
                                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_HASHING_ALGORITHM);
                                                                                                                }
                                                                                                                else
                                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_G);
                                                                                                              }
                                                                                                              else
                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION);
                                                                                                            }
                                                                                                            else
                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DIGEST_VALUE);
                                                                                                          }
                                                                                                          else
                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DIGEST);
                                                                                                        }
                                                                                                        else
                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DESTROY_DATE);
                                                                                                      }
                                                                                                      else
                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_PARAMETERS);
                                                                                                    }
                                                                                                    else
                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_METHOD);
                                                                                                  }
                                                                                                  else
                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DERIVATION_DATA);
                                                                                                }
                                                                                                else
                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DEACTIVATION_DATE);
                                                                                              }
                                                                                              else
                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_D);
                                                                                            }
                                                                                            else
                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CUSTOM_ATTRIBUTE);
                                                                                          }
                                                                                          else
                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK);
                                                                                        }
                                                                                        else
                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS);
                                                                                      }
                                                                                      else
                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH);
                                                                                    }
                                                                                    else
                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS);
                                                                                  }
                                                                                  else
                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM);
                                                                                }
                                                                                else
                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRT_COEFFICIENT);
                                                                              }
                                                                              else
                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CRITICALITY_INDICATOR);
                                                                            }
                                                                            else
                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL_VALUE);
                                                                          }
                                                                          else
                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL_TYPE);
                                                                        }
                                                                        else
                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CREDENTIAL);
                                                                      }
                                                                      else
                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CONTACT_INFORMATION);
                                                                    }
                                                                    else
                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE);
                                                                  }
                                                                  else
                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_COMPROMISE_DATE);
                                                                }
                                                                else
                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE);
                                                              }
                                                              else
                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_VALUE);
                                                            }
                                                            else
                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_TYPE);
                                                          }
                                                          else
                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME);
                                                        }
                                                        else
                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME);
                                                      }
                                                      else
                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_SUBJECT);
                                                    }
                                                    else
                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE);
                                                  }
                                                  else
                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_REQUEST);
                                                }
                                                else
                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME);
                                              }
                                              else
                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME);
                                            }
                                            else
                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_ISSUER);
                                          }
                                          else
                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE_IDENTIFIER);
                                        }
                                        else
                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CERTIFICATE);
                                      }
                                      else
                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CANCELLATION_RESULT);
                                    }
                                    else
                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_BLOCK_CIPHER_MODE);
                                  }
                                  else
                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ORDER_OPTION);
                                }
                                else
                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ITEM);
                              }
                              else
                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION);
                            }
                            else
                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_BATCH_COUNT);
                          }
                          else
                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_AUTHENTICATION);
                        }
                        else
                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE_VALUE);
                      }
                      else
                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE_NAME);
                    }
                    else
                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE_INDEX);
                  }
                  else
                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTRIBUTE);
                }
                else
                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR);
              }
              else
                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE);
            }
            else
              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ARCHIVE_DATE);
          }
          else
            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION);
        }
        else
          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_APPLICATION_NAMESPACE);
      }
      else
        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_APPLICATION_DATA);
    }
    else
      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ACTIVATION_DATE);
    // The second table runs only while nothing has matched. An entry whose constant assigns to an
    // empty array would also fall through to here, and then end in the unknown-name error. A null
    // result is treated the same as empty.
    if ((tagBytes != null ? tagBytes.length : 0) == 0) {
      // This is a separate first-match chain for the remaining names, in the same style as the
      // first one.
      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Signature Data", camelCase))) {
        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Data Length", camelCase))) {
          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Random IV", camelCase))) {
            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("MAC Data", camelCase))) {
              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attestation Type", camelCase))) {
                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Nonce", camelCase))) {
                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Nonce ID", camelCase))) {
                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Nonce Value", camelCase))) {
                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attestation Measurement", camelCase))) {
                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attestation Assertion", camelCase))) {
                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("IV Length", camelCase))) {
                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Tag Length", camelCase))) {
                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Fixed Field Length", camelCase))) {
                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Counter Length", camelCase))) {
                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Initial Counter Value", camelCase))) {
                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Invocation Field Length", camelCase))) {
                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attestation Capable Indicator", camelCase))) {
                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Offset Items", camelCase))) {
                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Located Items", camelCase))) {
                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Correlation Value", camelCase))) {
                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Init Indicator", camelCase))) {
                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Final Indicator", camelCase))) {
                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("RNG Parameters", camelCase))) {
                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("RNG Algorithm", camelCase))) {
                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("DRBG Algorithm", camelCase))) {
                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("FIPS186 Variation", camelCase))) {
                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Prediction Resistance", camelCase))) {
                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Random Number Generator", camelCase))) {
                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Information", camelCase))) {
                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Authority Type", camelCase))) {
                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Authority Country", camelCase))) {
                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Authority URI", camelCase))) {
                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Version Major", camelCase))) {
                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Version Minor", camelCase))) {
                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Type", camelCase))) {
                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Level", camelCase))) {
                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Certificate Identifier", camelCase))) {
                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Certificate URI", camelCase))) {
                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Vendor URI", camelCase))) {
                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Validation Profile", camelCase))) {
                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Profile Information", camelCase))) {
                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Profile Name", camelCase))) {
                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Server URI", camelCase))) {
                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Server Port", camelCase))) {
                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Streaming Capability", camelCase))) {
                                                                                                if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Asynchronous Capability", camelCase))) {
                                                                                                  if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Attestation Capability", camelCase))) {
                                                                                                    if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Unwrap Mode", camelCase))) {
                                                                                                      if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Destroy Action", camelCase))) {
                                                                                                        if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Shredding Algorithm", camelCase))) {
                                                                                                          if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("RNG Mode", camelCase))) {
                                                                                                            if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Client Registration Method", camelCase))) {
                                                                                                              // Reaching this test means no entry in either table
                                                                                                              // matched, so an unmatched name never returns an
                                                                                                              // empty array. It throws EElKMIPError instead.
                                                                                                              if (!SBStrUtils.stringEquals(tagName, camelCaseIfNeed("Capability Information", camelCase)))
                                                                                                                throw new EElKMIPError("Unknown Tag Name");
                                                                                                              else
                                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CAPABILITY_INFORMATION);
                                                                                                            }
                                                                                                            else
                                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD);
                                                                                                          }
                                                                                                          else
                                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RNG_MODE);
                                                                                                        }
                                                                                                        else
                                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SHREDDING_ALGORITHM);
                                                                                                      }
                                                                                                      else
                                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DESTROY_ACTION);
                                                                                                    }
                                                                                                    else
                                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_UNWRAP_MODE);
                                                                                                  }
                                                                                                  else
                                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_CAPABILITY);
                                                                                                }
                                                                                                else
                                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY);
                                                                                              }
                                                                                              else
                                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_STREAMING_CAPABILITY);
                                                                                            }
                                                                                            else
                                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SERVER_PORT);
                                                                                          }
                                                                                          else
                                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SERVER_URI);
                                                                                        }
                                                                                        else
                                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROFILE_NAME);
                                                                                      }
                                                                                      else
                                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PROFILE_INFORMATION);
                                                                                    }
                                                                                    else
                                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_PROFILE);
                                                                                  }
                                                                                  else
                                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_VENDOR_URI);
                                                                                }
                                                                                else
                                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI);
                                                                              }
                                                                              else
                                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER);
                                                                            }
                                                                            else
                                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_LEVEL);
                                                                          }
                                                                          else
                                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_TYPE);
                                                                        }
                                                                        else
                                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_VERSION_MINOR);
                                                                      }
                                                                      else
                                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_VERSION_MAJOR);
                                                                    }
                                                                    else
                                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_URI);
                                                                  }
                                                                  else
                                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY);
                                                                }
                                                                else
                                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE);
                                                              }
                                                              else
                                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_VALIDATION_INFORMATION);
                                                            }
                                                            else
                                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR);
                                                          }
                                                          else
                                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_PREDICTION_RESISTANCE);
                                                        }
                                                        else
                                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_FIPS186_VARIATION);
                                                      }
                                                      else
                                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DRBG_ALGORITHM);
                                                    }
                                                    else
                                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RNG_ALGORITHM);
                                                  }
                                                  else
                                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RNG_PARAMETERS);
                                                }
                                                else
                                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_FINAL_INDICATOR);
                                              }
                                              else
                                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_INIT_INDICATOR);
                                            }
                                            else
                                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_CORRELATION_VALUE);
                                          }
                                          else
                                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_LOCATED_ITEMS);
                                        }
                                        else
                                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_OFFSET_ITEMS);
                                      }
                                      else
                                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR);
                                    }
                                    else
                                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_INVOCATION_FIELD_LENGTH);
                                  }
                                  else
                                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_INITIAL_COUNTER_VALUE);
                                }
                                else
                                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_COUNTER_LENGTH);
                              }
                              else
                                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_FIXED_FIELD_LENGTH);
                            }
                            else
                              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_TAG_LENGTH);
                          }
                          else
                            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_IV_LENGTH);
                        }
                        else
                          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_ASSERTION);
                      }
                      else
                        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_MEASUREMENT);
                    }
                    else
                      tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NONCE_VALUE);
                  }
                  else
                    tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NONCE_ID);
                }
                else
                  tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_NONCE);
              }
              else
                tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_ATTESTATION_TYPE);
            }
            else
              tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_MAC_DATA);
          }
          else
            tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_RANDOM_IV);
        }
        else
          tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_DATA_LENGTH);
      }
      else
        tagBytes = TByteArrayConst.assign(SB_KMIP_TAG_SIGNATURE_DATA);
    }
    // Reaching this line means tagBytes came from TByteArrayConst.assign of the matching constant.
    return tagBytes;
  }

  // Maps KMIP tag type names to their numeric codes and converts text to camel case,
  // using the character tables below.
  /**
   * Returns the numeric code 1 to 10 for a tag type name. Names are compared as given, and any
   * unlisted name throws EElKMIPError.
   */
  public static final int tagTypeValue(String tagTypeName) 
  {
    int Result;
	
	// an empty name counts as a structure
	if (((tagTypeName == null) ? 0 : tagTypeName.length()) == 0)
		return 1;
	
    if (SBStrUtils.stringEquals(tagTypeName, "Structure"))
	{
		Result = 1;
		return Result;
	}
	
    if (SBStrUtils.stringEquals(tagTypeName, "Integer"))
	{
		Result = 2;
		return Result;
	}
    
	if (SBStrUtils.stringEquals(tagTypeName, "LongInteger"))
	{
		Result = 3;
		return Result;
	}
	
    if (SBStrUtils.stringEquals(tagTypeName, "BigInteger"))
    {
        Result = 4;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "Enumeration"))
    {
        Result = 5;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "Boolean"))
    {
        Result = 6;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "TextString"))
    {
        Result = 7;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "ByteString"))
    {
        Result = 8;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "DateTime"))
    {
        Result = 9;
		return Result;
	}
    
    if (SBStrUtils.stringEquals(tagTypeName, "Interval"))
    {
        Result = 10;
		return Result;
	}
    
    // Reached only when no listed name matched and the name is not empty.
    throw new EElKMIPError("Unknown Tag Type");
  }

  /**
   * Returns false for a null or empty array. The scan stops at the first match. The v argument is
   * not read here.
   */
  public static final boolean charPresentInArray(SBKMIPEncodingCommonVars v, char item, char[] arr) 
  {
    boolean Result;
    int i;
    boolean fin;
    
    Result = false;
    fin = false;
    int stop = (arr == null ? 0 : arr.length) - 1;
    
    if (stop >= 0)
    {
	
	  i = -1;
      
	  do
      {
		  i++;
        
		  if (arr[i] == item)
        {
          Result = true;
          fin = true;
        }
      }
	  while (!((fin) || (stop <= i)));    
    }
    return Result;
  }

  /**
   * Builds a camel-case identifier. Separators become spaces, the words are capitalised, and the
   * spaces are then removed. A null or empty input returns an empty string.
   */
  public static final String camelCase(String s) 
  {
    String Result;
    SBKMIPEncodingCommonVars v = new SBKMIPEncodingCommonVars();
    
    String s1 = "";
    int len = (s == null) ? 0 : s.length();
    Result = s1;
    
    if (len == 0)
	  return Result;
    
    // Parentheses are replaced one for one, so s1 keeps the length len of s.
    s1 = SBStrUtils.stringReplace(s, "(", " ");
    s1 = SBStrUtils.stringReplace(s1, ")", " ");
    
    // Characters outside letters, digits and underscore become a space when a word follows,
    // otherwise an underscore. fpc_unicodestr_setchar takes 1-based positions.
    for (int p = 0; p < len; p++ )
    {
      if (charPresentInArray(v, s1.charAt(p), lowerAlphabet) || charPresentInArray(v, s1.charAt(p), upperAlphabet) || charPresentInArray(v, s1.charAt(p), digits) || charPresentInArray(v, s1.charAt(p), underscore))
      {
		  continue;
      }
      // The check p + 3 <= len keeps p + 1 and p + 2 in range. For example, the '-' in "a-Bc" is
      // followed by a letter and then a lowercase letter, so it becomes a space.
      if (p + 3 <= len && (charPresentInArray(v, s1.charAt(p + 1), lowerAlphabet) || charPresentInArray(v, s1.charAt(p + 1), upperAlphabet)) && charPresentInArray(v, s1.charAt(p + 2), lowerAlphabet))
      {
    	s1 = system.fpc_unicodestr_setchar(s1, p + 1, (char)32);
        continue;
      }
      // A space is already a word break, so it is left as is and not turned into an underscore.
      if (s1.charAt(p) != 32)
      {
    	s1 = system.fpc_unicodestr_setchar(s1, p + 1, (char)95);
      }
    }
    
    // The first and last characters get the same treatment as the loop, so a stray separator at
    // either end becomes an underscore.
    if (s1.charAt(0) != 32 && !(charPresentInArray(v, s1.charAt(0), lowerAlphabet)) && !(charPresentInArray(v, s1.charAt(0), upperAlphabet)) && !(charPresentInArray(v, s1.charAt(0), digits)) && !(charPresentInArray(v, s1.charAt(0), underscore)))
    {
      s1 = system.fpc_unicodestr_setchar(s1, 1, (char)95);
    }
    
    if (!(s1.charAt(len - 1) == 32) && !(charPresentInArray(v, s1.charAt(len - 1), lowerAlphabet)) && !(charPresentInArray(v, s1.charAt(len - 1), upperAlphabet)) && !(charPresentInArray(v, s1.charAt(len - 1), digits)) && !(charPresentInArray(v, s1.charAt(len - 1), underscore)))
    {
    	s1 = system.fpc_unicodestr_setchar(s1, len, (char)95);
    }
    
    s1 = SBStrUtils.stringTrim(s1);
    
    // A leading digit prefix is moved behind the first word.
    if (charPresentInArray(v, s1.charAt(0), digits) && len >= 2)
    {
      
	  // The characters before the first letter are the prefix. It goes before the first space of
	  // the rest, or at the end if that space is at position 1 or absent.
	  for (int p = 1; p < len; p++ )
      {
        if (charPresentInArray(v, s1.charAt(p), lowerAlphabet) || charPresentInArray(v, s1.charAt(p), upperAlphabet))
        {
          String ts1 = SBStrUtils.stringSubstring(s1, 1, p);
          String ts2 = SBStrUtils.stringRemove(s1, 1, p);
          
          if (SBStrUtils.stringIndexOf(ts2, (char)32) <= 1)
          {
            String[] joined = new String[] { ts2 };
            system.fpc_unicodestr_concat(joined, ts2, ts1);
            s1 = joined[0];
          }
          else
          {
            s1 = SBStrUtils.stringInsert(ts2, SBStrUtils.stringIndexOf(ts2, (char)32), ts1);
          }
          break;
        }
      }
    }
    
    s1 = SBStrUtils.stringTrim(s1);
    
    s1 = system.fpc_unicodestr_setchar(s1, 1, system.upCase(s1.charAt(0)));
    
    // A lowercase letter that follows a space starts a word, so it is uppercased. Once the spaces
    // are removed below, the words join in camel case.
    if (len >= 2)
    {
      for (int p = 1; p < len; p++ )
      {
        if (!(s1.charAt(p - 1) == 32))
        continue;
        
        if (charPresentInArray(v, s1.charAt(p), lowerAlphabet))
        {
          s1 = system.fpc_unicodestr_setchar(s1, p + 1, system.upCase(s1.charAt(p)));
        }
      }
    }
    
    s1 = SBStrUtils.stringReplace(s1, " ", "");
    
    Result = s1;
    return Result;
  }

  /**
   * When convert is false, s is returned unchanged, including null.
   */
  public static final String camelCaseIfNeed(String s, boolean convert) 
  {
    String Result;
    
    if (convert)
    {
      Result = camelCase(s);
      return Result;
    }
    Result = s;
    return Result;
  }

  /**
   * Holds the encoded tag bytes for each KMIP enumeration, plus the lookup that turns an enumeration
   * value into readable text. The tag fields are public and non-final, so getEnumAsText matches
   * whatever content they hold when it is called.
   */
  /**
   * Maps a KMIP enumeration value to display text, choosing the string table by comparing the tag
   * bytes in EnumName against the SB_KMIP_TAG_* constants. Most tables are 1-based, so Value 1
   * reads index 0. Link Type is offset by 257 and Result Status is 0-based. An unmatched tag fails
   * with "Unknown Enumeration". A value outside its table, including 0 or a negative value on a
   * 1-based table, fails with "Unknown Enumeration Value". The text found is passed through
   * camelCase before it is returned.
   */
  public static final String getEnumAsText(byte[] EnumName, int Value) {
    String Result = "";
    try {
      if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CREDENTIAL_TYPE)) {
        // Credential Type values start at 1, so Value 3 reads index 2. Value 0 gives index -1, and
        // the out-of-range access is reported as an unknown value.
        Result = SBKMIPConstants.SB_KMIP_CREDENTIAL_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_KEY_COMPRESSION_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_KEY_COMPRESSION_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_KEY_FORMAT_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_KEY_FORMAT_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_WRAPPING_METHOD)) {
        Result = SBKMIPConstants.SB_KMIP_WRAPPING_METHOD_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_RECOMMENDED_CURVE)) {
        Result = SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CERTIFICATE_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_CERTIFICATE_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_SPLIT_KEY_METHOD)) {
        Result = SBKMIPConstants.SB_KMIP_SPLIT_KEY_METHOD_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_SECRET_DATA_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_SECRET_DATA_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_NAME_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_NAME_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_OBJECT_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_OBJECT_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_BLOCK_CIPHER_MODE)) {
        Result = SBKMIPConstants.SB_KMIP_BLOCK_CIPHER_MODE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_PADDING_METHOD)) {
        Result = SBKMIPConstants.SB_KMIP_PADDING_METHOD_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_HASHING_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_KEY_ROLE_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_KEY_ROLE_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_STATE)) {
        Result = SBKMIPConstants.SB_KMIP_STATE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_REVOCATION_REASON_CODE)) {
        Result = SBKMIPConstants.SB_KMIP_REVOCATION_REASON_CODE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_LINK_TYPE)) {
        // link type values start at 257
        Result = SBKMIPConstants.SB_KMIP_LINK_TYPE_STRS[Value - 257];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_DERIVATION_METHOD)) {
        Result = SBKMIPConstants.SB_KMIP_DERIVATION_METHOD_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_VALIDITY_INDICATOR)) {
        Result = SBKMIPConstants.SB_KMIP_VALIDITY_INDICATOR_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_QUERY_FUNCTION)) {
        Result = SBKMIPConstants.SB_KMIP_QUERY_FUNCTION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CANCELLATION_RESULT)) {
        Result = SBKMIPConstants.SB_KMIP_CANCELLATION_RESULT_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_PUT_FUNCTION)) {
        Result = SBKMIPConstants.SB_KMIP_PUT_FUNCTION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_OPERATION)) {
        // Operation values index the table 1-based, the same as most other enumerations. Value 1
        // reads index 0.
        Result = SBKMIPConstants.SB_KMIP_OPERATION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_RESULT_STATUS)) {
        // result status values start at 0
        Result = SBKMIPConstants.SB_KMIP_RESULT_STATUS_STRS[Value];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_RESULT_REASON)) {
        // Result Reason takes 1-based values from the table, but 256 maps directly to "General
        // Failure" and is never used as an index, so it needs no slot in the table.
        Result = (Value != 256) ? SBKMIPConstants.SB_KMIP_RESULT_REASON_STRS[Value - 1] : "General Failure";
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION)) {
        Result = SBKMIPConstants.SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_USAGE_LIMITS_UNIT)) {
        Result = SBKMIPConstants.SB_KMIP_USAGE_LIMITS_UNIT_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_ENCODING_OPTION)) {
        Result = SBKMIPConstants.SB_KMIP_ENCODING_OPTION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_OBJECT_GROUP_MEMBER)) {
        Result = SBKMIPConstants.SB_KMIP_OBJECT_GROUP_MEMBER_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_ATTESTATION_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_ATTESTATION_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_RNG_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_RNG_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_DRBG_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_DRBG_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_FIPS186_VARIATION)) {
        Result = SBKMIPConstants.SB_KMIP_FIPS186_VARIATION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_VALIDATION_TYPE)) {
        Result = SBKMIPConstants.SB_KMIP_VALIDATION_TYPE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_PROFILE_NAME)) {
        Result = SBKMIPConstants.SB_KMIP_PROFILE_NAME_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_UNWRAP_MODE)) {
        Result = SBKMIPConstants.SB_KMIP_UNWRAP_MODE_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_DESTROY_ACTION)) {
        Result = SBKMIPConstants.SB_KMIP_DESTROY_ACTION_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_SHREDDING_ALGORITHM)) {
        Result = SBKMIPConstants.SB_KMIP_SHREDDING_ALGORITHM_STRS[Value - 1];
      }
      else if (SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_RNG_MODE)) {
        Result = SBKMIPConstants.SB_KMIP_RNG_MODE_STRS[Value - 1];
      }
      else {
        // Client Registration Method is the last tag tested. Any tag that matches none of the
        // branches ends up here and throws, and the catch below keeps this message.
        if (!SBBufferUtils.compareContent(EnumName, SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD)) {
          throw new EElKMIPError("Unknown Enumeration");
        }
        // A new enumeration needs its own branch above this final else. Otherwise it is reported
        // as an unknown tag.
        Result = SBKMIPConstants.SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[Value - 1];
      }
    }
    catch (Exception E) {
      // Diagnostics are written only when a dumper is installed and its level ordinal is nonzero.
      // EnumName may be null here, because the length passed to writeBinary falls back to 0.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", E.getMessage());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", "EnumName:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", EnumName, 0, (EnumName != null) ? EnumName.length : 0);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "", "KMIPCommon", "SBKMIPEncodingCommon", "", "GetEnumAsText", "Value: " + SBStrUtils.intToStr(Value));
      }
      // an unknown tag keeps its error; any other failure (e.g. index out of range) means an unknown value
      if (!SBStrUtils.stringEquals(E.getMessage(), "Unknown Enumeration")) {
        throw new EElKMIPError("Unknown Enumeration Value");
      }
      throw new EElKMIPError("Unknown Enumeration");
    }
    // Only the text found in a table reaches camelCase. Every failure has already left through the
    // catch as an EElKMIPError, so the empty initial Result is never returned for an unknown tag
    // or value.
    return SBKMIPEncodingCommon.camelCase(Result);
  }

  // Tag constants for KMIP enumerations and the routine that maps an enumeration name or hex
  // value to its integer.
  /**
   * Converts an enumeration given as text into its integer value for the tag in enum_. A value
   * starting with "0x" is read as exactly four big-endian bytes. Otherwise it is parsed as a
   * decimal number when use_int is set, or looked up by name in the table for that tag. An
   * unmatched name gives -1 if allow_unknown is set and throws otherwise.
   */
  public static final int getEnumValue(byte[] enum_ , String val , boolean use_int , boolean allow_unknown) {
    byte[] b = new byte[0];
    int[] szb = new int[] { 0 };
    int i = 0;
    int res = 0;
    // stringIndexOf counts from 1, so a result of 1 means val starts with "0x". Any other result,
    // including "0x" later in the string, goes down the name path.
    if (SBStrUtils.stringIndexOf(val, "0x") != 1) {
      res = -1;
      if (use_int) {
        // A decimal "-1" cannot be told apart from a failed parse here, so it falls through to the
        // name lookup and normally ends as unknown.
        res = SBStrUtils.strToIntDef(val, -1);
      }
      if (res == -1) {
        // Tags are matched by byte content, so enum_ can be any array with the same bytes as the
        // constant. The first matching branch wins, so the order of branches only matters if two
        // tag constants share content.
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CREDENTIAL_TYPE)) {
          for (i = 0; i < 3; i++) {
            // The input must equal the camelCase form of the table entry, not the spaced text
            // stored in the table. The loop bound must match the length of the table, or entries
            // are skipped or indexing fails.
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CREDENTIAL_TYPE_STRS[i]))) {
              // Most enumerations here are numbered from 1, so table index 0 maps to value 1. For
              // example, the third credential type name gives 3.
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_KEY_COMPRESSION_TYPE)) {
          for (i = 0; i < 4; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_KEY_COMPRESSION_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_KEY_FORMAT_TYPE)) {
          for (i = 0; i < 21; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_KEY_FORMAT_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_WRAPPING_METHOD)) {
          for (i = 0; i < 5; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_WRAPPING_METHOD_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_RECOMMENDED_CURVE)) {
          // This bound and the other fixed bounds below are the entry counts of the matching
          // tables. Adding a table entry without raising the bound leaves the new name
          // unreachable.
          for (i = 0; i < 68; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_RECOMMENDED_CURVE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CERTIFICATE_TYPE)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CERTIFICATE_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)) {
          for (i = 0; i < 16; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_DIGITAL_SIGNATURE_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_SPLIT_KEY_METHOD)) {
          for (i = 0; i < 4; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_SPLIT_KEY_METHOD_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_SECRET_DATA_TYPE)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_SECRET_DATA_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_NAME_TYPE)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_NAME_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_OBJECT_TYPE)) {
          for (i = 0; i < 9; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_OBJECT_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)) {
          for (i = 0; i < 27; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CRYPTOGRAPHIC_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_BLOCK_CIPHER_MODE)) {
          for (i = 0; i < 17; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_BLOCK_CIPHER_MODE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_PADDING_METHOD)) {
          for (i = 0; i < 10; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_PADDING_METHOD_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_HASHING_ALGORITHM)) {
          for (i = 0; i < 13; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_HASHING_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_KEY_ROLE_TYPE)) {
          for (i = 0; i < 21; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_KEY_ROLE_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_STATE)) {
          for (i = 0; i < 6; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_STATE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_REVOCATION_REASON_CODE)) {
          for (i = 0; i < 7; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_REVOCATION_REASON_CODE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_LINK_TYPE)) {
          // link types are numbered from 0x101
          for (i = 256; i < 267; i++) {
            // The loop runs 256..266 and the table is indexed from zero. Each name therefore maps
            // to i + 1, which is 257..267 (0x101..0x10B). The first link type name gives 257.
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_LINK_TYPE_STRS[i - 256]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_DERIVATION_METHOD)) {
          for (i = 0; i < 7; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_DERIVATION_METHOD_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE)) {
          for (i = 0; i < 4; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CERTIFICATE_REQUEST_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_VALIDITY_INDICATOR)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_VALIDITY_INDICATOR_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_QUERY_FUNCTION)) {
          for (i = 0; i < 12; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_QUERY_FUNCTION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CANCELLATION_RESULT)) {
          for (i = 0; i < 5; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CANCELLATION_RESULT_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_PUT_FUNCTION)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_PUT_FUNCTION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_OPERATION)) {
          for (i = 0; i < 41; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_OPERATION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_RESULT_STATUS)) {
          // result status values start at zero
          for (i = 0; i < 4; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_RESULT_STATUS_STRS[i]))) {
              // No + 1 here, so the first result status name gives 0 and the fourth gives 3.
              res = i;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_RESULT_REASON)) {
          {
            // "General Failure" sits outside the table and is checked before the loop. Other
            // result reasons map to 1..21 by table position.
            if (! SBStrUtils.stringEquals(val, camelCase("General Failure"))) {
              for (i = 0; i < 21; i++) {
                if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_RESULT_REASON_STRS[i]))) {
                  res = i + 1;
                  break;
                }
              }
            }
            else {
              // General Failure is fixed at 256 (0x100), well apart from the 1..21 range the table
              // produces.
              res = 256;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_BATCH_ERROR_CONTINUATION_OPTION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_USAGE_LIMITS_UNIT)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_USAGE_LIMITS_UNIT_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_ENCODING_OPTION)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_ENCODING_OPTION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_OBJECT_GROUP_MEMBER)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_OBJECT_GROUP_MEMBER_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE)) {
          for (i = 0; i < 7; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_ALTERNATIVE_NAME_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE)) {
          for (i = 0; i < 2; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_KEY_VALUE_LOCATION_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_ATTESTATION_TYPE)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_ATTESTATION_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_RNG_ALGORITHM)) {
          for (i = 0; i < 6; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_RNG_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_DRBG_ALGORITHM)) {
          for (i = 0; i < 5; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_DRBG_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_FIPS186_VARIATION)) {
          for (i = 0; i < 7; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_FIPS186_VARIATION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_VALIDATION_AUTHORITY_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_VALIDATION_TYPE)) {
          for (i = 0; i < 5; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_VALIDATION_TYPE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_PROFILE_NAME)) {
          for (i = 0; i < 120; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_PROFILE_NAME_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_UNWRAP_MODE)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_UNWRAP_MODE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_DESTROY_ACTION)) {
          for (i = 0; i < 7; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_DESTROY_ACTION_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_SHREDDING_ALGORITHM)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_SHREDDING_ALGORITHM_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_RNG_MODE)) {
          for (i = 0; i < 3; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_RNG_MODE_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        if (SBBufferUtils.compareContent(enum_, SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD)) {
          for (i = 0; i < 5; i++) {
            if (SBStrUtils.stringEquals(val, camelCase(SBKMIPConstants.SB_KMIP_CLIENT_REGISTRATION_METHOD_STRS[i]))) {
              res = i + 1;
              break;
            }
          }
        }
        else 
        {
          // This is thrown for an unrecognised tag whatever allow_unknown is, so allow_unknown
          // covers unknown names only, not unknown tags.
          throw new EElKMIPError("Unknown Enumeration");
        }
      }
      // res can still be -1 after a failed decimal parse plus a failed name match. With
      // allow_unknown the caller gets -1 back and must treat it as "not found".
      if ((res == -1) && ! allow_unknown) {
        throw new EElKMIPError("Unknown Enumeration Value");
      }
    }
    else {
      // Strips the leading "0x" (positions 1 and 2, counted from 1), so only the hex digits are
      // passed to the converter.
      val = SBStrUtils.stringRemove(val, 1, 2);
      // first call only reports the required buffer size
      SBBufferUtils.stringToBinary(val, b, szb);
      // Sizes the buffer to the reported length before the real conversion.
      b = (byte[]) system.fpc_setlength_dynarr_generic(b, new byte[szb[0]], false, true);
      // The second call writes the bytes and may update szb[0] to the count actually produced.
      SBBufferUtils.stringToBinary(val, b, szb);
      // Trims the buffer to the length the second call reported, so the size check below sees the
      // real byte count.
      b = (byte[]) system.fpc_setlength_dynarr_generic(b, new byte[szb[0]], false, true);
      // Only exactly four bytes are accepted, meaning eight hex digits. "0x101" or "0x0000000101"
      // is rejected rather than padded or truncated. This path never checks enum_, so any tag
      // takes a hex value.
      if (szb[0] != 4) {
        throw new EElKMIPError("Invalid integer value");
      }
      // Assembles the bytes big-endian, with b[0] the most significant. The shifts are written out
      // of order but combined with OR, so the order does not matter. For example, "0x00000102"
      // gives bytes 00 00 01 02 and the value 258. Masking with 0xff stops sign extension of bytes
      // above 0x7F. A leading byte of 0x80 or more yields a negative int. "0xFFFFFFFF" yields -1,
      // which the caller cannot tell apart from "unknown".
      res =
        (b[0 + 1] & 0xff) << 16 |
        (b[0 + 0] & 0xff) << 24 |
        (b[0 + 2] & 0xff) << 8 |
        (b[0 + 3] & 0xff)
      ;
    }
    // Every path returns a value from a table, a decimal parse, a fixed code, a four-byte hex
    // value, or -1. Anything else has already thrown.
    return res;
  }

  /**
   * Maps one usage name, as formed by camelCase, to its single bit, from 1 up to 0x80000. An
   * unknown name yields 0, so callers that OR the results ignore it instead of failing.
   */
  static final int cryptographicUsageMaskValue(String value) {
    int result=0;
    /* Sign */
    if (SBStrUtils.stringEquals(value, camelCase("Sign")))
      result = 1;
    else
    /* Verify */
    if (SBStrUtils.stringEquals(value, camelCase("Verify")))
      result = 2;
    else
    /* Encrypt */
    if (SBStrUtils.stringEquals(value, camelCase("Encrypt")))
      result = 4;
    else
    /* Decrypt */
    if (SBStrUtils.stringEquals(value, camelCase("Decrypt")))
      result = 8;
    else
    /* Wrap Key */
    if (SBStrUtils.stringEquals(value, camelCase("Wrap Key")))
      result = 16;
    else
    /* Unwrap Key */
    if (SBStrUtils.stringEquals(value, camelCase("Unwrap Key")))
      result = 32;
    else
    /* Export */
    if (SBStrUtils.stringEquals(value, camelCase("Export")))
      result = 64;
    else
    /* MAC Generate */
    if (SBStrUtils.stringEquals(value, camelCase("MAC Generate")))
      result = 128;
    else
    /* MAC Verify */
    if (SBStrUtils.stringEquals(value, camelCase("MAC Verify")))
      result = 256;
    else
    /* Derive Key */
    if (SBStrUtils.stringEquals(value, camelCase("Derive Key")))
      result = 512;
    else
    /* Content Commitment (Non Repudiation) */
    if (SBStrUtils.stringEquals(value, camelCase("Content Commitment (Non Repudiation)")))
      result = 1024;
    else
    /* Key Agreement */
    if (SBStrUtils.stringEquals(value, camelCase("Key Agreement")))
      result = 2048;
    else
    /* Certificate Sign */
    if (SBStrUtils.stringEquals(value, camelCase("Certificate Sign")))
      result = 4096;
    else
    /* CRL Sign */
    if (SBStrUtils.stringEquals(value, camelCase("CRL Sign")))
      result = 8192;
    else
    /* Generate Cryptogram */
    if (SBStrUtils.stringEquals(value, camelCase("Generate Cryptogram")))
      result = 16384;
    else
    /* Validate Cryptogram */
    if (SBStrUtils.stringEquals(value, camelCase("Validate Cryptogram")))
      result = 32768;
    else
    /* Translate Encrypt */
    if (SBStrUtils.stringEquals(value, camelCase("Translate Encrypt")))
      result = 65536;
    else
    /* Translate Decrypt */
    if (SBStrUtils.stringEquals(value, camelCase("Translate Decrypt")))
      result = 131072;
    else
    /* Translate Wrap */
    if (SBStrUtils.stringEquals(value, camelCase("Translate Wrap")))
      result = 262144;
    else
    /* Translate Unwrap */
    if (SBStrUtils.stringEquals(value, camelCase("Translate Unwrap")))
      result = 524288;

    return result;
  }

  /**
   * Unlike the usage mask, an unknown name here throws instead of returning 0. Parsing a storage
   * status list therefore fails on any unrecognised token.
   */
  static final int storageStatusMaskValue(String value) {
    int result;
    /* On-line storage */
    if (SBStrUtils.stringEquals(value, camelCase("On-line storage")))
      result = 1;
    else
    /* Archival storage */
    if (SBStrUtils.stringEquals(value, camelCase("Archival storage")))
      result = 2;
    else
      result = 0;

    if (result == 0)
      throw new EElKMIPError("Unknown Storage Status Mask");
    return result;
  }

  /**
   * Renders a mask value as names joined by delimiter. Bits with no name are dropped silently.
   * Zero or a negative value gives an empty string. A mask tag other than the two known ones
   * throws only when value is positive.
   */
  static final public String getMaskAsText(byte[] mask, int value, String delimiter) {
    String result = "";
    if (value > 0) {
      // The order of names is the order of these tests, not the order of the bits: Verify comes
      // before Sign and Decrypt before Encrypt. For example, 3 gives "Verify" + delimiter +
      // "Sign".
      if (SBBufferUtils.compareContent(mask, SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK)) {
        if ((value & 2) != 0)
          result += camelCase("Verify") + delimiter;
        if ((value & 1) != 0)
          result += camelCase("Sign") + delimiter;
        if ((value & 8) != 0)
          result += camelCase("Decrypt") + delimiter;
        if ((value & 4) != 0)
          result += camelCase("Encrypt") + delimiter;
        if ((value & 0x10) != 0)
          result += camelCase("Wrap Key") + delimiter;
        if ((value & 0x20) != 0)
          result += camelCase("Unwrap Key") + delimiter;
        if ((value & 0x40) != 0)
          result += camelCase("Export") + delimiter;
        if ((value & 0x80) != 0)
          result += camelCase("MAC Generate") + delimiter;
        if ((value & 0x100) != 0)
          result += camelCase("MAC Verify") + delimiter;
        if ((value & 0x200) != 0)
          result += camelCase("Derive Key") + delimiter;
        if ((value & 0x400) != 0)
          result += camelCase("Content Commitment (Non Repudiation)") + delimiter;
        if ((value & 0x800) != 0)
          result += camelCase("Key Agreement") + delimiter;
        if ((value & 0x1000) != 0)
          result += camelCase("Certificate Sign") + delimiter;
        if ((value & 0x2000) != 0)
          result += camelCase("CRL Sign") + delimiter;
        if ((value & 0x4000) != 0)
          result += camelCase("Generate Cryptogram") + delimiter;
        if ((value & 0x8000) != 0)
          result += camelCase("Validate Cryptogram") + delimiter;
        if ((value & 0x10000) != 0)
          result += camelCase("Translate Encrypt") + delimiter;
        if ((value & 0x20000) != 0)
          result += camelCase("Translate Decrypt") + delimiter;
        if ((value & 0x40000) != 0)
          result += camelCase("Translate Wrap") + delimiter;
        if ((value & 0x80000) != 0)
          result += camelCase("Translate Unwrap") + delimiter;

        // Each name above was appended with a trailing delimiter; this removes the last one, from
        // the 1-based position length - delimiterLength + 1 to the end. With a null delimiter the
        // position is past the end, so nothing is removed.
        result = SBStrUtils.stringRemove(result, result.length() - ((delimiter==null)?0:delimiter.length()) + 1);
      }
      else
      if (SBBufferUtils.compareContent(mask, SB_KMIP_TAG_STORAGE_STATUS_MASK)) {
        if ((value & 1) != 0)
          result += camelCase("On-line storage") + delimiter;
        if ((value & 2) != 0)
          result += camelCase("Archival storage") + delimiter;

        result = SBStrUtils.stringRemove(result, result.length() - ((delimiter==null)?0:delimiter.length()) + 1);
      }
      else
        throw new EElKMIPError("Unknown Enumeration");
    }
    return result;
  }

  /**
   * Parses a delimited list of names or 0x-prefixed hex words and ORs them together. An empty or
   * null list gives 0, because empty tokens are not returned. Duplicate tokens have no further
   * effect.
   */
  static public final int getMaskValue(byte[] mask, String value, String delimiter) {
    int result = 0;
    byte[] buff = new byte[0];
    TElStringTokenizer tokenizer = new TElStringTokenizer();
    TElStringList values = null;
    try {
      tokenizer.setReturnEmptyTokens(false);
      tokenizer.setDelimiters(delimiter);
      tokenizer.setSourceString(value);
      values = tokenizer.getAll();
      int i = -1;
      int j = values.getCount() - 1;
      if (j >= 0) {
        do {
          i++;
          String s = values.getString(i);
          /* check if we have hex constant */
          if (SBStrUtils.stringIndexOf(s, "0x") == 1) {
            s = SBStrUtils.stringRemove(s, 1, 2);
            int[] len = {0};
            // first call only reports the required buffer size
            SBBufferUtils.stringToBinary(s, buff, len);
            // Sizes the buffer to the length reported by the first call, so that the second call
            // can fill it.
            buff = (byte[]) system.fpc_setlength_dynarr_generic(buff, new byte[len[0]], false, true);
            SBBufferUtils.stringToBinary(s, buff, len);
            // Trims the buffer to the length actually written.
            buff = (byte[]) system.fpc_setlength_dynarr_generic(buff, new byte[len[0]], false, true);

            // A hex token must decode to exactly four bytes, read big-endian. For example,
            // "0x00000104" ORs in 0x104. Shorter forms such as "0x4" are rejected.
            if (len[0] == 4) {
              result |= (buff[1] & 0xFF) << 16
                      | (buff[0] & 0xFF) << 24
                      | (buff[2] & 0xFF) << 8
                      | (buff[3] & 0xFF);
            }
            else
              throw new EElKMIPError("Invalid integer value");
          }
          else {
            // The mask tag is checked for every named token, so an unknown tag throws only when a
            // name appears, not for a hex-only list.
            if (SBBufferUtils.compareContent(mask, SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK)) {
              result |= cryptographicUsageMaskValue(s);
            }
            else
            if (SBBufferUtils.compareContent(mask, SB_KMIP_TAG_STORAGE_STATUS_MASK)) {
              result |= storageStatusMaskValue(s);
            }
            else
              throw new EElKMIPError("Unknown Enumeration");
          }
        } while (j > i);
      }
    }
    finally {
      // Both objects are freed even when parsing throws. values may still be null here if the
      // tokenizer failed before getAll returned.
      Object[] tokenizerRef = {tokenizer};
      SBUtils.freeAndNil(tokenizerRef);
      tokenizer = (TElStringTokenizer)tokenizerRef[0];
      Object[] valuesRef = {values};
      SBUtils.freeAndNil(valuesRef);
      values = (TElStringList)valuesRef[0];
    }
    return result;
  }

  static public final void dumperKMIPNode(TSBDumperDetailLevel level, String aDestination, String aComponent, String aInstance, String aObject, String aObjectType, TElKMIPNode node) {
    // Nothing is written when no dumper is set or when its level has ordinal 0.
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
        if (node == null)
          SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Node: NULL");
        else {
          SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Tag Name:");
          // A null tag name is written as zero bytes instead of being dereferenced.
          SBDumper.Dumper.writeBinary(level, aDestination, aComponent, aInstance, aObject, aObjectType, node.getTagName(), 0, node.getTagName()!=null?node.getTagName().length:0);
          SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Tag Type: " + SBStrUtils.intToStr(node.getTagType()));
          // tag type 9 holds a date/time value
          if (node.getTagType() != 9)
            SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Value: " + node.getValueAsString());
          else
            SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Value: " + SBDateUtils.dateTimeToString(node.getValueAsDateTime()));
          // Only tag types 2 and 5 also carry an enumeration tag name, which is written after the
          // value.
          switch (node.getTagType()) {
            case 2:
            case 5: {
              SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "Enumeration Tag Name:");
              SBDumper.Dumper.writeBinary(level, aDestination, aComponent, aInstance, aObject, aObjectType, node.getEnumTagName(), 0, node.getEnumTagName()!=null?node.getEnumTagName().length:0);
              break;
            }

          }
          // Children are dumped depth-first with the same level and target strings. The recursion
          // depth follows the nesting depth of the node tree.
          if (node.getChildNodesCount() > 0) {
            SBDumper.Dumper.writeString(level, aDestination, aComponent, aInstance, aObject, aObjectType, "ChildNodes:");
            int i = -1;
            int t = node.getChildNodesCount() - 1;
            if (t >= 0) {
              do {
                i++;
                dumperKMIPNode(level, aDestination, aComponent, aInstance, aObject, aObjectType, node.getChildNode(i));
              } while (t > i);
            }
          }
        }
      }
  }

	// Fills each tag constant with its three-byte KMIP tag value (0x42 0x00 nn).
	static final void internalInitialize() {
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0001", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ACTIVATION_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0002", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_DATA);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0003", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_NAMESPACE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0004", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0005", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ARCHIVE_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0006", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0007", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0008", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0009", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_INDEX);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\n", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u000b", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\f", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_AUTHENTICATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\r", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_BATCH_COUNT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u000e", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u000f", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_BATCH_ITEM);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0010", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_BATCH_ORDER_OPTION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0011", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_BLOCK_CIPHER_MODE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0012", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CANCELLATION_RESULT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0013", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0014", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0015", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0016", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0017", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0018", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_REQUEST);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0019", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u001a", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u001b", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u001c", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u001d", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u001e", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u001f", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000 ", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_COMPROMISE_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000!", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\"", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CONTACT_INFORMATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000#", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000$", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000%", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000&", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CRITICALITY_INDICATOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\'", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CRT_COEFFICIENT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000(", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000)", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000*", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000+", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000,", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000-", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CUSTOM_ATTRIBUTE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000.", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_D);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000/", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DEACTIVATION_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u00000", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_DATA);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u00001", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_METHOD);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u00002", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_PARAMETERS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u00003", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DESTROY_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u00004", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DIGEST);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u00005", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DIGEST_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u00006", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u00007", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_G);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u00008", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_HASHING_ALGORITHM);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u00009", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_INITIAL_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000:", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_INITIALIZATION_VECTOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000;", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ISSUER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000<", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ITERATION_COUNT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000=", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_IVCOUNTERNONCE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000>", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_J);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000?", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000@", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_BLOCK);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000A", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_COMPRESSION_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000B", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_FORMAT_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000C", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_MATERIAL);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000D", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_PART_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000E", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000F", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_WRAPPING_DATA);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000G", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000H", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_LAST_CHANGE_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000I", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_LEASE_TIME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000J", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_LINK);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000K", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_LINK_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000L", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000M", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_MACSIGNATURE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000N", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000O", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_MAXIMUM_ITEMS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000P", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000Q", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_MESSAGE_EXTENSION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000R", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_MODULUS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000S", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000T", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_NAME_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000U", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_NAME_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000V", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_OBJECT_GROUP);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000W", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_OBJECT_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000X", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_OFFSET);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000Y", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_DATA_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000Z", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_DATA_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000[", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_OBJECT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\\", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_OPERATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000]", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_OPERATION_POLICY_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000^", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_P);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000_", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PADDING_METHOD);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000`", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PRIME_EXPONENT_P);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000a", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PRIME_EXPONENT_Q);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000b", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PRIME_FIELD_SIZE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000c", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_EXPONENT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000d", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000e", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000f", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000g", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PROCESS_START_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000h", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PROTECT_STOP_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000i", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000j", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000k", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION_MINOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000l", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_EXPONENT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000m", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000n", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000o", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000p", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PUT_FUNCTION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000q", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_Q);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000r", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_Q_STRING);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000s", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_QLENGTH);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000t", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_QUERY_FUNCTION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000u", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RECOMMENDED_CURVE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000v", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000w", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_REQUEST_HEADER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000x", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_REQUEST_MESSAGE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000y", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_REQUEST_PAYLOAD);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000z", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_HEADER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000{", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_MESSAGE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000|", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_PAYLOAD);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000}", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RESULT_MESSAGE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000~", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RESULT_REASON);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u007f", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RESULT_STATUS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0080", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_MESSAGE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0081", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_REASON);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0082", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_REASON_CODE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0083", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_ROLE_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0084", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SALT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0085", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SECRET_DATA);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0086", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SECRET_DATA_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0087", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SERIAL_NUMBER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0088", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SERVER_INFORMATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0089", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u008a", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_METHOD);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u008b", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_PARTS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u008c", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_THRESHOLD);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u008d", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_STATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u008e", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_STORAGE_STATUS_MASK);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u008f", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SYMMETRIC_KEY);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0090", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_TEMPLATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0091", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_TEMPLATE_ATTRIBUTE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0092", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_TIME_STAMP);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0093", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0094", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_UNIQUE_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0095", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0096", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_COUNT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0097", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_TOTAL);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0098", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_UNIT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u0099", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_USERNAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u009a", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDITY_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u009b", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDITY_INDICATOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u009c", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VENDOR_EXTENSION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u009d", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VENDOR_IDENTIFICATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u009e", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_WRAPPING_METHOD);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u009f", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_X);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00a0", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_Y);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00a1", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PASSWORD);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00a2", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DEVICE_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00a3", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ENCODING_OPTION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00a4", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_INFORMATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00a5", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00a6", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_TAG);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00a7", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00a8", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_FRESH);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00a9", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_MACHINE_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00aa", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_MEDIA_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ab", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_NETWORK_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ac", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_OBJECT_GROUP_MEMBER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ad", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_LENGTH);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ae", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00af", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00b0", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DEVICE_SERIAL_NUMBER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00b1", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00b2", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00b3", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00b4", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00b5", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00b6", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_ISSUER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00b7", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00b8", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00b9", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ba", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00bb", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_PRESENT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00bc", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ORIGINAL_CREATION_DATE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00bd", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PGP_KEY);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00be", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PGP_KEY_VERSION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00bf", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00c0", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00c1", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00c2", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DATA);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00c3", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SIGNATURE_DATA);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00c4", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DATA_LENGTH);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00c5", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RANDOM_IV);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00c6", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_MAC_DATA);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00c7", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00c8", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_NONCE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00c9", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_NONCE_ID);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ca", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_NONCE_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00cb", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_MEASUREMENT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00cc", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_ASSERTION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00cd", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_IV_LENGTH);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ce", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_TAG_LENGTH);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00cf", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_FIXED_FIELD_LENGTH);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00d0", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_COUNTER_LENGTH);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00d1", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_INITIAL_COUNTER_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00d2", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_INVOCATION_FIELD_LENGTH);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00d3", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00d4", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_OFFSET_ITEMS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00d5", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_LOCATED_ITEMS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00d6", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CORRELATION_VALUE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00d7", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_INIT_INDICATOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00d8", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_FINAL_INDICATOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00d9", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RNG_PARAMETERS);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00da", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RNG_ALGORITHM);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00db", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DRBG_ALGORITHM);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00dc", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_FIPS186_VARIATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00dd", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PREDICTION_RESISTANCE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00de", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00df", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_INFORMATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00e0", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00e1", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00e2", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_URI);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00e3", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VERSION_MAJOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00e4", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VERSION_MINOR);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00e5", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_TYPE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00e6", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_LEVEL);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00e7", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00e8", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00e9", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VENDOR_URI);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ea", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_PROFILE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00eb", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PROFILE_INFORMATION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ec", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_PROFILE_NAME);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ed", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SERVER_URI);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ee", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SERVER_PORT);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00ef", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_STREAMING_CAPABILITY);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00f0", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00f1", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_CAPABILITY);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00f2", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_UNWRAP_MODE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00f3", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_DESTROY_ACTION);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00f4", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_SHREDDING_ALGORITHM);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00f5", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_RNG_MODE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00f6", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("B\u0000\u00f7", (short) (0)))).fpcDeepCopy(SB_KMIP_TAG_CAPABILITY_INFORMATION);
    }

	/* This class contains the KMIP tag
	   constants and auxiliary methods of the SBKMIPEncoding module. */
	// Resets every tag constant to an empty value
	static final void internalFinalize() {
		// The lines below have no dependencies between them, so their order does not matter. Every
		// tag constant that gets a value must also get a line here, or that constant keeps its
		// content after finalization.
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ACTIVATION_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_DATA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_NAMESPACE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_APPLICATION_SPECIFIC_INFORMATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ARCHIVE_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_INDICATOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_INDEX);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTRIBUTE_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_AUTHENTICATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_BATCH_COUNT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_BATCH_ERROR_CONTINUATION_OPTION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_BATCH_ITEM);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_BATCH_ORDER_OPTION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_BLOCK_CIPHER_MODE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CANCELLATION_RESULT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER_ALTERNATIVE_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_ISSUER_DISTINGUISHED_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_REQUEST);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT_ALTERNATIVE_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SUBJECT_DISTINGUISHED_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_COMPROMISE_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_COMPROMISE_OCCURRENCE_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CONTACT_INFORMATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CREDENTIAL_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRITICALITY_INDICATOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRT_COEFFICIENT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_DOMAIN_PARAMETERS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CUSTOM_ATTRIBUTE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_D);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DEACTIVATION_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_DATA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_METHOD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DERIVATION_PARAMETERS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DESTROY_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DIGEST);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DIGEST_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ENCRYPTION_KEY_INFORMATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_G);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_HASHING_ALGORITHM);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_INITIAL_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_INITIALIZATION_VECTOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ISSUER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ITERATION_COUNT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_IVCOUNTERNONCE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_J);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_BLOCK);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_COMPRESSION_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_FORMAT_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_MATERIAL);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_PART_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_WRAPPING_DATA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_WRAPPING_SPECIFICATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LAST_CHANGE_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LEASE_TIME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LINK);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LINK_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LINKED_OBJECT_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MACSIGNATURE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MACSIGNATURE_KEY_INFORMATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MAXIMUM_ITEMS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MAXIMUM_RESPONSE_SIZE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MESSAGE_EXTENSION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MODULUS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NAME_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NAME_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OBJECT_GROUP);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OBJECT_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OFFSET);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_DATA_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_DATA_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OPAQUE_OBJECT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OPERATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OPERATION_POLICY_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_P);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PADDING_METHOD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIME_EXPONENT_P);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIME_EXPONENT_Q);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIME_FIELD_SIZE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_EXPONENT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROCESS_START_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROTECT_STOP_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION_MAJOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROTOCOL_VERSION_MINOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_EXPONENT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PUT_FUNCTION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_Q);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_Q_STRING);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_QLENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_QUERY_FUNCTION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RECOMMENDED_CURVE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REQUEST_HEADER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REQUEST_MESSAGE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REQUEST_PAYLOAD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_HEADER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_MESSAGE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESPONSE_PAYLOAD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESULT_MESSAGE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESULT_REASON);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RESULT_STATUS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_MESSAGE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_REASON);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_REVOCATION_REASON_CODE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_ROLE_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SALT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SECRET_DATA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SECRET_DATA_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SERIAL_NUMBER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SERVER_INFORMATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_METHOD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_PARTS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SPLIT_KEY_THRESHOLD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_STATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_STORAGE_STATUS_MASK);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SYMMETRIC_KEY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_TEMPLATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_TEMPLATE_ATTRIBUTE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_TIME_STAMP);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_UNIQUE_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_COUNT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_TOTAL);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_USAGE_LIMITS_UNIT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_USERNAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDITY_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDITY_INDICATOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VENDOR_EXTENSION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VENDOR_IDENTIFICATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_WRAPPING_METHOD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_X);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_Y);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PASSWORD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DEVICE_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ENCODING_OPTION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_INFORMATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_TAG);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_EXTENSION_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_FRESH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MACHINE_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MEDIA_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NETWORK_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OBJECT_GROUP_MEMBER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DEVICE_SERIAL_NUMBER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_ISSUER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_KEY_VALUE_PRESENT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ORIGINAL_CREATION_DATE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PGP_KEY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PGP_KEY_VERSION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DATA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SIGNATURE_DATA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DATA_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RANDOM_IV);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_MAC_DATA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NONCE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NONCE_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_NONCE_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_MEASUREMENT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_ASSERTION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_IV_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_TAG_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_FIXED_FIELD_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_COUNTER_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_INITIAL_COUNTER_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_INVOCATION_FIELD_LENGTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_OFFSET_ITEMS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_LOCATED_ITEMS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CORRELATION_VALUE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_INIT_INDICATOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_FINAL_INDICATOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RNG_PARAMETERS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RNG_ALGORITHM);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DRBG_ALGORITHM);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_FIPS186_VARIATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PREDICTION_RESISTANCE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_INFORMATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_AUTHORITY_URI);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VERSION_MAJOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VERSION_MINOR);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_TYPE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_LEVEL);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_VENDOR_URI);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_VALIDATION_PROFILE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROFILE_INFORMATION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_PROFILE_NAME);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SERVER_URI);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SERVER_PORT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_STREAMING_CAPABILITY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_ATTESTATION_CAPABILITY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_UNWRAP_MODE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_DESTROY_ACTION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_SHREDDING_ALGORITHM);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_RNG_MODE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_KMIP_TAG_CAPABILITY_INFORMATION);
	}

	/**
	 * Maps a KMIP item type code to its type name, for diagnostics and text output. Codes 1 to 10
	 * cover Structure through Interval in that fixed order, so inserting or renumbering a case
	 * changes the name reported for every later code.
	 */
	public static final String tagTypeName(int tagType) {
		switch (tagType) {
			case 1: return "Structure";
			case 2: return "Integer";
			case 3: return "LongInteger";
			case 4: return "BigInteger";
			case 5: return "Enumeration";
			case 6: return "Boolean";
			case 7: return "TextString";
			case 8: return "ByteString";
			case 9: return "DateTime";
			case 10: return "Interval";
			// Any code outside 1 to 10, including 0, negative values and codes above 10, yields an
			// empty string rather than throwing, so callers never need a try block here but must
			// test the result themselves if they need to tell an unknown type from a known one.
			default: return "";
		}
	}
}
