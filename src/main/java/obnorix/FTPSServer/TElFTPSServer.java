/*
 * Runs the server side of one FTP control session with optional TLS, driven entirely by callbacks:
 * the host passes socket bytes in through receive handlers and writes out what the send handlers
 * return. dataAvailable is the pump. readCommandData gathers control bytes, processCommandData
 * cuts them into lines for processCommand, which hands each verb to its own processCommand method,
 * and sendReplyData flushes queued replies. File and directory work goes to request events whose
 * result codes vfsCodeToFTPCode maps to replies. Transfers move bytes between the transfer, data
 * and SSL spools over repeated performTransfer calls, and every TLS session copies its settings
 * from FTplServer.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.system;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;
import org.freepascal.rtl.TObject;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBString;
import obnorix.Base.TSBBoolean;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBBaseClasses;
import obnorix.SSLCommon.EElSecureServerError;

/**
 * One instance serves one client connection and does no socket I/O of its own. The host assigns
 * the six I/O handlers and a message table, then calls open. From then on it calls dataAvailable
 * whenever control or data bytes may be waiting, closeDataConnection when the data socket ends,
 * and transferDataFinished when a download source is exhausted. No member is synchronized, so the
 * host must serialize all calls on one instance.
 */
public class TElFTPSServer extends TSBBaseObject {
  /**
   * Three-letter month names for LIST lines, filled by the static initializer. listLineForFile
   * indexes this array with getMonth() of the modification date, so that value must lie between 0
   * and 11.
   */
  static String[]
    monthNames;
  static String evalContentTemplate = "Welcome to ObnoRix FTP server (this is an TIME-LIMITED version that will expire in %d days)";
  // Represents the FTPS server class.

