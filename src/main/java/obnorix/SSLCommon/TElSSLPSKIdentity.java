/*
 * Carries one pre-shared key identity with its key, binder and ticket age, plus the cipher suite,
 * hash algorithm, resumption flag and an untyped session object tied to it. setIdentity and
 * setPreSharedKey store what cloneArray returns, while setBinder and setSessionInfo keep the
 * reference they get. Destroy releases the identity buffer before base teardown.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSLPSKIdentity extends TSBBaseObject
{
	protected int FObfuscatedTicketAge;
	protected int FHashAlgorithm;
	/**
	 * Held as a signed short, so suite codes above 0x7FFF read as negative: 0xC02F is returned as
	 * -16337.
	 */
	protected short FCipherSuite;
	protected byte[] FIdentity;
	protected byte[] FPreSharedKey;
	protected boolean FResumptionPSK;
	protected byte[] FBinder;
	/**
	 * Stored by reference and not freed by Destroy, so its lifetime stays with whoever set it.
	 */
	protected TObject FSessionInfo;

	@Override
	public void Destroy()
	{
		byte[][] FIdentityHolder = new byte[][]{FIdentity};
		SBUtils.releaseArray(FIdentityHolder);
		FIdentity = FIdentityHolder[0];
		super.Destroy();
	}

    //#region Properties
	public final void setIdentity(byte[] value)
	{
		FIdentity = SBBufferUtils.cloneArray(value);
	}

	public final void setPreSharedKey(byte[] value)
	{
		FPreSharedKey = SBBufferUtils.cloneArray(value);
	}

	public byte[] getBinder()
	{
		return FBinder;
	}

	public short getCipherSuite()
	{
		return FCipherSuite;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public byte[] getIdentity()
	{
		return FIdentity;
	}

	public int getObfuscatedTicketAge()
	{
		return FObfuscatedTicketAge;
	}

	public byte[] getPreSharedKey()
	{
		return FPreSharedKey;
	}

	public boolean getResumptionPSK()
	{
		return FResumptionPSK;
	}

	public TObject getSessionInfo()
	{
		return FSessionInfo;
	}

	public void setBinder(byte[] value)
	{
		FBinder = value;
	}

	public void setCipherSuite(short value)
	{
		FCipherSuite = value;
	}

	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}

	public void setObfuscatedTicketAge(int value)
	{
		FObfuscatedTicketAge = value;
	}

	public void setResumptionPSK(boolean value)
	{
		FResumptionPSK = value;
	}

	public void setSessionInfo(TObject value)
	{
		FSessionInfo = value;
	}

    //#endregion

	public TElSSLPSKIdentity()
	{
		// FPreSharedKey and FBinder are not set here and stay null until their setters run.
		FIdentity = SBUtils.emptyArray();
		FObfuscatedTicketAge = 0;
		// The hash algorithm starts at 32767 rather than 0.
		FHashAlgorithm = 32767;
		FCipherSuite = 0;
		FResumptionPSK = false;
		FSessionInfo = null;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
