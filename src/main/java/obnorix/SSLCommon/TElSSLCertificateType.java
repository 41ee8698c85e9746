package obnorix.SSLCommon;

public enum TElSSLCertificateType {
	ctX509,
	ctPGP,
	ctRawKey;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TElSSLCertificateType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
