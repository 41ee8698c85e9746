package obnorix.Base;

/**
 * Algorithm identifiers and OIDs. Two kinds of algorithm constants are used: the crypto-provider
 * ones (symmetric 0x7001.., hash 0x7101.., PBE 0x7201.., MAC 0x7301.., public key 0x7401.., AEAD
 * 0x7501..) and the certificate ones (small numbers naming a public-key or signature algorithm as
 * in X.509). OIDs are TByteArrayConst holding the DER content octets of the OBJECT IDENTIFIER
 * (without tag and length). 32767 (SB_ALGORITHM_UNKNOWN) is the answer for anything not known.
 */
public final class SBConstants
{

	/**
	 * 32767 (0x7FFF) falls in none of the class ranges below, so every isXxxAlgorithm check is
	 * false for it.
	 */
	public static final int SB_ALGORITHM_UNKNOWN = 32767;
	public static final int SB_ALGORITHM_CNT_RC4 = 28673;
	public static final int SB_ALGORITHM_CNT_RC2 = 28676;

	/** The generic MGF1 (its hash given elsewhere) and MGF1 bound to one hash. */
	static final int SB_CERT_MGF1 = 513;
	/**
	 * By HASH_ALGS, these are SHA-1, SHA-224, SHA-256, SHA-384 and SHA-512. A hash's position
	 * fixes its MGF1 constant (514 + index), so reordering this list renumbers the MGF1
	 * algorithms.
	 */
	static final int[] MGF1_HASHES = {28929, 28935, 28932, 28933, 28934};

	/**
	 * Elliptic curves: a custom (explicit) curve, then the SEC 2 curves in the order of SEC 2 from
	 * 25089 (SBECDSA names secp192r1 25097 ... sect571k1 25120). The X9.62 names of secp192r1 and
	 * secp256r1 name the same curves.
	 */
	public static final int SB_EC_CUSTOM = 25088;
	/**
	 * The numbers are consecutive in SEC 2 order. Inserting a curve would shift every later
	 * constant.
	 */
	public static final int SB_EC_SECP112R1 = 25089;
	public static final int SB_EC_SECP112R2 = 25090;
	public static final int SB_EC_SECP128R1 = 25091;
	public static final int SB_EC_SECP128R2 = 25092;
	public static final int SB_EC_SECP160K1 = 25093;
	public static final int SB_EC_SECP160R1 = 25094;
	public static final int SB_EC_SECP160R2 = 25095;
	public static final int SB_EC_SECP192K1 = 25096;
	public static final int SB_EC_SECP192R1 = 25097;
	public static final int SB_EC_SECP224K1 = 25098;
	public static final int SB_EC_SECP224R1 = 25099;
	public static final int SB_EC_SECP256K1 = 25100;
	public static final int SB_EC_SECP256R1 = 25101;
	public static final int SB_EC_SECP384R1 = 25102;
	public static final int SB_EC_SECP521R1 = 25103;
	public static final int SB_EC_SECT113R1 = 25104;
	public static final int SB_EC_SECT113R2 = 25105;
	public static final int SB_EC_SECT131R1 = 25106;
	public static final int SB_EC_SECT131R2 = 25107;
	public static final int SB_EC_SECT163K1 = 25108;
	public static final int SB_EC_SECT163R1 = 25109;
	public static final int SB_EC_SECT163R2 = 25110;
	public static final int SB_EC_SECT193R1 = 25111;
	public static final int SB_EC_SECT193R2 = 25112;
	public static final int SB_EC_SECT233K1 = 25113;
	public static final int SB_EC_SECT233R1 = 25114;
	public static final int SB_EC_SECT239K1 = 25115;
	public static final int SB_EC_SECT283K1 = 25116;
	public static final int SB_EC_SECT283R1 = 25117;
	public static final int SB_EC_SECT409K1 = 25118;
	public static final int SB_EC_SECT409R1 = 25119;
	public static final int SB_EC_SECT571K1 = 25120;
	public static final int SB_EC_SECT571R1 = 25121;
	/**
	 * These are aliases with the same int value, so a switch can list only one of each pair.
	 */
	public static final int SB_EC_PRIME192V1 = SB_EC_SECP192R1;
	public static final int SB_EC_PRIME256V1 = SB_EC_SECP256R1;

	/**
	 * At 10000 ticks per millisecond one tick is 100 ns. TicksPerDay is 864,000,000,000, which
	 * does not fit in an int.
	 */
	public static final long TicksPerMS = 10000L;
	public static final long TicksPerSec = 1000L * TicksPerMS;
	public static final long TicksPerMinute = 60L * TicksPerSec;
	public static final long TicksPerHour = 60L * TicksPerMinute;
	public static final long TicksPerDay = 24L * TicksPerHour;

	/**
	 * Uppercase digits indexed by nibble value, for example 0xA gives 'A'.
	 */
	public static final char[] HexChars = "0123456789ABCDEF".toCharArray();
	/**
	 * Index 0 is false and index 1 is true.
	 */
	public static final String[] BooleanStrings = {"false", "true"};

	public static final TByteArrayConst CRByteArray = TByteArrayConst.assign("\r");
	public static final TByteArrayConst LFByteArray = TByteArrayConst.assign("\n");
	public static final TByteArrayConst CRLFByteArray = TByteArrayConst.assign("\r\n");
	public static final TByteArrayConst LFLFByteArray = TByteArrayConst.assign("\n\n");
	public static final TByteArrayConst CRLFCRLFByteArray = TByteArrayConst.assign("\r\n\r\n");
	public static final TByteArrayConst CRCRLFCRCRLFByteArray = TByteArrayConst.assign("\r\r\n\r\r\n");
	public static final TByteArrayConst SpaceByteArray = TByteArrayConst.assign(" ");
	public static final TByteArrayConst CommaByteArray = TByteArrayConst.assign(",");
	public static final TByteArrayConst ColonByteArray = TByteArrayConst.assign(":");
	public static final TByteArrayConst SlashByteArray = TByteArrayConst.assign("/");
	public static final TByteArrayConst EqualCharByteArray = TByteArrayConst.assign("=");
	public static final TByteArrayConst TwoDashesByteArray = TByteArrayConst.assign("--");
	public static final TByteArrayConst FiveDashesByteArray = TByteArrayConst.assign("-----");
	public static final TByteArrayConst BeginLineByteArray = TByteArrayConst.assign("-----BEGIN ");
	/**
	 * CRLF text ends its lines in LF, so the LF form covers it. The CR form is for text with bare
	 * CR line ends.
	 */
	public static final TByteArrayConst LFEndLineByteArray = TByteArrayConst.assign("\n-----END ");
	public static final TByteArrayConst CREndLineByteArray = TByteArrayConst.assign("\r-----END ");

	/**
	 * The DER content octets of a dotted OID: the first two arcs in one sub-identifier, each
	 * sub-identifier in base 128, high bit set on all but its last octet.
	 */
	static final TByteArrayConst oid(String Dotted)
	{
		// The dot is escaped because split takes a regular expression, and a bare "." would match
		// every character.
		String[] Arcs = Dotted.split("\\.");
		java.io.ByteArrayOutputStream Out = new java.io.ByteArrayOutputStream();
		// The loop starts at the second arc because the first two arcs are written as one
		// sub-identifier. A string with a single arc writes nothing.
		for (int I = 1; I < Arcs.length; I++)
		{
			// Long.parseLong throws NumberFormatException for an arc that is not a decimal number.
			long V = Long.parseLong(Arcs[I]);
			if (I == 1)
				V += 40L * Long.parseLong(Arcs[0]);
			int Shift = 0;
			// Finds the highest non-empty 7-bit group. For example, 840 = 6*128 + 72 is written as
			// 0x86 0x48, and 113549 as 0x86 0xF7 0x0D.
			while ((V >>> (Shift + 7)) != 0)
				Shift += 7;
			for (; Shift > 0; Shift -= 7)
				Out.write((int)(0x80 | ((V >>> Shift) & 0x7F)));
			// The last group has its high bit clear, which ends the sub-identifier. A value of 0
			// is written as the single octet 0x00.
			Out.write((int)(V & 0x7F));
		}
		return TByteArrayConst.assign(Out.toByteArray());
	}

	/**
	 * An OID in the maker's private arc, whose value this source does not hold: empty, so it
	 * matches no OID.
	 */
	static final TByteArrayConst privateArc()
	{
		// An empty OID is never matched by indexOfOID, so these names give SB_ALGORITHM_UNKNOWN on
		// lookup and an empty OID in the other direction.
		return TByteArrayConst.assign(new byte[0]);
	}

	// ---- OIDs ----

