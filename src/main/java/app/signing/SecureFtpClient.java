/*
 * Wraps a TElSimpleFTPSClient in a connect-then-operate API. connect picks plain, explicit or
 * implicit TLS from the policy and logs in. After that, the upload, download, listing, directory
 * and raw-command methods each require an active connection. Most transfer and query methods
 * follow one sequence: validate arguments, call resetTransferState, fire an intercept tagged with
 * the operation, call the library, rewrap any exception through formatErrorMessage, then call
 * finishOperation in a finally block. Library events are relayed to an optional FtpEventListener,
 * control traffic is appended to controlLog, and integer codes from callers and named settings are
 * mapped to and from the library's enum values.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileOperationEventParams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCaseConversion;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileCopyMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBProgressEvent;
import obnorix.FTPSClient.EElFTPSUnacceptedReplyError;
import obnorix.FTPSClient.TElFTPFileInfo;
import obnorix.FTPSClient.TElSimpleFTPSClient;
import obnorix.FTPSClient.TSBFTPFileOperationEvent;
import obnorix.FTPSClient.TSBFTPFileOperationResultEvent;
import obnorix.FTPSClient.TSBFTPSDataChannelSetupEvent;
import obnorix.FTPSClient.TSBFTPSTextDataAsStringEvent;
import obnorix.FTPSClient.TSBFtpFileOperation;
import obnorix.SSLCommon.TSBSSLMode;

/**
 * Extends DtlsBase, whose authOptions, policy, optionStore, certIndex and chainCerts are used
 * throughout. It implements three library callback interfaces itself, so TLS errors, progress and
 * data-channel setup arrive at the final callback methods at the end of the class.
 */
public class SecureFtpClient extends DtlsBase implements TSBErrorEvent.Callback, TSBProgressEvent.Callback, TSBFTPSDataChannelSetupEvent.Callback {
    /**
     * The single library client that every public method delegates to; it is created once in the
     * constructor, so settings written to it persist across connections.
     */
    protected TElSimpleFTPSClient ftpClient;
    /**
     * Each dispatcher is handed to one library event in the constructor and gets one adapter bound
     * to this object as its listener.
     */
    protected TextDataDispatcher controlSendText;
    protected TextDataDispatcher controlReceiveText;
    protected TextDataDispatcher textDataLines;
    protected FileOperationDispatcher fileOperationEvents;
    protected FileOperationResultDispatcher fileOperationResults;
    /**
     * Refreshed from the data TLS client whenever a data channel is set up; before the first setup
     * it holds whatever a fresh ChannelInfo holds.
     */
    protected ChannelInfo dataChannelInfo;
    /**
     * transferMode, copyMode, caseSensitive, caseConversion and recursive are read only by
     * uploadFiles and downloadFiles; the single-file and stream methods choose overwrite or append
     * themselves.
     */
    protected TSBFileTransferMode transferMode;
    protected TSBFileCopyMode copyMode;
    protected boolean caseSensitive;
    protected TSBCaseConversion caseConversion;
    protected boolean recursive;
    /**
     * Offset handed to the next single transfer. It is -1 after construction and after every
     * successful single transfer, so a value from setResumeOffset applies once and survives a
     * failed attempt.
     */
    protected long resumeOffset;
    /**
     * Filled by parseMask: localPattern receives the directory part and remotePattern the name
     * pattern, for uploads and downloads alike.
     */
    protected String localPattern;
    protected String remotePattern;
    /**
     * Accumulated control-channel text: commands are prefixed with '< ' and replies with '> ', and
     * each ends in CRLF. It is emptied at the start of connect and otherwise only grows.
     */
    protected String controlLog;
    /**
     * An empty value means single stream transfers are buffered through a memory stream; otherwise
     * a temp-file stream under this path is used.
     */
    protected String tempPath;
    /**
     * Passed to ftpClient.close by disconnect; the failure path in connect closes with true
     * regardless of this flag.
     */
    protected boolean closeQuietly;
    protected FtpEventListener listener;
    /**
     * Non-null only while listener.fireListEntry runs inside listDirectory, so getCurrentEntry
     * returns the entry being reported from within that callback and null at other times.
     */
    protected TransferRecord currentEntry;
    /**
     * Written by tsbErrorEventCallback (origin 0 local, 1 remote; severity 1 non-fatal, 2 fatal)
     * and exposed through the ErrorOrigin and ErrorSeverity settings, which can also overwrite
     * them.
     */
    protected int errorOrigin;
    protected int errorSeverity;

    /**
     * The owner becomes the listener only when it implements FtpEventListener. Otherwise the event
     * hooks still update controlLog and the error fields but forward nothing.
     */
    public SecureFtpClient(Object owner, Object param) {
        super(owner, param);
        if (owner instanceof FtpEventListener) this.listener = (FtpEventListener)(owner);
        ftpClient = new TElSimpleFTPSClient();
        bindFtpEvents(ftpClient);
        // This object is itself the target of the TLS error and progress callbacks, through the
        // interfaces it implements.
        ftpClient.setOnSSLError(new TSBErrorEvent(this));
        ftpClient.setOnProgress(new TSBProgressEvent(this));
        // Sent commands, received replies and data-channel text lines each go through their own
        // dispatcher, so they are logged or forwarded by separate handlers.
        controlSendText = new TextDataDispatcher();
        controlSendText.addListener(new StringSetterAdapter(this));
        ftpClient.setOnControlSendAsString(new TSBFTPSTextDataAsStringEvent(controlSendText));
        controlReceiveText = new TextDataDispatcher();
        controlReceiveText.addListener(new ErrorStringAdapter(this));
        ftpClient.setOnControlReceiveAsString(new TSBFTPSTextDataAsStringEvent(controlReceiveText));
        textDataLines = new TextDataDispatcher();
        textDataLines.addListener(new ListStringAdapter(this));
        ftpClient.setOnTextDataLineAsString(new TSBFTPSTextDataAsStringEvent(textDataLines));
        fileOperationEvents = new FileOperationDispatcher();
        fileOperationEvents.addListener(new OperationEventAdapter(this));
        ftpClient.setOnFileOperation(new TSBFTPFileOperationEvent(fileOperationEvents));
        fileOperationResults = new FileOperationResultDispatcher();
        fileOperationResults.addListener(new OperationResultEventAdapter(this));
        ftpClient.setOnFileOperationResult(new TSBFTPFileOperationResultEvent(fileOperationResults));
        // Passive mode and data-channel encryption start enabled; setPassiveMode and
        // setEncryptDataChannel change them on the library client directly.
        ftpClient.setPassiveMode(true);
        ftpClient.setEncryptDataChannel(true);
        // authOptions, inherited, is the control channel's ChannelInfo, and getControlChannelInfo
        // returns it. Its byte counters, like dataChannelInfo's below, are supplied by adapters
        // bound to this object.
        authOptions.setSentBytesProvider(new SizeGetterAdapter(this));
        authOptions.setReceivedBytesProvider(new TimeGetterAdapter(this));
        dataChannelInfo = new ChannelInfo();
        dataChannelInfo.setSentBytesProvider(new FlagGetterAdapter(this));
        dataChannelInfo.setReceivedBytesProvider(new LongGetterAdapter(this));
        // Defaults match code 0 of each setter: overwrite, plain copy and no case conversion.
        // resumeOffset starts at -1, the same value restored after each successful single
        // transfer.
        transferMode = TSBFileTransferMode.ftmOverwrite;
        copyMode = TSBFileCopyMode.fcmCopy;
        caseSensitive = false;
        caseConversion = TSBCaseConversion.sccNone;
        recursive = false;
        resumeOffset = -1;
        localPattern = "";
        remotePattern = "";
        tempPath = "";
        closeQuietly = false;
        controlLog = "";
    }

