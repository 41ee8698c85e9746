/*
 * Wraps a bound method so expression code can ask for a variable value by sender, name, namespace
 * and argument array, getting an object back. A Callback implementation is adapted by binding its
 * tElExprGetVariableEventCallback method with that exact signature and copying the binding in;
 * invoke packs the four values into an array and returns the call's result.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElExprGetVariableEvent extends FpcBaseProcVarType
{
	public TElExprGetVariableEvent(){}

	public TElExprGetVariableEvent(Object target, String method, Class[] args){super(target, method, args);}

	public TElExprGetVariableEvent(TMethod method)
	{
		super(method);
	}

    public TElExprGetVariableEvent(Callback callback) throws ClassNotFoundException
    {
        FpcBaseProcVarType tmp = new FpcBaseProcVarType(callback, "tElExprGetVariableEventCallback",
        	new Class[] {TObject.class, String.class, String.class, Class.forName("[Ljava.lang.Object;")});
        tmp.method.fpcDeepCopy(this.method);
    }

	public final Object invoke(TObject Sender, String Name, String Namespace, Object[] Args)
	{
		Object[] args = new Object[] {Sender, Name, Namespace, Args};
		return invokeObjectFunc(args);
	}

    public interface Callback
    {
    	public Object tElExprGetVariableEventCallback(TObject Sender, String Name, String Namespace, Object[] Args);
    }
}
