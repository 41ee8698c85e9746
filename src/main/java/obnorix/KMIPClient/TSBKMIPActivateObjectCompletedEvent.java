/*
 * Wraps the handler called when an activate operation completes, with the sender and a
 * TElKMIPActivateResponse. A handler can be bound from a TMethod, from an object with a method
 * name and parameter types, or from the Callback interface.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPActivateResponse;

public final class TSBKMIPActivateObjectCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipActivateObjectCompletedEventCallback(TObject Sender, TElKMIPActivateResponse Response) ;
	}
	
	public TSBKMIPActivateObjectCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPActivateObjectCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPActivateObjectCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Builds a temporary wrapper from the callback's method name and parameter classes, then
	 * copies its method into this instance, so both must match the Callback declaration.
	 */
	public TSBKMIPActivateObjectCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipActivateObjectCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPActivateResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Packs both arguments into an array for invokeObjectFunc and ignores any result.
	 */
	public final void invoke(TObject Sender, TElKMIPActivateResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
