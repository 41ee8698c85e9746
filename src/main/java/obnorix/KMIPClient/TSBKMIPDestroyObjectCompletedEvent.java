/*
 * Wraps the handler run when a destroy operation completes, receiving the sender and a
 * TElKMIPDestroyResponse. A handler may be attached from a TMethod, from an object with a method
 * name and parameter types, or from the Callback interface.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPDestroyResponse;

public final class TSBKMIPDestroyObjectCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipDestroyObjectCompletedEventCallback(TObject Sender, TElKMIPDestroyResponse Response) ;
	}
	
	public TSBKMIPDestroyObjectCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPDestroyObjectCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPDestroyObjectCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Builds a temporary wrapper from the callback's method name and parameter classes, then
	 * copies that method into this instance, so both must match the Callback declaration.
	 */
	public TSBKMIPDestroyObjectCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipDestroyObjectCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPDestroyResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Packs Sender and Response into an array for invokeObjectFunc and ignores the result.
	 */
	public final void invoke(TObject Sender, TElKMIPDestroyResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
