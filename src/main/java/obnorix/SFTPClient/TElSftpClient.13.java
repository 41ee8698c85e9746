package obnorix.SFTPClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileOpenEvent;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpOpenRequestInfo;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SFTPCommon.TSBSftpSuccessEvent;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

/**
 * This class is a high-level component implementing SFTP protocol (file transfer protocol over SSH 2).
 */
public class TElSftpClient extends TSBBaseObject {

    protected ArrayList FTextHandles;

    /**
     * Returns the request id of the remove packet, so the removal manager can match the server's
     * reply to this file.
     */
    final int handleRemovalManagerRemovalRequest(TObject sender, String fileName) {
        byte[] ansifileName = encodeString(fileName);
        int[] reqId = new int[] {0};
        sendRemoveFile(ansifileName, reqId);
        return reqId[0];
    }

    /**
     * Called once the removal manager has processed every file. It copies the errors out, frees
     * the manager, then reports either one combined error or a success.
     */
    final void handleRemovalManagerFinish(TObject sender) {
        // Marks the sync request complete before building the error text, so a synchronous caller
        // is released on both the error and the success path.
        if (FSynchronousMode) {
            FSyncRequestComplete = FSyncRequest;
        }

        TElStringList errList = new TElStringList();
        try {
            TElStringList list = new TElStringList();
            try {
                // The lists are copied before the manager is freed, because they belong to the
                // manager and go away with it.
                errList.assignDeep(FRemovalManager.getErrorList());
                list.assign(FRemovalManager.getErrorFilenames());
                Object[] managerRef = {FRemovalManager};
                SBUtils.freeAndNil(managerRef);
                FRemovalManager = (TElSftpRemovalManager) managerRef[0];
                // Per-file failures are combined into one error only when the error-handling mode
                // has ordinal 0. In any other mode, or with no errors, the operation is reported
                // as a success.
                if ((errList.getCount() > 0) && (FOperationErrorHandling.fpcOrdinal() == 0)) {
                    String err = "Failed to remove files:\r\n";
                    // the reported error code is the one of the last failed file
                    int code = 0;
                    for(int i = 0; i < errList.getCount(); i++) {
                        // Each entry's object slot holds the numeric error code for that file, and
                        // the matching index in the filename list names the file.
                        code = (int) errList.getObject(i);
                        String msg = errList.getString(i);
                        if (SBStrUtils.stringIsEmpty(msg)) {
                            msg = "no message";
                        }
                        err = err + list.getString(i)
                                    + " (error " + SBStrUtils.intToStr(code) + ", " + msg + ")";
                        // A line break goes between entries but not after the last one, so three
                        // failures give the header plus three lines joined by two breaks.
                        if (errList.getCount() - 1 != i) {
                            err = err + "\r\n";
                        }
                    }

                    FLastSyncError = code;
                    FLastSyncComment = err;
                    FSyncRequestComplete = FSyncRequest;

                    // In synchronous mode the caller reads FLastSyncError and FLastSyncComment
                    // instead of receiving the OnError event.
                    if (!getSynchronousMode()) {
                        if (FOnError.method.code != null) {
                            FOnError.invoke(this, code, err);
                        }
                    }
                } else {
                    doSuccess(FLastSyncComment);
                }
            } finally {
                Object[] listRef = {list};
                SBUtils.freeAndNil(listRef);
                list = (TElStringList) listRef[0];
            }
        } finally {
            Object[] errListRef = {errList};
            SBUtils.freeAndNil(errListRef);
            errList = (TElStringList) errListRef[0];
        }
    }

    final void handleRemovalManagerProgress(TObject sender, long position, long total, TSBBoolean cancel) {
        if (FOnProgress.method.code != null) {
            FOnProgress.invoke(this, position, total, cancel);
        }
    }

    public final void setTunnel(TElCustomSSHTunnel value) {
        // Event handlers are detached from the previous tunnel before switching, so it can no
        // longer call back into this client.
        if ((FTunnel != value) && (FTunnel != null)) {
            FTunnel.setOnOpen(new TTunnelEvent());
            FTunnel.setOnClose(new TTunnelEvent());
            FTunnel.setOnError(new TTunnelErrorEvent());
        }

        FTunnel = value;

        if (FTunnel != null) {
            FTunnel.setOnOpen((TTunnelEvent) new TTunnelEvent(this, "handleTunnelOpen",
                new Class[]{TObject.class, TElSSHTunnelConnection.class}));
            FTunnel.setOnClose((TTunnelEvent) new TTunnelEvent(this, "handleTunnelClose",
                new Class[]{TObject.class, TElSSHTunnelConnection.class}));
            FTunnel.setOnError((TTunnelErrorEvent) new TTunnelErrorEvent(this, "handleTunnelError",
                new Class[]{TObject.class, int.class, TObject.class}));

            // Subsystem tunnels are pointed at the "sftp" subsystem automatically when they are
            // attached.
            if (FTunnel instanceof TElSubsystemSSHTunnel) {
                ((TElSubsystemSSHTunnel) FTunnel).setSubsystem("sftp");
            }
        }
    }

