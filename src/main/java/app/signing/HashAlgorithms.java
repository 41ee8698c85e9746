package app.signing;

import obnorix.Base.SBStrUtils;

public class HashAlgorithms {
	/**
	 * Names are compared with the third argument of stringEquals set to true. Any name other than
	 * SHA1, SHA256 or SHA512 raises error 0x100001.
	 */
	public static int getHashId(String value) {
		if (SBStrUtils.stringEquals(value, "SHA1", true)) {
			return 0x7301;
		}
		
		if (SBStrUtils.stringEquals(value, "SHA256", true)) {
			return 0x7303;
		}
		
		if (SBStrUtils.stringEquals(value, "SHA512", true)) {
			return 0x7305;
		}
		
		CoreUtils.throwIntError(0x100001, "Unsupported hash algorithm");
		// Reached only if throwIntError returns. In that case the result falls back to the SHA1
		// id.
		return 0x7301;
	}
}