    /**
     * Shared singleton that applySetting and readSetting use to turn setting strings into ints,
     * booleans, bytes and strings and back; the protected constructor leaves the static instance
     * and subclasses as the ways to obtain one.
     */
    public static class SettingConverter extends ConnectionInfoHelper {
        public static final SettingConverter instance = new SettingConverter();

        protected SettingConverter() { super(); }
    }

    /**
     * Translates the library operation into the listener's integer code: download 0, upload 1,
     * delete 2, make-directory 3. Null or any other operation raises error 0x1200001, and the
     * trailing -1 is reached only if that error call returns.
     */
    protected int mapFileOperation(TSBFtpFileOperation operation) {
        if (operation == null) CoreUtils.throwIntError(0x1200001, "Unsupported file operation");
        else if (operation == TSBFtpFileOperation.ffoDownloadFile) return 0;
        else if (operation == TSBFtpFileOperation.ffoUploadFile) return 1;
        else if (operation == TSBFtpFileOperation.ffoDeleteFile) return 2;
        else if (operation == TSBFtpFileOperation.ffoMakeDir) return 3;
        else CoreUtils.throwIntError(0x1200001, "Unsupported file operation");
        return -1;
    }

    /**
     * Control-channel counters come from the library's total counters; the data-channel getters
     * further down use separate data totals.
     */
    protected long getControlBytesSent(Object sender) {
        return ftpClient.getTotalBytesSent();
    }

    /**
     * Appends a readable reason to defaultMessage only for an EElFTPSUnacceptedReplyError whose
     * supplementary code is one of the FTP reply codes listed. For example, code 550 with 'Failed
     * to upload the file' yields 'Failed to upload the file: Action not taken due to file access
     * error'. Other exceptions and unlisted codes return defaultMessage unchanged, and a null
     * default with a matched code becomes ': ' plus the reason.
     */
    protected String formatErrorMessage(Exception causeException, String defaultMessage) {
        String suffix = "";
        if (causeException instanceof EElFTPSUnacceptedReplyError) {
            int code = ((EElFTPSUnacceptedReplyError)(causeException)).getSupplErrorCode();
            switch (code) {
                case 500: case 501:
                    suffix = "Bad command syntax";
                    break;
                case 421:
                    suffix = "Service not available";
                    break;
                case 425:
                    suffix = "Server could not open data connection";
                    break;
                case 426:
                    suffix = "Transfer aborted";
                    break;
                case 450: case 550:
                    suffix = "Action not taken due to file access error";
                    break;
                case 530:
                    suffix = "User not logged in";
                    break;
                case 532:
                    suffix = "Need account for storing files";
                    break;
                case 202: case 502: case 504:
                    suffix = "Command not supported by the server";
                    break;
                default:
                    suffix = "";
            }
        }
        if (suffix.length() > 0) {
            if (defaultMessage != null) defaultMessage += ": ";
            else defaultMessage = ": ";
            defaultMessage += suffix;
        }
        return defaultMessage;
    }

