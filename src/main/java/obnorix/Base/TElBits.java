/*
 * Array of booleans with index checks on every read and write, whose length is set through
 * setSize.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBits extends TObject 
{
	boolean[] FValues = new boolean[0];

	public void Destroy()
	{
		super.Destroy();
	}

	public final boolean getBits(int Index)
	{
		boolean result = false;
		// Valid indexes run from 0 to size minus 1; any other index throws a plain
		// java.lang.Exception, passed through rethrow$ so that no throws clause is needed.
		if ((Index < 0) || ((FValues != null ? FValues.length : 0) <= Index))
			throw rethrow$(new Exception("Index out of range"));
		result = FValues[Index];
		return result;
	}

	public final void setBits(int Index, boolean Value)
	{
		if ((Index < 0) || ((FValues != null ? FValues.length : 0) <= Index))
			throw rethrow$(new Exception("Index out of range"));
		FValues[Index] = Value;
	}

	public final int getSize()
	{
		return (FValues != null ? FValues.length : 0);
	}

	public final void setSize(int Value)
	{
		// new boolean[Value] is evaluated first, so a negative size throws
		// NegativeArraySizeException.
		FValues = (boolean[])system.fpc_setlength_dynarr_generic(FValues, new boolean[Value], false, true);
	}

	public static void fpc_init_typed_consts_helper()
	{
	
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so the checked exception passes through unchanged.
		throw (T) thrown;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
