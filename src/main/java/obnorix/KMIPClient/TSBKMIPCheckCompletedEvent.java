/*
 * Holds the handler for a completed check operation, called with the sender and a
 * TElKMIPCheckResponse. It may be bound from a TMethod, from an object with a method name and
 * parameter types, or from the Callback interface.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPCheckResponse;

public final class TSBKMIPCheckCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipCheckCompletedEventCallback(TObject Sender, TElKMIPCheckResponse Response) ;
	}
	
	public TSBKMIPCheckCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPCheckCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPCheckCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Resolves the callback method by name and parameter classes on a throwaway wrapper and copies
	 * it here, so both must match the interface.
	 */
	public TSBKMIPCheckCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipCheckCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPCheckResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Forwards both arguments; the returned value is discarded.
	 */
	public final void invoke(TObject Sender, TElKMIPCheckResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
