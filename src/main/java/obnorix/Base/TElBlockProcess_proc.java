/*
 * Procedure value for a call that takes a byte[] and an int; it is bound to a target object and
 * method and fired through invoke.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElBlockProcess_proc extends FpcBaseProcVarType
{

    public TElBlockProcess_proc()
    {
    }

    public TElBlockProcess_proc(
            final Object aTarget,
            final String aMethodName,
            final Class[] aMethodArgTypes)
    {
        super(aTarget, aMethodName, aMethodArgTypes);
    }

    public TElBlockProcess_proc(final TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TElBlockProcess_proc(
			TElBlockProcess_proc.Callback aCallback)
			throws ClassNotFoundException
	{

		// Builds a temporary proc value bound to aCallback's tElBlockProcess_procCallback with
		// types byte[] ("[B") and int, then copies its method into this.method; renaming the
		// interface method breaks this lookup.
		FpcBaseProcVarType someVar;
		someVar = new FpcBaseProcVarType(
				(Object) aCallback,
				"tElBlockProcess_procCallback",
				new Class[] { (Class.forName("[B")),
						int.class });
		someVar.method.fpcDeepCopy(this.method);
	}

    public final void invoke(
            byte[] a1,
            int a2
    )
    {
        // The two arguments are boxed into an Object array in parameter order.
        this.invokeObjectFunc(
                new Object[]
                {
                    a1,
                    a2
                });
    }

    public static interface Callback
    {

        void tElBlockProcess_procCallback(
                byte[] a1,
                int a2
        );
    }
}
