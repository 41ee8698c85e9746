package obnorix.Base;

public enum TSBCRLObjectFactoryMode {
	cofmDefault;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * The only valid ordinal is 0; any other value throws.
	 */
	public static TSBCRLObjectFactoryMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
