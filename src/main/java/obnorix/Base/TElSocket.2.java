package obnorix.Base;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import org.freepascal.rtl.system;

public class TElSocket extends TSBBaseObject
{

    protected Socket FSocket = null;
    protected DatagramSocket FDgrSocket = null;
    protected ServerSocket FServerSocket = null;
    protected boolean FUseIPv6 = false;
    protected boolean FUsingIPv6 = false;
    protected int FSktType = 0;
    protected boolean FUseSocks;
    protected boolean FUseWebTunneling;
    protected byte[] FBuffer;
    protected int FBufLen;

    public int LastNetError;

    protected TElClientSocketBinding FLocalBinding;

    protected TElClientSocketBinding FListenBinding;

    protected boolean FAutoAdjustBuffersSize;
    protected int FMaxBufferSize;
    protected int FRecvBufferSize;
    protected int FSendBufferSize;

    protected String FDestHost;
    protected String FDestIP;

    protected Selector FSelector;

    protected boolean FExpectHAProxyHeader;

    protected TElCustomProxyHeaderInfo FProxyHeaderInfo;

    protected String FBoundAddress;

    protected int FBoundPort;
    protected String FAddress;

    protected int FPort;
    protected TElDNSSettings FDNS;

    protected int FState = 0;

    static String proxyAuthenticateTag = "Proxy-Authenticate:";
    static String chunkedTagLower = "Transfer-Encoding: chunked";
    static String chunkedTagUpper = "Transfer-Encoding: Chunked";
    static String contentLengthTag = "Content-Length:";

    public final int bind(boolean server, boolean reuseAddress){
        try {
            int result = 0;
            boolean v6 = false;
            InetAddress ntAddr;
            String szAddr;
            int dwPort;
            // bind is allowed only in state 0 or 2. On success it moves to state 3; on failure the
            // state is left as it was.
            if(FState != 0 && FState != 2)
                throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "Bind");

            // server true binds to FLocalBinding, false to FListenBinding.
            if(!server)
                szAddr = FListenBinding.getLocalIntfAddress();
            else
                szAddr = FLocalBinding.getLocalIntfAddress();

            if((szAddr == null ? 0 : szAddr.length()) != 0){
                try {
                    ntAddr = SBSocket.resolveHostName(szAddr, FUseIPv6);
                } catch(Exception eSocket){
                    boolean handle = SBBaseClasses.defaultExceptionHandler(eSocket, this.getInternalObjectID());
                    if(handle) {
                        throw (eSocket);
                    }
                    else{
                        throw new EElSocketError(96260, "Invalid address");
                    }
                }
                v6 = SBSocket.isIPv6Address(ntAddr);
            }
            else{
                v6 = FUseIPv6;
                // With no local interface given, the socket binds to the IPv4 wildcard address,
                // and the family follows FUseIPv6.
                ntAddr = InetAddress.getByName("0.0.0.0");
            }

            if(FState == 0){
                if(server && v6){
                    // If the target address cannot be resolved as IPv6, binding fails. Otherwise
                    // the family is taken again from the bound address.
                    if(FDNS.resolveHostName(FAddress, true) == null)
                        throw new EElSocketError(96260, "Invalid address");
                    else {
                        v6 = SBSocket.isIPv6Address(ntAddr);
                        //If not IPv6 address and no local interface is given, listen on IPv4
                        if(!v6 && (szAddr == null ? 0 : szAddr.length()) == 0){
                            ntAddr = InetAddress.getByName("0.0.0.0");
                        }
                    }
                }
                // The handle is created only from state 0. In state 2 the existing handle is
                // reused.
                int ires = init(v6);
                if(ires != 0)
                   throw new EElSocketError(96259, "Not a socket");
            }

            try {
                if(!server){
                    // An explicit port wins. With port 0 and a range given, the range start is
                    // used, but never below 1. Example: range 0..5000 gives port 1, and range
                    // 4000..5000 gives 4000. Port 0 with no range lets the system choose.
                    if((FListenBinding.getPort() != 0) || ((FListenBinding.getPortRangeFrom() == 0) && (FListenBinding.getPortRangeTo() == 0)))
                        dwPort = (int)FListenBinding.getPort();
                    else
                        dwPort = (int)SBUtils.max(FListenBinding.getPortRangeFrom(), 1L);
                }
                else{
                    if((FLocalBinding.getPort() != 0) || ((FLocalBinding.getPortRangeFrom() == 0) && (FLocalBinding.getPortRangeTo() == 0)))
                        dwPort = (int)FLocalBinding.getPort();
                    else
                        dwPort = (int)SBUtils.max(FLocalBinding.getPortRangeFrom(), 1L);
                }

                switch (FSktType) {
                    case 0:
                        if(reuseAddress)
                            FServerSocket.setReuseAddress(true);
                        // Backlog of 128 pending connections. The channel is then made
                        // non-blocking and registered for OP_ACCEPT (16), which accept waits on.
                        FServerSocket.bind(new InetSocketAddress(ntAddr, dwPort), 128);
                        ServerSocketChannel ch = FServerSocket.getChannel();
                        ch.configureBlocking(false);
                        ch.register(FSelector, 16);
                        break;
                    case 1:
                        DatagramChannel ssc = DatagramChannel.open();
                        FDgrSocket = ssc.socket();
                        if(reuseAddress)
                            FDgrSocket.setReuseAddress(true);
                        FDgrSocket.bind(new InetSocketAddress(ntAddr, dwPort));
                        break;
                }

                if(FSktType == 0){
                    FBoundAddress = FServerSocket.getInetAddress().getHostAddress();
                    FBoundPort = FServerSocket.getLocalPort();
                }
                else{
                    if(FSktType == 1){
                        FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
                        FBoundPort = FDgrSocket.getLocalPort();
                    }
                }
            } catch(Throwable e){
                // Any failure while binding becomes a return value of -1 instead of an exception.
                result = -1;
            }

            if(result == 0)
                FState = 3;
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * listen only moves state 3 (bound) to state 5. Nothing is called on the socket here.
     */
    public final int listen(){
        if(getState() != 3)
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "Listen");
        else
            FState = 5;
        return 0;
    }

