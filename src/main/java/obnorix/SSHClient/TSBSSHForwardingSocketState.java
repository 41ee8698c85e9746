package obnorix.SSHClient;

public enum TSBSSHForwardingSocketState {
	fssEstablishing,
	fssActive,
	fssClosing,
	fssClosed;

	public int fpcOrdinal() {
		return ordinal();
	}
}
