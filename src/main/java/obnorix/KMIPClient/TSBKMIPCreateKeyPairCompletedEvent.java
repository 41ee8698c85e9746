/*
 * Wraps the handler run when a create-key-pair operation completes, receiving the sender and a
 * TElKMIPCreateKeyPairResponse. A handler can be attached through a TMethod, through an object
 * plus method name and parameter types, or through the Callback interface.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;

public final class TSBKMIPCreateKeyPairCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipCreateKeyPairCompletedEventCallback(TObject Sender, TElKMIPCreateKeyPairResponse Response) ;
	}
	
	public TSBKMIPCreateKeyPairCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPCreateKeyPairCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPCreateKeyPairCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Builds a temporary wrapper from the callback's method name and parameter classes and copies
	 * its method into this instance, so both have to match the Callback declaration.
	 */
	public TSBKMIPCreateKeyPairCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipCreateKeyPairCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPCreateKeyPairResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Packs both arguments into an array and ignores any result.
	 */
	public final void invoke(TObject Sender, TElKMIPCreateKeyPairResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
