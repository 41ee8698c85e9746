/*
 * Wraps a bound method that receives a sender and an integer progress value and answers with a
 * boolean.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPDFProgressEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		boolean tsbpdfProgressEventCallback(TObject sender, int progress);
	}

	public TSBPDFProgressEvent()
	{
	}

	public TSBPDFProgressEvent(TMethod m)
	{
		super(m);
	}

	public TSBPDFProgressEvent(Object obj, String methodname, Class[] argtypes)
	{
		super(obj, methodname, argtypes);
	}

	public TSBPDFProgressEvent(Callback cb)
	{
		// The method name and Class array must match the Callback declaration; this.method is
		// handed to fpcDeepCopy of the temporary's binding.
		FpcBaseProcVarType proc = new FpcBaseProcVarType(cb, "tsbpdfProgressEventCallback",                                                new Class[]{TObject.class, int.class});
		proc.method.fpcDeepCopy(this.method);
	}

	public final boolean invoke(TObject sender, int progress)
	{
		// progress is boxed for the call, and the result is cast to Boolean and unboxed, so the
		// bound method must return a non-null Boolean.
		return (boolean) ((java.lang.Boolean) (invokeObjectFunc(new Object[]{sender, progress})));
	}

}
