/*
 * Sets up an SSH server for SFTP. It extends the simple SSH server, and its constructor turns
 * shell and command access off and SFTP on. createSessionThread gives each session an SFTP session
 * thread that is linked back to this server. One event object is kept per SFTP callback, and all
 * of them are created in the constructor, so no event field starts null. Each event getter returns
 * a fresh instance filled through the stored object's fpcDeepCopy. Each event setter calls
 * fpcDeepCopy on the given value with the stored object as target, so the stored reference never
 * changes.
 */
package obnorix.SFTPServer;

import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TNotifyEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeCopyRemoteFileEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeCreateDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeOpenFileEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeRemoveEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeRenameFileEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeRequestAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerBeforeSetAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerBlockEvent;
import obnorix.SFTPCommon.TElSFTPServerCloseHandleResultEvent;
import obnorix.SFTPCommon.TElSFTPServerCopyRemoteDataEvent;
import obnorix.SFTPCommon.TElSFTPServerCopyRemoteFileEvent;
import obnorix.SFTPCommon.TElSFTPServerCopyRemoteFileResultEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateDirectoryResultEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateHardLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateSymLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerExtendedRequestEvent;
import obnorix.SFTPCommon.TElSFTPServerOpenFileResultEvent;
import obnorix.SFTPCommon.TElSFTPServerReadSymLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerReceiveEvent;
import obnorix.SFTPCommon.TElSFTPServerRemoveEvent;
import obnorix.SFTPCommon.TElSFTPServerRemoveResultEvent;
import obnorix.SFTPCommon.TElSFTPServerRenameFileEvent;
import obnorix.SFTPCommon.TElSFTPServerRenameFileResultEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAbsolutePathEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributesResultEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAvailableSpaceEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestFileHashByHandleEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestFileHashEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestHomeDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestStatVFSEvent;
import obnorix.SFTPCommon.TElSFTPServerReturnPathEvent;
import obnorix.SFTPCommon.TElSFTPServerSendEvent;
import obnorix.SFTPCommon.TElSFTPServerSendVendorIDEvent;
import obnorix.SFTPCommon.TElSFTPServerSetAttributes2Event;
import obnorix.SFTPCommon.TElSFTPServerSetAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerSetAttributesResultEvent;
import obnorix.SFTPCommon.TElSFTPServerTextSeekEvent;
import obnorix.SFTPCommon.TElSFTPServerUnblockEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerBeforeFindEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerCloseHandleEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindCloseEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindCloseResultEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindFirstEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindFirstResultEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindNextEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerFindNextResultEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerOpenFileEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerReadEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerReadResultEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerRequestAttributes2Event;
import obnorix.SFTPCommon.TElSFTPSimpleServerWriteEvent;
import obnorix.SFTPCommon.TElSFTPSimpleServerWriteResultEvent;
import obnorix.SFTPCommon.TElSftpServerVersionChangeEvent;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SSHServer.TElSimpleSSHServer;
import obnorix.SSHServer.TElSimpleSSHServerSessionThread;

/**
 * Adds SFTP settings and callback slots on top of TElSimpleSSHServer. Every field is protected, so
 * subclasses and classes in this package can read them directly as well as through the accessors
 * below.
 */
public class TElSimpleSFTPServer extends TElSimpleSSHServer 
{
	/**
	 * Starts true because the constructor calls setAllowSftp(true). Within this class, only
	 * getAllowSftp reads it.
	 */
	protected boolean FAllowSftp;

