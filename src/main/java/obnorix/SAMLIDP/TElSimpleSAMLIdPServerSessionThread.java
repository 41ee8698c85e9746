/*
 * Runs one server-side session of a SAML identity provider for a TElSimpleSAMLIdPServer owner.
 * createTransport makes a TElSAMLIdentityProvider and keeps it in FServer, and setup then copies
 * the owner's settings, certificates, service providers and IdP SSO links into it and wires its
 * events to handlers on this thread. setup dereferences FServer without a null check, so
 * createTransport must run first. The doSrv handlers shown here give the owner's matching event,
 * when assigned, the chance to act, with this thread as sender. The static create resolves a
 * class-level factory on a given thread class and calls it.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TElSimpleSAMLServerSessionThread;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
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

public class TElSimpleSAMLIdPServerSessionThread extends TElSimpleSAMLServerSessionThread
{
    
    /**
     * Set only by createTransport and null until then; getSSLServer checks for null, setup does
     * not.
     */
    TElSAMLIdentityProvider FServer;
    
    
    /**
     * Only delegates to the parent; nothing here releases FServer.
     */
    @Override
    public void Destroy()
    {
        super.Destroy();
    }
    
    /**
     * Each call builds a new provider, replaces FServer with it and returns it as this thread's
     * transport.
     */
    @Override
    protected TElTransportControlBase createTransport()
    {
        FServer = new TElSAMLIdentityProvider (  );
        return FServer;
    }
    
    /**
     * Gives null before createTransport has run, otherwise the SSL server of the provider's HTTPS
     * server.
     */
    @Override
    public TElSSLServer getSSLServer()
    {
        return FServer == null ? null : FServer.FHTTPSServer.getSSLServer();
    }
    
    /**
     * Casts FOwner directly, so a ClassCastException follows if the owner is not a
     * TElSimpleSAMLIdPServer.
     */
    final TElSimpleSAMLIdPServer getOwner_2()
    {
        return (TElSimpleSAMLIdPServer)(this.FOwner);
    }
    
    /**
     * A certificate comes back only when the owner has exactly one service provider: with a count
     * of 1 it is provider 0's signing certificate, while a count of 0 or 3 gives null.
     */
    @Override
    protected TElX509Certificate getBindingVerificationCert()
    {
        return (((TElSimpleSAMLIdPServer)(getOwner())).getServiceProviderCount() != 1) ? null : ((TElSimpleSAMLIdPServer)(getOwner())).getServiceProviders(0).getSigningCertificate();
    }
    
    /**
     * Wired to the provider's OnCertificateValidate in setup; the owner's handler may overwrite
     * result, otherwise it stays invalid.
     */
    final protected void doSrvCertificateValidate(TObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result)
    {
    
        // If nothing is assigned to the handler the certificate stays invalid
        result.Validity = TSBCertificateValidity.cvInvalid;
    
        // A null code pointer in the method reference means no handler is assigned, so nothing is
        // invoked.
        if(((TElSimpleSAMLIdPServer)(getOwner())).getOnCertificateValidate().method.code != null)
            ((TElSimpleSAMLIdPServer)(getOwner())).getOnCertificateValidate().invoke(this, certificate, result);
    }
    
    /**
     * Answers the provider's two-step buffer protocol for the IdP SSO page: e.g. content "abc" is
     * 3 UTF-8 bytes, a call with size 0 sets size to 3, and a later call with size 3 copies those
     * 3 bytes into buffer. Empty or null content leaves both buffer and size untouched.
     */
    final protected void doSrvPageContent(TObject sender, TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams responseParams, byte [] buffer, TSBInteger size)
    {
    
        byte [] tmpBytes = SBStrUtils.strToUTF8( ((TElSimpleSAMLIdPServer)(getOwner())).getIDPSSOPageContent () );
        int tmpLen = tmpBytes == null ? 0 : tmpBytes.length;
    
        if(tmpLen > 0)
        {
            // a non-positive size asks for the required length, a positive one receives the content
            if(TSBInteger.lower_or_equal ( size, 0 ))
                TSBInteger.assign ( tmpLen ).fpcDeepCopy ( size );
            else if(TSBInteger.greater ( size, 0 ))
                SBBufferUtils.sbMove( tmpBytes, 0, buffer, 0, TSBInteger.assign ( size ) );
        }
    
        // releaseArray takes an array of references, so the local byte array is wrapped in a
        // one-element array.
        byte [][] tmpRef = new byte [][] { tmpBytes };
        SBUtils.releaseArray( tmpRef );
    
        // The owner's handler runs after the default fill, whatever the content length, and sees
        // the same buffer and size, so it can replace what was written.
        if(((TElSimpleSAMLIdPServer)(getOwner())).getOnPageContent().method.code != null)
            ((TElSimpleSAMLIdPServer)(getOwner())).getOnPageContent().invoke(this, requestParams, responseParams, buffer, size);
    }
    
    /**
     * authnContext is a mutable holder; with no owner handler it keeps whatever value the provider
     * passed in.
     */
    final protected void doSrvChooseAuthnContext(TObject sender, TElSAMLAuthnRequestElement authnRequest, TSBString authnContext)
    {
    
        if(((TElSimpleSAMLIdPServer)(getOwner())).getOnChooseAuthnContext().method.code != null)
            ((TElSimpleSAMLIdPServer)(getOwner())).getOnChooseAuthnContext().invoke(this, authnRequest, authnContext);
    }
    
    /**
     * Same pattern as the authn context: the owner's handler may write the chosen format into the
     * holder, else it stays unchanged.
     */
    final protected void doSrvChooseNameIDPolicyFormat(TObject sender, TElSAMLIDPSession session, TSBString format)
    {
    
        if(((TElSimpleSAMLIdPServer)(getOwner())).getOnChooseNameIDPolicyFormat().method.code != null)
            ((TElSimpleSAMLIdPServer)(getOwner())).getOnChooseNameIDPolicyFormat().invoke(this, session, format);
    }
    
    /**
     * Needs createTransport to have set FServer first. Order: transport options, event wiring,
     * plain settings, IdP-specific settings, the four events answered in this class, then the
     * service provider and SSO link lists.
     */
    @Override
    protected void setup() throws ClassNotFoundException
    {
        // Set before the loops at the end that add the owner's service providers and IdP SSO
        // links.
        FServer.setOwnLists ( false );
        FServer.getControl ().setSSLMode ( getOwner_2 ().getUseTLS () );
        FServer.getControl ().setCertStorage ( getOwner_2 ().getCertStorage () );
        // Each event pairs this thread with a method name and its parameter types; renaming a
        // handler or changing its parameters requires changing the matching entry here.
        FServer.setOnSend ( new TSBSendEvent(this, "doSrvSend", new Class[] {TObject.class, byte [].class})  );
        FServer.setOnReceive ( new TSBReceiveEvent(this, "doSrvReceive", new Class[] {TObject.class, byte [].class, int.class, TSBInteger.class})  );
        FServer.setOnOpenConnection ( new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[] {TObject.class})  );
        FServer.setOnCloseConnection ( new TSBCloseConnectionEvent(this, "doSrvClose", new Class[] {TObject.class, TSBCloseReason.class})  );
        FServer.setOnSSLError ( new TSBErrorEvent(this, "doSSLError", new Class[] {TObject.class, int.class, boolean.class, boolean.class})  );
        FServer.setOnSessionCreate ( new TSBSAMLSessionEvent(this, "doSrvSessionCreate", new Class[] {TObject.class, TElSAMLSession.class})  );
        FServer.setOnSessionDestroy ( new TSBSAMLSessionEvent(this, "doSrvSessionDestroy", new Class[] {TObject.class, TElSAMLSession.class})  );
        FServer.setOnLogout ( new TSBSAMLLogoutEvent(this, "doSrvLogout", new Class[] {TObject.class, TElSAMLSession.class, TElHTTPServerResponseParams.class})  );
        FServer.setOnBeforeHTTPSServerUse ( new TSBSAMLBeforeHTTPSServerUseEvent(this, "doSrvBeforeHTTPSServerUse", new Class[] {TObject.class, TObject.class})  );
        FServer.setOnBeforeHTTPSClientUse ( new TSBSAMLBeforeHTTPSClientUseEvent(this, "doSrvBeforeHTTPSClientUse", new Class[] {TObject.class, TObject.class})  );
        FServer.setOnRequestPrepared ( new TSBSAMLRequestPreparedEvent(this, "doSrvRequestPrepared", new Class[] {TObject.class, TElSAMLRequestAbstractType.class})  );
        FServer.setOnRequestReceived ( new TSBSAMLRequestReceivedEvent(this, "doSrvRequestReceived", new Class[] {TObject.class, TElSAMLRequestAbstractType.class, TSBBoolean.class})  );
        FServer.setOnResponseReceived ( new TSBSAMLResponseReceivedEvent(this, "doSrvResponseReceived", new Class[] {TObject.class, TElSAMLStatusResponseType.class, TSBBoolean.class})  );
        FServer.setOnResponsePrepared ( new TSBSAMLResponsePreparedEvent(this, "doSrvResponsePrepared", new Class[] {TObject.class, TElSAMLStatusResponseType.class})  );
        FServer.setOnMetadataPrepared ( new TSBSAMLMetadataPreparedEvent(this, "doSrvMetadataPrepared", new Class[] {TObject.class, TElSAMLMetadata.class, TSBBoolean.class})  );
        FServer.setOnBindingXMLPrepared ( new TSBSAMLBindingXMLPreparedEvent(this, "doSrvBindingXMLPrepared", new Class[] {TObject.class, boolean.class, String.class, TSBString.class})  );
        FServer.setOnBindingXMLReceived ( new TSBSAMLBindingXMLReceivedEvent(this, "doSrvBindingXMLReceived", new Class[] {TObject.class, boolean.class, TSBString.class})  );
        FServer.setOnBeforeBindingUse ( new TSBSAMLBeforeBindingUseEvent(this, "doSrvBeforeBindingUse", new Class[] {TObject.class, TElSAMLBinding.class, TSBSAMLBindingMode.class})  );
        FServer.setOnResponseStatusCode ( new TSBSAMLResponseStatusCodeEvent(this, "doSrvResponseStatusCode", new Class[] {TObject.class, TSBInteger.class, TSBString.class, TSBBoolean.class})  );
        FServer.setOnVerifyCredentials ( new TSBSAMLVerifyCredentialsEvent(this, "doSrvVerifyCredentials", new Class[] {TObject.class, String.class, String.class, String.class, TSBBoolean.class})  );
    
        FServer.setURL( getOwner_2 ().getURL() );
        FServer.setServerName( getOwner_2 ().getServerName() );
        FServer.setMetadataURL ( getOwner_2 ().getMetadataURL () );
        FServer.setSignMetadata ( getOwner_2 ().getSignMetadata () );
        FServer.setSessionCookieName ( getOwner_2 ().getSessionCookieName () );
        FServer.setSessionTTL ( getOwner_2 ().getSessionTTL ()  );
        FServer.setSigningCertificate ( getOwner_2 ().getSigningCertificate () );
        FServer.setCertStorage ( getOwner_2 ().getSigningCertStorage () );
        FServer.setEncryptionCertificate ( getOwner_2 ().getEncryptionCertificate () );
        FServer.setMetaSigningCertificate ( getOwner_2 ().getMetaSigningCertificate () );
        FServer.setSessionManager ( getOwner_2 ().getSessionManager () );
        FServer.setSingleLogoutServiceBindings ( getOwner_2 ().getSingleLogoutServiceBindings () );
        FServer.setSingleLogoutService ( getOwner_2 ().getSingleLogoutService () );
        FServer.setAccessLevel ( getOwner_2 ().getAccessLevel () );
        FServer.setMaxIssueInstantTimeDiff ( getOwner_2 ().getMaxIssueInstantTimeDiff () );
        // Same object getOwner_2 returns; kept in a local for the rest of setup.
        TElSimpleSAMLIdPServer t = getOwner_2 ();

        FServer.setArtifactResolutionService ( t.getArtifactResolutionService () );
        FServer.setArtifactStorage ( t.getArtifactStorage () );
        // Fills the provider's existing list from the owner's list instead of replacing the list
        // object.
        FServer.getSupportedAuthnContextClasses ().assign ( t.getSupportedAuthnContextClasses () );
        FServer.setSingleSignOnService ( t.getSingleSignOnService () );
        FServer.setArtifactResolutionService ( t.getArtifactResolutionService () );
        FServer.setAttributeQueryService ( t.getAttributeQueryService () );
        FServer.setAuthSource ( t.getAuthSource () );
        FServer.setWantAuthnRequestsSigned ( t.getWantAuthnRequestsSigned () );
        FServer.setConfirmationCertificate ( t.getConfirmationCertificate () );
        FServer.setSingleSignOnServiceBindings ( t.getSingleSignOnServiceBindings () );
        FServer.setAuthFormTemplate ( t.getAuthFormTemplate () );
        FServer.setLoginAttemptsLimit ( t.getLoginAttemptsLimit () );
        FServer.setAssertionsTTL ( t.getAssertionsTTL () );
        FServer.setAssertionsOneTimeUse ( t.getAssertionsOneTimeUse () );
        FServer.setSignResponse ( t.getSignResponse () );
        FServer.setSignAssertions ( t.getSignAssertions () );
        FServer.setPreferredSingleSignOnResponseBinding ( t.getPreferredSingleSignOnResponseBinding () );
        FServer.setPreferredSingleLogoutResponseBinding ( t.getPreferredSingleLogoutResponseBinding () );
        FServer.setEncryptAssertions ( t.getEncryptAssertions () );
        FServer.setDefaultPassiveAuthnContextClassRef ( t.getDefaultPassiveAuthnContextClassRef () );
        FServer.setSubjectConfirmationMethod ( t.getSubjectConfirmationMethod () );
        FServer.setDefaultNameIDPolicyFormat ( t.getDefaultNameIDPolicyFormat () );
        FServer.setNotBeforeTimeout ( t.getNotBeforeTimeout() );
        FServer.setAllowIDPSSO ( t.getAllowIDPSSO () );
        FServer.setIDPSSOPage ( t.getIDPSSOPage () );
        FServer.setCompatibilityOptions ( t.getCompatibilityOptions () );

        // These four events point to the handlers in this class, which pass the call on to the
        // owner's events.
        FServer.setOnCertificateValidate ( new TSBCertificateValidateEvent(this, "doSrvCertificateValidate", new Class[] {TObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class})  );
        FServer.setOnChooseAuthnContext ( new TSBSAMLChooseAuthnContext(this, "doSrvChooseAuthnContext", new Class[] {TObject.class, TElSAMLAuthnRequestElement.class, TSBString.class})  );
        FServer.setOnChooseNameIDPolicyFormat ( new TSBSAMLChooseNameIDPolicyFormatEvent(this, "doSrvChooseNameIDPolicyFormat", new Class[] {TObject.class, TElSAMLIDPSession.class, TSBString.class})  );
        FServer.setOnPageContent ( new TSBSAMLPageContentEvent(this, "doSrvPageContent", new Class[] {TObject.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class, byte [].class, TSBInteger.class})  );
    
        // stop_ is count - 1 and the bound is inclusive, so a count of 0 gives stop_ = -1 and no
        // iterations. Providers are copied only here, so ones added to the owner after setup are
        // not seen by this session.
        for(int i = 0, stop_ = t.getServiceProviderCount() - 1; i <= stop_; i++)
            FServer.addServiceProvider( t.getServiceProviders( i ) );
    
        // Same inclusive loop for IdP SSO links; zero links add nothing.
        for(int i = 0, stop_ = t.getIdPSSOLinkCount() - 1; i <= stop_; i++)
            FServer.addIdPSSOLink( t.getIdPSSOLinks( i ) );
    
    }
    /**
     * Does not pass a create flag to the parent, unlike the boolean constructor below.
     */
    public TElSimpleSAMLIdPServerSessionThread ()
    {
    }
    /**
     * Hands the create flag to the parent constructor unchanged.
     */
    public TElSimpleSAMLIdPServerSessionThread (boolean create)
    {
        super(create);
    }
    
    /**
     * Holds a reference to a class-level function that takes a thread class and a boolean and
     * returns a session thread.
     */
    private static final class CreateMethodRef extends FpcBaseProcVarType
    {
        public CreateMethodRef()
        { }
    
        public CreateMethodRef(Object aobjSelf, String aclassProcNamestrSignature, Class[] aclassProcArgs)
        { super(aobjSelf, aclassProcNamestrSignature, aclassProcArgs); }
    
        public CreateMethodRef(TMethod aobjMethod)
        { super(aobjMethod); }
        
        /**
         * Boxes create into the argument array and casts the result, so a bound function returning
         * another type fails here with ClassCastException.
         */
        public final TElSimpleSAMLIdPServerSessionThread invoke(boolean create)
        {
            return (TElSimpleSAMLIdPServerSessionThread) invokeObjectFunc(new Object[] {create});
        }
    }
    /**
     * The factory is looked up by name and signature on obj, so the class passed in decides which
     * create__fpcvirtualclassmethod__ runs. The temporary reference is deep-copied into
     * create_method before it is invoked.
     */
    public static TElSimpleSAMLIdPServerSessionThread create(Class<? extends TElThread> obj, boolean create)
    {
        CreateMethodRef create_method = new CreateMethodRef();
        new CreateMethodRef
            (
              (Object) obj, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Boolean.TYPE}
            ).fpcDeepCopy(create_method);
        return create_method.invoke(create);
    }
    /**
     * Ignores self and always builds this exact class with the given flag.
     */
    public static TElSimpleSAMLIdPServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElThread> self, boolean create)
    {
        return new TElSimpleSAMLIdPServerSessionThread(create);
    }
    /**
     * Empty; the static block below calls it once when the class is loaded.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
    static
    {
        fpc_init_typed_consts_helper();
    }
}