    public final int getSFTPExtCount() {
        int result = 0;

        result = FSFTPExt.getCount();
        return result;
    }

    public final TSBSftpExtendedAttribute getSFTPExt(int idx) {
        TSBSftpExtendedAttribute result = null;

        // An out-of-range index returns null instead of throwing.
        if ( (idx < 0) || (FSFTPExt.getCount() <= idx) ) {
            result = null;
            return result;
        }

        result = (TSBSftpExtendedAttribute) FSFTPExt.getItem(idx);
        return result;
    }

    public final void setMessageLoop(TSBSftpMessageLoopEvent value) {
        TSBSftpMessageLoopEvent handler = new TSBSftpMessageLoopEvent();
        // A copy is made first so the handler can be tested for emptiness without touching
        // FMessageLoop.
        value.fpcDeepCopy(handler);
        if (handler.method.code != null) {
            handler.fpcDeepCopy(FMessageLoop);
        } else {
            // fall back to the built-in message loop when no handler is given
            new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]).fpcDeepCopy(FMessageLoop);
        }
    }

    protected final void doSend(byte[] buffer, int offset, int len) {
        FTunnelConnection.sendData(buffer, offset, len);
    }

    protected final void doSend(byte[] header, int headerOffset, int headerLen, byte[] buffer, int dataOffset, int dataLen) {
        FTunnelConnection.sendData(header, headerOffset, headerLen, buffer, dataOffset, dataLen);
    }

    protected final void doOpenConnection() {
        FActive = true;
        // OnOpenConnection fires only in asynchronous mode. Synchronous callers learn of the open
        // through the sync fields below.
        if ((FOnOpenConnection.method.code != null) && !FSynchronousMode) {
            FOnOpenConnection.invoke(this);
        }

        if (getSynchronousMode()) {
            FLastSyncError = 0;
            FLastSyncComment = "";
            FSyncRequestComplete = FSyncRequest;
        }
    }

    protected final void doOpenFile(byte[] handle) {
        if (FOnOpenFile.method.code != null) {
            FOnOpenFile.invoke(this, handle);
        }

        if (getSynchronousMode()) {
            FLastSyncError = 0;
            FLastSyncComment = "";
            FSyncRequestComplete = FSyncRequest;
            // The handle is copied so the sync result stays valid even if the caller's buffer is
            // reused.
            FLastSyncHandle = SBStrUtils.sbCopy(handle);
        }
    }

    protected final void doError(int code, String message) {
        if (FOnError.method.code != null) {
            FOnError.invoke(this, code, message);
        }

        // Errors for sync operations with ordinals 6 and 15, or for ordinal 10 while a removal
        // manager is running, do not complete the pending sync request here; those operations
        // finish through their own paths, such as handleRemovalManagerFinish for multi-file
        // removal.
        if (getSynchronousMode() && (FSyncRequest.fpcOrdinal() != 6) && (FSyncRequest.fpcOrdinal() != 15) && (!((FSyncRequest.fpcOrdinal() == 10) && (FRemovalManager != null)))) {
            FLastSyncError = code;
            FLastSyncComment = message;
            FSyncRequestComplete = FSyncRequest;
        }
    }

    protected final void doSuccess(String message) {
        if (FOnSuccess.method.code != null) {
            FOnSuccess.invoke(this, message);
        }

        // Uses the same exclusions as doError, so one per-file success during a managed removal
        // does not end the whole synchronous request early.
        if (getSynchronousMode() && (FSyncRequest.fpcOrdinal() != 6) && (FSyncRequest.fpcOrdinal() != 15) && (!((FSyncRequest.fpcOrdinal() == 10) && (FRemovalManager != null)))) {
            FLastSyncError = 0;
            FLastSyncComment = message;
            FSyncRequestComplete = FSyncRequest;
        }
    }

    protected final void doCloseConnection() {
        FActive = false;
        if (FOnCloseConnection.method.code != null) {
            FOnCloseConnection.invoke(this);
        }

        // Pending transfers are cleared after OnCloseConnection runs, so handlers can still
        // inspect them.
        clearTransfers();
        if (getSynchronousMode()) {
            FLastSyncError = 0;
            FLastSyncComment = "";
            FSyncRequestComplete = FSyncRequest;
        }
    }

    final void pushRequest(TSBSftpRequestInfo reqInfo) {
        FRequests.add_2(reqInfo);
    }

    /**
     * Removes every entry with the given id, and if there are duplicates the last match is
     * returned. Removing inside the forward loop shifts later items down, so the item right after
     * a match is skipped. The result is null when no id matches.
     */
    final void popRequest(int id, TSBSftpRequestInfo[] retVal) {
        retVal[0] = null;

        retVal[0] = null;

        for(int i = 0; FRequests.getCount() > i; i++) {
            if (((TSBSftpRequestInfo) FRequests.getItem(i)).Id == id) {
                retVal[0] = (TSBSftpRequestInfo) FRequests.getItem(i);
                FRequests.remove((TSBSftpRequestInfo) FRequests.getItem(i));
            }
        }
    }

    final void intPushOpenRequest(TSBSftpOpenRequestInfo oreqInfo) {
        FOpenRequests.add_2(oreqInfo);
    }

    /**
     * Open requests are served first in, first out. The result is null when the queue is empty.
     */
    final void intPopOpenRequest(TSBSftpOpenRequestInfo[] retVal) {
        retVal[0] = null;

        if (FOpenRequests.getCount() <= 0) {
            retVal[0] = null;
        } else {
            retVal[0] = (TSBSftpOpenRequestInfo) FOpenRequests.getItem(0);
            FOpenRequests.removeAt(0);
        }
    }

    final void pushOpenRequest(int modes) {
        TSBSftpOpenRequestInfo info = new TSBSftpOpenRequestInfo();

        info.Modes = modes;
        intPushOpenRequest(info);
    }

    /**
     * The popped info object is freed here, so only its mode flags survive. An empty queue gives
     * mode 0.
     */
    final void popOpenRequest(int[] modes) {
        TSBSftpOpenRequestInfo[] intermediate = new TSBSftpOpenRequestInfo[] {null};

        intPopOpenRequest(intermediate);
        if (intermediate[0] == null) {
            modes[0] = 0;
        } else {
            modes[0] = intermediate[0].Modes;
            Object[] infoRef = {intermediate[0]};
            SBUtils.freeAndNil(infoRef);
            intermediate[0] = (TSBSftpOpenRequestInfo) infoRef[0];
        }
    }

    /**
     * Handles are compared by content rather than by reference, because the server returns handles
     * as byte strings.
     */
    final boolean isTextHandle(byte[] handle) {
        boolean result = false;

        result = false;
        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns a clone, so changing the result does not alter the stored cache. An unknown handle
     * gives an empty array.
     */
    final byte[] getCacheForTextHandle(byte[] handle) {
        byte[] result = new byte[0];

        result = obnorix.Base.SBUtils.emptyArray();
        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                result = SBBufferUtils.cloneArray(((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Cache);
                return result;
            }
        }

        return result;
    }

    /**
     * Stores a clone of the given cache. An unknown handle is silently ignored, which also holds
     * for the other setters below.
     */
    final void setCacheForTextHandle(byte[] handle, byte[] cache) {
        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Cache = SBBufferUtils.cloneArray(cache);
                break;
            }
        }

    }

    final void setDecodedCacheForTextHandle(byte[] handle, byte[] cache) {
        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).DecodedCache = SBBufferUtils.cloneArray(cache);
                break;
            }
        }

    }

    /**
     * An unknown handle gives an offset of 0.
     */
    final long getRealOffsetForTextHandle(byte[] handle) {
        long result = 0L;

        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                result = ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).RealOffset;
                break;
            }
        }

        return result;
    }

    final void setRealOffsetForTextHandle(byte[] handle, long offset) {
        for(int i = 0; FTextHandles.getCount() > i; i++) {
            if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).Handle)) {
                ((TSBSftpTextHandleInfo) FTextHandles.getItem(i)).RealOffset = offset;
                break;
            }
        }

    }

    public final void setExtendedProperties(obnorix.SFTPCommon.TElSftpExtendedProperties value) {
        FExtendedProperties.assign(value);
    }

    public final void setSftpBufferSize(int value) {
        // The size changes only while inactive and only to values above 65535, so a live session's
        // buffers are never resized. Smaller values are ignored without any error. For example,
        // 32768 is rejected while 262144 is accepted.
        if ( (FSftpBufferSize != value) && !getActive() && (value > 65535) ) {
            FSftpBufferSize = value;
            // Both the in and out buffers are resized to the same new length, so they stay equal
            // to FSftpBufferSize.
            FInBuffer =
                (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[value], false, true);
            FOutBuffer =
                (byte[]) system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[FSftpBufferSize], false,
                true);
        }
    }


    protected byte[] FLastSyncHandle;
    protected TElSftpOperation FSyncRequestComplete;
    protected boolean FSynchronousMode;
    protected TElCustomSSHTunnel FTunnel;
    protected TElSSHTunnelConnection FTunnelConnection;
    protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();

    protected int FLastSyncError;
    protected String FLastSyncComment;
    protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();
    protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
    protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();
    protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
    protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    /**
     * Defaults to 128 KiB, which is 131072 bytes.
     */
    protected int FSftpBufferSize = 131072;
    protected byte[] FOutBuffer;
    protected byte[] FInBuffer;
    protected ArrayList FRequests;
    protected ArrayList FOpenRequests;

    protected ArrayList FSFTPExt;
    protected boolean FActive;
    protected TElSftpExtendedProperties FExtendedProperties;
    protected TElSftpRemovalManager FRemovalManager;
    protected TSBOperationErrorHandling FOperationErrorHandling;
    protected TElSftpOperation FSyncRequest;


}
