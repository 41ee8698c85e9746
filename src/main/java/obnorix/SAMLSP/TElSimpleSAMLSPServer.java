/*
 * A configurable SAML service-provider server. It holds the SP's own settings (endpoint paths,
 * bindings, signing flags, source IDs, name-ID formats), lists of IdP endpoints, IdP certificates
 * and event handlers. saveMetadata copies these settings onto a temporary TElSAMLServiceProvider
 * and has it write the metadata. loadIDPMetadata parses IdP metadata and checks it with the IdP
 * meta-signing certificate when one is set, so that certificate must be assigned before loading.
 * processGenericRequest runs a single request through a freshly created session thread and its
 * transport.
 */
package obnorix.SAMLSP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomTCPServerThread;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSimpleSAMLServer;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResourceCloseEvent;
import obnorix.SAMLCommon.TSBSAMLResourceOpenEvent;
import obnorix.SAMLCommon.TSBSAMLResourceReadEvent;
import obnorix.SAMLCommon.TSBSAMLResourceRequestedEvent;
import obnorix.SAMLCommon.TSBSAMLResponderErrorEvent;

/**
 * Most event handlers are kept in fields that are allocated once; setters deep-copy into them and
 * getters hand back copies, so callers never hold the stored instance.
 */
public class TElSimpleSAMLSPServer extends TElSimpleSAMLServer 
{

	/**
	 * Held by reference only: setArtifactStorage stores the caller's object and Destroy does not
	 * release it.
	 */
	protected TElCustomArtifactStorage FArtifactStorage;

	/**
	 * Held by reference only, like FArtifactStorage; Destroy does not release it and saveMetadata
	 * passes it on to the temporary provider.
	 */
	protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;

	protected TElX509Certificate FIDPEncryptionCertificate;

	protected String FIDPEntityID;	

	/**
	 * When set, loadIDPMetadata attaches a signature handler with this certificate before parsing;
	 * when null, metadata is loaded without one.
	 */
	protected TElX509Certificate FIDPMetaSigningCertificate;

	protected TElX509Certificate FIDPSigningCertificate;

	protected String FIssuer;

	/**
	 * Created by loadIDPMetadata and set back to null if that load throws, so getMetadata returns
	 * null both before any load and after a failed one.
	 */
	protected TElSAMLMetadata FMetadata;

	protected boolean FProtected;

	protected TSBSAMLResourceRequestedEvent FOnResourceRequested;

	protected TSBSAMLResourceOpenEvent FOnResourceOpen;

	protected TSBSAMLResourceReadEvent FOnResourceRead;

	protected TSBSAMLResourceCloseEvent FOnResourceClose;

	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse;

	protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage; 

	protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor;

	protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy;

	protected TSBSAMLResponderErrorEvent FOnResponderError;

	/**
	 * Created at declaration and released in Destroy; saveMetadata assigns its contents into the
	 * temporary provider's own list.
	 */
	protected TElStringList FProtectedResources = new TElStringList();

	protected ArrayList FIDPSingleSignOnServices;

	protected ArrayList FIDPSingleLogoutServices;

	protected ArrayList FIDPArtifactResolutionServices;

	protected ArrayList FIDPAttributeQueryServices;

	protected ArrayList FAttributeConsumingServices;

	protected String FACS;

	protected String FLogoutPage;

	protected int FSendBufferSize;

	protected String FRedirectOnLogoutPage;

	/**
	 * Starts as an empty array; setIDPSourceID ignores null or empty input, and saveMetadata
	 * forwards the value only when it is non-empty.
	 */
	protected byte[] FIDPSourceID;
	
	/**
	 * Same rules as FIDPSourceID: empty by default, empty or null updates ignored, and forwarded
	 * by saveMetadata only when non-empty.
	 */
	protected byte[] FSourceID;

	protected boolean FAutoIDPSourceID;

	protected boolean FRedirectToSuppliedResource;

	protected TElStringList FIDPNameIDFormats;

	/**
	 * The constructor pairs 0 with a one-entry FIDPNameIDFormats list; setIDPNameIDFormatIndex
	 * does not check the value against the list size.
	 */
	protected int FIDPNameIDFormatIndex;

	protected String FIDPPreferredNameIDFormat;

	/**
	 * Stored as a raw code and passed unchanged to the temporary provider in saveMetadata; the
	 * class itself does not interpret it.
	 */
	protected short FSPToIDPBinding;			

	protected short FPreferredIDPToSPBinding;

