/*
 * Models an XAdES HashDataInfo element: a URI plus a transform chain, with the data to hash
 * supplied either as raw bytes or as a DOM node. loadFromXML fills the URI and, when a Transforms
 * child exists, the chain. saveToXML writes both back through the formatter, and getHashData runs
 * the chain over whichever input was set. The three parameterised constructors create the chain,
 * and Destroy frees it.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLHashDataInfo extends TElXMLAdESElement {
    protected String FURI;
    /**
     * Raw input bytes; when non-empty they take precedence over FURINode in getHashData.
     */
    protected byte[] FURIData;
    protected TElXMLDOMNode FURINode;
    /**
     * Created by the parameterised constructors, emptied by clear and freed by Destroy.
     */
    protected TElXMLTransformChain FTransformChain;

    public TElXMLTransformChain getTransformChain() {
        return FTransformChain;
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

    public void setTransformChain(TElXMLTransformChain value) {
        FTransformChain = value;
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

    public TElXMLHashDataInfo(short id, String name, boolean signNamespace) {
        super(id, name, signNamespace);


        // Built after super() so that it receives the namespace URI held by the base element.
        FTransformChain = new TElXMLTransformChain(FNamespaceURI);
        FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLHashDataInfo(short id, String name) {
        super(id, name, false);


        FTransformChain = new TElXMLTransformChain(FNamespaceURI);
        FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLHashDataInfo(short id) {
        super(id, "HashDataInfo", false);


        FTransformChain = new TElXMLTransformChain(FNamespaceURI);
        FURI = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public void assign(TElXMLAdESElement source) {
        // Copying is unsupported; every call throws.
        throw new EElXMLAdESError("Not implemented");
    }

    @Override
    public void clear() {
        // Resets only the URI and the chain; URI data and node stay as set, so getHashData can
        // still use them afterwards.
        super.clear();
        FURI = SBXMLDefs.EmptyXMLString;
        FTransformChain.clear();
    }

    @Override
    protected TElXMLAdESElement createInstance(short id) {
        return new TElXMLHashDataInfo(id);
    }

    @Override
    public void Destroy() {
        // Each helper takes a one-element array so that it can write the released value back into
        // the field.
        Object[] LcopyOfFT = {FTransformChain};
        SBUtils.freeAndNil(LcopyOfFT);
        FTransformChain = (TElXMLTransformChain) LcopyOfFT[0];
        String[] LcopyOfFU = {FURI};
        SBUtils.releaseString(LcopyOfFU);
        FURI = LcopyOfFU[0];
        byte[][] LcopyOfF = {FURIData};
        SBUtils.releaseArray(LcopyOfF);
        FURIData = LcopyOfF[0];
        FURINode = null;


        super.Destroy();
    }

    public final byte[] getHashData() {
        byte[] Result;


        byte[] uriData = this.getURIData();
        // Byte input wins over node input: with 10 bytes of URIData the node is ignored even if it
        // is set. A null array and a zero-length array both count as absent.
        if (((uriData != null ? uriData.length : 0) > 0)) {
            Result = this.getTransformChain().transformData(this.getURIData(), (short) 1);
        } else if ((this.getURINode() != null)) {
            Result = this.getTransformChain().transformData(this.getURINode(), (short) 1);
        } else {
            throw new EElXMLAdESError(725505, "Reference requires a context");
        }

        return Result;
    }

    @Override
    public boolean isEmpty() {
        boolean Result;


        // Only the URI length and the transform count decide emptiness; data or a node set without
        // a URI or transforms still reports empty.
        Result = ((0 == ((FURI != null) ? FURI.length() : 0)) &&
                (0 == FTransformChain.getCount()));
        return Result;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        TElXMLDOMElement TransformsNode;
        super.loadFromXML(element);
        // Reads the lower-case uri attribute. When no Transforms child in this element's namespace
        // is found, the chain keeps whatever it already held.
        FURI = element.getAttribStrings("uri");
        TransformsNode = SBXMLSec.findChildElementXAdES(element, "Transforms", FNamespaceURI);
        if ((TransformsNode != null)) {
            FTransformChain.loadFromXML(TransformsNode);
        }

    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement Result;


        Result = super.saveToXML(doc, formatter);
        // Adds the uri attribute to the element the base class built, then lets the formatter
        // append the transform chain as a child.
        Result.setAttribStrings("uri", FURI);
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Result,
                FTransformChain, doc);
        return Result;
    }

    public TElXMLHashDataInfo() {
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class.
    public static TElXMLHashDataInfo create(Class<? extends TElXMLAdESElement> cls, short id, String
            name, boolean signNamespace) {
        // The wrapper is bound by method name to cls and deep-copied into createProc, which
        // performs the call and casts the result.
        CreateProcVar createProc = new CreateProcVar();
        FpcBaseProcVarType lookup = new CreateProcVar(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, short.class, String.class, boolean.class});
        lookup.fpcDeepCopy(createProc);
        return createProc.invoke(id, name, signNamespace);
    }

    public static TElXMLHashDataInfo create__fpcvirtualclassmethod__(Class<? extends
            TElXMLAdESElement> cls, short id, String name, boolean signNamespace) {
        // Ignores cls and always builds a TElXMLHashDataInfo from the given arguments.
        return new TElXMLHashDataInfo(id, name, signNamespace);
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

        public final TElXMLHashDataInfo invoke(short id, String name, boolean signNamespace) {
            return (TElXMLHashDataInfo) invokeObjectFunc(new Object[]{id, name, signNamespace});
        }
    }
}
