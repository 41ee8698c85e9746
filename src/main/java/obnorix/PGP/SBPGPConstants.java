package obnorix.PGP;

import org.freepascal.rtl.system;

import obnorix.Base.TByteArrayConst;

public final class SBPGPConstants {
	public static final short SB_PGP_ALGORITHM_UNKNOWN = -1;
	public static final short SB_PGP_ALGORITHM_PK_RSA = 0x01;
	public static final short SB_PGP_ALGORITHM_PK_RSA_ENCRYPT = 0x02;
	public static final short SB_PGP_ALGORITHM_PK_RSA_SIGN = 0x03;
	public static final short SB_PGP_ALGORITHM_PK_ELGAMAL_ENCRYPT = 0x10;
	public static final short SB_PGP_ALGORITHM_PK_DSA = 0x11;
	public static final short SB_PGP_ALGORITHM_PK_ECDH = 0x12;
	public static final short SB_PGP_ALGORITHM_PK_ECDSA = 0x13;
	public static final short SB_PGP_ALGORITHM_PK_ELGAMAL = 0x14;
	public static final short SB_PGP_ALGORITHM_PK_EDDSA = 0x16;
	public static final short SB_PGP_ALGORITHM_SK_PLAINTEXT = 0x00;
	public static final short SB_PGP_ALGORITHM_SK_IDEA = 0x01;
	public static final short SB_PGP_ALGORITHM_SK_3DES = 0x02;
	public static final short SB_PGP_ALGORITHM_SK_CAST5 = 0x03;
	public static final short SB_PGP_ALGORITHM_SK_BLOWFISH = 0x04;
	public static final short SB_PGP_ALGORITHM_SK_AES128 = 0x07;
	public static final short SB_PGP_ALGORITHM_SK_AES192 = 0x08;
	public static final short SB_PGP_ALGORITHM_SK_AES256 = 0x09;
	public static final short SB_PGP_ALGORITHM_SK_TWOFISH256 = 0x0A;
	public static final short SB_PGP_ALGORITHM_MD_AUTO = 0x00;
	public static final short SB_PGP_ALGORITHM_MD_MD5 = 0x01;
	public static final short SB_PGP_ALGORITHM_MD_SHA1 = 0x02;
	public static final short SB_PGP_ALGORITHM_MD_RIPEMD160 = 0x03;
	public static final short SB_PGP_ALGORITHM_MD_SHA256 = 0x08;
	public static final short SB_PGP_ALGORITHM_MD_SHA384 = 0x09;
	public static final short SB_PGP_ALGORITHM_MD_SHA512 = 0x0A;
	public static final short SB_PGP_ALGORITHM_MD_SHA224 = 0x0B;
	public static final short SB_PGP_ALGORITHM_CM_UNCOMPRESSED = 0x00;
	public static final short SB_PGP_ALGORITHM_CM_ZIP = 0x01;
	public static final short SB_PGP_ALGORITHM_CM_ZLIB = 0x02;
	public static final short SB_PGP_ALGORITHM_CM_BZIP2 = 0x03;
	public static final short SB_PGP_ALGORITHM_MD_SHA3_256 = 0x0C;
	public static final short SB_PGP_ALGORITHM_MD_SHA3_384 = 0x0D;
	public static final short SB_PGP_ALGORITHM_MD_SHA3_512 = 0x0E;
	public static final short SB_PGP_ALGORITHM_X509 = 100;
	public static final short SB_PGP_ENCODING_AUTO = 0;
	public static final short SB_PGP_ENCODING_BINARY = 1;
	public static final short SB_PGP_ENCODING_UTF8 = 2;
	public static final short SB_PGP_ENCODING_UTF16BE = 3;
	public static final short SB_PGP_ENCODING_UTF16LE = 4;
	public static final short SB_PGP_ENCODING_UTF32BE = 5;
	public static final short SB_PGP_ENCODING_UTF32LE = 6;
	public static final short SB_PGP_ENCODING_UNKNOWN = 100;
	public static final short SB_PGP_CURVE_UNKNOWN = 0;
	public static final short SB_PGP_CURVE_P256 = 0x01;
	public static final short SB_PGP_CURVE_P384 = 0x02;
	public static final short SB_PGP_CURVE_P521 = 0x03;
	public static final short SB_PGP_CURVE_ED25519 = 0x04;
	public static final short SB_PGP_CURVE_CURVE25519 = 0x05;
	public static final short SB_PGP_CURVE_BRAINPOOLP256R1 = 0x06;
	public static final short SB_PGP_CURVE_BRAINPOOLP512R1 = 0x07;
	public static final short SB_PGP_SIGTYPE_DOCUMENT = 0x00;
	public static final short SB_PGP_SIGTYPE_TEXTDOCUMENT = 0x01;
	public static final short SB_PGP_SIGTYPE_STANDALONE = 0x02;
	public static final short SB_PGP_SIGTYPE_DIRECTKEY = 0x1F;
	public static final short SB_PGP_SIGTYPE_THIRDPARTY = 0x50;
	public static final short SB_PGP_SIGTYPE_PKEYBINDING = 0x19;
	public static final short SB_PGP_SIGTYPE_SUBKEYBINDING = 0x18;
	public static final short SB_PGP_SIGTYPE_UID_GENERIC = 0x10;
	public static final short SB_PGP_SIGTYPE_UID_PERSONA = 0x11;
	public static final short SB_PGP_SIGTYPE_UID_CASUAL = 0x12;
	public static final short SB_PGP_SIGTYPE_UID_POSITIVE = 0x13;
	public static final short SB_PGP_SIGTYPE_KEYREVOCATION = 0x20;
	public static final short SB_PGP_SIGTYPE_SUBKEYREVOCATION = 0x28;
	public static final short SB_PGP_SIGTYPE_CERTREVOCATION = 0x30;
	public static final short SB_PGP_SIGTYPE_TIMESTAMP = 0x40;
	public static final short SB_PGP_SIGTYPE_NOTSPECIFIED = 0xFF;
	public static final short SB_PGP_SIGTRUST_UNDEFINED = 0;
	public static final short SB_PGP_SIGTRUST_UNKNOWN = 1;
	public static final short SB_PGP_SIGTRUST_NOTTRUST = 2;
	public static final short SB_PGP_SIGTRUST_REASONTRUST = 5;
	public static final short SB_PGP_SIGTRUST_COMPLETETRUST = 6;
	public static final short SB_PGP_SIGTRUST_ULTIMATETRUST = 7;
	public static final short SB_PGP_KEYTRUST_UNDEFINED = 0;
	public static final short SB_PGP_KEYTRUST_UNKNOWN = 1;
	public static final short SB_PGP_KEYTRUST_NOTTRUST = 2;
	public static final short SB_PGP_KEYTRUST_USUALTRUST = 5;
	public static final short SB_PGP_KEYTRUST_ALWAYSTRUST = 6;
	public static final short SB_PGP_KEYTRUST_INKEYRING = 7;
	public static final short SB_PGP_UIDTRUST_UNDEFINED = 0;
	public static final short SB_PGP_UIDTRUST_NOTTRUST = 1;
	public static final short SB_PGP_UIDTRUST_MARGINALTRUST = 2;
	public static final short SB_PGP_UIDTRUST_COMPLETETRUST = 3;
	public static final short SB_PGP_TRUST_BUCKSTOP = 0x80;
	public static final short SB_PGP_TRUST_WARNONLY = 0x80;
	public static final short SB_PGP_TRUST_CHECKED = 0x40;
	public static final short SB_PGP_TRUST_DISABLED = 0x20;
	public static final short SB_PGP_TRUST_CONTIGUOUS = 0x20;
	public static final short SB_PGP_WRITEFLG_NOHEADER = 1;
	public static final short SB_PGP_WRITEFLG_NOSIGNATURES = 1;
	public static final short SB_PGP_WRITEFLG_WRITETRUST = 4;
	public static final short SB_PGP_WRITEFLG_SIGHASHHEADER = 3;
	public static final short SB_PGP_WRITEFLG_SIGHASHTRAILER = 9;
	public static final short SB_PGP_WRITEFLG_SIGONLYHASHED = 4;
	public static final short SB_PGP_SIGSUBPKT_CREATIONTIME = 0x02;
	public static final short SB_PGP_SIGSUBPKT_EXPIRATIONTIME = 0x03;
	public static final short SB_PGP_SIGSUBPKT_EXPORTABLE = 0x04;
	public static final short SB_PGP_SIGSUBPKT_TRUST = 0x05;
	public static final short SB_PGP_SIGSUBPKT_REGEXP = 0x06;
	public static final short SB_PGP_SIGSUBPKT_REVOCABLE = 0x07;
	public static final short SB_PGP_SIGSUBPKT_KEYEXPIRATIONTIME = 0x09;
	public static final short SB_PGP_SIGSUBPKT_PLACEHOLDER = 0x0A;
	public static final short SB_PGP_SIGSUBPKT_PREFERREDSYMALG = 0x0B;
	public static final short SB_PGP_SIGSUBPKT_REVOCATIONKEY = 0x0C;
	public static final short SB_PGP_SIGSUBPKT_ISSUERKEYID = 0x10;
	public static final short SB_PGP_SIGSUBPKT_EMBEDDED_SIG = 0x20;
	public static final short SB_PGP_SIGSUBPKT_ISSUER_FPR = 0x21;
	public static final short SB_PGP_SIGSUBPKT_NOTATIONDATA = 0x14;
	public static final short SB_PGP_SIGSUBPKT_PREFERREDHASHALG = 0x15;
	public static final short SB_PGP_SIGSUBPKT_PREFERREDCOMPRALG = 0x16;
	public static final short SB_PGP_SIGSUBPKT_KEYSERVERPREF = 0x17;
	public static final short SB_PGP_SIGSUBPKT_PREFERREDKEYSERVER = 0x18;
	public static final short SB_PGP_SIGSUBPKT_PRIMARYUSERID = 0x19;
	public static final short SB_PGP_SIGSUBPKT_POLICYURL = 0x1A;
	public static final short SB_PGP_SIGSUBPKT_KEYFLAGS = 0x1B;
	public static final short SB_PGP_SIGSUBPKT_SIGNERSUSERID = 0x1C;
	public static final short SB_PGP_SIGSUBPKT_REASONFORREVOCATION = 0x1D;
	public static final short SB_PGP_SIGSUBPKT_FEATURES = 0x1E;
	public static final short SB_PGP_SIGSUBPKT_TARGET = 0x1F;
	public static final short SB_PGP_REVOCATION_NOREASON = 0;
	public static final short SB_PGP_REVOCATION_KEY_SUPERCEDED = 0x01;
	public static final short SB_PGP_REVOCATION_KEY_COMPROMISED = 0x02;
	public static final short SB_PGP_REVOCATION_KEY_RETIRED = 0x03;
	public static final short SB_PGP_REVOCATION_UID_NOLONGERVALID = 0x20;
	public static final short SB_PGP_SIGSUBPKT_X509 = 100;
	public static final short SB_PGP_USERATTR_SUBPKT_IMAGE = 1;
	public static final short SB_PGP_USERATTR_IMAGE_JPEG = 1;
	public static final short SB_PGP_PKT_RESERVED = 0x00;
	public static final short SB_PGP_PKT_PUBKEYESK = 0x01;
	public static final short SB_PGP_PKT_SIGNATURE = 0x02;
	public static final short SB_PGP_PKT_SYMKEYESK = 0x03;
	public static final short SB_PGP_PKT_ONEPASSSIG = 0x04;
	public static final short SB_PGP_PKT_SECKEY = 0x05;
	public static final short SB_PGP_PKT_PUBKEY = 0x06;
	public static final short SB_PGP_PKT_SECSUBKEY = 0x07;
	public static final short SB_PGP_PKT_COMPRESSED = 0x08;
	public static final short SB_PGP_PKT_SYMENC = 0x09;
	public static final short SB_PGP_PKT_MARKER = 0x0A;
	public static final short SB_PGP_PKT_LITERAL = 0x0B;
	public static final short SB_PGP_PKT_TRUST = 0x0C;
	public static final short SB_PGP_PKT_USERID = 0x0D;
	public static final short SB_PGP_PKT_PUBSUBKEY = 0x0E;
	public static final short SB_PGP_PKT_USERATTR = 0x11;
	public static final short SB_PGP_PKT_SYMENCPRO = 0x12;
	public static final short SB_PGP_PKT_MDC = 0x13;
	public static final int SB_PGP_MAX_SIGSTREAM_LENGTH = 65536;
	public static final short SB_PGP_MAXSIGNUMS = 2;
	public static final short SB_PGP_MAXPUBNUMS = 6;
	
