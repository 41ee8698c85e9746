/*
 * Reads and writes the SAML protocol NameIDPolicy element with optional Format, SPNameQualifier
 * and AllowCreate attributes. loadFromXML validates the node name, clears the fields, then copies
 * each attribute it finds. saveToXML writes Format and SPNameQualifier only when they are
 * non-empty, and writes AllowCreate only when FUseAllowCreate is set. FUseAllowCreate records
 * whether AllowCreate was given, which the boolean alone cannot express.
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

public class TElSAMLNameIDPolicyElement extends TElSAMLElement
{
	/**
	 * FAllowCreate only counts while FUseAllowCreate is true.
	 */
	protected boolean FAllowCreate;
	protected String FFormat;
	protected String FSPNameQualifier;
	protected boolean FUseAllowCreate;

	public TElSAMLNameIDPolicyElement()
	{
		super();
		// Format defaults to empty here, unlike in the name identifier, so a new policy is saved
		// without a Format attribute.
		FFormat = SBStrUtils.EmptyString;
		FSPNameQualifier = SBStrUtils.EmptyString;
		FUseAllowCreate = false;
	}

	public void Destroy() 
	{
		cleanup();
		super.Destroy();
	}

	// Passes the string through SBUtils.releaseString and returns the released value
	private static String releaseString(String value)
	{
		String[] ss = { value };
		SBUtils.releaseString(ss);
		return ss[0];
	}
	
	/**
	 * cleanup resets FUseAllowCreate but not FAllowCreate. Because output depends on the flag, the
	 * leftover FAllowCreate value is not written.
	 */
	private void cleanup()
	{
		FFormat = releaseString(FFormat);
		FSPNameQualifier = releaseString(FSPNameQualifier);
		FUseAllowCreate = false;
	}
	
	public void clear() 
	{
		cleanup();
		super.clear();
	}

	public void loadFromXML(TElXMLDOMElement ANode) 
	{
		TElXMLDOMAttr attr;

		// Tracing runs before the null check, so a null node is not logged and then fails with
		// 725003.
		if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (ANode != null) )
		{
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDPolicyElement", "LoadFromXML", 
			"Element: " + ANode.getInnerXML());
		}
		if (ANode == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		if (system.fpc_unicodestr_compare_equal(ANode.getLocalName(), "NameIDPolicy") != 0)
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// clear runs only after validation, so a rejected node keeps the previous values.
		clear();
		FXMLElement = ANode;
		
		attr = (TElXMLDOMAttr)( ANode.getAttributes().getNamedItem("Format") );
		if (attr != null)
		{
			FFormat = attr.getValue();
		}
		
		attr = (TElXMLDOMAttr)( ANode.getAttributes().getNamedItem("SPNameQualifier") );
		if (attr != null)
		{
			FSPNameQualifier = attr.getValue();
		}

		// The attribute text is converted by xmlStrToBool. Its mere presence sets FUseAllowCreate,
		// so a loaded AllowCreate is written back on save.
		attr = (TElXMLDOMAttr)( ANode.getAttributes().getNamedItem("AllowCreate") );
		if (attr != null)
		{
			FAllowCreate = SBXMLSAMLCore.xmlStrToBool(attr.getValue());
			FUseAllowCreate = true;
		}
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AFormatter) 
	{
		TElXMLDOMElement result;

		if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (ADoc != null) )
		{
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDPolicyElement", "SaveToXML", 
			"Document: " + ADoc.getInnerXML());
		}
		result = SBXMLSAMLCore.createElementNS(ADoc, "urn:oasis:names:tc:SAML:2.0:protocol", "NameIDPolicy");
		if (system.fpc_unicodestr_compare_equal(getFormat(), SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("Format", FFormat);
		}
		if (system.fpc_unicodestr_compare_equal(FSPNameQualifier, SBStrUtils.EmptyString) != 0)
		{
			result.setAttribute("SPNameQualifier", FSPNameQualifier);
		}
		// For example, after setAllowCreate(true) without setUseAllowCreate(true), no AllowCreate
		// attribute appears in the output.
		if (FUseAllowCreate)
		{
			result.setAttribute("AllowCreate", SBXMLSAMLCore.boolToXMLStr(FAllowCreate));
		}
		if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null) )
		{
		  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLNameIDPolicyElement", "SaveToXML", 
			"Result: " + result.getInnerXML());
		}
		return result;
	}

	public boolean getAllowCreate() {  return FAllowCreate;  }

	public String getFormat() {  return FFormat;  }

	public String getSPNameQualifier() {  return FSPNameQualifier;  }
	
	public boolean getUseAllowCreate() {  return FUseAllowCreate;  }
 
	public void setAllowCreate(boolean newValue) {  FAllowCreate = newValue;  }

	public void setFormat(String newValue) {  FFormat = newValue;  }

	public void setSPNameQualifier(String newValue) {  FSPNameQualifier = newValue;  }
	
	/**
	 * This flag alone decides whether saveToXML emits AllowCreate.
	 */
	public void setUseAllowCreate(boolean newValue) {  FUseAllowCreate = newValue;  }

}
