package obnorix.Base;

public enum TSBHardwareCryptoUsePolicy {
	hcupAuto,
	hcupEnable,
	hcupDisable;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBHardwareCryptoUsePolicy fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
