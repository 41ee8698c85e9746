package obnorix.SFTPClient;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SSHClient.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient {
    protected boolean FCopyEmptyDirs;

    /**
     * Returns false for "." and ".." and for any name holding '/' or '\\', so a listed entry can
     * only add one path level under RemotePath0 and LocalPath; null counts as plain.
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
            if (((RemotePath0) != null ? (RemotePath0).length() : 0) == 0)
            {
                return;
            }
            if (SBStrUtils.stringStartsWith(Mask, "expr:", true))
            {
                // The "expr:" prefix is five characters, so the expression starts at position 6
                // (1-based); for "expr:FileSize>0" (length 15) this takes the 10 characters
                // "FileSize>0".
                UseMask = SBStrUtils.stringSubstring(Mask, 6, ((Mask) != null ? (Mask).length() : 0) - 5);
                Eval = new TElBuiltinExpressionEvaluator();
                Eval.setExpression(UseMask);
            }
            else if (SBStrUtils.stringStartsWith(Mask, "regex:", true))
            {
                // The "regex:" prefix is rejected outright rather than being treated as a wildcard
                // mask.
                throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
            }
            else
            {
                UseMask = "";
                // Any other mask is split on '|'; for "*.txt|*.log" a file is taken if it matches
                // either wildcard.
                Parser = new TElStringTokenizer();
                Parser.setDelimiters("|");
                Parser.setSourceString(Mask);
                Regexes = Parser.getAll();
            }
            // CopyMode ordinal 2 collects the remote paths of downloaded files here and deletes
            // them only after every file in this directory has been handled.
            if (CopyMode.fpcOrdinal() == 2)
            {
                RenamedDirectories = new TElStringList();
            }
            // With FCopyEmptyDirs the local directory is created before the listing, so it exists
            // even when nothing matches; otherwise creation waits until at least one file is
            // selected.
            if (FCopyEmptyDirs)
            {
                if (!Adapter.directoryExists(LocalPath))
                {
                    TSBBoolean.assign(false).fpcDeepCopy(Stop);
                    TSBBoolean.assign(false).fpcDeepCopy(Cancelled);
                    conditionallyCreateLocalDirectory(LocalPath, Adapter, Stop, Cancelled);
                    // Stop from the directory callback ends this level quietly, while Cancelled
                    // aborts the whole multi-file operation through the internal exception.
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
                // A trailing '/' is ensured here, so the later joins always take the branch that
                // appends the name directly; for "/data" the listing opens "/data/".
                if (!SBStrUtils.stringEndsWith(RemotePath0, "/"))
                {
                    String pathBuf[] = new String[1];
                    system.fpc_initialize_array_unicodestring(pathBuf, 0);
                    pathBuf[0] = "";
                    system.fpc_unicodestr_concat(pathBuf, RemotePath0, "/");
                    RemotePath0 = pathBuf[0];
                }
                DirHandle = openDirectory(RemotePath0);
                try
                {
                    DirContents = new ArrayList();
                    try
                    {
                        // The whole listing is read and filtered before any download starts, so
                        // the directory handle is closed before files are transferred.
                        readDirectory(DirHandle, DirContents);
                        for(i = 0; i <= DirContents.getCount() - 1; i++)
                        {
                            FN = (((TElSftpFileInfo)(DirContents.getItem(i))).getName());
                            // Dot entries and names that would step outside the target folders are
                            // skipped without any callback.
                            if ((system.fpc_unicodestr_compare_equal(FN, ".") == 0) || (system.fpc_unicodestr_compare_equal((((TElSftpFileInfo)(DirContents.getItem(i))).getName()), "..") == 0) || !isPlainEntryName(FN))
                            {
                            }
                            else
                            {
                                if (((TElSftpFileInfo)(DirContents.getItem(i))).getAttributes().getDirectory())
                                {
                                    // Subdirectories are only entered when Recursive is set; the
                                    // same Mask, modes and case conversion are passed down, and
                                    // the child call creates its own local folder.
                                    if (Recursive)
                                    {
                                        FN = (((TElSftpFileInfo)(DirContents.getItem(i))).getName());
                                        // Case conversion applies only to the local name; the
                                        // remote sub_path keeps the server's spelling.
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
                                            recursiveDownloadFiles(sub_path, Mask, localBuf[0], TransferMode, CopyMode, CaseSensitive, CaseConversion, Recursive);
                                        }
                                    }
                                }
                                else
                                {
                                    boolean Matches;
                                    if (!SBStrUtils.stringIsEmpty(UseMask))
                                    {
                                        // Variables are cleared for each file so a size or time
                                        // from the previous entry is never seen by the expression;
                                        // FileSize, FileCTime and FileMTime are only defined when
                                        // the server sent that attribute.
                                        Eval.getVariables().clear();
                                        Eval.getVariables().add("CurrentTime", (TObject) (Object) SBDateUtils.dateTimeUtcNow());
                                        Eval.getVariables().add("FileName", (TObject) (Object) (((TElSftpFileInfo)(DirContents.getItem(i))).getName()));
                                        if (((TElSftpFileInfo)(DirContents.getItem(i))).getAttributes().isAttributeIncluded(1))
                                        {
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
                                        // The expression result is cast straight to Boolean, so it
                                        // must evaluate to a boolean value.
                                        Matches = (Boolean) Eval.getResultValue();
                                    }
                                    else
                                    {
                                        Matches = false;
                                        // This condition is always true, so the wildcard list is
                                        // always consulted in this branch; with no wildcards
                                        // Matches stays false.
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
                                        FileList.add(((TElSftpFileInfo)(DirContents.getItem(i))).getName());
                                    }
                                }
                            }
                        }
                    }
                    finally
                    {
                        // Each file info item is freed before the list itself, whether or not
                        // filtering finished normally.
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
                    // The handle is closed even when reading or filtering throws.
                    closeHandle(DirHandle);
                }
                // Without FCopyEmptyDirs a local directory is only created when this level has at
                // least one selected file.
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
                    // ResultName is the case-converted local file name; RemoteFNOrig always keeps
                    // the name as listed.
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
                    // Both flags are reset per file so an earlier file's answer does not carry
                    // over.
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
                        // A separator is inserted only when LocalPath does not already end with
                        // one; for an empty LocalPath the name becomes separator plus name.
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
                        // The callback may cancel the whole operation or, via Stop, skip just this
                        // file.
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
                            // The internal cancellation exception is passed through unchanged so
                            // it is never counted as a per-file error.
                            internalDownloadFile(RemoteFNOrig, ToActuallyUse, TransferMode, -1L, true);
                            ErrExists = false;
                        }
                        catch (EElInternalMultipleFileOperationCancellationException e)
                        {
                            throw e;
                        }
                        catch (Exception e)
                        {
                            // Error handling ordinal 1, or the default handler, rethrows at once;
                            // otherwise the error is logged and recorded and the loop goes on to
                            // the next file.
                            if (getOperationErrorHandling().fpcOrdinal() == 1 || SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                            {
                                throw e;
                            }
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                            {
                                SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "RecursiveDownloadFiles", e);
                            }
                            // Only the most recent error's code and message are kept for the final
                            // exception.
                            ErrMessage = e.getMessage();
                            if (e instanceof EObnoRixError)
                            {
                                ErrCode = ((EObnoRixError) e).getErrorCode();
                            }
                            IsError = true;
                            ErrExists = true;
                        }
                        // Cancelled is reset so only the result callback below can set it for this
                        // file.
                        TSBBoolean.assign(false).fpcDeepCopy(Cancelled);
                        // This specific FErrorCode is also treated as a failed transfer even when
                        // no exception was thrown.
                        if (FErrorCode == 120837)
                        {
                            ErrCode = FErrorCode;
                            ErrExists = true;
                        }
                        // The result callback reports code 0 and an empty message on success, or
                        // the recorded code and message on failure.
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
                        // Remote deletion only follows a successful download, so a failed file is
                        // never removed from the server.
                        if (!ErrExists)
                        {
                            // CopyMode ordinal 2 defers the deletion; ordinal 1 deletes the remote
                            // file right after its download.
                            if (CopyMode.fpcOrdinal() == 2)
                            {
                                RenamedDirectories.add(RemoteFNOrig);
                            }
                            else
                            {
                                if (CopyMode.fpcOrdinal() == 1)
                                {
                                    // The error state is passed by one-element arrays so
                                    // postTransferDeleteRemoteFile can update it; the values are
                                    // copied back afterwards.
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
                                    // Cancellation during deletion ends this level silently
                                    // instead of raising the internal exception.
                                    if (TSBBoolean.assign(Cancelled))
                                    {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Deferred deletions run only after all downloads at this level are done.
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
                    // RenamedDirectories exists only for CopyMode ordinal 2.
                    if (CopyMode.fpcOrdinal() == 2)
                    {
                        Object[] renamedHolder = {RenamedDirectories};
                        SBUtils.freeAndNil(renamedHolder);
                        RenamedDirectories = (TElStringList) renamedHolder[0];
                    }
                }
            }
            // Per-file errors that were not rethrown surface here as one exception with the last
            // code, unless error handling ordinal 2 is chosen, which suppresses them.
            if (IsError && getOperationErrorHandling().fpcOrdinal() != 2)
            {
                throw new EElSimpleSFTPClientError(ErrCode, ErrMessage, ErrCode);
            }
        }
        catch (Throwable undeclared$)
        {
            // Checked exceptions from the body leave through rethrow$ since the method declares
            // none.
            throw rethrow$(undeclared$);
        }
    }

}
