package obnorix.KMIPCommon;

public enum TSBKMIPTemplateAttributeType {
	tatDefault,
	tatCommon,
	tatPrivate,
	tatPublic;

	/**
	 * Returns the declaration position, tatDefault 0 to tatPublic 3. Reordering constants changes
	 * it.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
