package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

// Event handler fields and the constructor, which sets default values and hooks the server's
// callbacks up to this thread.
public class TElSimpleFTPSServerSessionThread extends TElThread {
    /**
     * Each event field starts as a fresh event object rather than null. The constructor depends on
     * this: Java runs these field initializers after super(true) and before the constructor body,
     * so every field passed to fpcDeepCopy below already holds an object.
     */
    protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
    protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
    protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
    protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
    protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
    protected TNotifyEvent FOnClose = new TNotifyEvent();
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
    protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
    protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
    protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
    protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
    protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
    protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
    protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();

  //  constructor
  public TElSimpleFTPSServerSessionThread(boolean Acceptor) throws ClassNotFoundException
  {
      super(true);

	  // The blocks down to FOnClose all follow one pattern. Each creates a new event object of the
	  // field's type and calls fpcDeepCopy on it with the matching field. When adding an event,
	  // give it its own block with matching types on both sides. fpcDeepCopy is typed per event
	  // class, so a mismatch will not compile.
	  TSBSimpleFTPSServerAuthAttemptEvent authAttemptSource;
	  TSBSimpleFTPSServerAuthAttemptEvent authAttemptCopy = authAttemptSource = new TSBSimpleFTPSServerAuthAttemptEvent();
  	  TSBSimpleFTPSServerAuthAttemptEvent authAttemptCast = (TSBSimpleFTPSServerAuthAttemptEvent) authAttemptSource;  
      authAttemptCopy.fpcDeepCopy(FOnAuthAttempt);

	  TSBFTPSServerCommandReceivedEvent commandReceivedSource;
	  TSBFTPSServerCommandReceivedEvent commandReceivedCopy = commandReceivedSource = new TSBFTPSServerCommandReceivedEvent();
  	  TSBFTPSServerCommandReceivedEvent commandReceivedCast = (TSBFTPSServerCommandReceivedEvent) commandReceivedSource;
      commandReceivedCopy.fpcDeepCopy(FOnCommandReceived);

	  TSBFTPSServerCommandProcessedEvent commandProcessedSource;
	  TSBFTPSServerCommandProcessedEvent commandProcessedCopy = commandProcessedSource = new TSBFTPSServerCommandProcessedEvent();
  	  TSBFTPSServerCommandProcessedEvent commandProcessedCast = (TSBFTPSServerCommandProcessedEvent) commandProcessedSource;
      commandProcessedCopy.fpcDeepCopy(FOnCommandProcessed);

	  TSBFTPSServerCommandUnhandledEvent commandUnhandledSource;
	  TSBFTPSServerCommandUnhandledEvent commandUnhandledCopy = commandUnhandledSource = new TSBFTPSServerCommandUnhandledEvent();
  	  TSBFTPSServerCommandUnhandledEvent commandUnhandledCast = (TSBFTPSServerCommandUnhandledEvent) commandUnhandledSource;
      commandUnhandledCopy.fpcDeepCopy(FOnCommandUnhandled);

	  TSBFTPSServerTransferProgressEvent transferProgressSource;
	  TSBFTPSServerTransferProgressEvent transferProgressCopy = transferProgressSource = new TSBFTPSServerTransferProgressEvent();
  	  TSBFTPSServerTransferProgressEvent transferProgressCast = (TSBFTPSServerTransferProgressEvent) transferProgressSource;
      transferProgressCopy.fpcDeepCopy(FOnTransferProgress);

	  TSBFTPSServerSiteCommandEvent siteCommandSource;
	  TSBFTPSServerSiteCommandEvent siteCommandCopy = siteCommandSource = new TSBFTPSServerSiteCommandEvent();
  	  TSBFTPSServerSiteCommandEvent siteCommandCast = (TSBFTPSServerSiteCommandEvent) siteCommandSource;
      siteCommandCopy.fpcDeepCopy(FOnSiteCommand);

	  TSBFTPSServerFileAllocateEvent fileAllocateSource;
	  TSBFTPSServerFileAllocateEvent fileAllocateCopy = fileAllocateSource = new TSBFTPSServerFileAllocateEvent();
  	  TSBFTPSServerFileAllocateEvent fileAllocateCast = (TSBFTPSServerFileAllocateEvent) fileAllocateSource;
      fileAllocateCopy.fpcDeepCopy(FOnFileAllocate);

	  TSBFTPSServerBeforeMakeDirectoryEvent beforeMakeDirectorySource;
	  TSBFTPSServerBeforeMakeDirectoryEvent beforeMakeDirectoryCopy = beforeMakeDirectorySource = new TSBFTPSServerBeforeMakeDirectoryEvent();
  	  TSBFTPSServerBeforeMakeDirectoryEvent beforeMakeDirectoryCast = (TSBFTPSServerBeforeMakeDirectoryEvent) beforeMakeDirectorySource;
      beforeMakeDirectoryCopy.fpcDeepCopy(FOnBeforeMakeDirectory);

	  TSBFTPSServerBeforeRemoveDirectoryEvent beforeRemoveDirectorySource;
	  TSBFTPSServerBeforeRemoveDirectoryEvent beforeRemoveDirectoryCopy = beforeRemoveDirectorySource = new TSBFTPSServerBeforeRemoveDirectoryEvent();
  	  TSBFTPSServerBeforeRemoveDirectoryEvent beforeRemoveDirectoryCast = (TSBFTPSServerBeforeRemoveDirectoryEvent) beforeRemoveDirectorySource;
      beforeRemoveDirectoryCopy.fpcDeepCopy(FOnBeforeRemoveDirectory);

	  TSBFTPSServerBeforeChangeDirectoryEvent beforeChangeDirectorySource;
	  TSBFTPSServerBeforeChangeDirectoryEvent beforeChangeDirectoryCopy = beforeChangeDirectorySource = new TSBFTPSServerBeforeChangeDirectoryEvent();
  	  TSBFTPSServerBeforeChangeDirectoryEvent beforeChangeDirectoryCast = (TSBFTPSServerBeforeChangeDirectoryEvent) beforeChangeDirectorySource;
      beforeChangeDirectoryCopy.fpcDeepCopy(FOnBeforeChangeDirectory);

	  TSBFTPSServerBeforeFileListEvent beforeFileListSource;
	  TSBFTPSServerBeforeFileListEvent beforeFileListCopy = beforeFileListSource = new TSBFTPSServerBeforeFileListEvent();
  	  TSBFTPSServerBeforeFileListEvent beforeFileListCast = (TSBFTPSServerBeforeFileListEvent) beforeFileListSource;
      beforeFileListCopy.fpcDeepCopy(FOnBeforeFileList);

	  TSBFTPSServerBeforeRequestFileInfoEvent beforeRequestFileInfoSource;
	  TSBFTPSServerBeforeRequestFileInfoEvent beforeRequestFileInfoCopy = beforeRequestFileInfoSource = new TSBFTPSServerBeforeRequestFileInfoEvent();
  	  TSBFTPSServerBeforeRequestFileInfoEvent beforeRequestFileInfoCast = (TSBFTPSServerBeforeRequestFileInfoEvent) beforeRequestFileInfoSource;
      beforeRequestFileInfoCopy.fpcDeepCopy(FOnBeforeRequestFileInfo);

	  TSBFTPSServerBeforeFileRetrieveEvent beforeFileRetrieveSource;
	  TSBFTPSServerBeforeFileRetrieveEvent beforeFileRetrieveCopy = beforeFileRetrieveSource = new TSBFTPSServerBeforeFileRetrieveEvent();
  	  TSBFTPSServerBeforeFileRetrieveEvent beforeFileRetrieveCast = (TSBFTPSServerBeforeFileRetrieveEvent) beforeFileRetrieveSource;
      beforeFileRetrieveCopy.fpcDeepCopy(FOnBeforeFileRetrieve);

	  TSBFTPSServerBeforeFileStoreEvent beforeFileStoreSource;
	  TSBFTPSServerBeforeFileStoreEvent beforeFileStoreCopy = beforeFileStoreSource = new TSBFTPSServerBeforeFileStoreEvent();
  	  TSBFTPSServerBeforeFileStoreEvent beforeFileStoreCast = (TSBFTPSServerBeforeFileStoreEvent) beforeFileStoreSource;
      beforeFileStoreCopy.fpcDeepCopy(FOnBeforeFileStore);

	  TSBFTPSServerBeforeRemoveFileEvent beforeRemoveFileSource;
	  TSBFTPSServerBeforeRemoveFileEvent beforeRemoveFileCopy = beforeRemoveFileSource = new TSBFTPSServerBeforeRemoveFileEvent();
  	  TSBFTPSServerBeforeRemoveFileEvent beforeRemoveFileCast = (TSBFTPSServerBeforeRemoveFileEvent) beforeRemoveFileSource;
      beforeRemoveFileCopy.fpcDeepCopy(FOnBeforeRemoveFile);

	  TSBFTPSServerBeforeFileRenameEvent beforeFileRenameSource;
	  TSBFTPSServerBeforeFileRenameEvent beforeFileRenameCopy = beforeFileRenameSource = new TSBFTPSServerBeforeFileRenameEvent();
  	  TSBFTPSServerBeforeFileRenameEvent beforeFileRenameCast = (TSBFTPSServerBeforeFileRenameEvent) beforeFileRenameSource;
      beforeFileRenameCopy.fpcDeepCopy(FOnBeforeFileRename);

	  TSBFTPSServerMakeDirectoryEvent makeDirectorySource;
	  TSBFTPSServerMakeDirectoryEvent makeDirectoryCopy = makeDirectorySource = new TSBFTPSServerMakeDirectoryEvent();
  	  TSBFTPSServerMakeDirectoryEvent makeDirectoryCast = (TSBFTPSServerMakeDirectoryEvent) makeDirectorySource;
      makeDirectoryCopy.fpcDeepCopy(FOnMakeDirectory);

	  TSBFTPSServerRemoveDirectoryEvent removeDirectorySource;
	  TSBFTPSServerRemoveDirectoryEvent removeDirectoryCopy = removeDirectorySource = new TSBFTPSServerRemoveDirectoryEvent();
  	  TSBFTPSServerRemoveDirectoryEvent removeDirectoryCast = (TSBFTPSServerRemoveDirectoryEvent) removeDirectorySource;
      removeDirectoryCopy.fpcDeepCopy(FOnRemoveDirectory);

	  TSBFTPSServerChangeDirectoryEvent changeDirectorySource;
	  TSBFTPSServerChangeDirectoryEvent changeDirectoryCopy = changeDirectorySource = new TSBFTPSServerChangeDirectoryEvent();
  	  TSBFTPSServerChangeDirectoryEvent changeDirectoryCast = (TSBFTPSServerChangeDirectoryEvent) changeDirectorySource;
      changeDirectoryCopy.fpcDeepCopy(FOnChangeDirectory);

	  TSBFTPSServerFileListEvent fileListSource;
	  TSBFTPSServerFileListEvent fileListCopy = fileListSource = new TSBFTPSServerFileListEvent();
  	  TSBFTPSServerFileListEvent fileListCast = (TSBFTPSServerFileListEvent) fileListSource;
      fileListCopy.fpcDeepCopy(FOnFileList);

	  TSBFTPSServerFileListItemEvent fileListItemSource;
	  TSBFTPSServerFileListItemEvent fileListItemCopy = fileListItemSource = new TSBFTPSServerFileListItemEvent();
  	  TSBFTPSServerFileListItemEvent fileListItemCast = (TSBFTPSServerFileListItemEvent) fileListItemSource;
      fileListItemCopy.fpcDeepCopy(FOnFileListItem);

	  TSBFTPSServerFileListCloseEvent fileListCloseSource;
	  TSBFTPSServerFileListCloseEvent fileListCloseCopy = fileListCloseSource = new TSBFTPSServerFileListCloseEvent();
  	  TSBFTPSServerFileListCloseEvent fileListCloseCast = (TSBFTPSServerFileListCloseEvent) fileListCloseSource;
      fileListCloseCopy.fpcDeepCopy(FOnFileListClose);

	  TSBFTPSServerRequestFileInfoEvent requestFileInfoSource;
	  TSBFTPSServerRequestFileInfoEvent requestFileInfoCopy = requestFileInfoSource = new TSBFTPSServerRequestFileInfoEvent();
  	  TSBFTPSServerRequestFileInfoEvent requestFileInfoCast = (TSBFTPSServerRequestFileInfoEvent) requestFileInfoSource;
      requestFileInfoCopy.fpcDeepCopy(FOnRequestFileInfo);

	  TSBFTPSServerFileRetrieveEvent fileRetrieveSource;
	  TSBFTPSServerFileRetrieveEvent fileRetrieveCopy = fileRetrieveSource = new TSBFTPSServerFileRetrieveEvent();
  	  TSBFTPSServerFileRetrieveEvent fileRetrieveCast = (TSBFTPSServerFileRetrieveEvent) fileRetrieveSource;
      fileRetrieveCopy.fpcDeepCopy(FOnFileRetrieve);

	  TSBFTPSServerFileStoreEvent fileStoreSource;
	  TSBFTPSServerFileStoreEvent fileStoreCopy = fileStoreSource = new TSBFTPSServerFileStoreEvent();
  	  TSBFTPSServerFileStoreEvent fileStoreCast = (TSBFTPSServerFileStoreEvent) fileStoreSource;
      fileStoreCopy.fpcDeepCopy(FOnFileStore);

	  TSBFTPSServerReadFileEvent readFileSource;
	  TSBFTPSServerReadFileEvent readFileCopy = readFileSource = new TSBFTPSServerReadFileEvent();
  	  TSBFTPSServerReadFileEvent readFileCast = (TSBFTPSServerReadFileEvent) readFileSource;
      readFileCopy.fpcDeepCopy(FOnReadFile);

	  TSBFTPSServerWriteFileEvent writeFileSource;
	  TSBFTPSServerWriteFileEvent writeFileCopy = writeFileSource = new TSBFTPSServerWriteFileEvent();
  	  TSBFTPSServerWriteFileEvent writeFileCast = (TSBFTPSServerWriteFileEvent) writeFileSource;
      writeFileCopy.fpcDeepCopy(FOnWriteFile);

	  TSBFTPSServerTransferCompletedEvent transferCompletedSource;
	  TSBFTPSServerTransferCompletedEvent transferCompletedCopy = transferCompletedSource = new TSBFTPSServerTransferCompletedEvent();
  	  TSBFTPSServerTransferCompletedEvent transferCompletedCast = (TSBFTPSServerTransferCompletedEvent) transferCompletedSource;
      transferCompletedCopy.fpcDeepCopy(FOnTransferCompleted);

	  TSBFTPSServerRemoveFileEvent removeFileSource;
	  TSBFTPSServerRemoveFileEvent removeFileCopy = removeFileSource = new TSBFTPSServerRemoveFileEvent();
  	  TSBFTPSServerRemoveFileEvent removeFileCast = (TSBFTPSServerRemoveFileEvent) removeFileSource;
      removeFileCopy.fpcDeepCopy(FOnRemoveFile);

	  TSBFTPSServerFileRenameEvent fileRenameSource;
	  TSBFTPSServerFileRenameEvent fileRenameCopy = fileRenameSource = new TSBFTPSServerFileRenameEvent();
  	  TSBFTPSServerFileRenameEvent fileRenameCast = (TSBFTPSServerFileRenameEvent) fileRenameSource;
      fileRenameCopy.fpcDeepCopy(FOnFileRename);

	  TSBFTPSServerMakeDirectoryResultEvent makeDirectoryResultSource;
	  TSBFTPSServerMakeDirectoryResultEvent makeDirectoryResultCopy = makeDirectoryResultSource = new TSBFTPSServerMakeDirectoryResultEvent();
  	  TSBFTPSServerMakeDirectoryResultEvent makeDirectoryResultCast = (TSBFTPSServerMakeDirectoryResultEvent) makeDirectoryResultSource;
      makeDirectoryResultCopy.fpcDeepCopy(FOnMakeDirectoryResult);

	  TSBFTPSServerRemoveDirectoryResultEvent removeDirectoryResultSource;
	  TSBFTPSServerRemoveDirectoryResultEvent removeDirectoryResultCopy = removeDirectoryResultSource = new TSBFTPSServerRemoveDirectoryResultEvent();
  	  TSBFTPSServerRemoveDirectoryResultEvent removeDirectoryResultCast = (TSBFTPSServerRemoveDirectoryResultEvent) removeDirectoryResultSource;
      removeDirectoryResultCopy.fpcDeepCopy(FOnRemoveDirectoryResult);

	  TSBFTPSServerChangeDirectoryResultEvent changeDirectoryResultSource;
	  TSBFTPSServerChangeDirectoryResultEvent changeDirectoryResultCopy = changeDirectoryResultSource = new TSBFTPSServerChangeDirectoryResultEvent();
  	  TSBFTPSServerChangeDirectoryResultEvent changeDirectoryResultCast = (TSBFTPSServerChangeDirectoryResultEvent) changeDirectoryResultSource;
      changeDirectoryResultCopy.fpcDeepCopy(FOnChangeDirectoryResult);

	  TSBFTPSServerRequestFileInfoResultEvent requestFileInfoResultSource;
	  TSBFTPSServerRequestFileInfoResultEvent requestFileInfoResultCopy = requestFileInfoResultSource = new TSBFTPSServerRequestFileInfoResultEvent();
  	  TSBFTPSServerRequestFileInfoResultEvent requestFileInfoResultCast = (TSBFTPSServerRequestFileInfoResultEvent) requestFileInfoResultSource;
      requestFileInfoResultCopy.fpcDeepCopy(FOnRequestFileInfoResult);

	  TSBFTPSServerFileRetrieveResultEvent fileRetrieveResultSource;
	  TSBFTPSServerFileRetrieveResultEvent fileRetrieveResultCopy = fileRetrieveResultSource = new TSBFTPSServerFileRetrieveResultEvent();
  	  TSBFTPSServerFileRetrieveResultEvent fileRetrieveResultCast = (TSBFTPSServerFileRetrieveResultEvent) fileRetrieveResultSource;
      fileRetrieveResultCopy.fpcDeepCopy(FOnFileRetrieveResult);

	  TSBFTPSServerFileStoreResultEvent fileStoreResultSource;
	  TSBFTPSServerFileStoreResultEvent fileStoreResultCopy = fileStoreResultSource = new TSBFTPSServerFileStoreResultEvent();
  	  TSBFTPSServerFileStoreResultEvent fileStoreResultCast = (TSBFTPSServerFileStoreResultEvent) fileStoreResultSource;
      fileStoreResultCopy.fpcDeepCopy(FOnFileStoreResult);

	  TSBFTPSServerTransferCompletedResultEvent transferCompletedResultSource;
	  TSBFTPSServerTransferCompletedResultEvent transferCompletedResultCopy = transferCompletedResultSource = new TSBFTPSServerTransferCompletedResultEvent();
  	  TSBFTPSServerTransferCompletedResultEvent transferCompletedResultCast = (TSBFTPSServerTransferCompletedResultEvent) transferCompletedResultSource;
      transferCompletedResultCopy.fpcDeepCopy(FOnTransferCompletedResult);

	  TSBFTPSServerRemoveFileResultEvent removeFileResultSource;
	  TSBFTPSServerRemoveFileResultEvent removeFileResultCopy = removeFileResultSource = new TSBFTPSServerRemoveFileResultEvent();
  	  TSBFTPSServerRemoveFileResultEvent removeFileResultCast = (TSBFTPSServerRemoveFileResultEvent) removeFileResultSource;
      removeFileResultCopy.fpcDeepCopy(FOnRemoveFileResult);

	  TSBFTPSServerFileRenameResultEvent fileRenameResultSource;
	  TSBFTPSServerFileRenameResultEvent fileRenameResultCopy = fileRenameResultSource = new TSBFTPSServerFileRenameResultEvent();
  	  TSBFTPSServerFileRenameResultEvent fileRenameResultCast = (TSBFTPSServerFileRenameResultEvent) fileRenameResultSource;
      fileRenameResultCopy.fpcDeepCopy(FOnFileRenameResult);

	  TSBFTPSServerOpenPassiveLinkEvent openPassiveLinkSource;
	  TSBFTPSServerOpenPassiveLinkEvent openPassiveLinkCopy = openPassiveLinkSource = new TSBFTPSServerOpenPassiveLinkEvent();
  	  TSBFTPSServerOpenPassiveLinkEvent openPassiveLinkCast = (TSBFTPSServerOpenPassiveLinkEvent) openPassiveLinkSource;
      openPassiveLinkCopy.fpcDeepCopy(FOnOpenPassiveLink);

	  // FOnClose is a plain TNotifyEvent, unlike the FTPS-specific event types above, so its copy
	  // block uses TNotifyEvent throughout.
	  TNotifyEvent closeSource;
	  TNotifyEvent closeCopy = closeSource = new TNotifyEvent();
  	  TNotifyEvent closeCast = (TNotifyEvent) closeSource;
      closeCopy.fpcDeepCopy(FOnClose);

      // The three timeouts are set together and must keep the same unit. With the defaults, the
      // session timeout is 18 times the handshake timeout (360000 / 20000), and the handshake
      // timeout is 4 times the socket timeout (20000 / 5000).
      FSessionTimeout = 360000;

    FHandshakeTimeout = 20000;
    FSocketTimeout = 5000;
    FCmdReceived = false;
    // No control socket, data socket or data listening socket exists when the thread is
    // constructed; all three start as null.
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
    // Port 20 is the standard FTP default for the server side of an active-mode data connection.
    // The data-port-change handler bound below receives any client-requested address and port.
    FDataPort = 20;
    FDataSocket = null;
    FDataListeningSocket = null;
    FFileAction = 1;
    FCurrOpType = 0;
    FCurrOpFilename = "";
    FOpenedFile = null;
    FRootDirectory = "";
    // The session starts at the virtual path "/". FRootDirectory is kept separately, and
    // FCurrentDirectory is a path inside it rather than a host path.
    FCurrentDirectory = "/";
    // A restart offset of 0 means transfers begin at the first byte of the file. The
    // restart-transfer-request handler bound below receives a long offset, so this field is also a
    // long and can hold offsets beyond the int range.
    FRestartAt = (long)0L;
    FListAction = 1;
    FListStarted = false;
    // The command spool starts as an empty array, not null. Its length can therefore be read
    // before any command bytes arrive.
    FCmdSpool = new byte[0];
    // The data spool is allocated once here at 65536 + 1024 = 66560 bytes. FDataSpoolLen counts
    // how many of those bytes are filled, so it must start at 0. Any code that appends to the
    // spool has to keep FDataSpoolLen within 66560.
    FDataSpool = ((byte[])(system.fpc_setlength_dynarr_generic(FDataSpool, new byte[65536 + 1024], false, true)));
    FDataSpoolLen = 0;
    FCloseDataConnection = false;
    // With no file system adapter set, the release flag stays false, so there is nothing for this
    // session to release.
    FFileSystemAdapter = null;
    FReleaseFileSystemAdapter = false;
    FRemoteAddress = "";
    FRemotePort = 0;
    FControlChannelLog = "";
    // Each session thread creates its own TElFTPSServer. The handlers below are attached to this
    // instance only, so protocol state and callbacks are not shared between sessions.
    FFTPSServer = new TElFTPSServer();
    TSBReceiveEvent cmdReceiveSource;
    // Handlers are bound by reflection. The string must name a method on this class, and the Class
    // array must list that method's parameter types exactly and in order, including wrapper types
    // such as TSBInteger. Renaming a handler method or changing its parameters breaks the binding
    // without a compile error. The constructor declares ClassNotFoundException for this reflective
    // setup.
    TSBReceiveEvent cmdReceiveHandler = cmdReceiveSource = new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", new Class[]{ TObject.class, byte[].class, int.class, TSBInteger.class});
    TSBReceiveEvent cmdReceiveCast = (TSBReceiveEvent) cmdReceiveSource;
    // Every hook is attached before the constructor returns, so the server has all its callbacks
    // bound from the first event it raises.
    FFTPSServer.setOnCmdReceive(cmdReceiveHandler);
    TSBSendEvent cmdSendSource;
    // Send-style events take only the sender and a byte array. Receive-style events also take an
    // int and a TSBInteger, so the two kinds cannot share one signature array.
    TSBSendEvent cmdSendHandler = cmdSendSource = new TSBSendEvent(this, "handleFTPSServerCmdSend", new Class[]{ TObject.class, byte[].class});
    TSBSendEvent cmdSendCast = (TSBSendEvent) cmdSendSource;
    FFTPSServer.setOnCmdSend(cmdSendHandler);
    TSBReceiveEvent dataReceiveSource;
    // Data-channel receive and send use the same event types as the command channel. Only the
    // method name keeps the two channels apart, so swapping the names would route data bytes into
    // command handling.
    TSBReceiveEvent dataReceiveHandler = dataReceiveSource = new TSBReceiveEvent(this, "handleFTPSServerDataReceive", new Class[]{ TObject.class, byte[].class, int.class, TSBInteger.class});
    TSBReceiveEvent dataReceiveCast = (TSBReceiveEvent) dataReceiveSource;
    FFTPSServer.setOnDataReceive(dataReceiveHandler);
    TSBSendEvent dataSendSource;
    TSBSendEvent dataSendHandler = dataSendSource = new TSBSendEvent(this, "handleFTPSServerDataSend", new Class[]{ TObject.class, byte[].class});
    TSBSendEvent dataSendCast = (TSBSendEvent) dataSendSource;
    FFTPSServer.setOnDataSend(dataSendHandler);
    TSBFTPSServerCommandReceivedEvent commandReceivedHandlerSource;
    // The command-received handler takes two strings and a TSBBoolean. The signature must match
    // that method; the field FOnCommandReceived has the same event type but is a separate object.
    TSBFTPSServerCommandReceivedEvent commandReceivedHandler = commandReceivedHandlerSource = new TSBFTPSServerCommandReceivedEvent(this, "handleFTPSServerCommandReceived", new Class[]{ TObject.class, String.class, String.class, TSBBoolean.class});
    TSBFTPSServerCommandReceivedEvent commandReceivedHandlerCast = (TSBFTPSServerCommandReceivedEvent) commandReceivedHandlerSource;
    FFTPSServer.setOnCommandReceived(commandReceivedHandler);
    TSBFTPSServerCommandProcessedEvent commandProcessedHandlerSource;
    TSBFTPSServerCommandProcessedEvent commandProcessedHandler = commandProcessedHandlerSource = new TSBFTPSServerCommandProcessedEvent(this, "handleFTPSServerCommandProcessed", new Class[]{ TObject.class, String.class, int.class});
    TSBFTPSServerCommandProcessedEvent commandProcessedHandlerCast = (TSBFTPSServerCommandProcessedEvent) commandProcessedHandlerSource;
    FFTPSServer.setOnCommandProcessed(commandProcessedHandler);
    TSBFTPSServerTransferProgressEvent transferProgressHandlerSource;
    TSBFTPSServerTransferProgressEvent transferProgressHandler = transferProgressHandlerSource = new TSBFTPSServerTransferProgressEvent(this, "handleFTPSServerTransferProgress", new Class[]{ TObject.class, long.class, long.class, TSBBoolean.class});
    TSBFTPSServerTransferProgressEvent transferProgressHandlerCast = (TSBFTPSServerTransferProgressEvent) transferProgressHandlerSource;
    FFTPSServer.setOnTransferProgress(transferProgressHandler);
    TNotifyEvent transferCompletedHandlerSource;
    // The server's transfer-completed hook is a plain TNotifyEvent that takes only the sender.
    // This differs from the type of the FOnTransferCompleted field.
    TNotifyEvent transferCompletedHandler = transferCompletedHandlerSource = new TNotifyEvent(this, "handleFTPSServerTransferCompleted", new Class[]{ TObject.class});
    TNotifyEvent transferCompletedHandlerCast = (TNotifyEvent) transferCompletedHandlerSource;
    FFTPSServer.setOnTransferCompleted(transferCompletedHandler);
    TSBReceiveEvent transferDataNeededHandlerSource;
    // Transfer-data-needed reuses TSBReceiveEvent, and transfer-data-available reuses
    // TSBSendEvent. Their handler signatures must therefore match the receive and send handlers
    // above.
    TSBReceiveEvent transferDataNeededHandler = transferDataNeededHandlerSource = new TSBReceiveEvent(this, "handleFTPSServerTransferDataNeeded", new Class[]{ TObject.class, byte[].class, int.class, TSBInteger.class});
    TSBReceiveEvent transferDataNeededHandlerCast = (TSBReceiveEvent) transferDataNeededHandlerSource;
    FFTPSServer.setOnTransferDataNeeded(transferDataNeededHandler);
    TSBSendEvent transferDataAvailableHandlerSource;
    TSBSendEvent transferDataAvailableHandler = transferDataAvailableHandlerSource = new TSBSendEvent(this, "handleFTPSServerTransferDataAvailable", new Class[]{ TObject.class, byte[].class});
    TSBSendEvent transferDataAvailableHandlerCast = (TSBSendEvent) transferDataAvailableHandlerSource;
    FFTPSServer.setOnTransferDataAvailable(transferDataAvailableHandler);
    TNotifyEvent openHandlerSource;
    TNotifyEvent openHandler = openHandlerSource = new TNotifyEvent(this, "handleFTPSServerOpen", new Class[]{ TObject.class});
    TNotifyEvent openHandlerCast = (TNotifyEvent) openHandlerSource;
    FFTPSServer.setOnOpen(openHandler);
    TNotifyEvent closeHandlerSource;
    TNotifyEvent closeHandler = closeHandlerSource = new TNotifyEvent(this, "handleFTPSServerClose", new Class[]{ TObject.class});
    TNotifyEvent closeHandlerCast = (TNotifyEvent) closeHandlerSource;
    FFTPSServer.setOnClose(closeHandler);
    TSBFTPSServerUsernameReceivedEvent usernameReceivedHandlerSource;
    // The username handler gets two TSBBoolean parameters after the name string. Their order in
    // the Class array must match the method declaration.
    TSBFTPSServerUsernameReceivedEvent usernameReceivedHandler = usernameReceivedHandlerSource = new TSBFTPSServerUsernameReceivedEvent(this, "handleFTPSServerUsernameReceived", new Class[]{ TObject.class, String.class, TSBBoolean.class, TSBBoolean.class});
    TSBFTPSServerUsernameReceivedEvent usernameReceivedHandlerCast = (TSBFTPSServerUsernameReceivedEvent) usernameReceivedHandlerSource;
    FFTPSServer.setOnUsernameReceived(usernameReceivedHandler);
    TSBFTPSServerPasswordAuthEvent passwordAuthHandlerSource;
    TSBFTPSServerPasswordAuthEvent passwordAuthHandler = passwordAuthHandlerSource = new TSBFTPSServerPasswordAuthEvent(this, "handleFTPSServerPasswordAuth", new Class[]{ TObject.class, String.class, String.class, TSBBoolean.class});
    TSBFTPSServerPasswordAuthEvent passwordAuthHandlerCast = (TSBFTPSServerPasswordAuthEvent) passwordAuthHandlerSource;
    FFTPSServer.setOnPasswordAuth(passwordAuthHandler);
    TSBFTPSServerBeforeSendReplyEvent beforeSendReplyHandlerSource;
    // The before-send-reply handler takes TSBInteger and TSBString before a plain String.
    // Reordering these types in the array no longer matches the method.
    TSBFTPSServerBeforeSendReplyEvent beforeSendReplyHandler = beforeSendReplyHandlerSource = new TSBFTPSServerBeforeSendReplyEvent(this, "handleFTPSServerBeforeSendReply", new Class[]{ TObject.class, TSBInteger.class, TSBString.class, String.class});
    TSBFTPSServerBeforeSendReplyEvent beforeSendReplyHandlerCast = (TSBFTPSServerBeforeSendReplyEvent) beforeSendReplyHandlerSource;
    FFTPSServer.setOnBeforeSendReply(beforeSendReplyHandler);
    TSBFTPSServerDirectoryRequestEvent workingDirectoryRequestHandlerSource;
    // TSBFTPSServerDirectoryRequestEvent is shared by the working-directory, make-directory,
    // remove-directory, change-directory and file-list requests, all with the same signature. Only
    // the method name string tells them apart, so a wrong name silently sends a request to another
    // handler.
    TSBFTPSServerDirectoryRequestEvent workingDirectoryRequestHandler = workingDirectoryRequestHandlerSource = new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerWorkingDirectoryRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class});
    TSBFTPSServerDirectoryRequestEvent workingDirectoryRequestHandlerCast = (TSBFTPSServerDirectoryRequestEvent) workingDirectoryRequestHandlerSource;
    FFTPSServer.setOnWorkingDirectoryRequest(workingDirectoryRequestHandler);
    TSBFTPSServerDirectoryRequestEvent makeDirectoryRequestHandlerSource;
    TSBFTPSServerDirectoryRequestEvent makeDirectoryRequestHandler = makeDirectoryRequestHandlerSource = new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerMakeDirectoryRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class});
    TSBFTPSServerDirectoryRequestEvent makeDirectoryRequestHandlerCast = (TSBFTPSServerDirectoryRequestEvent) makeDirectoryRequestHandlerSource;
    FFTPSServer.setOnMakeDirectoryRequest(makeDirectoryRequestHandler);
    TSBFTPSServerDirectoryRequestEvent removeDirectoryRequestHandlerSource;
    TSBFTPSServerDirectoryRequestEvent removeDirectoryRequestHandler = removeDirectoryRequestHandlerSource = new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerRemoveDirectoryRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class});
    TSBFTPSServerDirectoryRequestEvent removeDirectoryRequestHandlerCast = (TSBFTPSServerDirectoryRequestEvent) removeDirectoryRequestHandlerSource;
    FFTPSServer.setOnRemoveDirectoryRequest(removeDirectoryRequestHandler);
    TSBFTPSServerRestartTransferRequestEvent restartTransferRequestHandlerSource;
    // The restart offset arrives as a primitive long, matching the long type of FRestartAt.
    TSBFTPSServerRestartTransferRequestEvent restartTransferRequestHandler = restartTransferRequestHandlerSource = new TSBFTPSServerRestartTransferRequestEvent(this, "handleFTPSServerRestartTransferRequest", new Class[]{ TObject.class, long.class, TSBBoolean.class});
    TSBFTPSServerRestartTransferRequestEvent restartTransferRequestHandlerCast = (TSBFTPSServerRestartTransferRequestEvent) restartTransferRequestHandlerSource;
    FFTPSServer.setOnRestartTransferRequest(restartTransferRequestHandler);
    TSBFTPSServerDirectoryRequestEvent changeDirectoryRequestHandlerSource;
    TSBFTPSServerDirectoryRequestEvent changeDirectoryRequestHandler = changeDirectoryRequestHandlerSource = new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerChangeDirectoryRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class});
    TSBFTPSServerDirectoryRequestEvent changeDirectoryRequestHandlerCast = (TSBFTPSServerDirectoryRequestEvent) changeDirectoryRequestHandlerSource;
    FFTPSServer.setOnChangeDirectoryRequest(changeDirectoryRequestHandler);
    TSBFTPSServerDataPortChangeEvent dataPortChangeHandlerSource;
    // The data-port-change handler receives the address as a String and the port as a primitive
    // int, followed by a TSBBoolean.
    TSBFTPSServerDataPortChangeEvent dataPortChangeHandler = dataPortChangeHandlerSource = new TSBFTPSServerDataPortChangeEvent(this, "handleFTPSServerDataPortChange", new Class[]{ TObject.class, String.class, int.class, TSBBoolean.class});
    TSBFTPSServerDataPortChangeEvent dataPortChangeHandlerCast = (TSBFTPSServerDataPortChangeEvent) dataPortChangeHandlerSource;
    FFTPSServer.setOnDataPortChange(dataPortChangeHandler);
    TSBFTPSServerPassiveModeRequestEvent passiveModeRequestHandlerSource;
    // The passive-mode request handler receives the address and port as TSBString and TSBInteger,
    // not as String and int as in the data-port-change handler above.
    TSBFTPSServerPassiveModeRequestEvent passiveModeRequestHandler = passiveModeRequestHandlerSource = new TSBFTPSServerPassiveModeRequestEvent(this, "handleFTPSServerPassiveModeRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class, TSBBoolean.class});
    TSBFTPSServerPassiveModeRequestEvent passiveModeRequestHandlerCast = (TSBFTPSServerPassiveModeRequestEvent) passiveModeRequestHandlerSource;
    FFTPSServer.setOnPassiveModeRequest(passiveModeRequestHandler);
    TSBFTPSServerDataConnectionNeededEvent dataConnectionNeededHandlerSource;
    // The data-connection-needed and data-connection-close events carry only the sender. Any
    // connection details must come from the session's own fields.
    TSBFTPSServerDataConnectionNeededEvent dataConnectionNeededHandler = dataConnectionNeededHandlerSource = new TSBFTPSServerDataConnectionNeededEvent(this, "handleFTPSServerDataConnectionNeeded", new Class[]{ TObject.class});
    TSBFTPSServerDataConnectionNeededEvent dataConnectionNeededHandlerCast = (TSBFTPSServerDataConnectionNeededEvent) dataConnectionNeededHandlerSource;
    FFTPSServer.setOnDataConnectionNeeded(dataConnectionNeededHandler);
    TSBFTPSServerDataConnectionCloseEvent dataConnectionCloseHandlerSource;
    TSBFTPSServerDataConnectionCloseEvent dataConnectionCloseHandler = dataConnectionCloseHandlerSource = new TSBFTPSServerDataConnectionCloseEvent(this, "handleFTPSServerDataConnectionClose", new Class[]{ TObject.class});
    TSBFTPSServerDataConnectionCloseEvent dataConnectionCloseHandlerCast = (TSBFTPSServerDataConnectionCloseEvent) dataConnectionCloseHandlerSource;
    FFTPSServer.setOnDataConnectionClose(dataConnectionCloseHandler);
    TSBFTPSServerDirectoryRequestEvent fileListRequestHandlerSource;
    TSBFTPSServerDirectoryRequestEvent fileListRequestHandler = fileListRequestHandlerSource = new TSBFTPSServerDirectoryRequestEvent(this, "handleFTPSServerFileListRequest", new Class[]{ TObject.class, TSBString.class, TSBInteger.class});
    TSBFTPSServerDirectoryRequestEvent fileListRequestHandlerCast = (TSBFTPSServerDirectoryRequestEvent) fileListRequestHandlerSource;
    FFTPSServer.setOnFileListRequest(fileListRequestHandler);
    TSBFTPSServerFileListItemRequestEvent fileListItemRequestHandlerSource;
    // The file-list-item handler receives a TElFTPSServerFileInfo for each listed entry, followed
    // by a TSBInteger.
    TSBFTPSServerFileListItemRequestEvent fileListItemRequestHandler = fileListItemRequestHandlerSource = new TSBFTPSServerFileListItemRequestEvent(this, "handleFTPSServerFileListItemRequest", new Class[]{ TObject.class, TElFTPSServerFileInfo.class, TSBInteger.class});
    TSBFTPSServerFileListItemRequestEvent fileListItemRequestHandlerCast = (TSBFTPSServerFileListItemRequestEvent) fileListItemRequestHandlerSource;
    FFTPSServer.setOnFileListItemRequest(fileListItemRequestHandler);
    TNotifyEvent fileListCompletedHandlerSource;
    TNotifyEvent fileListCompletedHandler = fileListCompletedHandlerSource = new TNotifyEvent(this, "handleFTPSServerFileListCompleted", new Class[]{ TObject.class});
    TNotifyEvent fileListCompletedHandlerCast = (TNotifyEvent) fileListCompletedHandlerSource;
    FFTPSServer.setOnFileListCompleted(fileListCompletedHandler);
    TSBFTPSServerFileRequestEvent fileRetrieveRequestHandlerSource;
    // TSBFTPSServerFileRequestEvent is shared by the retrieve, store, append and remove requests,
    // all taking a String and a TSBInteger. As with directory requests, only the method name
    // distinguishes them.
    TSBFTPSServerFileRequestEvent fileRetrieveRequestHandler = fileRetrieveRequestHandlerSource = new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRetrieveRequest", new Class[]{ TObject.class, String.class, TSBInteger.class});
    TSBFTPSServerFileRequestEvent fileRetrieveRequestHandlerCast = (TSBFTPSServerFileRequestEvent) fileRetrieveRequestHandlerSource;
    FFTPSServer.setOnFileRetrieveRequest(fileRetrieveRequestHandler);
    TSBFTPSServerFileInfoNeededEvent fileInfoNeededHandlerSource;
    // The file-info handler gets the file name as a String and a TElFTPSServerFileInfo object
    // before the TSBInteger.
    TSBFTPSServerFileInfoNeededEvent fileInfoNeededHandler = fileInfoNeededHandlerSource = new TSBFTPSServerFileInfoNeededEvent(this, "handleFTPSServerFileInfoNeeded", new Class[]{ TObject.class, String.class, TElFTPSServerFileInfo.class, TSBInteger.class});
    TSBFTPSServerFileInfoNeededEvent fileInfoNeededHandlerCast = (TSBFTPSServerFileInfoNeededEvent) fileInfoNeededHandlerSource;
    FFTPSServer.setOnFileInfoNeeded(fileInfoNeededHandler);
    TNotifyEvent abortTransferHandlerSource;
    TNotifyEvent abortTransferHandler = abortTransferHandlerSource = new TNotifyEvent(this, "handleFTPSServerAbortTransfer", new Class[]{ TObject.class});
    TNotifyEvent abortTransferHandlerCast = (TNotifyEvent) abortTransferHandlerSource;
    FFTPSServer.setOnAbortTransfer(abortTransferHandler);
    TSBFTPSServerFileAllocateEvent fileAllocateHandlerSource;
    // The file-allocate handler receives the size as a primitive long. The FOnFileAllocate field
    // uses the same event type but is a separate object.
    TSBFTPSServerFileAllocateEvent fileAllocateHandler = fileAllocateHandlerSource = new TSBFTPSServerFileAllocateEvent(this, "handleFTPSServerFileAllocate", new Class[]{ TObject.class, long.class, TSBBoolean.class});
    TSBFTPSServerFileAllocateEvent fileAllocateHandlerCast = (TSBFTPSServerFileAllocateEvent) fileAllocateHandlerSource;
    FFTPSServer.setOnFileAllocate(fileAllocateHandler);
    TSBFTPSServerFileRequestEvent fileStoreRequestHandlerSource;
    TSBFTPSServerFileRequestEvent fileStoreRequestHandler = fileStoreRequestHandlerSource = new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileStoreRequest", new Class[]{ TObject.class, String.class, TSBInteger.class});
    TSBFTPSServerFileRequestEvent fileStoreRequestHandlerCast = (TSBFTPSServerFileRequestEvent) fileStoreRequestHandlerSource;
    FFTPSServer.setOnFileStoreRequest(fileStoreRequestHandler);
    TSBFTPSServerFileRequestEvent fileAppendRequestHandlerSource;
    TSBFTPSServerFileRequestEvent fileAppendRequestHandler = fileAppendRequestHandlerSource = new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileAppendRequest", new Class[]{ TObject.class, String.class, TSBInteger.class});
    TSBFTPSServerFileRequestEvent fileAppendRequestHandlerCast = (TSBFTPSServerFileRequestEvent) fileAppendRequestHandlerSource;
    FFTPSServer.setOnFileAppendRequest(fileAppendRequestHandler);
    TSBFTPSServerFileRequestEvent fileRemoveRequestHandlerSource;
    TSBFTPSServerFileRequestEvent fileRemoveRequestHandler = fileRemoveRequestHandlerSource = new TSBFTPSServerFileRequestEvent(this, "handleFTPSServerFileRemoveRequest", new Class[]{ TObject.class, String.class, TSBInteger.class});
    TSBFTPSServerFileRequestEvent fileRemoveRequestHandlerCast = (TSBFTPSServerFileRequestEvent) fileRemoveRequestHandlerSource;
    FFTPSServer.setOnFileRemoveRequest(fileRemoveRequestHandler);
    TSBFTPSServerFileRenameRequestEvent fileRenameRequestHandlerSource;
    // The rename handler takes two String parameters in a fixed order, followed by a TSBInteger.
    // Swapping the two strings in the method would still bind, because both are String.
    TSBFTPSServerFileRenameRequestEvent fileRenameRequestHandler = fileRenameRequestHandlerSource = new TSBFTPSServerFileRenameRequestEvent(this, "handleFTPSServerFileRenameRequest", new Class[]{ TObject.class, String.class, String.class, TSBInteger.class});
    TSBFTPSServerFileRenameRequestEvent fileRenameRequestHandlerCast = (TSBFTPSServerFileRenameRequestEvent) fileRenameRequestHandlerSource;
    FFTPSServer.setOnFileRenameRequest(fileRenameRequestHandler);
    TSBFTPSServerInformationRequestEvent statusRequestHandlerSource;
    // The status request uses TSBFTPSServerInformationRequestEvent with only a TSBString after the
    // sender.
    TSBFTPSServerInformationRequestEvent statusRequestHandler = statusRequestHandlerSource = new TSBFTPSServerInformationRequestEvent(this, "handleFTPSServerStatusRequest", new Class[]{ TObject.class, TSBString.class});
    TSBFTPSServerInformationRequestEvent statusRequestHandlerCast = (TSBFTPSServerInformationRequestEvent) statusRequestHandlerSource;
    FFTPSServer.setOnStatusRequest(statusRequestHandler);
    TSBFTPSServerCommandUnhandledEvent commandUnhandledHandlerSource;
    // The command-unhandled handler has the same parameter types as the command-received handler:
    // two strings and a TSBBoolean. Only the name keeps the two bindings apart.
    TSBFTPSServerCommandUnhandledEvent commandUnhandledHandler = commandUnhandledHandlerSource = new TSBFTPSServerCommandUnhandledEvent(this, "handleFTPSServerCommandUnhandled", new Class[]{ TObject.class, String.class, String.class, TSBBoolean.class});
    TSBFTPSServerCommandUnhandledEvent commandUnhandledHandlerCast = (TSBFTPSServerCommandUnhandledEvent) commandUnhandledHandlerSource;
    FFTPSServer.setOnCommandUnhandled(commandUnhandledHandler);
    TSBFTPSServerSiteCommandEvent siteCommandHandlerSource;
    TSBFTPSServerSiteCommandEvent siteCommandHandler = siteCommandHandlerSource = new TSBFTPSServerSiteCommandEvent(this, "handleFTPSServerSiteCommand", new Class[]{ TObject.class, String.class, TSBInteger.class, TSBString.class});
    TSBFTPSServerSiteCommandEvent siteCommandHandlerCast = (TSBFTPSServerSiteCommandEvent) siteCommandHandlerSource;
    FFTPSServer.setOnSiteCommand(siteCommandHandler);
    TSBFTPSServerCertificateValidateEvent certificateValidateHandlerSource;
    // The certificate-validate signature uses the primitive boolean.class, not TSBBoolean. The
    // handler's parameter must be a primitive boolean for the lookup to match.
    TSBFTPSServerCertificateValidateEvent certificateValidateHandler = certificateValidateHandlerSource = new TSBFTPSServerCertificateValidateEvent(this, "handleFTPSServerCertificateValidate", new Class[]{ TObject.class, TElX509Certificate.class, boolean.class, TElX509CertificateValidateResult.class});
    TSBFTPSServerCertificateValidateEvent certificateValidateHandlerCast = (TSBFTPSServerCertificateValidateEvent) certificateValidateHandlerSource;
    FFTPSServer.setOnCertificateValidate(certificateValidateHandler);
    TSBSSLRemoteSignEvent remoteSignHandlerSource;
    // Remote sign and remote decrypt have identical signatures: key material, a crypto object and
    // a byte array. Only the method name decides which operation a handler receives.
    TSBSSLRemoteSignEvent remoteSignHandler = remoteSignHandlerSource = new TSBSSLRemoteSignEvent(this, "handleFTPSServerRemoteSign", new Class[]{ TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class});
    TSBSSLRemoteSignEvent remoteSignHandlerCast = (TSBSSLRemoteSignEvent) remoteSignHandlerSource;
    FFTPSServer.setOnRemoteSign(remoteSignHandler);
    TSBSSLRemoteDecryptEvent remoteDecryptHandlerSource;
    TSBSSLRemoteDecryptEvent remoteDecryptHandler = remoteDecryptHandlerSource = new TSBSSLRemoteDecryptEvent(this, "handleFTPSServerRemoteDecrypt", new Class[]{ TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class});
    TSBSSLRemoteDecryptEvent remoteDecryptHandlerCast = (TSBSSLRemoteDecryptEvent) remoteDecryptHandlerSource;
    FFTPSServer.setOnRemoteDecrypt(remoteDecryptHandler);
  }
}
