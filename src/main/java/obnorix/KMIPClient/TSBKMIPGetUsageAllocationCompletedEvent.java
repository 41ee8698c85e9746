package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPGetUsageAllocationResponse;

/**
 * Event wrapper for a completed Get Usage Allocation request.
 */
public final class TSBKMIPGetUsageAllocationCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipGetUsageAllocationCompletedEventCallback(TObject Sender, TElKMIPGetUsageAllocationResponse Response) ;
	}
	
	public TSBKMIPGetUsageAllocationCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPGetUsageAllocationCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPGetUsageAllocationCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and the class array must stay in step with the Callback interface,
	 * because the handler is bound by name and parameter types.
	 */
	public TSBKMIPGetUsageAllocationCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipGetUsageAllocationCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPGetUsageAllocationResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElKMIPGetUsageAllocationResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
