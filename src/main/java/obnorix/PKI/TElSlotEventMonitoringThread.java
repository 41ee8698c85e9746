/*
 * Runs a background loop that watches the slots of a PKCS#11 module and reports each change
 * through the OnSlotEvent handler with the affected slot ID. By default it calls
 * c_WaitForSlotEvent on the module's library handle and sleeps 500 between attempts whose result
 * is not 0. With useGetSlotInfo set, it instead polls every slot, comparing token presence before
 * and after a refresh, and then sleeps FDelay. FLastSlotID carries the slot from the loop to
 * slotIDEvent, and the loop stops only once the thread reports itself terminated.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBThreading;
import obnorix.Base.TElThread;

/**
* This object is used to monitor slot events in the background.
*/
public class TElSlotEventMonitoringThread extends TElThread
{

	protected TElPKCS11Module FModule;

	protected boolean FSynchronizeGUI;

	protected boolean FUseGetSlotInfo;

	/**
	 * Pause passed to SBThreading.sleep after each polling pass; it is used only in the
	 * useGetSlotInfo mode.
	 */
	protected int FDelay;

	/**
	 * Set just before each slotIDEvent call, which reads it as the slot ID to report.
	 */
	protected int FLastSlotID;

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected final void slotIDEvent()
	{
		// The handler runs only when a method has been assigned to it, so a thread with no handler
		// keeps polling silently.
		if (FOnSlotEvent.method.code != null)
		{
			FOnSlotEvent.invoke(this, FLastSlotID);
		}
	}

	@Override
	protected void execute()
	{
		int cnt;
		boolean ts;
		int id;

		while (true)
		{
			if (getTerminated())
			{
				break;
			}
			if (!FUseGetSlotInfo)
			{
				// One-element array that receives the slot ID written by the native wait call.
				long sID[] = new long[]{0};
				if (SBPKCS11Base.c_WaitForSlotEvent(FModule.getHLib(), 1L, sID, 0L) == 0L)
				{
					FLastSlotID = (int)sID[0];
					slotIDEvent();
				}
				else
				{
					SBThreading.sleep(500);
				}
			}
			else
			{
				try
				{
					// cnt is the last slot index, so a module with no slots gives -1 and skips the
					// pass.
					cnt = FModule.getSlotCount() - 1;
					if (cnt >= 0)
					{
						id = -1;
						// id starts at -1 because it is incremented first. With 3 slots, cnt is 2
						// and the body runs for ids 0, 1 and 2, stopping when 2 <= 2.
						do
						{
							id++;
							// Presence is read before refreshSlot and again after it, so an event
							// fires only for a slot whose token was inserted or removed since its
							// previous refresh.
							ts = FModule.getSlot(id).getTokenPresent();
							FModule.getSlot(id).refreshSlot();
							if (FModule.getSlot(id).getTokenPresent() != ts)
							{
								FLastSlotID = (int)(FModule.getSlot(id).getSlotID());
								slotIDEvent();
							}
						}
						while (!(cnt <= id));
					}
				}
				catch (Exception e)
				{
					// Errors from a polling pass are rethrown only when the default handler
					// returns true; otherwise the loop sleeps and tries again.
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
					{
						throw e;
					}
				}
				SBThreading.sleep(FDelay);
			}
		}
	}

	public TElSlotEventMonitoringThread(TElPKCS11Module module, boolean synchronizeGUI, boolean useGetSlotInfo, int delay)
	{
		super(true);
		FOnSlotEvent = new TElSlotEventMonitoringThreadEvent();
		FModule = module;
		FSynchronizeGUI = synchronizeGUI;
		FUseGetSlotInfo = useGetSlotInfo;
		FDelay = delay;
	}

	public TElSlotEventMonitoringThread(boolean createSuspended)
	{
		super(true);
		FOnSlotEvent = new TElSlotEventMonitoringThreadEvent();
		FModule = null;
		FSynchronizeGUI = false;
		FUseGetSlotInfo = false;
		FDelay = 1000;
	}

	public TElSlotEventMonitoringThread()
	{
		FOnSlotEvent = new TElSlotEventMonitoringThreadEvent();
	}

	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
	{
		public VirtualClassMethodProcVar()
		{
		}

		public VirtualClassMethodProcVar(Object proxyTarget, String methodName, Class[] paramClasses)
		{
			super(proxyTarget, methodName, paramClasses);
		}

		public VirtualClassMethodProcVar(TMethod proxyMethod)
		{
			super(proxyMethod);
		}

		public final TElSlotEventMonitoringThread invoke(boolean CreateSuspended)
		{
			return (TElSlotEventMonitoringThread) invokeObjectFunc(new Object[]{Boolean.valueOf(CreateSuspended)});
		}
	}

	// looked up by name through the virtual class method proc var in create()
	public static TElSlotEventMonitoringThread create__fpcvirtualclassmethod__(Class<? extends TElThread> objClass, boolean CreateSuspended)
	{
		return new TElSlotEventMonitoringThread(CreateSuspended);
	}

	/**
	 * Builds a proc var bound by name to create__fpcvirtualclassmethod__ on objClass, copies it
	 * into an unbound one and invokes that with createSuspended, so the factory is resolved on
	 * objClass.
	 */
	public static TElSlotEventMonitoringThread create(Class<? extends TElThread> objClass, boolean createSuspended)
	{
		VirtualClassMethodProcVar procVar = new VirtualClassMethodProcVar();
		VirtualClassMethodProcVar procVar2 = new VirtualClassMethodProcVar(objClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class});
		procVar2.fpcDeepCopy(procVar);
		return procVar.invoke(createSuspended);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected TElSlotEventMonitoringThreadEvent FOnSlotEvent;

	public TElSlotEventMonitoringThreadEvent getOnSlotEvent()
	{
		// Returns a deep copy, so changing the returned object does not replace the installed
		// handler; the setter likewise copies into the existing field.
		TElSlotEventMonitoringThreadEvent tmpFOnSlotEvent = new TElSlotEventMonitoringThreadEvent();
		FOnSlotEvent.fpcDeepCopy(tmpFOnSlotEvent);
		return tmpFOnSlotEvent;
	}

	public void setOnSlotEvent(TElSlotEventMonitoringThreadEvent value)
	{
		value.fpcDeepCopy(FOnSlotEvent);
	}
}
