package obnorix.FTPSServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElFTPSServer extends TSBBaseObject {

    protected boolean FAuthenticated;
    protected boolean FListInProgress;
    protected long FTransferProgress;
    protected long FTransferSize;
    protected boolean FTransferSizeKnown;
    protected TNotifyEvent FOnTransferCompleted = new TNotifyEvent();
    protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();
    protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
    protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
    protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();
    protected TSBFTPSServerInformationRequestEvent FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();
    protected int FDataInSpoolLen;
    protected int FDataOutSpoolLen;
    protected int FDataInSSLSpoolLen;
    protected int FDataOutSSLSpoolLen;
    protected int FTransferSpoolLen;
    protected String FLastCommand;
    protected String FLastTransferCommand;
    protected boolean FDownloadInProgress;
    protected boolean FUploadInProgress;
    protected int FMLSDFileAttributes;
    protected TElFTPSServerFileInfo FTemporaryFileInfo;
    protected TElFTPSServerMessageTable FMessageTable;
    protected long FAllocateSize;

    /**
     * STAT has three forms: without an argument it returns the handler's server status as 200; for
     * a non-directory it returns one list line as 213; for a directory it returns the listing as
     * 212. Handler error codes pass through vfsCodeToFTPCode.
     */
    protected void processCommandStat(String param) {
        TSBInteger errorCode = new TSBInteger();
        TSBString status = new TSBString();
        TSBString message = new TSBString();
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "Param: ", param);
            SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "FTPSServer",
                    "SBFTPSServer",
                    "TElFTPSServer",
                    "ProcessCommandStat",
                    text[0]
            );
        }

        // STAT before authentication gets 530 whatever its argument, so no handler is called and
        // no path is looked up.
        if (!FAuthenticated) {
            sendCommandReply("STAT", "", 530);
        } else if ((param == null ? 0 : param.length()) == 0) {
            TSBString.assign("").fpcDeepCopy(status);
            if (FOnStatusRequest.method.code != null) {
                FOnStatusRequest.invoke(this, status);
            }
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(
                        TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(),
                        "FTPSServer",
                        "SBFTPSServer",
                        "TElFTPSServer",
                        "ProcessCommandStat",
                        TSBString.assign(TSBString.plus("Status: ", status))
                );
            }
            // An empty status, whether no handler is assigned or the handler returned nothing, is
            // reported as 450 and not as an empty 200 reply.
            if (SBStrUtils.sbLength(status) <= 0) {
                sendCommandReply("STAT", param, 450);
            } else {
                TSBString.assign(FMessageTable.getMessage(200, "STAT")).fpcDeepCopy(message);
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                    SBDumper.Dumper.writeString(
                            TSBDumperDetailLevel.ddlDebug,
                            getInternalObjectID(),
                            "FTPSServer",
                            "SBFTPSServer",
                            "TElFTPSServer",
                            "ProcessCommandStat",
                            TSBString.assign(TSBString.plus("Msg: ", message))
                    );
                }
                // %param% is substituted before %status%, so status text that happens to contain
                // "%param%" is left as it is. Swapping the two lines would let handler output be
                // rewritten.
                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%param%", param)).fpcDeepCopy(message);
                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%status%", TSBString.assign(status))).fpcDeepCopy(message);
                sendReply(200, TSBString.assign(message), "STAT", false);
            }
        } else {
            // The attribute set is applied before the lookup so the file-info handler knows which
            // fields to fill; the check below needs the file-type attribute (4) among them.
            FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
            doFileInfoNeeded(param, FTemporaryFileInfo, errorCode);
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(
                        TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(),
                        "FTPSServer",
                        "SBFTPSServer",
                        "TElFTPSServer",
                        "ProcessCommandStat",
                        "ErrorCode: " + SBStrUtils.intToStr(errorCode.value)
                );
                SBDumper.Dumper.writeString(
                        TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(),
                        "FTPSServer",
                        "SBFTPSServer",
                        "TElFTPSServer",
                        "ProcessCommandStat",
                        "TemporaryFileInfo included FileType attribute: " + SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(4))
                );
                SBDumper.Dumper.writeString(
                        TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(),
                        "FTPSServer",
                        "SBFTPSServer",
                        "TElFTPSServer",
                        "ProcessCommandStat",
                        "TemporaryFileInfo FileType: " + SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal())
                );
            }
            if (TSBInteger.not_equal(errorCode, 0)) {
                sendCommandReply("STAT", param, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            } else if (!FTemporaryFileInfo.attributeIncluded(4)) {
                sendCommandReply("STAT", param, 450);
            } else {
                // Type ordinal 1 is sent down the listing path and every other type gets a single
                // list line, so an unset or unknown type falls to the single-line reply, not the
                // listing.
                if (FTemporaryFileInfo.getFileType().fpcOrdinal() != 1) {
                    TSBString.assign(listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(status);
                    TSBString.assign(FMessageTable.getMessage(213, "STAT")).fpcDeepCopy(message);
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        SBDumper.Dumper.writeString(
                                TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(),
                                "FTPSServer",
                                "SBFTPSServer",
                                "TElFTPSServer",
                                "ProcessCommandStat",
                                TSBString.assign(TSBString.plus("Status: ", status))
                        );
                        SBDumper.Dumper.writeString(
                                TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(),
                                "FTPSServer",
                                "SBFTPSServer",
                                "TElFTPSServer",
                                "ProcessCommandStat",
                                TSBString.assign(TSBString.plus("Msg: ", message))
                        );
                    }
                    TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%param%", param)).fpcDeepCopy(message);
                    TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%status%", TSBString.assign(status))).fpcDeepCopy(message);
                    sendReply(213, TSBString.assign(message), "STAT", false);
                } else if ((FOnFileListRequest.method.code != null) && (FOnFileListItemRequest.method.code != null)) {
                    TSBString.assign(param).fpcDeepCopy(message);
                    // The code is preset non-zero before the directory request, so a handler that
                    // returns without writing it makes STAT fail with an error reply rather than
                    // list an unopened directory.
                    TSBInteger.assign(104448).fpcDeepCopy(errorCode);
                    FOnFileListRequest.invoke(this, message, errorCode);
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        SBDumper.Dumper.writeString(
                                TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(),
                                "FTPSServer",
                                "SBFTPSServer",
                                "TElFTPSServer",
                                "ProcessCommandStat",
                                "ErrorCode: " + SBStrUtils.intToStr(errorCode.value)
                        );
                    }
                    if (TSBInteger.not_equal(errorCode, 0)) {
                        sendCommandReply("STAT", param, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
                    } else {
                        TSBString.assign("").fpcDeepCopy(status);
                        // Collect list lines until the item handler reports a non-zero code
                        do {
                            // Included attributes are reset before every item because the same
                            // FTemporaryFileInfo is reused across calls, and attributes from the
                            // last item must not carry into the next.
                            FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
                            FOnFileListItemRequest.invoke(this, FTemporaryFileInfo, errorCode);
                            if (TSBInteger.equal(errorCode, 0)) {
                                // Only items returned with a zero code are appended. If the first
                                // item already returns non-zero, status stays empty and the 212
                                // reply carries an empty %status%.
                                TSBString.plus(status, listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(status);
                            }
                        } while (!TSBInteger.not_equal(errorCode, 0));
                        TSBString.assign(FMessageTable.getMessage(212, "STAT")).fpcDeepCopy(message);
                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                            SBDumper.Dumper.writeString(
                                    TSBDumperDetailLevel.ddlDebug,
                                    getInternalObjectID(),
                                    "FTPSServer",
                                    "SBFTPSServer",
                                    "TElFTPSServer",
                                    "ProcessCommandStat",
                                    TSBString.assign(TSBString.plus("Msg: ", message))
                            );
                        }
                        TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%param%", param)).fpcDeepCopy(message);
                        TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%status%", TSBString.assign(status))).fpcDeepCopy(message);
                        sendReply(212, TSBString.assign(message), "STAT", false);
                    }
                } else {
                    sendCommandReply("STAT", param, 450);
                }
            }
        }
    }

    protected void processCommandNoop(String param) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "Param: ", param);
            SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "FTPSServer",
                    "SBFTPSServer",
                    "TElFTPSServer",
                    "ProcessCommandNoop",
                    text[0]
            );
        }
        sendCommandReply("NOOP", param, 200);
    }

    protected void processCommandQuit(String param) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "Param: ", param);
            SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "FTPSServer",
                    "SBFTPSServer",
                    "TElFTPSServer",
                    "ProcessCommandQuit",
                    text[0]
            );
        }
        // QUIT takes no argument: any argument gets 500 and the session stays open. The 221 reply
        // is sent before close() so the client receives it before the connection drops.
        if ((param != null ? param.length() : 0) <= 0) {
            sendCommandReply("QUIT", param, 221);
            close();
        } else {
            sendCommandReply("QUIT", param, 500);
        }
    }

    /**
     * Calls the abort handler first, while transfer state is still intact, then resets all spool
     * lengths, progress flags and size counters so the next data command starts clean.
     */
    protected final void abortTransfer() {
        if (FOnAbortTransfer.method.code != null) {
            FOnAbortTransfer.invoke(this);
        }
        // Buffered data in both directions and both layers, plain and SSL, is dropped as well as
        // the flags, so nothing left over from an aborted transfer is sent or read later.
        FTransferSpoolLen = 0;
        FDataInSpoolLen = 0;
        FDataInSSLSpoolLen = 0;
        FDataOutSpoolLen = 0;
        FDataOutSSLSpoolLen = 0;
        FDownloadInProgress = false;
        FUploadInProgress = false;
        FListInProgress = false;
        FTransferSizeKnown = false;
        FTransferSize = 0;
        FAllocateSize = 0;
        FTransferProgress = 0;
    }

    /**
     * Sends the 226 or 250 completion reply that matches the last transfer command and clears only
     * the flags that command set. The completion handler runs before the reply is sent.
     */
    protected final void transferCompleted() {
        if (FOnTransferCompleted.method.code != null) {
            FOnTransferCompleted.invoke(this);
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "LastTransferCommand: ", FLastTransferCommand);
            SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "FTPSServer",
                    "SBFTPSServer",
                    "TElFTPSServer",
                    "TransferCompleted",
                    text[0]
            );
        }
        // The three listing commands clear both the download and list flags because a listing is
        // sent as a download, and they also raise the file-list-completed event after the reply.
        if (SBStrUtils.compareStr(FLastTransferCommand, "LIST") == 0) {
            FDownloadInProgress = false;
            FListInProgress = false;
            sendCommandReply("LIST", "", 226);
            if (FOnFileListCompleted.method.code != null) {
                FOnFileListCompleted.invoke(this);
            }
        } else if (SBStrUtils.compareStr(FLastTransferCommand, "NLST") == 0) {
            FDownloadInProgress = false;
            FListInProgress = false;
            sendCommandReply("NLST", "", 226);
            if (FOnFileListCompleted.method.code != null) {
                FOnFileListCompleted.invoke(this);
            }
        } else if (SBStrUtils.compareStr(FLastTransferCommand, "MLSD") == 0) {
            FDownloadInProgress = false;
            FListInProgress = false;
            sendCommandReply("MLSD", "", 226);
            if (FOnFileListCompleted.method.code != null) {
                FOnFileListCompleted.invoke(this);
            }
        } else if (SBStrUtils.compareStr(FLastTransferCommand, "RETR") == 0) {
            // RETR clears only the download flag and STOR only the upload flag, so the other flags
            // keep their values.
            FDownloadInProgress = false;
            sendCommandReply("RETR", "", 226);
        } else if (SBStrUtils.compareStr(FLastTransferCommand, "STOR") == 0) {
            FUploadInProgress = false;
            sendCommandReply("STOR", "", 226);
        } else {
            FUploadInProgress = false;
            FDownloadInProgress = false;
            FListInProgress = false;
            sendCommandReply(FLastCommand, "", 250);
        }
        // The allocation size is reset on every completion so a size set for one upload is not
        // applied to the next.
        FAllocateSize = 0;
    }
}
