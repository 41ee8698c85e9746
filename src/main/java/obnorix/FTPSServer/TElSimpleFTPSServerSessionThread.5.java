package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

// Session thread of the simple FTPS server: forwards command and transfer events
// and opens passive or extended passive data connections.
public class TElSimpleFTPSServerSessionThread extends TElThread {
    
    protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
    
    protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
    
    protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
    
    protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
    
    protected TSBFTPSServerOpenPassiveLinkEvent FOnOpenPassiveLink = new TSBFTPSServerOpenPassiveLinkEvent();
    
    protected TElSimpleFTPSServer FOwner;
    protected TElSocket FSocket;
    protected int FDataPortRangeFrom;
    protected int FDataPortRangeTo;
    
    protected String FListenAddress;
    
    protected String FPassiveModeAddress;
    
    protected TElSocket FDataSocket;
    /**
     * Listener for passive and extended passive data connections. It is replaced on every such
     * request.
     */
    protected TElSocket FDataListeningSocket;
    
    /**
     * The value 2 makes transfer completion hand closing to OnTransferCompleted instead of the
     * file system adapter.
     */
    protected int FFileAction;
    
    protected TObject FOpenedFile;
    
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    
    /**
     * Grows by one line for each processed command.
     */
    protected String FControlChannelLog;
    
    protected TElFTPSServer FFTPSServer;
    
    
    /**
     * Appends each processed command to the control channel log as ">>>" plus the command plus
     * CRLF, so "USER x" adds ">>>USER x\r\n". It then forwards the command and code to
     * OnCommandProcessed.
     */
    protected final void handleFTPSServerCommandProcessed(TObject sender, String command, int code) {
        // Debug output is written only when a dumper exists and its level is nonzero. Every dumper
        // block here uses the same test.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            String[] messageParts = new String[4];
            system.fpc_initialize_array_unicodestring(messageParts, 0);
            messageParts[0] = "Input: ";
            messageParts[1] = command;
            messageParts[2] = " ";
            messageParts[3] = SBStrUtils.intToStr(code);
            system.fpc_unicodestr_concat_multi(message, messageParts);
            dumper.writeString(level, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", message[0]);
        }
        String[] log = new String[1];
        system.fpc_initialize_array_unicodestring(log, 0);
        log[0] = FControlChannelLog;
        String[] logParts = new String[4];
        system.fpc_initialize_array_unicodestring(logParts, 0);
        logParts[0] = FControlChannelLog;
        logParts[1] = ">>>";
        logParts[2] = command;
        logParts[3] = "\r\n";
        system.fpc_unicodestr_concat_multi(log, logParts);
        FControlChannelLog = log[0];
        FpcBaseProcVarType handler = FOnCommandProcessed;
        // An event fires only when a method is assigned. An unassigned handler is skipped without
        // error.
        if (handler.method.code != null) {
            TSBFTPSServerCommandProcessedEvent event = (TSBFTPSServerCommandProcessedEvent)(FOnCommandProcessed);
            (event).invoke(this,command,code);
        }
    }
    
    /**
     * Forwards progress with this thread as the sender. Abort is a holder object, so a handler's
     * change to it reaches the caller.
     */
    protected final void handleFTPSServerTransferProgress(TObject sender, long bytesDone, long bytesTotal, TSBBoolean abort) {
        FpcBaseProcVarType handler = FOnTransferProgress;
        if (handler.method.code != null) {
            TSBFTPSServerTransferProgressEvent event = (TSBFTPSServerTransferProgressEvent)(FOnTransferProgress);
            (event).invoke(this,bytesDone,bytesTotal,abort);
        }
    }
    
    protected final void handleFTPSServerTransferCompleted(TObject sender) {
        TSBInteger errorCode = new TSBInteger();
        
        // With no opened file this does nothing at all, and OnTransferCompletedResult is not fired
        // either.
        if (FOpenedFile != null) {
            // Only action 2 bypasses the adapter. The file reference is dropped and closing is
            // left to the OnTransferCompleted handler, which must report the outcome in errorCode.
            if (FFileAction != 2) {
                FFileSystemAdapter.fileClose(FOpenedFile);
                FOpenedFile = null;
            }
            else {
                FOpenedFile = null;
                
                TSBInteger.assign(0).fpcDeepCopy(errorCode);
                FpcBaseProcVarType completedHandler = FOnTransferCompleted;
                // Without a handler nothing closes the file, so a fixed nonzero code is set and
                // the exception below is raised.
                if (completedHandler.method.code == null) {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
                else {
                    TSBFTPSServerTransferCompletedEvent completedEvent = (TSBFTPSServerTransferCompletedEvent)(FOnTransferCompleted);
                    (completedEvent).invoke(this,errorCode);
                }
                // Any nonzero code from the handler, or the missing-handler code, raises here.
                // OnTransferCompletedResult is therefore skipped when the close fails.
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Close operation failed due to error %d", TSBInteger.assign(errorCode));
                }
            }
            FpcBaseProcVarType resultHandler = FOnTransferCompletedResult;
            if (resultHandler.method.code != null) {
                TSBFTPSServerTransferCompletedResultEvent resultEvent = (TSBFTPSServerTransferCompletedResultEvent)(FOnTransferCompletedResult);
                (resultEvent).invoke(this);
            }
        }
    }
    
