package obnorix.HTTPClient;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBHTTPClientConnStage {
	csHandshake,
	csRequest,
	csResponse;

	public int fpcOrdinal() {
		return ordinal();
	}
}
