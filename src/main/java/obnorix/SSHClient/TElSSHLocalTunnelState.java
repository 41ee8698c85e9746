/*
 * Holds one local forwarding tunnel's state: its own SSH tunnel, created in the constructor and
 * freed in Destroy, and its listening thread. import_ copies the forwarded port and the
 * destination host and port from the tunnel configuration.
 */
package obnorix.SSHClient;

import obnorix.Base.SBUtils;
import obnorix.SSHCommon.TElLocalPortForwardSSHTunnel;

public class TElSSHLocalTunnelState extends TElSSHTunnelState
{
    /**
     * Set while a listener runs and null after it terminates.
     */
    protected TElSSHLPFListeningThread FThread;
    protected TElLocalPortForwardSSHTunnel FTunnel;

    @Override
    protected void import_(TElSSHForwardingTunnel Tunnel) 
    {
      super.import_(Tunnel);
      FTunnel.setPort(Tunnel.FForwardedPort);
      FTunnel.setToHost(Tunnel.FDestHost);
      FTunnel.setToPort(Tunnel.FDestPort);
    }

    static {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper() 
    {
    }

    public TElSSHLocalTunnelState(TElSSHForwardingTunnel AFwdTunnel) 
    {
    super(AFwdTunnel);
    FTunnel = new TElLocalPortForwardSSHTunnel();
    }

    @Override
    public void Destroy() 
    {
        // freeAndNil clears the array slot, and that cleared value is copied back into FTunnel.
        Object [] tempObjectArray0 = new Object [] {FTunnel};
        SBUtils.freeAndNil(tempObjectArray0);
        FTunnel = (TElLocalPortForwardSSHTunnel)tempObjectArray0[0];
        super.Destroy();
    }

    public TElSSHLocalTunnelState() 
    {
    }

}
