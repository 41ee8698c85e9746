/*
 * Runs one SSH session of a simple SFTP server and answers each SFTP request of that session,
 * either against a file system adapter or by passing it to event handlers set on the owning
 * TElSimpleSFTPServer. getInternalSubsystem builds the sftp subsystem and binds the protocol
 * server's events by name to the doSftp methods here. Most of those methods first let a Before
 * handler abort, delegate or go ahead, then do the work and report the outcome to a Result
 * handler. Open and find calls wrap what they produce in a TElSFTPOperationState, and its action
 * decides how later read, write, close, find-next and hash calls on that handle are served. The
 * adapter is created lazily per session with a per-user base path and freed in cleanup; listing
 * entries, attributes and ls-style long names are built by the fill helpers.
 */
package obnorix.SFTPServer;

import obnorix.Base.TElThread;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.SFTPCommon.TElSFTPServerCloseHandleEvent;
import obnorix.SFTPCommon.TElSFTPServerCopyRemoteFileEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateHardLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerCreateSymLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerFindCloseEvent;
import obnorix.SFTPCommon.TElSFTPServerFindFirstEvent;
import obnorix.SFTPCommon.TElSFTPServerFindNextEvent;
import obnorix.SFTPCommon.TElSFTPServerOpenFileEvent;
import obnorix.SFTPCommon.TElSFTPServerReadEvent;
import obnorix.SFTPCommon.TElSFTPServerReadSymLinkEvent;
import obnorix.SFTPCommon.TElSFTPServerRemoveEvent;
import obnorix.SFTPCommon.TElSFTPServerRenameFileEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAbsolutePathEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributes2Event;
import obnorix.SFTPCommon.TElSFTPServerRequestAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestAvailableSpaceEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestFileHashByHandleEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestFileHashEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestHomeDirectoryEvent;
import obnorix.SFTPCommon.TElSFTPServerRequestStatVFSEvent;
import obnorix.SFTPCommon.TElSFTPServerReturnPathEvent;
import obnorix.SFTPCommon.TElSFTPServerSendVendorIDEvent;
import obnorix.SFTPCommon.TElSFTPServerSetAttributes2Event;
import obnorix.SFTPCommon.TElSFTPServerSetAttributesEvent;
import obnorix.SFTPCommon.TElSFTPServerWriteEvent;
import obnorix.SFTPCommon.TElSftpCheckFileExtension;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TElSftpVendorIDExtension;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpFileType;
import obnorix.SFTPCommon.TSBSftpRealpathControl;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElSSHUser;
import obnorix.SSHServer.TElSSHSubsystemThread;
import obnorix.SSHServer.TElSimpleSSHServerSessionThread;

public class TElSimpleSFTPServerSessionThread extends TElSimpleSSHServerSessionThread {
  /**
   * Three-letter month names for ls-style dates; craftUnixDate indexes this array with the decoded
   * month minus one, so month 1 reads index 0.
   */
  static String[] monthNames = new String[12];
  /**
   * The session's own file system adapter, created on first use by getFSAdapter and freed in
   * cleanup; every adapter-backed handler goes through getFSAdapter rather than reading this field
   * directly.
   */
  protected TElCustomFileSystemAdapter FFSAdapter;
  /**
   * Owning server whose settings and event handlers each doSftp method reads; every method except
   * requestServerObject dereferences it without a null check, so it has to be set before the
   * session serves requests.
   */
  protected TElSimpleSFTPServer FSFTPServer;
  /**
   * Only stored and returned through its accessors here; the no-argument constructor sets it to
   * "default".
   */
  protected String FRemainingAuthTypes;

  static {
    monthNames[0] = "Jan";
    monthNames[1] = "Feb";
    monthNames[2] = "Mar";
    monthNames[3] = "Apr";
    monthNames[4] = "May";
    monthNames[5] = "Jun";
    monthNames[6] = "Jul";
    monthNames[7] = "Aug";
    monthNames[8] = "Sep";
    monthNames[9] = "Oct";
    monthNames[10] = "Nov";
    monthNames[11] = "Dec";
    // fpc_init_typed_consts_helper has an empty body, so filling monthNames is the block's only
    // effect.
    fpc_init_typed_consts_helper();
  }

  /**
   * The constructor that takes the suspended flag, further down, does not set this field, so it
   * stays null there.
   */
  public TElSimpleSFTPServerSessionThread() {
    this.FRemainingAuthTypes = "default";
  }

