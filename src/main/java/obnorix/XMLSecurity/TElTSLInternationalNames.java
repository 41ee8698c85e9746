/*
 * Keeps an ordered list of multi-language strings, each stored under the XML name Name, and maps
 * it to and from XML. loadFromXML walks the element's direct children and parses each one whose
 * local name is Name into a new string. saveToXML writes the base element and then appends each
 * string with the list's TSL version. Strings are freed by the list whenever it drops them,
 * whether through delete, clear, assign or Destroy, so strings passed to add become the list's to
 * free.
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

public class TElTSLInternationalNames extends TElTSLNode
{
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TElTSLNode ANode) {
        TElTSLInternationalNames l;
        TElTSLMultiLangString c;
        int i;
        // Any other node type raises EElTSLError before this list is changed.
        if (!(ANode instanceof TElTSLInternationalNames))
            throw new EElTSLError(741381, "Invalid type cast");
        super.assign(ANode);
        // Existing strings are freed first. Each source string is then copied into a new
        // TElTSLMultiLangString built with the no-argument constructor, so the two lists share no
        // objects.
        clearNames();
        l = (TElTSLInternationalNames)ANode;
        for (i = 0; i <= l.getCount() - 1; i++)
        {
            c = new TElTSLMultiLangString();
            c.assign(l.getName(i));
            FNames.add_2(c);
        }
    }
    
    protected final void clearNames()
    {
        int i;
        // Each string is freed and its slot set to null before the list is emptied.
        for (i = 0; i <= FNames.getCount() - 1; i++)
        {
           ((TElTSLMultiLangString)FNames.getItem(i)).Free();
           FNames.setItem(i, null);
        }
        FNames.clear();
    }
    
    @Override
    public void clear()
    {
       super.clear();          
       clearNames();
    }

    public TElTSLInternationalNames()
    {
    	super();
    }

    public TElTSLInternationalNames(String AXMLName)
    {
    	super(AXMLName);
    }
    
    @Override
    public void Destroy()
    {
        // Strings are freed before their container. freeAndNil leaves null in the slot, which is
        // written back to FNames.
        clearNames();
        
        Object[] objSBUtils_tmp;
        
        objSBUtils_tmp = new Object[]{FNames};
        SBUtils.freeAndNil(objSBUtils_tmp);
        FNames = (ArrayList) objSBUtils_tmp[0];
        
        super.Destroy();
    }
    
    public final void delete(int AIndex)
    {
        // The valid range is 0 to getCount()-1; for example, with 2 names an index of 2 throws.
        if ((AIndex < 0) || (getCount() <= AIndex))
        	throw new EElTSLError(741379, "Index out of bounds (%d).", AIndex);            
        ((TElTSLMultiLangString)FNames.getItem(AIndex)).Free();
        // The string is freed before its slot is removed, so later names shift down by one.
        FNames.removeAt(AIndex);
    }
    
    public final int getCount() 
    {
        return FNames.getCount();
    }
    
    public final TElTSLMultiLangString getName(int AIndex) 
    {
        if ((AIndex < 0) || (getCount() <= AIndex))
        	throw new EElTSLError(741379, "Index out of bounds (%d).", AIndex);               
        return (TElTSLMultiLangString)FNames.getItem(AIndex);
    }
    
    public final void insert(int AIndex, String ANameStr, String ALang)
    {
        TElTSLMultiLangString Name;
        
        // Builds the string the same way loadFromXML does, then sets its text and language. The
        // index range is left to ArrayList.insert.
        Name = new TElTSLMultiLangString("Name", true);
        Name.setValue(ANameStr);
        Name.setLanguage(ALang);          
        FNames.insert(AIndex, Name);
    }
    
    public final int add(String ANameStr,  String ALang)
    {
        TElTSLMultiLangString Name;
        
        // On a list holding 1 name, add("Example", "en") appends a string with that value and
        // language and returns 1.
        Name = new TElTSLMultiLangString("Name", true);
        Name.setValue(ANameStr);
        Name.setLanguage(ALang);          
        return FNames.add_2(Name);
    }
    
    public final int add(TElTSLMultiLangString AName)
    {
        int Result;
        if (AName != null)
        {
            // The XML name is forced to Name so the string saves under the element name that
            // loadFromXML reads back. A null argument adds nothing and returns -1.
            AName.FXMLName = "Name";
            Result = FNames.add_2(AName);
        }
        else
            Result = -1;
        return Result;
    }    
    
    @Override
    public boolean isEmpty() {
        // Only the name count decides emptiness.
        return FNames.getCount() == 0;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement ANode, short ATSLVersion) {
        TElXMLDOMNode nd; 
        TElTSLMultiLangString n;         
        super.loadFromXML(ANode, ATSLVersion);
        nd = ANode.getFirstChild();
        while (nd != null) 
        {
            // 1 is the element node type
            if (nd.getNodeType() == 1) 
            {
                // Only the local name is compared, so any namespace prefix is ignored, and element
                // children with other names are skipped.
                if (system.fpc_unicodestr_compare_equal(nd.getLocalName(), "Name") == 0) 
                {
                	n = new TElTSLMultiLangString("Name", true);
                	try {                    
                    	n.loadFromXML((TElXMLDOMElement)nd, ATSLVersion);
                    	FNames.add_2(n);
                	}catch (Throwable ex) {
                        Object[] objSBUtils_tmp = {n};
                        SBUtils.freeAndNil(objSBUtils_tmp);
                    	throw ex;
            		}                	   
                }
            }    
            nd = nd.getNextSibling();
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument,  TElXMLCustomFormatter AFormatter) {
        TElXMLDOMElement Result;
        TElTSLMultiLangString n; 
        int i;
        Result = super.saveToXML(ADocument, AFormatter);
        for (i = 0; i <= FNames.getCount() - 1; i++) {
        	n = (TElTSLMultiLangString)FNames.getItem(i);
        	// Each string is given the list's version before it is appended, so every child is
        	// written in its parent's format.
        	n.FTSLVersion = FTSLVersion;
        	TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, Result, n, ADocument);
        }
        return Result;
    }
    
    static public TElTSLInternationalNames create(Class<? extends TElTSLNode> c, String AXMLName) 
    {
        // Dispatches to create__fpcvirtualclassmethod__ of the given class
        CreateProcVar p = new CreateProcVar();
        new CreateProcVar(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class}).fpcDeepCopy(p);
        return p.invoke(AXMLName);
	}

    static public TElTSLInternationalNames create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> c,
            String AXMLName)
    {
        return new TElTSLInternationalNames(AXMLName);
    }

    static public void fpc_init_typed_consts_helper() {
    }

    protected ArrayList FNames = new ArrayList(); 

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {}

        public CreateProcVar(Object o, String s, Class[] cs) {
            super(o, s, cs);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElTSLInternationalNames invoke(String AXMLName) {
            return (TElTSLInternationalNames) invokeObjectFunc(new Object[]{AXMLName});
        }
    }
}
