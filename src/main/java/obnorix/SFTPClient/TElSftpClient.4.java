package obnorix.SFTPClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpReadRequestEvent;
import obnorix.SFTPCommon.TSBSftpRemovalRequestEvent;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SFTPCommon.TSBSftpWriteRequestEvent;

public class TElSftpClient extends TSBBaseObject {

    //events
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent() ;

    protected TElSharedResource FTransferCS;
    protected ArrayList FTransfers;

    protected byte[] FDataSpool;
    // These fields control the transfer settings.
    protected int FDownloadBlockSize;
    protected int FUploadBlockSize;
    protected int FPipelineLength;
    protected boolean FAutoAdjustTransferBlock;
    protected long FReceivedSize;
    protected int FLastReadCount;
    protected boolean FOpenSSHServer;
    protected boolean FWSFTPServer5OrHigher;
    protected boolean FWinSSHDServer;
    protected boolean FSshlibGlobalscapeServer;
    protected boolean FTitanMFTServer;
    protected boolean FChaseHPServer;
    protected boolean FModSftpServer;
    protected boolean FCrushFTPSSHDServer;
    protected boolean FGoAnywhere6Server;
    protected boolean FSSHDServer;
    protected boolean FPlainSshlibServer;
    protected boolean FFSecureServer;
    protected boolean FMaverickServer;

    protected TSBOperationErrorHandling FOperationErrorHandling;

    protected TElSftpOperation FSyncRequest;
    protected TElSftpOperation FSyncRequestComplete;
    protected int FLastSyncError;
    protected String FLastSyncComment;

    /**
     * Requires synchronous mode. Otherwise it throws with code -1 before anything is sent.
     */
    public final void copyRemoteDataSync(byte[]  srcHandle, long srcOffset, byte[]  dstHandle, long dstOffset, long size) {
        if (!getSynchronousMode()) {
            throw new EElSFTPError( -1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        // Sync wrappers turn a false result into an exception carrying the error code and comment
        // recorded during the call.
        FLastSyncError = 0;
        if (!copyRemoteData(srcHandle, srcOffset, dstHandle, dstOffset, size)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }

    }

    public final boolean requestTempFolder() {
        // The extension is sent with an empty payload. The folder arrives through the extension
        // reply, not through this return value.
        return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER), SBUtils.emptyArray());
    }

