package obnorix.SSLServer;

public enum TSBAuthenticationLevel {
	alRequestCert,
	alRequireCert;

	/**
	 * Returns the declaration index, so reordering the constants changes the values callers see.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
