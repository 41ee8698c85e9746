/*
 * Holds the core document properties of an Office Open XML package and converts them to and from a
 * coreProperties DOM element. Category, content status, last-modified-by, revision and version are
 * kept as plain strings. Creator, description, identifier, language, subject and title are
 * TElOfficeXMLDCSimpleLiteral objects that load and save themselves. loadFromXML clears all state,
 * checks the root, then fills each property whose child element is present; saveToXML builds a
 * fresh element and emits only non-empty properties. Change tracking combines the inherited flag,
 * which the string setters raise, with each literal's own flag.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeOpenXMLCoreProperties
	extends TElOfficeOpenXMLElement
{
	public TElOfficeOpenXMLCoreProperties()
	{
	}


	/**
	 * Plain string properties start as SBXMLDefs.EmptyXMLString and are reset to it by clear;
	 * saveToXML treats a null or zero-length value as absent.
	 */
	String FCategory = SBXMLDefs.EmptyXMLString;
	
	String FContentStatus = SBXMLDefs.EmptyXMLString;
	
	/**
	 * Each literal is created once with its element name and kept for the object's lifetime; clear
	 * and loadFromXML change its content in place rather than replacing it, so a reference
	 * returned by a getter stays the live property until Destroy.
	 */
	TElOfficeXMLDCSimpleLiteral FCreator = new TElOfficeXMLDCSimpleLiteral("creator");
	
	TElOfficeXMLDCSimpleLiteral FDescription = new TElOfficeXMLDCSimpleLiteral("description");
	
	TElOfficeXMLDCSimpleLiteral FIdentifier = new TElOfficeXMLDCSimpleLiteral("identifier");
	
	TElOfficeXMLDCSimpleLiteral FLanguage = new TElOfficeXMLDCSimpleLiteral("language");
	
	String FLastModifiedBy = SBXMLDefs.EmptyXMLString;
	
	String FRevision = SBXMLDefs.EmptyXMLString;
	
	TElOfficeXMLDCSimpleLiteral FSubject = new TElOfficeXMLDCSimpleLiteral("subject");
	
	TElOfficeXMLDCSimpleLiteral FTitle = new TElOfficeXMLDCSimpleLiteral("title");
	
	String FVersion = SBXMLDefs.EmptyXMLString;
	/**
	 * Resets every property to empty: strings are reassigned, while literal objects are cleared in
	 * place. loadFromXML calls this first, so any property missing from the input ends up empty.
	 */
	public void clear ()
    {
        super.clear();
        FCategory = SBXMLDefs.EmptyXMLString;
        FContentStatus = SBXMLDefs.EmptyXMLString;
        FCreator.clear();
        FDescription.clear();
        FIdentifier.clear();
        FLanguage.clear();
        FLastModifiedBy = SBXMLDefs.EmptyXMLString;
        FRevision = SBXMLDefs.EmptyXMLString;
        FSubject.clear();
        FTitle.clear();
        FVersion = SBXMLDefs.EmptyXMLString;
    }

	
    /**
     * Tears down in a fixed order: the six literals (in reverse of declaration) through
     * SBUtils.freeAndNil, then the five strings through SBUtils.releaseString, and the base class
     * last. Each helper receives a one-element array so it can replace the slot, and the field is
     * then reassigned from that slot.
     */
    public void Destroy ()
    {
        Object[] stackvar_0 = new Object[]{FTitle};
        SBUtils.freeAndNil(stackvar_0);
        FTitle = (TElOfficeXMLDCSimpleLiteral) stackvar_0[0];
        stackvar_0 = new Object[]{FSubject};
        SBUtils.freeAndNil(stackvar_0);
        FSubject = (TElOfficeXMLDCSimpleLiteral) stackvar_0[0];
        stackvar_0 = new Object[]{FLanguage};
        SBUtils.freeAndNil(stackvar_0);
        FLanguage = (TElOfficeXMLDCSimpleLiteral) stackvar_0[0];
        stackvar_0 = new Object[]{FIdentifier};
        SBUtils.freeAndNil(stackvar_0);
        FIdentifier = (TElOfficeXMLDCSimpleLiteral) stackvar_0[0];
        stackvar_0 = new Object[]{FDescription};
        SBUtils.freeAndNil(stackvar_0);
        FDescription = (TElOfficeXMLDCSimpleLiteral) stackvar_0[0];
        stackvar_0 = new Object[]{FCreator};
        SBUtils.freeAndNil(stackvar_0);
        FCreator = (TElOfficeXMLDCSimpleLiteral) stackvar_0[0];
        String[] stackvar_1 = new String[1];
        system.fpc_initialize_array_unicodestring(stackvar_1, 0);
        stackvar_1[0] = FCategory;
        SBUtils.releaseString(stackvar_1);
        FCategory = stackvar_1[0];
        stackvar_1 = new String[1];
        system.fpc_initialize_array_unicodestring(stackvar_1, 0);
        stackvar_1[0] = FContentStatus;
        SBUtils.releaseString(stackvar_1);
        FContentStatus = stackvar_1[0];
        stackvar_1 = new String[1];
        system.fpc_initialize_array_unicodestring(stackvar_1, 0);
        stackvar_1[0] = FLastModifiedBy;
        SBUtils.releaseString(stackvar_1);
        FLastModifiedBy = stackvar_1[0];
        stackvar_1 = new String[1];
        system.fpc_initialize_array_unicodestring(stackvar_1, 0);
        stackvar_1[0] = FRevision;
        SBUtils.releaseString(stackvar_1);
        FRevision = stackvar_1[0];
        stackvar_1 = new String[1];
        system.fpc_initialize_array_unicodestring(stackvar_1, 0);
        stackvar_1[0] = FVersion;
        SBUtils.releaseString(stackvar_1);
        FVersion = stackvar_1[0];
        super.Destroy();
    }

	
	/**
	 * Returns true if the inherited flag is set or if any literal reports a change; the || chain
	 * stops at the first modified literal. Edits made directly on a literal returned by a getter
	 * are seen only through this second check.
	 */
	public boolean getIsModified ()
	{
		boolean result = super.getIsModified();
		if (result)
			return result;
		result = FCreator.getIsModified() || FDescription.getIsModified() || FIdentifier.getIsModified() || FLanguage.getIsModified() || FSubject.getIsModified() || FTitle.getIsModified();
		return result;
	}

	
	public void loadFromXML (TElXMLDOMElement element)
	{
		// clear runs before validation, so a null or wrong element leaves the object emptied when
		// the exception is thrown.
		clear();
		if (element == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		
		// The root must have local name coreProperties in the core-properties namespace, otherwise
		// error 734210 is thrown; for example, a root named title fails here.
		if ((!(element instanceof TElXMLDOMElement)) || (system.fpc_unicodestr_compare_equal(element.getLocalName(), "coreProperties") != 0) || (system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://schemas.openxmlformats.org/package/2006/metadata/core-properties") != 0))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		
		// The validated element is kept as this object's backing element, and the child lookups
		// below search beneath it.
		FXMLElement = element;
		// The plain strings are looked up in the core-properties namespace and read as strict
		// text. The literals are looked up in the Dublin Core elements namespace and parse
		// themselves. A missing child leaves the cleared default in place.
		TElXMLDOMElement item = SBXMLUtils.findChildElement(element, "category", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "");
		if (item != null)
			FCategory = SBXMLUtils.getStrictTextFromXMLElement(item);
		
		item = SBXMLUtils.findChildElement(element, "contentStatus", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "");
		if (item != null)
			FContentStatus = SBXMLUtils.getStrictTextFromXMLElement(item);
		
		item = SBXMLUtils.findChildElement(element, "creator", "http://purl.org/dc/elements/1.1/", "");
		if (item != null)
			FCreator.loadFromXML(item);
		
		item = SBXMLUtils.findChildElement(element, "description", "http://purl.org/dc/elements/1.1/", "");
		if (item != null)
			FDescription.loadFromXML(item);
		
		item = SBXMLUtils.findChildElement(element, "identifier", "http://purl.org/dc/elements/1.1/", "");
		if (item != null)
			FIdentifier.loadFromXML(item);
		
		item = SBXMLUtils.findChildElement(element, "language", "http://purl.org/dc/elements/1.1/", "");
		if (item != null)
			FLanguage.loadFromXML(item);
		
		item = SBXMLUtils.findChildElement(element, "lastModifiedBy", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "");
		if (item != null)
			FLastModifiedBy = SBXMLUtils.getStrictTextFromXMLElement(item);
		
		item = SBXMLUtils.findChildElement(element, "revision", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "");
		if (item != null)
			FRevision = SBXMLUtils.getStrictTextFromXMLElement(item);
		
		item = SBXMLUtils.findChildElement(element, "subject", "http://purl.org/dc/elements/1.1/", "dc");
		if (item != null)
			FSubject.loadFromXML(item);
		
		item = SBXMLUtils.findChildElement(element, "title", "http://purl.org/dc/elements/1.1/", "dc");
		if (item != null)
			FTitle.loadFromXML(item);
		
		item = SBXMLUtils.findChildElement(element, "version", "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "");
		if (item != null)
			FVersion = SBXMLUtils.getStrictTextFromXMLElement(item);
	}

	
	/**
	 * Creates an element named tagname in nsuri from the context's document and has the context's
	 * formatter append it to prop with value as its text; saveToXML uses this for the five plain
	 * strings.
	 */
	public final static void addStringElement (OfficeXMLCoreNestedVars206 context, TElXMLDOMElement prop, String nsuri, String tagname, String value)
	{
		Class<TElXMLCustomFormatter> stackvar_0 = TElXMLCustomFormatter.class;
		TElXMLDOMElement item = context.Document.createElementNS(nsuri, tagname);
		TElXMLCustomFormatter.appendElementWithText(stackvar_0, context.Formatter, prop, item, value, (short) 0);
	}

	
	/**
	 * Always builds a new element rather than updating the one loadFromXML kept, and stores the
	 * new element as the backing element.
	 */
	public TElXMLDOMElement saveToXML (TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		// The context bundles the document and the formatter so that addStringElement receives
		// both in one argument.
		OfficeXMLCoreNestedVars206 context = new OfficeXMLCoreNestedVars206();
		context.Formatter = formatter;
		context.Document = doc;
		if (context.Document == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		
		TElXMLDOMElement item = context.Document.createElementNS("http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "coreProperties");
		FXMLElement = item;
		// Adds attributes dc, dcterms and xsi to the root, carrying the Dublin Core elements,
		// Dublin Core terms and XML Schema instance namespace URIs.
		item.setAttributeNS("", "dc", "http://purl.org/dc/elements/1.1/");
		item.setAttributeNS("", "dcterms", "http://purl.org/dc/terms/");
		item.setAttributeNS("", "xsi", "http://www.w3.org/2001/XMLSchema-instance");
		// Children are appended in this fixed order, alphabetical by element name. A string that
		// is null or zero length is skipped, as is any literal whose isEmpty returns true, so an
		// object with every property empty saves as a bare root.
		if ((FCategory == null? 0 :  FCategory.length()) > 0)
			addStringElement(context, item, "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "category", FCategory);
		
		if ((FContentStatus == null? 0 :  FContentStatus.length()) > 0)
			addStringElement(context, item, "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "contentStatus", FContentStatus);
		
		if (!FCreator.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, item, FCreator, context.Document);
		
		if (!FDescription.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, item, FDescription, context.Document);
		
		if (!FIdentifier.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, item, FIdentifier, context.Document);
		
		if (!FLanguage.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, item, FLanguage, context.Document);
		
		if ((FLastModifiedBy == null? 0 :  FLastModifiedBy.length()) > 0)
			addStringElement(context, item, "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "lastModifiedBy", FLastModifiedBy);
		
		if ((FRevision == null? 0 :  FRevision.length()) > 0)
			addStringElement(context, item, "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "revision", FRevision);
		
		if (!FSubject.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, item, FSubject, context.Document);
		
		if (!FTitle.isEmpty())
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, context.Formatter, item, FTitle, context.Document);
		
		if ((FVersion == null? 0 :  FVersion.length()) > 0)
			addStringElement(context, item, "http://schemas.openxmlformats.org/package/2006/metadata/core-properties", "version", FVersion);
		
		return item;
	}

	
	/**
	 * Stores the value as given, including null, and raises the inherited modified flag without
	 * comparing the value with the current one.
	 */
	public final void setCategory (String Value)
	{
		FCategory = Value;
		FModified = true;
	}

	
	public final void setContentStatus (String Value)
	{
		FContentStatus = Value;
		FModified = true;
	}

	
	/**
	 * Passing false also clears the flag on all six literals, so getIsModified then returns false;
	 * passing true sets only the inherited flag and leaves the literals unchanged.
	 */
	public void setIsModified (boolean Value)
	{
		super.setIsModified(Value);
		if (!Value)
		{
			FCreator.setIsModified(false);
			FDescription.setIsModified(false);
			FIdentifier.setIsModified(false);
			FLanguage.setIsModified(false);
			FSubject.setIsModified(false);
			FTitle.setIsModified(false);
		}
		
	}

	
	public final void setLastModifiedBy (String Value)
	{
		FLastModifiedBy = Value;
		FModified = true;
	}

	
	public final void setRevision (String Value)
	{
		FRevision = Value;
		FModified = true;
	}

	
	public final void setVersion (String Value)
	{
		FVersion = Value;
		FModified = true;
	}

	
	public static void fpc_init_typed_consts_helper ()
	{
	}

	/**
	 * Calls fpc_init_typed_consts_helper when the class loads; its body is empty, so nothing is
	 * set up.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * <p>The property's category as defined in the Office OOXML specification.</p>
	 */
	public String getCategory()
	{
		return FCategory;
	}

	/**
	 * <p>The property's content status as defined in the Office OOXML specification.</p>
	 */
	public String getContentStatus()
	{
		return FContentStatus;
	}

	/**
	 * <p>The document's author as defined in the Office OOXML specification.</p>
	 */
	public TElOfficeXMLDCSimpleLiteral getCreator()
	{
		return FCreator;
	}

	/**
	 * <p>The document's description as defined in the Office OOXML specification.</p>
	 */
	public TElOfficeXMLDCSimpleLiteral getDescription()
	{
		return FDescription;
	}

	/**
	 * <p>The property's ID as defined in the Office OOXML specification.</p>
	 */
	public TElOfficeXMLDCSimpleLiteral getIdentifier()
	{
		return FIdentifier;
	}

	/**
	 * <p>The property's language as defined in the Office OOXML specification.</p>
	 */
	public TElOfficeXMLDCSimpleLiteral getLanguage()
	{
		return FLanguage;
	}

	/**
	 * <p>Denotes the user who last modified the document.</p>
	 */
	public String getLastModifiedBy()
	{
		return FLastModifiedBy;
	}

	/**
	 * <p>The document's revision number as defined in the Office OOXML specification.</p>
	 */
	public String getRevision()
	{
		return FRevision;
	}

	/**
	 * <p>The document's subject as defined in the Office OOXML specification.</p>
	 */
	public TElOfficeXMLDCSimpleLiteral getSubject()
	{
		return FSubject;
	}

	/**
	 * <p>The property's title as defined in the Office OOXML specification.</p>
	 */
	public TElOfficeXMLDCSimpleLiteral getTitle()
	{
		return FTitle;
	}

	/**
	 * <p>The document's version as defined in the Office OOXML specification.</p>
	 */
	public String getVersion()
	{
		return FVersion;
	}

}
