/*
 * Collects the Source values of the DocumentReference children of a FixedDocumentSequence element
 * as a list of unique, non-empty strings. loadFromXML clears the list and validates the root. It
 * then passes each reference through add, which does the filtering and de-duplication. Positions
 * follow first appearance in the XML.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeXMLFixedDocumentSequence extends TElXMLCustomElement
{
    
	/**
	 * Unique, non-empty references in insertion order.
	 */
	TElStringList FDocumentReferences = new TElStringList();
  
    public final int add(String documentRef)
    {
        int result = 0;
        int i = 0;
        
		do {
		// A null or empty reference gives -1 and is not stored; a reference already present
		// returns its existing index instead of adding a copy, so adding "a", "b", "a" yields 0,
		// 1, 0 and a count of 2.
		if ((documentRef == null ? 0 : documentRef.length()) > 0)
        {
            i = FDocumentReferences.indexOf(documentRef);
            if (i < 0)
            {
				i = FDocumentReferences.add(documentRef);
            }
            result = i;
        }
        else
		{
            result = -1;
		}
		} while (false);
        return result;
    }
  
    @Override
    public void clear()
    {
        super.clear();
        FDocumentReferences.clear();
    }
  
    public final void delete(int index)
    {
        // The index goes straight to the string list, whose own handling decides what an
        // out-of-range value does; removal shifts later references down one place.
        FDocumentReferences.removeAt(index);
    }
  
    @Override
    public void Destroy()
    {
		{
			Object[] tempVar = new Object[]{FDocumentReferences};
			SBUtils.freeAndNil(tempVar);
			FDocumentReferences = (TElStringList)tempVar[0];
		}
		super.Destroy();
    }
    
	public final String getDocumentReference(int index)
    {
        return FDocumentReferences.getString(index);
    }
  
    final int getDocumentReferenceCount()
    {
        return FDocumentReferences.getCount();
    }
  
    @Override
    public void loadFromXML(TElXMLDOMElement xmlNode)
    {
        TElXMLDOMNode drNode = null;
        String s = null;
        
		// Clearing first drops the previous list before the new element is checked and remembered.
		clear();
        if (xmlNode == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
        if (!(xmlNode instanceof TElXMLDOMElement) || (system.fpc_unicodestr_compare_equal(xmlNode.getLocalName(), "FixedDocumentSequence") != 0) || !SBOfficeXMLCore.oxpsNamespace.isEqual(xmlNode.getNamespaceURI()))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
        FXMLElement = xmlNode;
        drNode = xmlNode.getFirstChild();
        
		while (drNode != null)
		{
			if ((drNode.getNodeType() == 1 /* ELEMENT_NODE */) && (system.fpc_unicodestr_compare_equal(drNode.getLocalName(), "DocumentReference") == 0) && SBOfficeXMLCore.oxpsNamespace.isEqual(drNode.getNamespaceURI()))
			{
				// A Source value that is null or empty is dropped by add, as is one equal to an
				// earlier reference.
				s = ((TElXMLDOMElement)(drNode)).getAttribStrings("Source");
				add(s);
			}
			drNode = drNode.getNextSibling();
		}
    }
	
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
    {
		throw new EElOfficeXMLError(733186, "Not implemented");
    }
    
	public static void fpc_init_typed_consts_helper()
    {
        
    }
    
	static
    {
        fpc_init_typed_consts_helper();
    }
    
	/**
	 * Public count for callers; same value as getDocumentReferenceCount.
	 */
	public final int getCount() { return getDocumentReferenceCount(); }
    
}
