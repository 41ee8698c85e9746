package obnorix.FTPSServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

public class TElFTPSServer extends TSBBaseObject {

    protected boolean FAuthenticated;
    
    protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
    protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
    protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();
    protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();
    protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();
    
    protected String FRenameFrom;
    protected boolean FWasRNFR;
    protected int FSecurityOptions;
    protected int FMLSDFileAttributes;
    
    protected TElFTPSServerFileInfo FTemporaryFileInfo;
    
    protected TElFTPSServerMessageTable FMessageTable;

    protected void processCommandDele(String arg) {
        TSBInteger errorCode = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele", "Param: " + (arg == null ? "" : arg));

        // Unauthenticated sessions get 530 before the argument is even checked, so an empty
        // argument from them still yields 530, not 501.
        if (!(FAuthenticated)) {
            sendCommandReply("DELE", "", 530);
        }
        else
            if ((arg == null ? 0 : arg.length()) != 0) {
                // The error code starts non-zero, so with no handler attached the request fails
                // and the reply code comes from vfsCodeToFTPCode, never 250.
                TSBInteger.assign(104448).fpcDeepCopy(errorCode);
                if (FOnFileRemoveRequest.method.code != null)
                    FOnFileRemoveRequest.invoke(this, arg, errorCode);

                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele", "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));

