package obnorix.PKI;

public enum TSBPKCS11SlotEventMonitoringMode {
	semNoMonitoring,
	semStandard;

	public int fpcOrdinal() {
		return ordinal();
	}

	/**
	 * Only 0 (no monitoring) and 1 (standard) are valid.
	 */
	public static TSBPKCS11SlotEventMonitoringMode fpcValueOf(int ordinal) {
		return values()[ordinal];
	}
}
