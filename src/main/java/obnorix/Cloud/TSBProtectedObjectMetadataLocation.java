package obnorix.Cloud;

/**
 * Constant order sets fpcOrdinal values; append rather than insert to keep stored numbers valid.
 */
public enum TSBProtectedObjectMetadataLocation {
	omlUnprotectedObject,
	omlNoMetadata,
	omlExternal,
	omlExternalObject,
	omlBeginning,
	omlEnd;

	/**
	 * Same as ordinal(): 0 for omlUnprotectedObject through 5 for omlEnd.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
