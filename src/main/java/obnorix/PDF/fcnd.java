package obnorix.PDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Byte checker of the PDF parser: a function of one byte giving true or false (the SBPDFCore cnd*
 * functions, bound by name).
 */
public final class fcnd extends FpcBaseProcVarType
{
	public final boolean invoke(byte c)
	{
		// The byte is boxed into the argument array; a null result throws NullPointerException
		// when unboxed.
		return (Boolean)invokeObjectFunc(new Object[] {c});
	}

	public fcnd(Object TObject, String subroutineName, Class<?>[] parameters)
	{
		super(TObject, subroutineName, parameters);
	}

	public fcnd(TMethod method)
	{
		super(method);
	}

	public fcnd()
	{
	}
}
