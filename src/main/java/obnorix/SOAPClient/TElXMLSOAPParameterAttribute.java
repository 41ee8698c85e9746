/*
 * Holds one XML attribute of a SOAP parameter as four strings: namespace URI, local name, prefix
 * and value. The constructors start empty, copy from a DOM attribute, or split a qualified name
 * into prefix and local name with SBXMLCore. clone_2 builds a new object through the setters, and
 * Destroy releases the four strings.
 */
package obnorix.SOAPClient;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLCore;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLDOMAttr;

public class TElXMLSOAPParameterAttribute extends TObject
{
    
    
    /**
     * These fields have package access, so classes in this package can read or change them without
     * the accessors.
     */
    String FNamespaceURI;
    String FName;
    String FPrefix;
    String FValue;
    
    public TElXMLSOAPParameterAttribute()
    {
        super();
        FNamespaceURI = SBXMLDefs.EmptyXMLString;
        FName = SBXMLDefs.EmptyXMLString;
        FPrefix = SBXMLDefs.EmptyXMLString;
        FValue = SBXMLDefs.EmptyXMLString;
    }
    
    /**
     * All four values are taken directly from the DOM attribute's namespace URI, local name,
     * prefix and node value.
     */
    public TElXMLSOAPParameterAttribute(TElXMLDOMAttr attribute)
    {
        super();
        FNamespaceURI = attribute.getNamespaceURI();
        FName = attribute.getLocalName();
        FPrefix = attribute.getPrefix();
        FValue = attribute.getNodeValue();
    }
    
    /**
     * The namespace URI stays empty; xmlGetLocalName and xmlGetPrefix split the given name into
     * the stored name and prefix.
     */
    public TElXMLSOAPParameterAttribute(String name, String value)
    {
        super();
        FNamespaceURI = SBXMLDefs.EmptyXMLString;
        FName = SBXMLCore.xmlGetLocalName(name);
        FPrefix = SBXMLCore.xmlGetPrefix(name);
        FValue = value;
    }
    
    /**
     * Works like the two-argument form, but also records the namespace URI that is passed in.
     */
    public TElXMLSOAPParameterAttribute(String namespaceURI, String qualifiedName, String value)
    {
        super();
        FNamespaceURI = namespaceURI;
        FName = SBXMLCore.xmlGetLocalName(qualifiedName);
        FPrefix = SBXMLCore.xmlGetPrefix(qualifiedName);
        FValue = value;
    }
    
    /**
     * Starts from the empty constructor and copies each field through its setter; the copy is a
     * separate object, so later setter calls on one do not affect the other.
     */
    public final TElXMLSOAPParameterAttribute clone_2()
    {
        TElXMLSOAPParameterAttribute clone = new TElXMLSOAPParameterAttribute();
        clone.setNamespaceURI(FNamespaceURI);
        clone.setName(FName);
        clone.setPrefix(FPrefix);
        clone.setValue(FValue);
        return clone;
    }
    
    /**
     * Each string is released through a one-element array so releaseString can replace it, and the
     * result is stored back before the base Destroy runs.
     */
    @Override public void Destroy()
    {
        {
            String[] str = { FNamespaceURI };
            SBUtils.releaseString(str);
            FNamespaceURI = str[0];
        }
        {
            String[] str = { FName };
            SBUtils.releaseString(str);
            FName = str[0];
        }
        {
            String[] str = { FPrefix };
            SBUtils.releaseString(str);
            FPrefix = str[0];
        }
        {
            String[] str = { FValue };
            SBUtils.releaseString(str);
            FValue = str[0];
        }
        super.Destroy();
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Name of the attribute.
     */
    public String getName()
    {
        return FName;
    }
    
    /**
     * Namespace URI of the attribute.
     */
    public String getNamespaceURI()
    {
        return FNamespaceURI;
    }
    
    /**
     * Prefix of the attribute name.
     */
    public String getPrefix()
    {
        return FPrefix;
    }
    
    /**
     * Value of the attribute.
     */
    public String getValue()
    {
        return FValue;
    }
    
    /**
     * Name of the attribute.
     */
    public void setName(String value)
    {
        FName = value;
    }
    
    /**
     * Namespace URI of the attribute.
     */
    public void setNamespaceURI(String value)
    {
        FNamespaceURI = value;
    }
    
    /**
     * Prefix of the attribute name.
     */
    public void setPrefix(String value)
    {
        FPrefix = value;
    }
    
    /**
     * Value of the attribute.
     */
    public void setValue(String value)
    {
        FValue = value;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
}
