/*
 * A callable reference for the handler run before a directory change, taking a sender, the
 * directory and a TSBInteger status holder that the handler can write into. It can wrap a
 * reflected method, a TMethod or a Callback, and invoke passes all three arguments to whichever
 * target is set.
 */
package obnorix.FTPSServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeChangeDirectoryEvent extends FpcBaseProcVarType
{
	public interface Callback 
	{
		public void tsbftpsServerBeforeChangeDirectoryEventCallback(TObject sender, String dir, TSBInteger status);
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent()
	{
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent(Object image, String methodName, Class[] parameterTypes)
	{
		super(image, methodName, parameterTypes);
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent(TMethod method)
	{
		super(method);
	}

	/**
	 * Finds the callback's method by name on a temporary wrapper and copies its method record into
	 * this object.
	 */
	public TSBFTPSServerBeforeChangeDirectoryEvent(Callback callback)
	{
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbftpsServerBeforeChangeDirectoryEventCallback", new Class[] { TObject.class, String.class, TSBInteger.class });
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject sender, String dir, TSBInteger status)
	{
		invokeObjectFunc(new Object[] { sender, dir, status });
	}

}
