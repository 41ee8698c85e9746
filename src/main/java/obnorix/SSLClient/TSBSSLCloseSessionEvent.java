/*
 * Wraps a handler for session closing, invoked with the sender and a success flag and returning
 * nothing.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 Fires when the session is closed.
*/
public final class TSBSSLCloseSessionEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbsslCloseSessionEventCallback(TObject Sender, boolean Successful);
	}
	

	
	public TSBSSLCloseSessionEvent()
	{
	}

	public TSBSSLCloseSessionEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBSSLCloseSessionEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBSSLCloseSessionEvent(Callback acallback)
	{
		// boolean.class is the primitive type, which matches the Callback's boolean parameter
		// rather than Boolean.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbsslCloseSessionEventCallback", new Class[]{TObject.class,boolean.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject Sender, boolean Successful)
	{
		// Successful is autoboxed into a Boolean when it is placed in the argument array.
		this.invokeObjectFunc(new Object[] {Sender,Successful});
	}
	
}
