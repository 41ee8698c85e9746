/*
 * Holds one key share, a group number plus share bytes, and serializes it for an extension body.
 * encodeForExtension writes the group as two bytes high-first, then the share length as two bytes
 * high-first, then the share. setShare and assign store what SBBufferUtils.cloneArray returns, and
 * Destroy releases the share buffer.
 */
package obnorix.SSLCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElSSLKeyShare extends TSBBaseObject
{
	protected int FNamedGroup;
	protected byte[] FShare;

	@Override
	public void Destroy()
	{
		byte[][] shareHolder = new byte[][]{FShare};
		SBUtils.releaseArray(shareHolder);
		FShare = shareHolder[0];
		super.Destroy();
	}

    //#region Public methods
	public final void setShare(byte[] share)
	{
		FShare = SBBufferUtils.cloneArray(share);
	}

	protected final byte[] encodeForExtension()
	{
		byte[] result;
		int len;
		// A null share is encoded as length 0 with no body.
		len = FShare != null ? FShare.length : 0;
		result = SBBufferUtils.sbConcatArrays((byte)((len >>> 8) & 255), (byte)(len & 255), FShare);
		// The group is prepended after the length, so group 29 with a 65-byte share gives 00 1D 00
		// 41 followed by the 65 bytes.
		result = SBBufferUtils.sbConcatArrays((byte)((FNamedGroup >>> 8) & 255), (byte)(FNamedGroup & 255), result);
		return result;
	}

	public final void assign(TElSSLKeyShare source)
	{
		FNamedGroup = source.FNamedGroup;
		setShare(source.FShare);
	}

	public final void reset()
	{
		FNamedGroup = 0;
		FShare = SBUtils.emptyArray();
	}

	public TElSSLKeyShare()
	{
		FNamedGroup = 0;
		FShare = SBUtils.emptyArray();
	}

    //#endregion

    //#region Properties
	public int getNamedGroup()
	{
		return FNamedGroup;
	}

	public byte[] getShare()
	{
		return FShare;
	}

	public void setNamedGroup(int value)
	{
		FNamedGroup = value;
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
