/*
 * Represents a URI given as text, with an optional "type" attribute. loadFromXML reads the
 * element's text into FURI and its "type" attribute into FURIType, converting both from XML string
 * form. saveToXML writes the attribute only when FURIType is non-empty, then always appends FURI
 * as text through the formatter. clear and Destroy release both strings through one-element
 * holders that releaseString can overwrite. isEmpty counts null the same as an empty string.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLAttributedURI extends TElTSLNode 
{
	protected String FURI = SBStrUtils.EmptyString;

	protected String FURIType = SBStrUtils.EmptyString;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void assign(TElTSLNode source)
	{
		if (!(source instanceof TElTSLAttributedURI))
		{
			throw new EElTSLError(741381, "Invalid type cast");
		}

		super.assign(source);
		// String fields are copied by reference, which is enough for a full copy because Java
		// strings are immutable.
		FURI = ((TElTSLAttributedURI)source).FURI;
		FURIType = ((TElTSLAttributedURI)source).FURIType;
	}

	public void clear()
	{
		super.clear();
		// releaseString works on a one-element array so it can replace the reference, and whatever
		// it leaves there becomes the field's new value.
		String[] uriHolder = new String[1];
		system.fpc_initialize_array_unicodestring(uriHolder,0);
		uriHolder[0] = FURI;
		SBUtils.releaseString(uriHolder)		;
		FURI = uriHolder[0];
		String[] uriTypeHolder = new String[1];
		system.fpc_initialize_array_unicodestring(uriTypeHolder,0);
		uriTypeHolder[0] = FURIType;
		SBUtils.releaseString(uriTypeHolder)		;
		FURIType = uriTypeHolder[0];
	}

	public TElTSLAttributedURI()
	{
		super();
	}

	public TElTSLAttributedURI(String defNamespace)
	{
		super(defNamespace);
	}

	public void Destroy()
	{
		String[] uriHolder = new String[1];
		system.fpc_initialize_array_unicodestring(uriHolder,0);
		uriHolder[0] = FURI;
		SBUtils.releaseString(uriHolder)		;
		FURI = uriHolder[0];
		String[] uriTypeHolder = new String[1];
		system.fpc_initialize_array_unicodestring(uriTypeHolder,0);
		uriTypeHolder[0] = FURIType;
		SBUtils.releaseString(uriTypeHolder)		;
		FURIType = uriTypeHolder[0];
		super.Destroy();
	}

	public static TElTSLAttributedURI create(Class<? extends TElTSLNode> Self, String defNamespace)
	{
		CreateProcVar procVar = new CreateProcVar();
		// bind the virtual class method of the given class and copy it into procVar
		new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}).fpcDeepCopy(procVar);
		return procVar.invoke(defNamespace);
	}

	public static TElTSLAttributedURI create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> Self, String defNamespace)
	{
		return new TElTSLAttributedURI(defNamespace);
	}

	public boolean isEmpty()
	{
		// Null counts as length 0, so FURI="" with FURIType=null makes the node empty; any
		// non-empty value in either field makes it non-empty.
		return (((FURI == null) ? 0 : FURI.length()) == 0) && (((FURIType == null) ? 0 : FURIType.length()) == 0);
	}

	public void loadFromXML(TElXMLDOMElement elem, short state)
	{
		super.loadFromXML(elem, state);
		// Reads the element's text through getStrictTextFromXMLElement.
		FURI = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(elem));
		FURIType = SBXMLUtils.xmlStringToString(elem.getAttribStrings("type"));
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		result = super.saveToXML(doc, formatter);
		// When FURIType is null or empty, no "type" attribute is written.
		if (((FURIType == null) ? 0 : FURIType.length()) > 0)
		{
			result.setAttribStrings("type", SBXMLUtils.stringToXMLString(FURIType));
		}

		// The URI text is appended even when FURI is empty.
		TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, result, SBXMLUtils.stringToXMLString(FURI), (short) 0);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}

	public String getURI()
	{
		return FURI;
	}

	public String getURIType()
	{
		return FURIType;
	}

	public void setURI(String value)
	{
		// The value is stored as given, and null is accepted; isEmpty and saveToXML's type check
		// treat null as empty.
		FURI = value;
	}

	public void setURIType(String value)
	{
		FURIType = value;
	}

	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateProcVar(TMethod method)
		{
			super(method);
		}

		public final TElTSLAttributedURI invoke(String defNamespace)
		{
			return (TElTSLAttributedURI) invokeObjectFunc(new Object[] {defNamespace});
		}
	}

}
