/*
 * Implements an XML canonicalization transform around a numeric method code from 1 to 7.
 * setCanonicalizationMethod keeps the algorithm URI in step with that code: 1 and 2 are the two
 * xmlCanonicalization variants, 3 and 4 the exclusive ones, 5 the xmldsig minimal URI, and 6 and 7
 * the v1.1 variants. Only the exclusive codes 3 and 4 keep an InclusiveNamespaces prefix list,
 * which loadFromXML reads and saveToXML writes as a child element. The transformData overloads
 * turn raw bytes, a node, or a node list into UTF-8 canonical text. concatTransforms folds another
 * canonicalization transform into this one.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * The method code, prefix list and element prefix are the only state this class adds to the base
 * transform; the algorithm URI and XML element come from the base.
 */
public class TElXMLC14NTransform extends TElXMLTransform {
    /**
     * Values 1 to 7 are accepted by the setter; clear and the clone copy assign the field directly
     * without that check.
     */
    protected short FCanonicalizationMethod;
    /**
     * Space-separated prefix list, kept non-empty only while the method is 3 or 4; every other
     * method setting clears it.
     */
    protected String FInclNSPrefixList;
    /**
     * Namespace prefix given to the InclusiveNamespaces element on save; both constructors set it
     * to "ec".
     */
    protected String FExclCanonPrefix;

    /**
     * Copies the fields straight across without calling setCanonicalizationMethod, so the copied
     * URI is kept as is rather than recomputed from the code.
     */
    protected TElXMLTransform clone_2() {
        TElXMLC14NTransform result = new TElXMLC14NTransform();
        result.FTransformAlgorithmURI = this.FTransformAlgorithmURI;
        result.setXMLElement(this.FXMLElement);

        result.FCanonicalizationMethod = this.FCanonicalizationMethod;
        result.FInclNSPrefixList = this.FInclNSPrefixList;
        result.FExclCanonPrefix = this.FExclCanonPrefix;
        return result;
    }

    /**
     * Returns false for any transform that is not a canonicalization transform, or when the pair
     * of method codes has no merge rule; otherwise it updates this transform's code and list in
     * place and returns true.
     */
    protected boolean concatTransforms(TElXMLTransform tr, boolean processData) {
        boolean result = false;
        if ((tr instanceof TElXMLC14NTransform)) {
            TElXMLC14NTransform tobj = ((TElXMLC14NTransform) (tr));
            short other = tobj.FCanonicalizationMethod;

            // An other of method 1 always wins: this transform becomes plain method 1 with an
            // empty list, whatever its own code was, including a negative one.
            if (other == 1) {
                FCanonicalizationMethod = 1;
                FInclNSPrefixList = "";
            } else {
                short m = FCanonicalizationMethod;
                // Negative codes have no merge rule and are refused here; the check comes after
                // the method-1 case above.
                if (m < 0) {
                    return result;
                }
                // each step below peels off one value of the current method (1..7)
                if (m != 0) {
                    short m1 = (short) (m - 1);
                    if (m != 1) {
                        short m2 = (short) (m1 - 1);
                        if (m1 != 1) {
                            short m3 = (short) (m2 - 1);
                            if (m2 != 1) {
                                short m4 = (short) (m3 - 1);
                                if (m3 != 1) {
                                    short m5 = (short) (m4 - 1);
                                    if (m4 != 1) {
                                        short m6 = (short) (m5 - 1);
                                        if (m5 != 1) {
                                            short m7 = (short) (m6 - 1);
                                            if (m6 != 1) {
                                                if (m7 != 1 || other != 7) {
                                                    return result;
                                                }
                                                FInclNSPrefixList = "";
                                            } else {
                                                if (other != 7) {
                                                    return result;
                                                }
                                                FCanonicalizationMethod = 7;
                                                FInclNSPrefixList = "";
                                            }
                                        } else if (other != 0) {
                                            // Reached when the current code is 6, since six
                                            // decrements bring m5 to 1; it adopts the other's code
                                            // and list, and an other code of 0 leaves everything
                                            // unchanged but still returns true.
                                            FCanonicalizationMethod = other;
                                            FInclNSPrefixList = tobj.FInclNSPrefixList;
                                        }
                                    } else {
                                        if (other != 4) {
                                            return result;
                                        }
                                        // Lists merge by appending the other's non-empty list
                                        // after one space, e.g. "a" and "b c" give "a b c"; a null
                                        // or empty other list leaves this one as it was.
                                        if (tobj.FInclNSPrefixList != null && tobj.FInclNSPrefixList.length() > 0) {
                                            FInclNSPrefixList += " " + tobj.FInclNSPrefixList;
                                        }
                                    }
                                } else {
                                    if (other != 3) {
                                        return result;
                                    }
                                    if (tobj.FInclNSPrefixList != null && tobj.FInclNSPrefixList.length() > 0) {
                                        FInclNSPrefixList += " " + tobj.FInclNSPrefixList;
                                    }
                                }
                            } else {
                                if (other != 2) {
                                    return result;
                                }
                                FInclNSPrefixList = "";
                            }
                        } else {
                            if (other != 2) {
                                return result;
                            }
                            FCanonicalizationMethod = 2;
                            FInclNSPrefixList = "";
                        }
                    } else {
                        // A current code of 1 takes on the other's code and prefix list.
                        FCanonicalizationMethod = other;
                        FInclNSPrefixList = tobj.FInclNSPrefixList;
                    }
                } else {
                    // A current code of 0 takes on the other's code and prefix list.
                    FCanonicalizationMethod = other;
                    FInclNSPrefixList = tobj.FInclNSPrefixList;
                }
            }
            // Every branch that did not return early ends here, so the merge counts as accepted.
            result = true;
        }

        return result;
    }

