package obnorix.FTPSServer;
import org.freepascal.rtl.system;

import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

public class TElFTPSServer extends TSBBaseObject
{

  // Builds a machine-readable listing line: "fact=value;" pairs, then a space, the name and CRLF.
  protected final String mListLineForFile(TElFTPSServerFileInfo info)
  {
    
    String line;
    line = "";
    // Flag 4 controls the type fact. A file type whose ordinal is not 0, 1 or 2 matches no case,
    // so no type fact is written even when the flag is set.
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
    
    // Size is written only when flag 1 is set and the entry is not ordinal 1 (aftDirectory). Files
    // and the current-directory entry still get a size fact.
    if ((info.attributeIncluded(1)) && 
    ((info.getFileType().fpcOrdinal()) != 1))
    {
      // fpc_unicodestr_concat_multi writes its result into lineRef[0]. The parts array repeats the
      // current line as its first piece, so the result is the old line followed by the new fact.
      // lineRef[0] must then be copied back into line, or the fact is lost.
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
    
    // Flag 8 adds the modification time, formatted by dateTimeToFTPTimeVal.
    if ((info.attributeIncluded(8)))
    {
      String[] lineRef = new String[1];
      system.fpc_initialize_array_unicodestring(lineRef, 0);
      lineRef[0] = line;
      String[] modifyParts = new String[4];
      system.fpc_initialize_array_unicodestring(modifyParts, 0);
      modifyParts[0] = line;
      modifyParts[1] = "modify=";
      modifyParts[2] = obnorix.FTPSServer.SBFTPSCommon.dateTimeToFTPTimeVal(info.getModificationDate());
      modifyParts[3] = ";";
      system.fpc_unicodestr_concat_multi(lineRef, modifyParts);
      line = lineRef[0];
    }
    
    // Flag 16 adds the creation time in the same format as modify.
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
    
    // Flag 32 adds the permissions as the octal string from unixPermissionsToStringOct.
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
    
    // The name and CRLF are appended unconditionally and last. This keeps each line terminated
    // even when no facts were written.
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
   * The TLS settings below read and write FTplServer, the template server. There is no null check,
   * so FTplServer must be assigned before any of them is called. They configure the template,
   * while the ControlChannel and DataChannel getters further down report the live sessions.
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
    
    // The initial value is only a default for the local variable and is always overwritten by the
    // template's value.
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
   * Copies the TLS parameters of the given server into the template. It may throw EConvertError.
   */
  public final void assignTLSParamsFromTemplate(obnorix.SSLServer.TElSSLServer server) throws obnorix.Base.EConvertError
  {
    FTplServer.assignFromTemplate(server);
  }

  public final void configureTLS(obnorix.SSLCommon.TSBSSLPredefinedConfiguration configuration)
  {
    FTplServer.configure(configuration);
  }

  /**
   * The control-channel getters read FCmdSSLServer, the live session. When it is null they return
   * 0, 1 or null instead of throwing.
   */
  public final short getControlChannelSSLCompressionAlgorithm()
  {
    
    short result = 0;
    if ((FCmdSSLServer != null))
    {
      result = FCmdSSLServer.tElSSLClass$CompressionAlgorithm$public$getter$1809();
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

  /**
   * With no control-channel session this returns 1, not 0. Callers comparing against 0 will not
   * detect the missing session.
   */
  public final short getControlChannelSSLVersion()
  {
    
    short result = 0;
    if ((FCmdSSLServer != null))
    {
      result = FCmdSSLServer.getCurrentVersion();
    }
    else
    {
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
   * The data-channel getters mirror the control-channel ones but read FDataSSLServer. They follow
   * the same defaults when it is null.
   */
  public final short getDataChannelSSLCompressionAlgorithm()
  {
    
    short result = 0;
    if ((FDataSSLServer != null))
    {
      result = FDataSSLServer.tElSSLClass$CompressionAlgorithm$public$getter$1809();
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

  /**
   * With no data-channel session this returns 1, matching getControlChannelSSLVersion.
   */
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

  /**
   * Returns null when there is no data-channel session, so callers must check the result.
   */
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
   * The event fields are created at construction and are never null as declared. The getters below
   * rely on this to call fpcDeepCopy without a check.
   */
  protected obnorix.FTPSServer.TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new obnorix.FTPSServer.TSBFTPSServerDirectoryRequestEvent();

  protected obnorix.FTPSServer.TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new obnorix.FTPSServer.TSBFTPSServerDataPortChangeEvent();

  protected obnorix.FTPSServer.TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new obnorix.FTPSServer.TSBFTPSServerPassiveModeRequestEvent();

  protected obnorix.FTPSServer.TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new obnorix.FTPSServer.TSBFTPSServerDataConnectionNeededEvent();

  protected obnorix.FTPSServer.TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new obnorix.FTPSServer.TSBFTPSServerDataConnectionCloseEvent();

  protected obnorix.FTPSServer.TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new obnorix.FTPSServer.TSBFTPSServerDirectoryRequestEvent();

  protected obnorix.FTPSServer.TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new obnorix.FTPSServer.TSBFTPSServerFileListItemRequestEvent();

  protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();

  protected obnorix.FTPSServer.TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest = new obnorix.FTPSServer.TSBFTPSServerFileRequestEvent();

  protected obnorix.FTPSServer.TSBFTPSServerFileAllocateEvent FOnFileAllocate = new obnorix.FTPSServer.TSBFTPSServerFileAllocateEvent();

  protected obnorix.FTPSServer.TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new obnorix.FTPSServer.TSBFTPSServerFileRequestEvent();

  protected obnorix.FTPSServer.TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new obnorix.FTPSServer.TSBFTPSServerFileRequestEvent();

  protected obnorix.FTPSServer.TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new obnorix.FTPSServer.TSBFTPSServerFileInfoNeededEvent();

  protected obnorix.FTPSServer.TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new obnorix.FTPSServer.TSBFTPSServerFileRequestEvent();

  protected obnorix.FTPSServer.TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new obnorix.FTPSServer.TSBFTPSServerFileRenameRequestEvent();

  protected obnorix.FTPSServer.TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new obnorix.FTPSServer.TSBFTPSServerEstablishSecureConnectionEvent();

  protected obnorix.FTPSServer.TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new obnorix.FTPSServer.TSBFTPSServerExtPassiveModeRequestEvent();

  protected obnorix.FTPSServer.TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new obnorix.FTPSServer.TSBFTPSServerCertificateValidateEvent();

  protected obnorix.SSLCommon.TSBSSLRemoteSignEvent FOnRemoteSign = new obnorix.SSLCommon.TSBSSLRemoteSignEvent();

  protected obnorix.SSLCommon.TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new obnorix.SSLCommon.TSBSSLRemoteDecryptEvent();

  protected boolean FActive = false;

  protected boolean FExtPassiveOnly = false;

  protected boolean FAuthenticated;

  protected String FLastCommand;

  protected String FLastTransferCommand;

  protected boolean FASCIIMode;

  protected boolean FImplicitSSL;

  protected boolean FControlChannelEncrypted;

  protected boolean FDataChannelEncrypted;

  protected obnorix.SSLServer.TElSSLServer FTplServer;

  protected obnorix.SSLServer.TElSSLServer FCmdSSLServer;

  protected obnorix.SSLServer.TElSSLServer FDataSSLServer;

  protected obnorix.FTPSServer.TElFTPSServerMessageTable FMessageTable;

  protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();

  protected TNotifyEvent FOnClose = new TNotifyEvent();

  protected obnorix.Base.TSBReceiveEvent FOnCmdReceive = new obnorix.Base.TSBReceiveEvent();

  protected obnorix.Base.TSBSendEvent FOnCmdSend = new obnorix.Base.TSBSendEvent();

  protected obnorix.FTPSServer.TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new obnorix.FTPSServer.TSBFTPSServerCommandProcessedEvent();

  protected obnorix.FTPSServer.TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new obnorix.FTPSServer.TSBFTPSServerCommandReceivedEvent();

  protected obnorix.FTPSServer.TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new obnorix.FTPSServer.TSBFTPSServerCommandUnhandledEvent();

  protected obnorix.Base.TSBReceiveEvent FOnDataReceive = new obnorix.Base.TSBReceiveEvent();

  protected obnorix.Base.TSBSendEvent FOnDataSend = new obnorix.Base.TSBSendEvent();

  protected TNotifyEvent FOnOpen = new TNotifyEvent();

  protected obnorix.FTPSServer.TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new obnorix.FTPSServer.TSBFTPSServerBeforeSendReplyEvent();

  protected obnorix.FTPSServer.TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new obnorix.FTPSServer.TSBFTPSServerPasswordAuthEvent();

  protected obnorix.FTPSServer.TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = new obnorix.FTPSServer.TSBFTPSServerDirectoryRequestEvent();

  public static void fpc_init_typed_consts_helper()
  {
  }

  public boolean getASCIIMode()
  {
    return FASCIIMode;
  }

  public boolean getActive()
  {
    return FActive;
  }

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
   * Each event getter returns a new object filled by fpcDeepCopy, not the field itself. Assigning
   * to the returned object does not replace the stored handler.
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

}
