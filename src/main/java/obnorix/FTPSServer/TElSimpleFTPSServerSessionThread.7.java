package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Per-session state: the current directory, the data endpoint, the restart offset and the progress
 * of a directory listing.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {

  protected TElVFSEntryInformationList FDirList;
  protected TElVFSEntryInformation FDirListEntry;
  protected int FDirListIndex;
  protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
  protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
  protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
  protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
  protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
  protected String FDataAddress;
  protected int FDataPort;
  protected String FCurrentDirectory;
  protected long FRestartAt;
  protected int FListAction;
  protected boolean FListStarted;
  protected TElCustomFileSystemAdapter FFileSystemAdapter;
  protected final void handleFTPSServerChangeDirectoryRequest(TObject sender, TSBString directory, TSBInteger errorCode) {
    TSBInteger Result = new TSBInteger();
    String fullPath = "";
    ;
    String localPath = "";
    ;;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {     ;
      String[] ss = {""};
      system.fpc_unicodestr_concat(ss, "Directory: ", directory.value);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ss[0]);      ;
    };
    // Clears any pending restart offset so that it cannot apply to a later transfer.
    FRestartAt = 0;
    // Starts at 1 so that without a before-handler the built-in path is taken. A handler may set 3
    // to deny, or 2 to hand the action to OnChangeDirectory.
    TSBInteger.assign(1).fpcDeepCopy(Result);
    if (FOnBeforeChangeDirectory.method.code != null) {     ;
      (FOnBeforeChangeDirectory).invoke(this, TSBString.assign(directory), Result);
      if (TSBInteger.equal(Result, 3)) {
        // permission denied
        TSBInteger.assign(104449).fpcDeepCopy(errorCode);
        return;
      };
    };
    if (!TSBInteger.equal(Result, 2)) {
      fullPath = appendToCurrentDirectory(TSBString.assign(directory));
      localPath = localPathForPath(fullPath);
      if (!FFileSystemAdapter.directoryExists(localPath)) {
        // directory not found
        TSBInteger.assign(103427).fpcDeepCopy(errorCode);
      }
      else {
        // An empty resolved path means the root.
        if ((fullPath==null? 0 : fullPath.length()) <= 0) {
          FCurrentDirectory = "/";
        }
        else {
          FCurrentDirectory = fullPath;
        };
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
      };
    }
    else {
      if (FOnChangeDirectory.method.code == null) {
        // no handler to perform the action
        TSBInteger.assign(103474).fpcDeepCopy(errorCode);
      }
      else {
        (FOnChangeDirectory).invoke(this, directory, errorCode);
        if (TSBInteger.equal(errorCode, 0)) {
          // The handler path stores the argument as given, without resolving it against the
          // current directory.
          FCurrentDirectory = TSBString.assign(directory);
        };
      };
    };
    // Fires for every outcome except an early denial, with the final errorCode.
    if (FOnChangeDirectoryResult.method.code != null) {
      (FOnChangeDirectoryResult).invoke(this, TSBString.assign(directory), errorCode);
    };
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {     ;
      String[] ss = {""};
      system.fpc_unicodestr_concat(ss, "Directory: ", directory.value);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ss[0]);      ;
      String[] ss1 = {""};
      system.fpc_unicodestr_concat(ss1, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ss1[0]);      ;
    };
  }
  protected final void handleFTPSServerDataPortChange(TObject sender, String address, int port, TSBBoolean handled) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {     ;
      String[] ss = {""};
      system.fpc_unicodestr_concat(ss, "Address: ", address);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", ss[0]);      ;
      String[] ss1 = {""};
      system.fpc_unicodestr_concat(ss1, "Port: ", SBStrUtils.intToStr(port));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", ss1[0]);      ;
    };
    FRestartAt = 0;
    FDataAddress = address;
    FDataPort = port;
    // Address and port are stored first because the connection is opened to them.
    openDataConnection();
    TSBBoolean.assign(true).fpcDeepCopy(handled);
  }
  // Removes all directory entries from the list.
  public static final void suppressDirectories(SBSimpleFTPSServerNestedVars nestedVars, TElVFSEntryInformationList entries) {
    int i = 0;
    ;
    // Walks from the last index down so that removing an item never shifts an entry not yet
    // visited. The bound is tested only after the first item, so the list must hold at least one
    // entry; the caller checks this.
    for (i = entries.getCount() - 1; ; i--) {
      if (entries.getItem(i).getFileType().fpcOrdinal() == 2) {
        entries.remove(i);
      };
      if (i <= 0) {
        {
          break;
        }
      };
    };
  }
  protected final void handleFTPSServerFileListRequest(TObject sender, TSBString directory, TSBInteger errorCode) {
    SBSimpleFTPSServerNestedVars nestedVars = new SBSimpleFTPSServerNestedVars();
    TSBInteger Result = new TSBInteger();
    String localPath = "";
    ;
    String sfile = "";
    ;;
    boolean useFilter = false;
    ;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {     ;
      String[] ss = {""};
      system.fpc_unicodestr_concat(ss, "Directory: ", directory.value);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss[0]);      ;
    };
    FRestartAt = 0;
    TSBInteger.assign(1).fpcDeepCopy(Result);
    if (FOnBeforeFileList.method.code != null) {     ;
      (FOnBeforeFileList).invoke(this, TSBString.assign(directory), Result);
      if (TSBInteger.equal(Result, 3)) {
        // permission denied
        TSBInteger.assign(104449).fpcDeepCopy(errorCode);
        return;
      };
    };
    // Preset to 0 so that the filesystem branches report success unless the adapter returns an
    // error.
    TSBInteger.assign(0).fpcDeepCopy(errorCode);
    // Keeps the handler's choice so that later listing steps can tell built-in listing from
    // handler-driven listing.
    FListAction = TSBInteger.assign(Result);
    if (!TSBInteger.equal(Result, 2)) {
      if (SBStrUtils.stringStartsWith(TSBString.assign(directory), "-l")) {
        TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(directory), "-l", "")).fpcDeepCopy(directory);
        if (SBStrUtils.stringStartsWith(TSBString.assign(directory), " ")) {
          TSBString.assign(SBStrUtils.stringTrimStart(TSBString.assign(directory))).fpcDeepCopy(directory);
        };
      };
      // Without a '*' the argument names a path under the current directory, and that path is
      // listed whole. With one, the argument is a mask applied to the current directory.
      if (SBStrUtils.stringIndexOf(TSBString.assign(directory), '*') < 1) {
        localPath = localPathForPath(appendToCurrentDirectory(TSBString.assign(directory)));
        sfile = "*.*";
        useFilter = false;
      }
      else {
        localPath = localPathForPath(FCurrentDirectory);
        sfile = TSBString.assign(directory);
        useFilter = true;
      };
      // A mask listing skips the existence check because localPath is then the current directory.
      // If neither a directory nor a file exists, errorCode stays 0 but FListStarted is not set.
      if (FFileSystemAdapter.directoryExists(localPath) || useFilter) {
        FDirList = new TElVFSEntryInformationList();
        TSBInteger.assign(FFileSystemAdapter.enumDirectoryEntries(localPath, sfile, false, FDirList)).fpcDeepCopy(errorCode);
        if (TSBInteger.equal(errorCode, 0)) {
          if (useFilter) {
            // Directories are dropped so that a mask listing returns files only.
            if (FDirList.getCount() > 0) {
              suppressDirectories(nestedVars, FDirList);
            };
          };
          FListStarted = true;
          FDirListIndex = 0;
        };
      }
      else if (FFileSystemAdapter.fileExists(localPath)) {
        FDirListEntry = new TElVFSEntryInformation();
        TSBInteger.assign(FFileSystemAdapter.getEntryInformation(localPath, FDirListEntry)).fpcDeepCopy(errorCode);
        // If getting the entry fails, the entry is freed so that no stale single-file entry is
        // left behind.
        if (!TSBInteger.not_equal(errorCode, 0)) {
          FListStarted = true;
        }
        else {
          Object[] entryHolder = {FDirListEntry};
          SBUtils.freeAndNil(entryHolder);
          FDirListEntry = (TElVFSEntryInformation) entryHolder[0];
        };
      };
      String[] localPathHolder = {localPath};
      SBUtils.releaseString(localPathHolder);
      localPath = localPathHolder[0];
      String[] sfileHolder = {sfile};
      SBUtils.releaseString(sfileHolder);
      sfile = sfileHolder[0];
    }
    else {
      if (FOnFileList.method.code == null) {
        // no handler to perform the action
        TSBInteger.assign(103474).fpcDeepCopy(errorCode);
      }
      else {
        (FOnFileList).invoke(this, directory, errorCode);
        if (TSBInteger.equal(errorCode, 0)) {
          FListStarted = true;
        };
      };
    };
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {     ;
      String[] ss = {""};
      system.fpc_unicodestr_concat(ss, "Directory: ", directory.value);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss[0]);      ;
      String[] ss1 = {""};
      system.fpc_unicodestr_concat(ss1, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss1[0]);      ;
    };
  }
  protected final void convertFileAttributes(TElVFSEntryInformation modelEntry, TElFTPSServerFileInfo fileRec) {
    int fileRecAttrs = 0;
    ;
    fileRec.setName(modelEntry.getName());
    // The name is always copied and its bit 2 is always reported. Size adds bit 1, so a request
    // for bits 1 and 8 reports 2|1|8 = 11.
    if (!fileRec.attributeIncluded(1)) {
      fileRecAttrs = 2;
    }
    else {
      fileRec.setSize(modelEntry.getSize());
      fileRecAttrs = 3;
    };
    if (fileRec.attributeIncluded(4)) {
      // Only file type ordinal 2 maps to a directory; every other type is reported as a file.
      if (modelEntry.getFileType().fpcOrdinal() != 2) {
        fileRec.setFileType(TSBFTPSServerFileType.fstFile);
      }
      else {
        fileRec.setFileType(TSBFTPSServerFileType.fstDirectory);
      };
      fileRecAttrs |= 4;
    };
    if (fileRec.attributeIncluded(8)) {
      fileRec.setModificationDate(modelEntry.getDateModified());
      fileRecAttrs |= 8;
    };
    if (fileRec.attributeIncluded(16)) {
      fileRec.setCreationDate(modelEntry.getDateCreated());
      fileRecAttrs |= 0x10;
    };
    // Only bits that were both requested and filled are reported back.
    fileRec.setIncludedAttributes(fileRecAttrs);
  }
  

}