	public static String[] SKAlgorithmNames = new String[9];
	public static int[] SKAlgorithms = new int[9];
	
	
	private static final void finalizeImplicit() {
		
	}
	
	
	public static TByteArrayConst BEGIN_LINE = new TByteArrayConst();
	public static TByteArrayConst END_LINE = new TByteArrayConst();
	public static TByteArrayConst DASHSPACE = new TByteArrayConst();
	public static TByteArrayConst CLEARTEXT_ID = new TByteArrayConst();
	public static TByteArrayConst C_PGP_SIGN_DSS = new TByteArrayConst();
	public static TByteArrayConst C_PGP_SIGN_RSA = new TByteArrayConst();
	public static TByteArrayConst C_PGP_SIGN_DSS_PREFIXED = new TByteArrayConst();
	public static TByteArrayConst C_PGP_SIGN_RSA_PREFIXED = new TByteArrayConst();
	
	final static void internalInitialize() {
		TByteArrayConst.assign(obnorix.Base.SBUtils.createByteArrayConst(org.freepascal.rtl.AnsistringClass.CreateFromLiteralStringBytes("BEGIN ", (short)0)))
		.fpcDeepCopy(BEGIN_LINE);
		
		TByteArrayConst.assign(obnorix.Base.SBUtils.createByteArrayConst(org.freepascal.rtl.AnsistringClass.CreateFromLiteralStringBytes("END ", (short)0)))
		.fpcDeepCopy(END_LINE);
		
		TByteArrayConst.assign(obnorix.Base.SBUtils.createByteArrayConst(org.freepascal.rtl.AnsistringClass.CreateFromLiteralStringBytes("- ", (short)0)))
		.fpcDeepCopy(DASHSPACE);
		
		TByteArrayConst.assign(obnorix.Base.SBUtils.createByteArrayConst(org.freepascal.rtl.AnsistringClass.CreateFromLiteralStringBytes("", (short)0)))
		.fpcDeepCopy(CLEARTEXT_ID);
		
		TByteArrayConst.assign(obnorix.Base.SBUtils.createByteArrayConst(org.freepascal.rtl.AnsistringClass.CreateFromLiteralStringBytes("", (short)0)))
		.fpcDeepCopy(C_PGP_SIGN_DSS);
		
		TByteArrayConst.assign(obnorix.Base.SBUtils.createByteArrayConst(org.freepascal.rtl.AnsistringClass.CreateFromLiteralStringBytes("pgp-sign-rsa", (short)0)))
		.fpcDeepCopy(C_PGP_SIGN_RSA);
		
		TByteArrayConst.assign(obnorix.Base.SBUtils.createByteArrayConst(org.freepascal.rtl.AnsistringClass.CreateFromLiteralStringBytes("", (short)0)))
		.fpcDeepCopy(C_PGP_SIGN_DSS_PREFIXED);
		
		TByteArrayConst.assign(obnorix.Base.SBUtils.createByteArrayConst(org.freepascal.rtl.AnsistringClass.CreateFromLiteralStringBytes("", (short)0)))
		.fpcDeepCopy(C_PGP_SIGN_RSA_PREFIXED);
		
	}
	
