/*
 * Represents a WSSE element whose payload is its text: getData and setData read and write the text
 * of the wrapped DOM element and raise error 729347 while no element is held. The constructors
 * hand their arguments straight to the base class, and the static create methods pick the factory
 * through the class passed in.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSETextElement extends TElXMLWSSEElement
{
	/**
	 * Text is gathered by SBXMLUtils.getTextFromXMLElement from the held element; nothing is
	 * cached, so each call reads the current DOM.
	 */
	public final String getData()
	{
		if (FXMLElement != null)
		{
			return SBXMLUtils.getTextFromXMLElement(FXMLElement);
		}
		else
		{
			throw new EElXMLWSSError(729347, "Element is not loaded");
		}
	}
	
	/**
	 * Writes straight into the held DOM element, so the change is visible to anything else sharing
	 * that element.
	 */
	public final void setData(String value)
	{
		if (FXMLElement != null)
		{
			FXMLElement.setTextContent(value);
		}
		else
		{
			throw new EElXMLWSSError(729347, "Element is not loaded");
		}
	}
	
	public TElXMLWSSETextElement() 
	{        
        super();
    }
	
    public TElXMLWSSETextElement(String localName)
    {
        super(localName);
    }
    
    public TElXMLWSSETextElement(TElXMLDOMElement element)
    {
        super(element);
    }
    
    public TElXMLWSSETextElement(TElXMLDOMElement element, String localName)
    {
        super(element, localName);
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() 
    {
        
    }

    /**
     * Looks up the static method named create__fpcvirtualclassmethod__ on cls and calls it through
     * a procedural-variable wrapper, so the class passed in decides which constructor runs.
     */
    public static TElXMLWSSETextElement create(Class<? extends TElXMLWSSEElement> cls, String localName) 
    {
        CreateWithTextProc proc = new CreateWithTextProc();
        new CreateWithTextProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(proc);
        return proc.invoke(localName);
    }

    public static TElXMLWSSETextElement create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> cls, String localName) 
    {
        return new TElXMLWSSETextElement(localName);
    }

    /**
     * Same mechanism as the other create, but it matches the overload that also takes an existing
     * element.
     */
    public static TElXMLWSSETextElement create(Class<? extends TElXMLWSSEElement> cls, TElXMLDOMElement element, String localName) 
    {
        CreateWithElementProc proc = new CreateWithElementProc();
        new CreateWithElementProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElXMLDOMElement.class, String.class }).fpcDeepCopy(proc);
        return proc.invoke(element, localName);
    }

    public static TElXMLWSSETextElement create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> cls, TElXMLDOMElement element, String localName) 
    {
        return new TElXMLWSSETextElement(element, localName);
    }       
    
    /**
     * Wrapper used only by create; invoke boxes its arguments into an Object array and casts the
     * result back to this type.
     */
    private static final class CreateWithTextProc extends FpcBaseProcVarType {

        public CreateWithTextProc() {
            super();
        }

        public CreateWithTextProc(Object self, String methodName, Class<?>[] paramTypes) {
            super(self, methodName, paramTypes);
        }

        public CreateWithTextProc(TMethod method) {
            super(method);
        }

        public final TElXMLWSSETextElement invoke(String localName) {
            return (TElXMLWSSETextElement)invokeObjectFunc(new Object[] { localName });
        }
    }
    
    private static final class CreateWithElementProc extends FpcBaseProcVarType {

        public CreateWithElementProc() {
            super();
        }

        public CreateWithElementProc(Object self, String methodName, Class<?>[] paramTypes) {
            super(self, methodName, paramTypes);
        }

        public CreateWithElementProc(TMethod method) {
            super(method);
        }

        public final TElXMLWSSETextElement invoke(TElXMLDOMElement element, String localName) {
            return (TElXMLWSSETextElement)invokeObjectFunc(new Object[] { element, localName });
        }
    }
}
