package obnorix.SSHCommon;

public final class SBSSHConstants {



	public static final byte SSH_CONN_INTERNAL_TYPE_SHELL = 3;

	public static final byte SSH_CONN_INTERNAL_TYPE_COMMAND = 2;


	static final String RSA_ID_SPACE_STR = "ssh-rsa "; // ssh-rsa <space>

	static final String DSS_ID_SPACE_STR = "";

	public static byte[] DSS_ID_SPACE;

	static final String SSH_CONST_BUF_KEEPALIVE_STR = "";

	static final String SSH_CONST_BUF_DIRECT_TCPIP_STR = "";

	public static final byte SSH1_MSG_SUCCESS = 14;

	public static final byte SSH1_MSG_FAILURE = 15;

	static final String SSH_CONST_BUF_CANCEL_TCPIP_FORWARD_STR = "cancel-tcpip-forward";

	static final String SSH_CONST_BUF_GSSAPI_KEYEX_STR = "gssapi-keyex"; // gssapi-keyex

	static final String SSH_CONST_BUF_GSSAPI_WITH_MIC_STR = "gssapi-with-mic"; // auth method

	public static final byte SSH2_MSG_REQUEST_FAILURE = 82;

	public static final byte SSH2_MSG_REQUEST_SUCCESS = 81;

	static final String SSH_CONST_BUF_HOSTBASED_STR = "hostbased"; // hostbased

	public static final byte SSH1_MSG_USER = 4;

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

	public static byte[] SSH_COM_MARKER;

	static final String SSH_COM_MARKER_STR = "";

	public static byte[] BEGIN_MARKER;

	static final String BEGIN_MARKER_STR = "";

	public static byte[] BEGIN_MARKER_PEM;

	static final String BEGIN_MARKER_PEM_STR = "";

	public static final byte SSH1_MSG_CHANNEL_CLOSE_CONFIRMATION = 25;

	public static final byte SSH2_CONN_INTERNAL_STATE_X_REQUEST_SENT = 10;

	public static final byte SSH2_CONN_INTERNAL_STATE_SHELL_STARTED = 7;

	public static final byte SSH2_CONN_INTERNAL_STATE_PTY_ALLOCATED = 3;

	public static final byte SSH2_CONN_INTERNAL_STATE_BOUND_X_REQUEST_SENT = 11;

	public static final byte SSH2_CONN_INTERNAL_STATE_BEFORE = 0;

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

	static final String SSHKEY_BEGIN_MARKER_STR = "---- BEGIN SSH2 PUBLIC KEY ----";

	static final String SSHKEY_END_MARKER_STR = "---- END SSH2 PUBLIC KEY ----";

	static final String SSHKEY_PREFIX_RSA_STR = "";

	static final String SSHKEY_PREFIX_DSS_STR = "";


	static final String SSHKEY_PREFIX_ECDSA_STR = "";


	static final String SSHKEY_PREFIX_ECDSA_CURVE25519_STR = "";

	static final String SSHKEY_PREFIX_ED25519_STR = "";

	static final String SSHKEY_PREFIX_ED448_STR = "";

	static final String SSHKEY_PRIVATE_BEGIN_MARKER_STR = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";

	static final String SSHKEY_PRIVATE_END_MARKER_STR = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";

	public static final String SSHKEY_HEADER_COMMENT = "Comment: ";

	public static final int SSHCOMKEY_ORIG_MAGIC = -335974593;

	public static final String SSHKEY_HEADER_SUBJECT = "Subject: ";

	static final String PUTTYKEY_ID_V2_STR = "PuTTY-User-Key-File-2: ";

	static final String PUTTYKEY_ID_V3_STR = "PuTTY-User-Key-File-3: ";

	static final String PUTTYKEY_ENCRYPTION_NONE_STR = "none";

	static final String PUTTYKEY_ENCRYPTION_AES_STR = "aes256-cbc";

	static final String PUTTYKEY_ALG_RSA_STR = "ssh-rsa";

	static final String PUTTYKEY_ALG_ED25519_STR = "ssh-ed25519";

	static final String PUTTYKEY_ALG_DSS_STR = "";

	static final String PUTTYKEY_ALG_ECDSA_STR = "";

	static final String PUTTYKEY_MAC_BEGIN_STR = "putty-private-key-file-mac-key";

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

	static final String SSH1KEY_BEGIN_STR = "SSH PRIVATE KEY FILE FORMAT 1.1\n";

	static final String SSHCOMKEY_SSHKEY_PREFIX_DSS_STR = "dl-modp{sign{dsa-nist-sha1}}";

	static final String SSHCOMKEY_RSA_ID_STR = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}";

	static final String SSHCOMKEY_RSA_ID2_STR = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1-none}}";

	static final String SSHCOMKEY_DSS_ID_STR = "dl-modp{sign{dsa-nist-sha1},dh{plain}}";

	static final String SSHCOMKEY_NONE_ID_STR = "none";

	static final String SSHCOMKEY_DESEDE_ID_STR = "";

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

	public static final byte SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ = 60;

	public static final byte SSH2_MSG_USERAUTH_PK_OK = 60;

	public static final int COMPR_BUFFER_SIZE = 132072;

	public static final byte SSH2_MSG_USERAUTH_BANNER = 53;

	public static final int IN_BUFFER_SIZE = 263168;

	public static final byte SSH2_MSG_USERAUTH_FAILURE = 51;

	public static final byte SSH2_MSG_USERAUTH_SUCCESS = 52;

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

	public static final short SSH_CA_LAST = SBSSHConstants.SSH_CA_ZLIB_DELAYED;

	public static final short SSH_CA_ZLIB_DELAYED = 2;

	public static final short SSH_CA_ZLIB = 1;

	public static final byte SSH1_CIPHER_NONE = 0;

	public static final byte SSH1_CIPHER_3DES = 3;

	public static final byte SSH1_CIPHER_BLOWFISH = 6;

	public static final byte SSH1_CIPHER_IDEA = 1;

	public static final byte SSH1_CIPHER_DES = 2;

	public static final byte SSH1_CIPHER_RC4 = 5;

	public static final byte SSH1_MSG_AUTH_RHOSTS = 5;

	public static final short SB_SSH_MAX_OCSP_LENGTH = -32768;

	public static final byte SSH2_MSG_GLOBAL_REQUEST = 80;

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

}
