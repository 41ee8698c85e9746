/*
 * Wraps the handler run when a certify operation completes, receiving the sender and a
 * TElKMIPCertifyResponse. Handlers bind through a TMethod, through an object plus method name and
 * parameter types, or through the Callback interface.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPCertifyResponse;

public final class TSBKMIPCertifyCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipCertifyCompletedEventCallback(TObject Sender, TElKMIPCertifyResponse Response) ;
	}
	
	public TSBKMIPCertifyCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPCertifyCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPCertifyCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The temporary wrapper resolves the callback method from this name and class array, and its
	 * method is then deep-copied here, so they must match Callback.
	 */
	public TSBKMIPCertifyCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipCertifyCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPCertifyResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sends both arguments through invokeObjectFunc and ignores the result.
	 */
	public final void invoke(TObject Sender, TElKMIPCertifyResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
