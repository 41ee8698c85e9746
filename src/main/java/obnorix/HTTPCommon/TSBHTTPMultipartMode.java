package obnorix.HTTPCommon;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBHTTPMultipartMode {
	hmpFormData,
	hmpRelated;

	public int fpcOrdinal() {
		return ordinal();
	}
}
