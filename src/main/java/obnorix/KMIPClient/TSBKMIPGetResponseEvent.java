package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

/**
 * Wraps a handler for a Get response whose Response is a raw stream rather than a parsed response
 * object.
 */
public final class TSBKMIPGetResponseEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipGetResponseEventCallback(TObject Sender, TElStream Response) ;
	}
	
	public TSBKMIPGetResponseEvent()
	{
		super();
	}
	
	public TSBKMIPGetResponseEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPGetResponseEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and class array must match the Callback method exactly, since the
	 * handler is bound by name and parameter types.
	 */
	public TSBKMIPGetResponseEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipGetResponseEventCallback", new Class<?>[] {TObject.class, TElStream.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Sender and Response are passed on in that order.
	 */
	public final void invoke(TObject Sender, TElStream Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
