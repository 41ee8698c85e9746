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
import obnorix.Base.EObnoRixError;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import org.freepascal.rtl.system;
import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import java.util.Date;
import obnorix.Base.TElVFSFileTimes;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.SBStreams;
import obnorix.Base.TSBSeekOrigin;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.Base.SBBufferUtils;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.Base.EElLicenseError;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.Base.TElFileOperationEventParams;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;

/**
 * FClient, FSocket, FTunnel, FTunnelList, FErrorCode, FLastOpTick, FCommandTimeout,
 * FDoUseInternalSocket and FDataBuf are used here but not declared in this class, so they come
 * from the TElSSHBaseClient chain; doMessageLoop, openSocket and getInternalObjectID come from
 * there too.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient  {
	/**
	 * State of the single command channel run by internalExecuteCommand: exit signal, message and
	 * status are copied from the closing connection, FSecChannelError holds a tunnel or connection
	 * error code (0 for none), FSecChannelActive keeps the wait loop running, and
	 * FSecChannelLastActivityMoment is the tick of the last received data, which the command
	 * timeout and the sleep back-off measure from.
	 */
	protected String FSecChannelExitSignal;
	protected String FSecChannelExitMessage;
	protected int FSecChannelExitStatus;
	protected int FSecChannelError;
	protected boolean FSecChannelActive;
	protected int FSecChannelLastActivityMoment;

	/**
	 * Engine that every remote request is delegated to; its callbacks are bound to the handle*
	 * methods of this object in the constructor, and it is freed in Destroy.
	 */
	protected TElSftpClient FSFTPClient;

	/**
	 * Disk adapter used whenever FFileSystemAdapter is null, as chosen by currentFSAdapter.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;

	/**
	 * Transfer flags read by handleSftpProgress and handleSftpData to decide how to treat engine
	 * callbacks; each is set only while a transfer loop runs and is cleared in that loop's finally
	 * block.
	 */
	protected boolean FDownloading;
	protected boolean FUploading;
	/**
	 * When true, remote files are opened with the extra 0x40 bit (64 for reads, 90 instead of 26
	 * for writes), resume is refused, ASCII writes end with finalizeTextWrite, and downloads run
	 * with a pipeline length of 1.
	 */
	protected boolean FASCIIMode;
	/**
	 * Destination that handleSftpData writes received blocks to while FDownloading is set.
	 */
	protected TElStream FDownloadStream;
	/**
	 * Receives extended-reply data through handleSftpExtendedReply; it is non-null only while an
	 * extensionCmd call runs.
	 */
	protected TElStream FExtendedResponseStream;

	/**
	 * Reader/writer guard around FSFTPClient calls; its enabled state is what getThreadSafe and
	 * setThreadSafe read and write. Each guarded call pairs waitToWrite with done in a finally
	 * block, so an exception never leaves it held.
	 */
	protected TElSharedResource FSR;

	/**
	 * Calls doSendKeepAlive every FKeepAlive ticks once setKeepAlivePeriod has set a positive
	 * period.
	 */
	protected TElTimer FKeepAliveTimer;

	/**
	 * True only while a writeSync call is in flight inside one of the write methods.
	 */
	protected boolean FWriteOpInProgress;

	/**
	 * Signalled whenever no keep-alive request is running; doSendKeepAlive resets it for the
	 * duration of its request and waitKeepAliveComplete blocks on it.
	 */
	protected ManualResetEvent FKeepInProgressEvent;
	/**
	 * Keep-alive period in timer ticks; 0 keeps the timer disabled.
	 */
	protected long FKeepAlive;

	/**
	 * After a single-file transfer, copy creation, modification and access times from the source
	 * to the destination.
	 */
	protected boolean FAdjustFileTimes;
	protected TSBSftpExtendedAttribute[] FSFTPExt;

	/**
	 * Keep the times the destination file had before the transfer instead of taking the source's;
	 * it applies only when the destination already existed.
	 */
	protected boolean FPreserveExistingFileTimes;
	/**
	 * Progress bookkeeping: the offset reached by the current download or upload loop, the total
	 * size (-1 when unknown) and FCurrUploadDelta, the bytes already sent by the current write()
	 * call; handleSftpProgress adds these to the engine's per-request progress to report
	 * whole-transfer figures.
	 */
	protected long FCurrDownloadOffset;
	protected long FTotalDownloadSize;
	protected long FCurrUploadOffset;
	protected long FCurrUploadDelta;
	protected long FTotalUploadSize;
	/**
	 * Operation ordinal the handlers test to decide which request an incoming reply belongs to;
	 * set before each Sync call that expects one.
	 */
	protected TElSftpOperation FCurOp;
	/**
	 * Tunnel that runs an SFTP server executable as a command when the subsystem channel can't be
	 * opened or indirect opening is forced.
	 */
	protected TElCommandSSHTunnel FCmdTunnel;
	/**
	 * Chunk size for reads and writes; 0 means uploads use getRealUploadBlockSize and downloads
	 * use the fixed sizes chosen in downloadStream.
	 */
	protected int FDefaultTransferBlock;
	/**
	 * When false, bit 0x10 is cleared from the upload open flags.
	 */
	protected boolean FUseTruncateFlagOnUpload;
	/**
	 * When true, a remote size of 0 counts as unknown, so downloads read until the server sends no
	 * more data instead of treating the file as empty.
	 */
	protected boolean FTreatZeroSizeAsUndefined;
	/**
	 * Paths tried in list order by tryOpenSFTPConnectionIndirectly.
	 */
	protected TElStringList FSFTPServerExecutableLocations;
	/**
	 * When true, batch transfers create target directories even if no file ends up in them.
	 */
	protected boolean FCopyEmptyDirs;
	/**
	 * Delete a newly created local file whose download failed before any byte was written to it.
	 */
	protected boolean FDeleteFailedDownloads;

	/**
	 * User-supplied local file system adapter; null selects FDefaultFSAdapter.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	/**
	 * When true, open() skips the subsystem channel and goes straight to the command-tunnel
	 * approach.
	 */
	protected boolean FForceIndirectOpen;

	/**
	 * Accumulated stdout and stderr of the command run by internalExecuteCommand; with
	 * FSecChannelRedirectStdErr set, extended data is appended to the stdout buffer instead of the
	 * stderr one.
	 */
	protected byte[] FSecChannelStdOutData;
	protected byte[] FSecChannelStdErrData;
	protected boolean FSecChannelRedirectStdErr;

	/**
	 * Per-call reply target and reply string, set by the public request methods before their Sync
	 * call and filled by the handle* callbacks while it runs.
	 */
	protected Object FOpParams;
	protected String FOpStrParams;
	/**
	 * Set by handleSftpOpen and cleared by handleSftpClose; open() and
	 * tryOpenSFTPConnectionIndirectly spin the message loop until it becomes true or FErrorCode
	 * becomes non-zero.
	 */
	protected boolean FOpened;

	/**
	 * Event holders are created once; the setters deep-copy the caller's delegate into these
	 * instances and the getters return deep copies, so a holder is never replaced and a returned
	 * copy can be changed without rebinding the client.
	 */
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

	/**
	 * Builds the subsystem tunnel, the command tunnel and the synchronous SFTP engine, binds the
	 * engine's callbacks to this object's handler methods, and sets the defaults: disk adapter,
	 * keep-alive off, truncate on upload, zero size treated as unknown and three server executable
	 * locations.
	 */
	public TElSimpleSFTPClient() {
		try {
			// FTunnel is inherited; it gets the tunnel list here and again in open(), which may
			// also detach it when indirect opening is forced.
			FTunnel = new TElSubsystemSSHTunnel();
			FTunnel.setTunnelList(FTunnelList);
			FCmdTunnel = new TElCommandSSHTunnel();

			FSFTPClient = new TElSftpClient();
			FSFTPClient.setSynchronousMode(true);
			FSFTPClient.setTunnel(FTunnel);

			// Handlers are bound by method name and parameter classes through reflection, so
			// renaming a handler or changing its parameter list breaks the binding at run time,
			// not at compile time. The two class-name strings are the JVM names of
			// TElSftpFileInfo[] and byte[].
			FSFTPClient.setOnDirectoryListing(new TSBSftpDirectoryListingEvent(this, "handleDirectoryListing",
					new Class[]{TObject.class, Class.forName("[Lobnorix.SFTPCommon.TElSftpFileInfo;")}));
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

			// The engine's message-loop hook is routed to doMessageLoop(false) through
			// handleSftpMessageLoop, which is how its blocking calls keep the SSH connection
			// moving.
			FSFTPClient.setMessageLoop(new TSBSftpMessageLoopEvent(this, "handleSftpMessageLoop", new Class[0]));

			FDefaultFSAdapter = new TElDiskFileSystemAdapter();
			FDownloading = false;
			FUploading = false;

			FASCIIMode = false;
			FExtendedResponseStream = null;
			FSR = new TElSharedResource();
			// The event starts signalled so that the first timer tick can take it and close() or
			// Destroy() don't wait when no keep-alive ever ran.
			FKeepInProgressEvent = new ManualResetEvent(false);
			FKeepInProgressEvent.set();
			FKeepAlive = 0;
			// The timer stays disabled with interval 0 until setKeepAlivePeriod supplies a
			// positive value.
			FKeepAliveTimer = new TElTimer();
			FKeepAliveTimer.setRecreateThreads(true);
			FKeepAliveTimer.setEnabled(false);
			FKeepAliveTimer.setInterval(0);
			FKeepAliveTimer.setOnTimer(new TNotifyEvent(this, "doSendKeepAlive", new Class[]{TObject.class}));
			FAdjustFileTimes = false;
			FPreserveExistingFileTimes = false;
			FDefaultTransferBlock = 0;
			FUseTruncateFlagOnUpload = true;
			FTreatZeroSizeAsUndefined = true;

			// Default locations, tried in this order when the subsystem channel can't be opened.
			FSFTPServerExecutableLocations = new TElStringList();
			FSFTPServerExecutableLocations.add("/usr/lib/openssh/sftp-server");
			FSFTPServerExecutableLocations.add("/usr/lib/sftp-server");
			FSFTPServerExecutableLocations.add("/usr/libexec/sftp-server");

			FCopyEmptyDirs = false;
			FDeleteFailedDownloads = false;
			FWriteOpInProgress = false;

			// Set through the public setter, so an override of setForceIndirectOpen in a subclass
			// also runs here.
			setForceIndirectOpen(false);
		} catch (Throwable __ex) {
			// Checked exceptions from Class.forName leave the constructor unchecked through
			// rethrow$.
			throw rethrow$(__ex);
		}
	}

	/**
	 * Stops the keep-alive timer and waits for a running keep-alive request, then frees the event,
	 * timer, both tunnels, the engine, FSR, both adapters and the location list. An adapter handed
	 * to setFileSystemAdapter is freed here as well. Each freeAndNil works on a one-element array,
	 * and the nulled slot is stored back so the field reads null afterwards.
	 */
	@Override
	public void Destroy() {
		if (FKeepAliveTimer.getEnabled()) {
			FKeepAliveTimer.setEnabled(false);
			// Waiting before anything is freed keeps a keep-alive request from running against a
			// freed engine or event.
			waitKeepAliveComplete();
		}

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

		// The base class is destroyed last, after everything this class created is gone.
		super.Destroy();

	}

	/**
	 * The period is stored as long but handed to the timer truncated to int; only a positive value
	 * enables the timer, so 0 or a negative value stops keep-alives.
	 */
	protected final void setKeepAliveTimeOut(long value) {
		FKeepAlive = value;
		FKeepAliveTimer.setInterval((int)value);
		FKeepAliveTimer.setEnabled(value > 0);
	}

	/**
	 * Timer callback that sends requestAbsolutePath(".") only when the event still exists, the
	 * client is active, at least FKeepAlive ticks have passed since FLastOpTick, and no other
	 * keep-alive is running. For example, with FKeepAlive 30000 a tick 31000 ticks after the last
	 * operation sends a request, while a tick 12000 ticks after it does nothing. Exceptions go to
	 * the default handler and are rethrown only if it asks.
	 */
	protected final void doSendKeepAlive(TObject sender) {
		try {
			if (!((FKeepInProgressEvent == null) || (!getActive()))) {
				// The tick difference is masked to an unsigned 32-bit value, so a negative int
				// result from tickDiff reads as a large elapsed time instead of a negative one.
				if ((SBDateUtils.tickDiff(FLastOpTick, (int)SBDateUtils.getTickCount()) & 0xffffffffL) >= FKeepAlive) {
					// waitOne(1) gives up after 1 ms, so a tick that finds a keep-alive already
					// running is skipped rather than queued.
					if (FKeepInProgressEvent.waitOne(1)) {
						FKeepInProgressEvent.reset();
						try {
							requestAbsolutePath(".");

						} finally {
							// Re-signalled in finally so a failed request can't leave close() or
							// Destroy() blocked in waitKeepAliveComplete.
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
	 * Thread safety is simply the enabled state of FSR; while disabled, the guard calls don't
	 * serialise access.
	 */
	protected final boolean fGetThreadSafe() {
		return FSR.getEnabled();
	}

	protected final void fSetThreadSafe(boolean value) {
		FSR.setEnabled(value);
	}

	/**
	 * Stops keep-alives, then closes through the base class with FSocketSilentClose equal to
	 * quickly and FCheckActiveOnClose set; both flags are reset in finally even if the close
	 * throws. Only after a normal close does it wait for a keep-alive request that was already in
	 * progress.
	 */
	@Override
	public void close(boolean quickly) {
		try {
			if (FKeepAliveTimer.getEnabled())
				FKeepAliveTimer.setEnabled(false);


		} catch (Exception __ex) {

			if (SBBaseClasses.defaultExceptionHandler(__ex, getInternalObjectID())) {
				throw __ex;
			}
		}

		FSocketSilentClose = quickly;
		FCheckActiveOnClose = true;
		try {
			super.close(quickly);

		} finally {
			FSocketSilentClose = false;
			FCheckActiveOnClose = false;

		}

		// A timer tick that fired before the timer was disabled may still be running its request;
		// this waits for it to finish.
		waitKeepAliveComplete();

	}



	/**
	 * Like the other thin wrappers, stamps FLastOpTick so the keep-alive timer measures idle time
	 * from this call, and holds FSR as writer so calls from several threads don't interleave on
	 * the engine.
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
	 * Returns the handle the engine reports for the new file; callers in this class release such
	 * handles with closeHandle.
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

	/**
	 * The link path and target path are passed to the engine in the order given.
	 */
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

	/**
	 * Asks FOnTunnelOpenFailed whether to keep trying after a tunnel failed to open; the result is
	 * true unless the handler sets cancel. With no handler it is always true, so open() falls back
	 * to the indirect approach and tryOpenSFTPConnectionIndirectly walks the whole location list.
	 */
	protected final boolean doTunnelOpenFailed(TElCustomSSHTunnel tunnel)
	{
		boolean result = false;
		TSBBoolean cancel = new TSBBoolean();
		if (FOnTunnelOpenFailed.method.code != null)
		{
			// cancel is cleared before the call so a handler that doesn't touch it means continue.
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			FOnTunnelOpenFailed.invoke(this, tunnel, cancel);
			result = TSBBoolean.not(cancel);
		}
		else
		{
			result = true;
		}
		return result;
	}

	/**
	 * Creates a remote directory and its missing parents after asking FOnFileOperation, then
	 * reports the outcome through FOnFileOperationResult. On return cancel means the handler
	 * skipped the directory and canceled means it or the result handler asked to stop the whole
	 * job. A creation error is rethrown when the error-handling ordinal is 1 or the default
	 * handler says so; otherwise it is logged and reported with its ObnoRix code, or -1.
	 */
	protected final void conditionallyCreateRemoteDirectory(String path, TSBBoolean cancel, TSBBoolean canceled)
	{
		// Both flags are cleared first because doFileOperation leaves them untouched when no
		// handler is assigned.
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		TSBBoolean.assign(false).fpcDeepCopy(canceled);

		this.doFileOperation(TSBSftpFileOperation.sfoMakeDir, path, "", cancel, canceled);

		if (!TSBBoolean.or(canceled, cancel))
		{
			String errorMessage = "";
			int errorCode = -1;
			boolean exceptional = false;
			try
			{
				// createDirectoryPath walks up to the first existing ancestor and makes each
				// missing level on the way back down.
				this.createDirectoryPath(path);
			}
			catch (Exception ee)
			{
				if (this.getOperationErrorHandling().fpcOrdinal() == 1 || (obnorix.Base.SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())))
				{
					throw ee;
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "ConditionallyCreateRemoteDirectory", ee);
				}
				errorMessage = ee.getMessage();
				exceptional = true;
				// -1 marks a failure that carries no ObnoRix error code.
				errorCode = (ee instanceof EObnoRixError) ? (((EObnoRixError) ee).getErrorCode()) : (-1);
			}

			if (exceptional)
			{
				this.doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, path, "", errorCode, errorMessage, canceled);
			}
			else
			{
				// Code 0 and an empty message report success to the result handler.
				this.doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, path, "", 0, "", canceled);
			}
		}
	}

	/**
	 * Deletes a remote file after its transfer, with the same ask-then-report events as directory
	 * creation. The one-element arrays are in-out slots shared with the caller's error state, so a
	 * failed delete becomes part of the caller's summary error. canceled is reset to false before
	 * the result event, and its value afterwards is what the caller checks to stop the batch.
	 */
	protected final void postTransferDeleteRemoteFile(String remotePath, boolean[] errorFailed, boolean[] errorProcessed, int[] errorCode, String[] errorMessage, TSBBoolean cancel, TSBBoolean canceled)
	{
		this.doFileOperation(TSBSftpFileOperation.sfoDeleteFile, remotePath, "", cancel, canceled);
		// Nothing is deleted and no result is reported when the handler set canceled or set
		// cancel, which acts as the skip answer here.
		if (TSBBoolean.assign(canceled) || !TSBBoolean.not(cancel))
		{
			return;
		}
		// errorProcessed starts false so the success report below is chosen unless removeFile
		// throws.
		errorProcessed[0] = false;
		try
		{
			this.removeFile(remotePath);
		}
		catch (Exception ee)
		{
			if (this.getOperationErrorHandling().fpcOrdinal() == 1 || (obnorix.Base.SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())))
			{
				throw ee;
			}
			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteRemoteFile", ee);
			}
			// The error is recorded for the caller through the one-element arrays instead of being
			// rethrown. errorCode keeps its prior value for errors that are not
			// EObnoRixError.
			errorProcessed[0] = true;
			errorFailed[0] = true;
			errorMessage[0] = ee.getMessage();
			if (ee instanceof EObnoRixError)
			{
				errorCode[0] = ((EObnoRixError) ee).getErrorCode();
			}
		}

		// Only the result handler's answer decides whether the caller stops after this delete.
		TSBBoolean.assign(false).fpcDeepCopy(canceled);
		if (!errorProcessed[0])
		{
			this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, remotePath, "", 0, "", canceled);
		}
		else
		{
			this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, remotePath, "", errorCode[0], errorMessage[0], canceled);
		}
	}

	/**
	 * Delegates to the copy-mode overload with TSBFileCopyMode.fcmCopy.
	 */
	public final void downloadFiles(String remotePath, String localPath, String fileMask, TSBFileTransferMode transferMode, boolean recursive, TSBCaseConversion caseConversion, boolean overwriteExisting)
	{
		this.downloadFiles(remotePath, localPath, fileMask, transferMode, TSBFileCopyMode.fcmCopy, recursive, caseConversion, overwriteExisting);
	}

	/**
	 * deleteOnCompletion selects fcmCopyAndDeleteOnCompletion, otherwise fcmCopy.
	 */
	public final void downloadFiles(String remotePath, String localPath, String fileMask, TSBFileTransferMode transferMode, boolean recursive, TSBCaseConversion caseConversion, boolean overwriteExisting, boolean deleteOnCompletion)
	{
		this.downloadFiles(remotePath, localPath, fileMask, transferMode, deleteOnCompletion ? (TSBFileCopyMode.fcmCopyAndDeleteOnCompletion) : (TSBFileCopyMode.fcmCopy), recursive, caseConversion, overwriteExisting);
	}

	/**
	 * Local counterpart of conditionallyCreateRemoteDirectory: the path goes into the destination
	 * slot of both events, the directory is made through localCreator.directoryMake, and errors
	 * follow the same rethrow-or-report rule with -1 for non-ObnoRix errors.
	 */
	protected final void conditionallyCreateLocalDirectory(String path, TElCustomFileSystemAdapter localCreator, TSBBoolean cancel, TSBBoolean canceled)
	{
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		TSBBoolean.assign(false).fpcDeepCopy(canceled);

		this.doFileOperation(TSBSftpFileOperation.sfoMakeDir, "", path, cancel, canceled);

		if (!TSBBoolean.or(canceled, cancel))
		{
			String errorMessage = "";
			int errorCode = -1;
			boolean exceptional = false;
			try
			{
				localCreator.directoryMake(path);
			}
			catch (Exception ee)
			{
				if (this.getOperationErrorHandling().fpcOrdinal() == 1 || (obnorix.Base.SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())))
				{
					throw ee;
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "ConditionallyCreateLocalDirectory", ee);
				}
				errorMessage = ee.getMessage();
				exceptional = true;
				errorCode = (ee instanceof EObnoRixError) ? (((EObnoRixError) ee).getErrorCode()) : (-1);
			}

			if (exceptional)
			{
				this.doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, "", path, errorCode, errorMessage, canceled);
			}
			else
			{
				this.doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, "", path, 0, "", canceled);
			}
		}
	}

	/**
	 * Runs recursiveDownloadFiles and absorbs
	 * EElInternalMultipleFileOperationCancellationException, the exception a cancel answer from a
	 * file-operation handler unwinds with, after logging it at debug level. A cancelled batch
	 * therefore returns normally; any other exception propagates unchanged.
	 */
	public final void downloadFiles(String remotePath, String localPath, String fileMask, TSBFileTransferMode transferMode, TSBFileCopyMode copyMode, boolean recursive, TSBCaseConversion caseConversion, boolean overwriteExisting)
	{
		try
		{
			this.recursiveDownloadFiles(remotePath, localPath, fileMask, transferMode, copyMode, recursive, caseConversion, overwriteExisting);
		}
		catch (EElInternalMultipleFileOperationCancellationException ee)
		{
			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeException(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "DownloadFiles", ee);
			}
		}
		catch (Exception ee)
		{
			throw ee;
		}
	}

    /**
     * Accepts a listing name only if it is neither "." nor ".." and contains no '/' or '\', so
     * joining it onto a local or remote path adds exactly one path level; for example "report.txt"
     * passes while "a/b" and "..\x" don't. A null name is accepted.
     */
    private static boolean isPlainEntryName(String name)
    {
        if (name == null)
        {
            return true;
        }
        if (name.equals(".") || name.equals(".."))
        {
            return false;
        }
        return (name.indexOf('/') < 0) && (name.indexOf('\\') < 0);
    }

    /**
     * Downloads the matching files of one remote directory and, when Recursive, of its
     * subdirectories, recursing into each subdirectory while the listing is read and before any
     * file of the current directory is fetched. The mask is "expr:" plus an expression evaluated
     * per file, or a '|'-separated list of wildcard masks; "regex:" is rejected. Each file passes
     * through FOnFileOperation, internalDownloadFile and FOnFileOperationResult, and a cancel
     * unwinds as the internal cancellation exception. Per-file errors are collected and, unless
     * the error-handling ordinal is 2, the most recent one is thrown after all files.
     */
    protected final void recursiveDownloadFiles(String RemotePath0, String Mask, String LocalPath, TSBFileTransferMode TransferMode, TSBFileCopyMode CopyMode, boolean CaseSensitive, TSBCaseConversion CaseConversion, boolean Recursive)
    {
        try
        {
            String sub_path = null;
            TSBBoolean Stop = new TSBBoolean();
            TSBBoolean Cancelled = new TSBBoolean();
            byte[] DirHandle;
            ArrayList DirContents;
            int i;
            String FN = null;
            String UseMask = null;
            String MaskStr = "";
            TElStringTokenizer Parser = null;
            TElStringList Regexes = null;
            TElBuiltinExpressionEvaluator Eval = null;
            TElStringList RenamedDirectories = null;
            TElStringList FileList = null;
            int ErrCode = 0;
            String ErrMessage = "";
            boolean IsError = false;
            boolean ErrExists = false;
            TElCustomFileSystemAdapter Adapter;
            String ResultName = null;
            String ND = null;
            TSBBoolean.assign(false).fpcDeepCopy(Stop);
            TSBBoolean.assign(false).fpcDeepCopy(Cancelled);
            DirHandle = SBUtils.emptyArray();
            Adapter = currentFSAdapter();
            // An empty remote path downloads nothing and fires no events.
            if (((RemotePath0) != null ? (RemotePath0).length() : 0) == 0)
            {
                return;
            }
            // Example: "expr:FileSize>10" is 16 characters long, so the 1-based substring from
            // position 6 with length 11 leaves "FileSize>10" as the expression.
            if (SBStrUtils.stringStartsWith(Mask, "expr:", true))
            {
                UseMask = SBStrUtils.stringSubstring(Mask, 6, ((Mask) != null ? (Mask).length() : 0) - 5);
                Eval = new TElBuiltinExpressionEvaluator();
                Eval.setExpression(UseMask);
            }
            else if (SBStrUtils.stringStartsWith(Mask, "regex:", true))
            {
                throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
            }
            else
            {
                UseMask = "";
                // A mask such as "*.txt|*.log" becomes two entries, and a file matches when any
                // one of them matches.
                Parser = new TElStringTokenizer();
                Parser.setDelimiters("|");
                Parser.setSourceString(Mask);
                Regexes = Parser.getAll();
            }
            // Only copy mode ordinal 2 needs this list; it collects the remote files to delete
            // after every file of the directory has been downloaded.
            if (CopyMode.fpcOrdinal() == 2)
            {
                RenamedDirectories = new TElStringList();
            }
            // With FCopyEmptyDirs the local directory is created before listing, so it exists even
            // when nothing matches; otherwise it is created further down only when at least one
            // file matched.
            if (FCopyEmptyDirs)
            {
                if (!Adapter.directoryExists(LocalPath))
                {
                    TSBBoolean.assign(false).fpcDeepCopy(Stop);
                    TSBBoolean.assign(false).fpcDeepCopy(Cancelled);
                    conditionallyCreateLocalDirectory(LocalPath, Adapter, Stop, Cancelled);
                    // Stop means the handler skipped creating this directory, which drops the
                    // whole directory quietly; Cancelled stops the whole batch.
                    if (TSBBoolean.assign(Stop))
                    {
                        return;
                    }
                    if (TSBBoolean.assign(Cancelled))
                    {
                        throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
                    }
                }
            }
            FileList = new TElStringList();
            try
            {
                // A trailing '/' is ensured so joining a child name gives "dir/name" without
                // doubling the separator.
                if (!SBStrUtils.stringEndsWith(RemotePath0, "/"))
                {
                    String pathBuf[] = new String[1];
                    system.fpc_initialize_array_unicodestring(pathBuf, 0);
                    pathBuf[0] = "";
                    system.fpc_unicodestr_concat(pathBuf, RemotePath0, "/");
                    RemotePath0 = pathBuf[0];
                }
                // The handle is closed in the finally block below before any file transfer starts,
                // but recursive calls run while it is still open, so open directory handles grow
                // with tree depth.
                DirHandle = openDirectory(RemotePath0);
                try
                {
                    DirContents = new ArrayList();
                    try
                    {
                        readDirectory(DirHandle, DirContents);
                        for(i = 0; i <= DirContents.getCount() - 1; i++)
                        {
                            FN = (((TElSftpFileInfo)(DirContents.getItem(i))).getName());
                            // Dot entries and names that fail isPlainEntryName are skipped without
                            // any event.
                            if ((system.fpc_unicodestr_compare_equal(FN, ".") == 0) || (system.fpc_unicodestr_compare_equal((((TElSftpFileInfo)(DirContents.getItem(i))).getName()), "..") == 0) || !isPlainEntryName(FN))
                            {
                            }
                            else
                            {
                                if (((TElSftpFileInfo)(DirContents.getItem(i))).getAttributes().getDirectory())
                                {
                                    if (Recursive)
                                    {
                                        FN = (((TElSftpFileInfo)(DirContents.getItem(i))).getName());
                                        // Case conversion applies to the local directory name
                                        // only; the remote sub-path keeps the server's spelling.
                                        if (CaseConversion.fpcOrdinal() == 1)
                                        {
                                            FN = SBStrUtils.lowerCase(FN);
                                        }
                                        else
                                        {
                                            if (CaseConversion.fpcOrdinal() == 2)
                                            {
                                                FN = SBStrUtils.upperCase(FN);
                                            }
                                        }
                                        {
                                            String
                                            	parts[] = new String[3],
                                            	pathBuf[] = new String[1],
                                            	localParts[] = new String[3],
                                            	localBuf[] = new String[1];
                                            if ((((RemotePath0) != null ? (RemotePath0).length() : 0) <= 0) || SBStrUtils.stringEndsWith(RemotePath0, "/"))
                                            {
                                                system.fpc_initialize_array_unicodestring(pathBuf, 0);
                                                pathBuf[0] = RemotePath0;
                                                system.fpc_unicodestr_concat(pathBuf, RemotePath0, (((TElSftpFileInfo)(DirContents.getItem(i))).getName()));
                                                sub_path = pathBuf[0];
                                            }
                                            else
                                            {
                                                system.fpc_initialize_array_unicodestring(pathBuf, 0);
                                                pathBuf[0] = RemotePath0;
                                                system.fpc_initialize_array_unicodestring(parts, 0);
                                                parts[0] = RemotePath0;
                                                parts[1] = "/";
                                                parts[2] = (((TElSftpFileInfo)(DirContents.getItem(i))).getName());
                                                system.fpc_unicodestr_concat_multi(pathBuf, parts);
                                                sub_path = pathBuf[0];
                                            }
                                            system.fpc_initialize_array_unicodestring(localBuf, 0);
                                            localBuf[0] = "";
                                            system.fpc_initialize_array_unicodestring(localParts, 0);
                                            localParts[0] = LocalPath;
                                            localParts[1] = system.fpc_uchar_to_unicodestr(Adapter.getPathSeparator());
                                            localParts[2] = FN;
                                            system.fpc_unicodestr_concat_multi(localBuf, localParts);
                                            // The recursive call gets the same mask, modes and
                                            // flags, so every level is filtered and converted the
                                            // same way.
                                            recursiveDownloadFiles(sub_path, Mask, localBuf[0], TransferMode, CopyMode, CaseSensitive, CaseConversion, Recursive);
                                        }
                                    }
                                }
                                else
                                {
                                    boolean Matches;
                                    // A non-empty UseMask selects expression matching; the
                                    // evaluator sees CurrentTime and FileName and, when the server
                                    // sent them, FileSize, FileCTime and FileMTime.
                                    if (!SBStrUtils.stringIsEmpty(UseMask))
                                    {
                                        Eval.getVariables().clear();
                                        Eval.getVariables().add("CurrentTime", (TObject) (Object) SBDateUtils.dateTimeUtcNow());
                                        Eval.getVariables().add("FileName", (TObject) (Object) (((TElSftpFileInfo)(DirContents.getItem(i))).getName()));
                                        // Each optional variable is added only when its attribute
                                        // bit (1 for size, 256 for ctime, 128 for mtime) is set
                                        // for this entry, and the variable set is cleared first so
                                        // values never leak from the previous file.
                                        if (((TElSftpFileInfo)(DirContents.getItem(i))).getAttributes().isAttributeIncluded(1))
                                        {
                                            // The size reaches the evaluator as an Integer cast
                                            // from long, which keeps only the low 32 bits.
                                            Eval.getVariables().add("FileSize", (TObject) (Object) Integer.valueOf((int) ((TElSftpFileInfo)(DirContents.getItem(i))).getAttributes().getSize()));
                                        }
                                        if (((TElSftpFileInfo)(DirContents.getItem(i))).getAttributes().isAttributeIncluded(256))
                                        {
                                            Eval.getVariables().add("FileCTime", (TObject) (Object) ((TElSftpFileInfo)(DirContents.getItem(i))).getAttributes().getCTime());
                                        }
                                        if (((TElSftpFileInfo)(DirContents.getItem(i))).getAttributes().isAttributeIncluded(128))
                                        {
                                            Eval.getVariables().add("FileMTime", (TObject) (Object) ((TElSftpFileInfo)(DirContents.getItem(i))).getAttributes().getMTime());
                                        }
                                        Matches = (Boolean) Eval.getResultValue();
                                    }
                                    else
                                    {
                                        Matches = false;
                                        if (SBStrUtils.stringIsEmpty(""))
                                        {
                                            for(int j = 0; j <= (Regexes.getCount()) - 1; j++)
                                            {
                                                if (SBStrUtils.filenameMatchesMask(((TElSftpFileInfo)(DirContents.getItem(i))).getName(), Regexes.getString(j), CaseSensitive))
                                                {
                                                    Matches = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (Matches)
                                    {
                                        // Only the name is kept, because the TElSftpFileInfo
                                        // objects are freed in the finally block below.
                                        FileList.add(((TElSftpFileInfo)(DirContents.getItem(i))).getName());
                                    }
                                }
                            }
                        }
                    }
                    finally
                    {
                        // Every listed entry is freed here before the list itself, whether or not
                        // the loop completed.
                        for(i = 0; i <= DirContents.getCount() - 1; i++)
                        {
                            ((TElSftpFileInfo)(DirContents.getItem(i))).Free();
                        }
                        Object[] holder = new Object[1];
                        holder[0] = DirContents;
                        SBUtils.freeAndNil(holder);
                        DirContents = (ArrayList) holder[0];
                    }
                }
                finally
                {
                    closeHandle(DirHandle);
                }
                // Without FCopyEmptyDirs, the local directory is created only now that at least
                // one file is known to need it.
                if ((!FCopyEmptyDirs) && (FileList.getCount() > 0))
                {
                    if (!Adapter.directoryExists(LocalPath))
                    {
                        TSBBoolean.assign(false).fpcDeepCopy(Stop);
                        TSBBoolean.assign(false).fpcDeepCopy(Cancelled);
                        conditionallyCreateLocalDirectory(LocalPath, Adapter, Stop, Cancelled);
                        if (TSBBoolean.assign(Stop))
                        {
                            return;
                        }
                        if (TSBBoolean.assign(Cancelled))
                        {
                            throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
                        }
                    }
                }
                for(i = 0; i <= FileList.getCount() - 1; i++)
                {
                    // The case conversion shapes only the local file name; the remote path below
                    // uses the name as listed.
                    if (CaseConversion.fpcOrdinal() == 1)
                    {
                        ResultName = SBStrUtils.lowerCase((FileList.getString(i)));
                    }
                    else
                    {
                        if (CaseConversion.fpcOrdinal() == 2)
                        {
                            ResultName = SBStrUtils.upperCase((FileList.getString(i)));
                        }
                        else
                        {
                            ResultName = (FileList.getString(i));
                        }
                    }
                    // Both flags are reset per file because doFileOperation leaves them unchanged
                    // when no handler is assigned.
                    TSBBoolean.assign(false).fpcDeepCopy(Stop);
                    TSBBoolean.assign(false).fpcDeepCopy(Cancelled);
                    {
                        String ToActuallyUse = null;
                        String RemoteFNOrig = null;
                        String[]
                        	localBuf = new String[1];
                        String
                        	localParts[] = new String[3],
                        	remoteParts[] = new String[3],
                        	pathBuf[] = new String[1];
                        if ((((RemotePath0) != null ? (RemotePath0).length() : 0) <= 0) || SBStrUtils.stringEndsWith(RemotePath0, "/"))
                        {
                            system.fpc_initialize_array_unicodestring(pathBuf, 0);
                            pathBuf[0] = "";
                            system.fpc_unicodestr_concat(pathBuf, RemotePath0, (FileList.getString(i)));
                            RemoteFNOrig = pathBuf[0];
                        }
                        else
                        {
                            system.fpc_initialize_array_unicodestring(pathBuf, 0);
                            pathBuf[0] = "";
                            system.fpc_initialize_array_unicodestring(remoteParts, 0);
                            remoteParts[0] = RemotePath0;
                            remoteParts[1] = "/";
                            remoteParts[2] = (FileList.getString(i));
                            system.fpc_unicodestr_concat_multi(pathBuf, remoteParts);
                            RemoteFNOrig = pathBuf[0];
                        }
                        // The local name is joined with the adapter's separator unless LocalPath
                        // already ends with it; an empty LocalPath yields a path that starts with
                        // the separator.
                        if (((LocalPath) != null ? (LocalPath).length() : 0) > 0)
                        {
                            if (Adapter.getPathSeparator() == LocalPath.charAt(((LocalPath) != null ? (LocalPath).length() : 0) - 1))
                            {
                                system.fpc_initialize_array_unicodestring(localBuf, 0);
                                localBuf[0] = "";
                                system.fpc_unicodestr_concat(localBuf, LocalPath, ResultName);
                                ToActuallyUse = localBuf[0];
                            }
                            else
                            {
                                system.fpc_initialize_array_unicodestring(localBuf, 0);
                                localBuf[0] = "";
                                system.fpc_initialize_array_unicodestring(localParts, 0);
                                localParts[0] = LocalPath;
                                localParts[1] = system.fpc_uchar_to_unicodestr(Adapter.getPathSeparator());
                                localParts[2] = ResultName;
                                system.fpc_unicodestr_concat_multi(localBuf, localParts);
                                ToActuallyUse = localBuf[0];
                            }
                        }
                        else
                        {
                            system.fpc_initialize_array_unicodestring(localBuf, 0);
                            localBuf[0] = "";
                            system.fpc_initialize_array_unicodestring(localParts, 0);
                            localParts[0] = LocalPath;
                            localParts[1] = system.fpc_uchar_to_unicodestr(Adapter.getPathSeparator());
                            localParts[2] = ResultName;
                            system.fpc_unicodestr_concat_multi(localBuf, localParts);
                            ToActuallyUse = localBuf[0];
                        }
                        // The event sees the remote path as source and the local path as
                        // destination.
                        doFileOperation(TSBSftpFileOperation.sfoDownloadFile, RemoteFNOrig, ToActuallyUse, Stop, Cancelled);
                        if (TSBBoolean.assign(Cancelled))
                        {
                            throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
                        }
                        // A set Stop flag here means the file is skipped
                        if (!TSBBoolean.not(Stop))
                        {
                            continue;
                        }
                        try
                        {
                            // -1 means no explicit offset, and true makes a cancel at the local
                            // directory prompt unwind as the internal cancellation exception
                            // instead of returning.
                            internalDownloadFile(RemoteFNOrig, ToActuallyUse, TransferMode, -1L, true);
                            ErrExists = false;
                        }
                        catch (EElInternalMultipleFileOperationCancellationException e)
                        {
                            // A cancellation passes straight out, skipping the result event, so
                            // downloadFiles can absorb it.
                            throw e;
                        }
                        catch (Exception e)
                        {
                            // Error-handling ordinal 1, or the default handler, turns any per-file
                            // error into an immediate exception; otherwise the error is logged and
                            // the loop goes on to the next file.
                            if (getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                            {
                                throw e;
                            }
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                            {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "RecursiveDownloadFiles", e);
                            }
                            ErrMessage = e.getMessage();
                            if (e instanceof EObnoRixError)
                            {
                                ErrCode = ((EObnoRixError) e).getErrorCode();
                            }
                            IsError = true;
                            ErrExists = true;
                        }
                        // Cancelled is cleared so that only the result handler's answer below can
                        // stop the batch.
                        TSBBoolean.assign(false).fpcDeepCopy(Cancelled);
                        // internalDownloadFile sets FErrorCode to 120837 when it returns without
                        // transferring (mode 1 with an existing local file, or mode 4 with equal
                        // sizes); that file is then reported with this code and kept on the
                        // server.
                        if (FErrorCode == 120837)
                        {
                            ErrCode = FErrorCode;
                            ErrExists = true;
                        }
                        if (!ErrExists)
                        {
                            system.fpc_initialize_array_unicodestring(localBuf, 0);
                            localBuf[0] = "";
                            system.fpc_initialize_array_unicodestring(localParts, 0);
                            localParts[0] = LocalPath;
                            localParts[1] = system.fpc_uchar_to_unicodestr(Adapter.getPathSeparator());
                            localParts[2] = ResultName;
                            system.fpc_unicodestr_concat_multi(localBuf, localParts);
                            doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, RemoteFNOrig, localBuf[0], 0, "", Cancelled);
                        }
                        else
                        {
                            system.fpc_initialize_array_unicodestring(localBuf, 0);
                            localBuf[0] = "";
                            system.fpc_initialize_array_unicodestring(localParts, 0);
                            localParts[0] = LocalPath;
                            localParts[1] = system.fpc_uchar_to_unicodestr(Adapter.getPathSeparator());
                            localParts[2] = ResultName;
                            system.fpc_unicodestr_concat_multi(localBuf, localParts);
                            doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, RemoteFNOrig, localBuf[0], ErrCode, ErrMessage, Cancelled);
                        }
                        if (TSBBoolean.assign(Cancelled))
                        {
                            throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
                        }
                        // A remote file is deleted only when its download had no error; copy mode
                        // ordinal 1 deletes it now, ordinal 2 only queues it.
                        if (!ErrExists)
                        {
                            if (CopyMode.fpcOrdinal() == 2)
                            {
                                RenamedDirectories.add(RemoteFNOrig);
                            }
                            else
                            {
                                if (CopyMode.fpcOrdinal() == 1)
                                {
                                    boolean[] isErrorRef = {IsError};
                                    boolean[] errExistsRef = {ErrExists};
                                    int[] errCodeRef = {ErrCode};
                                    String[] errMessageRef = new String[1];
                                    system.fpc_initialize_array_unicodestring(errMessageRef, 0);
                                    errMessageRef[0] = ErrMessage;
                                    postTransferDeleteRemoteFile(RemoteFNOrig, isErrorRef, errExistsRef, errCodeRef, errMessageRef, Stop, Cancelled);
                                    IsError = isErrorRef[0];
                                    ErrExists = errExistsRef[0];
                                    ErrCode = errCodeRef[0];
                                    ErrMessage = errMessageRef[0];
                                    if (TSBBoolean.assign(Cancelled))
                                    {
                                        // A cancel during the delete leaves this directory early,
                                        // skipping the queued deletes and the summary error check
                                        // below.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // The queued remote files are deleted only after the whole directory finished
                // downloading.
                if (CopyMode.fpcOrdinal() == 2)
                {
                    for(i = 0; i <= RenamedDirectories.getCount() - 1; i++)
                    {
                        ND = RenamedDirectories.getString(i);
                        boolean[] isErrorRef = {IsError};
                        boolean[] errExistsRef = {ErrExists};
                        int[] errCodeRef = {ErrCode};
                        String[] errMessageRef = new String[1];
                        system.fpc_initialize_array_unicodestring(errMessageRef, 0);
                        errMessageRef[0] = ErrMessage;
                        postTransferDeleteRemoteFile(ND, isErrorRef, errExistsRef, errCodeRef, errMessageRef, Stop, Cancelled);
                        IsError = isErrorRef[0];
                        ErrExists = errExistsRef[0];
                        ErrCode = errCodeRef[0];
                        ErrMessage = errMessageRef[0];
                        if (TSBBoolean.assign(Cancelled))
                        {
                            return;
                        }
                    }
                }
            }
            finally
            {
                {
                    // The evaluator, lists, tokenizer and strings are released even when the loop
                    // throws; freeAndNil on a null holder, as in mask or expression mode, is part
                    // of the normal path.
                    Object[] evalHolder = {Eval};
                    SBUtils.freeAndNil(evalHolder);
                    Eval = (TElBuiltinExpressionEvaluator) evalHolder[0];
                    Object[] fileListHolder = {FileList};
                    SBUtils.freeAndNil(fileListHolder);
                    FileList = (TElStringList) fileListHolder[0];
                    Object[] regexesHolder = {Regexes};
                    SBUtils.freeAndNil(regexesHolder);
                    Regexes = (TElStringList) regexesHolder[0];
                    Object[] parserHolder = {Parser};
                    SBUtils.freeAndNil(parserHolder);
                    Parser = (TElStringTokenizer) parserHolder[0];
                    String[] useMaskHolder = new String[1];
                    system.fpc_initialize_array_unicodestring(useMaskHolder, 0);
                    useMaskHolder[0] = UseMask;
                    SBUtils.releaseString(useMaskHolder);
                    UseMask = useMaskHolder[0];
                    String[] maskStrHolder = new String[1];
                    system.fpc_initialize_array_unicodestring(maskStrHolder, 0);
                    maskStrHolder[0] = MaskStr;
                    SBUtils.releaseString(maskStrHolder);
                    MaskStr = maskStrHolder[0];
                    if (CopyMode.fpcOrdinal() == 2)
                    {
                        Object[] renamedHolder = {RenamedDirectories};
                        SBUtils.freeAndNil(renamedHolder);
                        RenamedDirectories = (TElStringList) renamedHolder[0];
                    }
                }
            }
            // With ordinal 2 errors stay in the result events only; otherwise one
            // EElSimpleSFTPClientError carries the most recent code and message.
            if (IsError && getOperationErrorHandling().fpcOrdinal() != 2)
            {
                throw new EElSimpleSFTPClientError(ErrCode, ErrMessage, ErrCode);
            }
        }
        catch (Throwable undeclared$)
        {
            // rethrow$ lets checked exceptions leave a method that declares none, without wrapping
            // them.
            throw rethrow$(undeclared$);
        }
    }

	/*
	** Uploads files from a local directory to a remote one in plain copy mode.
	*/
	public final void uploadFiles(String path, String remotePath, String maskString, TSBFileTransferMode fileAlreadyExistsFlag, boolean recursive, TSBCaseConversion nameConversion, boolean preserveTimeStamps) {
		uploadFiles(path, remotePath, maskString, fileAlreadyExistsFlag, TSBFileCopyMode.fcmCopy, recursive, nameConversion, preserveTimeStamps);
	}

	/*
	** Uploads files from a local directory to a remote one; when deleteFilesOnCompletion is set,
	** the local files are deleted once they have been transferred.
	*/
	public final void uploadFiles(String path, String remotePath, String maskString, TSBFileTransferMode fileAlreadyExistsFlag, boolean recursive, TSBCaseConversion nameConversion, boolean preserveTimeStamps, boolean deleteFilesOnCompletion) {
		TSBFileCopyMode copyMode;
		copyMode = TSBFileCopyMode.fcmCopy;
		if (deleteFilesOnCompletion) {
			copyMode = TSBFileCopyMode.fcmCopyAndDeleteOnCompletion;
		}
		uploadFiles(path, remotePath, maskString, fileAlreadyExistsFlag, copyMode, recursive, nameConversion, preserveTimeStamps);
	}

	/**
	 * Postprocesses a file that was uploaded in <B>deleteOnCompletion</B> mode (i.e. deletes it).
	 */
	protected final void postTransferDeleteLocalFile(TElCustomFileSystemAdapter xadapter, String localFileName, boolean[] xfailed, boolean[] deleteFailed, int[] errorCode, String[] errorMessage, TSBBoolean cont, TSBBoolean abort) {
		doFileOperation(TSBSftpFileOperation.sfoDeleteFile, "", localFileName, cont, abort);
		// The file is deleted only when the handler set neither abort nor cont; with no handler
		// both keep the values passed in.
		if (!TSBBoolean.assign(abort) && TSBBoolean.not(cont)) {
			deleteFailed[0] = false;
			try {
				int res;
				res = xadapter.fileDelete(localFileName);
				// A non-zero adapter result is raised as an exception so it goes through the same
				// error path as a thrown one.
				if (res != 0) {
					SBCustomFSAdapter.raiseVFSAdapterError(res, localFileName);
				}
			}
			catch (Exception e_) {
				if ((getOperationErrorHandling().fpcOrdinal() == 1) || (SBBaseClasses.defaultExceptionHandler(e_, getInternalObjectID()))) {
					
					throw e_;
				}
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "PostTransferDeleteLocalFile", e_);
				}
				deleteFailed[0] = true;
				xfailed[0] = true;
				errorMessage[0] = e_.getMessage();
				// Only EObnoRixError carries an error code, so every other exception is
				// reported with code -1.
				if (!(e_ instanceof EObnoRixError)) {
					errorCode[0] = -1;
				} else {
					errorCode[0] = (((EObnoRixError) e_).getErrorCode());
				}
			}
			// abort is cleared before the result event so that only the result handler's answer
			// decides whether the caller stops.
			TSBBoolean.assign(false).fpcDeepCopy(abort);
			if (!deleteFailed[0]) {
				doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", localFileName, 0, "", abort);
			} else {
				doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", localFileName, errorCode[0], errorMessage[0], abort);
			}
			TSBBoolean.assign(abort);
		}
	}

	/**
	 * Prefix test on 1-based stringIndexOf: a result of 1 means basePath starts the entry's path.
	 * With '/' as separator and base "docs/", the file "docs/a.txt" and the directory entry "docs"
	 * both belong, while "docs2/b.txt" does not, because the base already carries the separator.
	 */
	public static final boolean elementBelongsToSubtree(SBSimpleSftpNestedVars198 sbv, TElVFSEntryInformation entry, String basePath) {
		boolean result;
		String elementPath;
		elementPath = entry.getFullName();
		result = true;
		// entries of file type 2 without a trailing separator get one appended before the prefix check
		if ((entry.getFileType().fpcOrdinal() == 2) && !SBStrUtils.stringEndsWith(entry.getFullName(), system.fpc_uchar_to_unicodestr(sbv.FSAdapter.getPathSeparator()))
				&& !SBStrUtils.stringEndsWith(entry.getFullName(), system.fpc_uchar_to_unicodestr(sbv.FSAdapter.getPathSeparator2()))) {
			String[] tempStr_0 = new String[1];
			system.fpc_initialize_array_unicodestring(tempStr_0, 0);
			tempStr_0[0] = elementPath;
			system.fpc_unicodestr_concat(tempStr_0, elementPath, system.fpc_uchar_to_unicodestr(sbv.FSAdapter.getPathSeparator()));
			elementPath = tempStr_0[0];
		}
		result = SBStrUtils.stringIndexOf(elementPath, basePath) == 1;
		return result;
	}

	/**
	 * Entries of the directory list already end with a separator, so a plain prefix test is enough
	 * here.
	 */
	public static final boolean directoryElementBelongsToSubtree(SBSimpleSftpNestedVars198 sbv, String elementPath, String basePath) {
		return SBStrUtils.stringIndexOf(elementPath, basePath) == 1;
	}

	/**
	 * Enumerates a local directory tree and transfers its files and folders to a
	 * remote directory, handling errors and cancellation along the way.
	 */
	public final void uploadFiles(String LocalDir, String LocalMask, String RemoteDir, TSBFileTransferMode FileFormat, TSBFileCopyMode CopyMode, boolean error, TSBCaseConversion CaseConversion, boolean Recurse)
    {
		try
		{
			TSBBoolean skip = new TSBBoolean();
			TSBBoolean abort = new TSBBoolean();
			// locals carries the adapter so the static subtree helpers can read its separators.
			SBSimpleSftpNestedVars198 locals = new SBSimpleSftpNestedVars198();
			TElVFSEntryInformationList files;
			int ofs;
			TElStringList preDirs;
			TElStringList dirs;
			TElStringList emptyDirs;
			TElStringList dirList;
			String currRemoteDir;
			String currLocalFile;
			String s;
			String errorMessage = "";
			int errorCode = 0;
			boolean errorOccurred = false;
			boolean fileError = false;

			locals.hiddenFSAdapter = null;
			TSBBoolean.assign(false).fpcDeepCopy(skip);
			TSBBoolean.assign(false).fpcDeepCopy(abort);
			files = new TElVFSEntryInformationList();
			locals.FSAdapter = this.currentFSAdapter();
			// The joins below treat getFullName() as a path relative to LocalDir; a non-zero
			// enumeration result is raised as an adapter error before anything is created.
			ofs = locals.FSAdapter.enumDirectoryEntries(LocalDir, LocalMask, Recurse, files);
			if (ofs != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterError(ofs, LocalDir);
			}

			preDirs = null;
			if (CopyMode.fpcOrdinal() == 2)
			{
				preDirs = new TElStringList();
			}
			dirs = new TElStringList();
			emptyDirs = new TElStringList();
			try
			{
				// With FCopyEmptyDirs and nothing enumerated, only the target directory is created
				// and the method returns.
				if ((files.getCount() == 0) && this.FCopyEmptyDirs)
				{
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					TSBBoolean.assign(false).fpcDeepCopy(abort);
					if (!this.dirExists(RemoteDir))
					{
						this.conditionallyCreateRemoteDirectory(RemoteDir, skip, abort);
					}
					if (TSBBoolean.or(skip, abort))
					{
						return;
					}
				}

				// get the dir list
				for (int stop_1 = files.getCount() - 1, ofs_1 = 0; ofs_1 <= stop_1; ofs_1++)
				{
					if (files.getItem(ofs_1).getFileType().fpcOrdinal() == 2)
					{
						s = files.getItem(ofs_1).getFullName();
						// A separator is appended so later prefix tests can't match a sibling that
						// shares the beginning, such as "docs" against "docs2/x".
						if (!SBStrUtils.stringEndsWith(s, system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator())) && !SBStrUtils.stringEndsWith(s, system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator2())))
						{
							s = (s + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()));
						}
						dirs.add(s);
					}

				}
				if (!(this.getCopyEmptyDirs()))
				{
					// remove empty dirs from the pre-directory list
					for (int stop_2 = dirs.getCount() - 1, ofs_1 = 0; ofs_1 <= stop_2; ofs_1++)
					{
						// A directory is kept when some enumerated entry's full name starts with
						// it, that is, when something lies below it; the break adds each directory
						// at most once.
						for (int stop_3 = files.getCount() - 1, i_1 = 0; i_1 <= stop_3; i_1++)
						{
							if (SBStrUtils.stringIndexOf(files.getItem(i_1).getFullName(), dirs.getString(ofs_1)) == 1)
							{
								emptyDirs.add(dirs.getString(ofs_1));
								break;
							}

						}
					}
				}

				if (!this.FCopyEmptyDirs)
				{
					// dirList refers to one of the two lists rather than a copy, so the removals
					// below edit that list directly.
					dirList = emptyDirs;
				}
				else
				{
					dirList = dirs;
				}

				// create the remote directories; a skipped directory drops its whole subtree
				currRemoteDir = "";
				int dirIndex = 0;
				// A while loop with a manual index is used because later entries can be removed
				// during the pass while earlier ones are already handled.
				while (dirIndex < dirList.getCount())
				{
					String dirName = dirList.getString(dirIndex);
					String convertedDir;
					if (CaseConversion.fpcOrdinal() == 1)
					{
						convertedDir = SBStrUtils.lowerCase(dirName);
					}
					else
					{
						if (CaseConversion.fpcOrdinal() == 2)
						{
							convertedDir = SBStrUtils.upperCase(dirName);
						}
						else
						{
							convertedDir = dirName;
						}
					}
					if (SBStrUtils.stringEndsWith(RemoteDir, "/"))
					{
						currRemoteDir = (RemoteDir + convertedDir);
					}
					else
					{
						currRemoteDir = (RemoteDir + "/" + convertedDir);
					}
					// Local separators become '/' for the remote path; on a '\' system, "sub\a"
					// under "/up" becomes "/up/sub/a".
					if (!(locals.FSAdapter.getPathSeparator() == '/'))
					{
						currRemoteDir = SBStrUtils.stringReplace(currRemoteDir, system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()), "/");
					}
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					TSBBoolean.assign(false).fpcDeepCopy(abort);
					if (!this.dirExists(currRemoteDir))
					{
						this.conditionallyCreateRemoteDirectory(currRemoteDir, skip, abort);
					}
					// abort ends the whole upload at once, before any file is sent and before the
					// summary error check.
					if (TSBBoolean.assign(abort))
					{
						return;
					}
					// Both the pending file entries and the later directory entries under dirName
					// are pruned, so nothing is created in or uploaded into the skipped directory.
					if (TSBBoolean.assign(skip))
					{
						int i_1 = 0;
						while (i_1 < files.getCount())
						{
							// The index moves on only when nothing was removed, because a removal
							// shifts the next entry into the same slot.
							if (this.elementBelongsToSubtree(locals, files.getItem(i_1), dirName))
							{
								files.remove(i_1);
							}
							else
							{
								i_1++;
							}
						}
						i_1 = dirIndex + 1;
						while (i_1 < dirList.getCount())
						{
							if (this.directoryElementBelongsToSubtree(locals, dirList.getString(i_1), dirName))
							{
								dirList.removeAt(i_1);
							}
							else
							{
								i_1++;
							}
						}
					}
					dirIndex++;
				}

				// upload files
				for (int stop_4 = files.getCount() - 1, ofs_1 = 0; ofs_1 <= stop_4; ofs_1++)
				{
					// Directory entries were handled by the pass above and are not uploaded.
					if (files.getItem(ofs_1).getFileType().fpcOrdinal() == 2)
					{
						continue;
					}
					// Case conversion shapes only the remote name; currLocalFile is rebuilt from
					// the original entry name below before the file is read.
					if (CaseConversion.fpcOrdinal() == 1)
					{
						currLocalFile = SBStrUtils.lowerCase(files.getItem(ofs_1).getFullName());
					}
					else
					{
						if (CaseConversion.fpcOrdinal() == 2)
						{
							currLocalFile = SBStrUtils.upperCase(files.getItem(ofs_1).getFullName());
						}
						else
						{
							currLocalFile = files.getItem(ofs_1).getFullName();
						}
					}
					if (SBStrUtils.stringEndsWith(RemoteDir, "/"))
					{
						currRemoteDir = (RemoteDir + currLocalFile);
					}
					else
					{
						currRemoteDir = (RemoteDir + "/" + currLocalFile);
					}
					if (!(locals.FSAdapter.getPathSeparator() == '/'))
					{
						currRemoteDir = SBStrUtils.stringReplace(currRemoteDir, system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()), "/");
					}
					TSBBoolean.assign(false).fpcDeepCopy(skip);
					TSBBoolean.assign(false).fpcDeepCopy(abort);

					// The local path joins LocalDir and the entry with one separator unless
					// LocalDir already ends in one; an empty LocalDir gives a path starting with
					// the separator.
					if ((LocalDir == null ? 0 : LocalDir.length()) > 0)
					{
						if (!(locals.FSAdapter.getPathSeparator() == LocalDir.charAt(LocalDir.length() - 1)))
						{
							currLocalFile = (LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName());
						}
						else
						{
							currLocalFile = (LocalDir + files.getItem(ofs_1).getFullName());
						}
					}
					else
					{
						currLocalFile = (LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName());
					}

					this.doFileOperation(TSBSftpFileOperation.sfoUploadFile, currRemoteDir, currLocalFile, skip, abort);
					// abort leaves the method at once; skip moves on to the next file without a
					// result event.
					if (TSBBoolean.assign(abort))
					{
						return;
					}
					if (!TSBBoolean.not(skip))
					{
						continue;
					}

					try
					{
						// -1 means no explicit offset, and true makes a cancel at the remote
						// directory prompt throw the internal cancellation exception, which the
						// next catch turns into a quiet return.
						this.internalUploadFile(currLocalFile, currRemoteDir, FileFormat, -1L, true);
						fileError = false;
					}
					catch (EElInternalMultipleFileOperationCancellationException cancelError)
					{
						// File transfer cancelled
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", cancelError);
						}
						return;
					}
					catch (Exception uploadError)
					{
						// Error-handling ordinal 1, or the default handler, turns the error into
						// an immediate exception; otherwise it is logged, recorded and the loop
						// continues.
						if ((this.getOperationErrorHandling().fpcOrdinal() == 1) || SBBaseClasses.defaultExceptionHandler(uploadError, this.getInternalObjectID()))
						{
							throw uploadError;
						}
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadFiles", uploadError);
						}
						errorMessage = uploadError.getMessage();
						if (uploadError instanceof EObnoRixError)
						{
							errorCode = ((EObnoRixError)(uploadError)).getErrorCode();
						}
						else
						{
							errorCode = -1;
						}
						fileError = true;
						errorOccurred = true;
					}

					// abort is cleared so that only the result handler's answer below can stop the
					// batch.
					TSBBoolean.assign(false).fpcDeepCopy(abort);
					// 120837 from internalUploadFile means the upload was not done (mode 4 found
					// equal sizes), so the file is reported with that code and kept locally.
					if (this.FErrorCode == 120837)
					{
						errorCode = this.FErrorCode;
						fileError = true;
					}
					if (fileError)
					{
						// The reported local path always inserts a separator between LocalDir and
						// the entry name.
						this.doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, currRemoteDir, ("" + LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName()), errorCode, errorMessage, abort);
					}
					else
					{
						this.doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, currRemoteDir, ("" + LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName()), 0, "", abort);
					}
					if (TSBBoolean.assign(abort))
					{
						return;
					}
					// A failed or skipped file is neither queued nor deleted locally.
					if (fileError)
					{
						continue;
					}
					// Copy mode ordinal 2 queues the local file for deletion after all uploads;
					// ordinal 1 deletes it right away.
					if (CopyMode.fpcOrdinal() == 2)
					{
						preDirs.add(("" + LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName()));
					}
					else if (CopyMode.fpcOrdinal() == 1)
					{
						boolean[] errorOccurredRef = { errorOccurred };
						boolean[] fileErrorRef = { fileError };
						int[] errorCodeRef = { errorCode };
						String[] errorMessageRef = { errorMessage };
						this.postTransferDeleteLocalFile(locals.FSAdapter, ("" + LocalDir + system.fpc_uchar_to_unicodestr(locals.FSAdapter.getPathSeparator()) + files.getItem(ofs_1).getFullName()), errorOccurredRef, fileErrorRef, errorCodeRef, errorMessageRef, skip, abort);
						errorOccurred = errorOccurredRef[0];
						fileError = fileErrorRef[0];
						errorCode = errorCodeRef[0];
						errorMessage = errorMessageRef[0];
						if (TSBBoolean.assign(abort))
						{
							return;
						}
					}
				}

				if (CopyMode.fpcOrdinal() == 2)
				{
					// Queued local files are deleted only once every upload of the batch has
					// finished.
					for (int stop_5 = preDirs.getCount() - 1, x = 0; x <= stop_5; x++)
					{
						boolean[] errorOccurredRef = { errorOccurred };
						boolean[] fileErrorRef = { fileError };
						int[] errorCodeRef = { errorCode };
						String[] errorMessageRef = { errorMessage };
						this.postTransferDeleteLocalFile(locals.FSAdapter, preDirs.getString(x), errorOccurredRef, fileErrorRef, errorCodeRef, errorMessageRef, skip, abort);
						errorOccurred = errorOccurredRef[0];
						fileError = fileErrorRef[0];
						errorCode = errorCodeRef[0];
						errorMessage = errorMessageRef[0];
						if (TSBBoolean.assign(abort))
						{
							return;
						}
					}
				}

			}
			finally
			{
				Object[] filesRef = { files };
				SBUtils.freeAndNil(filesRef);
				Object[] dirsRef = { dirs };
				SBUtils.freeAndNil(dirsRef);
				Object[] emptyDirsRef = { emptyDirs };
				SBUtils.freeAndNil(emptyDirsRef);
				// preDirs exists only for copy mode ordinal 2, so it is freed only then.
				if (CopyMode.fpcOrdinal() == 2)
				{
					Object[] preDirsRef = { preDirs };
					SBUtils.freeAndNil(preDirsRef);
				}
			}

			// With ordinal 2 errors stay in the result events; otherwise one exception reports the
			// most recent code and message after the batch.
			if (errorOccurred)
			{
				if (this.getOperationErrorHandling().fpcOrdinal() != 2)
				{
					throw new EElSimpleSFTPClientError(errorCode, errorMessage, errorCode);
				}

			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}

	}

	/**
	 * Public single-file download; false makes a cancel at the local directory prompt return
	 * quietly instead of throwing.
	 */
	public final void downloadFile(String remotePath, String localPath, TSBFileTransferMode mode, long offset)
	{
		internalDownloadFile(remotePath, localPath, mode, offset, false);
	}

	/**
	 * Downloads one remote file into a local file chosen and opened according to the transfer-mode
	 * ordinal, then sets its times. FErrorCode is cleared at entry and set to 120837 when the
	 * download is skipped: mode 1 with an existing local file, or mode 4 with both files present
	 * and equal sizes. Modes 5 and 6 resolve a name clash through FOnFileNameChangeNeeded, modes 2
	 * and 3 reopen an existing local file, and every other mode recreates it. multiElement decides
	 * whether a cancel at the directory prompt throws the internal cancellation exception.
	 */
	protected final void internalDownloadFile(String remotePath, String localPath, TSBFileTransferMode mode, long offset, boolean multiElement)
	{
		boolean isNew, preserveTimes;
		TElVFSFileTimes tm = new TElVFSFileTimes();
		TElStream fs = null;
		TElVFSOutputFileStream efs;
		int res;
		TElVFSEntryInformation entry;
		long srcSize;
		String dirName;
		String newPath;
		boolean overwrite;
		long lastGoodPos;
		TElSftpFileAttributes attributes;
		TSBBoolean overwriteParam = new TSBBoolean();
		TSBBoolean stopParam = new TSBBoolean();

		TSBBoolean requestCancel = new TSBBoolean();

		TElCustomFileSystemAdapter fsAdapter = currentFSAdapter();
		efs = new TElVFSOutputFileStream();
		FErrorCode = 0;

		if ((mode.fpcOrdinal() == 1) && (fsAdapter.fileExists(localPath)))
		{
			FErrorCode = 120837;
			return;
		}

		if (mode.fpcOrdinal() == 4)
		{
			if (fsAdapter.fileExists(localPath) && fileExists(remotePath))
			{
				entry = new TElVFSEntryInformation();

				try
				{
					fsAdapter.getEntryInformation(localPath, entry);
					// A local entry whose type is not 1 is refused with 120836, as the message
					// says it exists and is not a file.
					if (entry.getFileType().fpcOrdinal() != 1)
					{
						throw new EElSimpleSFTPClientError(120836, "Destination entry %s exists and is not a file - can not override", localPath);
					}

					srcSize = entry.getSize();
					// Only sizes are compared, so equal sizes skip the download even if the
					// contents differ.
					if (getFileSize(remotePath) == srcSize)
					{
						FErrorCode = 120837;
						return;
					}
				}
				finally
				{
					{Object[] os = {entry}; SBUtils.freeAndNil(os); entry = (TElVFSEntryInformation)os[0];};
				}

			}

		}

		// The parent of the full local path is created first when missing, through the same
		// ask-and-report events as batch operations; a skip answer ends the download quietly.
		dirName = fsAdapter.getDirectoryName(fsAdapter.getFullPath(localPath));
		if (!fsAdapter.directoryExists(dirName))
		{
			TSBBoolean.assign(false).fpcDeepCopy(stopParam); 
			TSBBoolean.assign(false).fpcDeepCopy(requestCancel); 
			conditionallyCreateLocalDirectory(dirName, fsAdapter, stopParam, requestCancel);
			if (TSBBoolean.assign(stopParam))
				return;
			if (TSBBoolean.assign(requestCancel))
			{
				if (multiElement)
					throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
				else
					return;
			}
		}

		// Mode 6 keeps the existing local file under a new name: the old file is moved to the name
		// the handler chooses, an existing target is deleted first when overwrite is set, and the
		// download then goes to the original path. Without a handler the download is abandoned.
		if ((mode.fpcOrdinal() == 6) && (fsAdapter.fileExists(localPath)))
		{
			TSBBoolean.assign(false).fpcDeepCopy(overwriteParam); 

			if (FOnFileNameChangeNeeded.method.code != null)
			{
				newPath = localPath;
        // The handler gets the current candidate and may replace it; the loop repeats while that
        // name exists and overwrite is not set, and an empty name abandons the download.
        do 
        {
          {
            TSBSftpFileNameChangeNeededEvent __event = FOnFileNameChangeNeeded;
            String[] newPath_ = new String[1];
            system.fpc_initialize_array_unicodestring(newPath_, 0);
            newPath_[0] = newPath;
            __event.invoke(this, newPath_, overwriteParam);
            newPath = newPath_[0];
          }
        	if (0 == (newPath == null ? 0 : newPath.length()))
						break;
        }
        while (!TSBBoolean.or(!fsAdapter.fileExists(newPath), overwriteParam)); 
				if ((newPath == null ? 0 : newPath.length()) != 0)
				{
					// Nothing is moved when the handler kept the original name with overwrite set.
					if (system.fpc_unicodestr_compare_equal(localPath, newPath) != 0)
					{
						if (TSBBoolean.and(overwriteParam, fsAdapter.fileExists(newPath)))
						{
							fsAdapter.fileDelete(newPath);
						}

						fsAdapter.fileMove(localPath, newPath);
					}

				}
				else
					return;
			}
			else
			{
				return;
			}

		}
		else
		if ((mode.fpcOrdinal() == 5) && (fsAdapter.fileExists(localPath)))
		{
			// Mode 5 leaves the existing local file alone and downloads to the name the handler
			// chooses instead.
			TSBBoolean.assign(false).fpcDeepCopy(overwriteParam); 
			if (FOnFileNameChangeNeeded.method.code != null)
			{
				newPath = localPath;
        do 
        {
          {
            TSBSftpFileNameChangeNeededEvent __event = FOnFileNameChangeNeeded;
            String[] newPath_ = new String[1];
            system.fpc_initialize_array_unicodestring(newPath_, 0);
            newPath_[0] = newPath;
            __event.invoke(this, newPath_, overwriteParam);
            newPath = newPath_[0];
          }
        	if (0 == (newPath == null ? 0 : newPath.length()))
						break;
        }
        while (!TSBBoolean.or(!fsAdapter.fileExists(newPath), overwriteParam));
				if ((newPath == null ? 0 : newPath.length()) != 0)
				{
					localPath = newPath;
				}
				else
					return;
			}
			else
			{
				return;
			}

		}

		isNew = false;
		// Times are saved only when preservation is on, the file exists and fileGetTimes succeeds
		// with 0.
		if ((fsAdapter.fileExists(localPath) && FPreserveExistingFileTimes) && (fsAdapter.fileGetTimes(localPath, tm) == 0))
		{
			preserveTimes = true;
		}
		else
		{
			preserveTimes = false;
		}


		// only modes 2 and 3 reopen an existing file instead of recreating it
		overwrite = (mode.fpcOrdinal() != 2) && (mode.fpcOrdinal() != 3);
		// A fresh file is opened with access value 4 and an existing one with 10, both with
		// ssmDenyWrite; the stream is taken from efs before the result code is checked.
		if ((overwrite || !fsAdapter.fileExists(localPath)))
		{
			res = fsAdapter.getFileStream(localPath, 4, 
			obnorix.Base.TSBFileShareMode.ssmDenyWrite, efs);
      {
        TElStream openedStream = efs.Stream;
        fs = openedStream;
      }
			isNew = true;
			if (res != 0)
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, res, localPath);
		}
		else
		if ((mode.fpcOrdinal() == 2) || (mode.fpcOrdinal() == 3))
		{
			res = fsAdapter.getFileStream(localPath, 10, 
			obnorix.Base.TSBFileShareMode.ssmDenyWrite, efs);
      {
        TElStream openedStream = efs.Stream;
        fs = openedStream;
      }
			if (res != 0)
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, res, localPath);

			// For resume, an explicit offset past the end of the local file is refused, for
			// example offset 5000 on a 4000-byte file; the stream is freed before the exception.
			if ((mode.fpcOrdinal() == 3) && (offset != -1L) && (fsAdapter.fileGetSize(fs) < offset))
			{
				{Object[] os = {fs}; SBUtils.freeAndNil(os); fs = (TElStream)os[0];};
				throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int)offset);
			}

		}
		else
		{
			return;
		}


		// -1 marks that the position was never read; the finally block records the position
		// reached before the stream is freed.
		lastGoodPos = -1;
		try
		{
			try
			{
				downloadStream(remotePath, fs, mode, offset);
			}
			finally
			{
				lastGoodPos = fs.getPosition();
				{Object[] os = {fs}; SBUtils.freeAndNil(os); fs = (TElStream)os[0];};
			}
		}
		catch (Exception __e)
		{
			// Only a file created by this call that received nothing (position 0) is deleted on
			// failure, so partial downloads and files that existed before are kept.
			if ((isNew) && (FDeleteFailedDownloads) && (lastGoodPos == 0))
			{
				fsAdapter.fileDelete(localPath);
			}
			throw __e;
		}

		// Saved local times take priority; FAdjustFileTimes is consulted only when no times were
		// saved.
		if (preserveTimes)
		{
			fsAdapter.fileSetTimes(localPath, tm.CreationTime, tm.ModificationTime, tm.LastAccessTime);
		}
		else
		if (FAdjustFileTimes)
		{
			attributes = new TElSftpFileAttributes();

			try
			{
				// 448 is 256 + 128 + 64, which includes the bits 256 and 128 this class tests for
				// creation and modification time.
				attributes.setIncludedAttributes(448);

				requestAttributes(remotePath, true, attributes);
				if ((attributes.getMTimeCardinal() == 0) || (attributes.getATimeCardinal() == 0))
					throw new EElSimpleSFTPClientError("Failed to read file attributes");
				// A zero creation time falls back to the modification time, while zero
				// modification or access time is an error.
				if (attributes.getCTimeCardinal() == 0)
					attributes.setCTimeCardinal(attributes.getMTimeCardinal());
				if (fsAdapter.fileSetTimes(localPath, attributes.getCTime(), attributes.getMTime(), attributes.getATime()) != 0)
					throw new EElSimpleSFTPClientError(120834, "Failed to write file attributes");
			}
			finally
			{
				{Object[] os = {attributes}; SBUtils.freeAndNil(os); attributes = (TElSftpFileAttributes)os[0];};
			}

		}

	}

	/**
	 * Public single-file upload; false makes a cancel at the remote directory prompt return
	 * quietly.
	 */
	public final void uploadFile(String localPath, String remotePath, TSBFileTransferMode mode, long offset)
	{
		internalUploadFile(localPath, remotePath, mode, offset, false);
	}

	/**
	 * Uploads one local file to a remote path chosen by the transfer-mode ordinal and then sets
	 * the remote times. FErrorCode is cleared and set to 120837 when mode 4 finds both files with
	 * equal sizes. Mode 6 renames an existing remote file away and uploads to the original path;
	 * mode 5 uploads to the handler's new name instead; without FOnFileNameChangeNeeded both give
	 * up silently. The data goes through internalUploadStream, which applies modes 1, 2 and 3.
	 */
	protected final void internalUploadFile(String localPath, String remotePath, TSBFileTransferMode mode, long offset, boolean multiElement)
	{
		TElCustomFileSystemAdapter fsAdapter;
		TElVFSOutputFileStream efs;
		TElStream fs;
		TElVFSFileTimes tm;
		int res;
		boolean preserve;
		TElVFSEntryInformation entry;
		long srcSize;
		TElSftpFileAttributes attributes;
		Date createTime = null;
		Date modifyTime = null;
		Date accessTime = null;
		String newPath;
		TSBBoolean overwriteParam = new TSBBoolean();

		fsAdapter = currentFSAdapter();
		efs = new TElVFSOutputFileStream();
		tm = new TElVFSFileTimes();
		FErrorCode = 0;
		if ((mode.fpcOrdinal() == 4) && (fileExists(remotePath)) && (fsAdapter.fileExists(localPath)))
		{
			entry = new TElVFSEntryInformation();

			try
			{
				fsAdapter.getEntryInformation(localPath, entry);
				// A local entry whose type is not 1 can't be read as a file and is refused with
				// 120835.
				if (entry.getFileType().fpcOrdinal() != 1)
				{
					throw new EElSimpleSFTPClientError(120835, "Source entry %s exists and is not a file - can not read", localPath);
				}

				srcSize = entry.getSize();
				if (getFileSize(remotePath) == srcSize)
				{
					FErrorCode = 120837;
					return;
				}
			}
			finally
			{
				{Object[] os = {entry}; SBUtils.freeAndNil(os); entry = (TElVFSEntryInformation)os[0];};
			}
		}

		// In mode 6 a clashing target is removed first when the handler set overwrite, then the
		// existing remote file is renamed to it.
		if ((mode.fpcOrdinal() == 6) && (fileExists(remotePath)))
		{
			if (FOnFileNameChangeNeeded.method.code != null)
			{
				newPath = remotePath;
        // The loop repeats while the candidate exists on the server and overwrite is not set; an
        // empty name abandons the upload.
        do 
        {
          {
            TSBSftpFileNameChangeNeededEvent __event = FOnFileNameChangeNeeded;
            String[] newPath_ = new String[1];
            system.fpc_initialize_array_unicodestring(newPath_, 0);
            newPath_[0] = newPath;
            __event.invoke(this, newPath_, overwriteParam);
            newPath = newPath_[0];
          }
        	if (0 == (newPath == null ? 0 : newPath.length()))
						break;
        }
        while (!TSBBoolean.or(!fileExists(newPath), overwriteParam)); 
				if ((newPath == null ? 0 : newPath.length()) != 0)
				{
					if (system.fpc_unicodestr_compare_equal(remotePath, newPath) != 0)
					{
						if (TSBBoolean.and(overwriteParam, fileExists(newPath)))
						{
							removeFile(newPath);
						}

						renameFile(remotePath, newPath);
					}

				}
				else
				{
					return;
				}

			}
			else
			{
				return;
			}

		}
		else
		if ((mode.fpcOrdinal() == 5) && (fileExists(remotePath)))
		{
			if (FOnFileNameChangeNeeded.method.code != null)
			{
				newPath = remotePath;
        do 
        {
          {
            TSBSftpFileNameChangeNeededEvent __event = FOnFileNameChangeNeeded;
            String[] newPath_ = new String[1];
            system.fpc_initialize_array_unicodestring(newPath_, 0);
            newPath_[0] = newPath;
            __event.invoke(this, newPath_, overwriteParam);
            newPath = newPath_[0];
          }
        	if (0 == (newPath == null ? 0 : newPath.length()))
						break;
        }
        while (!TSBBoolean.or(!fileExists(newPath), overwriteParam)); 
				if ((newPath == null ? 0 : newPath.length()) != 0)
				{
					remotePath = newPath;
				}
				else
					return;
			}
			else
			{
				return;
			}

		}

		// With preservation on, the remote file's times are read before the upload replaces its
		// contents and written back afterwards.
		if (FPreserveExistingFileTimes)
		{
			preserve = fileExists(remotePath);
		}
		else
		{
			preserve = false;
		}


		if (preserve)
		{
			attributes = new TElSftpFileAttributes();

			try
			{
				attributes.setIncludedAttributes(448);

				requestAttributes(remotePath, true, attributes);
				createTime = attributes.getCTime();
				modifyTime = attributes.getMTime();
				accessTime = attributes.getATime();
			}
			finally
			{
				{Object[] os = {attributes}; SBUtils.freeAndNil(os); attributes = (TElSftpFileAttributes)os[0];};
			}

		}

		// The local file is opened through the adapter with access value 1 and ssmDenyWrite; a
		// non-zero result is raised before any remote call.
		res = fsAdapter.getFileStream(localPath, 1, 
		obnorix.Base.TSBFileShareMode.ssmDenyWrite, efs);
    {
      TElStream openedStream = efs.Stream;
      fs = openedStream;
    }
		if (res != 0)
		{
			SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, res, localPath);
		}

		try
		{
			// The stream is freed even if the upload throws, and then no times are written.
			internalUploadStream(fs, remotePath, mode, offset, multiElement);
		}
		finally
		{
			{Object[] os = {fs}; SBUtils.freeAndNil(os); fs = (TElStream)os[0];};
		}

		if (!preserve)
		{
			if (FAdjustFileTimes)
			{
				// Local times are copied into the Date variables before the result check; a
				// non-zero result throws instead of sending them.
				res = fsAdapter.fileGetTimes(localPath, tm);
				{
					createTime = tm.CreationTime;
					modifyTime = tm.ModificationTime;
					accessTime = tm.LastAccessTime;
				}
				if (res != 0)
				{
					throw new EElSimpleSFTPClientError("Failed to read file attributes");
				}

				attributes = new TElSftpFileAttributes();

				try
				{
					attributes.setIncludedAttributes(448);

					// Times are sent as Unix seconds cast to int, with the same three attribute
					// bits as the download path.
					attributes.setATimeCardinal((int)SBDateUtils.dateTimeToUnixTime(accessTime));
					attributes.setMTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(modifyTime));
					attributes.setCTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(createTime));
					setAttributes(remotePath, attributes);
				}
				finally
				{
					{Object[] os = {attributes}; SBUtils.freeAndNil(os); attributes = (TElSftpFileAttributes)os[0];};
				}

			}

		}
		else
		{
			// The saved remote times are written back, so the upload leaves the remote file's
			// recorded times as they were.
			attributes = new TElSftpFileAttributes();

			try
			{

        attributes.setIncludedAttributes(448);

				attributes.setATimeCardinal((int)SBDateUtils.dateTimeToUnixTime(accessTime));
				attributes.setMTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(modifyTime));
				attributes.setCTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(createTime));
				setAttributes(remotePath, attributes);
			}
			finally
			{
				{Object[] os = {attributes}; SBUtils.freeAndNil(os); attributes = (TElSftpFileAttributes)os[0];};
			}

		}

	}

	/**
	 * -1 means no explicit offset.
	 */
	public final void downloadFile(String remotePath, String localPath, TSBFileTransferMode mode)
	{
		downloadFile(remotePath, localPath, mode, -1L);
	}

	public final void uploadFile(String localPath, String remotePath, TSBFileTransferMode mode)
	{
		uploadFile(localPath, remotePath, mode, -1L);
	}

  /**
   * With resume false this is an overwrite download through the four-argument overload. With
   * resume true it opens the remote file, forces a pipeline length of 1 without block
   * auto-adjustment, and reads from remote offset 0 into the stream until a read returns 0,
   * restoring both settings in finally. The total is reported as -1 (unknown).
   */
  public final void downloadStream(String remoteFile, TElStream downloadStream, boolean resume)
  {
    try
    {
      TSBBoolean cancel = new TSBBoolean();
      long offset = 0;
      byte[] handle = SBUtils.emptyArray();
      if (!resume)
        downloadStream(
          remoteFile,
          downloadStream, TSBFileTransferMode.ftmOverwrite, -1);
      else {
        FTotalDownloadSize = -1;
        FErrorCode = 0;
        int openFlags = 0;
        if (!(FASCIIMode))
          openFlags = 0;
        else
          openFlags = 64;
        // The file is opened with access value 1, or 1 | 64 = 65 in ASCII mode.
        handle = openFile(
          remoteFile,
          1 | openFlags, null);
        int oldPipeline = getPipelineLength();
        boolean oldAuto = getAutoAdjustTransferBlock();
        setPipelineLength(1);
        setAutoAdjustTransferBlock(false);
        try
        {
          FDownloading = true;
          FDownloadStream = downloadStream;
          FCurrDownloadOffset = 0;
          if ((handle != null ? handle.length : 0) != 0)
          {
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            // A first progress event at position 0 lets the handler cancel before any data is
            // read; cancelling throws EElOperationCancelledError.
            doProgress(FTotalDownloadSize, 0, cancel);
            if (TSBBoolean.assign(cancel))
              throw new EElOperationCancelledError("Synchronous operation has been cancelled");
            FCurOp = TElSftpOperation.soRead;
            if (openFlags == 64)
            {
              long size = -1;
              while (true)
              {
                long read = 0;
                int ending = 0;
                if (FDefaultTransferBlock != 0)
                  read = SBUtils.min(size, FDefaultTransferBlock);
                else
                  read = SBUtils.min(size, 32768L);
                FSR.waitToWrite();
                try
                {
                  FCurOp = TElSftpOperation.soRead;
                  // No buffer is passed because handleSftpData writes each received block to
                  // FDownloadStream while FDownloading is set.
                  ending = FSFTPClient.readSync(handle, offset, null, 0, (int) read);
                }
                finally
                {
                  FSR.done();
                }
                // The ASCII branch advances by the engine's last read count and stops when
                // readSync returns 0.
                offset += (long) FSFTPClient.getLastReadCount();
                size -= (long) FSFTPClient.getLastReadCount();
                FCurrDownloadOffset = offset;
                if (ending == 0)
                  break;
              }
            }
            else
            {
              while (true)
              {
                long read1 = 0;
                int ending1 = 0;
                if (FDefaultTransferBlock != 0)
                  read1 = FDefaultTransferBlock;
                else
                  read1 = 65535L;
                FSR.waitToWrite();
                try
                {
                  FCurOp = TElSftpOperation.soRead;
                  ending1 = FSFTPClient.readSync(handle, offset, null, 0, (int) read1);
                }
                finally
                {
                  FSR.done();
                }
                // This branch advances by readSync's return value and stops when it is 0.
                offset += (long) ending1;
                FCurrDownloadOffset = offset;
                if (ending1 == 0)
                  break;
              }
            }
          }
        }
        finally
        {
          FDownloading = false;
          setPipelineLength(oldPipeline);
          setAutoAdjustTransferBlock(oldAuto);
          // The handle is closed only while the client is active and, with the internal socket,
          // only when the socket state is 4.
          if (getActive() && (((!getUseInternalSocket()) || (getUseInternalSocket() && (FSocket.getState() == 4)))))
            closeHandle(handle);
        }
      }
    }
    catch (Throwable ex)
    {
      throw rethrow$(ex);
    }
  }

  /**
   * Downloads a remote file into downloadStream according to the mode ordinal: 3 resumes, 2
   * appends, others write at the stream's current position starting from remote offset 0. The
   * remote size is requested first and counts as known only if the size attribute came back and is
   * positive, or zero with FTreatZeroSizeAsUndefined off. A known size in binary mode is read in
   * fixed blocks until used up; with an unknown size or ASCII mode the pipeline length is forced
   * to 1 and reading runs until no data comes.
   */
  public final void downloadStream(String remoteFile, TElStream downloadStream,
                                               TSBFileTransferMode mode, long startPos)
  {
    try
    {
      TSBBoolean cancel = new TSBBoolean();
      long remoteSize = -1;
      boolean reqSuccessful = false;
      byte[] handle = SBUtils.emptyArray();
      long size = 0;
      long offset = 0;
      try
      {
        int includedAttributes = 0;
        TElSftpFileAttributes attributes = new TElSftpFileAttributes();
        try
        {
          attributes.setIncludedAttributes(1);
          requestAttributes(remoteFile, true, attributes);
          includedAttributes = attributes.getIncludedAttributes();
          if (((includedAttributes & 1) == 1) && ((attributes.getSize() > 0
                                                    || !FTreatZeroSizeAsUndefined)))
          {
            remoteSize = attributes.getSize();
            reqSuccessful = true;
          }
        }
        finally
        {
          Object[] attributesRef = {attributes};
          SBUtils.freeAndNil(attributesRef);
          attributes = (TElSftpFileAttributes) attributesRef[0];
        }
      }
      catch (Exception e)
      {
        // A failed size request is not fatal unless the default handler asks for a rethrow; the
        // size then stays unknown (-1).
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          throw e;
      }
      if (!reqSuccessful)
        FTotalDownloadSize = -1;
      else
        FTotalDownloadSize = remoteSize;
      FErrorCode = 0;
      int openFlags = 0;
      if (!(FASCIIMode))
        openFlags = 0;
      else
        openFlags = 64;
      // ASCII mode (open flag 64) can't be combined with resume.
      if ((mode.fpcOrdinal() == 3) && (openFlags != 0))
        throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");
      boolean noDownload = false;
      switch (mode.fpcOrdinal())
      {
        // The resume position is the stream's size or startPos; with a 4000-byte local stream and
        // a known remote size of 10000 it seeks to the end and reads from offset 4000. If the
        // remote size is known and not larger than the position, nothing is downloaded.
        case 3: // resume
          if (startPos == -1)
            size = SBStreams.streamSize(downloadStream);
          else
            size = startPos;
          // A startPos past the stream's length is refused with 120833.
          if (downloadStream.getLength() < size)
            throw new EElSimpleSFTPClientError(120833,
              "Resume offset %d is too large",
              (int) size);
          if (startPos == -1)
            downloadStream.seek(0, TSBSeekOrigin.soFromEnd);
          else
            downloadStream.seek(startPos, TSBSeekOrigin.soFromBeginning);
          if ((!reqSuccessful) || (remoteSize > size))
          {
            offset = size;
            noDownload = false;
          }
          else
          {
            offset = size;
            noDownload = true;
          }
          break;
        // Append seeks the stream to its end; size is still 0 here, so the remote file is read
        // from offset 0.
        case 2: // append
          downloadStream.seek(0, TSBSeekOrigin.soFromEnd);
          offset = size;
          noDownload = false;
          break;
        default:
          offset = size;
          noDownload = false;
      }
      if (!(noDownload))
      {
        handle = openFile(
          remoteFile,
          1 | openFlags, null);
        int oldPipeline = 0;
        boolean oldAuto = false;
        // Only the ASCII and unknown-size paths change the pipeline and auto-adjust settings, and
        // only they restore them in finally.
        if (((FASCIIMode) || (!(reqSuccessful))))
        {
          oldPipeline = getPipelineLength();
          oldAuto = getAutoAdjustTransferBlock();
          setPipelineLength(1);
          setAutoAdjustTransferBlock(false);
        }
        else
        {
          oldPipeline = 1;
          oldAuto = getAutoAdjustTransferBlock();
        }
        try
        {
          FDownloading = true;
          FDownloadStream = downloadStream;
          // Progress for this transfer starts at the resume offset.
          FCurrDownloadOffset = offset;
          if ((handle != null ? handle.length : 0) != 0)
          {
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            doProgress(FTotalDownloadSize, 0, cancel);
            if (TSBBoolean.assign(cancel))
              throw new EElOperationCancelledError("Synchronous operation has been cancelled");
            FCurOp = TElSftpOperation.soRead;
            if (openFlags == 64)
            {
              while (true)
              {
                long read = 0;
                int ending = 0;
                // ASCII reads request FDefaultTransferBlock bytes or, when it is 0,
                // min(remoteSize, 32768).
                if (FDefaultTransferBlock != 0)
                  read = FDefaultTransferBlock;
                else
                  read = SBUtils.min(remoteSize, 32768L);
                FSR.waitToWrite();
                try
                {
                  FCurOp = TElSftpOperation.soRead;
                  ending = FSFTPClient.readSync(handle, offset, null, 0, (int) read);
                }
                finally
                {
                  FSR.done();
                }
                offset += (long) FSFTPClient.getLastReadCount();
                remoteSize -= (long) FSFTPClient.getLastReadCount();
                FCurrDownloadOffset = offset;
                if (ending == 0)
                  break;
              }
            }
            else if (!(reqSuccessful))
            {
              while (true)
              {
                long read = 0;
                int ending = 0;
                if (FDefaultTransferBlock != 0)
                  read = FDefaultTransferBlock;
                else
                {
                  // Unknown-size reads request 65535 bytes, or less when a positive remoteSize is
                  // smaller.
                  read = 65535L;
                  if (remoteSize > 0)
                    read = SBUtils.min(remoteSize, 65535L);
                }
                FSR.waitToWrite();
                try
                {
                  FCurOp = TElSftpOperation.soRead;
                  ending = FSFTPClient.readSync(handle, offset, null, 0, (int) read);
                }
                finally
                {
                  FSR.done();
                }
                offset += (long) ending;
                FCurrDownloadOffset = offset;
                if (ending == 0)
                  break;
              }
            }
            else
            {
              while (true)
              {
                // Known-size reads request up to 33554432 bytes (32 MiB) each unless
                // FDefaultTransferBlock is set, and the offset advances by the requested length; a
                // 70000000-byte file gives requests of 33554432, 33554432 and 2891136 bytes.
                if (remoteSize <= 0)
                  break;
                long read = 0;
                if (FDefaultTransferBlock != 0)
                  read = FDefaultTransferBlock;
                else
                  read = SBUtils.min(remoteSize, 33554432L);
                FSR.waitToWrite();
                try
                {
                  FCurOp = TElSftpOperation.soRead;
                  FSFTPClient.readSync(handle, offset, null, 0, (int) read);
                }
                finally
                {
                  FSR.done();
                }
                offset += read;
                remoteSize -= read;
                FCurrDownloadOffset = offset;
              }
            }
          }
        }
        finally
        {
          FDownloading = false;
          if (((FASCIIMode) || (!(reqSuccessful))))
          {
            setPipelineLength(oldPipeline);
            setAutoAdjustTransferBlock(oldAuto);
          }
          // The handle is closed only while the client is active and, with the internal socket,
          // only when the socket state is 4.
          if (getActive() && (((!getUseInternalSocket()) || (getUseInternalSocket() && (FSocket.getState() == 4)))))
            closeHandle(handle);
        }
      }
    }
    catch (Throwable ex)
    {
      throw rethrow$(ex);
    }
  }

  public final void downloadStream(String remoteFile, TElStream downloadStream,
                                               TSBFileTransferMode mode)
  {
    // -1 makes resume use the stream's size as the position.
    downloadStream(
      remoteFile,
      downloadStream, mode, -1);
  }

  /**
   * Public entry; false makes a cancel at the remote directory prompt return instead of throwing.
   */
  public final void uploadStream(TElStream uploadStream, String remoteFile,
                                             TSBFileTransferMode mode, long startPos)
  {
    internalUploadStream(
      uploadStream, remoteFile,
      mode,
      startPos,
      false);
  }

  /**
   * Computes the upload chunk size from the two values the engine reports for uploads: their
   * product, capped at 262144 bytes, then reduced by SB_SFTP_BLOCK_REDUCER when that constant is
   * smaller. For example 8 × 65536 = 524288 is capped to 262144 before the reduction.
   */
  protected final int getRealUploadBlockSize()
  {
    int retval = 0;
    TSBInteger pipeline = new TSBInteger();
    TSBInteger maxP = new TSBInteger();
    // pipeline and maxP start at 0 and 1 and are overwritten by getEffectiveBlockSize.
    TSBInteger.assign(0).fpcDeepCopy(pipeline);
    TSBInteger.assign(1).fpcDeepCopy(maxP);
    FSFTPClient.getEffectiveBlockSize(TSBSftpTransferDirection.tdUpload, FASCIIMode, pipeline, maxP);
    retval = TSBInteger.assign(TSBInteger.star(
      TSBInteger.assign(pipeline), maxP
    ));
    if (retval > 262144)
      retval = 262144;
    if (SBSimpleSftp.SB_SFTP_BLOCK_REDUCER < retval)
      retval = retval - SBSimpleSftp.SB_SFTP_BLOCK_REDUCER;
    return retval;
  }

	/**
	 * Uploads a stream to a remote file; the mode ordinal decides the open flags and the start
	 * offset. Modes 1, 2 and 3 first request the remote size: mode 1 uploads nothing if the file
	 * exists, mode 2 appends at the remote size, and mode 3 resumes at the remote size or
	 * resumeOffset while the remote file is shorter than the stream. A missing remote file (error
	 * 2) makes all three write a new file. A missing remote directory is created through the
	 * directory events, and data goes out in blocks with a progress event after each.
	 */
	protected final void internalUploadStream(TElStream stream, String remoteFile, TSBFileTransferMode mode, long resumeOffset, boolean raiseCancelExceptionOnStop)
	{
		try
		{
			TSBBoolean fileNotFound, cancel;
			byte[] handle = new byte[0];
			byte[] buffer = new byte[0];
			int bytesRead, oflags, blockSize;
			long offset = 0, uploadOffset = 0;

			TElSftpFileAttributes localAttrs = null;

			cancel = new TSBBoolean();
			fileNotFound = new TSBBoolean();
			SBUtils.emptyArray();
			// With FDefaultTransferBlock 0 and a computed size of 262144, the stream is read
			// 262144 bytes at a time.
			blockSize = FDefaultTransferBlock;

			if (blockSize == 0)
				blockSize = getRealUploadBlockSize();

			try
			{
				boolean resumeMightBePerformed;

				// set opening flags
				if (!FASCIIMode)
				{
					// binary upload
					oflags = 26;
				}
				else
				{
					// ASCII upload
					oflags = 90;
				}

				// 90 contains the 0x40 bit and 26 doesn't, so resume is refused only in ASCII
				// mode.
				if (mode.fpcOrdinal() == 3 && (oflags & 0x40) != 0)
					throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers"); // bad flag combination

				// set processing modes
				if (mode.fpcOrdinal() != 1 && mode.fpcOrdinal() != 2 && mode.fpcOrdinal() != 3)
				{
					// Every other mode uploads from offset 0 without asking the server about the
					// file first.
					resumeMightBePerformed = true;
					offset = 0;
				}
				else
				{
					// set when the remote file does not exist
					boolean remoteFileMissing;

					try
					{
						localAttrs = new TElSftpFileAttributes();

						try
						{
							localAttrs.setIncludedAttributes(1);
							requestAttributes(remoteFile, true, localAttrs);

							// Without the size attribute in the reply the file is treated as new
							// and uploaded from offset 0.
							if ((localAttrs.getIncludedAttributes() & 1) != 1)
								resumeMightBePerformed = true;
							else if (mode.fpcOrdinal() == 1)
							{
								// the remote file exists and is left as it is
								resumeMightBePerformed = false;
							}
							else if (mode.fpcOrdinal() == 2)
							{
								// append to the end of the remote file
								offset = localAttrs.getSize();
								resumeMightBePerformed = true;
							}
							else if (mode.fpcOrdinal() == 3)
							{
								// resume only while the remote file is shorter than the source
								resumeMightBePerformed = localAttrs.getSize() < stream.getLength();
								// With a remote size of 4000, a stream of 10000 bytes and
								// resumeOffset -1, resume goes ahead at offset 4000; with
								// resumeOffset 6000 the check below throws 120833, since 4000 <
								// 6000.
								offset = resumeOffset == -1 ? localAttrs.getSize() : resumeOffset;

								if (localAttrs.getSize() < offset)
								{
									/* Offset too long */
									throw new EElSimpleSFTPClientError(120833,
										"Resume offset %d is too large", (int) offset);
								}
							}
							else
								resumeMightBePerformed = true;
						}
						finally
						{
							Object[] attrsRef = new Object[] { localAttrs };
							SBUtils.freeAndNil(attrsRef);
						}

						remoteFileMissing = false;
					}
					catch (EElSFTPError e)
					{
						// 2: no such file
						if (e.getErrorCode() != 2)
							throw e;

						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", e);

						// A missing remote file means a plain new upload from offset 0 with the
						// unchanged flags.
						resumeMightBePerformed = true;
						remoteFileMissing = true;
					}

					// Append and resume replace bits 0x18 with 0x84 or 0x80: from 26 this gives
					// 134 for append and 130 for resume, from 90 it gives 198 and 194.
					if (mode.fpcOrdinal() == 2 && resumeMightBePerformed && !remoteFileMissing)
						oflags = (oflags & ~0x18) | 0x84;
					else if (mode.fpcOrdinal() == 3 && resumeMightBePerformed && !remoteFileMissing)
						oflags = (oflags & ~0x18) | 0x80;
				}

				// Mode 0 without the truncate option drops bit 0x10, so 26 becomes 10 and 90
				// becomes 74.
				if (mode.fpcOrdinal() == 0 && !FUseTruncateFlagOnUpload)
					oflags = oflags & ~0x10;

				// When resumeMightBePerformed is false (mode 1 with an existing file, or mode 3
				// with a remote file not shorter than the stream), nothing is opened or written.
				if (resumeMightBePerformed)
				{
					try
					{
						// The parent gets a trailing '/' before creation; a skip answer returns
						// without uploading, and a cancel throws the internal cancellation
						// exception only for batch callers.
						String dir = SBStrUtils.sbExtractFilePath(remoteFile);
						if (!dirExists(dir))
						{
							TSBBoolean.assign(false).fpcDeepCopy(fileNotFound);
							TSBBoolean.assign(false).fpcDeepCopy(cancel);
							if ((dir == null ? 0 : dir.length()) > 0 && !SBStrUtils.stringEndsWith(dir, "/"))
								dir = dir + "/";
							conditionallyCreateRemoteDirectory(dir, fileNotFound, cancel);

							if (TSBBoolean.assign(fileNotFound))
								return;

							if (TSBBoolean.assign(cancel))
							{
								if (raiseCancelExceptionOnStop)
									throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
								return;
							}
						}
					}
					catch (EElInternalMultipleFileOperationCancellationException ee)
					{
						throw ee;
					}
					catch (Exception e)
					{
						// Other errors while checking or creating the directory are dropped unless
						// the default handler asks for a rethrow.
						if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw e;
					}

					try
					{
						handle = openFile(remoteFile, oflags, null);
					}
					catch (EElSFTPError e)
					{
						// On a no-such-file error in mode 0, an existing remote file is removed
						// and the open is retried with the extra 0x20 bit.
						if (e.getErrorCode() == 2 && mode.fpcOrdinal() == 0)
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", e);

							if (fileExists(remoteFile))
								removeFile(remoteFile);

							handle = openFile(remoteFile, oflags | 0x20, null);
						}
						else
							throw e;
					}

					FUploading = true;

					try
					{
						if ((handle != null ? handle.length : 0) > 0)
						{
							FCurrUploadDelta = 0;
							FCurrUploadOffset = offset;
							uploadOffset = offset;

							// For modes other than append, a non-zero offset moves the source
							// stream to the same position so resumed data lines up; append writes
							// the stream from its current position at the remote end.
							if (offset != 0 && mode.fpcOrdinal() != 2)
								stream.setPosition(offset);

							try
							{
								// A stream whose size can't be read gets total -1, which
								// handleSftpProgress passes on unchanged.
								FTotalUploadSize = SBStreams.streamSize(stream);
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;

								FTotalUploadSize = -1;
							}

							buffer = new byte[blockSize];

							TSBBoolean.assign(false).fpcDeepCopy(cancel);
							doProgress(FTotalUploadSize, 0, cancel);

							if (TSBBoolean.assign(cancel))
								throw new EElOperationCancelledError("Synchronous operation has been cancelled");

							while (true)
							{
								try
								{
									// A read exception counts as end of data unless the default
									// handler asks for a rethrow.
									bytesRead = stream.read(buffer, 0, blockSize);
								}
								catch (Exception e)
								{
									bytesRead = 0;

									if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
										throw e;
								}

								if (bytesRead > 0)
								{
									// write() splits each buffer again into engine-sized chunks
									// and updates FCurrUploadDelta for the progress handler.
									write(handle, uploadOffset, buffer, 0, bytesRead);
									uploadOffset += bytesRead;
									FCurrUploadOffset += bytesRead;
								}

								// The loop ends at the first read that returns no bytes, whether
								// or not the total size is known.
								if ((FTotalUploadSize == -1 && bytesRead == 0) || (FTotalUploadSize >= 0 && bytesRead == 0))
									break;

								TSBBoolean.assign(false).fpcDeepCopy(cancel);
								doProgress(FTotalUploadSize, uploadOffset, cancel);

								if (TSBBoolean.assign(cancel))
									throw new EElOperationCancelledError("Synchronous operation has been cancelled");
							}

							// ASCII uploads are finished with finalizeTextWrite on the still-open
							// handle.
							if (FASCIIMode)
								finalizeTextWrite(handle);
						}
					}
					finally
					{
						FUploading = false;

						// The handle is closed only while the client is active and, with the
						// internal socket, only when the socket state is 4.
						if (getActive())
						{
							if (!getUseInternalSocket() || (getUseInternalSocket() && FSocket.getState() == 4))
								closeHandle(handle);
						}
					}
				}
			}
			finally
			{
				byte[][] bufferRef = new byte[][] { buffer };
				SBUtils.releaseArray(bufferRef);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	public final void uploadStream(TElStream stream, String remoteFile, TSBFileTransferMode mode)
	{
		uploadStream(stream, remoteFile, mode, -1);
	}

	/**
	 * With overwrite true the remote file is opened directly with the write flags (26, or 90 in
	 * ASCII mode, minus 0x10 when truncation is off) and the whole stream is written from remote
	 * offset 0 without checking the remote file first. With overwrite false the call goes to the
	 * mode-based overload with ftmOverwrite and offset -1.
	 */
	public final void uploadStream(TElStream stream, String remoteFile, boolean overwrite)
	{
		try
		{
			TSBBoolean cancel;
			byte[] handle = new byte[0];
			byte[] buffer = new byte[0];
			int bytesRead, oflags, blockSize;
			long offset = 0;

			if (overwrite)
			{
				cancel = new TSBBoolean();
				blockSize = FDefaultTransferBlock;

				if (blockSize == 0)
					blockSize = getRealUploadBlockSize();

				try
				{
					// set opening flags
					if (!FASCIIMode)
						// binary operation
						oflags = 26;
					else
						// ASCII operation
						oflags = 90;

					if (!FUseTruncateFlagOnUpload)
						oflags = oflags & ~0x10;

					try
					{
						handle = openFile(remoteFile, oflags, null);
					}
					catch (EElSFTPError e)
					{
						// 2: no such file
						if (e.getErrorCode() == 2)
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "UploadStream", e);

							if (fileExists(remoteFile))
								removeFile(remoteFile);

							// The retry adds the 0x20 bit after an existing remote file was
							// removed.
							handle = openFile(remoteFile, oflags | 0x20, null);
						}
						else
							throw e;
					}

					FUploading = true;

					try
					{
						if ((handle != null ? handle.length : 0) > 0)
						{
							FCurrUploadDelta = 0;
							FCurrUploadOffset = 0;
							// Writing always starts at remote offset 0 and at the stream's current
							// position.
							offset = 0;

							try
							{
								FTotalUploadSize = SBStreams.streamSize(stream);
							}
							catch (Exception e)
							{
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;

								FTotalUploadSize = -1;
							}

							buffer = new byte[blockSize];

							TSBBoolean.assign(false).fpcDeepCopy(cancel);
							doProgress(FTotalUploadSize, offset, cancel);

							if (TSBBoolean.assign(cancel))
								throw new EElOperationCancelledError("Synchronous operation has been cancelled");

							while (true)
							{
								try
								{
									bytesRead = stream.read(buffer, 0, blockSize);
								}
								catch (Exception e)
								{
									bytesRead = 0;

									if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
										throw e;
								}

								if (bytesRead > 0)
								{
									write(handle, offset, buffer, 0, bytesRead);
									offset += bytesRead;
									FCurrUploadOffset += bytesRead;
								}

								if ((FTotalUploadSize == -1 && bytesRead == 0) || (FTotalUploadSize >= 0 && bytesRead == 0))
									break;

								TSBBoolean.assign(false).fpcDeepCopy(cancel);
								doProgress(FTotalUploadSize, offset, cancel);

								if (TSBBoolean.assign(cancel))
									throw new EElOperationCancelledError("Synchronous operation has been cancelled");
							}

							if (FASCIIMode)
								finalizeTextWrite(handle);
						}
					}
					finally
					{
						FUploading = false;

						if (getActive())
						{
							if (!getUseInternalSocket() || (getUseInternalSocket() && FSocket.getState() == 4))
								closeHandle(handle);
						}
					}
				}
				finally
				{
					byte[][] bufferRef = new byte[][] { buffer };
					SBUtils.releaseArray(bufferRef);
				}
			}
			else
				uploadStream(stream, remoteFile, TSBFileTransferMode.ftmOverwrite, -1);
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	/**
	 * Downloads the file from the SFTP server in overwrite mode.
	 * 
	 * @param path The path on the SFTP server of the file to fetch.
	 * @param localFileName The name of the local file to save the retrieved data to.
	 */
	public final void downloadFile(String path, String localFileName) {
		downloadFile(path, localFileName, TSBFileTransferMode.ftmOverwrite);
	}

	/**
	 * Downloads the file from the SFTP server.
	 * 
	 * @param path The path on the SFTP server of the file to fetch.
	 * @param localFileName The name of the local file to save the retrieved data to.
	 * @param preserveAttributes If True, the local directory is created when missing and the data
	 *             is streamed through <b>downloadStream</b> with this flag; otherwise the file is
	 *             downloaded in overwrite mode.
	 */
	public final void downloadFile(String path, String localFileName, boolean preserveAttributes) {
		if (preserveAttributes) {
			TSBBoolean created = new TSBBoolean();
			TSBBoolean failed = new TSBBoolean();
			TElCustomFileSystemAdapter adapter = currentFSAdapter();
			FErrorCode = 0;
			String directoryName = adapter.getDirectoryName(adapter.getFullPath(localFileName));
			if (!adapter.directoryExists(directoryName)) {
				TSBBoolean.assign(false).fpcDeepCopy(created);
				TSBBoolean.assign(false).fpcDeepCopy(failed);
				conditionallyCreateLocalDirectory(directoryName, adapter, created, failed);
				// A skip or cancel answer at the directory prompt ends the download without an
				// exception.
				if (TSBBoolean.assign(created) || TSBBoolean.assign(failed)) {
					return;
				}            
			}
			TElVFSOutputFileStream vfsFileStream = new TElVFSOutputFileStream();
			// Access value 4 with ssmDenyWrite, as for a recreated file in internalDownloadFile.
			int res = adapter.getFileStream(localFileName, 4, TSBFileShareMode.ssmDenyWrite, vfsFileStream);
			TElStream localFS = vfsFileStream.Stream;
			if (res != 0) {
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, res, localFileName);
			}

			// -1 until the finally block records how far the stream got.
			long pos = -1;
			try {
				try {
					downloadStream(path, localFS, preserveAttributes);
				} finally {            
					pos = localFS.getPosition();
					SBUtils.freeAndNil(new Object[] {localFS});
				}
			} catch (Exception e) {
				// a failed download that wrote nothing leaves no empty local file behind
				if (FDeleteFailedDownloads && pos == 0) {
					adapter.fileDelete(localFileName);
				}
				throw e;
			}
		} else {
			downloadFile(path, localFileName, TSBFileTransferMode.ftmOverwrite);
		}
	}

	/**
	 * Uploads a file to the SFTP server in overwrite mode.
	 * 
	 * @param localFileName The name of the local file to be uploaded to the server.
	 * @param path The name of the file on the SFTP server to create or overwrite with the data
	 *             from the local file.
	 */
	public final void uploadFile(String localFileName, String path) {
		uploadFile(localFileName, path, TSBFileTransferMode.ftmOverwrite);
	}

	/**
	 * Uploads a file to the SFTP server.
	 * 
	 * @param localFileName Filename of the local file to be uploaded to the remote server.
	 * @param path Name of the file on the remote server to create or overwrite with the data
	 *             from the local file.
	 * @param preserveAttributes If True, the local file is streamed through <b>uploadStream</b>
	 *             with this flag; otherwise the file is uploaded in overwrite mode.
	 */
	public final void uploadFile(String localFileName, String path, boolean preserveAttributes) {
		if (!preserveAttributes) {
			uploadFile(localFileName, path, TSBFileTransferMode.ftmOverwrite);
			return;
		}
		TElCustomFileSystemAdapter adapter = currentFSAdapter();
		TElVFSOutputFileStream vfsOutputFileStream = new TElVFSOutputFileStream();
		FErrorCode = 0;
		int res = adapter.getFileStream(localFileName, 1, TSBFileShareMode.ssmDenyWrite, vfsOutputFileStream);
		TElStream localFS = vfsOutputFileStream.Stream;
		if (res != 0) {
			SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, res, localFileName);
		}
		try {
			// The stream is freed even if the upload throws; no times are set on this path.
			uploadStream(localFS, path, preserveAttributes);
		} finally {            
			SBUtils.freeAndNil(new Object[] {localFS});
		}
	}

	/**
	 * Reports the SFTP engine's state, not the SSH session's, and false once the engine has been
	 * freed.
	 */
	@Override
	public boolean getActive() {
		TElSftpClient client = FSFTPClient;
		return client != null && client.getActive();
	}

	/**
	 * Returns the error message related to the last synchronous operation.
	 */
	public final String getLastSyncComment() { 
		// For FErrorCode 601 or 603 the text comes from the SSH layer (FClient); otherwise from
		// the engine's last synchronous call.
		return (FErrorCode == 601 || FErrorCode == 603) ? FClient.getErrorString() : FSFTPClient.getLastSyncComment(); 
	}

	/**
	 * Returns the error code of the last synchronous operation.
	 */
	public final int getLastSyncError() { 
		// For FErrorCode 601 or 603 that code is returned; otherwise the engine's last synchronous
		// error.
		return (FErrorCode == 601 || FErrorCode == 603) ? FErrorCode : FSFTPClient.getLastSyncError(); 
	}

	/**
	 * Returns the size of the SFTP data buffer of the underlying SFTP client.
	 */
	public final int getSftpBufferSize() { return FSFTPClient.getSftpBufferSize(); }

	/**
	 * Returns the SFTP version of the underlying SFTP client.
	 */
	public final short getVersion() { return FSFTPClient.getVersion(); }

	/**
	 * Returns the SFTP versions of the underlying SFTP client.
	 */
	public final short getVersions() { return FSFTPClient.getVersions(); }

	/**
	 * Returns whether the underlying SFTP client uses UTF-8 encoding.
	 */
	public final boolean getUseUTF8() { return FSFTPClient.getUseUTF8(); }

	/**
	 * Returns whether the underlying SFTP client uses UTF-8 for version 3 connections.
	 */
	public final boolean getUseUTF8OnV3() { return FSFTPClient.getUseUTF8OnV3(); }

	/**
	 * Returns the remote charset of the underlying SFTP client.
	 */
	public final String getRemoteCharset() { return FSFTPClient.getRemoteCharset(); }

	/**
	 * Returns whether the underlying SFTP client adjusts the download/upload block size.
	 */
	public final boolean getAutoAdjustTransferBlock() { return FSFTPClient.getAutoAdjustTransferBlock(); }

	/**
	 * Returns the download block size of the underlying SFTP client.
	 */
	public final int getDownloadBlockSize() { return FSFTPClient.getDownloadBlockSize(); }

	/**
	 * Returns the upload block size of the underlying SFTP client.
	 */
	public final int getUploadBlockSize() { return FSFTPClient.getUploadBlockSize(); }

	/**
	 * Returns the pipeline length of the underlying SFTP client.
	 */
	public final int getPipelineLength() { return FSFTPClient.getPipelineLength(); }

	/**
	 * Returns the engine's own properties object; requestAttributes writes its RequestAttributes
	 * value before each path query.
	 */
	public final TElSftpExtendedProperties getExtendedProperties() {
		return FSFTPClient.getExtendedProperties();
	}

	/**
	 * Copies a received attribute set into the caller's object only while operation ordinal 13 is
	 * current and FOpParams holds attributes; otherwise the reply is dropped.
	 */
	protected final void handleAttributes(TObject sender, TElSftpFileAttributes fileAttributes) {
		if (FCurOp.fpcOrdinal() == 13 && FOpParams instanceof TElSftpFileAttributes) {
			fileAttributes.copyTo((TElSftpFileAttributes) FOpParams);
		}
	}

	/**
	 * Records the engine's error code in FErrorCode, which open() and
	 * tryOpenSFTPConnectionIndirectly poll to leave their wait loops; the message is not kept.
	 */
	protected final void handleSFTPError(TObject sender, int errorCode, String message) {
		FErrorCode = errorCode;
	}

	/**
	 * Works on a shallow copy of the listing. For operation ordinal 8 or 18 with a TElSftpFileInfo
	 * target, the first entry is copied into it; for ordinal 7 with an ArrayList target, each
	 * entry is copied into a new TElSftpFileInfo appended to the list, so the list holds objects
	 * independent of the engine's.
	 */
	protected final void handleDirectoryListing(TObject sender, TElSftpFileInfo[] listing) {
		TElSftpFileInfo[] res = new TElSftpFileInfo[listing != null ? listing.length : 0];
		system.fpc_copy_shallow_array(listing, res, -1, -1);
		if ((FCurOp.fpcOrdinal() == 8 || FCurOp.fpcOrdinal() == 18) && FOpParams instanceof TElSftpFileInfo) {
			res[0].copyTo((TElSftpFileInfo) FOpParams);
			return;
		}
		
		if (FCurOp.fpcOrdinal() == 7 && FOpParams instanceof ArrayList) {
			ArrayList list1 = (ArrayList) FOpParams;
			int lim = res.length - 1;
			int i = 0;
			if (lim < i) {
				return;
			}
			
			// Runs once per entry from index 0 to lim; an empty listing already returned above.
			do {
				TElSftpFileInfo fileInfo = new TElSftpFileInfo();
				res[i].copyTo(fileInfo);
				list1.add_2(fileInfo);
				i++;
			} while (lim - i != -1);
		}
	}

	/**
	 * Handles read data for operation ordinal 6: during a stream download the bytes are appended
	 * to FDownloadStream; otherwise they are copied to the start of FDataBuf when it is a
	 * different, non-empty array. The copy length is the received length, so FDataBuf has to be at
	 * least that long.
	 */
	protected final void handleSftpData(TObject sender, byte[] buf) {
		if (FCurOp.fpcOrdinal() == 6) {
			if (FDownloading && FDownloadStream != null) {
				FDownloadStream.write(buf, 0, buf != null ? buf.length : 0);
			} else if (FDataBuf != buf && (FDataBuf != null ? FDataBuf.length : 0) > 0) {
				SBBufferUtils.sbMove(buf, 0, FDataBuf, 0, buf != null ? buf.length : 0);
			}
		}
	}

	/**
	 * Extended-reply data is dropped unless extensionCmd has set a response stream.
	 */
	protected final void handleSftpExtendedReply(TObject sender, byte[] data) {
		if (FExtendedResponseStream != null) {
			FExtendedResponseStream.write(data, 0, data != null ? data.length : 0);
		}
	}

	/**
	 * Turns the engine's per-request progress into whole-transfer progress. Uploads add
	 * FCurrUploadOffset and FCurrUploadDelta, downloads add FCurrDownloadOffset, and other
	 * operations pass the engine's values through. For an upload at offset 1000 with 300 bytes
	 * already sent by the current write() and 200 reported, the handler sees 1500. A known total
	 * smaller than the progress is raised to it; a negative total stays. Without a handler abort
	 * is set to false.
	 */
	protected final void handleSftpProgress(TObject sender, long dynTotal, long dynProgress, TSBBoolean abort) {
		long newTotal;
		long newProgress;
		if (FUploading) {
			newProgress = FCurrUploadOffset + dynProgress + FCurrUploadDelta;
			newTotal = FTotalUploadSize;
		} else if (FDownloading) {
			newProgress = FCurrDownloadOffset + dynProgress;
			newTotal = FTotalDownloadSize;
		} else {
			newProgress = dynProgress;
			newTotal = dynTotal;
		}
		if (newTotal < newProgress && newTotal >= 0) {
			newTotal = newProgress;
		}
		TSBProgressEvent progressEvent = FOnProgress;
		if (progressEvent.method.code == null) {
			TSBBoolean.assign(false).fpcDeepCopy(abort);
		} else {
			progressEvent = FOnProgress;
			progressEvent.invoke(this, newTotal, newProgress, abort);
		}
	}

	/**
	 * Copies the statvfs reply into the caller's object when one is set in FOpParams.
	 */
	protected final void handleSftpStatVFS(TObject sender, TElSftpStatVFSReply stafs) {
		if (FOpParams instanceof TElSftpStatVFSReply) {
			((TElSftpStatVFSReply) FOpParams).assign(stafs);
		}
	}

	/**
	 * Copies the hash reply into the caller's object and always reports handled as false.
	 */
	protected final void handleSftpFileHash(TObject sender, TElSftpCheckFileReply hash, TSBBoolean handled) {
		if (FOpParams instanceof TElSftpCheckFileReply) {
			((TElSftpCheckFileReply) FOpParams).assign(hash);
		}
		TSBBoolean.assign(false).fpcDeepCopy(handled);
	}

	/**
	 * Copies the space reply into the caller's object when one is set in FOpParams.
	 */
	protected final void handleSftpAvailableSpace(TObject sender, TElSftpSpaceAvailableReply spaceAvailable) {
		if (FOpParams instanceof TElSftpSpaceAvailableReply) {
			((TElSftpSpaceAvailableReply) FOpParams).assign(spaceAvailable);
		}
	}

	/**
	 * Copies a single-name reply (home directory, temp folder or link target) into the caller's
	 * TElSftpFileInfo.
	 */
	protected final void handleSftpName(TObject sender, TElSftpFileInfo name) {
		if (FOpParams instanceof TElSftpFileInfo) {
			name.copyTo((TElSftpFileInfo) FOpParams);
		}
	}

	/**
	 * Forwards the engine's block-preparation event unchanged; requestID and blockSize are passed
	 * as the same in-out objects the engine supplied.
	 */
	protected final void handleSftpBlockTransferPrepared(
		TObject sender,
		long offset,
		long length,
		TSBSftpTransferDirection direction,
		boolean closeRequired,
		TSBInteger requestID,
		TSBInteger blockSize)
	{
		TSBSftpBlockTransferPreparedEvent preparedEvent = FOnBlockTransferPrepared;
		if (preparedEvent.method.code != null) {
			preparedEvent = FOnBlockTransferPrepared;
			preparedEvent.invoke(this, offset, length, direction, closeRequired, requestID, blockSize);
		}
	}

	/**
	 * Sets FCurOp for the block request and holds FSR across the engine call.
	 */
	public final void block(byte[] handle, long offset, long length, int mask) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soBlock;
			FSFTPClient.blockSync(handle, offset, length, mask);
		} finally {
			FSR.done();
		}
	}

	/**
	 * Reply data is streamed to responseStream by handleSftpExtendedReply while the call runs; the
	 * field is cleared in finally so later replies are dropped.
	 */
	public final void extensionCmd(String name, byte[] msgBody, TElStream responseStream) {
		FSR.waitToWrite();
		try {
			FExtendedResponseStream = responseStream;
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FSFTPClient.extensionCmdSync(name, msgBody);
		} finally {
			FExtendedResponseStream = null;
			FSR.done();
		}
	}

	public final void extensionCmd(String name, TElStream responseStream) {
		FSR.waitToWrite();
		try {
			FExtendedResponseStream = responseStream;
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FSFTPClient.extensionCmdSync(name);
		} finally {
			FExtendedResponseStream = null;
			FSR.done();
		}
	}

	/**
	 * Creates a remote directory and any missing parents, top down. A trailing '/' is removed, an
	 * empty last name ends the recursion, and existence is tested with a size-only attribute
	 * request; errors 2 and 10 mean missing and any other error propagates. For "/a/b/c" with only
	 * "/a" present, the checks go c, b, a, and then b and c are made on the way back.
	 */
	public final void createDirectoryPath(String path) {
		String prefix;
		String dirName;
		boolean exists;
		if (SBStrUtils.stringEndsWith(path, "/")) {
			int len = (path != null ? path.length() : 0) - 1;
			prefix = SBStrUtils.stringSubstring(path, 1, len);
		} else {
			prefix = path;
		}
		dirName = SBStrUtils.sbExtractFileName(prefix);
		if ((dirName != null ? dirName.length() : 0) == 0) {
			return;
		}

		TElSftpFileAttributes fa = new TElSftpFileAttributes();
		exists = true;
		try {
			try {
				fa.setIncludedAttributes(1);
				requestAttributes(prefix, true, fa);
			} finally {            
				// The attribute object is freed before the catch runs, so the probe leaves nothing
				// behind on either outcome.
				SBUtils.freeAndNil(new Object[] {fa});
			}
		} catch (EElSFTPError e) {            
			if (e.getErrorCode() == 2 || e.getErrorCode() == 10) {
				exists = false;
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "CreateDirectoryPath", e);
				}
			} else {
				throw e;
			}
		}
		
		if (!exists) {
			createDirectoryPath(SBStrUtils.sbExtractFilePath(prefix));
			makeDirectory(prefix, null);
		}
	}

	/**
	 * Sets FCurOp for the unblock request and holds FSR across the engine call.
	 */
	public final void unblock(byte[] handle, long offset, long length) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soUnblock;
			FSFTPClient.unblockSync(handle, offset, length);
		} finally {
			FSR.done();
		}
	}

	/**
	 * Sends the vendor information as an extension request under FSR.
	 */
	public final void sendVendorID(TElSftpVendorIDExtension vendorID) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.sendVendorIDSync(vendorID);
		} finally {
			FSR.done();
		}
	}

	/**
	 * Names seven algorithms in one comma-separated list for the whole file (offsets and block
	 * size 0).
	 */
	public final void requestFileHash(String path, TElSftpCheckFileReply reply) {
		requestFileHash(path, 0, 0, 0, "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
	}

	/**
	 * Maps an algorithm constant to its hash name by its distance from 28929: 28929 gives "sha1",
	 * 28932 gives "sha256" and 28938 gives "crc32". Distances 2, 7 and 8, and anything outside 0
	 * to 9, throw 120840.
	 */
	protected final String getFileHashAlgorithmString(int algorithm) {
		switch (algorithm - 28929) {
			case 0: return "sha1";
			case 1: return "md5";
			case 3: return "sha256";
			case 4: return "sha384";
			case 5: return "sha512";
			case 6: return "sha224";
			case 9: return "crc32";
			default: throw new EElSimpleSFTPClientError(120840, "Unsupported digest algorithm");
		}
	}

	public final void requestFileHash(String path, int algorithm, TElSftpCheckFileReply reply) {
		requestFileHash(path, 0, 0, 0, getFileHashAlgorithmString(algorithm), reply);
	}

	/**
	 * This overload calls the engine without an algorithm list; the reply reaches reply through
	 * handleSftpFileHash.
	 */
	public final void requestFileHash(String path, long startPoint, long length, int blockSize, TElSftpCheckFileReply reply) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashSync(path, startPoint, length, blockSize);
		} finally {
			FSR.done();
		}
	}

	/**
	 * The reply reaches reply through handleSftpFileHash while FOpParams points to it.
	 */
	public final void requestFileHash(String path, long startPoint, long length, int blockSize, String hashAlgorithms, TElSftpCheckFileReply reply) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashSync(path, startPoint, length, blockSize, hashAlgorithms);
		} finally {
			FSR.done();
		}
	}

	public final void requestFileHashByHandle(byte[] handle, long startPoint, long length, int blockSize, TElSftpCheckFileReply reply) {
		FSR.waitToWrite();
		try {
			FLastOpTick = (int) SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashByHandleSync(handle, startPoint, length, blockSize);
		} finally {
			FSR.done();
		}
	}

	/**
	 * Names the same seven algorithms as requestFileHash for the whole file.
	 */
	public final void requestFileHashByHandle(byte[] handle, /* out */ TElSftpCheckFileReply reply){
		requestFileHashByHandle(handle, 0L, 0L, 0, "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
	}

	/**
	 * The option is mapped by getFileHashAlgorithmString, so an unmapped value throws before any
	 * request is sent.
	 */
	public final void requestFileHashByHandle(byte[] handle, int choiceOfOption, /* out */ TElSftpCheckFileReply reply){
		requestFileHashByHandle(handle, 0L, 0L, 0, getFileHashAlgorithmString(choiceOfOption), reply);
	}

	public final void requestFileHashByHandle(byte[] handle, long startOffset, long length, int blockSize, String algorithms, /* out */ TElSftpCheckFileReply reply){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashByHandleSync(handle, startOffset, length, blockSize, algorithms);
		} finally {
			FSR.done();
		}
	}

	/**
	 * The server's answer reaches reply through handleSftpAvailableSpace while FOpParams points to
	 * it.
	 */
	public final void queryAvailableSpace(String path, /* out */ TElSftpSpaceAvailableReply reply){
		FSR.waitToWrite();
        try {
			FOpParams = reply;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryAvailableSpaceSync(path);
		} finally {
			FSR.done();
		}
	}

	/**
	 * The answer reaches reply through handleSftpName while FOpParams points to it.
	 */
	public final void queryHomeDirectory(String path, /* out */ TElSftpFileInfo reply){
		FSR.waitToWrite();
        try {
			FOpParams = reply;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryHomeDirectorySync(path);
		} finally {
			FSR.done();
		}
	}

	/**
	 * The answer reaches reply through handleSftpStatVFS while FOpParams points to it.
	 */
	public final void queryStatVFS(String path, /* out */ TElSftpStatVFSReply reply){
		FSR.waitToWrite();
        try {
			FOpParams = reply;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryStatVFSSync(path);
		} finally {
			FSR.done();
		}
	}

	/**
	 * The copy is requested through the engine's extension call; overwrite is passed through
	 * unchanged.
	 */
	public final void copyRemoteFile(String source, String target, boolean overwrite){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.copyRemoteFileSync(source, target, overwrite);
		} finally {
			FSR.done();
		}
	}

	/**
	 * Copies count bytes between two open remote handles through the engine's extension call.
	 */
	public final void copyRemoteData(byte[] readHandle, long readOffset, byte[] writeHandle, long writeOffset, long count){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.copyRemoteDataSync(readHandle, readOffset, writeHandle, writeOffset, count);
		} finally {
			FSR.done();
		}
	}

	/**
	 * Requests path to temporary folder on the SFTP server
	 */
	public final void requestTempFolder(/* out */ TElSftpFileInfo reply){
		FSR.waitToWrite();
        try {
			FOpParams = reply;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.requestTempFolderSync();
		} finally {
			FSR.done();
		}
	}

	/**
	 * Makes temporary folder on the SFTP server and returns path to it
	 */
	public final void makeTempFolder(/* out */ TElSftpFileInfo reply){
		FSR.waitToWrite();
        try {
			FOpParams = reply;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.makeTempFolderSync();
		} finally {
			FSR.done();
		}
	}

	/**
	 * Creates a directory with the specified attributes on the remote server.
	 * @param path Full path to the directory to create.
	 * @param attributes Attributes of the directory to create.
	 */
	public final void makeDirectory(String path, TElSftpFileAttributes attributes){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			FSFTPClient.makeDirectorySync(path, attributes);
		} finally {
			FSR.done();
		}
	}

	/**
	 * Connects and opens the SFTP session. After the license check the subsystem tunnel is
	 * attached, or detached when FForceIndirectOpen is set, the socket and SSH session are opened,
	 * and the message loop runs until SSH is active or FErrorCode is set. It then waits for
	 * handleSftpOpen to set FOpened; if that doesn't happen, or indirect opening is forced, it may
	 * try the server executables through the command tunnel. Failure at either layer throws
	 * EElSimpleSFTPClientError with the recorded code.
	 */
	@Override
	public void open(){
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(0x0000000F))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. "+
                                  "Please check if you have a license for the components that you are trying to use.");

		// The command tunnel is detached so it is attached only by
		// tryOpenSFTPConnectionIndirectly.
		FCmdTunnel.setTunnelList(null);
		
		if (!FForceIndirectOpen){
			FTunnel.setTunnelList(FTunnelList);
			FSFTPClient.setTunnel(FTunnel);
		}
		else{
			FTunnel.setTunnelList(null);
			FSFTPClient.setTunnel(null);
		}

		openSocket();
		FErrorCode = 0;
		final boolean delayedSocketConnection = FDoUseInternalSocket;

		// Exit state left by an earlier secondary command is reset.
		FSecChannelExitStatus = -1;
		FSecChannelExitSignal = "";
		FSecChannelExitMessage = "";
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "Socket connection established");
        FClient.open();

		while (!FClient.getActive()) {
			if (FErrorCode != 0)
				break;
			// doMessageLoop returning false ends the wait, reported as 94209.
			if (!doMessageLoop(false)) 
				throw new EElSimpleSFTPClientError(94209, "Connection closed by user");				
		}

		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "SSH connection negotiated");

		if (FClient.getActive())
		{
			if (!FForceIndirectOpen){
				while (!FOpened){
					if (FErrorCode != 0)
						break;
					if (!doMessageLoop(false))
						throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
					if (FOpened || (FErrorCode!=0))
						break;
				}
			}

			if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "SFTP channel opened");


			if (!FOpened || FForceIndirectOpen)
			{
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "Could not open SFTP channel, falling back to the indirect approach (running SFTP binary as a command)");
                // The fallback runs when forced, or when FErrorCode is 0x66 and the tunnel-failure
                // handler doesn't cancel.
                if (FClient.getActive() && (FForceIndirectOpen || ((FErrorCode == 0x00000066) && doTunnelOpenFailed(FTunnel))))
				{
					tryOpenSFTPConnectionIndirectly();
				}
			}
			else {
				// With the channel open, the engine's own open handshake runs under FSR.
				FSR.waitToWrite();
                try {
					FSFTPClient.open();
				} finally {
					FSR.done();
				}
			}

			// Any path that ends without an active engine, including a cancelled fallback, throws
			// here.
			if (!FSFTPClient.getActive())
				throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
		}

		if (!FClient.getActive())
			throw new EElSimpleSFTPClientError(FErrorCode, "Connection error %d", FErrorCode);
	}

	/**
	 * Tries each entry of FSFTPServerExecutableLocations in order as the command of FCmdTunnel,
	 * without a terminal. For each, FErrorCode and FOpened are cleared, the message loop runs
	 * until the channel opens or an error is recorded, and the engine's open is attempted. It
	 * returns on the first entry where the engine becomes active, or when the tunnel-failure
	 * handler cancels; with an empty list nothing is tried and open() then throws.
	 */
	protected final void tryOpenSFTPConnectionIndirectly(){
		int i = 0;

		if (FSFTPServerExecutableLocations.getCount() > 0){
			FCmdTunnel.setRequestTerminal(false);
			FCmdTunnel.setTunnelList(FTunnelList);
			FSFTPClient.setTunnel(FCmdTunnel);
			for (i = 0; i <= FSFTPServerExecutableLocations.getCount() - 1; i++){
				if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "TryOpenSFTPConnectionIndirectly", "Trying executable: " + FSFTPServerExecutableLocations.getString(i));
				FErrorCode = 0;
				FOpened = false;
				FCmdTunnel.setCommand(FSFTPServerExecutableLocations.getString(i));
				FCmdTunnel.open(null);
				while (!FOpened) {
					if (FErrorCode != 0)
						break;
					if (!doMessageLoop(false))
						throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
					if (FOpened || (FErrorCode!=0))
						break;
				}
				if (FOpened && (FErrorCode == 0)){
					FSR.waitToWrite();
                    try {
						FSFTPClient.open();
					} finally {
						FSR.done();
					}
				}

				if (FSFTPClient.getActive())
					return;
				if (!doTunnelOpenFailed(FCmdTunnel))
					return;
			}
		}
	}

	/**
	 * Returns the directory handle; callers in this class close it with closeHandle in a finally
	 * block.
	 */
	public final byte[] openDirectory(String path){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			return FSFTPClient.openDirectorySync(path);
		} finally{
			FSR.done();
		}
	}

	/**
	 * accessMode is passed to the engine as given; this class uses 1 or 65 for reads and the
	 * upload flag values for writes.
	 */
	public final byte[] openFile(String filename, int accessMode, TElSftpFileAttributes attributes){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			return FSFTPClient.openFileSync(filename, accessMode, attributes);
		} finally{
			FSR.done();
		}
	}

	public final byte[] openFile(String filename, int accessMode, int creationMode, TElSftpFileAttributes attributes){
		FSR.waitToWrite();
        try {
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			return FSFTPClient.openFileSync(filename, accessMode, creationMode, attributes);
		} finally{
			FSR.done();
		}
	}

	/**
	 * Neither guarded by FSR nor stamping FLastOpTick.
	 */
	public final TElSftpStream openStream(String filename, int accessMode){
		return FSFTPClient.openStream(filename, accessMode);
	}

	/**
	 * Reads a directory handle to its end into files: FCurOp and FOpParams route each batch
	 * through handleDirectoryListing, which appends copies. The list isn't cleared, so entries are
	 * added after any already present.
	 */
	public final void readDirectory(byte[] handle, /* out */ ArrayList files){
		FSR.waitToWrite();
        try {
			FCurOp = TElSftpOperation.soReadDirectory;
			FOpParams = files;
			FLastOpTick = (int)(SBDateUtils.getTickCount());
			// reads until the server reports no more entries
			while (FSFTPClient.readDirectorySync(handle))
				;
		} finally {
			FSR.done();
		}
	}

	/**
	 * A null listing is refused up front; the handle is closed even if reading fails.
	 */
	public final void listDirectory(String path, /* out */ ArrayList listing)  throws Exception {
		if (listing == null)
			throw new Exception("Listing argument shouldn't be equal to null");

		byte[] fh = openDirectory(path);
		try {
			readDirectory(fh, listing);
		} finally {
			closeHandle(fh);
		}
	}

	/**
	 * With listSubfolders, walks the tree depth-first: every entry except "." and ".." is added
	 * with Path set to the folder plus a trailing '/' (just "/" at the root), and each folder is
	 * listed right after its own entry. Under "/home", folder "docs" gets Path "/home/" and the
	 * walk continues in "/home/docs".
	 */
	public final void listDirectory(String path, /* out */ ArrayList listing, boolean listSubfolders)  throws Exception {
		if (listing == null)
			throw new Exception("Listing argument shouldn't be equal to null");

		byte[] fh = new byte[]{};
		try {
			fh = openDirectory(path);
			if (!listSubfolders) {
				readDirectory(fh, listing);
			}
			else {
				// Entries read into foundDirs are added to listing themselves, not copied.
				ArrayList foundDirs = new ArrayList();

				try {
					String subdp = "";

					readDirectory(fh, foundDirs);

					for (int i = 0; i <= foundDirs.getCount()-1; i++) {
						TElSftpFileInfo ffi = (TElSftpFileInfo)foundDirs.getItem(i);

						if (!((".".equals(ffi.getName())) || ("..".equals(ffi.getName()))) ) {
							if (!ffi.getAttributes().getDirectory()) {
								ffi.setPath(path);
								if (!"/".equals(path))
									ffi.setPath(ffi.getPath() + "/");
								listing.add_2(ffi);
							}
							else {
								ffi.setPath(path);
								if (!"/".equals(path))
									ffi.setPath(ffi.getPath() + "/");

								listing.add_2(ffi);

								if (!"/".equals(path))
									subdp = path + "/" + ffi.getName();
								else
									subdp = path + ffi.getName();
								listDirectory(subdp, listing, true);
							}
						}
					}
				}
				finally {
					SBUtils.freeAndNil(new Object[]{foundDirs});
				}
			}
		} finally {
			closeHandle(fh);
		}
	}

	/**
	 * Passes path as both the include and the exclude mask of the filtering overload.
	 */
	public final void readDirectory(byte[] handle, /* out */ ArrayList listing, String path, boolean option1, boolean option2, boolean option3){
		readDirectory(handle, listing, path, path, option1, option2, option3);
	}

    /**
     * Reads all entries, keeps those of the wanted kind that match includeMask, and frees the
     * rest. includeMask is "expr:" plus an expression or a '|'-separated wildcard list; "regex:"
     * is rejected. Kept entries are added to infoList themselves, so the caller ends up owning
     * them.
     */
    public final void readDirectory(byte[] handle, ArrayList infoList, String includeMask, String excludeMask, boolean caseInsensitiveMasks, boolean includeFiles, boolean includeDirectories) /* overload */ {
        try {
            boolean useExpression;
            useExpression = SBStrUtils.stringStartsWith(includeMask, "expr:", true);
            String expression;
            TElBuiltinExpressionEvaluator expressionEvaluator = null;
            TElStringList masks;
            TElStringTokenizer maskTokenizer = null;
            masks = null;
            expression = "";
            if (!useExpression) {
                if (SBStrUtils.stringStartsWith(includeMask, "regex:", true)) {
                    throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
                }
                maskTokenizer = new TElStringTokenizer();
                maskTokenizer.setDelimiters("|");
                maskTokenizer.setSourceString(includeMask);
                masks = maskTokenizer.getAll();
            } else {
                expression = SBStrUtils.stringSubstring(includeMask, 6, (includeMask == null ? 0 : includeMask.length()) - 5);
                expressionEvaluator = new TElBuiltinExpressionEvaluator();
                expressionEvaluator.setExpression(expression);
            }
            ArrayList tmpList;
            try {
                tmpList = new ArrayList();
                try {
                    readDirectory(handle, tmpList);
                    for (int i = 0; i < tmpList.getCount(); i++) {
                        TElSftpFileInfo fi;
                        boolean b;
                        fi = (TElSftpFileInfo) tmpList.getItem(i);
                        b = false;
                        // An entry of the wrong kind keeps b false and is freed below.
                        if (!fi.getAttributes().getDirectory() && includeFiles || fi.getAttributes().getDirectory() && includeDirectories) {
                            if (!SBStrUtils.stringIsEmpty(expression)) {
                                expressionEvaluator.getVariables().clear();
                                expressionEvaluator.getVariables().add("CurrentTime", (TObject) (Object) SBDateUtils.dateTimeUtcNow());
                                expressionEvaluator.getVariables().add("FileName", (TObject) (Object) fi.getName());
                                if (fi.getAttributes().isAttributeIncluded(1)) {
                                    expressionEvaluator.getVariables().add("FileSize", (TObject) (Object) Integer.valueOf((int) fi.getAttributes().getSize()));
                                }
                                if (fi.getAttributes().isAttributeIncluded(256)) {
                                    expressionEvaluator.getVariables().add("FileCTime", (TObject) (Object) fi.getAttributes().getCTime());
                                }
                                if (fi.getAttributes().isAttributeIncluded(128)) {
                                    expressionEvaluator.getVariables().add("FileMTime", (TObject) (Object) fi.getAttributes().getMTime());
                                }
                                // The expression result must be a Boolean; the same optional
                                // variables as in recursiveDownloadFiles are offered.
                                b = ((Boolean) expressionEvaluator.getResultValue()).booleanValue();
                            } else {
                                if (SBStrUtils.stringIsEmpty("")) {
                                    for (int j = 0; j < masks.getCount(); j++) {
                                        if (SBStrUtils.filenameMatchesMask(fi.getName(), masks.getString(j), caseInsensitiveMasks)) {
                                            b = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!b) {
                            {
                                Object[] fiHolder = new Object[]{fi};
                                SBUtils.freeAndNil(fiHolder);
                                fi = (TElSftpFileInfo) fiHolder[0];
                            }
                        } else {
                            infoList.add(fi);
                        }
                    }
                } finally {
                    Object[] tmpListHolder = new Object[]{tmpList};
                    SBUtils.freeAndNil(tmpListHolder);
                    tmpList = (ArrayList) tmpListHolder[0];
                }
            } finally {
                Object[] evaluatorHolder = new Object[]{expressionEvaluator};
                SBUtils.freeAndNil(evaluatorHolder);
                expressionEvaluator = (TElBuiltinExpressionEvaluator) evaluatorHolder[0];
                Object[] tokenizerHolder = new Object[]{maskTokenizer};
                SBUtils.freeAndNil(tokenizerHolder);
                maskTokenizer = (TElStringTokenizer) tokenizerHolder[0];
                Object[] masksHolder = new Object[]{masks};
                SBUtils.freeAndNil(masksHolder);
                masks = (TElStringList) masksHolder[0];
                String[] expressionHolder = new String[]{expression};
                SBUtils.releaseString(expressionHolder);
                expression = expressionHolder[0];
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Same filtering as the overload above, with recursion: each subdirectory other than "." and
     * ".." is read into infoList before its own entry is filtered, and kept entries get Path set
     * to currentPath with a trailing '/' unless currentPath is "/". Whether a directory is
     * descended into doesn't depend on the mask.
     */
    public final void readDirectory(byte[] handle, ArrayList infoList, String includeMask, String excludeMask, boolean caseInsensitiveMasks, boolean includeFiles, boolean includeDirectories, boolean recurse, String currentPath) /* overload */ {
        try {
            boolean useExpression;
            useExpression = SBStrUtils.stringStartsWith(includeMask, "expr:", true);
            String expression;
            TElBuiltinExpressionEvaluator expressionEvaluator = null;
            TElStringList masks;
            TElStringTokenizer maskTokenizer = null;
            masks = null;
            expression = "";
            if (!useExpression) {
                if (SBStrUtils.stringStartsWith(includeMask, "regex:", true)) {
                    throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
                }
                maskTokenizer = new TElStringTokenizer();
                maskTokenizer.setDelimiters("|");
                maskTokenizer.setSourceString(includeMask);
                masks = maskTokenizer.getAll();
            } else {
                expression = SBStrUtils.stringSubstring(includeMask, 6, (includeMask == null ? 0 : includeMask.length()) - 5);
                expressionEvaluator = new TElBuiltinExpressionEvaluator();
                expressionEvaluator.setExpression(expression);
            }
            ArrayList tmpList;
            try {
                tmpList = new ArrayList();
                try {
                    readDirectory(handle, tmpList);
                    for (int i = 0; i < tmpList.getCount(); i++) {
                        TElSftpFileInfo fi;
                        boolean b;
                        fi = (TElSftpFileInfo) tmpList.getItem(i);
                        // descend into subdirectories, skipping the "." and ".." entries
                        if (recurse && fi.getAttributes().getDirectory() && (system.fpc_unicodestr_compare_equal(fi.getName(), ".") != 0) && (system.fpc_unicodestr_compare_equal(fi.getName(), "..") != 0)) {
                            byte[] handle2;
                            String subPath = "";
                            // "/" with "docs" gives "/docs", while "/home" gives "/home/docs".
                            if (system.fpc_unicodestr_compare_equal(currentPath, "/") == 0) {
                                {
                                    String[] subPathHolder = new String[]{subPath};
                                    system.fpc_unicodestr_concat(subPathHolder, currentPath, fi.getName());
                                    subPath = subPathHolder[0];
                                }
                            } else {
                                {
                                    String[] subPathHolder = new String[]{subPath};
                                    system.fpc_unicodestr_concat_multi(subPathHolder, new String[]{currentPath, "/", fi.getName()});
                                    subPath = subPathHolder[0];
                                }
                            }
                            handle2 = openDirectory(subPath);
                            try {
                                readDirectory(handle2, infoList, includeMask, excludeMask, caseInsensitiveMasks, includeFiles, includeDirectories, recurse, subPath);
                            } finally {
                                closeHandle(handle2);
                            }
                        }
                        b = false;
                        if (!fi.getAttributes().getDirectory() && includeFiles || fi.getAttributes().getDirectory() && includeDirectories) {
                            if (!SBStrUtils.stringIsEmpty(expression)) {
                                expressionEvaluator.getVariables().clear();
                                expressionEvaluator.getVariables().add("CurrentTime", (TObject) (Object) SBDateUtils.dateTimeUtcNow());
                                expressionEvaluator.getVariables().add("FileName", (TObject) (Object) fi.getName());
                                if (fi.getAttributes().isAttributeIncluded(1)) {
                                    expressionEvaluator.getVariables().add("FileSize", (TObject) (Object) Integer.valueOf((int) fi.getAttributes().getSize()));
                                }
                                if (fi.getAttributes().isAttributeIncluded(256)) {
                                    expressionEvaluator.getVariables().add("FileCTime", (TObject) (Object) fi.getAttributes().getCTime());
                                }
                                if (fi.getAttributes().isAttributeIncluded(128)) {
                                    expressionEvaluator.getVariables().add("FileMTime", (TObject) (Object) fi.getAttributes().getMTime());
                                }
                                b = ((Boolean) expressionEvaluator.getResultValue()).booleanValue();
                            } else {
                                if (SBStrUtils.stringIsEmpty("")) {
                                    for (int j = 0; j < masks.getCount(); j++) {
                                        if (SBStrUtils.filenameMatchesMask(fi.getName(), masks.getString(j), caseInsensitiveMasks)) {
                                            b = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!b) {
                            {
                                Object[] fiHolder = new Object[]{fi};
                                SBUtils.freeAndNil(fiHolder);
                                fi = (TElSftpFileInfo) fiHolder[0];
                            }
                        } else {
                            fi.setPath(currentPath);
                            if (system.fpc_unicodestr_compare_equal(currentPath, "/") != 0) {
                                {
                                    String[] pathHolder = new String[]{""};
                                    system.fpc_unicodestr_concat(pathHolder, fi.getPath(), "/");
                                    fi.setPath(pathHolder[0]);
                                }
                            }
                            infoList.add(fi);
                        }
                    }
                } finally {
                    Object[] tmpListHolder = new Object[]{tmpList};
                    SBUtils.freeAndNil(tmpListHolder);
                    tmpList = (ArrayList) tmpListHolder[0];
                }
            } finally {
                Object[] evaluatorHolder = new Object[]{expressionEvaluator};
                SBUtils.freeAndNil(evaluatorHolder);
                expressionEvaluator = (TElBuiltinExpressionEvaluator) evaluatorHolder[0];
                Object[] tokenizerHolder = new Object[]{maskTokenizer};
                SBUtils.freeAndNil(tokenizerHolder);
                maskTokenizer = (TElStringTokenizer) tokenizerHolder[0];
                Object[] masksHolder = new Object[]{masks};
                SBUtils.freeAndNil(masksHolder);
                masks = (TElStringList) masksHolder[0];
                String[] expressionHolder = new String[]{expression};
                SBUtils.releaseString(expressionHolder);
                expression = expressionHolder[0];
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Goes through the six-argument readDirectory, so includeMask also fills the exclude slot.
     */
    public final void listDirectory(String path, ArrayList entryList, String includeMask, boolean caseInsensitiveMasks, boolean includeFiles, boolean includeDirectories) {
        try {
            if (entryList == null) {
                throw new Exception("Listing argument shouldn't be equal to null");
            }
            byte[] handle = openDirectory(path);
            try {
                readDirectory(handle, entryList, includeMask, caseInsensitiveMasks, includeFiles, includeDirectories);
            } finally {
                closeHandle(handle);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Starts the recursive read with path as currentPath, so kept entries carry their folder in
     * Path.
     */
    public final void listDirectory(String path, ArrayList entryList, String includeMask, boolean caseInsensitiveMasks, boolean includeFiles, boolean includeDirectories, boolean recurse) throws Exception /* overload */ {
        if (entryList == null) {
            throw new Exception("Listing argument shouldn't be equal to null");
        }
        byte[] handle = openDirectory(path);
        try {
            readDirectory(handle, entryList, includeMask, includeMask, caseInsensitiveMasks, includeFiles, includeDirectories, recurse, path);
        } finally {
            closeHandle(handle);
        }
    }

    /**
     * The link target reaches linkInfo through handleSftpName while FOpParams points to it.
     */
    public final void readSymLink(String path, TElSftpFileInfo linkInfo) {
        FSR.waitToWrite();
        try {
            {
                FCurOp = TElSftpOperation.soReadSymLink;
                FOpParams = linkInfo;
                FLastOpTick = (int) SBDateUtils.getTickCount();
                FSFTPClient.readSymLinkSync(path);
            }
        } finally {
            FSR.done();
        }
    }

    /**
     * data[0] is the destination buffer, filled from index 0; the return value is the engine's
     * readSync result.
     */
    public final int read(byte[] handle, long offset, byte[][] data, int size) {
        FSR.waitToWrite();
        try {
            {
                FCurOp = TElSftpOperation.soRead;
                FLastOpTick = (int) SBDateUtils.getTickCount();
                return FSFTPClient.readSync(handle, offset, data[0], 0, size);
            }
        } finally {
            FSR.done();
        }
    }

	/**
	 * Fills buffer from bufferOffset with up to count bytes read at offset.
	 */
	public final int read(byte[] handle, long offset, byte[] buffer, int bufferOffset, int count) {
		int result;
		FSR.waitToWrite();
		try {
			FCurOp = TElSftpOperation.soRead;
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			result = FSFTPClient.readSync(handle, offset, buffer, bufferOffset, count);
			return result;
		} finally {
			FSR.done();
		}
	}

	/**
	 * Removes a directory after first removing its subdirectories depth-first; files are deleted
	 * elsewhere (removeDirectory with recursive true deletes them first). The argument should end
	 * in '/' because child paths are built by plain concatenation. An error is rethrown when the
	 * error-handling ordinal is 1 or the default handler asks; otherwise that directory stays and
	 * the parent goes on.
	 */
	protected final void removeDirectorySubtree(String directory) {
		try {
			byte[] handle = SBUtils.emptyArray();
			try {
				handle = openDirectory(directory);
				try {
					ArrayList entries = new ArrayList();
					try {
						readDirectory(handle, entries);
						for (int i = 0; i <= entries.getCount() - 1; i++) {
							if ((system.fpc_unicodestr_compare_equal(((TElSftpFileInfo)entries.getItem(i)).getName(), ".") == 0) || (system.fpc_unicodestr_compare_equal(((TElSftpFileInfo)entries.getItem(i)).getName(), "..") == 0)) {
								continue;
							}
							if (!((TElSftpFileInfo)entries.getItem(i)).getAttributes().getDirectory()) {
								continue;
							}
							String subDirectory = directory + ((TElSftpFileInfo)entries.getItem(i)).getName();
							// "/tmp/x/" with "sub" becomes "/tmp/x/sub/".
							if ((subDirectory == null ? 0 : subDirectory.length()) > 0 && subDirectory.charAt((subDirectory == null ? 0 : subDirectory.length()) - 1) != (char) (0x2F)) subDirectory += (char) (0x2F);
							removeDirectorySubtree(subDirectory);
						}
						for (int i = 0; i <= entries.getCount() - 1; i++) ((TElSftpFileInfo)entries.getItem(i)).Free();
					} finally {
						SBUtils.freeAndNil(new Object[] {entries});
					}
				} finally {
					closeHandle(handle);
				}
				// The directory itself is removed only after its handle is closed and all
				// subdirectories were handled.
				removeDirectory(directory);
			} catch (Exception e) {
				// the error is passed on unless the error handling setting or the default handler swallows it
				if (getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
					throw e;
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	public final void removeDirectory(String directory) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.removeDirectorySync(directory);
		} finally {
			FSR.done();
		}
	}

	/**
	 * An empty path does nothing. Recursive removal appends '/', deletes every file matched by "*"
	 * in the whole tree in one batch, then removes the directories bottom-up.
	 */
	public final void removeDirectory(String directory, boolean recursive) {
		if ((directory == null ? 0 : directory.length()) == 0) {
			return;
		}
		if (!recursive) {
			removeDirectory(directory);
		}
		 else {
			if (directory.charAt((directory == null ? 0 : directory.length()) - 1) != (char) (0x2F)) {
				directory = directory + (char) (0x2F);
			}
			removeFiles(directory, "*", false, true);
			removeDirectorySubtree(directory);
		}
	}

	public final void removeFile(String fileName) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.removeFileSync(fileName);
		} finally {
			FSR.done();
		}
	}

	/**
	 * Collects the full remote paths of files under directory that match mask into result,
	 * descending into subdirectories when recursive. A '/' is appended to directory first, so
	 * results read like "/data/" plus the name; directories never match themselves.
	 */
	protected final void getFilenamesMatchingTheMask
		(
			String directory,
			String mask,
			boolean caseSensitive,
			boolean recursive,
			TElStringList result
		) {
		String fileName = "";
		ArrayList files = null;
		TElStringTokenizer st = null;
		boolean match = false;
		TElBuiltinExpressionEvaluator evl = null;
		String expr = "";
		TElStringList masks = null;
		byte[] handle;
		// a mask starting with "expr:" is an expression, otherwise a '|'-separated list of file masks
		if (SBStrUtils.stringStartsWith(mask, "expr:", true)) {
			expr = SBStrUtils.stringSubstring(mask, 6, ((mask == null ? 0 : mask.length()) - 5));
			evl = new TElBuiltinExpressionEvaluator();
			evl.setExpression(expr);
		}
		 else {
			if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
				throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
			}
			 else {
				st = new TElStringTokenizer();
				st.setDelimiters("|");
				st.setSourceString(mask);
				masks = st.getAll();
			}
		}
		try {
			if ((directory == null ? 0 : directory.length()) > 0 && directory.charAt((directory == null ? 0 : directory.length()) - 1) != (char) (0x2F)) directory += (char) (0x2F);
			handle = openDirectory(directory);
			try {
				files = new ArrayList();
				try {
					readDirectory(handle, files);
					for (int i = 0; i <= files.getCount() - 1; i++) {
						if (system.fpc_unicodestr_compare_equal(((TElSftpFileInfo)files.getItem(i)).getName(), ".") != 0 && system.fpc_unicodestr_compare_equal(((TElSftpFileInfo)files.getItem(i)).getName(), "..") != 0) {
							if (((TElSftpFileInfo)files.getItem(i)).getAttributes().getDirectory()) {
								if (recursive) {
									getFilenamesMatchingTheMask(directory + ((TElSftpFileInfo)files.getItem(i)).getName(), mask, caseSensitive, recursive, result);
								}
								continue;
							}
							if (SBStrUtils.stringIsEmpty(expr)) {
								match = false;
								if (SBStrUtils.stringIsEmpty(fileName)) {
									for (int j = 0; j <= masks.getCount() - 1; j++) {
										match = SBStrUtils.filenameMatchesMask(((TElSftpFileInfo)files.getItem(i)).getName(), masks.getString(j), caseSensitive);
										if (match) {
											break;
										}
									}
								}
							}
							 else {
								evl.getVariables().clear();
								evl.getVariables().add("CurrentTime", (TObject)(Object)SBDateUtils.dateTimeUtcNow());
								evl.getVariables().add("FileName", (TObject)(Object)((TElSftpFileInfo)files.getItem(i)).getName());
								if (((TElSftpFileInfo)files.getItem(i)).getAttributes().isAttributeIncluded(1)) {
									evl.getVariables().add("FileSize", (TObject)(Object)Integer.valueOf((int)(((TElSftpFileInfo)files.getItem(i)).getAttributes().getSize())));
								}
								if (((TElSftpFileInfo)files.getItem(i)).getAttributes().isAttributeIncluded(256)) {
									evl.getVariables().add("FileCTime", (TObject)(Object)((TElSftpFileInfo)files.getItem(i)).getAttributes().getCTime());
								}
								if (((TElSftpFileInfo)files.getItem(i)).getAttributes().isAttributeIncluded(128)) {
									evl.getVariables().add("FileMTime", (TObject)(Object)((TElSftpFileInfo)files.getItem(i)).getAttributes().getMTime());
								}
								match = (Boolean)evl.getResultValue();
							}
							if (match) {
								result.add(directory + ((TElSftpFileInfo)files.getItem(i)).getName());
							}
						}
					}
					for (int i = 0; i <= files.getCount() - 1; i++) ((TElSftpFileInfo)files.getItem(i)).Free();
				} finally {
					SBUtils.freeAndNil(new Object[] {files});
				}
			} finally {
				closeHandle(handle);
			}
		} finally {
			SBUtils.freeAndNil(new Object[] {evl});
			SBUtils.freeAndNil(new Object[] {st});
			SBUtils.freeAndNil(new Object[] {masks});
			SBUtils.releaseString(new String[] {expr});
			SBUtils.releaseString(new String[] {fileName});
		}
	}

	/**
	 * Matches first, then deletes every collected path in one engine call under FSR; an empty
	 * directory argument does nothing.
	 */
	public final void removeFiles(String directory, String mask, boolean caseSensitive, boolean recursive) {
		if ((directory == null ? 0 : directory.length()) == 0) {
			return;
		}
		TElStringList files = new TElStringList();
		try {
			getFilenamesMatchingTheMask(directory, mask, caseSensitive, recursive, files);
			FSR.waitToWrite();
			try {
				FLastOpTick = ((int)SBDateUtils.getTickCount());
				FSFTPClient.removeFilesSync(files);
			} finally {
				FSR.done();
			}
		} finally {
			SBUtils.freeAndNil(new Object[] {files});
		}
	}

	public final void removeFiles(TElStringList fileNames) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.removeFilesSync(fileNames);
		} finally {
			FSR.done();
		}
	}

	public final void removeFiles(String[] fileNames) {
		// The array is cloned before its names are copied into a list; null becomes an empty
		// batch.
		String[] fileNamesCopy = fileNames == null ? new String[0] : fileNames.clone();
		TElStringList localFileNames = new TElStringList();
		try {
			for (int i = 0; i <= fileNamesCopy.length - 1; i++) localFileNames.add(fileNamesCopy[i]);
			removeFiles(localFileNames);
		} finally {
			SBUtils.freeAndNil(new Object[] {localFileNames});
		}
	}

	public final void renameFile(String oldFileName, String newFileName) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.renameFileSync(oldFileName, newFileName);
		} finally {
			FSR.done();
		}
	}

	/**
	 * The resolved path is delivered to handleAbsolutePath, which stores it in FOpStrParams; the
	 * field is read after FSR is released. If no answer arrives, the value from an earlier call is
	 * returned.
	 */
	public final String requestAbsolutePath(String path) {
		String result = "";
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soRequestAbsolutePath;
			FSFTPClient.requestAbsolutePathSync(path);
		} finally {
			FSR.done();
		}
		result = FOpStrParams;
		return result;
	}

	public final String requestAbsolutePathEx(String path, TSBSftpRealpathControl control, TElStringList composePath) {
		String result = "";
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soRequestAbsolutePath;
			FSFTPClient.requestAbsolutePathExSync(path, control, composePath);
		} finally {
			FSR.done();
		}
		result = FOpStrParams;
		return result;
	}

	/**
	 * Asks only for the attribute bits included in attributes (none when it is null) by setting
	 * the engine's RequestAttributes before the call; the reply is copied into attributes by
	 * handleAttributes. Errors arrive as EElSFTPError, which fileExists, dirExists and getFileSize
	 * turn into results.
	 */
	public final void requestAttributes(String path, boolean followSymLinks, TElSftpFileAttributes attributes) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soRequestAttributes;
			FOpParams = attributes;
			if (attributes == null) {
				FSFTPClient.getExtendedProperties().setRequestAttributes(0);
			}
			 else {
				FSFTPClient.getExtendedProperties().setRequestAttributes(attributes.getIncludedAttributes());
			}
			FSFTPClient.requestAttributesSync(path, followSymLinks);
		} finally {
			FSR.done();
		}
	}

	/**
	 * Unlike the path overload, the engine's RequestAttributes value is left as the last call set
	 * it.
	 */
	public final void requestAttributes(byte[] handle, TElSftpFileAttributes attributes) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FCurOp = TElSftpOperation.soRequestAttributes;
			FOpParams = attributes;
			FSFTPClient.requestAttributesSync(handle);
		} finally {
			FSR.done();
		}
	}

	public final void setAttributes(String path, TElSftpFileAttributes attributes) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.setAttributesSync(path, attributes);
		} finally {
			FSR.done();
		}
	}

	public final void setAttributesByHandle(byte[] handle, TElSftpFileAttributes attributes) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.setAttributesByHandleSync(handle, attributes);
		} finally {
			FSR.done();
		}
	}

	public final void textSeek(byte[] handle, long linePos) {
		FSR.waitToWrite();
		try {
			FLastOpTick = ((int)SBDateUtils.getTickCount());
			FSFTPClient.textSeekSync(handle, linePos);
		} finally {
			FSR.done();
		}
	}

	public final void setVersions(short value) {
		FSFTPClient.setVersions(value);
	}

  /**
   * Notifies FOnSecondaryChannelError, then ends the wait in internalExecuteCommand with the error
   * recorded, which makes it throw 120839.
   */
  protected final void handleSecChannelTunnelError(TObject sender, int error, TObject tunnel) {
    if (FOnSecondaryChannelError.method.code != null) {
      FOnSecondaryChannelError.invoke(this, (TElCustomSSHTunnel) tunnel, error);
    }
    FSecChannelActive = false;
    FSecChannelError = error;
  }

  /**
   * Blocks without a time limit until no keep-alive request is running; when idle the event is
   * signalled and this returns at once.
   */
  protected final void waitKeepAliveComplete() {
    FKeepInProgressEvent.waitOne();
  }

  /**
   * Asks FOnFileOperation about one step of a batch and copies the handler's Skip and Cancel
   * answers into skip and cancel. With no handler both flags keep the values the caller set.
   */
  protected final void doFileOperation(TSBSftpFileOperation operation, String sourcePath,
      String destPath, TSBBoolean skip, TSBBoolean cancel) {
    TElFileOperationEventParams params = new TElFileOperationEventParams();
    if (this.FOnFileOperation.method.code != null) {
      this.FOnFileOperation.invoke(this, operation, sourcePath, destPath, params);

      TSBBoolean.assign(params.Skip).fpcDeepCopy(skip);
      TSBBoolean.assign(params.Cancel).fpcDeepCopy(cancel);
    }
  }

  /**
   * With no handler skip keeps the value the caller set.
   */
  protected final void doFileOperationResult(TSBSftpFileOperation operation, String sourcePath,
      String destPath, int resultCode, String resultMessage, TSBBoolean skip) {
    if (this.FOnFileOperationResult.method.code != null) {
      this.FOnFileOperationResult.invoke(this, operation, sourcePath, destPath, resultCode,
          resultMessage, skip);
    }
  }

  /**
   * Callers pass the total first and the position second, and the handler receives them in that
   * order.
   */
  protected final void doProgress(long current, long total, TSBBoolean cancel) {
    if (this.FOnProgress.method.code != null) {
      this.FOnProgress.invoke(this, current, total, cancel);
    }
  }

  /**
   * Runs a command on a secondary channel and returns its output with stderr merged in; the
   * separate stderr buffer stays empty and is released.
   */
  public final byte[] executeSSHCommand(String command) {
    byte[][] outData = new byte[][] {new byte[0]};
    byte[] result = internalExecuteCommand(command, outData, true);
    SBUtils.releaseArray(outData);
    return result;
  }

  /**
   * Returns stdout only; stderr is stored in commandOutput[0], so commandOutput needs at least one
   * slot.
   */
  public final byte[] executeSSHCommand(String command, byte[][] commandOutput) {
    byte[][] outData = new byte[][] {commandOutput[0]};
    byte[] result = internalExecuteCommand(command, outData, false);
    commandOutput[0] = outData[0];
    return result;
  }

  /**
   * Reports the open channel, then binds its data, extended-data, error and close events to this
   * object's handlers by reflection, so output flows into the secondary-channel buffers.
   */
  protected final void handleSecChannelTunnelOpen(TObject sender,
      TElSSHTunnelConnection connection) throws ClassNotFoundException {
    if (FOnSecondaryChannelOpen.method.code != null) {
      FOnSecondaryChannelOpen.invoke(this, connection.getTunnel());
    }
    TSSHDataEvent handleSecChannelTunnelConnData = new TSSHDataEvent(this,
        "handleSecChannelTunnelConnData", new Class<?>[] {TObject.class, Class.forName("[B")});
    connection.setOnData(handleSecChannelTunnelConnData);

    TSSHDataEvent handleSecChannelTunnelConnExtData = new TSSHDataEvent(this,
        "handleSecChannelTunnelConnExtData", new Class<?>[] {TObject.class, Class.forName("[B")});
    connection.setOnExtendedData(handleSecChannelTunnelConnExtData);

    TSSHErrorEvent handleSecChannelTunnelConnError = new TSSHErrorEvent(this,
        "handleSecChannelTunnelConnError", new Class<?>[] {TObject.class, int.class});
    connection.setOnError(handleSecChannelTunnelConnError);

    TSSHChannelCloseEvent handleSecChannelTunnelConnClose = new TSSHChannelCloseEvent(this,
        "handleSecChannelTunnelConnClose", new Class<?>[] {TObject.class,
        TSSHCloseType.class});
    connection.setOnClose(handleSecChannelTunnelConnClose);
  }

  /**
   * The flag is passed as RedirectStdErr: true merges stderr into the returned output.
   */
  public final byte[] executeSSHCommand(String command, boolean requestPty) {
    byte[][] outData = new byte[][] {new byte[0]};
    byte[] result = internalExecuteCommand(command, outData, requestPty);
    SBUtils.releaseArray(outData);
    return result;
  }

  /**
   * Writes src in chunks of FDefaultTransferBlock or getRealUploadBlockSize bytes, each in its own
   * FSR section, so other threads can run between chunks. FCurrUploadDelta counts the bytes sent
   * by this call for progress. 100000 bytes with 32768-byte chunks go out as 32768, 32768, 32768
   * and 1696 at offsets 0, 32768, 65536 and 98304.
   */
  public final void write(byte[] handle, long offset, byte[] src) {
    byte[] data = new byte[0];

    int chunkSize = FDefaultTransferBlock;
    if (chunkSize == 0) {
      chunkSize = getRealUploadBlockSize();
    }

    FCurrUploadDelta = 0;
    int fullDataSize = src != null ? src.length : 0;
    int dataWritten = 0;
    try {
      while (fullDataSize > dataWritten) {
        int currChunkSize = (int) SBUtils.min((long) chunkSize, fullDataSize - dataWritten);
        // The chunk array is resized to each chunk's length because writeSync takes the array
        // without a length.
        data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[currChunkSize], false,
            true);
        SBBufferUtils.sbMove(src, dataWritten, data, 0, currChunkSize);
        FSR.waitToWrite();
        try {
          FWriteOpInProgress = true;
          FLastOpTick = (int) SBDateUtils.getTickCount();
          FSFTPClient.writeSync(handle, offset, data);
        } finally {
          FWriteOpInProgress = false;
          FSR.done();
        }
        dataWritten += currChunkSize;
        offset += currChunkSize;
        FCurrUploadDelta += currChunkSize;
      }
    } finally {
      SBUtils.releaseArray(new byte[][] {data});
    }
  }

  /**
   * Returns the remote size from a size-only attribute request, or -1 when the file doesn't exist
   * (error 2); other errors propagate. A reply without the size attribute returns whatever getSize
   * reports.
   */
  public final long getFileSize(String remotePath) {
    long result = -1;
    try {
      TElSftpFileAttributes attr = new TElSftpFileAttributes();
      try {
        // request the size attribute only
        attr.setIncludedAttributes(1);
        requestAttributes(remotePath, true, attr);
        result = attr.getSize();
      } finally {
        SBUtils.freeAndNil(new Object[] {attr});
      }
    } catch (EElSFTPError ePF) {
      // 2: no such file
      if (ePF.getErrorCode() == 2) {
        result = -1;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient",
              "SBSimpleSftp", "TElSimpleSFTPClient", "GetFileSize", ePF);
        }
      } else {
        throw ePF;
      }
    }

    return result;
  }

  /**
   * Ignored while connected, for non-positive values, or when unchanged.
   */
  public final void setSftpBufferSize(int value) {
    if (FSFTPClient.getSftpBufferSize() != value && !getActive() && value > 0) {
      FSFTPClient.setSftpBufferSize(value);
    }
  }

  /**
   * Same chunking as the three-argument write, reading count bytes of src from srcOffset.
   */
  public final void write(byte[] handle, long offset, byte[] src, int srcOffset, int count) {
    {
      byte[] data = new byte[0];

      int chunkSize = FDefaultTransferBlock;
      if (chunkSize == 0) {
        chunkSize = getRealUploadBlockSize();
      }

      FCurrUploadDelta = 0;
      int fullDataSize = count;
      int dataWritten = 0;
      try {
        while (fullDataSize > 0) {
          int currChunkSize = (int) SBUtils.min((long) chunkSize, fullDataSize);
          data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[currChunkSize], false,
              true);
          SBBufferUtils.sbMove(src, srcOffset + dataWritten, data, 0, currChunkSize);
          FSR.waitToWrite();
          try {
            FWriteOpInProgress = true;
            FLastOpTick = (int) SBDateUtils.getTickCount();
            FSFTPClient.writeSync(handle, offset, data);
          } finally {
            FWriteOpInProgress = false;
            FSR.done();
          }
          dataWritten += currChunkSize;
          offset += currChunkSize;
          FCurrUploadDelta += currChunkSize;
          fullDataSize -= currChunkSize;
        }
      } finally {
        SBUtils.releaseArray(new byte[][] {data});
      }
    }
  }

  /**
   * Tests existence by attribute request without checking that the path is a directory. A trailing
   * '/' is removed except for "/" itself, so "/a/b/" is queried as "/a/b". Errors 2 and 10 give
   * false; others propagate.
   */
  public final boolean dirExists(String dirPath) {
    boolean result = false;
    if (SBStrUtils.stringEndsWith(dirPath, "/") && !SBStrUtils.stringEquals(dirPath, "/")) {
      dirPath = SBStrUtils.stringSubstring(dirPath, 1, (dirPath == null ? 0 : dirPath.length()) - 1);
    }
    try {
      TElSftpFileAttributes attr = new TElSftpFileAttributes();
      try {
        attr.setIncludedAttributes(1);
        requestAttributes(dirPath, true, attr);
      } finally {
        SBUtils.freeAndNil(new Object[] {attr});
      }
      result = true;
    } catch (EElSFTPError ePF) {
      // 2: no such file, 10: no such path
      if (ePF.getErrorCode() == 2
          || ePF.getErrorCode() == 10) {
        result = false;
        if (SBDumper.Dumper != null
            && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient",
              "SBSimpleSftp", "TElSimpleSFTPClient", "DirExists", ePF);
        }
      } else {
        throw ePF;
      }
    }

    return result;
  }

  /**
   * Stores the command's exit status, signal and message and ends the wait loop in
   * internalExecuteCommand.
   */
  protected final void handleSecChannelTunnelClose(TObject sender,
      TElSSHTunnelConnection connection) {
    FSecChannelActive = false;
    FSecChannelExitStatus = connection.getExitStatus();
    FSecChannelExitSignal = connection.getExitSignal();
    FSecChannelExitMessage = connection.getExitMessage();
  }

  /**
   * Engine hook that returns doMessageLoop's answer.
   */
  protected final boolean handleSftpMessageLoop() {
    return doMessageLoop(false);
  }

  /**
   * Non-positive or unchanged values are ignored.
   */
  public final void setPipelineLength(int value) {
    if (getPipelineLength() != value && value > 0) {
      FSFTPClient.setPipelineLength(value);
    }
  }

  public final void setUseUTF8(boolean value) {
    FSFTPClient.setUseUTF8(value);
  }

  public final void setUseUTF8OnV3(boolean value) {
    FSFTPClient.setUseUTF8OnV3(value);
  }

  public final void setRemoteCharset(String value) {
    FSFTPClient.setRemoteCharset(value);
  }

  public final void setAutoAdjustTransferBlock(boolean value) {
    FSFTPClient.setAutoAdjustTransferBlock(value);
  }

  /**
   * True when an attribute request succeeds, false on error 2; unlike dirExists, error 10
   * propagates and the path is not trimmed. Directories count as existing.
   */
  public final boolean fileExists(String remotePath) {
    boolean result = false;

    try {
      TElSftpFileAttributes attr = new TElSftpFileAttributes();
      try {
        attr.setIncludedAttributes(1);
        requestAttributes(remotePath, true, attr);
      } finally {
        SBUtils.freeAndNil(new Object[] {attr});
      }
      result = true;
    } catch (EElSFTPError ePF) {
      if (ePF.getErrorCode() == 2) {
        result = false;
        if (SBDumper.Dumper != null
            && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient",
              "SBSimpleSftp", "TElSimpleSFTPClient", "FileExists", ePF);
        }
      } else {
        throw ePF;
      }
    }

    return result;
  }

  public final void setUploadBlockSize(int value) {
    FSFTPClient.setUploadBlockSize(value);
  }

  public final void setDownloadBlockSize(int value) {
    FSFTPClient.setDownloadBlockSize(value);
  }

  /**
   * The ordinal of this setting drives the batch error paths here: 1 rethrows each error at once,
   * 2 suppresses the summary exception at the end.
   */
  public final TSBOperationErrorHandling getOperationErrorHandling() {
    return FSFTPClient.getOperationErrorHandling();
  }

  public final void setOperationErrorHandling(TSBOperationErrorHandling handling) {
    FSFTPClient.setOperationErrorHandling(handling);
  }

  /**
   * ASCII uploads call this after their last write and before closing the handle.
   */
  public final void finalizeTextWrite(byte[] handle) {
    FSFTPClient.finalizeTextWriteSync(handle);
  }

	/**
	 * Appends stdout data and restarts the idle time used by the command timeout and the sleep
	 * back-off.
	 */
	protected final void handleSecChannelTunnelConnData(TObject Sender, byte[] Buffer)   {
		FSecChannelLastActivityMoment = (int) obnorix.Base.SBDateUtils.getTickCount();
byte[] Tmp = null;
byte[][] TmpRef;
Tmp = FSecChannelStdOutData;
FSecChannelStdOutData = obnorix.Base.SBBufferUtils.sbConcatArrays(Tmp, Buffer);
TmpRef = new byte[][]{Tmp};
obnorix.Base.SBUtils.releaseArray(TmpRef);Tmp = TmpRef[0];
	}

	/**
	 * Extended data goes to the stderr buffer, or to stdout when redirection is on; either way the
	 * idle time restarts.
	 */
	protected final void handleSecChannelTunnelConnExtData(TObject Sender, byte[] Buffer)   {
		FSecChannelLastActivityMoment = (int) obnorix.Base.SBDateUtils.getTickCount();
byte[] Tmp = null;
byte[][] TmpRef;
if (!FSecChannelRedirectStdErr) {
  Tmp = FSecChannelStdErrData;
  FSecChannelStdErrData = obnorix.Base.SBBufferUtils.sbConcatArrays(Tmp, Buffer);
  TmpRef = new byte[][]{Tmp};
  obnorix.Base.SBUtils.releaseArray(TmpRef);Tmp = TmpRef[0];
} else {
  Tmp = FSecChannelStdOutData;
  FSecChannelStdOutData = obnorix.Base.SBBufferUtils.sbConcatArrays(Tmp, Buffer);
  TmpRef = new byte[][]{Tmp};
  obnorix.Base.SBUtils.releaseArray(TmpRef);Tmp = TmpRef[0];
}
	}

	/**
	 * Runs Command on a new command tunnel without a terminal and pumps the message loop until the
	 * channel closes or fails, or until a positive FCommandTimeout is exceeded by the time since
	 * the last received data. Between passes it sleeps 0 ms while idle time is at most 1000 ticks,
	 * 50 ms up to 4000 and 500 ms beyond, so 2500 idle ticks mean 50 ms. Collected stdout is
	 * returned and stderr stored in StdErr[0]; a recorded channel error then throws 120839. The
	 * tunnel is freed in every case.
	 */
	protected final byte[] internalExecuteCommand(String Command, byte[][] StdErr, boolean RedirectStdErr)   {
		byte[] result = null;
result = obnorix.Base.SBUtils.emptyArray();
StdErr[0] = obnorix.Base.SBUtils.emptyArray();
FSecChannelExitStatus = -1;
FSecChannelExitSignal = "";
FSecChannelExitMessage = "";
int tmpVar;
obnorix.SSHCommon.TElCommandSSHTunnel tun = null;
tun = new obnorix.SSHCommon.TElCommandSSHTunnel();
try {
  tun.setTunnelList(FTunnelList);
  tun.setRequestTerminal(false);
  tun.setCommand(Command);
  // FOnSecondaryChannelPrepared sees the configured tunnel before its events are bound and it is
  // opened.
  if (FOnSecondaryChannelPrepared.method.code != null) {
    FOnSecondaryChannelPrepared.invoke(this, tun);
  }

  tun.setOnOpen(new obnorix.SSHCommon.TTunnelEvent(this, "handleSecChannelTunnelOpen", new Class[]{TObject.class, obnorix.SSHCommon.TElSSHTunnelConnection.class}));
  tun.setOnClose(new obnorix.SSHCommon.TTunnelEvent(this, "handleSecChannelTunnelClose", new Class[]{TObject.class, obnorix.SSHCommon.TElSSHTunnelConnection.class}));
  tun.setOnError(new obnorix.SSHCommon.TTunnelErrorEvent(this, "handleSecChannelTunnelError", new Class[]{TObject.class, int.class, TObject.class}));
  // Flags and buffers are reset before open so this channel's events start from a clean state.
  FSecChannelActive = true;
  FSecChannelError = 0;
  FSecChannelRedirectStdErr = RedirectStdErr;
  FSecChannelStdOutData = obnorix.Base.SBUtils.emptyArray();
  FSecChannelStdErrData = obnorix.Base.SBUtils.emptyArray();
  tun.open(tun);
  FSecChannelLastActivityMoment = (int) obnorix.Base.SBDateUtils.getTickCount();
  while (FSecChannelActive) {
    if (!doMessageLoop(false)) {
      throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
    }

    // tick values are compared as unsigned numbers
    tmpVar = obnorix.Base.SBDateUtils.tickDiff(FSecChannelLastActivityMoment, (int) obnorix.Base.SBDateUtils.getTickCount());
    // With FCommandTimeout 10000, 10500 idle ticks end the wait; the output gathered so far is
    // still returned.
    if ((FCommandTimeout > 0) && (Integer.compareUnsigned(FCommandTimeout, tmpVar) < 0)) {
      break;
    }

    if (Integer.compareUnsigned(tmpVar, 4000) <= 0) {
      if (Integer.compareUnsigned(tmpVar, 1000) <= 0) {
        obnorix.Base.SBThreading.sleep(0);
      } else {
        obnorix.Base.SBThreading.sleep(50);
      }
    } else {
      obnorix.Base.SBThreading.sleep(500);
    }
  }

  result = FSecChannelStdOutData;
  StdErr[0] = FSecChannelStdErrData;
  if (FSecChannelError != 0) {
    throw new EElSimpleSFTPClientError(120839, "Command tunnel error %d", FSecChannelError);
  }

} finally {
  Object[] tunRef = {tun};
  obnorix.Base.SBUtils.freeAndNil(tunRef);
}
return result;
	}

	public final byte[] getNewLineConvention()   {
		byte[] result = null;

result = FSFTPClient.getNewLineConvention();
return result;
	}

	public final void setNewLineConvention(byte[] Value)   {
		FSFTPClient.setNewLineConvention(Value);
	}

	public final byte[] getLocalNewLineConvention()   {
		byte[] result = null;

result = FSFTPClient.getLocalNewLineConvention();
return result;
	}

	public final void setLocalNewLineConvention(byte[] Value)   {
		FSFTPClient.setLocalNewLineConvention(Value);
	}

	public final long getTotalBytesSent()   {
		long result = 0;

result = FClient.getTotalBytesSent();
return result;
	}

	public final long getTotalBytesReceived()   {
		long result = 0;

result = FClient.getTotalBytesReceived();
return result;
	}

	public final boolean getEarlyIdString()   {
		boolean result = false;

result = FClient.getEarlyIdString();
return result;
	}

	public final void setEarlyIdString(boolean value)   {
		FClient.setEarlyIdString(value);
	}

	/**
	 * Only with the internal socket: if data can be received without waiting, the SSH layer is
	 * told data is available.
	 */
	public final void processServerInitiatedData()   {
		if (FDoUseInternalSocket) {
  if (FSocket.canReceive(0)) {
    FClient.dataAvailable();
  }

}
	}

	public static void fpc_init_typed_consts_helper()   {
	}

	@Override
	protected boolean checkWaitBlockOnSend()   {
		boolean result = false;
result = true;
return result;
	}

	/**
	 * Every local file operation in this class goes through this choice.
	 */
	protected final obnorix.Base.TElCustomFileSystemAdapter currentFSAdapter()   {
		obnorix.Base.TElCustomFileSystemAdapter result = null;
result = FFileSystemAdapter;
if (result == null) {
  result = FDefaultFSAdapter;
}
return result;
	}

	public boolean getASCIIMode()   {
		boolean result = false;
result = FASCIIMode;
return result;
	}

	public boolean getAdjustFileTimes()   {
		boolean result = false;
result = FAdjustFileTimes;
return result;
	}

	@Override
	protected int getCheckWaitTimeForReceive()   {
		int result = 0;
result = -1;
return result;
	}

	@Override
	protected int getCheckWaitTimeForSend()   {
		int result = 0;
result = -1;
return result;
	}

	public boolean getCopyEmptyDirs()   {
		boolean result = false;
result = FCopyEmptyDirs;
return result;
	}

	public int getDefaultTransferBlock()   {
		int result = 0;
result = FDefaultTransferBlock;
return result;
	}

	public boolean getDeleteFailedDownloads()   {
		boolean result = false;
result = FDeleteFailedDownloads;
return result;
	}

	public obnorix.Base.TElCustomFileSystemAdapter getFileSystemAdapter()   {
		obnorix.Base.TElCustomFileSystemAdapter result = null;
result = FFileSystemAdapter;
return result;
	}

	public boolean getForceIndirectOpen()   {
		boolean result = false;
result = FForceIndirectOpen;
return result;
	}

	public long getKeepAlivePeriod()   {
		long result = 0;
result = FKeepAlive;
return result;
	}

	/**
	 * Returns a copy of the holder; changing it doesn't rebind the client.
	 */
	public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared()   {
		TSBSftpBlockTransferPreparedEvent result = null;
result = new TSBSftpBlockTransferPreparedEvent();
FOnBlockTransferPrepared.fpcDeepCopy(result);
return result;
	}

	public TSBSftpFileNameChangeNeededEvent getOnFileNameChangeNeeded()   {
		TSBSftpFileNameChangeNeededEvent result = null;
result = new TSBSftpFileNameChangeNeededEvent();
FOnFileNameChangeNeeded.fpcDeepCopy(result);
return result;
	}

	public TSBSftpFileOperationEvent getOnFileOperation()   {
		TSBSftpFileOperationEvent result = null;
result = new TSBSftpFileOperationEvent();
FOnFileOperation.fpcDeepCopy(result);
return result;
	}

	public TSBSftpFileOperationResultEvent getOnFileOperationResult()   {
		TSBSftpFileOperationResultEvent result = null;
result = new TSBSftpFileOperationResultEvent();
FOnFileOperationResult.fpcDeepCopy(result);
return result;
	}

	public TSBProgressEvent getOnProgress()   {
		TSBProgressEvent result = null;
result = new TSBProgressEvent();
FOnProgress.fpcDeepCopy(result);
return result;
	}

	public TSBSftpSecondaryChannelErrorEvent getOnSecondaryChannelError()   {
		TSBSftpSecondaryChannelErrorEvent result = null;
result = new TSBSftpSecondaryChannelErrorEvent();
FOnSecondaryChannelError.fpcDeepCopy(result);
return result;
	}

	public TSBSftpSecondaryChannelEvent getOnSecondaryChannelOpen()   {
		TSBSftpSecondaryChannelEvent result = null;
result = new TSBSftpSecondaryChannelEvent();
FOnSecondaryChannelOpen.fpcDeepCopy(result);
return result;
	}

	public TSBSftpSecondaryChannelEvent getOnSecondaryChannelPrepared()   {
		TSBSftpSecondaryChannelEvent result = null;
result = new TSBSftpSecondaryChannelEvent();
FOnSecondaryChannelPrepared.fpcDeepCopy(result);
return result;
	}

	public TSBSftpTunnelOpenFailedEvent getOnTunnelOpenFailed()   {
		TSBSftpTunnelOpenFailedEvent result = null;
result = new TSBSftpTunnelOpenFailedEvent();
FOnTunnelOpenFailed.fpcDeepCopy(result);
return result;
	}

	public boolean getPreserveExistingFileTimes()   {
		boolean result = false;
result = FPreserveExistingFileTimes;
return result;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public TSBSftpExtendedAttribute[] getSFTPExt()   {
		TSBSftpExtendedAttribute[] result = new TSBSftpExtendedAttribute[0];
result = FSFTPExt;
return result;
	}

	/**
	 * Returns the live list, so changes apply to the next indirect open.
	 */
	public obnorix.Base.TElStringList getSFTPServerExecutableLocations()   {
		obnorix.Base.TElStringList result = null;

result = FSFTPServerExecutableLocations;
return result;
	}

	public String getSecondaryChannelExitMessage()   {
		String result = "";

result = FSecChannelExitMessage;
return result;
	}

	public String getSecondaryChannelExitSignal()   {
		String result = "";

result = FSecChannelExitSignal;
return result;
	}

	public int getSecondaryChannelExitStatus()   {
		int result = 0;

result = FSecChannelExitStatus;
return result;
	}

	public final boolean getThreadSafe()   {
		return fGetThreadSafe();
	}

	public boolean getTreatZeroSizeAsUndefined()   {
		boolean result = false;
result = FTreatZeroSizeAsUndefined;
return result;
	}

	public boolean getUseTruncateFlagOnUpload()   {
		boolean result = false;
result = FUseTruncateFlagOnUpload;
return result;
	}

	/**
	 * Stores the resolved path that requestAbsolutePath and requestAbsolutePathEx return.
	 */
	protected final void handleAbsolutePath(TObject Sender, String AbsolutePath)   {
		FOpStrParams = AbsolutePath;
	}

	protected final void handleSecChannelTunnelConnClose(TObject Sender, TSSHCloseType Type)   {
		FSecChannelActive = false;
	}

	protected final void handleSecChannelTunnelConnError(TObject Sender, int ErrorCode)   {
		FSecChannelActive = false;
FSecChannelError = ErrorCode;
	}

	/**
	 * Clearing FOpened makes later open attempts wait for a fresh handleSftpOpen.
	 */
	protected final void handleSftpClose(TObject Sender)   {
		FOpened = false;
	}

	/**
	 * Ends the wait loops in open() and tryOpenSFTPConnectionIndirectly.
	 */
	protected final void handleSftpOpen(TObject Sender)   {
		FOpened = true;
	}

	public void setASCIIMode(boolean Value)   {
		FASCIIMode = Value;
	}

	public void setAdjustFileTimes(boolean Value)   {
		FAdjustFileTimes = Value;
	}

	public void setCopyEmptyDirs(boolean Value)   {
		FCopyEmptyDirs = Value;
	}

	public void setDefaultTransferBlock(int Value)   {
		FDefaultTransferBlock = Value;
	}

	public void setDeleteFailedDownloads(boolean Value)   {
		FDeleteFailedDownloads = Value;
	}

	/**
	 * null restores the default disk adapter through currentFSAdapter; an adapter set here is
	 * freed by Destroy.
	 */
	public final void setFileSystemAdapter(obnorix.Base.TElCustomFileSystemAdapter value)   {
		FFileSystemAdapter = value;
	}

	public void setForceIndirectOpen(boolean value)   {
		FForceIndirectOpen = value;
	}

	/**
	 * Goes through setKeepAliveTimeOut, which also starts or stops the timer.
	 */
	public final void setKeepAlivePeriod(long value)   {
		setKeepAliveTimeOut(value);
	}

	/**
	 * The caller's delegate is copied into the existing holder, so later changes to value don't
	 * affect the client.
	 */
	public void setOnBlockTransferPrepared(TSBSftpBlockTransferPreparedEvent value)   {
		value.fpcDeepCopy(FOnBlockTransferPrepared);
	}

	public void setOnFileNameChangeNeeded(TSBSftpFileNameChangeNeededEvent value)   {
		value.fpcDeepCopy(FOnFileNameChangeNeeded);
	}

	public void setOnFileOperation(TSBSftpFileOperationEvent value)   {
		value.fpcDeepCopy(FOnFileOperation);
	}

	public void setOnFileOperationResult(TSBSftpFileOperationResultEvent value)   {
		value.fpcDeepCopy(FOnFileOperationResult);
	}

	public void setOnProgress(TSBProgressEvent value)   {
		value.fpcDeepCopy(FOnProgress);
	}

	public void setOnSecondaryChannelError(TSBSftpSecondaryChannelErrorEvent value)   {
		value.fpcDeepCopy(FOnSecondaryChannelError);
	}

	public void setOnSecondaryChannelOpen(TSBSftpSecondaryChannelEvent value)   {
		value.fpcDeepCopy(FOnSecondaryChannelOpen);
	}

	public void setOnSecondaryChannelPrepared(TSBSftpSecondaryChannelEvent value)   {
		value.fpcDeepCopy(FOnSecondaryChannelPrepared);
	}

	public void setOnTunnelOpenFailed(TSBSftpTunnelOpenFailedEvent value)   {
		value.fpcDeepCopy(FOnTunnelOpenFailed);
	}

	public void setPreserveExistingFileTimes(boolean Value)   {
		FPreserveExistingFileTimes = Value;
	}

	public void setSFTPExt(TSBSftpExtendedAttribute[] value)   {
		FSFTPExt = value;
	}

	public final void setThreadSafe(boolean value)   {
		fSetThreadSafe(value);
	}

	public void setTreatZeroSizeAsUndefined(boolean Value)   {
		FTreatZeroSizeAsUndefined = Value;
	}

	public void setUseTruncateFlagOnUpload(boolean Value)   {
		FUseTruncateFlagOnUpload = Value;
	}

	/**
	 * Throws any Throwable without a checked declaration: the cast to T is erased at run time, so
	 * the original exception propagates unchanged, and the RuntimeException return type lets
	 * callers write throw rethrow$(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
