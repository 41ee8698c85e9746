/*
 * Wraps a callback that takes a sender, a URL, a property name, its namespace, a value and a
 * TSBInteger status, as a procedure-variable object. The constructors bind the target in one of
 * four ways. invoke packs its six arguments into one array and hands them to the inherited
 * invokeObjectFunc.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVWritePropertyEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbWebDAVWritePropertyEventCallback(TObject Sender, String URL, String Name, String Namespace, String Value, TSBInteger Status);
	}

	public TSBWebDAVWritePropertyEvent()
	{
		super();
	}

	public TSBWebDAVWritePropertyEvent(Object hst, String name, Class[] params)
	{
		super(hst, name, params);
	}

	public TSBWebDAVWritePropertyEvent(TMethod method)
	{
		super(method);
	}

	/**
	 * The method name string and the Class array given to the temporary must match Callback's
	 * method exactly in name, order and types. Change them together, or the bound target no longer
	 * lines up with the interface.
	 */
	public TSBWebDAVWritePropertyEvent(Callback callback)
	{
		// bind the callback through a temporary and copy its method pointer into this instance
		FpcBaseProcVarType proc = new FpcBaseProcVarType(callback, "tsbWebDAVWritePropertyEventCallback", new Class[]{TObject.class, String.class, String.class, String.class, String.class, TSBInteger.class});
		proc.method.fpcDeepCopy(method);
	}

	/**
	 * The array order here must follow the same parameter order as the Class array used in the
	 * Callback constructor.
	 */
	public final void invoke(TObject Sender, String URL, String Name, String Namespace, String Value, TSBInteger Status)
	{
		invokeObjectFunc(new Object[]{Sender, URL, Name, Namespace, Value, Status});
	}
}
