package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPHashResponse;

/**
 * Event wrapper for a completed Hash request.
 */
public final class TSBKMIPHashCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipHashCompletedEventCallback(TObject Sender, TElKMIPHashResponse Response) ;
	}
	
	public TSBKMIPHashCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPHashCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPHashCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and class array must match the Callback method exactly, since the
	 * handler is bound by name and parameter types.
	 */
	public TSBKMIPHashCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipHashCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPHashResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElKMIPHashResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
