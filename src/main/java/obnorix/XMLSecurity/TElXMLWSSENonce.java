/*
 * Represents a WS-Security Nonce as a text element whose EncodingType is kept only as an attribute
 * of the underlying XML element, not in a field. The two static create overloads resolve
 * create__fpcvirtualclassmethod__ on the class passed in, and when given this class they produce
 * Nonce instances. The EncodingType accessors work only once FXMLElement has been set.
 */
package obnorix.XMLSecurity;

import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSENonce extends TElXMLWSSETextElement
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Hides the base factory with one returning this type. It binds a wrapper to selftype for the
	 * (Class, String) create__fpcvirtualclassmethod__ signature and invokes it with aName.
	 */
	public static TElXMLWSSENonce create(Class<? extends TElXMLWSSEElement> selftype, String aName)
	{
		CreateStringProc methodvar;
		methodvar = new CreateStringProc();
		(new CreateStringProc(selftype, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class})).fpcDeepCopy(methodvar);
		return methodvar.invoke(aName);
	}

	/**
	 * Parent-plus-name counterpart; it resolves the three-parameter
	 * create__fpcvirtualclassmethod__ on selftype.
	 */
	public static TElXMLWSSENonce create(Class<? extends TElXMLWSSEElement> selftype, TElXMLDOMElement anElement, String aName)
	{
		CreateElementProc methodvar;
		methodvar = new CreateElementProc();
		(new CreateElementProc(selftype, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElXMLDOMElement.class, String.class})).fpcDeepCopy(methodvar);
		return methodvar.invoke(anElement, aName);
	}
	
	/**
	 * Reads the attribute from the element on every call, so there is no separate copy to fall out
	 * of step; it throws if no element is set yet.
	 */
	public final String getEncodingType()
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729350, "Nonce is not loaded");
		return FXMLElement.getAttribStrings("EncodingType");
	}

	public final void setEncodingType(String value)
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729350, "Nonce is not loaded");
		// Writes to the element immediately; nothing is held back for a later save.
		FXMLElement.setAttribStrings("EncodingType", value);
	}

	public TElXMLWSSENonce()
	{
	}

	public TElXMLWSSENonce(String aName)
	{
		super(aName);
	}

	/**
	 * Passed straight to TElXMLWSSETextElement, whose handling of a parent without a name decides
	 * the outcome.
	 */
	public TElXMLWSSENonce(TElXMLDOMElement anElement)
	{
		super(anElement);
	}

	public TElXMLWSSENonce(TElXMLDOMElement anElement, String aName)
	{
		super(anElement,aName);
	}

	/**
	 * Typed wrapper that calls the bound method with a name and casts the result to this class.
	 */
	private static final class CreateStringProc extends org.freepascal.rtl.FpcBaseProcVarType
	{
		public CreateStringProc()
		{
		}

		public CreateStringProc(Object aObject, String aMethodName, Class[] aArgumentTypes)
		{
			super(aObject, aMethodName, aArgumentTypes);
		}

		public CreateStringProc(org.freepascal.rtl.TMethod aMethod)
		{
			super(aMethod);
		}

		public final TElXMLWSSENonce invoke(String aName /*unicodestring*/)
		{
			return (TElXMLWSSENonce)invokeObjectFunc(new Object[]{aName});
		}
	}

	/**
	 * Typed wrapper for the parent-plus-name signature, with the same cast to this class.
	 */
	private static final class CreateElementProc extends org.freepascal.rtl.FpcBaseProcVarType
	{
		public CreateElementProc()
		{
		}

		public CreateElementProc(Object aObject, String aMethodName, Class[] aArgumentTypes)
		{
			super(aObject, aMethodName, aArgumentTypes);
		}

		public CreateElementProc(org.freepascal.rtl.TMethod aMethod)
		{
			super(aMethod);
		}

		public final TElXMLWSSENonce invoke(TElXMLDOMElement anElement, String aName /*unicodestring*/)
		{
			return (TElXMLWSSENonce)invokeObjectFunc(new Object[]{anElement, aName});
		}
	}

	public static void fpc_init_typed_consts_helper(){}

	/**
	 * Ignores selftype and always builds this exact class.
	 */
	public static TElXMLWSSENonce create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> selftype, String aName)
	{
		return new TElXMLWSSENonce(aName);
	}

	public static TElXMLWSSENonce create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> selftype, TElXMLDOMElement anElement, String aName)
	{
		return new TElXMLWSSENonce(anElement,aName);
	}

}
