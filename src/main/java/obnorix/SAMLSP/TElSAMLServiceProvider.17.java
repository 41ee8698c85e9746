package obnorix.SAMLSP;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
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
 * SAML service-provider component built on the transport base; it keeps configuration in fields
 * and event handlers in holder objects that are copied in and out.
 */
public class TElSAMLServiceProvider extends TElTransportControlBase 
{

  protected TElCustomArtifactStorage FArtifactStorage;

  protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;

  protected TElCustomCertStorage FCertStorage;

  protected String FIDPEntityID;

  protected String FIssuer;

  protected TElCustomSessionManager FSessionMgr;

  protected TElX509Certificate FSigningCertificate;

  // Event handlers.
  protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

  protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();

  protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();

  protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();

  protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();

  protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();

  protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();

  protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();

  protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();

  protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();

  protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();

  protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();

  protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();

  protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();

  protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();

  protected TSBSAMLResourceRequestedEvent FOnResourceRequested = new TSBSAMLResourceRequestedEvent();

  protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();

  protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();

  protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();

  protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();

  protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();

  protected TSBSendEvent FOnSend = new TSBSendEvent();

  protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();

  protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();

  protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();

  protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();

  protected int FSendBufferSize;

  protected String FServerName;

  protected TElStringList FProtectedResources;

  protected String FACS;

  protected String FSLS;

  protected String FARS;

  protected String FLogoutPage;

  protected String FMetadataURL;

  protected String FRedirectOnLogoutPage;

  protected boolean FAutoIDPSourceID;

  protected boolean FRedirectToSuppliedResource;

  protected String FURL;

  protected String FSessionCookieName;

  protected String FSAMLSessionCookieName;

  protected int FIDPNameIDFormatIndex;

  protected String FIDPPreferredNameIDFormat;

  protected short FSPToIDPBinding;

  protected short FPreferredIDPToSPBinding;

  protected TSBSAMLAccessLevel FAccessLevel;

  protected int FSessionTTL;

  protected int FMaxIssueInstantTimeDiff;

  protected short FSLSBindings;

  protected short FACSBindings;

  protected boolean FSignMetadata;

  protected boolean FSignAuthnRequests;

  protected boolean FSignLogoutRequests;

  protected boolean FSignArtifactResolveRequests;

  protected boolean FWantAssertionsSigned;

  protected boolean FIDPAllowCreateIdentifier;

  protected boolean FOwnLists;

  protected boolean FCacheMetadata;

  protected boolean FUseZeroIndexForDefaultServices;

  /**
   * Returns a fresh copy of the logout handler, so changing the returned object does not change
   * the handler this component calls; use setOnLogout to change it.
   */
  public TSBSAMLLogoutEvent getOnLogout() {
    TSBSAMLLogoutEvent t = new TSBSAMLLogoutEvent();
    // Copies from the stored holder into the new one; the direction matters, since reversing it
    // would wipe the stored handler.
    FOnLogout.fpcDeepCopy(t);
    return t;
  }

  /**
   * Like the other event getters, this hands back a copy and never the stored holder.
   */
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

  /**
   * Returns a copy; changing it has no effect until it is passed back through setOnSSLError.
   */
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

  /**
   * Protected, so only subclasses read or change this flag.
   */
  protected boolean getOwnLists() {
    return FOwnLists;
  }

  public short getPreferredIDPToSPBinding() {
    return FPreferredIDPToSPBinding;
  }

  /**
   * Returns the live list and not a copy, so adding or removing entries here changes this
   * component's own list.
   */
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

  /**
   * Returns the stored reference itself; the manager is shared with the caller.
   */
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

  /**
   * Returns the stored certificate reference, not a copy.
   */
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

  /**
   * Setters in this class store the value as given, with no range, null or consistency checks.
   */
  public void setAccessLevel(TSBSAMLAccessLevel Value) {
    FAccessLevel = Value;
  }

  public void setArtifactResolutionService(String Value) {
    FARS = Value;
  }

  /**
   * Keeps a reference to the caller's storage; the object is shared, not copied.
   */
  public void setArtifactStorage(TElCustomArtifactStorage Value) {
    FArtifactStorage = Value;
  }

  public void setAssertionConsumerService(String Value) {
    FACS = Value;
  }

  public void setAssertionConsumerServiceBindings(short Value) {
    FACSBindings = Value;
  }

  /**
   * Keeps a reference to the caller's cache, shared in the same way as the storage above.
   */
  public void setAssertionsOneTimeUseCache(TElSAMLCustomOneTimeUseCache Value) {
    FAssertionsOneTimeUseCache = Value;
  }

  public void setAutoIDPSourceID(boolean Value) {
    FAutoIDPSourceID = Value;
  }

  public void setCacheMetadata(boolean Value) {
    FCacheMetadata = Value;
  }

  /**
   * Keeps a reference to the caller's certificate storage.
   */
  public void setCertStorage(TElCustomCertStorage Value) {
    FCertStorage = Value;
  }

  public void setIDPAllowCreateIdentifier(boolean Value) {
    FIDPAllowCreateIdentifier = Value;
  }

  public void setIDPEntityID(String Value) {
    FIDPEntityID = Value;
  }

  /**
   * Stored without checking the value against any list of formats.
   */
  public void setIDPNameIDFormatIndex(int Value) {
    FIDPNameIDFormatIndex = Value;
  }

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
   * Stored as given, so zero or negative values reach whatever code reads this field.
   */
  public void setMaxIssueInstantTimeDiff(int Value) {
    FMaxIssueInstantTimeDiff = Value;
  }

  public void setMetadataURL(String Value) {
    FMetadataURL = Value;
  }

  /**
   * Copies the caller's handler into the existing holder, so the caller's object stays independent
   * of this component. A null argument throws NullPointerException here.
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

  /**
   * Same copy-in rule as the other handler setters; a null argument throws NullPointerException.
   */
  public void setOnChangeSessionStage(TSBSAMLChangeSPSessionStageEvent h) {
    h.fpcDeepCopy(FOnChangeSessionStage);
  }

  public void setOnChooseMetadataIDPDescriptor(TSBSAMLChooseMetadataDescriptorEvent h) {
    h.fpcDeepCopy(FOnChooseMetadataIDPDescriptor);
  }

  public void setOnChooseNameIDPolicy(TSBSAMLChooseNameIDPolicyEvent h) {
    h.fpcDeepCopy(FOnChooseNameIDPolicy);
  }

  /**
   * Copies into FOnCloseConnection, which is not declared in this class and so comes from the
   * transport base class.
   */
  public void setOnCloseConnection(obnorix.Base.TSBCloseConnectionEvent h) {  h.fpcDeepCopy(FOnCloseConnection); }

  public void setOnLogout(TSBSAMLLogoutEvent h) {
    h.fpcDeepCopy(FOnLogout);
  }

  public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent h) {
    h.fpcDeepCopy(FOnMetadataPrepared);
  }

  /**
   * Copies into the existing holder; the field is never replaced, so the copy direction must stay
   * argument-to-field.
   */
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

  /**
   * Protected counterpart to getOwnLists; only subclasses can change it.
   */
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

  /**
   * Stored without checking, so zero or negative sizes are accepted here.
   */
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
   * Stores the caller's manager by reference; the same object is later returned by
   * getSessionManager.
   */
  public void setSessionManager(TElCustomSessionManager Value) {
    FSessionMgr = Value;
  }

  /**
   * Stored as given, with no lower bound.
   */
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
   * Stored as given; it is not parsed or checked as a URL here.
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
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
