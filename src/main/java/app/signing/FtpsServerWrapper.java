/*
 * Adapts an FTPS server component to an application listener. The constructor registers this
 * object for each server event it wires. Each callback copies the event's arguments into holders
 * the listener may change, then writes the answers back to the server. Result and action codes are
 * translated on the way out by mapResult and on the way back by mapOperation or mapAction. Data
 * moves through per-session caches: file chunks sit in dataBuffers, and file entries staged with
 * setCurrentFile and releaseClient sit in fileInfoCache until a list-item or file-info callback
 * reads them. Stored configuration reaches the server in start, and user-store changes reach a
 * running server through applyUserChange.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.FTPSServer.TElFTPSServerFileInfo;
import obnorix.FTPSServer.TElSimpleFTPSServer;
import obnorix.FTPSServer.TElSimpleFTPSServerSessionThread;
import obnorix.FTPSServer.TSBFTPSServerBeforeChangeDirectoryEvent;
import obnorix.FTPSServer.TSBFTPSServerBeforeFileListEvent;
import obnorix.FTPSServer.TSBFTPSServerBeforeFileRenameEvent;
import obnorix.FTPSServer.TSBFTPSServerBeforeFileRetrieveEvent;
import obnorix.FTPSServer.TSBFTPSServerBeforeFileStoreEvent;
import obnorix.FTPSServer.TSBFTPSServerBeforeMakeDirectoryEvent;
import obnorix.FTPSServer.TSBFTPSServerBeforeRemoveDirectoryEvent;
import obnorix.FTPSServer.TSBFTPSServerBeforeRemoveFileEvent;
import obnorix.FTPSServer.TSBFTPSServerBeforeRequestFileInfoEvent;
import obnorix.FTPSServer.TSBFTPSServerBeforeSendReplyEvent;
import obnorix.FTPSServer.TSBFTPSServerCertificateValidateEvent;
import obnorix.FTPSServer.TSBFTPSServerChangeDirectoryEvent;
import obnorix.FTPSServer.TSBFTPSServerChangeDirectoryResultEvent;
import obnorix.FTPSServer.TSBFTPSServerCommandProcessedEvent;
import obnorix.FTPSServer.TSBFTPSServerCommandReceivedEvent;
import obnorix.FTPSServer.TSBFTPSServerExceptionEvent;
import obnorix.FTPSServer.TSBFTPSServerFileListCloseEvent;
import obnorix.FTPSServer.TSBFTPSServerFileListEvent;
import obnorix.FTPSServer.TSBFTPSServerFileListItemEvent;
import obnorix.FTPSServer.TSBFTPSServerFileRenameEvent;
import obnorix.FTPSServer.TSBFTPSServerFileRenameResultEvent;
import obnorix.FTPSServer.TSBFTPSServerFileRetrieveEvent;
import obnorix.FTPSServer.TSBFTPSServerFileRetrieveResultEvent;
import obnorix.FTPSServer.TSBFTPSServerFileStoreEvent;
import obnorix.FTPSServer.TSBFTPSServerFileStoreResultEvent;
import obnorix.FTPSServer.TSBFTPSServerFileType;
import obnorix.FTPSServer.TSBFTPSServerMakeDirectoryEvent;
import obnorix.FTPSServer.TSBFTPSServerMakeDirectoryResultEvent;
import obnorix.FTPSServer.TSBFTPSServerReadFileEvent;
import obnorix.FTPSServer.TSBFTPSServerRemoveDirectoryEvent;
import obnorix.FTPSServer.TSBFTPSServerRemoveDirectoryResultEvent;
import obnorix.FTPSServer.TSBFTPSServerRemoveFileEvent;
import obnorix.FTPSServer.TSBFTPSServerRemoveFileResultEvent;
import obnorix.FTPSServer.TSBFTPSServerRequestFileInfoEvent;
import obnorix.FTPSServer.TSBFTPSServerRequestFileInfoResultEvent;
import obnorix.FTPSServer.TSBFTPSServerTransferCompletedEvent;
import obnorix.FTPSServer.TSBFTPSServerTransferCompletedResultEvent;
import obnorix.FTPSServer.TSBFTPSServerTransferProgressEvent;
import obnorix.FTPSServer.TSBFTPSServerWriteFileEvent;
import obnorix.FTPSServer.TSBSimpleFTPSServerAuthAttemptEvent;
import obnorix.FTPSServer.TSBSimpleFTPSServerBeforeNewConnectionEvent;
import obnorix.FTPSServer.TSBSimpleFTPSServerCloseConnectionEvent;
import obnorix.FTPSServer.TSBSimpleFTPSServerNewConnectionEvent;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TElSimpleSSLServerConnectionInfo;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSLServer.TSBSimpleSSLServerRemoteSignEvent;

/**
 * Implements one callback interface per server event, so the single instance can be handed to
 * every event wrapper. The base class supplies the named-setting lookup that readSetting and
 * applySetting fall back to, and the fireIntercept hook used by start.
 */
