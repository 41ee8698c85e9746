/*
 * Defines a processing unit whose process method ignores the list it is given and returns a fixed
 * code. Callers obtain an instance through create, which dispatches to
 * create__fpcvirtualclassmethod__ through a procedure-variable wrapper, and that method just calls
 * the no-argument constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsFixedResultUnit extends TElSwSBaseProcessingUnit
{
    static
    {
        // This runs once when the class loads; the helper it calls has an empty body in this
        // class.
        fpc_init_typed_consts_helper();
    }

    public SwsFixedResultUnit()
    {
    }

    /**
     * The wrapper is bound to the class passed in as count (it holds a class, not a number) and to
     * the method name create__fpcvirtualclassmethod__ with one Class parameter. That binding is
     * deep-copied into vmt, then invoked, and the result is cast to this unit.
     */
    public static SwsFixedResultUnit create(Class<? extends TElSwSBaseProcessingUnit> count)
    {

        __fpc_virtualclassmethod_pv_t1202 vmt = new  __fpc_virtualclassmethod_pv_t1202();
         ((__fpc_virtualclassmethod_pv_t1202) (new __fpc_virtualclassmethod_pv_t1202(count, "create__fpcvirtualclassmethod__", new Class<?> [] { Class.class }))).fpcDeepCopy(vmt);
        return vmt.invoke();
    }

    public static SwsFixedResultUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> currentClass)
    {
        return new SwsFixedResultUnit();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * swsdata is never read, so an empty or null list makes no difference: each call returns 69.
     */
    @Override
    public int process(ArrayList swsdata)
    {
        return 69;
    }

    /**
     * This wrapper has the same shape as the one create uses. Its invoke calls the bound function
     * with an empty argument array and casts the result to this unit.
     */
    private static final class __fpc_virtualclassmethod_pv_t1199 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t1199()
        {
        }

        public __fpc_virtualclassmethod_pv_t1199(Object instDup, String cloneName, Class[] baseDup)
        {
            super(instDup, cloneName, baseDup);
        }

        public __fpc_virtualclassmethod_pv_t1199(TMethod targetDup)
        {
            super(targetDup);
        }

        public final SwsFixedResultUnit invoke()
        {
            return (SwsFixedResultUnit) invokeObjectFunc(new Object[0]);
        }
    }

    private static final class __fpc_virtualclassmethod_pv_t1202 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t1202()
        {
        }

        public __fpc_virtualclassmethod_pv_t1202(Object instDup, String cloneName, Class[] baseDup)
        {
            super(instDup, cloneName, baseDup);
        }

        public __fpc_virtualclassmethod_pv_t1202(TMethod targetDup)
        {
            super(targetDup);
        }

        public final SwsFixedResultUnit invoke()
        {
            return (SwsFixedResultUnit) invokeObjectFunc(new Object[0]);
        }
    }
}
