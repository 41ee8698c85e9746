package obnorix.Base;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSocket extends TSBBaseObject
{
    protected boolean FAutoAdjustBuffersSize;
    protected String FBoundAddress;
    protected int FBoundPort;
    protected int FIncomingSpeedLimit;
    protected int FOutgoingSpeedLimit;
    protected int FPort;
    protected TElCustomProxyHeaderInfo FProxyHeaderInfo;
    protected int FSocksAuthentication;
    protected String FSocksPassword;
    protected int FSocksPort;
    protected boolean FSocksResolveAddress;
    protected String FSocksServer;
    protected boolean FSocksUseIPv6;
    protected String FSocksUserCode;
    protected boolean FUseNagle;
    protected boolean FUseSocks;
    protected boolean FUseWebTunneling;
    protected int FWebTunnelAuthentication;
    protected String FWebTunnelPassword;
    protected int FWebTunnelPort;
    protected String FWebTunnelUserId;
    protected TSBDNSErrorEvent FOnDNSError = new TSBDNSErrorEvent();
    protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
    protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
    protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
    protected Socket FSocket = null;
    protected DatagramSocket FDgrSocket = null;
    protected ServerSocket FServerSocket = null;
    protected boolean FUseIPv6 = false;
    protected boolean FUsingIPv6 = false;
    protected int FSktType = 0;
    protected int FState = 0;
    protected int FSocksVersion;
    protected int FProxyResult;
    protected TElClientSocketBinding FLocalBinding;
    protected TElClientSocketBinding FListenBinding;
    protected TElDNSSettings FDNS;
    protected TElStringList FWebTunnelRequestHeaders;
    protected TElStringList FWebTunnelResponseHeaders;
    protected String FWebTunnelResponseBody;
    protected int FMinBufferSize;
    protected int FMaxBufferSize;
    protected double FBuffersAdjustStep;
    protected int FRecvBufferSize;
    protected int FSendBufferSize;


    /**
     * assign copies Value's settings into the binding this socket already owns, so the caller's
     * object is never kept and later changes to it have no effect here. FLocalBinding must already
     * exist before this is called.
     */
    protected final void setLocalBinding(TElClientSocketBinding Value)
    {
        FLocalBinding.assign(Value);
    }

    public final void setListenBinding(TElClientSocketBinding Value)
    {
        FListenBinding.assign(Value);
    }

    /**
     * Resolves a host to a textual address. With ipv6 false this returns whatever address
     * InetAddress.getByName picks first, which may be IPv4 or IPv6. With ipv6 true it returns only
     * an IPv6 address and yields an empty string when the host has none. Resolution failures such
     * as UnknownHostException leave unchecked through rethrowUnchecked.
     */
    public final String ipFromHost(String host, boolean ipv6)
    {
        try
        {
            String result = "";
            InetAddress[] ips;
            int i;
            if (!ipv6)
            {
                result = InetAddress.getByName(host).getHostAddress();
                return result;
            }
            else
                ips = InetAddress.getAllByName(host);
            // return the first IPv6 address found, or an empty string
            if ((ips != null ? ips.length : 0) != 0)
            {
                // Takes the first Inet6Address in resolver order; later IPv6 entries are ignored.
                for (i = 0; i <= (ips != null ? ips.length : 0) - 1; i++)
                {
                    if (ips[i] instanceof Inet6Address)
                    {
                        result = ips[i].getHostAddress();
                        return result;
                    }
                }
            }
            return result;

        }
        catch (Throwable e)
        {
            throw rethrowUnchecked(e);
        }

    }

    /**
     * Copies the settings into the existing FDNS instead of replacing the reference.
     */
    public final void setDNS(TElDNSSettings newValue)
    {
        FDNS.assign(newValue);
    }

    protected final void handleDNSError(TObject sender, String hostname, int errorCode, String errorText)
    {
        // An event counts as assigned only when its method code is non-null; when it is unassigned
        // the error is dropped silently.
        if (FOnDNSError.method.code != null)
            (FOnDNSError).invoke(this, hostname, errorCode, errorText);
    }

    /**
     * The key is passed in a one-element array so the handler can replace the record; the possibly
     * new element is copied back into key[0]. Any code that calls this must pass a non-empty
     * array, because key[0] is read when a handler is set.
     */
    protected final void handleDNSKeyNeeded(TObject sender, String hostname, short keyAlgorithm, byte keyBits, TElDNSPublicKeyRecord[] key, TSBBoolean cancel)
    {
        // keyAlgorithm and keyBits are widened with unsigned masks and then narrowed again for the
        // call, so their bit patterns reach the handler unchanged. For example, a keyBits byte of
        // -1 becomes 255 and is passed back as -1.
        int A = (int) keyAlgorithm & 0xffff;
        int B = (int) keyBits & 0xff;
        String hostnameL = hostname;
        if (FOnDNSKeyNeeded.method.code != null)
        {
            TElDNSPublicKeyRecord[] keyL = new TElDNSPublicKeyRecord[]{key[0]};
            (FOnDNSKeyNeeded).invoke(this, hostnameL, (short) A, (byte) B, keyL, cancel);
            key[0] = keyL[0];
        }
    }


    /**
     * Unlike the other DNS handlers, this one fails closed: with no OnDNSKeyValidate handler
     * assigned it throws error 42832 instead of silently leaving the key's validity as it was.
     */
    protected final void handleDNSKeyValidate(TObject sender, TElDNSPublicKeyRecord key, TSBBoolean valid)
    {
        if (FOnDNSKeyValidate.method.code != null)
            (FOnDNSKeyValidate).invoke(this, key, valid);
        else
            throw new EElSocketError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
    }

    protected final void handleDNSResolve(TObject sender, String hostname, TElDNSResourceRecordSet records, int recordType, byte headerFlags)
    {
        // The mask keeps headerFlags as an unsigned 0..255 value before it is narrowed again to a
        // byte for the handler; the bits are passed through unchanged.
        int C = (int) headerFlags & 0xff;
        String hostnameL = hostname;
        if (FOnDNSResolve.method.code != null)
            (FOnDNSResolve).invoke(this, hostnameL, records, recordType, (byte) C);
    }

    /**
     * Adapter over the array-based receive overload: the buffer is wrapped in a one-element array
     * and the received length is returned through a one-element array. Reassigning buffer
     * afterwards does not reach the caller, so if the overload replaces the array, only the
     * overload sees the new one.
     */
    public final int receive(byte[] buffer, int maxLength, TSBInteger received)
    {
        int result = 0;
        byte[][] buffers = new byte[1][];
        system.fpc_initialize_array_dynarr(buffers, 0);
        buffers[0] = buffer;
        int[] lengths;
        lengths = new int[1];
        lengths[0] = (int) 0;
        result = receive(buffers, maxLength, lengths);
        buffer = buffers[0];
        received.value = lengths[0];
        return result;
    }

    /**
     * Adapter that reports the byte count written by the array-based send overload through the
     * TSBInteger holder; the return value of that overload is passed through unchanged.
     */
    public final int send(byte[] buffer, int count, int flags, TSBInteger sent)
    {
        int result = 0;
        int[] s;
        s = new int[1];
        s[0] = (int) 0;
        result = send(buffer, count, flags, s);
        sent.value = s[0];
        return result;
    }

    /**
     * Same wrapping pattern as receive, adding the sender's address and port. The port comes back
     * as a signed short and is masked to 0..65535, so port 65535 (short -1) is reported as 65535,
     * not -1.
     */
    public final int receiveFrom(byte[] buffer, int count, TSBInteger received, TSBString address, TSBInteger port)
    {
        int result = 0;
        byte[][] buffers = new byte[1][];
        system.fpc_initialize_array_dynarr(buffers, 0);
        buffers[0] = buffer;
        int[] lengths;
        lengths = new int[1];
        lengths[0] = (int) 0;
        String[] addresses;
        addresses = new String[1];
        system.fpc_initialize_array_unicodestring(addresses, 0);
        addresses[0] = "";
        short[] ports;
        ports = new short[1];
        ports[0] = (short) 0;
        result = receiveFrom(buffers, count, lengths, addresses, ports);
        buffer = buffers[0];
        received.value = lengths[0];
        address.value = addresses[0];
        port.value = (int) ports[0] & 0xffff;
        return result;
    }

    /**
     * port is a signed Java short; ports above 32767 must be passed in their wrapped negative
     * form. For example, 40000 is passed as (short) 40000, which is -25536.
     */
    public final int sendTo(byte[] buffer, int buflen, int flags, TSBInteger sent, String address, short port, int tos)
    {
        int result = 0;
        int[] s;
        s = new int[1];
        s[0] = (int) 0;
        result = sendTo(buffer, buflen, flags, s, address, port, tos);
        sent.value = s[0];
        return result;
    }

    /**
     * These WinSock hooks and the typed-constant helper do nothing; they exist only so code that
     * calls them still links and runs.
     */
    public static void finalizeWinSock(Class<? extends TElSocket> aClass)
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public static void initializeWinSock(Class<? extends TElSocket> aClass)
    {
    }

    public boolean getAutoAdjustBuffersSize()
    {
        return FAutoAdjustBuffersSize;
    }

    public String getBoundAddress()
    {
        return FBoundAddress;
    }

    public int getBoundPort()
    {
        return FBoundPort;
    }

    public double getBuffersAdjustStep()
    {
        return FBuffersAdjustStep;
    }

    public TElDNSSettings getDNS()
    {
        return FDNS;
    }

    public int getIncomingSpeedLimit()
    {
        return FIncomingSpeedLimit;
    }

    public TElClientSocketBinding getListenBinding()
    {
        return FListenBinding;
    }

    public int getMaxBufferSize()
    {
        return FMaxBufferSize;
    }

    public int getMinBufferSize()
    {
        return FMinBufferSize;
    }

    public DatagramSocket getNativeDatagramSocket()
    {
        return FDgrSocket;
    }

    public ServerSocket getNativeServerSocket()
    {
        return FServerSocket;
    }

    public Socket getNativeSocket()
    {
        return FSocket;
    }

    /**
     * Event getters return a deep copy, and setters deep-copy into the stored field. Changing a
     * returned event object therefore does not rebind the handler; the caller must pass the object
     * back through the matching setter.
     */
    public TSBDNSErrorEvent getOnDNSError()
    {
        TSBDNSErrorEvent result = new TSBDNSErrorEvent();

        FOnDNSError.fpcDeepCopy(result);

        return result;
    }

    public TSBDNSKeyNeededEvent getOnDNSKeyNeeded()
    {
        TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();

        FOnDNSKeyNeeded.fpcDeepCopy(result);

        return result;
    }

    public TSBDNSKeyValidateEvent getOnDNSKeyValidate()
    {
        TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();

        FOnDNSKeyValidate.fpcDeepCopy(result);

        return result;
    }

    public TSBDNSResolveEvent getOnDNSResolve()
    {
        TSBDNSResolveEvent result = new TSBDNSResolveEvent();

        FOnDNSResolve.fpcDeepCopy(result);

        return result;
    }

    public TElClientSocketBinding getOutgoingLocalBinding()
    {
        return FLocalBinding;
    }

    public int getOutgoingSpeedLimit()
    {
        return FOutgoingSpeedLimit;
    }

    public int getPort()
    {
        return FPort;
    }

    public TElCustomProxyHeaderInfo getProxyHeaderInfo()
    {
        return FProxyHeaderInfo;
    }

    public int getProxyResult()
    {
        return FProxyResult;
    }

    public int getRecvBufferSize()
    {
        return FRecvBufferSize;
    }

    public int getSendBufferSize()
    {
        return FSendBufferSize;
    }

    public int getSocketType()
    {
        return FSktType;
    }

    public int getSocksAuthentication()
    {
        return FSocksAuthentication;
    }

    public String getSocksPassword()
    {
        return FSocksPassword;
    }

    public int getSocksPort()
    {
        return FSocksPort;
    }

    public boolean getSocksResolveAddress()
    {
        return FSocksResolveAddress;
    }

    public String getSocksServer()
    {
        return FSocksServer;
    }

    public boolean getSocksUseIPv6()
    {
        return FSocksUseIPv6;
    }

    public String getSocksUserCode()
    {
        return FSocksUserCode;
    }

    public int getSocksVersion()
    {
        return FSocksVersion;
    }

    public int getState()
    {
        return FState;
    }

    public boolean getUseIPv6()
    {
        return FUseIPv6;
    }

    public boolean getUseNagle()
    {
        return FUseNagle;
    }

    public boolean getUseSocks()
    {
        return FUseSocks;
    }

    public boolean getUseWebTunneling()
    {
        return FUseWebTunneling;
    }

    public boolean getUsingIPv6()
    {
        return FUsingIPv6;
    }

    public int getWebTunnelAuthentication()
    {
        return FWebTunnelAuthentication;
    }

    public String getWebTunnelPassword()
    {
        return FWebTunnelPassword;
    }

    public int getWebTunnelPort()
    {
        return FWebTunnelPort;
    }

    public TElStringList getWebTunnelRequestHeaders()
    {
        return FWebTunnelRequestHeaders;
    }

    public String getWebTunnelResponseBody()
    {
        return FWebTunnelResponseBody;
    }

    public TElStringList getWebTunnelResponseHeaders()
    {
        return FWebTunnelResponseHeaders;
    }

    public String getWebTunnelUserId()
    {
        return FWebTunnelUserId;
    }

    public void setAutoAdjustBuffersSize(boolean Value)
    {
        FAutoAdjustBuffersSize = Value;
    }

    public void setBuffersAdjustStep(double Value)
    {
        FBuffersAdjustStep = Value;
    }

    public void setIncomingSpeedLimit(int Value)
    {
        FIncomingSpeedLimit = Value;
    }

    public void setMaxBufferSize(int Value)
    {
        FMaxBufferSize = Value;
    }

    public void setMinBufferSize(int Value)
    {
        FMinBufferSize = Value;
    }

    public void setOnDNSError(TSBDNSErrorEvent value)
    {
        value.fpcDeepCopy(FOnDNSError);
    }

    public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent value)
    {
        value.fpcDeepCopy(FOnDNSKeyNeeded);
    }

    public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent value)
    {
        value.fpcDeepCopy(FOnDNSKeyValidate);
    }

    public void setOnDNSResolve(TSBDNSResolveEvent value)
    {
        value.fpcDeepCopy(FOnDNSResolve);
    }

    public final void setOutgoingLocalBinding(TElClientSocketBinding newValue)
    {
        setLocalBinding(newValue);
    }

    public void setOutgoingSpeedLimit(int Value)
    {
        FOutgoingSpeedLimit = Value;
    }

    public void setRecvBufferSize(int Value)
    {
        FRecvBufferSize = Value;
    }

    public void setSendBufferSize(int Value)
    {
        FSendBufferSize = Value;
    }

    public void setSocksAuthentication(int Value)
    {
        FSocksAuthentication = Value;
    }

    public void setSocksPassword(String Value)
    {
        FSocksPassword = Value;
    }

    public void setSocksPort(int Value)
    {
        FSocksPort = Value;
    }

    public void setSocksResolveAddress(boolean Value)
    {
        FSocksResolveAddress = Value;
    }

    public void setSocksServer(String Value)
    {
        FSocksServer = Value;
    }

    public void setSocksUseIPv6(boolean Value)
    {
        FSocksUseIPv6 = Value;
    }

    public void setSocksUserCode(String Value)
    {
        FSocksUserCode = Value;
    }

    public void setSocksVersion(int Value)
    {
        FSocksVersion = Value;
    }

    public void setUseIPv6(boolean Value)
    {
        FUseIPv6 = Value;
    }

    public void setUseNagle(boolean Value)
    {
        FUseNagle = Value;
    }

    public void setWebTunnelAuthentication(int Value)
    {
        FWebTunnelAuthentication = Value;
    }

    public void setWebTunnelPassword(String Value)
    {
        FWebTunnelPassword = Value;
    }

    public void setWebTunnelPort(int Value)
    {
        FWebTunnelPort = Value;
    }

    public void setWebTunnelUserId(String Value)
    {
        FWebTunnelUserId = Value;
    }

    /**
     * Sneaky-throw helper: the unchecked cast to T erases at runtime, so any checked exception
     * passes out of methods that declare none. Callers write "throw rethrowUnchecked(e)" only to
     * satisfy the compiler; the method itself never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T
    {
        throw (T) exception;
    }

}
