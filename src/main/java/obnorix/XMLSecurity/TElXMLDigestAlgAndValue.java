/*
 * Holds a digest algorithm identifier and the raw digest bytes of an XAdES element, and moves them
 * to and from DigestMethod and DigestValue child elements. In XML the digest travels as Base64
 * text, and in FDigestValue it is kept decoded. loadFromXML and saveToXML pick the namespace from
 * FVersion. Version 1 uses the element's own FNamespaceURI, and any other version uses the
 * XML-DSig namespace.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLDigestAlgAndValue extends TElXMLAdESElement
{
	protected String FDigestMethod;
	protected byte[] FDigestValue;

	/**
	 * Rejects any other element type with error 726275 before super.assign runs, so a failed call
	 * leaves this object untouched.
	 */
	public void assign(TElXMLAdESElement Source)
	{
		if (!(Source instanceof TElXMLDigestAlgAndValue)) {
			throw new EElXMLAdESError(726275, "Invalid type cast");
		} else {
			super.assign(Source);
			TElXMLDigestAlgAndValue src = (TElXMLDigestAlgAndValue) Source;
			FDigestMethod = src.FDigestMethod;
			// The byte array goes through SBBufferUtils.cloneArray rather than being shared by
			// reference assignment.
			FDigestValue = SBBufferUtils.cloneArray(src.FDigestValue);
		}
	}

	public void clear()
	{
		super.clear();
		FDigestMethod = SBXMLDefs.EmptyXMLString;
		FDigestValue = new byte[0];
	}

	/**
	 * Uses the default element name "DigestAlgAndValue" and an unqualified name. Both fields start
	 * empty rather than null.
	 */
	public TElXMLDigestAlgAndValue(short Version) 
	{
		super(Version, "DigestAlgAndValue", false);
		FDigestMethod = SBXMLDefs.EmptyXMLString;
		FDigestValue = new byte[0];
	}

	public TElXMLDigestAlgAndValue(short Version, String Name) 
	{
		super(Version, Name, false);
		FDigestMethod = SBXMLDefs.EmptyXMLString;
		FDigestValue = new byte[0];
	}

	public TElXMLDigestAlgAndValue(short Version, String Name, boolean Qualified) 
	{
		super(Version, Name, Qualified);
		FDigestMethod = SBXMLDefs.EmptyXMLString;
		FDigestValue = new byte[0];
	}

	/**
	 * Builds with the default element name, so a Name or Qualified flag given to the other
	 * constructors is not carried over.
	 */
	protected TElXMLAdESElement createInstance(short Version)
	{
		return new TElXMLDigestAlgAndValue(Version);
	}

	public void Destroy()
	{
		// SBUtils release helpers take the reference in a one-element array, and whatever the slot
		// holds afterwards is written back to the field.
		byte[][] valueRef = new byte[1][];
		system.fpc_initialize_array_dynarr(valueRef, 0);
		valueRef[0] = FDigestValue;
		SBUtils.releaseArray(valueRef);
		FDigestValue = valueRef[0];
		String[] methodRef = new String[1];
		system.fpc_initialize_array_unicodestring(methodRef, 0);
		methodRef[0] = FDigestMethod;
		SBUtils.releaseString(methodRef);
		FDigestMethod = methodRef[0];
		super.Destroy();
	}

	public boolean isEmpty()
	{
		// A null field counts as length zero. For example, an empty method with a 3-byte value
		// gives false, because both parts must be empty.
		return ( ( (FDigestMethod == null) ? 0 : FDigestMethod.length()) == 0) && ( ( (FDigestValue != null) ? FDigestValue.length : 0) == 0);
	}

	public void loadFromXML(TElXMLDOMElement Element)
	{
		super.loadFromXML(Element);
		TElXMLDOMElement elem;
		if (FVersion != 1) {
			elem = SBXMLSec.findChildElementSig(Element, "DigestMethod");
		} else {
			elem = SBXMLSec.findChildElementXAdES(Element, "DigestMethod", FNamespaceURI);
		}
		// If the child is missing, the field keeps its previous value, since this method does not
		// reset it.
		if (elem != null) {
			FDigestMethod = elem.getAttribStrings("Algorithm");
		}
		if (FVersion != 1) {
			elem = SBXMLSec.findChildElementSig(Element, "DigestValue");
		} else {
			elem = SBXMLSec.findChildElementXAdES(Element, "DigestValue", FNamespaceURI);
		}
		if (elem != null) {
			// The element text is decoded from Base64 into the raw bytes that getDigestValue
			// returns.
			FDigestValue = SBXMLUtils.convertFromBase64String(SBXMLUtils.getTextFromXMLElement(elem));
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatting)
	{
		TElXMLDOMElement elem3;
		TElXMLDOMElement elem2;
		TElXMLDOMElement elem = super.saveToXML(Document, Formatting);
		if (FVersion != 1) {
			elem2 = Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
		} else {
			elem2 = Document.createElementNS(FNamespaceURI, "DigestMethod");
		}
		// The Algorithm attribute is written even when FDigestMethod is empty.
		elem2.setAttribStrings("Algorithm", FDigestMethod);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatting, elem, elem2);
		if (FVersion != 1) {
			elem3 = Document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
		} else {
			elem3 = Document.createElementNS(FNamespaceURI, "DigestValue");
		}
		String valueText = SBXMLUtils.convertToBase64String(FDigestValue);
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatting, elem, elem3, valueText, (short) 1);
		// The temporary Base64 string is released only after appendElementWithText has used it.
		String[] textRef = new String[1];
		system.fpc_initialize_array_unicodestring(textRef, 0);
		textRef[0] = valueText;
		SBUtils.releaseString(textRef);
		return elem;
	}

	public final void setDigestValue(byte[] value)
	{
		FDigestValue = SBBufferUtils.cloneArray(value);
	}

	public TElXMLDigestAlgAndValue() {}

	private static final class CreateProcVarType extends FpcBaseProcVarType  {
		public CreateProcVarType() { }
		public CreateProcVarType(Object aobject, String s, Class[] aclass) { super(aobject, s, aclass); }
		public CreateProcVarType(TMethod method) { super(method); }
		public final TElXMLDigestAlgAndValue invoke(short Version, String Name, boolean Qualified) { return (TElXMLDigestAlgAndValue)invokeObjectFunc(new Object[] {Version, Name, Qualified}); }
	}

	/**
	 * Finds a static method named create__fpcvirtualclassmethod__ with parameters (Class, short,
	 * String, boolean) on cls. It copies that binding into fvt and calls it, so the class of the
	 * result depends on cls.
	 */
	public static TElXMLDigestAlgAndValue create(Class<? extends TElXMLAdESElement> cls, short Version, String Name, boolean Qualified)
	{
		CreateProcVarType fvt = new CreateProcVarType();
		CreateProcVarType source = new CreateProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, short.class, String.class, boolean.class});
		source.fpcDeepCopy(fvt);
		return fvt.invoke(Version, Name, Qualified);
	}

	/**
	 * Ignores Self and always builds this exact type with the given name and qualification.
	 */
	public static  TElXMLDigestAlgAndValue create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> Self, short Version, String Name, boolean Qualified)
	{
		return new TElXMLDigestAlgAndValue(Version, Name, Qualified);
	}

	public static void fpc_init_typed_consts_helper() { }

	public String getDigestMethod() { return FDigestMethod; }
	/**
	 * Returns the stored array itself, so a caller's changes show in this object.
	 */
	public byte[] getDigestValue() { return FDigestValue; }
	public void setDigestMethod(String value) { FDigestMethod = value; }

	static { fpc_init_typed_consts_helper(); }
}
