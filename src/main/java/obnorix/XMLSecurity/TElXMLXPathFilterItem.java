/*
 * Holds one XPath filter entry: an expression string, a prefix-to-URI namespace map the item owns,
 * a DOM element and an integer filter code that starts at 1. Cloning copies these into a new item,
 * and destruction frees the owned map and drops the element reference.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;

public class TElXMLXPathFilterItem extends TObject{
    
    protected TElXMLNamespaceMap FNamespaceMap = new TElXMLNamespaceMap();
    protected String /* String */ FXPath = SBXMLDefs.EmptyXMLString;
    protected TElXMLDOMElement FXMLElement = null;
    /**
     * Starts at 1 until setFilter replaces it; nothing in this class reads the value except
     * getFilter and clone_2.
     */
    protected short /* integer */ FFilter = 1;
    
    protected final TElXMLXPathFilterItem clone_2() {
        TElXMLXPathFilterItem item = null;

        // The clone gets its own map from the field initializer and is refilled pair by pair, so
        // later namespace edits on either item do not reach the other; the XML element is shared
        // by reference.
        item = new TElXMLXPathFilterItem();
        (item).FXPath = FXPath;
        (item).FXMLElement = FXMLElement;
        (item).FFilter = FFilter;
        {
            int stop = getNamespaceMap().getCount() - 1; 
            for (int i = 0; i <= stop; i++) {
                (item).getNamespaceMap().addNamespace(getNamespaceMap().getPrefix(i), getNamespaceMap().getURI(i));
            }
        }
        
        return item;
    }
    
    @Override
    public void Destroy() {
        // freeAndNil and releaseString work through one-slot arrays so they can replace the
        // reference; each slot is copied back into its field afterwards.
        Object [] arr = new Object[]{FNamespaceMap};
        SBUtils.freeAndNil(arr);
        FNamespaceMap = (TElXMLNamespaceMap) arr[0];
        String [] strArr = new String[]{FXPath};
        SBUtils.releaseString(strArr);
        FXPath = strArr[0];
        FXMLElement = null;
        
        super.Destroy();;
    }
    
    public short /* integer */ getFilter() {
        short /*integer*/ result = 0;
        result = FFilter;
        return result;
    }
    
    public TElXMLNamespaceMap getNamespaceMap() {
        TElXMLNamespaceMap result = null;
        result = FNamespaceMap;
        return result;
    }
    
    public TElXMLDOMElement getXMLElement() {
        TElXMLDOMElement result = null;
        result = FXMLElement;
        return result;
    }
    
    public String /* String */ getXPath() {
        String /*String*/ result = "";
        result = FXPath;
        return result;
    }
    
    public void setFilter(short /* integer */ Value_) {
        FFilter = Value_;
    }
    
    public void setXMLElement(TElXMLDOMElement Value_) {
        FXMLElement = Value_;
    }
    
    public void setXPath(String /* String */ Value_) {
        FXPath = Value_;
    }
    
}
