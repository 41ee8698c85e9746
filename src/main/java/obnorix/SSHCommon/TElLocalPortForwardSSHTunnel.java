/*
 * Describes a local port-forward tunnel with a host, a port, a destination host and a destination
 * port, and opens connections through the owning tunnel list's SSH class. open reports error 701
 * when there is no list or SSH class and 702 when the class is inactive. Otherwise it takes the
 * shared resource for writing, passes a temporary params object with the destination address and
 * port to internalOpen, frees that object and releases the lock.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TElLocalPortForwardSSHTunnel extends TElCustomSSHTunnel
{
	String FHost;
	int FPort;
	int FToPort;
	/**
	 * The destination host is stored as bytes. getToHost and setToHost convert it to and from
	 * String, while getToHostB and setToHostB expose the array itself.
	 */
	byte[] FToHost = new byte[0];
	
	public final String getToHost()
	{
		return SBUtils.stringOfBytes(FToHost);
	}

	public final void setToHost(String Value)
	{
		FToHost = SBUtils.bytesOfString(Value);
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	public final void open(TObject sender, String destinationAddr, int destinationPort)
	{
		if (FTunnelList != null && FTunnelList.FSSHClass != null)
		{
			if (FTunnelList != null && FTunnelList.FSSHClass != null && !FTunnelList.FSSHClass.FActive)
			{
				doError(702, sender);
				return;
			}
	
			FTunnelList.FSSHClass.FSharedResource.waitToWrite();
			try
			{
				TElLocalPortForwardSSHTunnelParams ex = new TElLocalPortForwardSSHTunnelParams(destinationAddr, destinationPort);
				try
				{
					internalOpen(sender, ex);
				}
				finally
				{
					// The params object is freed in finally, so it is released even when
					// internalOpen throws.
					Object[] os = {ex};
					SBUtils.freeAndNil(os);
					ex = (TElLocalPortForwardSSHTunnelParams)os[0];
				}
			}
			finally
			{
				// The write lock is released in finally, so a failed open does not leave the SSH
				// class locked.
				FTunnelList.FSSHClass.FSharedResource.done();	
			}
		}
		else
			doError(701, sender);
	}
	
	
	// Properties
	public String getHost() { return FHost; }
	public void setHost(String Value) { FHost = Value; }
	
	public int getPort() { return FPort; }
	public void setPort(int Value) { FPort = Value; }
	
	public byte[] getToHostB() { return FToHost; }
	public void setToHostB(byte[] Value) { FToHost = Value; }
	
	public int getToPort() { return FToPort; }
	public void setToPort(int Value) { FToPort = Value; }
	
}
