/*
 * Holds one SAML AttributeValue as raw inner markup plus an optional schema type string.
 * loadFromXML checks the element name, clears the old state, and copies the inner XML and the type
 * attribute. saveToXML writes both into a new assertion-namespace AttributeValue element, emitting
 * the type only when it is non-empty. The setters let callers fill both fields directly before
 * saving.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLAttributeValue extends TElSAMLElement
{
    public void Destroy()
    {
        cleanup();
        super.Destroy();
    }

    private void cleanup()
    {
    	// Each field passes through releaseString in a one-slot array and then takes the value
    	// left in the slot.
    	String[] TempObjects = new String[1];
    	TempObjects[0] = FValue;    
    	SBUtils.releaseString(TempObjects);
    	FValue = TempObjects[0];
    	
    	TempObjects = new String[1];
    	TempObjects[0] = FContentType;    
    	SBUtils.releaseString(TempObjects);
    	FContentType = TempObjects[0];    	    	
    }

    protected String FValue;
    protected String FContentType;

    public void clear()
    {
        cleanup();
        super.clear();
    }

    public void loadFromXML(TElXMLDOMElement element)
    {        
    	 // Tracing is guarded on element != null because it runs before the null check below,
    	 // which still throws for a null element.
    	 if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null)
         {
             TElDumper Dumper = SBDumper.Dumper;
             TSBDumperDetailLevel Level = TSBDumperDetailLevel.ddlTrace;
             String _Object = "";
             String Method = "LoadFromXML";
                       
             String Msg = "";
             Msg = Msg + "Element: " ;
             Msg = Msg +  element.getInnerXML();
             Dumper.writeString(Level, _Object, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeValue", Method, Msg );
         }
    	 
        if (element == null)
            {
            throw new EElSAMLError(725003, "No XML element available.");
            }

        if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "AttributeValue") != 0)
            {
            throw new EElSAMLError(725009, "Invalid XML element.");
            } 

        // Clearing first stops a content type left over from an earlier load from surviving when
        // the new element has none.
        clear();

        FXMLElement = element;
        // Inner XML keeps nested markup, and saveToXML restores it with setInnerXML, so structured
        // values keep their child elements.
        FValue = element.getInnerXML();
        // The type is looked up first in the XMLSchema namespace, then in XMLSchema-instance. For
        // an element that has only xsi:type="xs:string", the first lookup is empty by
        // stringIsEmpty, so the second returns "xs:string".
        FContentType = element.getAttributeNS("http://www.w3.org/2001/XMLSchema", "type");
        if (SBStrUtils.stringIsEmpty(FContentType))
           {
           FContentType = element.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
           }
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result = null;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
        {
            TElDumper Dumper = SBDumper.Dumper;
            TSBDumperDetailLevel Level = TSBDumperDetailLevel.ddlTrace;
            String _Object = "";
            String Method = "SaveToXML";
                     
            String Msg = "";
            Msg = Msg + "Document: " ;
            Msg = Msg +  document.getInnerXML();
            Dumper.writeString(Level, _Object, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeValue", Method, Msg );
        }
        
        result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "AttributeValue");
        // FValue goes back in as inner markup, mirroring getInnerXML on load.
        result.setInnerXML(FValue);
        
        // With a null or empty type no attribute is written. Otherwise it is always written as
        // xsi:type in the XMLSchema-instance namespace, even if it was read from the XMLSchema
        // namespace.
        if (FContentType != null && FContentType.length() > 0)
           {
           result.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:type", FContentType);
           }

        // Logs the finished element's inner XML, which is the value markup set above.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
        {
            TElDumper Dumper = SBDumper.Dumper;
            TSBDumperDetailLevel Level = TSBDumperDetailLevel.ddlTrace;
            String _Object = "";
            String Method = "SaveToXML";
                      
            String Msg = "";
            Msg = Msg + "Result: " ;
            Msg = Msg +  result.getInnerXML();
            Dumper.writeString(Level, _Object, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeValue", Method, Msg );
        }        
        return result;
    }
    static {
        fpc_init_typed_consts_helper();
    } 
	public static void fpc_init_typed_consts_helper()
	{
        
	}

	public String getContentType() {
		return FContentType;
	}

	public String getValue() {
		return FValue;
	}

	/**
	 * No checks are made here; an empty or null type only causes saveToXML to omit xsi:type.
	 */
	public void setContentType(String fContentType) {
		FContentType = fContentType;
	}

	/**
	 * The string is written with setInnerXML on save, so it is treated as markup, not plain text.
	 */
	public void setValue(String fValue) {
		FValue = fValue;
	}
	

}
