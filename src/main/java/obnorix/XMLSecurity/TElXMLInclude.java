/*
 * Models an Include element that names data to be hashed and feeds that data into a hash function.
 * processIncludeData checks three caller-set sources in order: raw bytes, a DOM node, then a
 * reference object. The referencedData flag decides whether a node is hashed as its own canonical
 * XML or read as a Reference whose target is resolved and transformed. loadFromXML and saveToXML
 * carry only the URI and that flag, never the data sources.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLInclude extends TElXMLAdESElement {
    protected String FURI;
    protected byte[] FURIData;
    protected TElXMLDOMNode FURINode;
    /**
     * Destroy does not free this object; it only drops the pointer.
     */
    protected TElXMLReference FURIReference;
    /**
     * When true, the node or reference stands for other data instead of being hashed as it is.
     */
    protected boolean FReferencedData;

    public boolean getReferencedData() {
        return FReferencedData;
    }

    public String getURI() {
        return FURI;
    }

    public byte[] getURIData() {
        return FURIData;
    }

    public TElXMLDOMNode getURINode() {
        return FURINode;
    }

    public TElXMLReference getURIReference() {
        return FURIReference;
    }

    public void setReferencedData(boolean value) {
        FReferencedData = value;
    }

    public void setURI(String value) {
        FURI = value;
    }

    public void setURIData(byte[] value) {
        FURIData = value;
    }

    public void setURINode(TElXMLDOMNode value) {
        FURINode = value;
    }

    public void setURIReference(TElXMLReference value) {
        FURIReference = value;
    }

    public TElXMLInclude(short id, String name, boolean signNamespace) {
        super(id, name, signNamespace);
        // Starts with an empty byte array, no node, no reference and the flag off, so
        // processIncludeData throws "Include require context." until a source is set.
        FURIData = new byte[0];
        FURINode = null;
        FURIReference = null;
        FReferencedData = false;


        FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLInclude(short id, String name) {
        super(id, name, false);
        FURIData = new byte[0];
        FURINode = null;
        FURIReference = null;
        FReferencedData = false;


        FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLInclude(short id) {
        super(id, "Include", false);
        FURIData = new byte[0];
        FURINode = null;
        FURIReference = null;
        FReferencedData = false;


        FURI = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public void assign(TElXMLAdESElement source) {
        throw new EElXMLAdESError("Not implemented");
    }

    @Override
    public void clear() {
        // Unlike the HashDataInfo version, this also drops all three data sources and the flag.
        super.clear();
        FURI = SBXMLDefs.EmptyXMLString;
        FURIData = new byte[0];
        FURINode = null;
        FURIReference = null;
        FReferencedData = false;
    }

    @Override
    protected TElXMLAdESElement createInstance(short id) {
        return new TElXMLInclude(id);
    }

    @Override
    public void Destroy() {
        // The node and reference are only set to null, not freed.
        String[] LcopyOfFU = {FURI};
        SBUtils.releaseString(LcopyOfFU);
        FURI = LcopyOfFU[0];
        byte[][] LcopyOfF = {FURIData};
        SBUtils.releaseArray(LcopyOfF);
        FURIData = LcopyOfF[0];
        FURINode = null;
        FURIReference = null;


        super.Destroy();
    }

    /**
     * Adds this include's data to HashFunction and returns nothing; CanonizationMethod is passed
     * on to canonicalisation or to the transforms.
     */
    public final void processIncludeData(short CanonizationMethod, TElHashFunction HashFunction) {
        TElXMLReference URI;
        String Data_2 = "";
        byte[] Data = SBUtils.emptyArray();


        try {
            // Non-empty bytes come first; a null or zero-length array falls through to the node.
            if (((FURIData != null ? FURIData.length : 0) > 0)) {
                Data = FURIData;
            } else if ((FURINode != null)) {
                if (!FReferencedData) {
                    // For an unreferenced node, its canonical outer XML is encoded as UTF-8 and
                    // hashed.
                    Data_2 = FURINode.getOuterXMLCanonical(CanonizationMethod);
                    Data = SBStrUtils.strToUTF8(Data_2);
                } else {
                    // A referenced node must be an element (node type 1), because it is parsed as
                    // a Reference.
                    if (FURINode.getNodeType() != 1) {
                        throw new EElXMLAdESError(726282, "Include has a wrong context.");
                    }

                    // A temporary Reference is parsed from the node and freed in the finally block
                    // whether resolution succeeds or fails.
                    URI = new TElXMLReference();
                    try {
                        URI.loadFromXML((TElXMLDOMElement) FURINode);
                        TElXMLDOMElement context = null;
                        String referenceURI = URI.getURI();
                        // A non-empty URI must yield a local id that matches an element in the
                        // node's document; an empty URI selects the whole document element.
                        if (((referenceURI == null ? 0 : referenceURI.length()) != 0)) {
                            String[] idOut = {""};
                            boolean success = SBXMLUtils.extractIdFromLocalURI(URI.getURI(), idOut);
                            String id = idOut[0];
                            if ((success && ((id == null ? 0 : id.length()) > 0))) {
                                context = SBXMLUtils.findElementById(
                                        FURINode.getOwnerDocument().getDocumentElement(), id);
                            }

                        } else {
                            context = FURINode.getOwnerDocument().getDocumentElement();
                        }

                        // Covers both a URI that yields no id and an id with no matching element.
                        if ((context == null)) {
                            throw new EElXMLAdESError(725505, "Reference requires a context");
                        }

                        // The Reference's own transform chain turns the resolved context into the
                        // bytes to hash.
                        Data = URI.getTransformChain().transformData(context, CanonizationMethod);

                    } finally {
                        Object[] LcopyOfURI = {URI};
                        SBUtils.freeAndNil(LcopyOfURI);
                        URI = (TElXMLReference) LcopyOfURI[0];
                    }
                }

            } else if ((FURIReference != null)) {
                // A reference object hashes its own data through processData; Data stays empty, so
                // the update below adds nothing.
                if (FReferencedData) {
                    FURIReference.processData(HashFunction, CanonizationMethod);
                } else {
                    throw new EElXMLAdESError(726282, "Include has a wrong context.");
                }

            } else {
                throw new EElXMLAdESError(726281, "Include require context.");
            }


            // Empty data is skipped, so only non-empty input reaches update.
            if (((Data != null ? Data.length : 0) > 0)) {
                HashFunction.update(Data, 0, Data != null ? Data.length : 0);
            }

        } finally {
            // Runs even when an error is thrown, releasing the local buffers.
            byte[][] LcopyOfData = {Data};
            SBUtils.releaseArray(LcopyOfData);
            Data = LcopyOfData[0];
            String[] LcopyOfData_2 = {Data_2};
            SBUtils.releaseString(LcopyOfData_2);
            Data_2 = LcopyOfData_2[0];
        }
    }

    @Override
    public boolean isEmpty() {
        boolean Result;


        // Emptiness depends only on the URI, not on any data source.
        Result = ((FURI == null ? 0 : FURI.length()) == 0);
        return Result;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        String Value;
        super.loadFromXML(element);
        // The value is trimmed and lower-cased, so " TRUE " and "1" both set the flag; any other
        // value clears it.
        Value = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringTrim(element.getAttribStrings(
                "referencedData")));
        if (("true".equals(Value) || "1".equals(Value))) {
            FReferencedData = true;
        } else {
            FReferencedData = false;
        }


        // Reads URI first and falls back to lower-case uri when that is empty, so both spellings
        // load.
        FURI = element.getAttribStrings("URI");
        if ((FURI == null ? 0 : FURI.length()) == 0) {
            FURI = element.getAttribStrings("uri");
        }

        String[] LcopyOfValue = {Value};
        SBUtils.releaseString(LcopyOfValue);
        Value = LcopyOfValue[0];
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement Result;


        Result = super.saveToXML(doc, formatter);
        // Always writes the upper-case spelling.
        Result.setAttribStrings("URI", FURI);
        // "true" is written whenever the flag is set. "false" is written only for a reference
        // object or for an XML-DSig Reference element node, with the local name compared
        // case-insensitively; otherwise the attribute is left out.
        if (!FReferencedData) {
            if ((FURIReference != null)) {
                Result.setAttribStrings("referencedData", "false");
            } else if (((FURINode != null) &&
                    (FURINode.getNodeType() == 1))) {
                if ((("http://www.w3.org/2000/09/xmldsig#".equals(((TElXMLDOMElement) FURINode).getNamespaceURI()) &&
                        "reference".equals(SBStrUtils.stringToLowerInvariant(((TElXMLDOMElement) FURINode).getLocalName()))))) {
                    Result.setAttribStrings("referencedData", "false");
                }

            }

        } else {
            Result.setAttribStrings("referencedData", "true");
        }

        return Result;
    }

    public TElXMLInclude() {
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class.
    public static TElXMLInclude create(Class<? extends TElXMLAdESElement> cls, short id, String name,
                                       boolean signNamespace) {
        // The wrapper is bound by method name to cls and deep-copied into createProc, which
        // performs the call and casts the result.
        CreateProcVar createProc = new CreateProcVar();
        FpcBaseProcVarType lookup = new CreateProcVar(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, short.class, String.class, boolean.class});
        lookup.fpcDeepCopy(createProc);
        return createProc.invoke(id, name, signNamespace);
    }

    public static TElXMLInclude create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls,
                                                                short id, String name, boolean signNamespace) {
        // Ignores cls and always builds a TElXMLInclude from the given arguments.
        return new TElXMLInclude(id, name, signNamespace);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Typed function wrapper whose invoke boxes the three arguments and casts the returned object.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {
        }

        public CreateProcVar(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElXMLInclude invoke(short id, String name, boolean signNamespace) {
            return (TElXMLInclude) invokeObjectFunc(new Object[]{id, name, signNamespace});
        }
    }
}
