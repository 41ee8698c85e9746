/*
 * Reads and writes a SAML 2.0 AttributeStatement, which holds an ordered list of plain Attribute
 * or EncryptedAttribute objects. loadFromXML checks the local name, clears earlier content and
 * keeps the source element. It then walks the direct children and creates the matching class for
 * each assertion-namespace child. saveToXML builds a fresh AttributeStatement element and appends
 * each entry's output in list order. cleanup frees every entry before emptying the list, so
 * objects handed to addAttribute become the statement's to free.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElSAMLAttributeStatementElement extends TElSAMLStatementAbstractType
{
    public void Destroy()
    {
        // The entries must be freed before the list itself, because after this step FAttributes no
        // longer gives access to them.
        cleanup();
        Object[] TempObjects = new Object[1];
        TempObjects[0] = FAttributes;
        SBUtils.freeAndNil(TempObjects);
        FAttributes = (ArrayList)TempObjects[0];        
        super.Destroy();
    }

    private void cleanup()
    {
        int i = 0;
        // Each entry goes through freeAndNil in turn, but the list slots keep the old references
        // until clear() below empties them.
        for (i = 0; i <= FAttributes.getCount() - 1; i += 1)
        {
            Object[] TempObjects = new Object[1];
            TempObjects[0] = ((TElSAMLAttributeType)(FAttributes.getItem(i)));
            SBUtils.freeAndNil(TempObjects);
            TElSAMLAttributeType f = (TElSAMLAttributeType)TempObjects[0];
        }
        FAttributes.clear();
    }

    protected ArrayList FAttributes = new ArrayList();  // of TElSAMLAttributeType

    public void clear()
    {
        cleanup();
        super.clear();
    }

    /**
     * Returns null for an index outside 0..count-1 instead of throwing.
     */
    public TElSAMLAttributeType getAttribute(int index)
    {
    	 if ((index < 0) || (FAttributes.getCount() <= index))
         	{
         		return null;
         	}
         else    
         {
        return (TElSAMLAttributeType)FAttributes.getItem(index);
        }        
    }

    public int getAttributeCount()
    {
        return FAttributes.getCount();
    }

    /**
     * Stores the passed object itself without checking it. cleanup will later free it, so the
     * caller must not free it as well.
     */
    public int addAttribute(TElSAMLAttributeType attribute)
    {
        return FAttributes.add_2(attribute);
    }

    /**
     * An index out of range is ignored. The removed object leaves the list without being freed, so
     * cleanup will no longer reach it.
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
        TElSAMLElement attr = null;
        TElXMLDOMNode child = null;

        // The null check comes first because the name check below dereferences the element.
        if (element == null)
            {
            throw new EElSAMLError(725003, "No XML element available.");
            }

        // fpc_unicodestr_compare_equal returns 0 on a match. Only the local name is compared; the
        // statement element's namespace is not checked.
        if (system.fpc_unicodestr_compare_equal(element.getLocalName(), "AttributeStatement") != 0)
            {
            throw new EElSAMLError(725009, "Invalid XML element.");
            }

        // Clearing first makes a second load replace the earlier attributes instead of adding to
        // them.
        clear();
        FXMLElement = element;

        child = FXMLElement.getFirstChild();
        while (child != null)
        {
            // Text and other non-element nodes are skipped, and so are elements in other
            // namespaces. An unknown assertion-namespace child, such as a saml:Foo element, throws
            // 725009 and leaves the attributes read so far in the list.
            if (child instanceof TElXMLDOMElement)
            {
                if (system.fpc_unicodestr_compare_equal(child.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:assertion") ==  0)
                {
                    if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "Attribute") ==  0)
                       {
                       attr = new TElSAMLAttributeElement();
                       }
                    else    
                    {
                   if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "EncryptedAttribute") ==  0)
                       {
                       attr = new TElSAMLEncryptedAttributeElement();
                       }
                    else
                    {
                        throw new EElSAMLError(725009, "Invalid XML element.");
                    }
                    }                    

                    // If this load throws, attr is never added to FAttributes, so cleanup never
                    // frees it.
                    attr.loadFromXML((TElXMLDOMElement)(child));
                    FAttributes.add_2(attr);
                }
            }

            child = child.getNextSibling();
        }
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result = null;
        int i = 0;

        
        // Logs the inner XML of the whole target document, not just this statement's part.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && document != null)
        {
            TElDumper Dumper = SBDumper.Dumper;
            TSBDumperDetailLevel Level = TSBDumperDetailLevel.ddlTrace;
            String _Object = "";
            String Method = "SaveToXML";           
            String Msg = "";
            Msg = Msg + "Document: ";
            Msg = Msg + document.getInnerXML();
            Dumper.writeString(Level, _Object, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeStatementElement", Method, Msg );
        }
        

        // The result is always a new element, built only from FAttributes; FXMLElement from a load
        // is not reused.
        result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:assertion", "AttributeStatement");

        // Index i stays within 0..count-1, so getAttribute returns the stored entry here and not
        // its out-of-range null.
        for (i = 0; i <= this.getAttributeCount() - 1; i += 1)
           {           
           result.appendChild(this.getAttribute(i).saveToXML(document, formatter));
           }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
            {               
            TElDumper Dumper = SBDumper.Dumper;
            TSBDumperDetailLevel Level = TSBDumperDetailLevel.ddlTrace;
            String _Object = "";
            String Method = "SaveToXML";  
            String Msg = "";
            Msg = Msg + "Result: ";
            Msg = Msg + result.getInnerXML();
            Dumper.writeString(Level, _Object, "SAMLCommon", "SBXMLSAMLCore", "TElSAMLAttributeStatementElement", Method, Msg );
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
