package obnorix.HTTPServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {

    protected final boolean sendRedirectTo(String URL, TSBOAUTH2ErrorReportType ErrorType) {
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] message = { "" };
                system.fpc_unicodestr_concat(message, "URL: ", URL);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", message[0]);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "ErrorType: ", SBStrUtils.intToStr(ErrorType.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", message[0]);
            }
            boolean result = sendPageWithStatusCode(302, SBUtils.emptyArray(), URL, SBStrUtils.EmptyString, SBStrUtils.EmptyString, SBStrUtils.EmptyString, ErrorType);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] message = { "" };
                system.fpc_unicodestr_concat(message, "Result: ", SBUtils.sbBoolToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", message[0]);
            }
            return result;
        }
    }



    protected final boolean sendErrorViaRedirection(String RedirectURI, String ErrorCode, String State, TSBOAUTH2ErrorReportType ErrorType) {
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] message = { "" };
                system.fpc_unicodestr_concat(message, "URL: ", RedirectURI);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", message[0]);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "Error: ", ErrorCode);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", message[0]);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "State: ", State);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", message[0]);
                message[0] = "";
                system.fpc_unicodestr_concat(message, "ErrorType: ", SBStrUtils.intToStr(ErrorType.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", message[0]);
            }
            boolean result = sendPageWithStatusCode(302, SBUtils.emptyArray(), RedirectURI, SBStrUtils.EmptyString, ErrorCode, State, ErrorType);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] message = { "" };
                system.fpc_unicodestr_concat(message, "Result: ", SBUtils.sbBoolToStr(result));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", message[0]);
            }
            return result;
        }
    }
    public static final boolean checkBasicAuthForOAuth2(NestedVars __Self, final String[] ClientID) {
        boolean result = false;
        ClientID[0] = null;
        if (!SBStrUtils.stringIsEmpty(__Self.server.FCurrentRequestParams.getAuthorization()))
        {
            if (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(__Self.server.FCurrentRequestParams.getAuthorization()), "BASIC"))
            {
                String authstr = SBStrUtils.stringSubstring(__Self.server.FCurrentRequestParams.getAuthorization(), 7);
                String credstr = SBEncoding.base64DecodeString(authstr);
                String[] clientsecret = new String[1];
                SBStrUtils.stringSplitPV(credstr, ClientID, clientsecret, (char) 58);

                TElHTTPOAuth2ApplicationInfo appinfo = __Self.server.FApplicationInfoStorage.find(ClientID[0]);
                if (appinfo == null || !SBStrUtils.stringEquals(clientsecret[0], appinfo.getClientSecret())) /* Checking client credentials */
                {
                    result = false;
                }
                else
                {
                    result = true;
                }
                // Release the parsed credential strings
                SBUtils.releaseString(new String[] { authstr });
                SBUtils.releaseString(new String[] { credstr });
                SBUtils.releaseString(ClientID);
                SBUtils.releaseString(clientsecret);
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    String[] message = { "" };
                    system.fpc_unicodestr_concat(message, "ClientID: ", ClientID[0]);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, __Self.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuthForOAuth2", message[0]);
                    message[0] = "";
                    system.fpc_unicodestr_concat(message, "Result: ", SBUtils.sbBoolToStr(result));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, __Self.server.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuthForOAuth2", message[0]);
                }
            }
        }
        else
        {
            result = true;
        }
        return result;
    }
}
