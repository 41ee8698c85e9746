/*
 * Record with a fixed 64-byte buffer, its fill count, a long size and four int words. clone and
 * fpcDeepCopy both write the buffer into the destination's own array.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TMD5Context extends FpcBaseRecordType
{
	public long Size;
	/**
	 * Allocated once per instance; neither copy method replaces it.
	 */
	public byte[] Buffer = new byte[64];
	public int BufSize;
	public int A;
	public int B;
	public int C;
	public int D;

	/**
	 * Creates a new instance and hands both buffers to fpc_copy_shallow_array, so the clone keeps
	 * its own buffer object. The scalars are assigned directly.
	 */
	@Override
	public final Object clone()
	{
		TMD5Context dst = new TMD5Context();
		dst.Size = this.Size;
		system.fpc_copy_shallow_array(this.Buffer, dst.Buffer, -1, -1);
		dst.BufSize = this.BufSize;
		dst.A = this.A;
		dst.B = this.B;
		dst.C = this.C;
		dst.D = this.D;
		return dst;
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMD5Context dst = (TMD5Context) src;
		dst.Size = this.Size;
		system.fpc_copy_shallow_array(this.Buffer, dst.Buffer, -1, -1);
		dst.BufSize = this.BufSize;
		dst.A = this.A;
		dst.B = this.B;
		dst.C = this.C;
		dst.D = this.D;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TMD5Context.fpc_init_typed_consts_helper();
	}
}
