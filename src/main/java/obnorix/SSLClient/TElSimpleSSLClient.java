package obnorix.SSLClient;

/**
 A simple SSL client component implementing basic connection establishment and data transfer.
*/
public class TElSimpleSSLClient extends TElCustomSimpleSSLClient
{
	/**
	 * The static block runs the constant initializer once, when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 Opens the socket. This method should be called before StartTLS is called.
	*/
	public void open()
	{
		super.open();
	}
	
	/**
	 Determines whether data can be received via this socket connection.
	 Parameters:
	 MSecs: A time limit in milliseconds. The method will return if this time is
	 exceeded.
	*/
	public boolean canReceive(int MSecs)
	{
		// A zero or small MSecs only polls for a short time and does not block for long.
		return super.canReceive(MSecs);
	}

	/**
	 * Should follow open(), so that the TLS layer has a connected socket to run over.
	 */
	public void startTLS()
	{
		super.startTLS();
	}

	/**
	 Stops the TLS layer.
	*/
	public void stopTLS(boolean RaiseErrors)
	{
		// RaiseErrors chooses whether failures while stopping are thrown or left unreported.
		super.stopTLS(RaiseErrors);
	}

	/**
	 Enables this socket to use an internal socket connector.
	*/
	public void setUseInternalSocket(boolean value)
	{
		super.setUseInternalSocket(value);
	}

	/**
	 Enables this socket to use an internal socket connector.
	*/
	public boolean getUseInternalSocket()
	{
		return super.getUseInternalSocket();
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
}
