/*
 * Wraps a library SFTP client behind a settings-driven component. The constructor registers this
 * object as the handler for every library event. connect copies the SSH, proxy, network and DNS
 * settings onto the client before opening the session. Each file operation checks the connection,
 * fires a named intercept, resolves relative paths against currentDir, and hands library failures
 * to StreamUtils.throwWithMessage. Library events reach an optional SshClientEvents listener, with
 * out-parameters boxed in one-element arrays so the listener can change them. Methods that hold
 * resources record any failure, run their cleanup, and then rethrow the original throwable
 * unchanged through sneakyThrow.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileOperationEventParams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBString;
import obnorix.SFTPClient.SBSftp;
import obnorix.SFTPClient.TElSimpleSFTPClient;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TSBSftpFileOperation;
import obnorix.SFTPCommon.TSBSftpFileOperationEvent;
import obnorix.SFTPCommon.TSBSftpFileOperationResultEvent;
import obnorix.SFTPCommon.TSBSftpTextHint;
import obnorix.SSHCommon.SBSSHConstants;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHMemoryKeyStorage;
import obnorix.SSHCommon.TSSHAuthenticationAttemptEvent;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationStartEvent;
import obnorix.SSHCommon.TSSHBannerEvent;
import obnorix.SSHCommon.TSSHKexInitReceivedEvent;
import obnorix.SSHCommon.TSSHKeyValidateEvent;
import obnorix.SSHCommon.TSSHPasswordChangeRequestEvent;
import obnorix.SSHCommon.TSSHPrivateKeyNeededEvent;

/**
 * Implements one callback interface per library event type, so a single instance can be passed to
 * every event constructor that the constructor below registers with the client.
 */
