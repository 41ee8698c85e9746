/*
 * Wraps a handler for session initialisation, invoked with the sender and a compliance flag and
 * returning nothing.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 Fires when the session is initialized.
*/
public final class TSBSSLInitSessionEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbsslInitSessionEventCallback(TObject Sender, boolean Compliant);
	}
	

	
	public TSBSSLInitSessionEvent()
	{
	}

	public TSBSSLInitSessionEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBSSLInitSessionEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBSSLInitSessionEvent(Callback acallback)
	{
		// boolean.class is the primitive type, which matches the Callback's boolean parameter
		// rather than Boolean.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbsslInitSessionEventCallback", new Class[]{TObject.class,boolean.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject Sender, boolean Compliant)
	{
		// Compliant is autoboxed into a Boolean when it is placed in the argument array.
		this.invokeObjectFunc(new Object[] {Sender,Compliant});
	}
	
}
