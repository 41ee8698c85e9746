/*
 * Reads and writes a ds:RetrievalMethod element, keeping only its Type and URI attribute strings.
 * loadFromXML checks the element and copies both attributes. saveToXML builds a new element and
 * writes back only the non-empty attributes, and Destroy releases both strings.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
    The class that implements Retrieval Method element
 	<p> &lt;KeyInfo&gt;                                                         <br/>
 	          &lt;RetrievalMethod ~&gt; 	                                       <br/>
 	&lt;/KeyInfo&gt;<br/>
 */
public class TElXMLKeyInfoRetrievalMethod extends TElXMLKeyInfoItem 
{

	static { fpc_init_typed_consts_helper(); }
	public static void fpc_init_typed_consts_helper() {}
	public void Destroy() 
	{
		String[] tempArray = new String[1];
		system.fpc_initialize_array_unicodestring(tempArray,0);
		tempArray[0] = FDataType;
		SBUtils.releaseString(tempArray);
		FDataType= tempArray[0];
		tempArray = new String[1];
		system.fpc_initialize_array_unicodestring(tempArray,0);
		tempArray[0] = FURI;
		SBUtils.releaseString(tempArray); 
		FURI= tempArray[0];
		super.Destroy();
	}

	/**
	 * Accepts only a DOM element named RetrievalMethod whose namespace is the XML-DSig one or
	 * whose prefix is "ds". Any other input throws 725003 or 725009 before a field changes.
	 */
	protected void loadFromXML(TElXMLDOMNode element)
	{
		if (element == null) 
		{
			throw new EElXMLError(725003, "No XML element available.");
		}

		if ( (!(element instanceof TElXMLDOMElement)) || 
			((0 != system.fpc_unicodestr_compare_equal(element.getLocalName(), "RetrievalMethod")) || 
				((0 != system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#")) && 
					(0 != system.fpc_unicodestr_compare_equal(element.getPrefix(), "ds"	)))	)) 
		{
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", 
				"ds", "RetrievalMethod");
		}

		
		// Only these two attributes are read; child elements are not looked at.
		FDataType = ((TElXMLDOMElement)element).getAttribStrings("Type");
		FURI = ((TElXMLDOMElement)element).getAttribStrings("URI");
    }
    
	/**
	 * A null or empty attribute is left off, so a Type of "" and a null Type give the same output.
	 */
	protected TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "RetrievalMethod");
		
		if ((FDataType!=null?FDataType.length():0) > 0) 
		{
			result.setAttribStrings("Type", FDataType);
		} 
		     
		if ((FURI!=null?FURI.length():0) > 0) 
		{
			result.setAttribStrings("URI", FURI);
		}
		
		return result;
    }
    
	  
	/** The data type is the type of object/document referenced by the URI
	*/
	public String getDataType() 
    { 
    	return FDataType; 
    }

	public void setDataType(String AValue) 
    { 
    	FDataType = AValue; 
    }

	/** The URI specifies the resource where the object can be retrieved
	 */
	public String getURI() 
	{ 
		return FURI; 
	}

	public void setURI(String AValue) 
    { 
    	FURI = AValue; 
    }
    
	/**
	 * Package-visible and starts as SBXMLDefs.EmptyXMLString; the setters store any value, null
	 * included.
	 */
	String FDataType = SBXMLDefs.EmptyXMLString;
	String FURI = SBXMLDefs.EmptyXMLString;
}