public class FtpsServerWrapper extends BaseSigner implements
  TSBTCPServerListeningStartedEvent.Callback,
  TSBTCPServerListeningStoppedEvent.Callback,
  TSBFTPSServerBeforeChangeDirectoryEvent.Callback,
  TSBFTPSServerBeforeFileListEvent.Callback,
  TSBFTPSServerBeforeFileRenameEvent.Callback,
  TSBFTPSServerBeforeFileRetrieveEvent.Callback,
  TSBFTPSServerBeforeFileStoreEvent.Callback,
  TSBFTPSServerBeforeMakeDirectoryEvent.Callback,
  TSBFTPSServerBeforeRemoveDirectoryEvent.Callback,
  TSBFTPSServerBeforeRemoveFileEvent.Callback,
  TSBFTPSServerBeforeRequestFileInfoEvent.Callback,
  TSBFTPSServerBeforeSendReplyEvent.Callback,
  TSBFTPSServerCertificateValidateEvent.Callback,
  TSBFTPSServerChangeDirectoryEvent.Callback,
  TSBFTPSServerChangeDirectoryResultEvent.Callback,
  TSBFTPSServerCommandProcessedEvent.Callback,
  TSBFTPSServerCommandReceivedEvent.Callback,
  TSBFTPSServerExceptionEvent.Callback,
  TSBFTPSServerFileListCloseEvent.Callback,
  TSBFTPSServerFileListEvent.Callback,
  TSBFTPSServerFileListItemEvent.Callback,
  TSBFTPSServerFileRenameEvent.Callback,
  TSBFTPSServerFileRenameResultEvent.Callback,
  TSBFTPSServerFileRetrieveEvent.Callback,
  TSBFTPSServerFileRetrieveResultEvent.Callback,
  TSBFTPSServerFileStoreEvent.Callback,
  TSBFTPSServerFileStoreResultEvent.Callback,
  TSBFTPSServerMakeDirectoryEvent.Callback,
  TSBFTPSServerMakeDirectoryResultEvent.Callback,
  TSBFTPSServerReadFileEvent.Callback,
  TSBFTPSServerRemoveDirectoryEvent.Callback,
  TSBFTPSServerRemoveDirectoryResultEvent.Callback,
  TSBFTPSServerRemoveFileEvent.Callback,
  TSBFTPSServerRemoveFileResultEvent.Callback,
  TSBFTPSServerRequestFileInfoEvent.Callback,
  TSBFTPSServerRequestFileInfoResultEvent.Callback,
  TSBFTPSServerTransferCompletedEvent.Callback,
  TSBFTPSServerTransferCompletedResultEvent.Callback,
  TSBFTPSServerTransferProgressEvent.Callback,
  TSBFTPSServerWriteFileEvent.Callback,
  TSBSimpleFTPSServerAuthAttemptEvent.Callback,
  TSBSimpleFTPSServerBeforeNewConnectionEvent.Callback,
  TSBSimpleFTPSServerCloseConnectionEvent.Callback,
  TSBSimpleFTPSServerNewConnectionEvent.Callback,
  TSBSimpleSSLServerRemoteDecryptEvent.Callback,
  TSBSimpleSSLServerRemoteSignEvent.Callback
{

	// Built from users on each start and handed to the server. It is discarded by stop, or by a
	// start that fails.
	protected TElMemoryCertStorage certStorage;

	// Null when the constructor's listener is not an FtpServerEventListener. Nearly every callback
	// checks it first and then leaves the server's values unchanged.
	protected FtpServerEventListener eventListener;

	protected TElSimpleFTPSServer ftpsServer;

	// Internal list that setActiveUsers copies into. start loads its certificates into
	// certStorage.
	protected CertificateWrapperList users;

	// Either users or null, because setActiveUsers never keeps the caller's list itself.
	protected CertificateWrapperList activeUsers;

	// Rejects duplicate names and has an adapter over this wrapper attached as its item listener.
	// start copies every account from it into the server's user table.
	protected UserList userStore;

	// Either userStore or null, following the same rule as activeUsers.
	protected UserList activeUserStore;

	// Holds at most the six flags 1 through 0x20 and is copied into the server of each new
	// session.
	protected int securityOptions;

	// Read only by start, for speed limits above zero and the IPv6 flag.
	protected ConnectionOptions transferSettings;

	// Configures the TLS side of the server in start. Its TLS mode then adjusts flag 2 of the
	// server's security options and implicit TLS.
	protected ServerConfigurator sslSettings;

	// Per-session byte chunks keyed by session id and an empty name, shared between the read and
	// write callbacks and storeBuffer and getBuffer.
	protected EntryCache dataBuffers;

	// Staged file records keyed by session id. releaseClient stores them, and the list-item or
	// file-info callback removes them after each call.
	protected FileCache fileInfoCache;

	// Record the listener stages before calling releaseClient. setCurrentFile replaces it with a
	// fresh copy.
	protected TransferRecord currentFile;

	// When its flags equal 2, start routes TLS private-key operations to the remote sign and
	// decrypt callbacks.
	protected FileEntry sslOptions;
	// Passed to the server's socket settings in start.
	protected boolean dualStack;
	// 0 turns client certificates off, 1 requests one, and any other value requires one (see
	// start). applySetting stores it as given.
	protected int clientAuthMode;
	// Kept at 0 or 1. A value of 1 makes updateConnectionInfo describe the data channel; 0 means
	// the control channel.
	protected int activeChannelMode;
	// Created once in the constructor and kept by the server for every start.
	protected TElSessionPool sessionPool;

	// Snapshot replaced on each updateConnectionInfo call; null until the first call.
	protected SessionInfo currentConnection;

	// Peer certificates of the session last queried by updateConnectionInfo, cleared and refilled
	// on each call.
	protected CertificateWrapperList clientCertificates;

	// Wires the events before any other setup, so no event arrives unhandled once the server
	// starts. Remote sign and decrypt are not wired here; only start attaches them.
	public FtpsServerWrapper(Object listener, Object param)
	{
		super(listener, param);
		if (listener instanceof FtpServerEventListener)
			eventListener = (FtpServerEventListener)listener;
		ftpsServer = new obnorix.FTPSServer.TElSimpleFTPSServer();
        // Set FTPSServerWrapper as the event callback for the ElSimpleFTPSServer component.
        // All FTPS server events (listed below) will be received by the events defined below:
        ftpsServer.setOnBeforeNewConnection(new TSBSimpleFTPSServerBeforeNewConnectionEvent(this));
        ftpsServer.setOnNewConnection(new TSBSimpleFTPSServerNewConnectionEvent(this));
        ftpsServer.setOnAuthAttempt(new TSBSimpleFTPSServerAuthAttemptEvent(this));
        ftpsServer.setOnCommandReceived(new TSBFTPSServerCommandReceivedEvent(this));
        ftpsServer.setOnCommandProcessed(new TSBFTPSServerCommandProcessedEvent(this));
        ftpsServer.setOnBeforeSendReply(new TSBFTPSServerBeforeSendReplyEvent(this));
        ftpsServer.setOnCloseConnection(new TSBSimpleFTPSServerCloseConnectionEvent(this));
        ftpsServer.setOnSessionException(new TSBFTPSServerExceptionEvent(this));
        ftpsServer.setOnBeforeMakeDirectory(new TSBFTPSServerBeforeMakeDirectoryEvent(this));
        ftpsServer.setOnBeforeRemoveDirectory(new TSBFTPSServerBeforeRemoveDirectoryEvent(this));
        ftpsServer.setOnBeforeChangeDirectory(new TSBFTPSServerBeforeChangeDirectoryEvent(this));
        ftpsServer.setOnBeforeFileList(new TSBFTPSServerBeforeFileListEvent(this));
        ftpsServer.setOnBeforeRequestFileInfo(new TSBFTPSServerBeforeRequestFileInfoEvent(this));
        ftpsServer.setOnBeforeFileRetrieve(new TSBFTPSServerBeforeFileRetrieveEvent(this));
        ftpsServer.setOnBeforeFileStore(new TSBFTPSServerBeforeFileStoreEvent(this));
        ftpsServer.setOnBeforeRemoveFile(new TSBFTPSServerBeforeRemoveFileEvent(this));
        ftpsServer.setOnBeforeFileRename(new TSBFTPSServerBeforeFileRenameEvent(this));
        ftpsServer.setOnMakeDirectory(new TSBFTPSServerMakeDirectoryEvent(this));
        ftpsServer.setOnRemoveDirectory(new TSBFTPSServerRemoveDirectoryEvent(this));
        ftpsServer.setOnChangeDirectory(new TSBFTPSServerChangeDirectoryEvent(this));
        ftpsServer.setOnFileList(new TSBFTPSServerFileListEvent(this));
        ftpsServer.setOnFileListItem(new TSBFTPSServerFileListItemEvent(this));
        ftpsServer.setOnFileListClose(new TSBFTPSServerFileListCloseEvent(this));
        ftpsServer.setOnRequestFileInfo(new TSBFTPSServerRequestFileInfoEvent(this));
        ftpsServer.setOnFileRetrieve(new TSBFTPSServerFileRetrieveEvent(this));
        ftpsServer.setOnFileStore(new TSBFTPSServerFileStoreEvent(this));
        ftpsServer.setOnReadFile(new TSBFTPSServerReadFileEvent(this));
        ftpsServer.setOnWriteFile(new TSBFTPSServerWriteFileEvent(this));
        ftpsServer.setOnTransferProgress(new TSBFTPSServerTransferProgressEvent(this));
        ftpsServer.setOnTransferCompleted(new TSBFTPSServerTransferCompletedEvent(this));
        ftpsServer.setOnRemoveFile(new TSBFTPSServerRemoveFileEvent(this));
        ftpsServer.setOnFileRename(new TSBFTPSServerFileRenameEvent(this));
        ftpsServer.setOnMakeDirectoryResult(new TSBFTPSServerMakeDirectoryResultEvent(this));
        ftpsServer.setOnRemoveDirectoryResult(new TSBFTPSServerRemoveDirectoryResultEvent(this));
        ftpsServer.setOnChangeDirectoryResult(new TSBFTPSServerChangeDirectoryResultEvent(this));
        ftpsServer.setOnRequestFileInfoResult(new TSBFTPSServerRequestFileInfoResultEvent(this));
        ftpsServer.setOnFileRetrieveResult(new TSBFTPSServerFileRetrieveResultEvent(this));
        ftpsServer.setOnFileStoreResult(new TSBFTPSServerFileStoreResultEvent(this));
        ftpsServer.setOnTransferCompletedResult(new TSBFTPSServerTransferCompletedResultEvent(this));
        ftpsServer.setOnRemoveFileResult(new TSBFTPSServerRemoveFileResultEvent(this));
        ftpsServer.setOnFileRenameResult(new TSBFTPSServerFileRenameResultEvent(this));
        ftpsServer.setOnCertificateValidate(new TSBFTPSServerCertificateValidateEvent(this));
        ftpsServer.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
        ftpsServer.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));
        // The pool is given to the server once and kept for its lifetime.
        sessionPool = new TElSessionPool();
        ftpsServer.setSessionPool(sessionPool);
        // users and activeUsers start as the same empty list, which the identity check in
        // setActiveUsers relies on.
        users = new CertificateWrapperList();

        activeUsers = users;
        userStore = new UserList();
        // Duplicate account names are refused before they can reach the server's user table.
        userStore.setCheckDuplicateNames(true);

        userStore.addListener(new ItemEventAdapter(this));
        activeUserStore = userStore;
        // 63 sets all six flags that setSecurityOptions accepts.
        securityOptions = 63;
        transferSettings = new ConnectionOptions();
        sslSettings = new ServerConfigurator();
        dataBuffers = new EntryCache();
        fileInfoCache = new FileCache();
        sslOptions = new FileEntry();

        clientCertificates = new CertificateWrapperList();
        // Defaults: no connection snapshot, no dual stack, no client certificates, and the control
        // channel for connection queries.
        currentConnection = null;
        this.dualStack = false;
        this.clientAuthMode = 0;
        this.activeChannelMode = 0;
        Registry.getInstance().initialize();
	}

	// Keeps codes 2 and 3, folds 0 (success) and 1 into 1 and any other error code into 5.
	protected int mapResult(int result)
	{
		if (result == 2)
			return 2;
		if (result == 3)
			return 3;
		return (result == 0 || result == 1) ? 1 : 5;
	}

	// Shared value converter for the named settings. Its protected constructor leaves INSTANCE as
	// the one object this file uses.
	public static class OptionParser extends BaseSigner.ValueConverter
	{
		public static final FtpsServerWrapper.OptionParser INSTANCE = new FtpsServerWrapper.OptionParser();

		protected OptionParser()
		{

		}
	}

	// Keeps 2 and 3, turns 1 (ostOk) back into 0 (success) and every other value into 1, applied
	// to the listener's reply before it goes back to the server.
	protected int mapOperation(int operation)
	{
		if (operation == 1)
			return 0;
		if (operation == 2)
			return 2;
		if (operation == 3)
			return 3;
		// Round trip example: the server sends 0, mapResult makes it 1, and an unchanged listener
		// answer of 1 returns as 0. A server value of 7 goes out as 5 and returns as 1.
		return 1;
	}

	// For the before-events, whose codes are actions (fraAuto 1, fraCustom 2, fraAbort 3): keeps
	// 2 and 3 and folds every other value into 1, applied to the listener's answer.
	protected int mapAction(int action)
	{
		if (action == 2 || action == 3)
			return action;
		return 1;
	}

	// Any sender that is not a session thread gets -1, so all such senders share the same cache
	// key.
	protected long sessionIdOf(org.freepascal.rtl.TObject session)
	{
		return session instanceof obnorix.FTPSServer.TElSimpleFTPSServerSessionThread ? ((obnorix.FTPSServer.TElSimpleFTPSServerSessionThread)session).getSessionId() : -1;
	}

	// Drops a client by session id. When the server is stopped it returns silently; any failure is
	// rethrown with the message Disconnect failed.
	public void disconnect(long sessionId, boolean immediate)
	{
		if (!ftpsServer.getActive())
			return;
		try
		{
			ftpsServer.dropClient(sessionId, immediate);
		}
		catch (Exception e)
		{
			StreamUtils.throwWithMessage(e, "Disconnect failed");
		}
	}

	// Stages a chunk for the read callback of session id. That callback removes the chunk after
	// one use, so a chunk must be stored anew during each read event.
	public void storeBuffer(long id, byte[] value)
	{
		dataBuffers.putBytes(id, "", value);
	}

	// Copies value into the internal list instead of keeping it. Passing the list already active
	// does nothing; passing null empties the list and leaves no active list.
	public void setActiveUsers(CertificateWrapperList value)
	{
		if (value != activeUsers)
		{
			if (value != null)
			{
				users.copyFrom(value);
				activeUsers = users;
			}
			else
			{
				users.clear();
				activeUsers = null;
			}
		}
	}

	// Discards the previous record and keeps a fresh copy of value, or nothing for null. Later
	// changes to the caller's record are therefore not seen here.
	public void setCurrentFile(TransferRecord value)
	{
		CoreUtils.ignore(currentFile);
		currentFile = null;
		if (value != null)
		{
			currentFile = new TransferRecord();
		currentFile.copyFrom(value);
		}
	}

	// Name and size go across unchanged, the kind picks the entry type, and the date text is
	// parsed into the creation date.
	protected void fillFileInfo(TransferRecord src, TElFTPSServerFileInfo dest)
	{
		dest.setName(src.getName());
		dest.setSize(src.getSize());
		switch (src.getKind())
		{
			case 1:
			case 6:
			{
				dest.setFileType(TSBFTPSServerFileType.fstDirectory);
				break;
			}
			case 5:
			{
				dest.setFileType(TSBFTPSServerFileType.fstCurrentDirectory);
				break;
			}
			default:
			{
				dest.setFileType(TSBFTPSServerFileType.fstFile);
				break;
			}
		}
		dest.setCreationDate(CoreUtils.parseDate(src.getDateText()));
		dest.setIncludedAttributes(23);
	}

	// Same copy-in rule as setActiveUsers: the store the server reads from is never replaced, only
	// refilled or cleared.
	public void setActiveUserStore(UserList value)
	{
		if (value != activeUserStore)
		{
			if (value != null)
			{
				userStore.copyFrom(value);
				activeUserStore = userStore;
			}
			else
			{
				userStore.clear();
				activeUserStore = null;
			}
		}
	}

	// Mirrors one userStore change into the running server's user table. With the server stopped
	// nothing happens, since start copies the whole store anyway.
	protected void applyUserChange(Object sender, int index, String name, int operation)
	{
		if (ftpsServer == null || !ftpsServer.getActive())
			return;
		// Operation 0 skips this block and resyncs the whole table below.
		if (operation != 0)
		{
			// Operation 1 is an insert and goes on to the positional insert that follows the
			// chain.
			if (operation == 1)
				;
			else
			if (operation == 2)
			{
				// Operation 2 deletes by name, so the index is not needed.
				ftpsServer.getUsers().deleteUser(name);
				return;
			}
			else
			if (operation == 3)
			{
				// Operation 3 looks the index up again by name, so the passed index plays no part.
				// The account at that index replaces the server's entry.
				index = userStore.indexOfUser(name);
				ftpsServer.getUsers().updateUniversalUser(index, userStore.getUser(index).getAccount());
				return;
			}
			else
			if (operation == 0)
			{
			}
			else
			if (operation == 1)
			{
			}
			else
			if (operation == 2)
			{
				ftpsServer.getUsers().deleteUser(name);
				return;
			}
			else
			if (operation == 3)
			{
				index = userStore.indexOfUser(name);
				ftpsServer.getUsers().updateUniversalUser(index, userStore.getUser(index).getAccount());
				return;
			}
			else
				return;
			// An index inside the server's table inserts there, and an index at or past its end
			// appends. Example: with 3 server users, index 3 appends and index 1 inserts at
			// position 1.
			if (index < ftpsServer.getUsers().getCount())
			{
				ftpsServer.getUsers().insertUniversalUser(index, userStore.getUser(index).getAccount());
				return;
			}
			ftpsServer.getUsers().addUniversalUser(userStore.getUser(index).getAccount());
			return;
		}
		// Clears first so no stale or duplicate accounts remain, then adds every store account in
		// store order.
		ftpsServer.getUsers().clear();
		final int limit = userStore.count();
		for (int i = 0; i <= limit - 1; i++)
			ftpsServer.getUsers().addUniversalUser(userStore.getUser(i).getAccount());
	}

	public void setHost(String host)
	{
		ftpsServer.setHost(host);
	}

	public void setReadOnly(boolean value)
	{
		ftpsServer.setReadOnly(value);
	}

	public boolean isActive()
	{
		return ftpsServer.getActive();
	}

	// Returns the chunk the write callback staged for session id. That chunk exists only while the
	// callback's listener call runs.
	public byte[] getBuffer(long id)
	{
		return dataBuffers.getBytes(id, "");
	}

	public CertificateWrapperList getActiveUsers()
	{
		return activeUsers;
	}

	public void setHandshakeTimeout(int value)
	{
		ftpsServer.setHandshakeTimeout(value);
	}

	// Keeps only the flags 1 through 0x20 of value, so 0xFF is stored as 63 and 64 as 0. The
	// result reaches the server only when each new connection arrives.
	public void setSecurityOptions(int value)
	{
		{
			int intValue = 0;
			if ((value & 1) != 0)
				intValue |= 1;
			if ((value & 2) != 0)
				intValue |= 2;
			if ((value & 4) != 0)
				intValue |= 4;
			if ((value & 8) != 0)
				intValue |= 8;
			if ((value & 0x10) != 0)
				intValue |= 0x10;
			if ((value & 0x20) != 0)
				intValue |= 0x20;
			securityOptions = intValue;
		}
	}

	public int getHandshakeTimeout()
	{
		return ftpsServer.getHandshakeTimeout();
	}

	public boolean isReadOnly()
	{
		return ftpsServer.getReadOnly();
	}

	// Files the staged currentFile under session id for the pending list-item or file-info
	// callback. Call it after setCurrentFile, during that callback.
	public void releaseClient(long id)
	{
		fileInfoCache.store(id, currentFile);
	}

	public void setAllowAnonymous(boolean value)
	{
		ftpsServer.setAllowAnonymous(value);
	}

	// Lets code in this package apply a user-store change under the same rules as applyUserChange.
	void forwardUserChange(Object sender, int index, String name, int operation)
	{
		this.applyUserChange(sender, index, name, operation);
	}

	// Answers this wrapper's own setting names without regard to case and leaves all other names
	// to the base class.
	@Override
	protected String readSetting(String setting)
	{
		if (CoreUtils.equalsIgnoreCaseNullable(setting, "SecurityOptions"))
			return OptionParser.INSTANCE.formatInt(getSecurityOptions());
		if (CoreUtils.equalsIgnoreCaseNullable(setting, "DualStack"))
			return OptionParser.INSTANCE.formatBoolean(this.dualStack);
		if (CoreUtils.equalsIgnoreCaseNullable(setting, "ClientAuth"))
			return OptionParser.INSTANCE.formatInt(this.clientAuthMode);
		if (CoreUtils.equalsIgnoreCaseNullable(setting, "ActiveChannel"))
			return OptionParser.INSTANCE.formatInt(this.activeChannelMode);
		// RefreshUsers reports whether the user store is currently notifying.
		if (CoreUtils.equalsIgnoreCaseNullable(setting, "RefreshUsers"))
			return OptionParser.INSTANCE.formatBoolean(userStore.isNotifying());
		if (SBStrUtils.stringStartsWith(setting, "MessageTable[", true))
			return OptionParser.INSTANCE.asIs(getMessageText(setting));
		// The trimmed text between the brackets is a transfer id; a non-number becomes -1 before
		// the server is asked for that log. Example: ControlChannelLog[ 12 ] asks for log 12.
		if (SBStrUtils.stringStartsWith(setting, "ControlChannelLog[", true))
		{
			int j = SBStrUtils.stringIndexOf(setting, '[');
			long transferID = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(setting, j + 1, (setting != null ? setting.length() : 0) - j - 1)), -1);
			return OptionParser.INSTANCE.asIs(ftpsServer.getControlChannelLog(transferID));
		}

		return super.readSetting(setting);
	}

	// Handles keys of the form MessageTable[code] or MessageTable[code,params]. Keys without that
	// prefix, or calls made with no server, are ignored.
	public void setMessageTableEntry(String key, String value)
	{
		if (ftpsServer == null)
			return;
		if (!SBStrUtils.stringStartsWith(key, "MessageTable["))
			return;
		// Drops the prefix, then the closing bracket when present. For example,
		// MessageTable[250,x] leaves 250,x.
		String section = SBStrUtils.stringSubstring(key, 14);
		if (SBStrUtils.stringEndsWith(section, "]"))
			section = SBStrUtils.stringSubstring(section, 1, (section != null ? section.length() : 0) - 1);
		// When a comma is found, the text after it becomes the parameter string and the text
		// before it the code.
		int idx = SBStrUtils.stringIndexOf(section, ',');
		String parametersStr = "";
		if (idx >= 1)
		{
			parametersStr = SBStrUtils.stringSubstring(section, idx + 1);
			section = SBStrUtils.stringSubstring(section, 1, idx - 1);
		}
		// The word greeting selects the server's greeting instead of a numbered reply.
		if (SBStrUtils.stringEquals(section, "greeting"))
			ftpsServer.getMessageTable().setGreeting(value);
		else
		{
			// A code that does not parse raises Invalid command code instead of writing an entry
			// for -1.
			int messageCode = (int)CoreUtils.parseLongOrDefault(section, -1);
			if (messageCode == -1)
				CoreUtils.throwIntError(0x00100001, "Invalid command code");
			ftpsServer.getMessageTable().setMessage(messageCode, value, parametersStr);
		}
	}

	// Captures the details and peer certificates of one session for later reads through
	// getCurrentConnection and getClientCertificates. It does nothing while the server is stopped.
	public void updateConnectionInfo(long sessionId)
	{
		if (!ftpsServer.getActive())
			return;
		TElSimpleSSLServerConnectionInfo connection = new TElSimpleSSLServerConnectionInfo();
		try
		{
			TElMemoryCertStorage cstore = new TElMemoryCertStorage();
			try
			{
				// activeChannelMode picks which channel of the session is described: the data
				// channel for 1, the control channel otherwise.
				ftpsServer.getConnectionInfo(sessionId, activeChannelMode == 1, connection, cstore);
				if (currentConnection != null)
					CoreUtils.ignore(currentConnection);
				// The previous snapshot is discarded and replaced by one keyed on session id,
				// address and port.
				currentConnection = new SessionInfo(sessionId, connection.getAddress(), connection.getPort());
				currentConnection.setConnectionInfo(connection);
				// Cleared before refilling so certificates from an earlier session never mix in.
				// Each certificate is saved out as a buffer, so the temporary store can be
				// discarded below.
				clientCertificates.clear();
				final int limit = cstore.getCount();
				for (int i = 0; i <= limit - 1; i++)
				{
					byte[] certBody = cstore.getCertificate(i).saveToBuffer("", 1);
					CertificateWrapper crt = new CertificateWrapper(certBody,0, (certBody != null ? certBody.length : 0));
					clientCertificates.add(crt);
				}
			}
			finally
			{
				CoreUtils.ignore(cstore);
			}
		}
		finally
		{
			CoreUtils.ignore(connection);
		}
	}

	public void setSessionTimeout(int value)
	{
		ftpsServer.setSessionTimeout(value);
	}

	public void setRootDirectory(String dir)
	{
		ftpsServer.setRootDirectory(dir);
	}

	public int getSessionTimeout()
	{
		return ftpsServer.getSessionTimeout();
	}

	public boolean isAllowAnonymous()
	{
		return ftpsServer.getAllowAnonymous();
	}

	public void setUseUTF8(boolean value)
	{
		ftpsServer.setUseUTF8(value);
	}

	public void setImplicitSSL(boolean value)
	{
		ftpsServer.setImplicitSSL(value);
	}

	public boolean isImplicitSSL()
	{
		return ftpsServer.getImplicitSSL();
	}

	public boolean isUseUTF8()
	{
		return ftpsServer.getUseUTF8();
	}

	public void setDataHost(String value)
	{
		ftpsServer.setDataHost(value);
	}

	public String getHost()
	{
		return ftpsServer.getHost();
	}

	public void setPort(int port)
	{
		ftpsServer.setPort(port);
	}

	public int getPort()
	{
		return ftpsServer.getPort();
	}

	public void setPassiveModeHost(String value)
	{
		ftpsServer.setPassiveModeHost(value);
	}

	public String getDataHost()
	{
		return ftpsServer.getDataHost();
	}

	public void setDataPortRangeFrom(int value)
	{
		ftpsServer.setDataPortRangeFrom(value);
	}

	public String getRootDirectory()
	{
		return ftpsServer.getRootDirectory();
	}

	public int getDataPortRangeFrom()
	{
		return ftpsServer.getDataPortRangeFrom();
	}

	public String getPassiveModeHost()
	{
		return ftpsServer.getPassiveModeHost();
	}

	// Routes values through the setters, so SecurityOptions is masked and ActiveChannel coerced,
	// while ClientAuth and DualStack are stored as given. Unmatched names go to the base class.
	@Override
	protected void applySetting(String setting, String value)
	{
		// Each value is validated by the shared converter before use. A MessageTable key passes
		// its value as text to setMessageTableEntry.
		if (CoreUtils.equalsIgnoreCaseNullable(setting, "SecurityOptions"))
			setSecurityOptions(OptionParser.INSTANCE.validateInt(value));
		else
		if (CoreUtils.equalsIgnoreCaseNullable(setting, "DualStack"))
			this.dualStack = OptionParser.INSTANCE.validateBoolean(value);
		else
		if (CoreUtils.equalsIgnoreCaseNullable(setting, "ClientAuth"))
			this.clientAuthMode = OptionParser.INSTANCE.validateInt(value);
		else
		if (CoreUtils.equalsIgnoreCaseNullable(setting, "ActiveChannel"))
			setActiveChannel(OptionParser.INSTANCE.validateInt(value));
		else
		if (CoreUtils.equalsIgnoreCaseNullable(setting, "RefreshUsers"))
			setRefreshUsers(OptionParser.INSTANCE.validateBoolean(value));
		else
		if (SBStrUtils.stringStartsWith(setting, "MessageTable[", true))
			setMessageTableEntry(setting, OptionParser.INSTANCE.asText(value));
		else
			super.applySetting(setting, value);
	}

	// Any value other than 1 falls back to 0, so the mode stays 0 or 1.
	public void setActiveChannel(int value)
	{
		if (value == 1)
			this.activeChannelMode = 1;
		else
			this.activeChannelMode = 0;
	}

	// Turning notification on also triggers a full resync with operation 0, which only takes
	// effect while the server runs.
	public void setRefreshUsers(boolean value)
	{
		userStore.setNotifying(value);
		if (value)
			this.applyUserChange(userStore, -1, "", 0);
	}

	public void setDataPortRangeTo(int value)
	{
		ftpsServer.setDataPortRangeTo(value);
	}

	public int getDataPortRangeTo()
	{
		return ftpsServer.getDataPortRangeTo();
	}

	// Uses the same key parsing as setMessageTableEntry. It returns an empty string when there is
	// no server or no prefix, and raises Invalid command code for a code that does not parse.
	public String getMessageText(String key)
	{
		String message = "";
		if (ftpsServer == null)
			return "";
		if (!SBStrUtils.stringStartsWith(key, "MessageTable["))
			return "";
		String section = SBStrUtils.stringSubstring(key, 14);
		if (SBStrUtils.stringEndsWith(section, "]"))
			section = SBStrUtils.stringSubstring(section, 1, (section != null ? section.length() : 0) - 1);
		int idx = SBStrUtils.stringIndexOf(section, ',');
		String parametersStr = "";
		if (idx >= 1)
		{
			parametersStr = SBStrUtils.stringSubstring(section, idx + 1);
			section = SBStrUtils.stringSubstring(section, 1, idx - 1);
		}
		if (SBStrUtils.stringEquals(section, "greeting"))
			message = ftpsServer.getMessageTable().getGreeting();
		else
		{
			long messageCode = CoreUtils.parseLongOrDefault(section, -1);
			if (messageCode == -1)
				CoreUtils.throwIntError(0x00100001, "Invalid command code");
			message = ftpsServer.getMessageTable().getMessage((int)messageCode, parametersStr);
		}
		return message;
	}

	public UserList getActiveUserStore()
	{
		return activeUserStore;
	}

	public ConnectionOptions getTransferSettings()
	{
		return transferSettings;
	}

	public SslSettings getSslSettings()
	{
		return sslSettings;
	}

	public TransferRecord getCurrentFile()
	{
		return currentFile;
	}

	public int getSecurityOptions()
	{
		return securityOptions;
	}

	@Override
	public final void tsbSimpleFTPSServerAuthAttemptEventCallback(TObject sender, String userName, String password, TSBBoolean accept)
	{
		if (eventListener != null)
		{
			// The server's current accept flag is the listener's starting value, and whatever the
			// listener leaves is written back.
			boolean[] acceptRef = CoreUtils.toBoolRef(accept.value);
			eventListener.fireAuthAttempt(sessionIdOf(sender), userName, password, acceptRef);
			accept.value = CoreUtils.fromBoolRef(acceptRef);
		}
	}

	@Override
	public final void tsbSimpleFTPSServerBeforeNewConnectionEventCallback(TObject sender, String address, int port, TSBBoolean reject)
	{
		if (eventListener != null)
		{
			// the listener decides on acceptance, the server expects a rejection flag
			boolean[] acceptRef = CoreUtils.toBoolRef(!reject.value);
			eventListener.fireAccept(address, port, acceptRef);
			// Example: a server reject of false starts the listener at accept true; if the
			// listener answers false, reject becomes true.
			reject.value = !CoreUtils.fromBoolRef(acceptRef);
		}
	}

	@Override
	public final void tsbSimpleFTPSServerCloseConnectionEventCallback(TObject sender, TElSimpleFTPSServerSessionThread session)
	{
		FtpServerEventListener listener = eventListener;
		// Reports only the closed session's id; nothing is written back to the server.
		if (listener != null)
			listener.fireDisconnect(session.getSessionId());
	}

	@Override
	public final void tsbSimpleFTPSServerNewConnectionEventCallback(TObject sender, TElSimpleFTPSServerSessionThread session)
	{
		// Copies the wrapper's security flags into the new session's server before the listener
		// hears of the connection.
		session.getFTPSServer().setSecurityOptions(securityOptions);
		FtpServerEventListener listener = eventListener;
		if (listener != null)
			listener.fireConnect(session.getSessionId(), session.getSocket().getRemoteIPAddress(), session.getSocket().getPort());
	}

	@Override
	public byte[] tsbSimpleSSLServerRemoteDecryptEventCallback(TObject sender, long sessionId, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] data)
	{
		byte[] result;
		if (eventListener != null)
		{
			try
			{
				String dataText = CoreUtils.encodeBytes(data, 0, data != null ? data.length : 0);
				String params = crypto instanceof TElRSAPublicKeyCrypto ? "Scheme=PKCS1" : "";
				String[] output = CoreUtils.toStringRef("");
				eventListener.fireExternalSign(sessionId, "decrypt", "", params, dataText, output);
				result = CoreUtils.decodeBytes(CoreUtils.fromStringRef(output));
			}
			catch (Throwable e)
			{
				// Any failure, including an answer that cannot be decoded, yields an empty array,
				// while a missing listener yields null.
				result = SBUtils.emptyArray();
			}
		}
		else
			result = null;
		return result;
	}

	@Override
	public byte[] tsbSimpleSSLServerRemoteSignEventCallback(TObject sender, long sessionId, TElPublicKeyMaterial keyMaterial, TElPublicKeyCrypto crypto, byte[] data)
	{
		if (eventListener == null)
			return null;
		try
		{
			String dataText = CoreUtils.encodeBytes(data, 0, data != null ? data.length : 0);
			String hashAlgorithm;
			String params;
			// Without a crypto object, the hash name and the parameters stay empty.
			if (crypto == null)
			{
				hashAlgorithm = "";
				params = "";
			}
			else
			{
				hashAlgorithm = PgpCodeMapper.hashAlgorithmName(crypto.getHashAlgorithm());
				// The parameters start with InputIsHash=1 or InputIsHash=0, taken from the crypto
				// object's input-is-hash flag.
				if (crypto.getInputIsHash())
					params = "InputIsHash=1";
				else
					params = "InputIsHash=0";
				// RSA adds the scheme: SSL3; PSS with salt size, trailer field, MGF algorithm and
				// label; or PKCS1 for any other RSA type. Example: an RSA PKCS1 signer over a
				// digest gives InputIsHash=1;Scheme=PKCS1.
				if (crypto instanceof TElRSAPublicKeyCrypto)
				{
					TElRSAPublicKeyCrypto rsa = (TElRSAPublicKeyCrypto)crypto;
					if (rsa.getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktSSL3)
						params = params.concat(";Scheme=SSL3");
					else
					if (rsa.getCryptoType() != TSBRSAPublicKeyCryptoType.rsapktPSS)
						params = params.concat(";Scheme=PKCS1");
					else
					{
						params = params.concat(";Scheme=PSS;SaltSize=");
						String saltSize = CoreUtils.intToString(rsa.getSaltSize());
						// A null conversion leaves that key with an empty value, so the set of
						// keys stays fixed.
						if (saltSize != null)
							params = params.concat(saltSize);
						params = params.concat(";TrailerField=");
						String trailerField = CoreUtils.intToString(rsa.getTrailerField());
						if (trailerField != null)
							params = params.concat(trailerField);
						params = params.concat(";MGFAlgorithm=");
						String mgfAlgorithm = CoreUtils.intToString(rsa.getMGFAlgorithm());
						if (mgfAlgorithm != null)
							params = params.concat(mgfAlgorithm);
						params = params.concat(";StrLabel=");
						String label = rsa.getStrLabel();
						if (label != null)
							params = params.concat(label);
					}
				}
			}
			String[] output = CoreUtils.toStringRef("");
			// An empty operation name marks a signature request, as opposed to decrypt in the
			// callback above.
			eventListener.fireExternalSign(sessionId, "", hashAlgorithm, params, dataText, output);
			return CoreUtils.decodeBytes(CoreUtils.fromStringRef(output));
		}
		catch (Throwable e)
		{
			return SBUtils.emptyArray();
		}
	}

	@Override
	public final void tsbftpsServerBeforeChangeDirectoryEventCallback(TObject sender, String path, TSBInteger action)
	{
		if (eventListener != null)
		{
			// The server's action code is passed through mapResult and the listener's answer
			// through mapAction. Both keep 2 and 3 and mapAction turns every other value into 1, so
			// the listener can only choose among three actions.
			int[] actionRef = CoreUtils.toIntRef(mapResult(action.value));
			eventListener.fireBeforeChangeDirectory(sessionIdOf(sender), path, actionRef);
			action.value = mapAction(CoreUtils.fromIntRef(actionRef));
		}
	}

	@Override
	public final void tsbftpsServerBeforeFileListEventCallback(TObject sender, String path, TSBInteger action)
	{
		if (eventListener != null)
		{
			// Example: a server action of 1 goes out as 1. A listener answer of 7 comes back as 1,
			// and 3 comes back as 3.
			int[] actionRef = CoreUtils.toIntRef(mapResult(action.value));
			eventListener.fireBeforeFind(sessionIdOf(sender), path, actionRef);
			action.value = mapAction(CoreUtils.fromIntRef(actionRef));
		}
	}

	@Override
	public final void tsbftpsServerBeforeFileRenameEventCallback(TObject sender, String oldPath, String newPath, TSBInteger action)
	{
		if (eventListener != null)
		{
			int[] actionRef = CoreUtils.toIntRef(mapResult(action.value));
			// Both paths are offered to the listener; only the action is written back.
			eventListener.fireBeforeRenameFile(sessionIdOf(sender), oldPath, newPath, actionRef);
			action.value = mapAction(CoreUtils.fromIntRef(actionRef));
		}
	}

	@Override
	public final void tsbftpsServerBeforeFileRetrieveEventCallback(TObject sender, String path, long restartAt, TSBInteger action)
	{
		if (eventListener != null)
		{
			int[] actionRef = CoreUtils.toIntRef(mapResult(action.value));
			// restartAt is passed along for the listener; only the action returns.
			eventListener.fireBeforeDownloadFile(sessionIdOf(sender), path, restartAt, actionRef);
			action.value = mapAction(CoreUtils.fromIntRef(actionRef));
		}
	}

	@Override
	public final void tsbftpsServerBeforeFileStoreEventCallback(TObject sender, String path, long restartAt, boolean append, TSBInteger action)
	{
		if (eventListener != null)
		{
			int[] actionRef = CoreUtils.toIntRef(mapResult(action.value));
			// restartAt and the append flag are passed along; only the action returns.
			eventListener.fireBeforeUploadFile(sessionIdOf(sender), path, restartAt, append, actionRef);
			action.value = mapAction(CoreUtils.fromIntRef(actionRef));
		}
	}

	@Override
	public final void tsbftpsServerBeforeMakeDirectoryEventCallback(TObject sender, String path, TSBInteger action)
	{
		if (eventListener != null)
		{
			int[] actionRef = CoreUtils.toIntRef(mapResult(action.value));
			eventListener.fireBeforeCreateDirectory(sessionIdOf(sender), path, actionRef);
			action.value = mapAction(CoreUtils.fromIntRef(actionRef));
		}
	}

	@Override
	public final void tsbftpsServerBeforeRemoveDirectoryEventCallback(TObject sender, String path, TSBInteger action)
	{
		if (eventListener != null)
		{
			int[] actionRef = CoreUtils.toIntRef(mapResult(action.value));
			eventListener.fireBeforeRemoveDirectory(sessionIdOf(sender), path, actionRef);
			action.value = mapAction(CoreUtils.fromIntRef(actionRef));
		}
	}

	@Override
	public final void tsbftpsServerBeforeRemoveFileEventCallback(TObject sender, String path, TSBInteger action)
	{
		if (eventListener != null)
		{
			int[] actionRef = CoreUtils.toIntRef(mapResult(action.value));
			eventListener.fireBeforeRemoveFile(sessionIdOf(sender), path, actionRef);
			action.value = mapAction(CoreUtils.fromIntRef(actionRef));
		}
	}

	@Override
	public final void tsbftpsServerBeforeRequestFileInfoEventCallback(TObject sender, String path, TSBInteger action)
	{
		if (eventListener != null)
		{
			int[] actionRef = CoreUtils.toIntRef(mapResult(action.value));
			eventListener.fireBeforeRequestAttributes(sessionIdOf(sender), path, actionRef);
			action.value = mapAction(CoreUtils.fromIntRef(actionRef));
		}
	}

	@Override
	public final void tsbftpsServerBeforeSendReplyEventCallback(TObject sender, TSBInteger code, TSBString reply, String command)
	{
		if (eventListener != null)
		{
			int[] codeRef = CoreUtils.toIntRef(code.value);
			String[] replyRef = CoreUtils.toStringRef(reply.value);
			eventListener.fireBeforeSendReply(sessionIdOf(sender), codeRef, replyRef, command);
			code.value = CoreUtils.fromIntRef(codeRef);
			reply.value = CoreUtils.fromStringRef(replyRef);
		}
	}

	@Override
	public final void tsbftpsServerCertificateValidateEventCallback(TObject sender, TElX509Certificate certificate, boolean dataChannel, TElX509CertificateValidateResult result)
	{
		TSBCertificateValidity validity;
		// only the first certificate of the chain is passed to the listener
		if (certificate.getChain() == null || certificate.getChain().getCertificate(0).equals(certificate))
		{
			// With no listener the flag stays false, so the first certificate is rejected.
			boolean[] acceptRef = CoreUtils.toBoolRef(false);
			FtpServerEventListener listener = eventListener;
			if (listener != null)
			{
				// The mode is switched only for the listener call, so an updateConnectionInfo made
				// from it describes the channel being validated. The saved value is restored
				// afterward.
				int savedChannelMode = this.activeChannelMode;
				if (dataChannel)
					this.activeChannelMode = 1;
				else
					this.activeChannelMode = 0;
				listener.fireTLSCertValidate(sessionIdOf(sender), acceptRef);
				this.activeChannelMode = savedChannelMode;
			}
			if (!CoreUtils.fromBoolRef(acceptRef))
				validity = TSBCertificateValidity.cvInvalid;
			else
				validity = TSBCertificateValidity.cvOk;
		}
		else
			validity = TSBCertificateValidity.cvOk;
		result.Validity = validity;
	}

	@Override
	public final void tsbftpsServerChangeDirectoryEventCallback(TObject sender, TSBString path, TSBInteger operationResult)
	{
		// The listener may redirect the path as well as set the result; both are written back.
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			String[] pathRef = CoreUtils.toStringRef(path.value);
			eventListener.fireChangeDirectory(sessionIdOf(sender), pathRef, resultRef);
			// Example: with the server passing 0 and the listener answering 1, the server receives
			// 0; an answer of 5 comes back as 1.
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
			path.value = CoreUtils.fromStringRef(pathRef);
		}
	}

	@Override
	public final void tsbftpsServerChangeDirectoryResultEventCallback(TObject sender, String path, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireAfterChangeDirectory(sessionIdOf(sender), path, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerCommandProcessedEventCallback(TObject sender, String command, int replyCode)
	{
		if (eventListener != null)
		{
			// The directory comes from the session when the sender is one, and is empty otherwise.
			String currentDirectory = sender instanceof TElSimpleFTPSServerSessionThread ? ((TElSimpleFTPSServerSessionThread)sender).getCurrentDirectory() : "";
			eventListener.fireCommandProcessed(sessionIdOf(sender), currentDirectory, command, replyCode);
		}
	}

	@Override
	public final void tsbftpsServerCommandReceivedEventCallback(TObject sender, String command, String parameters, TSBBoolean ignore)
	{
		if (eventListener != null)
		{
			// The ignore flag starts at the server's value, and the listener's choice is written
			// back.
			boolean[] ignoreRef = CoreUtils.toBoolRef(ignore.value);
			eventListener.fireCommandReceived(sessionIdOf(sender), command, parameters, ignoreRef);
			ignore.value = CoreUtils.fromBoolRef(ignoreRef);
		}
	}

	@Override
	public final void tsbftpsServerExceptionEventCallback(TObject sender, Exception e)
	{
		FtpServerEventListener listener = eventListener;
		// Reports with code 0 and the exception's message; the session is not identified.
		if (listener != null)
			listener.fireError(0, e.getMessage());
	}

	@Override
	public final void tsbftpsServerFileListCloseEventCallback(TObject sender, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireFindClose(sessionIdOf(sender), resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerFileListEventCallback(TObject sender, TSBString path, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			// The listener may replace the listing path along with the result.
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			String[] pathRef = CoreUtils.toStringRef(path.value);
			eventListener.fireFindInit(sessionIdOf(sender), pathRef, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
			path.value = CoreUtils.fromStringRef(pathRef);
		}
	}

	@Override
	public final void tsbftpsServerFileListItemEventCallback(TObject sender, TElFTPSServerFileInfo info, TSBInteger operationResult)
	{
		// For each entry, the listener must stage a record with setCurrentFile and releaseClient
		// during fireFindNext; only a success answer reads it.
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			try
			{
				eventListener.fireFindNext(sessionIdOf(sender), resultRef);
				operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
				// A value of 0 here means the listener answered 1; any other answer skips the
				// cache.
				if (operationResult.value == 0)
				{
					TransferRecord entry = fileInfoCache.findRecord(sessionIdOf(sender));
					// A success with no staged record is turned into the fixed code 103511 instead
					// of sending an empty entry.
					if (entry != null)
						fillFileInfo(entry, info);
					else
						operationResult.value = 103511;
				}
			}
			finally
			{
				// The record is removed in every case, so it cannot be reused for the next entry
				// or another request on the same session.
				fileInfoCache.remove(sessionIdOf(sender));
			}
		}
	}

	@Override
	public final void tsbftpsServerFileRenameEventCallback(TObject sender, String oldPath, String newPath, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireRenameFile(sessionIdOf(sender), oldPath, newPath, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerFileRenameResultEventCallback(TObject sender, String oldPath, String newPath, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireAfterRenameFile(sessionIdOf(sender), oldPath, newPath, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerFileRetrieveEventCallback(TObject sender, String path, long restartAt, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireDownloadFile(sessionIdOf(sender), path, restartAt, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerFileRetrieveResultEventCallback(TObject sender, String path, TSBInteger operationResult)
	{
		// Neither reads nor changes the result. It announces the download start twice, as a
		// notification with details such as ConnectionID=7;Path=/a.txt and as a typed event.
		if (eventListener != null)
		{
			String sessionText = CoreUtils.longToString(sessionIdOf(sender));
			String details = sessionText != null ? "ConnectionID=".concat(sessionText) : "ConnectionID=";
			details = details.concat(";Path=");
			if (path != null)
				details = details.concat(path);
			eventListener.fireNotification("DownloadBegin", details);
			eventListener.fireDownloadBegin(sessionIdOf(sender), path);
		}
	}

	@Override
	public final void tsbftpsServerFileStoreEventCallback(TObject sender, String path, long restartAt, boolean append, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireUploadFile(sessionIdOf(sender), path, restartAt, append, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerFileStoreResultEventCallback(TObject sender, String path, TSBInteger operationResult)
	{
		// Same pattern as the retrieve result, announcing UploadBegin with the same details
		// format.
		if (eventListener != null)
		{
			String sessionText = CoreUtils.longToString(sessionIdOf(sender));
			String details = sessionText != null ? "ConnectionID=".concat(sessionText) : "ConnectionID=";
			details = details.concat(";Path=");
			if (path != null)
				details = details.concat(path);
			eventListener.fireNotification("UploadBegin", details);
			eventListener.fireUploadBegin(sessionIdOf(sender), path);
		}
	}

	@Override
	public final void tsbftpsServerMakeDirectoryEventCallback(TObject sender, TSBString path, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			// The listener may replace the new directory's path as well as set the result.
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			String[] pathRef = CoreUtils.toStringRef(path.value);
			eventListener.fireCreateDirectory(sessionIdOf(sender), pathRef, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
			path.value = CoreUtils.fromStringRef(pathRef);
		}
	}

	@Override
	public final void tsbftpsServerMakeDirectoryResultEventCallback(TObject sender, String path, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireAfterCreateDirectory(sessionIdOf(sender), path, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerReadFileEventCallback(TObject sender, byte[] buffer, int maxSize, TSBInteger readCount, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			// Asks the listener for up to maxSize bytes, which it supplies through storeBuffer
			// under this session id.
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			try
			{
				eventListener.fireReadFile(sessionIdOf(sender), maxSize, resultRef);
				int listenerResult = CoreUtils.fromIntRef(resultRef);
				// An answer of 7 bypasses mapOperation: it returns zero bytes with result 0.
				if (listenerResult == 7)
				{
					readCount.value = 0;
					operationResult.value = 0;
				}
				else
				{
					// Otherwise the staged chunk is copied into the server's buffer and its length
					// becomes readCount. With no chunk stored, readCount is 0.
					byte[] data = dataBuffers.getBytes(sessionIdOf(sender), "");
					readCount.value = data != null ? data.length : 0;
					SBBufferUtils.sbMove(data, 0, buffer, 0, readCount.value);
					operationResult.value = mapOperation(listenerResult);
				}
			}
			finally
			{
				// The chunk is removed even when the listener throws, so it cannot be sent again
				// in a later read.
				dataBuffers.removeEntry(sessionIdOf(sender), "");
			}
		}
	}

	@Override
	public final void tsbftpsServerRemoveDirectoryEventCallback(TObject sender, TSBString path, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			String[] pathRef = CoreUtils.toStringRef(path.value);
			eventListener.fireRemoveDirectory(sessionIdOf(sender), pathRef, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
			path.value = CoreUtils.fromStringRef(pathRef);
		}
	}

	@Override
	public final void tsbftpsServerRemoveDirectoryResultEventCallback(TObject sender, String path, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireAfterRemoveDirectory(sessionIdOf(sender), path, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerRemoveFileEventCallback(TObject sender, String path, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireRemoveFile(sessionIdOf(sender), path, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerRemoveFileResultEventCallback(TObject sender, String path, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireAfterRemoveFile(sessionIdOf(sender), path, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerRequestFileInfoEventCallback(TObject sender, String path, TElFTPSServerFileInfo info, TSBInteger operationResult)
	{
		// Same staging rule as the list-item callback: success needs a record filed with
		// releaseClient during fireRequestAttributes.
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			try
			{
				eventListener.fireRequestAttributes(sessionIdOf(sender), path, resultRef);
				operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
				if (operationResult.value == 0)
				{
					TransferRecord entry = fileInfoCache.findRecord(sessionIdOf(sender));
					if (entry != null)
						fillFileInfo(entry, info);
					else
						operationResult.value = 103511;
				}
			}
			finally
			{
				fileInfoCache.remove(sessionIdOf(sender));
			}
		}
	}

	@Override
	public final void tsbftpsServerRequestFileInfoResultEventCallback(TObject sender, String path, TElFTPSServerFileInfo info, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireAfterRequestAttributes(sessionIdOf(sender), path, resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerTransferCompletedEventCallback(TObject sender, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			eventListener.fireTransferCompleted(sessionIdOf(sender), resultRef);
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbftpsServerTransferCompletedResultEventCallback(TObject sender)
	{
		// Only session senders are reported. Operation type 1 means a download, 2 means an upload,
		// and other types send nothing.
		if (eventListener != null && sender instanceof TElSimpleFTPSServerSessionThread)
		{
			TElSimpleFTPSServerSessionThread session = (TElSimpleFTPSServerSessionThread)sender;
			String sessionText = CoreUtils.longToString(sessionIdOf(sender));
			String details = sessionText != null ? "ConnectionID=".concat(sessionText) : "ConnectionID=";
			details = details.concat(";Path=");
			// A null file name leaves the Path value empty.
			String fileName = session.getCurrOpFilename();
			if (fileName != null)
				details = details.concat(fileName);
			int operationType = session.getCurrOpType();
			if (operationType != 1)
			{
				if (operationType == 2)
				{
					eventListener.fireNotification("UploadEnd", details);
					eventListener.fireUploadEnd(sessionIdOf(sender), session.getCurrOpFilename());
				}
			}
			else
			{
				eventListener.fireNotification("DownloadEnd", details);
				eventListener.fireDownloadEnd(sessionIdOf(sender), session.getCurrOpFilename());
			}
		}
	}

	@Override
	public final void tsbftpsServerTransferProgressEventCallback(TObject sender, long transferred, long total, TSBBoolean cancel)
	{
		// Builds details such as ConnectionID=7;Path=/a.txt;Progress=1024;Total=4096 and routes
		// them like the completion event. The cancel flag is never set here.
		if (eventListener != null && sender instanceof TElSimpleFTPSServerSessionThread)
		{
			TElSimpleFTPSServerSessionThread session = (TElSimpleFTPSServerSessionThread)sender;
			String sessionText = CoreUtils.longToString(sessionIdOf(sender));
			String details = sessionText != null ? "ConnectionID=".concat(sessionText) : "ConnectionID=";
			details = details.concat(";Path=");
			String fileName = session.getCurrOpFilename();
			if (fileName != null)
				details = details.concat(fileName);
			details = details.concat(";Progress=");
			String transferredText = CoreUtils.longToString(transferred);
			if (transferredText != null)
				details = details.concat(transferredText);
			details = details.concat(";Total=");
			String totalText = CoreUtils.longToString(total);
			if (totalText != null)
				details = details.concat(totalText);
			int operationType = session.getCurrOpType();
			if (operationType != 1)
			{
				if (operationType == 2)
				{
					eventListener.fireNotification("UploadProgress", details);
					eventListener.fireUploadProgress(sessionIdOf(sender), session.getCurrOpFilename(), transferred, total);
				}
			}
			else
			{
				eventListener.fireNotification("DownloadProgress", details);
				eventListener.fireDownloadProgress(sessionIdOf(sender), session.getCurrOpFilename(), transferred, total);
			}
		}
	}

	@Override
	public final void tsbftpsServerWriteFileEventCallback(TObject sender, byte[] buffer, TSBInteger operationResult)
	{
		if (eventListener != null)
		{
			// The incoming chunk is staged under the session id before the listener runs, so it
			// can fetch it with getBuffer. It is removed right afterward, even on failure.
			int[] resultRef = CoreUtils.toIntRef(mapResult(operationResult.value));
			int size = buffer != null ? buffer.length : 0;
			dataBuffers.putBytesRange(sessionIdOf(sender), "", buffer, 0, size);
			try
			{
				eventListener.fireWriteFile(sessionIdOf(sender), resultRef);
			}
			finally
			{
				dataBuffers.removeEntry(sessionIdOf(sender), "");
			}
			// The result is written back only when the listener returns normally.
			operationResult.value = mapOperation(CoreUtils.fromIntRef(resultRef));
		}
	}

	@Override
	public final void tsbtcpServerListeningStartedEventCallback(TObject sender, String host, int port)
	{
		FtpServerEventListener listener = eventListener;
		if (listener != null)
		{
			String address = host != null ? host.concat(":") : ":";
			String portText = CoreUtils.intToString(port);
			if (portText != null)
				address = address.concat(portText);
			listener.fireNotification("ListeningStarted", address);
		}
	}

	@Override
	public final void tsbtcpServerListeningStoppedEventCallback(TObject sender, String host, int port)
	{
		FtpServerEventListener listener = eventListener;
		if (listener != null)
		{
			// Same address format as the started notification.
			String address = host != null ? host.concat(":") : ":";
			String portText = CoreUtils.intToString(port);
			if (portText != null)
				address = address.concat(portText);
			listener.fireNotification("ListeningStopped", address);
		}
	}

	public FileEntry getSslOptions()
	{
		return sslOptions;
	}

	public SessionInfo getCurrentConnection()
	{
		return currentConnection;
	}

	public CertificateWrapperList getClientCertificates()
	{
		return clientCertificates;
	}

	// Pushes the stored configuration into the server and starts it. Calling it on an active
	// server raises an error instead.
	public void start()
	{
		if (ftpsServer.getActive())
			CoreUtils.throwIntError(0x00100003, "The server is already in active state");
		// A fresh store on each start, filled from the certificates in users.
		certStorage = new TElMemoryCertStorage(null);
		PgpStorageUtils.loadCertList(users, certStorage, true);
		ftpsServer.setCertStorage(certStorage);
		// The server's user table is rebuilt from userStore, so it matches even when notifications
		// were off.
		ftpsServer.getUsers().clear();
		final int limit = userStore.count();
		for (int i = 0; i <= limit - 1; i++)
			ftpsServer.getUsers().addUniversalUser(userStore.getUser(i).getAccount());
		// A limit of 0 or below leaves the server's own setting untouched.
		if (transferSettings.getIncomingSpeedLimit() > 0)
			ftpsServer.setIncomingSpeedLimit(transferSettings.getIncomingSpeedLimit());
		if (transferSettings.getOutgoingSpeedLimit() > 0)
			ftpsServer.setOutgoingSpeedLimit(transferSettings.getOutgoingSpeedLimit());
		ftpsServer.setUseIPv6(transferSettings.isUseIPv6());
		ftpsServer.getSocketSettings().setDualStack(this.dualStack);
		// The TLS mode is applied after configureServer, so its changes take effect on top of it.
		// Mode 1 clears flag 2, mode 2 sets it with explicit TLS, and mode 3 sets it with implicit
		// TLS; other modes leave both alone.
		sslSettings.configureServer(ftpsServer.getTplServer());
		if (sslSettings.getTlsMode() == 1)
			ftpsServer.setSecurityOptions(ftpsServer.getSecurityOptions() & (~ 2));
		else
		if (sslSettings.getTlsMode() == 2)
		{
			ftpsServer.setSecurityOptions(ftpsServer.getSecurityOptions() | 2);
			ftpsServer.setImplicitSSL(false);
		}
		else
		if (sslSettings.getTlsMode() == 3)
		{
			ftpsServer.setSecurityOptions(ftpsServer.getSecurityOptions() | 2);
			ftpsServer.setImplicitSSL(true);
		}
		// Client authentication: 0 is off, 1 asks for a certificate, and any other value demands
		// one.
		if (this.clientAuthMode == 0)
			ftpsServer.setClientAuthentication(false);
		else
		{
			ftpsServer.setClientAuthentication(true);
			if (this.clientAuthMode == 1)
				ftpsServer.setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
			else
				ftpsServer.setAuthenticationLevel(TSBAuthenticationLevel.alRequireCert);
		}
		// Remote signing uses certificate 0 and is wired only here. Its callbacks stay silent
		// unless this flag is set when starting.
		if (getSslOptions().flags == 2)
		{
			ftpsServer.getRemoteSigningParams().setCertificateIndex(0);
			ftpsServer.setOnRemoteSign(new TSBSimpleSSLServerRemoteSignEvent(this));
			ftpsServer.setOnRemoteDecrypt(new TSBSimpleSSLServerRemoteDecryptEvent(this));
		}
		try
		{
			// The intercept hook receives the fully configured server just before it starts. A
			// failure in either call discards the new store and is rethrown as Operation failed.
			fireIntercept(0, "FTPServer.BeforeStartServer.FTPServer", ftpsServer);
			ftpsServer.start();
		}
		catch (Exception e)
		{
			CoreUtils.ignore(certStorage);
			StreamUtils.throwWithMessage(e, "Operation failed");
		}
	}

	// Does nothing when the server is stopped. The store is discarded only after a successful
	// stop, and failures are rethrown as Operation failed.
	public void stop()
	{
		if (!ftpsServer.getActive())
			return;
		try
		{
			ftpsServer.stop();
			CoreUtils.ignore(certStorage);
		}
		catch (Exception e)
		{
			StreamUtils.throwWithMessage(e, "Operation failed");
		}
	}

	// Joins the server's client lines, each followed by CRLF, so clients a and b give a\r\nb\r\n
	// and no clients give an empty string. A null line still adds its line break.
	public String getClientList()
	{
		String result = "";
		TElStringList sl = new TElStringList();
		try
		{
			ftpsServer.listClients(sl);
			final int limit = sl.getCount();
			for (int i = 0; i <= limit - 1; i++)
			{
				String cs = sl.getString(i);
				if (result != null)
				{
					if (cs == null)
						cs = result;
					else
						cs = result.concat(cs);
				}
				if (cs == null)
					result = "\r\n";
				else
					result = cs.concat("\r\n");
			}
		}
		finally
		{
			CoreUtils.ignore(sl);
		}
		return result;
	}

}
