/*
 * Keeps an ordered list of TElTSLMultiLangString nodes that it owns. add, insert and assign put
 * items in, and delete, clearStrings, clear and Destroy free them. Items built from a value and
 * language get the element name "String", and items passed in are renamed to it. getString checks
 * the index before returning an item, and assign rebuilds the list from another list's entries as
 * new objects.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLMultiLangStringList  extends   TElTSLNode {
	/**
	 * Each entry is a TElTSLMultiLangString that this list frees when it is removed.
	 */
	protected ArrayList FStrings = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}
	
	public final int add(String value, String language){
		// The new entry is named "String" with normalization off, and the result of add_2 is
		// returned.
		TElTSLMultiLangString multiLangString = new TElTSLMultiLangString("String", false);
		multiLangString.setValue(value);
		multiLangString.setLanguage(language);
		return FStrings.add_2(multiLangString);
	}
	public final int add(TElTSLMultiLangString mlString){
		int result = -1;
		// A null argument adds nothing and returns -1. Otherwise the list owns the object and
		// later frees it in delete or clearStrings.
		if ( mlString != null){
			mlString.FXMLName = "String";
			result = FStrings.add_2(mlString);
		}
		return result;
	}
	
	@Override
	public void assign(TElTSLNode node){
		if( !(node instanceof TElTSLMultiLangStringList ) ){
			throw new EElTSLError(741381, "Invalid type cast");
		}
		
		super.assign(node);
		// Existing entries are freed first, so the copy replaces the list's contents rather than
		// extending them.
		clearStrings();
		
		TElTSLMultiLangStringList mlStrings = (TElTSLMultiLangStringList) node;
		// fpcTmp is the last index. With 3 entries, i runs 0, 1, 2 and the loop stops when 2 > 2
		// fails; an empty source skips the loop entirely.
		int fpcTmp = mlStrings.getCount() - 1;
		if( fpcTmp >= 0 ){
			int i = -1;
			do{
				i++;
				// Each entry is a new object filled by assign, so the two lists hold separate
				// items.
				TElTSLMultiLangString multiLangString = new TElTSLMultiLangString();
				multiLangString.assign(mlStrings.getString(i));
				FStrings.add_2(multiLangString);
			}
			while( fpcTmp > i );
		}
	}
	
	protected final void clearStrings(){
		// Each item is freed and its slot nulled before the list is emptied.
		int fpcTmp1 = FStrings.getCount() - 1;
		if( fpcTmp1 >= 0 ){
			int i = -1;
			do{
				i++;
				((TElTSLMultiLangString) FStrings.getItem(i)).Free();
				FStrings.setItem(i, null);
			} while( fpcTmp1 > i );
		}
		FStrings.clear();
	}
	
	@Override
	public void clear(){
		super.clear();
		clearStrings();
	}
	public TElTSLMultiLangStringList(){
	}
	public TElTSLMultiLangStringList(String xmlName){
		super( xmlName );
	}
	
	@Override
	public void Destroy( ){
		// Entries are freed before the list object itself, which freeAndNil releases through a
		// one-element array; FStrings then takes back what it left there.
		clearStrings();
		Object[] strings = new Object[] { FStrings };
		SBUtils.freeAndNil(strings);
		FStrings = (ArrayList) strings[0];
		super.Destroy();
	}
	
	public final void delete(int index){
		// Valid indexes run from 0 to getCount() - 1; with 2 entries, index 2 throws 741379.
		if( (index < 0) || (getCount() <= index) ){
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);
		}
		((TElTSLMultiLangString) FStrings.getItem(index)).Free();
		// Free runs first, while the item can still be reached at index.
		FStrings.removeAt(index);
	}

	public final int getCount( ){
		return FStrings.getCount();
	}
		
	public final TElTSLMultiLangString getString(int i){
		TElTSLMultiLangString result ;

		if( (i < 0) || (getCount() <= i) ){
			throw new EElTSLError(741379, "Index out of bounds (%d).", i);
		}
		result = (TElTSLMultiLangString) FStrings.getItem(i);
		return result;
	}
	
	public final void insert(int i, String value, String language){
		// The entry is built the same way as in add(value, language); checking the index range is
		// left to FStrings.insert.
		TElTSLMultiLangString mlString = new TElTSLMultiLangString("String", false);
		mlString.setValue(value);
		mlString.setLanguage(language);
		FStrings.insert(i, mlString);
	}

	@Override
	public boolean isEmpty( )	{
		return FStrings.getCount() == 0;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element, short TSLVersion) {
		throw new EElTSLError(741378, "Not implemented");
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        throw new EElTSLError(741378, "Not implemented");
	}

	// Dispatches to the virtual class constructor of the given class
	public static TElTSLMultiLangStringList create( Class<? extends TElTSLNode> c, String LocalName ){
		CreateProcVar createProc = new CreateProcVar();
		new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(createProc);
		return createProc.invoke(LocalName);
	}
	
	public static TElTSLMultiLangStringList create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> c, String LocalName ){
		return new TElTSLMultiLangStringList( LocalName );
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

		public final TElTSLMultiLangStringList invoke( String LocalName ){
			return (TElTSLMultiLangStringList) invokeObjectFunc(new Object[]{LocalName});
		}
	}
}
