/*
 * Runs a SAML 2.0 service provider on an embedded HTTP server. processHeaders resets the
 * per-request state, reads the session cookies, and finds or creates a session in the session
 * manager. It then runs processRequest and sendResponse at once when there is no body, or waits
 * for doData to buffer the body and doRequestBodyReceived to run the same pair. processRequest
 * dispatches on the URL and on the ordinal of the session stage to serve resources or metadata,
 * send authentication and logout requests, and consume responses, artifact resolve and logout
 * messages. Outgoing messages go from SAML elements to an XML document to a redirect, POST or SOAP
 * binding, and incoming ones take the reverse path through loadRequest and loadResponse.
 * FCurrentRequest, FCurrentResponse, FCurrentSession, FData and FResponse hold the state of the
 * one request being handled and are shared by all these methods.
 */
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
import org.freepascal.rtl.system;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAMLCommon.TElSAMLAssertionConsumerServiceElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpointType;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLKeyDescriptorElement;
import obnorix.SAMLCommon.TElSAMLSPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSingleLogoutServiceElement;
import obnorix.SAMLCommon.TSBSAMLKeyUse;
import obnorix.Base.SBDumper;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLNameIDPolicyElement;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.SAMLCommon.TElSAMLAttributeAuthorityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLAttributeServiceElement;
import obnorix.SAMLCommon.TElSAMLEntitiesDescriptorElement;
import obnorix.SAMLCommon.TElSAMLIDPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLSingleSignOnServiceElement;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.Base.TElStringTokenizer;
import java.util.Date;
import obnorix.Base.SBEncoding;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.Base.SBStreams;
import obnorix.Base.TSBObject;
import org.freepascal.rtl.FpcBaseProcVarType;
import obnorix.Base.TElDumper;
import obnorix.SAMLCommon.TElSAMLArtifactResponseElement;
import obnorix.SAMLCommon.TElSAMLElement;
import obnorix.SAMLCommon.TElSAMLLogoutResponseElement;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLStatusCodeElement;
import obnorix.SAMLCommon.TElSAMLStatusElement;
import obnorix.SAMLCommon.TSBSAMLDataType;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
import obnorix.SAMLCommon.TElSAMLAssertionElement;
import obnorix.SAMLCommon.TElSAMLAuthnStatementElement;
import obnorix.SAMLCommon.TElSAMLEncryptedAssertionElement;
import obnorix.SAMLCommon.TElSAMLEncryptedIDElement;
import obnorix.SAMLCommon.TElSAMLEncryptionHandler;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLRequestedAuthnContextElement;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.Base.EElLicenseError;

/**
 * SAML service provider built on an embedded HTTP(S) server.
 */
public class TElSAMLServiceProvider extends TElTransportControlBase {

    /**
     * Maps artifact message handles to serialized XML. sendAuthnRequest and the logout branch of
     * processRequest store into it, and the artifact resolution branch reads from it. Any of these
     * paths throws EElSAMLSPError while it is null, so it must be assigned before artifact binding
     * (code 32) or artifact resolve requests are used.
     */
    protected TElCustomArtifactStorage FArtifactStorage;
    /**
     * Optional replay guard used by processResponse. When assigned, an assertion the cache already
     * finds is answered with 400, and any other assertion is added before it is used. When null,
     * no replay check is made.
     */
    protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
    /**
     * Certificate storage handed to every signature handler that signs outgoing AuthnRequest,
     * LogoutRequest and ArtifactResolve elements, together with FSigningCertificate.
     */
    protected TElCustomCertStorage FCertStorage;

    // HTTP requests passed to our server by HTTPS server
  /** current request */
    protected TElHTTPServerRequestParams FCurrentRequest;
  /** current response */
    protected TElHTTPServerResponseParams FCurrentResponse;

    // used for session management
  /** current session */
    protected TElSAMLSPSession FCurrentSession;
  /** Destroy session flag */
    protected boolean FDestroySession;

    /**
     * Service provider's own encryption certificate. saveMetadata publishes it as an encryption
     * key descriptor, and processResponse gives it to the encryption handler that decrypts a
     * single encrypted assertion. Destroy frees it.
     */
    protected TElX509Certificate FEncryptionCertificate;

    /**
     * IdP encryption certificate, filled by configureFromMetadata from key descriptors whose use
     * ordinal is 1 or 0, or by setIDPEncryptionCertificate.
     */
    protected TElX509Certificate FIDPEncryptionCertificate;

    /**
     * IdP entity ID taken from the chosen metadata entity. calculateIDPSourceID derives the IdP
     * source ID from it when automatic source IDs are on and none is set.
     */
    protected String FIDPEntityID;

    /**
     * When set before loadIDPMetadata, a signature handler carrying this certificate is attached
     * to the metadata object before it parses the downloaded or local document.
     */
    protected TElX509Certificate FIDPMetaSigningCertificate;

    /**
     * Verifies signatures on everything received from the IdP: incoming requests in loadRequest,
     * status responses in loadResponse and artifact responses in resolveArtifact. Key descriptors
     * with use ordinal 2 or 0 overwrite it during configureFromMetadata.
     */
    protected TElX509Certificate FIDPSigningCertificate;

    /**
     * Copy of the bytes given to processGenericRequest. doLocalReceive hands them to the private
     * server in pieces, and FInOffset counts how many have been consumed so far.
     */
    protected byte[] FInBuffer;
    protected int FInOffset;

    /**
     * Issuer value for outgoing AuthnRequest and LogoutRequest when non-empty. Otherwise those
     * requests, like createResponse and createArtifactResolveRequest in every case, use FURL
     * followed by FMetadataURL.
     */
    protected String FIssuer;

    // the SP certificate used to sign metadata
    protected TElX509Certificate FMetaSigningCertificate;
    /**
     * IdP metadata used by configureFromMetadata. It is freed by Destroy or replaced by
     * setMetadata only when FOwnMetadata is true, which happens only for objects created in
     * loadIDPMetadata.
     */
    protected TElSAMLMetadata FMetadata;
    /**
     * Response bytes collected by doLocalSend during processGenericRequest. FOutOffset equals the
     * number of bytes appended so far, which is also the array length after each append.
     */
    protected byte[] FOutBuffer;
    protected int FOutOffset;

  /** True if access to the currently requested resource is protected (i.e., requires auth) */
    protected boolean FProtected;

  /** relay state */
    protected String FRelayState;

    // used for session management
    protected TElCustomSessionManager FSessionMgr;

    /**
     * Signs outgoing messages. It is attached to every response built by createResponse, to
     * requests when the matching Sign flag is set, and is published in metadata as the signing
     * key.
     */
    protected TElX509Certificate FSigningCertificate;

  /** Real resource was supplied to the client */
    protected boolean FSupplyResource;
    /**
     * Error code recorded by doLocalSSLError. Any non-zero value ends the read loop in
     * processGenericRequest and keeps the output from being returned.
     */
    protected int FlocalErrorCode;
  /** Location to redirect client when resource access fails. */
    protected TSBString FErrorRedirectLocation = new TSBString();
    /**
     * Lets the application override, per request, whether the URL is protected or special. An
     * AccessResult of 3 makes processRequest answer 400, and any other value lets processing go
     * on.
     */
    protected TSBSAMLResourceRequestedEvent FOnResourceRequested = new TSBSAMLResourceRequestedEvent();
    /**
     * Asked by sendResponse to open the resource for the requested URL. A null object gives 404,
     * and a non-null one gives 200 followed by the read loop.
     */
    protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();
    /**
     * Fills the send buffer with up to FSendBufferSize bytes and reports the count. A count of 0
     * ends the loop in sendResponse.
     */
    protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();
    /**
     * Called in a finally block once the read loop ends, including when a read throws, so the
     * opened resource object can be released.
     */
    protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
  /**   
   	* Transport events 
   	*/
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
  /**   
   	* Event handlers 
   	*/
    protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
    /**
     * Invoked with the session object just before it is freed, both in destroySession and when a
     * logout response completes in processRequest.
     */
    protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
    protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
    protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
    protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
    protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
    protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
    protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
    /**
     * Receives the session and its new stage after changeSessionStage has stored the stage on the
     * session.
     */
    protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
    protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
    /**
     * Required when the metadata root is an EntitiesDescriptor. configureFromMetadata throws if it
     * is missing or if chooseDescriptor ends without picking an entity.
     */
    protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
  // Event handlers.
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    /**
     * Called by chooseNameIDFormat after the default format is put on the NameIDPolicy, so it can
     * change any policy attribute for the current session.
     */
    protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
    /**
     * Informs the application about a non-success SAML status. In loadResponse it may also fill
     * FErrorRedirectLocation and change the HTTP status to send.
     */
    protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
    /**
     * Called by setResponseStatus and may change the status code, the message and whether the
     * session is destroyed before they are applied.
     */
    protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
  /** Request data buffer */
    protected TElMemoryStream FData = new TElMemoryStream();
  /** Response buffer */
    protected TElMemoryStream FResponse = new TElMemoryStream();
  /** HTTPS server */
    protected TElHTTPSServer FHTTPSServer;
    /**
     * Size of the byte buffer allocated in sendResponse for each resource delivery and the count
     * offered to each OnResourceRead call: 1024 * 1024 = 1,048,576 bytes by default.
     */
    protected int FSendBufferSize;
    /**
     * Written to the response Server header by sendResponse when non-empty.
     */
    protected String FServerName;
    /**
     * URLs that require authentication. isResourceProtected compares whole strings with the
     * current request URL, so a path differing only by a query string or a trailing slash is not
     * protected.
     */
    protected TElStringList FProtectedResources;
    /**
     * Endpoints are found in order of addition. getIDPSSO and its siblings return the first entry
     * whose binding code equals the one asked for.
     */
    protected ArrayList FIDPSingleSignOnServices;
    protected ArrayList FIDPSingleLogoutServices;
    protected ArrayList FIDPArtifactResolutionServices;
    protected ArrayList FIDPAttributeQueryServices;

    // user redefinable relative paths to ACS/SLS/ARS endpoints
    protected String FACS;
    /**
     * Relative path of the single logout service. It is joined to FURL in metadata and compared
     * with request paths in isResourceSpecial and processRequest.
     */
    protected String FSLS;
    /**
     * Relative path of the artifact resolution service. saveMetadata publishes a SOAP (code 2)
     * endpoint for it whenever it is non-empty.
     */
    protected String FARS;
  /** logout page */
    protected String FLogoutPage;
  /** metadata location */
    protected String FMetadataURL;
    /**
     * When non-empty, a completed logout answers 302 to this location, and otherwise 200.
     */
    protected String FRedirectOnLogoutPage;
    /**
     * Compared byte for byte by loadResponse with the source ID inside an incoming artifact, and a
     * mismatch gives 500. An empty value is filled from FIDPEntityID when FAutoIDPSourceID is
     * true.
     */
    protected byte[] FIDPSourceID;
    /**
     * XML looked up in the artifact storage during artifact resolution. createResponse parses it
     * and embeds it into the ArtifactResponse.
     */
    protected String FArtifact;
    /**
     * Explicit source ID for artifacts this provider issues. When empty, getSourceID derives one
     * from FURL plus FMetadataURL on each call.
     */
    protected byte[] FSourceID;
  /** path requested by client */
    protected String FRequestedPath;
    /**
     * When true, calculateIDPSourceID computes the IdP source ID from the entity ID, but only
     * while FIDPSourceID is still empty.
     */
    protected boolean FAutoIDPSourceID;
    /**
     * When true, the first delivery of a supplied resource in a session is a 301 redirect to the
     * RelayState or request URL instead of the content.
     */
    protected boolean FRedirectToSuppliedResource;

    /**
     * Absolute prefix joined to every relative path to form endpoint locations, the entity ID,
     * issuers and RelayState. getRequestedResourceURL strips it again.
     */
    protected String FURL;
    /**
     * Cookie carrying the plain session ID, looked up with FSessionMgr.find.
     * FSAMLSessionCookieName carries the SAML session and is matched by findBySAMLSession.
     */
    protected String FSessionCookieName;
    protected String FSAMLSessionCookieName;

    /**
     * NameID formats taken from metadata. FIDPNameIDFormatIndex selects the one sent, and
     * FIDPPreferredNameIDFormat is looked up in the list by configureFromMetadata.
     */
    protected TElStringList FIDPNameIDFormats;
    protected int FIDPNameIDFormatIndex;
    protected String FIDPPreferredNameIDFormat;
    /**
     * Binding code used for messages the SP sends to the IdP, and also the key used to pick the
     * SSO and SLO endpoints. Per the case comments in sendAuthnRequest, 8 is redirect, 16 is POST
     * and 32 is artifact.
     */
    protected short FSPToIDPBinding;
    /**
     * Binding code put into the AuthnRequest ProtocolBinding. saveMetadata marks as default the
     * assertion consumer endpoint whose binding code equals it.
     */
    protected short FPreferredIDPToSPBinding;
    protected TSBSAMLAccessLevel FAccessLevel;
    /**
     * Passed to session.generate for new sessions. Any positive value also adds an Expires
     * attribute to the session cookies in sendResponse.
     */
    protected int FSessionTTL;
    /**
     * Largest accepted absolute difference between now and an incoming IssueInstant, compared
     * against dateTimeToUnixTime differences in loadRequest, loadResponse and resolveArtifact.
     */
    protected int FMaxIssueInstantTimeDiff;
    /**
     * Bit mask of binding codes published for the single logout service. saveMetadata tests the
     * bits 8 and 16, and the default 56 is 8 + 16 + 32.
     */
    protected short FSLSBindings;
    /**
     * Bit mask of binding codes published for the assertion consumer service. saveMetadata tests
     * the bits 8, 16 and 32, so the default 56 publishes all three endpoints at the same location.
     */
    protected short FACSBindings;
    protected short FARSBindings;

    /**
     * When non-empty, sendAuthnRequest adds a RequestedAuthnContext that lists this single class
     * reference.
     */
    protected String FRequireAuthnContextClass;
    protected boolean FSignMetadata;
    protected boolean FSignAuthnRequests;
    protected boolean FSignLogoutRequests;
    protected boolean FSignArtifactResolveRequests;
    protected boolean FWantAssertionsSigned;
    /**
     * Written to AllowCreate of the NameIDPolicy in every AuthnRequest, with UseAllowCreate forced
     * to true so the attribute is emitted.
     */
    protected boolean FIDPAllowCreateIdentifier;
    /**
     * True only after loadIDPMetadata created FMetadata itself. Metadata given through setMetadata
     * stays owned by the caller.
     */
    protected boolean FOwnMetadata;
    /**
     * When true, Destroy frees the endpoint objects inside the four IdP service lists before
     * freeing the lists themselves.
     */
    protected boolean FOwnLists;
    /**
     * Enables the metadata cache kept in the session manager (see supplyMetadata).
     */
    protected boolean FCacheMetadata;
    /**
     * When true, the default assertion consumer endpoint written by saveMetadata also gets an
     * explicit index of 0.
     */
    protected boolean FUseZeroIndexForDefaultServices;
    static {
        // Runs the empty typed-constant initializer once when the class loads.
        fpc_init_typed_consts_helper();
    }

