/*
 * Procedure value that binds a target object and method to a call with five arguments: byte[],
 * int, byte[][], int and boolean. invoke packs its arguments into an Object array and hands them
 * to invokeObjectFunc from FpcBaseProcVarType. The Callback constructor lets any implementation of
 * Callback serve as the target.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElBlockConvert_proc extends FpcBaseProcVarType
{

    public TElBlockConvert_proc()
    {
    }

    public TElBlockConvert_proc(
            final Object aTarget,
            final String aMethodName,
            final Class[] aMethodArgTypes)
    {
        super(aTarget, aMethodName, aMethodArgTypes);
    }

    public TElBlockConvert_proc(final TMethod aMethod)
    {
        super(aMethod);
    }
    
    public TElBlockConvert_proc(
			TElBlockConvert_proc.Callback aCallback)
			throws ClassNotFoundException
	{

		// A temporary proc value is bound to aCallback by the name and parameter types of the
		// Callback method, where "[B" and "[[B" are the JVM names of byte[] and byte[][]; its
		// method is then copied into this.method. The name string and the type order must match
		// the interface method exactly.
		FpcBaseProcVarType someVar;
		someVar = new FpcBaseProcVarType(
				(Object) aCallback,
				"tElBlockConvert_procCallback",
				new Class[] { (Class.forName("[B")),
						int.class,
						(Class.forName("[[B")),
						int.class,
						boolean.class });
		someVar.method.fpcDeepCopy(this.method);
	}

    public final void invoke(
            byte[] a1,
            int a2,
            byte[][] a3,
            int a4,
            boolean a5
    )
    {
        // The order of values in this array must match the parameter types the target was bound
        // with.
        this.invokeObjectFunc(
                new Object[]
                {
                    a1,
                    a2,
                    a3,
                    a4,
                    a5
                });
    }

    public static interface Callback
    {

        void tElBlockConvert_procCallback(
                byte[] a1,
                int a2,
                byte[][] a3,
                int a4,
                boolean a5
        );
    }
}
