/*
 * Wraps a handler fired with just the sender once a TLS tunnel is set up. It can be bound from a
 * TMethod, from an object and a method name, or from a Callback.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 This event is fired when a TLS tunnel gets established.
*/
public final class TSBTLSEstablishedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbtlsEstablishedEventCallback(TObject Sender);
	}
	

	
	public TSBTLSEstablishedEvent()
	{
	}

	public TSBTLSEstablishedEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBTLSEstablishedEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBTLSEstablishedEvent(Callback acallback)
	{
		// The single TObject class matches the one Callback parameter; fpcDeepCopy then moves the
		// binding into this event's method.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbtlsEstablishedEventCallback", new Class[]{TObject.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject Sender)
	{
		// A one-element array carries the sender, and any value the handler returns is discarded.
		this.invokeObjectFunc(new Object[] {Sender});
	}
	
}
