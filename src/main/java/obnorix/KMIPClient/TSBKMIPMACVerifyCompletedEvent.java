package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPMACVerifyResponse;

/**
 * Event wrapper for a completed MAC Verify request.
 */
public final class TSBKMIPMACVerifyCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipMACVerifyCompletedEventCallback(TObject Sender, TElKMIPMACVerifyResponse Response) ;
	}
	
	public TSBKMIPMACVerifyCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPMACVerifyCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPMACVerifyCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and class array must match the Callback method exactly, since the
	 * handler is bound by name and parameter types.
	 */
	public TSBKMIPMACVerifyCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipMACVerifyCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPMACVerifyResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElKMIPMACVerifyResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
