/*
 * Holds a handler that gets the sender and a TElSimpleFTPSClient instance. It can be bound by
 * name, by TMethod or by Callback, and invoke passes both arguments in order.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This event is intended for in-depth control over the inner FTPS Client class
 */
public final class TSBFTPSInnerClientEvent extends FpcBaseProcVarType
{
	public interface Callback {
		void tsbftpsInnerClientEventCallback(TObject Sender, TElSimpleFTPSClient Client);
	}

	public final void invoke(TObject Sender, TElSimpleFTPSClient Client) {
		invokeObjectFunc(new Object[]{Sender, Client});
	}

	public TSBFTPSInnerClientEvent()
	{
	}

	public TSBFTPSInnerClientEvent(Object aSelf, String aProcName, Class<?>[] aProcArgs)
	{
		super(aSelf, aProcName, aProcArgs);
	}

	public TSBFTPSInnerClientEvent(TMethod aHandler)
	{
		super(aHandler);
	}

	public TSBFTPSInnerClientEvent(Callback aCallback)
	{
		FpcBaseProcVarType tmHandler;
		// The name string and class list repeat the Callback signature and must change along with
		// it.
		tmHandler = new FpcBaseProcVarType(aCallback, "tsbftpsInnerClientEventCallback", new Class<?>[]{TObject.class, TElSimpleFTPSClient.class});
		FpcBaseProcVarType handler = tmHandler;
		handler.method.fpcDeepCopy(method);
	}

}
