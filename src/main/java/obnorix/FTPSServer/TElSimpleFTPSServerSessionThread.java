/*
 * Runs one FTPS client session on its own thread. execute drives a TElFTPSServer protocol object:
 * it feeds the object control bytes from the client socket and sends out the reply and data bytes
 * the object hands back through the command and data spools. The protocol object calls back into
 * the handleFTPSServer methods that the constructor registers. These handlers resolve client paths
 * against the current and root directories, and they ask the owning TElSimpleFTPSServer for users,
 * the read-only flag and socket settings. They do file, directory and listing work through a file
 * system adapter or, when a Before handler asks for it, through the application's own events.
 * Shared state such as the open file, the listing cursor, the restart offset and the data sockets
 * lives in fields that several handlers set and clear in turn, and the session ends by firing
 * OnClose and then cleanup.
 */
package obnorix.FTPSServer;
import org.freepascal.rtl.TObject;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TNotifyEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import org.freepascal.rtl.system;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLServer.TElSimpleSSLServerConnectionInfo;
import org.freepascal.rtl.FpcBaseProcVarType;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElDumper;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBCertificateValidity;
import org.freepascal.rtl.TMethod;
import obnorix.Base.SBThreading;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBObject;

// Session thread of the simple FTPS server: per-session state fields and their event handler defaults.
public class TElSimpleFTPSServerSessionThread extends TElThread  {

/**
 * Application-facing handlers. Every call site in this class first checks method.code and, when no
 * handler is assigned, skips the call or substitutes a default. The setters copy into these
 * instances instead of replacing them, so the field objects stay the same for the whole session.
 */
protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
/**
 * Receives the exceptions that execute catches when SBBaseClasses.defaultExceptionHandler declines
 * to rethrow them. The control socket is closed right after the call.
 */
protected TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();
/**
 * Fired from execute's finally block once the session loop has ended and before cleanup frees the
 * sockets and the protocol object, so a handler can still read session state.
 */
protected TNotifyEvent FOnClose = new TNotifyEvent();
    // Event fields.
protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
/**
 * Before handlers report an action code through their last argument. The request handlers start it
 * at 1, which means the file system adapter does the work. A value of 2 routes the operation to
 * the matching On event. A value of 3 stops the request with error code 104449 and skips the
 * Result event.
 */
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
/**
 * These events carry the file data when FFileAction is 2. With no handler assigned, the transfer
 * handlers substitute error code 103474 and throw EElSimpleFTPSServerError.
 */
protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();
protected TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();
/**
 * In event mode this handler closes the application's file. A non-zero error it returns makes the
 * caller throw before OnTransferCompletedResult runs.
 */
protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();
protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
/**
 * Called after handleFTPSServerCertificateValidate has preset the result to cvInvalid, so the
 * certificate is rejected unless this handler changes the verdict.
 */
protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
/**
 * During a PASV request this handler receives the listener's real bound address and port, together
 * with the address and port that are about to be reported, which it may overwrite.
 */
protected TSBFTPSServerOpenPassiveLinkEvent FOnOpenPassiveLink = new TSBFTPSServerOpenPassiveLinkEvent();
protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();



/**
 * Owning server. It supplies the user list, the read-only flag, the socket settings, the security
 * options and the file system adapter that is cloned at login. checkReadOnly, the login handler
 * and the passive handlers dereference it.
 */
protected TElSimpleFTPSServer FOwner;

/**
 * True only while handleFTPSServerFileAppendRequest runs the store handler. The store handler
 * passes it to the Before and store events and uses it to choose the open mode for an existing
 * file.
 */
protected boolean FAppend;
/**
 * Idle limits that execute checks against the time elapsed since FLastActivityTime, measured in
 * SBDateUtils.getTickCount units. A value of 0 disables a check. The handshake limit applies only
 * until the first command arrives.
 */
protected int FSessionTimeout;
protected int FSocketTimeout;
protected int FHandshakeTimeout;
/**
 * Tick count of the last successful receive or send on the control or data socket, truncated to
 * int. It is set at the start of execute, so both timeouts count from the moment the loop begins.
 */
protected int FLastActivityTime;
protected TElSocket FSocket;
/**
 * Set and read only through setSessionId and getSessionId in this class.
 */
protected long FSessionId;
/**
 * Limits copied onto each data socket when openDataConnection creates or accepts it, so a change
 * affects only later connections. Login overwrites them with the user record's values when those
 * are non-zero.
 */
protected int FIncomingSpeedLimit;
protected int FOutgoingSpeedLimit;


/**
 * Port range given to each passive and extended passive listening socket, together with port 0.
 * Both values default to 0.
 */
protected int FDataPortRangeFrom;
protected int FDataPortRangeTo;

/**
 * When true, active-mode connections go to the control connection's remote IP even if a PORT
 * address has been stored.
 */
protected boolean FAutoAdjustPortAddress;

/**
 * AllowAnonymous is the policy. FAnonymousLogin records whether the current login went through the
 * anonymous branch of handleFTPSServerPasswordAuth.
 */
protected boolean FAllowAnonymous;

protected boolean FAnonymousLogin;

/**
 * Target address for active-mode connections. The socket constructor sets it to the control peer's
 * IP. handleFTPSServerDataPortChange keeps a PORT address only when it equals that IP and
 * otherwise empties this field.
 */
protected String FDataAddress;

/**
 * Local interface for PASV listeners. EPSV listeners bind to the control socket's bound address
 * instead.
 */
protected String FListenAddress;

/**
 * When non-empty, replaces the address reported in the PASV reply.
 */
protected String FPassiveModeAddress;

/**
 * Port that the active-mode data socket connects to. Each PORT request replaces it.
 */
protected int FDataPort;

/**
 * The established data connection: connected outward in active mode, or accepted from
 * FDataListeningSocket in passive mode. It is null when there is none, and execute only sends
 * through it while getDataConnectionOpened is true.
 */
protected TElSocket FDataSocket;

/**
 * Passive listener. Every PASV or EPSV request replaces it, and it is freed by
 * closeDataConnection, or right after a successful accept when G_FTPQuickListeningSocketDisposal
 * is set.
 */
protected TElSocket FDataListeningSocket;

	// 2 - file data goes through the OnReadFile/OnWriteFile events instead of the file system adapter
protected int FFileAction;

/**
 * Set to 1 by a retrieve request and to 2 by a store or append request. FCurrOpFilename keeps the
 * client's path exactly as it was sent, without resolution.
 */
protected int FCurrOpType;

protected String FCurrOpFilename;

    // Currently open file transfer (upload/download/append).
protected TObject FOpenedFile;

/**
 * Entries of an adapter-mode directory listing in progress, read at FDirListIndex. The list is
 * freed by the item request that hands out the last entry, by list completion or by abort.
 */
protected TElVFSEntryInformationList FDirList;

/**
 * Entry for a listing that named a single file. handleFTPSServerFileInfoNeeded also uses this
 * field as scratch space and frees it before returning.
 */
protected TElVFSEntryInformation FDirListEntry;

protected int FDirListIndex;

/**
 * Base path given to the file system adapter through setBasePath. Paths built by localPathForPath
 * never include it; the adapter receives it separately.
 */
protected String FRootDirectory;

/**
 * Virtual working directory in '/'-separated form, starting at '/'. CWD sets it from
 * appendToCurrentDirectory or, in event mode, to the argument that OnChangeDirectory accepted.
 */
protected String FCurrentDirectory;

/**
 * This is a long, unlike most numeric fields here, so it can hold values beyond Integer.MAX_VALUE
 * (2,147,483,647).
 */
    // Restart offset for the next transfer.
protected long FRestartAt;

/**
 * Action code taken from the list Before handler. A value of 2 means items and closing come from
 * OnFileListItem and OnFileListClose instead of FDirList or FDirListEntry.
 */
protected int FListAction;

    /**
     * True while a listing is in progress. Once it is false, item requests only get the preset
     * error code.
     */
    // Directory-listing state.
protected boolean FListStarted;

/**
 * Reply bytes queued by handleFTPSServerCmdSend. The array is always sized exactly to the pending
 * bytes, and execute drains it when the control socket can send.
 */
protected byte[] FCmdSpool;

/**
 * Outgoing transfer bytes. The array can be larger than its content, whose length is kept in
 * FDataSpoolLen. Both constructors allocate 66560 bytes (65536 + 1024) at the start.
 */
protected byte[] FDataSpool;

protected int FDataSpoolLen;


/**
 * Set when the protocol object closes the data connection while the socket is still open. execute
 * closes the socket only once FDataSpoolLen reaches 0, so bytes already queued are sent first.
 */
protected boolean FCloseDataConnection;

/**
 * Adapter for every adapter-mode file, directory and listing request, all of which dereference it.
 * If none was set before login, a successful login clones the owner's adapter into this field.
 */
protected TElCustomFileSystemAdapter FFileSystemAdapter;

/**
 * When true, cleanup frees FFileSystemAdapter. Login sets it for the clone it creates. An adapter
 * given through setFileSystemAdapter keeps whatever value this flag already has.
 */
protected boolean FReleaseFileSystemAdapter;

protected String FRemoteAddress;

protected int FRemotePort;

/**
 * Transcript of the session: received commands prefixed with '<<<' and processed commands with
 * '>>>', each ended by CRLF. Only the command verb is recorded, never its parameters.
 */
protected String FControlChannelLog;

/**
 * Local binding applied to active-mode data sockets. setOutgoingLocalBinding copies into this
 * object instead of replacing it.
 */
protected TElClientSocketBinding FLocalBinding;

/**
 * Protocol engine. The constructor routes all of its I/O, command and file callbacks to the
 * handleFTPSServer methods of this thread.
 */
protected TElFTPSServer FFTPSServer;

/**
 * Holds at most the certificate most recently passed to handleFTPSServerCertificateValidate. It is
 * cleared whenever the protocol object opens.
 */
protected TElMemoryCertStorage FClientChain;

/**
 * False until the first command arrives. While it is false, execute also applies the handshake
 * timeout.
 */
protected boolean FCmdReceived;

static {
  // Runs the typed-constant helper once when the class loads; the helper's body further down is
  // empty.
  fpc_init_typed_consts_helper();
}

