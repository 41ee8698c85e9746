/*
 * Holds an identity provider's single sign-on descriptor from SAML metadata: three lists of
 * service endpoint objects, a list of attribute objects, attribute profile strings and an optional
 * WantAuthnRequestsSigned flag. loadFromXML lets the base class read its part first, then selects
 * each kind of child under an md prefix and builds one element object per node; saveToXML appends
 * them back in the order single sign-on, assertion ID request, name ID mapping, attribute
 * profiles, attributes. The object lists own their items: cleanup releases them through
 * SBXMLSAMLCore.freeList, and Destroy then frees the lists themselves. An empty single sign-on
 * list raises EElSAMLError 725009 both when loading and when saving.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLIDPSSODescriptorElement extends TElSAMLSSODescriptorType
{
    /**
     * Value of the WantAuthnRequestsSigned attribute; it is written out only while
     * FUseWantAuthnRequestsSigned is true.
     */
    protected boolean FWantAuthnRequestsSigned;
    /**
     * Records whether the attribute was present on load or was requested by the caller, so an
     * absent attribute stays absent when saved.
     */
    protected boolean FUseWantAuthnRequestsSigned;
    /**
     * Holds TElSAMLSingleSignOnServiceElement objects; loadFromXML and saveToXML both require at
     * least one.
     */
    protected ArrayList FSingleSignOnServices;
    protected ArrayList FNameIDMappingServices;
    protected ArrayList FAssertionIDRequestServices;
    /**
     * Plain text content of each AttributeProfile child, with no wrapping element object.
     */
    protected TElStringList FAttributeProfiles;
    protected ArrayList FAttributes;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElSAMLIDPSSODescriptorElement()
    {
        FElementName = "IDPSSODescriptor";
        FUseWantAuthnRequestsSigned = false;
        FSingleSignOnServices = new ArrayList();
        FNameIDMappingServices = new ArrayList();
        FAssertionIDRequestServices = new ArrayList();
        FAttributeProfiles = new TElStringList();
        FAttributes = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        // Releases the items held in the lists before the lists themselves are freed below.
        cleanup();
        {
            Object[] holder = {FSingleSignOnServices};
            SBUtils.freeAndNil(holder);
            FSingleSignOnServices = (ArrayList)holder[0];
        }

        {
            Object[] holder = {FNameIDMappingServices};
            SBUtils.freeAndNil(holder);
            FNameIDMappingServices = (ArrayList)holder[0];
        }

        {
            Object[] holder = {FAssertionIDRequestServices};
            SBUtils.freeAndNil(holder);
            FAssertionIDRequestServices = (ArrayList)holder[0];
        }

        {
            Object[] holder = {FAttributeProfiles};
            SBUtils.freeAndNil(holder);
            FAttributeProfiles = (TElStringList)holder[0];
        }

        {
            Object[] holder = {FAttributes};
            SBUtils.freeAndNil(holder);
            FAttributes = (ArrayList)holder[0];
        }

        {
            // The element name goes through a one-slot holder so releaseString can replace the
            // reference, and the result is stored back into the field.
            String[] holder = new String[1];
            system.fpc_initialize_array_unicodestring(holder, 0);
            holder[0] = FElementName;
            SBUtils.releaseString(holder);
            FElementName = holder[0];
        }

        super.Destroy();
    }

    /**
     * Releases the items of the four object lists and empties the profile strings, but leaves the
     * list objects allocated so clear() can be followed by another load. Only the Use flag is
     * reset; FWantAuthnRequestsSigned keeps its last value, which has no effect on output while
     * the Use flag is false.
     */
    private final void cleanup()
    {
        FUseWantAuthnRequestsSigned = false;
        SBXMLSAMLCore.freeList(FSingleSignOnServices);
        SBXMLSAMLCore.freeList(FNameIDMappingServices);
        SBXMLSAMLCore.freeList(FAssertionIDRequestServices);
        SBXMLSAMLCore.freeList(FAttributes);
        FAttributeProfiles.clear();
    }

    @Override
    public void clear()
    {
        // This class's own state is reset first, then the base class resets its part.
        cleanup();
        super.clear();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement Element)
    {
        // The base class reads its own attributes and children before this class adds its lists.
        super.loadFromXML(Element);
        // Default namespace for the md prefix, used when the element has no namespace or one
        // outside the two accepted values below.
        String Namespace = "urn:oasis:names:tc:SAML:2.0:metadata";
        String ElementNamespace = Element.getNamespaceURI();
        TElXMLNamespaceMap Map = null;
        TElXMLNodeSet Nodes = null;
        int I = 0;
        TElSAMLElement E = null;
        // Only the SAML 2.0 and 1.1 metadata namespaces are taken from the element; otherwise 2.0 is used
        if (((ElementNamespace == null) ? 0 : ElementNamespace.length()) != 0 && (SBStrUtils.stringEquals(Element.getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:metadata") || SBStrUtils.stringEquals(Element.getNamespaceURI(), "urn:oasis:names:tc:SAML:1.1:metadata")))
            Namespace = Element.getNamespaceURI();
        // For example WantAuthnRequestsSigned="true" sets the value to the parsed boolean and the
        // Use flag to true, so saveToXML writes the attribute back.
        TElXMLDOMNode AttrNode = Element.getAttributes().getNamedItem("WantAuthnRequestsSigned");
        if (AttrNode != null)
        {
            FWantAuthnRequestsSigned = SBXMLSAMLCore.xmlStrToBool(((TElXMLDOMAttr)(AttrNode)).getValue());
            FUseWantAuthnRequestsSigned = true;
        }

        // Each selection gets its own namespace map and node set, and the finally block frees both
        // even when a child's loadFromXML throws.
        Map = new TElXMLNamespaceMap();
        try
        {
            Map.addNamespace("md", Namespace);
            Nodes = Element.selectNodes("md:SingleSignOnService", Map);

            // A null or empty node set leaves the list untouched; the guard before the do-while
            // keeps the body from running when the count is zero.
            if (Nodes != null)
                if ((I < Nodes.getCount()))
                    do
                    {
                        E = new TElSAMLSingleSignOnServiceElement();
                        E.loadFromXML((TElXMLDOMElement)(Nodes.getNode(I)));
                        FSingleSignOnServices.add(E);
                        I++;
                    }
                    while (!((I >= Nodes.getCount())));
        }
        finally
        {
            {
                Object[] holder = {Nodes};
                SBUtils.freeAndNil(holder);
                Nodes = (TElXMLNodeSet)holder[0];
            }

            {
                Object[] holder = {Map};
                SBUtils.freeAndNil(holder);
                Map = (TElXMLNamespaceMap)holder[0];
            }

        }

        // Checked after the selection, so for example an IDPSSODescriptor with no
        // md:SingleSignOnService children throws here and the remaining service, profile and
        // attribute children are not read.
        if (FSingleSignOnServices.getCount() < 1)
            throw new EElSAMLError(725009, "Invalid XML element.");

        Map = new TElXMLNamespaceMap();
        try
        {
            Map.addNamespace("md", Namespace);
            Nodes = Element.selectNodes("md:AssertionIDRequestService", Map);

            // The counter is shared across all the loops and must be reset to zero before each
            // one.
            I = 0;
            if (Nodes != null)
                if ((I < Nodes.getCount()))
                    do
                    {
                        E = new TElSAMLAssertionIDRequestServiceElement();
                        E.loadFromXML((TElXMLDOMElement)(Nodes.getNode(I)));
                        FAssertionIDRequestServices.add(E);
                        I++;
                    }
                    while (!((I >= Nodes.getCount())));
        }
        finally
        {
            {
                Object[] holder = {Nodes};
                SBUtils.freeAndNil(holder);
                Nodes = (TElXMLNodeSet)holder[0];
            }

            {
                Object[] holder = {Map};
                SBUtils.freeAndNil(holder);
                Map = (TElXMLNamespaceMap)holder[0];
            }

        }

        Map = new TElXMLNamespaceMap();
        try
        {
            Map.addNamespace("md", Namespace);
            Nodes = Element.selectNodes("md:NameIDMappingService", Map);

            I = 0;
            if (Nodes != null)
                if ((I < Nodes.getCount()))
                    do
                    {
                        E = new TElSAMLNameIDMappingServiceElement();
                        E.loadFromXML((TElXMLDOMElement)(Nodes.getNode(I)));
                        FNameIDMappingServices.add(E);
                        I++;
                    }
                    while (!((I >= Nodes.getCount())));
        }
        finally
        {
            {
                Object[] holder = {Nodes};
                SBUtils.freeAndNil(holder);
                Nodes = (TElXMLNodeSet)holder[0];
            }

            {
                Object[] holder = {Map};
                SBUtils.freeAndNil(holder);
                Map = (TElXMLNamespaceMap)holder[0];
            }

        }

        Map = new TElXMLNamespaceMap();
        try
        {
            Map.addNamespace("md", Namespace);
            Nodes = Element.selectNodes("md:AttributeProfile", Map);

            I = 0;
            if (Nodes != null)
                if ((I < Nodes.getCount()))
                    do
                    {
                        // Only the element's text is kept; attributes or nested markup on
                        // AttributeProfile are not stored.
                        FAttributeProfiles.add(((TElXMLDOMElement)(Nodes.getNode(I))).getTextContent());
                        I++;
                    }
                    while (!((I >= Nodes.getCount())));
        }
        finally
        {
            {
                Object[] holder = {Nodes};
                SBUtils.freeAndNil(holder);
                Nodes = (TElXMLNodeSet)holder[0];
            }

            {
                Object[] holder = {Map};
                SBUtils.freeAndNil(holder);
                Map = (TElXMLNamespaceMap)holder[0];
            }

        }

        // Attributes are selected under the saml prefix bound to the SAML 2.0 assertion
        // namespace. Only Attribute children in that namespace are found.
        Map = new TElXMLNamespaceMap();
        try
        {
            Map.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
            Nodes = Element.selectNodes("saml:Attribute", Map);

            I = 0;
            if (Nodes != null)
                if ((I < Nodes.getCount()))
                    do
                    {
                        // Attribute children are parsed by TElSAMLAttributeElement and kept as
                        // objects, unlike the profile strings above.
                        E = new TElSAMLAttributeElement();
                        E.loadFromXML((TElXMLDOMElement)(Nodes.getNode(I)));
                        FAttributes.add(E);
                        I++;
                    }
                    while (!((I >= Nodes.getCount())));
        }
        finally
        {
            {
                Object[] holder = {Nodes};
                SBUtils.freeAndNil(holder);
                Nodes = (TElXMLNodeSet)holder[0];
            }

            {
                Object[] holder = {Map};
                SBUtils.freeAndNil(holder);
                Map = (TElXMLNamespaceMap)holder[0];
            }

        }

    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Format)
    {
        TElXMLDOMElement Result = null;
        int I = 0;
        TElXMLDOMElement Element = null;
        // The base class creates the descriptor element and fills its own attributes and children;
        // this method then appends its own.
        Result = super.saveToXML(Document, Format);
        if (FUseWantAuthnRequestsSigned)
            Result.setAttribute("WantAuthnRequestsSigned", SBXMLSAMLCore.boolToXMLStr(FWantAuthnRequestsSigned));
        
        // The check comes before any child is appended, so an object with no single sign-on
        // service throws rather than writing out an incomplete descriptor.
        if (FSingleSignOnServices.getCount() < 1)
            throw new EElSAMLError(725009, "Invalid XML element.");
        
        if ((I < FSingleSignOnServices.getCount()))
            do
            {
                // Each stored item writes itself through its own saveToXML, and the returned
                // element is appended in list order.
                Result.appendChild(((TElSAMLElement)(FSingleSignOnServices.getItem(I))).saveToXML(Document));
                I++;
            }
            while (!((I >= FSingleSignOnServices.getCount())));
        
        I = 0;
        if ((I < FAssertionIDRequestServices.getCount()))
            do
            {
                Result.appendChild(((TElSAMLElement)(FAssertionIDRequestServices.getItem(I))).saveToXML(Document));
                I++;
            }
            while (!((I >= FAssertionIDRequestServices.getCount())));
        
        I = 0;
        if ((I < FNameIDMappingServices.getCount()))
            do
            {
                Result.appendChild(((TElSAMLElement)(FNameIDMappingServices.getItem(I))).saveToXML(Document));
                I++;
            }
            while (!((I >= FNameIDMappingServices.getCount())));
        
        I = 0;
        if ((I < FAttributeProfiles.getCount()))
            do
            {
                // Profiles are always written in the SAML 2.0 metadata namespace, even if they
                // were loaded from a 1.1 metadata element.
                Element = SBXMLSAMLCore.createElementNS(Document, "urn:oasis:names:tc:SAML:2.0:metadata", "AttributeProfile");
                Element.setTextContent(FAttributeProfiles.getString(I));
                Result.appendChild(Element);
                I++;
            }
            while (!((I >= FAttributeProfiles.getCount())));
        
        I = 0;
        if ((I < FAttributes.getCount()))
            do
            {
                Result.appendChild(((TElSAMLElement)(FAttributes.getItem(I))).saveToXML(Document));
                I++;
            }
            while (!((I >= FAttributes.getCount())));
        
        // Tracing runs only when a dumper is installed and its level ordinal is non-zero; the
        // message is "Result: " followed by the element's inner XML.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && Result != null)
        {
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Result: ", Result.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLIDPSSODescriptorElement", "SaveToXML", message[0]);
        }
        
        return Result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Returns the live list, so items a caller adds become owned by this object and are released
     * by clear() or Destroy.
     */
    public ArrayList getAssertionIDRequestServices()
    {
        return FAssertionIDRequestServices;
    }

    public TElStringList getAttributeProfiles()
    {
        return FAttributeProfiles;
    }

    public ArrayList getAttributes()
    {
        return FAttributes;
    }

    public ArrayList getNameIDMappingServices()
    {
        return FNameIDMappingServices;
    }

    public ArrayList getSingleSignOnServices()
    {
        return FSingleSignOnServices;
    }

    public boolean getUseWantAuthnRequestsSigned()
    {
        return FUseWantAuthnRequestsSigned;
    }

    public boolean getWantAuthnRequestsSigned()
    {
        return FWantAuthnRequestsSigned;
    }

    /**
     * Setting this to true makes saveToXML write WantAuthnRequestsSigned with the current value;
     * false drops the attribute.
     */
    public void setUseWantAuthnRequestsSigned(boolean value)
    {
        FUseWantAuthnRequestsSigned = value;
    }

    public void setWantAuthnRequestsSigned(boolean value)
    {
        FWantAuthnRequestsSigned = value;
    }

}
