/*
 * Holds the shared numbers, protocol name strings and lookup tables used by the SSH code in this
 * package. These include SSH1 and SSH2 message numbers, session and authentication states, error
 * and disconnect codes, key file markers, and algorithm identifiers. The SSH_EA_*, SSH_MA_*,
 * SSH_CA_*, SSH_KEX_* and SSH_PK_* numbers also serve as indexes into the name and size arrays
 * that the static block fills, so a number and its table slot must be changed together.
 * internalFinalize resets the shared byte buffers. getSSHPacketNameByCode turns an SSH2 message
 * number into a readable name.
 */
package obnorix.SSHCommon;

import obnorix.Base.TByteArrayConst;

/**
 * The class is final and has only static members. Static final primitives and String literals are
 * compile-time constants that Java inlines into callers, so reading them does not run the static
 * block. That block runs on first access to a non-constant field such as SSH2CipherStrings, or on
 * a call to either static method. The arrays and TByteArrayConst fields are public and not final,
 * so any code can replace them or change their contents, and every thread sees the same instances.
 */
public final class SBSSHConstants {



	/**
	 * SSH_CONN_INTERNAL_TYPE_SHELL is 3, the same value as SSH1_SESS_TYPE_NONE.
	 * SSH_CONN_INTERNAL_TYPE_COMMAND shares 2 with SSH1_SESS_TYPE_COMMAND, while
	 * SSH1_SESS_TYPE_SHELL is 1. Values from these two families can only be compared within their
	 * own family.
	 */
	public static final byte SSH_CONN_INTERNAL_TYPE_SHELL = 3;

	public static final byte SSH_CONN_INTERNAL_TYPE_COMMAND = 2;


	static final String RSA_ID_SPACE_STR = "ssh-rsa "; // ssh-rsa <space>

	static final String DSS_ID_SPACE_STR = "";

	/**
	 * Public, mutable shared array. internalFinalize replaces it with a zero-length array, so
	 * after that call readers see length 0 instead of null.
	 */
	public static byte[] DSS_ID_SPACE;

	static final String SSH_CONST_BUF_KEEPALIVE_STR = "";

	static final String SSH_CONST_BUF_DIRECT_TCPIP_STR = "";

	/**
	 * SSH1 message numbers are a separate number space from the SSH2_MSG_* codes; for example,
	 * SSH1_MSG_IGNORE is 32 while SSH2_MSG_IGNORE is 2. getSSHPacketNameByCode only knows SSH2
	 * names. Passing it SSH1_MSG_SUCCESS (14) yields the unknown placeholder, and passing
	 * SSH1_MSG_EXIT_STATUS (20) yields "SSH2_MSG_KEXINIT".
	 */
	public static final byte SSH1_MSG_SUCCESS = 14;

	public static final byte SSH1_MSG_FAILURE = 15;

	/**
	 * This name and the other request, service and method names are SSH protocol strings. Peers
	 * compare them as exact, case-sensitive bytes, so an extra letter, a space or a case change
	 * means the name no longer matches the one the protocol defines.
	 */
	static final String SSH_CONST_BUF_CANCEL_TCPIP_FORWARD_STR = "cancel-tcpip-forward";

	static final String SSH_CONST_BUF_GSSAPI_KEYEX_STR = "gssapi-keyex"; // gssapi-keyex

	static final String SSH_CONST_BUF_GSSAPI_WITH_MIC_STR = "gssapi-with-mic"; // auth method

	/**
	 * Replies to SSH2_MSG_GLOBAL_REQUEST (80) use the next two numbers: 81 for success and 82 for
	 * failure.
	 */
	public static final byte SSH2_MSG_REQUEST_FAILURE = 82;

	public static final byte SSH2_MSG_REQUEST_SUCCESS = 81;

	static final String SSH_CONST_BUF_HOSTBASED_STR = "hostbased"; // hostbased

	public static final byte SSH1_MSG_USER = 4;

	/**
	 * Paired by name with RSA_ID_SPACE_STR, whose text keeps a trailing space. Like the other
	 * byte[] fields here, internalFinalize sets it to a zero-length array.
	 */
	public static byte[] RSA_ID_SPACE;

	public static final byte SSH1_MSG_PUBLIC_KEY = 2;

	public static final byte SSH1_MSG_DISCONNECT = 1;

	public static final byte SSH1_MSG_NONE = 0;

	public static final byte SSH1_MSG_EXIT_STATUS = 20;

	public static final byte SSH1_MSG_IGNORE = 32;

	public static final byte SSH1_MSG_SESSION_KEY = 3;

	public static final byte SSH1_MSG_STDIN_DATA = 16;

	public static final byte SSH1_MSG_STDOUT_DATA = 17;

	public static final byte SSH1_MSG_STDERR_DATA = 18;

	/**
	 * SSH1 authentication method numbers run from 1 to 6 and are plain enumerated values. They are
	 * not the SSH_AUTH_TYPE_* bit flags further down, where password is 4 rather than 3.
	 */
	public static final byte SSH1_AUTH_KERBEROS = 6;

	public static final byte SSH1_AUTH_PASSWORD = 3;

	public static final byte SSH1_AUTH_RSA = 2;

	public static final byte SSH1_AUTH_RHOSTS = 1;

	public static final byte SSH1_AUTH_TIS = 5;

	public static final byte SSH1_AUTH_RHOSTS_RSA = 4;

	public static final byte SSH1_MSG_CHANNEL_CLOSE = 24;

	public static final byte SSH1_MSG_WINDOW_SIZE = 11;

	public static final byte SSH1_MSG_EXEC_CMD = 13;

	public static final byte SSH1_MSG_EXEC_SHELL = 12;

	/**
	 * Shared mutable marker buffer. internalFinalize replaces it, BEGIN_MARKER and
	 * BEGIN_MARKER_PEM with zero-length arrays.
	 */
	public static byte[] SSH_COM_MARKER;

	static final String SSH_COM_MARKER_STR = "";

	// Secsh key markers
	public static byte[] BEGIN_MARKER;

	static final String BEGIN_MARKER_STR = "";

	public static byte[] BEGIN_MARKER_PEM;

	static final String BEGIN_MARKER_PEM_STR = "";

	public static final byte SSH1_MSG_CHANNEL_CLOSE_CONFIRMATION = 25;

	/**
	 * The SSH2_CONN_INTERNAL_STATE_* values are declared out of order. Together they take every
	 * number from 0 (BEFORE) to 11 (BOUND_X_REQUEST_SENT) exactly once, so each state has its own
	 * byte value and a plain equality test tells any two apart.
	 */
	public static final byte SSH2_CONN_INTERNAL_STATE_X_REQUEST_SENT = 10;

	public static final byte SSH2_CONN_INTERNAL_STATE_SHELL_STARTED = 7;

	public static final byte SSH2_CONN_INTERNAL_STATE_PTY_ALLOCATED = 3;

	public static final byte SSH2_CONN_INTERNAL_STATE_BOUND_X_REQUEST_SENT = 11;

	public static final byte SSH2_CONN_INTERNAL_STATE_BEFORE = 0;

	/**
	 * Authentication states use 1 to 4, with none set to 0. They are a separate family from the
	 * SSH_AUTH_TYPE_* flags: PK and PUBLICKEY are both 2, and PASSWORD is 4 in both, but HOSTBASED
	 * is 3 here and 8 there. A state must never be used as an auth-type mask.
	 */
	public static final byte SSH2_AUTH_STATE_PASSWORD = 4;

	public static final byte SSH2_AUTH_STATE_HOSTBASED = 3;

	public static final byte SSH2_AUTH_STATE_PK = 2;

	public static final byte SSH2_AUTH_STATE_NONE = 1;

	public static final byte SSH2_CONN_INTERNAL_STATE_EXEC_REQUEST_SENT = 8;

	public static final byte SSH2_CONN_INTERNAL_STATE_SHELL_REQUEST_SENT = 6;

	public static final byte SSH2_CONN_INTERNAL_STATE_ENVIRONMENT_PASSED = 5;

	public static final byte SSH2_CONN_INTERNAL_STATE_PTY_REQUEST_SENT = 2;

	public static final byte SSH2_CONN_INTERNAL_STATE_SUBSYSTEM_REQUEST_SENT = 9;

	public static final byte SSH2_CONN_INTERNAL_STATE_SESSION_OPENED = 1;

	public static final byte SSH2_CONN_INTERNAL_STATE_ENVIRONMENT_SENT = 4;

	public static final byte SSH2_CONN_INTERNAL_TYPE_SESSION = 1;

	public static final byte SSH2_CONN_INTERNAL_TYPE_NONE = 0;

	/**
	 * Public key file markers have four dashes and one space on each side of the text, as in the
	 * SSH public key file format. A line must carry exactly these characters, with no other
	 * spacing or dash count, to equal the marker.
	 */
	static final String SSHKEY_BEGIN_MARKER_STR = "---- BEGIN SSH2 PUBLIC KEY ----";

	static final String SSHKEY_END_MARKER_STR = "---- END SSH2 PUBLIC KEY ----";

	static final String SSHKEY_PREFIX_RSA_STR = "";

	static final String SSHKEY_PREFIX_DSS_STR = "";


	static final String SSHKEY_PREFIX_ECDSA_STR = "";


	static final String SSHKEY_PREFIX_ECDSA_CURVE25519_STR = "";

	static final String SSHKEY_PREFIX_ED25519_STR = "";

	static final String SSHKEY_PREFIX_ED448_STR = "";

	/**
	 * The private-key markers differ from the public ones only after "SSH2 ". A line that starts
	 * with "---- BEGIN SSH2" is therefore not told apart from the public marker until the rest of
	 * the line is compared.
	 */
	static final String SSHKEY_PRIVATE_BEGIN_MARKER_STR = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";

	static final String SSHKEY_PRIVATE_END_MARKER_STR = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";

	/**
	 * Header tags keep the trailing colon and space, so the value starts right after the tag. For
	 * the line "Comment: abc", the tag is 9 characters long and the value "abc" starts at index 9.
	 * PUTTYKEY_FIELD_COMMENT_STR holds the same text.
	 */
	public static final String SSHKEY_HEADER_COMMENT = "Comment: ";

	public static final int SSHCOMKEY_ORIG_MAGIC = -335974593;

	public static final String SSHKEY_HEADER_SUBJECT = "Subject: ";

	/**
	 * Both identifiers are 23 characters, including the trailing space, and differ only in the
	 * digit at index 20. That single character is enough to tell the version 2 form from the
	 * version 3 form.
	 */
	static final String PUTTYKEY_ID_V2_STR = "PuTTY-User-Key-File-2: ";

