package obnorix.SAMLSP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;

public class TElSAMLServiceProvider extends TElTransportControlBase {
  /** HTTPS server */
  protected TElHTTPSServer FHTTPSServer;
  /** logout page */
  protected String FLogoutPage;
  /** metadata location */
  protected String FMetadataURL;
  /** current request */
  protected TElHTTPServerRequestParams FCurrentRequest;
  /** current response */
  protected TElHTTPServerResponseParams FCurrentResponse;
  /** current session */
  protected TElSAMLSPSession FCurrentSession;
  /** True if access to the currently requested resource is protected (i.e., requires auth) */
  protected boolean FProtected;
  /** Real resource was supplied to the client */
  protected boolean FSupplyResource;
  /** relay state */
  protected String FRelayState;
  /** path requested by client */
  protected String FRequestedPath;
  /** Destroy session flag */
  protected boolean FDestroySession;
  /** Location to redirect client when resource access fails. */
  protected TSBString FErrorRedirectLocation = new TSBString();

  /**   
   	* Transport events 
   	*/
  protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
  /**   
   	* Event handlers 
   	*/
  protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
  protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
  protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
  protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
  protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
  protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
  protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
  protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
  protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
  /** Request data buffer */
  protected TElMemoryStream FData = new TElMemoryStream();
  /** Response buffer */
  protected TElMemoryStream FResponse = new TElMemoryStream();
  protected final void processHeaders(TElHTTPSServer Sender, TElHTTPServerRequestParams Params, TSBBoolean Accept)
      throws Exception {
    int I;
    SBUtils.checkLicenseKey();
    // This is enforced on every request. When a key is set but does not include package 25,
    // headers are rejected before any state changes.
    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(25))
    {
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
    }
    // The request details are written only when a dumper is installed and its level is non-zero.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo URL: " + Params.getURL());
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo CustomMethod: " + Params.getCustomMethod());
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo AuthMethod: " + Params.getAuthMethod());
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo Method: " + SBStrUtils.intToStr(Params.getMethod().fpcOrdinal()));
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(Params.getRequireAuth()));
      SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", "RequestInfo RequireOAuth2: " + SBUtils.sbBoolToStr(Params.getRequireOAuth2()));
    }
    // This check runs before any per-request state is reset. A missing session manager fails the
    // request without touching the previous request's fields.
    if (FSessionMgr == null)
    {
      throw new EElSAMLSPError("SessionManager property is not assigned");
    }

    FCurrentRequest = Params;
    FCurrentResponse = new TElHTTPServerResponseParams();
    // The URL is reduced to its path before anything else reads it. isResourceProtected and the
    // new session's URL therefore both see the same path form.
    FCurrentRequest.setURL(SBSAMLServiceProvider.urlExtractPath(FCurrentRequest.getURL()));
    FCurrentResponse.setContentLength(0);
    FCurrentResponse.setUseChunkedTransfer(false);
    // Both buffers are shared across requests on this instance. They must be emptied here, or body
    // bytes and response bytes from the previous request would leak into this one.
    FData.setLength(0);
    FResponse.setLength(0);
    // Accept is an out holder owned by the caller. Its value is overwritten by deep copy rather
    // than replaced, so the caller sees true. Every request whose headers pass the checks above is
    // accepted.
    TSBBoolean.assign(true).fpcDeepCopy(Accept);
    // The status defaults to 500 until processRequest sets another. If processing leaves it
    // untouched, the client gets a server error rather than an implicit success.
    FCurrentResponse.setStatusCode(500);
    FProtected = isResourceProtected(FCurrentRequest.getURL());
    FSupplyResource = false;
    FRelayState = SBStrUtils.EmptyString;
    // A fresh empty value is copied into FErrorRedirectLocation. Each request starts with no error
    // redirect rather than inheriting one from the previous request.
    TSBString errorRedirect = new TSBString();
    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(errorRedirect);
    errorRedirect.fpcDeepCopy(FErrorRedirectLocation);

    // retrieve session-related cookies
    String sessionName;
    String sAMLSessionCookie;
    // processCookies returns its results through one-element arrays. Each array is initialised
    // first, so unset outputs come back as empty strings rather than null.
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
    // -1 means "not found by SAML session cookie". It lets the name lookup below run when the
    // cookie is absent or unmatched.
    I = -1;

    // if a cookie is present, search by SAML session
    if (sAMLSessionCookie != null && sAMLSessionCookie.length() > 0)
    {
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
      destroySession();
    }

    // if session is not there, create one
    if (FCurrentSession == null)
    {
      TElSAMLSPSession session = new TElSAMLSPSession();
      // The session lifetime comes from FSessionTTL at the time of the request. Changing the TTL
      // later does not affect sessions that already exist.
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
      processRequest();
      sendResponse(Sender);
    }
    // The final Accept value is logged after any immediate processing has run.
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
    // Sender is cast to TElHTTPSServer, so this handler must be attached only to that server type.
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
    // A null buffer is written as zero bytes rather than failing.
    FData.write(Buffer, 0, Buffer != null ? Buffer.length : 0);
  }

  /**   
   	* Called when all the request data has been received; processes the request 
   	*/
  protected final void doRequestBodyReceived(TObject Sender, TElHTTPServerRequestParams Params)
      throws Exception
  {
    // The body was appended by doData, so the stream position sits at the end. It is rewound to 0
    // so that processRequest reads the body from the start.
    FData.setPosition(0);
    processRequest();
    // The same Sender cast as in doRequestHeadersReceived applies here.
    sendResponse((TElHTTPSServer) (Sender));
  }

  protected TSBSAMLAccessLevel FAccessLevel;
  protected int FSessionTTL;
  protected int FMaxIssueInstantTimeDiff;
  protected short FACSBindings;
  protected short FARSBindings;
  protected boolean FIDPAllowCreateIdentifier;
  protected boolean FCacheMetadata;
  protected TElCustomCertStorage FCertStorage;
  protected TElCustomArtifactStorage FArtifactStorage;
  protected TElSAMLMetadata FMetadata;
  protected String FIssuer;
  protected TElCustomSessionManager FSessionMgr;
  protected TElX509Certificate FMetaSigningCertificate;
  protected TElX509Certificate FEncryptionCertificate;
  protected String FIDPEntityID;
  protected byte[] FIDPSourceID;
  protected boolean FAutoIDPSourceID;
  protected String FIDPPreferredNameIDFormat;

  protected TElX509Certificate FIDPMetaSigningCertificate;
  protected TElX509Certificate FIDPEncryptionCertificate;
  protected TElX509Certificate FIDPSigningCertificate;
  protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
  protected String FACS;
  protected String FARS;
  protected TElStringList FIDPNameIDFormats;
  protected int FIDPNameIDFormatIndex;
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

  /**
   * The stored array itself is returned, not a copy.
   */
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
   * A copy of the handler is returned. Changing the returned event does not change the handler
   * this instance invokes.
   */
  public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse()
  {
    TSBSAMLBeforeHTTPSServerUseEvent event;
    event = new TSBSAMLBeforeHTTPSServerUseEvent();
    FOnBeforeHTTPSServerUse.fpcDeepCopy(event);
    return event;
  }

  /**
   * This returns a copy, like the other event getters.
   */
  public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse()
  {
    TSBSAMLBeforeHTTPSClientUseEvent event;
    event = new TSBSAMLBeforeHTTPSClientUseEvent();
    FOnBeforeHTTPSClientUse.fpcDeepCopy(event);
    return event;
  }

  /**
   * This returns a copy, like the other event getters.
   */
  public TSBSAMLChangeSPSessionStageEvent getOnChangeSessionStage()
  {
    TSBSAMLChangeSPSessionStageEvent event;
    event = new TSBSAMLChangeSPSessionStageEvent();
    FOnChangeSessionStage.fpcDeepCopy(event);
    return event;
  }

  /**
   * This returns a copy, like the other event getters.
   */
  public TSBSAMLChooseMetadataDescriptorEvent getOnChooseMetadataIDPDescriptor()
  {
    TSBSAMLChooseMetadataDescriptorEvent event;
    event = new TSBSAMLChooseMetadataDescriptorEvent();
    FOnChooseMetadataIDPDescriptor.fpcDeepCopy(event);
    return event;
  }

  /**
   * This returns a copy, like the other event getters.
   */
  public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared()
  {
    TSBSAMLBindingXMLPreparedEvent event;
    event = new TSBSAMLBindingXMLPreparedEvent();
    FOnBindingXMLPrepared.fpcDeepCopy(event);
    return event;
  }

  /**
   * This returns a copy, like the other event getters.
   */
  public TSBSAMLBindingXMLReceivedEvent getOnBindingXMLReceived()
  {
    TSBSAMLBindingXMLReceivedEvent event;
    event = new TSBSAMLBindingXMLReceivedEvent();
    FOnBindingXMLReceived.fpcDeepCopy(event);
    return event;
  }

  /**
   * This returns a copy, like the other event getters.
   */
  public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse()
  {
    TSBSAMLBeforeBindingUseEvent event;
    event = new TSBSAMLBeforeBindingUseEvent();
    FOnBeforeBindingUse.fpcDeepCopy(event);
    return event;
  }

  /**
   * This returns a copy, like the other event getters.
   */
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
   * This is an indexed alias that forwards the index unchanged to getIDPSingleSignOnService.
   */
  public final TElSAMLEndpoint getIDPSingleSignOnServices(int i)
  {
    return getIDPSingleSignOnService(i);
  }

  /**
   * This is an indexed alias that forwards the index unchanged to getIDPSingleLogoutService.
   */
  public final TElSAMLEndpoint getIDPSingleLogoutServices(int i)
  {
    return getIDPSingleLogoutService(i);
  }

  /**
   * This is an indexed alias that forwards the index unchanged to getIDPArtifactResolutionService.
   */
  public final TElSAMLEndpoint getIDPArtifactResolutionServices(int i)
  {
    return getIDPArtifactResolutionService(i);
  }

  /**
   * This is an indexed alias that forwards the index unchanged to getIDPAttributeQueryService.
   */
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

  /**
   * The returned session is the one bound by the most recent processHeaders call on this instance.
   */
  public TElSAMLSPSession getCurrentSession()
  {
    return FCurrentSession;
  }

  /**
   * This returns a copy, like the other event getters.
   */
  public TSBSAMLChooseNameIDPolicyEvent getOnChooseNameIDPolicy()
  {
    TSBSAMLChooseNameIDPolicyEvent event;
    event = new TSBSAMLChooseNameIDPolicyEvent();
    FOnChooseNameIDPolicy.fpcDeepCopy(event);
    return event;
  }

//endregion
}
