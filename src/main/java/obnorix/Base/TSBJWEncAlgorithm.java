package obnorix.Base;

/**
 * There is no unknown constant here, so ordinal 0 is jwealA128CBC_HS256.
 */
public enum TSBJWEncAlgorithm {
	jwealA128CBC_HS256,
	jwealA192CBC_HS384,
	jwealA256CBC_HS512,
	jwealA128GCM,
	jwealA192GCM,
	jwealA256GCM;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBJWEncAlgorithm fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
