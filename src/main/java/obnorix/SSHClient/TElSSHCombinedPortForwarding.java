/*
 * Port-forwarding component in which one setting, the forwarding type, decides which session
 * createSession builds: local, remote, or local with dynamic forwarding forced on. It also keeps
 * useDefaultBindAddress on the first tunnel in FTunnels, creating that tunnel when the list is
 * empty. A new instance starts as local forwarding with proxy use for forwarded connections turned
 * off.
 */
package obnorix.SSHClient;

public class TElSSHCombinedPortForwarding extends TElSSHLocalPortForwarding {

	boolean FUseProxySettingsForForwardedConnections;
	TSBSSHForwardingType FForwardingType;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElSSHCombinedPortForwarding()
	{
		super();
		FUseProxySettingsForForwardedConnections = false;
		FForwardingType = TSBSSHForwardingType.sftLocal;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getDestUseDNS()
	{
		return FDestUseDNS;
	}
	public boolean getDestUseIPv6()
	{
		return super.getDestUseIPv6();
	}
	public boolean getDestUsingIPv6()
	{
		return super.getDestUsingIPv6();
	}

	public void setDestUseDNS(boolean value)
	{
		FDestUseDNS = value;
	}
	public void setDestUseIPv6(boolean value)
	{
		super.setDestUseIPv6(value);
	}

	protected TElSSHForwardingSession createSession()
	{
		TElSSHForwardingSession result;
		// Ordinals 0 and 2 both build a local-forwarding session and differ only in the dynamic
		// flag they force on every tunnel; ordinal 1 builds a remote session; any other ordinal
		// throws EElSSHForwardingError.
		switch (FForwardingType.fpcOrdinal())
		{
			case 0:
				//-local forwarding: switch dynamic off for all forw tunnels
				for (int i = 0; i <= getTunnelCount() - 1; i++)
				{
					getTunnels(i).setUseDynamicForwarding(false);
				}
				result = new TElSSHLocalPortForwardingSession(this);
				break;
			case 1:
				// Remote forwarding leaves each tunnel's dynamic-forwarding flag as it was.
				result = new TElSSHRemotePortForwardingSession(this);
				break;
			case 2:
				//-iterate through all forw tunnels and set their dynamic to true
				for (int i = 0; i <= getTunnelCount() - 1; i++)
				{
					getTunnels(i).setUseDynamicForwarding(true);
				}
				result = new TElSSHLocalPortForwardingSession(this);
				break;
			default:
				throw new EElSSHForwardingError("Unsupported forwarding type");
		}
		return result;
	}

	public final boolean getUseDefaultBindAddress()
	{
		// Even the getter adds a tunnel when none exist, so reading this property on an empty list
		// changes the tunnel count from 0 to 1.
		if (FTunnels.getCount() == 0)
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		return ((TElSSHForwardingTunnel) FTunnels.getItem(0)).getUseDefaultBindAddress();
	}
	public final void setUseDefaultBindAddress(boolean value)
	{
		if (FTunnels.getCount() == 0)
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		((TElSSHForwardingTunnel) FTunnels.getItem(0)).setUseDefaultBindAddress(value);
	}

	public TSBSSHForwardingType getForwardingType()
	{
		return FForwardingType;
	}

	public void setForwardingType(TSBSSHForwardingType value)
	{
		FForwardingType = value;
	}

	public boolean getUseProxySettingsForForwardedConnections()
	{
		return FUseProxySettingsForForwardedConnections;
	}

	public void setUseProxySettingsForForwardedConnections(boolean value)
	{
		FUseProxySettingsForForwardedConnections = value;
	}
}
