package obnorix.Base;

public enum TSBJWKeyAlgorithm {
	jwkalUnknown,
	jwkalDirect,
	jwkalRSA1_5,
	jwkalRSA_OAEP,
	jwkalRSA_OAEP_256,
	jwkalA128KW,
	jwkalA192KW,
	jwkalA256KW,
	jwkalECDH_ES,
	jwkalECDH_ES_A128KW,
	jwkalECDH_ES_A192KW,
	jwkalECDH_ES_A256KW,
	jwkalA128GCMKW,
	jwkalA192GCMKW,
	jwkalA256GCMKW,
	jwkalPBES2_HS256_A128KW,
	jwkalPBES2_HS384_A192KW,
	jwkalPBES2_HS512_A256KW;

	/**
	 * Ordinals follow declaration order, so jwkalUnknown is 0 and jwkalPBES2_HS512_A256KW is 17.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 17; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBJWKeyAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
