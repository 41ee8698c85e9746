package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPMACResponse;

/**
 * Event wrapper for a completed MAC request.
 */
public final class TSBKMIPMACCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipMACCompletedEventCallback(TObject Sender, TElKMIPMACResponse Response) ;
	}
	
	public TSBKMIPMACCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPMACCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPMACCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and class array must match the Callback method exactly, since the
	 * handler is bound by name and parameter types.
	 */
	public TSBKMIPMACCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipMACCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPMACResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElKMIPMACResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
