/*
 * Models a trusted-list node with three optional parts: a multilingual URI, a plain-text
 * information value and one arbitrary-XML "other information" element. loadFromXML finds each part
 * by name in the TSL namespace for the given version. saveToXML writes the parts back, skipping
 * empty ones except the URI. assign, clear and Destroy treat all three parts together.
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

public class TElTSLAdditionalServiceInformation extends TElTSLNode
{
	protected TElTSLMultiLangURI FURI;
	protected String FInformationValue;
	protected TElTSLAnyType FOtherInformation;
	
	public TElTSLAdditionalServiceInformation(String FXMLName)
	{
		super(FXMLName);
		FURI = new TElTSLMultiLangURI();
		FInformationValue = SBStrUtils.EmptyString;
		// The other-information child is created with a fixed element name, so it serializes under
		// that name regardless of what it is later assigned from.
		FOtherInformation = new TElTSLAnyType("OtherInformation");
	}
	
	public TElTSLAdditionalServiceInformation() { this("AdditionalServiceInformation"); }
	
	/**
	 * The type is checked before anything is copied, so a wrong source throws and changes nothing.
	 * The string field is copied by reference, while the two object parts are copied through their
	 * assign methods.
	 */
	public void assign(TElTSLNode Source)
	{
		if (!(Source instanceof TElTSLAdditionalServiceInformation))
			throw new EElTSLError(741381, "Invalid type cast");
		super.assign(Source);
		FURI.assign(((TElTSLAdditionalServiceInformation) Source).FURI);
		FInformationValue = ((TElTSLAdditionalServiceInformation) Source).FInformationValue;
		FOtherInformation.assign(((TElTSLAdditionalServiceInformation) Source).FOtherInformation);
	}
	
	public void clear()
	{
		super.clear();
		FURI.clear();
		{ String[] __s = new String[1]; system.fpc_initialize_array_unicodestring(__s,0); __s[0] = FInformationValue; SBUtils.releaseString(__s); FInformationValue = __s[0]; }
		FOtherInformation.clear();
	}
	
	public void Destroy()
	{
		{ Object[] __o = { FURI }; SBUtils.freeAndNil(__o); FURI = (TElTSLMultiLangURI) __o[0]; }
		{ Object[] __o = { FOtherInformation }; SBUtils.freeAndNil(__o); FOtherInformation = (TElTSLAnyType) __o[0]; }
		{ String[] __s = new String[1]; system.fpc_initialize_array_unicodestring(__s,0); __s[0] = FInformationValue; SBUtils.releaseString(__s); FInformationValue = __s[0]; }
		super.Destroy();
	}
	
	public boolean isEmpty()
	{
		// A null information value counts as empty, the same as a zero-length string.
		return FURI.isEmpty() && (FInformationValue == null ? 0 : FInformationValue.length()) == 0 && FOtherInformation.isEmpty();
	}
	
	/**
	 * Each of the three children is looked up independently in the version's namespace. A missing
	 * child leaves that part as it was. This method does not clear the parts first, so loading
	 * onto a populated node keeps any parts the XML lacks.
	 */
	public void loadFromXML(TElXMLDOMElement elem, short version)
	{
		TElXMLDOMElement n = null;
	
		super.loadFromXML(elem, version);
		String tsns = SBTrustedListCore.getTSLNamespaceURI(version);
		n = SBXMLUtils.findChildElement(elem, "URI", tsns);
		if (n != null)
		{
			FURI.loadFromXML(n, version);
		}
	
		n = SBXMLUtils.findChildElement(elem, "InformationValue", tsns);
		if (n != null)
		{
			// The element's text is read strictly and then converted from its XML string form
			// before it is stored.
			FInformationValue = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(n));
		}
	
		n = SBXMLUtils.findChildElement(elem, "OtherInformation", tsns);
		if (n != null)
		{
			FOtherInformation.loadFromXML(n, version);
		}
	}
	
	/**
	 * The URI is always appended, even when empty. The information value is written only when its
	 * length is above 0; for example, null or "" produces no InformationValue element. Other
	 * information is written only when it is not empty.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter writer)
	{
		TElXMLDOMElement result = super.saveToXML(doc, writer);
		String tsns = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		// The child takes this node's version just before it is serialized, so its output follows
		// the parent's version and not the one it was loaded with.
		FURI.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, writer, result, FURI, doc);
		if ((FInformationValue == null ? 0 : FInformationValue.length()) > 0)
		{
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, writer, result, doc.createElementNS(tsns, "InformationValue"), SBXMLUtils.stringToXMLString(FInformationValue), (short) 0);
		}
	
		if (!FOtherInformation.isEmpty())
		{
			FOtherInformation.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, writer, result, FOtherInformation, doc);
		}
	
		return result;
	}
	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() { super(); }
	
		public CreateProcVar(Object object, String methodName, Class[] methodParams) { super(object, methodName, methodParams); }
	
		public CreateProcVar(TMethod tm) { super(tm); }
	
		public final TElTSLAdditionalServiceInformation invoke(String AXMLName)
		{
			return (TElTSLAdditionalServiceInformation) invokeObjectFunc(new Object[] { AXMLName });
		}
	}
	
	/**
	 * Resolves the factory through create__fpcvirtualclassmethod__ on the given class and calls it
	 * with AXMLName. The base factory ignores cls.
	 */
	public static TElTSLAdditionalServiceInformation create(Class<? extends TElTSLNode> cls, String AXMLName)
	{
		CreateProcVar var = new CreateProcVar();
		new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(var);
	
		return var.invoke(AXMLName);
	}
	
	public static TElTSLAdditionalServiceInformation create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> cls, String AXMLName)
	{
		return new TElTSLAdditionalServiceInformation(AXMLName);
	}
	
	public String getInformationValue() { return FInformationValue; }
	
	public TElTSLAnyType getOtherInformation() { return FOtherInformation; }
	
	public TElTSLMultiLangURI getURI() { return FURI; }
	
	public void setInformationValue(String value)
	{
		FInformationValue = value;
	}
	
	public static void fpc_init_typed_consts_helper() { }
	static { fpc_init_typed_consts_helper(); }
}
