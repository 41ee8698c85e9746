package obnorix.Base;

public enum TSBFileCopyMode {
	fcmCopy,
	fcmCopyAndDeleteImmediate,
	fcmCopyAndDeleteOnCompletion;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBFileCopyMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
