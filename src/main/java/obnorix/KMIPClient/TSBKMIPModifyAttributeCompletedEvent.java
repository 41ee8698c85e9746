package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPModifyAttributeResponse;

/**
 * Event wrapper for a completed Modify Attribute request.
 */
public final class TSBKMIPModifyAttributeCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipModifyAttributeCompletedEventCallback(TObject Sender, TElKMIPModifyAttributeResponse Response) ;
	}
	
	public TSBKMIPModifyAttributeCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPModifyAttributeCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPModifyAttributeCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and the class array must stay in step with the Callback interface,
	 * because the handler is bound by name and parameter types.
	 */
	public TSBKMIPModifyAttributeCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipModifyAttributeCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPModifyAttributeResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElKMIPModifyAttributeResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
