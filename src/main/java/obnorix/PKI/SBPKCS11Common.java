/*
 * Holds Java copies of the PKCS#11 constants (return codes, flags, user types, session states,
 * object classes, attribute, key, mechanism and certificate types), plus one numeric code for each
 * PKCS#11 function and a table of the functions' C names. Every member is static, and the only
 * value built at run time is the name table, which the static block fills once when the class
 * loads. Constants are typed by size: byte for codes under 256, short for codes from 256 up, and
 * int for flag bits from 0x10000 and the 32-bit markers. Because Java integers are signed, a byte
 * above 127 or an int at or above 0x80000000 reads back negative once widened unless it is masked.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

/**
 * A holder of constants with no instance fields or instance methods, so callers use the members
 * through the class name. The class is final, so no subclass can add to the constant set.
 */
public final class SBPKCS11Common
{
	/**
	 * 2147483648L is 0x80000000, the first vendor code. The int cast keeps the 32 bits but reads
	 * as -2147483648 (Integer.MIN_VALUE). Widening to long gives -2147483648L, and (x &
	 * 0xFFFFFFFFL) gives back 2147483648L.
	 */
	public static final int SB_PKCS11_VENDOR_DEFINED = (int)2147483648L;
	/**
	 * The 0/1 encoding of a boolean. It differs from the SB_CK_B_ pair below, so a caller has to
	 * know which encoding a given byte uses.
	 */
	public static final byte SB_CK_FALSE = (byte)0L;
	public static final byte SB_CK_TRUE = (byte)1L;
	/**
	 * The second boolean encoding, where true has every bit set and false is zero.
	 */
	public static final byte SB_CK_B_FALSE = (byte)0;
	/**
	 * (byte)0xff stores -1, so SB_CK_B_TRUE != SB_CK_TRUE (1). A test written as value != 0
	 * accepts true in both encodings, while value == SB_CK_TRUE misses this one.
	 */
	public static final byte SB_CK_B_TRUE = (byte)0xff;
	/**
	 * Zero doubles as the "no handle" marker, so a valid handle can never be 0.
	 */
	public static final byte SB_CK_INVALID_HANDLE = (byte)0;
	/**
	 * A typed null for places that pass an absent pointer or buffer. It holds only null, so
	 * passing it is the same as passing null directly.
	 */
	public static final Object SB_NULL_PTR = null;
	/**
	 * Return codes start here. SB_CKR_OK (0) is the only success value among them, so a caller can
	 * treat any nonzero result as a failure and look it up among these constants.
	 */
	public static final byte SB_CKR_OK = (byte)0;
	/**
	 * The codes are not contiguous. For example, 4 is skipped between SLOT_ID_INVALID (3) and
	 * GENERAL_ERROR (5), so range checks over these values give wrong answers.
	 */
	public static final byte SB_CKR_CANCEL = (byte)1;
	public static final byte SB_CKR_HOST_MEMORY = (byte)2;
	public static final byte SB_CKR_SLOT_ID_INVALID = (byte)3;
	public static final byte SB_CKR_GENERAL_ERROR = (byte)5;
	public static final byte SB_CKR_FUNCTION_FAILED = (byte)6;
	public static final byte SB_CKR_ARGUMENTS_BAD = (byte)7;
	public static final byte SB_CKR_NO_EVENT = (byte)8;
	public static final byte SB_CKR_NEED_TO_CREATE_THREADS = (byte)9;
	public static final byte SB_CKR_CANT_LOCK = (byte)10;
	/**
	 * Codes step in blocks of 16 by area (attributes from 16, data from 32, device from 48,
	 * encrypted data from 64), and the low bits give the case within the block.
	 */
	public static final byte SB_CKR_ATTRIBUTE_READ_ONLY = (byte)16;
	public static final byte SB_CKR_ATTRIBUTE_SENSITIVE = (byte)17;
	public static final byte SB_CKR_ATTRIBUTE_TYPE_INVALID = (byte)18;
	public static final byte SB_CKR_ATTRIBUTE_VALUE_INVALID = (byte)19;
	public static final byte SB_CKR_DATA_INVALID = (byte)32;
	public static final byte SB_CKR_DATA_LEN_RANGE = (byte)33;
	public static final byte SB_CKR_DEVICE_ERROR = (byte)48;
	public static final byte SB_CKR_DEVICE_MEMORY = (byte)49;
	public static final byte SB_CKR_DEVICE_REMOVED = (byte)50;
	public static final byte SB_CKR_ENCRYPTED_DATA_INVALID = (byte)64;
	public static final byte SB_CKR_ENCRYPTED_DATA_LEN_RANGE = (byte)65;
	public static final byte SB_CKR_FUNCTION_CANCELED = (byte)80;
	public static final byte SB_CKR_FUNCTION_NOT_PARALLEL = (byte)81;
	public static final byte SB_CKR_FUNCTION_NOT_SUPPORTED = (byte)84;
	public static final byte SB_CKR_KEY_HANDLE_INVALID = (byte)96;
	public static final byte SB_CKR_KEY_SIZE_RANGE = (byte)98;
	public static final byte SB_CKR_KEY_TYPE_INCONSISTENT = (byte)99;
	public static final byte SB_CKR_KEY_NOT_NEEDED = (byte)100;
	public static final byte SB_CKR_KEY_CHANGED = (byte)101;
	public static final byte SB_CKR_KEY_NEEDED = (byte)102;
	public static final byte SB_CKR_KEY_INDIGESTIBLE = (byte)103;
	public static final byte SB_CKR_KEY_FUNCTION_NOT_PERMITTED = (byte)104;
	public static final byte SB_CKR_KEY_NOT_WRAPPABLE = (byte)105;
	public static final byte SB_CKR_KEY_UNEXTRACTABLE = (byte)106;
	public static final byte SB_CKR_MECHANISM_INVALID = (byte)112;
	public static final byte SB_CKR_MECHANISM_PARAM_INVALID = (byte)113;
	/**
	 * This is the first return code above 127. (byte)130 stores -126, so comparing it with an int
	 * result code of 130 fails unless the constant is widened with & 0xff.
	 */
	public static final byte SB_CKR_OBJECT_HANDLE_INVALID = (byte)130;
	public static final byte SB_CKR_OPERATION_ACTIVE = (byte)144;
	public static final byte SB_CKR_OPERATION_NOT_INITIALIZED = (byte)145;
	/**
	 * Worked example: 160 cast to byte is 160 - 256 = -96. (int)SB_CKR_PIN_INCORRECT yields -96,
	 * and (SB_CKR_PIN_INCORRECT & 0xff) yields 160.
	 */
	public static final byte SB_CKR_PIN_INCORRECT = (byte)160;
	public static final byte SB_CKR_PIN_INVALID = (byte)161;
	public static final byte SB_CKR_PIN_LEN_RANGE = (byte)162;
	public static final byte SB_CKR_PIN_EXPIRED = (byte)163;
	public static final byte SB_CKR_PIN_LOCKED = (byte)164;
	public static final byte SB_CKR_SESSION_CLOSED = (byte)176;
	public static final byte SB_CKR_SESSION_COUNT = (byte)177;
	public static final byte SB_CKR_SESSION_HANDLE_INVALID = (byte)179;
	public static final byte SB_CKR_SESSION_PARALLEL_NOT_SUPPORTED = (byte)180;
	public static final byte SB_CKR_SESSION_READ_ONLY = (byte)181;
	public static final byte SB_CKR_SESSION_EXISTS = (byte)182;
	public static final byte SB_CKR_SESSION_READ_ONLY_EXISTS = (byte)183;
	public static final byte SB_CKR_SESSION_READ_WRITE_SO_EXISTS = (byte)184;
	/**
	 * 192 and 193 are stored as -64 and -63, so compare them with & 0xff in the same way as the
	 * other byte codes above 127.
	 */
	public static final byte SB_CKR_SIGNATURE_INVALID = (byte)192;
	public static final byte SB_CKR_SIGNATURE_LEN_RANGE = (byte)193;
	public static final byte SB_CKR_TEMPLATE_INCOMPLETE = (byte)208;
	public static final byte SB_CKR_TEMPLATE_INCONSISTENT = (byte)209;
	public static final byte SB_CKR_TOKEN_NOT_PRESENT = (byte)224;
	public static final byte SB_CKR_TOKEN_NOT_RECOGNIZED = (byte)225;
	public static final byte SB_CKR_TOKEN_WRITE_PROTECTED = (byte)226;
	/**
	 * 240, 241 and 242 are stored as -16, -15 and -14. These are the last byte-typed return codes,
	 * and the list moves to short below.
	 */
	public static final byte SB_CKR_UNWRAPPING_KEY_HANDLE_INVALID = (byte)240;
	public static final byte SB_CKR_UNWRAPPING_KEY_SIZE_RANGE = (byte)241;
	public static final byte SB_CKR_UNWRAPPING_KEY_TYPE_INCONSISTENT = (byte)242;
	/**
	 * From 256 upward the return codes are short. All of these fit below 32768, so widening them
	 * to int keeps the value and needs no mask.
	 */
	public static final short SB_CKR_USER_ALREADY_LOGGED_IN = (short)256;
	public static final short SB_CKR_USER_NOT_LOGGED_IN = (short)257;
	public static final short SB_CKR_USER_PIN_NOT_INITIALIZED = (short)258;
	public static final short SB_CKR_USER_TYPE_INVALID = (short)259;
	public static final short SB_CKR_USER_ANOTHER_ALREADY_LOGGED_IN = (short)260;
	public static final short SB_CKR_USER_TOO_MANY_TYPES = (short)261;
	public static final short SB_CKR_WRAPPED_KEY_INVALID = (short)272;
	public static final short SB_CKR_WRAPPED_KEY_LEN_RANGE = (short)274;
	public static final short SB_CKR_WRAPPING_KEY_HANDLE_INVALID = (short)275;
	public static final short SB_CKR_WRAPPING_KEY_SIZE_RANGE = (short)276;
	public static final short SB_CKR_WRAPPING_KEY_TYPE_INCONSISTENT = (short)277;
	public static final short SB_CKR_RANDOM_SEED_NOT_SUPPORTED = (short)288;
	public static final short SB_CKR_RANDOM_NO_RNG = (short)289;
	/**
	 * BUFFER_TOO_SMALL (336) follows RANDOM_NO_RNG (289) with a gap. The gaps keep the block-of-16
	 * grouping used above.
	 */
	public static final short SB_CKR_BUFFER_TOO_SMALL = (short)336;
	public static final short SB_CKR_SAVED_STATE_INVALID = (short)352;
	public static final short SB_CKR_INFORMATION_SENSITIVE = (short)368;
	public static final short SB_CKR_STATE_UNSAVEABLE = (short)384;
	public static final short SB_CKR_CRYPTOKI_NOT_INITIALIZED = (short)400;
	public static final short SB_CKR_CRYPTOKI_ALREADY_INITIALIZED = (short)401;
	public static final short SB_CKR_MUTEX_BAD = (short)416;
	public static final short SB_CKR_MUTEX_NOT_LOCKED = (short)417;
	/**
	 * 2147483649 is one above the vendor base SB_PKCS11_VENDOR_DEFINED, which places this code in
	 * the vendor range. As an int it reads -2147483647, and & 0xFFFFFFFFL recovers 2147483649L.
	 */
	public static final int SB_CKR_SBPKCS11PROXY_UNHANDLED_EXCEPTION = (int)2147483649L;
	/**
	 * The only notification code defined here. Zero is used both for it and for SB_CKR_OK, so the
	 * kind of value has to come from context.
	 */
	public static final byte SB_CKN_SURRENDER = (byte)0L;
	/**
	 * Slot flag bits, one bit each (1, 2, 4), so they can be ORed together. For example, a
	 * present, removable hardware slot has 1 | 2 | 4 = 7, and each bit is tested with (flags &
	 * SB_CKF_...) != 0.
	 */
	public static final byte SB_CKF_TOKEN_PRESENT = (byte)0x0000000000000001L;
	public static final byte SB_CKF_REMOVABLE_DEVICE = (byte)0x0000000000000002L;
	public static final byte SB_CKF_HW_SLOT = (byte)0x0000000000000004L;
	/**
	 * Token flags start again at bit 1. SB_CKF_RNG, SB_CKF_WRITE_PROTECTED and
	 * SB_CKF_LOGIN_REQUIRED have the same values as the three slot flags above, so a bit only
	 * means something next to the flags word it was read from.
	 */
	public static final byte SB_CKF_RNG = (byte)0x0000000000000001L;
	public static final byte SB_CKF_WRITE_PROTECTED = (byte)0x0000000000000002L;
	public static final byte SB_CKF_LOGIN_REQUIRED = (byte)0x0000000000000004L;
	public static final byte SB_CKF_USER_PIN_INITIALIZED = (byte)0x0000000000000008L;
	/**
	 * 0x10 is skipped between USER_PIN_INITIALIZED (0x08) and RESTORE_KEY_NOT_NEEDED (0x20), so no
	 * constant here names that bit.
	 */
	public static final byte SB_CKF_RESTORE_KEY_NOT_NEEDED = (byte)0x0000000000000020L;
	public static final byte SB_CKF_CLOCK_ON_TOKEN = (byte)0x0000000000000040L;
	/**
	 * Flags from bit 8 (0x100) no longer fit a signed byte, so they are typed short. They are
	 * positive and need no mask when widened.
	 */
	public static final short SB_CKF_PROTECTED_AUTHENTICATION_PATH = (short)0x0000000000000100L;
	public static final short SB_CKF_DUAL_CRYPTO_OPERATIONS = (short)0x0000000000000200L;
	public static final short SB_CKF_TOKEN_INITIALIZED = (short)0x0000000000000400L;
	public static final short SB_CKF_SECONDARY_AUTHENTICATION = (short)0x0000000000000800L;
	/**
	 * PIN status bits above 0xFFFF are typed int. The user bits use 0x10000 to 0x80000 and the
	 * security-officer bits 0x100000 to 0x800000, so the two groups never overlap. For example,
	 * COUNT_LOW | FINAL_TRY for the user is 0x30000.
	 */
	public static final int SB_CKF_USER_PIN_COUNT_LOW = (int)0x0000000000010000L;
	public static final int SB_CKF_USER_PIN_FINAL_TRY = (int)0x0000000000020000L;
	public static final int SB_CKF_USER_PIN_LOCKED = (int)0x0000000000040000L;
	public static final int SB_CKF_USER_PIN_TO_BE_CHANGED = (int)0x0000000000080000L;
	public static final int SB_CKF_SO_PIN_COUNT_LOW = (int)0x0000000000100000L;
	public static final int SB_CKF_SO_PIN_FINAL_TRY = (int)0x0000000000200000L;
	public static final int SB_CKF_SO_PIN_LOCKED = (int)0x0000000000400000L;
	public static final int SB_CKF_SO_PIN_TO_BE_CHANGED = (int)0x0000000000800000L;
	/**
	 * A wait-for-event flag, declared with the plain literal 1L instead of the hex style of its
	 * neighbours. The value is the same either way.
	 */
	public static final byte SB_CKF_DONT_BLOCK = (byte)1L;
	/**
	 * An initialization flag, in a different flag group from the session flags below even though
	 * SB_CKF_RW_SESSION has the same value 2.
	 */
	public static final byte SB_CKF_OS_LOCKING_OK = (byte)0x0000000000000002L;
	/**
	 * Session flags are ORed together. A serial read-write session uses SB_CKF_SERIAL_SESSION |
	 * SB_CKF_RW_SESSION = 4 | 2 = 6.
	 */
	public static final byte SB_CKF_SERIAL_SESSION = (byte)0x0000000000000004L;
	public static final byte SB_CKF_RW_SESSION = (byte)0x0000000000000002L;
	/**
	 * User types passed to login-style calls: 0, 1 and 2. SB_CKU_SO being 0 means a zeroed field
	 * selects that user type and not "none".
	 */
	public static final byte SB_CKU_SO = (byte)0L;
	public static final byte SB_CKU_USER = (byte)1L;
	public static final byte SB_CKU_CONTEXT_SPECIFIC = (byte)2L;
	/**
	 * Session states are plain values 0 to 4, not bits. Compare them with ==, not with a bit mask.
	 */
	public static final byte SB_CKS_RO_PUBLIC_SESSION = (byte)0L;
	public static final byte SB_CKS_RO_USER_FUNCTIONS = (byte)1L;
	public static final byte SB_CKS_RW_PUBLIC_SESSION = (byte)2L;
	public static final byte SB_CKS_RW_USER_FUNCTIONS = (byte)3L;
	public static final byte SB_CKS_RW_SO_FUNCTIONS = (byte)4L;
	/**
	 * Object class values. SB_CKO_DATA is 0, so an attribute buffer that was never filled reads as
	 * this class.
	 */
	public static final byte SB_CKO_DATA = (byte)0L;
	public static final byte SB_CKO_CERTIFICATE = (byte)1L;
	public static final byte SB_CKO_PUBLIC_KEY = (byte)2L;
	public static final byte SB_CKO_PRIVATE_KEY = (byte)3L;
	public static final byte SB_CKO_SECRET_KEY = (byte)4L;
	public static final byte SB_CKO_HW_FEATURE = (byte)5L;
	public static final byte SB_CKO_DOMAIN_PARAMETERS = (byte)6L;
	public static final byte SB_CKO_MECHANISM = (byte)7L;
	/**
	 * Vendor object classes share the 0x80000000 base and its negative int reading of -2147483648.
	 */
	public static final int SB_CKO_VENDOR_DEFINED = (int)2147483648L;
	/**
	 * 0xFFFFFFFF cast to int is -1, with all 32 bits set. It has the same bits as
	 * SB_CKA_UNDEFINED, so the two markers cannot be told apart by value.
	 */
	public static final int SB_CKO_UNKNOWN = (int)0xFFFFFFFFL;
	/**
	 * Attribute type codes. CLASS is 0, the same value as SB_CKO_DATA and SB_CKR_OK, so each
	 * constant only means something in its own group.
	 */
	public static final byte SB_CKA_CLASS = (byte)0;
	public static final byte SB_CKA_TOKEN = (byte)1;
	public static final byte SB_CKA_PRIVATE = (byte)2;
	public static final byte SB_CKA_LABEL = (byte)3;
	public static final byte SB_CKA_APPLICATION = (byte)16;
	public static final byte SB_CKA_VALUE = (byte)17;
	public static final byte SB_CKA_OBJECT_ID = (byte)18;
	/**
	 * (byte)128 stores -128 (Byte.MIN_VALUE). The certificate attributes from here through 139 are
	 * stored as -128 to -117 and need & 0xff to be compared with int codes.
	 */
	public static final byte SB_CKA_CERTIFICATE_TYPE = (byte)128;
	public static final byte SB_CKA_ISSUER = (byte)129;
	public static final byte SB_CKA_SERIAL_NUMBER = (byte)130;
	public static final byte SB_CKA_AC_ISSUER = (byte)131;
	public static final byte SB_CKA_OWNER = (byte)132;
	public static final byte SB_CKA_ATTR_TYPES = (byte)133;
	public static final byte SB_CKA_TRUSTED = (byte)134;
	public static final byte SB_CKA_CERTIFICATE_CATEGORY = (byte)135;
	public static final byte SB_CKA_JAVA_MIDP_SECURITY_DOMAIN = (byte)136;
	public static final byte SB_CKA_URL = (byte)137;
	public static final byte SB_CKA_HASH_OF_SUBJECT_PUBLIC_KEY = (byte)138;
	public static final byte SB_CKA_HASH_OF_ISSUER_PUBLIC_KEY = (byte)139;
	/**
	 * 144 is stored as -112 for the same reason, and it is the last byte-typed attribute.
	 */
	public static final byte SB_CKA_CHECK_VALUE = (byte)144;
	/**
	 * Key-object attributes start at 256 and are short from here on, so they can be compared with
	 * int codes directly.
	 */
	public static final short SB_CKA_KEY_TYPE = (short)256;
	public static final short SB_CKA_SUBJECT = (short)257;
	public static final short SB_CKA_ID = (short)258;
	public static final short SB_CKA_SENSITIVE = (short)259;
	public static final short SB_CKA_ENCRYPT = (short)260;
	public static final short SB_CKA_DECRYPT = (short)261;
	public static final short SB_CKA_WRAP = (short)262;
	public static final short SB_CKA_UNWRAP = (short)263;
	public static final short SB_CKA_SIGN = (short)264;
	public static final short SB_CKA_SIGN_RECOVER = (short)265;
	public static final short SB_CKA_VERIFY = (short)266;
	public static final short SB_CKA_VERIFY_RECOVER = (short)267;
	public static final short SB_CKA_DERIVE = (short)268;
	/**
	 * The date attributes come after a gap, from DERIVE (268) to 272, so attribute codes cannot be
	 * scanned as a dense range.
	 */
	public static final short SB_CKA_START_DATE = (short)272;
	public static final short SB_CKA_END_DATE = (short)273;
	public static final short SB_CKA_MODULUS = (short)288;
	public static final short SB_CKA_MODULUS_BITS = (short)289;
	public static final short SB_CKA_PUBLIC_EXPONENT = (short)290;
	public static final short SB_CKA_PRIVATE_EXPONENT = (short)291;
	public static final short SB_CKA_PRIME_1 = (short)292;
	public static final short SB_CKA_PRIME_2 = (short)293;
	public static final short SB_CKA_EXPONENT_1 = (short)294;
	public static final short SB_CKA_EXPONENT_2 = (short)295;
	public static final short SB_CKA_COEFFICIENT = (short)296;
	public static final short SB_CKA_PRIME = (short)304;
	public static final short SB_CKA_SUBPRIME = (short)305;
	public static final short SB_CKA_BASE = (short)306;
	public static final short SB_CKA_PRIME_BITS = (short)307;
	public static final short SB_CKA_SUBPRIME_BITS = (short)308;
	public static final short SB_CKA_VALUE_LEN = (short)353;
	/**
	 * These two entries break ascending order: 514 and 528 come before 384 to 368 below. Any
	 * lookup over this list must not assume it is sorted.
	 */
	public static final short SB_CKA_ALWAYS_AUTHENTICATE = (short)514;
	public static final short SB_CKA_WRAP_WITH_TRUSTED = (short)528;
	/**
	 * ECDSA_PARAMS and EC_PARAMS are both 384, and EC_POINT is 385. Mapping a value back to a name
	 * is ambiguous for this pair.
	 */
	public static final short SB_CKA_ECDSA_PARAMS = (short)384;
	public static final short SB_CKA_EC_PARAMS = (short)384;
	public static final short SB_CKA_EC_POINT = (short)385;
	/**
	 * MODIFIABLE (368) and the extractability attributes (354 to 357) are listed out of numeric
	 * order, and LOCAL (355) sits between EXTRACTABLE (354) and NEVER_EXTRACTABLE (356) by value.
	 */
	public static final short SB_CKA_MODIFIABLE = (short)368;
	public static final short SB_CKA_EXTRACTABLE = (short)354;
	public static final short SB_CKA_NEVER_EXTRACTABLE = (short)356;
	public static final short SB_CKA_ALWAYS_SENSITIVE = (short)357;
	public static final short SB_CKA_LOCAL = (short)355;
	/**
	 * -1 as an int. It is outside every real attribute code here, which lets it mark "no
	 * attribute".
	 */
	public static final int SB_CKA_UNDEFINED = (int)0xFFFFFFFFL;
	/**
	 * Key types. RSA is 0, so a zeroed key type field reads as RSA.
	 */
	public static final byte SB_CKK_RSA = (byte)0;
	public static final byte SB_CKK_DSA = 0x01;
	public static final byte SB_CKK_DH = 0x02;
	public static final byte SB_CKK_EC = 0x03;
	/**
	 * An alias: ECDSA and EC are both 3.
	 */
	public static final byte SB_CKK_ECDSA = 0x03;
	public static final byte SB_CKK_X9_42_DH = 0x04;
	public static final byte SB_CKK_KEA = 0x05;
	/**
	 * Secret-key types start at 0x10. The asymmetric types above use 0 to 5, so 0x06 to 0x0f have
	 * no constant.
	 */
	public static final byte SB_CKK_GENERIC_SECRET = 0x10;
	public static final byte SB_CKK_RC2 = 0x11;
	public static final byte SB_CKK_RC4 = 0x12;
	public static final byte SB_CKK_DES = 0x13;
	public static final byte SB_CKK_DES2 = 0x14;
	public static final byte SB_CKK_DES3 = 0x15;
	public static final byte SB_CKK_CAST = 0x16;
	public static final byte SB_CKK_CAST3 = 0x17;
	public static final byte SB_CKK_CAST128 = 0x18;
	/**
	 * CAST5 and CAST128 are both 0x18, another alias pair.
	 */
	public static final byte SB_CKK_CAST5 = 0x18;
	public static final byte SB_CKK_RC5 = 0x19;
	public static final byte SB_CKK_IDEA = 0x1a;
	public static final byte SB_CKK_SKIPJACK = 0x1b;
	public static final byte SB_CKK_BATON = 0x1c;
	public static final byte SB_CKK_JUNIPER = 0x1d;
	public static final byte SB_CKK_CDMF = 0x1e;
	public static final byte SB_CKK_AES = 0x1f;
	public static final byte SB_CKK_BLOWFISH = 0x20;
	public static final byte SB_CKK_TWOFISH = 0x21;
	/**
	 * Vendor key types share the 0x80000000 base (-2147483648 as an int).
	 */
	public static final int SB_CKK_VENDOR_DEFINED = (int)2147483648L;
	/**
	 * Mechanism codes. Those below 0x80 fit a signed byte and stay positive, so no mask is needed
	 * for them.
	 */
	public static final byte SB_CKM_RSA_PKCS_KEY_PAIR_GEN = 0x0;
	public static final byte SB_CKM_RSA_PKCS = 0x01;
	public static final byte SB_CKM_RSA_9796 = 0x02;
	public static final byte SB_CKM_RSA_X_509 = 0x03;
	public static final byte SB_CKM_MD2_RSA_PKCS = 0x04;
	public static final byte SB_CKM_MD5_RSA_PKCS = 0x05;
	public static final byte SB_CKM_SHA1_RSA_PKCS = 0x06;
	public static final byte SB_CKM_RIPEMD128_RSA_PKCS = 0x07;
	public static final byte SB_CKM_RIPEMD160_RSA_PKCS = 0x08;
	public static final byte SB_CKM_RSA_PKCS_OAEP = 0x09;
	public static final byte SB_CKM_RSA_X9_31_KEY_PAIR_GEN = 0x0a;
	public static final byte SB_CKM_RSA_X9_31 = 0x0b;
	public static final byte SB_CKM_SHA1_RSA_X9_31 = 0x0c;
	public static final byte SB_CKM_RSA_PKCS_PSS = 0x0d;
	public static final byte SB_CKM_SHA1_RSA_PKCS_PSS = 0x0e;
	/**
	 * The SHA-2 RSA mechanisms jump from 0x0e to 0x40 (64). The codes in between have no constant
	 * here.
	 */
	public static final byte SB_CKM_SHA256_RSA_PKCS = 0x40;
	public static final byte SB_CKM_SHA384_RSA_PKCS = 0x41;
	public static final byte SB_CKM_SHA512_RSA_PKCS = 0x42;
	public static final byte SB_CKM_SHA256_RSA_PKCS_PSS = 0x43;
	public static final byte SB_CKM_SHA384_RSA_PKCS_PSS = 0x44;
	public static final byte SB_CKM_SHA512_RSA_PKCS_PSS = 0x45;
	/**
	 * DSA at 0x10, Diffie-Hellman at 0x20 and X9.42 at 0x30 each take their own block of 16.
	 */
	public static final byte SB_CKM_DSA_KEY_PAIR_GEN = 0x10;
	public static final byte SB_CKM_DSA = 0x11;
	public static final byte SB_CKM_DSA_SHA1 = 0x12;
	public static final byte SB_CKM_DH_PKCS_KEY_PAIR_GEN = 0x20;
	public static final byte SB_CKM_DH_PKCS_DERIVE = 0x21;
	public static final byte SB_CKM_X9_42_DH_KEY_PAIR_GEN = 0x30;
	public static final byte SB_CKM_X9_42_DH_DERIVE = 0x31;
	public static final byte SB_CKM_X9_42_DH_HYBRID_DERIVE = 0x32;
	public static final byte SB_CKM_X9_42_MQV_DERIVE = 0x33;
	/**
	 * Symmetric cipher mechanisms are short and grouped by 16 per algorithm: RC2 at 256, RC4 at
	 * 272, DES at 288, DES2/3 at 304, CDMF at 320. Within a group, the offsets 0 to 5 go KEY_GEN,
	 * ECB, CBC, MAC, MAC_GENERAL, CBC_PAD.
	 */
	public static final short SB_CKM_RC2_KEY_GEN = (short)256;
	public static final short SB_CKM_RC2_ECB = (short)257;
	public static final short SB_CKM_RC2_CBC = (short)258;
	public static final short SB_CKM_RC2_MAC = (short)259;
	public static final short SB_CKM_RC2_MAC_GENERAL = (short)260;
	public static final short SB_CKM_RC2_CBC_PAD = (short)261;
	public static final short SB_CKM_RC4_KEY_GEN = (short)272;
	public static final short SB_CKM_RC4 = (short)273;
	public static final short SB_CKM_DES_KEY_GEN = (short)288;
	public static final short SB_CKM_DES_ECB = (short)289;
	public static final short SB_CKM_DES_CBC = (short)290;
	public static final short SB_CKM_DES_MAC = (short)291;
	public static final short SB_CKM_DES_MAC_GENERAL = (short)292;
	public static final short SB_CKM_DES_CBC_PAD = (short)293;
	public static final short SB_CKM_DES2_KEY_GEN = (short)304;
	public static final short SB_CKM_DES3_KEY_GEN = (short)305;
	public static final short SB_CKM_DES3_ECB = (short)306;
	public static final short SB_CKM_DES3_CBC = (short)307;
	public static final short SB_CKM_DES3_MAC = (short)308;
	public static final short SB_CKM_DES3_MAC_GENERAL = (short)309;
	public static final short SB_CKM_DES3_CBC_PAD = (short)310;
	public static final short SB_CKM_CDMF_KEY_GEN = (short)320;
	public static final short SB_CKM_CDMF_ECB = (short)321;
	public static final short SB_CKM_CDMF_CBC = (short)322;
	public static final short SB_CKM_CDMF_MAC = (short)323;
	public static final short SB_CKM_CDMF_MAC_GENERAL = (short)324;
	public static final short SB_CKM_CDMF_CBC_PAD = (short)325;
	/**
	 * Digest mechanisms step by 16 from 512. Each algorithm has the plain digest at +0, HMAC at +1
	 * and HMAC_GENERAL at +2, as with SHA256 at 592, 593, 594.
	 */
	public static final short SB_CKM_MD2 = (short)512;
	public static final short SB_CKM_MD2_HMAC = (short)513;
	public static final short SB_CKM_MD2_HMAC_GENERAL = (short)514;
	public static final short SB_CKM_MD5 = (short)528;
	public static final short SB_CKM_MD5_HMAC = (short)529;
	public static final short SB_CKM_MD5_HMAC_GENERAL = (short)530;
	public static final short SB_CKM_SHA_1 = (short)544;
	public static final short SB_CKM_SHA_1_HMAC = (short)545;
	public static final short SB_CKM_SHA_1_HMAC_GENERAL = (short)546;
	public static final short SB_CKM_RIPEMD128 = (short)560;
	public static final short SB_CKM_RIPEMD128_HMAC = (short)561;
	public static final short SB_CKM_RIPEMD128_HMAC_GENERAL = (short)562;
	public static final short SB_CKM_RIPEMD160 = (short)576;
	public static final short SB_CKM_RIPEMD160_HMAC = (short)577;
	public static final short SB_CKM_RIPEMD160_HMAC_GENERAL = (short)578;
	public static final short SB_CKM_SHA256 = (short)592;
	public static final short SB_CKM_SHA256_HMAC = (short)593;
	public static final short SB_CKM_SHA256_HMAC_GENERAL = (short)594;
	public static final short SB_CKM_SHA384 = (short)608;
	public static final short SB_CKM_SHA384_HMAC = (short)609;
	public static final short SB_CKM_SHA384_HMAC_GENERAL = (short)610;
	public static final short SB_CKM_SHA512 = (short)624;
	public static final short SB_CKM_SHA512_HMAC = (short)625;
	public static final short SB_CKM_SHA512_HMAC_GENERAL = (short)626;
	/**
	 * The SSL3 and TLS derivation mechanisms run without a gap from 880 to 887, with the MAC
	 * variants at 896 and 897.
	 */
	public static final short SB_CKM_SSL3_PRE_MASTER_KEY_GEN = (short)880;
	public static final short SB_CKM_SSL3_MASTER_KEY_DERIVE = (short)881;
	public static final short SB_CKM_SSL3_KEY_AND_MAC_DERIVE = (short)882;
	public static final short SB_CKM_SSL3_MASTER_KEY_DERIVE_DH = (short)883;
	public static final short SB_CKM_TLS_PRE_MASTER_KEY_GEN = (short)884;
	public static final short SB_CKM_TLS_MASTER_KEY_DERIVE = (short)885;
	public static final short SB_CKM_TLS_KEY_AND_MAC_DERIVE = (short)886;
	public static final short SB_CKM_TLS_MASTER_KEY_DERIVE_DH = (short)887;
	public static final short SB_CKM_SSL3_MD5_MAC = (short)896;
	public static final short SB_CKM_SSL3_SHA1_MAC = (short)897;
	public static final short SB_CKM_MD5_KEY_DERIVATION = (short)912;
	public static final short SB_CKM_MD2_KEY_DERIVATION = (short)913;
	public static final short SB_CKM_SHA1_KEY_DERIVATION = (short)914;
	public static final short SB_CKM_PBE_MD2_DES_CBC = (short)928;
	public static final short SB_CKM_PBE_MD5_DES_CBC = (short)929;
	public static final short SB_CKM_PBE_MD5_CAST_CBC = (short)930;
	public static final short SB_CKM_PBE_MD5_CAST3_CBC = (short)931;
	public static final short SB_CKM_PBE_MD5_CAST5_CBC = (short)932;
	/**
	 * Each CAST5/CAST128 pair shares one value (932 here and 933 below), so a reverse lookup
	 * returns only one of the names.
	 */
	public static final short SB_CKM_PBE_MD5_CAST128_CBC = (short)932;
	public static final short SB_CKM_PBE_SHA1_CAST5_CBC = (short)933;
	public static final short SB_CKM_PBE_SHA1_CAST128_CBC = (short)933;
	/**
	 * The list switches to hex here without a gap: 0x3a6 is 934, right after 933 above, and the
	 * PBE set runs to 0x3ab (939).
	 */
	public static final short SB_CKM_PBE_SHA1_RC4_128 = (short)0x3a6;
	public static final short SB_CKM_PBE_SHA1_RC4_40 = (short)0x3a7;
	public static final short SB_CKM_PBE_SHA1_DES3_EDE_CBC = (short)0x3a8;
	public static final short SB_CKM_PBE_SHA1_DES2_EDE_CBC = (short)0x3a9;
	public static final short SB_CKM_PBE_SHA1_RC2_128_CBC = (short)0x3aa;
	public static final short SB_CKM_PBE_SHA1_RC2_40_CBC = (short)0x3ab;
	public static final short SB_CKM_PKCS5_PBKD2 = (short)0x3b0;
	public static final short SB_CKM_PBA_SHA1_WITH_SHA1_HMAC = (short)0x3c0;
	public static final short SB_CKM_KEY_WRAP_LYNKS = (short)0x400;
	public static final short SB_CKM_KEY_WRAP_SET_OAEP = (short)0x401;
	public static final short SB_CKM_CMS_SIG = (short)0x500;
	/**
	 * The CAST, CAST3 and CAST5 blocks (768 to 805) come after 0x500 (1280) in this list, so
	 * declaration order does not match numeric order.
	 */
	public static final short SB_CKM_CAST_KEY_GEN = (short)768;
	public static final short SB_CKM_CAST_ECB = (short)769;
	public static final short SB_CKM_CAST_CBC = (short)770;
	public static final short SB_CKM_CAST_MAC = (short)771;
	public static final short SB_CKM_CAST_MAC_GENERAL = (short)772;
	public static final short SB_CKM_CAST_CBC_PAD = (short)773;
	public static final short SB_CKM_CAST3_KEY_GEN = (short)784;
	public static final short SB_CKM_CAST3_ECB = (short)785;
	public static final short SB_CKM_CAST3_CBC = (short)786;
	public static final short SB_CKM_CAST3_MAC = (short)787;
	public static final short SB_CKM_CAST3_MAC_GENERAL = (short)788;
	public static final short SB_CKM_CAST3_CBC_PAD = (short)789;
	/**
	 * Every CAST5/CAST128 pair from 800 to 805 has the same value, so either name can be used to
	 * match the same mechanism.
	 */
	public static final short SB_CKM_CAST5_KEY_GEN = (short)800;
	public static final short SB_CKM_CAST128_KEY_GEN = (short)800;
	public static final short SB_CKM_CAST5_ECB = (short)801;
	public static final short SB_CKM_CAST128_ECB = (short)801;
	public static final short SB_CKM_CAST5_CBC = (short)802;
	public static final short SB_CKM_CAST128_CBC = (short)802;
	public static final short SB_CKM_CAST5_MAC = (short)803;
	public static final short SB_CKM_CAST128_MAC = (short)803;
	public static final short SB_CKM_CAST5_MAC_GENERAL = (short)804;
	public static final short SB_CKM_CAST128_MAC_GENERAL = (short)804;
	public static final short SB_CKM_CAST5_CBC_PAD = (short)805;
	public static final short SB_CKM_CAST128_CBC_PAD = (short)805;
	public static final short SB_CKM_RC5_KEY_GEN = (short)816;
	public static final short SB_CKM_RC5_ECB = (short)817;
	public static final short SB_CKM_RC5_CBC = (short)818;
	public static final short SB_CKM_RC5_MAC = (short)819;
	public static final short SB_CKM_RC5_MAC_GENERAL = (short)820;
	public static final short SB_CKM_RC5_CBC_PAD = (short)821;
	public static final short SB_CKM_IDEA_KEY_GEN = (short)832;
	public static final short SB_CKM_IDEA_ECB = (short)833;
	public static final short SB_CKM_IDEA_CBC = (short)834;
	public static final short SB_CKM_IDEA_MAC = (short)835;
	public static final short SB_CKM_IDEA_MAC_GENERAL = (short)836;
	public static final short SB_CKM_IDEA_CBC_PAD = (short)837;
	/**
	 * Key-derivation mechanisms at 848 and 864 to 869. 865 has no constant.
	 */
	public static final short SB_CKM_GENERIC_SECRET_KEY_GEN = (short)848;
	public static final short SB_CKM_CONCATENATE_BASE_AND_KEY = (short)864;
	public static final short SB_CKM_CONCATENATE_BASE_AND_DATA = (short)866;
	public static final short SB_CKM_CONCATENATE_DATA_AND_BASE = (short)867;
	public static final short SB_CKM_XOR_BASE_AND_DATA = (short)868;
	public static final short SB_CKM_EXTRACT_KEY_FROM_KEY = (short)869;
	/**
	 * AES uses 0x1080 to 0x1085 (4224 to 4229), with the same six-step layout as the other
	 * ciphers. It is listed before SKIPJACK at 0x1000 (4096), although its values are higher.
	 */
	public static final short SB_CKM_AES_KEY_GEN = (short)0x1080;
	public static final short SB_CKM_AES_ECB = (short)0x1081;
	public static final short SB_CKM_AES_CBC = (short)0x1082;
	public static final short SB_CKM_AES_MAC = (short)0x1083;
	public static final short SB_CKM_AES_MAC_GENERAL = (short)0x1084;
	public static final short SB_CKM_AES_CBC_PAD = (short)0x1085;
	public static final short SB_CKM_SKIPJACK_KEY_GEN = (short)0x1000;
	public static final short SB_CKM_SKIPJACK_ECB64 = (short)0x1001;
	public static final short SB_CKM_SKIPJACK_CBC64 = (short)0x1002;
	public static final short SB_CKM_SKIPJACK_OFB64 = (short)0x1003;
	public static final short SB_CKM_SKIPJACK_CFB64 = (short)0x1004;
	public static final short SB_CKM_SKIPJACK_CFB32 = (short)0x1005;
	public static final short SB_CKM_SKIPJACK_CFB16 = (short)0x1006;
	public static final short SB_CKM_SKIPJACK_CFB8 = (short)0x1007;
	public static final short SB_CKM_SKIPJACK_WRAP = (short)0x1008;
	public static final short SB_CKM_SKIPJACK_PRIVATE_WRAP = (short)0x1009;
	public static final short SB_CKM_SKIPJACK_RELAYX = (short)0x100a;
	public static final short SB_CKM_KEA_KEY_PAIR_GEN = (short)0x1010;
	public static final short SB_CKM_KEA_KEY_DERIVE = (short)0x1011;
	public static final short SB_CKM_FORTEZZA_TIMESTAMP = (short)0x1020;
	public static final short SB_CKM_BATON_KEY_GEN = (short)0x1030;
	public static final short SB_CKM_BATON_ECB128 = (short)0x1031;
	public static final short SB_CKM_BATON_ECB96 = (short)0x1032;
	public static final short SB_CKM_BATON_CBC128 = (short)0x1033;
	public static final short SB_CKM_BATON_COUNTER = (short)0x1034;
	public static final short SB_CKM_BATON_SHUFFLE = (short)0x1035;
	public static final short SB_CKM_BATON_WRAP = (short)0x1036;
	public static final short SB_CKM_JUNIPER_KEY_GEN = (short)0x1060;
	public static final short SB_CKM_JUNIPER_ECB128 = (short)0x1061;
	public static final short SB_CKM_JUNIPER_CBC128 = (short)0x1062;
	public static final short SB_CKM_JUNIPER_COUNTER = (short)0x1063;
	public static final short SB_CKM_JUNIPER_SHUFFLE = (short)0x1064;
	public static final short SB_CKM_JUNIPER_WRAP = (short)0x1065;
	public static final short SB_CKM_FASTHASH = (short)0x1070;
	/**
	 * ECDSA_KEY_PAIR_GEN and EC_KEY_PAIR_GEN are both 0x1040. The EC derivation mechanisms follow
	 * at 0x1050 to 0x1052.
	 */
	public static final short SB_CKM_ECDSA_KEY_PAIR_GEN = (short)0x1040;
	public static final short SB_CKM_EC_KEY_PAIR_GEN = (short)0x1040;
	public static final short SB_CKM_ECDSA = (short)0x1041;
	public static final short SB_CKM_ECDSA_SHA1 = (short)0x1042;
	public static final short SB_CKM_ECDH1_DERIVE = (short)0x1050;
	public static final short SB_CKM_ECDH1_COFACTOR_DERIVE = (short)0x1051;
	public static final short SB_CKM_ECMQV_DERIVE = (short)0x1052;
	/**
	 * Certificate types are listed in descending order, 2 down to 0. X_509 is 0, so a zeroed field
	 * reads as X_509.
	 */
	public static final byte SB_CKC_WTLS = (byte)2L;
	public static final byte SB_CKC_X_509_ATTR_CERT = (byte)1L;
	public static final byte SB_CKC_X_509 = (byte)0L;
	public static final int SB_CKC_VENDOR_DEFINED = (int)2147483648L;
	/**
	 * The parameter-generation mechanisms 0x2000 to 0x2002 are listed in reverse order, after the
	 * key-type vendor constant.
	 */
	public static final short SB_CKM_X9_42_DH_PARAMETER_GEN = (short)0x2002;
	public static final short SB_CKM_DH_PKCS_PARAMETER_GEN = (short)0x2001;
	public static final short SB_CKM_DSA_PARAMETER_GEN = (short)0x2000;
	/**
	 * Vendor mechanisms start at the same 0x80000000 base as the other vendor ranges.
	 */
	public static final int SB_CKM_VENDOR_DEFINED = (int)2147483648L;
	/**
	 * Internal function codes, numbered 0 to 67 in order with no gaps. Each code is also the index
	 * of its name in PKCS11_FuncNames.
	 */
	public static final byte PKCS11_Initialize = (byte)0L;
	public static final byte PKCS11_Finalize = (byte)1L;
	public static final byte PKCS11_GetInfo = (byte)2L;
	public static final byte PKCS11_GetFunctionList = (byte)3L;
	public static final byte PKCS11_GetSlotList = (byte)4L;
	public static final byte PKCS11_GetSlotInfo = (byte)5L;
	public static final byte PKCS11_GetTokenInfo = (byte)6L;
	public static final byte PKCS11_GetMechanismList = (byte)7L;
	public static final byte PKCS11_GetMechanismInfo = (byte)8L;
	public static final byte PKCS11_InitToken = (byte)9L;
	public static final byte PKCS11_InitPIN = (byte)10L;
	public static final byte PKCS11_SetPIN = (byte)11L;
	public static final byte PKCS11_OpenSession = (byte)12L;
	public static final byte PKCS11_CloseSession = (byte)13L;
	public static final byte PKCS11_CloseAllSessions = (byte)14L;
	public static final byte PKCS11_GetSessionInfo = (byte)15L;
	public static final byte PKCS11_GetOperationState = (byte)16L;
	public static final byte PKCS11_SetOperationState = (byte)17L;
	public static final byte PKCS11_Login = (byte)18L;
	public static final byte PKCS11_Logout = (byte)19L;
	public static final byte PKCS11_CreateObject = (byte)20L;
	public static final byte PKCS11_CopyObject = (byte)21L;
	public static final byte PKCS11_DestroyObject = (byte)22L;
	public static final byte PKCS11_GetObjectSize = (byte)23L;
	public static final byte PKCS11_GetAttributeValue = (byte)24L;
	public static final byte PKCS11_SetAttributeValue = (byte)25L;
	public static final byte PKCS11_FindObjectsInit = (byte)26L;
	public static final byte PKCS11_FindObjects = (byte)27L;
	public static final byte PKCS11_FindObjectsFinal = (byte)28L;
	public static final byte PKCS11_EncryptInit = (byte)29L;
	public static final byte PKCS11_Encrypt = (byte)30L;
	public static final byte PKCS11_EncryptUpdate = (byte)31L;
	public static final byte PKCS11_EncryptFinal = (byte)32L;
	public static final byte PKCS11_DecryptInit = (byte)33L;
	public static final byte PKCS11_Decrypt = (byte)34L;
	public static final byte PKCS11_DecryptUpdate = (byte)35L;
	public static final byte PKCS11_DecryptFinal = (byte)36L;
	public static final byte PKCS11_DigestInit = (byte)37L;
	public static final byte PKCS11_Digest = (byte)38L;
	public static final byte PKCS11_DigestUpdate = (byte)39L;
	public static final byte PKCS11_DigestKey = (byte)40L;
	public static final byte PKCS11_DigestFinal = (byte)41L;
	public static final byte PKCS11_SignInit = (byte)42L;
	public static final byte PKCS11_Sign = (byte)43L;
	public static final byte PKCS11_SignUpdate = (byte)44L;
	public static final byte PKCS11_SignFinal = (byte)45L;
	public static final byte PKCS11_SignRecoverInit = (byte)46L;
	public static final byte PKCS11_SignRecover = (byte)47L;
	public static final byte PKCS11_VerifyInit = (byte)48L;
	public static final byte PKCS11_Verify = (byte)49L;
	public static final byte PKCS11_VerifyUpdate = (byte)50L;
	public static final byte PKCS11_VerifyFinal = (byte)51L;
	public static final byte PKCS11_VerifyRecoverInit = (byte)52L;
	public static final byte PKCS11_VerifyRecover = (byte)53L;
	public static final byte PKCS11_DigestEncryptUpdate = (byte)54L;
	public static final byte PKCS11_DecryptDigestUpdate = (byte)55L;
	public static final byte PKCS11_SignEncryptUpdate = (byte)56L;
	public static final byte PKCS11_DecryptVerifyUpdate = (byte)57L;
	public static final byte PKCS11_GenerateKey = (byte)58L;
	public static final byte PKCS11_GenerateKeyPair = (byte)59L;
	public static final byte PKCS11_WrapKey = (byte)60L;
	public static final byte PKCS11_UnwrapKey = (byte)61L;
	public static final byte PKCS11_DeriveKey = (byte)62L;
	public static final byte PKCS11_SeedRandom = (byte)63L;
	public static final byte PKCS11_GenerateRandom = (byte)64L;
	public static final byte PKCS11_GetFunctionStatus = (byte)65L;
	public static final byte PKCS11_CancelFunction = (byte)66L;
	public static final byte PKCS11_WaitForSlotEvent = (byte)67L;
	/**
	 * The bounds of the function codes: FIRST is 0 and LAST is 67. LAST - FIRST + 1 = 68, the
	 * length of PKCS11_FuncNames, so a loop from FUNC_FIRST to FUNC_LAST inclusive visits each
	 * slot once.
	 */
	public static final byte PKCS11_FUNC_FIRST = PKCS11_Initialize;
	public static final byte PKCS11_FUNC_LAST = PKCS11_WaitForSlotEvent;
	
