/*
 * Bridges an SSH/SFTP server component to an application listener, turning each server event into
 * a listener call and the listener's answers back into server results. The constructor registers
 * this object as the handler for every server event. Each callback takes the session ID from the
 * sender, passes in/out values through one-element arrays and maps result codes back. File
 * attributes and data move through two stores keyed by session and name (fileEntries, dataStore)
 * and the currentEntry slot. Settings kept in fields are pushed to the server only in startServer.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeCreateDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeOpenFileEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeRemoveEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeRenameFileEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeRequestAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeSetAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerCloseHandleResultEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateDirectoryResultEvent;
import obnorix.SFTPCommon.TElSFTPServerOpenFileResultEvent;
import obnorix.SFTPCommon.TElSFTPServerRemoveEvent;
import obnorix.SFTPCommon.TElSFTPServerRemoveResultEvent;
import obnorix.SFTPCommon.TElSFTPServerRenameFileEvent;
import obnorix.SFTPCommon.TElSFTPServerRenameFileResultEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAbsolutePathEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributesResultEvent;
import obnorix.SFTPCommon.TElSFTPServerSetAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerSetAttributesResultEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerBeforeFindEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerCloseHandleEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindCloseEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindFirstEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindNextEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerOpenFileEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerReadEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerReadResultEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerRequestAttributes2Event;
import obnorix.SFTPCommon.TElSFTPSimpleServerWriteEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerWriteResultEvent;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SFTPServer.TElSimpleSFTPServer;
import obnorix.SFTPServer.TElSimpleSFTPServerSessionThread;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHMemoryKeyStorage;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElSSHUser;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationSucceededEvent;
import obnorix.SSHServer.SBSSHServer;
import obnorix.SSHServer.TElSimpleSSHServerConnectionInfo;
import obnorix.SSHServer.TElSimpleSSHServerSessionThread;
import obnorix.SSHServer.TSBSimpleSSHServerBeforeNewConnectionEvent;
import obnorix.SSHServer.TSBSimpleSSHServerNewConnectionEvent;
import obnorix.SSHServer.TSSHAuthAttemptEvent;
import obnorix.SSHServer.TSSHAuthPasswordEvent;
import obnorix.SSHServer.TSSHAuthPasswordEventParams;
import obnorix.SSHServer.TSSHAuthPublicKeyEvent;
import obnorix.SSHServer.TSSHCloseCommandEvent;
import obnorix.SSHServer.TSSHCloseShellEvent;
import obnorix.SSHServer.TSSHDisconnectEvent;
import obnorix.SSHServer.TSSHFurtherAuthNeededEvent;
import obnorix.SSHServer.TSSHOpenCommandEvent;
import obnorix.SSHServer.TSSHOpenShellEvent;

/**
 * Implements every callback interface the server exposes, so the constructor can pass this one
 * instance as the handler for each event slot.
 */
