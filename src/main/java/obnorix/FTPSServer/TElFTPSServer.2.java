package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;

public class TElFTPSServer extends TSBBaseObject {
    // Greeting template used in evaluation mode; takes the number of remaining days
    static String SB_EVAL_CONTENT_TPL;
    protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
    protected TSBSendEvent FOnCmdSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
    protected TSBSendEvent FOnDataSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();
    protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();
    protected TNotifyEvent FOnClose = new TNotifyEvent();
    protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
    protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
    protected boolean FActive = false;
    protected boolean FAuthenticated;
    protected boolean FPassiveMode = false;
    protected boolean FExtPassiveOnly = false;
    protected byte[] FCommandSpool = new byte[0];
    protected byte[] FReplySpool = new byte[0];
    protected byte[] FReplySSLSpool;
    protected int FDataInSpoolLen;
    protected int FDataOutSpoolLen;
    protected boolean FReplySent;
    protected boolean FTransferFinished;
    protected boolean FWasRNFR;
    protected boolean FImplicitSSL;
    protected int FSecurityOptions;
    protected boolean FControlChannelEncrypted;
    protected boolean FClearingControlChannel;
    protected boolean FDataChannelEncrypted;
    protected boolean FEncryptDataChannel;
    protected boolean FControlChannelClosed;
    protected TSBFTPSInternalConnectionStatus FDataChannelStatus;
    protected TElSSLServer FCmdSSLServer;
    protected TElSSLServer FDataSSLServer;
    protected boolean FUseUTF8;
    protected TElFTPSServerMessageTable FMessageTable;
    protected TElSSLServer FTplServer;

    public final void open() {
        try {
            FpcBaseProcVarType handler;
            SBUtils.checkLicenseKey();

            if (SBUtils.swSLicenseKeySet())
                if (!SBUtils.swSPackageIncluded(10))
                    throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Opening connection");
            }
            // All six transport handlers must be assigned. The chain stops at the first one that
            // is missing, and open then fails before any state is changed.
            handler = FOnCmdReceive;
            boolean handlersSet = (handler.method.code != null);
            if (handlersSet)
            {
                handler = FOnCmdSend;
                handlersSet = (handler.method.code != null);
            }

            if (handlersSet)
            {
                handler = FOnDataReceive;
                handlersSet = (handler.method.code != null);
            }
            if (handlersSet)
            {
                handler = FOnDataSend;
                handlersSet = (handler.method.code != null);
            }
            if (handlersSet)
            {
                handler = FOnTransferDataNeeded;
                handlersSet = (handler.method.code != null);
            }
            if (handlersSet)
            {
                handler = FOnTransferDataAvailable;
                handlersSet = (handler.method.code != null);
            }
            if (!handlersSet)
                throw new EElFTPSServerError("Receive or send handler not set");
            if (FMessageTable == null)
                throw new EElFTPSServerError("No message table assigned");
            // This check comes after the handler and message-table checks, so a second open with
            // missing handlers reports the handler error rather than the already-open error.
            if (FActive)
                throw new EElFTPSServerError("Server is already open");
            // Every session-level flag and buffer is reset before FActive is set. A reopened
            // server therefore never sees spool contents or channel state left over from an
            // earlier session.
            SBRandom.sbRndSeed(SBUtils.emptyArray());
            FControlChannelEncrypted = false;
            FClearingControlChannel = false;
            FDataChannelEncrypted = false;
            FEncryptDataChannel = false;
            FControlChannelClosed = false;
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            FPassiveMode = false;
            FExtPassiveOnly = false;
            FCommandSpool = new byte[0];
            FReplySpool = new byte[0];
            FReplySSLSpool = new byte[0];
            FDataInSpoolLen = 0;
            FDataOutSpoolLen = 0;
            FReplySent = false;
            FWasRNFR = false;
            FActive = true;

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                system.fpc_initialize_array_unicodestring(message, 0);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "ImplicitSSL: ", SBUtils.sbBoolToStr(FImplicitSSL));
                dumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", message[0]);

