/*
 * Wraps a bound method that turns a string into a byte array, given a container object.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPDFConvertStringToAnsiEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		byte[] tsbpdfConvertStringToAnsiEventCallback(TObject container, String s);
	}

	public TSBPDFConvertStringToAnsiEvent()
	{
	}

	public TSBPDFConvertStringToAnsiEvent(TMethod m)
	{
		super(m);
	}

	public TSBPDFConvertStringToAnsiEvent(Object obj, String methodname, Class[] argtypes)
	{
		super(obj, methodname, argtypes);
	}

	public TSBPDFConvertStringToAnsiEvent(Callback cb)
	{
		// The method name and Class array must match the Callback declaration; this.method is
		// handed to fpcDeepCopy of the temporary's binding.
		FpcBaseProcVarType proc = new FpcBaseProcVarType(cb, "tsbpdfConvertStringToAnsiEventCallback",                                                new Class[]{TObject.class, String.class});
		proc.method.fpcDeepCopy(this.method);
	}

	public final byte[] invoke(TObject container, String s)
	{
		// Returns whatever the bound method produced, cast to byte[].
		return (byte[]) (invokeObjectFunc(new Object[]{container, s}));
	}

}
