package obnorix.Base;

public enum TElShutdownDirection {
	sdReceive,
	sdSend,
	sdSendAndReceive;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Ordinal must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static TElShutdownDirection fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
