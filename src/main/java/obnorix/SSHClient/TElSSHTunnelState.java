/*
 * Captures a forwarding tunnel's endpoint settings, taken by import_, together with runtime fields
 * for the bound port and whether the server accepted the tunnel. Subclasses add the
 * protocol-specific tunnel object.
 */
package obnorix.SSHClient;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSHTunnelState extends TSBBaseObject {
    protected String FForwardedHost;
    protected int FForwardedPort;
    protected boolean FForwardedUseIPv6;
    protected String FDestHost;
    protected int FDestPort;
    protected boolean FDestUseIPv6;
    protected boolean FUseProxySettingsForForwardedConnections;
    protected TElSSHForwardingTunnel FFwdTunnel;
    protected int FBoundPort;
    protected boolean FActive;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Keeps the link to the configuring tunnel and starts inactive with bound port 0. The endpoint
     * fields stay null or 0 until import_ is called.
     */
    public TElSSHTunnelState(TElSSHForwardingTunnel tunnel) {
        super();
        this.FFwdTunnel = tunnel;
        this.FBoundPort = 0;
        this.FActive = false;
    }

    protected void import_(TElSSHForwardingTunnel tunnel) {
        this.FForwardedHost = tunnel.getForwardedHost();
        this.FForwardedPort = tunnel.getForwardedPort();
        this.FDestHost = tunnel.getDestHost();
        this.FDestPort = tunnel.getDestPort();
        this.FDestUseIPv6 = tunnel.getDestUseIPv6();
        this.FForwardedUseIPv6 = tunnel.getForwardedUseIPv6();
        this.FUseProxySettingsForForwardedConnections = tunnel.getUseProxySettingsForForwardedConnections();
    }

    /**
     * Compares only the forwarded host and port and the destination host and port. IPv6 flags and
     * the proxy setting are ignored, so two tunnels that differ only in DestUseIPv6 still match.
     */
    protected boolean matches(TElSSHForwardingTunnel tunnel) {
        return (SBStrUtils.compareStr(this.FForwardedHost, tunnel.getForwardedHost()) == 0) && (tunnel.getForwardedPort() == this.FForwardedPort) && (SBStrUtils.compareStr(this.FDestHost, tunnel.getDestHost()) == 0) && (tunnel.getDestPort() == this.FDestPort);
    }

    public TElSSHTunnelState() {}

    public static void fpc_init_typed_consts_helper() {}
}
