/*
 * Holds one relationship entry (id, type, target and target mode) and converts it to and from a
 * Relationship XML element. Every setter marks the element as modified.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

public class TElOfficeOpenXMLRelationship extends TElOfficeOpenXMLElement
{
	String FID = obnorix.XML.SBXMLDefs.EmptyXMLString;
	String FRelType = obnorix.XML.SBXMLDefs.EmptyXMLString;
	String FTarget = obnorix.XML.SBXMLDefs.EmptyXMLString;
	TSBOfficeOpenXMLTargetMode FTargetMode = TSBOfficeOpenXMLTargetMode.tmInternal;
	
	@Override
	public void clear()
	{
		super.clear();
		FID = obnorix.XML.SBXMLDefs.EmptyXMLString;
		FRelType = obnorix.XML.SBXMLDefs.EmptyXMLString;
		FTarget = obnorix.XML.SBXMLDefs.EmptyXMLString;
		FTargetMode = TSBOfficeOpenXMLTargetMode.tmInternal;
	}
	
	@Override
	public void Destroy()
	{
		// Each string field is released through a one-slot holder, and the field is then read back
		// from that slot.
		String[] idHolder = new String[1];
		system.fpc_initialize_array_unicodestring(idHolder, 0);
		idHolder[0] = FID;
		obnorix.Base.SBUtils.releaseString(idHolder);
		FID = idHolder[0];
		String[] relTypeHolder = new String[1];
		system.fpc_initialize_array_unicodestring(relTypeHolder, 0);
		relTypeHolder[0] = FRelType;
		obnorix.Base.SBUtils.releaseString(relTypeHolder);
		FRelType = relTypeHolder[0];
		String[] targetHolder = new String[1];
		system.fpc_initialize_array_unicodestring(targetHolder, 0);
		targetHolder[0] = FTarget;
		obnorix.Base.SBUtils.releaseString(targetHolder);
		FTarget = targetHolder[0];
		super.Destroy();
	}
	
	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement element)
	{
		// Clears first, so a rejected element leaves empty fields rather than values from an
		// earlier load.
		clear();
		if (element == null)
		{
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		}
		;
		// Only an element named Relationship in the package relationships namespace is accepted.
		if (!(element instanceof obnorix.XML.TElXMLDOMElement) || system.fpc_unicodestr_compare_equal(element.getLocalName(), "Relationship") != 0 || system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://schemas.openxmlformats.org/package/2006/relationships") != 0)
		{
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		}
		;
		FXMLElement = element;
		FID = element.getAttribStrings("Id");
		FRelType = element.getAttribStrings("Type");
		FTarget = element.getAttribStrings("Target");
		// Only the exact value External gives tmExternal; any other value, or a missing attribute,
		// gives tmInternal.
		if (system.fpc_unicodestr_compare_equal(element.getAttribStrings("TargetMode"), "External") != 0)
		{
			FTargetMode = TSBOfficeOpenXMLTargetMode.tmInternal;
		}
		else
		{
			FTargetMode = TSBOfficeOpenXMLTargetMode.tmExternal;
		}
		;
	}
	
	@Override
	public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter formatter)
	{
		obnorix.XML.TElXMLDOMElement element = null;
		if (document == null)
		{
			throw new EElOfficeXMLError(734212, "No XML document available");
		}
		;
		element = document.createElementNS("http://schemas.openxmlformats.org/package/2006/relationships", "Relationship");
		// The element created here replaces any earlier one as the element this object is tied to.
		FXMLElement = element;
		element.setAttribStrings("Id", FID);
		element.setAttribStrings("Type", FRelType);
		element.setAttribStrings("Target", FTarget);
		// A TargetMode attribute is always written, Internal included; only the mode with ordinal
		// 1 is written as External.
		if (FTargetMode.fpcOrdinal() != 1)
		{
			element.setAttribStrings("TargetMode", "Internal");
		}
		else
		{
			element.setAttribStrings("TargetMode", "External");
		}
		;
		return element;
	}
	
	public final void setID(String value)
	{
		FID = value;
		FModified = true;
	}
	
	/**
	 * Package-private; outside callers reach it through setRelationshipType.
	 */
	final void setRelType(String value)
	{
		FRelType = value;
		FModified = true;
	}
	
	public final void setTarget(String value)
	{
		FTarget = value;
		FModified = true;
	}
	
	public final void setTargetMode(TSBOfficeOpenXMLTargetMode value)
	{
		FTargetMode = value;
		FModified = true;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getID()
	{
		return FID;
	}
	
	public String getRelationshipType()
	{
		return FRelType;
	}
	
	public String getTarget()
	{
		return FTarget;
	}
	
	public TSBOfficeOpenXMLTargetMode getTargetMode()
	{
		TSBOfficeOpenXMLTargetMode mode = TSBOfficeOpenXMLTargetMode.tmInternal;
		mode = FTargetMode;
		return mode;
	}
	
	public final void setRelationshipType(String value)
	{
		setRelType(value);
	}
	
	public TElOfficeOpenXMLRelationship()
	{
		FID = obnorix.XML.SBXMLDefs.EmptyXMLString;
		FRelType = obnorix.XML.SBXMLDefs.EmptyXMLString;
		FTarget = obnorix.XML.SBXMLDefs.EmptyXMLString;
		FTargetMode = TSBOfficeOpenXMLTargetMode.tmInternal;
	}
}
