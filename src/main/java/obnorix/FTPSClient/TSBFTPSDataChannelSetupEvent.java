/*
 * Holds a handler that takes only the sender. It can be bound by name, by TMethod or by Callback,
 * and invoke wraps the sender in a one-element array.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This event is fired at data channel establishment.
 */
public final class TSBFTPSDataChannelSetupEvent extends FpcBaseProcVarType
{
	public interface Callback {
		void tsbftpsDataChannelSetupEventCallback(TObject Sender);
	}

	public final void invoke(TObject Sender) {
		invokeObjectFunc(new Object[]{Sender});
	}

	public TSBFTPSDataChannelSetupEvent()
	{
	}

	public TSBFTPSDataChannelSetupEvent(Object aSelf, String aProcName, Class<?>[] aProcArgs)
	{
		super(aSelf, aProcName, aProcArgs);
	}

	public TSBFTPSDataChannelSetupEvent(TMethod aHandler)
	{
		super(aHandler);
	}

	public TSBFTPSDataChannelSetupEvent(Callback aCallback)
	{
		FpcBaseProcVarType tmHandler;
		// The name string and single-entry class list must match the Callback method, or the
		// binding breaks.
		tmHandler = new FpcBaseProcVarType(aCallback, "tsbftpsDataChannelSetupEventCallback", new Class<?>[]{TObject.class});
		FpcBaseProcVarType handler = tmHandler;
		handler.method.fpcDeepCopy(method);
	}

}
