package obnorix.Base;

public enum TSBX509CrossCertificationValidationStrategy {
	csvsOptimistic,
	csvsPessimistic,
	csvsSmart,
	csvsNoCrossCertification;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Valid ordinals are 0 to 3; anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static TSBX509CrossCertificationValidationStrategy fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