	// Function names.
	public static String[] PKCS11_FuncNames = new String[68];
	
	/**
	 * Runs once when the class loads and fills PKCS11_FuncNames. The array field has no final
	 * modifier, so other code can replace it or its entries after this block runs.
	 */
	static
	{
	  // Runs before any slot is assigned. The 68 assignments below then write index 0 to 67, so
	  // after the block each slot holds a name, whatever this call leaves there.
	  system.fpc_initialize_array_unicodestring(PKCS11_FuncNames, 0);
	  // The byte code is widened with & 0xff, which maps it to 0 to 255 and never to a negative
	  // index. For the codes 0 to 67 the mask changes nothing. A code above 67 would still throw
	  // ArrayIndexOutOfBoundsException against the 68-slot array.
	  PKCS11_FuncNames[(int)PKCS11_Initialize & 0xff] = "C_Initialize";
	  PKCS11_FuncNames[(int)PKCS11_Finalize & 0xff] = "C_Finalize";
	  PKCS11_FuncNames[(int)PKCS11_GetInfo & 0xff] = "C_GetInfo";
	  PKCS11_FuncNames[(int)PKCS11_GetFunctionList & 0xff] = "C_GetFunctionList";
	  PKCS11_FuncNames[(int)PKCS11_GetSlotList & 0xff] = "C_GetSlotList";
	  PKCS11_FuncNames[(int)PKCS11_GetSlotInfo & 0xff] = "C_GetSlotInfo";
	  PKCS11_FuncNames[(int)PKCS11_GetTokenInfo & 0xff] = "C_GetTokenInfo";
	  PKCS11_FuncNames[(int)PKCS11_GetMechanismList & 0xff] = "C_GetMechanismList";
	  PKCS11_FuncNames[(int)PKCS11_GetMechanismInfo & 0xff] = "C_GetMechanismInfo";
	  PKCS11_FuncNames[(int)PKCS11_InitToken & 0xff] = "C_InitToken";
	  PKCS11_FuncNames[(int)PKCS11_InitPIN & 0xff] = "C_InitPIN";
	  PKCS11_FuncNames[(int)PKCS11_SetPIN & 0xff] = "C_SetPIN";
	  PKCS11_FuncNames[(int)PKCS11_OpenSession & 0xff] = "C_OpenSession";
	  PKCS11_FuncNames[(int)PKCS11_CloseSession & 0xff] = "C_CloseSession";
	  PKCS11_FuncNames[(int)PKCS11_CloseAllSessions & 0xff] = "C_CloseAllSessions";
	  PKCS11_FuncNames[(int)PKCS11_GetSessionInfo & 0xff] = "C_GetSessionInfo";
	  PKCS11_FuncNames[(int)PKCS11_GetOperationState & 0xff] = "C_GetOperationState";
	  PKCS11_FuncNames[(int)PKCS11_SetOperationState & 0xff] = "C_SetOperationState";
	  PKCS11_FuncNames[(int)PKCS11_Login & 0xff] = "C_Login";
	  PKCS11_FuncNames[(int)PKCS11_Logout & 0xff] = "C_Logout";
	  PKCS11_FuncNames[(int)PKCS11_CreateObject & 0xff] = "C_CreateObject";
	  PKCS11_FuncNames[(int)PKCS11_CopyObject & 0xff] = "C_CopyObject";
	  PKCS11_FuncNames[(int)PKCS11_DestroyObject & 0xff] = "C_DestroyObject";
	  PKCS11_FuncNames[(int)PKCS11_GetObjectSize & 0xff] = "C_GetObjectSize";
	  PKCS11_FuncNames[(int)PKCS11_GetAttributeValue & 0xff] = "C_GetAttributeValue";
	  PKCS11_FuncNames[(int)PKCS11_SetAttributeValue & 0xff] = "C_SetAttributeValue";
	  PKCS11_FuncNames[(int)PKCS11_FindObjectsInit & 0xff] = "C_FindObjectsInit";
	  PKCS11_FuncNames[(int)PKCS11_FindObjects & 0xff] = "C_FindObjects";
	  PKCS11_FuncNames[(int)PKCS11_FindObjectsFinal & 0xff] = "C_FindObjectsFinal";
	  PKCS11_FuncNames[(int)PKCS11_EncryptInit & 0xff] = "C_EncryptInit";
	  PKCS11_FuncNames[(int)PKCS11_Encrypt & 0xff] = "C_Encrypt";
	  PKCS11_FuncNames[(int)PKCS11_EncryptUpdate & 0xff] = "C_EncryptUpdate";
	  PKCS11_FuncNames[(int)PKCS11_EncryptFinal & 0xff] = "C_EncryptFinal";
	  PKCS11_FuncNames[(int)PKCS11_DecryptInit & 0xff] = "C_DecryptInit";
	  PKCS11_FuncNames[(int)PKCS11_Decrypt & 0xff] = "C_Decrypt";
	  PKCS11_FuncNames[(int)PKCS11_DecryptUpdate & 0xff] = "C_DecryptUpdate";
	  PKCS11_FuncNames[(int)PKCS11_DecryptFinal & 0xff] = "C_DecryptFinal";
	  PKCS11_FuncNames[(int)PKCS11_DigestInit & 0xff] = "C_DigestInit";
	  PKCS11_FuncNames[(int)PKCS11_Digest & 0xff] = "C_Digest";
	  PKCS11_FuncNames[(int)PKCS11_DigestUpdate & 0xff] = "C_DigestUpdate";
	  PKCS11_FuncNames[(int)PKCS11_DigestKey & 0xff] = "C_DigestKey";
	  PKCS11_FuncNames[(int)PKCS11_DigestFinal & 0xff] = "C_DigestFinal";
	  PKCS11_FuncNames[(int)PKCS11_SignInit & 0xff] = "C_SignInit";
	  PKCS11_FuncNames[(int)PKCS11_Sign & 0xff] = "C_Sign";
	  PKCS11_FuncNames[(int)PKCS11_SignUpdate & 0xff] = "C_SignUpdate";
	  PKCS11_FuncNames[(int)PKCS11_SignFinal & 0xff] = "C_SignFinal";
	  PKCS11_FuncNames[(int)PKCS11_SignRecoverInit & 0xff] = "C_SignRecoverInit";
	  PKCS11_FuncNames[(int)PKCS11_SignRecover & 0xff] = "C_SignRecover";
	  PKCS11_FuncNames[(int)PKCS11_VerifyInit & 0xff] = "C_VerifyInit";
	  PKCS11_FuncNames[(int)PKCS11_Verify & 0xff] = "C_Verify";
	  PKCS11_FuncNames[(int)PKCS11_VerifyUpdate & 0xff] = "C_VerifyUpdate";
	  PKCS11_FuncNames[(int)PKCS11_VerifyFinal & 0xff] = "C_VerifyFinal";
	  PKCS11_FuncNames[(int)PKCS11_VerifyRecoverInit & 0xff] = "C_VerifyRecoverInit";
	  PKCS11_FuncNames[(int)PKCS11_VerifyRecover & 0xff] = "C_VerifyRecover";
	  PKCS11_FuncNames[(int)PKCS11_DigestEncryptUpdate & 0xff] = "C_DigestEncryptUpdate";
	  PKCS11_FuncNames[(int)PKCS11_DecryptDigestUpdate & 0xff] = "C_DecryptDigestUpdate";
	  PKCS11_FuncNames[(int)PKCS11_SignEncryptUpdate & 0xff] = "C_SignEncryptUpdate";
	  PKCS11_FuncNames[(int)PKCS11_DecryptVerifyUpdate & 0xff] = "C_DecryptVerifyUpdate";
	  PKCS11_FuncNames[(int)PKCS11_GenerateKey & 0xff] = "C_GenerateKey";
	  PKCS11_FuncNames[(int)PKCS11_GenerateKeyPair & 0xff] = "C_GenerateKeyPair";
	  PKCS11_FuncNames[(int)PKCS11_WrapKey & 0xff] = "C_WrapKey";
	  PKCS11_FuncNames[(int)PKCS11_UnwrapKey & 0xff] = "C_UnwrapKey";
	  PKCS11_FuncNames[(int)PKCS11_DeriveKey & 0xff] = "C_DeriveKey";
	  PKCS11_FuncNames[(int)PKCS11_SeedRandom & 0xff] = "C_SeedRandom";
	  PKCS11_FuncNames[(int)PKCS11_GenerateRandom & 0xff] = "C_GenerateRandom";
	  PKCS11_FuncNames[(int)PKCS11_GetFunctionStatus & 0xff] = "C_GetFunctionStatus";
	  PKCS11_FuncNames[(int)PKCS11_CancelFunction & 0xff] = "C_CancelFunction";
	  // Index 67 (PKCS11_FUNC_LAST) is the last slot, so this assignment completes the table.
	  PKCS11_FuncNames[(int)PKCS11_WaitForSlotEvent & 0xff] = "C_WaitForSlotEvent";
	}
	
	/**
	 * A private static hook with an empty body. Calling it releases nothing and leaves
	 * PKCS11_FuncNames as it is.
	 */
	private static final void SBPKCS11COMMON_$$_finalize_implicit()
	{
	}
}
