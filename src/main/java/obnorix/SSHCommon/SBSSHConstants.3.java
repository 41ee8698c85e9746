package obnorix.SSHCommon;

import obnorix.Base.TByteArrayConst;

/**
 * Shared SSH byte constants and a lookup of SSH2 message names, all as static members.
 * internalFinalize resets the fields; nothing in this class gives them values.
 */
public final class SBSSHConstants {
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_199;
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_150;
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_200;
	public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_299;
	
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
	public static TByteArrayConst SSH_CONST_BUF_X11_REQ;
	public static TByteArrayConst SSH_CONST_BUF_SHELL;
	public static TByteArrayConst SSH_CONST_BUF_EXEC;
	public static TByteArrayConst SSH_CONST_BUF_KEEPALIVE;
	public static TByteArrayConst SSH_CONST_BUF_SUBSYSTEM;
	public static TByteArrayConst SSH_CONST_BUF_SIGNAL;
	public static TByteArrayConst SSH_CONST_BUF_ENV;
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
	
	public static TByteArrayConst SSH_NULL;
	public static TByteArrayConst SSH_ED25519_ID;
	public static TByteArrayConst SSH_ED448_ID;
	
	/**
	 * These fields are plain byte[] rather than TByteArrayConst, so internalFinalize resets them
	 * by reassignment instead of through fpcDeepCopy. A new field belongs in whichever reset group
	 * matches its type.
	 */
	public static byte[] SSH_RSA_ID;
	public static byte[] SSH_RSA_SHA256_ID;
	public static byte[] SSH_RSA_SHA512_ID;
	public static byte[] SSH_DSS_ID;
	public static byte[] SSH_ECDSA_ID;
	public static byte[] SSH_EDDSA_ID;
	public static byte[] SSH_RSA2048_ID;
	public static byte[] SSH_X509V3_SSH_RSA_ID;
	public static byte[] SSH_X509V3_SSH_DSS_ID;
	public static byte[] SSH_X509V3_RSA2048_SHA2_ID;
	public static byte[] SSH_X509V3_ECDSA_SHA2_ID;
	
	public static byte[] DSS_ID_SPACE;
	public static byte[] RSA_ID_SPACE;
		
	// Secsh key markers
	public static byte[] BEGIN_MARKER;
	public static byte[] BEGIN_MARKER_PEM;

		
	public static byte[] SSH_COM_MARKER;
	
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
	
	public static TByteArrayConst SSH1KEY_BEGIN;
	
	/**
	 * Resets every constant this class exposes. It must list each field by hand, so a constant
	 * added above and left out here keeps its value after finalization. The TByteArrayConst fields
	 * go first, then the byte[] fields.
	 */
	static final void internalFinalize() {
		// The field references are not reassigned here. Each existing TByteArrayConst object is
		// handed to fpcDeepCopy, unlike the byte[] fields further down, which are replaced
		// outright.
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
		
		// These get fresh zero-length arrays rather than null, so code that reads length or loops
		// over them after finalization sees an empty array instead of throwing
		// NullPointerException. Anyone who copied a reference to the old array before this point
		// keeps the old contents.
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
	
	private static final void finalizeImplicit() {
	}
	
	/**
	 * Maps an SSH2 message number to a readable name. The result is never null, so callers can
	 * concatenate it directly. For example, 94 gives SSH2_MSG_CHANNEL_DATA.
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
			// Codes 30 to 34 and 60 to 61 are shared by several key exchange or authentication
			// methods. The number alone cannot tell them apart, so every candidate name is
			// returned, joined with '/'.
			case 30: return "SSH2_MSG_KEXDH_INIT/SSH2_MSG_KEXRSA_PUBKEY/SSH2_MSG_KEX_ECDH_INIT/SSH_MSG_KEXGSS_INIT";
			case 31: return "SSH2_MSG_KEXDH_REPLY/SSH2_MSG_KEXRSA_SECRET/SSH2_MSG_KEX_ECDH_REPLY/SSH2_MSG_KEX_DH_GEX_GROUP/SSH_MSG_KEXGSS_CONTINUE";
			case 32: return "SSH2_MSG_KEX_DH_GEX_INIT/SSH2_MSG_KEXRSA_DONE/SSH_MSG_KEXGSS_COMPLETE";
			case 33: return "SSH2_MSG_KEX_DH_GEX_REPLY/SSH_MSG_KEXGSS_HOSTKEY";
			case 34: return "SSH2_MSG_KEX_DH_GEX_REQUEST/SSH_MSG_KEXGSS_ERROR";
			case 50: return "SSH2_MSG_USERAUTH_REQUEST";
			case 51: return "SSH2_MSG_USERAUTH_FAILURE";
			case 52: return "SSH2_MSG_USERAUTH_SUCCESS";
			case 53: return "SSH2_MSG_USERAUTH_BANNER";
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
		
		// Any code not listed lands here. That includes 0, negatives, the gaps such as 7 to 19 or
		// 35 to 49, and anything above 100.
		return "SSH2_MSG_<UNKNOWN>";
	}
}
