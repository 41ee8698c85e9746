package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPLocateResponse;

/**
 * Event wrapper for a completed Locate request.
 */
public final class TSBKMIPLocateCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipLocateCompletedEventCallback(TObject Sender, TElKMIPLocateResponse Response) ;
	}
	
	public TSBKMIPLocateCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPLocateCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPLocateCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and class array must match the Callback method exactly, since the
	 * handler is bound by name and parameter types.
	 */
	public TSBKMIPLocateCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipLocateCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPLocateResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElKMIPLocateResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
