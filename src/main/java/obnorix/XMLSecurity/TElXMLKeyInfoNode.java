/*
 * Wraps a single DOM node as a key-info item, with FOwnNode deciding whether Destroy frees that
 * node or only drops the reference. loadFromXML stores the given node by reference. saveToXML
 * emits a deep clone of it into the target document, or null when no node is held. The static
 * create sends construction through a proc var built from the class argument, and for this class
 * that ends in create__fpcvirtualclassmethod__.
 */
package obnorix.XMLSecurity;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoNode extends TElXMLKeyInfoItem
{
    
    /**
     * When true, the node in FValue is owned and freed by Destroy. setValue does not change this
     * flag.
     */
    boolean FOwnNode;
    TElXMLDOMNode FValue;

    static {
        fpc_init_typed_consts_helper();
    }

    public boolean getOwnNode()
    {
        return FOwnNode;
    }
    
    public void setOwnNode(boolean AValue)
    {
        FOwnNode = AValue;
    }

    public TElXMLDOMNode getValue()
    {
        return FValue;
    }

    public void setValue(TElXMLDOMNode AValue)
    {
        FValue = AValue;
    }


    public TElXMLKeyInfoNode(boolean AOwnNode)
    {
        FOwnNode = AOwnNode;
        FValue = null;
    }

    public void Destroy()  {
        // For a node that is not owned, the reference is simply dropped and the node itself is
        // left alone.
        if (!FOwnNode)
        {
            FValue = null;
        }
        else
        {
            Object[] tempObject1 = { FValue };
            SBUtils.freeAndNil(tempObject1);
            FValue = (TElXMLDOMNode)tempObject1[0];
        }
        super.Destroy();
    }

    protected void loadFromXML(TElXMLDOMNode ANode)
    {
        // Keeps the caller's node itself rather than a copy, so when FOwnNode is true, Destroy
        // will later free that same node.
        FValue = ANode;
    }

    protected TElXMLDOMNode saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
    {
        TElXMLDOMNode result;
        if (FValue == null)
        {
            result = null;
        }
        else
        {
            // The deep clone is made for ADocument, so FValue stays where it is and the output can
            // be attached to another document.
            result = FValue.cloneNode(true, ADocument);
        }
        return result;
    }

    private static final class CreateProcVar extends org.freepascal.rtl.FpcBaseProcVarType {
        public CreateProcVar() {        }
    
        public CreateProcVar(Object AObject, String AName, Class[] ParamTypes) {
            super(AObject, AName, ParamTypes);
        }
    
        public CreateProcVar(org.freepascal.rtl.TMethod AMethod) {
            super(AMethod);
        }
        
        public final TElXMLKeyInfoNode invoke(boolean AOwnNode)
        {
            return (TElXMLKeyInfoNode)invokeObjectFunc(new Object[]{ AOwnNode });
        }
    }
    
    // dispatches to the create__fpcvirtualclassmethod__ of the given class
    public static TElXMLKeyInfoNode create(Class<? extends TElXMLKeyInfoNode> cls__, boolean AOwnNode)
    {
        CreateProcVar create = new CreateProcVar();
        new CreateProcVar(cls__, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, boolean.class }).fpcDeepCopy(create);
        return create.invoke(AOwnNode);
    }
    
    public static TElXMLKeyInfoNode create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoNode> cls__, boolean AOwnNode)
    {
        // cls__ is ignored, so this always returns a plain TElXMLKeyInfoNode.
        return new TElXMLKeyInfoNode(AOwnNode);
    }
    
    public static void fpc_init_typed_consts_helper() {
    }


    /**
     * FOwnNode keeps its default of false here, so Destroy will not free FValue.
     */
    public TElXMLKeyInfoNode() {
        super();
    }
}
