/*
 * Parses a CardDAV REPORT body into query settings: how filters combine, a list of prop-filter
 * objects, a result limit, and the property names asked for inside address-data. loadFromXML first
 * lets the base class parse the request. Only for the addressbook-query report does it then read
 * the limit, filter and prop-filter children. For any report it then reads the property selection.
 * Parsing returns false at the first missing or malformed required element, keeping whatever was
 * already added to the lists. The request owns its filter objects and name list and frees them in
 * Destroy.
 */
package obnorix.DAVServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.DAVCommon.TElCardDavPropFilter;
import obnorix.DAVCommon.TSBWebDAVFilterTest;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVAddressBookRequest extends TElWebDAVExtendedRequest
{
	/**
	 * How prop-filters combine: anyof unless the filter element's test attribute says allof.
	 */
	TSBWebDAVFilterTest FTest;
	/**
	 * Holds TElCardDavPropFilter objects; Destroy frees each one before freeing the list.
	 */
	ArrayList FFilters;
	/**
	 * -1 until a limit element with nresults has been parsed.
	 */
	int FLimit;
	/**
	 * Property names taken from the name attribute of each C:prop under address-data.
	 */
	TElStringList FNames;
	
	public TElWebDAVAddressBookRequest()
    {
        FTest = TSBWebDAVFilterTest.wdftAnyOf; 
        FFilters = new ArrayList(); 
        FLimit = -1; 
        FNames = new TElStringList(); 
        FEvaluationResult = false;
    }
	
	
	@Override
	public void Destroy()
    {
        int i = 0;
        int stop = 0;
        // For an empty list, stop is -1, so the guard skips the loop; each filter is freed by hand
        // before the list itself.
        stop = getFilters().getCount() - 1;
        if (stop >= 0)
            for (i = 0; i <= stop; i++) 
                ((TElCardDavPropFilter)(getFilters().getItem(i))).Free();
        // freeAndNil takes a one-element array as a by-reference slot, and copying the slot back
        // leaves the field as whatever the call stored there.
        Object[] FFiltersTemp = {FFilters};
        SBUtils.freeAndNil(FFiltersTemp);
        FFilters = (ArrayList)(FFiltersTemp[0]);
        Object[] FNamesTemp = {FNames};
        SBUtils.freeAndNil(FNamesTemp);
        FNames = (TElStringList)(FNamesTemp[0]);
        // The base class is destroyed last, after this class's own objects.
        super.Destroy();
    }

    public ArrayList getFilters()
    {
        return FFilters;
    }

    public int getLimit()
    {
        return FLimit;
    }

    public void setLimit(int value)
    {
        FLimit = value;
    }

    public TElStringList getNames()
    {
        return FNames;
    }

    public TSBWebDAVFilterTest getTest()
    {
        TSBWebDAVFilterTest result = TSBWebDAVFilterTest.wdftAnyOf;
        result = FTest;
        return result;
    }

    public void setTest(TSBWebDAVFilterTest value)
    {
        FTest = value;
    }
	
    @Override
    public boolean loadFromXML(TElXMLDOMElement requestElement)
    {
        boolean result = false;
        TElXMLDOMElement FFilterElement = null;
        TElXMLNodeSet FFilterElements = null;
        TElXMLDOMElement LimitElement = null;
        TElXMLDOMElement LimitResultElement = null;
        TElXMLDOMElement PropertyElement = null;
        TElXMLDOMElement AddressDataElement = null;
        TElXMLDOMElement NestedPropNameElement = null;
        TElXMLNodeSet NestedPropElements = null;
        TElXMLDOMAttr PropertyNameAttr = null;
        TElCardDavPropFilter FilterElement = null;
        int i = 0;
        int stop = 0;
        TElXMLNamespaceMap Namespaces = null;
        result = false;
        // The base class must parse the request first; if it fails, nothing here runs and the
        // result is false.
        if (super.loadFromXML(requestElement))
        {
            // Only addressbook-query carries filter and limit; other reports skip straight to the
            // property selection.
            if (SBStrUtils.stringEquals(FReportName, "addressbook-query"))
            {
                LimitElement = SBXMLUtils.findChildElement(requestElement, "limit", "urn:ietf:params:xml:ns:carddav", "");
                FFilterElement = SBXMLUtils.findChildElement(requestElement, "filter", "urn:ietf:params:xml:ns:carddav", "");
                // The filter element is required for this report, while limit is optional.
                if (FFilterElement == null)
                {
                    result = false;
                    return result;
                }
                // A limit element without nresults is rejected. Otherwise its text is converted,
                // so <nresults>10</nresults> gives FLimit 10.
                if (LimitElement != null)
                {
                    LimitResultElement = SBXMLUtils.findChildElement(LimitElement, "nresults", "urn:ietf:params:xml:ns:carddav", "");
                    if (LimitResultElement == null)
                    {
                        result = false;
                        return result;
                    }
                    FLimit = SBStrUtils.strToInt(LimitResultElement.getTextContent());
                }
                // A missing test attribute keeps the current FTest, anyof by default; any value
                // other than anyof or allof fails.
                PropertyNameAttr = FFilterElement.getAttributeNode("test");
                if (PropertyNameAttr != null)
                {
                    if (SBStrUtils.stringEquals(PropertyNameAttr.getValue(), "anyof"))
                        FTest = TSBWebDAVFilterTest.wdftAnyOf;
                    else if (SBStrUtils.stringEquals(PropertyNameAttr.getValue(), "allof"))
                        FTest = TSBWebDAVFilterTest.wdftAllOf;
                    else
                    {
                        result = false;
                        return result;
                    }
                }
                // Binds prefix C to the CardDAV namespace so the selectNodes expression can name
                // CardDAV prop-filter elements.
                Namespaces = new TElXMLNamespaceMap();
                try 
                {
                    Namespaces.addNamespace("C", "urn:ietf:params:xml:ns:carddav");
                    FFilterElements = FFilterElement.selectNodes("C:prop-filter", Namespaces);
                    if (FFilterElements != null)
                    {
                        stop = FFilterElements.getCount() - 1;
                        if (stop >= 0)
                            for (i = 0; i <= stop; i++) 
                            {
                                // Each prop-filter is loaded before it is added. A load failure
                                // returns false from inside the try, and the finally block still
                                // frees the node set and map.
                                FilterElement = new TElCardDavPropFilter(null);
                                if (FilterElement.loadFromXML(((TElXMLDOMElement)(FFilterElements.getNode(i)))))
                                    FFilters.add_2(FilterElement);
                                else {
                                    result = false;
                                    return result;
                                }
                            };
                    }
                } finally {
                    // Runs on every exit from the try, including the early return, so the node set
                    // and namespace map are always released.
                    Object[] FFilterElementsTemp = {FFilterElements};
                    SBUtils.freeAndNil(FFilterElementsTemp);
                    FFilterElements = (TElXMLNodeSet)(FFilterElementsTemp[0]);
                    Object[] NamespacesTemp = {Namespaces};
                    SBUtils.freeAndNil(NamespacesTemp);
                    Namespaces = (TElXMLNamespaceMap)(NamespacesTemp[0]);
                }
            }
            // Without DAV:allprop, a DAV:prop element, or failing that a DAV:propname element, is
            // required; with allprop, no property details are read and parsing succeeds.
            if (SBXMLUtils.findChildElement(requestElement, "allprop", "DAV:", "") == null)
            {
                PropertyElement = SBXMLUtils.findChildElement(requestElement, "prop", "DAV:", "");
                if (PropertyElement == null)
                {
                    PropertyElement = SBXMLUtils.findChildElement(requestElement, "propname", "DAV:", "");
                    if (PropertyElement == null)
                    {
                        result = false;
                        return result;
                    }
                }
                // address-data is optional; without it, FAllProp and FNames stay as they were.
                AddressDataElement = SBXMLUtils.findChildElement(PropertyElement, "address-data", "urn:ietf:params:xml:ns:carddav", "");
                if (AddressDataElement != null)
                {
                    // A CardDAV allprop under address-data sets FAllProp; otherwise the individual
                    // property names are collected.
                    NestedPropNameElement = SBXMLUtils.findChildElement(AddressDataElement, "allprop", "urn:ietf:params:xml:ns:carddav", "");
                    if (NestedPropNameElement == null)
                        FAllProp = false;
                    else
                        FAllProp = true;
                    if (!FAllProp)
                    {
                        Namespaces = new TElXMLNamespaceMap();
                        try 
                        {
                            Namespaces.addNamespace("C", "urn:ietf:params:xml:ns:carddav");
                            NestedPropElements = AddressDataElement.selectNodes("C:prop", Namespaces);
                            if (NestedPropElements != null)
                            {
                                stop = NestedPropElements.getCount() - 1;
                                if (stop >= 0)
                                    for (i = 0; i <= stop; i++) 
                                    {
                                        // Every C:prop must carry a name attribute, and one
                                        // without it stops parsing with false, keeping names added
                                        // before it. For example, C:prop elements named FN and
                                        // EMAIL add FN and EMAIL to FNames.
                                        PropertyNameAttr = ((TElXMLDOMElement)(NestedPropElements.getNode(i))).getAttributeNode("name");
                                        if (PropertyNameAttr == null)
                                        {
                                            result = false;
                                            return result;
                                        }
                                        FNames.add(PropertyNameAttr.getValue());
                                    };
                            }
                        } finally {
                            // Frees the node set and map whether the loop finished or returned
                            // early.
                            Object[] NestedPropElementsTemp = {NestedPropElements};
                            SBUtils.freeAndNil(NestedPropElementsTemp);
                            NestedPropElements = (TElXMLNodeSet)(NestedPropElementsTemp[0]);
                            Object[] NamespacesTemp = {Namespaces};
                            SBUtils.freeAndNil(NamespacesTemp);
                            Namespaces = (TElXMLNamespaceMap)(NamespacesTemp[0]);
                        }
                    }
                }
            }
            // Reached only when every required element was found and parsed.
            result = true;
        }
        return result;
    }
	
	
	
	
	
	
	public static void fpc_init_typed_consts_helper(){
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
}
