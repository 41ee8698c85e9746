/*
 * Holds a key exchange algorithm id with the private and public values of one generated key share.
 * The constructor calls reset, which sets the id to -1 and empties both values, so a new instance
 * reports isUndefined until a real id is set. assign passes the source values through cloneArray
 * before handing them to the setters, while the setters store the reference they get. Destroy
 * releases both buffers.
 */
package obnorix.SSLCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSLKeyShareInfo extends TSBBaseObject
{
	protected int FKexAlgorithm;
	protected byte[] FPrivateValue;
	protected byte[] FPublicValue;

	@Override
	public void Destroy()
	{
		byte[][] privateHolder = new byte[][]{FPrivateValue};
		SBUtils.releaseArray(privateHolder);
		FPrivateValue = privateHolder[0];
		byte[][] publicHolder = new byte[][]{FPublicValue};
		SBUtils.releaseArray(publicHolder);
		FPublicValue = publicHolder[0];
		super.Destroy();
	}

	public final void assign(TElSSLKeyShareInfo source)
	{
		FKexAlgorithm = source.FKexAlgorithm;
		setPrivateValue(SBBufferUtils.cloneArray(source.FPrivateValue));
		setPublicValue(SBBufferUtils.cloneArray(source.FPublicValue));
	}

	public final void reset()
	{
		// isUndefined tests for -1, so any other id, including 0, counts as defined.
		FKexAlgorithm = -1;
		FPrivateValue = SBUtils.emptyArray();
		FPublicValue = SBUtils.emptyArray();
	}

	public final boolean isUndefined()
	{
		return FKexAlgorithm == -1;
	}

	public TElSSLKeyShareInfo()
	{
		reset();
	}

    //#region Properties
	public int getKexAlgorithm()
	{
		return FKexAlgorithm;
	}

	public byte[] getPrivateValue()
	{
		return FPrivateValue;
	}

	public byte[] getPublicValue()
	{
		return FPublicValue;
	}

	public void setKexAlgorithm(int value)
	{
		FKexAlgorithm = value;
	}

	public void setPrivateValue(byte[] value)
	{
		FPrivateValue = value;
	}

	public void setPublicValue(byte[] value)
	{
		FPublicValue = value;
	}

    //#endregion

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
