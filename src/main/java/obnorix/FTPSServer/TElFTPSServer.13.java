package obnorix.FTPSServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLServer.TElSSLServer;

public class TElFTPSServer extends TSBBaseObject {
  protected boolean FCurrentASCIIMode;
  protected boolean FListCompleted;
  protected boolean FListInProgress;
  protected boolean FTransferAborted;
  protected boolean FTransferDataFinished;
  protected long FTransferProgress;
  protected long FTransferSize;
  protected boolean FTransferSizeKnown;
  protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();
  protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();
  protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
  protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
  // data in/out spools
  protected byte[] FDataInSpool;
  protected int FDataInSpoolLen;
  protected byte[] FDataOutSpool;
  protected int FDataOutSpoolLen;
  protected int FDataInSSLSpoolLen;
  // transfer data spool
  protected byte[] FTransferSpool;
  protected int FTransferSpoolLen;
  // temporary transfer buffer, used to receive transfer data
  // from user before moving it to transfer spool.
  protected byte[] FTmpBuffer;
  protected byte[] FDataBlock;
  protected String FLastTransferCommand;
  protected boolean FDownloadInProgress;
  protected boolean FUploadInProgress;
  protected int FTransferBlockSize; // block size for downloads
  protected int FTransferListItems;
  protected TSBFTPSInternalConnectionStatus FDataChannelStatus; // data channel internal status
  protected TElSSLServer FDataSSLServer;
  protected int FMLSDFileAttributes;
  protected TElFTPSServerFileInfo FTemporaryFileInfo;

  /**
   * Moves transfer data between spools. For a download, data goes from the transfer spool to the
   * data out spool, converted to CRLF lines in ASCII mode. For an upload, bytes come from the data
   * in spool into the transfer spool as they are. lastChunk forces out any partial ASCII line.
   */
  protected final void processTransferData(boolean lastChunk) {
    int i;
    int k;
    int l;
    int m;
    int n;
    String[] s;

    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      s = new String[1];
      system.fpc_initialize_array_unicodestring(s, 0);
      s[0] = "";
      system.fpc_unicodestr_concat(s, "Last: ", SBUtils.sbBoolToStr(lastChunk));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", s[0]);
      s = new String[1];
      system.fpc_initialize_array_unicodestring(s, 0);
      s[0] = "";
      system.fpc_unicodestr_concat(s, "DownloadInProgress: ", SBUtils.sbBoolToStr(this.FDownloadInProgress));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", s[0]);
      s = new String[1];
      system.fpc_initialize_array_unicodestring(s, 0);
      s[0] = "";
      system.fpc_unicodestr_concat(s, "UploadInProgress: ", SBUtils.sbBoolToStr(this.FUploadInProgress));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", s[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "TransferSpool:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", this.FTransferSpool, 0, this.FTransferSpoolLen);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "FDataInSpool:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", this.FDataInSpool, 0, this.FDataInSpoolLen);
    }

