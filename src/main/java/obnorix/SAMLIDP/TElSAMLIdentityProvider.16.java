package obnorix.SAMLIDP;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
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
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.SAMLCommon.TSBSAMLVerifyCredentialsEvent;

/**
 * Identity-provider side of a SAML exchange, built on a transport control base. Most members here
 * are plain stored configuration; event handlers are held in preallocated objects so the fields
 * are never null after construction.
 */
public class TElSAMLIdentityProvider extends TElTransportControlBase
{
	protected TElCustomArtifactStorage FArtifactStorage;
	protected TElSAMLIDPCustomAuthSource FAuthSource;
	protected boolean FBlockedClientIP;
	protected TElCustomCertStorage FCertStorage;
	protected TElCustomSessionManager FSessionMgr;
	protected TElX509Certificate FSigningCertificate;
	protected boolean FWantAuthnRequestsSigned;
	/**
	 * All event fields start as empty handler objects, which is what lets every getter and setter
	 * call fpcDeepCopy on them without a null check.
	 */
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	/**
	 * The page content getter and setter read and write this field even though their names drop
	 * the "Event" suffix.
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
	protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeIDPSessionStageEvent();
	protected TSBSAMLChooseAuthnContext FOnChooseAuthnContext = new TSBSAMLChooseAuthnContext();
	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();
	protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
	protected TSBSAMLVerifyCredentialsEvent FOnVerifyCredentials = new TSBSAMLVerifyCredentialsEvent();
	protected String FServerName;
	protected String FSSO;
	protected String FSLS;
	protected String FARS;
	protected String FAQS;
	protected String FIDPSSOPage;
	protected String FURL;
	protected String FSessionCookieName;
	protected String FAuthFormTemplate;
	protected TSBSAMLAccessLevel FAccessLevel;
	/**
	 * Time and count settings such as the TTLs, timeouts, time difference and attempt limit are
	 * plain ints with no range checks in their setters, so zero and negative values are stored as
	 * given.
	 */
	protected int FSessionTTL;
	protected int FSAMLSessionTTL;
	protected int FMaxIssueInstantTimeDiff;
	protected int FLoginAttemptsLimit;

	protected int FAssertionsTTL;

	protected boolean FSignResponse;
	protected boolean FSignAssertions;
	protected boolean FEncryptAssertions;
	protected boolean FSignMetadata;
	protected int FNotBeforeTimeout;
	protected boolean FAssertionsOneTimeUse;
	/**
	 * The preferred response bindings and the SSO and SLO binding sets are short values stored
	 * unchecked, so any short is accepted, including values no binding uses.
	 */
	protected short FPreferredSingleSignOnResponseBinding;
	protected short FPreferredSingleLogoutResponseBinding;
	protected String FMetadataURL;
	protected short FSLSBindings;
	protected short FSSOBindings;
	/**
	 * Never assigned in this class; the list returned by its getter depends on how this field was
	 * set elsewhere, and FOwnLists sits beside it.
	 */
	protected TElStringList FSupportedAuthnContextClasses;
	protected String FSubjectConfirmationMethod;
	protected String FDefaultNameIDPolicyFormat;
	protected boolean FAllowIDPSSO;
	/**
	 * Protected flag with protected accessors only, kept out of the public configuration surface.
	 */
	protected boolean FOwnLists;
	protected int FCompatibilityOptions;

	/**
	 * Event getters hand back a new object filled by a deep copy of the stored handler. Changing
	 * the returned object does not alter the handler this instance fires; pass it to the setter to
	 * apply a change.
	 */
	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent event = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Returns the stored certificate reference itself; the caller shares it with this instance.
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

	/**
	 * The service URL getters and setters map to short field names: single sign-on to FSSO, single
	 * logout to FSLS, artifact resolution to FARS and attribute query to FAQS.
	 */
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
	 * Returns the stored list itself, not a copy, so callers that add or remove entries change the
	 * configured authentication context classes directly.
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

	/**
	 * Indexed property form that forwards to getServiceProvider with the same index, so both names
	 * accept the same range and fail in the same way.
	 */
	public final TElSAMLServiceProviderInfo getServiceProviders(int index) {
		return getServiceProvider(index);
	}

	/**
	 * Event setters copy the given value into the existing handler object rather than replacing
	 * the field. Later changes to the caller's object are not seen, and a null argument fails on
	 * the copy call instead of clearing the handler.
	 */
	public void setOnOpenConnection(TSBOpenConnectionEvent value) {
		value.fpcDeepCopy(FOnOpenConnection);
	}

	protected void setOwnLists(boolean value) {
		FOwnLists = value;
	}

	/**
	 * The value is stored as given and read back only through its bit tests, so bits other than 1
	 * and 2 are kept but have no effect here.
	 */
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
	 * Strings are stored unchecked, so null and empty values pass through unchanged to whatever
	 * reads them later.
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

	/**
	 * Setter only; this class has no getter for the artifact resolution URL. The same holds for
	 * the attribute query URL, metadata URL, IdP-initiated SSO page and several flags.
	 */
	public void setArtifactResolutionService(String value) {
		FARS = value;
	}

	/**
	 * Storage, session manager, cert storage and auth source are kept by reference without copying
	 * or null checks, so null is accepted here and any failure from it shows up only where the
	 * object is later used.
	 */
	public void setArtifactStorage(TElCustomArtifactStorage value) {
		FArtifactStorage = value;
	}

	public void setSessionManager(TElCustomSessionManager value) {
		FSessionMgr = value;
	}

	public void setPreferredSingleLogoutResponseBinding(short value) {
		FPreferredSingleLogoutResponseBinding = value;
	}

	public void setPreferredSingleSignOnResponseBinding(short value) {
		FPreferredSingleSignOnResponseBinding = value;
	}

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

	public void setURL(String value) {
		FURL = value;
	}

	public void setServerName(String value) {
		FServerName = value;
	}

	public void setIDPSSOPage(String value) {
		FIDPSSOPage = value;
	}

	public void setDefaultNameIDPolicyFormat(String value) {
		FDefaultNameIDPolicyFormat = value;
	}

	public void setAuthSource(TElSAMLIDPCustomAuthSource value) {
		FAuthSource = value;
	}

	public void setAuthFormTemplate(String value) {
		FAuthFormTemplate = value;
	}

	public void setAccessLevel(TSBSAMLAccessLevel value) {
		FAccessLevel = value;
	}

	/**
	 * Stored as given; nothing in this class reads it, so any effect depends on code that uses the
	 * field.
	 */
	public void setBlockedClientIP(boolean value) {
		FBlockedClientIP = value;
	}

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

	protected final boolean isMSCompatible() {
		// Bit 1 of the compatibility options. The test is a mask, so other bits set alongside it
		// do not change the result: a value of 3 makes both this and isGoogleNoLogout true.
		return (FCompatibilityOptions & 1) == 1;
	}

	protected final boolean isGoogleNoLogout() {
		// Bit 2 of the compatibility options, tested the same way as bit 1; the two flags are
		// independent and can be set together.
		return (FCompatibilityOptions & 2) == 2;
	}

}
