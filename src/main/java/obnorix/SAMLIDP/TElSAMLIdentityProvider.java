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

public class TElSAMLIdentityProvider extends TElTransportControlBase {
  protected int FCompatibilityOptions;

  protected short FPreferredSingleLogoutResponseBinding;

  protected short FPreferredSingleSignOnResponseBinding;

  protected ArrayList FIdPSSOLinks;

  protected ArrayList FSPList;

  protected short FARSBindings;

  protected short FSLSBindings;

  protected short FSSOBindings;

  protected boolean FOwnLists;

  protected boolean FAllowIDPSSO;

  protected String FAQS;

  protected String FARS;

  protected String FURL;

  protected TElHTTPSServer FHTTPSServer;

  protected String FServerName;

  protected String FSLS;

  protected int FlocalErrorCode;

  protected ArrayList FAttrList;

  protected TElCustomArtifactStorage FArtifactStorage;

  protected TElSAMLIDPCustomAuthSource FAuthSource;

  protected Date FAuthenticationTime;

  protected boolean FBlockedClientIP;

  protected TElCustomCertStorage FCertStorage;

  protected TElX509Certificate FClientCertificate;

  protected TElHTTPServerRequestParams FCurrentRequest;

  protected TElHTTPServerResponseParams FCurrentResponse;

  protected TElSAMLIDPSession FCurrentSession;

  protected TElSAMLServiceProviderInfo FCurrentSP;

  protected boolean FDestroySession;

  protected byte[] FInBuffer;

  protected int FInOffset;

  protected byte[] FOutBuffer;

  protected int FOutOffset;

  protected byte[] FSourceID;

  protected TElCustomSessionManager FSessionMgr;

  protected TSBSendEvent FOnSend = new TSBSendEvent();

  protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();

  protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();

  protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();

  protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();

  protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();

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

  protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeIDPSessionStageEvent();

  protected TSBSAMLChooseAuthnContext FOnChooseAuthnContext = new TSBSAMLChooseAuthnContext();

  protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();

  protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();

  protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();

  protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

  protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();

  protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();

  protected TSBSAMLVerifyCredentialsEvent FOnVerifyCredentials = new TSBSAMLVerifyCredentialsEvent();

  protected TElMemoryStream FData = new TElMemoryStream();

  protected TElMemoryStream FResponse = new TElMemoryStream();

  protected String FAuthFormTemplate;

  protected String FArtifact;

  protected int FAssertionsTTL;

  protected TSBSAMLAccessLevel FAccessLevel;

  protected boolean FEncryptAssertions;

  protected TElX509Certificate FConfirmationCertificate;

  protected String FDefaultNameIDPolicyFormat;

  protected String FDefaultPassiveAuthnContextClassRef;

  protected TElX509Certificate FEncryptionCertificate;

  protected String FIDPSSOPage;

  protected int FLoginAttemptsLimit;

  protected TElX509Certificate FMetaSigningCertificate;

  protected String FMetadataURL;

  protected int FMaxIssueInstantTimeDiff;

  protected int FNotBeforeTimeout;

  protected String FSubjectConfirmationMethod;

  protected boolean FSignAssertions;

  protected boolean FAssertionsOneTimeUse;

  protected TElX509Certificate FSigningCertificate;

  protected boolean FSignMetadata;

  protected boolean FSignResponse;

  protected boolean FWantAuthnRequestsSigned;

  protected String FSSO;

  protected int FSAMLSessionTTL;

  protected TElStringList FSupportedAuthnContextClasses;

  protected String FSessionCookieName;

  protected int FSessionTTL;

  /**
   * Runs the typed-constant initialiser once, when the class loads, before any instance is built.
   */
  static
{
    fpc_init_typed_consts_helper();
}

