/*
 * Holds one forwarding tunnel's settings (forwarded and destination endpoints, IPv6 flags, socket
 * buffer and cache sizes, keep-alive period, dynamic-forwarding options) together with its runtime
 * active flag and bound port. Open and close requests are passed to the session of the owning
 * forwarding object. doTunnelOpened and doTunnelClosed are where that runtime state changes, and
 * both take the tunnel's critical section. Configuration can be copied with assign or restored
 * with reset. assign refuses while the owner is active, and open and close require an active owner
 * with a session.
 */
package obnorix.SSHClient;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TSBBaseObject;

public class TElSSHForwardingTunnel extends TSBBaseObject
{
    protected String FForwardedHost;
    protected int FForwardedPort;
    protected String FDestHost;
    protected int FDestPort;
    protected boolean FDestUseIPv6;
    protected boolean FForwardedUseIPv6;
    protected boolean FUsingIPv6;
    protected int FBoundPort;
    protected boolean FUseProxySettingsForForwardedConnections;
    protected boolean FActive;
    protected boolean FError;
    /**
     * Lock taken only by doTunnelOpened and doTunnelClosed. Only the owner-taking constructor
     * creates it, and Destroy frees it.
     */
    protected TElCriticalSection FCS;
    protected boolean FAutoOpen;
    protected boolean FUseDefaultBindAddress;
    protected boolean FUseDynamicForwarding;
    protected boolean FResolveDynamicForwardingAddresses;
    
    /**
     * Owning forwarding object. Its FSession and getActive decide whether assign, open and close
     * may proceed.
     */
    protected TElSSHCustomForwarding FOwner;
    protected int FSocketReadBufSize;
    protected int FSocketWriteBufSize;
    protected int FMaxCacheSize;    
    protected int FKeepAlivePeriod;
    
    /**
     * Copies every configuration and state field from tunnel except FOwner, FCS and FError, so the
     * copy keeps its own owner and lock. The guard reads this.FOwner, so the target must have been
     * built with the owner-taking constructor. FActive and FBoundPort are copied as well, so the
     * copy reports whatever open state the source had.
     */
    public final void assign(TElSSHForwardingTunnel tunnel)
    {
        if ( ((this.FOwner.FSession) != (null)) && (this.FOwner.getActive()) )
        {
            throw new EElSSHForwardingError("Cannot assign to the tunnel that is already active");
        }            
                    
        this.FForwardedHost = tunnel.FForwardedHost;
        this.FForwardedPort = tunnel.FForwardedPort;
        this.FDestHost = tunnel.FDestHost;
        this.FDestPort = tunnel.FDestPort;
        this.FDestUseIPv6 = tunnel.FDestUseIPv6;
        this.FForwardedUseIPv6 = tunnel.FForwardedUseIPv6;                
        this.FUsingIPv6 = tunnel.FUsingIPv6;
        
        this.FBoundPort = tunnel.FBoundPort;
        this.FUseProxySettingsForForwardedConnections = tunnel.FUseProxySettingsForForwardedConnections;
        this.FActive = tunnel.FActive;    
        this.FAutoOpen = tunnel.FAutoOpen;        
        this.FUseDefaultBindAddress = tunnel.FUseDefaultBindAddress;
        this.FUseDynamicForwarding = tunnel.FUseDynamicForwarding;        
        this.FResolveDynamicForwardingAddresses = tunnel.FResolveDynamicForwardingAddresses;
        
        this.FSocketReadBufSize = tunnel.FSocketReadBufSize;
        this.FSocketWriteBufSize = tunnel.FSocketWriteBufSize;
        this.FMaxCacheSize = tunnel.FMaxCacheSize;
        this.FKeepAlivePeriod = tunnel.FKeepAlivePeriod;         
    }
    
