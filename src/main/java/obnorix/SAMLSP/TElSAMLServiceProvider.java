package obnorix.SAMLSP;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TSBHTTPRequestBodyEvent;
import obnorix.HTTPServer.TSBHTTPRequestHeadersEvent;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResourceCloseEvent;
import obnorix.SAMLCommon.TSBSAMLResourceOpenEvent;
import obnorix.SAMLCommon.TSBSAMLResourceReadEvent;
import obnorix.SAMLCommon.TSBSAMLResourceRequestedEvent;
import obnorix.SAMLCommon.TSBSAMLResponderErrorEvent;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;

/**
 * SAML service provider built on an embedded HTTP(S) server.
 */
public class TElSAMLServiceProvider extends TElTransportControlBase {

    protected TElCustomArtifactStorage FArtifactStorage;
    protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
    protected TElCustomCertStorage FCertStorage;

    // HTTP requests passed to our server by HTTPS server
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;

    // used for session management
    protected TElSAMLSPSession FCurrentSession;
    /**
     * When set, the current session is to be destroyed once the current request has been handled.
     */
    protected boolean FDestroySession;

    protected TElX509Certificate FEncryptionCertificate;

    protected TElX509Certificate FIDPEncryptionCertificate;

    protected String FIDPEntityID;

    protected TElX509Certificate FIDPMetaSigningCertificate;

    protected TElX509Certificate FIDPSigningCertificate;

    /**
     * FInBuffer/FInOffset and FOutBuffer/FOutOffset pair a byte buffer with the read or write
     * position inside it.
     */
    protected byte[] FInBuffer;
    protected int FInOffset;

    protected String FIssuer;

    // the SP certificate used to sign metadata
    protected TElX509Certificate FMetaSigningCertificate;
    protected TElSAMLMetadata FMetadata;
    protected byte[] FOutBuffer;
    protected int FOutOffset;

    protected boolean FProtected;

    protected String FRelayState;

    // used for session management
    protected TElCustomSessionManager FSessionMgr;

    protected TElX509Certificate FSigningCertificate;

    protected boolean FSupplyResource;
    /**
     * This holds the error code of the last local failure, kept separate from the error codes
     * reported by the transport.
     */
    protected int FlocalErrorCode;
    /**
     * The event holders and streams are created when the field is declared, so they exist before
     * the constructor body runs and are never null.
     */
    protected TSBString FErrorRedirectLocation = new TSBString();
    protected TSBSAMLResourceRequestedEvent FOnResourceRequested = new TSBSAMLResourceRequestedEvent();
    protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();
    protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();
    protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
    protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
    protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
    protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
    protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
    protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
    protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
    protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
    protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
    protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
    protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
    protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
    protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected TElHTTPSServer FHTTPSServer;
    protected int FSendBufferSize;
    protected String FServerName;
    protected TElStringList FProtectedResources;
    protected ArrayList FIDPSingleSignOnServices;
    protected ArrayList FIDPSingleLogoutServices;
    protected ArrayList FIDPArtifactResolutionServices;
    protected ArrayList FIDPAttributeQueryServices;

    // user redefinable relative paths to ACS/SLS/ARS endpoints
    protected String FACS;
    protected String FSLS;
    protected String FARS;
    protected String FLogoutPage;
    protected String FMetadataURL;
    protected String FRedirectOnLogoutPage;
    protected byte[] FIDPSourceID;
    protected String FArtifact;
    protected byte[] FSourceID;
    protected String FRequestedPath;
    protected boolean FAutoIDPSourceID;
    protected boolean FRedirectToSuppliedResource;

    protected String FURL;
    protected String FSessionCookieName;
    protected String FSAMLSessionCookieName;

    protected TElStringList FIDPNameIDFormats;
    protected int FIDPNameIDFormatIndex;
    protected String FIDPPreferredNameIDFormat;
    protected short FSPToIDPBinding;
    protected short FPreferredIDPToSPBinding;
    protected TSBSAMLAccessLevel FAccessLevel;
    protected int FSessionTTL;
    protected int FMaxIssueInstantTimeDiff;
    protected short FSLSBindings;
    protected short FACSBindings;
    protected short FARSBindings;

    protected String FRequireAuthnContextClass;
    protected boolean FSignMetadata;
    protected boolean FSignAuthnRequests;
    protected boolean FSignLogoutRequests;
    protected boolean FSignArtifactResolveRequests;
    protected boolean FWantAssertionsSigned;
    protected boolean FIDPAllowCreateIdentifier;
    protected boolean FOwnMetadata;
    protected boolean FOwnLists;
    protected boolean FCacheMetadata;
    protected boolean FUseZeroIndexForDefaultServices;
    static {
        fpc_init_typed_consts_helper();
    }

