/*
 * Models a SAML ArtifactResponse, whose payload is one arbitrary XML element held in FOptional
 * beside the inherited status-response fields. loadFromXML loads the base fields, then walks the
 * direct children and keeps the first element whose local name is not one of FBaseElementNames; it
 * fails if no such element exists. saveToXML appends that stored element object to the base
 * element, runs doAfterSave, and traces the resulting XML when the dumper level is not zero.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

//SAML ArtifactResponse element.
public class TElSAMLArtifactResponseElement extends TElSAMLStatusResponseType
{
	protected TElXMLDOMElement FOptional;
	
	public TElSAMLArtifactResponseElement()
	{
		super();
	
		FElementName = "ArtifactResponse";
	}
	
	@Override
	public void Destroy()
	{
		cleanup();
		super.Destroy();
	}
	
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement aElement)
	{
		super.loadFromXML(aElement);
	
		TElXMLDOMNode node = aElement.getFirstChild();
		while (node != null)
		{
			if (node instanceof TElXMLDOMElement) 
			{
			    boolean doBreak = true;
				
				// When FBaseElementNames is null, _end_ is -1, so the loop is skipped and the
				// first child element of any kind becomes the payload.
				for (int i = 0, _end_ = (FBaseElementNames != null) ? FBaseElementNames.length - 1 : (-1); i <= _end_; i++) 
				{
					if (SBStrUtils.stringEquals(node.getLocalName(), FBaseElementNames[i])) 
					{
						doBreak = false;
						break;
					}
				}
				
				if (doBreak)
				{
					// Only the first non-base element is kept; any later sibling elements are
					// ignored.
					FOptional = (TElXMLDOMElement)(node);
					break;
				}
			}

			node = node.getNextSibling();
		}
		
		// An error (code 725009) is raised when the scan finds no payload and FOptional is still
		// null.
		if (FOptional == null) 
			throw new EElSAMLError(725009, "Invalid XML element.");
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter)
	{
		TElXMLDOMElement result = super.saveToXML(aDocument, aFormatter);
	
		// Without a payload, only the base response content is saved.
		if (FOptional != null) 
			result.appendChild(FOptional);
	
		doAfterSave(aDocument, result);
	
		if (SBDumper.Dumper != null) 
		{
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (result != null) 
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLArtifactResponseElement", "SaveToXML", "Result: " + result.getInnerXML());
				}
			}
		}
	
		return result;
	}

    private void cleanup()
	{
		// Clearing only drops the reference to the payload element.
		FOptional = null;
	}
	
	public TElXMLDOMElement getOptional()
	{ return FOptional; }
	
	public void setOptional(TElXMLDOMElement value)
	{
		FOptional = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
