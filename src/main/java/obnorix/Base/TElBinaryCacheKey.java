/*
 * Wraps a byte array so that hash maps compare keys by content: equals and hashCode both work on
 * the array elements.
 */
package obnorix.Base;

import java.util.Arrays;

import org.freepascal.rtl.TObject;

public class TElBinaryCacheKey extends TObject 
{
	byte[] FKey;

	public void Destroy()
	{
		FKey = new byte[0];
		super.Destroy();
	}

	public boolean equals(java.lang.Object Obj)
	{
		// Obj is cast without a check, so comparing with an object of another type throws
		// ClassCastException.
		return Arrays.equals(this.FKey, ((TElBinaryCacheKey)Obj).FKey);
	}

	public int hashCode()
	{
		return Arrays.hashCode(this.FKey);
	}

	public TElBinaryCacheKey(byte[] aKey)
	{
		// Stored without copying, so changing these bytes while the key sits in a map changes its
		// hash.
		this.FKey = aKey;
	}

	public static void fpc_init_typed_consts_helper()
	{
	
	}

	public TElBinaryCacheKey()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
