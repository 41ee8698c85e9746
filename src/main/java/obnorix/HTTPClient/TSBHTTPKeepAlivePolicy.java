package obnorix.HTTPClient;

/**
 * fpcOrdinal returns the declaration position, so reordering constants changes every value.
 */
public enum TSBHTTPKeepAlivePolicy {
	kapStandardDefined,
	kapPreferKeepAlive,
	kapRelyOnServer,
	kapKeepAlivesDisabled;

	public int fpcOrdinal() {
		return ordinal();
	}
}
