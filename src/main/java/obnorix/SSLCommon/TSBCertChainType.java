package obnorix.SSLCommon;

public enum TSBCertChainType {
	cctIndividualCerts,
	cctPKIPath;

	public int fpcOrdinal() {
		return ordinal();
	}
}
