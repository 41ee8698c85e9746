package obnorix.FTPSServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSLServer.TElSSLServer;

public class TElFTPSServer extends TSBBaseObject
{
  
  protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
  
  protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
  
  protected String FLastTransferCommand;
  
  protected boolean FControlChannelEncrypted;
  
  protected byte[] FReplySpool = new byte[0];
  
  protected byte[] FReplySSLSpool;
  
  protected boolean FReplySent;
  
  protected String FLastCommand;
  
  protected TElSSLServer FCmdSSLServer;
  
  protected TElFTPSServerMessageTable FMessageTable;
  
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
    // At most one reply is sent until FReplySent is cleared again. Later calls for the same
    // command do nothing.
    if (!FReplySent)
      {
        // The handler may rewrite both the code and the text. Its changes pass through the boxed
        // copies and are read back before formatting, so the rewritten values are the ones that
        // get sent.
        if (FOnBeforeSendReply.method.code != null)
          {
            tmpReplyCode = TSBInteger.assign(replyCode);
            tmpReply2 = TSBString.assign(tmpReply);
            FOnBeforeSendReply.invoke(this,tmpReplyCode,tmpReply2,command);
            replyCode = TSBInteger.assign(tmpReplyCode);
            tmpReply = TSBString.assign(tmpReply2);
          }
        // While a transfer is running, the command that started it is not reported a second time.
        // Every other reply is still reported.
        if (FOnCommandProcessed.method.code != null && !(getTransferInProgress() && SBStrUtils.compareStr(command, FLastTransferCommand) == 0))
          FOnCommandProcessed.invoke(this,command,replyCode);
        if (!raw)
          {
            // Prefix every line with the reply code; '-' marks continuation lines, ' ' the last one
            String source = tmpReply;
            int len = source == null ? 0 : source.length();
            tmpReply = "";
            ix = 0;
            for (lcv = 0; lcv < len; lcv++)
              if (source.charAt(lcv) == 10 || (lcv + 1) == len)
                {
                  sp = lcv;
                  // Trailing whitespace, including the '\n' itself and any '\r', is dropped from
                  // each line. The guard sp >= ix stops a blank line from backing into the
                  // previous one.
                  while (sp >= ix && SBFTPSCommon.isWhitespace((byte)(source.charAt(sp) & 0xff)))
                    sp--;
                  // stringSubstring is 1-based here, hence ix + 1. A line that is entirely
                  // whitespace gives a count of zero, which leaves only the code and separator.
                  cmdCode = SBStrUtils.stringSubstring(source, (ix + 1), (sp - ix + 1));
                  // Each line becomes "<code>-<text>\r\n", and the final one "<code> <text>\r\n".
                  // For code 220 and "Hi\nReady" the result is "220-Hi\r\n220 Ready\r\n". The last
                  // line ends the loop even when it has no trailing newline.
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
        // On a plain control channel the bytes are only queued in FReplySpool and appended after
        // anything already spooled. Nothing is written from here.
        if (!FControlChannelEncrypted)
          {
            FReplySpool = (byte[])system.fpc_setlength_dynarr_generic(FReplySpool, new byte[(FReplySpool != null ? FReplySpool.length : 0) + (arrBytes != null ? arrBytes.length : 0)], false, true);
            SBBufferUtils.sbMove((byte[])arrBytes, 0, (byte[])FReplySpool, (0 + (FReplySpool != null ? FReplySpool.length : 0) - (arrBytes != null ? arrBytes.length : 0)), (0 + (arrBytes != null ? arrBytes.length : 0) - (0)));
          }
        else
          {
            // Once encryption is on but the TLS session is not yet active, replies wait in
            // FReplySSLSpool so that they are not lost or sent in clear.
            if (!FCmdSSLServer.getActive())
              {
                FReplySSLSpool = (byte[])system.fpc_setlength_dynarr_generic(FReplySSLSpool, new byte[(FReplySSLSpool != null ? FReplySSLSpool.length : 0) + (arrBytes != null ? arrBytes.length : 0)], false, true);
                SBBufferUtils.sbMove((byte[])arrBytes, 0, (byte[])FReplySSLSpool, (0 + (FReplySSLSpool != null ? FReplySSLSpool.length : 0) - (arrBytes != null ? arrBytes.length : 0)), (0 + (arrBytes != null ? arrBytes.length : 0) - (0)));
              }
            else
              {
                FCmdSSLServer.sendData(arrBytes);
              }
          }
        FReplySent = true;
      }
  }
  
  public final void sendCustomReply(int replyCode, String reply)
  {
    // This clears the one-reply guard so a custom reply can follow a reply that was already sent.
    // The custom reply is tied to FLastCommand.
    if (FReplySent)
      FReplySent = false;
    sendReply(replyCode, reply, FLastCommand, false);
  }
  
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
    // stringIndexOf is 1-based, so a result of 1 or more means the placeholder is present. The
    // %cmd% substitution runs before %param%.
    if (SBStrUtils.stringIndexOf(replyMsg, "%cmd%") >= 1)
      replyMsg = SBStrUtils.stringReplace(replyMsg, "%cmd%", command);
    if (SBStrUtils.stringIndexOf(replyMsg, "%param%") >= 1)
      replyMsg = SBStrUtils.stringReplace(replyMsg, "%param%", parameters);
    // The looked-up message is always reformatted into multiline reply form.
    sendReply(reply, replyMsg, command, false);
  }
  
}
