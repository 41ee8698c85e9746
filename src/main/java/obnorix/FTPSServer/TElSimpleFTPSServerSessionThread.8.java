package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

/**
 * Session thread that feeds directory listings and file information to the FTPS server. Entries
 * come from a file system adapter or from user event handlers.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread
{
    
    /**
     * Listing source for multi-entry listings. It is freed and set to null once the last entry has
     * been handed out.
     */
    protected TElVFSEntryInformationList FDirList;
    
    /**
     * Listing source for a single entry. When it is set, the listing yields exactly this one item.
     */
    protected TElVFSEntryInformation FDirListEntry;
    
    /**
     * Position of the next entry in FDirList. Entries below this index have already been handed
     * out or skipped.
     */
    protected int FDirListIndex;
    
    protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();
    
    protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();
    
    protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
    
    protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
    
    protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
    
    protected long FRestartAt;
    
    protected int FListAction;
    
    /**
     * True while a listing is in progress. Once it is false, item requests only get the preset
     * error code.
     */
    protected boolean FListStarted;
    
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    
    protected TElFTPSServer FFTPSServer;
    
    protected final void handleFTPSServerFileListItemRequest(TObject Sender, TElFTPSServerFileInfo AFileListItem, TSBInteger ErrorCode)
    {
        // Any pending restart offset is cleared whenever a listing is served.
        FRestartAt = 0L;
        // Nonzero by default. It is set to 0 only when an item is actually produced, so a call
        // after the listing has ended reports this code.
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);

        if (FListStarted)
        {
            if (FListAction != 2)
            {
                // Single-entry mode: one item is produced, then the entry is released and the
                // listing ends.
                if (FDirListEntry != null)
                {
                    convertFileAttributes(FDirListEntry, AFileListItem);
                    // freeAndNil takes a one-element array so the nulled reference can be read
                    // back into the field.
                    Object[] os = {FDirListEntry};
                    SBUtils.freeAndNil(os);
                    FDirListEntry = (TElVFSEntryInformation) os[0];
                    FListStarted = false;
                    TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
                }
                else
                {
                    // The "." and ".." entries are dropped for every command except LIST.
                    if (!"LIST".equals(FFTPSServer.getLastTransferCommand()))
                    {
                        // remove "." and ".." from list
                        while (FDirList.getCount() > FDirListIndex && (".".equals(FDirList.getItem(FDirListIndex).getName()) || "..".equals(FDirList.getItem(FDirListIndex).getName())))
                        {
                            FDirListIndex++;
                        }
                    }

                    if (FDirList.getCount() > FDirListIndex)
                    {
                        convertFileAttributes(FDirList.getItem(FDirListIndex), AFileListItem);
                        FDirListIndex++;
                        TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
                    }

                    // This is checked again after the increment, so the list is freed on the same
                    // call that returns its last item. The next call then finds FListStarted
                    // false.
                    if (FDirList.getCount() <= FDirListIndex)
                    {
                        FListStarted = false;
                        Object[] os = {FDirList};
                        SBUtils.freeAndNil(os);
                        FDirList = (TElVFSEntryInformationList) os[0];
                    }
                }
            }
            else
            {  // can only be ltNameList at this point
                // With no handler attached, name listings fail with a separate nonzero code
                // instead of producing items.
                if (FOnFileListItem.method.code == null)
                {
                    TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
                }
                else
                {
                    FOnFileListItem.invoke(this, AFileListItem, ErrorCode);
                }

            }

        }

        // AFileListItem is logged even when nothing was filled into it on this call.
        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Name: " + AFileListItem.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Size: " + SBStrUtils.intToStr(AFileListItem.getSize()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo UnixPermissions: " + SBStrUtils.intToStr(AFileListItem.getUnixPermissions()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo FileType: " + SBStrUtils.intToStr(AFileListItem.getFileType().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo CreationDate: " + SBDateUtils.dateTimeToString(AFileListItem.getCreationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo ModificationDate: " + SBDateUtils.dateTimeToString(AFileListItem.getModificationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Owner: " + AFileListItem.getOwner());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Group: " + AFileListItem.getGroup());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));
            }

        }
    
    }
    
    protected final void handleFTPSServerFileListCompleted(TObject Sender)
    {
        TSBInteger ErrorCode = new TSBInteger();
        
        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListCompleted", "ListStarted: " + SBUtils.sbBoolToStr(FListStarted));
            }

        }

        // Completion clears the restart offset and releases whichever listing source is still
        // held, in either mode.
        FRestartAt = 0L;
        if (FListStarted)
        {
            if (FListAction != 2)
            {
                if (FDirListEntry != null)
                {
                    Object[] os = {FDirListEntry};
                    SBUtils.freeAndNil(os);
                    FDirListEntry = (TElVFSEntryInformation) os[0];
                }
                else
                {
                    if (FDirList != null)
                    {
                        Object[] os = {FDirList};
                        SBUtils.freeAndNil(os);
                        FDirList = (TElVFSEntryInformationList) os[0];
                    }

                }

                // Resets the index so the next listing starts at the first entry.
                FDirListIndex = 0;
                FListStarted = false;
            }
            else
            {  // can only be ltNameList at this point
                TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
                // Cleared before the handler runs, so the listing counts as closed even if the
                // handler fails or the exception below is thrown.
                FListStarted = false;
                if (FOnFileListClose.method.code == null)
                {
                    TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
                }
                else
                {
                    FOnFileListClose.invoke(this, ErrorCode);
                }

                // A missing close handler also ends up here, because its code is nonzero.
                if (TSBInteger.not_equal(ErrorCode, 0))
                {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(ErrorCode), "Close operation failed due to error %d", TSBInteger.assign(ErrorCode));
                }

            }

        }
    
    }
    
    protected final void handleFTPSServerFileInfoNeeded(TObject Sender, String Filename, TElFTPSServerFileInfo FileInfo, TSBInteger ErrorCode)
    {
        TSBInteger BeforeRequestFileInfoResult = new TSBInteger();
        
        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileInfoNeeded", "Path: " + Filename);
            }

        }

        // The error code starts nonzero and becomes 0 only on success. The before-request result
        // defaults to 1, which means the adapter is used.
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        TSBInteger.assign(1).fpcDeepCopy(BeforeRequestFileInfoResult);
        if (FOnBeforeRequestFileInfo.method.code != null)
        {
            FOnBeforeRequestFileInfo.invoke(this, Filename, BeforeRequestFileInfoResult);
            // A before-request result of 3 aborts with its own code. The result event and the
            // logging are skipped.
            if (TSBInteger.equal(BeforeRequestFileInfoResult, 3))
            {
                TSBInteger.assign(104449).fpcDeepCopy(ErrorCode);
                return;
            }

        }

        // A result of 2 hands the lookup to the user handler. Any other value uses the file system
        // adapter.
        if (!TSBInteger.equal(BeforeRequestFileInfoResult, 2))
        {
            String localPath = localPathForPath(appendToCurrentDirectory(Filename));
            // FDirListEntry is used as scratch space here. The finally block frees it, so it is
            // always null afterwards, whatever the adapter returns.
            TElVFSEntryInformation information = FDirListEntry = new TElVFSEntryInformation();
            try
            {
                // Only a zero return from the adapter counts as success. Otherwise ErrorCode keeps
                // its preset value.
                if (FFileSystemAdapter.getEntryInformation(localPath, information) == 0)
                {
                    convertFileAttributes(FDirListEntry, FileInfo);
                    TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
                }

            }
            finally
            {
                Object[] os = {FDirListEntry};
                SBUtils.freeAndNil(os);
                FDirListEntry = (TElVFSEntryInformation) os[0];
            }

        }
        else
        {
            if (FOnRequestFileInfo.method.code == null)
            {
                TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
            }
            else
            {
                FOnRequestFileInfo.invoke(this, Filename, FileInfo, ErrorCode);
            }

        }

        // The result event sees the final error code and may change it before it is logged.
        if (FOnRequestFileInfoResult.method.code != null)
        {
            FOnRequestFileInfoResult.invoke(this, Filename, FileInfo, ErrorCode);
        }

        if (SBDumper.Dumper != null)
        {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Name: " + FileInfo.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Size: " + SBStrUtils.intToStr(FileInfo.getSize()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo UnixPermissions: " + SBStrUtils.intToStr(FileInfo.getUnixPermissions()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo FileType: " + SBStrUtils.intToStr(FileInfo.getFileType().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo CreationDate: " + SBDateUtils.dateTimeToString(FileInfo.getCreationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo ModificationDate: " + SBDateUtils.dateTimeToString(FileInfo.getModificationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Owner: " + FileInfo.getOwner());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "FileInfo Group: " + FileInfo.getGroup());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));
            }

        }
    
    }

}