    /**
     * Wires the private server's events to this object's methods by name and parameter list. The
     * method names and signatures of doRequestHeadersReceived, doData and the other handlers must
     * therefore stay in step with these strings and Class arrays, or binding fails at run time.
     */
    public TElSAMLServiceProvider() {
        try {
            FHTTPSServer = new TElHTTPSServer();
            FHTTPSServer.setSendForbiddenAuto(false);
            FSendBufferSize = 1024 * 1024;
            FServerName = "ObnoRix SAML SP";
            FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{TObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
            // "[B" is the JVM binary name of byte[], so Class.forName here supplies the byte-array
            // parameter type of doData. That call can throw a checked ClassNotFoundException,
            // which the catch below rethrows unchecked.
            FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", new Class[]{TObject.class, Class.forName("[B")}));
            FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{TObject.class, TElHTTPServerRequestParams.class}));
            FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[]{TObject.class, Class.forName("[B")}));
            FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
            FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{TObject.class}));
            FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{TObject.class, int.class, boolean.class, boolean.class}));
            FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{TObject.class, TSBCloseReason.class}));
            FHTTPSServer.setSSLMode(false);
            FProtectedResources = new TElStringList();
            FIDPSingleSignOnServices = new ArrayList();
            FIDPSingleLogoutServices = new ArrayList();
            FIDPArtifactResolutionServices = new ArrayList();
            FIDPAttributeQueryServices = new ArrayList();
            FACS = "/sp/AssertionConsumerService";
            FSLS = "/sp/SingleLogoutService";
            FARS = "/sp/ArtifactResolutionService";
            FLogoutPage = "/sp/logout";
            FMetadataURL = "/sp/metadata";
            FRedirectOnLogoutPage = SBStrUtils.EmptyString;
            // Both source IDs start empty, which means "derive on demand" in getSourceID and
            // calculateIDPSourceID.
            FIDPSourceID = SBUtils.emptyArray();
            FArtifact = SBStrUtils.EmptyString;
            FSourceID = SBUtils.emptyArray();
            FRequestedPath = SBStrUtils.EmptyString;
            FAutoIDPSourceID = true;
            FRedirectToSuppliedResource = true;
            FURL = SBStrUtils.EmptyString;
            FSessionCookieName = "SBBSESSION";
            FSAMLSessionCookieName = "SBBSAMLSESSION";
            FIDPNameIDFormats = new TElStringList();
            // Starts with a single transient format and index 0 pointing at it, so
            // chooseNameIDFormat has a value even if no metadata is ever loaded.
            FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
            FIDPNameIDFormatIndex = 0;
            FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
            FSPToIDPBinding = 8;
            FPreferredIDPToSPBinding = 16;
            FAccessLevel = TSBSAMLAccessLevel.salDomain;
            // 2 * 3600 * 1000 = 7,200,000, the TTL value passed to every new session.
            FSessionTTL = 2 * 3600 * 1000;
            // 30 * 1000 = 30,000, the default allowed difference for issue instants.
            FMaxIssueInstantTimeDiff = 30 * 1000;
            FSLSBindings = (short)56;
            FACSBindings = (short)56;
            // Artifact resolution defaults to binding code 2, the SOAP code in the binding list of
            // detectRequestBindingType.
            FARSBindings = (short)2;
            FRequireAuthnContextClass = SBStrUtils.EmptyString;
            FSignMetadata = false;
            FSignAuthnRequests = false;
            FSignLogoutRequests = false;
            FSignArtifactResolveRequests = false;
            FWantAssertionsSigned = false;
            FIDPAllowCreateIdentifier = true;
            FOwnMetadata = false;
            FOwnLists = true;
            FCacheMetadata = true;
            FUseZeroIndexForDefaultServices = false;
        } catch (Throwable ex) {
            // rethrow$ lets the checked exception from Class.forName leave the constructor without
            // a throws clause.
            throw rethrow$(ex);
        }
    }

    /**
     * Releases everything this provider holds. The server, buffers, string lists, certificates and
     * list containers are always freed, metadata only when owned, and the endpoints inside the IdP
     * lists only when FOwnLists is true. It ends with the base class destructor.
     */
    @Override
    public void Destroy()
    {
        {
            Object holder[] = new Object[]{FHTTPSServer};
            SBUtils.freeAndNil(holder);
            FHTTPSServer = (TElHTTPSServer) holder[0];
        }
        {
            Object holder[] = new Object[]{FData};
            SBUtils.freeAndNil(holder);
            FData = (TElMemoryStream) holder[0];
        }
        {
            Object holder[] = new Object[]{FResponse};
            SBUtils.freeAndNil(holder);
            FResponse = (TElMemoryStream) holder[0];
        }
        {
            Object holder[] = new Object[]{FProtectedResources};
            SBUtils.freeAndNil(holder);
            FProtectedResources = (TElStringList) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPNameIDFormats};
            SBUtils.freeAndNil(holder);
            FIDPNameIDFormats = (TElStringList) holder[0];
        }
        // Metadata supplied through setMetadata belongs to the caller and is left alone.
        if (FMetadata != null && FOwnMetadata)
        {
            Object holder[] = new Object[]{FMetadata};
            SBUtils.freeAndNil(holder);
            FMetadata = (TElSAMLMetadata) holder[0];
        }

        // Each string field goes through a one-element array so releaseString can replace the
        // reference, and the result is copied back into the field.
        String urlRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(urlRef, 0);
        urlRef[0] = FURL;
        SBUtils.releaseString(urlRef);
        FURL = urlRef[0];
        String acsRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(acsRef, 0);
        acsRef[0] = FACS;
        SBUtils.releaseString(acsRef);
        FACS = acsRef[0];
        String slsRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(slsRef, 0);
        slsRef[0] = FSLS;
        SBUtils.releaseString(slsRef);
        FSLS = slsRef[0];
        String arsRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(arsRef, 0);
        arsRef[0] = FARS;
        SBUtils.releaseString(arsRef);
        FARS = arsRef[0];
        String logoutPageRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(logoutPageRef, 0);
        logoutPageRef[0] = FLogoutPage;
        SBUtils.releaseString(logoutPageRef);
        FLogoutPage = logoutPageRef[0];
        String sessionCookieNameRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(sessionCookieNameRef, 0);
        sessionCookieNameRef[0] = FSessionCookieName;
        SBUtils.releaseString(sessionCookieNameRef);
        FSessionCookieName = sessionCookieNameRef[0];
        String samlSessionCookieNameRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(samlSessionCookieNameRef, 0);
        samlSessionCookieNameRef[0] = FSAMLSessionCookieName;
        SBUtils.releaseString(samlSessionCookieNameRef);
        FSAMLSessionCookieName = samlSessionCookieNameRef[0];
        String authnContextClassRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(authnContextClassRef, 0);
        authnContextClassRef[0] = FRequireAuthnContextClass;
        SBUtils.releaseString(authnContextClassRef);
        FRequireAuthnContextClass = authnContextClassRef[0];
        String artifactRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(artifactRef, 0);
        artifactRef[0] = FArtifact;
        SBUtils.releaseString(artifactRef);
        FArtifact = artifactRef[0];
        String nameIDFormatRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(nameIDFormatRef, 0);
        nameIDFormatRef[0] = FIDPPreferredNameIDFormat;
        SBUtils.releaseString(nameIDFormatRef);
        FIDPPreferredNameIDFormat = nameIDFormatRef[0];
        String requestedPathRef[] = new String[1];
        system.fpc_initialize_array_unicodestring(requestedPathRef, 0);
        requestedPathRef[0] = FRequestedPath;
        SBUtils.releaseString(requestedPathRef);
        FRequestedPath = requestedPathRef[0];
        byte idpSourceIDRef[][] = new byte[1][];
        system.fpc_initialize_array_dynarr(idpSourceIDRef, 0);
        idpSourceIDRef[0] = FIDPSourceID;
        SBUtils.releaseArray(idpSourceIDRef);
        FIDPSourceID = idpSourceIDRef[0];
        byte sourceIDRef[][] = new byte[1][];
        system.fpc_initialize_array_dynarr(sourceIDRef, 0);
        sourceIDRef[0] = FSourceID;
        SBUtils.releaseArray(sourceIDRef);
        FSourceID = sourceIDRef[0];
        // Endpoint objects are freed before the containers below, because freeing a container
        // first would lose the references to them.
        if (FOwnLists)
        {
            SBXMLSAMLCore.freeList(FIDPSingleSignOnServices);
            SBXMLSAMLCore.freeList(FIDPSingleLogoutServices);
            SBXMLSAMLCore.freeList(FIDPArtifactResolutionServices);
            SBXMLSAMLCore.freeList(FIDPAttributeQueryServices);
        }
        {
            Object holder[] = new Object[]{FIDPSingleSignOnServices};
            SBUtils.freeAndNil(holder);
            FIDPSingleSignOnServices = (ArrayList) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPSingleLogoutServices};
            SBUtils.freeAndNil(holder);
            FIDPSingleLogoutServices = (ArrayList) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPArtifactResolutionServices};
            SBUtils.freeAndNil(holder);
            FIDPArtifactResolutionServices = (ArrayList) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPAttributeQueryServices};
            SBUtils.freeAndNil(holder);
            FIDPAttributeQueryServices = (ArrayList) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPSigningCertificate};
            SBUtils.freeAndNil(holder);
            FIDPSigningCertificate = (TElX509Certificate) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPEncryptionCertificate};
            SBUtils.freeAndNil(holder);
            FIDPEncryptionCertificate = (TElX509Certificate) holder[0];
        }
        {
            Object holder[] = new Object[]{FIDPMetaSigningCertificate};
            SBUtils.freeAndNil(holder);
            FIDPMetaSigningCertificate = (TElX509Certificate) holder[0];
        }
        {
            Object holder[] = new Object[]{FSigningCertificate};
            SBUtils.freeAndNil(holder);
            FSigningCertificate = (TElX509Certificate) holder[0];
        }
        {
            Object holder[] = new Object[]{FEncryptionCertificate};
            SBUtils.freeAndNil(holder);
            FEncryptionCertificate = (TElX509Certificate) holder[0];
        }
        {
            Object holder[] = new Object[]{FMetaSigningCertificate};
            SBUtils.freeAndNil(holder);
            FMetaSigningCertificate = (TElX509Certificate) holder[0];
        }
        super.Destroy();
    }

    /**
     * Frees the previous metadata only when this object created it, adopts the new object without
     * taking ownership, and reconfigures immediately. A null value leaves the IdP settings as they
     * were, because configureFromMetadata skips null metadata. An exception from configuration
     * propagates with FMetadata already replaced.
     */
    public final void setMetadata(TElSAMLMetadata newValue)
    {
        if (FMetadata != null && FOwnMetadata)
        {
            Object holder[] = new Object[]{FMetadata};
            SBUtils.freeAndNil(holder);
            FMetadata = (TElSAMLMetadata) holder[0];
        }

        FMetadata = newValue;
        FOwnMetadata = false;
        configureFromMetadata();
    }

    /**
     * Stores a copy, so later changes to the caller's array do not affect the comparison in
     * loadResponse. A non-empty value also stops calculateIDPSourceID from deriving one.
     */
    public final void setIDPSourceID(byte[] newValue)
    {
        FIDPSourceID = SBStrUtils.sbCopy(newValue);
    }

    /**
     * Reports the state of the embedded server. supplyMetadata uses it to decide whether the
     * metadata cache is consulted.
     */
    @Override
    public boolean getActive()
    {
        return FHTTPSServer.getActive();
    }

    public final void loadIDPMetadata(String Location)
    {
        boolean Unsafe;
        String Location1 = SBStrUtils.stringToLower(Location);
        // remote locations are downloaded over HTTP(S), anything else is read as a local file
        Unsafe =  (SBStrUtils.stringStartsWith(Location1, "http://") ||  SBStrUtils.stringStartsWith(Location1, "https://"));

        TElStream Src = null;
        if (!Unsafe)
        {
            Src = new TElFileStream(Location, "r", false);
        }
        else
        {
            TElHTTPSClient client;
            client = new TElHTTPSClient();
            try
            {
                if (FOnBeforeHTTPSClientUse.method.code != null)
                {
                    FOnBeforeHTTPSClientUse.invoke(this, client);
                }

                Src = new TElMemoryStream();
                client.setOutputStream(Src);
                // Only status 200 is accepted; a 304 or 302, for example, raises EElSAMLSPError
                // with the number in the message. The client is freed in the finally block either
                // way.
                int status = client.get(Location);
                if (status != 200)
                {
                    String messageRef[] = new String[1];
                    system.fpc_initialize_array_unicodestring(messageRef, 0);
                    messageRef[0] = "";
                    system.fpc_unicodestr_concat(messageRef, "Failed to download metadata: ", SBStrUtils.intToStr(status));
                    String s = messageRef[0];
                    throw new EElSAMLSPError(s);
                }
            }
            finally
            {
                {
                    Object holder[] = new Object[]{client};
                    SBUtils.freeAndNil(holder);
                    client = (TElHTTPSClient) holder[0];
                }
            }
        }

        {
            String lowerRef[] = new String[1];
            system.fpc_initialize_array_unicodestring(lowerRef, 0);
            lowerRef[0] = Location1;
            SBUtils.releaseString(lowerRef);
            Location1 = lowerRef[0];
        }
        // Rewinds the stream, since a download leaves the position at the end of the written data.
        Src.setPosition(0);
        // Replaces FMetadata without freeing an earlier object; ownership of the new one is
        // recorded only after configuration succeeds.
        FMetadata = new TElSAMLMetadata(true);
        try
        {
            if (FIDPMetaSigningCertificate != null)
            {
                FMetadata.setHandler(new TElSAMLSignatureHandler());
                ((TElSAMLSignatureHandler) FMetadata.getHandler()).setCertificate(FIDPMetaSigningCertificate);
            }

            FMetadata.loadFromStream(Src);
            configureFromMetadata();
            // Set last, so a failed parse or configuration never marks the freed object as owned.
            FOwnMetadata = true;
        }
        catch (Throwable e)
        {
            // The inner finally frees the source stream on the failure path, because the normal
            // release further down is skipped once the exception is rethrown.
            try
            {
                Object holder[] = new Object[]{FMetadata};
                SBUtils.freeAndNil(holder);
                FMetadata = (TElSAMLMetadata) holder[0];
                throw e;
            }
            finally
            {
                Object holder[] = new Object[]{Src};
                SBUtils.freeAndNil(holder);
                Src = (TElStream) holder[0];
            }
        }

        {
            Object holder[] = new Object[]{Src};
            SBUtils.freeAndNil(holder);
            Src = (TElStream) holder[0];
        }
    }

    /**
     * Builds SP metadata from the current settings and writes it to Dest. It returns false, and
     * writes nothing, when the OnMetadataPrepared handler sets Cancel. Every endpoint location is
     * FURL followed by the relevant relative path, and the entity ID is FURL followed by
     * FMetadataURL. The temporary metadata object is freed in every case.
     */
    public final boolean saveMetadata(TElStream Dest)
    {
        TSBBoolean Cancel = new TSBBoolean();
        TElSAMLMetadata metadata = new TElSAMLMetadata(true);
        try
        {
            TElSAMLSPSSODescriptorElement spsso = new TElSAMLSPSSODescriptorElement();
            // The AuthnRequestsSigned and WantAssertionsSigned attributes are emitted only when
            // their flags are true; a false flag leaves the attribute out rather than writing
            // false.
            if (FSignAuthnRequests)
            {
                spsso.setAuthnRequestsSigned(FSignAuthnRequests);
                spsso.setUseAuthnRequestsSigned(true);
            }

            if (FWantAssertionsSigned)
            {
                spsso.setUseWantAssertionsSigned(true);
                spsso.setWantAssertionsSigned(true);
            }

            if (FSigningCertificate != null)
            {
                TElSAMLKeyDescriptorElement key = new TElSAMLKeyDescriptorElement();
                key.setUse(TSBSAMLKeyUse.skuSigning);
                key.init(FSigningCertificate);
                spsso.getKeyDescriptors().add_2(key);
            }

            if (FEncryptionCertificate != null)
            {
                TElSAMLKeyDescriptorElement key = new TElSAMLKeyDescriptorElement();
                key.setUse(TSBSAMLKeyUse.skuEncryption);
                key.init(FEncryptionCertificate);
                spsso.getKeyDescriptors().add_2(key);
            }

            // Bit test on the binding mask; with the default 56, 56 & 8 = 8 and 56 & 16 = 16, so
            // two single logout endpoints with the same location and different binding strings are
            // published.
            if ((int) ((short) (FSLSBindings & 8)) > 0)
            {
                TElSAMLEndpointType slsPOST = new TElSAMLSingleLogoutServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FSLS);
                String location = locationRef[0];
                slsPOST.setLocation(location);
                slsPOST.setBinding(TElSAMLBinding.bindingToStr((short) 8));
                spsso.getSingleLogoutServices().add_2(slsPOST);
            }

            if ((int) ((short) (FSLSBindings & 16)) > 0)
            {
                TElSAMLEndpointType slsRedir = new TElSAMLSingleLogoutServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FSLS);
                String location = locationRef[0];
                slsRedir.setLocation(location);
                slsRedir.setBinding(TElSAMLBinding.bindingToStr((short) 16));
                spsso.getSingleLogoutServices().add_2(slsRedir);
            }

            if ((int) ((short) (FACSBindings & 8)) > 0)
            {
                TElSAMLAssertionConsumerServiceElement acsPOST = new TElSAMLAssertionConsumerServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FACS);
                String location = locationRef[0];
                acsPOST.setLocation(location);
                acsPOST.setBinding(TElSAMLBinding.bindingToStr((short) 8));
                // Only the endpoint whose binding code equals FPreferredIDPToSPBinding is marked
                // default. With the default 16, only the endpoint built for bit 16 gets IsDefault.
                if (FPreferredIDPToSPBinding == 8)
                {
                    acsPOST.setIsDefault(true);
                    acsPOST.setUseDefault(true);
                    if (FUseZeroIndexForDefaultServices)
                    {
                        acsPOST.set_Index(0);
                        acsPOST.setExplicitIndex(true);
                    }

                }

                spsso.getAssertionConsumerServices().add_2(acsPOST);
            }

            if ((int) ((short) (FACSBindings & 16)) > 0)
            {
                TElSAMLAssertionConsumerServiceElement acsRedir = new TElSAMLAssertionConsumerServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FACS);
                String location = locationRef[0];
                acsRedir.setLocation(location);
                acsRedir.setBinding(TElSAMLBinding.bindingToStr((short) 16));
                if (FPreferredIDPToSPBinding == 16)
                {
                    acsRedir.setIsDefault(true);
                    acsRedir.setUseDefault(true);
                    if (FUseZeroIndexForDefaultServices)
                    {
                        acsRedir.set_Index(0);
                        acsRedir.setExplicitIndex(true);
                    }

                }

                spsso.getAssertionConsumerServices().add_2(acsRedir);
            }

            if ((int) ((short) (FACSBindings & 32)) > 0)
            {
                TElSAMLAssertionConsumerServiceElement acsArtifact = new TElSAMLAssertionConsumerServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FACS);
                String location = locationRef[0];
                acsArtifact.setLocation(location);
                acsArtifact.setBinding(TElSAMLBinding.bindingToStr((short) 32));
                if (FPreferredIDPToSPBinding == 32)
                {
                    acsArtifact.setIsDefault(true);
                    acsArtifact.setUseDefault(true);
                    if (FUseZeroIndexForDefaultServices)
                    {
                        acsArtifact.set_Index(0);
                        acsArtifact.setExplicitIndex(true);
                    }

                }

                spsso.getAssertionConsumerServices().add_2(acsArtifact);
            }

            // Published whenever FARS is non-empty, with binding code 2 regardless of
            // FARSBindings. Clearing FARS removes the endpoint from metadata.
            if ((FARS != null ? FARS.length() : 0) > 0)
            {
                TElSAMLEndpointType ars = new TElSAMLArtifactResolutionServiceElement();
                String locationRef[] = new String[1];
                system.fpc_initialize_array_unicodestring(locationRef, 0);
                locationRef[0] = "";
                system.fpc_unicodestr_concat(locationRef, FURL, FARS);
                String location = locationRef[0];
                ars.setLocation(location);
                ars.setBinding(TElSAMLBinding.bindingToStr((short) 2));
                spsso.getArtifactResolutionServices().add_2(ars);
            }

            metadata.setRootElement(new TElSAMLEntityDescriptorElement());
            String entityIDRef[] = new String[1];
            system.fpc_initialize_array_unicodestring(entityIDRef, 0);
            entityIDRef[0] = "";
            system.fpc_unicodestr_concat(entityIDRef, FURL, FMetadataURL);
            String entityID = entityIDRef[0];
            ((TElSAMLEntityDescriptorElement)metadata.getRootElement()).setEntityID(entityID);
            ((TElSAMLEntityDescriptorElement)metadata.getRootElement()).getDescriptors().add_2(spsso);
            // Signing needs both the flag and a certificate; with the flag set and no certificate
            // the metadata is written unsigned without error.
            if (FSignMetadata && FMetaSigningCertificate != null)
            {
                metadata.setHandler(new TElSAMLSignatureHandler());
                ((TElSAMLSignatureHandler) metadata.getHandler()).setCertificate(FMetaSigningCertificate);
                ((TElSAMLEntityDescriptorElement)metadata.getRootElement()).setSigned(true);
            }

            // Cancel is reset to false before the handler runs, so only an explicit handler choice
            // suppresses output.
            TSBBoolean.assign(false).fpcDeepCopy(Cancel);
            if (FOnMetadataPrepared.method.code != null)
            {
                FOnMetadataPrepared.invoke(this, metadata, Cancel);
            }

            if (TSBBoolean.not(Cancel))
            {
                metadata.saveToStream(Dest);
            }

            return TSBBoolean.not(Cancel);
        }
        finally
        {
            {
                Object holder[] = new Object[]{metadata};
                SBUtils.freeAndNil(holder);
                metadata = (TElSAMLMetadata) holder[0];
            }
        }
    }

	// Identity provider service lists and certificates, NameID format selection,
	// and artifact resolve requests.
	public final byte[] getSourceID()
	{
		// Returns the explicit source ID when set. Otherwise it recomputes the ID from FURL +
		// FMetadataURL on every call, so it follows later changes to either path.
		byte[] Result = null;
		Result = FSourceID;
		if ((Result != null ? Result.length : 0) == 0)
			Result = SBXMLSAMLCommon.calculateSourceID((FURL + FMetadataURL));
		return Result;
	}

	public final void setSourceID(byte[] Value)
	{
		FSourceID = SBStrUtils.sbCopy(Value);
	}

	/**
	 * Fills FIDPSourceID from the IdP entity ID only when automatic mode is on and no ID is
	 * present yet. Once filled, it is not recomputed even if FIDPEntityID later changes. The debug
	 * dump runs in every case.
	 */
	protected final void calculateIDPSourceID()
	{
		if (FAutoIDPSourceID)
		{
			if ((FIDPSourceID != null ? FIDPSourceID.length : 0) == 0)
				FIDPSourceID = SBXMLSAMLCommon.calculateSourceID(FIDPEntityID);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID", "FIDPSourceID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID", FIDPSourceID, 0, (FIDPSourceID != null ? FIDPSourceID.length : 0));
		}
	}

	/**
	 * Appends the endpoint and returns its index. getIDPSSO searches from the start, so an
	 * endpoint added here is found only if no earlier entry has the same binding code.
	 */
	public final int addIDPSingleSignOnService(TElSAMLEndpoint Service)
	{
		return FIDPSingleSignOnServices.add_2(Service);
	}

	public final int addIDPSingleLogoutService(TElSAMLEndpoint Service)
	{
		return FIDPSingleLogoutServices.add_2(Service);
	}

	public final int addIDPArtifactResolutionService(TElSAMLEndpoint Service)
	{
		return FIDPArtifactResolutionServices.add_2(Service);
	}

	public final int addIDPAttributeQueryService(TElSAMLEndpoint Service)
	{
		return FIDPAttributeQueryServices.add_2(Service);
	}

	/**
	 * Indexes outside 0..count-1 are ignored silently; the same holds for the three remove methods
	 * below.
	 */
	public final void removeIDPSingleSignOnService(int Index)
	{
		if ((Index >= 0) && (FIDPSingleSignOnServices.getCount() > Index))
			FIDPSingleSignOnServices.removeAt(Index);
	}

	public final void removeIDPSingleLogoutService(int Index)
	{
		if ((Index >= 0) && (FIDPSingleLogoutServices.getCount() > Index))
			FIDPSingleLogoutServices.removeAt(Index);
	}

	public final void removeIDPArtifactResolutionService(int Index)
	{
		if ((Index >= 0) && (FIDPArtifactResolutionServices.getCount() > Index))
			FIDPArtifactResolutionServices.removeAt(Index);
	}

	public final void removeIDPAttributeQueryService(int Index)
	{
		if ((Index >= 0) && (FIDPAttributeQueryServices.getCount() > Index))
			FIDPAttributeQueryServices.removeAt(Index);
	}

	/**
	 * Returns the first single sign-on endpoint with the given binding code, or null. For a list
	 * holding codes [16, 8] and Binding 8, i becomes 0 (no match) and then 1, which is returned.
	 * The count check before the do-while keeps an empty list from being indexed.
	 */
	protected final TElSAMLEndpoint getIDPSSO(short Binding)
	{
		TElSAMLEndpoint Result = null;
		int i;
		Result = null;
		if (FIDPSingleSignOnServices.getCount() - 1 >= 0)
		{
			i = -1;
			do
			{
				i ++;
				if (((TElSAMLEndpoint)(FIDPSingleSignOnServices.getItem(i))).getBinding() == Binding)
				{
					Result = (TElSAMLEndpoint)(FIDPSingleSignOnServices.getItem(i));
					return Result;
				}
			}
			while (!(FIDPSingleSignOnServices.getCount() - 1 <= i));
		}
		return Result;
	}

	/**
	 * Same first-match search as getIDPSSO over the single logout endpoints, used with
	 * FSPToIDPBinding when a logout request is sent.
	 */
	protected final TElSAMLEndpoint getIDPSLO(short Binding)
	{
		TElSAMLEndpoint Result = null;
		int i;
		Result = null;
		if (FIDPSingleLogoutServices.getCount() - 1 >= 0)
		{
			i = -1;
			do
			{
				i ++;
				if (((TElSAMLEndpoint)(FIDPSingleLogoutServices.getItem(i))).getBinding() == Binding)
				{
					Result = (TElSAMLEndpoint)(FIDPSingleLogoutServices.getItem(i));
					return Result;
				}
			}
			while (!(FIDPSingleLogoutServices.getCount() - 1 <= i));
		}
		return Result;
	}

	/**
	 * Same first-match search over the artifact resolution endpoints; resolveArtifact asks only
	 * for code 2.
	 */
	protected final TElSAMLEndpoint getIDPARS(short Binding)
	{
		TElSAMLEndpoint Result = null;
		int i;
		Result = null;
		if (FIDPArtifactResolutionServices.getCount() - 1 >= 0)
		{
			i = -1;
			do
			{
				i ++;
				if (((TElSAMLEndpoint)(FIDPArtifactResolutionServices.getItem(i))).getBinding() == Binding)
				{
					Result = (TElSAMLEndpoint)(FIDPArtifactResolutionServices.getItem(i));
					return Result;
				}
			}
			while (!(FIDPArtifactResolutionServices.getCount() - 1 <= i));
		}
		return Result;
	}

	/**
	 * Same first-match search over the attribute query endpoints; sendRequest asks only for code
	 * 2.
	 */
	protected final TElSAMLEndpoint getIDPAQS(short Binding)
	{
		TElSAMLEndpoint Result = null;
		int i;
		Result = null;
		if (FIDPAttributeQueryServices.getCount() - 1 >= 0)
		{
			i = -1;
			do
			{
				i ++;
				if (((TElSAMLEndpoint)(FIDPAttributeQueryServices.getItem(i))).getBinding() == Binding)
				{
					Result = (TElSAMLEndpoint)(FIDPAttributeQueryServices.getItem(i));
					return Result;
				}
			}
			while (!(FIDPAttributeQueryServices.getCount() - 1 <= i));
		}
		return Result;
	}

	/**
	 * Returns null instead of throwing for a negative index or one at or beyond the count. The
	 * three siblings below follow the same rule.
	 */
	protected final TElSAMLEndpoint getIDPSingleSignOnService(int Index)
	{
		TElSAMLEndpoint Result = null;
		if ((Index < 0) || (FIDPSingleSignOnServices.getCount() <= Index))
		{
			Result = null;
			return Result;
		}
		Result = (TElSAMLEndpoint)(FIDPSingleSignOnServices.getItem(Index));
		return Result;
	}

	protected final TElSAMLEndpoint getIDPSingleLogoutService(int Index)
	{
		TElSAMLEndpoint Result = null;
		if ((Index < 0) || (FIDPSingleLogoutServices.getCount() <= Index))
		{
			Result = null;
			return Result;
		}
		Result = (TElSAMLEndpoint)(FIDPSingleLogoutServices.getItem(Index));
		return Result;
	}

	protected final TElSAMLEndpoint getIDPArtifactResolutionService(int Index)
	{
		TElSAMLEndpoint Result = null;
		if ((Index < 0) || (FIDPArtifactResolutionServices.getCount() <= Index))
		{
			Result = null;
			return Result;
		}
		Result = (TElSAMLEndpoint)(FIDPArtifactResolutionServices.getItem(Index));
		return Result;
	}

	protected final TElSAMLEndpoint getIDPAttributeQueryService(int Index)
	{
		TElSAMLEndpoint Result = null;
		if ((Index < 0) || (FIDPAttributeQueryServices.getCount() <= Index))
		{
			Result = null;
			return Result;
		}
		Result = (TElSAMLEndpoint)(FIDPAttributeQueryServices.getItem(Index));
		return Result;
	}

	public final int getIDPSingleLogoutServiceCount()
	{
		return FIDPSingleLogoutServices.getCount();
	}

	public final int getIDPSingleSignOnServiceCount()
	{
		return FIDPSingleSignOnServices.getCount();
	}

	public final int getIDPArtifactResolutionServiceCount()
	{
		return FIDPArtifactResolutionServices.getCount();
	}

	public final int getIDPAttributeQueryServiceCount()
	{
		return FIDPAttributeQueryServices.getCount();
	}

	/**
	 * The helper receives the field through a one-element array, so it can replace or release the
	 * old certificate, and the result is written back. The other certificate setters work the same
	 * way.
	 */
	public final void setIDPSigningCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FIDPSigningCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FIDPSigningCertificate = I[0];
	}

	public final void setIDPEncryptionCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FIDPEncryptionCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FIDPEncryptionCertificate = I[0];
	}

	public final void setIDPMetaSigningCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FIDPMetaSigningCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FIDPMetaSigningCertificate = I[0];
	}

	public final void setSigningCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FSigningCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FSigningCertificate = I[0];
	}

	public final void setEncryptionCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FEncryptionCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FEncryptionCertificate = I[0];
	}

	public final void setMetaSigningCertificate(TElX509Certificate Value)
	{
		TElX509Certificate[] I = new TElX509Certificate[1];
		I[0] = FMetaSigningCertificate;
		SBXMLSAMLCommon.setCertificate(I, Value);
		FMetaSigningCertificate = I[0];
	}

	/**
	 * Puts the selected IdP NameID format on the policy, falling back to transient when the list
	 * is empty or the index is negative. A negative index is what configureFromMetadata leaves
	 * when the preferred format is missing from the metadata list, so with formats [persistent,
	 * emailAddress] and a preferred transient, indexOf gives -1 and transient is still sent. The
	 * handler can then override the result.
	 */
	protected final void chooseNameIDFormat(TElSAMLNameIDPolicyElement NameIDPolicyElement)
	{
		if ((FIDPNameIDFormats.getCount() > 0) && (FIDPNameIDFormatIndex >= 0))
			NameIDPolicyElement.setFormat(FIDPNameIDFormats.getString(FIDPNameIDFormatIndex));
		else
			NameIDPolicyElement.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
		if (FOnChooseNameIDPolicy.method.code != null)
			FOnChooseNameIDPolicy.invoke(this, FCurrentSession, NameIDPolicyElement);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ("NameIDPolicy Format: " + NameIDPolicyElement.getFormat()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ("NameIDPolicy SPNameQualifier: " + NameIDPolicyElement.getSPNameQualifier()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ("NameIDPolicy AllowCreate: " + SBUtils.sbBoolToStr(NameIDPolicyElement.getAllowCreate())));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ("NameIDPolicy UseAllowCreate: " + SBUtils.sbBoolToStr(NameIDPolicyElement.getUseAllowCreate())));
		}
	}

	/**
	 * Sets every certificate it is asked about to cvInvalid. It is attached to the HTTPS clients
	 * used for SOAP calls in resolveArtifact and sendRequest.
	 */
	protected final void doCertificateValidate(TObject Sender, 
											   TElX509Certificate Certificate, 
											   TElX509CertificateValidateResult Result)
	{
		Result.Validity = TSBCertificateValidity.cvInvalid;
	}

	/**
	 * Builds an ArtifactResolve for the given artifact and destination, with a fresh ID, the
	 * current time and FURL + FMetadataURL as issuer. When signing is enabled, a new signature
	 * handler is attached. The caller owns both the element and that handler, and resolveArtifact
	 * frees both.
	 */
	protected final TElSAMLArtifactResolveElement createArtifactResolveRequest(String Artifact, 
																			   String Location)
	{
		TElSAMLArtifactResolveElement Result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", ("Artifact: " + Artifact));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", ("Location: " + Location));
		}
		Result = new TElSAMLArtifactResolveElement();
		Result.setVersion("2.0");
		Result.setID(SBXMLSAMLCore.generateID());
		Result.setIssueInstant(SBXMLSAMLCore.currentDateTime());
		Result.setDestination(Location);
		Result.setIssuer(new TElSAMLIssuerElement());
		Result.getIssuer().setValue((FURL + FMetadataURL));
		Result.setArtifact(Artifact);
		if (FSignArtifactResolveRequests)
		{
			TElSAMLSignatureHandler Handler = new TElSAMLSignatureHandler();
			Handler.setCertificate(FSigningCertificate);
			Handler.setCertStorage(FCertStorage);
			Handler.setCanonicalizationMethod((short)(3));
			Result.setHandler(Handler);
			Result.setSigned(true);
		}
		return Result;
	}

	/**
	 * Resolves an artifact over SOAP against the IdP's code-2 artifact resolution endpoint and
	 * returns the outer XML of the message carried in the ArtifactResponse. It returns an empty
	 * string when there is no such endpoint, when the HTTP status fails the check below, or when
	 * any response check fails. Exceptions from parsing or the network propagate unchecked.
	 */
	protected final String resolveArtifact(String artifact)
	{
		try
		{
			TSBInteger errorCode = new TSBInteger();
			TSBString errorMessage = new TSBString();
			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ResolveArtifact", ("Artifact: " + artifact));
			}
			String result = obnorix.Base.SBStrUtils.EmptyString;
			TElSAMLEndpoint ars  = this.getIDPARS((short) 2);
			if (ars != null)
			{
				obnorix.SAMLCommon.TElSAMLArtifactResolveElement req  = this.createArtifactResolveRequest(artifact, ars.getLocation());
				java.lang.String requestID;
				java.lang.String request;
				try
				{
					// Kept for the InResponseTo comparison later, after the request object itself
					// has been freed.
					requestID  = obnorix.Base.SBStrUtils.stringSubstring(req.getID(), 1);
					if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ResolveArtifact", ("RequestID: " + requestID));
					}
					if (FOnRequestPrepared.method.code != null)
					{
						FOnRequestPrepared.invoke(this, req);
					}
					obnorix.XML.TElXMLDOMDocument doc  = new obnorix.XML.TElXMLDOMDocument();
					try
					{
						// The request is serialized into the document before the binding runs, so
						// OnRequestPrepared changes made above are included.
						doc.appendChild(req.saveToXML(doc));
						obnorix.SAMLCommon.TElSAMLBinding bnd  = new obnorix.SAMLCommon.TElSAMLSOAPBinding();
						try
						{
							bnd.setOnXMLPrepared(FOnBindingXMLPrepared);
							if (FOnBeforeBindingUse.method.code != null)
							{
								FOnBeforeBindingUse.invoke(this, bnd, obnorix.SAMLCommon.TSBSAMLBindingMode.sbmOutgoingRequest);
							}
							request  = bnd.saveRequest(doc);
						}
						finally
						{
							Object[] bndRef = {bnd};
							obnorix.Base.SBUtils.freeAndNil(bndRef);
						}
					}
					finally
					{
						Object[] docRef = {doc};
						obnorix.Base.SBUtils.freeAndNil(docRef);
					}
				}
				finally
				{
					// The handler is freed separately because freeing the request does not release
					// the handler attached to it in createArtifactResolveRequest.
					if (req.getHandler() != null)
					{
						Object[] handlerRef = {req.getHandler()};
						obnorix.Base.SBUtils.freeAndNil(handlerRef);
					}
					Object[] reqRef = {req};
					obnorix.Base.SBUtils.freeAndNil(reqRef);
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ResolveArtifact", ("Req: " + request));
				}
				java.lang.String resDoc;
				obnorix.HTTPClient.TElHTTPSClient cl  = new obnorix.HTTPClient.TElHTTPSClient();
				try
				{
					obnorix.Base.TElStream resp  = (obnorix.Base.TElStream)new obnorix.Base.TElMemoryStream();
					try
					{
						cl.setOnCertificateValidate(new obnorix.Base.TSBCertificateValidateEvent(this, "doCertificateValidate", new Class<?>[] {org.freepascal.rtl.TObject.class, obnorix.Base.TElX509Certificate.class, obnorix.Base.TElX509CertificateValidateResult.class}));
						cl.setOutputStream(resp);
						cl.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
						cl.getRequestHeaders().add("Cache-Control: no-cache, no-store");
						cl.getRequestHeaders().add("Pragma: no-cache");
						cl.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
						if (FOnBeforeHTTPSClientUse.method.code != null)
						{
							FOnBeforeHTTPSClientUse.invoke(this, cl);
						}
						// The body is the SOAP envelope produced above; FOnBeforeHTTPSClientUse
						// can still adjust headers or transport settings just before this call.
						int resCode  = cl.post(ars.getLocation(), request);
						String[] requestRef = {request};
						obnorix.Base.SBUtils.releaseString(requestRef);
						request = requestRef[0];
						// only 2xx responses are processed
						if (resCode / 200 != 1)
						{
							return result;
						}
						obnorix.SAMLCommon.TElSAMLBinding respBnd  = new obnorix.SAMLCommon.TElSAMLSOAPBinding();
						try
						{
							respBnd.setOnXMLReceived(FOnBindingXMLReceived);
							if (FOnBeforeBindingUse.method.code != null)
							{
								FOnBeforeBindingUse.invoke(this, respBnd, obnorix.SAMLCommon.TSBSAMLBindingMode.sbmIncomingResponse);
							}
							resp.setPosition(0);
							java.lang.String response  = obnorix.SAMLCommon.SBXMLSAMLCore.streamToStr(resp);
							resDoc  = respBnd.loadRequest(response);
							String[] responseRef = {response};
							obnorix.Base.SBUtils.releaseString(responseRef);
							response = responseRef[0];
						}
						finally
						{
							Object[] respBndRef = {respBnd};
							obnorix.Base.SBUtils.freeAndNil(respBndRef);
						}
					}
					finally
					{
						Object[] respRef = {resp};
						obnorix.Base.SBUtils.freeAndNil(respRef);
					}
				}
				finally
				{
					Object[] clRef = {cl};
					obnorix.Base.SBUtils.freeAndNil(clRef);
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ResolveArtifact", ("Resp: " + resDoc));
				}
				obnorix.XML.TElXMLDOMDocument respDoc  = new obnorix.XML.TElXMLDOMDocument();
				try
				{
					obnorix.Base.TElMemoryStream respStm  = new obnorix.Base.TElMemoryStream();
					try
					{
						byte[] ba  = obnorix.Base.SBUtils.bytesOfString(resDoc);
						respStm.write(ba, 0, (ba== null)? 0  :ba.length);
						respStm.setPosition(0);
						byte[][] baRef = {ba};
						obnorix.Base.SBUtils.releaseArray(baRef);
						ba = baRef[0];
						String[] resDocRef = {resDoc};
						obnorix.Base.SBUtils.releaseString(resDocRef);
						resDoc = resDocRef[0];
						respDoc.loadFromStream(respStm);
						obnorix.SAMLCommon.TElSAMLArtifactResponseElement artResp  = new obnorix.SAMLCommon.TElSAMLArtifactResponseElement();
						try
						{
							if (FIDPSigningCertificate != null)
							{
								artResp.setHandler(new obnorix.SAMLCommon.TElSAMLSignatureHandler());
								((obnorix.SAMLCommon.TElSAMLSignatureHandler)(artResp.getHandler())).setCertificate(FIDPSigningCertificate);
								((obnorix.SAMLCommon.TElSAMLSignatureHandler)(artResp.getHandler())).setValidateReferences(true);
							}
							artResp.loadFromXML(respDoc.getDocumentElement());
							// The checks run in order: version "2.0", issue instant within the
							// allowed difference, InResponseTo empty or equal to our request ID,
							// then Success status. The first failure leaves result empty.
							boolean noError  = obnorix.Base.SBStrUtils.stringEquals(artResp.getVersion(), "2.0");
							if (noError)
							{
								// Example with the 30,000 limit: now 1,000,000 and an issue
								// instant of 1,025,000 give a difference of 25,000, which passes;
								// an issue instant of 960,000 gives 40,000, which fails.
								long iit  = obnorix.Base.SBDateUtils.dateTimeToUnixTime(obnorix.SAMLCommon.SBXMLSAMLCore.currentDateTime());
								long rit  = obnorix.Base.SBDateUtils.dateTimeToUnixTime(artResp.getIssueInstant());
								long ritd  = iit - rit;
								if (ritd < 0)
								{
									ritd = -ritd;
								}
								noError = FMaxIssueInstantTimeDiff >= ritd;
							}
							if (noError)
							{
								java.lang.String st  = artResp.getInResponseTo();
								noError = ((st== null)? 0  :st.length()) <= 0 || obnorix.Base.SBStrUtils.stringEquals(artResp.getInResponseTo(), requestID);
							}
							if (noError)
							{
								noError = obnorix.Base.SBStrUtils.stringEquals(artResp.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success");
								if (noError)
								{
									result = artResp.getOptional().getOuterXML();
								}
								else if (FOnResponderError.method.code != null)
								{
									// The handler gets a zeroed code and an empty message;
									// whatever it writes back is not used here, and the result
									// stays empty.
									TSBInteger.assign(0).fpcDeepCopy(errorCode);
									TSBString.assign(obnorix.Base.SBStrUtils.EmptyString).fpcDeepCopy(errorMessage);
									FOnResponderError.invoke(this, artResp.getStatus(), errorCode, errorMessage);
								}
							}
							if (!noError)
							{
								return result;
							}
						}
						finally
						{
							Object[] artRespRef = {artResp};
							obnorix.Base.SBUtils.freeAndNil(artRespRef);
						}
					}
					finally
					{
						Object[] respStmRef = {respStm};
						obnorix.Base.SBUtils.freeAndNil(respStmRef);
					}
				}
				finally
				{
					Object[] respDocRef = {respDoc};
					obnorix.Base.SBUtils.freeAndNil(respDocRef);
					String[] requestIDRef = {requestID};
					obnorix.Base.SBUtils.releaseString(requestIDRef);
					requestID = requestIDRef[0];
				}
				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ResolveArtifact", ("Result: " + result));
				}
			}
			return result;
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

    /**
     * This module handles SAML Service Provider logic
     */
    protected final void configureFromMetadata()  {
        // Copies the IdP settings out of FMetadata: entity ID, certificates, SSO/SLO/artifact
        // endpoints, NameID formats and, when an attribute authority descriptor exists, attribute
        // query endpoints. It does nothing when FMetadata is null and throws EElSAMLSPError for
        // unusable or expired metadata.
        if (FMetadata != null)
        {
            TElSAMLEntityDescriptorElement entity;
            if (FMetadata.getRootElement() instanceof TElSAMLEntityDescriptorElement)
                entity = (TElSAMLEntityDescriptorElement)FMetadata.getRootElement();
            else
            {
                if (FMetadata.getRootElement() instanceof TElSAMLEntitiesDescriptorElement)
                {
                    if (FOnChooseMetadataIDPDescriptor.method.code == null)
                        throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one " +
                    "to use.");
                else
                    {
                        TElSAMLEntityDescriptorElement[] chosen = {null};
                        chooseDescriptor(this, this, (TElSAMLEntitiesDescriptorElement)FMetadata.getRootElement(), chosen);
                        entity = chosen[0];
                        if (entity == null)
                            throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one " +
                    "to use.");
                    }
                }
                else
                    throw new EElSAMLSPError("Metadata is incomplete");
            }
            FIDPEntityID = entity.getEntityID();
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ConfigureFromMetadata",
                "EntityDescriptor EntityID: " + entity.getEntityID());

            int idpIndex = -1;
            int azIndex = -1;
            // When several IdP or attribute authority descriptors are present, the last of each
            // kind wins, because the index is overwritten on every match.
            for (int i = 0; i <= entity.getDescriptors().getCount() - 1; i++)
            {
                if (entity.getDescriptors().getItem(i) instanceof TElSAMLIDPSSODescriptorElement)
                    idpIndex = i;
                else
                    if (entity.getDescriptors().getItem(i) instanceof TElSAMLAttributeAuthorityDescriptorElement)
                        azIndex = i;
            }

            if (idpIndex == -1)
                throw new EElSAMLSPError("Metadata is incomplete");

            TElSAMLIDPSSODescriptorElement idpDescriptor = (TElSAMLIDPSSODescriptorElement)entity.getDescriptors().getItem(idpIndex);

            // Check validity
            if (!SBDateUtils.dateTimeEquals(idpDescriptor.getValidUntil(), SBDateUtils.emptyDateTime()))
            {
                if (SBDateUtils.dateTimeAfter(SBXMLSAMLCore.currentDateTime(), idpDescriptor.getValidUntil()))
                    throw new EElSAMLSPError("Matadata expired");
            }

            // Extract keys
            for (int i = 0; i <= idpDescriptor.getKeyDescriptors().getCount() - 1; i++)
            {
                // Each key descriptor must carry at least one certificate; only the first one
                // extracted is used. Use ordinal 1 sets the encryption certificate, 2 the signing
                // certificate and 0 both, while any other ordinal throws.
                TElSAMLKeyDescriptorElement element = (TElSAMLKeyDescriptorElement)idpDescriptor.getKeyDescriptors().getItem(i);
                TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
                try {
                    element.getKeyInfo().extractAllCertificates(certStorage);
                    if (certStorage.getCount() == 0)
                        throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
                    if (element.getUse().fpcOrdinal() == 1)
                        setIDPEncryptionCertificate(certStorage.getCertificate(0));
                    else
                    {
                        if (element.getUse().fpcOrdinal() == 2)
                            setIDPSigningCertificate(certStorage.getCertificate(0));
                        else
                            if (element.getUse().fpcOrdinal() == 0)
                            {
                                setIDPEncryptionCertificate(certStorage.getCertificate(0));
                                setIDPSigningCertificate(certStorage.getCertificate(0));
                            }
                            else
                                throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
                    }
                } finally {
        // The temporary storage is freed whether or not the descriptor was accepted. The setters
        // above receive its certificates before the storage is freed.
        SBUtils.freeAndNil(new Object[] {certStorage});}
            }

            // Extract SLO Services
            FIDPSingleLogoutServices.clear();
            for (int i = 0; i <= idpDescriptor.getSingleLogoutServices().getCount() - 1; i++)
            {
                TElSAMLSingleLogoutServiceElement serviceEl = (TElSAMLSingleLogoutServiceElement)idpDescriptor.getSingleLogoutServices().getItem(i);
                TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
                endpoint.setBinding(TElSAMLBinding.strToBinding(serviceEl.getBinding()));
                endpoint.setLocation(serviceEl.getLocation());
                FIDPSingleLogoutServices.add(endpoint);
            }

            // Extract SSO Services
            FIDPSingleSignOnServices.clear();
            for (int i = 0; i <= idpDescriptor.getSingleSignOnServices().getCount() - 1; i++)
            {
                TElSAMLSingleSignOnServiceElement serviceEl = (TElSAMLSingleSignOnServiceElement)idpDescriptor.getSingleSignOnServices().getItem(i);
                TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
                endpoint.setBinding(TElSAMLBinding.strToBinding(serviceEl.getBinding()));
                endpoint.setLocation(serviceEl.getLocation());
                FIDPSingleSignOnServices.add(endpoint);
            }

            // Extract Artifact Resolution Services
            FIDPArtifactResolutionServices.clear();
            for (int i = 0; i <= idpDescriptor.getArtifactResolutionServices().getCount() - 1; i++)
            {
                TElSAMLArtifactResolutionServiceElement serviceEl = (TElSAMLArtifactResolutionServiceElement)idpDescriptor.getArtifactResolutionServices().getItem(i);
                TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
                endpoint.setBinding(TElSAMLBinding.strToBinding(serviceEl.getBinding()));
                endpoint.setLocation(serviceEl.getLocation());
                FIDPArtifactResolutionServices.add(endpoint);
            }

            // Extract name ID formats
            FIDPNameIDFormats.clear();
            for (int i = 0; i <= idpDescriptor.getNameIDFormats().getCount() - 1; i++)
            {
                FIDPNameIDFormats.add(idpDescriptor.getNameIDFormats().getString(i));
            }

            // When the IdP lists formats, the preferred one is located in that list and a miss
            // leaves the index at -1. An empty preferred format keeps the previous index. When the
            // IdP lists none, the transient-only defaults are restored.
            if (FIDPNameIDFormats.getCount() != 0)
            {
                if ((FIDPPreferredNameIDFormat != null ? FIDPPreferredNameIDFormat.length() : 0) > 0)
                {
                    FIDPNameIDFormatIndex = FIDPNameIDFormats.indexOf(FIDPPreferredNameIDFormat);
                }
            }
            else
            {
                FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
                FIDPNameIDFormatIndex = 0;
                FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
            }

            // Without an attribute authority descriptor, the attribute query list is not cleared
            // and keeps any earlier entries.
            if (azIndex >= 0)
            {
                TElSAMLAttributeAuthorityDescriptorElement authorityDescriptor = (TElSAMLAttributeAuthorityDescriptorElement)entity.getDescriptors().getItem(azIndex);

                // Extract AttributeQueryServices
                FIDPAttributeQueryServices.clear();
                for (int i = 0; i <= authorityDescriptor.getAttributeServices().getCount() - 1; i++)
                {
                    TElSAMLAttributeServiceElement serviceEl = (TElSAMLAttributeServiceElement)authorityDescriptor.getAttributeServices().getItem(i);
                    TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
                    endpoint.setBinding(TElSAMLBinding.strToBinding(serviceEl.getBinding()));
                    endpoint.setLocation(serviceEl.getLocation());
                    FIDPAttributeQueryServices.add(endpoint);
                }
            }
        }
    }
    // Walks nested EntitiesDescriptor elements and asks the OnChooseMetadataIDPDescriptor handler to pick an entity
    public static final void chooseDescriptor(TElSAMLServiceProvider provider, TObject sender, final TElSAMLEntitiesDescriptorElement element, TElSAMLEntityDescriptorElement[] entity) {
        TSBBoolean handled = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(handled);
        for (int i = 0; i <= element.getEntities().getCount() - 1; i++)
        {
            if (element.getEntities().getItem(i) instanceof TElSAMLEntityDescriptorElement)
            {
                provider.FOnChooseMetadataIDPDescriptor.invoke(sender, (TElSAMLEntityDescriptorElement)element.getEntities().getItem(i), handled);
                if (TSBBoolean.assign(handled))
                {
                    entity[0] = (TElSAMLEntityDescriptorElement) element.getEntities().getItem(i);
                    break;
                }
            }
            else
                if (element.getEntities().getItem(i) instanceof TElSAMLEntitiesDescriptorElement)
                    chooseDescriptor(provider, sender, (TElSAMLEntitiesDescriptorElement) element.getEntities().getItem(i), entity);
                else
                    throw new EElSAMLSPError("Metadata is incomplete");
        }
    }
    /**
     * Gives the application a chance to configure the server, for example for TLS, before it
     * starts listening.
     */
    @Override
    public  void open()   {
        if (FOnBeforeHTTPSServerUse.method.code != null)
            FOnBeforeHTTPSServerUse.invoke(this, FHTTPSServer);
        FHTTPSServer.open();
    }
    @Override
    public  void dataAvailable()   {
        FHTTPSServer.dataAvailable();
    }
    @Override
    public  void close(boolean fullClose)   {
        FHTTPSServer.close(fullClose);
    }

    /**
     * Sends an arbitrary SAML request over SOAP to the first code-2 attribute query endpoint and
     * wraps the parsed reply. It returns null when there is no such endpoint or when the HTTP
     * status divided by 200 is not 1 (codes 200 to 399 pass). On success the result owns the new
     * document and response object; if parsing fails, both are freed and the exception is
     * rethrown.
     */
    public final TElSAMLRequestResult sendRequest(TElSAMLRequestAbstractType request)
    {
        TElSAMLEndpoint ep = getIDPAQS((short)2);
        TElSAMLRequestResult fResult = null;
        if (ep != null)
        {
            TElXMLDOMDocument doc = new TElXMLDOMDocument();
            String reqStr;
            try
            {
                doc.appendChild(request.saveToXML(doc));
                TElSAMLBinding binding = new TElSAMLSOAPBinding();
                try
                {
                    binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                    if (FOnBeforeBindingUse.method.code != null) {
                        FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
                    }
                    reqStr = binding.saveRequest(doc);
                } finally {
                    Object[] holder = {binding};
                    SBUtils.freeAndNil(holder);
                    binding = (TElSAMLBinding) holder[0];
                }
            } finally {
                Object[] holder = {doc};
                SBUtils.freeAndNil(holder);
                doc = (TElXMLDOMDocument) holder[0];
            }
            TElHTTPSClient cli = new TElHTTPSClient();
            try
            {
                TElMemoryStream ms = new TElMemoryStream();
                try
                {
                    cli.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] {TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));

                    cli.setOutputStream(ms);
                    cli.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
                    cli.getRequestHeaders().add("Cache-Control: no-cache, no-store");
                    cli.getRequestHeaders().add("Pragma: no-cache");
                    cli.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
                    if (FOnBeforeHTTPSClientUse.method.code != null) {
                        FOnBeforeHTTPSClientUse.invoke(this, cli);
                    }
                    int res = cli.post(ep.getLocation(), reqStr);
                    String[] reqHolder = {reqStr};
                    SBUtils.releaseString(reqHolder);
                    reqStr = reqHolder[0];
                    if (res / 200 == 1)
                    {
                        String resp = "";
                        TElSAMLBinding binding = new TElSAMLSOAPBinding();
                        try
                        {
                            binding.setOnXMLReceived(FOnBindingXMLReceived);
                            if (FOnBeforeBindingUse.method.code != null) {
                                FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);
                            }
                            ms.setPosition(0);
                            resp = SBXMLSAMLCore.streamToStr(ms);
                            // reqStr is reused to hold the XML extracted from the SOAP response,
                            // which is what the document below is loaded from.
                            reqStr = binding.loadResponse(resp);
                            String[] respHolder = {resp};
                            SBUtils.releaseString(respHolder);
                            resp = respHolder[0];
                        } finally {
                            Object[] holder = {binding};
                            SBUtils.freeAndNil(holder);
                            binding = (TElSAMLBinding) holder[0];
                        }
                    }
                    else
                        return fResult;
                } finally {
                    Object[] holder = {ms};
                    SBUtils.freeAndNil(holder);
                    ms = (TElMemoryStream) holder[0];
                }
            } finally {
                Object[] holder = {cli};
                SBUtils.freeAndNil(holder);
                cli = (TElHTTPSClient) holder[0];
            }
            doc = new TElXMLDOMDocument();
            TElSAMLStatusResponseType resp = null;
            try
            {
                TElMemoryStream ms = new TElMemoryStream();
                try
                {
                    byte[] buf = SBUtils.bytesOfString(reqStr);
                    ms.write(buf, 0, buf != null ? buf.length : 0);
                    ms.setPosition(0);
                    byte[][] bufHolder = {buf};
                    SBUtils.releaseArray(bufHolder);
                    buf = bufHolder[0];
                    String[] strHolder = {reqStr};
                    SBUtils.releaseString(strHolder);
                    reqStr = strHolder[0];
                    doc.loadFromStream(ms);
                    // The response class is chosen to match the request through createByRequest,
                    // so the reply is parsed into the matching status-response type.
                    resp = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, request);
                    resp.loadFromXML(doc.getDocumentElement());
                    fResult = new TElSAMLRequestResult(doc, resp);
                } finally {
                    Object[] holder = {ms};
                    SBUtils.freeAndNil(holder);
                    ms = (TElMemoryStream) holder[0];
                }
            } catch (Throwable e) {
                // on success the document and response belong to the result; on failure they are released here
                Object[] respHolder = {resp};
                SBUtils.freeAndNil(respHolder);
                resp = (TElSAMLStatusResponseType) respHolder[0];
                Object[] docHolder = {doc};
                SBUtils.freeAndNil(docHolder);
                doc = (TElXMLDOMDocument) docHolder[0];
                Object[] resultHolder = {fResult};
                SBUtils.freeAndNil(resultHolder);
                fResult = (TElSAMLRequestResult) resultHolder[0];
                throw e;
            }
        }
        return fResult;
    }

    /**
     * Runs one complete HTTP exchange entirely in memory. A private server is wired to the same
     * request handlers, but its transport events read from FInBuffer and write to FOutBuffer
     * instead of a socket. dataAvailable is pumped until all input is consumed or an SSL error is
     * recorded. ret[0] receives a copy of the output only when no error occurred, and is otherwise
     * left unchanged.
     */
    public final void processGenericRequest(byte[] req, byte[][] ret) throws ClassNotFoundException
    {
        TElHTTPSServer server = new TElHTTPSServer();
        try
        {
            server.setSendForbiddenAuto(false);
            server.setSSLMode(false);
            server.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[] {TObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
            
            server.setOnData(new TSBDataEvent(this, "doData", new Class[] {TObject.class, Class.forName("[B")}));
            
            server.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[] {TObject.class, TElHTTPServerRequestParams.class}));
            
            server.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[] {TObject.class}));
            
            server.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[] {TObject.class, TSBCloseReason.class}));
            
            server.setOnSend(new TSBSendEvent(this, "doLocalSend", new Class[] {TObject.class, Class.forName("[B")}));
            
            server.setOnReceive(new TSBReceiveEvent(this, "doLocalReceive", new Class[] {TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
            
            server.setOnSSLError(new TSBErrorEvent(this, "doLocalSSLError", new Class[] {TObject.class, int.class, boolean.class, boolean.class}));
            
            // The input is cloned, so the caller may reuse its array while the server reads. The
            // offsets and the error code are reset so that a previous call leaves nothing behind.
            FInBuffer = SBBufferUtils.cloneArray(req);
            FInOffset = 0;
            FOutBuffer = SBUtils.emptyArray();
            FOutOffset = 0;
            FlocalErrorCode = 0;
            server.open();
            try
            {
                // Each dataAvailable call triggers doLocalReceive, which advances FInOffset. A
                // request of 1,500 bytes with 1,024-byte reads finishes in two rounds, 1,024 then
                // 476.
                while ((FInBuffer != null ? FInBuffer.length : 0) > FInOffset && FlocalErrorCode == 0)
                {
                    server.dataAvailable();
                }
                if (FlocalErrorCode == 0)
                    ret[0] = SBBufferUtils.cloneArray(FOutBuffer);
            } finally {
                server.close(true);
            }
        } finally {
            Object[] holder = {server};
            SBUtils.freeAndNil(holder);
            server = (TElHTTPSServer) holder[0];
        }
    }

    /**
     * Clears the error code before forwarding to the application's receive handler, so the result
     * means success unless the handler sets an error.
     */
    protected final void doReceive(TObject sender, byte[] buffer, int written, TSBInteger errorCode)
    {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoReceive", "Buffer:");
            
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoReceive", buffer, 0, written);
        }
        TSBInteger.assign(0).fpcDeepCopy(errorCode);
        if (FOnReceive.method.code != null) {
            FOnReceive.invoke(this, buffer, written, errorCode);
        }
    }

    protected final void doSend(TObject sender, byte[] buffer)
    {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSend", "Buffer:");
            
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSend", buffer, 0, buffer != null ? buffer.length : 0);
        }
        if (FOnSend.method.code != null) {
            FOnSend.invoke(this, buffer);
        }
    }

    protected void doSSLError(TObject sender, int errorCode, boolean fatal, boolean remote)
    {
        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSSLError", "ErrorCode: " + SBStrUtils.intToStr(errorCode));
        if (FOnSSLError.method.code != null) {
            FOnSSLError.invoke(this, errorCode, fatal, remote);
        }
    }

	/**
	 * Copies as many unread input bytes as fit: readcount = remaining bytes, capped at maxsize.
	 * With 1,500 bytes, offset 1,024 and maxsize 1,024, it copies 476 bytes and moves the offset
	 * to 1,500, which ends the loop in processGenericRequest.
	 */
	protected final void doLocalReceive(TObject sender, byte[] buffer, int maxsize, TSBInteger readcount)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalReceive", buffer, 0, maxsize);
		}
		int sz =  ((FInBuffer != null) ? FInBuffer.length : 0);
		readcount.value = sz - FInOffset;
		if (readcount.value > maxsize)
		readcount.value = maxsize;
		SBBufferUtils.sbMove(FInBuffer,FInOffset,buffer,0,readcount.value);
		FInOffset += readcount.value;
	}

	/**
	 * Appends each outgoing chunk. The array is resized to old length + chunk length, and the
	 * chunk is copied at FOutOffset. With 100 bytes already present and a 40-byte chunk, the array
	 * becomes 140 bytes and the chunk lands at 100..139.
	 */
	protected final void doLocalSend(TObject sender, byte[] buff)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalSend", buff, 0, (buff != null) ? buff.length : 0);
		}
		int osz =  ((FOutBuffer != null) ? FOutBuffer.length : 0);
		FOutBuffer = ((byte[])  (system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[ (osz + ((buff != null) ? buff.length : 0)) ], false,true)));
		SBBufferUtils.sbMove(buff,0,FOutBuffer,FOutOffset,(buff != null) ? buff.length : 0);
		FOutOffset += (buff != null) ? buff.length : 0;
	}

	/**
	 * Records the error, which stops processGenericRequest's loop and suppresses its output, then
	 * forwards it to the application's SSL error handler.
	 */
	protected final void doLocalSSLError(TObject sender, int error, boolean isfatal, boolean isremote)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalSSLError", "ErrorCode: " + SBStrUtils.intToStr(error));
		FlocalErrorCode = error;
		if (FOnSSLError.method.code != null)
		FOnSSLError.invoke(this,error,isfatal,isremote);
	}

	protected final void doOpenConnection(TObject sender)
	{
		if (FOnOpenConnection.method.code != null)
		FOnOpenConnection.invoke(this);
	}

	protected final void doCloseConnection(TObject sender, TSBCloseReason reason)
	{
		if (FOnCloseConnection.method.code != null)
		FOnCloseConnection.invoke(this,reason);
	}

	/**
	 * Stores the stage on the current session and then notifies the handler. FCurrentSession must
	 * be non-null here.
	 */
	protected final void changeSessionStage(TSBSAMLSPStage stage)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChangeSessionStage", "Stage: " + SBStrUtils.intToStr(stage.fpcOrdinal()));
		FCurrentSession.setStage(stage);
		if (FOnChangeSessionStage.method.code != null)
		FOnChangeSessionStage.invoke(this,FCurrentSession,stage);
	}

	/**
	 * Returns true when the current request's URL equals one of the protected entries exactly,
	 * comparing whole strings, and false otherwise.
	 */
	protected final boolean isResourceProtected(String url)
	{
		boolean result;
		int I;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", "URL: " + url);
		for (I = 0;I<FProtectedResources.getCount();I += 1)
		{
			if (SBStrUtils.stringEquals(FCurrentRequest.getURL(),FProtectedResources.getString(I)))
			{
				result = true;
				return result;
			}
		}
		result = false;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", "Result: " + SBUtils.sbBoolToStr(result));
		return result;
	}

	/**
	 * Tells whether the path, once its query part is removed, is one of the provider's own
	 * endpoints: the logout page, ACS, SLS, metadata or ARS. Special URLs are never handed
	 * straight to supplyResource by processRequest.
	 */
	protected final boolean isResourceSpecial(String url)
	{
		int qPos;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", "URL: " + url);
		// drop the query part ('?' and after) before comparing
		qPos = SBStrUtils.stringIndexOf(url, (char)63);
		if (qPos >= 1)
		url = SBStrUtils.stringSubstring(url, 1, qPos - 1);
		boolean result = matchesLogoutPage(url) || SBStrUtils.stringEquals(FACS,url) || SBStrUtils.stringEquals(FSLS,url) || SBStrUtils.stringEquals(FMetadataURL,url) || SBStrUtils.stringEquals(FARS,url);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", "Result: " + SBUtils.sbBoolToStr(result));
		return result;
	}

	/**
	 * Matches the logout page either exactly or as the path part of an absolute URL. A FLogoutPage
	 * made of a scheme, "://", a host and "/sp/logout" matches the url "/sp/logout": the prefix
	 * left after removing the url contains "://" at a positive index and no '/' after the host.
	 * The url "/logout" leaves a prefix ending in "/sp", which has a '/' after the host and so
	 * fails.
	 */
	private boolean matchesLogoutPage(String url)
	{
		if (SBStrUtils.stringEquals(FLogoutPage, url))
		return true;
		if (url == null || FLogoutPage == null || !url.startsWith("/") || !FLogoutPage.endsWith(url))
		return false;
		// the logout page may be given as an absolute URL; only its whole path may match
		String prefix = FLogoutPage.substring(0, FLogoutPage.length() - url.length());
		int schemeEnd = prefix.indexOf("://");
		return schemeEnd > 0 && prefix.indexOf('/', schemeEnd + 3) < 0;
	}

	/**
	 * Extracts the session ID, the SAML session ID and a Path value from all Cookie headers. Each
	 * header is split on ';' and ',' with quoted parts kept together, and each token is split on
	 * '='. Names are compared exactly, tokens without a value are ignored, and a later occurrence
	 * overwrites an earlier one. All three outputs are empty when nothing matches.
	 */
	protected final void processCookies(String[] session, String[] samlSession, String[] path)
	{
		String S;
		String V;
		int cookieLast;
		int cookieIndex;
		int tokenLast;
		int tokenIndex;
		TElStringTokenizer T1;
		TElStringTokenizer T2;
		TElStringList all;
		try
		{
			session[0] = SBStrUtils.EmptyString;
			samlSession[0] = SBStrUtils.EmptyString;
			path[0] = SBStrUtils.EmptyString;
			T1 = new TElStringTokenizer();
			try
			{
				T1.setDelimiters(";,");
				T1.setOpeningQuote((char)34);
				T1.setClosingQuote((char)34);
				T1.setTrimQuotes(false);
				T1.setTrimSpaces(true);
				T1.setReturnEmptyTokens(false);
				T2 = new TElStringTokenizer();
				try
				{
					T2.setDelimiters("=");
					T2.setTrimQuotes(true);
					T2.setReturnEmptyTokens(true);
					cookieLast = FCurrentRequest.getCookies().getCount() - 1;
					if (cookieLast >= 0)
					{
						S = "";
						V = "";
						cookieIndex = -1;
						do
						{
							cookieIndex++;
							T1.setSourceString(FCurrentRequest.getCookies().getString(cookieIndex));
							all = T1.getAll();
							try
							{
								tokenLast = all.getCount() - 1;
								if (tokenLast >= 0)
								{
									tokenIndex = -1;
									do
									{
										tokenIndex++;
										T2.setSourceString(all.getString(tokenIndex));
										String[] tmpS = new String[1];
										tmpS[0] = S;
										boolean tmpResult = T2.getNext(tmpS);
										S = tmpS[0];
										if (tmpResult)
										{
											String[] tmpV = new String[1];
											tmpV[0] = V;
											boolean tmpResult1 = T2.getNext(tmpV);
											V = tmpV[0];
											if (tmpResult1)
											{
												if (SBStrUtils.stringEquals(FSessionCookieName,S))
												session[0] = V;
												else if (SBStrUtils.stringEquals(FSAMLSessionCookieName,S))
												samlSession[0] = V;
												else if (SBStrUtils.stringEquals("Path",S))
												path[0] = V;
											}
										}
									}
									while (!(tokenLast <= tokenIndex));
								}
							}
							finally
							{
								Object[] tmpAll = {all};
								SBUtils.freeAndNil(tmpAll);
								all = (TElStringList) tmpAll[0];
							}
						}
						while (!(cookieLast <= cookieIndex));
					}
				}
				finally
				{
					Object[] tmpT2 = {T2};
					SBUtils.freeAndNil(tmpT2);
					T2 = (TElStringTokenizer) tmpT2[0];
				}
			}
			finally
			{
				Object[] tmpT1 = {T1};
				SBUtils.freeAndNil(tmpT1);
				T1 = (TElStringTokenizer) tmpT1[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", "Session: " + session[0]);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", "SAMLSession: " + samlSession[0]);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", "Path: " + path[0]);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	/**
	 * Linear scan of the session manager under its lock for the session whose SAML session ID
	 * matches, returning its index or -1. The index is used by processHeaders after the lock has
	 * been released.
	 */
	protected final int findBySAMLSession(String samlSessionID)
	{
		int result;
		int I;
		int R;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", "S: " + samlSessionID);
		FSessionMgr.lock();
		try
		{
			result = -1;
			R = 0;
			for (I = 0;I<FSessionMgr.getCount();I += 1)
			{
				if (SBStrUtils.stringEquals(samlSessionID,((TElSAMLSPSession)FSessionMgr.getSession(I)).getSAMLSession()))
				{
					result = I;
					R = 2;
					break;
				}
			}
		}
		finally
		{
			FSessionMgr.unlock();
		}
		if (R == 0 && SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", "Result: " + SBStrUtils.intToStr(result));
		return result;
	}

	/**
	 * Removes the current session from the manager by its session ID. When it was there, both
	 * cookies are reset with an Expires of the Unix epoch so browsers drop them, the stage becomes
	 * finish, OnSessionDestroy runs, the object is freed and FCurrentSession becomes null, and
	 * true is returned. When it was not there, nothing changes and false is returned.
	 * FCurrentSession must be non-null on entry.
	 */
	protected final boolean destroySession() 
	{
		boolean result;
		String newCookie;
		String sSession;
		Date eDT;
		TElSAMLSession sObj = null;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Destroying Session");
		
		result = false;
		sSession = FCurrentSession.getSession();
		sObj = FSessionMgr.remove(sSession);
		if (sObj != null)
		{
			// expire both cookies by setting their expiry to the Unix epoch
			eDT = SBDateUtils.unixTimeToDateTime((long)0);
			newCookie = FSessionCookieName + "=" + FCurrentSession.getSession() + "; Path=/; Expires=" + TElHTTPUtils.dateTimeToHTTPTime(eDT);
			FCurrentResponse.getCookies().add(newCookie);
			newCookie = FSAMLSessionCookieName + "=" + FCurrentSession.getSAMLSession() + "; Path=/; Expires=" + TElHTTPUtils.dateTimeToHTTPTime(eDT);
			FCurrentResponse.getCookies().add(newCookie);
			this.changeSessionStage(TSBSAMLSPStage.spsFinish);
			if (FOnSessionDestroy.method.code != null) FOnSessionDestroy.invoke(this, (TElSAMLSPSession) sObj);
			FCurrentSession = null;
			Object[] objs = {sObj};
			SBUtils.freeAndNil(objs);
			sObj = (TElSAMLSession) objs[0];
			result = true;
		}
		else
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Result: false");
		}

		return result;
	}

	/**
	 * Applies a status code through the OnResponseStatusCode hook. Destroy defaults to true only
	 * for 400 and 500, and the message defaults to "Internal error". The message is appended to
	 * FResponse as UTF-8 only when destroy is true and the message is non-empty. FDestroySession
	 * is overwritten each time, so the last status set decides it. Example: 404 gives no body and
	 * no destroy, while 500 appends "Internal error" and sets destroy.
	 */
	protected final void setResponseStatus(int statusCodeValue) 
	{
		TSBString message = new TSBString();
		TSBInteger statusCode = new TSBInteger();
		TSBBoolean destroy = new TSBBoolean();
		String messageValue;
		
		TSBBoolean.assign(statusCodeValue == 400 || statusCodeValue == 500).fpcDeepCopy(destroy);
		TSBInteger.assign(statusCodeValue).fpcDeepCopy(statusCode);
		TSBString.assign("Internal error").fpcDeepCopy(message);
		
		// the handler may change the status code, the message and whether the session is destroyed
		if (FOnResponseStatusCode.method.code != null) FOnResponseStatusCode.invoke(this, statusCode, message, destroy);
		
		messageValue = TSBString.assign(message);
		
		if (TSBBoolean.and(destroy, (messageValue == null ? 0 : messageValue.length()) > 0))
		{
			byte[] messageValueBytes = SBStrUtils.strToUTF8(messageValue);
			FResponse.write(messageValueBytes, 0, messageValueBytes != null ? messageValueBytes.length : 0); 
			messageValueBytes = null;
			messageValue = null;
		}
		
		FCurrentResponse.setStatusCode(TSBInteger.assign(statusCode));
		FDestroySession =  TSBBoolean.assign(destroy);
	}

	/**
	 * Returns the URL of the resource the user wanted, URL-decoded: the RelayState when present,
	 * otherwise the request URL. A leading FURL is cut off so that the RelayState built by
	 * sendAuthnRequest (FURL + path) comes back as the plain path.
	 */
	protected final String getRequestedResourceURL() 
	{
		String result;
		
		if (((FRelayState == null ? 0 : FRelayState.length()) <= 0)) 
			result = SBEncoding.urlDecode(FCurrentRequest.getURL(), false);
		else 
			result = SBEncoding.urlDecode(FRelayState, false);
		
		if (SBStrUtils.stringStartsWith(result, FURL))
			result = SBStrUtils.stringSubstring(result, (FURL == null ? 0 : FURL.length()) + 1);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "GetRequestedResourceURL", "Result: " + result);
		
		return result;
	}

	/**
	 * Writes the prepared answer to the given server. An error redirect wins first: 301, session
	 * destroyed, headers only. Otherwise session cookies are added, then either a supplied
	 * resource is redirected to or streamed, or the buffered FResponse body is sent. Whatever
	 * happens, FResponse is emptied and the response is completed in the finally block.
	 */
	protected final void sendResponse(TElHTTPSServer FServer) 
	{
		try
		{
			TSBObject STXObj;
			TSBInteger BytesRead;
			byte[] STXBuf;

			STXObj = new TSBObject();
			BytesRead = new TSBInteger();
			if (FServerName != null && FServerName.length() > 0)
				FCurrentResponse.setServer(FServerName);
			
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] msg = {""};
				system.fpc_unicodestr_concat(msg, "FServerName: ", FServerName);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
			}
			
			if (FErrorRedirectLocation.value != null && FErrorRedirectLocation.value.length() > 0)
			{
				FCurrentResponse.setLocation(TSBString.assign(FErrorRedirectLocation));
				setResponseStatus(301);
				destroySession();
				FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
				return;
			}
			
			String LocalURL = "";
			
			//Decide what to do
			
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] msg = {""};
				system.fpc_unicodestr_concat(msg, "FDestroySession: ", SBUtils.sbBoolToStr(FDestroySession));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
			}
			
			if (!FDestroySession && (FCurrentSession != null))
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					String[] msg = {""};
					system.fpc_unicodestr_concat(msg, "FCurrentSession CookieSet: ", SBUtils.sbBoolToStr(FCurrentSession.getCookieSet()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
					msg[0] = "";
					system.fpc_unicodestr_concat(msg, "FCurrentSession Stage: ", SBStrUtils.intToStr(FCurrentSession.getStage().fpcOrdinal()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
					msg[0] = "";
					system.fpc_unicodestr_concat(msg, "FCurrentSession SAMLCookieSet: ", SBUtils.sbBoolToStr(FCurrentSession.getSAMLCookieSet()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
					msg[0] = "";
					system.fpc_unicodestr_concat(msg, "FCurrentSession SAMLSession: ", FCurrentSession.getSAMLSession());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
				}
				
				String Cookie, ExpStr;
				
				// The session cookie is added only once per session; CookieSet records that it was
				// sent.
				if (!FCurrentSession.getCookieSet())
				{
					FCurrentSession.setCookieSet(true);
					if (FCurrentSession.getSession() != null && FCurrentSession.getSession().length() > 0)
					{
						String[] cookieRef = {""};
						system.fpc_unicodestr_concat_multi(cookieRef, new String[]{FSessionCookieName, "=", FCurrentSession.getSession(), "; Path=/"});
						Cookie = cookieRef[0];
						if (FSessionTTL > 0)
						{
							ExpStr = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
							cookieRef[0] = Cookie;
							system.fpc_unicodestr_concat_multi(cookieRef, new String[]{Cookie, "; Expires=", ExpStr});
							Cookie = cookieRef[0];
						}
						FCurrentResponse.getCookies().add(Cookie);
					}
					else
						Cookie = "";
				}
				else
					Cookie = "";
				// The SAML session cookie is added only when the stage ordinal is 3 and it has not
				// been sent yet. Its Path is "/" for access level ordinal 0, and the session's URL
				// for any other level.
				if (FCurrentSession.getStage().fpcOrdinal() == 3 && !FCurrentSession.getSAMLCookieSet())
				{
					if (FCurrentSession.getSAMLSession() != null && FCurrentSession.getSAMLSession().length() > 0)
					{
						FCurrentSession.setSAMLCookieSet(true);
						String[] cookieRef = {Cookie};
						system.fpc_unicodestr_concat_multi(cookieRef, new String[]{FSAMLSessionCookieName, "=", FCurrentSession.getSAMLSession()});
						Cookie = cookieRef[0];
						if (FAccessLevel.fpcOrdinal() != 0)
							system.fpc_unicodestr_concat_multi(cookieRef, new String[]{Cookie, "; Path=", FCurrentSession.getURL()});
						else
							system.fpc_unicodestr_concat(cookieRef, Cookie, "; Path=/");
						Cookie = cookieRef[0];
						
						if (FSessionTTL > 0)
						{
							ExpStr = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
							cookieRef[0] = Cookie;
							system.fpc_unicodestr_concat_multi(cookieRef, new String[]{Cookie, "; Expires=", ExpStr});
							Cookie = cookieRef[0];
						}
						FCurrentResponse.getCookies().add(Cookie);
					}
				}
			}
			
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] msg = {""};
				system.fpc_unicodestr_concat(msg, "FSupplyResource: ", SBUtils.sbBoolToStr(FSupplyResource));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
			}
			
			try
			{
				if (FSupplyResource)
				{
					// First delivery after login: answer 301 to the RelayState or the request URL
					// and mark the session redirected, so that the follow-up request streams the
					// content.
					if (FRedirectToSuppliedResource && !FCurrentSession.getRedirected())
					{
						LocalURL = FRelayState != null && FRelayState.length() > 0 ? FRelayState : FCurrentRequest.getURL();
						
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							String[] msg = {""};
							system.fpc_unicodestr_concat(msg, "URL: ", LocalURL);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
						}
						
						setResponseStatus(301);
						FCurrentResponse.setLocation(SBEncoding.urlDecode(LocalURL, false));
						FCurrentSession.setRedirected(true);
						if (FDestroySession)
							destroySession();
						else
							if (FCurrentResponse.getStatusCode() != 200 && FCurrentResponse.getStatusCode() / 300 != 1 && FCurrentResponse.getStatusCode() != 404)
								destroySession();
						FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
					}
					else
					{
						if (FOnResourceOpen.method.code != null)
						{
							LocalURL = getRequestedResourceURL();
							
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								String[] msg = {""};
								system.fpc_unicodestr_concat(msg, "Supplying resource at  ", LocalURL);
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
							}
							
							FOnResourceOpen.invoke(this, LocalURL, STXObj);
							if (!TSBObject.equal(STXObj, (Object) null))
								setResponseStatus(200);
							else
								setResponseStatus(404);
							
							if (FDestroySession)
								destroySession();
							else
								if (FCurrentResponse.getStatusCode() != 200 && FCurrentResponse.getStatusCode() / 300 != 1 && FCurrentResponse.getStatusCode() != 404)
									destroySession();
							// Chunked transfer is used because the resource length is not known
							// before reading it through the events.
							FCurrentResponse.setUseChunkedTransfer(true);
							FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
							
							if (!TSBObject.equal(STXObj, (Object) null))
							{
								STXBuf = new byte[FSendBufferSize];
								try
								{
									do
									{
										// The handler gets the full buffer size each round and
										// reports how many bytes it filled. Streaming continues
										// until it reports 0, so a handler that always returns a
										// positive count never ends the loop.
										TSBInteger.assign(FSendBufferSize).fpcDeepCopy(BytesRead);
										FOnResourceRead.invoke(this, STXObj.value, STXBuf, BytesRead);
										
										if (TSBInteger.greater(BytesRead, 0))
											FServer.sendResponseData(STXBuf, 0, TSBInteger.assign(BytesRead));
									}
									while (!(TSBInteger.equal(BytesRead, 0)));
								}
								finally
								{
									FOnResourceClose.invoke(this, STXObj.value);
									byte[][] bufRef = {STXBuf};
									SBUtils.releaseArray(bufRef);
									STXBuf = bufRef[0];
								}
							}
						}
						else
						{
							setResponseStatus(404);
							FCurrentResponse.setContentLength(0L);
							if (FDestroySession)
								destroySession();
							else
								if (FCurrentResponse.getStatusCode() != 200 && FCurrentResponse.getStatusCode() / 300 != 1 && FCurrentResponse.getStatusCode() != 404)
									destroySession();
							FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
						}
					}
				}
				else
				{
					// Not a resource: send whatever processRequest buffered in FResponse, with
					// Content-Length taken from the stream size. The body is skipped when that
					// size is 0.
					FResponse.setPosition(0L);
					FCurrentResponse.setContentLength(SBStreams.streamSize(FResponse));
					
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					{
						String[] msg = {""};
						system.fpc_unicodestr_concat(msg, "FCurrentResponse StatusCode: ", SBStrUtils.intToStr(FCurrentResponse.getStatusCode()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
					}
					
					if (FDestroySession)
						destroySession();
					else
						if (FCurrentResponse.getStatusCode() != 200 && FCurrentResponse.getStatusCode() / 300 != 1 && FCurrentResponse.getStatusCode() != 404)
							destroySession();
						
					FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
					if (FCurrentResponse.getContentLength() > 0)
						FServer.sendResponseData(FResponse);
				}
			}
			finally
			{
				LocalURL = "";
				FResponse.setLength(0L);
				FServer.responseComplete();
			}
		}
		catch (Throwable ex)
		{
			throw rethrow$(ex);
		}
	}

    /**
     * Maps the current request to a binding code for an incoming response. A redirect detect
     * result of ordinal 2 gives 8, ordinal 3 gives 32, and otherwise the body is tested with the
     * POST detector, where ordinal 2 gives 16 and anything else throws "Wrong binding type". FData
     * is rewound after being read, because loadResponse reads it again.
     */
    protected final short detectResponseBindingType() {
        TSBString detectText = new TSBString();
        TSBSAMLDataType sdtNone = TSBSAMLDataType.sdtNone;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] parts = new String[1];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "";
            system.fpc_unicodestr_concat(parts, "FCurrentRequest URL: ", FCurrentRequest.getURL());
            dumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
                    "DetectResponseBindingType", parts[0]);
        }
        TSBSAMLDataType type = TElSAMLRedirectBinding.detect(FCurrentRequest.getURL(), detectText);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] parts = new String[1];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "";
            system.fpc_unicodestr_concat(parts, "DataType: ", SBStrUtils.intToStr(type.fpcOrdinal()));
            dumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
                    "DetectResponseBindingType", parts[0]);
        }
        int typeOrdinal = type.fpcOrdinal();
        int bindingCode = 2;
        int result;
        if (typeOrdinal != 2) {
            if (type.fpcOrdinal() != 3) {
                byte[] data = SBXMLSAMLCore.streamToArray(FData);
                int postOrdinal;
                try {
                    FData.setPosition(0L);
                    postOrdinal = TElSAMLPOSTBinding.detect(data, detectText).fpcOrdinal();
                } catch (Throwable err) {
                    byte[][] holder = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder, 0);
                    holder[0] = data;
                    SBUtils.releaseArray(holder);
                    byte[] holderValue = holder[0];
                    throw err;
                }
                if (postOrdinal != 2) {
                    result = 1;
                    bindingCode = 0;
                } else {
                    result = 16;
                }
                byte[][] holder = new byte[1][];
                system.fpc_initialize_array_dynarr(holder, 0);
                holder[0] = data;
                SBUtils.releaseArray(holder);
                byte[] holderValue = holder[0];
                if (bindingCode == 0) {
                    if (result == 1) {
                        throw new EElSAMLSPError("Wrong binding type");
                    }
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        TElDumper dumper = SBDumper.Dumper;
                        TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                        String internalObjectID = getInternalObjectID();
                        String[] parts = new String[1];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = "";
                        system.fpc_unicodestr_concat(parts, "Result: ", SBStrUtils.intToStr(result));
                        dumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider",
                                "TElSAMLServiceProvider", "DetectResponseBindingType", parts[0]);
                    }
                }
            } else {
                result = 32;
            }
        } else {
            result = 8;
        }
        return (short) result;
    }

    /**
     * Shorthand that builds the response with an empty sub-status.
     */
    protected final void createResponse(String statusCode) {
        createResponse(statusCode, SBStrUtils.EmptyString);
    }

    /**
     * Builds, signs and buffers the SOAP answer to the request stored in the current session. The
     * response type matches the request through createByRequest. It carries a new ID, InResponseTo
     * set to the request ID, issuer FURL + FMetadataURL and the given status pair, and is signed
     * with FSigningCertificate. For an ArtifactResponse, FArtifact is parsed and embedded. Success
     * leaves the envelope in FResponse with no-cache headers, SOAP content type and status 200. On
     * both success and failure the response, its handler and tag, and the session's request and
     * its tag are freed.
     */
    protected final void createResponse(String statusCode, String subStatusCode) {
        try {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper dumper = SBDumper.Dumper;
                TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                String internalObjectID = getInternalObjectID();
                String[] parts = new String[1];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = "";
                system.fpc_unicodestr_concat(parts, "StatusCode: ", statusCode);
                dumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider",
                        "TElSAMLServiceProvider", "CreateResponse", parts[0]);
                TElDumper dumper1 = SBDumper.Dumper;
                TSBDumperDetailLevel ddlDebug1 = TSBDumperDetailLevel.ddlDebug;
                String internalObjectID1 = getInternalObjectID();
                String[] parts1 = new String[1];
                system.fpc_initialize_array_unicodestring(parts1, 0);
                parts1[0] = "";
                system.fpc_unicodestr_concat(parts1, "SubStatusCode: ", subStatusCode);
                dumper1.writeString(ddlDebug1, internalObjectID1, "SAMLSP", "SBSAMLServiceProvider",
                        "TElSAMLServiceProvider", "CreateResponse", parts1[0]);
            }
            // any status other than success ends the session
            if (!SBStrUtils.stringEquals(statusCode, "urn:oasis:names:tc:SAML:2.0:status:Success")) {
                FDestroySession = true;
            }
            TElSAMLStatusResponseType type = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class,
                    FCurrentSession.getRequest());
            TElSAMLSignatureHandler handler = null;
            Throwable failure;
            // The labelled blocks emulate nested try/finally: breaking out of bindingBlock frees
            // the document, and breaking out of sendBlock frees the handler, response and request
            // before the failure is rethrown.
            sendBlock: {
                TElXMLDOMDocument document;
                Throwable postFailure;
                bindingBlock: {
                    TElSAMLBinding binding;
                    try {
                        type.setVersion("2.0");
                        type.setID(SBXMLSAMLCore.generateID());
                        type.setInResponseTo(FCurrentSession.getRequest().getID());
                        type.setIssueInstant(SBXMLSAMLCore.currentDateTime());
                        type.setIssuer(new TElSAMLIssuerElement());
                        TElSAMLNameIDElement issuer = type.getIssuer();
                        String[] parts = new String[1];
                        system.fpc_initialize_array_unicodestring(parts, 0);
                        parts[0] = "";
                        system.fpc_unicodestr_concat(parts, FURL, FMetadataURL);
                        issuer.setValue(parts[0]);
                        type.setStatus(new TElSAMLStatusElement());
                        type.getStatus().setStatusCode(new TElSAMLStatusCodeElement());
                        type.getStatus().getStatusCode().setValue(statusCode);
                        type.getStatus().getStatusCode().setSubValue(subStatusCode);
                        handler = new TElSAMLSignatureHandler();
                        type.setSigned(true);
                        type.setHandler(handler);
                        ((TElSAMLSignatureHandler) type.getHandler()).setCertificate(FSigningCertificate);
                        FpcBaseProcVarType procVar;
                        FpcBaseProcVarType procVarAlias = procVar = FOnResponsePrepared;
                        TSBSAMLResponsePreparedEvent responseEvent = (TSBSAMLResponsePreparedEvent) procVar;
                        if (procVarAlias.method.code != null) {
                            TSBSAMLResponsePreparedEvent responseEventAlias;
                            TSBSAMLResponsePreparedEvent invokeEvent = responseEventAlias = FOnResponsePrepared;
                            TSBSAMLResponsePreparedEvent castEvent = responseEventAlias;
                            invokeEvent.invoke(this, type);
                        }
                        document = new TElXMLDOMDocument();
                        try {
                            if (!(type instanceof TElSAMLArtifactResponseElement)) {
                                boolean isLogout = type instanceof TElSAMLLogoutResponseElement;
                            } else {
                                // FArtifact is parsed into the same document, so the embedded
                                // element belongs to the tree that is serialized below.
                                TElXMLDOMElement artifactElement = SBXMLUtils.parseElementFromXMLString(FArtifact, document);
                                ((TElSAMLArtifactResponseElement) type).setOptional(artifactElement);
                            }
                            document.appendChild(type.saveToXML(document));
                            binding = new TElSAMLSOAPBinding();
                        } catch (Throwable err) {
                            postFailure = err;
                            break bindingBlock;
                        }
                    } catch (Throwable err) {
                        failure = err;
                        break sendBlock;
                    }
                    String responseXml;
                    byte[] responseBytes;
                    try {
                        binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                        FpcBaseProcVarType procVar;
                        FpcBaseProcVarType procVarAlias = procVar = FOnBeforeBindingUse;
                        TSBSAMLBeforeBindingUseEvent bindingEvent = (TSBSAMLBeforeBindingUseEvent) procVar;
                        if (procVarAlias.method.code != null) {
                            TSBSAMLBeforeBindingUseEvent bindingEventAlias;
                            TSBSAMLBeforeBindingUseEvent invokeEvent = bindingEventAlias = FOnBeforeBindingUse;
                            TSBSAMLBeforeBindingUseEvent castEvent = bindingEventAlias;
                            invokeEvent.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingResponse);
                        }
                        responseXml = binding.saveResponse(document);
                        responseBytes = SBStrUtils.strToUTF8(responseXml);
                        FResponse.write(responseBytes, 0, responseBytes != null ? responseBytes.length : 0);
                        FCurrentResponse.getCustomHeaders()
                                .add("Cache-Control: no-cache, no-store, must-revalidate, private");
                        FCurrentResponse.getCustomHeaders().add("Pragma: no-cache");
                        FCurrentResponse.setContentType("application/soap+xml; charset=utf-8");
                        // Status 200 goes through setResponseStatus, so OnResponseStatusCode also
                        // sees the SOAP answer.
                        setResponseStatus(200);
                    } catch (Throwable err) {
                        try {
                            Object[] wrapper = {binding};
                            SBUtils.freeAndNil(wrapper);
                            TElSAMLBinding releasedBinding = (TElSAMLBinding) wrapper[0];
                            throw err;
                        } catch (Throwable err3) {
                            postFailure = err3;
                            break bindingBlock;
                        }
                    }
                    try {
                        Object[] wrapper = {binding};
                        SBUtils.freeAndNil(wrapper);
                        TElSAMLBinding releasedBinding = (TElSAMLBinding) wrapper[0];
                        String[] xmlParts = new String[1];
                        system.fpc_initialize_array_unicodestring(xmlParts, 0);
                        xmlParts[0] = responseXml;
                        SBUtils.releaseString(xmlParts);
                        String xmlCopy = xmlParts[0];
                        byte[][] holder = new byte[1][];
                        system.fpc_initialize_array_dynarr(holder, 0);
                        holder[0] = responseBytes;
                        SBUtils.releaseArray(holder);
                        byte[] holderValue = holder[0];
                    } catch (Throwable err) {
                        postFailure = err;
                        break bindingBlock;
                    }
                    try {
                        Object[] wrapper = {document};
                        SBUtils.freeAndNil(wrapper);
                        TElXMLDOMDocument releasedDocument = (TElXMLDOMDocument) wrapper[0];
                    } catch (Throwable err) {
                        failure = err;
                        break sendBlock;
                    }
                    if (type.getHandler() != null) {
                        Object[] wrapper = {handler};
                        SBUtils.freeAndNil(wrapper);
                        TElSAMLSignatureHandler releasedHandler = (TElSAMLSignatureHandler) wrapper[0];
                    }
                    if (type.getTag() != null) {
                        Object[] wrapper = {type.getTag()};
                        SBUtils.freeAndNil(wrapper);
                        TObject tagObject = (TObject) wrapper[0];
                    }
                    Object[] wrapper = {type};
                    SBUtils.freeAndNil(wrapper);
                    TElSAMLStatusResponseType releasedType = (TElSAMLStatusResponseType) wrapper[0];
                    // The request stored in the session is freed here together with its tag (the
                    // DOM from loadRequest), so the session keeps only a stale reference after
                    // this call.
                    TElSAMLElement request = FCurrentSession.getRequest();
                    if (request.getTag() != null) {
                        Object[] tagWrapper = {request.getTag()};
                        SBUtils.freeAndNil(tagWrapper);
                        TObject requestTag = (TObject) tagWrapper[0];
                    }
                    Object[] requestWrapper = {request};
                    SBUtils.freeAndNil(requestWrapper);
                    TElSAMLRequestAbstractType releasedRequest = (TElSAMLRequestAbstractType) requestWrapper[0];
                    return;
                }
                try {
                    Object[] wrapper = {document};
                    SBUtils.freeAndNil(wrapper);
                    TElXMLDOMDocument releasedDocument = (TElXMLDOMDocument) wrapper[0];
                    throw postFailure;
                } catch (Throwable err) {
                    failure = err;
                }
            }
            if (type.getHandler() != null) {
                Object[] wrapper = {handler};
                SBUtils.freeAndNil(wrapper);
                TElSAMLSignatureHandler releasedHandler = (TElSAMLSignatureHandler) wrapper[0];
            }
            if (type.getTag() != null) {
                Object[] wrapper = {type.getTag()};
                SBUtils.freeAndNil(wrapper);
                TObject tagObject = (TObject) wrapper[0];
            }
            Object[] wrapper = {type};
            SBUtils.freeAndNil(wrapper);
            TElSAMLStatusResponseType releasedType = (TElSAMLStatusResponseType) wrapper[0];
            TElSAMLElement request = FCurrentSession.getRequest();
            if (request.getTag() != null) {
                Object[] tagWrapper = {request.getTag()};
                SBUtils.freeAndNil(tagWrapper);
                TObject requestTag = (TObject) tagWrapper[0];
            }
            Object[] requestWrapper = {request};
            SBUtils.freeAndNil(requestWrapper);
            TElSAMLRequestAbstractType releasedRequest = (TElSAMLRequestAbstractType) requestWrapper[0];
            throw failure;
        } catch (Throwable unexpected) {
            throw rethrow$(unexpected);
        }
    }

