/*
 * Represents a SAML protocol name identifier mapping request that carries one identifier and a
 * required NameIDPolicy child. loadFromXML lets the base type read the common request parts, then
 * takes the first identifier found and the policy element, each parsed by its own element class.
 * saveToXML appends both children after the base output. The object owns both children and frees
 * them on clear and Destroy.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLNameIDMappingRequestElement extends TElSAMLRequestAbstractType
{
	protected TElSAMLID FNameID;
	protected TElSAMLNameIDPolicyElement FNameIDPolicy;

	public TElSAMLNameIDMappingRequestElement()
	{
		super();
		FElementName = "NameIDMappingRequest";
	}

	public void Destroy() 
	{
		cleanup();
		super.Destroy();
	}
	
	/**
	 * FNameID is freed here, so after clear() it no longer refers to the previous identifier.
	 */
	private void cleanup()
	{
		Object[] idHolder = { FNameID };
		SBUtils.freeAndNil(idHolder);
		FNameID = (TElSAMLID)idHolder[0];
		Object[] policyHolder = { FNameIDPolicy };
		SBUtils.freeAndNil(policyHolder);
		FNameIDPolicy = (TElSAMLNameIDPolicyElement)policyHolder[0];
	}
		
	public void clear() 
	{
		cleanup();
		super.clear();
	}

	public void loadFromXML(TElXMLDOMElement ANode) 
	{
		TElXMLDOMElement childNode;

		super.loadFromXML(ANode);
		// Identifiers are tried in the order BaseID, NameID, EncryptedID, and only the first found
		// is loaded; a request holding both NameID and EncryptedID yields a TElSAMLNameIDElement.
		childNode = SBXMLSAMLCore.samlFindChildElement(ANode, "BaseID", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (childNode == null)
		{
			childNode = SBXMLSAMLCore.samlFindChildElement(ANode, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
			if (childNode == null)
			{
				childNode = SBXMLSAMLCore.samlFindChildElement(ANode, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");
				if (childNode != null)
				{
					FNameID = new TElSAMLEncryptedIDElement();
					FNameID.loadFromXML(childNode);
				}
			}
			else
			{
				FNameID = new TElSAMLNameIDElement();
				FNameID.loadFromXML(childNode);
			}
		}
		else
		{
			FNameID = new TElSAMLBaseIDElement();
			FNameID.loadFromXML(childNode);
		}
		// If no recognized identifier child is present, error 725009 is raised before the policy
		// is looked up.
		if (FNameID == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// The policy is looked up in the protocol namespace, unlike the identifiers, which are in
		// the assertion namespace. A missing policy is also error 725009.
		childNode = SBXMLSAMLCore.samlFindChildElement(ANode, "NameIDPolicy", "urn:oasis:names:tc:SAML:2.0:protocol");
		if (childNode == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		FNameIDPolicy = new TElSAMLNameIDPolicyElement();
		FNameIDPolicy.loadFromXML(childNode);
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AFormatter) 
	{
		TElXMLDOMElement result;

		result = super.saveToXML(ADoc, AFormatter);
		// Both FNameID and FNameIDPolicy are dereferenced here, so both must be set, by loading or
		// through the setters, before saving.
		result.appendChild(FNameID.saveToXML(ADoc, AFormatter));
		result.appendChild(FNameIDPolicy.saveToXML(ADoc, AFormatter));
		// doAfterSave is called only after both children are appended, so it receives the complete
		// element.
		doAfterSave(ADoc, result);
		if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null) )
		{
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDMappingRequestElement", "SaveToXML",
			"Result: " + result.getInnerXML());
		}

		return result;
	}


	public TElSAMLID getNameID() {  return FNameID;  }

	public TElSAMLNameIDPolicyElement getNameIDPolicy() {  return FNameIDPolicy;  }

	/**
	 * The object passed in becomes owned by this request, because clear and Destroy free whatever
	 * FNameID holds.
	 */
	public void setNameID(TElSAMLID newValue) {  FNameID = newValue;  }

	public void setNameIDPolicy(TElSAMLNameIDPolicyElement newValue) {  FNameIDPolicy = newValue;  }
}
