package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPGetResponse;

public final class TSBKMIPGetObjectCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipGetObjectCompletedEventCallback(TObject Sender, TElKMIPGetResponse Response) ;
	}
	
	public TSBKMIPGetObjectCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPGetObjectCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPGetObjectCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The name and parameter classes passed below must match Callback exactly, because the handler
	 * is looked up by that name.
	 */
	public TSBKMIPGetObjectCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipGetObjectCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPGetResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Arguments are passed in the declared order, Sender first.
	 */
	public final void invoke(TObject Sender, TElKMIPGetResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
