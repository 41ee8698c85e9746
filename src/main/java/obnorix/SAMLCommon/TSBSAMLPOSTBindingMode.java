package obnorix.SAMLCommon;

/**
 * fpcOrdinal is the position: spmClient 0, spmServer 1.
 */
public enum TSBSAMLPOSTBindingMode {
	spmClient,
	spmServer;

	public int fpcOrdinal() {
		return ordinal();
	}
}
