/*
 * Runs a SAML 2.0 identity provider on top of an embedded HTTPS server. The server's header, data
 * and body callbacks feed processHeaders, doData and doRequestBodyReceived. These find or create a
 * cookie-keyed session, route the path in processRequest and then emit the collected reply through
 * sendResponse. loadRequest decodes incoming protocol messages: it detects the binding, identifies
 * the service provider, and checks version, clock skew and destination before the authn, logout,
 * artifact-resolve or attribute-query handler runs. Per-request state sits in shared fields
 * (FCurrentRequest, FCurrentResponse, FCurrentSession, FCurrentSP, FData, FResponse), and a
 * session manager must be assigned before traffic arrives. processGenericRequest runs the same
 * pipeline over an in-memory byte buffer.
 */
package obnorix.SAMLIDP;

import java.util.Date;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TSBHTTPRequestBodyEvent;
import obnorix.HTTPServer.TSBHTTPRequestHeadersEvent;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.SAMLCommon.TSBSAMLVerifyCredentialsEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBAuthenticationLevel;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import org.freepascal.rtl.FpcBaseProcVarType;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.SAMLCommon.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAMLCommon.TElSAMLAttributeAuthorityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLAttributeServiceElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpointType;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLIDPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLKeyDescriptorElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSingleLogoutServiceElement;
import obnorix.SAMLCommon.TElSAMLSingleSignOnServiceElement;
import obnorix.SAMLCommon.TSBSAMLKeyUse;
import obnorix.Base.SBStreams;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TSBSAMLDataType;
import obnorix.Base.TElDumper;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.Base.SBDateUtils;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.SAMLCommon.TElSAMLAssertionElement;
import obnorix.SAMLCommon.TElSAMLAttributeElement;
import obnorix.SAMLCommon.TElSAMLAttributeQueryElement;
import obnorix.SAMLCommon.TElSAMLAttributeStatementElement;
import obnorix.SAMLCommon.TElSAMLAttributeType;
import obnorix.SAMLCommon.TElSAMLAudienceRestrictionElement;
import obnorix.SAMLCommon.TElSAMLAuthnContextElement;
import obnorix.SAMLCommon.TElSAMLAuthnStatementElement;
import obnorix.SAMLCommon.TElSAMLConditionsElement;
import obnorix.SAMLCommon.TElSAMLEncryptedAssertionElement;
import obnorix.SAMLCommon.TElSAMLEncryptionHandler;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLOneTimeUseElement;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TElSAMLSubjectConfirmationDataElement;
import obnorix.SAMLCommon.TElSAMLSubjectConfirmationElement;
import obnorix.SAMLCommon.TElSAMLSubjectElement;
import obnorix.SAMLCommon.TSBSAMLAuthnContextChoice;
import obnorix.XMLSecurity.TElXMLKeyInfo;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.TElSAMLArtifactResponseElement;
import obnorix.SAMLCommon.TElSAMLSecurityHandler;
import obnorix.SAMLCommon.TElSAMLStatusCodeElement;
import obnorix.SAMLCommon.TElSAMLStatusElement;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.SAMLCommon.TElSAMLRequestedAuthnContextElement;
import obnorix.Base.TSBCertificateValidity;
import obnorix.SAMLCommon.SBXMLSAMLBind;
import obnorix.SAMLCommon.TElSAMLEncryptedIDElement;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.SAMLCommon.TElSAMLLogoutResponseElement;
import obnorix.Base.EElLicenseError;

public class TElSAMLIdentityProvider extends TElTransportControlBase {
  /**
   * Bit flags for interoperability tweaks. Bit value 1 (isMSCompatible) drops FMetadataURL from
   * the issuer, forces assertion signing and adds an email attribute. Bit value 2
   * (isGoogleNoLogout) turns a logout request on a stage-6 session into the custom page without
   * SAML processing.
   */
  protected int FCompatibilityOptions;

  /**
   * Binding code tried first when loadRequest picks the service provider's single logout endpoint
   * for the reply. By the case labels in loadRequest, the default 8 is Redirect.
   */
  protected short FPreferredSingleLogoutResponseBinding;

  /**
   * Binding code tried when an AuthnRequest names no usable endpoint, and as the fallback among
   * several endpoints at one URL. The default 16 is POST by loadRequest's case labels.
   */
  protected short FPreferredSingleSignOnResponseBinding;

  /**
   * TElSAMLIdPSSOLink items for unsolicited sign-on. Each link refers to a provider by its numeric
   * SPIndex into FSPList, and its URL is matched exactly by isIdPSSOURLRequested.
   */
  protected ArrayList FIdPSSOLinks;

  /**
   * Registered service providers. They are searched by artifact source ID, issuer, assertion
   * consumer URL or signing certificate to decide who sent a request.
   */
  protected ArrayList FSPList;

  protected short FARSBindings;

  /**
   * Bit mask of single logout bindings published in metadata. Each set bit among 8, 16 and 32 adds
   * one endpoint at FURL + FSLS.
   */
  protected short FSLSBindings;

  /**
   * Bit mask of single sign-on bindings published in metadata, read the same way as FSLSBindings.
   * saveMetadata is the only reader besides the getter.
   */
  protected short FSSOBindings;

  /**
   * When true, Destroy frees the items held in FSPList and FIdPSSOLinks as well as the two list
   * objects.
   */
  protected boolean FOwnLists;

  /**
   * Gates every unsolicited sign-on route in processRequest: the start at FSSO + "/login", the
   * FIDPSSOPage custom page and the link URLs.
   */
  protected boolean FAllowIDPSSO;

  /**
   * Path of the attribute query service. A non-empty value adds an AttributeAuthorityDescriptor to
   * the metadata, and attribute queries are accepted only under this prefix.
   */
  protected String FAQS;

  /**
   * Path of the artifact resolution service. It is one of the prefixes that loadRequest serves,
   * and it is published with binding code 2 when non-empty.
   */
  protected String FARS;

  /**
   * Base address prefixed to every relative path whenever an absolute address is needed: endpoint
   * locations, entity ID, accepted destinations and redirect targets. It is empty by default, so
   * those addresses stay relative until it is set.
   */
  protected String FURL;

  /**
   * Owned HTTPS server, created in the constructor and freed in Destroy. Its events are bound to
   * this object's handlers.
   */
  protected TElHTTPSServer FHTTPSServer;

  /**
   * Sent as the Server response header only when non-empty.
   */
  protected String FServerName;

  /**
   * Path of the single logout service. Incoming logout requests must arrive under this prefix.
   */
  protected String FSLS;

  /**
   * Error code recorded by doLocalSSLError. A non-zero value stops the pump loop in
   * processGenericRequest and suppresses its output.
   */
  protected int FlocalErrorCode;

  /**
   * Attributes collected by processAttributeQueryRequest. generateAssertions copies them into the
   * assertion, and createResponse frees and nulls the list afterwards.
   */
  protected ArrayList FAttrList;

  /**
   * Store of serialized responses keyed by artifact message handle. It is required when a reply
   * uses binding 32 and when an ArtifactResolve arrives, and both paths throw if it is null.
   */
  protected TElCustomArtifactStorage FArtifactStorage;

  /**
   * Source of credential checks, name identifiers and attributes. processAuthnRequest,
   * processIdPSSORequest and processAttributeQueryRequest throw when it is not assigned.
   */
  protected TElSAMLIDPCustomAuthSource FAuthSource;

  /**
   * Time of the last successful password check in processChallenge. It becomes the AuthnInstant of
   * generated assertions.
   */
  protected Date FAuthenticationTime;

  /**
   * Host-controlled flag that denies the InternetProtocol and InternetProtocolPassword contexts,
   * with a status response or HTTP 403.
   */
  protected boolean FBlockedClientIP;

  protected TElCustomCertStorage FCertStorage;

  /**
   * Clone of the last client certificate whose validation ended with validity ordinal 0. When the
   * TLSClient context uses it, ownership moves to the session and the field is nulled.
   */
  protected TElX509Certificate FClientCertificate;

  /**
   * Request being handled, assigned in processHeaders with its URL cut down to the path.
   */
  protected TElHTTPServerRequestParams FCurrentRequest;

  /**
   * Response built for the current request. processHeaders creates it afresh with status 500, so a
   * route that sets nothing answers with an error.
   */
  protected TElHTTPServerResponseParams FCurrentResponse;

  /**
   * Session of the current request, found by cookie or newly created in processHeaders.
   * destroySession() sets it to null.
   */
  protected TElSAMLIDPSession FCurrentSession;

//** TElSAMLIdentityProvider
  protected TElSAMLServiceProviderInfo FCurrentSP;

  /**
   * When true at sendResponse time, the session is destroyed and no session cookie is issued.
   * createResponse sets it for non-success statuses, and setResponseStatus may set it.
   */
  protected boolean FDestroySession;

  /**
   * Whole request handed to processGenericRequest, consumed by doLocalReceive.
   */
  protected byte[] FInBuffer;

	// Transport
  protected int FInOffset;

  /**
   * Bytes the in-memory server wrote during processGenericRequest, grown chunk by chunk in
   * doLocalSend.
   */
  protected byte[] FOutBuffer;

  /**
   * Write position in FOutBuffer, kept equal to its length by doLocalSend.
   */
  protected int FOutOffset;

  /**
   * Explicit artifact source ID. When empty, getSourceID derives one from a hash of FURL +
   * FMetadataURL.
   */
  protected byte[] FSourceID;

  /**
   * Session store keyed by session ID. processHeaders throws when it is not assigned, so it must
   * be set before the server opens.
   */
  protected TElCustomSessionManager FSessionMgr;

  /**
   * Each event holder is invoked only when its method.code is non-null. Getters and setters copy
   * holders with fpcDeepCopy instead of sharing them.
   */
  protected TSBSendEvent FOnSend = new TSBSendEvent();

  protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();

  protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();

  protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();

  protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();

  protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();

  /**
   * Supplies custom page bodies. sendCustomPage calls it twice, first to learn the size and then
   * to fill a buffer of that size.
   */
  protected TSBSAMLPageContentEvent FOnPageContentEvent = new TSBSAMLPageContentEvent();

  protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();

  protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();

  protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();

  protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();

  protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();

  protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();

  protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();

  protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();

  protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();

  protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();

  /**
   * Raised by changeSessionStage before the general session-changed event.
   */
  protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeIDPSessionStageEvent();

  protected TSBSAMLChooseAuthnContext FOnChooseAuthnContext = new TSBSAMLChooseAuthnContext();

  protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();

  protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();

  protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();

  protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

  /**
   * Lets the host replace the name ID format just before generateAssertions fills the subject.
   */
  protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();

  /**
   * Lets the host change the HTTP status, the detail text and the destroy-session decision inside
   * setResponseStatus.
   */
  protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();

  /**
   * Called after the auth source check with login, password and raw body. It can overrule the
   * result in either direction.
   */
  protected TSBSAMLVerifyCredentialsEvent FOnVerifyCredentials = new TSBSAMLVerifyCredentialsEvent();

  /**
   * Raw request body, appended by doData, emptied in processHeaders and read by the binding
   * decoders.
   */
  protected TElMemoryStream FData = new TElMemoryStream();

  /**
   * Response body that the handlers write. sendResponse rewinds it and sends its full size.
   */
  protected TElMemoryStream FResponse = new TElMemoryStream();

  /**
   * HTML of the login page. Every "%URL%" is replaced with FSSO + "/login", where the form must
   * post back.
   */
  protected String FAuthFormTemplate;

  /**
   * XML of a stored message fetched for an ArtifactResolve. createResponse embeds it in the
   * ArtifactResponse and then releases it.
   */
  protected String FArtifact;

  /**
   * Milliseconds after issue time at which assertions stop being valid; it sets NotOnOrAfter of
   * the conditions and of the bearer confirmation.
   */
  protected int FAssertionsTTL;

  protected TSBSAMLAccessLevel FAccessLevel;

  /**
   * Requests encryption of assertions, which happens only when the target provider also has an
   * encryption certificate.
   */
  protected boolean FEncryptAssertions;

  /**
   * Certificate put into holder-of-key subject confirmation data.
   */
  protected TElX509Certificate FConfirmationCertificate;

  /**
   * Format used when a request asks for the unspecified format, and for unsolicited sign-on. The
   * auth source must list it among its supported identifier types.
   */
  protected String FDefaultNameIDPolicyFormat;

  /**
   * Context class chosen for passive requests that name none. Its setter accepts only the
   * InternetProtocol and TLSClient classes.
   */
  protected String FDefaultPassiveAuthnContextClassRef;

  protected TElX509Certificate FEncryptionCertificate;

  /**
   * Path that unsolicited sign-on redirects to after login. In stage 6 it is served by
   * sendCustomPage.
   */
  protected String FIDPSSOPage;

  /**
   * Number of failed password submissions allowed. createLoginForm counts each form sent, and
   * processChallenge denies once the count reaches this limit.
   */
  protected int FLoginAttemptsLimit;

  /**
   * Certificate that signs metadata, used only together with FSignMetadata.
   */
  protected TElX509Certificate FMetaSigningCertificate;

  /**
   * Path that serves metadata. FURL + this path also forms the entity ID, the default issuer, the
   * artifact initialization value and the input of the derived source ID.
   */
  protected String FMetadataURL;

  /**
   * Largest accepted absolute difference between the local time and a request's IssueInstant,
   * compared in the units dateTimeToUnixTime returns.
   */
  protected int FMaxIssueInstantTimeDiff;

  /**
   * Milliseconds added to the current time for NotBefore. The default of -60000 backdates it by
   * one minute to absorb clock differences.
   */
  protected int FNotBeforeTimeout;

  /**
   * Subject confirmation method URI. Bearer and holder-of-key get confirmation data, and
   * sender-vouches gets none.
   */
  protected String FSubjectConfirmationMethod;

  protected boolean FSignAssertions;

  protected boolean FAssertionsOneTimeUse;

  /**
   * Private copy of the certificate that signs responses and assertions. It is also published in
   * metadata as the signing key.
   */
  protected TElX509Certificate FSigningCertificate;

  protected boolean FSignMetadata;

  protected boolean FSignResponse;

  protected boolean FWantAuthnRequestsSigned;

  /**
   * Path of the single sign-on service. The login form posts to this path plus "/login".
   */
  protected String FSSO;

  /**
   * Milliseconds added to the current time for SessionNotOnOrAfter in authentication statements.
   */
  protected int FSAMLSessionTTL;

  /**
   * Context classes that may be granted when a request lists exact classes. A requested class
   * outside this list is never chosen.
   */
  protected TElStringList FSupportedAuthnContextClasses;

  protected String FSessionCookieName;

  /**
   * Passed to the session's generate call. When positive, the session cookie also receives an
   * Expires attribute taken from the session.
   */
  protected int FSessionTTL;

  static
{
    fpc_init_typed_consts_helper();
}

  /**
   * Creates the embedded server in non-SSL mode with client certificates requested, binds its
   * events to this object's handlers by method name, and fills default paths, timeouts and
   * policies.
   */
  public TElSAMLIdentityProvider() {
    try {
      {
        FHTTPSServer = new TElHTTPSServer();
        FHTTPSServer.setSendForbiddenAuto(false);
        // SSL mode is read later by processAuthnRequest and processIdPSSORequest to choose between
        // the Password and PasswordProtectedTransport context classes.
        FHTTPSServer.setSSLMode(false);
        ((TElSSLServer)FHTTPSServer.getControl())
.setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
        FServerName = "ObnoRix SAML IDP";
        // The HTTPS server's events are bound to this provider's handlers by method name
        TSBHTTPRequestHeadersEvent headersEventTmp;TSBHTTPRequestHeadersEvent headersEvent = headersEventTmp = new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{TObject.class,
                TElHTTPServerRequestParams.class,
                TSBBoolean.class}
                );;TSBHTTPRequestHeadersEvent headersEventCast = headersEventTmp;
;
        FHTTPSServer.setOnRequestHeadersReceived(headersEvent);
        // Each Class array lists the exact parameter types of the named handler, so it has to
        // change along with the handler's signature. doData appends body chunks to FData.
        TSBDataEvent dataEventTmp;TSBDataEvent dataEvent = dataEventTmp = new TSBDataEvent(this, "doData", new Class[]{TObject.class,
                Class.forName("[B")}
                );;TSBDataEvent dataEventCast = dataEventTmp;
;
        FHTTPSServer.setOnData(dataEvent);
        TSBHTTPRequestBodyEvent bodyEventTmp;TSBHTTPRequestBodyEvent bodyEvent = bodyEventTmp = new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{TObject.class,
                TElHTTPServerRequestParams.class}
                );;TSBHTTPRequestBodyEvent bodyEventCast = bodyEventTmp;
;
        FHTTPSServer.setOnRequestBodyReceived(bodyEvent);
        // doSend and doReceive log the traffic and re-raise it through this component's own send
        // and receive events.
        TSBSendEvent sendEventTmp;TSBSendEvent sendEvent = sendEventTmp = new TSBSendEvent(this, "doSend", new Class[]{TObject.class,
                Class.forName("[B")}
                );;TSBSendEvent sendEventCast = sendEventTmp;
;
        FHTTPSServer.setOnSend(sendEvent);
        TSBReceiveEvent receiveEventTmp;TSBReceiveEvent receiveEvent = receiveEventTmp = new TSBReceiveEvent(this, "doReceive", new Class[]{TObject.class,
                Class.forName("[B"), Integer.TYPE,
                TSBInteger.class}
                );;TSBReceiveEvent receiveEventCast = receiveEventTmp;
;
        FHTTPSServer.setOnReceive(receiveEvent);
        TSBOpenConnectionEvent openEventTmp;TSBOpenConnectionEvent openEvent = openEventTmp = new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{TObject.class}
                );;TSBOpenConnectionEvent openEventCast = openEventTmp;
;
        FHTTPSServer.setOnOpenConnection(openEvent);
        TSBErrorEvent sslErrorEventTmp;TSBErrorEvent sslErrorEvent = sslErrorEventTmp = new TSBErrorEvent(this, "doSSLError", new Class[]{TObject.class, Integer.TYPE,
                Boolean.TYPE, Boolean.TYPE}
                );;TSBErrorEvent sslErrorEventCast = sslErrorEventTmp;
;
        FHTTPSServer.setOnSSLError(sslErrorEvent);
        TSBCloseConnectionEvent closeEventTmp;TSBCloseConnectionEvent closeEvent = closeEventTmp = new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{TObject.class,
                TSBCloseReason.class}
                );;TSBCloseConnectionEvent closeEventCast = closeEventTmp;
;
        FHTTPSServer.setOnCloseConnection(closeEvent);
        // Client certificates pass through doClientCertificateValidate, which keeps a copy of a
        // valid one for the TLSClient context.
        TSBCertificateValidateEvent certEventTmp;TSBCertificateValidateEvent certEvent = certEventTmp = new TSBCertificateValidateEvent(this, "doClientCertificateValidate", new Class[]{TObject.class,
                TElX509Certificate.class,
                TElX509CertificateValidateResult.class}
                );;TSBCertificateValidateEvent certEventCast = certEventTmp;
