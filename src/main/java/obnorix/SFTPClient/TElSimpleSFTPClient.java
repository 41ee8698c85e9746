package obnorix.SFTPClient;

import org.freepascal.rtl.TObject;
import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTimer;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TSBSftpAbsolutePathEvent;
import obnorix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpDirectoryListingEvent;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileAttributesEvent;
import obnorix.SFTPCommon.TSBSftpFileHashEvent;
import obnorix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationResultEvent;
import obnorix.SFTPCommon.TSBSftpMessageLoopEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCommandSSHTunnel;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;

public class TElSimpleSFTPClient extends TElSSHBaseClient  {
	protected String FSecChannelExitSignal;
	protected String FSecChannelExitMessage;
	protected int FSecChannelExitStatus;
	protected int FSecChannelError;
	protected boolean FSecChannelActive;
	protected int FSecChannelLastActivityMoment;

	protected TElSftpClient FSFTPClient;

	protected TElCustomFileSystemAdapter FDefaultFSAdapter;

	protected boolean FDownloading;
	protected boolean FUploading;
	protected boolean FASCIIMode;
	protected TElStream FDownloadStream;
	protected TElStream FExtendedResponseStream;

	protected TElSharedResource FSR;

	protected TElTimer FKeepAliveTimer;

	protected boolean FWriteOpInProgress;

	protected ManualResetEvent FKeepInProgressEvent;
	protected long FKeepAlive;

	protected boolean FAdjustFileTimes;
	protected TSBSftpExtendedAttribute[] FSFTPExt;

	protected boolean FPreserveExistingFileTimes;
	protected long FCurrDownloadOffset;
	protected long FTotalDownloadSize;
	protected long FCurrUploadOffset;
	protected long FCurrUploadDelta;
	protected long FTotalUploadSize;
	protected TElSftpOperation FCurOp;
	protected TElCommandSSHTunnel FCmdTunnel;
	protected int FDefaultTransferBlock;
	protected boolean FUseTruncateFlagOnUpload;
	protected boolean FTreatZeroSizeAsUndefined;
	protected TElStringList FSFTPServerExecutableLocations;
	protected boolean FCopyEmptyDirs;
	protected boolean FDeleteFailedDownloads;

	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected boolean FForceIndirectOpen;

	protected byte[] FSecChannelStdOutData;
	protected byte[] FSecChannelStdErrData;
	protected boolean FSecChannelRedirectStdErr;

	protected Object FOpParams;
	protected String FOpStrParams;
	protected boolean FOpened;

	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBSftpFileOperationEvent FOnFileOperation = new TSBSftpFileOperationEvent();
	protected TSBSftpFileOperationResultEvent FOnFileOperationResult = new TSBSftpFileOperationResultEvent();
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();
	protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();

	protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();

	static {
		fpc_init_typed_consts_helper();
	}

