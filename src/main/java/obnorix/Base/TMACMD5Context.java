/*
 * Record holding three key arrays, a data buffer with its fill count, a size and four int words A
 * to D. initialize gives the arrays their working sizes, while fpcInitializeRec empties them.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMACMD5Context extends FpcBaseRecordType
{
	public byte[] NKey;
	public byte[] iKey;
	public byte[] oKey;
	public int Size;
	public byte[] Buffer;
	public int BufSize;
	public int A;
	public int B;
	public int C;
	public int D;

	/**
	 * Allocates 64-byte NKey, iKey and Buffer and an 80-byte oKey. Code that writes at those sizes
	 * needs this call first, because after fpcInitializeRec all four arrays have length zero.
	 */
	public final void initialize()
	{
		this.NKey = SBBufferUtils.newByteArray(64);
		this.iKey = SBBufferUtils.newByteArray(64);
		this.oKey = SBBufferUtils.newByteArray(80);
		this.Buffer = SBBufferUtils.newByteArray(64);
	}

	/**
	 * Copies every field into the argument. The arrays are shared by reference, so the two records
	 * then write into the same buffers.
	 */
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMACMD5Context dst = (TMACMD5Context) src;
		dst.NKey = this.NKey;
		dst.iKey = this.iKey;
		dst.oKey = this.oKey;
		dst.Size = this.Size;
		dst.Buffer = this.Buffer;
		dst.BufSize = this.BufSize;
		dst.A = this.A;
		dst.B = this.B;
		dst.C = this.C;
		dst.D = this.D;
	}

	public final void fpcInitializeRec()
	{
		this.NKey = new byte[0];
		this.iKey = new byte[0];
		this.oKey = new byte[0];
		this.Buffer = new byte[0];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TMACMD5Context.fpc_init_typed_consts_helper();
	}
}