	/**
	 * Raw code that saveMetadata hands to the provider as its AssertionConsumerService bindings;
	 * the default is set in the constructor.
	 */
	protected short FACSBindings;				

	protected String FRequireAuthnContextClass;

	protected boolean FSignAuthnRequests;

	protected boolean FSignLogoutRequests;

	protected boolean FSignArtifactResolveRequests;

	protected boolean FWantAssertionsSigned;

	protected boolean FIDPAllowCreateIdentifier;

	/**
	 * Only stored here and forwarded to the temporary provider in saveMetadata.
	 */
	protected boolean FUseZeroIndexForDefaultServices;

	
	/**
	 * Every event field is allocated empty up front, so the setters can deep-copy into them and
	 * the getters can copy out without null checks.
	 */
	public TElSimpleSAMLSPServer()
    {
		super();
		
		FOnResourceRequested = new TSBSAMLResourceRequestedEvent();
		FOnResourceOpen = new TSBSAMLResourceOpenEvent();
		FOnResourceRead = new TSBSAMLResourceReadEvent();
		FOnResourceClose = new TSBSAMLResourceCloseEvent();
		FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
		FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
		FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
		FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
		FOnResponderError = new TSBSAMLResponderErrorEvent();
		
		FIDPSingleSignOnServices = new ArrayList();

		FIDPSingleLogoutServices = new ArrayList();
		FIDPArtifactResolutionServices = new ArrayList();
		FIDPAttributeQueryServices = new ArrayList();
		FAttributeConsumingServices = new ArrayList();
		FACS = "/sp/AssertionConsumerService"; //$NON-NLS-1$
		// FSLS, FARS and FServerName are inherited fields; their defaults are set here alongside
		// this class's own paths.
		FSLS = "/sp/SingleLogoutService"; //$NON-NLS-1$
		FARS = "/sp/ArtifactResolutionService"; //$NON-NLS-1$
		FLogoutPage = "/sp/logout"; //$NON-NLS-1$
		// 1048576 is 2^20 bytes; this class only stores the value and exposes it through its
		// getter and setter.
		FSendBufferSize = 1048576;
		FServerName = "ObnoRix SAML SP"; //$NON-NLS-1$
		FRedirectOnLogoutPage = SBStrUtils.EmptyString;
		
		FIDPSourceID = SBUtils.emptyArray();
		FSourceID = SBUtils.emptyArray();
		FAutoIDPSourceID = true;
		FRedirectToSuppliedResource = true;
		
		FIDPNameIDFormats = new TElStringList();
		// The default list holds one entry, the same format set as the preferred one just below,
		// so index 0 and the preferred format agree.
		FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient"); //$NON-NLS-1$
		FIDPNameIDFormatIndex = 0;
		FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient"; //$NON-NLS-1$
		FSPToIDPBinding = 8;
		FPreferredIDPToSPBinding = 16;
		FACSBindings = 56;
		FRequireAuthnContextClass = SBStrUtils.EmptyString;
		FSignAuthnRequests = false;
		FSignLogoutRequests = false;
		FSignArtifactResolveRequests = false;
		FWantAssertionsSigned = false;
		FIDPAllowCreateIdentifier = true;
		FUseZeroIndexForDefaultServices = false;
		
    }
	
