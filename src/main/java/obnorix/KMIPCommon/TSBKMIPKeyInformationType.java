package obnorix.KMIPCommon;

public enum TSBKMIPKeyInformationType {
	kitEncryption,
	kitMACSignature;

	/**
	 * Returns the declaration position: kitEncryption 0, kitMACSignature 1. Reordering constants
	 * changes it.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}
}
