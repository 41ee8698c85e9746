/*
 * Reads and edits an Office package stored as a ZIP archive that starts at an offset inside a
 * caller's stream. open attaches a ZIP reader, and readParts walks the archive directory to
 * register parts. getStream extracts part contents into temporary streams, which FStreamList
 * tracks by path; createStream and deleteStream add to and remove from that set, and
 * FDeletedPathes remembers paths removed from the archive. getZipPackageStream rebuilds a fresh
 * archive whenever anything changed, and flush copies it back over the source at the offset and
 * reopens the reader. open must come before the other calls, and close releases every temporary
 * stream and resets the state.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipReader;
import obnorix.ZIP.TElZipWriter;
import obnorix.ZIP.TSBZipCompressionFinishedEvent;
import obnorix.ZIP.TSBZipCompressionStreamNeededEvent;

public class TElOfficeZipPackage extends TElOfficePackage
{
  /**
   * Whether the rebuilt archive in FZipPackageStream is freed when it is closed;
   * doCreateTemporaryStream writes this flag when getZipPackageStream creates that stream.
   */
  protected TSBBoolean FOwnZipPackageStream = new TSBBoolean();
  /**
   * Reader over FStream whose directory supplies every entry lookup; the five-argument open
   * replaces it with a caller-supplied reader.
   */
  protected TElZipReader FZipReader = new TElZipReader(null);
  /**
   * TElOfficeZipStreamInfo records, one per path with a live temporary stream; lookups compare
   * paths by exact string equality.
   */
  protected ArrayList FStreamList = new ArrayList();
  /**
   * Paths deleted while still present in the reader's directory; getStream reports no stream for
   * them and the rebuilt archive leaves them out.
   */
  protected TElStringList FDeletedPathes = new TElStringList();
  protected TElStream FStream = null;
  /**
   * Position in FStream where the archive begins; flush writes from here and an unmodified package
   * is returned rewound to it.
   */
  protected long FStreamOffset = 0L;
  /**
   * When true, close frees FStream; otherwise close only drops the reference.
   */
  protected boolean FOwnStream = false;
  /**
   * Deflate level for the rebuilt archive; 6 is the default, restored on close and replaced by the
   * content-types entry's level when a package opens.
   */
  protected int FCompressionLevel = 6;
  /**
   * Rebuilt archive cached by getZipPackageStream until closeZipPackageStream drops it.
   */
  protected TElStream FZipPackageStream = null;
  static
  {
     fpc_init_typed_consts_helper();
  }

  public TElOfficeZipPackage()
  {
    // Ownership starts false; doCreateTemporaryStream overwrites it when a rebuilt archive is
    // made.
    TSBBoolean.assign(false).fpcDeepCopy(FOwnZipPackageStream);
  }

  @Override
  public void close()
  {
    int i;
    TElOfficeZipStreamInfo info;
    // Closing an unopened package does nothing, which lets open call close unconditionally.
    if (!FOpened)
        return;
    super.close();
    for (i = 0; i < FStreamList.getCount(); i++)
    {
      info = (TElOfficeZipStreamInfo)FStreamList.getItem(i);
      // The slot is cleared before its record is freed, so the list never holds a freed record
      // before clear runs.
      FStreamList.setItem(i, null);
      doCloseTemporaryStream(info.getStream(), info.getFreeOnClose());
      info.setStream(null);
      { Object[] temp = { info }; SBUtils.freeAndNil(temp); info = (TElOfficeZipStreamInfo) temp[0]; };
    }
    FStreamList.clear();
    FDeletedPathes.clear();
    // The rebuilt archive and the reader are released before FStream can be freed below.
    closeZipPackageStream();
    FZipReader.close();
    if (!FOwnStream)
        FStream = null;
    else
    { Object[] temp = { FStream }; SBUtils.freeAndNil(temp); FStream = (TElStream) temp[0]; };
    // Defaults are restored so a later open starts from a clean state.
    FStreamOffset = 0;
    FOwnStream = false;
    FCompressionLevel = 6;
  }

  /**
   * Releases the live stream for path, but only when its record has IsReadOnly set; a record with
   * the flag cleared stays open until deleteStream, flush or close. Only the first matching record
   * is handled.
   */
  @Override
  protected void closeStream(String path)
  {
    int i;
    TElOfficeZipStreamInfo info;
    for (i = 0; i < FStreamList.getCount(); i++)
        if (system.fpc_unicodestr_compare_equal((((TElOfficeZipStreamInfo)FStreamList.getItem(i)).getPath()), path) == 0)
        {
          info = (TElOfficeZipStreamInfo)FStreamList.getItem(i);
          if (!info.getIsReadOnly())
              return;
          doCloseTemporaryStream(info.getStream(), info.getFreeOnClose());
          info.setStream(null);
          FStreamList.removeAt(i);
          { Object[] temp = { info }; SBUtils.freeAndNil(temp); info = (TElOfficeZipStreamInfo) temp[0]; };
          break;
        }
  }

  /**
   * Same as the path overload but matches the record by stream identity, and a null stream is
   * ignored; handleCompressionFinished calls this after the writer has consumed an entry.
   */
  @Override
  protected void closeStream(TElStream stream)
  {
    int i;
    TElOfficeZipStreamInfo info;
    if (stream != null)
    {
      for (i = 0; i < FStreamList.getCount(); i++)
          if (((TElOfficeZipStreamInfo)FStreamList.getItem(i)).getStream() == stream)
          {
            info = (TElOfficeZipStreamInfo)FStreamList.getItem(i);
            if (!info.getIsReadOnly())
                return;
            // The stream is detached from its record before it is closed, then the record is
            // removed and freed.
            info.setStream(null);
            doCloseTemporaryStream(stream, info.getFreeOnClose());
            FStreamList.removeAt(i);
            { Object[] temp = { info }; SBUtils.freeAndNil(temp); info = (TElOfficeZipStreamInfo) temp[0]; };
            break;
          }
    }
  }

  @Override
  public void closeZipPackageStream()
  {
    if (FZipPackageStream != null)
    {
      try
      {
        // The finally clears the field even if closing throws, so the next getZipPackageStream
        // builds a new archive.
        doCloseTemporaryStream(FZipPackageStream, TSBBoolean.assign(FOwnZipPackageStream));
      }
      finally
      {
        FZipPackageStream = null;
      }
    }
  }

  //! Creates a stream for the returned part.
  //! This stream will be returned as a result.
  //! @param path Stream path.
  //! @param size Rough estimation of the stream size.
  //! @return A stream for the part.
  @Override
  protected TElStream createStream(String path, long size)
  {
    TSBBoolean freeOnClose = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(freeOnClose);
    int i;
    TElOfficeZipStreamInfo info;
    TElStream result = null;
    if (FIsReadOnly)
        throw new EElOfficePackageError(733700, "Failed to create part stream (package is read-only)");

    // Creating a stream for a path deleted earlier revives it, so the rebuilt archive writes it
    // again.
    i = FDeletedPathes.indexOf(path);
    if (i >= 0)
    {
      FDeletedPathes.removeAt(i);
    }

    // A path may have at most one live stream, so an existing record raises error 733707 instead
    // of being replaced.
    for (i = FStreamList.getCount() - 1; i >= 0; i--)
    {
      if (system.fpc_unicodestr_compare_equal((((TElOfficeZipStreamInfo)FStreamList.getItem(i)).getPath()), path) == 0)
        throw new EElOfficePackageError(733707, "The stream already exists (%s)", path);
    }

    TElStream streamsArr[] = new TElStream[1];
    streamsArr[0] = result;
    // doCreateTemporaryStream fills the array slot and freeOnClose; a null stream adds no record
    // and is returned as is.
    doCreateTemporaryStream(size, streamsArr, freeOnClose);
    result = streamsArr[0];
    if (result != null)
    {
      info = new TElOfficeZipStreamInfo();
      info.setStream(result);
      info.setFreeOnClose(TSBBoolean.assign(freeOnClose));
      info.setCustomData(false);
      info.setArchiveEntry(null);
      info.setPath(path);
      // New streams are flagged not read-only, which makes getZipPackageStream treat the package
      // as modified and keeps closeStream from releasing them.
      info.setIsReadOnly(false);
      FStreamList.add_2(info);
    }
    return result;
  }

  //! Deletes stream for part (if exists).
  //! @param path Stream path.
  @Override
  protected void deleteStream(String path)
  {
    int i;
    TElOfficeZipStreamInfo info;
    if (FIsReadOnly)
        throw new EElOfficePackageError(733701, "Failed to delete part stream (package is read-only)");

    // Any live stream for path is released first, whether created or extracted.
    for (i = 0; i < FStreamList.getCount(); i++)
        if (system.fpc_unicodestr_compare_equal((((TElOfficeZipStreamInfo)FStreamList.getItem(i)).getPath()), path) == 0)
        {
          info = (TElOfficeZipStreamInfo)FStreamList.getItem(i);
          doCloseTemporaryStream(info.getStream(), info.getFreeOnClose());
          info.setStream(null);
          FStreamList.removeAt(i);
          { Object[] temp = { info }; SBUtils.freeAndNil(temp); info = (TElOfficeZipStreamInfo) temp[0]; };
          break;
        }
    // A path is recorded only once, and only if the archive holds it; a path that existed only as
    // a created stream just disappears.
    if (FDeletedPathes.indexOf(path) < 0)
    {
      if (FZipReader.getDirectory().entryWithPath(path) != null)
          FDeletedPathes.add(path);
    }
  }

  @Override
  public void Destroy()
  {
    // close runs first so the stream records are released while the lists still exist; the lists
    // and the reader are freed afterwards.
    if (FOpened)
        close();
    { Object[] temp = { FDeletedPathes }; SBUtils.freeAndNil(temp); FDeletedPathes = (TElStringList) temp[0]; };
    { Object[] temp1 = { FStreamList }; SBUtils.freeAndNil(temp1); FStreamList = (ArrayList) temp1[0]; };
    { Object[] temp2 = { FZipReader }; SBUtils.freeAndNil(temp2); FZipReader = (TElZipReader) temp2[0]; };
    super.Destroy();
  }

  @Override
  protected void extractPackageInfo()
  {
    TElZipArchiveDirectoryEntry entry;

    super.extractPackageInfo();
    // The content-types entry's level becomes the rewrite level, so a package stored at level 9 is
    // rebuilt at 9; without that entry level 6 is used.
    entry = FZipReader.getDirectory().entryWithName("[Content_Types].xml");
    if (entry == null)
        FCompressionLevel = 6;
    else
        FCompressionLevel = entry.getCompressionLevel();
  }

  @Override
  public void flush()
  {
    TElStream zipPackageStream;

    // Read-only packages are never written back.
    if (!getIsReadOnly())
    {
      zipPackageStream = getZipPackageStream();
      // When nothing changed, getZipPackageStream returns FStream itself and there is nothing to
      // copy.
      if (FStream != zipPackageStream)
      {
        // The reader is closed before the bytes it reads are overwritten.
        FZipReader.close();
        try
        {
          FStream.setPosition(FStreamOffset);
          // The whole rebuilt archive is copied over FStream from the package offset.
          SBStreams.copyStream(zipPackageStream, FStream, 0, SBStreams.streamSize(zipPackageStream), true);
          // Truncation drops the tail of a longer old archive: an old 10000-byte archive at offset
          // 0 replaced by 8000 bytes leaves a length of 8000.
          FStream.setLength(FStream.getPosition());
        }
        finally
        {
          // The rebuilt archive is released even when copying fails.
          closeZipPackageStream();
        }
        int i;
        TElOfficeZipStreamInfo info;
        // Every temporary stream is discarded, since its content now lives in FStream.
        for (i = 0; i < FStreamList.getCount(); i++)
        {
          info = (TElOfficeZipStreamInfo)FStreamList.getItem(i);
          doCloseTemporaryStream(info.getStream(), info.getFreeOnClose());
          info.setStream(null);
          { Object[] temp = { info }; SBUtils.freeAndNil(temp); info = (TElOfficeZipStreamInfo) temp[0]; };
        }
        FStreamList.clear();
        FDeletedPathes.clear();
        // The reader reopens from the offset so later lookups see the new bytes.
        FStream.setPosition(FStreamOffset);
        FZipReader.open(FStream);
      }
    }
  }

  @Override
  protected String getPathFromURI(String uri)
  {
    // Normalizes the slashes in uri and strips a single leading slash or backslash, turning a part
    // URI into a ZIP entry path; an empty result is returned unchanged.
    String result = "";

    result = SBStrUtils.pathNormalizeSlashes(uri);
    if ((result == null ? 0 : result.length()) > 0)
    {
      if (result.charAt(0) == '\\' || result.charAt(0) == '/')
          result = SBStrUtils.stringRemove(result, 1, 1);
    }
    return result;
  }

  @Override
  protected String getRelationshipsPath(String sourcePath)
  {
    String result = "";
    String[] nameArr;

    // A non-empty last component gets a .rels sibling name inside a _rels directory next to it,
    // e.g. document.xml becomes document.xml.rels there; an empty last component (the package
    // root, as passed by getZipPackageStream) gives _rels joined with .rels.
    String part = SBStrUtils.pathLastComponent(sourcePath);
    if ((part == null ? 0 : part.length()) != 0)
    {
      String relsDir = SBStrUtils.pathConcatenate(SBStrUtils.pathCutLastComponent(sourcePath), "_rels");
      nameArr = new String[1];
      system.fpc_initialize_array_unicodestring(nameArr, 0);
      nameArr[0] = "";
      system.fpc_unicodestr_concat(nameArr, part, ".rels");
      result = SBStrUtils.pathConcatenate(relsDir, nameArr[0]);
    }
    else
        result = SBStrUtils.pathConcatenate("_rels", ".rels");
    return result;
  }

  @Override
  protected TElStream getStream(String path, boolean forWrite)
  {
    TSBBoolean freeOnClose = new TSBBoolean();
    int i;
    TElOfficeZipStreamInfo info;
    long size;
    TElZipArchiveDirectoryEntry pathEntry;
    TElZipArchiveDirectoryEntry partEntry;
    int partIndex;
    TElZipArchiveDirectoryEntry nextPartEntry;
    TElStream result = null;
    // In a read-only package only calls with forWrite set get past this check; the others raise
    // error 733706.
    if (FIsReadOnly)
    {
      if (!forWrite)
          throw new EElOfficePackageError(733706, "Failed to open part stream for writing");
    }

    // Deleted paths report no stream, even though the archive still holds the entry.
    if (FDeletedPathes.indexOf(path) >= 0)
    {
      return result;
    }
    TSBBoolean.assign(false).fpcDeepCopy(freeOnClose);

    // An existing record is reused and rewound to 0; a call with forWrite false also clears the
    // record's IsReadOnly flag.
    for (i = 0; i < FStreamList.getCount(); i++)
    {
      if (system.fpc_unicodestr_compare_equal((((TElOfficeZipStreamInfo)FStreamList.getItem(i)).getPath()), path) == 0)
      {
        result = ((TElOfficeZipStreamInfo)FStreamList.getItem(i)).getStream();
        result.setPosition(0);
        if ((!forWrite) && ((TElOfficeZipStreamInfo)FStreamList.getItem(i)).getIsReadOnly())
          ((TElOfficeZipStreamInfo)FStreamList.getItem(i)).setIsReadOnly(false);
        return result;
      }
    }

    pathEntry = FZipReader.getDirectory().entryWithPath(path);
    if (pathEntry != null)
    {
      if (pathEntry.getIsDirectory())
      {
        // the part is stored as a directory of numbered pieces followed by a last piece
        partEntry = pathEntry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(0, false, true));
        // The first pass sums the sizes of numbered pieces 0, 1, 2 and so on until one is missing,
        // then adds the final piece at the next index; pieces of 100 and 100 bytes plus a final
        // piece of 40 give partIndex 2 and size 240.
        partIndex = 0;
        size = 0;
        while (partEntry != null && (!partEntry.getIsDirectory()))
        {
          size += partEntry.getFileSize();
          partIndex++;
          partEntry = pathEntry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(partIndex, false, true));
        }
        nextPartEntry = pathEntry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(partIndex, true, true));

        // Without a final piece, the directory is not treated as a part and no stream or record is
        // created.
        if ((nextPartEntry == null) || (nextPartEntry.getIsDirectory()))
          return result;

        size += nextPartEntry.getFileSize();
        TElStream streamsArr[] = new TElStream[1];
        streamsArr[0] = result;
        // The summed size is only a capacity hint for the temporary stream.
        doCreateTemporaryStream(size, streamsArr, freeOnClose);
        result = streamsArr[0];
        if (result == null)
          return result;

        info = new TElOfficeZipStreamInfo();
        info.setStream(result);
        info.setFreeOnClose(TSBBoolean.assign(freeOnClose));
        info.setCustomData(false);
        info.setArchiveEntry(pathEntry);
        info.setPath(path);
        // The record's IsReadOnly flag takes the value of forWrite.
        info.setIsReadOnly(forWrite);
        FStreamList.add_2(info);
        // The second pass extracts each numbered piece into the same result stream in index order,
        // then the final piece, rebuilding the part from its pieces.
        partEntry = pathEntry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(0, false, true));
        partIndex = 0;
        while (partEntry != null && (!partEntry.getIsDirectory()))
        {
          partEntry.setExtractionStream(result);
          try
          {
            FZipReader.extract(partEntry, "");
          }
          finally
          {
            pathEntry.setExtractionStream(null);
          }
          partIndex++;
          partEntry = pathEntry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(partIndex, false, true));
        }
        partEntry = pathEntry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(partIndex, true, true));
        if ((partEntry != null) && (!partEntry.getIsDirectory()))
        {
          partEntry.setExtractionStream(result);
          try
          {
            FZipReader.extract(partEntry, "");
          }
          finally
          {
            pathEntry.setExtractionStream(null);
          }
        }
      }
      else
      {
        // A plain file entry is extracted whole into a stream sized by its file size.
        size = pathEntry.getFileSize();
        TElStream streamsArr1[] = new TElStream[1];
        streamsArr1[0] = result;
        doCreateTemporaryStream(size, streamsArr1, freeOnClose);
        result = streamsArr1[0];

        if (result == null)
          return result;

        info = new TElOfficeZipStreamInfo();
        info.setStream(result);
        info.setFreeOnClose(TSBBoolean.assign(freeOnClose));
        info.setCustomData(false);
        info.setArchiveEntry(pathEntry);
        info.setPath(path);
        info.setIsReadOnly(forWrite);
        FStreamList.add_2(info);

        pathEntry.setExtractionStream(result);
        try
        {
          FZipReader.extract(pathEntry, "");
        }
        finally
        {
          pathEntry.setExtractionStream(null);
        }
      }
      // The stream is rewound so the caller reads from the start; the result is null when the path
      // is neither live nor in the archive.
      result.setPosition(0);
    }
    return result;
  }

  static public final void setupZipEntry(OfficePackageNestedVars117 __frame, TElZipArchiveDirectoryEntry entry)
  {
    // Method 8 is ZIP Deflate, and the level follows the package level carried by the frame's
    // owner.
    entry.setCompressionMethod(8);
    entry.setCompressionLevel(__frame.owner.FCompressionLevel);
  }

  @Override
  public TElStream getZipPackageStream()
  {
    OfficePackageNestedVars117 __frame = new OfficePackageNestedVars117();
    TElStream result;
    TElZipWriter writer;
    int i;
    String path = "";
    boolean flag;
    long size;
    __frame.owner = this;

    // A cached rebuild is returned as is until closeZipPackageStream drops it.
    if (__frame.owner.FZipPackageStream == null)
    {
      // A rebuild is needed when the content types, package relationships or core properties are
      // modified, or when any path was deleted.
      flag = (__frame.owner.getContentTypes().getIsModified()) || (__frame.owner.getRelationships().getIsModified()) || (__frame.owner.getCoreProperties().getIsModified()) || (__frame.owner.FDeletedPathes.getCount() > 0);
      if (!flag)
      {
        // Any live record with IsReadOnly cleared also counts as a change.
        for (i = __frame.owner.FStreamList.getCount() - 1; i >= 0; i--)
        {
          if (((TElOfficeZipStreamInfo)__frame.owner.FStreamList.getItem(i)).getIsReadOnly())
            continue;

          flag = true;
          break;
        }
      }
      if (!flag)
      {
        // So does any part whose relationships were modified.
        for (i = __frame.owner.FParts.getCount() - 1; i >= 0; i--)
        {
          if ((((TElOfficePackagePart)__frame.owner.FParts.getItem(i)).FRelationships != null) && (((TElOfficePackagePart)__frame.owner.FParts.getItem(i)).FRelationships.getIsModified()))
          {
            flag = true;
            break;
          }
        }
      }
      if (!flag)
      {
        // An unmodified package returns the source stream itself, rewound to the offset; flush
        // relies on this identity to skip copying.
        __frame.owner.FStream.setPosition(__frame.owner.FStreamOffset);
        result = __frame.owner.FStream;
      }
      else
      {
        // Pending metadata is written into part streams before the writer reads them.
        __frame.owner.flushCoreProperties();
        __frame.owner.flushRelationships();
        __frame.owner.flushPackageRelationships();
        __frame.owner.flushContentTypes();
        // Capacity hint is twice the bytes from FStream's current position to its end, plus 4096;
        // 10000 remaining bytes give 24096.
        size = ((SBStreams.streamSize(__frame.owner.FStream) - __frame.owner.FStream.getPosition()) << 1) + 4096;
        TElStream streamsArr[] = new TElStream[1];
        streamsArr[0] = __frame.owner.FZipPackageStream;
        __frame.owner.doCreateTemporaryStream(size, streamsArr, __frame.owner.FOwnZipPackageStream);
        __frame.owner.FZipPackageStream = streamsArr[0];
        writer = new TElZipWriter(null);
        try
        {
          writer.createArchive();
          writer.setCompressionAlgorithm(8);
          writer.setCompressionLevel(__frame.owner.FCompressionLevel);
          // For each part not deleted, its relationships entry is added first when it is not
          // deleted and has a stream, then the part itself.
          for (i = 0; i < __frame.owner.FParts.getCount(); i++)
          {
            path = __frame.owner.getRelationshipsPath((((TElOfficePackagePart)__frame.owner.FParts.getItem(i)).FPath));
            if ((__frame.owner.FDeletedPathes.indexOf(path) < 0) && (__frame.owner.getStream(path) != null))
              setupZipEntry(__frame, writer.getDirectory().addEntry(path));
            if (__frame.owner.FDeletedPathes.indexOf(((TElOfficePackagePart)__frame.owner.FParts.getItem(i)).FPath) < 0)
              setupZipEntry(__frame, writer.getDirectory().addEntry(((TElOfficePackagePart)__frame.owner.FParts.getItem(i)).FPath));
          }
          // Package-level relationships are added when present, and the content-types entry always
          // comes last.
          path = __frame.owner.getRelationshipsPath("");
          if (__frame.owner.getStream(path) != null)
              setupZipEntry(__frame, writer.getDirectory().addEntry(path));
          setupZipEntry(__frame, writer.getDirectory().addEntry("[Content_Types].xml"));
          // the writer pulls part contents through these handlers, looked up by name
          TSBZipCompressionStreamNeededEvent onCompressionStreamNeeded;
          TSBZipCompressionStreamNeededEvent onCompressionStreamNeededCopy;
          onCompressionStreamNeeded = new TSBZipCompressionStreamNeededEvent(__frame.owner, "handleCompressionStreamNeeded", new Class[] { TObject.class, TElZipArchiveDirectoryEntry.class });
          onCompressionStreamNeededCopy = onCompressionStreamNeeded;
          writer.setOnCompressionStreamNeeded(onCompressionStreamNeededCopy);
          TSBZipCompressionFinishedEvent onCompressionFinished;
          TSBZipCompressionFinishedEvent onCompressionFinishedCopy;
          onCompressionFinished = new TSBZipCompressionFinishedEvent(__frame.owner, "handleCompressionFinished", new Class[] { TObject.class, TElZipArchiveDirectoryEntry.class });
          onCompressionFinishedCopy = onCompressionFinished;
          writer.setOnCompressionFinished(onCompressionFinishedCopy);
          // The archive is written from the start, and the length is then cut to what was written.
          __frame.owner.FZipPackageStream.setPosition(0);
          writer.compress(__frame.owner.FZipPackageStream);
          __frame.owner.FZipPackageStream.setLength(__frame.owner.FZipPackageStream.getPosition());
        }
        finally
        {
          { Object[] temp = { writer }; SBUtils.freeAndNil(temp); writer = (TElZipWriter) temp[0]; };
          SBUtils.releaseString(new String[]{ path });
        }
        // The finished archive is returned rewound to 0.
        __frame.owner.FZipPackageStream.setPosition(0);
        result = __frame.owner.FZipPackageStream;
      }
    }
    else
      result = __frame.owner.FZipPackageStream;
    return result;
  }

  final TElStream handleCompressionStreamNeeded(TObject sender, TElZipArchiveDirectoryEntry entry)
  {
    TElStream result;
    // Supplies the writer with the entry's content, looked up by entry path and rewound; it is
    // also stored on the entry so handleCompressionFinished can release it, and null when no
    // stream exists.
    result = getStream(entry.getPath());
    if (result != null)
      result.setPosition(0);
    entry.setInputStream(result);
    return result;
  }

  final void handleCompressionFinished(TObject sender, TElZipArchiveDirectoryEntry entry)
  {
    // The consumed input is passed to closeStream, which releases it only when its record has
    // IsReadOnly set, and the entry's reference is cleared either way.
    if (entry.getInputStream() != null)
    {
      closeStream(entry.getInputStream());
      entry.setInputStream(null);
    }
  }

  public final void open(TElStream astream)
  {
    // The stream is neither owned nor opened read-only.
    open(astream, false, false);
  }

  public final void open(TElStream astream, boolean aownStream)
  {
    // The package is opened writable.
    open(astream, aownStream, false);
  }

  public final void open(TElStream astream, boolean aownStream, boolean areadOnly)
  {
    // Any package already open is closed first, freeing an owned previous stream.
    close();
    FStream = astream;
    // The stream's current position is taken as the archive start.
    FStreamOffset = astream.getPosition();
    FOwnStream = aownStream;
    FIsReadOnly = areadOnly;
    // FOpened is set before reading so that close in the catch performs full cleanup.
    FOpened = true;
    try
    {
      FZipReader.open(FStream);
      extractPackageInfo();
    }
    catch (Throwable e_)
    {
      {
        // A failed open leaves the object closed, which frees astream when aownStream is true, and
        // the error is rethrown.
        close();
      }
      throw e_;
    }
  }

  public final void open(TElStream astream, long astreamOffset, boolean aownStream, boolean areadOnly, TElZipReader azipReader)
  {
    // Uses a reader the caller supplies in place of the object's own, which is freed; the reader
    // is not opened here, so it must already be open on astream, and Destroy later frees it.
    close();
    { Object[] temp = { FZipReader }; SBUtils.freeAndNil(temp); };
    FZipReader = azipReader;
    FStream = astream;
    FStreamOffset = astreamOffset;
    FOwnStream = aownStream;
    FIsReadOnly = areadOnly;
    FOpened = true;
    try
    {
      extractPackageInfo();
    }
    catch (Throwable e_)
    {
      {
        close();
      }
      throw e_;
    }
  }

  static public final void enumerateEntries(OfficePackageNestedVars126 __frame, TElZipArchiveDirectoryEntry entry)
  {
    int i;
    TElZipArchiveDirectoryEntry subEntry;
    TElZipArchiveDirectoryEntry firstEntry;
    TElZipArchiveDirectoryEntry lastEntry;
    String name = "";
    String uri = "";
    String path = "";
    TSBBoolean isRelated = new TSBBoolean();
    int j;
    TElOfficePackagePart part;
    try
    {
      TSBBoolean.assign(false).fpcDeepCopy(isRelated);
      uri = "";
      path = "";
      // Walks one directory level, recursing into subdirectories, and registers a part for each
      // entry that qualifies.
      for (i = 0; i < entry.getEntriesCount(); i++)
      {
        subEntry = entry.getEntry(i);
        name = SBStrUtils.pathLastComponent(subEntry.getPath());
        // Names starting with '[' are skipped, which excludes [Content_Types].xml.
        if (((name == null ? 0 : name.length()) > 0) && (name.charAt(0) == '['))
          continue;

        uri = SBOfficeXMLCore.normalizePartURI(SBOfficeXMLCore.convertPartIRIToURI(subEntry.getPath()));
        // getContentType yields the content type into path and sets isRelated; while isRelated
        // stays false the entry is not registered, and a directory is searched further instead.
        path = __frame.owner.getContentType(uri, isRelated);
        if (!TSBBoolean.assign(isRelated))
        {
          if (subEntry.getIsDirectory())
              enumerateEntries(__frame, subEntry);
          continue;
        }

        // A directory counts as one part only when numbered pieces are followed by a final piece;
        // j counts the numbered pieces, so pieces 0 and 1 plus a final piece give j = 2, and
        // otherwise the directory is searched as an ordinary folder.
        if (subEntry.getIsDirectory())
        {
          firstEntry = subEntry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(0, false, true));
          j = 0;
          while (firstEntry != null && (!firstEntry.getIsDirectory()))
          {
            j++;
            firstEntry = subEntry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(j, false, true));
          }
          lastEntry = subEntry.entryWithPath(SBOfficeXMLCore.formatLogicalItemSuffixName(j, true, true));
          if ((lastEntry == null) || lastEntry.getIsDirectory())
          {
            enumerateEntries(__frame, subEntry);
            continue;
          }
        }
        else
          j = 0;

        // Relationship entries are never registered as parts.
        if (system.fpc_unicodestr_compare_equal(path, "application/vnd.openxmlformats-package.relationships+xml") != 0)
        {
          // A second entry mapping to the same URI raises error 733708.
          if (__frame.owner.getPart(uri) != null)
            throw new EElOfficePackageError(733708, "Duplicate part (%s)", uri);
          part = new TElOfficePackagePart(__frame.owner, subEntry.getPath(), uri, path, j);
          __frame.owner.FParts.add_2(part);
        }
      }
    }
    finally
    {
      SBUtils.releaseString(new String[]{ name });
      SBUtils.releaseString(new String[]{ uri });
      SBUtils.releaseString(new String[]{ path });
    }
  }

  @Override
  protected void readParts()
  {
    OfficePackageNestedVars126 __frame = new OfficePackageNestedVars126();
    __frame.owner = this;
    // The frame gives the static recursive helper access to this package, and the walk starts at
    // the archive root.
    enumerateEntries(__frame, FZipReader.getDirectory());
  }

  public static TElOfficeZipPackage create(Class<? extends TElOfficePackage> clsRef)
  {
    CreateProcVarType tMethod;
    CreateProcVarType result = null;
    // Binds the method name create__fpcvirtualclassmethod__ to clsRef, invokes it with no
    // arguments and returns the result cast to this class.
    tMethod = new CreateProcVarType(clsRef, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
    result = tMethod;
    return result.invoke();
  }

  public static TElOfficeZipPackage create__fpcvirtualclassmethod__(Class<? extends TElOfficePackage> clsRef)
  {
    TElOfficeZipPackage result = null;
    // This version ignores clsRef and returns a new plain instance.
    result = new TElOfficeZipPackage();
    return result;
  }

  /**
   * Typed wrapper that invokes a named method reference and casts its result to
   * TElOfficeZipPackage.
   */
  private static final class CreateProcVarType extends FpcBaseProcVarType
  {
    public CreateProcVarType()
    {
    }
    public CreateProcVarType(Object tmpRef, String name, Class[] tmpRegParams)
    {
      super(tmpRef, name, tmpRegParams);
    }
    public CreateProcVarType(TMethod source)
    {
      super(source);
    }
    public final TElOfficeZipPackage invoke()
    {
      return (TElOfficeZipPackage)invokeObjectFunc(new Object[]{});
    }

  }

  public static void fpc_init_typed_consts_helper()
  {

  }

  public int getCompressionLevel()
  {
    return FCompressionLevel;
  }
  
  public TElZipReader getZipReader()
  {
    return FZipReader;
  }
  
  public void setCompressionLevel(int value)
  {
    // Takes effect at the next rebuild; opening a package overwrites it from the content-types
    // entry, and close resets it to 6.
    FCompressionLevel = value;
  }
}
