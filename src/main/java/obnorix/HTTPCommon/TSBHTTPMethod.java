package obnorix.HTTPCommon;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBHTTPMethod {
	hmGet,
	hmPost,
	hmHead,
	hmOptions,
	hmDelete,
	hmTrace,
	hmPut,
	hmConnect,
	hmCustom;

	public int fpcOrdinal() {
		return ordinal();
	}
}
