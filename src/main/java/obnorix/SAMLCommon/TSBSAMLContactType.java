package obnorix.SAMLCommon;

/**
 * fpcOrdinal follows declaration order, from sctTechnical 0 through sctOther 4.
 */
public enum TSBSAMLContactType {
	sctTechnical,
	sctSupport,
	sctAdministrative,
	sctBilling,
	sctOther;

	public int fpcOrdinal() {
		return ordinal();
	}
}
