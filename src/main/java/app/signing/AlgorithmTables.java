package app.signing;

import obnorix.Base.SBConstants;

/**
 * The name tables that HashAlgorithms searches by name and by code. The main table holds the
 * certificate algorithm names of obnorix.Constants (SB_CERT_ALGORITHM_*) with the core's
 * certificate algorithm codes (SBConstants' CERT_PK_ALGS and SIG_ALGS; the first name of a code is
 * the one read back; elGamal and whirlpoolWithRSAEncryption have no code there); the alternate
 * table holds the named curves of SBConstants (SB_EC_*). Entries past the filled ones are empty
 * with the not-found code, so the searches' fixed bounds (85 and 97) stay within the tables.
 */
final class AlgorithmTables {
	static final String[] names = new String[85];
	static final int[] codes = new int[85];
	static final String[] altNames = new String[97];
	static final int[] altCodes = new int[97];

	private static final String[] CURVES = { "SECP112R1", "SECP112R2", "SECP128R1", "SECP128R2", "SECP160K1",
		"SECP160R1", "SECP160R2", "SECP192K1", "SECP192R1", "SECP224K1", "SECP224R1", "SECP256K1", "SECP256R1",
		"SECP384R1", "SECP521R1", "SECT113R1", "SECT113R2", "SECT131R1", "SECT131R2", "SECT163K1", "SECT163R1",
		"SECT163R2", "SECT193R1", "SECT193R2", "SECT233K1", "SECT233R1", "SECT239K1", "SECT283K1", "SECT283R1",
		"SECT409K1", "SECT409R1", "SECT571K1", "SECT571R1" };

	private static final String[] CERT_NAMES = {
		"rsaEncryption", "md2withRSAEncryption", "md5withRSAEncryption", "sha1withRSAEncryption",
		"id-dsa", "id-dsa-with-sha1", "dhpublicnumber", "sha224WithRSAEncryption",
		"sha256WithRSAEncryption", "sha384WithRSAEncryption", "sha512WithRSAEncryption", "id-RSASSA-PSS",
		"id-RSAES-OAEP", "ripemd160withRSA", "ecdsa-with-SHA1", "ecdsa-recommended",
		"ecdsa-with-SHA224", "ecdsa-with-SHA256", "ecdsa-with-SHA384", "ecdsa-with-SHA512",
		"id-ecPublicKey", "ecdsa-specified", "id-GostR3410-94", "id-GostR3410-2001",
		"id-GostR3411-94-with-GostR3410-94", "id-GostR3411-94-with-GostR3410-2001", "ecdsa-plain-SHA1", "ecdsa-plain-SHA224",
		"ecdsa-plain-SHA256", "ecdsa-plain-SHA384", "ecdsa-plain-SHA512", "ecdsa-plain-RIPEMD160",
		"id-dsa-with-sha224", "id-dsa-with-sha256", "id-rsassa-pkcs1-v1_5-with-sha3-224", "id-rsassa-pkcs1-v1_5-with-sha3-256",
		"id-rsassa-pkcs1-v1_5-with-sha3-384", "id-rsassa-pkcs1-v1_5-with-sha3-512", "id-ecdsa-with-sha3-224", "id-ecdsa-with-sha3-256",
		"id-ecdsa-with-sha3-384", "id-ecdsa-with-sha3-512", "id-ecdsa-plain-with-sha3-224", "id-ecdsa-plain-with-sha3-256",
		"id-ecdsa-plain-with-sha3-384", "id-ecdsa-plain-with-sha3-512", "id-dsa-with-sha3-224", "id-dsa-with-sha3-256",
		"id-rsassa-pkcs1-v1_5-with-blake2s128", "id-rsassa-pkcs1-v1_5-with-blake2s160", "id-rsassa-pkcs1-v1_5-with-blake2s224", "id-rsassa-pkcs1-v1_5-with-blake2s256",
		"id-rsassa-pkcs1-v1_5-with-blake2b160", "id-rsassa-pkcs1-v1_5-with-blake2b256", "id-rsassa-pkcs1-v1_5-with-blake2b384", "id-rsassa-pkcs1-v1_5-with-blake2b512",
		"id-ecdsa-with-blake2s128", "id-ecdsa-with-blake2s160", "id-ecdsa-with-blake2s224", "id-ecdsa-with-blake2s256",
		"id-ecdsa-with-blake2b160", "id-ecdsa-with-blake2b256", "id-ecdsa-with-blake2b384", "id-ecdsa-with-blake2b512",
		"id-ecdsa-plain-with-blake2s128", "id-ecdsa-plain-with-blake2s160", "id-ecdsa-plain-with-blake2s224", "id-ecdsa-plain-with-blake2s256",
		"id-ecdsa-plain-with-blake2b160", "id-ecdsa-plain-with-blake2b256", "id-ecdsa-plain-with-blake2b384", "id-ecdsa-plain-with-blake2b512",
		"id-dsa-with-blake2s224", "id-dsa-with-blake2s256", "id-Ed25519", "id-EdDSA",
		"id-EdDSA-sig", "id-Ed448", "id-Ed25519ph", "id-Ed448ph" };
	private static final int[] CERT_CODES = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 20,
		21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 34, 35, 48, 49, 50, 51, 52, 53,
		54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73,
		74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 88, 88, 89, 90, 91 };

	static {
		java.util.Arrays.fill(names, "");
		java.util.Arrays.fill(codes, SBConstants.SB_ALGORITHM_UNKNOWN);
		for (int i = 0; i < CERT_NAMES.length; i++)
			put(names, codes, i, CERT_CODES[i], CERT_NAMES[i]);
		java.util.Arrays.fill(altNames, "");
		java.util.Arrays.fill(altCodes, SBConstants.SB_EC_CUSTOM);
		for (int i = 0; i < CURVES.length; i++)
			put(altNames, altCodes, i, SBConstants.SB_EC_SECP112R1 + i, CURVES[i]);
	}

	private static void put(String[] toNames, int[] toCodes, int at, int code, String name) {
		toNames[at] = name;
		toCodes[at] = code;
	}
}
