/*
 * Represents a WebDAV text-match filter condition and converts it to and from a "text-match" XML
 * element. loadFromXML checks the element name, maps the collation, negate-condition and
 * match-type attributes onto the enum and boolean fields, and takes the element text as the match
 * value; saveToXML writes the same fields back as attributes and text. Both log the element's
 * inner XML at trace level when a dumper is set. create chooses the concrete class at run time by
 * reflectively calling a static factory on the class it is given.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVTextMatchFilter extends TElWebDAVFilter {
    protected TSBWebDAVFilterTextMatchCollation FCollation;
    
    protected TSBWebDAVFilterTextMatchType FMatchType;
    
    protected boolean FNegateCondition;
    
    protected String FValue;
    
    protected String FNS;
    
    /**
     * Defaults are ASCII case-mapped collation, contains matching, no negation and empty strings;
     * loadFromXML keeps these for any attribute that is absent.
     */
    public TElWebDAVTextMatchFilter(TElWebDAVFilter AParent) {
        super(AParent);
        FCollation = TSBWebDAVFilterTextMatchCollation.wdfcAscii;
        FMatchType = TSBWebDAVFilterTextMatchType.wdfmContains;
        FNegateCondition = false;
        FValue = SBStrUtils.EmptyString;
        FNS = SBStrUtils.EmptyString;
    }
    
    @Override
    public void Destroy() {
        String[] __releaseRef0 = new String[1];
        system.fpc_initialize_array_unicodestring(__releaseRef0, 0);
        __releaseRef0[0] = FValue;
        SBUtils.releaseString(__releaseRef0);
        FValue = __releaseRef0[0];
        String[] __releaseRef1 = new String[1];
        system.fpc_initialize_array_unicodestring(__releaseRef1, 0);
        __releaseRef1[0] = FNS;
        SBUtils.releaseString(__releaseRef1);
        FNS = __releaseRef1[0];
        super.Destroy();
    }
    
    @Override
    public boolean loadFromXML(TElXMLDOMElement Element) {
        boolean result = false;
        result = true;
        // Tracing runs only when a global dumper exists and its level ordinal is nonzero; the
        // message is "Element: " followed by the element's inner XML.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] __ref0 = new String[1];
            system.fpc_initialize_array_unicodestring(__ref0, 0);
            __ref0[0] = "";
            system.fpc_unicodestr_concat(__ref0, "Element: ", Element.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVTextMatchFilter", "LoadFromXML", __ref0[0]);
        }
        // Only the local name is compared, so a text-match element in any namespace is accepted;
        // any other name returns false before a field changes.
        if (!SBStrUtils.stringEquals(Element.getLocalName(), "text-match")) {
            result = false;
            return result;
        }
        {
            // An unknown collation value throws EElWebDAVError instead of returning false, unlike
            // the other two attributes.
            TElXMLDOMAttr collation_attr = Element.getAttributeNode("collation");
            if (collation_attr != null) {
                if (SBStrUtils.stringEquals(collation_attr.getValue(), "i;unicode-casemap")) {
                    FCollation = TSBWebDAVFilterTextMatchCollation.wdfcUnicode;
                }
                else if (SBStrUtils.stringEquals(collation_attr.getValue(), "i;ascii-casemap")) {
                    FCollation = TSBWebDAVFilterTextMatchCollation.wdfcAscii;
                }
                else                 if (SBStrUtils.stringEquals(collation_attr.getValue(), "i;octet")) {
                    FCollation = TSBWebDAVFilterTextMatchCollation.wdfcOctet;
                }
                else {
                    throw new EElWebDAVError(178692, "Precondition error");
                }
            }
        }
        {
            TElXMLDOMAttr negate_condition_attr = Element.getAttributeNode("negate-condition");
            if (negate_condition_attr != null) {
                if (SBStrUtils.stringEquals(negate_condition_attr.getValue(), "yes")) {
                    FNegateCondition = true;
                }
                else if (SBStrUtils.stringEquals(negate_condition_attr.getValue(), "no")) {
                    FNegateCondition = false;
                }
                else {
                    // Returning here keeps any collation already taken from this element, so a
                    // false result can leave the filter partly updated; FValue is replaced only
                    // once every attribute passes.
                    result = false;
                    return result;
                }
            }
        }
        {
            // Example: match-type="starts-with" sets wdfmStartsWith, while match-type="prefix"
            // makes the load return false with collation and negation already applied.
            TElXMLDOMAttr match_type_attr = Element.getAttributeNode("match-type");
            if (match_type_attr != null) {
                if (SBStrUtils.stringEquals(match_type_attr.getValue(), "contains")) {
                    FMatchType = TSBWebDAVFilterTextMatchType.wdfmContains;
                }
                else if (SBStrUtils.stringEquals(match_type_attr.getValue(), "equals")) {
                    FMatchType = TSBWebDAVFilterTextMatchType.wdfmEquals;
                }
                else if (SBStrUtils.stringEquals(match_type_attr.getValue(), "starts-with")) {
                    FMatchType = TSBWebDAVFilterTextMatchType.wdfmStartsWith;
                }
                else if (SBStrUtils.stringEquals(match_type_attr.getValue(), "ends-with")) {
                    FMatchType = TSBWebDAVFilterTextMatchType.wdfmEndsWith;
                }
                else {
                    result = false;
                    return result;
                }
            }
        }
        FValue = Element.getTextContent();
        return result;
    }
    
    @Override
    public void saveToXML(TElXMLDOMElement Element) {
        String collation = "";
        {
            // The ordinal picks the name: 0 gives "i;ascii-casemap", 1 gives "i;unicode-casemap"
            // and 2 gives "i;octet"; any other ordinal leaves the attribute empty.
            int stackTop = FCollation.fpcOrdinal();
            if (stackTop >= 0) {
                switch (stackTop - 0) {
                    case 0:
                        collation = "i;ascii-casemap";
                        break;
                    case 1:
                        collation = "i;unicode-casemap";
                        break;
                    case 2:
                        collation = "i;octet";
                        break;
                }
            }
        }
        Element.setAttribute("collation", collation);
        String[] __ref0 = new String[1];
        system.fpc_initialize_array_unicodestring(__ref0, 0);
        __ref0[0] = collation;
        SBUtils.releaseString(__ref0);
        collation = __ref0[0];
        // negate-condition is written only when true; leaving it out makes loadFromXML keep its
        // default of false.
        if (FNegateCondition) {
            Element.setAttribute("negate-condition", "yes");
        }
        String match_type = collation;
        {
            // Ordinals 0 to 3 map to equals, contains, starts-with and ends-with, the same four
            // strings that loadFromXML accepts.
            int stackTop = FMatchType.fpcOrdinal();
            if (stackTop >= 0) {
                switch (stackTop - 0) {
                    case 0:
                        match_type = "equals";
                        break;
                    case 1:
                        match_type = "contains";
                        break;
                    case 2:
                        match_type = "starts-with";
                        break;
                    case 3:
                        match_type = "ends-with";
                        break;
                }
            }
        }
        Element.setAttribute("match-type", match_type);
        String[] __ref1 = new String[1];
        system.fpc_initialize_array_unicodestring(__ref1, 0);
        __ref1[0] = match_type;
        SBUtils.releaseString(__ref1);
        match_type = __ref1[0];
        // The value is written as the element's text, the same place loadFromXML reads it from.
        Element.setTextContent(FValue);
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] __ref2 = new String[1];
            system.fpc_initialize_array_unicodestring(__ref2, 0);
            __ref2[0] = "";
            system.fpc_unicodestr_concat(__ref2, "Element: ", Element.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVTextMatchFilter", "SaveToXML", __ref2[0]);
        }
    }
    
    public TElWebDAVTextMatchFilter() {
        super();
    }
    
    /**
     * Binds the static method create__fpcvirtualclassmethod__ with parameters (Class,
     * TElWebDAVFilter) on clazz, copies that binding into procvar and invokes it with AParent. A
     * subclass that declares its own method of that name and signature is therefore built instead
     * of this class.
     */
    public static TElWebDAVTextMatchFilter create(Class<? extends TElWebDAVFilter> clazz, TElWebDAVFilter AParent) {
        TElWebDAVTextMatchFilter result = null;
        VirtualClassMethodProcVar procvar = new VirtualClassMethodProcVar();
        VirtualClassMethodProcVar procvar_local = procvar;
        FpcBaseProcVarType tmpvar = null;
        tmpvar = (new VirtualClassMethodProcVar(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElWebDAVFilter.class}));
        tmpvar.fpcDeepCopy(procvar);
        result = procvar_local.invoke(AParent);
        return result;
    }
    
    /**
     * The factory that create reaches for this class; it ignores clazz and builds this class with
     * the given parent.
     */
    public static TElWebDAVTextMatchFilter create__fpcvirtualclassmethod__(Class<? extends TElWebDAVFilter> clazz, TElWebDAVFilter AParent) {
        TElWebDAVTextMatchFilter result = null;
        result = new TElWebDAVTextMatchFilter(AParent);
        return result;
    }
    
    public TSBWebDAVFilterTextMatchCollation getCollation() {
        return FCollation;
    }
    
    public TSBWebDAVFilterTextMatchType getMatchType() {
        return FMatchType;
    }
    
    public boolean getNegateCondition() {
        return FNegateCondition;
    }
    
    public String getValue() {
        return FValue;
    }
    
    public void setCollation(TSBWebDAVFilterTextMatchCollation Value) {
        FCollation = Value;
    }
    
    public void setMatchType(TSBWebDAVFilterTextMatchType Value) {
        FMatchType = Value;
    }
    
    public void setNegateCondition(boolean Value) {
        FNegateCondition = Value;
    }
    
    public void setValue(String Value) {
        FValue = Value;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    /**
     * Wraps a reflectively bound method so create can call it with just the parent and get back a
     * typed filter; invoke passes AParent as the only argument and casts whatever the bound method
     * returns.
     */
    private final static class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar() {
            super();
        }
        
        public VirtualClassMethodProcVar(TMethod m) {
            super(m);
        }
        
        public VirtualClassMethodProcVar(Object class_, String methodName, Class[] argTypes) {
            super(class_, methodName, argTypes);
        }
        
        public final TElWebDAVTextMatchFilter invoke(TElWebDAVFilter AParent) {
            return (TElWebDAVTextMatchFilter)invokeObjectFunc(new Object [] {AParent});
        }
        
    }
    
    
}
