package obnorix.FTPSServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * FTP(S) server command handlers for EPRT, PASV, EPSV and SITE. Each checks authentication first
 * and answers 530 before doing anything else.
 */
public class TElFTPSServer extends TSBBaseObject
{
  protected boolean FAuthenticated;
  protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
  protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();
  protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();
  protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
  protected boolean FPassiveMode = false;
  /**
   * Set by "EPSV ALL" and never cleared in this class. Once set, PASV is answered with 421 and
   * EPRT with 550.
   */
  protected boolean FExtPassiveOnly = false;
  protected TElFTPSServerMessageTable FMessageTable;

  /**
   * Handles EPRT. The parameter must split on '|' into exactly three fields: address family,
   * address and port. On success it switches to active mode by clearing FPassiveMode.
   */
  protected void processCommandEPrt(String param)
  {
    TSBBoolean success = new TSBBoolean();
    int dataPort;

    // Debug tracing runs only when a dumper is installed and its level ordinal is nonzero. The
    // same guard is used for every trace block below.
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

      // Any other field count gets a 501, and so does an empty parameter.
      String[] parts = SBStrUtils.stringSplit(param, '|', true);
      if ((parts != null) && (parts.length == 3))
      {
        String[] ip = new String[1];
        ip[0] = parts[1];
        int ipLength = ip[0] == null ? 0 : ip[0].length();
        // Family "1" is checked as IPv4 and "2" as IPv6. Any other value gets a 522 listing "1,2"
        // as the supported families.
        if (system.fpc_unicodestr_compare_equal(parts[0], "1") != 0)
        {
          if (system.fpc_unicodestr_compare_equal(parts[0], "2") != 0)
          {
            sendCommandReply("EPRT", "1,2", 522);
            return;
          }

          // IPv6 address: hex digits and colons only
          try
          {
            // The address is checked only by character class, not by structure. For example,
            // "1..2" passes the IPv4 check.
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
            // Runs on both the normal path and the early 501 return. The loop only reads ip[0], so
            // releasing it here is the last use.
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
        boolean isNumber = SBStrUtils.tryStrToInt(parts[2], portValue);
        dataPort = portValue[0];
        // The port must parse as an integer in 1..65535. Zero and values that do not parse are
        // both answered with 501.
        if (!isNumber || (dataPort < 1) || (dataPort > 65535))
        {
          sendCommandReply("EPRT", "", 501);
          return;
        }

        // The handler must set success to true to accept the port. With no handler assigned,
        // success stays false and the reply is 425.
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
   * Handles PASV, which takes no argument; any non-empty parameter gets a 501. The handler
   * supplies a dotted IPv4 address and a port, and they are sent back in the classic six-number
   * form.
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

    if ((param == null ? 0 : param.length()) > 0)
    {
      sendCommandReply("PASV", "", 501);
      return;
    }

    // Continue only if the time check passes; otherwise refuse
    if ((SBUtils.getTimeLen() & 0xffffffffL) == 1L || SBFTPSServer.tickCounter())
    {
      TSBBoolean.assign(false).fpcDeepCopy(success);
      // With no handler assigned, success stays false, so the command ends in 421 and the empty
      // address is never parsed.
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
            // A fifth group is rejected before anything is stored, so the write to addrBytes[l]
            // never goes past index 3.
            if (l + 1 > 4)
            {
              sendCommandReply("PASV", param, 421);
              return;
            }

            addrBytes[l] = 0;
            // Builds the number from the characters before the current position. The closing
            // character is folded in below only when it is a digit, which happens for the last
            // group.
            for (int m = k; m <= j - 1; m++)
              addrBytes[l] = addrBytes[l] * 10 + dataAddress.charAt(m - 1) - 48;

            if (c != '.')
              addrBytes[l] = addrBytes[l] * 10 + c - 48;

            k = j + 1;
            l++;
          }
        }

        // The port is split into a high byte and a low byte. For example, port 50000 gives 195
        // (50000 >> 8) and 80 (50000 & 255), because 195 * 256 + 80 = 50000.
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
        // stringIndexOf returns a position of 1 or more when the placeholder is found. If the 227
        // message has no %address% placeholder, it is sent unchanged.
        sendReply(227, SBStrUtils.stringIndexOf(msg, "%address%") >= 1 ? SBStrUtils.stringReplace(msg, "%address%", dataAddressString[0]) : msg, "PASV", false);
        // Passive mode is marked only after the 227 reply has been sent. Any earlier return leaves
        // the mode as it was.
        FPassiveMode = true;
      }
      else
        sendCommandReply("PASV", param, 421);
    }
    else
      sendCommandReply("PASV", "", 421);
  }

  /**
   * Handles EPSV. "ALL" (case-insensitive) locks the session into extended passive mode. An empty
   * parameter, "1" or "2" requests a data port, and anything else gets a 501.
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
      // The reply is 200 and no port is opened for "ALL".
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
      // The handler receives the raw parameter and must set dataPort and success. With no handler
      // assigned, the failure branch below runs.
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
        // Builds the 229 text as "|||port|", for example "|||50000|". The address fields are left
        // empty.
        String[] _s_21 = new String[1];
        _s_21[0] = "";
        String[] _parts_21 = new String[3];
        _parts_21[0] = "|||";
        _parts_21[1] = SBStrUtils.intToStr(TSBInteger.assign(dataPort));
        _parts_21[2] = "|";
        system.fpc_unicodestr_concat_multi(_s_21, _parts_21);
        sendCommandReply("EPSV", _s_21[0], 229);
      }
      FPassiveMode = true;
    }
    else
    {
      // On failure with "1", the reply is a 522 offering "2". With "2", it is a 522 offering "1".
      // With no parameter, the reply is a 550.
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
   * Handles SITE by passing the whole parameter to the handler. The handler may change the reply
   * code and may supply its own response text.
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

    // If no handler is assigned, or the handler leaves the code unchanged, the reply is 502.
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
    // An empty response uses the standard reply for the resulting code. Otherwise the handler's
    // text is sent as a custom reply with that code.
    if ((response.value != null ? response.value.length() : 0) <= 0)
      sendCommandReply("SITE", param, TSBInteger.assign(errorCode));
    else
      sendCustomReply(TSBInteger.assign(errorCode), TSBString.assign(response));
  }

}
