package obnorix.HTTPServer;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {

  public static final boolean checkIfWebSocketRequest(ServerNestedVars context, TElHTTPServerRequestParams aRequestParams) {
    boolean result;
    String upgradeHeader;
    String connectionHeader;
    String host;
    upgradeHeader = TElHTTPUtils.getHeaderByName(aRequestParams.getCustomHeaders(), "Upgrade");
    connectionHeader = aRequestParams.getConnection();
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Upgrade: " + upgradeHeader);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Connection: " + connectionHeader);
    }
    if ((aRequestParams.getMethod().fpcOrdinal() == 0) && (aRequestParams.getHTTPVersion().fpcOrdinal() == 1)) {
      host = aRequestParams.getHost();
      // Upgrade and Connection are matched as upper-cased substrings, so "keep-alive, Upgrade"
      // passes. Sec-WebSocket-Key only has to be non-empty, but the version must be exactly "13".
      if ((host != null) && (host.length() > 0) && (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(upgradeHeader), "WEBSOCKET") >= 1) && (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(connectionHeader), "UPGRADE") >= 1) && (!SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(aRequestParams.getCustomHeaders(), "Sec-WebSocket-Key"), "")) && (SBStrUtils.stringEquals(TElHTTPUtils.getHeaderByName(aRequestParams.getCustomHeaders(), "Sec-WebSocket-Version"), "13"))) {
        result = true;
      }
      else {
        result = false;
      }
    } else {
      result = false;
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckIfWebSocketRequest", "Result: " + SBUtils.sbBoolToStr(result));
    return result;
  }

  public static final boolean extractAccessToken(ServerNestedVars context, TElHTTPServerRequestParams aRequestParams, String[] aToken) {
    boolean result;
    String authorization;
    String[] vals;
    String[] authRef;
    result = false;
    // The token stays null unless the method returns true.
    aToken[0] = null;
    authorization = context.server.FCurrentRequestParams.getAuthorization();
    vals = SBStrUtils.stringSplit(authorization, ' ');
    // Accept only exactly two space-separated parts whose first part equals FTokenType, so "Bearer
    // a b" or a bare token is rejected.
    if ((vals != null) && (vals.length == 2) && (SBStrUtils.stringEquals(vals[0], context.server.FTokenType))) {
      aToken[0] = vals[1];
      authRef = new String[] { authorization };
      SBUtils.releaseString(authRef);
      authorization = authRef[0];
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ExtractAccessToken", "Token: <hidden>");
      result = true;
    }
    return result;
  }

  // Splits the raw header block at each separator and stores the pieces as custom headers.
  public static final void splitHeaders(ServerNestedVars context, byte[] aData, byte[] aSeparator) {
    int srcLen;
    int sepLen;
    int offset;
    int newOffset;
    String str;
    String[] vals;

    // Clear first so headers from an earlier request never carry over.
    context.server.FCurrentRequestParams.getCustomHeaders().clear();
    srcLen = (aData != null) ? aData.length : 0;
    sepLen = (aSeparator != null) ? aSeparator.length : 0;
    offset = 0;
    while (true)
    {
      // Search from the current offset so each piece starts right after the previous separator.
      newOffset = (int) SBStrUtils.sbPos(aSeparator, aData, offset);
      if (newOffset != -1) {
        str = SBUtils.stringOfBytes(SBStrUtils.sbCopy(aData, offset, (int) (newOffset - offset)));
        // Step past the separator. With CRLF, "A: 1\r\nB: 2" gives "A: 1" and then a search from
        // offset 6.
        newOffset += sepLen;
      }
      else {
        // No separator remains, so the rest of the data becomes the last entry. A trailing
        // separator therefore adds an empty string, and empty data adds one empty entry.
        str = SBUtils.stringOfBytes(SBStrUtils.sbCopy(aData, offset, (int) (srcLen - offset)));
      }
      context.server.FCurrentRequestParams.getCustomHeaders().add(str);
      if (newOffset != -1) {
        offset = newOffset;
        continue;
      }
      else {
        break;
      }
    }
    vals = new String[] { str };
    SBUtils.releaseString(vals);
    str = vals[0];
  }
}
