/*
 * Wraps a bound method that is notified with a sender and a TElPDFCreateTemporaryStreamEventParams
 * object and returns nothing.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPDFCreateTemporaryStreamEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbpdfCreateTemporaryStreamEventCallback(TObject sender, TElPDFCreateTemporaryStreamEventParams eventParams);
	}

	public TSBPDFCreateTemporaryStreamEvent()
	{
	}

	public TSBPDFCreateTemporaryStreamEvent(TMethod m)
	{
		super(m);
	}

	public TSBPDFCreateTemporaryStreamEvent(Object obj, String methodname, Class[] argtypes)
	{
		super(obj, methodname, argtypes);
	}

	public TSBPDFCreateTemporaryStreamEvent(Callback cb)
	{
		// The method name and Class array must match the Callback declaration; this.method is
		// handed to fpcDeepCopy of the temporary's binding.
		FpcBaseProcVarType proc = new FpcBaseProcVarType(cb, "tsbpdfCreateTemporaryStreamEventCallback",                                                new Class[]{TObject.class, TElPDFCreateTemporaryStreamEventParams.class});
		proc.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, TElPDFCreateTemporaryStreamEventParams eventParams)
	{
		// Passes the caller's params instance itself, so anything the callback sets on it is
		// visible to the caller afterwards.
		invokeObjectFunc(new Object[]{sender, eventParams});
	}

}
