package obnorix.SFTPCommon;

/**
 * realPathControlToByte sends fpcOrdinal plus one, so rcNoCheck goes out as 1.
 */
public enum TSBSftpRealpathControl {
	rcNoCheck;

	public int fpcOrdinal() {
		return ordinal();
	}
}
