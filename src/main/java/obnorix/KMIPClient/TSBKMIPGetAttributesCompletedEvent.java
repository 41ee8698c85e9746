package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;

public final class TSBKMIPGetAttributesCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipGetAttributesCompletedEventCallback(TObject Sender, TElKMIPGetAttributesResponse Response) ;
	}
	
	public TSBKMIPGetAttributesCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPGetAttributesCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPGetAttributesCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The name and parameter classes passed below must match Callback exactly, because the handler
	 * is looked up by that name. Renaming breaks it.
	 */
	public TSBKMIPGetAttributesCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipGetAttributesCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPGetAttributesResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Arguments are passed in the declared order, Sender first.
	 */
	public final void invoke(TObject Sender, TElKMIPGetAttributesResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
