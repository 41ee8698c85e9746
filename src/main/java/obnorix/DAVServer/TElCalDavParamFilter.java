/*
 * Parses one CalDAV param-filter element into a filter node. The element must carry a name
 * attribute, and may then hold either an is-not-defined flag or a text-match sub-filter.
 * loadFromXML fills the fields and reports success. After that, isEmpty tells whether anything
 * beyond the name was found, and Destroy frees the owned text-match filter. The static create
 * builds instances through a method looked up by name on a given class.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.TElWebDAVFilter;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;

public class TElCalDavParamFilter extends TElWebDAVFilter
{
    /**
     * Owned text-match sub-filter created by loadFromXML with this filter as parent; null until
     * then, and freed in Destroy.
     */
    TElCalDavTextMatchFilter FTextMatch;
    /**
     * Set only when an is-not-defined child was found, in which case FTextMatch is never loaded.
     */
    boolean FIsNotDefined;
    public TElCalDavParamFilter(TElWebDAVFilter Parent)
    {
        super(Parent);
        FIsNotDefined = false;
    }

    /**
     * Skips the Parent constructor; FIsNotDefined and FTextMatch keep the Java defaults false and
     * null.
     */
    public TElCalDavParamFilter()
    {
    }

    public void Destroy()
    {
        if (FTextMatch != null)
        {
            // The one-element array lets freeAndNil change the reference, and the field then takes
            // back whatever it left in ref[0].
            Object[] ref = {FTextMatch};
            SBUtils.freeAndNil(ref);
            FTextMatch = (TElCalDavTextMatchFilter)ref[0];
        }
        super.Destroy();
    }

    public boolean loadFromXML(TElXMLDOMElement Element)
    {
        boolean result;
        result = false;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Element != null))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", 
                    "SBWebDAVServer", "TElCalDavParamFilter", "LoadFromXML", "Element: " 
                    + Element.getInnerXML());
        }
        // Element must be non-null; the null test above only guards the trace output. The
        // element's own tag is not checked here, but TElCalDavPropFilter checks each child before
        // passing it in.
        TElXMLDOMAttr av = Element.getAttributeNode("name");
        if (av != null)
        {
            FName = av.getValue();
            // is-not-defined wins over text-match. For example, name="X" with an is-not-defined
            // child gives FName "X", FIsNotDefined true and FTextMatch null.
            if (SBXMLUtils.findChildElement(Element, "is-not-defined", "urn:ietf:params:xml:ns:caldav", "") != null)
            {
                FIsNotDefined = true;
                result = true;
                return result;
            }
            TElXMLDOMElement el = SBXMLUtils.findChildElement(Element, 
                    "text-match", "urn:ietf:params:xml:ns:caldav", "");
            if (el != null)
            {
                FTextMatch = new TElCalDavTextMatchFilter(this);
                // On a failed load FTextMatch stays assigned and false is returned, so the caller
                // is left with a partly filled filter.
                if (!FTextMatch.loadFromXML(el))
                {
                    return result;
                }
            }
            // Also reached when there is no text-match child, so a bare named param-filter loads
            // with true and isEmpty then returns true.
            result = true;
        }
        else
        {
            return result;
        }
        return result;
    }

    // Virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElCalDavParamFilter create(Class<? extends TElWebDAVFilter> AClass, TElWebDAVFilter Parent)
    {
        CreateProc proc = new CreateProc();
        new CreateProc(AClass, "create__fpcvirtualclassmethod__", 
                new Class[]{Class.class, TElWebDAVFilter.class}).fpcDeepCopy(proc);
        return proc.invoke(Parent);
    }
       
    /**
     * AClass is ignored, and the result is always a TElCalDavParamFilter under Parent. A subclass
     * that create should build declares its own static method with this exact name and parameter
     * types.
     */
    public static TElCalDavParamFilter create__fpcvirtualclassmethod__(Class<? extends TElWebDAVFilter> AClass, TElWebDAVFilter Parent)
    {
        return new TElCalDavParamFilter((Parent));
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

    public TElCalDavTextMatchFilter getTextMatch()
    {
        return FTextMatch;
    }

    protected boolean isEmpty()
    {
        return !(FIsNotDefined) && FTextMatch == null;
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

        public final TElCalDavParamFilter invoke(TElWebDAVFilter Parent)
        {
            return (TElCalDavParamFilter)invokeObjectFunc(new Object[]{Parent});
        }
    }

}
