package obnorix.SSHServer;

public enum TSSHChannelType {
	ctNone,
	ctShell;

	public int fpcOrdinal() {
		return ordinal();
	}
}
