/*
 * Represents a PageContent element of the fixed-page namespace: its Source, Width and Height and
 * the names listed under its PageContent.LinkTargets child. loadFromXML clears all state,
 * validates the element and reads the three attributes. It then walks the LinkTargets child and
 * feeds each Name through addLinkTarget, which keeps the names unique and non-empty.
 * TElOfficeXMLFixedDocument creates, loads and frees these objects.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOfficeXMLPageContent extends TElXMLCustomElement
{
    
	/**
	 * Unique, non-empty link target names in first-seen order.
	 */
	TElStringList FLinkTargets = new TElStringList();
    String FSource = SBXMLDefs.EmptyXMLString;
    /**
     * Height and width are 0 after clear and when the attribute text is not a number.
     */
    int FHeight = 0;
    int FWidth = 0;

    public final int addLinkTarget(String linkTarget)
    {
        int result = 0;
        int i = 0;
        
		do {
		// A null or empty name gives -1; a repeated name returns the index it already has, so
		// adding "p1", "p2", "p1" yields 0, 1, 0.
		if ((linkTarget == null ? 0 : linkTarget.length()) > 0)
        {
            i = FLinkTargets.indexOf(linkTarget);
            if (i < 0)
            {
				i = FLinkTargets.add(linkTarget);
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
        FLinkTargets.clear();
        FSource = SBXMLDefs.EmptyXMLString;
        FHeight = 0;
        FWidth = 0;
    }
  
    public final void deleteLinkTarget(int index)
    {
        // Removal shifts later names down one index; the index goes straight to the string list.
        FLinkTargets.removeAt(index);
    }
  
    @Override
    public void Destroy()
    {
        
		{
			Object[] tempVar = new Object[]{FLinkTargets};
			SBUtils.freeAndNil(tempVar);
			FLinkTargets = (TElStringList)tempVar[0];
		}
		{
			String[] tempVar2 = new String[]{FSource};
			SBUtils.releaseString(tempVar2);
			FSource = tempVar2[0];
		}
		super.Destroy();
    }
    
	public final String getLinkTarget(int index)
    {
        return FLinkTargets.getString(index);
    }
  
    public final int getLinkTargetCount()
    {
        return FLinkTargets.getCount();
    }
  
    @Override
    public void loadFromXML(TElXMLDOMElement xmlNode)
    {
        TElXMLDOMNode linkTargetNode = null;
        TElXMLDOMNode linkTargetsNode = null;
        
		// Clearing first drops the old Source, sizes and link targets even if validation then
		// throws.
		clear();
        if (xmlNode == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
        if (!(xmlNode instanceof TElXMLDOMElement) || (system.fpc_unicodestr_compare_equal(xmlNode.getLocalName(), "PageContent") != 0) || !SBOfficeXMLCore.oxpsNamespace.isEqual(xmlNode.getNamespaceURI()))
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
        FXMLElement = xmlNode;
        FSource = xmlNode.getAttribStrings("Source");
        FWidth = SBStrUtils.strToIntDef(xmlNode.getAttribStrings("Width"), 0);
        FHeight = SBStrUtils.strToIntDef(xmlNode.getAttribStrings("Height"), 0);
        // The LinkTargets wrapper is looked up in the element's own namespace, which the check
        // above has already matched to the fixed-page namespace; when no wrapper is found the list
        // stays empty.
        linkTargetsNode = SBXMLUtils.findChildElement(xmlNode, "PageContent.LinkTargets", xmlNode.getNamespaceURI(),  "");
        if (linkTargetsNode != null)
        {
            linkTargetNode = linkTargetsNode.getFirstChild();
            
			while (linkTargetNode != null)
			{
				// Only LinkTarget elements are read; names that are empty or repeat an earlier one
				// are dropped by addLinkTarget.
				if ((linkTargetNode.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(linkTargetNode.getLocalName(), "LinkTarget") == 0) && SBOfficeXMLCore.oxpsNamespace.isEqual(linkTargetNode.getNamespaceURI()))
				{
					addLinkTarget(((TElXMLDOMElement)(linkTargetNode)).getAttribStrings("Name"));
				}
				linkTargetNode = linkTargetNode.getNextSibling();
			}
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
    
	public int getHeight() { return FHeight; }
	public String getSource() { return FSource; }
	public int getWidth() { return FWidth; }
	
	/**
	 * Setters store values as given, without range checks.
	 */
	public void setHeight(int newValue) { FHeight = newValue; }
	public void setSource(String newValue) { FSource = newValue; }
	public void setWidth(int newValue) { FWidth = newValue; }
	
	static
    {
        fpc_init_typed_consts_helper();
    }
    
}
