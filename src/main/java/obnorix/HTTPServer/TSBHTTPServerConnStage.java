package obnorix.HTTPServer;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBHTTPServerConnStage {
	csHeader,
	csBody,
	csTunnel;

	public int fpcOrdinal() {
		return ordinal();
	}
}
