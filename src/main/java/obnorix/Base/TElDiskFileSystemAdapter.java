/*
 * Maps the custom adapter's virtual file system operations onto the local disk through
 * java.io.File and disk file streams. Most path-taking methods first resolve their argument with
 * adjustPath, which uses the base path or, when none is set, the process working directory.
 * doOpenFile produces TElDiskFileStream handles. fileRead, fileWrite, fileSeek, fileSetSize and
 * the size and position getters act only on handles that are TElFileStream instances. Failures
 * come back as integer status codes, with 0 meaning success, unless the default exception handler
 * asks for a rethrow. File tag operations are delegated entirely to three optional event handlers.
 */
package obnorix.Base;

import java.io.File;
import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElDiskFileSystemAdapter extends TElCustomFileSystemAdapter
{
  /**
   * Each tag handler starts empty, and the tag methods test method.code for null to see whether
   * one is bound. The setters copy into these instances instead of replacing them, and the getters
   * copy out of them.
   */
  protected TElVFSWriteFileTagEvent FOnWriteFileTag = new TElVFSWriteFileTagEvent();
  protected TElVFSReadFileTagEvent FOnReadFileTag = new TElVFSReadFileTagEvent();
  protected TElVFSDeleteFileTagEvent FOnDeleteFileTag = new TElVFSDeleteFileTagEvent();

  public TElDiskFileSystemAdapter()
  {
    super();
  }

  @Override
  public Object clone()
  {
    // Builds a fresh adapter and carries over the base path, case sensitivity, both separators and
    // the three tag handlers. The handlers are deep-copied into the clone's own event objects by
    // the setters.
    TElDiskFileSystemAdapter result;

    result = new TElDiskFileSystemAdapter();
    result.setBasePath(FBasePath);
    result.setCaseSensitive(FCaseSensitive);
    result.setPathSeparator(FPathSeparator);
    result.setPathSeparator2(FPathSeparator2);
    result.setOnWriteFileTag(FOnWriteFileTag);
    result.setOnReadFileTag(FOnReadFileTag);
    result.setOnDeleteFileTag(FOnDeleteFileTag);

    return result;
  }

  @Override
  public String getFullPath(String path)
  {
    // Does not apply the base path; resolution is left entirely to SBStrUtils.expandFileName.
    return SBStrUtils.expandFileName(path);
  }

  @Override
  public String adjustPath(String path)
  {
    // The root is the working directory only when no base path is set and the path is relative. In
    // every other case the root is the base path itself, which is empty for an absolute path with
    // no base path. The last argument tells joinPaths whether a base path was set. Example: base
    // path empty and path "a/b" gives root = user.dir.
    String rootPath;

    // prepend basePath
    if ((getBasePath() == null ? 0 : getBasePath().length()) == 0 && !isAbsolutePath(path))
    {
      try
      {
        // Reading a system property can throw a SecurityException, hence the catch with "/" as
        // fallback.
        rootPath = System.getProperty("user.dir");
      }
      catch (Throwable e)
      {
        rootPath = "/";
      }
    }
    else
      rootPath = getBasePath();

    return joinPaths(rootPath, path, (getBasePath() == null ? 0 : getBasePath().length()) > 0);
  }

  /**
   * Only name, size, type and modification date come from the file; anything that is not a
   * directory is typed as a file. Access and creation dates are the epoch, and access mode and
   * owner are blank. For a missing file, length and lastModified both read as 0.
   */
  protected final void copyEntryInfo(File file, TElVFSEntryInformation entryInfo)
  {
    entryInfo.setName(file.getName());
    entryInfo.setSize(file.length());
    if (!file.isDirectory())
      entryInfo.setFileType(TSBFileType.sftFile);
    else
      entryInfo.setFileType(TSBFileType.sftDirectory);
    entryInfo.setDateAccessed(new Date(0));
    entryInfo.setDateCreated(new Date(0));
    entryInfo.setDateModified(new Date(file.lastModified()));
    entryInfo.setAccessMode(0);
    entryInfo.setOwnerName("");
  }

  @Override
  protected void releaseHandle(TObject handle)
  {
    super.releaseHandle(handle);
  }

  @Override
  public int getFileStream(String path, int mode, TSBFileShareMode shareMode, 
    TElVFSOutputFileStream stream)
  {
    // stream.Stream is set only when fileOpen returns 0 and produced a handle; otherwise it is
    // cleared, so a stale stream is not left behind. The status from fileOpen is returned
    // unchanged.
    TElVFSOutputFileHandle handle = new TElVFSOutputFileHandle();
    int res;
    res = fileOpen(path, mode, shareMode, handle);
    if (res == 0 && handle.Handle != null)
      stream.Stream = (TElDiskFileStream)handle.Handle;
    else
      stream.Stream = null;

    return res;
  }

  @Override
  protected int doOpenFile(String path, int flags, 
    TSBFileShareMode shareMode, TElVFSOutputFileHandle handle)
  {
    String mode = "";
    boolean exclusive;
    FOpenFileFailureMessage = "";
    String fullPath = adjustPath(path);

    // pick the access mode from the open flags; no read or write bit leaves it empty
    if ((flags & 4) != 0)
      mode = "rw";
    else if ((flags & 1) != 0 && (flags & 2) == 0)
      mode = "r";
    else if ((flags & 2) != 0)
      mode = "rw";


    // Share-mode ordinals 0 to 2 open non-exclusively; any higher ordinal asks for an exclusive
    // stream.
    switch (shareMode.fpcOrdinal())
    {
      case 0:
      case 1:
      case 2:
        exclusive = false;
        break;
      default:
        exclusive = true;
    }

    int result = 0;
    // Cleared first so that a throwing constructor leaves the handle null instead of an earlier
    // value.
    handle.Handle = null;
    try
    {
      handle.Handle = new TElDiskFileStream(fullPath, mode, exclusive);
      ((TElDiskFileStream) handle.Handle).FAdapter = this;
    }
    catch (Exception E)
    {
      // When the handler does not rethrow, the failure message records the exception text and the
      // full path, and 103429 is returned.
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
      FOpenFileFailureMessage = FOpenFileFailureMessage.concat((E.getMessage() == null ? "" : E.getMessage()) + ", Path: " + fullPath);
      result = 103429;
    }

    // Flags 0x10 or 4 truncate the file to zero length; otherwise flag 8 moves to the end.
    // Example: flags 2|8 opens "rw" and seeks to the end, while flags 4 alone opens "rw" and
    // truncates. After a failed open the handle is null, and fileSetSize and fileSeek ignore it.
    if ((flags & 0x10) != 0 || (flags & 4) != 0)
      fileSetSize(handle.Handle, 0);
    else if ((flags & 8) != 0)
    {
      fileSeek(handle.Handle, 0, TSBFileSeekOrigin.sfsoEnd);
    }

    return result;
  }

  @Override
  protected void doCloseFile(TObject handle)
  {
    // Null handles are ignored. Otherwise the handle is wrapped in a one-element array, the
    // by-reference form that SBUtils.freeAndNil takes.
    if (handle != null)
    {
      Object[] handleRef = {handle};
      SBUtils.freeAndNil(handleRef);
    }
  }

  @Override
  protected boolean collectDirectoryEntries(String directoryName, String directoryPath, 
    String searchMask, TElStringList searchMasks, boolean includeSubdirs, ArrayList entries)
  {
    int iterations;
    String currentMask = "";
    File path = new File(directoryName);

    // A non-empty searchMask means a single pass in which the filter gets "*.*" alongside that
    // mask. Otherwise there is one pass per entry of searchMasks. With an empty searchMask and an
    // empty list, no pass runs and true is returned.
    if (!SBStrUtils.stringIsEmpty(searchMask))
    {
      currentMask = "*.*";
      iterations = 1;
    }
    else
      iterations = searchMasks.getCount();

    boolean res = true;

    // process search masks; the outcome of the last mask is reported
    for (int i = 0; i < iterations; i++)
    {
      if (SBStrUtils.stringIsEmpty(searchMask))
        currentMask = searchMasks.getString(i);

      try
      {
        TElFilenameFilter filter = new TElFilenameFilter(currentMask, searchMask);
        // listFiles returns null when the directory cannot be listed, which the loop treats as no
        // children.
        File[] childs = path.listFiles(filter);
        for (int j = 0; j < (childs == null ? 0 : childs.length); j++)
        {
          TElVFSEntryInformation entryInfo = new TElVFSEntryInformation();
          copyEntryInfo(childs[j], entryInfo);
          entries.add_2(entryInfo);

          // Full names are relative to the search root. directoryPath is empty at the top level,
          // so top-level entries get their bare name.
          if (!SBStrUtils.stringIsEmpty(directoryPath))
            entryInfo.setFullName(directoryPath + getPathSeparator() + entryInfo.getName());
          else
            entryInfo.setFullName(entryInfo.getName());
        }

        res = true;
      }
      catch (Exception E)
      {
        if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
          throw E;

        res = false;
      }
    }

    // Recurses into the children accepted by TElFileFilter, extending the on-disk directoryName
    // and the relative directoryPath by the child name. Example: directoryPath "a" and child "b"
    // give "a" + separator + "b". The recursive results are discarded, so only this level's
    // outcome is returned.
    if (includeSubdirs)
    {
      TElFileFilter filter = new TElFileFilter();
      File[] childs = path.listFiles(filter);
      String directoryPath1 = "";
      for (int i = 0; i < (childs == null ? 0 : childs.length); i++)
      {
        if (!SBStrUtils.stringIsEmpty(directoryPath))
          directoryPath1 = directoryPath + getPathSeparator() + childs[i].getName();
        else
          directoryPath1 = childs[i].getName();
        collectDirectoryEntries(directoryName + getPathSeparator() + childs[i].getName(), 
          directoryPath1, searchMask, searchMasks, true, entries);
      }
    }
    return res;
  }

  @Override
  public int fileGetTimes(String path, TElVFSFileTimes times)
  {
    // Returns 104536 without touching times when the adapter is not accessible. Creation and
    // access times are the epoch. Only the modification time is real, converted from local time to
    // UTC. A missing file yields lastModified 0, not an error.
    if (!isAccessible())
      return 104536;

    String fullPath = adjustPath(path);

    try
    {
      times.CreationTime = new Date(0);
      times.LastAccessTime = new Date(0);
      times.ModificationTime = SBDateUtils.localTimeToUTCTime(new Date(new File(fullPath).lastModified()));
    }
    catch (Exception E)
    {
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
      return 103429;
    }

    return 0;
  }

  @Override
  public int getEntryInformation(String path, TElVFSEntryInformation entryInfo)
  {
    // Returns 103426 for a missing path, 104448 when an exception is swallowed, and 0 after
    // copying.
    int result = 0;

    try
    {
      File f = new File(adjustPath(path));

      if (!f.exists())
        result = 103426;
      else
        copyEntryInfo(f, entryInfo);
    }
    catch (Exception E)
    {
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
      result = 104448;
    }
    return result;
  }

  @Override
  public int setEntryInformation(String path, TElVFSEntryInformation entryInfo, int setInfoFlags)
  {
    int result = 0;
    String fullPath = adjustPath(path);

    // Bit 1 alone yields 103474. If any of bits 2, 4 or 8 is also set, the existence check
    // overwrites the result, and only bit 2 (the modification date) is ever applied. Example:
    // flags 3 on an existing file sets 103474, then resets it to 0 and sets the date.
    if ((setInfoFlags & 1) != 0)
      result = 103474;

    if ((setInfoFlags & 0xe) != 0)
    {
      try
      {
        File f = new File(fullPath);
        if (!f.exists())
          result = 103426;
        else
        {
          result = 0;
          if ((setInfoFlags & 2) != 0)
            f.setLastModified(entryInfo.getDateModified().getTime());
        }
      }
      catch (Exception E)
      {
        if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
          throw E;
        result = 103429;
      }
    }
    return result;

  }

  @Override
  public boolean fileExists(String path)
  {
    File f = new File(adjustPath(path));
    // Directories report false here; directoryExists covers them.
    return !f.isDirectory() && f.exists();
  }

  @Override
  public boolean directoryExists(String path)
  {
    File f = new File(adjustPath(path));
    return f.isDirectory() && f.exists();
  }

  @Override
  public int fileDelete(String path)
  {
    int result = 0;
    String fullPath = adjustPath(path);

    // Existence is checked with the unadjusted path because fileExists adjusts it again. A
    // refused deletion returns 103429.
    if (!fileExists(path))
      result = 103426;
    else
    {
      try
      {
        if (!new File(fullPath).delete())
          result = 103429;
      }
      catch (Exception E)
      {
        if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
          throw E;
        result = 103429;
      }
    }

    return result;
  }

  @Override
  public int fileMove(String oldPath, String newPath)
  {
    try
    {
      // renameTo reports failure by returning false, which is mapped to 103429. Whether it can
      // replace an existing target or move across file systems depends on the platform.
      if (!new File(adjustPath(oldPath))
        .renameTo(
        new File(adjustPath(newPath))))
        return 103429;
      return 0;
    }
    catch (Exception E)
    {
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
      else
        return 103429;
    }
  }

  @Override
  public int directoryRemove(String path)
  {
    int result = 0;
    String fullPath = adjustPath(path);

    // 103427 is returned when the path is not an existing directory. delete only removes an empty
    // directory; a failed delete returns 103429.
    if (!directoryExists(path))
      result = 103427;
    else
    {
      try
      {
        if (!new File(fullPath).delete())
          result = 103429;
      }
      catch (Exception E)
      {
        if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
          throw E;
        result = 103429;
      }
    }
    return result;
  }

  @Override
  public int directoryMake(String path)
  {
    // 103427 is also what an empty path returns. A path that already exists as a directory returns
    // 0 without calling mkdir.
    int result = 103427;

    if ((path == null ? 0 : path.length()) == 0)
      return result;

    String directoryName = "";
    try
    {
      // strip trailing separator, if any

      String tmpPath = path;
      // A single trailing separator is dropped by cutting the last character. The second separator
      // is tested only when it is non-zero.
      if (getPathSeparator() == path.charAt((path == null ? 0 : path.length()) - 1) 
        || ((char) 0) != getPathSeparator2() && getPathSeparator2() == path.charAt((path == null ? 0 : path.length()) - 1))
        tmpPath = SBStrUtils.stringSubstring(path, 1, (path == null ? 0 : path.length()) - 1);

      result = 0;

      if (!directoryExists(tmpPath))
      {
        try
        {
          TElVFSSplitPath splitPath = new TElVFSSplitPath();
          // Parents are created first by recursing on DirName from splitPath, and that recursion's
          // result is ignored. Example: "a/b/" becomes "a/b", "a" is ensured, then "a/b/" is made.
          splitPath(tmpPath, splitPath);
          directoryName = splitPath.DirName;
          Object[] splitPathRef = {splitPath};
          SBUtils.freeAndNil(splitPathRef);
          if (!directoryExists(directoryName))
            directoryMake(directoryName);
        }
        finally
        {
          directoryName = "";
        }

        // mkdir creates only the last component, which is why the parent recursion runs before it;
        // it receives the adjusted original path.
        tmpPath = adjustPath(path);
        try
        {
          if (!new File(tmpPath).mkdir())
            result = 103429;
        }
        catch (Exception E)
        {
          if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
            throw E;

          result = 103429;
        }
      }
    }
    finally
    {
      directoryName = "";
    }

    return result;
  }

  @Override
  public TSBInteger writeFileTag(String fileName, String tagName, String tagValue)
  {
    int result;

    TSBInteger res = new TSBInteger();

    result = 103474;

    // With no handler, the result holds 103474. With a handler, the handler alone fills res, so
    // the value depends entirely on it.
    if (FOnWriteFileTag.method.code == null)
    {
      result = 103474;
      TSBInteger.assign(result).fpcDeepCopy(res);
    }
    else
    {
      FOnWriteFileTag.invoke(this, fileName, tagName, tagValue, res);
    }
    return res;
  }

  @Override
  public TSBInteger readFileTag(String fileName, String tagName, TSBString tagValue)
  {
    int result;

    TSBInteger res = new TSBInteger();

    result = 103474;

    // Same dispatch as writeFileTag; the handler also receives tagValue to fill in.
    if (FOnReadFileTag.method.code == null)
    {
      result = 103474;
      TSBInteger.assign(result).fpcDeepCopy(res);      
    }
    else
    {
      FOnReadFileTag.invoke(this, fileName, tagName, tagValue, res);
    }
    return res;
  }

  @Override
  public TSBInteger deleteFileTag(String fileName, String tagName)
  {
    int result;

    TSBInteger res = new TSBInteger();

    result = 103474;

    // Same dispatch as writeFileTag, with no value argument.
    if (FOnDeleteFileTag.method.code == null)
    {
      result = 103474;
      TSBInteger.assign(result).fpcDeepCopy(res);
    }
    else
    {
      FOnDeleteFileTag.invoke(this, fileName, tagName, res);
    }
    return res;
  }

  @Override
  public int fileRead(TObject handle, byte[] buffer, int offset, int count, TSBInteger errorCode)
  {
    int result = 0;

    // errorCode is reset to 0 first. It becomes 103454 for a handle that is not a TElFileStream or
    // for a swallowed exception. The return is read's count, or 0 on failure.
    TSBInteger.assign(0).fpcDeepCopy(errorCode);
    try
    {
      if (!(handle instanceof TElFileStream))
        TSBInteger.assign(103454).fpcDeepCopy(errorCode);
      else
      {
        result = ((TElFileStream) handle).read(buffer, offset, count);
      }
    }
    catch (Exception E)
    {
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
      TSBInteger.assign(103454).fpcDeepCopy(errorCode);
    }

    return result;
  }

  @Override
  public int fileWrite(TObject handle, byte[] buffer, int offset, int count, 
    TSBInteger errorCode)
  {
    int result = 0;

    // count is reported as written only after write completes without throwing; failures return 0
    // with errorCode 103455. A rethrow from the inner catch reaches the outer catch, which
    // consults the default handler again.
    TSBInteger.assign(0).fpcDeepCopy(errorCode);
    try
    {
      if (!(handle instanceof TElFileStream))
        TSBInteger.assign(103455).fpcDeepCopy(errorCode);
      else
      {
        try
        {
          ((TElFileStream) handle).write(buffer, offset, count);
          result = count;
        }
        catch (Exception E)
        {
          if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
            throw E;
          TSBInteger.assign(103455).fpcDeepCopy(errorCode);
        }
      }
    }
    catch (Exception E)
    {
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
      TSBInteger.assign(103455).fpcDeepCopy(errorCode);
    }
    return result;
  }

  @Override
  public long fileSeek(TObject handle, long offset, 
    TSBFileSeekOrigin method)
  {
    // Returns -1 for a handle that is not a stream or for a swallowed exception. Origin ordinals
    // map as 0 to beginning, 1 to current and 2 to end; any other value maps to beginning.
    long result = -1;

    try
    {
      if (handle instanceof TElFileStream)
      {
        TSBSeekOrigin origin;
        switch (method.fpcOrdinal())
        {
          case 0:
            origin = TSBSeekOrigin.soFromBeginning;
            break;
          case 1:
            origin = TSBSeekOrigin.soFromCurrent;
            break;
          case 2:
            origin = TSBSeekOrigin.soFromEnd;
            break;
          default:
            origin = TSBSeekOrigin.soFromBeginning;
        }

        result = ((TElFileStream) handle).seek(offset, origin);
      }
    }
    catch (Exception E)
    {
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
    }

    return result;
  }

  @Override
  public void fileSetSize(TObject handle, long size)
  {
    try
    {
      if (handle instanceof TElFileStream)
      {
        // The position is pulled back to size before the length changes, so it does not lie past
        // the new end.
        if (((TElFileStream) handle).getPosition() > size)
          ((TElFileStream) handle).setPosition(size);
        ((TElFileStream) handle).setLength(size);
      }
    }
    catch (Exception E)
    {
      if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
        throw E;
    }
  }

  @Override
  public long fileGetSize(TObject handle)
  {
    // -1 marks a handle that is not a TElFileStream; fileGetPosition uses the same convention.
    long result = -1;

    if (handle instanceof TElFileStream)
      result = ((TElFileStream) handle).getLength();

    return result;
  }

  @Override
  public long fileGetPosition(TObject handle)
  {
    long result = -1;

    if (handle instanceof TElFileStream)
      result = ((TElFileStream) handle).getPosition();

    return result;
  }

  public TElVFSDeleteFileTagEvent getOnDeleteFileTag()
  {
    // Returns a deep copy, so altering the returned event does not rebind the adapter's handler.
    TElVFSDeleteFileTagEvent result = new TElVFSDeleteFileTagEvent();

    FOnDeleteFileTag.fpcDeepCopy(result);

    return result;
  }

  public TElVFSReadFileTagEvent getOnReadFileTag()
  {
    TElVFSReadFileTagEvent result = new TElVFSReadFileTagEvent();

    FOnReadFileTag.fpcDeepCopy(result);

    return result;
  }

  public TElVFSWriteFileTagEvent getOnWriteFileTag()
  {
    TElVFSWriteFileTagEvent result = new TElVFSWriteFileTagEvent();

    FOnWriteFileTag.fpcDeepCopy(result);

    return result;
  }

  public void setOnDeleteFileTag(TElVFSDeleteFileTagEvent value)
  {
    value.fpcDeepCopy(FOnDeleteFileTag);
  }

  public void setOnReadFileTag(TElVFSReadFileTagEvent value)
  {
    value.fpcDeepCopy(FOnReadFileTag);
  }

  public void setOnWriteFileTag(TElVFSWriteFileTagEvent value)
  {
    value.fpcDeepCopy(FOnWriteFileTag);
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