    /**
     * Reports the data connection state as follows. It is connected when the connection is already
     * open or when openDataConnection opens it now. It is pending when a passive listener exists
     * or when an active-mode data socket has a nonzero state. Otherwise it is disconnected.
     */
    protected final TSBFTPSConnectionStatus handleFTPSServerDataConnectionNeeded(TObject sender) {
        TSBFTPSConnectionStatus result = TSBFTPSConnectionStatus.fcsDisconnected;
        if (!getDataConnectionOpened()) {
            openDataConnection();
            result = TSBFTPSConnectionStatus.fcsDisconnected;
            if (!getDataConnectionOpened()) {
                if (!FFTPSServer.getPassiveMode() || (FDataListeningSocket == null)) {
                    if (!FFTPSServer.getPassiveMode() && (FDataSocket != null) && (FDataSocket.getState() != 0)) {
                        result = TSBFTPSConnectionStatus.fcsPending;
                    }
                }
                else {
                    result = TSBFTPSConnectionStatus.fcsPending;
                }
            }
            else {
                result = TSBFTPSConnectionStatus.fcsConnected;
            }
        }
        else {
            result = TSBFTPSConnectionStatus.fcsConnected;
        }
        return result;
    }
    
    /**
     * Answers a passive request by opening a fresh IPv4 listener on FListenAddress with the
     * configured data port range. It returns the address and port to advertise through the
     * holders.
     */
    protected final void handleFTPSServerPassiveModeRequest(TObject sender, TSBString address, TSBInteger port, TSBBoolean success) {
        // Success starts false, so every early exit and every failure reports failure.
        TSBBoolean.assign(false).fpcDeepCopy(success);
        // Only one listening data socket is kept, so each new passive request frees the previous
        // one first.
        if (FDataListeningSocket != null) {
            {
                Object []socketHolder = {FDataListeningSocket};
                SBUtils.freeAndNil(socketHolder);
                FDataListeningSocket = (TElSocket)socketHolder[0]; }
        }
        FDataListeningSocket = new TElSocket();
        FDataListeningSocket.getListenBinding().setLocalIntfAddress(FListenAddress);
        // Port 0 means no fixed port. The port actually used is read back with getBoundPort after
        // listen succeeds.
        FDataListeningSocket.getListenBinding().setPort(0);
        FDataListeningSocket.getListenBinding().setPortRangeFrom(FDataPortRangeFrom);
        FDataListeningSocket.getListenBinding().setPortRangeTo(FDataPortRangeTo);
        // Plain passive mode always listens over IPv4. Dual stack still follows the owner's socket
        // settings.
        FDataListeningSocket.setUseIPv6(false);
        FDataListeningSocket.getListenBinding().setDualStack(FOwner.FSocketSettings.getDualStack());
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper listenAddressDumper = SBDumper.Dumper;
            TSBDumperDetailLevel listenAddressLevel = TSBDumperDetailLevel.ddlDebug;
            String[] listenAddressMessage = new String[1];
            system.fpc_initialize_array_unicodestring(listenAddressMessage, 0);
            listenAddressMessage[0] = "";
            system.fpc_unicodestr_concat(listenAddressMessage, "ListenAddress: ", FListenAddress);
            listenAddressDumper.writeString(listenAddressLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", listenAddressMessage[0]);
            TElDumper rangeFromDumper = SBDumper.Dumper;
            TSBDumperDetailLevel rangeFromLevel = TSBDumperDetailLevel.ddlDebug;
            String[] rangeFromMessage = new String[1];
            system.fpc_initialize_array_unicodestring(rangeFromMessage, 0);
            rangeFromMessage[0] = "";
            system.fpc_unicodestr_concat(rangeFromMessage, "DataPort Range From: ", SBStrUtils.intToStr(FDataPortRangeFrom));
            rangeFromDumper.writeString(rangeFromLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", rangeFromMessage[0]);
            TElDumper rangeToDumper = SBDumper.Dumper;
            TSBDumperDetailLevel rangeToLevel = TSBDumperDetailLevel.ddlDebug;
            String[] rangeToMessage = new String[1];
            system.fpc_initialize_array_unicodestring(rangeToMessage, 0);
            rangeToMessage[0] = "";
            system.fpc_unicodestr_concat(rangeToMessage, "DataPort Range To: ", SBStrUtils.intToStr(FDataPortRangeTo));
            rangeToDumper.writeString(rangeToLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", rangeToMessage[0]);
        }
        try {
            if (FDataListeningSocket.bind() != 0) {
                throw new EElSimpleFTPSServerError("Failed to bind server socket");
            }
            if (FDataListeningSocket.listen() != 0) {
                throw new EElSimpleFTPSServerError("Failed to bind server socket");
            }
            
            TSBInteger.assign(FDataListeningSocket.getBoundPort()).fpcDeepCopy(port);
            if ((FPassiveModeAddress == null ? 0 : FPassiveModeAddress.length()) <= 0) {
                if (system.fpc_unicodestr_compare_equal(FDataListeningSocket.getBoundAddress(), "0.0.0.0") != 0) {
                    TSBString.assign(FDataListeningSocket.getBoundAddress()).fpcDeepCopy(address);
                }
                else {
                    TSBString.assign("127.0.0.1").fpcDeepCopy(address);
                }
            }
            else {
                TSBString.assign(FPassiveModeAddress).fpcDeepCopy(address);
            }
            
            // The handler sees the real bound address and port. It receives the advertised address
            // and port by reference, so it can replace what the client is told.
            FpcBaseProcVarType handler = FOnOpenPassiveLink;
            if (handler.method.code != null) {
                TSBFTPSServerOpenPassiveLinkEvent event = (TSBFTPSServerOpenPassiveLinkEvent)(FOnOpenPassiveLink);
                (event).invoke(this,FDataListeningSocket.getBoundAddress(),FDataListeningSocket.getBoundPort(),address,port);
            }
            // Success is set only after bind, listen and the handler all finish. Any exception
            // leaves it false.
            TSBBoolean.assign(true).fpcDeepCopy(success);
        } catch (Exception e) {
            // If the default handler returns true, the exception is rethrown to the caller.
            // Otherwise the thread is terminated and the closing debug output is skipped.
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }
            // An unhandled failure ends the session thread
            terminate();
            return;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper addressDumper = SBDumper.Dumper;
            TSBDumperDetailLevel addressLevel = TSBDumperDetailLevel.ddlDebug;
            String[] addressMessage = new String[1];
            system.fpc_initialize_array_unicodestring(addressMessage, 0);
            addressMessage[0] = "";
            system.fpc_unicodestr_concat(addressMessage, "Address: ", address.value);
            addressDumper.writeString(addressLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", addressMessage[0]);
            TElDumper portDumper = SBDumper.Dumper;
            TSBDumperDetailLevel portLevel = TSBDumperDetailLevel.ddlDebug;
            String[] portMessage = new String[1];
            system.fpc_initialize_array_unicodestring(portMessage, 0);
            portMessage[0] = "";
            system.fpc_unicodestr_concat(portMessage, "Port: ", SBStrUtils.intToStr(port.value));
            portDumper.writeString(portLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", portMessage[0]);
            TElDumper successDumper = SBDumper.Dumper;
            TSBDumperDetailLevel successLevel = TSBDumperDetailLevel.ddlDebug;
            String[] successMessage = new String[1];
            system.fpc_initialize_array_unicodestring(successMessage, 0);
            successMessage[0] = "";
            system.fpc_unicodestr_concat(successMessage, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
            successDumper.writeString(successLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPassiveModeRequest", successMessage[0]);
        }
    }
    
    /**
     * Answers an extended passive request. Protocol "2" or an IPv6 control connection yields an
     * IPv6 listener; only the port is returned.
     */
    protected final void handleFTPSServerExtPassiveModeRequest(TObject sender, String protocol, TSBInteger port, TSBBoolean success) {
        // Success starts false, so the protocol mismatch exit and every failure report failure.
        TSBBoolean.assign(false).fpcDeepCopy(success);
        if (FDataListeningSocket != null) {
            {
                Object []socketHolder = {FDataListeningSocket};
                SBUtils.freeAndNil(socketHolder);
                FDataListeningSocket = (TElSocket)socketHolder[0]; }
        }
        // The requested protocol must match the control connection's IP version
        if (((system.fpc_unicodestr_compare_equal(protocol, "1") == 0) && FSocket.getUsingIPv6()) || ((system.fpc_unicodestr_compare_equal(protocol, "2") == 0) && !FSocket.getUsingIPv6())) {
            // The old listening socket is already freed here. A rejected request therefore leaves
            // no listener open and reports success as false.
            return;
        }
        FDataListeningSocket = new TElSocket();
        // The listener binds to the control connection's bound address, not to FListenAddress as
        // the plain passive handler does.
        FDataListeningSocket.getListenBinding().setLocalIntfAddress(FSocket.getBoundAddress());
        FDataListeningSocket.getListenBinding().setPort(0);
        FDataListeningSocket.getListenBinding().setPortRangeFrom(FDataPortRangeFrom);
        FDataListeningSocket.getListenBinding().setPortRangeTo(FDataPortRangeTo);
        // Any protocol other than "1" or "2", including an empty one, follows the control
        // connection's IP version. Dual stack is applied only to IPv6 listeners.
        FDataListeningSocket.setUseIPv6((system.fpc_unicodestr_compare_equal(protocol, "2") == 0) || FSocket.getUsingIPv6());
        if (FDataListeningSocket.getUseIPv6()) {
            FDataListeningSocket.getListenBinding().setDualStack(FOwner.getSocketSettings().getDualStack());
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper protocolDumper = SBDumper.Dumper;
            TSBDumperDetailLevel protocolLevel = TSBDumperDetailLevel.ddlDebug;
            String[] protocolMessage = new String[1];
            system.fpc_initialize_array_unicodestring(protocolMessage, 0);
            protocolMessage[0] = "";
            system.fpc_unicodestr_concat(protocolMessage, "Protocol: ", protocol);
            protocolDumper.writeString(protocolLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", protocolMessage[0]);
            TElDumper boundAddressDumper = SBDumper.Dumper;
            TSBDumperDetailLevel boundAddressLevel = TSBDumperDetailLevel.ddlDebug;
            String[] boundAddressMessage = new String[1];
            system.fpc_initialize_array_unicodestring(boundAddressMessage, 0);
            boundAddressMessage[0] = "";
            system.fpc_unicodestr_concat(boundAddressMessage, "BoundAddress: ", FSocket.getBoundAddress());
            boundAddressDumper.writeString(boundAddressLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", boundAddressMessage[0]);
            TElDumper rangeFromDumper = SBDumper.Dumper;
            TSBDumperDetailLevel rangeFromLevel = TSBDumperDetailLevel.ddlDebug;
            String[] rangeFromMessage = new String[1];
            system.fpc_initialize_array_unicodestring(rangeFromMessage, 0);
            rangeFromMessage[0] = "";
            system.fpc_unicodestr_concat(rangeFromMessage, "DataPort Range From: ", SBStrUtils.intToStr(FDataPortRangeFrom));
            rangeFromDumper.writeString(rangeFromLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", rangeFromMessage[0]);
            TElDumper rangeToDumper = SBDumper.Dumper;
            TSBDumperDetailLevel rangeToLevel = TSBDumperDetailLevel.ddlDebug;
            String[] rangeToMessage = new String[1];
            system.fpc_initialize_array_unicodestring(rangeToMessage, 0);
            rangeToMessage[0] = "";
            system.fpc_unicodestr_concat(rangeToMessage, "DataPort Range To: ", SBStrUtils.intToStr(FDataPortRangeTo));
            rangeToDumper.writeString(rangeToLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", rangeToMessage[0]);
            TElDumper ipv6Dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ipv6Level = TSBDumperDetailLevel.ddlDebug;
            String[] ipv6Message = new String[1];
            system.fpc_initialize_array_unicodestring(ipv6Message, 0);
            ipv6Message[0] = "";
            system.fpc_unicodestr_concat(ipv6Message, "UseIPv6: ", SBUtils.sbBoolToStr(FDataListeningSocket.getUseIPv6()));
            ipv6Dumper.writeString(ipv6Level, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", ipv6Message[0]);
        }
        try {
            if (FDataListeningSocket.bind() != 0) {
                throw new EElSimpleFTPSServerError("Failed to bind server socket");
            }
            if (FDataListeningSocket.listen() != 0) {
                throw new EElSimpleFTPSServerError("Failed to bind server socket");
            }
            // Only the port is returned. No address is reported for extended passive mode.
            TSBInteger.assign(FDataListeningSocket.getBoundPort()).fpcDeepCopy(port);
            TSBBoolean.assign(true).fpcDeepCopy(success);
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
            }
            // An unhandled failure ends the session thread
            terminate();
            return;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper portDumper = SBDumper.Dumper;
            TSBDumperDetailLevel portLevel = TSBDumperDetailLevel.ddlDebug;
            String[] portMessage = new String[1];
            system.fpc_initialize_array_unicodestring(portMessage, 0);
            portMessage[0] = "";
            system.fpc_unicodestr_concat(portMessage, "Port: ", SBStrUtils.intToStr(TSBInteger.assign(port)));
            portDumper.writeString(portLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", portMessage[0]);
            TElDumper successDumper = SBDumper.Dumper;
            TSBDumperDetailLevel successLevel = TSBDumperDetailLevel.ddlDebug;
            String[] successMessage = new String[1];
            system.fpc_initialize_array_unicodestring(successMessage, 0);
            successMessage[0] = "";
            system.fpc_unicodestr_concat(successMessage, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
            successDumper.writeString(successLevel, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest", successMessage[0]);
        }
    }
    

}
