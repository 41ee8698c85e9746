/*
 * Defines a processing unit whose process method does no work and reports -1 for any input.
 * Instances come from create, which binds a procedure-variable wrapper to the given class and the
 * name create__fpcvirtualclassmethod__ and invokes it; that method returns a new instance from the
 * no-argument constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsNoOpUnit extends TElSwSBaseProcessingUnit
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public SwsNoOpUnit()
    {
    }

    /**
     * The binding is built on a temporary wrapper and deep-copied into vmt before it is invoked.
     * The cast on invoke means the bound method must yield an SwsNoOpUnit.
     */
    public static SwsNoOpUnit create(Class<? extends TElSwSBaseProcessingUnit> count)
    {

        __fpc_virtualclassmethod_pv_t1592 vmt = new  __fpc_virtualclassmethod_pv_t1592();
         ((__fpc_virtualclassmethod_pv_t1592) (new __fpc_virtualclassmethod_pv_t1592(count, "create__fpcvirtualclassmethod__", new Class<?> [] { Class.class }))).fpcDeepCopy(vmt);
        return vmt.invoke();
    }

    public static SwsNoOpUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> currentClass)
    {
        return new SwsNoOpUnit();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Nothing is pushed to or popped from swsdata. The result is -1 whether the list is empty,
     * full or null.
     */
    @Override
    public int process(ArrayList swsdata)
    {
        // noop!
        return -1;
    }

    private static final class __fpc_virtualclassmethod_pv_t1592 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t1592()
        {
        }

        public __fpc_virtualclassmethod_pv_t1592(Object instDup, String cloneName, Class[] baseDup)
        {
            super(instDup, cloneName, baseDup);
        }

        public __fpc_virtualclassmethod_pv_t1592(TMethod targetDup)
        {
            super(targetDup);
        }

        public final SwsNoOpUnit invoke()
        {
            return (SwsNoOpUnit) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * This wrapper has the same shape as the one create uses; invoke passes an empty argument
     * array and casts the result to this unit.
     */
    private static final class __fpc_virtualclassmethod_pv_t1589 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t1589()
        {
        }

        public __fpc_virtualclassmethod_pv_t1589(Object instDup, String cloneName, Class[] baseDup)
        {
            super(instDup, cloneName, baseDup);
        }

        public __fpc_virtualclassmethod_pv_t1589(TMethod targetDup)
        {
            super(targetDup);
        }

        public final SwsNoOpUnit invoke()
        {
            return (SwsNoOpUnit) invokeObjectFunc(new Object[0]);
        }
    }
}
