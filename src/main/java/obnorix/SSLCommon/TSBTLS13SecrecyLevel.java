package obnorix.SSLCommon;

public enum TSBTLS13SecrecyLevel {
	slEarly,
	slHandshake,
	slMaster;

	public int fpcOrdinal() {
		return ordinal();
	}
}