;
        FHTTPSServer.setOnCertificateValidate(certEvent);
        // These paths are relative. Addresses built from them only become absolute when FURL is
        // non-empty.
        FSSO = "/idp/SingleSignOnService";
        FSLS = "/idp/SingleLogoutService";
        FARS = "/idp/ArtifactResolutionService";
        FAQS = "/idp/AttributeQueryService";
        FIDPSSOPage = "/idpsso";
        FURL = SBStrUtils.EmptyString;
        // Name the session cookie is written and looked up under.
        FSessionCookieName = "IDPSESSION";
        FAuthFormTemplate = "<html><head><title>ObnoRix SAML Login</title></head><body>"
        + "<center><h1>Enter login credentials</h1><form action=\"%URL%\" method=\"post\">"
        + "Login:<br/><input type=\"text\" name=\"login\"/><br/>Password:<br/><input type=\"password\" name=\"password\"/>"
        + "<br/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
        FAccessLevel = TSBSAMLAccessLevel.salDomain;
        FSessionTTL = 600000;
        // 7200000 ms is two hours, added with dateTimeAddMillis to form SessionNotOnOrAfter.
        FSAMLSessionTTL = 7200000;
        // Skew limit of 30000, compared with differences of dateTimeToUnixTime values in
        // loadRequest.
        FMaxIssueInstantTimeDiff = 30000;
        // Three password submissions are allowed before denial; see processChallenge.
        FLoginAttemptsLimit = 3;
        // 60000 ms gives assertions one minute of validity after issue.
        FAssertionsTTL = 60000;
        FSignResponse = true;
        FSignAssertions = false;
        FEncryptAssertions = false;
        FArtifact = SBStrUtils.EmptyString;
        FSignMetadata = false;
        // Backdates NotBefore by one minute, 60000 ms.
        FNotBeforeTimeout = -60000;
        FAssertionsOneTimeUse = false;
        // Case labels in loadRequest give 16 as POST for sign-on replies and 8 as Redirect for
        // logout replies.
        FPreferredSingleSignOnResponseBinding = 16;
        FPreferredSingleLogoutResponseBinding = 8;
        FMetadataURL = "/idp/metadata";
        // 56 = 8 + 16 + 32, so metadata lists Redirect, POST and Artifact endpoints for both
        // services.
        FSLSBindings = 56;
        FSSOBindings = 56;
        // Code 2 is SOAP, matching the fixed binding that saveMetadata uses for artifact
        // resolution.
        FARSBindings = 2;
        FSPList = new ArrayList();
        FIdPSSOLinks = new ArrayList();
        FSupportedAuthnContextClasses = new TElStringList();
        // Order here does not set priority. processAuthnRequest walks the requested classes in
        // request order and takes the first one found in this list.
        FSupportedAuthnContextClasses
        .add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol");
        FSupportedAuthnContextClasses
        .add("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
        FSupportedAuthnContextClasses
        .add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword");
        FSupportedAuthnContextClasses
        .add("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
        FSupportedAuthnContextClasses
        .add("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");
        // Must stay one of the two passive classes. The setter and isAuthnContextClassRefPassive
        // accept the same pair.
        FDefaultPassiveAuthnContextClassRef
        = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
        FSubjectConfirmationMethod = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
        FDefaultNameIDPolicyFormat
        = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
        FAllowIDPSSO = false;
        // The lists are owned by default, so Destroy frees their items.
        FOwnLists = true;
        FCompatibilityOptions = 0;
      }
      // Class.forName above declares a checked exception. rethrow$ passes any failure on
      // unchecked, since the constructor declares none.
      ;
    } catch(Throwable failure) { throw rethrow$(failure);}
  }

	/**
	 * Identity-provider component. It forwards open, close and data-available calls to an embedded
	 * HTTPS server and exposes that server's transport traffic through its own events, with this
	 * object as the sender.
	 */
	// finalization
	@Override
	public void Destroy()
	{
		{
			// freeAndNil takes a one-element array so it can null the slot, and the field is read
			// back from that slot. The same pattern repeats for every owned object below.
			Object[] tempObject = new Object[] {FHTTPSServer};
			SBUtils.freeAndNil(tempObject);
			FHTTPSServer = (TElHTTPSServer)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FData};
			SBUtils.freeAndNil(tempObject);
			FData = (TElMemoryStream)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FResponse};
			SBUtils.freeAndNil(tempObject);
			FResponse = (TElMemoryStream)tempObject[0];
		}
		{
			// Each string field is passed through releaseString with the same read-back pattern.
			java.lang.String[] tempObject = new java.lang.String[] {FURL};
			SBUtils.releaseString(tempObject);
			FURL = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FSSO};
			SBUtils.releaseString(tempObject);
			FSSO = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FSLS};
			SBUtils.releaseString(tempObject);
			FSLS = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FARS};
			SBUtils.releaseString(tempObject);
			FARS = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FAQS};
			SBUtils.releaseString(tempObject);
			FAQS = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FIDPSSOPage};
			SBUtils.releaseString(tempObject);
			FIDPSSOPage = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FMetadataURL};
			SBUtils.releaseString(tempObject);
			FMetadataURL = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FSessionCookieName};
			SBUtils.releaseString(tempObject);
			FSessionCookieName = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FAuthFormTemplate};
			SBUtils.releaseString(tempObject);
			FAuthFormTemplate = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FArtifact};
			SBUtils.releaseString(tempObject);
			FArtifact = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FDefaultPassiveAuthnContextClassRef};
			SBUtils.releaseString(tempObject);
			FDefaultPassiveAuthnContextClassRef = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FSubjectConfirmationMethod};
			SBUtils.releaseString(tempObject);
			FSubjectConfirmationMethod = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FDefaultNameIDPolicyFormat};
			SBUtils.releaseString(tempObject);
			FDefaultNameIDPolicyFormat = tempObject[0];
		}
		// Items are freed only when the lists are owned. The list objects themselves are freed
		// either way.
		if (FOwnLists)
		{
			SBXMLSAMLCore.freeList(FSPList);
			SBXMLSAMLCore.freeList(FIdPSSOLinks);
		}
		{
			Object[] tempObject = new Object[] {FSPList};
			SBUtils.freeAndNil(tempObject);
			FSPList = (ArrayList)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FIdPSSOLinks};
			SBUtils.freeAndNil(tempObject);
			FIdPSSOLinks = (ArrayList)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FSupportedAuthnContextClasses};
			SBUtils.freeAndNil(tempObject);
			FSupportedAuthnContextClasses = (TElStringList)tempObject[0];
		}
		{
			// The certificate setters store clones, so these copies belong to the component and
			// are freed here.
			Object[] tempObject = new Object[] {FSigningCertificate};
			SBUtils.freeAndNil(tempObject);
			FSigningCertificate = (TElX509Certificate)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FEncryptionCertificate};
			SBUtils.freeAndNil(tempObject);
			FEncryptionCertificate = (TElX509Certificate)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FMetaSigningCertificate};
			SBUtils.freeAndNil(tempObject);
			FMetaSigningCertificate = (TElX509Certificate)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FConfirmationCertificate};
			SBUtils.freeAndNil(tempObject);
			FConfirmationCertificate = (TElX509Certificate)tempObject[0];
		}
		
		super.Destroy();
	}

	/**
	 * Value written as Issuer in responses, assertions and outgoing requests. It is FURL +
	 * FMetadataURL, or FURL alone when compatibility bit 1 is set; with FURL "B" and the default
	 * path it is "B/idp/metadata".
	 */
	protected final String getServerURL()
	{
		String result = "";
		String logBuffer = "";
		if (!isMSCompatible())
		{
			{
				java.lang.String[] tempObject = new java.lang.String[] {result};
				system.fpc_unicodestr_concat(tempObject, FURL, FMetadataURL);
				result = tempObject[0];
			}
		}
		else
		{
			result = FURL;
		}
	
		// Debug dumps are written only when a dumper exists and its level ordinal is non-zero.
		// Every method here guards its logging the same way.
		if ((SBDumper.Dumper != null)
			&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			java.lang.String[] tempObject7 = new java.lang.String[] {logBuffer};
			system.fpc_unicodestr_concat(tempObject7, "Result: ", result);
			logBuffer = tempObject7[0];
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "GetServerURL", logBuffer);
		}
		return result;
	}

	/**
	 * Returns null, not an exception, for an index outside 0..count-1.
	 */
	protected final TElSAMLServiceProviderInfo getServiceProvider(int Index)
	{
		TElSAMLServiceProviderInfo result = null;
		if ((Index < 0) || (FSPList.getCount() <= Index))
		{
			result = null;
			return result;
		}
	
		result = (TElSAMLServiceProviderInfo)FSPList.getItem(Index);
		return result;
	}

	public final int getServiceProviderCount()
	{
		return FSPList.getCount();
	}

	/**
	 * Returns null for an index outside 0..count-1, like getServiceProvider.
	 */
	protected final TElSAMLIdPSSOLink getIdPSSOLink(int Index)
	{
		TElSAMLIdPSSOLink result = null;
		if ((Index < 0) || (FIdPSSOLinks.getCount() <= Index))
		{
			result = null;
			return result;
		}
	
		result = (TElSAMLIdPSSOLink)FIdPSSOLinks.getItem(Index);
		return result;
	}

	public final int getIdPSSOLinkCount()
	{
		return FIdPSSOLinks.getCount();
	}

	public final int addServiceProvider(TElSAMLServiceProviderInfo SP)
	{
		int result = 0;
		result = FSPList.add_2(SP);
		return result;
	}

	/**
	 * An out-of-range index is ignored. Providers after the removed one move down by one index,
	 * while links in FIdPSSOLinks keep their stored SPIndex numbers.
	 */
	public final void removeServiceProvider(int Index)
	{
		if ((Index >= 0) && (FSPList.getCount() > Index))
		{
			FSPList.removeAt(Index);
		}
	}

	public final int addIdPSSOLink(TElSAMLIdPSSOLink Link)
	{
		int result = 0;
		// A link must name a current provider index; with two providers only SPIndex 0 or 1 is
		// accepted. The check runs only when the link is added.
		if ((FSPList.getCount() == 0) || (Link.getSPIndex() < 0) || (FSPList.getCount() <= Link.getSPIndex()))
		{
			// the link must refer to a known service provider
			throw new EElSAMLIDPError("Failed to find SP in known list");
		}
	
		result = FIdPSSOLinks.add_2(Link);
		return result;
	}

	public final void removeIdPSSOLink(int Index)
	{
		if ((Index >= 0) && (FIdPSSOLinks.getCount() > Index))
		{
			FIdPSSOLinks.removeAt(Index);
		}
	}

	/**
	 * Frees any held copy, then stores a fresh clone of value, or null. The caller keeps ownership
	 * of the object it passed.
	 */
	public final void setSigningCertificate(TElX509Certificate value)
	{
		if (FSigningCertificate != null)
		{
			Object[] tempObject = new Object[] {FSigningCertificate};
			SBUtils.freeAndNil(tempObject);
			FSigningCertificate = (TElX509Certificate)tempObject[0];
		}
	
		if (value == null)
		{
			FSigningCertificate = null;
		}
		else
		{
			FSigningCertificate = new TElX509Certificate();
			value.clone(FSigningCertificate, true);
		}
	}

	/**
	 * Same replace-with-clone rule as setSigningCertificate. The copy is published in metadata as
	 * the encryption key.
	 */
	public final void setEncryptionCertificate(TElX509Certificate value)
	{
		if (FEncryptionCertificate != null)
		{
			Object[] tempObject1 = new Object[] {FEncryptionCertificate};
			SBUtils.freeAndNil(tempObject1);
			FEncryptionCertificate = (TElX509Certificate)tempObject1[0];
		}
	
		if (value == null)
		{
			FEncryptionCertificate = null;
		}
		else
		{
			FEncryptionCertificate = new TElX509Certificate();
			value.clone(FEncryptionCertificate, true);
		}
	}

	/**
	 * Same replace-with-clone rule. The copy signs metadata only when FSignMetadata is also true.
	 */
	public final void setMetaSigningCertificate(TElX509Certificate value)
	{
		if (FMetaSigningCertificate != null)
		{
			Object[] tempObject2 = new Object[] {FMetaSigningCertificate};
			SBUtils.freeAndNil(tempObject2);
			FMetaSigningCertificate = (TElX509Certificate)tempObject2[0];
		}
	
		if (value == null)
		{
			FMetaSigningCertificate = null;
		}
		else
		{
			FMetaSigningCertificate = new TElX509Certificate();
			value.clone(FMetaSigningCertificate, true);
		}
	}

	/**
	 * Same replace-with-clone rule. The copy is embedded in holder-of-key confirmation data.
	 */
	public final void setConfirmationCertificate(TElX509Certificate value)
	{
		if (FConfirmationCertificate != null)
		{
			Object[] tempObject3 = new Object[] {FConfirmationCertificate};
			SBUtils.freeAndNil(tempObject3);
			FConfirmationCertificate = (TElX509Certificate)tempObject3[0];
		}
	
		if (value == null)
		{
			FConfirmationCertificate = null;
		}
		else
		{
			FConfirmationCertificate = new TElX509Certificate();
			value.clone(FConfirmationCertificate, true);
		}
	}

	public final void setDefaultPassiveAuthnContextClassRef(String ref)
	{
		// Only the two passive classes pass. Any other value throws and leaves the current default
		// unchanged.
		if (!(SBStrUtils.stringEquals(ref, "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol"))
			&& !(SBStrUtils.stringEquals(ref, "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient")))
		{
			throw new EElSAMLError("This AuthnContextClassRef value is not for passive authentication");
		}
	
		FDefaultPassiveAuthnContextClassRef = ref;
	}

	/**
	 * Used to reject a passive request whose chosen context would need user interaction. It tests
	 * the same pair the setter enforces.
	 */
	protected final boolean isAuthnContextClassRefPassive(String ref)
	{
		boolean result = false;
		result = (SBStrUtils.stringEquals(ref, "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol"))
			|| (SBStrUtils.stringEquals(ref, "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"));
		return result;
	}

	@Override
	public void open()
	{
		// Gives the host a last chance to configure the embedded server before it starts
		// listening.
		if (FOnBeforeHTTPSServerUse.method.code != null)
		{
			FOnBeforeHTTPSServerUse.invoke(this, FHTTPSServer);
		}
	
		FHTTPSServer.open();
	}

	@Override
	public void dataAvailable()
	{
		FHTTPSServer.dataAvailable();
	}

	@Override
	public void close(boolean Forced)
	{
		FHTTPSServer.close(Forced);
	}

	protected void doSSLError(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote)
	{
		if (FOnSSLError.method.code != null)
		{
			FOnSSLError.invoke(this, ErrorCode, Fatal, Remote);
		}
	}

	protected final void doOpenConnection(TObject Sender)
	{
		if (FOnOpenConnection.method.code != null)
		{
			FOnOpenConnection.invoke(this);
		}
	}

	protected final void doCloseConnection(TObject Sender, TSBCloseReason Reason)
	{
		if (FOnCloseConnection.method.code != null)
		{
			FOnCloseConnection.invoke(this, Reason);
		}
	}

	/**
	 * The log shows MaxLength bytes of the buffer as passed in.
	 */
	protected final void doReceive(TObject Sender, byte[] Buffer, int MaxLength, TSBInteger Received)
	{
		if ((SBDumper.Dumper != null)
			&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoReceive", Buffer, 0, MaxLength);
		}
	
		// Received is reset to zero before the handler runs. Without a receive handler the server
		// therefore sees no incoming data.
		TSBInteger.assign(0).fpcDeepCopy(Received);
		if (FOnReceive.method.code != null)
		{
			FOnReceive.invoke(this, Buffer, MaxLength, Received);
		}
	}

	protected final void doSend(TObject Sender, byte[] Buffer)
	{
		if ((SBDumper.Dumper != null)
			&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoSend", Buffer, 0, (Buffer != null) ? Buffer.length : 0);
		}
	
		if (FOnSend.method.code != null)
		{
			FOnSend.invoke(this, Buffer);
		}
	}

	/**
	 * Used only by the temporary server in processGenericRequest. Recording the code is what ends
	 * that method's pump loop, and the error is still forwarded to the host.
	 */
	protected void doLocalSSLError(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote)
	{
		FlocalErrorCode = ErrorCode;
		if (FOnSSLError.method.code != null)
		{
			FOnSSLError.invoke(this, ErrorCode, Fatal, Remote);
		}
	}

	/**
	 * Feeds the in-memory request to the temporary server. It copies up to MaxLength bytes from
	 * FInBuffer at FInOffset and advances the offset.
	 */
	protected final void doLocalReceive(TObject Sender, byte[] Buffer, int MaxLength, TSBInteger Received)
	{
		if ((SBDumper.Dumper != null)
			&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalReceive", Buffer, 0, MaxLength);
		}
	
		// Remaining bytes, capped at MaxLength. A 100-byte request read with MaxLength 64 yields
		// 64, then 36, then 0 once FInOffset reaches 100.
		Received.value = ((FInBuffer != null) ? FInBuffer.length : 0) - FInOffset;
		if (Received.value > MaxLength)
		{
			Received.value = MaxLength;
		}
	
		SBBufferUtils.sbMove(FInBuffer, FInOffset, Buffer, 0, Received.value);
		FInOffset = FInOffset + Received.value;
	}

	/**
	 * Collects what the temporary server writes. Each chunk grows FOutBuffer by its length and is
	 * copied at FOutOffset, so chunks of 10 and 5 bytes leave a 15-byte buffer and an offset of
	 * 15.
	 */
	protected final void doLocalSend(TObject sender, byte[] data)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalSend", data, 0, (((Object)data ==(Object)null)) ? (0) : (data.length));
			
		}
		
		// Resizes to the old length plus data.length. A null data adds nothing.
		FOutBuffer = (byte[])system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[(((FOutBuffer == null)) ? (0) : (FOutBuffer.length)) + (((data == null)) ? (0) : (data.length))], false, true);
		SBBufferUtils.sbMove(data, 0, FOutBuffer, FOutOffset, (((Object)data == (Object)null)) ? (0) : (data.length));
		FOutOffset += ((data == null)) ? (0) : (data.length);
	}

	@Override
	public boolean getActive()
	{
		return FHTTPSServer.getActive();
	}

	/**
	 * An explicitly set source ID wins. Otherwise the ID is recomputed on every call from the
	 * UTF-8 bytes of FURL + FMetadataURL, so changing either field changes it, and the result is
	 * not stored in FSourceID.
	 */
	public final byte[] getSourceID()
	{
		byte[] result = null;
		String[] U8S = new String[1];
		byte[] UTU = null;
		int len = 0;
		byte[] h = null;
		if ((((FSourceID == null)) ? (0) : (FSourceID.length)) == 0)
		{
			U8S[0] = "";
			system.fpc_unicodestr_concat(U8S, FURL, FMetadataURL);
			UTU = SBStrUtils.strToUTF8(U8S[0]);
			len = ((UTU == null)) ? (0) : (UTU.length);
			// 28929 is the hash algorithm identifier
			h = TElHashFunction.hash(TElHashFunction.class, 28929, UTU, 0, len);
			byte[][] A_UTU = new byte[1][];
			A_UTU[0] = UTU;
			// Releases the temporary UTF-8 bytes once they have been hashed.
			SBUtils.releaseArray(A_UTU);
			result = h;
		}
		else
		{
			result = FSourceID;
		}
		return result;
	}

	public final void setSourceID(byte[] value)
	{
		// Stores a copy of the bytes. An empty array sends getSourceID back to the derived hash.
		FSourceID = SBStrUtils.sbCopy(value);
	}

	/**
	 * Writes this provider's SAML metadata to stream. The entity ID is FURL + FMetadataURL,
	 * holding an IDP SSO descriptor and, when FAQS is set, an attribute authority descriptor.
	 * Returns false and writes nothing when the metadata-prepared handler cancels, and the
	 * metadata object is freed in either case.
	 */
	public final boolean saveMetadata(TElStream stream)
	{
		boolean result = false;
		TSBBoolean Cancel = new TSBBoolean();
		TElSAMLAttributeAuthorityDescriptorElement atr = null;
		String[] U8S = new String[1];
		TElSAMLEndpointType ept = null;
		TElSAMLIDPSSODescriptorElement idp = null;
		TElSAMLKeyDescriptorElement kel = null;
		TElSAMLMetadata mc = null;
		FpcBaseProcVarType handler = null;
		mc = new TElSAMLMetadata(true);
		try
		{
			idp = new TElSAMLIDPSSODescriptorElement();
			// The attribute is emitted only when true, so false leaves it out of the descriptor
			// entirely.
			if (FWantAuthnRequestsSigned)
			{
				idp.setWantAuthnRequestsSigned(FWantAuthnRequestsSigned);
				idp.setUseWantAuthnRequestsSigned(true);
			}
			
			// A key descriptor is added only for each certificate that is configured, with signing
			// and encryption as separate entries.
			if (FSigningCertificate != null)
			{
				kel = new TElSAMLKeyDescriptorElement();
				kel.setUse(TSBSAMLKeyUse.skuSigning);
				kel.init(FSigningCertificate);
				idp.getKeyDescriptors().add_2(kel);
			}
			
			if (FEncryptionCertificate != null)
			{
				kel = new TElSAMLKeyDescriptorElement();
				kel.setUse(TSBSAMLKeyUse.skuEncryption);
				kel.init(FEncryptionCertificate);
				idp.getKeyDescriptors().add_2(kel);
			}
			
			// Each set bit yields one endpoint at the same FURL + FSLS location with a different
			// binding; the default mask 56 gives three.
			if ((short)(FSLSBindings & 8) > 0)
			{
				ept = new TElSAMLSingleLogoutServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSLS);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)8));
				idp.getSingleLogoutServices().add_2(ept);
			}
			
			if ((short)(FSLSBindings & 16) > 0)
			{
				ept = new TElSAMLSingleLogoutServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSLS);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)16));
				idp.getSingleLogoutServices().add_2(ept);
			}
			
			if ((short)(FSLSBindings & 32) > 0)
			{
				ept = new TElSAMLSingleLogoutServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSLS);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)32));
				idp.getSingleLogoutServices().add_2(ept);
			}
			
			// Sign-on endpoints follow the same bit-per-binding rule over FSSOBindings at FURL +
			// FSSO.
			if ((short)(FSSOBindings & 8) > 0)
			{
				ept = new TElSAMLSingleSignOnServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSSO);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)8));
				idp.getSingleSignOnServices().add_2(ept);
			}
			
			if ((short)(FSSOBindings & 16) > 0)
			{
				ept = new TElSAMLSingleSignOnServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSSO);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)16));
				idp.getSingleSignOnServices().add_2(ept);
			}
			
			if ((short)(FSSOBindings & 32) > 0)
			{
				ept = new TElSAMLSingleSignOnServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FSSO);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)32));
				idp.getSingleSignOnServices().add_2(ept);
			}
			
			// The artifact resolution endpoint is published only for a non-empty path and always
			// with binding code 2.
			if ((((FARS == null)) ? (0) : (FARS.length())) > 0)
			{
				ept = new TElSAMLArtifactResolutionServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FARS);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)2));
				idp.getArtifactResolutionServices().add_2(ept);
			}
			
			if (FAuthSource != null)
			{
				String[] types = FAuthSource.getSupportedIdentifierTypes();
				int last = ((types == null) ? (0) : (types.length)) - 1;
				if (last >= 0)
				{
					int I = -1;
					do
					{
						I += 1;
						idp.getNameIDFormats().add(types[I]);
					}
					while (last > I);
				}
			}
			
			// Root element and entity ID are set here, so the service descriptors built above end
			// up inside it.
			mc.setRootElement(new TElSAMLEntityDescriptorElement());
			U8S[0] = "";
			system.fpc_unicodestr_concat(U8S, FURL, FMetadataURL);
			((TElSAMLEntityDescriptorElement)mc.getRootElement()).setEntityID(U8S[0]);
			(((TElSAMLEntityDescriptorElement)mc.getRootElement()).getDescriptors()).add_2(idp);
			// The attribute authority descriptor uses binding code 2 and the same name ID formats
			// as the IDP descriptor.
			if ((((FAQS == null)) ? (0) : (FAQS.length())) > 0)
			{
				ept = new TElSAMLAttributeServiceElement();
				U8S[0] = "";
				system.fpc_unicodestr_concat(U8S, FURL, FAQS);
				ept.setLocation(U8S[0]);
				ept.setBinding(TElSAMLBinding.bindingToStr((short)2));
				atr = new TElSAMLAttributeAuthorityDescriptorElement();
				atr.getAttributeServices().add_2(ept);
				if (FAuthSource != null)
				{
					String[] types = FAuthSource.getSupportedIdentifierTypes();
					int last = ((types == null) ? (0) : (types.length)) - 1;
					if (last >= 0)
					{
						int I = -1;
						do
						{
							I += 1;
							atr.getNameIDFormats().add(types[I]);
						}
						while (last > I);
					}
				}
				
				(((TElSAMLEntityDescriptorElement)mc.getRootElement()).getDescriptors()).add_2(atr);
			}
			
			// Signing needs both the flag and a metadata signing certificate. The flag alone
			// produces unsigned metadata.
			if ((FSignMetadata) && (FMetaSigningCertificate != null))
			{
				mc.setHandler(new TElSAMLSignatureHandler());
				((TElSAMLSignatureHandler)mc.getHandler()).setCertificate(FMetaSigningCertificate);
				((TElSAMLEntityDescriptorElement)mc.getRootElement()).setSigned(true);
			}
			
			// Cancel starts false. The handler may inspect or edit mc and set Cancel to suppress
			// output.
			TSBBoolean.assign(false).fpcDeepCopy(Cancel);
			if (FOnMetadataPrepared.method.code != null)
			{
				{
					FpcBaseProcVarType event = FOnMetadataPrepared;
					handler = event;
					((TSBSAMLMetadataPreparedEvent)handler).invoke(this, mc, Cancel);
				}
			}
			
			result = TSBBoolean.not(Cancel);
			if (result)
			{
				mc.saveToStream(stream);
			}
			
		}
		
		finally
		{
			Object[] A_mc = new Object[1];
			A_mc[0] = mc;
			SBUtils.freeAndNil(A_mc);
			mc = ((TElSAMLMetadata)A_mc[0]);
		}
		return result;
	}

	/**
	 * Processes one complete HTTP request given as bytes, without a socket. A temporary server is
	 * wired to the same request handlers but to the local send/receive/error handlers, then pumped
	 * with dataAvailable. ResponseBody[0] receives everything it wrote, unless an SSL error was
	 * recorded, in which case ResponseBody is left untouched.
	 */
	public final void processGenericRequest(byte[] RequestBody, byte[][] ResponseBody) throws ClassNotFoundException
	{
		TElHTTPSServer srv = new TElHTTPSServer();
		try
		{
			srv.setSendForbiddenAuto(false);
			srv.setSSLMode(false);
			((TElSSLServer)srv.getControl()).setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
			// The request and certificate handlers are shared with the main server, so the
			// provider's session and response state is used exactly as for socket traffic.
			srv.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[] {TObject.class,TElHTTPServerRequestParams.class,TSBBoolean.class}));
			srv.setOnData(new TSBDataEvent(this, "doData", new Class[] {TObject.class,Class.forName("[B")}));
			srv.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[] {TObject.class,TElHTTPServerRequestParams.class}));
			srv.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doClientCertificateValidate", new Class[] {TObject.class,TElX509Certificate.class,TElX509CertificateValidateResult.class}));
			srv.setOnSend(new TSBSendEvent(this, "doLocalSend", new Class[] {TObject.class,Class.forName("[B")}));
			srv.setOnReceive(new TSBReceiveEvent(this, "doLocalReceive", new Class[] {TObject.class,Class.forName("[B"),int.class,TSBInteger.class}));
			srv.setOnSSLError(new TSBErrorEvent(this, "doLocalSSLError", new Class[] {TObject.class,int.class,boolean.class,boolean.class}));
			// State from any earlier call is reset, and the input is copied so the caller's array
			// is never read after this point.
			FInBuffer = SBBufferUtils.cloneArray(RequestBody);
			FInOffset = 0;
			FOutBuffer = SBUtils.emptyArray();
			FOutOffset = 0;
			FlocalErrorCode = 0;
			srv.open();
			try
			{
				while (true)
				{
					// Pumps until all input has been consumed or an SSL error has been recorded.
					if (!(((((FInBuffer == null)) ? (0) : (FInBuffer.length)) > FInOffset))||(FlocalErrorCode != 0))
					{
						break;
					}
					srv.dataAvailable();
				}
				
				// On error nothing is returned. The finally blocks still close and free the
				// temporary server.
				if (FlocalErrorCode != 0)
				{
					return;
				}
				
				// The output is copied out before the server is closed, so bytes written during
				// close are not included.
				ResponseBody[0] = SBBufferUtils.cloneArray(FOutBuffer);
			}
			
			finally
			{
				srv.close(true);
			}
		}
		
		finally
		{
			Object[] A_srv = new Object[1];
			A_srv[0] = srv;
			SBUtils.freeAndNil(A_srv);
			srv = ((TElHTTPSServer)A_srv[0]);
		}
	}

	/**
	 * Moves FCurrentSession to newStage, then raises the stage event and then the session-changed
	 * event. FCurrentSession must not be null.
	 */
	protected final void changeSessionStage(TSBSAMLIDPStage newStage)
	{
		FpcBaseProcVarType handler = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ChangeSessionStage", "Stage: " + SBStrUtils.intToStr(newStage.fpcOrdinal()));
			
		}
		
		FCurrentSession.setStage(newStage);
		if (FOnChangeSessionStage.method.code != null)
		{
			{
				FpcBaseProcVarType stageEvent = FOnChangeSessionStage;
				handler = stageEvent;
				((TSBSAMLChangeIDPSessionStageEvent)handler).invoke(this, FCurrentSession, newStage);
			}
		}
		
		if (FOnSessionChanged.method.code != null)
		{
			{
				FpcBaseProcVarType sessionEvent = FOnSessionChanged;
				handler = sessionEvent;
				((TSBSAMLSessionEvent)handler).invoke(this, FCurrentSession);
			}
		}
	}

    /**
     * Extracts the session ID from the request's Cookie headers into cookieValue[0]. Each header
     * is split into pairs, each pair is split at "=", and the value of the last pair named
     * FSessionCookieName wins. For "a=1; IDPSESSION=xyz" the result is "xyz"; without a match it
     * stays empty.
     */
    protected final void processCookies(String[] cookieValue)
    {
	cookieValue[0] = null;

	cookieValue[0] = SBStrUtils.EmptyString;
	TElStringTokenizer tokenizer = new TElStringTokenizer();
	TElStringTokenizer tokenizer2 = null;
	try
	{
		// Splits on ";" and ",", keeping empty pieces out. Double quotes (code 34) stay in the
		// tokens so that delimiters inside quoted values do not split them.
		tokenizer.setDelimiters(";,");
		tokenizer.setOpeningQuote((char)34);
		tokenizer.setClosingQuote((char)34);
		tokenizer.setTrimQuotes(false);
		tokenizer.setTrimSpaces(true);
		tokenizer.setReturnEmptyTokens(false);
		tokenizer2 = new TElStringTokenizer();
		// The second tokenizer splits name from value at "=" and trims quotes, so "n=\"v\"" gives
		// the value v.
		tokenizer2.setDelimiters("=");
		tokenizer2.setTrimQuotes(true);
		tokenizer2.setReturnEmptyTokens(true);
		int i;
		int last = FCurrentRequest.getCookies().getCount() - 1;
		if (last >= 0)
		{
			i = -1;
			String name = "";
			String value = "";
			do
			{
				i++;
				tokenizer.setSourceString(FCurrentRequest.getCookies().getString(i));
				TElStringList list = tokenizer.getAll();
				try
				{
					int last2 = list.getCount() - 1;
					if (last2 >= 0)
					{
						int j = -1;
						do
						{
							j++;
							tokenizer2.setSourceString(list.getString(j));
							
							String[] nameRef = new String[1];
							system.fpc_initialize_array_unicodestring(nameRef,0);
							nameRef[0] = name;
							// A pair counts only when both a name and a value token are returned.
							boolean hasName = tokenizer2.getNext(nameRef);
							name = nameRef[0];
							if (hasName)
							{
								
								String[] valueRef = new String[1];
								system.fpc_initialize_array_unicodestring(valueRef,0);
								valueRef[0] = value;
								boolean hasValue = tokenizer2.getNext(valueRef);
								value = valueRef[0];
								if (hasValue)
								{
										if (SBStrUtils.stringEquals(FSessionCookieName, name))
											cookieValue[0] = value;
								}
								}
						}
						while (!(last2 <= j));
					}
				}
				finally
				{
					// Each header's token list is freed after use. The tokenizers are freed in the
					// outer finally.
					Object[] listRef = new Object[]{ list};
					SBUtils.freeAndNil(listRef);
					list = (TElStringList)listRef[0];
				}
			}
			while (!(last <= i));
		}
	}
	finally
	{
		Object[] tokenizer2Ref = new Object[]{ tokenizer2};
		SBUtils.freeAndNil(tokenizer2Ref);
		tokenizer2 = (TElStringTokenizer)tokenizer2Ref[0];
		Object[] tokenizerRef = new Object[]{ tokenizer};
		SBUtils.freeAndNil(tokenizerRef);
		tokenizer = (TElStringTokenizer)tokenizerRef[0];
	}
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
        String[] message = new String[1];
        system.fpc_initialize_array_unicodestring(message,0);
        message[0] = "";
        system.fpc_unicodestr_concat(message, "Session: ", cookieValue[0]);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessCookies", message[0]);
    }
	}

    /**
     * Finishes the reply: decides whether the session survives, issues the session cookie once,
     * sets content length and Server header, then sends headers, the body when present, and
     * completes the response.
     */
    protected final void sendResponse(TElHTTPSServer server)
    {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
        String[] message = new String[1];
        system.fpc_initialize_array_unicodestring(message,0);
        message[0] = "";
        system.fpc_unicodestr_concat(message, "FDestroySession: ", SBUtils.sbBoolToStr(FDestroySession));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
    }
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
        String[] message = new String[1];
        system.fpc_initialize_array_unicodestring(message,0);
        message[0] = "";
        system.fpc_unicodestr_concat(message, "FCurrentResponse StatusCode: ", SBStrUtils.intToStr(FCurrentResponse.getStatusCode()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
    }
		
	// The session survives only if nothing asked to destroy it and the status is 200, 302 or 404.
	// Any other status, such as 400, 403 or 500, destroys it.
	if ((!FDestroySession) && ((FCurrentResponse.getStatusCode() == 200) || (FCurrentResponse.getStatusCode() == 302) || (FCurrentResponse.getStatusCode() == 404)))
		FDestroySession = false;
	else
		FDestroySession = true;

	// destroySession() also nulls FCurrentSession, which is why the cookie code below checks for
	// null.
	if (FDestroySession)
		destroySession();

	// Rewinds the body the handlers wrote and takes its full size as Content-Length.
	FResponse.setPosition(0);
	FCurrentResponse.setContentLength(SBStreams.streamSize(FResponse));
	if (!FDestroySession)
	{
		// The cookie is issued once per session; the CookieSet flag keeps later responses from
		// repeating it.
		boolean needsCookie = (FCurrentSession != null);
		if (needsCookie)
			needsCookie = !FCurrentSession.getCookieSet();
		if (needsCookie)
		{
			FCurrentSession.setCookieSet(true);
			if (FOnSessionChanged.method.code != null)
				FOnSessionChanged.invoke(this, FCurrentSession);

				String sessionId = FCurrentSession.getSession();
				// No cookie is written for an empty session ID.
				if ((sessionId == null ? 0 : sessionId.length()) > 0)
				{
						
						String[] cookieRef = new String[1];
						system.fpc_initialize_array_unicodestring(cookieRef,0);
						cookieRef[0] = "";
						
						// Builds "name=id; Path=/". Path=/ makes the cookie return for every path
						// of the server, not only the current one.
						String[] cookieParts = new String[4];
						system.fpc_initialize_array_unicodestring(cookieParts,0);
						cookieParts[0] = FSessionCookieName;
						cookieParts[1] = "=";
						cookieParts[2] = FCurrentSession.getSession();
						cookieParts[3] = "; Path=/";
						system.fpc_unicodestr_concat_multi(cookieRef, cookieParts);
						String httpCookie = cookieRef[0];
						// Adds "; Expires=<HTTP date of the session expiry>" only when FSessionTTL
						// is positive. Without Expires the cookie carries no expiry date.
						if (FSessionTTL > 0)
						{
								String expires = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
								
								String[] expiresRef = new String[1];
								system.fpc_initialize_array_unicodestring(expiresRef,0);
								expiresRef[0] = httpCookie;
								
								String[] expiresParts = new String[3];
								system.fpc_initialize_array_unicodestring(expiresParts,0);
								expiresParts[0] = httpCookie;
								expiresParts[1] = "; Expires=";
								expiresParts[2] = expires;
								system.fpc_unicodestr_concat_multi(expiresRef, expiresParts);
								httpCookie = expiresRef[0];

								String[] expiresReleaseRef = new String[1];
								system.fpc_initialize_array_unicodestring(expiresReleaseRef,0);
								expiresReleaseRef[0] = expires;
								SBUtils.releaseString(expiresReleaseRef);
								expires = expiresReleaseRef[0];
						}
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message,0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Cookie: ", httpCookie);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
			}
						FCurrentResponse.getCookies().add(httpCookie);

						String[] cookieReleaseRef = new String[1];
						system.fpc_initialize_array_unicodestring(cookieReleaseRef,0);
						cookieReleaseRef[0] = httpCookie;
						SBUtils.releaseString(cookieReleaseRef);
						httpCookie = cookieReleaseRef[0];
				}
		}
	}

	if ((FServerName == null ? 0 : FServerName.length()) > 0)
		FCurrentResponse.setServer(FServerName);

	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
		String[] message = new String[1];
		system.fpc_initialize_array_unicodestring(message,0);
		message[0] = "";
		system.fpc_unicodestr_concat(message, "FCurrentResponse Server: ", FCurrentResponse.getServer());
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
	}
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
        String[] message = new String[1];
        system.fpc_initialize_array_unicodestring(message,0);
        message[0] = "";
        system.fpc_unicodestr_concat(message, "FCurrentResponse ContentLength: ", SBStrUtils.intToStr(FCurrentResponse.getContentLength()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
    }
		
	// Headers go first, the body only when its length is positive, and responseComplete ends the
	// exchange.
	server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
	if (FCurrentResponse.getContentLength() > 0)
		server.sendResponseData(FResponse);

	server.responseComplete();
	}

    /**
     * Classifies the current request's binding from URL and body. The redirect detector on the URL
     * gives 8 for result ordinal 1 and 32 for ordinal 3. Otherwise the body is tried with the POST
     * detector (16) and then the SOAP detector (2). A request none of them recognizes throws.
     */
    protected final short detectRequestBindingType()
    {
    	short result = 0;
    	TSBString pkg = new TSBString();
    	TSBSAMLDataType dt = TSBSAMLDataType.sdtNone;
    	    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
    	        String[] message = new String[1];
    	        system.fpc_initialize_array_unicodestring(message,0);
    	        message[0] = "";
    	        system.fpc_unicodestr_concat(message, "FCurrentRequest.URL: ", FCurrentRequest.getURL());
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DetectRequestBindingType", message[0]);
    	}
    	dt = TElSAMLRedirectBinding.detect(FCurrentRequest.getURL(),pkg);
    	if (dt.fpcOrdinal() == 1)
    	{
    		result = 8;
    	}
    	else
    	{
    		if (dt.fpcOrdinal() == 3)
    		{
    			result = 32;
    		}
    		else
    		{
    			// The body is copied out and FData is rewound so later readers such as
    			// loadRequest's streamToStr start from the beginning.
    			byte[] message = SBXMLSAMLCore.streamToArray(FData);
    			try
    			{
    				FData.setPosition(0);
    				dt = TElSAMLPOSTBinding.detect(message,pkg);
    				if (dt.fpcOrdinal() == 1)
    				{
    					result = 16;
    				}
    				else
    				{
    					// The SOAP detector takes the body as a string, which is released right
    					// after detection.
    					String buffer = SBUtils.stringOfBytes(message);
    					dt = TElSAMLSOAPBinding.detect(buffer,pkg);
    					if (dt.fpcOrdinal() == 1)
    						result = 2;
    					else
    						result = 1;

    					String[] bufferRef = new String[1];
    					system.fpc_initialize_array_unicodestring(bufferRef,0);
    					bufferRef[0] = buffer;
    					SBUtils.releaseString(bufferRef);
    					buffer = bufferRef[0];
    				}
    			}
    			finally
    			{
    				byte[][] messageRef = new byte[1][];
    				system.fpc_initialize_array_dynarr(messageRef,0);
    				messageRef[0] = message;
    				SBUtils.releaseArray(messageRef);
    				message = messageRef[0];
    			}
    		}
    	}
    	// 1 marks "no binding found" and is turned into an exception, so callers only ever see 2,
    	// 8, 16 or 32.
    	if (result == 1)
    		throw new EElSAMLError("Wrong binding type");
    	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
    		String[] message = new String[1];
    		system.fpc_initialize_array_unicodestring(message,0);
    		message[0] = "";
    		system.fpc_unicodestr_concat(message, "Result: ", SBStrUtils.intToStr(result));
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DetectRequestBindingType", message[0]);
    	}
    	return result;
    }

    /**
     * Linear search comparing each provider's source ID bytes with id. The first match wins, and
     * null is returned when none matches or the list is empty.
     */
    protected final TElSAMLServiceProviderInfo findSPBySourceID(byte[] id)
    {
    	TElSAMLServiceProviderInfo result = null;
    	int i;
    	int last = 0;
    	    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
    	    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "FindSPBySourceID", "ID:");

    	    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "FindSPBySourceID", id, 0, id != null ? id.length : 0);
    	}
    	last = FSPList.getCount() - 1;
    	if (last >= 0)
    	{
    		i = -1;
    		do
    		{
    			i++;
    			if (SBBufferUtils.compareContent(((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getSourceID(),id))
    			{
    				result = (TElSAMLServiceProviderInfo)FSPList.getItem(i);
    				break;
    			}
    		}
    		while (!(last <= i));
    	}
    	return result;
    }

	// Two URLs match when scheme, host and port are equal; path, query and fragment are ignored.
	protected final boolean compareURLs(String url1, String url2) {
		boolean result;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
				"TElSAMLIdentityProvider", "CompareURLs", "URL1: "+url1);

			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
				"TElSAMLIdentityProvider", "CompareURLs", "URL2: "+url2);
		}

		String[] refinedScheme11 = {""}, refinedUser11 = {""}, refinedPassword11 = {""}, refinedHost11 = {""};
		String[] refinedPath11 = {""}, refinedQuery11 = {""}, refinedFragment11 = {""};
		short[] port11 = {(short)(0)};
		// parseURL fills the one-element arrays. The port arrives as a short and is masked to
		// 0..65535, so a port such as 65535 does not compare as -1.
		SBStrUtils.parseURL(url1, true, refinedScheme11, refinedUser11, refinedPassword11, refinedHost11,port11, refinedPath11, refinedQuery11, refinedFragment11);
		String scheme11 = refinedScheme11[0], user11 = refinedUser11[0], password11 = refinedPassword11[0], host11 = refinedHost11[0];
		int port12 = port11[0] & 0xffff;
		String path11 = refinedPath11[0], query11 = refinedQuery11[0], fragment11 = refinedFragment11[0];

		String[] refinedScheme21 = {""}, refinedUser21 = {""}, refinedPassword21 = {""}, refinedHost21 = {""};
		String[] refinedPath21 = {""}, refinedQuery21 = {""}, refinedFragment21 = {""};
		short[] port21 = {(short)(0)};
		SBStrUtils.parseURL(url2, true, refinedScheme21, refinedUser21, refinedPassword21, refinedHost21, port21, refinedPath21, refinedQuery21, refinedFragment21);
		String scheme21 = refinedScheme21[0], user21 = refinedUser21[0], password21 = refinedPassword21[0], host21 = refinedHost21[0];
		int port22 = port21[0] & 0xffff;
		String path21 = refinedPath21[0], query21 = refinedQuery21[0], fragment21 = refinedFragment21[0];

		result = false;

		if (SBStrUtils.stringEquals(scheme11, scheme21)&&
				SBStrUtils.stringEquals(host11, host21)&&
				(port22==port12))
		{
			result = true;
		}

		// Every parsed part is released, whether or not it took part in the comparison.
		String[] released = {scheme11};
		SBUtils.releaseString(released);
		scheme11 = released[0];
		released = new String[] {user11};
		SBUtils.releaseString(released);
		user11 = released[0];
		released = new String[] {password11};
		SBUtils.releaseString(released);
		password11 = released[0];
		released = new String[] {host11};
		SBUtils.releaseString(released);
		host11 = released[0];
		released = new String[] {path11};
		SBUtils.releaseString(released);
		path11 = released[0];
		released = new String[] {query11};
		SBUtils.releaseString(released);
		query11 = released[0];
		released = new String[] {fragment11};
		SBUtils.releaseString(released);
		fragment11 = released[0];

		released = new String[] {scheme21};
		SBUtils.releaseString(released);
		scheme21 = released[0];
		released = new String[] {user21};
		SBUtils.releaseString(released);
		user21 = released[0];
		released = new String[] {password21};
		SBUtils.releaseString(released);
		password21 = released[0];
		released = new String[] {host21};
		SBUtils.releaseString(released);
		host21 = released[0];
		released = new String[] {path21};
		SBUtils.releaseString(released);
		path21 = released[0];
		released = new String[] {query21};
		SBUtils.releaseString(released);
		query21 = released[0];
		released = new String[] {fragment21};
		SBUtils.releaseString(released);
		fragment21 = released[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
				"TElSAMLIdentityProvider", "CompareURLs", "Result: "+SBUtils.sbBoolToStr(result));
		}

		return result;
	}

	// Returns the first endpoint in the list with the given binding, or null if none matches.
	public static final TElSAMLEndpoint findEPByBinding(SBSAMLIdentityProviderEmptyFrame nestedVars, ArrayList localEPs, short binding) {
		TElSAMLEndpoint result;

		int i = 0;
		int i2;
		int i3 = localEPs.getCount() - 1;

		// The do-while checks index i2 and stops after the last index. An empty list skips the
		// loop and returns null.
		if (i3>=0) {
			do {
				i2 = i;
				if (((TElSAMLEndpoint) localEPs.getItem(i2)).getBinding() == binding) {
					return ((TElSAMLEndpoint) localEPs.getItem(i2));
				}
				i++;
			} while (!(i3 == i2));
		}

		result = null;

		return result;
	}

    /**
     * Decodes the SAML request of the current HTTP message and prepares the session to answer it.
     * Parse failures and unknown providers set Status[0] to 400 or 500 and return null.
     * Protocol-level rejections are answered through createResponse and return null with Status
     * left at 0. On success the request is stored in the session, its response endpoint and
     * binding are set, and the request is returned.
     */
    protected final TElSAMLRequestAbstractType loadRequest(String[] Destinations, int[] Status) throws Exception {
        TElSAMLRequestAbstractType Result = null;
        SBSAMLIdentityProviderEmptyFrame NestedVars = new SBSAMLIdentityProviderEmptyFrame();

        TSBBoolean Processed = new TSBBoolean();
        String Res = SBStrUtils.EmptyString;
        TElSAMLArtifact Artifact = null;
        byte[] ArtifactStr = null;
        short RqB;
        TElSAMLBinding RequestBinding = null;
        TElXMLDOMDocument Doc = null;
        TElSAMLAuthnRequestElement AuthnReq = null;
        TElSAMLEndpoint EP = null;
        String SessionIndex = SBStrUtils.EmptyString;
        TElXMLKeyInfoX509Data ki = null;
        TElX509Certificate Cert;
        TElMemoryStream FMS = null;
        TElSAMLRequestAbstractType R = null;
        TElSAMLRequestAbstractType SPLookupReq = null;
        ArrayList EPs = null;
        boolean Found;
        boolean Succeeded;
        long LocalDT;
        long IIDT;
        String TempStr;
        try {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                    "TElSAMLIdentityProvider", "LoadRequest", "Destinations:");
                for (int i = 0, last = (Destinations != null ? Destinations.length : 0) - 1; i <= last; i++) 
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                        "TElSAMLIdentityProvider", "LoadRequest", Destinations[i]);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                    "TElSAMLIdentityProvider", "LoadRequest", "FCurrentRequest URL: " + FCurrentRequest.getURL());
            }
            // Zero means no HTTP-level failure. Callers use it to tell a reported status apart
            // from a null result.
            Status[0] = 0;
            RqB = detectRequestBindingType();
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                    "TElSAMLIdentityProvider", "LoadRequest", "BindingType: " + SBStrUtils.intToStr(RqB));

            switch (RqB) {
                // Artifact path: the artifact in the URL identifies the provider by source ID
                // before anything else, since resolveArtifact needs FCurrentSP. The real message
                // is then fetched from that provider.
                case 32	: // Artifact	
                     { 
                        RequestBinding = new TElSAMLRedirectBinding();
                        try {
                            RequestBinding.setOnXMLReceived(FOnBindingXMLReceived);
                            if (FOnBeforeBindingUse.method.code != null) 
                                FOnBeforeBindingUse.invoke(this, RequestBinding, TSBSAMLBindingMode.sbmIncomingRequest);
                            ArtifactStr = ((TElSAMLRedirectBinding)RequestBinding).loadArtifact(FCurrentRequest.getURL());
                            // RelayState is kept in the session so that createResponse can echo it
                            // back to the provider.
                            FCurrentSession.setRelayState(((TElSAMLRedirectBinding)RequestBinding).getRelayState());
                            Artifact = new TElSAMLArtifact();
                            try {
                                Artifact.loadFromBuffer(ArtifactStr);
                                FCurrentSP = findSPBySourceID(Artifact.getSourceID());
                                // LastSP is recorded even when the lookup failed and it is null.
                                FCurrentSession.setLastSP(FCurrentSP);
                                if (FCurrentSP == null) {
                                    Status[0] = 500;
                                    return Result;
                                }
                            } finally {
                                SBUtils.freeAndNil(new Object[] { Artifact });
                                Artifact = null;
                            }
                        } finally {
                            SBUtils.freeAndNil(new Object[] { RequestBinding });
                            RequestBinding = null;
                        }
                        // Artifact bytes become a string for the ArtifactResolve request. An empty
                        // answer means resolution failed and maps to 500.
                        TempStr = SBUtils.stringOfBytes(ArtifactStr);
                        Res = resolveArtifact(TempStr);
                        if ((Res == null ? 0 : Res.length()) == 0) {
                            Status[0] = 500;
                            return Result;
                        }
                        SBUtils.releaseString(new String[] { TempStr });
                        SBUtils.releaseArray(new byte[][] { ArtifactStr });
                    } 
					break;
										
                // POST path: the form body in FData is decoded in server mode, and its RelayState
                // is kept.
                case 16	: // POST
                     { 
                        RequestBinding = new TElSAMLPOSTBinding();
                        try {
                            RequestBinding.setOnXMLReceived(FOnBindingXMLReceived);
                            ((TElSAMLPOSTBinding)RequestBinding).setMode(TSBSAMLPOSTBindingMode.spmServer);
                            if (FOnBeforeBindingUse.method.code != null) 
                                FOnBeforeBindingUse.invoke(this, RequestBinding, TSBSAMLBindingMode.sbmIncomingRequest);
                            TempStr = SBXMLSAMLCore.streamToStr(FData);
                            Res = RequestBinding.loadRequest(TempStr);
                            SBUtils.releaseString(new String[] { TempStr });
                            FCurrentSession.setRelayState(((TElSAMLPOSTBinding)RequestBinding).getRelayState());
                        } finally {
                            SBUtils.freeAndNil(new Object[] { RequestBinding });
                            RequestBinding = null;
                        }
                    } 
					break;
										
                // SOAP path: the envelope in FData is unwrapped. SOAP carries no RelayState.
                case 2	: // SOAP
                     { 
                        RequestBinding = new TElSAMLSOAPBinding();
                        try {
                            RequestBinding.setOnXMLReceived(FOnBindingXMLReceived);
                            if (FOnBeforeBindingUse.method.code != null) 
                                FOnBeforeBindingUse.invoke(this, RequestBinding, TSBSAMLBindingMode.sbmIncomingRequest);
                            TempStr = SBXMLSAMLCore.streamToStr(FData);
                            Res = RequestBinding.loadRequest(TempStr);
                            SBUtils.releaseString(new String[] { TempStr });
                        } finally {
                            SBUtils.freeAndNil(new Object[] { RequestBinding });
                            RequestBinding = null;
                        }
                    } 
					break;
										
                // Redirect path: the message and RelayState are decoded from the URL query.
                case 8	: // Redirect
                     { 
                        RequestBinding = new TElSAMLRedirectBinding();
                        try {
                            RequestBinding.setOnXMLReceived(FOnBindingXMLReceived);
                            if (FOnBeforeBindingUse.method.code != null) 
                                FOnBeforeBindingUse.invoke(this, RequestBinding, TSBSAMLBindingMode.sbmIncomingRequest);
                            Res = ((TElSAMLRedirectBinding)RequestBinding).loadRequest(FCurrentRequest.getURL());
                            FCurrentSession.setRelayState(((TElSAMLRedirectBinding)RequestBinding).getRelayState());
                        } finally {
                            SBUtils.freeAndNil(new Object[] { RequestBinding });
                            RequestBinding = null;
                        }
                    } 
					break;
										
                default	:
                     { 
                        Status[0] = 400;
                        return Result;}
				
            }
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                    "TElSAMLIdentityProvider", "LoadRequest", "Res: " + Res);
            // The decoded XML text is written into a memory stream via bytesOfString and parsed
            // into a DOM.
            Doc = new TElXMLDOMDocument();
            try {
                FMS = new TElMemoryStream();
                try {
                    TempStr = Res;
                    ArtifactStr = SBUtils.bytesOfString(TempStr);
                    FMS.write(ArtifactStr, 0, ArtifactStr != null ? ArtifactStr.length : 0);
                    FMS.setPosition(0L);
                    SBUtils.releaseArray(new byte[][] { ArtifactStr });
                    Doc.loadFromStream(FMS);
                } finally {
                    SBUtils.freeAndNil(new Object[] { FMS });
                    FMS = null;
                }
                // getInstance picks the request class from the document. Null means an unsupported
                // element and maps to 400.
                R = TElSAMLRequestAbstractType.getInstance(Doc);
                if (R == null) {
                    Status[0] = 400;
                    return Result;
                }
                // the request object is released unless every check below passes
                Succeeded = false;
                try {
                    FCurrentSession.setRequest(R);
                    // A fresh 32-character session index is generated for each request. It is
                    // stored in the session only when the provider is found by the lookup below.
                    SessionIndex = SBXMLSAMLCore.generateID(32);
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                            "TElSAMLIdentityProvider", "LoadRequest", "SessionIndex: " + SessionIndex);
                    // Provider still unknown for the POST, SOAP and Redirect paths. A second
                    // unsigned parse serves only the lookup, because whose certificate verifies
                    // the request is not known yet. The checks are tried in order: issuer equal to
                    // an entity ID; issuer sharing scheme, host and port with an entity ID or SP
                    // name qualifier; matching assertion consumer URL; matching signing
                    // certificate.
                    if (FCurrentSP == null) {
                        SPLookupReq = TElSAMLRequestAbstractType.getInstance(Doc);
                        try {
                            SPLookupReq.loadFromXML(Doc.getDocumentElement());
                            if (SPLookupReq.getIssuer() != null) 
                                for (int i = 0, last = FSPList.getCount() - 1; i <= last; i++) {
                                    if (SBStrUtils.stringEquals(SPLookupReq.getIssuer().getValue(), ((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getEntityID()) || 
                                        compareURLs(SPLookupReq.getIssuer().getValue(), ((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getEntityID()) || 
                                        compareURLs(SPLookupReq.getIssuer().getValue(), ((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getSPNameQualifier())) {
                                        FCurrentSP = ((TElSAMLServiceProviderInfo)FSPList.getItem(i));
                                        FCurrentSession.setLastSP(FCurrentSP);
                                        FCurrentSession.setSessionIndex(SessionIndex);
                                        FCurrentSession.addServiceProvider(SessionIndex, FCurrentSP);
                                        break;
                                    }
                                }
                            if ((FCurrentSP == null) && (SPLookupReq instanceof TElSAMLAuthnRequestElement)) {
                                // Second try for AuthnRequests: the requested assertion consumer
                                // URL is compared with each provider's endpoint locations.
                                TempStr = ((TElSAMLAuthnRequestElement)SPLookupReq).getAssertionConsumerServiceURL();
                                if ((TempStr == null ? 0 : TempStr.length()) > 0) {
                                    for (int i = 0, last = FSPList.getCount() - 1; i <= last; i++) {
                                        for (int j = 0, lastEP = ((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getAssertionConsumerServiceCount() - 1; j <= lastEP; j++) {
                                            if (SBStrUtils.stringEquals(((TElSAMLAuthnRequestElement)SPLookupReq).getAssertionConsumerServiceURL(), ((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getAssertionConsumerServices(j).getLocation())) {
                                                FCurrentSP = ((TElSAMLServiceProviderInfo)FSPList.getItem(i));
                                                FCurrentSession.setLastSP(FCurrentSP);
                                                FCurrentSession.setSessionIndex(SessionIndex);
                                                FCurrentSession.addServiceProvider(SessionIndex, FCurrentSP);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Last try for signed requests: each embedded X.509 key info
                            // certificate is compared with each provider's signing certificate.
                            if ((FCurrentSP == null) && SPLookupReq.getSigned() && (SPLookupReq.getSignature().getKeyInfo().getCount() > 0)) {
                                for (int j = 0, lastKey = SPLookupReq.getSignature().getKeyInfo().getCount() - 1; j <= lastKey; j++) {
                                    ki = (TElXMLKeyInfoX509Data)SPLookupReq.getSignature().getKeyInfo().getItem(j);
                                    Cert = ki.getCertificate();
                                    if (Cert != null) 
                                        for (int i = 0, last = FSPList.getCount() - 1; i <= last; i++) {
                                            if (Cert.equals(((TElSAMLServiceProviderInfo)FSPList.getItem(i)).getSigningCertificate())) {
                                                FCurrentSP = ((TElSAMLServiceProviderInfo)FSPList.getItem(i));
                                                FCurrentSession.setLastSP(FCurrentSP);
                                                FCurrentSession.setSessionIndex(SessionIndex);
                                                FCurrentSession.addServiceProvider(SessionIndex, FCurrentSP);
                                                break;
                                            }
                                        }
                                }
                            }
                            // An unidentified provider ends with HTTP 500. The finally block still
                            // frees the lookup copy.
                            if (FCurrentSP == null) {
                                Status[0] = 500;
                                return Result;
                            }
                        } finally {
                            SBUtils.freeAndNil(new Object[] { SPLookupReq });
                            SPLookupReq = null;
                        }
                    }
                    // The real parse verifies the signature with the provider's signing
                    // certificate and validates references.
                    R.setHandler( new TElSAMLSignatureHandler());
                    ((TElSAMLSignatureHandler)R.getHandler()).setCertificate(FCurrentSP.getSigningCertificate());
                    ((TElSAMLSignatureHandler)R.getHandler()).setValidateReferences(true);
                    R.loadFromXML(Doc.getDocumentElement());
                    // A version other than "2.0" is answered with a VersionMismatch status
                    // response.
                    if (!SBStrUtils.stringEquals(R.getVersion(), "2.0")) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch");
                        return Result;
                    }
                    // Absolute clock skew between local time and IssueInstant. Local 1000 and
                    // issue 1040 give 40, which passes while it does not exceed
                    // FMaxIssueInstantTimeDiff.
                    LocalDT = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
                    IIDT = SBDateUtils.dateTimeToUnixTime(R.getIssueInstant());
                    if (LocalDT - IIDT < 0)
                        IIDT = IIDT - LocalDT;
                    else
                        IIDT = LocalDT - IIDT;
                    if (FMaxIssueInstantTimeDiff < IIDT) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                        return Result;
                    }
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                            "TElSAMLIdentityProvider", "LoadRequest", "Result Destination: " + R.getDestination());
                    // a request without a destination is accepted, otherwise it must match one of the given destinations
                    TempStr = R.getDestination();
                    Found = (TempStr == null ? 0 : TempStr.length()) == 0;
                    if (!Found) {
                        for (int i = 0, last = (Destinations != null ? Destinations.length : 0) - 1; i <= last; i++) {
                            if (SBStrUtils.stringEquals(R.getDestination(), Destinations[i])) {
                                Found = true;
                                break;
                            }
                        }
                    }
                    if (!Found) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                        return Result;
                    }
                    // Processed starts true. The request-received handler may set it false to have
                    // the request denied.
                    TSBBoolean.assign(true).fpcDeepCopy(Processed);
                    if (FOnRequestReceived.method.code != null) FOnRequestReceived.invoke(this, R, Processed);
                    if (TSBBoolean.not(Processed)) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                        return Result;
                    }
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", 
                            "TElSAMLIdentityProvider", "LoadRequest", "Result Class: " + R.getClass().getName());
                    // Chooses where the AuthnRequest's answer goes. With no index and no URL:
                    // default endpoint, else preferred binding, else first endpoint. With a URL: a
                    // single endpoint is used, several are narrowed by protocol binding or
                    // preferred binding, and none fails. With an index: that endpoint or
                    // AuthnFailed.
                    if (R instanceof TElSAMLAuthnRequestElement) {
                        AuthnReq = (TElSAMLAuthnRequestElement)R;
                        if (AuthnReq.getAssertionConsumerServiceIndex() < 0) {
                            TempStr = AuthnReq.getAssertionConsumerServiceURL();
                            if ((TempStr == null ? 0 : TempStr.length()) <= 0) {
                                EP = FCurrentSP.findDefaultAssertionConsumerServiceEP();
                                if (EP == null) {
                                    EP = FCurrentSP.findAssertionConsumerServiceEP(FPreferredSingleSignOnResponseBinding);
                                    if (EP == null) {
                                        // A provider with no assertion consumer endpoints at all
                                        // throws instead of answering.
                                        if (FCurrentSP.getAssertionConsumerServiceCount() <= 0)
                                            throw new EElSAMLError("Can't find endpoint to send response to");
                                        EP = FCurrentSP.getAssertionConsumerServices(0);
                                    }
                                }
                                FCurrentSession.setBinding(EP.getBinding());
                                FCurrentSession.setResponseLocation(EP.getLocation());
                            }
                             else {
                                EPs = FCurrentSP.findAssertionConsumerServiceEP(AuthnReq.getAssertionConsumerServiceURL());
                                try {
                                    if (EPs.getCount() == 1) {
                                        EP = ((TElSAMLEndpoint)EPs.getItem(0));
                                        FCurrentSession.setBinding(EP.getBinding());
                                        FCurrentSession.setResponseLocation(EP.getLocation());
                                        // With exactly one endpoint at the URL, a requested
                                        // ProtocolBinding still replaces the endpoint's binding.
                                        TempStr = AuthnReq.getProtocolBinding();
                                        if ((TempStr == null ? 0 : TempStr.length()) > 0)
                                            FCurrentSession.setBinding(TElSAMLBinding.strToBinding(AuthnReq.getProtocolBinding()));

                                    } else if (EPs.getCount() <= 1) {
                                        // No endpoint at the requested URL; the count here is 0.
                                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed");
                                        return Result;
                                    } else {
                                        EP = null;
                                        // Several endpoints share the URL: the requested
                                        // ProtocolBinding is tried first, then the preferred
                                        // sign-on binding.
                                        TempStr = AuthnReq.getProtocolBinding();
                                        if ((TempStr == null ? 0 : TempStr.length()) > 0)
                                            EP = findEPByBinding(NestedVars, EPs, TElSAMLBinding.strToBinding(AuthnReq.getProtocolBinding()));
                                        if (EP == null)
                                            EP = findEPByBinding(NestedVars, EPs, FPreferredSingleSignOnResponseBinding);
                                        if (EP != null) {
                                            FCurrentSession.setBinding(EP.getBinding());
                                            FCurrentSession.setResponseLocation(EP.getLocation());
                                        } else {
                                            createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding");
                                            return Result;
                                        }
                                    }
                                } finally {
                                    // The endpoint list is freed. The chosen endpoint belongs to
                                    // the provider, so its binding and location were copied into
                                    // the session before this point.
                                    SBUtils.freeAndNil(new Object[] { EPs });
                                    EPs = null;
                                }
                            }
                        }
                         else {
                            // The requested endpoint index must exist at the provider, otherwise
                            // the answer is AuthnFailed.
                            EP = FCurrentSP.findAssertionConsumerServiceEP(AuthnReq.getAssertionConsumerServiceIndex());
                            if (EP == null) {
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed");
                                return Result;
                            }
                            FCurrentSession.setBinding(EP.getBinding());
                            FCurrentSession.setResponseLocation(EP.getLocation());
                        }
                         
                    } else if (R instanceof TElSAMLLogoutRequestElement) {
                        // Logout answers go to the provider's logout endpoint with the preferred
                        // binding, else its first logout endpoint. They throw when the provider
                        // has none.
                        EP = FCurrentSP.findSingleLogoutServiceEP(FPreferredSingleLogoutResponseBinding);
                        if (EP == null) {
                            if (FCurrentSP.getSingleLogoutServiceCount() <= 0)
                                throw new EElSAMLError("Can't find endpoint to send response to");
                            EP = FCurrentSP.getSingleLogoutServices(0);
                        }
                        FCurrentSession.setBinding(EP.getBinding());
                        FCurrentSession.setResponseLocation(EP.getLocation());
                    } else if (R instanceof TElSAMLArtifactResolveElement) {
                        // artifact resolution is answered over SOAP
                        FCurrentSession.setBinding((short) 2);
                        FCurrentSession.setResponseLocation(SBStrUtils.EmptyString);
                    }
                    if (FOnSessionChanged.method.code != null) 
                        FOnSessionChanged.invoke(this, FCurrentSession);
                    Succeeded = true;
                } finally {
                    if (!Succeeded) {
                        SBUtils.freeAndNil(new Object[] { R });
                        R = null;
                    }
                }
                // R survives only when every check passed; otherwise the finally above has freed
                // it and it is null here.
                Result = R;
            } finally {
                // The DOM is freed on every exit.
                SBUtils.freeAndNil(new Object[] { Doc });
                Doc = null;
            }
            return Result;}
        catch (Throwable caughtException) {
            throw rethrow$(caughtException);}
        
    }

  /**
   * Answers 200 with whatever FResponse already holds.
   */
  protected final void supplyResource()
  {
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SupplyResource", "Supply Resource");
    setResponseStatus(200);
  }

  protected final void supplyMetadata()
  {
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SupplyMetadata", "Supply Metadata");
    // Metadata goes straight into the response body. A cancelled build gives 404, and a success
    // gives 200 with an XML content type.
    if (!saveMetadata(FResponse))
      setResponseStatus(404);
    else
    {
      FCurrentResponse.setContentType("application/xml");
      setResponseStatus(200);
    }
  }

  /**
   * True only for AuthnRequest, LogoutRequest and ArtifactResolve elements. Null and every other
   * type give false.
   */
  protected final boolean correctRequestType(TElSAMLRequestAbstractType request)
  {
    boolean result;
    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && (request != null))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", "RequestType ID: " + request.getID());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", "RequestType ElementName: " + request.getElementName());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", "RequestType Destination: " + request.getDestination());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", "RequestType Consent: " + request.getConsent());
    }

    result = false;
    if ((request instanceof TElSAMLAuthnRequestElement) || request instanceof TElSAMLLogoutRequestElement || request instanceof TElSAMLArtifactResolveElement)
      result = true;

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", "Result: " + SBUtils.sbBoolToStr(result));
    return result;
  }

  /**
   * Builds one assertion for the current session and adds it to response. It carries issuer,
   * subject name ID, one subject confirmation, validity conditions, an authentication statement,
   * optional attribute statements and an optional signature. It reads FCurrentSession, FAuthSource
   * and FAttrList, and stores the chosen name ID back in the session.
   */
  protected final void generateAssertions(TElSAMLResponseElement response)
  {
    TElSAMLAssertionElement assertion;
    TElSAMLAuthnRequestElement authnrq;
    String code;
    TSBString strHolder = new TSBString();
    TElSAMLAttributeElement attr;
    TElSAMLAttributeStatementElement statement;
    int i;
    TElSAMLSignatureHandler hdl;

    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "GenerateAssertions", "Generating Assertions");
    // Both windows start FNotBeforeTimeout ms from now and end FAssertionsTTL ms after now; e.g. 0
    // and 300000 give a five-minute window starting at issue time.
    Date ts = SBDateUtils.dateTimeAddMillis((SBXMLSAMLCore.currentDateTime()), FNotBeforeTimeout);
    Date end = SBDateUtils.dateTimeAddMillis((SBXMLSAMLCore.currentDateTime()), FAssertionsTTL);
    // The assertion is encrypted only when the flag is set and the target provider has an
    // encryption certificate; otherwise it goes out plain.
    if (!FEncryptAssertions || FCurrentSession.getLastSP().getEncryptionCertificate() == null)
      assertion = new TElSAMLAssertionElement();
    else
    {
      TElSAMLEncryptionHandler encHdl = new TElSAMLEncryptionHandler();
      encHdl.setCertificate(FCurrentSession.getLastSP().getEncryptionCertificate());
      TElSAMLEncryptedAssertionElement encAssertion = new TElSAMLEncryptedAssertionElement();
      encAssertion.setHandler(encHdl);
      assertion = encAssertion;
    }

    assertion.setVersion("2.0");
    assertion.setID(SBXMLSAMLCore.generateID());
    assertion.setIssueInstant(SBXMLSAMLCore.currentDateTime());
    assertion.setIssuer(new TElSAMLIssuerElement());
    assertion.getIssuer().setValue(getServerURL());
    assertion.getIssuer().setFormat(SBStrUtils.EmptyString);
    assertion.setSubject(new TElSAMLSubjectElement());
    assertion.getSubject().setID(new TElSAMLNameIDElement());
    // "&&" binds tighter than "||", so this branch runs for an AuthnRequest or for unsolicited
    // sign-on.
    if ((FCurrentSession.getRequest() != null) && (FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement) || FCurrentSession.getIdPSSO())
    {
      if (!FCurrentSession.getIdPSSO())
        authnrq = ((TElSAMLAuthnRequestElement)(FCurrentSession.getRequest()));
      else
        authnrq = null;

      // A transient format, or unspecified with AllowCreate on a solicited request, reuses the
      // login's stored transient identifier or creates and stores a random 20-character one. Other
      // formats leave code empty so that it is looked up below.
      if ((FCurrentSession.getNameIDPolicyFormat() == null ? 0 : FCurrentSession.getNameIDPolicyFormat().length()) != 0)
      {
        if (SBStrUtils.stringEquals(FCurrentSession.getNameIDPolicyFormat(), "urn:oasis:names:tc:SAML:2.0:nameid-format:transient")
            || (SBStrUtils.stringEquals(FCurrentSession.getNameIDPolicyFormat(), "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified") && !FCurrentSession.getIdPSSO() && authnrq.getNameIDPolicy() != null && authnrq.getNameIDPolicy().getAllowCreate()))
        {
          code = FAuthSource.getIdentifier(FCurrentSession.getLogin(), "urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
          if ((code == null ? 0 : code.length()) == 0)
          {
            code = SBXMLSAMLCore.randomString(20);
            FAuthSource.setIdentifier(FCurrentSession.getLogin(), "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", code);
          }
        }
        else
          code = "";
      }
      else
      {
        // No format chosen yet: transient is forced, and a new random identifier replaces the
        // stored one on every assertion.
        FCurrentSession.setNameIDPolicyFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
        code = SBXMLSAMLCore.randomString(20);
        FAuthSource.setIdentifier(FCurrentSession.getLogin(), "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", code);
      }

      // The handler sees and may replace the format. A code already computed above is kept; only
      // an empty code is looked up with the final format.
      if (getOnChooseNameIDPolicyFormat().method.code != null)
      {
        TSBString.assign(FCurrentSession.getNameIDPolicyFormat()).fpcDeepCopy(strHolder);
        FOnChooseNameIDPolicyFormat.invoke(this, FCurrentSession, strHolder);
        FCurrentSession.setNameIDPolicyFormat(TSBString.assign(strHolder));
      }

      // An identifier the auth source cannot supply for the chosen format aborts with an
      // exception.
      if ((code == null ? 0 : code.length()) == 0)
      {
        code = FAuthSource.getIdentifier(FCurrentSession.getLogin(), FCurrentSession.getNameIDPolicyFormat());
        if ((code == null ? 0 : code.length()) == 0)
          throw new EElSAMLError( "Internal error");
      }

      ((TElSAMLNameIDElement)(assertion.getSubject().getID())).setFormat(FCurrentSession.getNameIDPolicyFormat());
      ((TElSAMLNameIDElement)(assertion.getSubject().getID())).setValue(code);
    }
    else
    {
      // For attribute queries the subject is copied from the query itself.
      if (FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement)
        ((TElSAMLNameIDElement)(assertion.getSubject().getID())).assign(((TElSAMLAttributeQueryElement)(FCurrentSession.getRequest())).getSubject().getID());
    }

    // The name ID is kept in the session so that later logout requests built by
    // createLogoutRequest can name the same subject.
    FCurrentSession.setNameID(new TElSAMLNameIDElement());
    FCurrentSession.getNameID().assign(assertion.getSubject().getID());

    int k = assertion.getSubject().addSubjectConfirmation();
    TElSAMLSubjectConfirmationElement cnf = assertion.getSubject().getSubjectConfirmation(k);
    cnf.set_Method(FSubjectConfirmationMethod);
    // Bearer confirmation: the recipient is the response location, with the same validity window
    // as the conditions. InResponseTo is added only when a request exists, not for unsolicited
    // sign-on.
    if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:bearer"))
    {
      cnf.setSubjectConfirmationData(new TElSAMLSubjectConfirmationDataElement());
      cnf.getSubjectConfirmationData().setRecipient(FCurrentSession.getResponseLocation());
      cnf.getSubjectConfirmationData().setNotBefore(ts);
      cnf.getSubjectConfirmationData().setNotOnOrAfter(end);
      if (!FCurrentSession.getIdPSSO())
        cnf.getSubjectConfirmationData().setInResponseTo(FCurrentSession.getRequest().getID());

    }
    else
    {
      // Holder-of-key puts a key info with FConfirmationCertificate into the confirmation data.
      if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key"))
      {
        TElXMLKeyInfo keyinfo = new TElXMLKeyInfo();
        TElXMLKeyInfoX509Data keydata = new TElXMLKeyInfoX509Data(false);
        keydata.setCertificate(FConfirmationCertificate);
        keydata.setIncludeKeyValue(false);
        keydata.setIncludeDataParams((short) 8);
        keyinfo.setKeyData(keydata);
        cnf.getSubjectConfirmationData().addArbitraryElement(keyinfo);
      }
      else
      {
        if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:sender-vouches"))
        {
          // sender-vouches needs no confirmation data
        }
      }
    }

    assertion.setConditions(new TElSAMLConditionsElement());
    assertion.getConditions().setNotBefore(ts);
    assertion.getConditions().setNotOnOrAfter(end);
    // The audience is restricted to the provider's entity ID, and only when that ID is non-empty.
    if (FCurrentSession.getRequest() != null && FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement || FCurrentSession.getIdPSSO())
    {
      code = FCurrentSession.getLastSP().getEntityID();
      if ((code == null ? 0 : code.length()) > 0)
      {
        TElSAMLAudienceRestrictionElement elem = new TElSAMLAudienceRestrictionElement();
        elem.getAudience(elem.addAudience()).setValue(FCurrentSession.getLastSP().getEntityID());
        assertion.getConditions().addCondition(elem);
      }
    }

    if (FAssertionsOneTimeUse)
    {
      assertion.getConditions().addCondition(new TElSAMLOneTimeUseElement());
    }

    // AuthnInstant is the time of the last successful password check. SessionNotOnOrAfter is now
    // plus FSAMLSessionTTL, two hours with the default of 7200000.
    TElSAMLAuthnStatementElement authnstat = new TElSAMLAuthnStatementElement();
    authnstat.setAuthnInstant(FAuthenticationTime);
    authnstat.setSessionNotOnOrAfter(SBDateUtils.dateTimeAddMillis((SBXMLSAMLCore.currentDateTime()), FSAMLSessionTTL));
    authnstat.setSessionIndex(FCurrentSession.getSessionIndex());
    authnstat.setAuthnContext(new TElSAMLAuthnContextElement());
    authnstat.getAuthnContext().setAuthnContextClassRef(FCurrentSession.getAuthnContextClassRef());
    authnstat.getAuthnContext().setChoice(TSBSAMLAuthnContextChoice.sacV1);
    assertion.addStatement(authnstat);

    // Compatibility bit 1 adds an IDPEmail attribute. It comes from an attribute lookup first,
    // then from the login's email-format identifier, and is skipped when both are empty.
    if (isMSCompatible())
    {
      TElSAMLAttributeElement attrQuery = new TElSAMLAttributeElement();
      try
      {
        attrQuery.setName("IDPEmail");
        attr = FAuthSource.getAttribute(FCurrentSession.getLogin(), "urn:oasis:names:tc:SAML:2.0:nameid-format:email", attrQuery);
      }
      finally
      {
        // The query template is freed right after the lookup. The attribute returned is a separate
        // object that goes into the statement.
        Object[] tempVar = new Object[] {attrQuery};
        SBUtils.freeAndNil(tempVar);
        attrQuery = (TElSAMLAttributeElement)(tempVar[0]);
      }

      if (attr == null)
      {
        code = FAuthSource.getIdentifier(FCurrentSession.getLogin(), "urn:oasis:names:tc:SAML:2.0:nameid-format:email");
        if ((code != null? code.length() : 0) > 0)
        {
          attr = new TElSAMLAttributeElement();
          attr.setName("IDPEmail");
          attr.getValue(attr.addValue()).setValue(code);
        }
      }

      if (attr != null)
      {
        statement = new TElSAMLAttributeStatementElement();
        statement.addAttribute(attr);
        assertion.addStatement(statement);
      }
    }

    // Attribute queries get one statement holding every attribute collected in FAttrList.
    if (FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement)
    {
      statement = new TElSAMLAttributeStatementElement();
      assertion.addStatement(statement);
      int last = FAttrList.getCount() - 1;
      for (i = 0; i <= last; i++)
        statement.addAttribute(((TElSAMLAttributeType)(FAttrList.getItem(i))));
    }

    // Assertions are signed when the flag or compatibility bit 1 is set, and only if a signing
    // certificate exists.
    if ((FSignAssertions || isMSCompatible()) && (FSigningCertificate != null))
    {
      hdl = new TElSAMLSignatureHandler();
      assertion.setSigned(true);
      assertion.setHandler(hdl);
      ((TElSAMLSignatureHandler)(assertion.getHandler())).setCertificate(FSigningCertificate);
    }

    response.addAssertion(assertion);
    if (FOnSessionChanged.method.code != null)
      FOnSessionChanged.invoke(this, FCurrentSession);
  }

  /**
   * Shorthand with an empty sub-status code.
   */
  protected final void createResponse( String statusCode) throws Exception
  {
    createResponse(statusCode, SBStrUtils.EmptyString);
  }

  /**
   * Builds the SAML response for the current session, fills in its status,
   * optionally signs it and sends it through the session's binding.
   */
  protected final void createResponse(String statusCode, String subStatusCode) throws Exception {
    TSBInteger len = new TSBInteger();
    byte[] dataStr = new byte[0];
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = { "" };
      system.fpc_unicodestr_concat(msg, "StatusCode: ", statusCode);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
      msg[0] = "";
      system.fpc_unicodestr_concat(msg, "SubStatusCode: ", subStatusCode);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
      msg[0] = "";
      system.fpc_unicodestr_concat(msg, "FCurrentSession ResponseLocation: ", FCurrentSession.getResponseLocation());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
      msg[0] = "";
      system.fpc_unicodestr_concat(msg, "FCurrentSession IdPSSO: ", SBUtils.sbBoolToStr(FCurrentSession.getIdPSSO()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
    }
    // Any status other than Success marks the session for destruction in sendResponse.
    boolean isOK = SBStrUtils.stringEquals(statusCode, "urn:oasis:names:tc:SAML:2.0:status:Success");
    if (!isOK) {
      FDestroySession = true;
    }
    TElSAMLStatusResponseType response;
    // The response type follows from the request; unsolicited sign-on has no request, so it gets a
    // plain Response element.
    if (!FCurrentSession.getIdPSSO()) {
      response = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, FCurrentSession.getRequest());
    } else {
      response = new TElSAMLResponseElement();
    }
    TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler)(null);
    TElXMLDOMDocument doc = (TElXMLDOMDocument)(null);

    short transportMode;
    String resStr = SBStrUtils.EmptyString;
    TElXMLDOMElement el;

    TElSAMLArtifact art;
    try {
    response.setVersion("2.0");
    response.setID(SBXMLSAMLCore.generateID());
    response.setIssueInstant(SBXMLSAMLCore.currentDateTime());
    // Destination is the session's response location, which loadRequest or processIdPSSOURL chose.
    response.setDestination(FCurrentSession.getResponseLocation());
    if (!FCurrentSession.getIdPSSO()) {
      response.setInResponseTo(FCurrentSession.getRequest().getID());
    }
    response.setIssuer(new TElSAMLIssuerElement());
    response.getIssuer().setValue(getServerURL());
    response.getIssuer().setFormat(SBStrUtils.EmptyString);
    response.setStatus(new TElSAMLStatusElement());
    response.getStatus().setStatusCode(new TElSAMLStatusCodeElement());
    response.getStatus().getStatusCode().setValue(statusCode);
    response.getStatus().getStatusCode().setSubValue(subStatusCode);

    // Only a success carries content. AuthnRequests, unsolicited sign-on and attribute queries get
    // assertions; an ArtifactResolve gets the stored message parsed back into an element.
    if (isOK) {
      if (FCurrentSession.getIdPSSO()) {
        generateAssertions((TElSAMLResponseElement)(response));
      }
      else
      if ((FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement)) {
        generateAssertions((TElSAMLResponseElement)(response));
      }
      else
      if ((FCurrentSession.getRequest() instanceof TElSAMLArtifactResolveElement)) {
        el = SBXMLUtils.parseElementFromXMLString(FArtifact, (TElXMLDOMDocument)(null));
        ((TElSAMLArtifactResponseElement)(response)).setOptional(el);
        // FArtifact is released once it has been embedded, so it cannot leak into a later
        // response.
        String[] artifactRef = { FArtifact };
        SBUtils.releaseString(artifactRef);
        FArtifact = artifactRef[0];
      }
      else
      if ((FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement)) {
        generateAssertions((TElSAMLResponseElement)(response));
      }
    }
    // The response is signed only when the flag is set and a signing certificate exists.
    if (FSignResponse && (FSigningCertificate != null)) {
      handler = new TElSAMLSignatureHandler();
      response.setSigned(true);
      response.setHandler(handler);
      ((TElSAMLSignatureHandler)(response.getHandler())).setCertificate(FSigningCertificate);
    }
    // The handler may still change the response before it is serialized.
    if (FOnResponsePrepared.method.code != null) {
      FOnResponsePrepared.invoke(this, response);
    }
    doc = new TElXMLDOMDocument();
    try {
    doc.appendChild(response.saveToXML(doc));
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = { "" };
      system.fpc_unicodestr_concat(msg, "FCurrentSession Binding: ", SBStrUtils.intToStr(FCurrentSession.getBinding()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
    }
    // Sends according to the session's binding. 8 (Redirect) answers 302 with a Location. 16
    // (POST) answers 200 with an HTML form body. 2 (SOAP) answers 200 with a SOAP body and
    // no-cache headers. 32 (Artifact) stores the response and redirects with an artifact. Any
    // other code throws.
    transportMode = FCurrentSession.getBinding();
    switch (transportMode) {
      case 8 : {
        TElSAMLRedirectBinding transport1 = new TElSAMLRedirectBinding();
        try {
        transport1.setOnXMLPrepared(FOnBindingXMLPrepared);
        // The Redirect binding encodes the signed document and RelayState into the location URL.
        transport1.setURL(FCurrentSession.getResponseLocation());
        transport1.setRelayState(FCurrentSession.getRelayState());
        if (FOnBeforeBindingUse.method.code != null) {
          FOnBeforeBindingUse.invoke(this, transport1, TSBSAMLBindingMode.sbmOutgoingResponse);
        }
        resStr = transport1.saveResponse(doc);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
          String[] msg = { "" };
          system.fpc_unicodestr_concat(msg, "Res: ", resStr);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
        }
        setResponseStatus(302);
        FCurrentResponse.setLocation(resStr);
        }
        finally
        {Object[] transportRef = { transport1 }; SBUtils.freeAndNil(transportRef); transport1 = (TElSAMLRedirectBinding)transportRef[0];}
        break;
      }
      case 16 : {
        TElSAMLPOSTBinding transport2 = new TElSAMLPOSTBinding();
        try {
        transport2.setOnXMLPrepared(FOnBindingXMLPrepared);
        transport2.setURL(FCurrentSession.getResponseLocation());
        // The POST binding in server mode produces the auto-submitting page that carries the
        // response to the provider.
        transport2.setMode(TSBSAMLPOSTBindingMode.spmServer);
        transport2.setRelayState(FCurrentSession.getRelayState());
        if (FOnBeforeBindingUse.method.code != null) {
          FOnBeforeBindingUse.invoke(this, transport2, TSBSAMLBindingMode.sbmOutgoingResponse);
        }
        resStr = transport2.saveResponse(doc);
        dataStr = SBStrUtils.strToUTF8(resStr);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
          String[] msg = { "" };
          system.fpc_unicodestr_concat(msg, "Res: ", resStr);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
        }
        FResponse.write(dataStr, 0, (dataStr != null ? dataStr.length : 0));
        FCurrentResponse.setContentType("text/html");
        setResponseStatus(200);
        }
        finally
        {Object[] transportRef = { transport2 }; SBUtils.freeAndNil(transportRef); transport2 = (TElSAMLPOSTBinding)transportRef[0];}
        break;
      }
      case 2 : {
        TElSAMLBinding transport3 = new TElSAMLSOAPBinding();
        try {
        transport3.setOnXMLPrepared(FOnBindingXMLPrepared);
        if (FOnBeforeBindingUse.method.code != null) {
          FOnBeforeBindingUse.invoke(this, transport3, TSBSAMLBindingMode.sbmOutgoingResponse);
        }
        // The SOAP reply is written as UTF-8 and marked not cacheable.
        resStr = transport3.saveResponse(doc);
        dataStr = SBStrUtils.strToUTF8(resStr);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
          String[] msg = { "" };
          system.fpc_unicodestr_concat(msg, "Res: ", resStr);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
        }
        FResponse.write(dataStr, 0, (dataStr != null ? dataStr.length : 0));
        FCurrentResponse.getCustomHeaders().add("Cache-Control: no-cache, no-store, must-revalidate, private");
        FCurrentResponse.getCustomHeaders().add("Pragma: no-cache");
        FCurrentResponse.setContentType("application/soap+xml; charset=utf-8");
        setResponseStatus(200);
        }
        finally
        {Object[] transportRef = { transport3 }; SBUtils.freeAndNil(transportRef); transport3 = (TElSAMLBinding)transportRef[0];}
        break;
      }
      // The artifact binding needs storage to keep the full response until the provider resolves
      // it.
      case 32 : {
        if (FArtifactStorage == null) {
          throw new EElSAMLError("ArtifactStorage property is not assigned");
        }
        art = new TElSAMLArtifact();
        try {
          String[] artifactURL = { "" };
          system.fpc_unicodestr_concat(artifactURL, FURL, FMetadataURL);
          // The artifact is initialized from FURL + FMetadataURL with endpoint index 1. The source
          // ID is overridden only when FSourceID is explicitly set; otherwise the value from
          // initialization stays.
          art.initialize(artifactURL[0]);
          art.setEndPointIndex((short)1);
          if ((FSourceID != null ? FSourceID.length : 0) > 0) {
            art.setSourceID(FSourceID);
          }
          // the first call only reports the buffer size into len
          TSBInteger.assign(0).fpcDeepCopy(len);
          byte[] emptyBuf = SBUtils.emptyArray();
          art.saveToBuffer(emptyBuf, len);
          // The buffer is sized to the length the first call reported, and the second call fills
          // it.
          byte[] dataStr2 = (byte[])system.fpc_setlength_dynarr_generic(emptyBuf, new byte[TSBInteger.assign(len)], false, true);
          art.saveToBuffer(dataStr2, len);
        TElSAMLRedirectBinding transport4 = new TElSAMLRedirectBinding();
        try {
        transport4.setOnXMLPrepared(FOnBindingXMLPrepared);
        transport4.setURL(FCurrentSession.getResponseLocation());
        transport4.setRelayState(FCurrentSession.getRelayState());
        if (FOnBeforeBindingUse.method.code != null) {
          FOnBeforeBindingUse.invoke(this, transport4, TSBSAMLBindingMode.sbmOutgoingResponse);
        }
        resStr = transport4.saveArtifact(dataStr2);
        byte[][] bufRef = { dataStr2 };
        SBUtils.releaseArray(bufRef);
        dataStr2 = bufRef[0];
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
          String[] msg = { "" };
          system.fpc_unicodestr_concat(msg, "Res: ", resStr);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", msg[0]);
        }
        // The whole response XML is stored under the artifact's message handle, which
        // processArtifactResolveRequest later uses to fetch it.
        FArtifactStorage.add(art.getMessageHandle(), SBXMLSAMLCommon.xmlDocToStr(doc));
        setResponseStatus(302);
        FCurrentResponse.setLocation(resStr);
        }
        finally
        {Object[] transportRef = { transport4 }; SBUtils.freeAndNil(transportRef); transport4 = (TElSAMLRedirectBinding)transportRef[0];}
        break;
        }
        finally
        {Object[] artRef = { art }; SBUtils.freeAndNil(artRef); art = (TElSAMLArtifact)artRef[0];}
      }
      default : throw new EElSAMLError("Internal error");
    }
    // The serialized text and the byte copy are released once the reply is written.
    String[] resRef = { resStr };
    SBUtils.releaseString(resRef);
    resStr = resRef[0];
    byte[][] dataRef = { dataStr };
    SBUtils.releaseArray(dataRef);
    dataStr = dataRef[0];
    }
    finally
    {Object[] docRef = { doc }; SBUtils.freeAndNil(docRef); doc = (TElXMLDOMDocument)docRef[0];}
    }
    finally
    {
    // Cleanup runs whether or not sending succeeded. It frees the response's and each assertion's
    // security handler, the response, the attribute list (nulled so it cannot carry over) and the
    // session's request.
    if (response.getHandler() != null) {
      Object[] handlerRef = { handler }; SBUtils.freeAndNil(handlerRef); handler = (TElSAMLSignatureHandler)handlerRef[0];
    }
    if ((response instanceof TElSAMLResponseElement)) {
      for (int i = 0, stop2 = ((TElSAMLResponseElement)(response)).getAssertionCount()-1; i <= stop2; i++) {
        TElSAMLSecurityHandler assertionHandler = ((TElSAMLResponseElement)(response)).getAssertion(i).getHandler();
        if (assertionHandler != null) {
          Object[] assertionHandlerRef = { assertionHandler }; SBUtils.freeAndNil(assertionHandlerRef);
        }
      }
    }
    Object[] responseRef = { response }; SBUtils.freeAndNil(responseRef); response = (TElSAMLStatusResponseType)responseRef[0];
    if (FAttrList != null) {
      SBXMLSAMLCore.freeList(FAttrList);
      Object[] attrListRef = { FAttrList }; SBUtils.freeAndNil(attrListRef); FAttrList = (ArrayList)attrListRef[0];
    }
    Object[] requestRef = { FCurrentSession.getRequest() }; SBUtils.freeAndNil(requestRef);
    }
  }

  /**
   * Writes the login page into the response body. Its form action is FSSO + "/login",
   * "/idp/SingleSignOnService/login" by default. The page is sent with 200, the session's
   * login-attempt count grows by one and the session enters the challenge stage.
   */
  protected final void createLoginForm()
  {
    String s;
    byte[] b = null;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] tmps = new String[1];
      system.fpc_initialize_array_unicodestring(tmps, 0);
      tmps[0] = "";
      system.fpc_unicodestr_concat(tmps, "FAuthFormTemplate: ", FAuthFormTemplate);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateLoginForm", tmps[0]);
    }
    String[] tmps = new String[1];
    system.fpc_initialize_array_unicodestring(tmps, 0);
    tmps[0] = "";
    system.fpc_unicodestr_concat(tmps, FSSO, "/login");
    // Every "%URL%" in the template is replaced. A template without it posts wherever its own form
    // says.
    s = SBStrUtils.stringReplace(FAuthFormTemplate, "%URL%", tmps[0]);
    b = SBStrUtils.strToUTF8(s);
    FResponse.write(b, 0, (b != null ? b.length : 0));
    byte[][] barr = new byte[1][];
    system.fpc_initialize_array_dynarr(barr, 0);
    barr[0] = b;
    SBUtils.releaseArray(barr);
    String[] sarr = new String[1];
    system.fpc_initialize_array_unicodestring(sarr, 0);
    sarr[0] = s;
    SBUtils.releaseString(sarr);
    setResponseStatus(200);
    // The count grows before any password arrives, so the first form already counts as attempt 1.
    FCurrentSession.setLoginAttempts(FCurrentSession.getLoginAttempts() + 1);
    changeSessionStage(TSBSAMLIDPStage.idpsChallengeSent);
    if (FOnSessionChanged.method.code != null)
      FOnSessionChanged.invoke(this, FCurrentSession);
  }

  /**
   * Handles an AuthnRequest. An existing login answers at once. Otherwise the requested name ID
   * format and authentication context are settled, then the context class decides between an
   * immediate response, a login form and a denial.
   */
  protected final void processAuthnRequest(TElHTTPSServer AServer, TElSAMLAuthnRequestElement AReq) throws Exception
  {
    int i;
    int j;
    boolean found;
    String newf = null;
    TSBString defCtxCl = new TSBString();
    boolean bv;
    TElSAMLRequestedAuthnContextElement tmpAuthnContext;

    String[] tmps = new String[0];
    system.fpc_initialize_array_unicodestring(tmps,0);
    // Checked first, because the format check and the login form both depend on the auth source.
    if (FAuthSource == null)
      throw new EElSAMLError("AuthSource property is not assigned");
    changeSessionStage(TSBSAMLIDPStage.idpsAuthnRequestRecv);
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] msg = new String[1];
      system.fpc_initialize_array_unicodestring(msg, 0);
      msg[0] = "";
      system.fpc_unicodestr_concat(msg, "Request ForceAuthn: ", SBUtils.sbBoolToStr(AReq.getForceAuthn()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", msg[0]);
      String[] msg1 = new String[1];
      system.fpc_initialize_array_unicodestring(msg1, 0);
      msg1[0] = "";
      system.fpc_unicodestr_concat(msg1, "Request IsPassive: ", SBUtils.sbBoolToStr(AReq.getIsPassive()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", msg1[0]);
    }
    // A logged-in session without ForceAuthn gets an assertion right away; no format or context
    // checks run.
    if ((FCurrentSession.getLoggedIn()) && (!AReq.getForceAuthn()))
      createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
    else
    {
      // check name id policy format value
      if ((AReq.getNameIDPolicy() != null) && ((AReq.getNameIDPolicy().getFormat() != null ? AReq.getNameIDPolicy().getFormat().length() : 0) > 0))
      {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
          String[] msg = new String[1];
          system.fpc_initialize_array_unicodestring(msg, 0);
          msg[0] = "";
          system.fpc_unicodestr_concat(msg, "Request NameIDPolicy.Format: ", AReq.getNameIDPolicy().getFormat());
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", msg[0]);
        }
        // Unspecified is mapped to the default format. The result must appear among the auth
        // source's supported types, so unspecified with the default transient requires transient
        // in that list.
        newf = (!SBStrUtils.stringEquals(AReq.getNameIDPolicy().getFormat(), "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified")) ? AReq.getNameIDPolicy().getFormat() : FDefaultNameIDPolicyFormat;
        found = false;
        tmps = FAuthSource.getSupportedIdentifierTypes();
        for (i = 0; i < (tmps != null ? tmps.length : 0); i++)
        {
          if (SBStrUtils.stringEquals(tmps[i], newf))
          {
            FCurrentSession.setNameIDPolicyFormat(tmps[i]);
            found = true;
            break;
          }
        }
        if (!found)
        {
          createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:InvalidNameIDPolicy");
          return;
        }
      }
      // process selection of the requested context class by library, if user didn't choose it
      if (AReq.getRequestedAuthnContext() == null)
      {
        // No requested context: an interactive request gets Password over plain HTTP or
        // PasswordProtectedTransport over SSL, and a passive request gets the default passive
        // class.
        if (!AReq.getIsPassive())
        {
          if (!AServer.getSSLMode())
            FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
          else
            FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
        }
        else
          FCurrentSession.setAuthnContextClassRef(FDefaultPassiveAuthnContextClassRef);
      }
      else
      {
        tmpAuthnContext = AReq.getRequestedAuthnContext();
        // A requested context is applied only when getRefType() and getComparison() both return 1.
        // The first requested class also found in FSupportedAuthnContextClasses wins; with no
        // match the session keeps the class it already held.
        if ((tmpAuthnContext.getRefType() == 1) && (tmpAuthnContext.getComparison() == 1))
        {
          bv = false;
          for (i = 0; i < tmpAuthnContext.getList().getCount(); i++)
          {
            for (j = 0; j < FSupportedAuthnContextClasses.getCount(); j++)
              if (SBStrUtils.stringEquals(tmpAuthnContext.getList().getString(i), FSupportedAuthnContextClasses.getString(j)))
              {
                FCurrentSession.setAuthnContextClassRef(tmpAuthnContext.getList().getString(i));
                bv = true;
                break;
              }
            if (bv)
              break;
          }
        }
      }
      // The handler receives the request and may replace the chosen class.
      if (FOnChooseAuthnContext.method.code != null)
      {
        TSBString.assign(FCurrentSession.getAuthnContextClassRef()).fpcDeepCopy(defCtxCl);
        FOnChooseAuthnContext.invoke(this, AReq, defCtxCl);
        FCurrentSession.setAuthnContextClassRef(TSBString.assign(defCtxCl));
      }
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] msg = new String[1];
        system.fpc_initialize_array_unicodestring(msg, 0);
        msg[0] = "";
        system.fpc_unicodestr_concat(msg, "FCurrentSession AuthnContextClassRef: ", FCurrentSession.getAuthnContextClassRef());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", msg[0]);
      }
      // An empty class is answered with NoAuthnContext. A passive request whose class needs
      // interaction gets the same answer.
      if ((FCurrentSession.getAuthnContextClassRef() != null ? FCurrentSession.getAuthnContextClassRef().length() : 0) != 0)
      {
        if (AReq.getIsPassive() && (!isAuthnContextClassRefPassive(FCurrentSession.getAuthnContextClassRef())))
          createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");
        else
        {
          // Each known class maps to one action. A class outside these five produces no response,
          // so the 500 preset in processHeaders stands.
          if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol"))
          {
            if (!FBlockedClientIP)
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
            else
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
          }
          else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:Password"))
            createLoginForm();
          else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"))
          {
            // PasswordProtectedTransport is refused on a server not in SSL mode.
            if (!AServer.getSSLMode())
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");
            else
              createLoginForm();
          }
          else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword"))
          {
            if (!FBlockedClientIP)
              createLoginForm();
            else
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
          }
          else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"))
          {
            // TLSClient needs a client certificate that passed validation. Its subject DN becomes
            // the login, and ownership of the copy moves to the session.
            if (FClientCertificate == null)
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            else
            {
              FCurrentSession.setLogin(FClientCertificate.getSubjectRDN().saveToDNString());
              FCurrentSession.setCertificate(FClientCertificate);
              FClientCertificate = null;
              createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
            }
          }
          if (FOnSessionChanged.method.code != null)
            FOnSessionChanged.invoke(this, FCurrentSession);
        }
      }
      else
        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");
    }
  }

  /**
   * Lets the host serve a page through the page-content event; without a handler the status is
   * 404. The handler is called once with an empty buffer to report the size and once more to fill
   * a buffer of that size, and its bytes are appended to FResponse with status 200.
   */
  protected final void sendCustomPage()
  {
    TSBInteger dataSz = new TSBInteger();
    byte[] buf = null;

    if (FOnPageContentEvent.method.code == null)
      setResponseStatus(404);
    else
    {
      TSBInteger.assign(0).fpcDeepCopy(dataSz);
      buf = new byte[0];
      // first call reports the content size, second call fills the buffer
      FOnPageContentEvent.invoke(this, FCurrentRequest, FCurrentResponse, buf, dataSz);
      buf = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[TSBInteger.assign(dataSz)], false, true));
      FOnPageContentEvent.invoke(this, FCurrentRequest, FCurrentResponse, buf, dataSz);
      // Exactly the size reported by the handler is written, even if the buffer is larger.
      FResponse.write(buf, 0, TSBInteger.assign(dataSz));
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendCustomPage", "Content:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendCustomPage", buf, 0, (buf != null ? buf.length : 0));
      }
      byte[][] barr = new byte[1][];
      system.fpc_initialize_array_dynarr(barr, 0);
      barr[0] = buf;
      SBUtils.releaseArray(barr);

      setResponseStatus(200);
    }
  }

  // This file shows one part of the TElSAMLIdentityProvider class. This part handles the
  // identity provider's single sign-on processing, the sign-in request, and session teardown.
  // Members used here but declared elsewhere in the class:
  //   protected final void changeSessionStage(TSBSAMLIDPStage stage)
  //   protected final void createResponse(String s) throws Exception
  //   protected final void createResponse(String s, String s1) throws Exception
  //   protected final void createLoginForm()
  //   protected final void setResponseStatus(int i)
  protected final void processIdPSSOURL(int SPIndex) throws Exception {
    // Unsolicited sign-on through a configured link. SPIndex is the link's position, which
    // identifies the provider. The endpoint is the default one, else the preferred binding, else
    // the first. The link's RelayState and a new session index are stored before a success
    // response is created.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "ProcessIdPSSOURL", 
          "SPIndex: " + SBStrUtils.intToStr(SPIndex));
    }
    // A negative link position is an internal error; isIdPSSOURLRequested reports -1 for no match.
    if (SPIndex < 0) {
      throw new EElSAMLIDPError("Internal error");
    }
    TElSAMLIdPSSOLink Item = (TElSAMLIdPSSOLink)(FIdPSSOLinks.getItem(SPIndex));
    // The link's stored provider index is checked again, because providers may have been removed
    // since the link was added.
    if (Item == null || Item.getSPIndex() < 0 || 
        FSPList.getCount() <= Item.getSPIndex()) {
      throw new EElSAMLIDPError("Internal error");
    }
    FCurrentSP = 
        (TElSAMLServiceProviderInfo)(FSPList.getItem(Item.getSPIndex()));
    FCurrentSession.setLastSP(FCurrentSP);
    TElSAMLEndpoint EP = FCurrentSP.findDefaultAssertionConsumerServiceEP();
    if (EP == null) {
      EP = FCurrentSP.findAssertionConsumerServiceEP(FPreferredSingleSignOnResponseBinding);
      if (EP == null) {
        if (FCurrentSP.getAssertionConsumerServiceCount() > 0) {
          EP = FCurrentSP.getAssertionConsumerServices(0);
        } 
        else {
          throw new EElSAMLError("Can't find endpoint to send response to");
        }
      }
    }
    FCurrentSession.setBinding(EP.getBinding());
    FCurrentSession.setResponseLocation(EP.getLocation());
    FCurrentSession.setRelayState(Item.getRelayState());
    // Generated here because no request supplies one; it becomes the SessionIndex of the
    // authentication statement.
    FCurrentSession.setSessionIndex(SBXMLSAMLCore.generateID(32));
    if (FOnSessionChanged.method.code != null) {
      FOnSessionChanged.invoke(this, FCurrentSession);
    }
    createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
  }

  /**
   * Starts unsolicited sign-on at FSSO + "/login" and marks the session as IdP-initiated. Failures
   * are plain HTTP statuses (500 or 403) rather than SAML responses, and success redirects to FURL
   * + FIDPSSOPage or shows the login form.
   */
  protected final void processIdPSSORequest(TElHTTPSServer sender) {
    boolean FoundFormat = false;
    TSBString Proxy = new TSBString();
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "ProcessIdPSSORequest", 
          "FCurrentSession LoggedIn: " + SBUtils.sbBoolToStr(
          FCurrentSession.getLoggedIn()));
    }
    if (FAuthSource == null) {
      throw new EElSAMLError("AuthSource property is not assigned");
    }
    FCurrentSession.setIdPSSO(true);
    // A logged-in session goes straight to the redirect in the else branch.
    if (!FCurrentSession.getLoggedIn()) {
      changeSessionStage(TSBSAMLIDPStage.idpsIdPSSORecv);
      FoundFormat = false;
      String FormatStr = FDefaultNameIDPolicyFormat;
      // The default format must be among the auth source's supported types, or the answer is 500.
      String[] Fmt = FAuthSource.getSupportedIdentifierTypes();
      for (int i = 0; i <= 
          ((Fmt == null) ? 0 : Fmt.length)  - 1; i++) {
        if (SBStrUtils.stringEquals(Fmt[i], FormatStr)) {
          FCurrentSession.setNameIDPolicyFormat(Fmt[i]);
          FoundFormat = true;
          break;
        }
      }
      if (!FoundFormat) {
        setResponseStatus(500);
      } 
      else {
        // The context follows the transport, Password over plain HTTP and
        // PasswordProtectedTransport over SSL, before the handler may override it.
        if (!sender.getSSLMode()) {
          FCurrentSession.setAuthnContextClassRef(
              "urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
        } 
        else {
          FCurrentSession.setAuthnContextClassRef(
              "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
        }
        if (FOnChooseAuthnContext.method.code != null) {
          TSBString.assign(FCurrentSession.getAuthnContextClassRef()).fpcDeepCopy(Proxy);
          // No request exists here, so the handler receives null.
          FOnChooseAuthnContext.invoke(this, null, Proxy);
          FCurrentSession.setAuthnContextClassRef(TSBString.assign(Proxy));
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
              "SAMLIDP", "SBSAMLIdentityProvider", 
              "TElSAMLIdentityProvider", "ProcessIdPSSORequest", 
              "FCurrentSession AuthnContextClassRef: " + FCurrentSession.getAuthnContextClassRef());
        }
        if (FCurrentSession.getAuthnContextClassRef() == null || 
            (FCurrentSession.getAuthnContextClassRef() != null ? 
            FCurrentSession.getAuthnContextClassRef().length() : 0) == 0) {
          setResponseStatus(500);
          return ;
        } 
        else if (SBStrUtils.stringEquals(
            FCurrentSession.getAuthnContextClassRef(), 
            "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol")) {
          // no credentials asked: redirect right away unless the client IP is blocked
          if (FBlockedClientIP) {
            setResponseStatus(403);
          } 
          else {
            // InternetProtocol needs no credentials, so the client is redirected to the IdP SSO
            // page at once.
            FCurrentResponse.setStatusCode(302);
            FCurrentResponse.setLocation(FURL + FIDPSSOPage);
          }
        } 
        else if (SBStrUtils.stringEquals(
            FCurrentSession.getAuthnContextClassRef(), 
            "urn:oasis:names:tc:SAML:2.0:ac:classes:Password")) {
          createLoginForm();
        } 
        else if (SBStrUtils.stringEquals(
            FCurrentSession.getAuthnContextClassRef(), 
            "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport")) {
          if (!sender.getSSLMode()) {
            setResponseStatus(500);
          } 
          else {
            createLoginForm();
          }
        } 
        else if (SBStrUtils.stringEquals(
            FCurrentSession.getAuthnContextClassRef(), 
            "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword")) {
          if (FBlockedClientIP) {
            // we cannot show the login page
            setResponseStatus(403);
          } 
          else {
            createLoginForm();
          }
        } 
        else if (SBStrUtils.stringEquals(
            FCurrentSession.getAuthnContextClassRef(), 
            "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient")) {
          // TLSClient needs a validated client certificate. Its subject DN becomes the login, and
          // ownership of the copy moves to the session.
          if (FClientCertificate == null) {
            setResponseStatus(403);
          } 
          else {
            FCurrentSession.setLogin(
                FClientCertificate.getSubjectRDN().saveToDNString());
            FCurrentSession.setCertificate(FClientCertificate);
            FClientCertificate = null;
            FCurrentResponse.setStatusCode(302);
            FCurrentResponse.setLocation(FURL + FIDPSSOPage);
          }
        }
        if (FOnSessionChanged.method.code != null) {
          FOnSessionChanged.invoke(this, FCurrentSession);
        }
      }
    } 
    else {
      FCurrentResponse.setStatusCode(302);
      FCurrentResponse.setLocation(FURL + FIDPSSOPage);
    }
  }

  /**
   * Removes session from the manager by its ID. When the manager held it, the method writes a
   * cookie expiring at Unix time 0, moves FCurrentSession to the finish stage, raises the destroy
   * event and frees the removed object. Returns false when the manager did not hold it.
   */
  protected final boolean destroySession(TElSAMLSession session) {
    boolean result = false;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "DestroySession", 
          "S URL: " + session.getURL());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "DestroySession", 
          "S Session: " + session.getSession());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "DestroySession", 
          "S Expires: " + SBDateUtils.dateTimeToString(session.getExpires()));
    }
    TElSAMLSession S = 
        FSessionMgr.remove(session.getSession());
    if (S != null) {
      result = true;
      // destroy cookie
      String cookie = FSessionCookieName + "=" + 
          S.getSession() + "; Path=/; " + "Expires=" + 
          TElHTTPUtils.dateTimeToHTTPTime(SBDateUtils.unixTimeToDateTime(0L));
      // Unix time 0 is a date in the past, which tells the client to drop the session cookie.
      FCurrentResponse.getCookies().add(cookie);
      SBUtils.releaseString(new String[] {cookie});
      changeSessionStage(TSBSAMLIDPStage.idpsFinish);
      if (FOnSessionDestroy.method.code != null) {
        FOnSessionDestroy.invoke(this, (TElSAMLIDPSession)(S));
      }
      SBUtils.freeAndNil(new Object[] {S});
    }
    return result;
  }

  /**
   * Destroys the current session and nulls FCurrentSession, which sendResponse checks before
   * issuing a cookie.
   */
  protected final boolean destroySession() {
    boolean result = false;
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "SAMLIDP", "SBSAMLIdentityProvider", 
          "TElSAMLIdentityProvider", "DestroySession", 
          "Destroing Session");
    }
    result = destroySession(FCurrentSession);
    FCurrentSession = null;
    return result;
  }

  /*
   * SAML identity provider: handles the login challenge, builds logout and
   * artifact resolve requests, and validates client certificates.
   */
  protected final void processChallenge() throws Exception 
  {
    // Handles the posted login form. Login and password are parsed from the URL-encoded body and
    // checked by the auth source, and the verify handler may overrule the result. Success logs the
    // session in and answers; failure shows the form again until the attempt limit is reached.
    String _login = "";
    String password = "";
    String body = "";
    String[] bodyTemp = new String[] {null};
    TSBBoolean result = new TSBBoolean();
    TElStringList list;
    list = new TElStringList();
    try 
    {
      bodyTemp[0] = SBXMLSAMLCore.streamToStr(FData);
      // The body is parsed as name=value parameters, and the fields named "login" and "password"
      // are read from the list.
      SBXMLSAMLBind.parseHTTPParameters(bodyTemp[0], list);
      SBUtils.releaseString(bodyTemp);
      body = bodyTemp[0];
      _login = list.value("login");
      password = list.value("password");
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
      {
        String[] message = new String[] {""};
        system.fpc_unicodestr_concat(message, "Login: ", _login);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
            "TElSAMLIdentityProvider", "ProcessChallenge", message[0]);
        // the password is logged masked, one '*' per character
        String[] passwordMessage = new String[] {""};
        system.fpc_unicodestr_concat(passwordMessage, "Password: ",
            SBUtils.stringOfChar((char)42, password == null ? 0 : password.length()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
            "TElSAMLIdentityProvider", "ProcessChallenge", passwordMessage[0]);
      }
      changeSessionStage(TSBSAMLIDPStage.idpsCredentialsRecv);
      // The auth source result is stored first, so the handler sees it and can overturn it.
      TSBBoolean.assign(FAuthSource.check(_login, password)).fpcDeepCopy(result);
      if (FOnVerifyCredentials.method.code != null) 
      {
        FOnVerifyCredentials.invoke(this, _login, password, body, result);
      }
      // Success: the stage, authentication time and login are recorded before the response,
      // because generateAssertions reads them.
      if (!TSBBoolean.not(result)) 
      {
        changeSessionStage(TSBSAMLIDPStage.idpsLoggedIn);
        FAuthenticationTime = SBXMLSAMLCore.currentDateTime();
        FCurrentSession.setLogin(_login);
        if (FOnSessionChanged.method.code != null) 
        {
          FOnSessionChanged.invoke(this, FCurrentSession);
        }
        // A solicited login answers the pending request. An unsolicited one redirects to FURL +
        // FIDPSSOPage, where processRequest serves the page or a link.
        if (!FCurrentSession.getIdPSSO()) 
        {
          createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
        }
        else 
        {
          FCurrentResponse.setStatusCode(302);
          String[] location = new String[] {""};
          system.fpc_unicodestr_concat(location, FURL, FIDPSSOPage);
          FCurrentResponse.setLocation(location[0]);
        }
      }
      else 
      {
        // With the default limit of 3, the first form is attempt 1. Failures at counts 1 and 2
        // send new forms, and a failure at count 3 is denied.
        if (FCurrentSession.getLoginAttempts() >= FLoginAttemptsLimit) 
        {
          if (!FCurrentSession.getIdPSSO()) 
          {
            createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
          }
          else 
          {
            setResponseStatus(403);
          }
        }
        else 
        {
          createLoginForm();
        }
      }
    }
    finally 
    {
      Object[] listRef = {list};
      SBUtils.freeAndNil(listRef);
    }
  }

  /**
   * Handles server certificates for the HTTPS clients in resolveArtifact and
   * performLogoutRequestSOAP. The decision is left to the host handler.
   */
  protected final void doCertificateValidate(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result) 
  {
    if (FOnCertificateValidate.method.code != null) 
    {
      FOnCertificateValidate.invoke(this, certificate, result);
    }
  }

  /**
   * Handles the client certificate on the embedded server. After the host handler has had its say,
   * a certificate whose validity ordinal is 0 is cloned into FClientCertificate for the TLSClient
   * context.
   */
  protected final void doClientCertificateValidate(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result) 
  {
    if (FOnCertificateValidate.method.code != null) 
    {
      FOnCertificateValidate.invoke(this, certificate, result);
    }
    if (result.Validity.fpcOrdinal() == 0) 
    {
      FClientCertificate = new TElX509Certificate();
      certificate.clone(FClientCertificate, false);
    }
  }

  /**
   * Builds a LogoutRequest for one provider, addressed to location, with this provider's issuer,
   * the given session index and a copy of the session's name ID. The caller owns the returned
   * element; on failure it is freed and the exception is passed on.
   */
  protected final TElSAMLLogoutRequestElement createLogoutRequest(String sessionIndex, String location) 
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
    {
      String[] message = new String[] {""};
      system.fpc_unicodestr_concat(message, "SessionIndex: ", sessionIndex);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
          "TElSAMLIdentityProvider", "CreateLogoutRequest", message[0]);
      String[] locationMessage = new String[] {""};
      system.fpc_unicodestr_concat(locationMessage, "Location: ", location);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
          "TElSAMLIdentityProvider", "CreateLogoutRequest", locationMessage[0]);
      String[] nameIDMessage = new String[] {""};
      system.fpc_unicodestr_concat(nameIDMessage, "FCurrentSession NameID: ", FCurrentSession.getNameID().getTextValue());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
          "TElSAMLIdentityProvider", "CreateLogoutRequest", nameIDMessage[0]);
    }
    TElSAMLLogoutRequestElement result;
    result = new TElSAMLLogoutRequestElement();
    try 
    {
      result.setVersion("2.0");
      result.setID(SBXMLSAMLCore.generateID());
      result.setIssueInstant(SBXMLSAMLCore.currentDateTime());
      result.setDestination(location);
      result.setIssuer(new TElSAMLIssuerElement());
      result.getIssuer().setValue(getServerURL());
      result.getSessionIndexes().add(sessionIndex);
      // A plain name ID is copied so that the request does not share the session's element.
      if (FCurrentSession.getNameID() instanceof TElSAMLNameIDElement) 
      {
        result.setNameID(new TElSAMLNameIDElement());
        result.getNameID().assign(FCurrentSession.getNameID());
      }
      else if (FCurrentSession.getNameID() instanceof TElSAMLEncryptedIDElement) 
      {
        // an encrypted ID is not copied into the request
      }
    }
    catch (Throwable exception)  
    {
      Object[] resultRef = {result};
      SBUtils.freeAndNil(resultRef);
      throw exception;
    }
    return result;
  }

  /**
   * Builds an ArtifactResolve carrying artifact, addressed to location and issued by this
   * provider. The caller owns and frees the result.
   */
  protected final TElSAMLArtifactResolveElement createArtifactResolveRequest(String artifact, String location) 
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
    {
      String[] message = new String[] {""};
      system.fpc_unicodestr_concat(message, "Artifact: ", artifact);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
          "TElSAMLIdentityProvider", "CreateArtifactResolveRequest", message[0]);
      String[] locationMessage = new String[] {""};
      system.fpc_unicodestr_concat(locationMessage, "Location: ", location);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
          "TElSAMLIdentityProvider", "CreateArtifactResolveRequest", locationMessage[0]);
    }
    TElSAMLArtifactResolveElement result;
    result = new TElSAMLArtifactResolveElement();
    result.setVersion("2.0");
    result.setID(SBXMLSAMLCore.generateID());
    result.setIssueInstant(SBXMLSAMLCore.currentDateTime());
    result.setDestination(location);
    result.setIssuer(new TElSAMLIssuerElement());
    result.getIssuer().setValue(getServerURL());
    result.setArtifact(artifact);
    return result;
  }

  /**
   * Fetches the message behind an artifact from the current provider's SOAP artifact resolution
   * endpoint. An ArtifactResolve is posted over HTTPS, the SOAP reply is unwrapped and the
   * ArtifactResponse is verified with the provider's signing certificate when one is set. Returns
   * the outer XML of the embedded message, or an empty string when there is no endpoint or the
   * HTTP status fails.
   */
  protected final String resolveArtifact(String anArtifact) {
    try {
      String result = "";
      TElSAMLArtifactResolveElement request = null;
      TElSAMLArtifactResponseElement response = null;
      TElXMLDOMDocument doc = null;
      String reqXML = "";
      TElSAMLSOAPBinding binding = null;
      TElHTTPSClient httpClient = null;
      TElMemoryStream respStream = null;
      int respStatus = 0;
      boolean responseLoaded = false;
      String respBody = "";
      TElXMLDOMDocument respDoc = null;
      TElMemoryStream respDocStream = null;
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", "Artifact: " + anArtifact);
      }
      result = SBStrUtils.EmptyString;
      TElSAMLEndpoint endpoint = null;
      // 2 selects the SOAP binding endpoint
      endpoint = FCurrentSP.findArtifactResolutionServiceEP((short) 2);
      if (endpoint != null) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", "Endpoint Location: " + endpoint.getLocation());
        }
        // The request is freed once serialized; only the SOAP text is needed for sending.
        request = createArtifactResolveRequest(anArtifact, endpoint.getLocation());
        try {
          if (FOnRequestPrepared.method.code != null) {
            FOnRequestPrepared.invoke(this, request);
          }

          // prepare XML
          doc = new TElXMLDOMDocument();
          try {
            doc.appendChild(request.saveToXML(doc));
            binding = new TElSAMLSOAPBinding();
            try {
              binding.setOnXMLPrepared(FOnBindingXMLPrepared);
              if (FOnBeforeBindingUse.method.code != null) {
                FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
              }

              reqXML = binding.saveRequest(doc);
            }
            finally {
              SBUtils.freeAndNil(new Object[]{binding});
              binding = null;
            }
          }
          finally {
            SBUtils.freeAndNil(new Object[]{doc});
            doc = null;
          }
        }
        finally {
          SBUtils.freeAndNil(new Object[]{request});
          request = null;
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", "Req: " + reqXML);
        }

        // send HTTPS request
        // invoke HTTPSClient and send the message
        httpClient = new TElHTTPSClient();
        try {
          respStream = new TElMemoryStream();
          try {
            // Server certificates go through doCertificateValidate, so the host's validation
            // handler decides.
            httpClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate",
              new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
            httpClient.setOutputStream(respStream);
            httpClient.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
            httpClient.getRequestHeaders().add("Cache-Control: no-cache, no-store");
            httpClient.getRequestHeaders().add("Pragma: no-cache");
            httpClient.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
            // The host may adjust the client, for example proxy or TLS settings, before the post.
            if (FOnBeforeHTTPSClientUse.method.code != null) {
              FOnBeforeHTTPSClientUse.invoke(this, httpClient);
            }

            respStatus = httpClient.post(endpoint.getLocation(), reqXML);
            SBUtils.releaseString(new String[]{reqXML});

            // Integer division gives 1 only for statuses 200 to 399: 200 and 302 pass, while 404
            // (2) and 199 (0) fail.
            if (respStatus / 200 == 1) {
              binding = new TElSAMLSOAPBinding();
              try {
                binding.setOnXMLReceived(FOnBindingXMLReceived);
                if (FOnBeforeBindingUse.method.code != null) {
                  FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);
                }

                respStream.setPosition(0L);
                // The stream is rewound after the client wrote into it, so the whole reply is
                // read.
                respBody = binding.loadResponse(SBXMLSAMLCore.streamToStr(respStream));
              }
              finally {
                SBUtils.freeAndNil(new Object[]{binding});
                binding = null;
              }
              responseLoaded = true;
            }
            else {
              respBody = "";
            }
          }
          finally {
            SBUtils.freeAndNil(new Object[]{respStream});
            respStream = null;
          }
        }
        finally {
          SBUtils.freeAndNil(new Object[]{httpClient});
          httpClient = null;
        }

        // check response
        if (responseLoaded) {
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", "Resp: " + respBody);
          }
          respDoc = new TElXMLDOMDocument();
          try {
            respDocStream = new TElMemoryStream();
            try {
              // The unwrapped XML is written into a stream via bytesOfString and parsed into a
              // DOM.
              byte[] respBytes = SBUtils.bytesOfString(respBody);
              respDocStream.write(respBytes, 0, respBytes != null ? respBytes.length : 0);
              respDocStream.setPosition(0L);
              SBUtils.releaseArray(new byte[][]{respBytes});
              SBUtils.releaseString(new String[]{respBody});
              respDoc.loadFromStream(respDocStream);

              response = new TElSAMLArtifactResponseElement();
              try {
                // Without a provider signing certificate the response is parsed without a
                // signature handler.
                if (FCurrentSP.getSigningCertificate() != null) {
                  response.setHandler(new TElSAMLSignatureHandler());
                  ((TElSAMLSignatureHandler)(response.getHandler())).setCertificate(FCurrentSP.getSigningCertificate());
                }

                response.loadFromXML(respDoc.getDocumentElement());

                // process response
                result = response.getOptional().getOuterXML();
              }
              finally {
                SBUtils.freeAndNil(new Object[]{response});
                response = null;
              }
            }
            finally {
              SBUtils.freeAndNil(new Object[]{respDocStream});
              respDocStream = null;
            }
          }
          finally {
            SBUtils.freeAndNil(new Object[]{respDoc});
            respDoc = null;
          }

          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", "Result: " + result);
          }
        }
      }
      return result;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

    /**
     * Sends a SOAP LogoutRequest for one session index to the provider's SOAP logout endpoint.
     * Returns true only when the provider answers with a Success status code. No SOAP endpoint or
     * an HTTP failure gives false.
     */
    protected final boolean performLogoutRequestSOAP(String SessionIndex, TElSAMLServiceProviderInfo ProviderInfo)
    {
    	boolean result = false;
		byte[] b = null;
		try
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
					"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", "SessionIndex: " + SessionIndex);
			TElSAMLEndpoint Endpoint = null;

			TElXMLDOMDocument Document = null;
			TElSAMLLogoutRequestElement LogoutRequestElement = null;
			TElStream MemoryStream = null;
			TElSAMLBinding Binding = null;
			TElSAMLLogoutResponseElement LogoutResponseElement = null;
			String LogoutRequest = "";
			String LogoutResponse = "";

            // Getting logout service endpoint
            Endpoint = ProviderInfo.findSingleLogoutServiceEP((short)2);
            if (Endpoint != null)
            {
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
    					"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", "Endpoint Location: " + Endpoint.getLocation());
                // Creating logout request element
                LogoutRequestElement = createLogoutRequest(SessionIndex, Endpoint.getLocation());

				// The request element, its DOM and the binding are freed in nested finally blocks
				// once the SOAP text exists.
				try
				{
					// Calling the OnRequestPrepared handler, if one is assigned
					if (FOnRequestPrepared.method.code != null)
					{
						FOnRequestPrepared.invoke(this, LogoutRequestElement);
					}
                    Document = new TElXMLDOMDocument();
					try
					{
						Document.appendChild(LogoutRequestElement.saveToXML(Document));
                        // Preparing binding object
                        Binding = new TElSAMLSOAPBinding();
						try
						{
							// Assigning OnBindingXMLPreparedEvent handler
							Binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                            LogoutRequest = Binding.saveRequest(Document);
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] {Binding});
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {Document});
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {LogoutRequestElement});
				}

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
						"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", "Req: " + LogoutRequest);

				// Preparing and sending request by SOAP
				TElHTTPSClient myHTTPS = new TElHTTPSClient();
				try
				{
					// Preparing memory stream for receiving the response
					MemoryStream = new TElMemoryStream();
					try
					{
						// Server certificates are checked through doCertificateValidate, as in
						// resolveArtifact.
						myHTTPS.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] {TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
						myHTTPS.setOutputStream(MemoryStream);
						myHTTPS.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
						myHTTPS.getRequestHeaders().add("Cache-Control: no-cache, no-store");
	                    myHTTPS.getRequestHeaders().add("Pragma: no-cache");
						myHTTPS.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
						int Status = myHTTPS.post(Endpoint.getLocation(), LogoutRequest);
						String[] ReleasedRequest = new String[] {LogoutRequest};
						SBUtils.releaseString(ReleasedRequest);
						// Any status outside 200..399 ends the attempt
						if (Status / 200 != 1)
						{
							return result;
						}
						// Reading logout response from the SAML endpoint
                        Binding = new TElSAMLSOAPBinding();
						try
						{
							// Assigning OnBindingXMLPreparedEvent handler
							Binding.setOnXMLPrepared(FOnBindingXMLPrepared);
							// Bringing response to the position 0
							MemoryStream.setPosition(0L);
                            LogoutResponse = Binding.loadRequest(SBXMLSAMLCore.streamToStr(MemoryStream));
                        }
						finally
						{
							SBUtils.freeAndNil(new Object[] {Binding});
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {MemoryStream});
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {myHTTPS});
				}

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
						"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", "Resp: " + LogoutResponse);

				Document = new TElXMLDOMDocument();
				try
				{
					MemoryStream = new TElMemoryStream();
					try
					{
                        // The reply text is written into a stream via bytesOfString, then the
                        // temporary bytes and text are released before parsing.
                        b = SBUtils.bytesOfString(LogoutResponse);
						MemoryStream.write(b, 0, (b != null ? b.length : 0));
                        MemoryStream.setPosition(0L);
                        byte[][] ReleasedBytes = new byte[][] {b};
                        SBUtils.releaseArray(ReleasedBytes);
                        String[] ReleasedResponse = new String[] {LogoutResponse};
                        SBUtils.releaseString(ReleasedResponse);
						Document.loadFromStream(MemoryStream);
                        // Parsing logout response from XML document
                        LogoutResponseElement = new TElSAMLLogoutResponseElement();
						try
						{
							// Assigning SAML signature handler
							if (ProviderInfo.getSigningCertificate() != null)
							{
								// Without a provider signing certificate the logout response is
								// read unverified.
								LogoutResponseElement.setHandler(new TElSAMLSignatureHandler());
								((TElSAMLSignatureHandler)LogoutResponseElement.getHandler()).setCertificate(ProviderInfo.getSigningCertificate());
							}
                            LogoutResponseElement.loadFromXML(Document.getDocumentElement());
                            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
									"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", "StatusCode: " + LogoutResponseElement.getStatus().getStatusCode().getValue());

                            result = SBStrUtils.stringEquals(LogoutResponseElement.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success");
                        }
						finally
						{
							SBUtils.freeAndNil(new Object[] {LogoutResponseElement});
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {MemoryStream});
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {Document});
				}
            }
        }
		catch (Throwable thrown)
        {
			throw rethrow$(thrown);
        }
		return result;
    }

    /**
     * Propagates a logout to every other provider recorded in the session over SOAP, then answers
     * the requester with Success or PartialLogout. The session is always marked for destruction.
     */
    protected final void processLogoutRequest(TElSAMLLogoutRequestElement LogoutRequestElement)
			throws Exception
	{
    	int i = -1;
        int Count = 0;
		String StatusMessage= "", StatusCode= "";

	      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
				"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessLogoutRequest", "FCurrentSession SessionIndex: " + FCurrentSession.getSessionIndex());

      // Changing session stage
      changeSessionStage(TSBSAMLIDPStage.idpsLogoutRequestRecv);
      // Calling SOAP endpoint for all participants except for current one
      Count = 0;
      i = -1;
      // Session providers are keyed by session index. The entry whose key equals the current
      // session index is the requester and is skipped.
      int lastIndex = FCurrentSession.getServiceProviders().getCount() - 1;
	  if (lastIndex >= 0)
	  {
        i = i + 1;
        do
        {
          if (SBStrUtils.stringEquals(FCurrentSession.getSessionIndex(), FCurrentSession.getServiceProviders().getStringKeys(i)) == false)
            if (performLogoutRequestSOAP(FCurrentSession.getServiceProviders().getStringKeys(i), (TElSAMLServiceProviderInfo)FCurrentSession.getServiceProviders().getValues(i)))
              Count = Count + 1;
          i = i + 1;
        }
		while (!(lastIndex < i));
      }
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
			"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessLogoutRequest", "Succeed: " + SBStrUtils.intToStr(Count));

      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
       	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
			"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessLogoutRequest", "FCurrentSession ServiceProviders Count: " + SBStrUtils.intToStr(FCurrentSession.getServiceProviders().getCount()));

      // Generating 'Partial Logout'
      if ((FCurrentSession.getServiceProviders().getCount()-1) != Count)
      {
		// With three recorded providers, two are contacted. Two successes give Count 2 = 3 - 1 and
		// Success; one failure leaves Count 1 and gives PartialLogout.
		StatusCode = "urn:oasis:names:tc:SAML:2.0:status:Responder";
        StatusMessage = "urn:oasis:names:tc:SAML:2.0:status:PartialLogout";
      }
      else
      {
		StatusMessage = SBStrUtils.EmptyString;
        StatusCode = "urn:oasis:names:tc:SAML:2.0:status:Success";
      }

      // Creating logout response element
      createResponse(StatusCode, StatusMessage);
      changeSessionStage(TSBSAMLIDPStage.idpsLogoutResponseSent);
      // Destroying session on return
      FDestroySession = true;
    }

    /**
     * Answers an ArtifactResolve with the stored message. The artifact's source ID must equal this
     * provider's getSourceID(), otherwise the answer is UnknownPrincipal. The message is then
     * fetched from storage by message handle into FArtifact, and createResponse embeds it.
     */
    protected final void processArtifactResolveRequest(
            TElSAMLArtifactResolveElement ArtifactResolveRequest)
            throws Exception {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 &&
                ArtifactResolveRequest != null) {
            String internalObjectID = getInternalObjectID();
            String[] Msg = new String[1];
            system.fpc_initialize_array_unicodestring(Msg, 0);
            Msg[0] = "";
            system.fpc_unicodestr_concat(Msg, "Request Artifact: ", ArtifactResolveRequest.getArtifact());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    internalObjectID,
                    "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                    "ProcessArtifactResolveRequest",
                    Msg[0]);
        }

        if (FArtifactStorage == null) {
            throw new EElSAMLError("ArtifactStorage property is not assigned");
        }

        changeSessionStage(TSBSAMLIDPStage.idpsArtifactResolveRecv);

        TElSAMLArtifact Artifact = new TElSAMLArtifact();
        boolean Failed = false;
        try {
            // The artifact string is turned into bytes and decoded. The byte copy is released
            // right after.
            byte[] ArtifactBuf = SBUtils.bytesOfString(ArtifactResolveRequest.getArtifact());
            Artifact.loadFromBuffer(ArtifactBuf);

            byte[][] BufHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(BufHolder, 0);
            BufHolder[0] = ArtifactBuf;
            SBUtils.releaseArray(BufHolder);
            // Compares with the derived hash when no source ID was set explicitly, so FURL and
            // FMetadataURL must match the values that were in effect when the artifact was issued.
            if (SBBufferUtils.compareContent(Artifact.getSourceID(), getSourceID())) {
                FArtifact = FArtifactStorage.get(Artifact.getMessageHandle());
            } else {
                Failed = true;
                createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester",
                        "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal");
            }
        } finally {
            Object[] ArtifactHolder = new Object[]{
                    Artifact
            };
            SBUtils.freeAndNil(ArtifactHolder);
            Artifact = (TElSAMLArtifact) ArtifactHolder[0];
        }

        // The success response and stage change are skipped after a rejection, which already sent
        // its own response.
        if (!Failed) {
            createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
            changeSessionStage(TSBSAMLIDPStage.idpsArtifactResponseSent);
        }
    }

    /**
     * Answers an attribute query about a plain NameID subject. Each requested attribute is looked
     * up through the auth source with the subject's value and format. A missing one gives
     * InvalidAttrNameOrValue, and otherwise all of them are returned. A missing issuer or a
     * subject that is not a plain NameID gives 400.
     */
    protected final void processAttributeQueryRequest(
            TElSAMLAttributeQueryElement AttributeQueryRequest) throws Exception {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && AttributeQueryRequest.getIssuer() == null) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    getInternalObjectID(),
                    "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                    "ProcessAttributeQueryRequest",
                    "Request Issuer: NULL");
        }

        if (FAuthSource == null) {
            throw new EElSAMLError("AuthSource property is not assigned");
        }

        changeSessionStage(TSBSAMLIDPStage.idpsAttributeQueryRecv);


        if (AttributeQueryRequest.getIssuer() != null) {
            if ((AttributeQueryRequest.getSubject().getID() != null) &&
                    AttributeQueryRequest.getSubject().getID()
                            instanceof TElSAMLNameIDElement) {
                // A fresh list per query. createResponse frees it afterwards.
                FAttrList = new ArrayList();
                boolean Failed = false;
                int FirstIndex = 0;
                int LastIndex = AttributeQueryRequest.getAttributeCount() - 1;
                int i = FirstIndex;
                if (i <= LastIndex) {
                    // The loop runs i from 0 to LastIndex; with 3 attributes it visits 0, 1 and 2,
                    // and zero attributes skip it. It stops at the first missing attribute.
                    do {
                        TElSAMLAttributeElement Attr;
                        Attr = FAuthSource.getAttribute(((TElSAMLNameIDElement) AttributeQueryRequest.getSubject().getID()).getValue(),
                                ((TElSAMLNameIDElement) AttributeQueryRequest.getSubject().getID()).getFormat(),
                                AttributeQueryRequest.getAttribute(i));
                        if (Attr == null) {
                            Failed = true;
                            break;
                        }

                        FAttrList.add_2(Attr);
                    } while (i++ != LastIndex);
                }
                if (!Failed) {
                    createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                } else {
                    createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder"
                            , "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue");
                }

                changeSessionStage(TSBSAMLIDPStage.idpsAttributeResponseSent);
            } else {
                setResponseStatus(400);
            }
        } else {
            setResponseStatus(400);
        }

    }

    /**
     * Any request type without a handler answers 400.
     */
    protected final void processUnknownRequest() {
        setResponseStatus(400);
    }

    /**
     * Sets the HTTP status, letting the status-code handler change it. The destroy flag starts
     * from FDestroySession, or true for 400 and 500, and the details default to "Internal error".
     * When the final destroy flag is set and details are non-empty, the text is appended to the
     * body as UTF-8. Without a handler, 404 writes nothing and 500 writes "Internal error".
     */
    protected final void setResponseStatus(int Status) {
        TSBInteger LocalStatus = new TSBInteger();
        TSBBoolean LocalDestroySession = new TSBBoolean();
        TSBString LocalDetails = new TSBString();
        // 403 is not forced here, but sendResponse destroys the session for it anyway because it
        // is not 200, 302 or 404.
        TSBBoolean.assign(FDestroySession || (Status == 400) || (Status == 500)).fpcDeepCopy(LocalDestroySession);
        TSBInteger.assign(Status).fpcDeepCopy(LocalStatus);
        TSBString.assign("Internal error").fpcDeepCopy(LocalDetails);

        // the handler may change the status code, the details text and the destroy flag
        if (FOnResponseStatusCode.method.code != null) {
            FOnResponseStatusCode.invoke(this, LocalStatus, LocalDetails, LocalDestroySession);
        }


        String Details = TSBString.assign(LocalDetails);
        if (TSBBoolean.and(LocalDestroySession, (Details == null ? 0 : Details.length()) > 0)) {
            byte[] Arr = SBStrUtils.strToUTF8(Details);
            FResponse.write(Arr, 0, Arr != null ? Arr.length : 0);

            byte[][] ArrHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(ArrHolder, 0);
            ArrHolder[0] = Arr;
            SBUtils.releaseArray(ArrHolder);
            String[] DetailsHolder = new String[1];
            system.fpc_initialize_array_unicodestring(DetailsHolder, 0);
            DetailsHolder[0] = Details;
            SBUtils.releaseString(DetailsHolder);
        }

        // The destroy decision is written back, so a handler can also keep a session that a 500
        // would end.
        FCurrentResponse.setStatusCode(TSBInteger.assign(LocalStatus));
        FDestroySession = TSBBoolean.assign(LocalDestroySession);
    }

    /**
     * Returns the position of the first link whose URL equals URL exactly, or -1 when none
     * matches.
     */
    protected final int isIdPSSOURLRequested(String URL) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = getInternalObjectID();
            String[] Msg = new String[1];
            system.fpc_initialize_array_unicodestring(Msg, 0);
            Msg[0] = "";
            system.fpc_unicodestr_concat(Msg, "URL: ", URL);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    internalObjectID,
                    "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                    "IsIdPSSOURLRequested",
                    Msg[0]);
        }

        int FirstIndex = 0;
        int LastIndex = FIdPSSOLinks.getCount() - 1;

        int e = -1;
        if (FirstIndex <= LastIndex) {
            do {
                e++;

                if (SBStrUtils.stringEquals(URL, ((TElSAMLIdPSSOLink) FIdPSSOLinks.getItem(e)).getURL())) {
                    int Result = e;
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        String internalObjectID = getInternalObjectID();
                        String[] Msg = new String[1];
                        system.fpc_initialize_array_unicodestring(Msg, 0);
                        Msg[0] = "";
                        system.fpc_unicodestr_concat(Msg, "Result: ", SBStrUtils.intToStr(Result));
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                                internalObjectID,
                                "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                                "IsIdPSSOURLRequested",
                                Msg[0]);
                    }

                    return Result;
                }
            } while (LastIndex > e);
        }

        return -1;
    }

    /**
     * Routes the request by path, method ordinal, session stage ordinal and FAllowIDPSSO. The
     * order is: metadata, unsolicited sign-on start, IdP SSO page, link URLs, SAML endpoints,
     * login form post, a new AuthnRequest during the challenge, and finally 404 with the custom
     * page. The order matters because FSSO + "/login" also starts with FSSO.
     */
    protected final void processRequest(TElHTTPSServer server) throws Exception {
        int i;
        String[] InputStrings = new String[0];
        system.fpc_initialize_array_unicodestring(InputStrings, 0);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String internalObjectID = getInternalObjectID();
            String[] Msg = new String[1];
            system.fpc_initialize_array_unicodestring(Msg, 0);
            Msg[0] = "";
            system.fpc_unicodestr_concat(Msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                    internalObjectID,
                    "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                    "ProcessRequest",
                    Msg[0]);
        }

        // Exact match, since processHeaders has already reduced the URL to its path.
        if (SBStrUtils.stringEquals(FMetadataURL, FCurrentRequest.getURL())) {
            supplyMetadata();
            return;
        }

        // The link position is looked up once and used by the link rule below.
        int idx = isIdPSSOURLRequested(FCurrentRequest.getURL());

        String[] ToTest = new String[1];
        system.fpc_initialize_array_unicodestring(ToTest, 0);
        ToTest[0] = "";
        system.fpc_unicodestr_concat(ToTest, FSSO, "/login");
        // Unsolicited sign-on starts only with method ordinal 0, stage ordinal 0, 1, 3 or 6, and
        // FAllowIDPSSO set.
        if (SBStrUtils.stringEquals(ToTest[0], FCurrentRequest.getURL()) &&
                (FCurrentRequest.getMethod().fpcOrdinal() == 0) &&
                ((FCurrentSession.getStage().fpcOrdinal() == 0) ||
                        (FCurrentSession.getStage().fpcOrdinal() == 6) ||
                        (FCurrentSession.getStage().fpcOrdinal() == 3) ||
                        (FCurrentSession.getStage().fpcOrdinal() == 1)) &&
                FAllowIDPSSO) {
            processIdPSSORequest(server);
            return;
        }

        // In stage ordinal 6 the IdP SSO page comes from the page-content handler.
        if ((SBStrUtils.stringEquals(FIDPSSOPage, FCurrentRequest.getURL())) &&
                (FCurrentSession.getStage().fpcOrdinal() == 6) &&
                FAllowIDPSSO &&
                (FCurrentRequest.getMethod().fpcOrdinal() == 0)) {
            sendCustomPage();
            return;
        }

        // A link URL requested in stage ordinal 6 with method ordinal 0 signs the user on at that
        // link's provider.
        if ((idx >= 0) &&
                FAllowIDPSSO &&
                (FCurrentRequest.getMethod().fpcOrdinal() == 0) &&
                (FCurrentSession.getStage().fpcOrdinal() == 6)) {
            processIdPSSOURL(idx);
            return;
        }

        // Paths under the SSO, SLS or ARS prefix in stage ordinal 0 or 6 are decoded as SAML
        // messages; a prefix match also catches longer paths.
        if (((FCurrentSession.getStage().fpcOrdinal() == 0) ||
                (FCurrentSession.getStage().fpcOrdinal() == 6)) &&
                (SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSSO) ||
                        SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS) ||
                        SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FARS))) {
            // Compatibility bit 2: a logout in stage ordinal 6 skips SAML processing and ends the
            // session behind a custom page.
            if ((FCurrentSession.getStage().fpcOrdinal() == 6) &&
                    SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS) &&
                    isGoogleNoLogout()) {
                changeSessionStage(TSBSAMLIDPStage.idpsLogoutRequestRecv);
                FDestroySession = true;
                sendCustomPage();
                return;
            }

            // accepted destinations: SSO, SLS and ARS endpoints
            String[] NewStrings = new String[3];
            system.fpc_initialize_array_unicodestring(NewStrings, 0);
            // Accepted destinations are the absolute SSO, SLS and ARS addresses, which are only
            // absolute when FURL is set.
            String[] Destinations = (String[]) system.fpc_setlength_dynarr_generic(InputStrings, NewStrings, false, true);
            String[] Joined = new String[1];
            system.fpc_initialize_array_unicodestring(Joined, 0);
            Joined[0] = "";
            system.fpc_unicodestr_concat(Joined, FURL, FSSO);
            Destinations[0] = Joined[0];
            Joined[0] = "";
            system.fpc_unicodestr_concat(Joined, FURL, FSLS);
            Destinations[1] = Joined[0];
            Joined[0] = "";
            system.fpc_unicodestr_concat(Joined, FURL, FARS);
            Destinations[2] = Joined[0];

            int[] Status = new int[]{
                    0
            };
            TElSAMLRequestAbstractType Req = loadRequest(Destinations, Status);

            if ((Req != null) && correctRequestType(Req)) {
                if (Req instanceof TElSAMLAuthnRequestElement) {
                    // The path before "?" (code 63) must equal FSSO exactly, so an AuthnRequest
                    // under a longer path gets 400.
                    i = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) 63);
                    String URL;
                    if (i <= 1) {
                        URL = FCurrentRequest.getURL();
                    } else {
                        URL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, i - 1);
                    }


                    if (!SBStrUtils.stringEquals(URL, FSSO)) {
                        setResponseStatus(400);
                        return;
                    }
                    processAuthnRequest(server, ((TElSAMLAuthnRequestElement) Req));
                    return;
                } else {
                    if (Req instanceof TElSAMLLogoutRequestElement) {
                        // Each request type must also arrive under its own service prefix; a
                        // logout posted to FSSO is refused with 400.
                        if (!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS)) {
                            setResponseStatus(400);
                            return;
                        }
                        processLogoutRequest(((TElSAMLLogoutRequestElement) Req));
                        return;
                    } else {
                        if (Req instanceof TElSAMLArtifactResolveElement) {
                            if (!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FARS)) {
                                setResponseStatus(400);
                                return;
                            }
                            processArtifactResolveRequest(((TElSAMLArtifactResolveElement) Req));
                            return;
                        } else {
                            if (Req instanceof TElSAMLAttributeQueryElement) {
                                if (!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FAQS)) {
                                    setResponseStatus(400);
                                    return;
                                }
                                processAttributeQueryRequest(((TElSAMLAttributeQueryElement) Req));
                                return;
                            } else {
                                processUnknownRequest();
                                return;
                            }
                        }
                    }
                }
            } else {
                // A status reported by loadRequest is used as is; otherwise, including the cases
                // it already answered itself, 400 is set.
                if (Status[0] > 0) {
                    setResponseStatus(Status[0]);
                    return;
                } else {
                    setResponseStatus(400);
                    return;
                }
            }
        }

        String[] Tmp = new String[1];
        system.fpc_initialize_array_unicodestring(Tmp, 0);
        Tmp[0] = "";
        system.fpc_unicodestr_concat(Tmp, FSSO, "/login");
        // The login form posts back here. Method ordinal 1 in stage ordinal 3 hands the
        // credentials to processChallenge.
        if (SBStrUtils.stringEquals(Tmp[0], FCurrentRequest.getURL()) &&
                (FCurrentRequest.getMethod().fpcOrdinal() == 1) &&
                (FCurrentSession.getStage().fpcOrdinal() == 3)) {
            processChallenge();
            return;
        }

        // During stage ordinal 3 a new AuthnRequest may still arrive at FSSO. Only FURL + FSSO is
        // accepted as its destination, and other request types get 400.
        if ((SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSSO)) &&
                (FCurrentSession.getStage().fpcOrdinal() == 3)) {
            String[] NewStrings = new String[1];
            system.fpc_initialize_array_unicodestring(NewStrings, 0);
            String[] Destinations = (String[]) system.fpc_setlength_dynarr_generic(InputStrings, NewStrings, false, true);
            String[] Joined = new String[1];
            system.fpc_initialize_array_unicodestring(Joined, 0);
            Joined[0] = "";
            system.fpc_unicodestr_concat(Joined, FURL, FSSO);
            Destinations[0] = Joined[0];
            int[] Status = new int[]{
                    0
            };
            TElSAMLRequestAbstractType Req = loadRequest(Destinations, Status);

            if ((Req != null) && correctRequestType(Req)) {
                if (Req instanceof TElSAMLAuthnRequestElement) {
                    i = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) 63);
                    String URL;
                    if (i <= 1) {
                        URL = FCurrentRequest.getURL();
                    } else {
                        URL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, i - 1);
                    }

                    if (!SBStrUtils.stringEquals(URL, FSSO)) {
                        setResponseStatus(400);
                        return;
                    }
                    processAuthnRequest(server, ((TElSAMLAuthnRequestElement) Req));
                    return;
                } else {
                    setResponseStatus(400);
                    return;
                }
            } else {
                if (Status[0] > 0) {
                    setResponseStatus(Status[0]);
                    return;
                } else {
                    setResponseStatus(400);
                    return;
                }
            }
        }

        // Unmatched paths get 404. If a page handler exists, sendCustomPage replaces that with its
        // page and 200.
        setResponseStatus(404);
        sendCustomPage();
    }

	/**
	 * Entry point for each request once its headers have arrived. It checks the license and
	 * session manager, resets per-request state, attaches or creates the session from the cookie,
	 * and processes at once when there is no body.
	 */
	protected final void processHeaders(TElHTTPSServer Sender, TElHTTPServerRequestParams RequestInfo, TSBBoolean Accepted) throws Exception
	{
		SBUtils.checkLicenseKey();
		// A set license key that does not include package 25 stops request handling.
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(25))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo URL: " + RequestInfo.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo CustomMethod: " + RequestInfo.getCustomMethod());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo AuthMethod: " + RequestInfo.getAuthMethod());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo Method: " + SBStrUtils.intToStr(RequestInfo.getMethod().fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(RequestInfo.getRequireAuth()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(RequestInfo.getRequireOAuth2()));
		}

		if (FSessionMgr == null)
			throw new EElSAMLIDPError("SessionManager property is not assigned");

		// Per-request reset: the URL becomes its path, the response starts empty with status 500,
		// and the body buffers are emptied.
		FCurrentRequest = RequestInfo;
		FCurrentResponse = new TElHTTPServerResponseParams();
		FCurrentRequest.setURL(SBSAMLIdentityProvider.urlExtractPath(( FCurrentRequest.getURL())));
		FCurrentResponse.setContentLength(0);
		FCurrentResponse.setUseChunkedTransfer(false);
		FData.setLength(0);
		FResponse.setLength(0);
		TSBBoolean.assign(true).fpcDeepCopy(Accepted);
		FCurrentResponse.setStatusCode(500);
		String[] sessionId_Ref = new String[1];
		sessionId_Ref[0] = "";
		// processCookies reads FCurrentRequest, so it must run after the assignment above.
		processCookies(sessionId_Ref);
		String sessionId = sessionId_Ref[0];

		FCurrentSession = null;
		FDestroySession = false;

		// A session found by cookie is reused while the current UTC time is not past its expiry;
		// an expired one is destroyed.
		TElSAMLSession session = FSessionMgr.find(sessionId);
		if (session != null)
		{
			if (SBDateUtils.dateTimeCompare(SBDateUtils.utcNow(), ( session.getExpires())) <= 0)
				FCurrentSession = (TElSAMLIDPSession) session;
			else
				destroySession(session);
		}

		// No valid session: a new one gets a fresh ID and lifetime from FSessionTTL, is registered
		// and enters the start stage before the create event fires.
		if (FCurrentSession == null)
		{
			TElSAMLIDPSession currentSession = new TElSAMLIDPSession();
			currentSession.generate(FSessionTTL);
			currentSession.setURL(FCurrentRequest.getURL());
			FSessionMgr.add(currentSession);

			FCurrentSession = currentSession;
			changeSessionStage(TSBSAMLIDPStage.idpsStart);
			if (FOnSessionCreate.method.code != null)
				FOnSessionCreate.invoke(this, currentSession);
		}

		// Requests without a body are answered here. Those with a body wait until doData has
		// collected it and doRequestBodyReceived runs.
		if (FCurrentRequest.getContentLength() <= 0)
		{
			processRequest(Sender);
			sendResponse(Sender);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", "Accepted: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Accepted)));
	}

	protected final void doRequestHeadersReceived(TObject Sender, TElHTTPServerRequestParams RequestInfo, TSBBoolean Accepted) throws Exception
	{
		processHeaders((TElHTTPSServer)Sender, RequestInfo, Accepted);
	}

	/**
	 * Appends each body chunk to FData. processHeaders emptied the stream at the start of the
	 * request.
	 */
	protected final void doData(TObject Sender, byte[] Buffer)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoData", Buffer, 0, Buffer != null ? Buffer.length : 0);
		}

		FData.write(Buffer, 0, Buffer != null ? Buffer.length : 0);
	}

	protected final void doRequestBodyReceived(TObject Sender, TElHTTPServerRequestParams RequestInfo) throws Exception
	{
		// Rewinds the collected body so the binding decoders read it from the start.
		FData.setPosition(0);
		TElHTTPSServer Server = (TElHTTPSServer)Sender;

		processRequest(Server);
		sendResponse(Server);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	public TSBSAMLAccessLevel getAccessLevel()
	{
		TSBSAMLAccessLevel Result = TSBSAMLAccessLevel.salDomain;
		Result = FAccessLevel;
		return Result;
	}

	public boolean getAllowIDPSSO()
	{
		boolean Result = false;
		Result = FAllowIDPSSO;
		return Result;
	}

	public String getArtifactResolutionService()
	{
		String Result = "";
		Result = FARS;
		return Result;
	}

	public short getArtifactResolutionServiceBindings()
	{
		short Result = 0;
		Result = FARSBindings;
		return Result;
	}

	public TElCustomArtifactStorage getArtifactStorage()
	{
		TElCustomArtifactStorage Result = null;
		Result = FArtifactStorage;
		return Result;
	}

	public boolean getAssertionsOneTimeUse()
	{
		boolean Result = false;
		Result = FAssertionsOneTimeUse;
		return Result;
	}

	public int getAssertionsTTL()
	{
		int Result = 0;
		Result = FAssertionsTTL;
		return Result;
	}

	public String getAttributeQueryService()
	{
		String Result = "";
		Result = FAQS;
		return Result;
	}

	public String getAuthFormTemplate()
	{
		String Result = "";
		Result = FAuthFormTemplate;
		return Result;
	}

	public TElSAMLIDPCustomAuthSource getAuthSource()
	{
		TElSAMLIDPCustomAuthSource Result = null;
		Result = FAuthSource;
		return Result;
	}

	public boolean getBlockedClientIP()
	{
		boolean Result = false;
		Result = FBlockedClientIP;
		return Result;
	}

	public TElCustomCertStorage getCertStorage()
	{
		TElCustomCertStorage Result = null;
		Result = FCertStorage;
		return Result;
	}

	public int getCompatibilityOptions()
	{
		int Result = 0;
		Result = FCompatibilityOptions;
		return Result;
	}

	public TElX509Certificate getConfirmationCertificate()
	{
		TElX509Certificate Result = null;
		Result = FConfirmationCertificate;
		return Result;
	}

	/**
	 * Returns the embedded server itself, which the component owns and frees in Destroy.
	 */
	public TElHTTPSServer getControl()
	{
		TElHTTPSServer Result = null;
		Result = FHTTPSServer;
		return Result;
	}

	public TElSAMLServiceProviderInfo getCurrentSP()
	{
		TElSAMLServiceProviderInfo Result = null;
		Result = FCurrentSP;
		return Result;
	}

	/**
	 * Set by processHeaders for each request, and null after the current session has been
	 * destroyed.
	 */
	public TElSAMLIDPSession getCurrentSession()
	{
		TElSAMLIDPSession Result = null;
		Result = FCurrentSession;
		return Result;
	}

	public String getDefaultNameIDPolicyFormat()
	{
		String Result = "";
		Result = FDefaultNameIDPolicyFormat;
		return Result;
	}

	public String getDefaultPassiveAuthnContextClassRef()
	{
		String Result = "";
		Result = FDefaultPassiveAuthnContextClassRef;
		return Result;
	}

	public boolean getEncryptAssertions()
	{
		boolean Result = false;
		Result = FEncryptAssertions;
		return Result;
	}

	public TElX509Certificate getEncryptionCertificate()
	{
		TElX509Certificate Result = null;
		Result = FEncryptionCertificate;
		return Result;
	}

	public String getIDPSSOPage()
	{
		String Result = "";
		Result = FIDPSSOPage;
		return Result;
	}

	public final TElSAMLIdPSSOLink getIdPSSOLinks(int Index)
	{
		return getIdPSSOLink(Index);
	}

	public int getLoginAttemptsLimit()
	{
		int Result = 0;
		Result = FLoginAttemptsLimit;
		return Result;
	}

	public int getMaxIssueInstantTimeDiff()
	{
		int Result = 0;
		Result = FMaxIssueInstantTimeDiff;
		return Result;
	}

	public TElX509Certificate getMetaSigningCertificate()
	{
		TElX509Certificate Result = null;
		Result = FMetaSigningCertificate;
		return Result;
	}

	public String getMetadataURL()
	{
		String Result = "";
		Result = FMetadataURL;
		return Result;
	}

	public int getNotBeforeTimeout()
	{
		int Result = 0;
		Result = FNotBeforeTimeout;
		return Result;
	}

	/**
	 * Event getters return a fresh copy of the stored holder. Changing the returned object does
	 * not change the handler; use the matching setter.
	 */
	public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse()
	{
		TSBSAMLBeforeBindingUseEvent Result = new TSBSAMLBeforeBindingUseEvent();
		FOnBeforeBindingUse.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse()
	{
		TSBSAMLBeforeHTTPSClientUseEvent Result = new TSBSAMLBeforeHTTPSClientUseEvent();
		FOnBeforeHTTPSClientUse.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse()
	{
		TSBSAMLBeforeHTTPSServerUseEvent Result = new TSBSAMLBeforeHTTPSServerUseEvent();
		FOnBeforeHTTPSServerUse.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared()
	{
		TSBSAMLBindingXMLPreparedEvent Result = new TSBSAMLBindingXMLPreparedEvent();
		FOnBindingXMLPrepared.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLBindingXMLReceivedEvent getOnBindingXMLReceived()
	{
		TSBSAMLBindingXMLReceivedEvent Result = new TSBSAMLBindingXMLReceivedEvent();
		FOnBindingXMLReceived.fpcDeepCopy(Result);
		return Result;
	}

	public TSBCertificateValidateEvent getOnCertificateValidate()
	{
		TSBCertificateValidateEvent Result = new TSBCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLChangeIDPSessionStageEvent getOnChangeSessionStage()
	{
		TSBSAMLChangeIDPSessionStageEvent Result = new TSBSAMLChangeIDPSessionStageEvent();
		FOnChangeSessionStage.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLChooseAuthnContext getOnChooseAuthnContext()
	{
		TSBSAMLChooseAuthnContext Result = new TSBSAMLChooseAuthnContext();
		FOnChooseAuthnContext.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLChooseNameIDPolicyFormatEvent getOnChooseNameIDPolicyFormat()
	{
		TSBSAMLChooseNameIDPolicyFormatEvent Result = new TSBSAMLChooseNameIDPolicyFormatEvent();
		FOnChooseNameIDPolicyFormat.fpcDeepCopy(Result);
		return Result;
	}

	public TSBCloseConnectionEvent getOnCloseConnection()
	{
		TSBCloseConnectionEvent Result = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLLogoutEvent getOnLogout()
	{
		TSBSAMLLogoutEvent Result = new TSBSAMLLogoutEvent();
		FOnLogout.fpcDeepCopy(Result);
		return Result;
	}

	public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared()
	{
		TSBSAMLMetadataPreparedEvent Result = new TSBSAMLMetadataPreparedEvent();
		FOnMetadataPrepared.fpcDeepCopy(Result);
		return Result;
	}

	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent event = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Returns the component's own copy, which is freed when replaced or in Destroy.
	 */
	public TElX509Certificate getSigningCertificate() {
		return FSigningCertificate;
	}

	public TSBReceiveEvent getOnReceive() {
		TSBReceiveEvent event = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(event);
		return event;
	}

	public TSBSendEvent getOnSend() {
		TSBSendEvent event = new TSBSendEvent();
		FOnSend.fpcDeepCopy(event);
		return event;
	}

	public boolean getWantAuthnRequestsSigned() {
		return FWantAuthnRequestsSigned;
	}

	public TSBErrorEvent getOnSSLError() {
		TSBErrorEvent event = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(event);
		return event;
	}

	public TSBSAMLSessionEvent getOnSessionChanged() {
		TSBSAMLSessionEvent event = new TSBSAMLSessionEvent();
		FOnSessionChanged.fpcDeepCopy(event);
		return event;
	}

	public TSBSAMLSessionEvent getOnSessionDestroy() {
		TSBSAMLSessionEvent event = new TSBSAMLSessionEvent();
		FOnSessionDestroy.fpcDeepCopy(event);
		return event;
	}

	public TSBSAMLSessionEvent getOnSessionCreate() {
		TSBSAMLSessionEvent event = new TSBSAMLSessionEvent();
		FOnSessionCreate.fpcDeepCopy(event);
		return event;
	}

	public TSBSAMLRequestPreparedEvent getOnRequestPrepared() {
		TSBSAMLRequestPreparedEvent event = new TSBSAMLRequestPreparedEvent();
		FOnRequestPrepared.fpcDeepCopy(event);
		return event;
	}

	public TSBSAMLRequestReceivedEvent getOnRequestReceived() {
		TSBSAMLRequestReceivedEvent event = new TSBSAMLRequestReceivedEvent();
		FOnRequestReceived.fpcDeepCopy(event);
		return event;
	}

	public TSBSAMLResponsePreparedEvent getOnResponsePrepared() {
		TSBSAMLResponsePreparedEvent event = new TSBSAMLResponsePreparedEvent();
		FOnResponsePrepared.fpcDeepCopy(event);
		return event;
	}

	public TSBSAMLResponseReceivedEvent getOnResponseReceived() {
		TSBSAMLResponseReceivedEvent event = new TSBSAMLResponseReceivedEvent();
		FOnResponseReceived.fpcDeepCopy(event);
		return event;
	}

	public TSBSAMLVerifyCredentialsEvent getOnVerifyCredentials() {
		TSBSAMLVerifyCredentialsEvent event = new TSBSAMLVerifyCredentialsEvent();
		FOnVerifyCredentials.fpcDeepCopy(event);
		return event;
	}

	public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode() {
		TSBSAMLResponseStatusCodeEvent event = new TSBSAMLResponseStatusCodeEvent();
		FOnResponseStatusCode.fpcDeepCopy(event);
		return event;
	}

	public String getSingleSignOnService() {
		return FSSO;
	}

	public String getSingleLogoutService() {
		return FSLS;
	}

	protected boolean getOwnLists() {
		return FOwnLists;
	}

	public boolean getSignAssertions() {
		return FSignAssertions;
	}

	public boolean getSignResponse() {
		return FSignResponse;
	}

	public boolean getSignMetadata() {
		return FSignMetadata;
	}

	public String getServerName() {
		return FServerName;
	}

	public int getSessionTTL() {
		return FSessionTTL;
	}

	public int getSAMLSessionTTL() {
		return FSAMLSessionTTL;
	}

	public String getSessionCookieName() {
		return FSessionCookieName;
	}

	public String getURL() {
		return FURL;
	}

	public String getSubjectConfirmationMethod() {
		return FSubjectConfirmationMethod;
	}

	public TSBSAMLPageContentEvent getOnPageContent() {
		TSBSAMLPageContentEvent event = new TSBSAMLPageContentEvent();
		FOnPageContentEvent.fpcDeepCopy(event);
		return event;
	}

	public short getSingleSignOnServiceBindings() {
		return FSSOBindings;
	}

	public short getSingleLogoutServiceBindings() {
		return FSLSBindings;
	}

	/**
	 * Returns the live list; editing it changes which requested classes processAuthnRequest can
	 * grant.
	 */
	public TElStringList getSupportedAuthnContextClasses() {
		return FSupportedAuthnContextClasses;
	}

	public TElCustomSessionManager getSessionManager() {
		return FSessionMgr;
	}

	public short getPreferredSingleSignOnResponseBinding() {
		return FPreferredSingleSignOnResponseBinding;
	}

	public short getPreferredSingleLogoutResponseBinding() {
		return FPreferredSingleLogoutResponseBinding;
	}

	public final TElSAMLServiceProviderInfo getServiceProviders(int index) {
		return getServiceProvider(index);
	}

	/**
	 * Event setters copy value into the existing holder. A null value fails with a
	 * NullPointerException.
	 */
	public void setOnOpenConnection(TSBOpenConnectionEvent value) {
		value.fpcDeepCopy(FOnOpenConnection);
	}

	/**
	 * Decides whether Destroy frees the list items as well as the lists.
	 */
	protected void setOwnLists(boolean value) {
		FOwnLists = value;
	}

	public void setCompatibilityOptions(int value) {
		FCompatibilityOptions = value;
	}

	public void setOnSend(TSBSendEvent value) {
		value.fpcDeepCopy(FOnSend);
	}

	public void setOnSessionDestroy(TSBSAMLSessionEvent value) {
		value.fpcDeepCopy(FOnSessionDestroy);
	}

	/**
	 * Changing the name while sessions exist stops their existing cookies from being recognized.
	 */
	public void setSessionCookieName(String value) {
		FSessionCookieName = value;
	}

	public void setAllowIDPSSO(boolean value) {
		FAllowIDPSSO = value;
	}

	public void setSingleSignOnService(String value) {
		FSSO = value;
	}

	public void setSingleLogoutService(String value) {
		FSLS = value;
	}

	public void setOnChangeSessionStage(TSBSAMLChangeIDPSessionStageEvent value) {
		value.fpcDeepCopy(FOnChangeSessionStage);
	}

	public void setArtifactResolutionService(String value) {
		FARS = value;
	}

	public void setArtifactStorage(TElCustomArtifactStorage value) {
		FArtifactStorage = value;
	}

	public void setSessionManager(TElCustomSessionManager value) {
		FSessionMgr = value;
	}

	/**
	 * Binding code tried first for logout replies, 8 by default.
	 */
	public void setPreferredSingleLogoutResponseBinding(short value) {
		FPreferredSingleLogoutResponseBinding = value;
	}

	public void setPreferredSingleSignOnResponseBinding(short value) {
		FPreferredSingleSignOnResponseBinding = value;
	}

	/**
	 * Also decides whether session cookies carry Expires; zero or negative omits it.
	 */
	public void setSessionTTL(int value) {
		FSessionTTL = value;
	}

	public void setSAMLSessionTTL(int value) {
		FSAMLSessionTTL = value;
	}

	public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent value) {
		value.fpcDeepCopy(FOnRequestPrepared);
	}

	public void setOnRequestReceived(TSBSAMLRequestReceivedEvent value) {
		value.fpcDeepCopy(FOnRequestReceived);
	}

	public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent value) {
		value.fpcDeepCopy(FOnResponsePrepared);
	}

	public void setOnVerifyCredentials(TSBSAMLVerifyCredentialsEvent value) {
		value.fpcDeepCopy(FOnVerifyCredentials);
	}

	public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent value) {
		value.fpcDeepCopy(FOnResponseStatusCode);
	}

	/**
	 * Bit mask read only by saveMetadata.
	 */
	public void setSingleSignOnServiceBindings(short value) {
		FSSOBindings = value;
	}

	public void setSingleLogoutServiceBindings(short value) {
		FSLSBindings = value;
	}

	public void setSignAssertions(boolean value) {
		FSignAssertions = value;
	}

	public void setOnSessionChanged(TSBSAMLSessionEvent value) {
		value.fpcDeepCopy(FOnSessionChanged);
	}

	public void setOnSessionCreate(TSBSAMLSessionEvent value) {
		value.fpcDeepCopy(FOnSessionCreate);
	}

	public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent value) {
		value.fpcDeepCopy(FOnMetadataPrepared);
	}

	public void setSignMetadata(boolean value) {
		FSignMetadata = value;
	}

	public void setOnCertificateValidate(TSBCertificateValidateEvent value) {
		value.fpcDeepCopy(FOnCertificateValidate);
	}

	public void setOnChooseNameIDPolicyFormat(TSBSAMLChooseNameIDPolicyFormatEvent value) {
		value.fpcDeepCopy(FOnChooseNameIDPolicyFormat);
	}

	public void setOnChooseAuthnContext(TSBSAMLChooseAuthnContext value) {
		value.fpcDeepCopy(FOnChooseAuthnContext);
	}

	public void setOnSSLError(TSBErrorEvent value) {
		value.fpcDeepCopy(FOnSSLError);
	}

	public void setOnCloseConnection(TSBCloseConnectionEvent value) {
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnPageContent(TSBSAMLPageContentEvent value) {
		value.fpcDeepCopy(FOnPageContentEvent);
	}

	public void setSignResponse(boolean value) {
		FSignResponse = value;
	}

	public void setWantAuthnRequestsSigned(boolean value) {
		FWantAuthnRequestsSigned = value;
	}

	public void setOnReceive(TSBReceiveEvent value) {
		value.fpcDeepCopy(FOnReceive);
	}

	public void setCertStorage(TElCustomCertStorage value) {
		FCertStorage = value;
	}

	public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent value) {
		value.fpcDeepCopy(FOnBeforeHTTPSServerUse);
	}

	/**
	 * Also changes the entity ID, the default issuer, artifact initialization and the derived
	 * source ID.
	 */
	public void setMetadataURL(String value) {
		FMetadataURL = value;
	}

	public void setSubjectConfirmationMethod(String value) {
		FSubjectConfirmationMethod = value;
	}

	public void setOnLogout(TSBSAMLLogoutEvent value) {
		value.fpcDeepCopy(FOnLogout);
	}

	public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent value) {
		value.fpcDeepCopy(FOnBeforeBindingUse);
	}

	public void setOnBindingXMLReceived(TSBSAMLBindingXMLReceivedEvent value) {
		value.fpcDeepCopy(FOnBindingXMLReceived);
	}

	public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent value) {
		value.fpcDeepCopy(FOnBindingXMLPrepared);
	}

	public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent value) {
		value.fpcDeepCopy(FOnBeforeHTTPSClientUse);
	}

	/**
	 * Changes every absolute address built from the relative paths, including the derived source
	 * ID.
	 */
	public void setURL(String value) {
		FURL = value;
	}

	public void setServerName(String value) {
		FServerName = value;
	}

	public void setIDPSSOPage(String value) {
		FIDPSSOPage = value;
	}

	/**
	 * Not validated here. Unsolicited sign-on answers 500 unless the auth source lists this
	 * format.
	 */
	public void setDefaultNameIDPolicyFormat(String value) {
		FDefaultNameIDPolicyFormat = value;
	}

	public void setAuthSource(TElSAMLIDPCustomAuthSource value) {
		FAuthSource = value;
	}

	/**
	 * The template should contain "%URL%" so that the form posts to FSSO + "/login".
	 */
	public void setAuthFormTemplate(String value) {
		FAuthFormTemplate = value;
	}

	public void setAccessLevel(TSBSAMLAccessLevel value) {
		FAccessLevel = value;
	}

	public void setBlockedClientIP(boolean value) {
		FBlockedClientIP = value;
	}

	/**
	 * Negative values backdate NotBefore; the default is -60000.
	 */
	public void setNotBeforeTimeout(int value) {
		FNotBeforeTimeout = value;
	}

	public void setAssertionsOneTimeUse(boolean value) {
		FAssertionsOneTimeUse = value;
	}

	public void setAssertionsTTL(int value) {
		FAssertionsTTL = value;
	}

	public void setAttributeQueryService(String value) {
		FAQS = value;
	}

	public void setLoginAttemptsLimit(int value) {
		FLoginAttemptsLimit = value;
	}

	public void setMaxIssueInstantTimeDiff(int value) {
		FMaxIssueInstantTimeDiff = value;
	}

	public void setEncryptAssertions(boolean value) {
		FEncryptAssertions = value;
	}

	public void setOnResponseReceived(TSBSAMLResponseReceivedEvent value) {
		value.fpcDeepCopy(FOnResponseReceived);
	}

	/**
	 * Bit value 1 of the compatibility options.
	 */
	protected final boolean isMSCompatible() {
		return (FCompatibilityOptions & 1) == 1;
	}

	/**
	 * Bit value 2 of the compatibility options.
	 */
	protected final boolean isGoogleNoLogout() {
		return (FCompatibilityOptions & 2) == 2;
	}

	// Passes checked exceptions on without declaring them.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave a method that does not declare it. The
		// RuntimeException return type lets callers write "throw rethrow$(e)".
		throw (T) thrown;
	}
}
