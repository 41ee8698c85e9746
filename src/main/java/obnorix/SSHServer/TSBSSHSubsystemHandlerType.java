package obnorix.SSHServer;

public enum TSBSSHSubsystemHandlerType {
	shtSynchronous,
	shtAsynchronous;

	public int fpcOrdinal() {
		return ordinal();
	}
}
