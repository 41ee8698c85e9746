package obnorix.SSHClient;

public enum TSBSSHCertAuthMode {
	camAuto;

	public int fpcOrdinal() {
		return ordinal();
	}
}
