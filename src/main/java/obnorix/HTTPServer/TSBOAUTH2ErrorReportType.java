package obnorix.HTTPServer;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBOAUTH2ErrorReportType {
	oerNone,
	oerParam,
	oerFragment;

	public int fpcOrdinal() {
		return ordinal();
	}
}
