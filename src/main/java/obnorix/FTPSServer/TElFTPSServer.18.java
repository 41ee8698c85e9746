package obnorix.FTPSServer;

import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

/**
 * FTPS server session object. It holds the transfer state, the spool lengths and the event holders
 * that the owner fills in. Every event field is created once and never replaced, so the setters
 * copy handlers into it instead of swapping the reference.
 */
public class TElFTPSServer extends TSBBaseObject {
  protected boolean FAuthenticated;
  protected boolean FCurrentASCIIMode;
  protected boolean FListCompleted;
  protected boolean FListInProgress;
  protected boolean FTransferAborted;
  protected boolean FTransferDataFinished;
  protected boolean FTransferFinished;
  protected long FTransferProgress;
  protected long FTransferSize;
  protected boolean FTransferSizeKnown;
  /**
   * The event objects are created eagerly, so the fields are never null, even when the owner
   * assigns no handler.
   */
  protected TNotifyEvent FOnOpen = new TNotifyEvent();
  protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
  protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
  protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
  protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerInformationRequestEvent FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();
  protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
  protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
  protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnCmdSend = new TSBSendEvent();
  protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnDataSend = new TSBSendEvent();
  protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();
  protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();
  protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
  protected TNotifyEvent FOnTransferCompleted = new TNotifyEvent();
  protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();
  protected TNotifyEvent FOnClose = new TNotifyEvent();
  protected TSBFTPSServerUsernameReceivedEvent FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
  protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();
  protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();
  protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
  protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
  protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();
  protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();
  /**
   * Passive mode starts off. This class exposes no setter for it, only a getter.
   */
  protected boolean FPassiveMode = false;
  protected int FDataInSpoolLen;
  protected int FDataOutSpoolLen;
  protected int FDataInSSLSpoolLen;
  protected int FDataOutSSLSpoolLen;
  protected int FTransferSpoolLen;
  protected String FSystemType;
  protected boolean FASCIIMode;
  protected boolean FDownloadInProgress;
  protected boolean FUploadInProgress;
  protected int FTransferBlockSize;
  protected boolean FImplicitSSL;
  protected int FSecurityOptions;
  protected boolean FUseUTF8;
  protected TElFTPSServerMessageTable FMessageTable;
  
  /**
   * Resets every per-transfer counter and flag before a new data transfer, so nothing from an
   * earlier, aborted or finished transfer carries over. Both the plain and the SSL spool lengths
   * are cleared together.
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
    // The size is zeroed and also marked unknown, so a zero size alone never means an empty file.
    // FTransferSizeKnown has to be checked first.
    FTransferSize = 0;
    FTransferProgress = 0;
    FDataInSSLSpoolLen = 0;
    FDataOutSSLSpoolLen = 0;
    // Takes a snapshot of the ASCII/binary setting for this transfer only. Changing FASCIIMode
    // later affects the next prepareTransfer call, not the running transfer.
    FCurrentASCIIMode = FASCIIMode;
  }
  
  /**
   * True only while a download or upload is in progress. A directory listing, tracked by
   * FListInProgress, does not count here.
   */
  public final boolean getTransferInProgress()
	{
	  // Both flags are cleared by prepareTransfer, so this reads false right after a reset until
	  // one direction is started.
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

  public int getSecurityOptions()
  {
    return FSecurityOptions;
  }

  public boolean getUseUTF8() {
    return FUseUTF8;
  }

  /**
   * Sets the flag directly, without any check of credentials here. Whatever calls this decides
   * what counts as authenticated.
   */
  public void setAuthenticated(boolean value)
  {
    FAuthenticated = value;
  }

  /**
   * Only records the flag. Whether TLS is expected from connection start depends on code that
   * reads FImplicitSSL.
   */
  public void setImplicitSSL(boolean value)
  {
    FImplicitSSL = value;
  }

  /**
   * The table reference itself is kept, not a copy, so later changes the caller makes to the table
   * are seen by this server.
   */
  public void setMessageTable(TElFTPSServerMessageTable value)
  {
    FMessageTable = value;
  }

  /**
   * Stored as is. Null is accepted and is returned as is by getSystemType.
   */
  public void setSystemType(String value)
  {
    FSystemType = value;
  }

  /**
   * Stored as a plain int, and the bits are not validated here.
   */
  public void setSecurityOptions(int value)
  {
    FSecurityOptions = value;
  }

  /**
   * The value is stored as given, with no range check. Zero or a negative block size is not
   * rejected here.
   */
  public void setTransferBlockSize(int value)
  {
    FTransferBlockSize = value;
  }

  public void setUseUTF8(boolean value)
  {
    FUseUTF8 = value;
  }

  /**
   * Copies the handler from value into the object this server already holds, so value is not kept.
   * Later changes to value are not seen unless the setter is called again. The other event setters
   * below follow the same pattern.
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
    // Returns a fresh copy rather than the held object, so a caller that edits the result does not
    // change the server's handler. Call the setter to change it.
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
   * The public name says virtual host, but the handler is copied into FOnHostRequest. Use that
   * field when tracing how the event is raised.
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

  public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent value)
  {
    value.fpcDeepCopy(FOnCertificateValidate);
  }

  // Maps a virtual file system result code to an FTP reply code.
  protected final int vfsCodeToFTPCode(int vfsCode) {
    // Any negative result maps to 450 before the switch, so the switch only ever sees zero or
    // positive codes.
    if (vfsCode < 0) {
      return 450;
    }
    // Zero maps to 250. The listed codes are grouped into 550, 450, 553 and 504, and any other
    // positive code falls through to 450 below.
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

    // Unlisted codes default to 450, the same reply as a negative input.
    return 450;
  }
}
