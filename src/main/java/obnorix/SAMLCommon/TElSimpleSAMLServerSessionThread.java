package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SSLServer.TElSimpleSSLServerThread;

/**
 * Session thread of a TElSimpleSAMLServer. Each doSrv* method forwards an event to the matching
 * handler on the owning server. The sender passed on is always this thread, not the sender that
 * was received.
 */
public class TElSimpleSAMLServerSessionThread extends TElSimpleSSLServerThread
{
    public TElSimpleSAMLServerSessionThread() {
    }
	
	/// <summary>
	///   Destroys an instance of <c>TElSimpleSAMLServerSessionThread</c>.
	/// </summary>
    @Override
	public void Destroy() {
		super.Destroy();
	}

	protected void cleanup() {
		super.cleanup();
	}

	final TElSimpleSAMLServer getOwner_2()
    {
        // The cast assumes FOwner is a TElSimpleSAMLServer. Any other owner makes every doSrv*
        // method throw ClassCastException.
        return (TElSimpleSAMLServer)(this.FOwner);
    }

	protected final void doSrvSessionCreate(TObject sender, TElSAMLSession session) {
		// A handler counts as assigned only when its method code is non-null. Unassigned events
		// are dropped quietly, so var-style arguments keep whatever value the caller set.
		if (getOwner_2().getOnSessionCreate().method.code != null)
			getOwner_2().getOnSessionCreate().invoke(this, session);
	}

	protected final void doSrvSessionDestroy(TObject sender, TElSAMLSession session) {
		if (getOwner_2().getOnSessionDestroy().method.code != null)
			getOwner_2().getOnSessionDestroy().invoke(this, session);
	}

	protected final void doSrvLogout(TObject sender, TElSAMLSession session, TElHTTPServerResponseParams parameters) {
		if (getOwner_2().getOnLogout().method.code != null)
			getOwner_2().getOnLogout().invoke(this, session, parameters);
	}

	protected final void doSrvMetadataPrepared(TObject sender, TElSAMLMetadata metadata, TSBBoolean okToSend) {
		if (getOwner_2().getOnMetadataPrepared().method.code != null)
			getOwner_2().getOnMetadataPrepared().invoke(this, metadata, okToSend);
	}

	protected TElX509Certificate getBindingSigningCert()
	{
		return getOwner_2().getSigningCertificate();
	}

	/**
	 * Returns null here, so verifying modes switch signature verification off unless a subclass
	 * supplies a certificate.
	 */
	protected TElX509Certificate getBindingVerificationCert()
	{
		return null;
	}

	protected String getBindingSignatureAlgorithm()
	{
		return getOwner_2().getSignatureAlgorithm();
	}

	/**
	 * Only redirect bindings get key setup. Other binding types go straight to the owner's handler
	 * unchanged.
	 */
	protected final void doSrvBeforeBindingUse(TObject sender, TElSAMLBinding binding, TSBSAMLBindingMode mode) {
		if (binding instanceof TElSAMLRedirectBinding) {
			TElX509Certificate cert = null;
			// modes 0 and 3 verify incoming signatures, modes 1 and 2 sign outgoing messages
			if (mode.fpcOrdinal() == 0 || mode.fpcOrdinal() == 3) {
				cert = getBindingVerificationCert();
				((TElSAMLRedirectBinding)binding).setVerifySignatures(cert != null);
			} else if (mode.fpcOrdinal() == 2 || mode.fpcOrdinal() == 1) {
				cert = getBindingSigningCert();
			}

			// With no certificate, the binding's key material and algorithm are left untouched.
			if (cert != null) {
				((TElSAMLRedirectBinding)binding).setKeyMaterial(cert.getKeyMaterial());

				String alg = getBindingSignatureAlgorithm();
				// An empty algorithm leaves the binding's own default in place.
				if (!SBStrUtils.stringIsEmpty(alg))
					((TElSAMLRedirectBinding)binding).setSignatureAlg(alg);
			}
		}

		// The owner's handler runs after key setup, so it can override the certificate or
		// algorithm chosen above.
		if (getOwner_2().getOnBeforeBindingUse().method.code != null)
			getOwner_2().getOnBeforeBindingUse().invoke(this, binding, mode);
	}

	protected final void doSrvBeforeHTTPSServerUse(TObject sender, TObject server) {
		if (getOwner_2().getOnBeforeHTTPSServerUse().method.code != null)
			getOwner_2().getOnBeforeHTTPSServerUse().invoke(this, server);
	}

