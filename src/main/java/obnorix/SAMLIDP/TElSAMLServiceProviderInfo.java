/*
 * Holds what an identity provider knows about one SAML service provider: its entity ID, name
 * qualifier, certificates, endpoint lists and accepted name ID formats, which are either set
 * directly or filled from metadata. loadMetadata reads the metadata from a file path or, for
 * http/https addresses, downloads it. When a meta-signing certificate is set, it attaches a
 * signature handler holding that certificate. It then calls configureFromMetadata, which picks one
 * entity descriptor (asking OnChooseMetadataSPDescriptor through chooseDescriptor when the root is
 * a group) and copies the first SP SSO descriptor's data into the fields. The find and get methods
 * then look up endpoints by binding, index, default flag or location, and Destroy frees the lists,
 * their endpoints, the metadata and the certificates.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAMLCommon.TElSAMLAssertionConsumerServiceElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLEndpointType;
import obnorix.SAMLCommon.TElSAMLEntitiesDescriptorElement;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLKeyDescriptorElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLSPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSingleLogoutServiceElement;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent;

public class TElSAMLServiceProviderInfo extends obnorix.Base.TSBBaseObject
{
    /**
     * Explicit source ID. It is empty by default, and in that case getSourceID derives a value
     * from the entity ID instead.
     */
    protected byte[] FSourceID;
    protected String FEntityID;
    protected String FSPNameQualifier;
    protected obnorix.Base.TElX509Certificate FSigningCertificate;
    protected obnorix.Base.TElX509Certificate FEncryptionCertificate;
    protected obnorix.Base.TElX509Certificate FMetaSigningCertificate;
    /**
     * Metadata from the last successful loadMetadata call. It is null until then and is set back
     * to null when loading fails.
     */
    protected obnorix.SAMLCommon.TElSAMLMetadata FMetadata;
    /**
     * The three endpoint lists hold TElSAMLEndpoint objects. configureFromMetadata clears and
     * refills each one, and Destroy frees their items before freeing the lists.
     */
    protected obnorix.Base.ArrayList FAssertionConsumerServices;
    protected obnorix.Base.ArrayList FArtifactResolutionServices;
    protected obnorix.Base.ArrayList FSingleLogoutServices;
    /**
     * Name ID formats copied from the SP descriptor in metadata order. chooseNameIDFormat returns
     * the first one.
     */
    protected obnorix.Base.TElStringList FIDPNameIDFormats;
    /**
     * Hook run on the HTTPS client before a metadata download. It runs only when its method code
     * is assigned.
     */
    protected obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse;
    /**
     * Picks one entity descriptor when the metadata root is a group. Without it, group-rooted
     * metadata is rejected.
     */
    protected obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataSPDescriptor;
    /**
     * Generated once per instance in the constructor. It is the last fallback of getUniqueID.
     */
    protected String FID;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public final TElSAMLEndpoint getArtifactResolutionServices(int Index) { return getArtifactResolutionService(Index); }
    public final TElSAMLEndpoint getAssertionConsumerServices(int Index) { return getAssertionConsumerService(Index); }
    public TElX509Certificate getEncryptionCertificate() { return FEncryptionCertificate;}
    public String getEntityID() { return FEntityID;}
    public TElStringList getIDPNameIDFormats() { return FIDPNameIDFormats;}
    public TElX509Certificate getMetaSigningCertificate() { return FMetaSigningCertificate;}
    /**
     * Returns a separate copy of the stored event record, so changing the returned value leaves
     * the handler in use untouched. The setter likewise copies into the field rather than keeping
     * the caller's object.
     */
    public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse() { TSBSAMLBeforeHTTPSClientUseEvent result = new TSBSAMLBeforeHTTPSClientUseEvent(); FOnBeforeHTTPSClientUse.fpcDeepCopy(result); return result;}
    public TSBSAMLChooseMetadataDescriptorEvent getOnChooseMetadataSPDescriptor() { TSBSAMLChooseMetadataDescriptorEvent result = new TSBSAMLChooseMetadataDescriptorEvent(); FOnChooseMetadataSPDescriptor.fpcDeepCopy(result); return result;}
    public String getSPNameQualifier() { return FSPNameQualifier;}
    public TElX509Certificate getSigningCertificate() { return FSigningCertificate;}
    public final TElSAMLEndpoint getSingleLogoutServices(int Index) { return getSingleLogoutService(Index); }
    public void setEntityID(String value) { FEntityID = value; }
    public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent value) { value.fpcDeepCopy(FOnBeforeHTTPSClientUse); }
    public void setOnChooseMetadataSPDescriptor(TSBSAMLChooseMetadataDescriptorEvent value) { value.fpcDeepCopy(FOnChooseMetadataSPDescriptor); }
    public void setSPNameQualifier(String value) { FSPNameQualifier = value; }

    @Override
    public void Destroy()
    {
        {
            // The one-element holder lets releaseString hand back a replacement value, which is
            // then written back to the field.
            String[] strHolder = new String[1];
            system.fpc_initialize_array_unicodestring(strHolder,0);
            strHolder[0]=FEntityID;
            SBUtils.releaseString(strHolder);
            FEntityID = strHolder[0];
        };
        {
            String[] strHolder = new String[1];
            system.fpc_initialize_array_unicodestring(strHolder,0);
            strHolder[0]=FSPNameQualifier;
            SBUtils.releaseString(strHolder);
            FSPNameQualifier = strHolder[0];
        };
        {
            String[] strHolder = new String[1];
            system.fpc_initialize_array_unicodestring(strHolder,0);
            strHolder[0]=FID;
            SBUtils.releaseString(strHolder);
            FID = strHolder[0];
        };
        {
            byte[][] arrHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(arrHolder,0);
            arrHolder[0]=FSourceID;
            SBUtils.releaseArray(arrHolder);
            FSourceID = arrHolder[0];
        };
        // The endpoint objects inside the three lists are freed here, before the lists themselves
        // are freed below. The name-format list holds only strings and is just freed.
        SBXMLSAMLCore.freeList(FAssertionConsumerServices);
        SBXMLSAMLCore.freeList(FSingleLogoutServices);
        SBXMLSAMLCore.freeList(FArtifactResolutionServices);
        Object[] ar ;
        ar = new Object[]{FAssertionConsumerServices};
        SBUtils.freeAndNil(ar);FAssertionConsumerServices=(ArrayList) ar[0];
        ar = new Object[]{FSingleLogoutServices};
        SBUtils.freeAndNil(ar);FSingleLogoutServices=(ArrayList) ar[0];
        ar = new Object[]{FIDPNameIDFormats};
        SBUtils.freeAndNil(ar);FIDPNameIDFormats=(TElStringList) ar[0];
        ar = new Object[]{FArtifactResolutionServices};
        SBUtils.freeAndNil(ar);FArtifactResolutionServices=(ArrayList) ar[0];
        ar = new Object[]{FMetadata};
        SBUtils.freeAndNil(ar);FMetadata=(TElSAMLMetadata) ar[0];
        ar = new Object[]{FSigningCertificate};
		SBUtils.freeAndNil(ar);FSigningCertificate=(TElX509Certificate) ar[0];
        ar = new Object[]{FEncryptionCertificate};
		SBUtils.freeAndNil(ar);FEncryptionCertificate=(TElX509Certificate) ar[0];
        ar = new Object[]{FMetaSigningCertificate};
		SBUtils.freeAndNil(ar);FMetaSigningCertificate=(TElX509Certificate) ar[0];										
        super.Destroy();
    }

    /**
     * Returns the first name ID format, or the empty string when the list is empty. With formats
     * [a, b] the result is a.
     */
    public final String chooseNameIDFormat()
    {
        String result;

  	  	if (FIDPNameIDFormats.getCount() <= 0)
	  		result = SBStrUtils.EmptyString;
	  	else
	  		result = FIDPNameIDFormats.getString(0);
        return result;
    }

    /**
     * Carries the owning instance into the static chooseDescriptor, so its recursive calls can
     * reach the handler field.
     */
    static class ProviderState
    {
		TElSAMLServiceProviderInfo owner;
    }
    
    /**
     * Walks the entity group depth first and offers each entity descriptor to
     * OnChooseMetadataSPDescriptor. The first one the handler marks as found is stored in
     * lastGoodDescriptor[0] and ends the scan of that level. Nested groups recurse with a fresh
     * Found flag, and any other child type raises "Metadata is incomplete". lastGoodDescriptor is
     * a one-element array so the choice reaches the caller.
     */
    public final static void chooseDescriptor(ProviderState state, TObject sender, TElSAMLEntitiesDescriptorElement DescriptorElement, TElSAMLEntityDescriptorElement[] lastGoodDescriptor) 
    {
    	int I;
    	TSBBoolean Found;
    			
        Found = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(Found);
        {
			final int stop_1 = DescriptorElement.getEntities().getCount() - 1;
			// This guard skips the body for an empty group: stop_1 is then -1, and the do-while
			// would otherwise run once. The same pattern is used by every loop below.
			I = 0; if (I <= stop_1)
        	do {
		        if (DescriptorElement.getEntities().getItem(I) instanceof TElSAMLEntityDescriptorElement)
		        {
		        	// The handler is invoked without a check here. configureFromMetadata calls
		        	// this method only after confirming the handler's code is assigned.
		        	state.owner.FOnChooseMetadataSPDescriptor.invoke(sender, (TElSAMLEntityDescriptorElement)DescriptorElement.getEntities().getItem(I), Found);
		        	
		            if (TSBBoolean.assign(Found))
		            {
		                lastGoodDescriptor[0] = (TElSAMLEntityDescriptorElement) DescriptorElement.getEntities().getItem(I);
		                break;
		            }
		        }
		        else
		        	if (DescriptorElement.getEntities().getItem(I) instanceof TElSAMLEntitiesDescriptorElement)
		        	{
		        		// A match made inside the nested group is written to lastGoodDescriptor
		        		// but does not stop this level's loop. A later match at this level would
		        		// replace it.
		        		chooseDescriptor(state, sender, (TElSAMLEntitiesDescriptorElement)DescriptorElement.getEntities().getItem(I), lastGoodDescriptor);
		        	}
		        	else
		        		throw new obnorix.SAMLCommon.EElSAMLError("Metadata is incomplete");
		
		        I++;
        	} while (!(I > stop_1));
        }
    }

    /**
     * Requires FMetadata to be loaded. Chooses the entity descriptor, takes its first SP SSO
     * descriptor and refuses it if its validUntil has passed. It then overwrites the entity ID,
     * certificates, the three endpoint lists and the name formats with the descriptor's values.
     */
    protected final void configureFromMetadata()
    {
    	ProviderState state = new ProviderState();
    	state.owner = this;    	
    	
      
    	int i;
    	TElSAMLEntityDescriptorElement ed;
    	TElSAMLEntityDescriptorElement[] edCandidate = new TElSAMLEntityDescriptorElement[] {null};
    	TElSAMLSPSSODescriptorElement spd;
    	int spdIndex;
    	TElCustomCertStorage certStorage;
    	TElSAMLKeyDescriptorElement keyDescr;
    	
    	// A single entity descriptor at the root is used directly, while a group needs the chooser
    	// handler. Any other root type is rejected.
    	if (state.owner.FMetadata.getRootElement() instanceof TElSAMLEntityDescriptorElement)
    	ed = (TElSAMLEntityDescriptorElement) state.owner.FMetadata.getRootElement();
    	else
    		if (state.owner.FMetadata.getRootElement() instanceof TElSAMLEntitiesDescriptorElement)
    		{
    			if (state.owner.FOnChooseMetadataSPDescriptor.method.code != null)
    			{
    				chooseDescriptor(state, state.owner,
    						(TElSAMLEntitiesDescriptorElement) state.owner.FMetadata.getRootElement(),
    						edCandidate);

    				// The handler may accept none of the entities, which leaves the candidate
    				// null.
    				if (edCandidate[0] == null)
    					throw new obnorix.SAMLCommon.EElSAMLError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");

    				ed = edCandidate[0];
    			}
    			else
    			throw new obnorix.SAMLCommon.EElSAMLError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
    		}
    		else
    			throw new obnorix.SAMLCommon.EElSAMLError("Metadata is incomplete");

        // Find the first SP SSO descriptor.
    	
        spd = null;
        // -1 means no SP descriptor was found, and the check below turns that into an error. Only
        // the first SP descriptor is used, even if several are present.
        spdIndex = -1;
        {
			final int stop_1 = ed.getDescriptors().getCount() - 1;
			i = 0; if (i <= stop_1)
        	do {
        		if (ed.getDescriptors().getItem(i) instanceof TElSAMLSPSSODescriptorElement)
        		{
        			spd = (TElSAMLSPSSODescriptorElement) ed.getDescriptors().getItem(i);
        			spdIndex = i;
        			break;
        		}
            i++;
        	} while (!(i > stop_1));
        }
        

        if (spdIndex == -1)
        throw new obnorix.SAMLCommon.EElSAMLError("Metadata is incomplete");

        spd = (TElSAMLSPSSODescriptorElement) ed.getDescriptors().getItem(spdIndex);
        
        // An empty validUntil means no expiry. Otherwise the metadata is refused once the current
        // time is after that moment.
        if (!(SBDateUtils.dateTimeEquals(spd.getValidUntil(), SBDateUtils.emptyDateTime())) && SBDateUtils.dateTimeAfter(SBXMLSAMLCore.currentDateTime(), spd.getValidUntil()))
        throw new obnorix.SAMLCommon.EElSAMLError("Matadata expired");
        
        state.owner.FEntityID = ed.getEntityID();

        {
			// Each key descriptor's first certificate is assigned by its use: encryption sets the
			// encryption certificate, signing sets the signing one, and unspecified sets both.
			// Later descriptors overwrite earlier ones, so a signing descriptor followed by an
			// unspecified one leaves both certificates taken from the second.
			final int stop_2 = spd.getKeyDescriptors().getCount() - 1;
			i = 0; if (i <= stop_2)
        	do {
	            keyDescr = (TElSAMLKeyDescriptorElement) spd.getKeyDescriptors().getItem(i);
	            certStorage = new TElMemoryCertStorage();
	            try
	            {
	                // Descriptors whose key info yields no certificate are rejected just below.
	                keyDescr.getKeyInfo().extractAllCertificates(certStorage);

	                if (certStorage.getCount() == 0)
	                    throw new obnorix.SAMLCommon.EElSAMLError("Metadata: wrong KeyDescriptor element");

	                switch (keyDescr.getUse().fpcOrdinal())
	                {
	                    case 1 /* Kdu_encryption */ :
	                        // The setters copy the certificate into a new object, so freeing
	                        // certStorage in the finally block leaves the stored copy in place.
	                        state.owner.setEncryptionCertificate(certStorage.getCertificate(0));
	                        break;
						
	                    case 0 /* Kdu_unspecified */ :
	                        state.owner.setEncryptionCertificate(certStorage.getCertificate(0));
	                        state.owner.setSigningCertificate(certStorage.getCertificate(0));
	                        break;
						
	                    case 2 /* Kdu_signing */ :
	                        state.owner.setSigningCertificate(certStorage.getCertificate(0));
	                        break;
						
	                    default:
	                        throw new obnorix.SAMLCommon.EElSAMLError("Metadata: wrong KeyDescriptor element");					
	                };

	            }
	            finally
	            {
	                Object[] ar ;
	                ar = new Object[]{certStorage};
					SBUtils.freeAndNil(ar);certStorage=(TElMemoryCertStorage) ar[0];
	            }
	                 
	            i++;
        	} while (!(i > stop_2));
        }

        // The list is cleared so it mirrors the metadata. Endpoints added earlier through
        // addSingleLogoutService are dropped from it.
        state.owner.FSingleLogoutServices.clear();

        {
			final int stop_3 = spd.getSingleLogoutServices().getCount() - 1;
			i = 0; if (i <= stop_3)
        	do {
	            TElSAMLEndpointType serviceElement;
	            serviceElement = (TElSAMLSingleLogoutServiceElement) spd.getSingleLogoutServices().getItem(i);
	            TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
	            // The binding string is turned into its numeric code, which the find methods
	            // compare against their Binding argument.
	            endpoint.setBinding(TElSAMLBinding.strToBinding(serviceElement.getBinding()));
	            endpoint.setLocation(serviceElement.getLocation());
	            state.owner.FSingleLogoutServices.add_2(endpoint);
                i++;
        	} while (!(i > stop_3));
        }

        state.owner.FAssertionConsumerServices.clear();
        {
			final int stop_4 = spd.getAssertionConsumerServices().getCount() - 1;
			i = 0; if (i <= stop_4)
        	do {
	            TElSAMLAssertionConsumerServiceElement serviceElement;
	            serviceElement = (TElSAMLAssertionConsumerServiceElement) spd.getAssertionConsumerServices().getItem(i);
	            TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
	            endpoint.setBinding(TElSAMLBinding.strToBinding(serviceElement.getBinding()));
	            endpoint.setLocation(serviceElement.getLocation());
	            // Only consumer services copy the index, which findAssertionConsumerServiceEP(int)
	            // searches on.
	            endpoint.set_Index(serviceElement.get_Index());
	            endpoint.setIsDefault(serviceElement.getIsDefault());
	            state.owner.FAssertionConsumerServices.add_2(endpoint);
                i++;
        	} while (!(i > stop_4));
        }

        state.owner.FArtifactResolutionServices.clear();
        {
			final int stop_5 = spd.getArtifactResolutionServices().getCount() - 1;
			i = 0; if (i <= stop_5)
        	do {
	            TElSAMLArtifactResolutionServiceElement serviceElement;
	            serviceElement = (TElSAMLArtifactResolutionServiceElement) spd.getArtifactResolutionServices().getItem(i);
	            TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
	            endpoint.setBinding(TElSAMLBinding.strToBinding(serviceElement.getBinding()));
	            endpoint.setLocation(serviceElement.getLocation());
	            // Artifact resolution endpoints keep the default flag but not the index.
	            endpoint.setIsDefault(serviceElement.getIsDefault());
	            state.owner.FArtifactResolutionServices.add_2(endpoint);
                i++;	        	
        	} while (!(i > stop_5));
        }
        
        state.owner.FIDPNameIDFormats.clear();
        {
			final int stop_6 = spd.getNameIDFormats().getCount() - 1;
			i = 0; if (i <= stop_6)
        	do {
	            state.owner.FIDPNameIDFormats.add(spd.getNameIDFormats().getString(i));
	            i++;	        	
        	} while (!(i > stop_6));
        }
        

    }

    public final void loadMetadata(String URL)
    {    	
    	TElStream inputStream ;    	
    	String loURL;
		int statusCode;			
    	
        TElHTTPSClient http;

        // The lowercased copy serves only the scheme test. The original URL is used for both the
        // request and the file path.
        loURL = SBStrUtils.stringToLower(URL);
        if (!SBStrUtils.stringStartsWith(loURL, "http://") && !SBStrUtils.stringStartsWith(loURL, "https://"))
            inputStream = new TElFileStream(URL, "r", false);
        else
        {
            http = new TElHTTPSClient();
            try
            {
                // Lets the caller adjust the client before the request is sent. The step is
                // skipped when no handler is assigned.
                if (FOnBeforeHTTPSClientUse.method.code != null)
                	FOnBeforeHTTPSClientUse.invoke(this, http);

                inputStream = new TElMemoryStream();
                http.setOutputStream(inputStream);
                statusCode = http.get(URL);
                // Only status 200 is accepted. A 404, for example, raises "Failed to download
                // metadata: 404".
                if (statusCode != 200)
                    throw new obnorix.SAMLCommon.EElSAMLError("Failed to download metadata: " + SBStrUtils.intToStr(statusCode));
            }
            finally
            {
                Object[] ar ;
                ar = new Object[]{http};
            	SBUtils.freeAndNil(ar);http=(TElHTTPSClient) ar[0];
            }
        }

        {
            String[] strHolder = new String[1];
            system.fpc_initialize_array_unicodestring(strHolder,0);
            strHolder[0]=loURL;
            SBUtils.releaseString(strHolder);
            loURL = strHolder[0];
        };
        
        // Rewinds the stream so parsing starts at the first byte, whichever branch filled it.
        inputStream.setPosition(0);
        FMetadata = new TElSAMLMetadata(true);
        try
        {
            // The signature handler must be attached before loadFromStream, since loading happens
            // in that one call.
            if (FMetaSigningCertificate != null)
            {
            	FMetadata.setHandler(new TElSAMLSignatureHandler());
                ((TElSAMLSignatureHandler)FMetadata.getHandler()).setCertificate(FMetaSigningCertificate);
            }
            
            FMetadata.loadFromStream(inputStream);
            configureFromMetadata();
        }
        catch (Throwable e)
        {
        	Object[] ar ;
        	try
            {
                ar = new Object[]{FMetadata};
        		SBUtils.freeAndNil(ar);FMetadata=(TElSAMLMetadata) ar[0];
        		// Rethrown after FMetadata is cleared. The finally block below still frees the
        		// input stream.
        		throw e;
            }
           finally
           {
        	   ar = new Object[]{inputStream};
        	   SBUtils.freeAndNil(ar);inputStream=(TElStream) ar[0];
    	   }
        }
        Object[] ar ;
        ar = new Object[]{inputStream};
        SBUtils.freeAndNil(ar);inputStream=(TElStream) ar[0];
    }

    /**
     * Falls back from the entity ID to the SP name qualifier, then to the generated FID, skipping
     * each one that is null or empty. With an empty entity ID and a qualifier of "q", the result
     * is "q".
     */
    public final String getUniqueID()
    {
        String result;
		result = ((FEntityID != null ? FEntityID.length() : 0) <= 0) ? ((FSPNameQualifier != null ? FSPNameQualifier.length() : 0) <= 0 ? FID : FSPNameQualifier) : FEntityID;
        return result;
    }

    /**
     * Appends without checking for duplicates and returns what add_2 reports for the new item. The
     * same holds for the other two add methods.
     */
    public final int addAssertionConsumerService(TElSAMLEndpoint value)
    {
        int result;
		result = FAssertionConsumerServices.add_2(value);
        return result;
    }

    public final int addSingleLogoutService(TElSAMLEndpoint value)
    {
        int result;
		result = FSingleLogoutServices.add_2(value);
        return result;
    }

    public final int addArtifactResolutionService(TElSAMLEndpoint value)
    {
        int result;
		result = FArtifactResolutionServices.add_2(value);
        return result;
    }

    /**
     * Indexes outside 0..count-1, including negative ones, are ignored silently.
     */
    public final void removeAssertionConsumerService(int Index)
    {
		if ((Index < 0) || (FAssertionConsumerServices.getCount() <= Index))
			return;

		FAssertionConsumerServices.removeAt(Index);
    }

    public final void removeSingleLogoutService(int Index)
    {
		if ((Index < 0) || (FSingleLogoutServices.getCount() <= Index))
			return;

		FSingleLogoutServices.removeAt(Index);
    }

    public final void removeArtifactResolutionService(int Index)
    {
		if ((Index < 0) || (FArtifactResolutionServices.getCount() <= Index))
			return;
		
		FArtifactResolutionServices.removeAt(Index);
    }
    
    /**
     * Returns the first endpoint flagged as default, or null when none is flagged.
     */
    public final TElSAMLEndpoint findDefaultAssertionConsumerServiceEP()
    {
        TElSAMLEndpoint result;
    	int i;
	    
        result = null;
        {
			final int stop_1 = FAssertionConsumerServices.getCount() - 1;
			i = 0; if (i <= stop_1)
        	do {
		        if (((TElSAMLEndpoint)FAssertionConsumerServices.getItem(i)).getIsDefault())
		        {
		            result = (TElSAMLEndpoint) FAssertionConsumerServices.getItem(i);
		            break;
		        }

            i++;
        	} while (!(i > stop_1));
        }

        return result;
    }

    /**
     * Returns the first consumer endpoint whose binding code equals Binding, or null when none
     * matches.
     */
    public final TElSAMLEndpoint findAssertionConsumerServiceEP(short Binding)
    {
        TElSAMLEndpoint result;
		int i;
	    
        result = null;
        {
			final int stop_1 = FAssertionConsumerServices.getCount() - 1;
			i = 0; if (i <= stop_1)
        	do {
		        if (((TElSAMLEndpoint)FAssertionConsumerServices.getItem(i)).getBinding() == Binding)
		        {
		            result = (TElSAMLEndpoint) FAssertionConsumerServices.getItem(i);
		            break;
		        }
	            i++;
        	} while (!(i > stop_1));
        }

        return result;
    }

    /**
     * Matches on the endpoint's own index value, not on its position in the list. An endpoint
     * stored at position 0 with index 3 is found by passing 3.
     */
    public final TElSAMLEndpoint findAssertionConsumerServiceEP(int Index)
    {
    	int i;
        TElSAMLEndpoint result;

        result = null;
        {
			final int stop_1 = FAssertionConsumerServices.getCount() - 1;
			i = 0; if (i <= stop_1)
        	do {
		        if (((TElSAMLEndpoint)FAssertionConsumerServices.getItem(i)).get_Index() == Index)
		        {
		            result = (TElSAMLEndpoint) FAssertionConsumerServices.getItem(i);
		            break;
		        }

            i++;
        	} while (!(i > stop_1));
        }

        return result;
    }

    /**
     * Collects every endpoint whose location equals the argument into a new list, which is empty
     * when nothing matches. The items are the same objects held in FAssertionConsumerServices, not
     * copies.
     */
    public final ArrayList findAssertionConsumerServiceEP(String location)
    {
        ArrayList result;
        int i;
	    
        result = new ArrayList();
        {
			final int stop_1 = FAssertionConsumerServices.getCount() - 1;
			i = 0; if (i <= stop_1)
        	do {
		        if (SBStrUtils.stringEquals(((TElSAMLEndpoint)FAssertionConsumerServices.getItem(i)).getLocation(), location))
		        {
		            result.add_2(FAssertionConsumerServices.getItem(i));
		        }
            i++;
	        } while (!(i > stop_1));
        }

        return result;
    }

    /**
     * Returns the first single logout endpoint with the given binding code, or null when none
     * matches.
     */
    public final TElSAMLEndpoint findSingleLogoutServiceEP(short Binding)
    {
        TElSAMLEndpoint result;
        int i;    
	    
        result = null;
        {
			final int stop_1 = FSingleLogoutServices.getCount() - 1;
			i = 0; if (i <= stop_1)
        	do {
		        if (((TElSAMLEndpoint)FSingleLogoutServices.getItem(i)).getBinding() == Binding)
		        {
		            result = (TElSAMLEndpoint) FSingleLogoutServices.getItem(i);
		            break;
		        }

            i++;
	        } while (!(i > stop_1));
        }

        return result;
    }

    /**
     * Returns the first artifact resolution endpoint with the given binding code, or null when
     * none matches.
     */
    public final TElSAMLEndpoint findArtifactResolutionServiceEP(short Binding)
    {
        TElSAMLEndpoint result;
		int i;	    
	    
        result = null;
        {
			final int stop_1 = FArtifactResolutionServices.getCount() - 1;
			i = 0; if (i <= stop_1)
        	do {
		        if (((TElSAMLEndpoint)FArtifactResolutionServices.getItem(i)).getBinding() == Binding)
		        {
		            result = (TElSAMLEndpoint) FArtifactResolutionServices.getItem(i);
		            break;
		        }

            i++;
	        } while (!(i > stop_1));
        }

        return result;
    }


    /**
     * Backs the indexed getters. It returns null instead of throwing when Index is outside
     * 0..count-1, and the two methods below do the same.
     */
    protected final TElSAMLEndpoint getAssertionConsumerService(int Index)
    {
        TElSAMLEndpoint result;
	    
        if ((Index < 0) || (FAssertionConsumerServices.getCount() <= Index))
        	result = null;
        else
        	result = (TElSAMLEndpoint) FAssertionConsumerServices.getItem(Index);
        return result;
    }

    protected final TElSAMLEndpoint getSingleLogoutService(int Index)
    {
        TElSAMLEndpoint result;
	    
	    if ((Index < 0) || (FSingleLogoutServices.getCount() <= Index))
	    	result = null;
	    else
	    	result = (TElSAMLEndpoint)FSingleLogoutServices.getItem(Index);
        return result;
    }

    protected final TElSAMLEndpoint getArtifactResolutionService(int Index)
    {
        TElSAMLEndpoint result;

	    if ((Index < 0) || (FArtifactResolutionServices.getCount() <= Index))
	    	result = null;
	    else
	        result = (TElSAMLEndpoint)FArtifactResolutionServices.getItem(Index);
        return result;
    }

    public final int getAssertionConsumerServiceCount()
    {
        int result;
        result = FAssertionConsumerServices.getCount();
        return result;
    }

    public final int getSingleLogoutServiceCount()
    {
        int result;
        result = FSingleLogoutServices.getCount();
        
		return result;
    }

    public final int getArtifactResolutionServiceCount()
    {
        int result;
        
        result = FArtifactResolutionServices.getCount();
       
	    return result;
    }

    /**
     * Returns FSourceID when it is non-empty. Otherwise it hashes the UTF-8 bytes of the entity ID
     * on every call without storing the result, so the value follows any later change of the
     * entity ID.
     */
    public final byte[] getSourceID()
    {
        byte[] result;
	    byte[] data;
        
		result = FSourceID;
	    if ((result != null ? result.length : 0) == 0)
	    {
	        data = SBStrUtils.strToUTF8(FEntityID);
	        result = TElHashFunction.hash(TElHashFunction.class, 28929, data, 0, (data != null ? data.length : 0));
	    	
	        {
	            // The temporary UTF-8 buffer is released after hashing, and only the hash is
	            // returned.
	            byte[][] arrHolder = new byte[1][];
	            system.fpc_initialize_array_dynarr(arrHolder,0);
	            arrHolder[0]=data;
	            SBUtils.releaseArray(arrHolder);
	            data = arrHolder[0];
	        };

	    }
        return result;
    }

    public final void setSourceID(byte[] value)
    {
        // Stores what sbCopy returns rather than keeping the caller's array reference.
        FSourceID = SBStrUtils.sbCopy(value);
    }

    /**
     * Frees the current certificate first, then stores a clone of value in a new object, or null
     * when value is null. value itself is never stored, so the caller can free it afterwards.
     */
    public final void setSigningCertificate(TElX509Certificate value)
    {        
		if (FSigningCertificate != null)
		{
			Object[] ar  = {FSigningCertificate};
			SBUtils.freeAndNil(ar);FSigningCertificate=(TElX509Certificate) ar[0];
		}

		if (value == null)
			FSigningCertificate = null;
		else {
			FSigningCertificate = new obnorix.Base.TElX509Certificate();
			value.clone(FSigningCertificate, true);
		}  	  	
    }

    /**
     * Follows the same free-then-clone steps as setSigningCertificate, for the encryption
     * certificate.
     */
    public final void setEncryptionCertificate(TElX509Certificate value)
    {        
		if (FEncryptionCertificate != null)
		{
			Object[] ar  = {FEncryptionCertificate};
			SBUtils.freeAndNil(ar);FEncryptionCertificate=(TElX509Certificate) ar[0];
		}

		if (value == null)
			FEncryptionCertificate = null;
		else {
			FEncryptionCertificate = new obnorix.Base.TElX509Certificate();
			value.clone(FEncryptionCertificate, true);
		}  	  	

    }

    /**
     * Follows the same free-then-clone steps for the certificate that loadMetadata hands to the
     * signature handler.
     */
    public final void setMetaSigningCertificate(TElX509Certificate value)
    {
        if (FMetaSigningCertificate != null)
		{
			Object[] ar  = {FMetaSigningCertificate};
			SBUtils.freeAndNil(ar);FMetaSigningCertificate=(TElX509Certificate) ar[0];
		}
        
        if (value == null)
			FMetaSigningCertificate = null;
		else {
			FMetaSigningCertificate = new obnorix.Base.TElX509Certificate();
			value.clone(FMetaSigningCertificate, true);
		}  
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

    /**
     * Builds a provider whose entity ID and only consumer-service location are both the fixed
     * prefix, Domain and "/acs" joined. For domain d, both values end in "/a/d/acs". The name
     * qualifier is fixed, and the endpoint uses binding code 16.
     */
    public static TElSAMLServiceProviderInfo createForGoogleAppEngine(String Domain)
    {
        TElSAMLEndpoint EP;
	    TElSAMLServiceProviderInfo result;
         
        EP = new TElSAMLEndpoint();
        EP.setBinding((short) 16);
        {
            String[] concatResult = new String[1];
            system.fpc_initialize_array_unicodestring(concatResult,0);
            concatResult[0]="";
            {
                String[] parts = new String[3];
                system.fpc_initialize_array_unicodestring(parts,0);
                parts[0]="https://www.google.com/a/";
                parts[1]=Domain;
                parts[2]="/acs";
                system.fpc_unicodestr_concat_multi(concatResult,parts);
            }
        	EP.setLocation(concatResult[0]);
        };
        result = new TElSAMLServiceProviderInfo();
        {
            String[] concatResult = new String[1];
            system.fpc_initialize_array_unicodestring(concatResult,0);
            concatResult[0]="";
            {
                String[] parts = new String[3];
                system.fpc_initialize_array_unicodestring(parts,0);
                parts[0]="https://www.google.com/a/";
                parts[1]=Domain;
                parts[2]="/acs";
                system.fpc_unicodestr_concat_multi(concatResult,parts);
            }
        	result.setEntityID(concatResult[0]);
        };
        result.setSPNameQualifier("google.com");
        result.addAssertionConsumerService(EP);        
        
        return result;
    }
    
    //-- Constructor ---------------------------------------------------------------
    
    public TElSAMLServiceProviderInfo()
    {
        // Starts with an empty entity ID, qualifier and source ID, empty lists, unassigned event
        // records and a freshly generated FID. This way getUniqueID has a value before any
        // metadata is loaded.
        super();
        FEntityID = SBStrUtils.EmptyString;
        FSPNameQualifier = SBStrUtils.EmptyString;
        FAssertionConsumerServices = new obnorix.Base.ArrayList();
        FSingleLogoutServices = new obnorix.Base.ArrayList();
        FArtifactResolutionServices = new obnorix.Base.ArrayList();
        FIDPNameIDFormats = new obnorix.Base.TElStringList();
        FSourceID = SBUtils.emptyArray();
        FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
        FOnChooseMetadataSPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
        FID = SBXMLSAMLCore.generateID();
    }

}
