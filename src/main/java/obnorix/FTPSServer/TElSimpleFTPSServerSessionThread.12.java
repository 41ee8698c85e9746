package obnorix.FTPSServer;
import org.freepascal.rtl.TObject;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

/**
 * Session thread of the simple FTPS server: event handler accessors and
 * session settings. Event getters and setters exchange deep copies of the handlers.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread
{
	/**
	 * Each event field is created once here and is only overwritten in place by fpcDeepCopy, never
	 * reassigned, so in this class it is never null. The getters and setters depend on this.
	 */
	protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
	protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
	protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
	protected TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();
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
	protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
	protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
	protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();
	protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
	protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
	protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
	protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
	protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
	protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
	protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
	protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
	protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
	protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
	protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
	protected int FHandshakeTimeout;
	protected int FIncomingSpeedLimit;
	protected int FDataPortRangeFrom;
	protected int FDataPortRangeTo;
	protected String FListenAddress;
	protected int FCurrOpType;
	protected String FCurrOpFilename;
	protected String FCurrentDirectory;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected String FControlChannelLog;
	protected TElClientSocketBinding FLocalBinding;
	protected TElFTPSServer FFTPSServer;
	protected TElMemoryCertStorage FClientChain;

	public TSBSimpleFTPSServerAuthAttemptEvent getOnAuthAttempt()
	{
		// Returns a new event object filled from the field by fpcDeepCopy. Changing the result
		// does not change the handler this thread holds; use the matching setter to do that.
		TSBSimpleFTPSServerAuthAttemptEvent result_ = new TSBSimpleFTPSServerAuthAttemptEvent();
		FOnAuthAttempt.fpcDeepCopy(result_);
		return result_;
	}
	
	public void setOnAuthAttempt(TSBSimpleFTPSServerAuthAttemptEvent value_)
	{
		// value_ must not be null, because the copy is made by calling fpcDeepCopy on it, and a
		// null argument throws NullPointerException before the stored handler changes. The field
		// keeps its own object, so later edits to value_ do not reach this session.
		value_.fpcDeepCopy(this.FOnAuthAttempt);
	}
	
	public TSBFTPSServerChangeDirectoryResultEvent getOnChangeDirectoryResult()
	{
		TSBFTPSServerChangeDirectoryResultEvent result_ = new TSBFTPSServerChangeDirectoryResultEvent();
		FOnChangeDirectoryResult.fpcDeepCopy(result_);
		return result_;
	}

	/**
	 * Returns a copy, so assigning a handler to the result leaves this session's close
	 * notification unchanged.
	 */
	public TNotifyEvent getOnClose()
	{
		TNotifyEvent result_ = new TNotifyEvent();
		FOnClose.fpcDeepCopy(result_);
		return result_;
	}

	/**
	 * Unlike the event getters, this returns the stored storage object itself, not a copy. Changes
	 * made through the result act on this session's client chain.
	 */
	public TElMemoryCertStorage getClientChain()
	{
		return FClientChain;
	}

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
	
	/**
	 * Stored as given, with no check against DataPortRangeTo. A From value greater than To is
	 * accepted here.
	 */
	public void setDataPortRangeFrom(int value_)
	{
		this.FDataPortRangeFrom = value_;
	}

	public int getDataPortRangeTo()
	{
		return FDataPortRangeTo;
	}
	
	/**
	 * Stored as given, with no check against DataPortRangeFrom. Negative values and values above
	 * 65535 are accepted here too.
	 */
	public void setDataPortRangeTo(int value_)
	{
		this.FDataPortRangeTo = value_;
	}

	/**
	 * Returns the held server reference as is, with no copy made.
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
	 * The adapter is kept by reference, not copied, so the caller and this session share one
	 * object. A null value is stored as given.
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
	 * Stored without range checking, so zero and negative values pass through unchanged.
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
	 * Stored without range checking, so zero and negative values pass through unchanged.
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
	 * The string is stored as given, and a null argument is accepted.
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
		// Like the other handler setters, this overwrites the existing field through fpcDeepCopy,
		// so the field object stays the same instance.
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

	/**
	 * Returns the held socket reference as is. Operations on the result act on this session's
	 * socket.
	 */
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
	 * The getter name differs from the field it reads: this returns the object in FLocalBinding
	 * itself, not a copy.
	 */
	public TElClientSocketBinding getOutgoingLocalBinding()
	{
		return FLocalBinding;
	}

	/**
	 * Stored as given, with no other state updated here.
	 */
	public void setAutoAdjustPortAddress(boolean value_)
	{
		this.FAutoAdjustPortAddress = value_;
	}

	/**
	 * Stored as given, with no other state updated here.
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
	 * The sender argument is not read. The only effect is resetting FRestartAt to 0, so a value
	 * set earlier in the session is not kept after close.
	 */
	protected final void handleFTPSServerClose(TObject sender)
	{
		FRestartAt = 0;
	}


}
