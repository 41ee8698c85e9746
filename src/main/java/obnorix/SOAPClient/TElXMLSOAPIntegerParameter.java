/*
 * Represents a simple SOAP parameter whose value is kept as text and read as a 32-bit integer.
 * loadFromXML trims the text, getValue parses it on every call, and setValue formats an int back
 * into the string. The factory returns a parameter only for an element with no element children
 * whose text parses, and returns null otherwise. clone_2 copies the name, namespace URI,
 * attributes and string value.
 */
package obnorix.SOAPClient;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPIntegerParameter extends TElXMLSOAPBaseParameter
{
    
    
    /**
     * Value of the parameter as a 32-bit integer.
     */
    public final int getValue()
    {
        try
        {
            // The string is parsed again on each call; no number is stored.
            return SBStrUtils.strToInt(FStringValue);
        }
        catch(RuntimeException ext)
        {
            // If the handler returns false, the failure becomes error 729861 naming the raw text;
            // if it returns true, the original exception is rethrown.
            if (!SBBaseClasses.defaultExceptionHandler(ext, ""))
                throw new EElXMLSOAPParameterError(729861, "Parameter value '%s' is not a number", FStringValue);
            else
                throw ext;
        }
    }
    
    
    public final void setValue(int value)
    {
        FStringValue = SBStrUtils.intToStr(value);
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        super.loadFromXML(element);
        // Trimming after the base load lets padded text parse, for example " 7 " reads as 7.
        FStringValue = SBStrUtils.stringTrim(FStringValue);
    }
    
    public static TElXMLSOAPCustomParameter createFromXML(Class cls, TElXMLDOMElement xmlElement)
    {
        // Passes the class and element on to the base class createFromXML.
        return TElXMLSOAPBaseParameter.createFromXML(cls, xmlElement);
    }
    
    public static TElXMLSOAPCustomParameter createFromXML__fpcvirtualclassmethod__(Class cls, TElXMLDOMElement xmlElement)
    {
        TElXMLSOAPIntegerParameter parameter;
        TElXMLDOMNode childNode;
        // Any element child means a compound value, so null is returned before a parameter is
        // built; text children are skipped.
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
        parameter = new TElXMLSOAPIntegerParameter();
        try
        {
            parameter.loadFromXML(xmlElement);
            // Fails if the value is not a number
            parameter.getValue();
            return parameter;
        }
        catch(RuntimeException ext)
        {
            // A handled exception is rethrown; otherwise the new parameter is freed and null is
            // returned.
            if (SBBaseClasses.defaultExceptionHandler(ext, ""))
                throw ext; 
            else
            {
                
                {
                    Object[] tmpVar = { parameter };
                    SBUtils.freeAndNil(tmpVar);
                    parameter = (TElXMLSOAPIntegerParameter)tmpVar[0];
                }
                return null;
            }
        }
    }
    
    @Override
    public TElXMLSOAPCustomParameter clone_2()
    {
        TElXMLSOAPIntegerParameter parameter;
        
        parameter = new TElXMLSOAPIntegerParameter();
        parameter.setParameterName(FParameterName);
        parameter.setParameterNamespaceURI(FParameterNamespaceURI);
        // Attributes are copied into the clone by the inherited cloneAttributes.
        cloneAttributes(parameter);
        // The value is copied as raw text, so the clone parses exactly as the original does.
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
