/*
 * Record that holds an oKey array next to a nested context, delegating most state handling to that
 * context.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMACSHA256Context extends FpcBaseRecordType
{
	public byte[] oKey;
	public TSHA256Context Ctx;

	/**
	 * Creates the nested context eagerly, so clone, fpcDeepCopy and fpcInitializeRec can reach Ctx
	 * without a null check.
	 */
	public TMACSHA256Context()
	{
		this.Ctx = new TSHA256Context();
	}

	/**
	 * Sets oKey to 64 bytes and then initializes the nested context.
	 */
	public final void initialize()
	{
		this.oKey = SBBufferUtils.newByteArray(64);
		this.Ctx.initialize();
	}

	/**
	 * The clone shares oKey with this record. The nested state is copied into the clone's own Ctx
	 * instance through that context's fpcDeepCopy.
	 */
	@Override
	public final Object clone()
	{
		TMACSHA256Context dst = new TMACSHA256Context();
		dst.oKey = this.oKey;
		this.Ctx.fpcDeepCopy(dst.Ctx);
		return dst;
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMACSHA256Context dst = (TMACSHA256Context) src;
		dst.oKey = this.oKey;
		this.Ctx.fpcDeepCopy(dst.Ctx);
	}

	public final void fpcInitializeRec()
	{
		this.oKey = new byte[0];
		this.Ctx.fpcInitializeRec();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TMACSHA256Context.fpc_init_typed_consts_helper();
	}
}