	public static final TByteArrayConst SB_CERT_OID_COMMON_NAME = oid("2.5.4.3");
	public static final TByteArrayConst SB_CERT_OID_COUNTRY = oid("2.5.4.6");
	public static final TByteArrayConst SB_CERT_OID_DOMAIN_COMPONENT = oid("0.9.2342.19200300.100.1.25");
	public static final TByteArrayConst SB_CERT_OID_EMAIL = oid("1.2.840.113549.1.9.1");
	public static final TByteArrayConst SB_CERT_OID_GIVEN_NAME = oid("2.5.4.42");
	public static final TByteArrayConst SB_CERT_OID_INITIALS = oid("2.5.4.43");
	public static final TByteArrayConst SB_CERT_OID_LOCALITY = oid("2.5.4.7");
	public static final TByteArrayConst SB_CERT_OID_NAME = oid("2.5.4.41");
	public static final TByteArrayConst SB_CERT_OID_ORGANIZATION = oid("2.5.4.10");
	public static final TByteArrayConst SB_CERT_OID_ORGANIZATION_UNIT = oid("2.5.4.11");
	public static final TByteArrayConst SB_CERT_OID_PERMANENT_IDENTIFIER = oid("1.3.6.1.5.5.7.8.3");
	public static final TByteArrayConst SB_CERT_OID_POSTAL_CODE = oid("2.5.4.17");
	public static final TByteArrayConst SB_CERT_OID_SERIAL_NUMBER = oid("2.5.4.5");
	public static final TByteArrayConst SB_CERT_OID_STATE_OR_PROVINCE = oid("2.5.4.8");
	public static final TByteArrayConst SB_CERT_OID_STREET_ADDRESS = oid("2.5.4.9");
	public static final TByteArrayConst SB_CERT_OID_SURNAME = oid("2.5.4.4");
	public static final TByteArrayConst SB_CERT_OID_TITLE = oid("2.5.4.12");
	public static final TByteArrayConst SB_CERT_OID_USER_ID = oid("0.9.2342.19200300.100.1.1");
	public static final TByteArrayConst SB_CMC_OID_ADD_EXTENSIONS = oid("1.3.6.1.5.5.7.7.8");
	public static final TByteArrayConst SB_CMC_OID_AUTH_DATA = oid("1.3.6.1.5.5.7.7.27");
	public static final TByteArrayConst SB_CMC_OID_BATCH_REQUESTS = oid("1.3.6.1.5.5.7.7.28");
	public static final TByteArrayConst SB_CMC_OID_BATCH_RESPONSES = oid("1.3.6.1.5.5.7.7.29");
	public static final TByteArrayConst SB_CMC_OID_CONFIRM_CERT_ACCEPTANCE = oid("1.3.6.1.5.5.7.7.24");
	public static final TByteArrayConst SB_CMC_OID_CONTROL_PROCESSED = oid("1.3.6.1.5.5.7.7.32");
	public static final TByteArrayConst SB_CMC_OID_DATA_RETURN = oid("1.3.6.1.5.5.7.7.4");
	public static final TByteArrayConst SB_CMC_OID_DECRYPTED_POP = oid("1.3.6.1.5.5.7.7.10");
	public static final TByteArrayConst SB_CMC_OID_ENCRYPTED_POP = oid("1.3.6.1.5.5.7.7.9");
	public static final TByteArrayConst SB_CMC_OID_GET_CERT = oid("1.3.6.1.5.5.7.7.15");
	public static final TByteArrayConst SB_CMC_OID_GET_CRL = oid("1.3.6.1.5.5.7.7.16");
	public static final TByteArrayConst SB_CMC_OID_IDENTIFICATION = oid("1.3.6.1.5.5.7.7.2");
	public static final TByteArrayConst SB_CMC_OID_IDENTITY_PROOF = oid("1.3.6.1.5.5.7.7.3");
	public static final TByteArrayConst SB_CMC_OID_IDENTITY_PROOF_V2 = oid("1.3.6.1.5.5.7.7.34");
	public static final TByteArrayConst SB_CMC_OID_LRA_POP_WITNESS = oid("1.3.6.1.5.5.7.7.11");
	public static final TByteArrayConst SB_CMC_OID_MOD_CERT_TEMPLATE = oid("1.3.6.1.5.5.7.7.31");
	public static final TByteArrayConst SB_CMC_OID_PKI_DATA = oid("1.3.6.1.5.5.7.12.2");
	public static final TByteArrayConst SB_CMC_OID_PKI_RESPONSE = oid("1.3.6.1.5.5.7.12.3");
	public static final TByteArrayConst SB_CMC_OID_POP_LINK_RANDOM = oid("1.3.6.1.5.5.7.7.22");
	public static final TByteArrayConst SB_CMC_OID_POP_LINK_WITNESS = oid("1.3.6.1.5.5.7.7.23");
	public static final TByteArrayConst SB_CMC_OID_POP_LINK_WITNESS_V2 = oid("1.3.6.1.5.5.7.7.33");
	public static final TByteArrayConst SB_CMC_OID_PUBLISH_CERT = oid("1.3.6.1.5.5.7.7.30");
	public static final TByteArrayConst SB_CMC_OID_QUERY_PENDING = oid("1.3.6.1.5.5.7.7.21");
	public static final TByteArrayConst SB_CMC_OID_RECIPIENT_NONCE = oid("1.3.6.1.5.5.7.7.7");
	public static final TByteArrayConst SB_CMC_OID_REG_INFO = oid("1.3.6.1.5.5.7.7.18");
	public static final TByteArrayConst SB_CMC_OID_RESPONSE_INFO = oid("1.3.6.1.5.5.7.7.19");
	public static final TByteArrayConst SB_CMC_OID_REVOKE_REQUEST = oid("1.3.6.1.5.5.7.7.17");
	public static final TByteArrayConst SB_CMC_OID_SENDER_NONCE = oid("1.3.6.1.5.5.7.7.6");
	public static final TByteArrayConst SB_CMC_OID_STATUS_INFO = oid("1.3.6.1.5.5.7.7.1");
	public static final TByteArrayConst SB_CMC_OID_STATUS_INFO_V2 = oid("1.3.6.1.5.5.7.7.25");
	public static final TByteArrayConst SB_CMC_OID_TRANSACTION_ID = oid("1.3.6.1.5.5.7.7.5");
	public static final TByteArrayConst SB_CMC_OID_TRUSTED_ANCHORS = oid("1.3.6.1.5.5.7.7.26");
	public static final TByteArrayConst SB_OID_ACCESS_METHOD_OCSP = oid("1.3.6.1.5.5.7.48.1");
	public static final TByteArrayConst SB_OID_AES128_CBC = oid("2.16.840.1.101.3.4.1.2");
	static final TByteArrayConst SB_OID_AES128_CCM = oid("2.16.840.1.101.3.4.1.7");
	public static final TByteArrayConst SB_OID_AES128_GCM = oid("2.16.840.1.101.3.4.1.6");
	public static final TByteArrayConst SB_OID_AES192_CBC = oid("2.16.840.1.101.3.4.1.22");
	static final TByteArrayConst SB_OID_AES192_CCM = oid("2.16.840.1.101.3.4.1.27");
	public static final TByteArrayConst SB_OID_AES192_GCM = oid("2.16.840.1.101.3.4.1.26");
	public static final TByteArrayConst SB_OID_AES256_CBC = oid("2.16.840.1.101.3.4.1.42");
	static final TByteArrayConst SB_OID_AES256_CCM = oid("2.16.840.1.101.3.4.1.47");
	public static final TByteArrayConst SB_OID_AES256_GCM = oid("2.16.840.1.101.3.4.1.46");
	public static final TByteArrayConst SB_OID_ARCHIVETIMESTAMP = oid("1.2.840.113549.1.9.16.2.27");
	public static final TByteArrayConst SB_OID_ARCHIVETIMESTAMP2 = oid("1.2.840.113549.1.9.16.2.48");
	public static final TByteArrayConst SB_OID_ARCHIVETIMESTAMP3 = oid("0.4.0.1733.2.4");
	public static final TByteArrayConst SB_OID_ATSHASHINDEX = oid("0.4.0.1733.2.5");
	public static final TByteArrayConst SB_OID_ATSHASHINDEXV2 = oid("0.4.0.19122.1.5");
	/**
	 * The BLAKE2 hash OIDs have real values, but their RSA signature counterparts are empty.
	 */
	static final TByteArrayConst SB_OID_BLAKE2B_160 = oid("1.3.6.1.4.1.1722.12.2.1.5");
	public static final TByteArrayConst SB_OID_BLAKE2B_160_RSAENCRYPTION_INT = privateArc();
	static final TByteArrayConst SB_OID_BLAKE2B_256 = oid("1.3.6.1.4.1.1722.12.2.1.8");
	public static final TByteArrayConst SB_OID_BLAKE2B_256_RSAENCRYPTION_INT = privateArc();
	static final TByteArrayConst SB_OID_BLAKE2B_384 = oid("1.3.6.1.4.1.1722.12.2.1.12");
	public static final TByteArrayConst SB_OID_BLAKE2B_384_RSAENCRYPTION_INT = privateArc();
	static final TByteArrayConst SB_OID_BLAKE2B_512 = oid("1.3.6.1.4.1.1722.12.2.1.16");
	public static final TByteArrayConst SB_OID_BLAKE2B_512_RSAENCRYPTION_INT = privateArc();
	static final TByteArrayConst SB_OID_BLAKE2S_128 = oid("1.3.6.1.4.1.1722.12.2.2.4");
	public static final TByteArrayConst SB_OID_BLAKE2S_128_RSAENCRYPTION_INT = privateArc();
	static final TByteArrayConst SB_OID_BLAKE2S_160 = oid("1.3.6.1.4.1.1722.12.2.2.5");
	public static final TByteArrayConst SB_OID_BLAKE2S_160_RSAENCRYPTION_INT = privateArc();
	static final TByteArrayConst SB_OID_BLAKE2S_224 = oid("1.3.6.1.4.1.1722.12.2.2.7");
	public static final TByteArrayConst SB_OID_BLAKE2S_224_RSAENCRYPTION_INT = privateArc();
	static final TByteArrayConst SB_OID_BLAKE2S_256 = oid("1.3.6.1.4.1.1722.12.2.2.8");
	public static final TByteArrayConst SB_OID_BLAKE2S_256_RSAENCRYPTION_INT = privateArc();
	public static final TByteArrayConst SB_OID_BLOWFISH_CBC = oid("1.3.6.1.4.1.3029.1.2");
	public static final TByteArrayConst SB_OID_CAMELLIA128_CBC = oid("1.2.392.200011.61.1.1.1.2");
	public static final TByteArrayConst SB_OID_CAMELLIA192_CBC = oid("1.2.392.200011.61.1.1.1.3");
	public static final TByteArrayConst SB_OID_CAMELLIA256_CBC = oid("1.2.392.200011.61.1.1.1.4");
	public static final TByteArrayConst SB_OID_CAST5_CBC = oid("1.2.840.113533.7.66.10");
	public static final TByteArrayConst SB_OID_CERTCRLTIMESTAMP = oid("1.2.840.113549.1.9.16.2.26");
	public static final TByteArrayConst SB_OID_CERTIFICATE_REFS = oid("1.2.840.113549.1.9.16.2.21");
	public static final TByteArrayConst SB_OID_CERTIFICATE_VALUES = oid("1.2.840.113549.1.9.16.2.23");
	public static final TByteArrayConst SB_OID_CERT_EXTENSIONS = oid("1.2.840.113549.1.9.14");
	public static final TByteArrayConst SB_OID_CERT_EXTENSIONS_MS = oid("1.3.6.1.4.1.311.2.1.14");
	public static final TByteArrayConst SB_OID_CERT_KEY_IDENTIFIER_PROP_ID = oid("1.3.6.1.4.1.311.10.11.20");
	public static final TByteArrayConst SB_OID_CERT_SUBJECT_NAME_MD5_HASH_PROP_ID = oid("1.3.6.1.4.1.311.10.11.29");
	public static final TByteArrayConst SB_OID_CHACHA20_ELDOS = privateArc();
	static final TByteArrayConst SB_OID_CHACHA20_POLY1305 = oid("1.2.840.113549.1.9.16.3.18");
	public static final TByteArrayConst SB_OID_CLIENT_AUTH = oid("1.3.6.1.5.5.7.3.2");
	public static final TByteArrayConst SB_OID_CODE_SIGNING = oid("1.3.6.1.5.5.7.3.3");
	public static final TByteArrayConst SB_OID_COMMITMENT_TYPE = oid("1.2.840.113549.1.9.16.2.16");
	public static final TByteArrayConst SB_OID_CONTENT_HINTS = oid("1.2.840.113549.1.9.16.2.4");
	public static final TByteArrayConst SB_OID_CONTENT_IDENTIFIER = oid("1.2.840.113549.1.9.16.2.7");
	public static final TByteArrayConst SB_OID_CONTENT_REFERENCE = oid("1.2.840.113549.1.9.16.2.10");
	public static final TByteArrayConst SB_OID_CONTENT_TIMESTAMP = oid("1.2.840.113549.1.9.16.2.20");
	public static final TByteArrayConst SB_OID_CONTENT_TYPE = oid("1.2.840.113549.1.9.3");
	public static final TByteArrayConst SB_OID_COUNTER_SIGNATURE = oid("1.2.840.113549.1.9.6");
	/**
	 * SB_OID_DATA and SB_OID_PKCS7_DATA hold the same content. Neither appears in the lookup
	 * tables.
	 */
	public static final TByteArrayConst SB_OID_DATA = oid("1.2.840.113549.1.7.1");
	public static final TByteArrayConst SB_OID_DES_CBC = oid("1.3.14.3.2.7");
	public static final TByteArrayConst SB_OID_DES_EDE3_CBC = oid("1.2.840.113549.3.7");
	public static final TByteArrayConst SB_OID_DH = oid("1.2.840.10046.2.1");
	public static final TByteArrayConst SB_OID_DSA = oid("1.2.840.10040.4.1");
	public static final TByteArrayConst SB_OID_DSA_ALT = oid("1.3.14.3.2.12");
	public static final TByteArrayConst SB_OID_DSA_BLAKE2S_224_INT = privateArc();
	public static final TByteArrayConst SB_OID_DSA_BLAKE2S_256_INT = privateArc();
	public static final TByteArrayConst SB_OID_DSA_SHA1 = oid("1.2.840.10040.4.3");
	public static final TByteArrayConst SB_OID_DSA_SHA1_ALT = oid("1.3.14.3.2.27");
	public static final TByteArrayConst SB_OID_DSA_SHA224 = oid("2.16.840.1.101.3.4.3.1");
	public static final TByteArrayConst SB_OID_DSA_SHA256 = oid("2.16.840.1.101.3.4.3.2");
	public static final TByteArrayConst SB_OID_DSA_SHA3_224_INT = oid("2.16.840.1.101.3.4.3.5");
	public static final TByteArrayConst SB_OID_DSA_SHA3_256_INT = oid("2.16.840.1.101.3.4.3.6");
	public static final TByteArrayConst SB_OID_EA_RSA = oid("2.5.8.1.1");
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2B_160_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2B_256_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2B_384_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2B_512_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2S_128_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2S_160_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2S_224_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_BLAKE2S_256_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2B_160_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2B_256_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2B_384_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2B_512_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2S_128_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2S_160_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2S_224_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_BLAKE2S_256_INT = privateArc();
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_RIPEMD160 = oid("0.4.0.127.0.7.1.1.4.1.6");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA1 = oid("0.4.0.127.0.7.1.1.4.1.1");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA224 = oid("0.4.0.127.0.7.1.1.4.1.2");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA256 = oid("0.4.0.127.0.7.1.1.4.1.3");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA384 = oid("0.4.0.127.0.7.1.1.4.1.4");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_224_INT = oid("0.4.0.127.0.7.1.1.4.1.8");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_256_INT = oid("0.4.0.127.0.7.1.1.4.1.9");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_384_INT = oid("0.4.0.127.0.7.1.1.4.1.10");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA3_512_INT = oid("0.4.0.127.0.7.1.1.4.1.11");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA512 = oid("0.4.0.127.0.7.1.1.4.1.5");
	public static final TByteArrayConst SB_OID_ECDSA_RECOMMENDED = oid("1.2.840.10045.4.2");
	public static final TByteArrayConst SB_OID_ECDSA_SHA1 = oid("1.2.840.10045.4.1");
	public static final TByteArrayConst SB_OID_ECDSA_SHA224 = oid("1.2.840.10045.4.3.1");
	public static final TByteArrayConst SB_OID_ECDSA_SHA256 = oid("1.2.840.10045.4.3.2");
	public static final TByteArrayConst SB_OID_ECDSA_SHA384 = oid("1.2.840.10045.4.3.3");
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_224_INT = oid("2.16.840.1.101.3.4.3.9");
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_256_INT = oid("2.16.840.1.101.3.4.3.10");
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_384_INT = oid("2.16.840.1.101.3.4.3.11");
	public static final TByteArrayConst SB_OID_ECDSA_SHA3_512_INT = oid("2.16.840.1.101.3.4.3.12");
	public static final TByteArrayConst SB_OID_ECDSA_SHA512 = oid("1.2.840.10045.4.3.4");
	public static final TByteArrayConst SB_OID_ECDSA_SPECIFIED = oid("1.2.840.10045.4.3");
	public static final TByteArrayConst SB_OID_EC_BRAINPOOLP256R1 = oid("1.3.36.3.3.2.8.1.1.7");
	public static final TByteArrayConst SB_OID_EC_BRAINPOOLP512R1 = oid("1.3.36.3.3.2.8.1.1.13");
	public static final TByteArrayConst SB_OID_EC_CURVE25519 = oid("1.3.101.110");
	public static final TByteArrayConst SB_OID_EC_CURVE25519_PGP = oid("1.3.6.1.4.1.3029.1.5.1");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_A = oid("1.2.643.2.2.35.1");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_B = oid("1.2.643.2.2.35.2");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_C = oid("1.2.643.2.2.35.3");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_TEST = oid("1.2.643.2.2.35.0");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_XCHA = oid("1.2.643.2.2.36.0");
	public static final TByteArrayConst SB_OID_EC_GOST_CP_XCHB = oid("1.2.643.2.2.36.1");
	public static final TByteArrayConst SB_OID_EC_KEY = oid("1.2.840.10045.2.1");
	public static final TByteArrayConst SB_OID_EC_SECP192R1 = oid("1.2.840.10045.3.1.1");
	public static final TByteArrayConst SB_OID_EC_SECP224R1 = oid("1.3.132.0.33");
	public static final TByteArrayConst SB_OID_EC_SECP256K1 = oid("1.3.132.0.10");
	public static final TByteArrayConst SB_OID_EC_SECP256R1 = oid("1.2.840.10045.3.1.7");
	public static final TByteArrayConst SB_OID_EC_SECP384R1 = oid("1.3.132.0.34");
	public static final TByteArrayConst SB_OID_EC_SECP521R1 = oid("1.3.132.0.35");
	public static final TByteArrayConst SB_OID_EC_SECT163K1 = oid("1.3.132.0.1");
	public static final TByteArrayConst SB_OID_EC_SECT233K1 = oid("1.3.132.0.26");
	public static final TByteArrayConst SB_OID_EC_SECT233R1 = oid("1.3.132.0.27");
	public static final TByteArrayConst SB_OID_EC_SECT283K1 = oid("1.3.132.0.16");
	public static final TByteArrayConst SB_OID_EC_SECT409K1 = oid("1.3.132.0.36");
	public static final TByteArrayConst SB_OID_EC_SECT409R1 = oid("1.3.132.0.37");
	public static final TByteArrayConst SB_OID_EC_SECT571K1 = oid("1.3.132.0.38");
	public static final TByteArrayConst SB_OID_EDDSA_ED25519 = oid("1.3.101.112");
	public static final TByteArrayConst SB_OID_EDDSA_ED25519_PH = oid("1.3.101.114");
	public static final TByteArrayConst SB_OID_EDDSA_ED448 = oid("1.3.101.113");
	public static final TByteArrayConst SB_OID_EDDSA_ED448_PH = oid("1.3.101.115");
	public static final TByteArrayConst SB_OID_EDDSA_PUBLIC_KEY = oid("1.3.6.1.4.1.11591.4.12.1");
	public static final TByteArrayConst SB_OID_EDDSA_SIGNATURE = oid("1.3.6.1.4.1.11591.4.12.2");
	public static final TByteArrayConst SB_OID_EMAIL_PROT = oid("1.3.6.1.5.5.7.3.4");
	public static final TByteArrayConst SB_OID_ESCTIMESTAMP = oid("1.2.840.113549.1.9.16.2.25");
	public static final TByteArrayConst SB_OID_FLD_BASIS_N = oid("1.2.840.10045.1.2.3.1");
	public static final TByteArrayConst SB_OID_FLD_BASIS_P = oid("1.2.840.10045.1.2.3.3");
	public static final TByteArrayConst SB_OID_FLD_BASIS_T = oid("1.2.840.10045.1.2.3.2");
	public static final TByteArrayConst SB_OID_FLD_CUSTOM = privateArc();
	public static final TByteArrayConst SB_OID_FLD_TYPE_F2M = oid("1.2.840.10045.1.2");
	public static final TByteArrayConst SB_OID_FLD_TYPE_FP = oid("1.2.840.10045.1.1");
	public static final TByteArrayConst SB_OID_GOST_28147_1989 = oid("1.2.643.2.2.21");
	public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_A = oid("1.2.643.2.2.31.1");
	public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_B = oid("1.2.643.2.2.31.2");
	public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_C = oid("1.2.643.2.2.31.3");
	public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_D = oid("1.2.643.2.2.31.4");
	public static final TByteArrayConst SB_OID_GOST_28147_1989_PARAM_CP_TEST = oid("1.2.643.2.2.31.0");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994 = oid("1.2.643.2.2.20");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_A = oid("1.2.643.2.2.32.2");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_B = oid("1.2.643.2.2.32.3");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_C = oid("1.2.643.2.2.32.4");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_D = oid("1.2.643.2.2.32.5");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_TEST = oid("1.2.643.2.2.32.0");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHA = oid("1.2.643.2.2.33.1");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHB = oid("1.2.643.2.2.33.2");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994_PARAM_CP_XCHC = oid("1.2.643.2.2.33.3");
	public static final TByteArrayConst SB_OID_GOST_R3410_2001 = oid("1.2.643.2.2.19");
	public static final TByteArrayConst SB_OID_GOST_R3411_1994 = oid("1.2.643.2.2.9");
	public static final TByteArrayConst SB_OID_GOST_R3411_1994_PARAM_CP = oid("1.2.643.2.2.30.1");
	public static final TByteArrayConst SB_OID_GOST_R3411_1994_PARAM_CP_TEST = oid("1.2.643.2.2.30.0");
	public static final TByteArrayConst SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994 = oid("1.2.643.2.2.4");
	public static final TByteArrayConst SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001 = oid("1.2.643.2.2.3");
	static final TByteArrayConst SB_OID_HMACMD5 = oid("1.3.6.1.5.5.8.1.1");
	static final TByteArrayConst SB_OID_HMACRIPEMD160 = oid("1.3.6.1.5.5.8.1.4");
	static final TByteArrayConst SB_OID_HMACSHA3_224 = oid("2.16.840.1.101.3.4.2.13");
	static final TByteArrayConst SB_OID_HMACSHA3_256 = oid("2.16.840.1.101.3.4.2.14");
	static final TByteArrayConst SB_OID_HMACSHA3_384 = oid("2.16.840.1.101.3.4.2.15");
	static final TByteArrayConst SB_OID_HMACSHA3_512 = oid("2.16.840.1.101.3.4.2.16");
	public static final TByteArrayConst SB_OID_IDENTITY = privateArc();
	public static final TByteArrayConst SB_OID_KEY_PURPOSE_CLIENT_AUTH = oid("1.3.6.1.5.2.3.4");
	public static final TByteArrayConst SB_OID_KEY_PURPOSE_KDC = oid("1.3.6.1.5.2.3.5");
	public static final TByteArrayConst SB_OID_MD2 = oid("1.2.840.113549.2.2");
	public static final TByteArrayConst SB_OID_MD2_RSAENCRYPTION = oid("1.2.840.113549.1.1.2");
	static final TByteArrayConst SB_OID_MD4 = oid("1.2.840.113549.2.4");
	public static final TByteArrayConst SB_OID_MD4_RSAENCRYPTION = oid("1.2.840.113549.1.1.3");
	public static final TByteArrayConst SB_OID_MD5 = oid("1.2.840.113549.2.5");
	public static final TByteArrayConst SB_OID_MD5_RSAENCRYPTION = oid("1.2.840.113549.1.1.4");
	public static final TByteArrayConst SB_OID_MESSAGE_DIGEST = oid("1.2.840.113549.1.9.4");
	public static final TByteArrayConst SB_OID_MGF1 = oid("1.2.840.113549.1.1.8");
	public static final TByteArrayConst SB_OID_MIME_TYPE = oid("0.4.0.1733.2.1");
	public static final TByteArrayConst SB_OID_OAEP_SRC_SPECIFIED = oid("1.2.840.113549.1.1.9");
	public static final TByteArrayConst SB_OID_OCSP_SIGNING = oid("1.3.6.1.5.5.7.3.9");
	static final TByteArrayConst SB_OID_PBES2 = oid("1.2.840.113549.1.5.13");
	static final TByteArrayConst SB_OID_PBE_SHA1_3DES = oid("1.2.840.113549.1.12.1.3");
	static final TByteArrayConst SB_OID_PBE_SHA1_RC2_128 = oid("1.2.840.113549.1.12.1.5");
	static final TByteArrayConst SB_OID_PBE_SHA1_RC2_40 = oid("1.2.840.113549.1.12.1.6");
	static final TByteArrayConst SB_OID_PBE_SHA1_RC4_128 = oid("1.2.840.113549.1.12.1.1");
	static final TByteArrayConst SB_OID_PBE_SHA1_RC4_40 = oid("1.2.840.113549.1.12.1.2");
	public static final TByteArrayConst SB_OID_PBKDF2 = oid("1.2.840.113549.1.5.12");
	public static final TByteArrayConst SB_OID_PKCS15 = oid("1.2.840.113549.1.15");
	public static final TByteArrayConst SB_OID_PKCS7_DATA = oid("1.2.840.113549.1.7.1");
	public static final TByteArrayConst SB_OID_PWRI_KEK = oid("1.2.840.113549.1.9.16.3.9");
	public static final TByteArrayConst SB_OID_QT_CPS = oid("1.3.6.1.5.5.7.2.1");
	public static final TByteArrayConst SB_OID_QT_UNOTICE = oid("1.3.6.1.5.5.7.2.2");
	public static final TByteArrayConst SB_OID_RABBIT = privateArc();
	public static final TByteArrayConst SB_OID_RC2_CBC = oid("1.2.840.113549.3.2");
	public static final TByteArrayConst SB_OID_RC4 = oid("1.2.840.113549.3.4");
	public static final TByteArrayConst SB_OID_REVOCATION_REFS = oid("1.2.840.113549.1.9.16.2.22");
	public static final TByteArrayConst SB_OID_REVOCATION_VALUES = oid("1.2.840.113549.1.9.16.2.24");
	public static final TByteArrayConst SB_OID_RIPEMD160 = oid("1.3.36.3.2.1");
	public static final TByteArrayConst SB_OID_ROOT_LIST_SIGNER = oid("1.3.6.1.4.1.311.10.3.9");
	public static final TByteArrayConst SB_OID_RSAENCRYPTION = oid("1.2.840.113549.1.1.1");
	public static final TByteArrayConst SB_OID_RSAOAEP = oid("1.2.840.113549.1.1.7");
	public static final TByteArrayConst SB_OID_RSAPSS = oid("1.2.840.113549.1.1.10");
	public static final TByteArrayConst SB_OID_RSASIGNATURE_RIPEMD160 = oid("1.3.36.3.3.1.2");
	public static final TByteArrayConst SB_OID_RSASIGNATURE_RIPEMD160_ISO9796 = oid("1.3.36.3.4.3.2.2");
	public static final TByteArrayConst SB_OID_RSA_HMACSHA1 = oid("1.2.840.113549.2.7");
	static final TByteArrayConst SB_OID_RSA_HMACSHA224 = oid("1.2.840.113549.2.8");
	public static final TByteArrayConst SB_OID_RSA_HMACSHA256 = oid("1.2.840.113549.2.9");
	static final TByteArrayConst SB_OID_RSA_HMACSHA384 = oid("1.2.840.113549.2.10");
	static final TByteArrayConst SB_OID_RSA_HMACSHA512 = oid("1.2.840.113549.2.11");
	public static final TByteArrayConst SB_OID_SEED = oid("1.2.410.200004.1.4");
	public static final TByteArrayConst SB_OID_SERPENT128_CBC = oid("1.3.6.1.4.1.11591.13.2.2");
	public static final TByteArrayConst SB_OID_SERPENT192_CBC = oid("1.3.6.1.4.1.11591.13.2.22");
	public static final TByteArrayConst SB_OID_SERPENT256_CBC = oid("1.3.6.1.4.1.11591.13.2.42");
	public static final TByteArrayConst SB_OID_SERVER_AUTH = oid("1.3.6.1.5.5.7.3.1");
	public static final TByteArrayConst SB_OID_SHA1 = oid("1.3.14.3.2.26");
	public static final TByteArrayConst SB_OID_SHA1_RSA = oid("1.3.14.3.2.15");
	public static final TByteArrayConst SB_OID_SHA1_RSAENCRYPTION = oid("1.2.840.113549.1.1.5");
	public static final TByteArrayConst SB_OID_SHA1_RSAENCRYPTION2 = oid("1.3.14.3.2.29");
	static final TByteArrayConst SB_OID_SHA224 = oid("2.16.840.1.101.3.4.2.4");
	public static final TByteArrayConst SB_OID_SHA224_RSAENCRYPTION = oid("1.2.840.113549.1.1.14");
	public static final TByteArrayConst SB_OID_SHA256 = oid("2.16.840.1.101.3.4.2.1");
	public static final TByteArrayConst SB_OID_SHA256_RSAENCRYPTION = oid("1.2.840.113549.1.1.11");
	public static final TByteArrayConst SB_OID_SHA384 = oid("2.16.840.1.101.3.4.2.2");
	public static final TByteArrayConst SB_OID_SHA384_RSAENCRYPTION = oid("1.2.840.113549.1.1.12");
	static final TByteArrayConst SB_OID_SHA3_224 = oid("2.16.840.1.101.3.4.2.7");
	public static final TByteArrayConst SB_OID_SHA3_224_RSAENCRYPTION_INT = oid("2.16.840.1.101.3.4.3.13");
	static final TByteArrayConst SB_OID_SHA3_256 = oid("2.16.840.1.101.3.4.2.8");
	public static final TByteArrayConst SB_OID_SHA3_256_RSAENCRYPTION_INT = oid("2.16.840.1.101.3.4.3.14");
	static final TByteArrayConst SB_OID_SHA3_384 = oid("2.16.840.1.101.3.4.2.9");
	public static final TByteArrayConst SB_OID_SHA3_384_RSAENCRYPTION_INT = oid("2.16.840.1.101.3.4.3.15");
	static final TByteArrayConst SB_OID_SHA3_512 = oid("2.16.840.1.101.3.4.2.10");
	public static final TByteArrayConst SB_OID_SHA3_512_RSAENCRYPTION_INT = oid("2.16.840.1.101.3.4.3.16");
	public static final TByteArrayConst SB_OID_SHA512 = oid("2.16.840.1.101.3.4.2.3");
	public static final TByteArrayConst SB_OID_SHA512_RSAENCRYPTION = oid("1.2.840.113549.1.1.13");
	static final TByteArrayConst SB_OID_SHAKE128 = oid("2.16.840.1.101.3.4.2.11");
	static final TByteArrayConst SB_OID_SHAKE256 = oid("2.16.840.1.101.3.4.2.12");
	public static final TByteArrayConst SB_OID_SIGNATURE_POLICY = oid("1.2.840.113549.1.9.16.2.15");
	public static final TByteArrayConst SB_OID_SIGNATURE_POLICY_STORE = oid("0.4.0.19122.1.3");
	public static final TByteArrayConst SB_OID_SIGNER_ATTRIBUTES = oid("1.2.840.113549.1.9.16.2.18");
	public static final TByteArrayConst SB_OID_SIGNER_ATTRIBUTESV2 = oid("0.4.0.19122.1.1");
	public static final TByteArrayConst SB_OID_SIGNER_LOCATION = oid("1.2.840.113549.1.9.16.2.17");
	public static final TByteArrayConst SB_OID_SIGNING_CERTIFICATE = oid("1.2.840.113549.1.9.16.2.12");
	public static final TByteArrayConst SB_OID_SIGNING_CERTIFICATEV2 = oid("1.2.840.113549.1.9.16.2.47");
	public static final TByteArrayConst SB_OID_SIGNING_TIME = oid("1.2.840.113549.1.9.5");
	public static final TByteArrayConst SB_OID_SMART_CARD_LOGON = oid("1.3.6.1.4.1.311.20.2.2");
	public static final TByteArrayConst SB_OID_SMIME_CAPABILITIES = oid("1.2.840.113549.1.9.15");
	public static final TByteArrayConst SB_OID_SPC_COMMERCIAL_SP_KEY_PURPOSE = oid("1.3.6.1.4.1.311.2.1.22");
	public static final TByteArrayConst SB_OID_SPC_INDIRECT_DATA = oid("1.3.6.1.4.1.311.2.1.4");
	public static final TByteArrayConst SB_OID_SPC_INDIVIDUAL_SP_KEY_PURPOSE = oid("1.3.6.1.4.1.311.2.1.21");
	public static final TByteArrayConst SB_OID_SPC_NESTED_SIGNATURE = oid("1.3.6.1.4.1.311.2.4.1");
	public static final TByteArrayConst SB_OID_SPC_PE_IMAGE_DATA = oid("1.3.6.1.4.1.311.2.1.15");
	public static final TByteArrayConst SB_OID_SPC_RFC3161_TIMESTAMP = oid("1.3.6.1.4.1.311.3.3.1");
	public static final TByteArrayConst SB_OID_SPC_SP_OPUS_INFO = oid("1.3.6.1.4.1.311.2.1.12");
	public static final TByteArrayConst SB_OID_SPC_STATEMENT_TYPE = oid("1.3.6.1.4.1.311.2.1.11");
	public static final TByteArrayConst SB_OID_SPC_TIMESTAMP_REQUEST = oid("1.3.6.1.4.1.311.3.2.1");
	public static final TByteArrayConst SB_OID_SSL3 = privateArc();
	public static final TByteArrayConst SB_OID_TIMESTAMP_TOKEN = oid("1.2.840.113549.1.9.16.2.14");
	public static final TByteArrayConst SB_OID_TIME_STAMPING = oid("1.3.6.1.5.5.7.3.8");
	public static final TByteArrayConst SB_OID_TWOFISH128_ELDOS = privateArc();
	public static final TByteArrayConst SB_OID_TWOFISH192_ELDOS = privateArc();
	public static final TByteArrayConst SB_OID_TWOFISH256_ELDOS = privateArc();
	static final TByteArrayConst SB_OID_WHIRLPOOL = oid("1.0.10118.3.0.55");

