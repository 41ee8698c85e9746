/*
 * Record with three fixed 16-byte arrays, a long size and a buffer fill count. Both copy paths
 * move values into the destination's existing arrays rather than handing over references.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TMD2Context extends FpcBaseRecordType
{
	/**
	 * All three arrays are allocated at construction and are never reassigned by the methods here.
	 */
	public byte[] State = new byte[16];
	public byte[] Checksum = new byte[16];
	public byte[] Buffer = new byte[16];
	public long Size;
	public int BufSize;

	/**
	 * Builds a fresh instance and passes each source array, paired with the new instance's own
	 * array, to fpc_copy_shallow_array. The clone therefore keeps separate array objects from this
	 * record.
	 */
	@Override
	public final Object clone()
	{
		TMD2Context dst = new TMD2Context();
		dst.Size = this.Size;
		system.fpc_copy_shallow_array(this.Checksum, dst.Checksum, -1, -1);
		system.fpc_copy_shallow_array(this.Buffer, dst.Buffer, -1, -1);
		dst.BufSize = this.BufSize;
		system.fpc_copy_shallow_array(this.State, dst.State, -1, -1);
		return dst;
	}

	/**
	 * Does the same as clone but writes into the given record. The order of steps has no effect,
	 * since every field is independent.
	 */
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMD2Context dst = (TMD2Context) src;
		dst.Size = this.Size;
		system.fpc_copy_shallow_array(this.Checksum, dst.Checksum, -1, -1);
		system.fpc_copy_shallow_array(this.Buffer, dst.Buffer, -1, -1);
		dst.BufSize = this.BufSize;
		system.fpc_copy_shallow_array(this.State, dst.State, -1, -1);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TMD2Context.fpc_init_typed_consts_helper();
	}
}