    public final int accept(int timeout){
        int result;
        Socket AcceptSocket;
        result = -1;
        if(getState() != 5)
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "Accept");
        if(timeout == 0)
            timeout = 1;
        Set readyKeys = null;
        Iterator iter = null;
        SelectionKey key = null;
        try
        {
            // A timeout of 0 is turned into 1 above because Selector.select(0) would block with no
            // limit. This makes accept poll for at least 1 ms instead.
            if(FSelector.select(timeout) <= 0)
                return result;
            readyKeys = FSelector.selectedKeys();
            iter = readyKeys.iterator();
            while(iter.hasNext()){
                key = (SelectionKey) iter.next();
                if((FServerSocket.getChannel() == key.channel()) &&(key.isAcceptable())){
                    // The key is taken out of the selected set by hand. Otherwise the selector
                    // keeps it there and reports it again on the next select.
                    iter.remove();
                    AcceptSocket = FServerSocket.accept();
                    if(AcceptSocket == null)
                        throw new Exception("");
                    // Only one connection is held at a time. A connection accepted earlier on this
                    // object is closed and replaced by the new one.
                    if(FSocket != null)
                        FSocket.close();
                    FSocket = AcceptSocket;
                    FBoundAddress = FSocket.getLocalAddress().getHostAddress();
                    FBoundPort = FSocket.getLocalPort();
                    FAddress = FSocket.getInetAddress().getHostAddress();
                    FPort = FSocket.getPort();
                    // The accepted socket gets a selector of its own, apart from the one the
                    // listening channel is registered with.
                    createNewSelector();
                }
            }
            result = 0;
        }
        catch (Throwable e){

        }
        // The proxy header is read from FSocket. FSocket is the connection just accepted when
        // result is 0.
        if(FExpectHAProxyHeader)
            receiveProxyHeader(timeout);

