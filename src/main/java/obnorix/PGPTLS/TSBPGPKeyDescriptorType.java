package obnorix.PGPTLS;

/**
 * Only ordinal 0 is valid; any other value throws ArrayIndexOutOfBoundsException.
 */
public enum TSBPGPKeyDescriptorType {
	kdtKey;

	public int fpcOrdinal() {
		return ordinal();
	}

	public static TSBPGPKeyDescriptorType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
