/*
 * Holds the handler for a finished cancel operation, called with the sender and a
 * TElKMIPCancelResponse. It can be bound from a TMethod, from an object with a method name and
 * parameter types, or from the Callback interface.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPCancelResponse;

public final class TSBKMIPCancelCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipCancelCompletedEventCallback(TObject Sender, TElKMIPCancelResponse Response) ;
	}
	
	public TSBKMIPCancelCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPCancelCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPCancelCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Looks up the callback method by the given name and classes on a temporary wrapper, then
	 * copies it into this instance, so both must match Callback.
	 */
	public TSBKMIPCancelCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipCancelCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPCancelResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Passes both arguments to invokeObjectFunc; no result is returned.
	 */
	public final void invoke(TObject Sender, TElKMIPCancelResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
