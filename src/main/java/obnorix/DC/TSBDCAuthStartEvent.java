/*
 * Wraps a handler that receives a sender, server hello bytes, a timestamp and a TSBBoolean as a
 * callable method object. Unlike the certificate event, its Callback constructor declares no
 * checked exception and instead rethrows any failure unchanged through rethrowUnchecked.
 */
package obnorix.DC;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBDCAuthStartEvent extends FpcBaseProcVarType
{

	public TSBDCAuthStartEvent()
	{
		super();
	}

	public TSBDCAuthStartEvent(Object obj, String methodName, Class[] params)
	{
		super(obj, methodName, params);

	}

	public TSBDCAuthStartEvent(TMethod fpcMethod)
	{
		super(fpcMethod);
	}

	public static interface Callback
	{
		public void tsbdcAuthStartEventCallback(TObject sender, byte[] ServerHello, java.util.Date Timestamp, TSBBoolean Valid);
	}

	public TSBDCAuthStartEvent(Callback callbackImpl)  {
		try {
			// Class.forName("[B") resolves the byte[] class so that the parameter types match the
			// callback's signature.
			FpcBaseProcVarType callbackProcVar = new FpcBaseProcVarType(callbackImpl, "tsbdcAuthStartEventCallback", new 	Class[] {TObject.class, Class.forName("[B"), Date.class, TSBBoolean.class});
	
		callbackProcVar.method.fpcDeepCopy(this.method);
		} catch (Throwable e) {
            // Any Throwable from the binding, such as ClassNotFoundException, escapes as it is,
            // even though the constructor declares nothing.
            throw rethrowUnchecked(e);       
        }

	}

	public final void invoke(TObject sender, byte[] ServerHello, java.util.Date Timestamp, TSBBoolean Valid)
	{
		invokeObjectFunc(new Object[] {sender, ServerHello, Timestamp, Valid});
	}

	// Rethrows the original exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to T is unchecked, so the original exception is thrown unchanged; the
		// RuntimeException return type only lets callers write throw rethrowUnchecked(e) and is
		// never returned.
		throw (T) thrown;
	}

}