    /**
     * Restores the defaults the owner constructor sets and also clears the hosts to empty strings
     * and the ports to zero. Owner and lock are left alone, and unlike assign there is no check on
     * whether the owner is active.
     */
    public final void reset()
    {
        this.FForwardedHost = "";
        this.FForwardedPort = 0;
        this.FDestHost = "";
        this.FDestPort = 0;
        this.FDestUseIPv6 = false;
        this.FForwardedUseIPv6 = false;        
        this.FUsingIPv6 = false;
        
        this.FBoundPort = 0;
        this.FUseProxySettingsForForwardedConnections = false;
        this.FActive = false;
        this.FAutoOpen = true;        
        this.FUseDefaultBindAddress = true;
        this.FUseDynamicForwarding = false;        
        this.FResolveDynamicForwardingAddresses = false;
        
        this.FSocketReadBufSize = SBSSHForwarding.SB_DEF_SOCKET_READ_BUFFER_SIZE;
        this.FSocketWriteBufSize = SBSSHForwarding.SB_DEF_SOCKET_WRITE_BUFFER_SIZE;
        this.FMaxCacheSize = SBSSHForwarding.SB_DEF_MAX_CACHE_SIZE;
        this.FKeepAlivePeriod = 0;         
    }
    
    /**
     * Fails unless the owner has a session and is active, then hands this tunnel to the session's
     * openTunnel. open itself never sets FActive; only doTunnelOpened does.
     */
    public final void open()
    {
        if ( ((this.FOwner.FSession) == (null)) || (!this.FOwner.getActive()) )
        {
            throw new EElSSHForwardingError("SSH connection not found");
        }
        this.FOwner.FSession.openTunnel(this);        
    }
    
    public final void close()
    {
        if ( ((this.FOwner.FSession) == (null)) || (!this.FOwner.getActive()) )
        {
            throw new EElSSHForwardingError("SSH connection not found");
        }
        
        // publicMethodStart and publicMethodEnd bracket the session call, and the finally block
        // keeps them paired even when closeTunnel throws.
        this.FOwner.publicMethodStart();
        try
        {
            this.FOwner.FSession.closeTunnel(this);
        }
        finally
        {
            this.FOwner.publicMethodEnd();
        }        
    }
    
    /**
     * Sets the active flag and the bound port inside the same FCS section, so they change
     * together.
     */
    protected final void doTunnelOpened(int boundPort)
    {
        this.FCS.acquire();
        try
        {
            this.FActive = true;
            this.FBoundPort = boundPort;
        }
        finally        
        {
            FCS.release();
        }        
    }
    
    /**
     * Clears only the active flag; FBoundPort keeps the last value given to doTunnelOpened.
     */
    protected final void doTunnelClosed()
    {
        this.FCS.acquire();
        try
        {
            this.FActive = false;
        }
        finally
        {
            FCS.release();
        }        
    }               
    
    /**
     * Defaults: auto-open and default bind address on; dynamic forwarding, address resolution and
     * proxy use off; buffer and cache sizes from the SBSSHForwarding defaults; keep-alive 0. Hosts
     * stay null and ports zero until set.
     */
    public TElSSHForwardingTunnel(TElSSHCustomForwarding owner)
    {
        super();
        this.FUseProxySettingsForForwardedConnections = false;
        FCS = new TElCriticalSection();
        this.FAutoOpen = true;
        this.FUseDefaultBindAddress = true;
        this.FUseDynamicForwarding = false;
        this.FResolveDynamicForwardingAddresses = false;
        this.FOwner = owner;
        this.FSocketReadBufSize = SBSSHForwarding.SB_DEF_SOCKET_READ_BUFFER_SIZE;
        this.FSocketWriteBufSize = SBSSHForwarding.SB_DEF_SOCKET_WRITE_BUFFER_SIZE;
        this.FMaxCacheSize = SBSSHForwarding.SB_DEF_MAX_CACHE_SIZE;
        this.FKeepAlivePeriod = 0;         
    }

    @Override
    public void Destroy()
    {
        // freeAndNil receives a one-element array so it can replace the reference. The slot is
        // read back into FCS before the base class is torn down.
        Object[] holder = new Object[1];
        holder[0] = FCS;
        obnorix.Base.SBUtils.freeAndNil(holder);
        FCS = (TElCriticalSection)holder[0];
        
        super.Destroy();
    }

