package obnorix.KMIPCommon;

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
    /**
     * The text is kept exactly as written, including its internal spacing. Any exact-match lookup
     * by name depends on every character of the string.
     */
    public static final String SB_KMIP_TAGNAME_COMPROMISE_DATE = "Compromise  Date";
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
}