/**
 * Loads an incoming SAML request from the received data, checks its version,
 * issue instant and destination, and raises the request-received event.
 * Returns null when the request is missing or rejected; StatusCode[0] gets 400
 * when no request could be read.
 */
protected final TElSAMLRequestAbstractType loadRequest(String[] Destinations, int[] StatusCode) {
    try {
        TSBBoolean Accept = new TSBBoolean();
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Destinations:");
                for (int i = 0, stop = (Destinations != null ? Destinations.length : 0) - 1; i <= stop; i++) {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Destinations[i]);
                }
            }
        }
        // Reset first, so every path that does not set 400 leaves 0.
        StatusCode[0] = 0;
        // only requests sent over the SOAP binding are handled here
        if (detectRequestBindingType() == 2) {
            TElSAMLBinding Binding = new TElSAMLSOAPBinding();
            String Res;
            try {
                Binding.setOnXMLReceived(FOnBindingXMLReceived);
                if (FOnBeforeBindingUse.method.code != null) {
                    FOnBeforeBindingUse.invoke(this, Binding, TSBSAMLBindingMode.sbmIncomingRequest);
                }
                // The whole buffered body is handed to the SOAP binding, which returns the inner
                // SAML XML parsed into xdoc below.
                String s = SBXMLSAMLCore.streamToStr(FData);
                Res = Binding.loadRequest(s);
                String[] s$local = {s};
                SBUtils.releaseString(s$local);
            } finally {
                Object[] Binding$local = {Binding};
                SBUtils.freeAndNil(Binding$local);
                Binding = (TElSAMLBinding) Binding$local[0];
            }
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    String[] Line = {""};
                    system.fpc_unicodestr_concat(Line, "Res: ", Res);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
                }
            }
            TElXMLDOMDocument xdoc = new TElXMLDOMDocument();
            try {
                TElMemoryStream ms = new TElMemoryStream();
                try {
                    byte[] b = SBUtils.bytesOfString(Res);
                    ms.write(b, 0, b != null ? b.length : 0);
                    ms.setPosition(0L);
                    byte[][] b$local = {b};
                    SBUtils.releaseArray(b$local);
                    xdoc.loadFromStream(ms);
                } finally {
                    Object[] ms$local = {ms};
                    SBUtils.freeAndNil(ms$local);
                    ms = (TElMemoryStream) ms$local[0];
                }
                // getInstance picks the request class from the document; null means an unknown
                // request type and is reported as 400.
                TElSAMLRequestAbstractType sr = TElSAMLRequestAbstractType.getInstance(xdoc);
                if (sr == null) {
                    StatusCode[0] = 400;
                    {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            String[] Line = {""};
                            system.fpc_unicodestr_concat(Line, "StatusCode: ", SBStrUtils.intToStr(StatusCode[0]));
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
                        }
                    }
                    return sr;
                }
                // The document becomes the request's tag, and the request is stored in the session
                // before any check, because createResponse reads the request from the session and
                // frees both when it answers a rejection.
                sr.setTag(xdoc);
                FCurrentSession.setRequest(sr);
                boolean FreeResult;
                try {
                    // The incoming request is verified against the IdP signing certificate with
                    // reference validation turned on while it loads.
                    sr.setHandler(new TElSAMLSignatureHandler());
                    ((TElSAMLSignatureHandler) sr.getHandler()).setCertificate(FIDPSigningCertificate);
                    ((TElSAMLSignatureHandler) sr.getHandler()).setValidateReferences(true);
                    sr.loadFromXML(xdoc.getDocumentElement());
                    {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            String[] Line = {""};
                            system.fpc_unicodestr_concat(Line, "Result Version: ", sr.getVersion());
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
                            String[] Line2 = {""};
                            system.fpc_unicodestr_concat(Line2, "Result IssueInstant: ", SBDateUtils.dateTimeToString(sr.getIssueInstant()));
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line2[0]);
                            String[] Line3 = {""};
                            system.fpc_unicodestr_concat(Line3, "Result Destination: ", sr.getDestination());
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line3[0]);
                        }
                    }
                    if (!SBStrUtils.stringEquals(sr.getVersion(), "2.0")) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch");
                        FreeResult = true;
                    } else {
                        long ut1 = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
                        long ut2 = SBDateUtils.dateTimeToUnixTime(sr.getIssueInstant());
                        // Both timestamps are Unix times in milliseconds, the unit of the limit.
                        long ut = ut1 - ut2;
                        if (ut < 0) {
                            ut = -ut;
                        }
                        // The issue instant may lie on either side of the current time; the
                        // absolute difference in milliseconds is compared, so with the default
                        // limit of 30000 a request stamped 20 seconds in the future passes and one
                        // 31 seconds in the past is denied.
                        if (ut > FMaxIssueInstantTimeDiff) {
                            createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                            FreeResult = true;
                        } else {
                            // an empty destination is always accepted
                            String Destination = sr.getDestination();
                            boolean allowed = (Destination == null ? 0 : Destination.length()) == 0;
                            if (!allowed) {
                                for (int i = 0, stop = (Destinations != null ? Destinations.length : 0) - 1; i <= stop; i++) {
                                    if (SBStrUtils.stringEquals(sr.getDestination(), Destinations[i])) {
                                        allowed = true;
                                        break;
                                    }
                                }
                            }
                            if (!allowed) {
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                                FreeResult = true;
                            } else {
                                // Accept starts as true; only a handler that sets it to false
                                // makes the request denied.
                                TSBBoolean.assign(true).fpcDeepCopy(Accept);
                                if (FOnRequestReceived.method.code != null) {
                                    FOnRequestReceived.invoke(this, sr, Accept);
                                }
                                if (!TSBBoolean.not(Accept)) {
                                    FreeResult = false;
                                } else {
                                    createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                                    FreeResult = true;
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    {
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            String[] Line = {""};
                            system.fpc_unicodestr_concat(Line, "FreeResult: ", SBUtils.sbBoolToStr(true));
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
                        }
                    }
                    Object[] sr$local = {sr};
                    SBUtils.freeAndNil(sr$local);
                    throw e;
                }
                {
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        String[] Line = {""};
                        system.fpc_unicodestr_concat(Line, "FreeResult: ", SBUtils.sbBoolToStr(FreeResult));
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
                    }
                }
                // Every rejection path sets FreeResult; createResponse has already released the
                // rejected request object, so only the reference is dropped here and the caller
                // receives null, while the response built by createResponse stays available for
                // sending back.
                if (FreeResult) {
                    sr = null;
                }
                return sr;
            } catch (Throwable e) {
                // The document is freed only when an exception escapes; on normal return it stays
                // alive as the request's tag.
                Object[] xdoc$local = {xdoc};
                SBUtils.freeAndNil(xdoc$local);
                throw e;
            }
        }
        // Reached when detectRequestBindingType returns a code other than 2, that is redirect (8)
        // or POST (16).
        StatusCode[0] = 400;
        {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Line = {""};
                system.fpc_unicodestr_concat(Line, "StatusCode: ", SBStrUtils.intToStr(StatusCode[0]));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", Line[0]);
            }
        }
        return null;
    } catch (Throwable undeclared$) {
        throw rethrow$(undeclared$);
    }
}

