/*
 * Wraps the handler for a completed archive operation, called with the sender and a
 * TElKMIPArchiveResponse. A handler may come from a TMethod, from an object with a method name and
 * parameter types, or from a Callback implementation.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPArchiveResponse;

public final class TSBKMIPArchiveObjectCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipArchiveObjectCompletedEventCallback(TObject Sender, TElKMIPArchiveResponse Response) ;
	}
	
	public TSBKMIPArchiveObjectCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPArchiveObjectCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPArchiveObjectCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Binds the callback by name and parameter classes on a temporary wrapper, then deep-copies
	 * that method here, so the string and classes must match the interface.
	 */
	public TSBKMIPArchiveObjectCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipArchiveObjectCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPArchiveResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Forwards Sender and Response as an object array and discards the return value.
	 */
	public final void invoke(TObject Sender, TElKMIPArchiveResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
