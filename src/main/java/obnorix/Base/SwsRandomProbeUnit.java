/*
 * Defines a processing unit that draws a random number, pushes it onto the shared swsdata list,
 * immediately pops it back off, and returns -1. Construction goes through create, which invokes
 * create__fpcvirtualclassmethod__ through a procedure-variable wrapper bound to the given class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class SwsRandomProbeUnit extends TElSwSBaseProcessingUnit
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public SwsRandomProbeUnit()
    {
    }

    /**
     * create binds a wrapper to count and the method name, deep-copies it into vmt, then invokes
     * it and casts the result.
     */
    public static SwsRandomProbeUnit create(Class<? extends TElSwSBaseProcessingUnit> count)
    {

        __fpc_virtualclassmethod_pv_t1337 vmt = new  __fpc_virtualclassmethod_pv_t1337();
         ((__fpc_virtualclassmethod_pv_t1337) (new __fpc_virtualclassmethod_pv_t1337(count, "create__fpcvirtualclassmethod__", new Class<?> [] { Class.class }))).fpcDeepCopy(vmt);
        return vmt.invoke();
    }

    public static SwsRandomProbeUnit create__fpcvirtualclassmethod__(Class<? extends TElSwSBaseProcessingUnit> currentClass)
    {
        return new SwsRandomProbeUnit();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The result is always -1; the random value is never returned to the caller.
     */
    @Override
    public int process(ArrayList swsdata) 
    {
        // The mask keeps only the low 32 bits as an unsigned long, so an int result of -1 would
        // become 4294967295.
        long r = SBRandom.sbRndGenerate(65535) & 0xFFFFFFFFL;
        SBUtils.swSPushInteger(swsdata, r);
        // Popping right after the push takes the value back off, and the popped value is
        // discarded.
        SBUtils.swSPopInteger(swsdata);
        return -1;
    }

    /**
     * This is a procedure-variable wrapper typed to return this unit; invoke calls the bound
     * function with no arguments.
     */
    private static final class __fpc_virtualclassmethod_pv_t1334 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t1334()
        {
        }

        public __fpc_virtualclassmethod_pv_t1334(Object instDup, String cloneName, Class[] baseDup)
        {
            super(instDup, cloneName, baseDup);
        }

        public __fpc_virtualclassmethod_pv_t1334(TMethod targetDup)
        {
            super(targetDup);
        }

        public final SwsRandomProbeUnit invoke()
        {
            return (SwsRandomProbeUnit) invokeObjectFunc(new Object[0]);
        }
    }

    private static final class __fpc_virtualclassmethod_pv_t1337 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t1337()
        {
        }

        public __fpc_virtualclassmethod_pv_t1337(Object instDup, String cloneName, Class[] baseDup)
        {
            super(instDup, cloneName, baseDup);
        }

        public __fpc_virtualclassmethod_pv_t1337(TMethod targetDup)
        {
            super(targetDup);
        }

        public final SwsRandomProbeUnit invoke()
        {
            return (SwsRandomProbeUnit) invokeObjectFunc(new Object[0]);
        }
    }
}