/**
 * Reads a SAML status response from the current request using the binding found by
 * detectResponseBindingType, then checks it against the expected request ID and destination. It
 * returns null and sets httpStatus1[0] when the response is unreadable, the artifact source ID
 * differs (500), or the version, time, InResponseTo or Destination check fails (400). A readable
 * response with a non-success status is still returned, with httpStatus1[0] set to the responder
 * status.
 */
protected final TElSAMLStatusResponseType loadResponse(String requestID, String destinationURL, int[] httpStatus1)
{
    try
    {
        TSBInteger responderStatus = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] message = new String[] {""};
            system.fpc_unicodestr_concat(message, "RequestID: ", requestID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message[0]);
            String[] message1 = new String[] {""};
            system.fpc_unicodestr_concat(message1, "Destination: ", destinationURL);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message1[0]);
        }

        httpStatus1[0] = 0;
        // resolve the artifact if certain bindings were used
        String res = "";
        short b = detectResponseBindingType();
        switch (b)
        {
        // Artifact binding: the artifact is read from the URL together with the RelayState, its
        // source ID is checked against the IdP's, and the actual response is fetched through
        // resolveArtifact.
        case 32:
            {
                TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
                byte[] art;
                try
                {
                    binding.setOnXMLReceived(FOnBindingXMLReceived);
                    if (FOnBeforeBindingUse.method.code != null)
                    {
                        FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);
                    }
                    art = binding.loadArtifact(FCurrentRequest.getURL());
                    FRelayState = binding.getRelayState();
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] {binding});
                }
                {
                    TElSAMLArtifact artifact = new TElSAMLArtifact();
                    try
                    {
                        artifact.loadFromBuffer(art);
                        // Ensures an automatic IdP source ID exists before the comparison, so an
                        // empty ID is never compared while FAutoIDPSourceID is on.
                        calculateIDPSourceID();
                        if (!SBBufferUtils.compareMem(artifact.getSourceID(), getIDPSourceID()))
                        {
                            // the source ID doesn't match us
                            httpStatus1[0] = 500;
                            return null;
                        }
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {artifact});
                    }
                }
                String art_res = SBUtils.stringOfBytes(art);
                res = resolveArtifact(art_res);
                SBUtils.releaseString(new String[] {art_res});
                SBUtils.releaseArray(new byte[][] {art});
            }
            break;
        case 8:
            {
                TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
                try
                {
                    binding.setOnXMLReceived(FOnBindingXMLReceived);
                    if (FOnBeforeBindingUse.method.code != null)
                    {
                        FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);
                    }
                    res = binding.loadResponse(FCurrentRequest.getURL());
                    FRelayState = binding.getRelayState();
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] {binding});
                }
            }
            break;
        case 16:
            {
                TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();
                try
                {
                    binding.setOnXMLReceived(FOnBindingXMLReceived);
                    // Server mode tells the POST binding to parse a form posted to us from the
                    // body text taken from FData.
                    binding.setMode(TSBSAMLPOSTBindingMode.spmServer);
                    if (FOnBeforeBindingUse.method.code != null)
                    {
                        FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);
                    }

                    String buf_res;

                    // convert the binary stream data into a textual representation
                    {
                        buf_res = SBXMLSAMLCore.streamToStr(FData);
                    }

                    res = binding.loadResponse(buf_res);
                    SBUtils.releaseString(new String[] {buf_res});

                    FRelayState = binding.getRelayState();
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] {binding});
                }
            }
            break;
        default:
            {
                httpStatus1[0] = 400;
                return null;
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] message = new String[] {""};
            system.fpc_unicodestr_concat(message, "Res: ", res);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message[0]);
        }

        TElXMLDOMDocument xml = new TElXMLDOMDocument();
        try
        {
            TElMemoryStream ms = new TElMemoryStream();
            try
            {
                byte[] res_buf;
                {
                    res_buf = SBUtils.bytesOfString(res);
                }
                ms.write(res_buf, 0, (res_buf) != null ? (res_buf).length : 0);
                ms.setPosition(0L);
                SBUtils.releaseArray(new byte[][] {res_buf});
                xml.loadFromStream(ms);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {ms});
            }

            TElSAMLStatusResponseType statusResponse = TElSAMLResponseElement.getInstance(xml);
            if (statusResponse == null)
            {
                httpStatus1[0] = 400;
                return null;
            }

            boolean freeResult;
            try
            {
                // the document stays alive as the response's tag
                statusResponse.setTag(xml);

                TElSAMLSignatureHandler signatureHandler = new TElSAMLSignatureHandler();
                statusResponse.setHandler(signatureHandler);
                ((TElSAMLSignatureHandler)statusResponse.getHandler()).setCertificate(FIDPSigningCertificate);
                ((TElSAMLSignatureHandler)statusResponse.getHandler()).setValidateReferences(true);

                statusResponse.loadFromXML(xml.getDocumentElement());

                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    String[] message = new String[] {""};
                    system.fpc_unicodestr_concat(message, "Result Version: ", statusResponse.getVersion());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message[0]);
                    String[] message1 = new String[] {""};
                    system.fpc_unicodestr_concat(message1, "Result IssueInstant: ", SBDateUtils.dateTimeToString(statusResponse.getIssueInstant()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message1[0]);
                    String[] message2 = new String[] {""};
                    system.fpc_unicodestr_concat(message2, "Result InResponseTo: ", statusResponse.getInResponseTo());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message2[0]);
                    String[] message3 = new String[] {""};
                    system.fpc_unicodestr_concat(message3, "Result Status: ", statusResponse.getStatus().getStatusCode().getValue());
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message3[0]);
                }

                boolean versionMatches = SBStrUtils.stringEquals(statusResponse.getVersion(), "2.0");
                if (!versionMatches)
                {
                    httpStatus1[0] = 400;
                    freeResult = true;
                }
                else
                {
                    long now = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
                    // The absolute difference is compared, so an issue instant in the future
                    // counts the same as one in the past. With the default limit of 30,000, a
                    // difference of 31,000 fails.
                    long responseDiff = SBDateUtils.dateTimeToUnixTime(statusResponse.getIssueInstant()) - now;
                    if (responseDiff < 0)
                    {
                        responseDiff = -responseDiff;
                    }

                    if (FMaxIssueInstantTimeDiff < responseDiff)
                    {
                        httpStatus1[0] = 400;
                        freeResult = true;
                    }
                    else if (((statusResponse.getInResponseTo()) == null ? 0 : (statusResponse.getInResponseTo()).length()) > 0
                            && !SBStrUtils.stringEquals(statusResponse.getInResponseTo(), requestID))
                    {
                        httpStatus1[0] = 400;
                        freeResult = true;
                    }
                    else if (((statusResponse.getDestination()) == null ? 0 : (statusResponse.getDestination()).length()) > 0
                            && !SBStrUtils.stringEquals(statusResponse.getDestination(), destinationURL))
                    {
                        httpStatus1[0] = 400;
                        freeResult = true;
                    }
                    else
                    {
                        // Both the standard Success URN and the short "samlp:Success" form count
                        // as success.
                        if (!SBStrUtils.stringEquals(statusResponse.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success") && !SBStrUtils.stringEquals(statusResponse.getStatus().getStatusCode().getValue(), "samlp:Success"))
                        {
                            if (FOnResponderError.method.code != null)
                            {
                                // Defaults for the handler: status 400 and an empty error
                                // redirect, which it may fill to make sendResponse answer with a
                                // 301 to that location.
                                TSBInteger.assign(400).fpcDeepCopy(responderStatus);
                                TSBString location = new TSBString();
                                TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(location);
                                location.fpcDeepCopy(FErrorRedirectLocation);
                                FOnResponderError.invoke(this, statusResponse.getStatus(), responderStatus, FErrorRedirectLocation);
                            }

                            httpStatus1[0] = TSBInteger.assign(responderStatus);
                        }
                        // A non-success status does not free the response; the caller gets it
                        // together with the status in httpStatus1[0].
                        freeResult = false;
                    }
                }
            }
            catch (Throwable e)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    String[] message = new String[] {""};
                    system.fpc_unicodestr_concat(message, "FreeResult: ", SBUtils.sbBoolToStr(true));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message[0]);
                }
                SBUtils.freeAndNil(new Object[] {statusResponse});
                throw e;
            }

            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            {
                String[] message = new String[] {""};
                system.fpc_unicodestr_concat(message, "FreeResult: ", SBUtils.sbBoolToStr(freeResult));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", message[0]);
            }

            if (freeResult)
            {
                SBUtils.freeAndNil(new Object[] {statusResponse});
                return null;
            }

            return statusResponse;
        }
        catch (Throwable e)
        {
            SBUtils.freeAndNil(new Object[] {xml});
            throw e;
        }
    }
    catch (Throwable undeclared)
    {
        throw rethrow$(undeclared);
    }
}

	/**
	 * Marks the requested resource for delivery by sendResponse. With access level ordinal 1, the
	 * resource URL (from RelayState or request) must equal the Path cookie value. Otherwise the
	 * answer is 403 and nothing is supplied.
	 */
	protected final void supplyResource()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SupplyResource", "Supply Resource");
		if (FAccessLevel.fpcOrdinal() == 1)
		{
			final String requestedResourceURL;
			requestedResourceURL = getRequestedResourceURL();
			try			
			{
				if (!SBStrUtils.stringEquals(requestedResourceURL, FRequestedPath))
				{
					setResponseStatus(403);
					return;
				}
			}
				
			finally			
			{
				SBUtils.releaseString(new String[] {requestedResourceURL});
			}
		}
		FSupplyResource = true;
	}

	/**
	 * Answers a metadata request with application/xml and 200. When the server is active, caching
	 * is on and a session manager exists, the bytes come from the manager's cache, which is filled
	 * under its lock the first time. saveMetadata being cancelled gives 404 without filling the
	 * cache. Because getActive reflects FHTTPSServer, processGenericRequest calls take the
	 * uncached branch unless that server is open as well.
	 */
	protected final void supplyMetadata()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SupplyMetadata", "Supply Metadata");
		if ((getActive()) && (FCacheMetadata) && (FSessionMgr != null))
		{
			byte[] result = new byte[0];
			FSessionMgr.lock();
			try				
			{
				result = FSessionMgr.getCachedMetadata();
			}
			finally			
			{
				FSessionMgr.unlock();
			}
			if (((result != null) ? result.length : 0) == 0)
			{
				TElMemoryStream resultStream = new TElMemoryStream();
				try				
				{
					if (!saveMetadata(resultStream))
					{
						setResponseStatus(404);
						return;
					}
					resultStream.setPosition(0);
					// The array is sized from the stream, so the read below fills it completely.
					result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[(int)SBStreams.streamSize(resultStream)], false, true);
					resultStream.read(result, 0, (result != null) ? result.length : 0);
				}
				finally				
				{
					SBUtils.freeAndNil(new Object[] {resultStream});
				}
				FSessionMgr.lock();
				try					
				{
					FSessionMgr.setCachedMetadata(result);
				}
				finally				
				{
					FSessionMgr.unlock();
				}
			}
			FResponse.write(result, 0, (result != null) ? result.length : 0);
		}
		else
		{
			if (!saveMetadata(FResponse))
			{
				setResponseStatus(404);
				return;
			}
		}
		FCurrentResponse.setContentType("application/xml");
		setResponseStatus(200);
	}

	/**
	 * Detects the binding of an incoming request by testing redirect, then POST, then SOAP
	 * detectors, each for ordinal 1. When none matches it throws "Wrong binding type". FData is
	 * rewound after the array copy, so loadRequest can read the body again.
	 */
	protected final short detectRequestBindingType()
	{
		TSBString result = new TSBString();
		int code;
		String data;
		byte[] arr = new byte[0];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", "FCurrentRequest URL: " + FCurrentRequest.getURL());
		// binding codes: 8 redirect, 16 POST, 2 SOAP, 1 none detected
		if (TElSAMLRedirectBinding.detect(FCurrentRequest.getURL(), result).fpcOrdinal() == 1)
			code = 8;
		else
		{
			arr = SBXMLSAMLCore.streamToArray(FData);
			try			
			{
				FData.setPosition(0);
				if (TElSAMLPOSTBinding.detect(arr, result).fpcOrdinal() == 1)
					code = 16;
				else
				{
					data = SBUtils.stringOfBytes(arr);
					if (TElSAMLSOAPBinding.detect(data, result).fpcOrdinal() == 1)
						code = 2;
					else
						code = 1;
					SBUtils.releaseString(new String[] {data});
				}
			}
			finally			
			{
				SBUtils.releaseArray(new byte[][] {arr});
			}
		}
		if (code == 1)
			throw new EElSAMLSPError("Wrong binding type");
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", "Result: " + SBStrUtils.intToStr(code));
		return (short)code;
	}

	/**
	 * Handles a response arriving at the assertion consumer service. It loads and checks the
	 * response against the session's AuthnRequest ID and FURL + FACS. For exactly one assertion it
	 * decrypts if needed, applies the replay cache, and copies the NameID and session indexes into
	 * the session. It then lets OnResponseReceived accept or veto. Acceptance moves the stage on
	 * and supplies the resource, and other outcomes set an HTTP error status.
	 */
	protected final void processResponse()
	{
		TElSAMLResponseElement responseElm;
		TElSAMLAssertionElement assertionToSign;
		TElSAMLAuthnStatementElement authnStm;
		TSBBoolean received = new TSBBoolean();
		TElSAMLEncryptionHandler hdl;
		TElSAMLEncryptedAssertionElement encElm;
		String assertionsUrl;
		TElSAMLStatusResponseType statusResp;
		TElSAMLNameIDElement nameID;
		int index, code;
		boolean accepted = false;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", "FCurrentRequest URL: " + FCurrentRequest.getURL());
		index = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), '?');
		// Only the path part is compared, because redirect and artifact responses carry their data
		// in the query string.
		String localReqPath = (index < 1) ? FCurrentRequest.getURL() : SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, index - 1);
		if (!SBStrUtils.stringEquals(FACS, localReqPath))
		{
			setResponseStatus(400);
			return;
		}
		changeSessionStage(TSBSAMLSPStage.spsResponseReceived);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", "FCurrentSession AuthnRequestID: " + FCurrentSession.getAuthnRequestID());
		String expectedId = FCurrentSession.getAuthnRequestID();
		assertionsUrl = FURL + FACS;
		int[] statusCode = {0};
		// The returned object owns its DOM through its tag, and the finally block below frees
		// both.
		statusResp = loadResponse(expectedId, assertionsUrl, statusCode);
		code = statusCode[0];
		if ((statusResp != null) && (statusResp instanceof TElSAMLResponseElement))
		{
			responseElm = (TElSAMLResponseElement)statusResp;
			try			
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", "Response AssertionCount: " + SBStrUtils.intToStr(responseElm.getAssertionCount()));
				if (responseElm.getAssertionCount() == 0)
				{
					setResponseStatus(400);
					return;
				}
				assertionToSign = null;
				// With more than one assertion, none of them is decrypted, checked for replay or
				// copied into the session; the response goes straight to OnResponseReceived.
				if (responseElm.getAssertionCount() == 1)
				{
					if (!(responseElm.getAssertion(0) instanceof TElSAMLEncryptedAssertionElement))
					{
						assertionToSign = (TElSAMLAssertionElement)responseElm.getAssertion(0);
					}
					else
					{
						encElm = (TElSAMLEncryptedAssertionElement)responseElm.getAssertion(0);
						assertionToSign = encElm;
						hdl = new TElSAMLEncryptionHandler();
						try						
						{
							hdl.setCertificate(FEncryptionCertificate);
							assertionToSign.setHandler(hdl);
							// Decryption replaces the encrypted content in place; getDecrypted
							// being false makes the whole response fail with EElSAMLSPError.
							encElm.decrypt();
							if (!encElm.getDecrypted())
								throw new EElSAMLSPError("Decryption error %d");
						}
						finally						
						{
							SBUtils.freeAndNil(new Object[] {hdl});
							// The handler is detached after being freed, so the assertion does not
							// keep a reference to it.
							assertionToSign.setHandler(null);
						}
					}
					if (FAssertionsOneTimeUseCache != null)
					{
						if (FAssertionsOneTimeUseCache.find(assertionToSign))
						{
							setResponseStatus(400);
							return;
						}
						FAssertionsOneTimeUseCache.add(assertionToSign);
					}
					if (assertionToSign.getSubject() != null)
					{
						// Only a plain NameID is copied into the session, as a new element; an
						// encrypted ID leaves the session's NameID as it was.
						if (!(assertionToSign.getSubject().getID() instanceof TElSAMLNameIDElement))
						{
							if (assertionToSign.getSubject().getID() instanceof TElSAMLEncryptedIDElement)
							{
								// encrypted IDs are left as they are
							}
						}
						else
						{
							nameID = new TElSAMLNameIDElement();
							nameID.assign(assertionToSign.getSubject().getID());
							FCurrentSession.setNameID(nameID);
						}
					}
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", "FCurrentSession NameID: " + FCurrentSession.getNameID().getTextValue());
					for (index = 0; index < assertionToSign.getStatementCount(); index++)
					{
						if (assertionToSign.getStatement(index) instanceof TElSAMLAuthnStatementElement)
						{
							authnStm = (TElSAMLAuthnStatementElement)assertionToSign.getStatement(index);
							FCurrentSession.getSessionIndexes().add(authnStm.getSessionIndex());
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", "Added SessionIndex: " + authnStm.getSessionIndex());
						}
					}
				}
				TSBBoolean.assign(true).fpcDeepCopy(received);
				if (FOnResponseReceived.method.code != null)
					FOnResponseReceived.invoke(this, responseElm, received);
				if (TSBBoolean.not(received))
					setResponseStatus(400);
				else
					accepted = true;
			}
			finally			
			{
				if (responseElm.getTag() != null)
					SBUtils.freeAndNil(new Object[] {responseElm.getTag()});
				SBUtils.freeAndNil(new Object[] {responseElm});
			}
			if (accepted)
			{
				changeSessionStage(TSBSAMLSPStage.spsResourceSupplied);
				supplyResource();
			}
		}
		else
		{
			// A code of 0 or less means loadResponse gave no HTTP status to report, so a generic
			// 400 is used.
			if (code <= 0)
			{
				setResponseStatus(400);
				return;
			}
			setResponseStatus(code);
		}
	}

	/**
	 * Builds an AuthnRequest for the IdP SSO endpoint that matches FSPToIDPBinding and sends it
	 * through that binding. The generated ID is stored in the session so that processResponse can
	 * check InResponseTo. The RelayState is FURL + the requested path. Without a matching endpoint
	 * the answer is 500. With a binding code other than 16, 8 or 32, nothing is written and the
	 * stage still becomes AuthnRequestSent.
	 */
	protected final void sendAuthnRequest() throws Exception
	{
		TSBInteger artifactSize = new TSBInteger();
		byte[] body = new byte[0];

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
				"TElSAMLServiceProvider", "SendAuthnRequest", "FSPToIDPBinding: " + SBStrUtils.intToStr(FSPToIDPBinding));
		}

		String res = "";
		
		TElSAMLAuthnRequestElement req;
		TElSAMLEndpoint ep = getIDPSSO(FSPToIDPBinding);

		TElSAMLSignatureHandler signHandler = null;
		if (ep != null)
		{
			req = new TElSAMLAuthnRequestElement();
			try
			{
				FCurrentSession.setAuthnRequestID(SBXMLSAMLCore.generateID());
				
				req.setID(FCurrentSession.getAuthnRequestID());
				req.setIssueInstant(SBXMLSAMLCore.currentDateTime());
				req.setDestination(ep.getLocation());
				req.setAssertionConsumerServiceURL(FURL + FACS);
				req.setProtocolBinding(TElSAMLBinding.bindingToStr(FPreferredIDPToSPBinding));

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
						"TElSAMLServiceProvider", "SendAuthnRequest", "AuthnRequest ID: " + req.getID());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
						"TElSAMLServiceProvider", "SendAuthnRequest", "AuthnRequest Destination: " + req.getDestination());
				}

				req.setIssuer(new TElSAMLIssuerElement());					
				
				if (FIssuer == null || FIssuer.length() <= 0)
				{
					
					req.getIssuer().setValue(FURL + FMetadataURL);
				}
				else									
				{						
					req.getIssuer().setValue(FIssuer);
				}
				

				req.setNameIDPolicy(new TElSAMLNameIDPolicyElement());	
				req.getNameIDPolicy().setAllowCreate(FIDPAllowCreateIdentifier);
				req.getNameIDPolicy().setUseAllowCreate(true);
				// The format is chosen after AllowCreate is set, so OnChooseNameIDPolicy sees, and
				// may override, all three values.
				chooseNameIDFormat(req.getNameIDPolicy());
				if (FRequireAuthnContextClass != null && FRequireAuthnContextClass.length() > 0)
				{
					req.setRequestedAuthnContext(new TElSAMLRequestedAuthnContextElement());
					req.getRequestedAuthnContext().setRefType((short)1);
					req.getRequestedAuthnContext().setComparison((short)1);
					req.getRequestedAuthnContext().getList().add(FRequireAuthnContextClass);
				}
				// The handler is kept in signHandler, so the finally block at the end can free it
				// after the request is serialized.
				if (FSignAuthnRequests)
				{
					signHandler = new TElSAMLSignatureHandler();
					signHandler.setCertificate(FSigningCertificate);
					signHandler.setCertStorage(FCertStorage);
					req.setHandler(signHandler);
					req.setSigned(true);
				}

				if (FOnRequestPrepared.method.code != null)
				{
					FOnRequestPrepared.invoke(this, req);
				}

				TElXMLDOMDocument xml = new TElXMLDOMDocument();
				try
				{
					xml.appendChild(req.saveToXML(xml));

					switch (FSPToIDPBinding)
					{
						// The POST form HTML is the page body; the browser submits it to the IdP.
						case 16: // POST binding
						{
							TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();

							try
							{
								binding.setOnXMLPrepared(FOnBindingXMLPrepared);

								binding.setURL(ep.getLocation());
								binding.setMode(TSBSAMLPOSTBindingMode.spmServer);
								binding.setRelayState(FURL + FCurrentRequest.getURL());

								if (FOnBeforeBindingUse.method.code != null)
								{
									FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
								}
								res = binding.saveRequest(xml);

								if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								{
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
										"TElSAMLServiceProvider", "SendAuthnRequest", "Res: " + res);
								}

								// the POST form is returned as the page body
								body = SBStrUtils.strToUTF8(res);
								FResponse.write(body, 0, (body != null) ? body.length : 0);
								FCurrentResponse.setContentType("text/html");
								setResponseStatus(200);
							}
							finally
							{
								{
									Object[] temp = new Object[] { binding };
									SBUtils.freeAndNil(temp);
									binding = (TElSAMLPOSTBinding)temp[0];
									temp = null;
								}
							}

							break;
						}
						// The redirect binding returns the full IdP URL with the encoded request,
						// sent as a 302 Location.
						case 8: // Redirect binding
						{
							TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();

							try
							{
								binding.setOnXMLPrepared(FOnBindingXMLPrepared);

								binding.setURL(ep.getLocation());
								binding.setRelayState(FURL + FCurrentRequest.getURL());

								if (FOnBeforeBindingUse.method.code != null)
								{
									FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
								}

								res = binding.saveRequest(xml);

								if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								{
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
										"TElSAMLServiceProvider", "SendAuthnRequest", "Res: " + res);
								}

								setResponseStatus(302);
								FCurrentResponse.setLocation(res);
							}
							finally
							{
								{
									Object[] temp = new Object[] { binding };
									SBUtils.freeAndNil(temp);
									binding = (TElSAMLRedirectBinding)temp[0];
									temp = null;
								}
							}

							break;
						}
						// Artifact flow: an artifact for this SP is put into the redirect URL, and
						// the serialized AuthnRequest is stored under the artifact's message
						// handle so the IdP can fetch it through the artifact resolution service.
						case 32: // Artifact binding
						{
							TElSAMLArtifact samlArtifact = null;
							if (FArtifactStorage == null)
							{
								throw new EElSAMLSPError("ArtifactStorage property is not assigned");
							}
							try
							{
								samlArtifact = new TElSAMLArtifact();
								samlArtifact.initialize(FURL + FMetadataURL);
								samlArtifact.setEndPointIndex((short)1);

								if (FSourceID != null && (FSourceID.length > 0))
								{
									samlArtifact.setSourceID(FSourceID);
								}
								TSBInteger.assign(0).fpcDeepCopy(artifactSize);
								// first call only reports the required buffer size
								byte[] artifact = SBUtils.emptyArray();
								samlArtifact.saveToBuffer(artifact, artifactSize);

								artifact = (byte[])system.fpc_setlength_dynarr_generic(artifact, new byte[TSBInteger.assign(artifactSize)], false, true);
								samlArtifact.saveToBuffer(artifact, artifactSize);

								if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								{
									SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
										"TElSAMLServiceProvider", "SendAuthnRequest", "Artifact:");
									SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
										"TElSAMLServiceProvider", "SendAuthnRequest", artifact, 0, (artifact != null) ? artifact.length : 0);
								}

								TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
								try
								{
									binding.setOnXMLPrepared(FOnBindingXMLPrepared);

									binding.setURL(ep.getLocation());
									binding.setRelayState(FURL + FCurrentRequest.getURL());

									if (FOnBeforeBindingUse.method.code != null)
									{
										FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
									}

									res = binding.saveArtifact(artifact);

									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
									{
										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
											"TElSAMLServiceProvider", "SendAuthnRequest", "Res: " + res);
									}

									{
										byte[][] temp = new byte[][] { artifact };
										SBUtils.releaseArray(temp);
										artifact = temp[0];
										temp = null;
									}

									String s = SBXMLSAMLCommon.xmlDocToStr(xml);

									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
									{
										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
											"TElSAMLServiceProvider", "SendAuthnRequest", "BodyS: " + s);

										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
											"TElSAMLServiceProvider", "SendAuthnRequest", "Artifact.MessageHandle:");
										SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
											"TElSAMLServiceProvider", "SendAuthnRequest", samlArtifact.getMessageHandle(), 0, (samlArtifact.getMessageHandle() != null) ? samlArtifact.getMessageHandle().length : 0);
									}
									
									// Stored before the redirect is issued, so the IdP's later
									// ArtifactResolve can find the request XML by handle.
									FArtifactStorage.add(samlArtifact.getMessageHandle(), s);

									{
										String[] temp = new String[] { s };
										SBUtils.releaseString(temp);
										s = temp[0];
										temp = null;
									}

									setResponseStatus(302);
									FCurrentResponse.setLocation(res);
								}
								finally
								{
									{
										Object[] temp = new Object[] { binding };
										SBUtils.freeAndNil(temp);
										binding = (TElSAMLRedirectBinding)temp[0];
										temp = null;
									}
								}
							}
							finally
							{
								{
									Object[] temp = new Object[] { samlArtifact };
									SBUtils.freeAndNil(temp);
									samlArtifact = (TElSAMLArtifact)temp[0];
									temp = null;
								}
							}

							break;
						}
					}

					{
						String[] temp = new String[] { res };
						SBUtils.releaseString(temp);
						res = temp[0];
						temp = null;
					}
					{
						byte[][] temp = new byte[][] { body };
						SBUtils.releaseArray(temp);
						body = temp[0];
						temp = null;
					}
				}
				finally
				{
					{
						Object[] temp = new Object[] { xml };
						SBUtils.freeAndNil(temp);
						xml = (TElXMLDOMDocument)temp[0];
						temp = null;
					}
				}
			}
			finally
			{
				if (req.getHandler() != null)
				{						
					{
						Object[] temp = new Object[] { signHandler };
						SBUtils.freeAndNil(temp);
						signHandler = (TElSAMLSignatureHandler)temp[0];
						temp = null;
					}
				}
				{
					Object[] temp = new Object[] { req };
					SBUtils.freeAndNil(temp);
					req = (TElSAMLAuthnRequestElement)temp[0];						
					temp = null;
				}
			}

			// Reached only after the chosen binding has produced its output without throwing.
			changeSessionStage(TSBSAMLSPStage.spsAuthnRequestSent);
		}
		else
		{
			setResponseStatus(500);
		}
	}

  /**
   * Service-provider side of SAML web SSO. Each request is handled against
   * FCurrentRequest/FCurrentResponse and the stage of FCurrentSession, and the reply is written to
   * FCurrentResponse or buffered in FResponse.
   */
  //: Processes a request received from user agent
  protected final void processRequest() throws Exception {
    // Routes one request. OnResourceRequested may change the protected and special flags, or
    // reject the request with AccessResult 3. Unprotected plain resources are supplied and the
    // metadata URL returns metadata. Everything else is handled according to the session stage
    // ordinal: 0 handles ACS, ARS and SLS traffic and starts SSO otherwise; 1 re-sends or
    // consumes; 3 supplies or starts logout; 4 consumes the logout response; any other ordinal
    // answers 400.
    try {
      TSBBoolean Handled = new TSBBoolean();
      TSBInteger outLen = new TSBInteger();
      TSBBoolean ResourceSpecial = new TSBBoolean();
      TSBBoolean Protected = new TSBBoolean();
      TSBInteger AccessResult = new TSBInteger();
      byte[] OutputBytes = new byte[0];
      String Res = "";

      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
        String[] msg = {""};
        system.fpc_unicodestr_concat(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
      }

      // Perform basic access check
      TSBBoolean.assign(isResourceSpecial(FCurrentRequest.getURL())).fpcDeepCopy(ResourceSpecial);
      TSBBoolean.assign(FProtected).fpcDeepCopy(Protected);
      TSBInteger.assign(1).fpcDeepCopy(AccessResult);
      if (FOnResourceRequested.method.code != null) {
        FOnResourceRequested.invoke(this, FCurrentRequest.getURL(), Protected, ResourceSpecial, AccessResult);
      }
      if (TSBInteger.equal(AccessResult, 3)) {
        setResponseStatus(400);
      } else {
        FProtected = TSBBoolean.assign(Protected);
        // The metadata URL is compared after this test, so an unprotected metadata path still
        // reaches supplyMetadata because isResourceSpecial marks it special.
        if (!FProtected && TSBBoolean.not(ResourceSpecial)) {
          supplyResource();
        } else if (SBStrUtils.stringEquals(FMetadataURL, FCurrentRequest.getURL())) {
          // Metadata request - return metadata XML instead
          supplyMetadata();
        } else {
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] msg = {""};
            system.fpc_unicodestr_concat(msg, "FProtected: ", SBUtils.sbBoolToStr(FProtected));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
            String[] msg2 = {""};
            system.fpc_unicodestr_concat(msg2, "FCurrentSession Stage: ", SBStrUtils.intToStr(FCurrentSession.getStage().fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg2[0]);
          }

          // dispatch on the ordinal of the current session stage
          int Stage = FCurrentSession.getStage().fpcOrdinal();
          // set to 0 once the incoming message has been accepted
          int Outcome = 2;
          if (Stage == 0) {
            if (SBStrUtils.stringEquals(FACS, FCurrentRequest.getURL())) {
              processResponse();
            } else if (SBStrUtils.stringEquals(FARS, FCurrentRequest.getURL())) {
              // Artifact resolve request
              if (FArtifactStorage == null) {
                throw new EElSAMLSPError("ArtifactStorage property is not assigned");
              }
              String[] reqs = {""};
              system.fpc_unicodestr_concat(reqs, FURL, FARS);
              int[] errStat = {0};
              // The destination in the incoming request must be empty or equal FURL + FARS;
              // loadRequest answers denials itself through createResponse.
              TElSAMLElement Req = loadRequest(reqs, errStat);
              if (Req != null) {
                try {
                  if (!(Req instanceof TElSAMLArtifactResolveElement)) {
                    setResponseStatus(400);
                  } else {
                    changeSessionStage(TSBSAMLSPStage.spsArtifactResolveRecv);
                    TElSAMLArtifactResolveElement ArtifactResEl = (TElSAMLArtifactResolveElement) Req;
                    TElSAMLArtifact Artifact = new TElSAMLArtifact();
                    try {
                      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        String[] msg = {""};
                        system.fpc_unicodestr_concat(msg, "ArtifactResolve Artifact: ", ArtifactResEl.getArtifact());
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
                      }
                      byte[] ArtifactBytes = SBUtils.bytesOfString(ArtifactResEl.getArtifact());
                      Artifact.loadFromBuffer(ArtifactBytes);
                      SBUtils.releaseArray(new byte[][] {ArtifactBytes});
                      // The artifact must carry our own source ID; otherwise the IdP is told
                      // Requester/UnknownPrincipal and FArtifact is not looked up.
                      if (!SBBufferUtils.compareContent(Artifact.getSourceID(), getSourceID())) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal");
                      } else {
                        FArtifact = FArtifactStorage.get(Artifact.getMessageHandle());
                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                          String[] msg = {""};
                          system.fpc_unicodestr_concat(msg, "FArtifact: ", FArtifact);
                          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
                        }
                        Outcome = 0;
                      }
                    } finally {
                      Object[] os = {Artifact};
                      SBUtils.freeAndNil(os);
                    }
                    if (Outcome == 0) {
                      // The Success response embeds FArtifact, the XML stored for this handle when
                      // the artifact was issued.
                      createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                      changeSessionStage(TSBSAMLSPStage.spsArtifactResponseSent);
                    }
                  }
                } finally {
                  // Only the signature handler is freed here; the request object itself was
                  // released by createResponse.
                  TElSAMLSignatureHandler sigHandler = (TElSAMLSignatureHandler) Req.getHandler();
                  if (sigHandler != null) {
                    Object[] os = {sigHandler};
                    SBUtils.freeAndNil(os);
                  }
                }
              } else if (errStat[0] <= 0) {
                setResponseStatus(400);
              } else {
                setResponseStatus(errStat[0]);
              }
            } else if (SBStrUtils.stringEquals(FSLS, FCurrentRequest.getURL())) {
              // Logout request from IDP
              String[] reqs = {""};
              system.fpc_unicodestr_concat(reqs, FURL, FSLS);
              int[] errStat = {0};
              TElSAMLElement Req = loadRequest(reqs, errStat);
              if (Req != null) {
                try {
                  if (!(Req instanceof TElSAMLLogoutRequestElement)) {
                    setResponseStatus(400);
                  } else {
                    changeSessionStage(TSBSAMLSPStage.spsLogoutRequestRecv);
                    TElSAMLLogoutRequestElement LogoutRequestEl = (TElSAMLLogoutRequestElement) Req;
                    int last = LogoutRequestEl.getSessionIndexes().getCount() - 1;
                    int count = 0;
                    for (int i = 0; i <= last; i++) {
                      // Each SessionIndex in the request is used as the key into the session
                      // manager, and every session found is removed and freed. With three indexes
                      // and two found, the answer is PartialLogout. With none listed, 0 equals 0
                      // and the answer is Success.
                      TElSAMLSession Session = FSessionMgr.remove(LogoutRequestEl.getSessionIndexes().getString(i));
                      if (Session != null) {
                        Object[] os = {Session};
                        SBUtils.freeAndNil(os);
                        count++;
                      }
                    }
                    if (LogoutRequestEl.getSessionIndexes().getCount() != count) {
                      if (LogoutRequestEl.getSessionIndexes().getCount() > count) {
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:PartialLogout");
                      }
                    } else {
                      createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                    }
                    changeSessionStage(TSBSAMLSPStage.spsLogoutResponseSent);
                  }
                } finally {
                  TElSAMLSignatureHandler sigHandler = (TElSAMLSignatureHandler) Req.getHandler();
                  if (sigHandler != null) {
                    Object[] os = {sigHandler};
                    SBUtils.freeAndNil(os);
                  }
                }
              } else if (errStat[0] <= 0) {
                setResponseStatus(400);
              } else {
                setResponseStatus(errStat[0]);
              }
            } else {
              // unrecognized request, initiate sso procedure
              sendAuthnRequest();
            }
          } else if (FProtected && Stage == 1) {
            sendAuthnRequest();
          } else if (Stage == 1) {
            processResponse();
          } else if (Stage == 3) {
            // The exact FLogoutPage string is compared here, unlike matchesLogoutPage, so an
            // absolute logout page needs a request URL that equals it in full.
            if (!SBStrUtils.stringEquals(FLogoutPage, FCurrentRequest.getURL())) {
              supplyResource();
            } else {
              TElSAMLEndpoint IDP = getIDPSLO(FSPToIDPBinding);
              if (IDP != null) {
                TElSAMLLogoutRequestElement LogoutRequestEl = new TElSAMLLogoutRequestElement();
                TElSAMLSignatureHandler sigHandler = null;
                try {
                  // The logout request ID is kept in the session, because the stage-4 branch
                  // passes it to loadResponse to check InResponseTo.
                  FCurrentSession.setLogoutRequestID(SBXMLSAMLCore.generateID());
                  LogoutRequestEl.setVersion("2.0");
                  LogoutRequestEl.setID(FCurrentSession.getLogoutRequestID());
                  LogoutRequestEl.setIssueInstant(SBXMLSAMLCore.currentDateTime());
                  LogoutRequestEl.setDestination(IDP.getLocation());
                  LogoutRequestEl.setIssuer(new TElSAMLIssuerElement());
                  if ((FIssuer == null ? 0 : FIssuer.length()) <= 0) {
                    String[] issuerValue = {""};
                    system.fpc_unicodestr_concat(issuerValue, FURL, FMetadataURL);
                    LogoutRequestEl.getIssuer().setValue(issuerValue[0]);
                  } else {
                    LogoutRequestEl.getIssuer().setValue(FIssuer);
                  }
                  // Only a plain NameID is copied into the logout request; an encrypted identifier
                  // in the session is not carried over.
                  if (FCurrentSession.getNameID() instanceof TElSAMLNameIDElement) {
                    TElSAMLNameIDElement nameID = new TElSAMLNameIDElement();
                    nameID.assign(FCurrentSession.getNameID());
                    LogoutRequestEl.setNameID(nameID);
                  } else if (FCurrentSession.getNameID() instanceof TElSAMLEncryptedIDElement) {
                    // an encrypted identifier is not copied into the request
                  }
                  int last = FCurrentSession.getSessionIndexes().getCount() - 1;
                  for (int i = 0; i <= last; i++) {
                    LogoutRequestEl.getSessionIndexes().add(FCurrentSession.getSessionIndexes().getString(i));
                  }
                  if (FSignLogoutRequests) {
                    sigHandler = new TElSAMLSignatureHandler();
                    sigHandler.setCertificate(FSigningCertificate);
                    sigHandler.setCertStorage(FCertStorage);
                    LogoutRequestEl.setHandler(sigHandler);
                    LogoutRequestEl.setSigned(true);
                  }
                  if (FOnRequestPrepared.method.code != null) {
                    FOnRequestPrepared.invoke(this, LogoutRequestEl);
                  }
                  TElXMLDOMDocument Doc = new TElXMLDOMDocument();
                  try {
                    Doc.appendChild(LogoutRequestEl.saveToXML(Doc));
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                      String[] msg = {""};
                      system.fpc_unicodestr_concat(msg, "FSPToIDPBinding: ", SBStrUtils.intToStr(FSPToIDPBinding));
                      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
                    }
                    switch (FSPToIDPBinding) {
                      case 32: { // artifact binding
                        if (FArtifactStorage == null) {
                          throw new EElSAMLSPError("ArtifactStorage property is not assigned");
                        }
                        TElSAMLArtifact Artifact = new TElSAMLArtifact();
                        try {
                          String[] sourceURL = {""};
                          system.fpc_unicodestr_concat(sourceURL, FURL, FMetadataURL);
                          Artifact.initialize(sourceURL[0]);
                          Artifact.setEndPointIndex((short) 1);
                          // first call only reports the required buffer size
                          TSBInteger.assign(0).fpcDeepCopy(outLen);
                          byte[] ArtifactBytes = SBUtils.emptyArray();
                          Artifact.saveToBuffer(ArtifactBytes, outLen);
                          ArtifactBytes = (byte[]) system.fpc_setlength_dynarr_generic(ArtifactBytes, new byte[TSBInteger.assign(outLen)], false, true);
                          Artifact.saveToBuffer(ArtifactBytes, outLen);
                          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", "Artifact Value:");
                            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", ArtifactBytes, 0, ArtifactBytes != null ? ArtifactBytes.length : 0);
                          }
                          TElSAMLRedirectBinding Binding = new TElSAMLRedirectBinding();
                          try {
                            Binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                            Binding.setURL(IDP.getLocation());
                            String[] relayState = {""};
                            system.fpc_unicodestr_concat(relayState, FURL, FCurrentRequest.getURL());
                            Binding.setRelayState(relayState[0]);
                            if (FOnBeforeBindingUse.method.code != null) {
                              FOnBeforeBindingUse.invoke(this, Binding, TSBSAMLBindingMode.sbmOutgoingRequest);
                            }
                            Res = Binding.saveArtifact(ArtifactBytes);
                            SBUtils.releaseArray(new byte[][] {ArtifactBytes});
                            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                              String[] msg = {""};
                              system.fpc_unicodestr_concat(msg, "Res: ", Res);
                              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
                            }
                            // The serialized logout request is stored under the artifact's handle
                            // so the IdP can resolve it through the artifact resolution service.
                            FArtifactStorage.add(Artifact.getMessageHandle(), SBXMLSAMLCommon.xmlDocToStr(Doc));
                            setResponseStatus(302);
                            FCurrentResponse.setLocation(Res);
                          } finally {
                            Object[] os = {Binding};
                            SBUtils.freeAndNil(os);
                          }
                        } finally {
                          Object[] os = {Artifact};
                          SBUtils.freeAndNil(os);
                        }
                        break;
                      }
                      case 16: { // post binding
                        TElSAMLPOSTBinding Binding = new TElSAMLPOSTBinding();
                        try {
                          Binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                          Binding.setURL(IDP.getLocation());
                          Binding.setMode(TSBSAMLPOSTBindingMode.spmServer);
                          if (FOnBeforeBindingUse.method.code != null) {
                            FOnBeforeBindingUse.invoke(this, Binding, TSBSAMLBindingMode.sbmOutgoingRequest);
                          }
                          Res = Binding.saveRequest(Doc);
                          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            String[] msg = {""};
                            system.fpc_unicodestr_concat(msg, "Res: ", Res);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
                          }
                          // The POST form becomes the page body, marked as text/html.
                          OutputBytes = SBStrUtils.strToUTF8(Res);
                          FResponse.write(OutputBytes, 0, OutputBytes != null ? OutputBytes.length : 0);
                          FCurrentResponse.setContentType("text/html");
                        } finally {
                          Object[] os = {Binding};
                          SBUtils.freeAndNil(os);
                        }
                        break;
                      }
                      case 8: { // redirect binding
                        TElSAMLRedirectBinding Binding = new TElSAMLRedirectBinding();
                        try {
                          Binding.setOnXMLPrepared(FOnBindingXMLPrepared);
                          Binding.setURL(IDP.getLocation());
                          if (FOnBeforeBindingUse.method.code != null) {
                            FOnBeforeBindingUse.invoke(this, Binding, TSBSAMLBindingMode.sbmOutgoingRequest);
                          }
                          Res = Binding.saveRequest(Doc);
                          setResponseStatus(302);
                          FCurrentResponse.setLocation(Res);
                        } finally {
                          Object[] os = {Binding};
                          SBUtils.freeAndNil(os);
                        }
                        break;
                      }
                      default:
                        break;
                    }
                    SBUtils.releaseString(new String[] {Res});
                    SBUtils.releaseArray(new byte[][] {OutputBytes});
                  } finally {
                    Object[] os = {Doc};
                    SBUtils.freeAndNil(os);
                  }
                } finally {
                  if (LogoutRequestEl.getHandler() != null) {
                    Object[] os = {sigHandler};
                    SBUtils.freeAndNil(os);
                  }
                  Object[] os = {LogoutRequestEl};
                  SBUtils.freeAndNil(os);
                }
                // Marks the session as waiting for the IdP's logout response, which the stage-4
                // branch consumes.
                changeSessionStage(TSBSAMLSPStage.spsLogoutRequestSent);
              } else {
                setResponseStatus(500);
              }
            }
          } else if (Stage == 4) {
            // finalize session deletion
            String URL = FCurrentRequest.getURL();
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
              String[] msg = {""};
              system.fpc_unicodestr_concat(msg, "URL: ", URL);
              SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
            }
            // strip the query part before comparing with the SLS path
            int QueryPos = SBStrUtils.stringIndexOf(URL, '?');
            // The query part is dropped, because redirect responses carry SAMLResponse and
            // RelayState in it.
            String Path = QueryPos >= 1 ? SBStrUtils.stringSubstring(URL, 1, QueryPos - 1) : URL;
            if (!SBStrUtils.stringEquals(FSLS, Path)) {
              setResponseStatus(400);
            } else {
              changeSessionStage(TSBSAMLSPStage.spsLogoutResponseReceived);
              String LogoutRequestID = FCurrentSession.getLogoutRequestID();
              String[] reqs = {""};
              system.fpc_unicodestr_concat(reqs, FURL, FSLS);
              int[] errStat = {0};
              // The response must answer the stored logout request ID and carry a destination that
              // is empty or FURL + FSLS.
              TElSAMLStatusResponseType Resp = loadResponse(LogoutRequestID, reqs[0], errStat);
              if (Resp instanceof TElSAMLLogoutResponseElement) {
                TElSAMLLogoutResponseElement LogoutResponse = (TElSAMLLogoutResponseElement) Resp;
                try {
                  TSBBoolean.assign(true).fpcDeepCopy(Handled);
                  if (FOnResponseReceived.method.code != null) {
                    FOnResponseReceived.invoke(this, LogoutResponse, Handled);
                  }
                  if (!TSBBoolean.not(Handled)) {
                    Outcome = 0;
                  } else {
                    setResponseStatus(400);
                  }
                } finally {
                  Object[] os = {LogoutResponse};
                  SBUtils.freeAndNil(os);
                }
                if (Outcome == 0) {
                  if ((FRedirectOnLogoutPage == null ? 0 : FRedirectOnLogoutPage.length()) != 0) {
                    FCurrentResponse.setLocation(FRedirectOnLogoutPage);
                    setResponseStatus(302);
                  } else {
                    setResponseStatus(200);
                  }
                  if (FOnLogout.method.code != null) {
                    FOnLogout.invoke(this, FCurrentSession, FCurrentResponse);
                  }
                  if (FOnSessionDestroy.method.code != null) {
                    FOnSessionDestroy.invoke(this, FCurrentSession);
                  }
                  // The session is freed only when the manager still held it; FCurrentSession
                  // becomes null, and a session that was already gone gives 500.
                  if (FSessionMgr.remove(FCurrentSession.getSession()) != null) {
                    Object[] os = {FCurrentSession};
                    SBUtils.freeAndNil(os);
                    FCurrentSession = (TElSAMLSPSession) os[0];
                  } else {
                    setResponseStatus(500);
                  }
                }
              } else if (errStat[0] <= 0) {
                setResponseStatus(400);
              } else {
                setResponseStatus(errStat[0]);
              }
            }
          } else {
            setResponseStatus(400);
          }
        }
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Prepares per-request state once headers arrive. It checks the license and the session manager,
   * resets request, response, buffers and flags, and finds the session by the SAML cookie and then
   * by the plain session cookie. An expired session is dropped and a missing one is created.
   * Requests without a body are processed and answered at once, and the others wait for
   * doRequestBodyReceived.
   */
  protected final void processHeaders(TElHTTPSServer Sender, TElHTTPServerRequestParams Params, TSBBoolean Accept)
      throws Exception {
    int I;
    SBUtils.checkLicenseKey();
    // Package number 25 must be enabled whenever a license key is set; otherwise EElLicenseError
    // stops the request.
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(25))
    {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo URL: " + Params.getURL());
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo CustomMethod: " + Params.getCustomMethod());
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo AuthMethod: " + Params.getAuthMethod());
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo Method: " + SBStrUtils.intToStr(Params.getMethod().fpcOrdinal()));
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(Params.getRequireAuth()));
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(Params.getRequireOAuth2()));
    }
    if (FSessionMgr == null)
    {
      throw new EElSAMLSPError("SessionManager property is not assigned");
    }

    FCurrentRequest = Params;
    FCurrentResponse = new TElHTTPServerResponseParams();
    // The stored URL is replaced by the result of urlExtractPath before any comparison, so every
    // path check works on that value.
    FCurrentRequest.setURL(SBSAMLServiceProvider.urlExtractPath(FCurrentRequest.getURL()));
    FCurrentResponse.setContentLength(0);
    FCurrentResponse.setUseChunkedTransfer(false);
    FData.setLength(0);
    FResponse.setLength(0);
    TSBBoolean.assign(true).fpcDeepCopy(Accept);
    // 500 is the status sent by any path that never sets one explicitly.
    FCurrentResponse.setStatusCode(500);
    FProtected = isResourceProtected(FCurrentRequest.getURL());
    FSupplyResource = false;
    FRelayState = SBStrUtils.EmptyString;
    // The error redirect is cleared for each request; only loadResponse's responder-error handler
    // fills it again.
    TSBString errorRedirect = new TSBString();
    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(errorRedirect);
    errorRedirect.fpcDeepCopy(FErrorRedirectLocation);

    // retrieve session-related cookies
    String sessionName;
    String sAMLSessionCookie;
    String[] sessionNameOut = new String[1];
    system.fpc_initialize_array_unicodestring(sessionNameOut, 0);
    String[] sAMLSessionCookieOut = new String[1];
    system.fpc_initialize_array_unicodestring(sAMLSessionCookieOut, 0);
    String[] requestedPathOut = new String[1];
    system.fpc_initialize_array_unicodestring(requestedPathOut, 0);
    processCookies(sessionNameOut, sAMLSessionCookieOut, requestedPathOut);
    sessionName = sessionNameOut[0];
    sAMLSessionCookie = sAMLSessionCookieOut[0];
    FRequestedPath = requestedPathOut[0];

    // find the session
    FCurrentSession = null;
    FDestroySession = false;
    I = -1;

    // if a cookie is present, search by SAML session
    if (sAMLSessionCookie != null && sAMLSessionCookie.length() > 0)
    {
      // A session found through the SAML cookie takes precedence; the plain session cookie is
      // looked up only when that search returned -1.
      I = findBySAMLSession(sAMLSessionCookie);
      if (I >= 0)
      {
        FCurrentSession = (TElSAMLSPSession) FSessionMgr.getSession(I);
      }
    }

    // next, look for the session by name
    if (I < 0 && sessionName != null && sessionName.length() > 0)
    {
      FCurrentSession = (TElSAMLSPSession) FSessionMgr.find(sessionName);
    }

    // check if session is no longer valid
    if (FCurrentSession != null && SBDateUtils.dateTimeCompare(SBDateUtils.utcNow(), FCurrentSession.getExpires()) > 0)
    {
      // destroySession appends expiring cookies and sets FCurrentSession to null when the manager
      // held the session, so the block below then creates a fresh one.
      destroySession();
    }

    // if session is not there, create one
    if (FCurrentSession == null)
    {
      // New sessions start with the TTL and the URL of the request that created them; that URL
      // becomes the SAML cookie Path for non-zero access levels.
      TElSAMLSPSession session = new TElSAMLSPSession();
      session.generate(FSessionTTL);
      session.setURL(FCurrentRequest.getURL());
      FSessionMgr.add(session);
      FCurrentSession = session;
      changeSessionStage(TSBSAMLSPStage.spsStart);
      if (FOnSessionCreate.method.code != null)
      {
        FOnSessionCreate.invoke(this, session);
      }
    }

    // if there's no request body, process the request immediately
    if (FCurrentRequest.getContentLength() <= 0)
    {
      // Without a body, the whole exchange completes inside the headers event; otherwise the body
      // arrives through doData and is processed in doRequestBodyReceived.
      processRequest();
      sendResponse(Sender);
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "Accepted: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Accept)));
    }
  }

  /**   
   	* Called when the server has received the request headers 
   	*/
  protected final void doRequestHeadersReceived(TObject Sender, TElHTTPServerRequestParams Params, TSBBoolean Accept)
      throws Exception
  {
    // Server callback bound by name in the constructor and in processGenericRequest; it passes the
    // sending server on so sendResponse writes to it.
    processHeaders((TElHTTPSServer) (Sender), Params, Accept);
  }

  /**   
   	* Called when a chunk of the request body has been received. 
   	*/
  protected final void doData(TObject Sender, byte[] Buffer)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoData", "Buffer:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoData", Buffer, 0, Buffer != null ? Buffer.length : 0);
    }
    // Appends each body chunk to FData, which processHeaders emptied for this request, so bodies
    // of different requests do not mix.
    FData.write(Buffer, 0, Buffer != null ? Buffer.length : 0);
  }

  /**   
   	* Called when all the request data has been received; processes the request 
   	*/
  protected final void doRequestBodyReceived(TObject Sender, TElHTTPServerRequestParams Params)
      throws Exception
  {
    // Rewinds the buffered body before the binding detectors and parsers read it.
    FData.setPosition(0);
    processRequest();
    sendResponse((TElHTTPSServer) (Sender));
  }
  /**
   * Called from the static initializer; it has no body.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

//region Property Getters & Setters

  public TSBSAMLAccessLevel getAccessLevel()
  {
    TSBSAMLAccessLevel salDomain = TSBSAMLAccessLevel.salDomain;
    return FAccessLevel;
  }

  public int getMaxIssueInstantTimeDiff()
  {
    return FMaxIssueInstantTimeDiff;
  }

  public short getAssertionConsumerServiceBindings()
  {
    return FACSBindings;
  }

  public short getArtifactResolutionServiceBindings()
  {
    return FARSBindings;
  }

  public boolean getIDPAllowCreateIdentifier()
  {
    return FIDPAllowCreateIdentifier;
  }

  public boolean getCacheMetadata()
  {
    return FCacheMetadata;
  }

  public TElCustomCertStorage getCertStorage()
  {
    return FCertStorage;
  }

  public TElCustomArtifactStorage getArtifactStorage()
  {
    return FArtifactStorage;
  }

  public TElSAMLMetadata getMetadata()
  {
    return FMetadata;
  }

  public String getIssuer()
  {
    return FIssuer;
  }

  public TElX509Certificate getMetaSigningCertificate()
  {
    return FMetaSigningCertificate;
  }

  public TElX509Certificate getEncryptionCertificate()
  {
    return FEncryptionCertificate;
  }

  public TElX509Certificate getIDPMetaSigningCertificate()
  {
    return FIDPMetaSigningCertificate;
  }

  public TElX509Certificate getIDPEncryptionCertificate()
  {
    return FIDPEncryptionCertificate;
  }

  public TElX509Certificate getIDPSigningCertificate()
  {
    return FIDPSigningCertificate;
  }

  public TElSAMLCustomOneTimeUseCache getAssertionsOneTimeUseCache()
  {
    return FAssertionsOneTimeUseCache;
  }

  public String getIDPEntityID()
  {
    return FIDPEntityID;
  }

  public byte[] getIDPSourceID()
  {
    return FIDPSourceID;
  }

  public boolean getAutoIDPSourceID()
  {
    return FAutoIDPSourceID;
  }

  public String getMetadataURL()
  {
    return FMetadataURL;
  }

  public String getLogoutPage()
  {
    return FLogoutPage;
  }

  public TElHTTPSServer getControl()
  {
    return FHTTPSServer;
  }

  /**
   * Event getters return a fresh copy filled by fpcDeepCopy, so changing the returned object does
   * not alter the stored handler; use the setter to change it.
   */
  public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse()
  {
    TSBSAMLBeforeHTTPSServerUseEvent event;
    event = new TSBSAMLBeforeHTTPSServerUseEvent();
    FOnBeforeHTTPSServerUse.fpcDeepCopy(event);
    return event;
  }

  public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse()
  {
    TSBSAMLBeforeHTTPSClientUseEvent event;
    event = new TSBSAMLBeforeHTTPSClientUseEvent();
    FOnBeforeHTTPSClientUse.fpcDeepCopy(event);
    return event;
  }

  public TSBSAMLChangeSPSessionStageEvent getOnChangeSessionStage()
  {
    TSBSAMLChangeSPSessionStageEvent event;
    event = new TSBSAMLChangeSPSessionStageEvent();
    FOnChangeSessionStage.fpcDeepCopy(event);
    return event;
  }

  public TSBSAMLChooseMetadataDescriptorEvent getOnChooseMetadataIDPDescriptor()
  {
    TSBSAMLChooseMetadataDescriptorEvent event;
    event = new TSBSAMLChooseMetadataDescriptorEvent();
    FOnChooseMetadataIDPDescriptor.fpcDeepCopy(event);
    return event;
  }

  public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared()
  {
    TSBSAMLBindingXMLPreparedEvent event;
    event = new TSBSAMLBindingXMLPreparedEvent();
    FOnBindingXMLPrepared.fpcDeepCopy(event);
    return event;
  }

  public TSBSAMLBindingXMLReceivedEvent getOnBindingXMLReceived()
  {
    TSBSAMLBindingXMLReceivedEvent event;
    event = new TSBSAMLBindingXMLReceivedEvent();
    FOnBindingXMLReceived.fpcDeepCopy(event);
    return event;
  }

  public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse()
  {
    TSBSAMLBeforeBindingUseEvent event;
    event = new TSBSAMLBeforeBindingUseEvent();
    FOnBeforeBindingUse.fpcDeepCopy(event);
    return event;
  }

  public TSBCloseConnectionEvent getOnCloseConnection()
  {
    TSBCloseConnectionEvent event;
    event = new TSBCloseConnectionEvent();
    FOnCloseConnection.fpcDeepCopy(event);
    return event;
  }

  public String getAssertionConsumerService()
  {
    return FACS;
  }

  public String getArtifactResolutionService()
  {
    return FARS;
  }

  /**
   * Public wrappers over the protected index getters, returning null for indexes outside the list.
   */
  public final TElSAMLEndpoint getIDPSingleSignOnServices(int i)
  {
    return getIDPSingleSignOnService(i);
  }

  public final TElSAMLEndpoint getIDPSingleLogoutServices(int i)
  {
    return getIDPSingleLogoutService(i);
  }

  public final TElSAMLEndpoint getIDPArtifactResolutionServices(int i)
  {
    return getIDPArtifactResolutionService(i);
  }

  public final TElSAMLEndpoint getIDPAttributeQueryServices(int i)
  {
    return getIDPAttributeQueryService(i);
  }

  public String getIDPPreferredNameIDFormat()
  {
    return FIDPPreferredNameIDFormat;
  }

  public int getIDPNameIDFormatIndex()
  {
    return FIDPNameIDFormatIndex;
  }

  public TElStringList getIDPNameIDFormats()
  {
    return FIDPNameIDFormats;
  }

  public TElSAMLSPSession getCurrentSession()
  {
    return FCurrentSession;
  }

  public TSBSAMLChooseNameIDPolicyEvent getOnChooseNameIDPolicy()
  {
    TSBSAMLChooseNameIDPolicyEvent event;
    event = new TSBSAMLChooseNameIDPolicyEvent();
    FOnChooseNameIDPolicy.fpcDeepCopy(event);
    return event;
  }
