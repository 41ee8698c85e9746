package obnorix.SSLCommon;

public enum TSBSSLServerNameType {
	ntHostName,
	ntUnknown;

	public int fpcOrdinal() {
		return ordinal();
	}
}
