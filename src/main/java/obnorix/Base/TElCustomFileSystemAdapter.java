/*
 * Abstract base for storage adapters. Subclasses supply the primitive operations (opening,
 * closing, reading, writing, listing, deleting). This class resolves paths against a base path,
 * tracks each non-null handle that fileOpen returns, and builds file copying, directory
 * enumeration with mask or expression filtering, and file-time access from those primitives. Path
 * handling depends on the separators chosen by detectSeparators, so the constructor sets them
 * before anything else. A handle enters FOpenedFiles in fileOpen and leaves it in fileClose
 * through releaseHandle, both under FFileListLocker; Destroy and closeAllFiles drain that list by
 * closing from the end. Status comes back as integer codes, with 0 for success.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Base class for file system adapters. Applications may need to access storage through some abstraction,
 * e.g. for files that are not located locally.
 *
 */
public abstract class TElCustomFileSystemAdapter extends TSBBaseObject
{
    /**
     * Passed to the mask matcher in nameMatchesMask; false until setCaseSensitive changes it.
     */
    protected boolean FCaseSensitive;
    protected char FPathSeparator;
    /**
     * Optional second separator: the char 0 means none, and every separator check here tests for
     * that before comparing against it.
     */
    protected char FPathSeparator2;
    protected String FOpenFileFailureMessage;
    /**
     * Set by detectSeparators. It decides whether a drive-letter path counts as absolute and
     * whether joinPaths adds a leading separator for absolute paths.
     */
    protected boolean FIsWindows;
    /**
     * Kept without a trailing separator by setBasePath; adjustPath joins every file name onto it.
     */
    protected String FBasePath;
    /**
     * Handles that doOpenFile stored, registered in fileOpen and removed in releaseHandle.
     */
    protected ArrayList FOpenedFiles;
    /**
     * Write lock taken whenever handles are added to or removed from FOpenedFiles.
     */
    protected TElSharedResource FFileListLocker;

    // The initialization section
    static
    {
        fpc_init_typed_consts_helper();
    }
    public TElCustomFileSystemAdapter()
    {
        FIsWindows = false;
        // Separators must be set before setBasePath, because it strips a trailing separator by
        // comparing against them.
        detectSeparators();
        setBasePath("");
        FOpenedFiles = new ArrayList();
        FFileListLocker = new TElSharedResource();
    }

    @Override
    public void Destroy()
    {
        // Each fileClose removes the last handle through releaseHandle, so the count drops and the
        // loop ends. This must run before the list and locker are freed below, because
        // releaseHandle uses both.
        while (FOpenedFiles.getCount() > 0)
            fileClose((TObject)FOpenedFiles.getItem(FOpenedFiles.getCount() - 1));
        Object[] __temp_Obj1 = new Object[] {
            FOpenedFiles
        };
        // freeAndNil takes a one-element array so that it can clear the reference; the field is
        // then read back from that array.
        SBUtils.freeAndNil(__temp_Obj1);
        FOpenedFiles = (ArrayList)__temp_Obj1[0];
        Object[] __temp_Obj2 = new Object[] {
            FFileListLocker
        };
        SBUtils.freeAndNil(__temp_Obj2);
        FFileListLocker = (TElSharedResource)__temp_Obj2[0];
        super.Destroy();
    }

