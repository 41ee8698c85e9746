package obnorix.SSHClient;

public enum TSBSSHForwardingPriority {
	sfpLow,
	sfpNormal;

	public int fpcOrdinal() {
		return ordinal();
	}
}
