/*
 * Wraps the handler run when a delete-attribute operation completes, receiving the sender and a
 * TElKMIPDeleteAttributeResponse. Handlers come from a TMethod, from an object with a method name
 * and parameter types, or from the Callback interface, and invoke hands both arguments on.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPDeleteAttributeResponse;

public final class TSBKMIPDeleteAttributeCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipDeleteAttributeCompletedEventCallback(TObject Sender, TElKMIPDeleteAttributeResponse Response) ;
	}
	
	public TSBKMIPDeleteAttributeCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPDeleteAttributeCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPDeleteAttributeCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Binds the callback by building a throwaway wrapper from its method name and parameter
	 * classes and copying its method here, so the string and classes must match Callback.
	 */
	public TSBKMIPDeleteAttributeCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipDeleteAttributeCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPDeleteAttributeResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Both arguments go to invokeObjectFunc as an array and the result is ignored.
	 */
	public final void invoke(TObject Sender, TElKMIPDeleteAttributeResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
