package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;

/**
 * Event wrapper for a failed message, carrying a failed-message response.
 */
public final class TSBKMIPMessageFailedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipMessageFailedEventCallback(TObject Sender, TElKMIPMessageFailedResponse Response) ;
	}
	
	public TSBKMIPMessageFailedEvent()
	{
		super();
	}
	
	public TSBKMIPMessageFailedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPMessageFailedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and class array must match the Callback method exactly, since the
	 * handler is bound by name and parameter types.
	 */
	public TSBKMIPMessageFailedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipMessageFailedEventCallback", new Class<?>[] {TObject.class, TElKMIPMessageFailedResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElKMIPMessageFailedResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
