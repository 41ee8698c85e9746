/*
 * A per-connection session thread that builds a SAML service-provider transport and configures it
 * from the simple SP server that owns it. createTransport creates the TElSAMLServiceProvider and
 * keeps it in FServer. setup then copies the owner's settings onto it: URLs, certificates, IDP
 * service lists, bindings and signing flags. setup also binds the provider's events to handler
 * methods of this thread by name. FServer is assigned only in createTransport, so setup must run
 * after it. The SP-specific handlers forward each event to the owner's matching handler when one
 * is assigned, and doSrvResourceRequested also records whether a custom response was chosen, which
 * getCustomResponse reports.
 */
package obnorix.SAMLSP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLNameIDPolicyElement;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TElSAMLStatusElement;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TElSimpleSAMLServerSessionThread;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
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
import obnorix.SSLServer.TElSSLServer;

public class TElSimpleSAMLSPServerSessionThread extends TElSimpleSAMLServerSessionThread 
{
	/**
	 * Provider created by createTransport; it stays null until then, which is why getSSLServer
	 * tests it before use.
	 */
	TElSAMLServiceProvider FServer ;
	/**
	 * Casts the inherited owner field to the SP server type; setup uses this and a cast of
	 * getOwner() interchangeably to read settings.
	 */
	final TElSimpleSAMLSPServer getSPOwner(){return (TElSimpleSAMLSPServer)FOwner;}
	/**
	 * Recomputed after every resource request, and true only when the status holder ends at 2; it
	 * starts false.
	 */
	boolean FCustomResponse;
	/**
	 * Invoked by the provider through the binding made in setup; the method name string there must
	 * match this one. The owner's handler receives this thread as sender instead of the provider
	 * that raised the event.
	 */
	protected final void doSrvChangeSPSessionStage(TObject Sender, TElSAMLSPSession Session, TSBSAMLSPStage Stage) 
	{
		FpcBaseProcVarType temp1;
		TSBSAMLChangeSPSessionStageEvent x1;
		// An unassigned owner handler has null method code, so the event is dropped without any
		// effect.
		if ((temp1 = ((TElSimpleSAMLSPServer)(this.getOwner())).getOnChangeSessionStage()).method.code != null) 
		{
			x1 = (((TElSimpleSAMLSPServer)(this.getOwner())).getOnChangeSessionStage());
			x1.invoke(this , Session , Stage);
		}
	}
	/**
	 * The policy element is passed through, so any change the owner's handler makes to it is seen
	 * by the provider.
	 */
	protected final void doSrvChooseNameIDPolicy(TObject Sender, TElSAMLSPSession Session, TElSAMLNameIDPolicyElement policy) 
	{
		FpcBaseProcVarType temp1;
		TSBSAMLChooseNameIDPolicyEvent x1;
		if ((temp1 = ((TElSimpleSAMLSPServer)(this.getOwner())).getOnChooseNameIDPolicy()).method.code != null) 
		{
			x1 = (((TElSimpleSAMLSPServer)(this.getOwner())).getOnChooseNameIDPolicy());
			x1.invoke(this , Session , policy);
		}
	}
	/**
	 * useCustomResponse, headersOnly and status are holders, so the owner's handler answers by
	 * changing their values rather than by returning anything.
	 */
	protected final void doSrvResourceRequested(TObject Sender, String protectedResourceName, TSBBoolean useCustomResponse, TSBBoolean headersOnly, TSBInteger status) 
	{
		FpcBaseProcVarType temp1;
		TSBSAMLResourceRequestedEvent x1;
		if ((temp1 = ((TElSimpleSAMLSPServer)(this.getOwner())).getOnResourceRequested()).method.code != null) 
		{
			x1 = (((TElSimpleSAMLSPServer)(this.getOwner())).getOnResourceRequested());
			x1.invoke(this , protectedResourceName , useCustomResponse , headersOnly , status);
		}
		// Evaluated even when no handler is assigned, so the result then depends on the status the
		// provider passed in. For example, a handler that sets status to 2 makes this true, and
		// any other value makes it false.
		FCustomResponse = TSBInteger.equal(status, 2);
	}
	/**
	 * The owner's handler fills the handle holder; the provider later passes that object back to
	 * the read and close events.
	 */
	protected final void doSrvResourceOpen(TObject Sender, String resourceFileName, TSBObject handle) 
	{
		FpcBaseProcVarType temp1;
		TSBSAMLResourceOpenEvent x1;
		if ((temp1 = ((TElSimpleSAMLSPServer)(this.getOwner())).getOnResourceOpen()).method.code != null) 
		{
			x1 = (((TElSimpleSAMLSPServer)(this.getOwner())).getOnResourceOpen());
			x1.invoke(this , resourceFileName , handle);
		}
	}
	/**
	 * The owner's handler writes data into buffer and reports how many bytes it wrote through the
	 * count holder.
	 */
	protected final void doSrvResourceRead(TObject Sender, Object handle, byte[] buffer, TSBInteger count) 
	{
		FpcBaseProcVarType temp1;
		TSBSAMLResourceReadEvent x1;
		if ((temp1 = ((TElSimpleSAMLSPServer)(this.getOwner())).getOnResourceRead()).method.code != null) 
		{
			x1 = (((TElSimpleSAMLSPServer)(this.getOwner())).getOnResourceRead());
			x1.invoke(this , handle , buffer , count);
		}
	}
	/**
	 * Receives the same handle object that the open event produced, so the owner can release
	 * whatever it opened.
	 */
	protected final void doSrvResourceClose(TObject Sender, Object handle) 
	{
		FpcBaseProcVarType temp1;
		TSBSAMLResourceCloseEvent x1;
		if ((temp1 = ((TElSimpleSAMLSPServer)(this.getOwner())).getOnResourceClose()).method.code != null) 
		{
			x1 = (((TElSimpleSAMLSPServer)(this.getOwner())).getOnResourceClose());
			x1.invoke(this , handle);
		}
	}
	/**
	 * The owner's handler decides through the Accept holder whether this IDP descriptor from the
	 * metadata is used.
	 */
	protected final void doSrvChooseMetadataIDPDescriptor(TObject Sender, TElSAMLEntityDescriptorElement descriptor, TSBBoolean Accept) 
	{
		FpcBaseProcVarType temp1;
		TSBSAMLChooseMetadataDescriptorEvent x1;
		if ((temp1 = ((TElSimpleSAMLSPServer)(this.getOwner())).getOnChooseMetadataIDPDescriptor()).method.code != null) 
		{
			x1 = (((TElSimpleSAMLSPServer)(this.getOwner())).getOnChooseMetadataIDPDescriptor());
			x1.invoke(this , descriptor , Accept);
		}
	}
	
