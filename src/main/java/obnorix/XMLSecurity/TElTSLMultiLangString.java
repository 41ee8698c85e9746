/*
 * Holds one text value and its xml:lang language tag as a TSL node, and moves both to and from an
 * XML element. loadFromXML fills the value from the element's text and the language from the
 * xml:lang attribute. saveToXML lets the base class build the element, then appends the text and
 * sets the attribute. assign copies a node of the same class, and clear and Destroy release both
 * strings through SBUtils alongside the base class work.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLMultiLangString extends TElTSLNode {
	protected String FValue = SBStrUtils.EmptyString;
	protected String FLanguage = SBStrUtils.EmptyString;
	/**
	 * When true, loadFromXML asks xmlStringToString to normalize the loaded text; saveToXML does
	 * not read this flag.
	 */
	protected boolean FNormalizedString;

	static {
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void assign(TElTSLNode node) {
		// The type is checked before super.assign, so a node of the wrong class leaves this node
		// unchanged.
		if(!(node instanceof TElTSLMultiLangString)){
			throw new EElTSLError(741381, "Invalid type cast");
		}
		super.assign(node);
		TElTSLMultiLangString multiLangString = (TElTSLMultiLangString) node;
		FLanguage = multiLangString.FLanguage;
		FValue = multiLangString.FValue;
		FNormalizedString = multiLangString.FNormalizedString;
	}
	public TElTSLMultiLangString(){
		FNormalizedString = false;
	}
	@Override
	public void clear(){
		super.clear();
		// releaseString takes a one-element array so it can replace the reference, and the field
		// takes back whatever it left in str[0].
		String[] str = new String[] { FValue };
		SBUtils.releaseString(str);
		FValue = str[0];
		str = new String[] { FLanguage };
		SBUtils.releaseString(str);
		FLanguage = str[0];
		FNormalizedString = false;
	}
	/**
	 * xmlName is the element name, and normalizedString controls whether loaded text is
	 * normalized.
	 */
	public TElTSLMultiLangString(String xmlName, boolean normalizedString){
		super(xmlName);
		FNormalizedString = normalizedString;
	}
	
	@Override
	public void Destroy(){
		String[] str = new String[] { FValue };
		SBUtils.releaseString(str);
		FValue = str[0];
		str = new String[] { FLanguage };
		SBUtils.releaseString(str);
		FLanguage = str[0];
		super.Destroy();
	}
	
	@Override
	public boolean isEmpty( ){
		// Returns true only if the value and the language are both null or zero length; for
		// example, value "" with language "en" gives false.
		int len = FValue != null ? FValue.length() : 0;
		boolean b = false;
		if( len == 0 ){
			len = FLanguage != null ? FLanguage.length()  : 0;
			b = len == 0;
		}
		return b;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement el, short TSLVersion){
		super.loadFromXML(el, TSLVersion);
		// The value comes from the element's text alone, and the language comes from the attribute
		// with local name lang in the XML namespace.
		FValue = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(el), FNormalizedString);
        FLanguage = SBXMLUtils.xmlStringToString(el.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang") );
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter){
		TElXMLDOMElement el = super.saveToXML(doc, formatter);

	    // The text is appended first, then xml:lang is set by its qualified name, even when the
	    // language is empty.
	    TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, el, SBXMLUtils.stringToXMLString(FValue), (short) 0);
		el.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", SBXMLUtils.stringToXMLString(FLanguage));

		return el;
	}
	
	/**
	 * Same as the two-argument form with normalization off.
	 */
	public TElTSLMultiLangString( String xmlName ){
		super(xmlName);
		FNormalizedString = false;
	}
	
	// Dispatches to the virtual class constructor of the given class
	public static TElTSLMultiLangString create( Class<? extends TElTSLNode> c, String LocalName ){
		// Looks up create__fpcvirtualclassmethod__ with parameter types Class and String on c,
		// deep-copies that binding into createProc, and calls it with LocalName.
		CreateProcVar createProc = new CreateProcVar();
		new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(createProc);
		return createProc.invoke(LocalName);
	}
	
	/**
	 * Builds a node whose element name is LocalName, with normalization off.
	 */
	public static TElTSLMultiLangString create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> c, String LocalName ){
		return new TElTSLMultiLangString( LocalName );
	}

	public static void fpc_init_typed_consts_helper() {}

	public String getLanguage(){
		return FLanguage;
	}

	public String getValue(){
		return FValue;
	}

	public void setLanguage(String value ){
		FLanguage = value;
	}

	public void setValue(String value){
		FValue = value;
	}

	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {}

		public CreateProcVar(Object o, String methodName, Class[] paramTypes) {
			super(o, methodName, paramTypes);
		}

		public CreateProcVar(TMethod method) {
			super(method);
		}

		/**
		 * LocalName is the only argument passed, and the result of invokeObjectFunc is cast to
		 * this node type.
		 */
		public final TElTSLMultiLangString invoke( String LocalName ){
			return (TElTSLMultiLangString) invokeObjectFunc(new Object[]{LocalName});
		}
	}
}
