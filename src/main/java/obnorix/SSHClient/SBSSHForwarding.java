package obnorix.SSHClient;

/**
 * Unit SBSSHForwarding: buffer defaults of forwarded connections and the counter of accepted
 * connections.
 */
public final class SBSSHForwarding
{
	public static final int SB_DEF_SOCKET_READ_BUFFER_SIZE = 16384;

	public static final int SB_DEF_SOCKET_WRITE_BUFFER_SIZE = 16384;

	public static final int SB_DEF_MAX_CACHE_SIZE = 65536;

	/**
	 * This counter only grows; tickCounter adds one per call and nothing here resets it.
	 */
	static long G_TickCounter = 0;

	static int tickCounterMaxCount = 24;

	/**
	 * Counts every call and always returns true, as SBSftpServer.tickCounter does.
	 */
	public static final boolean tickCounter()
	{
		G_TickCounter++;
		return true;
	}
}