    /**
     * Must store the opened handle in handle.Handle. fileOpen tracks the file only when that field
     * is non-null, and then reports 0 whatever this method returns.
     */
    protected abstract int doOpenFile(String filename, int mode, TSBFileShareMode shareMode, TElVFSOutputFileHandle handle);
    /**
     * Called by fileClose after the handle has already been removed from the tracked list.
     */
    protected abstract void doCloseFile(TObject handle);
    protected final void detectSeparators()
    {
        // Defaults are '/' with no second separator. On Windows they become '\' with '/' as the
        // alternative, so both forms are accepted.
        setPathSeparator('/');
        setPathSeparator2(((char)(0)));
        try
        {
            // The lowercased os.name property is searched for "win"; an index below 1 from
            // stringIndexOf counts as not Windows.
            if (SBStrUtils.stringIndexOf(SBStrUtils.lowerCase(System.getProperty("os.name")), "win") < 1)
                FIsWindows = false;
            else
                FIsWindows = true;
            if (FIsWindows)
            {
                setPathSeparator('\\');
                setPathSeparator2('/');
            }
        }
        catch (Exception __e)
        {
            // defaultExceptionHandler decides whether the exception is rethrown. When it is
            // swallowed, whatever separators were already set stay in place.
            if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID()))
                throw __e;
        }
    }

    /**
     * Returns the part of pathName before its last separator, by way of splitPath. For "a/b/c.txt"
     * that is "a/b". For "/foo", splitPath leaves DirName empty but records the separator, so the
     * result is "/".
     */
    public String getDirectoryName(String pathName)
    {
        String result = "";
        TElVFSSplitPath pathNameSplitPath = new TElVFSSplitPath();
        {
            splitPath(pathName, pathNameSplitPath);
            result = pathNameSplitPath.DirName;
            if (((result == null) ? 0 : result.length()) == 0 && pathNameSplitPath.PathSeparator != (char)(0))
                result = system.fpc_uchar_to_unicodestr(pathNameSplitPath.PathSeparator);
        }
        return result;
    }

    public final void closeAllFiles()
    {
        // Drains the list the same way Destroy does: each fileClose untracks the last handle until
        // the list is empty.
        while (FOpenedFiles.getCount() > 0)
            fileClose((TObject)FOpenedFiles.getItem(FOpenedFiles.getCount() - 1));
    }

    /**
     * joinPathsSplit. local procedure: splits path into tokens
     *
     */
    public static final void joinPathsSplit(JoinPathsScope __scope, TElStringTokenizer tokenizer, String path, TElStringList sl)
    {
        // joinPaths calls this twice on the same list, first for path1 and then for path2, with
        // empty tokens turned off.
        tokenizer.setSourceString(path);
        tokenizer.getAll(sl);
    }

    /**
     * joinPathsNextSpecialDir. local function: finds a next special directory, e.g. . or ..
     *
     */
    public static final int joinPathsNextSpecialDir(JoinPathsScope __scope, TElStringList lstPaths, int[] SpecialType)
    {
        int result = 0;
        int I = 0;
        SpecialType[0] = 0;
        result = -1;
        // Scans from the front and returns the index of the first token that is exactly "." (type
        // 0) or ".." (type 1). It returns -1 with type 0 when none is left, which ends the removal
        // loop in joinPaths.
        for (int __stop = (lstPaths.getCount() - 1), I__1 = 0; I__1 <= __stop; I__1++)
        {
            I = I__1;
            if (system.fpc_unicodestr_compare_equal(lstPaths.getString(I), ".") == 0)
            {
                SpecialType[0] = 0;
                result = I;
                return result;
            }
            else
            {
                if (system.fpc_unicodestr_compare_equal(lstPaths.getString(I), "..") == 0)
                {
                    SpecialType[0] = 1;
                    result = I;
                    return result;
                }
            }
        }
        return result;
    }

    public static final boolean joinPathsIsWindowsRoot(JoinPathsScope __scope, String path)
    {
        // True only for a drive letter and a colon with nothing else, in either case: "c:" and
        // "C:" match, while "C:\" and "1:" do not.
        return path != null && path.length() == 2 && system.upCase(path.charAt(0)) >= 'A' && system.upCase(path.charAt(0)) <= 'Z' && path.charAt(1) == ':';
    }

    public static final boolean joinPathsIsUNCPath(JoinPathsScope __scope, String path)
    {
        // Needs more than two characters, so a pair of backslashes alone is not treated as a UNC
        // path.
        return path != null && path.length() > 2 && path.charAt(0) == '\\' && path.charAt(1) == '\\';
    }

    /**
     * Joins path1 and path2 into one normalized path. Both are split on the separators, "." tokens
     * are dropped, and each ".." is dropped together with the token before it. When
     * skipTrailingTokens is true, tokens from path1 are never removed by "..", so the result
     * cannot climb above path1. On Unix, ("/base", "../x/./y", true) gives tokens base, .., x, .,
     * y: ".." goes while base stays, "." goes, and the result is "/base/x/y". With false, base is
     * dropped as well, giving "/x/y".
     */
    protected final String joinPaths(String path1, String path2, boolean skipTrailingTokens)
    {
        String result = "";
        TElStringTokenizer tokenizer = null;

        final JoinPathsScope __scope = new JoinPathsScope();
        TElStringList sl = new TElStringList();
        try
        {
            {
                tokenizer = new TElStringTokenizer();
                int initCount;
                try
                {
                    // A zero second separator is left out of the delimiter set; otherwise both
                    // characters act as delimiters.
                    if (FPathSeparator2 == (char)(0))
                        tokenizer.setDelimiters(system.fpc_uchar_to_unicodestr(FPathSeparator));
                    else
                    {
                        String[] __temp_Obj3 = new String[] {
                            ""
                        };
                        system.fpc_initialize_array_unicodestring(__temp_Obj3, 0);
                        system.fpc_unicodestr_concat(__temp_Obj3, system.fpc_uchar_to_unicodestr(FPathSeparator), system.fpc_uchar_to_unicodestr(FPathSeparator2));
                        tokenizer.setDelimiters(__temp_Obj3[0]);
                    }
                    // Spaces and quotes stay part of names. Empty tokens from doubled separators
                    // are discarded, so "a//b" gives a and b.
                    tokenizer.setReturnEmptyTokens(false);
                    tokenizer.setTrimQuotes(false);
                    tokenizer.setTrimSpaces(false);
                    joinPathsSplit(__scope, tokenizer, path1, sl);
                    // The number of tokens that came from path1, which are the ones protected from
                    // ".." when skipTrailingTokens is true.
                    initCount = sl.getCount();
                    joinPathsSplit(__scope, tokenizer, path2, sl);
                }
                finally
                {
                    Object[] __temp_Obj4 = new Object[] {
                        tokenizer
                    };
                    SBUtils.freeAndNil(__temp_Obj4);
                    tokenizer = (TElStringTokenizer)__temp_Obj4[0];
                }
                int I = 0;
                int[] specialType = new int[1];
                if (!(skipTrailingTokens))
                    initCount = 0;
                // The search starts again from the front after every removal, because removing
                // shifts the indexes. The loop ends when no "." or ".." remains.
                do
                {
                    I = joinPathsNextSpecialDir(__scope, sl, specialType);
                    if (I >= 0)
                    {
                        sl.removeAt(I);
                        if (specialType[0] == 1)
                        {
                            // ".." also drops the preceding token, unless it is a drive root or belongs to the kept first path
                            int parentIndex = I - 1;
                            // A ".." at index 0 has no parent and is simply dropped. A drive token
                            // survives, so "C:\..\x" keeps "C:" and yields "C:\x".
                            if (parentIndex >= 0)
                                if (!joinPathsIsWindowsRoot(__scope, sl.getString(parentIndex)))
                                    if (parentIndex >= initCount)
                                        sl.removeAt(parentIndex);
                        }
                    }
                }
                while (I >= 0);
                String prefix = "";
                // Splitting removed the leading backslashes of UNC input, so two are put back when
                // either path is UNC. Otherwise, off Windows, an absolute path1, or an absolute
                // path2 with an empty path1, gets one leading separator. On Windows an absolute
                // path starts with its drive token instead.
                if (joinPathsIsUNCPath(__scope, path1) || joinPathsIsUNCPath(__scope, path2))
                    prefix = "\\\\";
                else
                {
                    if ((isAbsolutePath(path1) || (isAbsolutePath(path2) && SBStrUtils.stringIsEmpty((path1)))) && !(FIsWindows))
                        prefix = system.fpc_uchar_to_unicodestr(FPathSeparator);
                }
                result = "";
                // Builds the result in prefix, with FPathSeparator after every token except the
                // last. If no tokens remain, the result is just the prefix: for example "/" for
                // ("/", "..") on Unix.
                for (int __stop = (sl.getCount() - 1), I__1 = 0; I__1 <= __stop; I__1++)
                {
                    I = I__1;
                    String[] __temp_Obj16 = new String[1];
                    system.fpc_initialize_array_unicodestring(__temp_Obj16, 0);
                    __temp_Obj16[0] = prefix;
                    if (sl.getCount() - 1 <= I)
                        system.fpc_unicodestr_concat(__temp_Obj16, prefix, sl.getString(I));
                    else
                    {
                        String[] __temp_Obj17 = new String[3];
                        system.fpc_initialize_array_unicodestring(__temp_Obj17, 0);
                        __temp_Obj17[0] = prefix;
                        __temp_Obj17[1] = sl.getString(I);
                        __temp_Obj17[2] = system.fpc_uchar_to_unicodestr(FPathSeparator);
                        system.fpc_unicodestr_concat_multi(__temp_Obj16, __temp_Obj17);
                    }
                    prefix = __temp_Obj16[0];
                    result = prefix;
                }
                // A result that is only a drive, such as "C:", gets a separator appended, so it
                // reads "C:\".
                if (joinPathsIsWindowsRoot(__scope, prefix))
                {
                    String[] __temp_Obj5 = new String[] {
                        prefix
                    };
                    system.fpc_initialize_array_unicodestring(__temp_Obj5, 0);
                    __temp_Obj5[0] = prefix;
                    system.fpc_unicodestr_concat(__temp_Obj5, prefix, system.fpc_uchar_to_unicodestr(FPathSeparator));
                    prefix = __temp_Obj5[0];
                    result = prefix;
                }
                result = prefix;
            }
        }
        finally
        {
            Object[] __temp_Obj6 = new Object[] {
                sl
            };
            SBUtils.freeAndNil(__temp_Obj6);
            sl = (TElStringList)__temp_Obj6[0];
        }
        return result;
    }

    protected String adjustPath(String fileName)
    {
        String result = "";
        // Protection of the leading tokens is on only when a base path is set, so ".." in fileName
        // cannot remove base path components. With an empty base path, fileName is only
        // normalized.
        result = joinPaths(getBasePath(), fileName, (((getBasePath() == null) ? 0 : getBasePath().length()) > 0));
        return result;
    }

    /**
     * True for a path that starts with either separator, or, on Windows only, with a letter, a
     * colon and a separator, as in "c:\dir" or "D:/x". A bare "C:" or "C:file" is not absolute,
     * and an empty or null path never is.
     */
    protected boolean isAbsolutePath(String path)
    {
        boolean result = false;
        result = false;
        if (((path == null) ? 0 : path.length()) == 0)
            return result;
        if (path.charAt(0) == FPathSeparator || (FPathSeparator2 != (char)(0) && path.charAt(0) == FPathSeparator2))
        {
            result = true;
            return result;
        }
        // Takes the first three characters, uppercased so that lowercase drive letters pass the
        // 'A'..'Z' range check.
        String pathHeader = SBStrUtils.stringToUpper(SBStrUtils.stringSubstring(path, 1, 3));
        if (FIsWindows && pathHeader != null && pathHeader.length() == 3 && pathHeader.charAt(0) >= 'A' && pathHeader.charAt(0) <= 'Z' && pathHeader.charAt(1) == ':' && (pathHeader.charAt(2) == FPathSeparator || FPathSeparator2 != (char)(0) && pathHeader.charAt(2) == FPathSeparator2))
        {
            result = true;
            return result;
        }
        return result;
    }

    /**
     * Scans backward for the last separator of either kind and records which one it found in
     * sp.PathSeparator. In "a/b/c.txt" the separator is at 1-based position 4, so DirName is "a/b"
     * and FileName is "c.txt". When the only separator is the first character, or there is none,
     * DirName is empty and FileName is the whole path, so "/foo" yields FileName "/foo".
     */
    protected void splitPath(String path, TElVFSSplitPath sp)
    {
        int I = 0;
        I = ((path == null) ? 0 : path.length());
        do
        {
            if (I < 1)
            {
                // No separator was found; setting 1 sends control to the branch that keeps the
                // whole path as the file name.
                I = 1;
                break;
            }
            if (path.charAt(I - 1) == FPathSeparator || (FPathSeparator2 != (char)(0) && path.charAt(I - 1) == FPathSeparator2))
            {
                sp.PathSeparator = path.charAt(I - 1);
                break;
            }
            I -= 1;
        }
        while (true);
        if (I != 1)
        {
            sp.DirName = SBStrUtils.stringSubstring(path, 1, I - 1);
            sp.FileName = SBStrUtils.stringSubstring(path, I + 1);
        }
        else
        {
            sp.DirName = "";
            sp.FileName = path;
        }
    }

    public abstract boolean fileExists(String filename);
    public abstract boolean directoryExists(String directory);

    @Override
    public Object clone() throws CloneNotSupportedException 
    {
        return (TElCustomFileSystemAdapter)super.clone();
    }

    public boolean nameMatchesMask(String name, String mask)
    {
        // Matching is case sensitive only after setCaseSensitive(true) has been called.
        return SBStrUtils.filenameMatchesMask(name, mask, getCaseSensitive());
    }

    public boolean isAccessible()
    {
        // Always true here. fileOpen and enumDirectoryEntries return 104536 when it is false.
        return true;
    }

    /**
     * Returns the base path that relative paths are resolved against.
     *
     */
    public String getBasePath()
    {
        return FBasePath;
    }

    public boolean getCaseSensitive()
    {
        return FCaseSensitive;
    }

    public void setCaseSensitive(boolean Value)
    {
        FCaseSensitive = Value;
    }

    /**
     * returns the full path for the given file name
     *
     */
    public abstract String getFullPath(String filename);
    /**
     * get the separator used in path strings
     *
     */
    public char getPathSeparator()
    {
        return FPathSeparator;
    }

    /**
     * get the secondary separator used in path strings
     *
     */
    public char getPathSeparator2()
    {
        return FPathSeparator2;
    }

    protected String getOpenFileFailureMessage()
    {
        return FOpenFileFailureMessage;
    }

    public abstract int fileMove(String sourceFileName, String destFileName);
    public abstract TSBInteger readFileTag(String fileName, String tagName, TSBString tagValue);
    public abstract TSBInteger writeFileTag(String filename, String tagName, String tagValue);
    public abstract TSBInteger deleteFileTag(String filename, String tagName);
    public abstract int getFileStream(String filename, int mode, TSBFileShareMode shareMode, TElVFSOutputFileStream outfileStream);
    /**
     * Registers the handle and returns 0 whenever doOpenFile stores a non-null handle, even if
     * doOpenFile returned an error code; otherwise doOpenFile's code is returned. A missing file
     * yields 103426 unless the mode has bit value 4 set, which fileCopy uses for the destination.
     */
    public final int fileOpen(String filename, int mode, TSBFileShareMode shareMode, TElVFSOutputFileHandle outHandle)
    {
        int result = 0;
        if (!(isAccessible()))
        {
            result = 104536;
            return result;
        }
        if ((mode & 4) != 4 && !(fileExists(filename)))
        {
            result = 103426;
            return result;
        }
        // Cleared first so that a handle left in a reused output object is not mistaken for a
        // newly opened one.
        outHandle.Handle = null;
        result = doOpenFile(filename, mode, shareMode, outHandle);
        if (outHandle.Handle != null)
        {
            // The list changes only under the write lock, matching releaseHandle.
            FFileListLocker.waitToWrite();
            try
            {
                FOpenedFiles.add_2(outHandle.Handle);
            }
            finally
            {
                FFileListLocker.done();
            }
            result = 0;
        }
        return result;
    }

    /**
     * Untracked or null handles are ignored. A handle is removed even while the adapter is not
     * accessible, so that Destroy and closeAllFiles end.
     */
    protected void releaseHandle(TObject handle)
    {
        if (handle != null)
        {
            FFileListLocker.waitToWrite();
            try
            {
                int idx = FOpenedFiles.indexOf(handle);
                if (idx >= 0)
                {
                    FOpenedFiles.removeAt(idx);
                }
            }
            finally
            {
                FFileListLocker.done();
            }
        }
    }

    public abstract int fileDelete(String filename);
    public abstract int directoryMake(String directory);
    public abstract int directoryRemove(String directory);
    protected abstract boolean collectDirectoryEntries(String workRoot, String baseDirectory, String mask, TElStringList maskList, boolean recursive, ArrayList entries);
    /**
     * Untracks the handle and then asks the subclass to close it. Both steps run even for handles
     * that were never tracked, which releaseHandle ignores.
     */
    public final void fileClose(TObject handle)
    {
        releaseHandle(handle);
        doCloseFile(handle);
    }

    /**
     * Copies the specified file to a new location.
     *
     */
    public int fileCopy(String srcPath, String destPath)
    {
        // Copies in 1 MiB chunks (1048576 = 1024 * 1024 bytes). The source opens with mode 1 and
        // deny-write sharing; the destination opens with mode 4, so it need not exist yet. A 2.5
        // MiB file takes reads of 1 MiB, 1 MiB, 0.5 MiB and a final 0 that ends the loop. Returns
        // the first open failure, a read or write error code, 104448 for a short write, or 0.
        int result = 0;
        TSBInteger errorCode = new TSBInteger();
        byte[] buffer = new byte[0];
        TElVFSOutputFileHandle srcFileHandle = new TElVFSOutputFileHandle();
        result = fileOpen(srcPath, 1, TSBFileShareMode.ssmDenyWrite, srcFileHandle);
        if (result == 0)
        {
            try
            {
                TElVFSOutputFileHandle destFileHandle = new TElVFSOutputFileHandle();
                result = fileOpen(destPath, 4, TSBFileShareMode.ssmDenyWrite, destFileHandle);
                if (result == 0)
                {
                    try
                    {
                        final int CHUNK_SIZE = 1048576;
                        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[CHUNK_SIZE], false, true);
                        int bytesRead;
                        int bytesWritten;
                        do
                        {
                            // errorCode carries the status of each call. A nonzero code after a
                            // read returns at once, and the finally blocks still close both files.
                            bytesRead = fileRead(srcFileHandle.Handle, buffer, 0, CHUNK_SIZE, errorCode);
                            if (TSBInteger.not_equal(errorCode, 0))
                            {
                                result = TSBInteger.assign(errorCode);
                                return result;
                            }
                            // Nothing is written for a zero or negative count, which leaves
                            // bytesWritten at 0.
                            bytesWritten = (bytesRead <= 0) ? 0 : fileWrite(destFileHandle.Handle, buffer, 0, bytesRead, errorCode);
                        }
                        while (bytesRead != 0 && bytesRead <= bytesWritten);
                        // An error code left by the last write takes precedence. Otherwise a
                        // complete last write is success, and that includes the final 0-byte read
                        // with 0 bytes written.
                        if (TSBInteger.not_equal(errorCode, 0))
                            result = TSBInteger.assign(errorCode);
                        else if (bytesRead <= bytesWritten)
                            result = 0;
                        else
                            result = 104448;
                    }
                    finally
                    {
                        byte[][] __temp_Obj7 = new byte[1][];
                        system.fpc_initialize_array_dynarr(__temp_Obj7, 0);
                        __temp_Obj7[0] = buffer;
                        SBUtils.releaseArray(__temp_Obj7);
                        buffer = __temp_Obj7[0];
                        // The destination is closed before the source, which the outer finally
                        // closes. Both are closed even when the copy returns early.
                        this.fileClose(destFileHandle.Handle);
                    }
                }
            }
            finally
            {
                this.fileClose(srcFileHandle.Handle);
            }
        }
        return result;
    }

    public abstract int fileRead(TObject handle, byte[] buffer, int offset, int count, TSBInteger bytesRead);
    public abstract int fileWrite(TObject handle, byte[] buffer, int offset, int count, TSBInteger bytesWritten);
    public abstract long fileSeek(TObject handle, long offset, TSBFileSeekOrigin origin);
    public abstract long fileGetSize(TObject handle);
    public abstract void fileSetSize(TObject handle, long newSize);
    public abstract long fileGetPosition(TObject handle);
    /**
     * Checks, in order, accessibility (104536), a non-empty mask (103511) and that the directory
     * exists (103427), and only then resolves the directory against the base path; directoryExists
     * therefore sees the caller's path, not the adjusted one. The mask is either an "expr:" filter
     * expression or a "|"-separated list of name masks, so "*.txt|*.log" gives two masks. A
     * "regex:" mask throws EElVFSAdapterError.
     */
    public int enumDirectoryEntries(String directory, String mask, boolean recursive, TElVFSEntryInformationList entries)
    {
        int result = 0;
        String newMask = "";
        if (!(isAccessible()))
        {
            result = 104536;
            return result;
        }
        if (((mask == null) ? 0 : mask.length()) == 0)
        {
            result = 103511;
            return result;
        }
        if (!(directoryExists(directory)))
        {
            result = 103427;
            return result;
        }
        directory = adjustPath(directory);
        TElBuiltinExpressionEvaluator fltEvaluator = null;
        try
        {
            TElStringList maskList = null;
            try
            {
                if ((!SBStrUtils.stringStartsWith(mask, "expr:", true)))
                {
                    if (!(SBStrUtils.stringStartsWith(mask, "regex:", true)))
                    {
                        TElStringTokenizer mt = new TElStringTokenizer();
                        {
                            mt.setDelimiters("|");
                            mt.setSourceString(mask);
                            maskList = mt.getAll();
                        }
                    }
                    else
                    {
                        throw new EElVFSAdapterError("Regular expressions in masks are not supported in this version of compiler / platform");
                    }
                }
                else
                {
                    // Drops the five-character "expr:" prefix. For "expr:FileSize > 0" (17
                    // characters) it takes 12 characters from position 6, giving "FileSize > 0".
                    newMask = SBStrUtils.stringSubstring(mask, 6, (((mask == null) ? 0 : mask.length()) - 5));
                    fltEvaluator = new TElBuiltinExpressionEvaluator();
                    fltEvaluator.setExpression(newMask);
                }
                // With an expression mask, maskList is still null here, so names are not filtered
                // during collection; the expression filters afterwards. A false return is reported
                // as 103426.
                boolean collectionResult = collectDirectoryEntries(directory, "", "", maskList, recursive, entries.FList);
                if (!(collectionResult))
                {
                    result = 103426;
                    return result;
                }
                if (fltEvaluator != null)
                {
                    int fileIndex = 0;
                    // The index advances only when an entry is kept, because remove shifts the
                    // next entry into the same position. The variables are rebuilt for each entry:
                    // file times are converted to UTC, CurrentTime is the current UTC time, and
                    // FileSize is narrowed to int. The result is cast to Boolean, so the
                    // expression must yield a Boolean.
                    while (entries.getCount() > fileIndex)
                    {
                        TElVFSEntryInformation entry = entries.getItem(fileIndex);
                        fltEvaluator.getVariables().clear();
                        fltEvaluator.getVariables().add("CurrentTime", (TObject)(Object)SBDateUtils.dateTimeUtcNow());
                        fltEvaluator.getVariables().add("FileName", (TObject)(Object)entry.getName());
                        fltEvaluator.getVariables().add("FileSize", (TObject)(Object)Integer.valueOf((int)(entry.getSize())));
                        fltEvaluator.getVariables().add("FileCTime", (TObject)(Object)SBDateUtils.localTimeToUTCTime(entry.getDateCreated()));
                        fltEvaluator.getVariables().add("FileMTime", (TObject)(Object)SBDateUtils.localTimeToUTCTime(entry.getDateModified()));
                        if (!((Boolean)fltEvaluator.getResultValue()))
                        {
                            entries.remove(fileIndex);
                        }
                        else
                            fileIndex += 1;
                    }
                }
                result = 0;
            }
            finally
            {
                Object[] __temp_Obj10 = new Object[] {
                    maskList
                };
                SBUtils.freeAndNil(__temp_Obj10);
                maskList = (TElStringList)__temp_Obj10[0];
            }
        }
        finally
        {
            Object[] __temp_Obj11 = new Object[] {
                fltEvaluator
            };
            SBUtils.freeAndNil(__temp_Obj11);
            fltEvaluator = (TElBuiltinExpressionEvaluator)__temp_Obj11[0];
            String[] __temp_Obj12 = new String[1];
            system.fpc_initialize_array_unicodestring(__temp_Obj12, 0);
            __temp_Obj12[0] = newMask;
            SBUtils.releaseString(__temp_Obj12);
            newMask = __temp_Obj12[0];
            String[] __temp_Obj13 = new String[1];
            system.fpc_initialize_array_unicodestring(__temp_Obj13, 0);
            __temp_Obj13[0] = directory;
            SBUtils.releaseString(__temp_Obj13);
            directory = __temp_Obj13[0];
        }
        return result;
    }

    /**
     * In this class it reports success without filling info, and fileGetTimes relies on that
     * result.
     */
    public int getEntryInformation(String filename, TElVFSEntryInformation info)
    {
        int result = 0;
        return result;
    }

    /**
     * Likewise returns 0 here without applying anything.
     */
    public int setEntryInformation(String filename, TElVFSEntryInformation info, int attrs)
    {
        int result = 0;
        return result;
    }

    public int fileGetTimes(String fileName, TElVFSFileTimes times)
    {
        // Fetches a temporary entry through getEntryInformation and copies its three dates into
        // times only when that call returns 0; otherwise times is left unchanged.
        int result = 0;
        TElVFSEntryInformation entry = new TElVFSEntryInformation();
        try
        {
            result = getEntryInformation(fileName, entry);
            if (result == 0)
            {
                times.CreationTime = entry.getDateCreated();
                times.ModificationTime = entry.getDateModified();
                times.LastAccessTime = entry.getDateAccessed();
            }
        }
        finally
        {
            Object[] __temp_Obj14 = new Object[] {
                entry
            };
            SBUtils.freeAndNil(__temp_Obj14);
            entry = (TElVFSEntryInformation)__temp_Obj14[0];
        }
        return result;
    }

    public int fileSetTimes(String fileName, Date creationTime, Date modificationTime, Date lastAccessTime)
    {
        // Packs the three times into a temporary entry and returns setEntryInformation's code. The
        // entry is freed either way.
        int result = 0;
        TElVFSEntryInformation entry = new TElVFSEntryInformation();
        try
        {
            entry.setDateCreated(creationTime);
            entry.setDateModified(modificationTime);
            entry.setDateAccessed(lastAccessTime);
            result = setEntryInformation(fileName, entry, 14);
        }
        finally
        {
            Object[] __temp_Obj15 = new Object[] {
                entry
            };
            SBUtils.freeAndNil(__temp_Obj15);
            entry = (TElVFSEntryInformation)__temp_Obj15[0];
        }
        return result;
    }

    /**
     * Stores Value without one trailing separator of either kind: "/data/" becomes "/data", and
     * "/" becomes "". Null or empty input gives "".
     */
    public final void setBasePath(String Value)
    {
        if (((Value == null) ? 0 : Value.length()) == 0)
            FBasePath = "";
        else
        {
            if (Value.charAt(((Value == null) ? 0 : Value.length()) - 1) == FPathSeparator || (FPathSeparator2 != (char)(0) && Value.charAt(((Value == null) ? 0 : Value.length()) - 1) == FPathSeparator2))
                FBasePath = SBStrUtils.stringSubstring(Value, 1, ((Value == null) ? 0 : Value.length()) - 1);
            else
                FBasePath = Value;
        }
    }

    /**
     * Changing the separators later does not trim FBasePath again; it was trimmed with the
     * separators in effect when setBasePath ran.
     */
    public void setPathSeparator(char Value)
    {
        FPathSeparator = Value;
    }

    public void setPathSeparator2(char Value)
    {
        FPathSeparator2 = Value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
