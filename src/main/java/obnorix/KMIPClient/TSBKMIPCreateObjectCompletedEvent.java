/*
 * Holds the handler for a completed create operation, called with the sender and a
 * TElKMIPCreateResponse. Binding is done from a TMethod, from an object with a method name and
 * parameter types, or from the Callback interface.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPCreateResponse;

public final class TSBKMIPCreateObjectCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipCreateObjectCompletedEventCallback(TObject Sender, TElKMIPCreateResponse Response) ;
	}
	
	public TSBKMIPCreateObjectCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPCreateObjectCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPCreateObjectCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The callback method is found by this name and class array on a temporary wrapper, then
	 * deep-copied here, so they must match Callback.
	 */
	public TSBKMIPCreateObjectCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipCreateObjectCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPCreateResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Forwards both arguments and discards whatever invokeObjectFunc returns.
	 */
	public final void invoke(TObject Sender, TElKMIPCreateResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