    /**
     * Ignores cls and always answers with the default version of the plain canonicalization URI.
     */
    public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> cls) {
        return SBXMLDefs.xmlCanonicalization.getDefaultVersion();
    }

    /**
     * Recognises seven URIs, the six canonicalization constants plus the xmldsig minimal literal,
     * which is the same set loadFromXML maps to method codes.
     */
    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> cls, String algUri) {
        return (((((SBXMLDefs.xmlCanonicalization.isEqual(algUri) || SBXMLDefs.xmlCanonicalizationWithComments.isEqual(algUri)) || SBXMLDefs.xmlCanonicalization_v1_1.isEqual(algUri)) || SBXMLDefs.xmlCanonicalizationWithComments_v1_1.isEqual(algUri)) || SBXMLDefs.xmlCanonicalizationExcl.isEqual(algUri)) || SBXMLDefs.xmlCanonicalizationExclWithComments.isEqual(algUri)) || "http://www.w3.org/2000/09/xmldsig#minimal".equals(algUri);
    }

    public void clear() {
        super.clear();

        // Assigns the code directly instead of going through the setter, so this does not
        // recompute FTransformAlgorithmURI; it keeps whatever super.clear left.
        FCanonicalizationMethod = 1;
        FInclNSPrefixList = SBXMLDefs.EmptyXMLString;
    }

    /**
     * Throws for a null element or an unrecognised Algorithm attribute; for the exclusive URIs it
     * also checks and reads the element's children.
     */
    public void loadFromXML(TElXMLDOMElement element) {
        // Resetting first means a failed load leaves the defaults from clear in place rather than
        // values from a previous load.
        clear();
        if (element == null) {
            throw new EElXMLTransformError(725003, "No XML element available.");
        }

        this.FTransformAlgorithmURI = element.getAttribStrings("Algorithm");
        // Each match goes through the setter, which replaces the URI just read with the default
        // version of the matching constant.
        if (SBXMLDefs.xmlCanonicalization.isEqual(this.FTransformAlgorithmURI)) {
            setCanonicalizationMethod((short) 1);
        } else if (SBXMLDefs.xmlCanonicalizationWithComments.isEqual(this.FTransformAlgorithmURI)) {
            setCanonicalizationMethod((short) 2);
        } else if (SBXMLDefs.xmlCanonicalization_v1_1.isEqual(this.FTransformAlgorithmURI)) {
            setCanonicalizationMethod((short) 6);
        } else if (SBXMLDefs.xmlCanonicalizationWithComments_v1_1.isEqual(this.FTransformAlgorithmURI)) {
            setCanonicalizationMethod((short) 7);
        } else if ("http://www.w3.org/2000/09/xmldsig#minimal".equals(this.FTransformAlgorithmURI)) {
            setCanonicalizationMethod((short) 5);
        } else {
            if (SBXMLDefs.xmlCanonicalizationExcl.isEqual(this.FTransformAlgorithmURI)) {
                setCanonicalizationMethod((short) 3);
            } else if (SBXMLDefs.xmlCanonicalizationExclWithComments.isEqual(this.FTransformAlgorithmURI)) {
                setCanonicalizationMethod((short) 4);
            } else {
                throw new EElXMLTransformError(725508, "Bad transform algorithm.");
            }

            // only exclusive canonicalization may carry an InclusiveNamespaces child
            FXMLElement = element;
            // Element children may only be InclusiveNamespaces in the exclusive namespace; text
            // (type 3) and comment (type 8) nodes are skipped, and anything else throws.
            TElXMLDOMNode child = element.getFirstChild();
            while (child != null) {
                if ((child.getNodeType() == 1) && ("InclusiveNamespaces".equals(child.getLocalName())) && ("http://www.w3.org/2001/10/xml-exc-c14n#".equals(child.getNamespaceURI()))) {
                    // Works here only because the method was already set to 3 or 4 above; the
                    // prefix-list setter refuses any other code.
                    setInclusiveNamespacesPrefixList(((TElXMLDOMElement) (child)).getAttribStrings("PrefixList"));
                } else if ((child.getNodeType() != 3) && (child.getNodeType() != 8)) {
                    throw new EElXMLTransformError(725009, "Invalid XML element.");
                }
                child = child.getNextSibling();
            }
        }
    }

    /**
     * Builds the base element, then adds an InclusiveNamespaces child only for codes 3 and 4 with
     * a non-empty prefix list.
     */
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result = super.saveToXML(document, formatter);

        if ((getCanonicalizationMethod() == 3) || (getCanonicalizationMethod() == 4)) {
            String prefixList = getInclusiveNamespacesPrefixList();
            if (prefixList != null && prefixList.length() > 0) {
                TElXMLDOMElement element = document.createElementNS("http://www.w3.org/2001/10/xml-exc-c14n#", "InclusiveNamespaces");
                // Declares FExclCanonPrefix (default "ec") as the prefix for the exclusive
                // namespace on the new element.
                SBXMLUtils.addPrefixes(element, FExclCanonPrefix, "http://www.w3.org/2001/10/xml-exc-c14n#");
                element.setAttribStrings("PrefixList", getInclusiveNamespacesPrefixList());
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, element);
            }
        }
        return result;
    }

    /**
     * Rejects 0, then maps the code to its URI by stepping one down at a time; codes below 1 or
     * above 7 throw. For example, 5 gives selector4 equal to 1 and selects the minimal URI.
     */
    public final void setCanonicalizationMethod(short value) {
        if (value == 0) {
            throw new EElXMLTransformError(725057, "Bad canonicalization method.");
        }
        FCanonicalizationMethod = value;
        // The prefix list has to be cleared before the URI is chosen, so switching away from an
        // exclusive method never carries a stale list along.
        if ((getCanonicalizationMethod() != 3) && (getCanonicalizationMethod() != 4)) {
            FInclNSPrefixList = "";
        }

        short selector = getCanonicalizationMethod();
        if ((selector >= 1)) {
            short selector1 = (short) (selector - 1);
            if (selector != 1) {
                short selector2 = (short) (selector1 - 1);
                if (selector1 != 1) {
                    short selector3 = (short) (selector2 - 1);
                    if (selector2 != 1) {
                        short selector4 = (short) (selector3 - 1);
                        if (selector3 != 1) {
                            short selector5 = (short) (selector4 - 1);
                            if (selector4 != 1) {
                                short selector6 = (short) (selector5 - 1);
                                if (selector5 != 1) {
                                    if (selector6 != 1) {
                                        throw new EElXMLTransformError(725057, "Bad canonicalization method.");
                                    } else {
                                        FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalizationWithComments_v1_1.getDefaultVersion();
                                    }
                                } else {
                                    FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalization_v1_1.getDefaultVersion();
                                }
                            } else {
                                FTransformAlgorithmURI = "http://www.w3.org/2000/09/xmldsig#minimal";
                            }
                        } else {
                            FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalizationExclWithComments.getDefaultVersion();
                        }
                    } else {
                        FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalizationExcl.getDefaultVersion();
                    }
                } else {
                    FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalizationWithComments.getDefaultVersion();
                }
            } else {
                FTransformAlgorithmURI = SBXMLDefs.xmlCanonicalization.getDefaultVersion();
            }
        } else throw new EElXMLTransformError(725057, "Bad canonicalization method.");
    }

    /**
     * Callers must set method 3 or 4 before setting a list; any other code throws, and no other
     * check is made on the value.
     */
    public final void setInclusiveNamespacesPrefixList(String value) {
        if ((getCanonicalizationMethod() != 3) && (getCanonicalizationMethod() != 4)) {
            throw new EElXMLTransformError(724996, "Canonicalization method doesn't support InclusiveNamespaces PrefixList.");
        }
        FInclNSPrefixList = value;
    }

    /**
     * Parses the bytes into a document and canonicalizes its root element with nothing omitted;
     * the document is freed in the finally block whether or not that succeeds.
     */
    public short transformData(byte[] data) {
        clearData();

        try {
            TElXMLDOMDocument lDoc = SBXMLTransform.loadDocumentFromData(data);
            try {
                return transformData(lDoc.getDocumentElement(), null);
            } finally {
                Object[] arr = new Object[]{lDoc};
                SBUtils.freeAndNil(arr);
            }
        } catch (Exception e) {
            // If the default handler returns false, the exception is wrapped in a transform error
            // carrying the original message; if it returns true, the exception is rethrown
            // unchanged.
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "C14N", e.getMessage());
            } else throw e;
        }
    }

    /**
     * A null root still returns 1, with the transformed data left cleared.
     */
    public short transformData(TElXMLDOMNode root, TElXMLDOMNode omit) {
        clearData();
        if (root == null) {
            return 1;
        }
        String temp;
        // Exclusive methods pass the prefix list and ignore omit; omit is honoured only when root
        // is an element and the method is not exclusive.
        if ((getCanonicalizationMethod() == 3) || (getCanonicalizationMethod() == 4)) {
            temp = root.getOuterXMLCanonical(getCanonicalizationMethod(), getInclusiveNamespacesPrefixList());
        } else if (!(root instanceof TElXMLDOMElement)) {
            temp = root.getOuterXMLCanonical(getCanonicalizationMethod());
        } else {
            temp = ((TElXMLDOMElement) (root)).getOuterXMLCanonical(getCanonicalizationMethod(), omit);
        }

        try {
            // The canonical text is stored as UTF-8 bytes, and the temporary string is released in
            // the finally block even if the conversion throws.
            FTransformedData = SBStrUtils.strToUTF8(temp);
        } finally {
            String[] ref = new String[]{temp};
            SBUtils.releaseString(ref);
        }
        return 1;
    }

    /**
     * A null includes list leaves the data cleared but still returns 1; otherwise the code and
     * prefix list are passed to the shared node-list serializer.
     */
    public short transformData(TElXMLDOMNodeList includes, TElXMLDOMNode[] excludes) {
        short result;

        clearData();
        if (includes != null) {
            FTransformedData = SBXMLTransform.transformNodesToData(includes, excludes, getCanonicalizationMethod(), getInclusiveNamespacesPrefixList());
        }
        result = 1;
        return result;
    }

    /**
     * Looks up the routine named create__fpcvirtualclassmethod__ on cls through a proc-var and
     * calls it with an empty argument array.
     */
    public static TElXMLC14NTransform create(Class<? extends TElXMLTransform> cls) {
        ClassMethodProcVar procVar = new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        return procVar.invoke();
    }

    /**
     * Always builds a plain instance with the default method 1, whatever cls is.
     */
    public static TElXMLC14NTransform create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> cls) {
        TElXMLC14NTransform result;

        result = new TElXMLC14NTransform();
        return result;
    }

    static public void fpc_init_typed_consts_helper() {
    }

    static {
        // Runs the helper once at class load; the helper body is empty.
        fpc_init_typed_consts_helper();
    }

    /**
     * Hands the lookup to the base class's static method, passing cls through unchanged.
     */
    public static String getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> cls) {
        return TElXMLTransform.getDefaultTransformAlgorithmURI(cls);
    }

    /**
     * Hands the check to the base class's static method, passing cls and the URI through
     * unchanged.
     */
    public static boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> cls, String algUri) {
        return TElXMLTransform.isTransformAlgorithmSupported(cls, algUri);
    }

    public short getCanonicalizationMethod() {
        return FCanonicalizationMethod;
    }

    public String getExclusiveCanonicalizationPrefix() {
        return FExclCanonPrefix;
    }

    public String getInclusiveNamespacesPrefixList() {
        return FInclNSPrefixList;
    }

    /**
     * Takes effect only at the next saveToXML, and only for exclusive methods with a non-empty
     * list.
     */
    public void setExclusiveCanonicalizationPrefix(String value) {
        FExclCanonPrefix = value;
    }

    /**
     * Starts as method 1 with the matching URI, an empty prefix list and the "ec" element prefix.
     */
    public TElXMLC14NTransform() {
        super();

        // Flags this transform with every property from tpConcatenate through tpC14NCommutative in
        // the enum's declared order.
        FTransformProperties = EnumSet.range(TransformProperty.tpConcatenate, TransformProperty.tpC14NCommutative);
        setCanonicalizationMethod((short) 1);
        // The setter has already cleared the list for method 1; this assigns the shared empty XML
        // string explicitly.
        FInclNSPrefixList = SBXMLDefs.EmptyXMLString;

        FExclCanonPrefix = "ec";
    }

    public TElXMLC14NTransform(short canonicalizationMethod) {
        super();

        FTransformProperties = EnumSet.range(TransformProperty.tpConcatenate, TransformProperty.tpC14NCommutative);

        // Codes outside 1 to 7 throw from here, so an invalid code never yields an instance.
        setCanonicalizationMethod(canonicalizationMethod);

        FInclNSPrefixList = SBXMLDefs.EmptyXMLString;

        FExclCanonPrefix = "ec";
    }

    /**
     * Binds a target object, a routine name and parameter types so that create can call a
     * class-level factory by name.
     */
    private final static class ClassMethodProcVar extends FpcBaseProcVarType {
        public final TElXMLC14NTransform invoke() {
            return (TElXMLC14NTransform) invokeObjectFunc(new Object[0]);
        }

        public ClassMethodProcVar() {
        }

        public ClassMethodProcVar(Object obj, String routineName, Class[] argTypes) {
            super(obj, routineName, argTypes);
        }

        public ClassMethodProcVar(TMethod method) {
            super(method);
        }
    }

    /**
     * Each string is released through a one-element array, and whatever the release leaves in that
     * slot is written back to the field before the base teardown runs.
     */
    public void Destroy() {
        String[] inclRef = new String[]{FInclNSPrefixList};
        SBUtils.releaseString(inclRef);
        FInclNSPrefixList = inclRef[0];
        String[] exclRef = new String[]{FExclCanonPrefix};
        SBUtils.releaseString(exclRef);
        FExclCanonPrefix = exclRef[0];

        super.Destroy();
    }
}
