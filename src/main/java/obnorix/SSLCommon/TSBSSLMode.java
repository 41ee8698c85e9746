package obnorix.SSLCommon;

public enum TSBSSLMode {
	smNone,
	smImplicit,
	smExplicit;

	public int fpcOrdinal() {
		return ordinal();
	}
}
