package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPEncryptResponse;

public final class TSBKMIPEncryptCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipEncryptCompletedEventCallback(TObject Sender, TElKMIPEncryptResponse Response) ;
	}
	
	public TSBKMIPEncryptCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPEncryptCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPEncryptCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The name and parameter classes passed below must match Callback exactly, because the handler
	 * is looked up by that name.
	 */
	public TSBKMIPEncryptCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipEncryptCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPEncryptResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Arguments are passed in the declared order, Sender first.
	 */
	public final void invoke(TObject Sender, TElKMIPEncryptResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
