/*
 * Keeps a list of single-byte point format codes for extension type 11 and converts it to and from
 * its wire form, which is one count byte followed by that many codes. setExtensionData parses
 * bytes into FPoints and getExtensionData rebuilds bytes from it. In between, setPointType and
 * getPointType add, remove and test codes. The extension reports TLS 1.0 support but not TLS 1.3,
 * and gives no TLS 1.3 disposition.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElECPointsSSLExtension extends TElCustomSSLExtension
{
	
	public TElECPointsSSLExtension()
	{
		super();
	}

	/**
	 * Codes in parsed or insertion order; setPointType adds a code only when it is absent, but
	 * parsed data is taken as it stands.
	 */
	byte[] FPoints = new byte[0];

	@Override
	public int getExtensionType()
	{
		int result = 0;
		result = 11;
		return result;
	}

	@Override
	public void Destroy()
	{
		clear();
		byte[][] tempVar = new byte[1][];
		system.fpc_initialize_array_dynarr(tempVar, 0);
		tempVar[0] = FPoints;
		SBUtils.releaseArray(tempVar);
		FPoints = tempVar[0];
		super.Destroy();
	}

	@Override
	public void assign(TElCustomSSLExtension asource) throws EConvertError
	{
		if (!(asource instanceof TElECPointsSSLExtension))
			throw new EConvertError("Invalid object type");
		super.assign(asource);
		FPoints = SBBufferUtils.cloneArray(((TElECPointsSSLExtension)asource).FPoints);
	}

	@Override
	public void setExtensionData(byte[] value)
	{
		int cnt = 0, i = 0;
		super.setExtensionData(value);
		// Input under two bytes, or whose count byte disagrees with the number of bytes that
		// follow, is stored by the base class but leaves FPoints unchanged. Example: 02 00 01 has
		// count 2 and two bytes after it, so FPoints becomes 00 01.
		if (((value != null)?value.length:0) < 2)
			return;
		cnt = value[0] & 255;
		if (((value != null)?value.length:0) - 1 != cnt)
			return;
		FPoints = new byte[0];
		if (cnt < 1)
			return;
		for (i = 0; i <= cnt - 1; i ++)
		{
			FPoints = (byte[])(system.fpc_setlength_dynarr_generic(FPoints, new byte[((FPoints != null)?FPoints.length:0) + 1], false, true));
			FPoints[((FPoints != null)?FPoints.length:0) - 1] = value[i + 1];
		}
	}

	@Override
	public byte[] getExtensionData()
	{
		byte[] result = new byte[0];
		int i = 0;
		// One slot more than FPoints to hold the leading count byte; an empty list yields that
		// byte alone.
		result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[((FPoints != null)?FPoints.length:0) + 1], false, true));
		result[0] = (byte)((((FPoints != null)?FPoints.length:0) % 255));
		if (((FPoints != null)?FPoints.length:0) < 1)
			return result;
		for (i = 0; i <= ((FPoints != null)?FPoints.length:0) - 1; i ++)
		{
			result[i + 1] = FPoints[i];
		}
		return result;
	}

	@SuppressWarnings("unused")
	public final void setPointType(byte point, boolean value)
	{
		boolean found = false;
		int i = 0, p = 0;
		found = false;
		i = 0;
		p = (int)(point);
		// The search ends with i at the first match, or at the list length when the code is
		// absent.
		while ((i < ((FPoints != null)?FPoints.length:0)) && (!found))
		{
			if (FPoints[i] == p)
				found = true;
			else
				i++;
		}
		// Removal shifts every later code one place left and then trims the last slot, so the
		// remaining codes keep their order.
		if ((i < ((FPoints != null)?FPoints.length:0)) && (!value))
		{
			while (i < ((FPoints != null)?FPoints.length:0) - 1)
			{
				FPoints[i] = FPoints[i + 1];
				i++;
			}

			FPoints = (byte[])(system.fpc_setlength_dynarr_generic(FPoints, new byte[((FPoints != null)?FPoints.length:0) - 1], false, true));
		}
		else
			if (((FPoints != null)?FPoints.length:0) == i && value)
			{
				// Appending happens only when the search ran off the end, so adding a code already
				// present, or removing one that is absent, changes nothing.
				FPoints = (byte[])(system.fpc_setlength_dynarr_generic(FPoints, new byte[((FPoints != null)?FPoints.length:0) + 1], false, true));
				FPoints[((FPoints != null)?FPoints.length:0) - 1] = (byte)(p);
			}
	}

	@SuppressWarnings("unused")
	public final boolean getPointType(byte point)
	{
		boolean result = false;
		boolean found = false;
		int i = 0, p = 0;
		found = false;
		i = 0;
		p = (int)(point);
		while ((i < ((FPoints != null)?FPoints.length:0)) && (!found))
		{
			if (FPoints[i] == p)
				found = true;
			else
				i++;
		}
		result = i < ((FPoints != null)?FPoints.length:0);
		return result;
	}

	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		TSBSSLExtensionDisposition result;
		result = TSBSSLExtensionDisposition.tedUnknown;
		return result;
	}

	@Override
	protected boolean getTLS13AllowedInHelloRetryRequest()
	{
		boolean result ;
		result = false;
		return result;
	}

	@Override
	public boolean getSupportedByTLS13()
	{
		boolean result = false;
		result = false;
		return result;
	}

	@Override
	public boolean getSupportedByTLS10()
	{
		boolean result = false;
		result = true;
		return result;
	}

	@Override
	protected EnumSet getTLS13SupportedDispositions()
	{
		// The set of allowed TLS 1.3 placements is empty.
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		system.fpc_enumset_copy(EnumSet.noneOf(TSBSSLExtensionDisposition.class), result);
		return result;
	}

	@Override
	@SuppressWarnings("unused")
	public void setExtensionType(int value)
	{
	}

}
