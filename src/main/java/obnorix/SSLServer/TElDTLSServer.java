/*
 * Configures the SSL server for DTLS: the constructor turns on FUseDTLS, stores 12 in FVersions
 * and calls disableNonDTLSCipherSuites. The datagram, split-data, timer and client-verification
 * property overrides forward unchanged to TElSSLServer. Cookies come from generateCookie, either
 * empty or 32 random bytes depending on the options, and retransmissionTimerNeeded always answers
 * true.
 */
package obnorix.SSLServer;

import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;

public class TElDTLSServer extends TElSSLServer
{
    public TElDTLSServer()
    {
        FUseDTLS = true;
        FVersions = 12;
        // Runs after FUseDTLS is set, so the server is already in DTLS mode when the cipher suites
        // are pruned.
        disableNonDTLSCipherSuites();
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
	@Override
	public int getDatagramSize()
	{
	    return super.getDatagramSize();
	}
	
	@Override
	public void setDatagramSize(int Value)
	{
	    super.setDatagramSize(Value);
	}
	
	@Override
	public int getMaxDataSize()
	{
	    return super.getMaxDataSize();
	}
	
	@Override
	public boolean getSplitLongData()
	{
	    return super.getSplitLongData();
	}
	
	@Override
	public void setSplitLongData(boolean Value)
	{
	    super.setSplitLongData(Value);
	}
	
	@Override
	public boolean getUseRetransmissionTimer()
	{
	    return super.getUseRetransmissionTimer();
	}
	
	@Override
	public void setUseRetransmissionTimer(boolean Value)
	{
	    super.setUseRetransmissionTimer(Value);
	}
	
	@Override
	public  int getTimerValue()
	{
	    return super.getTimerValue();
	}
	
	@Override
	public void setTimerValue(int Value)
	{
	    super.setTimerValue(Value);
	}
	
	@Override
	public boolean getAutoAdjustTimerValue()
	{
	    return super.getAutoAdjustTimerValue();
	}
	
	@Override
	public void setAutoAdjustTimerValue(boolean Value)
	{
	    super.setAutoAdjustTimerValue(Value);
	}
	
	@Override
	public boolean getUseClientVerification()
	{
	    return super.getUseClientVerification();
	}
	
	@Override
	public void setUseClientVerification(boolean boolParam0)
	{
	    super.setUseClientVerification(boolParam0);
	}
	
	@Override
	protected byte[] generateCookie()
	{
	    byte[] result = null;
	    
	    // option bit 2 set: an empty cookie is used
	    if ((getOptions() & 2) != 0)
	    {
	        // Option value 2 is tested with a bitwise AND, so other bits set alongside it still
	        // give the empty cookie; for example options 6 gives 6 & 2 = 2 and an empty cookie,
	        // while options 4 gives 0 and a random one.
	        result = SBUtils.emptyArray();
	    }
	    else
	    {
	        // Each call allocates a new 32-byte array and fills all of it from SBRandom, so every
	        // call returns a fresh array.
	        result = (new byte[32]);
	        SBRandom.sbRndGenerate(result, 0, result == null ? 0 : result.length);
	    }
	    return result;
	}
	
	@Override
	protected boolean retransmissionTimerNeeded()
	{
	    // Returns true whatever the configuration, so this server always reports that a
	    // retransmission timer is needed.
	    return true;
	}
	
	@Override
	protected void dtlsIncHandshakeMessageSeq()
	{
	    super.dtlsIncHandshakeMessageSeq();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
