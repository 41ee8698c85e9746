/*
 * create builds an instance for a given class by binding the static method named
 * create__fpcvirtualclassmethod__ through CreateProcVarAlt and invoking it. In this class, process
 * returns 0.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

class TElSwSBaseProcessingUnit extends TObject
{
    /**
     * Procedure-variable wrapper whose invoke calls the bound function with no arguments and casts
     * the result to TElSwSBaseProcessingUnit.
     */
    private static final class CreateProcVarAlt extends FpcBaseProcVarType
    {
        public CreateProcVarAlt()
        {
            super();
        }

        public CreateProcVarAlt(Object selfType, String funcname, Class<?>[] fc)
        {
            super(selfType, funcname, fc);
        }

        public CreateProcVarAlt(TMethod m)
        {
            super(m);
        }

        public final TElSwSBaseProcessingUnit invoke()
        {
            TElSwSBaseProcessingUnit result = null;
            result = (TElSwSBaseProcessingUnit)invokeObjectFunc(new Object[]{});
            return result;
        }
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElSwSBaseProcessingUnit()
    {
    }

    // looked up by name for the virtual class-method dispatch in create()
    public static TElSwSBaseProcessingUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> PUType)
    {
        // This version ignores PUType and returns a plain TElSwSBaseProcessingUnit.
        TElSwSBaseProcessingUnit result = new TElSwSBaseProcessingUnit();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public static TElSwSBaseProcessingUnit create(Class<? extends TElSwSBaseProcessingUnit> PUType)
    {
        TElSwSBaseProcessingUnit result = null;
        CreateProcVarAlt stmp1 = new CreateProcVarAlt();
        // The lookup uses PUType as the owner and Class as the single parameter type. The bound
        // procedure variable is deep-copied into stmp1, which is then invoked.
        new CreateProcVarAlt(PUType, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(stmp1);
        result = stmp1.invoke();
        return result;
    }

    /**
     * Returns 0 without reading PU.
     */
    public int process(ArrayList PU)
    {
        int result;
        result = 0;
        return result;
    }
}
