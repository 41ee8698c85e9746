package obnorix.SFTPClient;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TSBSftpAbsolutePathEvent;
import obnorix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpDirectoryListingEvent;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;
import obnorix.SFTPCommon.TSBSftpFileHashEvent;
import obnorix.SFTPCommon.TSBSftpFileOpenEvent;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SFTPCommon.TSBSftpSuccessEvent;
import obnorix.SFTPCommon.TSBSftpTransferCompletedEvent;
import obnorix.SFTPCommon.TSBSftpVersionSelectEvent;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElSftpClient extends TSBBaseObject {
    protected byte[] FDataSpool;
    protected int FInBufferIndex;
    protected String FLastSyncComment;
    protected int FLastSyncError;
    protected int FSFTPVersion;
    protected TElSftpOperation FSyncRequestComplete;
    protected boolean FSynchronousMode;
    protected TElCustomSSHTunnel FTunnel;
    protected TElSSHTunnelConnection FTunnelConnection;
    protected short FVersion;
    protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
    protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();
    protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
    protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();
    protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
    protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();
    protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
    protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
    protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
    protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
    protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
    protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
    protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
    protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
    protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
    protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
    protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
    protected int FSftpBufferSize = 131072;
    protected byte[] FOutBuffer;
    protected byte[] FInBuffer;
    protected ArrayList FRequests;
    protected ArrayList FOpenRequests;
    protected ArrayList FTextHandles;
    protected int FCurrentID;
    protected ArrayList FSFTPExt;
    protected short FVersions;
    protected boolean FActive;
    protected boolean FUseUTF8;
    protected boolean FUseUTF8OnV3;
    protected String FRemoteCharset;
    protected TElSftpExtendedProperties FExtendedProperties;
    protected short FSelectedVersion;
    protected int FUploadBlockSize;
    protected int FDownloadBlockSize;
    protected int FPipelineLength;
    protected boolean FAutoAdjustTransferBlock;
    protected boolean FOpenSSHServer;
    protected boolean FFSecureServer;
    protected boolean FWSFTPServer5OrHigher;
    protected boolean FSSHDServer;
    protected boolean FChaseHPServer;
    protected boolean FGoAnywhere6Server;
    protected boolean FSBB3Compatible;
    protected TElSftpRemovalManager FRemovalManager;
    protected byte[] FLocalNewLineConvention;
    protected byte[] FNewLineConvention;
    protected TSBOperationErrorHandling FOperationErrorHandling;
    protected int FLastReadCount;
    protected TElSftpOperation FSyncRequest;

    // Replaces oldLine with newLine in pending + input; a trailing partial match of oldLine is kept in remainder.
    final void convertNewLine(byte[] oldLine, byte[] newLine, byte[] pending, byte[] input, int inputOffset, int inputLength, byte[][] output, byte[][] remainder) {
        byte[] oldLineBytes = oldLine;
        byte[] newLineBytes = newLine;
        byte[] buffer = new byte[0];

        try {
            int oldLength;
            if (oldLine != null) {
                oldLength = oldLine.length;
            } else {
                oldLength = 0;
            }

            int newLength;
            if (newLine != null) {
                newLength = newLine.length;
            } else {
                newLength = 0;
            }

            if (oldLength == 0) {
                oldLineBytes = TByteArrayConst.assign(SBConstants.CRLFByteArray);
                oldLength = 2;
            }

            if (newLength == 0) {
                newLineBytes = TByteArrayConst.assign(SBConstants.CRLFByteArray);
                newLength = 2;
            }

            // Pending bytes left over from the previous call go first, so that a separator split
            // across two calls is matched as a whole.
            buffer = SBBufferUtils.cloneArray(pending);
            int pendingLength;
            if (buffer != null) {
                pendingLength = buffer.length;
            } else {
                pendingLength = 0;
            }

            int totalLength = pendingLength + inputLength;
            buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[totalLength], false, true);
            SBBufferUtils.sbMove(input, inputOffset, buffer, pendingLength, inputLength);
            // Output is sized for the worst case, where every byte of oldLine expands into
            // newLine. For example, 10 bytes with a 1-byte oldLine and a 2-byte newLine give
            // max(10, 10*2/1) = 20. When newLine is shorter, the max keeps at least totalLength.
            // The array is trimmed to writePos at the end.
            output[0] = (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[(int) SBUtils.max((long) totalLength, (long) (totalLength * newLength / oldLength))], false, true);

            int readPos = 0;
            int writePos = 0;

            // The loop only runs while a full oldLength window still fits at readPos. For example,
            // with totalLength 7 and oldLength 2 it runs while readPos is at most 6. Bytes past
            // the last full window are handled by the tail step below.
            while (totalLength - oldLength + 1 > readPos) {
                if (!SBBufferUtils.compareMem(buffer, readPos, oldLineBytes, 0, oldLength)) {
                    output[0][writePos] = (byte) (buffer[readPos] & 0xff);
                    writePos++;
                    readPos++;
                } else {
                    SBBufferUtils.sbMove(newLineBytes, 0, output[0], writePos, newLength);
                    writePos += newLength;
                    readPos += oldLength;
                }
            }

            // Bytes left after the main loop are shorter than oldLine. They can only be the start
            // of a separator that continues in the next input.
            int tailLength = totalLength - readPos;
            remainder[0] = new byte[0];

            if (tailLength > 0) {
                int last = tailLength - 1;
                if (last >= 0) {
                    int k = -1;
                    do {
                        k++;
                        int pos = readPos + k;
                        int rest = tailLength - k;
                        // This compares the suffix starting at pos with the first rest bytes of
                        // oldLine. The first position that matches moves the whole suffix into
                        // remainder instead of output. For example, with oldLine CRLF and input
                        // ending in CR, that CR is held back. It is then passed as pending next
                        // time, so a CR followed by LF in the next call still becomes one newLine.
                        if (SBBufferUtils.compareMem(buffer, pos, oldLineBytes, 0, rest)) {
                            byte[] tail = (byte[]) system.fpc_setlength_dynarr_generic(remainder[0], new byte[rest], false, true);
                            remainder[0] = tail;
                            SBBufferUtils.sbMove(buffer, pos, tail, 0, tail != null ? tail.length : 0);
                            break;
                        }

                        // A tail byte that cannot begin a separator is copied to the output
                        // unchanged.
                        output[0][writePos] = (byte) (buffer[pos] & 0xff);
                        writePos++;
                    } while (last > k);
                }
            }

            output[0] = (byte[]) system.fpc_setlength_dynarr_generic(output[0], new byte[writePos], false, true);
        } finally {
            // The finally block releases the working buffer even if a copy or allocation above
            // throws. output and remainder belong to the caller and are not touched here.
            byte[][] holder = new byte[1][];
            system.fpc_initialize_array_dynarr(holder, 0);
            holder[0] = buffer;
            SBUtils.releaseArray(holder);
            byte[] released = holder[0];
        }
    }

    /**
     * Returns the client to its initial state. Buffers are reallocated at FSftpBufferSize (131072
     * unless changed), so a new size takes effect here.
     */
    protected final void reset() {
        this.FOutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(this.FOutBuffer, new byte[this.FSftpBufferSize], false, true);
        this.FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(this.FInBuffer, new byte[this.FSftpBufferSize], false, true);

        // Each request info is freed before FRequests is cleared. Clearing first would drop the
        // references without freeing the items.
        int lastRequest = this.FRequests.getCount() - 1;
        int extPos = -1;
        if (lastRequest >= 0) {
            int requestPos = -1;
            do {
                requestPos++;
                Object[] holder = new Object[]{(TSBSftpRequestInfo) this.FRequests.getItem(requestPos)};
                SBUtils.freeAndNil(holder);
                TSBSftpRequestInfo info = (TSBSftpRequestInfo) holder[0];
            } while (lastRequest > requestPos);
        }

        this.FRequests.clear();
        // Extension attribute objects are owned by FSFTPExt and are freed individually for the
        // same reason.
        int lastExt = this.FSFTPExt.getCount() - 1;
        if (lastExt >= 0) {
            do {
                extPos++;
                ((TSBSftpExtendedAttribute) this.FSFTPExt.getItem(extPos)).Free();
            } while (lastExt > extPos);
        }

        this.FSFTPExt.clear();
        // The removal manager is freed and the field is set to nil through freeAndNil. A later
        // reset then sees null and skips it.
        TElSftpRemovalManager manager = this.FRemovalManager;
        if (manager != null) {
            Object[] holder = new Object[]{manager};
            SBUtils.freeAndNil(holder);
            this.FRemovalManager = (TElSftpRemovalManager) holder[0];
        }

        this.FOpenRequests.clear();
        this.FTextHandles.clear();
        this.FCurrentID = 0;
        // Negotiated state restarts at version 1 and with all server-specific flags cleared.
        // Detection of the server type has to happen again on the next session.
        this.FSelectedVersion = 1;
        this.FOpenSSHServer = false;
        this.FFSecureServer = false;
        this.FWSFTPServer5OrHigher = false;
        this.FSSHDServer = false;
        this.FChaseHPServer = false;
        this.FGoAnywhere6Server = false;
        this.FLastReadCount = 0;
        this.FInBufferIndex = 0;
        // The partially parsed inbound data and its read index are dropped together, so parsing
        // never resumes in the middle of the old stream.
        this.FDataSpool = new byte[0];
        this.clearTransfers();
        this.FLastSyncError = 0;
        this.FLastSyncComment = "";
        // Pointing the completion marker at the sync request itself makes the sync state read as
        // completed after a reset.
        this.FSyncRequestComplete = this.FSyncRequest;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The client counts as active only while the flag is set and a tunnel connection exists.
     * Setting either one alone does not make it active.
     */
    public final boolean getActive() {
        return this.FActive && this.FTunnelConnection != null;
    }

    public boolean getAutoAdjustTransferBlock() {
        return this.FAutoAdjustTransferBlock;
    }

    public int getDownloadBlockSize() {
        return this.FDownloadBlockSize;
    }

    public TElSftpExtendedProperties getExtendedProperties() {
        return this.FExtendedProperties;
    }

    public int getLastReadCount() {
        return this.FLastReadCount;
    }

    public String getLastSyncComment() {
        return this.FLastSyncComment;
    }

    public int getLastSyncError() {
        return this.FLastSyncError;
    }

    public byte[] getLocalNewLineConvention() {
        return this.FLocalNewLineConvention;
    }

    /**
     * All event getters return a deep copy. Changing the returned object does not change the
     * handler stored in the client, so use the matching setter to apply a change.
     */
    public TSBSftpMessageLoopEvent getMessageLoop() {
        TSBSftpMessageLoopEvent event = new TSBSftpMessageLoopEvent();
        this.FMessageLoop.fpcDeepCopy(event);
        return event;
    }

    public byte[] getNewLineConvention() {
        return this.FNewLineConvention;
    }

    public TSBSftpAbsolutePathEvent getOnAbsolutePath() {
        TSBSftpAbsolutePathEvent event = new TSBSftpAbsolutePathEvent();
        this.FOnAbsolutePath.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpAvailableSpaceEvent getOnAvailableSpace() {
        TSBSftpAvailableSpaceEvent event = new TSBSftpAvailableSpaceEvent();
        this.FOnAvailableSpace.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() {
        TSBSftpBlockTransferPreparedEvent event = new TSBSftpBlockTransferPreparedEvent();
        this.FOnBlockTransferPrepared.fpcDeepCopy(event);
        return event;
    }

    public TNotifyEvent getOnCloseConnection() {
        TNotifyEvent event = new TNotifyEvent();
        this.FOnCloseConnection.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpDataEvent getOnData() {
        TSBSftpDataEvent event = new TSBSftpDataEvent();
        this.FOnData.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpDirectoryListingEvent getOnDirectoryListing() {
        TSBSftpDirectoryListingEvent event = new TSBSftpDirectoryListingEvent();
        this.FOnDirectoryListing.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpErrorEvent getOnError() {
        TSBSftpErrorEvent event = new TSBSftpErrorEvent();
        this.FOnError.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpDataEvent getOnExtendedReply() {
        TSBSftpDataEvent event = new TSBSftpDataEvent();
        this.FOnExtendedReply.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpFileAttributesEvent getOnFileAttributes() {
        TSBSftpFileAttributesEvent event = new TSBSftpFileAttributesEvent();
        this.FOnFileAttributes.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpFileHashEvent getOnFileHash() {
        TSBSftpFileHashEvent event = new TSBSftpFileHashEvent();
        this.FOnFileHash.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpNameEvent getOnName() {
        TSBSftpNameEvent event = new TSBSftpNameEvent();
        this.FOnName.fpcDeepCopy(event);
        return event;
    }

    public TNotifyEvent getOnOpenConnection() {
        TNotifyEvent event = new TNotifyEvent();
        this.FOnOpenConnection.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpFileOpenEvent getOnOpenFile() {
        TSBSftpFileOpenEvent event = new TSBSftpFileOpenEvent();
        this.FOnOpenFile.fpcDeepCopy(event);
        return event;
    }

    public TSBProgressEvent getOnProgress() {
        TSBProgressEvent event = new TSBProgressEvent();
        this.FOnProgress.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpStatvfsEvent getOnStatVFS() {
        TSBSftpStatvfsEvent event = new TSBSftpStatvfsEvent();
        this.FOnStatVFS.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpSuccessEvent getOnSuccess() {
        TSBSftpSuccessEvent event = new TSBSftpSuccessEvent();
        this.FOnSuccess.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpTransferCompletedEvent getOnTransferCompleted() {
        TSBSftpTransferCompletedEvent event = new TSBSftpTransferCompletedEvent();
        this.FOnTransferCompleted.fpcDeepCopy(event);
        return event;
    }

    public TSBSftpVersionSelectEvent getOnVersionSelect() {
        TSBSftpVersionSelectEvent event = new TSBSftpVersionSelectEvent();
        this.FOnVersionSelect.fpcDeepCopy(event);
        return event;
    }

    public TSBOperationErrorHandling getOperationErrorHandling() {
        TSBOperationErrorHandling oehTryAllItems = TSBOperationErrorHandling.oehTryAllItems;
        return this.FOperationErrorHandling;
    }

    public int getPipelineLength() {
        return this.FPipelineLength;
    }

    public String getRemoteCharset() {
        return this.FRemoteCharset;
    }

    public boolean getSBB3Compatible() {
        return this.FSBB3Compatible;
    }

    public int getSftpBufferSize() {
        return this.FSftpBufferSize;
    }

    public boolean getSynchronousMode() {
        return this.FSynchronousMode;
    }

    public final TElCustomSSHTunnel getTunnel() {
        return this.FTunnel;
    }

    public int getUploadBlockSize() {
        return this.FUploadBlockSize;
    }

    public boolean getUseUTF8() {
        return this.FUseUTF8;
    }

    public boolean getUseUTF8OnV3() {
        return this.FUseUTF8OnV3;
    }

    public short getVersion() {
        return this.FVersion;
    }

    public short getVersions() {
        return this.FVersions;
    }

    public void setAutoAdjustTransferBlock(boolean value) {
        this.FAutoAdjustTransferBlock = value;
    }

    public void setDownloadBlockSize(int value) {
        this.FDownloadBlockSize = value;
    }

    /**
     * The array is stored by reference. Later changes the caller makes to it are seen by the
     * client.
     */
    public void setLocalNewLineConvention(byte[] value) {
        this.FLocalNewLineConvention = value;
    }

    public final void setNewLineConvention(byte[] value) {
        // unsigned comparison: only applied while the SFTP version is at most 3
        if ((this.FSFTPVersion ^ Integer.MIN_VALUE) <= -2147483645) {
            this.FNewLineConvention = value;
        }
    }

    /**
     * All event setters copy the given handler into the client's own field. Later changes to the
     * caller's object have no effect, and a null argument throws NullPointerException.
     */
    public void setOnAbsolutePath(TSBSftpAbsolutePathEvent event) {
        event.fpcDeepCopy(this.FOnAbsolutePath);
    }

    public void setOnAvailableSpace(TSBSftpAvailableSpaceEvent event) {
        event.fpcDeepCopy(this.FOnAvailableSpace);
    }

    public void setOnBlockTransferPrepared(TSBSftpBlockTransferPreparedEvent event) {
        event.fpcDeepCopy(this.FOnBlockTransferPrepared);
    }

    public void setOnCloseConnection(TNotifyEvent event) {
        event.fpcDeepCopy(this.FOnCloseConnection);
    }

    public void setOnData(TSBSftpDataEvent event) {
        event.fpcDeepCopy(this.FOnData);
    }

    public void setOnDirectoryListing(TSBSftpDirectoryListingEvent event) {
        event.fpcDeepCopy(this.FOnDirectoryListing);
    }

    public void setOnError(TSBSftpErrorEvent event) {
        event.fpcDeepCopy(this.FOnError);
    }

    public void setOnExtendedReply(TSBSftpDataEvent event) {
        event.fpcDeepCopy(this.FOnExtendedReply);
    }

    public void setOnFileAttributes(TSBSftpFileAttributesEvent event) {
        event.fpcDeepCopy(this.FOnFileAttributes);
    }

    public void setOnFileHash(TSBSftpFileHashEvent event) {
        event.fpcDeepCopy(this.FOnFileHash);
    }

    public void setOnName(TSBSftpNameEvent event) {
        event.fpcDeepCopy(this.FOnName);
    }

    public void setOnOpenConnection(TNotifyEvent event) {
        event.fpcDeepCopy(this.FOnOpenConnection);
    }

    public void setOnOpenFile(TSBSftpFileOpenEvent event) {
        event.fpcDeepCopy(this.FOnOpenFile);
    }

    public void setOnProgress(TSBProgressEvent event) {
        event.fpcDeepCopy(this.FOnProgress);
    }

    public void setOnStatVFS(TSBSftpStatvfsEvent event) {
        event.fpcDeepCopy(this.FOnStatVFS);
    }

    public void setOnSuccess(TSBSftpSuccessEvent event) {
        event.fpcDeepCopy(this.FOnSuccess);
    }

    public void setOnTransferCompleted(TSBSftpTransferCompletedEvent event) {
        event.fpcDeepCopy(this.FOnTransferCompleted);
    }

    public void setOnVersionSelect(TSBSftpVersionSelectEvent event) {
        event.fpcDeepCopy(this.FOnVersionSelect);
    }

    public void setOperationErrorHandling(TSBOperationErrorHandling value) {
        this.FOperationErrorHandling = value;
    }

    public void setPipelineLength(int value) {
        this.FPipelineLength = value;
    }

    public void setSBB3Compatible(boolean value) {
        this.FSBB3Compatible = value;
    }

    public final void setSynchronousMode(boolean value) {
        this.FSynchronousMode = value;
    }

    public void setUploadBlockSize(int value) {
        this.FUploadBlockSize = value;
    }

    public void setUseUTF8(boolean value) {
        this.FUseUTF8 = value;
    }

    public void setUseUTF8OnV3(boolean value) {
        this.FUseUTF8OnV3 = value;
    }

    public void setVersions(short value) {
        this.FVersions = value;
    }
}
