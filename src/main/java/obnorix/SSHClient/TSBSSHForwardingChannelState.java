package obnorix.SSHClient;

public enum TSBSSHForwardingChannelState {
	fcsEstablishing,
	fcsActive,
	fcsClosing,
	fcsClosed;

	public int fpcOrdinal() {
		return ordinal();
	}
}
