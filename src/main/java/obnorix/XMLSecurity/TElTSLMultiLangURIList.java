/*
 * Keeps an ordered list of TElTSLMultiLangURI nodes that it owns, and maps it to an XML element
 * with one URI child per entry. loadFromXML walks the element's children and loads each element
 * named URI into a new entry. saveToXML lets the base class create the element, then appends each
 * entry stamped with this list's TSL version. add, insert and assign put entries in; delete,
 * clearURIs, clear and Destroy free them.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLMultiLangURIList extends    TElTSLNode {
	protected ArrayList FURIs = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}
	
	public final int add(String uri, String language){
		// The default constructor gives the entry the element name "URI".
		TElTSLMultiLangURI multiLangURI = new TElTSLMultiLangURI();
		multiLangURI.setURI(uri);
		multiLangURI.setLanguage(language);
		return FURIs.add_2(multiLangURI);
	}
	public final int add(TElTSLMultiLangURI multiLangURI){
		int result = -1;
		// A null argument adds nothing and returns -1. Otherwise the entry is renamed "URI",
		// matching what loadFromXML looks for, and the list frees it later.
		if( multiLangURI != null ){
			multiLangURI.FXMLName = "URI";
			result = FURIs.add_2(multiLangURI);
		}
		return result;
	}

	@Override
	public void assign(TElTSLNode node){
		if(!(node instanceof TElTSLMultiLangURIList)){
			throw new EElTSLError(741381, "Invalid type cast");
		}
		super.assign((TElTSLMultiLangURIList) node);
		// Existing entries are freed first. Each source entry is then copied into a new object, so
		// both lists hold separate items; with 2 entries, fpcTmp is 1 and i runs 0, 1.
		clearURIs();
		TElTSLMultiLangURIList multiLangURIs = (TElTSLMultiLangURIList) node;
		int fpcTmp = multiLangURIs.getCount() - 1;
		if( fpcTmp >= 0 ){
			int i = -1;
			do{
				i++;
				TElTSLMultiLangURI multiLangURI = new TElTSLMultiLangURI();
				multiLangURI.assign(multiLangURIs.getURI(i));
				FURIs.add_2(multiLangURI);
			}
			while( fpcTmp > i );
		}
	}	
	protected final void clearURIs(){
		// Each entry is freed and its slot nulled before the list is emptied.
		int fpcTmp1 = FURIs.getCount() - 1;
		if( fpcTmp1 >= 0 ){
			int i = -1;
			do{
				i++;
				((TElTSLMultiLangURI) FURIs.getItem(i)).Free();
				FURIs.setItem(i, null);
			}
			while( fpcTmp1 > i );
		}
		FURIs.clear();
	}
	
	@Override
	public void clear( ){
		super.clear();
		clearURIs();
	}

	public TElTSLMultiLangURIList(){
	}
	public TElTSLMultiLangURIList( String xmlName){
		super(xmlName);
	}
	@Override
	public void Destroy( ){
		// Entries are freed before freeAndNil releases the list itself; FURIs then takes back what
		// the helper left in the array.
		clearURIs();
		Object[] uris1 = new Object[] { FURIs };
		SBUtils.freeAndNil(uris1);
		FURIs = (ArrayList) uris1[0];
		super.Destroy();
	}

	public final void delete(int index){
		// Valid indexes run from 0 to getCount() - 1, so -1 or getCount() throws 741379.
		if( (index < 0) || (getCount() <= index) ){
			throw new EElTSLError( 741379, "Index out of bounds (%d).", index);
		}
		((TElTSLMultiLangURI) FURIs.getItem(index)).Free();
		FURIs.removeAt(index);
	}
	
	public final int getCount( ){
		return FURIs.getCount();
	}
	
	public final TElTSLMultiLangURI getURI(int i){
		TElTSLMultiLangURI result;
		if( (i < 0) || (getCount() <= i) ){
			throw new EElTSLError( 741379, "Index out of bounds (%d).", i);
		}
		result = (TElTSLMultiLangURI) FURIs.getItem(i);
		return result;
	}
	
	public final void insert(int i, String uri, String language){
		// Checking the index range is left to FURIs.insert.
		TElTSLMultiLangURI multiLangURI = new TElTSLMultiLangURI();
		multiLangURI.setURI(uri);
		multiLangURI.setLanguage(language);
		FURIs.insert(i, multiLangURI);
	}

	@Override
	public boolean isEmpty( ){
		return FURIs.getCount() == 0;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement el, short TSLVersion){
		super.loadFromXML(el,TSLVersion);
		
		// Only element children whose local name is exactly "URI" are loaded, with no namespace
		// check; other nodes are skipped. New entries are appended after any the list already
		// holds.
		TElXMLDOMNode child = el.getFirstChild();
		while( child != null ){
			// node type 1 is an element node
			if( child.getNodeType() == 1 )
				if (system.fpc_unicodestr_compare_equal(child.getLocalName(), "URI")==0 ){
					TElTSLMultiLangURI fpcTmp1 = new TElTSLMultiLangURI();
					// If loading one child fails, that new entry is freed and the error rethrown;
					// entries loaded before it stay in the list.
					try{
						fpcTmp1.loadFromXML((TElXMLDOMElement)child,TSLVersion);
						FURIs.add_2(fpcTmp1);
					}
					catch(Throwable e){
						SBUtils.freeAndNil(new Object[] {fpcTmp1});
						throw e;
					}
				}
		
			// Advancing by sibling visits direct children only, not deeper descendants.
			child = child.getNextSibling();
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)	{
		TElXMLDOMElement result = super.saveToXML(doc, formatter);

		int fpcTmp2 = FURIs.getCount() - 1;
		if( fpcTmp2 >= 0 ){
			int i = -1;
			do{
				i++;
				// Each entry takes this list's FTSLVersion before appendElement, so every child
				// carries the same version as the list.
				TElTSLNode fpcTemp = (TElTSLMultiLangURI) FURIs.getItem(i);
				fpcTemp.FTSLVersion = FTSLVersion;
	
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, fpcTemp, doc);
			}
			while( fpcTmp2 > i );
		}
		
		return result;
	}

	// Dispatches to the virtual class constructor of the given class
	public static TElTSLMultiLangURIList create( Class<? extends TElTSLNode> c, String LocalName ){
		CreateProcVar createProc = new CreateProcVar();
		new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(createProc);
		return createProc.invoke(LocalName);
	}
	
	public static TElTSLMultiLangURIList create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> c, String LocalName ){
		return new TElTSLMultiLangURIList( LocalName );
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

		public final TElTSLMultiLangURIList invoke( String LocalName ){
			return (TElTSLMultiLangURIList) invokeObjectFunc(new Object[]{LocalName});
		}
	}
}
