/*
 * Wraps a handler for received plain data, invoked with the sender and the data bytes and
 * returning nothing.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 Fired when plain data is received.
*/
public final class TSBPlainDataEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbPlainDataEventCallback(TObject Sender, byte[] DataBuffer);
	}
	

	
	public TSBPlainDataEvent()
	{
	}

	public TSBPlainDataEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBPlainDataEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBPlainDataEvent(Callback acallback) throws ClassNotFoundException
	{
		// Class.forName("[B") yields byte[] to match the Callback signature, which is why this
		// constructor declares ClassNotFoundException.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbPlainDataEventCallback", new Class[]{TObject.class,Class.forName("[B")});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject Sender, byte[] DataBuffer)
	{
		// The handler gets the very array the caller passed, null included.
		this.invokeObjectFunc(new Object[] {Sender,DataBuffer});
	}
	
}
