package obnorix.SFTPClient;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.ManualResetEvent;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileOperationEventParams;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SFTPCommon.TSBSftpFileOperationEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationResultEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import obnorix.SSHClient.TElSSHBaseClient;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;

public class TElSimpleSFTPClient extends TElSSHBaseClient {
  protected long FCurrUploadDelta;
  protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
  protected TElSharedResource FSR;
  protected TElSftpClient FSFTPClient;
  protected boolean FSecChannelActive;
  protected int FSecChannelError;
  protected String FSecChannelExitMessage;
  protected String FSecChannelExitSignal;
  protected int FSecChannelExitStatus;

  protected final void handleSecChannelTunnelError(TObject sender, int error, TObject tunnel) {
    if (FOnSecondaryChannelError.method.code != null) {
      FOnSecondaryChannelError.invoke(this, (TElCustomSSHTunnel) tunnel, error);
    }
    // The channel is marked inactive after the handler runs, so the handler still sees it as
    // active.
    FSecChannelActive = false;
    FSecChannelError = error;
  }

  protected final void waitKeepAliveComplete() {
    // This blocks until the keep-alive event is signalled.
    FKeepInProgressEvent.waitOne();
  }

  protected final void doFileOperation(TSBSftpFileOperation operation, String sourcePath,
      String destPath, TSBBoolean skip, TSBBoolean cancel) {
    TElFileOperationEventParams params = new TElFileOperationEventParams();
    if (this.FOnFileOperation.method.code != null) {
      this.FOnFileOperation.invoke(this, operation, sourcePath, destPath, params);

      // The handler's Skip and Cancel answers are copied into the caller's flags. With no handler
      // set, the flags are left as the caller passed them.
      TSBBoolean.assign(params.Skip).fpcDeepCopy(skip);
      TSBBoolean.assign(params.Cancel).fpcDeepCopy(cancel);
    }
  }

  protected final void doFileOperationResult(TSBSftpFileOperation operation, String sourcePath,
      String destPath, int resultCode, String resultMessage, TSBBoolean skip) {
    if (this.FOnFileOperationResult.method.code != null) {
      this.FOnFileOperationResult.invoke(this, operation, sourcePath, destPath, resultCode,
          resultMessage, skip);
    }
  }

  protected final void doProgress(long current, long total, TSBBoolean cancel) {
    if (this.FOnProgress.method.code != null) {
      this.FOnProgress.invoke(this, current, total, cancel);
    }
  }

  protected boolean FWriteOpInProgress;

  protected TSBSftpFileOperationEvent FOnFileOperation = new TSBSftpFileOperationEvent();

  protected TSBSftpFileOperationResultEvent FOnFileOperationResult = new
      TSBSftpFileOperationResultEvent();

  protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen
      = new TSBSftpSecondaryChannelEvent();

  protected ManualResetEvent FKeepInProgressEvent;

  protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError
      = new TSBSftpSecondaryChannelErrorEvent();

  protected int FDefaultTransferBlock;

  public final byte[] executeSSHCommand(String command) {
    // The command output is thrown away. A PTY is always requested in this overload.
    byte[][] outData = new byte[][] {new byte[0]};
    byte[] result = internalExecuteCommand(command, outData, true);
    SBUtils.releaseArray(outData);
    return result;
  }

  public final byte[] executeSSHCommand(String command, byte[][] commandOutput) {
    // The caller's array is filled in with the output, and no PTY is requested.
    byte[][] outData = new byte[][] {commandOutput[0]};
    byte[] result = internalExecuteCommand(command, outData, false);
    commandOutput[0] = outData[0];
    return result;
  }