	// ---- crypto-provider algorithms and their OIDs ----

	static final int[] SYM_ALGS = {28673, 28674, 28675, 28676, 28677, 28678, 28679, 28688, 28691, 28697, 28698, 28699,
		28700, 28701, 28702, 28704, 28705, 28707, 28708, 28694, 28695, 28696, 28682};
	/**
	 * This array runs parallel to SYM_ALGS: entry i names algorithm i, so both arrays must keep
	 * the same length and order. The empty entries (Rabbit, ChaCha20, Twofish, identity) have no
	 * OID in either direction.
	 */
	static final TByteArrayConst[] SYM_OIDS = {SB_OID_RC4, SB_OID_DES_CBC, SB_OID_DES_EDE3_CBC, SB_OID_RC2_CBC,
		SB_OID_AES128_CBC, SB_OID_AES192_CBC, SB_OID_AES256_CBC, SB_OID_BLOWFISH_CBC, SB_OID_CAST5_CBC,
		SB_OID_CAMELLIA128_CBC, SB_OID_CAMELLIA192_CBC, SB_OID_CAMELLIA256_CBC, SB_OID_SERPENT128_CBC,
		SB_OID_SERPENT192_CBC, SB_OID_SERPENT256_CBC, SB_OID_SEED, SB_OID_RABBIT, SB_OID_GOST_28147_1989,
		SB_OID_CHACHA20_ELDOS, SB_OID_TWOFISH128_ELDOS, SB_OID_TWOFISH192_ELDOS, SB_OID_TWOFISH256_ELDOS, SB_OID_IDENTITY};

