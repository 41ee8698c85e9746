package obnorix.SSHServer;

import obnorix.Base.SBUtils;
import obnorix.SSHCommon.TElSSHTunnelConnection;

/**
 * Synchronous handler that pumps data between its channel and a socket: the socket itself is
 * opened, read, written and closed by the subclass (socketConnect .. socketDisconnect).
 */
public class TElCustomSocketForwardingSSHSubsystemHandler extends TElCustomSSHSubsystemHandler
{
	static final int BUFFER_SIZE = 16384;

	static final int IDLE_WAIT = 50;

	protected String FHost;

	protected int FPort;

	protected int FTimeout;

	public TElCustomSocketForwardingSSHSubsystemHandler()
	{
		super();
	}

	public TElCustomSocketForwardingSSHSubsystemHandler(TElSSHTunnelConnection connection, boolean delayStart)
	{
		super(connection, delayStart);
	}

	protected void socketConnect()
	{
	}

	protected void socketDisconnect()
	{
	}

	protected boolean socketReadable(int Timeout)
	{
		return false;
	}

	protected boolean socketConnected()
	{
		return false;
	}

	protected void socketWrite(byte[] Buffer, int Offset, int NumBytes)
	{
	}

	/**
	 * execute sends from buf[0] after each call, so an implementation may return a different array
	 * in Buffer[0].
	 */
	protected int socketRead(byte[][] Buffer, int Size)
	{
		return 0;
	}

	@Override
	public TSBSSHSubsystemHandlerType handlerType()
	{
		return TSBSSHSubsystemHandlerType.shtSynchronous;
	}

	/**
	 * Connects the socket, then moves channel data to the socket and socket data to the channel
	 * until the handler is terminated, either side closes, or the socket reports end of data.
	 */
	@Override
	protected void execute()
	{
		byte[][] buf = new byte[][] {new byte[BUFFER_SIZE]};
		int len;
		boolean idle;
		socketConnect();
		try
		{
			while (!terminated() && getConnected() && socketConnected())
			{
				// If no channel data arrived in this round, the socket wait below lasts up to
				// IDLE_WAIT instead of 0. This keeps an idle loop from spinning.
				idle = true;
				len = receiveLength();
				if (len > 0)
				{
					// At most BUFFER_SIZE bytes are read per round. For example, 40000 pending
					// bytes are moved as 16384 now and the rest in later rounds.
					len = receiveData(buf, 0, (int) SBUtils.min((long) len, (long) BUFFER_SIZE));
					socketWrite(buf[0], 0, len);
					idle = false;
				}
				// Socket data is read only while connectionWritable() holds. Otherwise it stays in
				// the socket until the channel can take it.
				if (connectionWritable() && socketReadable(idle ? IDLE_WAIT : 0))
				{
					len = socketRead(buf, BUFFER_SIZE);
					// A result of 0 or less ends the pump. The finally block still closes the
					// socket and the channel.
					if (len <= 0)
						break;
					sendData(buf[0], 0, len);
				}
			}
		}
		finally
		{
			// The socket is closed only if it is still connected. The channel is always
			// disconnected.
			if (socketConnected())
				socketDisconnect();
			disconnect();
		}
	}

	public String getHost()
	{
		return FHost;
	}

	public void setHost(String Value)
	{
		FHost = Value;
	}

	public int getPort()
	{
		return FPort;
	}

	public void setPort(int Value)
	{
		FPort = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
