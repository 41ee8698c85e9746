/*
 * Represents a SOAP fault that is read from XML, holding four trimmed strings: fault code, fault
 * string, actor and detail. loadFromXML picks the child layout by FVersion: version 2 reads
 * Code/Value, Reason/Text and Detail/Text in FNamespaceURI, and any other version reads
 * unqualified faultcode, faultstring, faultactor and detail children. A child that is absent
 * leaves its field unchanged, which is empty after construction or clear. saveToXML always throws,
 * so an instance can be loaded and edited through its setters but never written back. The static
 * create overloads build the instance through a method-pointer wrapper bound to the class passed
 * in.
 */
package obnorix.SOAPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XMLSecurity.EElXMLSOAPError;
import obnorix.XMLSecurity.TElXMLSOAPElement;

public class TElXMLSOAPFault extends TElXMLSOAPElement
{
    
    
    /**
     * Actor text, set only by the non-version-2 branch of loadFromXML or by setFaultActor.
     */
    protected String FFaultActor; 
    /**
     * Fault code text, from faultcode in the older layout or from Code/Value in version 2.
     */
    protected String FFaultCode; 
    /**
     * Fault message text, from faultstring in the older layout or from Reason/Text in version 2.
     */
    protected String FFaultString; 
    /**
     * Detail text, from the detail element's own text in the older layout or from its nested Text
     * child in version 2.
     */
    protected String FDetail; 
    
    
    /**
     * Resets all four fault values to the empty XML string without touching anything held by the
     * base class.
     */
    @Override
    public void clear()
    {
        FFaultActor = SBXMLDefs.EmptyXMLString;
        FFaultCode = SBXMLDefs.EmptyXMLString;
        FFaultString = SBXMLDefs.EmptyXMLString;
        FDetail = SBXMLDefs.EmptyXMLString;
    }
    
