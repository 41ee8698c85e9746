/*
 * Runs a multi-client FTPS server. start binds and listens on Host and Port, then hands the socket
 * to a listening thread whose new-connection callback creates one session thread per accepted
 * client. Each session is given the server's settings, event handlers and a copy of the TLS
 * template in FTplServer, gets the next session id, and joins FSessionThreads. Every access to
 * that list is guarded by FSharedResource: read locks for lookups, write locks for changes.
 * Sessions leave the list through handleSessionThreadClose, and stop terminates the listener and
 * all sessions, then polls until the list is empty.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TElSocketSettings;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TElSimpleSSLServerConnectionInfo;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSLServer.TSBSimpleSSLServerRemoteSignEvent;

/**
 * Holds the listener, the live session list and the settings copied into each new session. Most
 * settings are read only when a connection is accepted or when start runs, so changing them
 * affects later connections or the next start.
 */
public class TElSimpleFTPSServer extends TSBBaseObject
{
    protected boolean FReadOnly;
    /**
     * Event setters call fpcDeepCopy from the caller's event into these field objects, and getters
     * copy out into a fresh object, so callers never receive the field itself; a handler counts as
     * assigned when method.code is non-null.
     */
    protected TSBSimpleFTPSServerBeforeNewConnectionEvent FOnBeforeNewConnection = new TSBSimpleFTPSServerBeforeNewConnectionEvent();
    protected TSBSimpleFTPSServerNewConnectionEvent FOnNewConnection = new TSBSimpleFTPSServerNewConnectionEvent();
    protected TSBSimpleFTPSServerCloseConnectionEvent FOnCloseConnection = new TSBSimpleFTPSServerCloseConnectionEvent();
    protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
    protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
    protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
    protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
    protected TSBFTPSServerExceptionEvent FOnSessionException = new TSBFTPSServerExceptionEvent();
    protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
    protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
    protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
    protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
    protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
    protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
    protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
    protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
    protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();
    protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
    protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
    protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
    protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
    protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
    protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
    protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
    protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
    protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();
    protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
    protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
    protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
    protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
    protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();
    protected TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();
    protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
    protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
    protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
    protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
    protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
    protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
    protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
    protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
    protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
    protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
    protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();
    protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
    /**
     * Consulted only by createServerObject, which returns the object the handler places in its
     * one-element array.
     */
    protected TSBSimpleFTPSServerGetServerObjectEvent FOnGetServerObject = new TSBSimpleFTPSServerGetServerObjectEvent();
    /**
     * Sessions never get this field directly: they are wired to handleCertificateValidate, which
     * forwards here or throws when nothing is assigned.
     */
    protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
    /**
     * This and the decrypt event below are reached through handleRemoteSign and
     * handleRemoteDecrypt, which add the calling session's id to the arguments.
     */
    protected TSBSimpleSSLServerRemoteSignEvent FOnRemoteSign = new TSBSimpleSSLServerRemoteSignEvent();
    protected TSBSimpleSSLServerRemoteDecryptEvent FOnRemoteDecrypt = new TSBSimpleSSLServerRemoteDecryptEvent();
    protected TSBFTPSServerOpenPassiveLinkEvent FOnOpenPassiveLink = new TSBFTPSServerOpenPassiveLinkEvent();
    /**
     * Fired by start once bind and listen have both succeeded.
     */
    protected TSBTCPServerListeningStartedEvent FOnListeningStarted = new TSBTCPServerListeningStartedEvent();
    /**
     * Fired from handleListeningStopped with this server as the sender.
     */
    protected TSBTCPServerListeningStoppedEvent FOnListeningStopped = new TSBTCPServerListeningStoppedEvent();
    /**
     * Becomes true only as the last step of a successful start and false only after stop has seen
     * the session list empty.
     */
    protected boolean FActive = false;
    /**
     * Passed to each new session's FTPS server object at accept time.
     */
    protected boolean FImplicitSSL = false;
    protected boolean FAllowAnonymous = false;
    protected boolean FUseUTF8 = true;
    /**
     * Applied to the listen binding by start, so a change takes effect on the next start.
     */
    protected int FPort = 21;
    /**
     * This bound and FDataPortRangeTo are handed unchanged to every new session; both start at 0.
     */
    protected int FDataPortRangeFrom = 0;
    protected int FDataPortRangeTo = 0;
    /**
     * Passed to each session via setPassiveModeAddress, separate from the address its data
     * listener binds to.
     */
    protected String FPassiveModeHost = "";
    protected boolean FAutoAdjustPortAddress = false;
    protected boolean FUseIPv6 = false;
    /**
     * Local interface the control socket listens on; set on the listen binding in start and
     * written to the debug log.
     */
    protected String FHost = "";
    /**
     * When null or empty, each session's data listener uses the address the accepted control
     * socket is bound to; otherwise this value.
     */
    protected String FDataHost = "";
    /**
     * Both timeouts are copied into each new session through their getters when the connection is
     * accepted.
     */
    protected int FSessionTimeout = 360000;
    protected int FHandshakeTimeout = 20000;
    /**
     * Set by start and cleared by stop right after terminate; the thread frees itself, so no other
     * cleanup is done here.
     */
    protected TElSimpleFTPSServerListeningThread FListeningThread = null;
    /**
     * Live session threads in accept order; added in handleListenerNewConnection, removed in
     * handleSessionThreadClose and by stop's second pass.
     */
    protected ArrayList FSessionThreads = new ArrayList();
    protected TElFTPSServerMessageTable FMessageTable;
    /**
     * Reader/writer guard for FSessionThreads: waitToRead or waitToWrite, each paired with done in
     * a finally block.
     */
    protected TElSharedResource FSharedResource;
    /**
     * Passed to each new session through getRootDirectory.
     */
    protected String FRootDirectory;
    /**
     * Incoming and outgoing limits start at 0 and are copied into each session unchanged.
     */
    protected int FIncomingSpeedLimit;
    protected int FOutgoingSpeedLimit;
    /**
     * Optional adapter; currentFSAdapter falls back to FDefaultFSAdapter while this is null.
     */
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * Incremented under the write lock just before each session receives its id, so the first
     * session gets 1 and ids are never reused while this object lives.
     */
    protected long FCurSessionId;
    protected int FSecurityOptions;
    /**
     * Owned instance; setLocalBinding assigns into it rather than replacing the reference, so the
     * object handed to sessions stays the same.
     */
    protected TElClientSocketBinding FLocalBinding;
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    protected TElFTPSUsers FUsers;
    /**
     * TLS settings template: the cipher, version, certificate and authentication accessors read
     * and write it, and each accepted session copies it through assignTLSParamsFromTemplate.
     */
    protected TElSSLServer FTplServer;
    /**
     * Applied to every accepted socket before its session is built; start also reads its DualStack
     * flag.
     */
    protected TElSocketSettings FSocketSettings;

