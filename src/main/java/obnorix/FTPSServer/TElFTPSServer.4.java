package obnorix.FTPSServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;

public class TElFTPSServer extends TSBBaseObject {

  // Represents the FTPS server class.

  protected boolean FAuthenticated;
  protected boolean FReplySent;
  protected TSBFTPSServerUsernameReceivedEvent FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();
  protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
  protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
  protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();

  protected String FUsername;
  protected String FSystemType;
  protected String FLastCommand;
  protected String FRenameFrom;
  protected boolean FASCIIMode;
  protected boolean FWasRNFR;
  protected int FSecurityOptions;
  protected boolean FControlChannelEncrypted;



  /**
   * Parses one control-channel command line from data[offset, offset + dataLength) and dispatches
   * it by its upper-cased command word; the argument is passed on as a trimmed local string.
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
      // Bytes 240 to 255 are treated as a prefix and dropped, so the command word starts at the
      // first byte below 240.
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
      // Exactly one separator byte after the command is dropped; any further leading whitespace
      // stays in the argument.
      argsSize = dataLength - I - 1;
      args = (byte[]) system.fpc_setlength_dynarr_generic(command, new byte[argsSize], false, true);
      SBBufferUtils.sbMove(data, offset + I + 1, args, 0, argsSize);
      argLen = (args != null) ? args.length : 0;
      while ((argLen > 0) && SBFTPSCommon.isWhitespace((byte)(args[argLen - 1] & 255))) argLen--;
      sz = convertStringToLocal((byte[]) system.fpc_setlength_dynarr_generic(args, new byte[argLen], false, true));
    } else {
      sz = "";
    }
    // Cleared before dispatch so the handlers can record whether a reply was already sent for this
    // command.
    FReplySent = false;
    FLastCommand = cmd;
    // A command-received handler that sets handled to true takes over the command entirely: no
    // built-in processing, no rename-state reset and no reply happen here.
    if (FOnCommandReceived.method.code != null) {
      TSBBoolean.assign(false).fpcDeepCopy(handled);
      FOnCommandReceived.invoke(this, cmd, sz, handled);
      if (TSBBoolean.assign(handled)) {
        return;
      }
    }
    // A pending rename source survives only until the next command; anything other than RNTO
    // clears it, so RNFR must be directly followed by RNTO.
    if (FWasRNFR && SBStrUtils.compareStr(cmd, "RNTO") != 0) {
      FWasRNFR = false;
      FRenameFrom = "";
    }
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
      // Unknown commands go to the unhandled-command event first; the 502 reply is sent only when
      // no handler claims the command.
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
   * REIN resets the session to the pre-login state: authentication, user name and pending rename
   * are cleared, ASCII mode is restored and any running transfer is aborted before the 220 reply.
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
    // REIN takes no argument, so any parameter is refused with 501 and leaves the session
    // unchanged.
    if (paramLength > 0) {
      sendCommandReply("REIN", s, 501);
    } else {
      FAuthenticated = false;
      FASCIIMode = true;
      FUsername = "";
      FWasRNFR = false;
      // The data connection is closed after the abort so no transfer outlives the reset session.
      if (getTransferInProgress()) {
        abortTransfer();
        dataConnectionClosed(true);
      }
      sendCommandReply("REIN", s, 220);
    }
  }

  /**
   * MODE accepts only "S", case-insensitively; an empty or any other argument gets 501.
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
   * USER asks the username-received event whether the name is allowed and whether a password is
   * required; without a handler the name is always refused.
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
        // A refused name still gets 331 so the reply does not reveal whether the user exists; the
        // name is cleared, so the following PASS is answered with 503.
        if (!TSBBoolean.assign(allow)) {
          sendCommandReply("USER", s, 331);
          FUsername = "";
        } else {
          // With no password required the user is logged in right away with 230; otherwise 331
          // asks for PASS and FAuthenticated stays unchanged.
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
      // An empty user name gets 332.
      sendCommandReply("USER", s, 332);
    }
  }

  /**
   * PASS is checked against the user name stored by USER; without a stored name it gets 503, and
   * with no password handler the login always fails with 530.
   */
  protected void processCommandPass(String s) {
    TSBBoolean allow = new TSBBoolean();

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      system.fpc_initialize_array_unicodestring(message, 0);
      message[0] = "";
      // The password itself is never written to the dump, only a mask.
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
        // A failed password clears the user name, so a new USER command is needed before retrying.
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
   * SYST is answered only after login and only without an argument; the reply is the configured
   * system type followed by "Type: L8".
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

}
