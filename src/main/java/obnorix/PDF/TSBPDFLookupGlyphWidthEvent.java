/*
 * Wraps a bound method that receives a sender, a glyph number and a TSBInteger width holder, and
 * returns nothing.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TSBPDFLookupGlyphWidthEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void tsbpdfLookupGlyphWidthEventCallback(TObject sender, int glyph, TSBInteger width);
	}

	public TSBPDFLookupGlyphWidthEvent()
	{
	}

	public TSBPDFLookupGlyphWidthEvent(TMethod m)
	{
		super(m);
	}

	public TSBPDFLookupGlyphWidthEvent(Object obj, String methodname, Class[] argtypes)
	{
		super(obj, methodname, argtypes);
	}

	public TSBPDFLookupGlyphWidthEvent(Callback cb)
	{
		// The method name and Class array must match the Callback declaration; this.method is
		// handed to fpcDeepCopy of the temporary's binding.
		FpcBaseProcVarType proc = new FpcBaseProcVarType(cb, "tsbpdfLookupGlyphWidthEventCallback",                                                new Class[]{TObject.class, int.class, TSBInteger.class});
		proc.method.fpcDeepCopy(this.method);
	}

	public final void invoke(TObject sender, int glyph, TSBInteger width)
	{
		// Passes the caller's TSBInteger instance itself, so any change the callback makes to it
		// is visible to the caller.
		invokeObjectFunc(new Object[]{sender, glyph, width});
	}

}
