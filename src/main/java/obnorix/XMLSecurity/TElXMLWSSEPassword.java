/*
 * Represents a WS-Security Password as a text element whose password type lives only in the Type
 * attribute of the underlying XML element. The two static create overloads resolve
 * create__fpcvirtualclassmethod__ on the class passed in, and when given this class they produce
 * Password instances. The type accessors throw until FXMLElement has been set.
 */
package obnorix.XMLSecurity;

import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEPassword extends TElXMLWSSETextElement
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Hides the base factory with one returning this type. It binds a wrapper to selftype for the
	 * (Class, String) create__fpcvirtualclassmethod__ signature and invokes it with aName.
	 */
	public static TElXMLWSSEPassword create(Class<? extends TElXMLWSSEElement> selftype, String aName)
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
	public static TElXMLWSSEPassword create(Class<? extends TElXMLWSSEElement> selftype, TElXMLDOMElement anElement, String aName)
	{
		CreateElementProc methodvar;
		methodvar = new CreateElementProc();
		(new CreateElementProc(selftype, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElXMLDOMElement.class, String.class})).fpcDeepCopy(methodvar);
		return methodvar.invoke(anElement, aName);
	}
	
	/**
	 * Reads the Type attribute from the element on every call, so there is no cached copy to fall
	 * out of step; it throws while no element is set.
	 */
	public final String getPasswordType()
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729349, "Password is not loaded");
		return FXMLElement.getAttribStrings("Type");
	}

	public final void setPasswordType(String value)
	{
		if (FXMLElement == null)
			throw new EElXMLWSSError(729349, "Password is not loaded");
		// Writes the attribute at once; nothing is held back for a later save.
		FXMLElement.setAttribStrings("Type", value);
	}

	public TElXMLWSSEPassword()
	{
	}

	public TElXMLWSSEPassword(String aName)
	{
		super(aName);
	}

	/**
	 * Passed straight to TElXMLWSSETextElement, whose handling of a parent without a name decides
	 * the outcome.
	 */
	public TElXMLWSSEPassword(TElXMLDOMElement anElement)
	{
		super(anElement);
	}

	public TElXMLWSSEPassword(TElXMLDOMElement anElement, String aName)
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

		public final TElXMLWSSEPassword invoke(String aName /*unicodestring*/)
		{
			return (TElXMLWSSEPassword)invokeObjectFunc(new Object[]{aName});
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

		public final TElXMLWSSEPassword invoke(TElXMLDOMElement anElement, String aName /*unicodestring*/)
		{
			return (TElXMLWSSEPassword)invokeObjectFunc(new Object[]{anElement, aName});
		}
	}

	public static void fpc_init_typed_consts_helper(){}

	/**
	 * Ignores selftype and always builds this exact class.
	 */
	public static TElXMLWSSEPassword create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> selftype, String aName)
	{
		return new TElXMLWSSEPassword(aName);
	}

	public static TElXMLWSSEPassword create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> selftype, TElXMLDOMElement anElement, String aName)
	{
		return new TElXMLWSSEPassword(anElement,aName);
	}

}
