/*
 * Wraps a bound method that takes a TElPDFObject container and answers with a boolean.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBPDFCallbackFunc extends FpcBaseProcVarType
{
	public interface Callback
	{
		boolean tsbpdfCallbackFuncCallback(TElPDFObject container);
	}

	public TSBPDFCallbackFunc()
	{
	}

	public TSBPDFCallbackFunc(TMethod m)
	{
		super(m);
	}

	public TSBPDFCallbackFunc(Object obj, String methodname, Class[] argtypes)
	{
		super(obj, methodname, argtypes);
	}

	public TSBPDFCallbackFunc(Callback cb)
	{
		// The method name and Class array must match the Callback declaration; this.method is
		// handed to fpcDeepCopy of the temporary's binding.
		FpcBaseProcVarType proc = new FpcBaseProcVarType(cb, "tsbpdfCallbackFuncCallback",                                                new Class[]{TElPDFObject.class});
		proc.method.fpcDeepCopy(this.method);
	}

	public final boolean invoke(TElPDFObject container)
	{
		// The result is cast to Boolean and then unboxed, so the bound method must return a
		// non-null Boolean.
		return (boolean) ((java.lang.Boolean) (invokeObjectFunc(new Object[]{container})));
	}

}
