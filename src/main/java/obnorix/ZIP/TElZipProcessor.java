/*
 * Parses a ZIP archive from a TElStream one step at a time. process resets state, binds the read
 * event to onStreamRead and runs one step, and each later dataAvailable call advances one more
 * until FProcessed is set. In central-directory mode it scans the stream tail for the
 * end-of-central-directory record and follows it, or the Zip64 locator and record, to the central
 * directory, then loads each central file header. Without it, it walks local headers, file data
 * and data descriptors from the stream's current position. Signatures come through readUInt32 and
 * FInputSpool, record bodies through entity objects sharing FOnRead, and results leave through
 * optional event handlers.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBSeekOrigin;

/**
 * All parse progress lives in the fields below, so an instance parses one archive per process
 * call, and process resets the per-run fields before the first step.
 */
public class TElZipProcessor extends TObject
{
  /**
   * Read event that readUInt32, readDataToSpool and every record loaded here pull bytes through.
   * process points it at onStreamRead, and the Zip64 path swaps in onCentralDirectoryRead for a
   * compressed or encrypted directory.
   */
  protected TSBZipReadEvent FOnRead;
  /**
   * Holds the stream read event while onCentralDirectoryRead is installed. onCentralDirectoryRead
   * fetches raw directory bytes through it, and it is copied back into FOnRead once all central
   * headers are loaded.
   */
  protected TSBZipReadEvent FOriginalOnRead;
  /**
   * Receives a copy of the read event chosen by process and processLocalHeader.
   */
  protected TSBZipReadEvent FExternalReadEvent;
  /**
   * Optional notification handlers; each do* method fires one only when its method code is set.
   */
  protected TSBZipLocalFileHeaderLoadedEvent FOnLocalFileHeaderLoaded;
  protected TSBZipCentralFileHeaderLoadedEvent FOnCentralFileHeaderLoaded;
  protected TSBZipDataDescriptorLoadedEvent FOnDataDescriptorLoaded;
  protected TSBZipFileDataEvent FOnFileData;
  protected TNotifyEvent FOnFileHeadersLoaded;
  protected TNotifyEvent FOnCentralDirectoryFound;
  protected TNotifyEvent FOnCentralDirectoryProcessed;
  /**
   * Turns raw central-directory bytes into readable ones. onCentralDirectoryRead throws if it is
   * unset, so it must be assigned before a compressed or encrypted Zip64 directory is read.
   */
  protected TSBZipCentralDirectoryProcessEvent FOnProcessCentralDirectory;
  /**
   * Consulted by doArchiveError; a handler that clears Done makes the caller throw instead of
   * falling back to the backward scan.
   */
  protected TSBZipArchiveErrorEvent FOnArchiveError;

  /**
   * Source stream; Destroy only drops this reference.
   */
  protected TElStream FInputStream;
  /**
   * process throws whenever this is true.
   */
  protected boolean FOnePass;
  protected boolean FAsyncMode;

  /**
   * True makes the tail search for the end-of-central-directory record the first state; false
   * starts at a local file header. Defaults to true.
   */
  protected boolean FUseCentralDirectory;
  /**
   * Set once an end-of-central-directory record is loaded from the tail, and cleared when the
   * backward scan finds no central header.
   */
  protected boolean FCentralDirectoryAvailable;
  /**
   * Bytes read but not yet consumed. readUInt32 decodes the first four and empties it, while the
   * tail search and the backward scan keep the stream's trailing bytes here in file order.
   */
  protected byte[] FInputSpool;
  /**
   * Next byte of FInputSpool that onSpoolRead hands out while the end-of-central-directory record
   * is parsed from the spool.
   */
  protected int FInputSpoolPosition;
  /**
   * One of the SBZipEntities ZIP_STATE_ constants; dataAvailable dispatches on it.
   */
  protected int FProcessingState;
  /**
   * Bytes at the end of FInputSpool already scanned for the end-of-central-directory signature, so
   * a larger tail read rescans only the new bytes plus three bytes of overlap.
   */
  protected int FProcessedTailData;
  /**
   * Bytes at the end of the stream already scanned and discarded by the backward central-header
   * scan.
   */
  protected int FDroppedTailData;
  /**
   * The first value is the distance from the stream end to the earliest central file header
   * signature found, -1 before any; it is turned into an absolute offset when the scan ends. The
   * second counts the signatures seen.
   */
  protected long FLastCentralHeaderPosition, FCentralDirectoryEntriesFound;
  protected TElZipEndOfCentralDirectory FEndOfCentralDir;
  protected TElZip64EndOfCentralDirectory FZip64EndOfCentralDir;
  protected TElZipArchiveExtraData FArchiveExtraData;
  protected TElZipLocalFileHeader FCurrentLocalHeader;
  protected TElZipCentralFileHeader FCurrentCentralHeader;
  protected TElZipEntity FCurrentEntity;
  /**
   * Central file headers fully loaded so far; the directory is complete when this equals
   * getCentralDirectoryEntriesCount.
   */
  protected long FFileEntriesFound;
  /**
   * Signature of the record being loaded. While FSignatureRead is true, the next step keeps
   * feeding that same record instead of reading a new signature.
   */
  protected int FCurrentEntitySignature;
  protected boolean FSignatureRead;

  /**
   * True after a read that asked for bytes got none. readUInt32 throws on it when fewer than four
   * bytes are buffered.
   */
  protected boolean FEndOfData;
  /**
   * True when the end record was rebuilt by the backward scan. Its directory size is then a
   * placeholder 0, so the end-position check after the last header is skipped.
   */
  protected boolean FNoCentralDirectorySize;
  /**
   * Set when parsing is finished; dataAvailable then returns immediately.
   */
  protected boolean FProcessed;
  /**
   * Selects whether the entry count, offset and size getters read the Zip64 record or the classic
   * one.
   */
  protected boolean FZip64Format;

  /**
   * Output of FOnProcessCentralDirectory not yet handed to a reader.
   */
  protected byte[] FCentralDirSpool;
  /**
   * Raw central-directory bytes consumed so far. It is compared with the Zip64 record's compressed
   * size to know when the raw input is exhausted.
   */
  protected long FProcessedCentralDirData;

  protected TElZipCentralDirectorySignature FCentralDirectorySignature;

  /**
   * Read event bound to FInputStream. It copies up to Count bytes into Buffer[0] at Offset and
   * reports the count through ReadBytes[0], the one-element array serving as an out parameter.
   */
  protected final void onStreamRead(TObject Sender, TObject Context, byte[][] Buffer, int Offset, int Count, int[] ReadBytes, TSBBoolean EOF)
  {
    if (FInputStream != null)
    {
      // Clamp to the stream's remaining bytes: with 10 bytes left and Count 100, only 10 are
      // requested.
      if (Count > SBStreams.streamBytesRemaining(FInputStream))
        Count = (int) SBStreams.streamBytesRemaining(FInputStream);
      TSBBoolean.assign(false).fpcDeepCopy(EOF);

      // When nothing is left, or nothing is asked for, the result is zero bytes with no read, and
      // EOF stays false.
      if (Count <= 0)
        ReadBytes[0] = 0;
      else
      {
        ReadBytes[0] = readFromStream(Buffer, Offset, Count);
        // A zero-byte answer to a non-empty request is the only read that reports EOF.
        if (ReadBytes[0] == 0)
          TSBBoolean.assign(true).fpcDeepCopy(EOF);
      }
    }
    else
    {
      // Without a stream, every request ends at once with EOF.
      ReadBytes[0] = 0;
      TSBBoolean.assign(true).fpcDeepCopy(EOF);
    }
  }

