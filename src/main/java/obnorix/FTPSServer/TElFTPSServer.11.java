package obnorix.FTPSServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;

public class TElFTPSServer extends TSBBaseObject
{
  
  protected boolean FAuthenticated;
  protected  int FSecurityOptions;
  protected boolean FControlChannelEncrypted;
  protected boolean FEncryptDataChannel;
    
  protected int FMLSDFileAttributes;
  protected boolean FUseUTF8;
  protected TElFTPSServerMessageTable FMessageTable;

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
    for (int i = 1; i <= n; i++)
    {
      if (Params.charAt(i - 1) == ' ')
      {
        CommandVerb = SBStrUtils.stringSubstring(Params, 1, i - 1);
        // The rest starts after the space; for "UTF8 ON" (n=7, space at i=5) this takes 2
        // characters from position 6, giving "ON".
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
    
    if ((CommandVerb == null ? 0 : CommandVerb.length()) == 0)
    {
      // Reached when Params begins with a space, since the verb before it is empty; the whole
      // string then becomes the verb and the command is rejected with 501.
      CommandVerb = Params;
      CommandRest = "";
    }
    
    CommandV = SBStrUtils.upperCase(CommandVerb);
    CommandO = SBStrUtils.upperCase(CommandRest);
    TSBBoolean.assign(false).fpcDeepCopy(ok);
    
    if (SBStrUtils.compareStr(CommandV, "MLST") == 0)
    {
      String TokenElement;
      
      // MLST replaces the previous fact selection rather than adding to it, so "OPTS MLST" with no
      // facts clears every fact bit.
      FMLSDFileAttributes = 0;
      
      // facts are ';'-terminated; a trailing fact without ';' is ignored
      int TokenStart = 1;
      n = (CommandO == null ? 0 : CommandO.length());
      // Positions are 1-based, so TokenStart = i + 1 skips the ';' itself; "SIZE;TYPE;" sets bits
      // 1 and 4, giving FMLSDFileAttributes = 5.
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
          // Unknown facts are skipped but still advance TokenStart, so a later known fact is still
          // matched.
          TokenStart = i + 1;
        }
      }
      
      // MLST always succeeds, even when no fact is recognised; the reply then lists none.
      TSBBoolean.assign(true).fpcDeepCopy(ok);
      RespStr = "MLST OPTS ";
      // The reply lists facts in a fixed order (Type, Size, Modify, Create, UNIX.mode), whatever
      // order the client sent them in.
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
        // Only the exact values ON and OFF (case-insensitive, since both sides are upper-cased)
        // are accepted; anything else leaves ok false and gets a 501.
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
    
    // Any verb other than MLST or UTF8 also lands here with ok false.
    if (!TSBBoolean.assign(ok))
      sendCommandReply("OPTS", Params, 501);
    else
      sendReply(200, RespStr, "OPTS", false);
  }
    
  protected void processCommandAuth(final String Params)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAuth", ("Param: " + (Params == null ? "" : Params)));

    if ((Params == null ? 0 : Params.length()) > 0)
    {
      // AUTH requires both bit 4 and bit 2 of FSecurityOptions; otherwise every AUTH variant is
      // refused with 534.
      if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 2) != 0))
      {
        String Param = SBStrUtils.upperCase(Params);
        if (SBStrUtils.compareStr(Param, "TLS") == 0)
        {
          // The 234 reply is sent before the TLS handshake starts, so the client reads it in
          // plaintext and only then begins negotiating.
          sendCommandReply("AUTH", Params, 234);
          establishCommandSSLSession();
          
          // A new TLS session drops any earlier login, so the client must authenticate again over
          // the secured channel.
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
            // TLS-C implies a clear data channel and TLS-P/SSL an encrypted one, until a later
            // PROT changes it; plain TLS leaves the current setting alone.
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
    
  protected void processCommandCcc(final String Params)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCcc", ("Param: " + (Params == null ? "" : Params)));

    // CCC is only allowed after login; the reply for this case carries the verb "OPTS".
    if (!FAuthenticated)
    {
      sendCommandReply("OPTS", "", 530);
      return;
    }
    
    if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 8) != 0))
    {
      // CCC takes no argument, so any parameter is a syntax error (501).
      if ((Params == null ? 0 : Params.length()) > 0)
        sendCommandReply("CCC", "", 501);
      else if (!FControlChannelEncrypted)
        sendCommandReply("CCC", Params, 533);
      else
      {
        sendCommandReply("CCC", Params, 200);
        // The 200 reply goes out while the session is still encrypted, and only then is TLS
        // dropped from the control channel.
        clearCommandSSLSession();
      }
    }
    else
    {
      sendCommandReply("AUTH", Params, 534);
    }
  }
  
  protected void processCommandPbsz(final String Params)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPbsz", ("Param: " + (Params == null ? "" : Params)));

    if ((FSecurityOptions & 4) != 0)
    {
      if ((Params == null ? 0 : Params.length()) != 0)
      {
        // Only a buffer size of "0" is accepted; any other value, including other numbers, gets a
        // 501.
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
  
  protected void processCommandProt(final String Params)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandProt", ("Param: " + (Params == null ? "" : Params)));

    if ((FSecurityOptions & 2) != 0)
    {
      if ((Params == null ? 0 : Params.length()) != 0)
      {
        // Params is compared as is, not upper-cased, so lowercase "c" or "p" falls through to 504.
        if (SBStrUtils.compareStr(Params, "C") == 0)
        {
          // Each protection level is gated by its own option bit: 16 allows clear, 32 allows
          // private.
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

  protected void processCommandHelp(final String Param)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHelp", ("Param: " + (Param == null ? "" : Param)));

    String HelpMessage = "";
    if ((Param == null ? 0 : Param.length()) > 0)
      HelpMessage = FMessageTable.getMessage(214, "HELP " + SBStrUtils.upperCase(Param));
    // A topic with no entry of its own, or an empty topic, falls back to the general HELP text.
    if ((HelpMessage == null ? 0 : HelpMessage.length()) == 0)
      HelpMessage = FMessageTable.getMessage(214, "HELP");

    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHelp", ("HelpMessage: " + (HelpMessage == null ? "" : HelpMessage)));

    String RespStr = "";
    RespStr = SBStrUtils.intToStr(214) + "-" + (HelpMessage == null ? "" : HelpMessage);
    int Index = SBStrUtils.stringIndexOf(RespStr, "%code%");
    // SBStrUtils positions appear to be 1-based here, so an index of 1 or more is taken to mean
    // the placeholder was found.
    if (Index >= 1)
    {
      RespStr = SBStrUtils.stringReplace(RespStr, "%code%", SBStrUtils.intToStr(214));
    }
    
    // The text starts with "214-", the multi-line reply form, so the final true presumably tells
    // sendReply to finish the multi-line reply.
    sendReply(214, RespStr, "HELP", true);
  }

}