//endregion

  public TSBSAMLLogoutEvent getOnLogout() {
    TSBSAMLLogoutEvent t = new TSBSAMLLogoutEvent();
    FOnLogout.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared() {
    TSBSAMLMetadataPreparedEvent t = new TSBSAMLMetadataPreparedEvent();
    FOnMetadataPrepared.fpcDeepCopy(t);
    return t;
  }

  public TSBOpenConnectionEvent getOnOpenConnection() {
    TSBOpenConnectionEvent t = new TSBOpenConnectionEvent();
    FOnOpenConnection.fpcDeepCopy(t);
    return t;
  }

  public TSBReceiveEvent getOnReceive() {
    TSBReceiveEvent t = new TSBReceiveEvent();
    FOnReceive.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLRequestPreparedEvent getOnRequestPrepared() {
    TSBSAMLRequestPreparedEvent t = new TSBSAMLRequestPreparedEvent();
    FOnRequestPrepared.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLRequestReceivedEvent getOnRequestReceived() {
    TSBSAMLRequestReceivedEvent t = new TSBSAMLRequestReceivedEvent();
    FOnRequestReceived.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLResourceCloseEvent getOnResourceClose() {
    TSBSAMLResourceCloseEvent t = new TSBSAMLResourceCloseEvent();
    FOnResourceClose.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLResourceOpenEvent getOnResourceOpen() {
    TSBSAMLResourceOpenEvent t = new TSBSAMLResourceOpenEvent();
    FOnResourceOpen.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLResourceReadEvent getOnResourceRead() {
    TSBSAMLResourceReadEvent t = new TSBSAMLResourceReadEvent();
    FOnResourceRead.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLResourceRequestedEvent getOnResourceRequested() {
    TSBSAMLResourceRequestedEvent t = new TSBSAMLResourceRequestedEvent();
    FOnResourceRequested.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLResponderErrorEvent getOnResponderError() {
    TSBSAMLResponderErrorEvent t = new TSBSAMLResponderErrorEvent();
    FOnResponderError.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLResponsePreparedEvent getOnResponsePrepared() {
    TSBSAMLResponsePreparedEvent t = new TSBSAMLResponsePreparedEvent();
    FOnResponsePrepared.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLResponseReceivedEvent getOnResponseReceived() {
    TSBSAMLResponseReceivedEvent t = new TSBSAMLResponseReceivedEvent();
    FOnResponseReceived.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode() {
    TSBSAMLResponseStatusCodeEvent t = new TSBSAMLResponseStatusCodeEvent();
    FOnResponseStatusCode.fpcDeepCopy(t);
    return t;
  }

  public TSBErrorEvent getOnSSLError() {
    TSBErrorEvent t = new TSBErrorEvent();
    FOnSSLError.fpcDeepCopy(t);
    return t;
  }

  public TSBSendEvent getOnSend() {
    TSBSendEvent t = new TSBSendEvent();
    FOnSend.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLSessionEvent getOnSessionCreate() {
    TSBSAMLSessionEvent t = new TSBSAMLSessionEvent();
    FOnSessionCreate.fpcDeepCopy(t);
    return t;
  }

  public TSBSAMLSessionEvent getOnSessionDestroy() {
    TSBSAMLSessionEvent t = new TSBSAMLSessionEvent();
    FOnSessionDestroy.fpcDeepCopy(t);
    return t;
  }

  protected boolean getOwnLists() {
    return FOwnLists;
  }

  public short getPreferredIDPToSPBinding() {
    return FPreferredIDPToSPBinding;
  }

  public TElStringList getProtectedResources() {
    return FProtectedResources;
  }

  public String getRedirectOnLogoutPage() {
    return FRedirectOnLogoutPage;
  }

  public boolean getRedirectToSuppliedResource() {
    return FRedirectToSuppliedResource;
  }

  public String getSAMLSessionCookieName() {
    return FSAMLSessionCookieName;
  }

  public short getSPToIDPBinding() {
    return FSPToIDPBinding;
  }

  public int getSendBufferSize() {
    return FSendBufferSize;
  }

  public String getServerName() {
    return FServerName;
  }

  public String getSessionCookieName() {
    return FSessionCookieName;
  }

  public TElCustomSessionManager getSessionManager() {
    return FSessionMgr;
  }

  public int getSessionTTL() {
    return FSessionTTL;
  }

  public boolean getSignArtifactResolveRequests() {
    return FSignArtifactResolveRequests;
  }

  public boolean getSignAuthnRequests() {
    return FSignAuthnRequests;
  }

  public boolean getSignLogoutRequests() {
    return FSignLogoutRequests;
  }

  public boolean getSignMetadata() {
    return FSignMetadata;
  }

  public TElX509Certificate getSigningCertificate() {
    return FSigningCertificate;
  }

  public String getSingleLogoutService() {
    return FSLS;
  }

  public short getSingleLogoutServiceBindings() {
    return FSLSBindings;
  }

  public String getURL() {
    return FURL;
  }

  public boolean getUseZeroIndexForDefaultServices() {
    return FUseZeroIndexForDefaultServices;
  }

  public boolean getWantAssertionsSigned() {
    return FWantAssertionsSigned;
  }

  public void setAccessLevel(TSBSAMLAccessLevel Value) {
    FAccessLevel = Value;
  }

  public void setArtifactResolutionService(String Value) {
    FARS = Value;
  }

  public void setArtifactStorage(TElCustomArtifactStorage Value) {
    FArtifactStorage = Value;
  }

  public void setAssertionConsumerService(String Value) {
    FACS = Value;
  }

  public void setAssertionConsumerServiceBindings(short Value) {
    FACSBindings = Value;
  }

  public void setAssertionsOneTimeUseCache(TElSAMLCustomOneTimeUseCache Value) {
    FAssertionsOneTimeUseCache = Value;
  }

  public void setAutoIDPSourceID(boolean Value) {
    FAutoIDPSourceID = Value;
  }

  public void setCacheMetadata(boolean Value) {
    FCacheMetadata = Value;
  }

  public void setCertStorage(TElCustomCertStorage Value) {
    FCertStorage = Value;
  }

  public void setIDPAllowCreateIdentifier(boolean Value) {
    FIDPAllowCreateIdentifier = Value;
  }

  /**
   * Does not reset FIDPSourceID; an already computed IdP source ID stays until it is cleared
   * through setIDPSourceID.
   */
  public void setIDPEntityID(String Value) {
    FIDPEntityID = Value;
  }

  /**
   * Not range-checked; chooseNameIDFormat falls back to transient only for a negative index or an
   * empty list.
   */
  public void setIDPNameIDFormatIndex(int Value) {
    FIDPNameIDFormatIndex = Value;
  }

  /**
   * Takes effect on the next configureFromMetadata, which searches for it in the format list; the
   * current index is not changed here.
   */
  public void setIDPPreferredNameIDFormat(String Value) {
    FIDPPreferredNameIDFormat = Value;
  }

  public void setIssuer(String Value) {
    FIssuer = Value;
  }

  public void setLogoutPage(String Value) {
    FLogoutPage = Value;
  }

  /**
   * Compared with absolute timestamp differences in loadRequest, loadResponse and resolveArtifact.
   */
  public void setMaxIssueInstantTimeDiff(int Value) {
    FMaxIssueInstantTimeDiff = Value;
  }

  public void setMetadataURL(String Value) {
    FMetadataURL = Value;
  }

  /**
   * Event setters copy the given handler into the existing field object instead of replacing the
   * field, so the field stays the same object that resolveArtifact, sendRequest and the other
   * senders hand to their bindings.
   */
  public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent h) {
    h.fpcDeepCopy(FOnBeforeBindingUse);
  }

  public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent h) {
    h.fpcDeepCopy(FOnBeforeHTTPSClientUse);
  }

  public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent h) {
    h.fpcDeepCopy(FOnBeforeHTTPSServerUse);
  }

  public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent h) {
    h.fpcDeepCopy(FOnBindingXMLPrepared);
  }

  public void setOnBindingXMLReceived(TSBSAMLBindingXMLReceivedEvent h) {
    h.fpcDeepCopy(FOnBindingXMLReceived);
  }

  public void setOnChangeSessionStage(TSBSAMLChangeSPSessionStageEvent h) {
    h.fpcDeepCopy(FOnChangeSessionStage);
  }

  public void setOnChooseMetadataIDPDescriptor(TSBSAMLChooseMetadataDescriptorEvent h) {
    h.fpcDeepCopy(FOnChooseMetadataIDPDescriptor);
  }

  public void setOnChooseNameIDPolicy(TSBSAMLChooseNameIDPolicyEvent h) {
    h.fpcDeepCopy(FOnChooseNameIDPolicy);
  }

  public void setOnCloseConnection(obnorix.Base.TSBCloseConnectionEvent h) {  h.fpcDeepCopy(FOnCloseConnection); }

  public void setOnLogout(TSBSAMLLogoutEvent h) {
    h.fpcDeepCopy(FOnLogout);
  }

  public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent h) {
    h.fpcDeepCopy(FOnMetadataPrepared);
  }

  public void setOnOpenConnection(TSBOpenConnectionEvent h) {
    h.fpcDeepCopy(FOnOpenConnection);
  }

  public void setOnReceive(TSBReceiveEvent h) {
    h.fpcDeepCopy(FOnReceive);
  }

  public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent h) {
    h.fpcDeepCopy(FOnRequestPrepared);
  }

  public void setOnRequestReceived(TSBSAMLRequestReceivedEvent h) {
    h.fpcDeepCopy(FOnRequestReceived);
  }

  public void setOnResourceClose(TSBSAMLResourceCloseEvent h) {
    h.fpcDeepCopy(FOnResourceClose);
  }

  public void setOnResourceOpen(TSBSAMLResourceOpenEvent h) {
    h.fpcDeepCopy(FOnResourceOpen);
  }

  public void setOnResourceRead(TSBSAMLResourceReadEvent h) {
    h.fpcDeepCopy(FOnResourceRead);
  }

  public void setOnResourceRequested(TSBSAMLResourceRequestedEvent h) {
    h.fpcDeepCopy(FOnResourceRequested);
  }

  public void setOnResponderError(TSBSAMLResponderErrorEvent h) {
    h.fpcDeepCopy(FOnResponderError);
  }

  public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent h) {
    h.fpcDeepCopy(FOnResponsePrepared);
  }

  public void setOnResponseReceived(TSBSAMLResponseReceivedEvent h) {
    h.fpcDeepCopy(FOnResponseReceived);
  }

  public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent h) {
    h.fpcDeepCopy(FOnResponseStatusCode);
  }

  public void setOnSSLError(TSBErrorEvent h) {
    h.fpcDeepCopy(FOnSSLError);
  }

  public void setOnSend(TSBSendEvent h) {
    h.fpcDeepCopy(FOnSend);
  }

  public void setOnSessionCreate(TSBSAMLSessionEvent h) {
    h.fpcDeepCopy(FOnSessionCreate);
  }

  public void setOnSessionDestroy(TSBSAMLSessionEvent h) {
    h.fpcDeepCopy(FOnSessionDestroy);
  }

  protected void setOwnLists(boolean Value) {
    FOwnLists = Value;
  }

  public void setPreferredIDPToSPBinding(short Value) {
    FPreferredIDPToSPBinding = Value;
  }

  public void setRedirectOnLogoutPage(String Value) {
    FRedirectOnLogoutPage = Value;
  }

  public void setRedirectToSuppliedResource(boolean Value) {
    FRedirectToSuppliedResource = Value;
  }

  public void setSAMLSessionCookieName(String Value) {
    FSAMLSessionCookieName = Value;
  }

  public void setSPToIDPBinding(short Value) {
    FSPToIDPBinding = Value;
  }

  public void setSendBufferSize(int Value) {
    FSendBufferSize = Value;
  }

  public void setServerName(String Value) {
    FServerName = Value;
  }

  public void setSessionCookieName(String Value) {
    FSessionCookieName = Value;
  }

  /**
   * Required: processHeaders throws EElSAMLSPError for every request while it is null.
   */
  public void setSessionManager(TElCustomSessionManager Value) {
    FSessionMgr = Value;
  }

  public void setSessionTTL(int Value) {
    FSessionTTL = Value;
  }

  public void setSignArtifactResolveRequests(boolean Value) {
    FSignArtifactResolveRequests = Value;
  }

  public void setSignAuthnRequests(boolean Value) {
    FSignAuthnRequests = Value;
  }

  public void setSignLogoutRequests(boolean Value) {
    FSignLogoutRequests = Value;
  }

  public void setSignMetadata(boolean Value) {
    FSignMetadata = Value;
  }

  public void setSingleLogoutService(String Value) {
    FSLS = Value;
  }

  public void setSingleLogoutServiceBindings(short Value) {
    FSLSBindings = Value;
  }

  /**
   * Changes endpoint locations, issuers and the derived source ID from now on. Metadata already
   * cached in the session manager is not refreshed here.
   */
  public void setURL(String Value) {
    FURL = Value;
  }

  public void setUseZeroIndexForDefaultServices(boolean Value) {
    FUseZeroIndexForDefaultServices = Value;
  }

  public void setWantAssertionsSigned(boolean Value) {
    FWantAssertionsSigned = Value;
  }

  // Rethrows any throwable without requiring it to be declared.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The unchecked cast to T lets any Throwable, checked ones included, leave a method without a
    // throws clause. The declared RuntimeException return is never produced, and callers write
    // "throw rethrow$(e)" only to satisfy the compiler.
    throw (T) thrown;
  }

}