	/**
	 * HASH_ALGS and HASH_OIDS are parallel. This pairing is the only place that fixes which number
	 * is which hash, for example 28929 SHA-1, 28932 SHA-256 and 28934 SHA-512.
	 */
	static final int[] HASH_ALGS = {28929, 28930, 28931, 28932, 28933, 28934, 28935, 28937, 28940, 28941, 28943, 28944,
		28945, 28946, 28947, 28948, 28949, 28950, 28951, 28952, 28953, 28954, 28955, 28956, 28939};
	static final TByteArrayConst[] HASH_OIDS = {SB_OID_SHA1, SB_OID_MD5, SB_OID_MD2, SB_OID_SHA256, SB_OID_SHA384,
		SB_OID_SHA512, SB_OID_SHA224, SB_OID_RIPEMD160, SB_OID_GOST_R3411_1994, SB_OID_WHIRLPOOL, SB_OID_SHA3_224,
		SB_OID_SHA3_384, SB_OID_SHA3_512, SB_OID_SHA3_256, SB_OID_BLAKE2S_128, SB_OID_BLAKE2S_160, SB_OID_BLAKE2S_224,
		SB_OID_BLAKE2S_256, SB_OID_BLAKE2B_160, SB_OID_BLAKE2B_256, SB_OID_BLAKE2B_384, SB_OID_BLAKE2B_512,
		SB_OID_SHAKE128, SB_OID_SHAKE256, SB_OID_SSL3};