  /**
   * Read event used for a compressed or encrypted Zip64 central directory. It pulls raw bytes
   * through FOriginalOnRead, passes them to FOnProcessCentralDirectory, buffers the output in
   * FCentralDirSpool and serves readers from that buffer, so the central header parser sees only
   * processed bytes.
   */
  protected final void onCentralDirectoryRead(TObject Sender, TObject Context, byte[][] Buffer, int Offset, int Count, int[] ReadBytes, TSBBoolean EOF)
  {
    TSBBoolean EOF1 = new TSBBoolean();
    byte[] Data = new byte[0];
    int ReadBytes1 = 0;
    byte[] Spool = new byte[0];
    int I = 0;

    // Raw directory bytes cannot be interpreted without the processing handler.
    if (FOnProcessCentralDirectory.method.code == null)
      throw new EElZipError("Central directory processing failed");

    TSBBoolean.assign(false).fpcDeepCopy(EOF1);
    TSBBoolean.assign(true).fpcDeepCopy(EOF1);

    // Keep filling the spool until it holds Count bytes or every raw byte the Zip64 record
    // declares has been consumed.
    for (;;)
    {
      // sizes are compared as unsigned 64-bit values
      if ((FCentralDirSpool != null ? FCentralDirSpool.length : 0) >= Count || Long.compareUnsigned(FZip64EndOfCentralDir.getCompressedSize(), FProcessedCentralDirData) <= 0)
        break;
      // Raw reads are at most 65536 bytes. With a compressed size of 100000 and 70000 consumed,
      // Remaining is 30000, and that is requested in one read.
      long Remaining = FZip64EndOfCentralDir.getCompressedSize() - FProcessedCentralDirData;
      I = Long.compareUnsigned(Remaining, 65536L) < 0 ? (int) Remaining : 65536;

      Data = (byte[]) system.fpc_setlength_dynarr_generic(Data, new byte[I], false, true);

      byte[][] DataRef = {Data};
      int[] ReadRef = {ReadBytes1};
      FOriginalOnRead.invoke(this, null, DataRef, 0, I, ReadRef, EOF1);
      Data = DataRef[0];
      ReadBytes1 = ReadRef[0];
      // A read that returns nothing means the source ended before the declared compressed size.
      if (ReadBytes1 == 0)
        TSBBoolean.assign(true).fpcDeepCopy(EOF1);

      if (ReadBytes1 > 0)
      {
        // The output buffer gets 65536 bytes of headroom over the input size. The handler writes
        // into it and returns the number of bytes produced through SizeRef.
        I = ReadBytes1 + 65536;
        Spool = (byte[]) system.fpc_setlength_dynarr_generic(Spool, new byte[I], false, true);
        byte[][] SpoolRef = {Spool};
        int[] SizeRef = {I};
        FOnProcessCentralDirectory.invoke(this, Data, 0, ReadBytes1, SpoolRef, 0, SizeRef);
        Spool = SpoolRef[0];
        I = SizeRef[0];

        if (I > 0)
        {
          // Append the produced bytes to the end of the spool.
          FCentralDirSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCentralDirSpool, new byte[(FCentralDirSpool != null ? FCentralDirSpool.length : 0) + I], false, true);
          SBBufferUtils.sbMove(Spool, 0, FCentralDirSpool, ((FCentralDirSpool != null ? FCentralDirSpool.length : 0) - I), I);
        }
      }
      // Raw consumption is tracked apart from output, since the handler can emit more or fewer
      // bytes than it takes.
      FProcessedCentralDirData += ReadBytes1;
      // Once the source has ended or all raw bytes are consumed, the handler gets a 65536-byte
      // output buffer and empty input, repeatedly. The loop stops after a call that produces
      // nothing, and no further raw reads follow.
      if (TSBBoolean.or(EOF1, FZip64EndOfCentralDir.getCompressedSize() == FProcessedCentralDirData))
      {
        I = 65536;
        Spool = (byte[]) system.fpc_setlength_dynarr_generic(Spool, new byte[I], false, true);
        // flush whatever the processor still holds
        do
        {
          byte[][] SpoolRef = {Spool};
          int[] SizeRef = {I};
          FOnProcessCentralDirectory.invoke(this, Data, 0, 0, SpoolRef, 0, SizeRef);
          Spool = SpoolRef[0];
          I = SizeRef[0];

          if (I > 0)
          {
            FCentralDirSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCentralDirSpool, new byte[(FCentralDirSpool != null ? FCentralDirSpool.length : 0) + I], false, true);
            SBBufferUtils.sbMove(Spool, 0, FCentralDirSpool, ((FCentralDirSpool != null ? FCentralDirSpool.length : 0) - I), I);
          }
        } while (!(I == 0));
        break;
      }
    }
    // Hand out up to Count spooled bytes, shift the rest to the front and shrink the spool. With
    // 100 bytes spooled and Count 46, 46 are copied and 54 stay.
    ReadBytes[0] = (int) SBUtils.min((long) Count, (long) (FCentralDirSpool != null ? FCentralDirSpool.length : 0));
    if (ReadBytes[0] > 0)
    {
      SBBufferUtils.sbMove(FCentralDirSpool, 0, Buffer[0], Offset, ReadBytes[0]);
      SBBufferUtils.sbMove(FCentralDirSpool, ReadBytes[0], FCentralDirSpool, 0, (FCentralDirSpool != null ? FCentralDirSpool.length : 0) - ReadBytes[0]);
      FCentralDirSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCentralDirSpool, new byte[(FCentralDirSpool != null ? FCentralDirSpool.length : 0) - ReadBytes[0]], false, true);
    }
    // EOF is reported only when the raw source is finished and the spool is empty, so buffered
    // output is still delivered before EOF.
    TSBBoolean.assign(TSBBoolean.and(EOF1, (FCentralDirSpool != null ? FCentralDirSpool.length : 0) == 0)).fpcDeepCopy(EOF);

    SBUtils.releaseArrays(new byte[][]{Data}, new byte[][]{Spool});
  }

  /**
   * Read event that serves bytes from FInputSpool starting at FInputSpoolPosition. The
   * end-of-central-directory record is parsed this way from tail bytes the search already
   * buffered, without touching the stream.
   */
  protected final void onSpoolRead(TObject Sender, TObject Context, byte[][] Buffer, int Offset, int Count, int[] ReadBytes, TSBBoolean EOF)
  {
    {
      // Clamp to the unread part of the spool: a 30-byte spool at position 22 gives at most 8
      // bytes.
      int c = (FInputSpool != null ? FInputSpool.length : 0) - FInputSpoolPosition;
      if (Count >= c)
        Count = c;
    }
    if (Count <= 0)
      ReadBytes[0] = 0;
    else
    {
      SBBufferUtils.sbMove(FInputSpool, FInputSpoolPosition, Buffer[0], Offset, Count);
      ReadBytes[0] = Count;
      FInputSpoolPosition += Count;
    }
    // EOF becomes true as soon as the position reaches the spool end, including on the call that
    // delivered the last bytes.
    TSBBoolean.assign((FInputSpool != null ? FInputSpool.length : 0) <= FInputSpoolPosition).fpcDeepCopy(EOF);
  }

  /**
   * Reads directly from FInputStream and sets FEndOfData only when a non-empty request returns
   * zero bytes; any other read clears it.
   */
  protected final int readFromStream(byte[][] Buffer, int Offset, int Count)
  {
    int ReadBytes = 0;
    ReadBytes = FInputStream.read(Buffer[0], Offset, Count);

    if (ReadBytes == 0 && Count > 0)
      FEndOfData = true;
    else
      FEndOfData = false;

    return ReadBytes;
  }

  /**
   * Fires the local-header handler only when one is assigned; the same guard keeps every do*
   * method here from calling an empty event.
   */
  protected final void doLocalFileHeaderLoaded(TElZipLocalFileHeader Header)
  {
    if (FOnLocalFileHeaderLoaded.method.code != null)
      FOnLocalFileHeaderLoaded.invoke(this, Header);
  }

  protected final void doDataDescriptorLoaded(TElZipLocalFileHeader Header)
  {
    if (FOnDataDescriptorLoaded.method.code != null)
      FOnDataDescriptorLoaded.invoke(this, Header);
  }

  protected final void doCentralFileHeaderLoaded(TElZipCentralFileHeader Header)
  {
    if (FOnCentralFileHeaderLoaded.method.code != null)
      FOnCentralFileHeaderLoaded.invoke(this, Header);
  }

  /**
   * Without a file-data handler, the compressed bytes are skipped by seeking forward from the
   * current position, with the size read as unsigned 32 bits: a stored -1 skips 4294967295 bytes.
   * With a handler, the next step reads from wherever the handler leaves the stream.
   */
  protected final void doFileData(TElZipLocalFileHeader Header)
  {
    if (FOnFileData.method.code != null)
      FOnFileData.invoke(this, Header);
    else
      FInputStream.seek(Header.getCompressedSize() & 4294967295L, TSBSeekOrigin.soFromCurrent);
  }

  protected final void doFileHeadersLoaded()
  {
    if (FOnFileHeadersLoaded.method.code != null)
      FOnFileHeadersLoaded.invoke(this);
  }

  protected final void doCentralDirectoryFound()
  {
    if (FOnCentralDirectoryFound.method.code != null)
      FOnCentralDirectoryFound.invoke(this);
  }

  protected final void doCentralDirectoryProcessed()
  {
    if (FOnCentralDirectoryProcessed.method.code != null)
      FOnCentralDirectoryProcessed.invoke(this);
  }

  /**
   * Done is preset to true. Without a handler, or when the handler leaves it set, callers recover
   * by seeking; a handler that clears it makes the caller throw. Callers pass their local EOF flag
   * as Done.
   */
  protected final void doArchiveError(int ErrorCode, String ErrorDescription, TSBBoolean Done)
  {
    if (FOnArchiveError.method.code != null)
    {
      TSBBoolean.assign(true).fpcDeepCopy(Done);
      FOnArchiveError.invoke(this, ErrorCode, ErrorDescription, Done);
    }
    else
    {
      TSBBoolean.assign(true).fpcDeepCopy(Done);
    }
  }

  /**
   * Only a loaded Zip64 end record with structure version 2 can mark the directory encrypted.
   * Every other case reports false, and the compressed getter below follows the same rule.
   */
  public final boolean getCentralDirectoryEncrypted()
  {
    return (FZip64EndOfCentralDir != null && FZip64EndOfCentralDir.getLoaded() && (FZip64EndOfCentralDir.getStructureVersion() == 2) && FZip64EndOfCentralDir.getEncryptionAlgorithm() != 0);
  }

  public final boolean getCentralDirectoryCompressed()
  {
    return (FZip64EndOfCentralDir != null && FZip64EndOfCentralDir.getLoaded() && (FZip64EndOfCentralDir.getStructureVersion() == 2) && FZip64EndOfCentralDir.getCompressionMethod() != 0);
  }

  /**
   * Classic records store 32-bit values, masked here to unsigned, so a stored -1 reads as
   * 4294967295. The result is -1 when the record for the current format does not exist, and the
   * next two getters behave the same way.
   */
  public final long getCentralDirectoryEntriesCount()
  {
    if (!FZip64Format && (FEndOfCentralDir != null))
      return (FEndOfCentralDir.getEntriesCount() & 4294967295L);
    else
      if (FZip64Format && (FZip64EndOfCentralDir != null))
        return FZip64EndOfCentralDir.getEntriesCount();
    else
      return -1;
  }

  public final long getCentralDirectoryPosition()
  {
    if (!FZip64Format && (FEndOfCentralDir != null))
      return (FEndOfCentralDir.getCentralDirOffset() & 4294967295L);
    else
      if (FZip64Format && (FZip64EndOfCentralDir != null))
        return FZip64EndOfCentralDir.getCentralDirOffset();
    else
      return -1;
  }

  public final long getCentralDirectorySize()
  {
    if (!FZip64Format && (FEndOfCentralDir != null))
      return (FEndOfCentralDir.getCentralDirSize() & 4294967295L);
    else
      if (FZip64Format && (FZip64EndOfCentralDir != null))
        return FZip64EndOfCentralDir.getCentralDirSize();
    else
      return -1;
  }

  /**
   * Starts a parse of Stream: it installs onStreamRead as FOnRead, picks the start state, clears
   * per-run fields and runs the first step. Callers then keep calling dataAvailable until
   * getProcessed is true. ClassNotFoundException comes from resolving the byte[][] and int[]
   * parameter classes for the event binding.
   */
  public final void process(TElStream Stream) throws ClassNotFoundException {
    FInputStream = Stream;
    TSBZipReadEvent ChosenReadEvent = null;
    ChosenReadEvent = new TSBZipReadEvent(this, "onStreamRead", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class});

    ChosenReadEvent.fpcDeepCopy(FOnRead);
    FOnRead.fpcDeepCopy(FExternalReadEvent);

    // Without the central directory, parsing starts wherever the stream currently stands and
    // expects a local file header there.
    if (!FUseCentralDirectory)
      FProcessingState = SBZipEntities.ZIP_STATE_LOCAL_FILE_HEADER;
    else
    {
      if (FOnePass)
        throw new EElZipError("Operation not supported in one-pass mode");

      // The tail search rebuilds FInputSpool from the stream end, so its scan counters start at
      // zero.
      FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY_SEARCH;
      FProcessedTailData = 0;
      FInputSpoolPosition = 0;
    }

    // One-pass mode is refused on both paths, so process always throws while getOnePass is true.
    if (FOnePass)
      throw new EElZipError("Operation not supported in one-pass mode");

    // Clear entity tracking and the spool so the first step starts with no pending signature and
    // no buffered bytes.
    FFileEntriesFound = 0;
    FCurrentEntity = null;
    FCurrentEntitySignature = 0;
    FCurrentLocalHeader = null;

    FCentralDirectoryAvailable = false;
    FSignatureRead = false;
    FEndOfData = false;
    FInputSpool = new byte[0];
    FInputSpoolPosition = 0;

    FProcessed = false;
    FZip64Format = false;

    // Runs only the first step; in search mode that is one tail read and scan.
    dataAvailable();
  }

  /**
   * Loads a single local file header from the stream's current position into Header[0], looping
   * synchronously until it is complete, and returns true only then. A different signature, or one
   * that could not be read, returns false without loading the header.
   */
  public final boolean processLocalHeader(TElStream Stream, TElZipLocalFileHeader[] Header) {
    try {
      boolean result = false;
      TSBZipReadEvent ChosenReadEvent = null;

      FInputStream = Stream;
      ChosenReadEvent = new TSBZipReadEvent(this, "onStreamRead", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class});

      ChosenReadEvent.fpcDeepCopy(FOnRead);
      FOnRead.fpcDeepCopy(FExternalReadEvent);

      // FCurrentLocalHeader borrows the caller's header only for this call and is cleared
      // afterwards.
      FCurrentLocalHeader = Header[0];

      int[] Signature = {FCurrentEntitySignature};
      boolean SignatureLoaded = readUInt32(Signature);
      FCurrentEntitySignature = Signature[0];
      if (SignatureLoaded && (FCurrentEntitySignature == SBZipUtils.ZIP_SIGNATURE_LOCAL_FILE_HEADER))
      {
        // The header's position is the start of its signature, four bytes before the current
        // stream position.
        FCurrentLocalHeader.setPosition(FInputStream.getPosition() - 4);
        FCurrentLocalHeader.setOnRead(FOnRead);
        FCurrentLocalHeader.load(null);
        try
        {
          while (!FCurrentLocalHeader.getLoaded())
            FCurrentLocalHeader.dataAvailable();
          // The stream stands right after the header, at the first byte of the file's data.
          FCurrentLocalHeader.setDataOffset(FInputStream.getPosition());
          result = true;
        }
        catch (Exception e0)
        {
          // The exception is rethrown when the default handler says so; otherwise the call just
          // returns false.
          if (SBBaseClasses.defaultExceptionHandler(e0, ""))
            throw e0;
        }

        FCurrentLocalHeader = null;
      }

      return result;
    } catch (Throwable e) {
      // Checked exceptions, such as ClassNotFoundException from the event binding, pass through
      // unchanged without being declared.
      throw sneakyThrow(e);
    }
  }

  /**
   * Reads a four-byte value for the signature checks. It tops FInputSpool up to four bytes,
   * decodes them with SBZipUtils.bufferToUINT32 and empties the spool. If one byte is buffered
   * from an earlier short read, only three more are requested.
   */
  protected final boolean readUInt32(int[] Value)
  {
    boolean result = false;
    // Without a read event, nothing is read and false is returned.
    if (FOnRead.method.code != null)
    {
      if ((FInputSpool != null ? FInputSpool.length : 0) < 4)
        readDataToSpool(4 - (FInputSpool != null ? FInputSpool.length : 0), false);
      // With four bytes buffered, the value is decoded. With fewer, false is returned and the
      // bytes stay for the next call, unless end of data was hit, which throws.
      if (FInputSpool != null && FInputSpool.length >= 4)
      {
        Value[0] = SBZipUtils.bufferToUINT32(FInputSpool, 0);
        FInputSpool = new byte[0];
        result = true;
      }
      else
        if (FEndOfData)
          throw new EElZipError("Unexpected end of data");
    }
    return result;
  }

  /**
   * Reads up to Size bytes through FOnRead, adds them to FInputSpool and returns how many arrived.
   * FEndOfData is updated the same way as in readFromStream.
   */
  protected final int readDataToSpool(int Size, boolean Prepend)
  {
    int result = 0;
    byte[] Data = new byte[0];
    int ReadBytes = 0;
    TSBBoolean EOF = new TSBBoolean();

    TSBBoolean.assign(false).fpcDeepCopy(EOF);

    Data = (byte[]) system.fpc_setlength_dynarr_generic(Data, new byte[Size], false, true);
    byte[][] DataRef = {Data};
    int[] ReadRef = {ReadBytes};
    FOnRead.invoke(this, null, DataRef, 0, Size, ReadRef, EOF);
    Data = DataRef[0];
    ReadBytes = ReadRef[0];

    if (ReadBytes == 0 && Size > 0)
      FEndOfData = true;
    else
      FEndOfData = false;

    if (ReadBytes > 0)
    {
      FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FInputSpool, new byte[(FInputSpool != null ? FInputSpool.length : 0) + ReadBytes], false, true);
      // Prepend serves the tail searches, which read backwards. With the last 1024 bytes spooled,
      // the 1024 bytes before them go to the front, keeping the spool in file order.
      if (!Prepend)
      {
        SBBufferUtils.sbMove(Data, 0, FInputSpool, (FInputSpool != null ? FInputSpool.length : 0) - ReadBytes, ReadBytes);
      }
      else
      {
        // Shift the existing bytes up by ReadBytes in the enlarged array, then copy the new bytes
        // into the freed front.
        SBBufferUtils.sbMove(FInputSpool, 0, FInputSpool, ReadBytes, (FInputSpool != null ? FInputSpool.length : 0) - ReadBytes);
        SBBufferUtils.sbMove(Data, 0, FInputSpool, 0, ReadBytes);
      }
    }

    SBUtils.releaseArray(new byte[][]{Data});
    result = ReadBytes;
    return result;
  }

  /**
   * Switches to the fallback that scans backwards from the stream end for central file header
   * signatures and resets its counters; -1 means no header found yet. Every caller returns or ends
   * its step right after, so the scan runs on the next dataAvailable call.
   */
  protected final void seekForCentralDirectory()
  {
    FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY_SEEK;
    FLastCentralHeaderPosition = -1;
    FProcessedTailData = 0;
    FDroppedTailData = 0;
    FCentralDirectoryEntriesFound = 0;
  }

  /**
   * Advances the parse by one step for the current FProcessingState. A step that lacks data
   * returns early and is retried on the next call in the same state. Read errors that the
   * archive-error handler accepts send the parser to the backward central-header scan instead of
   * failing.
   */
  public final void dataAvailable() throws ClassNotFoundException
  {
    TSBBoolean EOF = new TSBBoolean();

    TSBBoolean.assign(false).fpcDeepCopy(EOF);

    if (FProcessed)
      return;

    // Tail search: each call widens the buffered tail by 1024 bytes, capped at the stream size,
    // and scans the part not yet scanned backwards for the end-of-central-directory signature.
    if (FProcessingState == SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY_SEARCH)
    {
      int ReadSize = 0;

      // Streams shorter than 22 bytes are rejected outright.
      if (SBStreams.streamSize(FInputStream) < 22)
        throw new EElZipFatalError("Invalid input block size");

      ReadSize = (FInputSpool != null ? FInputSpool.length : 0) + 1024;
      if (ReadSize > SBStreams.streamSize(FInputStream))
        ReadSize = (int) SBStreams.streamSize(FInputStream);

      if ((FInputSpool != null ? FInputSpool.length : 0) < ReadSize)
      {
        // The new bytes lie just before those already buffered, so they are read from that
        // distance back from the end and prepended.
        FInputStream.seek(-ReadSize, TSBSeekOrigin.soFromEnd);
        readDataToSpool(ReadSize - (FInputSpool != null ? FInputSpool.length : 0), true);
      }

      ReadSize = (FInputSpool != null ? FInputSpool.length : 0);
      // Skip scanning when fewer than four unscanned bytes remain.
      if (!((ReadSize - FProcessedTailData - 1) < 3))
      {
        // i marks the end of the four-byte window at i - 4, moving backwards to offset 0. After
        // 1024 bytes are scanned without a hit, FProcessedTailData becomes 1021; once the spool
        // grows to 2048, the scan starts at i = 1027. That rechecks three old bytes, so a
        // signature split across the read boundary is still found.
        for (int i = ReadSize - FProcessedTailData;;)
        {
          if (SBZipUtils.ZIP_SIGNATURE_END_OF_CENTRAL_DIR == SBZipUtils.bufferToUINT32(FInputSpool, i - 4))
          {
            // The record body starts right after the signature; onSpoolRead feeds it from here.
            FInputSpoolPosition = i;
            FEndOfCentralDir = new TElZipEndOfCentralDirectory();
            TSBZipReadEvent ChosenReadEvent = null;

            ChosenReadEvent = new TSBZipReadEvent(this, "onSpoolRead", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class});

            FEndOfCentralDir.setOnRead(ChosenReadEvent);
            try
            {
              FEndOfCentralDir.load(null);
              do
              {
                FEndOfCentralDir.dataAvailable();
              } while (!FEndOfCentralDir.getLoaded());
            }
            catch (Exception e1)
            {
              // An exception the default handler does not rethrow is reported as a corrupted
              // locator. EOF carries Done here, and the original exception is rethrown when the
              // handler cleared it.
              if (SBBaseClasses.defaultExceptionHandler(e1, ""))
                throw e1;
              Object[] _obj = {
                  FEndOfCentralDir
              };
              SBUtils.freeAndNil(_obj);
              FEndOfCentralDir = (TElZipEndOfCentralDirectory) _obj[0];
              doArchiveError(SBZipEntities.ZIP_ERROR_CDIR_LOCATOR_CORRUPTED, "Central directory locator corrupted or not found", EOF);

              if (!TSBBoolean.assign(EOF))
                throw e1;

              seekForCentralDirectory();
              return;
            }
            // The record is placed BodySize bytes before the end of the stream, with BodySize read
            // as unsigned.
            FEndOfCentralDir.setPosition(SBStreams.streamSize(FInputStream) - (FEndOfCentralDir.getBodySize() & 4294967295L));
            FCentralDirectoryAvailable = true;
            FNoCentralDirectorySize = false;
            // A directory offset of -1 or an entry count of 65535 sends the parse to the Zip64
            // locator; any other values use the classic record directly.
            if (FEndOfCentralDir.getCentralDirOffset() == -1 || FEndOfCentralDir.getEntriesCount() == 65535)
            {
              // the 20-byte Zip64 locator must fit before the record (unsigned comparison)
              if (Long.compareUnsigned(FEndOfCentralDir.getPosition(), 20L) < 0)
                throw new EElZipError("Invalid ZIP packet");
              FInputSpool = new byte[0];
              FInputSpoolPosition = 0;
              // Clearing the spool makes readUInt32 read the locator signature from the stream
              // itself, 20 bytes before the record.
              FInputStream.setPosition(FEndOfCentralDir.getPosition() - 20);

              int[] Signature = {FCurrentEntitySignature};
              readUInt32(Signature);
              FCurrentEntitySignature = Signature[0];

              if (FCurrentEntitySignature == SBZipUtils.ZIP64_SIGNATURE_END_OF_CENTRAL_DIR_LOCATOR)
              {
                {
                  // The locator is read synchronously from the stream and only its offset is kept:
                  // the stream moves there, where the Zip64 end record is expected, and the
                  // locator is then freed.
                  TElZip64EndOfCentralDirectoryLocator LocalZip64EndOfCentralDirectoryLocator = new TElZip64EndOfCentralDirectoryLocator();

                  TSBZipReadEvent LocatorReadEvent = null;

                  LocatorReadEvent = new TSBZipReadEvent(this, "onStreamRead", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class});

                  LocalZip64EndOfCentralDirectoryLocator.setOnRead(LocatorReadEvent);
                  try
                  {
                    LocalZip64EndOfCentralDirectoryLocator.load(null);
                    do
                    {
                      LocalZip64EndOfCentralDirectoryLocator.dataAvailable();
                    } while (!LocalZip64EndOfCentralDirectoryLocator.getLoaded());

                    FInputStream.setPosition(LocalZip64EndOfCentralDirectoryLocator.getOffset());
                    Object[] _obj = {
                        LocalZip64EndOfCentralDirectoryLocator
                    };
                    SBUtils.freeAndNil(_obj);
                    LocalZip64EndOfCentralDirectoryLocator = (TElZip64EndOfCentralDirectoryLocator) _obj[0];
                  }
                  catch (Exception e2)
                  {
                    if (SBBaseClasses.defaultExceptionHandler(e2, ""))
                      throw e2;
                    doArchiveError(SBZipEntities.ZIP_ERROR_ZIP64_LOCATOR_CORRUPTED, "Zip64 end of central directory locator record corrupted or not found", EOF);
                    if (!TSBBoolean.assign(EOF))
                      throw new EElZipFatalError("Unexpected packet signature");
                    seekForCentralDirectory();
                    return;
                  }
                }

                // The Zip64 end record is read on the following call.
                FProcessingState = SBZipEntities.ZIP_STATE_ZIP64_END_OF_CENTRAL_DIR;
                FZip64Format = true;
                return;
              }
              else
              {
                // Any other signature in the locator's place is reported as a corrupted locator.
                doArchiveError(SBZipEntities.ZIP_ERROR_ZIP64_LOCATOR_CORRUPTED, "Zip64 end of central directory locator record corrupted or not found", EOF);
                if (!TSBBoolean.assign(EOF))
                  throw new EElZipFatalError("Unexpected packet signature");
                seekForCentralDirectory();
                return;
              }
            }
            else
            {
              // Classic record: jump to the 32-bit directory offset, read as unsigned, and load
              // central headers starting with an empty spool.
              doCentralDirectoryFound();
              FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY;
              FZip64Format = false;
              FInputStream.setPosition(FEndOfCentralDir.getCentralDirOffset() & 4294967295L);
              FInputSpool = new byte[0];
              FInputSpoolPosition = 0;
              return;
            }
          }
          else
          {
            if (--i <= 3)
              break;
          }
        }
      }
      // Remember how much of the tail has been scanned, keeping three bytes of overlap for the
      // next, larger read.
      FProcessedTailData = (FInputSpool != null ? FInputSpool.length : 0) - 3;
      // Give up on the end record once a tail larger than 4096 bytes, or the whole stream, has
      // been scanned. Reads of 1024, 2048, 3072 and 4096 bytes keep searching; the fifth, of 5120
      // bytes, is the last.
      if (ReadSize > 4096 || ReadSize >= SBStreams.streamSize(FInputStream))
      {
        doArchiveError(SBZipEntities.ZIP_ERROR_CDIR_LOCATOR_CORRUPTED, "Central directory locator corrupted or not found", EOF);
        if (!TSBBoolean.assign(EOF))
          throw new EElZipFatalError("Central directory locator corrupted or not found");
        seekForCentralDirectory();
      }
    }
    else
      if (FProcessingState == SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY_SEEK)
      {
        int ReadSize = 0;
        // Near the stream start, the read shrinks to what is left before the dropped tail.
        if ((FInputSpool != null ? FInputSpool.length : 0) + FDroppedTailData + 4096 > SBStreams.streamSize(FInputStream))
          ReadSize = (int) (SBStreams.streamSize(FInputStream) - FDroppedTailData);
        else
          ReadSize = (FInputSpool != null ? FInputSpool.length : 0) + 4096;
        if ((FInputSpool != null ? FInputSpool.length : 0) < ReadSize)
        {
          // Seek to the start of the new window; the three bytes kept from the previous call form
          // its end.
          FInputStream.seek(-ReadSize - FDroppedTailData, TSBSeekOrigin.soFromEnd);
          readDataToSpool(ReadSize - (FInputSpool != null ? FInputSpool.length : 0), true);
        }

        ReadSize = (FInputSpool != null) ? FInputSpool.length : 0;
        {
          int i;
          // Each hit overwrites FLastCentralHeaderPosition, so the earliest signature in the
          // window wins. Windows move towards the stream start, so the value ends as the earliest
          // header found overall.
          if (!(ReadSize - 1 < 3))
            for (i = ReadSize;;)
            {
              if (SBZipUtils.ZIP_SIGNATURE_CENTRAL_FILE_HEADER == SBZipUtils.bufferToUINT32(FInputSpool, i - 4))
              {
                // Distance from the stream end to the signature's first byte. With nothing
                // dropped, a 4096-byte window and a hit at spool offset 100 (i = 104), it is 4096
                // - 104 + 4 = 3996.
                FLastCentralHeaderPosition = (FDroppedTailData + ReadSize - (i - 1) + 3);
                FCentralDirectoryEntriesFound = FCentralDirectoryEntriesFound + 1;
              }
              if (--i <= 3)
                break;
            }
        }

        {
          // i is the number of tail bytes covered so far, less the three-byte overlap.
          int i = (ReadSize + FDroppedTailData - 3);
          // Stop once the scan has passed more than 65541 bytes beyond the earliest header found
          // (65540 bytes when none was found), or has reached the stream start.
          if (FLastCentralHeaderPosition + 65541 < i || ReadSize + FDroppedTailData >= SBStreams.streamSize(FInputStream))
          {
            // No header anywhere: report it and, if the handler allows, parse local headers from
            // the start of the stream instead.
            if (FCentralDirectoryEntriesFound <= 0)
            {
              doArchiveError(SBZipEntities.ZIP_ERROR_CDIR_NOT_FOUND, "Central directory not found", EOF);
              if (!TSBBoolean.assign(EOF))
                throw new EElZipFatalError("Central directory not found");
              FCentralDirectoryAvailable = false;
              FInputSpool = new byte[0];
              FInputSpoolPosition = 0;
              FInputStream.seek(0, TSBSeekOrigin.soFromBeginning);
              FProcessedTailData = 0;
              FProcessingState = SBZipEntities.ZIP_STATE_LOCAL_FILE_HEADER;
            }
            else
            {
              // Turn the distance into an absolute offset: in a 10000-byte stream, 3996 becomes
              // 6004.
              FLastCentralHeaderPosition = SBStreams.streamSize(FInputStream) - FLastCentralHeaderPosition;
              // A count or offset that does not fit the classic record's fields switches the parse
              // to Zip64.
              if (FCentralDirectoryEntriesFound >= 65535 || FLastCentralHeaderPosition >= 4294967295L)
                FZip64Format = true;
              else
                FZip64Format = false;
              // A replacement end record is built from the scan results. Its directory size is
              // unknown and recorded as 0, and FNoCentralDirectorySize stops the end-position
              // check.
              FEndOfCentralDir = new TElZipEndOfCentralDirectory();
              FNoCentralDirectorySize = true;
              if (!FZip64Format)
              {
                FEndOfCentralDir.setEntriesCount((int) FCentralDirectoryEntriesFound);
                FEndOfCentralDir.setCentralDirOffset((int) FLastCentralHeaderPosition);
                FEndOfCentralDir.setCentralDirSize(0);
              }
              else
              {
                // The classic record gets the values that mark Zip64, and the real count and
                // offset go into a new Zip64 record, which the getters read because FZip64Format
                // is set.
                FEndOfCentralDir.setEntriesCount(65535);
                FEndOfCentralDir.setCentralDirOffset(-1);
                FEndOfCentralDir.setCentralDirSize(-1);
                FZip64EndOfCentralDir = new TElZip64EndOfCentralDirectory();
                FZip64EndOfCentralDir.setEntriesCount(FCentralDirectoryEntriesFound);
                FZip64EndOfCentralDir.setCentralDirOffset(FLastCentralHeaderPosition);
                FZip64EndOfCentralDir.setCentralDirSize(0L);
              }
              doCentralDirectoryFound();
              FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY;
              FInputStream.setPosition(FLastCentralHeaderPosition);
              FInputSpool = new byte[0];
              FInputSpoolPosition = 0;
              return;
            }
          }
        }

        // Nothing decided yet: keep only the first three spooled bytes and count the rest as
        // dropped. With 4096 bytes spooled, 4093 are dropped, and the next call reads from 8192
        // bytes back from the end.
        FDroppedTailData = FDroppedTailData + ((FInputSpool != null ? FInputSpool.length : 0) - 3);
        FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FInputSpool, new byte[3], false, true);
      }
      else
        if (FProcessingState == SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY)
        {
          if (getCentralDirectoryEntriesCount() != FFileEntriesFound)
          {
            // A new header starts only after its signature is read; a short read returns, and the
            // same step is retried.
            if (!FSignatureRead)
            {
              int[] Signature = {FCurrentEntitySignature};
              boolean SignatureLoaded = readUInt32(Signature);
              FCurrentEntitySignature = Signature[0];
              if (!SignatureLoaded)
                return;
              FSignatureRead = true;
              if (FCurrentEntitySignature == SBZipUtils.ZIP_SIGNATURE_CENTRAL_FILE_HEADER)
              {
                FCurrentCentralHeader = new TElZipCentralFileHeader();

                // For a compressed or encrypted directory, the bytes come from
                // onCentralDirectoryRead's spool rather than straight from the stream, so no
                // stream position is recorded and 0 is used.
                if (!getCentralDirectoryCompressed() && !getCentralDirectoryEncrypted())
                  FCurrentCentralHeader.setPosition(FInputStream.getPosition() - 4);
                else
                  FCurrentCentralHeader.setPosition(0);

                FCurrentCentralHeader.setOnRead(FOnRead);
                FCurrentCentralHeader.load(null);
              }
              else
              {
                throw new EElZipError("Unexpected packet signature");
              }
            }

            FCurrentCentralHeader.dataAvailable();
            if (FCurrentCentralHeader.getLoaded())
            {
              // The handler sees the header only during the event; it is released through
              // freeAndNil right after.
              doCentralFileHeaderLoaded(FCurrentCentralHeader);

              Object[] _obj = {
                  FCurrentCentralHeader
              };
              SBUtils.freeAndNil(_obj);
              FCurrentCentralHeader = (TElZipCentralFileHeader) _obj[0];
              FSignatureRead = false;
              FFileEntriesFound = FFileEntriesFound + 1;
            }
          }
          else
          {
            // All headers are loaded: if the directory was being processed, the saved stream read
            // event is put back.
            if (getCentralDirectoryCompressed() || getCentralDirectoryEncrypted())
              FOriginalOnRead.fpcDeepCopy(FOnRead);
            doFileHeadersLoaded();
            // When the size is known and the stream does not stand at offset plus size (6004 +
            // 3996 = 10000, say), a central-directory digital signature record is expected next.
            // Otherwise parsing ends here.
            if (!FNoCentralDirectorySize)
            {
              {
                long pos = 0;
                pos = getCentralDirectorySize() + getCentralDirectoryPosition();
                if (pos != FInputStream.getPosition())
                {
                  FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIR_SIGNATURE;
                  FSignatureRead = false;
                  return;
                }
              }
            }
            FProcessed = true;
            doCentralDirectoryProcessed();
          }
        }
        else
          if (FProcessingState == SBZipEntities.ZIP_STATE_ARCHIVE_EXTRA_DATA)
        {
          if (!FSignatureRead)
          {
            int[] Signature = {FCurrentEntitySignature};
            boolean SignatureLoaded = readUInt32(Signature);
            FCurrentEntitySignature = Signature[0];
            if (!SignatureLoaded)
              return;
            FSignatureRead = true;
            // A central header here is set up for loading, and the state moves on with
            // FSignatureRead still true. The central-directory step then continues this header
            // instead of reading another signature.
            if (FCurrentEntitySignature == SBZipUtils.ZIP_SIGNATURE_CENTRAL_FILE_HEADER)
            {
              FCurrentCentralHeader = new TElZipCentralFileHeader();
              FCurrentCentralHeader.setPosition(0);
              FCurrentCentralHeader.setOnRead(FOnRead);
              FCurrentCentralHeader.load(null);

              FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY;
              return;
            }
            else
              if (FCurrentEntitySignature == SBZipUtils.ZIP_SIGNATURE_ARCHIVE_EXTRA_DATA)
            {
              FArchiveExtraData = new TElZipArchiveExtraData();
              FArchiveExtraData.setPosition(0);
              FArchiveExtraData.setOnRead(FOnRead);
              FArchiveExtraData.load(null);
            }
            else
              throw new EElZipError("Unexpected packet signature");
          }

          FArchiveExtraData.dataAvailable();
          if (FArchiveExtraData.getLoaded())
          {
            // After the extra data record, the central-directory step reads the next signature
            // itself.
            FSignatureRead = false;
            FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY;
          }
        }
        else
          if (FProcessingState == SBZipEntities.ZIP_STATE_CENTRAL_DIR_SIGNATURE)
        {
          // Only a digital signature record is accepted after the central headers; its position is
          // taken just after the four signature bytes, and loading it finishes the parse.
          if (!FSignatureRead)
          {
            int[] Signature = {FCurrentEntitySignature};
            boolean SignatureLoaded = readUInt32(Signature);
            FCurrentEntitySignature = Signature[0];
            if (!SignatureLoaded)
              return;
            FSignatureRead = true;
            if (FCurrentEntitySignature == SBZipUtils.ZIP_SIGNATURE_DIGITAL_SIGNATURE)
            {
              FCentralDirectorySignature = new TElZipCentralDirectorySignature();
              FCentralDirectorySignature.setPosition(FInputStream.getPosition());
              FCentralDirectorySignature.setOnRead(FOnRead);
              FCentralDirectorySignature.load(null);
            }
            else
              throw new EElZipError("Unexpected packet signature");
          }

          FCentralDirectorySignature.dataAvailable();
          if (FCentralDirectorySignature.getLoaded())
          {
            FProcessed = true;
            doCentralDirectoryProcessed();
          }
        }
        else
          if (FProcessingState == SBZipEntities.ZIP_STATE_LOCAL_FILE_HEADER)
        {
          // Any signature other than a local file header ends the walk as finished, including the
          // signature that opens the central directory.
          if (!FSignatureRead)
          {
            int[] Signature = {FCurrentEntitySignature};
            boolean SignatureLoaded = readUInt32(Signature);
            FCurrentEntitySignature = Signature[0];
            if (!SignatureLoaded)
              return;
            FSignatureRead = true;
            if (FCurrentEntitySignature == SBZipUtils.ZIP_SIGNATURE_LOCAL_FILE_HEADER)
            {
              FCurrentLocalHeader = new TElZipLocalFileHeader();
              FCurrentLocalHeader.setPosition(FInputStream.getPosition() - 4);
              FCurrentLocalHeader.setOnRead(FOnRead);
              FCurrentLocalHeader.load(null);
            }
            else
            {
              doFileHeadersLoaded();
              FProcessed = true;
              return;
            }
          }

          FCurrentLocalHeader.dataAvailable();
          if (FCurrentLocalHeader.getLoaded())
          {
            // Data follows the header directly, so the stream position after loading is the data
            // offset handed to the handler.
            FCurrentLocalHeader.setDataOffset(FInputStream.getPosition());
            doLocalFileHeaderLoaded(FCurrentLocalHeader);

            FProcessingState = SBZipEntities.ZIP_STATE_FILE_DATA;
            FSignatureRead = false;
          }
        }
        else
          if (FProcessingState == SBZipEntities.ZIP_STATE_FILE_DATA)
        {
          if (FCurrentLocalHeader == null)
            throw new EElZipError("Invalid data sequence");
          // doFileData consumes or skips the data in this single step; then either the next local
          // header or the header's data descriptor is read.
          doFileData(FCurrentLocalHeader);

          // Without a data descriptor, the header is done and released. With one, it stays current
          // so the descriptor can be attached and reported with it.
          if (!FCurrentLocalHeader.getDataDescriptorUsed())
          {
            FProcessingState = SBZipEntities.ZIP_STATE_LOCAL_FILE_HEADER;
            FSignatureRead = false;

            Object[] _obj = {
                FCurrentLocalHeader
            };
            SBUtils.freeAndNil(_obj);
            FCurrentLocalHeader = (TElZipLocalFileHeader) _obj[0];
          }
          else
          {
            FProcessingState = SBZipEntities.ZIP_STATE_DATA_DESCRIPTOR;
            FCurrentLocalHeader.setDataDescriptor(new TElZipDataDescriptor());
            FCurrentLocalHeader.getDataDescriptor().setOnRead(FOnRead);
            FCurrentLocalHeader.getDataDescriptor().load(null);
          }
        }
        else
          if (FProcessingState == SBZipEntities.ZIP_STATE_DATA_DESCRIPTOR)
        {
          if (FCurrentLocalHeader == null)
            throw new EElZipError("Invalid data sequence");

          // The descriptor loads over as many calls as it needs. The header is then reported
          // again, together with its descriptor, and released.
          FCurrentLocalHeader.getDataDescriptor().dataAvailable();

          if (FCurrentLocalHeader.getDataDescriptor().getLoaded())
          {
            doDataDescriptorLoaded(FCurrentLocalHeader);
            FProcessingState = SBZipEntities.ZIP_STATE_LOCAL_FILE_HEADER;
            FSignatureRead = false;
            Object[] _obj = {
                FCurrentLocalHeader
            };
            SBUtils.freeAndNil(_obj);
            FCurrentLocalHeader = (TElZipLocalFileHeader) _obj[0];
          }
        }
        else
          if (FProcessingState == SBZipEntities.ZIP_STATE_ZIP64_END_OF_CENTRAL_DIR)
        {
          // The stream stands at the offset taken from the locator. A wrong signature or a load
          // failure falls back to the backward scan when the handler allows.
          if (!FSignatureRead)
          {
            int[] Signature = {FCurrentEntitySignature};
            boolean SignatureLoaded = readUInt32(Signature);
            FCurrentEntitySignature = Signature[0];
            if (!SignatureLoaded)
              return;
            FSignatureRead = true;
            if (FCurrentEntitySignature == SBZipUtils.ZIP64_SIGNATURE_END_OF_CENTRAL_DIR)
            {
              FZip64EndOfCentralDir = new TElZip64EndOfCentralDirectory();
              FZip64EndOfCentralDir.setPosition(FInputStream.getPosition() - 4);
              FZip64EndOfCentralDir.setOnRead(FOnRead);
              FZip64EndOfCentralDir.load(null);
            }
            else
            {
              doArchiveError(SBZipEntities.ZIP_ERROR_ZIP64_END_OF_CDIR_CORRUPTED, "Zip64 end of central directory record corrupted or not found", EOF);
              if (!TSBBoolean.assign(EOF))
                throw new EElZipError("Unexpected packet signature");
              seekForCentralDirectory();
              return;
            }
          }

          try
          {
            // Each call feeds the record one more step; exceptions get the same handling as for
            // the classic end record.
            FZip64EndOfCentralDir.dataAvailable();
          }
          catch (Exception e3)
          {
            if (SBBaseClasses.defaultExceptionHandler(e3, ""))
              throw e3;

            doArchiveError(SBZipEntities.ZIP_ERROR_ZIP64_END_OF_CDIR_CORRUPTED, "Zip64 end of central directory record corrupted or not found", EOF);
            if (!TSBBoolean.assign(EOF))
              throw e3;
            seekForCentralDirectory();
            return;
          }

          if (FZip64EndOfCentralDir.getLoaded())
          {
            doCentralDirectoryFound();

            // Jump to the 64-bit directory offset held in the record.
            FInputStream.setPosition(FZip64EndOfCentralDir.getCentralDirOffset());

            FSignatureRead = false;
            // A compressed or encrypted directory is read through onCentralDirectoryRead. The
            // current read event is saved for it, and the raw-byte counter and output spool are
            // reset before the first read.
            if (getCentralDirectoryCompressed() || getCentralDirectoryEncrypted())
            {
              FOnRead.fpcDeepCopy(FOriginalOnRead);
              TSBZipReadEvent ChosenReadEvent = null;

              ChosenReadEvent = new TSBZipReadEvent(this, "onCentralDirectoryRead", new Class[]{TObject.class, TObject.class, Class.forName("[[B"), int.class, int.class, Class.forName("[I"), TSBBoolean.class});

              ChosenReadEvent.fpcDeepCopy(FOnRead);
              FProcessedCentralDirData = 0;
              FCentralDirSpool = new byte[0];
              FProcessingState = SBZipEntities.ZIP_STATE_ARCHIVE_EXTRA_DATA;
            }
            else
              FProcessingState = SBZipEntities.ZIP_STATE_CENTRAL_DIRECTORY;
          }
        }
  }

  public TElZipArchiveExtraData getArchiveExtraData()
  {
      return FArchiveExtraData;
  }

  public TElZipCentralDirectorySignature getCentralDirectorySignature()
  {
      return FCentralDirectorySignature;
  }

  public TElZipEndOfCentralDirectory getEndOfCentralDir()
  {
      return FEndOfCentralDir;
  }

  public boolean getEndOfData()
  {
      return FEndOfData;
  }

  /**
   * Event getters fill a new event object from the stored one. The setters further down write into
   * the existing field objects, which therefore stay non-null for the do* checks.
   */
  public TSBZipArchiveErrorEvent getOnArchiveError()
  {
      TSBZipArchiveErrorEvent Result = new TSBZipArchiveErrorEvent();
      FOnArchiveError.fpcDeepCopy(Result);
      return Result;
  }

  public TNotifyEvent getOnCentralDirectoryFound()
  {
      TNotifyEvent Result = new TNotifyEvent();
      FOnCentralDirectoryFound.fpcDeepCopy(Result);
      return Result;
  }

  public TNotifyEvent getOnCentralDirectoryProcessed()
  {
      TNotifyEvent Result = new TNotifyEvent();
      FOnCentralDirectoryProcessed.fpcDeepCopy(Result);
      return Result;
  }

  public TSBZipCentralFileHeaderLoadedEvent getOnCentralFileHeaderLoaded()
  {
      TSBZipCentralFileHeaderLoadedEvent Result = new TSBZipCentralFileHeaderLoadedEvent();
      FOnCentralFileHeaderLoaded.fpcDeepCopy(Result);
      return Result;
  }

  public TSBZipDataDescriptorLoadedEvent getOnDataDescriptorLoaded()
  {
      TSBZipDataDescriptorLoadedEvent Result = new TSBZipDataDescriptorLoadedEvent();
      FOnDataDescriptorLoaded.fpcDeepCopy(Result);
      return Result;
  }

  public TSBZipFileDataEvent getOnFileData()
  {
      TSBZipFileDataEvent Result = new TSBZipFileDataEvent();
      FOnFileData.fpcDeepCopy(Result);
      return Result;
  }

  public TNotifyEvent getOnFileHeadersLoaded()
  {
      TNotifyEvent Result = new TNotifyEvent();
      FOnFileHeadersLoaded.fpcDeepCopy(Result);
      return Result;
  }

  public TSBZipLocalFileHeaderLoadedEvent getOnLocalFileHeaderLoaded()
  {
      TSBZipLocalFileHeaderLoadedEvent Result = new TSBZipLocalFileHeaderLoadedEvent();
      FOnLocalFileHeaderLoaded.fpcDeepCopy(Result);
      return Result;
  }

  public TSBZipCentralDirectoryProcessEvent getOnProcessCentralDirectory()
  {
      TSBZipCentralDirectoryProcessEvent Result = new TSBZipCentralDirectoryProcessEvent();
      FOnProcessCentralDirectory.fpcDeepCopy(Result);
      return Result;
  }

  public boolean getOnePass()
  {
      return FOnePass;
  }

  public boolean getProcessed()
  {
      return FProcessed;
  }

  public boolean getUseCentralDirectory()
  {
      return FUseCentralDirectory;
  }

  public TElZip64EndOfCentralDirectory getZip64EndOfCentralDir()
  {
      return FZip64EndOfCentralDir;
  }

  public boolean getZip64Format()
  {
      return FZip64Format;
  }

  public void setOnArchiveError(TSBZipArchiveErrorEvent Value)
  {
      Value.fpcDeepCopy(FOnArchiveError);
  }

  public void setOnCentralDirectoryFound(TNotifyEvent Value)
  {
      Value.fpcDeepCopy(FOnCentralDirectoryFound);
  }

  public void setOnCentralDirectoryProcessed(TNotifyEvent Value)
  {
      Value.fpcDeepCopy(FOnCentralDirectoryProcessed);
  }

  public void setOnCentralFileHeaderLoaded(TSBZipCentralFileHeaderLoadedEvent Value)
  {
      Value.fpcDeepCopy(FOnCentralFileHeaderLoaded);
  }

  public void setOnDataDescriptorLoaded(TSBZipDataDescriptorLoadedEvent Value)
  {
      Value.fpcDeepCopy(FOnDataDescriptorLoaded);
  }

  public void setOnFileData(TSBZipFileDataEvent Value)
  {
      Value.fpcDeepCopy(FOnFileData);
  }

  public void setOnFileHeadersLoaded(TNotifyEvent Value)
  {
      Value.fpcDeepCopy(FOnFileHeadersLoaded);
  }

  public void setOnLocalFileHeaderLoaded(TSBZipLocalFileHeaderLoadedEvent Value)
  {
      Value.fpcDeepCopy(FOnLocalFileHeaderLoaded);
  }

  public void setOnProcessCentralDirectory(TSBZipCentralDirectoryProcessEvent Value)
  {
      Value.fpcDeepCopy(FOnProcessCentralDirectory);
  }

  public void setOnePass(boolean Value)
  {
      this.FOnePass = Value;
  }

  /**
   * Takes effect at the next process call, which reads it to choose the start state.
   */
  public void setUseCentralDirectory(boolean Value)
  {
      this.FUseCentralDirectory = Value;
  }

  /**
   * Every event field gets an empty event object, so the method.code checks never meet a null
   * field. Central-directory mode is the default, and the state stays unknown until process runs.
   */
  public TElZipProcessor() {
    FOnRead = new TSBZipReadEvent();
    FOriginalOnRead = new TSBZipReadEvent();
    FExternalReadEvent = new TSBZipReadEvent();
    FOnLocalFileHeaderLoaded = new TSBZipLocalFileHeaderLoadedEvent();
    FOnCentralFileHeaderLoaded = new TSBZipCentralFileHeaderLoadedEvent();
    FOnDataDescriptorLoaded = new TSBZipDataDescriptorLoadedEvent();
    FOnFileData = new TSBZipFileDataEvent();
    FOnFileHeadersLoaded = new TNotifyEvent();
    FOnCentralDirectoryFound = new TNotifyEvent();
    FOnCentralDirectoryProcessed = new TNotifyEvent();
    FOnProcessCentralDirectory = new TSBZipCentralDirectoryProcessEvent();
    FOnArchiveError = new TSBZipArchiveErrorEvent();

    FEndOfData = false;
    FInputStream = null;
    FOnePass = false;
    FUseCentralDirectory = true;
    FCentralDirectoryAvailable = false;
    FProcessingState = SBZipEntities.ZIP_STATE_UNKNOWN;
    FProcessedTailData = 0;
    FEndOfCentralDir = null;
    FZip64EndOfCentralDir = null;
    FArchiveExtraData = null;
    FCurrentLocalHeader = null;
    FCurrentCentralHeader = null;
    FCurrentEntity = null;
    FProcessed = false;
    FZip64Format = false;
    FCentralDirSpool = SBUtils.emptyArray();
    FProcessedCentralDirData = 0;
    FCentralDirectorySignature = null;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Releases the records this object created (end records, extra data and signature) and both byte
   * spools. The stream and the current headers are only dereferenced, since they can belong to the
   * caller.
   */
  @Override
  public void Destroy() {
    if (FEndOfCentralDir != null) {
      Object[] _obj = {
          FEndOfCentralDir
      };
      SBUtils.freeAndNil(_obj);
      FEndOfCentralDir = (TElZipEndOfCentralDirectory) _obj[0];
    }
    if (FZip64EndOfCentralDir != null) {
      Object[] _obj = {
          FZip64EndOfCentralDir
      };
      SBUtils.freeAndNil(_obj);
      FZip64EndOfCentralDir = (TElZip64EndOfCentralDirectory) _obj[0];
    }
    if (FArchiveExtraData != null) {
      Object[] _obj = {
          FArchiveExtraData
      };
      SBUtils.freeAndNil(_obj);
      FArchiveExtraData = (TElZipArchiveExtraData) _obj[0];
    }
    if (FCentralDirectorySignature != null) {
      Object[] _obj = {
          FCentralDirectorySignature
      };
      SBUtils.freeAndNil(_obj);
      FCentralDirectorySignature = (TElZipCentralDirectorySignature) _obj[0];
    }
    FInputStream = null;
    FCurrentLocalHeader = null;
    FCurrentCentralHeader = null;
    FCurrentEntity = null;
    {
      byte[][] _obj = new byte[1][];
      system.fpc_initialize_array_dynarr(_obj, 0);
      _obj[0] = FInputSpool;
      SBUtils.releaseArray(_obj);
      FInputSpool = _obj[0];
    }
    {
      byte[][] _obj = new byte[1][];
      system.fpc_initialize_array_dynarr(_obj, 0);
      _obj[0] = FCentralDirSpool;
      SBUtils.releaseArray(_obj);
      FCentralDirSpool = _obj[0];
    }
    super.Destroy();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable leaves as it is. The
    // RuntimeException return type exists only so callers can write throw sneakyThrow(e) and the
    // compiler sees that path end.
    throw (T) thrown;
  }
}
