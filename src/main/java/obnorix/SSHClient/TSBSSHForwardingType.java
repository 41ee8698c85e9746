package obnorix.SSHClient;

public enum TSBSSHForwardingType {
	sftLocal;

	public int fpcOrdinal() {
		return ordinal();
	}
}