	/** HMAC algorithms, each with the hash at the same place in HMAC_HASHES. */
	static final int[] HMAC_ALGS = {29441, 29442, 29443, 29444, 29445, 29446, 29447, 29463, 29464, 29465, 29466,
		29467, 29468, 29469, 29470, 29471, 29472, 29473, 29474};
	/**
	 * Parallel to HMAC_ALGS. For example, SHA-256 (28932) is at index 2, so its HMAC is 29443.
	 */
	static final int[] HMAC_HASHES = {28929, 28935, 28932, 28933, 28934, 28930, 28937, 28943, 28946, 28944, 28945,
		28947, 28948, 28949, 28950, 28951, 28952, 28953, 28954};
	/**
	 * The last eight HMACs (the BLAKE2 hashes 28947..28954) have null OIDs. oidAt returns an empty
	 * array for them, and indexOfOID skips them.
	 */
	static final TByteArrayConst[] HMAC_OIDS = {SB_OID_RSA_HMACSHA1, SB_OID_RSA_HMACSHA224, SB_OID_RSA_HMACSHA256,
		SB_OID_RSA_HMACSHA384, SB_OID_RSA_HMACSHA512, SB_OID_HMACMD5, SB_OID_HMACRIPEMD160, SB_OID_HMACSHA3_224,
		SB_OID_HMACSHA3_256, SB_OID_HMACSHA3_384, SB_OID_HMACSHA3_512, null, null, null, null, null, null, null, null};