	protected final void doSrvBeforeHTTPSClientUse(TObject sender, TObject client) {
		if (getOwner_2().getOnBeforeHTTPSClientUse().method.code != null)
			getOwner_2().getOnBeforeHTTPSClientUse().invoke(this, client);
	}

	protected final void doSrvRequestPrepared(TObject sender, TElSAMLRequestAbstractType request) {
		if (getOwner_2().getOnRequestPrepared().method.code != null)
			getOwner_2().getOnRequestPrepared().invoke(this, request);
	}

	protected final void doSrvResponsePrepared(TObject sender, TElSAMLStatusResponseType response) {
		if (getOwner_2().getOnResponsePrepared().method.code != null)
			getOwner_2().getOnResponsePrepared().invoke(this, response);
	}

	protected final void doSrvResponseReceived(TObject sender, TElSAMLStatusResponseType response, TSBBoolean validate) {
		if (getOwner_2().getOnResponseReceived().method.code != null)
			getOwner_2().getOnResponseReceived().invoke(this, response, validate);
	}

	protected final void doSrvRequestReceived(TObject sender, TElSAMLRequestAbstractType request, TSBBoolean validate) {
		if (getOwner_2().getOnRequestReceived().method.code != null)
			getOwner_2().getOnRequestReceived().invoke(this, request, validate);
	}

	protected final void doSrvBindingXMLPrepared(TObject sender, boolean isRequest, String xmlns, TSBString buffer) {
		if (getOwner_2().getOnBindingXMLPrepared().method.code != null)
			getOwner_2().getOnBindingXMLPrepared().invoke(this, isRequest, xmlns, buffer);
	}

	protected final void doSrvBindingXMLReceived(TObject sender, boolean isRequest, TSBString buffer) {
		if (getOwner_2().getOnBindingXMLReceived().method.code != null)
			getOwner_2().getOnBindingXMLReceived().invoke(this, isRequest, buffer);
	}

	protected final void doSrvResponseStatusCode(TObject sender, TSBInteger statusCode, TSBString statusDescription, TSBBoolean failure) {
		if (getOwner_2().getOnResponseStatusCode().method.code != null)
			getOwner_2().getOnResponseStatusCode().invoke(this, statusCode, statusDescription, failure);
	}

	protected final void doSrvVerifyCredentials(TObject sender, String user, String password, String entityId, TSBBoolean valid) {
		if (getOwner_2().getOnVerifyCredentials().method.code != null)
			getOwner_2().getOnVerifyCredentials().invoke(this, user, password, entityId, valid);
	}

	protected final void doSrvResponderError(TObject sender, TElSAMLStatusElement statusElement, TSBInteger errorCode, TSBString errorText) {
		if (getOwner_2().getOnResponderError().method.code != null)
			getOwner_2().getOnResponderError().invoke(this, statusElement, errorCode, errorText);
	}

    public TElSimpleSAMLServerSessionThread(boolean createSuspended) {
        super(createSuspended);
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElSimpleSAMLServerSessionThread create(Class<? extends TElThread> cls, boolean createSuspended)
    {
        VirtualClassMethod virtualMethod = new VirtualClassMethod();
        // The target is looked up by name on cls with a (Class, boolean) signature. A subclass
        // picks its own construction by declaring a static method of that name.
        FpcBaseProcVarType tmpVar_virtualMethod = new VirtualClassMethod(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class});
        tmpVar_virtualMethod.fpcDeepCopy(virtualMethod);
        return virtualMethod.invoke(createSuspended);
    }

    private static final class VirtualClassMethod extends FpcBaseProcVarType
    {
        public VirtualClassMethod() {}
        public VirtualClassMethod(Object aData, String aMethodName, Class[] aParamTypes)
        {
            super(aData, aMethodName, aParamTypes); 
        }
        public VirtualClassMethod(TMethod tmethod)
        {
            super(tmethod); 
        }
        public final TElSimpleSAMLServerSessionThread invoke(boolean createSuspended)
        {
            return (TElSimpleSAMLServerSessionThread)super.invokeObjectFunc(new Object[] {
                createSuspended});
        }
    }

    /**
     * cls is ignored, so this always builds a plain TElSimpleSAMLServerSessionThread.
     */
    public static TElSimpleSAMLServerSessionThread create__fpcvirtualclassmethod__(Class<? extends TElThread> cls, boolean createSuspended)
    {
        TElSimpleSAMLServerSessionThread self = new  TElSimpleSAMLServerSessionThread(createSuspended);
        return self;
    }
	
	static
    {
        fpc_init_typed_consts_helper();
    }

	public static void fpc_init_typed_consts_helper()
    {
    }

}
