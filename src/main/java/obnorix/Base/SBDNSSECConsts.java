/*
 * Collects the numeric codes and message templates used by the DNS and DNSSEC code. Result, verify
 * and error codes each occupy their own block at or above 0xA700 and are stored as signed shorts.
 * Success values, DS digest types and signing algorithm numbers are bytes. The message strings are
 * format templates whose placeholders are filled through SBStrUtils.format, as vCodeToStatus does
 * with the verification code text.
 */
package obnorix.Base;

public final class SBDNSSECConsts
{
  /**
   * Success is plain 0 and needs no sign handling, unlike the 0xA7xx codes below.
   */
  public final static byte SB_DNS_RESULT_SUCCESS = (byte) 0; //OK to access externally.

  /**
   * Stored as a signed short, 0xA700 reads as -22784; widen it with & 0xFFFF to 42752 before
   * comparing with int codes.
   */
  public final static short SB_DNS_RESULT_NAME_NOT_FOUND = (short) 0xA700; //OK to access externally.

  /**
   * 0xA706 is one above SB_DNS_RESULT_LAST (0xA705), so a FIRST..LAST range check leaves it out.
   */
  public final static short SB_DNS_RESULT_NO_SERVERS = (short) 0xA706; //OK to access externally.

  public final static short SB_DNS_RESULT_INFO_NOT_FOUND = (short) 0xA701; //OK to access externally.

  public final static short SB_DNS_RESULT_SERVER_FAILURE = (short) 0xA702; //OK to access externally.

  /**
   * SB_DNS_RESULT_TIMEOUT (0xA703) and SB_DNS_ERROR_TIMEOUT (0xA751) are different values, so a
   * result code must not be compared with an error code.
   */
  public final static short SB_DNS_RESULT_TIMEOUT = (short) 0xA703; //OK to access externally.

  /**
   * The TLS result codes 0xA704 and 0xA705 match the error codes 0xA755 and 0xA756 in name but not
   * in value.
   */
  public final static short SB_DNS_RESULT_TLS_NOT_SUPPORTED = (short) 0xA704; //OK to access externally.

  public final static short SB_DNS_RESULT_CANNOT_VALIDATE_TLS_CERTIFICATE = (short) 0xA705; //OK to access externally.

  /**
   * Verify codes run without gaps from 0xA710 (NO_SIGNATURE) to 0xA71E (BOGUS), the bounds given
   * by SB_DNS_VERIFY_FIRST and SB_DNS_VERIFY_LAST.
   */
  public final static byte SB_DNS_VERIFY_SUCCESS = (byte) 0; //OK to access externally.

  /**
   * INSECURE, INDETERMINATE and BOGUS are the only nonzero verify codes vCodeToStatus turns into a
   * status, and only after widening to unsigned.
   */
  public final static short SB_DNS_VERIFY_BOGUS = (short) 0xA71E; //OK to access externally.

  public final static short SB_DNS_VERIFY_INDETERMINATE = (short) 0xA71D; //OK to access externally.

  public final static short SB_DNS_VERIFY_INSECURE = (short) 0xA71C; //OK to access externally.

  public final static short SB_DNS_VERIFY_NO_KEY = (short) 0xA716; //OK to access externally.

  /**
   * INVALID_KEY, INVALID_SIGNATURE and FAILED, unsigned 42775 to 42777, are the values
   * verificationResultToDnsVerifyResult returns for ordinals 2, 1 and 3.
   */
  public final static short SB_DNS_VERIFY_INVALID_KEY = (short) 0xA717; //OK to access externally.

  public final static short SB_DNS_VERIFY_INVALID_SIGNATURE = (short) 0xA718; //OK to access externally.

  public final static short SB_DNS_VERIFY_FAILED = (short) 0xA719; //OK to access externally.

  public final static short SB_DNS_VERIFY_NOT_CHECKED = (short) 0xA71A; //OK to access externally.

  public final static short SB_DNS_VERIFY_TIMEOUT = (short) 0xA71B; //OK to access externally.

  public final static short SB_DNS_VERIFY_UNKNOWN_ALGORITHM = (short) 0xA715; //OK to access externally.

  public final static short SB_DNS_VERIFY_SIGNATURE_NOT_YET_VALID = (short) 0xA714; //OK to access externally.

  public final static short SB_DNS_VERIFY_SIGNATURE_EXPIRED = (short) 0xA713; //OK to access externally.

  public final static short SB_DNS_VERIFY_NO_SIGNED_RECORDS = (short) 0xA711; //OK to access externally.

  public final static short SB_DNS_VERIFY_INVALID_SIGNER = (short) 0xA712; //OK to access externally.

  public final static short SB_DNS_VERIFY_NO_SIGNATURE = (short) 0xA710; //OK to access externally.

