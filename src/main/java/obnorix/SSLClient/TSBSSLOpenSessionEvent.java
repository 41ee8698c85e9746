/*
 * Wraps a handler for a session being opened, invoked with the sender and a compliance flag and
 * returning nothing.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 Fires when the session is getting opened.
*/
public final class TSBSSLOpenSessionEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbsslOpenSessionEventCallback(TObject Sender, boolean Compliant);
	}
	

	
	public TSBSSLOpenSessionEvent()
	{
	}

	public TSBSSLOpenSessionEvent(Object aobject, String ainvokeMethodName, Class[] aargClasses)
	{
		super(aobject, ainvokeMethodName, aargClasses);
	}

	public TSBSSLOpenSessionEvent(TMethod atmethod)
	{
		super(atmethod);
	}

	public TSBSSLOpenSessionEvent(Callback acallback)
	{
		// boolean.class is the primitive type, which matches the Callback's boolean parameter
		// rather than Boolean.
		FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(acallback, "tsbsslOpenSessionEventCallback", new Class[]{TObject.class,boolean.class});
		callbackProcVar.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject Sender, boolean Compliant)
	{
		// Compliant is autoboxed into a Boolean when it is placed in the argument array.
		this.invokeObjectFunc(new Object[] {Sender,Compliant});
	}
	
}
