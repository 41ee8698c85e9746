/*
 * Keeps an ordered list of TElTSLExtension items and maps it to and from XML. loadFromXML walks
 * the element's direct children and parses each one whose local name is Extension into a new item.
 * saveToXML writes the base element and then appends each item after giving it the list's TSL
 * version. The list frees the items it drops: delete, clear, assign and Destroy all do so, and
 * items passed to add or insert are freed by the list in the same way.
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

public class TElTSLExtensionList extends TElTSLNode
{
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TElTSLNode ANode)
    {
        TElTSLExtensionList l;
        TElTSLExtension c;
        int i;
        // Any other node type raises EElTSLError before this list is changed.
        if (!(ANode instanceof TElTSLExtensionList))
            throw new EElTSLError(741381, "Invalid type cast");
        super.assign(ANode);
        // Existing items are freed first. Each source item is then copied into a new plain
        // TElTSLExtension, so the two lists never share an item objects.
        clearExtensions();
        l = (TElTSLExtensionList)ANode;
        for (i = 0; i <= l.getCount() - 1; i++) {
            c = new TElTSLExtension();
            c.assign(l.getExtension(i));
            // add_2 appends the copy, so the copies keep the source order.
            FExtensions.add_2(c);
        }
    }
    
    protected final void clearExtensions()
    {
        int i;        
        // Each item is freed and its slot set to null before the list itself is emptied.
        for (i = 0; i <= FExtensions.getCount() - 1; i++) {
           ((TElTSLExtension)FExtensions.getItem(i)).Free();
           FExtensions.setItem(i, null);
        }
        FExtensions.clear();
    }
    
    @Override
    public void clear() 
    {
        super.clear();
        clearExtensions();
    }
    
    public TElTSLExtensionList()
    {
    	super();
    }

    public TElTSLExtensionList(String AXMLName)
    {
    	super(AXMLName);
    }
    
    @Override
    public void Destroy()
    {
        // Items are freed before their container. freeAndNil leaves null in the array slot, which
        // is written back to FExtensions.
        clearExtensions();
        
        Object[] objSBUtils_tmp;
        
        objSBUtils_tmp = new Object[]{FExtensions};
        SBUtils.freeAndNil(objSBUtils_tmp);
        FExtensions = (ArrayList) objSBUtils_tmp[0];
        
        super.Destroy();
    }
    
    public final void delete(int AIndex) 
    {
        // The valid range is 0 to getCount()-1; for example, with 3 items an index of 3 or -1
        // throws.
        if ((AIndex < 0) || (getCount() <= AIndex))
        	throw new EElTSLError(741379, "Index out of bounds (%d).", AIndex);     
        ((TElTSLExtension)FExtensions.getItem(AIndex)).Free();
        // The item is freed before its slot is removed, so later items shift down by one.
        FExtensions.removeAt(AIndex);
    }
    
    public final int getCount() 
    {
        return FExtensions.getCount();
    }
    
    public final TElTSLExtension getExtension(int AIndex) 
    {
        if ((AIndex < 0) || (getCount() <= AIndex))
        	throw new EElTSLError(741379, "Index out of bounds (%d).", AIndex);                    
        return (TElTSLExtension)FExtensions.getItem(AIndex);
    }

    public final void insert(int AIndex, TElTSLExtension ACertificate)
    {
        // Unlike add, the item is stored as given: its XML name is not changed and no null check
        // is made. The index range is left to ArrayList.insert.
        FExtensions.insert(AIndex, ACertificate);
    }
    
    public final int add()
    {
        TElTSLExtension Extension;
        Extension = new TElTSLExtension();
        // Returns the index of a new, empty extension; with 2 items already present this returns
        // 2.
        return FExtensions.add_2(Extension);
    }
    
    public final int add(TElTSLExtension AExtension)
    {
        int Result;
        if (AExtension != null)
        {
            // The XML name is forced to Extension so the item saves under the name that
            // loadFromXML looks for. A null argument adds nothing and returns -1.
            AExtension.FXMLName = "Extension";
            Result = FExtensions.add_2(AExtension);            
        }
        else
            Result = -1;
        return Result;
    }    
    
    @Override
    public boolean isEmpty() {
        // Only the item count decides emptiness; the base node's own content is not considered.
        return FExtensions.getCount() == 0;
    }        
    
    @Override
    public void loadFromXML(TElXMLDOMElement ANode, short ATSLVersion) {
        TElXMLDOMNode nd; 
        TElTSLExtension e; 
        super.loadFromXML(ANode, ATSLVersion);        
        nd = ANode.getFirstChild();
        while (nd != null) 
        {
            // 1 is the element node type
            if (nd.getNodeType() == 1) {
                // Only the local name is compared, so any namespace prefix is ignored, and element
                // children with other names are skipped.
                if (system.fpc_unicodestr_compare_equal(nd.getLocalName(), "Extension") == 0) 
                {
                	e = new TElTSLExtension();
                	try {                                    
                    	e.loadFromXML((TElXMLDOMElement)nd, ATSLVersion);
                    	FExtensions.add_2(e);
                	}catch (Throwable ex) {
                        Object[] objSBUtils_tmp = {e};
                        SBUtils.freeAndNil(objSBUtils_tmp);
                    	throw ex;
            		}                	                    
                }
            }    
            nd = nd.getNextSibling();
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter) {        
        TElXMLDOMElement Result; 
        TElTSLExtension e; 
        int i;
        Result = super.saveToXML(ADocument, AFormatter);
        for (i = 0; i <= FExtensions.getCount() - 1; i++) 
        {
        	e = (TElTSLExtension)FExtensions.getItem(i);
        	// Each item is stamped with the list's version before it is appended, so all children
        	// are written in the same format as their parent.
        	e.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, Result, e, ADocument);
        }
        return Result;
    }
    
    static public TElTSLExtensionList create(Class<? extends TElTSLNode> c, String AXMLName) 
    {
        // Dispatches to create__fpcvirtualclassmethod__ of the given class
        CreateProcVar p = new CreateProcVar();
        new CreateProcVar(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class}).fpcDeepCopy(p);
        return p.invoke(AXMLName);
	}

    static public TElTSLExtensionList create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> c,
            String AXMLName)
    {
        return new TElTSLExtensionList(AXMLName);
    }

    static public void fpc_init_typed_consts_helper() {
    }

    protected ArrayList FExtensions = new ArrayList(); 

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {}

        public CreateProcVar(Object o, String s, Class[] cs) {
            super(o, s, cs);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElTSLExtensionList invoke(String AXMLName) {
            return (TElTSLExtensionList) invokeObjectFunc(new Object[]{AXMLName});
        }
    }
}