	/**
	 * Releases owned objects and strings by wrapping each field in a one-element array so the
	 * helper can reset it, then copying the reset value back into the field; super.Destroy runs
	 * last.
	 */
	@Override
	public void Destroy()
	{
		{
			Object tempObject[] = new Object[] { FProtectedResources }; 
			SBUtils.freeAndNil(tempObject);
			FProtectedResources = (TElStringList) tempObject[0]; }
		{
			Object tempObject[] = new Object[] { FMetadata }; 
			SBUtils.freeAndNil(tempObject);
			FMetadata = (TElSAMLMetadata) tempObject[0]; }
		{
			Object tempObject[] = new Object[] { FIDPNameIDFormats }; 
			SBUtils.freeAndNil(tempObject);
			FIDPNameIDFormats = (TElStringList) tempObject[0]; }
		{
			String tempObject[] = new String[] {FACS}; 
			system.fpc_initialize_array_unicodestring(tempObject,0 );
			tempObject[0] = FACS;
			SBUtils.releaseString(tempObject);
			FACS = tempObject[0]; 
			}
		{
			String tempObject[] = new String[] {FARS}; 
			system.fpc_initialize_array_unicodestring(tempObject,0 );
			tempObject[0] = FARS;
			SBUtils.releaseString(tempObject);
			FARS = tempObject[0]; 
			}
		{
			String tempObject[] = new String[] {FLogoutPage}; 
			system.fpc_initialize_array_unicodestring(tempObject,0 );
			tempObject[0] = FLogoutPage;
			SBUtils.releaseString(tempObject);
			FLogoutPage = tempObject[0]; 
			}
		{
			String tempObject[] = new String[] {FRequireAuthnContextClass}; 
			system.fpc_initialize_array_unicodestring(tempObject,0 );
			tempObject[0] = FRequireAuthnContextClass;
			SBUtils.releaseString(tempObject);
			FRequireAuthnContextClass = tempObject[0]; 
			}
		{
			String tempObject[] = new String[] {FIDPPreferredNameIDFormat}; 
			system.fpc_initialize_array_unicodestring(tempObject,0 );
			tempObject[0] = FIDPPreferredNameIDFormat;
			SBUtils.releaseString(tempObject);
			FIDPPreferredNameIDFormat = tempObject[0]; 
			}
		{
			byte[] tempObject[] = new byte[][] {FIDPSourceID}; 
			system.fpc_initialize_array_dynarr(tempObject,0 );
			tempObject[0] = FIDPSourceID;
			SBUtils.releaseArray(tempObject);
			FIDPSourceID = tempObject[0]; 
			}
		{
			byte[] tempObject[] = new byte[][] {FSourceID}; 
			system.fpc_initialize_array_dynarr(tempObject,0 );
			tempObject[0] = FSourceID;
			SBUtils.releaseArray(tempObject);
			FSourceID = tempObject[0]; 
			}
		
		// Each endpoint list goes through SBXMLSAMLCore.freeList before the list object itself is
		// released further down, so the entries are dealt with while the list still exists.
		SBXMLSAMLCore.freeList(FIDPSingleSignOnServices);
		SBXMLSAMLCore.freeList(FIDPSingleLogoutServices);
        SBXMLSAMLCore.freeList(FIDPArtifactResolutionServices);
        SBXMLSAMLCore.freeList(FIDPAttributeQueryServices);
        SBXMLSAMLCore.freeList(FAttributeConsumingServices);

		{
			Object tempObject[] = new Object[] { FIDPSingleSignOnServices }; 
			SBUtils.freeAndNil(tempObject);
			FIDPSingleSignOnServices = (ArrayList) tempObject[0]; }
		{
			Object tempObject[] = new Object[] { FIDPSingleLogoutServices }; 
			SBUtils.freeAndNil(tempObject);
			FIDPSingleLogoutServices = (ArrayList) tempObject[0]; }
		{
			Object tempObject[] = new Object[] { FIDPArtifactResolutionServices }; 
			SBUtils.freeAndNil(tempObject);
			FIDPArtifactResolutionServices = (ArrayList) tempObject[0]; }
		{
			Object tempObject[] = new Object[] { FIDPAttributeQueryServices }; 
			SBUtils.freeAndNil(tempObject);
			FIDPAttributeQueryServices = (ArrayList) tempObject[0]; }
		{
			Object tempObject[] = new Object[] { FAttributeConsumingServices }; 
			SBUtils.freeAndNil(tempObject);
			FAttributeConsumingServices = (ArrayList) tempObject[0]; }
		{
			// The three IdP certificates are owned here: they are set through
			// SBXMLSAMLCommon.setCertificate and released in this method.
			Object tempObject[] = new Object[] { FIDPSigningCertificate }; 
			SBUtils.freeAndNil(tempObject);
			FIDPSigningCertificate = (TElX509Certificate) tempObject[0]; }
		{
			Object tempObject[] = new Object[] { FIDPEncryptionCertificate }; 
			SBUtils.freeAndNil(tempObject);
			FIDPEncryptionCertificate = (TElX509Certificate) tempObject[0]; }
		{
			Object tempObject[] = new Object[] { FIDPMetaSigningCertificate }; 
			SBUtils.freeAndNil(tempObject);
			FIDPMetaSigningCertificate = (TElX509Certificate) tempObject[0]; }
		
		// Called after every field of this class has been released, so the base class tears down
		// last.
		super.Destroy();
	}
    