	final static void internalFinalize() {
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(BEGIN_LINE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(END_LINE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(DASHSPACE);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(CLEARTEXT_ID);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(C_PGP_SIGN_DSS);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(C_PGP_SIGN_RSA);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(C_PGP_SIGN_DSS_PREFIXED);
		TByteArrayConst.assign((byte[])null).fpcDeepCopy(C_PGP_SIGN_RSA_PREFIXED);
		
	}
	
	
	static {
		
		system.fpc_initialize_array_unicodestring(SKAlgorithmNames, 0);
		
		
		system.fpc_tcon_longint_array_from_string("\u0000\u0000\u0000\u0001\u0000\u0002\u0000\u0004\u0000\u0007\u0000\u0008\u0000\u0009\u0000\012\u0000\u0003", SKAlgorithms, 0, 9);
		
		SKAlgorithmNames[0] = "Plaintext";
		SKAlgorithmNames[1] = "IDEA";
		SKAlgorithmNames[2] = "Triple DES";
		SKAlgorithmNames[3] = "Blowfish";
		SKAlgorithmNames[4] = "AES128";
		SKAlgorithmNames[5] = "AES192";
		SKAlgorithmNames[6] = "AES256";
		SKAlgorithmNames[7] = "Twofish256";
		SKAlgorithmNames[8] = "CAST5";
		internalInitialize();
	}
}
