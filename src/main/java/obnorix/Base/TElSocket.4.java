package obnorix.Base;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import org.freepascal.rtl.system;

public class TElSocket extends TSBBaseObject {
    protected Socket FSocket = null;
    protected DatagramSocket FDgrSocket = null;
    protected ServerSocket FServerSocket = null;
    protected boolean FUseIPv6 = false;
    protected boolean FUsingIPv6 = false;
    protected int FSktType = 0;
    protected String FAddress;
    protected int FPort;
    protected int FState = 0;
    protected TElClientSocketBinding FLocalBinding;
    public int LastNetError;
    protected TElDNSSettings FDNS;
    protected int FBandwidthPolicy;
    protected int FIncomingSpeedLimit;
    protected int FOutgoingSpeedLimit;
    protected boolean FAutoAdjustBuffersSize;
    protected boolean FExpectHAProxyHeader;
    protected boolean FUseSocks;
    protected boolean FUseWebTunneling;
    protected TElStringList FWebTunnelRequestHeaders;
    protected int FMinBufferSize;
    protected int FMaxBufferSize;
    protected double FBuffersAdjustStep;
    protected int FAutoRecvBufferSize;
    protected int FAutoSendBufferSize;
    protected int FRecvBufferSize;
    protected int FSendBufferSize;
    protected String FWebTunnelAddress;
    protected int FLastRecvSpeed;
    protected int FTotalRecvSize;
    protected int FLastSendSpeed;
    protected int FTotalSentSize;
    protected int FTotalRecvTime;
    protected int FLastRecvTime;
    protected int FTotalSentTime;
    protected int FLastSentTime;
    protected int FblLastSentTime;
    protected int FblLastSentSize;
    protected int FblLastRecvTime;
    protected int FblLastRecvSize;
    protected byte[] FBuffer;
    protected int FBufLen;
    protected int FBufStart;
    protected String FBoundAddress;
    protected int FBoundPort;

    protected final int init(boolean useIPv6) throws IOException {
        int Result;
        int oldState = FState;

        Result = 0;
        // only a fresh or an already initialized socket may be initialized
        if ((oldState != 0) && (oldState != 2))
            throw new EElSocketError(96258,
                    "Wrong socket state %d in %s", getState(),
                    "Init");
        FBufStart = 0;
        FBufLen = 0;
        // The underlying socket objects are created only on first init; a repeat init only resets
        // the read buffer and the socket options below.
        if (oldState == 0) {
            FState = 1;
            try {
                if (FSocket == null)
                    FSocket = new Socket();
                if (FDgrSocket == null)
                    FDgrSocket = new DatagramSocket();
                if (FServerSocket == null)
                    FServerSocket = ServerSocketChannel.open().socket();
                createNewSelector();
                if (useIPv6)
                    FUsingIPv6 = true;
            } catch (Exception E) {
                // If the default handler asks for it the exception propagates; otherwise the state
                // goes back to 0 and -1 is returned.
                if (SBBaseClasses.defaultExceptionHandler(
                        E, getInternalObjectID()))
                    throw E;
                FState = 0;
                Result = -1;
            }
        }
        if (Result == 0) {
            FState = 2;
        }
        doSetUseNagle(false);
        // A size of zero or less means none was set: then the maximum size is applied only when
        // auto adjustment is on.
        if (FSendBufferSize <= 0) {
            if (FAutoAdjustBuffersSize)
                setSocketSendBufferSize(FMaxBufferSize);
        } else
            setSocketSendBufferSize(FSendBufferSize);
        if (FRecvBufferSize <= 0) {
            if (FAutoAdjustBuffersSize)
                setSocketRecvBufferSize(FMaxBufferSize);
        } else
            setSocketRecvBufferSize(FRecvBufferSize);
        return Result;
    }