  /**
   * Sets every default the provider starts with and binds the embedded HTTPS server's events to
   * this object's handler methods. Every field not assigned here keeps Java's default of null,
   * zero or false until it is configured.
   */
  public TElSAMLIdentityProvider() {
    // Any failure during setup, including the checked exception Class.forName can throw, is caught
    // and rethrown through rethrow$, so the constructor declares no checked exceptions.
    try {
      {
        FHTTPSServer = new TElHTTPSServer();
        // The forbidden response is not sent automatically, so the provider's own handlers decide
        // how refused requests are answered.
        FHTTPSServer.setSendForbiddenAuto(false);
        // The server starts in plain HTTP mode, yet the next line still sets the
        // client-certificate request level on the underlying SSL control. That setting only
        // matters once SSL mode is switched on.
        FHTTPSServer.setSSLMode(false);
        ((TElSSLServer)FHTTPSServer.getControl())
.setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
        FServerName = "ObnoRix SAML IDP";
        // The HTTPS server's events are bound to this provider's handlers by method name
        TSBHTTPRequestHeadersEvent headersEventTmp;TSBHTTPRequestHeadersEvent headersEvent = headersEventTmp = new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{TObject.class,
                TElHTTPServerRequestParams.class,
                TSBBoolean.class}
                );;TSBHTTPRequestHeadersEvent headersEventCast = (TSBHTTPRequestHeadersEvent)headersEventTmp;
;
        FHTTPSServer.setOnRequestHeadersReceived(headersEvent);
        // Class.forName("[B") is the JVM name of byte[], so doData must take (TObject, byte[]).
        TSBDataEvent dataEventTmp;TSBDataEvent dataEvent = dataEventTmp = new TSBDataEvent(this, "doData", new Class[]{TObject.class,
                Class.forName("[B")}
                );;TSBDataEvent dataEventCast = (TSBDataEvent)dataEventTmp;
;
        FHTTPSServer.setOnData(dataEvent);
        TSBHTTPRequestBodyEvent bodyEventTmp;TSBHTTPRequestBodyEvent bodyEvent = bodyEventTmp = new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{TObject.class,
                TElHTTPServerRequestParams.class}
                );;TSBHTTPRequestBodyEvent bodyEventCast = (TSBHTTPRequestBodyEvent)bodyEventTmp;
;
        FHTTPSServer.setOnRequestBodyReceived(bodyEvent);
        TSBSendEvent sendEventTmp;TSBSendEvent sendEvent = sendEventTmp = new TSBSendEvent(this, "doSend", new Class[]{TObject.class,
                Class.forName("[B")}
                );;TSBSendEvent sendEventCast = (TSBSendEvent)sendEventTmp;
;
        FHTTPSServer.setOnSend(sendEvent);
        // doReceive must match (TObject, byte[], int, TSBInteger) exactly, with a primitive int
        // third.
        TSBReceiveEvent receiveEventTmp;TSBReceiveEvent receiveEvent = receiveEventTmp = new TSBReceiveEvent(this, "doReceive", new Class[]{TObject.class,
                Class.forName("[B"), Integer.TYPE,
                TSBInteger.class}
                );;TSBReceiveEvent receiveEventCast = (TSBReceiveEvent)receiveEventTmp;
;
        FHTTPSServer.setOnReceive(receiveEvent);
        TSBOpenConnectionEvent openEventTmp;TSBOpenConnectionEvent openEvent = openEventTmp = new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{TObject.class}
                );;TSBOpenConnectionEvent openEventCast = (TSBOpenConnectionEvent)openEventTmp;
;
        FHTTPSServer.setOnOpenConnection(openEvent);
        // The two trailing parameters are primitive booleans, so doSSLError must declare boolean
        // rather than Boolean.
        TSBErrorEvent sslErrorEventTmp;TSBErrorEvent sslErrorEvent = sslErrorEventTmp = new TSBErrorEvent(this, "doSSLError", new Class[]{TObject.class, Integer.TYPE,
                Boolean.TYPE, Boolean.TYPE}
                );;TSBErrorEvent sslErrorEventCast = (TSBErrorEvent)sslErrorEventTmp;
;
        FHTTPSServer.setOnSSLError(sslErrorEvent);
        TSBCloseConnectionEvent closeEventTmp;TSBCloseConnectionEvent closeEvent = closeEventTmp = new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{TObject.class,
                TSBCloseReason.class}
                );;TSBCloseConnectionEvent closeEventCast = (TSBCloseConnectionEvent)closeEventTmp;
