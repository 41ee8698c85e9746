/*
 * Parses one CalDAV prop-filter element into a tree of filter nodes. loadFromXML checks the tag
 * and reads the required name. It then takes an is-not-defined flag, or a time-range, or a
 * text-match. Every remaining child element becomes a TElCalDavParamFilter stored in FSubFilters.
 * The filter owns its time range, text match and sub-filters, Destroy frees all of them, and
 * isEmpty reports whether anything beyond the name was loaded.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.TElWebDAVFilter;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElCalDavPropFilter extends TElWebDAVFilter
{
    TElCalDavTextMatchFilter FTextMatch;
    TElWebDAVTimeRange FTimeRange;
    /**
     * Holds the TElCalDavParamFilter children added by loadFromXML; the list is created only by
     * the Parent constructor.
     */
    ArrayList /* of TElWebDAVFilter*/ FSubFilters;
    boolean FIsNotDefined;
    public TElCalDavPropFilter(TElWebDAVFilter Parent)
    {
        super(Parent);
        FSubFilters = new ArrayList();
        FIsNotDefined = false;
    }

    /**
     * Unlike the Parent constructor, this leaves FSubFilters null, so isEmpty, Destroy and
     * loadFromXML need a list set before they run.
     */
    public TElCalDavPropFilter()
    {
    }

    public void Destroy()
    {
        // Sub-filters are freed while the list still exists; the list itself is freed last, just
        // before the base Destroy.
        for (int i = 0; i <= FSubFilters.getCount() - 1; i++)
        {
            ((TElWebDAVFilter)FSubFilters.getItem(i)).Free();
        }
        if (FTimeRange != null)
        {
            Object[] ref = {FTimeRange};
            SBUtils.freeAndNil(ref);
            FTimeRange = (TElWebDAVTimeRange)ref[0];
        }
        if (FTextMatch != null)
        {
            Object[] ref = {FTextMatch};
            SBUtils.freeAndNil(ref);
            FTextMatch = (TElCalDavTextMatchFilter)ref[0];
        }
        Object[] ref = {FSubFilters};
        SBUtils.freeAndNil(ref);
        FSubFilters = (ArrayList)ref[0];
        super.Destroy();
    }

    protected boolean isEmpty()
    {
        // True only for a prop-filter that had a name and nothing else, such as <C:prop-filter
        // name="X"/>.
        return !(FIsNotDefined) && (FSubFilters.getCount() == 0) && FTimeRange == null && FTextMatch == null;
    }

    public boolean loadFromXML(TElXMLDOMElement Element)
    {
        boolean result;
        result = false;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Element != null))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", 
                    "SBWebDAVServer", "TElCalDavPropFilter", "LoadFromXML", "Element: " 
                    + Element.getInnerXML());
        }
        // Both the local name prop-filter and the CalDAV namespace must match; otherwise false is
        // returned before any field changes.
        if (!SBStrUtils.stringEquals(Element.getLocalName(), "prop-filter") || !SBStrUtils.stringEquals(Element.getNamespaceURI(), 
                "urn:ietf:params:xml:ns:caldav"))
        {
            return result;
        }
        // Element must be non-null; the null test above only guards the trace output.
        TElXMLDOMAttr av = Element.getAttributeNode("name");
        if (av != null)
        {
            FName = av.getValue();
            // is-not-defined ends parsing with true, and no time-range, text-match or param-filter
            // children are read.
            if (SBXMLUtils.findChildElement(Element, "is-not-defined", "urn:ietf:params:xml:ns:caldav", "") != null)
            {
                FIsNotDefined = true;
                result = true;
                return result;
            }
            // time-range is looked up first, and text-match is looked up only when there is no
            // time-range.
            TElXMLDOMElement el = SBXMLUtils.findChildElement(Element, 
                    "time-range", "urn:ietf:params:xml:ns:caldav", "");
            if (el == null)
            {
                el = SBXMLUtils.findChildElement(Element, 
                        "text-match", "urn:ietf:params:xml:ns:caldav", "");
                if (el != null)
                {
                    FTextMatch = new TElCalDavTextMatchFilter(this);
                    if (!FTextMatch.loadFromXML(el))
                    {
                        return result;
                    }
                }
            }
            else
            {
                FTimeRange = new TElWebDAVTimeRange();
                // A failed load keeps FTimeRange assigned and returns false.
                if (!FTimeRange.loadFromXML(el))
                {
                    return result;
                }
            }
            // el is null when neither time-range nor text-match was found, and then every child
            // element must be a param-filter.
            TElXMLDOMNode child = Element.getFirstChild();
            // Non-element nodes, such as whitespace text, fail the instanceof test and are
            // skipped.
            while (child != null)
            {
                // the time-range or text-match element loaded above is not a param-filter
                if (child instanceof TElXMLDOMElement && child != el)
                {
                    // Any other child element fails the whole load. For example, a prop-filter
                    // with both time-range and text-match has el set to the time-range, so the
                    // text-match child reaches this test and false is returned.
                    if (!SBStrUtils.stringEquals(child.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav") || 
                            !SBStrUtils.stringEquals(child.getLocalName(), "param-filter"))
                    {
                        return result;
                    }
                    TElCalDavParamFilter subFilter = new TElCalDavParamFilter(this);
                    if (!subFilter.loadFromXML((TElXMLDOMElement)child))
                    {
                        return result;
                    }
                    // A sub-filter is added only after it loads; sub-filters added earlier stay in
                    // FSubFilters if a later child fails.
                    FSubFilters.add_2(subFilter);
                }
                child = child.getNextSibling();
            }
            result = true;
        }
        else
        {
            return result;
        }
        return result;
    }

    // Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElCalDavPropFilter create(Class<? extends TElWebDAVFilter> AClass, TElWebDAVFilter Parent)
    {
        CreateProc proc = new CreateProc();
        new CreateProc(AClass, "create__fpcvirtualclassmethod__", 
                new Class[]{Class.class, TElWebDAVFilter.class}).fpcDeepCopy(proc);
        return proc.invoke(Parent);
    }
      
    /**
     * AClass is ignored, and the result is always a TElCalDavPropFilter under Parent. A subclass
     * that create should build declares its own static method with this exact name and parameter
     * types.
     */
    public static TElCalDavPropFilter create__fpcvirtualclassmethod__(Class<? extends TElWebDAVFilter> AClass, TElWebDAVFilter Parent)
    {
        return new TElCalDavPropFilter((Parent));
    }

    static 
    {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    public boolean getIsNotDefined()
    {
        return FIsNotDefined;
    }

    public ArrayList getSubFilters()
    {
        return FSubFilters;
    }

    public TElCalDavTextMatchFilter getTextMatch()
    {
        return FTextMatch;
    }

    public TElWebDAVTimeRange getTimeRange()
    {
        return FTimeRange;
    }

    private static final class CreateProc extends FpcBaseProcVarType
    {
        public CreateProc()
        {
        }

        public CreateProc(Object obj, String methodName, Class[] paramTypes)
        {
            super(obj, methodName, paramTypes);
        }

        public CreateProc(TMethod method)
        {
            super(method);
        }

        public final TElCalDavPropFilter invoke(TElWebDAVFilter Parent)
        {
            return (TElCalDavPropFilter)invokeObjectFunc(new Object[]{Parent});
        }
    }

}
