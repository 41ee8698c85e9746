package obnorix.Base;

public enum TSBFileTransferMode {
	ftmOverwrite,
	ftmSkip,
	ftmAppendToEnd,
	ftmResume,
	ftmOverwriteIfDiffSize,
	ftmSaveWithNewName,
	ftmRenameExistingTarget;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 6; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBFileTransferMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
