/*
 * A datagram-mode client built on TElSSLClient. Both constructors switch the inherited state to
 * DTLS, and the other members either pass straight through to the base class or read and write the
 * plain-data flag.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.TObject;

public class TElDTLSClient extends TElSSLClient
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Always reports that a retransmission timer is needed, whatever the timer settings say.
	 */
	protected boolean retransmissionTimerNeeded()
	{
		return true;
	}
	
	/**
	 * Runs after the base constructor, so these assignments replace its defaults: DTLS is turned
	 * on, the versions field is set to 28, plain data is turned off, and non-DTLS cipher suites
	 * are disabled. The no-argument constructor repeats the same steps.
	 */
	public TElDTLSClient(TObject owner)
	{
		super(owner);
		FUseDTLS = true;
		FVersions = 28;
		FAllowPlainData = false;
		disableNonDTLSCipherSuites();
	}
	
	public TElDTLSClient()
	{
		super();
		FUseDTLS = true;
		FVersions = 28;
		FAllowPlainData = false;
		disableNonDTLSCipherSuites();
	}
	
	public void Destroy()
	{
		super.Destroy();
	}
	
	public final void sendPlainData(byte[] buffer, int offset, int count)
	{
		doSend(buffer, offset, count);
	}
	
	public final void sendPlainData(byte[] buffer)
	{
		// A null buffer is not rejected here; it is forwarded with a count of zero.
		sendPlainData(buffer, 0, (buffer != null ? buffer.length : 0));
	}
	
	public int getDatagramSize()
	{
		return super.getDatagramSize();
	}
	
	public void setDatagramSize(int value)
	{
		super.setDatagramSize(value);
	}
	
	public int getMaxDataSize()
	{
		return super.getMaxDataSize();
	}
	
	public boolean getSplitLongData()
	{
		return super.getSplitLongData();
	}
	
	public void setSplitLongData(boolean value)
	{
		super.setSplitLongData(value);
	}
	
	public boolean getUseRetransmissionTimer()
	{
		return super.getUseRetransmissionTimer();
	}
	
	public void setUseRetransmissionTimer(boolean value)
	{
		super.setUseRetransmissionTimer(value);
	}
	
	public int getTimerValue()
	{
		return super.getTimerValue();
	}
	
	public void setTimerValue(int value)
	{
		super.setTimerValue(value);
	}
	
	public boolean getAutoAdjustTimerValue()
	{
		return super.getAutoAdjustTimerValue();
	}
	
	public void setAutoAdjustTimerValue(boolean value)
	{
		super.setAutoAdjustTimerValue(value);
	}
	
	public boolean getAllowPlainData()
	{
		return FAllowPlainData;
	}
	
	public void setAllowPlainData(boolean value)
	{
		FAllowPlainData = value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
}
