package obnorix.SAMLCommon;

/**
 * fpcOrdinal follows declaration order, and mretUnknown is 0.
 */
public enum TSBSAMLMetaRootElementType {
	mretUnknown,
	mretSingleEntity,
	mretMultipleEntities;

	public int fpcOrdinal() {
		return ordinal();
	}
}
