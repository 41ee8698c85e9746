package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSocket;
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

// Session thread of the simple FTPS server: holds the session's event handlers and state,
// and attaches its handlers to the FTPS server object.
public class TElSimpleFTPSServerSessionThread extends TElThread {
	protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt;
	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived;
	protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed;
	protected TSBFTPSServerTransferProgressEvent FOnTransferProgress;
	protected TSBFTPSServerSiteCommandEvent FOnSiteCommand;
	protected TNotifyEvent FOnClose;
	protected TSBFTPSServerFileAllocateEvent FOnFileAllocate;
	protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory;
	protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory;
	protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory;
	protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList;
	protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo;
	protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve;
	protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore;
	protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile;
	protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename;
	protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory;
	protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory;
	protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory;
	protected TSBFTPSServerFileListEvent FOnFileList;
	protected TSBFTPSServerFileListItemEvent FOnFileListItem;
	protected TSBFTPSServerFileListCloseEvent FOnFileListClose;
	protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo;
	protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve;
	protected TSBFTPSServerFileStoreEvent FOnFileStore;
	protected TSBFTPSServerReadFileEvent FOnReadFile;
	protected TSBFTPSServerWriteFileEvent FOnWriteFile;
	protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted;
	protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult;
	protected TSBFTPSServerRemoveFileEvent FOnRemoveFile;
	protected TSBFTPSServerFileRenameEvent FOnFileRename;
	protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult;
	protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult;
	protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult;
	protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult;
	/**
	 * Constructs a new TElSimpleFTPSServerSessionThread object.
	 * 
	 * @param socket The socket to use for communications.
	 * @param server The server to attach to.
	 */
	
	public TElSimpleFTPSServerSessionThread(TElSocket socket, TElSimpleFTPSServer server) throws ClassNotFoundException {
		super(true);
		// Each handler field gets an object here so that the empty-copy block below has an
		// existing target to copy into.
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
		// This must come before the server object is created further down, since both the creation
		// call and the security options are taken from the owner.
		FOwner = server;
		// These are the default timeouts. The session value of 360000 is 72 times the socket value
		// of 5000 and 18 times the handshake value of 20000.
		FSessionTimeout = 360000;
		FSocketTimeout = 5000;
		FHandshakeTimeout = 20000;
		// The socket must be non-null, because its address and port are read below. The server
		// argument may be null; the server-object creation handles that case.
		FSocket = socket;
		FIncomingSpeedLimit = 0;
		FOutgoingSpeedLimit = 0;
		FDataPortRangeFrom = 0;
		FDataPortRangeTo = 0;
		FAutoAdjustPortAddress = false;
		FAllowAnonymous = false;
		FAnonymousLogin = false;
		// The data connection target defaults to the client's own address, taken from the control
		// socket.
		FDataAddress = socket.getRemoteIPAddress();
		FListenAddress = "";
		FPassiveModeAddress = "";
		// 20 is the standard FTP data port.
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
		// The command spool starts as a zero-length array rather than null.
		FCmdSpool = new byte[0];
		// The data spool is sized once to 66560 bytes, which is 65 × 1024, or 64 KiB plus 1 KiB.
		// FDataSpoolLen, not the array length, says how much of it currently holds data.
		FDataSpool = (byte[]) system.fpc_setlength_dynarr_generic(FDataSpool, new byte[66560], false, true);
		FDataSpoolLen = 0;
		FCloseDataConnection = false;
		// The adapter starts null and the release flag false, so at construction there is nothing
		// for the session to release.
		FFileSystemAdapter = null;
		FReleaseFileSystemAdapter = false;
		// FRemoteAddress and FRemotePort record the control-connection peer. FDataAddress starts
		// with the same address but is a separate field, so changing the data target leaves the
		// recorded peer as it was.
		FRemoteAddress = socket.getRemoteIPAddress();
		FRemotePort = socket.getPort();
		FControlChannelLog = "";
		FLocalBinding = new TElClientSocketBinding();
		// FOwner must already be set here. With an owner, the server object comes from
		// createServerObject. If that returns null, or there is no owner, a plain TElFTPSServer is
		// built below, so FFTPSServer is non-null for every handler assignment that follows.
		if (FOwner != null)
			FFTPSServer = FOwner.createServerObject();
		if (FFTPSServer == null)
			FFTPSServer = new TElFTPSServer();
		// Route the FTPS server object's events to this session's handlers
		{
			// Handlers are bound by method name and parameter list at runtime. Each Class array
			// must match the named method's parameters exactly, so renaming a handler method or
			// changing its signature breaks here when the constructor runs, not at compile time.
			TSBReceiveEvent handler =
					new TSBReceiveEvent(this, "handleFTPSServerCmdReceive", new Class[] {
							TObject.class, Class.forName("[B"), int.class,
							TSBInteger.class });
			FFTPSServer.setOnCmdReceive(handler);
		}
		{
			// Class.forName("[B") names the byte[] class. These lookups are why the constructor
			// declares ClassNotFoundException.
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
			// The working, make, remove and change directory requests and the file list request
			// all share this event type. Only the method name string tells them apart, so a copied
			// block with a stale name routes to the wrong handler without any error.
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
		// Security options are copied only when there is an owner. Without one, the server object
		// keeps the options it was built with.
		if (FOwner != null)
			FFTPSServer.setSecurityOptions(FOwner.getSecurityOptions());
		// Each session starts with its own empty store for the client certificate chain.
		FClientChain = new TElMemoryCertStorage();
	}
}
