/*
 * Keeps socket options in fields and, when attached to a TElSocket, forwards each change of Nagle
 * use, buffer sizes and buffer auto-adjustment to that socket. Dual-stack and HAProxy header
 * settings are only stored. Built with a socket, the object starts from that socket's current
 * values; built with null it starts from fixed defaults; the no-argument constructor leaves every
 * field at zero, false or null.
 */
package obnorix.Base;

import java.net.SocketException;

import org.freepascal.rtl.TObject;

public class TElSocketSettings extends TObject
{
    boolean FUseNagle;
    int FSendBufferSize;
    int FRecvBufferSize;
    boolean FAutoAdjustBuffersSize;
    int FMinBufferSize;
    int FMaxBufferSize;
    double FBuffersAdjustStep;
    boolean FDualStack;
    boolean FExpectHAProxyHeader;
    TElSocket FSocket;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * The field is set before the socket call, so if intSetUseNagle throws SocketException the
     * stored value already differs from the socket's.
     */
    public final void setUseNagle(boolean Value) throws SocketException
    {
        FUseNagle = Value;
        if (FSocket != null)
            FSocket.intSetUseNagle(Value);
    }

    public final boolean getUseNagle()
    {
        return FUseNagle;
    }

    /**
     * Each forwarding setter follows this pattern and is a plain store when no socket is attached.
     */
    public final void setAutoAdjustBuffersSize(boolean Value)
    {
        FAutoAdjustBuffersSize = Value;
        if (FSocket != null)
            FSocket.setAutoAdjustBuffersSize(Value);
    }

    public final boolean getAutoAdjustBuffersSize()
    {
        return FAutoAdjustBuffersSize;
    }

    public final void setMinBufferSize(int Value)
    {
        FMinBufferSize = Value;
        if (FSocket != null)
            FSocket.setMinBufferSize(Value);
    }

    public final int getMinBufferSize()
    {
        return FMinBufferSize;
    }

    public final void setMaxBufferSize(int Value)
    {
        FMaxBufferSize = Value;
        if (FSocket != null)
            FSocket.setMaxBufferSize(Value);
    }

    public final int getMaxBufferSize()
    {
        return FMaxBufferSize;
    }

    public final void setBuffersAdjustStep(double Value)
    {
        FBuffersAdjustStep = Value;
        if (FSocket != null)
            FSocket.setBuffersAdjustStep(Value);
    }

    public final double getBuffersAdjustStep()
    {
        return FBuffersAdjustStep;
    }

    public final void setSendBufferSize(int Value)
    {
        FSendBufferSize = Value;
        if (FSocket != null)
            FSocket.setSendBufferSize(Value);
    }

    public final int getSendBufferSize()
    {
        return FSendBufferSize;
    }

    public final void setRecvBufferSize(int Value)
    {
        FRecvBufferSize = Value;
        if (FSocket != null)
            FSocket.setRecvBufferSize(Value);
    }

    public final int getRecvBufferSize()
    {
        return FRecvBufferSize;
    }

    /**
 * Whether dual-stack (IPv4 and IPv6) mode is used.
 */
    public boolean getDualStack() {return FDualStack;}

    /**
     * Only stored; nothing here passes it on to the socket.
     */
    public void setDualStack(boolean value) {FDualStack = value;}

    /**
 * Whether an HAProxy header is expected at the start of incoming connections.
 */
    public boolean getExpectHAProxyHeader() {return FExpectHAProxyHeader;}

    public void setExpectHAProxyHeader(boolean value) {FExpectHAProxyHeader = value;}
    public TElSocketSettings()
    {
        super();
    }


    /**
     * Nagle use and the HAProxy setting are not assigned here and keep their default of false.
     */
    public TElSocketSettings(TElSocket Socket)
    {
        FSocket = Socket;



        FDualStack = false;

        if (Socket == null)
        {
            // Defaults without a socket: auto-adjust off, buffer sizes bounded by 8192 and 524288,
            // an adjust step of 0.15, and send and receive sizes of 0.
            FAutoAdjustBuffersSize = false;
            FMinBufferSize = 8 * 1024;
            FMaxBufferSize = 512 * 1024;
            FBuffersAdjustStep = 0.15;
            FRecvBufferSize = 0;
            FSendBufferSize = 0;
        }
        else
        {
            // Socket and FSocket are the same object here; its values are read once, at
            // construction.
            FAutoAdjustBuffersSize = Socket.getAutoAdjustBuffersSize();
            FMinBufferSize = FSocket.getMinBufferSize();
            FMaxBufferSize = FSocket.getMaxBufferSize();
            FBuffersAdjustStep = FSocket.getBuffersAdjustStep();
            FRecvBufferSize = FSocket.getRecvBufferSize();
            FSendBufferSize = FSocket.getSendBufferSize();
        }
    }
}