	@Override
	//override;
	protected TElTransportControlBase createTransport()
	{
		// The assignment and the return happen in one step, so the base class, setup and
		// getSSLServer all work on the same provider instance.
		return FServer = new TElSAMLServiceProvider();
	}
	
	@Override
	//override;
	protected void setup() throws ClassNotFoundException 
	{
		// Set first, before the owner's lists are copied in below.
		FServer.setOwnLists(false);
		
		// TLS mode and certificate storage go on the provider's control object, while the signing
		// storage goes on the provider itself further down.
		FServer.getControl().setSSLMode(this.getSPOwner().getUseTLS());
		FServer.getControl().setCertStorage(this.getSPOwner().getCertStorage());
		// Handlers are bound reflectively by method name and parameter types; Class.forName("[B")
		// resolves the byte[] class, which is why setup declares ClassNotFoundException. A name or
		// signature that does not match the base-class method fails only at bind or invoke time,
		// not at compile time.
		FServer.setOnSend(new TSBSendEvent(this, "doSrvSend", new Class[] {TObject.class, Class.forName("[B")}));
		FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[] {TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
		FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[] {TObject.class}));
		FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose", new Class[] {TObject.class, TSBCloseReason.class}));
		FServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[] {TObject.class, int.class, boolean.class, boolean.class}));
		FServer.setOnSessionCreate(new TSBSAMLSessionEvent(this, "doSrvSessionCreate", new Class[] {TObject.class, TElSAMLSession.class}));
		FServer.setOnSessionDestroy(new TSBSAMLSessionEvent(this, "doSrvSessionDestroy", new Class[] {TObject.class, TElSAMLSession.class}));
		FServer.setOnLogout(new TSBSAMLLogoutEvent(this, "doSrvLogout", new Class[] {TObject.class, TElSAMLSession.class, TElHTTPServerResponseParams.class}));
		FServer.setOnBeforeHTTPSServerUse(new TSBSAMLBeforeHTTPSServerUseEvent(this, "doSrvBeforeHTTPSServerUse", new Class[] {TObject.class, TObject.class}));
		FServer.setOnBeforeHTTPSClientUse(new TSBSAMLBeforeHTTPSClientUseEvent(this, "doSrvBeforeHTTPSClientUse", new Class[] {TObject.class, TObject.class}));
		FServer.setOnRequestPrepared(new TSBSAMLRequestPreparedEvent(this, "doSrvRequestPrepared", new Class[] {TObject.class, TElSAMLRequestAbstractType.class}));
		FServer.setOnRequestReceived(new TSBSAMLRequestReceivedEvent(this, "doSrvRequestReceived", new Class[] {TObject.class, TElSAMLRequestAbstractType.class, TSBBoolean.class}));
		FServer.setOnResponseReceived(new TSBSAMLResponseReceivedEvent(this, "doSrvResponseReceived", new Class[] {TObject.class, TElSAMLStatusResponseType.class, TSBBoolean.class}));
		FServer.setOnResponsePrepared(new TSBSAMLResponsePreparedEvent(this, "doSrvResponsePrepared", new Class[] {TObject.class, TElSAMLStatusResponseType.class}));
		FServer.setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this, "doSrvMetadataPrepared", new Class[] {TObject.class, TElSAMLMetadata.class, TSBBoolean.class}));
		FServer.setOnBindingXMLPrepared(new TSBSAMLBindingXMLPreparedEvent(this, "doSrvBindingXMLPrepared", new Class[] {TObject.class, boolean.class, String.class, TSBString.class}));
		FServer.setOnBindingXMLReceived(new TSBSAMLBindingXMLReceivedEvent(this, "doSrvBindingXMLReceived", new Class[] {TObject.class, boolean.class, TSBString.class}));
		FServer.setOnBeforeBindingUse(new TSBSAMLBeforeBindingUseEvent(this, "doSrvBeforeBindingUse", new Class[] {TObject.class, TElSAMLBinding.class, TSBSAMLBindingMode.class}));
		FServer.setOnResponseStatusCode(new TSBSAMLResponseStatusCodeEvent(this, "doSrvResponseStatusCode", new Class[] {TObject.class, TSBInteger.class, TSBString.class, TSBBoolean.class}));
		FServer.setOnResponderError(new TSBSAMLResponderErrorEvent(this, "doSrvResponderError", new Class[] {TObject.class, TElSAMLStatusElement.class, TSBInteger.class, TSBString.class}));
		
		FServer.setURL(this.getSPOwner().getURL());
		FServer.setServerName(this.getSPOwner().getServerName());
		FServer.setMetadataURL(this.getSPOwner().getMetadataURL());
		FServer.setSignMetadata(this.getSPOwner().getSignMetadata());
		FServer.setSessionCookieName(this.getSPOwner().getSessionCookieName());
		FServer.setSAMLSessionCookieName(this.getSPOwner().getSAMLSessionCookieName());
		FServer.setSessionTTL(this.getSPOwner().getSessionTTL());
		FServer.setSigningCertificate(this.getSPOwner().getSigningCertificate());
		FServer.setCertStorage(this.getSPOwner().getSigningCertStorage());
		FServer.setEncryptionCertificate(this.getSPOwner().getEncryptionCertificate());
		FServer.setMetaSigningCertificate(this.getSPOwner().getMetaSigningCertificate());
		FServer.setAccessLevel(this.getSPOwner().getAccessLevel());
		FServer.setMaxIssueInstantTimeDiff(this.getSPOwner().getMaxIssueInstantTimeDiff());
		FServer.setSessionManager(this.getSPOwner().getSessionManager());
		FServer.setSingleLogoutService(this.getSPOwner().getSingleLogoutService());
		FServer.setUseZeroIndexForDefaultServices(this.getSPOwner().getUseZeroIndexForDefaultServices());
		
		// Local copy of the cast owner, used for the rest of the configuration.
		TElSimpleSAMLSPServer owner = (TElSimpleSAMLSPServer)this.getOwner();
		
		byte[] sourceID = owner.getSourceID();
		// A null and an empty ID both count as length 0, so the provider's own source ID is
		// replaced only by a non-empty value.
		if ((sourceID != null ? sourceID.length : 0) > 0) 
		{
			FServer.setSourceID(owner.getSourceID());
		}
		byte[] idpSourceID = owner.getIDPSourceID();
		if ((idpSourceID != null ? idpSourceID.length : 0) > 0) 
		{
			FServer.setIDPSourceID(owner.getIDPSourceID());
		}
		int tmpStart = 0;
		// Each service list is copied by index; a count of 0 gives a limit of -1 and skips the
		// loop, and a count of 3 copies indexes 0, 1 and 2.
		int tmpLimit = owner.getIDPSingleSignOnServiceCount()-1;
		if(tmpLimit >= 0)
		{
		for(int k = tmpStart; k <= tmpLimit; k++)
		      {
		        FServer.addIDPSingleSignOnService(owner.getIDPSingleSignOnServices(k));
		      }
		}
		
		tmpStart = 0;
		// Same index copy as above, for single logout services.
		tmpLimit = owner.getIDPSingleLogoutServiceCount()-1;
		if(tmpLimit >= 0)
		{
		for(int k = tmpStart; k <= tmpLimit; k++)
		      {
		        FServer.addIDPSingleLogoutService(owner.getIDPSingleLogoutServices(k));
		      }
		
		}
		
		tmpStart = 0;
		// Same index copy, for artifact resolution services.
		tmpLimit = owner.getIDPArtifactResolutionServiceCount()-1;
		if(tmpLimit >= 0)
		{
		for(int k = tmpStart; k <= tmpLimit; k++)
		      {
		        FServer.addIDPArtifactResolutionService(owner.getIDPArtifactResolutionServices(k));
		      }
		
		}
		
		tmpStart = 0;
		// Same index copy, for attribute query services.
		tmpLimit = owner.getIDPAttributeQueryServiceCount()-1;
		if(tmpLimit >= 0)
		{
		for(int k = tmpStart; k <= tmpLimit; k++)
		      {
		        FServer.addIDPAttributeQueryService(owner.getIDPAttributeQueryServices(k));
		      }
		
		}
		
		// assign copies the contents of the owner's lists into the provider's own list objects
		// rather than sharing the list objects.
		FServer.getProtectedResources().assign(owner.getProtectedResources());
		FServer.getIDPNameIDFormats().assign(owner.getIDPNameIDFormats());
		
		// Metadata and its caching flag are set after the service lists have been added.
		FServer.setMetadata(owner.getMetadata());
		FServer.setCacheMetadata(owner.getCacheMetadata());
		
		FServer.setAutoIDPSourceID(owner.getAutoIDPSourceID());
		FServer.setAssertionsOneTimeUseCache(owner.getAssertionsOneTimeUseCache());
		FServer.setSPToIDPBinding(owner.getSPToIDPBinding());
		FServer.setPreferredIDPToSPBinding(owner.getPreferredIDPToSPBinding());
		FServer.setSingleLogoutServiceBindings(owner.getSingleLogoutServiceBindings());
		FServer.setAssertionConsumerServiceBindings(owner.getAssertionConsumerServiceBindings());
		FServer.setAssertionConsumerService(owner.getAssertionConsumerService());
		FServer.setArtifactResolutionService(owner.getArtifactResolutionService());
		FServer.setLogoutPage(owner.getLogoutPage());
		FServer.setIssuer(owner.getIssuer());
		FServer.setSendBufferSize(owner.getSendBufferSize());
		FServer.setIDPSigningCertificate(owner.getIDPSigningCertificate());
		FServer.setIDPEncryptionCertificate(owner.getIDPEncryptionCertificate());
		FServer.setIDPMetaSigningCertificate(owner.getIDPMetaSigningCertificate());
		FServer.setIDPAllowCreateIdentifier(owner.getIDPAllowCreateIdentifier());
		FServer.setIDPNameIDFormatIndex(owner.getIDPNameIDFormatIndex());
		FServer.setIDPPreferredNameIDFormat(owner.getIDPPreferredNameIDFormat());
		FServer.setSignAuthnRequests(owner.getSignAuthnRequests());
		FServer.setSignLogoutRequests(owner.getSignLogoutRequests());
		FServer.setSignArtifactResolveRequests(owner.getSignArtifactResolveRequests());
		FServer.setWantAssertionsSigned(owner.getWantAssertionsSigned());
		FServer.setRedirectOnLogoutPage(owner.getRedirectOnLogoutPage());
		FServer.setArtifactStorage(owner.getArtifactStorage());
		FServer.setRedirectToSuppliedResource(owner.getRedirectToSuppliedResource());
		
		FServer.setIDPEntityID(owner.getIDPEntityID());
		
		// The SP-specific events are bound last, to this class's forwarding methods; the string
		// names must match the methods above exactly.
		FServer.setOnChangeSessionStage(new TSBSAMLChangeSPSessionStageEvent(this, "doSrvChangeSPSessionStage", new Class[] {TObject.class, TElSAMLSPSession.class, TSBSAMLSPStage.class}));
		FServer.setOnResourceRequested(new TSBSAMLResourceRequestedEvent(this, "doSrvResourceRequested", new Class[] {TObject.class, String.class, TSBBoolean.class, TSBBoolean.class, TSBInteger.class}));
		FServer.setOnResourceOpen(new TSBSAMLResourceOpenEvent(this, "doSrvResourceOpen", new Class[] {TObject.class, String.class, TSBObject.class}));
		FServer.setOnResourceRead(new TSBSAMLResourceReadEvent(this, "doSrvResourceRead", new Class[] {TObject.class, Object.class, Class.forName("[B"), TSBInteger.class}));
		FServer.setOnResourceClose(new TSBSAMLResourceCloseEvent(this, "doSrvResourceClose", new Class[] {TObject.class, Object.class}));
		FServer.setOnChooseMetadataIDPDescriptor(new TSBSAMLChooseMetadataDescriptorEvent(this, "doSrvChooseMetadataIDPDescriptor", new Class[] {TObject.class, TElSAMLEntityDescriptorElement.class, TSBBoolean.class}));
		FServer.setOnChooseNameIDPolicy(new TSBSAMLChooseNameIDPolicyEvent(this, "doSrvChooseNameIDPolicy", new Class[] {TObject.class, TElSAMLSPSession.class, TElSAMLNameIDPolicyElement.class}));
	}
	
	/**
	 * Only delegates to the base destructor; FServer is not released here.
	 */
	@Override
	//override;
	public void Destroy()
	{
		
		super.Destroy();
	}
	
	@Override
	public TElSSLServer getSSLServer() { TElSAMLServiceProvider temp1; return (temp1 = FServer) == null ? null : temp1.FHTTPSServer.getSSLServer(); }
	/**
	 * Reflects only the most recent resource request handled by this thread.
	 */
	public boolean getCustomResponse() { return FCustomResponse; }

	@Override
	//override;
	protected TElX509Certificate getBindingVerificationCert() { return ((TElSimpleSAMLSPServer)this.getOwner()).getIDPSigningCertificate(); }

	public TElSimpleSAMLSPServerSessionThread()
	{
		// Relies on the implicit no-argument base constructor.
		FCustomResponse = false;
	}

	public TElSimpleSAMLSPServerSessionThread(boolean Create )
	{
		// Passes the flag to the base constructor; FCustomResponse keeps its default of false.
		super(Create);
	}
	
	 // class function
	public static TElSimpleSAMLSPServerSessionThread create( Class<? extends TElThread> isTClass, boolean Create  )
	{
			 final FpcBaseProcVarType x1; ;
			// Looks up create__fpcvirtualclassmethod__ on the class passed in, not on this class,
			// and casts the result to this type. A subclass that declares its own static method of
			// that name therefore gets its own instance.
			return ((VirtualClassMethodProcVar)(x1 = new VirtualClassMethodProcVar(isTClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}))).invoke(Create);
	}
	// class function
	public static TElSimpleSAMLSPServerSessionThread create__fpcvirtualclassmethod__( Class<? extends TElThread> isTClass, boolean Create ) 
	{
		// This version ignores isTClass and always builds this class with the given flag.
		return new TElSimpleSAMLSPServerSessionThread(Create);
	}
	
	/**
	 * Typed wrapper that adds an invoke which boxes the flag and casts the returned object to the
	 * session thread type.
	 */
	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
	{
		public VirtualClassMethodProcVar()
		{
			super();
		}

		public VirtualClassMethodProcVar(Object target, String methodName, Class[] args)
		{
			super(target, methodName, args);
		}

		public VirtualClassMethodProcVar(TMethod method)
		{
			super(method);
		}

		/**
		 * A result of any other type raises ClassCastException here.
		 */
		public final TElSimpleSAMLSPServerSessionThread invoke(boolean Create){ return (TElSimpleSAMLSPServerSessionThread)invokeObjectFunc(new Object[] {Create}); }
	}
	/**
	 * Empty initializer; it runs once, from the static block, when the class is loaded.
	 */
	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}
}