public class SftpServerBridge extends BaseSigner implements
                TSBTCPServerListeningStartedEvent.Callback, TSBTCPServerListeningStoppedEvent.Callback,
    TElSFTPServerBeforeCreateDirectoryEvent.Callback, TElSFTPServerBeforeOpenFileEvent.Callback,
    TElSFTPServerBeforeRemoveEvent.Callback, TElSFTPServerBeforeRenameFileEvent.Callback,
    TElSFTPServerBeforeRequestAttributesEvent.Callback, TElSFTPServerBeforeSetAttributesEvent.Callback,
    TElSFTPServerCloseHandleResultEvent.Callback, TElSFTPServerCreateDirectoryEvent.Callback,
    TElSFTPServerCreateDirectoryResultEvent.Callback, TElSFTPServerOpenFileResultEvent.Callback,
    TElSFTPServerRemoveEvent.Callback, TElSFTPServerRemoveResultEvent.Callback,
    TElSFTPServerRenameFileEvent.Callback, TElSFTPServerRenameFileResultEvent.Callback,
    TElSFTPServerRequestAbsolutePathEvent.Callback, TElSFTPServerRequestAttributesEvent.Callback,
    TElSFTPServerRequestAttributesResultEvent.Callback, TElSFTPServerSetAttributesEvent.Callback,
    TElSFTPServerSetAttributesResultEvent.Callback, TElSFTPSimpleServerBeforeFindEvent.Callback,
    TElSFTPSimpleServerCloseHandleEvent.Callback, TElSFTPSimpleServerFindCloseEvent.Callback,
    TElSFTPSimpleServerFindFirstEvent.Callback, TElSFTPSimpleServerFindNextEvent.Callback,
    TElSFTPSimpleServerOpenFileEvent.Callback, TElSFTPSimpleServerReadEvent.Callback,
    TElSFTPSimpleServerReadResultEvent.Callback, TElSFTPSimpleServerRequestAttributes2Event.Callback,
    TElSFTPSimpleServerWriteEvent.Callback, TElSFTPSimpleServerWriteResultEvent.Callback,
    TSBSftpErrorEvent.Callback, TSSHAuthenticationFailedEvent.Callback, TSSHAuthenticationSucceededEvent.Callback,
    TSBSimpleSSHServerBeforeNewConnectionEvent.Callback, TSBSimpleSSHServerNewConnectionEvent.Callback,
    TSSHAuthAttemptEvent.Callback, TSSHAuthPasswordEvent.Callback, TSSHAuthPublicKeyEvent.Callback,
    TSSHCloseCommandEvent.Callback, TSSHCloseShellEvent.Callback, TSSHDisconnectEvent.Callback,
    TSSHFurtherAuthNeededEvent.Callback, TSSHOpenCommandEvent.Callback, TSSHOpenShellEvent.Callback {

	// Set only when the constructor's owner implements SftpFileEvents; while it is null, every
	// callback guarded by a listener check does nothing and leaves the server's values untouched.
	protected SftpFileEvents listener;
	// Exchange slot between the listener and the keyed fileEntries store: setCurrentEntry fills it
	// with a copy, storeEntry files it under a key, and loadEntry points it at a stored entry.
	protected SftpFileInfo currentEntry;
	// Replaced by each successful openConnection; it stays null until the first call.
	protected SSHSessionInfo currentConnection;
	// The server is given this storage in the constructor, so keys placed in it are the ones the
	// server uses.
	protected TElSSHMemoryKeyStorage keyStorage;
	protected TElSimpleSFTPServer sftpServer;
	protected EventDispatcher openNotifier;
	protected EventDispatcher closeNotifier;
	protected UserList users;
	protected UserList activeUsers;
	// One reusable holder: each public-key check loads the client's key into it rather than
	// creating a new object.
	protected SshKey keyHolder;
	// Non-null only while fireAuthPublicKey runs, so getCurrentKey gives the listener the key
	// being checked and gives null at any other time.
	protected SshKey currentKey;
	// Makes public-key checks take turns, because keyHolder and currentKey are shared by all
	// sessions.
	protected TElSharedResource lock;
	// Read only in startServer, so a change to either version bound takes effect on the next
	// start.
	protected int minSFTPVersion;
	protected int maxSFTPVersion;
	// Copied to the socket settings only in startServer; setting it while the server runs has no
	// effect until a restart.
	protected boolean dualStack;
	protected ConnectionOptions serverSettings;
	// Byte buffers keyed by session ID and handle; read and write callbacks use it to pass file
	// data to and from the listener.
	protected EntryCache dataStore;
	// File entries keyed by session ID and a name; attribute and directory-listing callbacks
	// exchange SftpFileInfo objects with the listener through it.
	protected CacheStore fileEntries;
	protected FileEntry sessionRegistry;
	protected SshKeyList pathFilter;
	protected SshClientSettings attributeStore;
	// Turns on the FileOpen, FileClose, FileRead and FileWrite notifications; those four callbacks
	// return at once while it is false.
	protected boolean notifyOnFileOps;
	// Holds only 0 or 1, because setAuthMode folds every other value to 0; 1 turns on the
	// remaining-methods bookkeeping in the auth callbacks.
	protected int authMode;

	// Builds the server, registers every handler and creates the helper stores; nothing starts
	// listening until startServer.
	public SftpServerBridge(Object owner, Object aowner) {
		super(owner, aowner);

		if (owner instanceof SftpFileEvents) {
			listener = (SftpFileEvents) owner;
		}

		currentConnection = null;
		keyStorage = new TElSSHMemoryKeyStorage();

		// The server's key storage must be set before any connection is accepted, so it is wired
		// first.
		sftpServer = new TElSimpleSFTPServer();
		sftpServer.setKeyStorage(keyStorage);
		sftpServer.setOnSFTPError(new TSBSftpErrorEvent(this));
		sftpServer.setOnAuthAttempt(new TSSHAuthAttemptEvent(this));
		sftpServer.setOnFurtherAuthNeeded(new TSSHFurtherAuthNeededEvent(this));
		sftpServer.setOnAuthFailed(new TSSHAuthenticationFailedEvent(this));
		sftpServer.setOnAuthSucceeded(new TSSHAuthenticationSucceededEvent(this));
		sftpServer.setOnAuthPassword(new TSSHAuthPasswordEvent(this));
		sftpServer.setOnAuthPublicKey(new TSSHAuthPublicKeyEvent(this));

		// SFTP session open and close go through EventDispatcher objects rather than straight to
		// this class; each dispatcher is wrapped in a TNotifyEvent for the server.
		openNotifier = new EventDispatcher();
		openNotifier.addListener(new ForwardAddHandler(this));
		sftpServer.setOnSFTPOpen(new TNotifyEvent(openNotifier));

		closeNotifier = new EventDispatcher();
		closeNotifier.addListener(new ForwardRemoveHandler(this));
		sftpServer.setOnSFTPClose(new TNotifyEvent(closeNotifier));

		sftpServer.setOnBeforeNewConnection(new TSBSimpleSSHServerBeforeNewConnectionEvent(this));
		sftpServer.setOnNewConnection(new TSBSimpleSSHServerNewConnectionEvent(this));
		sftpServer.setOnDisconnect(new TSSHDisconnectEvent(this));
		sftpServer.setOnSFTPBeforeCreateDirectory(new TElSFTPServerBeforeCreateDirectoryEvent(this));
		sftpServer.setOnSFTPBeforeOpenFile(new TElSFTPServerBeforeOpenFileEvent(this));
		sftpServer.setOnSFTPBeforeRemove(new TElSFTPServerBeforeRemoveEvent(this));
		sftpServer.setOnSFTPBeforeRenameFile(new TElSFTPServerBeforeRenameFileEvent(this));
		sftpServer.setOnSFTPCreateDirectory(new TElSFTPServerCreateDirectoryEvent(this));
		sftpServer.setOnSFTPOpenFile(new TElSFTPSimpleServerOpenFileEvent(this));
		sftpServer.setOnSFTPOpenFileResult(new TElSFTPServerOpenFileResultEvent(this));
		sftpServer.setOnSFTPReadFile(new TElSFTPSimpleServerReadEvent(this));
		sftpServer.setOnSFTPReadFileResult(new TElSFTPSimpleServerReadResultEvent(this));
		sftpServer.setOnSFTPWriteFile(new TElSFTPSimpleServerWriteEvent(this));
		sftpServer.setOnSFTPWriteFileResult(new TElSFTPSimpleServerWriteResultEvent(this));
		sftpServer.setOnSFTPCloseHandle(new TElSFTPSimpleServerCloseHandleEvent(this));
		sftpServer.setOnSFTPCloseHandleResult(new TElSFTPServerCloseHandleResultEvent(this));
		sftpServer.setOnSFTPRemove(new TElSFTPServerRemoveEvent(this));
		sftpServer.setOnSFTPRenameFile(new TElSFTPServerRenameFileEvent(this));
		sftpServer.setOnSftpBeforeFind(new TElSFTPSimpleServerBeforeFindEvent(this));
		sftpServer.setOnSFTPFindFirst(new TElSFTPSimpleServerFindFirstEvent(this));
		sftpServer.setOnSFTPFindNext(new TElSFTPSimpleServerFindNextEvent(this));
		sftpServer.setOnSFTPFindClose(new TElSFTPSimpleServerFindCloseEvent(this));
		sftpServer.setOnSFTPBeforeRequestAttributes(new TElSFTPServerBeforeRequestAttributesEvent(this));
		sftpServer.setOnSFTPRequestAttributes(new TElSFTPServerRequestAttributesEvent(this));
		sftpServer.setOnSFTPRequestAttributesResult(new TElSFTPServerRequestAttributesResultEvent(this));
		sftpServer.setOnSFTPBeforeSetAttributes(new TElSFTPServerBeforeSetAttributesEvent(this));
		sftpServer.setOnSFTPSetAttributes(new TElSFTPServerSetAttributesEvent(this));
		sftpServer.setOnSFTPSetAttributesResult(new TElSFTPServerSetAttributesResultEvent(this));
		sftpServer.setOnSFTPCreateDirectoryResult(new TElSFTPServerCreateDirectoryResultEvent(this));
		sftpServer.setOnSFTPRemoveResult(new TElSFTPServerRemoveResultEvent(this));
		sftpServer.setOnSFTPRenameFileResult(new TElSFTPServerRenameFileResultEvent(this));
		sftpServer.setOnOpenShell(new TSSHOpenShellEvent(this));
		sftpServer.setOnOpenCommand(new TSSHOpenCommandEvent(this));
		sftpServer.setOnCloseShell(new TSSHCloseShellEvent(this));
		sftpServer.setOnCloseCommand(new TSSHCloseCommandEvent(this));
		sftpServer.setOnSFTPRequestAbsolutePath(new TElSFTPServerRequestAbsolutePathEvent(this));
		sftpServer.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
		sftpServer.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));

		// Duplicate user names are checked on this list, and a ForwardErrorHandler is attached as
		// its listener.
		users = new UserList();
		users.setCheckDuplicateNames(true);
		users.addListener(new ForwardErrorHandler(this));

		// activeUsers starts as the internal list itself; setActiveUsers later either keeps
		// pointing it there or sets it to null.
		activeUsers = users;
		keyHolder = new SshKey();
		currentKey = null;
		lock = new TElSharedResource();
		// Together with maxSFTPVersion this bounds the range that startServer hands to
		// SftpFileTypeMapper.computeAccessMask.
		minSFTPVersion = 0;
		// The default SFTP version range is 0 to 6 until setMinSFTPVersion or setMaxSFTPVersion
		// changes it.
		maxSFTPVersion = 6;
		dualStack = false;
		serverSettings = new ConnectionOptions();
		dataStore = new EntryCache();
		fileEntries = new CacheStore();
		sessionRegistry = new FileEntry();
		pathFilter = new SshKeyList();
		attributeStore = new SshClientSettings();
		notifyOnFileOps = false;
		authMode = 0;
	}

	// Maps one auth-type bit to the name used in the remaining-methods string: 2 gives
	// "publickey", 4 gives "password"; any other value, 1 for example, gives "unknown", which
	// never matches a stored entry.
	protected String describeAuthType(int authType) {
		String result;
		switch(authType) {
			case 2:
				result = "publickey";
				break;

			case 4:
				result = "password";
				break;

			case 8:
				result = "hostbase";
				break;

			case 16:
				result = "keyboard";
				break;

			default:
				result = "unknown";
				break;
		}

		return result;
	}

	// Fills currentConnection with the address, port and details of one connection; it throws
	// through CoreUtils.throwIntError if the server is not running.
	public void openConnection(long connectionID) {
		if (!sftpServer.getActive()) {
			CoreUtils.throwIntError(1048579, "The server is not active");
		}

		TElSimpleSSHServerConnectionInfo info = new TElSimpleSSHServerConnectionInfo();

		Throwable anyException = null;
		try {
			sftpServer.getConnectionInfo(connectionID, info);
			// The previous record is handed to CoreUtils.ignore before it is replaced.
			if (currentConnection != null) {
				CoreUtils.ignore(currentConnection);
			}

			currentConnection = new SSHSessionInfo(connectionID, info.getAddress(), info.getPort());
			currentConnection.loadFrom(info);
		} catch (Throwable ex) {
			anyException = ex;
		}
		// The info object is handed to CoreUtils.ignore whether or not the lookup threw; only
		// after that is a caught throwable rethrown.
		CoreUtils.ignore(info);

		if (anyException != null) {
			throw rethrow(anyException);
		}
	}

	// Puts the bytes a read callback will return into dataStore under this session and handle; the
	// listener is expected to call this inside fireReadFile.
	public void storeFileData(long sessionID, String handle, byte[] data) {
		dataStore.putBytes(sessionID, handle, data);
	}

	// Does nothing if the server is stopped; a failure from dropClient is passed to
	// StreamUtils.throwWithMessage with "Disconnect failed".
	public void disconnectClient(long sessionID, boolean stopReceivingData) {
		if (!sftpServer.getActive()) {
			return;
		}

		try {
			sftpServer.dropClient(sessionID, stopReceivingData);
		} catch (Exception ex) {
			StreamUtils.throwWithMessage(ex, "Disconnect failed");
		}
	}

	// Keeps a copy of value, not the caller's object, so later changes by the caller do not reach
	// the stored entry; null just clears the slot.
	public void setCurrentEntry(SftpFileInfo value) {
		CoreUtils.ignore(currentEntry);
		currentEntry = null;
		if (value != null) {
			currentEntry = new SftpFileInfo();
			currentEntry.copyFrom(value);
		}
	}

	// Copies every field of an SftpFileInfo into the server's attribute object;
	// copyAttributesToEntry uses exactly the reverse pairing, so each field survives a round trip
	// through both methods.
	protected void copyEntryToAttributes(SftpFileInfo src, TElSftpFileAttributes dst) {
		dst.setSize(src.getSize());
		dst.setFileType(SftpFileTypeMapper.toFileType(src.getType()));
		dst.setOwner(SBStrUtils.strToUTF8(src.getContents()));
		// The dates are stored as strings in SftpFileInfo and parsed here; copyAttributesToEntry
		// formats them back with CoreUtils.dateToString.
		dst.setCTime(CoreUtils.parseDate(src.getAccessDate()));
		dst.setATime(CoreUtils.parseDate(src.getModifiedDate()));
		dst.setMTime(CoreUtils.parseDate(src.getChangeDate()));
		dst.setUserRead(src.isReadable());
		dst.setUserWrite(src.isWritable());
		dst.setUserExecute(src.isExecutable());
		dst.setGroupRead(src.isHidden());
		dst.setGroupWrite(src.isCompressed());
		dst.setGroupExecute(src.isEncrypted());
		dst.setOtherRead(src.isTemporary());
		dst.setOtherWrite(src.isSparse());
		dst.setOtherExecute(src.isSymlink());
		dst.setDirectory(src.isSpecial());
		// A fixed mask is set so the server treats the filled-in fields as present.
		dst.setIncludedAttributes(262655);
	}

	// Name, owner and group of the entry go into the file-info's name, long name and path; all
	// remaining fields go through copyEntryToAttributes.
	protected void copyEntryToFileInfo(SftpFileInfo src, TElSftpFileInfo dst) {
		dst.setName(src.getName());
		dst.setLongName(src.getOwner());
		dst.setPath(src.getGroup());
		copyEntryToAttributes(src, dst.getAttributes());
	}

	// Copies the contents into the existing pathFilter object, so the reference returned by
	// getPathFilter stays the same.
	public void setPathFilter(SshKeyList value) {
		pathFilter.copyFrom(value);
	}

	// Passing the list already in use does nothing. Any other non-null list is copied into the
	// internal users list, which becomes the active one; null clears the internal list and makes
	// getActiveUsers return null.
	public void setActiveUsers(UserList externalUsers) {
		if (externalUsers != activeUsers) {
			UserList newUserList = null;
			if (externalUsers != null) {
				users.copyFrom(externalUsers);
				newUserList = users;
			} else {
				users.clear();
			}

			activeUsers = newUserList;
		}
	}

	// Sends the session ID to the listener, or 0 when the sender is not an SFTP session thread.
	protected void notifySessionEstablished(Object sender) {
		if (listener != null) {
			long uID = 0;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			listener.fireSessionEstablished(uID);
		}
	}

	// notifyReason: 0 resets the whole list, 1 adds, 2 removes, 3 updates a user
	protected void updateUsers(Object sender, int notifyIndex, String notifyName, int notifyReason) {
		// Changes are pushed to the server's user list only while it is running; when stopped,
		// startServer rebuilds that list from users anyway.
		if ((sftpServer != null) && sftpServer.getActive()) {
			switch (notifyReason) {
				case 0: {
					sftpServer.getUsers().clear();
					int c = users.count();
					for (int i = 0; i < c; i++) {
						sftpServer.getUsers().addUniversalUser(users.getUser(i).getAccount());
					}

					break;
				}
				case 1: {
					// An index within the server's current count inserts at that position; an
					// index of 3 with only 3 users appends instead.
					if (notifyIndex < sftpServer.getUsers().getCount()) {
						sftpServer.getUsers().insertUniversalUser(notifyIndex, users.getUser(notifyIndex).getAccount());
					} else {
						sftpServer.getUsers().addUniversalUser(users.getUser(notifyIndex).getAccount());
					}
					break;
				}
				case 2: {
					sftpServer.getUsers().deleteUser(notifyName);
					break;
				}
				case 3: {
					// The update message carries a name, not an index, so the position is looked
					// up again in the local list before the server entry at that index is
					// replaced.
					notifyIndex = users.indexOfUser(notifyName);
					sftpServer.getUsers().updateUniversalUser(notifyIndex, users.getUser(notifyIndex).getAccount());
					break;
				}
			}
		}
	}

	public void setBaseDir(String path) {
		sftpServer.setSFTPBaseDir(path);
	}

	// Names are matched without regard to case; a name not handled here goes to the base class.
	@Override
	protected void applySetting(String propertyName, String value) {
		if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "DualStack")) {
			dualStack = ValueCodec.defaultInstance.parseBoolean(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "ShellModeEnabled")) {
			sftpServer.setAllowShell(ValueCodec.defaultInstance.parseBoolean(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "CommandModeEnabled")) {
			sftpServer.setAllowCommand(ValueCodec.defaultInstance.parseBoolean(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SFTPModeEnabled")) {
			sftpServer.setAllowSftp(ValueCodec.defaultInstance.parseBoolean(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "NotifyOnFileOperations")) {
			notifyOnFileOps = ValueCodec.defaultInstance.parseBoolean(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "CustomDHGroupIndex")) {
			// The three DH values are static fields of SBSSHServer, so setting them on one bridge
			// changes them for every server in the JVM.
			SBSSHServer.G_CustomDHGroupIndex = ValueCodec.defaultInstance.parseInt(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "MinDHGroupSize")) {
			SBSSHServer.G_MinDHGroupSize = ValueCodec.defaultInstance.parseInt(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "MaxDHGroupSize")) {
			SBSSHServer.G_MaxDHGroupSize = ValueCodec.defaultInstance.parseInt(value);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "RefreshUsers")) {
			// Goes through setRefreshUsers, so turning it on also resyncs the server's user list
			// at once.
			setRefreshUsers(ValueCodec.defaultInstance.parseBoolean(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "AuthMode")) {
			setAuthMode(ValueCodec.defaultInstance.parseInt(value));
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "AsyncDataWindowManagement")) {
			sftpServer.setAsyncDataWindowManagement(ValueCodec.defaultInstance.parseBoolean(value));
		} else {
			super.applySetting(propertyName, value);
		}
	}

	// Reverse of copyEntryToAttributes: each attribute field lands in the SftpFileInfo field that
	// method reads from.
	protected void copyAttributesToEntry(TElSftpFileAttributes src, SftpFileInfo dst) {
		dst.setSize(src.getSize());
		dst.setType(SftpFileTypeMapper.toFileTypeCode(src.getFileType()));
		dst.setContents(SBUtils.stringOfBytes(src.getOwner()));
		dst.setAccessDate(CoreUtils.dateToString(src.getCTime()));
		dst.setModifiedDate(CoreUtils.dateToString(src.getATime()));
		dst.setChangeDate(CoreUtils.dateToString(src.getMTime()));
		dst.setReadable(src.getUserRead());
		dst.setWritable(src.getUserWrite());
		dst.setExecutable(src.getUserExecute());
		dst.setHidden(src.getGroupRead());
		dst.setCompressed(src.getGroupWrite());
		dst.setEncrypted(src.getGroupExecute());
		dst.setTemporary(src.getOtherRead());
		dst.setSparse(src.getOtherWrite());
		dst.setSymlink(src.getOtherExecute());
		dst.setSpecial(src.getDirectory());
	}

	public void setReadOnly(boolean value) {
		sftpServer.setReadOnly(value);
	}

	public boolean isActive() {
		return sftpServer.getActive();
	}

	// Returns the bytes a write callback stored for this session and handle; they exist only while
	// fireWriteFile runs, because the callback removes them afterwards.
	public byte[] readFileData(long sessionID, String handle) {
		return dataStore.getBytes(sessionID, handle);
	}

	// Maps a server code for the before-callbacks: 2 and 3 pass through, and every other value, 0
	// included, becomes 1.
	protected int toSftpResult(int value) {
		int result;
		switch (value) {
		case 2: {
			result = 2;
			break;
		}
		case 3: {
			result = 3;
			break;
		}
		default: {
			result = 1;
			break;
		}
		}

		return result;
	}

	// Mirror of applySetting, formatting each value as a string; for RefreshUsers it reports
	// whether the users list is notifying.
	@Override
	protected String readSetting(String propertyName) {
		String result;
		if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "DualStack")) {
			result = ValueCodec.defaultInstance.formatBoolean(dualStack);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "ShellModeEnabled")) {
			result = ValueCodec.defaultInstance.formatBoolean(sftpServer.getAllowShell());
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "CommandModeEnabled")) {
			result = ValueCodec.defaultInstance.formatBoolean(sftpServer.getAllowCommand());
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SFTPModeEnabled")) {
			result = ValueCodec.defaultInstance.formatBoolean(sftpServer.getAllowSftp());
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "NotifyOnFileOperations")) {
			result = ValueCodec.defaultInstance.formatBoolean(notifyOnFileOps);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "CustomDHGroupIndex")) {
			result = ValueCodec.defaultInstance.formatInt(SBSSHServer.G_CustomDHGroupIndex);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "MinDHGroupSize")) {
			result = ValueCodec.defaultInstance.formatInt(SBSSHServer.G_MinDHGroupSize);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "MaxDHGroupSize")) {
			result = ValueCodec.defaultInstance.formatInt(SBSSHServer.G_MaxDHGroupSize);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "RefreshUsers")) {
			result = ValueCodec.defaultInstance.formatBoolean(users.isNotifying());
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "AuthMode")) {
			result = ValueCodec.defaultInstance.formatInt(authMode);
		} else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "AsyncDataWindowManagement")) {
			result = ValueCodec.defaultInstance.formatBoolean(sftpServer.getAsyncDataWindowManagement());
		} else {
			result = super.readSetting(propertyName);
		}

		return result;
	}

	// Points currentEntry at the stored object itself, not a copy, so changes the listener makes
	// through it reach the entry in fileEntries.
	public void loadEntry(long sessionID, String fileName) {
		currentEntry = fileEntries.get(sessionID, fileName);
	}

	// Reports the session ID to the listener, or 0 when the sender is not an SFTP session thread.
	protected void notifySessionClosed(Object sender) {
		if (listener != null) {
			long uID = 0;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			listener.fireSessionClosed(uID);
		}
	}

	// Package-level entry point that runs updateUsers with the same arguments.
	void scheduleUserUpdate(Object sender, int notifyIndex, String notifyName, int notifyReason) {
		updateUsers(sender, notifyIndex, notifyName, notifyReason);
	}

	public void setForceCompression(boolean value) {
		sftpServer.setForceCompression(value);
	}

	public boolean isReadOnly() {
		return sftpServer.getReadOnly();
	}

	// Reverse of toSftpResult for the before-callbacks: 2 and 3 pass through, every other value
	// becomes 1.
	protected int fromSftpResult(int value) {
		int result;
		switch (value) {
		case 3: {
			result = 3;
			break;
		}
		case 2: {
			result = 2;
			break;
		}
		default: {
			result = 1;
			break;
		}
		}

		return result;
	}

	public String getBaseDir() {
		return sftpServer.getSFTPBaseDir();
	}

	// Stores currentEntry under this session and name; the bridge later looks entries up under the
	// temporary names or iterators it gave the listener.
	public void storeEntry(long sessionID, String fileName) {
		fileEntries.put(sessionID, fileName, currentEntry);
	}

	void notifyEstablished(Object sender) {
		notifySessionEstablished(sender);
	}

	public void setUseUTF8(boolean value) {
		sftpServer.setUseUTF8(value);
	}

	public int getMinSFTPVersion() {
		return minSFTPVersion;
	}

	// Copies bits 0x1 through 0x400 one at a time and drops all higher bits; for example 0x803
	// becomes 0x3.
	protected int toSftpOpenFlags(int openFlags) {
		int result = 0;

		if ((openFlags & 0x1) != 0) {
			result |= 0x1;
		}

		if ((openFlags & 0x2) != 0) {
			result |= 0x2;
		}

		if ((openFlags & 0x4) != 0) {
			result |= 0x4;
		}

		if ((openFlags & 0x8) != 0) {
			result |= 0x8;
		}

		if ((openFlags & 0x10) != 0) {
			result |= 0x10;
		}

		if ((openFlags & 0x20) != 0) {
			result |= 0x20;
		}

		if ((openFlags & 0x40) != 0) {
			result |= 0x40;
		}

		if ((openFlags & 0x80) != 0) {
			result |= 0x80;
		}

		if ((openFlags & 0x100) != 0) {
			result |= 0x100;
		}

		if ((openFlags & 0x200) != 0) {
			result |= 0x200;
		}

		if ((openFlags & 0x400) != 0) {
			result |= 0x400;
		}

		return result;
	}

	void notifyClosedNow(Object sender) {
		notifySessionClosed(sender);
	}

	public void setHost(String value) {
		sftpServer.setHost(value);
	}

	// Turns change notifications on the users list on or off; turning them on also sends a full
	// rebuild (reason 0) so the server's list catches up on missed changes.
	public void setRefreshUsers(boolean value) {
		users.setNotifying(value);
		if (value) {
			updateUsers(users, -1, "", 0);
		}
	}

	public int getMaxSFTPVersion() {
		return maxSFTPVersion;
	}

	// Keeps only the low four bits; for example 0x1F becomes 0xF.
	protected int toSftpAccessFlags(int accessFlags) {
		int result = 0;

		if ((accessFlags & 0x1) != 0) {
			result |= 0x1;
		}

		if ((accessFlags & 0x2) != 0) {
			result |= 0x2;
		}

		if ((accessFlags & 0x4) != 0) {
			result |= 0x4;
		}

		if ((accessFlags & 0x8) != 0) {
			result |= 0x8;
		}

		return result;
	}

	public SshKey getCurrentKey() {
		return currentKey;
	}

	// Not checked against maxSFTPVersion here; both bounds are used only when startServer computes
	// the versions mask.
	public void setMinSFTPVersion(int value) {
		minSFTPVersion = value;
	}

	public UserList getActiveUsers() {
		return activeUsers;
	}

	public void setMaxSFTPVersion(int value) {
		maxSFTPVersion = value;
	}

	public void setPort(int value) {
		sftpServer.setPort(value);
	}

	public String getHost() {
		return sftpServer.getHost();
	}

	public void setCompressionLevel(int value) {
		sftpServer.setCompressionLevel(value);
	}

	public int getPort() {
		return sftpServer.getPort();
	}

	// Passes on only bits 1, 2, 4, 8, 0x10 and 0x80; for example 0x23 reaches the server as 0x3,
	// because 0x20 is dropped.
	public void setAuthenticationTypes(int value) {
		int newvalue = 0;
		if ((value & 1) != 0) {
			newvalue |= 1;
		}

		if ((value & 2) != 0) {
			newvalue |= 2;
		}

		if ((value & 4) != 0) {
			newvalue |= 4;
		}

		if ((value & 8) != 0) {
			newvalue |= 8;
		}

		if ((value & 0x10) != 0) {
			newvalue |= 0x10;
		}

		if ((value & 0x80) != 0) {
			newvalue |= 0x80;
		}

		sftpServer.setAuthenticationTypes(newvalue);
	}

	// Only 1 is kept; any other value, 2 or -1 for example, stores 0.
	public void setAuthMode(int value) {
		if (value != 1) {
			authMode = 0;
		} else {
			authMode = 1;
		}
	}

	public boolean isForceCompression() {
		return sftpServer.getForceCompression();
	}

	public int getCompressionLevel() {
		return sftpServer.getCompressionLevel();
	}

	// Reads the server's value through the same six-bit mask used by setAuthenticationTypes, so a
	// value set there reads back unchanged.
	public int getAuthenticationTypes() {
		int val = 0;
		if ((sftpServer.getAuthenticationTypes() & 1) != 0) {
			val |= 1;
		}

		if ((sftpServer.getAuthenticationTypes() & 2) != 0) {
			val |= 2;
		}

		if ((sftpServer.getAuthenticationTypes() & 4) != 0) {
			val |= 4;
		}

		if ((sftpServer.getAuthenticationTypes() & 8) != 0) {
			val |= 8;
		}

		if ((sftpServer.getAuthenticationTypes() & 0x10) != 0) {
			val |= 0x10;
		}

		if ((sftpServer.getAuthenticationTypes() & 0x80) != 0) {
			val |= 0x80;
		}

		return val;
	}

	public boolean isUseUTF8() {
		return sftpServer.getUseUTF8();
	}

	public ConnectionOptions getServerSettings() {
		return serverSettings;
	}

	public SftpFileInfo getCurrentEntry() {
		return currentEntry;
	}

	public FileEntry getSessionRegistry() {
		return sessionRegistry;
	}

	public SSHSessionInfo getCurrentConnection() {
		return currentConnection;
	}

	public SshKeyList getPathFilter() {
		return pathFilter;
	}

	public SshClientSettings getAttributeStore() {
		return attributeStore;
	}

	@Override
	public final void tElSFTPServerBeforeCreateDirectoryEventCallback(TObject sender,
                    String relPath, TElSftpFileAttributes attributes, TSBInteger result) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			// The listener sees the code after toSftpResult and its answer passes through
			// fromSftpResult, so any value other than 2 or 3 comes back as 1 even if the listener
			// leaves it alone.
			int[] localResult = CoreUtils.packInt(toSftpResult(result.value));
			listener.fireBeforeCreateDirectory(uID, relPath, localResult);
			result.value = fromSftpResult(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerBeforeOpenFileEventCallback(TObject sender, String fileName,
                    int openFileFlags, int desiredAccessFlags, int accessFlags,
                    TElSftpFileAttributes attributes, TSBObject handle, TSBInteger result) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(toSftpResult(result.value));
			// Bit 0x2 is tested first: with both 0x1 and 0x2 set, only the upload event fires;
			// with neither set, no listener call is made, but the result is still mapped.
			if ((openFileFlags & 0x2) != 0) {
				listener.fireBeforeUploadFile(uID, fileName, localResult);
			} else if ((openFileFlags & 0x1) != 0) {
				listener.fireBeforeDownloadFile(uID, fileName, localResult);
			}

			result.value = fromSftpResult(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerBeforeRemoveEventCallback(TObject sender, String fileName,
                    TSBInteger result) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(toSftpResult(result.value));
			listener.fireBeforeRemove(uID, fileName, localResult);
			result.value = fromSftpResult(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerBeforeRenameFileEventCallback(TObject sender,
                    String oldRelPath, String newRelPath, int flags, TSBInteger result) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(toSftpResult(result.value));
			listener.fireBeforeRenameFile(uID, oldRelPath, newRelPath, localResult);
			result.value = fromSftpResult(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerBeforeRequestAttributesEventCallback(TObject sender,
                    String fileName, boolean followLinks, TSBInteger result) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(toSftpResult(result.value));
			listener.fireBeforeRequestAttributes(uID, fileName, localResult);
			result.value = fromSftpResult(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerBeforeSetAttributesEventCallback(TObject sender,
                    String fileName, TElSftpFileAttributes attributes, TSBInteger result) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(toSftpResult(result.value));
			listener.fireBeforeSetAttributes(uID, fileName, localResult);
			result.value = fromSftpResult(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerCloseHandleResultEventCallback(TObject sender, String handle,
                    int desiredAccessFlags, TObject userHandle, TSBInteger result, TSBString message) {
		// File-operation notifications need both notifyOnFileOps and a listener; otherwise the
		// callback returns before building any text.
		if (!notifyOnFileOps || (listener == null)) {
			return;
		}

		long uID = -1;
		if (sender instanceof TElSimpleSFTPServerSessionThread) {
			uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
		}

		// Builds a semicolon-separated key=value string, for example
		// "ConnectionID=7;Handle=h1;Modes=1".
		String value = concat("ConnectionID=", CoreUtils.longToString(uID));
		value = concat(value, ";Handle=");
		value = concat(value, handle);
		value = concat(value, ";Modes=");
		value = concat(value, CoreUtils.intToString(toSftpOpenFlags(desiredAccessFlags)));

		listener.fireNotification("FileClose", value);
	}

	@Override
	public final void tElSFTPServerCreateDirectoryEventCallback(TObject sender, String dirPath,
                    TElSftpFileAttributes attributes, TSBInteger type, TSBString target) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			// The listener works on the code produced by classifyMode; the code it leaves is
			// turned back into the server's result code, and its message text is set with
			// StreamUtils.getErrorMessage.
			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(type.value));
			listener.fireCreateDirectory(uID, dirPath, localResult);
			type.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			target.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerCreateDirectoryResultEventCallback(TObject sender,
                    String dirPath, TElSftpFileAttributes attributes, TSBInteger type, TSBString target) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(type.value));
			listener.fireAfterCreateDirectory(uID, dirPath, localResult);
			type.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			target.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerOpenFileResultEventCallback(TObject sender, String dirPath,
                    String fileName, int desiredAccessFlags, int legacyDesiredAccessFlags,
                    int accessFlags, TElSftpFileAttributes attributes, TSBObject handle,
                    TSBInteger type, TSBString target) {
		// Same guard as the other file notifications: no text is built unless notifyOnFileOps is
		// on and a listener exists.
		if (!notifyOnFileOps || (listener == null)) {
			return;
		}

		long uID = -1;
		if (sender instanceof TElSimpleSFTPServerSessionThread) {
			uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
		}

		// The Handle field carries the fileName argument, and the three flag values are reported
		// as plain integers after the same bit filters used for fireOpenFile.
		String value = concat("ConnectionID=", CoreUtils.longToString(uID));
		value = concat(value, ";Path=");
		value = concat(value, dirPath);
		value = concat(value, ";Handle=");
		value = concat(value, fileName);
		value = concat(value, ";Modes=");
		value = concat(value, CoreUtils.intToString(toSftpOpenFlags(desiredAccessFlags)));
		value = concat(value, ";Access=");
		value = concat(value, CoreUtils.intToString(toSftpAccessFlags(legacyDesiredAccessFlags)));
		value = concat(value, ";DesiredAccess=");
		value = concat(value, CoreUtils.intToString(accessFlags));

		listener.fireNotification("FileOpen", value);
	}

	@Override
	public final void tElSFTPServerRemoveEventCallback(TObject sender, String fileName,
                    TSBInteger type, TSBString target) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(type.value));
			listener.fireRemove(uID, fileName, localResult);
			type.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			target.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerRemoveResultEventCallback(TObject sender, String fileName,
                    TSBInteger type, TSBString target) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(type.value));
			listener.fireAfterRemove(uID, fileName, localResult);
			type.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			target.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerRenameFileEventCallback(TObject sender, String oldPath,
                    String currentName, int flags, TSBInteger type, TSBString target) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(type.value));
			listener.fireRenameFile(uID, oldPath, currentName, localResult);
			type.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			target.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerRenameFileResultEventCallback(TObject sender, String oldPath,
                    String currentName, int flags, TSBInteger type, TSBString target) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(type.value));
			listener.fireAfterRenameFile(uID, oldPath, currentName, localResult);
			type.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			target.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerRequestAbsolutePathEventCallback(TObject sender,
                    String relPath, TSBString fullPath, TSBSftpRealpathControl control,
                    TElStringList composedPath, TSBInteger result, TSBString message) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			String[] localPath = CoreUtils.packString(fullPath.value);
			// The listener's code starts at 1. It leaves that code unchanged, or sets 2 to replace
			// the path with the string it returns, or 3 to deny access.
			int[] localResult = CoreUtils.packInt(1);
			listener.fireTranslatePath(uID, relPath, localPath, localResult);
			int code = CoreUtils.unpackInt(localResult);
			String value = CoreUtils.unpackString(localPath);
			// With any code other than 2 or 3, neither the path nor the result is changed.
			if (code == 2) {
				fullPath.value = value;
			} else if (code == 3) {
				result.value = 3;
				message.value = "Permission denied";
			}
		}
	}

	@Override
	public final void tElSFTPServerRequestAttributesEventCallback(TObject sender,
                    String fileName, boolean followLinks, TElSftpFileAttributes attributes,
                    TSBInteger resultCode, TSBString message) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			// A random 10-character key lets the listener file the attributes for this one request
			// through setCurrentEntry and storeEntry without clashing with other names.
			String tempFileName = SBRandom.sbRndString(10);

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(resultCode.value));
			Throwable anyException = null;

			try {
				listener.fireRequestAttributes(uID, fileName, tempFileName, localResult);
				resultCode.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
				message.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
				// Only a success code makes the bridge read the stored entry; success with nothing
				// stored under the key becomes error 4 with "File entry not found".
				if (resultCode.value == 0) {
					SftpFileInfo entry = fileEntries.get(uID, tempFileName);
					if (entry != null) {
						copyEntryToAttributes(entry, attributes);
					} else {
						resultCode.value = 4;
						message.value = "File entry not found";
					}
				}
			} catch (Throwable ex) {
				anyException = ex;
			}

			// The temporary entry is removed before any caught throwable is rethrown, so failed
			// requests leave nothing in fileEntries.
			fileEntries.removeEntry(uID, tempFileName);

			if (anyException != null) {
				throw rethrow(anyException);
			}
		}
	}

	@Override
	public final void tElSFTPServerRequestAttributesResultEventCallback(TObject sender,
                    String fileName, boolean followLinks, TElSftpFileAttributes attributes,
                    TSBInteger result, TSBString message) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(result.value));
			listener.fireAfterRequestAttributes(uID, fileName, localResult);
			result.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			message.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerSetAttributesEventCallback(TObject sender, String fileName,
                    TElSftpFileAttributes attributes, TSBInteger result, TSBString message) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			String tempFileName = SBRandom.sbRndString(10);

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(result.value));
			// The client's attributes are copied into a fresh entry and stored under a random key,
			// so the listener can read them with loadEntry during fireSetAttributes.
			SftpFileInfo entry = new SftpFileInfo();
			Throwable anyException = null;

			try {
				copyAttributesToEntry(attributes, entry);
				fileEntries.put(uID, tempFileName, entry);
				listener.fireSetAttributes(uID, fileName, tempFileName, localResult);
			} catch (Throwable ex) {
				anyException = ex;
			}

			// Cleanup runs whether or not the listener threw; the result code is written back only
			// when no throwable was caught.
			fileEntries.removeEntry(uID, tempFileName);
			CoreUtils.ignore(entry);

			if (anyException != null) {
				throw rethrow(anyException);
			}

			result.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			message.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPServerSetAttributesResultEventCallback(TObject sender,
                    String fileName, TElSftpFileAttributes attributes, TSBInteger result, TSBString message) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(result.value));
			listener.fireAfterSetAttributes(uID, fileName, localResult);
			result.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			message.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPSimpleServerBeforeFindEventCallback(TObject sender, String iterator,
                    TSBObject fileInfo, TSBInteger result) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			// Uses the same toSftpResult/fromSftpResult pair as the other before-callbacks, so
			// codes other than 2 and 3 come back as 1.
			int[] localResult = CoreUtils.packInt(toSftpResult(result.value));
			listener.fireBeforeFind(uID, iterator, localResult);
			result.value = fromSftpResult(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPSimpleServerCloseHandleEventCallback(TObject sender, String handle,
                    TObject fileInfo, TSBInteger result, TSBString message) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(result.value));
			listener.fireCloseFile(uID, handle, localResult);
			result.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			message.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPSimpleServerFindCloseEventCallback(TObject sender, String iterator,
                    TObject iteratorInfo, TSBInteger result, TSBString message) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(result.value));
			listener.fireFindClose(uID, iterator, localResult);
			result.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			message.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPSimpleServerFindFirstEventCallback(TObject sender, String fileMask,
                    TSBObject iterator, TElSftpFileInfo fileInfo, TSBInteger result,
                    TSBString message, TSBString iteratorName) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(result.value));
			// The listener may replace the iterator name, and the entry for the first file must be
			// stored under that returned name, not under the file mask.
			String[] localName = CoreUtils.packString(iteratorName.value);
			Throwable anyException = null;

			try {
				listener.fireFindFirst(uID, fileMask, localResult, localName);
				result.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
				message.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
				iteratorName.value = CoreUtils.unpackString(localName);
				if (result.value == 0) {
					SftpFileInfo entry = fileEntries.get(uID, iteratorName.value);
					if (entry != null) {
						copyEntryToFileInfo(entry, fileInfo);
					} else {
						result.value = 4;
						message.value = "File entry not found";
					}
				}
			} catch (Throwable ex) {
				anyException = ex;
			}

			// The entry is removed under the name the listener returned, and this runs even when
			// fireFindFirst threw.
			fileEntries.removeEntry(uID, iteratorName.value);

			if (anyException != null) {
				throw rethrow(anyException);
			}
		}
	}

	// Each call expects the listener to store the next entry under the iterator name itself; the
	// bridge removes it after copying, so every step needs a fresh store.
	@Override
	public final void tElSFTPSimpleServerFindNextEventCallback(TObject sender, String iterator,
                    TObject iteratorInfo, TElSftpFileInfo fileInfo, TSBInteger result, TSBString message) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(result.value));
			Throwable anyException = null;

			try {
				listener.fireFindNext(uID, iterator, localResult);
				result.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
				message.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
				if (result.value == 0) {
					SftpFileInfo entry = fileEntries.get(uID, iterator);
					if (entry != null) {
						copyEntryToFileInfo(entry, fileInfo);
					} else {
						result.value = 4;
						message.value = "File entry not found";
					}
				}
			} catch (Throwable ex) {
				anyException = ex;
			}

			fileEntries.removeEntry(uID, iterator);

			if (anyException != null) {
				throw rethrow(anyException);
			}
		}
	}

	@Override
	public final void tElSFTPSimpleServerOpenFileEventCallback(TObject sender, String fileName,
                    int desiredAccessFlags, int legacyDesiredAccessFlags, int accessFlags,
                    TElSftpFileAttributes attributes, TSBObject userHandle, TSBInteger type,
                    TSBString target, TSBString fileHandle) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(type.value));
			// The listener may set the handle string; whatever it leaves is returned to the server
			// as the file handle, alongside the filtered open and access flags.
			String[] tempHandle = CoreUtils.packString(fileHandle.value);
			listener.fireOpenFile(uID, fileName, toSftpOpenFlags(desiredAccessFlags),
                    toSftpAccessFlags(legacyDesiredAccessFlags), localResult, tempHandle);
			type.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			target.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
			fileHandle.value = CoreUtils.unpackString(tempHandle);
		}
	}

	// The listener is expected to call storeFileData for this session and handle during
	// fireReadFile; the bridge then copies those bytes into the server's buffer.
	@Override
	public final void tElSFTPSimpleServerReadEventCallback(TObject sender, String handle,
                    TObject userHandle, long offset, byte[] dataBuffer, int bufferOffset,
                    int maxSize, TSBInteger readSize, TSBInteger type, TSBString target) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(type.value));
			Throwable anyException = null;
			try {
				listener.fireReadFile(uID, handle, offset, maxSize, localResult);
				byte[] buffer = dataStore.getBytes(uID, handle);
				// readSize is the length of the stored array, or 0 when nothing was stored, so the
				// listener controls how many bytes come back; an empty store gives an empty read.
				readSize.value = (buffer != null) ? buffer.length : 0;
				SBBufferUtils.sbMove(buffer, 0, dataBuffer, bufferOffset, readSize.value);
			} catch (Throwable ex) {
				anyException = ex;
			}

			// The stored bytes are removed on every path, so the next read on the same handle
			// starts from an empty slot.
			dataStore.removeEntry(uID, handle);

			if (anyException != null) {
				throw rethrow(anyException);
			}

			type.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			target.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPSimpleServerReadResultEventCallback(TObject sender, String handle,
                    TObject userHandle, long offset, byte[] dataBuffer, int bufferOffset,
                    int count, int readCount, TSBInteger result,
                    TSBString message) {
		if (!notifyOnFileOps || (listener == null)) {
			return;
		}

		long uID = -1;
		if (sender instanceof TElSimpleSFTPServerSessionThread) {
			uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
		}

		// For example "ConnectionID=7;Handle=h1;Offset=0;Count=4096;Read=512", where Count is the
		// requested size and Read the size returned.
		String value = concat("ConnectionID=", CoreUtils.longToString(uID));
		value = concat(value, ";Handle=");
		value = concat(value, handle);
		value = concat(value, ";Offset=");
		value = concat(value, CoreUtils.longToString(offset));
		value = concat(value, ";Count=");
		value = concat(value, CoreUtils.intToString(count));
		value = concat(value, ";Read=");
		value = concat(value, CoreUtils.intToString(readCount));

		listener.fireNotification("FileRead", value);
	}

	@Override
	public final void tElSFTPSimpleServerRequestAttributes2EventCallback(TObject sender,
                    String handle, TObject userHandle, TElSftpFileAttributes attributes,
                    TSBInteger result, TSBString message) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(result.value));
			// Asks by handle rather than by name: the file name is passed as "", and the entry is
			// looked up under the handle.
			listener.fireRequestAttributes(uID, "", handle, localResult);
			result.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			message.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
			if (result.value == 0) {
				SftpFileInfo entry = fileEntries.get(uID, handle);
				if (entry != null) {
					copyEntryToAttributes(entry, attributes);
				} else {
					result.value = 4;
					message.value = "File entry not found";
				}
			}
		}
	}

	@Override
	public final void tElSFTPSimpleServerWriteEventCallback(TObject sender, String handle,
                    TObject userHandle, long offset, byte[] dataBuffer, int bufferOffset,
                    int writeSize, TSBInteger type, TSBString target) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			int[] localResult = CoreUtils.packInt(StreamUtils.classifyMode(type.value));
			// The incoming bytes are placed in dataStore before the listener runs, so it can read
			// them with readFileData during fireWriteFile.
			dataStore.putBytesRange(uID, handle, dataBuffer, bufferOffset, writeSize);
			Throwable anyException = null;

			try {
				listener.fireWriteFile(uID, handle, offset, localResult);
			} catch (Throwable ex) {
				anyException = ex;
			}

			// Removed whether or not the listener threw; the result is written back only when
			// nothing was caught.
			dataStore.removeEntry(uID, handle);

			if (anyException != null) {
				throw rethrow(anyException);
			}

			type.value = StreamUtils.remapErrorCode(CoreUtils.unpackInt(localResult));
			target.value = StreamUtils.getErrorMessage(CoreUtils.unpackInt(localResult));
		}
	}

	@Override
	public final void tElSFTPSimpleServerWriteResultEventCallback(TObject sender, String handle,
                    TObject userHandle, long offset, byte[] dataBuffer, int bufferOffset,
                    int writeSize, TSBInteger result, TSBString message) {
		if (!notifyOnFileOps || (listener == null)) {
			return;
		}

		long uID = -1;
		if (sender instanceof TElSimpleSFTPServerSessionThread) {
			uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
		}

		// For example "ConnectionID=7;Handle=h1;Offset=8192;Count=4096".
		String value = concat("ConnectionID=", CoreUtils.longToString(uID));
		value = concat(value, ";Handle=");
		value = concat(value, handle);
		value = concat(value, ";Offset=");
		value = concat(value, CoreUtils.longToString(offset));
		value = concat(value, ";Count=");
		value = concat(value, CoreUtils.intToString(writeSize));

		listener.fireNotification("FileWrite", value);
	}

	@Override
	public final void tsbSftpErrorEventCallback(TObject sender, int errorCode, String errorText) {
		// Reads the field once into a local so the null check and the call use the same reference.
		SftpFileEvents events = listener;
		if (events != null) {
			events.fireError(errorCode, errorText);
		}
	}

	@Override
	public final void tsbSimpleSSHServerBeforeNewConnectionEventCallback(TObject sender,
                    String address, int port, TSBBoolean reject) {
		if (listener != null) {
			// The listener works in terms of accepting, so the flag is negated on the way in and
			// again on the way out; reject=false reaches it as accept=true.
			boolean[] localReject = CoreUtils.packBoolean(!reject.value);
			listener.fireAccept(address, port, localReject);
			reject.value = !CoreUtils.unpackBoolean(localReject);
		}
	}

	@Override
	public final void tsbSimpleSSHServerNewConnectionEventCallback(TObject sender,
                    TElSimpleSSHServerSessionThread client) {
		// The client-side settings from attributeStore are applied to the new session's SSH server
		// before the listener hears about the connection.
		SshServerConfigurator.applyServerOptions(client.getSSHServer(), attributeStore);

		SftpFileEvents events = listener;
		if (events != null) {
			events.fireConnect(client.getSessionId(), client.getSocket().getRemoteIPAddress(),
                    client.getSocket().getPort());
		}
	}

	@Override
	public final void tsbtcpServerListeningStartedEventCallback(TObject sender, String address,
                    int port) {
		SftpFileEvents events = listener;
		if (events != null) {
			events.fireNotification("ListeningStarted",
                    concat(concat(address, ":"), CoreUtils.intToString(port)));
		}
	}

	@Override
	public final void tsbtcpServerListeningStoppedEventCallback(TObject sender, String address,
                    int port) {
		SftpFileEvents events = listener;
		if (events != null) {
			events.fireNotification("ListeningStopped",
                    concat(concat(address, ":"), CoreUtils.intToString(port)));
		}
	}

	@Override
	public final void tsshAuthAttemptEventCallback(TObject sender, String userName,
                    int authenticationType, TSBBoolean reject) {
		if (listener != null) {
			boolean[] localReject = CoreUtils.packBoolean(reject.value);
			long uID = 0;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
				// In mode 1 the session keeps a ";"-terminated list of methods still to pass.
				// "default" marks an unbuilt list, which is rebuilt from the user's stored
				// password and key. Each attempt then removes its own entry: a user with both
				// starts with "password;publickey;", and a password attempt leaves "publickey;".
				if (authMode == 1) {
					// on the first attempt, collect the methods the user still has to pass
					if (SBStrUtils.stringEquals(((TElSimpleSFTPServerSessionThread) sender).getRemainingAuthTypes(),
                    "default")) {
						((TElSimpleSFTPServerSessionThread) sender).setRemainingAuthTypes("");
						// Only a user found on the server with a non-empty password adds
						// "password;", and only one with a stored key adds "publickey;", so a user
						// with neither leaves the list empty.
						TElSSHUser sshUser = sftpServer.getUsers().findSSHUser(userName);
						if ((sshUser != null) && !SBStrUtils.stringIsEmpty(sshUser.getPassword())) {
							((TElSimpleSFTPServerSessionThread) sender).
                    setRemainingAuthTypes(concat(concat(((TElSimpleSFTPServerSessionThread) sender).getRemainingAuthTypes(),
                            describeAuthType(4)), ";"));
						}

						if ((sshUser != null) && (sshUser.getSSHKey() != null)) {
							((TElSimpleSFTPServerSessionThread) sender).
                    setRemainingAuthTypes(concat(concat(((TElSimpleSFTPServerSessionThread) sender).getRemainingAuthTypes(),
                            describeAuthType(2)), ";"));
						}
					}

					((TElSimpleSFTPServerSessionThread) sender).
                    setRemainingAuthTypes(SBStrUtils.stringReplace(((TElSimpleSFTPServerSessionThread) sender).
                            getRemainingAuthTypes(), concat(describeAuthType(authenticationType), ";"),
                            ""));
				}
			}

			// The listener gets the current reject flag and may change it; the session ID is 0
			// when the sender is not an SFTP session thread.
			listener.fireAuthAttempt(uID, userName, authenticationType, localReject);
			reject.value = CoreUtils.unpackBoolean(localReject);
		}
	}

	@Override
	public final void tsshAuthPasswordEventCallback(TObject sender, String userName,
                    String oldPassword, TSSHAuthPasswordEventParams args) {
		if (listener != null) {
			// Both flags go to the listener with the server's current values and are copied back
			// afterwards, so the listener can accept the password and also require a change.
			boolean[] accept = CoreUtils.packBoolean(args.Accept);
			boolean[] changePassword = CoreUtils.packBoolean(args.ForceChangePassword);

			long uID = 0;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			listener.fireAuthPassword(uID, userName, oldPassword, accept, changePassword);
			args.Accept = CoreUtils.unpackBoolean(accept);
			args.ForceChangePassword = CoreUtils.unpackBoolean(changePassword);
		}
	}

	@Override
	public final void tsshAuthPublicKeyEventCallback(TObject sender, String userName,
                    TElSSHKey publicKey, TSBBoolean reject) {
		if (listener != null) {
			boolean[] localReject = CoreUtils.packBoolean(reject.value);
			long uID = 0;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			Throwable anyException = null;
			// The write lock is held for the whole listener call, so two sessions never overwrite
			// keyHolder while the other's listener is reading getCurrentKey.
			lock.waitToWrite();
			try {
				keyHolder.setKey(publicKey);
				currentKey = keyHolder;
				listener.fireAuthPublicKey(uID, userName, localReject);
			} catch (Throwable ex) {
				anyException = ex;
			}

			// Cleared and unlocked on every path, including when the listener threw, so the lock
			// is always released.
			currentKey = null;
			lock.done();

			if (anyException != null) {
				throw rethrow(anyException);
			}

			// Reached only when the listener did not throw; otherwise the server's reject flag
			// stays as it came in.
			reject.value = CoreUtils.unpackBoolean(localReject);
		}
	}

	@Override
	public final void tsshAuthenticationFailedEventCallback(TObject sender, int authenticationType) {
		if (listener != null) {
			String user = null;
			long uID = 0;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				// The user name is taken from the session's SSH server; with any other sender both
				// name and ID stay at null and 0.
				user = ((TElSimpleSFTPServerSessionThread) sender).getSSHServer().getUserName();
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			listener.fireAuthFailed(uID, user, authenticationType);
		}
	}

	@Override
	public final void tsshAuthenticationSucceededEventCallback(TObject sender, int authenticationType) {
		if (listener != null) {
			String user = null;
			long uID = 0;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				user = ((TElSimpleSFTPServerSessionThread) sender).getSSHServer().getUserName();
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			listener.fireAuthSucceeded(uID, user, authenticationType);
		}
	}

	@Override
	public final void tsshCloseCommandEventCallback(TObject sender, TElSSHTunnelConnection connection,
                    String command) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			// For example "ConnectionID=7;LocalChannel=1;RemoteChannel=0;Command=ls".
			String value = concat("ConnectionID=", CoreUtils.longToString(uID));
			value = concat(value, ";LocalChannel=");
			value = concat(value, CoreUtils.intToString(connection.getLocalChannel()));
			value = concat(value, ";RemoteChannel=");
			value = concat(value, CoreUtils.intToString(connection.getRemoteChannel()));
			value = concat(value, ";Command=");
			value = concat(value, command);

			listener.fireNotification("CloseCommand", value);
		}
	}

	@Override
	public final void tsshCloseShellEventCallback(TObject sender, TElSSHTunnelConnection connection) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			String value = concat("ConnectionID=", CoreUtils.longToString(uID));
			value = concat(value, ";LocalChannel=");
			value = concat(value, CoreUtils.intToString(connection.getLocalChannel()));
			value = concat(value, ";RemoteChannel=");
			value = concat(value, CoreUtils.intToString(connection.getRemoteChannel()));

			listener.fireNotification("CloseShell", value);
		}
	}

	@Override
	public final void tsshDisconnectEventCallback(TObject sender) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			listener.fireDisconnect(uID);
		}
	}

	@Override
	public final void tsshFurtherAuthNeededEventCallback(TObject sender, String userName,
                    TSBBoolean furtherAuthNeeded) {
		// Only mode 1 overrides the server's answer: more authentication is needed while the
		// session's remaining-methods list is not empty, and in mode 0 the flag is left as given.
		if (authMode == 1) {
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				furtherAuthNeeded.value = !SBStrUtils.stringIsEmpty(
                ((TElSimpleSFTPServerSessionThread) sender).getRemainingAuthTypes());
			}
		}
	}

	@Override
	public final void tsshOpenCommandEventCallback(TObject sender, TElSSHTunnelConnection connection,
                    String command) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			String value = concat("ConnectionID=", CoreUtils.longToString(uID));
			value = concat(value, ";LocalChannel=");
			value = concat(value, CoreUtils.intToString(connection.getLocalChannel()));
			value = concat(value, ";RemoteChannel=");
			value = concat(value, CoreUtils.intToString(connection.getRemoteChannel()));
			value = concat(value, ";Command=");
			value = concat(value, command);

			listener.fireNotification("OpenCommand", value);
		}
	}

	@Override
	public final void tsshOpenShellEventCallback(TObject sender, TElSSHTunnelConnection connection) {
		if (listener != null) {
			long uID = -1;
			if (sender instanceof TElSimpleSFTPServerSessionThread) {
				uID = ((TElSimpleSFTPServerSessionThread) sender).getSessionId();
			}

			String value = concat("ConnectionID=", CoreUtils.longToString(uID));
			value = concat(value, ";LocalChannel=");
			value = concat(value, CoreUtils.intToString(connection.getLocalChannel()));
			value = concat(value, ";RemoteChannel=");
			value = concat(value, CoreUtils.intToString(connection.getRemoteChannel()));

			listener.fireNotification("OpenShell", value);
		}
	}

	// Calling it while running throws through CoreUtils.throwIntError; configuration has to be
	// finished before this call, since the version range, connection settings, dual-stack flag and
	// users are all copied here.
	public void startServer() {
		if (sftpServer.getActive()) {
			CoreUtils.throwIntError(1048579,
                    "The server is already in active state");
		}

		// The min and max fields are combined into one mask by
		// SftpFileTypeMapper.computeAccessMask; for the defaults this covers versions 0 through 6.
		sftpServer.setVersions(SftpFileTypeMapper.computeAccessMask(minSFTPVersion, maxSFTPVersion));
		SshServerConfigurator.applyConnectionSettings(sftpServer, serverSettings, pathFilter);
		sftpServer.getSocketSettings().setDualStack(dualStack);
		// The server's user list is rebuilt from users here, whether or not RefreshUsers
		// notifications are on.
		sftpServer.getUsers().clear();
		int c = users.count();
		for (int i = 0; i < c; i++) {
			sftpServer.getUsers().addUniversalUser(users.getUser(i).getAccount());
		}

		try {
			// The intercept hook receives the fully configured server just before it is activated;
			// a failure from either step goes to StreamUtils.throwWithMessage.
			fireIntercept(0, "SFTPServer.BeforeStartServer.SFTPServer", sftpServer);
			sftpServer.setActive(true);
		} catch (Exception ex) {
			StreamUtils.throwWithMessage(ex, "Failed to start the server");
		}
	}

	// Stopping a stopped server does nothing; a failure while deactivating is reported as "Failed
	// to stop the server".
	public void stopServer() {
		if (!sftpServer.getActive()) {
			return;
		}

		try {
			sftpServer.setActive(false);
		} catch (Exception ex) {
			StreamUtils.throwWithMessage(ex, "Failed to stop the server");
		}
	}

	// Each client line is followed by "\r\n"; with no clients the result is "". The list is handed
	// to CoreUtils.ignore before any caught throwable is rethrown.
	public String describeClients() {
		String result = "";
		TElStringList list = new TElStringList();

		Throwable anyException = null;
		try {
			sftpServer.listClients(list);
			int c = list.getCount();
			for (int i = 0; i < c; i++) {
				result = concat(concat(result, list.getString(i)), "\r\n");
			}
		} catch (Throwable ex) {
			anyException = ex;
		}
		CoreUtils.ignore(list);

		if (anyException != null) {
			throw rethrow(anyException);
		}

		return result;
	}

	// Joins two strings, a null operand counting as empty.
	private static String concat(String left, String right) {
		// With both operands null the result is null, not an empty string.
		if (left == null) {
			return right;
		}
		return right == null ? left : left.concat(right);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable leave without a throws clause; the declared
		// return is never produced, and callers write "throw rethrow(ex)" so the compiler sees the
		// path end.
		throw (T) thrown;
	}

	// Shared converter used by applySetting and readSetting to parse and format setting strings.
	public static class ValueCodec extends ValueConverter {

		/**
		 * The protected constructor means other instances come only from this class or its
		 * subclasses and package, so callers use this single instance.
		 */
		public static final ValueCodec defaultInstance = new ValueCodec();

		protected ValueCodec() {}
	}
}