    public final int receiveFrom(byte[][] buf, int count, int[] bytesReceived,
                                 String[] name, short[] port) {
        try {
            byte[] bBuf;
            DatagramPacket receivedDatagram;

            bBuf = new byte[0];
            // Datagrams may only be received in state 3.
            if (getState() != 3)
                throw new EElSocketError(96258,
                        "Wrong socket state %d in %s", getState(),
                        "ReceiveFrom");
            try {
                bBuf = (byte[]) system.fpc_setlength_dynarr_generic(bBuf,
                        new byte[count], false, true);
                receivedDatagram = new DatagramPacket(bBuf, count);
                FDgrSocket.getChannel().configureBlocking(true);
                FDgrSocket.receive(receivedDatagram);
                bytesReceived[0] = receivedDatagram.getLength();
                port[0] = (short) (receivedDatagram.getPort() & 0xFFFF);
                if (receivedDatagram.getAddress() != null)
                    name[0] = receivedDatagram.getAddress().getHostAddress();
                // Only the bytes actually received are copied into the caller's buffer.
                SBBufferUtils.sbMove(bBuf, 0, buf[0], 0, bytesReceived[0], false);
                return 0;
            } catch (Exception E) {
                if (!SBBaseClasses.defaultExceptionHandler(
                        E, getInternalObjectID()))
                    bytesReceived[0] = 0;
                throw E;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public final int sendTo(byte[] buf, int offset, int count, int[] sentSize,
                            String name, short port, int Port) {
        try {
            int Result = 0;
            DatagramPacket sentDatagram;
            String FAddrOld;
            int saveRes;
            int intPort = port & 0xFFFF;
            InetAddress tmpAddr;

            // In state 4 the socket is connected, so the datagram goes through send and name and
            // port are ignored.
            if (getState() == 4) {
                int[] intSentSize = new int[1];
                intSentSize[0] = sentSize[0];
                Result = send(buf, offset, count, intSentSize);
                sentSize[0] = intSentSize[0];
                return Result;
            }
            // A local interface address means the socket must be bound before sending; FAddress is
            // restored afterwards because bind may change it.
            if (!SBStrUtils.stringIsEmpty(FLocalBinding.getLocalIntfAddress()) &&
                    (getState() != 3)) {
                FAddrOld = FAddress;
                try {
                    saveRes = bind(true, false);
                    if (saveRes != 0) {
                        sentSize[0] = 0;
                        return LastNetError;
                    }
                } finally {
                    FAddress = FAddrOld;
                }
            }

            if (getState() != 0) {
                // An empty name sends to the socket's own FAddress.
                if (SBStrUtils.stringIsEmpty(name))
                    name = FAddress;
                tmpAddr = SBSocket.resolveHostName(name, FUsingIPv6);
                if (tmpAddr == null) {
                    throw new EElSocketError(96260, "Invalid address");
                }
                // The resolved address family must match the family the socket is already using.
                if (FUsingIPv6 && (!SBSocket.isIPv6Address(tmpAddr)) ||
                        !FUsingIPv6 && SBSocket.isIPv6Address(tmpAddr)) {
                    throw new EElSocketError(96262,
                            "Socket handle is IPv6 and could not be used with IPv4 address");
                }
            } else {
                tmpAddr = FDNS.resolveHostName(FAddress, FUseIPv6);
                if (tmpAddr == null)
                    throw new EElSocketError(96260, "Invalid address");
                // An IPv4 address always initializes an IPv4 socket; IPv6 is only used when it was
                // requested.
                if (!SBSocket.isIPv6Address(tmpAddr)) {
                    if (init(false) != 0) {
                        throw new EElSocketError(96259, "Not a socket");
                    }
                } else {
                    if (init(FUseIPv6) != 0) {
                        throw new EElSocketError(96259, "Not a socket");
                    }
                }
            }
            sentDatagram = new DatagramPacket(SBUtils.byteArrayToJByteArray(buf),
                    offset, count, tmpAddr, intPort);

            try {
                //	 this is only to ensure blocking mode
                FDgrSocket.getChannel().configureBlocking(true);
                FDgrSocket.send(sentDatagram);
                sentSize[0] = sentDatagram.getLength();
                // After the first send on an initialized socket, the address and port the system
                // bound it to are recorded.
                if (FState == 2) {
                    FBoundPort = FDgrSocket.getLocalPort();
                    FBoundAddress = FDgrSocket.getLocalAddress().getHostAddress();
                    if (SBSocket.isIPv6Address(FDgrSocket.getLocalAddress()))
                        FUsingIPv6 = true;
                }
            } catch (Exception E) {
                if (SBBaseClasses.defaultExceptionHandler(
                        E, getInternalObjectID()))
                    throw E;
                Result = -1;
            }

            return Result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    protected void doAfterConnect() {
        // Both bandwidth windows start at the time of connection with nothing counted yet.
        FblLastRecvTime =
                FblLastSentTime = (int) SBDateUtils.getTickCount();
        FblLastSentSize = 0;
        FblLastRecvSize = 0;
    }

    protected final int internalReceive(byte[][] buf, int count) {
        try {
            int Result;
            ByteBuffer aBuffer;
            aBuffer = ByteBuffer.wrap(SBUtils.byteArrayToJByteArray(buf[0]), 0, count);
            Result = FSocket.getChannel().read(aBuffer);
            // The channel signals end of stream as -1; this is turned into 0 so callers see an
            // empty read, keeping -1 free for errors.
            if (Result == -1) Result = 0;
            return Result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public final int receive(byte[][] buf, int count, int[] size) {
        int Result = 0;
        int procRes;
        int curSpeed;
        boolean doWait;
        int blockSize;
        long curTick;
        int curTime;
        byte[][] tmpProcByteArray = new byte[1][];

        if (getState() != 4)
            throw new EElSocketError(96258,
                    "Wrong socket state %d in %s", getState(),
                    "Receive");

        if (FAutoAdjustBuffersSize) {
            // Speed is only judged after more than 1000 ms of receive time have been counted, so
            // short bursts do not resize the buffer.
            if (FTotalRecvTime > 1000) {
                curSpeed = FTotalRecvSize / FTotalRecvTime;
                // If the speed did not drop since the last sample, the buffer shrinks by a
                // power-of-two step; for a 65536-byte buffer and a step of 0.25, round(16384)
                // rounded up by clp2 gives 16384, so the new size is 49152.
                if ((FLastRecvSpeed > 0) &&
                        (FLastRecvSpeed <= curSpeed) &&
                        (FMinBufferSize < FAutoRecvBufferSize)) {
                    setSocketRecvBufferSize(FAutoRecvBufferSize - SBSocket.clp2((int) system.fpc_round_real(FAutoRecvBufferSize * FBuffersAdjustStep)));
                    FTotalRecvSize = 0;
                    FTotalRecvTime = 0;
                } else {
                    // Otherwise, when a previous sample exists, the buffer grows by the same kind
                    // of step, up to FMaxBufferSize.
                    if ((FLastRecvSpeed > 0) &&
                            (FAutoRecvBufferSize < FMaxBufferSize)) {
                        setSocketRecvBufferSize(FAutoRecvBufferSize + SBSocket.clp2((int) system.fpc_round_real(FAutoRecvBufferSize * FBuffersAdjustStep)));
                        FTotalRecvSize = 0;
                        FTotalRecvTime = 0;
                    }
                }
                FLastRecvSpeed = curSpeed;
                if (FLastRecvTime == 0)
                    FLastRecvTime = (int) SBDateUtils.getTickCount();
            }
        }

        if (FBufStart >= FBufLen) {
            // limit the amount read per second to the incoming speed limit
            if ((FIncomingSpeedLimit > 0) &&
                    (FBandwidthPolicy == 1)) {
                do {
                    curTick = SBDateUtils.getTickCount();
                    curTime = (int) curTick;
                    // the tick difference is compared as an unsigned value
                    if (Integer.compareUnsigned(SBDateUtils.tickDiff(FblLastRecvTime, curTime), 1000) >= 0) {
                        FblLastRecvSize = 0;
                        // A new one-second window starts: the per-window counter is reset and at
                        // most FIncomingSpeedLimit bytes may be read in it.
                        blockSize = (int) SBUtils.min(count, FIncomingSpeedLimit);

                        FblLastRecvTime = curTime;
                        doWait = false;
                    } else {
                        //	 we have spent next second already, sleep for a bit
                        blockSize = (int) SBUtils.min(count, FIncomingSpeedLimit - FblLastRecvSize);

                        if (blockSize <= 0) {
                            doWait = true;
                            SBThreading.sleep(100);
                        } else
                            doWait = false;
                    }
                } while (doWait);
            } else
                blockSize = count;

            procRes = -1;
            try {
                // When FBuffer can hold a whole block, data is read into FBuffer first and this
                // method calls itself once, so the caller's copy is served from the buffered
                // branch below.
                if ((FBuffer == null ? 0 : FBuffer.length) >= blockSize) {
                    // read into FBuffer and hand the data out from there
                    if (FIncomingSpeedLimit == 0)
                        blockSize = (FBuffer == null ? 0 : FBuffer.length);
                    tmpProcByteArray[0] = FBuffer;
                    procRes = internalReceive(tmpProcByteArray, blockSize);
                    FBuffer = tmpProcByteArray[0];
                    FblLastRecvSize = FblLastRecvSize + procRes;
                    FBufLen = procRes;
                    // A read of zero (end of stream, mapped from -1 in internalReceive) or less
                    // returns success with size 0 and leaves FBufLen at that value, so the next
                    // call reads again.
                    if (procRes <= 0) {
                        size[0] = 0;
                        return Result;
                    }
                    tmpProcByteArray[0] = buf[0];
                    receive(tmpProcByteArray, count, size);
                    buf[0] = tmpProcByteArray[0];
                    return Result;
                }
                tmpProcByteArray[0] = buf[0];
                procRes = internalReceive(tmpProcByteArray, blockSize);
                buf[0] = tmpProcByteArray[0];
                FblLastRecvSize = FblLastRecvSize + procRes;
            } catch (Throwable E) {
                size[0] = 0;
                procRes = -1;
            }
            if (procRes == -1) {
                size[0] = 0;
                Result = -1;
            } else {
                size[0] = procRes;
                Result = 0;
            }
        } else {
            if (FBufLen - FBufStart <= count)
                size[0] = FBufLen - FBufStart;
            else
                size[0] = count;
            // we have data in FBuffer can use

            SBBufferUtils.sbMove(FBuffer, FBufStart, buf[0], 0, size[0]);
            // Once all buffered bytes are handed out both indices go back to 0, which makes
            // FBufStart >= FBufLen true and sends the next call to the socket.
            if (FBufLen - FBufStart <= size[0])
                FBufStart = FBufLen = 0;
            else
                FBufStart = FBufStart + size[0];
            Result = 0;
        }
        // Elapsed time and bytes are only added to the totals on success; the tick difference
        // since the previous call is the time counted.
        if (FAutoAdjustBuffersSize && (Result == 0)) {
            curTime = (int) SBDateUtils.getTickCount();
            blockSize = SBDateUtils.tickDiff(FLastRecvTime, curTime);
            FLastRecvTime = curTime;
            FTotalRecvTime = FTotalRecvTime + blockSize;
            FTotalRecvSize = FTotalRecvSize + size[0];
        }
        return Result;
    }

    protected final void returnData(byte[] buf, int offset, int count) {
        // The buffer is rebuilt to hold the unread bytes plus count, and the returned bytes go in
        // front, so they are read again before the remaining data.
        FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[FBufLen - FBufStart + count], false, true);
        SBBufferUtils.sbMove(FBuffer, FBufStart, FBuffer,
                count, FBufLen - FBufStart);
        SBBufferUtils.sbMove(buf, offset, FBuffer, 0, count);
        FBufStart = 0;
        FBufLen = (FBuffer == null ? 0 : FBuffer.length);
    }

    protected final void appendData(byte[] buf, int offset, int count) {
        // The unread bytes move to the start and the new bytes are appended after them; FBufStart
        // is reset to 0 in both cases.
        FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[FBufLen - FBufStart + count], false, true);
        SBBufferUtils.sbMove(FBuffer, FBufStart, FBuffer, 0, FBufLen - FBufStart);
        SBBufferUtils.sbMove(buf, offset, FBuffer, FBufLen - FBufStart, count);
        FBufStart = 0;
        FBufLen = (FBuffer == null ? 0 : FBuffer.length);
    }

    public final int send(byte[] buf, int offset, int count, int[] size) {
        int Result = -1;
        int sentLimited;
        int curSpeed;
        boolean doWait;
        int curTime;
        long curTick;
        ByteBuffer aBuffer;

        if (getState() != 4)
            throw new EElSocketError(96258,
                    "Wrong socket state %d in %s", getState(), "Send");
        // limit the amount sent per second to the outgoing speed limit
        if ((FOutgoingSpeedLimit > 0) &&
                (FBandwidthPolicy == 1)) {
            do {
                curTick = SBDateUtils.getTickCount();
                curTime = (int) (curTick);
                // the tick difference is compared as an unsigned value
                if (Integer.compareUnsigned(SBDateUtils.tickDiff(FblLastSentTime, curTime), 1000) >= 0) {
                    FblLastSentSize = 0;
                    count = (int) SBUtils.min(count, FOutgoingSpeedLimit);
                    FblLastSentTime = curTime;
                    doWait = false;
                } else {
                    //	 we have spent next second already, sleep for a bit
                    sentLimited = FblLastSentSize;
                    sentLimited = (int) SBUtils.min(count, FOutgoingSpeedLimit - sentLimited);

                    if (sentLimited <= 0) {
                        doWait = true;
                        SBThreading.sleep(100);
                    } else {
                        doWait = false;
                        count = sentLimited;
                    }
                }
            } while (doWait);
        }

        if (FAutoAdjustBuffersSize) {
            if (FTotalSentTime > 1000) {
                curSpeed = FTotalSentSize / FTotalSentTime;
                if ((FLastSendSpeed > 0) &&
                        (FLastSendSpeed <= curSpeed) &&
                        (FMinBufferSize < FAutoSendBufferSize)) {
                    setSocketSendBufferSize(FAutoSendBufferSize - SBSocket.clp2((int) system.fpc_round_real(FAutoSendBufferSize * FBuffersAdjustStep)));
                    FTotalSentSize = 0;
                    FTotalSentTime = 0;
                } else {
                    if ((FLastSendSpeed > 0) &&
                            (FMaxBufferSize > FAutoSendBufferSize)) {
                        setSocketSendBufferSize(FAutoSendBufferSize + SBSocket.clp2((int) system.fpc_round_real(FAutoSendBufferSize * FBuffersAdjustStep)));
                        FTotalSentSize = 0;
                        FTotalSentTime = 0;
                    }
                }
                FLastSendSpeed = curSpeed;
                if (FLastSentTime == 0)
                    FLastSentTime = (int) SBDateUtils.getTickCount();
            }
        }

        try {
            // The channel may write fewer bytes than count; size reports the bytes actually
            // written.
            aBuffer = ByteBuffer.allocate(count);
            aBuffer.put(SBUtils.byteArrayToJByteArray(buf, offset, count));
            aBuffer.position(0);
            Result = FSocket.getChannel().write(aBuffer);
        } catch (Throwable E) {
            Result = -1;
        }
        // Only bytes really written are added to the window counter used by the outgoing speed
        // limit.
        if (Result != -1) {
            size[0] = Result;
            FblLastSentSize = (FblLastSentSize + size[0]);
            Result = 0;
        } else {
            size[0] = 0;
            Result = -1;
        }

        if (FAutoAdjustBuffersSize && (Result == 0)) {
            curTime = (int) (SBDateUtils.getTickCount());
            sentLimited = SBDateUtils.tickDiff(FLastSentTime, curTime);
            FLastSentTime = curTime;
            FTotalSentTime = FTotalSentTime + sentLimited;
            FTotalSentSize = FTotalSentSize + size[0];
        }
        return Result;
    }

    public final void applySettings(TElSocketSettings settings) {
        setAutoAdjustBuffersSize(settings.getAutoAdjustBuffersSize());
        setMinBufferSize(settings.getMinBufferSize());
        setMaxBufferSize(settings.getMaxBufferSize());
        setBuffersAdjustStep(settings.getBuffersAdjustStep());
        setRecvBufferSize(settings.getRecvBufferSize());
        setSendBufferSize(settings.getSendBufferSize());
        setUseNagle(settings.getUseNagle());
        FExpectHAProxyHeader = settings.getExpectHAProxyHeader();
    }

    public final void setAddress(String value) {
        // Address and port may only change while not connected, that is in state 0, 2 or 3.
        if ((FState != 0) && (FState != 2) && (FState != 3))
            throw new EElSocketError(96258,
                    "Wrong socket state %d in %s", getState(), "SetAddress");
        // The address is stored trimmed and in ASCII (Punycode) form and converted back to Unicode
        // when read.
        FAddress = SBPunycode.toASCII(SBStrUtils.stringTrim(value));
    }

    public final String getAddress() {
        return SBPunycode.toUnicode(FAddress);
    }

    public final void setWebTunnelRequestHeaders(TElStringList value) {
        FWebTunnelRequestHeaders.assign(value);
    }

    public final void setWebTunnelAddress(String value) {
        String tmpWthdrawn = SBPunycode.toASCII(value);
        FWebTunnelAddress = tmpWthdrawn;
    }

    public final String getWebTunnelAddress() {
        String tmpPunyDec = SBPunycode.toUnicode(FWebTunnelAddress);
        return tmpPunyDec;
    }

    public final void setPort(int value) {
        if ((FState != 0) && (FState != 2) && (FState != 3))
            throw new EElSocketError(96258,
                    "Wrong socket state %d in %s", getState(), "SetPort");
        FPort = value;
    }

    public final void setSocketType(int value) {
        if (FSktType != value) {
            // The socket type can only change on a fresh socket; setting the same value is
            // accepted in any state.
            if (FState != 0) {
                throw new EElSocketError(96258,
                        "Wrong socket state %d in %s", getState(), "SetSocketType");
            } else {
                FSktType = value;
            }
        }
    }

    public final void setUseSocks(boolean value) {
        FUseSocks = value;
        // SOCKS and web tunneling exclude each other; turning one on turns the other off, and the
        // mutual calls stop because false does not recurse.
        if (value)
            setUseWebTunneling(false);
    }

    public final void setUseWebTunneling(boolean value) {
        FUseWebTunneling = value;
        if (value)
            setUseSocks(false);
    }
}
