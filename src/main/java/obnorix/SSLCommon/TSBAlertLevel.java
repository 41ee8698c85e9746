package obnorix.SSLCommon;

public enum TSBAlertLevel {
	alWarning,
	alFatal;

	public int fpcOrdinal() {
		return ordinal();
	}
}
