package obnorix.Base;

public enum TSBFileType {
	sftUnknown,
	sftFile,
	sftDirectory,
	sftSymLink;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBFileType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
