package obnorix.Base;

public enum TSBPKCS7ContentType {
	ctData,
	ctSignedData,
	ctEnvelopedData,
	ctSignedAndEnvelopedData,
	ctDigestedData,
	ctEncryptedData,
	ctAuthenticatedData,
	ctCompressedData,
	ctTimestampedData,
	ctAuthEnvelopedData,
	ctUnknown;

	/**
	 * ctUnknown is declared last, so its ordinal is 10, not 0.
	 */
	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 10; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBPKCS7ContentType fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
