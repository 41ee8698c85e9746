package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;

public final class TSBKMIPGetAttributeListCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipGetAttributeListCompletedEventCallback(TObject Sender, TElKMIPGetAttributeListResponse Response) ;
	}
	
	public TSBKMIPGetAttributeListCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPGetAttributeListCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPGetAttributeListCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The name and parameter classes passed below must match Callback exactly, because the handler
	 * is looked up by that name. Renaming the interface method breaks the binding.
	 */
	public TSBKMIPGetAttributeListCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipGetAttributeListCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPGetAttributeListResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Arguments are passed in the declared order, Sender first.
	 */
	public final void invoke(TObject Sender, TElKMIPGetAttributeListResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