                dumper = SBDumper.Dumper;
                level = TSBDumperDetailLevel.ddlDebug;
                String objectId1 = getInternalObjectID();
                message = new String[1];
                system.fpc_initialize_array_unicodestring(message, 0);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "Encryption in SecurityOptions: ", SBUtils.sbBoolToStr((FSecurityOptions & 2) != 0));
                dumper.writeString(level, objectId1, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", message[0]);
            }
            // With implicit SSL, the control channel is encrypted from the first byte. The SSL
            // server must be fully wired and opened before the 220 greeting is sent, so the
            // greeting itself goes out encrypted.
            if (FImplicitSSL && ((FSecurityOptions & 2) != 0))
            {
                FCmdSSLServer = new TElSSLServer();
                FCmdSSLServer.assignFromTemplate(FTplServer);
                FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive",
                        new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
                FCmdSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend",
                        new Class[]{TObject.class, Class.forName("[B")}));
                FCmdSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData",
                        new Class[]{TObject.class, Class.forName("[B")}));
                FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection",
                        new Class[]{TObject.class}));
                FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection",
                        new Class[]{TObject.class, TSBCloseReason.class}));
                FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleSSLServerCertificateValidate",
                        new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
                // Remote signing and decryption are hooked up only when a certificate index is
                // configured and a remote-sign handler exists. Otherwise the SSL server uses its
                // own key handling.
                if (getRemoteSigningParams().getCertificateIndex() >= 0)
                {
                    handler = FOnRemoteSign;
                    if (handler.method.code != null)
                    {
                        FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign",
                                new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                        FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt",
                                new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                    }
                }
                // Gives the caller a chance to adjust the new SSL server before it is opened,
                // because settings applied after open() would come too late.
                handler = FOnEstablishSecureConnection;
                if (handler.method.code != null)
                {
                    FOnEstablishSecureConnection.invoke(this, FCmdSSLServer);
                }
                FCmdSSLServer.open();
                FControlChannelEncrypted = true;
            }

            // The greeting is overwritten with the template text whenever the time value differs
            // from 1. The template is formatted with the number of remaining days.
            if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
                FMessageTable.setGreeting(String.format(SB_EVAL_CONTENT_TPL, Integer.valueOf(SBUtils.getRemainingDays())));
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Calling SendReply");
            // Reply code 220 is the standard FTP service-ready greeting, which the client waits
            // for before sending any command.
            sendReply(220, FMessageTable.getGreeting(), "", false);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }


    public final void close() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Close", "Closing connection");
        }
        if (!FActive)
            throw new EElFTPSServerError("Server is not opened");
        // A running transfer is aborted and its data connection is torn down before the SSL
        // servers are freed, so the data path never uses a freed object.
        if (getTransferInProgress())
        {
            abortTransfer();
            dataConnectionClosed(true);
        }
        // The flags are cleared before the OnClose handler runs, so the handler observes a closed,
        // unauthenticated server.
        FActive = false;
        FAuthenticated = false;
        if (FCmdSSLServer != null)
        {
            // freeAndNil takes a one-element holder to stand in for a by-reference argument.
            // Copying the holder back sets the field to whatever freeAndNil left there.
            Object[] holder = new Object[1];
            holder[0] = FCmdSSLServer;
            SBUtils.freeAndNil(holder);
            FCmdSSLServer = (TElSSLServer)holder[0];
        }
        if (FDataSSLServer != null)
        {
            Object[] holder = new Object[1];
            holder[0] = FDataSSLServer;
            SBUtils.freeAndNil(holder);
            FDataSSLServer = (TElSSLServer)holder[0];
        }
        if (FOnClose.method.code != null)
            FOnClose.invoke(this);
    }


    public final void closeDataConnection() {
        // A channel that was never connected keeps its not-connected status. Only a channel that
        // got past that state is marked disconnected. The transfer is flagged finished in either
        // case.
        if (FDataChannelStatus.fpcOrdinal() != 0)
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;
        FTransferFinished = true;
    }

    /**
     * Text is encoded as UTF-8 when FUseUTF8 is set, otherwise in the default encoding.
     * convertStringToLocal must use the same setting so that strings round-trip.
     */
    protected final byte[] convertStringFromLocal(String s) {
        byte[] result;
        if (FUseUTF8)
            result = SBStrUtils.strToUTF8(s);
        else
            result = SBStrUtils.strToDefEncoding(s);
        return result;
    }

    protected final String convertStringToLocal(byte[] s) {
        String result;
        if (FUseUTF8)
            result = SBStrUtils.utf8ToStr(s);
        else
            result = SBStrUtils.defEncodingToStr(s);
        return result;
    }

    protected final void readCommandData() {
        TSBInteger rcvdCount = new TSBInteger();
        byte[] buf = new byte[0];
        int origCommandSpoolLen;
        TElDumper dumper;
        TSBDumperDetailLevel level;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            dumper = SBDumper.Dumper;
            level = TSBDumperDetailLevel.ddlDebug;
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "ControlChannelEncrypted: ", SBUtils.sbBoolToStr(FControlChannelEncrypted));
            dumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", message[0]);
        }
        if (!FControlChannelEncrypted)
        {
            // Asks the receive handler for at most 256 bytes. The handler writes back how many
            // bytes it actually delivered in rcvdCount.
            TSBInteger.assign(256).fpcDeepCopy(rcvdCount);
            if (FCommandSpool != null)
                origCommandSpoolLen = FCommandSpool.length;
            else
                origCommandSpoolLen = 0;
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(rcvdCount)], false, true);
            FOnCmdReceive.invoke(this, buf, TSBInteger.assign(rcvdCount), rcvdCount);
            // A count of zero or less leaves the spool unchanged. Received bytes are appended
            // after the existing contents, so a partial command from an earlier read is kept.
            if (TSBInteger.greater(rcvdCount, 0))
            {
                FCommandSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCommandSpool,
                        new byte[TSBInteger.assign(TSBInteger.plus(origCommandSpoolLen, rcvdCount))], false, true);
                SBBufferUtils.sbMove(buf, 0, FCommandSpool, origCommandSpoolLen, TSBInteger.assign(rcvdCount));
            }
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                if (TSBInteger.greater(rcvdCount, 0))
                {
                    dumper = SBDumper.Dumper;
                    level = TSBDumperDetailLevel.ddlDebug;
                    String objectId = getInternalObjectID();
                    String[] message = new String[1];
                    system.fpc_initialize_array_unicodestring(message, 0);
                    message[0] = "";
                    String[] parts = new String[3];
                    system.fpc_initialize_array_unicodestring(parts, 0);
                    parts[0] = "FTPSServer: received raw (non-SSL) CMD data: ";
                    parts[1] = SBStrUtils.intToStr(rcvdCount.value);
                    parts[2] = " bytes";
                    system.fpc_unicodestr_concat_multi(message, parts);
                    dumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", message[0]);
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", FCommandSpool, origCommandSpoolLen, TSBInteger.assign(rcvdCount));
                }
            }
        }
        else
        {
            // While the control channel is being returned to plain text, the SSL server is dropped
            // once it has become inactive. Later reads then take the unencrypted branch. Returning
            // here skips the closed-channel check below for this pass.
            if (FClearingControlChannel && !FCmdSSLServer.getActive())
            {
                {
                    Object[] holder = new Object[1];
                    holder[0] = FCmdSSLServer;
                    SBUtils.freeAndNil(holder);
                    FCmdSSLServer = (TElSSLServer)holder[0];
                }
                FControlChannelEncrypted = false;
                FClearingControlChannel = false;
                return;
            }
            // Lets the SSL server pull and decrypt the pending bytes. Its callbacks may set
            // FControlChannelClosed, so that flag is tested only after this call.
            FCmdSSLServer.dataAvailable();
            if (FControlChannelClosed)
            {
                // Closes the SSL session before the object is freed, and clears the encryption
                // flag so that close() below starts from a plain-text state.
                FCmdSSLServer.close(true);
                {
                    Object[] holder = new Object[1];
                    holder[0] = FCmdSSLServer;
                    SBUtils.freeAndNil(holder);
                    FCmdSSLServer = (TElSSLServer)holder[0];
                }
                FControlChannelEncrypted = false;
            }
        }
        // The server is shut down from inside the read path once the control channel is reported
        // closed. Both the plain and encrypted branches reach this check, except the clearing
        // branch, which returns early.
        if (FControlChannelClosed)
            close();
    }


    protected final void processCommandData() {
        int commandSpoolLen;
        int cmdStart = 0;
        int i = 0;
        if (FCommandSpool != null)
            commandSpoolLen = FCommandSpool.length;
        else
            commandSpoolLen = 0;
        while (true)
        {
            // Only complete lines, each ending in LF, are dispatched. Bytes after the last LF stay
            // in the spool until more data arrives.
            if (commandSpoolLen <= i)
                break;
            if (!((FCommandSpool[i] & 0xFF) == 10))
            {
                i++;
                continue;
            }
            {
                int k;
                // strip the trailing CR/LF characters of the command line
                for (k = i; k >= cmdStart; k--)
                {
                    int c = FCommandSpool[k] & 0xFF;
                    if ((c != 10) && (c != 13))
                        break;
                }
                processCommand(FCommandSpool, cmdStart, (k - cmdStart + 1));
                // skip the whitespace that precedes the next command
                for (cmdStart = i; (commandSpoolLen > cmdStart) && SBFTPSCommon.isWhitespace((byte) (FCommandSpool[cmdStart] & 0xFF)); cmdStart++)
                {
                }
                i = cmdStart;
            }
        }
        if (commandSpoolLen > cmdStart)
        {
            // Moves the unfinished tail of the spool to the front so the next read appends after
            // it. For example, with a 12-byte spool whose last complete command ends at offset 8,
            // the 4 trailing bytes move to offsets 0 to 3.
            SBBufferUtils.sbMove(FCommandSpool, cmdStart, FCommandSpool, 0, (commandSpoolLen-cmdStart));
        }
        // Truncates the spool to the unprocessed remainder. When every byte was consumed, cmdStart
        // equals commandSpoolLen and the spool becomes empty.
        FCommandSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCommandSpool, new byte[commandSpoolLen-cmdStart], false, true);
    }


    protected final void sendReplyData() {
        // The reply spool is passed to the send handler as one block and then replaced with an
        // empty array. An empty spool never triggers a send call.
        byte[] buf = FReplySpool;
        if (((buf != null) ? buf.length : 0) > 0)
        {
            FOnCmdSend.invoke(this, buf);
            FReplySpool = new byte[0];
        }
    }


}
