/*
 * Record laid out like the MD5 variant but with a fifth int word E. initialize sizes the arrays,
 * and fpcInitializeRec empties them.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMACSHA1Context extends FpcBaseRecordType
{
	public byte[] NKey;
	public byte[] iKey;
	public byte[] oKey;
	public int Size;
	public byte[] Buffer;
	public int BufSize;
	public int E;
	public int A;
	public int B;
	public int C;
	public int D;

	/**
	 * Allocates 64-byte NKey, iKey and Buffer and an 84-byte oKey. Code that writes at those sizes
	 * needs this call first, since fpcInitializeRec leaves each array at length zero.
	 */
	public final void initialize()
	{
		this.NKey = SBBufferUtils.newByteArray(64);
		this.iKey = SBBufferUtils.newByteArray(64);
		this.oKey = SBBufferUtils.newByteArray(84);
		this.Buffer = SBBufferUtils.newByteArray(64);
	}

	/**
	 * Copies all fields into the argument, including E. The four arrays are shared by reference,
	 * not duplicated.
	 */
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMACSHA1Context dst = (TMACSHA1Context) src;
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
		dst.E = this.E;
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
		TMACSHA1Context.fpc_init_typed_consts_helper();
	}
}
