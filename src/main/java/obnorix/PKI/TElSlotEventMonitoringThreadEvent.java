/*
 * Callable wrapper for a slot-event handler taking the sender and a slot ID, built from a
 * Callback, a TMethod or a target object and method name.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSlotEventMonitoringThreadEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tElSlotEventMonitoringThreadEventCallback(TObject Sender, int slotID);
	}

	public TElSlotEventMonitoringThreadEvent()
	{
		super();
	}

	public TElSlotEventMonitoringThreadEvent(Object proxyTarget, String methodName, Class[] paramClasses)
	{
		super(proxyTarget, methodName, paramClasses);
	}

	public TElSlotEventMonitoringThreadEvent(TMethod proxyMethod)
	{
		super(proxyMethod);
	}

	public TElSlotEventMonitoringThreadEvent(Callback proc)
	{
		// Binds a temporary proc var to the interface method by its name and parameter types, then
		// copies its method into this instance.
		FpcBaseProcVarType procVar = new FpcBaseProcVarType(proc, "tElSlotEventMonitoringThreadEventCallback", new Class[]{TObject.class, int.class});
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject sender, int slotID)
	{
		// The slot ID is boxed into the argument array with the sender.
		invokeObjectFunc(new Object[]{sender, slotID});
	}
}
