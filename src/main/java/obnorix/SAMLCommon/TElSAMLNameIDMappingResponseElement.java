/*
 * Represents a SAML protocol name identifier mapping response: a status response plus exactly one
 * identifier child. loadFromXML lets the base type read the status parts, then loads NameID or,
 * failing that, EncryptedID into a child object. That child is owned by this response and freed on
 * clear or Destroy. saveToXML appends the child after the base output.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLNameIDMappingResponseElement extends TElSAMLStatusResponseType
{
	protected TElSAMLID FNameID;

	public TElSAMLNameIDMappingResponseElement()
	{
		super();
		FElementName = "NameIDMappingResponse";
	}

	public void Destroy() 
	{
		cleanup();
		super.Destroy();
	}

	public void clear() 
	{
		cleanup();
		super.clear();
	}
	
	private void cleanup()
	{
		Object[] idHolder = { FNameID };
		SBUtils.freeAndNil(idHolder);
		FNameID = (TElSAMLID)idHolder[0];
	}
	
	public void loadFromXML(TElXMLDOMElement ANode) 
	{
		TElXMLDOMElement childNode;

		super.loadFromXML(ANode);
		// BaseID is not accepted here, unlike in the request. If both NameID and EncryptedID are
		// present, NameID is loaded.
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
		// If neither identifier child is present, error 725009 is raised.
		if (FNameID == null)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AFormatter) 
	{
		TElXMLDOMElement result;

		result = super.saveToXML(ADoc, AFormatter);
		// FNameID is dereferenced, so it must be set before saving.
		result.appendChild(FNameID.saveToXML(ADoc, AFormatter));
		doAfterSave(ADoc, result);
		if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null) )
		{
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDMappingResponseElement", "SaveToXML",
			"Result: " + result.getInnerXML());
		}
		return result;
	}

	public TElSAMLID getNameID() {  return FNameID;  }

	/**
	 * Whatever is set here is freed by clear and Destroy.
	 */
	public void setNameID(TElSAMLID newValue) {  FNameID = newValue;  }
}
