/*
 * Abstract base for one SSH channel carried by a parent SSH object. It holds the local and remote
 * channel numbers, window and packet sizes, pending buffers for normal and extended data, the exit
 * status or signal, and a set of event handlers. Closing, EOF and signals are routed to FParent,
 * each inside the parent's FSharedResource waitToWrite/done pair so they serialize with other
 * writers. The do* methods fire a handler only when one is assigned, and subclasses supply the
 * sendData overloads. setParent must run before close, closeLocal or sendSignal, because those
 * dereference FParent.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;

public abstract class TElSSHTunnelConnection extends TObject
{
    public boolean FDirtyFlag;
    protected String FExitMessage;
    protected String FExitSignal;
    protected int FExitStatus;
    protected int FInternalState;
    protected int FInternalType;
    protected int FLocalChannel;
    public boolean FLockFlag;
    protected int FMaxPacketSize;
    protected int FRemoteChannel;
    protected TElCustomSSHTunnel FTunnel;
    /**
     * The handler holders are created once and never replaced, because the setters copy into them.
     * The do* methods therefore only need to test method.code for null, not the holder itself.
     */
    protected TSSHDataEvent FOnData = new TSSHDataEvent();
    protected TSSHErrorEvent FOnError = new TSSHErrorEvent();
    protected TSSHChannelCloseEvent FOnClose = new TSSHChannelCloseEvent();
    protected TSSHDataEvent FOnExtendedData = new TSSHDataEvent();
    protected TSSHWindowChangedEvent FOnWindowChanged = new TSSHWindowChangedEvent();
    protected TSSHEOFEvent FOnEOF = new TSSHEOFEvent();
    protected boolean FLocalChannelClosed = false;
    protected boolean FRemoteChannelClosed = false;
    /**
     * These two flags record deferred actions; closeLocal sets FSendEOFWhenDataIsSent when normal
     * data is still buffered at close time.
     */
    protected boolean FCloseWhenDataIsSent = false;
    protected boolean FSendEOFWhenDataIsSent = false;
    protected TSSHCloseType FCloseType = TSSHCloseType.ctReturn;
    protected TElSSHClass FParent = null;
    protected int FWindowSize = 0;
    protected int FLocalWindowSize = 0;
    /**
     * Capacity can exceed the valid byte count, because the length setters below only grow the
     * arrays. FWindowBufferLength and FExtWindowBufferLength say how many bytes are actually
     * pending.
     */
    protected byte FWindowBuffer[] = new byte[0];
    protected byte FExtWindowBuffer[] = new byte[0];
    protected int FWindowBufferLength = 0;
    protected int FExtWindowBufferLength = 0;
    protected TObject FData = null;
    /**
     * The default of true is overwritten by the parent's setting in setParent.
     */
    protected boolean FUseUTF8 = true;
    protected boolean FReturnExitStatus = false;
    protected boolean FReturnExitSignal = false;
    protected boolean FEOFSent = false;
    protected boolean FExternalDataWindowMgmt = false;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Sends EOF at once, unless afterDataSent is set and normal data is pending; in that case only
     * the deferred flag is raised. Only the normal buffer is tested, not the extended one.
     */
    public final void closeLocal(final boolean afterDataSent) {
        FParent.FSharedResource.waitToWrite();
        try {
            // Example: afterDataSent true with FWindowBufferLength 10 only sets the flag, while
            // FWindowBufferLength 0 sends EOF and marks FEOFSent.
            if (afterDataSent && (FWindowBufferLength > 0)) {
                FSendEOFWhenDataIsSent = true;
            } else {
                FParent.sendTunnelEOF(FRemoteChannel);
                FEOFSent = true;
            }
        } finally {
            FParent.FSharedResource.done();
        }
    }

    /**
     * The local close event fires only when closing immediately or when both buffers are empty.
     * The parent's closeTunnel is called in every case with the same afterDataSent value.
     */
    public final void close(final boolean afterDataSent) {
        FParent.FSharedResource.waitToWrite();
        try {
            // Example: afterDataSent true with 0 normal and 5 extended bytes pending skips
            // doClose, then calls closeTunnel(this, true).
            if (!afterDataSent || ((FWindowBufferLength == 0) && (FExtWindowBufferLength == 0)))
                doClose(TSSHCloseType.ctReturn);
            FParent.closeTunnel(this, afterDataSent);
        } finally {
            FParent.FSharedResource.done();
        }
    }

    /**
     * The status and its flag are stored before close(afterDataSent), so they are already set when
     * the parent closes the tunnel.
     */
    public final void close(final int exitStatus, final boolean afterDataSent) {
        FExitStatus = exitStatus;
        FReturnExitStatus = true;
        close(afterDataSent);
    }

    /**
     * Stores the signal, the message and their flag before delegating, as the status overload
     * does.
     */
    public final void close(final String exitSignal, final String errorMessage, final boolean afterDataSent) {
        FExitSignal = exitSignal;
        FExitMessage = errorMessage;
        FReturnExitSignal = true;
        close(afterDataSent);
    }

    /**
     * Unregisters from the parent's channel list first, then releases the strings and buffers.
     * Each field goes through a one-element holder because the SBUtils helpers take an array
     * reference, and the field is set to whatever the helper leaves in the holder.
     */
    @Override
    public void Destroy() {
        if (FParent != null)
            FParent.FChannels.remove(this);
        String[] exitSignal = { FExitSignal };
        SBUtils.releaseString(exitSignal);
        FExitSignal = exitSignal[0];
        String[] exitMessage = { FExitMessage };
        SBUtils.releaseString(exitMessage);
        FExitMessage = exitMessage[0];
        byte[][] windowBuffer = { FWindowBuffer };
        SBUtils.releaseArray(windowBuffer);
        FWindowBuffer = windowBuffer[0];
        byte[][] extWindowBuffer = { FExtWindowBuffer };
        SBUtils.releaseArray(extWindowBuffer);
        FExtWindowBuffer = extWindowBuffer[0];
        super.Destroy();
    }

    public boolean canSend() {
        return true;
    }

    /**
     * The owning tunnel, if any, is notified before the user's OnClose handler runs.
     */
    protected void doClose(TSSHCloseType closeType) {
        if (FTunnel != null)
            FTunnel.doClose(this);
        if (FOnClose.method.code != null)
            FOnClose.invoke(this, closeType);
    }

    protected void doData(byte buffer[]) {
        if (FOnData.method.code != null)
            FOnData.invoke(this, buffer);
    }

    /**
     * handled is a mutable box, so the handler can change its value for the caller to read
     * afterwards.
     */
    protected void doEOF(TSBBoolean handled) {
        if (FOnEOF.method.code != null)
            FOnEOF.invoke(this, handled);
    }

    protected void doExtendedData(byte buffer[]) {
        if (FOnExtendedData.method.code != null)
            FOnExtendedData.invoke(this, buffer);
    }

    protected void doWindowChanged(int width, int height, int pixWidth, int pixHeight) {
        if (FOnWindowChanged.method.code != null)
            FOnWindowChanged.invoke(this, width, height, pixWidth, pixHeight);
    }

    public boolean getCloseWhenDataIsSent() {
        return FCloseWhenDataIsSent;
    }

    public TObject getData() {
        return FData;
    }

    public boolean getEOFSent() {
        return FEOFSent;
    }

    public String getExitMessage() {
        return FExitMessage;
    }

    public String getExitSignal() {
        return FExitSignal;
    }

    public int getExitStatus() {
        return FExitStatus;
    }

    public int getExtWindowBufferLength() {
        return FExtWindowBufferLength;
    }

    public boolean getExternalDataWindowMgmt() {
        return FExternalDataWindowMgmt;
    }

    /**
     * Returns false regardless of the buffer lengths kept in this class.
     */
    public boolean getHasUnsentData() {
        return false;
    }

    public int getInternalState() {
        return FInternalState;
    }

    public int getInternalType() {
        return FInternalType;
    }

    public int getLocalChannel() {
        return FLocalChannel;
    }

    public boolean getLocalChannelClosed() {
        return FLocalChannelClosed;
    }

    public int getLocalWindowSize() {
        return FLocalWindowSize;
    }

    public int getMaxPacketSize() {
        return FMaxPacketSize;
    }

    /**
     * Each of these handler getters returns a fresh copy, so changing the returned object does not
     * alter the stored handler.
     */
    public TSSHChannelCloseEvent getOnClose() {
        TSSHChannelCloseEvent value;
        value = new TSSHChannelCloseEvent();
        FOnClose.fpcDeepCopy(value);
        return value;
    }

    public TSSHDataEvent getOnData() {
        TSSHDataEvent value;
        value = new TSSHDataEvent();
        FOnData.fpcDeepCopy(value);
        return value;
    }

    public TSSHEOFEvent getOnEOF() {
        TSSHEOFEvent value;
        value = new TSSHEOFEvent();
        FOnEOF.fpcDeepCopy(value);
        return value;
    }

    public TSSHErrorEvent getOnError() {
        TSSHErrorEvent value;
        value = new TSSHErrorEvent();
        FOnError.fpcDeepCopy(value);
        return value;
    }

    public TSSHDataEvent getOnExtendedData() {
        TSSHDataEvent value;
        value = new TSSHDataEvent();
        FOnExtendedData.fpcDeepCopy(value);
        return value;
    }

    public TSSHWindowChangedEvent getOnWindowChanged() {
        TSSHWindowChangedEvent value;
        value = new TSSHWindowChangedEvent();
        FOnWindowChanged.fpcDeepCopy(value);
        return value;
    }

    public TElSSHClass getParent() {
        return FParent;
    }

    public int getRemoteChannel() {
        return FRemoteChannel;
    }

    public boolean getRemoteChannelClosed() {
        return FRemoteChannelClosed;
    }

    public boolean getReturnExitSignal() {
        return FReturnExitSignal;
    }

    public boolean getReturnExitStatus() {
        return FReturnExitStatus;
    }

    public boolean getSendEOFWhenDataIsSent() {
        return FSendEOFWhenDataIsSent;
    }

    public TElCustomSSHTunnel getTunnel() {
        return FTunnel;
    }

    public boolean getUseUTF8() {
        return FUseUTF8;
    }

    public int getWindowBufferLength() {
        return FWindowBufferLength;
    }

    public int getWindowSize() {
        return FWindowSize;
    }

    public abstract void sendData(byte[] data);

    public abstract void sendData(byte[] data, int offset, int length);

    public abstract void sendData(byte[] data, int offset, int length, byte[] extData, int extOffset, int extLength);

    public abstract void sendExtendedData(byte[] extData);

    public abstract void sendExtendedData(byte[] extData, int extOffset, int extLength);

    /**
     * The signal bytes go to the parent for the remote channel number, under the parent's write
     * lock.
     */
    public final void sendSignal(byte[] signal) {
        FParent.FSharedResource.waitToWrite();
        try {
            FParent.sendTunnelSignal(FRemoteChannel, signal);
        } finally {
            FParent.FSharedResource.done();
        }
    }

    /**
     * The parent's UTF-8 setting is copied once, at this point; parent must not be null.
     */
    public void setParent(TElSSHClass parent) {
        FParent = parent;
        FUseUTF8 = parent.getUseUTF8();
    }

    public TSSHCloseType getCloseType() {
        return FCloseType;
    }

    public void setCloseType(TSSHCloseType newCloseType) {
        FCloseType = newCloseType;
    }

    public void setCloseWhenDataIsSent(boolean newCloseWhenDataIsSent) {
        FCloseWhenDataIsSent = newCloseWhenDataIsSent;
    }

    public void setData(TObject newData) {
        FData = newData;
    }

    public void setExitMessage(String newExitMessage) {
        FExitMessage = newExitMessage;
    }

    public void setExitSignal(String newExitSignal) {
        FExitSignal = newExitSignal;
    }

    public void setExitStatus(int newExitStatus) {
        FExitStatus = newExitStatus;
    }

    public void setExternalDataWindowMgmt(boolean newExternalDataWindowMgmt) {
        FExternalDataWindowMgmt = newExternalDataWindowMgmt;
    }

    public void setInternalState(int newInternalState) {
        FInternalState = newInternalState;
    }

    public void setInternalType(int newInternalType) {
        FInternalType = newInternalType;
    }

    public void setLocalChannel(int newLocalChannel) {
        FLocalChannel = newLocalChannel;
    }

    public void setLocalChannelClosed(boolean newLocalChannelClosed) {
        FLocalChannelClosed = newLocalChannelClosed;
    }

    public void setLocalWindowSize(int newLocalWindowSize) {
        FLocalWindowSize = newLocalWindowSize;
    }

    public void setMaxPacketSize(int newMaxPacketSize) {
        FMaxPacketSize = newMaxPacketSize;
    }

    /**
     * Each of these handler setters copies into the existing holder instead of swapping
     * references, so the field never becomes null. A null argument throws NullPointerException.
     */
    public void setOnClose(TSSHChannelCloseEvent newOnClose) {
        newOnClose.fpcDeepCopy(FOnClose);
    }

    public void setOnData(TSSHDataEvent newOnData) {
        newOnData.fpcDeepCopy(FOnData);
    }

    public void setOnEOF(TSSHEOFEvent newOnEOF) {
        newOnEOF.fpcDeepCopy(FOnEOF);
    }

    public void setOnError(TSSHErrorEvent newOnError) {
        newOnError.fpcDeepCopy(FOnError);
    }

    public void setOnExtendedData(TSSHDataEvent newOnExtendedData) {
        newOnExtendedData.fpcDeepCopy(FOnExtendedData);
    }

    public void setOnWindowChanged(TSSHWindowChangedEvent newOnWindowChanged) {
        newOnWindowChanged.fpcDeepCopy(FOnWindowChanged);
    }

    public void setRemoteChannel(int newRemoteChannel) {
        FRemoteChannel = newRemoteChannel;
    }

    public void setRemoteChannelClosed(boolean newRemoteChannelClosed) {
        FRemoteChannelClosed = newRemoteChannelClosed;
    }

    public void setReturnExitSignal(boolean newReturnExitSignal) {
        FReturnExitSignal = newReturnExitSignal;
    }

    public void setReturnExitStatus(boolean newReturnExitStatus) {
        FReturnExitStatus = newReturnExitStatus;
    }

    public void setSendEOFWhenDataIsSent(boolean newSendEOFWhenDataIsSent) {
        FSendEOFWhenDataIsSent = newSendEOFWhenDataIsSent;
    }

    public void setTunnel(TElCustomSSHTunnel newTunnel) {
        FTunnel = newTunnel;
    }

    public void setUseUTF8(boolean newUseUTF8) {
        FUseUTF8 = newUseUTF8;
    }

    /**
     * Reallocates only when the current capacity is too small; shrinking just lowers the count.
     * Example: with capacity 8, setting 20 reallocates to 20, and then setting 5 keeps capacity 20
     * with length 5.
     */
    public void setWindowBufferLength(int newWindowBufferLength) {
        if ((FWindowBuffer != null ? FWindowBuffer.length : 0) < newWindowBufferLength)
            FWindowBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FWindowBuffer, new byte[newWindowBufferLength], false, true);
        FWindowBufferLength = newWindowBufferLength;
    }

    /**
     * Same grow-only rule as setWindowBufferLength, applied to the extended-data buffer.
     */
    public void setExtWindowBufferLength(int newWindowBufferLength) {
        if ((FExtWindowBuffer != null ? FExtWindowBuffer.length : 0) < newWindowBufferLength)
            FExtWindowBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FExtWindowBuffer, new byte[newWindowBufferLength], false, true);
        FExtWindowBufferLength = newWindowBufferLength;
    }

    public void setWindowSize(int newWindowSize) {
        FWindowSize = newWindowSize;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class, looked up by name
    public static TElSSHTunnelConnection create(final Class<? extends TElSSHTunnelConnection> thisClass__) {
        // The static method is resolved by name on thisClass__, so a subclass declaring its own
        // create__fpcvirtualclassmethod__ is the one invoked. The untyped proc var is deep-copied
        // into a typed one whose invoke casts the result.
        FpcBaseProcVarType procVar = new VirtualClassMethodProcVar(thisClass__, "create__fpcvirtualclassmethod__", new Class [] {Class.class});
        VirtualClassMethodProcVar call = new VirtualClassMethodProcVar();
        procVar.fpcDeepCopy(call);
        return call.invoke();
    }

    /**
     * The base returns null, so create called with this abstract class itself yields null.
     */
    public static TElSSHTunnelConnection create__fpcvirtualclassmethod__(final Class<? extends TElSSHTunnelConnection> thisClass__) {
        return null;
    }

    /**
     * Typed wrapper around FpcBaseProcVarType that casts the invocation result to
     * TElSSHTunnelConnection.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar() {}

        public VirtualClassMethodProcVar(Object aObject, String aProcName, Class[] aArgs) {
            super(aObject, aProcName, aArgs);
        }

        public VirtualClassMethodProcVar(TMethod methodRef) {
            super(methodRef);
        }

        public final TElSSHTunnelConnection invoke() {
            return (TElSSHTunnelConnection) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Empty hook called from the static initializer.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