                // Zero from the handler means success; any other value is mapped to an FTP reply
                // code.
                if (!(TSBInteger.not_equal(errorCode, 0))) {
                    sendCommandReply("DELE", arg, 250);
                }
                else {
                    sendCommandReply("DELE", arg, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
                }
            }
            else
                sendCommandReply("DELE", "", 501);
    }

    protected void processCommandRnfr(String arg) {
        TSBInteger errorCode = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", "Param: " + (arg == null ? "" : arg));

        if (!(FAuthenticated)) {
            sendCommandReply("RNFR", "", 530);
        }
        else
            if ((arg == null ? 0 : arg.length()) != 0) {
                // Same non-zero default as DELE: without a handler the source is treated as not
                // found and no rename is armed.
                TSBInteger.assign(104448).fpcDeepCopy(errorCode);
                if (FOnFileInfoNeeded.method.code != null) {
                    // Only the attribute selected by 4 is requested, since RNFR just needs to know
                    // the entry exists.
                    FTemporaryFileInfo.setIncludedAttributes(4);
                    FOnFileInfoNeeded.invoke(this, arg, FTemporaryFileInfo, errorCode);
                }

                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));

                if (!(TSBInteger.not_equal(errorCode, 0))) {
                    // Only a successful RNFR arms the following RNTO; a failed one leaves any
                    // earlier pending rename state untouched.
                    FWasRNFR = true;
                    FRenameFrom = arg;
                    sendCommandReply("RNFR", arg, 350);
                }
                else {
                    sendCommandReply("RNFR", arg, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
                }
            }
            else
                sendCommandReply("RNFR", "", 501);
    }

    protected void processCommandRnto(String arg) {
        TSBInteger errorCode = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", "Param: " + (arg == null ? "" : arg));

        if (!(FAuthenticated)) {
            sendCommandReply("RNTO", "", 530);
        }
        else
            if ((arg == null ? 0 : arg.length()) != 0) {
                if (!(FWasRNFR)) {
                    sendCommandReply("RNTO", "", 503);
                }
                else {
                    // Rename is only attempted after a successful RNFR; the source name comes from
                    // FRenameFrom, not from this command's argument.
                    TSBInteger.assign(104448).fpcDeepCopy(errorCode);
                    if (FOnFileRenameRequest.method.code != null)
                        FOnFileRenameRequest.invoke(this, FRenameFrom, arg, errorCode);

                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));

                    if (!(TSBInteger.not_equal(errorCode, 0))) {
                        sendCommandReply("RNTO", arg, 250);
                    }
                    else {
                        sendCommandReply("RNTO", arg, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
                    }

                    // The pending rename is cleared whether the rename succeeded or failed, so
                    // every RNTO needs a fresh RNFR before it.
                    FWasRNFR = false;
                    FRenameFrom = "";
                }
            }
            else
                sendCommandReply("RNTO", "", 501);
    }

    protected void processCommandFeat(String arg) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandFeat", "Param: " + (arg == null ? "" : arg));

        // FEAT takes no argument; any argument is rejected with 501.
        if ((arg == null ? 0 : arg.length()) > 0)
            sendCommandReply("FEAT", "", 501);
        else {
            String s = FMessageTable.getMessage(211, "FEAT");

            // The multi-line reply opens with "211-" and ends with "211 END"; the feature lines in
            // between each start with a space.
            s = SBStrUtils.intToStr(211) +
                "-" +
                s +
                "\r\n";

            // UTF8 is always supported.
            s += " UTF8" + "\r\n";

            // SIZE, MDTM, HOST and REST STREAM are advertised only when the handler that serves
            // them is attached.
            if (FOnHostRequest.method.code != null)
                s += " HOST" + "\r\n";

            if (FOnFileInfoNeeded.method.code != null)
                s += " SIZE" + "\r\n" +
                    " MDTM" + "\r\n";

            if (FOnRestartTransferRequest.method.code != null)
                s += " REST STREAM" + "\r\n";

            s += " MLST ";
            // Facts enabled in FMLSDFileAttributes are marked with an asterisk.
            if ((4 & FMLSDFileAttributes) == 0)
                s += "Type,";
            else
                s += "Type*,";
            if ((1 & FMLSDFileAttributes) == 0)
                s += "Size,";
            else
                s += "Size*,";
            if ((8 & FMLSDFileAttributes) == 0)
                s += "Modify,";
            else
                s += "Modify*,";
            // Create is the last fact and takes no trailing comma.
            if ((0x10 & FMLSDFileAttributes) == 0)
                s += "Create";
            else
                s += "Create*";
            s += "\r\n";
            s += " MLSD" + "\r\n";

            // AUTH and PBSZ are listed only when both bits 4 and 2 are set; bit 2 alone still
            // allows the PROT line below.
            if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 2) != 0)) {
                s += " PBSZ" + "\r\n";
                s += " AUTH TLS";
                if ((FSecurityOptions & 0x10) != 0)
                    s += ";SSL;TLS-C";
                if ((FSecurityOptions & 0x20) != 0)
                    s += ";TLS-P";
                s += "\r\n";
                if ((FSecurityOptions & 8) != 0)
                    s += " CCC" + "\r\n";
            }

            if ((FSecurityOptions & 2) != 0) {
                // With bits 0x10 and 0x20 both set the line reads "PROT C;P;"; with neither set no
                // PROT line is sent.
                if (((FSecurityOptions & 0x10) != 0) && ((FSecurityOptions & 0x20) != 0))
                    s += " PROT C;P;" + "\r\n";
                else
                    if ((FSecurityOptions & 0x10) != 0)
                        s += " PROT C" + "\r\n";
                    else
                        if ((FSecurityOptions & 0x20) != 0)
                            s += " PROT P" + "\r\n";
            }

            s += SBStrUtils.intToStr(211) + " END" + "\r\n";

            // The whole prebuilt text is passed in one call, with the final flag set.
            sendReply(211, s, "FEAT", true);
        }
    }

    protected void processCommandHost(String arg) {
        TSBInteger errorCode = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHost", "Param: " + (arg == null ? "" : arg));

        if ((arg != null ? arg.length() : 0) != 0) {
            // Unlike the file commands, HOST defaults to 250, so with no handler any non-empty
            // host name is accepted; the handler's value is sent back as the reply code without
            // translation.
            TSBInteger.assign(250).fpcDeepCopy(errorCode);
            if (FOnHostRequest.method.code != null)
                FOnHostRequest.invoke(this, arg, errorCode);

            sendCommandReply("HOST", arg, TSBInteger.assign(errorCode));
        }
        else
            sendCommandReply("HOST", "", 501);
    }

}