	static final String PUTTYKEY_ID_V3_STR = "PuTTY-User-Key-File-3: ";

	/**
	 * The encryption field value is either none or aes256-cbc. The second is the same text as
	 * SSH2CipherStrings[5], the name for SSH_EA_AES256.
	 */
	static final String PUTTYKEY_ENCRYPTION_NONE_STR = "none";

	static final String PUTTYKEY_ENCRYPTION_AES_STR = "aes256-cbc";

	static final String PUTTYKEY_ALG_RSA_STR = "ssh-rsa";

	static final String PUTTYKEY_ALG_ED25519_STR = "ssh-ed25519";

	static final String PUTTYKEY_ALG_DSS_STR = "";

	static final String PUTTYKEY_ALG_ECDSA_STR = "";

	static final String PUTTYKEY_MAC_BEGIN_STR = "putty-private-key-file-mac-key";

	/**
	 * Field names end in a colon and a space, like the header tags above, so each value starts
	 * right after the name. The four Argon2 names sit beside the Key-Derivation name.
	 */
	static final String PUTTYKEY_FIELD_ENCRYPTION_STR = "Encryption: ";

	static final String PUTTYKEY_FIELD_COMMENT_STR = "Comment: ";

	static final String PUTTYKEY_FIELD_PUBLICLINES_STR = "Public-Lines: ";

	static final String PUTTYKEY_FIELD_PRIVATELINES_STR = "Private-Lines: ";

	static final String PUTTYKEY_FIELD_PRIVATEMAC_STR = "Private-MAC: ";

	static final String PUTTYKEY_FIELD_KEYDERIVE_STR = "Key-Derivation: ";

	static final String PUTTYKEY_FIELD_ARGON2MEMORY_STR = "Argon2-Memory: ";

	static final String PUTTYKEY_FIELD_ARGON2PASSES_STR = "Argon2-Passes: ";

	static final String PUTTYKEY_FIELD_ARGON2PARALLELISM_STR = "Argon2-Parallelism: ";

	static final String PUTTYKEY_FIELD_ARGON2SALT_STR = "Argon2-Salt: ";

	/**
	 * The text ends with a newline, so a match compares 32 characters: 31 of text plus the line
	 * break. A line whose trailing newline has been stripped does not equal this constant.
	 */
	static final String SSH1KEY_BEGIN_STR = "SSH PRIVATE KEY FILE FORMAT 1.1\n";

	/**
	 * The DSS prefix string stops after "{dsa-nist-sha1}}". SSHCOMKEY_DSS_ID_STR instead continues
	 * with ",dh{plain}}", so the two strings differ from the character after "sha1}" onward and
	 * are not prefixes of one another.
	 */
	static final String SSHCOMKEY_SSHKEY_PREFIX_DSS_STR = "dl-modp{sign{dsa-nist-sha1}}";

