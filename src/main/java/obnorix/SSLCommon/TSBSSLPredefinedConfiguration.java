package obnorix.SSLCommon;

public enum TSBSSLPredefinedConfiguration {
	spcDefault,
	spcCompatible,
	spcComprehensiveInsecure,
	spcHighlySecure;

	public int fpcOrdinal() {
		return ordinal();
	}
}
