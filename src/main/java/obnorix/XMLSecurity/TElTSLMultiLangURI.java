/*
 * Holds one URI and its xml:lang language tag as a TSL node, read from and written to an XML
 * element. loadFromXML takes the language from the xml:lang attribute and the URI from the
 * element's text. saveToXML lets the base class build the element, sets the attribute, then
 * appends the text. assign copies a node of the same class, and clear and Destroy release both
 * strings through SBUtils.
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

public class TElTSLMultiLangURI extends TElTSLNode {
	protected String FURI = SBStrUtils.EmptyString;
	protected String FLanguage = SBStrUtils.EmptyString;

	static {
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void assign(TElTSLNode node){
		// The type is checked before super.assign, so a node of the wrong class leaves this node
		// unchanged.
		if(!(node instanceof TElTSLMultiLangURI)){
			throw new EElTSLError(741381, "Invalid type cast");
		}
		super.assign(node);
		TElTSLMultiLangURI multiLangURI = (TElTSLMultiLangURI) node;
		FLanguage = multiLangURI.FLanguage;
		FURI = multiLangURI.FURI;
	}
	
	@Override
	public void clear( ){
		super.clear();
		// releaseString takes a one-element array so it can replace the reference, and each field
		// takes back str[0].
		String[] str = new String[] { FURI };
		SBUtils.releaseString(str);
		FURI = str[0];
		str = new String[] { FLanguage };
		SBUtils.releaseString(str);
		FLanguage = str[0];
	}

	/**
	 * The default element name is "URI", the local name TElTSLMultiLangURIList looks for when
	 * loading.
	 */
	public TElTSLMultiLangURI( ){
		super("URI");
	}

	public TElTSLMultiLangURI( String xmlName ){
		super( xmlName );
	}

	@Override
	public void Destroy( ){
		String[] str = new String[] { FURI };
		SBUtils.releaseString(str);
		FURI = str[0];
		str = new String[] { FLanguage };
		SBUtils.releaseString(str);
		FLanguage = str[0];
		super.Destroy();
	}

	@Override
	public boolean isEmpty( ){
		// Returns true only when the URI and the language are both null or zero length.
		int i = FURI != null ? FURI.length() : 0;
		boolean result = false;
		if( i == 0 )
		{
			i = FLanguage != null ? FLanguage.length() : 0;
			result = i == 0;
		}
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement el, short TSLVersion){
		super.loadFromXML(el, TSLVersion);

        // The language comes from the attribute with local name lang in the XML namespace. The URI
        // comes from the element's text, with no normalization flag passed.
        FLanguage = SBXMLUtils.xmlStringToString(el.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));

		FURI = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(el));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter){
		TElXMLDOMElement el = super.saveToXML(doc, formatter);

		// The attribute is set by its qualified name xml:lang, even for an empty language, before
		// the URI text is appended.
		el.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", SBXMLUtils.stringToXMLString(FLanguage));
	    
		TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, el, SBXMLUtils.stringToXMLString(FURI), (short) 0);

		return el;
	}

	public String getLanguage( ){
		return FLanguage;
	}

	public String getURI( ){
		return FURI;
	}

	public void setLanguage(String value ){
		FLanguage = value;
	}

	public void setURI(String value ){
		FURI = value;
	}
	
	// Dispatches to the virtual class constructor of the given class
	public static TElTSLMultiLangURI create( Class<? extends TElTSLNode> c, String LocalName ){
		CreateProcVar createProc = new CreateProcVar();
		new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(createProc);
		return createProc.invoke(LocalName);
	}
	
	public static TElTSLMultiLangURI create__fpcvirtualclassmethod__( Class<? extends TElTSLNode> c, String LocalName ){
		return new TElTSLMultiLangURI( LocalName );
	}

	public static void fpc_init_typed_consts_helper() {}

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
		public final TElTSLMultiLangURI invoke( String LocalName ){
			return (TElTSLMultiLangURI) invokeObjectFunc(new Object[]{LocalName});
		}
	}
}