  // Event handler fields and the constructor, which sets default values and hooks the server's
  // callbacks up to this thread.
  //  constructor
  public TElSimpleFTPSServerSessionThread(boolean Acceptor) throws ClassNotFoundException
  {
      // Builds a session with no socket or owner. Each block below deep-copies a freshly created,
      // unassigned event over a handler field, so every application handler starts unset.
      super(true);

	  TSBSimpleFTPSServerAuthAttemptEvent authAttemptSource;
	  TSBSimpleFTPSServerAuthAttemptEvent authAttemptCopy = authAttemptSource = new TSBSimpleFTPSServerAuthAttemptEvent();
  	  TSBSimpleFTPSServerAuthAttemptEvent authAttemptCast = authAttemptSource;  
      authAttemptCopy.fpcDeepCopy(FOnAuthAttempt);

	  TSBFTPSServerCommandReceivedEvent commandReceivedSource;
	  TSBFTPSServerCommandReceivedEvent commandReceivedCopy = commandReceivedSource = new TSBFTPSServerCommandReceivedEvent();
  	  TSBFTPSServerCommandReceivedEvent commandReceivedCast = commandReceivedSource;
      commandReceivedCopy.fpcDeepCopy(FOnCommandReceived);

	  TSBFTPSServerCommandProcessedEvent commandProcessedSource;
	  TSBFTPSServerCommandProcessedEvent commandProcessedCopy = commandProcessedSource = new TSBFTPSServerCommandProcessedEvent();
  	  TSBFTPSServerCommandProcessedEvent commandProcessedCast = commandProcessedSource;
      commandProcessedCopy.fpcDeepCopy(FOnCommandProcessed);

	  TSBFTPSServerCommandUnhandledEvent commandUnhandledSource;
	  TSBFTPSServerCommandUnhandledEvent commandUnhandledCopy = commandUnhandledSource = new TSBFTPSServerCommandUnhandledEvent();
  	  TSBFTPSServerCommandUnhandledEvent commandUnhandledCast = commandUnhandledSource;
      commandUnhandledCopy.fpcDeepCopy(FOnCommandUnhandled);

	  TSBFTPSServerTransferProgressEvent transferProgressSource;
	  TSBFTPSServerTransferProgressEvent transferProgressCopy = transferProgressSource = new TSBFTPSServerTransferProgressEvent();
  	  TSBFTPSServerTransferProgressEvent transferProgressCast = transferProgressSource;
      transferProgressCopy.fpcDeepCopy(FOnTransferProgress);

	  TSBFTPSServerSiteCommandEvent siteCommandSource;
	  TSBFTPSServerSiteCommandEvent siteCommandCopy = siteCommandSource = new TSBFTPSServerSiteCommandEvent();
  	  TSBFTPSServerSiteCommandEvent siteCommandCast = siteCommandSource;
      siteCommandCopy.fpcDeepCopy(FOnSiteCommand);

	  TSBFTPSServerFileAllocateEvent fileAllocateSource;
	  TSBFTPSServerFileAllocateEvent fileAllocateCopy = fileAllocateSource = new TSBFTPSServerFileAllocateEvent();
  	  TSBFTPSServerFileAllocateEvent fileAllocateCast = fileAllocateSource;
      fileAllocateCopy.fpcDeepCopy(FOnFileAllocate);

	  TSBFTPSServerBeforeMakeDirectoryEvent beforeMakeDirectorySource;
	  TSBFTPSServerBeforeMakeDirectoryEvent beforeMakeDirectoryCopy = beforeMakeDirectorySource = new TSBFTPSServerBeforeMakeDirectoryEvent();
  	  TSBFTPSServerBeforeMakeDirectoryEvent beforeMakeDirectoryCast = beforeMakeDirectorySource;
      beforeMakeDirectoryCopy.fpcDeepCopy(FOnBeforeMakeDirectory);

	  TSBFTPSServerBeforeRemoveDirectoryEvent beforeRemoveDirectorySource;
	  TSBFTPSServerBeforeRemoveDirectoryEvent beforeRemoveDirectoryCopy = beforeRemoveDirectorySource = new TSBFTPSServerBeforeRemoveDirectoryEvent();
  	  TSBFTPSServerBeforeRemoveDirectoryEvent beforeRemoveDirectoryCast = beforeRemoveDirectorySource;
      beforeRemoveDirectoryCopy.fpcDeepCopy(FOnBeforeRemoveDirectory);

	  TSBFTPSServerBeforeChangeDirectoryEvent beforeChangeDirectorySource;
	  TSBFTPSServerBeforeChangeDirectoryEvent beforeChangeDirectoryCopy = beforeChangeDirectorySource = new TSBFTPSServerBeforeChangeDirectoryEvent();
  	  TSBFTPSServerBeforeChangeDirectoryEvent beforeChangeDirectoryCast = beforeChangeDirectorySource;
      beforeChangeDirectoryCopy.fpcDeepCopy(FOnBeforeChangeDirectory);

	  TSBFTPSServerBeforeFileListEvent beforeFileListSource;
	  TSBFTPSServerBeforeFileListEvent beforeFileListCopy = beforeFileListSource = new TSBFTPSServerBeforeFileListEvent();
  	  TSBFTPSServerBeforeFileListEvent beforeFileListCast = beforeFileListSource;
      beforeFileListCopy.fpcDeepCopy(FOnBeforeFileList);

	  TSBFTPSServerBeforeRequestFileInfoEvent beforeRequestFileInfoSource;
	  TSBFTPSServerBeforeRequestFileInfoEvent beforeRequestFileInfoCopy = beforeRequestFileInfoSource = new TSBFTPSServerBeforeRequestFileInfoEvent();
  	  TSBFTPSServerBeforeRequestFileInfoEvent beforeRequestFileInfoCast = beforeRequestFileInfoSource;
      beforeRequestFileInfoCopy.fpcDeepCopy(FOnBeforeRequestFileInfo);

	  TSBFTPSServerBeforeFileRetrieveEvent beforeFileRetrieveSource;
	  TSBFTPSServerBeforeFileRetrieveEvent beforeFileRetrieveCopy = beforeFileRetrieveSource = new TSBFTPSServerBeforeFileRetrieveEvent();
  	  TSBFTPSServerBeforeFileRetrieveEvent beforeFileRetrieveCast = beforeFileRetrieveSource;
      beforeFileRetrieveCopy.fpcDeepCopy(FOnBeforeFileRetrieve);

	  TSBFTPSServerBeforeFileStoreEvent beforeFileStoreSource;
	  TSBFTPSServerBeforeFileStoreEvent beforeFileStoreCopy = beforeFileStoreSource = new TSBFTPSServerBeforeFileStoreEvent();
  	  TSBFTPSServerBeforeFileStoreEvent beforeFileStoreCast = beforeFileStoreSource;
      beforeFileStoreCopy.fpcDeepCopy(FOnBeforeFileStore);

	  TSBFTPSServerBeforeRemoveFileEvent beforeRemoveFileSource;
	  TSBFTPSServerBeforeRemoveFileEvent beforeRemoveFileCopy = beforeRemoveFileSource = new TSBFTPSServerBeforeRemoveFileEvent();
  	  TSBFTPSServerBeforeRemoveFileEvent beforeRemoveFileCast = beforeRemoveFileSource;
      beforeRemoveFileCopy.fpcDeepCopy(FOnBeforeRemoveFile);

	  TSBFTPSServerBeforeFileRenameEvent beforeFileRenameSource;
	  TSBFTPSServerBeforeFileRenameEvent beforeFileRenameCopy = beforeFileRenameSource = new TSBFTPSServerBeforeFileRenameEvent();
  	  TSBFTPSServerBeforeFileRenameEvent beforeFileRenameCast = beforeFileRenameSource;
      beforeFileRenameCopy.fpcDeepCopy(FOnBeforeFileRename);

	  TSBFTPSServerMakeDirectoryEvent makeDirectorySource;
	  TSBFTPSServerMakeDirectoryEvent makeDirectoryCopy = makeDirectorySource = new TSBFTPSServerMakeDirectoryEvent();
  	  TSBFTPSServerMakeDirectoryEvent makeDirectoryCast = makeDirectorySource;
      makeDirectoryCopy.fpcDeepCopy(FOnMakeDirectory);

	  TSBFTPSServerRemoveDirectoryEvent removeDirectorySource;
	  TSBFTPSServerRemoveDirectoryEvent removeDirectoryCopy = removeDirectorySource = new TSBFTPSServerRemoveDirectoryEvent();
  	  TSBFTPSServerRemoveDirectoryEvent removeDirectoryCast = removeDirectorySource;
      removeDirectoryCopy.fpcDeepCopy(FOnRemoveDirectory);

	  TSBFTPSServerChangeDirectoryEvent changeDirectorySource;
	  TSBFTPSServerChangeDirectoryEvent changeDirectoryCopy = changeDirectorySource = new TSBFTPSServerChangeDirectoryEvent();
  	  TSBFTPSServerChangeDirectoryEvent changeDirectoryCast = changeDirectorySource;
      changeDirectoryCopy.fpcDeepCopy(FOnChangeDirectory);

	  TSBFTPSServerFileListEvent fileListSource;
	  TSBFTPSServerFileListEvent fileListCopy = fileListSource = new TSBFTPSServerFileListEvent();
  	  TSBFTPSServerFileListEvent fileListCast = fileListSource;
      fileListCopy.fpcDeepCopy(FOnFileList);

	  TSBFTPSServerFileListItemEvent fileListItemSource;
	  TSBFTPSServerFileListItemEvent fileListItemCopy = fileListItemSource = new TSBFTPSServerFileListItemEvent();
  	  TSBFTPSServerFileListItemEvent fileListItemCast = fileListItemSource;
      fileListItemCopy.fpcDeepCopy(FOnFileListItem);

	  TSBFTPSServerFileListCloseEvent fileListCloseSource;
	  TSBFTPSServerFileListCloseEvent fileListCloseCopy = fileListCloseSource = new TSBFTPSServerFileListCloseEvent();
  	  TSBFTPSServerFileListCloseEvent fileListCloseCast = fileListCloseSource;
      fileListCloseCopy.fpcDeepCopy(FOnFileListClose);

	  TSBFTPSServerRequestFileInfoEvent requestFileInfoSource;
	  TSBFTPSServerRequestFileInfoEvent requestFileInfoCopy = requestFileInfoSource = new TSBFTPSServerRequestFileInfoEvent();
  	  TSBFTPSServerRequestFileInfoEvent requestFileInfoCast = requestFileInfoSource;
      requestFileInfoCopy.fpcDeepCopy(FOnRequestFileInfo);

	  TSBFTPSServerFileRetrieveEvent fileRetrieveSource;
	  TSBFTPSServerFileRetrieveEvent fileRetrieveCopy = fileRetrieveSource = new TSBFTPSServerFileRetrieveEvent();
  	  TSBFTPSServerFileRetrieveEvent fileRetrieveCast = fileRetrieveSource;
      fileRetrieveCopy.fpcDeepCopy(FOnFileRetrieve);

	  TSBFTPSServerFileStoreEvent fileStoreSource;
	  TSBFTPSServerFileStoreEvent fileStoreCopy = fileStoreSource = new TSBFTPSServerFileStoreEvent();
  	  TSBFTPSServerFileStoreEvent fileStoreCast = fileStoreSource;
      fileStoreCopy.fpcDeepCopy(FOnFileStore);

	  TSBFTPSServerReadFileEvent readFileSource;
	  TSBFTPSServerReadFileEvent readFileCopy = readFileSource = new TSBFTPSServerReadFileEvent();
  	  TSBFTPSServerReadFileEvent readFileCast = readFileSource;
      readFileCopy.fpcDeepCopy(FOnReadFile);

	  TSBFTPSServerWriteFileEvent writeFileSource;
	  TSBFTPSServerWriteFileEvent writeFileCopy = writeFileSource = new TSBFTPSServerWriteFileEvent();
  	  TSBFTPSServerWriteFileEvent writeFileCast = writeFileSource;
      writeFileCopy.fpcDeepCopy(FOnWriteFile);

	  TSBFTPSServerTransferCompletedEvent transferCompletedSource;
	  TSBFTPSServerTransferCompletedEvent transferCompletedCopy = transferCompletedSource = new TSBFTPSServerTransferCompletedEvent();
  	  TSBFTPSServerTransferCompletedEvent transferCompletedCast = transferCompletedSource;
      transferCompletedCopy.fpcDeepCopy(FOnTransferCompleted);

	  TSBFTPSServerRemoveFileEvent removeFileSource;
	  TSBFTPSServerRemoveFileEvent removeFileCopy = removeFileSource = new TSBFTPSServerRemoveFileEvent();
  	  TSBFTPSServerRemoveFileEvent removeFileCast = removeFileSource;
      removeFileCopy.fpcDeepCopy(FOnRemoveFile);

	  TSBFTPSServerFileRenameEvent fileRenameSource;
	  TSBFTPSServerFileRenameEvent fileRenameCopy = fileRenameSource = new TSBFTPSServerFileRenameEvent();
  	  TSBFTPSServerFileRenameEvent fileRenameCast = fileRenameSource;
      fileRenameCopy.fpcDeepCopy(FOnFileRename);

	  TSBFTPSServerMakeDirectoryResultEvent makeDirectoryResultSource;
	  TSBFTPSServerMakeDirectoryResultEvent makeDirectoryResultCopy = makeDirectoryResultSource = new TSBFTPSServerMakeDirectoryResultEvent();
  	  TSBFTPSServerMakeDirectoryResultEvent makeDirectoryResultCast = makeDirectoryResultSource;
      makeDirectoryResultCopy.fpcDeepCopy(FOnMakeDirectoryResult);

	  TSBFTPSServerRemoveDirectoryResultEvent removeDirectoryResultSource;
	  TSBFTPSServerRemoveDirectoryResultEvent removeDirectoryResultCopy = removeDirectoryResultSource = new TSBFTPSServerRemoveDirectoryResultEvent();
  	  TSBFTPSServerRemoveDirectoryResultEvent removeDirectoryResultCast = removeDirectoryResultSource;
      removeDirectoryResultCopy.fpcDeepCopy(FOnRemoveDirectoryResult);

	  TSBFTPSServerChangeDirectoryResultEvent changeDirectoryResultSource;
	  TSBFTPSServerChangeDirectoryResultEvent changeDirectoryResultCopy = changeDirectoryResultSource = new TSBFTPSServerChangeDirectoryResultEvent();
  	  TSBFTPSServerChangeDirectoryResultEvent changeDirectoryResultCast = changeDirectoryResultSource;
      changeDirectoryResultCopy.fpcDeepCopy(FOnChangeDirectoryResult);

	  TSBFTPSServerRequestFileInfoResultEvent requestFileInfoResultSource;
	  TSBFTPSServerRequestFileInfoResultEvent requestFileInfoResultCopy = requestFileInfoResultSource = new TSBFTPSServerRequestFileInfoResultEvent();
  	  TSBFTPSServerRequestFileInfoResultEvent requestFileInfoResultCast = requestFileInfoResultSource;
      requestFileInfoResultCopy.fpcDeepCopy(FOnRequestFileInfoResult);

	  TSBFTPSServerFileRetrieveResultEvent fileRetrieveResultSource;
	  TSBFTPSServerFileRetrieveResultEvent fileRetrieveResultCopy = fileRetrieveResultSource = new TSBFTPSServerFileRetrieveResultEvent();
  	  TSBFTPSServerFileRetrieveResultEvent fileRetrieveResultCast = fileRetrieveResultSource;
      fileRetrieveResultCopy.fpcDeepCopy(FOnFileRetrieveResult);

	  TSBFTPSServerFileStoreResultEvent fileStoreResultSource;
	  TSBFTPSServerFileStoreResultEvent fileStoreResultCopy = fileStoreResultSource = new TSBFTPSServerFileStoreResultEvent();
  	  TSBFTPSServerFileStoreResultEvent fileStoreResultCast = fileStoreResultSource;
      fileStoreResultCopy.fpcDeepCopy(FOnFileStoreResult);

	  TSBFTPSServerTransferCompletedResultEvent transferCompletedResultSource;
	  TSBFTPSServerTransferCompletedResultEvent transferCompletedResultCopy = transferCompletedResultSource = new TSBFTPSServerTransferCompletedResultEvent();
  	  TSBFTPSServerTransferCompletedResultEvent transferCompletedResultCast = transferCompletedResultSource;
      transferCompletedResultCopy.fpcDeepCopy(FOnTransferCompletedResult);

	  TSBFTPSServerRemoveFileResultEvent removeFileResultSource;
	  TSBFTPSServerRemoveFileResultEvent removeFileResultCopy = removeFileResultSource = new TSBFTPSServerRemoveFileResultEvent();
  	  TSBFTPSServerRemoveFileResultEvent removeFileResultCast = removeFileResultSource;
      removeFileResultCopy.fpcDeepCopy(FOnRemoveFileResult);

	  TSBFTPSServerFileRenameResultEvent fileRenameResultSource;
	  TSBFTPSServerFileRenameResultEvent fileRenameResultCopy = fileRenameResultSource = new TSBFTPSServerFileRenameResultEvent();
  	  TSBFTPSServerFileRenameResultEvent fileRenameResultCast = fileRenameResultSource;
      fileRenameResultCopy.fpcDeepCopy(FOnFileRenameResult);

	  TSBFTPSServerOpenPassiveLinkEvent openPassiveLinkSource;
	  TSBFTPSServerOpenPassiveLinkEvent openPassiveLinkCopy = openPassiveLinkSource = new TSBFTPSServerOpenPassiveLinkEvent();
  	  TSBFTPSServerOpenPassiveLinkEvent openPassiveLinkCast = openPassiveLinkSource;
      openPassiveLinkCopy.fpcDeepCopy(FOnOpenPassiveLink);

	  TNotifyEvent closeSource;
	  TNotifyEvent closeCopy = closeSource = new TNotifyEvent();
  	  TNotifyEvent closeCast = closeSource;
      closeCopy.fpcDeepCopy(FOnClose);

      // These defaults match the socket constructor, with some differences. FSocket, FOwner,
      // FLocalBinding and FClientChain stay null, FDataAddress is empty, the protocol object is
      // always a plain new TElFTPSServer, and no extended passive handler is registered.
      FSessionTimeout = 360000;

    FHandshakeTimeout = 20000;
    FSocketTimeout = 5000;
    FCmdReceived = false;
    FSocket = null;
    FIncomingSpeedLimit = 0;
    FOutgoingSpeedLimit = 0;

    FDataPortRangeFrom = 0;
    FDataPortRangeTo = 0;

    FAutoAdjustPortAddress = false;
    FAllowAnonymous = false;
    FAnonymousLogin = false;
    FDataAddress = "";
    FListenAddress = "";
    FPassiveModeAddress = "";
    FDataPort = 20;
    FDataSocket = null;
    FDataListeningSocket = null;
    FFileAction = 1;
    FCurrOpType = 0;
    FCurrOpFilename = "";
    FOpenedFile = null;
    FRootDirectory = "";
    FCurrentDirectory = "/";
    FRestartAt = 0L;
    FListAction = 1;
    FListStarted = false;
    FCmdSpool = new byte[0];
    FDataSpool = ((byte[])(system.fpc_setlength_dynarr_generic(FDataSpool, new byte[65536 + 1024], false, true)));
    FDataSpoolLen = 0;
    FCloseDataConnection = false;
    FFileSystemAdapter = null;
    FReleaseFileSystemAdapter = false;
    FRemoteAddress = "";
    FRemotePort = 0;
    FControlChannelLog = "";
    // Each group below binds one named method of this object, with its parameter types, into an
    // event and hands it to the protocol object. The name and the Class list must match a
    // handleFTPSServer method, because the binding is made by name and signature.
    FFTPSServer = new TElFTPSServer();
    TSBReceiveEvent cmdReceiveSource;
    TSBReceiveEvent cmdReceiveHandler = cmdReceiveSource = new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", new Class[]{ TObject.class, byte[].class, int.class, TSBInteger.class});
    TSBReceiveEvent cmdReceiveCast = cmdReceiveSource;
    FFTPSServer.setOnCmdReceive(cmdReceiveHandler);
    TSBSendEvent cmdSendSource;
    TSBSendEvent cmdSendHandler = cmdSendSource = new TSBSendEvent(this, "handleFTPSServerCmdSend", new Class[]{ TObject.class, byte[].class});
    TSBSendEvent cmdSendCast = cmdSendSource;
    FFTPSServer.setOnCmdSend(cmdSendHandler);
    TSBReceiveEvent dataReceiveSource;
    TSBReceiveEvent dataReceiveHandler = dataReceiveSource = new TSBReceiveEvent(this, "handleFTPSServerDataReceive", new Class[]{ TObject.class, byte[].class, int.class, TSBInteger.class});
    TSBReceiveEvent dataReceiveCast = dataReceiveSource;
    FFTPSServer.setOnDataReceive(dataReceiveHandler);
    TSBSendEvent dataSendSource;
    TSBSendEvent dataSendHandler = dataSendSource = new TSBSendEvent(this, "handleFTPSServerDataSend", new Class[]{ TObject.class, byte[].class});
    TSBSendEvent dataSendCast = dataSendSource;
    FFTPSServer.setOnDataSend(dataSendHandler);
    TSBFTPSServerCommandReceivedEvent commandReceivedHandlerSource;
    TSBFTPSServerCommandReceivedEvent commandReceivedHandler = commandReceivedHandlerSource = new TSBFTPSServerCommandReceivedEvent(this, "handleFTPSServerCommandReceived", new Class[]{ TObject.class, String.class, String.class, TSBBoolean.class});
    TSBFTPSServerCommandReceivedEvent commandReceivedHandlerCast = commandReceivedHandlerSource;
    FFTPSServer.setOnCommandReceived(commandReceivedHandler);
    TSBFTPSServerCommandProcessedEvent commandProcessedHandlerSource;
    TSBFTPSServerCommandProcessedEvent commandProcessedHandler = commandProcessedHandlerSource = new TSBFTPSServerCommandProcessedEvent(this, "handleFTPSServerCommandProcessed", new Class[]{ TObject.class, String.class, int.class});
    TSBFTPSServerCommandProcessedEvent commandProcessedHandlerCast = commandProcessedHandlerSource;
    FFTPSServer.setOnCommandProcessed(commandProcessedHandler);
    TSBFTPSServerTransferProgressEvent transferProgressHandlerSource;
    TSBFTPSServerTransferProgressEvent transferProgressHandler = transferProgressHandlerSource = new TSBFTPSServerTransferProgressEvent(this, "handleFTPSServerTransferProgress", new Class[]{ TObject.class, long.class, long.class, TSBBoolean.class});
    TSBFTPSServerTransferProgressEvent transferProgressHandlerCast = transferProgressHandlerSource;
    FFTPSServer.setOnTransferProgress(transferProgressHandler);
    TNotifyEvent transferCompletedHandlerSource;
    TNotifyEvent transferCompletedHandler = transferCompletedHandlerSource = new TNotifyEvent(this, "handleFTPSServerTransferCompleted", new Class[]{ TObject.class});
    TNotifyEvent transferCompletedHandlerCast = transferCompletedHandlerSource;
    FFTPSServer.setOnTransferCompleted(transferCompletedHandler);
    TSBReceiveEvent transferDataNeededHandlerSource;
    TSBReceiveEvent transferDataNeededHandler = transferDataNeededHandlerSource = new TSBReceiveEvent(this, "handleFTPSServerTransferDataNeeded", new Class[]{ TObject.class, byte[].class, int.class, TSBInteger.class});
    TSBReceiveEvent transferDataNeededHandlerCast = transferDataNeededHandlerSource;
    FFTPSServer.setOnTransferDataNeeded(transferDataNeededHandler);
    TSBSendEvent transferDataAvailableHandlerSource;
    TSBSendEvent transferDataAvailableHandler = transferDataAvailableHandlerSource = new TSBSendEvent(this, "handleFTPSServerTransferDataAvailable", new Class[]{ TObject.class, byte[].class});
    TSBSendEvent transferDataAvailableHandlerCast = transferDataAvailableHandlerSource;
    FFTPSServer.setOnTransferDataAvailable(transferDataAvailableHandler);
    TNotifyEvent openHandlerSource;
    TNotifyEvent openHandler = openHandlerSource = new TNotifyEvent(this, "handleFTPSServerOpen", new Class[]{ TObject.class});
    TNotifyEvent openHandlerCast = openHandlerSource;
    FFTPSServer.setOnOpen(openHandler);
    TNotifyEvent closeHandlerSource;
    TNotifyEvent closeHandler = closeHandlerSource = new TNotifyEvent(this, "handleFTPSServerClose", new Class[]{ TObject.class});
    TNotifyEvent closeHandlerCast = closeHandlerSource;
    FFTPSServer.setOnClose(closeHandler);
    TSBFTPSServerUsernameReceivedEvent usernameReceivedHandlerSource;
    TSBFTPSServerUsernameReceivedEvent usernameReceivedHandler = usernameReceivedHandlerSource = new TSBFTPSServerUsernameReceivedEvent(this, "handleFTPSServerUsernameReceived", new Class[]{ TObject.class, String.class, TSBBoolean.class, TSBBoolean.class});
    TSBFTPSServerUsernameReceivedEvent usernameReceivedHandlerCast = usernameReceivedHandlerSource;
    FFTPSServer.setOnUsernameReceived(usernameReceivedHandler);
    TSBFTPSServerPasswordAuthEvent passwordAuthHandlerSource;
    TSBFTPSServerPasswordAuthEvent passwordAuthHandler = passwordAuthHandlerSource = new TSBFTPSServerPasswordAuthEvent(this, "handleFTPSServerPasswordAuth", new Class[]{ TObject.class, String.class, String.class, TSBBoolean.class});
    TSBFTPSServerPasswordAuthEvent passwordAuthHandlerCast = passwordAuthHandlerSource;
    FFTPSServer.setOnPasswordAuth(passwordAuthHandler);
    TSBFTPSServerBeforeSendReplyEvent beforeSendReplyHandlerSource;
    TSBFTPSServerBeforeSendReplyEvent beforeSendReplyHandler = beforeSendReplyHandlerSource = new TSBFTPSServerBeforeSendReplyEvent(this, "handleFTPSServerBeforeSendReply", new Class[]{ TObject.class, TSBInteger.class, TSBString.class, String.class});
    TSBFTPSServerBeforeSendReplyEvent beforeSendReplyHandlerCast = beforeSendReplyHandlerSource;
    FFTPSServer.setOnBeforeSendReply(beforeSendReplyHandler);
    TSBFTPSServerDirectoryRequestEvent workingDirectoryRequestHandlerSource;
    TSBFTPSServerDirectoryRequestEvent workingDirectoryRequestHandler = workingDirectoryRequestHandlerSource = new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerWorkingDirectoryRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class});
    TSBFTPSServerDirectoryRequestEvent workingDirectoryRequestHandlerCast = workingDirectoryRequestHandlerSource;
    FFTPSServer.setOnWorkingDirectoryRequest(workingDirectoryRequestHandler);
    TSBFTPSServerDirectoryRequestEvent makeDirectoryRequestHandlerSource;
    TSBFTPSServerDirectoryRequestEvent makeDirectoryRequestHandler = makeDirectoryRequestHandlerSource = new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerMakeDirectoryRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class});
    TSBFTPSServerDirectoryRequestEvent makeDirectoryRequestHandlerCast = makeDirectoryRequestHandlerSource;
    FFTPSServer.setOnMakeDirectoryRequest(makeDirectoryRequestHandler);
    TSBFTPSServerDirectoryRequestEvent removeDirectoryRequestHandlerSource;
    TSBFTPSServerDirectoryRequestEvent removeDirectoryRequestHandler = removeDirectoryRequestHandlerSource = new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerRemoveDirectoryRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class});
    TSBFTPSServerDirectoryRequestEvent removeDirectoryRequestHandlerCast = removeDirectoryRequestHandlerSource;
    FFTPSServer.setOnRemoveDirectoryRequest(removeDirectoryRequestHandler);
    TSBFTPSServerRestartTransferRequestEvent restartTransferRequestHandlerSource;
    TSBFTPSServerRestartTransferRequestEvent restartTransferRequestHandler = restartTransferRequestHandlerSource = new TSBFTPSServerRestartTransferRequestEvent(this, "handleFTPSServerRestartTransferRequest", new Class[]{ TObject.class, long.class, TSBBoolean.class});
    TSBFTPSServerRestartTransferRequestEvent restartTransferRequestHandlerCast = restartTransferRequestHandlerSource;
    FFTPSServer.setOnRestartTransferRequest(restartTransferRequestHandler);
    TSBFTPSServerDirectoryRequestEvent changeDirectoryRequestHandlerSource;
    TSBFTPSServerDirectoryRequestEvent changeDirectoryRequestHandler = changeDirectoryRequestHandlerSource = new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerChangeDirectoryRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class});
    TSBFTPSServerDirectoryRequestEvent changeDirectoryRequestHandlerCast = changeDirectoryRequestHandlerSource;
    FFTPSServer.setOnChangeDirectoryRequest(changeDirectoryRequestHandler);
    TSBFTPSServerDataPortChangeEvent dataPortChangeHandlerSource;
    TSBFTPSServerDataPortChangeEvent dataPortChangeHandler = dataPortChangeHandlerSource = new TSBFTPSServerDataPortChangeEvent(this, "handleFTPSServerDataPortChange", new Class[]{ TObject.class, String.class, int.class, TSBBoolean.class});
    TSBFTPSServerDataPortChangeEvent dataPortChangeHandlerCast = dataPortChangeHandlerSource;
    FFTPSServer.setOnDataPortChange(dataPortChangeHandler);
    TSBFTPSServerPassiveModeRequestEvent passiveModeRequestHandlerSource;
    TSBFTPSServerPassiveModeRequestEvent passiveModeRequestHandler = passiveModeRequestHandlerSource = new TSBFTPSServerPassiveModeRequestEvent(this, "handleFTPSServerPassiveModeRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class, TSBBoolean.class});
    TSBFTPSServerPassiveModeRequestEvent passiveModeRequestHandlerCast = passiveModeRequestHandlerSource;
    FFTPSServer.setOnPassiveModeRequest(passiveModeRequestHandler);
    TSBFTPSServerDataConnectionNeededEvent dataConnectionNeededHandlerSource;
    TSBFTPSServerDataConnectionNeededEvent dataConnectionNeededHandler = dataConnectionNeededHandlerSource = new TSBFTPSServerDataConnectionNeededEvent(this, "handleFTPSServerDataConnectionNeeded", new Class[]{ TObject.class});
    TSBFTPSServerDataConnectionNeededEvent dataConnectionNeededHandlerCast = dataConnectionNeededHandlerSource;
    FFTPSServer.setOnDataConnectionNeeded(dataConnectionNeededHandler);
    TSBFTPSServerDataConnectionCloseEvent dataConnectionCloseHandlerSource;
    TSBFTPSServerDataConnectionCloseEvent dataConnectionCloseHandler = dataConnectionCloseHandlerSource = new TSBFTPSServerDataConnectionCloseEvent(this, "handleFTPSServerDataConnectionClose", new Class[]{ TObject.class});
    TSBFTPSServerDataConnectionCloseEvent dataConnectionCloseHandlerCast = dataConnectionCloseHandlerSource;
    FFTPSServer.setOnDataConnectionClose(dataConnectionCloseHandler);
    TSBFTPSServerDirectoryRequestEvent fileListRequestHandlerSource;
    TSBFTPSServerDirectoryRequestEvent fileListRequestHandler = fileListRequestHandlerSource = new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerFileListRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class});
    TSBFTPSServerDirectoryRequestEvent fileListRequestHandlerCast = fileListRequestHandlerSource;
    FFTPSServer.setOnFileListRequest(fileListRequestHandler);
    TSBFTPSServerFileListItemRequestEvent fileListItemRequestHandlerSource;
    TSBFTPSServerFileListItemRequestEvent fileListItemRequestHandler = fileListItemRequestHandlerSource = new TSBFTPSServerFileListItemRequestEvent(this, "handleFTPSServerFileListItemRequest", new Class[]{ TObject.class, TElFTPSServerFileInfo.class, TSBInteger.class});
    TSBFTPSServerFileListItemRequestEvent fileListItemRequestHandlerCast = fileListItemRequestHandlerSource;
    FFTPSServer.setOnFileListItemRequest(fileListItemRequestHandler);
    TNotifyEvent fileListCompletedHandlerSource;
    TNotifyEvent fileListCompletedHandler = fileListCompletedHandlerSource = new TNotifyEvent(this, "handleFTPSServerFileListCompleted", new Class[]{ TObject.class});
    TNotifyEvent fileListCompletedHandlerCast = fileListCompletedHandlerSource;
    FFTPSServer.setOnFileListCompleted(fileListCompletedHandler);
    TSBFTPSServerFileRequestEvent fileRetrieveRequestHandlerSource;
    TSBFTPSServerFileRequestEvent fileRetrieveRequestHandler = fileRetrieveRequestHandlerSource = new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRetrieveRequest", new Class[]{ TObject.class, String.class, TSBInteger.class});
    TSBFTPSServerFileRequestEvent fileRetrieveRequestHandlerCast = fileRetrieveRequestHandlerSource;
    FFTPSServer.setOnFileRetrieveRequest(fileRetrieveRequestHandler);
    TSBFTPSServerFileInfoNeededEvent fileInfoNeededHandlerSource;
    TSBFTPSServerFileInfoNeededEvent fileInfoNeededHandler = fileInfoNeededHandlerSource = new TSBFTPSServerFileInfoNeededEvent(this, "handleFTPSServerFileInfoNeeded", new Class[]{ TObject.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class});
    TSBFTPSServerFileInfoNeededEvent fileInfoNeededHandlerCast = fileInfoNeededHandlerSource;
    FFTPSServer.setOnFileInfoNeeded(fileInfoNeededHandler);
    TNotifyEvent abortTransferHandlerSource;
    TNotifyEvent abortTransferHandler = abortTransferHandlerSource = new TNotifyEvent(this, "handleFTPSServerAbortTransfer", new Class[]{ TObject.class});
    TNotifyEvent abortTransferHandlerCast = abortTransferHandlerSource;
    FFTPSServer.setOnAbortTransfer(abortTransferHandler);
    TSBFTPSServerFileAllocateEvent fileAllocateHandlerSource;
    TSBFTPSServerFileAllocateEvent fileAllocateHandler = fileAllocateHandlerSource = new TSBFTPSServerFileAllocateEvent(this, "handleFTPSServerFileAllocate", new Class[]{ TObject.class, long.class, TSBBoolean.class});
    TSBFTPSServerFileAllocateEvent fileAllocateHandlerCast = fileAllocateHandlerSource;
    FFTPSServer.setOnFileAllocate(fileAllocateHandler);
    TSBFTPSServerFileRequestEvent fileStoreRequestHandlerSource;
    TSBFTPSServerFileRequestEvent fileStoreRequestHandler = fileStoreRequestHandlerSource = new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileStoreRequest", new Class[]{ TObject.class, String.class, TSBInteger.class});
    TSBFTPSServerFileRequestEvent fileStoreRequestHandlerCast = fileStoreRequestHandlerSource;
    FFTPSServer.setOnFileStoreRequest(fileStoreRequestHandler);
    TSBFTPSServerFileRequestEvent fileAppendRequestHandlerSource;
    TSBFTPSServerFileRequestEvent fileAppendRequestHandler = fileAppendRequestHandlerSource = new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileAppendRequest", new Class[]{ TObject.class, String.class, TSBInteger.class});
    TSBFTPSServerFileRequestEvent fileAppendRequestHandlerCast = fileAppendRequestHandlerSource;
    FFTPSServer.setOnFileAppendRequest(fileAppendRequestHandler);
    TSBFTPSServerFileRequestEvent fileRemoveRequestHandlerSource;
    TSBFTPSServerFileRequestEvent fileRemoveRequestHandler = fileRemoveRequestHandlerSource = new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRemoveRequest", new Class[]{ TObject.class, String.class, TSBInteger.class});
    TSBFTPSServerFileRequestEvent fileRemoveRequestHandlerCast = fileRemoveRequestHandlerSource;
    FFTPSServer.setOnFileRemoveRequest(fileRemoveRequestHandler);
    TSBFTPSServerFileRenameRequestEvent fileRenameRequestHandlerSource;
    TSBFTPSServerFileRenameRequestEvent fileRenameRequestHandler = fileRenameRequestHandlerSource = new TSBFTPSServerFileRenameRequestEvent(this, "handleFTPSServerFileRenameRequest", new Class[]{ TObject.class, String.class, String.class, TSBInteger.class});
    TSBFTPSServerFileRenameRequestEvent fileRenameRequestHandlerCast = fileRenameRequestHandlerSource;
    FFTPSServer.setOnFileRenameRequest(fileRenameRequestHandler);
    TSBFTPSServerInformationRequestEvent statusRequestHandlerSource;
    TSBFTPSServerInformationRequestEvent statusRequestHandler = statusRequestHandlerSource = new TSBFTPSServerInformationRequestEvent(this, "handleFTPSServerStatusRequest", new Class[]{ TObject.class, TSBString.class});
    TSBFTPSServerInformationRequestEvent statusRequestHandlerCast = statusRequestHandlerSource;
    FFTPSServer.setOnStatusRequest(statusRequestHandler);
    TSBFTPSServerCommandUnhandledEvent commandUnhandledHandlerSource;
    TSBFTPSServerCommandUnhandledEvent commandUnhandledHandler = commandUnhandledHandlerSource = new TSBFTPSServerCommandUnhandledEvent(this, "handleFTPSServerCommandUnhandled", new Class[]{ TObject.class, String.class, String.class, TSBBoolean.class});
    TSBFTPSServerCommandUnhandledEvent commandUnhandledHandlerCast = commandUnhandledHandlerSource;
    FFTPSServer.setOnCommandUnhandled(commandUnhandledHandler);
    TSBFTPSServerSiteCommandEvent siteCommandHandlerSource;
    TSBFTPSServerSiteCommandEvent siteCommandHandler = siteCommandHandlerSource = new TSBFTPSServerSiteCommandEvent(this, "handleFTPSServerSiteCommand", new Class[]{ TObject.class, String.class, TSBInteger.class, TSBString.class});
    TSBFTPSServerSiteCommandEvent siteCommandHandlerCast = siteCommandHandlerSource;
    FFTPSServer.setOnSiteCommand(siteCommandHandler);
    TSBFTPSServerCertificateValidateEvent certificateValidateHandlerSource;
    TSBFTPSServerCertificateValidateEvent certificateValidateHandler = certificateValidateHandlerSource = new TSBFTPSServerCertificateValidateEvent(this, "handleFTPSServerCertificateValidate", new Class[]{ TObject.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class});
    TSBFTPSServerCertificateValidateEvent certificateValidateHandlerCast = certificateValidateHandlerSource;
    FFTPSServer.setOnCertificateValidate(certificateValidateHandler);
    TSBSSLRemoteSignEvent remoteSignHandlerSource;
    TSBSSLRemoteSignEvent remoteSignHandler = remoteSignHandlerSource = new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign", new Class[]{ TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class});
    TSBSSLRemoteSignEvent remoteSignHandlerCast = remoteSignHandlerSource;
    FFTPSServer.setOnRemoteSign(remoteSignHandler);
    TSBSSLRemoteDecryptEvent remoteDecryptHandlerSource;
    TSBSSLRemoteDecryptEvent remoteDecryptHandler = remoteDecryptHandlerSource = new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt", new Class[]{ TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class});
    TSBSSLRemoteDecryptEvent remoteDecryptHandlerCast = remoteDecryptHandlerSource;
    FFTPSServer.setOnRemoteDecrypt(remoteDecryptHandler);
  }

	// Session thread of the simple FTPS server: holds the session's event handlers and state,
	// and attaches its handlers to the FTPS server object.
	/**
	 * Constructs a new TElSimpleFTPSServerSessionThread object.
	 * 
	 * @param socket The socket to use for communications.
	 * @param server The server to attach to.
	 */
	
	public TElSimpleFTPSServerSessionThread(TElSocket socket, TElSimpleFTPSServer server) throws ClassNotFoundException {
		// Passes true to the TElThread constructor. The remaining steps set every application
		// handler to unassigned, take addresses from the accepted socket, get the protocol object
		// from the owner and route its callbacks to this thread.
		super(true);
		this.FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
		this.FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
		this.FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
		this.FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
		this.FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
		this.FOnClose = new TNotifyEvent();
		this.FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
		this.FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
		this.FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
		this.FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
		this.FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
		this.FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();
		this.FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
		this.FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
		this.FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
		this.FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
		this.FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
		this.FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
		this.FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
		this.FOnFileList = new TSBFTPSServerFileListEvent();
		this.FOnFileListItem = new TSBFTPSServerFileListItemEvent();
		this.FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
		this.FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
		this.FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
		this.FOnFileStore = new TSBFTPSServerFileStoreEvent();
		this.FOnReadFile = new TSBFTPSServerReadFileEvent();
		this.FOnWriteFile = new TSBFTPSServerWriteFileEvent();
		this.FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
		this.FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
		this.FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
		this.FOnFileRename = new TSBFTPSServerFileRenameEvent();
		this.FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
		this.FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
		this.FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
		this.FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
		// A null owner is accepted here and skips the createServerObject and security option
		// steps. checkReadOnly, login and the passive mode handlers still require a non-null owner
		// later.
		FOwner = server;
		FSessionTimeout = 360000;
		FSocketTimeout = 5000;
		FHandshakeTimeout = 20000;
		FSocket = socket;
		FIncomingSpeedLimit = 0;
		FOutgoingSpeedLimit = 0;
		FDataPortRangeFrom = 0;
		FDataPortRangeTo = 0;
		FAutoAdjustPortAddress = false;
		FAllowAnonymous = false;
		FAnonymousLogin = false;
		// Active-mode connections go to the control peer's address until a PORT request replaces
		// it.
		FDataAddress = socket.getRemoteIPAddress();
		FListenAddress = "";
		FPassiveModeAddress = "";
		FDataPort = 20;
		FDataSocket = null;
		FDataListeningSocket = null;
		// Clear every handler by copying an empty one into it
		TSBSimpleFTPSServerAuthAttemptEvent emptyAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
		emptyAuthAttempt.fpcDeepCopy(FOnAuthAttempt);
		TSBFTPSServerCommandReceivedEvent emptyCommandReceived = new TSBFTPSServerCommandReceivedEvent();
		emptyCommandReceived.fpcDeepCopy(FOnCommandReceived);
		TSBFTPSServerCommandProcessedEvent emptyCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
		emptyCommandProcessed.fpcDeepCopy(FOnCommandProcessed);
		TSBFTPSServerCommandUnhandledEvent emptyCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
		emptyCommandUnhandled.fpcDeepCopy(FOnCommandUnhandled);
		TSBFTPSServerTransferProgressEvent emptyTransferProgress = new TSBFTPSServerTransferProgressEvent();
		emptyTransferProgress.fpcDeepCopy(FOnTransferProgress);
		TSBFTPSServerSiteCommandEvent emptySiteCommand = new TSBFTPSServerSiteCommandEvent();
		emptySiteCommand.fpcDeepCopy(FOnSiteCommand);
		TSBFTPSServerFileAllocateEvent emptyFileAllocate = new TSBFTPSServerFileAllocateEvent();
		emptyFileAllocate.fpcDeepCopy(FOnFileAllocate);
		TSBFTPSServerBeforeMakeDirectoryEvent emptyBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();
		emptyBeforeMakeDirectory.fpcDeepCopy(FOnBeforeMakeDirectory);
		TSBFTPSServerBeforeRemoveDirectoryEvent emptyBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();
		emptyBeforeRemoveDirectory.fpcDeepCopy(FOnBeforeRemoveDirectory);
		TSBFTPSServerBeforeChangeDirectoryEvent emptyBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
		emptyBeforeChangeDirectory.fpcDeepCopy(FOnBeforeChangeDirectory);
		TSBFTPSServerBeforeFileListEvent emptyBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
		emptyBeforeFileList.fpcDeepCopy(FOnBeforeFileList);
		TSBFTPSServerBeforeRequestFileInfoEvent emptyBeforeRequestFileInfo =
				new TSBFTPSServerBeforeRequestFileInfoEvent();
		emptyBeforeRequestFileInfo.fpcDeepCopy(FOnBeforeRequestFileInfo);
		TSBFTPSServerBeforeFileRetrieveEvent emptyBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();
		emptyBeforeFileRetrieve.fpcDeepCopy(FOnBeforeFileRetrieve);
		TSBFTPSServerBeforeFileStoreEvent emptyBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();
		emptyBeforeFileStore.fpcDeepCopy(FOnBeforeFileStore);
		TSBFTPSServerBeforeRemoveFileEvent emptyBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
		emptyBeforeRemoveFile.fpcDeepCopy(FOnBeforeRemoveFile);
		TSBFTPSServerBeforeFileRenameEvent emptyBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
		emptyBeforeFileRename.fpcDeepCopy(FOnBeforeFileRename);
		TSBFTPSServerMakeDirectoryEvent emptyMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
		emptyMakeDirectory.fpcDeepCopy(FOnMakeDirectory);
		TSBFTPSServerRemoveDirectoryEvent emptyRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
		emptyRemoveDirectory.fpcDeepCopy(FOnRemoveDirectory);
		TSBFTPSServerChangeDirectoryEvent emptyChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
		emptyChangeDirectory.fpcDeepCopy(FOnChangeDirectory);
		TSBFTPSServerFileListEvent emptyFileList = new TSBFTPSServerFileListEvent();
		emptyFileList.fpcDeepCopy(FOnFileList);
		TSBFTPSServerFileListItemEvent emptyFileListItem = new TSBFTPSServerFileListItemEvent();
		emptyFileListItem.fpcDeepCopy(FOnFileListItem);
		TSBFTPSServerFileListCloseEvent emptyFileListClose = new TSBFTPSServerFileListCloseEvent();
		emptyFileListClose.fpcDeepCopy(FOnFileListClose);
		TSBFTPSServerRequestFileInfoEvent emptyRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
		emptyRequestFileInfo.fpcDeepCopy(FOnRequestFileInfo);
		TSBFTPSServerFileRetrieveEvent emptyFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
		emptyFileRetrieve.fpcDeepCopy(FOnFileRetrieve);
		TSBFTPSServerFileStoreEvent emptyFileStore = new TSBFTPSServerFileStoreEvent();
		emptyFileStore.fpcDeepCopy(FOnFileStore);
		TSBFTPSServerReadFileEvent emptyReadFile = new TSBFTPSServerReadFileEvent();
		emptyReadFile.fpcDeepCopy(FOnReadFile);
		TSBFTPSServerWriteFileEvent emptyWriteFile = new TSBFTPSServerWriteFileEvent();
		emptyWriteFile.fpcDeepCopy(FOnWriteFile);
		TSBFTPSServerTransferCompletedEvent emptyTransferCompleted =
				new TSBFTPSServerTransferCompletedEvent();
		emptyTransferCompleted.fpcDeepCopy(FOnTransferCompleted);
		TSBFTPSServerRemoveFileEvent emptyRemoveFile = new TSBFTPSServerRemoveFileEvent();
		emptyRemoveFile.fpcDeepCopy(FOnRemoveFile);
		TSBFTPSServerFileRenameEvent emptyFileRename = new TSBFTPSServerFileRenameEvent();
		emptyFileRename.fpcDeepCopy(FOnFileRename);
		TSBFTPSServerMakeDirectoryResultEvent emptyMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
		emptyMakeDirectoryResult.fpcDeepCopy(FOnMakeDirectoryResult);
		TSBFTPSServerRemoveDirectoryResultEvent emptyRemoveDirectoryResult =
				new TSBFTPSServerRemoveDirectoryResultEvent();
		emptyRemoveDirectoryResult.fpcDeepCopy(FOnRemoveDirectoryResult);
		TSBFTPSServerChangeDirectoryResultEvent emptyChangeDirectoryResult =
				new TSBFTPSServerChangeDirectoryResultEvent();
		emptyChangeDirectoryResult.fpcDeepCopy(FOnChangeDirectoryResult);
		TSBFTPSServerRequestFileInfoResultEvent emptyRequestFileInfoResult =
				new TSBFTPSServerRequestFileInfoResultEvent();
		emptyRequestFileInfoResult.fpcDeepCopy(FOnRequestFileInfoResult);
		TSBFTPSServerFileRetrieveResultEvent emptyFileRetrieveResult =
				new TSBFTPSServerFileRetrieveResultEvent();
		emptyFileRetrieveResult.fpcDeepCopy(FOnFileRetrieveResult);
		TSBFTPSServerFileStoreResultEvent emptyFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
		emptyFileStoreResult.fpcDeepCopy(FOnFileStoreResult);
		TSBFTPSServerTransferCompletedResultEvent emptyTransferCompletedResult =
				new TSBFTPSServerTransferCompletedResultEvent();
		emptyTransferCompletedResult.fpcDeepCopy(FOnTransferCompletedResult);
		TSBFTPSServerRemoveFileResultEvent emptyRemoveFileResult =
				new TSBFTPSServerRemoveFileResultEvent();
		emptyRemoveFileResult.fpcDeepCopy(FOnRemoveFileResult);
		TSBFTPSServerFileRenameResultEvent emptyFileRenameResult =
				new TSBFTPSServerFileRenameResultEvent();
		emptyFileRenameResult.fpcDeepCopy(FOnFileRenameResult);
		TSBFTPSServerOpenPassiveLinkEvent emptyOpenPassiveLink = new TSBFTPSServerOpenPassiveLinkEvent();
		emptyOpenPassiveLink.fpcDeepCopy(FOnOpenPassiveLink);
		TNotifyEvent emptyClose = new TNotifyEvent();
		emptyClose.fpcDeepCopy(FOnClose);
		FFileAction = 1;
		FCurrOpType = 0;
		FCurrOpFilename = "";
		FOpenedFile = null;
		FRootDirectory = "";
		FCurrentDirectory = "/";
		FRestartAt = 0;
		FListAction = 1;
		FListStarted = false;
		FCmdSpool = new byte[0];
		FDataSpool = (byte[]) system.fpc_setlength_dynarr_generic(FDataSpool, new byte[66560], false, true);
		FDataSpoolLen = 0;
		FCloseDataConnection = false;
		FFileSystemAdapter = null;
		FReleaseFileSystemAdapter = false;
		// Recorded at construction, so getConnectionInfo can report them without touching the
		// socket, including after cleanup has freed it.
		FRemoteAddress = socket.getRemoteIPAddress();
		FRemotePort = socket.getPort();
		FControlChannelLog = "";
		// Created empty and owned by this session. cleanup frees it, and setOutgoingLocalBinding
		// assigns into it.
		FLocalBinding = new TElClientSocketBinding();
		// The owner may supply a customised protocol object. A null result falls back to a default
		// TElFTPSServer, so FFTPSServer is non-null from here on until cleanup.
		if (FOwner != null)
			FFTPSServer = FOwner.createServerObject();
		if (FFTPSServer == null)
			FFTPSServer = new TElFTPSServer();
		// Route the FTPS server object's events to this session's handlers
		{
			// Class.forName("[B") is the Class of byte[], which matches the buffer parameter of
			// the bound handler.
			TSBReceiveEvent handler =
					new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", new Class[] {
							TObject.class, Class.forName("[B"), int.class,
							TSBInteger.class });
			FFTPSServer.setOnCmdReceive(handler);
		}
		{
			TSBSendEvent handler = new TSBSendEvent(this, "handleFTPSServerCmdSend",
					new Class[] { TObject.class, Class.forName("[B") });
			FFTPSServer.setOnCmdSend(handler);
		}
		{
			TSBReceiveEvent handler =
					new TSBReceiveEvent(this, "handleFTPSServerDataReceive", new Class[] {
							TObject.class, Class.forName("[B"), int.class,
							TSBInteger.class });
			FFTPSServer.setOnDataReceive(handler);
		}
		{
			TSBSendEvent handler = new TSBSendEvent(this, "handleFTPSServerDataSend",
					new Class[] { TObject.class, Class.forName("[B") });
			FFTPSServer.setOnDataSend(handler);
		}
		{
			TSBFTPSServerCommandReceivedEvent handler = new TSBFTPSServerCommandReceivedEvent(
					this, "handleFTPSServerCommandReceived",
					new Class[] { TObject.class, String.class,
							String.class, TSBBoolean.class });
			FFTPSServer.setOnCommandReceived(handler);
		}
		{
			TSBFTPSServerCommandProcessedEvent handler =
					new TSBFTPSServerCommandProcessedEvent(this,
							"handleFTPSServerCommandProcessed",
							new Class[] { TObject.class,
									String.class, int.class });
			FFTPSServer.setOnCommandProcessed(handler);
		}
		{
			TSBFTPSServerCommandUnhandledEvent handler = new TSBFTPSServerCommandUnhandledEvent(
					this, "handleFTPSServerCommandUnhandled",
					new Class[] { TObject.class, String.class,
							String.class, TSBBoolean.class });
			FFTPSServer.setOnCommandUnhandled(handler);
		}
		{
			TSBFTPSServerTransferProgressEvent handler = new TSBFTPSServerTransferProgressEvent(
					this, "handleFTPSServerTransferProgress",
					new Class[] { TObject.class, long.class, long.class,
							TSBBoolean.class });
			FFTPSServer.setOnTransferProgress(handler);
		}
		{
			TNotifyEvent handler =
					new TNotifyEvent(this, "handleFTPSServerTransferCompleted",
							new Class[] { TObject.class });
			FFTPSServer.setOnTransferCompleted(handler);
		}
		{
			TSBReceiveEvent handler =
					new TSBReceiveEvent(this, "handleFTPSServerTransferDataNeeded",
							new Class[] { TObject.class, Class.forName("[B"),
									int.class, TSBInteger.class });
			FFTPSServer.setOnTransferDataNeeded(handler);
		}
		{
			TSBSendEvent handler =
					new TSBSendEvent(this, "handleFTPSServerTransferDataAvailable",
							new Class[] { TObject.class, Class.forName("[B") });
			FFTPSServer.setOnTransferDataAvailable(handler);
		}
		{
			TNotifyEvent handler = new TNotifyEvent(this, "handleFTPSServerOpen",
					new Class[] { TObject.class });
			FFTPSServer.setOnOpen(handler);
		}
		{
			TNotifyEvent handler = new TNotifyEvent(this, "handleFTPSServerClose",
					new Class[] { TObject.class });
			FFTPSServer.setOnClose(handler);
		}
		{
			TSBFTPSServerUsernameReceivedEvent handler =
					new TSBFTPSServerUsernameReceivedEvent(this,
							"handleFTPSServerUsernameReceived",
							new Class[] { TObject.class,
									String.class, TSBBoolean.class,
									TSBBoolean.class });
			FFTPSServer.setOnUsernameReceived(handler);
		}
		{
			TSBFTPSServerPasswordAuthEvent handler =
					new TSBFTPSServerPasswordAuthEvent(this, "handleFTPSServerPasswordAuth",
							new Class[] { TObject.class,
									String.class, String.class,
									TSBBoolean.class });
			FFTPSServer.setOnPasswordAuth(handler);
		}
		{
			TSBFTPSServerBeforeSendReplyEvent handler =
					new TSBFTPSServerBeforeSendReplyEvent(this,
							"handleFTPSServerBeforeSendReply",
							new Class[] { TObject.class,
									TSBInteger.class,
									TSBString.class, String.class });
			FFTPSServer.setOnBeforeSendReply(handler);
		}
		{
			TSBFTPSServerDirectoryRequestEvent handler =
					new TSBFTPSServerDirectoryRequestEvent(this,
							"handleFTPSServerWorkingDirectoryRequest",
							new Class[] { TObject.class,
									TSBString.class,
									TSBInteger.class });
			FFTPSServer.setOnWorkingDirectoryRequest(handler);
		}
		{
			TSBFTPSServerDirectoryRequestEvent handler = new TSBFTPSServerDirectoryRequestEvent(
					this, "handleFTPSServerMakeDirectoryRequest",
					new Class[] { TObject.class,
							TSBString.class,
							TSBInteger.class });
			FFTPSServer.setOnMakeDirectoryRequest(handler);
		}
		{
			TSBFTPSServerDirectoryRequestEvent handler =
					new TSBFTPSServerDirectoryRequestEvent(this,
							"handleFTPSServerRemoveDirectoryRequest",
							new Class[] { TObject.class,
									TSBString.class,
									TSBInteger.class });
			FFTPSServer.setOnRemoveDirectoryRequest(handler);
		}
		{
			TSBFTPSServerRestartTransferRequestEvent handler =
					new TSBFTPSServerRestartTransferRequestEvent(this,
							"handleFTPSServerRestartTransferRequest",
							new Class[] { TObject.class, long.class,
									TSBBoolean.class });
			FFTPSServer.setOnRestartTransferRequest(handler);
		}
		{
			TSBFTPSServerDirectoryRequestEvent handler = new TSBFTPSServerDirectoryRequestEvent(
					this, "handleFTPSServerChangeDirectoryRequest",
					new Class[] { TObject.class,
							TSBString.class,
							TSBInteger.class });
			FFTPSServer.setOnChangeDirectoryRequest(handler);
		}
		{
			TSBFTPSServerDataPortChangeEvent handler = new TSBFTPSServerDataPortChangeEvent(
					this, "handleFTPSServerDataPortChange",
					new Class[] { TObject.class, String.class,
							int.class, TSBBoolean.class });
			FFTPSServer.setOnDataPortChange(handler);
		}
		{
			TSBFTPSServerPassiveModeRequestEvent handler = new TSBFTPSServerPassiveModeRequestEvent(
					this, "handleFTPSServerPassiveModeRequest",
					new Class[] { TObject.class,
							TSBString.class,
							TSBInteger.class,
							TSBBoolean.class });
			FFTPSServer.setOnPassiveModeRequest(handler);
		}
		{
			TSBFTPSServerDataConnectionNeededEvent handler =
					new TSBFTPSServerDataConnectionNeededEvent(this,
							"handleFTPSServerDataConnectionNeeded",
							new Class[] { TObject.class });
			FFTPSServer.setOnDataConnectionNeeded(handler);
		}
		{
			TSBFTPSServerDataConnectionCloseEvent handler =
					new TSBFTPSServerDataConnectionCloseEvent(this,
							"handleFTPSServerDataConnectionClose",
							new Class[] { TObject.class });
			FFTPSServer.setOnDataConnectionClose(handler);
		}
		{
			TSBFTPSServerDirectoryRequestEvent handler = new TSBFTPSServerDirectoryRequestEvent(
					this, "handleFTPSServerFileListRequest",
					new Class[] { TObject.class,
							TSBString.class,
							TSBInteger.class });
			FFTPSServer.setOnFileListRequest(handler);
		}
		{
			TSBFTPSServerFileListItemRequestEvent handler =
					new TSBFTPSServerFileListItemRequestEvent(this,
							"handleFTPSServerFileListItemRequest",
							new Class[] { TObject.class,
									TElFTPSServerFileInfo.class,
									TSBInteger.class });
			FFTPSServer.setOnFileListItemRequest(handler);
		}
		{
			TNotifyEvent handler =
					new TNotifyEvent(this, "handleFTPSServerFileListCompleted",
							new Class[] { TObject.class });
			FFTPSServer.setOnFileListCompleted(handler);
		}
		{
			TSBFTPSServerFileRequestEvent handler =
					new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRetrieveRequest",
							new Class[] { TObject.class, String.class,
									TSBInteger.class });
			FFTPSServer.setOnFileRetrieveRequest(handler);
		}
		{
			TSBFTPSServerFileInfoNeededEvent handler =
					new TSBFTPSServerFileInfoNeededEvent(this, "handleFTPSServerFileInfoNeeded",
							new Class[] { TObject.class,
									String.class,
									TElFTPSServerFileInfo.class,
									TSBInteger.class });
			FFTPSServer.setOnFileInfoNeeded(handler);
		}
		{
			TNotifyEvent handler =
					new TNotifyEvent(this, "handleFTPSServerAbortTransfer",
							new Class[] { TObject.class });
			FFTPSServer.setOnAbortTransfer(handler);
		}
		{
			TSBFTPSServerFileAllocateEvent handler =
					new TSBFTPSServerFileAllocateEvent(this, "handleFTPSServerFileAllocate",
							new Class[] { TObject.class, long.class,
									TSBBoolean.class });
			FFTPSServer.setOnFileAllocate(handler);
		}
		{
			TSBFTPSServerFileRequestEvent handler =
					new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileStoreRequest",
							new Class[] { TObject.class, String.class,
									TSBInteger.class });
			FFTPSServer.setOnFileStoreRequest(handler);
		}
		{
			TSBFTPSServerFileRequestEvent handler =
					new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileAppendRequest",
							new Class[] { TObject.class, String.class,
									TSBInteger.class });
			FFTPSServer.setOnFileAppendRequest(handler);
		}
		{
			TSBFTPSServerFileRequestEvent handler =
					new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRemoveRequest",
							new Class[] { TObject.class, String.class,
									TSBInteger.class });
			FFTPSServer.setOnFileRemoveRequest(handler);
		}
		{
			TSBFTPSServerFileRenameRequestEvent handler =
					new TSBFTPSServerFileRenameRequestEvent(this,
							"handleFTPSServerFileRenameRequest",
							new Class[] { TObject.class, String.class,
									String.class, TSBInteger.class });
			FFTPSServer.setOnFileRenameRequest(handler);
		}
		{
			TSBFTPSServerInformationRequestEvent handler =
					new TSBFTPSServerInformationRequestEvent(this,
							"handleFTPSServerStatusRequest",
							new Class[] { TObject.class,
									TSBString.class });
			FFTPSServer.setOnStatusRequest(handler);
		}
		{
			// Only this constructor registers the extended passive handler. Sessions built through
			// the boolean constructor leave that protocol event unassigned.
			TSBFTPSServerExtPassiveModeRequestEvent handler =
					new TSBFTPSServerExtPassiveModeRequestEvent(this,
							"handleFTPSServerExtPassiveModeRequest",
							new Class[] { TObject.class,
									String.class,
									TSBInteger.class,
									TSBBoolean.class });
			FFTPSServer.setOnExtPassiveModeRequest(handler);
		}
		{
			TSBFTPSServerSiteCommandEvent handler = new TSBFTPSServerSiteCommandEvent(this,
					"handleFTPSServerSiteCommand",
					new Class[] { TObject.class, String.class,
							TSBInteger.class,
							TSBString.class });
			FFTPSServer.setOnSiteCommand(handler);
		}
		{
			TSBFTPSServerCertificateValidateEvent handler =
					new TSBFTPSServerCertificateValidateEvent(this,
							"handleFTPSServerCertificateValidate",
							new Class[] { TObject.class,
									TElX509Certificate.class, boolean.class,
									TElX509CertificateValidateResult.class });
			FFTPSServer.setOnCertificateValidate(handler);
		}
		{
			TSBSSLRemoteSignEvent handler =
					new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign",
							new Class[] { TObject.class,
									TElPublicKeyMaterial.class,
									TElPublicKeyCrypto.class, Class.forName("[B") });
			FFTPSServer.setOnRemoteSign(handler);
		}
		{
			TSBSSLRemoteDecryptEvent handler =
					new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt",
							new Class[] { TObject.class,
									TElPublicKeyMaterial.class,
									TElPublicKeyCrypto.class, Class.forName("[B") });
			FFTPSServer.setOnRemoteDecrypt(handler);
		}
		// The owner's security options are copied onto the protocol object after all callbacks are
		// in place.
		if (FOwner != null)
			FFTPSServer.setSecurityOptions(FOwner.getSecurityOptions());
		// Created last. It is cleared on every protocol open and refilled during certificate
		// validation.
		FClientChain = new TElMemoryCertStorage();
	}

	/**
	 * Adds nothing to the inherited teardown. Session resources are released in cleanup, which
	 * execute calls when the session ends.
	 */
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	/**
	 * Releases session resources in order. The data connection goes first, then the protocol
	 * object is closed, the adapter is freed only when this session owns it, and then the binding,
	 * protocol object, control socket and certificate store are freed. It runs from execute's
	 * finally block, even when OnClose throws.
	 */
	protected void cleanup()
	{
		// Closing the data connection first also discards any spooled data that was not yet sent.
		if (getDataConnectionOpened())
			closeDataConnection();
		if (FFTPSServer.getActive())
			FFTPSServer.close();
		if (FReleaseFileSystemAdapter)
		{
			// freeAndNil takes an Object array so it can set the slot to null; copying the slot
			// back is what leaves the field null.
			Object[] tempObj_0 = new Object[]{FFileSystemAdapter};
			SBUtils.freeAndNil(tempObj_0);
			FFileSystemAdapter = (TElCustomFileSystemAdapter) tempObj_0[0];
		}
		Object[] tempObj_1 = new Object[]{FLocalBinding};
		SBUtils.freeAndNil(tempObj_1);
		FLocalBinding = (TElClientSocketBinding) tempObj_1[0];
		Object[] tempObj_2 = new Object[]{FFTPSServer};
		SBUtils.freeAndNil(tempObj_2);
		FFTPSServer = (TElFTPSServer) tempObj_2[0];
		Object[] tempObj_3 = new Object[]{FSocket};
		SBUtils.freeAndNil(tempObj_3);
		FSocket = (TElSocket) tempObj_3[0];
		Object[] tempObj_4 = new Object[]{FClientChain};
		SBUtils.freeAndNil(tempObj_4);
		FClientChain = (TElMemoryCertStorage) tempObj_4[0];
	}

	/**
	 * Fills connectionInfo with the remote address and port recorded at construction. While the
	 * protocol object exists, it also adds the TLS details of the control channel when isData is
	 * false, or of the data channel when isData is true.
	 */
	public final void getConnectionInfo(boolean isData, TElSimpleSSLServerConnectionInfo connectionInfo, TElMemoryCertStorage certificateChain)
	{
		connectionInfo.setAddress(FRemoteAddress);
		connectionInfo.setPort(FRemotePort);
		// FFTPSServer is null once cleanup has run, so after the session ends only the address and
		// port are filled.
		if (FFTPSServer != null)
		{
			if (!isData) 
				connectionInfo.getConnectionInfo().assign(FFTPSServer.getControlChannelSSLConnectionInfo());
			else
				connectionInfo.getConnectionInfo().assign(FFTPSServer.getDataChannelSSLConnectionInfo());
		}
		// The exported chain holds at most the one certificate from the last validation, or
		// nothing when none has been validated since the protocol object opened.
		if (certificateChain != null)
			FClientChain.exportTo(certificateChain);
	}

	/**
	 * Returns the owner's read-only flag and, when it is set, writes error code 103443 into error.
	 * Callers skip the write operation on true and overwrite error themselves on false, because
	 * this method leaves it untouched then.
	 */
	protected final boolean checkReadOnly(TSBInteger error)
	{
		boolean result;
		result = FOwner.getReadOnly();
		if (result)
			TSBInteger.assign(103443).fpcDeepCopy(error);
		return result;
	}

	/**
	 * Copies value's settings into the existing binding with assign, so the object handed out by
	 * getOutgoingLocalBinding stays the one in use.
	 */
	protected final void setLocalBinding(TElClientSocketBinding value)
	{
		FLocalBinding.assign(value);
	}

	/**
	 * Forwards a command that the protocol object did not handle to OnCommandUnhandled, with this
	 * thread as sender. With no handler assigned, stop keeps the value the protocol object gave
	 * it.
	 */
	protected final void handleFTPSServerCommandUnhandled(TObject sender, String command, String parameters, TSBBoolean stop)
	{
		if (FOnCommandUnhandled.method.code != null)
			 FOnCommandUnhandled.invoke(this, command, parameters, stop);
	}

	/**
	 * Supplies control-channel bytes to the protocol object. It reports 0 bytes when the socket is
	 * not in state 4 or has nothing ready, and throws on a socket error. A 0-byte read closes the
	 * protocol object; real input refreshes FLastActivityTime. The dump always logs maxSize bytes
	 * of buffer, whatever the received count.
	 */
	protected final void handleFTPSServerCmdReceive(TObject sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		if (FSocket.getState() != 4 || !FSocket.canReceive(0))
			TSBInteger.assign(0).fpcDeepCopy(written);
		else
		{
			// receive takes the buffer and the count through one-element arrays; both are read
			// back from their slots after the call.
			byte[][] bufferRef = new byte[1][];
        	system.fpc_initialize_array_dynarr(bufferRef,0);
			bufferRef[0] = buffer;
			int[] receivedRef = new int[]{0};
			int NETResult = FSocket.receive(bufferRef, maxSize, receivedRef);
			buffer = bufferRef[0];
			int received = receivedRef[0];
			if (NETResult != 0)
				throw new EElSimpleFTPSServerError("Control channel transfer error");
			// A read of 0 bytes is taken as the peer closing the connection. A negative count
			// changes nothing here except that it is passed on in written.
			if (received <= 0) 
			{
				if (received == 0)
					FFTPSServer.close();
			}
			else
				FLastActivityTime = (int)SBDateUtils.getTickCount();
			TSBInteger.assign(received).fpcDeepCopy(written);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", buffer, 0, maxSize);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", "" + ("MaxSize: " + SBStrUtils.intToStr(maxSize)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", "" + ("Written: " + SBStrUtils.intToStr(written.value)));
		}
	}

	/**
	 * Appends reply bytes to FCmdSpool instead of writing to the socket; execute sends them when
	 * the socket can accept data. Example: with 10 bytes pending, a 25-byte reply makes a 35-byte
	 * spool with the reply at offset 10.
	 */
	protected final void handleFTPSServerCmdSend(TObject sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", buffer, 0, (buffer != null) ? buffer.length : 0);
		}
		int len = (FCmdSpool != null) ? FCmdSpool.length : 0;
		FCmdSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCmdSpool, new byte[len + ((buffer != null) ? buffer.length : 0)], false, true);
		SBBufferUtils.sbMove(buffer, 0, FCmdSpool, len, (buffer != null) ? buffer.length : 0);
	}

	/**
	 * Supplies upload bytes from the data socket. It reports 0 when no socket is connected or
	 * ready and throws on a socket error. Data refreshes the activity time, and a 0-byte read
	 * tells the protocol object that the data connection has closed.
	 */
	protected final void handleFTPSServerDataReceive(TObject sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		// Passive accept is lazy. FDataSocket stays null after PASV or EPSV until this handler or
		// handleFTPSServerDataConnectionNeeded calls openDataConnection.
		if (FFTPSServer.getPassiveMode() && (FDataListeningSocket != null) && (FDataSocket == null))
			openDataConnection();
		if (FDataSocket == null)
			TSBInteger.assign(0).fpcDeepCopy(written);
		else
		if (FDataSocket.getState() != 4 || !FDataSocket.canReceive(0))
			TSBInteger.assign(0).fpcDeepCopy(written);
		else
		{
			int NETResult = FDataSocket.receive(buffer, maxSize, written);
			if (NETResult != 0)
				throw new EElSimpleFTPSServerError("Data channel transfer error");
		else
		if (TSBInteger.greater(written, 0))
			FLastActivityTime = (int)SBDateUtils.getTickCount();
		else
		if (TSBInteger.equal(written, 0))
			FFTPSServer.closeDataConnection();
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", buffer, 0, maxSize);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", "" + ("MaxSize: " + SBStrUtils.intToStr(maxSize)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", "" + ("Written: " + SBStrUtils.intToStr(written.value)));
		}
	}

	/**
	 * Appends download bytes to FDataSpool. When the spool is too small, it grows to the larger of
	 * the size needed and the current size plus 16384. Example: a 66560-byte spool holding 60000
	 * bytes receives 10000 more; it grows to max(70000, 82944) = 82944, and FDataSpoolLen becomes
	 * 70000.
	 */
	protected final void handleFTPSServerDataSend(TObject sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", buffer, 0, (buffer != null) ? buffer.length : 0);
		}
		int totalNSize = FDataSpoolLen + ((buffer != null) ? buffer.length : 0);
		int spoolSize = (FDataSpool != null) ? FDataSpool.length : 0;
		if (spoolSize < totalNSize)
			FDataSpool = (byte[]) system.fpc_setlength_dynarr_generic(FDataSpool, new byte[(int)SBUtils.max((long) totalNSize, spoolSize + 16384)], false, true);
		SBBufferUtils.sbMove(buffer, 0, FDataSpool, FDataSpoolLen, (buffer != null) ? buffer.length : 0);
		FDataSpoolLen = totalNSize;
	}

	/**
	 * Feeds download bytes from the opened file to the protocol object, reporting 0 when no file
	 * is open. Adapter mode reads into the buffer and signals the end once the file position
	 * reaches the file size. Event mode lets OnReadFile fill the buffer and ends the transfer on a
	 * 0-byte answer. Any non-zero read result is thrown as EElSimpleFTPSServerError.
	 */
	protected final void handleFTPSServerTransferDataNeeded(TObject sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		TSBInteger readResult = new TSBInteger();
		if (FOpenedFile == null)
			TSBInteger.assign(0).fpcDeepCopy(written);
		else
		{
			TSBInteger.assign(0).fpcDeepCopy(readResult);
			if (FFileAction != 2)
			{
				// While 262144 or more bytes wait in FDataSpool, no read is made, so reads wait
				// until execute drains the spool. Example: with 300000 bytes spooled, written is 0
				// and transferDataFinished is not called.
				if (FDataSpoolLen >= 262144)
					TSBInteger.assign(0).fpcDeepCopy(written);
				else
				{
			TSBInteger.assign(FFileSystemAdapter.fileRead(FOpenedFile, buffer, 0, maxSize, (readResult))).fpcDeepCopy(written);
			// End of file is detected by comparing position and size after the read, so the last
			// chunk and the finish signal come in the same call.
			if (TSBInteger.not_equal(readResult, 0))
				throw new EElSimpleFTPSServerError(TSBInteger.assign(readResult), "Read operation failed due to error %d", TSBInteger.assign(readResult));
		else
			if (FFileSystemAdapter.fileGetSize(FOpenedFile) == FFileSystemAdapter.fileGetPosition(FOpenedFile))
				FFTPSServer.transferDataFinished();
				}
			}
			else
			{
				// With no OnReadFile handler, readResult becomes 103474, which the next check
				// throws.
				if (FOnReadFile.method.code == null)
				TSBInteger.assign(103474).fpcDeepCopy(readResult);
			else
				FOnReadFile.invoke(this, buffer, maxSize, written, (readResult));
			if (TSBInteger.not_equal(readResult, 0))
			throw new EElSimpleFTPSServerError(TSBInteger.assign(readResult), "Read operation failed due to error %d", TSBInteger.assign(readResult));
			else
			if (TSBInteger.equal(written, 0))
				FFTPSServer.transferDataFinished();
			}
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", buffer, 0, maxSize);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", "" + ("MaxSize: " + SBStrUtils.intToStr(maxSize)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataNeeded", "" + ("Written: " + SBStrUtils.intToStr(written.value)));
		}
	}

	/**
	 * Writes upload bytes to the opened file through the adapter or, in event mode, through
	 * OnWriteFile, and throws EElSimpleFTPSServerError on any non-zero result. Bytes that arrive
	 * while no file is open are dropped without an error and without a dump.
	 */
	protected final void handleFTPSServerTransferDataAvailable(TObject sender, byte[] buffer)
	{
		TSBInteger writeResult = new TSBInteger();
		if (FOpenedFile != null)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataAvailable", "Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerTransferDataAvailable", buffer, 0, (buffer != null) ? buffer.length : 0);
			}
			TSBInteger.assign(0).fpcDeepCopy(writeResult);
			if (FFileAction != 2)
			{
				FFileSystemAdapter.fileWrite(FOpenedFile, buffer, 0, (buffer != null) ? buffer.length : 0, (writeResult));
				if (TSBInteger.not_equal(writeResult, 0))
					throw new EElSimpleFTPSServerError(TSBInteger.assign(writeResult), "Write operation failed due to error %d", TSBInteger.assign(writeResult));
			}
		else
		{
			if (FOnWriteFile.method.code == null)
				TSBInteger.assign(103474).fpcDeepCopy(writeResult);
			else
				FOnWriteFile.invoke(this, buffer, (writeResult));
			if (TSBInteger.not_equal(writeResult, 0))
			throw new EElSimpleFTPSServerError(TSBInteger.assign(writeResult), "Write operation failed due to error %d", TSBInteger.assign(writeResult));
			}
		}
	}

	/**
	 * Marks that a command has arrived, which ends the handshake timeout in execute. It then
	 * appends '<<<' and the command verb to the control log and lets OnCommandReceived inspect the
	 * command, its parameters and the stop flag.
	 */
	protected final void handleFTPSServerCommandReceived(TObject sender, String command, String parameters, TSBBoolean stop)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", "" + ("Input: " + "" + command + " " + parameters));
		FCmdReceived = true;
		// Only the verb is logged, so parameters such as the PASS argument never enter
		// FControlChannelLog.
		FControlChannelLog = "" + (FControlChannelLog != null ? FControlChannelLog : "") + "<<<" + "" + command + "\r\n";
		if (FOnCommandReceived.method.code != null)
			 FOnCommandReceived.invoke(this, command, parameters, stop);
	}

    // Session thread of the simple FTPS server: forwards command and transfer events
    // and opens passive or extended passive data connections.
    protected final void handleFTPSServerCommandProcessed(TObject sender, String command, int code) {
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
        // Appends '>>>' and the command to the control log. Example: a USER command that was
        // received and then processed leaves '<<<USER\r\n>>>USER\r\n'. The reply code goes only to
        // OnCommandProcessed and the dump.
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
        if (handler.method.code != null) {
            TSBFTPSServerCommandProcessedEvent event = FOnCommandProcessed;
            (event).invoke(this,command,code);
        }
    }

    /**
     * Relays the byte counts and the abort flag. With no handler assigned, abort keeps the value
     * the protocol object gave it.
     */
    protected final void handleFTPSServerTransferProgress(TObject sender, long bytesDone, long bytesTotal, TSBBoolean abort) {
        FpcBaseProcVarType handler = FOnTransferProgress;
        if (handler.method.code != null) {
            TSBFTPSServerTransferProgressEvent event = FOnTransferProgress;
            (event).invoke(this,bytesDone,bytesTotal,abort);
        }
    }

    /**
     * Closes the open file when a transfer completes. The adapter closes a real handle. In event
     * mode the placeholder is dropped and OnTransferCompleted must close the application's file;
     * no handler counts as error 103474. A non-zero error is thrown before
     * OnTransferCompletedResult runs, and with no file open the method does nothing.
     */
    protected final void handleFTPSServerTransferCompleted(TObject sender) {
        TSBInteger errorCode = new TSBInteger();
        
        if (FOpenedFile != null) {
            if (FFileAction != 2) {
                FFileSystemAdapter.fileClose(FOpenedFile);
                FOpenedFile = null;
            }
            else {
                // FOpenedFile is cleared before the handler runs, so even a throw below leaves no
                // transfer marked as active.
                FOpenedFile = null;
                
                TSBInteger.assign(0).fpcDeepCopy(errorCode);
                FpcBaseProcVarType completedHandler = FOnTransferCompleted;
                if (completedHandler.method.code == null) {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                }
                else {
                    TSBFTPSServerTransferCompletedEvent completedEvent = FOnTransferCompleted;
                    (completedEvent).invoke(this,errorCode);
                }
                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Close operation failed due to error %d", TSBInteger.assign(errorCode));
                }
            }
            // Runs for both modes once the close has succeeded, when FOpenedFile is already null.
            FpcBaseProcVarType resultHandler = FOnTransferCompletedResult;
            if (resultHandler.method.code != null) {
                TSBFTPSServerTransferCompletedResultEvent resultEvent = FOnTransferCompletedResult;
                (resultEvent).invoke(this);
            }
        }
    }

    /**
     * Reports the data connection state to the protocol object, first trying openDataConnection
     * when nothing is connected. It gives fcsConnected when a socket is in state 4, before or
     * after that attempt. It gives fcsPending in passive mode with a listener still waiting, or in
     * active mode when a socket object remains whose state is not 0. Otherwise it gives
     * fcsDisconnected, for example after a failed active connect, which frees the socket.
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

    protected final void handleFTPSServerPassiveModeRequest(TObject sender, TSBString address, TSBInteger port, TSBBoolean success) {
        TSBBoolean.assign(false).fpcDeepCopy(success);
        if (FDataListeningSocket != null) {
            {
                Object []socketHolder = {FDataListeningSocket};
                SBUtils.freeAndNil(socketHolder);
                FDataListeningSocket = (TElSocket)socketHolder[0]; }
        }
        FDataListeningSocket = new TElSocket();
        FDataListeningSocket.getListenBinding().setLocalIntfAddress(FListenAddress);
        FDataListeningSocket.getListenBinding().setPort(0);
        FDataListeningSocket.getListenBinding().setPortRangeFrom(FDataPortRangeFrom);
        FDataListeningSocket.getListenBinding().setPortRangeTo(FDataPortRangeTo);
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
            // Both failures throw, so the catch below decides between rethrowing and ending the
            // session while success is still false.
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
            
            FpcBaseProcVarType handler = FOnOpenPassiveLink;
            if (handler.method.code != null) {
                TSBFTPSServerOpenPassiveLinkEvent event = FOnOpenPassiveLink;
                (event).invoke(this,FDataListeningSocket.getBoundAddress(),FDataListeningSocket.getBoundPort(),address,port);
            }
            TSBBoolean.assign(true).fpcDeepCopy(success);
        } catch (Exception e) {
            // When the default handler declines to rethrow, the thread is terminated, so execute
            // leaves its loop on its next check. The method then returns with success false and
            // without the closing dump.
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
     * Handles EPSV. After freeing any previous listener, it refuses a protocol argument that
     * contradicts the control connection's IP version. It then listens on the control socket's
     * bound address and returns only the port. IPv6 is used when protocol is "2" or the control
     * socket uses IPv6, and dual-stack applies only to IPv6 listeners. Any other protocol string,
     * including an empty one, falls through to that IPv6 test.
     */
    protected final void handleFTPSServerExtPassiveModeRequest(TObject sender, String protocol, TSBInteger port, TSBBoolean success) {
        TSBBoolean.assign(false).fpcDeepCopy(success);
        if (FDataListeningSocket != null) {
            {
                Object []socketHolder = {FDataListeningSocket};
                SBUtils.freeAndNil(socketHolder);
                FDataListeningSocket = (TElSocket)socketHolder[0]; }
        }
        // The requested protocol must match the control connection's IP version
        if (((system.fpc_unicodestr_compare_equal(protocol, "1") == 0) && FSocket.getUsingIPv6()) || ((system.fpc_unicodestr_compare_equal(protocol, "2") == 0) && !FSocket.getUsingIPv6())) {
            return;
        }
        FDataListeningSocket = new TElSocket();
        FDataListeningSocket.getListenBinding().setLocalIntfAddress(FSocket.getBoundAddress());
        FDataListeningSocket.getListenBinding().setPort(0);
        FDataListeningSocket.getListenBinding().setPortRangeFrom(FDataPortRangeFrom);
        FDataListeningSocket.getListenBinding().setPortRangeTo(FDataPortRangeTo);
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

    /**
     * Runs when the protocol object closes the data connection. An open socket is only flagged, so
     * execute closes it after FDataSpool drains. The file is closed at once, the same way
     * handleFTPSServerTransferCompleted does it, including the throw on a non-zero event-mode
     * result before OnTransferCompletedResult.
     */
    protected final void handleFTPSServerDataConnectionClose(TObject sender) {
        TSBInteger errorCode = new TSBInteger();

        if (getDataConnectionOpened()) {
            FCloseDataConnection = true;
        }

        if (FOpenedFile != null) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (FFileAction != 2) {
                FFileSystemAdapter.fileClose(FOpenedFile);
                FOpenedFile = null;
            } else {
                FOpenedFile = null;
                if (FOnTransferCompleted.method.code == null) {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                } else {
                    FOnTransferCompleted.invoke(this, errorCode);
                }

                if (TSBInteger.not_equal(errorCode, 0)) {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(errorCode), "Close operation failed due to error %d", TSBInteger.assign(errorCode));
                }
            }
            if (FOnTransferCompletedResult.method.code != null)
                FOnTransferCompletedResult.invoke(this);
        }
    }

    /**
     * Each protocol open starts with no restart offset and an empty client certificate store.
     */
    protected final void handleFTPSServerOpen(TObject sender) {
        FRestartAt = 0L;
        FClientChain.clear();
    }

    /**
     * Accepts every user name at this stage except 'anonymous' in any letter case, which is
     * accepted only when AllowAnonymous is set. handled is always set to true, and the password
     * step does the real check.
     */
    protected final void handleFTPSServerUsernameReceived(TObject sender, String username, TSBBoolean allowed, TSBBoolean handled) {
        if (SBStrUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") != 0) {
            TSBBoolean.assign(true).fpcDeepCopy(allowed);
        } else {
            TSBBoolean.assign(getAllowAnonymous()).fpcDeepCopy(allowed);
        }

        TSBBoolean.assign(true).fpcDeepCopy(handled);
    }

    /**
     * Decides a login. Unless AllowAnonymous is on and the name is 'anonymous', the user is looked
     * up, the password checked, and the user's base path and non-zero speed limits applied;
     * OnAuthAttempt may then change the verdict. Anonymous logins are allowed first and
     * OnAuthAttempt may veto them. Either way, an accepted login without an adapter gets a clone
     * of the owner's adapter based at FRootDirectory, which this session then owns.
     */
    protected final void handleFTPSServerPasswordAuth(TObject sender, String username, String password, TSBBoolean allowed) throws CloneNotSupportedException {
        TElFTPSUser user = null;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] loginMessage = new String[1];
            system.fpc_initialize_array_unicodestring(loginMessage, 0);
            loginMessage[0] = "";
            system.fpc_unicodestr_concat(loginMessage, "Login: ", username);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", loginMessage[0]);
            // The password itself is never logged, only a mask of its length
            String[] passwordMessage = new String[1];
            system.fpc_initialize_array_unicodestring(passwordMessage, 0);
            passwordMessage[0] = "";
            system.fpc_unicodestr_concat(passwordMessage, "Password: ", SBUtils.stringOfChar('*', password == null ? 0 : password.length()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", passwordMessage[0]);
        }

        // With AllowAnonymous off, 'anonymous' takes this branch and must exist as an ordinary
        // user. Example: with AllowAnonymous false, the name 'Anonymous' is looked up in the user
        // list like any other name.
        if ((!(getAllowAnonymous())) || (SBStrUtils.compareStr(SBStrUtils.lowerCase(username), "anonymous") != 0)) {
            FOwner.getUsers().lock();
            try {
                user = FOwner.getUsers().findFTPSUser(username);

                if (user == null) {
                    TSBBoolean.assign(false).fpcDeepCopy(allowed);
                } else {
                    TSBBoolean.assign(user.isValidPassword(password)).fpcDeepCopy(allowed);

                    if (!(SBStrUtils.stringIsEmpty(user.getBasePath()))) {
                        // Before the adapter exists, setRootDirectory only stores the trimmed
                        // path, and the clone created below picks it up through setBasePath.
                        setRootDirectory(user.getBasePath());
                    }

                    if (user.getIncomingSpeedLimit() != 0) {
                        setIncomingSpeedLimit(user.getIncomingSpeedLimit());
                    }

                    if (user.getOutgoingSpeedLimit() != 0) {
                        setOutgoingSpeedLimit(user.getOutgoingSpeedLimit());
                    }
                }
            } finally {
                // The lock covers only the lookup and the copying of the user's settings;
                // OnAuthAttempt runs after the lock is released.
                FOwner.getUsers().unlock();
            }

            if (FOnAuthAttempt.method.code != null) {
                FOnAuthAttempt.invoke(this, username, password, allowed);
            }

            FAnonymousLogin = false;
        } else {
            TSBBoolean.assign(true).fpcDeepCopy(allowed);

            if (FOnAuthAttempt.method.code != null) {
                FOnAuthAttempt.invoke(this, username, password, allowed);
            }

            // FAnonymousLogin is set only when OnAuthAttempt left the login allowed. After a veto
            // it keeps its earlier value.
            if (TSBBoolean.assign(allowed)) {
                FAnonymousLogin = true;
            }
        }

        // Only the first accepted login on a session creates the adapter. Later logins keep it,
        // although setRootDirectory above still updates its base path.
        if ((TSBBoolean.and(allowed, FFileSystemAdapter == null))) {
            FFileSystemAdapter = (TElCustomFileSystemAdapter) FOwner.currentFSAdapter().clone();

            FFileSystemAdapter.setBasePath(FRootDirectory);

            FReleaseFileSystemAdapter = true;
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] allowMessage = new String[1];
            system.fpc_initialize_array_unicodestring(allowMessage, 0);
            allowMessage[0] = "";
            system.fpc_unicodestr_concat(allowMessage, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allowed)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerPasswordAuth", allowMessage[0]);
        }
    }

    /**
     * Answers PWD from FCurrentDirectory and always reports success.
     */
    protected final void handleFTPSServerWorkingDirectoryRequest(TObject sender, TSBString currentDirectory, TSBInteger errorCode) {
        FRestartAt = 0L;

        TSBString.assign(FCurrentDirectory).fpcDeepCopy(currentDirectory);
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
    }

    /**
     * Handles MKD. Before-handler code 3 returns 104449 without the Result event; otherwise the
     * read-only check may set 103443 and skip the work. Code 2 hands the directory to
     * OnMakeDirectory. Any other code resolves the directory, writes the resolved path back so the
     * Result event and dump see it, and creates it through the adapter.
     */
    protected final void handleFTPSServerMakeDirectoryRequest(TObject sender, TSBString directory, TSBInteger errorCode) {
        TSBInteger handlerResult = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] directoryMessage = new String[1];
            system.fpc_initialize_array_unicodestring(directoryMessage, 0);
            directoryMessage[0] = "";
            system.fpc_unicodestr_concat(directoryMessage, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", directoryMessage[0]);
        }

        TSBInteger.assign(1).fpcDeepCopy(handlerResult);

        if ((FOnBeforeMakeDirectory.method.code != null)) {
            FOnBeforeMakeDirectory.invoke(this, TSBString.assign(directory), handlerResult);

            if ((TSBInteger.equal(handlerResult, 3))) {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }

        // The restart offset is cleared only after the Before handler has let the request through.
        FRestartAt = 0L;

        if (!(checkReadOnly(errorCode))) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);

            if (!(TSBInteger.equal(handlerResult, 2))) {
                // Example: with current directory /pub, the argument new/../docs resolves to
                // /pub/docs, which localPathForPath then converts to the adapter's separator form.
                String path = appendToCurrentDirectory(TSBString.assign(directory));

                // An empty path, which appendToCurrentDirectory returns when '..' climbs above the
                // root, leaves the request without any adapter call.
                if ((path == null ? 0 : path.length()) > 0) {
                    TSBString.assign(path).fpcDeepCopy(directory);

                    String localPath = localPathForPath(path);
                    if ((localPath == null ? 0 : localPath.length()) > 0) {
                        TSBInteger.assign(FFileSystemAdapter.directoryMake(localPath)).fpcDeepCopy(errorCode);
                    }
                }
            } else {
                if (FOnMakeDirectory.method.code == null) {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                } else {
                    FOnMakeDirectory.invoke(this, directory, errorCode);
                }
            }
        }

        if (FOnMakeDirectoryResult.method.code != null) {
            FOnMakeDirectoryResult.invoke(this, TSBString.assign(directory), errorCode);
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] directoryMessage = new String[1];
            system.fpc_initialize_array_unicodestring(directoryMessage, 0);
            directoryMessage[0] = "";
            system.fpc_unicodestr_concat(directoryMessage, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", directoryMessage[0]);
            String[] errorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(errorMessage, 0);
            errorMessage[0] = "";
            system.fpc_unicodestr_concat(errorMessage, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerMakeDirectoryRequest", errorMessage[0]);
        }
    }

    /**
     * Handles RMD under the same Before-handler, read-only and event rules as
     * handleFTPSServerMakeDirectoryRequest. The difference is that the resolved path is not
     * written back, and the adapter is asked to remove only a directory that directoryExists
     * confirms.
     */
    protected final void handleFTPSServerRemoveDirectoryRequest(TObject sender, TSBString directory, TSBInteger errorCode) {
        TSBInteger handlerResult = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] directoryMessage = new String[1];
            system.fpc_initialize_array_unicodestring(directoryMessage, 0);
            directoryMessage[0] = "";
            system.fpc_unicodestr_concat(directoryMessage, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", directoryMessage[0]);
        }

        TSBInteger.assign(1).fpcDeepCopy(handlerResult);

        if ((FOnBeforeRemoveDirectory.method.code != null)) {
            FOnBeforeRemoveDirectory.invoke(this, TSBString.assign(directory), handlerResult);

            if ((TSBInteger.equal(handlerResult, 3))) {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }


        FRestartAt = 0L;

        if (!(checkReadOnly(errorCode))) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);

            if (!(TSBInteger.equal(handlerResult, 2))) {
                String path = appendToCurrentDirectory(TSBString.assign(directory));

                if ((path == null ? 0 : path.length()) > 0) {
                    String localPath = localPathForPath(path);

                    if ((localPath == null ? 0 : localPath.length()) > 0 && FFileSystemAdapter.directoryExists(localPath)) {
                        TSBInteger.assign(FFileSystemAdapter.directoryRemove(localPath)).fpcDeepCopy(errorCode);
                    }
                }
            } else {
                if (FOnRemoveDirectory.method.code == null) {
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
                } else {
                    FOnRemoveDirectory.invoke(this, directory, errorCode);
                }
            }
        }

        if (FOnRemoveDirectoryResult.method.code != null) {
            FOnRemoveDirectoryResult.invoke(this, TSBString.assign(directory), errorCode);
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] directoryMessage = new String[1];
            system.fpc_initialize_array_unicodestring(directoryMessage, 0);
            directoryMessage[0] = "";
            system.fpc_unicodestr_concat(directoryMessage, "Directory: ", directory.value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", directoryMessage[0]);
            String[] errorMessage = new String[1];
            system.fpc_initialize_array_unicodestring(errorMessage, 0);
            errorMessage[0] = "";
            system.fpc_unicodestr_concat(errorMessage, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerRemoveDirectoryRequest", errorMessage[0]);
        }
    }

    /**
     * Accepts any REST offset, including 0 and values past the end of the file, and leaves it to
     * the retrieve and store handlers to apply. Example: REST 400 followed by RETR of a 1000-byte
     * file starts reading at byte 400.
     */
    protected final void handleFTPSServerRestartTransferRequest(TObject sender, long restartOffset, TSBBoolean allowed) {
        FRestartAt = restartOffset;
        TSBBoolean.assign(true).fpcDeepCopy(allowed);
    }

  /**
   * Handles CWD, without a read-only check. The restart offset is cleared even if the Before
   * handler then denies the change with code 3. In adapter mode the argument is resolved and must
   * exist as a directory, or 103427 is returned. In event mode FCurrentDirectory takes the
   * argument exactly as given once OnChangeDirectory returns 0.
   */
  protected final void handleFTPSServerChangeDirectoryRequest(TObject sender, TSBString directory, TSBInteger errorCode) {
    TSBInteger Result = new TSBInteger();
    String fullPath = "";
    ;
    String localPath = "";
    ;;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {     ;
      String[] ss = {""};
      system.fpc_unicodestr_concat(ss, "Directory: ", directory.value);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ss[0]);      ;
    };
    FRestartAt = 0;
    TSBInteger.assign(1).fpcDeepCopy(Result);
    if (FOnBeforeChangeDirectory.method.code != null) {     ;
      (FOnBeforeChangeDirectory).invoke(this, TSBString.assign(directory), Result);
      if (TSBInteger.equal(Result, 3)) {
        // permission denied
        TSBInteger.assign(104449).fpcDeepCopy(errorCode);
        return;
      };
    };
    if (!TSBInteger.equal(Result, 2)) {
      fullPath = appendToCurrentDirectory(TSBString.assign(directory));
      // An empty fullPath, returned when '..' climbs above the root, makes localPathForPath fall
      // back to the current directory, which exists. The change then succeeds and lands on '/'.
      // Example: from /pub, the argument '../..' ends at '/'.
      localPath = localPathForPath(fullPath);
      if (!FFileSystemAdapter.directoryExists(localPath)) {
        // directory not found
        TSBInteger.assign(103427).fpcDeepCopy(errorCode);
      }
      else {
        if ((fullPath==null? 0 : fullPath.length()) <= 0) {
          FCurrentDirectory = "/";
        }
        else {
          FCurrentDirectory = fullPath;
        };
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
      };
    }
    else {
      if (FOnChangeDirectory.method.code == null) {
        // no handler to perform the action
        TSBInteger.assign(103474).fpcDeepCopy(errorCode);
      }
      else {
        (FOnChangeDirectory).invoke(this, directory, errorCode);
        if (TSBInteger.equal(errorCode, 0)) {
          FCurrentDirectory = TSBString.assign(directory);
        };
      };
    };
    if (FOnChangeDirectoryResult.method.code != null) {
      (FOnChangeDirectoryResult).invoke(this, TSBString.assign(directory), errorCode);
    };
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {     ;
      String[] ss = {""};
      system.fpc_unicodestr_concat(ss, "Directory: ", directory.value);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ss[0]);      ;
      String[] ss1 = {""};
      system.fpc_unicodestr_concat(ss1, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ss1[0]);      ;
    };
  }
  /**
   * Handles PORT. The address is kept only when it equals the control peer's IP; otherwise
   * FDataAddress is emptied, and openDataConnection then also uses the control peer. Every active
   * connection made from here therefore goes to that peer's address. The connection is opened at
   * once, and handled is true even when the connect fails.
   */
  protected final void handleFTPSServerDataPortChange(TObject sender, String address, int port, TSBBoolean handled) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {     ;
      String[] ss = {""};
      system.fpc_unicodestr_concat(ss, "Address: ", address);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", ss[0]);      ;
      String[] ss1 = {""};
      system.fpc_unicodestr_concat(ss1, "Port: ", SBStrUtils.intToStr(port));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", ss1[0]);      ;
    };
    FRestartAt = 0;
    if (system.fpc_unicodestr_compare_equal(address, FSocket.getRemoteIPAddress()) == 0)
      FDataAddress = address;
    else
      FDataAddress = "";
    FDataPort = port;
    openDataConnection();
    TSBBoolean.assign(true).fpcDeepCopy(handled);
  }
  // Removes all directory entries from the list.
  public static final void suppressDirectories(SBSimpleFTPSServerNestedVars nestedVars, TElVFSEntryInformationList entries) {
    // Walks from the last index down to 0, so removals do not shift entries that are still to be
    // checked. The loop tests i only after its body, so the list must hold at least one entry,
    // which the caller checks. Type ordinal 2 is the one that convertFileAttributes reports as
    // fstDirectory.
    int i = 0;
    ;
    for (i = entries.getCount() - 1; ; i--) {
      if (entries.getItem(i).getFileType().fpcOrdinal() == 2) {
        entries.remove(i);
      };
      if (i <= 0) {
        {
          break;
        }
      };
    };
  }
  /**
   * Handles listing requests. After Before-handler code 3 yields 104449, the code is kept in
   * FListAction: 2 hands the listing to OnFileList, anything else builds it from the adapter. An
   * argument without '*' is resolved as a path: a directory is enumerated with '*.*', and a file
   * becomes a single FDirListEntry. An argument with '*' is used as a mask in the current
   * directory, and directories are removed.
   */
  protected final void handleFTPSServerFileListRequest(TObject sender, TSBString directory, TSBInteger errorCode) {
    SBSimpleFTPSServerNestedVars nestedVars = new SBSimpleFTPSServerNestedVars();
    TSBInteger Result = new TSBInteger();
    String localPath = "";
    ;
    String sfile = "";
    ;;
    boolean useFilter = false;
    ;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {     ;
      String[] ss = {""};
      system.fpc_unicodestr_concat(ss, "Directory: ", directory.value);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss[0]);      ;
    };
    FRestartAt = 0;
    TSBInteger.assign(1).fpcDeepCopy(Result);
    if (FOnBeforeFileList.method.code != null) {     ;
      (FOnBeforeFileList).invoke(this, TSBString.assign(directory), Result);
      if (TSBInteger.equal(Result, 3)) {
        // permission denied
        TSBInteger.assign(104449).fpcDeepCopy(errorCode);
        return;
      };
    };
    TSBInteger.assign(0).fpcDeepCopy(errorCode);
    // Stored so that the item, completion and abort handlers follow the same adapter or event path
    // as this request.
    FListAction = TSBInteger.assign(Result);
    if (!TSBInteger.equal(Result, 2)) {
      // Example: '-l  docs' becomes '  docs' after the option is removed, and then 'docs' after
      // leading spaces are trimmed.
      if (SBStrUtils.stringStartsWith(TSBString.assign(directory), "-l")) {
        TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(directory), "-l", "")).fpcDeepCopy(directory);
        if (SBStrUtils.stringStartsWith(TSBString.assign(directory), " ")) {
          TSBString.assign(SBStrUtils.stringTrimStart(TSBString.assign(directory))).fpcDeepCopy(directory);
        };
      };
      // A result below 1 selects the path branch. Otherwise the whole argument, including any
      // directory parts, becomes the mask for enumerating the current directory.
      if (SBStrUtils.stringIndexOf(TSBString.assign(directory), '*') < 1) {
        localPath = localPathForPath(appendToCurrentDirectory(TSBString.assign(directory)));
        sfile = "*.*";
        useFilter = false;
      }
      else {
        localPath = localPathForPath(FCurrentDirectory);
        sfile = TSBString.assign(directory);
        useFilter = true;
      };
      // With a mask the directory test is bypassed, because localPath is then the current
      // directory itself.
      if (FFileSystemAdapter.directoryExists(localPath) || useFilter) {
        FDirList = new TElVFSEntryInformationList();
        TSBInteger.assign(FFileSystemAdapter.enumDirectoryEntries(localPath, sfile, false, FDirList)).fpcDeepCopy(errorCode);
        if (TSBInteger.equal(errorCode, 0)) {
          if (useFilter) {
            if (FDirList.getCount() > 0) {
              suppressDirectories(nestedVars, FDirList);
            };
          };
          // FListStarted is set only after a successful enumeration, and the cursor starts at the
          // first enumerated entry.
          FListStarted = true;
          FDirListIndex = 0;
        };
      }
      else if (FFileSystemAdapter.fileExists(localPath)) {
        // A path naming a file yields a one-entry listing. If its information cannot be read, the
        // entry is freed and the adapter's error code is returned.
        FDirListEntry = new TElVFSEntryInformation();
        TSBInteger.assign(FFileSystemAdapter.getEntryInformation(localPath, FDirListEntry)).fpcDeepCopy(errorCode);
        if (!TSBInteger.not_equal(errorCode, 0)) {
          FListStarted = true;
        }
        else {
          Object[] entryHolder = {FDirListEntry};
          SBUtils.freeAndNil(entryHolder);
          FDirListEntry = (TElVFSEntryInformation) entryHolder[0];
        };
      };
      String[] localPathHolder = {localPath};
      SBUtils.releaseString(localPathHolder);
      localPath = localPathHolder[0];
      String[] sfileHolder = {sfile};
      SBUtils.releaseString(sfileHolder);
      sfile = sfileHolder[0];
    }
    else {
      if (FOnFileList.method.code == null) {
        // no handler to perform the action
        TSBInteger.assign(103474).fpcDeepCopy(errorCode);
      }
      else {
        (FOnFileList).invoke(this, directory, errorCode);
        if (TSBInteger.equal(errorCode, 0)) {
          FListStarted = true;
        };
      };
    };
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {     ;
      String[] ss = {""};
      system.fpc_unicodestr_concat(ss, "Directory: ", directory.value);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss[0]);      ;
      String[] ss1 = {""};
      system.fpc_unicodestr_concat(ss1, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss1[0]);      ;
    };
  }
  /**
   * Copies the name, and also the size, type, modification date and creation date that the record
   * asks for through attributeIncluded. It then sets the included attributes to exactly what was
   * filled: bit 2 always goes with the name, and bits 1, 4, 8 and 16 follow the requested fields.
   * Example: a record requesting 1 and 8 ends with 3 | 8 = 11, and one requesting only 4 ends with
   * 2 | 4 = 6.
   */
  protected final void convertFileAttributes(TElVFSEntryInformation modelEntry, TElFTPSServerFileInfo fileRec) {
    int fileRecAttrs = 0;
    ;
    fileRec.setName(modelEntry.getName());
    if (!fileRec.attributeIncluded(1)) {
      fileRecAttrs = 2;
    }
    else {
      fileRec.setSize(modelEntry.getSize());
      fileRecAttrs = 3;
    };
    if (fileRec.attributeIncluded(4)) {
      if (modelEntry.getFileType().fpcOrdinal() != 2) {
        fileRec.setFileType(TSBFTPSServerFileType.fstFile);
      }
      else {
        fileRec.setFileType(TSBFTPSServerFileType.fstDirectory);
      };
      fileRecAttrs |= 4;
    };
    if (fileRec.attributeIncluded(8)) {
      fileRec.setModificationDate(modelEntry.getDateModified());
      fileRecAttrs |= 8;
    };
    if (fileRec.attributeIncluded(16)) {
      fileRec.setCreationDate(modelEntry.getDateCreated());
      fileRecAttrs |= 0x10;
    };
    fileRec.setIncludedAttributes(fileRecAttrs);
  }

    /**
     * Hands out one listing entry per call; the result defaults to 104448 when nothing is left or
     * no listing is open. A single-file listing returns its entry once and ends. A directory
     * listing returns the entry at FDirListIndex and frees the list as soon as the cursor passes
     * the end, so the final entry and the cleanup come in one call. Event mode asks OnFileListItem
     * instead.
     */
    protected final void handleFTPSServerFileListItemRequest(TObject Sender, TElFTPSServerFileInfo AFileListItem, TSBInteger ErrorCode)
    {
        FRestartAt = 0L;
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);

        if (FListStarted)
        {
            if (FListAction != 2)
            {
                if (FDirListEntry != null)
                {
                    convertFileAttributes(FDirListEntry, AFileListItem);
                    Object[] os = {FDirListEntry};
                    SBUtils.freeAndNil(os);
                    FDirListEntry = (TElVFSEntryInformation) os[0];
                    FListStarted = false;
                    TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
                }
                else
                {
                    // Example: with entries '.', '..' and 'a' and a last command other than LIST,
                    // the cursor skips to 2 and 'a' is returned with 0. The cursor then reaches 3
                    // of 3 and the list is freed, so the next call gets 104448.
                    if (!"LIST".equals(FFTPSServer.getLastTransferCommand()))
                    {
                        // remove "." and ".." from list
                        while (FDirList.getCount() > FDirListIndex && (".".equals(FDirList.getItem(FDirListIndex).getName()) || "..".equals(FDirList.getItem(FDirListIndex).getName())))
                        {
                            FDirListIndex++;
                        }
                    }

                    if (FDirList.getCount() > FDirListIndex)
                    {
                        convertFileAttributes(FDirList.getItem(FDirListIndex), AFileListItem);
                        FDirListIndex++;
                        TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
                    }

                    if (FDirList.getCount() <= FDirListIndex)
                    {
                        FListStarted = false;
                        Object[] os = {FDirList};
                        SBUtils.freeAndNil(os);
                        FDirList = (TElVFSEntryInformationList) os[0];
                    }
                }
            }
            else
            {  // can only be ltNameList at this point
                // FListStarted is not cleared on this path, so event-mode listings end only
                // through completion or abort.
                if (FOnFileListItem.method.code == null)
                {
                    TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
                }
                else
                {
                    FOnFileListItem.invoke(this, AFileListItem, ErrorCode);
                }

            }

        }

        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Name: " + AFileListItem.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Size: " + SBStrUtils.intToStr(AFileListItem.getSize()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo UnixPermissions: " + SBStrUtils.intToStr(AFileListItem.getUnixPermissions()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo FileType: " + SBStrUtils.intToStr(AFileListItem.getFileType().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo CreationDate: " + SBDateUtils.dateTimeToString(AFileListItem.getCreationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo ModificationDate: " + SBDateUtils.dateTimeToString(AFileListItem.getModificationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Owner: " + AFileListItem.getOwner());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Group: " + AFileListItem.getGroup());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));
            }

        }
    
    }

    /**
     * Closes a listing when its transfer ends. An adapter listing frees whichever of FDirListEntry
     * or FDirList is held and resets the cursor. An event listing calls OnFileListClose, where no
     * handler counts as 103474, and throws on a non-zero result after FListStarted has already
     * been cleared. Nothing happens when no listing is open.
     */
    protected final void handleFTPSServerFileListCompleted(TObject Sender)
    {
        TSBInteger ErrorCode = new TSBInteger();
        
        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListCompleted", "ListStarted: " + SBUtils.sbBoolToStr(FListStarted));
            }

        }

        FRestartAt = 0L;
        if (FListStarted)
        {
            if (FListAction != 2)
            {
                if (FDirListEntry != null)
                {
                    Object[] os = {FDirListEntry};
                    SBUtils.freeAndNil(os);
                    FDirListEntry = (TElVFSEntryInformation) os[0];
                }
                else
                {
                    if (FDirList != null)
                    {
                        Object[] os = {FDirList};
                        SBUtils.freeAndNil(os);
                        FDirList = (TElVFSEntryInformationList) os[0];
                    }

                }

                FDirListIndex = 0;
                FListStarted = false;
            }
            else
            {  // can only be ltNameList at this point
                TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
                FListStarted = false;
                if (FOnFileListClose.method.code == null)
                {
                    TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
                }
                else
                {
                    FOnFileListClose.invoke(this, ErrorCode);
                }

                if (TSBInteger.not_equal(ErrorCode, 0))
                {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(ErrorCode), "Close operation failed due to error %d", TSBInteger.assign(ErrorCode));
                }

            }

        }
    
    }

    /**
     * Fills FileInfo for a single path. The preset 104448 stays unless the adapter reads the
     * entry's information with result 0; then the attributes are converted and 0 is returned.
     * Before code 3 gives 104449 without the Result event, and code 2 asks OnRequestFileInfo. The
     * adapter branch borrows FDirListEntry as scratch space and frees it in finally, even when
     * getEntryInformation throws.
     */
    protected final void handleFTPSServerFileInfoNeeded(TObject Sender, String Filename, TElFTPSServerFileInfo FileInfo, TSBInteger ErrorCode)
    {
        TSBInteger BeforeRequestFileInfoResult = new TSBInteger();
        
        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileInfoNeeded", "Path: " + Filename);
            }

        }

        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        TSBInteger.assign(1).fpcDeepCopy(BeforeRequestFileInfoResult);
        if (FOnBeforeRequestFileInfo.method.code != null)
        {
            FOnBeforeRequestFileInfo.invoke(this, Filename, BeforeRequestFileInfoResult);
            if (TSBInteger.equal(BeforeRequestFileInfoResult, 3))
            {
                TSBInteger.assign(104449).fpcDeepCopy(ErrorCode);
                return;
            }

        }

        if (!TSBInteger.equal(BeforeRequestFileInfoResult, 2))
        {
            String localPath = localPathForPath(appendToCurrentDirectory(Filename));
            TElVFSEntryInformation information = FDirListEntry = new TElVFSEntryInformation();
            try
            {
                if (FFileSystemAdapter.getEntryInformation(localPath, information) == 0)
                {
                    convertFileAttributes(FDirListEntry, FileInfo);
                    TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
                }

            }
            finally
            {
                Object[] os = {FDirListEntry};
                SBUtils.freeAndNil(os);
                FDirListEntry = (TElVFSEntryInformation) os[0];
            }

        }
        else
        {
            if (FOnRequestFileInfo.method.code == null)
            {
                TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
            }
            else
            {
                FOnRequestFileInfo.invoke(this, Filename, FileInfo, ErrorCode);
            }

        }

        if (FOnRequestFileInfoResult.method.code != null)
        {
            FOnRequestFileInfoResult.invoke(this, Filename, FileInfo, ErrorCode);
        }

        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Name: " + FileInfo.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Size: " + SBStrUtils.intToStr(FileInfo.getSize()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo UnixPermissions: " + SBStrUtils.intToStr(FileInfo.getUnixPermissions()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo FileType: " + SBStrUtils.intToStr(FileInfo.getFileType().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo CreationDate: " + SBDateUtils.dateTimeToString(FileInfo.getCreationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo ModificationDate: " + SBDateUtils.dateTimeToString(FileInfo.getModificationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Owner: " + FileInfo.getOwner());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Group: " + FileInfo.getGroup());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));
            }

        }
    
    }

    /**
     * Opens a file for download. Before code 3 gives 104449; otherwise the code becomes
     * FFileAction and the operation is recorded as type 1. Event mode calls OnFileRetrieve and
     * installs a placeholder open file when it returns 0. Adapter mode opens the resolved path
     * with ssmDenyWrite and seeks to the restart offset when the file is longer than it. The
     * preset 104448 stays when the path resolves to empty.
     */
    protected final void handleFTPSServerFileRetrieveRequest(TObject sender, String path, TSBInteger errorCode) {
        TSBInteger fileAction = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileRetrieveRequest", "Path: " + (path == null ? "" : path));
        TSBInteger.assign(1).fpcDeepCopy(fileAction);
        if (FOnBeforeFileRetrieve.method.code != null) {
            // The Before handler also sees the pending restart offset.
            FOnBeforeFileRetrieve.invoke(this, path, FRestartAt, fileAction);
            if (TSBInteger.equal(fileAction, 3)) {
                TSBInteger.assign(104449).fpcDeepCopy(errorCode);
                return;
            }
        }
        TSBInteger.assign(104448).fpcDeepCopy(errorCode);
        FFileAction = TSBInteger.assign(fileAction);
        FCurrOpType = 1;
        FCurrOpFilename = path;
        if (TSBInteger.equal(fileAction, 2)) {
            if (FOnFileRetrieve.method.code != null) {
                // OnFileRetrieve receives the offset and must apply it itself. The offset is
                // zeroed here only when the handler succeeds.
                FOnFileRetrieve.invoke(this, path, FRestartAt, errorCode);
                if (TSBInteger.equal(errorCode, 0)) {
                    // A bare TObject marks the transfer as open. It never reaches the adapter,
                    // because FFileAction is 2 in this branch.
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
                        // Example: a 1000-byte file with offset 400 starts at byte 400. With
                        // offset 1000 or 1500 no seek is made, and the offset is zeroed anyway.
                        if (FRestartAt > 0) {
                            if (FFileSystemAdapter.fileGetSize(FOpenedFile) > FRestartAt) {
                                FFileSystemAdapter.fileSeek(FOpenedFile, FRestartAt, TSBFileSeekOrigin.sfsoBegin);
                            }
                        }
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

    /**
     * Handles ABOR. It closes any open file the way handleFTPSServerTransferCompleted does, then
     * tears down any open listing the way handleFTPSServerFileListCompleted does. A non-zero
     * event-mode close result is thrown, and a throw from the file step skips the listing step.
     */
    protected final void handleFTPSServerAbortTransfer(TObject sender) {
        TSBInteger errorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerAbortTransfer", "ListStarted: " + SBUtils.sbBoolToStr(FListStarted));
        FRestartAt = 0;
        if (FOpenedFile != null) {
            TSBInteger.assign(0).fpcDeepCopy(errorCode);
            if (FFileAction != 2) {
                FFileSystemAdapter.fileClose(FOpenedFile);
                FOpenedFile = null;
            } else {
                FOpenedFile = null;
                if (FOnTransferCompleted.method.code != null) {
                    FOnTransferCompleted.invoke(this, errorCode);
                } else
                    TSBInteger.assign(103474).fpcDeepCopy(errorCode);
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
     * Handles ALLO. It zeroes the restart offset and lets OnFileAllocate decide; with no handler
     * the allocation is allowed. Because the offset is cleared here, a REST sent before ALLO does
     * not reach the store that follows.
     */
    protected final void handleFTPSServerFileAllocate(TObject sender, long size, TSBBoolean allow) {
        FRestartAt = 0;
        if (FOnFileAllocate.method.code != null) {
            FOnFileAllocate.invoke(this, size, allow);
        } else
            TSBBoolean.assign(true).fpcDeepCopy(allow);
    }

    /**
     * Opens a file for upload. After the Before handler and the read-only check, the operation is
     * recorded as type 2. Event mode calls OnFileStore and installs a placeholder on 0. Adapter
     * mode opens the resolved path with ssmExclusive: mode 4 when the file does not exist, mode 2
     * when appending or resuming, and mode 18 otherwise. It then seeks to the restart offset, or
     * to the end when the offset is not below the file size.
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
                            // Example: a 1000-byte file with offset 400 is written from byte 400,
                            // while offset 1500, or a new empty file with offset 0, goes to the
                            // end. With offset 0 and an existing 1000-byte file the seek is to
                            // byte 0, which is why the append handler seeks to the end again
                            // afterwards.
                            if (FFileSystemAdapter.fileGetSize(FOpenedFile) <= FRestartAt)
                                FFileSystemAdapter.fileSeek(FOpenedFile, 0, TSBFileSeekOrigin.sfsoEnd);
                            else
                                FFileSystemAdapter.fileSeek(FOpenedFile, FRestartAt, TSBFileSeekOrigin.sfsoBegin);
                            FRestartAt = 0;
                        }
                    } catch (Exception exc) {
                        // A swallowed exception overwrites errorCode with 104448, even if fileOpen
                        // had already reported 0.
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

    /**
     * Handles APPE by running the store handler with FAppend set and the restart offset cleared.
     * In adapter mode a successful open is followed by a seek to the end, because the store
     * handler places an existing file at offset 0 when no restart offset is given. FAppend is
     * reset in finally, so a later STOR opens files normally.
     */
    protected final void handleFTPSServerFileAppendRequest(TObject sender, String path, TSBInteger errorCode) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileAppendRequest", "Path: " + (path == null ? "" : path));
        FRestartAt = 0;
        FAppend = true;
        try {
            handleFTPSServerFileStoreRequest(sender, path, errorCode);
            if (TSBInteger.equal(errorCode, 0)) {
                if (FFileAction == 1)
                    FFileSystemAdapter.fileSeek(FOpenedFile, 0, TSBFileSeekOrigin.sfsoEnd);
            }
        } finally {
            FAppend = false;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
                    "HandleFTPSServerFileAppendRequest", "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));
    }

    /**
     * Handles DELE with the usual Before-handler and read-only steps, the preset 104448, and event
     * routing for code 2. Adapter mode returns 103426 when the resolved path is not an existing
     * file, and otherwise returns the adapter's delete result.
     */
    protected final void handleFTPSServerFileRemoveRequest(TObject sender, String path, TSBInteger resultCode)
    {
        TSBInteger beforeResult = new TSBInteger();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", "Path: " + path);

        TSBInteger.assign(1).fpcDeepCopy(beforeResult);
        if (FOnBeforeRemoveFile.method.code != null)
        {
            FOnBeforeRemoveFile.invoke(this, path, beforeResult);
            if (TSBInteger.equal(beforeResult, 3))
            {
                TSBInteger.assign(104449).fpcDeepCopy(resultCode);
                return;
            }
        }

        FRestartAt = 0;

        if (!(checkReadOnly(resultCode)))
        {
            TSBInteger.assign(104448).fpcDeepCopy(resultCode);

            if (!(TSBInteger.equal(beforeResult, 2)))
            {
                String localPath = localPathForPath(appendToCurrentDirectory(path));
                if(!(FFileSystemAdapter.fileExists(localPath)))
                {
                    TSBInteger.assign(103426).fpcDeepCopy(resultCode);
                }
                else
                {
                    TSBInteger.assign(FFileSystemAdapter.fileDelete(localPath)).fpcDeepCopy(resultCode);
                }

            }
            else
            {
                if (FOnRemoveFile.method.code == null)
                {
                    TSBInteger.assign(103474).fpcDeepCopy(resultCode);
                }
                else
                {
                    FOnRemoveFile.invoke(this, path, resultCode);
                }

            }

        }

        if (FOnRemoveFileResult.method.code != null)
            FOnRemoveFileResult.invoke(this, path, resultCode);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", "ErrorCode: " + SBStrUtils.intToStr(resultCode.value));
    }

    /**
     * Handles a rename that carries both names. Each name is resolved against the current
     * directory and passed to the adapter's fileMove without an existence check, and the adapter's
     * result is returned unchanged. Event mode presets 0 before calling OnFileRename and returns
     * 103474 when no handler is assigned.
     */
    protected final void handleFTPSServerFileRenameRequest(TObject sender, String oldName, String newName, TSBInteger resultCode)
    {
        TSBInteger beforeResult = new TSBInteger();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", "OldName: " + oldName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", "NewName: " + newName);
        }

        TSBInteger.assign(1).fpcDeepCopy(beforeResult);
        if (FOnBeforeFileRename.method.code != null)
        {
            FOnBeforeFileRename.invoke(this, oldName, newName, beforeResult);
            if (TSBInteger.equal(beforeResult, 3))
            {
                TSBInteger.assign(104449).fpcDeepCopy(resultCode);
                return;
            }
        }

        FRestartAt = 0;

        if (!(checkReadOnly(resultCode)))
        {
            if (!(TSBInteger.equal(beforeResult, 2)))
            {
                String localOldPath = localPathForPath(appendToCurrentDirectory(oldName));
                String localNewPath = localPathForPath(appendToCurrentDirectory(newName));

                TSBInteger.assign(FFileSystemAdapter.fileMove(localOldPath, localNewPath)).fpcDeepCopy(resultCode);
            }
            else
            {
                TSBInteger.assign(0).fpcDeepCopy(resultCode);

                if (FOnFileRename.method.code == null)
                {
                    TSBInteger.assign(103474).fpcDeepCopy(resultCode);
                }
                else
                {
                    FOnFileRename.invoke(this, oldName, newName, resultCode);
                }

            }

        }

        if (FOnFileRenameResult.method.code != null)
            FOnFileRenameResult.invoke(this, oldName, newName, resultCode);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", "ErrorCode: " + SBStrUtils.intToStr(resultCode.value));
    }

    /**
     * Answers STAT with the fixed text OK and clears the restart offset.
     */
    protected final void handleFTPSServerStatusRequest(TObject sender, TSBString status)
    {
        FRestartAt = 0;
        TSBString.assign("OK").fpcDeepCopy(status);
    }

    /**
     * Forwards SITE parameters to OnSiteCommand. With no handler assigned, resultCode and response
     * keep whatever the protocol object preset.
     */
    protected final void handleFTPSServerSiteCommand(TObject sender, String parameters, TSBInteger resultCode, TSBString response)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", "Parameters: " + parameters);

        FRestartAt = 0;

        if (FOnSiteCommand.method.code != null)
            FOnSiteCommand.invoke(this, parameters, resultCode, response);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", "ErrorCode: " + SBStrUtils.intToStr(resultCode.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerSiteCommand", "Response: " + response.value);
        }
    }

    /**
     * Lets OnBeforeSendReply change the reply code and text for the given command before the
     * protocol object sends them. The dump after the call shows the values as the handler left
     * them.
     */
    protected final void handleFTPSServerBeforeSendReply(TObject sender, TSBInteger code, TSBString reply, String command)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", "Command: " + command);

        if (FOnBeforeSendReply.method.code != null)
            FOnBeforeSendReply.invoke(this, code, reply, command);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", "Code: " + SBStrUtils.intToStr(code.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerBeforeSendReply", "Reply: " + reply.value);
        }   
    }

    /**
     * Starts from an invalid verdict with reason 0 and stores the certificate as the only entry of
     * FClientChain. Unless OnCertificateValidate changes result, the certificate is rejected.
     */
    protected final void handleFTPSServerCertificateValidate(TObject sender, TElX509Certificate certificate, boolean validate, TElX509CertificateValidateResult result)
    {
        result.Validity = TSBCertificateValidity.cvInvalid;
        result.Reason = 0;

        FClientChain.clear();
        FClientChain.add(certificate, false);
        if (FOnCertificateValidate.method.code != null)
            FOnCertificateValidate.invoke(this, certificate, validate, result);
    }

    /**
     * Returns OnRemoteSign's output for the hash, or an empty array when no handler is assigned.
     */
    protected final byte[] handleFTPSServerRemoteSign(TObject sender, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] hash)
    {
        byte[] result;
        result = new byte[0];
        if (FOnRemoteSign.method.code != null)
            result = FOnRemoteSign.invoke(this, keyMaterial, crypto, hash);

        return result;
    }

    /**
     * Returns OnRemoteDecrypt's output for the premaster secret, or an empty array when no handler
     * is assigned.
     */
    protected final byte[] handleFTPSServerRemoteDecrypt(TObject sender, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] premasterSecret)
    {
        byte[] result;
        result = new byte[0];
        if (FOnRemoteDecrypt.method.code != null)
            result = FOnRemoteDecrypt.invoke(this, keyMaterial, crypto, premasterSecret);

        return result;
    }

    /**
     * execute, cleanup and the data connection handlers use this as the test for a usable data
     * socket. A null socket, or one in any other state, counts as closed.
     */
    public final boolean getDataConnectionOpened()
    {
        // socket state 4 means connected
        return (FDataSocket != null) && (FDataSocket.getState() == 4);
    }

	/**
	 * Establishes the data socket. Active mode builds a new socket from the owner's settings and
	 * IPv6 choice, aims it at FDataAddress (or at the control peer when that is empty or
	 * AutoAdjustPortAddress is set), and applies the speed limits and local binding. It then
	 * connects within FSocketTimeout, and any failure frees the socket. Passive mode accepts one
	 * pending connection from the listener, if there is one. FCloseDataConnection is cleared in
	 * every case.
	 */
	protected final void openDataConnection() {
		TSBObject sock = new TSBObject();

		if (!FFTPSServer.getPassiveMode()) {
			this.FDataSocket = new TElSocket();
			this.FDataSocket.applySettings(FOwner.getSocketSettings());

			this.FDataSocket.setUseIPv6(FOwner.getUseIPv6());
			if ((FDataAddress == null ? 0 : FDataAddress.length()) <= 0 || getAutoAdjustPortAddress())
				FDataSocket.setAddress(this.FSocket.getRemoteIPAddress());
			else
				FDataSocket.setAddress(this.FDataAddress);
			FDataSocket.setPort(this.FDataPort);
			FDataSocket.setIncomingSpeedLimit(this.FIncomingSpeedLimit);
			FDataSocket.setOutgoingSpeedLimit(this.FOutgoingSpeedLimit);
			FDataSocket.setOutgoingLocalBinding(this.FLocalBinding);

			int dataSockRes;
			dataSockRes = -1;
			// Exceptions from connect are swallowed and leave dataSockRes at -1, so they count as
			// a failed connect.
			try {
				dataSockRes = FDataSocket.connect(FSocketTimeout);
			}
			catch (java.lang.Throwable e) {
			}
			if (dataSockRes != 0)
			{
				TElSocket[] refSocket0 = {FDataSocket};
				SBUtils.freeAndNil(refSocket0);
				FDataSocket = refSocket0[0];
			}
		} else {
			if (FDataListeningSocket != null) {
				// accept stores the new socket, or null, in sock. A null result leaves FDataSocket
				// null, so the next data receive or data connection request tries again.
				this.FDataListeningSocket.accept(1, sock);
				FDataSocket = (TElSocket) sock.value;

				if (FDataSocket != null) {
					this.FDataSocket.setIncomingSpeedLimit(this.FIncomingSpeedLimit);
					this.FDataSocket.setOutgoingSpeedLimit(this.FOutgoingSpeedLimit);
					this.FDataSocket.applySettings(this.FOwner.getSocketSettings());

					// With quick disposal the listener is freed after a single accept, so a later
					// transfer needs a fresh PASV or EPSV.
					if (SBSimpleFTPSServer.G_FTPQuickListeningSocketDisposal) {
						TElSocket[] refSocket1 = {FDataListeningSocket};
						SBUtils.freeAndNil(refSocket1);
						FDataListeningSocket = refSocket1[0];
					}
				}
			}
		}

		this.FCloseDataConnection = false;
	}

	/**
	 * Discards any unsent spooled data, then closes and frees the listener and the data socket,
	 * each only when it exists.
	 */
	protected final void closeDataConnection() {
		this.FDataSpoolLen = 0;

		if (FDataListeningSocket != null) {
			this.FDataListeningSocket.close(true);
			TElSocket[] refSocket0 = {FDataListeningSocket};
			SBUtils.freeAndNil(refSocket0);
			FDataListeningSocket = refSocket0[0];
		}

		if (FDataSocket != null) {
			this.FDataSocket.close(true);
			TElSocket[] refSocket1 = {FDataSocket};
			SBUtils.freeAndNil(refSocket1);
			FDataSocket = refSocket1[0];
		}
	}

	/**
	 * Trims the path with pathTrim and passes it to the adapter when one exists. Otherwise the
	 * value waits for login, which gives it to the cloned adapter.
	 */
	public final void setRootDirectory(String value) {
		this.FRootDirectory = SBStrUtils.pathTrim(value);

		if (FFileSystemAdapter != null)
			this.FFileSystemAdapter.setBasePath(this.FRootDirectory);
	}

	/**
	 * Trims the value and falls back to '/' when nothing is left. Unlike CWD, it neither resolves
	 * '.' or '..' nor checks that the directory exists.
	 */
	public final void setCurrentDirectory(String value) {
		this.FCurrentDirectory = SBStrUtils.pathTrim(value);

		if ((this.FCurrentDirectory == null ? 0 : this.FCurrentDirectory.length()) == 0)
			this.FCurrentDirectory = "/";
	}

	/**
	 * Resolves a client path into an absolute '/'-separated virtual path. Both '/' and '\'
	 * separate components, and empty components are dropped. A path that does not start with a
	 * separator is appended to the components of FCurrentDirectory. '.' components are removed,
	 * and each '..' removes itself together with the component before it. An empty path returns
	 * FCurrentDirectory, a '..' with nothing to remove returns '', and no components give '/'.
	 */
	protected final String appendToCurrentDirectory(String path) {
		String result = "";
		int i;
		TElStringList cmps;
		String dir;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", "Path: " + path);

		if ((path == null ? 0 : path.length()) == 0)
			result = this.FCurrentDirectory;
		else {
			cmps = new TElStringList();
			try {
				// a relative path starts from the components of the current directory
				if ((path.charAt(0) != (char) 47) && (path.charAt(0) != (char) 92)) {
					// Splitting uses 1-based positions: i steps over one separator, tempLen scans
					// to the next one, and the text between becomes a component. Example:
					// '/pub//x' yields 'pub' and 'x'; the empty piece between the two slashes is
					// skipped because i equals tempLen there.
					i = 1;
					while ((this.FCurrentDirectory == null ? 0 : this.FCurrentDirectory.length()) >= i) {
						if ((this.FCurrentDirectory.charAt(i - 1) == (char) 47) || (this.FCurrentDirectory.charAt(i - 1) == (char) 92))
							i = i + 1;

						int tempLen = i;

						while ((this.FCurrentDirectory == null ? 0 : this.FCurrentDirectory.length()) >= tempLen) {
							if ((this.FCurrentDirectory.charAt(tempLen - 1) == (char) 47) || (this.FCurrentDirectory.charAt(tempLen - 1) == (char) 92))
								break;
							tempLen = tempLen + 1;
						}

						if (i < tempLen) {
							cmps.add(SBStrUtils.stringSubstring(this.FCurrentDirectory, i, tempLen - i));
						}
						i = tempLen;
					}
				}

				i = 1;
				while ((path == null ? 0 : path.length()) >= i) {
					if ((path.charAt(i - 1) == (char) 47) || (path.charAt(i - 1) == (char) 92))
						i = i + 1;

					int tempLen = i;

					while ((path == null ? 0 : path.length()) >= tempLen) {
						if ((path.charAt(tempLen - 1) == (char) 47) || (path.charAt(tempLen - 1) == (char) 92))
							break;
						tempLen = tempLen + 1;
					}

					if (i < tempLen) {
						dir = SBStrUtils.stringSubstring(path, i, tempLen - i);
						cmps.add(dir);
					}

					i = tempLen;
				}

				// Example: current directory '/pub/in' and path '../out/./f' give pub, in, ..,
				// out, ., f. The '..' at index 2 removes itself and 'in', and the '.' is removed,
				// which leaves '/pub/out/f'.
				i = 0;
				boolean flag = false;
				while (true) {
					if (cmps.getCount() <= i) {
						flag = true;
						break;
					}
					if (system.fpc_unicodestr_compare_equal(cmps.getString(i), "..") == 0) {
						// A '..' at index 0 has nothing before it, so the loop stops with flag
						// false and the method returns ''. Example: at '/', the path '..' gives
						// ''.
						if (i == 0)
							break;
						cmps.removeAt(i);
						i = i - 1;
						cmps.removeAt(i);
					} else if (system.fpc_unicodestr_compare_equal(cmps.getString(i), ".") == 0) {
						cmps.removeAt(i);
					} else
						i = i + 1;
				}

				if (flag) {
					if (cmps.getCount() == 0) {
						dir = "/";
					} else {
						dir = "";
						i = 0;
						while (i <= cmps.getCount() - 1) {
							dir = dir + "/" + cmps.getString(i);
							i = i + 1;
						}
					}

					result = dir;

					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "AppendToCurrentDirectory", "Result: " + result);
				}
			} finally {
				TElStringList[] refcmps0 = {cmps};
				SBUtils.freeAndNil(refcmps0);
				cmps = refcmps0[0];
			}
		}

		return result;
	}

	/**
	 * Converts a virtual path into the adapter's form. It resolves the path again with
	 * appendToCurrentDirectory, which leaves an already resolved absolute path unchanged, and then
	 * replaces every '/' with the adapter's path separator. An empty input resolves to the current
	 * directory. Example: '/pub/b' with separator '\' becomes '\pub\b'.
	 */
	protected final String localPathForPath(String path) {
		String result = "";
		int i;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "LocalPathForPath", "Path: " + path);

		result = appendToCurrentDirectory(path);

		if ((result == null ? 0 : result.length()) > 0) {
			for (i = 1; i <= (result == null ? 0 : result.length()); i++) {
				if (result.charAt(i - 1) == (char) 47) {
					// fpc_unicodestr_setchar uses the same 1-based position as the loop and
					// returns the changed string.
					result = system.fpc_unicodestr_setchar(result, i, FFileSystemAdapter.getPathSeparator());
				}
			}
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "LocalPathForPath", "Result: " + result);

		return result;
	}

	/**
	 * Session loop. After opening the protocol object, each pass lets it read and process control
	 * input, sends queued replies, then sends queued data. It then closes a flagged data
	 * connection once drained, enforces the handshake and session timeouts, closes the protocol
	 * object when the control socket leaves state 4, and pauses. Exceptions go to the default
	 * handler or OnException, and OnClose and cleanup always run last.
	 */
	@Override
	protected void execute() {
		try {
			try {
				int ntres;
				int cnt;

				FLastActivityTime = (int)SBDateUtils.getTickCount();
				// initialize server
				FFTPSServer.open();
				// Leaves as soon as the protocol object is inactive, for example after a 0-byte
				// control read has closed it.
				while (!(this.getTerminated())) {
					if (!(FFTPSServer.getActive()))
						break;

					// read and process FTP control connection data
					FFTPSServer.dataAvailable();

					// send pending control data
					if (FCmdSpool != null && (FCmdSpool == null ? 0 : FCmdSpool.length) > 0) {
						if (FSocket.getState() == 4) {
							if (FSocket.canSend(0)) {
								byte[] writeBuf = FCmdSpool;

								int outBuffLen = (writeBuf == null ? 0 : writeBuf.length);

								int[] cntRef = {outBuffLen};
								ntres = this.FSocket.send(writeBuf, 0, outBuffLen, cntRef);
								cnt = cntRef[0];
								// A send error closes the protocol object and leaves the loop at
								// once, skipping the checks below; cleanup later frees the socket.
								if (ntres != 0) {
									this.FFTPSServer.close();
									break;
								} else if (cnt > 0) {
									FLastActivityTime = (int)SBDateUtils.getTickCount();
									// send may accept only part of the spool, and cnt is how much
									// went out. Example: with 100 bytes queued and 60 sent, bytes
									// 60 to 99 move to the front and the spool shrinks to 40.
									if ((FCmdSpool == null ? 0 : FCmdSpool.length) > cnt) {
										SBBufferUtils.sbMove(FCmdSpool, cnt, FCmdSpool, 0, ((FCmdSpool == null ? 0 : FCmdSpool.length) - cnt));
									}
									{
										byte[] JTmp0 = new byte[(FCmdSpool == null ? 0 : FCmdSpool.length) - cnt];
										FCmdSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCmdSpool, JTmp0, false, true);
									}
								}
							}
						}
					}

					// send pending data, if any

					if ((FDataSpoolLen > 0) && this.getDataConnectionOpened()) {
						if (this.FDataSocket.canSend(0)) {
							int[] cntRef = {FDataSpoolLen};
							ntres = this.FDataSocket.send(FDataSpool, 0, FDataSpoolLen, cntRef);
							cnt = cntRef[0];
							// A failed data send ends the transfer on the protocol side, then
							// drops the local connection together with all unsent spooled data.
							if (ntres != 0) {
								// close pending file transfer connection
								this.FFTPSServer.closeDataConnection();
								// signal the end of the transfer and close data connection
								this.FFTPSServer.transferDataFinished();
								closeDataConnection();
							} else if (cnt > 0) {
								FLastActivityTime = (int)SBDateUtils.getTickCount();
								// Example: 70000 bytes spooled and 50000 sent leaves 20000 bytes
								// moved to offset 0, while the array keeps its size.
								if (FDataSpoolLen > cnt) {
									SBBufferUtils.sbMove(FDataSpool, cnt, FDataSpool, 0, (FDataSpoolLen - cnt));
								}
								FDataSpoolLen = FDataSpoolLen - cnt;
							}
						}
					}

					// The close requested by the protocol object waits until the spool is empty,
					// so the tail of a download is not lost.
					if (this.getDataConnectionOpened() && this.FCloseDataConnection && (FDataSpoolLen == 0)) {
						closeDataConnection();
					}

					// Until the first command arrives, an idle period longer than
					// FHandshakeTimeout closes both the protocol object and the control socket.
					if (!(FCmdReceived) && (FHandshakeTimeout != 0)) {
						int tick = (int)SBDateUtils.getTickCount();
						// XOR with 0x80000000 flips the sign bit, so the signed comparison orders
						// the values as unsigned. Example: a tickDiff of -1 becomes 0x7FFFFFFF and
						// exceeds any timeout, while a timeout of 20000 keeps its usual order
						// against small differences.
						if (
								(SBDateUtils.tickDiff(FLastActivityTime, tick) ^ 0x80000000) >
								(FHandshakeTimeout ^ 0x80000000))
						{
							FFTPSServer.close();
							FSocket.close(true);
							break;
						}
					}

					if (FSessionTimeout != 0) {
						int tick = (int)SBDateUtils.getTickCount();
						if (
								(SBDateUtils.tickDiff(FLastActivityTime, tick) ^ 0x80000000) >
								(FSessionTimeout ^ 0x80000000))
						{
							FFTPSServer.close();
							FSocket.close(true);
							break;
						}
					}

					// Once the protocol object is closed here, the inactive check below closes the
					// socket and ends the loop in the same pass.
					if ((FSocket.getState() != 4) && FFTPSServer.getActive()) {
						FFTPSServer.close();
					}

					// close the server gracefully when terminated
					if (this.getTerminated())
					{
						FFTPSServer.close();
						FSocket.close(true);
						break;
					}

					if (!(FFTPSServer.getActive())) {
						FSocket.close(true);
						break;
					}

					// Every socket check in a pass uses a zero wait, so this pause is what keeps
					// the loop from spinning.
					SBThreading.sleep(1);
				}
			} catch (java.lang.Exception e) {
				// If the default handler does not rethrow, the exception is reported through
				// OnException and the control socket is closed. The finally block runs in either
				// case.
				if (SBBaseClasses.defaultExceptionHandler(e, "")) {
					throw e;
				} else {
				if (FOnException.method.code != null) {
					FOnException.invoke(this, e);
				}

				FSocket.close(true);
				}
			}
			finally {
				// The nested try makes cleanup run even when the OnClose handler throws.
				try {
					if (FOnClose.method.code != null)
						FOnClose.invoke(this);
				} finally {
					cleanup();
				}
			}
		} catch (java.lang.Throwable thrown) {
			// rethrow passes any Throwable on unchanged without adding it to execute's signature.
			throw rethrow(thrown);
		}


	}

	/**
	 * Creates a session through a procedural value bound by name to
	 * create__fpcvirtualclassmethod__ on cls. The socket and owner go through invokeObjectFunc,
	 * and the result is cast to a session thread.
	 */
	public static TElSimpleFTPSServerSessionThread create(Class<? extends TElSimpleFTPSServerSessionThread> cls, obnorix.Base.TElSocket clientSocket, obnorix.FTPSServer.TElSimpleFTPSServer owner) {
		TElSimpleFTPSServerSessionThread result;
		// dispatch to the virtual constructor of the given class
		SessionCreateFunc createFunc = new SessionCreateFunc();
		new SessionCreateFunc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElSocket.class, TElSimpleFTPSServer.class }).fpcDeepCopy(createFunc);
		result = createFunc.invoke(clientSocket, owner);
		return result;
	}

	/**
	 * Builds the session with the socket constructor. cls is not consulted here, so this version
	 * always returns an instance of this class.
	 */
	public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElSimpleFTPSServerSessionThread> cls, obnorix.Base.TElSocket clientSocket, obnorix.FTPSServer.TElSimpleFTPSServer owner) throws ClassNotFoundException {
		return new TElSimpleFTPSServerSessionThread(clientSocket, owner);
	}

	/**
	 * Same by-name dispatch as the socket variant, for the constructor that takes only a boolean.
	 */
	public static TElSimpleFTPSServerSessionThread create(Class<? extends TElThread> cls, boolean createSuspended) {
		TElSimpleFTPSServerSessionThread result;
		// dispatch to the virtual constructor of the given class
		SuspendedCreateFunc createFunc = new SuspendedCreateFunc();
		new SuspendedCreateFunc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class }).fpcDeepCopy(createFunc);
		result = createFunc.invoke(createSuspended);
		return result;
	}

	/**
	 * Wraps the boolean constructor, which declares ClassNotFoundException, and passes that
	 * exception on unchecked through rethrow.
	 */
	public static TElSimpleFTPSServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElThread> cls, boolean createSuspended) {
		try {
			return new TElSimpleFTPSServerSessionThread(createSuspended);
		} catch (ClassNotFoundException e) {
			throw rethrow(e);
		}
	}

	public boolean getAllowAnonymous() {
		return FAllowAnonymous;
	}

	/**
	 * True after an anonymous login that handleFTPSServerPasswordAuth accepted. Any later
	 * non-anonymous attempt resets it.
	 */
	public boolean getAnonymousLogin() {
		return FAnonymousLogin;
	}

	public boolean getAutoAdjustPortAddress() {
		return FAutoAdjustPortAddress;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Procedural value for the socket-and-owner factory. invoke packs both arguments into an
	 * Object array for invokeObjectFunc and casts the object it returns.
	 */
	private static final class SessionCreateFunc extends FpcBaseProcVarType {
		public SessionCreateFunc() {}
		public SessionCreateFunc(Object selfArg, String mName, Class[] msig) { super(selfArg, mName, msig); }
		public SessionCreateFunc(TMethod method) { super(method); }
		public final TElSimpleFTPSServerSessionThread invoke(TElSocket clientSocket, TElSimpleFTPSServer owner) { return (TElSimpleFTPSServerSessionThread) super.invokeObjectFunc(new java.lang.Object[] { clientSocket, owner }); }
	}

	/**
	 * Procedural value for the boolean factory. invoke boxes the flag into an Object array for
	 * invokeObjectFunc and casts the result.
	 */
	private static final class SuspendedCreateFunc extends FpcBaseProcVarType {
		public SuspendedCreateFunc() {}
		public SuspendedCreateFunc(Object selfArg, String mName, Class[] msig) { super(selfArg, mName, msig); }
		public SuspendedCreateFunc(TMethod method) { super(method); }
		public final TElSimpleFTPSServerSessionThread invoke(boolean createSuspended) { return (TElSimpleFTPSServerSessionThread) super.invokeObjectFunc(new java.lang.Object[] { createSuspended }); }
	}

	/**
	 * Runs no session setup. Fields keep only their declared initialisers: the handler fields
	 * exist, but the sockets, owner, protocol object and spools are null.
	 */
	public TElSimpleFTPSServerSessionThread() {
	}

	/**
	 * Session thread of the simple FTPS server: event handler accessors and
	 * session settings. Event getters and setters exchange deep copies of the handlers.
	 */
	public TSBSimpleFTPSServerAuthAttemptEvent getOnAuthAttempt()
	{
		TSBSimpleFTPSServerAuthAttemptEvent result_ = new TSBSimpleFTPSServerAuthAttemptEvent();
		FOnAuthAttempt.fpcDeepCopy(result_);
		return result_;
	}

	public void setOnAuthAttempt(TSBSimpleFTPSServerAuthAttemptEvent value_)
	{
		value_.fpcDeepCopy(this.FOnAuthAttempt);
	}

	public TSBFTPSServerChangeDirectoryResultEvent getOnChangeDirectoryResult()
	{
		TSBFTPSServerChangeDirectoryResultEvent result_ = new TSBFTPSServerChangeDirectoryResultEvent();
		FOnChangeDirectoryResult.fpcDeepCopy(result_);
		return result_;
	}

	public TNotifyEvent getOnClose()
	{
		TNotifyEvent result_ = new TNotifyEvent();
		FOnClose.fpcDeepCopy(result_);
		return result_;
	}

	/**
	 * Returns the live store rather than a copy. It changes at each protocol open and each
	 * certificate validation, and cleanup frees it.
	 */
	public TElMemoryCertStorage getClientChain()
	{
		return FClientChain;
	}

	/**
	 * Grows for the whole session; see FControlChannelLog for its format.
	 */
	public String getControlChannelLog()
	{
		return FControlChannelLog;
	}

	public String getCurrOpFilename()
	{
		return FCurrOpFilename;
	}

	public int getCurrOpType()
	{
		return FCurrOpType;
	}

	public String getCurrentDirectory()
	{
		return FCurrentDirectory;
	}

	public int getDataPortRangeFrom()
	{
		return FDataPortRangeFrom;
	}

	public void setDataPortRangeFrom(int value_)
	{
		this.FDataPortRangeFrom = value_;
	}

	public int getDataPortRangeTo()
	{
		return FDataPortRangeTo;
	}

	public void setDataPortRangeTo(int value_)
	{
		this.FDataPortRangeTo = value_;
	}

	/**
	 * Returns the protocol object itself, which cleanup frees when the session ends.
	 */
	public TElFTPSServer getFTPSServer()
	{
		return FFTPSServer;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	/**
	 * Replaces the adapter without freeing the previous one or changing ReleaseFileSystemAdapter;
	 * that flag decides whether cleanup frees the new adapter. A non-null adapter set before login
	 * stops login from cloning the owner's adapter.
	 */
	public void setFileSystemAdapter(TElCustomFileSystemAdapter value_)
	{
		this.FFileSystemAdapter = value_;
	}

	public int getHandshakeTimeout()
	{
		return FHandshakeTimeout;
	}

	/**
	 * A value of 0 disables the check. execute reads the value on every pass, so a change applies
	 * at once.
	 */
	public void setHandshakeTimeout(int value_)
	{
		this.FHandshakeTimeout = value_;
	}

	public int getIncomingSpeedLimit()
	{
		return FIncomingSpeedLimit;
	}

	/**
	 * Applies to data sockets opened after the call. Login calls this with the user's limit when
	 * that limit is non-zero.
	 */
	public void setIncomingSpeedLimit(int value_)
	{
		this.FIncomingSpeedLimit = value_;
	}

	public String getListenAddress()
	{
		return FListenAddress;
	}

	/**
	 * Affects only PASV listeners created after the call; EPSV does not use it.
	 */
	public void setListenAddress(String value_)
	{
		this.FListenAddress = value_;
	}

	public TSBFTPSServerChangeDirectoryEvent getOnChangeDirectory()
	{
		TSBFTPSServerChangeDirectoryEvent result_ = new TSBFTPSServerChangeDirectoryEvent();
		FOnChangeDirectory.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent getOnBeforeRemoveDirectory()
	{
		TSBFTPSServerBeforeRemoveDirectoryEvent result_ = new TSBFTPSServerBeforeRemoveDirectoryEvent();
		FOnBeforeRemoveDirectory.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent getOnBeforeChangeDirectory()
	{
		TSBFTPSServerBeforeChangeDirectoryEvent result_ = new TSBFTPSServerBeforeChangeDirectoryEvent();
		FOnBeforeChangeDirectory.fpcDeepCopy(result_);
		return result_;
	}

	public void setOnBeforeChangeDirectory(TSBFTPSServerBeforeChangeDirectoryEvent value_)
	{
		value_.fpcDeepCopy(this.FOnBeforeChangeDirectory);
	}

	public TSBFTPSServerBeforeFileListEvent getOnBeforeFileList()
	{
		TSBFTPSServerBeforeFileListEvent result_ = new TSBFTPSServerBeforeFileListEvent();
		FOnBeforeFileList.fpcDeepCopy(result_);
		return result_;
	}

	public void setOnBeforeFileList(TSBFTPSServerBeforeFileListEvent value_)
	{
		value_.fpcDeepCopy(this.FOnBeforeFileList);
	}

	public TSBFTPSServerBeforeRequestFileInfoEvent getOnBeforeRequestFileInfo()
	{
		TSBFTPSServerBeforeRequestFileInfoEvent result_ = new TSBFTPSServerBeforeRequestFileInfoEvent();
		FOnBeforeRequestFileInfo.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerBeforeFileRetrieveEvent getOnBeforeFileRetrieve()
	{
		TSBFTPSServerBeforeFileRetrieveEvent result_ = new TSBFTPSServerBeforeFileRetrieveEvent();
		FOnBeforeFileRetrieve.fpcDeepCopy(result_);
		return result_;
	}

	public void setOnBeforeFileRetrieve(TSBFTPSServerBeforeFileRetrieveEvent value_)
	{
		value_.fpcDeepCopy(this.FOnBeforeFileRetrieve);
	}

	public TSBFTPSServerBeforeFileStoreEvent getOnBeforeFileStore()
	{
		TSBFTPSServerBeforeFileStoreEvent result_ = new TSBFTPSServerBeforeFileStoreEvent();
		FOnBeforeFileStore.fpcDeepCopy(result_);
		return result_;
	}

	public void setOnBeforeFileStore(TSBFTPSServerBeforeFileStoreEvent value_)
	{
		value_.fpcDeepCopy(this.FOnBeforeFileStore);
	}

	public TSBFTPSServerBeforeRemoveFileEvent getOnBeforeRemoveFile()
	{
		TSBFTPSServerBeforeRemoveFileEvent result_ = new TSBFTPSServerBeforeRemoveFileEvent();
		FOnBeforeRemoveFile.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerBeforeFileRenameEvent getOnBeforeFileRename()
	{
		TSBFTPSServerBeforeFileRenameEvent result_ = new TSBFTPSServerBeforeFileRenameEvent();
		FOnBeforeFileRename.fpcDeepCopy(result_);
		return result_;
	}

	public void setOnBeforeFileRename(TSBFTPSServerBeforeFileRenameEvent value_)
	{
		value_.fpcDeepCopy(this.FOnBeforeFileRename);
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent getOnBeforeMakeDirectory()
	{
		TSBFTPSServerBeforeMakeDirectoryEvent result_ = new TSBFTPSServerBeforeMakeDirectoryEvent();
		FOnBeforeMakeDirectory.fpcDeepCopy(result_);
		return result_;
	}

	public void setOnBeforeMakeDirectory(TSBFTPSServerBeforeMakeDirectoryEvent value_)
	{
		value_.fpcDeepCopy(this.FOnBeforeMakeDirectory);
	}

	public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply()
	{
		TSBFTPSServerBeforeSendReplyEvent result_ = new TSBFTPSServerBeforeSendReplyEvent();
		FOnBeforeSendReply.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed()
	{
		TSBFTPSServerCommandProcessedEvent result_ = new TSBFTPSServerCommandProcessedEvent();
		FOnCommandProcessed.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerCommandReceivedEvent getOnCommandReceived()
	{
		TSBFTPSServerCommandReceivedEvent result_ = new TSBFTPSServerCommandReceivedEvent();
		FOnCommandReceived.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerExceptionEvent getOnException()
	{
		TSBFTPSServerExceptionEvent result_ = new TSBFTPSServerExceptionEvent();
		FOnException.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerFileAllocateEvent getOnFileAllocate()
	{
		TSBFTPSServerFileAllocateEvent result_ = new TSBFTPSServerFileAllocateEvent();
		FOnFileAllocate.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerMakeDirectoryEvent getOnMakeDirectory()
	{
		TSBFTPSServerMakeDirectoryEvent result_ = new TSBFTPSServerMakeDirectoryEvent();
		FOnMakeDirectory.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerFileListEvent getOnFileList()
	{
		TSBFTPSServerFileListEvent result_ = new TSBFTPSServerFileListEvent();
		FOnFileList.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerFileListItemEvent getOnFileListItem()
	{
		TSBFTPSServerFileListItemEvent result_ = new TSBFTPSServerFileListItemEvent();
		FOnFileListItem.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerFileListCloseEvent getOnFileListClose()
	{
		TSBFTPSServerFileListCloseEvent result_ = new TSBFTPSServerFileListCloseEvent();
		FOnFileListClose.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerFileRetrieveEvent getOnFileRetrieve()
	{
		TSBFTPSServerFileRetrieveEvent result_ = new TSBFTPSServerFileRetrieveEvent();
		FOnFileRetrieve.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerFileStoreEvent getOnFileStore()
	{
		TSBFTPSServerFileStoreEvent result_ = new TSBFTPSServerFileStoreEvent();
		FOnFileStore.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerFileRenameEvent getOnFileRename()
	{
		TSBFTPSServerFileRenameEvent result_ = new TSBFTPSServerFileRenameEvent();
		FOnFileRename.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerMakeDirectoryResultEvent getOnMakeDirectoryResult()
	{
		TSBFTPSServerMakeDirectoryResultEvent result_ = new TSBFTPSServerMakeDirectoryResultEvent();
		FOnMakeDirectoryResult.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerRequestFileInfoEvent getOnRequestFileInfo()
	{
		TSBFTPSServerRequestFileInfoEvent result_ = new TSBFTPSServerRequestFileInfoEvent();
		FOnRequestFileInfo.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerReadFileEvent getOnReadFile()
	{
		TSBFTPSServerReadFileEvent result_ = new TSBFTPSServerReadFileEvent();
		FOnReadFile.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerTransferProgressEvent getOnTransferProgress()
	{
		TSBFTPSServerTransferProgressEvent result_ = new TSBFTPSServerTransferProgressEvent();
		FOnTransferProgress.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerSiteCommandEvent getOnSiteCommand()
	{
		TSBFTPSServerSiteCommandEvent result_ = new TSBFTPSServerSiteCommandEvent();
		FOnSiteCommand.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerRemoveDirectoryEvent getOnRemoveDirectory()
	{
		TSBFTPSServerRemoveDirectoryEvent result_ = new TSBFTPSServerRemoveDirectoryEvent();
		FOnRemoveDirectory.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerWriteFileEvent getOnWriteFile()
	{
		TSBFTPSServerWriteFileEvent result_ = new TSBFTPSServerWriteFileEvent();
		FOnWriteFile.fpcDeepCopy(result_);
		return result_;
	}

	public TSBSSLRemoteSignEvent getOnRemoteSign()
	{
		TSBSSLRemoteSignEvent result_ = new TSBSSLRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(result_);
		return result_;
	}

	public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt()
	{
		TSBSSLRemoteDecryptEvent result_ = new TSBSSLRemoteDecryptEvent();
		FOnRemoteDecrypt.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerTransferCompletedEvent getOnTransferCompleted()
	{
		TSBFTPSServerTransferCompletedEvent result_ = new TSBFTPSServerTransferCompletedEvent();
		FOnTransferCompleted.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerTransferCompletedResultEvent getOnTransferCompletedResult()
	{
		TSBFTPSServerTransferCompletedResultEvent result_ = new TSBFTPSServerTransferCompletedResultEvent();
		FOnTransferCompletedResult.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerRemoveFileEvent getOnRemoveFile()
	{
		TSBFTPSServerRemoveFileEvent result_ = new TSBFTPSServerRemoveFileEvent();
		FOnRemoveFile.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerRemoveDirectoryResultEvent getOnRemoveDirectoryResult()
	{
		TSBFTPSServerRemoveDirectoryResultEvent result_ = new TSBFTPSServerRemoveDirectoryResultEvent();
		FOnRemoveDirectoryResult.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerRequestFileInfoResultEvent getOnRequestFileInfoResult()
	{
		TSBFTPSServerRequestFileInfoResultEvent result_ = new TSBFTPSServerRequestFileInfoResultEvent();
		FOnRequestFileInfoResult.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerRemoveFileResultEvent getOnRemoveFileResult()
	{
		TSBFTPSServerRemoveFileResultEvent result_ = new TSBFTPSServerRemoveFileResultEvent();
		FOnRemoveFileResult.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerOpenPassiveLinkEvent getOnOpenPassiveLink()
	{
		TSBFTPSServerOpenPassiveLinkEvent result_ = new TSBFTPSServerOpenPassiveLinkEvent();
		FOnOpenPassiveLink.fpcDeepCopy(result_);
		return result_;
	}

	public boolean getReleaseFileSystemAdapter()
	{
		return FReleaseFileSystemAdapter;
	}

	public long getSessionId()
	{
		return FSessionId;
	}

	public int getSessionTimeout()
	{
		return FSessionTimeout;
	}

	public int getSocketTimeout()
	{
		return FSocketTimeout;
	}

	public TElSocket getSocket()
	{
		return FSocket;
	}

	public int getOutgoingSpeedLimit()
	{
		return FOutgoingSpeedLimit;
	}

	public TSBFTPSServerFileRetrieveResultEvent getOnFileRetrieveResult()
	{
		TSBFTPSServerFileRetrieveResultEvent result_ = new TSBFTPSServerFileRetrieveResultEvent();
		FOnFileRetrieveResult.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerFileStoreResultEvent getOnFileStoreResult()
	{
		TSBFTPSServerFileStoreResultEvent result_ = new TSBFTPSServerFileStoreResultEvent();
		FOnFileStoreResult.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerFileRenameResultEvent getOnFileRenameResult()
	{
		TSBFTPSServerFileRenameResultEvent result_ = new TSBFTPSServerFileRenameResultEvent();
		FOnFileRenameResult.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate()
	{
		TSBFTPSServerCertificateValidateEvent result_ = new TSBFTPSServerCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(result_);
		return result_;
	}

	public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled()
	{
		TSBFTPSServerCommandUnhandledEvent result_ = new TSBFTPSServerCommandUnhandledEvent();
		FOnCommandUnhandled.fpcDeepCopy(result_);
		return result_;
	}

	/**
	 * Returns the binding object itself; cleanup frees it.
	 */
	public TElClientSocketBinding getOutgoingLocalBinding()
	{
		return FLocalBinding;
	}

	/**
	 * Read by openDataConnection on each active connect.
	 */
	public void setAutoAdjustPortAddress(boolean value_)
	{
		this.FAutoAdjustPortAddress = value_;
	}

	/**
	 * Read at both the user-name and password steps, so changing it between the two changes which
	 * branch the password step takes.
	 */
	public void setAllowAnonymous(boolean value_)
	{
		this.FAllowAnonymous = value_;
	}

	public String getPassiveModeAddress()
	{
		return FPassiveModeAddress;
	}

	public String getRootDirectory()
	{
		return FRootDirectory;
	}

	/**
	 * On protocol close only the restart offset is reset; execute and cleanup handle the sockets,
	 * files and other resources.
	 */
	protected final void handleFTPSServerClose(TObject sender)
	{
		FRestartAt = 0;
	}

    public void setOnBeforeRemoveDirectory(TSBFTPSServerBeforeRemoveDirectoryEvent tmp) {
        tmp.fpcDeepCopy(FOnBeforeRemoveDirectory);
    }

    public void setOnBeforeRemoveFile(TSBFTPSServerBeforeRemoveFileEvent tmp) {
        tmp.fpcDeepCopy(FOnBeforeRemoveFile);
    }

    public void setOnBeforeRequestFileInfo(TSBFTPSServerBeforeRequestFileInfoEvent tmp) {
        tmp.fpcDeepCopy(FOnBeforeRequestFileInfo);
    }

    public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent tmp) {
        tmp.fpcDeepCopy(FOnBeforeSendReply);
    }

    public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent tmp) {
        tmp.fpcDeepCopy(FOnCertificateValidate);
    }

    public void setOnChangeDirectory(TSBFTPSServerChangeDirectoryEvent tmp) {
        tmp.fpcDeepCopy(FOnChangeDirectory);
    }

    public void setOnChangeDirectoryResult(TSBFTPSServerChangeDirectoryResultEvent tmp) {
        tmp.fpcDeepCopy(FOnChangeDirectoryResult);
    }

    public void setOnClose(TNotifyEvent tmp) {
        tmp.fpcDeepCopy(FOnClose);
    }

    public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent tmp) {
        tmp.fpcDeepCopy(FOnCommandProcessed);
    }

    public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent tmp) {
        tmp.fpcDeepCopy(FOnCommandReceived);
    }

    public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent tmp) {
        tmp.fpcDeepCopy(FOnCommandUnhandled);
    }

    public void setOnException(TSBFTPSServerExceptionEvent tmp) {
        tmp.fpcDeepCopy(FOnException);
    }

    public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent tmp) {
        tmp.fpcDeepCopy(FOnFileAllocate);
    }

    public void setOnFileList(TSBFTPSServerFileListEvent tmp) {
        tmp.fpcDeepCopy(FOnFileList);
    }

    public void setOnFileListClose(TSBFTPSServerFileListCloseEvent tmp) {
        tmp.fpcDeepCopy(FOnFileListClose);
    }

    public void setOnFileListItem(TSBFTPSServerFileListItemEvent tmp) {
        tmp.fpcDeepCopy(FOnFileListItem);
    }

    public void setOnFileRename(TSBFTPSServerFileRenameEvent tmp) {
        tmp.fpcDeepCopy(FOnFileRename);
    }

    public void setOnFileRenameResult(TSBFTPSServerFileRenameResultEvent tmp) {
        tmp.fpcDeepCopy(FOnFileRenameResult);
    }

    public void setOnFileRetrieve(TSBFTPSServerFileRetrieveEvent tmp) {
        tmp.fpcDeepCopy(FOnFileRetrieve);
    }

    public void setOnFileRetrieveResult(TSBFTPSServerFileRetrieveResultEvent tmp) {
        tmp.fpcDeepCopy(FOnFileRetrieveResult);
    }

    public void setOnFileStore(TSBFTPSServerFileStoreEvent tmp) {
        tmp.fpcDeepCopy(FOnFileStore);
    }

    public void setOnFileStoreResult(TSBFTPSServerFileStoreResultEvent tmp) {
        tmp.fpcDeepCopy(FOnFileStoreResult);
    }

    public void setOnMakeDirectory(TSBFTPSServerMakeDirectoryEvent tmp) {
        tmp.fpcDeepCopy(FOnMakeDirectory);
    }

    public void setOnMakeDirectoryResult(TSBFTPSServerMakeDirectoryResultEvent tmp) {
        tmp.fpcDeepCopy(FOnMakeDirectoryResult);
    }

    public void setOnOpenPassiveLink(TSBFTPSServerOpenPassiveLinkEvent tmp) {
        tmp.fpcDeepCopy(FOnOpenPassiveLink);
    }

    public void setOnReadFile(TSBFTPSServerReadFileEvent tmp) {
        tmp.fpcDeepCopy(FOnReadFile);
    }

    public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoteDecrypt);
    }

    public void setOnRemoteSign(TSBSSLRemoteSignEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoteSign);
    }

    public void setOnRemoveDirectory(TSBFTPSServerRemoveDirectoryEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoveDirectory);
    }

    public void setOnRemoveDirectoryResult(TSBFTPSServerRemoveDirectoryResultEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoveDirectoryResult);
    }

    public void setOnRemoveFile(TSBFTPSServerRemoveFileEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoveFile);
    }

    public void setOnRemoveFileResult(TSBFTPSServerRemoveFileResultEvent tmp) {
        tmp.fpcDeepCopy(FOnRemoveFileResult);
    }

    public void setOnRequestFileInfo(TSBFTPSServerRequestFileInfoEvent tmp) {
        tmp.fpcDeepCopy(FOnRequestFileInfo);
    }

    public void setOnRequestFileInfoResult(TSBFTPSServerRequestFileInfoResultEvent tmp) {
        tmp.fpcDeepCopy(FOnRequestFileInfoResult);
    }

    public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent tmp) {
        tmp.fpcDeepCopy(FOnSiteCommand);
    }

    public void setOnTransferCompleted(TSBFTPSServerTransferCompletedEvent tmp) {
        tmp.fpcDeepCopy(FOnTransferCompleted);
    }

    public void setOnTransferCompletedResult(TSBFTPSServerTransferCompletedResultEvent tmp) {
        tmp.fpcDeepCopy(FOnTransferCompletedResult);
    }

    public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent tmp) {
        tmp.fpcDeepCopy(FOnTransferProgress);
    }

    public void setOnWriteFile(TSBFTPSServerWriteFileEvent tmp) {
        tmp.fpcDeepCopy(FOnWriteFile);
    }

    /**
     * Public entry to setLocalBinding. FLocalBinding must already exist, which only the socket
     * constructor ensures.
     */
    public final void setOutgoingLocalBinding(TElClientSocketBinding Value) {
        setLocalBinding(Value);
    }

    public void setOutgoingSpeedLimit(int Value) {
        FOutgoingSpeedLimit = Value;
    }

    public void setPassiveModeAddress(String Value) {
        FPassiveModeAddress = Value;
    }

    /**
     * Decides whether cleanup frees the current adapter. Login sets it to true for the adapter it
     * clones.
     */
    public void setReleaseFileSystemAdapter(boolean Value) {
        FReleaseFileSystemAdapter = Value;
    }

    public void setSessionId(long Value) {
        FSessionId = Value;
    }

    /**
     * A value of 0 disables the idle check. execute reads the value on every pass.
     */
    public void setSessionTimeout(int Value) {
        FSessionTimeout = Value;
    }

    /**
     * Used as the connect timeout for active-mode data sockets.
     */
    public void setSocketTimeout(int Value) {
        FSocketTimeout = Value;
    }

    // Throws any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as an unchecked type at each call site, so the
        // compiler accepts rethrowing a checked exception. The RuntimeException return type exists
        // only so callers can write throw rethrow(e).
        throw (T) thrown;
    }

    // Procedural type for a class method that creates a session thread for a socket and server.
    private static final class ThreadFactoryBySocket extends FpcBaseProcVarType {
        public ThreadFactoryBySocket() {
        }

        public ThreadFactoryBySocket(Object instance, String methodName, Class[] argDescriptor) {
            super(instance, methodName, argDescriptor);
        }

        public ThreadFactoryBySocket(TMethod method) {
            super(method);
        }

        /**
         * Packs the socket and server into an Object array for invokeObjectFunc and casts the
         * result to a session thread.
         */
        public final TElSimpleFTPSServerSessionThread invoke(TElSocket sock, TElSimpleFTPSServer server) {
            Object result;
            result = invokeObjectFunc(new Object[]{sock, server});
            return ((TElSimpleFTPSServerSessionThread) (result));
        }
    }

    // Procedural type for a class method that creates a session thread from a single flag.
    private static final class ThreadFactoryByFlag extends FpcBaseProcVarType {
        public ThreadFactoryByFlag() {
        }

        public ThreadFactoryByFlag(Object instance, String methodName, Class[] argDescriptor) {
            super(instance, methodName, argDescriptor);
        }

        public ThreadFactoryByFlag(TMethod method) {
            super(method);
        }

        /**
         * Passes the single flag through invokeObjectFunc unchanged and casts the result to a
         * session thread.
         */
        public final TElSimpleFTPSServerSessionThread invoke(boolean clearSession) {
            Object result;
            result = invokeObjectFunc(new Object[]{clearSession});
            return ((TElSimpleFTPSServerSessionThread) (result));
        }
    }

}
