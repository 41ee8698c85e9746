/*
 * Wraps a SOAP Body element and keeps one TElXMLSOAPBodyEntry for each element child of it.
 * loadFromXML lets the base class take the node, and reloadEntries then rebuilds the entry list
 * from FXMLElement. The entries therefore reflect the element as of the last load or reload. The
 * list owns its entries: clearEntries frees them, clear does so after the base clear, and Destroy
 * clears before it frees the list. The create overloads choose the concrete class through
 * create__fpcvirtualclassmethod__.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSOAPBody extends TElXMLSOAPElement
{
    /**
     * Owned entries in document order; only reloadEntries fills this list.
     */
    ArrayList FEntries;
    /**
     * Typed wrapper for calling the element-based class constructor and casting its result.
     */
    private static final class CreateFromElementProcVar extends FpcBaseProcVarType
    {
        
        public CreateFromElementProcVar()
        {
            super();
        }
        
        public CreateFromElementProcVar(Object Self, String Name, Class<?>[] Types)
        {
            super(Self, Name, Types);
        }
        
        public CreateFromElementProcVar(TMethod aMethod)
        {
            super(aMethod);
        }
        
        public final TElXMLSOAPBody invoke(TElXMLDOMElement Node, TElXMLDOMElement Header, short Version, String NSURI, String Prefix)
        {
            return (TElXMLSOAPBody) invokeObjectFunc(new Object[] { Node, Header, Version, NSURI, Prefix });
        }
        
    }
    
    /**
     * Typed wrapper for the version-based class constructor.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        
        public CreateProcVar()
        {
            super();
        }
        
        public CreateProcVar(Object Self, String Name, Class<?>[] Types)
        {
            super(Self, Name, Types);
        }
        
        public CreateProcVar(TMethod aMethod)
        {
            super(aMethod);
        }
        
        public final TElXMLSOAPBody invoke(short Version, String NSURI, String Prefix)
        {
            return (TElXMLSOAPBody) invokeObjectFunc(new Object[] { Version, NSURI, Prefix });
        }
        
    }
    
    @Override
    public void clear()
    {
        super.clear();
        clearEntries();
    }
    
    final void clearEntries()
    {
        int i;
        // Each entry is freed and its slot set to null before the list is emptied.
        if (FEntries.getCount() - 1 >= 0)
        for (i = 0; i <= FEntries.getCount() - 1; i++) {
            ((TElXMLSOAPBodyEntry) FEntries.getItem(i)).Free();
            FEntries.setItem(i, null);
        }
        FEntries.clear();
    }
    
    public TElXMLSOAPBody(short Version, String NSURI)
    {
        // Passes "Body" in the position where the three-argument form passes Prefix.
        super(Version, NSURI, "Body");
        FEntries = new ArrayList();
    }
    
    public TElXMLSOAPBody(short Version, String NSURI, String Prefix)
    {
        super(Version, NSURI, Prefix);
        FEntries = new ArrayList();
    }
    
    public TElXMLSOAPBody(TElXMLDOMElement Node, short Version, String NSURI)
    {
        // No header element is given to the base class here.
        super(Node, null, Version, NSURI, "Body");
        FEntries = new ArrayList();
    }
    
    public TElXMLSOAPBody(TElXMLDOMElement Node, TElXMLDOMElement Header, short Version, String NSURI, String Prefix)
    {
        super(Node, Header, Version, NSURI, Prefix);
        FEntries = new ArrayList();
    }
    
    @Override
    public void Destroy()
    {
        // clear frees the entries first, so the list freed next is already empty.
        clear();
        Object[] entriesHolder = { FEntries };
        SBUtils.freeAndNil(entriesHolder);
        FEntries = (ArrayList) entriesHolder[0];
        super.Destroy();
    }
    
    public final TElXMLSOAPBodyEntry getEntry(int Index)
    {
        TElXMLSOAPBodyEntry Result;
        // Valid indexes run from 0 to getEntryCount()-1, and any other index throws error 724995.
        if (Index < 0 || FEntries.getCount() <= Index) {
            throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", Index);
        }
        Result = (TElXMLSOAPBodyEntry) FEntries.getItem(Index);
        return Result;
    }
    
    public final int getEntryCount()
    {
        int Result;
        Result = FEntries.getCount();
        return Result;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement Node)
    {
        super.loadFromXML(Node);
        reloadEntries();
    }
    
    public final void reloadEntries()
    {
        TElXMLDOMNode CurChild;
        TElXMLSOAPBodyEntry Entry;
        // Old entries are freed before the check below, so a body with no element loaded ends up
        // with no entries as well as an error.
        clearEntries();
        if (FXMLElement == null) {
            throw new EElXMLSOAPError(729102, "Body element is not loaded");
        }
        CurChild = FXMLElement.getFirstChild();
        while (CurChild != null) {
            // Only element nodes (type 1) become entries, and text, comments and other node types
            // are skipped. A body with two elements separated by whitespace gets two entries.
            if (CurChild.getNodeType() == 1) {
                // Each entry is created with the body's namespace URI.
                Entry = new TElXMLSOAPBodyEntry(FNamespaceURI);
                try {
                    Entry.loadFromXML(((TElXMLDOMElement) CurChild));
                    FEntries.add_2(Entry);
                }
                 catch (Throwable e) {
                    // An entry that fails to load is freed and the error is rethrown; entries
                    // already added remain in the list.
                    Object[] entryHolder = { Entry };
                    SBUtils.freeAndNil(entryHolder);
                    Entry = (TElXMLSOAPBodyEntry) entryHolder[0];
                    throw e;
                }
            }
            CurChild = CurChild.getNextSibling();
        }
    }
    
    public TElXMLSOAPBody()
    {
    }
    
    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLSOAPBody create(final Class<? extends TElXMLSOAPElement> self, TElXMLDOMElement Node, TElXMLDOMElement Header, short Version, String NSURI, String Prefix)
    {
        // Binds to the six-parameter create__fpcvirtualclassmethod__ of self, so the class passed
        // in decides which method builds the body.
        final CreateFromElementProcVar procVar = new CreateFromElementProcVar();
        final FpcBaseProcVarType classMethod = new CreateFromElementProcVar(self, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, short.class, String.class, String.class });
        classMethod.fpcDeepCopy(procVar);
        return procVar.invoke(Node, Header, Version, NSURI, Prefix);
    }
    
    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLSOAPBody create(final Class<? extends TElXMLSOAPElement> self, short Version, String NSURI, String Prefix)
    {
        // The version-only form dispatches the same way, through the four-parameter class method.
        final CreateProcVar procVar = new CreateProcVar();
        final FpcBaseProcVarType classMethod = new CreateProcVar(self, "create__fpcvirtualclassmethod__",
                new Class[] { Class.class, short.class, String.class, String.class });
        classMethod.fpcDeepCopy(procVar);
        return procVar.invoke(Version, NSURI, Prefix);
    }
    
    public static TElXMLSOAPBody create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPElement> self, TElXMLDOMElement Node, TElXMLDOMElement Header, short Version, String NSURI, String Prefix)
    {
        // Base implementation for element-based creation, which passes the header on to the base
        // class.
        return new TElXMLSOAPBody(Node, Header, Version, NSURI, Prefix);
    }
    
    public static TElXMLSOAPBody create__fpcvirtualclassmethod__(Class<? extends TElXMLSOAPElement> self, short Version, String NSURI, String Prefix)
    {
        return new TElXMLSOAPBody(Version, NSURI, Prefix);
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