;
        FHTTPSServer.setOnCloseConnection(closeEvent);
        TSBCertificateValidateEvent certEventTmp;TSBCertificateValidateEvent certEvent = certEventTmp = new TSBCertificateValidateEvent(this, "doClientCertificateValidate", new Class[]{TObject.class,
                TElX509Certificate.class,
                TElX509CertificateValidateResult.class}
                );;TSBCertificateValidateEvent certEventCast = (TSBCertificateValidateEvent)certEventTmp;
;
        FHTTPSServer.setOnCertificateValidate(certEvent);
        // These service paths, together with FIDPSSOPage and FMetadataURL, start with "/". They
        // are relative because FURL starts empty.
        FSSO = "/idp/SingleSignOnService";
        FSLS = "/idp/SingleLogoutService";
        FARS = "/idp/ArtifactResolutionService";
        FAQS = "/idp/AttributeQueryService";
        FIDPSSOPage = "/idpsso";
        FURL = SBStrUtils.EmptyString;
        // This is the name of the cookie that carries the provider's session. Changing it leaves
        // existing browser cookies unrecognised.
        FSessionCookieName = "IDPSESSION";
        // %URL% is the only placeholder in the form action. The inputs post as the fields "login"
        // and "password", so a replacement template must keep those field names.
        FAuthFormTemplate = "<html><head><title>ObnoRix SAML Login</title></head><body>"
        + "<center><h1>Enter login credentials</h1><form action=\"%URL%\" method=\"post\">"
        + "Login:<br/><input type=\"text\" name=\"login\"/><br/>Password:<br/><input type=\"password\" name=\"password\"/>"
        + "<br/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
        FAccessLevel = TSBSAMLAccessLevel.salDomain;
        FSessionTTL = 600000;
        // The SAML session lifetime is 12 times the default FSessionTTL (7200000 / 600000). Both
        // are set in the same units, so changing one should take the other into account.
        FSAMLSessionTTL = 7200000;
        // This is the largest accepted difference for an IssueInstant, in the same units as the
        // TTLs above.
        FMaxIssueInstantTimeDiff = 30000;
        // Three login attempts are allowed by default. Zero or a negative value is not handled in
        // this constructor.
        FLoginAttemptsLimit = 3;
        FAssertionsTTL = 60000;
        // By default only the response is signed. Assertions are neither signed nor encrypted, so
        // enabling either also requires the matching certificate field, which starts as null.
        FSignResponse = true;
        FSignAssertions = false;
        FEncryptAssertions = false;
        FArtifact = SBStrUtils.EmptyString;
        FSignMetadata = false;
        // This timeout is negative on purpose. Its magnitude, 60000, equals the default
        // FAssertionsTTL, and the sign must stay as it is.
        FNotBeforeTimeout = -60000;
        FAssertionsOneTimeUse = false;
        // The binding values are opaque numeric codes. Single logout and single sign-on response
        // bindings default to different values, while the SLS and SSO binding sets below share the
        // same value, 56.
        FPreferredSingleSignOnResponseBinding = 16;
        FPreferredSingleLogoutResponseBinding = 8;
        FMetadataURL = "/idp/metadata";
        FSLSBindings = 56;
        FSSOBindings = 56;
        // The artifact resolution service gets its own binding value, separate from the SLS and
        // SSO set.
        FARSBindings = 2;
        FSPList = new ArrayList();
        FIdPSSOLinks = new ArrayList();
        // The order of this list is the order the classes were added. Its last entry, TLSClient,
        // is also the default passive class below, which keeps the default inside the supported
        // set.
        FSupportedAuthnContextClasses = new TElStringList();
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
        // This default must name a class present in FSupportedAuthnContextClasses. If the list is
        // edited without updating it, the two fall out of step.
        FDefaultPassiveAuthnContextClassRef
        = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
        // The default subject confirmation is bearer, so FConfirmationCertificate stays null
        // unless set.
        FSubjectConfirmationMethod = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
        // Name IDs default to the transient format unless a request or an event chooses otherwise.
        FDefaultNameIDPolicyFormat
        = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
        // IdP-initiated SSO through FIDPSSOPage is off by default.
        FAllowIDPSSO = false;
        // The lists created above are owned by this instance, and FOwnLists records that.
        FOwnLists = true;
        // Zero means no compatibility options are enabled.
        FCompatibilityOptions = 0;
      }
      ;
    } catch(Throwable failure) { throw rethrow$(failure);}
  }
}