    /**
     * Wraps the field in a one-element array so SBXMLSAMLCommon.setCertificate can replace it,
     * then stores whatever the helper left in the array.
     */
    public final void setIDPSigningCertificate(TElX509Certificate value)
	{ 
		TElX509Certificate arr[] = new TElX509Certificate[] {FIDPSigningCertificate}; 
		SBXMLSAMLCommon.setCertificate(arr, value);
		FIDPSigningCertificate = arr[0];
	}

	
	public final void setIDPEncryptionCertificate(TElX509Certificate value)
	{ 
		TElX509Certificate arr[] = new TElX509Certificate[] {FIDPEncryptionCertificate}; 
		SBXMLSAMLCommon.setCertificate(arr, value);
		FIDPEncryptionCertificate = arr[0];
	}

	
	/**
	 * Must be called before loadIDPMetadata for the loaded metadata to be checked with this
	 * certificate; a later change does not affect metadata that is already loaded.
	 */
	public final void setIDPMetaSigningCertificate(TElX509Certificate value)
	{ 
		TElX509Certificate arr[] = new TElX509Certificate[] {FIDPMetaSigningCertificate}; 
		SBXMLSAMLCommon.setCertificate(arr, value);
		FIDPMetaSigningCertificate = arr[0];
	}

	
	/**
	 * A null or zero-length value is ignored and the previous ID is kept; otherwise the result of
	 * SBStrUtils.sbCopy is stored rather than the caller's reference.
	 */
	public final void setSourceID(byte[] value) 
	{	
		if ((value != null ? value.length : 0) > 0)
		{
			FSourceID = SBStrUtils.sbCopy(value);
		}        
	}

	
	public final void setIDPSourceID(byte[] value)
	{	
		if ((value != null ? value.length : 0) > 0)
		{
			FIDPSourceID = SBStrUtils.sbCopy(value);
		}        
	}
    
