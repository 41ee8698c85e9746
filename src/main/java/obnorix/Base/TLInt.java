/*
 * Object holding an int digit array with a length, a sign flag and a disposal flag.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TLInt extends TObject
{
	public int[] Digits;
	public int Length;
	public boolean Sign;
	public boolean Disposed;


	public TLInt()
	{
		// Every instance gets 768 int slots up front, whatever Length later holds.
		this.Digits = new int[768];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TLInt.fpc_init_typed_consts_helper();
	}
}
