/*
 * Record that holds an oKey array next to a nested context, delegating most state handling to that
 * context.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TMACSHA512Context extends FpcBaseRecordType
{
	public byte[] oKey;
	public TSHA512Context Ctx;

	/**
	 * Creates the nested context eagerly, so clone, fpcDeepCopy and fpcInitializeRec can use Ctx
	 * without a null check.
	 */
	public TMACSHA512Context()
	{
		this.Ctx = new TSHA512Context();
	}

	/**
	 * Sets oKey to 128 bytes and then initializes the nested context.
	 */
	public final void initialize()
	{
		this.oKey = SBBufferUtils.newByteArray(128);
		this.Ctx.initialize();
	}

	/**
	 * The clone shares oKey with this record. The nested state goes into the clone's own Ctx
	 * instance through that context's fpcDeepCopy.
	 */
	@Override
	public final Object clone()
	{
		TMACSHA512Context dst = new TMACSHA512Context();
		dst.oKey = this.oKey;
		this.Ctx.fpcDeepCopy(dst.Ctx);
		return dst;
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TMACSHA512Context dst = (TMACSHA512Context) src;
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
		TMACSHA512Context.fpc_init_typed_consts_helper();
	}
}