    /**
     * Runs the empty constant-initialisation helper once when the class is loaded.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates every owned helper object; Destroy frees the same set after stopping the server.
     */
    public TElSimpleFTPSServer()
    {
        super();
        // The table gets its defaults here, and the same instance is later handed to every
        // session, so edits through getMessageTable reach sessions accepted afterwards.
        this.FMessageTable = new TElFTPSServerMessageTable();
        this.FMessageTable.setDefaults();
        this.FSharedResource = new TElSharedResource();
        this.FRootDirectory = "";
        this.FIncomingSpeedLimit = 0;
        this.FOutgoingSpeedLimit = 0;
        this.FFileSystemAdapter = null;
        this.FCurSessionId = (long) 0;
        this.FSecurityOptions = 63;
        this.FLocalBinding = new TElClientSocketBinding();
        // Disk adapter used whenever no adapter has been assigned; owned and freed by Destroy.
        this.FDefaultFSAdapter = new TElDiskFileSystemAdapter();
        // Reset the event handlers to unassigned ones
        new TSBSimpleFTPSServerBeforeNewConnectionEvent().fpcDeepCopy(this.FOnBeforeNewConnection);
        new TSBSimpleFTPSServerNewConnectionEvent().fpcDeepCopy(this.FOnNewConnection);
        new TSBSimpleFTPSServerCloseConnectionEvent().fpcDeepCopy(this.FOnCloseConnection);
        new TSBSimpleFTPSServerAuthAttemptEvent().fpcDeepCopy(this.FOnAuthAttempt);
        new TSBFTPSServerCommandReceivedEvent().fpcDeepCopy(this.FOnCommandReceived);
        new TSBFTPSServerCommandProcessedEvent().fpcDeepCopy(this.FOnCommandProcessed);
        new TSBFTPSServerTransferProgressEvent().fpcDeepCopy(this.FOnTransferProgress);
        new TSBFTPSServerCommandUnhandledEvent().fpcDeepCopy(this.FOnCommandUnhandled);
        new TSBFTPSServerSiteCommandEvent().fpcDeepCopy(this.FOnSiteCommand);
        new TSBFTPSServerBeforeSendReplyEvent().fpcDeepCopy(this.FOnBeforeSendReply);
        new TSBFTPSServerFileAllocateEvent().fpcDeepCopy(this.FOnFileAllocate);
        new TSBFTPSServerBeforeMakeDirectoryEvent().fpcDeepCopy(this.FOnBeforeMakeDirectory);
        new TSBFTPSServerBeforeRemoveDirectoryEvent().fpcDeepCopy(this.FOnBeforeRemoveDirectory);
        new TSBFTPSServerBeforeChangeDirectoryEvent().fpcDeepCopy(this.FOnBeforeChangeDirectory);
        new TSBFTPSServerBeforeFileListEvent().fpcDeepCopy(this.FOnBeforeFileList);
        new TSBFTPSServerBeforeRequestFileInfoEvent().fpcDeepCopy(this.FOnBeforeRequestFileInfo);
        new TSBFTPSServerBeforeFileRetrieveEvent().fpcDeepCopy(this.FOnBeforeFileRetrieve);
        new TSBFTPSServerBeforeFileStoreEvent().fpcDeepCopy(this.FOnBeforeFileStore);
        new TSBFTPSServerBeforeRemoveFileEvent().fpcDeepCopy(this.FOnBeforeRemoveFile);
        new TSBFTPSServerBeforeFileRenameEvent().fpcDeepCopy(this.FOnBeforeFileRename);
        new TSBFTPSServerMakeDirectoryEvent().fpcDeepCopy(this.FOnMakeDirectory);
        new TSBFTPSServerRemoveDirectoryEvent().fpcDeepCopy(this.FOnRemoveDirectory);
        new TSBFTPSServerChangeDirectoryEvent().fpcDeepCopy(this.FOnChangeDirectory);
        new TSBFTPSServerFileListEvent().fpcDeepCopy(this.FOnFileList);
        new TSBFTPSServerFileListItemEvent().fpcDeepCopy(this.FOnFileListItem);
        new TSBFTPSServerFileListCloseEvent().fpcDeepCopy(this.FOnFileListClose);
        new TSBFTPSServerRequestFileInfoEvent().fpcDeepCopy(this.FOnRequestFileInfo);
        new TSBFTPSServerFileRetrieveEvent().fpcDeepCopy(this.FOnFileRetrieve);
        new TSBFTPSServerFileStoreEvent().fpcDeepCopy(this.FOnFileStore);
        new TSBFTPSServerReadFileEvent().fpcDeepCopy(this.FOnReadFile);
        new TSBFTPSServerWriteFileEvent().fpcDeepCopy(this.FOnWriteFile);
        new TSBFTPSServerTransferCompletedEvent().fpcDeepCopy(this.FOnTransferCompleted);
        new TSBFTPSServerRemoveFileEvent().fpcDeepCopy(this.FOnRemoveFile);
        new TSBFTPSServerFileRenameEvent().fpcDeepCopy(this.FOnFileRename);
        new TSBFTPSServerMakeDirectoryResultEvent().fpcDeepCopy(this.FOnMakeDirectoryResult);
        new TSBFTPSServerRemoveDirectoryResultEvent().fpcDeepCopy(this.FOnRemoveDirectoryResult);
        new TSBFTPSServerChangeDirectoryResultEvent().fpcDeepCopy(this.FOnChangeDirectoryResult);
        new TSBFTPSServerRequestFileInfoResultEvent().fpcDeepCopy(this.FOnRequestFileInfoResult);
        new TSBFTPSServerFileRetrieveResultEvent().fpcDeepCopy(this.FOnFileRetrieveResult);
        new TSBFTPSServerFileStoreResultEvent().fpcDeepCopy(this.FOnFileStoreResult);
        new TSBFTPSServerTransferCompletedResultEvent().fpcDeepCopy(this.FOnTransferCompletedResult);
        new TSBFTPSServerRemoveFileResultEvent().fpcDeepCopy(this.FOnRemoveFileResult);
        new TSBFTPSServerFileRenameResultEvent().fpcDeepCopy(this.FOnFileRenameResult);
        new TSBFTPSServerOpenPassiveLinkEvent().fpcDeepCopy(this.FOnOpenPassiveLink);
        // Users, TLS template and socket settings are created last; the socket settings receive a
        // null argument.
        this.FUsers = new TElFTPSUsers();
        this.FTplServer = new TElSSLServer();
        this.FSocketSettings = new TElSocketSettings(null);
    }

