package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;

/**
 * Per-session thread that holds one file transfer and one directory listing at a time. The restart
 * offset set by a client applies to the next retrieve or store only.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {
    // Restart offset for the next transfer.
    protected long FRestartAt;

    // Directory-listing state.
    protected boolean FListStarted;
    protected int FListAction;
    protected int FDirListIndex;
    protected TElVFSEntryInformationList FDirList;
    protected TElVFSEntryInformation FDirListEntry;

    // Currently open file transfer (upload/download/append).
    protected TObject FOpenedFile;
    protected int FFileAction;
    protected int FCurrOpType;
    protected String FCurrOpFilename;
    protected boolean FAppend;

    // Event fields.
    protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
    protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
    protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
    protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
    protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
    protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
    protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
    protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
    protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
    protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();

    protected TElCustomFileSystemAdapter FFileSystemAdapter;

    /**
     * A file action of 3 from the before-event ends the call with its own code and no state
     * change, and the result event does not fire. Action 2 hands the data to FOnFileRetrieve. Any
     * other action opens the file through the adapter.
     */
    protected final void handleFTPSServerFileRetrieveRequest(TObject sender, String path, TSBInteger errorCode) {
        TSBInteger fileAction = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileRetrieveRequest", "Path: " + (path == null ? "" : path));
        // Action 1 is used when no before-event handler is assigned.
        TSBInteger.assign(1).fpcDeepCopy(fileAction);
        if (FOnBeforeFileRetrieve.method.code != null) {
            FOnBeforeFileRetrieve.invoke(this, path, FRestartAt, fileAction);
            if (TSBInteger.equal(fileAction, 3)) {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }
        // This preset code remains the result when the local path is empty or an exception is
        // swallowed below.
        TSBInteger.assign(104448).fpcDeepCopy(errorCode);
        FFileAction = TSBInteger.assign(fileAction);
        FCurrOpType = 1;
        FCurrOpFilename = path;
        if (TSBInteger.equal(fileAction, 2)) {
            if (FOnFileRetrieve.method.code != null) {
                FOnFileRetrieve.invoke(this, path, FRestartAt, errorCode);
                if (TSBInteger.equal(errorCode, 0)) {
                    // A bare object marks the transfer as open, because abort checks FOpenedFile
                    // for null. With action 2, abort never passes this object to the adapter.
                    FOpenedFile = new TObject();
                    FRestartAt = 0;
                }
            } else {
                TSBInteger.assign(103474).fpcDeepCopy(errorCode);
            }
        } else {
            String localPath = localPathForPath(appendToCurrentDirectory(path));
            if (localPath != null && localPath.length() > 0) {
                try {
                    TElVFSOutputFileHandle fileHandle = new TElVFSOutputFileHandle();
                    TSBInteger.assign(FFileSystemAdapter.fileOpen(localPath, 1, TSBFileShareMode.ssmDenyWrite, fileHandle)).fpcDeepCopy(errorCode);
                    if (TSBInteger.equal(errorCode, 0)) {
                        FOpenedFile = fileHandle.Handle;
                        // The seek happens only when the offset is below the file size. An offset
                        // at or past the end causes no seek.
                        if (FRestartAt > 0) {
                            if (FFileSystemAdapter.fileGetSize(FOpenedFile) > FRestartAt) {
                                FFileSystemAdapter.fileSeek(FOpenedFile, FRestartAt, TSBFileSeekOrigin.sfsoBegin);
                            }
                        }
                        // The offset is cleared only after a successful open, so after a failed
                        // open it carries over to the next request.
                        FRestartAt = 0;
                    }
                } catch (Exception exc) {
                    if (SBBaseClasses.defaultExceptionHandler(exc, ""))
                        throw exc;
                }
            }
        }
        if (FOnFileRetrieveResult.method.code != null)
            FOnFileRetrieveResult.invoke(this, path, errorCode);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileRetrieveRequest", "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));
    }

    protected final void handleFTPSServerAbortTransfer(TObject sender) {
        TSBInteger errorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerAbortTransfer", "ListStarted: " + SBUtils.sbBoolToStr(FListStarted));
        FRestartAt = 0;
        if (FOpenedFile != null) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            // Adapter-opened files are closed here. Event-driven transfers (action 2) are finished
            // through FOnTransferCompleted instead.
            if (FFileAction != 2) {
                FFileSystemAdapter.fileClose(FOpenedFile);
                FOpenedFile = null;
            } else {
                // FOpenedFile is cleared before the event, so an exception below still leaves no
                // transfer marked open.
                FOpenedFile = null;
                if (FOnTransferCompleted.method.code != null) {
                    FOnTransferCompleted.invoke(this, errorCode);
                } else
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                // A nonzero code throws, which skips the result event and the listing cleanup
                // below.
                if (TSBInteger.not_equal(errorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Close operation failed due to error %d", TSBInteger.assign(errorCode));
            }
            if (FOnTransferCompletedResult.method.code != null) {
                FOnTransferCompletedResult.invoke(this);
            }
        }
        if (FListStarted) {
            if (FListAction != 2) {
                if (FDirListEntry != null) {
                    {
                        // freeAndNil takes an array so that it can nil the slot. The field is then
                        // read back from it.
                        Object[] entryHolder = {FDirListEntry};
                        SBUtils.freeAndNil(entryHolder);
                        FDirListEntry = (TElVFSEntryInformation) entryHolder[0];
                    }
                } else {
                    {
                        Object[] listHolder = {FDirList};
                        SBUtils.freeAndNil(listHolder);
                        FDirList = (TElVFSEntryInformationList) listHolder[0];
                    }
                }
                FListStarted = false;
                FDirListIndex = 0;
            } else {
                TSBInteger.assign(0).fpcDeepCopy(errorCode);
                // The flag is cleared before the close event, so a failing close does not leave
                // the listing marked as started.
                FListStarted = false;
                if (FOnFileListClose.method.code != null) {
                    FOnFileListClose.invoke(this, errorCode);
                } else
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                if (TSBInteger.not_equal(errorCode, 0))
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Close operation failed due to error %d", TSBInteger.assign(errorCode));
            }
        }
    }

    /**
     * Any pending restart offset is dropped. With no handler assigned, allocation is always
     * allowed.
     */
    protected final void handleFTPSServerFileAllocate(TObject sender, long size, TSBBoolean allow) {
        FRestartAt = 0;
        if (FOnFileAllocate.method.code != null) {
            FOnFileAllocate.invoke(this, size, allow);
        } else
            TSBBoolean.assign(true).fpcDeepCopy(allow);
    }

    /**
     * Follows the same action rules as retrieve. FAppend is passed to both events so that handlers
     * can tell an append from a plain store.
     */
    protected final void handleFTPSServerFileStoreRequest(TObject sender, String path, TSBInteger errorCode) {
        TSBInteger fileAction = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileStoreRequest", "Path: " + (path == null ? "" : path));
        TSBInteger.assign(1).fpcDeepCopy(fileAction);
        if (FOnBeforeFileStore.method.code != null) {
            FOnBeforeFileStore.invoke(this, path, FRestartAt, FAppend, fileAction);
            if (TSBInteger.equal(fileAction, 3)) {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }
        // When this returns true, no transfer state is changed and errorCode keeps its current
        // value. The result event still fires.
        if (!checkReadOnly(errorCode)) {
            TSBInteger.assign(104448).fpcDeepCopy(errorCode);
            FFileAction = TSBInteger.assign(fileAction);
            FCurrOpType = 2;
            FCurrOpFilename = path;
            if (TSBInteger.equal(fileAction, 2)) {
                if (FOnFileStore.method.code != null) {
                    FOnFileStore.invoke(this, path, FRestartAt, FAppend, errorCode);
                    if (TSBInteger.equal(errorCode, 0)) {
                        FOpenedFile = new TObject();
                        FRestartAt = 0;
                    }
                } else {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
            } else {
                String localPath = localPathForPath(appendToCurrentDirectory(path));
                if (localPath != null && localPath.length() > 0) {
                    try {
                        int fileOpenMode;
                        TElVFSOutputFileHandle fileHandle = new TElVFSOutputFileHandle();
                        // Files that do not exist yet always open in one mode. Existing files open
                        // in a different mode when appending or resuming than when being
                        // overwritten.
                        if (!FFileSystemAdapter.fileExists(localPath)) {
                            TSBInteger.assign(FFileSystemAdapter.fileOpen(localPath, 4, TSBFileShareMode.ssmExclusive, fileHandle)).fpcDeepCopy(errorCode);
                        } else {
                            if (FAppend || FRestartAt != 0)
                                fileOpenMode = 2;
                            else
                                fileOpenMode = 18;
                            TSBInteger.assign(FFileSystemAdapter.fileOpen(localPath, fileOpenMode, TSBFileShareMode.ssmExclusive, fileHandle)).fpcDeepCopy(errorCode);
                        }
                        FOpenedFile = fileHandle.Handle;
                        if (TSBInteger.equal(errorCode, 0)) {
                            // Suppose the file size is 1000. An offset of 400 seeks to 400, while
                            // an offset of 1500 (or an empty file) seeks to the end. An offset of
                            // 0 on a non-empty file seeks to 0.
                            if (FFileSystemAdapter.fileGetSize(FOpenedFile) <= FRestartAt)
                                FFileSystemAdapter.fileSeek(FOpenedFile, 0, TSBFileSeekOrigin.sfsoEnd);
                            else
                                FFileSystemAdapter.fileSeek(FOpenedFile, FRestartAt, TSBFileSeekOrigin.sfsoBegin);
                            FRestartAt = 0;
                        }
                    } catch (Exception exc) {
                        // A swallowed exception resets the result to the preset code.
                        if (SBBaseClasses.defaultExceptionHandler(exc, ""))
                            throw exc;
                        else
                            TSBInteger.assign(104448).fpcDeepCopy(errorCode);
                    }
                }
            }
        }
        if (FOnFileStoreResult.method.code != null)
            FOnFileStoreResult.invoke(this, path, errorCode);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileStoreRequest", "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));
    }

    protected final void handleFTPSServerFileAppendRequest(TObject sender, String path, TSBInteger errorCode) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileAppendRequest", "Path: " + (path == null ? "" : path));
        // Append ignores any restart offset and reuses the store path with FAppend set.
        FRestartAt = 0;
        FAppend = true;
        try {
            handleFTPSServerFileStoreRequest(sender, path, errorCode);
            if (TSBInteger.equal(errorCode, 0)) {
                // Because FRestartAt is 0, the store path leaves an existing 1000-byte file at
                // position 0. This seek moves it to 1000. Event-driven transfers get no seek here.
                if (FFileAction == 1)
                    FFileSystemAdapter.fileSeek(FOpenedFile, 0, TSBFileSeekOrigin.sfsoEnd);
            }
        } finally {
            // FAppend is reset even on an exception, so a later store is not treated as an append.
            FAppend = false;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileAppendRequest", "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));
    }
}
