package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse;

/**
 * Event wrapper for a completed Join Split Key request.
 */
public final class TSBKMIPJoinSplitKeyCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipJoinSplitKeyCompletedEventCallback(TObject Sender, TElKMIPJoinSplitKeyResponse Response) ;
	}
	
	public TSBKMIPJoinSplitKeyCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPJoinSplitKeyCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPJoinSplitKeyCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and the class array must stay in step with the Callback interface,
	 * because the handler is bound by name and parameter types.
	 */
	public TSBKMIPJoinSplitKeyCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipJoinSplitKeyCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPJoinSplitKeyResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElKMIPJoinSplitKeyResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
