package obnorix.SSHClient;

/* TElSSHRemotePortForwarding is SSH Remote Port Forwarding class.
   Remote Port Forwarding allows the user to ask SSH server to open connection
   to a host on logical client's network environment and forward all (almost
   any) traffic occurring to the given port at server end to client.
*/
public class TElSSHRemotePortForwarding extends TElSSHCustomForwarding
{
    boolean FUseProxySettingsForForwardedConnections = false;

    public boolean getDestUseDNS() 
    {
        return FDestUseDNS;
    }

    @Override
    public boolean getDestUseIPv6() 
    {
        return super.getDestUseIPv6();
    }

    @Override
    public boolean getDestUsingIPv6() 
    {
        return super.getDestUsingIPv6();
    }

    public boolean getUseProxySettingsForForwardedConnections() 
    {
        return FUseProxySettingsForForwardedConnections;
    }

    @Override
    public void setDestUseIPv6(boolean AValue) 
    {
        super.setDestUseIPv6(AValue);
    }

    public void setDestUseDNS(boolean AValue) 
    {
        FDestUseDNS = AValue;
    }

    public void setUseProxySettingsForForwardedConnections(boolean AValue) 
    {
        FUseProxySettingsForForwardedConnections = AValue;
    }


    /**
     * Each connection gets a remote-forwarding session that is owned by this component.
     */
    @Override
    protected TElSSHForwardingSession createSession() 
    {
      return new TElSSHRemotePortForwardingSession(this);
    }

    /**
     * If the tunnel list is empty, a default tunnel is created, even by this getter. The setting
     * always lives on the first tunnel in the list.
     */
    public final boolean getUseDefaultBindAddress() 
    {
      boolean result;

      if (FTunnels.getCount() == 0)
        FTunnels.add_2(new TElSSHForwardingTunnel(this));

      result = ((TElSSHForwardingTunnel)FTunnels.getItem(0)).getUseDefaultBindAddress();

      return result;
    }

    /**
     * Like the getter, this creates a default tunnel when the list is empty and writes only to the
     * first tunnel.
     */
    public final void setUseDefaultBindAddress(boolean value) 
    {
      if (FTunnels.getCount() == 0)
        FTunnels.add_2(new TElSSHForwardingTunnel(this));

      ((TElSSHForwardingTunnel)FTunnels.getItem(0)).setUseDefaultBindAddress(value);
    }

    static {
        fpc_init_typed_consts_helper();
    }


    public static void fpc_init_typed_consts_helper() 
    {
    }
}
