package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPObtainLeaseResponse;

/**
 * Event wrapper for a completed Obtain Lease request.
 */
public final class TSBKMIPObtainLeaseCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipObtainLeaseCompletedEventCallback(TObject Sender, TElKMIPObtainLeaseResponse Response) ;
	}
	
	public TSBKMIPObtainLeaseCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPObtainLeaseCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPObtainLeaseCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and the class array must stay in step with the Callback interface,
	 * because the handler is bound by name and parameter types.
	 */
	public TSBKMIPObtainLeaseCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipObtainLeaseCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPObtainLeaseResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElKMIPObtainLeaseResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
