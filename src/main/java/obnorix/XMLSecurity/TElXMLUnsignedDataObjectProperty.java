/*
 * Represents an unsigned data object property as an any-type element whose default element name is
 * "UnsignedDataObjectProperty". The constructors forward the version, the name and the
 * attribute-reservation flag to the base. create looks up create__fpcvirtualclassmethod__ by name
 * on the given class through a proc-var and calls it. createInstance builds a default-named
 * instance for a given version.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElXMLUnsignedDataObjectProperty extends TElXMLAnyType
{
    public TElXMLUnsignedDataObjectProperty(short Version)
    {
        super(Version, "UnsignedDataObjectProperty", false);
    }
  
    public TElXMLUnsignedDataObjectProperty(short Version, String formalName)
    {
        super(Version, formalName, false);
    }

    public TElXMLUnsignedDataObjectProperty(short Version, String formalName, boolean dynamicAttrReserve)
    {
        super(Version, formalName, dynamicAttrReserve);
    }
    
    /**
     * Always uses the one-argument constructor, so the new instance gets the default name and no
     * attribute reservation, even if this one was built with others.
     */
    @Override
    protected TElXMLAdESElement createInstance(short Version)
    {
        return new TElXMLUnsignedDataObjectProperty(Version);
    }

    public static TElXMLUnsignedDataObjectProperty create(Class<? extends TElXMLAdESElement> cls, short Version, String formalName, boolean dynamicAttrReserve)
    {
        // dispatches to the virtual constructor of the given class
        CreateProcVar proc = new CreateProcVar();
        // Binds by method name plus parameter types, deep-copies that binding into proc, then
        // calls it with the remaining arguments.
        new CreateProcVar(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(proc);
        return proc.invoke(Version, formalName, dynamicAttrReserve);
    }

    /**
     * Ignores cls and always returns this exact class.
     */
    public static TElXMLUnsignedDataObjectProperty create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short Version, String formalName, boolean dynamicAttrReserve)
    {
        return new TElXMLUnsignedDataObjectProperty(Version, formalName, dynamicAttrReserve);
    }

    public TElXMLUnsignedDataObjectProperty() {}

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

        public final TElXMLUnsignedDataObjectProperty invoke(short Version, String formalName, boolean dynamicAttrReserve)
        {
            return (TElXMLUnsignedDataObjectProperty) invokeObjectFunc(new Object[]{Version, formalName, dynamicAttrReserve});
        }
    }
}
