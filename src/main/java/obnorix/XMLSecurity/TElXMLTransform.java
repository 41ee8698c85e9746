/*
 * Provides the shared state and XML round trip for one XML signature transform. It loads and saves
 * a Transform element with an Algorithm attribute, and holds the input reference nodes and the
 * output of a run as bytes, a single node or a node list. Per-class behaviour goes through static
 * helpers that bind a proc-var object to the given class and a fixed method name, then invoke it:
 * creating an instance, giving the default algorithm URI, and accepting URIs. Subclasses supply
 * the three transformData overloads, whose short result tells a caller which output field to read.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public abstract class TElXMLTransform extends TElXMLCustomElement
{
	/**
	 * Capability flags read by the chain optimiser, such as tpConcatenate and tpC14NCommutative;
	 * they start empty and clearData resets them to empty.
	 */
	protected EnumSet<TransformProperty> FTransformProperties = EnumSet.noneOf(TransformProperty.class);
    protected String FTransformAlgorithmURI;
    /**
     * Byte output of the last run; after construction and clearData it is a zero-length array, not
     * null.
     */
    protected byte[] FTransformedData;
    /**
     * Reference nodes paired with a node-list result; after construction and clearData it is an
     * empty array, not null.
     */
    protected TElXMLDOMNode[] FReferenceNodes;
    /**
     * The two output node fields are owned: clearData frees them through freeAndNil, while
     * FReferenceNode is only dropped.
     */
    protected TElXMLDOMNode FTransformedNode;
    protected TElXMLDOMNodeList FTransformedNodes;
    protected TElXMLDOMNode FReferenceNode;
    /**
     * Freed only in Destroy, not by clearData.
     */
    protected TElXMLDOMDocument FLoadedDocument;

    static
    {
        fpc_init_typed_consts_helper();
    }

	/**
	 * Typed wrapper that calls the bound zero-argument function and casts its result to a
	 * transform; the class to dispatch on is the object given to the binding.
	 */
	private final static class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}
		public CreateProcVar(Object obj,String methodName,Class[] params)
		{
			super(obj,methodName,params);
		}
		public CreateProcVar(TMethod m)
		{
			super(m);
		}
		public final TElXMLTransform invoke()
		{
			Object res = invokeObjectFunc(new Object[]{});
			return (TElXMLTransform)res;
		}
	};


	private final static class DefaultAlgorithmProcVar extends FpcBaseProcVarType
	{
		public DefaultAlgorithmProcVar()
		{
		}
		public DefaultAlgorithmProcVar(Object obj,String methodName,Class[] params)
		{
			super(obj,methodName,params);
		}
		public DefaultAlgorithmProcVar(TMethod m)
		{
			super(m);
		}
		public final String invoke()
		{
			Object res = invokeObjectFunc(new Object[]{});
			return (String)res;
		}
	};


	private final static class SupportedProcVar extends FpcBaseProcVarType
	{
		public SupportedProcVar()
		{
		}
		public SupportedProcVar(Object obj,String methodName,Class[] params)
		{
			super(obj,methodName,params);
		}
		public SupportedProcVar(TMethod m)
		{
			super(m);
		}
		/**
		 * The result is unboxed, so the bound function must return a non-null Boolean.
		 */
		public final boolean invoke(String uri)
		{
			Object res = invokeObjectFunc(new Object[]{uri});
			return (Boolean)res;
		}
	};

    /**
     * Returns the transform to its unrun state. Each owned output goes through the one-element
     * array that freeAndNil takes and is read back afterwards, so the field holds whatever the
     * helper leaves there; the algorithm URI passes through releaseString the same way.
     */
    protected void clearData() 
	{
        FTransformedData = new byte[0];
        Object[] tmpArray0 = {FTransformedNode};
        SBUtils.freeAndNil(tmpArray0);
        FTransformedNode = (TElXMLDOMNode)tmpArray0[0];
        Object[] tmpArray1 = {FTransformedNodes};
        SBUtils.freeAndNil(tmpArray1);
        FTransformedNodes = (TElXMLDOMNodeList)tmpArray1[0];
        FReferenceNode = null;
        FReferenceNodes = new TElXMLDOMNode[0];
		String[] tmpArray4 = new String[1];
        system.fpc_initialize_array_unicodestring(tmpArray4, 0);
        tmpArray4[0] = FTransformAlgorithmURI;
        SBUtils.releaseString(tmpArray4);
        FTransformAlgorithmURI = tmpArray4[0];
        system.fpc_enumset_copy(EnumSet.noneOf(TransformProperty.class), FTransformProperties);
    }

    /**
     * Resets only the element state and the algorithm URI; transformed outputs and reference nodes
     * are left for clearData.
     */
    @Override
    public void clear()
	{
        super.clear();
        FTransformAlgorithmURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLTransform()
	{
        super();
        final Class cls = getClass();
		// The runtime class is passed so that the default URI is looked up for the subclass being
		// built, not for this base class.
		FTransformAlgorithmURI = TElXMLTransform.getDefaultTransformAlgorithmURI(cls);
		system.fpc_enumset_copy(EnumSet.noneOf(TransformProperty.class), FTransformProperties);
        FTransformedData = new byte[0];
        FReferenceNodes = new TElXMLDOMNode[0];
        FTransformedNode = null;
        FTransformedNodes = null;
        FReferenceNode = null;
        FLoadedDocument = null;
    }

    /**
     * The base version yields null; TElXMLTransformChain.add drops null, so a transform that has
     * no copy of its own is absent from a chain built by cloneTransforms.
     */
    protected TElXMLTransform clone_2() {
		return null;
	}

    /**
     * Frees the outputs through clearData first, then the loaded document, then hands over to the
     * parent.
     */
    @Override
    public void Destroy()
	{
        clearData();
        Object[] tmpArray0 = {FLoadedDocument};
        SBUtils.freeAndNil(tmpArray0);
        FLoadedDocument = (TElXMLDOMDocument)tmpArray0[0];
        super.Destroy();
    }

    public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> cls)
	{
        return SBXMLDefs.EmptyXMLString;
    }

    /**
     * Clears first so that no earlier algorithm survives a load. The Algorithm attribute is
     * checked against the runtime class; if that class rejects the URI, error 725508 is thrown
     * after FXMLElement has already been set.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement element)
	{
        clear();
        if (element == null) 
		{
            throw new EElXMLTransformError(725003, "No XML element available."); 
        }
        FXMLElement = element;
        FTransformAlgorithmURI = element.getAttribStrings("Algorithm");
        final Class cls = getClass();
		boolean res = TElXMLTransform.isTransformAlgorithmSupported(cls, FTransformAlgorithmURI);
        if (!res)
		{
            throw new EElXMLTransformError(725508, "Bad transform algorithm."); 
        }
    }

    /**
     * Builds a Transform element in the XML Signature namespace that carries the current algorithm
     * URI; formatter is not used here, and the element is returned without being attached.
     */
    @Override
    public TElXMLDOMElement saveToXML(final TElXMLDOMDocument document, final TElXMLCustomFormatter formatter)
	{
        if (document == null)
		{
            throw new EElXMLTransformError(725002, "No XML document available.");
        }
        TElXMLDOMElement element = document.createElementNS("http://www.w3.org/2000/09/xmldsig#","Transform");
        FXMLElement = element;
        element.setAttribStrings("Algorithm", FTransformAlgorithmURI);
        return element;
    }

    // Class-level virtual dispatch: the static method of the given class is looked up by name
    public static TElXMLTransform create(Class<? extends TElXMLTransform> cls)
	{
        CreateProcVar m1 = new CreateProcVar();
        FpcBaseProcVarType tmpVar0 = new CreateProcVar(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class});
        ((CreateProcVar)tmpVar0).fpcDeepCopy(m1);
        TElXMLTransform res = m1.invoke();
        return res;
    }

    public static boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> cls, String Algorithm)
	{
        SupportedProcVar m1 = new SupportedProcVar();
        FpcBaseProcVarType tmpVar0 = new SupportedProcVar(cls,"isTransformAlgorithmSupported__fpcvirtualclassmethod__",new Class[]{Class.class,String.class});
        ((SupportedProcVar)tmpVar0).fpcDeepCopy(m1);
        // Algorithm is the only argument; the class travels in the binding.
        boolean res = m1.invoke(Algorithm);
        return res;
    }

    public static String getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> cls)
	{
        DefaultAlgorithmProcVar m1 = new DefaultAlgorithmProcVar();
        FpcBaseProcVarType tmpVar0 = new DefaultAlgorithmProcVar(cls,"getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__",new Class[]{Class.class});
        ((DefaultAlgorithmProcVar)tmpVar0).fpcDeepCopy(m1);
        String res = m1.invoke();
        return res;
    }

    /**
     * Merge hook for the chain optimiser: true means this instance has absorbed transform, and
     * first tells whether transform comes before it in the chain. The base version never merges.
     */
    protected boolean concatTransforms(TElXMLTransform transform, boolean first)
	{
        return false;
    }

    /**
     * Each overload returns a result code that the chain reads: 1 means read getTransformedData, 2
     * means getTransformedNode and getReferenceNode, and 4 means getTransformedNodes and
     * getReferenceNodes.
     */
    public abstract short transformData(TElXMLDOMNodeList nodesToTransform, TElXMLDOMNode[] referenceNodes);
  
    public abstract short transformData(TElXMLDOMNode nodeToTransform, TElXMLDOMNode referenceNode);
    public abstract short transformData(byte[] dataToTransform);

    /**
     * Base-class fallback: no instance is created.
     */
    public static TElXMLTransform create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> cls)
	{
        return null;
    }

    /**
     * Base-class fallback: no algorithm is accepted.
     */
    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> execTypeID, String Algorithm)
	{
        return false;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElXMLDOMNode getReferenceNode()
	{
        return FReferenceNode;
    }

    /**
     * Returns the stored array itself, so changes made by the caller are seen here.
     */
    public TElXMLDOMNode[] getReferenceNodes() 
	{
        return FReferenceNodes;
    }


    public String getTransformAlgorithmURI()
	{
        return FTransformAlgorithmURI;
    }


    public byte[] getTransformedData()
	{
        return FTransformedData;
    }


    public TElXMLDOMNode getTransformedNode()
	{
        return FTransformedNode;
    }


    public TElXMLDOMNodeList getTransformedNodes()
	{
        return FTransformedNodes;
    }


    public void setReferenceNode(TElXMLDOMNode value)
	{
        FReferenceNode = value;
    }


    /**
     * Stores the caller's array by reference, without a copy.
     */
    public void setReferenceNodes(TElXMLDOMNode[] value)
	{
        FReferenceNodes = value;
    }


    public void setTransformAlgorithmURI(String value)
	{
        FTransformAlgorithmURI = value;
    }


    public void setTransformedData(byte[] value)
	{
        FTransformedData = value;
    }


    public void setTransformedNode(TElXMLDOMNode value)
	{
        FTransformedNode = value;
    }


    public void setTransformedNodes(TElXMLDOMNodeList value)
	{
        FTransformedNodes = value;
    }

}