	/**
	 * In order: ChaCha20-Poly1305, then AES-GCM and AES-CCM for 128, 192 and 256-bit keys.
	 */
	static final int[] AEAD_ALGS = {29953, 29954, 29955, 29956, 29957, 29958, 29959};
	static final TByteArrayConst[] AEAD_OIDS = {SB_OID_CHACHA20_POLY1305, SB_OID_AES128_GCM, SB_OID_AES192_GCM,
		SB_OID_AES256_GCM, SB_OID_AES128_CCM, SB_OID_AES192_CCM, SB_OID_AES256_CCM};

	/** PKCS#12 PBE schemes, PBES2 and PBKDF2. */
	static final int[] PBE_ALGS = {29185, 29186, 29187, 29188, 29189, 29250, 29266};
	static final TByteArrayConst[] PBE_OIDS = {SB_OID_PBE_SHA1_RC4_128, SB_OID_PBE_SHA1_RC4_40, SB_OID_PBE_SHA1_3DES,
		SB_OID_PBE_SHA1_RC2_128, SB_OID_PBE_SHA1_RC2_40, SB_OID_PBES2, SB_OID_PBKDF2};

	/** Public-key algorithms as the crypto providers name them. */
	static final int[] PK_NORM_ALGS = {29697, 29698, 29700, 29701, 29702, 29703, 29706, 29707};
	/**
	 * 29701 and 29702 both give the EC key OID. getAlgorithmByOID never reads this table; it goes
	 * through the certificate tables and normalizeAlgorithmConstant.
	 */
	static final TByteArrayConst[] PK_NORM_OIDS = {SB_OID_RSAENCRYPTION, SB_OID_DSA, SB_OID_GOST_R3410_1994,
		SB_OID_EC_KEY, SB_OID_EC_KEY, SB_OID_DH, SB_OID_GOST_R3410_2001, SB_OID_EDDSA_ED25519};

	// ---- certificate algorithms ----

	/** Public-key algorithms of certificates; several OIDs may name one. */
	static final int[] CERT_PK_ALGS = {0, 0, 4, 4, 6, 11, 12, 21, 23, 24, 88, 89, 90, 91, 88};
	static final TByteArrayConst[] CERT_PK_OIDS = {SB_OID_RSAENCRYPTION, SB_OID_EA_RSA, SB_OID_DSA, SB_OID_DSA_ALT,
		SB_OID_DH, SB_OID_RSAPSS, SB_OID_RSAOAEP, SB_OID_EC_KEY, SB_OID_GOST_R3410_1994, SB_OID_GOST_R3410_2001,
		SB_OID_EDDSA_ED25519, SB_OID_EDDSA_ED448, SB_OID_EDDSA_ED25519_PH, SB_OID_EDDSA_ED448_PH, SB_OID_EDDSA_PUBLIC_KEY};

	/**
	 * Signature algorithms of certificates with their hash and key algorithm (the first OID of an
	 * algorithm is the one written). The hash of 11 (RSASSA-PSS) and of 16 and 22 comes from the
	 * parameters.
	 */
	static final int[] SIG_ALGS = {
		1, 2, 3, 3, 3, 7, 8, 9, 10, 13, 48, 49, 50, 51, 62, 63, 64, 65, 66, 67, 68, 69,
		5, 5, 34, 35, 60, 61, 86, 87,
		15, 16, 17, 18, 19, 20, 22, 27, 28, 29, 30, 31, 32, 52, 53, 54, 55, 56, 57, 58, 59,
		70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85,
		25, 26, 11, 88};
	static final TByteArrayConst[] SIG_OIDS = {
		SB_OID_MD2_RSAENCRYPTION, SB_OID_MD5_RSAENCRYPTION, SB_OID_SHA1_RSAENCRYPTION, SB_OID_SHA1_RSAENCRYPTION2,
		SB_OID_SHA1_RSA, SB_OID_SHA224_RSAENCRYPTION, SB_OID_SHA256_RSAENCRYPTION, SB_OID_SHA384_RSAENCRYPTION,
		SB_OID_SHA512_RSAENCRYPTION, SB_OID_RSASIGNATURE_RIPEMD160, SB_OID_SHA3_224_RSAENCRYPTION_INT,
		SB_OID_SHA3_256_RSAENCRYPTION_INT, SB_OID_SHA3_384_RSAENCRYPTION_INT, SB_OID_SHA3_512_RSAENCRYPTION_INT,
		SB_OID_BLAKE2S_128_RSAENCRYPTION_INT, SB_OID_BLAKE2S_160_RSAENCRYPTION_INT, SB_OID_BLAKE2S_224_RSAENCRYPTION_INT,
		SB_OID_BLAKE2S_256_RSAENCRYPTION_INT, SB_OID_BLAKE2B_160_RSAENCRYPTION_INT, SB_OID_BLAKE2B_256_RSAENCRYPTION_INT,
		SB_OID_BLAKE2B_384_RSAENCRYPTION_INT, SB_OID_BLAKE2B_512_RSAENCRYPTION_INT,
		SB_OID_DSA_SHA1, SB_OID_DSA_SHA1_ALT, SB_OID_DSA_SHA224, SB_OID_DSA_SHA256, SB_OID_DSA_SHA3_224_INT,
		SB_OID_DSA_SHA3_256_INT, SB_OID_DSA_BLAKE2S_224_INT, SB_OID_DSA_BLAKE2S_256_INT,
		SB_OID_ECDSA_SHA1, SB_OID_ECDSA_RECOMMENDED, SB_OID_ECDSA_SHA224, SB_OID_ECDSA_SHA256, SB_OID_ECDSA_SHA384,
		SB_OID_ECDSA_SHA512, SB_OID_ECDSA_SPECIFIED, SB_OID_ECDSA_PLAIN_SHA1, SB_OID_ECDSA_PLAIN_SHA224,
		SB_OID_ECDSA_PLAIN_SHA256, SB_OID_ECDSA_PLAIN_SHA384, SB_OID_ECDSA_PLAIN_SHA512, SB_OID_ECDSA_PLAIN_RIPEMD160,
		SB_OID_ECDSA_SHA3_224_INT, SB_OID_ECDSA_SHA3_256_INT, SB_OID_ECDSA_SHA3_384_INT, SB_OID_ECDSA_SHA3_512_INT,
		SB_OID_ECDSA_PLAIN_SHA3_224_INT, SB_OID_ECDSA_PLAIN_SHA3_256_INT, SB_OID_ECDSA_PLAIN_SHA3_384_INT,
		SB_OID_ECDSA_PLAIN_SHA3_512_INT,
		SB_OID_ECDSA_BLAKE2S_128_INT, SB_OID_ECDSA_BLAKE2S_160_INT, SB_OID_ECDSA_BLAKE2S_224_INT, SB_OID_ECDSA_BLAKE2S_256_INT,
		SB_OID_ECDSA_BLAKE2B_160_INT, SB_OID_ECDSA_BLAKE2B_256_INT, SB_OID_ECDSA_BLAKE2B_384_INT, SB_OID_ECDSA_BLAKE2B_512_INT,
		SB_OID_ECDSA_PLAIN_BLAKE2S_128_INT, SB_OID_ECDSA_PLAIN_BLAKE2S_160_INT, SB_OID_ECDSA_PLAIN_BLAKE2S_224_INT,
		SB_OID_ECDSA_PLAIN_BLAKE2S_256_INT, SB_OID_ECDSA_PLAIN_BLAKE2B_160_INT, SB_OID_ECDSA_PLAIN_BLAKE2B_256_INT,
		SB_OID_ECDSA_PLAIN_BLAKE2B_384_INT, SB_OID_ECDSA_PLAIN_BLAKE2B_512_INT,
		SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994, SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001, SB_OID_RSAPSS,
		SB_OID_EDDSA_SIGNATURE};
	/**
	 * This array runs parallel to SIG_ALGS and SIG_OIDS. Indexes 0..21 are RSA, 22..29 DSA, 30..66
	 * ECDSA, and 67..70 the rest. inSigGroup's callers and
	 * getCertAlgorithmFromNormalizedAlgorithms hard-code these bounds, so a new entry must stay
	 * inside its group and the bounds must move with it.
	 */
	static final int[] SIG_HASHES = {
		28931, 28930, 28929, 28929, 28929, 28935, 28932, 28933, 28934, 28937, 28943, 28946, 28944, 28945,
		28947, 28948, 28949, 28950, 28951, 28952, 28953, 28954,
		28929, 28929, 28935, 28932, 28943, 28946, 28949, 28950,
		28929, 32767, 28935, 28932, 28933, 28934, 32767, 28929, 28935, 28932, 28933, 28934, 28937,
		28943, 28946, 28944, 28945, 28943, 28946, 28944, 28945,
		28947, 28948, 28949, 28950, 28951, 28952, 28953, 28954, 28947, 28948, 28949, 28950, 28951, 28952, 28953, 28954,
		28940, 28940, 32767, 32767};

