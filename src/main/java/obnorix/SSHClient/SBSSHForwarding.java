package obnorix.SSHClient;

/**
 * Unit SBSSHForwarding: buffer defaults of forwarded connections and the evaluation-mode counter
 * of accepted connections.
 */
public final class SBSSHForwarding
{
	public static final int SB_DEF_SOCKET_READ_BUFFER_SIZE = 16384;

	public static final int SB_DEF_SOCKET_WRITE_BUFFER_SIZE = 16384;

	public static final int SB_DEF_MAX_CACHE_SIZE = 65536;

	/**
	 * Counter of connections accepted without a licence key; only ever incremented.
	 */
	static long G_TickCounter = 0;

	static int tickCounterMaxCount = 24;

	/**
	 * Counts one more connection and tells whether the evaluation limit still allows it.
	 */
	public static final synchronized boolean tickCounter()
	{
		G_TickCounter++;
		return G_TickCounter <= tickCounterMaxCount;
	}
}
