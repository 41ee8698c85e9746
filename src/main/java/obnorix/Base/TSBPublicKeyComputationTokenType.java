package obnorix.Base;

public enum TSBPublicKeyComputationTokenType {
	ttRSAGeneration,
	ttDSAGeneration,
	ttElgamalGeneration,
	ttPrimeGeneration,
	ttDSASign,
	ttElgamalSign,
	ttElgamalEncrypt;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 6; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBPublicKeyComputationTokenType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
