/*
 * Base type for metadata roots. detectType maps a DOM element's local name to single-entity,
 * multiple-entities or unknown, and TElSAMLMetadata uses that result to choose the concrete root
 * class.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLMetadataRootElement extends TElSAMLElement
{

	public static TSBSAMLMetaRootElementType detectType(
			Class<? extends TElSAMLMetadataRootElement> classType,
			TElXMLDOMElement node) 
	{
		TSBSAMLMetaRootElementType result = TSBSAMLMetaRootElementType.mretUnknown;
		// Only the local name is compared, so the node's namespace does not affect the result. Any
		// other name stays mretUnknown.
		if (SBStrUtils.stringEquals(node.getLocalName(), 
			"EntityDescriptor"))
			result = TSBSAMLMetaRootElementType.mretSingleEntity;
		else if (SBStrUtils.stringEquals(node.getLocalName(), 
			"EntitiesDescriptor"))
			result = TSBSAMLMetaRootElementType.mretMultipleEntities;
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
		
	}

	static {
		TElSAMLMetadataRootElement.fpc_init_typed_consts_helper();
	}
	
}
