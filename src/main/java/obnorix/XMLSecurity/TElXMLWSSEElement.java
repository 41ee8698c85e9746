/*
 * Wraps one element in the WS-Security secext namespace, identified by the local name kept in
 * FName. An instance is built detached, from a name only, or by creating a new child under a given
 * parent element. The static create overloads look up a method named
 * create__fpcvirtualclassmethod__ on the requested class through a procedure-variable wrapper, and
 * each subclass here defines its own such methods. loadFromXML accepts only an element whose local
 * name and namespace match the stored pair. saveToXML is not supported, so new XML comes from the
 * appending constructor.
 */
package obnorix.XMLSecurity;

import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEElement extends TElXMLCustomElement
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Binds a wrapper to selftype for the (Class, String) create__fpcvirtualclassmethod__
	 * signature, copies it into methodvar and invokes it with aName. The result is whatever that
	 * method returns, which for this class is a plain TElXMLWSSEElement.
	 */
	public static TElXMLWSSEElement create(Class<? extends TElXMLWSSEElement> selftype, String aName)
	{
		CreateStringProc methodvar;
		methodvar = new CreateStringProc();
		(new CreateStringProc(selftype, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class})).fpcDeepCopy(methodvar);
		return methodvar.invoke(aName);
	}

	/**
	 * Same lookup as the name-only overload, but for the (Class, TElXMLDOMElement, String)
	 * signature, so the new element is appended under anElement.
	 */
	public static TElXMLWSSEElement create(Class<? extends TElXMLWSSEElement> selftype, TElXMLDOMElement anElement, String aName)
	{
		CreateElementProc methodvar;
		methodvar = new CreateElementProc();
		(new CreateElementProc(selftype, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElXMLDOMElement.class, String.class})).fpcDeepCopy(methodvar);
		return methodvar.invoke(anElement, aName);
	}

	/**
	 * Expected local name: loadFromXML compares incoming elements against it, and the appending
	 * constructor uses it to create the child.
	 */
	protected String FName;
	/**
	 * Every constructor that completes sets this to the secext URI, and loadFromXML requires an
	 * exact match with it.
	 */
	protected String FNamespaceURI;

	public TElXMLWSSEElement()
	{
		FName = SBXMLDefs.EmptyXMLString;
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	}

	public TElXMLWSSEElement(String aName)
	{
		FName = aName;
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	}

	/**
	 * A parent element alone is refused; the two-argument form is needed to name the new child.
	 */
	public TElXMLWSSEElement(TElXMLDOMElement anElement)
	{
	    throw new EElXMLWSSError(729093, "This operation is not supported");
	}

	public TElXMLWSSEElement(TElXMLDOMElement anElement, String aName)
	{
		super();
		// Checked before any field is set, so a null parent never leads to an element being
		// created.
		if (anElement == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		FName = aName;
		FNamespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
		// The child is created through the parent's owner document so it can be appended to that
		// parent in the next step; FXMLElement then refers to the attached child.
		FXMLElement = anElement.getOwnerDocument().createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", FName);
		anElement.appendChild(FXMLElement);
	}

	@Override
	public void Destroy()
	{
		{
			// Each string field is passed to releaseString inside a one-element array, and
			// whatever the array holds afterwards is written back; the base cleanup runs last.
			String[] sbHeapTmp0 = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(sbHeapTmp0, 0);
			sbHeapTmp0[0] = FName;
			obnorix.Base.SBUtils.releaseString(sbHeapTmp0);
			FName = sbHeapTmp0[0];
		}
		{
			String[] sbHeapTmp0 = new String[1];
			org.freepascal.rtl.system.fpc_initialize_array_unicodestring(sbHeapTmp0, 0);
			sbHeapTmp0[0] = FNamespaceURI;
			obnorix.Base.SBUtils.releaseString(sbHeapTmp0);
			FNamespaceURI = sbHeapTmp0[0];
		}
		super.Destroy();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement anElement)
	{
		// clear runs before validation, so a rejected element still leaves this object cleared,
		// and FXMLElement is assigned only after both checks pass.
		clear();
		if (anElement == null)
			throw new EElXMLWSSError(725003, "No XML element available.");
		// The compare helper returns 0 on equality, so any mismatch throws; for example, an
		// element with the right name in another namespace fails the second test.
		if ((org.freepascal.rtl.system.fpc_unicodestr_compare_equal(anElement.getLocalName(), FName) != 0) || (org.freepascal.rtl.system.fpc_unicodestr_compare_equal(anElement.getNamespaceURI(), FNamespaceURI) != 0))
			throw new EElXMLWSSError(725009, "Invalid XML element.");
		FXMLElement = anElement;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter)
	{
		// Always throws; callers that need output must use the constructor taking a parent
		// element.
		throw new EElXMLWSSError(729093, "This operation is not supported");
	}

	/**
	 * Typed wrapper that calls the bound method with a single name argument and casts the result
	 * back to this class.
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

		public final TElXMLWSSEElement invoke(String aName /*unicodestring*/)
		{
			return (TElXMLWSSEElement)invokeObjectFunc(new Object[]{aName});
		}
	}

	/**
	 * Counterpart of CreateStringProc for the parent-plus-name signature.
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

		public final TElXMLWSSEElement invoke(TElXMLDOMElement anElement, String aName /*unicodestring*/)
		{
			return (TElXMLWSSEElement)invokeObjectFunc(new Object[]{anElement, aName});
		}
	}

	public static void fpc_init_typed_consts_helper(){}

	/**
	 * Ignores selftype and always builds this exact class; the constructor used assigns no XML
	 * element.
	 */
	public static TElXMLWSSEElement create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> selftype, String aName)
	{
		return new TElXMLWSSEElement(aName);
	}

	public static TElXMLWSSEElement create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> selftype, TElXMLDOMElement anElement, String aName)
	{
		return new TElXMLWSSEElement(anElement,aName);
	}

}