	/**
	 * Each event field from here through FOnGetServerObject gets its own new object in the
	 * constructor and is never reassigned after that. Accessors only copy into or out of it with
	 * fpcDeepCopy, so any code holding a field reference keeps seeing the same object.
	 */
	protected TElSFTPSimpleServerWriteEvent FOnSFTPWriteFile;
	protected TElSFTPSimpleServerWriteResultEvent FOnSFTPWriteFileResult;
	protected TElSFTPServerRequestFileHashEvent FOnSFTPRequestFileHash;
	protected TElSFTPServerBeforeRequestAttributesEvent FOnSFTPBeforeRequestAttributes;
	protected TElSFTPServerRequestAttributesEvent FOnSFTPRequestAttributes;	
	protected TElSFTPServerRequestAttributesResultEvent FOnSFTPRequestAttributesResult;
	protected TElSFTPSimpleServerCloseHandleEvent FOnSFTPCloseHandle;
	protected TElSFTPServerReceiveEvent FOnSFTPReceive;
	protected TElSFTPServerBeforeSetAttributesEvent FOnSFTPBeforeSetAttributes;
	protected TElSFTPServerSetAttributesEvent FOnSFTPSetAttributes;
	protected TElSFTPServerSetAttributesResultEvent FOnSFTPSetAttributesResult;
	protected TElSFTPServerCreateDirectoryEvent FOnSFTPCreateDirectory;
	protected TElSFTPServerRequestAvailableSpaceEvent FOnSFTPRequestAvailableSpace;	
	protected TElSFTPServerRequestFileHashByHandleEvent FOnSFTPRequestFileHashByHandle;
	protected TElSFTPServerTextSeekEvent FOnSFTPTextSeek;
	/**
	 * Has the same type as FOnSFTPRequestTempFolder, but the constructor gives each field its own
	 * instance. setOnSFTPMakeTempFolder passes only this field as the copy target.
	 */
	protected TElSFTPServerReturnPathEvent FOnSFTPMakeTempFolder;
	protected TElSFTPSimpleServerOpenFileEvent FOnSFTPOpenFile;
	protected TNotifyEvent FOnSFTPOpen;
	protected TElSFTPServerCopyRemoteDataEvent FOnSFTPCopyRemoteData;
	/**
	 * A separate instance of the same path-returning event type as FOnSFTPMakeTempFolder. It is
	 * read and written only by getOnSFTPRequestTempFolder and setOnSFTPRequestTempFolder.
	 */
	protected TElSFTPServerReturnPathEvent FOnSFTPRequestTempFolder;
	protected TElSFTPServerCopyRemoteFileEvent FOnSFTPCopyRemoteFile;
	protected TElSftpServerVersionChangeEvent FOnSFTPVersionChange;
	protected TElSFTPServerExtendedRequestEvent FOnSFTPExtendedRequest;
	protected TElSFTPServerSendEvent FOnSFTPSend;
	protected TElSFTPServerReadSymLinkEvent FOnSFTPReadSymLink;
	protected TElSFTPSimpleServerFindFirstEvent FOnSFTPFindFirst;
	protected TElSFTPSimpleServerFindFirstResultEvent FOnSFTPFindFirstResult;
	protected TSBSftpErrorEvent FOnSFTPError;
	protected TNotifyEvent FOnSFTPClose;
	protected TElSFTPServerRemoveEvent FOnSFTPRemove;
	protected TElSFTPServerBlockEvent FOnSFTPBlock;
	protected TElSFTPServerSendVendorIDEvent FOnSFTPSendVendorID;
	protected TElSFTPServerUnblockEvent FOnSFTPUnblock;
	protected TElSFTPServerRequestStatVFSEvent FOnSFTPRequestStatVFS;
	/**
	 * Spelled with lower-case Sftp, unlike the neighbouring fields. Its accessors,
	 * getOnSftpBeforeFind and setOnSftpBeforeFind, use the same spelling, so searches for the
	 * upper-case form miss them.
	 */
	protected TElSFTPSimpleServerBeforeFindEvent FOnSftpBeforeFind;
	protected TElSFTPSimpleServerFindCloseEvent FOnSFTPFindClose;
	protected TElSFTPSimpleServerFindCloseResultEvent FOnSFTPFindCloseResult;
	protected TElSFTPServerCreateHardLinkEvent FOnSFTPCreateHardLink;
	protected TElSFTPSimpleServerRequestAttributes2Event FOnSFTPRequestAttributes2;
	protected TElSFTPServerRequestAbsolutePathEvent FOnSFTPRequestAbsolutePath;
	protected TElSFTPSimpleServerReadEvent FOnSFTPReadFile;
	protected TElSFTPSimpleServerReadResultEvent FOnSFTPReadFileResult;
	protected TElSFTPSimpleServerFindNextEvent FOnSFTPFindNext;
	protected TElSFTPSimpleServerFindNextResultEvent FOnSFTPFindNextResult;
	protected TElSFTPServerRequestHomeDirectoryEvent FOnSFTPRequestHomeDirectory;
	protected TElSFTPServerSetAttributes2Event FOnSFTPSetAttributes2;
	protected TElSFTPServerCreateSymLinkEvent FOnSFTPCreateSymLink;
	protected TElSFTPServerRenameFileEvent FOnSFTPRenameFile;
	protected TElSFTPServerBeforeCreateDirectoryEvent FOnSFTPBeforeCreateDirectory;
	protected TElSFTPServerCreateDirectoryResultEvent FOnSFTPCreateDirectoryResult;
	protected TElSFTPServerBeforeOpenFileEvent FOnSFTPBeforeOpenFile;
	protected TElSFTPServerOpenFileResultEvent FOnSFTPOpenFileResult;
	protected TElSFTPServerBeforeRemoveEvent FOnSFTPBeforeRemove;
	protected TElSFTPServerRemoveResultEvent FOnSFTPRemoveResult;
	protected TElSFTPServerBeforeRenameFileEvent FOnSFTPBeforeRenameFile;
	protected TElSFTPServerRenameFileResultEvent FOnSFTPRenameFileResult;
	protected TElSFTPServerBeforeCopyRemoteFileEvent FOnSFTPBeforeCopyRemoteFile;
	protected TElSFTPServerCopyRemoteFileResultEvent FOnSFTPCopyRemoteFileResult;
	protected TElSFTPServerCloseHandleResultEvent FOnSFTPCloseHandleResult;
	/**
	 * Its event type has no import, so it resolves to this same package. Like the other events, it
	 * is created in the constructor and only copied afterwards.
	 */
	protected TSBSimpleSFTPServerGetServerObjectEvent FOnGetServerObject;

	/**
	 * The constructor does not set this, so it starts as the Java default of false until
	 * setReadOnly is called.
	 */
	protected boolean FReadOnly;
	/**
	 * The constructor gives no value, so it stays null until setSFTPBaseDir is called. Code that
	 * reads it must allow for null.
	 */
	protected String FSFTPBaseDir;
	/**
	 * The constructor fills this and FDefaultOwnerGroup with the literal strings user and group.
	 * Both can be replaced through their setters.
	 */
	protected String FDefaultOwnerUsername;
	protected String FDefaultOwnerGroup;
	/**
	 * The constructor sets this to 127 through setVersions. As a short it can hold values from
	 * -32768 to 32767, and the setter stores any of them.
	 */
	protected short FVersions;
	/**
	 * Null until setFileSystemAdapter is called, because no default adapter is created anywhere in
	 * this class.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	/**
	 * Never set by the constructor, so it remains null until setFilenameCharset supplies a charset
	 * name.
	 */
	protected String FFilenameCharset;
	/**
	 * The constructor sets this to false explicitly, which matches Java's default for a boolean
	 * field.
	 */
	protected boolean FAsyncDataWindowManagement;
	
