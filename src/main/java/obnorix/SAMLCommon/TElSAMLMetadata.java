/*
 * Wraps a SAML metadata document. loadFromStream parses a stream into FDoc, detects whether the
 * root is a single entity or an entity collection, and builds the matching root element from it.
 * saveToStream serializes the root element through a temporary document. FOwnHandler decides
 * whether Destroy also frees the security handler.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLMetadata extends TSBBaseObject 
{
	/**
	 * Owned DOM used only for loading. clear frees it and installs a fresh instance.
	 */
	TElXMLDOMDocument FDoc = new TElXMLDOMDocument();
	TElSAMLMetadataRootElement FRootElement = null;
	TElSAMLSecurityHandler FHandler;
	boolean FLoaded;
	/**
	 * Stays false with the no-argument constructor, so Destroy leaves the handler to its owner
	 * unless true was passed.
	 */
	boolean FOwnHandler = false;
	
	@Override
	public void Destroy() 
	{
		if (FRootElement != null)
		{
			Object[] os = {FRootElement};
			SBUtils.freeAndNil(os);
			FRootElement = (TElSAMLMetadataRootElement) os[0];
		}
		if (FOwnHandler)
		{
			if (FHandler != null)
			{
				Object[] os = {FHandler};
				SBUtils.freeAndNil(os);
				FHandler = (TElSAMLSecurityHandler) os[0];
			}
		}
		Object[] os = {FDoc};
	    SBUtils.freeAndNil(os);
	    FDoc = (TElXMLDOMDocument) os[0];
	    super.Destroy();
	}
	
	public TElSAMLMetadata()
	{
		super();
	}
	
	public TElSAMLMetadata(boolean ownHandler) 
	{
		super();
        FOwnHandler = ownHandler;
	}

	/**
	 * Resets the root element, document and loaded flag but leaves the handler in place.
	 */
	public final void clear() 
	{
        if (FRootElement != null)
        {
            Object[] os = {FRootElement};
            SBUtils.freeAndNil(os);
            FRootElement = (TElSAMLMetadataRootElement) os[0];
        }
		Object[] os = {FDoc};
		SBUtils.freeAndNil(os);
		FDoc = (TElXMLDOMDocument) os[0];
		FDoc = new TElXMLDOMDocument();
		FLoaded = false;
	}

	public final void loadFromStream(TElStream value) 
	{
		try {
		    // Parses into the existing FDoc, then uses its document element to pick and fill the
		    // root element.
		    FDoc.loadFromStream(value);
		    TSBSAMLMetaRootElementType rett = TElSAMLMetadataRootElement.detectType(
		        TElSAMLMetadataRootElement.class, FDoc.getDocumentElement());
			switch (rett)
			{
		    case mretSingleEntity:
		    	FRootElement = new TElSAMLEntityDescriptorElement();
		    	break;
        	case mretMultipleEntities:
    			FRootElement = new TElSAMLEntitiesDescriptorElement();
    	    	break;
    	    // Any root other than EntityDescriptor or EntitiesDescriptor is rejected with error
    	    // 725009.
    	    default: throw new EElSAMLError(725009, "Invalid XML element.");
			}

		    FRootElement.loadFromXML(FDoc.getDocumentElement());
		    FLoaded = true;
		} catch (Throwable e) {
        	FLoaded = false;
        	throw(e);
        }
	}

	public final void saveToStream(TElStream array) 
	{
		// A separate document is built for each save and freed in finally; FDoc is not used for
		// output.
		TElXMLDOMDocument doc = new TElXMLDOMDocument();
		try
		{
		    // The handler is pushed to the root element before saving. FRootElement must already
		    // be set, through a load or setRootElement.
		    FRootElement.setHandler(FHandler);
		    doc.appendChild(FRootElement.saveToXML(doc));
		    doc.saveToStream(array);
		}
		finally
		{
			Object[] os = {doc};
			SBUtils.freeAndNil(os);
			doc = (TElXMLDOMDocument) os[0];
		}
	}

	public boolean getLoaded() { return FLoaded; }

	public TElSAMLSecurityHandler getHandler() { return FHandler; }
	public void setHandler(TElSAMLSecurityHandler value) { FHandler = value; }

	public TElSAMLMetadataRootElement getRootElement() { return FRootElement; }
    public void setRootElement(TElSAMLMetadataRootElement rtEl) { FRootElement = rtEl; }

	public static void fpc_init_typed_consts_helper() {
		
	}

	static {
		TElSAMLMetadata.fpc_init_typed_consts_helper();
	}

}
