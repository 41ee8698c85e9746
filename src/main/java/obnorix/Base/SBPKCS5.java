package obnorix.Base;

/**
 * Tables of the password-based encryption schemes of PKCS #5 that TElPKCS5PBE handles. Entry i of
 * the OID, algorithm, scheme, hash and cipher tables describes one scheme: 0..5 the PBES1 schemes
 * pbeWith{MD2,MD5,SHA1}AndDES-CBC and pbeWith{MD2,MD5,SHA1}AndRC2-CBC (RFC 8018, A.3), 6 PBES2,
 * whose hash and cipher come from its parameters.
 */
public final class SBPKCS5
{
	/**
	 * When false the password reaches the PBKDF2 pseudorandom function as 8-bit characters, as
	 * older releases did; when true it is encoded as UTF-8.
	 */
	public static boolean G_UseUTF8AwarePRF = false;

	/** pkcs-5 arc 1.2.840.113549.1.5 followed by the scheme number */
	static final TByteArrayConst pkcs5OID(int n)
	{
		// n is a single OID arc byte, so only scheme numbers below 128 fit.
		return TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x05, (byte)n });
	}

	/**
	 * The order here fixes the index shared with the algorithm, scheme, hash and cipher tables;
	 * reordering one table means reordering all of them.
	 */
	public static final TByteArrayConst[] SB_PKCS5_SUPPORTED_OIDs = {
		pkcs5OID(1),	// pbeWithMD2AndDES-CBC
		pkcs5OID(3),	// pbeWithMD5AndDES-CBC
		pkcs5OID(10),	// pbeWithSHA1AndDES-CBC
		pkcs5OID(4),	// pbeWithMD2AndRC2-CBC
		pkcs5OID(6),	// pbeWithMD5AndRC2-CBC
		pkcs5OID(11),	// pbeWithSHA1AndRC2-CBC
		pkcs5OID(13)	// PBES2
	};

	/** algorithm ids of the schemes; 29250 is PBES2, as SBConstants.getPBEAlgorithmByOID gives it */
	public static final int[] SB_PKCS5_SUPPORTED_ALGs = { 29217, 29218, 29219, 29220, 29221, 29222, 29250 };

	/** 29249 PBES1, 29250 PBES2 */
	public static final int[] SB_PKCS5_PBES_FUNCTIONS = { 29249, 29249, 29249, 29249, 29249, 29249, 29250 };

	/** PBKDF1 digest: 28931 MD2, 28930 MD5, 28929 SHA-1 (PBES2 takes its PRF from the parameters) */
	public static final int[] SB_PKCS5_HASH_FUNCTIONS = { 28931, 28930, 28929, 28931, 28930, 28929, 28929 };

	/** cipher: 28674 DES, 28676 RC2; 32767 (unknown) for PBES2, whose cipher is in its parameters */
	public static final int[] SB_PKCS5_BLOCK_FUNCTIONS = { 28674, 28674, 28674, 28676, 28676, 28676, 32767 };

	/**
	 * MAC algorithms accepted as the PBKDF2 pseudorandom function: HMAC with SHA-1, SHA-224,
	 * SHA-256, SHA-384, SHA-512, MD5 and RIPEMD-160 (29441..29447), UMAC and GOST MACs
	 * (29456..29460), Poly1305 (29462) and HMAC with SHA3-224..SHA3-512 (29463..29466).
	 */
	public static final int[] SB_PKCS5_PR_FUNCTIONS = {
		29441, 29442, 29443, 29444, 29445, 29446, 29447,
		29456, 29457, 29458, 29459, 29460,
		29462, 29463, 29464, 29465, 29466
	};
}