  /**
   * Hashes a range of an open adapter handle for the check-file extension and fills reply with one
   * digest per block. It returns false for an unknown algorithm, for a range that reaches past the
   * end of the file and for a read error; after a read error reply may already hold some digests.
   */
  protected final boolean calculateFileHash(TObject handle, TElSftpCheckFileExtension extension, TElSftpCheckFileReply reply) throws CloneNotSupportedException {
    boolean result = false;
    TElHashFunction hash = null;
    String h;
    int algo;
    byte[] buffer = new byte[0];
    long FSize;
    long FPos;
    long remaining;
    long chunkLen;
    TSBInteger err = new TSBInteger();
    long left;
    int toRead;
    long readBlockSize;

    h = extension.getHashAlgorithms();
    // only the first algorithm of a comma-separated list is used
    if (SBStrUtils.sbPos(AnsistringClass.CreateFromLiteralStringBytes(",", (short) 0), system.fpc_unicodestr_to_ansistr(h, (short) 0)) >= 1) {
      // sbPos is 1-based, so for "sha256,md5" the comma is at position 7 and the 6 characters
      // before it, "sha256", are kept.
      h = SBStrUtils.stringSubstring(h, 1, (SBStrUtils.sbPos(AnsistringClass.CreateFromLiteralStringBytes(",", (short) 0), system.fpc_unicodestr_to_ansistr(h, (short) 0)) - 1));
    }

    // Only these exact names are accepted; any other name returns false before the file is
    // touched, and the callers turn that into status 4 "Operation failed".
    if (system.fpc_unicodestr_compare_equal(h, "md5") == 0) {
      algo = 28930;
    } else if (system.fpc_unicodestr_compare_equal(h, "sha1") == 0) {
      algo = 28929;
    } else if (system.fpc_unicodestr_compare_equal(h, "sha224") == 0) {
      algo = 28935;
    } else if (system.fpc_unicodestr_compare_equal(h, "sha256") == 0) {
      algo = 28932;
    } else if (system.fpc_unicodestr_compare_equal(h, "sha384") == 0) {
      algo = 28933;
    } else if (system.fpc_unicodestr_compare_equal(h, "sha512") == 0) {
      algo = 28934;
    } else {
      return result;
    }

    // The hash object is released in the finally block however the method leaves, including the
    // early return on a read error.
    hash = new TElHashFunction(algo, (TElCustomCryptoProvider) null);
    try {
      // The handle is moved to the requested start offset, and the position read back after the
      // seek is what the remaining length is measured from.
      getFSAdapter().fileSeek(handle, extension.getStartOffset(), TSBFileSeekOrigin.sfsoBegin);
      FPos = getFSAdapter().fileGetPosition(handle);
      FSize = getFSAdapter().fileGetSize(handle);
      remaining = FSize - FPos;

      left = extension.getDataLength();
      // A data length of 0 means everything from the start offset to the end of the file.
      if (left == 0) {
        left = remaining;
      }

      // A requested range longer than what is left in the file fails the whole request; a shorter
      // range is not hashed instead.
      if (remaining >= left) {

        // The block size is read as an unsigned 32-bit value; 0 asks for a single digest, so the
        // block becomes the whole range.
        readBlockSize = extension.getBlockSize() & 0xFFFFFFFFL;
        if (readBlockSize == 0) {
          readBlockSize = left;
        }

        // Number of blocks, rounded up: a 10000-byte range with 4096-byte blocks gives (10000 +
        // 4095) / 4096 = 3 blocks, of 4096, 4096 and 1808 bytes.
        int blocks = readBlockSize == 0 ? 0 : (int) ((left + readBlockSize - 1) /
           readBlockSize);

        reply.setHashAlgorithm(algo);
        reply.getHashes().clear();
        // The block size can only still be 0 here when the range length was 0 too; blocks is then
        // 0 and the loop below adds nothing.
        if (readBlockSize == 0) {
          // block size 0 asks for one hash of the whole range, also when the range is empty
          reply.getHashes().add(hash.finish());
        }

        // A fixed 16384-byte scratch buffer; each block is read through it in pieces of at most
        // that size, so a large block size does not raise memory use.
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[16384], false, true);
        for (int i = 0, stop_1 = blocks - 1; i <= stop_1; i++) {
          // The last block shrinks to what is left of the range, which gives the 1808-byte tail in
          // the example above.
          readBlockSize = left < readBlockSize ? left : readBlockSize;
          chunkLen = 0;
          while (readBlockSize > chunkLen) {
            if (readBlockSize - chunkLen < (long) (16384)) {
              toRead = (int) (readBlockSize - chunkLen);
            } else {
              toRead = 16384;
            }
            // Reads continue from the current position with no seek between blocks, so the blocks
            // follow each other from the start offset.
            int bytesRead = getFSAdapter().fileRead(handle, buffer, 0, toRead, err);
            if (TSBInteger.not_equal(err, 0)) {
              return false;
            }

            chunkLen = chunkLen+bytesRead;
            left = left-bytesRead;
            hash.update(buffer, 0, bytesRead);
            // A block is complete once all its bytes are hashed; its digest is appended and the
            // hash reset so the next block starts from an empty state.
            if (readBlockSize <= chunkLen) {
              reply.getHashes().add(hash.finish());
              hash.reset();
            }
          }
        }
        return true;
      }

      return false;
    } finally {
      Object[] os = {hash};
      SBUtils.freeAndNil(os);
      hash = (TElHashFunction) os[0];
    }

  }

  /**
   * Maps the client's access bits to a sharing mode: bit 0 clear gives ssmDenyWrite and bit 0 set
   * gives ssmExclusive, with every other bit ignored, so 2 gives ssmDenyWrite and 3 gives
   * ssmExclusive.
   */
  protected final TSBFileShareMode convertSftpAccess(int access) {
    TSBFileShareMode result = TSBFileShareMode.ssmExclusive;
    if ((access & 1) == 0) {
      result = TSBFileShareMode.ssmDenyWrite;
    } else {
      result = TSBFileShareMode.ssmExclusive;
    }
    return result;
  }

  /**
   * Returns true and fills code 12 with "Permission denied" when the server is read-only;
   * otherwise it returns false and leaves both outputs untouched. Callers skip the modifying work
   * whenever it returns true.
   */
  protected final boolean checkReadOnly(TSBInteger errorCode, TSBString errorMessage) {
    boolean result = false;
    if (FSFTPServer.getReadOnly()) {
      TSBInteger.assign(12).fpcDeepCopy(errorCode);
      TSBString.assign("Permission denied").fpcDeepCopy(errorMessage);
      return true;
    }
    return result;
  }

  @Override
  public void Destroy() {
    super.Destroy();
  }

  @Override
  protected void cleanup() {
    // Frees the lazily created adapter before the base cleanup; freeAndNil clears the field
    // through the array, so a later getFSAdapter call would build a new adapter.
    Object[] os = {FFSAdapter};
    SBUtils.freeAndNil(os);
    FFSAdapter = (TElCustomFileSystemAdapter) os[0];
    super.cleanup();
  }

  /**
   * Forwards the subsystem's close notification to OnSFTPClose when a handler is set; the session
   * thread, not the subsystem, is passed as sender.
   */
  protected final void doSftpClose(TObject sender) {
    if (FSFTPServer.getOnSFTPClose().method.code != null) {FSFTPServer.getOnSFTPClose().invoke(this);}
  }

  /**
   * A handle that is not a TElSFTPOperationState is treated as a raw adapter handle; a state
   * object comes from doSftpOpenFile, and each kind takes its own branch.
   */
  protected final void doSftpCloseHandle(TObject sender, TObject handle, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    TElSFTPOperationState opState;
    int modes;
    if (!(handle instanceof TElSFTPOperationState)) {
      // Raw handle: the adapter closes it unless an OnSFTPCloseHandle handler is set, in which
      // case the handler receives it with an empty handle string.
      if (FSFTPServer.getOnSFTPCloseHandle().method.code == null) {
        getFSAdapter().fileClose(handle);
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
      } else {
        FSFTPServer.getOnSFTPCloseHandle().invoke(this, "", handle, errorCode, errorMessage);
      }
      if (FSFTPServer.getOnSFTPCloseHandleResult().method.code != null) {FSFTPServer.getOnSFTPCloseHandleResult().invoke(this, "", 0, handle, errorCode, errorMessage);}
    } else {
      opState = ((TElSFTPOperationState)(handle));
      modes = opState.getModes();

      // Any action other than 2 means doSftpOpenFile opened the file through the adapter, so the
      // adapter handle kept as user data is closed here. Action 2 leaves closing to
      // OnSFTPCloseHandle, and answers 104 when no handler is set.
      if (opState.getAction() != 2) {
        getFSAdapter().fileClose(opState.getUserData());
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
      } else {
        if (FSFTPServer.getOnSFTPCloseHandle().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPCloseHandle().invoke(this, opState.getHandle(), opState.getUserData(), errorCode, errorMessage);
        }

      }
      // modes was read before the branch so that the Result handler receives the access bits given
      // when the file was opened.
      if (FSFTPServer.getOnSFTPCloseHandleResult().method.code != null) {FSFTPServer.getOnSFTPCloseHandleResult().invoke(this, opState.getHandle(), modes, handle, errorCode, errorMessage);}
    }
  }

  /**
   * Copying between two open handles happens only through OnSFTPCopyRemoteData; without that
   * handler the request gets 8 "Unsupported", and a read-only server refuses with 12 before that.
   */
  protected final void doSftpCopyRemoteData(TObject sender, TObject sourceHandle, long sourceOffset, TObject destinationHandle, long destinationOffset, long length, TSBInteger errorCode, TSBString errorMessage) {
    if (!checkReadOnly(errorCode, errorMessage)) {
      if (FSFTPServer.getOnSFTPCopyRemoteData().method.code == null) {
        TSBInteger.assign(8).fpcDeepCopy(errorCode);
        TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
      } else {
        FSFTPServer.getOnSFTPCopyRemoteData().invoke(sender, sourceHandle, sourceOffset, destinationHandle, destinationOffset, length, errorCode, errorMessage);
      }
    }
  }

  /**
   * Follows the pattern most path handlers share: beforeAction starts at 1, a Before handler may
   * set 3 to abort with 106 or 2 to hand the work to the matching On handler, and the Result
   * handler then sees the final code. Here the default action has no adapter copy and answers 8
   * "Unsupported".
   */
  protected final void doSftpCopyRemoteFile(TObject sender, String sourcePath, String destinationPath, boolean overwrite, TSBInteger errorCode, TSBString errorMessage) {
    TSBInteger beforeAction = new TSBInteger();

    TSBInteger.assign(1).fpcDeepCopy(beforeAction);
    if (FSFTPServer.getOnSFTPBeforeCopyRemoteFile().method.code != null) {

      FSFTPServer.getOnSFTPBeforeCopyRemoteFile().invoke(this, sourcePath, destinationPath, overwrite, beforeAction);
      // An abort returns at once, so neither the read-only check nor the Result handler runs for
      // it.
      if (TSBInteger.equal(beforeAction, 3)) {
        TSBInteger.assign(106).fpcDeepCopy(errorCode);
        TSBString.assign("Operation aborted by user").fpcDeepCopy(errorMessage);
        return;
      }

    }

    // The read-only check comes before the action choice, so a read-only server refuses even a
    // delegated copy with 12.
    if (!checkReadOnly(errorCode, errorMessage)) {
      if (!TSBInteger.equal(beforeAction, 2)) {
        TSBInteger.assign(8).fpcDeepCopy(errorCode);
        TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
      } else if (FSFTPServer.getOnSFTPCopyRemoteFile().method.code == null) {
        TSBInteger.assign(104).fpcDeepCopy(errorCode);
        TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
      } else {
        FSFTPServer.getOnSFTPCopyRemoteFile().invoke(this, sourcePath, destinationPath, overwrite, errorCode, errorMessage);
      }
    }

    // Runs for every outcome except an abort, including the read-only refusal.
    if (FSFTPServer.getOnSFTPCopyRemoteFileResult().method.code != null) {FSFTPServer.getOnSFTPCopyRemoteFileResult().invoke(this, sourcePath, destinationPath, overwrite, errorCode, errorMessage);}
  }

  /**
   * Makes the directory through the adapter by default; attrs are passed to the Before, On and
   * Result handlers but not to the adapter.
   */
  protected final void doSftpCreateDirectory(TObject sender, String path, TElSftpFileAttributes attrs, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    TSBInteger beforeAction = new TSBInteger();

    TSBInteger.assign(1).fpcDeepCopy(beforeAction);
    if (FSFTPServer.getOnSFTPBeforeCreateDirectory().method.code != null) {

      FSFTPServer.getOnSFTPBeforeCreateDirectory().invoke(this, path, attrs, beforeAction);
      if (TSBInteger.equal(beforeAction, 3)) {
        TSBInteger.assign(106).fpcDeepCopy(errorCode);
        TSBString.assign("Operation aborted by user").fpcDeepCopy(errorMessage);
        return;
      }

    }

    if (!checkReadOnly(errorCode, errorMessage)) {
      if (!TSBInteger.equal(beforeAction, 2)) {
        // The adapter's error code is converted to an SFTP status; the message keeps whatever the
        // caller passed in.
        TSBInteger.assign(convertSftpError(getFSAdapter().directoryMake(path))).fpcDeepCopy(errorCode);
      } else {if (FSFTPServer.getOnSFTPCreateDirectory().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPCreateDirectory().invoke(this, path, attrs, errorCode, errorMessage);
        }
      }
    }
    if (FSFTPServer.getOnSFTPCreateDirectoryResult().method.code != null) {FSFTPServer.getOnSFTPCreateDirectoryResult().invoke(this, path, attrs, errorCode, errorMessage);}
  }

  /**
   * Hard links can only be made by OnSFTPCreateHardLink. There is no Before or Result hook, and a
   * read-only server refuses with 12 before the handler is considered.
   */
  protected final void doSftpCreateHardLink(TObject sender, String targetPath, String linkPath, TSBInteger errorCode, TSBString errorMessage) {
    if (checkReadOnly(errorCode, errorMessage)) {
      return;
    }

    if (FSFTPServer.getOnSFTPCreateHardLink().method.code == null) {
      TSBInteger.assign(8).fpcDeepCopy(errorCode);
      TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
    } else {
      FSFTPServer.getOnSFTPCreateHardLink().invoke(this, targetPath, linkPath, errorCode, errorMessage);
    }
  }

  /**
   * Same flow as doSftpCreateHardLink, using OnSFTPCreateSymLink; without that handler the request
   * gets 8 "Unsupported".
   */
  protected final void doSftpCreateSymLink(TObject sender, String targetPath, String linkPath, TSBInteger errorCode, TSBString errorMessage) {
    if (checkReadOnly(errorCode, errorMessage)) {
      return;
    }

    if (FSFTPServer.getOnSFTPCreateSymLink().method.code == null) {
      TSBInteger.assign(8).fpcDeepCopy(errorCode);
      TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
    } else {
      FSFTPServer.getOnSFTPCreateSymLink().invoke(this, targetPath, linkPath, errorCode, errorMessage);
    }
  }

  /**
   * Passes protocol errors reported by the subsystem to OnSFTPError, with the session thread as
   * sender.
   */
  protected final void doSftpError(TObject sender, int errorCode, String errorMessage) {
    if (FSFTPServer.getOnSFTPError().method.code != null) {FSFTPServer.getOnSFTPError().invoke(this, errorCode, errorMessage);}
  }

  /**
   * Ends a listing started by doSftpFindFirst; the handle is cast without a type check, so it must
   * be the state object that method stored.
   */
  protected final void doSftpFindClose(TObject sender, TObject handle, TSBInteger errorCode, TSBString errorMessage) {
    TElSFTPOperationState opState;
    opState = ((TElSFTPOperationState)(handle));

    // For a listing made by the adapter, the search record holding the entry list is freed here;
    // action 2 instead passes the handler's own user data to OnSFTPFindClose.
    if (opState.getAction() != 2) {
      ((TElSimpleSSHsftpSearchRec) opState.getUserData()).Free();
      TSBInteger.assign(0).fpcDeepCopy(errorCode);
    } else {if (FSFTPServer.getOnSFTPFindClose().method.code == null) {
        TSBInteger.assign(104).fpcDeepCopy(errorCode);
        TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
      } else {
        FSFTPServer.getOnSFTPFindClose().invoke(this, opState.getHandle(), opState.getUserData(), errorCode, errorMessage);
      }
    }
    if (FSFTPServer.getOnSFTPFindCloseResult().method.code != null) {FSFTPServer.getOnSFTPFindCloseResult().invoke(this, opState.getHandle(), errorCode, errorMessage);}
    // The state object is freed last, after the Result handler has read its handle string; the
    // handle must not be used after this call.
    opState.Free();
  }

  /**
   * Starts a listing. A new state object with a random 10-character handle string is stored in
   * handle before any work, so the caller gets it even when enumeration fails and the Result
   * handler can report it.
   */
  protected final void doSftpFindFirst(TObject sender, String path, TSBObject handle, TElSftpFileInfo info, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    TSBInteger beforeAction = new TSBInteger();
    TSBObject data = new TSBObject();
    TSBString tmp = new TSBString();
    TElVFSEntryInformationList list;
    TElSFTPOperationState opState;

    TSBInteger.assign(1).fpcDeepCopy(beforeAction);
    TSBObject.assign((Object)(null)).fpcDeepCopy(data);
    if (FSFTPServer.getOnSftpBeforeFind().method.code != null) {

      FSFTPServer.getOnSftpBeforeFind().invoke(this, path, data, beforeAction);
      if (TSBInteger.equal(beforeAction, 3)) {
        TSBInteger.assign(106).fpcDeepCopy(errorCode);
        TSBString.assign("Operation aborted by user").fpcDeepCopy(errorMessage);
        return;
      }

    }

    opState = new TElSFTPOperationState();
    opState.setHandle(SBRandom.sbRndString(10));
    opState.setAction(TSBInteger.assign(beforeAction));
    TSBObject.assign((Object) opState).fpcDeepCopy(handle);

    if (!TSBInteger.equal(beforeAction, 2)) {
      list = new TElVFSEntryInformationList();
      // Every entry of the directory is enumerated up front, with "*.*" and no recursion, and kept
      // in memory; later doSftpFindNext calls only walk this list.
      TSBInteger.assign(convertSftpError(getFSAdapter().enumDirectoryEntries(path, "*.*", false, list))).fpcDeepCopy(errorCode);
      if (TSBInteger.equal(errorCode, 0)) {
        // "." and ".." are appended after the real entries, so the list always holds at least two
        // items and getItem(0) below exists even for an empty directory, where it is ".".
        addArtificialDirectoryEntry(list, path, ".");
        addArtificialDirectoryEntry(list, path, "..");
        // The first entry is returned now and Current is set to 1. For a directory of 3 files, the
        // entries at 0, 1 and 2 come first, then ".", then "..", and then doSftpFindNext reports
        // the end.
        fillSftpFileInfo(list.getItem(0), info);
        opState.setUserData(new TElSimpleSSHsftpSearchRec());
        ((TElSimpleSSHsftpSearchRec)(opState.getUserData())).setInfoList(list);
        ((TElSimpleSSHsftpSearchRec)(opState.getUserData())).setCurrent(1);
      }
    } else {
      if (FSFTPServer.getOnSFTPFindFirst().method.code == null) {
        TSBInteger.assign(104).fpcDeepCopy(errorCode);
        TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
      } else {
        // The handler receives the generated handle string in tmp and may replace it; its data
        // object becomes the state's user data, which later find calls pass back to it.
        TSBString.assign(opState.getHandle()).fpcDeepCopy(tmp);
        FSFTPServer.getOnSFTPFindFirst().invoke(this, path, data, info, errorCode, errorMessage, tmp);
        opState.setUserData((TObject) data.value);
        opState.setHandle(TSBString.assign(tmp));

      }
    }
    if (FSFTPServer.getOnSFTPFindFirstResult().method.code != null) {FSFTPServer.getOnSFTPFindFirstResult().invoke(this, path, opState.getHandle(), opState.getUserData(), errorCode, errorMessage);}
  }

  /**
   * Returns the next entry of an adapter listing, or forwards the call to OnSFTPFindNext when the
   * listing was delegated with action 2.
   */
  protected final void doSftpFindNext(TObject sender, TObject handle, TElSftpFileInfo info, TSBInteger errorCode, TSBString errorMessage) {
    TElSFTPOperationState opState;
    TElSimpleSSHsftpSearchRec data;
    opState = ((TElSFTPOperationState)(handle));

    if (opState.getAction() != 2) {
      // No search record means enumeration failed in doSftpFindFirst, so status 4 is returned.
      if (opState.getUserData() == null) {
        TSBInteger.assign(4).fpcDeepCopy(errorCode);
      } else {
        data = ((TElSimpleSSHsftpSearchRec)(opState.getUserData()));
        // Once Current reaches the count, status 1 tells the client there are no more entries;
        // Current then stops advancing, so repeated calls give the same answer.
        if (data.getCurrent() >= data.getInfoList().getCount()) {
          TSBInteger.assign(1).fpcDeepCopy(errorCode);
        } else {
          fillSftpFileInfo(data.getInfoList().getItem(data.getCurrent()), info);
          data.setCurrent(data.getCurrent()+1);
        }
      }
    } else {
      if (FSFTPServer.getOnSFTPFindNext().method.code == null) {
        TSBInteger.assign(104).fpcDeepCopy(errorCode);
        TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
      } else {
        FSFTPServer.getOnSFTPFindNext().invoke(this, opState.getHandle(), opState.getUserData(), info, errorCode, errorMessage);
      }
    }
    if (FSFTPServer.getOnSFTPFindNextResult().method.code != null) {FSFTPServer.getOnSFTPFindNextResult().invoke(this, opState.getHandle(), opState.getUserData(), errorCode, errorMessage);}
  }

  /**
   * Forwards the subsystem's open notification to OnSFTPOpen when a handler is set.
   */
  protected final void doSftpOpen(TObject sender) {
    if (FSFTPServer.getOnSFTPOpen().method.code != null) {FSFTPServer.getOnSFTPOpen().invoke(this);}
  }

  /**
   * Opens a file and returns, through handle, a state object with a random handle string, the
   * Before action, the client's access bits and the path. doSftpReadFile, doSftpWriteFile,
   * doSftpCloseHandle, doSftpRequestAttributes2 and doSftpRequestFileHashByHandle later rely on
   * these fields.
   */
  protected final void doSftpOpenFile(TObject sender, String path, int access, int sshAccess, int flags, TElSftpFileAttributes attrs, TSBObject handle, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    TSBInteger beforeAction = new TSBInteger();
    TSBObject data = new TSBObject();
    TSBString tmp = new TSBString();
    TElVFSOutputFileHandle h;

    TElSFTPOperationState opState;
    TSBInteger.assign(1).fpcDeepCopy(beforeAction);
    TSBObject.assign((Object)(null)).fpcDeepCopy(data);
    if (FSFTPServer.getOnSFTPBeforeOpenFile().method.code != null) {

      FSFTPServer.getOnSFTPBeforeOpenFile().invoke(this, path, access, sshAccess, flags, attrs, data, beforeAction);
      if (TSBInteger.equal(beforeAction, 3)) {
        TSBInteger.assign(106).fpcDeepCopy(errorCode);
        TSBString.assign("Operation aborted by user").fpcDeepCopy(errorMessage);
        return;
      }

    }

    opState = new TElSFTPOperationState();
    opState.setHandle(SBRandom.sbRndString(10));
    opState.setAction(TSBInteger.assign(beforeAction));
    opState.setModes(access);
    opState.setPath(path);
    TSBObject.assign((Object) opState).fpcDeepCopy(handle);

    // modes that modify the file are refused on a read-only server
    if ((convertSftpMode(access) & 0x1E) == 0 || !checkReadOnly(errorCode, errorMessage)) {
      if (!TSBInteger.equal(beforeAction, 2)) {
        h = new TElVFSOutputFileHandle();
        // The adapter handle is stored as user data whatever the result; the error code tells the
        // caller whether the open succeeded.
        TSBInteger.assign(convertSftpError(getFSAdapter().fileOpen(path, convertSftpMode(access), convertSftpAccess(sshAccess), h))).fpcDeepCopy(errorCode);
        opState.setUserData(h.Handle);
      } else {
        if (FSFTPServer.getOnSFTPOpenFile().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          TSBString.assign(opState.getHandle()).fpcDeepCopy(tmp);
          // As in doSftpFindFirst, the handler may replace the handle string in tmp, and its data
          // object becomes the user data that later calls on this handle receive.
          FSFTPServer.getOnSFTPOpenFile().invoke(this, path, access, sshAccess, flags, attrs, data, errorCode, errorMessage, tmp);
          opState.setUserData((TObject) data.value);
          opState.setHandle(TSBString.assign(tmp));

        }
      }
    }

    // Runs for every outcome except an abort, including a read-only refusal, and receives the user
    // data wrapped in a new TSBObject.
    if (FSFTPServer.getOnSFTPOpenFileResult().method.code != null) {FSFTPServer.getOnSFTPOpenFileResult().invoke(this, path, opState.getHandle(), access, sshAccess, flags, attrs, TSBObject.assign(opState.getUserData()), errorCode, errorMessage);}
  }

  /**
   * Each adapter read seeks to sourceOffset first, so requests may arrive at any offset and in any
   * order; reads for a state with action 2 go to OnSFTPReadFile with its handle string and user
   * data.
   */
  protected final void doSftpReadFile(TObject sender, TObject sourceHandle, long sourceOffset, byte[] buffer, int bufferOffset, int length, TSBInteger errorCode, TSBInteger length_result, TSBString errorMessage) throws CloneNotSupportedException {
    TElSFTPOperationState opState;
    TSBInteger b = new TSBInteger();

    if (!(sourceHandle instanceof TElSFTPOperationState)) {
      if (FSFTPServer.getOnSFTPReadFile().method.code == null) {
        //IO request
        getFSAdapter().fileSeek(sourceHandle, sourceOffset, TSBFileSeekOrigin.sfsoBegin);
        TSBInteger.assign(getFSAdapter().fileRead(sourceHandle, buffer, bufferOffset, length, b)).fpcDeepCopy(errorCode);
        if (TSBInteger.not_equal(b, 0)) {
          TSBInteger.assign(4).fpcDeepCopy(length_result);
          TSBString.assign("Write operation failed").fpcDeepCopy(errorMessage);
        } else {
          if (TSBInteger.greater(errorCode, 0)) {
            TSBInteger.assign(0).fpcDeepCopy(length_result);
          } else {
            TSBInteger.assign(1).fpcDeepCopy(length_result);
          }

        }
      } else {
        FSFTPServer.getOnSFTPReadFile().invoke(this, "", sourceHandle, sourceOffset, buffer, bufferOffset, length, errorCode, length_result, errorMessage);
      }
      if (FSFTPServer.getOnSFTPReadFileResult().method.code != null) {FSFTPServer.getOnSFTPReadFileResult().invoke(this, "", sourceHandle, sourceOffset, buffer, bufferOffset, length, errorCode.value, length_result, errorMessage);}
    } else {
      opState = ((TElSFTPOperationState)(sourceHandle));

      if (opState.getAction() != 2) {
        getFSAdapter().fileSeek(opState.getUserData(), sourceOffset, TSBFileSeekOrigin.sfsoBegin);
        TSBInteger.assign(getFSAdapter().fileRead(opState.getUserData(), buffer, bufferOffset, length, b)).fpcDeepCopy(errorCode);
        if (TSBInteger.not_equal(b, 0)) {
          TSBInteger.assign(4).fpcDeepCopy(length_result);
          TSBString.assign("Write operation failed").fpcDeepCopy(errorMessage);
        } else {
          if (TSBInteger.greater(errorCode, 0)) {
            TSBInteger.assign(0).fpcDeepCopy(length_result);
          } else {
            TSBInteger.assign(1).fpcDeepCopy(length_result);
          }

        }
      } else {
        if (FSFTPServer.getOnSFTPReadFile().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(length_result);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPReadFile().invoke(this, opState.getHandle(), opState.getUserData(), sourceOffset, buffer, bufferOffset, length, errorCode, length_result, errorMessage);
        }

      }
      if (FSFTPServer.getOnSFTPReadFileResult().method.code != null) {FSFTPServer.getOnSFTPReadFileResult().invoke(this, opState.getHandle(), opState.getUserData(), sourceOffset, buffer, bufferOffset, length, errorCode.value, length_result, errorMessage);}
    }

  }

  /**
   * Symbolic links are only read through OnSFTPReadSymLink; without that handler the request gets
   * 8 "Unsupported".
   */
  protected final void doSftpReadSymLink(TObject sender, String path, TElSftpFileInfo info, TSBInteger errorCode, TSBString errorMessage) {
    if (FSFTPServer.getOnSFTPReadSymLink().method.code == null) {
      TSBInteger.assign(8).fpcDeepCopy(errorCode);
      TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
    } else {
      FSFTPServer.getOnSFTPReadSymLink().invoke(this, path, info, errorCode, errorMessage);
    }
  }

  /**
   * Removes a file or a directory by default: the path is tested as a file first and then as a
   * directory, and status 2 "File not found" is returned when it is neither.
   */
  protected final void doSftpRemove(TObject sender, String path, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    TSBInteger beforeAction = new TSBInteger();

    TSBInteger.assign(1).fpcDeepCopy(beforeAction);
    if (FSFTPServer.getOnSFTPBeforeRemove().method.code != null) {

      FSFTPServer.getOnSFTPBeforeRemove().invoke(this, path, beforeAction);
      if (TSBInteger.equal(beforeAction, 3)) {
        TSBInteger.assign(106).fpcDeepCopy(errorCode);
        TSBString.assign("Operation aborted by user").fpcDeepCopy(errorMessage);
        return;
      }

    }

    if (!checkReadOnly(errorCode, errorMessage)) {
      if (!TSBInteger.equal(beforeAction, 2)) {
        if (getFSAdapter().fileExists(path)) {
          TSBInteger.assign(convertSftpError(getFSAdapter().fileDelete(path))).fpcDeepCopy(errorCode);
        } else if (getFSAdapter().directoryExists(path)) {
          // The directory removal goes to the adapter as it stands; whether a non-empty directory
          // can be removed is up to the adapter.
          TSBInteger.assign(convertSftpError(getFSAdapter().directoryRemove(path))).fpcDeepCopy(errorCode);
        } else {
          TSBInteger.assign(2).fpcDeepCopy(errorCode);
          TSBString.assign("File not found").fpcDeepCopy(errorMessage);
        }

      } else {if (FSFTPServer.getOnSFTPRemove().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPRemove().invoke(this, path, errorCode, errorMessage);
        }
      }
    }
    if (FSFTPServer.getOnSFTPRemoveResult().method.code != null) {FSFTPServer.getOnSFTPRemoveResult().invoke(this, path, errorCode, errorMessage);}
  }

  /**
   * Renames through the adapter's fileMove by default; the how flags reach only the Before, On and
   * Result handlers.
   */
  protected final void doSftpRenameFile(TObject sender, String path, String newPath, int how, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    TSBInteger beforeAction = new TSBInteger();

    TSBInteger.assign(1).fpcDeepCopy(beforeAction);
    if (FSFTPServer.getOnSFTPBeforeRenameFile().method.code != null) {

      FSFTPServer.getOnSFTPBeforeRenameFile().invoke(this, path, newPath, how, beforeAction);
      if (TSBInteger.equal(beforeAction, 3)) {
        TSBInteger.assign(106).fpcDeepCopy(errorCode);
        TSBString.assign("Operation aborted by user").fpcDeepCopy(errorMessage);
        return;
      }

    }

    if (!checkReadOnly(errorCode, errorMessage)) {
      if (!TSBInteger.equal(beforeAction, 2)) {
        TSBInteger.assign(convertSftpError(getFSAdapter().fileMove(path, newPath))).fpcDeepCopy(errorCode);
      } else {
        if (FSFTPServer.getOnSFTPRenameFile().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPRenameFile().invoke(this, path, newPath, how, errorCode, errorMessage);
        }

      }
    }
    if (FSFTPServer.getOnSFTPRenameFileResult().method.code != null) {FSFTPServer.getOnSFTPRenameFileResult().invoke(this, path, newPath, how, errorCode, errorMessage);}
  }

  /**
   * Starts from success and from the path normalized by sftpNormalizePath; an
   * OnSFTPRequestAbsolutePath handler may then change the path, the code or the message. The
   * adapter's base path plays no part here.
   */
  protected final void doSftpRequestAbsolutePath(TObject sender, String path, TSBString absolutePath, TSBSftpRealpathControl pathControl, TElStringList extensions, TSBInteger errorCode, TSBString errorMessage) {
    TSBInteger.assign(0).fpcDeepCopy(errorCode);
    TSBString.assign("").fpcDeepCopy(errorMessage);

    TSBString.assign(SBStrUtils.sftpNormalizePath(path)).fpcDeepCopy(absolutePath);
    if (FSFTPServer.getOnSFTPRequestAbsolutePath().method.code != null) {FSFTPServer.getOnSFTPRequestAbsolutePath().invoke(this, path, absolutePath, pathControl, extensions, errorCode, errorMessage);}
  }

  /**
   * Stats a path through the adapter by default; lstat reaches only the handlers, so the adapter
   * call is the same for stat and lstat.
   */
  protected final void doSftpRequestAttributes(TObject sender, String path, boolean lstat, TElSftpFileAttributes attrs, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    TElVFSEntryInformation e;
    TSBInteger beforeAction = new TSBInteger();

    TSBInteger.assign(1).fpcDeepCopy(beforeAction);
    if (FSFTPServer.getOnSFTPBeforeRequestAttributes().method.code != null) {

      FSFTPServer.getOnSFTPBeforeRequestAttributes().invoke(this, path, lstat, beforeAction);
      if (TSBInteger.equal(beforeAction, 3)) {
        TSBInteger.assign(106).fpcDeepCopy(errorCode);
        TSBString.assign("Operation aborted by user").fpcDeepCopy(errorMessage);
        return;
      }

    }

    if (!TSBInteger.equal(beforeAction, 2)) {
      // A temporary entry record is filled by the adapter, copied into attrs only on success, and
      // freed in the finally block.
      e = new TElVFSEntryInformation();
      try {
        TSBInteger.assign(convertSftpError(getFSAdapter().getEntryInformation(path, e))).fpcDeepCopy(errorCode);
        if (TSBInteger.equal(errorCode, 0)) {
          fillSftpFileAttribs(e, attrs);
        }
      } finally {
        Object[] os = {e};
        SBUtils.freeAndNil(os);
        e = (TElVFSEntryInformation) os[0];
      }
    } else {if (FSFTPServer.getOnSFTPRequestAttributes().method.code == null) {
        TSBInteger.assign(104).fpcDeepCopy(errorCode);
        TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
      } else {
        FSFTPServer.getOnSFTPRequestAttributes().invoke(this, path, lstat, attrs, errorCode, errorMessage);
      }
    }
    if (FSFTPServer.getOnSFTPRequestAttributesResult().method.code != null) {FSFTPServer.getOnSFTPRequestAttributesResult().invoke(this, path, lstat, attrs, errorCode, errorMessage);}
  }

  /**
   * Stats an open handle. For a state object from doSftpOpenFile, the stored path is looked up
   * again through the adapter instead of the open handle; an empty path, as for a raw handle, gets
   * 8 "Unsupported". The Before and Result hooks are the path-based ones, called with that path
   * and lstat false.
   */
  protected final void doSftpRequestAttributes2(TObject sender, TObject handle, TElSftpFileAttributes attrs, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    String path;
    TSBInteger beforeAction = new TSBInteger();
    TElVFSEntryInformation e;

    TSBInteger.assign(1).fpcDeepCopy(beforeAction);
    path = (handle instanceof TElSFTPOperationState) ? ((TElSFTPOperationState)(handle)).getPath() : "";
    if (FSFTPServer.getOnSFTPBeforeRequestAttributes().method.code != null) {

      FSFTPServer.getOnSFTPBeforeRequestAttributes().invoke(this, path, false, beforeAction);
      if (TSBInteger.equal(beforeAction, 3)) {
        TSBInteger.assign(106).fpcDeepCopy(errorCode);
        TSBString.assign("Operation aborted by user").fpcDeepCopy(errorMessage);
        return;
      }

    }

    if (!TSBInteger.equal(beforeAction, 2)) {
      if (!SBStrUtils.stringIsEmpty(path)) {
        e = new TElVFSEntryInformation();
        try {
          TSBInteger.assign(convertSftpError(getFSAdapter().getEntryInformation(path, e))).fpcDeepCopy(errorCode);
          if (TSBInteger.equal(errorCode, 0)) {
            fillSftpFileAttribs(e, attrs);
          }
        } finally {
          Object[] os = {e};
          SBUtils.freeAndNil(os);
          e = (TElVFSEntryInformation) os[0];
        }
      } else {
        TSBInteger.assign(8).fpcDeepCopy(errorCode);
        TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
      }
    } else {
      // In the delegated case a raw handle reaches OnSFTPRequestAttributes2 with an empty handle
      // string, while a state object passes its handle string and user data; the code for a
      // missing handler is 8 for the first and 104 for the second.
      if (!(handle instanceof TElSFTPOperationState)) {
        if (FSFTPServer.getOnSFTPRequestAttributes2().method.code == null) {
          TSBInteger.assign(8).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPRequestAttributes2().invoke(this, "", handle, attrs, errorCode, errorMessage);
        }
      } else {
        if (FSFTPServer.getOnSFTPRequestAttributes2().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPRequestAttributes2().invoke(this, ((TElSFTPOperationState)(handle)).getHandle(), ((TElSFTPOperationState)(handle)).getUserData(), attrs, errorCode, errorMessage);
        }
      }
    }
    if (FSFTPServer.getOnSFTPRequestAttributesResult().method.code != null) {FSFTPServer.getOnSFTPRequestAttributesResult().invoke(this, path, false, attrs, errorCode, errorMessage);}
  }

  /**
   * Hashes a file named in the extension. Without an OnSFTPRequestFileHash handler, the file is
   * opened with mode 1 and ssmDenyWrite, hashed by calculateFileHash and closed in the finally
   * block.
   */
  protected final void doSftpRequestFileHash(TObject sender, TElSftpCheckFileExtension extension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    TElVFSOutputFileHandle h;
    TObject fHandle = null;


    if (FSFTPServer.getOnSFTPRequestFileHash().method.code == null) {

      TSBInteger.assign(0).fpcDeepCopy(errorCode);

      h = new TElVFSOutputFileHandle();
      // open mode 1: read
      getFSAdapter().fileOpen(extension.getName(), 1, TSBFileShareMode.ssmDenyWrite, h);
      try {
        fHandle = h.Handle;
        if (!calculateFileHash(fHandle, extension, reply)) {
          TSBInteger.assign(4).fpcDeepCopy(errorCode);
          TSBString.assign("Operation failed").fpcDeepCopy(errorMessage);
        }

      } finally {getFSAdapter().fileClose(fHandle);}
    } else {
      FSFTPServer.getOnSFTPRequestFileHash().invoke(this, extension, reply, errorCode, errorMessage);
    }

  }

  /**
   * Hashes through an already open handle without reopening it. A raw handle, or the user data of
   * a state whose action is not 2, goes straight to calculateFileHash; action 2 goes to the
   * handler, which receives only the user data.
   */
  protected final void doSftpRequestFileHashByHandle(TObject sender, TObject handle, TElSftpCheckFileExtension extension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    TElSFTPOperationState opState;
    if (!(handle instanceof TElSFTPOperationState)) {
      if (FSFTPServer.getOnSFTPRequestFileHashByHandle().method.code == null) {

        TSBInteger.assign(0).fpcDeepCopy(errorCode);

        if (!calculateFileHash(handle, extension, reply)) {
          TSBInteger.assign(4).fpcDeepCopy(errorCode);
          TSBString.assign("Operation failed").fpcDeepCopy(errorMessage);
        }

      } else {
        FSFTPServer.getOnSFTPRequestFileHashByHandle().invoke(this, handle, extension, reply, errorCode, errorMessage);
      }

    } else {
      opState = ((TElSFTPOperationState)(handle));
      if (opState.getAction() != 2) {

        TSBInteger.assign(0).fpcDeepCopy(errorCode);

        if (!calculateFileHash(opState.getUserData(), extension, reply)) {
          TSBInteger.assign(4).fpcDeepCopy(errorCode);
          TSBString.assign("Operation failed").fpcDeepCopy(errorMessage);
        }

      } else {if (FSFTPServer.getOnSFTPRequestFileHashByHandle().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPRequestFileHashByHandle().invoke(this, opState.getUserData(), extension, reply, errorCode, errorMessage);
        }
      }
    }

  }

  /**
   * Creating a temporary folder is left to OnSFTPMakeTempFolder: a read-only server refuses first
   * with 12, and a missing handler gives 8 "Unsupported".
   */
  protected final void doSftpMakeTempFolder(TObject sender, TSBString path, TSBInteger errorCode, TSBString errorMessage) {
    if (checkReadOnly(errorCode, errorMessage)) {
      return;
    }

    if (FSFTPServer.getOnSFTPMakeTempFolder().method.code == null) {
      TSBInteger.assign(8).fpcDeepCopy(errorCode);
      TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
    } else {
      FSFTPServer.getOnSFTPMakeTempFolder().invoke(this, path, errorCode, errorMessage);
    }
  }

  /**
   * Without a handler every user gets success with "./" as home directory; a handler may return
   * any directory, code and message.
   */
  protected final void doSftpRequestHomeDirectory(TObject sender, String username, TSBString homeDirectory, TSBInteger errorCode, TSBString errorMessage) {
    if (FSFTPServer.getOnSFTPRequestHomeDirectory().method.code == null) {
      TSBInteger.assign(0).fpcDeepCopy(errorCode);
      TSBString.assign("").fpcDeepCopy(errorMessage);

      TSBString.assign("./").fpcDeepCopy(homeDirectory);
    } else {
      FSFTPServer.getOnSFTPRequestHomeDirectory().invoke(this, username, homeDirectory, errorCode, errorMessage);
    }
  }

  /**
   * Statvfs data can only come from OnSFTPRequestStatVFS; otherwise the request gets 8
   * "Unsupported".
   */
  protected final void doSftpRequestStatVFS(TObject sender, String path, TElSftpStatVFSReply reply, TSBInteger errorCode, TSBString errorMessage) {
    if (FSFTPServer.getOnSFTPRequestStatVFS().method.code == null) {
      TSBInteger.assign(8).fpcDeepCopy(errorCode);
      TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
    } else {
      FSFTPServer.getOnSFTPRequestStatVFS().invoke(this, path, reply, errorCode, errorMessage);
    }
  }

  /**
   * The temporary folder query is answered only by OnSFTPRequestTempFolder, with 8 "Unsupported"
   * otherwise; unlike making a folder, it is not refused on a read-only server.
   */
  protected final void doSftpRequestTempFolder(TObject sender, TSBString path, TSBInteger errorCode, TSBString errorMessage) {
    if (FSFTPServer.getOnSFTPRequestTempFolder().method.code == null) {
      TSBInteger.assign(8).fpcDeepCopy(errorCode);
      TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
    } else {
      FSFTPServer.getOnSFTPRequestTempFolder().invoke(this, path, errorCode, errorMessage);
    }
  }

  /**
   * Without a handler the client's vendor-id extension is marked as not accepted.
   */
  protected final void doSftpSendVendorID(TObject sender, TElSftpVendorIDExtension versionInfo, TSBBoolean accepted) {
    if (FSFTPServer.getOnSFTPSendVendorID().method.code == null) {
      TSBBoolean.assign(false).fpcDeepCopy(accepted);
    } else {
      FSFTPServer.getOnSFTPSendVendorID().invoke(this, versionInfo, accepted);
    }
  }

  /**
   * Available space is reported only by OnSFTPRequestAvailableSpace; otherwise the request gets 8
   * "Unsupported".
   */
  protected final void doSftpServerRequestAvailableSpace(TObject sender, String path, TElSftpSpaceAvailableReply reply, TSBInteger errorCode, TSBString errorMessage) {
    if (FSFTPServer.getOnSFTPRequestAvailableSpace().method.code == null) {
      TSBInteger.assign(8).fpcDeepCopy(errorCode);
      TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
    } else {
      FSFTPServer.getOnSFTPRequestAvailableSpace().invoke(this, path, reply, errorCode, errorMessage);
    }
  }

  /**
   * Sets timestamps through the adapter by default; only the access, modify and create times are
   * applied, and any other attribute in the request is ignored.
   */
  protected final void doSftpSetAttributes(TObject sender, String path, TElSftpFileAttributes attrs, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    int flags;
    TElVFSEntryInformation e;
    TSBInteger beforeAction = new TSBInteger();

    TSBInteger.assign(1).fpcDeepCopy(beforeAction);
    if (FSFTPServer.getOnSFTPBeforeSetAttributes().method.code != null) {

      FSFTPServer.getOnSFTPBeforeSetAttributes().invoke(this, path, attrs, beforeAction);
      if (TSBInteger.equal(beforeAction, 3)) {
        TSBInteger.assign(106).fpcDeepCopy(errorCode);
        TSBString.assign("Operation aborted by user").fpcDeepCopy(errorMessage);
        return;
      }

    }

    if (!checkReadOnly(errorCode, errorMessage)) {
      if (!TSBInteger.equal(beforeAction, 2)) {
        e = new TElVFSEntryInformation();
        try {
          // Each included time is copied into a temporary entry and marked in flags: attribute bit
          // 0x40 gives flag 0x08 with the access time, 0x80 gives 0x02 with the modify time, and
          // 0x100 gives 0x04 with the create time. A request with bits 0xC0 therefore sets flags
          // 0x0A.
          flags = 0;

          if ((attrs.getIncludedAttributes() & 0x40) == 0x40) {
            flags |= 0x08;
            e.setDateAccessed(attrs.getATime());
          }

          if ((attrs.getIncludedAttributes() & 0x80) == 0x80) {
            flags |= 0x02;
            e.setDateModified(attrs.getMTime());
          }

          if ((attrs.getIncludedAttributes() & 0x100) == 0x100) {
            flags |= 0x04;
            e.setDateCreated(attrs.getCTime());
          }

          // A request carrying none of the three times, such as one with only other attributes,
          // gets 8 "Unsupported" without touching the file.
          if (flags == 0) {
            TSBInteger.assign(8).fpcDeepCopy(errorCode);
            TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
          } else {
            TSBInteger.assign(convertSftpError(getFSAdapter().setEntryInformation(path, e, flags))).fpcDeepCopy(errorCode);
          }

        } finally {
          Object[] os = {e};
          SBUtils.freeAndNil(os);
          e = (TElVFSEntryInformation) os[0];
        }
      } else {if (FSFTPServer.getOnSFTPSetAttributes().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPSetAttributes().invoke(this, path, attrs, errorCode, errorMessage);
        }
      }
    }
    if (FSFTPServer.getOnSFTPSetAttributesResult().method.code != null) {FSFTPServer.getOnSFTPSetAttributesResult().invoke(this, path, attrs, errorCode, errorMessage);}
  }

  /**
   * Setting attributes on a handle is never done by the adapter: a state object whose action is
   * not 2 gets 8, and otherwise OnSFTPSetAttributes2 receives only the user data. There is no
   * Before or Result hook.
   */
  protected final void doSftpSetAttributes2(TObject sender, TObject handle, TElSftpFileAttributes attrs, TSBInteger errorCode, TSBString errorMessage) {
    TElSFTPOperationState opState;
    if (checkReadOnly(errorCode, errorMessage)) {
      return;
    }

    if (!(handle instanceof TElSFTPOperationState)) {
      if (FSFTPServer.getOnSFTPSetAttributes2().method.code == null) {
        TSBInteger.assign(8).fpcDeepCopy(errorCode);
        TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
      } else {
        FSFTPServer.getOnSFTPSetAttributes2().invoke(this, handle, attrs, errorCode, errorMessage);
      }
    } else {
      opState = ((TElSFTPOperationState)(handle));
      if (opState.getAction() != 2) {
        TSBInteger.assign(8).fpcDeepCopy(errorCode);
        TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
      } else {if (FSFTPServer.getOnSFTPSetAttributes2().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPSetAttributes2().invoke(this, opState.getUserData(), attrs, errorCode, errorMessage);
        }
      }
    }
  }

  /**
   * Line-based seeking exists only through OnSFTPTextSeek; otherwise the request gets 8
   * "Unsupported".
   */
  protected final void doSftpTextSeek(TObject sender, TObject handle, long linePos, TSBInteger errorCode, TSBString errorMessage) {
    if (FSFTPServer.getOnSFTPTextSeek().method.code == null) {
      TSBInteger.assign(8).fpcDeepCopy(errorCode);
      TSBString.assign("Unsupported").fpcDeepCopy(errorMessage);
    } else {
      FSFTPServer.getOnSFTPTextSeek().invoke(this, handle, linePos, errorCode, errorMessage);
    }
  }

  /**
   * Writes to a raw adapter handle or to a state's user data at the given offset, seeking first on
   * every call. A read-only server refuses with 12 and returns before the Result handler runs.
   */
  protected final void doSftpWriteFile(TObject sender, TObject destinationHandle, long destinationOffset, byte[] buffer, int bufferOffset, int length, TSBInteger errorCode, TSBString errorMessage) throws CloneNotSupportedException {
    TElSFTPOperationState opState;
    int wrote;
    TSBInteger b = new TSBInteger();

    if (checkReadOnly(errorCode, errorMessage)) {
      return;
    }

    wrote = 0;
    if (!(destinationHandle instanceof TElSFTPOperationState)) {
      if (FSFTPServer.getOnSFTPWriteFile().method.code == null) {
        // An empty write skips the adapter entirely: wrote and the error output both stay 0, so
        // the check below reports success.
        if (length > 0) {
          getFSAdapter().fileSeek(destinationHandle, destinationOffset, TSBFileSeekOrigin.sfsoBegin);
          wrote = getFSAdapter().fileWrite(destinationHandle, buffer, bufferOffset, length, b);
        }
        // A short write counts as a failure: if 1000 bytes are requested and 600 written, status 4
        // "Write operation failed" is returned even though the adapter reported no error.
        if (!TSBInteger.equal(b, 0) || length != wrote) {
          TSBInteger.assign(4).fpcDeepCopy(errorCode);
          TSBString.assign("Write operation failed").fpcDeepCopy(errorMessage);
        } else {
          TSBInteger.assign(0).fpcDeepCopy(errorCode);
        }

      } else {
        FSFTPServer.getOnSFTPWriteFile().invoke(this, "", destinationHandle, destinationOffset, buffer, bufferOffset, length, errorCode, errorMessage);
      }


      if (FSFTPServer.getOnSFTPWriteFileResult().method.code != null) {FSFTPServer.getOnSFTPWriteFileResult().invoke(this, "", destinationHandle, destinationOffset, buffer, bufferOffset, length, errorCode, errorMessage);}
    } else {
      opState = ((TElSFTPOperationState)(destinationHandle));
      if (opState.getAction() != 2) {
        if (length > 0) {
          getFSAdapter().fileSeek(opState.getUserData(), destinationOffset, TSBFileSeekOrigin.sfsoBegin);
          wrote = getFSAdapter().fileWrite(opState.getUserData(), buffer, bufferOffset, length, b);
        }
        if (!TSBInteger.equal(b, 0) || length != wrote) {
          TSBInteger.assign(4).fpcDeepCopy(errorCode);
          TSBString.assign("Write operation failed").fpcDeepCopy(errorMessage);
        } else {
          TSBInteger.assign(0).fpcDeepCopy(errorCode);
        }

      } else {
        if (FSFTPServer.getOnSFTPWriteFile().method.code == null) {
          TSBInteger.assign(104).fpcDeepCopy(errorCode);
          TSBString.assign("Unsupported operation").fpcDeepCopy(errorMessage);
        } else {
          FSFTPServer.getOnSFTPWriteFile().invoke(this, opState.getHandle(), opState.getUserData(), destinationOffset, buffer, bufferOffset, length, errorCode, errorMessage);
        }

      }

      if (FSFTPServer.getOnSFTPWriteFileResult().method.code != null) {FSFTPServer.getOnSFTPWriteFileResult().invoke(this, opState.getHandle(), opState.getUserData(), destinationOffset, buffer, bufferOffset, length, errorCode, errorMessage);}
    }

  }

  /**
   * Builds SFTP attributes from an adapter entry. Every entry gets read bits for user, group and
   * other; only regular files get write bits, and only while the server is writable. Ownership is
   * the server's default owner and group, with UID and GID 0.
   */
  protected final void fillSftpFileAttribs(TElVFSEntryInformation info, TElSftpFileAttributes sftpAttrs) {

    sftpAttrs.setDirectory(false);
    sftpAttrs.clearACEs();
    sftpAttrs.setSize(info.getSize());
    // The allocation size is reported equal to the logical size.
    sftpAttrs.setAllocationSize(info.getSize());

    sftpAttrs.setUserRead(true);
    sftpAttrs.setGroupRead(true);
    sftpAttrs.setOtherRead(true);

    // file type ordinals: 1 = file, 2 = directory, 3 = symbolic link
    switch (info.getFileType().fpcOrdinal()) {
      case 2:
        sftpAttrs.setDirectory(true);
        sftpAttrs.setFileType(TSBSftpFileType.ftDirectory);
        sftpAttrs.setPermissions(0x4000);
        break;
      case 1:
        sftpAttrs.setFileType(TSBSftpFileType.ftFile);
        break;
      case 3:
        sftpAttrs.setFileType(TSBSftpFileType.ftSymblink);
        break;
      default:
        sftpAttrs.setFileType(TSBSftpFileType.ftUnknown);
        break;
    }

    // Directories and links stay without write bits even on a writable server.
    if (!FSFTPServer.getReadOnly() && (info.getFileType().fpcOrdinal() == 1)) {
      sftpAttrs.setUserWrite(true);
      sftpAttrs.setGroupWrite(true);
      sftpAttrs.setOtherWrite(true);
    }

    sftpAttrs.setMTime(info.getDateModified());
    sftpAttrs.setCTime(info.getDateCreated());
    sftpAttrs.setATime(info.getDateAccessed());

    sftpAttrs.setUntranslatedName(info.getName());
    sftpAttrs.setUID(0);
    sftpAttrs.setGID(0);

    sftpAttrs.setOwner(SBUtils.bytesOfString(FSFTPServer.FDefaultOwnerUsername));
    sftpAttrs.setGroup(SBUtils.bytesOfString(FSFTPServer.FDefaultOwnerGroup));

    // The included-attributes mask is one fixed value, the same for every entry whatever its type.
    sftpAttrs.setIncludedAttributes(262655);
  }

  /**
   * Formats a timestamp as ls -l does: a three-letter month, the day padded with spaces to two
   * columns, then either HH:MM or the year padded to five columns. The time form is used for dates
   * later than 180 days before utcNow and earlier than one day after it. For day 5, hour 9 and
   * minute 7 inside that window, the text after the month is " 5 09:07".
   */
  public static final String craftUnixDate(SBSimpleSFTPServerVars frame, Date date) {
    String tmp;
    try {
      short[] year = new short[1];
      short[] month = new short[1];
      short[] day = new short[1];
      short[] hour = new short[1];
      short[] minute = new short[1];
      short[] second = new short[1];
      short[] millisecond = new short[1];
      SBDateUtils.decodeDateTime(date, year, month, day, hour, minute, second, millisecond);
      // decodeDateTime gives a 1-based month, hence the minus one into monthNames; the & 0xFFFF
      // reads the shorts as unsigned values.
      tmp = monthNames[(month[0] & 0xFFFF) - 1] +
         " " +
         SBStrUtils.stringPadLeft(SBStrUtils.intToStr(day[0] & 0xFFFF), ' ', 2) +
                     " ";
      // recent dates show the time, older or future ones the year
      if ((SBDateUtils.dateTimeAfter(date, SBDateUtils.dateTimeAddDays(SBDateUtils.utcNow(), -180))) &&
         (SBDateUtils.dateTimeBefore(date, SBDateUtils.dateTimeAddDays(SBDateUtils.utcNow(), 1)))) {
        tmp = tmp + SBStrUtils.stringPadLeft(SBStrUtils.intToStr(hour[0] & 0xFFFF), '0', 2) +
         ":" +
            SBStrUtils.stringPadLeft(SBStrUtils.intToStr(minute[0] & 0xFFFF), '0', 2);
      } else {
        // Older or future dates show the year instead: a four-digit year becomes those four digits
        // plus a space, matching the five columns of HH:MM.
        tmp = tmp + SBStrUtils.stringPadRight(SBStrUtils.intToStr(year[0] & 0xFFFF), ' ', 5);
      }

    } catch (Exception E) {
      // Any failure while decoding or formatting yields this fixed text, so a listing line is
      // still produced; the exception is written to the dumper only when one is set with a
      // non-zero level.
      tmp = "Jan  1  1970";

      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SFTPServer",
           "SBSimpleSFTPServer", "TElSimpleSFTPServerSessionThread", "FillSftpFileLongName",
           E);
      }

    }

    return tmp;
  }

  /**
   * Builds the long-name line of a listing entry in ls -l layout: type and permission letters, a
   * link count of 1, owner, group, size, date and name.
   */
  protected final String fillSftpFileLongName(TElVFSEntryInformation info) {
    String result;
    SBSimpleSFTPServerVars frame = new SBSimpleSFTPServerVars();
    String dir, userRead, userWrite, userExec, grRead, grWrite, grExec;
    String otherRead, otherWrite, otherExec, owner, group, size, timeStr;

    if (info.getFileType().fpcOrdinal() == 2) {
      dir = "d";
    } else {
      dir = "-";
    }

    // bit 0 of the entry attributes marks a read-only entry
    if (((info.getAttributes() & 1) == 1) || (FSFTPServer.getReadOnly())) {
      // Read-only entries and a read-only server both drop every w; the execute letters are always
      // "-".
      userRead = "r";
      userWrite = "-";
      userExec = "-";
      grRead = "r";
      grWrite = "-";
      grExec = "-";
      otherRead = "r";
      otherWrite = "-";
      otherExec = "-";
    } else {
      userRead = "r";
      userWrite = "w";
      userExec = "-";
      grRead = "r";
      grWrite = "w";
      grExec = "-";
      otherRead = "r";
      otherWrite = "w";
      otherExec = "-";
    }

    // For a writable regular file the line begins "-rw-rw-rw-   1 ".
    result = dir + userRead + userWrite + userExec + grRead + grWrite + grExec + otherRead + otherWrite + otherExec + " " + //access permissions
      "  1 ";

    owner = info.getOwnerName();
    if (owner == null || owner.length() == 0) {
      owner = FSFTPServer.FDefaultOwnerUsername;
    }

    // The owner is cut to its first 8 characters and padded to 8 so the columns line up; the group
    // below is padded but not cut, and always comes from the server default rather than the entry.
    owner = SBStrUtils.stringPadRight(SBStrUtils.stringSubstring(owner, 1, 8), ' ', 8);
    result = result + owner + " ";

    group = SBStrUtils.stringPadRight(FSFTPServer.FDefaultOwnerGroup, ' ', 8);
    result = result + group + " ";

    // The size is right-aligned in 8 columns; a longer number widens the line instead of being
    // cut, so 123456789 takes 9.
    size = SBStrUtils.intToStr(info.getSize());
    size = SBStrUtils.stringPadLeft(size, ' ', 8);
    result = result + size + " ";

    timeStr = craftUnixDate(frame, info.getDateModified());

    result = result + timeStr + " " +
     info.getName();

    return result;
  }

  /**
   * Fills one listing entry with the plain name, the long name and the attributes; doSftpFindFirst
   * and doSftpFindNext call it for each entry they return.
   */
  protected final void fillSftpFileInfo(TElVFSEntryInformation info, TElSftpFileInfo sftpInfo) {
    sftpInfo.setName(info.getName());
    sftpInfo.setLongName(fillSftpFileLongName(info));
    fillSftpFileAttribs(info, sftpInfo.getAttributes());
  }

  /**
   * Appends a made-up directory entry named entryName with size 0, copying attributes and times
   * from the adapter's view of path itself for "." or of path plus "/.." for "..".
   */
  protected final void addArtificialDirectoryEntry(TElVFSEntryInformationList list, String path, String entryName) {
    final String pathDelim = "/";
    TElVFSEntryInformation info;
    TElVFSEntryInformation tmpInfo;
    String delim;

    // build the artificial directory entry
    info = new TElVFSEntryInformation();
    info.setFileType(TSBFileType.sftDirectory);
    info.setName(entryName);
    info.setFullName(entryName);
    info.setSize(0);

    try {

      // A path that already ends in / or \ gets no extra separator, so both "/data/" and "/data"
      // give "/data/..".
      if (SBStrUtils.stringEndsWith(path, pathDelim) || SBStrUtils.stringEndsWith(path, "\\")) {
        delim = "";
      } else {
        delim = pathDelim;
      }

      tmpInfo = new TElVFSEntryInformation();
      try {
        // For any other name nothing is looked up, and the fresh record's values are copied.
        if (system.fpc_unicodestr_compare_equal(entryName, ".") == 0) {
          // ".", get info for this directory
          getFSAdapter().getEntryInformation(path, tmpInfo);
        } else if (system.fpc_unicodestr_compare_equal(entryName, "..") == 0) {
          // "..", get info for parent directory
          getFSAdapter().getEntryInformation(path + delim + "..", tmpInfo);
        }
        info.setAttributes(tmpInfo.getAttributes());
        info.setDateAccessed(tmpInfo.getDateAccessed());
        info.setDateCreated(tmpInfo.getDateCreated());
        info.setDateModified(tmpInfo.getDateModified());
      } finally {
        Object[] os = {tmpInfo};
        SBUtils.freeAndNil(os);
        tmpInfo = (TElVFSEntryInformation) os[0];
      }
    } catch (Exception E) {
      // An exception is only logged; the entry is still added with the values set before the
      // lookup.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SFTPServer",
           "SBSimpleSFTPServer", "TElSimpleSFTPServerSessionThread", "FillSftpFileLongName",
           E);
      }
    }

    list.add(info);
  }

  /**
   * Creates the session's adapter on the first call and returns that same object afterwards: a
   * clone of the server's adapter when one is configured, else a new disk adapter. Its base path
   * is the logged-in user's base path when set, otherwise the server's SFTP base dir. Later
   * changes to the server's adapter or base dir do not reach an adapter already created.
   */
  public final TElCustomFileSystemAdapter getFSAdapter() throws CloneNotSupportedException {
    TElSSHUser user;
    if (FFSAdapter == null) {
      if (FSFTPServer.getFileSystemAdapter() == null) {
        FFSAdapter = new TElDiskFileSystemAdapter();
      } else {
        FFSAdapter = (TElCustomFileSystemAdapter) FSFTPServer.getFileSystemAdapter().clone();
      }
      // The user list is locked only around the lookup and unlocked in the finally block.
      FOwner.getUsers().lock();
      try {
        user = FOwner.getUsers().findSSHUser(FSSHServer.getUserName());
        if ((user == null) || SBStrUtils.stringIsEmpty(user.getBasePath())) {
          FFSAdapter.setBasePath(FSFTPServer.getSFTPBaseDir());
        } else {
          FFSAdapter.setBasePath(user.getBasePath());
        }
      } finally {FOwner.getUsers().unlock();}
    }
    return FFSAdapter;
  }

  /**
   * For the subsystem name "sftp", compared in lowercase, builds an SFTP subsystem thread wired to
   * this session; any other name goes to the inherited lookup.
   */
  @Override
  protected TElSSHSubsystemThread getInternalSubsystem(TElSSHTunnelConnection owner, String subsystemName) throws ClassNotFoundException {
    TElSFTPServer server;
    TElSSHSubsystemThread result = null;

    if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(subsystemName), "sftp") != 0) {
      result = super.getInternalSubsystem(owner, subsystemName);
    } else {
      // A server object supplied by OnGetServerObject is used when present and marked as owned by
      // the handler; otherwise the handler is built without one.
      server = requestServerObject();
      if (server == null) {
        result = new TElSSHSubsystemThread(new TElSFTPSSHSubsystemHandler(owner, true), owner, true);
      } else {
        TElSFTPSSHSubsystemHandler handler = new TElSFTPSSHSubsystemHandler(owner, true, server);
        handler.setServerOwned(true);
        result = new TElSSHSubsystemThread(handler, owner, true);
      }
      // Events are bound by method name and parameter classes, so renaming a doSftp method or
      // changing its parameters breaks the binding at run time rather than at compile time.
      try {
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnOpen(new TNotifyEvent(this, "doSftpOpen", new Class[] {TObject.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnClose(new TNotifyEvent(this, "doSftpClose", new Class[] {TObject.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnCloseHandle(new TElSFTPServerCloseHandleEvent(this, "doSftpCloseHandle", new Class[] {TObject.class, TObject.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnCreateDirectory(new TElSFTPServerCreateDirectoryEvent(this, "doSftpCreateDirectory", new Class[] {TObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnFindClose(new TElSFTPServerFindCloseEvent(this, "doSftpFindClose", new Class[] {TObject.class, TObject.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnFindFirst(new TElSFTPServerFindFirstEvent(this, "doSftpFindFirst", new Class[] {TObject.class, String.class, TSBObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnFindNext(new TElSFTPServerFindNextEvent(this, "doSftpFindNext", new Class[] {TObject.class, TObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnOpenFile(new TElSFTPServerOpenFileEvent(this, "doSftpOpenFile", new Class[] {TObject.class, String.class, int.class, int.class, int.class, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnReadFile(new TElSFTPServerReadEvent(this, "doSftpReadFile", new Class[] {TObject.class, TObject.class, long.class, byte[].class, int.class, int.class, TSBInteger.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRemove(new TElSFTPServerRemoveEvent(this, "doSftpRemove", new Class[] {TObject.class, String.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRenameFile(new TElSFTPServerRenameFileEvent(this, "doSftpRenameFile", new Class[] {TObject.class, String.class, String.class, int.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRequestAbsolutePath(new TElSFTPServerRequestAbsolutePathEvent(this, "doSftpRequestAbsolutePath", new Class[] {TObject.class, String.class, TSBString.class, TSBSftpRealpathControl.class, TElStringList.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRequestAttributes(new TElSFTPServerRequestAttributesEvent(this, "doSftpRequestAttributes", new Class[] {TObject.class, String.class, Boolean.TYPE, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRequestAttributes2(new TElSFTPServerRequestAttributes2Event(this, "doSftpRequestAttributes2", new Class[] {TObject.class, TObject.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnSetAttributes(new TElSFTPServerSetAttributesEvent(this, "doSftpSetAttributes", new Class[] {TObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnWriteFile(new TElSFTPServerWriteEvent(this, "doSftpWriteFile", new Class[] {TObject.class, TObject.class, long.class, byte[].class, int.class, int.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRequestFileHash(new TElSFTPServerRequestFileHashEvent(this, "doSftpRequestFileHash", new Class[] {TObject.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRequestFileHashByHandle(new TElSFTPServerRequestFileHashByHandleEvent(this, "doSftpRequestFileHashByHandle", new Class[] {TObject.class, TObject.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnError(new TSBSftpErrorEvent(this, "doSftpError", new Class[] {TObject.class, int.class, String.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRequestAvailableSpace(new TElSFTPServerRequestAvailableSpaceEvent(this, "doSftpServerRequestAvailableSpace", new Class[] {TObject.class, String.class, TElSftpSpaceAvailableReply.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnMakeTempFolder(new TElSFTPServerReturnPathEvent(this, "doSftpMakeTempFolder", new Class[] {TObject.class, TSBString.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRequestTempFolder(new TElSFTPServerReturnPathEvent(this, "doSftpRequestTempFolder", new Class[] {TObject.class, TSBString.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnCopyRemoteFile(new TElSFTPServerCopyRemoteFileEvent(this, "doSftpCopyRemoteFile", new Class[] {TObject.class, String.class, String.class, Boolean.TYPE, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnReadSymLink(new TElSFTPServerReadSymLinkEvent(this, "doSftpReadSymLink", new Class[] {TObject.class, String.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnSendVendorID(new TElSFTPServerSendVendorIDEvent(this, "doSftpSendVendorID", new Class[] {TObject.class, TElSftpVendorIDExtension.class, TSBBoolean.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRequestStatVFS(new TElSFTPServerRequestStatVFSEvent(this, "doSftpRequestStatVFS", new Class[] {TObject.class, String.class, TElSftpStatVFSReply.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnCreateHardLink(new TElSFTPServerCreateHardLinkEvent(this, "doSftpCreateHardLink", new Class[] {TObject.class, String.class, String.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnRequestHomeDirectory(new TElSFTPServerRequestHomeDirectoryEvent(this, "doSftpRequestHomeDirectory", new Class[] {TObject.class, String.class, TSBString.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnSetAttributes2(new TElSFTPServerSetAttributes2Event(this, "doSftpSetAttributes2", new Class[] {TObject.class, TObject.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}));
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setOnCreateSymLink(new TElSFTPServerCreateSymLinkEvent(this, "doSftpCreateSymLink", new Class[] {TObject.class, String.class, String.class, TSBInteger.class, TSBString.class}));


        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setVersions(FSFTPServer.getVersions());
        ((TElSFTPSSHSubsystemHandler) result.getHandler()).getServer().setFilenameCharset(FSFTPServer.getFilenameCharset());
      } catch (Throwable E) {
        //cleanup
        Object[] os = {result};
        // If any setup step throws, the half-built subsystem thread is freed and the exception
        // rethrown, so no thread is returned.
        SBUtils.freeAndNil(os);
        result = (TElSSHSubsystemThread) os[0];
        throw E;
      }

      // Reached only when wiring succeeded; the server's async data window setting is passed to
      // the tunnel connection.
      owner.setExternalDataWindowMgmt(FSFTPServer.FAsyncDataWindowManagement);
    }

    return result;
  }

  @Override
  protected void setupServer() {
    // The SFTP subsystem is added to the SSH server's allowed subsystems only when the SFTP server
    // allows it.
    super.setupServer();
    if (FSFTPServer.getAllowSftp()) {
      FSSHServer.getAllowedSubsystems().add("sftp");
    }
  }

  /**
   * Asks the server's OnGetServerObject handler for an SFTP server object; the result is null when
   * there is no server, no handler, or the handler leaves the slot empty.
   */
  protected TElSFTPServer requestServerObject() {
    TElSFTPServer result = null;
    if (FSFTPServer != null) {
      if (FSFTPServer.FOnGetServerObject.method.code != null) {
        TElSFTPServer[] servers = new TElSFTPServer[1]; FSFTPServer.FOnGetServerObject.invoke(FSFTPServer, servers); result = servers[0];
      }

    }
    return result;
  }

  public TElSimpleSFTPServerSessionThread(boolean suspended) {
    super(suspended);
  }

  public static TElSimpleSFTPServerSessionThread create(Class<? extends TElSimpleSSHServerSessionThread> cls) {
    // Invokes create__fpcvirtualclassmethod__ by name through the proc-var wrapper and returns the
    // session thread it builds.
    return new CreateNoArgsMethod(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
  }

  public static TElSimpleSFTPServerSessionThread create(Class<? extends TElThread> cls, boolean suspended) {
    // Same as the no-flag create, passing the suspended flag through to the matching factory
    // method.
    return new CreateWithFlagMethod(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE}).invoke(suspended);
  }

  public static TElSimpleSFTPServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElSimpleSSHServerSessionThread> cls) {
    return new TElSimpleSFTPServerSessionThread();
  }

  public static TElSimpleSFTPServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElThread> cls, boolean suspended) {
    return new TElSimpleSFTPServerSessionThread(suspended);
  }

  public static void fpc_init_typed_consts_helper() {
  }

  // maps file system adapter error codes to SFTP status codes
  protected final int convertSftpError(int errorCode) {
    int result = 0;
    switch (errorCode) {
      case 0:
        result = 0;
        break;
      case 103426:
        result = 2;
        break;
      case 103427:
        result = 10;
        break;
      case 103429:
        result = 3;
        break;
      case 103443:
        result = 12;
        break;
      case 103447:
        result = 28;
        break;
      case 103474:
        result = 8;
        break;
      case 103504:
        result = 11;
        break;
      case 103511:
        result = 23;
        break;
      case 104536:
        result = 13;
        break;
      // Any code not listed becomes status 4, while 0 stays 0, so an unknown adapter error still
      // reaches the client as a failure.
      default:
        result = 4;
        break;
    }
    return result;
  }

  /**
   * Translates the client's access bits into the adapter's open mode bit by bit: 1 to 1, 2 to 2, 4
   * to 8, 8 to 4, 16 to 0x10 and 128 to 0x14. For access 0x1A the result is 2 | 4 | 0x10 = 0x16.
   */
  protected final int convertSftpMode(int access) {
    int result = 0;
    if ((access&1)==0) {
      result = 0;
    } else {
      result = 1;
    }
    if ((access&2)!=0) {
      result = (result|2);
    }
    if ((access&4)!=0) {
      result = (result|8);
    }
    if ((access&8)!=0) {
      result = (result|4);
    }
    if ((access&16)!=0) {
      result = (result|0x10);
    }
    if ((access&128)!=0) {
      result = (result|0x14);
    }
    return result;
  }

  public String getRemainingAuthTypes() {
    return FRemainingAuthTypes;
  }

  public TElSimpleSFTPServer getSFTPServer() {
    return FSFTPServer;
  }

  public void setRemainingAuthTypes(String value) {
    FRemainingAuthTypes = value;
  }

  /**
   * Has to be called before the session handles requests, since the handlers and getFSAdapter read
   * this server.
   */
  public void setSFTPServer(TElSimpleSFTPServer value) {
    FSFTPServer = value;
  }

  /**
   * Proc-var wrapper that create uses to call the factory method by name and cast its result to
   * the session thread type.
   */
  private static final class CreateNoArgsMethod extends FpcBaseProcVarType {
    public CreateNoArgsMethod() {
    }

    public CreateNoArgsMethod(Object aobject, String methodName, Class[] methodParamTypes) {
      super(aobject, methodName, methodParamTypes);
    }

    public CreateNoArgsMethod(TMethod mtd) {
      super(mtd);
    }

    public final TElSimpleSFTPServerSessionThread invoke() {
      return (TElSimpleSFTPServerSessionThread) invokeObjectFunc(new Object[] {});
    }
  }

  /**
   * Like CreateNoArgsMethod, but passes the suspended flag as a boxed Boolean argument.
   */
  private static final class CreateWithFlagMethod extends FpcBaseProcVarType {
    public CreateWithFlagMethod() {
    }

    public CreateWithFlagMethod(Object aobject, String methodName, Class[] methodParamTypes) {
      super(aobject, methodName, methodParamTypes);
    }

    public CreateWithFlagMethod(TMethod mtd) {
      super(mtd);
    }

    public final TElSimpleSFTPServerSessionThread invoke(boolean suspended) {
      return (TElSimpleSFTPServerSessionThread) invokeObjectFunc(new Object[] {Boolean.valueOf(suspended)});
    }
  }
}