    public final void requestTempFolderSync() {
        if (!getSynchronousMode()) {
            throw new EElSFTPError( -1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        if (!requestTempFolder()) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }

    }

    /**
     * Like requestTempFolder, this sends an extension request with no payload, and the result
     * comes back through the reply handling.
     */
    public final boolean makeTempFolder() {
        return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER), SBUtils.emptyArray());
    }

    public final void makeTempFolderSync() {
        if (!getSynchronousMode()) {
            throw new EElSFTPError( -1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        if (!makeTempFolder()) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }

    }

    /**
     * Picks the block size and the number of parallel requests for a transfer. Fixed settings are
     * used unless auto-adjust is on; otherwise the values depend on the detected server flags.
     * Both outputs are written through the passed holders.
     */
    public final void getEffectiveBlockSize(TSBSftpTransferDirection  direction, boolean  textMode, TSBInteger  blockSize, TSBInteger  transferLength) {
        switch (direction.fpcOrdinal()) {
            case 0: // download
                if (!FAutoAdjustTransferBlock) {
                    TSBInteger.assign(FDownloadBlockSize).fpcDeepCopy(blockSize);
                    TSBInteger.assign(FPipelineLength).fpcDeepCopy(transferLength);
                } else if (FWinSSHDServer) {
                    TSBInteger.assign(16384).fpcDeepCopy(blockSize);
                    TSBInteger.assign(4).fpcDeepCopy(transferLength);
                } else if (FWSFTPServer5OrHigher || FSSHDServer || FModSftpServer || FTitanMFTServer || FChaseHPServer || FGoAnywhere6Server) {
                    TSBInteger.assign(16384).fpcDeepCopy(blockSize);
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else {
                    TSBInteger.assign(8192).fpcDeepCopy(blockSize);
                    TSBInteger.assign(32).fpcDeepCopy(transferLength);
                }

                // Text transfers always use a single request at a time
                if (textMode || TSBInteger.lower(transferLength, 1)) {
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                }
                // A zero download block size, for example from FDownloadBlockSize left at 0, falls
                // back to 8192.
                if (TSBInteger.equal(blockSize, 0)) {
                    TSBInteger.assign(8192).fpcDeepCopy(blockSize);
                }
                break;
            case 1: // upload
                if (!FAutoAdjustTransferBlock) {
                    TSBInteger.assign(FUploadBlockSize).fpcDeepCopy(blockSize);
                    TSBInteger.assign(FPipelineLength).fpcDeepCopy(transferLength);
                } else if (FOpenSSHServer || FWinSSHDServer || FSshlibGlobalscapeServer || FPlainSshlibServer) {
                    // This ChaseHP check is reached only when one of the four flags above is also
                    // set; a ChaseHP server alone is handled further down.
                    if (FChaseHPServer) {
                        TSBInteger.assign(16384).fpcDeepCopy(blockSize);
                    } else if (FSshlibGlobalscapeServer || FPlainSshlibServer) {
                        TSBInteger.assign(32768).fpcDeepCopy(blockSize);
                    } else {
                        TSBInteger.assign(SBSftp.G_DefOutboundBlockSize).fpcDeepCopy(blockSize);
                    }

                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else if (FFSecureServer || FSSHDServer || FTitanMFTServer || FGoAnywhere6Server) {
                    TSBInteger.assign(32768).fpcDeepCopy(blockSize);
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else if (FChaseHPServer) {
                    TSBInteger.assign(16384).fpcDeepCopy(blockSize);
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else if (FModSftpServer) {
                    TSBInteger.assign(6144).fpcDeepCopy(blockSize);
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else if (FMaverickServer) {
                    TSBInteger.assign(32768).fpcDeepCopy(blockSize);
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                } else {
                    if (FCrushFTPSSHDServer) {
                        TSBInteger.assign(65536).fpcDeepCopy(blockSize);
                        TSBInteger.assign(2).fpcDeepCopy(transferLength);
                    } else {
                        TSBInteger.assign(SBSftp.G_DefOutboundBlockSize).fpcDeepCopy(blockSize);
                        TSBInteger.assign(4).fpcDeepCopy(transferLength);
                    }

                }

                // Auto-adjusted text uploads use 16K blocks
                if (FAutoAdjustTransferBlock && textMode) {
                    TSBInteger.assign(16384).fpcDeepCopy(blockSize);
                }

                if (textMode || TSBInteger.lower(transferLength, 1)) {
                    TSBInteger.assign(1).fpcDeepCopy(transferLength);
                }
                // A zero upload block size falls back to 32256, the same value the default branch
                // uses for unknown directions.
                if (TSBInteger.equal(blockSize, 0)) {
                    TSBInteger.assign(32256).fpcDeepCopy(blockSize);
                }
                break;
            // Any direction other than download or upload gets one 32256-byte request at a time.
            default:
                TSBInteger.assign(32256).fpcDeepCopy(blockSize);
                TSBInteger.assign(1).fpcDeepCopy(transferLength);
        }
    }

    /**
     * Prepares a transfer job and adds it to the list of transfers.
     *
     * @param handle          File handle.
     * @param streamSize      Position in the remote file where the transfer starts.
     * @param stream          Holder of the buffer for the transferred data.
     * @param streamOffset    Offset in the provided buffer.
     * @param streamMaxSize   Maximal count of bytes to transfer.
     * @param direction       Transfer direction.
     * @return the prepared transfer manager.
     */
    final TElSftpTransferManager prepareTransfer( byte[]  handle,  long streamSize, byte[] [] stream, int streamOffset, int streamMaxSize,  TSBSftpTransferDirection  direction)  {
        TElSftpTransferManager  result;
        TSBInteger blockSize = new TSBInteger();
        TSBInteger transferLength = new TSBInteger() ;
        boolean textMode;
        textMode = isTextHandle(handle);
        // The data spool is emptied so leftovers from an earlier transfer are not mixed into this
        // one.
        FDataSpool =  new byte[0];
        // These start values are overwritten by getEffectiveBlockSize on every direction path,
        // including the default branch.
        TSBInteger.assign(0).fpcDeepCopy(blockSize);
        TSBInteger.assign(1).fpcDeepCopy(transferLength);
        getEffectiveBlockSize(direction, textMode, blockSize, transferLength);
        // A handler may change the block size and pipeline length. Text mode and values below 1
        // are then forced back to a single request, so a handler cannot pipeline text transfers.
        if (FOnBlockTransferPrepared.method.code != null) {
            FOnBlockTransferPrepared.invoke(this, streamSize, streamMaxSize, direction, textMode, blockSize, transferLength);
            if (textMode || TSBInteger.lower(transferLength, 1))
                TSBInteger.assign(1).fpcDeepCopy(transferLength);
        }

        byte[] [] stream1 = new byte [1] [];
        system.fpc_initialize_array_dynarr(stream1, 0);
        stream1[0] = stream[0];
        // The manager receives copies of the block size and pipeline length, so later changes to
        // the local holders do not affect it.
        result = new TElSftpTransferManager(handle, streamSize, stream1, streamOffset, streamMaxSize, TSBInteger.assign(blockSize), TSBInteger.assign(transferLength), direction, textMode);
        stream[0] = stream1[0];
        result.setOnData(new TSBSftpDataEvent (this, "handleTransferManagerData", new Class[] {TObject.class, byte[].class}));
        result.setOnReadRequest(new TSBSftpReadRequestEvent(this, "handleTransferManagerReadRequest", new Class[] {TObject.class, byte[].class, long.class, int.class}));
        result.setOnWriteRequest(new TSBSftpWriteRequestEvent(this, "handleTransferManagerWriteRequest", new Class[] {TObject.class, byte[].class, byte[].class, int.class, long.class, int.class, boolean.class}));
        result.setOnFinish(new TNotifyEvent(this, "handleTransferManagerFinish", new Class[] {TObject.class}));
        result.setOnProgress(new TSBProgressEvent(this, "handleTransferManagerProgress", new Class[] {TObject.class, long.class, long.class, TSBBoolean.class}));
        // Only text handles get the ASCII data handler. Binary transfers never raise that event.
        if (textMode) {
            result.setOnASCIIData(new TSBSftpDataEvent(this, "handleTransferManagerASCIIData", new Class[] {TObject.class, byte[].class}));
        }

        // Every prepared transfer is kept in FTransfers. Removal from the list is not done here.
        FTransfers.add_2(result);


        return result;
    }

    /**
     * Builds a removal manager for the listed paths. The only thing tuned here is how many removal
     * requests may be outstanding at once.
     */
    final TElSftpRemovalManager prepareRemoval(TElStringList path) {
        TElSftpRemovalManager  result;
        int pc;

        if (!FAutoAdjustTransferBlock) {
            pc = FPipelineLength;
        } else if (FOpenSSHServer && !FChaseHPServer || !FFSecureServer && !FChaseHPServer && !FGoAnywhere6Server) {
            pc = 8;
        } else {
            pc = 1;
        }

        // With error-handling mode ordinal 1, removals always go one at a time, whatever the
        // pipeline setting.
        if (FOperationErrorHandling.fpcOrdinal() == 1)
            pc = 1;

        result = new TElSftpRemovalManager(path, pc);
        result.setOnRemovalRequest(new TSBSftpRemovalRequestEvent (this, "handleRemovalManagerRemovalRequest", new Class[] {TObject.class, String.class}));
        result.setOnFinish(new TNotifyEvent (this, "handleRemovalManagerFinish", new Class[] {TObject.class}));
        result.setOnProgress(new TSBProgressEvent (this, "handleRemovalManagerProgress", new Class[] {TObject.class, long.class, long.class, TSBBoolean.class}));

        return result;
    }

    /**
     * Returns a copy of the decoded cache of the given text handle, or an empty array
     * if the handle is not registered as a text handle.
     */
    public static final byte[] readDecodedCache(ReadState state, byte[] handle) {
        // The search compares handle contents, not references, so an equal byte array from another
        // source still finds the entry.
        byte[] result = SBUtils.emptyArray();
        int last = state.owner.FTextHandles.getCount() - 1;
        for (int index = 0; index <= last; index++) {
            TSBSftpTextHandleInfo info = (TSBSftpTextHandleInfo) state.owner.FTextHandles.getItem(index);
            if (SBBufferUtils.compareContent(handle, info.Handle)) {
                // A clone is returned, so trimming it in read() does not change the stored cache
                // until setDecodedCacheForTextHandle is called.
                return SBBufferUtils.cloneArray(info.DecodedCache);
            }
        }
        return result;
    }

    /**
     * Reads a block of data from a remote file.
     *
     * @param handle Handle of the remote file to read the data from.
     * @param offset Offset in the remote file, where data should be read.
     * @param buffer Buffer to read data to.
     * @param bufferOffset Offset in the buffer, where the data should be read.
     * @param count Count of bytes to read from the file.
     * @returns Count of bytes actually read from the file, or -1 in case of an error.
     */
    public final int read( byte[]  handle,  long offset,  byte[]  buffer, int bufferOffset, int count) {
        int result;

        ReadState state = new ReadState();
        byte[]  Data =  new byte[0];

        //localvar
        TElSftpTransferManager xfr=null;


        state.owner = this;

        try {
            state.owner.FReceivedSize = 0;
            state.owner.FLastReadCount = 0;

            // Let's also check the general state of the component
            if (!state.owner.getActive()) {
                state.owner.doError(6, "SFTP component not connected");
                result = -1;
                return result;
            }

            byte[][] bufferHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferHolder, 0);
            bufferHolder[0] = buffer;
            // The buffer travels in a one-slot holder so the transfer manager can replace it; the
            // caller's array is read back from the slot afterwards, and the copy of decoded text
            // goes into that array.
            xfr = state.owner.prepareTransfer(handle, offset, bufferHolder, bufferOffset, count, TSBSftpTransferDirection.tdDownload) ;
            byte[] target = bufferHolder[0];
            if (state.owner.getSynchronousMode())
                state.owner.FSyncRequest= TElSftpOperation.soRead;

            // The transfer runs while the transfer resource is held for writing, so other transfer
            // work cannot run at the same time. The finally block releases it even if run()
            // throws.
            state.owner.FTransferCS.waitToWrite();
            try{
                xfr.run();
            } finally {
                state.owner.FTransferCS.done();
            }

            // In asynchronous mode, this method normally ends here.
            if (state.owner.getSynchronousMode()) {
                // This waits until the completion handler records the same operation as
                // FSyncRequest. If the message loop reports failure, the wait ends early and the
                // result is whatever FReceivedSize holds at that point.
                while (state.owner.FSyncRequest != state.owner.FSyncRequestComplete) {
                    if (!state.owner.getMessageLoop().invoke()) {
                        break;
                    }

                    SBThreading.sleep(0);
                }
                // Both markers go back to soNone so the next synchronous call does not see this
                // operation as already complete.
                state.owner.FSyncRequest = TElSftpOperation.soNone;
                state.owner.FSyncRequestComplete = TElSftpOperation.soNone;
                // FLastReadCount keeps the raw received byte count, even for text handles, where
                // the returned count comes from the decoded cache instead.
                state.owner.FLastReadCount =  (int) (state.owner.FReceivedSize);
                if (!state.owner.isTextHandle(handle)) {
                    result = (int) (state.owner.FReceivedSize);
                } else {
                    Data = readDecodedCache(state, handle);

                    // For text handles the result is capped by the caller's count. For example,
                    // with 100 decoded bytes and count 40, this returns 40 and keeps 60 for the
                    // next read.
                    state.owner.FReceivedSize = SBUtils.min((long) count, (long) (Data != null ? Data.length : 0));

                    result = (int) (state.owner.FReceivedSize);
                    // With no buffer to copy into, the decoded data is dropped rather than kept,
                    // so a later read on this handle starts with an empty cache.
                    if ((target != null ? target.length : 0) == 0) {
                        state.owner.setDecodedCacheForTextHandle(handle, SBUtils.emptyArray());
                    } else {
                        // Copy the decoded data into the caller's buffer
                        SBBufferUtils.sbMove(Data, 0, target, bufferOffset, (int) (state.owner.FReceivedSize));

                        // Move the rest of the decoded data to the beginning
                        SBBufferUtils.sbMove(Data, (int) (state.owner.FReceivedSize), Data, 0, (int) ((Data != null ? Data.length : 0) - state.owner.FReceivedSize));
                        Data = (byte[]) system.fpc_setlength_dynarr_generic(Data, new byte[(int) ((Data != null ? Data.length : 0) - state.owner.FReceivedSize)], false, true);

                        // Keep the remaining data for the next read
                        state.owner.setDecodedCacheForTextHandle(handle, Data);
                    }
                }


                // An empty read is an error when the last error code, taken as unsigned, is 2 or above
                if ((result == 0) && (Integer.compareUnsigned(state.owner.FLastSyncError, 2) >= 0)) {
                    result = -1;
                }
                return result;
            } else {
                // In asynchronous mode the data arrives later through events, so 0 here only means
                // the request was started.
                result = 0;
            }



            return result;
        } finally {
            { byte[][] _F_tmp_1 = new byte [1][]; _F_tmp_1[0] = Data; SBUtils.releaseArray( _F_tmp_1);Data=_F_tmp_1[0]; }
            
        }
    }

    /**
     * Reads a block of data from a remote file.
     *
     * @param handle Handle of the remote file to read the data from.
     * @param offset Offset in the remote file, where data should be read.
     * @param count Count of bytes to read from the file.
     * @returns True if no critical error occured; false otherwise.
     */
    public final boolean read( byte[]  handle,  long offset, int count)
    {
        // Without a buffer, the data is only delivered through events. True means no error was
        // reported, which in asynchronous mode is always the case once the client is active.
        return read(handle, offset,  null, 0, count) >= 0;
    }

    /**
     * Reads a block of data from a remote file.
     *
     * This method synchronously performs the operation equivalent to Read().
     *
     * @param handle Handle of the remote file to read the data from.
     * @param offset Offset in the remote file, where data should be read.
     * @param buffer Buffer to read data to.
     * @param bufferOffset Offset in the buffer, where the data should be read.
     * @param count Count of bytes to read from the file.
     * @returns Count of bytes actually read from the file, or -1 in case of an error.
     */
    public final int readSync( byte[]  handle,  long offset,  byte[]  buffer, int bufferOffset, int count)
    {
        int result;
        if (!getSynchronousMode()) {
            throw new EElSFTPError( -1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        // The error is cleared first so an exception carries the code recorded by this call, not
        // one left from an earlier operation.
        FLastSyncError = 0;
        result = read(handle, offset, buffer, bufferOffset, count);
        if (result < 0) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }

        return result;
    }

    /**
     * Reads a block of data from a remote file.
     *
     * This method synchronously performs the operation equivalent to Read().
     *
     * @param handle Handle of the remote file to read the data from.
     * @param offset Offset in the remote file, where data should be read.
     * @param count Count of bytes to read from the file.
     * @returns Count of bytes actually read from the file, or -1 in case of an error.
     */
    public final int readSync( byte[]  handle,  long offset, int count)
    {
        int result;
        if (!getSynchronousMode()) {
            throw new EElSFTPError( -1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        result = read(handle, offset,  null, 0, count);
        if (result < 0) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }

        return result;
    }

}