	/**
	 * Runs the SSH base constructor first, then creates every event object, then applies the
	 * default flags, owner names, version value and async flag. The events are created before the
	 * setters run, so each event field already has an object when any later setter passes it to
	 * fpcDeepCopy.
	 */
	public TElSimpleSFTPServer()
	{
		// Java requires this call to be the constructor's first statement, so the base server is
		// fully constructed before any SFTP field here is filled.
		super();
		
		// Each field gets exactly one new object here. Every event setter later uses that object
		// as the target of value.fpcDeepCopy, so removing any of these lines would leave that
		// setter passing null as its target.
		FOnSFTPWriteFile = new TElSFTPSimpleServerWriteEvent();
		FOnSFTPWriteFileResult = new TElSFTPSimpleServerWriteResultEvent();
		FOnSFTPRequestFileHash = new TElSFTPServerRequestFileHashEvent();
		FOnSFTPBeforeRequestAttributes = new TElSFTPServerBeforeRequestAttributesEvent();
		FOnSFTPRequestAttributes = new TElSFTPServerRequestAttributesEvent();
		FOnSFTPRequestAttributesResult = new TElSFTPServerRequestAttributesResultEvent();
		FOnSFTPCloseHandle = new TElSFTPSimpleServerCloseHandleEvent();
		FOnSFTPReceive = new TElSFTPServerReceiveEvent();
		FOnSFTPBeforeSetAttributes = new TElSFTPServerBeforeSetAttributesEvent();
		FOnSFTPSetAttributes = new TElSFTPServerSetAttributesEvent();
		FOnSFTPSetAttributesResult = new TElSFTPServerSetAttributesResultEvent();
	    FOnSFTPCreateDirectory = new TElSFTPServerCreateDirectoryEvent();
	    FOnSFTPRequestAvailableSpace = new TElSFTPServerRequestAvailableSpaceEvent();	    
	    FOnSFTPRequestFileHashByHandle = new TElSFTPServerRequestFileHashByHandleEvent();
	    FOnSFTPTextSeek = new TElSFTPServerTextSeekEvent();
	    FOnSFTPMakeTempFolder = new TElSFTPServerReturnPathEvent();
	    FOnSFTPOpenFile = new TElSFTPSimpleServerOpenFileEvent();
	    FOnSFTPOpen = new TNotifyEvent();
	    FOnSFTPCopyRemoteData = new TElSFTPServerCopyRemoteDataEvent();
	    FOnSFTPRequestTempFolder = new TElSFTPServerReturnPathEvent();
	    FOnSFTPCopyRemoteFile = new TElSFTPServerCopyRemoteFileEvent();
	    FOnSFTPVersionChange = new TElSftpServerVersionChangeEvent();
	    FOnSFTPExtendedRequest = new TElSFTPServerExtendedRequestEvent();
	    FOnSFTPSend = new TElSFTPServerSendEvent();
	    FOnSFTPReadSymLink = new TElSFTPServerReadSymLinkEvent();
	    FOnSFTPFindFirst = new TElSFTPSimpleServerFindFirstEvent();
	    FOnSFTPFindFirstResult = new TElSFTPSimpleServerFindFirstResultEvent();
	    FOnSFTPError = new TSBSftpErrorEvent();
	    FOnSFTPClose = new TNotifyEvent();
	    FOnSFTPRemove = new TElSFTPServerRemoveEvent();
	    FOnSFTPBlock = new TElSFTPServerBlockEvent();
	    FOnSFTPSendVendorID = new TElSFTPServerSendVendorIDEvent();
	    FOnSFTPUnblock = new TElSFTPServerUnblockEvent();
	    FOnSFTPRequestStatVFS = new TElSFTPServerRequestStatVFSEvent();
	    FOnSftpBeforeFind = new TElSFTPSimpleServerBeforeFindEvent();
	    FOnSFTPFindClose = new TElSFTPSimpleServerFindCloseEvent();
	    FOnSFTPFindCloseResult = new TElSFTPSimpleServerFindCloseResultEvent();
	    FOnSFTPCreateHardLink = new TElSFTPServerCreateHardLinkEvent();
	    FOnSFTPRequestAttributes2 = new TElSFTPSimpleServerRequestAttributes2Event();
	    FOnSFTPRequestAbsolutePath = new TElSFTPServerRequestAbsolutePathEvent();
	    FOnSFTPReadFile = new TElSFTPSimpleServerReadEvent();
	    FOnSFTPReadFileResult = new TElSFTPSimpleServerReadResultEvent();
	    FOnSFTPFindNext = new TElSFTPSimpleServerFindNextEvent();
	    FOnSFTPFindNextResult = new TElSFTPSimpleServerFindNextResultEvent();
	    FOnSFTPRequestHomeDirectory = new TElSFTPServerRequestHomeDirectoryEvent();
	    FOnSFTPSetAttributes2 = new TElSFTPServerSetAttributes2Event();
	    FOnSFTPCreateSymLink = new TElSFTPServerCreateSymLinkEvent();
	    FOnSFTPRenameFile = new TElSFTPServerRenameFileEvent();
	    FOnSFTPBeforeCreateDirectory = new TElSFTPServerBeforeCreateDirectoryEvent();
	    FOnSFTPCreateDirectoryResult = new TElSFTPServerCreateDirectoryResultEvent();
	    FOnSFTPBeforeOpenFile = new TElSFTPServerBeforeOpenFileEvent();
	    FOnSFTPOpenFileResult = new TElSFTPServerOpenFileResultEvent();
	    FOnSFTPBeforeRemove = new TElSFTPServerBeforeRemoveEvent();
	    FOnSFTPRemoveResult = new TElSFTPServerRemoveResultEvent();
	    FOnSFTPBeforeRenameFile = new TElSFTPServerBeforeRenameFileEvent();
	    FOnSFTPRenameFileResult = new TElSFTPServerRenameFileResultEvent();
	    FOnSFTPBeforeCopyRemoteFile = new TElSFTPServerBeforeCopyRemoteFileEvent();
	    FOnSFTPCopyRemoteFileResult = new TElSFTPServerCopyRemoteFileResultEvent();
	    FOnSFTPCloseHandleResult = new TElSFTPServerCloseHandleResultEvent();
	    FOnGetServerObject = new TSBSimpleSFTPServerGetServerObjectEvent();
	    // After these three calls, shell and command access are off and SFTP is on, so SFTP is the
	    // only one of the three enabled by default. setAllowShell and setAllowCommand come from
	    // the SSH base class.
	    setAllowShell(false);
	    setAllowCommand(false);
	    setAllowSftp(true);
	    // Default owner strings are set directly into the fields, without going through their
	    // setters, and are both non-null from here on.
	    FDefaultOwnerUsername = "user";
	    FDefaultOwnerGroup = "group";
	    // The cast is needed because the literal 127 is an int while setVersions takes a short.
	    // 127 fits in a short, so the value is unchanged.
	    setVersions((short)127);
	    // Written explicitly even though false is already the field's default; later code in this
	    // constructor does not change it.
	    FAsyncDataWindowManagement = false;
	}
	/**
	 * Overrides the base factory so each new session gets a TElSimpleSFTPServerSessionThread. The
	 * thread is returned as the base session-thread type.
	 */
	@Override
	protected TElSimpleSSHServerSessionThread createSessionThread()
    {
		TElSimpleSFTPServerSessionThread st = new TElSimpleSFTPServerSessionThread();
        // The link to this server is made before the thread is returned, so whoever receives the
        // thread gets one already bound to this server instance.
        st.setSFTPServer(this);
        return st;
    }

	/**
	 * Creates a new TElSFTPSimpleServerOpenFileEvent and passes it to the stored event's
	 * fpcDeepCopy, so the caller receives a separate instance and never the FOnSFTPOpenFile
	 * reference itself. Every event getter in this class follows the same three steps.
	 */
	public TElSFTPSimpleServerOpenFileEvent getOnSFTPOpenFile()
	{
		TElSFTPSimpleServerOpenFileEvent temp = new TElSFTPSimpleServerOpenFileEvent();
		FOnSFTPOpenFile.fpcDeepCopy(temp);
		return temp;
	}


