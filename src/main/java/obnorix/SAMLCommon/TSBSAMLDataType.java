package obnorix.SAMLCommon;

/**
 * fpcOrdinal is the position, so sdtNone is 0; keep this order.
 */
public enum TSBSAMLDataType {
	sdtNone,
	sdtRequest,
	sdtResponse,
	sdtArtifact;

	public int fpcOrdinal() {
		return ordinal();
	}
}
