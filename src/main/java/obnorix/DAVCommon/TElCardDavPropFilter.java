/*
 * Models a CardDAV prop-filter element as a node in a filter tree. loadFromXML reads the name, the
 * optional test attribute, and then either an is-not-defined marker or a sequence of text-match
 * and param-filter children. saveToXML writes the same shape back into a caller-supplied element.
 * Child filters live in FSubFilters and are freed along with this object in Destroy. create builds
 * instances through the static factory of a passed class reference.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElCardDavPropFilter extends TElWebDAVFilter
{
    /**
     * When true, saveToXML emits only an is-not-defined child and ignores FSubFilters.
     */
    protected boolean FIsNotDefined;
    /**
     * Holds the rule for combining sub-filters; only the value with ordinal 1 is written out, as
     * test="allof".
     */
    protected TSBWebDAVFilterTest FTest;
    /**
     * Child filters in document order; Destroy calls Free on every entry.
     */
    protected ArrayList FSubFilters;
    /**
     * These defaults are what loadFromXML keeps when the element has no test attribute.
     */
    public TElCardDavPropFilter(TElWebDAVFilter parent)
    {
        super(parent);
        FTest = TSBWebDAVFilterTest.wdftAnyOf;
        FSubFilters = new ArrayList();
        FIsNotDefined = false;
    }

    /**
     * Leaves every field at its Java default, including a null FSubFilters.
     */
    public TElCardDavPropFilter()
    {
    }

    /**
     * Frees each child first, then the list, then the inherited state.
     */
    public void Destroy()
    {
        int I;
        {
            I = 0;
            while (I < FSubFilters.getCount())
            {
                ((TElWebDAVFilter)(FSubFilters.getItem(I))).Free();
                I++;
            }
        }
        // freeAndNil takes a one-element array so it can clear the reference; the cleared value is
        // copied back into the field.
        Object[] holder = new Object[] { FSubFilters };
        SBUtils.freeAndNil(holder);
        FSubFilters = (ArrayList)(holder[0]);
        super.Destroy();
    }

    /**
     * Returns false at the first mismatch: wrong local name, no name attribute, an unknown test
     * value, a child element outside the CardDAV namespace, or an unknown or unloadable child.
     * Fields already set by then, such as FName and earlier sub-filters, are kept. For example, a
     * prop-filter with name="EMAIL", test="allof" and one text-match child sets FTest to
     * wdftAllOf, adds one filter, and returns true.
     */
    public boolean loadFromXML(TElXMLDOMElement element)
    {
        boolean Result = false;
        TElWebDAVFilter el;
        TElXMLDOMNode node;
        TElXMLDOMAttr attr;
        if (((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElCardDavPropFilter", "LoadFromXML", new String().concat("Element: " + element.getInnerXML()));
        Result = false;
        if (!(SBStrUtils.stringEquals(element.getLocalName(), "prop-filter")))
            return Result;
        attr = element.getAttributeNode("name");
        if (attr == null)
            return Result;
        FName = attr.getValue();
        // An absent test attribute keeps the current FTest; any value other than anyof or allof
        // rejects the element.
        attr = element.getAttributeNode("test");
        if (attr != null)
        {
            if (SBStrUtils.stringEquals(attr.getValue(), "anyof"))
                FTest = TSBWebDAVFilterTest.wdftAnyOf;
            else if (SBStrUtils.stringEquals(attr.getValue(), "allof"))
                FTest = TSBWebDAVFilterTest.wdftAllOf;
            else 
                return Result;
        }
        
        // When a CardDAV is-not-defined element is found, the children are not parsed at all.
        if (SBXMLUtils.findElementByName(element, "is-not-defined", "urn:ietf:params:xml:ns:carddav") != null)
        {
            FIsNotDefined = true;
            Result = true;
            return Result;
        }
        
        // parse items
        node = element.getFirstChild();
        while (node != null)
        {
            // Text and other non-element nodes are skipped.
            if (node instanceof TElXMLDOMElement)
            {
                if (!(SBStrUtils.stringEquals(node.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav")))
                    return Result;
                if (SBStrUtils.stringEquals(node.getLocalName(), "text-match"))
                    el = new TElWebDAVTextMatchFilter(this);
                else if (SBStrUtils.stringEquals(node.getLocalName(), "param-filter"))
                    el = new TElCardDavParamFilter(this);
                else 
                    return Result;
                
                // A child that fails to load is freed and the whole parse fails; children added
                // before it stay in FSubFilters.
                if (!el.loadFromXML((TElXMLDOMElement)(node)))
                {
                    Object[] holder = new Object[] { el };
                    SBUtils.freeAndNil(holder);
                    el = (TElWebDAVFilter)(holder[0]);
                    return Result;
                }
                FSubFilters.add_2(el);
            }
            
            node = node.getNextSibling();
        }
        
        Result = true;
        return Result;
    }

    public void saveToXML(TElXMLDOMElement element)
    {
        int I;
        TElXMLDOMElement el;
        // The catch passes any throwable, including the checked Exception thrown below, through
        // rethrow unchanged, so no throws clause is needed.
        try
        {
            // The name is always written; anyof is left implicit by omitting the test attribute.
            element.setAttribute("name", FName);
            if (FTest.fpcOrdinal() == 1)
                element.setAttribute("test", "allof");
            if (!FIsNotDefined)
            {
                for (I = 0; I <= getSubFilterCount() - 1; I++)
                {
                    el = null;
                    // The child element's name follows the filter's runtime class;
                    // TElCardDavTextMatchFilter also matches the first test because it extends
                    // TElWebDAVTextMatchFilter.
                    if (getSubFilter(I) instanceof TElWebDAVTextMatchFilter)
                        el = element.getOwnerDocument().createElementNS("urn:ietf:params:xml:ns:carddav", "text-match");
                    else if (getSubFilter(I) instanceof TElCardDavParamFilter)
                        el = element.getOwnerDocument().createElementNS("urn:ietf:params:xml:ns:carddav", "param-filter");
                    else 
                        throw new Exception("Internal error");
                    // The element is appended before the child fills it in.
                    element.appendChild(el);
                    getSubFilter(I).saveToXML(el);
                }
            }
            else
                element.appendChild(element.getOwnerDocument().createElementNS("urn:ietf:params:xml:ns:carddav", "is-not-defined"));
            if (((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElCardDavPropFilter", "SaveToXML", new String().concat("Element: " + element.getInnerXML()));
        } catch (java.lang.Throwable se)
        {
            throw rethrow(se);
        }
    }

    /**
     * Appends without a null or duplicate check and returns the value that add_2 returns.
     */
    public final int addSubFilter(TElWebDAVFilter filter)
    {
        return FSubFilters.add_2(filter);
    }

    /**
     * An out-of-range index is ignored; the entry is removed without Free, so Destroy no longer
     * frees it.
     */
    public final void removeSubFilter(int index)
    {
        if ((index < 0) || (FSubFilters.getCount() <= index))
            return ;
        FSubFilters.removeAt(index);
    }

    /**
     * Returns null instead of throwing when the index is out of range, e.g. index 3 in a list of
     * 3.
     */
    protected final TElWebDAVFilter getSubFilter(int index)
    {
        TElWebDAVFilter Result;
        Result = null;
        if ((index < 0) || (FSubFilters.getCount() <= index))
            return Result;
        Result = (TElWebDAVFilter)(FSubFilters.getItem(index));
        return Result;
    }

    public final int getSubFilterCount()
    {
        return FSubFilters.getCount();
    }

    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }

        public CreateProcVar(Object aSelf, String aProcName, Class[] someArgs)
        {
            super(aSelf, aProcName, someArgs);
        }

        public CreateProcVar(TMethod aMethodPointer)
        {
            super(aMethodPointer);
        }

        public final TElCardDavPropFilter invoke(TElWebDAVFilter filter)
        {
            return (TElCardDavPropFilter)(invokeObjectFunc(new Object[] { filter }));
        }

    }

    /**
     * Binds a procedure variable to the create__fpcvirtualclassmethod__ of cls and calls it with
     * filter, so the class that is built follows cls. The result is cast, so cls must produce a
     * TElCardDavPropFilter.
     */
    public static TElCardDavPropFilter create(Class<? extends TElWebDAVFilter> cls, TElWebDAVFilter filter)
    {
        CreateProcVar proc = new CreateProcVar();
        new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElWebDAVFilter.class }).fpcDeepCopy(proc);
        return proc.invoke(filter);
    }

    /**
     * passedClass is not used; this always builds a TElCardDavPropFilter.
     */
    public static TElCardDavPropFilter create__fpcvirtualclassmethod__(Class<? extends TElWebDAVFilter> passedClass, TElWebDAVFilter filter)
    {
        return new TElCardDavPropFilter(filter);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public boolean getIsNotDefined()
    {
        return FIsNotDefined;
    }

    public TSBWebDAVFilterTest getTest()
    {
        return FTest;
    }

    public void setIsNotDefined(boolean Value)
    {
        FIsNotDefined = Value;
    }

    public void setTest(TSBWebDAVFilterTest Value)
    {
        FTest = Value;
    }

    /**
     * Same null-on-out-of-range result as getSubFilter.
     */
    public final TElWebDAVFilter tElCardDavPropFilter$SubFilters$public$getter$470(int index)
    {
        return getSubFilter(index);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets the original throwable leave unchanged; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }

}
