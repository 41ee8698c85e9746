package obnorix.SSLCommon;

public enum TSBCAIdentifierType {
	itPreAgreed,
	itKeyHash,
	itRDN,
	itCertHash;

	public int fpcOrdinal() {
		return ordinal();
	}
}
