package obnorix.Cloud;

/**
 * Declaration order fixes fpcOrdinal: calUnknown is 0, calTrue is 4.
 */
public enum TSBWinAzureContainerAccessLevel {
	calUnknown,
	calPrivate,
	calContainer,
	calBlob,
	calTrue;

	/**
	 * Mirrors ordinal(); new constants belong after calTrue to keep existing numbers.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
