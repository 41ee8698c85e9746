/*
 * Holds an ordered list of page content objects parsed from a FixedDocument element in the
 * fixed-page namespace kept in SBOfficeXMLCore. loadFromXML resets the object through clear and
 * checks the root element. It then builds one TElOfficeXMLPageContent per matching child and
 * appends it to FPageContents. The list owns its pages: clear, delete and Destroy free them, so a
 * page fetched with getPageContent must not be used after it is removed. Index access is
 * bounds-checked against getCount, which returns the same value as getPageContentCount.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeXMLFixedDocument extends TElXMLCustomElement
{
    
	/**
	 * Pages in document order; each entry is owned by this object and freed when it leaves the
	 * list.
	 */
	ArrayList/* of TElOfficeXMLPageContent */ FPageContents = new ArrayList();
  
    public final int add(TElOfficeXMLPageContent pageContent)
    {
        int result = 0;
        // A null page is refused with -1 and nothing is stored; any other page is appended and the
        // list's add result is returned.
        if (pageContent == null)
        {
			result = -1;
        }
        else
            result = FPageContents.add_2(pageContent);
        return result;
    }
  
    @Override
    public void clear()
    {
        int i = 0;
		super.clear();
        // Frees each owned page and nulls its slot, then empties the list.
        for (i = 0; i < (FPageContents.getCount() - 1) + 1; i++)
        {
			((TElOfficeXMLPageContent)(FPageContents.getItem(i))).Free();
			FPageContents.setItem(i, null);
        }
        FPageContents.clear();
    }
  
    public final void delete(int index)
    {
        // Valid indices are 0 to getCount()-1; with three pages, index 3 or -1 throws before
        // anything is freed.
        if (index < 0 || getCount() <= index)
        {
			throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", index);
        }
        ((TElOfficeXMLPageContent)(FPageContents.getItem(index))).Free();
        FPageContents.removeAt(index);
    }
  
    @Override
    public void Destroy()
    {
        // Pages are freed through clear before the list that references them is released.
        clear();
        
		{
			Object[] tempVar = new Object[]{FPageContents};
			SBUtils.freeAndNil(tempVar);
			FPageContents = (ArrayList)tempVar[0];
		}
		super.Destroy();
    }
    
	public final TElOfficeXMLPageContent getPageContent(int index)
    {
        TElOfficeXMLPageContent result = null;
        if (index < 0 || getCount() <= index)
        {
			throw new EElOfficeXMLError(733187, "Index out of bounds (%d)", index);
        }
        result = (TElOfficeXMLPageContent)(FPageContents.getItem(index));
        return result;
    }
  
    public final int getPageContentCount()
    {
        return FPageContents.getCount();
    }
  
    @Override
    public void loadFromXML(TElXMLDOMElement xmlNode)
    {
        TElXMLDOMNode pageContentNode = null;
        TElOfficeXMLPageContent pageContent = null;
        
		// Reset comes first, so a reload discards earlier pages even when the validation below
		// then throws.
		clear();
        if (xmlNode == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
        if (!(xmlNode instanceof TElXMLDOMElement) || (system.fpc_unicodestr_compare_equal(xmlNode.getLocalName(), "FixedDocument") != 0) || !SBOfficeXMLCore.oxpsNamespace.isEqual(xmlNode.getNamespaceURI()))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
        FXMLElement = xmlNode;
        pageContentNode = xmlNode.getFirstChild();
        while (pageContentNode != null)
        {
            // Only element children named PageContent in the fixed-page namespace become pages;
            // text, comments and other elements are skipped.
            if (pageContentNode.getNodeType() == 1 /* ELEMENT_NODE */ && (system.fpc_unicodestr_compare_equal(pageContentNode.getLocalName(), "PageContent") == 0) && SBOfficeXMLCore.oxpsNamespace.isEqual(pageContentNode.getNamespaceURI()))
            {
                pageContent = new TElOfficeXMLPageContent();
                try
                {
                    pageContent.loadFromXML((TElXMLDOMElement)(pageContentNode));
                    FPageContents.add_2(pageContent);
                }
                catch (Throwable e)
                {
					{
						// A page that fails to parse is freed here and the error is rethrown;
						// pages added in earlier iterations stay in the list.
						Object[] tempVar2 = new Object[]{pageContent};
						SBUtils.freeAndNil(tempVar2);
						pageContent = (TElOfficeXMLPageContent)tempVar2[0];
					}
					throw e;
                }
            }
            pageContentNode = pageContentNode.getNextSibling();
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
    
	public final int getCount() { return getPageContentCount(); }

}
