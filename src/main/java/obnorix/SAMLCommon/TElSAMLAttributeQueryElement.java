/*
 * Models a SAML 2.0 AttributeQuery as a subject query that also holds a list of attribute
 * children. loadFromXML first lets the base class read the shared subject-query content. It then
 * selects the saml:Attribute children through a namespace map and appends one newly loaded
 * attribute object for each. saveToXML takes the element the base class builds and appends each
 * held attribute's output in list order. Both clear and Destroy pass the list to
 * SBXMLSAMLCore.freeList before the base class runs.
 */
package obnorix.SAMLCommon;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAttributeQueryElement extends TElSAMLSubjectQueryAbstractType
{
    public TElSAMLAttributeQueryElement()
    {
    	super();  
        // Set after super() so that this tag name replaces whatever the base constructor assigned.
        FElementName = "AttributeQuery";
    }
    
    public void Destroy()
    {
        cleanup();
        
        // freeAndNil takes a one-slot array so it can write back into the slot. Reading slot 0
        // back gives FAttributes whatever value freeAndNil left there.
        Object[] TempObjects = new Object[1];
        TempObjects[0] = FAttributes;
        SBUtils.freeAndNil(TempObjects);
        FAttributes = (ArrayList)TempObjects[0];
        super.Destroy();
    }

    private void cleanup()
    {
        SBXMLSAMLCore.freeList(FAttributes);
    }

    /**
     * Holds TElSAMLAttributeElement objects in document order; loadFromXML and addAttribute append
     * to it.
     */
    protected ArrayList FAttributes = new ArrayList();  // of TElSAMLAttributeElement

    public void clear()
    {
        cleanup();
        super.clear();
    }

    /**
     * Returns null instead of throwing for an index outside 0..count-1. For example, with 2
     * attributes an index of 2 or -1 gives null.
     */
    public TElSAMLAttributeElement getAttribute(int index)
    {
             if ((index < 0) || (FAttributes.getCount() <= index))
                {
                return null;
                }
             else    
            {
            return (TElSAMLAttributeElement)FAttributes.getItem(index);
            }     
    }

    public int getAttributeCount()
    {
        return FAttributes.getCount();
    }

    /**
     * Appends a new empty attribute and returns the index that add_2 reports, which can then be
     * passed to getAttribute to fill it in.
     */
    public int addAttribute()
    {
        return FAttributes.add_2(new TElSAMLAttributeElement());
    }

    /**
     * An index out of range is ignored. removeAt only drops the list entry, and the removed object
     * is never handed to freeList.
     */
    public void removeAttribute(int index)
    {
    if ((index >= 0) && (FAttributes.getCount() > index))
        {
        FAttributes.removeAt(index);
        }
    }

    public void loadFromXML(TElXMLDOMElement element)
    {
        super.loadFromXML(element);
        TElSAMLAttributeElement attribute = null;
        TElXMLNamespaceMap map = null;
        TElXMLNodeSet set = null;
        int i = 0;
        try
        {
            map = new TElXMLNamespaceMap();
            map.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
            // The saml prefix bound just above resolves to the assertion namespace, so only
            // Attribute nodes in that namespace are selected. New entries are appended after
            // whatever FAttributes holds once the base call returns.
            set = element.selectNodes("saml:Attribute", map);
            if (set != null)
            {
	            // Runs zero times for an empty node set.
	            for (i = 0; i <= set.getCount() - 1; i += 1)
	            {
	                attribute = new TElSAMLAttributeElement();
	                attribute.loadFromXML((TElXMLDOMElement) set.getNode(i));
	                FAttributes.add_2(attribute);
	            }
            }
        }
        finally
        {
            // Runs even if an attribute load throws, so the node set and the map are always
            // released. Attributes added before the failure remain in FAttributes.
            Object[] TempObjects = new Object[1];
            TempObjects[0] = set;
            SBUtils.freeAndNil(TempObjects);
            set = (TElXMLNodeSet)TempObjects[0];
            TempObjects[0] = map;
            SBUtils.freeAndNil(TempObjects);
            map = (TElXMLNamespaceMap)TempObjects[0];
        }

    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result = null;
        TElSAMLAttributeElement attribute = null;
        int i = 0;

            // The base class builds the element, and the attributes are appended after its
            // content.
            result = super.saveToXML(document,formatter);

        for (i = 0; i <= FAttributes.getCount() - 1; i += 1)
        {
            attribute = (TElSAMLAttributeElement)FAttributes.getItem(i);
            result.appendChild(attribute.saveToXML(document,formatter));
        }

        // Tracing happens only when a dumper exists at a non-zero level. It logs the inner XML of
        // the finished element.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
            {
                
                
            TElDumper Dumper = SBDumper.Dumper;
            TSBDumperDetailLevel Level = TSBDumperDetailLevel.ddlTrace;
            String _Object = "";
            String Method = "SaveToXML";
            
            
            String Msg = "";
            Msg = Msg + "Result: " ;
            Msg =  Msg + result.getInnerXML();
            Dumper.writeString(Level, _Object, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAttributeQueryElement", Method, Msg );
            }
            

        return result;
    }
    
    static {
        fpc_init_typed_consts_helper();
    } 
	public static void fpc_init_typed_consts_helper()
	{
        
	}
}
