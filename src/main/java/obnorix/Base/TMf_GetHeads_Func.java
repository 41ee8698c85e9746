/*
 * Typed wrapper that calls a bound method with a byte range, two int arrays with offsets, a mask,
 * a size and a result array.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TMf_GetHeads_Func extends FpcBaseProcVarType
{

	public TMf_GetHeads_Func()
	{
	}

	public TMf_GetHeads_Func(Object ext_obj, String method_name, Class<?>[] argClass)
	{
		super(ext_obj, method_name, argClass);
	}

	public TMf_GetHeads_Func(TMethod m)
	{
		super(m);
	}


	/**
	 * Boxes the int arguments with Integer.valueOf. The arrays go in by reference, so anything the
	 * target writes into h, pos or Result is visible to the caller. No value is returned.
	 */
	public final void invoke(byte[] data, int dataStartOffset, int dataLen, int[] h, int hStartOffset, int hashMask, int[] pos, int posStartOffset, int size, int[] Result)
	{
		this.invokeObjectFunc(new Object []{data, Integer.valueOf(dataStartOffset), Integer.valueOf(dataLen), h, Integer.valueOf(hStartOffset), Integer.valueOf(hashMask), pos, Integer.valueOf(posStartOffset), Integer.valueOf(size), Result});
	}

}
