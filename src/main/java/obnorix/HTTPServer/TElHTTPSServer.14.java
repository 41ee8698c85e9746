package obnorix.HTTPServer;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {

    protected TElHTTPSession FCurrentSession;

    public static final boolean processOAuth2TokenRequest(
            OAuth2RequestContext context, TElStringList parameters) {
        boolean result;
        boolean needRedirect;
        TElHTTPOAuth2ApplicationInfo appInfo;
        String RespUri;
        String ClientID = parameters.value("client_id");
        String RespState = SBEncoding.urlDecode(
                parameters.value("redirect_uri"), false);
        String RespScope = SBEncoding.urlDecode(
                parameters.value("scope"), false);
        String UState = parameters.value("state");

        needRedirect = (RespState == null ? 0 : RespState.length()) > 0;

        if ((SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "ClientID: ", ClientID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest",
                    msg[0]);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "RedirectURI: ", RespState);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest",
                    msg[0]);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Scope: ", RespScope);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest",
                    msg[0]);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "State: ", UState);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest",
                    msg[0]);
        }

        appInfo = context.server.FApplicationInfoStorage.find(ClientID);

        if (appInfo != null) {
            if (!needRedirect) {
                RespState = appInfo.getRedirectURI();
                needRedirect = true;
            }

            if (SBStrUtils.stringEquals(ClientID, SBStrUtils.EmptyString)) {
                RespUri = RespState;
                result = context.server.sendErrorViaRedirection(RespUri,
                        "invalid_request", UState,
                        TSBOAUTH2ErrorReportType.oerFragment);
            } else {
                if (!SBStrUtils.stringEquals(RespScope, SBStrUtils.EmptyString) && appInfo.getScopes().getCount() > 0 &&
                        appInfo.getScopes().indexOfName(RespScope) < 0) {
                    RespUri = RespState;
                    result = context.server.sendErrorViaRedirection(RespUri,
                            "invalid_scope", UState,
                            TSBOAUTH2ErrorReportType.oerFragment);
                } else {
                    String DisplayedScope = appInfo.getScopes().value(RespScope);
                    if ((DisplayedScope == null ? 0 : DisplayedScope.length()) == 0) {
                        DisplayedScope = RespScope;
                    }

                    context.server.FCurrentSession.setAuthCode(SBRandom.sbRndString(
                            context.server.FTokenLength));
                    context.server.FCurrentSession.setAccessToken(SBRandom.sbRndString(
                            context.server.FTokenLength));
                    context.server.FCurrentSession.setRefreshToken(SBRandom.sbRndString(
                            context.server.FTokenLength));
                    context.server.FCurrentSession.setConfirmPostfix(
                            SBRandom.sbRndString(32));
                    context.server.FCurrentSession.setState(UState);
                    context.server.FCurrentSession.setGrantType(
                            TSBOAuth2GrantType.oauthImplicit);
                    if (needRedirect) {
                        context.server.FCurrentSession.setRedirectURL(RespState);
                    }

                    byte[] Data = context.server.prepareConfirmationPage(
                            appInfo.getName(), DisplayedScope);
                    result = context.server.sendPageWithStatusCode(
                            200, Data);

                    { byte[][] t = { Data }; SBUtils.releaseArray(t); Data = t[0]; }
                    { String[] t = { ClientID }; SBUtils.releaseString(t); ClientID = t[0]; }
                    { String[] t = { RespState }; SBUtils.releaseString(t); RespState = t[0]; }
                    { String[] t = { RespScope }; SBUtils.releaseString(t); RespScope = t[0]; }
                    { String[] t = { DisplayedScope }; SBUtils.releaseString(t); DisplayedScope = t[0]; }
                    { String[] t = { UState }; SBUtils.releaseString(t); UState = t[0]; }

                    if ((SBDumper.Dumper != null) &&
                            (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        String[] msg = new String[1];
                        msg[0] = "";
                        system.fpc_unicodestr_concat(msg, "Result: ", SBUtils.sbBoolToStr(result));
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                                "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest",
                                msg[0]);
                    }
                }
            }
        } else {
            RespUri = RespState;
            result = context.server.sendErrorViaRedirection(RespUri,
                    "unauthorized_client", UState,
                    TSBOAUTH2ErrorReportType.oerFragment);
        }

        return result;
    }

    /**
     Entry point for OAuth2 related requests. Responsible for both request processing logic as well as for the related UI support.
     */
    protected final boolean processOAuth2Request() {
        TElStringList parameters;
        OAuth2RequestContext context = new OAuth2RequestContext();
        context.server = this;

        if (context.server.FCurrentSession == null) {
            throw new EElHTTPSServerError(
                    "No session exists for current user to initialize OAuth2");
        }

        String DRType = "";
        if ((SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Request Params URL: ",
                    context.server.FCurrentRequestParams.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2Request",
                    msg[0]);
        }

        boolean result;
        // only the dispatched requests get their result dumped
        boolean dumpResult;
        parameters = new TElStringList();
        try {
            String requestParams = TElHTTPUtils.extractURLParams(context.server.FCurrentRequestParams.getURL());
            TElHTTPUtils.parseHTTPParameters(requestParams, parameters);
            { String[] t = { requestParams }; SBUtils.releaseString(t); requestParams = t[0]; }

            if (parameters.getCount() != 0) {
                DRType = parameters.value("response_type");
                String RespUri = SBEncoding.urlDecode(
                        parameters.value("redirect_uri"), false);
                String UState = parameters.value("state");

                if (!SBStrUtils.stringEquals(DRType, "code")) {
                    if (!SBStrUtils.stringEquals(DRType, "token")) {
                        if ((RespUri == null ? 0 : RespUri.length()) <= 0) {
                            result = true;
                        } else {
                            result = context.server.sendErrorViaRedirection(RespUri,
                                    "unsupported_response_type", UState,
                                    TSBOAUTH2ErrorReportType.oerParam);
                        }
                    } else {
                        result = processOAuth2TokenRequest(context, parameters);
                    }
                } else {
                    result = processOAuth2CodeRequest(context, parameters);
                }

                { String[] t = { RespUri }; SBUtils.releaseString(t); RespUri = t[0]; }
                { String[] t = { UState }; SBUtils.releaseString(t); UState = t[0]; }
                dumpResult = true;
            } else {
                result = context.server.sendStatusCode(400);
                DRType = "";
                dumpResult = false;
            }
        } finally {
            { Object[] t = { parameters }; SBUtils.freeAndNil((Object[])t); parameters = (TElStringList)t[0];};
            { String[] t = { DRType }; SBUtils.releaseString(t); DRType = t[0]; }
        }

        if (dumpResult && (SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Result: ", SBUtils.sbBoolToStr(result));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2Request",
                    msg[0]);
        }

        return result;
    }

    /**
     Prepares confirmation page on OAuth2 implicit authorization flow.
     */
    protected final byte[] prepareConfirmationPage(String appName, String scope) {
        String ConfirmPageTemplate;

        if ((SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "AppName: ", appName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage",
                    msg[0]);
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Scope: ", scope);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage",
                    msg[0]);
        }

        ConfirmPageTemplate = FConfirmPageTemplate;
        ConfirmPageTemplate = SBStrUtils.stringReplace(ConfirmPageTemplate, "%APPNAME%", appName);
        ConfirmPageTemplate = SBStrUtils.stringReplace(ConfirmPageTemplate, "%SCOPE%", scope);
        String[] url = new String[1];
        url[0] = "";
        system.fpc_unicodestr_concat(url, FAuthDenyURL, FCurrentSession.getConfirmPostfix());
        ConfirmPageTemplate = SBStrUtils.stringReplace(ConfirmPageTemplate, "%DENY_URL%",
                url[0]);
        url[0] = "";
        system.fpc_unicodestr_concat(url, FAuthAllowURL, FCurrentSession.getConfirmPostfix());
        ConfirmPageTemplate = SBStrUtils.stringReplace(ConfirmPageTemplate, "%ALLOW_URL%",
                url[0]);

        byte[] confirmationPage = SBStrUtils.strToUTF8(ConfirmPageTemplate);
        { String[] t = { ConfirmPageTemplate }; SBUtils.releaseString(t); ConfirmPageTemplate = t[0]; }

        if ((SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage",
                    "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "PrepareConfirmationPage",
                    confirmationPage, 0, confirmationPage != null ? confirmationPage.length : 0);
        }

        return confirmationPage;
    }

    public static final String getResponseCookies(ResponseHeaderContext context) {
        String result;
        int first;
        int last;
        int i;

        result = "";

        if ((context.server.FCurrentResponseParams.getCookies().getCount() <= 0 ?
                0 : 1) != 0) {
            first = 0;
            last = context.server.FCurrentResponseParams.getCookies().getCount() - 1;
            if (first <= last) {
                i = first - 1;
                do {
                    i++;
                    // secure cookies are only sent over SSL connections
                    if (context.server.getSSLMode() ||
                            SBStrUtils.stringIndexOf(SBStrUtils.lowerCase(context.server.FCurrentResponseParams.getCookies().getString(i)),
                                    "secure") < 1) {
                        String[] acc = new String[1];
                        if (i > 0) {
                            acc[0] = result;
                            system.fpc_unicodestr_concat(acc, result, "\r\n");
                            result = acc[0];
                        }
                        acc[0] = result;
                        String[] parts = new String[3];
                        parts[0] = result;
                        parts[1] = "Set-Cookie: ";
                        parts[2] = context.server.FCurrentResponseParams.getCookies().getString(i);
                        system.fpc_unicodestr_concat_multi(acc, parts);
                        result = acc[0];
                    }
                } while (last != i);
            }
        }

        if ((SBDumper.Dumper != null) &&
                (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            msg[0] = "";
            system.fpc_unicodestr_concat(msg, "Result: ", result);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, context.server.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "GetResponseCookies",
                    msg[0]);
        }

        return result;
    }

    protected String FAuthAllowURL;
    protected String FAuthDenyURL;
    protected String FConfirmPageTemplate;
}
