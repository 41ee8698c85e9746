/*
 * Configures local port forwarding and creates a TElSSHLocalPortForwardingSession through
 * createSession. The dynamic-forwarding settings live on the first tunnel in FTunnels. Both the
 * getters and the setters create that tunnel on demand, so even reading a setting can add one. The
 * listening thread reads FOnAccept for each accepted connection after any interceptor. The SOCKS
 * events and the report flag are only stored here, with copying get/set pairs.
 */
package obnorix.SSHClient;

/**
* Handles local port forwarding (incoming connections).
*/
public class TElSSHLocalPortForwarding extends TElSSHCustomForwarding
{
    /**
     * Cleared by initCustomProperties; only stored and returned here.
     */
    protected boolean FReportRealClientLocationToServer;
    
    /**
     * TElSSHLPFListeningThread invokes this for an accepted socket when the interceptor leaves the
     * allow flag false. A handler that sets the flag to true makes the thread close that socket.
     */
    protected TSBSSHSocketAcceptEvent FOnAccept = new TSBSSHSocketAcceptEvent();    
    
    protected TSBSSHSocksAuthMethodChooseEvent FOnConnectionSocksAuthMethodChoose = 
    new TSBSSHSocksAuthMethodChooseEvent();
    
    protected TSBSSHSocksAuthPasswordEvent FOnConnectionSocksAuthPassword = 
    new TSBSSHSocksAuthPasswordEvent();
    
    protected TSBSSHSocksConnectEvent FOnConnectionSocksConnect = 
    new TSBSSHSocksConnectEvent();
    
    /**
     * TElSSHLPFListeningThread casts its owning session to TElSSHLocalPortForwardingSession when
     * it ends, so this is the session type it expects.
     */
    @Override
    protected TElSSHForwardingSession createSession()
    {
        return new TElSSHLocalPortForwardingSession(this);
    }

    @Override
    public boolean getForwardedUseIPv6()
    {
        return super.getForwardedUseIPv6();
    }

    @Override
    public void setForwardedUseIPv6(boolean value)
    {
        super.setForwardedUseIPv6(value);
    }

    /**
     * Stored on tunnel 0. With an empty list, a tunnel owned by this object is added first, so
     * this getter can grow FTunnels from 0 to 1 and then return that tunnel's default of false.
     */
    public final boolean getUseDynamicForwarding()
    {
        if (FTunnels.getCount() == 0)
        {
            FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }
        return ((TElSSHForwardingTunnel)FTunnels.getItem(0)).getUseDynamicForwarding();
    }

    public final void setUseDynamicForwarding(boolean value)
    {
        if (FTunnels.getCount() == 0)
        {
            FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }            
        ((TElSSHForwardingTunnel)FTunnels.getItem(0)).setUseDynamicForwarding(value);
    }

    /**
     * Same lazy creation of tunnel 0; the public getResolveDynamicForwardingAddresses and
     * setResolveDynamicForwardingAddresses forward here.
     */
    protected final boolean getResolveDynForwardingAddresses()
    {
        if (FTunnels.getCount() == 0)
        {
            FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }
        return ((TElSSHForwardingTunnel)FTunnels.getItem(0)).getResolveDynamicForwardingAddresses();
    }

    protected final void setResolveDynForwardingAddresses(boolean value)
    {
        if (FTunnels.getCount() == 0)
        {
            FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }
        ((TElSSHForwardingTunnel)FTunnels.getItem(0)).setResolveDynamicForwardingAddresses(value);
    }
    
    public final boolean getResolveDynamicForwardingAddresses()
    {
        return getResolveDynForwardingAddresses();
    }

    public final void setResolveDynamicForwardingAddresses(boolean value)
    {
        setResolveDynForwardingAddresses(value);
    }    

    @Override
    public boolean getForwardedUsingIPv6()
    {
        return super.getForwardedUsingIPv6();
    }

    /**
     * Only FReportRealClientLocationToServer is reset here.
     */
    @Override
    protected void initCustomProperties()
    {
        this.FReportRealClientLocationToServer = false;
    }    
    
    
    /**
     * Returns a copy of the handler; the setters copy the passed value into the stored field, so
     * later changes to either object do not reach the other.
     */
    public TSBSSHSocketAcceptEvent getOnAccept()
    {
        TSBSSHSocketAcceptEvent value = new TSBSSHSocketAcceptEvent();
        this.FOnAccept.fpcDeepCopy(value);
        return value;
    }

    public TSBSSHSocksAuthMethodChooseEvent getOnConnectionSocksAuthMethodChoose()
    {
        TSBSSHSocksAuthMethodChooseEvent value = new TSBSSHSocksAuthMethodChooseEvent();
        this.FOnConnectionSocksAuthMethodChoose.fpcDeepCopy(value);
        return value;
    }

    public TSBSSHSocksAuthPasswordEvent getOnConnectionSocksAuthPassword()
    {
        TSBSSHSocksAuthPasswordEvent value = new TSBSSHSocksAuthPasswordEvent();
        this.FOnConnectionSocksAuthPassword.fpcDeepCopy(value);
        return value;
    }

    public TSBSSHSocksConnectEvent getOnConnectionSocksConnect()
    {
        TSBSSHSocksConnectEvent value = new TSBSSHSocksConnectEvent();
        this.FOnConnectionSocksConnect.fpcDeepCopy(value);
        return value;
    }

    public boolean getReportRealClientLocationToServer()
    {
        return this.FReportRealClientLocationToServer;
    }            
    

    public void setOnAccept(TSBSSHSocketAcceptEvent value)
    {
        value.fpcDeepCopy(this.FOnAccept);
    }

    public void setOnConnectionSocksAuthMethodChoose(TSBSSHSocksAuthMethodChooseEvent value)
    {
        value.fpcDeepCopy(this.FOnConnectionSocksAuthMethodChoose);
    }

    public void setOnConnectionSocksAuthPassword(TSBSSHSocksAuthPasswordEvent value)
    {
        value.fpcDeepCopy(this.FOnConnectionSocksAuthPassword);
    }

    public void setOnConnectionSocksConnect(TSBSSHSocksConnectEvent value)
    {
        value.fpcDeepCopy(this.FOnConnectionSocksConnect);
    }

    public void setReportRealClientLocationToServer(boolean value)
    {
        this.FReportRealClientLocationToServer = value;
    }

    public static void initTypedConsts()
    {
    }

    static 
    {
        initTypedConsts();
    }

}
