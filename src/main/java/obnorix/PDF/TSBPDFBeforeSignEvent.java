/*
 * Wraps a bound method that takes a sender and a TElPDFSignature and returns nothing; invoke
 * passes both, in that order, to the bound method.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPDFBeforeSignEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbpdfBeforeSignEventCallback(TObject sender, TElPDFSignature signature);
	}

	public TSBPDFBeforeSignEvent()
	{
	}

	public TSBPDFBeforeSignEvent(TMethod m)
	{
		super(m);
	}

	public TSBPDFBeforeSignEvent(Object obj, String methodname, Class[] argtypes)
	{
		super(obj, methodname, argtypes);
	}

	public TSBPDFBeforeSignEvent(Callback cb)
	{
		// The method name and Class array must match the Callback declaration; this.method is
		// handed to fpcDeepCopy of the temporary wrapper's binding, and the temporary is not kept.
		FpcBaseProcVarType proc = new FpcBaseProcVarType(cb, "tsbpdfBeforeSignEventCallback",                                                new Class[]{TObject.class, TElPDFSignature.class});
		proc.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, TElPDFSignature signature)
	{
		invokeObjectFunc(new Object[]{sender, signature});
	}

}
