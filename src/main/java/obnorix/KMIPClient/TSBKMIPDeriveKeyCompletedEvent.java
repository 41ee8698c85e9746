/*
 * Holds the handler for a finished derive-key operation, called with the sender and a
 * TElKMIPDeriveKeyResponse. It can be bound from a TMethod, from an object with a method name and
 * parameter types, or from the Callback interface.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPDeriveKeyResponse;

public final class TSBKMIPDeriveKeyCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipDeriveKeyCompletedEventCallback(TObject Sender, TElKMIPDeriveKeyResponse Response) ;
	}
	
	public TSBKMIPDeriveKeyCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPDeriveKeyCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPDeriveKeyCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Looks up the callback method on a temporary wrapper by this name and class array, then
	 * deep-copies it here, so both must match the interface.
	 */
	public TSBKMIPDeriveKeyCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipDeriveKeyCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPDeriveKeyResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Forwards both arguments and discards any result.
	 */
	public final void invoke(TObject Sender, TElKMIPDeriveKeyResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
