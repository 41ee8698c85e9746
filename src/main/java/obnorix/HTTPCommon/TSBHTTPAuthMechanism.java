package obnorix.HTTPCommon;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBHTTPAuthMechanism {
	hamBasic,
	hamOAuth2;

	public int fpcOrdinal() {
		return ordinal();
	}
}
