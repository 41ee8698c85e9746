/*
 * Holds the handler run when an add-attribute operation finishes, receiving the sender and a
 * TElKMIPAddAttributeResponse. Binding works through a TMethod, through an object plus method name
 * and parameter types, or through the Callback interface, and invoke passes both arguments on.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;

public final class TSBKMIPAddAttributeCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		public void tsbkmipAddAttributeCompletedEventCallback(TObject Sender, TElKMIPAddAttributeResponse Response) ;
	}
	
	public TSBKMIPAddAttributeCompletedEvent()
	{
		super();
	}
	
	public TSBKMIPAddAttributeCompletedEvent(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPAddAttributeCompletedEvent(TMethod method)
	{
		super(method);
	}
	
	/**
	 * The method name string and class array passed to the temporary wrapper must match the
	 * Callback signature, because its method is copied into this instance.
	 */
	public TSBKMIPAddAttributeCompletedEvent(Callback aCallback)
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipAddAttributeCompletedEventCallback", new Class<?>[] {TObject.class, TElKMIPAddAttributeResponse.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * Any result from invokeObjectFunc is dropped.
	 */
	public final void invoke(TObject Sender, TElKMIPAddAttributeResponse Response)
	{
		invokeObjectFunc(new Object[] {Sender, Response});
	}
}