	/**
	 * The range is half-open: From is included and To is not.
	 */
	static final boolean inSigGroup(int Alg, int From, int To)
	{
		for (int I = From; I < To; I++)
			if (SIG_ALGS[I] == Alg)
				return true;
		return false;
	}

	static final boolean isRSASigAlgorithm(int Alg)
	{
		// 22 entries, from index 0 to index 21.
		return inSigGroup(Alg, 0, 22);
	}

	static final boolean isDSASigAlgorithm(int Alg)
	{
		return inSigGroup(Alg, 22, 30);
	}

	static final boolean isECDSASigAlgorithm(int Alg)
	{
		// The range includes the plain ECDSA entries, from index 30 to index 66.
		return inSigGroup(Alg, 30, 67);
	}

	static final int indexOfOID(TByteArrayConst[] Oids, byte[] Oid)
	{
		// A null or empty query never matches anything.
		if (Oid == null || Oid.length == 0)
			return -1;
		for (int I = 0; I < Oids.length; I++)
			if (Oids[I] != null && Oids[I].length() > 0 && SBBufferUtils.compareContent(Oid, Oids[I]))
				return I;
		return -1;
	}

	static final int indexOf(int[] Algs, int Alg)
	{
		for (int I = 0; I < Algs.length; I++)
			if (Algs[I] == Alg)
				return I;
		return -1;
	}

	static final byte[] oidAt(TByteArrayConst[] Oids, int Index)
	{
		// A missed lookup (index -1) or a null entry gives an empty array, never null.
		if (Index < 0 || Oids[Index] == null)
			return new byte[0];
		return TByteArrayConst.assign(Oids[Index]);
	}

	// ---- classes of algorithms ----

	public static final boolean isSymmetricKeyAlgorithm(int Algorithm)
	{
		// 0x7001..0x70FF is 28673..28927. The small certificate constants fall in none of these
		// ranges.
		return Algorithm >= 0x7001 && Algorithm <= 0x70FF;
	}

	public static final boolean isHashAlgorithm(int Algorithm)
	{
		return Algorithm >= 0x7101 && Algorithm <= 0x71FF;
	}

	public static final boolean isMACAlgorithm(int Algorithm)
	{
		return Algorithm >= 0x7301 && Algorithm <= 0x73FF;
	}

	public static final boolean isPublicKeyAlgorithm(int Algorithm)
	{
		return Algorithm >= 0x7401 && Algorithm <= 0x74FF;
	}

	public static final boolean isAEADAlgorithm(int Algorithm)
	{
		return Algorithm >= 0x7501 && Algorithm <= 0x75FF;
	}

	// ---- OID lookups ----

	/**
	 * The algorithm an OID names: a symmetric, hash, MAC, AEAD or PBE algorithm, MGF1, or a
	 * public-key/signature algorithm (as the crypto providers name it with UseCryptoProvConstants,
	 * as certificates name it without).
	 */
	public static final int getAlgorithmByOID(byte[] OID, boolean UseCryptoProvConstants)
	{
		// The tables are tried in order and the first hit returns. MGF1 is checked before the
		// public-key and signature tables.
		int I = indexOfOID(SYM_OIDS, OID);
		if (I >= 0)
			return SYM_ALGS[I];
		I = indexOfOID(HASH_OIDS, OID);
		if (I >= 0)
			return HASH_ALGS[I];
		I = indexOfOID(HMAC_OIDS, OID);
		if (I >= 0)
			return HMAC_ALGS[I];
		I = indexOfOID(AEAD_OIDS, OID);
		if (I >= 0)
			return AEAD_ALGS[I];
		I = indexOfOID(PBE_OIDS, OID);
		if (I >= 0)
			return PBE_ALGS[I];
		if (SBBufferUtils.compareContent(OID, SB_OID_MGF1))
			return SB_CERT_MGF1;
		// Public-key OIDs are checked before signature OIDs. The RSASSA-PSS OID is in both tables
		// and gives 11 either way.
		int Result = getPKAlgorithmByOID(OID);
		if (Result == SB_ALGORITHM_UNKNOWN)
			Result = getSigAlgorithmByOID(OID);
		// With provider constants, a signature OID collapses to its key algorithm. For example,
		// sha256WithRSAEncryption (8) becomes 29697 and the hash is lost. Values returned earlier
		// are never normalized.
		if (UseCryptoProvConstants && Result != SB_ALGORITHM_UNKNOWN)
			Result = normalizeAlgorithmConstant(Result);
		return Result;
	}

	public static final byte[] getOIDByAlgorithm(int Algorithm)
	{
		// An empty array means no OID is known. The same answer comes for an unknown algorithm and
		// for one whose OID is empty.
		int I = indexOf(SYM_ALGS, Algorithm);
		if (I >= 0)
			return oidAt(SYM_OIDS, I);
		I = indexOf(HASH_ALGS, Algorithm);
		if (I >= 0)
			return oidAt(HASH_OIDS, I);
		I = indexOf(HMAC_ALGS, Algorithm);
		if (I >= 0)
			return oidAt(HMAC_OIDS, I);
		I = indexOf(AEAD_ALGS, Algorithm);
		if (I >= 0)
			return oidAt(AEAD_OIDS, I);
		I = indexOf(PBE_ALGS, Algorithm);
		if (I >= 0)
			return oidAt(PBE_OIDS, I);
		// The generic MGF1 and every hash-bound MGF1 (514..518) give the same OID, so the hash
		// cannot be recovered from the OID alone.
		if (Algorithm == SB_CERT_MGF1 || hashAlgorithmByMGF1(Algorithm) != SB_ALGORITHM_UNKNOWN)
			return TByteArrayConst.assign(SB_OID_MGF1);
		// Provider public-key constants (0x74xx) do not overlap the small certificate constants,
		// so this order decides nothing between them.
		I = indexOf(PK_NORM_ALGS, Algorithm);
		if (I >= 0)
			return oidAt(PK_NORM_OIDS, I);
		// The public-key table comes first, so 11 gives the RSASSA-PSS OID from the certificate
		// table.
		byte[] Result = getOIDByPKAlgorithm(Algorithm);
		if (Result.length == 0)
			Result = getOIDBySigAlgorithm(Algorithm);
		return Result;
	}

	public static final int getHashAlgorithmByOID(byte[] OID)
	{
		int I = indexOfOID(HASH_OIDS, OID);
		return (I >= 0) ? HASH_ALGS[I] : SB_ALGORITHM_UNKNOWN;
	}

	public static final byte[] getOIDByHashAlgorithm(int Algorithm)
	{
		return oidAt(HASH_OIDS, indexOf(HASH_ALGS, Algorithm));
	}

	public static final int getPKAlgorithmByOID(byte[] OID)
	{
		int I = indexOfOID(CERT_PK_OIDS, OID);
		return (I >= 0) ? CERT_PK_ALGS[I] : SB_ALGORITHM_UNKNOWN;
	}

