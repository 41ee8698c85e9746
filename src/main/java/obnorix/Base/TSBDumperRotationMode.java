package obnorix.Base;

public enum TSBDumperRotationMode {
	drmNoRotation,
	drmDeleteOlder,
	drmKeepOlder;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBDumperRotationMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