  /**
   * DS digest type numbers: 1 for SHA-1 and 2 for SHA-256.
   */
  public final static byte SB_DNS_DIGEST_SHA1 = (byte) 0x01; //OK to access externally.

  public final static byte SB_DNS_DIGEST_SHA256 = (byte) 0x02; //OK to access externally.

  /**
   * Algorithm numbers as carried in DNSKEY, RRSIG and DS records; those up to 0x10 fit a signed
   * byte unchanged.
   */
  public final static byte SB_DNS_ALGORITHM_RSAMD5 = (byte) 0x01; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_DH = (byte) 0x02; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_DSASHA1 = (byte) 0x03; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_RSASHA1 = (byte) 0x05; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_DSA_NSEC3_SHA1 = (byte) 0x06; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_RSASHA1_NSEC3_SHA1 = (byte) 0x07; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_RSASHA256 = (byte) 0x08; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_RSASHA512 = (byte) 0x0A; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_ECC_GOST = (byte) 0x0C; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_ECDSAP256SHA256 = (byte) 0x0D; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_ECDSAP384SHA384 = (byte) 0x0E; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_ED25519 = (byte) 0x0F; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_ED448 = (byte) 0x10; //OK to access externally.

  /**
   * 0xFD, 0xFE and 0xFC exceed 127, so as signed bytes they read -3, -2 and -4; compare them after
   * & 0xFF, as findCoveringNSEC3 does with its algorithm byte.
   */
  public final static byte SB_DNS_ALGORITHM_PRIVATEDNS = (byte) 0xFD; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_PRIVATEOID = (byte) 0xFE; //OK to access externally.

  public final static byte SB_DNS_ALGORITHM_INDIRECT = (byte) 0xFC; //OK to access externally.

  /**
   * Every result, verify and error code lies between this base and 0xA756.
   */
  public final static short SB_DNS_CODE_BASE = (short) 0xA700;

  /**
   * Together with SB_DNS_RESULT_LAST, this bounds the result codes to 0xA700..0xA705.
   */
  public final static short SB_DNS_RESULT_FIRST = SB_DNS_RESULT_NAME_NOT_FOUND;

  public final static short SB_DNS_RESULT_LAST = SB_DNS_RESULT_CANNOT_VALIDATE_TLS_CERTIFICATE;

  public final static short SB_DNS_VERIFY_FIRST = SB_DNS_VERIFY_NO_SIGNATURE;

  public final static short SB_DNS_VERIFY_LAST = SB_DNS_VERIFY_BOGUS;

  /**
   * Error codes fill 0xA730..0xA741 and 0xA750..0xA756, with no code between 0xA742 and 0xA74F.
   */
  public final static short SB_DNS_ERROR_BASE = (short) 0xA730;

  public final static short SB_DNS_INVALID_MESSAGE_SIZE = (short) 0xA731;

  public final static short SB_DNS_INVALID_RESOURCE_TYPE = (short) 0xA732;

  public final static short SB_DNS_INVALID_OPERATION_CODE = (short) 0xA733;

  public final static short SB_DNS_INVALID_RESPONSE_CODE = (short) 0xA734;

  public final static short SB_DNS_UNKNOWN_QUESTION_CLASS = (short) 0xA735;

  public final static short SB_DNS_INVALID_IPv4_DATA_SIZE = (short) 0xA736;

  public final static short SB_DNS_INVALID_IPv6_DATA_SIZE = (short) 0xA737;

  public final static short SB_DNS_INVALID_WKS_DATA_SIZE = (short) 0xA739;

  public final static short SB_DNS_INVALID_PUBLIC_KEY_DATA_SIZE = (short) 0xA73A;

  public final static short SB_DNS_INVALID_SIGNATURE_DATA_SIZE = (short) 0xA73B;

  public final static short SB_DNS_INVALID_DELEGATION_SIGNER_DATA_SIZE = (short) 0xA73C;

  public final static short SB_DNS_INVALID_SERVICE_LOCATION_FORMAT = (short) 0xA73D;

  public final static short SB_DNS_SIGNATURE_NOT_FOUND = (short) 0xA73E;

  /**
   * Declared out of order: 0xA738 lies between INVALID_IPv6_DATA_SIZE (0xA737) and
   * INVALID_WKS_DATA_SIZE (0xA739).
   */
  public final static short SB_DNS_INVALID_INDEX = (short) 0xA738;

  public final static short SB_DNS_INVALID_IPv4_ADDRESS = (short) 0xA740;

  public final static short SB_DNS_INVALID_IPv6_ADDRESS = (short) 0xA741;

  public final static short SB_DNS_NO_RESOURCE_DATA = (short) 0xA73F;

