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

public class TElFTPSServer extends TSBBaseObject {
  static String[]
    monthNames;
  /**
   * This format string has one %d placeholder, which takes an integer day count.
   */
  static String evalContentTemplate = "Welcome to ObnoRix FTP server (this is an TIME-LIMITED version that will expire in %d days)";
  protected boolean
    FAuthenticated;
  protected boolean
    FCurrentASCIIMode;
  protected boolean
    FListCompleted;
  protected boolean
    FListInProgress;
  protected byte[]
    FReplySSLSpool;
  protected boolean
    FReplySent;
  protected boolean
    FTransferAborted;
  protected boolean
    FTransferDataFinished;
  protected boolean
    FTransferFinished;
  protected long
    FTransferProgress;
  protected long
    FTransferSize;
  protected boolean
    FTransferSizeKnown;
  protected TNotifyEvent
    FOnOpen = new TNotifyEvent();
  protected TSBReceiveEvent
    FOnCmdReceive = new TSBReceiveEvent();
  protected TSBSendEvent
    FOnCmdSend = new TSBSendEvent();
  protected TSBReceiveEvent
    FOnDataReceive = new TSBReceiveEvent();
  protected TSBSendEvent
    FOnDataSend = new TSBSendEvent();
  protected TSBReceiveEvent
    FOnTransferDataNeeded = new TSBReceiveEvent();
  protected TSBSendEvent
    FOnTransferDataAvailable = new TSBSendEvent();
  protected TSBFTPSServerTransferProgressEvent
    FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
  protected TNotifyEvent
    FOnTransferCompleted = new TNotifyEvent();
  protected TNotifyEvent
    FOnAbortTransfer = new TNotifyEvent();
  protected TNotifyEvent
    FOnClose = new TNotifyEvent();
  protected TSBFTPSServerUsernameReceivedEvent
    FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();
  protected TSBFTPSServerCommandReceivedEvent
    FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
  protected TSBFTPSServerCommandUnhandledEvent
    FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
  protected TSBFTPSServerCommandProcessedEvent
    FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
  protected TSBFTPSServerPasswordAuthEvent
    FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();
  protected TSBFTPSServerBeforeSendReplyEvent
    FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
  protected TSBFTPSServerDirectoryRequestEvent
    FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent
    FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent
    FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerRestartTransferRequestEvent
    FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent
    FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDataPortChangeEvent
    FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
  protected TSBFTPSServerPassiveModeRequestEvent
    FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();
  protected TSBFTPSServerDataConnectionNeededEvent
    FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();
  protected TSBFTPSServerDataConnectionCloseEvent
    FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();
  protected TSBFTPSServerDirectoryRequestEvent
    FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerFileListItemRequestEvent
    FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
  protected TNotifyEvent
    FOnFileListCompleted = new TNotifyEvent();
  protected TSBFTPSServerInformationRequestEvent
    FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();
  protected TSBFTPSServerFileRequestEvent
    FOnFileRetrieveRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileAllocateEvent
    FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
  protected TSBFTPSServerFileRequestEvent
    FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileRequestEvent
    FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileInfoNeededEvent
    FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
  protected TSBFTPSServerFileRequestEvent
    FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileRenameRequestEvent
    FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();
  protected TSBFTPSServerEstablishSecureConnectionEvent
    FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
  protected TSBFTPSServerHostRequestEvent
    FOnHostRequest = new TSBFTPSServerHostRequestEvent();
  protected TSBFTPSServerExtPassiveModeRequestEvent
    FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();
  protected TSBFTPSServerSiteCommandEvent
    FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
  protected TSBFTPSServerCertificateValidateEvent
    FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
  protected TSBSSLRemoteSignEvent
    FOnRemoteSign = new TSBSSLRemoteSignEvent();
  protected TSBSSLRemoteDecryptEvent
    FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
  protected boolean
    FActive = false;
  protected boolean
    FPassiveMode = false;
  protected boolean
    FExtPassiveOnly = false;
  /**
   * The command and reply spools start as empty, non-null arrays, so appending to them needs no
   * null check.
   */
  protected byte[]
    FCommandSpool = new byte[0];
  protected byte[]
    FReplySpool = new byte[0];
  protected byte[]
    FDataInSpool;
  protected int
    FDataInSpoolLen;
  protected byte[]
    FDataOutSpool;
  protected int
    FDataOutSpoolLen;
  protected byte[]
    FDataInSSLSpool;
  protected int
    FDataInSSLSpoolLen;
  protected byte[]
    FDataOutSSLSpool;
  protected int
    FDataOutSSLSpoolLen;
  protected byte[]
    FTransferSpool;
  protected int
    FTransferSpoolLen;
  protected byte[]
    FTmpBuffer;
  protected byte[]
    FDataBlock;
  protected String
    FUsername;
  protected String
    FSystemType;
  protected String
    FLastCommand;
  protected String
    FLastTransferCommand;
  protected String
    FRenameFrom;
  protected boolean
    FASCIIMode;
  protected boolean
    FDownloadInProgress;
  protected boolean
    FUploadInProgress;
  protected int
    FTransferBlockSize;
  protected int
    FTransferListItems;
  protected boolean
    FWasRNFR;
  protected boolean
    FImplicitSSL;
  protected int
    FSecurityOptions;
  protected boolean
    FControlChannelEncrypted;
  protected boolean
    FClearingControlChannel;
  protected boolean
    FDataChannelEncrypted;
  protected boolean
    FEncryptDataChannel;
  protected boolean
    FControlChannelClosed;
  protected TSBFTPSInternalConnectionStatus
    FDataChannelStatus;
  protected TElSSLServer
    FCmdSSLServer;
  protected TElSSLServer
    FDataSSLServer;
  protected int
    FMLSDFileAttributes;
  protected TElFTPSServerFileInfo
    FTemporaryFileInfo;
  protected boolean
    FUseUTF8;
  protected TElFTPSServerMessageTable
    FMessageTable;
  protected long
    FAllocateSize;
  protected TElSSLServer
    FTplServer;
  public  TElFTPSServer()
  {
    super();
    // Each event holder is deep-copied into a fresh procedural-variable instance
    FpcBaseProcVarType openProc;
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
    // Each spool is 66560 bytes, which is 65536 plus 1024, so it holds one full 65536-byte
    // transfer block with 1024 bytes to spare. The buffer length and the fill count are kept
    // apart: the array stays this size and the matching ...Len field says how many bytes are in
    // use.
    FDataInSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataInSpool,new byte[66560],false,true);
    // The fill count starts at zero because the newly sized array holds no data yet, even though
    // its length is 66560.
    FDataInSpoolLen = 0;
    FDataOutSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataOutSpool,new byte[66560],false,true);
    FDataOutSpoolLen = 0;
    FDataInSSLSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataInSSLSpool,new byte[66560],false,true);
    FDataInSSLSpoolLen = 0;
    FDataOutSSLSpool = (byte[])system.fpc_setlength_dynarr_generic(FDataOutSSLSpool,new byte[66560],false,true);
    FDataOutSSLSpoolLen = 0;
    FTransferSpool = (byte[])system.fpc_setlength_dynarr_generic(FTransferSpool,new byte[66560],false,true);
    FTransferSpoolLen = 0;
    // FTmpBuffer and FDataBlock are exactly 65536 bytes, the same as the default
    // FTransferBlockSize set below. Unlike the spools, they have no spare room past one block.
    FTmpBuffer = (byte[])system.fpc_setlength_dynarr_generic(FTmpBuffer,new byte[65536],false,true);
    FDataBlock = (byte[])system.fpc_setlength_dynarr_generic(FDataBlock,new byte[65536],false,true);
    FUsername = "";
    // The system type string reported by default is "WINDOWS".
    FSystemType = "WINDOWS";
    FLastCommand = "";
    FLastTransferCommand = "";
    FRenameFrom = "";
    // The transfer mode starts as ASCII, not binary.
    FASCIIMode = true;
    FDownloadInProgress = false;
    FUploadInProgress = false;
    // The default block size equals the length of FTmpBuffer and FDataBlock allocated above. If
    // this value is raised, those two buffers are not resized here.
    FTransferBlockSize = 65536;
    // By default, 64 list items are requested per batch.
    FTransferListItems = 64;
    FWasRNFR = false;
    FImplicitSSL = false;
    // This is the default security options bit set.
    FSecurityOptions = 63;
    FControlChannelEncrypted = false;
    FClearingControlChannel = false;
    FDataChannelEncrypted = false;
    FEncryptDataChannel = false;
    FControlChannelClosed = false;
    // The data channel starts disconnected and the encryption flags start false, so no channel is
    // assumed secured at construction.
    FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
    // The control-channel and data-channel SSL servers start as null. Code that reads them must
    // allow for no SSL session existing yet.
    FCmdSSLServer = null;
    FDataSSLServer = null;
    // This is the default attribute set passed to FTemporaryFileInfo just below.
    FMLSDFileAttributes = 31;
    // The file info object is created here and owned by this server. Destroy frees it and sets the
    // field to null.
    FTemporaryFileInfo = new TElFTPSServerFileInfo();
    // This copies the current int value of FMLSDFileAttributes, so that field has to be set first.
    // A later change to the field does not reach this object by itself.
    FTemporaryFileInfo.setIncludedAttributes(this.FMLSDFileAttributes);
    // Text is handled as UTF-8 by default.
    FUseUTF8 = true;
    FMessageTable = null;
    // No allocation size is pending at construction.
    FAllocateSize = 0;
    // Unlike FCmdSSLServer and FDataSSLServer, this SSL server instance is always created in the
    // constructor and is released in Destroy.
    FTplServer = new TElSSLServer();
  }

  @Override
  public void Destroy()
  {
    // The server is closed while it is still active, before the file info and template server are
    // freed. That way close() runs while both objects still exist.
    if (FActive)
    {
      close();
    }
    // freeAndNil takes a one-element array so it can clear the reference the way a var parameter
    // would. Reading element 0 back stores the result in the field, so later code sees null, not a
    // freed object.
    Object[] temporaryRef = {FTemporaryFileInfo};
    SBUtils.freeAndNil(temporaryRef);
    FTemporaryFileInfo = (TElFTPSServerFileInfo)temporaryRef[0];
    // The same pattern applies to the template SSL server, which the constructor always creates.
    Object[] tplRef = {FTplServer};
    SBUtils.freeAndNil(tplRef);
    FTplServer = (TElSSLServer)tplRef[0];
    // The base class is torn down last, after everything this class owns has been released.
    super.Destroy();
  }

  static
  {
    // Month abbreviations used when formatting file listing lines
    String[] names = new String[12];
    // The array is initialized before any element is assigned.
    system.fpc_initialize_array_unicodestring(names, 0);
    TElFTPSServer.monthNames = names;
    // Index 0 is January, so month number m (1..12) maps to monthNames[m - 1]. For example, month
    // 3 gives monthNames[2], which is "Mar".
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
    // Typed constants are initialized only after monthNames is fully filled in.
    fpc_init_typed_consts_helper();
  }

}
