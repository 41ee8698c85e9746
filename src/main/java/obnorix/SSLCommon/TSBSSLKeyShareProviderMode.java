package obnorix.SSLCommon;

public enum TSBSSLKeyShareProviderMode {
	kspmOnDemand;

	public int fpcOrdinal() {
		return ordinal();
	}
}
