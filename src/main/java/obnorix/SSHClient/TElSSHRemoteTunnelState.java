/*
 * Extends the base tunnel state with its own remote-port-forward tunnel object, which it creates
 * in the constructor, configures from a forwarding tunnel in import_, and frees in Destroy.
 */
package obnorix.SSHClient;

import obnorix.Base.SBUtils;
import obnorix.SSHCommon.TElRemotePortForwardSSHTunnel;

public class TElSSHRemoteTunnelState extends TElSSHTunnelState {
    protected TElRemotePortForwardSSHTunnel FTunnel;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElSSHRemoteTunnelState(TElSSHForwardingTunnel tunnel)
    {
        super(tunnel);
        FTunnel = new TElRemotePortForwardSSHTunnel();
    }

    @Override
    public void Destroy()
    {
        // FTunnel is freed before the base destructor runs, and the array slot returns null into
        // the field.
        Object[] tunnelRef = {FTunnel};
        SBUtils.freeAndNil(tunnelRef);
        FTunnel = (TElRemotePortForwardSSHTunnel)(tunnelRef[0]);
        super.Destroy();
    }

    @Override
    protected void import_(TElSSHForwardingTunnel tunnel)
    {
        super.import_(tunnel);
        // Reads the forwarding tunnel's fields directly, setting the server-side listen host and
        // port first and then the local destination host and port.
        FTunnel.setHost(tunnel.FForwardedHost);
        FTunnel.setPort(tunnel.FForwardedPort);
        FTunnel.setToHost(tunnel.FDestHost);
        FTunnel.setToPort(tunnel.FDestPort);
        FTunnel.setUseDefaultBindAddress(tunnel.getUseDefaultBindAddress());
    }

    public TElSSHRemoteTunnelState()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
