package obnorix.HTTPServer;

import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TSBCiphersNegotiatedEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBAuthenticationLevel;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

/**
 * Server class combining HTTP handling with TLS settings; the transport and TLS state (FServer and
 * the authentication, client-certificate and renegotiation accessors) are inherited from
 * TElTransportControlBase.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
	protected                                                 boolean FAllowKeepAlive  ;
	protected                            TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage  ;
	protected                                                 boolean FAuthBasic  ;
	protected                                                 boolean FAuthDigest  ;
	protected                                                 int FAuthDigestExpire  ;
	protected                     TElHTTPCustomSessionManager FSessionManager;
	/**
	 * Unlike the other handler fields this one has no On prefix; it is set through setOnGetSrpDb.
	 */
	protected                                  TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
	protected                                    TSBDataEvent FOnData = new TSBDataEvent();
	protected              TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
	protected                TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
	protected                                TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected                                   TSBSendEvent FOnSend = new TSBSendEvent();
	protected                       TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected                     TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
	protected                                    TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected               TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected                   TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
	protected                     TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
	protected                       TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
	protected                     TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
	protected                         TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
	protected                          TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected                TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();
	protected               TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();
	protected                    TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();
	protected         TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();
	protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
	protected                             TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
	protected            TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
	protected                    TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
	protected                    TSBHTTPSessionEvent FOnSessionUpdate = new TSBHTTPSessionEvent();
	/**
	 * Authorization-denied and authentication-succeeded handlers use the same event type as the
	 * session create-less events, so one handler shape serves all four.
	 */
	protected                    TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
	protected                    TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
	/**
	 * The password and client-credentials OAuth2 grant handlers share one event type but are
	 * stored and set separately.
	 */
	protected        TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
	protected        TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
	protected                                                      boolean FSendForbiddenAuto  ;
	protected                                                 String FAuthRealm  ;
	protected                                                 boolean FCloseConnectionOnUnauthorizedData  ;
	protected                                                 boolean FAuthWebForm  ;
	protected                                                 String FLoginURL  ;
	protected                                                 String FLogoutURL  ;
	protected                                                 String FAuthFormTemplate  ;
	protected                                                 int FLoginRequestSizeLimit  ;
	protected                                                 int FSessionTTL  ;
	protected                                                 int FTokenTTL  ;
	protected                                                 String FSessionCookieName  ;
	protected                                                 String FAuthFormLoginFieldName  ;
	protected                                                 String FAuthFormPasswordFieldName  ;
	protected                                                 String FCSRFFieldName  ;
	protected                                                 String FAfterLogoutPage  ;
	protected                                                 boolean FUseOAuth2  ;
	protected                                                 String FAuthorizationURL  ;
	protected                                                 String FTokenURL  ;
	protected                                                 String FAuthDenyURL  ;
	protected                                                 String FAuthAllowURL  ;
	protected                                                 String FConfirmPageTemplate  ;
	protected                                                 String FTokenType  ;
	protected                                                 String FAuthorizationDeniedPage  ;
	protected                                                 int FTokenLength  ;
	protected                                                 boolean FUseCSRFAttacksProtection  ;
	protected                                                 int FMaxLoginAttempts  ;
	protected                                                 boolean FAllowOptionsResponseWithoutAuth  ;
	/**
	 * Overrides the base getter so callers get a copy of this class's own handler field.
	 */
	@Override
	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent evt = new TSBOpenConnectionEvent();
		// Getters hand back a fresh copy of the stored handler, so changing the returned event
		// object does not change the handler this server fires.
		FOnOpenConnection.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPHeadersEvent getOnPreparedHeaders() {
		TSBHTTPHeadersEvent evt = new TSBHTTPHeadersEvent();
		FOnPreparedHeaders.fpcDeepCopy(evt);
		return evt;
	}
	/**
	 * Overrides the base getter; same copy-on-read rule as the other event getters.
	 */
	@Override
	public TSBReceiveEvent getOnReceive() {
		TSBReceiveEvent evt = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(evt);
		return evt;
	}
	public TSBRenegotiationStartEvent getOnRenegotiationStart() {
		TSBRenegotiationStartEvent evt = new TSBRenegotiationStartEvent();
		FOnRenegotiationStart.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPRequestBodyEvent getOnRequestBodyReceived() {
		TSBHTTPRequestBodyEvent evt = new TSBHTTPRequestBodyEvent();
		FOnRequestBodyReceived.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPRequestHeadersEvent getOnRequestHeadersReceived() {
		TSBHTTPRequestHeadersEvent evt = new TSBHTTPRequestHeadersEvent();
		FOnRequestHeadersReceived.fpcDeepCopy(evt);
		return evt;
	}
	public TSBErrorEvent getOnSSLError() {
		TSBErrorEvent evt = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(evt);
		return evt;
	}
	public TSBSendEvent getOnSend() {
		TSBSendEvent evt = new TSBSendEvent();
		FOnSend.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPSessionCreateEvent getOnSessionCreate() {
		TSBHTTPSessionCreateEvent evt = new TSBHTTPSessionCreateEvent();
		FOnSessionCreate.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPSessionEvent getOnSessionDestroy() {
		TSBHTTPSessionEvent evt = new TSBHTTPSessionEvent();
		FOnSessionDestroy.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPSessionEvent getOnSessionUpdate() {
		TSBHTTPSessionEvent evt = new TSBHTTPSessionEvent();
		FOnSessionUpdate.fpcDeepCopy(evt);
		return evt;
	}
	public TSBVerifyUserAuthInfoEvent getOnVerifyUserAuthInfo() {
		TSBVerifyUserAuthInfoEvent evt = new TSBVerifyUserAuthInfoEvent();
		FOnVerifyUserAuthInfo.fpcDeepCopy(evt);
		return evt;
	}
	public TSBHTTPWebSocketConnectionEstablishedEvent getOnWebSocketConnectionEstablished() {
		TSBHTTPWebSocketConnectionEstablishedEvent evt = new TSBHTTPWebSocketConnectionEstablishedEvent();
		FOnWebSocketConnectionEstablished.fpcDeepCopy(evt);
		return evt;
	}
	/**
	 * Alias that forwards to the SSL-prefixed inherited property, so both names always report the
	 * same setting.
	 */
	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() {
		// stubResultVal is never read; the result always comes from the inherited
		// getSSLRenegotiationAttackPreventionMode.
		TSBRenegotiationAttackPreventionMode stubResultVal = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		return getSSLRenegotiationAttackPreventionMode();
	}
	/**
	 * Alias that reads the inherited getAuthenticationLevel; setSSLAuthenticationLevel writes the
	 * same state.
	 */
	public final TSBAuthenticationLevel getSSLAuthenticationLevel() {
		// stubResultVal is never read; the value returned is the inherited authentication level.
		TSBAuthenticationLevel stubResultVal = TSBAuthenticationLevel.alRequestCert;
		return getAuthenticationLevel();
	}
	/**
	 * Alias for the inherited client-authentication flag, kept in step with
	 * setSSLClientAuthentication.
	 */
	public final boolean getSSLClientAuthentication() {
		return getClientAuthentication();
	}
	/**
	 * Alias for the inherited force-certificate-chain flag, kept in step with
	 * setSSLForceCertificateChain.
	 */
	public final boolean getSSLForceCertificateChain() {
		return getForceCertificateChain();
	}
	public boolean getSendForbiddenAuto() {
		return FSendForbiddenAuto;
	}
	public String getSessionCookieName() {
		return FSessionCookieName;
	}
	public TElHTTPCustomSessionManager getSessionManager() {
		return FSessionManager;
	}
	public int getSessionTTL() {
		return FSessionTTL;
	}
	public int getTokenLength() {
		return FTokenLength;
	}
	public int getTokenTTL() {
		return FTokenTTL;
	}
	public String getTokenType() {
		return FTokenType;
	}
	public String getTokenURL() {
		return FTokenURL;
	}
	public boolean getUseCSRFAttacksProtection() {
		return FUseCSRFAttacksProtection;
	}
	public boolean getUseOAuth2() {
		return FUseOAuth2;
	}
	public void setAfterLogoutPage(String value) {
		FAfterLogoutPage = value;
	}
	public void setAllowKeepAlive(boolean value) {
		FAllowKeepAlive = value;
	}
	public void setAllowOptionsResponseWithoutAuth(boolean value) {
		FAllowOptionsResponseWithoutAuth = value;
	}
	/**
	 * Stores the reference as given; no copy is taken and null is accepted.
	 */
	public void setApplicationInfoStorage(TElHTTPOAuth2CustomApplicationStorage value) {
		FApplicationInfoStorage = value;
	}
	public void setAuthAllowURL(String value) {
		FAuthAllowURL = value;
	}
	public void setAuthBasic(boolean value) {
		FAuthBasic = value;
	}
	public void setAuthDenyURL(String value) {
		FAuthDenyURL = value;
	}
	public void setAuthDigest(boolean value) {
		FAuthDigest = value;
	}
	/**
	 * Digest expiry is stored as an unchecked int.
	 */
	public void setAuthDigestExpire(int value) {
		FAuthDigestExpire = value;
	}
	public void setAuthFormLoginFieldName(String value) {
		FAuthFormLoginFieldName = value;
	}
	public void setAuthFormPasswordFieldName(String value) {
		FAuthFormPasswordFieldName = value;
	}
	public void setAuthFormTemplate(String value) {
		FAuthFormTemplate = value;
	}
	public void setAuthRealm(String value) {
		FAuthRealm = value;
	}
	public void setAuthWebForm(boolean value) {
		FAuthWebForm = value;
	}
	public void setAuthorizationDeniedPage(String value) {
		FAuthorizationDeniedPage = value;
	}
	public void setAuthorizationURL(String value) {
		FAuthorizationURL = value;
	}
	public void setCSRFFieldName(String value) {
		FCSRFFieldName = value;
	}
	public void setCloseConnectionOnUnauthorizedData(boolean value) {
		FCloseConnectionOnUnauthorizedData = value;
	}
	public void setConfirmPageTemplate(String value) {
		FConfirmPageTemplate = value;
	}
	/**
	 * Stored as given with no range check; zero and negative values reach whatever reads this
	 * field unchanged.
	 */
	public void setLoginRequestSizeLimit(int value) {
		FLoginRequestSizeLimit = value;
	}
	public void setLoginURL(String value) {
		FLoginURL = value;
	}
	public void setLogoutURL(String value) {
		FLogoutURL = value;
	}
	/**
	 * Stored as given with no range check on the attempt count.
	 */
	public void setMaxLoginAttempts(int value) {
		FMaxLoginAttempts = value;
	}
	public void setOnAfterAuthorization(TSBHTTPAfterAuthorizationEvent value) {
		// Setters copy the incoming handler into the field's own event object instead of keeping
		// the reference, so later changes to value are not seen by the server. A null value fails
		// here with NullPointerException, since the copy is called on value itself.
		value.fpcDeepCopy(FOnAfterAuthorization);
	}
	public void setOnAuthenticationSucceed(TSBHTTPSessionEvent value) {
		value.fpcDeepCopy(FOnAuthenticationSucceed);
	}
	public void setOnAuthorizationDenied(TSBHTTPSessionEvent value) {
		value.fpcDeepCopy(FOnAuthorizationDenied);
	}
	public void setOnBeforeWebSocketServerUsed(TSBHTTPBeforeWebSocketServerUsedEvent value) {
		value.fpcDeepCopy(FOnBeforeWebSocketServerUsed);
	}
	public void setOnCertificateURLs(TSBCertificateURLsEvent value) {
		value.fpcDeepCopy(FOnCertificateURLs);
	}
	public void setOnCertificateValidate(TSBCertificateValidateEvent value) {
		value.fpcDeepCopy(FOnCertificateValidate);
	}
	public void setOnCiphersNegotiated(TSBCiphersNegotiatedEvent value) {
		value.fpcDeepCopy(FOnCiphersNegotiated);
	}
	public void setOnCloseConnection(TSBCloseConnectionEvent value) {
		value.fpcDeepCopy(FOnCloseConnection);
	}
	public void setOnData(TSBDataEvent value) {
		value.fpcDeepCopy(FOnData);
	}
	public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent value) {
		value.fpcDeepCopy(FOnExtensionsPrepared);
	}
	public void setOnExtensionsReceived(TSBExtensionsReceivedEvent value) {
		value.fpcDeepCopy(FOnExtensionsReceived);
	}
	/**
	 * Stores into FSRPDbNeeded; the setter name and the field name differ, so search for either
	 * when tracing this handler.
	 */
	public void setOnGetSrpDb(TSBServerSrpDbNeededEvent value) {
		value.fpcDeepCopy(FSRPDbNeeded);
	}
	public void setOnGetUserDigestAuthInfo(TSBGetUserDigestAuthInfoEvent value) {
		value.fpcDeepCopy(FOnGetUserDigestAuthInfo);
	}
	public void setOnKeyNeeded(TSBServerKeyNeededEvent value) {
		value.fpcDeepCopy(FOnKeyNeeded);
	}
	public void setOnOAuth2ClientCredentialsGrantTypeRequested(TSBOAuth2GrantTypeRequestedEvent value) {
		value.fpcDeepCopy(FOnOAuth2ClientCredentialsGrantTypeRequested);
	}
	public void setOnOAuth2PasswordGrantTypeRequested(TSBOAuth2GrantTypeRequestedEvent value) {
		value.fpcDeepCopy(FOnOAuth2PasswordGrantTypeRequested);
	}
	public void setOnOpenConnection(TSBOpenConnectionEvent value) {
		value.fpcDeepCopy(FOnOpenConnection);
	}
	public void setOnPreparedHeaders(TSBHTTPHeadersEvent value) {
		value.fpcDeepCopy(FOnPreparedHeaders);
	}
	public void setOnReceive(TSBReceiveEvent value) {
		value.fpcDeepCopy(FOnReceive);
	}
	public void setOnRenegotiationStart(TSBRenegotiationStartEvent value) {
		value.fpcDeepCopy(FOnRenegotiationStart);
	}
	public void setOnRequestBodyReceived(TSBHTTPRequestBodyEvent value) {
		value.fpcDeepCopy(FOnRequestBodyReceived);
	}
	public void setOnRequestHeadersReceived(TSBHTTPRequestHeadersEvent value) {
		value.fpcDeepCopy(FOnRequestHeadersReceived);
	}
	public void setOnSSLError(TSBErrorEvent value) {
		value.fpcDeepCopy(FOnSSLError);
	}
	public void setOnSend(TSBSendEvent value) {
		value.fpcDeepCopy(FOnSend);
	}
	public void setOnSessionCreate(TSBHTTPSessionCreateEvent value) {
		value.fpcDeepCopy(FOnSessionCreate);
	}
	public void setOnSessionDestroy(TSBHTTPSessionEvent value) {
		value.fpcDeepCopy(FOnSessionDestroy);
	}
	public void setOnSessionUpdate(TSBHTTPSessionEvent value) {
		value.fpcDeepCopy(FOnSessionUpdate);
	}
	public void setOnVerifyUserAuthInfo(TSBVerifyUserAuthInfoEvent value) {
		value.fpcDeepCopy(FOnVerifyUserAuthInfo);
	}
	public void setOnWebSocketConnectionEstablished(TSBHTTPWebSocketConnectionEstablishedEvent value) {
		value.fpcDeepCopy(FOnWebSocketConnectionEstablished);
	}
	/**
	 * Writes through to the inherited setter instead of a field here, so the value returned by
	 * getRenegotiationAttackPreventionMode follows the base class state.
	 */
	public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value) {
		this.setSSLRenegotiationAttackPreventionMode(value);
	}
	/**
	 * Writes through to the inherited authentication level; no local copy is kept.
	 */
	public final void setSSLAuthenticationLevel(TSBAuthenticationLevel value) {
		this.setAuthenticationLevel(value);
	}
	/**
	 * Writes through to the inherited client-authentication flag.
	 */
	public final void setSSLClientAuthentication(boolean value) {
		this.setClientAuthentication(value);
	}
	/**
	 * Writes through to the inherited force-certificate-chain flag.
	 */
	public final void setSSLForceCertificateChain(boolean value) {
		this.setForceCertificateChain(value);
	}
	public void setSendForbiddenAuto(boolean value) {
		FSendForbiddenAuto = value;
	}
	public void setSessionCookieName(String value) {
		FSessionCookieName = value;
	}
	/**
	 * Keeps the given session manager by reference, so the caller and this server share one
	 * instance; null is stored without a check.
	 */
	public void setSessionManager(TElHTTPCustomSessionManager value) {
		FSessionManager = value;
	}
	/**
	 * Session lifetime is stored unchecked; a zero or negative value is kept as is.
	 */
	public void setSessionTTL(int value) {
		FSessionTTL = value;
	}
	/**
	 * Token length is stored without bounds checking.
	 */
	public void setTokenLength(int value) {
		FTokenLength = value;
	}
	/**
	 * Token lifetime is stored unchecked, like the session TTL.
	 */
	public void setTokenTTL(int value) {
		FTokenTTL = value;
	}
	public void setTokenType(String value) {
		FTokenType = value;
	}
	public void setTokenURL(String value) {
		FTokenURL = value;
	}
	public void setUseCSRFAttacksProtection(boolean value) {
		FUseCSRFAttacksProtection = value;
	}
	public void setUseOAuth2(boolean value) {
		FUseOAuth2 = value;
	}
	/**
	 * Returns the inherited FServer reference itself, not a copy, so changes made through it act
	 * on this server's TLS side directly.
	 */
	public final TElSSLServer getSSLServer() {
		return FServer;
	}
}
