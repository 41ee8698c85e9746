package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPDiscoverVersionsResponse;

public final class TSBKMIPDiscoverVersionsCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipDiscoverVersionsCompletedEventCallback(TObject Sender, TElKMIPDiscoverVersionsResponse Response) ;
	}
	
	public TSBKMIPDiscoverVersionsCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPDiscoverVersionsCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPDiscoverVersionsCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The name and parameter classes passed below must match Callback exactly, because the handler
	 * is looked up by that name. Renaming the interface method breaks the binding.
	 */
	public TSBKMIPDiscoverVersionsCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipDiscoverVersionsCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPDiscoverVersionsResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Arguments are passed in the declared order, Sender first.
	 */
	public final void invoke(TObject Sender, TElKMIPDiscoverVersionsResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