    /**
     * Stops first, because stop waits on FSharedResource and the session list, which are freed
     * below.
     */
    @Override
    public void Destroy()
    {
        // stop blocks until every session thread has left the list.
        if (this.getActive())
            this.stop();
        // freeAndNil clears the reference passed in a one-element array
        Object[] users = {this.FUsers};
        SBUtils.freeAndNil(users);
        this.FUsers = (TElFTPSUsers) users[0];
        Object[] sessionThreads = {this.FSessionThreads};
        SBUtils.freeAndNil(sessionThreads);
        this.FSessionThreads = (ArrayList) sessionThreads[0];
        Object[] defaultFSAdapter = {this.FDefaultFSAdapter};
        SBUtils.freeAndNil(defaultFSAdapter);
        this.FDefaultFSAdapter = (TElCustomFileSystemAdapter) defaultFSAdapter[0];
        // The adapter assigned through setFileSystemAdapter is freed here as well, so after
        // Destroy it must not be used by the caller.
        Object[] fileSystemAdapter = {this.FFileSystemAdapter};
        SBUtils.freeAndNil(fileSystemAdapter);
        this.FFileSystemAdapter = (TElCustomFileSystemAdapter) fileSystemAdapter[0];
        Object[] localBinding = {this.FLocalBinding};
        SBUtils.freeAndNil(localBinding);
        this.FLocalBinding = (TElClientSocketBinding) localBinding[0];
        Object[] messageTable = {this.FMessageTable};
        SBUtils.freeAndNil(messageTable);
        this.FMessageTable = (TElFTPSServerMessageTable) messageTable[0];
        Object[] socketSettings = {this.FSocketSettings};
        SBUtils.freeAndNil(socketSettings);
        this.FSocketSettings = (TElSocketSettings) socketSettings[0];
        Object[] tplServer = {this.FTplServer};
        SBUtils.freeAndNil(tplServer);
        this.FTplServer = (TElSSLServer) tplServer[0];
        Object[] sharedResource = {this.FSharedResource};
        SBUtils.freeAndNil(sharedResource);
        // Freed last because stop, run above, still needs it.
        this.FSharedResource = (TElSharedResource) sharedResource[0];
        super.Destroy();
    }
    /**
     * Assigns into the owned binding, so the caller keeps ownership of Value and the field keeps
     * pointing at the same object.
     */
    protected final void setLocalBinding(TElClientSocketBinding Value)
    {
        this.FLocalBinding.assign(Value);
    }
    /**
     * Order matters: license check, optional restart, socket bind and listen, started event, then
     * the listening thread; FActive is set only after all of these succeed.
     */
    public final void start()
    {
        // Throws EElLicenseError only when a key is set and it lacks the required package; no key
        // set passes this check.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(10))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        // Debug output is written only when a dumper exists and its level is non-zero; the same
        // guard appears before each log call below.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", "Starting server");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", "Host: " + this.FHost);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", "Port: " + SBStrUtils.intToStr(this.FPort));
        }
        // Calling start on a running server first performs a full stop, including waiting for all
        // sessions, then binds again.
        if (this.getActive())
            this.stop();
        // The socket is configured entirely from the current Host, Port, UseIPv6 and DualStack
        // settings, so these must be set before start.
        TElSocket sock = new TElSocket();
        sock.setSocketType(0);
        sock.getListenBinding().setLocalIntfAddress(this.FHost);
        sock.getListenBinding().setPort(this.FPort);
        sock.setUseIPv6(this.FUseIPv6);
        sock.getListenBinding().setDualStack(this.FSocketSettings.getDualStack());
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Start", "UseIPv6: " + SBUtils.sbBoolToStr(this.getUseIPv6()));
        // A non-zero result from bind or listen throws before any thread exists, leaving FActive
        // false.
        if (sock.bind() != 0)
            throw new EElSimpleFTPSServerError(96274, "Failed to bind server socket");
        if (sock.listen() != 0)
            throw new EElSimpleFTPSServerError(96274, "Failed to listen on server socket");
        // Reports the address and port read back from the bound socket rather than FHost and
        // FPort.
        if (FOnListeningStarted.method.code != null)
            this.FOnListeningStarted.invoke(this, sock.getBoundAddress(), sock.getBoundPort());
        this.FListeningThread = new TElSimpleFTPSServerListeningThread(this);
        // The thread frees itself on termination, which is why stop only terminates it and drops
        // the reference.
        this.FListeningThread.setFreeOnTerminate(true);
        // The handler is bound by method name and parameter types, so handleListenerNewConnection
        // must keep exactly this name and signature.
        this.FListeningThread.setOnNewConnection(new TSBSimpleFTPSListenerNewConnectionEvent(this, "handleListenerNewConnection", new Class[]{TObject.class, TElSocket.class, TSBBoolean.class}));
        // The socket is attached before resume so the thread has it from its first run.
        this.FListeningThread.setSocket(sock);
        this.FListeningThread.resume();
        this.FActive = true;
    }
    /**
     * The whole body sits in a try so the checked exception Thread.sleep can throw is passed on
     * unchanged through rethrow.
     */
    public final void stop()
    {
        try
        {
            if (this.getActive())
            {
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "Stop", "Stoping server");
                // Terminating the listener first stops new sessions being added while the existing
                // ones are shut down.
                this.FListeningThread.terminate();
                this.FListeningThread = null;
                // Write lock held while every session is told to terminate.
                this.FSharedResource.waitToWrite();
                try
                {
                    // Counts i1 up from 0 to Count-1 in a do-while guarded by i >= 0, so an empty
                    // list skips the loop; with three sessions i is 2 and i1 takes 0, 1, 2.
                    int i = this.FSessionThreads.getCount() - 1;
                    if (i >= 0)
                    {
                        int i1 = -1;
                        do
                        {
                            i1 = i1 + 1;
                            ((TElSimpleFTPSServerSessionThread) this.FSessionThreads.getItem(i1)).terminate();
                        }
                        while (!(i == i1));
                    }
                }
                finally
                {
                    this.FSharedResource.done();
                }
                int i;
                // Second pass under the write lock drops entries whose getExecuted returns false,
                // since the wait loop below ends only when the list is empty and the others leave
                // only through handleSessionThreadClose.
                this.FSharedResource.waitToWrite();
                try
                {
                    i = 0;
                    while (this.FSessionThreads.getCount() > i)
                    {
                        // The index advances only when an entry stays, because removing shifts the
                        // next entry down; for [A, B] with A not executed, A is removed and B, now
                        // at index 0, is checked next.
                        if (!((TElSimpleFTPSServerSessionThread) this.FSessionThreads.getItem(i)).getExecuted())
                            this.FSessionThreads.remove(this.FSessionThreads.getItem(i));
                        else
                            i = i + 1;
                    }
                }
                finally
                {
                    this.FSharedResource.done();
                }
                // Wait until all session threads have closed
                while (true)
                {
                    // The read lock covers only the count check; the break still runs done in
                    // finally, and the lock is released before sleeping so closing sessions can
                    // take the write lock in handleSessionThreadClose.
                    this.FSharedResource.waitToRead();
                    try
                    {
                        if (this.FSessionThreads.getCount() == 0)
                            break;
                    }
                    finally
                    {
                        this.FSharedResource.done();
                    }
                    // Polls every 10 ms; stop does not return while any session remains in the
                    // list.
                    Thread.sleep(10);
                }
                // Cleared only after the list is empty, so getActive stays true during the whole
                // shutdown.
                this.FActive = false;
            }
        }
        catch (Throwable e)
        {
            // Re-raises whatever was caught, checked or not, without wrapping it.
            throw rethrow(e);
        }
    }
    /**
     * Changes only the template, so sessions already running keep the settings they copied at
     * accept time.
     */
    public final void assignTLSParamsFromTemplate(TElSSLServer t) throws EConvertError
    {
        this.FTplServer.assignFromTemplate(t);
    }
    /**
     * Applies a predefined configuration to the template; like the other TLS setters it affects
     * only later connections.
     */
    public final void configureTLS(TSBSSLPredefinedConfiguration Configuration)
    {
        this.FTplServer.configure(Configuration);
    }
    /**
     * Linear search by session id under the read lock; the first match fills ConnectionInfo and
     * CertStorage, and an unknown id or an empty list throws "Wrong connection ID".
     */
    public final void getConnectionInfo(long SessionID, boolean Base, TElSimpleSSLServerConnectionInfo ConnectionInfo, TElMemoryCertStorage CertStorage)
    {
        this.FSharedResource.waitToRead();
        try
        {
            boolean found = false;
            int i = this.FSessionThreads.getCount() - 1;
            if (i >= 0)
            {
                int i1 = -1;
                do
                {
                    i1 = i1 + 1;
                    if (((TElSimpleFTPSServerSessionThread) this.FSessionThreads.getItem(i1)).getSessionId() == SessionID)
                    {
                        ((TElSimpleFTPSServerSessionThread) this.FSessionThreads.getItem(i1)).getConnectionInfo(Base, ConnectionInfo, CertStorage);
                        found = true;
                        break;
                    }
                }
                while (!(i == i1));
            }
            if (!found)
                throw new EElSimpleFTPSServerError("Wrong connection ID");
        }
        finally
        {
            this.FSharedResource.done();
        }
    }
    public final String getControlChannelLog(long SessionID)
    {
        this.FSharedResource.waitToRead();
        try
        {
            boolean found = false;
            int i = this.FSessionThreads.getCount() - 1;
            if (i >= 0)
            {
                int i1 = -1;
                do
                {
                    i1 = i1 + 1;
                    if (((TElSimpleFTPSServerSessionThread) this.FSessionThreads.getItem(i1)).getSessionId() == SessionID)
                    {
                        // Returns straight from inside the loop; the finally block still releases
                        // the read lock.
                        return ((TElSimpleFTPSServerSessionThread) this.FSessionThreads.getItem(i1)).getControlChannelLog();
                    }
                }
                while (!(i == i1));
            }
            if (!found)
                throw new EElSimpleFTPSServerError("Wrong connection ID");
        }
        finally
        {
            this.FSharedResource.done();
        }
        return "";
    }
    public final void listClients(TElStringList Clients)
    {
        this.FSharedResource.waitToRead();
        try
        {
            // The read lock keeps the list unchanged for the whole walk, so every line comes from
            // the same snapshot.
            int i = this.FSessionThreads.getCount() - 1;
            if (i >= 0)
            {
                int i1 = -1;
                do
                {
                    i1 = i1 + 1;
                    TElSimpleFTPSServerSessionThread t = ((TElSimpleFTPSServerSessionThread) this.FSessionThreads.getItem(i1));
                    Clients.add(SBStrUtils.intToStr(t.FSessionId) + "|" + t.FRemoteAddress + "|" + SBStrUtils.intToStr(t.FRemotePort));
                }
                while (!(i == i1));
            }
        }
        finally
        {
            this.FSharedResource.done();
        }
    }
    /**
     * Signals the matching session to terminate but does not remove it; the entry leaves the list
     * when handleSessionThreadClose runs. An unknown id throws.
     */
    public final void dropClient(long SessionID, boolean Immediate)
    {
        this.FSharedResource.waitToRead();
        try
        {
            boolean found = false;
            int i = this.FSessionThreads.getCount() - 1;
            if (i >= 0)
            {
                int i1 = -1;
                do
                {
                    i1 = i1 + 1;
                    if (((TElSimpleFTPSServerSessionThread) this.FSessionThreads.getItem(i1)).getSessionId() == SessionID)
                    {
                        ((TElSimpleFTPSServerSessionThread) this.FSessionThreads.getItem(i1)).terminate();
                        found = true;
                        break;
                    }
                }
                while (!(i == i1));
            }
            if (!found)
                throw new EElSimpleFTPSServerError("Wrong connection ID");
        }
        finally
        {
            this.FSharedResource.done();
        }
    }
    /**
     * Runs on the listening thread for each accepted socket; Reject is an in-out flag, reset to
     * false and then possibly set by the user handler.
     */
    protected final void handleListenerNewConnection(TObject Sender, TElSocket Socket, TSBBoolean Reject) throws ClassNotFoundException, EConvertError
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListenerNewConnection", "Calling DoBeforeNewConnection");
        this.doBeforeNewConnection(Socket, Reject);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListenerNewConnection", "Reject: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Reject)));
        // A rejected socket gets no session, no id and no list entry.
        if (TSBBoolean.not(Reject))
        {
            // Building the session, taking the next id and adding it to the list all happen under
            // one write lock, so lookups never see a half-configured entry.
            this.FSharedResource.waitToWrite();
            TElSimpleFTPSServerSessionThread newSession = null;
            try
            {
                // Socket settings are applied before the session object is created around the
                // socket.
                Socket.applySettings(this.FSocketSettings);
                newSession = new TElSimpleFTPSServerSessionThread(Socket, this);
                newSession.setFreeOnTerminate(true);
                // The close notification is bound by method name, so handleSessionThreadClose must
                // keep this name and its single TObject parameter.
                newSession.setOnClose(new TNotifyEvent(this, "handleSessionThreadClose", new Class[]{TObject.class}));
                // Most user handlers are passed straight to the session; only certificate
                // validation, remote sign and remote decrypt go through wrapper methods on this
                // class.
                newSession.setOnAuthAttempt(this.FOnAuthAttempt);
                newSession.setOnCommandReceived(this.FOnCommandReceived);
                newSession.setOnCommandProcessed(this.FOnCommandProcessed);
                newSession.setOnCommandUnhandled(this.FOnCommandUnhandled);
                newSession.setOnTransferProgress(this.FOnTransferProgress);
                newSession.setOnException(this.FOnSessionException);
                newSession.setOnSiteCommand(this.FOnSiteCommand);
                newSession.setOnBeforeSendReply(this.FOnBeforeSendReply);
                newSession.setOnFileAllocate(this.FOnFileAllocate);
                // Routed through handleCertificateValidate so a session gets an exception, not a
                // silent pass, when no validation handler is assigned.
                newSession.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this, "handleCertificateValidate", new Class[]{TObject.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class}));
                newSession.setOnBeforeMakeDirectory(this.FOnBeforeMakeDirectory);
                newSession.setOnBeforeRemoveDirectory(this.FOnBeforeRemoveDirectory);
                newSession.setOnBeforeChangeDirectory(this.FOnBeforeChangeDirectory);
                newSession.setOnBeforeFileList(this.FOnBeforeFileList);
                newSession.setOnBeforeRequestFileInfo(this.FOnBeforeRequestFileInfo);
                newSession.setOnBeforeFileRetrieve(this.FOnBeforeFileRetrieve);
                newSession.setOnBeforeFileStore(this.FOnBeforeFileStore);
                newSession.setOnBeforeRemoveFile(this.FOnBeforeRemoveFile);
                newSession.setOnBeforeFileRename(this.FOnBeforeFileRename);
                newSession.setOnMakeDirectory(this.FOnMakeDirectory);
                newSession.setOnRemoveDirectory(this.FOnRemoveDirectory);
                newSession.setOnChangeDirectory(this.FOnChangeDirectory);
                newSession.setOnFileList(this.FOnFileList);
                newSession.setOnFileListItem(this.FOnFileListItem);
                newSession.setOnFileListClose(this.FOnFileListClose);
                newSession.setOnRequestFileInfo(this.FOnRequestFileInfo);
                newSession.setOnFileRetrieve(this.FOnFileRetrieve);
                newSession.setOnFileStore(this.FOnFileStore);
                newSession.setOnReadFile(this.FOnReadFile);
                newSession.setOnWriteFile(this.FOnWriteFile);
                newSession.setOnTransferCompleted(this.FOnTransferCompleted);
                newSession.setOnRemoveFile(this.FOnRemoveFile);
                newSession.setOnFileRename(this.FOnFileRename);
                newSession.setOnMakeDirectoryResult(this.FOnMakeDirectoryResult);
                newSession.setOnRemoveDirectoryResult(this.FOnRemoveDirectoryResult);
                newSession.setOnChangeDirectoryResult(this.FOnChangeDirectoryResult);
                newSession.setOnRequestFileInfoResult(this.FOnRequestFileInfoResult);
                newSession.setOnFileRetrieveResult(this.FOnFileRetrieveResult);
                newSession.setOnFileStoreResult(this.FOnFileStoreResult);
                newSession.setOnTransferCompletedResult(this.FOnTransferCompletedResult);
                newSession.setOnRemoveFileResult(this.FOnRemoveFileResult);
                newSession.setOnFileRenameResult(this.FOnFileRenameResult);
                // Both wrappers receive the session as Sender and use it to add the session id
                // before calling the user handler.
                newSession.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleRemoteSign", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
                newSession.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleRemoteDecrypt", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
                newSession.setOnOpenPassiveLink(this.FOnOpenPassiveLink);
                if ((this.FDataHost == null ? 0 : this.FDataHost.length()) <= 0)
                    newSession.setListenAddress(Socket.getBoundAddress());
                else
                    newSession.setListenAddress(this.FDataHost);
                newSession.setPassiveModeAddress(this.FPassiveModeHost);
                newSession.setAllowAnonymous(this.getAllowAnonymous());
                newSession.setSessionTimeout(this.getSessionTimeout());
                newSession.setHandshakeTimeout(this.getHandshakeTimeout());
                // These four settings go to the session's FTPS server object; the TLS template is
                // copied for every connection, so template changes reach only later sessions.
                newSession.getFTPSServer().setMessageTable(this.FMessageTable);
                newSession.getFTPSServer().setImplicitSSL(this.FImplicitSSL);
                newSession.getFTPSServer().assignTLSParamsFromTemplate(this.FTplServer);
                newSession.getFTPSServer().setUseUTF8(this.FUseUTF8);
                // Remaining settings are read at this moment, so changing them later does not
                // reach this session.
                newSession.setRootDirectory(this.getRootDirectory());
                newSession.setIncomingSpeedLimit(this.FIncomingSpeedLimit);
                newSession.setOutgoingSpeedLimit(this.FOutgoingSpeedLimit);
                newSession.setDataPortRangeFrom(this.FDataPortRangeFrom);
                newSession.setDataPortRangeTo(this.FDataPortRangeTo);
                newSession.setAutoAdjustPortAddress(this.FAutoAdjustPortAddress);
                // Passes the owned binding instance itself.
                newSession.setOutgoingLocalBinding(this.FLocalBinding);
                // Example: if the previous session got 4, this one gets 5; ids are long and only
                // ever increase.
                this.FCurSessionId = this.FCurSessionId + 1;
                newSession.setSessionId(this.FCurSessionId);
                // Added before the lock is released, so getConnectionInfo, dropClient and
                // listClients can find the session as soon as it exists.
                this.FSessionThreads.add_2(newSession);
            }
            finally
            {
                this.FSharedResource.done();
            }
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListenerNewConnection", "Calling DoNewConnection");
            // The new-connection event runs after the write lock is released and before resume, so
            // the handler sees the session already in the list.
            this.doNewConnection(newSession);
            newSession.resume();
        }
    }
    /**
     * Forwards the stopped notification to the user event with this server as sender and the
     * address and port unchanged.
     */
    protected final void handleListeningStopped(TObject Sender, java.lang.String Address, int Port)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleListeningStopped", "Received notification from the listening thread that we are no longer listening");
        if (FOnListeningStopped.method.code != null)
            this.FOnListeningStopped.invoke(this, Address, Port);
    }
    /**
     * Called when a session thread closes; the user close event fires first, while the session is
     * still in the list.
     */
    protected final void handleSessionThreadClose(TObject Sender)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleSessionThreadClose", "Calling DoCloseConnection");
        this.doCloseConnection((TElSimpleFTPSServerSessionThread) Sender);
        // Removing the entry under the write lock is what lets stop's wait loop finish.
        this.FSharedResource.waitToWrite();
        try
        {
            this.FSessionThreads.remove(Sender);
        }
        finally
        {
            this.FSharedResource.done();
        }
    }
    /**
     * Passes the session through as Sender, unlike the remote sign and decrypt wrappers, which
     * pass this server and a session id.
     */
    protected final void handleCertificateValidate(TObject Sender, TElX509Certificate Certificate, boolean Validate, TElX509CertificateValidateResult Result)
    {
        if (FOnCertificateValidate.method.code != null)
            this.FOnCertificateValidate.invoke(Sender, Certificate, Validate, Result);
        else
            throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
    }
    /**
     * Sender must be a session thread, since it is cast to read the session id; with no handler
     * assigned the result is an empty array.
     */
    protected final byte[] handleRemoteSign(TObject Sender, TElPublicKeyMaterial Certificate, TElPublicKeyCrypto Algorithm, byte[] InputBuffer)
    {
        byte[] result = new byte[0];
        if (FOnRemoteSign.method.code != null)
            result = this.FOnRemoteSign.invoke(this, ((TElSimpleFTPSServerSessionThread) Sender).getSessionId(), Certificate, Algorithm, InputBuffer);
        return result;
    }
    /**
     * Same pattern as handleRemoteSign: cast Sender for the id, forward to the user handler, or
     * return an empty array.
     */
    protected final byte[] handleRemoteDecrypt(TObject Sender, TElPublicKeyMaterial Certificate, TElPublicKeyCrypto Algorithm, byte[] InputBuffer)
    {
        byte[] result = new byte[0];
        if (FOnRemoteDecrypt.method.code != null)
            result = this.FOnRemoteDecrypt.invoke(this, ((TElSimpleFTPSServerSessionThread) Sender).getSessionId(), Certificate, Algorithm, InputBuffer);
        return result;
    }
    /**
     * Rejection starts as false, so every connection is accepted unless a handler sets Reject; the
     * handler receives the remote IP and the local bound port.
     */
    protected final void doBeforeNewConnection(TElSocket socket, TSBBoolean Reject)
    {
        TSBBoolean.assign(false).fpcDeepCopy(Reject);
        if (FOnBeforeNewConnection.method.code != null)
            this.FOnBeforeNewConnection.invoke(this, socket.getRemoteIPAddress(), socket.getBoundPort(), Reject);
    }
    /**
     * Sender is this server, ClientRef the freshly added session; nothing happens when no handler
     * is assigned.
     */
    protected final void doNewConnection(TElSimpleFTPSServerSessionThread ClientRef)
    {
        if (FOnNewConnection.method.code != null)
            this.FOnNewConnection.invoke(this, ClientRef);
    }
    protected final void doCloseConnection(TElSimpleFTPSServerSessionThread ClientRef)
    {
        if (FOnCloseConnection.method.code != null)
            this.FOnCloseConnection.invoke(this, ClientRef);
    }
    /**
     * Yields null both when no handler is assigned and when the handler leaves the array element
     * unset.
     */
    protected TElFTPSServer createServerObject()
    {
        if (FOnGetServerObject.method.code == null)
            return null;
        // The handler returns the server object through a one-element array
        TElFTPSServer[] result = {null};
        this.FOnGetServerObject.invoke(this, result);
        return result[0];
    }
    /**
     * The cipher, compression, version, authentication and certificate accessors below all read or
     * write FTplServer, so they reach a connection only when it is accepted after the change.
     */
    public final boolean getCipherSuite(short Value)
    {
        return this.FTplServer.getCipherSuite(Value);
    }

    public final boolean getCompressionAlgorithm(short CompressionAlgorithm)
    {
        return this.FTplServer.getCompressionAlgorithm(CompressionAlgorithm);
    }

    public final void setCompressionAlgorithm(short CompressionAlgorithm, boolean Value)
    {
        this.FTplServer.setCompressionAlgorithm(CompressionAlgorithm, Value);
    }
    public final void setCipherSuite(short Value, boolean value)
    {
        this.FTplServer.setCipherSuite(Value, value);
    }

    public final int getCipherSuitePriority(short CipherSuiteID)
    {
        return this.FTplServer.getCipherSuitePriority(CipherSuiteID);
    }

    public final void setCipherSuitePriority(short CipherSuiteID, int Value)
    {
        this.FTplServer.setCipherSuitePriority(CipherSuiteID, Value);
    }

    /**
     * Versions are stored and returned as a short value by the template; nothing here interprets
     * them.
     */
    public final short getVersions()
    {
        return this.FTplServer.getVersions();
    }

    public final void setVersions(short Value)
    {
        this.FTplServer.setVersions(Value);
    }

    public final boolean getClientAuthentication()
    {
        return this.FTplServer.getClientAuthentication();
    }

    public final void setClientAuthentication(boolean Value)
    {
        this.FTplServer.setClientAuthentication(Value);
    }


    /**
     * Returns the template's level unchanged.
     */
    public final TSBAuthenticationLevel getAuthenticationLevel()
    {
        TSBAuthenticationLevel _alRequestCert = TSBAuthenticationLevel.alRequestCert;
        return this.FTplServer.getAuthenticationLevel();
    }

    public final void setAuthenticationLevel(TSBAuthenticationLevel Value)
    {
        this.FTplServer.setAuthenticationLevel(Value);
    }

    public final boolean getForceCertificateChain()
    {
        return this.FTplServer.getForceCertificateChain();
    }

    public final void setForceCertificateChain(boolean Value)
    {
        this.FTplServer.setForceCertificateChain(Value);
    }

    /**
     * Certificate storages and the session pool belong to the template and reach each session
     * through the per-connection template copy.
     */
    public final TElCustomCertStorage getCertStorage()
    {
        return this.FTplServer.getCertStorage();
    }

    public final void setCertStorage(TElCustomCertStorage Value)
    {
        this.FTplServer.setCertStorage(Value);
    }

    public final TElCustomCertStorage getClientCertStorage()
    {
        return this.FTplServer.getClientCertStorage();
    }

    public final void setClientCertStorage(TElCustomCertStorage Value)
    {
        this.FTplServer.setClientCertStorage(Value);
    }

    public final TElSessionPool getSessionPool()
    {
        return this.FTplServer.getSessionPool();
    }

    public final void setSessionPool(TElSessionPool Value)
    {
        this.FTplServer.setSessionPool(Value);
    }

    /**
     * Returns the template's remote signing parameters object itself, so edits apply to later
     * connections.
     */
    public final TElRemoteSigningParams getRemoteSigningParams()
    {
        return this.FTplServer.getRemoteSigningParams();
    }
    /**
     * Chooses the assigned adapter when present and the owned disk adapter otherwise; this method
     * never returns null while both fields hold objects.
     */
    protected final TElCustomFileSystemAdapter currentFSAdapter()
    {
        if (this.FFileSystemAdapter != null)
            return this.FFileSystemAdapter;
        else
            return this.FDefaultFSAdapter;
    }

    /**
     * Empty; called once from the static block.
     */
    public static void fpc_init_typed_consts_helper()
    {

    }

    /**
     * True from the end of a successful start until stop has waited out every session.
     */
    public boolean getActive()
    {
        return FActive;
    }

    public boolean getAllowAnonymous()
    {
        return FAllowAnonymous;
    }

    public boolean getAutoAdjustPortAddress()
    {
        return FAutoAdjustPortAddress;
    }

    public String getDataHost()
    {
        return FDataHost;
    }

    public int getDataPortRangeFrom()
    {
        return FDataPortRangeFrom;
    }

    public int getDataPortRangeTo()
    {
        return FDataPortRangeTo;
    }

    /**
     * Returns only an explicitly assigned adapter, so this is null when currentFSAdapter would
     * fall back to the default.
     */
    public TElCustomFileSystemAdapter getFileSystemAdapter()
    {
        return FFileSystemAdapter;
    }

    public int getHandshakeTimeout()
    {
        return FHandshakeTimeout;
    }

    public String getHost()
    {
        return FHost;
    }

    public boolean getImplicitSSL()
    {
        return FImplicitSSL;
    }

    public int getIncomingSpeedLimit()
    {
        return FIncomingSpeedLimit;
    }

    /**
     * Returns the owned table itself, the same instance handed to each new session.
     */
    public TElFTPSServerMessageTable getMessageTable()
    {
        return FMessageTable;
    }

    /**
     * Each event getter returns a fresh event object filled from the stored field, so changing the
     * returned object does not alter the server.
     */
    public TSBSimpleFTPSServerAuthAttemptEvent getOnAuthAttempt()
    {
        TSBSimpleFTPSServerAuthAttemptEvent _toci = new TSBSimpleFTPSServerAuthAttemptEvent();
        this.FOnAuthAttempt.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerBeforeChangeDirectoryEvent getOnBeforeChangeDirectory()
    {
        TSBFTPSServerBeforeChangeDirectoryEvent _toci = new TSBFTPSServerBeforeChangeDirectoryEvent();
        this.FOnBeforeChangeDirectory.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerBeforeFileListEvent getOnBeforeFileList()
    {
        TSBFTPSServerBeforeFileListEvent _toci = new TSBFTPSServerBeforeFileListEvent();
        this.FOnBeforeFileList.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerBeforeFileRenameEvent getOnBeforeFileRename()
    {
        TSBFTPSServerBeforeFileRenameEvent _toci = new TSBFTPSServerBeforeFileRenameEvent();
        this.FOnBeforeFileRename.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerBeforeFileRetrieveEvent getOnBeforeFileRetrieve()
    {
        TSBFTPSServerBeforeFileRetrieveEvent _toci = new TSBFTPSServerBeforeFileRetrieveEvent();
        this.FOnBeforeFileRetrieve.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerBeforeFileStoreEvent getOnBeforeFileStore()
    {
        TSBFTPSServerBeforeFileStoreEvent _toci = new TSBFTPSServerBeforeFileStoreEvent();
        this.FOnBeforeFileStore.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerBeforeMakeDirectoryEvent getOnBeforeMakeDirectory()
    {
        TSBFTPSServerBeforeMakeDirectoryEvent _toci = new TSBFTPSServerBeforeMakeDirectoryEvent();
        this.FOnBeforeMakeDirectory.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBSimpleFTPSServerBeforeNewConnectionEvent getOnBeforeNewConnection()
    {
        TSBSimpleFTPSServerBeforeNewConnectionEvent _toci = new TSBSimpleFTPSServerBeforeNewConnectionEvent();
        this.FOnBeforeNewConnection.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerBeforeRemoveDirectoryEvent getOnBeforeRemoveDirectory()
    {
        TSBFTPSServerBeforeRemoveDirectoryEvent _toci = new TSBFTPSServerBeforeRemoveDirectoryEvent();
        this.FOnBeforeRemoveDirectory.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerBeforeRemoveFileEvent getOnBeforeRemoveFile()
    {
        TSBFTPSServerBeforeRemoveFileEvent _toci = new TSBFTPSServerBeforeRemoveFileEvent();
        this.FOnBeforeRemoveFile.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerBeforeRequestFileInfoEvent getOnBeforeRequestFileInfo()
    {
        TSBFTPSServerBeforeRequestFileInfoEvent _toci = new TSBFTPSServerBeforeRequestFileInfoEvent();
        this.FOnBeforeRequestFileInfo.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply()
    {
        TSBFTPSServerBeforeSendReplyEvent _toci = new TSBFTPSServerBeforeSendReplyEvent();
        this.FOnBeforeSendReply.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate()
    {
        TSBFTPSServerCertificateValidateEvent _toci = new TSBFTPSServerCertificateValidateEvent();
        this.FOnCertificateValidate.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerChangeDirectoryEvent getOnChangeDirectory()
    {
        TSBFTPSServerChangeDirectoryEvent _toci = new TSBFTPSServerChangeDirectoryEvent();
        this.FOnChangeDirectory.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerChangeDirectoryResultEvent getOnChangeDirectoryResult()
    {
        TSBFTPSServerChangeDirectoryResultEvent _toci = new TSBFTPSServerChangeDirectoryResultEvent();
        this.FOnChangeDirectoryResult.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBSimpleFTPSServerCloseConnectionEvent getOnCloseConnection()
    {
        TSBSimpleFTPSServerCloseConnectionEvent _toci = new TSBSimpleFTPSServerCloseConnectionEvent();
        this.FOnCloseConnection.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed()
    {
        TSBFTPSServerCommandProcessedEvent _toci = new TSBFTPSServerCommandProcessedEvent();
        this.FOnCommandProcessed.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerCommandReceivedEvent getOnCommandReceived()
    {
        TSBFTPSServerCommandReceivedEvent _toci = new TSBFTPSServerCommandReceivedEvent();
        this.FOnCommandReceived.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled()
    {
        TSBFTPSServerCommandUnhandledEvent _toci = new TSBFTPSServerCommandUnhandledEvent();
        this.FOnCommandUnhandled.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerFileAllocateEvent getOnFileAllocate()
    {
        TSBFTPSServerFileAllocateEvent _toci = new TSBFTPSServerFileAllocateEvent();
        this.FOnFileAllocate.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerFileListEvent getOnFileList()
    {
        TSBFTPSServerFileListEvent _toci = new TSBFTPSServerFileListEvent();
        this.FOnFileList.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerFileListCloseEvent getOnFileListClose()
    {
        TSBFTPSServerFileListCloseEvent _toci = new TSBFTPSServerFileListCloseEvent();
        this.FOnFileListClose.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerFileListItemEvent getOnFileListItem()
    {
        TSBFTPSServerFileListItemEvent _toci = new TSBFTPSServerFileListItemEvent();
        this.FOnFileListItem.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerFileRenameEvent getOnFileRename()
    {
        TSBFTPSServerFileRenameEvent _toci = new TSBFTPSServerFileRenameEvent();
        this.FOnFileRename.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerFileRenameResultEvent getOnFileRenameResult()
    {
        TSBFTPSServerFileRenameResultEvent _toci = new TSBFTPSServerFileRenameResultEvent();
        this.FOnFileRenameResult.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerFileRetrieveEvent getOnFileRetrieve()
    {
        TSBFTPSServerFileRetrieveEvent _toci = new TSBFTPSServerFileRetrieveEvent();
        this.FOnFileRetrieve.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerFileRetrieveResultEvent getOnFileRetrieveResult()
    {
        TSBFTPSServerFileRetrieveResultEvent _toci = new TSBFTPSServerFileRetrieveResultEvent();
        this.FOnFileRetrieveResult.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerFileStoreEvent getOnFileStore()
    {
        TSBFTPSServerFileStoreEvent _toci = new TSBFTPSServerFileStoreEvent();
        this.FOnFileStore.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerFileStoreResultEvent getOnFileStoreResult()
    {
        TSBFTPSServerFileStoreResultEvent _toci = new TSBFTPSServerFileStoreResultEvent();
        this.FOnFileStoreResult.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBSimpleFTPSServerGetServerObjectEvent getOnGetServerObject()
    {
        TSBSimpleFTPSServerGetServerObjectEvent _toci = new TSBSimpleFTPSServerGetServerObjectEvent();
        this.FOnGetServerObject.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBTCPServerListeningStartedEvent getOnListeningStarted()
    {
        TSBTCPServerListeningStartedEvent _toci = new TSBTCPServerListeningStartedEvent();
        this.FOnListeningStarted.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBTCPServerListeningStoppedEvent getOnListeningStopped()
    {
        TSBTCPServerListeningStoppedEvent _toci = new TSBTCPServerListeningStoppedEvent();
        this.FOnListeningStopped.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerMakeDirectoryEvent getOnMakeDirectory()
    {
        TSBFTPSServerMakeDirectoryEvent _toci = new TSBFTPSServerMakeDirectoryEvent();
        this.FOnMakeDirectory.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerMakeDirectoryResultEvent getOnMakeDirectoryResult()
    {
        TSBFTPSServerMakeDirectoryResultEvent _toci = new TSBFTPSServerMakeDirectoryResultEvent();
        this.FOnMakeDirectoryResult.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBSimpleFTPSServerNewConnectionEvent getOnNewConnection()
    {
        TSBSimpleFTPSServerNewConnectionEvent _toci = new TSBSimpleFTPSServerNewConnectionEvent();
        this.FOnNewConnection.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerOpenPassiveLinkEvent getOnOpenPassiveLink()
    {
        TSBFTPSServerOpenPassiveLinkEvent _toci = new TSBFTPSServerOpenPassiveLinkEvent();
        this.FOnOpenPassiveLink.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerReadFileEvent getOnReadFile()
    {
        TSBFTPSServerReadFileEvent _toci = new TSBFTPSServerReadFileEvent();
        this.FOnReadFile.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBSimpleSSLServerRemoteDecryptEvent getOnRemoteDecrypt()
    {
        TSBSimpleSSLServerRemoteDecryptEvent _toci = new TSBSimpleSSLServerRemoteDecryptEvent();
        this.FOnRemoteDecrypt.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBSimpleSSLServerRemoteSignEvent getOnRemoteSign()
    {
        TSBSimpleSSLServerRemoteSignEvent _toci = new TSBSimpleSSLServerRemoteSignEvent();
        this.FOnRemoteSign.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerRemoveDirectoryEvent getOnRemoveDirectory()
    {
        TSBFTPSServerRemoveDirectoryEvent _toci = new TSBFTPSServerRemoveDirectoryEvent();
        this.FOnRemoveDirectory.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerRemoveDirectoryResultEvent getOnRemoveDirectoryResult()
    {
        TSBFTPSServerRemoveDirectoryResultEvent _toci = new TSBFTPSServerRemoveDirectoryResultEvent();
        this.FOnRemoveDirectoryResult.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerRemoveFileEvent getOnRemoveFile()
    {
        TSBFTPSServerRemoveFileEvent _toci = new TSBFTPSServerRemoveFileEvent();
        this.FOnRemoveFile.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerRemoveFileResultEvent getOnRemoveFileResult()
    {
        TSBFTPSServerRemoveFileResultEvent _toci = new TSBFTPSServerRemoveFileResultEvent();
        this.FOnRemoveFileResult.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerRequestFileInfoEvent getOnRequestFileInfo()
    {
        TSBFTPSServerRequestFileInfoEvent _toci = new TSBFTPSServerRequestFileInfoEvent();
        this.FOnRequestFileInfo.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerRequestFileInfoResultEvent getOnRequestFileInfoResult()
    {
        TSBFTPSServerRequestFileInfoResultEvent _toci = new TSBFTPSServerRequestFileInfoResultEvent();
        this.FOnRequestFileInfoResult.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerExceptionEvent getOnSessionException()
    {
        TSBFTPSServerExceptionEvent _toci = new TSBFTPSServerExceptionEvent();
        this.FOnSessionException.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerSiteCommandEvent getOnSiteCommand()
    {
        TSBFTPSServerSiteCommandEvent _toci = new TSBFTPSServerSiteCommandEvent();
        this.FOnSiteCommand.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerTransferCompletedEvent getOnTransferCompleted()
    {
        TSBFTPSServerTransferCompletedEvent _toci = new TSBFTPSServerTransferCompletedEvent();
        this.FOnTransferCompleted.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerTransferCompletedResultEvent getOnTransferCompletedResult()
    {
        TSBFTPSServerTransferCompletedResultEvent _toci = new TSBFTPSServerTransferCompletedResultEvent();
        this.FOnTransferCompletedResult.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerTransferProgressEvent getOnTransferProgress()
    {
        TSBFTPSServerTransferProgressEvent _toci = new TSBFTPSServerTransferProgressEvent();
        this.FOnTransferProgress.fpcDeepCopy(_toci);
        return _toci;
    }

    public TSBFTPSServerWriteFileEvent getOnWriteFile()
    {
        TSBFTPSServerWriteFileEvent _toci = new TSBFTPSServerWriteFileEvent();
        this.FOnWriteFile.fpcDeepCopy(_toci);
        return _toci;
    }

    /**
     * Returns the owned binding, so editing it in place changes what later sessions receive.
     */
    public TElClientSocketBinding getOutgoingLocalBinding()
    {
        return FLocalBinding;
    }

    public int getOutgoingSpeedLimit()
    {
        return FOutgoingSpeedLimit;
    }

    public String getPassiveModeHost()
    {
        return FPassiveModeHost;
    }

    public int getPort()
    {
        return FPort;
    }

    public boolean getReadOnly()
    {
        return FReadOnly;
    }

    public String getRootDirectory()
    {
        return FRootDirectory;
    }

    public final int getSecurityOptions()
    {
        return FSecurityOptions;
    }

    public int getSessionTimeout()
    {
        return FSessionTimeout;
    }

    /**
     * Returns the owned settings; changes apply to sockets accepted afterwards and, for DualStack,
     * to the next start.
     */
    public TElSocketSettings getSocketSettings()
    {
        return FSocketSettings;
    }

    /**
     * Returns the live template rather than a copy, so edits made through it reach later sessions.
     */
    public TElSSLServer getTplServer()
    {
        return FTplServer;
    }

    public boolean getUseIPv6()
    {
        return FUseIPv6;
    }

    public boolean getUseUTF8()
    {
        return FUseUTF8;
    }

    /**
     * Returns the owned users collection, which Destroy frees.
     */
    public TElFTPSUsers getUsers()
    {
        return FUsers;
    }

    public void setAllowAnonymous(boolean Value)
    {
        FAllowAnonymous = Value;
    }

    public void setAutoAdjustPortAddress(boolean Value)
    {
        FAutoAdjustPortAddress = Value;
    }

    public void setDataHost(String Value)
    {
        FDataHost = Value;
    }

    public void setDataPortRangeFrom(int Value)
    {
        FDataPortRangeFrom = Value;
    }

    public void setDataPortRangeTo(int Value)
    {
        FDataPortRangeTo = Value;
    }

    /**
     * Stores the reference without copying; Destroy frees this adapter along with the server's own
     * objects.
     */
    public final void setFileSystemAdapter(TElCustomFileSystemAdapter Value)
    {
        FFileSystemAdapter = Value;
    }

    public void setHandshakeTimeout(int Value)
    {
        FHandshakeTimeout = Value;
    }

    /**
     * Takes effect only on the next start, because the listen binding is set up there.
     */
    public void setHost(java.lang.String Value)
    {
        FHost = Value;
    }

    public void setImplicitSSL(boolean Value)
    {
        FImplicitSSL = Value;
    }

    public void setIncomingSpeedLimit(int Value)
    {
        FIncomingSpeedLimit = Value;
    }

    /**
     * Each event setter copies Value into the existing field object with fpcDeepCopy, so Value
     * must not be null.
     */
    public void setOnAuthAttempt(TSBSimpleFTPSServerAuthAttemptEvent Value)
    {
        Value.fpcDeepCopy(this.FOnAuthAttempt);
    }

    public void setOnBeforeChangeDirectory(TSBFTPSServerBeforeChangeDirectoryEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeChangeDirectory);
    }

    public void setOnBeforeFileList(TSBFTPSServerBeforeFileListEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeFileList);
    }

    public void setOnBeforeFileRename(TSBFTPSServerBeforeFileRenameEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeFileRename);
    }

    public void setOnBeforeFileRetrieve(TSBFTPSServerBeforeFileRetrieveEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeFileRetrieve);
    }

    public void setOnBeforeFileStore(TSBFTPSServerBeforeFileStoreEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeFileStore);
    }

    public void setOnBeforeMakeDirectory(TSBFTPSServerBeforeMakeDirectoryEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeMakeDirectory);
    }

    public void setOnBeforeNewConnection(TSBSimpleFTPSServerBeforeNewConnectionEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeNewConnection);
    }

    public void setOnBeforeRemoveDirectory(TSBFTPSServerBeforeRemoveDirectoryEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeRemoveDirectory);
    }

    public void setOnBeforeRemoveFile(TSBFTPSServerBeforeRemoveFileEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeRemoveFile);
    }

    public void setOnBeforeRequestFileInfo(TSBFTPSServerBeforeRequestFileInfoEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeRequestFileInfo);
    }

    public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent Value)
    {
        Value.fpcDeepCopy(this.FOnBeforeSendReply);
    }

    public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent Value)
    {
        Value.fpcDeepCopy(this.FOnCertificateValidate);
    }

    public void setOnChangeDirectory(TSBFTPSServerChangeDirectoryEvent Value)
    {
        Value.fpcDeepCopy(this.FOnChangeDirectory);
    }

    public void setOnChangeDirectoryResult(TSBFTPSServerChangeDirectoryResultEvent Value)
    {
        Value.fpcDeepCopy(this.FOnChangeDirectoryResult);
    }

    public void setOnCloseConnection(TSBSimpleFTPSServerCloseConnectionEvent Value)
    {
        Value.fpcDeepCopy(this.FOnCloseConnection);
    }

    public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnCommandProcessed);
    }

    public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnCommandReceived);
    }

    public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent Value)
    {
        Value.fpcDeepCopy(this.FOnCommandUnhandled);
    }

    public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent Value)
    {
        Value.fpcDeepCopy(this.FOnFileAllocate);
    }

    public void setOnFileList(TSBFTPSServerFileListEvent Value)
    {
        Value.fpcDeepCopy(this.FOnFileList);
    }

    public void setOnFileListClose(TSBFTPSServerFileListCloseEvent Value)
    {
        Value.fpcDeepCopy(this.FOnFileListClose);
    }

    public void setOnFileListItem(TSBFTPSServerFileListItemEvent Value)
    {
        Value.fpcDeepCopy(this.FOnFileListItem);
    }

    public void setOnFileRename(TSBFTPSServerFileRenameEvent Value)
    {
        Value.fpcDeepCopy(this.FOnFileRename);
    }

    public void setOnFileRenameResult(TSBFTPSServerFileRenameResultEvent Value)
    {
        Value.fpcDeepCopy(this.FOnFileRenameResult);
    }

    public void setOnFileRetrieve(TSBFTPSServerFileRetrieveEvent Value)
    {
        Value.fpcDeepCopy(this.FOnFileRetrieve);
    }

    public void setOnFileRetrieveResult(TSBFTPSServerFileRetrieveResultEvent Value)
    {
        Value.fpcDeepCopy(this.FOnFileRetrieveResult);
    }

    public void setOnFileStore(TSBFTPSServerFileStoreEvent Value)
    {
        Value.fpcDeepCopy(this.FOnFileStore);
    }

    public void setOnFileStoreResult(TSBFTPSServerFileStoreResultEvent Value)
    {
        Value.fpcDeepCopy(this.FOnFileStoreResult);
    }

    public void setOnGetServerObject(TSBSimpleFTPSServerGetServerObjectEvent Value)
    {
        Value.fpcDeepCopy(this.FOnGetServerObject);
    }

    public void setOnListeningStarted(TSBTCPServerListeningStartedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnListeningStarted);
    }

    public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnListeningStopped);
    }

    public void setOnMakeDirectory(TSBFTPSServerMakeDirectoryEvent Value)
    {
        Value.fpcDeepCopy(this.FOnMakeDirectory);
    }

    public void setOnMakeDirectoryResult(TSBFTPSServerMakeDirectoryResultEvent Value)
    {
        Value.fpcDeepCopy(this.FOnMakeDirectoryResult);
    }

    public void setOnNewConnection(TSBSimpleFTPSServerNewConnectionEvent Value)
    {
        Value.fpcDeepCopy(this.FOnNewConnection);
    }

    public void setOnOpenPassiveLink(TSBFTPSServerOpenPassiveLinkEvent Value)
    {
        Value.fpcDeepCopy(this.FOnOpenPassiveLink);
    }

    public void setOnReadFile(TSBFTPSServerReadFileEvent Value)
    {
        Value.fpcDeepCopy(this.FOnReadFile);
    }

    public void setOnRemoteDecrypt(TSBSimpleSSLServerRemoteDecryptEvent Value)
    {
        Value.fpcDeepCopy(this.FOnRemoteDecrypt);
    }

    public void setOnRemoteSign(TSBSimpleSSLServerRemoteSignEvent Value)
    {
        Value.fpcDeepCopy(this.FOnRemoteSign);
    }

    public void setOnRemoveDirectory(TSBFTPSServerRemoveDirectoryEvent Value)
    {
        Value.fpcDeepCopy(this.FOnRemoveDirectory);
    }

    public void setOnRemoveDirectoryResult(TSBFTPSServerRemoveDirectoryResultEvent Value)
    {
        Value.fpcDeepCopy(this.FOnRemoveDirectoryResult);
    }

    public void setOnRemoveFile(TSBFTPSServerRemoveFileEvent Value)
    {
        Value.fpcDeepCopy(this.FOnRemoveFile);
    }

    public void setOnRemoveFileResult(TSBFTPSServerRemoveFileResultEvent Value)
    {
        Value.fpcDeepCopy(this.FOnRemoveFileResult);
    }

    public void setOnRequestFileInfo(TSBFTPSServerRequestFileInfoEvent Value)
    {
        Value.fpcDeepCopy(this.FOnRequestFileInfo);
    }

    public void setOnRequestFileInfoResult(TSBFTPSServerRequestFileInfoResultEvent Value)
    {
        Value.fpcDeepCopy(this.FOnRequestFileInfoResult);
    }

    public void setOnSessionException(TSBFTPSServerExceptionEvent Value)
    {
        Value.fpcDeepCopy(this.FOnSessionException);
    }

    public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent Value)
    {
        Value.fpcDeepCopy(this.FOnSiteCommand);
    }

    public void setOnTransferCompleted(TSBFTPSServerTransferCompletedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnTransferCompleted);
    }

    public void setOnTransferCompletedResult(TSBFTPSServerTransferCompletedResultEvent Value)
    {
        Value.fpcDeepCopy(this.FOnTransferCompletedResult);
    }

    public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent Value)
    {
        Value.fpcDeepCopy(this.FOnTransferProgress);
    }

    public void setOnWriteFile(TSBFTPSServerWriteFileEvent Value)
    {
        Value.fpcDeepCopy(this.FOnWriteFile);
    }

    /**
     * Delegates to setLocalBinding, which assigns into the owned binding.
     */
    public final void setOutgoingLocalBinding(TElClientSocketBinding Value)
    {
        setLocalBinding(Value);
    }

    public void setOutgoingSpeedLimit(int Value)
    {
        FOutgoingSpeedLimit = Value;
    }

    public void setPassiveModeHost(String Value)
    {
        FPassiveModeHost = Value;
    }

    /**
     * Read only by start, so a running server keeps its current port until restarted.
     */
    public void setPort(int Value)
    {
        FPort = Value;
    }

    public void setReadOnly(boolean Value)
    {
        FReadOnly = Value;
    }

    public void setRootDirectory(java.lang.String Value)
    {
        FRootDirectory = Value;
    }

    public final void setSecurityOptions(int Value)
    {
        FSecurityOptions = Value;
    }

    public void setSessionTimeout(int Value)
    {
        FSessionTimeout = Value;
    }

    /**
     * Like Host and Port, read when start builds the listening socket.
     */
    public void setUseIPv6(boolean Value)
    {
        FUseIPv6 = Value;
    }

    public void setUseUTF8(boolean Value)
    {
        FUseUTF8 = Value;
    }

    // Rethrows any throwable without declaring it as a checked exception
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets any throwable leave as it is; the RuntimeException return type
        // lets callers write "throw rethrow(e)" so the compiler sees the path end.
        throw (T) thrown;
    }
}
