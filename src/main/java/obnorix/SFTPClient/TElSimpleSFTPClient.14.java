package obnorix.SFTPClient;

import org.freepascal.rtl.TObject;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationResultEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import obnorix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSHCommon.TSSHCloseType;

public class TElSimpleSFTPClient extends obnorix.SSHClient.TElSSHBaseClient  
{
	
	/**
	 * Appends incoming stdout bytes and counts as activity for the command timeout in
	 * internalExecuteCommand.
	 */
	protected final void handleSecChannelTunnelConnData(TObject Sender, byte[] Buffer)   {
		// The tick count is cast to int; wraparound is handled by tickDiff and the unsigned
		// comparisons in the wait loop.
		FSecChannelLastActivityMoment = (int) obnorix.Base.SBDateUtils.getTickCount();
byte[] Tmp = null;
byte[][] TmpRef;
Tmp = FSecChannelStdOutData;
// Concatenation makes a new array, so the old buffer is released only after the field points to
// the new one.
FSecChannelStdOutData = obnorix.Base.SBBufferUtils.sbConcatArrays(Tmp, Buffer);
TmpRef = new byte[][]{Tmp};
obnorix.Base.SBUtils.releaseArray(TmpRef);Tmp = TmpRef[0];
	}
	
	/**
	 * Stderr bytes go to their own buffer, or are appended to stdout in arrival order when
	 * redirection is on.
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
	 * Runs Command on a separate command tunnel and blocks until it closes, fails, idles out or
	 * the message loop stops. It returns stdout and puts stderr in StdErr[0]; with RedirectStdErr,
	 * stderr is appended to stdout instead.
	 */
	protected final byte[] internalExecuteCommand(String Command, byte[][] StdErr, boolean RedirectStdErr)   {
		byte[] result = null;
result = obnorix.Base.SBUtils.emptyArray();
StdErr[0] = obnorix.Base.SBUtils.emptyArray();
// Reset here so the exit fields never report a previous command; -1 remains if no exit status is
// received.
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
  // Fires before the open handlers are set and before the tunnel opens, so a listener can still
  // adjust the tunnel.
  if (FOnSecondaryChannelPrepared.method.code != null) {
    FOnSecondaryChannelPrepared.invoke(this, tun);
  }

  tun.setOnOpen(new obnorix.SSHCommon.TTunnelEvent(this, "handleSecChannelTunnelOpen", new Class[]{TObject.class, obnorix.SSHCommon.TElSSHTunnelConnection.class}));
  tun.setOnClose(new obnorix.SSHCommon.TTunnelEvent(this, "handleSecChannelTunnelClose", new Class[]{TObject.class, obnorix.SSHCommon.TElSSHTunnelConnection.class}));
  tun.setOnError(new obnorix.SSHCommon.TTunnelErrorEvent(this, "handleSecChannelTunnelError", new Class[]{TObject.class, int.class, TObject.class}));
  // State is set up just before open(), because the handlers may run as soon as the tunnel opens.
  FSecChannelActive = true;
  FSecChannelError = 0;
  FSecChannelRedirectStdErr = RedirectStdErr;
  FSecChannelStdOutData = obnorix.Base.SBUtils.emptyArray();
  FSecChannelStdErrData = obnorix.Base.SBUtils.emptyArray();
  tun.open(tun);
  FSecChannelLastActivityMoment = (int) obnorix.Base.SBDateUtils.getTickCount();
  // Polls until a close or error handler clears FSecChannelActive; each data handler refreshes
  // FSecChannelLastActivityMoment, so the timeout counts idle time, not total run time.
  while (FSecChannelActive) {
    if (!doMessageLoop(false)) {
      // A false result from doMessageLoop ends the command with an error instead of waiting for a
      // timeout.
      throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
    }

    // tick values are compared as unsigned numbers
    tmpVar = obnorix.Base.SBDateUtils.tickDiff(FSecChannelLastActivityMoment, (int) obnorix.Base.SBDateUtils.getTickCount());
    // A zero FCommandTimeout waits without limit. When the idle time passes the timeout the loop
    // just stops, and the output gathered so far is returned with no error raised.
    if ((FCommandTimeout > 0) && (Integer.compareUnsigned(FCommandTimeout, tmpVar) < 0)) {
      break;
    }

    // The poll delay grows with idle time: no pause up to 1000 ticks, 50 up to 4000, then 500.
    // Active commands get quick turnaround, and quiet ones cost little CPU.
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

  // Both outputs are stored before the error check, so on a tunnel error the caller's StdErr[0]
  // still holds what arrived before the exception.
  result = FSecChannelStdOutData;
  StdErr[0] = FSecChannelStdErrData;
  if (FSecChannelError != 0) {
    throw new EElSimpleSFTPClientError(120839, "Command tunnel error %d", FSecChannelError);
  }

} finally {
  // The tunnel is freed on every path, including both exceptions above.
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
	 * Acts only with the internal socket. canReceive(0) checks without blocking, so this returns
	 * at once when nothing is pending.
	 */
	public final void processServerInitiatedData()   {
		if (FDoUseInternalSocket) {
  if (FSocket.canReceive(0)) {
    FClient.dataAvailable();
  }

}
	}
	
	protected obnorix.Base.TElCustomFileSystemAdapter FFileSystemAdapter;
	
	protected obnorix.Base.TElCustomFileSystemAdapter FDefaultFSAdapter;
	
	protected boolean FASCIIMode;
	
	protected long FKeepAlive;
	
	protected boolean FAdjustFileTimes;
	
	protected boolean FPreserveExistingFileTimes;
	
	protected int FDefaultTransferBlock;
	
	protected boolean FUseTruncateFlagOnUpload;
	
	protected boolean FTreatZeroSizeAsUndefined;
	
	protected obnorix.Base.TElStringList FSFTPServerExecutableLocations;
	
	protected boolean FCopyEmptyDirs;
	
	protected boolean FForceIndirectOpen;
	
	protected String FOpStrParams;
	
	protected boolean FDeleteFailedDownloads;
	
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
	
	protected boolean FSecChannelActive;
	
	protected String FSecChannelExitSignal;
	
	protected int FSecChannelExitStatus;
	
	protected String FSecChannelExitMessage;
	
	protected boolean FSecChannelRedirectStdErr;
	
	protected byte[] FSecChannelStdOutData;
	
	protected byte[] FSecChannelStdErrData;
	
	protected int FSecChannelError;
	
	protected int FSecChannelLastActivityMoment;
	
	protected TElSftpClient FSFTPClient;
	
	protected TSBSftpExtendedAttribute[] FSFTPExt;
	
	public static void fpc_init_typed_consts_helper()   {
	}
	
	/**
	 * Always true for this client.
	 */
	@Override
	protected boolean checkWaitBlockOnSend()   {
		boolean result = false;
result = true;
return result;
	}
	
	/**
	 * A file system adapter set by the user takes precedence; otherwise the default adapter is
	 * used.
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
	 * Event getters return a copy, so changing the returned object leaves the stored handler
	 * unchanged.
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
	 * Keeps the path from the last absolute-path reply in FOpStrParams.
	 */
	protected final void handleAbsolutePath(TObject Sender, String AbsolutePath)   {
		FOpStrParams = AbsolutePath;
	}
	
	/**
	 * Ends the wait loop in internalExecuteCommand normally.
	 */
	protected final void handleSecChannelTunnelConnClose(TObject Sender, TSSHCloseType Type)   {
		FSecChannelActive = false;
	}
	
	/**
	 * Clearing the active flag ends the wait loop in internalExecuteCommand; the nonzero code then
	 * makes it throw.
	 */
	protected final void handleSecChannelTunnelConnError(TObject Sender, int ErrorCode)   {
		FSecChannelActive = false;
FSecChannelError = ErrorCode;
	}
	
	protected final void handleSftpClose(TObject Sender)   {
		FOpened = false;
	}
	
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
	
	public final void setFileSystemAdapter(obnorix.Base.TElCustomFileSystemAdapter value)   {
		FFileSystemAdapter = value;
	}
	
	public void setForceIndirectOpen(boolean value)   {
		FForceIndirectOpen = value;
	}
	
	public final void setKeepAlivePeriod(long value)   {
		setKeepAliveTimeOut(value);
	}
	
	/**
	 * The handler is copied into the field, so later changes to value do not affect this client.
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
	
	/**
	 * Stores the array reference as given, so later changes to it by the caller are seen here.
	 */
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
	
	
}
