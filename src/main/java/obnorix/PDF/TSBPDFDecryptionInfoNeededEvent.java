/*
 * Wraps a bound method that takes only the sender and returns nothing.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPDFDecryptionInfoNeededEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbpdfDecryptionInfoNeededEventCallback(TObject sender);
	}

	public TSBPDFDecryptionInfoNeededEvent()
	{
	}

	public TSBPDFDecryptionInfoNeededEvent(TMethod m)
	{
		super(m);
	}

	public TSBPDFDecryptionInfoNeededEvent(Object obj, String methodname, Class[] argtypes)
	{
		super(obj, methodname, argtypes);
	}

	public TSBPDFDecryptionInfoNeededEvent(Callback cb)
	{
		// The method name and single-entry Class array must match the Callback declaration;
		// this.method is handed to fpcDeepCopy of the temporary's binding.
		FpcBaseProcVarType proc = new FpcBaseProcVarType(cb, "tsbpdfDecryptionInfoNeededEventCallback",                                                new Class[]{TObject.class});
		proc.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender)
	{
		invokeObjectFunc(new Object[]{sender});
	}

}
