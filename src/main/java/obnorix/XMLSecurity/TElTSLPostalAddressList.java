/*
 * Keeps an ordered list of postal address nodes for a trust-list document, reading them from XML
 * and writing them back. Entries are built from string fields or taken as supplied objects.
 * loadFromXML appends one address for each child element whose local name is PostalAddress.
 * saveToXML writes the base element and then each address in list order, after copying this node's
 * FTSLVersion into it. clear, delete, assign and Destroy free the entries they drop, so an address
 * must not be used after it leaves the list.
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

public class TElTSLPostalAddressList extends TElTSLNode
{
    
    /**
     * Entries are TElTSLPostalAddress objects in insertion order; every path that drops an entry
     * calls Free on it, so the list owns them.
     */
    protected ArrayList FPostalAddresses = new ArrayList();
    
    
    /**
     * Builds an address with only street, locality and country set, appends it and returns
     * whatever add_2 returns for it.
     */
    public final int add(String StreetAddress, String Locality, String CountryName) {
        int result = 0;
        TElTSLPostalAddress Addr = new TElTSLPostalAddress();
        Addr.setStreetAddress(StreetAddress);
        Addr.setLocality(Locality);
        Addr.setCountryName(CountryName);
        result = FPostalAddresses.add_2(Addr);
        return result;
    }
    
    public final int add(String StreetAddress, String Locality, String StateOrProvince, String PostalCode, String CountryName) {
        int result = 0;
        TElTSLPostalAddress Addr = new TElTSLPostalAddress();
        Addr.setStreetAddress(StreetAddress);
        Addr.setLocality(Locality);
        Addr.setStateOrProvince(StateOrProvince);
        Addr.setPostalCode(PostalCode);
        Addr.setCountryName(CountryName);
        result = FPostalAddresses.add_2(Addr);
        return result;
    }
    
    /**
     * The caller's object itself is stored and is freed later with the list; it is renamed
     * PostalAddress so it saves under that element name. A null argument adds nothing and returns
     * -1.
     */
    public final int add(TElTSLPostalAddress Address) {
        int result = 0;
        if (Address != null)
        {
            Address.FXMLName = "PostalAddress";
            result = FPostalAddresses.add_2(Address);
        } 
        else 
            result = -1;
        return result;
    }
    
    @Override
    public void assign(TElTSLNode Element)
    {
        // The type is checked before any state changes, so a wrong argument leaves this list
        // untouched.
        if (!(Element instanceof TElTSLPostalAddressList))
            throw new EElTSLError(741381, "Invalid type cast");
        super.assign(Element);
        // Existing entries are freed first, so assign replaces rather than merges; assigning from
        // a list of 3 leaves exactly 3.
        clearPostalAddresses();
        TElTSLPostalAddressList Src = (TElTSLPostalAddressList) Element;
        for (int i = 0, stop1 = Src.getCount() - 1; i <= stop1; i++)
        {
            // Each entry is copied into a fresh object instead of being shared, so freeing either
            // list later does not touch the other's addresses.
            TElTSLPostalAddress Addr = new TElTSLPostalAddress();
            Addr.assign(Src.getPostalAddress(i));
            FPostalAddresses.add_2(Addr);
        }
    }
    
    protected final void clearPostalAddresses()
    {
        for (int i = 0, stop1 = FPostalAddresses.getCount() - 1; i <= stop1; i++)
        {
            ((TElTSLPostalAddress) FPostalAddresses.getItem(i)).Free();
            // The slot is nulled right after its object is freed, and the list is emptied only
            // once every entry has been released.
            FPostalAddresses.setItem(i, null);
        }
        FPostalAddresses.clear();
    }
    
    
    @Override
    public void clear()
    {
        super.clear();
        clearPostalAddresses();
    }
    
    public TElTSLPostalAddressList()
    {
        super("PostalAddresses");
    }
    
    
    @Override
    public void Destroy()
    {
        // Entries are freed while the container still exists; freeAndNil then works on a one-slot
        // array, and FPostalAddresses is set from what it leaves there.
        clearPostalAddresses();
        Object[] os = {FPostalAddresses};
        SBUtils.freeAndNil(os);
        FPostalAddresses = (ArrayList) os[0];
        super.Destroy();
    }
    
    public final void delete(int Index)
    {
        // Valid indexes run from 0 to getCount() - 1; with 2 entries, index 2 or -1 raises the
        // error before anything is freed.
        if ((Index < 0) || (getCount() <= Index))
            throw new EElTSLError(741379, "Index out of bounds (%d).", Index);
        ((TElTSLPostalAddress) FPostalAddresses.getItem(Index)).Free();
        FPostalAddresses.removeAt(Index);
    }
    
    public final int getCount()
    {
        return FPostalAddresses.getCount();
    }
    
    public final TElTSLPostalAddress getPostalAddress(int Index)
    {
        TElTSLPostalAddress result = null;
        if ((Index < 0) || (getCount() <= Index))
            throw new EElTSLError(741379, "Index out of bounds (%d).", Index);
        result = ((TElTSLPostalAddress) FPostalAddresses.getItem(Index));
        return result;
    }
    
    /**
     * Unlike delete and getPostalAddress, no index check happens here; Index goes straight to the
     * list's insert.
     */
    public final void insert(int Index, String StreetAddress, String Locality, String CountryName)
    {
        TElTSLPostalAddress Addr = new TElTSLPostalAddress();
        Addr.setStreetAddress(StreetAddress);
        Addr.setLocality(Locality);
        Addr.setCountryName(CountryName);
        FPostalAddresses.insert(Index, Addr);
    }
    
    public final void insert(int Index, String StreetAddress, String Locality, String StateOrProvince, String PostalCode, String CountryName)
    {
        TElTSLPostalAddress Addr = new TElTSLPostalAddress();
        Addr.setStreetAddress(StreetAddress);
        Addr.setLocality(Locality);
        Addr.setStateOrProvince(StateOrProvince);
        Addr.setPostalCode(PostalCode);
        Addr.setCountryName(CountryName);
        FPostalAddresses.insert(Index, Addr);
    }
    
    /**
     * The object is stored as given, without the null check or PostalAddress renaming that add
     * performs.
     */
    public final void insert(int Index, TElTSLPostalAddress Address)
    {
        FPostalAddresses.insert(Index, Address);
    }
    
    @Override
    public boolean isEmpty()
    {
        boolean result = false;
        // Only the address count decides emptiness; base-class state is not consulted.
        result = FPostalAddresses.getCount() == 0;
        return result;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement El, short XMLSchema)
    {
        super.loadFromXML(El, XMLSchema);
        TElXMLDOMNode Child = El.getFirstChild();
        while (Child != null)
        {
            // Node type 1 is the DOM element type, so text, comments and elements with other local
            // names are skipped.
            if ((Child.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(Child.getLocalName(), "PostalAddress") == 0))
            {
                TElTSLPostalAddress Address = new TElTSLPostalAddress();
                try 
                {
                    Address.loadFromXML((TElXMLDOMElement) Child, XMLSchema);
                    // An address joins the list only after it loads; if loading throws, the catch
                    // block below releases it instead.
                    FPostalAddresses.add_2(Address);
                } 
                catch (Throwable e)
                {
                    // the address was not added to the list, so release it before rethrowing
                    Object[] os = {Address};
                    SBUtils.freeAndNil(os);
                    throw e;
                }
            } 
            Child = Child.getNextSibling();
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
    {
        TElXMLDOMElement result = null;
        TElXMLDOMElement Element = super.saveToXML(Document, Formatter);
        for (int i = 0, stop1 = FPostalAddresses.getCount() - 1; i <= stop1; i++)
        {
            TElTSLPostalAddress Address = ((TElTSLPostalAddress) FPostalAddresses.getItem(i));
            // Each address takes this list's version before it is written, so its output follows
            // the same version as the parent.
            Address.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Element, Address, Document);
        }
        result = Element;
        return result;
    }
    
    
    public TElTSLPostalAddressList(String FXMLName)
    {
        super(FXMLName);
    }
    
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() {}
        public CreateProcVar(Object aSelf, String aMethodName, Class[] aMethodParams) { super(aSelf, aMethodName, aMethodParams); }
        public CreateProcVar(TMethod aMethod) { super(aMethod); }
        public final TElTSLPostalAddressList invoke(String FXMLName)
        {
            return (TElTSLPostalAddressList)invokeObjectFunc(new Object[] {FXMLName});
        }
    }
    /**
     * Binds a proc var to the method named create__fpcvirtualclassmethod__ on the class aSelf and
     * calls it, so the class passed in picks which factory runs.
     */
    public static TElTSLPostalAddressList create(Class<? extends TElTSLNode> aSelf, String FXMLName)
    {
        CreateProcVar tmpProcVar = new CreateProcVar();
        (new CreateProcVar(aSelf, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class})).fpcDeepCopy(tmpProcVar);
        return tmpProcVar.invoke(FXMLName);
    }
    /**
     * aSelf is not used; this always builds this exact class with the given element name.
     */
    public static TElTSLPostalAddressList create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> aSelf, String FXMLName)
    {
        TElTSLPostalAddressList self = new TElTSLPostalAddressList(FXMLName);
        return self;
    }
    
    static {
        fpc_init_typed_consts_helper();
    };
    
    public static void fpc_init_typed_consts_helper() {}
}
