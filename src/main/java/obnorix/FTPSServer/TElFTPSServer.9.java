package obnorix.FTPSServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElFTPSServer extends TSBBaseObject
{
  protected boolean FAuthenticated;

  protected boolean FReplySent;

  protected long FTransferSize;

  protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();

  protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();

  protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();

  protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();

  protected String FLastCommand;

  protected boolean FASCIIMode;

  protected boolean FUploadInProgress;

  protected TElFTPSServerFileInfo FTemporaryFileInfo;

  protected TElFTPSServerMessageTable FMessageTable;

  protected long FAllocateSize;

  /**
   * Handles APPE. It requires authentication and no running transfer, asks the append handler for
   * permission, and then opens the data connection. The actual data transfer happens later,
   * outside this method.
   */
  protected void processCommandAppe(TSBString Param)
  {
    TSBBoolean Success = new TSBBoolean();
    TSBInteger ErrorCode = new TSBInteger();
    if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe", TSBString.assign(TSBString.plus("Param: ", Param)));
    }
    // Every command handler checks FAuthenticated first and answers 530 with an empty parameter,
    // so nothing about the request is echoed before login.
    if (!FAuthenticated)
    {
      sendCommandReply("APPE", "", 530);
    }
    else
    {
      // Only one transfer may run at a time. A second APPE while data is moving is refused with
      // 550 and the handler is not invoked.
      if (!getTransferInProgress())
      {
        TSBBoolean.assign(false).fpcDeepCopy(Success);
        // This preset is the failure default, not a success value. It must stay nonzero, or APPE
        // would open a data connection even when no handler exists.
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
        // ErrorCode is preset to a nonzero value before the handler runs, so with no append
        // handler assigned the command is refused through vfsCodeToFTPCode. Only a handler that
        // sets ErrorCode to 0 lets the transfer start.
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
          // If the data connection could not be obtained, the transfer is aborted here instead of
          // being prepared. No upload flag is set on this path.
          if (!TSBBoolean.assign(Success))
          {
            abortTransfer();
          }
          else
          {
            // FReplySent is cleared before the transfer is prepared, so the final reply for this
            // upload can still be sent when the data channel finishes.
            FReplySent = false;
            prepareTransfer();
            // A size announced earlier replaces the transfer size only when positive. A zero or
            // negative FAllocateSize leaves whatever prepareTransfer set.
            if (FAllocateSize > 0)
            {
              FTransferSize = FAllocateSize;
            }
            // The upload flag is raised last, after preparation and size setup. Code that checks
            // it then sees a fully set up transfer.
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
   * Handles ABOR. This is the only command here that answers with two replies, and it does so only
   * when a transfer was actually running.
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
      // ABOR takes no argument. Null and empty both count as length 0, and any text after the
      // command yields 500.
      if (((( (Param == null) ? (0) : (Param.length()) )) <= (0)))
      {
        // With nothing running, ABOR still succeeds with a plain 226, so a client may send it at
        // any time.
        if (!getTransferInProgress())
        {
          sendCommandReply("ABOR", Param, 226);
        }
        else
        {
          // The order matters. The transfer is aborted and the data channel closed first, then 426
          // reports the broken transfer. FReplySent is cleared between the two replies so the
          // closing 226 is not suppressed as a second reply.
          abortTransfer();
          dataConnectionClosed(true);
          sendCommandReply("ABOR", Param, 426);
          FReplySent = false;
          sendCommandReply("ABOR", Param, 226);
        }
      }
      else
      {
        sendCommandReply("ABOR", Param, 500);
      }
    }
  }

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
      // CDUP must not carry an argument. A non-empty parameter is rejected with 501 before any
      // handler runs.
      if (((( (Param == null) ? (0) : (Param.length()) )) <= (0)))
      {
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        // CDUP is passed to the change-directory handler as a change to "..". The handler sees the
        // same request shape as a CWD, and resolving the parent is left to it.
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
      // SIZE and MDTM need a file name. An empty parameter is answered with 501 before any lookup.
      if (((( (Param == null) ? (0) : (Param.length()) )) != (0)))
      {
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        // In ASCII mode no size is looked up. The attribute mask is set to 0, so the check below
        // always answers 550. A byte count there would not match what an ASCII transfer sends.
        if (!FASCIIMode)
        {
          // The mask is set before doFileInfoNeeded so the provider knows which attribute to fill.
          // The shared FTemporaryFileInfo is reused across commands, so it must be reset each
          // time.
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
          // A zero ErrorCode alone is not enough. The provider must also have marked attribute 1
          // as included, otherwise the size value is not trusted and 550 is sent.
          if (!FTemporaryFileInfo.attributeIncluded(1))
          {
            sendCommandReply("SIZE", Param, 550);
          }
          else
          {
            // The reply text is the bare decimal size, for example "213 1048576" for a 1 MiB file.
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
        // The mask asks only for attribute 8, the one checked below before the date is formatted.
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
          // As with SIZE, success also requires that the attribute was actually filled. A handler
          // returning 0 without a date yields 550.
          if (!FTemporaryFileInfo.attributeIncluded(8))
          {
            sendCommandReply("MDTM", Param, 550);
          }
          else
          {
            // The modification date is formatted by SBFTPSCommon.dateTimeToFTPTimeVal for the 213
            // reply.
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
        // DirPath is a separate holder passed to the handler, which receives it by reference. The
        // 257 text then uses the path as the handler left it, while error replies echo the
        // original Param.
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
          // The 257 text comes from the message table, keyed by the last command, so it can be
          // customised per command.
          Msg = FMessageTable.getMessage(257, FLastCommand);
          if (((SBDumper.Dumper) != (null)) && ((SBDumper.Dumper.getLevel().fpcOrdinal()) != (0)))
          {
            String[] Text = new String[1];
            system.fpc_initialize_array_unicodestring(Text, 0);
            Text[0] = "";
            system.fpc_unicodestr_concat(Text, "Msg: ", Msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
          }
          // "%dir%" is substituted only when present. A message without the placeholder is sent
          // unchanged, and the directory name is then omitted. For example, "\"%dir%\" created"
          // with DirPath "docs" becomes "\"docs\" created".
          sendReply(257, (((SBStrUtils.stringIndexOf(Msg, (String) "%dir%")) >= (1)) ? (SBStrUtils.stringReplace(Msg, (String) "%dir%", TSBString.assign(DirPath))) : (Msg)), FLastCommand, false);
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
      // RMD and MKD need a non-empty path. Null or empty gets 501 and no handler call.
      if (((( (Param == null) ? (0) : (Param.length()) )) != (0)))
      {
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        // As with MKD, the path goes into its own holder for the handler. The replies here echo
        // the unchanged Param.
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

}
