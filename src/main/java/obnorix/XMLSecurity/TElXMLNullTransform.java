/*
 * Implements a pass-through transform identified by the xmldsig null algorithm URI: each
 * transformData overload stores its input in the transform's result fields without changing the
 * content and returns a fixed code for that input kind. The constructor gives the transform a
 * range of transform properties, clone_2 copies the URI and element into a fresh instance, and
 * concatTransforms allows merging only with another null transform. The static class-method pairs
 * route through the ancestor and supply the null URI for this class.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLNullTransform extends TElXMLTransform
{

    /**
     * The Null XML transform class.
     * Class:        TElXMLNullTransform
     * Ancestor:     TElXMLTransform
     * <p>
     * The TElXMLNullTransform class implements a Null XML transform.
     * The Null transform transfers data to the next stage unchanged.
     */

    public TElXMLNullTransform() {
        super();
        // Copies every TransformProperty from tpConcatenate through tpC14NCommutative, in enum
        // order, into FTransformProperties.
        system.fpc_enumset_copy(EnumSet.range(TransformProperty.tpConcatenate, TransformProperty.tpC14NCommutative), FTransformProperties);
    }

    public static String getDefaultTransformAlgorithmURI(java.lang.Class<? extends TElXMLTransform> mt) {
        return TElXMLTransform.getDefaultTransformAlgorithmURI(mt);
    }

    public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(java.lang.Class<? extends TElXMLTransform> mt) {
        // The same URI is the only one isTransformAlgorithmSupported__fpcvirtualclassmethod__
        // accepts, so the default is also the sole supported algorithm.
        return "http://www.w3.org/2000/09/xmldsig#null";
    }

    public static boolean isTransformAlgorithmSupported(java.lang.Class<? extends TElXMLTransform> mt, String URI) {
        return TElXMLTransform.isTransformAlgorithmSupported(mt, URI);
    }

    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<? extends TElXMLTransform> mt, String URI) {
        return (system.fpc_unicodestr_compare_equal(URI, "http://www.w3.org/2000/09/xmldsig#null") == 0);
    }

    protected TElXMLTransform clone_2() {
        TElXMLTransform result;

        result = new TElXMLNullTransform();
        result.FTransformAlgorithmURI = FTransformAlgorithmURI;
        // The clone gets the same element reference through setXMLElement; transformed data fields
        // are not copied.
        result.setXMLElement(FXMLElement);

        return result;
    }

    protected boolean concatTransforms(TElXMLTransform NextTransform , boolean AsFirst) {
        boolean result;

        // AsFirst plays no part; the answer depends only on the class of the next transform.
        result = (NextTransform instanceof TElXMLNullTransform);

        return result;
    }

    public short transformData(byte[] Data) {
        short result;

        // Each overload calls clearData before storing its own result.
        clearData();
        FTransformedData = SBStrUtils.copy(Data);

        result = 1;
        return result;
    }

    public short transformData(TElXMLDOMNode Node , TElXMLDOMNode Parent) {
        short result;

        clearData();
        if (Node != null) {
            // Deep clone (true) so the stored copy includes the subtree; with a null Node nothing
            // is stored but 2 is still returned.
            FTransformedNode = Node.cloneNode(true);
            if (Parent == null) {
                // Without an explicit Parent, the node's own parent becomes the reference node.
                FReferenceNode = Node.getParentNode();
            } else {
                FReferenceNode = Parent;
            }
        }
        result = 2;
        return result;
    }

    public short transformData(TElXMLDOMNodeList NodeList , TElXMLDOMNode[] ParentRoot) {
        short result;
        int i;

        clearData();
        if ((NodeList != null) && (NodeList.getFirstNode() != null)) {
            // The new list is built from the parent of the first node; a null or empty input skips
            // storing anything.
            FTransformedNodes = new TElXMLDOMNodeList(NodeList.getFirstNode().getParentNode(),false);
            // Now save reference nodes
            if ((ParentRoot != null ? ParentRoot.length : 0) > 0) {
                // Resized to ParentRoot's length and filled element by element; a null or empty
                // ParentRoot leaves FReferenceNodes untouched.
                FReferenceNodes = (TElXMLDOMNode[]) system.fpc_setlength_dynarr_generic(FReferenceNodes, new TElXMLDOMNode[ParentRoot.length], false, true);
                for (i = 0; i <= (ParentRoot.length - 1); i++)
                FReferenceNodes[i] = ParentRoot[i];
            }
        }

        // 4 is returned whether or not the list was null or empty.
        result = 4;
        return result;
    }

    // dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElXMLNullTransform create(java.lang.Class<? extends TElXMLTransform> mt) {
        VirtualClassMethodProcVar99 __vmpv;
        __vmpv = new VirtualClassMethodProcVar99(mt, "create__fpcvirtualclassmethod__", new Class[] { java.lang.Class.class });
        return __vmpv.invoke();
    }

    public static TElXMLNullTransform create__fpcvirtualclassmethod__(java.lang.Class<? extends TElXMLTransform> mt) {
        // mt is not used; this always returns a new TElXMLNullTransform.
        return new TElXMLNullTransform();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    private static final class VirtualClassMethodProcVar99 extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar99() {
        }
        public VirtualClassMethodProcVar99(Object _t, String name, Class[] argTypes) {
            super(_t, name, argTypes);
        }
        public VirtualClassMethodProcVar99(TMethod __m) {
            super(__m);
        }
        public final TElXMLNullTransform invoke()  {
                return (TElXMLNullTransform) invokeObjectFunc(new Object[] {});
        }
    }
}
