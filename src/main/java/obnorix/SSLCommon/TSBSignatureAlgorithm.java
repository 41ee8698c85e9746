package obnorix.SSLCommon;

public enum TSBSignatureAlgorithm {
	saAnonymous,
	saRSA,
	saDSA,
	saECDSA,
	saNull;

	public int fpcOrdinal() {
		return ordinal();
	}
}