  /**
   * Shares 0xA730 with SB_DNS_ERROR_BASE, so the two cannot be told apart by value.
   */
  public final static short SB_DNS_OUT_OF_BUFFER = (short) 0xA730;

  public final static short SB_DNS_ERROR_NO_CERTIFICATE_VALIDATOR = (short) 0xA754;

  public final static short SB_DNS_ERROR_TLS_NOT_SUPPORTED = (short) 0xA755;

  public final static short SB_DNS_ERROR_CANNOT_VALIDATE_TLS_CERTIFICATE = (short) 0xA756;

  public final static short SB_DNS_ERROR_ACTIVE_CLIENT = (short) 0xA753;

  public final static short SB_DNS_ERROR_UNASSIGNED_HANDLER = (short) 0xA750;

  public final static short SB_DNS_ERROR_SECURITY_FAILURE = (short) 0xA752;

  public final static short SB_DNS_ERROR_TIMEOUT = (short) 0xA751;

  public final static String SDNSErrorInvalidMessageSize = "Invalid DNS message size: %d (expected at least 12 bytes)";

  public final static String SDNSErrorInvalidResourceType = "Invalid resource type";

  public final static String SDNSErrorInvalidOperationCode = "Invalid operation code";

  public final static String SDNSErrorInvalidResponseCode = "Invalid response code";

  /**
   * The second specifier names argument index 0, so one class value fills both the decimal slot
   * and the four-digit hex slot.
   */
  public final static String SDNSErrorUnknownQuestionClass = "Unknown question class: %d (0x%0:.4x)";

  public final static String SDNSErrorInvalidIPv4DataSize = "Invalid IPv4 (A) record data size: %d (expected 4 bytes)";

  public final static String SDNSErrorInvalidIPv6DataSize = "Invalid IPv6 (AAAA) record data size: %d (expected 16 bytes)";

  public final static String SDNSErrorInvalidWKSDataSize = "Invalid Well-Known-Service (WKS) record data size: %d (expected at least 5 bytes)";

  public final static String SDNSErrorInvalidPublicKeyDataSize = "Invalid Public Key (DNSKEY) record data size: %d (expected at least 4 bytes)";

  public final static String SDNSErrorInvalidSignatureDataSize = "Invalid Signature (RRSIG) record data size: %d (expected at least 19 bytes)";

  public final static String SDNSErrorInvalidDelegationSignerDataSize = "Invalid Delegation Signer (DS) record data size: %d (expected at least 4 bytes)";

  public final static String SDNSErrorInvalidServiceLocationFormat = "Invalid Service Location name format: %s (expected _SERVICE._PROTOCOL.DOMAIN.NAME)";

  public final static String SDNSErrorSignatureNotFound = "The signature not found in the message";

  public final static String SDNSErrorInvalidIndex = "Invalid index value: %d";

  public final static String SDNSErrorInvalidIPv4Address = "Invalid IPv4 address: %s";

  public final static String SDNSErrorInvalidIPv6Address = "Invalid IPv6 address or unsupported format: %s";

  public final static String SDNSErrorNoResourceData = "No resource data to store into the stream";

  /**
   * Expects the offset first, then the buffer size.
   */
  public final static String SDNSErrorOutOfBuffer = "Out of buffer. Offset: %d. Buffer size: %d";

  public final static String SDNSErrorNoCertValidator = "Cannot establish a TLS session without an X.509 certificate validator";

  public final static String SDNSErrorUnassignedHandler = "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.";

  /**
   * Filled with one text value, the status as text.
   */
  public final static String SDNSErrorSecurityFailure = "Host name was resolved with unacceptable security status: %s";

  public final static String SDNSErrorNoServers = "DNS server(s) not specified";

  public final static String SDNSErrorTimeout = "Timeout occured while resolving a host name";

  public final static String SDNSErrorSocketError = "Socket error %d";

  public final static String SDNSErrorSocketTimeout = "Socket timed out";

  /**
   * Takes four arguments in order: host, port, error text and numeric code.
   */
  public final static String SDNSErrorTLSNotSupported = "Cannot establish a secure session with a DNS server at %s:%d because of error \"%s\" (code %d)";

  /**
   * Takes the host, then the port.
   */
  public final static String SDNSErrorCannotValidateTLSCertificate = "Cannot validate a TLS certificate for a DNS server at %s:%d";

  public final static String SDNSErrorSecureResolvingFailed = "Cannot resolve a domain name using DNS-over-TLS protocol";

  public final static String SDNSErrorVerifyFailure = "Internal error while verifying signatures";

  public final static String SDNSErrorInvalidVerificationCode = "Invalid verification code: %d";

  public final static String SDNSErrorInvalidSecurityStatus = "Invalid security status: %s";

  public final static String SDNSErrorActiveClient = "Cannot change a property value on an active DNS client";
}
