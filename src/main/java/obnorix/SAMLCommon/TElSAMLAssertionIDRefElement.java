/*
 * Holds the text of a SAML AssertionIDRef element. loadFromXML clears and then copies the
 * element's text content into the value, and saveToXML writes that value back as the text of a new
 * 2.0-namespace AssertionIDRef element. cleanup, shared by clear and Destroy, releases the stored
 * string.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAssertionIDRefElement extends TElSAMLAssertionType
{
	protected String FValue;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public  void Destroy()
	{
		cleanup();
		super.Destroy();
	}

    private  void cleanup()
    {
        String[] ss = {FValue};
        SBUtils.releaseString(ss);
        FValue = ss[0];
    }

	public void clear()
	{
		cleanup();
		super.clear();
	}

    public  void loadFromXML(TElXMLDOMElement Element)
    {
        

        // Trace output is built only when a dumper is active at a non-zero level.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Element != null)
        {
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,  "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionIDRefElement", "LoadFromXML", "Element: " + Element.getInnerXML());
        }

        if (Element == null)  
        {
            throw new EElSAMLError(725003, "No XML element available.");
        }
        // Only the local name is checked, so an AssertionIDRef in any namespace is accepted.
        if (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "AssertionIDRef") != 0)
        {
            throw new EElSAMLError(725009, "Invalid XML element.");
        }
        // Loading always clears first; no overload keeps the old value.
        clear();
        FXMLElement = Element;
        // The whole text content is stored as it is, with no trimming or validation.
        FValue = Element.getTextContent();
    }

    public  TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
    {
        TElXMLDOMElement result;
        
        result = null;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Document != null)
        {
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,  "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionIDRefElement", "SaveToXML", "Document: " + Document.getInnerXML());
        }
        // The output always uses the 2.0 assertion namespace, whatever namespace the loaded
        // element had.
        result = SBXMLSAMLCore.createElementNS(Document,"urn:oasis:names:tc:SAML:2.0:assertion","AssertionIDRef");
        result.setTextContent(FValue);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
        {
           SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,  "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAssertionIDRefElement", "SaveToXML", "Result: " + result.getInnerXML());
        }
        return result;
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getValue()
	{
		return FValue;
	}

	public void setValue(String value)
	{
		FValue = value;
	}
}
