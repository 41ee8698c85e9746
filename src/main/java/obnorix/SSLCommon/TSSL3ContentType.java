package obnorix.SSLCommon;

public enum TSSL3ContentType {
	ctChangeCipherSpec,
	ctAlert,
	ctHandshake,
	ctApplicationData,
	ctHeartbeat,
	ctUnknown;

	public int fpcOrdinal() {
		return ordinal();
	}
}
