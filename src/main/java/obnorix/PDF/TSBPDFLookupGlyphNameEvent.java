/*
 * Wraps a bound method that maps a glyph number, given a sender, to a name string.
 */
package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPDFLookupGlyphNameEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		String tsbpdfLookupGlyphNameEventCallback(TObject sender, int glyph);
	}

	public TSBPDFLookupGlyphNameEvent()
	{
	}

	public TSBPDFLookupGlyphNameEvent(TMethod m)
	{
		super(m);
	}

	public TSBPDFLookupGlyphNameEvent(Object obj, String methodname, Class[] argtypes)
	{
		super(obj, methodname, argtypes);
	}

	public TSBPDFLookupGlyphNameEvent(Callback cb)
	{
		// The method name and Class array, with int.class for the glyph, must match the Callback
		// declaration; this.method is handed to fpcDeepCopy of the temporary's binding.
		FpcBaseProcVarType proc = new FpcBaseProcVarType(cb, "tsbpdfLookupGlyphNameEventCallback",                                                new Class[]{TObject.class, int.class});
		proc.method.fpcDeepCopy(this.method);
	}

	public final String invoke(TObject sender, int glyph)
	{
		// glyph is boxed to Integer for the call; the result is cast to String.
		return (java.lang.String) (invokeObjectFunc(new Object[]{sender, glyph}));
	}

}