    /**
     * Returns null for any index outside 0..count-1 instead of throwing; for example, with 2
     * endpoints, index 2 or -1 gives null.
     */
    protected final TElSAMLEndpoint getIDPSingleSignOnService(int index)
	{
		if ((index < 0) || (FIDPSingleSignOnServices.getCount() <= index))
			return null;
		else
			return (TElSAMLEndpoint) FIDPSingleSignOnServices.getItem(index);
	}
	
	
	protected final TElSAMLEndpoint getIDPSingleLogoutService(int index)
	{
		if ((index < 0) || (FIDPSingleLogoutServices.getCount() <= index))
			return null;
		else
			return (TElSAMLEndpoint) FIDPSingleLogoutServices.getItem(index);	   
	}

	
	protected final TElSAMLEndpoint getIDPArtifactResolutionService(int index)
	{	   
		if ((index < 0) || (FIDPArtifactResolutionServices.getCount() <= index))
			return null;
		else
			return (TElSAMLEndpoint) FIDPArtifactResolutionServices.getItem(index);	    
	}

	
	protected final TElSAMLEndpoint getIDPAttributeQueryService(int index)
	{
		if ((index < 0) || (FIDPAttributeQueryServices.getCount() <= index))
			return null;
		else
			return (TElSAMLEndpoint) FIDPAttributeQueryServices.getItem(index);	    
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
	 * Returns the position given by add_2, which the caller can later pass to the indexed getter
	 * or to removeIDPSingleSignOnService.
	 */
	public final int addIDPSingleSignOnService(TElSAMLEndpoint service)
	{
		return FIDPSingleSignOnServices.add_2(service);
	}

	
	public final int addIDPSingleLogoutService(TElSAMLEndpoint service)
	{
		return FIDPSingleLogoutServices.add_2(service);
	}

	
	public final int addIDPArtifactResolutionService(TElSAMLEndpoint service)
	{
		return FIDPArtifactResolutionServices.add_2(service);
	}

	
	public final int addIDPAttributeQueryService(TElSAMLEndpoint service)
	{
		return FIDPAttributeQueryServices.add_2(service);
	}

	
	/**
	 * An index that is out of range is silently ignored; removeAt shifts the later entries down,
	 * so indexes held by callers can change.
	 */
	public final void removeIDPSingleSignOnService(int index)
	{
		if (index >= 0 && FIDPSingleSignOnServices.getCount() > index)
			FIDPSingleSignOnServices.removeAt(index);
	}

	
	public final void removeIDPSingleLogoutService(int index)
	{
		if (index >= 0 && FIDPSingleLogoutServices.getCount() > index)
			FIDPSingleLogoutServices.removeAt(index);
	}

	
	public final void removeIDPArtifactResolutionService(int index)
	{
		if (index >= 0 && FIDPArtifactResolutionServices.getCount() > index)
			FIDPArtifactResolutionServices.removeAt(index);
	}

	
	public final void removeIDPAttributeQueryService(int index)
	{
		if (index >= 0 && FIDPAttributeQueryServices.getCount() > index)
			FIDPAttributeQueryServices.removeAt(index);
	}	
	
	
    /**
     * Receives the temporary provider's metadata-prepared callback and passes it to this server's
     * own handler, with this server as sender in place of the temporary provider.
     */
    protected final void handleMetadataPrepared(TObject sender,
    		TElSAMLMetadata metadata, TSBBoolean valid)
    {
    	FpcBaseProcVarType tmp = FOnMetadataPrepared;
        // Nothing is invoked when no handler code is assigned; valid is passed through so the
        // handler can change it.
        if (tmp.method.code != null)
        	FOnMetadataPrepared.invoke(this, metadata, valid);        
    }

    
	/**
	 * Builds a throwaway TElSAMLServiceProvider, copies this server's configuration onto it, and
	 * lets it write the metadata; the provider is freed in the finally block even if saving
	 * throws.
	 */
	@Override
	public void saveMetadata(TElStream stream)
	{
		TElSAMLServiceProvider tmpSP = new TElSAMLServiceProvider();
		try
		{
			tmpSP.setURL(FURL);
	        tmpSP.setSPToIDPBinding(FSPToIDPBinding);
	        tmpSP.setSingleLogoutServiceBindings(FSLSBindings);
	        tmpSP.setAssertionConsumerServiceBindings(FACSBindings);
	        tmpSP.setMetadataURL(FMetadataURL);
	        tmpSP.setAssertionConsumerService(getAssertionConsumerService());
	        tmpSP.setSingleLogoutService(getSingleLogoutService());
	        tmpSP.setLogoutPage(getLogoutPage());
	        tmpSP.setIssuer(getIssuer());
	        tmpSP.setSigningCertificate(getSigningCertificate());
	        tmpSP.setEncryptionCertificate(getEncryptionCertificate());
	        tmpSP.setSignMetadata(FSignMetadata);
	        tmpSP.setMetaSigningCertificate(getMetaSigningCertificate());
	        tmpSP.setUseZeroIndexForDefaultServices(FUseZeroIndexForDefaultServices);
	        tmpSP.setArtifactResolutionService(getArtifactResolutionService());

			// Empty source IDs are skipped, so an empty array is never passed to the provider's
			// setters.
			byte[] sourceID = getSourceID();
			if ((sourceID != null ? sourceID.length : 0) > 0)
			{
				tmpSP.setSourceID(getSourceID());
			}

			byte[] idpSourceID = getIDPSourceID();
			if ((idpSourceID != null ? idpSourceID.length : 0) > 0)
			{
				tmpSP.setIDPSourceID(getIDPSourceID());
			}

	        // Contents are assigned into the provider's own lists rather than handing over this
	        // server's list objects.
	        tmpSP.getProtectedResources().assign(getProtectedResources());
	        tmpSP.getIDPNameIDFormats().assign(getIDPNameIDFormats());
	        // Passes the IdP metadata loaded by loadIDPMetadata, or null if none has been loaded.
	        tmpSP.setMetadata(getMetadata());
	        tmpSP.setCacheMetadata(getCacheMetadata());
	        tmpSP.setAutoIDPSourceID(getAutoIDPSourceID());
	        tmpSP.setAssertionsOneTimeUseCache(getAssertionsOneTimeUseCache());
	        tmpSP.setPreferredIDPToSPBinding(getPreferredIDPToSPBinding());
	        tmpSP.setSignAuthnRequests(getSignAuthnRequests());
	        tmpSP.setSignLogoutRequests(getSignLogoutRequests());
	        tmpSP.setSignArtifactResolveRequests(getSignArtifactResolveRequests());
	        tmpSP.setWantAssertionsSigned(getWantAssertionsSigned());
	        tmpSP.setRedirectOnLogoutPage(getRedirectOnLogoutPage());
	        tmpSP.setArtifactStorage(getArtifactStorage());
	        tmpSP.setRedirectToSuppliedResource(getRedirectToSuppliedResource());
	        tmpSP.setIDPEntityID(getIDPEntityID());

			// The handler is bound by the method name string and parameter types, so renaming
			// handleMetadataPrepared or changing its signature breaks this link without any
			// compile-time error.
			TSBSAMLMetadataPreparedEvent tmp = new TSBSAMLMetadataPreparedEvent(this, "handleMetadataPrepared", new Class[] { TObject.class, TElSAMLMetadata.class, TSBBoolean.class }); //$NON-NLS-1$
			tmpSP.setOnMetadataPrepared(tmp);

			tmpSP.saveMetadata(stream);
		}
		finally
		{
			Object tempObject[] = new Object[] { tmpSP }; 
			SBUtils.freeAndNil(tempObject);
			tmpSP = (TElSAMLServiceProvider) tempObject[0]; }
	}

	
	/**
	 * Replaces FMetadata with a new object on each call; on any failure it frees the partly loaded
	 * metadata, sets the field to null and rethrows the same exception.
	 */
	public final void loadIDPMetadata(TElStream stream)
	{
		FMetadata = new TElSAMLMetadata(true);
		try
		{
			// The signature handler is attached only when an IdP meta-signing certificate was set
			// beforehand.
			if (FIDPMetaSigningCertificate != null)
			{
				FMetadata.setHandler(new TElSAMLSignatureHandler());
				((TElSAMLSignatureHandler) FMetadata.getHandler()).setCertificate(FIDPMetaSigningCertificate);
			}

			FMetadata.loadFromStream(stream);
		}
		catch (Throwable e)
		{
			{
				Object tempObject[] = new Object[] { FMetadata }; 
				SBUtils.freeAndNil(tempObject);
				FMetadata = (TElSAMLMetadata) tempObject[0]; }
			throw e;
		}
	}

	
	/**
	 * Opens the file in read mode and delegates to the stream overload; the stream is released in
	 * the finally block whether loading succeeds or throws.
	 */
	public final void loadIDPMetadata(String filename)
	{
		TElFileStream stream = new TElFileStream(filename, "r", false); //$NON-NLS-1$
		try
		{
			loadIDPMetadata(stream);
		}
		finally
		{
			Object tempObject[] = new Object[] { stream }; 
			SBUtils.freeAndNil(tempObject);
			stream = (TElFileStream) tempObject[0]; }
	}

	
	/**
	 * output is a one-element holder. It is updated only after the provider returns, so on failure
	 * it keeps its old value. Exception subclasses go to handleException and are not rethrown,
	 * while other Throwables propagate. The thread is always released.
	 */
	public final void processGenericRequest(byte[] input, byte[][] output)
	{
		TElCustomTCPServerThread thr = createSessionThread();
		try {
			// The owner is set first, before the transport is created and set up.
			thr.setOwner(this);
			
			try
			{
				// The casts here rely on createSessionThread returning a
				// TElSimpleSAMLSPServerSessionThread and on createTransport producing a
				// TElSAMLServiceProvider.
				TElTransportControlBase sp = ((TElSimpleSAMLSPServerSessionThread)thr).createTransport();				
				((TElSimpleSAMLSPServerSessionThread)thr).setup();
				// Seeded with the current output so the provider sees the caller's value and can
				// replace it through the holder.
				byte[][] result = new byte[][] { output[0] };
				((TElSAMLServiceProvider)sp).processGenericRequest(input, result);
				output[0] = result[0];
			}
			catch (Exception E)
			{
				handleException(E);
			}
		}
		finally {		
			Object tempObject[] = new Object[] { thr }; 
			SBUtils.freeAndNil(tempObject);
			thr = (TElCustomTCPServerThread) tempObject[0]; }
		}
	
    
	/**
	 * Session threads for this server are TElSimpleSAMLSPServerSessionThread, which
	 * processGenericRequest depends on for its casts.
	 */
	@Override
	protected TElTCPServerClientThread createSessionThread() {
		TElTCPServerClientThread thr = new TElSimpleSAMLSPServerSessionThread();
		return thr;
	}

	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	
	public TElCustomArtifactStorage getArtifactStorage() {
		return FArtifactStorage;
	}

	
	public String getAssertionConsumerService() {
		return FACS;
	}

	
	public short getAssertionConsumerServiceBindings() {
		return FACSBindings;
	}

	
	public TElSAMLCustomOneTimeUseCache getAssertionsOneTimeUseCache() {
		return FAssertionsOneTimeUseCache;
	}

	
	public boolean getAutoIDPSourceID() {
		return FAutoIDPSourceID;
	}

	
	public boolean getIDPAllowCreateIdentifier() {
		return FIDPAllowCreateIdentifier;
	}

	
	public final TElSAMLEndpoint getIDPArtifactResolutionServices(int index) {
		return getIDPArtifactResolutionService(index);
	}

	
	public final TElSAMLEndpoint getIDPAttributeQueryServices(int index) {
		return getIDPAttributeQueryService(index);
	}

	
	public TElX509Certificate getIDPEncryptionCertificate() {
		return FIDPEncryptionCertificate;
	}

	
	public String getIDPEntityID() {
		return FIDPEntityID;
	}

	
	public TElX509Certificate getIDPMetaSigningCertificate() {
		return FIDPMetaSigningCertificate;
	}

	
	public int getIDPNameIDFormatIndex() {
		return FIDPNameIDFormatIndex;
	}

	
	public TElStringList getIDPNameIDFormats() {
		return FIDPNameIDFormats;
	}

	
	public String getIDPPreferredNameIDFormat() {
		return FIDPPreferredNameIDFormat;
	}

	
	public TElX509Certificate getIDPSigningCertificate() {
		return FIDPSigningCertificate;
	}

	
	public final TElSAMLEndpoint getIDPSingleLogoutServices(int index) {
		return getIDPSingleLogoutService(index);
	}

	
	public final TElSAMLEndpoint getIDPSingleSignOnServices(int index) {
		return getIDPSingleSignOnService(index);
	}

	
	public byte[] getIDPSourceID() {
		return FIDPSourceID;
	}

	
	public String getIssuer() {
		return FIssuer;
	}

	
	public String getLogoutPage() {
		return FLogoutPage;
	}

	
	public TElSAMLMetadata getMetadata() {
		return FMetadata;
	}

	
	/**
	 * Reads the inherited handler and returns a deep copy, so changing the returned object does
	 * not alter the stored handler.
	 */
	@Override
	public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse() {
		TSBSAMLBeforeHTTPSClientUseEvent res = new TSBSAMLBeforeHTTPSClientUseEvent();
		super.getOnBeforeHTTPSClientUse().fpcDeepCopy(res);
		return res;		
	}

	
	/**
	 * Returns a new deep copy of the stored handler; the stored field itself is never exposed.
	 */
	public TSBSAMLChangeSPSessionStageEvent getOnChangeSessionStage() {
		TSBSAMLChangeSPSessionStageEvent res = new TSBSAMLChangeSPSessionStageEvent();
		FOnChangeSessionStage.fpcDeepCopy(res);
		return res;		
	}

	
	public TSBSAMLChooseMetadataDescriptorEvent getOnChooseMetadataIDPDescriptor() {
		TSBSAMLChooseMetadataDescriptorEvent res = new TSBSAMLChooseMetadataDescriptorEvent();
		FOnChooseMetadataIDPDescriptor.fpcDeepCopy(res);
		return res;		
	}

	
	public TSBSAMLChooseNameIDPolicyEvent getOnChooseNameIDPolicy() {
		TSBSAMLChooseNameIDPolicyEvent res = new TSBSAMLChooseNameIDPolicyEvent();
		FOnChooseNameIDPolicy.fpcDeepCopy(res);
		return res;		
	}

	
	public TSBSAMLResourceCloseEvent getOnResourceClose() {
		TSBSAMLResourceCloseEvent res = new TSBSAMLResourceCloseEvent();
		FOnResourceClose.fpcDeepCopy(res);
		return res;		
	}

	
	public TSBSAMLResourceOpenEvent getOnResourceOpen() {
		TSBSAMLResourceOpenEvent res = new TSBSAMLResourceOpenEvent();
		FOnResourceOpen.fpcDeepCopy(res);
		return res;		
	}

	
	public TSBSAMLResourceReadEvent getOnResourceRead() {
		TSBSAMLResourceReadEvent res = new TSBSAMLResourceReadEvent();
		FOnResourceRead.fpcDeepCopy(res);
		return res;		
	}

	
	public TSBSAMLResourceRequestedEvent getOnResourceRequested() {
		TSBSAMLResourceRequestedEvent res = new TSBSAMLResourceRequestedEvent();
		FOnResourceRequested.fpcDeepCopy(res);
		return res;		
	}

	
	/**
	 * Like getOnBeforeHTTPSClientUse, this copies the handler kept by the base class rather than
	 * returning it.
	 */
	@Override
	public TSBSAMLResponderErrorEvent getOnResponderError() {
		TSBSAMLResponderErrorEvent res = new TSBSAMLResponderErrorEvent();
		super.getOnResponderError().fpcDeepCopy(res);
		return res;		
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

	
	public short getSPToIDPBinding() {
		return FSPToIDPBinding;
	}

	
	public int getSendBufferSize() {
		return FSendBufferSize;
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

	
	@Override
	public String getSingleLogoutService() {
		return super.getSingleLogoutService();
	}

	
	public byte[] getSourceID() {
		return FSourceID;
	}

	
	public boolean getUseZeroIndexForDefaultServices() {
		return FUseZeroIndexForDefaultServices;
	}

	
	public boolean getWantAssertionsSigned() {
		return FWantAssertionsSigned;
	}

	
	/**
	 * Stores the caller's object by reference; this class never releases it.
	 */
	public void setArtifactStorage(TElCustomArtifactStorage value) {
		FArtifactStorage = value;
	}

	
	public void setAssertionConsumerService(String value) {
		FACS = value;
	}

	
	public void setAssertionConsumerServiceBindings(short value) {
		FACSBindings = value;
	}

	
	public void setAssertionsOneTimeUseCache(TElSAMLCustomOneTimeUseCache value) {
		FAssertionsOneTimeUseCache = value;
	}

	
	public void setAutoIDPSourceID(boolean value) {
		FAutoIDPSourceID = value;
	}

	
	public void setIDPAllowCreateIdentifier(boolean value) {
		FIDPAllowCreateIdentifier = value;
	}

	
	public void setIDPEntityID(String value) {
		FIDPEntityID = value;
	}

	
	/**
	 * No range check: a value outside the FIDPNameIDFormats list is stored as given.
	 */
	public void setIDPNameIDFormatIndex(int value) {
		FIDPNameIDFormatIndex = value;
	}

	
	public void setIDPPreferredNameIDFormat(String value) {
		FIDPPreferredNameIDFormat = value;
	}

	
	public void setIssuer(String value) {
		FIssuer = value;
	}

	
	public void setLogoutPage(String value) {
		FLogoutPage = value;
	}

	
	@Override
	public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent value) {
		super.setOnBeforeHTTPSClientUse(value);
	}

	
	/**
	 * Copies the given handler into the preallocated field instead of keeping the caller's object;
	 * a null value fails with NullPointerException.
	 */
	public void setOnChangeSessionStage(TSBSAMLChangeSPSessionStageEvent value) {
		value.fpcDeepCopy(FOnChangeSessionStage);
	}

	
	public void setOnChooseMetadataIDPDescriptor(
			TSBSAMLChooseMetadataDescriptorEvent value) {
		value.fpcDeepCopy(FOnChooseMetadataIDPDescriptor);
	}

	
	public void setOnChooseNameIDPolicy(TSBSAMLChooseNameIDPolicyEvent value) {
		value.fpcDeepCopy(FOnChooseNameIDPolicy);
	}

	
	public void setOnResourceClose(TSBSAMLResourceCloseEvent value) {
		value.fpcDeepCopy(FOnResourceClose);
	}

	
	public void setOnResourceOpen(TSBSAMLResourceOpenEvent value) {
		value.fpcDeepCopy(FOnResourceOpen);
	}

	
	public void setOnResourceRead(TSBSAMLResourceReadEvent value) {
		value.fpcDeepCopy(FOnResourceRead);
	}

	
	public void setOnResourceRequested(TSBSAMLResourceRequestedEvent value) {
		value.fpcDeepCopy(FOnResourceRequested);
	}

	
	@Override
	public void setOnResponderError(TSBSAMLResponderErrorEvent value) {
		super.setOnResponderError(value);
	}

	
	public void setPreferredIDPToSPBinding(short value) {
		FPreferredIDPToSPBinding = value;
	}

	
	public void setRedirectOnLogoutPage(String value) {
		FRedirectOnLogoutPage = value;
	}

	
	public void setRedirectToSuppliedResource(boolean value) {
		FRedirectToSuppliedResource = value;
	}

	
	public void setSPToIDPBinding(short value) {
		FSPToIDPBinding = value;
	}

	
	/**
	 * Stored without validation; zero or negative values are accepted as given.
	 */
	public void setSendBufferSize(int value) {
		FSendBufferSize = value;
	}

	
	public void setSignArtifactResolveRequests(boolean value) {
		FSignArtifactResolveRequests = value;
	}

	
	public void setSignAuthnRequests(boolean value) {
		FSignAuthnRequests = value;
	}

	
	public void setSignLogoutRequests(boolean value) {
		FSignLogoutRequests = value;
	}

	
	@Override
	public void setSingleLogoutService(String value) {
		super.setSingleLogoutService(value);
	}
	
	
	public void setUseZeroIndexForDefaultServices(boolean value) {
		FUseZeroIndexForDefaultServices = value;
	}

	
	public void setWantAssertionsSigned(boolean value) {
		FWantAssertionsSigned = value;
	}


	
}
