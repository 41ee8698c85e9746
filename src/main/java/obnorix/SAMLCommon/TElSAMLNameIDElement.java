/*
 * Models a SAML name identifier that is read from and written to an XML element holding the
 * identifier text plus optional NameQualifier, SPNameQualifier, Format and SPProvidedID
 * attributes. loadFromXML checks the node name, clears the current values, records the node and
 * copies each attribute it finds. saveToXML builds an element in the SAML 2.0 assertion namespace
 * and writes back only the non-empty attributes. compareTo and assign work on the five identifier
 * values, and clear and Destroy pass them through SBUtils.releaseString.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLNameIDElement extends TElSAMLID
{
	/**
	 * FElementName is the name used on output and one of two names accepted on input;
	 * FAltElementName is the other accepted input name.
	 */
	protected String FElementName;
	protected String FAltElementName;
	protected String FFormat;
	protected String FValue;
	protected String FNameQualifier;
	protected String FSPNameQualifier;
	protected String FSPProvidedID;

	public TElSAMLNameIDElement()
	{
		super();
		FElementName = "NameID";
		FAltElementName = "NameIdentifier";
		// The unspecified format is the default both here and when a loaded element has no Format
		// attribute, so a freshly built identifier is saved with a Format attribute.
		FFormat = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
		FValue = SBStrUtils.EmptyString;
		FNameQualifier = SBStrUtils.EmptyString;
		FSPNameQualifier = SBStrUtils.EmptyString;
		FSPProvidedID = SBStrUtils.EmptyString;
	}

	public void Destroy() 
	{
		// Destroy also releases the two element names, which clear leaves alone so a cleared
		// object still accepts the same names on its next load.
		cleanup();
		FElementName = releaseString(FElementName);
		FAltElementName = releaseString(FAltElementName);
		super.Destroy();
	}

	// Passes the string through SBUtils.releaseString and returns the released value
	private static String releaseString(String value)
	{
		String[] ss = { value };
		SBUtils.releaseString(ss);
		return ss[0];
	}
	
	private void cleanup()
	{
		FValue = releaseString(FValue);
		FNameQualifier = releaseString(FNameQualifier);
		FSPNameQualifier = releaseString(FSPNameQualifier);
		FFormat = releaseString(FFormat);
		FSPProvidedID = releaseString(FSPProvidedID);
	}
 
	public void clear() 
	{
		cleanup();
		super.clear();
	}

	/**
	 * Only another TElSAMLNameIDElement can match, and any other TElSAMLID, including null, gives
	 * false. The five values are compared pairwise, where a zero result from
	 * fpc_unicodestr_compare_equal means the strings match. The element names are not compared.
	 */
	public boolean compareTo(TElSAMLID element) 
	{
		if (!(element instanceof TElSAMLNameIDElement))
		{
			return false;
		}
		TElSAMLNameIDElement nameID = (TElSAMLNameIDElement)element;
		return (system.fpc_unicodestr_compare_equal(FValue, nameID.FValue) == 0 &&
				system.fpc_unicodestr_compare_equal(FNameQualifier, nameID.FNameQualifier) == 0 &&
				system.fpc_unicodestr_compare_equal(FSPNameQualifier, nameID.FSPNameQualifier) == 0 &&
				system.fpc_unicodestr_compare_equal(FFormat, nameID.FFormat) == 0 &&
				system.fpc_unicodestr_compare_equal(FSPProvidedID, nameID.FSPProvidedID) == 0);
	}

	public void assign(TElSAMLElement source) 
	{
		// The type check runs before super.assign, so a wrong source type throws and leaves this
		// object unchanged.
		if (!(source instanceof TElSAMLNameIDElement))
		{
			throw new EElSAMLError("Invalid type cast");
		}
		
		super.assign(source);
		// cleanup runs after the base copy and before the field copy, so the old values are
		// released first. Afterwards the strings refer to the same instances as the source's.
		cleanup();

		TElSAMLNameIDElement nameID = (TElSAMLNameIDElement)source;
		FElementName = nameID.FElementName;
		FAltElementName = nameID.FAltElementName;
		FValue = nameID.FValue;
		FNameQualifier = nameID.FNameQualifier;
		FSPNameQualifier = nameID.FSPNameQualifier;
		FFormat = nameID.FFormat;
		FSPProvidedID = nameID.FSPProvidedID;
	}

	public void loadFromXML(TElXMLDOMElement ANode) 
	{
		TElXMLDOMNode attr;

		// Tracing happens only when a dumper exists with a non-zero level. It runs before the null
		// check, so a null node is not logged and then fails with 725003.
		if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (ANode != null) )
		{
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLNameIDElement", "LoadFromXML", "Element: " +
			ANode.getInnerXML());
		}
		if (ANode == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		// Either name passes, for example a node named NameIdentifier, but saveToXML writes the
		// element under FElementName.
		if (!((system.fpc_unicodestr_compare_equal(ANode.getLocalName(), FElementName) == 0) ||
			(system.fpc_unicodestr_compare_equal(ANode.getLocalName(), FAltElementName) == 0)))
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}

		// clear runs only after validation, so a rejected node leaves the previous values intact.
		clear();
		FXMLElement = ANode;
		
		attr = ANode.getAttributes().getNamedItem("NameQualifier");
		if (attr != null)
		{
			FNameQualifier = ((TElXMLDOMAttr)attr).getValue();
		}
		
		attr = ANode.getAttributes().getNamedItem("SPNameQualifier");
		if (attr != null)
		{
			FSPNameQualifier = ((TElXMLDOMAttr)attr).getValue();
		}
		
		// Unlike the other attributes, a missing Format does not stay as clear left it but falls
		// back to the unspecified format.
		attr = ANode.getAttributes().getNamedItem("Format");
		if (attr == null)
		{
			FFormat = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
		}
		else
		{
			FFormat = ((TElXMLDOMAttr)attr).getValue();
		}
		
		attr = ANode.getAttributes().getNamedItem("SPProvidedID");
		if (attr != null)
		{
			FSPProvidedID = ((TElXMLDOMAttr)attr).getValue();
		}
		
		// The identifier value is the node's whole text content.
		FValue = ANode.getTextContent();
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AFormatter) 
	{
		TElXMLDOMElement result;

		if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (ADoc != null) )
		{
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLNameIDElement", "SaveToXML", "Document: " +
			ADoc.getInnerXML());
		}
		result = SBXMLSAMLCore.createElementNS(ADoc, "urn:oasis:names:tc:SAML:2.0:assertion", FElementName);
		// Each optional attribute is written only when its value differs from the empty string;
		// for example, a Format set to empty through setFormat is omitted.
		if (system.fpc_unicodestr_compare_equal(FNameQualifier, SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("NameQualifier", FNameQualifier);
		}
		if (system.fpc_unicodestr_compare_equal(FSPNameQualifier, SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("SPNameQualifier", FSPNameQualifier);
		}
		if (system.fpc_unicodestr_compare_equal(FFormat, SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("Format", FFormat);
		}
		if (system.fpc_unicodestr_compare_equal(FSPProvidedID, SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("SPProvidedID", FSPProvidedID);
		}
		// The text content is set unconditionally, even when FValue is empty.
		result.setTextContent(FValue);
		if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null) )
		{
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLCore", "TElSAMLNameIDElement", "SaveToXML", "Result: " +
			result.getInnerXML());
		}

		return result;
	}
	
	public String getFormat() {  return FFormat;  }

	public String getNameQualifier() {  return FNameQualifier;  }

	public String getSPNameQualifier() {  return FSPNameQualifier;  }

	public String getSPProvidedID() {  return FSPProvidedID;  }

	public String getValue() {  return FValue;  }

	public void setFormat(String newValue) {  FFormat = newValue;  }

	public void setNameQualifier(String newValue) {  FNameQualifier = newValue;  }

	public void setSPNameQualifier(String newValue) {  FSPNameQualifier = newValue;  }

	public void setSPProvidedID(String newValue) {  FSPProvidedID = newValue;  }

	public void setValue(String newValue) {  FValue = newValue;  }

}
