/*
 * Carries the destination host and port of a local port-forward open request. The no-argument
 * constructor leaves the host null and the port zero.
 */
package obnorix.SSHCommon;

public class TElLocalPortForwardSSHTunnelParams extends TElCustomSSHTunnelParams
{
	String FOrigHost;
	int FOrigPort;
	
	public TElLocalPortForwardSSHTunnelParams(String host, int port)
	{
		super();
		FOrigHost = host;
		FOrigPort = port;
	}

	public TElLocalPortForwardSSHTunnelParams()
	{
	}

    // Properties
    public String getOrigHost() { return FOrigHost; }
    
    public int getOrigPort() { return FOrigPort; }
	
}