	public static final byte[] getOIDByPKAlgorithm(int Algorithm)
	{
		return oidAt(CERT_PK_OIDS, indexOf(CERT_PK_ALGS, Algorithm));
	}

	public static final int getSigAlgorithmByOID(byte[] OID)
	{
		int I = indexOfOID(SIG_OIDS, OID);
		return (I >= 0) ? SIG_ALGS[I] : SB_ALGORITHM_UNKNOWN;
	}

	public static final byte[] getOIDBySigAlgorithm(int Algorithm)
	{
		return oidAt(SIG_OIDS, indexOf(SIG_ALGS, Algorithm));
	}

	public static final int getPBEAlgorithmByOID(byte[] OID)
	{
		int I = indexOfOID(PBE_OIDS, OID);
		return (I >= 0) ? PBE_ALGS[I] : SB_ALGORITHM_UNKNOWN;
	}

	public static final byte[] getOIDByPBEAlgorithm(int Algorithm)
	{
		return oidAt(PBE_OIDS, indexOf(PBE_ALGS, Algorithm));
	}

	// ---- relations between algorithms ----

	public static final int getHMACAlgorithmByHashAlgorithm(int HashAlgorithm)
	{
		int I = indexOf(HMAC_HASHES, HashAlgorithm);
		return (I >= 0) ? HMAC_ALGS[I] : SB_ALGORITHM_UNKNOWN;
	}

	public static final int getHashAlgorithmByHMACAlgorithm(int HMACAlgorithm)
	{
		int I = indexOf(HMAC_ALGS, HMACAlgorithm);
		return (I >= 0) ? HMAC_HASHES[I] : SB_ALGORITHM_UNKNOWN;
	}

	/**
	 * The hash a signature algorithm signs with (32767 when the algorithm fixes none). Pre-hashed
	 * EdDSA uses SHA-512 (Ed25519ph) and SHAKE256 (Ed448ph).
	 */
	public static final int getHashAlgorithmBySigAlgorithm(int SigAlgorithm)
	{
		// 90 and 91 are not in SIG_ALGS, so their hashes are answered here.
		if (SigAlgorithm == 90)
			return 28934;
		if (SigAlgorithm == 91)
			return 28956;
		int I = indexOf(SIG_ALGS, SigAlgorithm);
		return (I >= 0) ? SIG_HASHES[I] : SB_ALGORITHM_UNKNOWN;
	}

	/**
	 * The certificate public-key algorithm that signs with SigAlgorithm (a public-key algorithm
	 * gives itself).
	 */
	public static final int getKeyAlgorithmBySigAlgorithm(int SigAlgorithm)
	{
		// Public-key constants give themselves, for example 11 and 88 to 91. 0, 4 and 21 come back
		// unchanged too.
		if (indexOf(CERT_PK_ALGS, SigAlgorithm) >= 0)
			return SigAlgorithm;
		if (isRSASigAlgorithm(SigAlgorithm))
			return 0;
		if (isDSASigAlgorithm(SigAlgorithm))
			return 4;
		if (isECDSASigAlgorithm(SigAlgorithm))
			return 21;
		// The GOST signatures 25 and 26 lie outside the RSA, DSA and ECDSA groups.
		if (SigAlgorithm == 25)
			return 23;
		if (SigAlgorithm == 26)
			return 24;
		return SB_ALGORITHM_UNKNOWN;
	}

	/**
	 * The signature algorithm used by default (with SHA-256 where the key takes a hash) for a
	 * certificate public-key algorithm.
	 */
	public static final int getSigAlgorithmByKeyAlgorithm(int KeyAlgorithm)
	{
		// 0 gives 8 (index 6), 4 gives 35 (index 25) and 21 gives 18 (index 33), each paired with
		// SHA-256 (28932). GOST keys have only the one hash. RSASSA-PSS and EdDSA keys are their
		// own signature algorithm.
		switch (KeyAlgorithm)
		{
			case 0:
				return 8;
			case 4:
				return 35;
			case 21:
				return 18;
			case 23:
				return 25;
			case 24:
				return 26;
			case 11:
			case 88:
			case 89:
			case 90:
			case 91:
				return KeyAlgorithm;
			default:
				return SB_ALGORITHM_UNKNOWN;
		}
	}

	/**
	 * The signature algorithm of key algorithm BasePKAlgorithm (either kind of constant) with hash
	 * HashAlgorithm.
	 */
	public static final int getSigAlgorithmByHashAlgorithm(int BasePKAlgorithm, int HashAlgorithm)
	{
		// Normalizing first lets both the EC key constant 21 and any ECDSA signature constant
		// reach the EC case.
		return getCertAlgorithmFromNormalizedAlgorithms(normalizeAlgorithmConstant(BasePKAlgorithm), HashAlgorithm);
	}

	/**
	 * The certificate signature algorithm for a crypto-provider public-key algorithm and a hash.
	 */
	public static final int getCertAlgorithmFromNormalizedAlgorithms(int PKAlgorithm, int HashAlgorithm)
	{
		int From;
		int To;
		// By PK_NORM_OIDS, 29697 is RSA, 29698 DSA, 29701 and 29702 EC, 29700 GOST R 34.10-94 and
		// 29706 GOST R 34.10-2001.
		switch (PKAlgorithm)
		{
			case 29697:
				From = 0;
				To = 22;
				break;
			case 29698:
				From = 22;
				To = 30;
				break;
			case 29701:
			case 29702:
				From = 30;
				To = 37;
				// The SHA-3 and BLAKE2 hashes are 28943 and up, and their ECDSA entries sit at
				// indexes 43..66. Other hashes search only indexes 30..36.
				if (HashAlgorithm >= 28943)
					To = 67;
				break;
			case 29700:
				return (HashAlgorithm == 28940) ? 25 : SB_ALGORITHM_UNKNOWN;
			case 29706:
				return (HashAlgorithm == 28940) ? 26 : SB_ALGORITHM_UNKNOWN;
			default:
				return SB_ALGORITHM_UNKNOWN;
		}
		// The first non-plain match wins. For example, EC with SHA-256 reaches index 33 and gives
		// 18. For an EC key, a hash of 32767 matches index 31 and gives 16.
		for (int I = From; I < To; I++)
			if (SIG_HASHES[I] == HashAlgorithm && !isPlainECDSA(SIG_ALGS[I]))
				return SIG_ALGS[I];
		return SB_ALGORITHM_UNKNOWN;
	}

	static final boolean isPlainECDSA(int Alg)
	{
		// These ranges are exactly the plain ECDSA entries: 27..32 (SHA-1 to RIPEMD-160), 56..59
		// (SHA-3) and 78..85 (BLAKE2).
		return (Alg >= 27 && Alg <= 32) || (Alg >= 56 && Alg <= 59) || (Alg >= 78 && Alg <= 85);
	}

	/**
	 * A certificate public-key or signature algorithm turned into the crypto-provider public-key
	 * algorithm; any other value is returned as it is.
	 */
	public static final int normalizeAlgorithmConstant(int Algorithm)
	{
		// A provider public-key constant passes through unchanged.
		if (isPublicKeyAlgorithm(Algorithm))
			return Algorithm;
		switch (Algorithm)
		{
			// RSASSA-PSS (11) and RSAES-OAEP (12) use RSA keys.
			case 0:
			case 11:
			case 12:
				return 29697;
			case 4:
				return 29698;
			case 6:
				return 29703;
			case 21:
				return 29701;
			case 23:
			case 25:
				return 29700;
			case 24:
			case 26:
				return 29706;
			case 88:
			case 89:
			case 90:
			case 91:
				return 29707;
		}
		if (isRSASigAlgorithm(Algorithm))
			return 29697;
		if (isDSASigAlgorithm(Algorithm))
			return 29698;
		// An ECDSA signature gives 29702, while the EC key constant 21 gives 29701.
		if (isECDSASigAlgorithm(Algorithm))
			return 29702;
		// Anything else passes through unchanged, including hash, symmetric and unknown values.
		return Algorithm;
	}

	/**
	 * MGF1 with a given hash: SB_CERT_MGF1 + 1 + the hash's place in MGF1_HASHES.
	 */
	public static final int mgf1AlgorithmByHash(int HashAlgorithm)
	{
		// For example, SHA-256 (28932) is at index 2 and gives 513 + 1 + 2 = 516.
		int I = indexOf(MGF1_HASHES, HashAlgorithm);
		return (I >= 0) ? SB_CERT_MGF1 + 1 + I : SB_ALGORITHM_UNKNOWN;
	}

	/**
	 * The hash of an MGF1 algorithm; the generic MGF1 uses SHA-1 (the PKCS #1 default).
	 */
	public static final int hashAlgorithmByMGF1(int MGFAlgorithm)
	{
		if (MGFAlgorithm == SB_CERT_MGF1)
			return 28929;
		// Only 514..518 map to a hash. 514 gives SHA-1, the same as the generic 513.
		int I = MGFAlgorithm - SB_CERT_MGF1 - 1;
		return (I >= 0 && I < MGF1_HASHES.length) ? MGF1_HASHES[I] : SB_ALGORITHM_UNKNOWN;
	}
}
