/*
 * Models a SAML Subject: an optional identifier plus a list of subject confirmations, read from
 * and written to XML DOM elements. loadFromXML resets the object, takes the first identifier kind
 * it finds, then collects the SubjectConfirmation children. saveToXML writes the identifier and
 * confirmations back in that order. The identifier and every confirmation in the list belong to
 * this object, so cleanup frees them on both clear and Destroy. The confirmation list is created
 * in the constructor, and every other member relies on it existing.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLSubjectElement extends TElSAMLElement
{
    protected TElSAMLID FID;
    /**
     * True when loadFromXML found an identifier element; setID does not change it.
     */
    protected boolean FSequence;
    /**
     * Holds TElSAMLSubjectConfirmationElement objects, which this object frees in cleanup.
     */
    protected ArrayList FSubjectConfirmations;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElSAMLID getID()
    {
        return FID;
    }
    
    public boolean getSequence()
    {
        return FSequence;
    }
    
    public void setID(TElSAMLID Value)
    {
        FID = Value;
    }

    private void cleanup()
    {
        // freeAndNil takes a one-element holder so it can replace the reference; whatever it
        // leaves there is copied back into FID.
        Object[] idHolder = {FID};
        SBUtils.freeAndNil(idHolder);
        FID = (TElSAMLID) idHolder[0];
        
        // Each confirmation is released before the list is emptied, so clear leaves an empty list
        // that can still be used rather than a missing one.
        for (int i = 0; i <= FSubjectConfirmations.getCount() - 1; i++)
        {
            Object[] itemHolder = {(TElSAMLSubjectConfirmationElement) FSubjectConfirmations.getItem(i)};
            SBUtils.freeAndNil(itemHolder);
        }
        
        FSubjectConfirmations.clear();
    }
    

    public void Destroy()
    {
        // Unlike clear, this also releases the list itself after emptying it, then hands off to
        // the inherited teardown.
        cleanup();
        Object[] listHolder = {FSubjectConfirmations};
        SBUtils.freeAndNil(listHolder);
        FSubjectConfirmations = (ArrayList) listHolder[0];
        super.Destroy();
    }
    
    public void clear()
    {
        cleanup();
        super.clear();
    }
    
    /**
     * Appends a new empty confirmation and returns the index that add_2 reports, which the caller
     * can pass to getSubjectConfirmation to fill it in.
     */
    public final int addSubjectConfirmation()
    {
        return FSubjectConfirmations.add_2(new TElSAMLSubjectConfirmationElement());
    }
    
    public final void removeSubjectConfirmation(int index)
    {
        FSubjectConfirmations.removeAt(index);
    }
    
    
    public final TElSAMLSubjectConfirmationElement getSubjectConfirmation(int index)
    {
        // An out-of-range index yields null instead of throwing. With two confirmations, indexes 0
        // and 1 return items, while -1 or 2 return null.
        if ((index < 0) || (FSubjectConfirmations.getCount() <= index))
            return null;
        else
            return ((TElSAMLSubjectConfirmationElement) FSubjectConfirmations.getItem(index));
    }
    
    
    public final int getSubjectConfirmationCount()        
    {
        return FSubjectConfirmations.getCount(); 
    }
    
    
    public void loadFromXML(TElXMLDOMElement el)
    {
        int i;
        TElSAMLSubjectConfirmationElement sce;
        TElXMLDOMElement e;
        TElXMLNodeSet ns;
        TElXMLNamespaceMap nsm;

        // Trace output is written only when a dumper is installed with a non-zero level.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && el != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
                    "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectElement",
                    "LoadFromXML", "Element: " + el.getInnerXML());

        // Null input and a wrong local name raise different error codes, 725003 and 725009.
        if (el == null)
            throw new EElSAMLError(725003, "No XML element available.");

        if (system.fpc_unicodestr_compare_equal(el.getLocalName(), "Subject") != 0)
            throw new EElSAMLError(725009, "Invalid XML element.");

        // Discards any identifier and confirmations from an earlier load before the new ones are
        // parsed.
        clear();
        FXMLElement = el;
        // The identifier may be a BaseID, NameID (or SAML 1.0 NameIdentifier) or EncryptedID
        e = SBXMLSAMLCore.samlFindChildElement(el, "BaseID", "urn:oasis:names:tc:SAML:2.0:assertion");	
        // The search order is BaseID, then NameID, then the SAML 1.0 NameIdentifier, then
        // EncryptedID, and the first match wins. Both name forms are parsed by
        // TElSAMLNameIDElement.
        if (e == null)
        {
            e = SBXMLSAMLCore.samlFindChildElement(el, "NameID", "urn:oasis:names:tc:SAML:2.0:assertion");
            if (e == null)
                e = SBXMLSAMLCore.samlFindChildElement(el, "NameIdentifier", "urn:oasis:names:tc:SAML:1.0:assertion");

            if (e == null)
            {
                e = SBXMLSAMLCore.samlFindChildElement(el, "EncryptedID", "urn:oasis:names:tc:SAML:2.0:assertion");

                if (e != null)
                {
                    FID = new TElSAMLEncryptedIDElement();
                    FID.loadFromXML(e);
                }
            }
            else
            {
                FID = new TElSAMLNameIDElement();
                FID.loadFromXML(e);
            }
        }
        else
        {    
            FID = new TElSAMLBaseIDElement();
            FID.loadFromXML(e);
        }

        // e stays null only when all four lookups failed, so FSequence records whether any
        // identifier matched.
        if (e == null)
            FSequence = false;
        else
            FSequence = true;
        nsm = new TElXMLNamespaceMap();

        ns = null;
        try
        {
            nsm.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
            // The saml prefix is bound through the namespace map, so the selection matches on the
            // namespace URI and not on the prefix the document happens to use.
            ns = el.selectNodes("saml:SubjectConfirmation", nsm);

            // Fall back to the SAML 1.0 namespace
            if ((ns == null) || (ns.getCount() == 0))
            {
                // The map is cleared so that saml is rebound to the 1.0 URI instead of keeping the
                // 2.0 binding.
                nsm.clear();
                nsm.addNamespace("saml", "urn:oasis:names:tc:SAML:1.0:assertion");
                ns = el.selectNodes("saml:SubjectConfirmation", nsm);
            }

            if (ns != null)
            {
                for (i = 0; i <= ns.getCount() - 1; i++)
                {
                    sce = new TElSAMLSubjectConfirmationElement();
                    sce.loadFromXML((TElXMLDOMElement) ns.getNode(i));
                    FSubjectConfirmations.add_2(sce);
                }
            }
        }
        finally
        {
            // The node set and the map are released even when loading a confirmation throws; the
            // exception still propagates afterwards.
            Object[] nsHolder = {ns};
            SBUtils.freeAndNil(nsHolder);
            Object[] nsmHolder = {nsm};
            SBUtils.freeAndNil(nsmHolder);	
        }
            
        // A Subject must carry at least one identifier or one confirmation. An element with
        // neither fails with 725009, but only after its confirmations have been scanned.
        if (!FSequence && FSubjectConfirmations.getCount() == 0)
            throw new EElSAMLError(725009, "Invalid XML element.");
    }
    
    
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter fmtr)
    {
        int i;
        TElXMLDOMElement result;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && doc != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
                    "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectElement",
                    "SaveToXML", "Document: " + doc.getInnerXML());
        // Output always uses the SAML 2.0 namespace, even when the input used SAML 1.0 elements.
        result = SBXMLSAMLCore.createElementNS(doc, "urn:oasis:names:tc:SAML:2.0:assertion", "Subject");
        // The identifier is written only when one is present; a Subject may hold only confirmations.
        if (FID != null)
            result.appendChild(FID.saveToXML(doc, fmtr));
        // Confirmations follow the identifier, in list order.
        for (i = 0; i <= FSubjectConfirmations.getCount() - 1; i++)
            result.appendChild(((TElSAMLSubjectConfirmationElement) FSubjectConfirmations.getItem(i)).saveToXML(doc, fmtr));        

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", 
                    "SAMLCommon", "SBXMLSAMLCore", "TElSAMLSubjectElement",
                    "SaveToXML", "Result: " + result.getInnerXML());

        return result;
    }
    
    
    public TElSAMLSubjectElement()
    {
        // The list is created here because cleanup and the confirmation accessors use it without a
        // null check.
        FSubjectConfirmations = new ArrayList();
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
