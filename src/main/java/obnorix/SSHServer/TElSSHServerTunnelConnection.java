/*
 * Wraps one SSH tunnel channel on the server side and passes outgoing data to the owning
 * TElSSHServer, which it reaches by casting getParent on every call. sendData adds bytes to
 * FWindowBuffer and, unless the server is in key renegotiation, drains that buffer in chunks
 * limited by the remote window and the maximum packet size. sendExtendedData works the same way
 * with FExtWindowBuffer. Every send and window adjustment holds the server's shared resource
 * between waitToWrite and done. Each also wraps its work in FLockFlag, so a free marked in
 * FDirtyFlag runs only after the call finishes. The doXxx overrides and the buffer-length getters
 * only delegate to the base class.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSHCommon.EElSSHError;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHCloseType;

public class TElSSHServerTunnelConnection extends TElSSHTunnelConnection
{
    /**
     * Set when sendData or sendExtendedData keeps bytes buffered because the server's
     * FNegotiationInProgress was true; no code in this class clears it.
     */
    protected boolean FAppDataCachedDuringKeyRenegotiation;
    protected int FDefaultWindowSize;
    protected int FMinWindowSize;
    protected boolean FServerPF;
    protected boolean FSessionCompleted;
    protected boolean FSessionRequested;
    protected boolean FX11F;
    protected String FX11Host;
    protected int FX11Port;

    protected void doClose(TSSHCloseType closeType ) {
        super.doClose(closeType);
    }

    protected void doData(byte[] data ) {
        super.doData(data);
    }

    protected void doWindowChanged(int widthChars, int heightChars, int widthPixels, int heightPixels ) {
        super.doWindowChanged(widthChars ,
            heightChars ,
            widthPixels ,
            heightPixels );
    }

    protected void doExtendedData(byte[] data ) {
        super.doExtendedData(data);
    }

    protected void doEOF(TSBBoolean norMoreData ) {
        super.doEOF(norMoreData);
    }

    public int getExtWindowBufferLength() {
        return super.getExtWindowBufferLength();
    }

    public int getWindowBufferLength() {
        return super.getWindowBufferLength();
    }

    /**
     * A null array is sent as zero bytes from offset 0 instead of being dereferenced here.
     */
    public void sendData(byte[] data ) {
        sendData(data ,
            0 ,
            (data != null) ? (data.length ) : ( 0));
    }

    public void sendData(byte[] data , int offset , int len ) {
        // Dumps the outgoing bytes at debug detail only when a dumper exists and its level ordinal
        // is not zero.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug ,
            		"", "SSH" ,"SBSSHServer" ,"TElSSHServer" ,"SendData" ,data ,
                offset ,len );
        // Clears the dirty mark and sets the lock before any buffer is touched. If FDirtyFlag
        // became true while the lock was held, the finally block frees the object, so the free
        // never happens part way through a send.
        FDirtyFlag = false;
        FLockFlag = true;
        try {
            // Data is accepted only while both channel ends are open and no EOF has been sent;
            // otherwise the call returns without queuing or sending anything.
            if (!(getLocalChannelClosed()) &&  !(getRemoteChannelClosed()) &&  !(getEOFSent()))
            {
                ((TElSSHServer)(this.getParent())).getSharedResource().waitToWrite();
                try {
                    // New bytes always go after what is already queued, so older bytes leave first
                    // and the order is kept.
                    int initialBufferLength = getWindowBufferLength();

                    setWindowBufferLength((getWindowBufferLength() + len ));

                    for (int i=0, stop=len - 1; i <= stop; i++)
                    {
                        FWindowBuffer[initialBufferLength + i] = data[offset + i];
                    }
                    // While renegotiation is in progress nothing goes out: the bytes stay in
                    // FWindowBuffer and the cached flag is set.
                    if (!(((TElSSHServer)(this.getParent())).FNegotiationInProgress))
                    {
                        // sizes are unsigned 32-bit values, so only zero means "nothing left"
                        while (getWindowBufferLength() > 0 && getWindowSize() != 0)
                        {
                            // Example: 100 bytes buffered, window 60, max packet 32. The first
                            // pass sends 32, leaving buffer 68 and window 28. The second sends 28,
                            // leaving buffer 40 and window 0. The loop then stops with 40 bytes
                            // still queued.
                            int actbytes = SBUtils.min(SBUtils.min(getWindowBufferLength() , getWindowSize()) , getMaxPacketSize());

                            if (actbytes != 0)
                            {
                                ((TElSSHServer)(this.getParent())).sendTunnelData(getRemoteChannel() , FWindowBuffer, 0 , actbytes);
                                // Shifts the unsent tail down to index 0, so the next chunk always
                                // starts at the front of the buffer.
                                for (int i=0, stop=getWindowBufferLength() - actbytes - 1; i <= stop; i++)
                                {
                                    FWindowBuffer[i] = FWindowBuffer[i + actbytes];
                                }
                                setWindowBufferLength((getWindowBufferLength() - actbytes));
                                // Sent bytes use up the peer's window; when it reaches zero the
                                // loop ends even if bytes remain.
                                setWindowSize((getWindowSize() - actbytes));
                            }
                        }
                        // EOF and close are sent only once the buffer is fully drained, so queued
                        // data is not cut off. When both are requested, EOF goes before the close.
                        if (getSendEOFWhenDataIsSent() && getWindowBufferLength() == 0)
                        {
                            ((TElSSHServer)(this.getParent())).sendTunnelEOF(getRemoteChannel());
                            FEOFSent = true;
                        }
                        if (getCloseWhenDataIsSent() && getWindowBufferLength() == 0)
                        {
                            // Runs the local close handling before asking the server to close the
                            // tunnel.
                            doClose(TSSHCloseType.ctReturn);
                            ((TElSSHServer)(this.getParent())).closeTunnel(this, false);
                        }
                    }
                    else
                        FAppDataCachedDuringKeyRenegotiation = true;
                } finally {
                    ((TElSSHServer)(this.getParent())).getSharedResource().done();
                }
            }
        } finally {
            FLockFlag = false;
            if (FDirtyFlag)
            {
                this.Free();
            }
        }
    }

    /**
     * Sending two buffers at once is not supported on this class; the call always throws
     * EElSSHError.
     */
    public void sendData(byte[] data , int offset1 , int len1 , byte[] data2 , int offset2 , int len2 ) {
        throw new EElSSHError("Unsupported feature");
    }

    public void sendExtendedData(byte[] data ) {
        sendExtendedData(data ,
            0 ,
            (data != null) ? (data.length ) : ( 0));
    }

    public void sendExtendedData(byte[] data , int offset , int len ) {
        FDirtyFlag = false;
        FLockFlag = true;
        try {
            if (!(getLocalChannelClosed()) &&  !(getRemoteChannelClosed()))
            {
                ((TElSSHServer)(this.getParent())).getSharedResource().waitToWrite();
                try {
                    if (!(((TElSSHServer)(this.getParent())).FNegotiationInProgress))
                    {
                        // One chunk of extended data queued by earlier calls, at most the current
                        // window, is sent before any of the new bytes.
                        if (getExtWindowBufferLength() > 0)
                        {
                            int actbytes = SBUtils.min(getExtWindowBufferLength() , getWindowSize());

                            if (actbytes != 0)
                            {
                                // if we got to this point we still have space for ext data.
                                ((TElSSHServer)(this.getParent())).sendTunnelExtendedData(getRemoteChannel() , FExtWindowBuffer, 0 , actbytes);
                                for (int i=0, stop=getExtWindowBufferLength() - actbytes - 1; i <= stop; i++)
                                {
                                    FExtWindowBuffer[i] = FExtWindowBuffer[i + actbytes];
                                }
                                setExtWindowBufferLength((getExtWindowBufferLength() - actbytes));
                                setWindowSize((getWindowSize() - actbytes));
                            }
                        }
                        // As much of the new data as the remaining window allows is sent straight
                        // from the caller's array, and the other len - sendnow bytes are added to
                        // FExtWindowBuffer. Example: window 50, nothing queued, len 80: 50 bytes
                        // go out now and 30 are queued.
                        int sendnow = SBUtils.min(len , getWindowSize());

                        if (sendnow != 0)
                        {
                            ((TElSSHServer)(this.getParent())).sendTunnelExtendedData(getRemoteChannel() , data, offset + 0 , sendnow);
                            setWindowSize((getWindowSize() - sendnow));
                        }
                        int initialExtBufferLength = getExtWindowBufferLength();

                        setExtWindowBufferLength(getExtWindowBufferLength() + len - sendnow);
                        for (int i=0, stop=len - sendnow - 1; i <= stop; i++)
                        {
                            FExtWindowBuffer[initialExtBufferLength + i] = data[offset + sendnow + i];
                        }
                    }
                    else
                    {
                        // During renegotiation the whole block is added to FWindowBuffer and the
                        // cached flag is set.
                        int initialBufferLength = getWindowBufferLength();

                        setWindowBufferLength(getWindowBufferLength() + len);
                        for (int i=0, stop=len - 1; i <= stop; i++)
                        {
                            FWindowBuffer[initialBufferLength + i] = data[offset + i];
                        }
                        FAppDataCachedDuringKeyRenegotiation = true;
                    }
                } finally {
                    ((TElSSHServer)(this.getParent())).getSharedResource().done();
                }
            }
        } finally {
            FLockFlag = false;
            if (FDirtyFlag)
            {
                this.Free();
            }
        }
    }

    public boolean canSend() {
        // True only while both ends are open, no EOF has been sent, and the queued byte count,
        // compared as unsigned 32-bit, is below the remaining window. For example, 10 queued with
        // a window of 64 gives true, while 64 queued gives false.
        return  !(getLocalChannelClosed()) &&  !(getRemoteChannelClosed()) &&  (Integer.compareUnsigned(getWindowBufferLength(), getWindowSize()) < 0) && !(getEOFSent()) ;
    }

    /**
     * Grants the peer bytesToAdd more window; nothing is sent once the channel is closed.
     */
    public final  void sendWindowAdjust(int bytesToAdd ) {
        FDirtyFlag = false;
        FLockFlag = true;
        try {
            // Like the sends, this holds the server's shared write resource around the message and
            // delays any pending free until the lock flag is cleared.
            if (!(getLocalChannelClosed()) &&  !(getRemoteChannelClosed()))
            {
                ((TElSSHServer)(this.getParent())).getSharedResource().waitToWrite();
                try {
                    ((TElSSHServer)(getParent())).ssh2SendChannelWindowAdjust(FRemoteChannel , bytesToAdd);
                } finally {
                    ((TElSSHServer)(this.getParent())).getSharedResource().done();
                }
            }
        } finally {
            FLockFlag = false;
            if (FDirtyFlag)
            {
                this.Free();
            }
        }
    }

    /**
     * Uses an FpcBaseProcVarType to find the class-level creator named
     * create__fpcvirtualclassmethod__ on clazz, calls it, and casts the result to this class.
     */
    public static TElSSHServerTunnelConnection create(Class<? extends TElSSHTunnelConnection> clazz) {
        final class CreateNoArgs extends FpcBaseProcVarType {
            public CreateNoArgs() {}

            public CreateNoArgs(Object __self, String __methodName, Class<?>[] __argTypes) {
                super(__self, __methodName, __argTypes);
            }

            public CreateNoArgs(TMethod m) {
                super(m);
            }

            public final TElSSHServerTunnelConnection invoke() {
                return (TElSSHServerTunnelConnection) this.invokeObjectFunc(new Object[0]);
            }
        }

        return (new CreateNoArgs(clazz, "create__fpcvirtualclassmethod__", new Class<?>[] {Class.class})).invoke();
    }

    public static TElSSHServerTunnelConnection create__fpcvirtualclassmethod__(Class<? extends TElSSHTunnelConnection> clazz) {
        // Ignores clazz and always builds a plain instance.
        return new TElSSHServerTunnelConnection();
    }

    /**
     * Has no body, so the static initializer below sets nothing up.
     */
    public static void fpc_init_typed_consts_helper() {

    }

    public int getDefaultWindowSize() {
        return FDefaultWindowSize;
    }

    public int getMinWindowSize() {
        return FMinWindowSize;
    }

    public void setDefaultWindowSize(int value) {
        FDefaultWindowSize = value;
    }

    public void setMinWindowSize(int value) {
        FMinWindowSize = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
