/*
 * Keeps a list of curve identifiers for one extension and converts it to and from its byte form: a
 * two-byte big-endian byte count followed by two bytes per identifier. setExtensionData parses
 * incoming bytes into the list, and getExtensionData builds bytes from it. setCurves,
 * isCurveEnabled, getCurve and getCurveCount edit and read the same list.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
* This class is used to manage the elliptic curve ids for the elliptic curve
* configuration.
*/
public class TElECCurvesSSLExtension extends TElCustomSSLExtension
{
	/**
	 * Kept in insertion order; setCurves appends new identifiers at the end.
	 */
	int [] FCurves = new int [0];
	public void Destroy()
	{
		clear();
		int[][] Holder = new int[1][];
		Holder[0] = FCurves;
		SBUtils.releaseArray(Holder);
		FCurves = Holder[0];
		super.Destroy();
	}

	/**
	 * Only another instance of this class is accepted. The base state is copied first, then
	 * FCurves is taken from cloneArray of the source's array.
	 */
	public void assign(TElCustomSSLExtension Value)
		throws EConvertError
	{
		if (!(Value instanceof TElECCurvesSSLExtension))
		{
			throw (new EConvertError("Invalid object type"));
		}
			super.assign(Value);
			FCurves = SBBufferUtils.cloneArray(((TElECCurvesSSLExtension)Value).FCurves);
	}

	/**
	 * The base class receives the bytes before any check, but FCurves changes only when the header
	 * count equals the number of bytes after it. Shorter or mismatched input leaves FCurves
	 * unchanged. For 00 04 00 17 00 18, the count 4 matches, J is 2, and the curves become 0x0017
	 * and 0x0018. A count of 0 empties the list, and an odd count drops the final byte.
	 */
	public void setExtensionData(byte[] Value)
	{
		super.setExtensionData(Value);
		if (Value == null)
			Value = new byte[0];
		if (Value.length < 2)
			return;
		if ((((((((((int)Value[0] & 0xFF)) << 8)) + (((int)Value[1] & 0xFF)))))) != Value.length - 2)
			return;
		int J = 0;
		int I = 0;
		FCurves = new int [0];
		I = 0;
		J = (Value.length - 2) >> 1;
		if (J >= 1)
		{
			do {
				I++;
				FCurves = (int[]) system.fpc_setlength_dynarr_generic(FCurves, new int[FCurves.length + 1], false, true);
				FCurves[- 1 + FCurves.length] = (((((int)Value[I << 1] & 0xFF)) << 8)) + ((int)Value[1 + (I << 1)] & 0xFF);
			}
			while (!(I >= J));
		}
	}

	/**
	 * Curves 0x0017 and 0x0018 give L = 4 and the bytes 00 04 00 17 00 18; only the low 16 bits of
	 * each value are written.
	 */
	public byte[] getExtensionData()
	{
		byte[] result;
		int I = 0;
		int L = 0;
		result = new byte[0];
		L = ((FCurves != null) ? FCurves.length : 0) << 1;
		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[2 + L], false, true);
		result[0] = (byte)(((L >>> 8) & 0xFF));
		result[1] = (byte)((L & 0xFF));
		I = 0;
		if ((L >> 1) - 1 >= 0)
		{
			do
			{
				I++;
				result[I << 1] = (byte)(((FCurves[I - 1] >>> 8) & 0xFF));
				result[1 + (I << 1)] = (byte)((FCurves[I - 1] & 0xFF));
			}
			while (!(I >= (L >> 1)));
		}
		return result;
	}

	/**
	 * When Value is true, Curve is appended only if absent. When Value is false, the first match
	 * is removed by shifting later entries left and shrinking the array by one, and nothing
	 * happens if Curve is absent.
	 */
	public final void setCurves(int Curve, boolean Value)
	{
		int I = 0;
		I = 0;
		while (I < (FCurves != null ? FCurves.length : 0))
		{
			if (FCurves[I] == Curve)
				break;
			I++;
		}
		if ((FCurves != null ? FCurves.length : 0) > I && !Value)
		{
			while (I < (FCurves != null ? FCurves.length : 0) - 1)
			{
				FCurves[I] = FCurves[I + 1];
				I++;
			}
			FCurves = (int[]) system.fpc_setlength_dynarr_generic(FCurves, new int[(FCurves != null ? FCurves.length : 0) - 1], false, true);
		}
		else if ((FCurves != null ? FCurves.length : 0) == I && Value)
		{
			FCurves = (int[]) system.fpc_setlength_dynarr_generic(FCurves, new int[(FCurves != null ? FCurves.length : 0) + 1], false, true);
			FCurves[- 1 + FCurves.length] = Curve;
		}
	}

	public final boolean isCurveEnabled(int Curve)
	{
		boolean result;
		int I = 0;
		result = false;
		I = 0;
		if ((FCurves != null ? FCurves.length : 0) - 1 >= 0)
		{
			do {
				I++;
				if (FCurves[I - 1] == Curve)
				{
					return true;
				}
			}
			while (!(I >= (FCurves != null ? FCurves.length : 0)));
		}
		return result;
	}

	public final int getCurve(int Index)
	{
		int result;
		result = FCurves[Index];
		return result;
	}

	public final int getCurveCount()
	{
		int result;
		result = ((FCurves != null) ? FCurves.length : 0);
		return result;
	}

	public TSBSSLExtensionDisposition getTLS13Disposition()
	
	{
		return TSBSSLExtensionDisposition.tedClientHello;
	}
	protected EnumSet getTLS13SupportedDispositions()
	
	{
		EnumSet result;
		result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		system.fpc_enumset_copy(system.fpc_enumset_from_string(TSBSSLExtensionDisposition.tedClientHello, "\ua000"), result);
		
		return result;
	}
	public int getExtensionType()
	
	{
		return 10;
	}
	public boolean getSupportedByTLS10()
	
	{
		return true;
	}
	public boolean getSupportedByTLS13()
	
	{
		return true;
	}
	protected boolean getTLS13AllowedInHelloRetryRequest()
	
	{
		return false;
	}
	public void setExtensionType(int Value)
	
	{
		// the extension type is fixed
	}

}