	public TElSimpleSFTPClient() {
		try {
			FTunnel = new TElSubsystemSSHTunnel();
			FTunnel.setTunnelList(FTunnelList);
			FCmdTunnel = new TElCommandSSHTunnel();

			FSFTPClient = new TElSftpClient();
			// The wrapper's public methods call the *Sync variants, so the inner client must run
			// in synchronous mode.
			FSFTPClient.setSynchronousMode(true);
			FSFTPClient.setTunnel(FTunnel);

			FSFTPClient.setOnDirectoryListing(new TSBSftpDirectoryListingEvent(this, "handleDirectoryListing",
					new Class[]{TObject.class, Class.forName("[Lsecureblackbox.SFTPCommon.TElSftpFileInfo;")}));
			FSFTPClient.setOnOpenConnection(new TNotifyEvent(this, "handleSftpOpen", new Class[]{TObject.class}));
			FSFTPClient.setOnCloseConnection(new TNotifyEvent(this, "handleSftpClose", new Class[]{TObject.class}));
			FSFTPClient.setOnAbsolutePath(new TSBSftpAbsolutePathEvent(this, "handleAbsolutePath",
					new Class[]{TObject.class, String.class}));
			FSFTPClient.setOnError(new TSBSftpErrorEvent(this, "handleSFTPError",
					new Class[]{TObject.class, int.class, String.class}));
			FSFTPClient.setOnFileAttributes(new TSBSftpFileAttributesEvent(this, "handleAttributes",
					new Class[]{TObject.class, TElSftpFileAttributes.class}));
			FSFTPClient.setOnData(new TSBSftpDataEvent(this, "handleSftpData",
					new Class[]{TObject.class, Class.forName("[B")}));
			FSFTPClient.setOnProgress(new TSBProgressEvent(this, "handleSftpProgress",
					new Class[]{TObject.class, long.class, long.class, TSBBoolean.class}));
			FSFTPClient.setOnExtendedReply(new TSBSftpDataEvent(this, "handleSftpExtendedReply",
					new Class[]{TObject.class, Class.forName("[B")}));
			FSFTPClient.setOnFileHash(new TSBSftpFileHashEvent(this, "handleSftpFileHash",
					new Class[]{TObject.class, TElSftpCheckFileReply.class, TSBBoolean.class}));
			FSFTPClient.setOnAvailableSpace(new TSBSftpAvailableSpaceEvent(this, "handleSftpAvailableSpace",
					new Class[]{TObject.class, TElSftpSpaceAvailableReply.class}));
			FSFTPClient.setOnStatVFS(new TSBSftpStatvfsEvent(this, "handleSftpStatVFS",
					new Class[]{TObject.class, TElSftpStatVFSReply.class}));
			FSFTPClient.setOnName(new TSBSftpNameEvent(this, "handleSftpName",
					new Class[]{TObject.class, TElSftpFileInfo.class}));
			FSFTPClient.setOnBlockTransferPrepared(new TSBSftpBlockTransferPreparedEvent(this, "handleSftpBlockTransferPrepared",
					new Class[]{TObject.class, long.class, long.class, TSBSftpTransferDirection.class, boolean.class,
					TSBInteger.class, TSBInteger.class}));

			FSFTPClient.setSBB3Compatible(false);

			// The inner client's message loop is routed back to this object while a synchronous
			// call waits for its reply.
			FSFTPClient.setMessageLoop(new TSBSftpMessageLoopEvent(this, "handleSftpMessageLoop", new Class[0]));

			FDefaultFSAdapter = new TElDiskFileSystemAdapter();
			FDownloading = false;
			FUploading = false;

			FASCIIMode = false;
			FExtendedResponseStream = null;
			FSR = new TElSharedResource();
			FKeepInProgressEvent = new ManualResetEvent(false);
			// The event starts signalled, meaning no keep-alive is in progress; waitOne in
			// doSendKeepAlive succeeds only in this state.
			FKeepInProgressEvent.set();
			FKeepAlive = 0;
			FKeepAliveTimer = new TElTimer();
			// Lets the timer recreate its worker thread after being disabled and re-enabled by
			// later setKeepAliveTimeOut calls.
			FKeepAliveTimer.setRecreateThreads(true);
			FKeepAliveTimer.setEnabled(false);
			FKeepAliveTimer.setInterval(0);
			FKeepAliveTimer.setOnTimer(new TNotifyEvent(this, "doSendKeepAlive", new Class[]{TObject.class}));
			FAdjustFileTimes = false;
			FPreserveExistingFileTimes = false;
			FDefaultTransferBlock = 0;
			FUseTruncateFlagOnUpload = true;
			FTreatZeroSizeAsUndefined = true;

			FSFTPServerExecutableLocations = new TElStringList();
			// Candidate paths of the sftp-server executable; the order of this list is the order
			// in which they are kept.
			FSFTPServerExecutableLocations.add("/usr/lib/openssh/sftp-server");
			FSFTPServerExecutableLocations.add("/usr/lib/sftp-server");
			FSFTPServerExecutableLocations.add("/usr/libexec/sftp-server");

			FCopyEmptyDirs = false;
			FDeleteFailedDownloads = false;
			FWriteOpInProgress = false;

			setForceIndirectOpen(false);
		} catch (Throwable __ex) {
			throw rethrow$(__ex);
		}
	}

	@Override
	public void Destroy() {
		// The timer is stopped before waiting, so no new keep-alive can start while an in-flight
		// one is drained; only then are the event and timer freed.
		if (FKeepAliveTimer.getEnabled()) {
			FKeepAliveTimer.setEnabled(false);
			waitKeepAliveComplete();
		}

		// Each field is passed through a one-element array so freeAndNil can both free the object
		// and write null back into the field.
		Object[] localArray;
		localArray = new Object[]{ FKeepInProgressEvent };
		SBUtils.freeAndNil(localArray);
		FKeepInProgressEvent = ((ManualResetEvent)localArray[0]);
		localArray = new Object[]{ FKeepAliveTimer };
		SBUtils.freeAndNil(localArray);
		FKeepAliveTimer = ((TElTimer)localArray[0]);
		localArray = new Object[]{ FTunnel };
		SBUtils.freeAndNil(localArray);
		FTunnel = ((TElCustomSSHTunnel)localArray[0]);
		localArray = new Object[]{ FCmdTunnel };
		SBUtils.freeAndNil(localArray);
		FCmdTunnel = ((TElCommandSSHTunnel)localArray[0]);
		localArray = new Object[]{ FSFTPClient };
		SBUtils.freeAndNil(localArray);
		FSFTPClient = ((TElSftpClient)localArray[0]);
		localArray = new Object[]{ FSR };
		SBUtils.freeAndNil(localArray);
		FSR = ((TElSharedResource)localArray[0]);
		localArray = new Object[]{ FDefaultFSAdapter };
		SBUtils.freeAndNil(localArray);
		FDefaultFSAdapter = ((TElCustomFileSystemAdapter)localArray[0]);
		localArray = new Object[]{ FFileSystemAdapter };
		SBUtils.freeAndNil(localArray);
		FFileSystemAdapter = ((TElCustomFileSystemAdapter)localArray[0]);
		localArray = new Object[]{ FSFTPServerExecutableLocations };
		SBUtils.freeAndNil(localArray);
		FSFTPServerExecutableLocations = ((TElStringList)localArray[0]);

		super.Destroy();

	}

