package obnorix.HTTPServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    protected TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();
    protected TElHTTPCustomSessionManager FSessionManager;
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected byte[] FCollectedData;
    protected boolean FCollectReceivedData;
    protected TSBDataEvent FOnData = new TSBDataEvent();
    protected String FAuthFormLoginFieldName;
    protected String FAuthFormPasswordFieldName;
    protected String FCSRFFieldName;
    protected boolean FUseCSRFAttacksProtection;
    protected String FCurrentCookie;
    protected boolean FFireOnBodyEvent;
    protected int FTokenLength;
    protected int FMaxLoginAttempts;
    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;

    protected TElHTTPSession FCurrentSession;

    protected final void doRequestBodyReceived(final TElHTTPServerRequestParams Params) {
        RequestBodyVars vars = new RequestBodyVars();
        TSBString Password = new TSBString();
        TSBBoolean Valid = new TSBBoolean();
        TSBBoolean Accepted = new TSBBoolean();
        vars.self = this;
        if (FSessionManager != null && FCollectReceivedData) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestBodyReceived", "CollectedData: " + SBUtils.stringOfBytes(FCollectedData));
            }
            String s = SBUtils.stringOfBytes(FCollectedData);
            byte[][] collectedData = {FCollectedData};
            SBUtils.releaseArray(collectedData);
            FCollectedData = collectedData[0];
            FCollectReceivedData = false;
            try {
                TElStringList formFields = new TElStringList();
                try {
                    TElHTTPUtils.parseHTTPParameters(s, formFields);
                    SBUtils.releaseString(new String[] {s});
                    // A grant_type parameter marks a request to the OAuth2 token endpoint.
                    String grantType = formFields.value("grant_type");
                    if (!SBStrUtils.stringIsEmpty(grantType)) {
                        if (SBStrUtils.stringEquals(grantType, "password")) {
                            /*
                             * Resource owner password credentials:
                             * grant_type=password&username={username}&password={password}&scope={scope}
                             * with the client given in an Authorization: Basic header.
                             */
                            String lUsername = formFields.value("username");
                            TSBString.assign(SBEncoding.urlDecode(formFields.value("password"), false)).fpcDeepCopy(Password);
                            String lScope = SBEncoding.urlDecode(formFields.value("scope"), false);
                            String[] lClientID = new String[1];
                            system.fpc_initialize_array_unicodestring(lClientID, 0);
                            if (checkBasicAuthForOAuth2(vars, lClientID)) {
                                TSBBoolean.assign(true).fpcDeepCopy(Accepted);
                                doOAuth2PasswordGrantTypeRequested(lUsername, lScope, Accepted);
                                if (TSBBoolean.not(Accepted)) {
                                    sendJsonError();
                                } else {
                                    TSBBoolean.assign(false).fpcDeepCopy(Valid);
                                    FCurrentRequestParams.setUsername(lUsername);
                                    TSBString lUsernameStr = new TSBString();
                                    TSBString.assign(lUsername).fpcDeepCopy(lUsernameStr);
                                    doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, lUsernameStr, Password, Valid);
                                    if (!TSBBoolean.assign(Valid)) {
                                        sendJsonError();
                                    } else {
                                        TElHTTPSession Session = new TElHTTPSession();
                                        Session.generate(FSessionTTL);
                                        Session.setAccessToken(SBRandom.sbRndString(FTokenLength));
                                        Session.setRefreshToken(SBRandom.sbRndString(FTokenLength));
                                        Session.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                        Session.setAuthenticated(true);
                                        String[] lCookie = new String[1];
                                        system.fpc_initialize_array_unicodestring(lCookie, 0);
                                        lCookie[0] = "";
                                        String[] stra = new String[4];
                                        system.fpc_initialize_array_unicodestring(stra, 0);
                                        stra[0] = FSessionCookieName;
                                        stra[1] = "=";
                                        stra[2] = Session.getSessionID();
                                        stra[3] = "; Path=/";
                                        system.fpc_unicodestr_concat_multi(lCookie, stra);
                                        if (FSessionTTL > 0) {
                                            String[] lExpStr = new String[1];
                                            system.fpc_initialize_array_unicodestring(lExpStr, 0);
                                            lExpStr[0] = TElHTTPUtils.dateTimeToHTTPTime(Session.getExpires());
                                            String[] stra1 = new String[3];
                                            system.fpc_initialize_array_unicodestring(stra1, 0);
                                            stra1[0] = lCookie[0];
                                            stra1[1] = "; Expires=";
                                            stra1[2] = lExpStr[0];
                                            system.fpc_unicodestr_concat_multi(lCookie, stra1);
                                            SBUtils.releaseString(lExpStr);
                                        }
                                        FSessionManager.add(Session);
                                        FCurrentSession = Session;
                                        FCurrentCookie = lCookie[0];
                                        doSessionCreate(FCurrentRequestParams, FCurrentSession, lCookie[0]);
                                        sendAccessToken(Session.getAccessToken(), Session.getRefreshToken(), FTokenTTL);
                                    }
                                    SBUtils.releaseString(new String[] {lUsername});
                                    SBUtils.releaseString(new String[] {lScope});
                                    SBUtils.releaseString(Password);
                                    SBUtils.releaseString(lClientID);
                                }
                            } else {
                                sendJsonError();
                            }
                        } else {
                            if (SBStrUtils.stringEquals(grantType, "client_credentials")) {
                                /*
                                 * Client credentials, for applications only:
                                 * grant_type=client_credentials&scope={scope}
                                 * with the client given in an Authorization: Basic header.
                                 */
                                String lScope = SBEncoding.urlDecode(formFields.value("scope"), false);
                                String[] lClientID = new String[1];
                                system.fpc_initialize_array_unicodestring(lClientID, 0);
                                if (checkBasicAuthForOAuth2(vars, lClientID)) {
                                    TSBBoolean.assign(true).fpcDeepCopy(Accepted);
                                    doOAuth2ClientCredentialsGrantTypeRequested(lClientID[0], lScope, Accepted);
                                    if (TSBBoolean.not(Accepted)) {
                                        sendJsonError();
                                    } else {
                                        TElHTTPSession Session = new TElHTTPSession();
                                        Session.generate(FSessionTTL);
                                        Session.setAccessToken(SBRandom.sbRndString(FTokenLength));
                                        Session.setRefreshToken(SBRandom.sbRndString(FTokenLength));
                                        Session.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                        Session.setAuthenticated(true);
                                        String[] lCookie = new String[1];
                                        system.fpc_initialize_array_unicodestring(lCookie, 0);
                                        lCookie[0] = "";
                                        String[] stra2 = new String[4];
                                        system.fpc_initialize_array_unicodestring(stra2, 0);
                                        stra2[0] = FSessionCookieName;
                                        stra2[1] = "=";
                                        stra2[2] = Session.getSessionID();
                                        stra2[3] = "; Path=/";
                                        system.fpc_unicodestr_concat_multi(lCookie, stra2);
                                        if (FSessionTTL > 0) {
                                            String[] lExpStr = new String[1];
                                            system.fpc_initialize_array_unicodestring(lExpStr, 0);
                                            lExpStr[0] = TElHTTPUtils.dateTimeToHTTPTime(Session.getExpires());
                                            String[] stra3 = new String[3];
                                            system.fpc_initialize_array_unicodestring(stra3, 0);
                                            stra3[0] = lCookie[0];
                                            stra3[1] = "; Expires=";
                                            stra3[2] = lExpStr[0];
                                            system.fpc_unicodestr_concat_multi(lCookie, stra3);
                                            SBUtils.releaseString(lExpStr);
                                        }
                                        FSessionManager.add(Session);
                                        FCurrentSession = Session;
                                        FCurrentCookie = lCookie[0];
                                        doSessionCreate(FCurrentRequestParams, FCurrentSession, lCookie[0]);
                                        sendAccessToken(Session.getAccessToken(), Session.getRefreshToken(), FTokenTTL);
                                        SBUtils.releaseString(new String[] {lScope});
                                        SBUtils.releaseString(lClientID);
                                    }
                                } else {
                                    sendJsonError();
                                }
                            } else {
                                if (SBStrUtils.stringEquals(grantType, "authorization_code")) {
                                    // Exchange of an authorization code for the session's access token.
                                    String lAuthCode = formFields.value("code");
                                    String lRedirectURI = SBEncoding.urlDecode(formFields.value("redirect_uri"), false);
                                    String lClientID = formFields.value("client_id");
                                    String lClientSecret = formFields.value("client_secret");
                                    if (!SBStrUtils.stringEquals(lClientID, SBStrUtils.EmptyString)) {
                                        TElHTTPOAuth2ApplicationInfo info = FApplicationInfoStorage.find(lClientID);
                                        if (info == null || !SBStrUtils.stringEquals(lClientSecret, info.getClientSecret())) {
                                            // Unknown client or wrong secret.
                                            sendJsonError();
                                        } else {
                                            // Looking for the session that holds this code.
                                            TElHTTPSession lSession = FSessionManager.findByAuthCode(lAuthCode);
                                            if (lSession != null) {
                                                // A stored redirect_uri must match the passed one.
                                                if (lSession.getRedirectURL() == null || lSession.getRedirectURL().length() <= 0 || SBStrUtils.stringEquals(lRedirectURI, lSession.getRedirectURL())) {
                                                    lSession.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                                    sendAccessToken(lSession.getAccessToken(), lSession.getRefreshToken(), FTokenTTL);
                                                    SBUtils.releaseString(new String[] {grantType});
                                                    SBUtils.releaseString(new String[] {lAuthCode});
                                                    SBUtils.releaseString(new String[] {lRedirectURI});
                                                    SBUtils.releaseString(new String[] {lClientID});
                                                    SBUtils.releaseString(new String[] {lClientSecret});
                                                } else {
                                                    sendJsonError();
                                                }
                                            } else {
                                                sendJsonError();
                                            }
                                        }
                                    } else {
                                        sendJsonError();
                                    }
                                } else {
                                    if (SBStrUtils.stringEquals(grantType, "refresh_token")) {
                                        // The refresh token comes from the request parameters.
                                        String lPassage = formFields.value("refresh_token");
                                        TElHTTPSession lSession = FSessionManager.findByRefreshToken(lPassage);
                                        if (lSession != null) {
                                            // A new access and refresh token pair is issued for the session.
                                            lSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
                                            lSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
                                            lSession.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                            sendAccessToken(lSession.getAccessToken(), lSession.getRefreshToken(), FTokenTTL);
                                            SBUtils.releaseString(new String[] {lPassage});
                                        } else {
                                            sendJsonError();
                                        }
                                    } else {
                                        sendJsonError();
                                    }
                                }
                            }
                        }
                        return;
                    }
                    // Without grant_type, the body is handled as a login form submission.
                    if (FMaxLoginAttempts > 0 && FCurrentSession.getAuthAttempts() >= FMaxLoginAttempts) {
                        sendStatusCode(403);
                        return;
                    } else {
                        if (FUseCSRFAttacksProtection && !SBStrUtils.stringEquals(formFields.value(FCSRFFieldName), FCurrentSession.getCSRFValue())) {
                            sendStatusCode(400);
                            return;
                        } else {
                            String userName = formFields.value(FAuthFormLoginFieldName);
                            TSBString.assign(formFields.value(FAuthFormPasswordFieldName)).fpcDeepCopy(Password);
                            FCurrentRequestParams.setUsername(userName);
                            TSBBoolean.assign(false).fpcDeepCopy(Valid);
                            TSBString userNameStr = new TSBString();
                            TSBString.assign(userName).fpcDeepCopy(userNameStr);
                            doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, userNameStr, Password, Valid);
                            FCurrentSession.setAuthAttempts(FCurrentSession.getAuthAttempts() + 1);
                            SBUtils.releaseString(Password);
                            if (!TSBBoolean.assign(Valid)) {
                                sendAuthRequiredPage();
                                return;
                            }
                            FCurrentSession.setUsername(userName);
                            FCurrentSession.setAuthenticated(true);
                            doSessionUpdate(Params, FCurrentSession);
                            doAuthenticationSucceed(Params, FCurrentSession);
                            if (getCurrentSession().getRedirectURL() != null && getCurrentSession().getRedirectURL().length() > 0) {
                                sendRedirectTo(FCurrentSession.getRedirectURL());
                                return;
                            }
                        }
                    }
                } finally {
                    Object[] SBUtilsTempVar = {formFields};
                    SBUtils.freeAndNil(SBUtilsTempVar);
                    formFields = (TElStringList) SBUtilsTempVar[0];
                }
            } catch (java.lang.Exception E) {
                if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID())) {
                    throw E;
                }
            }
        }
        if (FFireOnBodyEvent && FOnRequestBodyReceived.method.code != null) {
            FOnRequestBodyReceived.invoke(this, Params);
        }
    }

    protected final void doData(final byte[] Buffer) {
        if (SBDumper.Dumper != null &&
                SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer", "DoData", "Buffer:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer",
                    "TElHTTPSServer", "DoData", Buffer, 0, Buffer != null ? Buffer.length : 0);
        }
        if (FCollectReceivedData) {
            // Data is only collected while it stays within the login request size limit.
            if ((FCollectedData != null ? FCollectedData.length : 0) + (Buffer != null ? Buffer.length : 0) <= FLoginRequestSizeLimit) {
                FCollectedData = SBBufferUtils.sbConcatArrays(FCollectedData, Buffer);
            }
        }
        if (FOnData.method.code != null) {
            FOnData.invoke(this, Buffer);
        }
    }

    protected int FLoginRequestSizeLimit;
    protected int FSessionTTL;
    protected int FTokenTTL;
    protected String FSessionCookieName;
}