    /**
     * Each field goes into a one-element array because releaseString takes it by reference;
     * whatever the call leaves in the array is stored back into the field. The base Destroy runs
     * last, after all four strings are handled.
     */
    @Override public void Destroy()
    {
        {
            String[] str = { FFaultActor };
            SBUtils.releaseString(str);
            FFaultActor = str[0];
        }
        {
            String[] str = { FFaultCode };
            SBUtils.releaseString(str);
            FFaultCode = str[0];
        }
        {
            String[] str = { FFaultString };
            SBUtils.releaseString(str);
            FFaultString = str[0];
        }
        {
            String[] str = { FDetail };
            SBUtils.releaseString(str);
            FDetail = str[0];
        }
        super.Destroy();
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        // The base class loads first, and the fields below are assigned only when the matching
        // child exists, so values from an earlier load or a setter survive when a child is
        // missing.
        super.loadFromXML(element);
        TElXMLDOMElement tempElement, tempChildElement;
        
        // Version 2 is SOAP 1.2, which nests the fault values in child elements
        if (FVersion != 2)
        {
            // The older layout passes empty namespace arguments and matches on the lowercase local
            // names.
            tempElement = SBXMLUtils.findChildElement(element, "faultcode", "", "");
            if (tempElement != null)
            {
                
                // The text is trimmed, so surrounding whitespace or line breaks in the element
                // never reach getFaultCode.
                FFaultCode = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(tempElement));
            }
            tempElement = SBXMLUtils.findChildElement(element, "faultstring", "", "");
            if (tempElement != null)
            {
                
                FFaultString = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(tempElement));
            }
            tempElement = SBXMLUtils.findChildElement(element, "faultactor", "", "");
            if (tempElement != null)
            {
                
                FFaultActor = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(tempElement));
            }
            tempElement = SBXMLUtils.findChildElement(element, "detail", "", "");
            if (tempElement != null)
            {
                
                FDetail = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(tempElement));
            }
        }
        else
        {
            // Version 2 needs two levels: if Code exists but has no Value child, the fault code
            // keeps its previous value.
            tempElement = SBXMLUtils.findChildElement(element, "Code", FNamespaceURI, "");
            if (tempElement != null)
            {
                tempChildElement = SBXMLUtils.findChildElement(tempElement, "Value", FNamespaceURI, "");
                if (tempChildElement != null)
                {
                    
                    FFaultCode = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(tempChildElement));
                }
            }
            tempElement = SBXMLUtils.findChildElement(element, "Reason", FNamespaceURI, "");
            if (tempElement != null)
            {
                tempChildElement = SBXMLUtils.findChildElement(tempElement, "Text", FNamespaceURI, "");
                if (tempChildElement != null)
                {
                    
                    FFaultString = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(tempChildElement));
                }
            }
            // This branch has no actor lookup, so in version 2 FFaultActor keeps whatever value it
            // already had.
            tempElement = SBXMLUtils.findChildElement(element, "Detail", FNamespaceURI, "");
            if (tempElement != null)
            {
                tempChildElement = SBXMLUtils.findChildElement(tempElement, "Text", FNamespaceURI, "");
                if (tempChildElement != null)
                {
                    
                    FDetail = SBStrUtils.stringTrim(SBXMLUtils.getTextFromXMLElement(tempChildElement));
                }
            }
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter customFormatter)
    {
        // Always fails with error code 729093, whatever the document or formatter.
        throw new EElXMLSOAPError(729093, "This operation is not supported");
    }
    
    
    /**
     * The local name defaults to "Fault"; all four values start as the empty XML string.
     */
    public TElXMLSOAPFault(short version, String namespaceURI)
    {
        super(version, namespaceURI, "Fault");
        FFaultActor = SBXMLDefs.EmptyXMLString;
        FFaultCode = SBXMLDefs.EmptyXMLString;
        FFaultString = SBXMLDefs.EmptyXMLString;
        FDetail = SBXMLDefs.EmptyXMLString;
    }
    
    public TElXMLSOAPFault(short version, String namespaceURI, String localName)
    {
        super(version, namespaceURI, localName);
        FFaultActor = SBXMLDefs.EmptyXMLString;
        FFaultCode = SBXMLDefs.EmptyXMLString;
        FFaultString = SBXMLDefs.EmptyXMLString;
        FDetail = SBXMLDefs.EmptyXMLString;
    }
    
    /**
     * Passes null as the header argument and uses the default local name "Fault".
     */
    public TElXMLSOAPFault(TElXMLDOMElement xmlElement, short version, String namespaceURI)
    {
        super(xmlElement, null, version, namespaceURI, "Fault");
        FFaultActor = SBXMLDefs.EmptyXMLString;
        FFaultCode = SBXMLDefs.EmptyXMLString;
        FFaultString = SBXMLDefs.EmptyXMLString;
        FDetail = SBXMLDefs.EmptyXMLString;
    }
    
    public TElXMLSOAPFault(TElXMLDOMElement xmlElement, TElXMLDOMElement header, short version, String namespaceURI, String localName)
    {
        super(xmlElement, header, version, namespaceURI, localName);
        FFaultActor = SBXMLDefs.EmptyXMLString;
        FFaultCode = SBXMLDefs.EmptyXMLString;
        FFaultString = SBXMLDefs.EmptyXMLString;
        FDetail = SBXMLDefs.EmptyXMLString;
    }
    
    /**
     * This constructor assigns none of the fields, so they stay null until clear or a setter runs.
     */
    public TElXMLSOAPFault()
    {
    }
    
    /**
     * A wrapper is bound to cls and its create__fpcvirtualclassmethod__ overload with the given
     * argument types. It is deep-copied into factory, and invoke forwards the five arguments and
     * casts the result.
     */
    public static TElXMLSOAPFault create(Class<? extends TElXMLSOAPElement> cls, TElXMLDOMElement xmlElement, TElXMLDOMElement fault, short version, String namespaceURI, String localName)
    {
        ElementCreateProc factory = new ElementCreateProc();
        // Binds the factory to the virtual class constructor of cls
        new ElementCreateProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, short.class, String.class, String.class }).fpcDeepCopy(factory);
        return factory.invoke(xmlElement, fault, version, namespaceURI, localName);
    }
    
    /**
     * Works like the element overload, but with the three-argument signature and without any DOM
     * input.
     */
    public static TElXMLSOAPFault create(Class<? extends TElXMLSOAPElement> cls, short version, String namespaceURI, String localName)
    {
        CreateProc factory = new CreateProc();
        // Binds the factory to the virtual class constructor of cls
        new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, String.class }).fpcDeepCopy(factory);
        return factory.invoke(version, namespaceURI, localName);
    }
    
    /**
     * Ignores cls and the element's content; it only passes the element, header, version,
     * namespace and local name to the constructor.
     */
    public static TElXMLSOAPFault create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPElement> cls, TElXMLDOMElement xmlElement, TElXMLDOMElement header, short version, String namespaceURI, String localName)
    {
        return new TElXMLSOAPFault(xmlElement, header, version, namespaceURI, localName);
    }
    
    public static TElXMLSOAPFault create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPElement> cls, short version, String namespaceURI, String localName)
    {
        return new TElXMLSOAPFault(version, namespaceURI, localName);
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public String getDetail()
    {
        return FDetail;
    }
    
    public String getFaultActor()
    {
        return FFaultActor;
    }
    
    public String getFaultCode()
    {
        return FFaultCode;
    }
    
    public String getFaultString()
    {
        return FFaultString;
    }
    
    /**
     * The setters store the value as given, with no trimming or check.
     */
    public void setDetail(String value)
    {
        FDetail = value;
    }
    
    public void setFaultActor(String value)
    {
        FFaultActor = value;
    }
    
    public void setFaultCode(String value)
    {
        FFaultCode = value;
    }
    
    public void setFaultString(String value)
    {
        FFaultString = value;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Method-pointer wrapper for the three-argument factory; invoke boxes the arguments into an
     * Object array and casts the returned object.
     */
    private static final class CreateProc extends FpcBaseProcVarType
    {
        
        
        public CreateProc()
        {
        }
        
        public CreateProc(Object owner, String procName, Class[] argTypes)
        {
            super(owner, procName, argTypes);
        }
        
        public CreateProc(TMethod method)
        {
            super(method);
        }
        
        public final TElXMLSOAPFault invoke(short version, String namespaceURI, String localName)
        {
            return (TElXMLSOAPFault)invokeObjectFunc(new Object[] { version, namespaceURI, localName });
        }
    }
    
    /**
     * Same role as CreateProc but for the five-argument factory, which also carries the XML
     * element and header.
     */
    private static final class ElementCreateProc extends FpcBaseProcVarType
    {
        
        
        public ElementCreateProc()
        {
        }
        
        public ElementCreateProc(Object owner, String procName, Class[] argTypes)
        {
            super(owner, procName, argTypes);
        }
        
        public ElementCreateProc(TMethod method)
        {
            super(method);
        }
        
        public final TElXMLSOAPFault invoke(TElXMLDOMElement xmlElement, TElXMLDOMElement header, short version, String namespaceURI, String localName)
        {
            return (TElXMLSOAPFault)invokeObjectFunc(new Object[] { xmlElement, header, version, namespaceURI, localName });
        }
    }
}
