/*
 * Binds a callback taking a sender, a byte array and a TSBInteger status, using the same four
 * constructor forms as the property-write event. invoke forwards its three arguments as one array
 * to invokeObjectFunc.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVWriteResourceEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbWebDAVWriteResourceEventCallback(TObject Sender, byte[] Resource, TSBInteger Status);
	}

	public TSBWebDAVWriteResourceEvent()
	{
		super();
	}

	public TSBWebDAVWriteResourceEvent(Object hst, String name, Class[] params)
	{
		super(hst, name, params);
	}

	public TSBWebDAVWriteResourceEvent(TMethod method)
	{
		super(method);
	}

	public TSBWebDAVWriteResourceEvent(Callback callback)
	{
		// Class.forName("[B") resolves to the byte[] class but declares a checked exception, which
		// is why the binding sits in a try block. Any failure propagates unchanged through
		// sneakyThrow.
		try {
			// bind the callback through a temporary and copy its method pointer into this instance
			FpcBaseProcVarType proc = new FpcBaseProcVarType(callback, "tsbWebDAVWriteResourceEventCallback", new Class[]{TObject.class, Class.forName("[B"), TSBInteger.class});
			proc.method.fpcDeepCopy(method);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	public final void invoke(TObject Sender, byte[] Resource, TSBInteger Status)
	{
		invokeObjectFunc(new Object[]{Sender, Resource, Status});
	}

	/**
	 * The cast to T is erased, so the original Throwable is thrown as is without a throws clause.
	 * The RuntimeException return type only lets callers write throw sneakyThrow(e), so the
	 * compiler sees that path end.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		throw (T)t;
	}
}