	/**
	 * Copies from value into the existing FOnSFTPOpenFile through value.fpcDeepCopy instead of
	 * assigning the field, so the stored object stays the same. Passing null throws a
	 * NullPointerException because the method is called on value. Every event setter below works
	 * this way.
	 */
	public void setOnSFTPOpenFile(TElSFTPSimpleServerOpenFileEvent value)
	{
		value.fpcDeepCopy(FOnSFTPOpenFile);
	}

	/**
	 * Changing the returned object never swaps out FOnSFTPCloseHandle. Only setOnSFTPCloseHandle
	 * writes into the stored event.
	 */
	public TElSFTPSimpleServerCloseHandleEvent getOnSFTPCloseHandle()
	{
		TElSFTPSimpleServerCloseHandleEvent temp = new TElSFTPSimpleServerCloseHandleEvent();
		FOnSFTPCloseHandle.fpcDeepCopy(temp);
		return temp;
	}


	/**
	 * Writes into FOnSFTPCloseHandle only. The separate FOnSFTPCloseHandleResult field is set
	 * through setOnSFTPCloseHandleResult near the end of the class.
	 */
	public void setOnSFTPCloseHandle(TElSFTPSimpleServerCloseHandleEvent value)
	{
		value.fpcDeepCopy(FOnSFTPCloseHandle);
	}

	/**
	 * Reading a file uses two fields: this one and FOnSFTPReadFileResult. The accessors for the
	 * result field appear further down, after the hard-link pair, not next to these.
	 */
	public TElSFTPSimpleServerReadEvent getOnSFTPReadFile()
	{
		TElSFTPSimpleServerReadEvent temp = new TElSFTPSimpleServerReadEvent();
		FOnSFTPReadFile.fpcDeepCopy(temp);
		return temp;
	}


	/**
	 * Copies into FOnSFTPReadFile only. A null value throws a NullPointerException before the
	 * stored event is touched.
	 */
	public void setOnSFTPReadFile(TElSFTPSimpleServerReadEvent value)
	{
		value.fpcDeepCopy(FOnSFTPReadFile);
	}

