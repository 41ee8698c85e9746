/*
 * Wraps a bound method that receives a sender, the signature being prepared and a TSBBoolean
 * invisible holder, and returns nothing.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBPDFPrepareSignatureWidgetEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbpdfPrepareSignatureWidgetEventCallback(TObject sender, TElPDFSignature signature, TSBBoolean invisible);
	}

	public TSBPDFPrepareSignatureWidgetEvent()
	{
	}

	public TSBPDFPrepareSignatureWidgetEvent(TMethod m)
	{
		super(m);
	}

	public TSBPDFPrepareSignatureWidgetEvent(Object obj, String methodname, Class[] argtypes)
	{
		super(obj, methodname, argtypes);
	}

	public TSBPDFPrepareSignatureWidgetEvent(Callback cb)
	{
		// The method name and Class array must match the Callback declaration; this.method is
		// handed to fpcDeepCopy of the temporary's binding.
		FpcBaseProcVarType proc = new FpcBaseProcVarType(cb, "tsbpdfPrepareSignatureWidgetEventCallback",                                                new Class[]{TObject.class, TElPDFSignature.class, TSBBoolean.class});
		proc.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, TElPDFSignature signature, TSBBoolean invisible)
	{
		// Passes the caller's TSBBoolean instance itself, so any change the callback makes to it
		// is visible to the caller once invoke returns.
		invokeObjectFunc(new Object[]{sender, signature, invisible});
	}

}
