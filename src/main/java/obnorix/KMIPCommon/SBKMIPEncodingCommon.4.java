package obnorix.KMIPCommon;
import obnorix.Base.TByteArrayConst;

@SuppressWarnings("unused")
public final class SBKMIPEncodingCommon
{    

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

}
