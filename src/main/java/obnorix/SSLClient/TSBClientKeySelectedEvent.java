/*
 * Wraps a handler that is told which pre-shared key the client selected; it is called with the
 * sender and the key bytes and returns nothing.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 Fired when the client component has selected a PSK to accept.
*/
public final class TSBClientKeySelectedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbClientKeySelectedEventCallback(TObject Sender, byte[] PSK);
	}
	

	
	public TSBClientKeySelectedEvent()
	{
	}

	public TSBClientKeySelectedEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBClientKeySelectedEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBClientKeySelectedEvent(Callback acallback) throws ClassNotFoundException
	{
		// "[B" resolves to byte[], hence the declared ClassNotFoundException. The binding is then
		// deep-copied into this event's method.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbClientKeySelectedEventCallback", new Class[]{TObject.class,Class.forName("[B")});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject Sender, byte[] PSK)
	{
		// The key array is passed as is, without copying.
		this.invokeObjectFunc(new Object[] {Sender,PSK});
	}
	
}
