/*
 * Base for WS-Security tokens that read and write their wsu Id directly on a loaded DOM element
 * through SBXMLWSSCore. Both Id accessors need FXMLElement to be set, and throw EElXMLWSSError
 * 729346 when it is null. The two create overloads bind by name to the matching
 * create__fpcvirtualclassmethod__ overload on the given class. One takes just a formal name, and
 * the other also takes an element.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEBaseToken extends TElXMLWSSEElement
{
    /**
     * Reads the Id from the element on each call; nothing is cached in this object.
     */
    public final String getID()
    {
        String result;
        if ( FXMLElement == null)
            throw new EElXMLWSSError(729346, "Token is not loaded");
        result = SBXMLWSSCore.wsuGetElementId(FXMLElement);
        return result;
    }

    /**
     * Changes the element itself; the same precondition as getID applies.
     */
    public final void setID(String ID) 
    {
        if ( FXMLElement == null)
            throw new EElXMLWSSError(729346, "Token is not loaded");
        SBXMLWSSCore.wsuSetElementId(FXMLElement, ID);
    }

    public TElXMLWSSEBaseToken()
    {
    }


    public TElXMLWSSEBaseToken(String formalName)
    {
        super(formalName);
    }

    public TElXMLWSSEBaseToken(TElXMLDOMElement uNode)
    {
        super(uNode);
    }


    public TElXMLWSSEBaseToken(TElXMLDOMElement uNode, String formalName)
    {
        super(uNode, formalName);
    }

    public static TElXMLWSSEBaseToken create(Class<? extends TElXMLWSSEElement> __self__, String formalName)
    {
        // dispatches to the virtual constructor of the given class
        CreateByNameProcVar proc = new CreateByNameProcVar();
        // The parameter types pick the overload that takes only a formal name, and proc.invoke
        // then passes that name.
        new CreateByNameProcVar(__self__, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class}).fpcDeepCopy(proc);
        return proc.invoke(formalName);
    }

    public static TElXMLWSSEBaseToken create(Class<? extends TElXMLWSSEElement> cls, TElXMLDOMElement uNode, String formalName)
    {
        // dispatches to the virtual constructor of the given class
        CreateByElementProcVar proc = new CreateByElementProcVar();
        // Here the types pick the overload that takes an element and a formal name.
        new CreateByElementProcVar(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElXMLDOMElement.class, String.class}).fpcDeepCopy(proc);
        return proc.invoke(uNode, formalName);
    }

    /**
     * Both targets ignore the class argument and always build this exact class.
     */
    public static TElXMLWSSEBaseToken create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> cls, String formalName)
    {
        return new TElXMLWSSEBaseToken(formalName);
    }

    public static TElXMLWSSEBaseToken create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> cls, TElXMLDOMElement uNode, String formalName)
    {
        return new TElXMLWSSEBaseToken(uNode, formalName);
    }

    static { fpc_init_typed_consts_helper(); }
    public static void fpc_init_typed_consts_helper() {}

    /**
     * invoke wraps its single argument in an array and casts the bound method's result to this
     * class.
     */
    private static final class CreateByNameProcVar extends FpcBaseProcVarType
    {
        public CreateByNameProcVar() {}

        public CreateByNameProcVar(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public CreateByNameProcVar(TMethod method)
        {
            super(method);
        }

        public final TElXMLWSSEBaseToken invoke(String formalName)
        {
            return (TElXMLWSSEBaseToken) invokeObjectFunc(new Object[]{formalName});
        }
    }

    /**
     * Same as CreateByNameProcVar, but passes the element and the formal name in that order.
     */
    private static final class CreateByElementProcVar extends FpcBaseProcVarType
    {
        public CreateByElementProcVar() {}

        public CreateByElementProcVar(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public CreateByElementProcVar(TMethod method)
        {
            super(method);
        }

        public final TElXMLWSSEBaseToken invoke(TElXMLDOMElement uNode, String formalName)
        {
            return (TElXMLWSSEBaseToken) invokeObjectFunc(new Object[]{uNode, formalName});
        }
    }
}
