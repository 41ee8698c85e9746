/*
 * Typed wrapper around a single-argument callback that binds an object method and calls it through
 * invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TJNotifyEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tjNotifyEventCallback(Object Object);
	}

	public TJNotifyEvent()
	{
	}

	public TJNotifyEvent(Object ext_obj, String method_name, Class<?>[] argClass)
	{
		super(ext_obj, method_name, argClass);
	}

	public TJNotifyEvent(TMethod m)
	{
		super(m);
	}

	/**
	 * Binds the callback to a temporary proc var by the method name tjNotifyEventCallback and one
	 * Object parameter. It then copies that temporary's method into this instance's own method.
	 */
	public TJNotifyEvent(Callback callback)
	{
		FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tjNotifyEventCallback", new Class<?> []
		{Object.class});
		pv.method.fpcDeepCopy(((FpcBaseProcVarType) this).method);
	}


	/**
	 * Wraps the argument in a one-element array; any value the target returns is dropped.
	 */
	public final void invoke(Object Object)
	{
		this.invokeObjectFunc(new Object []{Object});
	}

}
