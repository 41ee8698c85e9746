/*
 * Represents a simple SOAP parameter whose value is kept as text and read as a 64-bit integer.
 * loadFromXML trims the text, getValue parses it on every call, and setValue formats a number back
 * into the string. The factory accepts an element only when it has no element children and its
 * text parses, and returns null otherwise. clone_2 copies the name, namespace URI, attributes and
 * raw string.
 */
package obnorix.SOAPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPInt64Parameter extends TElXMLSOAPBaseParameter
{
    
    
    /**
     * Value of the parameter as a 64-bit integer.
     */
    public final long getValue()
    {
        try
        {
            // Nothing is cached; the string is parsed on each call.
            return SBStrUtils.strToInt64(FStringValue);
        }
        catch(RuntimeException ext)
        {
            // If the handler returns false, the parse failure is replaced by error 729861 quoting
            // the raw text; if it returns true, the original exception is rethrown unchanged.
            if (!SBBaseClasses.defaultExceptionHandler(ext, ""))
                throw new EElXMLSOAPParameterError(729861, "Parameter value '%s' is not a number", FStringValue);
            else
                throw ext;
        }
    }
    
    
    public final void setValue(long value)
    {
        FStringValue = SBStrUtils.intToStr(value);
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        super.loadFromXML(element);
        // Trimming after the base load lets text such as " 42 " with a line break parse as 42.
        FStringValue = SBStrUtils.stringTrim(FStringValue);
    }
    
    /**
     * Delegates to the base class createFromXML with the same class and element.
     */
    public static TElXMLSOAPCustomParameter createFromXML(Class cls, TElXMLDOMElement xmlElement)
    {
        return TElXMLSOAPBaseParameter.createFromXML(cls, xmlElement);
    }
    
    public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement xmlElement)
    {
        TElXMLSOAPInt64Parameter parameter;
        TElXMLDOMNode childNode;
        // Text and other non-element children are allowed; the first element child rejects the
        // parameter at once, before any object is created.
        childNode = xmlElement.getFirstChild();
        while (childNode != null)
        {
            // node type 1 is an element node
            if (childNode.getNodeType() == 1)
            {
                // This is not a simple parameter
                return null;
            }
            childNode = childNode.getNextSibling();
        }
        parameter = new TElXMLSOAPInt64Parameter();
        try
        {
            parameter.loadFromXML(xmlElement);
            // Fails if the value is not a number
            parameter.getValue();
            return parameter;
        }
        catch(RuntimeException ext)
        {
            // A handled exception propagates; any other failure frees the half-built parameter and
            // returns null.
            if (SBBaseClasses.defaultExceptionHandler(ext, ""))
                throw ext; 
            else
            {
                
                {
                    Object[] tmpVar = { parameter };
                    SBUtils.freeAndNil(tmpVar);
                    parameter = (TElXMLSOAPInt64Parameter)tmpVar[0];
                }
                return null;
            }
        }
    }
    
    @Override
    public TElXMLSOAPCustomParameter clone_2()
    {
        TElXMLSOAPInt64Parameter parameter;
        
        parameter = new TElXMLSOAPInt64Parameter();
        parameter.setParameterName(FParameterName);
        parameter.setParameterNamespaceURI(FParameterNamespaceURI);
        // cloneAttributes copies this parameter's attributes into the new one before the value is
        // set.
        cloneAttributes(parameter);
        // The raw string is copied without parsing, so an unparsable value is cloned as it is.
        parameter.setStringValue(FStringValue);
        return parameter;
    }
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
}