    /**
     * Lists the current remote directory with mask '*' and joins entry names with CRLF between
     * them, so entries a and b give 'a\r\nb' and an empty directory gives ''. When a listener
     * exists, each entry is also wrapped in a TransferRecord and reported by name.
     */
    public String listDirectory(boolean longList, boolean returnFullPath) {
        String result = "";

        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        ArrayList list = new ArrayList();
        try {
            try {
                fireIntercept(0, "FTPClient.BeforeListDirectory.FTPClient", ftpClient);
                // All entries are collected before any name is joined, so a failed listing throws
                // before anything is appended to the result.
                ftpClient.listDirectory("", list, "*", false, longList, returnFullPath);
                for (int i = 0, n = list.getCount(); i <= n - 1; i++) {
                    Object item = list.getItem(i);
                    TElFTPFileInfo info = (item instanceof TElFTPFileInfo) ? (TElFTPFileInfo)item : null;
                    String name = info.getName();
                    if (result == null) result = name;
                    else if (name != null) result += name;
                    // The separator is added only when another entry follows, so the result does
                    // not end with an added CRLF.
                    if (i < list.getCount() - 1) {
                        if (result != null) result += "\r\n";
                        else result = "\r\n";
                    }
                    if (listener != null) {
                        TransferRecord elem = new TransferRecord(
                                info.getName(), info.getPath(), info.getSize(),
                                info.getFileType(), info.getFileDate(), info.getEntryFormat(),
                                info.getRawData()
                        );
                        // currentEntry is published before the callback and cleared in finally, so
                        // it returns to null even if the listener throws.
                        currentEntry = elem;
                        try {
                            listener.fireListEntry(elem.getName());
                        } finally {
                            CoreUtils.ignore(currentEntry);
                            currentEntry = null;
                        }
                    }
                }
            } catch (Exception ex) {
                // The exception is passed on with the formatted text; the outer finally still
                // releases the list and calls finishOperation.
                StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "List directory operation failed"));
            }
        } finally {
            CoreUtils.ignore(list);
            finishOperation();
        }

        return result;
    }

    /**
     * Starts each transfer or query with certificate index 0, an empty chain and synced storages.
     * Each method that calls this also calls finishOperation in a finally block.
     */
    protected void resetTransferState() {
        certIndex = 0;
        chainCerts.clear();
        syncStorages();
    }

    /**
     * Only codes 0 and 1 are accepted, and they are passed to the library as shorts.
     * getTransferType reports any non-zero library value as 1, so both directions agree on these
     * two codes.
     */
    public void setTransferType(int value) {
        switch (value) {
            case 0: ftpClient.setTransferType((short)(0)); break;
            case 1: ftpClient.setTransferType((short)(1)); break;
            default: CoreUtils.throwIntError(0x100004, "Unsupported transfer type"); break;
        }
    }

    /**
     * Consumed by the next single-file, stream or byte-array transfer, and reset to -1 only when
     * that transfer succeeds.
     */
    public void setResumeOffset(long value) {
        resumeOffset = value;
    }

    public void uploadStream(InputStream localStream, String remoteName) {
        transferStream(localStream, remoteName, false);
    }

    /**
     * Shared body of uploadStream, appendStream and the byte-array variants. The stream, name and
     * connection are checked before any state reset, so argument errors leave the storages
     * untouched. append selects ftmAppendToEnd instead of ftmOverwrite, and the transferMode field
     * is not consulted.
     */
    protected void transferStream(InputStream localStream, String remoteName, boolean append) {
        if (localStream == null) CoreUtils.throwIntError(0x100001, "No local stream has been provided");
        if (SBStrUtils.stringIsEmpty(remoteName)) CoreUtils.throwIntError(0x100001, "The remote filename is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        try {
            // The caller's stream is wrapped in a memory stream when tempPath is empty and in a
            // temp-file stream under tempPath otherwise; the wrapper is closed in the finally
            // below whether or not the upload succeeds.
            TElStream stream = (SBStrUtils.stringIsEmpty(tempPath)) ? new TElMemoryStream(localStream) : new TElTempFileStream(tempPath, localStream);
            try {
                try {
                    fireIntercept(0, "FTPClient.BeforeUploadStream.FTPClient", ftpClient);
                    if (append) ftpClient.uploadStream(stream, remoteName, TSBFileTransferMode.ftmAppendToEnd, resumeOffset);
                    else ftpClient.uploadStream(stream, remoteName, TSBFileTransferMode.ftmOverwrite, resumeOffset);
                    // Reset only after a successful upload; on failure the pending offset is kept
                    // for the next attempt.
                    resumeOffset = -1;
                } catch (Exception ex) {
                    StreamUtils.throwWithMessage(ex, formatErrorMessage(ex,  "Failed to upload the file"));
                }
            } finally {
                stream.close();
                CoreUtils.ignore(stream);
            }
        } finally {
            // The outer finally runs finishOperation even if creating the wrapper stream fails.
            finishOperation();
        }
    }

    /**
     * Appends '< ' plus the command and CRLF to controlLog; for example, an empty log and 'CWD
     * /pub' give '< CWD /pub\r\n'. Data starting with 'PASS ' is logged with a fixed masked value,
     * but the listener still receives the unmodified command text.
     */
    protected void onControlSend(Object sender, String data) {
        String textRepr;
        // the password itself never goes into the control channel log
        if (SBStrUtils.stringStartsWith(data, "PASS "))
            textRepr = (controlLog != null) ? controlLog + "< PASS ************\r\n" : "< PASS ************\r\n";
        else {
            textRepr = "< ";
            if (controlLog != null) textRepr = controlLog + "< ";
            if (textRepr == null) textRepr = data;
            else if (data != null) textRepr += data;
            textRepr += "\r\n";
        }
        controlLog = textRepr;
        if (listener != null) listener.fireControlSend(data);
    }

    /**
     * Relays a finished operation to the listener with its integer code. continueFlag is boxed
     * into a one-element array so the listener can change it, then copied back into the library's
     * TSBBoolean. An unsupported operation raises in mapFileOperation before the listener is
     * called.
     */
    protected void onFileOperationResult(Object sender, TSBFtpFileOperation operation, String localPath, String remotePath, int errorCode, String errorMessage, TSBBoolean continueFlag) {
        if (listener != null) {
            boolean[] continueFlagRef = CoreUtils.singletonBooleanArray(continueFlag.value);
            listener.fireFileOperationResult(mapFileOperation(operation), localPath, remotePath, errorCode, errorMessage, continueFlagRef);
            continueFlag.value = CoreUtils.unpackBoolean(continueFlagRef);
        }
    }

    /**
     * Uses the same boxing pattern for the pre-operation event: Skip and Cancel start with the
     * library's values, and whatever the listener leaves in the arrays is written back to
     * eventParams.
     */
    protected void onFileOperation(Object sender, TSBFtpFileOperation operation, String localPath, String remotePath, TElFileOperationEventParams eventParams) {
        if (listener != null) {
            boolean[] skip = CoreUtils.singletonBooleanArray(eventParams.Skip);
            boolean[] cancel = CoreUtils.singletonBooleanArray(eventParams.Cancel);
            listener.fireFileOperation(mapFileOperation(operation), localPath, remotePath, skip, cancel);
            eventParams.Skip = CoreUtils.unpackBoolean(skip);
            eventParams.Cancel = CoreUtils.unpackBoolean(cancel);
        }
    }

    /**
     * These DtlsBase hook overrides forward TLS events to the listener unchanged; array parameters
     * carry the listener's answers back to the caller.
     */
    @Override
    protected void onTLSShutdown(String host) {
        if (listener != null) listener.fireTLSShutdown(host);
    }

    /**
     * Rejects an empty server and a second connect while active, then applies configuration
     * through configureFtpClient and syncStorages. The policy's TLS mode is mapped as follows: 0,
     * 1 and unknown values give plain FTP, 2 gives explicit TLS and 3 gives implicit TLS.
     */
    public void connect(String server, int port) {
        if (SBStrUtils.stringIsEmpty(server)) CoreUtils.throwIntError(0x100001, "No address specified");
        if (ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The component is already connected");

        configureFtpClient(ftpClient);
        syncStorages();

        switch (policy.getTlsMode()) {
            case 0: case 1:
                ftpClient.setUseSSL(false);
                break;
            case 3:
                ftpClient.setUseSSL(true);
                ftpClient.setSSLMode(TSBSSLMode.smImplicit);
                break;
            case 2:
                ftpClient.setUseSSL(true);
                ftpClient.setSSLMode(TSBSSLMode.smExplicit);
                break;
            default:
                ftpClient.setUseSSL(false);
                break;
        }
        ftpClient.setAddress(server);
        // Port 0 means the default port: 990 for implicit TLS and 21 otherwise. For example, mode
        // 2 with port 0 connects to 21, and mode 3 with port 0 connects to 990.
        if (port == 0) {
            if (ftpClient.getUseSSL() && (ftpClient.getSSLMode() == TSBSSLMode.smImplicit)) ftpClient.setPort(990);
            else ftpClient.setPort(21);
        } else ftpClient.setPort(port);

        // Cleared before open, so the log covers only this connection attempt, including one that
        // fails.
        controlLog = "";
        try {
            try {
                fireIntercept(0, "FTPClient.BeforeOpenConnection.FTPClient", ftpClient);
                ftpClient.open();
                // Control connection info is captured right after open and again in finally, so it
                // is available during login and refreshed even when open or login fails.
                getControlChannelInfo().setConnectionInfo(ftpClient.getControlConnectionInfo());
                ftpClient.login();
                // chainCerts is emptied only after a successful login; a login failure skips this
                // line.
                chainCerts.clear();
            } catch (Exception ex) {
                // The message is built before close so it reflects the original exception. Any
                // Throwable from close(true) is swallowed, so the original exception is the one
                // passed on.
                String errMsg = formatErrorMessage(ex, "Connection failed");
                try {
                    ftpClient.close(true);
                } catch (Throwable ignored) {
                    // ignore
                }
                StreamUtils.throwWithMessage(ex, errMsg);
            }
        } finally {
            // For proxy type 3, the tunnel's response headers and body are copied into optionStore
            // whether connect succeeded or failed.
            if (optionStore.getProxyType() == 3) {
                optionStore.setResponseHeaders(ftpClient.getWebTunnelResponseHeaders().getText());
                optionStore.setResponseBody(ftpClient.getWebTunnelResponseBody());
            }
            getControlChannelInfo().setConnectionInfo(ftpClient.getControlConnectionInfo());
        }
    }

    /**
     * Mirrors transferStream for downloads. The caller's output stream is wrapped in a memory or
     * temp-file stream depending on tempPath, the wrapper is closed in finally, and the transfer
     * uses ftmOverwrite with the pending resumeOffset.
     */
    public void downloadStream(String remoteName, OutputStream localStream) {
        if (localStream == null) CoreUtils.throwIntError(0x100001, "No local stream has been provided");
        if (SBStrUtils.stringIsEmpty(remoteName)) CoreUtils.throwIntError(0x100001, "The remote filename is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        try {
            TElStream stream = (SBStrUtils.stringIsEmpty(tempPath)) ? new TElMemoryStream(null, localStream) : new TElTempFileStream(tempPath, localStream);
            try {
                try {
                    fireIntercept(0, "FTPClient.BeforeDownloadFile.FTPClient", ftpClient);
                    ftpClient.downloadStream(remoteName, stream, TSBFileTransferMode.ftmOverwrite, resumeOffset);
                    // As with uploads, the offset is cleared only after a successful transfer.
                    resumeOffset = -1;
                } catch (Exception ex) {
                    StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Failed to download the file"));
                }
            } finally {
                stream.close();
                CoreUtils.ignore(stream);
            }
        } finally {
            finishOperation();
        }
    }

    /**
     * Setting names are matched case-insensitively, and unmatched names go to DtlsBase. Mode,
     * CopyMode, CaseConversion and AuthCmd go through their setters, so invalid codes raise
     * 0x100004; ErrorOrigin and ErrorSeverity are stored without range checks. TLSLayerKeepAlives
     * toggles bit 32 of the library options: options 5 become 37 when enabled and 5 again when
     * disabled, since -33 is the mask with only that bit cleared.
     */
    @Override
    protected void applySetting(String name, String value) {
        // Options goes through setOptions, which replaces the whole library value and so clears
        // bit 32. For TLSLayerKeepAlives to stay on, it must be applied after Options.
        if (CoreUtils.equalsIgnoreCaseNullable(name, "ErrorOrigin")) this.errorOrigin = SettingConverter.instance.parseInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ErrorSeverity")) this.errorSeverity = SettingConverter.instance.parseInt(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "Mode")) setTransferMode(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "CopyMode")) setCopyMode(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "CaseSensitive")) this.caseSensitive = SettingConverter.instance.parseBoolean(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "CaseConversion")) setCaseConversion(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "Recursive")) this.recursive = SettingConverter.instance.parseBoolean(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "LocalNewLineConvention")) ftpClient.setLocalNewLineConvention(SettingConverter.instance.parseBytes(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthCmd")) setAuthCmd(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "AccountInfo")) setAccountInfo(SettingConverter.instance.parseString(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ModeZ")) setModeZ(SettingConverter.instance.parseBoolean(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "FTPBufferSize")) ftpClient.setFTPBufferSize(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "FTPTextBufferSize")) ftpClient.setFTPTextBufferSize(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ListenTimeout")) ftpClient.setListenTimeout(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TransferTimeout")) ftpClient.setTransferTimeout(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TransferKeepAliveInterval")) ftpClient.setTransferKeepAliveInterval(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TLSLayerKeepAlives")) ftpClient.setOptions(SettingConverter.instance.parseBoolean(value, false) ? (ftpClient.getOptions() | 32) : (ftpClient.getOptions() & -33));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ConcurrentConnections")) ftpClient.setConcurrentConnections(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "MinSizeForConcurrentDownload")) ftpClient.setMinSizeForConcurrentDownload(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "Options")) setOptions(SettingConverter.instance.parseInt(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) this.tempPath = SettingConverter.instance.parseString(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseProxySettingsForDataChannel")) ftpClient.setUseProxySettingsForDataChannel(SettingConverter.instance.parseBoolean(value));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "CloseQuietly")) this.closeQuietly = SettingConverter.instance.parseBoolean(value);
        else super.applySetting(name, value);
    }

    /**
     * signature is an out-array that the listener fills; with no listener it is left as the caller
     * passed it.
     */
    @Override
    protected void onSignRequest(String authority, String type, String algAndHash, String dataToSign, String[] signature) {
        if (listener != null) listener.fireExternalSign(authority, type, algAndHash, dataToSign, signature);
    }

    /**
     * reconnect is an out-array answered by the listener, and tlsFinished is passed through as
     * given.
     */
    @Override
    protected void onHandshakeDone(String data, String serverAuthData, String clientAuthData, byte[] tlsFinished, boolean[] reconnect) {
        if (listener != null) listener.fireTLSEstablished(data, serverAuthData, clientAuthData, tlsFinished, reconnect);
    }

    /**
     * Shared body of uploadFile and appendFile: uploads from a local path, with append choosing
     * ftmAppendToEnd over ftmOverwrite and resumeOffset consumed only on success. No wrapper
     * stream is created, so tempPath has no effect here.
     */
    protected void transferFile(String localName, String remoteName, boolean append) {
        if (SBStrUtils.stringIsEmpty(localName)) CoreUtils.throwIntError(0x100001, "Local filename is empty");
        if (SBStrUtils.stringIsEmpty(remoteName)) CoreUtils.throwIntError(0x100001, "The remote filename is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        try {
            fireIntercept(0, "FTPClient.BeforeUploadFile.FTPClient", ftpClient);
            if (append) ftpClient.uploadFile(localName, remoteName, TSBFileTransferMode.ftmAppendToEnd, resumeOffset);
            else ftpClient.uploadFile(localName, remoteName, TSBFileTransferMode.ftmOverwrite, resumeOffset);
            resumeOffset = -1;
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Failed to upload the file"));
        } finally {
            finishOperation();
        }
    }

    /**
     * validate is the listener's verdict array; without a listener its value is not touched here.
     */
    @Override
    protected void onCertCheck(String subject, String issuerName, boolean [] validate) {
        if (listener != null) listener.fireTLSCertValidate(subject, issuerName, validate);
    }

    // splits a path with a mask into the directory part and the name pattern
    protected void parseMask(String mask, boolean isFile, char delimiter) {
        int pos = 0;
        // A wildcard found at index 1 or later, or a caller-confirmed file path, means the last
        // segment is a name pattern and the text before the last delimiter is the directory. A
        // wildcard-free, non-file mask is taken as a whole directory with pattern '*', so '/pub'
        // gives directory '/pub' and pattern '*'.
        if (SBStrUtils.stringIndexOf(mask, '*') >= 1 || SBStrUtils.stringIndexOf(mask, '?') >= 1 || isFile) {
            pos = SBStrUtils.stringLastIndexOf(mask, delimiter);
            // With no delimiter at index 1 or later, the directory part becomes empty and the
            // whole mask becomes the pattern.
            if (pos >= 1) {
                localPattern = SBStrUtils.stringSubstring(mask, 1, pos);
                mask = SBStrUtils.stringSubstring(mask, pos + 1);
            } else localPattern = "";
        } else {
            localPattern = mask;
            mask = "*";
        }
        // Both branches end with remotePattern holding the name pattern; callers read localPattern
        // and remotePattern right after this call, so the call must come first.
        remotePattern = mask;
    }

    /**
     * resume is an out-array that the listener may change before it returns to the caller.
     */
    @Override
    protected void onSessionInit(String data, boolean[] resume) {
        if (listener != null) listener.fireTLSHandshake(data, resume);
    }

    public void setPassiveMode(boolean value) {
        ftpClient.setPassiveMode(value);
    }

    /**
     * Wraps the array as an input stream and reuses transferStream, so the same validation,
     * buffering and resume rules apply.
     */
    public void uploadBytes(byte[] data, String remoteName) {
        InputStream stream = StreamUtils.toInputStream(data);
        try {
            transferStream(stream, remoteName, false);
        } finally {
            CoreUtils.ignore(stream);
        }
    }

    protected long getControlBytesReceived(Object sender) {
        return ftpClient.getTotalBytesReceived();
    }

    /**
     * Inverse of applySetting for the shared names, plus read-only values: the server extension
     * flags, EventOrigin and ControlChannelLog. EventOrigin reports 2 when the current event came
     * from the data channel, 1 otherwise and 0 without a client; TLSLayerKeepAlives reads bit 32
     * of the library options.
     */
    @Override
    protected String readSetting(String name) {
        if (CoreUtils.equalsIgnoreCaseNullable(name, "ErrorOrigin")) return SettingConverter.instance.formatLong((long)(this.errorOrigin));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ErrorSeverity")) return SettingConverter.instance.formatLong((long)(this.errorSeverity));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "Mode")) return SettingConverter.instance.formatLong((long)(getTransferModeCode()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "CopyMode")) return SettingConverter.instance.formatLong((long)(getCopyModeCode()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "CaseSensitive")) return SettingConverter.instance.formatBoolean(this.caseSensitive);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "CaseConversion")) return SettingConverter.instance.formatLong((long)(getCaseConversionCode()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "Recursive")) return SettingConverter.instance.formatBoolean(this.recursive);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ExtMLSTSupported")) return SettingConverter.instance.formatBoolean(ftpClient.getExtMLSTSupported());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ExtMDTMSupported")) return SettingConverter.instance.formatBoolean(ftpClient.getExtMDTMSupported());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ExtMFMTSupported")) return SettingConverter.instance.formatBoolean(ftpClient.getExtMFMTSupported());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ExtSIZESupported")) return SettingConverter.instance.formatBoolean(ftpClient.getExtSIZESupported());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ExtRESTSupported")) return SettingConverter.instance.formatBoolean(ftpClient.getExtRESTSupported());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ExtXCRCSupported")) return SettingConverter.instance.formatBoolean(ftpClient.getExtXCRCSupported());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ExtXMD5Supported")) return SettingConverter.instance.formatBoolean(ftpClient.getExtXMD5Supported());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ExtXSHA1Supported")) return SettingConverter.instance.formatBoolean(ftpClient.getExtXSHA1Supported());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ExtOPTSUTF8Supported")) return SettingConverter.instance.formatBoolean(ftpClient.getExtOPTSUTF8Supported());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ExtHOSTSupported")) return SettingConverter.instance.formatBoolean(ftpClient.getExtHOSTSupported());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "LocalNewLineConvention")) return SettingConverter.instance.formatBytes(ftpClient.getLocalNewLineConvention());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "AuthCmd")) return SettingConverter.instance.formatLong((long)(getAuthCmdCode()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "AccountInfo")) return SettingConverter.instance.asIs(getAccountInfo());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ModeZ")) return SettingConverter.instance.formatBoolean(getModeZ());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "FTPBufferSize")) return SettingConverter.instance.formatLong((long)(ftpClient.getFTPBufferSize()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "FTPTextBufferSize")) return SettingConverter.instance.formatLong((long)(ftpClient.getFTPTextBufferSize()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ListenTimeout")) return SettingConverter.instance.formatLong((long)(ftpClient.getListenTimeout()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TransferTimeout")) return SettingConverter.instance.formatLong((long)(ftpClient.getTransferTimeout()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TransferKeepAliveInterval")) return SettingConverter.instance.formatLong((long)(ftpClient.getTransferKeepAliveInterval()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TLSLayerKeepAlives")) return SettingConverter.instance.formatBoolean((ftpClient.getOptions() & 32) == 32);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ConcurrentConnections")) return SettingConverter.instance.formatLong((long)(ftpClient.getConcurrentConnections()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "MinSizeForConcurrentDownload")) return SettingConverter.instance.formatLong(ftpClient.getMinSizeForConcurrentDownload());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "Options")) return SettingConverter.instance.formatLong((long)(getOptions()));
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "UseProxySettingsForDataChannel")) return SettingConverter.instance.formatBoolean(ftpClient.getUseProxySettingsForDataChannel());
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "TempPath")) return SettingConverter.instance.asIs(tempPath);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "CloseQuietly")) return SettingConverter.instance.formatBoolean(closeQuietly);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "EventOrigin"))
            return SettingConverter.instance.formatLong((ftpClient != null) ? (ftpClient.getEvtOriginatesFromDataChannel() ? 2 : 1) : 0);
        else if (CoreUtils.equalsIgnoreCaseNullable(name, "ControlChannelLog")) return SettingConverter.instance.asIs(controlLog);
        else return super.readSetting(name);
    }

    /**
     * Called in a finally block by every method that calls resetTransferState, so the storages are
     * cleared after success and failure alike.
     */
    protected void finishOperation() {
        clearStorages();
    }

    /**
     * Codes 0 to 6 map to the library transfer modes in the order listed, and getTransferModeCode
     * is the inverse. The mode is only stored here and later used by uploadFiles and
     * downloadFiles; other codes raise 0x100004 and leave the current mode unchanged.
     */
    public void setTransferMode(int value) {
        switch (value) {
            case 0: transferMode = TSBFileTransferMode.ftmOverwrite; break;
            case 1: transferMode = TSBFileTransferMode.ftmSkip; break;
            case 2: transferMode = TSBFileTransferMode.ftmAppendToEnd; break;
            case 3: transferMode = TSBFileTransferMode.ftmResume; break;
            case 4: transferMode = TSBFileTransferMode.ftmOverwriteIfDiffSize; break;
            case 5: transferMode = TSBFileTransferMode.ftmSaveWithNewName; break;
            case 6: transferMode = TSBFileTransferMode.ftmRenameExistingTarget; break;
            default:
                CoreUtils.throwIntError(0x100004, "Unsupported transfer mode");
                break;
        }
    }

    /**
     * Same as uploadStream except that the data is appended to the remote file.
     */
    public void appendStream(InputStream localStream, String remoteName) {
        transferStream(localStream, remoteName, true);
    }

    /**
     * Prefixes every line of a reply with '> ' by inserting the prefix after each CRLF, then
     * appends the result to controlLog with a trailing CRLF. For example, '211-Features\r\n211
     * End' is logged as '> 211-Features\r\n> 211 End\r\n'. The listener receives the original
     * text.
     */
    protected void onControlReceive(Object sender, String data) {
        String textRepr = SBStrUtils.stringReplace(data, "\r\n", "\r\n> ");
        String probe = "> ";
        if (controlLog != null) probe = controlLog + "> ";
        if (probe == null) probe = textRepr;
        else if (textRepr != null) probe += textRepr;
        controlLog = probe + "\r\n";
        if (listener != null)
            listener.fireControlReceive(data);
    }

    /**
     * Package-private forwarders like this one pass straight to the protected handlers, so
     * overriding a handler also changes what the forwarder does.
     */
    void forwardFileOperationResult(Object sender, TSBFtpFileOperation operation, String localPath, String remotePath, int errorCode, String errorMessage, TSBBoolean continueFlag) {
        onFileOperationResult(sender, operation, localPath, remotePath, errorCode, errorMessage, continueFlag);
    }

    void forwardFileOperation(Object sender, TSBFtpFileOperation operation, String localPath, String remotePath, TElFileOperationEventParams eventParams) {
        onFileOperation(sender, operation, localPath, remotePath, eventParams);
    }

    @Override
    protected void onTLSPSK(String host, String identity) {
        if (listener != null) listener.fireTLSPSK(host, identity);
    }

    public void setEncryptDataChannel(boolean value) {
        ftpClient.setEncryptDataChannel(value);
    }

    /**
     * Byte-array counterpart of appendStream, sharing transferStream's checks and resume handling.
     */
    public void appendBytes(byte[] data, String remoteName) {
        InputStream stream = StreamUtils.toInputStream(data);
        try {
            transferStream(stream, remoteName, true);
        } finally {
            CoreUtils.ignore(stream);
        }
    }

    /**
     * Data-channel counters read separate library totals from the control-channel counters above.
     */
    protected long getDataBytesSent(Object sender) {
        return ftpClient.getTotalDataBytesSent();
    }

    public String getUsername() {
        return ftpClient.getUsername();
    }

    /**
     * Codes 0 to 2 mean copy, copy then delete immediately, and copy then delete on completion.
     * The value is used only by the multi-file transfers, and getCopyModeCode maps it back.
     */
    public void setCopyMode(int value) {
        switch (value) {
            case 0: copyMode = TSBFileCopyMode.fcmCopy; break;
            case 1: copyMode = TSBFileCopyMode.fcmCopyAndDeleteImmediate; break;
            case 2: copyMode = TSBFileCopyMode.fcmCopyAndDeleteOnCompletion; break;
            default: CoreUtils.throwIntError(0x100004, "Unsupported copy mode"); break;
        }
    }

    /**
     * Text lines from the data channel go only to the listener; unlike control traffic, they are
     * not added to controlLog.
     */
    protected void onTextDataLine(Object sender, String data) {
        if (listener != null) listener.fireTextDataLine(data);
    }

    public void setAdjustPasvAddress(boolean value) {
        ftpClient.setAdjustPasvAddress(value);
    }

    protected long getDataBytesReceived(Object sender) {
        return ftpClient.getTotalDataBytesReceived();
    }

    /**
     * Returns the password as held by the library client; the masking in onControlSend applies
     * only to the log.
     */
    public String getPassword() {
        return ftpClient.getPassword();
    }

    /**
     * Codes 0 none, 1 lower and 2 upper are passed later to the multi-file transfers; other codes
     * raise 0x100004.
     */
    public void setCaseConversion(int value) {
        switch (value) {
            case 0: caseConversion = TSBCaseConversion.sccNone; break;
            case 1: caseConversion = TSBCaseConversion.sccLower; break;
            case 2: caseConversion = TSBCaseConversion.sccUpper; break;
            default: CoreUtils.throwIntError(0x100004, "Unsupported case conversion"); break;
        }
    }

    void forwardControlSend(Object sender, String data) {
        onControlSend(sender, data);
    }

    public void setUsername(String value) {
        ftpClient.setUsername(value);
    }

    /**
     * Overwrites the remote file from a local path; see transferFile for the checks and resume
     * handling.
     */
    public void uploadFile(String localName, String remoteName) {
        transferFile(localName, remoteName, false);
    }

    public void setModeZ(boolean value) {
        ftpClient.setModeZ(value);
    }

    /**
     * Package-private accessors for the control and data byte counters; each calls the matching
     * protected getter, so overriding that getter changes what they return.
     */
    long getBytesSentCallback(Object sender) {
        return getControlBytesSent(sender);
    }

    /**
     * Accepts codes 0 to 4 and passes them to the library as shorts; getAuthCmdCode reports any
     * library value outside 0 to 4 as 0.
     */
    public void setAuthCmd(int value) {
        switch (value) {
            case 0: ftpClient.setAuthCmd((short)(0)); break;
            case 1: ftpClient.setAuthCmd((short)(1)); break;
            case 2: ftpClient.setAuthCmd((short)(2)); break;
            case 3: ftpClient.setAuthCmd((short)(3)); break;
            case 4: ftpClient.setAuthCmd((short)(4)); break;
            default: CoreUtils.throwIntError(0x100004, "Unsupported auth command"); break;
        }
    }

    void forwardControlReceive(Object sender, String data) {
        onControlReceive(sender, data);
    }

    public void setPassword(String value) {
        ftpClient.setPassword(value);
    }

    /**
     * Splits localMask using backslash as the delimiter. Whether localMask names an existing local
     * file decides whether its last segment is treated as a pattern even without wildcards. The
     * directory and pattern from parseMask go to the library together with the stored mode, copy,
     * case and recursion settings.
     */
    public void uploadFiles(String localMask, String remotePath) {
        if (SBStrUtils.stringIsEmpty(localMask)) CoreUtils.throwIntError(0x100001, "Local path is empty");
        if (SBStrUtils.stringIsEmpty(remotePath)) CoreUtils.throwIntError(0x100001, "The remote directory is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        try {
            // parseMask runs inside the try, so finishOperation still runs if it throws.
            parseMask(localMask, SBUtils.fileExists(localMask), '\\');
            try {
                fireIntercept(0, "FTPClient.BeforeUploadFiles.FTPClient", ftpClient);
                ftpClient.uploadFiles(localPattern, remotePattern, remotePath, transferMode, copyMode, caseSensitive, caseConversion, recursive);
            } catch (Exception ex) {
                StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Failed to upload the files"));
            }
        } finally {
            finishOperation();
        }
    }

    /**
     * Unlike the transfers, this calls neither resetTransferState nor finishOperation;
     * closeControlChannel is passed through to the library.
     */
    public void clearCommandChannel(boolean closeControlChannel) {
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        try {
            fireIntercept(0, "FTPClient.BeforeClearCommandChannel.FTPClient", ftpClient);
            ftpClient.clearCommandChannel(closeControlChannel);
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "CCC operation failed"));
        }
    }

    public boolean isPassiveMode() {
        return ftpClient.getPassiveMode();
    }

    long getBytesReceivedCallback(Object sender) {
        return getControlBytesReceived(sender);
    }

    /**
     * Returns the inherited authOptions object, so the control channel details and the
     * authentication options share one instance.
     */
    public ChannelInfo getControlChannelInfo() {
        return authOptions;
    }

    /**
     * Only bits 1, 2, 4, 8 and 16 are kept, and the result replaces the library options; for
     * example, 37 (32+4+1) becomes 5. Because of this, any call clears bit 32, which
     * TLSLayerKeepAlives sets.
     */
    public void setOptions(int value) {
        int effective = 0;
        if ((value & 1) != 0) effective = 1;
        if ((value & 2) != 0) effective |= 2;
        if ((value & 4) != 0) effective |= 4;
        if ((value & 8) != 0) effective |= 8;
        if ((value & 16) != 0) effective |= 16;
        ftpClient.setOptions(effective);
    }

    void forwardTextDataLine(Object sender, String data) {
        onTextDataLine(sender, data);
    }

    public void setAccountInfo(String value) {
        ftpClient.setAccountInfo(value);
    }

    public void appendFile(String localName, String remoteName) {
        transferFile(localName, remoteName, true);
    }

    long getDataBytesSentCallback(Object sender) {
        return getDataBytesSent(sender);
    }

    /**
     * Downloads into a fresh memory stream and returns its full contents. tempPath is not used
     * here, so the whole file is held in memory, and resumeOffset is consumed on success as in the
     * other single transfers.
     */
    public byte[] downloadBytes(String remoteName) {
        if (SBStrUtils.stringIsEmpty(remoteName)) CoreUtils.throwIntError(0x100001, "The remote filename is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        byte[] result = null;
        try {
            TElMemoryStream stream = new TElMemoryStream();
            try {
                try {
                    fireIntercept(0, "FTPClient.BeforeDownloadFile.FTPClient", ftpClient);
                    ftpClient.downloadStream(remoteName, stream, TSBFileTransferMode.ftmOverwrite, resumeOffset);
                    result = StreamUtils.readAllBytes(stream);
                    resumeOffset = -1;
                } catch (Exception ex) {
                    StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Failed to download the file"));
                }
            } finally {
                CoreUtils.ignore(stream);
            }
        } finally {
            finishOperation();
        }
        return result;
    }

    /**
     * Writes straight to localName with ftmOverwrite and the pending resumeOffset; the stored
     * transferMode is not consulted.
     */
    public void downloadFile(String remoteName, String localName) {
        if (SBStrUtils.stringIsEmpty(localName)) CoreUtils.throwIntError(0x100001, "Local filename is empty");
        if (SBStrUtils.stringIsEmpty(remoteName)) CoreUtils.throwIntError(0x100001, "The remote filename is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        try {
            fireIntercept(0, "FTPClient.BeforeDownloadFile.FTPClient", ftpClient);
            ftpClient.downloadFile(remoteName, localName, TSBFileTransferMode.ftmOverwrite, resumeOffset);
            resumeOffset = -1;
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Failed to download the file"));
        } finally {
            finishOperation();
        }
    }

    public ChannelInfo getDataChannelInfo() {
        return dataChannelInfo;
    }

    public int getTransferType() {
        return (ftpClient.getTransferType() != 0) ? 1 : 0;
    }

    long getDataBytesReceivedCallback(Object sender) {
        return getDataBytesReceived(sender);
    }

    /**
     * Like the other simple control commands, this skips resetTransferState and finishOperation.
     */
    public void changeDir(String pathName) {
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        try {
            fireIntercept(0, "FTPClient.BeforeChangeDir.FTPClient", ftpClient);
            ftpClient.cwd(pathName);
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Change directory operation failed"));
        }
    }

    /**
     * Probes remoteMask with MLST first; it counts as a file only when the probe succeeds and
     * reports file type 2. The mask is then split on '/', and the resulting directory and pattern
     * are passed to the library with the stored mode, copy, case and recursion settings.
     */
    public void downloadFiles(String remoteMask, String localPath) {
        boolean isFile = false;

        if (SBStrUtils.stringIsEmpty(localPath)) CoreUtils.throwIntError(0x100001, "Local directory name is empty");
        if (SBStrUtils.stringIsEmpty(remoteMask)) CoreUtils.throwIntError(0x100001, "The remote path is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        // any failure while probing the remote path just means no split by delimiter
        try {
            TElFTPFileInfo dir = new TElFTPFileInfo();
            try {
                // mlst's boolean only gates the check; the reported file type decides the final
                // value.
                isFile = ftpClient.mlst(remoteMask, dir);
                if (isFile) isFile = (dir.getFileType() == 2);
            } finally {
                CoreUtils.ignore(dir);
            }
        } catch (Throwable ex) {
            isFile = false;
        }
        try {
            parseMask(remoteMask, isFile, '/');
            try {
                fireIntercept(0, "FTPClient.BeforeDownloadFiles.FTPClient", ftpClient);
                ftpClient.downloadFiles(localPattern, remotePattern, localPath, transferMode, copyMode, caseSensitive, caseConversion, recursive);
            } catch (Exception ex) {
                StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Failed to download the files"));
            }
        } finally {
            finishOperation();
        }
    }

    /**
     * Remote delete without a state reset; on failure the text gains the reply-code reason from
     * formatErrorMessage.
     */
    public void deleteFile(String remoteName) {
        if (SBStrUtils.stringIsEmpty(remoteName)) CoreUtils.throwIntError(0x100001, "The remote filename is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        try {
            fireIntercept(0, "FTPClient.BeforeDeleteFile.FTPClient", ftpClient);
            ftpClient.delete(remoteName);
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Delete file operation failed"));
        }
    }

    /**
     * Both names must be non-empty before the connection is checked, and the library performs the
     * rename in one call.
     */
    public void renameFile(String oldName, String newName) {
        if (SBStrUtils.stringIsEmpty(oldName)) CoreUtils.throwIntError(0x100001, "The source filename is empty");
        if (SBStrUtils.stringIsEmpty(newName)) CoreUtils.throwIntError(0x100001, "The destination filename is not set");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");

        try {
            fireIntercept(0, "FTPClient.BeforeRenameFile.FTPClient", ftpClient);
            ftpClient.rename(oldName, newName);
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Rename operation failed"));
        }
    }

    public boolean getEncryptDataChannel() {
        return ftpClient.getEncryptDataChannel();
    }

    /**
     * Same shape as deleteFile, applied to a directory.
     */
    public void removeDir(String pathName) {
        if (SBStrUtils.stringIsEmpty(pathName)) CoreUtils.throwIntError(0x100001, "The remote directory is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        try {
            fireIntercept(0, "FTPClient.BeforeDeleteDir.FTPClient", ftpClient);
            ftpClient.removeDir(pathName);
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Delete directory operation failed"));
        }
    }

    public boolean getAdjustPasvAddress() {
        return ftpClient.getAdjustPasvAddress();
    }

    public long getResumeOffset() {
        return resumeOffset;
    }

    /**
     * Returns the library's answer from inside the try while the finally still calls
     * finishOperation; the trailing false is reached only if the error call returns.
     */
    public boolean directoryExists(String pathName) {
        if (SBStrUtils.stringIsEmpty(pathName)) CoreUtils.throwIntError(0x100001, "The remote directory is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        try {
            try {
                fireIntercept(0, "FTPClient.BeforeDirExists.FTPClient", ftpClient);
                return ftpClient.directoryExists(pathName);
            } catch (Exception ex) {
                StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Directory exists operation failed"));
            }
        } finally {
            finishOperation();
        }

        return false;
    }

    public String getAccountInfo() {
        return ftpClient.getAccountInfo();
    }

    /**
     * Same structure as directoryExists, applied to a file.
     */
    public boolean fileExists(String remoteName) {
        if (SBStrUtils.stringIsEmpty(remoteName)) CoreUtils.throwIntError(0x100001, "The remote filename is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        try {
            try {
                fireIntercept(0, "FTPClient.BeforeFileExists.FTPClient", ftpClient);
                return ftpClient.fileExists(remoteName);
            } catch (Exception ex) {
                StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "File exists operation failed"));
            }
        } finally {
            finishOperation();
        }

        return false;
    }

    /**
     * result is set to -1 before the error is passed on, so -1 is returned if that call returns;
     * otherwise the library's size is returned.
     */
    public long getFileSize(String remoteName) {
        long result = 0;

        if (SBStrUtils.stringIsEmpty(remoteName)) CoreUtils.throwIntError(0x100001, "The remote filename is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        resetTransferState();

        try {
            try {
                fireIntercept(0, "FTPClient.BeforeGetFileSize.FTPClient", ftpClient);
                result = ftpClient.getFileSize(remoteName);
            } catch (Exception ex) {
                result = -1;
                StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Get file size operation failed"));
            }
        } finally {
            finishOperation();
        }

        return result;
    }

    public boolean getModeZ() {
        return ftpClient.getModeZ();
    }

    /**
     * Returns the accumulated control log, in which commands starting with 'PASS ' appear masked.
     */
    public String getControlLog() {
        return controlLog;
    }

    public void makeDir(String pathName) {
        if (SBStrUtils.stringIsEmpty(pathName)) CoreUtils.throwIntError(0x100001, "The remote directory is empty");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");

        try {
            fireIntercept(0, "FTPClient.BeforeMakeDir.FTPClient", ftpClient);
            ftpClient.makeDir(pathName);
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Make directory operation failed"));
        }
    }

    /**
     * Non-null only from within the listener's list-entry callback during listDirectory.
     */
    public TransferRecord getCurrentEntry() {
        return currentEntry;
    }

    /**
     * accountInfo is sent as given, without an emptiness check.
     */
    public void acct(String accountInfo) {
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        try {
            fireIntercept(0, "FTPClient.BeforeAcct.FTPClient", ftpClient);
            ftpClient.acct(accountInfo);
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Acct operation failed"));
        }
    }

    /**
     * Returns the library's result for the raw command, or -1 if the error call returns; an empty
     * short array is passed as the second argument.
     */
    public int sendCommand(String command) {
        int result = -1;

        if (SBStrUtils.stringIsEmpty(command)) CoreUtils.throwIntError(0x100001, "No command was supplied");
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");

        try {
            fireIntercept(0, "FTPClient.BeforeSendCommand.FTPClient", ftpClient);
            result = ftpClient.sendCmd(command, new short[]{});
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Operation failed"));
        }

        return result;
    }

    public boolean isActive() {
        return ftpClient.getActive();
    }

    /**
     * A null mode counts as overwrite, code 0, and so does any value not listed.
     */
    public int getTransferModeCode() {
        if ((transferMode == null) || (transferMode == TSBFileTransferMode.ftmOverwrite)) return 0;
        else if (transferMode == TSBFileTransferMode.ftmSkip) return 1;
        else if (transferMode == TSBFileTransferMode.ftmAppendToEnd) return 2;
        else if (transferMode == TSBFileTransferMode.ftmResume) return 3;
        else if (transferMode == TSBFileTransferMode.ftmOverwriteIfDiffSize) return 4;
        else if (transferMode == TSBFileTransferMode.ftmSaveWithNewName) return 5;
        else if (transferMode == TSBFileTransferMode.ftmRenameExistingTarget) return 6;
        return 0;
    }

    /**
     * A null or unlisted copy mode reports 0, matching the default set in the constructor.
     */
    public int getCopyModeCode() {
        if ((copyMode == null) || (copyMode == TSBFileCopyMode.fcmCopy)) return 0;
        else if (copyMode == TSBFileCopyMode.fcmCopyAndDeleteImmediate) return 1;
        else if (copyMode == TSBFileCopyMode.fcmCopyAndDeleteOnCompletion) return 2;
        return 0;
    }

    /**
     * A null or unlisted case conversion reports 0, matching the default set in the constructor.
     */
    public int getCaseConversionCode() {
        if ((caseConversion == null) || (caseConversion == TSBCaseConversion.sccNone)) return 0;
        else if (caseConversion == TSBCaseConversion.sccLower) return 1;
        else if (caseConversion == TSBCaseConversion.sccUpper) return 2;
        return 0;
    }

    /**
     * Passes library values 0 to 4 through unchanged and maps anything else to 0.
     */
    public int getAuthCmdCode() {
        switch (ftpClient.getAuthCmd())
        {
          case 0:
            return 0;
          case 1:
            return 1;
          case 2:
            return 2;
          case 3:
            return 3;
          case 4:
            return 4;
        }
        return 0;
    }

    /**
     * Records severity (2 fatal, 1 otherwise) and origin (1 remote, 0 local) before notifying the
     * listener, so ErrorSeverity and ErrorOrigin are already current inside the listener's
     * handler; the message passed is always empty.
     */
    @Override
    public final void tsbErrorEventCallback(TObject sender, int errorCode, boolean fatal, boolean remote) {
        if (fatal) errorSeverity = 2;
        else errorSeverity = 1;
        this.errorOrigin = (remote) ? 1 : 0;
        if (listener != null) listener.fireError(errorCode, "");
    }

    /**
     * continueFlag round-trips through a one-element array so the listener can change it; without
     * a listener, the library's value is left as is.
     */
    @Override
    public final void tsbProgressEventCallback(TObject sender, long processed, long total, TSBBoolean continueFlag) {
        if (listener != null) {
            boolean[] continueFlagRef = CoreUtils.singletonBooleanArray(continueFlag.value);
            listener.fireProgress(processed, total, continueFlagRef);
            continueFlag.value = CoreUtils.unpackBoolean(continueFlagRef);
        }
    }

    /**
     * When the library has a data TLS client, its connection info is copied into dataChannelInfo;
     * otherwise the previous info stays in place.
     */
    @Override
    public final void tsbftpsDataChannelSetupEventCallback(TObject sender) {
        if (ftpClient.getDataSSLClient() != null)
            dataChannelInfo.setConnectionInfo(ftpClient.getDataSSLClient().getConnectionInfo());
    }

    public int getOptions() {
        return ftpClient.getOptions();
    }

    /**
     * Does nothing when not connected. closeQuietly is passed to close, and a failure is passed on
     * with a fixed message rather than through formatErrorMessage.
     */
    public void disconnect() {
        if (ftpClient.getActive()) {
            try {
                ftpClient.close(closeQuietly);
            } catch (Exception ex) {
                StreamUtils.throwWithMessage(ex, "Disconnect failed");
            }
        }
    }

    /**
     * Returns the library's current directory; null is returned only if the error call returns.
     */
    public String getCurrentDir() {
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        try {
            fireIntercept(0, "FTPClient.BeforeGetCurrentDir.FTPClient", ftpClient);
            return ftpClient.getCurrentDir();
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Get current directory operation failed"));
        }
        return null;
    }

    /**
     * Requires an active connection but no state reset; the library's abort is called directly
     * after the intercept.
     */
    public void abort() {
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        try {
            fireIntercept(0, "FTPClient.BeforeAbort.FTPClient", ftpClient);
            ftpClient.abort();
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "Abort operation failed"));
        }
    }

    /**
     * Like the other control-only commands, this performs no transfer state reset and no storage
     * cleanup.
     */
    public void noop() {
        if (!ftpClient.getActive()) CoreUtils.throwIntError(0x100003, "The client is not connected");
        try {
            fireIntercept(0, "FTPClient.BeforeNoop.FTPClient", ftpClient);
            ftpClient.noop();
        } catch (Exception ex) {
            StreamUtils.throwWithMessage(ex, formatErrorMessage(ex, "NOOP operation failed"));
        }
    }
}