    if (this.FDownloadInProgress && (this.FTransferSpoolLen > 0)) {
      if (!this.FCurrentASCIIMode) {
        // The block is grown only, never shrunk, so it can be longer than the data. l, not its
        // length, is the count of valid bytes.
        if (((this.FDataBlock != null) ? this.FDataBlock.length : 0) < this.FTransferSpoolLen) {
          this.FDataBlock = (byte[]) system.fpc_setlength_dynarr_generic(this.FDataBlock, new byte[this.FTransferSpoolLen], false, true);
        }
        l = this.FTransferSpoolLen;
        SBBufferUtils.sbMove(this.FTransferSpool, 0, this.FDataBlock, 0, l);
        this.FTransferProgress += this.FTransferSpoolLen;
        this.FTransferSpoolLen = 0;
      } else {
        // ASCII mode: every complete line is written out with a CRLF ending,
        // an unterminated tail stays in the spool until the last chunk
        k = 0;
        l = 0;
        for (i = 0; i <= this.FTransferSpoolLen - 1; i++) {
          if ((this.FTransferSpool[i] & 0xFF) == 10) {
            // Trailing CRs before the LF are dropped, so "x\r\r\n" and "x\n" both come out as
            // "x\r\n". The loop stops at k, so a bare "\n" line gives n=k-1 and copies no body.
            n = i - 1;
            while ((n >= k) && ((this.FTransferSpool[n] & 0xFF) == 13))
              n--;
            // Room for the line body from k to n, plus the CRLF, after the l bytes already built.
            // Example: l=0, k=0, a line "ab\r\n" has its LF at i=3, so n=1 after the CR is
            // stripped and m=0+1+3-0=4, giving "ab" and CR LF in bytes 0..3.
            m = l + n + 3 - k;
            if (((this.FDataBlock != null) ? this.FDataBlock.length : 0) < m) {
              // Growth is at least 16384 bytes past the current length, which keeps a long run of
              // short lines from resizing the block on every line.
              this.FDataBlock = (byte[]) system.fpc_setlength_dynarr_generic(this.FDataBlock, new byte[(int)SBUtils.max(m, ((this.FDataBlock != null) ? this.FDataBlock.length : 0) + 16384)], false, true);
            }
            // This is false for an empty line. Only the CRLF is then written.
            if (k <= n) {
              SBBufferUtils.sbMove(this.FTransferSpool, k, this.FDataBlock, l, n - k + 1);
            }
            this.FDataBlock[m - 2] = 13;
            this.FDataBlock[m - 1] = 10;
            l = m;
            k = i + 1;
          }
        }
        // k is the first byte after the last LF. The unterminated tail is moved to the front of
        // the spool and waits for more data. Progress counts input bytes consumed, not the
        // CRLF-expanded output.
        if (k > 0) {
          m = this.FTransferSpoolLen - k;
          if (m > 0) {
            SBBufferUtils.sbMove(this.FTransferSpool, k, this.FTransferSpool, 0, m);
          }
          this.FTransferSpoolLen = m;
          this.FTransferProgress += k;
        }
        // On the final chunk the unterminated tail is sent as it is, with no CRLF added.
        if (lastChunk || this.FTransferDataFinished) {
          m = this.FTransferSpoolLen;
          if (((this.FDataBlock != null) ? this.FDataBlock.length : 0) < m + l) {
            this.FDataBlock = (byte[]) system.fpc_setlength_dynarr_generic(this.FDataBlock, new byte[(int)SBUtils.max(l + m, ((this.FDataBlock != null) ? this.FDataBlock.length : 0) + 16384)], false, true);
          }
          SBBufferUtils.sbMove(this.FTransferSpool, 0, this.FDataBlock, l, m);
          this.FTransferProgress += this.FTransferSpoolLen;
          this.FTransferSpoolLen = 0;
          l += m;
        }
      }
      // Nothing complete to send yet, for example ASCII data with no LF so far. The data stays
      // spooled.
      if (l <= 0) return;
      // New output is appended after the bytes still waiting in the out spool, so their order is
      // kept.
      k = FDataOutSpoolLen;
      if (((FDataOutSpool != null) ? FDataOutSpool.length : 0) < FDataOutSpoolLen + l) {
        FDataOutSpool = (byte[]) system.fpc_setlength_dynarr_generic(FDataOutSpool, new byte[(int)SBUtils.max(l + FDataOutSpoolLen, ((FDataOutSpool != null) ? FDataOutSpool.length : 0) + 16384)], false, true);
      }
      FDataOutSpoolLen += l;
      SBBufferUtils.sbMove(FDataBlock, 0, FDataOutSpool, k, l);
    } else if (FUploadInProgress && (FDataInSpoolLen > 0)) {
      l = FTransferSpoolLen;
      if (((FTransferSpool != null) ? FTransferSpool.length : 0) < FTransferSpoolLen + FDataInSpoolLen) {
        FTransferSpool = (byte[]) system.fpc_setlength_dynarr_generic(FTransferSpool, new byte[FDataInSpoolLen + l], false, true);
      }
      FTransferSpoolLen += FDataInSpoolLen;
      SBBufferUtils.sbMove(FDataInSpool, 0, FTransferSpool, l, FDataInSpoolLen);
      FTransferProgress += FDataInSpoolLen;
      FDataInSpoolLen = 0;
    }
  }

  protected final void checkDataConnection() {
    TSBBoolean Handled;
    String[] s;

    Handled = new TSBBoolean();
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      s = new String[1];
      system.fpc_initialize_array_unicodestring(s, 0);
      s[0] = "";
      system.fpc_unicodestr_concat(s, "DataChannelStatus: ", SBStrUtils.intToStr(this.FDataChannelStatus.fpcOrdinal()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "CheckDataConnection", s[0]);
    }

    // Handled is reset before the status is checked, so doDataConnectionNeeded always gets it as
    // false.
    TSBBoolean.assign(false).fpcDeepCopy(Handled);
    if (FDataChannelStatus.fpcOrdinal() == 1) {
      doDataConnectionNeeded(Handled);
    }

    // This is not an else branch. If doDataConnectionNeeded moves the status to 2, the data is
    // pumped in this same call.
    if (FDataChannelStatus.fpcOrdinal() == 2) {
      receiveData();
      // The loop ends only when dataAvailable drains the SSL spool. If a call consumes nothing, it
      // spins.
      while (FDataInSSLSpoolLen > 0) {
        FDataSSLServer.dataAvailable();
      }
      sendData();
    }
  }

  /**
   * Flushes any held ASCII tail first. After that, the final progress value becomes the known
   * size.
   */
  public final void transferDataFinished() {
    processTransferData(true);
    FTransferSize = FTransferProgress;
    FTransferSizeKnown = true;
    FTransferDataFinished = true;
  }

  /**
   * Fills the transfer spool for the data channel. A listing pulls up to FTransferListItems
   * entries per call. Otherwise one block is requested from the handler, while the out spool holds
   * less than 8 blocks.
   */
  protected final void transferDataNeeded() {
    TSBBoolean Finished;
    TSBInteger i;
    int j;
    int count;
    TSBInteger k;
    byte[] LineBuf;
    String[] s;

    Finished = new TSBBoolean();
    i = new TSBInteger();
    k = new TSBInteger();
    if (FListInProgress && !FListCompleted) {
      count = FTransferListItems;
      if (count >= 1) {
        j = 0;
        do {
          j++;
          // The handler must set this to 0 to give an item. Any other value ends the listing.
          TSBInteger.assign(104448).fpcDeepCopy(i);
          FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
          FOnFileListItemRequest.invoke(this, FTemporaryFileInfo, i);
          if (!TSBInteger.equal(i, 0)) {
            FListCompleted = true;
            break;
          }
          // Only LIST, NLST and MLSD give a line. Any other command adds nothing for the item.
          if (SBStrUtils.compareStr(FLastTransferCommand, "LIST") == 0) {
            LineBuf = convertStringFromLocal(listLineForFile(FTemporaryFileInfo));
          } else if (SBStrUtils.compareStr(FLastTransferCommand, "NLST") == 0) {
            s = new String[1];
            system.fpc_initialize_array_unicodestring(s, 0);
            s[0] = "";
            system.fpc_unicodestr_concat(s, FTemporaryFileInfo.getName(), "\r\n");
            LineBuf = convertStringFromLocal(s[0]);
          } else if (SBStrUtils.compareStr(FLastTransferCommand, "MLSD") == 0) {
            LineBuf = convertStringFromLocal(mListLineForFile(FTemporaryFileInfo));
          } else {
            LineBuf = SBUtils.emptyArray();
          }
          if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] parts;
            s = new String[1];
            system.fpc_initialize_array_unicodestring(s, 0);
            s[0] = "";
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "Sending ";
            parts[1] = FLastTransferCommand;
            parts[2] = " reply:";
            system.fpc_unicodestr_concat_multi(s, parts);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "TransferDataNeeded", s[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "TransferDataNeeded", SBUtils.stringOfBytes(LineBuf));
          }
          if ((LineBuf != null ? LineBuf.length : 0) > 0) {
            TSBInteger.assign(FTransferSpoolLen).fpcDeepCopy(k);
            if (TSBInteger.lower(TSBInteger.assign((FTransferSpool != null) ? FTransferSpool.length : 0), TSBInteger.plus(k, (LineBuf != null ? LineBuf.length : 0)))) {
              FTransferSpool = (byte[]) system.fpc_setlength_dynarr_generic(FTransferSpool, new byte[TSBInteger.assign(TSBInteger.plus(k, (LineBuf != null ? LineBuf.length : 0)))], false, true);
            }
            FTransferSpoolLen = TSBInteger.assign(TSBInteger.plus(k, (LineBuf != null ? LineBuf.length : 0)));
            SBBufferUtils.sbMove(LineBuf, 0, FTransferSpool, TSBInteger.assign(k), (LineBuf != null ? LineBuf.length : 0));
          }
        } while (count > j);
      }
      // The listing is always spooled as lines ending in CRLF. The flag flushes the tail once the
      // handler reports the end.
      processTransferData(FListCompleted);
      if (FListCompleted) {
        FTransferSize = FTransferProgress;
        FTransferSizeKnown = true;
        FTransferDataFinished = true;
      }
    }

    if (!FListInProgress && !FTransferDataFinished) {
      // Backpressure: no more data is requested while 8 or more blocks are queued. For example, a
      // block size of 4096 means no request once 32768 bytes are waiting.
      if ((FTransferBlockSize << 3) > FDataOutSpoolLen) {
        TSBInteger.assign(FTransferBlockSize).fpcDeepCopy(k);
        if (TSBInteger.lower(TSBInteger.assign((FTmpBuffer != null) ? FTmpBuffer.length : 0), k)) {
          FTmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FTmpBuffer, new byte[TSBInteger.assign(k)], false, true);
        }
        // Finished is never passed to the handler, so here it stays false and lines 274-277 do not
        // run. The end of the data is marked through transferDataFinished instead.
        TSBBoolean.assign(false).fpcDeepCopy(Finished);
        // k goes in as the buffer capacity and comes back as the count of bytes the handler
        // actually filled.
        FOnTransferDataNeeded.invoke(this, FTmpBuffer, TSBInteger.assign(k), k);
        if (TSBInteger.greater(k, 0)) {
          j = TSBInteger.assign(TSBInteger.plus(FTransferSpoolLen, k));
          if (((FTransferSpool != null) ? FTransferSpool.length : 0) < j) {
            FTransferSpool = (byte[]) system.fpc_setlength_dynarr_generic(FTransferSpool, new byte[j], false, true);
          }
          FTransferSpoolLen = j;
          SBBufferUtils.sbMove(FTmpBuffer, 0, FTransferSpool, TSBInteger.assign(TSBInteger.minus(j, k)), TSBInteger.assign(k));
        }
        processTransferData(TSBBoolean.assign(Finished));
        if (TSBBoolean.assign(Finished)) {
          FTransferSize = FTransferProgress;
          FTransferSizeKnown = true;
          FTransferDataFinished = true;
        }
      }
    }

    // The progress handler sets the flag to abort. This only sets FTransferAborted and does not
    // stop anything here.
    if (this.FOnTransferProgress.method.code != null) {
      TSBBoolean.assign(false).fpcDeepCopy(Finished);
      this.FOnTransferProgress.invoke(this, FTransferProgress, FTransferSize, Finished);
      if (TSBBoolean.assign(Finished)) {
        FTransferAborted = true;
      }
    }
  }

  /**
   * Delivers received upload data to the handler. Statuses 4 and 5 count as the end of the data,
   * so the last chunk is flushed first.
   */
  protected final void transferDataAvailable() {
    TSBBoolean Finished;
    int i;

    Finished = new TSBBoolean();
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] s;
      s = new String[1];
      system.fpc_initialize_array_unicodestring(s, 0);
      s[0] = "";
      system.fpc_unicodestr_concat(s, "DataChannelStatus: ", SBStrUtils.intToStr(this.FDataChannelStatus.fpcOrdinal()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "TransferDataAvailable", s[0]);
    }

    TSBBoolean.assign(FDataChannelStatus.fpcOrdinal() == 5).fpcDeepCopy(Finished);
    TSBBoolean.assign(TSBBoolean.or(Finished, FDataChannelStatus.fpcOrdinal() == 4)).fpcDeepCopy(Finished);
    processTransferData(TSBBoolean.assign(Finished));
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "TransferDataAvailable", "TransferSpool: ");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "TransferDataAvailable", this.FTransferSpool, 0, this.FTransferSpoolLen);
    }

    if (FTransferSpoolLen > 0) {
      i = FTransferSpoolLen;
      // The handler gets a copy of the valid bytes only. The spool is then emptied and reused for
      // the next data.
      FOnTransferDataAvailable.invoke(this, SBBufferUtils.cloneArray(FTransferSpool, 0, i));
      FTransferSpoolLen = 0;
    }

    if (TSBBoolean.assign(Finished)) {
      FTransferSize = FTransferProgress;
      FTransferSizeKnown = true;
      // This is always true after the drain above, so finishing also marks the data done.
      if (FTransferSpoolLen == 0) {
        FTransferDataFinished = true;
      }
    }

    if (this.FOnTransferProgress.method.code != null) {
      TSBBoolean.assign(false).fpcDeepCopy(Finished);
      this.FOnTransferProgress.invoke(this, FTransferProgress, FTransferSize, Finished);
      if (TSBBoolean.assign(Finished)) {
        FTransferAborted = true;
      }
    }
  }

}