	/**
	 * The two RSA identifiers are the same up to "encrypt{rsa-pkcs1". They end in "v2-oaep}}" and
	 * "-none}}" respectively, so a check that accepts either form must compare against both
	 * constants.
	 */
	static final String SSHCOMKEY_RSA_ID_STR = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}";

	static final String SSHCOMKEY_RSA_ID2_STR = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1-none}}";

	static final String SSHCOMKEY_DSS_ID_STR = "dl-modp{sign{dsa-nist-sha1},dh{plain}}";

	static final String SSHCOMKEY_NONE_ID_STR = "none";

	static final String SSHCOMKEY_DESEDE_ID_STR = "";

	/**
	 * getSSHPacketNameByCode has a case for 4 but none for 7. An EXT_INFO number is therefore
	 * rendered as the unknown placeholder.
	 */
	public static final byte SSH2_MSG_DEBUG = 4;

	public static final byte SSH2_MSG_EXT_INFO = 7;

	public static final byte SSH1_MSG_PORT_OPEN = 29;

	public static final byte SSH2_HASH_ALG_SHA1 = 1;

	static final String ASN_SHA1_ID_STR = "";

	public static final byte SSH1_MSG_X11_OPEN = 27;

	public static final byte SSH1_MSG_X11_REQUEST_FORWARDING = 34;

	public static final byte SSH1_MSG_AUTH_TIS_CHALLENGE = 40;

	public static final byte SSH1_MSG_DEBUG = 36;

	public static final byte SSH1_MSG_AGENT_OPEN = 31;

	public static final byte SSH1_MSG_AUTH_RSA_CHALLENGE = 7;

	public static final byte SSH1_MSG_AUTH_RSA = 6;

	public static final byte SSH1_MSG_AUTH_TIS = 39;

	public static final byte SSH1_MSG_AUTH_RHOSTS_RSA = 35;

	public static final byte SSH1_MSG_AUTH_TIS_RESPONSE = 41;

	public static final byte SSH1_MSG_PORT_FORWARD_REQUEST = 28;

	public static final byte SSH1_MSG_AGENT_REQUEST_FORWARDING = 30;

	public static final byte SSH1_MSG_CHANNEL_DATA = 23;

	public static final byte SSH1_MSG_CHANNEL_OPEN_FAILURE = 22;

	public static final byte SSH1_MSG_CHANNEL_OPEN_CONFIRMATION = 21;

	public static final byte SSH1_MSG_EOF = 19;

	public static final byte SSH1_MSG_REQUEST_COMPRESSION = 37;

	public static final byte SSH1_MSG_EXIT_CONFIRMATION = 33;

	public static final byte SSH1_SESS_TYPE_NONE = 3;

	/**
	 * These texts are public static final Strings, so callers inline them at compile time. A
	 * change to the wording only reaches code that is recompiled against this class.
	 */
	public static final String SBadCertificate = "Bad certificate";

	public static final String SForbidden = "Forbidden";

	public static final String SCannotInitializeObfuscation = "Cannot initialize obfuscation";

	public static final String SDisconnectAuthenticationFailed = "Authentication failed";

	public static final String SInvalidTunnelType = "Invalid tunnel type";

	public static final String SInvalidSize = "Invalid size";

	public static final String SDisconnectConnectionClosed = "Connection closed";

	public static final String SDisconnectInternalError = "Internal error";

	public static final String SCertAlgDoesNotMatchSSH = "Certificate algorithm does not match the negotiated one";

	public static final String SInternalUsedException = "Internally used and handled exception. Please ignore.";

	public static final String SDisconnectInvalidChannelID = "Invalid channel ID";

	public static final String SOnKeyValidateNotAssigned = "OnKeyValidate event handler is not assigned to the event";

	public static final String SDisconnectInvalidMAC = "Invalid MAC";

	public static final String SNullArgument = "Listing argument shouldn't be equal to null";

	public static final String SDisconnectInvalidPacket = "Invalid packet";

	public static final String SDisconnectHostKeyNotVerifiable = "Host key not verifiable";

	public static final String SDisconnectInvalidRSAChallenge = "Invalid RSA challenge";

	public static final String SDisconnectBadService = "Bad service id";

	public static final String SDisconnectInvalidPacketSize = "Invalid packet size";

	static final String SSH_CONST_BUF_FORWARDED_TCPIP_STR = "forwarded-tcpip";

	public static final String SDisconnectUnsupportedAuthType = "Unsupported AUTH type";

	public static final String SDisconnectKeyExchangeFailed = "Key exchange failed";

	public static final String SDisconnectUnsupportedCipher = "Unsupported cipher";

	public static final String SDisconnectNoMoreAuthMethodsAvailable = "No more authentication methods available";

	public static final String SDisconnectInvalidCRC = "Invalid CRC checksum";

	public static final String SDisconnectInvalidPacketType = "Invalid packet type";

	/**
	 * The value 60 is shared by PASSWD_CHANGEREQ, PK_OK and INFO_REQUEST, because SSH2 reuses the
	 * numbers from 60 upward for each authentication method. The meaning depends on which method
	 * request is outstanding, so a switch on 60 alone cannot tell these messages apart.
	 */
	public static final byte SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ = 60;

	public static final byte SSH2_MSG_USERAUTH_PK_OK = 60;

	/**
	 * COMPR_BUFFER_SIZE and OUT_BUFFER_SIZE hold the same value, 132072. IN_BUFFER_SIZE holds
	 * 263168. Editing one of the two equal sizes leaves them different.
	 */
	public static final int COMPR_BUFFER_SIZE = 132072;

	public static final byte SSH2_MSG_USERAUTH_BANNER = 53;

	public static final int IN_BUFFER_SIZE = 263168;

	public static final byte SSH2_MSG_USERAUTH_FAILURE = 51;

	public static final byte SSH2_MSG_USERAUTH_SUCCESS = 52;

	/**
	 * Each SSH_AUTH_TYPE_* value is a distinct power of two (1, 2, 4, 8, 16, 128), so any set of
	 * types fits in one short as a bit mask. For example, PUBLICKEY | PASSWORD is 2 | 4 = 6, and 6
	 * & SSH_AUTH_TYPE_KEYBOARD is 0.
	 */
	public static final short SSH_AUTH_TYPE_KEYBOARD = 16;

	public static final byte SSH2_MSG_USERAUTH_INFO_RESPONSE = 61;

	public static final byte SSH2_MSG_USERAUTH_INFO_REQUEST = 60;

	public static final short SSH_AUTH_TYPE_PASSWORD = 4;

	public static final short SSH_AUTH_TYPE_PUBLICKEYAGENT = 128;

	public static final short SSH_AUTH_TYPE_PUBLICKEY = 2;

	public static final short SSH_AUTH_TYPE_HOSTBASED = 8;

	public static final short SSH_AUTH_TYPE_RHOSTS = 1;

	public static final int OUT_BUFFER_SIZE = 132072;

	public static final byte IDENTIFICATION_STRING_SIZE = -1;

	public static final short SB_SSH_MAX_CERT_COUNT = 1000;

	public static final byte SSH2_MSG_USERAUTH_REQUEST = 50;

	public static final short SB_SSH_MAX_CERT_LENGTH = -32768;

	public static final byte SSH1_MSG_REQUEST_PTY = 10;

	/**
	 * The reference uses the class name, so Java accepts it even though SSH_CA_ZLIB_DELAYED is
	 * declared two lines later. Because both are constant expressions, SSH_CA_LAST folds to 2.
	 * SSH_CA_FIRST..SSH_CA_LAST, 0 to 2, covers all three entries of SSH2CompStrings.
	 */
	public static final short SSH_CA_LAST = SBSSHConstants.SSH_CA_ZLIB_DELAYED;

	public static final short SSH_CA_ZLIB_DELAYED = 2;

	public static final short SSH_CA_ZLIB = 1;

	/**
	 * SSH1 cipher numbers form their own small space: none is 0 here, while the SSH2 table uses
	 * SSH_EA_NONE = 14. Numbers from one family cannot index the other family's tables.
	 */
	public static final byte SSH1_CIPHER_NONE = 0;

	public static final byte SSH1_CIPHER_3DES = 3;

	public static final byte SSH1_CIPHER_BLOWFISH = 6;

	public static final byte SSH1_CIPHER_IDEA = 1;

	public static final byte SSH1_CIPHER_DES = 2;

	public static final byte SSH1_CIPHER_RC4 = 5;

	public static final byte SSH1_MSG_AUTH_RHOSTS = 5;

	public static final short SB_SSH_MAX_OCSP_LENGTH = -32768;

	public static final byte SSH2_MSG_GLOBAL_REQUEST = 80;

	/**
	 * The value 31 is also SSH2_MSG_KEX_DH_GEX_GROUP, SSH2_MSG_KEXDH_REPLY and
	 * SSH2_MSG_KEXRSA_SECRET. The negotiated key exchange method decides which meaning applies.
	 */
	public static final byte SSH2_MSG_KEX_ECDH_REPLY = 31;

	public static final byte SSH2_MSG_CHANNEL_WINDOW_ADJUST = 93;

	static final String SSH_CONST_BUF_ENV_STR = "env";

	static final String SSH_CONST_BUF_EXEC_STR = "exec";

	static final String SSH_CONST_BUF_EXIT_STATUS_STR = "exit-status";

	static final String SSH_CONST_BUF_EXIT_SIGNAL_STR = "exit-signal";

	public static final byte SSH1_SESS_TYPE_COMMAND = 2;

	public static final byte SSH1_SESS_TYPE_SHELL = 1;

	public static final byte SSH1_MSG_AUTH_RSA_RESPONSE = 8;

	public static final short SSH_CA_FIRST = SBSSHConstants.SSH_CA_NONE;

	public static final byte SSH1_MSG_AUTH_PASSWORD = 9;

	public static final byte SSH2_MSG_KEX_DH_GEX_REQUEST = 34;

	/**
	 * An identification line starts with "SSH-", then the protocol version, then a hyphen.
	 * "SSH-2.0-" is SSH_IDENTIFIER_STR followed by SSH_CONST_BUF_VERSION_STR_200_STR and "-". The
	 * software name follows the final hyphen.
	 */
	static final String SSH_15_IDENTIFIER_STR = "SSH-1.5-";

	static final String SSH_20_IDENTIFIER_STR = "SSH-2.0-";

	public static final byte SSH2_MSG_CHANNEL_OPEN = 90;

	public static final byte SSH2_MSG_DISCONNECT = 1;

	public static final byte SSH2_MSG_CHANNEL_FAILURE = 100;

	public static final byte SSH2_MSG_KEXINIT = 20;

	public static final byte SSH2_MSG_KEX_DH_GEX_GROUP = 31;

	public static final byte SSH2_MSG_CHANNEL_REQUEST = 98;

	public static final byte SSH2_MSG_CHANNEL_SUCCESS = 99;

	public static final byte SSH2_MSG_SERVICE_ACCEPT = 6;

	public static final byte SSH2_MSG_KEX_DH_GEX_REPLY = 33;

	public static final byte SSH2_MSG_CHANNEL_EXTENDED_DATA = 95;

	public static final byte SSH2_MSG_CHANNEL_CLOSE = 97;

	public static final byte SSH2_MSG_SERVICE_REQUEST = 5;

	/**
	 * The values 30, 31 and 32 are each reused by several key exchange methods: DH, RSA, ECDH and
	 * group exchange. Code that receives one of them must first know which method was negotiated
	 * to decode the message.
	 */
	public static final byte SSH2_MSG_KEXDH_REPLY = 31;

	public static final byte SSH2_MSG_KEXDH_INIT = 30;

	public static final byte SSH2_MSG_KEXRSA_PUBKEY = 30;

	public static final byte SSH2_MSG_KEXRSA_SECRET = 31;

	public static final byte SSH2_MSG_KEXRSA_DONE = 32;

	public static final byte SSH2_MSG_CHANNEL_EOF = 96;

	public static final byte SSH2_MSG_KEX_DH_GEX_INIT = 32;

	public static final byte SSH2_MSG_KEX_ECDH_INIT = 30;

	public static final byte SSH2_MSG_UNIMPLEMENTED = 3;

	public static final byte SSH2_MSG_NEWKEYS = 21;

	public static final byte SSH2_MSG_IGNORE = 2;

	public static final byte SSH2_MSG_CHANNEL_DATA = 94;

	public static final byte SSH2_MSG_CHANNEL_OPEN_FAILURE = 92;

	public static final byte SSH2_MSG_CHANNEL_OPEN_CONFIRMATION = 91;

	public static final int ERROR_SSH_CONNECTION_CANCELLED_BY_USER = 501;

	public static final int ERROR_SSH_UNSUPPORTED_CIPHER = 7;

	public static final int ERROR_SSH_UNSUPPORTED_AUTH_TYPE = 8;

	/**
	 * The disconnect-related errors from 101 to 115 equal 100 plus the matching SSH_DISCONNECT_*
	 * reason. For example, KEY_EXCHANGE_FAILED is 103 = 100 + 3, and ILLEGAL_USERNAME is 115 = 100
	 * + 15. 104 is absent, in line with reason 4 being reserved.
	 */
	public static final int ERROR_SSH_HOST_NOT_ALLOWED_TO_CONNECT = 101;

	public static final int ERROR_SSH_AUTHENTICATION_FAILED = 10;

	public static final int ERROR_SSH_FORWARD_DISALLOWED = 502;

	public static final int ERROR_SSH_APPLICATION_CLOSED = 111;

	public static final int ERROR_SSH_AUTH_CANCELLED_BY_USER = 113;

	public static final int ERROR_SSH_INVALID_RSA_CHALLENGE = 9;

	public static final int ERROR_SSH_ILLEGAL_USERNAME = 115;

	public static final int ERROR_SSH_KEY_EXCHANGE_FAILED = 103;

	public static final int ERROR_SSH_GSSKEX_SERVER_ERROR_MESSAGE = 601;

	public static final int ERROR_SSH_CONNECTION_LOST = 110;

	public static final int ERROR_SSH_PROTOCOL_ERROR = 102;

	public static final int ERROR_SSH_TOO_MANY_CONNECTIONS = 112;

	public static final int ERROR_SSH_SERVICE_NOT_AVAILABLE = 107;

	public static final int ERROR_SSH_COMPRESSION_ERROR = 106;

	public static final int ERROR_SSH_INVALID_MESSAGE_CODE = 3;

	public static final int ERROR_SSH_NOT_CONNECTED = 222;

	public static final int ERROR_SSH_INVALID_MAC = 105;

	public static final int ERROR_SSH_INVALID_PACKET_SIZE = 11;

	public static final short SSH_CA_NONE = 0;

	public static final int ERROR_SSH_INVALID_PACKET_TYPE = 5;

	public static final int ERROR_SSH_HOST_KEY_NOT_VERIFIABLE = 109;

	public static final int ERROR_SSH_INVALID_IDENTIFICATION_STRING = 1;

	public static final int ERROR_SSH_INTERNAL_ERROR = 200;

	public static final int ERROR_SSH_INVALID_PACKET = 6;

	public static final int ERROR_SSH_PROTOCOL_VERSION_NOT_SUPPORTED = 108;

	public static final int ERROR_SSH_NO_MORE_AUTH_METHODS_AVAILABLE = 114;

	public static final int ERROR_SSH_INVALID_VERSION = 2;

	public static final int ERROR_SSH_GSSAPI_SERVER_ERROR_MESSAGE = 603;

	public static final int ERROR_SSH_INVALID_CRC = 4;

	public static final int ERROR_SSH_ONKEYVALIDATE_NOT_ASSIGNED = 503;

	// SSH protocol constants: algorithm identifiers, identifier strings, error codes and lookup tables.
	public static final int SSH_TUNNEL_ERROR_ALREADY_CONNECTED = 700;
	/**
	 * These tunnel errors take consecutive numbers from 700 to 705. They are a different set from
	 * the SSH_TUNNEL_ERROR_* values 1 to 4 further down, even though both sets share the prefix.
	 */
	public static final int SSH_TUNNEL_ERROR_NOT_BOUND_TO_SSH_CLASS = 701;
	public static final int SSH_TUNNEL_ERROR_SSH_NOT_CONNECTED = 702;
	public static final int SSH_TUNNEL_ERROR_UNSUPPORTED_BY_SSH_VERSION = 703;
	public static final int SSH_TUNNEL_ERROR_UNSUPPORTED_ACTION = 704;
	public static final int SSH_TUNNEL_ERROR_OPEN_FAILED = 705;

	// Disconnect codes
	public static final byte SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT = 1;
	/**
	 * Reason codes 1 to 15 are the disconnect reasons of the SSH transport protocol and are sent
	 * on the wire in SSH2_MSG_DISCONNECT. Code 4 is reserved.
	 */
	public static final byte SSH_DISCONNECT_PROTOCOL_ERROR = 2;
	public static final byte SSH_DISCONNECT_KEY_EXCHANGE_FAILED = 3;
	public static final byte SSH_DISCONNECT_RESERVED = 4;
	public static final byte SSH_DISCONNECT_MAC_ERROR = 5;
	public static final byte SSH_DISCONNECT_COMPRESSION_ERROR = 6;
	public static final byte SSH_DISCONNECT_SERVICE_NOT_AVAILABLE = 7;
	public static final byte SSH_DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED = 8;
	public static final byte SSH_DISCONNECT_HOST_KEY_NOT_VERIFIABLE = 9;
	public static final byte SSH_DISCONNECT_CONNECTION_LOST = 10;
	public static final byte SSH_DISCONNECT_BY_APPLICATION = 11;
	public static final byte SSH_DISCONNECT_TOO_MANY_CONNECTIONS = 12;
      public static final byte SSH_DISCONNECT_AUTH_CANCELLED_BY_USER = 13;
      public static final byte SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE = 14;
      public static final byte SSH_DISCONNECT_ILLEGAL_USER_NAME = 15;

    // SSH special identifiers
    static final String SSH_IDENTIFIER_STR = "SSH-";

    /**
     * Authentication method names are sent as-is in user-authentication requests, so they must
     * stay lowercase and hyphenated exactly as written.
     */
    static final String SSH_CONST_BUF_KEYBOARD_INTERACTIVE_STR = "keyboard-interactive";

    static final String SSH_CONST_BUF_PASSWORD_STR = "password";
    static final String SSH_CONST_BUF_PUBLICKEY_STR = "publickey";
    static final String SSH_CONST_BUF_SHELL_STR = "shell";

    static final String SSH_CONST_BUF_SSH_USERAUTH_STR = "ssh-userauth";

    // Extended data flags
    public static final byte SSH_EXTENDED_DATA_STDERR = 1;

	/**
     * First ECDH key exchange identifier.
     */
    public static final short SSH_KEX_ECDH_FIRST = 6;
    /**
     * Specifies ECDH with 256-bit curve over integers Mod (2^256-2^224+2^192+2^96-1).
     */
    public static final short SSH_KEX_ECDH_NIST_P256 = 6;
    /**
     * Specifies ECDH with 384-bit curve over integers Mod (2^384-2^128-2^96+2^32-1).
     */
    public static final short SSH_KEX_ECDH_NIST_P384 = 7;
    /**
     * Specifies ECDH with 521-bit curve over integers Mod (2^521-1).
     */
    public static final short SSH_KEX_ECDH_NIST_P521 = 8;
    /**
     * Specifies ECDH with binary 163-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_K163 = 9;
    /**
     * Specifies ECDH with 192-bit curve over integers Mod (2^192-2^64-1).
     */
    public static final short SSH_KEX_ECDH_NIST_P192 = 10;
    /**
     * Specifies ECDH with 224-bit curve over integers Mod 2^224-2^96+1.
     */
    public static final short SSH_KEX_ECDH_NIST_P224 = 11;
    /**
     * Specifies ECDH with binary 233-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_K233 = 12;
    /**
     * Specifies ECDH with binary 233-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_B233 = 13;
    /**
     * Specifies ECDH with binary 283-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_K283 = 14;
    /**
     * Specifies ECDH with binary 409-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_K409 = 15;
    /**
     * Specifies ECDH with binary 409-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_B409 = 16;
    /**
     * Specifies ECDH with binary 571-bit curve.
     */
    public static final short SSH_KEX_ECDH_NIST_K571 = 17;
    /**
     * Specifies ECDH with curve25519.
     */
    public static final short SSH_KEX_ECDH_CURVE25519 = 18;
      /**
       * Last ECDH key exchange identifier.
       */
      public static final short SSH_KEX_ECDH_LAST = 18;

      /**
       * Specifies curve25519 key exchange algorithm.
       */
      public static final short SSH_KEX_CURVE25519 = 19;
      /**
       * Specifies curve448 key exchange algorithm.
       */
      public static final short SSH_KEX_CURVE448 = 20;
    /**
     * GSSAPI group exchange key exchange.
     */
    public static final short SSH_KEX_GSS_GROUP_EXCHANGE = 21;

    /**
     * GSSAPI group key exchange.
     */
    public static final short SSH_KEX_GSS_GROUP = 22;
    /**
     * GSSAPI group 14 key exchange.
     */
    public static final short SSH_KEX_GSS_GROUP_14 = 23;
    /**
     * Diffie-Hellman 2048 bit modulus group using SHA256 hash
     */
    public static final short SSH_KEX_DH_GROUP_14_SHA256 = 24;
    /**
     * Diffie-Hellman 3072 bit modulus group using SHA512 hash
     */
    public static final short SSH_KEX_DH_GROUP_15_SHA512 = 25;
    /**
     * Diffie-Hellman 4096 bit modulus group using SHA512 hash
     */
    public static final short SSH_KEX_DH_GROUP_16_SHA512 = 26;
    /**
     * Diffie-Hellman 6144 bit modulus group using SHA512 hash
     */
    public static final short SSH_KEX_DH_GROUP_17_SHA512 = 27;
    /**
     * Diffie-Hellman 8192 bit modulus group using SHA512 hash
     */
    public static final short SSH_KEX_DH_GROUP_18_SHA512 = 28;

    /**
     * Specifies the algorithm identifier that reflects use of AES_GCM cipher.
     */
    public static final short SSH_EA_AES128_GCM = 31;
    /**
     * Specifies the algorithm identifier that reflects use of AES_GCM cipher.
     */
    public static final short SSH_EA_AES256_GCM = 32;
    /**
     * Specifies the algorithm identifier that reflects use of AES_GCM cipher in OpenSSH implementation.
     */
    public static final short SSH_EA_AES128_GCM_OPENSSH = 33;
    /**
     * Specifies the algorithm identifier that reflects use of AES_GCM cipher in OpenSSH implementation.
     */
    public static final short SSH_EA_AES256_GCM_OPENSSH = 34;
    /**
     * Specifies the algorithm identifier that reflects use of ChaCha20 cipher.
     */
    public static final short SSH_EA_CHACHA20 = 35;
    /**
     * Specifies the algorithm identifier that reflects use of ChaCha20 cipher in OpenSSH implementation.
     */
    public static final short SSH_EA_CHACHA20_OPENSSH = 36;

    /**
     * Specifies that no MAC algorithm is used.
     */
    public static final short SSH_MA_NONE = 4;

    /**
     * Specifies the algorithm identifier of AES-128 operating in Galois/Counter Mode.
     */
    public static final short SSH_MA_AES128_GCM = 16;
    /**
     * Specifies the algorithm identifier of AES-256 operating in Galois/Counter Mode.
     */
    public static final short SSH_MA_AES256_GCM = 17;
    /**
     * Specifies the algorithm identifier of Poly1305 MAC.
     */
    public static final short SSH_MA_POLY1305 = 18;
    /**
     * Specifies the algorithm identifier of hmac-sha2-256 Message Authentication Code with Encrypt-then-MAC extension applied.
     */
    public static final short SSH_MA_HMAC_SHA2_256_ETM = 19;
    /**
     * Specifies the algorithm identifier of hmac-sha2-512 Message Authentication Code with Encrypt-then-MAC extension applied.
     */
    public static final short SSH_MA_HMAC_SHA2_512_ETM = 20;

	/**
	 * Each ECDSA public key id equals the matching SSH_EC_* number plus 8. P521 is
	 * SSH_EC_NIST_P521 (2) + 8 = 10, and the range runs from P256 at 8 to CURVE25519 at 20.
	 */
	public static final short SSH_PK_ECDSA_NIST_P521 = 10;
    /**
     * The static block builds SSH2PublicStrings[11] as "ecdsa-sha2-" +
     * SSH2CurveIdentifierStrings[3], giving "ecdsa-sha2-1.3.132.0.1". Curves without a short name
     * use a dotted identifier in the algorithm name.
     */
    public static final short SSH_PK_ECDSA_NIST_K163 = 11;
    /**
     * Specifies the id-ecPublicKey-P-192 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_P192 = 12;
    /**
     * Specifies the id-ecPublicKey-P-224 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_P224 = 13;
    /**
     * Specifies the id-ec-characteristic-two-K-233 field identified by sect233k1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_K233 = 14;
    /**
     * Specifies the id-ec-characteristic-two-B-233 field identified by sect233r1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_B233 = 15;
    /**
     * Specifies the id-ec-characteristic-two-K-283 field identified by sect283k1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_K283 = 16;
    /**
     * Specifies the id-ec-characteristic-two-K-409 field identified by sect409k1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_K409 = 17;
    /**
     * Specifies the id-ec-characteristic-two-B-409 field identified by sect409r1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_B409 = 18;
    /**
     * Specifies the id-ec-characteristic-two-K-571 field identified by sect571k1 EC curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_K571 = 19;
    /**
     * Specifies ECDSA with curve25519.
     */
    public static final short SSH_PK_ECDSA_CURVE25519 = 20;

    /**
     * Ed25519 public key signature algorithm.
     */
    public static final short SSH_PK_ED25519 = 37;
    /**
     * Ed448 public key signature algorithm.
     */
    public static final short SSH_PK_ED448 = 38;
    /**
     * ssh-rsa key signature algorithm with SHA-256 hash.
     */
    public static final short SSH_PK_RSA_SHA256 = 39;
	/**
     * ssh-rsa key signature algorithm with SHA-512 hash.
     */
    public static final short SSH_PK_RSA_SHA512 = 40;

    // SSH versions
    static final String SSH_CONST_BUF_VERSION_STR_150_STR = "1.5";
    /**
     * These are the version parts of the identification string, compared as text after the "SSH-"
     * prefix. "1.99" and "2.99" are kept as separate values, not as numbers.
     */
    static final String SSH_CONST_BUF_VERSION_STR_199_STR = "1.99";
    static final String SSH_CONST_BUF_VERSION_STR_200_STR = "2.0";
    static final String SSH_CONST_BUF_VERSION_STR_299_STR = "2.99";

    static final String SSH_NULL_STR = "";

    // Well-known SSH algorithm ids
    static final String SSH_DSS_ID_STR = "";
    static final String SSH_ECDSA_ID_STR = "";

    /**
     * The same text as SSH2PublicStrings[1] (SSH_PK_RSA) and as PUTTYKEY_ALG_RSA_STR.
     */
    static final String SSH_RSA_ID_STR = "ssh-rsa";

    /**
     * The same text as SSH_CONST_BUF_X509V3_SIGN_RSA_STR and SSH2PublicStrings[2]
     * (SSH_PK_X509_SIGN_RSA).
     */
    static final String SSH_X509_SIGN_RSA_ID_STR = "x509v3-sign-rsa";
    static final String SSH_X509_SIGN_DSS_ID_STR = "";
    static final String SSH_X509V3_ECDSA_SHA2_ID_STR = "";
    /**
     * The same text as SSH2PublicStrings[23], the slot for SSH_PK_X509_RSA2048_SHA256.
     */
    static final String SSH_X509V3_RSA2048_SHA2_ID_STR = "x509v3-rsa2048-sha256";
    static final String SSH_CONST_BUF_X509V3_SIGN_DSS_STR = "";
    static final String SSH_CONST_BUF_X509V3_SIGN_RSA_STR = "x509v3-sign-rsa";

    /**
     * Public, mutable shared arrays. internalFinalize resets each of them to a zero-length array.
     */
    public static byte[] SSH_DSS_ID;
    public static byte[] SSH_ECDSA_ID;

    public static byte[] SSH_X509V3_RSA2048_SHA2_ID;

    // Error messages
    public static final String SUnsupportedCurve = "Unsupported ECDSA curve";

    // Key exchange methods
    public static final short SSH_KEX_FIRST = 0;
    // Algorithm based on working with multiple groups
    public static final short SSH_KEX_DH_GROUP_EXCHANGE = 0;
    /**
     * diffie-hellman-group1-sha1.
     */
    public static final short SSH_KEX_DH_GROUP = 1;
    /**
     * Index 2 of SSH2KexStrings, "diffie-hellman-group14-sha1". The SHA-256 group 14 method has
     * its own number, SSH_KEX_DH_GROUP_14_SHA256 = 24.
     */
    public static final short SSH_KEX_DH_GROUP_14 = 2;
    /**
     * diffie-hellman-group-exchange-sha256.
     */
    public static final short SSH_KEX_DH_GROUP_EXCHANGE256 = 3;
    /**
     * Equals SSH_KEX_DH_GROUP_EXCHANGE256. SSH_KEX_FIRST..SSH_KEX_COMMON_LAST, 0 to 3, therefore
     * covers the four diffie-hellman entries at the start of SSH2KexStrings.
     */
    public static final short SSH_KEX_COMMON_LAST = 3;
    /**
     * These map to "rsa1024-sha1" and "rsa2048-sha256" in SSH2KexStrings. The second is the same
     * text as SSH_RSA2048_ID_STR.
     */
    public static final short SSH_KEX_RSA1024_SHA1 = 4;
    public static final short SSH_KEX_RSA2048_SHA256 = 5;
    /**
     * With SSH_KEX_FIRST = 0, the range 0 to 28 means SSH2KexStrings must hold exactly 29 names,
     * which it does.
     */
    public static final short SSH_KEX_LAST = 28;

    // OAEP padding prefixes
    static final String SSH_CONST_BUF_OAEP_PREFIX_STR = "";
    static final String SSH_CONST_BUF_OAEP_PREFIX_SHA256_STR = "";
    static final String SSH_CONST_BUF_OAEP_PREFIX_SHA512_STR = "";

    // SSH algorithm strings
    public static String[] SSH2KexStrings;
    /**
     * "none" also fills SSH2CipherStrings[14], SSH2MacStrings[4] and SSH2CompStrings[0], and
     * matches PUTTYKEY_ENCRYPTION_NONE_STR and SSHCOMKEY_NONE_ID_STR.
     */
    static final String SSH_CONST_BUF_NONE_STR = "none";

    /**
     * Defines the algorithm identifiers for public key algorithms used in ssh transport.
     */
    public static final short SSH_PK_FIRST = 0;

    /**
     * Ids 0 to 7 take the first eight names in SSH2PublicStrings, which the static block copies
     * from its local pk array in this same order.
     */
    public static final short SSH_PK_DSS = 0;
    public static final short SSH_PK_RSA = 1;
    public static final short SSH_PK_X509_SIGN_RSA = 2;
    public static final short SSH_PK_X509_SIGN_DSS = 3;
    public static final short SSH_PK_SPKI_SIGN_RSA = 4;
    public static final short SSH_PK_SPKI_SIGN_DSS = 5;
    public static final short SSH_PK_PGP_SIGN_RSA = 6;
    public static final short SSH_PK_PGP_SIGN_DSS = 7;

    /**
     * Equals SSH_PK_ECDSA_NIST_P256, so SSH_PK_ECDSA_FIRST..SSH_PK_ECDSA_LAST (8 to 20) covers all
     * 13 ECDSA curves filled by the loop in the static block.
     */
    public static final short SSH_PK_ECDSA_FIRST = 8;

    /**
     * Specifies the id-ecPublicKey-P-256 EC (Elliptic Curve) curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_P256 = 8;
    /**
     * Specifies the id-ecPublicKey-P-384 EC (Elliptic Curve) curve, as described in X9.62.
     */
    public static final short SSH_PK_ECDSA_NIST_P384 = 9;
    /**
     * Last ECDSA public key algorithm identifier.
     */
    public static final short SSH_PK_ECDSA_LAST = 20;

    /**
     * Each X.509 ECDSA id equals the matching SSH_EC_* number plus 24. P384 is 1 + 24 = 25, and
     * the static block names that slot "x509v3-ecdsa-sha2-nistp384".
     */
    public static final short SSH_PK_X509_ECDSA_SHA2_FIRST = 24;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P256 = 24;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P384 = 25;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P521 = 26;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K163 = 27;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P192 = 28;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P224 = 29;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K233 = 30;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_B233 = 31;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K283 = 32;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K409 = 33;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_B409 = 34;
    public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K571 = 35;
    /**
     * Specifies curve25519 signature algorithm of ssh-x509v3-ssh transport protocols.
     */
    public static final short SSH_PK_X509_ECDSA_SHA2_CURVE25519 = 36;
    public static final short SSH_PK_X509_ECDSA_SHA2_LAST = 36;

    /**
     * Ids 21 to 23 fill the gap between SSH_PK_ECDSA_LAST (20) and SSH_PK_X509_ECDSA_SHA2_FIRST
     * (24). The static block sets these three slots one by one after its loop.
     */
    public static final short SSH_PK_X509_SSH_RSA = 21;
    public static final short SSH_PK_X509_SSH_DSS = 22;
    public static final short SSH_PK_X509_RSA2048_SHA256 = 23;

    /**
     * SSH2PublicStrings is allocated with 41 slots, so 40 is the highest valid index.
     */
    public static final short SSH_PK_LAST = 40;

    /**
     * 0xFF is 255, above SSH_PK_LAST, so it never names a slot of SSH2PublicStrings. Using it as
     * an index would throw ArrayIndexOutOfBoundsException, so it must be tested for before any
     * table lookup.
     */
    public static final short SSH_PK_NULL = 0xFF;

    // Elliptic curve identifiers
    public static final short SSH_EC_FIRST = 0;
    /**
     * The SSH_EC_* order matches SSH2CurveIdentifierStrings index by index. That same order drives
     * the id offsets: SSH_KEX_ECDH_* = SSH_EC_* + 6, SSH_PK_ECDSA_* = SSH_EC_* + 8, and
     * SSH_PK_X509_ECDSA_SHA2_* = SSH_EC_* + 24. For P521 (2), these give 8, 10 and 26.
     */
    public static final short SSH_EC_NIST_P256 = 0;
    public static final short SSH_EC_NIST_P384 = 1;
    public static final short SSH_EC_NIST_P521 = 2;
    public static final short SSH_EC_NIST_K163 = 3;
    public static final short SSH_EC_NIST_P192 = 4;
    public static final short SSH_EC_NIST_P224 = 5;
    public static final short SSH_EC_NIST_K233 = 6;
    public static final short SSH_EC_NIST_B233 = 7;
    public static final short SSH_EC_NIST_K283 = 8;
    public static final short SSH_EC_NIST_K409 = 9;
    public static final short SSH_EC_NIST_B409 = 10;
    public static final short SSH_EC_NIST_K571 = 11;
    public static final short SSH_EC_CURVE25519 = 12;
    public static final short SSH_EC_CURVE448 = 13;
    public static final short SSH_EC_LAST = 13;

    public static final String SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.";

	/**
     * Specifies the algorithm identifier that reflects use of AES_CTR cipher.
     */
    public static final short SSH_EA_AES128_CTR = 16;

    /**
     * "rsa2048-sha256" is a key exchange name and equals SSH2KexStrings[5]
     * (SSH_KEX_RSA2048_SHA256). It is not a public key algorithm name.
     */
    public static byte[] SSH_RSA2048_ID;
    static final String SSH_RSA2048_ID_STR = "rsa2048-sha256";

    public static byte[] SSH_RSA_ID;
    /**
     * These two names equal SSH2PublicStrings[39] and [40], the slots for SSH_PK_RSA_SHA256 and
     * SSH_PK_RSA_SHA512.
     */
    static final String SSH_RSA_SHA256_ID_STR = "rsa-sha2-256";
    public static byte[] SSH_RSA_SHA256_ID;
    static final String SSH_RSA_SHA512_ID_STR = "rsa-sha2-512";
    public static byte[] SSH_RSA_SHA512_ID;
    public static byte[] SSH_EDDSA_ID;
    /**
     * The same text as SSH_ED25519_ID_STR, PUTTYKEY_ALG_ED25519_STR and SSH2PublicStrings[37].
     */
    static final String SSH_EDDSA_ID_STR = "ssh-ed25519";

    public static byte[] SSH_X509V3_SSH_RSA_ID;
    /**
     * The same text as SSH2PublicStrings[21] (SSH_PK_X509_SSH_RSA).
     */
    static final String SSH_X509V3_SSH_RSA_ID_STR = "x509v3-ssh-rsa";

    public static byte[] SSH_X509V3_ECDSA_SHA2_ID;

    public static byte[] SSH_X509V3_SSH_DSS_ID;
    static final String SSH_X509V3_SSH_DSS_ID_STR = "";

      /**
       * Specifies the identification string for Ed25519 public key signature algorithm.
       */
      static final String SSH_ED25519_ID_STR = "ssh-ed25519";

      /**
       * The same text as SSH2PublicStrings[38] (SSH_PK_ED448).
       */
      static final String SSH_ED448_ID_STR = "ssh-ed448";

      public static final short SSH_EA_FIRST = 0;

      /**
       * Specifies the algorithm identifier that reflects use of 3DES_CBC cipher.
       */
      public static final short SSH_EA_3DES = 0;

	  /**
	   * Ids 0 to 15 index the CBC-era entries of the cipher tables. SSH_EA_AES256 (5) maps to
	   * "aes256-cbc", with a 32-byte key and a 16-byte block. SSH_EA_BLOWFISH (1) maps to
	   * "blowfish-cbc", with a 16-byte key and an 8-byte block.
	   */
	  public static final short SSH_EA_BLOWFISH = 1;
      public static final short SSH_EA_TWOFISH256 = 2;
      public static final short SSH_EA_TWOFISH192 = 3;
      public static final short SSH_EA_TWOFISH128 = 4;
	  public static final short SSH_EA_AES256 = 5;
	  public static final short SSH_EA_AES192 = 6;
	  public static final short SSH_EA_AES128 = 7;
	  public static final short SSH_EA_SERPENT256 = 8;
	  public static final short SSH_EA_SERPENT192 = 9;
	  public static final short SSH_EA_SERPENT128 = 10;
	  public static final short SSH_EA_ARCFOUR = 11;
      public static final short SSH_EA_IDEA = 12;
      public static final short SSH_EA_CAST128 = 13;
      /**
       * "none" sits inside the range at 14, with key length 0 and block size 8. A loop from
       * SSH_EA_FIRST to SSH_EA_LAST visits it unless the loop skips it explicitly.
       */
      public static final short SSH_EA_NONE = 14;
    /**
     * The single-DES entry has an 8-byte key and an 8-byte block in the tables.
     */
    public static final short SSH_EA_DES = 15;

    /**
     * Last encryption algorithm identifier.
     */
    public static final short SSH_EA_LAST = 36;

    /**
     * Specifies the algorithm identifier that reflects use of AES_CTR cipher.
     */
    public static final short SSH_EA_AES192_CTR = 17;
    /**
     * Specifies the algorithm identifier that reflects use of AES_CTR cipher.
     */
    public static final short SSH_EA_AES256_CTR = 18;
    /**
     * Specifies the algorithm identifier that reflects use of 3DES cipher in CTR mode.
     */
    public static final short SSH_EA_3DES_CTR = 19;
    /**
     * Specifies the algorithm identifier that reflects use of Blowfish cipher in CTR mode.
     */
    public static final short SSH_EA_BLOWFISH_CTR = 20;
    /**
     * Specifies the algorithm identifier that reflects use of Twofish-128 cipher in CTR mode.
     */
    public static final short SSH_EA_TWOFISH128_CTR = 21;
    /**
     * Specifies the algorithm identifier that reflects use of Twofish-192 cipher in CTR mode.
     */
    public static final short SSH_EA_TWOFISH192_CTR = 22;
    /**
     * Specifies the algorithm identifier that reflects use of Twofish-256 cipher in CTR mode.
     */
    public static final short SSH_EA_TWOFISH256_CTR = 23;
    /**
     * Specifies the algorithm identifier that reflects use of Serpent-128 cipher in CTR mode.
     */
    public static final short SSH_EA_SERPENT128_CTR = 24;
    /**
     * Specifies the algorithm identifier that reflects use of Serpent-192 cipher in CTR mode.
     */
    public static final short SSH_EA_SERPENT192_CTR = 25;
    /**
     * Specifies the algorithm identifier that reflects use of Serpent-256 cipher in CTR mode.
     */
    public static final short SSH_EA_SERPENT256_CTR = 26;
    /**
     * Specifies the algorithm identifier that reflects use of IDEA cipher in CTR mode.
     */
    public static final short SSH_EA_IDEA_CTR = 27;
    /**
     * Specifies the algorithm identifier that reflects use of CAST-128 cipher in CTR mode.
     */
    public static final short SSH_EA_CAST128_CTR = 28;
    /**
     * These map to "arcfour128" and "arcfour256", with 16-byte and 32-byte keys. Plain
     * SSH_EA_ARCFOUR (11) also uses 16 bytes.
     */
    public static final short SSH_EA_ARCFOUR128 = 29;
    public static final short SSH_EA_ARCFOUR256 = 30;

    /**
     * MAC ids start at 0 and index SSH2MacStrings, SSH2MacKeySizes and SSH2MacDigestSizes in
     * parallel.
     */
    public static final short SSH_MA_FIRST = 0;

    /**
     * Specifies the algorithm identifier of HMAC-SHA1 Message Authentication Code.
     */
    public static final short SSH_MA_HMAC_SHA1 = 0;
    /**
     * Specifies the algorithm identifier of HMAC-SHA1-96 Message Authentication Code. 
     */
    public static final short SSH_MA_HMAC_SHA1_96 = 1;
    /**
     * Specifies the algorithm identifier of HMAC-MD5 Message Authentication Code.
     */
    public static final short SSH_MA_HMAC_MD5 = 2;
    /**
     * Specifies the algorithm identifier of HMAC-MD5-96 Message Authentication Code. 
     */
    public static final short SSH_MA_HMAC_MD5_96 = 3;
    /**
     * Specifies the algorithm identifier of HMAC-RIPEMD160 Message Authentication Code. 
     */
    public static final short SSH_MA_HMAC_RIPEMD160 = 5;

    /**
     * Specifies the algorithm identifier of hmac-ripemd Message Authentication Code. 
     */
    public static final short SSH_MA_HMAC_RIPEMD = 6;
    /**
     * Specifies the algorithm identifier of hmac-ripemd Message Authentication Code, used in OpenSSH. 
     */
    public static final short SSH_MA_HMAC_RIPEMD_OPENSSH = 7;
      /**
       * Specifies the algorithm identifier of HMAC-SHA256 Message Authentication Code.
       */
      public static final short SSH_MA_HMAC_SHA256 = 8;
      /**
       * Specifies the algorithm identifier of HMAC-SHA256-96 Message Authentication Code.
       */
      public static final short SSH_MA_HMAC_SHA256_96 = 9;
      /**
       * Specifies the algorithm identifier of UMAC-32 Message Authentication Code.
       */
      public static final short SSH_MA_UMAC32 = 10;
      /**
       * Specifies the algorithm identifier of UMAC-64 Message Authentication Code.
       */
      public static final short SSH_MA_UMAC64 = 11;
      /**
       * Specifies the algorithm identifier of UMAC-96 Message Authentication Code.
       */
      public static final short SSH_MA_UMAC96 = 12;
      /**
       * Specifies the algorithm identifier of UMAC-128 Message Authentication Code.
       */
      public static final short SSH_MA_UMAC128 = 13;
     /**
       * Specifies the algorithm identifier of hmac-sha2-256 Message Authentication Code.
       */
      public static final short SSH_MA_HMAC_SHA2_256 = 14;
      /**
       * Specifies the algorithm identifier of hmac-sha2-512 Message Authentication Code.
       */
      public static final short SSH_MA_HMAC_SHA2_512 = 15;
    /**
     * With SSH_MA_FIRST = 0, the three MAC tables need 21 entries each, which they have.
     * SSH_MA_NONE (4) sits inside that range.
     */
    public static final short SSH_MA_LAST = 20;

    // Service strings
    static final String SSH_CONST_BUF_SSH_CONNECTION_STR = "ssh-connection";
    /**
     * Channel type and channel request names of the SSH connection protocol, compared byte for
     * byte with what the peer sends.
     */
    static final String SSH_CONST_BUF_SESSION_STR = "session";
    static final String SSH_CONST_BUF_PTY_REQ_STR = "";
    static final String SSH_CONST_BUF_SUBSYSTEM_STR = "subsystem";
    static final String SSH_CONST_BUF_TCPIP_FORWARD_STR = "";
    static final String SSH_CONST_BUF_WINDOW_CHANGE_STR = "window-change";
    static final String SSH_CONST_BUF_X11_STR = "";
    static final String SSH_CONST_BUF_X11_REQ_STR = "x11-req";
    static final String SSH_CONST_BUF_SIGNAL_STR = "signal";

    /**
     * These values match the SSH channel-open failure reasons 1 to 4. FORWARD_DISALLOWED and
     * ADMINISTRATIVELY_PROHIBITED are both 1, and SERVER_ERROR and CONNECT_FAILED are both 2. A
     * received code therefore cannot tell which of the paired names was meant.
     */
    public static final int SSH_TUNNEL_ERROR_FORWARD_DISALLOWED = 1;
    public static final int SSH_TUNNEL_ERROR_ADMINISTRATIVELY_PROHIBITED = 1;
    public static final int SSH_TUNNEL_ERROR_SERVER_ERROR = 2;
    public static final int SSH_TUNNEL_ERROR_CONNECT_FAILED = 2;
    public static final int SSH_TUNNEL_ERROR_UNKNOWN_CHANNEL_TYPE = 3;
    public static final int SSH_TUNNEL_ERROR_RESOURCE_SHORTAGE = 4;

      // Debugging levels
      public static final int SSH_DEBUG_LEVEL_GLOBAL_EVENTS = 1;
      /**
       * The levels rise from 1 to 4, so a test such as level >= SSH_DEBUG_LEVEL_PACKET_DATA also
       * admits BUGSEARCH.
       */
      public static final int SSH_DEBUG_LEVEL_ALL_EVENTS = 2;
      public static final int SSH_DEBUG_LEVEL_PACKET_DATA = 3;
      public static final int SSH_DEBUG_LEVEL_BUGSEARCH = 4;

    /**
     * Key lengths in bytes, in SSH_EA_* order. Index 5 (aes256-cbc) holds 32, index 14 (none)
     * holds 0, and index 35 (chacha20-poly1305) holds 64.
     */
    public static int[] SSH2CipherKeyLengths;

    public static int[] SSH2CipherBlockSizes;

    /**
     * Key sizes and digest sizes run in SSH_MA_* order in parallel with SSH2MacStrings. A new MAC
     * needs an entry added at the same position in all three arrays.
     */
    public static int[] SSH2MacKeySizes;

    /**
     * Truncated MACs keep the full key but a shorter output. hmac-sha1-96 (1) has key 20 and
     * digest 12, and hmac-sha256-96 (9) has key 32 and digest 12.
     */
    public static int[] SSH2MacDigestSizes;

    /**
     * Defines the names (string codes) for public key algorithms.
     */
    public static String[] SSH2PublicStrings;

    /**
     * Defines the names (string codes) for encryption algorithms, as requested in SSH connection.
     */
    public static String[] SSH2CipherStrings;

    /**
     * Defines the names (string codes) for hash (aka Message Authentication Code) algorithms, as requested in SSH connection.
     */
      public static String[] SSH2MacStrings;

    /** Defines several compression algorithm strings
     */
    public static String[] SSH2CompStrings;

    /**
     * Entries 0 to 12 supply the curve part of the ECDSA names built in the static block, in
     * SSH_EC_* order.
     */
    public static String[] SSH2CurveIdentifierStrings;

      public static int[] SSH2PublicKeyConversionTable;

      public static int[] SSH2EllipticCurvesKexTable;

      public static int[] SSH2KexConversionTable;

      public static int[] SSH2CipherConversionTable;

      public static int[] SSH2MacConversionTable;

      public static int[] SSH2CipherModeConversionTable;

      public static int[] SSH2EllipticCurvesPublickKeyTable;

      public static int[] SSH2EllipticCurvesConversionTable;

    public static byte[] PtyCodesFirsts;

    public static byte[] PtyCodesSeconds;

    public static String[] SSH_MODULI;

    public static String[] SSH_LEGACY_SERVERS;

    // SSH-2 algorithm names (RFC 4253, 4344, 4419, 5656, 8268, 8308, 8332, 8709, 8731), indexed
    // by the SSH_EA_*, SSH_MA_*, SSH_CA_*, SSH_KEX_* and SSH_PK_* constants above
    static
    {
        // There are 37 names, one per SSH_EA_* id from 0 to 36. SSH2CipherKeyLengths and
        // SSH2CipherBlockSizes must keep the same length and order, because all three arrays are
        // read with the same index.
        SSH2CipherStrings = new String[] {"3des-cbc", "blowfish-cbc", "twofish256-cbc", "twofish192-cbc",
            "twofish128-cbc", "aes256-cbc", "aes192-cbc", "aes128-cbc", "serpent256-cbc", "serpent192-cbc",
            "serpent128-cbc", "arcfour", "idea-cbc", "cast128-cbc", "none", "des-cbc", "aes128-ctr",
            "aes192-ctr", "aes256-ctr", "3des-ctr", "blowfish-ctr", "twofish128-ctr", "twofish192-ctr",
            "twofish256-ctr", "serpent128-ctr", "serpent192-ctr", "serpent256-ctr", "idea-ctr", "cast128-ctr",
            "arcfour128", "arcfour256", "AEAD_AES_128_GCM", "AEAD_AES_256_GCM", "aes128-gcm@openssh.com",
            "aes256-gcm@openssh.com", "chacha20-poly1305", "chacha20-poly1305@openssh.com"};
        // Example lookup: SSH_EA_AES128_CTR (16) gives "aes128-ctr", a key of 16 and a block of
        // 16. SSH_EA_CHACHA20_OPENSSH (36) gives a 64-byte key and an 8-byte block.
        SSH2CipherKeyLengths = new int[] {24, 16, 32, 24, 16, 32, 24, 16, 32, 24, 16, 16, 16, 16, 0, 8, 16,
            24, 32, 24, 16, 16, 24, 32, 16, 24, 32, 16, 16, 16, 32, 16, 32, 16, 32, 64, 64};
        SSH2CipherBlockSizes = new int[] {8, 8, 16, 16, 16, 16, 16, 16, 16, 16, 16, 8, 8, 8, 8, 8, 16, 16,
            16, 8, 8, 16, 16, 16, 16, 16, 16, 8, 8, 8, 8, 16, 16, 16, 16, 8, 8};
        // AEAD_AES_128_GCM and AEAD_AES_256_GCM appear both here, at 16 and 17, and in the cipher
        // names. In that mode the one name covers both the cipher and the MAC.
        SSH2MacStrings = new String[] {"hmac-sha1", "hmac-sha1-96", "hmac-md5", "hmac-md5-96", "none",
            "hmac-ripemd160", "hmac-ripemd", "hmac-ripemd160@openssh.com", "hmac-sha256", "hmac-sha256-96",
            "umac-32@openssh.com", "umac-64@openssh.com", "umac-96@openssh.com", "umac-128@openssh.com",
            "hmac-sha2-256", "hmac-sha2-512", "AEAD_AES_128_GCM", "AEAD_AES_256_GCM", "poly1305",
            "hmac-sha2-256-etm@openssh.com", "hmac-sha2-512-etm@openssh.com"};
        // Entries 16, 17 and 18 (the two AEAD names and poly1305) have a key size of 0, the same
        // as none at 4. These MACs take no separate MAC key from this table.
        SSH2MacKeySizes = new int[] {20, 20, 16, 16, 0, 20, 20, 20, 32, 32, 16, 16, 16, 16, 32, 64, 0, 0,
            0, 32, 64};
        // For the AEAD entries and poly1305, the digest is 16 bytes. The UMAC variants give 4, 8,
        // 12 and 16 bytes, from umac-32 to umac-128.
        SSH2MacDigestSizes = new int[] {20, 12, 16, 12, 0, 20, 20, 20, 32, 12, 4, 8, 12, 16, 32, 64, 16,
            16, 16, 32, 64};
        // Indexed by SSH_CA_NONE (0), SSH_CA_ZLIB (1) and SSH_CA_ZLIB_DELAYED (2).
        SSH2CompStrings = new String[] {"none", "zlib", "zlib@openssh.com"};
        // There are 29 names, one per SSH_KEX_* id from 0 to 28. Index 18 is the libssh.org form
        // of curve25519 and index 19 is the plain form. The three GSS names at 21 to 23 end in a
        // hyphen, so they are prefixes rather than complete algorithm names.
        SSH2KexStrings = new String[] {"diffie-hellman-group-exchange-sha1", "diffie-hellman-group1-sha1",
            "diffie-hellman-group14-sha1", "diffie-hellman-group-exchange-sha256", "rsa1024-sha1",
            "rsa2048-sha256", "ecdh-sha2-nistp256", "ecdh-sha2-nistp384", "ecdh-sha2-nistp521",
            "ecdh-sha2-1.3.132.0.1", "ecdh-sha2-1.2.840.10045.3.1.1", "ecdh-sha2-1.3.132.0.33",
            "ecdh-sha2-1.3.132.0.26", "ecdh-sha2-1.3.132.0.27", "ecdh-sha2-1.3.132.0.16",
            "ecdh-sha2-1.3.132.0.36", "ecdh-sha2-1.3.132.0.37", "ecdh-sha2-1.3.132.0.38",
            "curve25519-sha256@libssh.org", "curve25519-sha256", "curve448-sha512", "gss-gex-sha1-",
            "gss-group1-sha1-", "gss-group14-sha1-", "diffie-hellman-group14-sha256",
            "diffie-hellman-group15-sha512", "diffie-hellman-group16-sha512", "diffie-hellman-group17-sha512",
            "diffie-hellman-group18-sha512"};
        // This array must be assigned before the loop below reads it, because the loop builds
        // names from entries 0 to 12.
        SSH2CurveIdentifierStrings = new String[] {"nistp256", "nistp384", "nistp521", "1.3.132.0.1",
            "1.2.840.10045.3.1.1", "1.3.132.0.33", "1.3.132.0.26", "1.3.132.0.27", "1.3.132.0.16",
            "1.3.132.0.36", "1.3.132.0.37", "1.3.132.0.38", "curve25519"};
        // The array has 41 slots, one per SSH_PK_* id from 0 to SSH_PK_LAST (40). Together, the
        // steps below write every slot.
        SSH2PublicStrings = new String[41];
        // The eight base names, copied into slots 0 to 7 so that they line up with SSH_PK_DSS
        // through SSH_PK_PGP_SIGN_DSS.
        String[] pk = {"ssh-dss", "ssh-rsa", "x509v3-sign-rsa", "x509v3-sign-dss", "spki-sign-rsa",
            "spki-sign-dss", "pgp-sign-rsa", "pgp-sign-dss"};
        System.arraycopy(pk, 0, SSH2PublicStrings, 0, pk.length);
        // One pass fills two ranges from the same curve name. For i = 0, slot 8 gets
        // "ecdsa-sha2-nistp256" and slot 24 gets "x509v3-ecdsa-sha2-nistp256". For i = 12, slots
        // 20 and 36 get the curve25519 names.
        for (int i = 0; i <= 12; i++)
        {
            SSH2PublicStrings[8 + i] = "ecdsa-sha2-" + SSH2CurveIdentifierStrings[i];
            SSH2PublicStrings[24 + i] = "x509v3-ecdsa-sha2-" + SSH2CurveIdentifierStrings[i];
        }
        // These fill slots 21 to 23, which the loop leaves open between the two ECDSA ranges.
        SSH2PublicStrings[21] = "x509v3-ssh-rsa";
        SSH2PublicStrings[22] = "x509v3-ssh-dss";
        SSH2PublicStrings[23] = "x509v3-rsa2048-sha256";
        // These fill the last four slots, 37 to 40, for Ed25519, Ed448 and the two SHA-2 RSA
        // signature names.
        SSH2PublicStrings[37] = "ssh-ed25519";
        SSH2PublicStrings[38] = "ssh-ed448";
        SSH2PublicStrings[39] = "rsa-sha2-256";
        SSH2PublicStrings[40] = "rsa-sha2-512";
    }

    /**
     * Byte-array counterparts, named after the *_STR constants above. They are public and static,
     * so every user shares the same instances, and internalFinalize passes each one through
     * TByteArrayConst.
     */
    public static TByteArrayConst SSH_NULL;
    public static TByteArrayConst SSH_CONST_BUF_SSH_CONNECTION;
    public static TByteArrayConst SSH_CONST_BUF_SSH_USERAUTH;
	  public static TByteArrayConst SSH_CONST_BUF_GSSAPI_KEYEX;
	  public static TByteArrayConst SSH_CONST_BUF_GSSAPI_WITH_MIC;
    public static TByteArrayConst SSH_CONST_BUF_PUBLICKEY;
      public static TByteArrayConst SSH_CONST_BUF_HOSTBASED;
    public static TByteArrayConst SSH_CONST_BUF_PASSWORD;
    public static TByteArrayConst SSH_CONST_BUF_KEYBOARD_INTERACTIVE;
    public static TByteArrayConst SSH_CONST_BUF_SESSION;
    public static TByteArrayConst SSH_CONST_BUF_DIRECT_TCPIP;
    public static TByteArrayConst SSH_CONST_BUF_PTY_REQ;
    public static TByteArrayConst SSH_CONST_BUF_SHELL;
      public static TByteArrayConst SSH_CONST_BUF_EXEC;
      public static TByteArrayConst SSH_CONST_BUF_KEEPALIVE;
    public static TByteArrayConst SSH_CONST_BUF_SUBSYSTEM;
    public static TByteArrayConst SSH_CONST_BUF_X11_REQ;
    public static TByteArrayConst SSH_CONST_BUF_SIGNAL;
      public static TByteArrayConst SSH_CONST_BUF_ENV;

	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_199;
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_150;
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_200;
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_299;
	public static TByteArrayConst SSH_CONST_BUF_WINDOW_CHANGE;
	public static TByteArrayConst SSH_CONST_BUF_TCPIP_FORWARD;
	public static TByteArrayConst SSH_CONST_BUF_CANCEL_TCPIP_FORWARD;
	public static TByteArrayConst SSH_CONST_BUF_FORWARDED_TCPIP;
	public static TByteArrayConst SSH_CONST_BUF_X11;
	public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_RSA;
	public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_DSS;
	public static TByteArrayConst SSH_CONST_BUF_NONE;

	public static TByteArrayConst SSH_CONST_BUF_EXIT_STATUS;
	public static TByteArrayConst SSH_CONST_BUF_EXIT_SIGNAL;

	public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX;
	public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX_SHA256;
	public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX_SHA512;

	public static TByteArrayConst SSH_X509_SIGN_RSA_ID;
	public static TByteArrayConst SSH_X509_SIGN_DSS_ID;
	public static TByteArrayConst SSH_ED25519_ID;
	public static TByteArrayConst SSH_ED448_ID;

	public static TByteArrayConst SSHCOMKEY_NONE_ID;
	public static TByteArrayConst SSHCOMKEY_RSA_ID;
	public static TByteArrayConst SSHCOMKEY_RSA_ID2;
	public static TByteArrayConst SSHCOMKEY_DSS_ID;
	public static TByteArrayConst SSHCOMKEY_SSHKEY_PREFIX_DSS;
	public static TByteArrayConst SSHCOMKEY_DESEDE_ID;

	// private key IDs	
	public static TByteArrayConst PUTTYKEY_ID_V2;
	public static TByteArrayConst PUTTYKEY_ID_V3;
	public static TByteArrayConst PUTTYKEY_ALG_RSA;
	public static TByteArrayConst SSH_IDENTIFIER;
	public static TByteArrayConst SSH_15_IDENTIFIER;
	public static TByteArrayConst SSH_20_IDENTIFIER;
	public static TByteArrayConst PUTTYKEY_ALG_DSS;
	public static TByteArrayConst PUTTYKEY_ALG_ED25519;
	public static TByteArrayConst PUTTYKEY_ALG_ECDSA;
	public static TByteArrayConst PUTTYKEY_ENCRYPTION_AES;
	public static TByteArrayConst PUTTYKEY_ENCRYPTION_NONE;
	public static TByteArrayConst PUTTYKEY_FIELD_ENCRYPTION;
	public static TByteArrayConst PUTTYKEY_FIELD_COMMENT;
	public static TByteArrayConst PUTTYKEY_FIELD_PUBLICLINES;
	public static TByteArrayConst PUTTYKEY_FIELD_KEYDERIVE;
	public static TByteArrayConst PUTTYKEY_FIELD_ARGON2MEMORY;
	public static TByteArrayConst PUTTYKEY_FIELD_ARGON2PASSES;
	public static TByteArrayConst PUTTYKEY_FIELD_ARGON2PARALLELISM;
	public static TByteArrayConst PUTTYKEY_FIELD_ARGON2SALT;
	public static TByteArrayConst PUTTYKEY_FIELD_PRIVATELINES;
	public static TByteArrayConst PUTTYKEY_FIELD_PRIVATEMAC;
	public static TByteArrayConst PUTTYKEY_MAC_BEGIN;
	public static TByteArrayConst SSHKEY_BEGIN_MARKER;
	public static TByteArrayConst SSHKEY_END_MARKER;
	public static TByteArrayConst SSHKEY_PRIVATE_BEGIN_MARKER;
	public static TByteArrayConst SSHKEY_PRIVATE_END_MARKER;
	public static TByteArrayConst SSHKEY_PREFIX_RSA;
	public static TByteArrayConst SSHKEY_PREFIX_DSS;
	public static TByteArrayConst SSHKEY_PREFIX_ECDSA;
	public static TByteArrayConst SSHKEY_PREFIX_ECDSA_CURVE25519;
	public static TByteArrayConst SSHKEY_PREFIX_ED25519;
	public static TByteArrayConst SSHKEY_PREFIX_ED448;
	public static TByteArrayConst ASN_SHA1_ID;

	public static TByteArrayConst SSH1KEY_BEGIN;

	/**
	 * Walks the shared TByteArrayConst fields, then resets the public byte[] fields. The String
	 * and int tables are not touched, so their contents survive the call.
	 */
	static final void internalFinalize() {
		// For each field, this builds a TByteArrayConst from a null array and passes the field to
		// that object's fpcDeepCopy. The same pattern repeats, one line per field.
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_15_IDENTIFIER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_20_IDENTIFIER);
		
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_NULL);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_SSH_CONNECTION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_SSH_USERAUTH);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_GSSAPI_KEYEX);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_GSSAPI_WITH_MIC);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_PUBLICKEY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_HOSTBASED);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_PASSWORD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_KEYBOARD_INTERACTIVE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_SESSION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_DIRECT_TCPIP);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_PTY_REQ);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_X11_REQ);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_SHELL);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_EXEC);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_KEEPALIVE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_SUBSYSTEM);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_SIGNAL);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_ENV);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_WINDOW_CHANGE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_TCPIP_FORWARD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_CANCEL_TCPIP_FORWARD);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_FORWARDED_TCPIP);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_X11);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_X509V3_SIGN_RSA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_X509V3_SIGN_DSS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_NONE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_EXIT_STATUS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_EXIT_SIGNAL);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_VERSION_STR_199);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_VERSION_STR_150);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_VERSION_STR_200);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_VERSION_STR_299);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_X509_SIGN_RSA_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_X509_SIGN_DSS_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_ED25519_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_ED448_ID);

		// keys of various formats
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHCOMKEY_RSA_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHCOMKEY_RSA_ID2);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHCOMKEY_DSS_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHCOMKEY_SSHKEY_PREFIX_DSS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHCOMKEY_DESEDE_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHCOMKEY_NONE_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_ID_V2);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_ID_V3);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_ALG_RSA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_ALG_DSS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_ALG_ED25519);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_ALG_ECDSA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_ENCRYPTION_AES);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_ENCRYPTION_NONE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_FIELD_ENCRYPTION);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_FIELD_COMMENT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_FIELD_PUBLICLINES);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_FIELD_KEYDERIVE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_FIELD_ARGON2MEMORY);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_FIELD_ARGON2PASSES);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_FIELD_ARGON2PARALLELISM);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_FIELD_ARGON2SALT);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_FIELD_PRIVATELINES);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_FIELD_PRIVATEMAC);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(PUTTYKEY_MAC_BEGIN);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH1KEY_BEGIN);
			
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHKEY_BEGIN_MARKER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHKEY_END_MARKER);

		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHKEY_PRIVATE_BEGIN_MARKER);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHKEY_PRIVATE_END_MARKER);
		
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHKEY_PREFIX_RSA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHKEY_PREFIX_DSS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHKEY_PREFIX_ECDSA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHKEY_PREFIX_ECDSA_CURVE25519);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHKEY_PREFIX_ED25519);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSHKEY_PREFIX_ED448);
		
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_OAEP_PREFIX);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_OAEP_PREFIX_SHA256);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(SSH_CONST_BUF_OAEP_PREFIX_SHA512);
		
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(ASN_SHA1_ID);
		
		// Each byte[] field is replaced with a new zero-length array rather than null. Code that
		// reads .length or loops over these fields after finalization sees 0 elements instead of
		// failing with NullPointerException.
		SSH_RSA_ID = new byte[0];
		SSH_RSA_SHA256_ID = new byte[0];
		SSH_RSA_SHA512_ID = new byte[0];
		SSH_DSS_ID = new byte[0];
		SSH_ECDSA_ID = new byte[0];
		SSH_EDDSA_ID = new byte[0];
		SSH_RSA2048_ID = new byte[0];
		SSH_X509V3_SSH_RSA_ID = new byte[0];
		SSH_X509V3_SSH_DSS_ID = new byte[0];
		SSH_X509V3_RSA2048_SHA2_ID = new byte[0];
		SSH_X509V3_ECDSA_SHA2_ID = new byte[0];
		
		DSS_ID_SPACE = new byte[0];
		RSA_ID_SPACE = new byte[0];
		
		// Secsh key markers
		BEGIN_MARKER = new byte[0];
		BEGIN_MARKER_PEM = new byte[0];

		SSH_COM_MARKER = new byte[0];	    
	}

	/**
	 * Has an empty body, so calling it has no effect.
	 */
	private static final void finalizeImplicit() {
	}

	/**
	 * Maps an SSH2 message number to its constant name with one switch. Numbers that several
	 * messages share return all of those names joined by slashes. Every other value, including 0,
	 * 7, negative numbers and anything above 100, falls through to the placeholder.
	 */
	public static final String getSSHPacketNameByCode(int code) {
		switch (code) {
			case 1: return "SSH2_MSG_DISCONNECT";
			case 2: return "SSH2_MSG_IGNORE";
			case 3: return "SSH2_MSG_UNIMPLEMENTED";
			case 4: return "SSH2_MSG_DEBUG";
			case 5: return "SSH2_MSG_SERVICE_REQUEST";
			case 6: return "SSH2_MSG_SERVICE_ACCEPT";
			case 20: return "SSH2_MSG_KEXINIT";
			case 21: return "SSH2_MSG_NEWKEYS";
			// The value 30 begins the key exchange range that each method reuses. The name lists
			// every reading because the number alone does not show which method is in use.
			case 30: return "SSH2_MSG_KEXDH_INIT/SSH2_MSG_KEXRSA_PUBKEY/SSH2_MSG_KEX_ECDH_INIT/SSH_MSG_KEXGSS_INIT";
			case 31: return "SSH2_MSG_KEXDH_REPLY/SSH2_MSG_KEXRSA_SECRET/SSH2_MSG_KEX_ECDH_REPLY/SSH2_MSG_KEX_DH_GEX_GROUP/SSH_MSG_KEXGSS_CONTINUE";
			case 32: return "SSH2_MSG_KEX_DH_GEX_INIT/SSH2_MSG_KEXRSA_DONE/SSH_MSG_KEXGSS_COMPLETE";
			case 33: return "SSH2_MSG_KEX_DH_GEX_REPLY/SSH_MSG_KEXGSS_HOSTKEY";
			case 34: return "SSH2_MSG_KEX_DH_GEX_REQUEST/SSH_MSG_KEXGSS_ERROR";
			case 50: return "SSH2_MSG_USERAUTH_REQUEST";
			case 51: return "SSH2_MSG_USERAUTH_FAILURE";
			case 52: return "SSH2_MSG_USERAUTH_SUCCESS";
			case 53: return "SSH2_MSG_USERAUTH_BANNER";
			// This joins the four readings of 60, which depend on the authentication method in
			// progress, as the SSH2_MSG_USERAUTH_* constants above show.
			case 60: return "SSH2_MSG_USERAUTH_PK_OK/SSH2_MSG_USERAUTH_INFO_REQUEST/SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ/SSH_MSG_USERAUTH_GSSAPI_RESPONSE";
			case 61: return "SSH2_MSG_USERAUTH_INFO_RESPONSE/SSH_MSG_USERAUTH_GSSAPI_TOKEN";
			case 80: return "SSH2_MSG_GLOBAL_REQUEST";
			case 81: return "SSH2_MSG_REQUEST_SUCCESS";
			case 82: return "SSH2_MSG_REQUEST_FAILURE";
			case 90: return "SSH2_MSG_CHANNEL_OPEN";
			case 91: return "SSH2_MSG_CHANNEL_OPEN_CONFIRMATION";
			case 92: return "SSH2_MSG_CHANNEL_OPEN_FAILURE";
			case 93: return "SSH2_MSG_CHANNEL_WINDOW_ADJUST";
			case 94: return "SSH2_MSG_CHANNEL_DATA";
			case 95: return "SSH2_MSG_CHANNEL_EXTENDED_DATA";
			case 96: return "SSH2_MSG_CHANNEL_EOF";
			case 97: return "SSH2_MSG_CHANNEL_CLOSE";
			case 98: return "SSH2_MSG_CHANNEL_REQUEST";
			case 99: return "SSH2_MSG_CHANNEL_SUCCESS";
			case 100: return "SSH2_MSG_CHANNEL_FAILURE";		
		}
		
		// Returned for every code without a case, so callers always get a non-null string.
		return "SSH2_MSG_<UNKNOWN>";
	}

}
