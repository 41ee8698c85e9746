/*
 * Wraps the handler run when a create-split-key operation finishes, receiving the sender and a
 * TElKMIPCreateSplitKeyResponse. It can be bound from a TMethod, from an object with a method name
 * and parameter types, or from the Callback interface.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPCreateSplitKeyResponse;

public final class TSBKMIPCreateSplitKeyCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipCreateSplitKeyCompletedEventCallback(TObject Sender, TElKMIPCreateSplitKeyResponse Response) ;
	}
	
	public TSBKMIPCreateSplitKeyCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPCreateSplitKeyCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPCreateSplitKeyCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Resolves the callback method by name and parameter classes on a temporary wrapper, then
	 * copies that method into this instance, so both must match the interface declaration.
	 */
	public TSBKMIPCreateSplitKeyCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipCreateSplitKeyCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPCreateSplitKeyResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Passes both arguments through as an array, with no result kept.
	 */
	public final void invoke(TObject Sender, TElKMIPCreateSplitKeyResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
