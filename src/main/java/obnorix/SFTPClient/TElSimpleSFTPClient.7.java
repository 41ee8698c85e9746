package obnorix.SFTPClient;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TSBSftpTransferDirection;
import obnorix.SSHClient.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient
{
  protected TElStream FDownloadStream;
  protected long FCurrDownloadOffset;
  protected long FTotalDownloadSize;
  protected TElSftpClient FSFTPClient;
  protected boolean FDownloading;
  protected boolean FASCIIMode;
  protected TElSharedResource FSR;
  protected int FDefaultTransferBlock;  protected boolean FTreatZeroSizeAsUndefined;
  protected TElSftpOperation FCurOp;

  public final void downloadStream(String remoteFile, TElStream downloadStream, boolean resume)
  {
    try
    {
      TSBBoolean cancel = new TSBBoolean();
      long offset = 0;
      byte[] handle = SBUtils.emptyArray();
      // Without resume this delegates to the mode-based overload with overwrite and no start
      // position.
      if (!resume)
        downloadStream(
          remoteFile,
          downloadStream, TSBFileTransferMode.ftmOverwrite, -1);
      else {
        // The resume path never queries the remote size, so progress always reports an unknown
        // total and reading starts at offset 0.
        FTotalDownloadSize = -1;
        FErrorCode = 0;
        int openFlags = 0;
        if (!(FASCIIMode))
          openFlags = 0;
        else
          openFlags = 64;
        handle = openFile(
          remoteFile,
          1 | openFlags, null);
        int oldPipeline = getPipelineLength();
        boolean oldAuto = getAutoAdjustTransferBlock();
        // Reads here advance one reply at a time, so only one request is kept in flight and the
        // block size stays fixed; both settings are restored in finally.
        setPipelineLength(1);
        setAutoAdjustTransferBlock(false);
        try
        {
          FDownloading = true;
          FDownloadStream = downloadStream;
          FCurrDownloadOffset = 0;
          if ((handle != null ? handle.length : 0) != 0)
          {
            // Progress is reported once before the first read; a cancel raised by the handler
            // aborts before any data is requested.
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            doProgress(FTotalDownloadSize, 0, cancel);
            if (TSBBoolean.assign(cancel))
              throw new EElOperationCancelledError("Synchronous operation has been cancelled");
            FCurOp = TElSftpOperation.soRead;
            // ASCII resume: size starts at -1, so the min against the block size yields -1 as the
            // read length; the loop ends when readSync returns zero.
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
                // Every readSync is made while holding the shared resource for writing and is
                // released in finally even if the read throws.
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
                // In ASCII mode the offset advances by the count reported by the client, not by
                // the readSync return value.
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
                // In binary mode readSync's return value is taken as the number of bytes read, and
                // zero means end of file.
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
          // The handle is closed only while the session is active and, with the internal socket,
          // only in state 4, so cleanup after a dropped connection does not issue a request.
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
          // The size counts only if the size attribute came back, and a reported zero is taken as
          // unknown when FTreatZeroSizeAsUndefined is set.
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
        // Failures while fetching attributes are swallowed unless the default handler asks for a
        // rethrow; the download then continues with an unknown size.
        if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
          throw e;
      }
      // -1 marks the total size as unknown for progress reporting.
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
      // Resume seeks to a byte offset in the local stream, which cannot match the remote file once
      // ASCII line-ending conversion changes byte counts, so this pairing is refused before
      // anything is opened.
      if ((mode.fpcOrdinal() == 3) && (openFlags != 0))
        throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");
      boolean noDownload = false;
      switch (mode.fpcOrdinal())
      {
        case 3: // resume
          if (startPos == -1)
            size = SBStreams.streamSize(downloadStream);
          else
            size = startPos;
          // The resume offset may not lie past the end of the local stream; the error carries the
          // offset truncated to int.
          if (downloadStream.getLength() < size)
            throw new EElSimpleSFTPClientError(120833,
              "Resume offset %d is too large",
              (int) size);
          if (startPos == -1)
            downloadStream.seek(0, TSBSeekOrigin.soFromEnd);
          else
            downloadStream.seek(startPos, TSBSeekOrigin.soFromBeginning);
          // When the local stream already holds at least as many bytes as the remote file reports,
          // the file is never opened and nothing is transferred; an unknown remote size always
          // forces a download.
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
        // Pipelining and block auto-adjustment are switched off only for ASCII or unknown-size
        // reads, which advance by what each reply returns; the finally block restores them under
        // the same condition, so oldPipeline is a placeholder otherwise.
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
              // Known-size path: the loop stops on the byte count taken from the remote
              // attributes, not on the read result, and advances by the requested amount rather
              // than the bytes actually returned.
              while (true)
              {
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
    downloadStream(
      remoteFile,
      downloadStream, mode, -1);
  }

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
   * Upload block size is pipeline length times the per-request maximum, capped at 262144 bytes,
   * then reduced by SB_SFTP_BLOCK_REDUCER when it is larger than that value. For example, 4
   * requests of 32768 bytes give 131072 before the reduction.
   */
  protected final int getRealUploadBlockSize()
  {
    int retval = 0;
    TSBInteger pipeline = new TSBInteger();
    TSBInteger maxP = new TSBInteger();
    // Starting values passed in are 0 and 1; getEffectiveBlockSize may overwrite both.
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

}
