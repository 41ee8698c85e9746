/*
 * Represents a transform whose algorithm cannot be executed. It has no transform properties and
 * keeps its algorithm URI and XML element so it can be cloned, and its class-level support check
 * answers true for any URI. Any attempt to save it, or to run any of its three transformData
 * overloads, throws EElXMLTransformError with code 725507.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLUnsupportedTransform extends TElXMLTransform
{
    public TElXMLUnsupportedTransform()
    {
        // Copies an empty EnumSet into FTransformProperties, so no transform property is set.
        system.fpc_enumset_copy(EnumSet.noneOf(TransformProperty.class), (FTransformProperties));
    }
  
    /**
     * There is no default algorithm: the URI is always the empty string.
     */
    public static  String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> __self__)
    {
        String result;
        result = SBXMLDefs.EmptyXMLString;
        return result;
    }

    public static String getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> __self__)
    {
        // Forwards __self__ to the base class method rather than returning the empty URI here.
        return TElXMLTransform.getDefaultTransformAlgorithmURI(__self__);
    }

    @Override
    protected  TElXMLTransform clone_2()
    {
        TElXMLTransform result;
        // The new object gets the same algorithm URI and the same element reference via
        // setXMLElement; its property set is empty from the constructor, as it is here.
        TElXMLUnsupportedTransform transform = new TElXMLUnsupportedTransform();
        (transform.FTransformAlgorithmURI) = FTransformAlgorithmURI;
        transform.setXMLElement(FXMLElement);
        result = transform;
        return result;
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument dom, TElXMLCustomFormatter customizator)
    {
        // Throws instead of writing, so a document holding this transform cannot be saved through
        // it.
        throw new EElXMLTransformError(725507, "Unsupported transform.");
    }

    @Override
    public short transformData(byte[] input)
    {
        // Every transformData overload throws the same error and code, so no result code is ever
        // returned.
        throw new EElXMLTransformError(725507, "Unsupported transform.");
    }

    @Override
    public short transformData(TElXMLDOMNode input, TElXMLDOMNode output)
    {
        throw new EElXMLTransformError(725507, "Unsupported transform.");
    }

    @Override
    public short transformData(TElXMLDOMNodeList input, TElXMLDOMNode[] output)
    {
        throw new EElXMLTransformError(725507, "Unsupported transform.");
    }

    public static TElXMLUnsupportedTransform create(Class<? extends TElXMLTransform> cls)
    {
        // dispatches to the virtual constructor of the given class
        CreateProcVar proc = new CreateProcVar();
        // Bound with a single Class parameter, so invoke passes no further arguments.
        new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(proc);
        return proc.invoke();
    }

    public static TElXMLUnsupportedTransform create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> cls)
    {
        return new TElXMLUnsupportedTransform();
    }

    public static boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> __self__, String algorithmURI)
    {
        return TElXMLTransform.isTransformAlgorithmSupported(__self__, algorithmURI);
    }

    public static  boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> __self__, String algorithmURI)
    {
        boolean result;
        // Returns true whatever algorithmURI holds, including null or empty.
        result = true;
        return result;
    }

    static { fpc_init_typed_consts_helper(); }
    public static void fpc_init_typed_consts_helper() {}

    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() {}

        public CreateProcVar(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public CreateProcVar(TMethod method)
        {
            super(method);
        }

        public final TElXMLUnsupportedTransform invoke()
        {
            return (TElXMLUnsupportedTransform) invokeObjectFunc(new Object[0]);
        }
    }
}