public class SftpClient extends BaseSigner implements TNotifyEvent.Callback,
    TSBCloseConnectionEvent.Callback, TSBErrorEvent.Callback, TSBProgressEvent.Callback,
    TSBSftpFileOperationEvent.Callback,
    TSBSftpFileOperationResultEvent.Callback,
    TSSHAuthenticationAttemptEvent.Callback,
    TSSHAuthenticationFailedEvent.Callback, TSSHAuthenticationStartEvent.Callback,
    TSSHBannerEvent.Callback, TSSHKexInitReceivedEvent.Callback, TSSHKeyValidateEvent.Callback,
    TSSHPasswordChangeRequestEvent.Callback, TSSHPrivateKeyNeededEvent.Callback {

  /**
   * Singleton converter that applySetting and readSetting use to parse incoming setting strings
   * and format outgoing values. The protected constructor keeps INSTANCE as the shared instance.
   */
  public static class ValueConverter extends BaseSigner.ValueConverter {
    public static final app.signing.SftpClient.ValueConverter INSTANCE = new app.signing.SftpClient.ValueConverter();

    protected ValueConverter() {}
  }

  /**
   * Holds the entry being reported only while listNames calls the listener's fireListEntry, so
   * getListEntry returns it during that callback. It is reset to null right after each call, even
   * when the listener throws.
   */
  protected SftpFileInfo listEntry;
  /**
   * errorOrigin and errorSeverity are written by the error callback (origin 1 remote, 0 local;
   * severity 2 fatal, 1 otherwise). The ErrorOrigin and ErrorSeverity settings can also read or
   * overwrite them.
   */
  protected int errorOrigin;
  protected int errorSeverity;
  /**
   * caseSensitive and recursive are read only by uploadDirectory and downloadDirectory.
   * deleteFiles uses its own recursive parameter instead of this field.
   */
  protected boolean caseSensitive;
  protected boolean recursive;
  /**
   * When true, executeCommand makes the single-result call and leaves stdErrData untouched. When
   * false, it also collects standard error into stdErrData, which the StdErrData setting reads and
   * can overwrite.
   */
  protected boolean redirectStdErr;
  protected byte[] stdErrData;
  /**
   * Null unless the owner passed to the constructor implements SshClientEvents. Every callback
   * tests it, so with no listener the callbacks only update this object's own state.
   */
  protected SshClientEvents listener;
  /**
   * Cleared at the start of each connect and then given the private key, if one is set, so keys
   * from earlier connections do not carry over into a new session.
   */
  protected TElSSHMemoryKeyStorage keyStorage;
  protected TElSimpleSFTPClient client;
  protected AuthSettings proxySettings;
  protected ConnectionOptions networkSettings;
  protected SshClientSettings sshSettings;
  /**
   * Filled by the authentication-start, key-exchange and key-validation callbacks with negotiated
   * algorithms and host key details. Some of its slots carry key data, as those callbacks show.
   */
  protected SshAlgorithmSettings authInfo;
  protected FileEntry transferOptions;
  /**
   * Remote working directory that resolvePath prefixes to relative paths. It starts as "/",
   * connect replaces it with the server's absolute path, and it falls back to "." when that
   * request fails.
   */
  protected String currentDir;
  protected SshKey privateKey;
  /**
   * Set from the server key in tsshKeyValidateEventCallback and cleared at the start of each
   * connect, so it always describes the latest server seen.
   */
  protected SshKey hostKey;
  /**
   * minVersion and maxVersion bound the protocol versions offered. connect turns them into the
   * client's version mask with SftpFileTypeMapper.computeAccessMask on every call.
   */
  protected int minVersion;
  protected int maxVersion;
  /**
   * Passed as the last argument of each single-file upload and download call. The directory
   * transfers do not use it.
   */
  protected boolean suppressAuxTransferOps;
  /**
   * When empty, uploadStream and downloadToStream buffer in memory. Otherwise they buffer through
   * a temporary file stream in this directory. uploadBytes and downloadBytes ignore it.
   */
  protected String tempPath;
  /**
   * File of trusted public host keys that the key validation callback reads and, when the listener
   * chooses action 2, rewrites. When it is empty, no file is read or written.
   */
  protected String trustedKeysPath;
  /**
   * searchDir and searchPattern are scratch output of splitSearchPattern. They are written
   * immediately before uploadDirectory or downloadDirectory passes them to the client.
   */
  protected String searchDir;
  protected String searchPattern;
  /**
   * When empty, getFileHash uses its default algorithm code. Otherwise
   * HashAlgorithms.digestAlgorithmCode maps this name to a code.
   */
  protected String hashAlgorithm;
  /**
   * transferMode, copyMode and caseConversion are the enum forms of the Mode, CopyMode and
   * CaseConversion integer settings. The matching set…Code and get…Code methods hold the code
   * tables.
   */
  protected TSBFileTransferMode transferMode;
  protected TSBFileCopyMode copyMode;
  protected TSBCaseConversion caseConversion;

  /**
   * Builds the key storage and the library client, attaches the storage, and registers this object
   * for each library event. Defaults are: current directory "/", versions 0 to 6, standard error
   * redirected, overwrite transfers, plain copy, and no case conversion.
   */
  public SftpClient(Object owner, Object param) {
    super(owner, param);
    // An owner that is not an SshClientEvents leaves the component silent: callbacks still record
    // state but notify no one.
    this.listener = owner instanceof SshClientEvents ? (SshClientEvents)owner : null;
    this.keyStorage = new TElSSHMemoryKeyStorage();
    this.client = new TElSimpleSFTPClient();
    // The storage is attached once here. connect empties and refills this same object rather than
    // replacing it, so the client keeps seeing one storage.
    this.client.setKeyStorage(this.keyStorage);
    this.client.setOnError(new TSBErrorEvent(this));
    this.client.setOnProgress(new TSBProgressEvent(this));
    this.client.setOnFileOperation(new TSBSftpFileOperationEvent(this));
    this.client.setOnFileOperationResult(new TSBSftpFileOperationResultEvent(this));
    this.client.setOnKeyValidate(new TSSHKeyValidateEvent(this));
    this.client.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this));
    this.client.setOnAuthenticationSuccess(new TNotifyEvent(this));
    this.client.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this));
    this.client.setOnBanner(new TSSHBannerEvent(this));
    this.client.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this));
    this.client.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this));
    this.client.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this));
    this.client.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this));
    this.client.setOnCloseConnection(new TSBCloseConnectionEvent(this));
    this.proxySettings = new AuthSettings();
    this.networkSettings = new ConnectionOptions();
    this.sshSettings = new SshClientSettings();
    this.authInfo = new SshAlgorithmSettings();
    this.authInfo.addAlgorithm(new BindingCallbackAdapter(this));
    this.transferOptions = new FileEntry();
    this.currentDir = "/";
    this.privateKey = null;
    this.hostKey = null;
    this.minVersion = 0;
    this.maxVersion = 6;
    this.redirectStdErr = true;
    this.tempPath = "";
    this.trustedKeysPath = "";
    this.searchDir = "";
    this.searchPattern = "";
    this.hashAlgorithm = "";
    this.transferMode = TSBFileTransferMode.ftmOverwrite;
    this.copyMode = TSBFileCopyMode.fcmCopy;
    this.caseConversion = TSBCaseConversion.sccNone;
    this.suppressAuxTransferOps = false;
  }

  /**
   * Validates the name, requires a connection, then asks the client for the size of the path
   * resolved against currentDir. -1 is only the initial value set before that call.
   */
  public long getRemoteFileSize(String remoteFileName) {
    long result = -1L;
    if (CoreUtils.isNullOrEmpty(remoteFileName)) {
      CoreUtils.throwIntError(1048577, "The remote filename is empty");
    }

    this.ensureConnected();

    try {
      // Each remote operation fires its own named intercept with the client just before the
      // library call. The name identifies which operation is about to run.
      this.fireIntercept(0, "SFTPClient.BeforeGetFileSize.SFTPClient", this.client);
      result = this.client.getFileSize(this.resolvePath(remoteFileName));
    } catch (Exception e) {
      // Library failures go to StreamUtils.throwWithMessage with an operation-specific message.
      // The same pattern repeats in the other single-request operations.
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

    return result;
  }

  public FileEntry getTransferOptions() {
    return this.transferOptions;
  }

  /**
   * Closes only an active session, so calling it while disconnected does nothing. A failure during
   * close is reported with the "Disconnect failed" message.
   */
  public void disconnect() {
    if (this.client.getActive()) {
      try {
        this.client.close(true);
      } catch (Exception e) {
        StreamUtils.throwWithMessage(e, "Disconnect failed");
      }
    }

  }

  /**
   * Creates one remote directory at the path resolved against currentDir, after the empty-name and
   * connection checks.
   */
  public void createDirectory(String remoteDirectory) {
    if (CoreUtils.isNullOrEmpty(remoteDirectory)) {
      CoreUtils.throwIntError(1048577, "The remote directory is empty");
    }

    this.ensureConnected();

    try {
      this.fireIntercept(0, "SFTPClient.BeforeMakeDir.SFTPClient", this.client);
      this.client.makeDirectory(this.resolvePath(remoteDirectory), null);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

  }

  /**
   * Refreshes currentDir by asking the server for its absolute form and returns it. Any throwable,
   * not only a protocol error, resets it to "." instead of propagating, so only the connection
   * check can throw here.
   */
  public String getCurrentDir() {
    this.ensureConnected();

    try {
      this.fireIntercept(0, "SFTPClient.BeforeGetCurrentDir.SFTPClient", this.client);
      this.currentDir = this.client.requestAbsolutePath(this.currentDir);
    } catch (Throwable e) {
      this.currentDir = ".";
    }

    return this.currentDir;
  }

  /**
   * Runs a command over the SSH connection and returns its output bytes. Library failures go
   * through throwWithMessage.
   */
  public byte[] executeCommand(String command) {
    this.ensureConnected();
    byte[] result = null;

    try {
      this.fireIntercept(0, "SFTPClient.BeforeExecuteSSHCommand.SFTPClient", this.client);
      if (this.redirectStdErr) {
        result = this.client.executeSSHCommand(command);
      } else {
        // A one-slot array serves as an out-parameter. The client fills slot 0 with standard error
        // output, which is cloned into stdErrData so later changes to the array do not affect it.
        byte[][] stdErrDataTemp = (byte[][])null;
        stdErrDataTemp = CoreUtils.resizeByteArrays(stdErrDataTemp, 1);
        result = this.client.executeSSHCommand(command, stdErrDataTemp);
        this.stdErrData = SBBufferUtils.cloneArray(stdErrDataTemp[0]);
      }
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

    return result;
  }

  /**
   * Translates library operation kinds into the listener codes 0 download, 1 upload, 2 delete and
   * 3 make directory. Any other kind, or null, raises the unsupported-operation error, so both
   * file-operation callbacks fail for such kinds when a listener is present.
   */
  protected int mapFileOperation(TSBSftpFileOperation fileOperation) {
    if (fileOperation != null) {
      if (fileOperation == TSBSftpFileOperation.sfoDownloadFile) {
        return 0;
      }

      if (fileOperation == TSBSftpFileOperation.sfoUploadFile) {
        return 1;
      }

      if (fileOperation == TSBSftpFileOperation.sfoDeleteFile) {
        return 2;
      }

      if (fileOperation == TSBSftpFileOperation.sfoMakeDir) {
        return 3;
      }
    }

    CoreUtils.throwIntError(31457281, "Unsupported file operation");
    return -1;
  }

  // Prefixes a relative path with the current remote directory.
  protected String resolvePath(String s) {
    String result = s;
    // Absolute paths pass through unchanged. Otherwise a "/" is added unless currentDir already
    // ends in "/" or in two backslash characters. With currentDir "/home/u", "a.txt" becomes
    // "/home/u/a.txt"; with "/home/u/" the result is the same.
    if (!SBStrUtils.stringStartsWith(s, "/")) {
      String prefix = "/";
      // An empty currentDir gives the prefix "" plus "/", so "a" becomes "/a". A null currentDir
      // keeps the initial prefix "/", with the same result.
      if ((this.currentDir != null ? this.currentDir.length() : 0) == 0
          || !SBStrUtils.stringEndsWith(this.currentDir, "\\\\") && !SBStrUtils.stringEndsWith(this.currentDir, "/")) {
        if (this.currentDir != null) {
          prefix = this.currentDir.concat("/");
        }
      } else {
        prefix = this.currentDir;
      }

      if (prefix == null) {
        return result;
      }

      if (s == null) {
        return prefix;
      }

      result = prefix.concat(s);
    }

    return result;
  }

  /**
   * Requests the attributes of the resolved path, following symbolic links if asked, and flattens
   * each attribute the server included into Name=Value pairs joined by semicolons. Attributes the
   * server omitted are left out entirely. The names and TextHint digits match what setAttributes
   * accepts.
   */
  public String getFileInfo(String fileName, boolean followSymbolicLinks) {
    String result = "";
    if (SBStrUtils.stringIsEmpty(fileName)) {
      CoreUtils.throwIntError(1048577, "The remote path is empty");
    }

    this.ensureConnected();
    TElSftpFileAttributes attributes;

    // The intercept and the attributes object get their own try. If either fails, the method
    // leaves before the cleanup block, which handles only an attributes object that exists.
    try {
      this.fireIntercept(0, "SFTPClient.BeforeRequestAttributes.SFTPClient", this.client);
      attributes = new TElSftpFileAttributes();
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
      return result;
    }

    Throwable failure = null;

    try {
      this.client.requestAttributes(this.resolvePath(fileName), followSymbolicLinks, attributes);
      // Each bit tested here is the mask bit that setAttributes sets for the same name: 1 Size, 2
      // Owner, 4 Group, 8 UID, 16 GID, 32 Permissions, 64 ATime, 128 MTime, 256 CTime, 8192
      // CATime, 1024 AttribBits and 16384 AllocationSize.
      if (attributes.isAttributeIncluded(1)) {
        result = result + "Size=" + CoreUtils.longToString(attributes.getSize()) + ";";
      }

      if (attributes.isAttributeIncluded(2)) {
        // Owner and Group arrive as UTF-8 bytes and are decoded to text before appending. Numeric
        // fields are formatted with CoreUtils.
        result = result + "Owner=" + SBStrUtils.utf8ToStr(attributes.getOwner()) + ";";
      }

      if (attributes.isAttributeIncluded(4)) {
        result = result + "Group=" + SBStrUtils.utf8ToStr(attributes.getGroup()) + ";";
      }

      if (attributes.isAttributeIncluded(8)) {
        result = result + "UID=" + CoreUtils.intToString(attributes.getUID()) + ";";
      }

      if (attributes.isAttributeIncluded(16)) {
        result = result + "GID=" + CoreUtils.intToString(attributes.getGID()) + ";";
      }

      if (attributes.isAttributeIncluded(32)) {
        result = result + "Permissions=" + CoreUtils.intToString(attributes.getPermissions()) + ";";
      }

      if (attributes.isAttributeIncluded(64)) {
        result = result + "ATime=" + CoreUtils.dateToString(attributes.getATime()) + ";";
      }

      if (attributes.isAttributeIncluded(128)) {
        result = result + "MTime=" + CoreUtils.dateToString(attributes.getMTime()) + ";";
      }

      if (attributes.isAttributeIncluded(256)) {
        result = result + "CTime=" + CoreUtils.dateToString(attributes.getCTime()) + ";";
      }

      if (attributes.isAttributeIncluded(8192)) {
        result = result + "CATime=" + CoreUtils.dateToString(attributes.getCATime()) + ";";
      }

      if (attributes.isAttributeIncluded(1024)) {
        result = result + "AttribBits=" + CoreUtils.intToString(attributes.getAttribBits()) + ";";
      }

      if (attributes.isAttributeIncluded(16384)) {
        result = result + "AllocationSize=" + CoreUtils.longToString(attributes.getAllocationSize()) + ";";
      }

      // This mask value is the sign bit of a 16-bit field, and the same bit is set in
      // setAttributes. Both sides must keep using that bit.
      if (attributes.isAttributeIncluded(32768)) {
        TSBSftpTextHint textHint = attributes.getTextHint();
        // TextHint is written as a digit from 0 to 3. A hint outside these four values adds
        // nothing, even though the bit is set.
        if (textHint == TSBSftpTextHint.thKnownText) {
          result = result + "TextHint=0;";
        } else if (textHint == TSBSftpTextHint.thGuessedText) {
          result = result + "TextHint=1;";
        } else if (textHint == TSBSftpTextHint.thKnownBinary) {
          result = result + "TextHint=2;";
        } else if (textHint == TSBSftpTextHint.thGuessedBinary) {
          result = result + "TextHint=3;";
        }
      }

      if (attributes.isAttributeIncluded(65536)) {
        String mimeType = attributes.getMimeType();
        result = result + "MimeType=" + (mimeType != null ? mimeType : "") + ";";
      }

      if (attributes.isAttributeIncluded(131072)) {
        result = result + "LinkCount=" + CoreUtils.intToString(attributes.getLinkCount()) + ";";
      }

      if (attributes.isAttributeIncluded(262144)) {
        String untranslatedName = attributes.getUntranslatedName();
        result = result + "UntranslatedName=" + (untranslatedName != null ? untranslatedName : "") + ";";
      }

      // Drops the final character, which is the semicolon after the last pair. Size 10 and Owner
      // root give "Size=10;Owner=root". An empty result stays empty.
      if (!SBStrUtils.stringIsEmpty(result)) {
        result = SBStrUtils.stringRemove(result, result != null ? result.length() : 0);
      }
    } catch (Throwable t) {
      failure = t;
    }

    // Cleanup of the attributes object runs first. Then a captured Exception goes through
    // throwWithMessage, and any other Throwable is rethrown unchanged.
    try {
      CoreUtils.ignore(attributes);
      if (failure != null) {
        throw failure;
      }
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }

    return result;
  }

  /**
   * Lists currentDir with mask "*", non-recursively and filtered by the two include flags. Names
   * are joined by CR LF with no trailing separator, so the entries a, b and c give a, CR LF, b, CR
   * LF, c.
   */
  public String listNames(boolean includeFiles, boolean includeDirs) {
    String result = "";
    this.ensureConnected();
    ArrayList items = new ArrayList();
    Throwable failure = null;

    try {
      try {
        this.fireIntercept(0, "SFTPClient.BeforeListDir.SFTPClient", this.client);
        this.client.listDirectory(this.currentDir, items, "*", false, includeFiles, includeDirs);

        for(int i = 0; i <= items.getCount() - 1; ++i) {
          TElSftpFileInfo item = null;
          Object fileInfoObj = items.getItem(i);
          item = fileInfoObj instanceof TElSftpFileInfo ? (TElSftpFileInfo)fileInfoObj : null;
          result = result + item.getName();
          // The separator is skipped after the last index, count minus one, which is what keeps
          // the trailing CR LF off.
          result = result + (i >= items.getCount() - 1 ? "" : "\r\n");
          // With a listener, each entry's full details are copied into listEntry. fireListEntry
          // receives only the name, so the listener reads the rest through getListEntry during the
          // call.
          if (this.listener != null) {
            this.listEntry = new SftpFileInfo(item.getName(), item.getLongName(), item.getPath(), item.getAttributes().getSize(), item.getAttributes().getFileType(), item.getAttributes().getOwner(), item.getAttributes().getCTime(), item.getAttributes().getATime(), item.getAttributes().getMTime(), item.getAttributes().getUserRead(), item.getAttributes().getUserWrite(), item.getAttributes().getUserExecute(), item.getAttributes().getGroupRead(), item.getAttributes().getGroupWrite(), item.getAttributes().getGroupExecute(), item.getAttributes().getOtherRead(), item.getAttributes().getOtherWrite(), item.getAttributes().getOtherExecute(), item.getAttributes().getDirectory());

            // The listener's throwable is held until listEntry has been reset to null, then
            // rethrown. A listener failure stops the listing at that entry.
            Throwable listenerFailure = null;

            try {
              this.listener.fireListEntry(this.listEntry.getName());
            } catch (Throwable t) {
              listenerFailure = t;
            }

            CoreUtils.ignore(this.listEntry);
            this.listEntry = null;
            if (listenerFailure != null) {
              throw listenerFailure;
            }
          }
        }
      } catch (Exception e) {
        StreamUtils.throwWithMessage(e, "Operation failed");
      }
    } catch (Throwable t) {
      failure = t;
    }

    // The cleanup call on the item list runs on success and on failure alike, before any captured
    // throwable is rethrown.
    CoreUtils.ignore(items);
    if (failure != null) {
      throw sneakyThrow(failure);
    } else {
      return result;
    }
  }

  /**
   * Guard that each remote operation calls before contacting the server. It checks only that the
   * client reports itself active.
   */
  protected void ensureConnected() {
    if (!this.client.getActive()) {
      CoreUtils.throwIntError(1048579, "The client is not connected");
    }

  }

  public void setMinVersion(int value) {
    this.minVersion = value;
  }

  /**
   * Null discards the held key. Otherwise the argument's key is set into this component's own
   * SshKey wrapper, which is created on first use, so the caller's wrapper object is not kept. The
   * key takes effect at the next connect.
   */
  public void setPrivateKey(SshKey value) {
    if (value == null) {
      if (this.privateKey != null) {
        CoreUtils.ignore(this.privateKey);
        this.privateKey = null;
      }
    } else {
      if (!(this.privateKey != null)) {
        this.privateKey = new SshKey();
      }

      this.privateKey.setKey(value.getKey());
    }

  }

  /**
   * Wraps the caller's InputStream according to tempPath and uploads it to the resolved path. The
   * wrapper is always closed before any failure is rethrown.
   */
  public void uploadStream(InputStream localStream, String remoteFileName) {
    if (localStream == null) {
      CoreUtils.throwIntError(1048577, "No local stream has been provided");
    }

    if (CoreUtils.isNullOrEmpty(remoteFileName)) {
      CoreUtils.throwIntError(1048577, "The remote filename is empty");
    }

    this.ensureConnected();
    // An empty tempPath selects the in-memory wrapper. Any other value names the directory for the
    // temporary file.
    TElStream wrappedStream = CoreUtils.isNullOrEmpty(this.tempPath) ? new TElMemoryStream(localStream) : new TElTempFileStream(this.tempPath, localStream);
    Throwable failure = null;

    try {
      try {
        this.fireIntercept(0, "SFTPClient.BeforeUploadFile.SFTPClient", this.client);
        this.client.uploadStream(wrappedStream, this.resolvePath(remoteFileName), this.suppressAuxTransferOps);
      } catch (Exception e) {
        StreamUtils.throwWithMessage(e, "Failed to upload the file");
      }
    } catch (Throwable t) {
      failure = t;
    }

    wrappedStream.close();
    CoreUtils.ignore(wrappedStream);
    if (failure != null) {
      throw sneakyThrow(failure);
    }
  }

  /**
   * Fills the three holder objects with the client's sent and received byte counters and the
   * server's close reason. The sender argument is not used, and the holders must be non-null.
   */
  protected void fillTransferStats(Object sender, TSBLong totalBytesSent, TSBLong totalBytesReceived, TSBString serverCloseReason) {
    totalBytesSent.value = this.client.getTotalBytesSent();
    totalBytesReceived.value = this.client.getTotalBytesReceived();
    serverCloseReason.value = this.client.getServerCloseReason();
  }

  /**
   * Reconfigures the client from sshSettings, proxySettings and networkSettings, then opens the
   * session. The predefined configuration is applied first and the algorithm lists after it, so
   * the lists are applied on top of that configuration.
   */
  public void connect(String address, int port) {
    if (CoreUtils.isNullOrEmpty(address)) {
      CoreUtils.throwIntError(1048577, "No address specified");
    }

    // A second connect while active is refused rather than treated as a reconnect, so disconnect
    // must come first.
    if (this.client.getActive()) {
      CoreUtils.throwIntError(1048579, "The component is already connected");
    }

    // Host key state from a previous session is dropped, so getHostKey reflects only the server of
    // this connection.
    if (this.hostKey != null) {
      CoreUtils.ignore(this.hostKey);
      this.hostKey = null;
    }

    // Emptying the storage here leaves only the current private key, which is added below, in the
    // storage.
    this.keyStorage.clear();
    this.client.configure(this.sshSettings.getPredefinedConfiguration());
    this.applyPublicKeyAlgorithms(this.sshSettings.getPublicKeyAlgorithms());
    this.applyKexAlgorithms(this.sshSettings.getKexAlgorithms());
    this.applyEncryptionAlgorithms(this.sshSettings.getCipherAlgorithms());
    this.applyMacAlgorithms(this.sshSettings.getMacAlgorithms());
    this.applyCompressionAlgorithms(this.sshSettings.getCompressionAlgorithms());
    this.client.setAutoAdjustCiphers(this.sshSettings.isAutoAdjustCiphers());
    this.client.setCompressionLevel(this.sshSettings.getCompressionLevel());
    this.client.setForceCompression(this.sshSettings.isForceCompression());
    this.client.setDefaultWindowSize(this.sshSettings.getDefaultWindowSize());
    this.client.setMinWindowSize(this.sshSettings.getMinWindowSize());
    this.client.setMaxSSHPacketSize(this.sshSettings.getMaxSSHPacketSize());
    this.client.setObfuscateHandshake(this.sshSettings.isObfuscateHandshake());
    this.client.setObfuscationPassword(this.sshSettings.getObfuscationPassword());
    // An empty software name falls back to a built-in identifier.
    this.client.setSoftwareName((this.sshSettings.getSoftwareName() != null ? this.sshSettings.getSoftwareName().length() : 0) > 0 ? this.sshSettings.getSoftwareName() : "ObnoRix");
    this.client.setRequestPasswordChange(this.sshSettings.isRequestPasswordChange());
    this.client.setAddress(address);
    // Port 0 means the default SSH port, 22.
    this.client.setPort(port == 0 ? 22 : port);
    // Authentication flag value 2 is set only when a private key is available and is cleared
    // otherwise. -3 has every bit set except the one with value 2, so types 7 become 5 without a
    // key, and 5 becomes 7 with one.
    if (this.privateKey != null) {
      this.keyStorage.add(this.privateKey.getKey());
      this.client.setAuthenticationTypes(this.client.getAuthenticationTypes() | 2);
    } else {
      this.client.setAuthenticationTypes(this.client.getAuthenticationTypes() & -3);
    }

    // The proxy kind is read from the proxyType field of proxySettings. Values 1 and 2 select SOCKS,
    // with 2 choosing the other SOCKS version. Value 3 selects a web tunnel, and value 4 is
    // refused.
    switch (this.proxySettings.getProxyTypeCode()) {
      case 1:
      case 2:
        this.client.setUseSocks(this.proxySettings.isUseProxy());
        this.client.setSocksUserCode(this.proxySettings.getUsername());
        this.client.setSocksPassword(this.proxySettings.getPassword());
        this.client.setSocksServer(this.proxySettings.getServer());
        this.client.setSocksPort(this.proxySettings.getPort());
        // SOCKS authentication mode 1 is used when a username is given, and 0 when it is empty.
        if (!CoreUtils.isNullOrEmpty(this.proxySettings.getUsername())) {
          this.client.setSocksAuthentication(1);
        } else {
          this.client.setSocksAuthentication(0);
        }

        this.client.setSocksUseIPv6(this.proxySettings.isUseIPv6());
        if (this.proxySettings.getProxyTypeCode() == 2) {
          this.client.setSocksVersion(1);
        } else {
          this.client.setSocksVersion(0);
        }
        break;
      case 3:
        this.client.setWebTunnelUserId(this.proxySettings.getUsername());
        this.client.setWebTunnelPassword(this.proxySettings.getPassword());
        this.client.setWebTunnelAddress(this.proxySettings.getServer());
        this.client.setWebTunnelPort(this.proxySettings.getPort());
        // Request headers are copied as text. The response headers and body are read back after
        // the connection attempt, below.
        this.client.getWebTunnelRequestHeaders().setText(this.proxySettings.getRequestHeaders());
        this.client.setWebTunnelAuthentication(this.proxySettings.getAuthType());
        break;
      case 4:
        CoreUtils.throwIntError(1048578, "Cannot use the HTTP proxy server");
        break;
      // Only this branch clears both the SOCKS and the web-tunnel settings, so values from an
      // earlier connect do not linger when no proxy type is selected.
      default:
        this.client.setUseSocks(false);
        this.client.setSocksUserCode("");
        this.client.setSocksPassword("");
        this.client.setSocksServer("");
        this.client.setSocksPort(0);
        this.client.setSocksAuthentication(0);
        this.client.setSocksUseIPv6(false);
        this.client.setWebTunnelUserId("");
        this.client.setWebTunnelPassword("");
        this.client.setWebTunnelAddress("");
        this.client.setWebTunnelPort(0);
        this.client.getWebTunnelRequestHeaders().setText("");
        this.client.getWebTunnelResponseHeaders().setText("");
        this.client.setWebTunnelAuthentication(0);
    }

    // Network options are applied on every connect. IncomingSpeedLimit and OutgoingSpeedLimit set
    // through applySetting before connecting are therefore replaced by the networkSettings values
    // here.
    this.client.setLocalAddress(this.networkSettings.getLocalAddress());
    this.client.setLocalPort(this.networkSettings.getLocalPort());
    this.client.setSocketTimeout(this.networkSettings.getTimeout());
    this.client.setIncomingSpeedLimit(this.networkSettings.getIncomingSpeedLimit());
    this.client.setOutgoingSpeedLimit(this.networkSettings.getOutgoingSpeedLimit());
    this.client.setUseIPv6(this.networkSettings.isUseIPv6());
    // The DNS port is narrowed to a short. networkSettings then loads its server list into the
    // client's DNS server list.
    this.client.getDNS().setPort((short)this.networkSettings.getDNSPort());
    this.networkSettings.loadDNSServers(this.client.getDNS().getServers());
    this.client.getDNS().setQueryTimeout(this.networkSettings.getDNSQueryTimeout());
    this.client.getDNS().setTotalTimeout(this.networkSettings.getDNSTotalTimeout());
    // DNS mode 1 disables the resolver, 2 enables it without security, and 3 enables it with
    // security. Any other mode leaves the resolver settings as they were. The allowed-status bytes
    // are passed through as given.
    switch (this.networkSettings.getDNSMode()) {
      case 1:
        this.client.getDNS().setEnabled(false);
        break;
      case 2:
        this.client.getDNS().setEnabled(true);
        this.client.getDNS().setAllowStatuses((byte)11);
        this.client.getDNS().setUseSecurity(false);
        break;
      case 3:
        this.client.getDNS().setEnabled(true);
        this.client.getDNS().setAllowStatuses((byte)8);
        this.client.getDNS().setUseSecurity(true);
        break;
      default:
        break;
    }

    // The version mask is recomputed from minVersion and maxVersion on each connect, so
    // setMinVersion and setMaxVersion take effect only at the next connect.
    this.client.setVersions(SftpFileTypeMapper.computeAccessMask(this.minVersion, this.maxVersion));
    Throwable failure = null;

    try {
      try {
        this.fireIntercept(0, "SFTPClient.BeforeOpenConnection.SFTPClient", this.client);
        this.client.open();

        // A server that cannot resolve "." does not fail the connection. currentDir becomes ".",
        // and resolvePath then turns "a" into "./a".
        try {
          this.currentDir = this.client.requestAbsolutePath(".");
        } catch (Throwable e) {
          this.currentDir = ".";
        }
      } catch (Exception e) {
        StreamUtils.throwWithMessage(e, "Connection failed");
      }
    } catch (Throwable t) {
      failure = t;
    }

    // Web-tunnel response headers and body are copied into proxySettings before any failure is
    // rethrown, so they are available even when open failed.
    if (this.proxySettings.getProxyTypeCode() == 3) {
      this.proxySettings.setResponseHeaders(this.client.getWebTunnelResponseHeaders().getText());
      this.proxySettings.setResponseBody(this.client.getWebTunnelResponseBody());
    }

    if (failure != null) {
      throw sneakyThrow(failure);
    }
  }

  /**
   * Mirror of uploadStream. The caller's OutputStream is wrapped according to tempPath, the
   * resolved remote file is downloaded into the wrapper, and the wrapper is closed whether or not
   * the download failed.
   */
  public void downloadToStream(String remoteFileName, OutputStream localStream) {
    if (localStream == null) {
      CoreUtils.throwIntError(1048577, "No local stream has been provided");
    }

    if (CoreUtils.isNullOrEmpty(remoteFileName)) {
      CoreUtils.throwIntError(1048577, "The remote filename is empty");
    }

    this.ensureConnected();
    TElStream wrappedStream = CoreUtils.isNullOrEmpty(this.tempPath) ? new TElMemoryStream(null, localStream) : new TElTempFileStream(this.tempPath, localStream);
    Throwable failure = null;

    try {
      try {
        this.fireIntercept(0, "SFTPClient.BeforeDownloadStream.SFTPClient", this.client);
        this.client.downloadStream(this.resolvePath(remoteFileName), wrappedStream, this.suppressAuxTransferOps);
      } catch (Exception e) {
        StreamUtils.throwWithMessage(e, "Failed to download the file");
      }
    } catch (Throwable t) {
      failure = t;
    }

    wrappedStream.close();
    CoreUtils.ignore(wrappedStream);
    if (failure != null) {
      throw sneakyThrow(failure);
    }
  }

  /**
   * Matches the setting name case-insensitively against each known name and parses the value with
   * ValueConverter. Some values are stored in fields for later calls, others are set on the client
   * at once. Unknown names go to the base class.
   */
  @Override
  protected void applySetting(String configurationName, String configurationValue) {
    if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "ErrorOrigin")) {
      this.errorOrigin = ValueConverter.INSTANCE.validateInt(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "ErrorSeverity")) {
      this.errorSeverity = ValueConverter.INSTANCE.validateInt(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "Mode")) {
      this.setTransferModeCode(ValueConverter.INSTANCE.validateInt(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "CopyMode")) {
      this.setCopyModeCode(ValueConverter.INSTANCE.validateInt(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "CaseSensitive")) {
      this.caseSensitive = ValueConverter.INSTANCE.validateBoolean(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "CaseConversion")) {
      this.setCaseConversionCode(ValueConverter.INSTANCE.validateInt(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "Recursive")) {
      this.recursive = ValueConverter.INSTANCE.validateBoolean(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "RedirectStdErr")) {
      this.redirectStdErr = ValueConverter.INSTANCE.validateBoolean(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "StdErrData")) {
      this.stdErrData = ValueConverter.INSTANCE.validateBytes(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "NewLineConvention")) {
      this.client.setNewLineConvention(ValueConverter.INSTANCE.validateBytes(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "LocalNewLineConvention")) {
      this.client.setLocalNewLineConvention(ValueConverter.INSTANCE.validateBytes(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "ASCIIMode")) {
      this.client.setASCIIMode(ValueConverter.INSTANCE.validateBoolean(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "SFTPBufferSize")) {
      this.client.setSftpBufferSize(ValueConverter.INSTANCE.validateInt(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "UseUTF8OnV3")) {
      this.client.setUseUTF8OnV3(ValueConverter.INSTANCE.validateBoolean(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "LocalCharset")) {
      // LocalCharset is rejected in both directions through throwMissingProperty.
      CoreUtils.throwMissingProperty();
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "RemoteCharset")) {
      this.client.setRemoteCharset(ValueConverter.INSTANCE.asText(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "IncomingSpeedLimit")) {
      this.client.setIncomingSpeedLimit(ValueConverter.INSTANCE.validateInt(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "OutgoingSpeedLimit")) {
      this.client.setOutgoingSpeedLimit(ValueConverter.INSTANCE.validateInt(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "KeepAlivePeriod")) {
      this.client.setKeepAlivePeriod(ValueConverter.INSTANCE.validateInt(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "AdjustFileTimes")) {
      this.client.setAdjustFileTimes(ValueConverter.INSTANCE.validateBoolean(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "PreserveExistingFileTimes")) {
      this.client.setPreserveExistingFileTimes(ValueConverter.INSTANCE.validateBoolean(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "UseTruncateFlagOnUpload")) {
      this.client.setUseTruncateFlagOnUpload(ValueConverter.INSTANCE.validateBoolean(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "TreatZeroSizeAsUndefined")) {
      this.client.setTreatZeroSizeAsUndefined(ValueConverter.INSTANCE.validateBoolean(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "SFTPServerExecutableLocations")) {
      this.client.getSFTPServerExecutableLocations().setText(ValueConverter.INSTANCE.asText(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "CommandTimeout")) {
      this.client.setCommandTimeout(ValueConverter.INSTANCE.validateInt(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "TempPath")) {
      // TempPath affects only uploadStream and downloadToStream, which read it when they build
      // their wrappers.
      this.tempPath = ValueConverter.INSTANCE.asText(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "DisablePacketFragmentation")) {
      // This setting and DefOutboundBlockSize write static fields of SBSftp. They are process-wide
      // values shared by all instances, not per-instance state.
      SBSftp.G_DisablePacketFragmentation = ValueConverter.INSTANCE.validateBoolean(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "DefOutboundBlockSize")) {
      SBSftp.G_DefOutboundBlockSize = ValueConverter.INSTANCE.validateInt(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "EarlyIdString")) {
      this.client.setEarlyIdString(ValueConverter.INSTANCE.validateBoolean(configurationValue));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "SuppressAuxTransferOps")) {
      this.suppressAuxTransferOps = ValueConverter.INSTANCE.validateBoolean(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "HashAlgorithm")) {
      this.hashAlgorithm = ValueConverter.INSTANCE.asText(configurationValue);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "DefaultTransferBlock")) {
      this.client.setDefaultTransferBlock(ValueConverter.INSTANCE.validateInt(configurationValue));
    } else {
      // Names with no branch here fall through to the base class, including the query names that
      // readSetting answers, such as FileHash.
      super.applySetting(configurationName, configurationValue);
    }

  }

  /**
   * Both paths are resolved against currentDir. hardLink chooses between the client's hard-link
   * and symbolic-link requests.
   */
  public void createLink(String linkPath, String targetPath, boolean hardLink) {
    if (SBStrUtils.stringIsEmpty(linkPath)) {
      CoreUtils.throwIntError(1048577, "The link path is empty");
    }

    if (SBStrUtils.stringIsEmpty(targetPath)) {
      CoreUtils.throwIntError(1048577, "The target path is empty");
    }

    this.ensureConnected();

    try {
      this.fireIntercept(0, "SFTPClient.BeforeCreateLink.SFTPClient", this.client);
      if (hardLink) {
        this.client.createHardLink(this.resolvePath(linkPath), this.resolvePath(targetPath));
      } else {
        this.client.createSymLink(this.resolvePath(linkPath), this.resolvePath(targetPath));
      }
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

  }

  /**
   * Removes files under the resolved path that match mask. The recursive parameter shadows the
   * field of the same name, so the Recursive setting has no effect here.
   */
  public void deleteFiles(String sourcePath, String mask, boolean recursive, boolean includeDirectories) {
    if (CoreUtils.isNullOrEmpty(sourcePath)) {
      CoreUtils.throwIntError(1048577, "The remote path is empty");
    }

    this.ensureConnected();

    try {
      this.fireIntercept(0, "SFTPClient.BeforeDeleteFiles.SFTPClient", this.client);
      this.client.removeFiles(this.resolvePath(sourcePath), mask, recursive, includeDirectories);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

  }

  /**
   * Splits a path into searchDir and searchPattern for directory transfers. With a * or ? found,
   * or with isDir true, the text after the last sep becomes the pattern and the text before it the
   * directory. Otherwise the whole path is the directory and the pattern is "*", so "/logs" with
   * no wildcard and isDir false gives "/logs" and "*".
   */
  protected void splitSearchPattern(String sourcePath, boolean isDir, char sep) {
    if (SBStrUtils.stringIndexOf(sourcePath, '*') >= 1 || SBStrUtils.stringIndexOf(sourcePath, '?') >= 1 || isDir) {
      int p = SBStrUtils.stringLastIndexOf(sourcePath, sep);
      if (p >= 1) {
        this.searchDir = SBStrUtils.stringSubstring(sourcePath, 1, p);
        // When stringLastIndexOf gives a value below 1, searchDir is emptied and the whole text
        // stays as the pattern. The reassigned parameter reaches callers only through
        // searchPattern.
        sourcePath = SBStrUtils.stringSubstring(sourcePath, p + 1);
      } else {
        this.searchDir = "";
      }
    } else {
      this.searchDir = sourcePath;
      sourcePath = "*";
    }

    this.searchPattern = sourcePath;
  }

  public void setAutoAdjustTransferBlock(boolean value) {
    this.client.setAutoAdjustTransferBlock(value);
  }

  /**
   * Unlike uploadStream, the bytes are always wrapped in memory by StreamUtils.toMemoryStream,
   * whatever tempPath holds. Only the cleanup call runs before a failure is rethrown.
   */
  public void uploadBytes(byte[] localArray, String remoteFileName) {
    if (CoreUtils.isNullOrEmpty(remoteFileName)) {
      CoreUtils.throwIntError(1048577, "The remote filename is empty");
    }

    this.ensureConnected();
    TElStream arrayStream = StreamUtils.toMemoryStream(localArray);
    Throwable failure = null;

    try {
      try {
        this.fireIntercept(0, "SFTPClient.BeforeUploadFile.SFTPClient", this.client);
        this.client.uploadStream(arrayStream, this.resolvePath(remoteFileName), this.suppressAuxTransferOps);
      } catch (Exception e) {
        StreamUtils.throwWithMessage(e, "Failed to upload the file");
      }
    } catch (Throwable t) {
      failure = t;
    }

    CoreUtils.ignore(arrayStream);
    if (failure != null) {
      throw sneakyThrow(failure);
    }
  }

  /**
   * Sends a named protocol extension request with argument bytes that are already serialized, and
   * returns the whole reply body read from an in-memory stream. The caller handles both encodings.
   */
  public byte[] runExtensionCommand(String commandName, byte[] serializedArguments) {
    byte[] stream = null;
    this.ensureConnected();
    TElMemoryStream resultStream;

    try {
      this.fireIntercept(0, "SFTPClient.BeforeRenameFile.SFTPClient", this.client);
      resultStream = new TElMemoryStream();
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
      return null;
    }

    Throwable failure = null;

    // The read of all bytes sits in the same try as the request, so a failure in either one
    // reaches the cleanup block before it is rethrown.
    try {
      this.client.extensionCmd(commandName, serializedArguments, resultStream);
      stream = SBStreams.streamReadAll(resultStream);
    } catch (Throwable t) {
      failure = t;
    }

    try {
      CoreUtils.ignore(resultStream);
      if (failure != null) {
        throw failure;
      }
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }

    return stream;
  }

  public String getUsername() {
    return this.client.getUsername();
  }

  /**
   * Reverse of applySetting for the stored values. It adds five read-only queries chosen by prefix
   * (FileHash, AvailableSpace, StatVFS, HomeDir, TempFolder), which contact the server on every
   * read and receive the whole setting name.
   */
  @Override
  protected String readSetting(String configurationName) {
    String result = "";
    if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "ErrorOrigin")) {
      result = ValueConverter.INSTANCE.formatLong(this.errorOrigin);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "ErrorSeverity")) {
      result = ValueConverter.INSTANCE.formatLong(this.errorSeverity);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "Mode")) {
      result = ValueConverter.INSTANCE.formatLong(this.getTransferModeCode());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "CopyMode")) {
      result = ValueConverter.INSTANCE.formatLong(this.getCopyModeCode());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "CaseSensitive")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.caseSensitive);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "CaseConversion")) {
      result = ValueConverter.INSTANCE.formatLong(this.getCaseConversionCode());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "Recursive")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.recursive);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "RedirectStdErr")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.redirectStdErr);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "StdErrData")) {
      result = ValueConverter.INSTANCE.formatBytes(this.stdErrData);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "NewLineConvention")) {
      result = ValueConverter.INSTANCE.formatBytes(this.client.getNewLineConvention());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "LocalNewLineConvention")) {
      result = ValueConverter.INSTANCE.formatBytes(this.client.getLocalNewLineConvention());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "ASCIIMode")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.client.getASCIIMode());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "SFTPBufferSize")) {
      result = ValueConverter.INSTANCE.formatLong(this.client.getSftpBufferSize());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "UseUTF8OnV3")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.client.getUseUTF8OnV3());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "LocalCharset")) {
      CoreUtils.throwMissingProperty();
      return null;
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "RemoteCharset")) {
      result = ValueConverter.INSTANCE.asIs(this.client.getRemoteCharset());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "IncomingSpeedLimit")) {
      result = ValueConverter.INSTANCE.formatLong(this.client.getIncomingSpeedLimit());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "OutgoingSpeedLimit")) {
      result = ValueConverter.INSTANCE.formatLong(this.client.getOutgoingSpeedLimit());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "KeepAlivePeriod")) {
      result = ValueConverter.INSTANCE.formatLong(this.client.getKeepAlivePeriod());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "AdjustFileTimes")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.client.getAdjustFileTimes());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "PreserveExistingFileTimes")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.client.getPreserveExistingFileTimes());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "UseTruncateFlagOnUpload")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.client.getUseTruncateFlagOnUpload());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "TreatZeroSizeAsUndefined")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.client.getTreatZeroSizeAsUndefined());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "SFTPServerExecutableLocations")) {
      result = ValueConverter.INSTANCE.asIs(this.client.getSFTPServerExecutableLocations().getText());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "CommandTimeout")) {
      result = ValueConverter.INSTANCE.formatLong(this.client.getCommandTimeout());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "TempPath")) {
      result = ValueConverter.INSTANCE.asIs(this.tempPath);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "DisablePacketFragmentation")) {
      result = ValueConverter.INSTANCE.formatBoolean(SBSftp.G_DisablePacketFragmentation);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "DefOutboundBlockSize")) {
      result = ValueConverter.INSTANCE.formatLong(SBSftp.G_DefOutboundBlockSize);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "EarlyIdString")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.client.getEarlyIdString());
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "SuppressAuxTransferOps")) {
      result = ValueConverter.INSTANCE.formatBoolean(this.suppressAuxTransferOps);
    } else if (SBStrUtils.stringStartsWith(configurationName, "FileHash")) {
      result = ValueConverter.INSTANCE.asIs(this.getFileHash(configurationName));
    } else if (SBStrUtils.stringStartsWith(configurationName, "AvailableSpace")) {
      result = ValueConverter.INSTANCE.asIs(this.getAvailableSpace(configurationName));
    } else if (SBStrUtils.stringStartsWith(configurationName, "StatVFS")) {
      result = ValueConverter.INSTANCE.asIs(this.getStatVFS(configurationName));
    } else if (SBStrUtils.stringStartsWith(configurationName, "HomeDir")) {
      result = ValueConverter.INSTANCE.asIs(this.getHomeDirectory(configurationName));
    } else if (SBStrUtils.stringStartsWith(configurationName, "TempFolder")) {
      result = ValueConverter.INSTANCE.asIs(this.getTempFolder(configurationName));
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "HashAlgorithm")) {
      result = ValueConverter.INSTANCE.asIs(this.hashAlgorithm);
    } else if (CoreUtils.equalsIgnoreCaseNullable(configurationName, "DefaultTransferBlock")) {
      result = ValueConverter.INSTANCE.formatLong(this.client.getDefaultTransferBlock());
    } else {
      result = super.readSetting(configurationName);
    }

    return result;
  }

  public void setMaxVersion(int value) {
    this.maxVersion = value;
  }

  /**
   * Package-level entry point that forwards to fillTransferStats unchanged.
   */
  void forwardTransferStats(Object sender, TSBLong totalBytesSent, TSBLong totalBytesReceived, TSBString serverCloseReason) {
    this.fillTransferStats(sender, totalBytesSent, totalBytesReceived, serverCloseReason);
  }

  /**
   * Only the remote name is resolved against currentDir. The local name is passed to the client as
   * given.
   */
  public void uploadFile(String localFileName, String remoteFileName) {
    if (CoreUtils.isNullOrEmpty(localFileName)) {
      CoreUtils.throwIntError(1048577, "Local filename is empty");
    }

    if (CoreUtils.isNullOrEmpty(remoteFileName)) {
      CoreUtils.throwIntError(1048577, "The remote filename is empty");
    }

    this.ensureConnected();

    try {
      this.fireIntercept(0, "SFTPClient.BeforeUploadFile.SFTPClient", this.client);
      this.client.uploadFile(localFileName, this.resolvePath(remoteFileName), this.suppressAuxTransferOps);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to upload the file");
    }

  }

  public void setForceCompression(boolean value) {
    this.client.setForceCompression(value);
  }

  public String getPassword() {
    return this.client.getPassword();
  }

  public void setPipelineLength(int value) {
    this.client.setPipelineLength(value);
  }

  /**
   * Splits the local source on backslash, using SBUtils.fileExists(sourceDirectory) as the split
   * flag. It then uploads matching files to the resolved remote directory with the mode, copy,
   * case and recursion values held in fields.
   */
  public void uploadDirectory(String sourceDirectory, String targetDirectory) {
    if (CoreUtils.isNullOrEmpty(sourceDirectory)) {
      CoreUtils.throwIntError(1048577, "Local path is empty");
    }

    if (CoreUtils.isNullOrEmpty(targetDirectory)) {
      CoreUtils.throwIntError(1048577, "The remote directory is empty");
    }

    this.ensureConnected();
    this.splitSearchPattern(sourceDirectory, SBUtils.fileExists(sourceDirectory), '\\');

    try {
      this.fireIntercept(0, "SFTPClient.BeforeUploadFiles.SFTPClient", this.client);
      this.client.uploadFiles(this.searchDir, this.searchPattern, this.resolvePath(targetDirectory), this.transferMode, this.copyMode, this.caseSensitive, this.caseConversion, this.recursive);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to upload the files");
    }

  }

  public void setUseUTF8(boolean value) {
    this.client.setUseUTF8(value);
  }

  /**
   * Returns the component's own wrapper. tsshPrivateKeyNeededEventCallback may also set the key
   * held in it.
   */
  public SshKey getPrivateKey() {
    return this.privateKey;
  }

  public void setUploadBlockSize(int value) {
    this.client.setUploadBlockSize(value);
  }

  /**
   * Applies a comma- or semicolon-separated list to the client's public key algorithm table,
   * indices 0 to 40. A leading '-' disables the named entry, while '+' or no sign enables it, and
   * the word all applies the sign to every index. Enabled matches get priorities counting down
   * from 10000 in list order, so "x,-y,z" gives x 10000, disables y and gives z 9999.
   */
  protected void applyPublicKeyAlgorithms(String value) {
    String s = SBStrUtils.stringReplace(value, ",", ";");
    String[] restrictions = SBStrUtils.stringSplit(s, ';', true);
    int prio = 10000;
    boolean addVal = false;
    String currItem = "";

    int setTo;
    for(setTo = 0; setTo <= (restrictions != null ? restrictions.length : 0) - 1; ++setTo) {
      currItem = restrictions[setTo];
      // The sign is read from the first character and then removed with stringRemove before the
      // name lookup.
      addVal = !(currItem.charAt(CoreUtils.baseIndex()) == '-');
      if (currItem.charAt(CoreUtils.baseIndex()) == '-' || currItem.charAt(CoreUtils.baseIndex()) == '+') {
        currItem = SBStrUtils.stringRemove(currItem, 1, 1);
      }

      // all is compared with equals, exactly. After toggling every index, it also goes through the
      // name lookup below.
      if (currItem != null && currItem.equals("all")) {
        int t = 0;

        do {
          this.client.setPublicKeyAlgorithm((short)t, addVal);
          ++t;
        } while(t != 41);
      }

      int i = 0;

      // Linear search of the name table. A name that matches no entry is silently ignored, and
      // only enabled matches use up a priority step, so disabled and unknown items leave the
      // countdown where it was.
      do {
        if (!SBStrUtils.stringEquals(currItem, SBSSHConstants.SSH2PublicStrings[i], true)) {
          ++i;
          if (i != 41) {
            continue;
          }
          break;
        }

        this.client.setPublicKeyAlgorithm((short)i, addVal);
        if (addVal) {
          this.client.setPublicKeyAlgorithmPriority((short)i, prio);
          --prio;
          break;
        }
        break;
      } while(true);
    }

  }

  /**
   * Only the remote name is resolved against currentDir. The local file name is used as given.
   */
  public void downloadFile(String remoteFileName, String localFileName) {
    if (CoreUtils.isNullOrEmpty(remoteFileName)) {
      CoreUtils.throwIntError(1048577, "The remote filename is empty");
    }

    if (CoreUtils.isNullOrEmpty(localFileName)) {
      CoreUtils.throwIntError(1048577, "Local filename is empty");
    }

    this.ensureConnected();

    try {
      this.fireIntercept(0, "SFTPClient.BeforeDownloadFile.SFTPClient", this.client);
      this.client.downloadFile(this.resolvePath(remoteFileName), localFileName, this.suppressAuxTransferOps);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to download the file");
    }

  }

  /**
   * Null until a server key has been validated during the current connect, because connect clears
   * it first.
   */
  public SshKey getHostKey() {
    return this.hostKey;
  }

  public void setDownloadBlockSize(int value) {
    this.client.setDownloadBlockSize(value);
  }

  /**
   * Same parsing and priority rules as applyPublicKeyAlgorithms, applied to the key exchange
   * table, indices 0 to 28.
   */
  protected void applyKexAlgorithms(String value) {
    String s = SBStrUtils.stringReplace(value, ",", ";");
    String[] restrictions = SBStrUtils.stringSplit(s, ';', true);
    int prio = 10000;
    boolean addVal = false;
    String currItem = "";

    int setTo;
    for(setTo = 0; setTo <= (restrictions != null ? restrictions.length : 0) - 1; ++setTo) {
      currItem = restrictions[setTo];
      addVal = !(currItem.charAt(CoreUtils.baseIndex()) == '-');
      if (currItem.charAt(CoreUtils.baseIndex()) == '-' || currItem.charAt(CoreUtils.baseIndex()) == '+') {
        currItem = SBStrUtils.stringRemove(currItem, 1, 1);
      }

      if (currItem != null && currItem.equals("all")) {
        int t = 0;

        do {
          this.client.setKexAlgorithm((short)t, addVal);
          ++t;
        } while(t != 29);
      }

      int i = 0;

      do {
        if (!SBStrUtils.stringEquals(currItem, SBSSHConstants.SSH2KexStrings[i], true)) {
          ++i;
          if (i != 29) {
            continue;
          }
          break;
        }

        this.client.setKexAlgorithm((short)i, addVal);
        if (addVal) {
          this.client.setKexAlgorithmPriority((short)i, prio);
          --prio;
          break;
        }
        break;
      } while(true);
    }

  }

  /**
   * Resolves the remote source, tests it with isDirectory, and splits it on '/'. Matching files
   * are then downloaded into the local target with the transfer values held in fields. The local
   * target is checked before the remote source, so an empty target is reported first.
   */
  public void downloadDirectory(String sourceDirectory, String targetDirectory) {
    if (CoreUtils.isNullOrEmpty(targetDirectory)) {
      CoreUtils.throwIntError(1048577, "Local directory name is empty");
    }

    if (CoreUtils.isNullOrEmpty(sourceDirectory)) {
      CoreUtils.throwIntError(1048577, "The remote path is empty");
    }

    this.ensureConnected();
    // Both resolvePath calls use the same input, so the split sees the same path that isDirectory
    // examined.
    this.splitSearchPattern(this.resolvePath(sourceDirectory), this.isDirectory(this.resolvePath(sourceDirectory)), '/');

    try {
      this.fireIntercept(0, "SFTPClient.BeforeDownloadFiles.SFTPClient", this.client);
      this.client.downloadFiles(this.searchDir, this.searchPattern, targetDirectory, this.transferMode, this.copyMode, this.caseSensitive, this.caseConversion, this.recursive);
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Failed to download the files");
    }

  }

  /**
   * Returns the live object that connect reads. Changes made through it apply at the next connect,
   * as do changes made through getNetworkSettings and getSshSettings.
   */
  public AuthSettings getProxySettings() {
    return this.proxySettings;
  }

  public void setAuthAttempts(int value) {
    this.client.setAuthAttempts(value);
  }

  /**
   * Same parsing and priority rules as applyPublicKeyAlgorithms, applied to the cipher table,
   * indices 0 to 36.
   */
  protected void applyEncryptionAlgorithms(String value) {
    String s = SBStrUtils.stringReplace(value, ",", ";");
    String[] restrictions = SBStrUtils.stringSplit(s, ';', true);
    int prio = 10000;
    boolean addVal = false;
    String currItem = "";

    int setTo;
    for(setTo = 0; setTo <= (restrictions != null ? restrictions.length : 0) - 1; ++setTo) {
      currItem = restrictions[setTo];
      addVal = !(currItem.charAt(CoreUtils.baseIndex()) == '-');
      if (currItem.charAt(CoreUtils.baseIndex()) == '-' || currItem.charAt(CoreUtils.baseIndex()) == '+') {
        currItem = SBStrUtils.stringRemove(currItem, 1, 1);
      }

      if (currItem != null && currItem.equals("all")) {
        int t = 0;

        do {
          this.client.setEncryptionAlgorithm((short)t, addVal);
          ++t;
        } while(t != 37);
      }

      int i = 0;

      do {
        if (!SBStrUtils.stringEquals(currItem, SBSSHConstants.SSH2CipherStrings[i], true)) {
          ++i;
          if (i != 37) {
            continue;
          }
          break;
        }

        this.client.setEncryptionAlgorithm((short)i, addVal);
        if (addVal) {
          this.client.setEncryptionAlgorithmPriority((short)i, prio);
          --prio;
          break;
        }
        break;
      } while(true);
    }

  }

  /**
   * Both paths resolve against currentDir. With currentDir "/d", renaming "a" to "sub/b" moves
   * "/d/a" to "/d/sub/b".
   */
  public void renameFile(String oldPath, String newPath) {
    if (SBStrUtils.stringIsEmpty(oldPath)) {
      CoreUtils.throwIntError(1048577, "The source filename is empty");
    }

    if (SBStrUtils.stringIsEmpty(newPath)) {
      CoreUtils.throwIntError(1048577, "The destination filename is not set");
    }

    this.ensureConnected();

    try {
      this.fireIntercept(0, "SFTPClient.BeforeRenameFile.SFTPClient", this.client);
      this.client.renameFile(this.resolvePath(oldPath), this.resolvePath(newPath));
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

  }

  public ConnectionOptions getNetworkSettings() {
    return this.networkSettings;
  }

  /**
   * Codes 0 to 6 map in order to overwrite, skip, append to end, resume, overwrite if the size
   * differs, save with a new name, and rename the existing target. Any other code throws and
   * leaves the current mode unchanged.
   */
  public void setTransferModeCode(int value) {
    switch (value) {
      case 0:
        this.transferMode = TSBFileTransferMode.ftmOverwrite;
        break;
      case 1:
        this.transferMode = TSBFileTransferMode.ftmSkip;
        break;
      case 2:
        this.transferMode = TSBFileTransferMode.ftmAppendToEnd;
        break;
      case 3:
        this.transferMode = TSBFileTransferMode.ftmResume;
        break;
      case 4:
        this.transferMode = TSBFileTransferMode.ftmOverwriteIfDiffSize;
        break;
      case 5:
        this.transferMode = TSBFileTransferMode.ftmSaveWithNewName;
        break;
      case 6:
        this.transferMode = TSBFileTransferMode.ftmRenameExistingTarget;
        break;
      default:
        CoreUtils.throwIntError(1048577, "Unsupported transfer mode");
    }

  }

  /**
   * Same parsing and priority rules as applyPublicKeyAlgorithms, applied to the MAC table, indices
   * 0 to 20.
   */
  protected void applyMacAlgorithms(String value) {
    String s = SBStrUtils.stringReplace(value, ",", ";");
    String[] restrictions = SBStrUtils.stringSplit(s, ';', true);
    int prio = 10000;
    boolean addVal = false;
    String currItem = "";

    int setTo;
    for(setTo = 0; setTo <= (restrictions != null ? restrictions.length : 0) - 1; ++setTo) {
      currItem = restrictions[setTo];
      addVal = !(currItem.charAt(CoreUtils.baseIndex()) == '-');
      if (currItem.charAt(CoreUtils.baseIndex()) == '-' || currItem.charAt(CoreUtils.baseIndex()) == '+') {
        currItem = SBStrUtils.stringRemove(currItem, 1, 1);
      }

      if (currItem != null && currItem.equals("all")) {
        int t = 0;

        do {
          this.client.setMACAlgorithm((short)t, addVal);
          ++t;
        } while(t != 21);
      }

      int i = 0;

      do {
        if (!SBStrUtils.stringEquals(currItem, SBSSHConstants.SSH2MacStrings[i], true)) {
          ++i;
          if (i != 21) {
            continue;
          }
          break;
        }

        this.client.setMACAlgorithm((short)i, addVal);
        if (addVal) {
          this.client.setMACAlgorithmPriority((short)i, prio);
          --prio;
          break;
        }
        break;
      } while(true);
    }

  }

  /**
   * Parses semicolon-separated Name=Value pairs into an attribute object and builds the mask of
   * included attributes, then sends them for the resolved path. A token without '=' is a name with
   * an empty value. For "Size=100;MTime=now" the mask is 1 | 128 = 129, and 129 | 512 = 641 is
   * sent.
   */
  public void setAttributes(String fileName, String attributes) {
    if (SBStrUtils.stringIsEmpty(fileName)) {
      CoreUtils.throwIntError(1048577, "The remote path is empty");
    }

    this.ensureConnected();
    // Parsing starts only after the connection check, so a bad list on a disconnected client
    // reports the connection error instead.
    String[] attributePairs = SBStrUtils.stringSplit(attributes, ';', true);
    TElSftpFileAttributes fileAttributes = new TElSftpFileAttributes();
    Throwable failure = null;

    try {
      int attrMask = 0;

      for(int i = 0; i <= (attributePairs != null ? attributePairs.length : 0) - 1; ++i) {
        String[] attrsString = CoreUtils.singletonStringArray("");
        String[] valString = CoreUtils.singletonStringArray("");
        if (!SBStrUtils.stringSplitPV(attributePairs[i], attrsString, valString, '=')) {
          attrsString[0] = attributePairs[i];
          valString[0] = "";
        }

        if (SBStrUtils.stringEquals(attrsString[0], "Size", true)) {
          // A numeric parse failure is replaced by an error that names the attribute. The outer
          // catch captures it and it is rethrown after cleanup, so no request is sent.
          try {
            fileAttributes.setSize(SBStrUtils.strToInt64(valString[0]));
          } catch (Throwable e) {
            CoreUtils.throwIntError(1048580, "Invalid Size value");
          }

          attrMask |= 1;
        } else if (SBStrUtils.stringEquals(attrsString[0], "Owner", true)) {
          fileAttributes.setOwner(SBStrUtils.strToUTF8(valString[0]));
          attrMask |= 2;
        } else if (SBStrUtils.stringEquals(attrsString[0], "Group", true)) {
          fileAttributes.setGroup(SBStrUtils.strToUTF8(valString[0]));
          attrMask |= 4;
        } else if (SBStrUtils.stringEquals(attrsString[0], "UID", true)) {
          try {
            fileAttributes.setUID(SBStrUtils.strToInt(valString[0]));
          } catch (Throwable e) {
            CoreUtils.throwIntError(1048580, "Invalid UID value");
          }

          attrMask |= 8;
        } else if (SBStrUtils.stringEquals(attrsString[0], "GID", true)) {
          try {
            fileAttributes.setGID(SBStrUtils.strToInt(valString[0]));
          } catch (Throwable e) {
            CoreUtils.throwIntError(1048580, "Invalid GID value");
          }

          attrMask |= 16;
        } else if (SBStrUtils.stringEquals(attrsString[0], "Permissions", true)) {
          try {
            fileAttributes.setPermissions((int)SBStrUtils.strToInt64(valString[0]));
          } catch (Throwable e) {
            CoreUtils.throwIntError(1048580, "Invalid Permissions value");
          }

          attrMask |= 32;
        } else if (SBStrUtils.stringEquals(attrsString[0], "ATime", true)) {
          // The value now selects the current UTC time. Any other text is parsed by
          // CoreUtils.parseDate. The same rule applies to MTime, CTime and CATime.
          fileAttributes.setATime(SBStrUtils.stringEquals(valString[0], "now", true) ? SBDateUtils.dateTimeUtcNow() : CoreUtils.parseDate(valString[0]));
          attrMask |= 64;
        } else if (SBStrUtils.stringEquals(attrsString[0], "MTime", true)) {
          fileAttributes.setMTime(SBStrUtils.stringEquals(valString[0], "now", true) ? SBDateUtils.dateTimeUtcNow() : CoreUtils.parseDate(valString[0]));
          attrMask |= 128;
        } else if (SBStrUtils.stringEquals(attrsString[0], "CTime", true)) {
          fileAttributes.setCTime(SBStrUtils.stringEquals(valString[0], "now", true) ? SBDateUtils.dateTimeUtcNow() : CoreUtils.parseDate(valString[0]));
          attrMask |= 256;
        } else if (SBStrUtils.stringEquals(attrsString[0], "CATime", true)) {
          fileAttributes.setCATime(SBStrUtils.stringEquals(valString[0], "now", true) ? SBDateUtils.dateTimeUtcNow() : CoreUtils.parseDate(valString[0]));
          attrMask |= 8192;
        } else if (SBStrUtils.stringEquals(attrsString[0], "AttribBits", true)) {
          try {
            fileAttributes.setAttribBits((int)SBStrUtils.strToInt64(valString[0]));
          } catch (Throwable e) {
            CoreUtils.throwIntError(1048580, "Invalid AttribBits value");
          }

          attrMask |= 1024;
        } else if (!SBStrUtils.stringEquals(attrsString[0], "ASize", true) && !SBStrUtils.stringEquals(attrsString[0], "AllocationSize", true)) {
          if (SBStrUtils.stringEquals(attrsString[0], "TextHint", true)) {
            // TextHint accepts the digit or the name: 0 KnownText, 1 GuessedText, 2 KnownBinary, 3
            // GuessedBinary. These are the same digits that getFileInfo prints.
            if (!SBStrUtils.stringEquals(valString[0], "0", true) && !SBStrUtils.stringEquals(valString[0], "KnownText", true)) {
              if (!SBStrUtils.stringEquals(valString[0], "1", true) && !SBStrUtils.stringEquals(valString[0], "GuessedText", true)) {
                if (!SBStrUtils.stringEquals(valString[0], "2", true) && !SBStrUtils.stringEquals(valString[0], "KnownBinary", true)) {
                  if (!SBStrUtils.stringEquals(valString[0], "3", true) && !SBStrUtils.stringEquals(valString[0], "GuessedBinary", true)) {
                    CoreUtils.throwIntError(1048580, "Invalid TextHint value");
                  } else {
                    fileAttributes.setTextHint(TSBSftpTextHint.thGuessedBinary);
                  }
                } else {
                  fileAttributes.setTextHint(TSBSftpTextHint.thKnownBinary);
                }
              } else {
                fileAttributes.setTextHint(TSBSftpTextHint.thGuessedText);
              }
            } else {
              fileAttributes.setTextHint(TSBSftpTextHint.thKnownText);
            }

            attrMask |= 32768;
          } else if (SBStrUtils.stringEquals(attrsString[0], "MimeType", true)) {
            fileAttributes.setMimeType(valString[0]);
            attrMask |= 65536;
          } else if (SBStrUtils.stringEquals(attrsString[0], "LinkCount", true)) {
            try {
              fileAttributes.setLinkCount((int)SBStrUtils.strToInt64(valString[0]));
            } catch (Throwable e) {
              CoreUtils.throwIntError(1048580, "Invalid LinkCount value");
            }

            attrMask |= 131072;
          } else {
            // UName and UntranslatedName are the only names left. Any other name raises the
            // unsupported-attribute error, which stops the whole list even after valid pairs, and
            // nothing is sent.
            if (!SBStrUtils.stringEquals(attrsString[0], "UName", true) && !SBStrUtils.stringEquals(attrsString[0], "UntranslatedName", true)) {
              CoreUtils.throwIntError(1048577, "Unsupported attribute name");
              continue;
            }

            fileAttributes.setUntranslatedName(valString[0]);
            attrMask |= 262144;
          }
        } else {
          try {
            fileAttributes.setAllocationSize(SBStrUtils.strToInt64(valString[0]));
          } catch (Throwable e) {
            CoreUtils.throwIntError(1048580, "Invalid AllocationSize value");
          }

          attrMask |= 16384;
        }
      }

      // A list with no pairs, such as an empty string, leaves the mask at 0 and is rejected
      // without a request. A non-empty mask always has 512 added before sending.
      if (attrMask != 0) {
        fileAttributes.setIncludedAttributes(attrMask | 512);

        try {
          this.fireIntercept(0, "SFTPClient.BeforeSetAttributes.SFTPClient", this.client);
          this.client.setAttributes(this.resolvePath(fileName), fileAttributes);
        } catch (Exception e) {
          StreamUtils.throwWithMessage(e, "Operation failed");
        }
      } else {
        CoreUtils.throwIntError(1048577, "Attributes not set");
      }
    } catch (Throwable t) {
      failure = t;
    }

    CoreUtils.ignore(fileAttributes);
    if (failure != null) {
      throw sneakyThrow(failure);
    }
  }

  /**
   * Code 0 is plain copy, 1 is copy and delete immediately, and 2 is copy and delete on
   * completion. Other codes throw and keep the current mode.
   */
  public void setCopyModeCode(int value) {
    switch (value) {
      case 0:
        this.copyMode = TSBFileCopyMode.fcmCopy;
        break;
      case 1:
        this.copyMode = TSBFileCopyMode.fcmCopyAndDeleteImmediate;
        break;
      case 2:
        this.copyMode = TSBFileCopyMode.fcmCopyAndDeleteOnCompletion;
        break;
      default:
        CoreUtils.throwIntError(1048577, "Unsupported copy mode");
    }

  }

  /**
   * Same parsing and priority rules as applyPublicKeyAlgorithms, applied to the compression table,
   * indices 0 to 2.
   */
  protected void applyCompressionAlgorithms(String value) {
    String s = SBStrUtils.stringReplace(value, ",", ";");
    String[] restrictions = SBStrUtils.stringSplit(s, ';', true);
    int prio = 10000;
    boolean addVal = false;
    String currItem = "";

    int setTo;
    for(setTo = 0; setTo <= (restrictions != null ? restrictions.length : 0) - 1; ++setTo) {
      currItem = restrictions[setTo];
      addVal = !(currItem.charAt(CoreUtils.baseIndex()) == '-');
      if (currItem.charAt(CoreUtils.baseIndex()) == '-' || currItem.charAt(CoreUtils.baseIndex()) == '+') {
        currItem = SBStrUtils.stringRemove(currItem, 1, 1);
      }

      if (currItem != null && currItem.equals("all")) {
        int t = 0;

        do {
          this.client.setCompressionAlgorithm((short)t, addVal);
          ++t;
        } while(t != 3);
      }

      int i = 0;

      do {
        if (!SBStrUtils.stringEquals(currItem, SBSSHConstants.SSH2CompStrings[i], true)) {
          ++i;
          if (i != 3) {
            continue;
          }
          break;
        }

        this.client.setCompressionAlgorithm((short)i, addVal);
        if (addVal) {
          this.client.setCompressionAlgorithmPriority((short)i, prio);
          --prio;
          break;
        }
        break;
      } while(true);
    }

  }

  public SshClientSettings getSshSettings() {
    return this.sshSettings;
  }

  /**
   * Code 0 is none, 1 is lower case and 2 is upper case. Other codes throw, with an error code
   * different from the other two code setters, and keep the current value.
   */
  public void setCaseConversionCode(int value) {
    switch (value) {
      case 0:
        this.caseConversion = TSBCaseConversion.sccNone;
        break;
      case 1:
        this.caseConversion = TSBCaseConversion.sccLower;
        break;
      case 2:
        this.caseConversion = TSBCaseConversion.sccUpper;
        break;
      default:
        CoreUtils.throwIntError(1048580, "Unsupported case conversion");
    }

  }

  // True when the remote path exists and is not a directory; false when it is missing.
  protected boolean isDirectory(String fileName) {
    boolean result = false;

    try {
      TElSftpFileAttributes attrs = new TElSftpFileAttributes();
      boolean notDirectory;
      Throwable failure = null;

      try {
        // Requests the attributes with bit 1024 included (AttribBits in getFileInfo) and links
        // followed, so a symbolic link is judged by its target.
        attrs.setIncludedAttributes(1024);
        this.client.requestAttributes(fileName, true, attrs);
        notDirectory = !attrs.getDirectory();
      } catch (Throwable t) {
        failure = t;
        notDirectory = false;
      }

      CoreUtils.ignore(attrs);
      if (failure != null) {
        throw sneakyThrow(failure);
      }

      result = notDirectory;
    } catch (EElSFTPError e) {
      // Protocol errors with codes 2 or 10 are swallowed and leave the result false. Other
      // protocol errors, and any throwable that is not a protocol error, propagate.
      if (e.getErrorCode() != 2 && e.getErrorCode() != 10) {
        throw sneakyThrow(e);
      }
    }

    return result;
  }

  /**
   * Returns the object that the authentication and key callbacks fill, so its values describe the
   * latest connection attempt.
   */
  public SshAlgorithmSettings getAuthInfo() {
    return this.authInfo;
  }

  /**
   * Takes the remote path from the setting name through CoreUtils.extractBrackets and asks the
   * server for its hash, using the path as given without resolvePath. The default algorithm code
   * applies while hashAlgorithm is empty. Only the first hash in the reply is returned, as hex; no
   * hashes give "", and an empty path raises an error.
   */
  protected String getFileHash(String path) {
    String resultHash = null;
    String p = CoreUtils.extractBrackets(path, true);
    if ((p != null ? p.length() : 0) > 0) {
      int algorithm = 28932;
      String algorithmName = this.hashAlgorithm;
      if ((algorithmName != null ? algorithmName.length() : 0) > 0) {
        algorithm = HashAlgorithms.digestAlgorithmCode(this.hashAlgorithm);
      }

      TElSftpCheckFileReply reply = new TElSftpCheckFileReply();
      Throwable failure = null;

      try {
        this.client.requestFileHash(p, algorithm, reply);
        if (reply.getHashes().getCount() > 0) {
          byte[] hpw = reply.getHashes().getItem(0);
          resultHash = CoreUtils.bytesToHex(hpw, 0, reply.getHashes().getItem(0) != null ? reply.getHashes().getItem(0).length : 0);
        } else {
          resultHash = "";
        }
      } catch (Throwable t) {
        failure = t;
      }

      CoreUtils.ignore(reply);
      if (failure != null) {
        throw sneakyThrow(failure);
      }
    } else {
      CoreUtils.throwIntError(1048577, "The remote filename is empty");
    }

    return resultHash;
  }

  public int getMinVersion() {
    return this.minVersion;
  }

  /**
   * An empty bracketed path queries ".". The reply becomes five Name=Value pairs with no trailing
   * semicolon, ending in the BytesPerAllocationUnit pair.
   */
  protected String getAvailableSpace(String path) {
    String result = null;
    String p = CoreUtils.extractBrackets(path, true);
    if ((p != null ? p.length() : 0) == 0) {
      p = ".";
    }

    TElSftpSpaceAvailableReply reply = new TElSftpSpaceAvailableReply();
    Throwable failure = null;

    try {
      this.client.queryAvailableSpace(p, reply);
      result = "";
      result = result + "BytesOnDevice=" + CoreUtils.longToString(reply.getBytesOnDevice()) + ";";
      result = result + "UnusedBytesOnDevice=" + CoreUtils.longToString(reply.getUnusedBytesOnDevice()) + ";";
      result = result + "BytesAvailableToUser=" + CoreUtils.longToString(reply.getBytesAvailableToUser()) + ";";
      result = result + "UnusedBytesAvailableToUser=" + CoreUtils.longToString(reply.getUnusedBytesAvailableToUser()) + ";";
      result = result + "BytesPerAllocationUnit=" + CoreUtils.intToString(reply.getBytesPerAllocationUnit());
    } catch (Throwable t) {
      failure = t;
    }

    CoreUtils.ignore(reply);
    if (failure != null) {
      throw sneakyThrow(failure);
    } else {
      return result;
    }
  }

  public int getMaxVersion() {
    return this.maxVersion;
  }

  /**
   * Same path rule as getAvailableSpace. The eleven fields are joined by a semicolon placed before
   * each field after the first, so the text starts with "BSize=" and has no trailing separator.
   */
  protected String getStatVFS(String path) {
    String result = null;
    String p = CoreUtils.extractBrackets(path, true);
    if ((p != null ? p.length() : 0) == 0) {
      p = ".";
    }

    TElSftpStatVFSReply reply = new TElSftpStatVFSReply();
    Throwable failure = null;

    try {
      this.client.queryStatVFS(p, reply);
      result = "";
      result = result + "BSize=" + CoreUtils.longToString(reply.getBSize());
      result = result + ";FRSize=" + CoreUtils.longToString(reply.getFRSize());
      result = result + ";Blocks=" + CoreUtils.longToString(reply.getBlocks());
      result = result + ";BFree=" + CoreUtils.longToString(reply.getBFree());
      result = result + ";BAvail=" + CoreUtils.longToString(reply.getBAvail());
      result = result + ";Files=" + CoreUtils.longToString(reply.getFiles());
      result = result + ";FFree=" + CoreUtils.longToString(reply.getFFree());
      result = result + ";FAvail=" + CoreUtils.longToString(reply.getFAvail());
      result = result + ";FSid=" + CoreUtils.longToString(reply.getFSid());
      result = result + ";Flag=" + CoreUtils.longToString(reply.getFlag());
      result = result + ";Namemax=" + CoreUtils.longToString(reply.getNamemax());
    } catch (Throwable t) {
      failure = t;
    }

    CoreUtils.ignore(reply);
    if (failure != null) {
      throw sneakyThrow(failure);
    } else {
      return result;
    }
  }

  /**
   * Asks the server for the home directory of the bracketed name and returns the path if it is
   * non-empty, otherwise the name, otherwise the long name, which may itself be empty. An empty
   * bracketed name is passed to the server as it is.
   */
  protected String getHomeDirectory(String path) {
    String result = null;
    String p = CoreUtils.extractBrackets(path, true);
    TElSftpFileInfo info = new TElSftpFileInfo();
    Throwable failure = null;

    try {
      this.client.queryHomeDirectory(p, info);
      if ((info.getPath() != null ? info.getPath().length() : 0) > 0) {
        result = info.getPath();
      } else if ((info.getName() != null ? info.getName().length() : 0) > 0) {
        result = info.getName();
      } else {
        result = info.getLongName();
      }
    } catch (Throwable t) {
      failure = t;
    }

    CoreUtils.ignore(info);
    if (failure != null) {
      throw sneakyThrow(failure);
    } else {
      return result;
    }
  }

  public boolean isAutoAdjustTransferBlock() {
    return this.client.getAutoAdjustTransferBlock();
  }

  public int getPipelineLength() {
    return this.client.getPipelineLength();
  }

  /**
   * Same result selection as getHomeDirectory. The setting name only selects this query; no part
   * of it is sent.
   */
  protected String getTempFolder(String path) {
    String result = null;
    TElSftpFileInfo info = new TElSftpFileInfo();
    Throwable failure = null;

    try {
      this.client.requestTempFolder(info);
      if ((info.getPath() != null ? info.getPath().length() : 0) > 0) {
        result = info.getPath();
      } else if ((info.getName() != null ? info.getName().length() : 0) > 0) {
        result = info.getName();
      } else {
        result = info.getLongName();
      }
    } catch (Throwable t) {
      failure = t;
    }

    CoreUtils.ignore(info);
    if (failure != null) {
      throw sneakyThrow(failure);
    } else {
      return result;
    }
  }

  public int getUploadBlockSize() {
    return this.client.getUploadBlockSize();
  }

  public void setUsername(String value) {
    this.client.setUsername(value);
  }

  public int getDownloadBlockSize() {
    return this.client.getDownloadBlockSize();
  }

  public void setPassword(String value) {
    this.client.setPassword(value);
  }

  /**
   * Read during host key validation, so it must be set before connect to apply to that session.
   */
  public void setTrustedKeysPath(String value) {
    this.trustedKeysPath = value;
  }

  public boolean isForceCompression() {
    return this.client.getForceCompression();
  }

  public boolean isUseUTF8() {
    return this.client.getUseUTF8();
  }

  /**
   * Downloads the resolved remote file into an in-memory stream, whatever tempPath holds, and
   * returns all bytes read from that stream after the transfer.
   */
  public byte[] downloadBytes(String remoteFileName) {
    if (CoreUtils.isNullOrEmpty(remoteFileName)) {
      CoreUtils.throwIntError(1048577, "The remote filename is empty");
    }

    this.ensureConnected();
    TElMemoryStream result = new TElMemoryStream();
    Throwable failure = null;

    byte[] bytes = null;
    try {
      try {
        this.fireIntercept(0, "SFTPClient.BeforeDownloadStream.SFTPClient", this.client);
        this.client.downloadStream(this.resolvePath(remoteFileName), result, this.suppressAuxTransferOps);
        bytes = StreamUtils.readAllBytes(result);
      } catch (Exception e) {
        StreamUtils.throwWithMessage(e, "Failed to download the file");
        bytes = null;
      }
    } catch (Throwable t) {
      failure = t;
    }

    CoreUtils.ignore(result);
    if (failure != null) {
      throw sneakyThrow(failure);
    } else {
      return bytes;
    }
  }

  public int getAuthAttempts() {
    return this.client.getAuthAttempts();
  }

  /**
   * Opens the target first, so a directory the server refuses to open fails before currentDir
   * changes. On success, currentDir becomes the server's absolute form of the resolved path. Any
   * failure leaves currentDir as it was.
   */
  public void changeDirectory(String remoteDir) {
    this.ensureConnected();

    try {
      this.fireIntercept(0, "SFTPClient.BeforeChangeDir.SFTPClient", this.client);
      this.client.openDirectory(this.resolvePath(remoteDir));
      this.currentDir = this.client.requestAbsolutePath(this.resolvePath(remoteDir));
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

  }

  /**
   * Converts the client's single-bit version value into a version number: 2 gives 1, 4 gives 2,
   * and so on up to 64, which gives 6, so 8 gives 3. Any other value gives 0.
   */
  public int getVersionCode() {
    int result = 0;
    switch (this.client.getVersion()) {
      case 2:
        result = 1;
        break;
      case 4:
        result = 2;
        break;
      case 8:
        result = 3;
        break;
      case 16:
        result = 4;
        break;
      case 32:
        result = 5;
        break;
      case 64:
        result = 6;
    }

    return result;
  }

  public void deleteFile(String remoteFileName) {
    if (CoreUtils.isNullOrEmpty(remoteFileName)) {
      CoreUtils.throwIntError(1048577, "The remote filename is empty");
    }

    this.ensureConnected();

    try {
      this.fireIntercept(0, "SFTPClient.BeforeDeleteFile.SFTPClient", this.client);
      this.client.removeFile(this.resolvePath(remoteFileName));
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

  }

  /**
   * Authentication success handler. It only forwards to the listener.
   */
  @Override
  public final void tNotifyEventCallback(TObject sender) {
    if (this.listener != null) {
      this.listener.fireAuthSucceeded();
    }

  }

  /**
   * Maps the close reason to the listener's disconnect code: 0 for an error and 1 for a normal
   * close. Other reasons are not reported.
   */
  @Override
  public final void tsbCloseConnectionEventCallback(TObject sender, TSBCloseReason reason) {
    if (this.listener != null && reason != null) {
      if (reason == TSBCloseReason.crError) {
        this.listener.fireDisconnect(0);
      } else if (reason == TSBCloseReason.crClose) {
        this.listener.fireDisconnect(1);
      }
    }
  }

  /**
   * Records severity and origin before notifying, so the ErrorSeverity and ErrorOrigin settings
   * read inside the listener already describe this error. The listener gets the code with a fixed
   * message.
   */
  @Override
  public final void tsbErrorEventCallback(TObject sender, int errorCode, boolean fatal, boolean remote) {
    if (fatal) {
      this.errorSeverity = 2;
    } else {
      this.errorSeverity = 1;
    }

    this.errorOrigin = remote ? 1 : 0;
    if (this.listener != null) {
      this.listener.fireError(errorCode, "SFTP protocol error");
    }

  }

  /**
   * Progress is forwarded with cancel boxed in a one-element array. Whatever the listener leaves
   * in the slot is written back, so setting it to true sets the library's cancel flag.
   */
  @Override
  public final void tsbProgressEventCallback(TObject sender, long bytesProceeded, long totalBytes, TSBBoolean cancel) {
    if (this.listener != null) {
      boolean[] cancel_buf = CoreUtils.singletonBooleanArray(cancel.value);
      this.listener.fireProgress(bytesProceeded, totalBytes, cancel_buf);
      cancel.value = CoreUtils.unpackBoolean(cancel_buf);
    }

  }

  /**
   * Skip and cancel are boxed the same way and copied back into the library's parameter object.
   * With a listener, operation kinds outside mapFileOperation's four raise an error here.
   */
  @Override
  public final void tsbSftpFileOperationEventCallback(TObject sender, TSBSftpFileOperation fileOperation, String sourcePath, String destPath, TElFileOperationEventParams params) {
    if (this.listener != null) {
      boolean[] skip_buf = CoreUtils.singletonBooleanArray(params.Skip);
      boolean[] cancel_buf = CoreUtils.singletonBooleanArray(params.Cancel);
      this.listener.fireFileOperation(this.mapFileOperation(fileOperation), sourcePath, destPath, skip_buf, cancel_buf);
      params.Skip = CoreUtils.unpackBoolean(skip_buf);
      params.Cancel = CoreUtils.unpackBoolean(cancel_buf);
    }

  }

  /**
   * Reports each operation's outcome with its error code and message. Only cancel can be changed
   * by the listener and written back.
   */
  @Override
  public final void tsbSftpFileOperationResultEventCallback(TObject sender, TSBSftpFileOperation fileOperation, String sourcePath, String destPath, int errorCode, String errorMessage, TSBBoolean cancel) {
    if (this.listener != null) {
      boolean[] cancel_buf = CoreUtils.singletonBooleanArray(cancel.value);
      this.listener.fireFileOperationResult(this.mapFileOperation(fileOperation), sourcePath, destPath, errorCode, errorMessage, cancel_buf);
      cancel.value = CoreUtils.unpackBoolean(cancel_buf);
    }

  }

  /**
   * For authentication type 2 with a private key set, the key's algorithm, SHA-256 fingerprint and
   * bit count are stored in authInfo's password, username and retry-count slots. This happens
   * before the listener receives the type converted by SftpFileTypeMapper.toFlagValue.
   */
  @Override
  public final void tsshAuthenticationAttemptEventCallback(TObject sender, int authType, TObject attempt) {
    if (authType == 2) {
      if (this.privateKey != null) {
        this.authInfo.setPassword(this.privateKey.getAlgorithm());
        this.authInfo.setUsername(this.privateKey.getFingerprintSha256());
        this.authInfo.setRetryCount(this.privateKey.getBits());
      }
    }

    if (this.listener != null) {
      this.listener.fireAuthAttempt(SftpFileTypeMapper.toFlagValue(authType));
    }

  }

  @Override
  public final void tsshAuthenticationFailedEventCallback(TObject sender, int triesRemain) {
    if (this.listener != null) {
      this.listener.fireAuthFailed(triesRemain);
    }

  }

  /**
   * Copies the negotiated ciphers for both directions into authInfo, with key lengths looked up by
   * cipher index in SSH2CipherKeyLengths, together with the MACs, compression, key exchange and
   * public key algorithm. The max packet size is recorded as 0.
   */
  @Override
  public final void tsshAuthenticationStartEventCallback(TObject sender, int authType) {
    this.authInfo.setClientCipher(this.client.getEncryptionAlgorithmClientToServer());
    this.authInfo.setClientKeySize(SBSSHConstants.SSH2CipherKeyLengths[this.client.getEncryptionAlgorithmClientToServer()]);
    this.authInfo.setServerCipher(this.client.getEncryptionAlgorithmServerToClient());
    this.authInfo.setServerKeySize(SBSSHConstants.SSH2CipherKeyLengths[this.client.getEncryptionAlgorithmServerToClient()]);
    this.authInfo.setClientMac(this.client.getMacAlgorithmClientToServer());
    this.authInfo.setServerMac(this.client.getMacAlgorithmServerToClient());
    this.authInfo.setClientCompression(this.client.getCompressionAlgorithmClientToServer());
    this.authInfo.setServerCompression(this.client.getCompressionAlgorithmServerToClient());
    this.authInfo.setKeyExchange(this.client.getKexAlgorithm());
    this.authInfo.setMaxPacketSize(0);
    this.authInfo.setPublicKeyAlgorithm(this.client.getPublicKeyAlgorithm());
  }

  @Override
  public final void tsshBannerEventCallback(TObject sender, byte[] banner, byte[] language) {
    if (this.listener != null) {
      this.listener.fireBanner(banner, language);
    }

  }

  /**
   * Stores the server's offered key exchange list as text in authInfo's description slot and the
   * server software name in its comment slot.
   */
  @Override
  public final void tsshKexInitReceivedEventCallback(TObject sender, TElStringList serverKexAlgorithms) {
    this.authInfo.setDescription(serverKexAlgorithms.getText());
    this.authInfo.setComment(this.client.getServerSoftwareName());
  }

  /**
   * Decides whether the server host key is accepted; validate starts false. The key goes into
   * hostKey, and its SHA-256 fingerprint and bit count go into authInfo's host-key and timeout
   * slots. A key found in the trusted-keys file, matched by algorithm and SHA-1 fingerprint, is
   * accepted after fireKnownKeyReceived. With no listener, any other key stays rejected.
   */
  @Override
  public final void tsshKeyValidateEventCallback(TObject sender, TElSSHKey serverKey, TSBBoolean validate) {
    validate.value = false;
    if (!(this.hostKey != null)) {
      this.hostKey = new SshKey();
    }

    this.hostKey.setKey(serverKey);
    this.authInfo.setHostKey(serverKey.getFingerprintSHA256String());
    this.authInfo.setTimeout(serverKey.getBits());
    TElSSHMemoryKeyStorage trustedKeys = new TElSSHMemoryKeyStorage();
    Throwable failure = null;

    try {
      // The file is read only when the path is set and the file exists. A load failure becomes an
      // error that is captured and rethrown after cleanup, so the key is not accepted.
      if (!CoreUtils.isNullOrEmpty(this.trustedKeysPath) && SBUtils.fileExists(this.trustedKeysPath)) {
        try {
          trustedKeys.loadPublic(this.trustedKeysPath);
        } catch (Exception e) {
          CoreUtils.throwIntError(34603009, "Failed to loaded the trusted keys");
        }
      }

      int i = 0;
      int keyCount = trustedKeys.getCount();
      if (keyCount - 1 >= 0) {
        do {
          // Matching stops at the first trusted entry. An empty list, or no file at all, leaves
          // keyCount at 0 and skips the loop.
          if (trustedKeys.getKey(i).getAlgorithm() == serverKey.getAlgorithm() && SBStrUtils.stringEquals(trustedKeys.getKey(i).getFingerprintSHA1String(), serverKey.getFingerprintSHA1String())) {
            if (this.listener != null) {
              this.listener.fireKnownKeyReceived(SshKeyTypes.keyTypeName(serverKey.getAlgorithm()), serverKey.getBits(), serverKey.getFingerprintSHA256String());
            }

            validate.value = true;
            break;
          }

          ++i;
        } while(i != keyCount);
      }

      if (this.listener != null && !validate.value) {
        // The default action offered to the listener is 1 with TrustAllKeys on and 3 otherwise. Action 1
        // accepts the key for this session. Action 2 also appends it to the trusted-keys file when
        // a path is set. Any other value rejects it.
        int[] action = CoreUtils.singletonIntArray(this.getSshSettings().isTrustAllKeys() ? 1 : 3);
        this.listener.fireUnknownKeyReceived(SshKeyTypes.keyTypeName(serverKey.getAlgorithm()), serverKey.getBits(), serverKey.getFingerprintSHA256String(), action);
        switch (CoreUtils.unpackInt(action)) {
          case 1:
            validate.value = true;
            break;
          case 2:
            // With action 2 and a path set, the key is appended with an empty comment and the
            // whole list is saved, so if the file did not exist the saved list holds only this
            // key. Without a path, the key is still accepted for the session.
            if (!CoreUtils.isNullOrEmpty(this.trustedKeysPath)) {
              trustedKeys.add(serverKey);
              trustedKeys.getKey(trustedKeys.getCount() - 1).setComment("");
              trustedKeys.savePublic(this.trustedKeysPath);
            }

            validate.value = true;
        }
      }
    } catch (Throwable t) {
      failure = t;
    }

    CoreUtils.ignore(trustedKeys);
    if (failure != null) {
      throw sneakyThrow(failure);
    }
  }

  /**
   * The listener can supply a new password and can cancel. Both values are boxed and written back
   * into the library's holders.
   */
  @Override
  public final void tsshPasswordChangeRequestEventCallback(TObject sender, String prompt, TSBString newPass, TSBBoolean cancel) {
    if (this.listener != null) {
      String[] newPass_buf = CoreUtils.singletonStringArray(newPass.value);
      boolean[] cancel_buf = CoreUtils.singletonBooleanArray(cancel.value);
      this.listener.firePasswordChangeRequest(prompt, newPass_buf, cancel_buf);
      newPass.value = CoreUtils.unpackString(newPass_buf);
      cancel.value = CoreUtils.unpackBoolean(cancel_buf);
    }

  }

  /**
   * The offered key is set into privateKey before the listener runs, so getPrivateKey returns it
   * during firePrivateKeyNeeded. cancel is boxed and written back afterwards.
   */
  @Override
  public final void tsshPrivateKeyNeededEventCallback(TObject sender, TElSSHKey availableKeys, TSBBoolean cancel) {
    if (this.listener != null) {
      boolean[] cancel_buf = CoreUtils.singletonBooleanArray(cancel.value);
      if (!(this.privateKey != null)) {
        this.privateKey = new SshKey();
      }

      this.privateKey.setKey(availableKeys);
      this.listener.firePrivateKeyNeeded(cancel_buf);
      TSBObject keyCopy = new TSBObject();
      keyCopy.value = availableKeys;
      this.privateKey.getKey().copy(keyCopy);
      Object pkValue = keyCopy.value;
      if (pkValue instanceof TElSSHKey) {
        TElSSHKey cl = (TElSSHKey)pkValue;
      }

      cancel.value = CoreUtils.unpackBoolean(cancel_buf);
    }

  }

  public SftpFileInfo getListEntry() {
    return this.listEntry;
  }

  /**
   * Reports the client's active flag, the same test that ensureConnected applies.
   */
  public boolean isConnected() {
    return this.client.getActive();
  }

  public String getTrustedKeysPath() {
    return this.trustedKeysPath;
  }

  /**
   * Removes the directory at the resolved path with one client request, after the empty-name and
   * connection checks.
   */
  public void deleteDirectory(String remoteDir) {
    if (CoreUtils.isNullOrEmpty(remoteDir)) {
      CoreUtils.throwIntError(1048577, "The remote directory is empty");
    }

    this.ensureConnected();

    try {
      this.fireIntercept(0, "SFTPClient.BeforeDeleteDir.SFTPClient", this.client);
      this.client.removeDirectory(this.resolvePath(remoteDir));
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

  }

  /**
   * Inverse of setTransferModeCode. A null mode reads as 0, the overwrite code.
   */
  public int getTransferModeCode() {
    int result = 0;
    if (this.transferMode != null) {
      if (this.transferMode == TSBFileTransferMode.ftmOverwrite) {
        result = 0;
      } else if (this.transferMode == TSBFileTransferMode.ftmSkip) {
        result = 1;
      } else if (this.transferMode == TSBFileTransferMode.ftmAppendToEnd) {
        result = 2;
      } else if (this.transferMode == TSBFileTransferMode.ftmResume) {
        result = 3;
      } else if (this.transferMode == TSBFileTransferMode.ftmOverwriteIfDiffSize) {
        result = 4;
      } else if (this.transferMode == TSBFileTransferMode.ftmSaveWithNewName) {
        result = 5;
      } else if (this.transferMode == TSBFileTransferMode.ftmRenameExistingTarget) {
        result = 6;
      }
    }

    return result;
  }

  /**
   * Returns the server's absolute form of the resolved path without changing currentDir, unlike
   * changeDirectory.
   */
  public String getAbsolutePath(String path) {
    if (CoreUtils.isNullOrEmpty(path)) {
      CoreUtils.throwIntError(1048577, "The remote path is empty");
    }

    this.ensureConnected();
    String result = null;

    try {
      this.fireIntercept(0, "SFTPClient.BeforeAbsolutePath.SFTPClient", this.client);
      result = this.client.requestAbsolutePath(this.resolvePath(path));
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

    return result;
  }

  /**
   * Inverse of setCopyModeCode. A null mode reads as 0.
   */
  public int getCopyModeCode() {
    int result = 0;
    if (this.copyMode != null) {
      if (this.copyMode == TSBFileCopyMode.fcmCopy) {
        result = 0;
      } else if (this.copyMode == TSBFileCopyMode.fcmCopyAndDeleteImmediate) {
        result = 1;
      } else if (this.copyMode == TSBFileCopyMode.fcmCopyAndDeleteOnCompletion) {
        result = 2;
      }
    }

    return result;
  }

  /**
   * Returns the client's dirExists answer for the resolved path. Library failures go to
   * throwWithMessage rather than being turned into a result.
   */
  public boolean directoryExists(String remoteDir) {
    if (CoreUtils.isNullOrEmpty(remoteDir)) {
      CoreUtils.throwIntError(1048577, "The remote directory is empty");
    }

    this.ensureConnected();
    boolean result = false;

    try {
      this.fireIntercept(0, "SFTPClient.BeforeDirExists.SFTPClient", this.client);
      result = this.client.dirExists(this.resolvePath(remoteDir));
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

    return result;
  }

  /**
   * Inverse of setCaseConversionCode. A null value reads as 0.
   */
  public int getCaseConversionCode() {
    int result = 0;
    if (this.caseConversion != null) {
      if (this.caseConversion == TSBCaseConversion.sccNone) {
        result = 0;
      } else if (this.caseConversion == TSBCaseConversion.sccLower) {
        result = 1;
      } else if (this.caseConversion == TSBCaseConversion.sccUpper) {
        result = 2;
      }
    }

    return result;
  }

  /**
   * Returns the client's fileExists answer for the resolved path, with the same failure handling
   * as directoryExists.
   */
  public boolean fileExists(String remoteFileName) {
    if (CoreUtils.isNullOrEmpty(remoteFileName)) {
      CoreUtils.throwIntError(1048577, "The remote filename is empty");
    }

    this.ensureConnected();
    boolean result = false;

    try {
      this.fireIntercept(0, "SFTPClient.BeforeFileExists.SFTPClient", this.client);
      result = this.client.fileExists(this.resolvePath(remoteFileName));
    } catch (Exception e) {
      StreamUtils.throwWithMessage(e, "Operation failed");
    }

    return result;
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the throwable leaves unchanged. The RuntimeException
    // return type only lets callers write throw sneakyThrow(e) where a value or a throw is
    // expected.
    throw (T) thrown;
  }
}
