package obnorix.Cloud;

/**
 * fpcOrdinal returns the declaration index, so reordering these constants changes every value it
 * reports.
 */
public enum TSBOneDriveDrivesUsage {
	oduNone,
	oduDefault;

	/**
	 * Mirrors ordinal(); add new constants only at the end so existing values keep their meaning.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
