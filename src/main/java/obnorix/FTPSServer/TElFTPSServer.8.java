package obnorix.FTPSServer;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElFTPSServer extends TSBBaseObject
{
	protected boolean FAuthenticated;

	protected boolean FCurrentASCIIMode;
	protected boolean FListInProgress;
	protected boolean FReplySent;

	protected long FTransferSize;
    protected boolean FTransferSizeKnown;

    protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();

    protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();

    protected TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest = new TSBFTPSServerFileRequestEvent();

    protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();

    protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();

    protected boolean FDownloadInProgress;
    protected boolean FUploadInProgress;
    protected TElFTPSServerFileInfo FTemporaryFileInfo;

	protected long FAllocateSize;


    protected void processCommandMlsd(String cmdParams)
    {
        TSBBoolean success = new TSBBoolean();
        TSBString param = new TSBString();
        TSBInteger errorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", "Param: " + cmdParams);
        }

        // Replies to unauthenticated sessions carry an empty parameter so the rejected argument is
        // not echoed back.
        if (!FAuthenticated) {
            sendCommandReply("MLSD", "", 530);
            return;
        }
        // Only one data transfer may run at a time; a second command is refused with 550 instead
        // of disturbing the active one.
        if ((getTransferInProgress())) {
            sendCommandReply("MLSD", cmdParams, 550);
            return;
        }
        // Both handlers are required, since a listing needs the directory request and then one
        // item request per entry; without either, MLSD is refused before anything is opened.
        if ((FOnFileListRequest.method.code == null) || (FOnFileListItemRequest.method.code == null)) {
            sendCommandReply("MLSD", cmdParams, 550);
            return;
        }
        TSBBoolean.assign(false).fpcDeepCopy(success);
        TSBString.assign(cmdParams).fpcDeepCopy(param);
        // default error code, kept unless the handler clears it
        TSBInteger.assign(104448).fpcDeepCopy(errorCode);
        FOnFileListRequest.invoke(this, param, errorCode);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd",
                    "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));
        }
        if (TSBInteger.not_equal(errorCode,  0)) {
            sendCommandReply("MLSD", cmdParams, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            return;
        }
        doDataConnectionNeeded(success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd",
                    "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        }
        // Unlike RETR and STOR, a failed data connection here returns without calling
        // abortTransfer.
        if (!TSBBoolean.assign(success)) {
            return;
        }
        // Cleared so the completion reply is still sent when the data transfer ends.
        FReplySent = false;
        // Reset after the check; the flag is not read again in this method.
        TSBBoolean.assign(false).fpcDeepCopy(success);
        prepareTransfer();
        // Listings are always sent in binary mode, whatever TYPE the client chose.
        FCurrentASCIIMode = false;
        FDownloadInProgress = true;
        // Marks this download as a directory listing rather than a file, so the transfer side
        // feeds it from the item request handler.
        FListInProgress = true;
    }

    protected void processCommandRetr(String cmdParams)
    {
        TSBInteger errorCode = new TSBInteger();
        TSBBoolean success = new TSBBoolean();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "Param: " + cmdParams);
        }

        if (!FAuthenticated) {
            sendCommandReply("RETR", "", 530);
            return;
        }
        if ((getTransferInProgress())) {
            sendCommandReply("RETR", cmdParams, 550);
            return;
        }
        // Requests only the attributes selected by this mask before doFileInfoNeeded fills
        // FTemporaryFileInfo.
        FTemporaryFileInfo.setIncludedAttributes(1);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo Name: " + FTemporaryFileInfo.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo Size: " + SBStrUtils.intToStr(FTemporaryFileInfo.getSize()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo UnixPermissions: " + SBStrUtils.intToStr(FTemporaryFileInfo.getUnixPermissions()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo FileType: " + SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo CreationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getCreationDate()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo ModificationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getModificationDate()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo Owner: " + FTemporaryFileInfo.getOwner());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo Group: " + FTemporaryFileInfo.getGroup());
        }
        // Fills FTemporaryFileInfo for the requested path; its size is read after the data
        // connection opens to set the transfer length.
        doFileInfoNeeded(cmdParams, FTemporaryFileInfo, errorCode);
        // The default error code is set only after doFileInfoNeeded, so whatever that call wrote
        // into errorCode is overwritten; with no retrieve handler assigned, RETR is always
        // refused.
        TSBInteger.assign(104448).fpcDeepCopy(errorCode);
        if (FOnFileRetrieveRequest.method.code != null) {
            FOnFileRetrieveRequest.invoke(this, cmdParams, errorCode);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));
        }
        if (TSBInteger.not_equal(errorCode,  0)) {
            sendCommandReply("RETR", cmdParams, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            return;
        }
        doDataConnectionNeeded(success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        }
        if (!TSBBoolean.assign(success)) {
            // The file was already accepted by the handler, so a failed data connection must abort
            // the pending transfer.
            abortTransfer();
            return;
        }
        // Cleared before prepareTransfer so the final reply for this transfer is sent once it
        // finishes.
        FReplySent = false;
        prepareTransfer();
        // a negative size means the file size is unknown
        if (FTemporaryFileInfo.getSize() < 0L) {
            FTransferSizeKnown = false;
        }
        else {
            FTransferSizeKnown = true;
        }
        if (!FTransferSizeKnown) {
            FTransferSize = 0L;
        }
        else {
            FTransferSize = FTemporaryFileInfo.getSize();
        }
        FDownloadInProgress = true;
    }

    protected void processCommandAllo(String cmdParams)
    {
        TSBBoolean success = new TSBBoolean();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo", "Param: " + cmdParams);
        }

        if (!FAuthenticated) {
            sendCommandReply("ALLO", "", 530);
            return;
        }
        if ((getTransferInProgress())) {
            sendCommandReply("ALLO", cmdParams, 550);
            return;
        }
        // strToInt64Def returns -1 on unparsable input, so a literal "-1" argument is also
        // rejected with 501; other negative numbers pass through to the allocate handler.
        long size = SBStrUtils.strToInt64Def(cmdParams, -1L);
        if (size == -1L) {
            sendCommandReply("ALLO", cmdParams, 501);
            return;
        }
        // Allocation is accepted by default; only an assigned handler can refuse it, which yields
        // 452.
        TSBBoolean.assign(true).fpcDeepCopy(success);
        if (FOnFileAllocate.method.code != null) {
            FOnFileAllocate.invoke(this, size,  success);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo",
                    "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        }
        if (TSBBoolean.not(success)) {
            sendCommandReply("ALLO", cmdParams, 452);
            return;
        }
        // Stored only after the handler accepts, so a refused ALLO keeps the previous value.
        FAllocateSize = size;
        sendCommandReply("ALLO", cmdParams, 200);
    }

    protected void processCommandStor(String cmdParams)
    {
        TSBBoolean success = new TSBBoolean();
        TSBInteger errorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", "Param: " + cmdParams);
        }

        if (!FAuthenticated) {
            sendCommandReply("STOR", "", 530);
            return;
        }
        if ((getTransferInProgress())) {
            sendCommandReply("STOR", cmdParams, 550);
            return;
        }
        TSBBoolean.assign(false).fpcDeepCopy(success);
        // With no store handler assigned the code stays non-zero, so STOR is always refused; a
        // handler must explicitly clear it to 0 to allow the upload.
        TSBInteger.assign(104448).fpcDeepCopy(errorCode);
        if (FOnFileStoreRequest.method.code != null) {
            FOnFileStoreRequest.invoke(this, cmdParams, errorCode);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor",
                    "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));
        }
        if (TSBInteger.not_equal(errorCode,  0)) {
            sendCommandReply("STOR", cmdParams, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            return;
        }
        doDataConnectionNeeded(success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor",
                    "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        }
        if (!TSBBoolean.assign(success)) {
            // Aborts the upload the store handler had accepted, since no data channel could be
            // opened.
            abortTransfer();
            return;
        }
        FReplySent = false;
        prepareTransfer();
        // A size announced by an earlier ALLO becomes the expected upload size; zero or less
        // leaves FTransferSize as set by prepareTransfer.
        if (FAllocateSize > 0L) {
            FTransferSize = FAllocateSize;
        }
        FUploadInProgress = true;
    }

}