    /**
     * Empty; the static block below calls it once when the class is initialised.
     */
    public static void initTypedConsts()
    {
    }

    static
    {
        initTypedConsts();
    }
    
    /**
     * Leaves FOwner and FCS null, so assign, open, close and the doTunnel methods cannot be used
     * on an instance built this way.
     */
    public TElSSHForwardingTunnel()
    {
    }            

    /* Properties */
    public boolean getActive()
    {
        // Read without taking FCS, unlike the writes in doTunnelOpened and doTunnelClosed.
        return this.FActive;
    }
    public boolean getAutoOpen()
    {
        return this.FAutoOpen;
    }
    public int getBoundPort()
    {
        return this.FBoundPort;
    }
    public String getDestHost()
    {
        return this.FDestHost;
    }
    public int getDestPort()
    {
        return this.FDestPort;
    }
    public boolean getDestUseIPv6()
    {
        return this.FDestUseIPv6;
    }
    public String getForwardedHost()
    {
        return this.FForwardedHost;
    }
    public int getForwardedPort()
    {
        return this.FForwardedPort;
    }
    public boolean getForwardedUseIPv6()
    {
        return this.FForwardedUseIPv6;
    }
    public int getKeepAlivePeriod()
    {
        return this.FKeepAlivePeriod;
    }
    public int getMaxCacheSize()
    {
        return this.FMaxCacheSize;
    }
    public boolean getResolveDynamicForwardingAddresses()
    {
        return this.FResolveDynamicForwardingAddresses;
    }
    public int getSocketReadBufSize()
    {
        return this.FSocketReadBufSize;
    }
    public int getSocketWriteBufSize()
    {
        return this.FSocketWriteBufSize;
    }
    public boolean getUseDefaultBindAddress()
    {
        return this.FUseDefaultBindAddress;
    }
    public boolean getUseDynamicForwarding()
    {
        return this.FUseDynamicForwarding;
    }
    public boolean getUseProxySettingsForForwardedConnections()
    {
        return this.FUseProxySettingsForForwardedConnections;
    }
    public boolean getUsingIPv6()
    {
        return this.FUsingIPv6;
    }
    /**
     * Setters store values directly, with no validation and no check on whether the tunnel is
     * open.
     */
    public void setAutoOpen(boolean value)
    {
        this.FAutoOpen = value;
    }
    public void setDestHost(String value)
    {
        this.FDestHost = value;
    }
    public void setDestPort(int value)
    {
        this.FDestPort = value;
    }
    public void setDestUseIPv6(boolean value)
    {
        this.FDestUseIPv6 = value;
    }
    public void setForwardedHost(String value)
    {
        this.FForwardedHost = value;
    }
    public void setForwardedPort(int value)
    {
        this.FForwardedPort = value;
    }
    public void setForwardedUseIPv6(boolean value)
    {
        this.FForwardedUseIPv6 = value;
    }
    public void setKeepAlivePeriod(int value)
    {
        this.FKeepAlivePeriod = value;
    }
    public void setMaxCacheSize(int value)
    {
        this.FMaxCacheSize = value;
    }
    public void setResolveDynamicForwardingAddresses(boolean value)
    {
        this.FResolveDynamicForwardingAddresses = value;
    }
    public void setSocketReadBufSize(int value)
    {
        this.FSocketReadBufSize = value;
    }
    public void setSocketWriteBufSize(int value)
    {
        this.FSocketWriteBufSize = value;
    }
    public void setUseDefaultBindAddress(boolean value)
    {
        this.FUseDefaultBindAddress = value;
    }
    public void setUseDynamicForwarding(boolean value)
    {
        this.FUseDynamicForwarding = value;
    }
    public void setUseProxySettingsForForwardedConnections(boolean value)
    {
        this.FUseProxySettingsForForwardedConnections = value;
    }
}
