/*
 * Configures and runs a SAML identity provider server on top of the shared simple SAML server
 * base. The constructor fills in endpoint paths, cookie names, login form HTML, timeouts, signing
 * flags and supported authentication context classes, and the getters and setters expose them.
 * Service providers and IdP SSO links sit in two lists that callers fill with add calls returning
 * an index and read with bounds-checked getters. Metadata is written by copying the settings into
 * a temporary identity provider object, and a single request can be served outside the TCP loop
 * through a session thread's transport. Event handlers are copied in on set and copied out on get.
 */
package obnorix.SAMLIDP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTCPServerThread;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSimpleSAMLServer;

public class TElSimpleSAMLIdPServer extends TElSimpleSAMLServer
{
	/**
	 * Assigned by reference in setArtifactStorage, and Destroy does not free it.
	 */
	protected TElCustomArtifactStorage FArtifactStorage;
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	/**
	 * Assigned by reference in setAuthSource, and Destroy does not free it.
	 */
	protected TElSAMLIDPCustomAuthSource FAuthSource;
	/**
	 * Set through SBXMLSAMLCommon.setCertificate and freed in Destroy; ensureKeysReady fills it
	 * from the encryption certificate when it is still null.
	 */
	protected TElX509Certificate FConfirmationCertificate;
	protected TElSAMLMetadata FMetadata;
	protected boolean FWantAuthnRequestsSigned;
	protected TSBSAMLPageContentEvent FOnPageContentEvent = new obnorix.SAMLIDP.TSBSAMLPageContentEvent();
	protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new obnorix.SAMLIDP.TSBSAMLChangeIDPSessionStageEvent();
	protected TSBSAMLChooseAuthnContext FOnChooseAuthnContext = new obnorix.SAMLIDP.TSBSAMLChooseAuthnContext();
	protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new obnorix.SAMLIDP.TSBSAMLChooseNameIDPolicyFormatEvent();
	/**
	 * Unlike the other endpoint paths, this default comes from the field initializer, so it is
	 * already in place when the constructor body starts.
	 */
	protected String FSSO = "/idp/SingleSignOnService";
	protected String FAQS;
	protected String FIDPSSOPage;
	protected String FAuthFormTemplate;
	protected String FIDPSSOPageContent;
	protected int FLoginAttemptsLimit;
	protected int FAssertionsTTL;
	protected boolean FSignResponse;
	protected boolean FSignAssertions;
	protected boolean FEncryptAssertions;
	protected int FNotBeforeTimeout;
	protected boolean FAssertionsOneTimeUse;
	protected short FPreferredSingleSignOnResponseBinding;
	protected short FPreferredSingleLogoutResponseBinding;
	protected short FSSOBindings;
	/**
	 * Holds TElSAMLServiceProviderInfo items, looked up by the index that addServiceProvider
	 * returns.
	 */
	protected ArrayList FSPList;
	/**
	 * Holds TElSAMLIdPSSOLink items, looked up by the index that addIdPSSOLink returns.
	 */
	protected ArrayList FIdPSSOLinks;
	/**
	 * Handed out as the live list by getSupportedAuthnContextClasses, so callers edit it in place.
	 */
	protected TElStringList FSupportedAuthnContextClasses;
	protected String FDefaultPassiveAuthnContextClassRef;
	protected String FSubjectConfirmationMethod;
	protected String FDefaultNameIDPolicyFormat;
	protected boolean FAllowIDPSSO;
	protected int FCompatibilityOptions;
	static {
		fpc_init_typed_consts_helper();
	}
	/**
	 * The defaults run after super(), so they overwrite whatever the base constructor put in the
	 * shared fields such as FSLS, FURL, the cookie names and FSignMetadata.
	 */
	public TElSimpleSAMLIdPServer() {
		super();
		FSLS = "/idp/SingleLogoutService";
		FARS = "/idp/ArtifactResolutionService";
		FAQS = "/idp/AttributeQueryService";
		FIDPSSOPage = "/idpsso";
		FURL = SBStrUtils.EmptyString;
		FSessionCookieName = "IDPSESSION";
		FSAMLSessionCookieName = "IDPSAMLSESSION";
		FAuthFormTemplate = "<html><head><title>ObnoRix SAML Login</title></head><body><center><h1>Enter login credentials</h1><form action=\"%URL%\" method=\"post\">Login:<br/><input type=\"text\" name=\"login\"/><br/>Password:<br/><input type=\"password\" name=\"password\"/><br/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
		FIDPSSOPageContent = "<html><head><title>ObnoRix SAML IdP</title></head><body>IDP SSO stub page</body></html>";
		// The session TTL of 600000 is ten times the assertion TTL of 60000 set below.
		FSessionTTL = 600000;
		FLoginAttemptsLimit = 3;
		FAssertionsTTL = 60000;
		FSignResponse = true;
		FSignAssertions = false;
		FEncryptAssertions = false;
		FSignMetadata = false;
		// The not-before offset is negative and of the same size as the default assertion TTL,
		// 60000.
		FNotBeforeTimeout = -60000;
		FAssertionsOneTimeUse = false;
		FPreferredSingleSignOnResponseBinding = 16;
		FPreferredSingleLogoutResponseBinding = 8;
		FMetadataURL = "/idp/metadata";
		FSSOBindings = 56;
		FSPList = new ArrayList();
		FIdPSSOLinks = new ArrayList();
		FSupportedAuthnContextClasses = new TElStringList();
		// Five context classes are supported by default; the passive default below is the last of
		// them, TLSClient.
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");
		FDefaultPassiveAuthnContextClassRef = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
		FSubjectConfirmationMethod = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
		FDefaultNameIDPolicyFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
		FAllowIDPSSO = false;
		FCompatibilityOptions = 0;
	}
	/**
	 * Each string goes to releaseString inside a one-element array, which lets the call replace
	 * the reference; the result is then written back to the field.
	 */
	@Override
	public void Destroy() {
		String[] strRef = {FSSO};
		SBUtils.releaseString(strRef);
		FSSO = strRef[0];
		strRef = new String[]{FARS};
		SBUtils.releaseString(strRef);
		FARS = strRef[0];
		strRef = new String[]{FAQS};
		SBUtils.releaseString(strRef);
		FAQS = strRef[0];
		strRef = new String[]{FIDPSSOPage};
		SBUtils.releaseString(strRef);
		FIDPSSOPage = strRef[0];
		strRef = new String[]{FIDPSSOPageContent};
		SBUtils.releaseString(strRef);
		FIDPSSOPageContent = strRef[0];
		strRef = new String[]{FAuthFormTemplate};
		SBUtils.releaseString(strRef);
		FAuthFormTemplate = strRef[0];
		strRef = new String[]{FDefaultPassiveAuthnContextClassRef};
		SBUtils.releaseString(strRef);
		FDefaultPassiveAuthnContextClassRef = strRef[0];
		strRef = new String[]{FSubjectConfirmationMethod};
		SBUtils.releaseString(strRef);
		FSubjectConfirmationMethod = strRef[0];
		strRef = new String[]{FDefaultNameIDPolicyFormat};
		SBUtils.releaseString(strRef);
		FDefaultNameIDPolicyFormat = strRef[0];
		// The lists' items are freed with freeList before the list objects themselves, since once
		// a list is freed and set to nil its items can no longer be reached.
		SBXMLSAMLCore.freeList(FSPList);
		SBXMLSAMLCore.freeList(FIdPSSOLinks);
		Object[] objRef = {FSPList};
		SBUtils.freeAndNil(objRef);
		FSPList = (ArrayList)objRef[0];
		objRef = new Object[]{FIdPSSOLinks};
		SBUtils.freeAndNil(objRef);
		FIdPSSOLinks = (ArrayList)objRef[0];
		objRef = new Object[]{FSupportedAuthnContextClasses};
		SBUtils.freeAndNil(objRef);
		FSupportedAuthnContextClasses = (TElStringList)objRef[0];
		// The confirmation certificate is freed here, while the artifact storage and auth source
		// are left to whoever set them.
		objRef = new Object[]{FConfirmationCertificate};
		SBUtils.freeAndNil(objRef);
		FConfirmationCertificate = (TElX509Certificate)objRef[0];
		// The base class is torn down last, after this class has released its own fields.
		super.Destroy();
	}
	/**
	 * Also used by processGenericRequest, which casts the result to
	 * TElSimpleSAMLIdPServerSessionThread, so an override has to return that type or a subclass.
	 */
	@Override
	protected TElTCPServerClientThread createSessionThread() {
		TElTCPServerClientThread Result;
		Result = new obnorix.SAMLIDP.TElSimpleSAMLIdPServerSessionThread();
		return Result;
	}
	/**
	 * The base key setup runs first; only if no confirmation certificate was set is the encryption
	 * certificate, as it stands after that step, used in its place.
	 */
	@Override
	protected void ensureKeysReady() {
		super.ensureKeysReady();
		if (FConfirmationCertificate == null)
			setConfirmationCertificate(getEncryptionCertificate());
	}
	/**
	 * setCertificate gets the current field in a one-element array so it can replace it, and the
	 * new reference is written back afterwards.
	 */
	public final void setConfirmationCertificate(TElX509Certificate Value) {
		TElX509Certificate[] certificateRef = {FConfirmationCertificate};
		SBXMLSAMLCommon.setCertificate(certificateRef, Value);
		FConfirmationCertificate = certificateRef[0];
	}
	/**
	 * Returns null instead of throwing when the index is out of range: with two providers, Index 2
	 * or -1 gives null.
	 */
	protected final TElSAMLServiceProviderInfo getServiceProvider(int Index) {
		TElSAMLServiceProviderInfo Result;
		if ((Index < 0) || (FSPList.getCount() <= Index))
			Result = null;
		else
			Result = (TElSAMLServiceProviderInfo)FSPList.getItem(Index);
		return Result;
	}
	public final int getServiceProviderCount() {
		int Result;
		Result = FSPList.getCount();
		return Result;
	}
	protected final TElSAMLIdPSSOLink getIdPSSOLink(int Index) {
		TElSAMLIdPSSOLink Result;
		if ((Index < 0) || (FIdPSSOLinks.getCount() <= Index))
			Result = null;
		else
			Result = (TElSAMLIdPSSOLink)FIdPSSOLinks.getItem(Index);
		return Result;
	}
	public final int getIdPSSOLinkCount() {
		int Result;
		Result = FIdPSSOLinks.getCount();
		return Result;
	}
	/**
	 * Null or empty input restores the built-in login form, so the template is never empty; that
	 * form posts login and password fields to the %URL% placeholder in its action attribute.
	 */
	public final void setAuthFormTemplate(String Value) {
		if ((Value == null ? 0 : Value.length()) <= 0)
			FAuthFormTemplate = "<html><head><title>ObnoRix SAML Login</title></head><body><center><h1>Enter login credentials</h1><form action=\"%URL%\" method=\"post\">Login:<br/><input type=\"text\" name=\"login\"/><br/>Password:<br/><input type=\"password\" name=\"password\"/><br/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
		else
			FAuthFormTemplate = Value;
	}
	/**
	 * Appends with no duplicate check, so adding the same provider twice gives two entries; the
	 * returned index is what getServiceProviders and removeServiceProvider take.
	 */
	public final int addServiceProvider(TElSAMLServiceProviderInfo SPInfo) {
		int Result;
		Result = FSPList.add_2(SPInfo);
		return Result;
	}
	/**
	 * An out-of-range index returns without changing the list.
	 */
	public final void removeServiceProvider(int Index) {
		if ((Index < 0) || (FSPList.getCount() <= Index))
			return;
		FSPList.removeAt(Index);
	}
	/**
	 * Appends with no duplicate check and returns the new entry's index for getIdPSSOLinks and
	 * removeIdPSSOLink.
	 */
	public final int addIdPSSOLink(TElSAMLIdPSSOLink IdPSSOLink) {
		int Result;
		Result = FIdPSSOLinks.add_2(IdPSSOLink);
		return Result;
	}
	/**
	 * An out-of-range index returns without changing the list.
	 */
	public final void removeIdPSSOLink(int Index) {
		if ((Index < 0) || (FIdPSSOLinks.getCount() <= Index))
			return;
		FIdPSSOLinks.removeAt(Index);
	}
	/**
	 * Builds a temporary identity provider, copies URL, bindings, service paths and certificates
	 * into it, and lets it write the metadata; the finally block frees it even if writing throws.
	 */
	@Override
	public void saveMetadata(TElStream Stream) {
		TElSAMLIdentityProvider Idp;
		Idp = new TElSAMLIdentityProvider();
		try 
		{
			Idp.setURL(FURL);
			Idp.setPreferredSingleSignOnResponseBinding(getPreferredSingleSignOnResponseBinding());
			Idp.setPreferredSingleLogoutResponseBinding(getPreferredSingleLogoutResponseBinding());
			// The sign-on and logout bindings are both copied from this server's settings.
			Idp.setSingleSignOnServiceBindings(getSingleSignOnServiceBindings());
			Idp.setSingleLogoutServiceBindings(getSingleLogoutServiceBindings());
			Idp.setMetadataURL(FMetadataURL);
			Idp.setSingleSignOnService(getSingleSignOnService());
			Idp.setSingleLogoutService(getSingleLogoutService());
			// The three certificates come from the base class getters; the confirmation
			// certificate is not written into the metadata.
			Idp.setSigningCertificate(getSigningCertificate());
			Idp.setEncryptionCertificate(getEncryptionCertificate());
			Idp.setMetaSigningCertificate(getMetaSigningCertificate());
			Idp.saveMetadata(Stream);
		}
		finally
		{
			Object[] objRef = {Idp};
			SBUtils.freeAndNil(objRef);
			Idp = (TElSAMLIdentityProvider)objRef[0];
		}
	}
	/**
	 * Serves one request body outside the TCP accept loop; Response is a one-element array used as
	 * an output slot, and Response[0] is replaced only when the identity provider call returns
	 * normally.
	 */
	public final void processGenericRequest(byte[] RequestBody, byte[][] Response) {
		TElCustomTCPServerThread thr;
		thr = createSessionThread();
		try 
		{
			// The thread gets this server as owner before its transport is created and set up, and
			// only then does the request go to the transport, which the cast takes to be a
			// TElSAMLIdentityProvider.
			thr.setOwner(this);
			try 
			{
				TElTransportControlBase sbp;
				byte[][] responseRef = new byte[][]{Response[0]};
				sbp = ((TElSimpleSAMLIdPServerSessionThread)thr).createTransport();
				((TElSimpleSAMLIdPServerSessionThread)thr).setup();
				((TElSAMLIdentityProvider)sbp).processGenericRequest(RequestBody, responseRef);
				Response[0] = responseRef[0];
			}
			catch (Exception e) 
			{
				// Any exception, including a failed cast, goes to handleException and is not
				// rethrown, so Response[0] stays as the caller passed it.
				this.handleException(e);
			}
		}
		finally
		{
			// The session thread is freed whether or not the request succeeded.
			Object[] objRef = {thr};
			SBUtils.freeAndNil(objRef);
			thr = (TElCustomTCPServerThread)objRef[0];
		}
	}
	/**
	 * Does nothing; the static initializer calls it once.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	public boolean getAllowIDPSSO()
	{
		return FAllowIDPSSO;
	}
	public TElCustomArtifactStorage getArtifactStorage()
	{
		return FArtifactStorage;
	}
	public boolean getAssertionsOneTimeUse()
	{
		return FAssertionsOneTimeUse;
	}
	public int getAssertionsTTL()
	{
		return FAssertionsTTL;
	}
	public String getAttributeQueryService()
	{
		return FAQS;
	}
	public String getAuthFormTemplate()
	{
		return FAuthFormTemplate;
	}
	public TElSAMLIDPCustomAuthSource getAuthSource()
	{
		return FAuthSource;
	}
	public int getCompatibilityOptions()
	{
		return FCompatibilityOptions;
	}
	public TElX509Certificate getConfirmationCertificate()
	{
		return FConfirmationCertificate;
	}
	public String getDefaultNameIDPolicyFormat()
	{
		return FDefaultNameIDPolicyFormat;
	}
	public String getDefaultPassiveAuthnContextClassRef()
	{
		return FDefaultPassiveAuthnContextClassRef;
	}
	public boolean getEncryptAssertions()
	{
		return FEncryptAssertions;
	}
	public String getIDPSSOPage()
	{
		return FIDPSSOPage;
	}
	public String getIDPSSOPageContent()
	{
		return FIDPSSOPageContent;
	}
	/**
	 * Public indexed accessor over the protected lookup, so it also returns null for an
	 * out-of-range index.
	 */
	public final TElSAMLIdPSSOLink getIdPSSOLinks(int Index)
	{
		return getIdPSSOLink(Index);
	}
	public int getLoginAttemptsLimit()
	{
		return FLoginAttemptsLimit;
	}
	public int getNotBeforeTimeout()
	{
		return FNotBeforeTimeout;
	}
	/**
	 * Reads the handler kept by the base class and returns a deep copy, so changing the returned
	 * object does not alter the stored handler.
	 */
	@Override
	public TSBCertificateValidateEvent getOnCertificateValidate()
	{
		TSBCertificateValidateEvent Result = new TSBCertificateValidateEvent();
		super.getOnCertificateValidate().fpcDeepCopy(Result);
		return Result;
	}
	/**
	 * Returns a fresh copy of the stored handler, not the stored object, like the other event
	 * getters here.
	 */
	public TSBSAMLChooseAuthnContext getOnChooseAuthnContext()
	{
		TSBSAMLChooseAuthnContext Result = new obnorix.SAMLIDP.TSBSAMLChooseAuthnContext();
		FOnChooseAuthnContext.fpcDeepCopy(Result);
		return Result;
	}
	public TSBSAMLChooseNameIDPolicyFormatEvent getOnChooseNameIDPolicyFormat()
	{
		TSBSAMLChooseNameIDPolicyFormatEvent Result = new obnorix.SAMLIDP.TSBSAMLChooseNameIDPolicyFormatEvent();
		FOnChooseNameIDPolicyFormat.fpcDeepCopy(Result);
		return Result;
	}
	public TSBSAMLPageContentEvent getOnPageContent()
	{
		TSBSAMLPageContentEvent Result = new obnorix.SAMLIDP.TSBSAMLPageContentEvent();
		FOnPageContentEvent.fpcDeepCopy(Result);
		return Result;
	}
	public short getPreferredSingleLogoutResponseBinding()
	{
		return FPreferredSingleLogoutResponseBinding;
	}
	public short getPreferredSingleSignOnResponseBinding()
	{
		return FPreferredSingleSignOnResponseBinding;
	}
	/**
	 * Public indexed accessor over the protected lookup, so it also returns null for an
	 * out-of-range index.
	 */
	public final TElSAMLServiceProviderInfo getServiceProviders(int Index)
	{
		return getServiceProvider(Index);
	}
	public boolean getSignAssertions()
	{
		return FSignAssertions;
	}
	public boolean getSignResponse()
	{
		return FSignResponse;
	}
	public String getSingleSignOnService()
	{
		return FSSO;
	}
	public short getSingleSignOnServiceBindings()
	{
		return FSSOBindings;
	}
	public String getSubjectConfirmationMethod()
	{
		return FSubjectConfirmationMethod;
	}
	/**
	 * Returns the list itself rather than a copy, and Destroy frees it.
	 */
	public TElStringList getSupportedAuthnContextClasses()
	{
		return FSupportedAuthnContextClasses;
	}
	public boolean getWantAuthnRequestsSigned()
	{
		return FWantAuthnRequestsSigned;
	}
	public void setAllowIDPSSO(boolean value)
	{
		FAllowIDPSSO = value;
	}
	public void setArtifactStorage(TElCustomArtifactStorage value)
	{
		FArtifactStorage = value;
	}
	public void setAssertionsOneTimeUse(boolean value)
	{
		FAssertionsOneTimeUse = value;
	}
	public void setAssertionsTTL(int value)
	{
		FAssertionsTTL = value;
	}
	public void setAttributeQueryService(String value)
	{
		FAQS = value;
	}
	public void setAuthSource(TElSAMLIDPCustomAuthSource value)
	{
		FAuthSource = value;
	}
	public void setCompatibilityOptions(int value)
	{
		FCompatibilityOptions = value;
	}
	public void setDefaultNameIDPolicyFormat(String value)
	{
		FDefaultNameIDPolicyFormat = value;
	}
	public void setDefaultPassiveAuthnContextClassRef(String value)
	{
		FDefaultPassiveAuthnContextClassRef = value;
	}
	public void setEncryptAssertions(boolean value)
	{
		FEncryptAssertions = value;
	}
	public void setIDPSSOPage(String value)
	{
		FIDPSSOPage = value;
	}
	public void setIDPSSOPageContent(String value)
	{
		FIDPSSOPageContent = value;
	}
	public void setLoginAttemptsLimit(int value)
	{
		FLoginAttemptsLimit = value;
	}
	public void setNotBeforeTimeout(int value)
	{
		FNotBeforeTimeout = value;
	}
	/**
	 * Storage is left to the base class, matching getOnCertificateValidate.
	 */
	@Override
	public void setOnCertificateValidate(TSBCertificateValidateEvent value)
	{
		super.setOnCertificateValidate(value);
	}
	/**
	 * Copies the handler into the existing field object instead of keeping value; a null value
	 * throws NullPointerException at the fpcDeepCopy call.
	 */
	public void setOnChooseAuthnContext(TSBSAMLChooseAuthnContext value)
	{
		value.fpcDeepCopy(FOnChooseAuthnContext);
	}
	public void setOnChooseNameIDPolicyFormat(TSBSAMLChooseNameIDPolicyFormatEvent value)
	{
		// Copies into the existing field object; a null value throws NullPointerException.
		value.fpcDeepCopy(FOnChooseNameIDPolicyFormat);
	}
	public void setOnPageContent(TSBSAMLPageContentEvent value)
	{
		// Copies into the existing field object; a null value throws NullPointerException.
		value.fpcDeepCopy(FOnPageContentEvent);
	}
	public void setPreferredSingleLogoutResponseBinding(short value)
	{
		FPreferredSingleLogoutResponseBinding = value;
	}
	public void setPreferredSingleSignOnResponseBinding(short value)
	{
		FPreferredSingleSignOnResponseBinding = value;
	}
	public void setSignAssertions(boolean value)
	{
		FSignAssertions = value;
	}
	public void setSignResponse(boolean value)
	{
		FSignResponse = value;
	}
	public void setSingleSignOnService(String value)
	{
		FSSO = value;
	}
	public void setSingleSignOnServiceBindings(short value)
	{
		FSSOBindings = value;
	}
	public void setSubjectConfirmationMethod(String value)
	{
		FSubjectConfirmationMethod = value;
	}
	public void setWantAuthnRequestsSigned(boolean value)
	{
		FWantAuthnRequestsSigned = value;
	}
}
