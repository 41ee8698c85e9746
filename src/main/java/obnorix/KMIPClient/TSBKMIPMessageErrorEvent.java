package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;

/**
 * Event wrapper for a message error, carrying a failed-message response.
 */
public final class TSBKMIPMessageErrorEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipMessageErrorEventCallback(TObject Sender, TElKMIPMessageFailedResponse Response) ;
	}
	
	public TSBKMIPMessageErrorEvent()
	{
		super();
	}
	
	public TSBKMIPMessageErrorEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPMessageErrorEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and class array must match the Callback method exactly, since the
	 * handler is bound by name and parameter types.
	 */
	public TSBKMIPMessageErrorEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipMessageErrorEventCallback", new Class<?>[] {TObject.class, TElKMIPMessageFailedResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElKMIPMessageFailedResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