    public TElSAMLServiceProvider() {
        try {
            FHTTPSServer = new TElHTTPSServer();
            // Automatic forbidden replies are turned off, so access decisions for incoming
            // requests are left to this provider's handlers rather than the embedded server.
            FHTTPSServer.setSendForbiddenAuto(false);
            // The send buffer defaults to 1024 * 1024 = 1,048,576 bytes (1 MiB).
            FSendBufferSize = 1024 * 1024;
            FServerName = "ObnoRix SAML SP";
            // Every HTTPS server callback is bound by method name and an exact parameter list, so
            // renaming one of the do* handlers or changing its signature must be mirrored here, or
            // that event can no longer reach this provider.
            FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{TObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
            // The "[B" class name resolves to byte[], so doData is looked up as a handler taking
            // the sender and a byte array.
            FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", new Class[]{TObject.class, Class.forName("[B")}));
            FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{TObject.class, TElHTTPServerRequestParams.class}));
            FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[]{TObject.class, Class.forName("[B")}));
            FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
            FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{TObject.class}));
            FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{TObject.class, int.class, boolean.class, boolean.class}));
            FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{TObject.class, TSBCloseReason.class}));
            // The embedded server starts without SSL; SSL has to be switched on explicitly before
            // the server is used over HTTPS.
            FHTTPSServer.setSSLMode(false);
            FProtectedResources = new TElStringList();
            FIDPSingleSignOnServices = new ArrayList();
            FIDPSingleLogoutServices = new ArrayList();
            FIDPArtifactResolutionServices = new ArrayList();
            FIDPAttributeQueryServices = new ArrayList();
            // These endpoint paths are relative to the server root and can be redefined by the
            // user; each path is matched against the incoming request path, so changing one also
            // changes the URL the IDP has to be configured with.
            FACS = "/sp/AssertionConsumerService";
            FSLS = "/sp/SingleLogoutService";
            FARS = "/sp/ArtifactResolutionService";
            FLogoutPage = "/sp/logout";
            FMetadataURL = "/sp/metadata";
            FRedirectOnLogoutPage = SBStrUtils.EmptyString;
            // Source IDs start out as empty arrays instead of null; with FAutoIDPSourceID set, the
            // IDP source ID does not have to be assigned by hand.
            FIDPSourceID = SBUtils.emptyArray();
            FArtifact = SBStrUtils.EmptyString;
            FSourceID = SBUtils.emptyArray();
            FRequestedPath = SBStrUtils.EmptyString;
            FAutoIDPSourceID = true;
            FRedirectToSuppliedResource = true;
            FURL = SBStrUtils.EmptyString;
            // The general session cookie and the SAML session cookie use different names, so the
            // two can be told apart within the same requests.
            FSessionCookieName = "SBBSESSION";
            FSAMLSessionCookieName = "SBBSAMLSESSION";
            // The name ID format list starts with exactly one entry, so index 0 points at it; the
            // preferred format is set to the same transient format so that the list and the
            // preference agree.
            FIDPNameIDFormats = new TElStringList();
            FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
            FIDPNameIDFormatIndex = 0;
            FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
            // The SP-to-IDP binding and the preferred IDP-to-SP binding are each single flag
            // values, while the ACS, SLS and ARS binding fields below are bit sets that may
            // combine several flags.
            FSPToIDPBinding = 8;
            FPreferredIDPToSPBinding = 16;
            FAccessLevel = TSBSAMLAccessLevel.salDomain;
            // The session TTL is held in milliseconds: 2 * 3600 * 1000 = 7,200,000 ms, which is
            // two hours.
            FSessionTTL = 2 * 3600 * 1000;
            // The allowed IssueInstant skew is also in milliseconds: 30 * 1000 = 30,000 ms, which
            // is thirty seconds.
            FMaxIssueInstantTimeDiff = 30 * 1000;
            // SLS and ACS both accept the same binding set, 56 (binary 111000, three flags); ARS
            // accepts only the single flag 2.
            FSLSBindings = (short)56;
            FACSBindings = (short)56;
            FARSBindings = (short)2;
            FRequireAuthnContextClass = SBStrUtils.EmptyString;
            FSignMetadata = false;
            FSignAuthnRequests = false;
            FSignLogoutRequests = false;
            FSignArtifactResolveRequests = false;
            FWantAssertionsSigned = false;
            FIDPAllowCreateIdentifier = true;
            FOwnMetadata = false;
            // The provider owns its lists from the start but not the metadata object, which stays
            // owned by whoever assigns it until FOwnMetadata is set.
            FOwnLists = true;
            FCacheMetadata = true;
            // With this flag off, default services are not chosen by falling back to index zero.
            FUseZeroIndexForDefaultServices = false;
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

}