  protected final void handleSecChannelTunnelOpen(TObject sender,
      TElSSHTunnelConnection connection) throws ClassNotFoundException {
    if (FOnSecondaryChannelOpen.method.code != null) {
      FOnSecondaryChannelOpen.invoke(this, connection.getTunnel());
    }
    // Data, extended data, error and close handlers are attached to each new tunnel connection
    // after the open event has fired. They are looked up by method name and parameter types.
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

  public final byte[] executeSSHCommand(String command, boolean requestPty) {
    byte[][] outData = new byte[][] {new byte[0]};
    byte[] result = internalExecuteCommand(command, outData, requestPty);
    SBUtils.releaseArray(outData);
    return result;
  }

  public final void write(byte[] handle, long offset, byte[] src) {
    byte[] data = new byte[0];

    int chunkSize = FDefaultTransferBlock;
    // A block size of zero means none was set, and the size from getRealUploadBlockSize is used
    // instead.
    if (chunkSize == 0) {
      chunkSize = getRealUploadBlockSize();
    }

    // FCurrUploadDelta starts at zero for each call and grows only after a chunk has been written
    // in full, so it counts the bytes the server has accepted so far.
    FCurrUploadDelta = 0;
    // A null src is treated as empty. The loop does not run and nothing is sent.
    int fullDataSize = src != null ? src.length : 0;
    int dataWritten = 0;
    // Each chunk goes to the server as its own writeSync at an offset that grows by the chunk
    // length. For example, 10000 bytes with a 4096-byte block gives writes of 4096, 4096 and 1808
    // bytes at offsets 0, 4096 and 8192.
    try {
      while (fullDataSize > dataWritten) {
        // The last chunk is cut to the bytes still left, so the final write never runs past the
        // end of src.
        int currChunkSize = (int) SBUtils.min((long) chunkSize, fullDataSize - dataWritten);
        data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[currChunkSize], false,
            true);
        SBBufferUtils.sbMove(src, dataWritten, data, 0, currChunkSize);
        // Every write holds the shared resource for writing and always gives it back in the
        // finally block. If writeSync throws, the loop stops, but other users of FSR are not
        // locked out.
        FSR.waitToWrite();
        try {
          FWriteOpInProgress = true;
          // The tick of the last operation is refreshed before each chunk, so a long upload counts
          // as activity and not as idle time.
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
      // The scratch chunk buffer is released on both the normal and the exception path.
      SBUtils.releaseArray(new byte[][] {data});
    }
  }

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
        // The exception that was swallowed is logged only when a dumper exists and its level is
        // not the lowest ordinal.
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

  public final void setSftpBufferSize(int value) {
    // The buffer size changes only while the client is inactive, and only for a positive value.
    if (FSFTPClient.getSftpBufferSize() != value && !getActive() && value > 0) {
      FSFTPClient.setSftpBufferSize(value);
    }
  }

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
        // Here the remaining count goes down to zero, and the bytes are read from src starting at
        // srcOffset. A count of zero or less sends nothing.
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

  public final boolean dirExists(String dirPath) {
    boolean result = false;
    // A trailing slash is removed before the lookup, so "dir/" is checked as "dir". The root "/"
    // is kept as it is, because cutting it would leave an empty path.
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
      // This is reached only when requestAttributes did not throw. The attributes object has
      // already been freed at this point.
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

  protected final void handleSecChannelTunnelClose(TObject sender,
      TElSSHTunnelConnection connection) {
    FSecChannelActive = false;
    // The exit status, signal and message are saved when the channel closes so they can be read
    // after it is gone.
    FSecChannelExitStatus = connection.getExitStatus();
    FSecChannelExitSignal = connection.getExitSignal();
    FSecChannelExitMessage = connection.getExitMessage();
  }

  protected final boolean handleSftpMessageLoop() {
    return doMessageLoop(false);
  }

  public final void setPipelineLength(int value) {
    // A value of zero or less is ignored.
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
      // Only "no such file" gives false here. Unlike dirExists, code 10 is thrown to the caller.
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

  public final TSBOperationErrorHandling getOperationErrorHandling() {
    return FSFTPClient.getOperationErrorHandling();
  }

  public final void setOperationErrorHandling(TSBOperationErrorHandling handling) {
    FSFTPClient.setOperationErrorHandling(handling);
  }

  public final void finalizeTextWrite(byte[] handle) {
    FSFTPClient.finalizeTextWriteSync(handle);
  }

}
