/*
 * Holds the handler for a completed decrypt operation, called with the sender and a
 * TElKMIPDecryptResponse. A handler may be bound through a TMethod, through an object plus method
 * name and parameter types, or through Callback.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPDecryptResponse;

public final class TSBKMIPDecryptCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipDecryptCompletedEventCallback(TObject Sender, TElKMIPDecryptResponse Response) ;
	}
	
	public TSBKMIPDecryptCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPDecryptCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPDecryptCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The temporary wrapper looks up the callback method from this name and class array and its
	 * method is copied here, so both must match Callback.
	 */
	public TSBKMIPDecryptCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipDecryptCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPDecryptResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Forwards Sender and Response; any return value is dropped.
	 */
	public final void invoke(TObject Sender, TElKMIPDecryptResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