	/**
	 * The write callback and its result callback, FOnSFTPWriteFileResult, are separate objects,
	 * and each is copied independently by its own accessor pair.
	 */
	public TElSFTPSimpleServerWriteEvent getOnSFTPWriteFile()
	{
		TElSFTPSimpleServerWriteEvent temp = new TElSFTPSimpleServerWriteEvent();
		FOnSFTPWriteFile.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPWriteFile(TElSFTPSimpleServerWriteEvent value)
	{
		value.fpcDeepCopy(FOnSFTPWriteFile);
	}

	public TElSFTPSimpleServerWriteResultEvent getOnSFTPWriteFileResult()
	{
		TElSFTPSimpleServerWriteResultEvent temp = new TElSFTPSimpleServerWriteResultEvent();
		FOnSFTPWriteFileResult.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPWriteFileResult(TElSFTPSimpleServerWriteResultEvent value)
	{
		value.fpcDeepCopy(FOnSFTPWriteFileResult);
	}
	/**
	 * Hashing by path and hashing by handle use different event types and fields. This getter
	 * reads only FOnSFTPRequestFileHash, while getOnSFTPRequestFileHashByHandle reads the other
	 * field.
	 */
	public TElSFTPServerRequestFileHashEvent getOnSFTPRequestFileHash()
	{
		TElSFTPServerRequestFileHashEvent temp = new TElSFTPServerRequestFileHashEvent();
		FOnSFTPRequestFileHash.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPRequestFileHash(TElSFTPServerRequestFileHashEvent value)
	{
		value.fpcDeepCopy(FOnSFTPRequestFileHash);
	}

	/**
	 * Attribute requests are spread over four fields: before, main, the simple-server variant 2,
	 * and result. Each accessor pair copies only its own field.
	 */
	public TElSFTPServerBeforeRequestAttributesEvent getOnSFTPBeforeRequestAttributes()
	{
		TElSFTPServerBeforeRequestAttributesEvent temp = new TElSFTPServerBeforeRequestAttributesEvent();
		FOnSFTPBeforeRequestAttributes.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPBeforeRequestAttributes(TElSFTPServerBeforeRequestAttributesEvent value)
	{
		value.fpcDeepCopy(FOnSFTPBeforeRequestAttributes);
	}

	public TElSFTPServerRequestAttributesEvent getOnSFTPRequestAttributes()
	{
		TElSFTPServerRequestAttributesEvent temp = new TElSFTPServerRequestAttributesEvent();
		FOnSFTPRequestAttributes.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPRequestAttributes(TElSFTPServerRequestAttributesEvent value)
	{
		value.fpcDeepCopy(FOnSFTPRequestAttributes);
	}

	
	/**
	 * Uses the simple-server TElSFTPSimpleServerRequestAttributes2Event type. The SetAttributes2
	 * pair below uses the common TElSFTPServerSetAttributes2Event, and the two classes are not
	 * interchangeable.
	 */
	public TElSFTPSimpleServerRequestAttributes2Event getOnSFTPRequestAttributes2()
	{
		TElSFTPSimpleServerRequestAttributes2Event temp = new TElSFTPSimpleServerRequestAttributes2Event();
		FOnSFTPRequestAttributes2.fpcDeepCopy(temp);
		return temp;
	}


	public void  setOnSFTPRequestAttributes2(TElSFTPSimpleServerRequestAttributes2Event value)
	{
		value.fpcDeepCopy(FOnSFTPRequestAttributes2);
	}

	public TElSFTPServerRequestAttributesResultEvent getOnSFTPRequestAttributesResult()
	{
		TElSFTPServerRequestAttributesResultEvent temp = new TElSFTPServerRequestAttributesResultEvent();
		FOnSFTPRequestAttributesResult.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPRequestAttributesResult(TElSFTPServerRequestAttributesResultEvent value)
	{
		value.fpcDeepCopy(FOnSFTPRequestAttributesResult);
	}

	/**
	 * Returns a copy of the receive event. The send event is kept in its own field, FOnSFTPSend,
	 * with separate accessors.
	 */
	public TElSFTPServerReceiveEvent getOnSFTPReceive()
	{
		TElSFTPServerReceiveEvent temp = new TElSFTPServerReceiveEvent();
		FOnSFTPReceive.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPReceive(TElSFTPServerReceiveEvent value)
	{
		value.fpcDeepCopy(FOnSFTPReceive);
	}

	/**
	 * Setting attributes has four fields: before, main, variant 2 and result. Replacing one
	 * through its setter leaves the other three as they were.
	 */
	public TElSFTPServerBeforeSetAttributesEvent getOnSFTPBeforeSetAttributes()
	{
		TElSFTPServerBeforeSetAttributesEvent temp = new TElSFTPServerBeforeSetAttributesEvent();
		FOnSFTPBeforeSetAttributes.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPBeforeSetAttributes(TElSFTPServerBeforeSetAttributesEvent value)
	{
		value.fpcDeepCopy(FOnSFTPBeforeSetAttributes);
	}

	public TElSFTPServerSetAttributesEvent getOnSFTPSetAttributes()
	{
		TElSFTPServerSetAttributesEvent temp = new TElSFTPServerSetAttributesEvent();
		FOnSFTPSetAttributes.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPSetAttributes(TElSFTPServerSetAttributesEvent value)
	{
		value.fpcDeepCopy(FOnSFTPSetAttributes);
	}

	
	/**
	 * The getter's new object is the copy target, so the caller never shares an instance with
	 * FOnSFTPSetAttributes2.
	 */
	public TElSFTPServerSetAttributes2Event getOnSFTPSetAttributes2()
	{
		TElSFTPServerSetAttributes2Event temp = new TElSFTPServerSetAttributes2Event();
		FOnSFTPSetAttributes2.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPSetAttributes2(TElSFTPServerSetAttributes2Event value)
	{
		value.fpcDeepCopy(FOnSFTPSetAttributes2);
	}
	
	public TElSFTPServerSetAttributesResultEvent getOnSFTPSetAttributesResult()
	{
		TElSFTPServerSetAttributesResultEvent temp = new TElSFTPServerSetAttributesResultEvent();
		FOnSFTPSetAttributesResult.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPSetAttributesResult(TElSFTPServerSetAttributesResultEvent value)
	{
		value.fpcDeepCopy(FOnSFTPSetAttributesResult);
	}

    /**
     * Creating a directory has three fields: before, main and result. The accessors for the before
     * field are placed further down, near those of the open-file events.
     */
    public TElSFTPServerCreateDirectoryEvent getOnSFTPCreateDirectory()
    {
        TElSFTPServerCreateDirectoryEvent temp = new TElSFTPServerCreateDirectoryEvent();
        FOnSFTPCreateDirectory.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPCreateDirectory(TElSFTPServerCreateDirectoryEvent value)
    {
        value.fpcDeepCopy(FOnSFTPCreateDirectory);
    }
    
    public TElSFTPServerCreateDirectoryResultEvent getOnSFTPCreateDirectoryResult()
    {
        TElSFTPServerCreateDirectoryResultEvent temp = new TElSFTPServerCreateDirectoryResultEvent();
        FOnSFTPCreateDirectoryResult.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPCreateDirectoryResult(TElSFTPServerCreateDirectoryResultEvent value)
    {
        value.fpcDeepCopy(FOnSFTPCreateDirectoryResult);
    }
     
    /**
     * Each call allocates a fresh TElSFTPServerRequestAvailableSpaceEvent, so repeated calls
     * return distinct objects even when nothing has changed.
     */
    public TElSFTPServerRequestAvailableSpaceEvent getOnSFTPRequestAvailableSpace()
    {
        TElSFTPServerRequestAvailableSpaceEvent temp = new TElSFTPServerRequestAvailableSpaceEvent();
        FOnSFTPRequestAvailableSpace.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPRequestAvailableSpace(TElSFTPServerRequestAvailableSpaceEvent value)
    {
        value.fpcDeepCopy(FOnSFTPRequestAvailableSpace);
    }
 
    
    public TElSFTPServerRequestFileHashByHandleEvent getOnSFTPRequestFileHashByHandle()
    {
        TElSFTPServerRequestFileHashByHandleEvent temp = new TElSFTPServerRequestFileHashByHandleEvent();
        FOnSFTPRequestFileHashByHandle.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPRequestFileHashByHandle(TElSFTPServerRequestFileHashByHandleEvent value)
    {
        value.fpcDeepCopy(FOnSFTPRequestFileHashByHandle);
    }
  
    /**
     * Same copy-out pattern as the other event getters, applied to FOnSFTPTextSeek.
     */
    public TElSFTPServerTextSeekEvent getOnSFTPTextSeek()
    {
        TElSFTPServerTextSeekEvent temp = new TElSFTPServerTextSeekEvent();
        FOnSFTPTextSeek.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPTextSeek(TElSFTPServerTextSeekEvent value)
    {
       value.fpcDeepCopy(FOnSFTPTextSeek);
    }
   
    /**
     * Builds its copy target with the same class that getOnSFTPRequestTempFolder uses, but reads
     * only FOnSFTPMakeTempFolder.
     */
    public TElSFTPServerReturnPathEvent getOnSFTPMakeTempFolder()
    {
        TElSFTPServerReturnPathEvent temp = new TElSFTPServerReturnPathEvent();
        FOnSFTPMakeTempFolder.fpcDeepCopy(temp);
        return temp;
    }

    
    public void setOnSFTPMakeTempFolder(TElSFTPServerReturnPathEvent value)
    {
        value.fpcDeepCopy(FOnSFTPMakeTempFolder);
    }
   
    /**
     * FOnSFTPOpen and FOnSFTPClose both hold plain TNotifyEvent objects. This getter copies only
     * from FOnSFTPOpen, so it never returns what was stored for close.
     */
    public TNotifyEvent getOnSFTPOpen()
    {
        TNotifyEvent temp = new TNotifyEvent();
        FOnSFTPOpen.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPOpen(TNotifyEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPOpen);
    }
    
    /**
     * Remote-data copying and remote-file copying are separate callbacks. FOnSFTPCopyRemoteFile,
     * together with its before and result fields, is handled by other accessor pairs.
     */
    public TElSFTPServerCopyRemoteDataEvent getOnSFTPCopyRemoteData()
    {
        TElSFTPServerCopyRemoteDataEvent temp = new TElSFTPServerCopyRemoteDataEvent();
        FOnSFTPCopyRemoteData.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPCopyRemoteData(TElSFTPServerCopyRemoteDataEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPCopyRemoteData);
    }
    
    public TElSFTPServerReturnPathEvent getOnSFTPRequestTempFolder()
    {
        TElSFTPServerReturnPathEvent temp = new TElSFTPServerReturnPathEvent();
        FOnSFTPRequestTempFolder.fpcDeepCopy(temp);
        return temp;
    }


    /**
     * Writes into FOnSFTPRequestTempFolder only. A value given here does not reach
     * FOnSFTPMakeTempFolder, even though both fields have the same type.
     */
    public void setOnSFTPRequestTempFolder(TElSFTPServerReturnPathEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPRequestTempFolder);
    }

    public TElSFTPServerCopyRemoteFileEvent getOnSFTPCopyRemoteFile()
    {
        TElSFTPServerCopyRemoteFileEvent temp = new TElSFTPServerCopyRemoteFileEvent();
        FOnSFTPCopyRemoteFile.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPCopyRemoteFile(TElSFTPServerCopyRemoteFileEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPCopyRemoteFile);
    }
    
    /**
     * The type name uses mixed-case Sftp (TElSftpServerVersionChangeEvent), unlike most event
     * types imported here. It must be written exactly that way.
     */
    public TElSftpServerVersionChangeEvent getOnSFTPVersionChange()
    {
    	TElSftpServerVersionChangeEvent temp = new TElSftpServerVersionChangeEvent();
        FOnSFTPVersionChange.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPVersionChange(TElSftpServerVersionChangeEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPVersionChange);
    }

    /**
     * Copies the extended-request event out in the same way as every other event getter, without
     * checking whether a handler is set.
     */
    public TElSFTPServerExtendedRequestEvent getOnSFTPExtendedRequest()
    {
        TElSFTPServerExtendedRequestEvent temp = new TElSFTPServerExtendedRequestEvent();
        FOnSFTPExtendedRequest.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPExtendedRequest(TElSFTPServerExtendedRequestEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPExtendedRequest);
    }
   
    public TElSFTPServerSendEvent getOnSFTPSend()
    {
        TElSFTPServerSendEvent temp = new TElSFTPServerSendEvent();
        FOnSFTPSend.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPSend(TElSFTPServerSendEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPSend);
    }

    /**
     * Reading and creating symbolic links use different fields. This getter touches only
     * FOnSFTPReadSymLink, and getOnSFTPCreateSymLink reads the other field.
     */
    public TElSFTPServerReadSymLinkEvent getOnSFTPReadSymLink()
    {
        TElSFTPServerReadSymLinkEvent temp = new TElSFTPServerReadSymLinkEvent();
        FOnSFTPReadSymLink.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPReadSymLink(TElSFTPServerReadSymLinkEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPReadSymLink);
    }
  
    /**
     * Directory listing has one field per stage: before-find, find-first, find-next and
     * find-close, plus result fields. Each is copied on its own, and this class neither links the
     * stages nor enforces an order between them.
     */
    public TElSFTPSimpleServerFindFirstEvent getOnSFTPFindFirst()
    {
        TElSFTPSimpleServerFindFirstEvent temp = new TElSFTPSimpleServerFindFirstEvent();
        FOnSFTPFindFirst.fpcDeepCopy(temp);
        return temp;
    }

    public void setOnSFTPFindFirst(TElSFTPSimpleServerFindFirstEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPFindFirst);
    }
    

    public TElSFTPSimpleServerFindFirstResultEvent getOnSFTPFindFirstResult()
    {
        TElSFTPSimpleServerFindFirstResultEvent temp = new TElSFTPSimpleServerFindFirstResultEvent();
        FOnSFTPFindFirstResult.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPFindFirstResult(TElSFTPSimpleServerFindFirstResultEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPFindFirstResult);
    }
   
    /**
     * Returns a fresh TSBSftpErrorEvent copied from FOnSFTPError. The stored error event itself is
     * never handed out.
     */
    public TSBSftpErrorEvent getOnSFTPError()
    {
        TSBSftpErrorEvent temp = new TSBSftpErrorEvent();
        FOnSFTPError.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPError(TSBSftpErrorEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPError);
    }
    
    public TNotifyEvent getOnSFTPClose()
    {
        TNotifyEvent temp = new TNotifyEvent();
        FOnSFTPClose.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPClose(TNotifyEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPClose);
    }

    public TElSFTPServerRemoveEvent getOnSFTPRemove()
    {
        TElSFTPServerRemoveEvent temp = new TElSFTPServerRemoveEvent();
        FOnSFTPRemove.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPRemove(TElSFTPServerRemoveEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPRemove);
    }

    /**
     * Block and unblock are held in two separate fields, so setting one leaves the other event
     * unchanged.
     */
    public TElSFTPServerBlockEvent getOnSFTPBlock()
    {
        TElSFTPServerBlockEvent temp = new TElSFTPServerBlockEvent();
        FOnSFTPBlock.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPBlock(TElSFTPServerBlockEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPBlock);
    }
   
    /**
     * Copies out the vendor-ID event using the usual fresh-instance pattern.
     */
    public TElSFTPServerSendVendorIDEvent getOnSFTPSendVendorID()
    {
        TElSFTPServerSendVendorIDEvent temp = new TElSFTPServerSendVendorIDEvent();
        FOnSFTPSendVendorID.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPSendVendorID(TElSFTPServerSendVendorIDEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPSendVendorID);
    }
   
    public TElSFTPServerUnblockEvent getOnSFTPUnblock()
    {
        TElSFTPServerUnblockEvent temp = new TElSFTPServerUnblockEvent();
        FOnSFTPUnblock.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPUnblock(TElSFTPServerUnblockEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPUnblock);
    }
    
    /**
     * Returns a copy of FOnSFTPRequestStatVFS, built in a new TElSFTPServerRequestStatVFSEvent on
     * each call.
     */
    public TElSFTPServerRequestStatVFSEvent getOnSFTPRequestStatVFS()
    {
        TElSFTPServerRequestStatVFSEvent temp = new TElSFTPServerRequestStatVFSEvent();
        FOnSFTPRequestStatVFS.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPRequestStatVFS(TElSFTPServerRequestStatVFSEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPRequestStatVFS);
    }
    
    /**
     * The lower-case Sftp in this method name matches the field FOnSftpBeforeFind. Callers must
     * use this exact spelling.
     */
    public TElSFTPSimpleServerBeforeFindEvent getOnSftpBeforeFind()
    {
        TElSFTPSimpleServerBeforeFindEvent temp = new TElSFTPSimpleServerBeforeFindEvent();
        FOnSftpBeforeFind.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSftpBeforeFind(TElSFTPSimpleServerBeforeFindEvent value)
    {
    	value.fpcDeepCopy(FOnSftpBeforeFind);
    }
    
    public TElSFTPSimpleServerFindCloseEvent getOnSFTPFindClose()
    {
        TElSFTPSimpleServerFindCloseEvent temp = new TElSFTPSimpleServerFindCloseEvent();
        FOnSFTPFindClose.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPFindClose(TElSFTPSimpleServerFindCloseEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPFindClose);
    }
    
    public TElSFTPSimpleServerFindCloseResultEvent getOnSFTPFindCloseResult()
    {
        TElSFTPSimpleServerFindCloseResultEvent temp = new TElSFTPSimpleServerFindCloseResultEvent();
        FOnSFTPFindCloseResult.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPFindCloseResult(TElSFTPSimpleServerFindCloseResultEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPFindCloseResult);
    }
    
    /**
     * The hard-link event is separate from the symbolic-link events and is copied on its own.
     */
    public TElSFTPServerCreateHardLinkEvent getOnSFTPCreateHardLink()
    {
        TElSFTPServerCreateHardLinkEvent temp = new TElSFTPServerCreateHardLinkEvent();
        FOnSFTPCreateHardLink.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPCreateHardLink(TElSFTPServerCreateHardLinkEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPCreateHardLink);
    }
    
	/**
	 * Companion to getOnSFTPReadFile. It copies from FOnSFTPReadFileResult, not from the read
	 * event itself.
	 */
	public TElSFTPSimpleServerReadResultEvent getOnSFTPReadFileResult()
	{
		TElSFTPSimpleServerReadResultEvent temp = new TElSFTPSimpleServerReadResultEvent();
		FOnSFTPReadFileResult.fpcDeepCopy(temp);
		return temp;
	}


	public void setOnSFTPReadFileResult(TElSFTPSimpleServerReadResultEvent value)
	{
		value.fpcDeepCopy(FOnSFTPReadFileResult);
	}

    /**
     * Copies out the absolute-path event. As with every getter here, each call allocates a new
     * object.
     */
    public TElSFTPServerRequestAbsolutePathEvent getOnSFTPRequestAbsolutePath()
    {
        TElSFTPServerRequestAbsolutePathEvent temp = new TElSFTPServerRequestAbsolutePathEvent();
        FOnSFTPRequestAbsolutePath.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPRequestAbsolutePath(TElSFTPServerRequestAbsolutePathEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPRequestAbsolutePath);
    }
    
    public TElSFTPSimpleServerFindNextEvent getOnSFTPFindNext()
    {
        TElSFTPSimpleServerFindNextEvent temp = new TElSFTPSimpleServerFindNextEvent();
        FOnSFTPFindNext.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPFindNext(TElSFTPSimpleServerFindNextEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPFindNext);
    }
    
    /**
     * Result counterpart to getOnSFTPFindNext, read from FOnSFTPFindNextResult.
     */
    public TElSFTPSimpleServerFindNextResultEvent getOnSFTPFindNextResult()
    {
        TElSFTPSimpleServerFindNextResultEvent temp = new TElSFTPSimpleServerFindNextResultEvent();
        FOnSFTPFindNextResult.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPFindNextResult(TElSFTPSimpleServerFindNextResultEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPFindNextResult);
    }
    
    /**
     * Returns a copy of the home-directory event, built in a new
     * TElSFTPServerRequestHomeDirectoryEvent on each call.
     */
    public TElSFTPServerRequestHomeDirectoryEvent getOnSFTPRequestHomeDirectory()
    {
        TElSFTPServerRequestHomeDirectoryEvent temp = new TElSFTPServerRequestHomeDirectoryEvent();
        FOnSFTPRequestHomeDirectory.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPRequestHomeDirectory(TElSFTPServerRequestHomeDirectoryEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPRequestHomeDirectory);
    }

    public TElSFTPServerCreateSymLinkEvent getOnSFTPCreateSymLink()
    {
        TElSFTPServerCreateSymLinkEvent temp = new TElSFTPServerCreateSymLinkEvent();
        FOnSFTPCreateSymLink.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPCreateSymLink(TElSFTPServerCreateSymLinkEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPCreateSymLink);
    }
   
    /**
     * The rename event sits between FOnSFTPBeforeRenameFile and FOnSFTPRenameFileResult, and each
     * of the three has its own accessors.
     */
    public TElSFTPServerRenameFileEvent getOnSFTPRenameFile()
    {
        TElSFTPServerRenameFileEvent temp = new TElSFTPServerRenameFileEvent();
        FOnSFTPRenameFile.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPRenameFile(TElSFTPServerRenameFileEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPRenameFile);
    }
  
    /**
     * Placed apart from the other create-directory accessors, but it follows the same copy-out
     * pattern on FOnSFTPBeforeCreateDirectory.
     */
    public TElSFTPServerBeforeCreateDirectoryEvent getOnSFTPBeforeCreateDirectory()
    {
        TElSFTPServerBeforeCreateDirectoryEvent temp = new TElSFTPServerBeforeCreateDirectoryEvent();
        FOnSFTPBeforeCreateDirectory.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPBeforeCreateDirectory(TElSFTPServerBeforeCreateDirectoryEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPBeforeCreateDirectory);
    }
    
    /**
     * The open-file result event uses the common TElSFTPServerOpenFileResultEvent type, while
     * FOnSFTPOpenFile uses the simple-server open type.
     */
    public TElSFTPServerOpenFileResultEvent getOnSFTPOpenFileResult()
    {
        TElSFTPServerOpenFileResultEvent temp = new TElSFTPServerOpenFileResultEvent();
        FOnSFTPOpenFileResult.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPOpenFileResult(TElSFTPServerOpenFileResultEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPOpenFileResult);
    }
     
    public TElSFTPServerBeforeOpenFileEvent getOnSFTPBeforeOpenFile()
    {
        TElSFTPServerBeforeOpenFileEvent temp = new TElSFTPServerBeforeOpenFileEvent();
        FOnSFTPBeforeOpenFile.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPBeforeOpenFile(TElSFTPServerBeforeOpenFileEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPBeforeOpenFile);
    }
    
    
    /**
     * Copies out FOnSFTPRemoveResult. The main remove event and the before-remove event are
     * reached through their own getters.
     */
    public TElSFTPServerRemoveResultEvent getOnSFTPRemoveResult()
    {
        TElSFTPServerRemoveResultEvent temp = new TElSFTPServerRemoveResultEvent();
        FOnSFTPRemoveResult.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPRemoveResult(TElSFTPServerRemoveResultEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPRemoveResult);
    }
    
    
    public TElSFTPServerBeforeRemoveEvent getOnSFTPBeforeRemove()
    {
        TElSFTPServerBeforeRemoveEvent temp = new TElSFTPServerBeforeRemoveEvent();
        FOnSFTPBeforeRemove.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPBeforeRemove(TElSFTPServerBeforeRemoveEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPBeforeRemove);
    }
    
    public TElSFTPServerRenameFileResultEvent getOnSFTPRenameFileResult()
    {
        TElSFTPServerRenameFileResultEvent temp = new TElSFTPServerRenameFileResultEvent();
        FOnSFTPRenameFileResult.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPRenameFileResult(TElSFTPServerRenameFileResultEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPRenameFileResult);
    }
    
    
    public TElSFTPServerBeforeRenameFileEvent getOnSFTPBeforeRenameFile()
    {
        TElSFTPServerBeforeRenameFileEvent temp = new TElSFTPServerBeforeRenameFileEvent();
        FOnSFTPBeforeRenameFile.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPBeforeRenameFile(TElSFTPServerBeforeRenameFileEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPBeforeRenameFile);
    }
    
    /**
     * Result event for remote-file copies, copied out independently of FOnSFTPCopyRemoteFile and
     * FOnSFTPBeforeCopyRemoteFile.
     */
    public TElSFTPServerCopyRemoteFileResultEvent getOnSFTPCopyRemoteFileResult()
    {
        TElSFTPServerCopyRemoteFileResultEvent temp = new TElSFTPServerCopyRemoteFileResultEvent();
        FOnSFTPCopyRemoteFileResult.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPCopyRemoteFileResult(TElSFTPServerCopyRemoteFileResultEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPCopyRemoteFileResult);
    }
    
    
    public TElSFTPServerBeforeCopyRemoteFileEvent getOnSFTPBeforeCopyRemoteFile()
    {
        TElSFTPServerBeforeCopyRemoteFileEvent temp = new TElSFTPServerBeforeCopyRemoteFileEvent();
        FOnSFTPBeforeCopyRemoteFile.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPBeforeCopyRemoteFile(TElSFTPServerBeforeCopyRemoteFileEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPBeforeCopyRemoteFile);
    }
    
    /**
     * Copies out FOnSFTPCloseHandleResult, whose type comes from the common package, unlike the
     * simple-server close-handle event.
     */
    public TElSFTPServerCloseHandleResultEvent getOnSFTPCloseHandleResult()
    {
        TElSFTPServerCloseHandleResultEvent temp = new TElSFTPServerCloseHandleResultEvent();
        FOnSFTPCloseHandleResult.fpcDeepCopy(temp);
        return temp;
    }


    public void setOnSFTPCloseHandleResult(TElSFTPServerCloseHandleResultEvent value)
    {
    	value.fpcDeepCopy(FOnSFTPCloseHandleResult);
    }
    
    /**
     * Copies out FOnGetServerObject into a new TSBSimpleSFTPServerGetServerObjectEvent, a type
     * from this same package.
     */
    public TSBSimpleSFTPServerGetServerObjectEvent getOnGetServerObject()
    {
        TSBSimpleSFTPServerGetServerObjectEvent temp = new TSBSimpleSFTPServerGetServerObjectEvent();
        FOnGetServerObject.fpcDeepCopy(temp);
        return temp;
    }


    /**
     * Like the other event setters, this throws a NullPointerException on a null value and never
     * replaces the stored FOnGetServerObject instance.
     */
    public void  setOnGetServerObject(TSBSimpleSFTPServerGetServerObjectEvent value)
    {
    	value.fpcDeepCopy(FOnGetServerObject);
    }
    
	
	/**
	 * Returns the flag as last stored. After construction this is true unless setAllowSftp(false)
	 * has been called since.
	 */
	public boolean getAllowSftp()
	{
		return FAllowSftp;
	}


	/**
	 * A plain assignment with no side effects here. The constructor itself calls this setter to
	 * turn SFTP on.
	 */
	public void setAllowSftp(boolean value)
	{
		FAllowSftp = value;
	}
	
	
	/**
	 * False unless setReadOnly(true) has been called, since the constructor never sets it.
	 */
	public boolean getReadOnly()
	{
		return FReadOnly;
	}


	public void setReadOnly(boolean value)
	{
		FReadOnly = value;
	}
	
	
	/**
	 * May return null, because no base directory is set during construction.
	 */
	public String getSFTPBaseDir()
	{
		return FSFTPBaseDir;
	}


	/**
	 * The value is stored as given. No path normalisation, null check or existence check happens
	 * here.
	 */
	public void setSFTPBaseDir(String value)
	{
		FSFTPBaseDir = value;
	}
	
	
	/**
	 * Returns user unless setDefaultOwnerUsername has replaced it.
	 */
	public String getDefaultOwnerUsername()
	{
		return FDefaultOwnerUsername;
	}


	public void setDefaultOwnerUsername(String value)
	{
		FDefaultOwnerUsername = value;
	}
	
	
	/**
	 * Returns group unless setDefaultOwnerGroup has replaced it.
	 */
	public String getDefaultOwnerGroup()
	{
		return FDefaultOwnerGroup;
	}


	public void setDefaultOwnerGroup(String value)
	{
		FDefaultOwnerGroup = value;
	}
	
	
	/**
	 * Returns 127 unless setVersions has since stored another short.
	 */
	public short getVersions()
	{
		return FVersions;
	}


	/**
	 * Accepts any short, including zero or negative values, without checking. The constructor
	 * passes 127 through this setter.
	 */
	public void setVersions(short value)
	{
		FVersions = value;
	}
	
	
	/**
	 * Returns null until an adapter has been assigned, because none is created by default.
	 */
	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}


	/**
	 * Declared final, so subclasses cannot override how the adapter is stored. The value,
	 * including null, is assigned directly to the field.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		FFileSystemAdapter = value;
	}
	
	
	public String getFilenameCharset()
	{
		return FFilenameCharset;
	}


	/**
	 * The charset name is not validated when set. Null, the starting value, is stored the same way
	 * as any other value.
	 */
	public void setFilenameCharset(String value)
	{
		FFilenameCharset = value;
	}

	
	public boolean getAsyncDataWindowManagement()
	{
		return FAsyncDataWindowManagement;
	}


	/**
	 * Plain assignment that overrides the false default set in the constructor.
	 */
	public void setAsyncDataWindowManagement(boolean value)
	{
		FAsyncDataWindowManagement = value;
	}

	/**
	 * Runs once when the class is initialised and calls fpc_init_typed_consts_helper. That
	 * method's body has no statements, so no state changes as a result.
	 */
	static 
	{
			fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){}
}
