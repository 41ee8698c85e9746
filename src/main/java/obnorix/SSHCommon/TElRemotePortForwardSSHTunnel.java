/*
 * Describes a remote port-forward tunnel: the host and port the server listens on, the local
 * destination host and port, the bound port and whether the default bind address is used.
 * doSetupSucceeded and doSetupFailed fire the matching notify events. close cancels the tunnel
 * through the owning SSH class while holding the shared write lock. It reports error 701 when
 * there is no list or SSH class and 702 when the class is inactive. Event getters hand back
 * copies, and setters copy into the stored events.
 */
package obnorix.SSHCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;

public class TElRemotePortForwardSSHTunnel extends TElCustomSSHTunnel
{
	String FHost;
	int FRemotePort;
	int FToPort;
	TNotifyEvent FOnSetupSucceeded = new TNotifyEvent();
	TNotifyEvent FOnSetupFailed = new TNotifyEvent();
	byte[] FToHost = new byte[0];
	/**
	 * The bound port stays 0 until setBoundPort stores a value.
	 */
	int FBoundPort = 0;
	boolean FUseDefaultBindAddress = true;
	
	public final void doSetupSucceeded()
	{
		// An event with no code assigned is skipped, so an unset handler does nothing.
		if (FOnSetupSucceeded.method.code != null)
			FOnSetupSucceeded.invoke(this);
	}

	public final void doSetupFailed()
	{
		if (FOnSetupFailed.method.code != null)
			FOnSetupFailed.invoke(this);
	}
	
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
	
	public final void close()
	{
		// Errors here carry a null sender, because close has no caller object.
		if (FTunnelList != null && FTunnelList.FSSHClass != null)
		{
			if (FTunnelList != null && FTunnelList.FSSHClass != null && !FTunnelList.FSSHClass.FActive)
			{
				doError(702, null);
				return;
			}
	
			FTunnelList.FSSHClass.FSharedResource.waitToWrite();
			try
			{
				FTunnelList.FSSHClass.cancelTunnel(this);
			}
			finally
			{
				// Released in finally, so the lock is freed even if cancelTunnel throws.
				FTunnelList.FSSHClass.FSharedResource.done();
			}
		}
		else
			doError(701, null);
	}
	
	
	// Properties
	public String getHost() { return FHost; }
	public void setHost(String Value) { FHost = Value; }
	
	public int getPort() { return FRemotePort; }
	public void setPort(int Value) { FRemotePort = Value; }
	
	public byte[] getToHostB() { return FToHost; }
	public void setToHostB(byte[] Value) { FToHost = Value; }
	
	public int getToPort() { return FToPort; }
	public void setToPort(int Value) { FToPort = Value; }
	
	public int getBoundPort() { return FBoundPort; }
	public void setBoundPort(int Value) { FBoundPort = Value; }
	
	public boolean getUseDefaultBindAddress() { return FUseDefaultBindAddress; }
	public void setUseDefaultBindAddress(boolean Value) { FUseDefaultBindAddress = Value; }

	public TNotifyEvent getOnSetupSucceeded()
	{
		// Returns a copy, so changing it does not alter the stored handler.
		TNotifyEvent temp = new TNotifyEvent();
		FOnSetupSucceeded.fpcDeepCopy(temp);
		return temp;
	}
	/**
	 * Copies the given event into the stored one. A null value throws a NullPointerException.
	 */
	public void setOnSetupSucceeded(TNotifyEvent value) { value.fpcDeepCopy(FOnSetupSucceeded); }

	public TNotifyEvent getOnSetupFailed()
	{
		TNotifyEvent temp = new TNotifyEvent();
		FOnSetupFailed.fpcDeepCopy(temp);
		return temp;
	}
	public void setOnSetupFailed(TNotifyEvent value) { value.fpcDeepCopy(FOnSetupFailed); }

}
