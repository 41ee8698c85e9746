package obnorix.SSLCommon;

public enum TSBReceiveState {
	rsRecordHeaderWanted,
	rsRecordWanted,
	rsOneByteWanted;

	public int fpcOrdinal() {
		return ordinal();
	}
}