	/**
	 * Also sets the idle threshold that doSendKeepAlive compares against the time since
	 * FLastOpTick.
	 */
	protected final void setKeepAliveTimeOut(long value) {
		FKeepAlive = value;
		// The interval is truncated to int; values above Integer.MAX_VALUE ms wrap. A value of 0
		// or below disables the timer.
		FKeepAliveTimer.setInterval((int)value);
		FKeepAliveTimer.setEnabled(value > 0);
	}

	protected final void doSendKeepAlive(TObject sender) {
		try {
			// Skipped once the event has been freed or the connection is inactive, so a timer tick
			// racing with teardown does nothing.
			if (!((FKeepInProgressEvent == null) || (!getActive()))) {
				// Keep-alive fires only after FKeepAlive ms of idle time since the last operation;
				// the tick difference is masked to an unsigned 32-bit value so a wrapped tick
				// counter still yields a non-negative gap.
				if ((SBDateUtils.tickDiff(FLastOpTick, (int)SBDateUtils.getTickCount()) & 0xffffffffL) >= FKeepAlive) {
					// Waits just 1 ms: if another keep-alive still holds the event, this tick is
					// skipped rather than queued behind it.
					if (FKeepInProgressEvent.waitOne(1)) {
						// Reset before the request so close and Destroy, which wait on this event,
						// block until the keep-alive round trip ends.
						FKeepInProgressEvent.reset();
						try {
							// Requesting the absolute path of "." is a harmless round trip whose
							// only purpose is to keep the session from going idle.
							requestAbsolutePath(".");

						} finally {
							// Always re-signalled, even if the request throws, otherwise
							// waitKeepAliveComplete would block forever.
							FKeepInProgressEvent.set();

						}

					}
				}
			}

		} catch (Exception __ex) {

			if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID())) {
				throw __ex;
			}
		}


	}



	/**
	 * Thread safety is toggled on the shared resource; when it is disabled, the waitToWrite/done
	 * pairs around each operation do not serialise callers.
	 */
	protected final boolean fGetThreadSafe() {
		return FSR.getEnabled();
	}

	protected final void fSetThreadSafe(boolean value) {
		FSR.setEnabled(value);
	}

	@Override
	public void close(boolean quickly) {
		try {
			// The timer is disabled first so no new keep-alive request is started against a
			// connection being closed.
			if (FKeepAliveTimer.getEnabled())
				FKeepAliveTimer.setEnabled(false);


		} catch (Exception __ex) {

			if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID())) {
				throw __ex;
			}
		}

		// Both flags only apply during the base close call and are cleared in finally, even if it
		// throws.
		FSocketSilentClose = quickly;
		FCheckActiveOnClose = true;
		try {
			super.close(quickly);

		} finally {
			FSocketSilentClose = false;
			FCheckActiveOnClose = false;

		}

		// Waits after the base close so an in-flight keep-alive request has finished before close
		// returns.
		waitKeepAliveComplete();

	}



	/**
	 * Every operation takes the write lock, stamps FLastOpTick so the keep-alive timer sees the
	 * session as busy, and releases the lock in finally even if the call throws.
	 */
	public final void closeHandle(byte[] handle) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FSFTPClient.closeHandleSync(handle);


		} finally {
			FSR.done();
		}

	}

	/**
	 * Returns the handle produced by the synchronous create call; null only if that call returns
	 * null.
	 */
	public final byte[] createFile(String fileName) {
		byte[] result = null;
		FSR.waitToWrite();
		try {
			FLastOpTick = (int)SBDateUtils.getTickCount();
			result = FSFTPClient.createFileSync(fileName);


		} finally {
			FSR.done();
		}


		return result;
	}

	public final void createSymLink(String linkPath, String targetPath) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FSFTPClient.createSymLinkSync(linkPath, targetPath);


		} finally {
			FSR.done();
		}

	}

	public final void createHardLink(String linkPath, String targetPath) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FSFTPClient.createHardLinkSync(linkPath, targetPath);


		} finally {
			FSR.done();
		}

	}

}