        if(result == 0)
            FState = 4;
        return result;
    }

    public final void accept(int timeout, TSBObject output){
        try {
            Socket AcceptSocket;
            TElSocket AcceptedSocket = null;
            Set readyKeys = null;
            Iterator iter = null;
            SelectionKey key = null;
            output.value = null;

            try {
                if(getState() != 5)
                    throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "Accept");

                if(timeout == 0)
                    timeout = 1;
                int result = FSelector.select(timeout);
                if(result > 0) {
                    readyKeys = FSelector.selectedKeys();
                    iter = readyKeys.iterator();
                    while(iter.hasNext()){
                        key = (SelectionKey) iter.next();
                        if(!key.isAcceptable())
                            continue;

                        AcceptSocket = FServerSocket.accept();
                        if(AcceptSocket == null)
                            throw new Exception("");

                        // Each accepted connection becomes a separate TElSocket that is already in
                        // state 4. The listening object stays in state 5 and can accept again.
                        AcceptedSocket = new TElSocket();
                        AcceptedSocket.FState = 4;
                        AcceptedSocket.FSocket = AcceptSocket;
                        AcceptedSocket.FUseIPv6 = FUseIPv6;
                        AcceptedSocket.FUsingIPv6 = FUsingIPv6;
                        AcceptedSocket.FBoundAddress = AcceptSocket.getLocalAddress().getHostAddress();
                        AcceptedSocket.FBoundPort = AcceptSocket.getLocalPort();
                        AcceptedSocket.FAddress = AcceptSocket.getInetAddress().getHostAddress();
                        AcceptedSocket.FPort = AcceptSocket.getPort();
                        AcceptedSocket.createNewSelector();
                        if(FExpectHAProxyHeader)
                            AcceptedSocket.receiveProxyHeader(timeout);
                        // The key is removed only after the header read above. If
                        // receiveProxyHeader throws, the key stays in the selected set.
                        iter.remove();
                    }
                }
                if(AcceptedSocket != null){
                    // An explicit send buffer size (above 0) always wins. FMaxBufferSize is used
                    // only when no size is set and auto adjust is on. Otherwise the platform
                    // default is kept.
                    if(FSendBufferSize <= 0){
                        if(FAutoAdjustBuffersSize)
                            AcceptedSocket.setSocketSendBufferSize(FMaxBufferSize);
                    }
                    else
                        AcceptedSocket.setSocketSendBufferSize(FSendBufferSize);

                    if(FRecvBufferSize <= 0){
                        if(FAutoAdjustBuffersSize)
                            AcceptedSocket.setSocketRecvBufferSize(FMaxBufferSize);
                    }
                    else
                        AcceptedSocket.setSocketRecvBufferSize(FRecvBufferSize);
                }
            }
            finally
            {
                // Done in finally, so output is always assigned, even when an exception goes on to
                // the caller. It is null if nothing was accepted.
                output.value = AcceptedSocket;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Reads a HAProxy header from the socket; data received past the header is kept in FBuffer
    protected final void receiveHAProxyHeader(int timeout){
        // Only one receive of at most 536 bytes is made. The header is parsed from that data
        // alone.
        byte[] buffer = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[536], false, true);
        if(!canReceive(timeout))
            throw new EElSocketError(96271, "Could not receive expected proxy header");
        byte[][] bufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef, 0);
        bufferRef[0] = buffer;
        int[] lengthRef = {536};
        receive(bufferRef, 536, lengthRef);
        buffer = bufferRef[0];
        int received = lengthRef[0];
        if(received == 0)
            throw new EElSocketError(96271, "Could not receive expected proxy header");
        Object[] headerRef = {FProxyHeaderInfo};
        // Any earlier header info is freed before a new HAProxy parser replaces it.
        SBUtils.freeAndNil(headerRef);
        FProxyHeaderInfo = (TElCustomProxyHeaderInfo) headerRef[0];
        FProxyHeaderInfo = new TElHAPROXYHeaderInfo();
        int headerLength = FProxyHeaderInfo.parse(buffer);
        if(headerLength < 1)
            throw new EElSocketError(96272, "Expected proxy header not valid");
        // Bytes that arrive in the same read after the header are kept in FBuffer. This stops them
        // from being lost to later reads. Example: 600 bytes received with a 100 byte header
        // leaves FBufLen 500.
        if(received > headerLength){
            FBufLen = received - headerLength;
            FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[FBufLen], false, true);
            SBBufferUtils.sbMove(buffer, headerLength, FBuffer, 0, FBufLen);
        }
    }

    protected final void receiveProxyHeader(int timeout){
        if(FExpectHAProxyHeader)
            receiveHAProxyHeader(timeout);
    }

    public final int startAsyncConnect(int timeout) {
        try {
            int rc;
            int connectResult = 0;
            boolean v6;
            InetAddress addrInfo;
            if(getState() != 0 && getState() != 2 && getState() != 3)
                throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "StartAsyncConnect");

            // Once a handle exists, its family decides v6. Before that, FUseIPv6 does.
            if(FSocket == null)
                v6 = FUseIPv6;
            else
                v6 = FUsingIPv6;

            addrInfo = FDNS.resolveHostName(FAddress, v6);
            if(addrInfo == null)
                throw new EElSocketError(96260, "Invalid address");
            // An IPv4 target cannot be reached from an IPv6 handle. A target that is IPv4 forces
            // v6 off for a new handle.
            if(!SBSocket.isIPv6Address(addrInfo)){
                if(FUsingIPv6)
                    throw new EElSocketError(96262, "Socket handle is IPv6 and could not be used with IPv4 address");
                v6 = false;
            }
            if(FSocket == null) {
                setSocketType(0);
                rc = init(v6);
                if (rc != 0)
                    throw new EElSocketError(96259, "Not a socket");
            }

            String localIntf = FLocalBinding.getLocalIntfAddress();
            // bind is skipped when no local interface is set or the socket is already bound (state
            // 3).
            if((localIntf == null ? 0 : localIntf.length()) == 0 || (FState == 3))
                rc = 0;
            else
                rc = bind(true, FLocalBinding.getReuseAddress());

            if(rc == 0){
                // A successful bind leaves state 3, so both 2 and 3 are valid before connecting.
                if(getState() != 2 && getState() != 3)
                    throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(),  "StartAsyncConnect");
                LastNetError = 0;
                rc = -1;
                try {
                    FState = 1;
                    SocketChannel sc = SocketChannel.open();
                    FSocket = sc.socket();
                    FSocket.connect(new InetSocketAddress(addrInfo, (int)getPort()));
                }
                catch (Exception e) {
                    if(SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                        throw e;
                    FState = 2;
                    connectResult = -1;
                }
                if(connectResult == 0)
                    FState = 4;
                else
                    FState = 2;

                // FState is either 4 or 2 here. On 2, rc is still -1 and is returned.
                if(FState == 4)
                    finishAsyncConnect();
                else if(FState != 6)
                    return rc;
                rc = connectResult;
            }
            return rc;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    protected final void finishAsyncConnect(){
        FState = 4;
        LastNetError = 0;
        FBoundAddress = FSocket.getLocalAddress().getHostAddress();
        FBoundPort = FSocket.getLocalPort();
        doAfterConnect();
    }

    // Tells whether the socket is among the selected keys
    public static final boolean fdIsSet(AsyncConnectExNestedVars nestedVars, Socket socket, Set set){
        return set.contains(socket);
    }

    public final int asyncConnectEx(int timeout, TElSocket secondarySocket, boolean secondarySend, boolean secondaryReceive, TElSocketSecondaryEvent secondaryEvent){
        try {
            TSBBoolean stop = new TSBBoolean();
            AsyncConnectExNestedVars nestedVars = new AsyncConnectExNestedVars();
            TElSocketSecondaryEvent onSecondary = new TElSocketSecondaryEvent();
            secondaryEvent.fpcDeepCopy(onSecondary);
            int result = 0;
            int rc;
            // bind is done here only when a local interface is set and the socket is not already
            // bound.
            if(!SBStrUtils.stringIsEmpty(FLocalBinding.getLocalIntfAddress()) && FState != 3)
                rc = bind(true, FLocalBinding.getReuseAddress());
            else
                rc = 0;
            if(rc != 0)
                return rc;

            startAsyncConnect(timeout);
            int elapsed = 0;
            // The loop runs while the state is 6. A timeout of 0 means there is no time limit.
            while(getState() == 6 && (timeout > elapsed || timeout == 0)){
                SocketChannel channel = FSocket.getChannel();
                if(channel.isBlocking())
                    channel.configureBlocking(false);
                // The main channel waits for OP_WRITE (4), which signals connect readiness. The
                // secondary channel waits for write (4) and/or read (1), as the flags ask.
                SelectionKey key = channel.register(FSelector, 4);
                SocketChannel secondaryChannel = secondarySocket.FSocket.getChannel();
                int ops;
                if(secondarySend)
                    ops = 4;
                else
                    ops = 0;
                if(secondaryReceive)
                    ops |= 1;
                if(secondaryChannel.isBlocking())
                    secondaryChannel.configureBlocking(false);
                SelectionKey secondaryKey = secondaryChannel.register(FSelector, ops);
                int errorCode = -1;
                int waitTime;
                if(timeout == 0)
                    waitTime = -1;
                else
                    waitTime = (timeout - elapsed) * 1000;
                Date started = SBDateUtils.utcNow();
                // 0: keep waiting, 2: failed, 4: connected
                int outcome;
                try {
                    if(waitTime == 0)
                        waitTime = 1;
                    int count;
                    try {
                        FSelector.select(waitTime);
                        count = FSelector.selectedKeys().size();
                    }
                    catch (Exception e) {
                        if(SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                            throw e;
                        count = -1;
                    }
                    if(count <= 0){
                        if(count == -1){
                            FState = 2;
                            errorCode = LastNetError;
                            rc = errorCode;
                            outcome = 2;
                        }
                        else
                            outcome = 0;
                    }
                    else{
                        // stop is cleared before each round. A stop from an earlier round
                        // therefore cannot end this one.
                        TSBBoolean.assign(false).fpcDeepCopy(stop);
                        if(fdIsSet(nestedVars, secondarySocket.FSocket, FSelector.selectedKeys())){
                            int events = secondaryKey.isReadable() ? 1 : 0;
                            if(secondaryKey.isWritable())
                                events |= 4;
                            TSBBoolean.assign(false).fpcDeepCopy(stop);
                            if(onSecondary.method.code != null)
                                onSecondary.invoke(this, secondarySocket, events, stop);
                        }
                        if(fdIsSet(nestedVars, FSocket, FSelector.selectedKeys()))
                            outcome = 4;
                        else if(TSBBoolean.assign(stop)){
                            FState = 2;
                            close(true);
                            rc = errorCode;
                            outcome = 2;
                        }
                        else
                            outcome = 0;
                    }
                }
                finally {
                    // Both keys are cancelled every round, since they are registered again at the
                    // top of the next loop pass.
                    key.cancel();
                    if(secondaryKey != null)
                        secondaryKey.cancel();
                }
                if(outcome == 2)
                    return rc;
                if(outcome == 0)
                    elapsed += Math.round(SBDateUtils.utcNow().getTime() - started.getTime() + 0.5F);
                result = 0;
            }
            // Leaving the loop in any state but 4 counts as a timeout. It returns 10060 and also
            // stores 10060 in LastNetError.
            if(getState() != 4){
                FState = 2;
                result = 10060;
                LastNetError = 10060;
            }
            if(FState == 4)
                doAfterConnect();
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final String getLocalHostName(){
        try {
            if(getState() != 3 && getState() != 4)
                return "";
            return InetAddress.getByName(getBoundAddress()).getHostName();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final String getRemoteHostname(){
        String result;
        if(!FUseSocks && !FUseWebTunneling){
            // When no destination is known yet, it is filled in from FAddress on first use. With
            // SOCKS or web tunneling, the stored value is returned as is.
            if(SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP))
                setDestination(FAddress);
            result = FDestHost;
        }
        else
            result = FDestHost;
        return result;
    }

    public final String getRemoteIPAddress(){
        String result;
        if(!FUseSocks && !FUseWebTunneling){
            if(!SBStrUtils.stringIsEmpty(FDestHost) && !SBStrUtils.stringIsEmpty(FDestIP))
                result = FDestIP;
            else{
                setDestination(FAddress);
                if(!SBStrUtils.stringIsEmpty(FDestIP))
                    result = FDestIP;
                else{
                    // When FAddress gives no IP, the peer address of the connected socket is used
                    // and cached together with FAddress.
                    result = FSocket.getInetAddress().getHostAddress();
                    FDestIP = result;
                    FDestHost = FAddress;
                }
            }
        }
        else
            result = FDestIP;
        return result;
    }

    public final void setDestination(String host){
        // The destination is set only once. Later calls do nothing while FDestHost or FDestIP is
        // already set.
        if(SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP)){
            try {
                InetAddress addr = InetAddress.getByName(host);
                String hostName = addr.getHostName();
                String hostAddress = addr.getHostAddress();
                // A name that differs from its address text is kept as the host. Otherwise the
                // text is kept as the IP. A host that cannot be resolved is kept as the host name.
                if(!SBStrUtils.stringEquals(hostName, hostAddress))
                    FDestHost = host;
                else
                    FDestIP = hostAddress;
            }
            catch (UnknownHostException e) {
                FDestHost = host;
            }
        }
    }

    public final void setDestination(String host, InetAddress address){
        if(SBStrUtils.stringIsEmpty(FDestHost) && SBStrUtils.stringIsEmpty(FDestIP)){
            setDestination(host);
            // The given address fills in the IP only when the name alone did not give one.
            if(address != null && SBStrUtils.stringIsEmpty(FDestIP))
                FDestIP = address.getHostAddress();
        }
    }

    // Returns the text after the auth scheme of the Proxy-Authenticate header, up to the end of the line
    public static final String extractAuthData(HttpConnectNestedVars nestedVars, byte[] data){
        String response = SBUtils.stringOfBytes(data);
        int pos = SBStrUtils.stringIndexOf(response, proxyAuthenticateTag);
        String result = "";
        if(pos >= 1){
            // Positions are 1-based. This drops everything up to and including the header tag.
            String rest = SBStrUtils.stringRemove(response, 1, pos + (proxyAuthenticateTag == null ? 0 : proxyAuthenticateTag.length()));
            // Text up to and including the first space is dropped. Copying then stops at the first
            // CR.
            String value = SBStrUtils.stringRemove(rest, 1, SBStrUtils.stringIndexOf(rest, ' '));
            int len = value == null ? 0 : value.length();
            for(int i = 0; i < len; i++){
                if(value.charAt(i) == '\r')
                    return result;
                result = result + value.charAt(i);
            }
        }
        return result;
    }

    // Returns -2 for chunked transfer encoding, -1 if no valid Content-Length is found
    public static final int extractContentLength(HttpConnectNestedVars nestedVars, byte[] data){
        String response = SBUtils.stringOfBytes(data);
        // Both spellings are checked. Chunked encoding returns -2 before any Content-Length is
        // looked at.
        int pos = SBStrUtils.stringIndexOf(response, chunkedTagLower);
        if(pos < 1)
            pos = SBStrUtils.stringIndexOf(response, chunkedTagUpper);
        if(pos >= 1)
            return -2;

        int start = SBStrUtils.stringIndexOf(response, contentLengthTag);
        String value = "";
        if(start >= 1){
            String rest = SBStrUtils.stringRemove(response, 1, start + (contentLengthTag == null ? 0 : contentLengthTag.length()));
            int lineEnd = SBStrUtils.stringIndexOf(rest, "\r\n");
            // Only the rest of the Content-Length line is kept.
            String line = SBStrUtils.stringRemove(rest, lineEnd, (rest == null ? 0 : rest.length()) - lineEnd + 1);
            int len = line == null ? 0 : line.length();
            for(int i = 0; i < len; i++){
                if(line.charAt(i) == '\r')
                    break;
                value = value + line.charAt(i);
            }
        }
        // Surrounding spaces are trimmed. A missing or non-numeric value gives -1.
        return SBStrUtils.strToIntDef(SBStrUtils.stringTrim(value), -1);
    }
}