  protected boolean
    FAuthenticated;
  /**
   * Copy of FASCIIMode taken by prepareTransfer, so a TYPE command sent during a running transfer
   * does not switch conversion halfway. MLSD sets it to false after prepareTransfer.
   * processTransferData reads only this copy when it chooses between a raw copy and CRLF
   * conversion.
   */
  protected boolean
    FCurrentASCIIMode;
  /**
   * Set by transferDataNeeded once the list-item handler returns a nonzero code. It stops further
   * item requests and makes processTransferData flush the last partial line. prepareTransfer
   * clears it before the next listing.
   */
  protected boolean
    FListCompleted;
  /**
   * True while LIST, NLST or MLSD is streaming. It makes transferDataNeeded pull entries from the
   * list-item handler instead of OnTransferDataNeeded. transferCompleted and abortTransfer clear
   * it.
   */
  protected boolean
    FListInProgress;
  /**
   * Reply bytes produced while the control SSL session exists but its handshake is not finished,
   * for example the greeting under implicit TLS. sendReply checks getActive and appends here
   * instead of calling sendData. handleSSLServerOpenConnection pushes these bytes through the
   * session once it opens.
   */
  protected byte[]
    FReplySSLSpool;
  /**
   * Allows one reply per command: while it is true, sendReply returns without output.
   * processCommand clears it before dispatch. Paths that must send a second reply clear it again
   * on purpose, such as ABOR and the 150 or 125 preliminary reply of a data connection.
   */
  protected boolean
    FReplySent;
  /**
   * Set when the OnTransferProgress handler sets its flag to true. On a later pass performTransfer
   * then calls abortTransfer, closes the data connection and replies 426 instead of completing the
   * transfer.
   */
  protected boolean
    FTransferAborted;
  /**
   * Marks the payload side as done. For downloads this means every byte was produced, through the
   * end of a listing or through transferDataFinished. For uploads it means the peer's data has all
   * been handed over. performTransfer turns it into FTransferFinished, for downloads only once
   * FDataOutSpoolLen is 0.
   */
  protected boolean
    FTransferDataFinished;
  /**
   * Marks the data phase as over. performTransfer still waits for the data channel to reach the
   * disconnected state, or for the SSL shutdown to drain, before it calls transferCompleted.
   * closeDataConnection also sets it when the host reports that the socket is gone.
   */
  protected boolean
    FTransferFinished;
  /**
   * Bytes of payload consumed so far, passed to OnTransferProgress. For ASCII downloads it counts
   * source bytes taken from the transfer spool, not the longer CRLF output. For uploads it counts
   * bytes taken from FDataInSpool.
   */
  protected long
    FTransferProgress;
  /**
   * Expected total for progress reports. RETR sets it to the file size from the info handler, and
   * STOR and APPE set it to FAllocateSize. Otherwise it is 0 until the end of the transfer, when
   * it is set to FTransferProgress.
   */
  protected long
    FTransferSize;
  /**
   * False while the total is unknown, for example when the info handler reports a negative size.
   * It becomes true once the end of the transfer sets FTransferSize to FTransferProgress.
   */
  protected boolean
    FTransferSizeKnown;
  /**
   * Event holders like this one are tested throughout with method.code != null to tell whether a
   * handler is assigned. The get and set methods near the end copy handlers into and out of these
   * fields.
   */
  protected TNotifyEvent
    FOnOpen = new TNotifyEvent();
  /**
   * Reads raw control-connection bytes from the host into a buffer and reports the count through
   * its TSBInteger. open refuses to start without it. readCommandData asks for at most 256 bytes
   * per call. With TLS active, handleSSLServerReceive calls it on behalf of the SSL engine.
   */
  protected TSBReceiveEvent
    FOnCmdReceive = new TSBReceiveEvent();
  /**
   * Receives the bytes to write to the control socket, either plaintext replies or SSL records.
   * Each sendReplyData call passes them as one array. open refuses to start without it.
   */
  protected TSBSendEvent
    FOnCmdSend = new TSBSendEvent();
  /**
   * Reads raw data-connection bytes. receiveData offers FTmpBuffer with room for
   * FTransferBlockSize bytes and appends whatever count the handler reports. Required by open.
   */
  protected TSBReceiveEvent
    FOnDataReceive = new TSBReceiveEvent();
  /**
   * Receives bytes to write to the data socket. Each call gets a fresh copy of the spool contents,
   * so the host may keep the array. Required by open.
   */
  protected TSBSendEvent
    FOnDataSend = new TSBSendEvent();
  /**
   * Supplies download payload for RETR. Given FTmpBuffer and FTransferBlockSize, the handler fills
   * bytes and sets the count. It has no end flag of its own, so the host signals the end by
   * calling transferDataFinished. Required by open.
   */
  protected TSBReceiveEvent
    FOnTransferDataNeeded = new TSBReceiveEvent();
  /**
   * Receives upload payload for STOR and APPE as a fresh array per call, after
   * transferDataAvailable has moved the bytes out of the data spools. Required by open.
   */
  protected TSBSendEvent
    FOnTransferDataAvailable = new TSBSendEvent();
  /**
   * Called after each transfer step with the progress and the expected size. If the handler sets
   * its boolean to true, the transfer is marked aborted, and a later performTransfer pass handles
   * that.
   */
  protected TSBFTPSServerTransferProgressEvent
    FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
  /**
   * Called by transferCompleted before the final 226 or 250 reply is queued.
   */
  protected TNotifyEvent
    FOnTransferCompleted = new TNotifyEvent();
  /**
   * Called first by abortTransfer, before any spool or flag is reset, so the handler can still
   * read the transfer state.
   */
  protected TNotifyEvent
    FOnAbortTransfer = new TNotifyEvent();
  /**
   * Called at the very end of close, after both SSL sessions have been freed.
   */
  protected TNotifyEvent
    FOnClose = new TNotifyEvent();
  /**
   * Decides a USER login. The handler sets whether the name is allowed and whether a password must
   * follow. Both start as not allowed and password needed.
   */
  protected TSBFTPSServerUsernameReceivedEvent
    FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();
  /**
   * Called for each parsed command before built-in dispatch. If the handler sets its boolean to
   * true, all built-in handling is skipped, including the reply and the cancelling of a pending
   * rename.
   */
  protected TSBFTPSServerCommandReceivedEvent
    FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
  /**
   * Called for verbs that processCommand does not know. If it sets its boolean, no 502 is sent, so
   * the handler must reply itself, for example through sendCustomReply.
   */
  protected TSBFTPSServerCommandUnhandledEvent
    FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
  /**
   * Told the command and the final reply code each time sendReply actually sends. One case is
   * skipped: a reply whose command equals the running transfer's command while that transfer is in
   * progress.
   */
  protected TSBFTPSServerCommandProcessedEvent
    FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
  /**
   * Checks the password for FUsername. The result starts as not allowed, so without a handler
   * every PASS gets 530.
   */
  protected TSBFTPSServerPasswordAuthEvent
    FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();
  /**
   * May change the reply code and text just before sendReply formats them. It runs only for
   * replies that will really be sent.
   */
  protected TSBFTPSServerBeforeSendReplyEvent
    FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
  /**
   * Returns the current directory and an error code for PWD; code 0 means success.
   */
  protected TSBFTPSServerDirectoryRequestEvent
    FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  /**
   * Creates a directory for MKD. It may also replace the path text, which then fills %dir% in the
   * 257 reply.
   */
  protected TSBFTPSServerDirectoryRequestEvent
    FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  /**
   * Removes a directory for RMD; code 0 gives 250.
   */
  protected TSBFTPSServerDirectoryRequestEvent
    FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  /**
   * Asked by REST to accept a restart position. It must set its flag, otherwise the reply is 550.
   * FEAT lists REST STREAM only when this handler is assigned.
   */
  protected TSBFTPSServerRestartTransferRequestEvent
    FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
  /**
   * Changes directory for CWD, and for CDUP with the path "..". Code 0 gives 250.
   */
  protected TSBFTPSServerDirectoryRequestEvent
    FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  /**
   * Asked by PORT and EPRT to accept a client address and port. The flag must be set to true for
   * active mode; otherwise PORT answers 421 and EPRT answers 425.
   */
  protected TSBFTPSServerDataPortChangeEvent
    FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
  /**
   * Asked by PASV for the listening address and port. The address must be dotted decimal IPv4
   * text, and the flag must be set to get a 227 reply.
   */
  protected TSBFTPSServerPassiveModeRequestEvent
    FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();
  /**
   * Asked whenever a transfer needs the data connection. doDataConnectionNeeded maps the ordinal
   * of its result to not connected, pending or connected.
   */
  protected TSBFTPSServerDataConnectionNeededEvent
    FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();
  /**
   * Called by dataConnectionClosed after the data channel state and any data SSL session have been
   * reset.
   */
  protected TSBFTPSServerDataConnectionCloseEvent
    FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();
  /**
   * Starts a listing for LIST, NLST, MLSD and STAT on a path; a nonzero code rejects it.
   */
  protected TSBFTPSServerDirectoryRequestEvent
    FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
  /**
   * Fills FTemporaryFileInfo with the next entry and sets code 0, or sets a nonzero code when the
   * listing is over. Every listing loop stops only on that nonzero code.
   */
  protected TSBFTPSServerFileListItemRequestEvent
    FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
  /**
   * Called after the 226 reply of a finished LIST, NLST or MLSD.
   */
  protected TNotifyEvent
    FOnFileListCompleted = new TNotifyEvent();
  /**
   * Supplies free text for STAT without an argument; an empty text gives 450.
   */
  protected TSBFTPSServerInformationRequestEvent
    FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();
  /**
   * Opens a file for RETR. Only this handler's code decides whether the download starts.
   */
  protected TSBFTPSServerFileRequestEvent
    FOnFileRetrieveRequest = new TSBFTPSServerFileRequestEvent();
  /**
   * Asked by ALLO whether the given size can be reserved. Its flag starts true, so ALLO succeeds
   * when no handler is assigned.
   */
  protected TSBFTPSServerFileAllocateEvent
    FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
  /**
   * Opens a file for STOR. Without it the preset code stays nonzero and the reply is 450.
   */
  protected TSBFTPSServerFileRequestEvent
    FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();
  /**
   * Opens a file for APPE, the same way as for STOR.
   */
  protected TSBFTPSServerFileRequestEvent
    FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();
  /**
   * Fills FTemporaryFileInfo for SIZE, MDTM, MLST, STAT, RETR and RNFR. The attribute mask set
   * before the call says which facts are wanted, and the handler may clear facts it cannot supply.
   */
  protected TSBFTPSServerFileInfoNeededEvent
    FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
  /**
   * Deletes a file for DELE.
   */
  protected TSBFTPSServerFileRequestEvent
    FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();
  /**
   * Renames FRenameFrom to the RNTO argument.
   */
  protected TSBFTPSServerFileRenameRequestEvent
    FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();
  /**
   * Given each newly built control or data TElSSLServer right before it opens, so the host can
   * adjust that one session beyond the template settings.
   */
  protected TSBFTPSServerEstablishSecureConnectionEvent
    FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
  /**
   * Handles HOST. The code starts at 250, so the command is accepted without a handler. FEAT lists
   * HOST only when this handler is assigned.
   */
  protected TSBFTPSServerHostRequestEvent
    FOnHostRequest = new TSBFTPSServerHostRequestEvent();
  /**
   * Asked by EPSV for a listening port, given the requested protocol text. Its flag must be set to
   * get a 229 reply.
   */
  protected TSBFTPSServerExtPassiveModeRequestEvent
    FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();
  /**
   * Handles SITE. It may set the reply code, which starts at 502, and a response text that is sent
   * in place of the message table text when it is not empty.
   */
  protected TSBFTPSServerSiteCommandEvent
    FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
  /**
   * Required whenever a session asks for certificate validation; both validate callbacks throw
   * EElSecureServerError without it. Its boolean argument is true for a data-channel certificate
   * and false for a control-channel one.
   */
  protected TSBFTPSServerCertificateValidateEvent
    FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
  /**
   * Attached to a session's remote signing only when the template's remote signing certificate
   * index is not negative. Assigning it also turns on the remote-decrypt hook for that session.
   */
  protected TSBSSLRemoteSignEvent
    FOnRemoteSign = new TSBSSLRemoteSignEvent();
  /**
   * Called by handleSSLServerRemoteDecrypt; when it is unassigned the result is an empty array.
   */
  protected TSBSSLRemoteDecryptEvent
    FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
  /**
   * True between open and close. open refuses a second start, and close and dataAvailable refuse
   * to run while it is false.
   */
  protected boolean
    FActive = false;
  /**
   * Records the last accepted data mode. PASV and EPSV set it, PORT and EPRT clear it, and open
   * resets it. The class itself only exposes it through getPassiveMode.
   */
  protected boolean
    FPassiveMode = false;
  /**
   * Set by EPSV ALL. After that, PORT and PASV are answered 421 and EPRT 550, until open resets
   * it.
   */
  protected boolean
    FExtPassiveOnly = false;
  /**
   * Control bytes not yet parsed. Unlike the data spools it has no separate length: the array
   * length is the content length. Each append therefore resizes it exactly, and processCommandData
   * shrinks it to the unterminated tail.
   */
  protected byte[]
    FCommandSpool = new byte[0];
  /**
   * Encoded reply bytes waiting for sendReplyData. On a plaintext channel sendReply appends here;
   * with TLS, handleSSLServerSend appends the SSL records here instead.
   */
  protected byte[]
    FReplySpool = new byte[0];
  // data in/out spools
  protected byte[]
    FDataInSpool;
  /**
   * Count of valid bytes at the front of FDataInSpool. Each spool below pairs a buffer that only
   * grows with a length field like this one, and only the length marks where the data ends.
   * FDataInSpool holds plaintext received from the data channel.
   */
  protected int
    FDataInSpoolLen;
  /**
   * Plaintext waiting for the data channel, produced by processTransferData and drained by
   * sendData.
   */
  protected byte[]
    FDataOutSpool;
  protected int
    FDataOutSpoolLen;
  /**
   * Raw encrypted bytes read from the data socket. handleSSLServerReceive feeds them to the data
   * SSL session whenever it asks for input.
   */
  protected byte[]
    FDataInSSLSpool;
  protected int
    FDataInSSLSpoolLen;
  /**
   * Encrypted records produced by the data SSL session through handleSSLServerSend, waiting for
   * sendData.
   */
  protected byte[]
    FDataOutSSLSpool;
  protected int
    FDataOutSSLSpoolLen;
  // transfer data spool
  protected byte[]
    FTransferSpool;
  /**
   * Valid length of FTransferSpool, which holds payload on the application side. For downloads
   * these are bytes not yet converted into FDataOutSpool; for uploads, bytes not yet handed to
   * OnTransferDataAvailable.
   */
  protected int
    FTransferSpoolLen;
  // temporary transfer buffer, used to receive transfer data
  // from user before moving it to transfer spool.
  protected byte[]
    FTmpBuffer;
  /**
   * Scratch output of processTransferData for downloads, grown as needed. After each call its
   * first l bytes are appended to FDataOutSpool.
   */
  protected byte[]
    FDataBlock;
  /**
   * Name accepted by USER. While it is empty PASS replies 503, and a failed PASS clears it.
   */
  protected String
    FUsername;
  /**
   * First word of the SYST reply.
   */
  protected String
    FSystemType;
  /**
   * Uppercased verb of the command being processed. Replies sent later also use it as the command
   * name, such as the 426 after a failed transfer or the data connection replies.
   */
  protected String
    FLastCommand;
  /**
   * Verb that owned the data connection, recorded when doDataConnectionNeeded reaches the
   * connected state. It picks the listing format in transferDataNeeded and the final reply in
   * transferCompleted.
   */
  protected String
    FLastTransferCommand;
  /**
   * Path saved by a successful RNFR for the following RNTO; cleared together with FWasRNFR.
   */
  protected String
    FRenameFrom;
  /**
   * Transfer type chosen by TYPE; true means ASCII. It starts as ASCII and is copied into
   * FCurrentASCIIMode at the start of each transfer. SIZE reports sizes only while it is false.
   */
  protected boolean
    FASCIIMode;
  /**
   * True while a download runs, either RETR or a listing. Together with FUploadInProgress it makes
   * dataAvailable call performTransfer.
   */
  protected boolean
    FDownloadInProgress;
  /**
   * True while STOR or APPE receives data.
   */
  protected boolean
    FUploadInProgress;
  /**
   * Largest read requested from OnDataReceive or OnTransferDataNeeded. Reading pauses while the
   * spool in question already holds eight blocks, which is 524288 bytes at the default of 65536.
   */
  protected int
    FTransferBlockSize;
  /**
   * Number of list entries requested per transferDataNeeded call, so a long listing is spread over
   * several performTransfer steps.
   */
  protected int
    FTransferListItems;
  /**
   * True between a successful RNFR and the next command; processCommand clears it for any other
   * verb.
   */
  protected boolean
    FWasRNFR;
  /**
   * When set together with security bit 2, open starts TLS on the control channel at once instead
   * of waiting for AUTH.
   */
  protected boolean
    FImplicitSSL;
  /**
   * Bit mask read by the command handlers. Bit 1 permits USER without an encrypted control
   * channel, 2 enables encryption at all, 4 enables AUTH and PBSZ, 8 enables CCC, 16 allows a
   * clear data channel (TLS-C, PROT C) and 32 an encrypted one (TLS-P, SSL, PROT P).
   */
  protected int
    FSecurityOptions;
  /**
   * True while control traffic passes through FCmdSSLServer; readCommandData and sendReply choose
   * their path by it.
   */
  protected boolean
    FControlChannelEncrypted;
  /**
   * True after CCC until readCommandData sees the control SSL session inactive and frees it. It
   * also stops handleSSLServerCloseConnection from treating that close as the client leaving.
   */
  protected boolean
    FClearingControlChannel;
  /**
   * True while the data channel uses FDataSSLServer; dataConnectionClosed resets it.
   */
  protected boolean
    FDataChannelEncrypted;
  /**
   * Protection requested for later data connections, set by AUTH TLS-C, TLS-P or SSL and by PROT.
   * doDataConnectionNeeded builds a data SSL session only when it is true.
   */
  protected boolean
    FEncryptDataChannel;
  /**
   * Set when the control SSL session closes without CCC; readCommandData then closes the session
   * and the server.
   */
  protected boolean
    FControlChannelClosed;
  /**
   * State of the data connection. The comparisons in this class treat the ordinals as 0 not
   * connected, 1 pending, 2 establishing SSL, 3 connected, 4 SSL shutting down and 5 disconnected.
   */
  protected TSBFTPSInternalConnectionStatus
    FDataChannelStatus;
  /**
   * Control-channel SSL session, null while the channel is plaintext. open or
   * establishCommandSSLSession creates it; close, or the end of a CCC, frees it.
   */
  protected TElSSLServer
    FCmdSSLServer;
  /**
   * Data-channel SSL session for one transfer. doDataConnectionNeeded creates it, and
   * dataConnectionClosed or close frees it.
   */
  protected TElSSLServer
    FDataSSLServer;
  /**
   * Facts for MLST, MLSD and STAT lines, using bit 1 for size, 4 for type, 8 for modify, 16 for
   * create and 32 for UNIX mode. OPTS MLST replaces it, and FEAT marks the enabled facts with an
   * asterisk.
   */
  protected int
    FMLSDFileAttributes;
  /**
   * A single scratch record reused by every file-info and list-item request. Callers set its
   * included attributes before each request, and nothing read from it is meant to last past the
   * current command.
   */
  protected TElFTPSServerFileInfo
    FTemporaryFileInfo;
  /**
   * Chooses UTF-8 or the default encoding for decoding arguments and for encoding replies and
   * listing lines; OPTS UTF8 toggles it.
   */
  protected boolean
    FUseUTF8;
  /**
   * Supplies reply texts by code and command; open refuses to start while it is null.
   */
  protected TElFTPSServerMessageTable
    FMessageTable;
  /**
   * Size announced by a successful ALLO. The next STOR or APPE uses it as FTransferSize, and
   * transferCompleted and abortTransfer reset it to 0.
   */
  protected long
    FAllocateSize;
  /**
   * Template holding all TLS settings. The TLS accessors below read and write it, and each new
   * control or data session copies it through assignFromTemplate.
   */
  protected TElSSLServer
    FTplServer;
  /**
   * Allocates the spools and sets the defaults; nothing touches the network until open.
   */
  public  TElFTPSServer()
  {
    super();
    // Each event holder is deep-copied into a fresh procedural-variable instance
    FpcBaseProcVarType openProc;
    // Each block creates an unassigned event and copies it into the field, in the same direction
    // the setters use (source.fpcDeepCopy(target)). These handlers therefore start out empty, and
    // the local variables play no further part.
    FpcBaseProcVarType openCopy = openProc = new TNotifyEvent();
    TNotifyEvent openEvent = (TNotifyEvent)openProc;
    openCopy.fpcDeepCopy(FOnOpen);
    FpcBaseProcVarType cmdReceiveProc;
    FpcBaseProcVarType cmdReceiveCopy = cmdReceiveProc = new TSBReceiveEvent();
    TSBReceiveEvent cmdReceiveEvent = (TSBReceiveEvent)cmdReceiveProc;
    cmdReceiveCopy.fpcDeepCopy(FOnCmdReceive);
    FpcBaseProcVarType cmdSendProc;
    FpcBaseProcVarType cmdSendCopy = cmdSendProc = new TSBSendEvent();
    TSBSendEvent cmdSendEvent = (TSBSendEvent)cmdSendProc;
    cmdSendCopy.fpcDeepCopy(FOnCmdSend);
    FpcBaseProcVarType dataReceiveProc;
    FpcBaseProcVarType dataReceiveCopy = dataReceiveProc = new TSBReceiveEvent();
    TSBReceiveEvent dataReceiveEvent = (TSBReceiveEvent)dataReceiveProc;
    dataReceiveCopy.fpcDeepCopy(FOnDataReceive);
    FpcBaseProcVarType dataSendProc;
    FpcBaseProcVarType dataSendCopy = dataSendProc = new TSBSendEvent();
    TSBSendEvent dataSendEvent = (TSBSendEvent)dataSendProc;
    dataSendCopy.fpcDeepCopy(FOnDataSend);
    FpcBaseProcVarType transferDataNeededProc;
    FpcBaseProcVarType transferDataNeededCopy = transferDataNeededProc = new TSBReceiveEvent();
    TSBReceiveEvent transferDataNeededEvent = (TSBReceiveEvent)transferDataNeededProc;
    transferDataNeededCopy.fpcDeepCopy(FOnTransferDataNeeded);
    FpcBaseProcVarType transferDataAvailableProc;
    FpcBaseProcVarType transferDataAvailableCopy = transferDataAvailableProc = new TSBSendEvent();
    TSBSendEvent transferDataAvailableEvent = (TSBSendEvent)transferDataAvailableProc;
    transferDataAvailableCopy.fpcDeepCopy(FOnTransferDataAvailable);
    FpcBaseProcVarType transferProgressProc;
    FpcBaseProcVarType transferProgressCopy = transferProgressProc = new TSBFTPSServerTransferProgressEvent();
    TSBFTPSServerTransferProgressEvent transferProgressEvent = (TSBFTPSServerTransferProgressEvent)transferProgressProc;
    transferProgressCopy.fpcDeepCopy(FOnTransferProgress);
    FpcBaseProcVarType abortTransferProc;
    FpcBaseProcVarType abortTransferCopy = abortTransferProc = new TNotifyEvent();
    TNotifyEvent abortTransferEvent = (TNotifyEvent)abortTransferProc;
    abortTransferCopy.fpcDeepCopy(FOnAbortTransfer);
    FpcBaseProcVarType closeProc;
    FpcBaseProcVarType closeCopy = closeProc = new TNotifyEvent();
    TNotifyEvent closeEvent = (TNotifyEvent)closeProc;
    closeCopy.fpcDeepCopy(FOnClose);
    FpcBaseProcVarType commandReceivedProc;
    FpcBaseProcVarType commandReceivedCopy = commandReceivedProc = new TSBFTPSServerCommandReceivedEvent();
    TSBFTPSServerCommandReceivedEvent commandReceivedEvent = (TSBFTPSServerCommandReceivedEvent)commandReceivedProc;
    commandReceivedCopy.fpcDeepCopy(FOnCommandReceived);
    FpcBaseProcVarType commandUnhandledProc;
    FpcBaseProcVarType commandUnhandledCopy = commandUnhandledProc = new TSBFTPSServerCommandUnhandledEvent();
    TSBFTPSServerCommandUnhandledEvent commandUnhandledEvent = (TSBFTPSServerCommandUnhandledEvent)commandUnhandledProc;
    commandUnhandledCopy.fpcDeepCopy(FOnCommandUnhandled);
    FpcBaseProcVarType commandProcessedProc;
    FpcBaseProcVarType commandProcessedCopy = commandProcessedProc = new TSBFTPSServerCommandProcessedEvent();
    TSBFTPSServerCommandProcessedEvent commandProcessedEvent = (TSBFTPSServerCommandProcessedEvent)commandProcessedProc;
    commandProcessedCopy.fpcDeepCopy(FOnCommandProcessed);
    FpcBaseProcVarType usernameReceivedProc;
    FpcBaseProcVarType usernameReceivedCopy = usernameReceivedProc = new TSBFTPSServerUsernameReceivedEvent();
    TSBFTPSServerUsernameReceivedEvent usernameReceivedEvent = (TSBFTPSServerUsernameReceivedEvent)usernameReceivedProc;
    usernameReceivedCopy.fpcDeepCopy(FOnUsernameReceived);
    FpcBaseProcVarType beforeSendReplyProc;
    FpcBaseProcVarType beforeSendReplyCopy = beforeSendReplyProc = new TSBFTPSServerBeforeSendReplyEvent();
    TSBFTPSServerBeforeSendReplyEvent beforeSendReplyEvent = (TSBFTPSServerBeforeSendReplyEvent)beforeSendReplyProc;
    beforeSendReplyCopy.fpcDeepCopy(FOnBeforeSendReply);
    FpcBaseProcVarType workingDirectoryRequestProc;
    FpcBaseProcVarType workingDirectoryRequestCopy = workingDirectoryRequestProc = new TSBFTPSServerDirectoryRequestEvent();
    TSBFTPSServerDirectoryRequestEvent workingDirectoryRequestEvent = (TSBFTPSServerDirectoryRequestEvent)workingDirectoryRequestProc;
    workingDirectoryRequestCopy.fpcDeepCopy(FOnWorkingDirectoryRequest);
    FpcBaseProcVarType makeDirectoryRequestProc;
    FpcBaseProcVarType makeDirectoryRequestCopy = makeDirectoryRequestProc = new TSBFTPSServerDirectoryRequestEvent();
    TSBFTPSServerDirectoryRequestEvent makeDirectoryRequestEvent = (TSBFTPSServerDirectoryRequestEvent)makeDirectoryRequestProc;
    makeDirectoryRequestCopy.fpcDeepCopy(FOnMakeDirectoryRequest);
    FpcBaseProcVarType removeDirectoryRequestProc;
    FpcBaseProcVarType removeDirectoryRequestCopy = removeDirectoryRequestProc = new TSBFTPSServerDirectoryRequestEvent();
    TSBFTPSServerDirectoryRequestEvent removeDirectoryRequestEvent = (TSBFTPSServerDirectoryRequestEvent)removeDirectoryRequestProc;
    removeDirectoryRequestCopy.fpcDeepCopy(FOnRemoveDirectoryRequest);
    FpcBaseProcVarType restartTransferRequestProc;
    FpcBaseProcVarType restartTransferRequestCopy = restartTransferRequestProc = new TSBFTPSServerRestartTransferRequestEvent();
    TSBFTPSServerRestartTransferRequestEvent restartTransferRequestEvent = (TSBFTPSServerRestartTransferRequestEvent)restartTransferRequestProc;
    restartTransferRequestCopy.fpcDeepCopy(FOnRestartTransferRequest);
    FpcBaseProcVarType changeDirectoryRequestProc;
    FpcBaseProcVarType changeDirectoryRequestCopy = changeDirectoryRequestProc = new TSBFTPSServerDirectoryRequestEvent();
    TSBFTPSServerDirectoryRequestEvent changeDirectoryRequestEvent = (TSBFTPSServerDirectoryRequestEvent)changeDirectoryRequestProc;
    changeDirectoryRequestCopy.fpcDeepCopy(FOnChangeDirectoryRequest);
    FpcBaseProcVarType dataPortChangeProc;
    FpcBaseProcVarType dataPortChangeCopy = dataPortChangeProc = new TSBFTPSServerDataPortChangeEvent();
    TSBFTPSServerDataPortChangeEvent dataPortChangeEvent = (TSBFTPSServerDataPortChangeEvent)dataPortChangeProc;
    dataPortChangeCopy.fpcDeepCopy(FOnDataPortChange);
    FpcBaseProcVarType passiveModeRequestProc;
    FpcBaseProcVarType passiveModeRequestCopy = passiveModeRequestProc = new TSBFTPSServerPassiveModeRequestEvent();
    TSBFTPSServerPassiveModeRequestEvent passiveModeRequestEvent = (TSBFTPSServerPassiveModeRequestEvent)passiveModeRequestProc;
    passiveModeRequestCopy.fpcDeepCopy(FOnPassiveModeRequest);
    FpcBaseProcVarType dataConnectionNeededProc;
    FpcBaseProcVarType dataConnectionNeededCopy = dataConnectionNeededProc = new TSBFTPSServerDataConnectionNeededEvent();
    TSBFTPSServerDataConnectionNeededEvent dataConnectionNeededEvent = (TSBFTPSServerDataConnectionNeededEvent)dataConnectionNeededProc;
    dataConnectionNeededCopy.fpcDeepCopy(FOnDataConnectionNeeded);
    FpcBaseProcVarType dataConnectionCloseProc;
    FpcBaseProcVarType dataConnectionCloseCopy = dataConnectionCloseProc = new TSBFTPSServerDataConnectionCloseEvent();
    TSBFTPSServerDataConnectionCloseEvent dataConnectionCloseEvent = (TSBFTPSServerDataConnectionCloseEvent)dataConnectionCloseProc;
    dataConnectionCloseCopy.fpcDeepCopy(FOnDataConnectionClose);
    FpcBaseProcVarType fileListRequestProc;
    FpcBaseProcVarType fileListRequestCopy = fileListRequestProc = new TSBFTPSServerDirectoryRequestEvent();
    TSBFTPSServerDirectoryRequestEvent fileListRequestEvent = (TSBFTPSServerDirectoryRequestEvent)fileListRequestProc;
    fileListRequestCopy.fpcDeepCopy(FOnFileListRequest);
    FpcBaseProcVarType fileListItemRequestProc;
    FpcBaseProcVarType fileListItemRequestCopy = fileListItemRequestProc = new TSBFTPSServerFileListItemRequestEvent();
    TSBFTPSServerFileListItemRequestEvent fileListItemRequestEvent = (TSBFTPSServerFileListItemRequestEvent)fileListItemRequestProc;
    fileListItemRequestCopy.fpcDeepCopy(FOnFileListItemRequest);
    FpcBaseProcVarType fileListCompletedProc;
    FpcBaseProcVarType fileListCompletedCopy = fileListCompletedProc = new TNotifyEvent();
    TNotifyEvent fileListCompletedEvent = (TNotifyEvent)fileListCompletedProc;
    fileListCompletedCopy.fpcDeepCopy(FOnFileListCompleted);
    FpcBaseProcVarType fileRetrieveRequestProc;
    FpcBaseProcVarType fileRetrieveRequestCopy = fileRetrieveRequestProc = new TSBFTPSServerFileRequestEvent();
    TSBFTPSServerFileRequestEvent fileRetrieveRequestEvent = (TSBFTPSServerFileRequestEvent)fileRetrieveRequestProc;
    fileRetrieveRequestCopy.fpcDeepCopy(FOnFileRetrieveRequest);
    FpcBaseProcVarType fileStoreRequestProc;
    FpcBaseProcVarType fileStoreRequestCopy = fileStoreRequestProc = new TSBFTPSServerFileRequestEvent();
    TSBFTPSServerFileRequestEvent fileStoreRequestEvent = (TSBFTPSServerFileRequestEvent)fileStoreRequestProc;
    fileStoreRequestCopy.fpcDeepCopy(FOnFileStoreRequest);
    FpcBaseProcVarType fileAppendRequestProc;
    FpcBaseProcVarType fileAppendRequestCopy = fileAppendRequestProc = new TSBFTPSServerFileRequestEvent();
    TSBFTPSServerFileRequestEvent fileAppendRequestEvent = (TSBFTPSServerFileRequestEvent)fileAppendRequestProc;
    fileAppendRequestCopy.fpcDeepCopy(FOnFileAppendRequest);
    FpcBaseProcVarType fileInfoNeededProc;
    FpcBaseProcVarType fileInfoNeededCopy = fileInfoNeededProc = new TSBFTPSServerFileInfoNeededEvent();
    TSBFTPSServerFileInfoNeededEvent fileInfoNeededEvent = (TSBFTPSServerFileInfoNeededEvent)fileInfoNeededProc;
    fileInfoNeededCopy.fpcDeepCopy(FOnFileInfoNeeded);
    FpcBaseProcVarType fileRemoveRequestProc;
    FpcBaseProcVarType fileRemoveRequestCopy = fileRemoveRequestProc = new TSBFTPSServerFileRequestEvent();
    TSBFTPSServerFileRequestEvent fileRemoveRequestEvent = (TSBFTPSServerFileRequestEvent)fileRemoveRequestProc;
    fileRemoveRequestCopy.fpcDeepCopy(FOnFileRemoveRequest);
    FpcBaseProcVarType fileRenameRequestProc;
    FpcBaseProcVarType fileRenameRequestCopy = fileRenameRequestProc = new TSBFTPSServerFileRenameRequestEvent();
    TSBFTPSServerFileRenameRequestEvent fileRenameRequestEvent = (TSBFTPSServerFileRenameRequestEvent)fileRenameRequestProc;
    fileRenameRequestCopy.fpcDeepCopy(FOnFileRenameRequest);
    FpcBaseProcVarType transferCompletedProc;
    FpcBaseProcVarType transferCompletedCopy = transferCompletedProc = new TNotifyEvent();
    TNotifyEvent transferCompletedEvent = (TNotifyEvent)transferCompletedProc;
    transferCompletedCopy.fpcDeepCopy(FOnTransferCompleted);
    FpcBaseProcVarType statusRequestProc;
    FpcBaseProcVarType statusRequestCopy = statusRequestProc = new TSBFTPSServerInformationRequestEvent();
    TSBFTPSServerInformationRequestEvent statusRequestEvent = (TSBFTPSServerInformationRequestEvent)statusRequestProc;
    statusRequestCopy.fpcDeepCopy(FOnStatusRequest);
    FpcBaseProcVarType establishSecureConnectionProc;
    FpcBaseProcVarType establishSecureConnectionCopy = establishSecureConnectionProc = new TSBFTPSServerEstablishSecureConnectionEvent();
    TSBFTPSServerEstablishSecureConnectionEvent establishSecureConnectionEvent = (TSBFTPSServerEstablishSecureConnectionEvent)establishSecureConnectionProc;
    establishSecureConnectionCopy.fpcDeepCopy(FOnEstablishSecureConnection);
    // All spools start at 66560 bytes, which is 1024 more than the default block size of 65536.
    // They grow later as needed, and only the paired length fields, set to 0 here, mark their
    // content.
    FDataInSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataInSpool,new byte[66560],false,true);
    FDataInSpoolLen = 0;
    FDataOutSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataOutSpool,new byte[66560],false,true);
    FDataOutSpoolLen = 0;
    FDataInSSLSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataInSSLSpool,new byte[66560],false,true);
    FDataInSSLSpoolLen = 0;
    FDataOutSSLSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataOutSSLSpool,new byte[66560],false,true);
    FDataOutSSLSpoolLen = 0;
    FTransferSpool = (byte[])system.fpc_setlength_dynarr_generic(FTransferSpool,new byte[66560],false,true);
    FTransferSpoolLen = 0;
    // FTmpBuffer and FDataBlock start at exactly one default block. receiveData and
    // transferDataNeeded enlarge FTmpBuffer if FTransferBlockSize is raised.
    FTmpBuffer = (byte[])system.fpc_setlength_dynarr_generic(FTmpBuffer,new byte[65536],false,true);
    FDataBlock = (byte[])system.fpc_setlength_dynarr_generic(FDataBlock,new byte[65536],false,true);
    FUsername = "";
    // SYST reports this value until setSystemType changes it.
    FSystemType = "WINDOWS";
    FLastCommand = "";
    FLastTransferCommand = "";
    FRenameFrom = "";
    FASCIIMode = true;
    FDownloadInProgress = false;
    FUploadInProgress = false;
    FTransferBlockSize = 65536;
    FTransferListItems = 64;
    FWasRNFR = false;
    FImplicitSSL = false;
    // 63 is 1+2+4+8+16+32, so all six security bits are set. By default plaintext login, AUTH,
    // PBSZ, CCC and both PROT levels are therefore permitted.
    FSecurityOptions = 63;
    FControlChannelEncrypted = false;
    FClearingControlChannel = false;
    FDataChannelEncrypted = false;
    FEncryptDataChannel = false;
    FControlChannelClosed = false;
    FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
    FCmdSSLServer = null;
    FDataSSLServer = null;
    // 31 is 1+2+4+8+16: the size, type, modify and create facts are on, and UNIX.mode (32) stays
    // off until OPTS MLST requests it.
    FMLSDFileAttributes = 31;
    FTemporaryFileInfo = new TElFTPSServerFileInfo();
    FTemporaryFileInfo.setIncludedAttributes(this.FMLSDFileAttributes);
    FUseUTF8 = true;
    FMessageTable = null;
    FAllocateSize = 0;
    // The template exists for the whole lifetime of the object, so the TLS setters work before
    // open is called.
    FTplServer = new TElSSLServer();
  }

  /**
   * Closes an active session first, which aborts any transfer and fires OnClose. It then frees the
   * two objects created by the constructor before the base class cleanup.
   */
  @Override
  public void Destroy()
  {
    if (FActive)
    {
      close();
    }
    // freeAndNil takes a one-element array so that it can clear the reference. The field is then
    // read back from the array, which leaves it null.
    Object[] temporaryRef = {FTemporaryFileInfo};
    SBUtils.freeAndNil(temporaryRef);
    FTemporaryFileInfo = (TElFTPSServerFileInfo)temporaryRef[0];
    Object[] tplRef = {FTplServer};
    SBUtils.freeAndNil(tplRef);
    FTplServer = (TElSSLServer)tplRef[0];
    super.Destroy();
  }

  static
  {
    // Month abbreviations used when formatting file listing lines
    String[] names = new String[12];
    system.fpc_initialize_array_unicodestring(names, 0);
    TElFTPSServer.monthNames = names;
    TElFTPSServer.monthNames[0] = "Jan";
    TElFTPSServer.monthNames[1] = "Feb";
    TElFTPSServer.monthNames[2] = "Mar";
    TElFTPSServer.monthNames[3] = "Apr";
    TElFTPSServer.monthNames[4] = "May";
    TElFTPSServer.monthNames[5] = "Jun";
    TElFTPSServer.monthNames[6] = "Jul";
    TElFTPSServer.monthNames[7] = "Aug";
    TElFTPSServer.monthNames[8] = "Sep";
    TElFTPSServer.monthNames[9] = "Oct";
    TElFTPSServer.monthNames[10] = "Nov";
    TElFTPSServer.monthNames[11] = "Dec";
    fpc_init_typed_consts_helper();
  }

    // Greeting template used in evaluation mode; takes the number of remaining days
    static String SB_EVAL_CONTENT_TPL;

    /**
     * Checks the license, the required handlers and the message table, resets all session state,
     * starts implicit TLS if configured and queues the 220 greeting. Any throwable, including
     * checked ones from Class.forName, reaches the caller unchanged through rethrow.
     */
    public final void open() {
        try {
            FpcBaseProcVarType handler;
            // checkLicenseKey runs first. If a key is set but does not include package 10, open
            // fails with EElLicenseError before any state changes.
            SBUtils.checkLicenseKey();

            if (SBUtils.swSLicenseKeySet())
                if (!SBUtils.swSPackageIncluded(10))
                    throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Opening connection");
            }
            // The six I/O handlers are checked as a chain. The first unassigned one leaves
            // handlersSet false and the rest are not looked at, so any missing handler produces
            // the same single error.
            handler = FOnCmdReceive;
            boolean handlersSet = (handler.method.code != null);
            if (handlersSet)
            {
                handler = FOnCmdSend;
                handlersSet = (handler.method.code != null);
            }

            if (handlersSet)
            {
                handler = FOnDataReceive;
                handlersSet = (handler.method.code != null);
            }
            if (handlersSet)
            {
                handler = FOnDataSend;
                handlersSet = (handler.method.code != null);
            }
            if (handlersSet)
            {
                handler = FOnTransferDataNeeded;
                handlersSet = (handler.method.code != null);
            }
            if (handlersSet)
            {
                handler = FOnTransferDataAvailable;
                handlersSet = (handler.method.code != null);
            }
            if (!handlersSet)
                throw new EElFTPSServerError("Receive or send handler not set");
            if (FMessageTable == null)
                throw new EElFTPSServerError("No message table assigned");
            // This check comes after the handler and table checks. A correctly configured server
            // that is already open reports that it is open, while a misconfigured one reports the
            // configuration error first.
            if (FActive)
                throw new EElFTPSServerError("Server is already open");
            // The random generator is seeded before any TLS session is created below.
            SBRandom.sbRndSeed(SBUtils.emptyArray());
            // Every per-session flag and spool is reset here, so a server can be opened again
            // after close without leftovers from the previous client.
            FControlChannelEncrypted = false;
            FClearingControlChannel = false;
            FDataChannelEncrypted = false;
            FEncryptDataChannel = false;
            FControlChannelClosed = false;
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            FPassiveMode = false;
            FExtPassiveOnly = false;
            FCommandSpool = new byte[0];
            FReplySpool = new byte[0];
            FReplySSLSpool = new byte[0];
            FDataInSpoolLen = 0;
            FDataOutSpoolLen = 0;
            // Clearing FReplySent lets the greeting at the end go out.
            FReplySent = false;
            FWasRNFR = false;
            FActive = true;

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                system.fpc_initialize_array_unicodestring(message, 0);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "ImplicitSSL: ", SBUtils.sbBoolToStr(FImplicitSSL));
                dumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", message[0]);

                dumper = SBDumper.Dumper;
                level = TSBDumperDetailLevel.ddlDebug;
                String objectId1 = getInternalObjectID();
                message = new String[1];
                system.fpc_initialize_array_unicodestring(message, 0);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "Encryption in SecurityOptions: ", SBUtils.sbBoolToStr((FSecurityOptions & 2) != 0));
                dumper.writeString(level, objectId1, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", message[0]);
            }
            // Implicit TLS needs both FImplicitSSL and security bit 2; otherwise the session
            // starts in plaintext and waits for AUTH.
            if (FImplicitSSL && ((FSecurityOptions & 2) != 0))
            {
                FCmdSSLServer = new TElSSLServer();
                // Settings come from the template. The callbacks set below are the same ones the
                // data session uses, and each callback tells the two sessions apart by comparing
                // the sender.
                FCmdSSLServer.assignFromTemplate(FTplServer);
                FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive",
                        new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
                FCmdSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend",
                        new Class[]{TObject.class, Class.forName("[B")}));
                FCmdSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData",
                        new Class[]{TObject.class, Class.forName("[B")}));
                FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection",
                        new Class[]{TObject.class}));
                FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection",
                        new Class[]{TObject.class, TSBCloseReason.class}));
                FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleSSLServerCertificateValidate",
                        new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
                // The remote signing hooks are attached only if a signing certificate index is
                // configured and OnRemoteSign is assigned. RemoteDecrypt is attached under the
                // same condition.
                if (getRemoteSigningParams().getCertificateIndex() >= 0)
                {
                    handler = FOnRemoteSign;
                    if (handler.method.code != null)
                    {
                        FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign",
                                new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                        FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt",
                                new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                    }
                }
                handler = FOnEstablishSecureConnection;
                if (handler.method.code != null)
                {
                    // The host sees the session after the callbacks are set and before it opens,
                    // so it can still change its configuration.
                    FOnEstablishSecureConnection.invoke(this, FCmdSSLServer);
                }
                FCmdSSLServer.open();
                // Once this flag is true, sendReply routes the greeting queued below into
                // FReplySSLSpool, because the handshake has not finished. The greeting is sent
                // when handleSSLServerOpenConnection fires.
                FControlChannelEncrypted = true;
            }

            // When getTimeLen returns anything other than 1, the greeting is replaced by
            // SB_EVAL_CONTENT_TPL formatted with the number of remaining days.
            if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L)
                FMessageTable.setGreeting(String.format(SB_EVAL_CONTENT_TPL, Integer.valueOf(SBUtils.getRemainingDays())));
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Calling SendReply");
            // The 220 greeting is only queued here. It reaches the client at the next
            // sendReplyData, which runs inside dataAvailable.
            sendReply(220, FMessageTable.getGreeting(), "", false);
        } catch (Throwable error) {
            // rethrow passes the original throwable, checked or not, on to the caller without
            // wrapping it.
            throw rethrow(error);
        }
    }

    /**
     * Refuses when the server is not open. Otherwise it stops a running transfer, drops the login,
     * frees both SSL sessions and fires OnClose. Queued replies are not flushed here.
     */
    public final void close() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Close", "Closing connection");
        }
        if (!FActive)
            throw new EElFTPSServerError("Server is not opened");
        // A running transfer is aborted and its data connection closed with graceful set, so a
        // data SSL session gets an ordinary close before it is freed.
        if (getTransferInProgress())
        {
            abortTransfer();
            dataConnectionClosed(true);
        }
        // FActive drops before the sessions are freed, so a later dataAvailable call fails with
        // "Server is not opened".
        FActive = false;
        FAuthenticated = false;
        if (FCmdSSLServer != null)
        {
            Object[] holder = new Object[1];
            holder[0] = FCmdSSLServer;
            SBUtils.freeAndNil(holder);
            FCmdSSLServer = (TElSSLServer)holder[0];
        }
        if (FDataSSLServer != null)
        {
            Object[] holder = new Object[1];
            holder[0] = FDataSSLServer;
            SBUtils.freeAndNil(holder);
            FDataSSLServer = (TElSSLServer)holder[0];
        }
        if (FOnClose.method.code != null)
            FOnClose.invoke(this);
    }

    /**
     * Called by the host when the data socket closes. Unless the channel never connected (ordinal
     * 0), the state becomes disconnected. Together with FTransferFinished this lets the next
     * performTransfer call transferCompleted.
     */
    public final void closeDataConnection() {
        if (FDataChannelStatus.fpcOrdinal() != 0)
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;
        FTransferFinished = true;
    }

    /**
     * Encodes reply text for the wire: as UTF-8 when FUseUTF8 is set, otherwise in the default
     * encoding.
     */
    protected final byte[] convertStringFromLocal(String s) {
        byte[] result;
        if (FUseUTF8)
            result = SBStrUtils.strToUTF8(s);
        else
            result = SBStrUtils.strToDefEncoding(s);
        return result;
    }

    /**
     * Decodes command arguments by the same rule, so OPTS UTF8 affects both directions.
     */
    protected final String convertStringToLocal(byte[] s) {
        String result;
        if (FUseUTF8)
            result = SBStrUtils.utf8ToStr(s);
        else
            result = SBStrUtils.defEncodingToStr(s);
        return result;
    }

    /**
     * Moves whatever control bytes are available into FCommandSpool, either directly from
     * OnCmdReceive or through the control SSL session. It also handles the end of TLS, whether
     * after CCC or after a close by the peer.
     */
    protected final void readCommandData() {
        TSBInteger rcvdCount = new TSBInteger();
        byte[] buf = new byte[0];
        int origCommandSpoolLen;
        TElDumper dumper;
        TSBDumperDetailLevel level;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            dumper = SBDumper.Dumper;
            level = TSBDumperDetailLevel.ddlDebug;
            String objectId = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "ControlChannelEncrypted: ", SBUtils.sbBoolToStr(FControlChannelEncrypted));
            dumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", message[0]);
        }
        if (!FControlChannelEncrypted)
        {
            // At most 256 bytes are requested per call. Longer command lines arrive over several
            // dataAvailable calls and wait in FCommandSpool until their LF arrives.
            TSBInteger.assign(256).fpcDeepCopy(rcvdCount);
            if (FCommandSpool != null)
                origCommandSpoolLen = FCommandSpool.length;
            else
                origCommandSpoolLen = 0;
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(rcvdCount)], false, true);
            // The handler gets the buffer and its size and reports the number of bytes read
            // through rcvdCount. A count of 0 or less adds nothing.
            FOnCmdReceive.invoke(this, buf, TSBInteger.assign(rcvdCount), rcvdCount);
            if (TSBInteger.greater(rcvdCount, 0))
            {
                // The spool grows by exactly the bytes read. For example, 10 bytes already held
                // plus 6 read give a 16-byte array with the new bytes at offset 10.
                FCommandSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCommandSpool,
                        new byte[TSBInteger.assign(TSBInteger.plus(origCommandSpoolLen, rcvdCount))], false, true);
                SBBufferUtils.sbMove(buf, 0, FCommandSpool, origCommandSpoolLen, TSBInteger.assign(rcvdCount));
            }
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            {
                if (TSBInteger.greater(rcvdCount, 0))
                {
                    dumper = SBDumper.Dumper;
                    level = TSBDumperDetailLevel.ddlDebug;
                    String objectId = getInternalObjectID();
                    String[] message = new String[1];
                    system.fpc_initialize_array_unicodestring(message, 0);
                    message[0] = "";
                    String[] parts = new String[3];
                    system.fpc_initialize_array_unicodestring(parts, 0);
                    parts[0] = "FTPSServer: received raw (non-SSL) CMD data: ";
                    parts[1] = SBStrUtils.intToStr(rcvdCount.value);
                    parts[2] = " bytes";
                    system.fpc_unicodestr_concat_multi(message, parts);
                    dumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", message[0]);
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", FCommandSpool, origCommandSpoolLen, TSBInteger.assign(rcvdCount));
                }
            }
        }
        else
        {
            // After CCC, once the SSL session has finished closing, it is freed and the channel
            // returns to plaintext. This call returns without reading, so the next dataAvailable
            // reads plain bytes.
            if (FClearingControlChannel && !FCmdSSLServer.getActive())
            {
                {
                    Object[] holder = new Object[1];
                    holder[0] = FCmdSSLServer;
                    SBUtils.freeAndNil(holder);
                    FCmdSSLServer = (TElSSLServer)holder[0];
                }
                FControlChannelEncrypted = false;
                FClearingControlChannel = false;
                return;
            }
            // dataAvailable makes the session pull raw bytes through handleSSLServerReceive, which
            // calls OnCmdReceive. The decrypted text goes to handleSSLServerData, which appends it
            // to FCommandSpool.
            FCmdSSLServer.dataAvailable();
            // handleSSLServerCloseConnection may have set FControlChannelClosed during the call
            // above; if so, the session is closed and freed here.
            if (FControlChannelClosed)
            {
                FCmdSSLServer.close(true);
                {
                    Object[] holder = new Object[1];
                    holder[0] = FCmdSSLServer;
                    SBUtils.freeAndNil(holder);
                    FCmdSSLServer = (TElSSLServer)holder[0];
                }
                FControlChannelEncrypted = false;
            }
        }
        // The server closes after a TLS close from the peer. In dataAvailable, processCommandData
        // and sendReplyData still run after this.
        if (FControlChannelClosed)
            close();
    }

    /**
     * Splits FCommandSpool into LF-terminated lines and passes each to processCommand without its
     * trailing CR/LF. Only the unterminated remainder is kept. Example: for "NOOP\r\nUSER a" the
     * LF is at index 5, "NOOP" (bytes 0 to 3) is processed, and the 6 bytes "USER a" move to the
     * start of the spool.
     */
    protected final void processCommandData() {
        int commandSpoolLen;
        int cmdStart = 0;
        int i = 0;
        if (FCommandSpool != null)
            commandSpoolLen = FCommandSpool.length;
        else
            commandSpoolLen = 0;
        while (true)
        {
            if (commandSpoolLen <= i)
                break;
            // Bytes other than LF only advance the scan; a command ends only at an LF.
            if (!((FCommandSpool[i] & 0xFF) == 10))
            {
                i++;
                continue;
            }
            {
                int k;
                // strip the trailing CR/LF characters of the command line
                for (k = i; k >= cmdStart; k--)
                {
                    int c = FCommandSpool[k] & 0xFF;
                    if ((c != 10) && (c != 13))
                        break;
                }
                // The length is k - cmdStart + 1. A line made only of CR and LF therefore has
                // length 0, and processCommand sees an empty verb.
                processCommand(FCommandSpool, cmdStart, (k - cmdStart + 1));
                // skip the whitespace that precedes the next command
                for (cmdStart = i; (commandSpoolLen > cmdStart) && SBFTPSCommon.isWhitespace((byte) (FCommandSpool[cmdStart] & 0xFF)); cmdStart++)
                {
                }
                // Scanning resumes after the skipped bytes. The skip starts on the LF itself, so
                // moving forward relies on isWhitespace accepting byte 10; otherwise i would stay
                // on the same LF.
                i = cmdStart;
            }
        }
        // An unterminated tail is moved to the front. When every line was consumed, cmdStart
        // equals the length and the spool is resized to 0.
        if (commandSpoolLen > cmdStart)
        {
            SBBufferUtils.sbMove(FCommandSpool, cmdStart, FCommandSpool, 0, (commandSpoolLen-cmdStart));
        }
        FCommandSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCommandSpool, new byte[commandSpoolLen-cmdStart], false, true);
    }

    /**
     * Hands all queued reply bytes to OnCmdSend in a single call, then starts a new empty spool,
     * so the handler may keep the array it received.
     */
    protected final void sendReplyData() {
        byte[] buf = FReplySpool;
        if (((buf != null) ? buf.length : 0) > 0)
        {
            FOnCmdSend.invoke(this, buf);
            FReplySpool = new byte[0];
        }
    }

  /**
   * Sends at most one reply per command. OnBeforeSendReply and OnCommandProcessed get their chance
   * first. The text is then formatted into numbered lines unless raw, encoded, and routed to the
   * plaintext spool, the pre-handshake SSL spool or the active control SSL session.
   */
  protected final void sendReply(int replyCode, String reply, String command, boolean raw)
  {
    String tmpReply;
    TSBInteger tmpReplyCode;
    TSBString tmpReply2;
    int ix;
    String cmdCode;
    int lcv;
    int sp;
    byte[] arrBytes;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", "Code: " + SBStrUtils.intToStr(replyCode));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", "Reply: " + reply);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", "Command: " + command);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", "Raw: " + SBUtils.sbBoolToStr(raw));
      }
    SBUtils.emptyArray();
    tmpReply = reply;
    if (!FReplySent)
      {
        if (FOnBeforeSendReply.method.code != null)
          {
            // Code and text travel in TSBInteger and TSBString holders so the handler can change
            // them. The changed values are used for everything that follows.
            tmpReplyCode = TSBInteger.assign(replyCode);
            tmpReply2 = TSBString.assign(tmpReply);
            FOnBeforeSendReply.invoke(this,tmpReplyCode,tmpReply2,command);
            replyCode = TSBInteger.assign(tmpReplyCode);
            tmpReply = TSBString.assign(tmpReply2);
          }
        // OnCommandProcessed is skipped when the reply's command equals the running transfer's
        // command while a transfer is in progress. An example is the 550 for a second RETR sent
        // while a RETR is still running.
        if (FOnCommandProcessed.method.code != null && !(getTransferInProgress() && SBStrUtils.compareStr(command, FLastTransferCommand) == 0))
          FOnCommandProcessed.invoke(this,command,replyCode);
        if (!raw)
          {
            // Prefix every line with the reply code; '-' marks continuation lines, ' ' the last one
            String source = tmpReply;
            int len = source == null ? 0 : source.length();
            tmpReply = "";
            ix = 0;
            // Example with code 214 and text "Line1\nLine2": at the LF (index 5) trailing
            // whitespace is trimmed back to "Line1", giving "214-Line1\r\n". The last character
            // closes "Line2" as "214 Line2\r\n". stringSubstring counts from 1, hence ix + 1. An
            // empty text produces no bytes.
            for (lcv = 0; lcv < len; lcv++)
              if (source.charAt(lcv) == 10 || (lcv + 1) == len)
                {
                  sp = lcv;
                  while (sp >= ix && SBFTPSCommon.isWhitespace((byte)(source.charAt(sp) & 0xff)))
                    sp--;
                  cmdCode = SBStrUtils.stringSubstring(source, (ix + 1), (sp - ix + 1));
                  tmpReply += SBStrUtils.intToStr(replyCode) + (char)(((lcv + 1) != len ? 45 : 32)) + cmdCode + "\r\n";
                  ix = lcv + 1;
                }
          }
        arrBytes =  convertStringFromLocal(tmpReply);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", "ReplyData: " + SBUtils.stringOfBytes(arrBytes));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", "ControlChannelEncrypted: " + SBUtils.sbBoolToStr(FControlChannelEncrypted));
          }
        // Plaintext channel: the bytes are appended to FReplySpool for sendReplyData.
        if (!FControlChannelEncrypted)
          {
            FReplySpool = (byte[])system.fpc_setlength_dynarr_generic(FReplySpool, new byte[(FReplySpool != null ? FReplySpool.length : 0) + (arrBytes != null ? arrBytes.length : 0)], false, true);
            SBBufferUtils.sbMove(arrBytes, 0, FReplySpool, (0 + (FReplySpool != null ? FReplySpool.length : 0) - (arrBytes != null ? arrBytes.length : 0)), (0 + (arrBytes != null ? arrBytes.length : 0) - (0)));
          }
        else
          {
            // Encrypted channel whose handshake is still running, right after AUTH or an
            // implicit-TLS open. The reply is held in FReplySSLSpool until
            // handleSSLServerOpenConnection.
            if (!FCmdSSLServer.getActive())
              {
                FReplySSLSpool = (byte[])system.fpc_setlength_dynarr_generic(FReplySSLSpool, new byte[(FReplySSLSpool != null ? FReplySSLSpool.length : 0) + (arrBytes != null ? arrBytes.length : 0)], false, true);
                SBBufferUtils.sbMove(arrBytes, 0, FReplySSLSpool, (0 + (FReplySSLSpool != null ? FReplySSLSpool.length : 0) - (arrBytes != null ? arrBytes.length : 0)), (0 + (arrBytes != null ? arrBytes.length : 0) - (0)));
              }
            else
              {
                // Active session: sendData encrypts the bytes, and the records come back through
                // handleSSLServerSend into FReplySpool.
                FCmdSSLServer.sendData(arrBytes);
              }
          }
        // This is set even when the formatted text was empty, which blocks any further reply to
        // this command.
        FReplySent = true;
      }
  }

  /**
   * Lets host code send a reply of its own, even after one was already sent for the current
   * command, by clearing FReplySent first. The reply is attributed to FLastCommand and formatted
   * into numbered lines.
   */
  public final void sendCustomReply(int replyCode, String reply)
  {
    if (FReplySent)
      FReplySent = false;
    sendReply(replyCode, reply, FLastCommand, false);
  }

  /**
   * Looks up the reply text for the code and command in the message table, fills %cmd% and
   * %param%, and passes the result to sendReply. stringIndexOf counts from 1, so a result of 1 or
   * more means the placeholder is present.
   */
  protected final void sendCommandReply(String command, String parameters, int reply)
  {
    String replyMsg;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendCommandReply", "Command: " + command);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendCommandReply", "Parameters: " + parameters);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendCommandReply", "Reply: " + SBStrUtils.intToStr(reply));
      }
    replyMsg = FMessageTable.getMessage(reply, command);
    if (SBStrUtils.stringIndexOf(replyMsg, "%cmd%") >= 1)
      replyMsg = SBStrUtils.stringReplace(replyMsg, "%cmd%", command);
    if (SBStrUtils.stringIndexOf(replyMsg, "%param%") >= 1)
      replyMsg = SBStrUtils.stringReplace(replyMsg, "%param%", parameters);
    sendReply(reply, replyMsg, command, false);
  }

  /**
   * Parses one command line into an uppercase verb and a decoded argument string. The line is
   * offered to OnCommandReceived first and otherwise goes to the matching processCommand method,
   * or is reported as unhandled.
   */
  protected void processCommand(byte[] data, int offset, int dataLength) {
    TSBBoolean handled = new TSBBoolean();
    byte[] command = new byte[0];
    byte[] args;
    int argLen;
    int argsSize;
    String sz;
    int I;
    String cmd;
    int skipped;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      command = (byte[]) system.fpc_setlength_dynarr_generic(command, new byte[dataLength], false, true);
      SBBufferUtils.sbMove(data, offset, command, 0, dataLength);
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message, 0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Command: ", SBUtils.stringOfBytes(command));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommand", message[0]);
    }
    // Skip leading bytes with values of 240 and above
    for (skipped = 0; skipped < dataLength; skipped++) {
      if ((data[offset + skipped] & 255) < 240) {
        break;
      }
    }
    if (skipped > 0) {
      offset = offset + skipped;
      dataLength = dataLength - skipped;
    }
    I = 0;
    while ((I < dataLength) && !(SBFTPSCommon.isWhitespace((byte)(data[offset + I] & 255)))) I++;
    command = (byte[]) system.fpc_setlength_dynarr_generic(command, new byte[I], false, true);
    SBBufferUtils.sbMove(data, offset, command, 0, I);
    cmd = SBStrUtils.upperCase(SBUtils.stringOfBytes(command));
    if (I < dataLength) {
      // Exactly one separator byte after the verb is skipped and trailing whitespace is trimmed,
      // but extra leading spaces stay. "CWD  /a " (8 bytes) gives argsSize 4 and, after trimming,
      // the argument " /a".
      argsSize = dataLength - I - 1;
      args = (byte[]) system.fpc_setlength_dynarr_generic(command, new byte[argsSize], false, true);
      SBBufferUtils.sbMove(data, offset + I + 1, args, 0, argsSize);
      argLen = (args != null) ? args.length : 0;
      while ((argLen > 0) && SBFTPSCommon.isWhitespace((byte)(args[argLen - 1] & 255))) argLen--;
      // Arguments are decoded with the current UTF-8 setting. A verb with nothing after it gets an
      // empty string, never null.
      sz = convertStringToLocal((byte[]) system.fpc_setlength_dynarr_generic(args, new byte[argLen], false, true));
    } else {
      sz = "";
    }
    // Each command may send one reply again, and FLastCommand names it for any reply sent later.
    FReplySent = false;
    FLastCommand = cmd;
    // A handler that sets handled takes over completely: no built-in reply is sent, and a pending
    // rename is left in place.
    if (FOnCommandReceived.method.code != null) {
      TSBBoolean.assign(false).fpcDeepCopy(handled);
      FOnCommandReceived.invoke(this, cmd, sz, handled);
      if (TSBBoolean.assign(handled)) {
        return;
      }
    }
    // Any verb other than RNTO cancels a pending rename, so RNTO must come directly after RNFR.
    if (FWasRNFR && SBStrUtils.compareStr(cmd, "RNTO") != 0) {
      FWasRNFR = false;
      FRenameFrom = "";
    }
    // Verbs are compared exactly against the uppercase names. Each branch calls a protected
    // method, so a subclass can change a single command by overriding it.
    if (SBStrUtils.compareStr(cmd, "CWD") == 0) {
      processCommandCwd(sz);
    } else if (SBStrUtils.compareStr(cmd, "PWD") == 0) {
      processCommandPwd(sz);
    } else if (SBStrUtils.compareStr(cmd, "LIST") == 0) {
      processCommandList(sz);
    } else if (SBStrUtils.compareStr(cmd, "NLST") == 0) {
      processCommandNlst(sz);
    } else if (SBStrUtils.compareStr(cmd, "MLST") == 0) {
      processCommandMlst(sz);
    } else if (SBStrUtils.compareStr(cmd, "MLSD") == 0) {
      processCommandMlsd(sz);
    } else if (SBStrUtils.compareStr(cmd, "PASS") == 0) {
      processCommandPass(sz);
    } else if (SBStrUtils.compareStr(cmd, "PASV") == 0) {
      processCommandPasv(sz);
    } else if (SBStrUtils.compareStr(cmd, "PORT") == 0) {
      processCommandPort(sz);
    } else if (SBStrUtils.compareStr(cmd, "QUIT") == 0) {
      processCommandQuit(sz);
    } else if (SBStrUtils.compareStr(cmd, "RETR") == 0) {
      processCommandRetr(sz);
    } else if (SBStrUtils.compareStr(cmd, "DELE") == 0) {
      processCommandDele(sz);
    } else if (SBStrUtils.compareStr(cmd, "RMD") == 0) {
      processCommandRmd(sz);
    } else if (SBStrUtils.compareStr(cmd, "MDTM") == 0) {
      processCommandMdtm(sz);
    } else if (SBStrUtils.compareStr(cmd, "MKD") == 0) {
      processCommandMkd(sz);
    } else if (SBStrUtils.compareStr(cmd, "RNFR") == 0) {
      processCommandRnfr(sz);
    } else if (SBStrUtils.compareStr(cmd, "RNTO") == 0) {
      processCommandRnto(sz);
    } else if (SBStrUtils.compareStr(cmd, "SIZE") == 0) {
      processCommandSize(sz);
    } else if (SBStrUtils.compareStr(cmd, "ALLO") == 0) {
      processCommandAllo(sz);
    } else if (SBStrUtils.compareStr(cmd, "STOR") == 0) {
      processCommandStor(sz);
    } else if (SBStrUtils.compareStr(cmd, "APPE") == 0) {
      // APPE and EPSV take their argument in a TSBString holder; they are the only two dispatch
      // targets that do.
      TSBString param = new TSBString();
      TSBString.assign(sz).fpcDeepCopy(param);
      processCommandAppe(param);
    } else if (SBStrUtils.compareStr(cmd, "ABOR") == 0) {
      processCommandAbor(sz);
    } else if (SBStrUtils.compareStr(cmd, "TYPE") == 0) {
      processCommandType(sz);
    } else if (SBStrUtils.compareStr(cmd, "USER") == 0) {
      processCommandUser(sz);
    } else if (SBStrUtils.compareStr(cmd, "HELP") == 0) {
      processCommandHelp(sz);
    } else if (SBStrUtils.compareStr(cmd, "NOOP") == 0) {
      processCommandNoop(sz);
    } else if (SBStrUtils.compareStr(cmd, "CDUP") == 0) {
      processCommandCdup(sz);
    } else if (SBStrUtils.compareStr(cmd, "STAT") == 0) {
      processCommandStat(sz);
    } else if (SBStrUtils.compareStr(cmd, "SYST") == 0) {
      processCommandSyst(sz);
    } else if (SBStrUtils.compareStr(cmd, "REST") == 0) {
      processCommandRest(sz);
    } else if (SBStrUtils.compareStr(cmd, "FEAT") == 0) {
      processCommandFeat(sz);
    } else if (SBStrUtils.compareStr(cmd, "HOST") == 0) {
      processCommandHost(sz);
    } else if (SBStrUtils.compareStr(cmd, "OPTS") == 0) {
      processCommandOpts(sz);
    } else if (SBStrUtils.compareStr(cmd, "AUTH") == 0) {
      processCommandAuth(sz);
    } else if (SBStrUtils.compareStr(cmd, "PBSZ") == 0) {
      processCommandPbsz(sz);
    } else if (SBStrUtils.compareStr(cmd, "PROT") == 0) {
      processCommandProt(sz);
    } else if (SBStrUtils.compareStr(cmd, "CCC") == 0) {
      processCommandCcc(sz);
    } else if (SBStrUtils.compareStr(cmd, "REIN") == 0) {
      processCommandRein(sz);
    } else if (SBStrUtils.compareStr(cmd, "MODE") == 0) {
      processCommandMode(sz);
    } else if (SBStrUtils.compareStr(cmd, "EPRT") == 0) {
      processCommandEPrt(sz);
    } else if (SBStrUtils.compareStr(cmd, "EPSV") == 0) {
      TSBString param = new TSBString();
      TSBString.assign(sz).fpcDeepCopy(param);
      processCommandEPsv(param);
    } else if (SBStrUtils.compareStr(cmd, "SITE") == 0) {
      processCommandSite(sz);
    } else {
      // Unknown verbs, including the empty verb of a blank line, get 502 unless OnCommandUnhandled
      // claims them.
      TSBBoolean.assign(false).fpcDeepCopy(handled);
      if (FOnCommandUnhandled.method.code != null) {
        FOnCommandUnhandled.invoke(this, FLastCommand, sz, handled);
      }
      if (TSBBoolean.not(handled)) {
        sendCommandReply(cmd, sz, 502);
      }
    }
  }

  /**
   * Resets the login without closing the connection. REIN takes no argument and needs no login. It
   * clears the user, type and rename state, aborts a running transfer and replies 220. TLS state
   * and FEncryptDataChannel stay as they are.
   */
  protected void processCommandRein(String s) {
    int paramLength;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message, 0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Param: ", s);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRein", message[0]);
    }
    paramLength = (s == null) ? 0 : s.length();
    if (paramLength > 0) {
      sendCommandReply("REIN", s, 501);
    } else {
      FAuthenticated = false;
      FASCIIMode = true;
      FUsername = "";
      FWasRNFR = false;
      if (getTransferInProgress()) {
        abortTransfer();
        dataConnectionClosed(true);
      }
      sendCommandReply("REIN", s, 220);
    }
  }

  /**
   * MODE S is accepted in either case. An empty or different argument gets 501, and no login is
   * required.
   */
  protected void processCommandMode(String s) {
    int paramLength;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message, 0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Param: ", s);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMode", message[0]);
    }
    paramLength = (s == null) ? 0 : s.length();
    // Only stream mode ("S") is supported
    if ( (paramLength == 0) || system.fpc_unicodestr_compare_equal(SBStrUtils.upperCase(s), "S") != 0 ) {
      sendCommandReply("MODE", s, 501);
    } else {
      sendCommandReply("MODE", s, 200);
    }
  }

  /**
   * Handles USER. Without encryption the name is refused with 534 unless security bit 1 permits
   * plaintext logins. Otherwise OnUsernameReceived decides between 331, for a password needed or a
   * name refused, and 230, for a login without password.
   */
  protected void processCommandUser(String s) {
    TSBBoolean allow = new TSBBoolean();
    TSBBoolean needsPassword = new TSBBoolean();

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message, 0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Param: ", s);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", message[0]);
    }
    if ((s == null ? 0 : s.length()) != 0) {
      // Without an encrypted control channel the login is refused unless bit 1 of the security options allows it
      if (!FControlChannelEncrypted && (FSecurityOptions & 1) == 0) {
        sendCommandReply("USER", s, 534);
      } else {
        // Without a handler the name counts as not allowed. The reply is still 331, but FUsername
        // is cleared, so a following PASS gets 503.
        TSBBoolean.assign(false).fpcDeepCopy(allow);
        TSBBoolean.assign(true).fpcDeepCopy(needsPassword);
        if (FOnUsernameReceived.method.code != null) {
          FOnUsernameReceived.invoke(this, s, allow, needsPassword);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          String[] message = new String[1];
          system.fpc_initialize_array_unicodestring(message, 0);
          message[0] = "";
          system.fpc_unicodestr_concat(message, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", message[0]);
          String[] message1 = new String[1];
          system.fpc_initialize_array_unicodestring(message1, 0);
          message1[0] = "";
          system.fpc_unicodestr_concat(message1, "NeedsPassword: ", SBUtils.sbBoolToStr(TSBBoolean.assign(needsPassword)));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", message1[0]);
        }
        if (!TSBBoolean.assign(allow)) {
          sendCommandReply("USER", s, 331);
          FUsername = "";
        } else {
          // Allowed with a password needed: 331, and FUsername is kept for PASS. Allowed without a
          // password: 230, and the session is authenticated at once.
          if (!TSBBoolean.not(needsPassword)) {
            sendCommandReply("USER", s, 331);
          } else {
            sendCommandReply("USER", s, 230);
            FAuthenticated = true;
          }
          FUsername = s;
        }
      }
    } else {
      // USER with no name gets 332.
      sendCommandReply("USER", s, 332);
    }
  }

  /**
   * Completes a login started by an accepted USER; OnPasswordAuth must allow it to get 230. A
   * refused password clears FUsername, so the client has to send USER again.
   */
  protected void processCommandPass(String s) {
    TSBBoolean allow = new TSBBoolean();

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message, 0);
      message[0] = "";
      // The password itself is never written to the debug log.
      system.fpc_unicodestr_concat(message, "Param: ", "***");
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPass", message[0]);
    }
    String username = FUsername;
    if ((username == null ? 0 : username.length()) != 0) {
      TSBBoolean.assign(false).fpcDeepCopy(allow);
      if (FOnPasswordAuth.method.code != null) {
        FOnPasswordAuth.invoke(this, FUsername, s, allow);
      }
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        String[] message = new String[1];
        system.fpc_initialize_array_unicodestring(message, 0);
        message[0] = "";
        system.fpc_unicodestr_concat(message, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPass", message[0]);
      }
      if (!TSBBoolean.assign(allow)) {
        FUsername = "";
        sendCommandReply("PASS", "", 530);
      } else {
        FAuthenticated = true;
        sendCommandReply("PASS", "", 230);
      }
    } else {
      sendCommandReply("PASS", "", 503);
    }
  }

  /**
   * Replies 215 with the system type followed by " Type: L8", for example "215 WINDOWS Type: L8".
   * It needs a login and no argument.
   */
  protected void processCommandSyst(String s) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message, 0);
      message[0] = "";
      system.fpc_unicodestr_concat(message, "Param: ", s);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSyst", message[0]);
    }
    if (!(FAuthenticated)) {
      sendCommandReply("SYST", "", 530);
    } else {
      if ((s == null ? 0 : s.length()) > 0) {
        sendCommandReply("SYST", "", 501);
      } else {
        String[] reply = new String[1];
        system.fpc_initialize_array_unicodestring(reply, 0);
        reply[0] = "";
        String[] parts = new String[3];
        system.fpc_initialize_array_unicodestring(parts, 0);
        parts[0] = FSystemType;
        parts[1] = " ";
        parts[2] = "Type: L8";
        system.fpc_unicodestr_concat_multi(reply, parts);
        sendReply(215, reply[0], "SYST", false);
      }
    }
  }

	/**
	 * Answers PWD with 257 and the directory from OnWorkingDirectoryRequest. Without a handler the
	 * preset code stays nonzero and maps to 450.
	 */
	protected void processCommandPwd(String Param)
	{
		TSBString Dir = new TSBString();
		TSBInteger ErrorCode = new TSBInteger();
		{
			if (SBDumper.Dumper != null &&
				SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "Param: " + (Param == null ? "" : Param));
			}
		}
		if (!FAuthenticated) {
			sendCommandReply("PWD", "", 530);
		}
		else
			if ((Param == null ? 0 : Param.length()) <= 0) {
				TSBString.assign("").fpcDeepCopy(Dir);
				// error code reported if no handler sets one
				TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
				if (FOnWorkingDirectoryRequest.method.code != null) {
					TSBFTPSServerDirectoryRequestEvent method = FOnWorkingDirectoryRequest;
					method.invoke(this, Dir, ErrorCode);
				}
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));
					}
				}
				if (!TSBInteger.not_equal(ErrorCode, 0)) {
					{
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "LastCommand: " + (FLastCommand == null ? "" : FLastCommand));
						}
					}
					//Contacting client
					{
						String Msg = FMessageTable.getMessage(257, FLastCommand);
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "Msg: " + (Msg == null ? "" : Msg));
							}
						}
						// sendReply is called directly because sendCommandReply fills only %cmd%
						// and %param%; here %dir% is replaced with the handler's directory.
						if (SBStrUtils.stringIndexOf(Msg, "%dir%") >= 1) {
							sendReply(257, SBStrUtils.stringReplace(Msg, "%dir%", TSBString.assign(Dir)), FLastCommand, false);
						}
						else {
							sendReply(257, Msg, FLastCommand, false);
						}
					}
				}
				else {
					sendCommandReply("PWD", "", vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
				}
			}
			else {
				sendCommandReply("PWD", "", 501);
			}
	}
	protected void processCommandType(String Param)
	{
		char Argument;
		String Arg;
		{
			if (SBDumper.Dumper != null &&
				SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandType", "Param: " + (Param == null ? "" : Param));
			}
		}
		if (!FAuthenticated) {
			sendCommandReply("TYPE", "", 530);
		}
		else
			if ((Param == null ? 0 : Param.length()) == 0) {
				sendCommandReply("TYPE", "", 501);
			}
			else {
				// Only the first character is made uppercase; the second part is compared exactly,
				// so "a n" gets 501.
				Argument = system.upCase(Param.charAt(0));
				if ((Param == null ? 0 : Param.length()) <= 1) {
					Arg = "";
				}
				else {
					if ((Param == null ? 0 : Param.length()) < 3 || (Param.charAt(1) != ' ')) {
						sendCommandReply("TYPE", Param, 501);
						return;
					}
					// Arg starts at position 3 (counting from 1) with length len - 2. For "L 8"
					// that is "8", while "A  N" gives " N" and is rejected.
					Arg = SBStrUtils.stringSubstring(Param, 3, (Param == null ? 0 : Param.length()) - 2);
				}
				switch (Argument) {
					case 'A':
						if ((Arg == null ? 0 : Arg.length()) == 0 || (SBStrUtils.compareStr(Arg, "N") == 0)) {
							FASCIIMode = true;
						}
						else {
							sendCommandReply("TYPE", Param, 501);
							return;
						}
						break;
					case 'I':
						FASCIIMode = false;
						break;
					case 'L':
						if (SBStrUtils.compareStr(Arg, "8") != 0) {
							sendCommandReply("TYPE", Param, 504);
							return;
						}
						break;
					default:
						sendCommandReply("TYPE", Param, 504);
						return;
				}
				// 200 is sent only when no case above returned early.
				sendCommandReply("TYPE", Param, 200);
			}
	}
	/**
	 * Accepts a decimal restart offset and asks OnRestartTransferRequest to accept it. The reply
	 * is 350 with %pos% filled in, or 550 when the offset is refused or no handler is assigned.
	 */
	protected void processCommandRest(String Param)
	{
		char C;
		long Pos;
		String Msg;
		TSBBoolean Success = new TSBBoolean();
		{
			if (SBDumper.Dumper != null &&
				SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRest", "Param: " + (Param == null ? "" : Param));
			}
		}
		if (!FAuthenticated) {
			sendCommandReply("REST", "", 530);
		}
		else
			if ((Param == null ? 0 : Param.length()) == 0) {
				sendCommandReply("REST", "", 501);
			}
			else {
				// Any character that is not a digit, including a sign or a space, gives 501.
				for (int __stop = (Param == null ? 0 : Param.length()), __step = 1, CharPos = 1; __step > 0 ? (CharPos <= __stop) : (CharPos >= __stop); CharPos += __step) {
					C = Param.charAt(CharPos - 1);
					if (!((C >= 0x30 && C <= 0x39))) {
						sendCommandReply("REST", "", 501);
						return;
					}
				}
				// strToInt64Def returns -1 for text it cannot convert, such as a value beyond the
				// 64-bit range, and that gives 501. Input made only of digits cannot parse to -1
				// otherwise.
				Pos = SBStrUtils.strToInt64Def(Param, -1L);
				if (Pos != -1L) {
					TSBBoolean.assign(false).fpcDeepCopy(Success);
					if (FOnRestartTransferRequest.method.code != null) {
						TSBFTPSServerRestartTransferRequestEvent method = FOnRestartTransferRequest;
						method.invoke(this, Pos, Success);
					}
					{
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRest", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
						}
					}
					if (!TSBBoolean.not(Success)) {
						Msg = FMessageTable.getMessage(350, FLastCommand);
						if (SBStrUtils.stringIndexOf(Msg, "%pos%") >= 1) {
							sendReply(350, SBStrUtils.stringReplace(Msg, "%pos%", Param), FLastCommand, false);
						}
						else {
							sendReply(350, Msg, FLastCommand, false);
						}
					}
					else {
						sendCommandReply("REST", "", 550);
					}
				}
				else {
					sendCommandReply("REST", "", 501);
				}
			}
	}
	/**
	 * Asks OnChangeDirectoryRequest to change to the given path. Code 0 gives 250; otherwise the
	 * mapped code is sent, which is 450 when no handler is assigned.
	 */
	protected void processCommandCwd(String Param)
	{
		TSBInteger ErrorCode = new TSBInteger();
		TSBString Dir = new TSBString();
		{
			if (SBDumper.Dumper != null &&
				SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCwd", "Param: " + (Param == null ? "" : Param));
			}
		}
		if (!FAuthenticated) {
			sendCommandReply("CWD", "", 530);
		}
		else
			if ((Param == null ? 0 : Param.length()) == 0) {
				sendCommandReply("CWD", "", 501);
			}
			else {
				// error code reported if no handler sets one
				TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
				TSBString.assign(Param).fpcDeepCopy(Dir);
				if (FOnChangeDirectoryRequest.method.code != null) {
					TSBFTPSServerDirectoryRequestEvent method = FOnChangeDirectoryRequest;
					method.invoke(this, Dir, ErrorCode);
				}
				if (!TSBInteger.not_equal(ErrorCode, 0)) {
					sendCommandReply("CWD", Param, 250);
				}
				else {
					sendCommandReply("CWD", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
				}
			}
	}
	/**
	 * Handles PORT h1,h2,h3,h4,p1,p2. After the login, EPSV ALL and time checks it validates the
	 * characters, parses six numbers and asks OnDataPortChange to accept the address.
	 */
	protected void processCommandPort(String Param)
	{
		int pos;
		int ValueCount;
		int[] Values = new int[6];
		String S;
		int i;
		TSBBoolean Success = new TSBBoolean();
		{
			if (SBDumper.Dumper != null &&
				SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPort", "Param: " + (Param == null ? "" : Param));
			}
		}
		if (!FAuthenticated) {
			sendCommandReply("PORT", "", 530);
		}
		else
			if (FExtPassiveOnly) {
				sendCommandReply("PORT", "", 421); //Service Not available
			}
			else
				if ((Param == null ? 0 : Param.length()) == 0) {
					sendCommandReply("PORT", "", 501); //Syntax error in parameters
				}
				else
					if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) == 0L || SBFTPSServer.tickCounter()) {
						// Only digits and commas are allowed; spaces or a leading parenthesis give
						// 501.
						for (int __stop = (Param == null ? 0 : Param.length()), __step = 1, CharPos = 1; __step > 0 ? (CharPos <= __stop) : (CharPos >= __stop); CharPos += __step) {
							if (!((Param.charAt(CharPos - 1) >= 0x30 && Param.charAt(CharPos - 1) <= 0x39) || (Param.charAt(CharPos - 1) == ','))) {
								sendCommandReply("PORT", "", 501);
								return;
							}
						}
						//Analyze Param
						ValueCount = 0;
						pos = 1;
						Label1:  
							while (true) {
								// Each pass reads one run of digits and then skips one byte, the
								// comma. Exactly six passes run, so with fewer fields the missing
								// values stay 0 ("1,2" gives 1,2,0,0,0,0), and fields after the
								// sixth are ignored.
								Values[ValueCount] = 0;
								while (!(!((Param == null ? 0 : Param.length()) >= pos) || !(Param.charAt(pos - 1) >= 0x30 && Param.charAt(pos - 1) <= 0x39))) {
									Values[ValueCount] = 10 * Values[ValueCount] + ((int)(Param.charAt(pos - 1)) - 48);
									pos++;
								}
								pos++;
								ValueCount++;
								if (ValueCount < 6) {
									;
								}
								else {

									break Label1;
								}
							}
						S = "" + SBStrUtils.intToStr(Values[0]) + "" + '.' + "" + SBStrUtils.intToStr(Values[1]) + "" + '.' + "" + SBStrUtils.intToStr(Values[2]) + "" + '.' + "" + SBStrUtils.intToStr(Values[3]) + "";
						i = (Values[4] << 8) + Values[5];
						TSBBoolean.assign(false).fpcDeepCopy(Success);
						// the handler accepts or rejects the new data address
						if (FOnDataPortChange.method.code != null) {
							TSBFTPSServerDataPortChangeEvent method = FOnDataPortChange;
							method.invoke(this, S, i, Success);
						}
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPort", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
							}
						}
						// Accepted: active mode and 200. Refused, or no handler assigned: 421.
						if (!TSBBoolean.not(Success)) {
							FPassiveMode = false;
							sendCommandReply("PORT", Param, 200);
						}
						else {
							sendCommandReply("PORT", Param, 421);
						}
					}
					else {
						sendCommandReply("PORT", "", 421);
					}
	}

  /**
   * Handles EPRT |proto|address|port|. Protocol 1 needs a dotted IPv4 address and protocol 2 a
   * hexadecimal IPv6 address with colons. The port must be 1 to 65535, and OnDataPortChange must
   * accept it to get 200.
   */
  protected void processCommandEPrt(String param)
  {
    TSBBoolean success = new TSBBoolean();
    int dataPort;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      {
        final TElDumper _dumper = SBDumper.Dumper;
        final TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
        final String _id = getInternalObjectID();
        final String _unit = "FTPSServer";
        final String _module = "SBFTPSServer";
        final String _class = "TElFTPSServer";
        final String _event = "ProcessCommandEPrt";
        final String[] _dbg = new String[1];
        _dbg[0] = ""; system.fpc_unicodestr_concat(_dbg, "Param: ", param);
        _dumper.writeString(_level, _id, _unit, _module, _class, _event, _dbg[0]);
      }
    }
    if (!FAuthenticated)
    {
      sendCommandReply("EPRT", "", 530);
      return;
    }

    if (FExtPassiveOnly)
    {
      sendCommandReply("EPRT", "", 550);
      return;
    }

    if ((param == null ? 0 : param.length()) != 0)
    {
      // Continue only if the time check passes; otherwise refuse and close
      if (!((SBUtils.getTimeLen() & 0xffffffffL) == 1L || SBFTPSServer.tickCounter()))
      {
        sendCommandReply("EPRT", "", 421);
        close();
        return;
      }

      String[] parts = SBStrUtils.stringSplit(param, '|', true);
      if ((parts != null) && (parts.length == 3))
      {
        String[] ip = new String[1];
        ip[0] = parts[1];
        int ipLength = ip[0] == null ? 0 : ip[0].length();
        if (system.fpc_unicodestr_compare_equal(parts[0], "1") != 0)
        {
          if (system.fpc_unicodestr_compare_equal(parts[0], "2") != 0)
          {
            // An unknown protocol gets 522 with "1,2" as the list of supported ones.
            sendCommandReply("EPRT", "1,2", 522);
            return;
          }

          // IPv6 address: hex digits and colons only
          try
          {
            for (int i = 1; i <= ipLength; i++)
            {
              char c = ip[0].charAt(i - 1);
              if (c == ':' || ((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'f')) || ((c >= 'A') && (c <= 'F')))
                continue;

              sendCommandReply("EPRT", "", 501);
              return;
            }
          }
          finally
          {
            // The finally block releases the string also on the early return inside the loop.
            SBUtils.releaseString(ip);
          }
        }
        else
        {
          // IPv4 address: digits and dots only
          try
          {
            for (int i = 1; i <= ipLength; i++)
            {
              char c = ip[0].charAt(i - 1);
              if (c == '.' || ((c >= '0') && (c <= '9')))
                continue;

              sendCommandReply("EPRT", "", 501);
              return;
            }
          }
          finally
          {
            SBUtils.releaseString(ip);
          }
        }

        int[] portValue = new int[1];
        // tryStrToInt reports success through its result and the value through portValue. "0" and
        // "70000" are both rejected with 501.
        boolean isNumber = SBStrUtils.tryStrToInt(parts[2], portValue);
        dataPort = portValue[0];
        if (!isNumber || (dataPort < 1) || (dataPort > 65535))
        {
          sendCommandReply("EPRT", "", 501);
          return;
        }

        TSBBoolean.assign(false).fpcDeepCopy(success);
        if (FOnDataPortChange.method.code != null)
          FOnDataPortChange.invoke(this, parts[1], dataPort, success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
          {
            final TElDumper _dumper = SBDumper.Dumper;
            final TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
            final String _id = getInternalObjectID();
            final String _unit = "FTPSServer";
            final String _module = "SBFTPSServer";
            final String _class = "TElFTPSServer";
            final String _event = "ProcessCommandEPrt";
            final String[] _dbg = new String[1];
            _dbg[0] = ""; system.fpc_unicodestr_concat(_dbg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
            _dumper.writeString(_level, _id, _unit, _module, _class, _event, _dbg[0]);
          }
        }

        // Accepted: active mode and 200. Refused, or no handler assigned: 425.
        if (TSBBoolean.assign(success))
        {
          FPassiveMode = false;
          sendCommandReply("EPRT", "", 200);
        }
        else
          sendCommandReply("EPRT", "", 425);
      }
      else
        sendCommandReply("EPRT", "", 501);
    }
    else
      sendCommandReply("EPRT", "", 501);
  }

  /**
   * Handles PASV. OnPassiveModeRequest supplies a listening address and port, which are packed
   * into the six-number form and sent with 227 through %address% in the message table text.
   */
  protected void processCommandPasv(String param)
  {
    TSBBoolean success = new TSBBoolean();
    TSBInteger dataPort = new TSBInteger();
    TSBString addressHolder = new TSBString();
    String dataAddress;
    int[] addrBytes = new int[6];

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      {
        final TElDumper _dumper = SBDumper.Dumper;
        final TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
        final String _id = getInternalObjectID();
        final String _unit = "FTPSServer";
        final String _module = "SBFTPSServer";
        final String _class = "TElFTPSServer";
        final String _event = "ProcessCommandPasv";
        final String[] _dbg = new String[1];
        _dbg[0] = ""; system.fpc_unicodestr_concat(_dbg, "Param: ", param);
        _dumper.writeString(_level, _id, _unit, _module, _class, _event, _dbg[0]);
      }
    }
    if (!FAuthenticated)
    {
      sendCommandReply("PASV", "", 530);
      return;
    }

    if (FExtPassiveOnly)
    {
      sendCommandReply("PASV", "", 421);
      return;
    }

    // PASV takes no argument; any argument gets 501.
    if ((param == null ? 0 : param.length()) > 0)
    {
      sendCommandReply("PASV", "", 501);
      return;
    }

    // Continue only if the time check passes; otherwise refuse
    if ((SBUtils.getTimeLen() & 0xffffffffL) == 1L || SBFTPSServer.tickCounter())
    {
      TSBBoolean.assign(false).fpcDeepCopy(success);
      // Without a handler, success stays false and the reply is 421.
      if (FOnPassiveModeRequest.method.code == null)
        dataAddress = "";
      else
      {
        TSBString.assign("").fpcDeepCopy(addressHolder);
        FOnPassiveModeRequest.invoke(this, addressHolder, dataPort, success);
        dataAddress = TSBString.assign(addressHolder);
      }
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        {
          final TElDumper _dumper = SBDumper.Dumper;
          final TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
          final String _id = getInternalObjectID();
          final String _unit = "FTPSServer";
          final String _module = "SBFTPSServer";
          final String _class = "TElFTPSServer";
          final String _event = "ProcessCommandPasv";
          final String[] _dbg = new String[1];
          _dbg[0] = ""; system.fpc_unicodestr_concat(_dbg, "Address: ", dataAddress);
          _dumper.writeString(_level, _id, _unit, _module, _class, _event, _dbg[0]);
        }
        {
          final TElDumper _dumper = SBDumper.Dumper;
          final TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
          final String _id = getInternalObjectID();
          final String _unit = "FTPSServer";
          final String _module = "SBFTPSServer";
          final String _class = "TElFTPSServer";
          final String _event = "ProcessCommandPasv";
          final String[] _dbg = new String[1];
          _dbg[0] = ""; system.fpc_unicodestr_concat(_dbg, "Port: ", SBStrUtils.intToStr(dataPort.value));
          _dumper.writeString(_level, _id, _unit, _module, _class, _event, _dbg[0]);
        }
        {
          final TElDumper _dumper = SBDumper.Dumper;
          final TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
          final String _id = getInternalObjectID();
          final String _unit = "FTPSServer";
          final String _module = "SBFTPSServer";
          final String _class = "TElFTPSServer";
          final String _event = "ProcessCommandPasv";
          final String[] _dbg = new String[1];
          _dbg[0] = ""; system.fpc_unicodestr_concat(_dbg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
          _dumper.writeString(_level, _id, _unit, _module, _class, _event, _dbg[0]);
        }
      }
      if (TSBBoolean.assign(success))
      {
        // Split the dotted address into its four numeric parts
        int i = dataAddress == null ? 0 : dataAddress.length();
        int k = 1;
        int l = 0;
        // Splits the address at dots. At each dot, or at the last character, the digits from k to
        // j-1 are accumulated, and a final digit is added too. More than four groups, or any other
        // character, gives 421. Fewer groups leave the rest at 0, since the array starts zeroed.
        for (int j = 1; j <= i; j++)
        {
          char c = dataAddress.charAt(j - 1);
          if ((c < '0' || c > '9') && c != '.')
          {
            sendCommandReply("PASV", param, 421);
            return;
          }

          if (c == '.' || j == i)
          {
            if (l + 1 > 4)
            {
              sendCommandReply("PASV", param, 421);
              return;
            }

            addrBytes[l] = 0;
            for (int m = k; m <= j - 1; m++)
              addrBytes[l] = addrBytes[l] * 10 + dataAddress.charAt(m - 1) - 48;

            if (c != '.')
              addrBytes[l] = addrBytes[l] * 10 + c - 48;

            k = j + 1;
            l++;
          }
        }

        addrBytes[4] = TSBInteger.assign(TSBInteger.shr(dataPort, 8));
        addrBytes[5] = TSBInteger.assign(TSBInteger.and(dataPort, 255));
        String[] dataAddressString = new String[1];
        dataAddressString[0] = dataAddress;
        String[] _s_17 = new String[13];
        _s_17[0] = "(";
        _s_17[1] = SBStrUtils.intToStr(addrBytes[0]);
        _s_17[2] = ",";
        _s_17[3] = SBStrUtils.intToStr(addrBytes[1]);
        _s_17[4] = ",";
        _s_17[5] = SBStrUtils.intToStr(addrBytes[2]);
        _s_17[6] = ",";
        _s_17[7] = SBStrUtils.intToStr(addrBytes[3]);
        _s_17[8] = ",";
        _s_17[9] = SBStrUtils.intToStr(addrBytes[4]);
        _s_17[10] = ",";
        _s_17[11] = SBStrUtils.intToStr(addrBytes[5]);
        _s_17[12] = ")";
        system.fpc_unicodestr_concat_multi(dataAddressString, _s_17);
        String msg = FMessageTable.getMessage(227, "PASV");
        sendReply(227, SBStrUtils.stringIndexOf(msg, "%address%") >= 1 ? SBStrUtils.stringReplace(msg, "%address%", dataAddressString[0]) : msg, "PASV", false);
        // Passive mode is recorded only after the 227 has been queued.
        FPassiveMode = true;
      }
      else
        sendCommandReply("PASV", param, 421);
    }
    else
      sendCommandReply("PASV", "", 421);
  }

  /**
   * Handles EPSV. "ALL" switches to extended-passive-only without opening a port. Otherwise an
   * empty, "1" or "2" protocol is passed to OnExtPassiveModeRequest, and a granted port is sent
   * with 229 in the |||port| form.
   */
  protected void processCommandEPsv(TSBString params)
  {
    TSBBoolean success = new TSBBoolean();
    TSBInteger dataPort = new TSBInteger();

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      TElDumper _dumper = SBDumper.Dumper;
      TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
      String _id = getInternalObjectID();
      TSBString _dbg = new TSBString();
      TSBString.plus("Param: ", params).fpcDeepCopy(_dbg);
      _dumper.writeString(_level, _id, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv", TSBString.assign(_dbg));
    }
    if (!FAuthenticated)
    {
      sendCommandReply("EPSV", "", 530);
      return;
    }
    {
      // "ALL" is matched without regard to case and replies 200 without asking the handler.
      if (SBStrUtils.stringEquals(TSBString.assign(params), "ALL", true))
      {
        FExtPassiveOnly = true;
        sendCommandReply("EPSV", "", 200);
        return;
      }

      if (!SBStrUtils.stringIsEmpty(TSBString.assign(params)) && (TSBString.not_equal(params, "1")) && TSBString.not_equal(params, "2"))
      {
        sendCommandReply("EPSV", "", 501);
        return;
      }

    }

    // Continue only if the time check passes; otherwise refuse and close
    if ((SBUtils.getTimeLen() & 0xffffffffL) == 1L || SBFTPSServer.tickCounter())
    {
      TSBBoolean.assign(false).fpcDeepCopy(success);
      if (FOnExtPassiveModeRequest.method.code != null)
        FOnExtPassiveModeRequest.invoke(this, TSBString.assign(params), dataPort, success);
    }
    else
    {
      sendCommandReply("EPSV", "", 421);
      close();
      return;
    }

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      {
        final TElDumper _dumper = SBDumper.Dumper;
        final TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
        final String _id = getInternalObjectID();
        final String _unit = "FTPSServer";
        final String _module = "SBFTPSServer";
        final String _class = "TElFTPSServer";
        final String _event = "ProcessCommandEPsv";
        final String[] _dbg = new String[1];
        _dbg[0] = ""; system.fpc_unicodestr_concat(_dbg, "Port: ", SBStrUtils.intToStr(dataPort.value));
        _dumper.writeString(_level, _id, _unit, _module, _class, _event, _dbg[0]);
      }
      {
        final TElDumper _dumper = SBDumper.Dumper;
        final TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
        final String _id = getInternalObjectID();
        final String _unit = "FTPSServer";
        final String _module = "SBFTPSServer";
        final String _class = "TElFTPSServer";
        final String _event = "ProcessCommandEPsv";
        final String[] _dbg = new String[1];
        _dbg[0] = ""; system.fpc_unicodestr_concat(_dbg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        _dumper.writeString(_level, _id, _unit, _module, _class, _event, _dbg[0]);
      }
    }
    if (TSBBoolean.assign(success))
    {
      {
        String[] _s_21 = new String[1];
        _s_21[0] = "";
        String[] _parts_21 = new String[3];
        _parts_21[0] = "|||";
        _parts_21[1] = SBStrUtils.intToStr(TSBInteger.assign(dataPort));
        _parts_21[2] = "|";
        system.fpc_unicodestr_concat_multi(_s_21, _parts_21);
        // For port 50000 the %param% text becomes "|||50000|".
        sendCommandReply("EPSV", _s_21[0], 229);
      }
      FPassiveMode = true;
    }
    else
    {
      // On refusal, protocol "1" answers 522 naming "2", protocol "2" answers 522 naming "1", and
      // an empty protocol gets 550.
      if (!SBStrUtils.stringIsEmpty(TSBString.assign(params)))
      {
        if (!TSBString.equal(params, "1"))
        {
          if (!TSBString.equal(params, "2"))
            sendCommandReply("EPSV", "1,2", 522);
          else
            sendCommandReply("EPSV", "1", 522);
        }
        else
          sendCommandReply("EPSV", "2", 522);
      }
      else
        sendCommandReply("EPSV", TSBString.assign(params), 550);
    }

  }

  /**
   * Passes the whole SITE argument to OnSiteCommand. Without a handler the reply is 502 from the
   * message table.
   */
  protected void processCommandSite(String param)
  {
    TSBInteger errorCode = new TSBInteger();
    TSBString response = new TSBString();

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      {
        final TElDumper _dumper = SBDumper.Dumper;
        final TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
        final String _id = getInternalObjectID();
        final String _unit = "FTPSServer";
        final String _module = "SBFTPSServer";
        final String _class = "TElFTPSServer";
        final String _event = "ProcessCommandSite";
        final String[] _dbg = new String[1];
        _dbg[0] = ""; system.fpc_unicodestr_concat(_dbg, "Param: ", param);
        _dumper.writeString(_level, _id, _unit, _module, _class, _event, _dbg[0]);
      }
    }
    if (!FAuthenticated)
    {
      sendCommandReply("SITE", "", 530);
      return;
    }

    TSBInteger.assign(502).fpcDeepCopy(errorCode);
    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(response);
    if (FOnSiteCommand.method.code != null)
      FOnSiteCommand.invoke(this, param, errorCode, response);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      {
        final TElDumper _dumper = SBDumper.Dumper;
        final TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
        final String _id = getInternalObjectID();
        final String _unit = "FTPSServer";
        final String _module = "SBFTPSServer";
        final String _class = "TElFTPSServer";
        final String _event = "ProcessCommandSite";
        final String[] _dbg = new String[1];
        _dbg[0] = ""; system.fpc_unicodestr_concat(_dbg, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
        _dumper.writeString(_level, _id, _unit, _module, _class, _event, _dbg[0]);
      }
      {
        TElDumper _dumper = SBDumper.Dumper;
        TSBDumperDetailLevel _level = TSBDumperDetailLevel.ddlDebug;
        String _id = getInternalObjectID();
        TSBString _dbg = new TSBString();
        TSBString.plus("Response: ", response).fpcDeepCopy(_dbg);
        _dumper.writeString(_level, _id, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSite", TSBString.assign(_dbg));
      }
    }
    // With an empty response, the message table text for the code is used. Otherwise the handler's
    // text is sent as a custom reply, still split into numbered lines.
    if ((response.value != null ? response.value.length() : 0) <= 0)
      sendCommandReply("SITE", param, TSBInteger.assign(errorCode));
    else
      sendCustomReply(TSBInteger.assign(errorCode), TSBString.assign(response));
  }

	/**
	 * Starts a LIST. It checks the login and the handlers, asks OnFileListRequest about the path,
	 * requests the data connection and sets the flags that make later performTransfer calls pull
	 * entries through transferDataNeeded.
	 */
	protected void processCommandList(String Param)
	{
		String filename;
		TSBInteger errCode = new TSBInteger();
		TSBBoolean success = new TSBBoolean();
		TSBString filenameStr = new TSBString();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "Param: " + Param);
		if (!FAuthenticated)
		{
			sendCommandReply("LIST", "", 530);
			return;
		}
		// Only one transfer runs at a time; a listing requested during a transfer gets 550.
		if (getTransferInProgress())
		{
			sendCommandReply("LIST", Param, 550);
			return;
		}
		// Both the list-start and the list-item handlers are required.
		if (!(FOnFileListRequest.method.code != null && FOnFileListItemRequest.method.code != null))
		{
			sendCommandReply("LIST", Param, 550);
			return;
		}
		TSBInteger.assign(104448).fpcDeepCopy(errCode);
		TSBString.assign(Param).fpcDeepCopy(filenameStr);
		// The path goes in a TSBString holder; only the code the handler sets is used afterwards.
		FOnFileListRequest.invoke(this, filenameStr, errCode);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "ErrorCode: " + SBStrUtils.intToStr(errCode.value));
		if (TSBInteger.not_equal(errCode, 0))
		{
			sendCommandReply("LIST", Param, vfsCodeToFTPCode(TSBInteger.assign(errCode)));
			return;
		}
		doDataConnectionNeeded(success);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
		// When doDataConnectionNeeded fails it has already sent 451 or 425, so nothing more is
		// said here.
		if (!TSBBoolean.assign(success))
			return;
		// FReplySent is cleared so that the final 226 from transferCompleted can still be sent for
		// this command.
		FReplySent = false;
		TSBBoolean.assign(false).fpcDeepCopy(success);
		// prepareTransfer zeroes FTransferSpoolLen and the in-progress flags, so the header and
		// the flags must be set after it, not before.
		prepareTransfer();
		// With null, listLineForFile returns the "total 8" header, which is the first line the
		// client sees in a LIST; the entries follow from transferDataNeeded.
		filename = listLineForFile(null);
		// Preload the transfer spool with the listing line only when it fits
		byte[] for_var0 = SBUtils.bytesOfString(filename);
		if ((for_var0 != null ? for_var0.length : 0) > 0)
		{
			byte[] for_var1 = FTransferSpool;
			// The test is strictly shorter, so a header as long as the spool array is dropped
			// rather than copied.
			if ((for_var0 != null ? for_var0.length : 0) < (for_var1 != null ? for_var1.length : 0))
			{
				FTransferSpoolLen = (for_var0 != null ? for_var0.length : 0);
				SBBufferUtils.sbMove(for_var0, 0, for_var1, 0, FTransferSpoolLen);
			}
			else
				FTransferSpoolLen = 0;
		}
		else
			FTransferSpoolLen = 0;
		// These flags make dataAvailable call performTransfer, and FListInProgress sends
		// transferDataNeeded to the list-item handler.
		FDownloadInProgress = true;
		FListInProgress = true;
	}

	/**
	 * Follows the same flow as LIST but without the total header; transferDataNeeded later writes
	 * one name per line.
	 */
	protected void processCommandNlst(String Param)
	{
		TSBInteger errCode = new TSBInteger();
		TSBBoolean success = new TSBBoolean();
		TSBString filenameStr = new TSBString();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", "Param: " + Param);
		if (!FAuthenticated)
		{
			sendCommandReply("NLST", "", 530);
			return;
		}
		if (getTransferInProgress())
		{
			sendCommandReply("NLST", Param, 550);
			return;
		}
		if (!(FOnFileListRequest.method.code != null && FOnFileListItemRequest.method.code != null))
		{
			sendCommandReply("NLST", Param, 550);
			return;
		}
		TSBBoolean.assign(false).fpcDeepCopy(success);
		TSBString.assign(Param).fpcDeepCopy(filenameStr);
		TSBInteger.assign(104448).fpcDeepCopy(errCode);
		FOnFileListRequest.invoke(this, filenameStr, errCode);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", "ErrorCode: " + SBStrUtils.intToStr(errCode.value));
		if (TSBInteger.not_equal(errCode, 0))
		{
			sendCommandReply("NLST", Param, vfsCodeToFTPCode(TSBInteger.assign(errCode)));
			return;
		}
		doDataConnectionNeeded(success);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
		if (!TSBBoolean.assign(success))
			return;
		FReplySent = false;
		TSBBoolean.assign(false).fpcDeepCopy(success);
		prepareTransfer();
		FDownloadInProgress = true;
		FListInProgress = true;
	}

	protected void processCommandMlst(String Param)
	{
		TSBInteger errCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "Param: " + Param);
		if (!FAuthenticated)
		{
			sendCommandReply("MLST", "", 530);
			return;
		}
		if (getTransferInProgress())
		{
			sendCommandReply("MLST", Param, 550);
			return;
		}
		if (!(FOnFileInfoNeeded.method.code != null))
		{
			sendCommandReply("MLST", Param, 550);
			return;
		}
		TSBInteger.assign(104448).fpcDeepCopy(errCode);
		// The attribute mask tells the handler which facts to fill. The debug lines below show the
		// record before the handler runs, so they show values left over from the previous request.
		FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo Name: " + FTemporaryFileInfo.getName());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo Size: " + SBStrUtils.intToStr(FTemporaryFileInfo.getSize()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo UnixPermissions: " + SBStrUtils.intToStr(FTemporaryFileInfo.getUnixPermissions()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo FileType: " + SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo CreationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getCreationDate()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo ModificationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getModificationDate()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo Owner: " + FTemporaryFileInfo.getOwner());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "TemporaryFileInfo Group: " + FTemporaryFileInfo.getGroup());
		}
		doFileInfoNeeded(Param, FTemporaryFileInfo, errCode);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", "ErrorCode: " + SBStrUtils.intToStr(errCode.value));
		if (TSBInteger.not_equal(errCode, 0))
		{
			sendCommandReply("MLST", Param, vfsCodeToFTPCode(TSBInteger.assign(errCode)));
			return;
		}
		// The fact line already ends with CRLF, so the reply is built by hand and sent raw, for
		// example "250-<msg>\r\n type=file;size=10; a.txt\r\n250 End\r\n".
		String tfact = mListLineForFile(FTemporaryFileInfo);
		String msg = FMessageTable.getMessage(250, "MLST");
		if (SBStrUtils.stringIndexOf(msg, "%path%") >= 1)
			msg = SBStrUtils.stringReplace(msg, "%path%", Param);
		// Multi-line 250 reply: header line, fact line, closing line
		String reply = SBStrUtils.intToStr(250) + "-" + msg + "\r\n";
		reply = reply + " " + tfact;
		reply = reply + SBStrUtils.intToStr(250) + " End\r\n";
		sendReply(250, reply, "MLST", true);
	}

    /**
     * Follows the same flow as LIST for MLSD, except that the transfer is forced to binary and
     * each entry is a fact line from mListLineForFile.
     */
    protected void processCommandMlsd(String cmdParams)
    {
        TSBBoolean success = new TSBBoolean();
        TSBString param = new TSBString();
        TSBInteger errorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", "Param: " + cmdParams);
        }

        if (!FAuthenticated) {
            sendCommandReply("MLSD", "", 530);
            return;
        }
        if ((getTransferInProgress())) {
            sendCommandReply("MLSD", cmdParams, 550);
            return;
        }
        if ((FOnFileListRequest.method.code == null) || (FOnFileListItemRequest.method.code == null)) {
            sendCommandReply("MLSD", cmdParams, 550);
            return;
        }
        TSBBoolean.assign(false).fpcDeepCopy(success);
        TSBString.assign(cmdParams).fpcDeepCopy(param);
        // default error code, kept unless the handler clears it
        TSBInteger.assign(104448).fpcDeepCopy(errorCode);
        FOnFileListRequest.invoke(this, param, errorCode);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd",
                    "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));
        }
        if (TSBInteger.not_equal(errorCode,  0)) {
            sendCommandReply("MLSD", cmdParams, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            return;
        }
        doDataConnectionNeeded(success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd",
                    "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        }
        if (!TSBBoolean.assign(success)) {
            return;
        }
        FReplySent = false;
        TSBBoolean.assign(false).fpcDeepCopy(success);
        prepareTransfer();
        // prepareTransfer has just copied FASCIIMode, so this override must come after it; MLSD
        // lines are sent without CRLF conversion.
        FCurrentASCIIMode = false;
        FDownloadInProgress = true;
        FListInProgress = true;
    }

    /**
     * Starts a download. It gets the file size through doFileInfoNeeded for progress, asks
     * OnFileRetrieveRequest to open the file, requests the data connection and sets the download
     * flag. The payload then comes from OnTransferDataNeeded.
     */
    protected void processCommandRetr(String cmdParams)
    {
        TSBInteger errorCode = new TSBInteger();
        TSBBoolean success = new TSBBoolean();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "Param: " + cmdParams);
        }

        if (!FAuthenticated) {
            sendCommandReply("RETR", "", 530);
            return;
        }
        if ((getTransferInProgress())) {
            sendCommandReply("RETR", cmdParams, 550);
            return;
        }
        // Only the size fact (bit 1) is requested here.
        FTemporaryFileInfo.setIncludedAttributes(1);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo Name: " + FTemporaryFileInfo.getName());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo Size: " + SBStrUtils.intToStr(FTemporaryFileInfo.getSize()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo UnixPermissions: " + SBStrUtils.intToStr(FTemporaryFileInfo.getUnixPermissions()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo FileType: " + SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo CreationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getCreationDate()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo ModificationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getModificationDate()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo Owner: " + FTemporaryFileInfo.getOwner());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "TemporaryFileInfo Group: " + FTemporaryFileInfo.getGroup());
        }
        doFileInfoNeeded(cmdParams, FTemporaryFileInfo, errorCode);
        // The code from doFileInfoNeeded is replaced here, so only the retrieve handler's answer
        // decides whether RETR proceeds; the info request only supplies the size.
        TSBInteger.assign(104448).fpcDeepCopy(errorCode);
        if (FOnFileRetrieveRequest.method.code != null) {
            FOnFileRetrieveRequest.invoke(this, cmdParams, errorCode);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));
        }
        if (TSBInteger.not_equal(errorCode,  0)) {
            sendCommandReply("RETR", cmdParams, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            return;
        }
        doDataConnectionNeeded(success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr",
                    "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        }
        if (!TSBBoolean.assign(success)) {
            // The connection failure has already been answered. abortTransfer notifies the host
            // and clears the transfer state.
            abortTransfer();
            return;
        }
        FReplySent = false;
        prepareTransfer();
        // a negative size means the file size is unknown
        if (FTemporaryFileInfo.getSize() < 0L) {
            FTransferSizeKnown = false;
        }
        else {
            FTransferSizeKnown = true;
        }
        // An unknown size is reported to OnTransferProgress as 0 until the end of the transfer
        // sets it.
        if (!FTransferSizeKnown) {
            FTransferSize = 0L;
        }
        else {
            FTransferSize = FTemporaryFileInfo.getSize();
        }
        FDownloadInProgress = true;
    }

    /**
     * Records a size for the next upload. The argument must be a 64-bit decimal, and
     * OnFileAllocate may refuse it with 452. On success the size is stored in FAllocateSize and
     * the reply is 200.
     */
    protected void processCommandAllo(String cmdParams)
    {
        TSBBoolean success = new TSBBoolean();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo", "Param: " + cmdParams);
        }

        if (!FAuthenticated) {
            sendCommandReply("ALLO", "", 530);
            return;
        }
        if ((getTransferInProgress())) {
            sendCommandReply("ALLO", cmdParams, 550);
            return;
        }
        long size = SBStrUtils.strToInt64Def(cmdParams, -1L);
        // -1 marks a failed parse, so "ALLO -1" is rejected along with text that is not a number.
        if (size == -1L) {
            sendCommandReply("ALLO", cmdParams, 501);
            return;
        }
        // Success starts true, so ALLO is accepted when no handler is assigned.
        TSBBoolean.assign(true).fpcDeepCopy(success);
        if (FOnFileAllocate.method.code != null) {
            FOnFileAllocate.invoke(this, size,  success);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo",
                    "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        }
        if (TSBBoolean.not(success)) {
            sendCommandReply("ALLO", cmdParams, 452);
            return;
        }
        FAllocateSize = size;
        sendCommandReply("ALLO", cmdParams, 200);
    }

    /**
     * Starts an upload. OnFileStoreRequest opens the target, the data connection is requested, and
     * the upload flag makes performTransfer hand received bytes to OnTransferDataAvailable.
     */
    protected void processCommandStor(String cmdParams)
    {
        TSBBoolean success = new TSBBoolean();
        TSBInteger errorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", "Param: " + cmdParams);
        }

        if (!FAuthenticated) {
            sendCommandReply("STOR", "", 530);
            return;
        }
        if ((getTransferInProgress())) {
            sendCommandReply("STOR", cmdParams, 550);
            return;
        }
        TSBBoolean.assign(false).fpcDeepCopy(success);
        TSBInteger.assign(104448).fpcDeepCopy(errorCode);
        if (FOnFileStoreRequest.method.code != null) {
            FOnFileStoreRequest.invoke(this, cmdParams, errorCode);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor",
                    "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));
        }
        if (TSBInteger.not_equal(errorCode,  0)) {
            sendCommandReply("STOR", cmdParams, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            return;
        }
        doDataConnectionNeeded(success);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer",
                    "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor",
                    "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        }
        if (!TSBBoolean.assign(success)) {
            abortTransfer();
            return;
        }
        FReplySent = false;
        prepareTransfer();
        // A size from a preceding ALLO becomes the expected total for progress.
        if (FAllocateSize > 0L) {
            FTransferSize = FAllocateSize;
        }
        FUploadInProgress = true;
    }

  /**
   * Follows the same flow as STOR, with OnFileAppendRequest opening the target; the argument
   * arrives in a TSBString.
   */
  protected void processCommandAppe(TSBString Param)
  {
    TSBBoolean Success = new TSBBoolean();
    TSBInteger ErrorCode = new TSBInteger();
    if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe", TSBString.assign(TSBString.plus("Param: ", Param)));
    }
    if (!FAuthenticated)
    {
      sendCommandReply("APPE", "", 530);
    }
    else
    {
      if (!getTransferInProgress())
      {
        TSBBoolean.assign(false).fpcDeepCopy(Success);
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        TSBFTPSServerFileRequestEvent TempFpcBaseProcVarType0;
        if (FOnFileAppendRequest.method.code != null)
        {
          TempFpcBaseProcVarType0 = FOnFileAppendRequest;
          TempFpcBaseProcVarType0.invoke(this, TSBString.assign(Param), ErrorCode);
        }
        if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
        {
          String[] Text = new String[1];
          system.fpc_initialize_array_unicodestring(Text, 0);
          Text[0] = "";
          system.fpc_unicodestr_concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe", Text[0]);
        }
        if (!TSBInteger.not_equal(ErrorCode, 0))
        {
          doDataConnectionNeeded(Success);
          if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
          {
            String[] Text = new String[1];
            system.fpc_initialize_array_unicodestring(Text, 0);
            Text[0] = "";
            system.fpc_unicodestr_concat(Text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe", Text[0]);
          }
          if (!TSBBoolean.assign(Success))
          {
            abortTransfer();
          }
          else
          {
            FReplySent = false;
            prepareTransfer();
            if (FAllocateSize > 0)
            {
              FTransferSize = FAllocateSize;
            }
            FUploadInProgress = true;
          }
        }
        else
        {
          sendCommandReply("APPE", TSBString.assign(Param), vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        }
      }
      else
      {
        sendCommandReply("APPE", TSBString.assign(Param), 550);
      }
    }
  }

  /**
   * Handles ABOR. With no transfer running it just replies 226. During a transfer it aborts,
   * closes the data connection and sends two replies, 426 and then 226.
   */
  protected void processCommandAbor(String Param)
  {
    if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
    {
      String[] Text = new String[1];
      system.fpc_initialize_array_unicodestring(Text, 0);
      Text[0] = "";
      system.fpc_unicodestr_concat(Text, "Param: ", Param);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAbor", Text[0]);
    }
    if (!FAuthenticated)
    {
      sendCommandReply("ABOR", "", 530);
    }
    else
    {
      if (((( (Param == null) ? (0) : (Param.length()) )) <= (0)))
      {
        if (!getTransferInProgress())
        {
          sendCommandReply("ABOR", Param, 226);
        }
        else
        {
          abortTransfer();
          dataConnectionClosed(true);
          sendCommandReply("ABOR", Param, 426);
          // The second reply needs FReplySent cleared, because the 426 just set it.
          FReplySent = false;
          sendCommandReply("ABOR", Param, 226);
        }
      }
      else
      {
        // ABOR with an argument gets 500.
        sendCommandReply("ABOR", Param, 500);
      }
    }
  }

  /**
   * CDUP acts as CWD ".." through OnChangeDirectoryRequest and takes no argument.
   */
  protected void processCommandCdup(String Param)
  {
    TSBString Directory = new TSBString();
    TSBInteger ErrorCode = new TSBInteger();
    if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
    {
      String[] Text = new String[1];
      system.fpc_initialize_array_unicodestring(Text, 0);
      Text[0] = "";
      system.fpc_unicodestr_concat(Text, "Param: ", Param);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCdup", Text[0]);
    }
    if (!FAuthenticated)
    {
      sendCommandReply("CDUP", "", 530);
    }
    else
    {
      if (((( (Param == null) ? (0) : (Param.length()) )) <= (0)))
      {
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        TSBString.assign("..").fpcDeepCopy(Directory);
        TSBFTPSServerDirectoryRequestEvent TempFpcBaseProcVarType0;
        if (FOnChangeDirectoryRequest.method.code != null)
        {
          TempFpcBaseProcVarType0 = FOnChangeDirectoryRequest;
          TempFpcBaseProcVarType0.invoke(this, Directory, ErrorCode);
        }
        if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
        {
          String[] Text = new String[1];
          system.fpc_initialize_array_unicodestring(Text, 0);
          Text[0] = "";
          system.fpc_unicodestr_concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCdup", Text[0]);
        }
        if (!TSBInteger.not_equal(ErrorCode, 0))
        {
          sendCommandReply("CDUP", Param, 250);
        }
        else
        {
          sendCommandReply("CDUP", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        }
      }
      else
      {
        sendCommandReply("CDUP", "", 501);
      }
    }
  }

  /**
   * Reports a file size with 213, in binary mode only. In ASCII mode the handler is not asked and
   * the preset code stays nonzero, so the reply is the mapped code, 450.
   */
  protected void processCommandSize(String Param)
  {
    TSBInteger ErrorCode = new TSBInteger();
    if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
    {
      String[] Text = new String[1];
      system.fpc_initialize_array_unicodestring(Text, 0);
      Text[0] = "";
      system.fpc_unicodestr_concat(Text, "Param: ", Param);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", Text[0]);
    }
    if (!FAuthenticated)
    {
      sendCommandReply("SIZE", "", 530);
    }
    else
    {
      if (((( (Param == null) ? (0) : (Param.length()) )) != (0)))
      {
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        if (!FASCIIMode)
        {
          FTemporaryFileInfo.setIncludedAttributes(1);
          doFileInfoNeeded(Param, FTemporaryFileInfo, ErrorCode);
        }
        else
        {
          FTemporaryFileInfo.setIncludedAttributes(0);
        }
        if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
        {
          String[] Text = new String[1];
          system.fpc_initialize_array_unicodestring(Text, 0);
          Text[0] = "";
          system.fpc_unicodestr_concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", Text[0]);
          String[] Text1 = new String[1];
          system.fpc_initialize_array_unicodestring(Text1, 0);
          Text1[0] = "";
          system.fpc_unicodestr_concat(Text1, "TemporaryFileInfo included Size attribute: ", SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(1)));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", Text1[0]);
        }
        if (!TSBInteger.not_equal(ErrorCode, 0))
        {
          // The handler can clear the size attribute to say it does not know the size; the reply
          // is then 550.
          if (!FTemporaryFileInfo.attributeIncluded(1))
          {
            sendCommandReply("SIZE", Param, 550);
          }
          else
          {
            sendReply(213, SBStrUtils.intToStr(FTemporaryFileInfo.getSize()), "SIZE", false);
          }
        }
        else
        {
          sendCommandReply("SIZE", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        }
      }
      else
      {
        sendCommandReply("SIZE", "", 501);
      }
    }
  }

  /**
   * Reports the modification time with 213 in FTP time-value form. The handler must keep attribute
   * 8 included, otherwise the reply is 550.
   */
  protected void processCommandMdtm(String Param)
  {
    TSBInteger ErrorCode = new TSBInteger();
    if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
    {
      String[] Text = new String[1];
      system.fpc_initialize_array_unicodestring(Text, 0);
      Text[0] = "";
      system.fpc_unicodestr_concat(Text, "Param: ", Param);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMdtm", Text[0]);
    }
    if (!FAuthenticated)
    {
      sendCommandReply("MDTM", "", 530);
    }
    else
    {
      if (((( (Param == null) ? (0) : (Param.length()) )) != (0)))
      {
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        FTemporaryFileInfo.setIncludedAttributes(8);
        doFileInfoNeeded(Param, FTemporaryFileInfo, ErrorCode);
        if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
        {
          String[] Text = new String[1];
          system.fpc_initialize_array_unicodestring(Text, 0);
          Text[0] = "";
          system.fpc_unicodestr_concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMdtm", Text[0]);
          String[] Text1 = new String[1];
          system.fpc_initialize_array_unicodestring(Text1, 0);
          Text1[0] = "";
          system.fpc_unicodestr_concat(Text1, "TemporaryFileInfo included Modification Date attribute: ", SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(8)));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMdtm", Text1[0]);
        }
        if (!TSBInteger.not_equal(ErrorCode, 0))
        {
          if (!FTemporaryFileInfo.attributeIncluded(8))
          {
            sendCommandReply("MDTM", Param, 550);
          }
          else
          {
            sendReply(213, SBFTPSCommon.dateTimeToFTPTimeVal(FTemporaryFileInfo.getModificationDate()), "MDTM", false);
          }
        }
        else
        {
          sendCommandReply("SIZE", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        }
      }
      else
      {
        sendCommandReply("MDTM", "", 501);
      }
    }
  }

  /**
   * Creates a directory through OnMakeDirectoryRequest and replies 257, filling %dir% with the
   * path as the handler left it.
   */
  protected void processCommandMkd(String Param)
  {
    TSBInteger ErrorCode = new TSBInteger();
    TSBString DirPath = new TSBString();
    if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
    {
      String[] Text = new String[1];
      system.fpc_initialize_array_unicodestring(Text, 0);
      Text[0] = "";
      system.fpc_unicodestr_concat(Text, "Param: ", Param);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
    }
    if (!FAuthenticated)
    {
      sendCommandReply("MKD", "", 530);
    }
    else
    {
      if (((( (Param == null) ? (0) : (Param.length()) )) != (0)))
      {
        TSBString.assign(Param).fpcDeepCopy(DirPath);
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        TSBFTPSServerDirectoryRequestEvent TempFpcBaseProcVarType0;
        if (FOnMakeDirectoryRequest.method.code != null)
        {
          TempFpcBaseProcVarType0 = FOnMakeDirectoryRequest;
          TempFpcBaseProcVarType0.invoke(this, DirPath, ErrorCode);
        }
        if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
        {
          String[] Text = new String[1];
          system.fpc_initialize_array_unicodestring(Text, 0);
          Text[0] = "";
          system.fpc_unicodestr_concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
        }
        if (!TSBInteger.not_equal(ErrorCode, 0))
        {
          String Msg = "";
          if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
          {
            String[] Text = new String[1];
            system.fpc_initialize_array_unicodestring(Text, 0);
            Text[0] = "";
            system.fpc_unicodestr_concat(Text, "LastCommand: ", FLastCommand);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
          }
          Msg = FMessageTable.getMessage(257, FLastCommand);
          if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
          {
            String[] Text = new String[1];
            system.fpc_initialize_array_unicodestring(Text, 0);
            Text[0] = "";
            system.fpc_unicodestr_concat(Text, "Msg: ", Msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
          }
          // sendReply is used directly so that %dir% can be filled. The text is looked up under
          // FLastCommand, which is "MKD" here.
          sendReply(257, (((SBStrUtils.stringIndexOf(Msg, "%dir%")) >= (1)) ? (SBStrUtils.stringReplace(Msg, "%dir%", TSBString.assign(DirPath))) : (Msg)), FLastCommand, false);
        }
        else
        {
          sendCommandReply("MKD", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        }
      }
      else
      {
        sendCommandReply("MKD", "", 501);
      }
    }
  }

  /**
   * Removes a directory through OnRemoveDirectoryRequest; code 0 gives 250.
   */
  protected void processCommandRmd(String Param)
  {
    TSBInteger ErrorCode = new TSBInteger();
    TSBString DirPath = new TSBString();
    if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
    {
      String[] Text = new String[1];
      system.fpc_initialize_array_unicodestring(Text, 0);
      Text[0] = "";
      system.fpc_unicodestr_concat(Text, "Param: ", Param);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRmd", Text[0]);
    }
    if (!FAuthenticated)
    {
      sendCommandReply("RMD", "", 530);
    }
    else
    {
      if (((( (Param == null) ? (0) : (Param.length()) )) != (0)))
      {
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        TSBString.assign(Param).fpcDeepCopy(DirPath);
        TSBFTPSServerDirectoryRequestEvent TempFpcBaseProcVarType0;
        if (FOnRemoveDirectoryRequest.method.code != null)
        {
          TempFpcBaseProcVarType0 = FOnRemoveDirectoryRequest;
          TempFpcBaseProcVarType0.invoke(this, DirPath, ErrorCode);
        }
        if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
        {
          String[] Text = new String[1];
          system.fpc_initialize_array_unicodestring(Text, 0);
          Text[0] = "";
          system.fpc_unicodestr_concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRmd", Text[0]);
        }
        if (!TSBInteger.not_equal(ErrorCode, 0))
        {
          sendCommandReply("RMD", Param, 250);
        }
        else
        {
          sendCommandReply("RMD", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        }
      }
      else
      {
        sendCommandReply("RMD", "", 501);
      }
    }
  }

    /**
     * Deletes a file through OnFileRemoveRequest. Code 0 gives 250; without a handler the reply is
     * 450.
     */
    protected void processCommandDele(String arg) {
        TSBInteger errorCode = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele", "Param: " + (arg == null ? "" : arg));

        if (!(FAuthenticated)) {
            sendCommandReply("DELE", "", 530);
        }
        else
            if ((arg == null ? 0 : arg.length()) != 0) {
                TSBInteger.assign(104448).fpcDeepCopy(errorCode);
                if (FOnFileRemoveRequest.method.code != null)
                    FOnFileRemoveRequest.invoke(this, arg, errorCode);

                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele", "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));

                if (!(TSBInteger.not_equal(errorCode, 0))) {
                    sendCommandReply("DELE", arg, 250);
                }
                else {
                    sendCommandReply("DELE", arg, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
                }
            }
            else
                sendCommandReply("DELE", "", 501);
    }

    /**
     * Starts a rename. The source is checked through OnFileInfoNeeded with the type fact (bit 4);
     * if found, it is stored for RNTO and the reply is 350.
     */
    protected void processCommandRnfr(String arg) {
        TSBInteger errorCode = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", "Param: " + (arg == null ? "" : arg));

        if (!(FAuthenticated)) {
            sendCommandReply("RNFR", "", 530);
        }
        else
            if ((arg == null ? 0 : arg.length()) != 0) {
                TSBInteger.assign(104448).fpcDeepCopy(errorCode);
                // The handler is called directly here, not through doFileInfoNeeded. Without a
                // handler the preset code stays nonzero, so no rename starts.
                if (FOnFileInfoNeeded.method.code != null) {
                    FTemporaryFileInfo.setIncludedAttributes(4);
                    FOnFileInfoNeeded.invoke(this, arg, FTemporaryFileInfo, errorCode);
                }

                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));

                if (!(TSBInteger.not_equal(errorCode, 0))) {
                    FWasRNFR = true;
                    FRenameFrom = arg;
                    sendCommandReply("RNFR", arg, 350);
                }
                else {
                    sendCommandReply("RNFR", arg, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
                }
            }
            else
                sendCommandReply("RNFR", "", 501);
    }

    /**
     * Completes a rename started by RNFR, passing the source and the target to
     * OnFileRenameRequest. Without a pending RNFR the reply is 503.
     */
    protected void processCommandRnto(String arg) {
        TSBInteger errorCode = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", "Param: " + (arg == null ? "" : arg));

        if (!(FAuthenticated)) {
            sendCommandReply("RNTO", "", 530);
        }
        else
            if ((arg == null ? 0 : arg.length()) != 0) {
                if (!(FWasRNFR)) {
                    sendCommandReply("RNTO", "", 503);
                }
                else {
                    TSBInteger.assign(104448).fpcDeepCopy(errorCode);
                    if (FOnFileRenameRequest.method.code != null)
                        FOnFileRenameRequest.invoke(this, FRenameFrom, arg, errorCode);

                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", "ErrorCode: " + SBStrUtils.intToStr(errorCode.value));

                    if (!(TSBInteger.not_equal(errorCode, 0))) {
                        sendCommandReply("RNTO", arg, 250);
                    }
                    else {
                        sendCommandReply("RNTO", arg, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
                    }

                    // The pending rename is cleared whatever the outcome, so a failed RNTO needs a
                    // new RNFR.
                    FWasRNFR = false;
                    FRenameFrom = "";
                }
            }
            else
                sendCommandReply("RNTO", "", 501);
    }

    protected void processCommandFeat(String arg) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandFeat", "Param: " + (arg == null ? "" : arg));

        if ((arg == null ? 0 : arg.length()) > 0)
            sendCommandReply("FEAT", "", 501);
        else {
            String s = FMessageTable.getMessage(211, "FEAT");

            s = SBStrUtils.intToStr(211) +
                "-" +
                s +
                "\r\n";

            // UTF8 is always supported.
            s += " UTF8" + "\r\n";

            if (FOnHostRequest.method.code != null)
                s += " HOST" + "\r\n";

            if (FOnFileInfoNeeded.method.code != null)
                s += " SIZE" + "\r\n" +
                    " MDTM" + "\r\n";

            if (FOnRestartTransferRequest.method.code != null)
                s += " REST STREAM" + "\r\n";

            // Only four facts are listed here. UNIX.mode is accepted by OPTS MLST but is not
            // announced.
            s += " MLST ";
            // Facts enabled in FMLSDFileAttributes are marked with an asterisk.
            if ((4 & FMLSDFileAttributes) == 0)
                s += "Type,";
            else
                s += "Type*,";
            if ((1 & FMLSDFileAttributes) == 0)
                s += "Size,";
            else
                s += "Size*,";
            if ((8 & FMLSDFileAttributes) == 0)
                s += "Modify,";
            else
                s += "Modify*,";
            if ((0x10 & FMLSDFileAttributes) == 0)
                s += "Create";
            else
                s += "Create*";
            s += "\r\n";
            s += " MLSD" + "\r\n";

            if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 2) != 0)) {
                s += " PBSZ" + "\r\n";
                s += " AUTH TLS";
                if ((FSecurityOptions & 0x10) != 0)
                    s += ";SSL;TLS-C";
                if ((FSecurityOptions & 0x20) != 0)
                    s += ";TLS-P";
                s += "\r\n";
                if ((FSecurityOptions & 8) != 0)
                    s += " CCC" + "\r\n";
            }

            if ((FSecurityOptions & 2) != 0) {
                if (((FSecurityOptions & 0x10) != 0) && ((FSecurityOptions & 0x20) != 0))
                    s += " PROT C;P;" + "\r\n";
                else
                    if ((FSecurityOptions & 0x10) != 0)
                        s += " PROT C" + "\r\n";
                    else
                        if ((FSecurityOptions & 0x20) != 0)
                            s += " PROT P" + "\r\n";
            }

            s += SBStrUtils.intToStr(211) + " END" + "\r\n";

            sendReply(211, s, "FEAT", true);
        }
    }

    /**
     * Passes the HOST name to OnHostRequest. Its code starts at 250 and becomes the reply code; an
     * empty argument gets 501. No login is required.
     */
    protected void processCommandHost(String arg) {
        TSBInteger errorCode = new TSBInteger();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHost", "Param: " + (arg == null ? "" : arg));

        if ((arg != null ? arg.length() : 0) != 0) {
            TSBInteger.assign(250).fpcDeepCopy(errorCode);
            if (FOnHostRequest.method.code != null)
                FOnHostRequest.invoke(this, arg, errorCode);

            sendCommandReply("HOST", arg, TSBInteger.assign(errorCode));
        }
        else
            sendCommandReply("HOST", "", 501);
    }

  /**
   * Handles OPTS MLST, which replaces the fact mask, and OPTS UTF8 ON or OFF. Every other option
   * gets 501.
   */
  protected void processCommandOpts(final String Params)
  {
    TSBBoolean ok = new TSBBoolean();
    String CommandVerb = "", CommandRest = "", RespStr = "";
    String CommandV, CommandO;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandOpts", ("Param: " + (Params == null ? "" : Params)));

    if ((Params == null ? 0 : Params.length()) == 0)
    {
      sendCommandReply("OPTS", "", 501);
      return;
    }
    
    // split "VERB rest" at the first space (1-based positions)
    int n = (Params == null ? 0 : Params.length());
    // "MLST type;size;" splits into the verb "MLST" and the rest "type;size;". Without a space,
    // the whole text is the verb.
    for (int i = 1; i <= n; i++)
    {
      if (Params.charAt(i - 1) == ' ')
      {
        CommandVerb = SBStrUtils.stringSubstring(Params, 1, i - 1);
        CommandRest = SBStrUtils.stringSubstring(Params, i + 1, n - i);
        break;
      }
      else if (i == n)
      {
        CommandVerb = Params;
        CommandRest = "";
        break;
      }
    }
    
    // A leading space gives an empty verb. The whole text is then used as the verb, which matches
    // nothing and leads to 501.
    if ((CommandVerb == null ? 0 : CommandVerb.length()) == 0)
    {
      CommandVerb = Params;
      CommandRest = "";
    }
    
    CommandV = SBStrUtils.upperCase(CommandVerb);
    CommandO = SBStrUtils.upperCase(CommandRest);
    TSBBoolean.assign(false).fpcDeepCopy(ok);
    
    if (SBStrUtils.compareStr(CommandV, "MLST") == 0)
    {
      String TokenElement;
      
      // The mask is cleared first, so unknown facts or an empty list turn every fact off.
      FMLSDFileAttributes = 0;
      
      // facts are ';'-terminated; a trailing fact without ';' is ignored
      int TokenStart = 1;
      n = (CommandO == null ? 0 : CommandO.length());
      // Example: "SIZE;MODIFY;" sets 1 | 8 = 9, and the reply text becomes "MLST OPTS
      // Size;Modify;".
      for (int i = 1; i <= n; i++)
      {
        if (CommandO.charAt(i - 1) == ';')
        {
          TokenElement = SBStrUtils.stringSubstring(CommandO, TokenStart, i - TokenStart);
          if (SBStrUtils.compareStr(TokenElement, "TYPE") == 0)
            FMLSDFileAttributes |= 4;
          else if (SBStrUtils.compareStr(TokenElement, "SIZE") == 0)
            FMLSDFileAttributes |= 1;
          else if (SBStrUtils.compareStr(TokenElement, "MODIFY") == 0)
            FMLSDFileAttributes |= 8;
          else if (SBStrUtils.compareStr(TokenElement, "CREATE") == 0)
            FMLSDFileAttributes |= 16;
          else if (SBStrUtils.compareStr(TokenElement, "UNIX.MODE") == 0)
            FMLSDFileAttributes |= 32;
          TokenStart = i + 1;
        }
      }
      
      TSBBoolean.assign(true).fpcDeepCopy(ok);
      RespStr = "MLST OPTS ";
      if ((FMLSDFileAttributes & 4) != 0)
        RespStr = RespStr + "Type;";
      if ((FMLSDFileAttributes & 1) != 0)
        RespStr = RespStr + "Size;";
      if ((FMLSDFileAttributes & 8) != 0)
        RespStr = RespStr + "Modify;";
      if ((FMLSDFileAttributes & 16) != 0)
        RespStr = RespStr + "Create;";
      if ((FMLSDFileAttributes & 32) != 0)
        RespStr = RespStr + "UNIX.mode;";
    }
    else
    {
      if (SBStrUtils.compareStr(CommandV, "UTF8") == 0)
      {
        // Only the words ON and OFF, in any case, are accepted; anything else leaves ok false.
        if (SBStrUtils.compareStr(CommandO, "ON") == 0)
        {
          FUseUTF8 = true;
          TSBBoolean.assign(true).fpcDeepCopy(ok);
          String Msg = FMessageTable.getMessage(200, "");
          RespStr = "OPTS UTF8 " + (Msg == null ? "" : Msg);
        }
        else
        {
          if (SBStrUtils.compareStr(CommandO, "OFF") == 0)
          {
            FUseUTF8 = false;
            TSBBoolean.assign(true).fpcDeepCopy(ok);
            String Msg = FMessageTable.getMessage(200, "");
            RespStr = "OPTS UTF8 " + (Msg == null ? "" : Msg);
          }
        }
      }
    }
    
    if (!TSBBoolean.assign(ok))
      sendCommandReply("OPTS", Params, 501);
    else
      sendReply(200, RespStr, "OPTS", false);
  }

  /**
   * Starts TLS on the control channel when security bits 4 and 2 allow it. TLS keeps the current
   * data protection, TLS-C makes it clear and TLS-P or SSL makes it encrypted, each subject to bit
   * 16 or 32.
   */
  protected void processCommandAuth(final String Params)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAuth", ("Param: " + (Params == null ? "" : Params)));

    if ((Params == null ? 0 : Params.length()) > 0)
    {
      if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 2) != 0))
      {
        String Param = SBStrUtils.upperCase(Params);
        if (SBStrUtils.compareStr(Param, "TLS") == 0)
        {
          // The 234 is queued while the channel is still plaintext, so sendReplyData sends it
          // unencrypted. Once establishCommandSSLSession sets FControlChannelEncrypted, sendReply
          // would instead hold a reply until the handshake finished.
          sendCommandReply("AUTH", Params, 234);
          establishCommandSSLSession();
          
          // The login is dropped, so the client must log in again over the encrypted channel.
          FAuthenticated = false;
        }
        else
          if (SBStrUtils.compareStr(Param, "TLS-C") == 0)
        {
          if ((FSecurityOptions & 16) != 0)
          {
            sendCommandReply("AUTH", Params, 234);
            establishCommandSSLSession();
            
            FAuthenticated = false;
            FEncryptDataChannel = false;
          }
          else
          {
            sendCommandReply("AUTH", Params, 534);
          }
        }
        else
          if ((SBStrUtils.compareStr(Param, "TLS-P") == 0) || (SBStrUtils.compareStr(Param, "SSL") == 0))
        {
          if ((FSecurityOptions & 32) != 0)
          {
            sendCommandReply("AUTH", Params, 234);
            establishCommandSSLSession();
            
            FAuthenticated = false;
            FEncryptDataChannel = true;
          }
          else
          {
            sendCommandReply("AUTH", Params, 534);
          }
        }
        else
        {
          // Other mechanisms get 504; a disabled mechanism gets 534.
          sendCommandReply("AUTH", Params, 504);
        }
      }
      else
      {
        sendCommandReply("AUTH", Params, 534);
      }
    }
    else
    {
      sendCommandReply("AUTH", "", 501);
    }
  }

  /**
   * Removes TLS from the control channel after a login, when bits 4 and 8 allow it. The 200 reply
   * is encrypted by the still-active session; then clearCommandSSLSession starts the close, and
   * readCommandData returns to plaintext once it completes.
   */
  protected void processCommandCcc(final String Params)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCcc", ("Param: " + (Params == null ? "" : Params)));

    if (!FAuthenticated)
    {
      sendCommandReply("OPTS", "", 530);
      return;
    }
    
    if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 8) != 0))
    {
      if ((Params == null ? 0 : Params.length()) > 0)
        sendCommandReply("CCC", "", 501);
      else if (!FControlChannelEncrypted)
        sendCommandReply("CCC", Params, 533);
      else
      {
        sendCommandReply("CCC", Params, 200);
        clearCommandSSLSession();
      }
    }
    else
    {
      sendCommandReply("AUTH", Params, 534);
    }
  }

  /**
   * Accepts only PBSZ 0, and only when security bit 4 is set. Any other size or an empty argument
   * gets 501.
   */
  protected void processCommandPbsz(final String Params)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPbsz", ("Param: " + (Params == null ? "" : Params)));

    if ((FSecurityOptions & 4) != 0)
    {
      if ((Params == null ? 0 : Params.length()) != 0)
      {
        if (SBStrUtils.compareStr(Params, "0") == 0)
          sendCommandReply("PBSZ", Params, 200);
        else
          sendCommandReply("PBSZ", Params, 501);
      }
      else
      {
        sendCommandReply("PBSZ", Params, 501);
      }
    }
    else
    {
      sendCommandReply("PBSZ", Params, 534);
    }
  }

  /**
   * Sets data-channel protection for later transfers. C needs security bit 16 and P needs bit 32,
   * compared with case; the choice takes effect at the next doDataConnectionNeeded.
   */
  protected void processCommandProt(final String Params)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandProt", ("Param: " + (Params == null ? "" : Params)));

    if ((FSecurityOptions & 2) != 0)
    {
      if ((Params == null ? 0 : Params.length()) != 0)
      {
        if (SBStrUtils.compareStr(Params, "C") == 0)
        {
          if ((FSecurityOptions & 16) != 0)
          {
            FEncryptDataChannel = false;
            sendCommandReply("PROT", Params, 200);
          }
          else
          {
            sendCommandReply("PROT", Params, 534);
          }
        }
        else
          if (SBStrUtils.compareStr(Params, "P") == 0)
        {
          if ((FSecurityOptions & 32) != 0)
          {
            FEncryptDataChannel = true;
            sendCommandReply("PROT", Params, 200);
          }
          else
          {
            sendCommandReply("PROT", Params, 534);
          }
        }
        else
        {
          sendCommandReply("PROT", Params, 504);
        }
      }
      else
      {
        sendCommandReply("PROT", Params, 501);
      }
    }
    else
    {
      sendCommandReply("PROT", Params, 534);
    }
  }

  /**
   * Looks up "HELP <TOPIC>" in the message table and falls back to plain "HELP". The text is sent
   * raw after a "214-" prefix, so its line breaks come from the table text; %code% becomes 214.
   */
  protected void processCommandHelp(final String Param)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHelp", ("Param: " + (Param == null ? "" : Param)));

    String HelpMessage = "";
    if ((Param == null ? 0 : Param.length()) > 0)
      HelpMessage = FMessageTable.getMessage(214, "HELP " + SBStrUtils.upperCase(Param));
    if ((HelpMessage == null ? 0 : HelpMessage.length()) == 0)
      HelpMessage = FMessageTable.getMessage(214, "HELP");

    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHelp", ("HelpMessage: " + (HelpMessage == null ? "" : HelpMessage)));

    String RespStr = "";
    RespStr = SBStrUtils.intToStr(214) + "-" + (HelpMessage == null ? "" : HelpMessage);
    int Index = SBStrUtils.stringIndexOf(RespStr, "%code%");
    if (Index >= 1)
    {
      RespStr = SBStrUtils.stringReplace(RespStr, "%code%", SBStrUtils.intToStr(214));
    }
    
    sendReply(214, RespStr, "HELP", true);
  }

    /**
     * Without an argument, reports the OnStatusRequest text with 200. With a path, reports one
     * entry as a 213 list line or, for a directory, all of its entries inline with 212, all on the
     * control channel.
     */
    protected void processCommandStat(String param) {
        TSBInteger errorCode = new TSBInteger();
        TSBString status = new TSBString();
        TSBString message = new TSBString();
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "Param: ", param);
            SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "FTPSServer",
                    "SBFTPSServer",
                    "TElFTPSServer",
                    "ProcessCommandStat",
                    text[0]
            );
        }

        if (!FAuthenticated) {
            sendCommandReply("STAT", "", 530);
        } else if ((param == null ? 0 : param.length()) == 0) {
            TSBString.assign("").fpcDeepCopy(status);
            if (FOnStatusRequest.method.code != null) {
                FOnStatusRequest.invoke(this, status);
            }
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(
                        TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(),
                        "FTPSServer",
                        "SBFTPSServer",
                        "TElFTPSServer",
                        "ProcessCommandStat",
                        TSBString.assign(TSBString.plus("Status: ", status))
                );
            }
            // An empty status text gives 450.
            if (SBStrUtils.sbLength(status) <= 0) {
                sendCommandReply("STAT", param, 450);
            } else {
                TSBString.assign(FMessageTable.getMessage(200, "STAT")).fpcDeepCopy(message);
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                    SBDumper.Dumper.writeString(
                            TSBDumperDetailLevel.ddlDebug,
                            getInternalObjectID(),
                            "FTPSServer",
                            "SBFTPSServer",
                            "TElFTPSServer",
                            "ProcessCommandStat",
                            TSBString.assign(TSBString.plus("Msg: ", message))
                    );
                }
                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%param%", param)).fpcDeepCopy(message);
                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%status%", TSBString.assign(status))).fpcDeepCopy(message);
                sendReply(200, TSBString.assign(message), "STAT", false);
            }
        } else {
            FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
            doFileInfoNeeded(param, FTemporaryFileInfo, errorCode);
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(
                        TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(),
                        "FTPSServer",
                        "SBFTPSServer",
                        "TElFTPSServer",
                        "ProcessCommandStat",
                        "ErrorCode: " + SBStrUtils.intToStr(errorCode.value)
                );
                SBDumper.Dumper.writeString(
                        TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(),
                        "FTPSServer",
                        "SBFTPSServer",
                        "TElFTPSServer",
                        "ProcessCommandStat",
                        "TemporaryFileInfo included FileType attribute: " + SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(4))
                );
                SBDumper.Dumper.writeString(
                        TSBDumperDetailLevel.ddlDebug,
                        getInternalObjectID(),
                        "FTPSServer",
                        "SBFTPSServer",
                        "TElFTPSServer",
                        "ProcessCommandStat",
                        "TemporaryFileInfo FileType: " + SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal())
                );
            }
            if (TSBInteger.not_equal(errorCode, 0)) {
                sendCommandReply("STAT", param, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            } else if (!FTemporaryFileInfo.attributeIncluded(4)) {
                sendCommandReply("STAT", param, 450);
            } else {
                // Type ordinal 1 is the directory case, as in mListLineForFile; any other type is
                // shown as a single list line.
                if (FTemporaryFileInfo.getFileType().fpcOrdinal() != 1) {
                    TSBString.assign(listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(status);
                    TSBString.assign(FMessageTable.getMessage(213, "STAT")).fpcDeepCopy(message);
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        SBDumper.Dumper.writeString(
                                TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(),
                                "FTPSServer",
                                "SBFTPSServer",
                                "TElFTPSServer",
                                "ProcessCommandStat",
                                TSBString.assign(TSBString.plus("Status: ", status))
                        );
                        SBDumper.Dumper.writeString(
                                TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(),
                                "FTPSServer",
                                "SBFTPSServer",
                                "TElFTPSServer",
                                "ProcessCommandStat",
                                TSBString.assign(TSBString.plus("Msg: ", message))
                        );
                    }
                    TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%param%", param)).fpcDeepCopy(message);
                    TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%status%", TSBString.assign(status))).fpcDeepCopy(message);
                    sendReply(213, TSBString.assign(message), "STAT", false);
                } else if ((FOnFileListRequest.method.code != null) && (FOnFileListItemRequest.method.code != null)) {
                    TSBString.assign(param).fpcDeepCopy(message);
                    TSBInteger.assign(104448).fpcDeepCopy(errorCode);
                    FOnFileListRequest.invoke(this, message, errorCode);
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        SBDumper.Dumper.writeString(
                                TSBDumperDetailLevel.ddlDebug,
                                getInternalObjectID(),
                                "FTPSServer",
                                "SBFTPSServer",
                                "TElFTPSServer",
                                "ProcessCommandStat",
                                "ErrorCode: " + SBStrUtils.intToStr(errorCode.value)
                        );
                    }
                    if (TSBInteger.not_equal(errorCode, 0)) {
                        sendCommandReply("STAT", param, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
                    } else {
                        TSBString.assign("").fpcDeepCopy(status);
                        // Collect list lines until the item handler reports a non-zero code
                        do {
                            FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
                            FOnFileListItemRequest.invoke(this, FTemporaryFileInfo, errorCode);
                            if (TSBInteger.equal(errorCode, 0)) {
                                TSBString.plus(status, listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(status);
                            }
                        } while (!TSBInteger.not_equal(errorCode, 0));
                        TSBString.assign(FMessageTable.getMessage(212, "STAT")).fpcDeepCopy(message);
                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                            SBDumper.Dumper.writeString(
                                    TSBDumperDetailLevel.ddlDebug,
                                    getInternalObjectID(),
                                    "FTPSServer",
                                    "SBFTPSServer",
                                    "TElFTPSServer",
                                    "ProcessCommandStat",
                                    TSBString.assign(TSBString.plus("Msg: ", message))
                            );
                        }
                        TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%param%", param)).fpcDeepCopy(message);
                        TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(message), "%status%", TSBString.assign(status))).fpcDeepCopy(message);
                        sendReply(212, TSBString.assign(message), "STAT", false);
                    }
                } else {
                    sendCommandReply("STAT", param, 450);
                }
            }
        }
    }

    /**
     * Replies 200 to NOOP, with or without an argument and with or without a login.
     */
    protected void processCommandNoop(String param) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "Param: ", param);
            SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "FTPSServer",
                    "SBFTPSServer",
                    "TElFTPSServer",
                    "ProcessCommandNoop",
                    text[0]
            );
        }
        sendCommandReply("NOOP", param, 200);
    }

    /**
     * QUIT without an argument replies 221 and closes the server. The reply still goes out,
     * because dataAvailable calls sendReplyData after processing even when the server is no longer
     * active.
     */
    protected void processCommandQuit(String param) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "Param: ", param);
            SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "FTPSServer",
                    "SBFTPSServer",
                    "TElFTPSServer",
                    "ProcessCommandQuit",
                    text[0]
            );
        }
        if ((param != null ? param.length() : 0) <= 0) {
            sendCommandReply("QUIT", param, 221);
            close();
        } else {
            sendCommandReply("QUIT", param, 500);
        }
    }

    /**
     * Notifies the host, then drops all spooled data and transfer flags. It leaves the data
     * channel state and the SSL session alone, so callers follow it with dataConnectionClosed when
     * a connection exists.
     */
    protected final void abortTransfer() {
        if (FOnAbortTransfer.method.code != null) {
            FOnAbortTransfer.invoke(this);
        }
        FTransferSpoolLen = 0;
        FDataInSpoolLen = 0;
        FDataInSSLSpoolLen = 0;
        FDataOutSpoolLen = 0;
        FDataOutSSLSpoolLen = 0;
        FDownloadInProgress = false;
        FUploadInProgress = false;
        FListInProgress = false;
        FTransferSizeKnown = false;
        FTransferSize = 0;
        FAllocateSize = 0;
        FTransferProgress = 0;
    }

    /**
     * Ends a transfer. It notifies the host, clears the flags for the recorded transfer command
     * and queues 226 for LIST, NLST, MLSD, RETR and STOR. Any other command, such as APPE, gets
     * 250 under FLastCommand.
     */
    protected final void transferCompleted() {
        if (FOnTransferCompleted.method.code != null) {
            FOnTransferCompleted.invoke(this);
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] text = new String[1];
            system.fpc_initialize_array_unicodestring(text, 0);
            text[0] = "";
            system.fpc_unicodestr_concat(text, "LastTransferCommand: ", FLastTransferCommand);
            SBDumper.Dumper.writeString(
                    TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "FTPSServer",
                    "SBFTPSServer",
                    "TElFTPSServer",
                    "TransferCompleted",
                    text[0]
            );
        }
        if (SBStrUtils.compareStr(FLastTransferCommand, "LIST") == 0) {
            FDownloadInProgress = false;
            FListInProgress = false;
            sendCommandReply("LIST", "", 226);
            if (FOnFileListCompleted.method.code != null) {
                FOnFileListCompleted.invoke(this);
            }
        } else if (SBStrUtils.compareStr(FLastTransferCommand, "NLST") == 0) {
            FDownloadInProgress = false;
            FListInProgress = false;
            sendCommandReply("NLST", "", 226);
            if (FOnFileListCompleted.method.code != null) {
                FOnFileListCompleted.invoke(this);
            }
        } else if (SBStrUtils.compareStr(FLastTransferCommand, "MLSD") == 0) {
            FDownloadInProgress = false;
            FListInProgress = false;
            sendCommandReply("MLSD", "", 226);
            if (FOnFileListCompleted.method.code != null) {
                FOnFileListCompleted.invoke(this);
            }
        } else if (SBStrUtils.compareStr(FLastTransferCommand, "RETR") == 0) {
            FDownloadInProgress = false;
            sendCommandReply("RETR", "", 226);
        } else if (SBStrUtils.compareStr(FLastTransferCommand, "STOR") == 0) {
            FUploadInProgress = false;
            sendCommandReply("STOR", "", 226);
        } else {
            FUploadInProgress = false;
            FDownloadInProgress = false;
            FListInProgress = false;
            sendCommandReply(FLastCommand, "", 250);
        }
        // The ALLO size applies to one upload only.
        FAllocateSize = 0;
    }

  /**
   * Moves one step of payload. For downloads the bytes go from FTransferSpool through FDataBlock
   * into FDataOutSpool, with line ends converted in ASCII mode. For uploads they go from
   * FDataInSpool into FTransferSpool unchanged. lastChunk forces out an ASCII tail that has no
   * line end.
   */
  protected final void processTransferData(boolean lastChunk) {
    int i;
    int k;
    int l;
    int m;
    int n;
    String[] s;

    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      s = new String[1];
      system.fpc_initialize_array_unicodestring(s, 0);
      s[0] = "";
      system.fpc_unicodestr_concat(s, "Last: ", SBUtils.sbBoolToStr(lastChunk));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", s[0]);
      s = new String[1];
      system.fpc_initialize_array_unicodestring(s, 0);
      s[0] = "";
      system.fpc_unicodestr_concat(s, "DownloadInProgress: ", SBUtils.sbBoolToStr(this.FDownloadInProgress));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", s[0]);
      s = new String[1];
      system.fpc_initialize_array_unicodestring(s, 0);
      s[0] = "";
      system.fpc_unicodestr_concat(s, "UploadInProgress: ", SBUtils.sbBoolToStr(this.FUploadInProgress));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", s[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "TransferSpool:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", this.FTransferSpool, 0, this.FTransferSpoolLen);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "FDataInSpool:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", this.FDataInSpool, 0, this.FDataInSpoolLen);
    }

    if (this.FDownloadInProgress && (this.FTransferSpoolLen > 0)) {
      // Binary download: the whole spool is copied as it is.
      if (!this.FCurrentASCIIMode) {
        if (((this.FDataBlock != null) ? this.FDataBlock.length : 0) < this.FTransferSpoolLen) {
          this.FDataBlock = (byte[]) system.fpc_setlength_dynarr_generic(this.FDataBlock, new byte[this.FTransferSpoolLen], false, true);
        }
        l = this.FTransferSpoolLen;
        SBBufferUtils.sbMove(this.FTransferSpool, 0, this.FDataBlock, 0, l);
        this.FTransferProgress += this.FTransferSpoolLen;
        this.FTransferSpoolLen = 0;
      } else {
        // ASCII mode: every complete line is written out with a CRLF ending,
        // an unterminated tail stays in the spool until the last chunk
        k = 0;
        l = 0;
        // Example: the spool holds "ab\ncd\r\nef" (9 bytes). At i=2, "ab" plus CRLF fills block
        // bytes 0 to 3 (m=4). At i=6 the CR is trimmed and "cd" plus CRLF fills bytes 4 to 7
        // (m=8), after which k is 7.
        for (i = 0; i <= this.FTransferSpoolLen - 1; i++) {
          if ((this.FTransferSpool[i] & 0xFF) == 10) {
            // n steps back over the CRs directly before the LF; a CR elsewhere in the line is
            // kept.
            n = i - 1;
            while ((n >= k) && ((this.FTransferSpool[n] & 0xFF) == 13))
              n--;
            // m is the block length after this line: l so far, plus the n - k + 1 bytes of the
            // line, plus 2 for CRLF.
            m = l + n + 3 - k;
            if (((this.FDataBlock != null) ? this.FDataBlock.length : 0) < m) {
              this.FDataBlock = (byte[]) system.fpc_setlength_dynarr_generic(this.FDataBlock, new byte[SBUtils.max(m, ((this.FDataBlock != null) ? this.FDataBlock.length : 0) + 16384)], false, true);
            }
            if (k <= n) {
              SBBufferUtils.sbMove(this.FTransferSpool, k, this.FDataBlock, l, n - k + 1);
            }
            this.FDataBlock[m - 2] = 13;
            this.FDataBlock[m - 1] = 10;
            l = m;
            k = i + 1;
          }
        }
        // In the example, the 2-byte tail "ef" moves to the front, FTransferSpoolLen becomes 2,
        // and progress grows by 7 source bytes, although 8 bytes were output.
        if (k > 0) {
          m = this.FTransferSpoolLen - k;
          if (m > 0) {
            SBBufferUtils.sbMove(this.FTransferSpool, k, this.FTransferSpool, 0, m);
          }
          this.FTransferSpoolLen = m;
          this.FTransferProgress += k;
        }
        // On the last chunk the tail goes out with no line end added, so the example ends with 10
        // output bytes for 9 source bytes.
        if (lastChunk || this.FTransferDataFinished) {
          m = this.FTransferSpoolLen;
          if (((this.FDataBlock != null) ? this.FDataBlock.length : 0) < m + l) {
            this.FDataBlock = (byte[]) system.fpc_setlength_dynarr_generic(this.FDataBlock, new byte[SBUtils.max(l + m, ((this.FDataBlock != null) ? this.FDataBlock.length : 0) + 16384)], false, true);
          }
          SBBufferUtils.sbMove(this.FTransferSpool, 0, this.FDataBlock, l, m);
          this.FTransferProgress += this.FTransferSpoolLen;
          this.FTransferSpoolLen = 0;
          l += m;
        }
      }
      // Nothing was produced, for example when an ASCII spool has no complete line yet.
      if (l <= 0) return;
      k = FDataOutSpoolLen;
      if (((FDataOutSpool != null) ? FDataOutSpool.length : 0) < FDataOutSpoolLen + l) {
        // The out spool grows by at least 16384 bytes at a time to limit reallocations.
        FDataOutSpool = (byte[]) system.fpc_setlength_dynarr_generic(FDataOutSpool, new byte[SBUtils.max(l + FDataOutSpoolLen, ((FDataOutSpool != null) ? FDataOutSpool.length : 0) + 16384)], false, true);
      }
      FDataOutSpoolLen += l;
      SBBufferUtils.sbMove(FDataBlock, 0, FDataOutSpool, k, l);
    } else if (FUploadInProgress && (FDataInSpoolLen > 0)) {
      l = FTransferSpoolLen;
      if (((FTransferSpool != null) ? FTransferSpool.length : 0) < FTransferSpoolLen + FDataInSpoolLen) {
        FTransferSpool = (byte[]) system.fpc_setlength_dynarr_generic(FTransferSpool, new byte[FDataInSpoolLen + l], false, true);
      }
      FTransferSpoolLen += FDataInSpoolLen;
      SBBufferUtils.sbMove(FDataInSpool, 0, FTransferSpool, l, FDataInSpoolLen);
      FTransferProgress += FDataInSpoolLen;
      FDataInSpoolLen = 0;
    }
  }

  /**
   * Advances a data connection that is not ready yet. A pending one is offered to
   * OnDataConnectionNeeded again, and one establishing SSL runs one round of handshake I/O.
   */
  protected final void checkDataConnection() {
    TSBBoolean Handled;
    String[] s;

    Handled = new TSBBoolean();
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      s = new String[1];
      system.fpc_initialize_array_unicodestring(s, 0);
      s[0] = "";
      system.fpc_unicodestr_concat(s, "DataChannelStatus: ", SBStrUtils.intToStr(this.FDataChannelStatus.fpcOrdinal()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "CheckDataConnection", s[0]);
    }

    TSBBoolean.assign(false).fpcDeepCopy(Handled);
    if (FDataChannelStatus.fpcOrdinal() == 1) {
      doDataConnectionNeeded(Handled);
    }

    if (FDataChannelStatus.fpcOrdinal() == 2) {
      receiveData();
      // handleSSLServerReceive takes bytes from FDataInSSLSpool on each dataAvailable, so the loop
      // ends once all the raw bytes read above have been fed to the session.
      while (FDataInSSLSpoolLen > 0) {
        FDataSSLServer.dataAvailable();
      }
      sendData();
    }
  }

  /**
   * Called by the host when the download source has no more bytes. It flushes any ASCII tail, sets
   * the total size to the progress so far and marks the payload finished. performTransfer then
   * closes the channel once the out spool is empty.
   */
  public final void transferDataFinished() {
    processTransferData(true);
    FTransferSize = FTransferProgress;
    FTransferSizeKnown = true;
    FTransferDataFinished = true;
  }

  /**
   * Produces download payload for one performTransfer step: up to FTransferListItems entries for a
   * listing, or one block from OnTransferDataNeeded for a file. It then reports progress.
   */
  protected final void transferDataNeeded() {
    TSBBoolean Finished;
    TSBInteger i;
    int j;
    int count;
    TSBInteger k;
    byte[] LineBuf;
    String[] s;

    Finished = new TSBBoolean();
    i = new TSBInteger();
    k = new TSBInteger();
    if (FListInProgress && !FListCompleted) {
      // Example: with 64 items per call and 150 entries, the first two calls add 64 lines each,
      // and the third adds 22 and then gets the nonzero code on its 23rd request.
      count = FTransferListItems;
      if (count >= 1) {
        j = 0;
        do {
          j++;
          TSBInteger.assign(104448).fpcDeepCopy(i);
          FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
          FOnFileListItemRequest.invoke(this, FTemporaryFileInfo, i);
          if (!TSBInteger.equal(i, 0)) {
            FListCompleted = true;
            break;
          }
          // The line format depends on the command that opened the data connection: a long listing
          // line, just the name with CRLF, or an MLSD fact line.
          if (SBStrUtils.compareStr(FLastTransferCommand, "LIST") == 0) {
            LineBuf = convertStringFromLocal(listLineForFile(FTemporaryFileInfo));
          } else if (SBStrUtils.compareStr(FLastTransferCommand, "NLST") == 0) {
            s = new String[1];
            system.fpc_initialize_array_unicodestring(s, 0);
            s[0] = "";
            system.fpc_unicodestr_concat(s, FTemporaryFileInfo.getName(), "\r\n");
            LineBuf = convertStringFromLocal(s[0]);
          } else if (SBStrUtils.compareStr(FLastTransferCommand, "MLSD") == 0) {
            LineBuf = convertStringFromLocal(mListLineForFile(FTemporaryFileInfo));
          } else {
            LineBuf = SBUtils.emptyArray();
          }
          if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] parts;
            s = new String[1];
            system.fpc_initialize_array_unicodestring(s, 0);
            s[0] = "";
            parts = new String[3];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "Sending ";
            parts[1] = FLastTransferCommand;
            parts[2] = " reply:";
            system.fpc_unicodestr_concat_multi(s, parts);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "TransferDataNeeded", s[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "TransferDataNeeded", SBUtils.stringOfBytes(LineBuf));
          }
          if ((LineBuf != null ? LineBuf.length : 0) > 0) {
            TSBInteger.assign(FTransferSpoolLen).fpcDeepCopy(k);
            if (TSBInteger.lower(TSBInteger.assign((FTransferSpool != null) ? FTransferSpool.length : 0), TSBInteger.plus(k, (LineBuf != null ? LineBuf.length : 0)))) {
              FTransferSpool = (byte[]) system.fpc_setlength_dynarr_generic(FTransferSpool, new byte[TSBInteger.assign(TSBInteger.plus(k, (LineBuf != null ? LineBuf.length : 0)))], false, true);
            }
            FTransferSpoolLen = TSBInteger.assign(TSBInteger.plus(k, (LineBuf != null ? LineBuf.length : 0)));
            SBBufferUtils.sbMove(LineBuf, 0, FTransferSpool, TSBInteger.assign(k), (LineBuf != null ? LineBuf.length : 0));
          }
        } while (count > j);
      }
      // Passing FListCompleted as lastChunk flushes any incomplete ASCII line on the final call.
      processTransferData(FListCompleted);
      if (FListCompleted) {
        FTransferSize = FTransferProgress;
        FTransferSizeKnown = true;
        FTransferDataFinished = true;
      }
    }

    if (!FListInProgress && !FTransferDataFinished) {
      // Backpressure: no new block is requested while FDataOutSpool holds eight blocks or more,
      // which is 524288 bytes at the default block size.
      if ((FTransferBlockSize << 3) > FDataOutSpoolLen) {
        TSBInteger.assign(FTransferBlockSize).fpcDeepCopy(k);
        if (TSBInteger.lower(TSBInteger.assign((FTmpBuffer != null) ? FTmpBuffer.length : 0), k)) {
          FTmpBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FTmpBuffer, new byte[TSBInteger.assign(k)], false, true);
        }
        // Finished is not passed to the handler and stays false here, so the end of a file
        // download comes only from transferDataFinished.
        TSBBoolean.assign(false).fpcDeepCopy(Finished);
        // k goes in as the room available in FTmpBuffer and comes back as the number of bytes
        // written.
        FOnTransferDataNeeded.invoke(this, FTmpBuffer, TSBInteger.assign(k), k);
        if (TSBInteger.greater(k, 0)) {
          j = TSBInteger.assign(TSBInteger.plus(FTransferSpoolLen, k));
          if (((FTransferSpool != null) ? FTransferSpool.length : 0) < j) {
            FTransferSpool = (byte[]) system.fpc_setlength_dynarr_generic(FTransferSpool, new byte[j], false, true);
          }
          FTransferSpoolLen = j;
          SBBufferUtils.sbMove(FTmpBuffer, 0, FTransferSpool, TSBInteger.assign(TSBInteger.minus(j, k)), TSBInteger.assign(k));
        }
        processTransferData(TSBBoolean.assign(Finished));
        if (TSBBoolean.assign(Finished)) {
          FTransferSize = FTransferProgress;
          FTransferSizeKnown = true;
          FTransferDataFinished = true;
        }
      }
    }

    if (this.FOnTransferProgress.method.code != null) {
      // The handler answers through Finished; true means stop, and is recorded in
      // FTransferAborted.
      TSBBoolean.assign(false).fpcDeepCopy(Finished);
      this.FOnTransferProgress.invoke(this, FTransferProgress, FTransferSize, Finished);
      if (TSBBoolean.assign(Finished)) {
        FTransferAborted = true;
      }
    }
  }

  /**
   * Delivers upload payload for one step. It moves received bytes to the transfer spool, hands
   * them to OnTransferDataAvailable and marks the payload finished once the data channel has
   * closed and nothing is left.
   */
  protected final void transferDataAvailable() {
    TSBBoolean Finished;
    int i;

    Finished = new TSBBoolean();
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] s;
      s = new String[1];
      system.fpc_initialize_array_unicodestring(s, 0);
      s[0] = "";
      system.fpc_unicodestr_concat(s, "DataChannelStatus: ", SBStrUtils.intToStr(this.FDataChannelStatus.fpcOrdinal()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "TransferDataAvailable", s[0]);
    }

    // Ordinals 5 and 4, disconnected and SSL shutting down, both mean the client has stopped
    // sending.
    TSBBoolean.assign(FDataChannelStatus.fpcOrdinal() == 5).fpcDeepCopy(Finished);
    TSBBoolean.assign(TSBBoolean.or(Finished, FDataChannelStatus.fpcOrdinal() == 4)).fpcDeepCopy(Finished);
    processTransferData(TSBBoolean.assign(Finished));
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "TransferDataAvailable", "TransferSpool: ");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "TransferDataAvailable", this.FTransferSpool, 0, this.FTransferSpoolLen);
    }

    if (FTransferSpoolLen > 0) {
      i = FTransferSpoolLen;
      // The handler gets a copy of only the valid bytes, not the whole spool array.
      FOnTransferDataAvailable.invoke(this, SBBufferUtils.cloneArray(FTransferSpool, 0, i));
      FTransferSpoolLen = 0;
    }

    if (TSBBoolean.assign(Finished)) {
      FTransferSize = FTransferProgress;
      FTransferSizeKnown = true;
      // The spool was just emptied, so this condition holds whenever data was delivered above.
      if (FTransferSpoolLen == 0) {
        FTransferDataFinished = true;
      }
    }

    if (this.FOnTransferProgress.method.code != null) {
      TSBBoolean.assign(false).fpcDeepCopy(Finished);
      this.FOnTransferProgress.invoke(this, FTransferProgress, FTransferSize, Finished);
      if (TSBBoolean.assign(Finished)) {
        FTransferAborted = true;
      }
    }
  }

    /**
     * Reads at most one block from OnDataReceive and appends it to the plain or the encrypted
     * in-spool, chosen by FDataChannelEncrypted. No read happens while that spool already holds
     * eight blocks.
     */
    protected final void receiveData()
    {
        TSBInteger count = new TSBInteger();

        boolean encrypted = FDataChannelEncrypted;
        // Only read more data while the spool holds less than eight transfer blocks
        if (!encrypted && FTransferBlockSize << 3 > FDataInSpoolLen)
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", "DataInSpool:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", FDataInSpool, 0, FDataInSpoolLen);
            }

            int oldLen = FDataInSpoolLen;

            int tmpLen = FTmpBuffer != null ? FTmpBuffer.length : 0;
            int blockSize = FTransferBlockSize;
            // FTmpBuffer grows to at least one block, by at least 16384 bytes at a time.
            if (tmpLen < blockSize)
            {
                long blockSizeLong = blockSize;
                int newSize = FTmpBuffer != null ? FTmpBuffer.length : 0;
                newSize += 16384;
                FTmpBuffer = (byte[])system.fpc_setlength_dynarr_generic(FTmpBuffer, new byte[(int)SBUtils.max(blockSizeLong, newSize)], false, true);
            }

            FOnDataReceive.invoke(this, FTmpBuffer, FTransferBlockSize, count);

            if (TSBInteger.greater(count, 0))
            {
                byte[] inSpool = FDataInSpool;
                // Example: a spool of 500000 bytes may still read, since the limit is 524288, and
                // can grow to 565536 bytes.
                if (TSBInteger.lower(TSBInteger.assign(inSpool != null ? inSpool.length : 0), TSBInteger.plus(oldLen, count)))
                {
                    byte[] spoolCopy = FDataInSpool; long requiredLong = TSBInteger.assign_2(TSBInteger.plus(oldLen, count)); byte[] spoolForLen = FDataInSpool; int newSize = spoolForLen != null ? spoolForLen.length : 0; newSize += 16384; FDataInSpool = (byte[])system.fpc_setlength_dynarr_generic(spoolCopy, new byte[(int)SBUtils.max(requiredLong, newSize)], false, true);
                }

                SBBufferUtils.sbMove(FTmpBuffer, 0, FDataInSpool, oldLen, TSBInteger.assign(count));
                FDataInSpoolLen = TSBInteger.assign(TSBInteger.plus(oldLen, count));
            }
        }
        else
            if (encrypted && FTransferBlockSize << 3 > FDataInSSLSpoolLen)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", "DataInSSLSpool:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", FDataInSSLSpool, 0, FDataInSSLSpoolLen);
                }

                int oldLen = FDataInSSLSpoolLen;

                int tmpLen = FTmpBuffer != null ? FTmpBuffer.length : 0;
                int blockSize = FTransferBlockSize;
                if (tmpLen < blockSize)
                {
                    long blockSizeLong = blockSize;
                    int newSize = FTmpBuffer != null ? FTmpBuffer.length : 0;
                    newSize += 16384;
                    FTmpBuffer = (byte[])system.fpc_setlength_dynarr_generic(FTmpBuffer, new byte[(int)SBUtils.max(blockSizeLong, newSize)], false, true);
                }

                FOnDataReceive.invoke(this, FTmpBuffer, FTransferBlockSize, count);

                if (TSBInteger.greater(count, 0))
                {
                    byte[] inSslSpool = FDataInSSLSpool;
                    if (TSBInteger.lower(TSBInteger.assign(inSslSpool != null ? inSslSpool.length : 0), TSBInteger.plus(oldLen, count)))
                    {
                        byte[] spoolCopy1 = FDataInSSLSpool; long requiredLong1 = TSBInteger.assign_2(TSBInteger.plus(oldLen, count)); byte[] spoolForLen1 = FDataInSSLSpool; int newSize1 = spoolForLen1 != null ? spoolForLen1.length : 0; newSize1 += 16384; FDataInSSLSpool = (byte[])system.fpc_setlength_dynarr_generic(spoolCopy1, new byte[(int)SBUtils.max(requiredLong1, newSize1)], false, true);
                    }

                    SBBufferUtils.sbMove(FTmpBuffer, 0, FDataInSSLSpool, oldLen, TSBInteger.assign(count));
                    FDataInSSLSpoolLen = TSBInteger.assign(TSBInteger.plus(oldLen, count));
                }
            }
    }

    /**
     * Flushes queued output to OnDataSend. Plaintext goes directly. Encrypted output goes through
     * FDataSSLServer, whose records land in FDataOutSSLSpool by way of handleSSLServerSend and are
     * sent from there.
     */
    protected final void sendData()
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendData", "DataOutSpool:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendData", FDataOutSpool, 0, FDataOutSpoolLen);
        }

        if (!FDataChannelEncrypted)
        {
            if (FDataOutSpoolLen > 0)
            {
                FOnDataSend.invoke(this, SBBufferUtils.cloneArray(FDataOutSpool, 0, FDataOutSpoolLen));
                FDataOutSpoolLen = 0;
            }
        }
        else
        {
            // Plain data goes through the SSL layer, which fills the SSL output spool
            if (FDataOutSpoolLen > 0)
            {
                FDataSSLServer.sendData(FDataOutSpool, 0, FDataOutSpoolLen);
                FDataOutSpoolLen = 0;
            }
            if (FDataOutSSLSpoolLen > 0)
            {
                // This step also sends records the session produced by itself, such as handshake
                // or close messages, so it runs even when no new plain data was queued.
                FOnDataSend.invoke(this, SBBufferUtils.cloneArray(FDataOutSSLSpool, 0, FDataOutSSLSpoolLen));
                FDataOutSSLSpoolLen = 0;
            }
        }
    }

    /**
     * Runs one step of the current transfer. dataAvailable is the only caller and calls it only
     * while an upload or download flag is set, so transfers advance solely through repeated
     * dataAvailable calls.
     */
    protected final void performTransfer()
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "DataChannelStatus: " + SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
        }

        try
        {
            // A channel that is not connected, pending or still in its SSL handshake is advanced
            // first. The step ends here unless that made it connected (ordinal 3).
            if (FDataChannelStatus.fpcOrdinal() == 0 || FDataChannelStatus.fpcOrdinal() == 1 || FDataChannelStatus.fpcOrdinal() == 2)
            {
                checkDataConnection();
                if (FDataChannelStatus.fpcOrdinal() != 3)
                {
                    return;
                }
            }

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "TransferFinished: " + SBUtils.sbBoolToStr(FTransferFinished));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "DownloadInProgress: " + SBUtils.sbBoolToStr(FDownloadInProgress));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "TransferDataFinished: " + SBUtils.sbBoolToStr(FTransferDataFinished));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "UploadInProgress: " + SBUtils.sbBoolToStr(FUploadInProgress));
            }

            if (!FTransferFinished)
            {
                if (!FDownloadInProgress)
                {
                    if (FUploadInProgress)
                    {
                        if (FDataChannelEncrypted)
                        {
                            // Encrypted upload: raw bytes go into the SSL in-spool, the session
                            // decrypts them into FDataInSpool through handleSSLServerData, and any
                            // records it produces are sent.
                            receiveData();
                            while (FDataInSSLSpoolLen > 0)
                            {
                                FDataSSLServer.dataAvailable();
                            }
                            sendData();
                        }
                        else
                        {
                            receiveData();
                        }
                        if (!FTransferDataFinished)
                        {
                            transferDataAvailable();
                        }
                        if (FTransferDataFinished)
                        {
                            FTransferFinished = true;
                        }
                    }
                }
                else
                {
                    // Download: new payload is produced only until it is finished, but output is
                    // still flushed on every step.
                    if (!FTransferDataFinished)
                    {
                        transferDataNeeded();
                    }
                    if (FDataChannelEncrypted)
                    {
                        while (FDataInSSLSpoolLen > 0)
                        {
                            FDataSSLServer.dataAvailable();
                        }
                        sendData();
                        receiveData();
                    }
                    else
                    {
                        sendData();
                    }

                    // The download ends once all payload is produced and sent. A plaintext channel
                    // goes straight to disconnected; an encrypted one first starts a close through
                    // the session and waits in the shutting-down state.
                    if (FTransferDataFinished && FDataOutSpoolLen == 0)
                    {
                        FTransferFinished = true;
                        if (!FDataChannelEncrypted)
                        {
                            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisDisconnected;
                        }
                        else
                        {
                            FDataSSLServer.close(false);
                            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisShuttingDownSSL;
                        }
                    }
                }
            }

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "DataChannelStatus: " + SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "TransferAborted: " + SBUtils.sbBoolToStr(FTransferAborted));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "PerformTransfer", "TransferFinished: " + SBUtils.sbBoolToStr(FTransferFinished));
            }
            // Completion needs both FTransferFinished and the disconnected state, reached either
            // above or through closeDataConnection.
            if (FDataChannelStatus.fpcOrdinal() != 4)
            {
                if (!FTransferAborted)
                {
                    if (FTransferFinished && FDataChannelStatus.fpcOrdinal() == 5)
                    {
                        transferCompleted();
                        dataConnectionClosed(true);
                    }
                }
                else
                {
                    abortTransfer();
                    dataConnectionClosed(true);
                    sendCommandReply(FLastCommand, "", 426);
                }
            }
            else
            {
                // SSL shutdown in progress: keep pumping until the SSL session is closed and flushed
                receiveData();
                // The session keeps being fed until it reports inactive and all its records are
                // sent; only then is the transfer complete.
                if (FDataSSLServer.getActive())
                {
                    FDataSSLServer.dataAvailable();
                }

                sendData();

                if (!FDataSSLServer.getActive() && FDataOutSSLSpoolLen == 0)
                {
                    transferCompleted();
                    dataConnectionClosed(true);
                }
            }
        }
        catch (Exception __e)
        {
            // defaultExceptionHandler decides whether the exception propagates. If it does not,
            // the transfer is aborted and the client is told 426.
            if (SBBaseClasses.defaultExceptionHandler(__e, getInternalObjectID()))
                throw __e;
            abortTransfer();
            dataConnectionClosed(true);
            sendCommandReply(FLastCommand, "", 426);
        }
    }

    /**
     * Presets the result code to 104448, a nonzero value that vfsCodeToFTPCode maps to 450, so a
     * missing handler counts as a failure.
     */
    protected final void doFileInfoNeeded(String fileName, TElFTPSServerFileInfo info, TSBInteger result)
    {
        TSBInteger.assign(104448).fpcDeepCopy(result);

        FpcBaseProcVarType handlerCopy = FOnFileInfoNeeded;
        if (handlerCopy.method.code != null)
        {
            FOnFileInfoNeeded.invoke(this, fileName, info, result);
        }
    }

    /**
     * Builds the control SSL session from the template, hooks its callbacks to this object, lets
     * OnEstablishSecureConnection adjust it, opens it and marks the channel encrypted. These are
     * the same steps as implicit TLS in open.
     */
    protected final void establishCommandSSLSession() {
        try {
            FCmdSSLServer = new TElSSLServer();
            FCmdSSLServer.assignFromTemplate(FTplServer);
            FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
            FCmdSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class[]{TObject.class, Class.forName("[B")}));
            FCmdSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class[]{TObject.class, Class.forName("[B")}));
            FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class[]{TObject.class}));
            FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class[]{TObject.class, TSBCloseReason.class}));
            FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleSSLServerCertificateValidate", new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
            if (getRemoteSigningParams().getCertificateIndex() >= 0) {
                if (FOnRemoteSign.method.code != null) {
                    FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                    FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                }
            }

            if (FOnEstablishSecureConnection.method.code != null) {
                FOnEstablishSecureConnection.invoke(TElFTPSServer.this, FCmdSSLServer);
            }

            FCmdSSLServer.open();
            FControlChannelEncrypted = true;
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

    /**
     * Starts a graceful close of the control session. The flag tells
     * handleSSLServerCloseConnection that the close is expected, and readCommandData frees the
     * session once it is inactive.
     */
    protected final void clearCommandSSLSession() {
        FClearingControlChannel = true;
        FCmdSSLServer.close(false);
    }

    /**
     * Asks the host for the data connection and sends the preliminary reply: 451 without a
     * handler, 425 when not connected, 150 for a first pending answer and 125 for a first
     * connected one. result is true for pending or connected. On connect it records
     * FLastTransferCommand and, under PROT P, builds the data SSL session.
     */
    protected final void doDataConnectionNeeded(TSBBoolean result) {
        try {
            TSBFTPSConnectionStatus conn;
            TSBFTPSInternalConnectionStatus old = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            conn = TSBFTPSConnectionStatus.fcsDisconnected;
            TSBBoolean.assign(false).fpcDeepCopy(result);
            if (FOnDataConnectionNeeded.method.code == null) {
                sendCommandReply(FLastCommand, "", 451);
            } else {
                old = FDataChannelStatus;
                conn = FOnDataConnectionNeeded.invoke(this);
                switch (conn.fpcOrdinal()) {
                    case 0:
                    {
                        FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
                        break;
                    }
                    case 1:
                    {
                        FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisPending;
                        break;
                    }
                    default:
                    {
                        FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;
                        break;
                    }
                }

                // A channel that is no longer connected after having been connected (ordinal 3)
                // gets 226 instead of 425.
                if ((FDataChannelStatus.fpcOrdinal() == 0)) {
                    if ((old.fpcOrdinal() != 3)) {
                        sendCommandReply(FLastCommand, "", 425);
                    } else {
                        sendCommandReply(FLastCommand, "", 226);
                    }
                } else {
                    TSBBoolean.assign(true).fpcDeepCopy(result);
                    if ((FDataChannelStatus.fpcOrdinal() != 3)) {
                        // The preliminary reply is sent only on the first call, when the old state
                        // is 0; later calls from checkDataConnection for a pending channel stay
                        // silent.
                        if ((old.fpcOrdinal() == 0)) {
                            sendCommandReply(FLastCommand, "", 150);
                            // Clearing FReplySent leaves room for the final reply of the same
                            // command.
                            FReplySent = false;
                        }
                    } else {
                        if ((old.fpcOrdinal() == 0)) {
                            sendCommandReply(FLastCommand, "", 125);
                            FReplySent = false;
                        }

                        FLastTransferCommand = FLastCommand;
                        if (FEncryptDataChannel) {
                            FDataSSLServer = new TElSSLServer();
                            FDataSSLServer.assignFromTemplate(FTplServer);
                            FDataSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
                            FDataSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class[]{TObject.class, Class.forName("[B")}));
                            FDataSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class[]{TObject.class, Class.forName("[B")}));
                            FDataSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class[]{TObject.class}));
                            FDataSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class[]{TObject.class, TSBCloseReason.class}));
                            // The data session uses its own certificate callback, which tells
                            // OnCertificateValidate that the certificate came from the data
                            // channel.
                            FDataSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleDataSSLServerCertificateValidate", new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
                            if (getRemoteSigningParams().getCertificateIndex() >= 0) {
                                if (FOnRemoteSign.method.code != null) {
                                    FDataSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                                    FDataSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class[]{TObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
                                }
                            }

                            if (FOnEstablishSecureConnection.method.code != null) {
                                FOnEstablishSecureConnection.invoke(TElFTPSServer.this, FDataSSLServer);
                            }

                            FDataSSLServer.open();
                            // The SSL spools are reset and the state moves to establishing SSL.
                            // performTransfer then waits in checkDataConnection until
                            // handleSSLServerOpenConnection sets the connected state.
                            FDataInSSLSpoolLen = 0;
                            FDataOutSSLSpoolLen = 0;
                            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisEstablishingSSL;
                            FDataChannelEncrypted = true;
                        }
                    }
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }

    }

    /**
     * Resets the data channel to not connected, closing and freeing the data SSL session if there
     * is one (passing !graceful to its close), and then fires OnDataConnectionClose.
     */
    protected final void dataConnectionClosed(boolean graceful) {
        TElDumper dumper = SBDumper.Dumper;
        if (((dumper != null)) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "DataConnectionClosed", "encrypted = " + SBStrUtils.intToStr(FDataChannelEncrypted ? 1 : 0));
        }

        if (!FDataChannelEncrypted) {
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            if (FOnDataConnectionClose.method.code != null) {
                FOnDataConnectionClose.invoke(TElFTPSServer.this);
            }

        } else {
            FDataSSLServer.close(!graceful);
            FDataChannelEncrypted = false;
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
            Object[] tmp = {FDataSSLServer};
            SBUtils.freeAndNil(tmp);
            FDataSSLServer = ((TElSSLServer) tmp[0]);
            if (FOnDataConnectionClose.method.code != null) {
                FOnDataConnectionClose.invoke(TElFTPSServer.this);
            }

        }

    }

    /**
     * Receives decrypted bytes from either session. Control data is appended to FCommandSpool with
     * exact growth, and data-channel bytes to FDataInSpool, which grows by at least 16384 bytes.
     */
    protected final void handleSSLServerData(TObject sender, byte[] data) {
        int len = 0;
        if (data != null) {
            len = data.length;
        } else {
            len = 0;
        }

        if (FCmdSSLServer == sender) {
            TElDumper dumper = SBDumper.Dumper;
            if (((dumper != null)) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", data, 0, data != null ? data.length : 0);
            }

            FCommandSpool = (byte[]) system.fpc_setlength_dynarr_generic(FCommandSpool, new byte[(FCommandSpool != null ? FCommandSpool.length : 0) + len], false, true);
            SBBufferUtils.sbMove(data, 0, FCommandSpool, (FCommandSpool != null ? FCommandSpool.length : 0) - len, len);
        } else if (FDataSSLServer == sender) {
            TElDumper dumper = SBDumper.Dumper;
            if (((dumper != null)) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", data, 0, data != null ? data.length : 0);
            }

            int newSize = FDataInSpoolLen + len;
            if ((FDataInSpool != null ? FDataInSpool.length : 0) < newSize) {
                int dyn = FDataInSpool != null ? FDataInSpool.length : 0;
                // grow the spool by at least 16 KB to limit reallocations
                FDataInSpool = (byte[]) system.fpc_setlength_dynarr_generic(FDataInSpool, new byte[(int) SBUtils.max((long) newSize, dyn + 16384)], false, true);
            }

            FDataInSpoolLen = newSize;
            SBBufferUtils.sbMove(data, 0, FDataInSpool, newSize - len, len);
        }

    }

    /**
     * Supplies the raw bytes the SSL engine asks for. The control session reads straight from
     * OnCmdReceive, the data session takes them from FDataInSSLSpool, and any other sender gets 0.
     */
    protected final void handleSSLServerReceive(TObject Sender, byte[] Buffer, final int Size, TSBInteger BytesRead)
    {
        int toRead;
        if( FCmdSSLServer != Sender )
        {
            if( FDataSSLServer != Sender )
                TSBInteger.assign(0).fpcDeepCopy(BytesRead);
            else
            {
                // Example: with Size 16384 and 20000 bytes spooled, 16384 bytes are taken and the
                // remaining 3616 move to the front.
                toRead = Size;
                if( toRead >= FDataInSSLSpoolLen )
                    toRead = FDataInSSLSpoolLen;
                SBBufferUtils.sbMove(FDataInSSLSpool, 0, Buffer, 0, toRead);
                if( FDataInSSLSpoolLen > toRead )
                    SBBufferUtils.sbMove(FDataInSSLSpool, toRead, FDataInSSLSpool, 0, FDataInSSLSpoolLen - toRead);

                FDataInSSLSpoolLen -= toRead;
                TSBInteger.assign(toRead).fpcDeepCopy(BytesRead);
            }
        }
        else
        {
            TSBReceiveEvent tmpVar = FOnCmdReceive;
            tmpVar.invoke(this, Buffer, Size, BytesRead);

            if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                if( Size > 0 )
                {
                    String[] tmpVar1 = new String[1];
                    system.fpc_initialize_array_unicodestring(tmpVar1, 0);
                    tmpVar1[0] = "";
                    String[] tmpVar2 = new String[3];
                    system.fpc_initialize_array_unicodestring(tmpVar2, 0);
                    tmpVar2[0] = "Received raw (SSL) CMD data: ";
                    tmpVar2[1] = SBStrUtils.intToStr(Size);
                    tmpVar2[2] = " bytes";
                    system.fpc_unicodestr_concat_multi(tmpVar1, tmpVar2);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerReceive", tmpVar1[0]);
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerReceive", Buffer, 0, Size);
                }
            }
        }
    }

    /**
     * Collects encrypted output. Data-session records go to FDataOutSSLSpool for sendData, and
     * control-session records go to FReplySpool for sendReplyData.
     */
    protected final void handleSSLServerSend(TObject Sender, byte[] Buffer)
    {
        int toSend;
        int NewLen;
        if( Buffer != null )
            toSend = Buffer.length;
        else
            toSend = 0;

        if( FCmdSSLServer != Sender )
        {
            if( FDataSSLServer == Sender )
            {
                if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", "Buffer:");
                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", Buffer, 0, Buffer != null ? Buffer.length : 0);
                }

                NewLen = FDataOutSSLSpoolLen + toSend;
                // grow the outgoing data spool with some headroom
                if( ((FDataOutSSLSpool != null) ? FDataOutSSLSpool.length : 0) < NewLen )
                    FDataOutSSLSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataOutSSLSpool, new byte[(int)SBUtils.max((long)NewLen, ((FDataOutSSLSpool != null) ? FDataOutSSLSpool.length : 0) + 16384)], false, true);
                SBBufferUtils.sbMove(Buffer, 0, FDataOutSSLSpool, NewLen - toSend, toSend);
                FDataOutSSLSpoolLen = NewLen;
            }
        }
        else
        {
            if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", "Buffer:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", Buffer, 0, Buffer != null ? Buffer.length : 0);
            }

            // copy all the stuff to send into the buffer
            NewLen = ((FReplySpool != null) ? FReplySpool.length : 0) + toSend;
            FReplySpool = (byte[])system.fpc_setlength_dynarr_generic(FReplySpool, new byte[NewLen], false, true);
            SBBufferUtils.sbMove(Buffer, 0, FReplySpool, NewLen - toSend, toSend);
        }
    }

    /**
     * Called when a handshake completes. For the control session it sends the replies held in
     * FReplySSLSpool, such as the implicit-TLS greeting. For the data session it marks the channel
     * connected, so performTransfer can go on.
     */
    protected final void handleSSLServerOpenConnection(TObject Sender)
    {
        if( FCmdSSLServer == Sender && ((FReplySSLSpool != null) ? FReplySSLSpool.length : 0) > 0 )
        {
            if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
            {
                String[] tmpVar = new String[1];
                String[] tmpVar1 = new String[2];
                tmpVar1[0] = "SSL connection for CMD established, spooled data ";
                tmpVar1[1] = SBStrUtils.intToStr(FReplySSLSpool != null ? FReplySSLSpool.length : 0);
                tmpVar[0] = tmpVar1[0] + tmpVar1[1];
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerOpenConnection", tmpVar[0]);
            }

            FCmdSSLServer.sendData(FReplySSLSpool);
            FReplySSLSpool = new byte[0];
        }
        else
        if( FDataSSLServer == Sender )
        {
            if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerOpenConnection", "SSL connection for CMD established");
            FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;
        }
    }

    /**
     * For the data session, the shutting-down state is set only while encrypted output is still
     * queued. For the control session, a close not started by CCC marks the channel closed, and
     * readCommandData turns that into close.
     */
    protected final void handleSSLServerCloseConnection(TObject Sender, TSBCloseReason Reason)
    {
        if( FCmdSSLServer != Sender )
        {
            if( FDataSSLServer == Sender )
            {
                if( FDataOutSSLSpoolLen > 0 )
                {
                    if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerCloseConnection", "SSL connection for Data closed");
                    FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisShuttingDownSSL;
                }
            }
        }
        else
        {
            if( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerCloseConnection", "SSL connection for CMD closed");
            if( !FClearingControlChannel )
                FControlChannelClosed = true;
        }
    }

    /**
     * Validates a control-channel certificate through OnCertificateValidate with the data flag
     * false, and throws when no handler is assigned.
     */
    protected final void handleSSLServerCertificateValidate(TObject Sender, TElX509Certificate X509Certificate, TElX509CertificateValidateResult Result)
    {
        if( ((FpcBaseProcVarType)FOnCertificateValidate).method.code == null )
            throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
        TSBFTPSServerCertificateValidateEvent tmpVar = FOnCertificateValidate;
        tmpVar.invoke(Sender, X509Certificate, false, Result);
    }

    /**
     * Validates a data-channel certificate the same way, with the data flag true.
     */
    protected final void handleDataSSLServerCertificateValidate(TObject Sender, TElX509Certificate X509Certificate, TElX509CertificateValidateResult Result)
    {
        if( ((FpcBaseProcVarType)FOnCertificateValidate).method.code == null )
            throw new EElSecureServerError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
        TSBFTPSServerCertificateValidateEvent tmpVar = FOnCertificateValidate;
        tmpVar.invoke(Sender, X509Certificate, true, Result);
    }

    /**
     * Forwards a signing request to OnRemoteSign and returns its result, or an empty array when no
     * handler is assigned.
     */
    protected final byte[] handleSSLServerRemoteSign(TObject Sender, TElPublicKeyMaterial Key, TElPublicKeyCrypto AlgorithmDetails, byte[] Hash)
    {
        byte[] result;
        result = new byte[0];
        if( ((FpcBaseProcVarType)FOnRemoteSign).method.code != null )
        {
            TSBSSLRemoteSignEvent tmpVar = FOnRemoteSign;
            result = tmpVar.invoke(this, Key, AlgorithmDetails, Hash);
        }
        return result;
    }

    /**
     * Forwards a decryption request to OnRemoteDecrypt in the same way.
     */
    protected final byte[] handleSSLServerRemoteDecrypt(TObject Sender, TElPublicKeyMaterial Key, TElPublicKeyCrypto AlgorithmDetails, byte[] Plaintext)
    {
        byte[] result;
        result = new byte[0];
        if( ((FpcBaseProcVarType)FOnRemoteDecrypt).method.code != null )
        {
            TSBSSLRemoteDecryptEvent tmpVar = FOnRemoteDecrypt;
            result = tmpVar.invoke(this, Key, AlgorithmDetails, Plaintext);
        }
        return result;
    }

    /**
     * Main entry point for the host. It reads control bytes, runs every complete command, flushes
     * replies, and then runs one transfer step if a transfer is active. It throws when the server
     * is not open.
     */
    public final void dataAvailable()
    {
        if( !FActive )
            throw new EElFTPSServerError("Server is not opened");
        readCommandData();
        processCommandData();
        sendReplyData();

        if( FUploadInProgress || FDownloadInProgress )
            performTransfer();
    }

    /**
     * Formats one Unix-style long listing line: permissions, link count 1, fixed user and group,
     * the size right-aligned in 12 characters, the month, and the day right-aligned in 4. Then
     * comes the year for entries older than 180 days or HH:MM otherwise, and finally the name with
     * CRLF. null gives the "total 8" header.
     */
    protected final String listLineForFile(TElFTPSServerFileInfo fi)
    {
        String result;
        String s, r, l, p;
        if (fi != null)
        {
            // Without the UNIX mode fact, files show permissions 0777 and directories (type
            // ordinal 1) show 01777.
            if (!fi.attributeIncluded(32))
            {
                if (fi.getFileType().fpcOrdinal() != 1)
                    p = SBFTPSCommon.unixPermissionsToStringRwx(0777);
                else
                    p = SBFTPSCommon.unixPermissionsToStringRwx(01777);
            }
            else
                p = SBFTPSCommon.unixPermissionsToStringRwx(fi.getUnixPermissions());
            r = p + "    1";
            r = r + " user    ";
            r = r + " group     ";

            s = SBStrUtils.intToStr(fi.getSize());
            // Example: size 1234 becomes eight spaces followed by "1234".
            while (s == null || s.length() < 12)
                s = " " + s;

            r = r + s + " ";
            // getMonth indexes monthNames, so it must count from 0; the year below adds 1900 to
            // getYear.
            r = r + monthNames[fi.getModificationDate().getMonth()] + " ";
            s = SBStrUtils.intToStr(fi.getModificationDate().getDate());
            while (s == null || s.length() < 4)
                s = " " + s;
            r = r + s;
            // Entries modified more than 180 days before the current UTC time show the year
            // instead of the time.
            if (SBDateUtils.dateTimeBefore(fi.getModificationDate(), SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeUtcNow(), -180)))
                r = r + " " + SBStrUtils.intToStr(1900 + fi.getModificationDate().getYear()) + " ";
            else
            {
                // Hours and minutes are padded with zeros to two digits, so 9 and 5 become
                // "09:05".
                l = SBStrUtils.intToStr(SBDateUtils.dateTimeGetHour(fi.getModificationDate()));
                while (l == null || l.length() < 2)
                    l = "0" + l;
                r = r + " " + l;
                l = SBStrUtils.intToStr(SBDateUtils.dateTimeGetMinute(fi.getModificationDate()));
                while (l == null || l.length() < 2)
                    l = "0" + l;
                r = r + ":" + l + " ";
            }
            result = r + fi.getName() + "\r\n";
        }
        else
            result = "total 8\r\n";
        return result;
    }

  // Builds a machine-readable listing line: "fact=value;" pairs, then a space, the name and CRLF.
  protected final String mListLineForFile(TElFTPSServerFileInfo info)
  {
    
    String line;
    line = "";
    // The type fact is written only for ordinals 0, 1 and 2; any other type gets no type fact even
    // when bit 4 is set.
    if ((info.attributeIncluded(4)))
    {
      switch (info.getFileType().fpcOrdinal())
      {
        case 0: // aftFile
        {
          line = (line + "type=file;");
          break;
        }
        
        case 1: // aftDirectory
        {
          line = (line + "type=dir;");
          break;
        }
        
        case 2: // aftCurrentDirectory
        {
          line = (line + "type=cdir;");
          break;
        }
        
      }

    }
    
    // Size is left out for directories. For a 10-byte file with type and size included, the line
    // is "type=file;size=10; a.txt\r\n".
    if ((info.attributeIncluded(1)) && 
    ((info.getFileType().fpcOrdinal()) != 1))
    {
      String[] lineRef = new String[1];
      system.fpc_initialize_array_unicodestring(lineRef, 0);
      lineRef[0] = line;
      String[] sizeParts = new String[4];
      system.fpc_initialize_array_unicodestring(sizeParts, 0);
      sizeParts[0] = line;
      sizeParts[1] = "size=";
      sizeParts[2] = obnorix.Base.SBStrUtils.intToStr(info.getSize());
      sizeParts[3] = ";";
      system.fpc_unicodestr_concat_multi(lineRef, sizeParts);
      line = lineRef[0];
    }
    
    if ((info.attributeIncluded(8)))
    {
      String[] lineRef = new String[1];
      system.fpc_initialize_array_unicodestring(lineRef, 0);
      lineRef[0] = line;
      String[] modifyParts = new String[4];
      system.fpc_initialize_array_unicodestring(modifyParts, 0);
      modifyParts[0] = line;
      modifyParts[1] = "modify=";
      // Times use the same FTP time-value form as MDTM.
      modifyParts[2] = obnorix.FTPSServer.SBFTPSCommon.dateTimeToFTPTimeVal(info.getModificationDate());
      modifyParts[3] = ";";
      system.fpc_unicodestr_concat_multi(lineRef, modifyParts);
      line = lineRef[0];
    }
    
    if ((info.attributeIncluded(16)))
    {
      String[] lineRef = new String[1];
      system.fpc_initialize_array_unicodestring(lineRef, 0);
      lineRef[0] = line;
      String[] createParts = new String[4];
      system.fpc_initialize_array_unicodestring(createParts, 0);
      createParts[0] = line;
      createParts[1] = "create=";
      createParts[2] = obnorix.FTPSServer.SBFTPSCommon.dateTimeToFTPTimeVal(info.getCreationDate());
      createParts[3] = ";";
      system.fpc_unicodestr_concat_multi(lineRef, createParts);
      line = lineRef[0];
    }
    
    if ((info.attributeIncluded(32)))
    {
      String[] lineRef = new String[1];
      system.fpc_initialize_array_unicodestring(lineRef, 0);
      lineRef[0] = line;
      String[] modeParts = new String[4];
      system.fpc_initialize_array_unicodestring(modeParts, 0);
      modeParts[0] = line;
      modeParts[1] = "UNIX.mode=";
      modeParts[2] = obnorix.FTPSServer.SBFTPSCommon.unixPermissionsToStringOct(info.getUnixPermissions());
      modeParts[3] = ";";
      system.fpc_unicodestr_concat_multi(lineRef, modeParts);
      line = lineRef[0];
    }
    
    // A single space separates the facts from the name, so the line starts with a space when no
    // fact is included.
    String[] lineRef = new String[1];
    system.fpc_initialize_array_unicodestring(lineRef, 0);
    lineRef[0] = line;
    String[] nameParts = new String[4];
    system.fpc_initialize_array_unicodestring(nameParts, 0);
    nameParts[0] = line;
    nameParts[1] = " ";
    nameParts[2] = info.getName();
    nameParts[3] = "\r\n";
    system.fpc_unicodestr_concat_multi(lineRef, nameParts);
    return lineRef[0];
  }

  /**
   * The TLS settings from here on are read from and written to FTplServer only. They apply to
   * sessions created afterwards, not to a session already running.
   */
  public final boolean getCipherSuite(short cipherSuite)
  {
    
    boolean result = false;
    result = FTplServer.getCipherSuite(cipherSuite);
    return result;
  }

  public final void setCipherSuite(short cipherSuite, boolean value)
  {
    FTplServer.setCipherSuite(cipherSuite, value);
  }

  public final int getCipherSuitePriority(short cipherSuite)
  {
    
    int result = 0;
    result = FTplServer.getCipherSuitePriority(cipherSuite);
    return result;
  }

  public final void setCipherSuitePriority(short cipherSuite, int value)
  {
    FTplServer.setCipherSuitePriority(cipherSuite, value);
  }

  public final boolean getCompressionAlgorithm(short algId)
  {
    
    boolean result = false;
    result = FTplServer.getCompressionAlgorithm(algId);
    return result;
  }

  public final void setCompressionAlgorithm(short algId, boolean value)
  {
    FTplServer.setCompressionAlgorithm(algId, value);
  }

  public final short getVersions()
  {
    
    short result = 0;
    result = FTplServer.getVersions();
    return result;
  }

  public final void setVersions(short value)
  {
    FTplServer.setVersions(value);
  }

  public final boolean getClientAuthentication()
  {
    
    boolean result = false;
    result = FTplServer.getClientAuthentication();
    return result;
  }

  public final void setClientAuthentication(boolean value)
  {
    FTplServer.setClientAuthentication(value);
  }

  public final obnorix.SSLServer.TSBAuthenticationLevel getAuthenticationLevel()
  {
    
    obnorix.SSLServer.TSBAuthenticationLevel result = obnorix.SSLServer.TSBAuthenticationLevel.alRequestCert;
    result = FTplServer.getAuthenticationLevel();
    return result;
  }

  public final void setAuthenticationLevel(obnorix.SSLServer.TSBAuthenticationLevel value)
  {
    FTplServer.setAuthenticationLevel(value);
  }

  public final boolean getForceCertificateChain()
  {
    
    boolean result = false;
    result = FTplServer.getForceCertificateChain();
    return result;
  }

  public final void setForceCertificateChain(boolean value)
  {
    FTplServer.setForceCertificateChain(value);
  }

  public final obnorix.Base.TElCustomCertStorage getCertStorage()
  {
    
    obnorix.Base.TElCustomCertStorage result = null;
    result = FTplServer.getCertStorage();
    return result;
  }

  public final void setCertStorage(obnorix.Base.TElCustomCertStorage value)
  {
    FTplServer.setCertStorage(value);
  }

  public final obnorix.Base.TElCustomCertStorage getClientCertStorage()
  {
    
    obnorix.Base.TElCustomCertStorage result = null;
    result = FTplServer.getClientCertStorage();
    return result;
  }

  public final void setClientCertStorage(obnorix.Base.TElCustomCertStorage value)
  {
    FTplServer.setClientCertStorage(value);
  }

  public final obnorix.SSLServer.TElSessionPool getSessionPool()
  {
    
    obnorix.SSLServer.TElSessionPool result = null;
    result = FTplServer.getSessionPool();
    return result;
  }

  public final void setSessionPool(obnorix.SSLServer.TElSessionPool value)
  {
    FTplServer.setSessionPool(value);
  }

  public final obnorix.Base.TElRemoteSigningParams getRemoteSigningParams()
  {
    
    obnorix.Base.TElRemoteSigningParams result = null;
    result = FTplServer.getRemoteSigningParams();
    return result;
  }

  /**
   * Copies all settings of another server into the template; later sessions take them from there.
   */
  public final void assignTLSParamsFromTemplate(obnorix.SSLServer.TElSSLServer server) throws obnorix.Base.EConvertError
  {
    FTplServer.assignFromTemplate(server);
  }

  /**
   * Applies a predefined configuration to the template.
   */
  public final void configureTLS(obnorix.SSLCommon.TSBSSLPredefinedConfiguration configuration)
  {
    FTplServer.configure(configuration);
  }

  /**
   * Reports on the current control session, or 0 when the channel is plaintext.
   */
  public final short getControlChannelSSLCompressionAlgorithm()
  {
    
    short result = 0;
    if ((FCmdSSLServer != null))
    {
      result = FCmdSSLServer.getCompressionAlgorithm();
    }
    else
    {
      result = 0;
    }
    
    return result;
  }

  public final short getControlChannelSSLCipherSuite()
  {
    
    short result = 0;
    if ((FCmdSSLServer != null))
    {
      result = FCmdSSLServer.getCipherSuite();
    }
    else
    {
      result = 0;
    }
    
    return result;
  }

  public final short getControlChannelSSLVersion()
  {
    
    short result = 0;
    if ((FCmdSSLServer != null))
    {
      result = FCmdSSLServer.getCurrentVersion();
    }
    else
    {
      // 1 is returned when there is no control session.
      result = (short) 1;
    }
    
    return result;
  }

  public final obnorix.SSLCommon.TElSSLConnectionInfo getControlChannelSSLConnectionInfo()
  {
    
    obnorix.SSLCommon.TElSSLConnectionInfo result = null;
    if ((FCmdSSLServer != null))
    {
      result = FCmdSSLServer.getConnectionInfo();
    }
    else
    {
      result = null;
    }
    
    return result;
  }

  /**
   * The data-channel accessors report on the session of the current encrypted transfer, falling
   * back to 0, 1 or null in the same way.
   */
  public final short getDataChannelSSLCompressionAlgorithm()
  {
    
    short result = 0;
    if ((FDataSSLServer != null))
    {
      result = FDataSSLServer.getCompressionAlgorithm();
    }
    else
    {
      result = 0;
    }
    
    return result;
  }

  public final short getDataChannelSSLCipherSuite()
  {
    
    short result = 0;
    if ((FDataSSLServer != null))
    {
      result = FDataSSLServer.getCipherSuite();
    }
    else
    {
      result = 0;
    }
    
    return result;
  }

  public final short getDataChannelSSLVersion()
  {
    
    short result = 0;
    if ((FDataSSLServer != null))
    {
      result = FDataSSLServer.getCurrentVersion();
    }
    else
    {
      result = (short) 1;
    }
    
    return result;
  }

  public final obnorix.SSLCommon.TElSSLConnectionInfo getDataChannelSSLConnectionInfo()
  {
    
    obnorix.SSLCommon.TElSSLConnectionInfo result = null;
    if ((FDataSSLServer != null))
    {
      result = FDataSSLServer.getConnectionInfo();
    }
    else
    {
      result = null;
    }
    
    return result;
  }

  /**
   * Called once from the static initializer; its body is empty.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Current TYPE setting; a running transfer uses the copy taken when it started.
   */
  public boolean getASCIIMode()
  {
    return FASCIIMode;
  }

  public boolean getActive()
  {
    return FActive;
  }

  /**
   * The login state can also be set directly through setAuthenticated, which skips USER and PASS.
   */
  public boolean getAuthenticated()
  {
    return FAuthenticated;
  }

  public boolean getControlChannelEncrypted()
  {
    return FControlChannelEncrypted;
  }

  public boolean getDataChannelEncrypted()
  {
    return FDataChannelEncrypted;
  }

  public boolean getExtPassiveOnly()
  {
    return FExtPassiveOnly;
  }

  public boolean getImplicitSSL()
  {
    return FImplicitSSL;
  }

  public String getLastCommand()
  {
    return FLastCommand;
  }

  public String getLastTransferCommand()
  {
    return FLastTransferCommand;
  }

  public obnorix.FTPSServer.TElFTPSServerMessageTable getMessageTable()
  {
    return FMessageTable;
  }

  /**
   * Event getters return a fresh copy of the stored handler, so changing the returned object does
   * not affect the server.
   */
  public TNotifyEvent getOnAbortTransfer()
  {
    TNotifyEvent tmpEvent = new TNotifyEvent();
    FOnAbortTransfer.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply()
  {
    TSBFTPSServerBeforeSendReplyEvent tmpEvent = new TSBFTPSServerBeforeSendReplyEvent();
    FOnBeforeSendReply.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerCertificateValidateEvent getOnCertificateValidate()
  {
    TSBFTPSServerCertificateValidateEvent tmpEvent = new TSBFTPSServerCertificateValidateEvent();
    FOnCertificateValidate.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerDirectoryRequestEvent getOnChangeDirectoryRequest()
  {
    TSBFTPSServerDirectoryRequestEvent tmpEvent = new TSBFTPSServerDirectoryRequestEvent();
    FOnChangeDirectoryRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public TNotifyEvent getOnClose()
  {
    TNotifyEvent tmpEvent = new TNotifyEvent();
    FOnClose.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.Base.TSBReceiveEvent getOnCmdReceive()
  {
    TSBReceiveEvent tmpEvent = new TSBReceiveEvent();
    FOnCmdReceive.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.Base.TSBSendEvent getOnCmdSend()
  {
    TSBSendEvent tmpEvent = new TSBSendEvent();
    FOnCmdSend.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerCommandProcessedEvent getOnCommandProcessed()
  {
    TSBFTPSServerCommandProcessedEvent tmpEvent = new TSBFTPSServerCommandProcessedEvent();
    FOnCommandProcessed.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerCommandReceivedEvent getOnCommandReceived()
  {
    TSBFTPSServerCommandReceivedEvent tmpEvent = new TSBFTPSServerCommandReceivedEvent();
    FOnCommandReceived.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled()
  {
    TSBFTPSServerCommandUnhandledEvent tmpEvent = new TSBFTPSServerCommandUnhandledEvent();
    FOnCommandUnhandled.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerDataConnectionCloseEvent getOnDataConnectionClose()
  {
    TSBFTPSServerDataConnectionCloseEvent tmpEvent = new TSBFTPSServerDataConnectionCloseEvent();
    FOnDataConnectionClose.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerDataConnectionNeededEvent getOnDataConnectionNeeded()
  {
    TSBFTPSServerDataConnectionNeededEvent tmpEvent = new TSBFTPSServerDataConnectionNeededEvent();
    FOnDataConnectionNeeded.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerDataPortChangeEvent getOnDataPortChange()
  {
    TSBFTPSServerDataPortChangeEvent tmpEvent = new TSBFTPSServerDataPortChangeEvent();
    FOnDataPortChange.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.Base.TSBReceiveEvent getOnDataReceive()
  {
    TSBReceiveEvent tmpEvent = new TSBReceiveEvent();
    FOnDataReceive.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.Base.TSBSendEvent getOnDataSend()
  {
    TSBSendEvent tmpEvent = new TSBSendEvent();
    FOnDataSend.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerEstablishSecureConnectionEvent getOnEstablishSecureConnection()
  {
    TSBFTPSServerEstablishSecureConnectionEvent tmpEvent = new TSBFTPSServerEstablishSecureConnectionEvent();
    FOnEstablishSecureConnection.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerExtPassiveModeRequestEvent getOnExtPassiveModeRequest()
  {
    TSBFTPSServerExtPassiveModeRequestEvent tmpEvent = new TSBFTPSServerExtPassiveModeRequestEvent();
    FOnExtPassiveModeRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerFileAllocateEvent getOnFileAllocate()
  {
    TSBFTPSServerFileAllocateEvent tmpEvent = new TSBFTPSServerFileAllocateEvent();
    FOnFileAllocate.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerFileRequestEvent getOnFileAppendRequest()
  {
    TSBFTPSServerFileRequestEvent tmpEvent = new TSBFTPSServerFileRequestEvent();
    FOnFileAppendRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerFileInfoNeededEvent getOnFileInfoNeeded()
  {
    TSBFTPSServerFileInfoNeededEvent tmpEvent = new TSBFTPSServerFileInfoNeededEvent();
    FOnFileInfoNeeded.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public TNotifyEvent getOnFileListCompleted()
  {
    TNotifyEvent tmpEvent = new TNotifyEvent();
    FOnFileListCompleted.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerFileListItemRequestEvent getOnFileListItemRequest()
  {
    TSBFTPSServerFileListItemRequestEvent tmpEvent = new TSBFTPSServerFileListItemRequestEvent();
    FOnFileListItemRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerDirectoryRequestEvent getOnFileListRequest()
  {
    TSBFTPSServerDirectoryRequestEvent tmpEvent = new TSBFTPSServerDirectoryRequestEvent();
    FOnFileListRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerFileRequestEvent getOnFileRemoveRequest()
  {
    TSBFTPSServerFileRequestEvent tmpEvent = new TSBFTPSServerFileRequestEvent();
    FOnFileRemoveRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerFileRenameRequestEvent getOnFileRenameRequest()
  {
    TSBFTPSServerFileRenameRequestEvent tmpEvent = new TSBFTPSServerFileRenameRequestEvent();
    FOnFileRenameRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerFileRequestEvent getOnFileRetrieveRequest()
  {
    TSBFTPSServerFileRequestEvent tmpEvent = new TSBFTPSServerFileRequestEvent();
    FOnFileRetrieveRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerFileRequestEvent getOnFileStoreRequest()
  {
    TSBFTPSServerFileRequestEvent tmpEvent = new TSBFTPSServerFileRequestEvent();
    FOnFileStoreRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerDirectoryRequestEvent getOnMakeDirectoryRequest()
  {
    TSBFTPSServerDirectoryRequestEvent tmpEvent = new TSBFTPSServerDirectoryRequestEvent();
    FOnMakeDirectoryRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public TNotifyEvent getOnOpen()
  {
    TNotifyEvent tmpEvent = new TNotifyEvent();
    FOnOpen.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerPassiveModeRequestEvent getOnPassiveModeRequest()
  {
    TSBFTPSServerPassiveModeRequestEvent tmpEvent = new TSBFTPSServerPassiveModeRequestEvent();
    FOnPassiveModeRequest.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.FTPSServer.TSBFTPSServerPasswordAuthEvent getOnPasswordAuth()
  {
    TSBFTPSServerPasswordAuthEvent tmpEvent = new TSBFTPSServerPasswordAuthEvent();
    FOnPasswordAuth.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.SSLCommon.TSBSSLRemoteDecryptEvent getOnRemoteDecrypt()
  {
    TSBSSLRemoteDecryptEvent tmpEvent = new TSBSSLRemoteDecryptEvent();
    FOnRemoteDecrypt.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  public obnorix.SSLCommon.TSBSSLRemoteSignEvent getOnRemoteSign()
  {
    TSBSSLRemoteSignEvent tmpEvent = new TSBSSLRemoteSignEvent();
    FOnRemoteSign.fpcDeepCopy(tmpEvent);
    return tmpEvent;
  }

  /**
   * Resets every spool length, counter and flag of a transfer and takes the ASCII snapshot. It
   * also clears the in-progress flags, so callers set those, and any listing header, after calling
   * it.
   */
  protected void prepareTransfer()
  {
    FDataInSpoolLen = 0;
    FDataOutSpoolLen = 0;
    FTransferSpoolLen = 0;
    FDownloadInProgress = false;
    FUploadInProgress = false;
    FTransferFinished = false;
    FTransferDataFinished = false;
    FTransferAborted = false;
    FListInProgress = false;
    FListCompleted = false;
    FTransferSizeKnown = false;
    FTransferSize = 0;
    FTransferProgress = 0;
    FDataInSSLSpoolLen = 0;
    FDataOutSSLSpoolLen = 0;
    FCurrentASCIIMode = FASCIIMode;
  }

  /**
   * True during any download, listings included, or any upload. While it holds, commands that
   * would start another transfer answer 550.
   */
  public final boolean getTransferInProgress()
	{
	  return (FDownloadInProgress || FUploadInProgress)
	    ;
	}

  public boolean getPassiveMode() {
    return FPassiveMode;
  }

  public String getSystemType() {
    return FSystemType;
  }

  public int getTransferBlockSize() {
    return FTransferBlockSize;
  }

  /**
   * The security bits are read as commands arrive and, for implicit TLS, at open, so a change
   * takes effect from the next command.
   */
  public int getSecurityOptions()
  {
    return FSecurityOptions;
  }

  public boolean getUseUTF8() {
    return FUseUTF8;
  }

  /**
   * Sets the login state directly; REIN, AUTH and close reset it again.
   */
  public void setAuthenticated(boolean value)
  {
    FAuthenticated = value;
  }

  /**
   * Read only at open.
   */
  public void setImplicitSSL(boolean value)
  {
    FImplicitSSL = value;
  }

  /**
   * Must be set before open, since every reply text comes from it.
   */
  public void setMessageTable(TElFTPSServerMessageTable value)
  {
    FMessageTable = value;
  }

  public void setSystemType(String value)
  {
    FSystemType = value;
  }

  public void setSecurityOptions(int value)
  {
    FSecurityOptions = value;
  }

  /**
   * Stored as given. Buffers grow on demand, and the value also sets the eight-block read limit.
   */
  public void setTransferBlockSize(int value)
  {
    FTransferBlockSize = value;
  }

  /**
   * Affects command arguments, replies and listing lines from the next conversion on.
   */
  public void setUseUTF8(boolean value)
  {
    FUseUTF8 = value;
  }

  /**
   * Each setter copies the given handler into the stored field by fpcDeepCopy, so passing null
   * fails with a NullPointerException, and later changes to the passed object have no effect.
   */
  public void setOnOpen(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnOpen);
  }

  public void setOnUsernameReceived(TSBFTPSServerUsernameReceivedEvent value)
  {
    value.fpcDeepCopy(FOnUsernameReceived);
  }

  public TSBFTPSServerUsernameReceivedEvent getOnUsernameReceived()
  {
    TSBFTPSServerUsernameReceivedEvent outData = new TSBFTPSServerUsernameReceivedEvent();
    FOnUsernameReceived.fpcDeepCopy(outData);
    return outData;
  }

  public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent value)
  {
    value.fpcDeepCopy(FOnCommandReceived);
  }

  public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent value)
  {
    value.fpcDeepCopy(FOnCommandUnhandled);
  }

  public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent value)
  {
    value.fpcDeepCopy(FOnCommandProcessed);
  }

  public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent value)
  {
    value.fpcDeepCopy(FOnBeforeSendReply);
  }

  public void setOnPasswordAuth(TSBFTPSServerPasswordAuthEvent value)
  {
    value.fpcDeepCopy(FOnPasswordAuth);
  }

  public void setOnWorkingDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value)
  {
    value.fpcDeepCopy(FOnWorkingDirectoryRequest);
  }

  public TSBFTPSServerDirectoryRequestEvent getOnWorkingDirectoryRequest()
  {
    TSBFTPSServerDirectoryRequestEvent outData = new TSBFTPSServerDirectoryRequestEvent();
    FOnWorkingDirectoryRequest.fpcDeepCopy(outData);
    return outData;
  }

  public void setOnMakeDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value)
  {
    value.fpcDeepCopy(FOnMakeDirectoryRequest);
  }

  public void setOnFileListRequest(TSBFTPSServerDirectoryRequestEvent value)
  {
    value.fpcDeepCopy(FOnFileListRequest);
  }

  public void setOnFileListItemRequest(TSBFTPSServerFileListItemRequestEvent value)
  {
    value.fpcDeepCopy(FOnFileListItemRequest);
  }

  public void setOnChangeDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value)
  {
    value.fpcDeepCopy(FOnChangeDirectoryRequest);
  }

  public void setOnFileListCompleted(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnFileListCompleted);
  }

  public void setOnFileRetrieveRequest(TSBFTPSServerFileRequestEvent value)
  {
    value.fpcDeepCopy(FOnFileRetrieveRequest);
  }

  public void setOnFileStoreRequest(TSBFTPSServerFileRequestEvent value)
  {
    value.fpcDeepCopy(FOnFileStoreRequest);
  }

  public void setOnRemoveDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value)
  {
    value.fpcDeepCopy(FOnRemoveDirectoryRequest);
  }

  public TSBFTPSServerDirectoryRequestEvent getOnRemoveDirectoryRequest()
  {
    TSBFTPSServerDirectoryRequestEvent outData = new TSBFTPSServerDirectoryRequestEvent();
    FOnRemoveDirectoryRequest.fpcDeepCopy(outData);
    return outData;
  }

  public void setOnRestartTransferRequest(TSBFTPSServerRestartTransferRequestEvent value)
  {
    value.fpcDeepCopy(FOnRestartTransferRequest);
  }

  public TSBFTPSServerRestartTransferRequestEvent getOnRestartTransferRequest()
  {
    TSBFTPSServerRestartTransferRequestEvent outData = new TSBFTPSServerRestartTransferRequestEvent();
    FOnRestartTransferRequest.fpcDeepCopy(outData);
    return outData;
  }

  public void setOnFileRemoveRequest(TSBFTPSServerFileRequestEvent value)
  {
    value.fpcDeepCopy(FOnFileRemoveRequest);
  }

  public void setOnFileRenameRequest(TSBFTPSServerFileRenameRequestEvent value)
  {
    value.fpcDeepCopy(FOnFileRenameRequest);
  }

  /**
   * The six I/O handlers set here are checked by open, which refuses to start while any of them is
   * unassigned.
   */
  public void setOnCmdReceive(TSBReceiveEvent value)
  {
    value.fpcDeepCopy(FOnCmdReceive);
  }

  public void setOnCmdSend(TSBSendEvent value)
  {
    value.fpcDeepCopy(FOnCmdSend);
  }

  public void setOnDataReceive(TSBReceiveEvent value)
  {
    value.fpcDeepCopy(FOnDataReceive);
  }

  public void setOnDataSend(TSBSendEvent value)
  {
    value.fpcDeepCopy(FOnDataSend);
  }

  /**
   * This handler is the byte source for RETR; listings do not use it.
   */
  public void setOnTransferDataNeeded(TSBReceiveEvent value)
  {
    value.fpcDeepCopy(FOnTransferDataNeeded);
  }

  public TSBReceiveEvent getOnTransferDataNeeded()
  {
    TSBReceiveEvent outData = new TSBReceiveEvent();
    FOnTransferDataNeeded.fpcDeepCopy(outData);
    return outData;
  }

  public void setOnTransferDataAvailable(TSBSendEvent value)
  {
    value.fpcDeepCopy(FOnTransferDataAvailable);
  }

  public TSBSendEvent getOnTransferDataAvailable()
  {
    TSBSendEvent outData = new TSBSendEvent();
    FOnTransferDataAvailable.fpcDeepCopy(outData);
    return outData;
  }

  /**
   * The progress handler can stop a transfer by setting its flag.
   */
  public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent value)
  {
    value.fpcDeepCopy(FOnTransferProgress);
  }

  public TSBFTPSServerTransferProgressEvent getOnTransferProgress()
  {
    TSBFTPSServerTransferProgressEvent outData = new TSBFTPSServerTransferProgressEvent();
    FOnTransferProgress.fpcDeepCopy(outData);
    return outData;
  }

  public void setOnTransferCompleted(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnTransferCompleted);
  }

  public TNotifyEvent getOnTransferCompleted()
  {
    TNotifyEvent outData = new TNotifyEvent();
    FOnTransferCompleted.fpcDeepCopy(outData);
    return outData;
  }

  public void setOnAbortTransfer(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnAbortTransfer);
  }

  public void setOnClose(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnClose);
  }

  public void setOnPassiveModeRequest(TSBFTPSServerPassiveModeRequestEvent value)
  {
    value.fpcDeepCopy(FOnPassiveModeRequest);
  }

  public void setOnExtPassiveModeRequest(TSBFTPSServerExtPassiveModeRequestEvent value)
  {
    value.fpcDeepCopy(FOnExtPassiveModeRequest);
  }

  public void setOnDataPortChange(TSBFTPSServerDataPortChangeEvent value)
  {
    value.fpcDeepCopy(FOnDataPortChange);
  }

  public void setOnDataConnectionNeeded(TSBFTPSServerDataConnectionNeededEvent value)
  {
    value.fpcDeepCopy(FOnDataConnectionNeeded);
  }

  public void setOnStatusRequest(TSBFTPSServerInformationRequestEvent value)
  {
    value.fpcDeepCopy(FOnStatusRequest);
  }

  public TSBFTPSServerInformationRequestEvent getOnStatusRequest()
  {
    TSBFTPSServerInformationRequestEvent outData = new TSBFTPSServerInformationRequestEvent();
    FOnStatusRequest.fpcDeepCopy(outData);
    return outData;
  }

  public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent value)
  {
    value.fpcDeepCopy(FOnSiteCommand);
  }

  public TSBFTPSServerSiteCommandEvent getOnSiteCommand()
  {
    TSBFTPSServerSiteCommandEvent outData = new TSBFTPSServerSiteCommandEvent();
    FOnSiteCommand.fpcDeepCopy(outData);
    return outData;
  }

  public void setOnDataConnectionClose(TSBFTPSServerDataConnectionCloseEvent value)
  {
    value.fpcDeepCopy(FOnDataConnectionClose);
  }

  public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent value)
  {
    value.fpcDeepCopy(FOnFileAllocate);
  }

  public void setOnFileAppendRequest(TSBFTPSServerFileRequestEvent value)
  {
    value.fpcDeepCopy(FOnFileAppendRequest);
  }

  public void setOnFileInfoNeeded(TSBFTPSServerFileInfoNeededEvent value)
  {
    value.fpcDeepCopy(FOnFileInfoNeeded);
  }

  public void setOnRemoteSign(TSBSSLRemoteSignEvent value)
  {
    value.fpcDeepCopy(FOnRemoteSign);
  }

  public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent value)
  {
    value.fpcDeepCopy(FOnRemoteDecrypt);
  }

  public void setOnEstablishSecureConnection(TSBFTPSServerEstablishSecureConnectionEvent value)
  {
    value.fpcDeepCopy(FOnEstablishSecureConnection);
  }

  /**
   * The HOST command's handler is stored under this virtual-host name.
   */
  public void setOnVirtualHostRequest(TSBFTPSServerHostRequestEvent value)
  {
    value.fpcDeepCopy(FOnHostRequest);
  }

  public TSBFTPSServerHostRequestEvent getOnVirtualHostRequest()
  {
    TSBFTPSServerHostRequestEvent outData = new TSBFTPSServerHostRequestEvent();
    FOnHostRequest.fpcDeepCopy(outData);
    return outData;
  }

  /**
   * Must be assigned before any session validates a certificate, or the SSL callbacks throw.
   */
  public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent value)
  {
    value.fpcDeepCopy(FOnCertificateValidate);
  }

  // Maps a virtual file system result code to an FTP reply code.
  protected final int vfsCodeToFTPCode(int vfsCode) {
    // Negative codes map to 450.
    if (vfsCode < 0) {
      return 450;
    }
    // Only the listed codes have specific replies, and 0 gives 250. Every other code gives 450,
    // including the 104448 preset used when no handler answers.
    switch (vfsCode) {
      case 0:
        return 250;
      case 103426:
      case 103427:
      case 103429:
        return 550;
      case 103443:
      case 103447:
      case 103474:
        return 450;
      case 103504:
        return 553;
      case 103511:
        return 504;
    }

    return 450;
  }

  // Rethrows any throwable without declaring it as a checked exception
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast to T is erased at run time, so any throwable, checked or not, is rethrown
    // as it is. The RuntimeException return type lets callers write throw rethrow(e), so the
    // compiler sees that path end.
    throw (T) thrown;
  }

}
