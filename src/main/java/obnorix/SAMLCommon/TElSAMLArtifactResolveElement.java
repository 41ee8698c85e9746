/*
 * Models a SAML ArtifactResolve request that carries one artifact string on top of the base
 * request fields. loadFromXML first loads the base fields, then requires an Artifact child in the
 * SAML 2.0 protocol namespace and keeps its text. saveToXML builds the base element, appends
 * Artifact only when the string is non-empty, runs doAfterSave, and writes the resulting XML to
 * the trace dumper if one is active.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

//SAML ArtifactResolve element.
public class TElSAMLArtifactResolveElement extends TElSAMLRequestAbstractType
{
	protected String FArtifact;
	
	public TElSAMLArtifactResolveElement()
	{
		super();
	
		FElementName = "ArtifactResolve";
		FArtifact = SBStrUtils.EmptyString;
	}
	
	@Override
	public void Destroy()
	{
		cleanup();
		super.Destroy();
	}

    private void cleanup()
	{
		// The string is released through a one-element array and the field is read back from it.
		String [] ref = new String[] { FArtifact };
		SBUtils.releaseString(ref);
		FArtifact = ref[0];
	}
	
	@Override
	public void clear()
	{
		// The artifact is cleared before the base fields so that clear resets both levels.
		cleanup();
		super.clear();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement aElement)
	{
		super.loadFromXML(aElement);
	
		TElXMLDOMElement el = SBXMLSAMLCore.samlFindChildElement(aElement, "Artifact", "urn:oasis:names:tc:SAML:2.0:protocol");
		// A missing Artifact child is an error (code 725009), so a loaded element always has this
		// field taken from XML.
		if (el == null) throw new EElSAMLError(725009, "Invalid XML element.");
	
		FArtifact = el.getTextContent();
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter)
	{
		TElXMLDOMElement result = super.saveToXML(aDocument, aFormatter);
	
		// A nonzero compare result means the artifact differs from the empty string, so an empty
		// artifact produces no Artifact child at all.
		if (system.fpc_unicodestr_compare_equal(FArtifact, SBStrUtils.EmptyString) != 0) 
		{
			TElXMLDOMElement el = SBXMLSAMLCore.createElementNS(aDocument, "urn:oasis:names:tc:SAML:2.0:protocol", "Artifact");
			el.setTextContent(FArtifact);
			result.appendChild(el);
		}
	
		// Called after the Artifact child is appended, so the hook sees the complete element.
		doAfterSave(aDocument, result);
	
		if (SBDumper.Dumper != null) 
		{
			// Tracing happens only when a dumper exists and its level is not zero.
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (result != null) 
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLArtifactResolveElement", "SaveToXML", "Result: " + result.getInnerXML());
				}
			}
		}
	
		return result;
	}
	
	public String getArtifact()
	{ return FArtifact; }
	
	public void setArtifact(String value)
	{
		FArtifact = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
