/*
 * Record holding a key array, a data array, a long state array and two int counters.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TNHContext extends FpcBaseRecordType
{
	public byte[] NH_Key;
	public byte[] Data;
	public int Next_Data_Empty;
	public int Bytes_Hashed;
	public long[] State;

	/**
	 * Assigns all five fields into the argument. The three arrays are shared by reference, so both
	 * records then work on the same buffers.
	 */
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TNHContext dst = (TNHContext) src;
		dst.NH_Key = this.NH_Key;
		dst.Data = this.Data;
		dst.Next_Data_Empty = this.Next_Data_Empty;
		dst.Bytes_Hashed = this.Bytes_Hashed;
		dst.State = this.State;
	}

	/**
	 * Resets only the arrays to length zero; Next_Data_Empty and Bytes_Hashed keep their values.
	 */
	public final void fpcInitializeRec()
	{
		this.NH_Key = new byte[0];
		this.Data = new byte[0];
		this.State = new long[0];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TNHContext.fpc_init_typed_consts_helper();
	}
}
