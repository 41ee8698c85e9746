/*
 * Builds ZIP archives on top of the inherited reader and writes them out. Entries are collected in
 * the directory tree from files, directories, streams or byte buffers, then written either in one
 * pass by compress or step by step by beginCompression, updateCompression and endCompression. Each
 * file entry's input comes from doCompressionStreamNeeded and is pushed in 64 KiB blocks through a
 * chain of processing units (a compressor, optionally feeding an encryptor) into FOutputStream,
 * with its local header written before the data and rewritten once sizes and CRC are known. When
 * an opened archive is rewritten, entries already stored are copied byte for byte from the work
 * stream ahead of the new ones, and writeCentralDirectory then emits the central headers and end
 * records, adding ZIP64 records on overflow or when the directory itself is processed.
 * FCompressing, FOutputStream and the ownership flags are shared state that enforce the call order
 * and decide which streams the writer frees.
 */
package obnorix.ZIP;

import java.util.Collections;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBString;

/**
 * Inherits the directory tree, FArchiveEntries, FWorkStream, the processing-unit list, password
 * and progress plumbing from TElZipReader and adds the writing side. Compression method and
 * encryption switches are copied onto each entry when it is added, while the compression level
 * used by the units is read from FCompressionLevel at the time compression runs.
 */
public class TElZipWriter extends TElZipReader
{
  // hex digit table, filled from packed characters in the static block
  static byte[] HEX_CHARS = new byte[16];
  /**
   * Handlers for the three compression events are held by value and copied in and out with
   * fpcDeepCopy; a handler counts as set only when its method.code is non-null.
   */
  protected TSBZipCompressionStreamNeededEvent FOnCompressionStreamNeeded = new TSBZipCompressionStreamNeededEvent();
  protected TSBZipCompressionStartEvent FOnCompressionStart = new TSBZipCompressionStartEvent();
  protected TSBZipCompressionFinishedEvent FOnCompressionFinished = new TSBZipCompressionFinishedEvent();
  /**
   * True from createArchive until close; while it is false internalBeginCompression copies the
   * entries already stored in the opened archive, and setMimeType only touches the tree while this
   * and FOpened both hold.
   */
  protected boolean FNewArchive;
  /**
   * Set for the length of a compression run; begin, update and endCompression and compress test it
   * to enforce their order, and Destroy, close and createArchive call endCompression while it is
   * still set.
   */
  protected boolean FCompressing;
  /**
   * Destination of local headers, entry data and the central directory; it has to be seekable
   * because each file entry's local header is rewritten after its data. It is null outside a run.
   */
  protected TElStream FOutputStream;
  /**
   * Whether the writer opened FOutputStream itself from a file name and therefore frees it when
   * compression ends.
   */
  protected boolean FOwnOutputStream;
  /**
   * True when the archive is rewritten into its own FWorkStream; the archive then starts at offset
   * 0 and the writer does not free that stream.
   */
  protected boolean FSameArchive;
  /**
   * Input of the entry currently being compressed, chosen by doCompressionStreamNeeded.
   */
  protected TElStream FCompressionStream;
  /**
   * Set by doCompressionStreamNeeded when it created the input itself; internalFinishCompression
   * frees FCompressionStream only while this is true.
   */
  protected boolean FOwnCompressionStream;
  /**
   * ZIP method number given to new entries; the unit builders handle 0, 8, 12 and 14, and the
   * constructors start with 8 at level 6.
   */
  protected int FCompressionAlgorithm;
  protected int FCompressionLevel;
  protected boolean FEncrypt;
  protected boolean FStrongEncryption;
  protected TElZipStrongEncryptionInfo FStrongEncryptionInfo;
  protected boolean FWinZipEncryption;
  protected int FWinZipAesKeySize;
  /**
   * Byte count of central directory records before any compression or encryption, summed in
   * centralDirectoryWrite and stored as the original size in the ZIP64 record.
   */
  protected long FCentralDirUncompressedSize;
  /**
   * Output position where this archive begins; local header offsets and the central directory
   * offset are stored relative to it, so an archive started at 1000 whose directory begins at 5000
   * records 4000.
   */
  protected long FOutputStreamBeginOffset;
  /**
   * Running number used as the substitute local-header name of each entry while strong directory
   * encryption is on; internalBeginCompression resets it to 0.
   */
  protected int FEntryCounter;
  /**
   * Read by ordinal in add when a same-named entry exists: 0 replaces, 1 skips, 2 replaces only if
   * the source is newer, and any other ordinal asks doUserActionNeeded.
   */
  protected TSBArcReplaceMode FReplaceMode;
  protected boolean FUseUTF8Filenames;
  static String SB_EVAL_FILE = "ObnoRixEvalInfo.txt";
  /**
   * Format template for the archive comment set by internalCompress in the time-limited case; %d
   * receives getRemainingDays.
   */
  static String SB_EVAL_CONTENT_TPL = "Generator: ObnoRix. This is a TIME-LIMITED version that will expire in %d days.";
  static
  {
    // Fills all 16 slots of HEX_CHARS once per class load, so adjustEntryBeforeCompression can
    // index it with any nibble from 0 to 15.
    system.fpc_tcon_byte_array_from_string("\u3031\u3233\u3435\u3637\u3839\u4142\u4344\u4546",HEX_CHARS,0,16);
    fpc_init_typed_consts_helper();
  }
  /**
   * Clears the three event handlers and sets the defaults: no output stream, method 8 at level 6,
   * no encryption, a fresh strong-encryption info object, AES key size 128, replace mode armNever
   * and no UTF-8 names.
   */
  public TElZipWriter()
  {
    super();
    // Copying a freshly made event into the field wipes any handler, so all three events start
    // unassigned.
    new TSBZipCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
    new TSBZipCompressionStartEvent().fpcDeepCopy(FOnCompressionStart);
    new TSBZipCompressionFinishedEvent().fpcDeepCopy(FOnCompressionFinished);
    FNewArchive  = false;
    FCompressing  = false;
    FOutputStream  = null;
    FOwnOutputStream  = false;
    FCompressionStream  = null;
    FOwnCompressionStream  = false;
    FCompressionAlgorithm  = 8;
    FCompressionLevel  = 6;
    FEncrypt  = false;
    FStrongEncryption  = false;
    FStrongEncryptionInfo  = new TElZipStrongEncryptionInfo();
    FWinZipEncryption  = false;
    FWinZipAesKeySize  = 128;
    FEntryCounter  = 0;
    FReplaceMode  = TSBArcReplaceMode.armNever;
    FUseUTF8Filenames  = false;
  }
  /**
   * Sets exactly the same initial state as the parameterless constructor.
   */
  public TElZipWriter(TSBBaseObject AOwner)
  {
    super();
    new TSBZipCompressionStreamNeededEvent().fpcDeepCopy(FOnCompressionStreamNeeded);
    new TSBZipCompressionStartEvent().fpcDeepCopy(FOnCompressionStart);
    new TSBZipCompressionFinishedEvent().fpcDeepCopy(FOnCompressionFinished);
    FNewArchive  = false;
    FCompressing  = false;
    FOutputStream  = null;
    FOwnOutputStream  = false;
    FCompressionStream  = null;
    FOwnCompressionStream  = false;
    FCompressionAlgorithm  = 8;
    FCompressionLevel  = 6;
    FEncrypt  = false;
    FStrongEncryption  = false;
    FStrongEncryptionInfo  = new TElZipStrongEncryptionInfo();
    FWinZipEncryption  = false;
    FWinZipAesKeySize  = 128;
    FEntryCounter  = 0;
    FReplaceMode  = TSBArcReplaceMode.armNever;
    FUseUTF8Filenames  = false;
  }
  /**
   * A pending run is ended first, because endCompression still needs the output stream and, for an
   * encrypted directory, the strong-encryption info; only then is that info freed and the stream
   * references dropped before the reader is torn down.
   */
  @Override
  public void Destroy()
  {
    if (FCompressing)
      endCompression();
     {
      // The one-element holder lets freeAndNil replace the reference, and the value read back is
      // stored in the field; the same pattern frees every object below.
      Object[] holder = {FStrongEncryptionInfo};
      SBUtils.freeAndNil(holder);
      FStrongEncryptionInfo = (TElZipStrongEncryptionInfo)holder[0];
    }
    // Only the references are dropped here; an owned output stream is freed by endCompression, not
    // by Destroy.
    FOutputStream  = null;
    FCompressionStream  = null;
    super.Destroy();
  }
  /**
   * Starts a new archive in memory: after the license and time checks it ends any running
   * compression, marks the archive new and opened, empties the directory tree and the entry list,
   * and forgets the previous output stream.
   */
  public void createArchive()
  {
    SBUtils.checkLicenseKey();
     {
      // The license error is raised only when a key is set that does not include package 6; with
      // no key set this check passes.
      if (SBUtils.swSLicenseKeySet() &&!SBUtils.swSPackageIncluded(6))
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
     {
      long timeLen = SBUtils.getTimeLen();
      // tickCounter runs whenever the low 32 bits of getTimeLen are anything other than 1; a value
      // of 1 makes the difference 0 and skips the call.
      if ((1 - ((timeLen & 0xFFFFFFFFL)))!=0)
        SBArcBase.tickCounter();
    }
    if (FCompressing)
      endCompression();
    FNewArchive  = true;
    FOpened  = true;
    getDirectory().clear();
    FArchiveEntries.clear();
    FOwnOutputStream  = false;
    FOutputStream  = null;
     {
      // A non-empty FMimeType becomes a stored (method 0) entry named mimetype, added straight
      // after the tree was emptied so that it is the first entry, which setMimeType also demands.
      if ((FMimeType == null?0:FMimeType.length()) > 0)
      {
         {
          TElZipArchiveDirectoryEntry entry = getDirectory().addNewEntry("mimetype");
          entry.setIsDirectory(false);
          entry.setCompressionMethod(0);
          entry.setInputData(SBStrUtils.strToUTF8(FMimeType));
        }
      }
    }
  }
  /**
   * Adds a file or directory from the file system adapter under AParentEntry, or under the root
   * when it is null, and reports through AResult whether it was added, replaced, updated or
   * skipped. A path with a mask stores FFileMask and FDirectoryMask, and the matching contents of
   * the mask's directory go straight into the parent. Recursion through the two-argument overload
   * walks subdirectories while those masks stay in force. The method returns the new or kept
   * entry, or null when a mask filters the path out.
   */
  public final TElZipArchiveDirectoryEntry add(TElZipArchiveDirectoryEntry AParentEntry, String AInputPath, TSBZipAddEntryResultRef AResult)
  {
    TElZipArchiveDirectoryEntry result = null;
    String filePath = "";
    String entryName = "";
    TElCustomFileSystemAdapter FSAdapter = null;
    TSBInteger action = new TSBInteger();
    TElVFSEntryInformation info = null;
    TElZipArchiveDirectoryEntry dirEntry = null;
    Object parentObject = null;
    FSAdapter = currentFSAdapter();
    // Any return that no branch updates reports aerSkipped.
    AResult.value  = SBArcZip.aerSkipped;
    if (AParentEntry != null)
      parentObject = AParentEntry;
    else 
      parentObject = getDirectory();
    TElZipArchiveDirectoryEntry parentEntry = (TElZipArchiveDirectoryEntry)parentObject;
    boolean isFileMask;
    // A file entry cannot hold children, so adding under one is a fatal error.
    if (!parentEntry.getIsDirectory())
      throw new EElZipFatalError(124954,"Parent is not a directory");
    if (SBStrUtils.isFileMask(AInputPath))
    {
      isFileMask  = true;
      // The masks are kept in fields rather than parameters because the recursive add calls below
      // read them; the finally block clears them only in the call that set them.
      FFileMask  = SBStrUtils.sbExtractFileName(AInputPath);
      FDirectoryMask  = SBStrUtils.sbExtractFilePath(AInputPath);
       {
        filePath = SBStrUtils.extractPathFromMask(AInputPath);
        // A bare mask such as *.txt has no directory part, so the current directory is searched.
        if ((filePath == null?0:filePath.length()) == 0)
          filePath = ".";
      }
    }
    else 
    {
      isFileMask  = false;
       {
        // Without a mask the path is only trimmed and then tested as a directory or a file.
        filePath = SBStrUtils.pathTrim(AInputPath);
      }
    }
    try
    {
      if (FSAdapter.directoryExists(filePath))
      {
        if (isFileMask)
        {
          entryName  = "";
          // with a mask the matching contents go straight into the parent entry
          dirEntry  = parentEntry;
        }
        else 
        {
          // In recursive calls, the directory mask left by the masked top-level call must match
          // this subdirectory's path, or the subdirectory and its whole content are left out and
          // null is returned.
          if ((FDirectoryMask == null?0:FDirectoryMask.length()) > 0)
          {
            if (!FSAdapter.nameMatchesMask(filePath,FDirectoryMask))
              return null;
          }
          entryName  = SBStrUtils.pathLastComponent(filePath);
          // A same-named child in the parent triggers FReplaceMode; a miss means a plain add.
          result  = parentEntry.entryWithName(entryName);
          if (result  == null)
          {
            AResult.value  = SBArcZip.aerAdded;
          }
          else 
          {
            // Ordinal 0 removes the existing entry so that a fresh one is built from the file
            // system below.
            if (FReplaceMode.fpcOrdinal() == 0)
            {
              parentEntry.removeEntry(result);
              AResult.value  = SBArcZip.aerReplaced;
              result  = null;
            }
            else 
            {
              // Ordinal 1 returns the existing entry untouched without reading the file system.
              if (FReplaceMode.fpcOrdinal() == 1)
              {
                AResult.value  = SBArcZip.aerSkipped;
                return result;
              }
              else 
              {
                if (FReplaceMode.fpcOrdinal() == 2)
                {
                  boolean isNewer = false;
                  info  = new TElVFSEntryInformation();
                  try
                  {
                    if (FSAdapter.getEntryInformation(filePath,info) == 0)
                    {
                      // The entry is replaced only when its stored modification time is earlier
                      // than the source's; an equal or later time keeps it and returns it with
                      // aerSkipped.
                      if (result.getAttributes().getModTime().compareTo(info.getDateModified()) < 0)
                        isNewer  = true;
                      else 
                        AResult.value  = SBArcZip.aerSkipped;
                    }
                    else 
                      throw new EElZipError(124936,"Invalid path");
                  }
                  finally
                  {
                    Object[] holder = {info};
                    SBUtils.freeAndNil(holder);
                    info = (TElVFSEntryInformation)holder[0];
                  }
                  // an up-to-date entry is kept as it is
                  if (!isNewer)
                    return result;
                  AResult.value  = SBArcZip.aerUpdated;
                  parentEntry.removeEntry(result);
                  result  = null;
                }
                else 
                {
                  // Any other mode asks the user, with 4097 (skip) preset as the answer if the
                  // handler leaves it unchanged; 4098 aborts with a fatal error, 4099 replaces,
                  // and anything else is rejected.
                  TSBInteger.assign(4097).fpcDeepCopy(action);
                  doUserActionNeeded(4103,"File is already in archive",result,action);
                  if (TSBInteger.equal(action,4098))
                  {
                    throw new EElZipFatalError(124953,"File is already in archive");
                  }
                  else 
                  {
                    if (TSBInteger.equal(action,4097))
                    {
                      AResult.value  = SBArcZip.aerSkipped;
                      return result;
                    }
                    else 
                    {
                      if (TSBInteger.equal(action,4099))
                      {
                        AResult.value  = SBArcZip.aerReplaced;
                        parentEntry.removeEntry(result);
                        result  = null;
                      }
                      else 
                        throw new EElZipFatalError(124945,"Invalid action requested");
                    }
                  }
                }
              }
            }
          }
          // Builds the directory entry from the source: stored method, attribute compatibility 0,
          // the low byte of the source attributes with the directory attribute forced on, and the
          // source modification time.
          info  = new TElVFSEntryInformation();
          try
          {
            if (FSAdapter.getEntryInformation(filePath,info) == 0)
            {
              dirEntry  = parentEntry.addNewEntry(SBStrUtils.pathLastComponent(filePath));
              dirEntry.setIsDirectory(true);
              dirEntry.setCompressionMethod(0);
              dirEntry.setFileAttributesCompatibility((byte)0);
              dirEntry.getAttributes().setRawAttributes((byte)(info.getAttributes() & 0xFF));
              dirEntry.getAttributes().setDirectory(true);
              dirEntry.getAttributes().setModTime(info.getDateModified());
            }
            else 
              throw new EElZipError(124936,"Invalid path");
          }
          finally
          {
            Object[] holder = {info};
            SBUtils.freeAndNil(holder);
            info = (TElVFSEntryInformation)holder[0];
          }
        }
        // Every child is listed with mask * and added recursively into dirEntry; the file mask is
        // applied per child in the condition below, not by the listing.
        TElVFSEntryInformationList entriesList = new TElVFSEntryInformationList();
        try
        {
          if (FSAdapter.enumDirectoryEntries(filePath,"*",false,entriesList) == 0)
          {
            boolean childAdded = false;
            // childAdded records whether any recursive add returned an entry, which decides
            // whether this directory is kept while a mask is active.
            for(int i = 0, last = entriesList.getCount() - 1; i <= last; i++)
            {
               {
                // the file mask only filters entries of file type 1
                if (((FFileMask == null?0:FFileMask.length()) <= 0) || entriesList.getItem(i).getFileType().fpcOrdinal() != 1 || (FSAdapter.nameMatchesMask(entriesList.getItem(i).getName(),FFileMask)))
                if (add(dirEntry,SBStrUtils.pathConcatenate(filePath,entriesList.getItem(i).getName())) != null)
                  childAdded  = true;
              }
            }
            // With a file mask, a directory whose recursion produced no entry is removed again, so
            // folders without matching files do not appear; without a mask even an empty directory
            // is kept and returned.
            if ((FFileMask == null?0:FFileMask.length()) > 0)
            {
              if (!childAdded)
              {
                parentEntry.removeEntry(dirEntry);
                AResult.value  = SBArcZip.aerSkipped;
              }
              else 
              {
                AResult.value  = SBArcZip.aerAdded;
                result  = dirEntry;
              }
            }
            else 
              result  = dirEntry;
          }
          else 
            throw new EElZipError(124936,"Invalid path");
        }
        finally
        {
          Object[] holder = {entriesList};
          SBUtils.freeAndNil(holder);
          entriesList = (TElVFSEntryInformationList)holder[0];
        }
      }
      else 
      {
        // A path that is neither a directory nor a file raises Invalid path instead of being
        // skipped.
        if (!FSAdapter.fileExists(filePath))
          throw new EElZipError(124936,"Invalid path");
        else 
        {
          // Inside a masked add, a file whose path fails FFileMask, or whose directory fails
          // FDirectoryMask, returns null without changing the archive.
          if ((FFileMask == null?0:FFileMask.length()) > 0)
          {
            if (!FSAdapter.nameMatchesMask(filePath,FFileMask))
            {
              result  = null;
              return result;
            }
          }
           {
            if ((FDirectoryMask == null?0:FDirectoryMask.length()) > 0)
            {
              String path = SBStrUtils.sbExtractFilePath(filePath);
              if (!FSAdapter.nameMatchesMask(path,FDirectoryMask))
              {
                result  = null;
                return result;
              }
            }
          }
          // The replace handling below gives the same outcomes per ordinal and per user action as
          // the directory branch above.
          entryName  = SBStrUtils.pathLastComponent(filePath);
          result  = parentEntry.entryWithName(entryName);
          if (result  == null)
          {
            AResult.value  = SBArcZip.aerAdded;
          }
          else 
          {
            if (FReplaceMode.fpcOrdinal() == 0)
            {
              AResult.value  = SBArcZip.aerReplaced;
              parentEntry.removeEntry(result);
              result  = null;
            }
            else 
            {
              if (FReplaceMode.fpcOrdinal() == 1)
              {
                AResult.value  = SBArcZip.aerSkipped;
                return result;
              }
              else 
              {
                if (FReplaceMode.fpcOrdinal() == 2)
                {
                  boolean isNewer = false;
                  info  = new TElVFSEntryInformation();
                  try
                  {
                    if (FSAdapter.getEntryInformation(filePath,info) == 0)
                    {
                      if (result.getAttributes().getModTime().compareTo(info.getDateModified()) < 0)
                        isNewer  = true;
                      else 
                        AResult.value  = SBArcZip.aerSkipped;
                    }
                    else 
                      throw new EElZipError(124936,"Invalid path");
                  }
                  finally
                  {
                    Object[] holder = {info};
                    SBUtils.freeAndNil(holder);
                    info = (TElVFSEntryInformation)holder[0];
                  }
                  // an up-to-date entry is kept as it is
                  if (!isNewer)
                    return result;
                  AResult.value  = SBArcZip.aerUpdated;
                  parentEntry.removeEntry(result);
                  result  = null;
                }
                else 
                {
                  TSBInteger.assign(4097).fpcDeepCopy(action);
                  doUserActionNeeded(4103,"File is already in archive",result,action);
                  if (TSBInteger.equal(action,4098))
                  {
                    throw new EElZipFatalError(124953,"File is already in archive");
                  }
                  else 
                  {
                    if (TSBInteger.equal(action,4097))
                    {
                      AResult.value  = SBArcZip.aerSkipped;
                      return result;
                    }
                    else 
                    {
                      if (TSBInteger.equal(action,4099))
                      {
                        AResult.value  = SBArcZip.aerReplaced;
                        parentEntry.removeEntry(result);
                        result  = null;
                      }
                      else 
                        throw new EElZipFatalError(124945,"Invalid action requested");
                    }
                  }
                }
              }
            }
          }
          // The file entry takes its size, attributes and modification time from the source and
          // keeps only the input path; the file itself is opened later by
          // doCompressionStreamNeeded.
          info  = new TElVFSEntryInformation();
          try
          {
            if (FSAdapter.getEntryInformation(filePath,info) == 0)
            {
              result  = parentEntry.addNewEntry(entryName);
              result.setIsDirectory(false);
              result.setFileAttributesCompatibility((byte)0);
              result.getAttributes().setRawAttributes((byte)(info.getAttributes() & 0xFF));
              result.getAttributes().setDirectory(false);
              result.getAttributes().setModTime(info.getDateModified());
              result.setFileSize(info.getSize());
              result.setInputPath(filePath);
              // Applies the writer's current compression method, level and encryption switches to
              // the new entry.
              setupAddedFileEntry(result);
            }
            else 
              throw new EElZipError(124936,"Invalid path");
          }
          finally
          {
            Object[] holder = {info};
            SBUtils.freeAndNil(holder);
            info = (TElVFSEntryInformation)holder[0];
          }
        }
      }
    }
    finally
    {
      // Only the call that parsed a mask clears the masks; recursive calls never receive a mask
      // path, so they leave them set for their siblings.
      if (isFileMask)
      {
        FFileMask  = "";
        FDirectoryMask  = "";
      }
    }
    return result;
  }
  /**
   * Discards the add outcome; the recursion in the three-argument add uses this overload for every
   * child.
   */
  public final TElZipArchiveDirectoryEntry add(TElZipArchiveDirectoryEntry AParentEntry, String AInputPath)
  {
    TElZipArchiveDirectoryEntry result = null;
    TSBZipAddEntryResultRef addResult = new TSBZipAddEntryResultRef();
    result = add(AParentEntry,AInputPath,addResult);
    return result;
  }
  /**
   * Adds under the root directory.
   */
  public final TElZipArchiveDirectoryEntry add(String AInputPath)
  {
    TElZipArchiveDirectoryEntry result = null;
    result = add(getDirectory(),AInputPath);
    return result;
  }
  public final TElZipArchiveDirectoryEntry add(String AInputPath, TSBZipAddEntryResultRef AResult)
  {
    TElZipArchiveDirectoryEntry result = null;
    result = add(getDirectory(),AInputPath,AResult);
    return result;
  }
  public final TElZipArchiveDirectoryEntry add(TElZipArchiveDirectoryEntry AParentEntry, TElStream AInputStream)
  {
    TElZipArchiveDirectoryEntry result = null;
    result = add(AParentEntry,AInputStream,"");
    return result;
  }
  /**
   * Adds an entry whose data comes from AInputStream; the stream is handed over with
   * setInputStream and read only when the entry is compressed.
   */
  public final TElZipArchiveDirectoryEntry add(TElZipArchiveDirectoryEntry AParentEntry, TElStream AInputStream, String AInputPath)
  {
    TElZipArchiveDirectoryEntry result = null;
    TElZipArchiveDirectoryEntry entry = null;
    entry  = AParentEntry.addNewEntry("entry");
    // Without a path the name becomes entry followed by the parent's entry count read after the
    // new entry was added, for example entry3 when the parent then holds three entries.
    if (!SBStrUtils.stringIsEmpty(AInputPath))
      entry.setFileName(AInputPath);
    else 
      entry.setFileName("entry" + SBStrUtils.intToStr(AParentEntry.getEntriesCount()));
    entry.setIsDirectory(false);
    entry.setCompressionMethod(getCompressionAlgorithm());
    entry.setFileAttributesCompatibility((byte)0);
    entry.getAttributes().setRawAttributes((byte)0);
    // The timestamp is local time unless the global UseUTCTimeInNewEntries option is on.
    if (!SBArcBase.getUseUTCTimeInNewEntries())
       {
        entry.getAttributes().setModTime(SBDateUtils.dateTimeNow());
      }
    else 
       {
        entry.getAttributes().setModTime(SBDateUtils.dateTimeUtcNow());
      }
    // This size is provisional: internalBeginCompression recomputes it from the stream's position
    // at that time to its end and corrects the overall total by the difference.
    entry.setFileSize(AInputStream.getLength());
    entry.setInputStream(AInputStream);
    setupAddedFileEntry(entry);
    result  = entry;
    return result;
  }
  public final TElZipArchiveDirectoryEntry add(TElStream AInputStream)
  {
    TElZipArchiveDirectoryEntry result = null;
    result = add(getDirectory(),AInputStream,"");
    return result;
  }
  public final TElZipArchiveDirectoryEntry add(TElStream AInputStream, String AInputPath)
  {
    TElZipArchiveDirectoryEntry result = null;
    result = add(getDirectory(),AInputStream,AInputPath);
    return result;
  }
  /**
   * Adds an entry whose data is the AInputBufferSize bytes of AInputBuffer starting at
   * AInputBufferOffset, taken through cloneArray when the entry is added; the bytes become a
   * memory stream only when the entry is compressed.
   */
  public final TElZipArchiveDirectoryEntry add(TElZipArchiveDirectoryEntry AParentEntry, byte[] AInputBuffer, int AInputBufferOffset, int AInputBufferSize, String AInputPath)
  {
    TElZipArchiveDirectoryEntry result = null;
    TElZipArchiveDirectoryEntry entry = null;
    byte[] buffer = SBBufferUtils.cloneArray(AInputBuffer,AInputBufferOffset,AInputBufferSize);
    entry  = AParentEntry.addNewEntry("entry");
    if (!SBStrUtils.stringIsEmpty(AInputPath))
      entry.setFileName(AInputPath);
    else 
      entry.setFileName("entry" + SBStrUtils.intToStr(AParentEntry.getEntriesCount()));
    entry.setIsDirectory(false);
    entry.setCompressionMethod(getCompressionAlgorithm());
    entry.setFileAttributesCompatibility((byte)0);
    entry.getAttributes().setRawAttributes((byte)0);
    if (!SBArcBase.getUseUTCTimeInNewEntries())
       {
        entry.getAttributes().setModTime(SBDateUtils.dateTimeNow());
      }
    else 
       {
        entry.getAttributes().setModTime(SBDateUtils.dateTimeUtcNow());
      }
    // The size comes from the taken slice, so a null result counts as 0 bytes; with no data,
    // doCompressionStreamNeeded later falls through to the OnCompressionStreamNeeded handler, and
    // with no handler compression raises No input for compression.
    entry.setFileSize((long)(buffer == null?0:buffer.length));
    entry.setInputData(buffer);
    setupAddedFileEntry(entry);
    result  = entry;
    return result;
  }
  public final TElZipArchiveDirectoryEntry add(byte[] AInputBuffer, int AInputBufferOffset, int AInputBufferSize, String AInputPath)
  {
    TElZipArchiveDirectoryEntry result = null;
    result = add(getDirectory(),AInputBuffer,AInputBufferOffset,AInputBufferSize,AInputPath);
    return result;
  }
  /**
   * Adds everything in a directory under the root using mask *.*.
   */
  public final void addDirContents(String ADirectoryPath)
  {
    addDirContents(getDirectory(),ADirectoryPath,"*.*");
  }
  public final void addDirContents(TElZipArchiveDirectoryEntry AParentEntry, String ADirectoryPath)
  {
    addDirContents(AParentEntry,ADirectoryPath,"*.*");
  }
  public final void addDirContents(String ADirectoryPath, String AMask)
  {
    addDirContents(getDirectory(),ADirectoryPath,AMask);
  }
  /**
   * Adds each entry of ADirectoryPath that matches AMask under AParentEntry, or under the root
   * when it is null, without creating an entry for the directory itself. Each match goes through
   * add, so replace mode and recursion into subdirectories apply. A path that is not an existing
   * directory, or that cannot be listed, raises Invalid path.
   */
  public final void addDirContents(TElZipArchiveDirectoryEntry AParentEntry, String ADirectoryPath, String AMask)
  {
    String dirPath = "";
    TElZipArchiveDirectoryEntry effectiveParent = null;
    TElCustomFileSystemAdapter FSAdapter = null;
    TElVFSEntryInformationList entriesList = null;
    FSAdapter = currentFSAdapter();
    dirPath  = SBStrUtils.pathTrim(ADirectoryPath);
    if (FSAdapter.directoryExists(dirPath))
    {
      if (AParentEntry != null)
         {
          effectiveParent = AParentEntry;
        }
      else 
         {
          effectiveParent = getDirectory();
        }
      entriesList = new TElVFSEntryInformationList();
      try
      {
        if (FSAdapter.enumDirectoryEntries(dirPath,AMask,false,entriesList) == 0)
        {
          for(int i = 0, last = entriesList.getCount() - 1; i <= last; i++)
          {
            // Each child's source path is rebuilt by joining its getFullName to the listed
            // directory.
            add(effectiveParent,SBStrUtils.pathConcatenate(dirPath,entriesList.getItem(i).getFullName()));
          }
        }
        else 
          throw new EElZipError(124936,"Invalid path");
      }
      finally
      {
        Object[] holder = {entriesList};
        SBUtils.freeAndNil(holder);
        entriesList = (TElVFSEntryInformationList)holder[0];
      }
    }
    else 
      throw new EElZipError(124936,"Invalid path");
  }
  public final TElZipArchiveDirectoryEntry makeDir(String ADirectoryPath)
  {
    TElZipArchiveDirectoryEntry result = null;
    result = makeDir(getDirectory(),ADirectoryPath);
    return result;
  }
  /**
   * Adds a directory entry by name without touching the file system: a backslash is appended to
   * the trimmed path before it goes to addEntry, and the modification time is now in local or UTC
   * time per the global option.
   */
  public final TElZipArchiveDirectoryEntry makeDir(TElZipArchiveDirectoryEntry AParentEntry, String ADirectoryPath)
  {
    TElZipArchiveDirectoryEntry result = null;
    TElZipArchiveDirectoryEntry entry = null;
    if (AParentEntry != null)
      entry  = AParentEntry;
    else 
      entry  = getDirectory();
    result  = entry.addEntry(SBStrUtils.pathTrim(ADirectoryPath) + "\\");
     {
      if (!SBArcBase.getUseUTCTimeInNewEntries())
        result.getAttributes().setModTime(SBDateUtils.dateTimeNow());
      else 
        result.getAttributes().setModTime(SBDateUtils.dateTimeUtcNow());
    }
    return result;
  }
  /**
   * Removes every entry in the flat entry list whose getPath matches AInputPathMask, using the
   * reader's case-sensitivity setting; removal goes through the entry's parent.
   */
  public final void remove(String AInputPathMask)
  {
    int index = 0;
    // a removed entry leaves the list, so the index only advances past kept entries
    while (FArchiveEntries.getCount() > index)
    {
      TElZipArchiveDirectoryEntry item = null;
      item  = (TElZipArchiveDirectoryEntry)(FArchiveEntries.getItem(index));
      if (!SBStrUtils.pathMatchesMask(item.getPath(),AInputPathMask,FCaseSensitiveFilenames))
      {
        index++;
        continue;
      }
      item.getParent().removeEntry(item);
    }
  }
  /**
   * Picks the input for AEntry in a fixed order: an assigned input stream, which is not owned;
   * then the input path, opened with mode 1 and deny-write sharing, which is owned; then non-empty
   * input data copied into a memory stream, which is owned; then the OnCompressionStreamNeeded
   * handler, which is not owned. If none applies, AStream[0] stays null and
   * internalBeginCompression raises No input for compression.
   */
  protected final void doCompressionStreamNeeded(TElZipArchiveDirectoryEntry AEntry, TElStream[] AStream)
  {
    TElVFSOutputFileStream OutputStream = null;
    TElCustomFileSystemAdapter FSAdapter = null;
    int openResult;
    FSAdapter = currentFSAdapter();
    AStream[0] = null;
    if (AEntry.getInputStream() == null)
    {
      if ((AEntry.getInputPath() == null?0:AEntry.getInputPath().length()) > 0)
      {
        OutputStream = new TElVFSOutputFileStream();
        try
        {
          openResult = FSAdapter.getFileStream(AEntry.getInputPath(),1,TSBFileShareMode.ssmDenyWrite,OutputStream);
          // Only the wrapper is freed below; its Stream is kept as the compression input.
          AStream[0] = OutputStream.Stream;
        }
        finally
        {
          Object[] holder = {OutputStream};
          SBUtils.freeAndNil(holder);
          OutputStream = (TElVFSOutputFileStream)holder[0];
        }
        // An open failure is raised after the wrapper has been freed, with the adapter's error
        // code and the path.
        if (openResult != 0)
          SBCustomFSAdapter.raiseVFSAdapterErrorEx(FSAdapter,openResult,AEntry.getInputPath());
        FOwnCompressionStream  = true;
      }
      else 
      {
        if ((AEntry.getInputData() == null?0:AEntry.getInputData().length) > 0)
        {
          AStream[0] = new TElMemoryStream();
          AStream[0].write(AEntry.getInputData(),0,(AEntry.getInputData() == null?0:AEntry.getInputData().length));
          // Rewinds so that compression reads the copied bytes from the start.
          AStream[0].setPosition((long)0);
          FOwnCompressionStream  = true;
        }
        else 
        {
           {
            if (FOnCompressionStreamNeeded.method.code != null)
            {
              FOwnCompressionStream  = false;
              AStream[0] = FOnCompressionStreamNeeded.invoke(this,AEntry);
            }
          }
        }
      }
    }
    else 
    {
      // A caller-supplied stream is read from its current position and is not freed by
      // internalFinishCompression; internalBeginCompression counts only the bytes after that
      // position.
      FOwnCompressionStream  = false;
      AStream[0] = AEntry.getInputStream();
    }
  }
  /**
   * ACancel is preset to true before the OnCompressionStart handler runs; internalCompressEntry
   * and copyCompressedEntries decide from the flag afterwards whether to process the entry or mark
   * it as skipped.
   */
  protected final void doCompressionStart(TElZipArchiveDirectoryEntry AEntry, TSBBoolean ACancel)
  {
    TSBBoolean.assign(true).fpcDeepCopy(ACancel);
     {
      if (FOnCompressionStart.method.code != null)
        FOnCompressionStart.invoke(this,AEntry,ACancel);
    }
  }
  /**
   * Notifies the handler, if one is set, after an entry's data and header are in the output.
   */
  protected final void doCompressionFinished(TElZipArchiveDirectoryEntry AEntry)
  {
     {
      if (FOnCompressionFinished.method.code != null)
        FOnCompressionFinished.invoke(this,AEntry);
    }
  }
  @Override
  protected void doEntryAdded(TElZipArchiveDirectoryEntry AEntry)
  {
    super.doEntryAdded(AEntry);
     {
      if (!FNewArchive && FOpened)
      {
      }
    }
  }
  @Override
  protected void doEntryRemoved(TElZipArchiveDirectoryEntry AEntry)
  {
    super.doEntryRemoved(AEntry);
  }
  /**
   * Copies the writer's compression method, level and encryption switches onto a newly added file
   * entry. With strong encryption the writer's info is switched to password mode without
   * certificates and assigned to the entry; with AES encryption the entry gets version 2 and the
   * writer's key size. updateInternalFileData then refreshes the entry's headers from these
   * settings.
   */
  protected final void setupAddedFileEntry(TElZipArchiveDirectoryEntry AEntry)
  {
    AEntry.setCompressionMethod(FCompressionAlgorithm);
    AEntry.setCompressionLevel(FCompressionLevel);
    AEntry.setEncrypted(getEncrypt());
    AEntry.setStrongEncryption(getStrongEncryption());
    AEntry.setWinZipEncryption(getWinZipEncryption());
    if (getEncrypt() && (getStrongEncryption()))
    {
       {
        AEntry.setStrongEncryptionInfoLoaded(true);
        getStrongEncryptionInfo().setUsePassword(true);
        getStrongEncryptionInfo().setUseCertificates(false);
        AEntry.getStrongEncryptionInfo().assign(FStrongEncryptionInfo);
      }
    }
     {
      if (getWinZipEncryption())
      {
         {
          AEntry.setWinZipEncryptionVersion(2);
          AEntry.setWinZipAesKeySize(getWinZipAesKeySize());
        }
      }
    }
    AEntry.updateInternalFileData();
  }
  /**
   * Acts only when strong encryption and directory encryption are both on: it sets the
   * local-header flag mask, strips every local-header extension whose type is not 1, and replaces
   * the local file name with FEntryCounter written in hex digits.
   */
  protected final void adjustEntryBeforeCompression(TElZipArchiveDirectoryEntry AEntry)
  {
    int hval = 0;
    byte[] hexStr = new byte[0];
    int i = 0;
     {
      if (getStrongEncryption() && (getDirectoryEncrypted()))
      {
        AEntry.FLocalFileHeader.setGeneralBitFlag(AEntry.FLocalFileHeader.getGeneralBitFlag() | SBZipUtils.ZIP_GENERAL_FLAG_MASK_LOCAL_HEADER);
        // only extensions of type 1 are kept in the local header
        int extIndex = 0;
        while (AEntry.FLocalFileHeader.getExtensions().getExtensionCount() > extIndex)
        {
          if (AEntry.FLocalFileHeader.getExtensions().getExtensions(extIndex).getExtensionType() != 1)
          {
            AEntry.FLocalFileHeader.getExtensions().removeExtension(extIndex);
            continue;
          }
          extIndex++;
        }
        // the local header gets the entry counter in hex instead of the real name
        hval  = FEntryCounter;
        // Digits are emitted least significant first, growing hexStr by one byte per pass, and a
        // counter of 0 still yields one digit. For 26 the passes take nibble 10 and then nibble 1,
        // and reverseBuffer puts the digit for 1 first.
        while (true)
        {
           {
            hexStr = (byte[])system.fpc_setlength_dynarr_generic(hexStr,new byte[i + 1],false,true);
            hexStr[i] = HEX_CHARS[hval & 0xF];
            hval  = hval >>>  4;
            if (hval == 0)
              break;
             {
              i = hexStr.length;
            }
          }
        }
        AEntry.FLocalFileHeader.setFileName(SBZipUtils.reverseBuffer(hexStr));
        hexStr = null;
        // Advancing once per entry keeps the substitute names distinct within one run.
        FEntryCounter++;
      }
    }
  }
  /**
   * Marks the entry as compressed so that later update and end passes skip it. With strong and
   * directory encryption, the local header's CRC and timestamps are zeroed, and so are sizes below
   * the 0xFFFFFFFF marker.
   */
  protected final void adjustEntryAfterCompression(TElZipArchiveDirectoryEntry AEntry)
  {
    AEntry.FAlreadyCompressed  = true;
     {
      if (getStrongEncryption() && (getDirectoryEncrypted()))
      {
        AEntry.FLocalFileHeader.setCRC32(0);
        AEntry.FLocalFileHeader.setLastModFileTime(0);
        AEntry.FLocalFileHeader.setLastModFileDate(0);
        // unsigned comparison: sizes of 0xFFFFFFFF are left as they are
        if ((AEntry.FLocalFileHeader.getCompressedSize() ^ 0x80000000) < Integer.MAX_VALUE)
        {
          AEntry.FLocalFileHeader.setCompressedSize(0);
        }
        if ((AEntry.FLocalFileHeader.getOriginalSize() ^ 0x80000000) < Integer.MAX_VALUE)
        {
          AEntry.FLocalFileHeader.setOriginalSize(0);
        }
      }
    }
  }
  /**
   * OnWrite handler of every central file header: it counts the raw bytes, then passes them to the
   * first processing unit when the directory is compressed or encrypted and units exist, and
   * otherwise writes them straight to FOutputStream.
   */
  protected final void centralDirectoryWrite(TObject ASender, TObject AWriteParams, byte[] ABuffer, int ABufferOffset, int ABufferSize)
  {
    TElZipProcessingUnit crUnit = null;
    int dummy = 0;
     {
      FCentralDirUncompressedSize  += (long)ABufferSize;
      if (( getDirectoryEncrypted()||(getDirectoryCompressed())))
      {
        if (FProcessingUnits.getCount() > 0)
        {
          crUnit  = (TElZipProcessingUnit)(FProcessingUnits.getItem(0));
          dummy = ABufferSize;
          // The chained units write the processed bytes to FOutputStream themselves.
          crUnit.processBlock(ABuffer,ABufferOffset,new int[]{dummy});
        }
        else 
          FOutputStream.write(ABuffer,ABufferOffset,ABufferSize);
      }
      else 
        FOutputStream.write(ABuffer,ABufferOffset,ABufferSize);
    }
  }
  /**
   * Builds the unit chain for one entry. Unit 0 compresses by method (0 stored, 8 deflate, 12
   * bzip2, 14 LZMA), and 9 or any other number is rejected; bzip2 and LZMA also need
   * FCompressionLevel in 1..9. An encrypted entry gets unit 1 for old-style, strong or AES
   * encryption. Every unit then receives the crypto provider manager and is initialized.
   */
  protected void createCompressionProcessingUnits(TElZipArchiveDirectoryEntry AEntry)
  {
    clearProcessingUnits();
    if (AEntry.getCompressionMethod() != 0)
    {
      
      if (AEntry.getCompressionMethod() != 8 && AEntry.getCompressionMethod() != 9)
      {
        if (AEntry.getCompressionMethod() != 12)
        {
          if (AEntry.getCompressionMethod() != 14)
            throw new EElZipError(124933,"Compression algorithm is not supported");
          else 
          {
             {
              // levels 1..9 are accepted
              if (FCompressionLevel < 1 || FCompressionLevel > 9)
                throw new EElZipError(124944,"Invalid compression level");
            }
            // The slot is added empty and then filled, so the compressor sits at index 0; only the
            // LZMA unit is also given the input stream and the progress callback.
            FProcessingUnits.add((byte[])null);
            FProcessingUnits.setItem(0,new TElZipLzmaCompressingUnit());
            ((TElZipLzmaCompressingUnit)(FProcessingUnits.getItem(0))).setDoProgress(new TSBLzmaOnProgressFunc(this,"doProgress", new Class[]{Long.TYPE,Long.TYPE,TSBBoolean.class}));
            ((TElZipLzmaCompressingUnit)(FProcessingUnits.getItem(0))).setInputStream(FCompressionStream);
            ((TElZipLzmaCompressingUnit)(FProcessingUnits.getItem(0))).setOutputStream(FOutputStream);
            ((TElZipLzmaCompressingUnit)(FProcessingUnits.getItem(0))).setProcessingEntry(AEntry);
            ((TElZipLzmaCompressingUnit)(FProcessingUnits.getItem(0))).setCompressionLevel(FCompressionLevel);
          }
        }
        else 
        {
           {
            // levels 1..9 are accepted
            if (FCompressionLevel < 1 || FCompressionLevel > 9)
              throw new EElZipError(124944,"Invalid compression level");
          }
          FProcessingUnits.add((byte[])null);
          FProcessingUnits.setItem(0,new TElZipBZip2CompressingUnit());
          ((TElZipBZip2CompressingUnit)(FProcessingUnits.getItem(0))).setOutputStream(FOutputStream);
          ((TElZipBZip2CompressingUnit)(FProcessingUnits.getItem(0))).setProcessingEntry(AEntry);
          ((TElZipBZip2CompressingUnit)(FProcessingUnits.getItem(0))).setCompressionLevel(FCompressionLevel);
        }
      }
      else 
      {
        if (AEntry.getCompressionMethod() == 9)
          throw new EElZipError(124933,"Compression algorithm is not supported");
        FProcessingUnits.add((byte[])null);
        FProcessingUnits.setItem(0,new TElZipDeflateCompressingUnit());
        ((TElZipDeflateCompressingUnit)(FProcessingUnits.getItem(0))).setOutputStream(FOutputStream);
        ((TElZipDeflateCompressingUnit)(FProcessingUnits.getItem(0))).setProcessingEntry(AEntry);
        ((TElZipDeflateCompressingUnit)(FProcessingUnits.getItem(0))).setCompressionLevel(FCompressionLevel);
        ((TElZipDeflateCompressingUnit)(FProcessingUnits.getItem(0))).setDeflate64((AEntry.getCompressionMethod() == 9));
      }
    }
    else 
    {
      FProcessingUnits.add((byte[])null);
      FProcessingUnits.setItem(0,new TElZipStoredProcessingUnit());
      ((TElZipStoredProcessingUnit)(FProcessingUnits.getItem(0))).setOutputStream(FOutputStream);
      ((TElZipStoredProcessingUnit)(FProcessingUnits.getItem(0))).setProcessingEntry(AEntry);
    }
    // An encrypted entry gets a second unit at index 1; once it is configured, unit 0 stops
    // writing to FOutputStream and feeds unit 1 instead, so the stream receives only encrypted
    // bytes.
    if (AEntry.getEncrypted())
    {
      if (!AEntry.getWinZipEncryption())
      {
        if (!AEntry.getStrongEncryption())
        {
          FProcessingUnits.add((byte[])null);
          FProcessingUnits.setItem(1,new TElZipOldStyleEncryptingUnit());
          ((TElZipOldStyleEncryptingUnit)(FProcessingUnits.getItem(1))).setOutputStream(FOutputStream);
          ((TElZipOldStyleEncryptingUnit)(FProcessingUnits.getItem(1))).setProcessingEntry(AEntry);
          // The CRC is computed over the input stream and stored on the entry before any block is
          // processed.
          AEntry.setCRC32(SBArcZip.calculateStreamCRC32(FCompressionStream,true));
          ((TElZipOldStyleEncryptingUnit)(FProcessingUnits.getItem(1))).setPassword(FPassword);
          ((TElZipOldStyleEncryptingUnit)(FProcessingUnits.getItem(1))).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this,"processingUnitPasswordNeeded", new Class[]{TObject.class,TObject.class,TSBString.class,TSBBoolean.class}));
        }
        else 
        {
          FProcessingUnits.add((byte[])null);
          FProcessingUnits.setItem(1,new TElZipStrongEncryptionEncryptingUnit());
          ((TElZipStrongEncryptionEncryptingUnit)(FProcessingUnits.getItem(1))).setOutputStream(FOutputStream);
          ((TElZipStrongEncryptionEncryptingUnit)(FProcessingUnits.getItem(1))).setProcessingEntry(AEntry);
          ((TElZipStrongEncryptionEncryptingUnit)(FProcessingUnits.getItem(1))).setPassword(FPassword);
          ((TElZipStrongEncryptionEncryptingUnit)(FProcessingUnits.getItem(1))).setEncryptionAlgorithm(AEntry.getStrongEncryptionInfo().getEncryptionAlgorithm());
          ((TElZipStrongEncryptionEncryptingUnit)(FProcessingUnits.getItem(1))).setEncryptionKeySize(AEntry.getStrongEncryptionInfo().getKeyLength());
          ((TElZipStrongEncryptionEncryptingUnit)(FProcessingUnits.getItem(1))).setUseTripleDES(AEntry.getStrongEncryptionInfo().getUse3DES());
          ((TElZipStrongEncryptionEncryptingUnit)(FProcessingUnits.getItem(1))).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this,"processingUnitPasswordNeeded", new Class[]{TObject.class,TObject.class,TSBString.class,TSBBoolean.class}));
        }
      }
      else 
      {
        FProcessingUnits.add((byte[])null);
        FProcessingUnits.setItem(1,new TElZipWinZipAesEncryptingUnit());
        ((TElZipWinZipAesEncryptingUnit)(FProcessingUnits.getItem(1))).setOutputStream(FOutputStream);
        ((TElZipWinZipAesEncryptingUnit)(FProcessingUnits.getItem(1))).setProcessingEntry(AEntry);
        ((TElZipWinZipAesEncryptingUnit)(FProcessingUnits.getItem(1))).setPassword(FPassword);
        ((TElZipWinZipAesEncryptingUnit)(FProcessingUnits.getItem(1))).setOnPasswordNeeded(new TSBZipPasswordNeededEvent(this,"processingUnitPasswordNeeded", new Class[]{TObject.class,TObject.class,TSBString.class,TSBBoolean.class}));
      }
      ((TElZipProcessingUnit)(FProcessingUnits.getItem(0))).setOutputStream(null);
      ((TElZipProcessingUnit)(FProcessingUnits.getItem(0))).setOutputProcessingUnit((TElZipProcessingUnit)(FProcessingUnits.getItem(1)));
    }
    // Initialization runs after the units are linked, in index order.
    for (int i = 0, last = FProcessingUnits.getCount() - 1; i <= last; i++)
    {
      ((TElZipProcessingUnit)(FProcessingUnits.getItem(i))).setCryptoProviderManager(FCryptoProviderManager);
      ((TElZipProcessingUnit)(FProcessingUnits.getItem(i))).initializeProcessing();
    }
  }
  /**
   * Prepares one entry. It gets the input, recomputes the size from the input's position to its
   * end and corrects FOverallTotal by the difference; for example, a recorded 1000 bytes and a
   * 1500-byte stream at position 200 give 1300 and raise the total by 300. It then resets the
   * compressed size and the processed count and builds the unit chain.
   */
  protected final void internalBeginCompression(TElZipArchiveDirectoryEntry AEntry)
  {
    TElStream[] streamHolder;
    streamHolder = new TElStream[]{FCompressionStream};
    doCompressionStreamNeeded(AEntry,streamHolder);
    FCompressionStream = streamHolder[0];
    if (FCompressionStream == null)
      throw new EElZipError(124935,"No input for compression");
    {
      long position = FCompressionStream.getPosition();
      long streamSize = (SBStreams.streamSize(FCompressionStream)) - (position);
      long oldSize = AEntry.getFileSize();
      FOverallTotal  = FOverallTotal - (oldSize) + (streamSize);
      AEntry.setFileSize(streamSize);
      AEntry.setCompressedSize((long)0);
    }
     {
      // An encrypted entry with no data falls back to stored and unencrypted, with every
      // encryption flag cleared and the headers refreshed before the units are built, so it gets
      // no encryption unit.
      if (AEntry.getEncrypted())
      {
         {
          // empty entries are stored without encryption
          if (AEntry.getFileSize() == (long)0)
          {
             {
              AEntry.setCompressionMethod(0);
              AEntry.setEncrypted(false);
              AEntry.setStrongEncryption(false);
              AEntry.setWinZipEncryption(false);
              AEntry.setStrongEncryptionInfoLoaded(false);
              AEntry.updateInternalFileData();
            }
          }
        }
      }
    }
    createCompressionProcessingUnits(AEntry);
    FProcessed  = 0;
  }
  /**
   * Compresses one block of at most 65536 bytes: it reads into FBuffer, pushes the bytes through
   * unit 0, advances FProcessed and reports progress, and raises a cancellation error depending on
   * the flag doProgress leaves in cancel.
   */
  protected final void internalUpdateCompression(TElZipArchiveDirectoryEntry AEntry)
  {
    TSBBoolean cancel = new TSBBoolean();
    int toRead = 0;
    long bytesWritten = 0;
    TSBBoolean.assign(false).fpcDeepCopy(cancel);
    // The remaining byte count is compared unsigned with 65536: a 150000-byte entry with 131072
    // processed reads 18928, while any remainder of 65536 or more reads a full block.
    if (Long.compareUnsigned(65536L,AEntry.getFileSize() - FProcessed) > 0)
      toRead  =  (int)(AEntry.getFileSize() - FProcessed);
    else 
      toRead  = 65536;
    // blockSize is passed in an array so processBlock can change it; FProcessed advances by the
    // value left there.
    int[] blockSize = {FCompressionStream.read(FBuffer,0,toRead)};
    ((TElZipProcessingUnit)(FProcessingUnits.getItem(0))).processBlock(FBuffer,0,blockSize);
    bytesWritten  = blockSize[0];
    FProcessed  += (bytesWritten);
    doProgress(FProcessed,AEntry.getFileSize(),cancel);
    if (TSBBoolean.assign(cancel))
      throw new EElZipOperationCancelledError(124968,"Synchronous operation has been cancelled");
  }
  /**
   * Finalizes the units in chain order so that buffered output is flushed. It stores the CRC from
   * unit 0 and the compressed size from the last unit, which is the encryptor when one is present
   * and therefore counts its output. An owned input stream is freed at the end.
   */
  protected void internalFinishCompression(TElZipArchiveDirectoryEntry AEntry)
  {
    for (int i = 0, last = FProcessingUnits.getCount() - 1; i <= last; i++)
    {
      ((TElZipProcessingUnit)(FProcessingUnits.getItem(i))).finalizeProcessing();
    }
     {
      // WinZip AES entries above version 1 get a zero CRC
      if (!AEntry.getWinZipEncryption() || Integer.compareUnsigned(AEntry.getWinZipEncryptionVersion(),1) <= 0)
      {
         {
          AEntry.setCRC32(((TElZipProcessingUnit)(FProcessingUnits.getItem(0))).getCRC32());
        }
      }
      else 
      {
         {
          // setupAddedFileEntry assigns version 2, so AES entries added through it take this
          // branch.
          AEntry.setCRC32(0);
        }
      }
    }
    AEntry.setCompressedSize(((TElZipProcessingUnit)(FProcessingUnits.getItem(FProcessingUnits.getCount() - 1))).getWrittenData());
    // The units are cleared before the stream they read from is freed.
    clearProcessingUnits();
     {
      if (FOwnCompressionStream && FCompressionStream != null)
      {
         {
          Object[] holder = {FCompressionStream};
          SBUtils.freeAndNil(holder);
          FCompressionStream = (TElStream)holder[0];
        }
      }
    }
  }
  /**
   * Writes one entry if it and its parent are marked for processing. A file entry goes through the
   * start event, input and unit setup, header adjustment, a provisional local header at the
   * current position, the block loop, finishing and post-adjustment. Then the writer seeks back to
   * rewrite the header with the final sizes and CRC, and forward to the end of the data. A named
   * directory gets only a zero-size stored header. Skipped or cancelled entries are marked not
   * processed, while their file sizes still count toward FOverallProcessed.
   */
  protected void internalCompressEntry(TElZipArchiveDirectoryEntry AEntryToCompress)
  {
    TSBBoolean cancel = new TSBBoolean();
     {
      if (AEntryToCompress.getProcess())
      {
         {
          TSBBoolean.assign(false).fpcDeepCopy(cancel);
          if (((AEntryToCompress.getParent() == null))|| (AEntryToCompress.getParent().getProcess()))
          {
            if (!AEntryToCompress.getIsDirectory())
            {
              AEntryToCompress.updateInternalFileData();
              doCompressionStart(AEntryToCompress,cancel);
              if (!TSBBoolean.not(cancel))
              {
                try
                {
                  internalBeginCompression(AEntryToCompress);
                  // Runs after internalBeginCompression, which may switch an empty encrypted entry
                  // to stored, and before the first header write, so the substitute name is
                  // already in it.
                  adjustEntryBeforeCompression(AEntryToCompress);
                  long offset = FOutputStream.getPosition();
                  // Offsets are stored relative to FOutputStreamBeginOffset.
                  AEntryToCompress.setLocalHeaderOffset(offset - FOutputStreamBeginOffset);
                  // Written now to reserve the header's place ahead of the data; the sizes and CRC
                  // are not known until the loop below is done.
                  AEntryToCompress.FLocalFileHeader.saveToStream(FOutputStream,null);
                  try
                  {
                    // Both counts are compared unsigned; the loop ends once FProcessed reaches the
                    // size set by internalBeginCompression.
                    while (Long.compareUnsigned(AEntryToCompress.getFileSize(),FProcessed) > 0)
                    {
                      internalUpdateCompression(AEntryToCompress);
                    }
                  }
                  finally
                  {
                    // Kept in finally so that the units and any owned input stream are released
                    // even when a block fails or is cancelled.
                    internalFinishCompression(AEntryToCompress);
                  }
                  adjustEntryAfterCompression(AEntryToCompress);
                  // rewrite the local header now that sizes and CRC are known
                  long offsetEnd = FOutputStream.getPosition();
                  // The rewritten header has to be the same length as the first one, or it would
                  // overwrite the start of the entry's data.
                  FOutputStream.seek(offset,TSBSeekOrigin.soFromBeginning);
                  AEntryToCompress.FLocalFileHeader.saveToStream(FOutputStream,null);
                  FOutputStream.seek(offsetEnd,TSBSeekOrigin.soFromBeginning);
                  FOverallProcessed  += AEntryToCompress.getFileSize();
                  doCompressionFinished(AEntryToCompress);
                }
                finally
                {
                   {
                    // An input stream flagged with FreeInputStream is freed whether or not
                    // compression succeeded.
                    if (AEntryToCompress.getFreeInputStream() && (AEntryToCompress.getInputStream() != null))
                    {
                       {
                        Object[] holder = {AEntryToCompress.FInputStream};
                        SBUtils.freeAndNil(holder);
                        AEntryToCompress.FInputStream = (TElStream)holder[0];
                      }
                    }
                  }
                }
              }
              else 
              {
                AEntryToCompress.setProcess(false);
                FOverallProcessed  += AEntryToCompress.getFileSize();
              }
            }
            else 
            {
               {
                // A directory entry with an empty name produces no local header.
                if ((AEntryToCompress.getFileName()== null?0:AEntryToCompress.getFileName().length()) > 0)
                {
                   {
                    AEntryToCompress.updateInternalFileData();
                    doCompressionStart(AEntryToCompress,cancel);
                    if (!TSBBoolean.not(cancel))
                    {
                      // Directories are stored with zero sizes and CRC; the before and after
                      // adjustments run as they do for files, so the same header rules apply.
                      AEntryToCompress.setCompressionMethod(0);
                      adjustEntryBeforeCompression(AEntryToCompress);
                      AEntryToCompress.setCompressedSize((long)0);
                      AEntryToCompress.setFileSize((long)0);
                      AEntryToCompress.setCRC32(0);
                      adjustEntryAfterCompression(AEntryToCompress);
                      AEntryToCompress.setLocalHeaderOffset(FOutputStream.getPosition() - FOutputStreamBeginOffset);
                      AEntryToCompress.FLocalFileHeader.saveToStream(FOutputStream,null);
                      doCompressionFinished(AEntryToCompress);
                    }
                    else 
                      AEntryToCompress.setProcess(false);
                  }
                }
              }
            }
          }
          else 
          {
            // A parent left unprocessed excludes its children too; internalWriteEntryToCentralDir
            // applies the same parent test.
            AEntryToCompress.setProcess(false);
             {
              if (!AEntryToCompress.getIsDirectory())
              {
                FOverallProcessed  += AEntryToCompress.getFileSize();
              }
            }
          }
        }
      }
    }
  }
  /**
   * Starts an incremental run into AInputPathOrStream, or back into the opened archive's work
   * stream when it is null. Existing entries are copied and every pending entry is compressed
   * right away. Later updateCompression calls handle entries added after this point, and
   * endCompression writes the central directory. Calling it during a run raises Invalid method
   * sequence.
   */
  public final void beginCompression(TElStream AInputPathOrStream)
  {
    if (FCompressing)
      throw new EElZipError(124955,"Invalid method sequence");
    if ((AInputPathOrStream != null))
    {
      FSameArchive  = false;
      FOutputStream  = AInputPathOrStream;
      // A caller's stream is not owned and stays open after endCompression.
      FOwnOutputStream  = false;
    }
    else 
    {
      // Rewriting in place needs an opened archive, whose work stream becomes the output.
      if (!FOpened)
        throw new EElZipFatalError(124952,"Archive is not opened");
      FSameArchive  = true;
      FOutputStream  = FWorkStream;
    }
    FCompressing  = true;
    // These two steps copy the existing entries and compress everything pending before the method
    // returns.
    internalBeginCompression();
    internalUpdateCompression();
  }
  /**
   * Works like the stream overload, but opens AInputPathOrStream through the file system adapter
   * with mode 4 and FFileShareMode and owns the stream; an empty name falls back to rewriting the
   * opened archive.
   */
  public final void beginCompression(String AInputPathOrStream)
  {
    TSBInteger action = new TSBInteger();
    TElCustomFileSystemAdapter FSAdapter = null;
    TElVFSOutputFileStream OutputStream = null;
    int openResult;
    if (FCompressing)
      throw new EElZipError(124955,"Invalid method sequence");
    // The preset action 0 matches none of the accepted answers, so an existing file whose handler
    // gives no answer raises Invalid action requested; 4097 overwrites and 4098 raises File
    // already exists.
    TSBInteger.assign(0).fpcDeepCopy(action);
    FSAdapter = currentFSAdapter();
    if ((AInputPathOrStream == null?0:AInputPathOrStream.length()) != 0)
    {
      FSameArchive  = false;
      if (FSAdapter.fileExists(AInputPathOrStream))
      {
        doUserActionNeeded(4100,"File already exists",null,action);
        if (TSBInteger.equal(action,4098))
          throw new EElZipFatalError(124946,"File already exists");
        else 
          if (TSBInteger.not_equal(action,4097))
           {
            throw new EElZipFatalError(124945,"Invalid action requested");
          }
      }
      OutputStream = new TElVFSOutputFileStream();
      try
      {
        openResult = FSAdapter.getFileStream(AInputPathOrStream,4,FFileShareMode,OutputStream);
        FOutputStream  = OutputStream.Stream;
      }
      finally
      {
        Object[] holder = {OutputStream};
        SBUtils.freeAndNil(holder);
        OutputStream = (TElVFSOutputFileStream)holder[0];
      }
      if (openResult != 0)
        SBCustomFSAdapter.raiseVFSAdapterErrorEx(FSAdapter,openResult,AInputPathOrStream);
      // Ownership is set only after opening succeeded, so endCompression frees only streams that
      // this writer opened.
      FOwnOutputStream  = true;
      FCompressing  = true;
      internalBeginCompression();
      internalUpdateCompression();
    }
    else 
    {
      beginCompression((TElStream)null);
    }
  }
  /**
   * Adds the sizes of file entries appended since the last pass to FOverallTotal, walking back
   * from the end until it reaches an entry already compressed, and then compresses those entries.
   * It fails unless a run is active.
   */
  public final void updateCompression()
  {
     {
      if (!FCompressing)
        throw new EElZipError(124955,"Invalid method sequence");
      // newly added entries follow the already compressed ones
      int i = FArchiveEntries.getCount() - 1;
      // For entries [compressed, compressed, new, new] the walk adds the two new sizes and stops
      // at index 1.
      while (i >= 0)
      {
        TElZipArchiveDirectoryEntry item = (TElZipArchiveDirectoryEntry)(FArchiveEntries.getItem(i));
        if (item.FAlreadyCompressed)
          break;
        if (!item.getIsDirectory())
           {
            FOverallTotal  += item.getFileSize();
          }
        i--;
      }
      internalUpdateCompression();
    }
  }
  /**
   * Compresses any entries still pending, writes the central directory and end records, truncates
   * the output, and leaves compressing mode.
   */
  public final void endCompression()
  {
    if (!FCompressing)
      throw new EElZipError(124955,"Invalid method sequence");
    internalUpdateCompression();
    // The parameterless internalFinishCompression writes the central directory and truncates the
    // output.
    internalFinishCompression();
    // A stream passed by the caller, or the work stream, stays open.
    if (FOwnOutputStream && !FSameArchive)
    {
       {
        Object[] holder = {FOutputStream};
        SBUtils.freeAndNil(holder);
        FOutputStream = (TElStream)holder[0];
      }
    }
    FOutputStream  = null;
    FCompressing  = false;
  }
  /**
   * Writes the central header of one entry through its OnWrite hook, bound to
   * centralDirectoryWrite of the writer in scope.self, so the bytes follow the directory
   * compression and encryption chain. Entries that are skipped, or that sit under a skipped
   * parent, are omitted, as are directories with an empty name, matching what
   * internalCompressEntry wrote.
   */
  public static final void internalWriteEntryToCentralDir(ZipWriterFrame1 scope, TElZipArchiveDirectoryEntry AEntryToWrite)
  {
    if (( AEntryToWrite.getProcess() )&&(( AEntryToWrite.getParent() == null )||( AEntryToWrite.getParent().getProcess() )))
    {
      if (!AEntryToWrite.getIsDirectory())
      {
         // The hook is set before save(null), so the header's bytes reach the output only through
         // centralDirectoryWrite.
         AEntryToWrite.FCentralFileHeader.setOnWrite(new TSBZipWriteEvent(scope.self,"centralDirectoryWrite", new Class[]{TObject.class,TObject.class, byte[].class, Integer.TYPE, Integer.TYPE}));
        AEntryToWrite.FCentralFileHeader.save(null);
      }
      else 
         {
          if ((AEntryToWrite.getFileName()== null?0:AEntryToWrite.getFileName().length()) > 0)
           {
            AEntryToWrite.FCentralFileHeader.setOnWrite(new TSBZipWriteEvent(scope.self,"centralDirectoryWrite", new Class[]{TObject.class,TObject.class, byte[].class, Integer.TYPE, Integer.TYPE}));
            AEntryToWrite.FCentralFileHeader.save(null);
          }
        }
    }
  }
  /**
   * Builds the unit chain for the central directory from writer-level settings instead of an
   * entry. It adds a compressor chosen by FCompressionAlgorithm, with the same method numbers as
   * for entries, when directory compression is on. It adds a strong-encryption unit when strong
   * and directory encryption are both on. No unit has a processing entry.
   */
  public static final void createCentralDirectoryCompressingUnits(ZipWriterFrame1 scope)
  {
    int cryptoIndex = 0;
    scope.self.clearProcessingUnits();
    if ( scope.self.getDirectoryCompressed())
    {
      
      if ( scope.self.getCompressionAlgorithm() != 8 && scope.self.getCompressionAlgorithm() != 9)
      {
        if ( scope.self.getCompressionAlgorithm() != 12)
        {
          if ( scope.self.getCompressionAlgorithm() != 14)
            throw new EElZipError(124933,"Compression algorithm is not supported");
          else 
          {
             {
              // only levels above 9 (unsigned) are rejected here
              if (scope.self.FCompressionLevel < 0 || scope.self.FCompressionLevel > 9)
                throw new EElZipError(124944,"Invalid compression level");
            }
            scope.self.FProcessingUnits.add((byte[])null);
            scope.self.FProcessingUnits.setItem(0,new TElZipLzmaCompressingUnit());
            ((TElZipLzmaCompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setInputStream( scope.self.FCompressionStream);
            ((TElZipLzmaCompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setOutputStream( scope.self.FOutputStream);
            ((TElZipLzmaCompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setProcessingEntry(null);
            ((TElZipLzmaCompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setCompressionLevel( scope.self.FCompressionLevel);
          }
        }
        else 
        {
           {
            // levels 1..9 are accepted
            if (scope.self.FCompressionLevel < 1 || scope.self.FCompressionLevel > 9)
              throw new EElZipError(124944,"Invalid compression level");
          }
           {
            scope.self.FProcessingUnits.add((byte[])null);
            scope.self.FProcessingUnits.setItem(0,new TElZipBZip2CompressingUnit());
            ((TElZipBZip2CompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setOutputStream( scope.self.FOutputStream);
            ((TElZipBZip2CompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setProcessingEntry(null);
            ((TElZipBZip2CompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setCompressionLevel( scope.self.FCompressionLevel);
          }
        }
      }
      else 
      {
        if ( scope.self.getCompressionAlgorithm() == 9)
          throw new EElZipError(124933,"Compression algorithm is not supported");
        scope.self.FProcessingUnits.add((byte[])null);
        scope.self.FProcessingUnits.setItem(0,new TElZipDeflateCompressingUnit());
        ((TElZipDeflateCompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setOutputStream( scope.self.FOutputStream);
        ((TElZipDeflateCompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setProcessingEntry(null);
        ((TElZipDeflateCompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setCompressionLevel( scope.self.FCompressionLevel);
        ((TElZipDeflateCompressingUnit)( scope.self.FProcessingUnits.getItem(0))).setDeflate64(( scope.self.getCompressionAlgorithm() == 9));
      }
    }
     {
      if ( scope.self.getStrongEncryption() && ( scope.self.getDirectoryEncrypted()))
      {
         {
          // add returns the new index, which is 0 without a compressor and 1 after one, and that
          // decides whether the compressor has to be chained into this unit.
          cryptoIndex  = scope.self.FProcessingUnits.add((byte[])null);
          scope.self.FProcessingUnits.setItem(cryptoIndex,new TElZipStrongEncryptionEncryptingUnit());
          ((TElZipStrongEncryptionEncryptingUnit)( scope.self.FProcessingUnits.getItem(cryptoIndex))).setOutputStream( scope.self.FOutputStream);
          ((TElZipStrongEncryptionEncryptingUnit)( scope.self.FProcessingUnits.getItem(cryptoIndex))).setProcessingEntry(null);
          ((TElZipStrongEncryptionEncryptingUnit)( scope.self.FProcessingUnits.getItem(cryptoIndex))).setPassword( scope.self.FPassword);
          ((TElZipStrongEncryptionEncryptingUnit)( scope.self.FProcessingUnits.getItem(cryptoIndex))).setEncryptionAlgorithm( scope.self.getStrongEncryptionInfo().getEncryptionAlgorithm());
          ((TElZipStrongEncryptionEncryptingUnit)( scope.self.FProcessingUnits.getItem(cryptoIndex))).setEncryptionKeySize( scope.self.getStrongEncryptionInfo().getKeyLength());
          ((TElZipStrongEncryptionEncryptingUnit)( scope.self.FProcessingUnits.getItem(cryptoIndex))).setUseTripleDES( scope.self.getStrongEncryptionInfo().getUse3DES());
          ((TElZipStrongEncryptionEncryptingUnit)( scope.self.FProcessingUnits.getItem(cryptoIndex))).setOnPasswordNeeded(new TSBZipPasswordNeededEvent( scope.self,"processingUnitPasswordNeeded", new Class[]{TObject.class,TObject.class,TSBString.class,TSBBoolean.class}));
          if (cryptoIndex > 0)
          {
             {
              // chain the compressor into the encryptor
              ((TElZipProcessingUnit)( scope.self.FProcessingUnits.getItem(cryptoIndex - 1))).setOutputStream(null);
              ((TElZipProcessingUnit)( scope.self.FProcessingUnits.getItem(cryptoIndex - 1))).setOutputProcessingUnit((TElZipProcessingUnit)( scope.self.FProcessingUnits.getItem(cryptoIndex)));
            }
          }
        }
      }
    }
    // Initialization follows the linking, as it does for entry chains.
    for (int i = 0, last = scope.self.FProcessingUnits.getCount() - 1; i <= last; i++)
    {
      ((TElZipProcessingUnit)( scope.self.FProcessingUnits.getItem(i))).setCryptoProviderManager( scope.self.FCryptoProviderManager);
      ((TElZipProcessingUnit)( scope.self.FProcessingUnits.getItem(i))).initializeProcessing();
    }
  }
  /**
   * Writes the central directory and the end records after all entry data. It records the start
   * position, sends every entry's central header through centralDirectoryWrite and finalizes the
   * directory units, then fills the classic end record. When needed, a ZIP64 end record and
   * locator are written before the classic record.
   */
  protected final void writeCentralDirectory()
  {
    // scope hands this writer to the static helpers through scope.self.
    ZipWriterFrame1 scope = new ZipWriterFrame1();
    scope.self = this;
    long dirStartOffset = 0;
    long dirEndOffset = 0;
    long dirSize = 0;
    long dirOffset = 0;
    TElZipEndOfCentralDirectory rec = null;
    TElZip64EndOfCentralDirectory rec64 = null;
    TElZip64EndOfCentralDirectoryLocator locator = null;
    boolean mustCreateRecord64 = false;
    long totalEntries = 0;
    dirStartOffset  = scope.self.FOutputStream.getPosition();
     // Reset so that the uncompressed size covers only this directory.
     scope.self.FCentralDirUncompressedSize  = 0;
    if (( scope.self.getDirectoryEncrypted()) || ( scope.self.getDirectoryCompressed()))
      createCentralDirectoryCompressingUnits(scope);
    for (int i = 0, last = scope.self.FArchiveEntries.getCount() - 1; i <= last; i++)
    {
      internalWriteEntryToCentralDir(scope, (TElZipArchiveDirectoryEntry)( scope.self.FArchiveEntries.getItem(i)));
    }
    // The units are finalized before dirEndOffset is read, or their last buffered bytes would be
    // missing from the directory size.
    if (( scope.self.getDirectoryEncrypted()) || ( scope.self.getDirectoryCompressed()))
    {
      for (int i = 0, last = scope.self.FProcessingUnits.getCount() - 1; i <= last; i++)
      {
        ((TElZipProcessingUnit)( scope.self.FProcessingUnits.getItem(i))).finalizeProcessing();
      }
       scope.self.clearProcessingUnits();
    }
    rec = new TElZipEndOfCentralDirectory();
    try
    {
      // The entry count is taken from the root directory with calculateEntries and goes into both
      // records.
      totalEntries = scope.self.calculateEntries(scope.self.getDirectory());
      dirEndOffset  = scope.self.FOutputStream.getPosition();
       {
        // dirSize is the space the directory takes in the output after any compression or
        // encryption; dirOffset is relative to the archive start.
        dirSize = (dirEndOffset) - (dirStartOffset);
        dirOffset = (dirStartOffset) - (scope.self.FOutputStreamBeginOffset);
      }
      rec.setDiskNumber(0);
      rec.setCentralDirStartDisk(0);
      // A compressed or encrypted directory always gets the ZIP64 record, which carries its
      // method, sizes and encryption parameters.
      mustCreateRecord64 = (( scope.self.getDirectoryEncrypted()) || ( scope.self.getDirectoryCompressed()));
      // values that do not fit the classic record go to the ZIP64 record
      if (Long.compareUnsigned(totalEntries,65535L) < 0)
      {
         {
          // Counts below 65535 fit the 16-bit fields; 70000 entries would store 65535 here and the
          // true count only in the ZIP64 record.
          rec.setEntriesOnDiskCount((int)totalEntries);
          rec.setEntriesCount((int)totalEntries);
        }
      }
      else 
      {
         {
          rec.setEntriesOnDiskCount(65535);
          rec.setEntriesCount(65535);
          mustCreateRecord64  = true;
        }
      }
      // Size and offset use 0xFFFFFFFF, written as -1, as the overflow marker, and a value of
      // exactly 0xFFFFFFFF also counts as overflow because the test is strictly less-than.
      if (Long.compareUnsigned(dirSize,0xFFFFFFFFL) < 0)
      {
         {
          rec.setCentralDirSize((int)dirSize);
        }
      }
      else 
      {
         {
          rec.setCentralDirSize(-1);
          mustCreateRecord64  = true;
        }
      }
      if (Long.compareUnsigned(dirOffset,0xFFFFFFFFL) < 0)
      {
         {
          rec.setCentralDirOffset((int)dirOffset);
        }
      }
      else 
      {
         {
          rec.setCentralDirOffset(-1);
          mustCreateRecord64  = true;
        }
      }
      // With a processed directory the classic record's counts are overwritten with 65535 and 0,
      // whatever the real count.
      if (( scope.self.getDirectoryEncrypted()) || ( scope.self.getDirectoryCompressed()))
      {
         {
          rec.setEntriesCount(65535);
          rec.setEntriesOnDiskCount(0);
        }
      }
      rec.setComment(SBUtils.bytesOfString(scope.self.FArchiveComment));
      if (mustCreateRecord64)
      {
        // The ZIP64 record will start at the current position; that position, taken relative to
        // the archive start, is recorded for the locator before anything is written.
        dirEndOffset  = scope.self.FOutputStream.getPosition() - scope.self.FOutputStreamBeginOffset;
        rec64 = new TElZip64EndOfCentralDirectory();
        try
        {
          locator = new TElZip64EndOfCentralDirectoryLocator();
          try
          {
             {
              // A processed directory gets structure version 2 with its compression method, its
              // compressed and uncompressed sizes and the strong-encryption parameters; otherwise
              // version 1 is used with none of these fields set.
              if ((( scope.self.getDirectoryCompressed())||( scope.self.getDirectoryEncrypted())))
              {
                 {
                  rec64.setStructureVersion(2);
                  rec64.setVersionMadeBy(62);
                  rec64.setVersionToExtract(62);
                  rec64.setCompressionMethod( scope.self.getCompressionAlgorithm());
                  rec64.setCompressedSize(dirSize);
                  rec64.setOriginalSize( scope.self.FCentralDirUncompressedSize);
                  rec64.setEncryptionAlgorithm( scope.self.getStrongEncryptionInfo().getEncryptionAlgorithm());
                  rec64.setKeyLength( scope.self.getStrongEncryptionInfo().getKeyLength());
                  if (!( scope.self.getStrongEncryptionInfo().getUse3DES()))
                    rec64.setEncryptionFlags(1);
                  else 
                    rec64.setEncryptionFlags(16385);
                  rec64.setHashAlgortihm(0);
                }
              }
              else 
              {
                 {
                  rec64.setStructureVersion(1);
                  rec64.setVersionMadeBy(45);
                  rec64.setVersionToExtract(45);
                }
              }
            }
            rec64.setDiskNumber(0);
            rec64.setCentralDirStartDisk(0);
            rec64.setEntriesCount(totalEntries);
            rec64.setEntriesOnDiskCount(totalEntries);
            rec64.setCentralDirOffset(dirOffset);
            rec64.setCentralDirSize(dirSize);
            locator.setDiskNumber(0);
            locator.setOffset(dirEndOffset);
            locator.setTotalDiskCount(1);
            // Order in the stream is ZIP64 record, then locator, then the classic end record,
            // which stays last.
            rec64.saveToStream( scope.self.FOutputStream,null);
            locator.saveToStream( scope.self.FOutputStream,null);
          }
          finally
          {
            Object[] holder = {locator};
            SBUtils.freeAndNil(holder);
            locator = (TElZip64EndOfCentralDirectoryLocator)holder[0];
          }
        }
        finally
        {
          Object[] holder = {rec64};
          SBUtils.freeAndNil(holder);
          rec64 = (TElZip64EndOfCentralDirectory)holder[0];
        }
      }
      rec.saveToStream( scope.self.FOutputStream,null);
    }
    finally
    {
      Object[] holder = {rec};
      SBUtils.freeAndNil(holder);
      rec = (TElZipEndOfCentralDirectory)holder[0];
    }
  }
  /**
   * Sums the sizes of every file entry, directories excluded, as the starting FOverallTotal.
   */
  public static final long calculateTotalCompressionSize(ZipWriterFrame2 scope)
  {
    long result = 0;
    for (int i = 0, last = scope.self.FArchiveEntries.getCount() - 1; i <= last; i++)
    {
      if (!((TElZipArchiveDirectoryEntry)( scope.self.FArchiveEntries.getItem(i))).getIsDirectory())
         {
          result  += ((TElZipArchiveDirectoryEntry)( scope.self.FArchiveEntries.getItem(i))).getFileSize();
        }
    }
    return result;
  }
  /**
   * Rearranges FArchiveEntries so that entries already in the archive come first, sorted with
   * TElZipArchiveDirectoryEntryComparer, followed by the pending entries in their previous order.
   * It then copies each processed existing entry's local header and data unchanged from
   * FWorkStream to the output. An existing entry whose local header changed, or which needs
   * recompression, raises Internal error, because this path can only copy.
   */
  public static final void copyCompressedEntries(ZipWriterFrame2 scope)
  {
    ArrayList compressedEntras = null;
    ArrayList uncompressedEntras = null;
    TSBBoolean cancel = new TSBBoolean();
    TSBBoolean cancel1 = new TSBBoolean();
    TElZipArchiveDirectoryEntry stringProcessor = null;
    TElZipArchiveDirectoryEntryComparer comparer = null;
    TElZipLocalFileHeader localHeader = null;
    long sourceOffset = 0;
    long destinationOffset = 0;
    long dataSize = 0;
    TSBBoolean.assign(false).fpcDeepCopy(cancel);
    TSBBoolean.assign(false).fpcDeepCopy(cancel1);
    localHeader = new TElZipLocalFileHeader();
    try
    {
      compressedEntras = new ArrayList();
      try
      {
        uncompressedEntras = new ArrayList();
        try
        {
          // already compressed entries go first, sorted, followed by the new ones
          for (int i = 0, last = scope.self.FArchiveEntries.getCount() - 1; i <= last; i++)
          {
            if (!((TElZipArchiveDirectoryEntry)( scope.self.FArchiveEntries.getItem(i))).FAlreadyCompressed)
               {
                compressedEntras.add_2( scope.self.FArchiveEntries.getItem(i));
              }
            else 
               {
                uncompressedEntras.add_2( scope.self.FArchiveEntries.getItem(i));
              }
          }
          comparer = new TElZipArchiveDirectoryEntryComparer();
          try
          {
            // Sorting only the existing entries leaves the pending ones in the order they were
            // added.
            Collections.sort(uncompressedEntras,comparer);
          }
          finally
          {
            Object[] holder = {comparer};
            SBUtils.freeAndNil(holder);
            comparer = (TElZipArchiveDirectoryEntryComparer)holder[0];
          }
          // The list is rebuilt in place, so later passes see the new order, and the pending tail
          // is what internalUpdateCompression then compresses.
          scope.self.FArchiveEntries.clear();
          for (int i = 0, last = uncompressedEntras.getCount() - 1; i <= last; i++)
          {
            scope.self.FArchiveEntries.add_2(uncompressedEntras.getItem(i));
          }
          for (int i = 0, last = compressedEntras.getCount() - 1; i <= last; i++)
          {
            scope.self.FArchiveEntries.add_2(compressedEntras.getItem(i));
          }
        }
        finally
        {
          Object[] holder = {uncompressedEntras};
          SBUtils.freeAndNil(holder);
          uncompressedEntras = (ArrayList)holder[0];
        }
      }
      finally
      {
        Object[] holder = {compressedEntras};
        SBUtils.freeAndNil(holder);
        compressedEntras = (ArrayList)holder[0];
      }
      for (int i = 0, last = scope.self.FArchiveEntries.getCount() - 1; i <= last; i++)
      {
        if (((TElZipArchiveDirectoryEntry)( scope.self.FArchiveEntries.getItem(i))).FAlreadyCompressed)
        {
          stringProcessor  = (TElZipArchiveDirectoryEntry)( scope.self.FArchiveEntries.getItem(i));
          // Entries marked not to process are neither copied nor counted here.
          if (stringProcessor.getProcess())
          {
             {
              scope.self.doCompressionStart(stringProcessor,cancel1);
              if (!TSBBoolean.not(cancel1))
              {
                 {
                  if (!stringProcessor.localHeaderChanged() &&  !stringProcessor.needsRecompression())
                  {
                     {
                      // copy the stored header and data unchanged from the work stream
                      sourceOffset  = stringProcessor.getLocalHeaderOffset();
                      // The copy goes to the current output position, which can differ from where
                      // the entry sat in the old archive.
                      destinationOffset  = scope.self.FOutputStream.getPosition();
                      scope.self.FWorkStream.seek(sourceOffset,TSBSeekOrigin.soFromBeginning);
                      boolean headerRead;
                       {
                        TElZipLocalFileHeader[] headerHolder = {localHeader};
                        // The stored local header is read only to learn its getBodySize.
                        headerRead = scope.self.FZipProcessor.processLocalHeader(scope.self.FWorkStream,headerHolder);
                        localHeader = headerHolder[0];
                      }
                      if (!headerRead)
                        throw new EElZipError(124934,"Invalid local file header");
                       {
                        // The bytes to move are the header's body size, taken as unsigned 32-bit,
                        // plus the compressed data; a body size of 46 and 1000 compressed bytes
                        // copy 1046 bytes starting at sourceOffset.
                        dataSize  = (localHeader.getBodySize() & 0xFFFFFFFFL) + stringProcessor.getCompressedSize();
                      }
                      SBZipUtils.copyStreamPart(scope.self.FWorkStream,sourceOffset,scope.self.FOutputStream,destinationOffset,dataSize);
                      if (!stringProcessor.getIsDirectory())
                       {
                        // A copied entry is reported as complete in a single progress call.
                        scope.self.doProgress(stringProcessor.getFileSize(),stringProcessor.getFileSize(),cancel);
                        if (TSBBoolean.assign(cancel))
                          throw new EElZipOperationCancelledError(124968,"Synchronous operation has been cancelled");
                        scope.self.FOverallProcessed  += stringProcessor.getFileSize();
                      }
                      // This new offset is what the central directory records for the entry.
                      stringProcessor.setLocalHeaderOffset(destinationOffset);
                      // Positions the output right after the copied bytes so that the next entry
                      // follows them.
                      scope.self.FOutputStream.seek(destinationOffset + dataSize,TSBSeekOrigin.soFromBeginning);
                      scope.self.doCompressionFinished(stringProcessor);
                    }
                  }
                  else 
                    throw new EElZipError(124929,"Internal error");
                }
              }
              else 
              {
                // A cancelled existing entry is left out of the output and of the central
                // directory, but its size still counts as processed.
                stringProcessor.setProcess(false);
                scope.self.FOverallProcessed  += stringProcessor.getFileSize();
              }
            }
          }
        }
      }
    }
    finally
    {
      Object[] holder = {localHeader};
      SBUtils.freeAndNil(holder);
      localHeader = (TElZipLocalFileHeader)holder[0];
    }
  }
  /**
   * Starts a run. It validates the writer's algorithm, resets the entry counter and the progress
   * totals, allocates the 64 KiB block buffer and fixes where the archive starts in the output.
   * For an archive that was opened rather than created, it copies the existing entries first.
   */
  protected final void internalBeginCompression()
  {
    ZipWriterFrame2 scope = new ZipWriterFrame2();
    scope.self = this;
     {
      int algorithm = scope.self.FCompressionAlgorithm;
      if (algorithm != 8 && algorithm != 9 && algorithm != 0 && algorithm != 12 && algorithm != 14)
        throw new EElZipError(124944,"Unsupported compression algorithm");
    }
     // Restarting at 0 gives every run substitute names counting up from 0.
     scope.self.FEntryCounter  = 0;
    long totalSize = calculateTotalCompressionSize(scope);
     scope.self.FOverallTotal  = totalSize;
     scope.self.FOverallProcessed  = 0;
    // Each block read in internalUpdateCompression uses this 65536-byte buffer, matching its block
    // cap.
    scope.self.FBuffer = (byte[])system.fpc_setlength_dynarr_generic(scope.self.FBuffer,new byte[65536],false,true);
     {
      // A separate output keeps whatever precedes its current position, while an in-place rewrite
      // starts the archive at offset 0 of the work stream.
      if (!scope.self.FSameArchive)
      {
        long startOffset = scope.self.FOutputStream.getPosition();
         scope.self.FOutputStreamBeginOffset  = startOffset;
      }
      else 
      {
         {
           scope.self.FOutputStreamBeginOffset  = 0;
          scope.self.FOutputStream.seek((long)0,TSBSeekOrigin.soFromBeginning);
        }
      }
    }
    // When the archive was opened rather than created, its stored entries are carried over before
    // any new entry is written.
    if (!scope.self.getNewArchive())
    {
      copyCompressedEntries(scope);
    }
  }
  /**
   * Compresses pending entries. During a run it starts after the last entry marked compressed, so
   * earlier entries are not revisited; for [pending, compressed, pending] it starts at index 2 and
   * leaves index 0 untouched. With no run active it scans from index 0. Entries marked compressed
   * are skipped either way.
   */
  protected final void internalUpdateCompression()
  {
    int startIndex = 0;
    if (FCompressing)
    {
      // step back over the entries not compressed yet
      startIndex = FArchiveEntries.getCount();
      while (startIndex > 0)
      {
        if (!((TElZipArchiveDirectoryEntry)FArchiveEntries.getItem(startIndex - 1)).FAlreadyCompressed)
        {
           {
            startIndex--;
          }
          continue;
        }
        break;
      }
    }
    else 
    {
      {
         startIndex = 0;
      }
    }
    for (int i = startIndex, last = FArchiveEntries.getCount() - 1; i <= last; i++)
    {
      if (!((TElZipArchiveDirectoryEntry)FArchiveEntries.getItem(i)).FAlreadyCompressed)
         {
          internalCompressEntry((TElZipArchiveDirectoryEntry)FArchiveEntries.getItem(i));
        }
    }
  }
  protected final void internalFinishCompression()
  {
    writeCentralDirectory();
     // Truncating at the position after the end record drops any leftover bytes of an older,
     // longer archive when the work stream is rewritten in place.
     FOutputStream.setLength(FOutputStream.getPosition());
  }
  /**
   * Single-pass body of compress: it sets the time-limited comment when the time check applies,
   * then begins the run, compresses every pending entry and finishes.
   */
  protected void internalCompress()
  {
     {
      long timeLen = SBUtils.getTimeLen();
      // Uses the same test on getTimeLen as elsewhere; when it applies, the comment replaces any
      // archive comment the caller set.
      if ((1 - ((timeLen & 0xFFFFFFFFL)))!=0)
      {
        setArchiveComment(String.format(SB_EVAL_CONTENT_TPL, SBUtils.getRemainingDays()));
      }
    }
    internalBeginCompression();
    internalUpdateCompression();
    internalFinishCompression();
  }
  /**
   * Writes the whole archive in one call to AOutputStream, or into the opened archive's work
   * stream when the argument is null or is already that stream. The caller's stream is not freed,
   * and FCompressing and FOutputStream are reset even when writing fails.
   */
  public void compress(TElStream AOutputStream)
  {
     {
      long timeLen = SBUtils.getTimeLen();
      if ((1 - ((timeLen & 0xFFFFFFFFL)))!=0)
        SBArcBase.tickCounter();
    }
    if (FCompressing)
      throw new EElZipError(124955,"Invalid method sequence");
    if (AOutputStream != null && AOutputStream != FWorkStream)
    {
      FSameArchive  = false;
      FOutputStream  = AOutputStream;
      FOwnOutputStream  = false;
    }
    else 
    {
      if (!FOpened)
        throw new EElZipFatalError(124952,"Archive is not opened");
      FSameArchive  = true;
      FOutputStream  = FWorkStream;
    }
    FCompressing  = true;
    try
    {
      internalCompress();
    }
    finally
    {
      FCompressing  = false;
      FOutputStream  = null;
    }
  }
  /**
   * Closes the reader side first, then ends any running compression. For a created archive it also
   * clears the entry tree and the remembered passwords.
   */
  @Override
  public void close()
  {
    super.close();
     {
      if (FCompressing)
        endCompression();
      if (FNewArchive)
      {
         {
          getDirectory().clear();
          FArchiveEntries.clear();
          FNewArchive  = false;
          FLastSucceededPassword  = "";
          FLastTriedPassword  = "";
        }
      }
    }
  }
  /**
   * File-name version of compress. An existing target has to be confirmed by the user-action
   * handler with 4097; the file is then opened through the adapter and owned, and freed in the
   * finally block on success or failure. An empty name rewrites the opened archive instead.
   */
  public void compress(String AFileName)
  {
    TElCustomFileSystemAdapter FSAdapter = null;
    TSBInteger action = new TSBInteger();
    TElVFSOutputFileStream OutputStream = null;
    int openResult;
    if ((1 - ((SBUtils.getTimeLen() & 0xFFFFFFFFL)))!=0)
      SBArcBase.tickCounter();
    TSBInteger.assign(0).fpcDeepCopy(action);
    FSAdapter = currentFSAdapter();
    if (FCompressing)
      throw new EElZipError(124955,"Invalid method sequence");
    if ((AFileName == null?0:AFileName.length()) != 0)
    {
      FSameArchive  = false;
      if (FSAdapter.fileExists(AFileName))
      {
        doUserActionNeeded(4100,"File already exists",null,action);
        if (TSBInteger.equal(action,4098))
          throw new EElZipFatalError(124946,"File already exists");
        else 
          if (TSBInteger.not_equal(action,4097))
           {
            throw new EElZipFatalError(124945,"Invalid action requested");
          }
      }
      OutputStream = new TElVFSOutputFileStream();
      try
      {
        openResult = FSAdapter.getFileStream(AFileName,4,FFileShareMode,OutputStream);
        FOutputStream  = OutputStream.Stream;
      }
      finally
      {
        Object[] holder = {OutputStream};
        SBUtils.freeAndNil(holder);
        OutputStream = (TElVFSOutputFileStream)holder[0];
      }
      if (openResult != 0)
        SBCustomFSAdapter.raiseVFSAdapterErrorEx(FSAdapter,openResult,AFileName);
      FOwnOutputStream  = true;
    }
    else 
    {
       {
        if (!FOpened)
          throw new EElZipFatalError(124952,"Archive is not opened");
        FSameArchive  = true;
        FOutputStream  = FWorkStream;
      }
    }
    FCompressing  = true;
    try
    {
      internalCompress();
    }
    finally
    {
      FCompressing  = false;
       {
        if (!FSameArchive)
        {
           {
            Object[] holder = {FOutputStream};
            SBUtils.freeAndNil(holder);
            FOutputStream = (TElStream)holder[0];
          }
        }
      }
    }
  }
  /**
   * Rewrites the opened archive in place.
   */
  public void compress()
  {
    compress((TElStream)null);
  }
  /**
   * Stores the MIME type and, for an open new archive, adds or refreshes the stored mimetype
   * entry; a new entry is only allowed while the root is still empty, because it has to come
   * first.
   */
  public final void setMimeType(String newVal)
  {
    FMimeType  = newVal;
     {
      if (FNewArchive && (FOpened))
      {
         {
          TElZipArchiveDirectoryEntry mimeEntry = getDirectory().entryWithName("mimetype");
          if (mimeEntry == null)
          {
             {
              if (getDirectory().getEntriesCount() > 0)
                throw new EElZipError(124958,"Cannot add mimetype entry : it should be the first item in archive");
               {
                mimeEntry = getDirectory().addNewEntry("mimetype");
                mimeEntry.setIsDirectory(false);
                mimeEntry.setCompressionMethod(0);
                mimeEntry.setInputData(SBStrUtils.strToUTF8(FMimeType));
              }
            }
          }
          else 
            mimeEntry.setInputData(SBStrUtils.strToUTF8(FMimeType));
        }
      }
    }
  }
  @Override
  public String getMimeType()
  {
    return super.getMimeType();
  }
  /**
   * Only stores the flag; it takes effect when the central directory is written, and together with
   * strong encryption it also changes every local header in the before and after adjustments.
   */
  @Override
  public void setDirectoryCompressed(boolean newVal)
  {
    FDirectoryCompressed  = newVal;
  }
  @Override
  public void setDirectoryEncrypted(boolean newVal)
  {
    FDirectoryEncrypted  = newVal;
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
  public int getCompressionAlgorithm()
  {
    return FCompressionAlgorithm;
  }
  public int getCompressionLevel()
  {
    return FCompressionLevel;
  }
  public boolean getEncrypt()
  {
    return FEncrypt;
  }
  public boolean getNewArchive()
  {
    return FNewArchive;
  }
  /**
   * Event getters return a copy of the stored handler, so changing the returned object does not
   * change the writer; the setters below copy the given handler into the field.
   */
  public TSBZipCompressionFinishedEvent getOnCompressionFinished()
  {
    TSBZipCompressionFinishedEvent Result = new TSBZipCompressionFinishedEvent();
    FOnCompressionFinished.fpcDeepCopy(Result);
    return Result;
  }
  public TSBZipCompressionStartEvent getOnCompressionStart()
  {
    TSBZipCompressionStartEvent Result = new TSBZipCompressionStartEvent();
    FOnCompressionStart.fpcDeepCopy(Result);
    return Result;
  }
  public TSBZipCompressionStreamNeededEvent getOnCompressionStreamNeeded()
  {
    TSBZipCompressionStreamNeededEvent Result = new TSBZipCompressionStreamNeededEvent();
    FOnCompressionStreamNeeded.fpcDeepCopy(Result);
    return Result;
  }
  /**
   * The armAlways starting value is overwritten, so the result is FReplaceMode.
   */
  public TSBArcReplaceMode getReplaceMode()
  {
    TSBArcReplaceMode Result = TSBArcReplaceMode.armAlways;
    Result  = FReplaceMode;
    return Result;
  }
  public boolean getStrongEncryption()
  {
    return FStrongEncryption;
  }
  public TElZipStrongEncryptionInfo getStrongEncryptionInfo()
  {
    return FStrongEncryptionInfo;
  }
  public boolean getUseUTF8Filenames()
  {
    return FUseUTF8Filenames;
  }
  public int getWinZipAesKeySize()
  {
    return FWinZipAesKeySize;
  }
  public boolean getWinZipEncryption()
  {
    return FWinZipEncryption;
  }
  public void setCompressionAlgorithm(int newVal)
  {
    FCompressionAlgorithm  = newVal;
  }
  /**
   * Units read FCompressionLevel when they are built, so a change here affects every entry
   * compressed afterwards, including entries added earlier.
   */
  public void setCompressionLevel(int newVal)
  {
    FCompressionLevel  = newVal;
  }
  public void setEncrypt(boolean newVal)
  {
    FEncrypt  = newVal;
  }
  public void setOnCompressionFinished(TSBZipCompressionFinishedEvent value)
  {
    value.fpcDeepCopy(FOnCompressionFinished);
  }
  public void setOnCompressionStart(TSBZipCompressionStartEvent value)
  {
    value.fpcDeepCopy(FOnCompressionStart);
  }
  public void setOnCompressionStreamNeeded(TSBZipCompressionStreamNeededEvent value)
  {
    value.fpcDeepCopy(FOnCompressionStreamNeeded);
  }
  public void setReplaceMode(TSBArcReplaceMode value)
  {
    FReplaceMode  = value;
  }
  public void setStrongEncryption(boolean newVal)
  {
    FStrongEncryption  = newVal;
  }
  public void setUseUTF8Filenames(boolean newVal)
  {
    FUseUTF8Filenames  = newVal;
  }
  public void setWinZipAesKeySize(int newVal)
  {
    FWinZipAesKeySize  = newVal;
  }
  public void setWinZipEncryption(boolean newVal)
  {
    FWinZipEncryption  = newVal;
  }
}
