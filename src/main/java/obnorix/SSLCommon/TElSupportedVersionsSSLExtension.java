/*
 * Tracks a set of protocol versions as bit flags in FVersions, plus a single preferred version,
 * and converts them to and from extension bytes. On the client side the format is a one-byte
 * length followed by two-byte version pairs; on the server side it is a single two-byte pair.
 * Pairs whose first byte is 3 and second byte is 4, 3, 2 or 1 map to bits 5, 4, 3 and 2, and the
 * value 1 stands for no version. setVersions picks the highest enabled bit as preferred, while
 * parsing picks the first recognized entry.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElSupportedVersionsSSLExtension extends TElCustomSSLExtension
{
	/**
	 * Starts with bits 5 and 4 enabled.
	 */
	protected short FVersions = (short)((1 << 5) | (1 << 4));
	protected short FPreferredVersion;
	/**
	 * True only when every bit of ver is set in FVersions; for example, FVersions 0x30 with ver
	 * 0x10 gives true.
	 */
	protected final boolean versionEnabled(short ver)
	{
		return (ver == (short)(FVersions & ver));
	}
	
	public void Destroy()
	{
		super.Destroy();
	}
	
	public void assign(TElCustomSSLExtension extension) throws EConvertError
	{
		if (!(extension instanceof TElSupportedVersionsSSLExtension))
			throw new EConvertError("Invalid object type");
		super.assign(extension);
		FVersions = ((TElSupportedVersionsSSLExtension)extension).FVersions;
	}
	
	public void setExtensionData(byte[] value)
	{
		super.setExtensionData(value);
		// Parsing starts with no versions and a preferred value of 1, so malformed or rejected
		// input leaves that state behind.
		FVersions = (short)0;
		FPreferredVersion = (short)1;
		int counter = (value == null ? 0 : value.length);
		short ver;
		if (!getServer())
		{
			if (counter < 1) return;
			// The length byte must equal the remaining byte count exactly, or parsing stops with
			// nothing set.
			if ((value[0] & 0xFF) != (counter - 1)) return;
			int pos = 1;
			// Walks pairs while they stay inside the declared length and a full pair remains,
			// skipping unknown pairs. For example, 04 03 04 03 03 sets bits 5 and 4, and bit 5
			// becomes preferred because it comes first.
			while (((pos - 1) < (value[0] & 0xFF)) && ((pos + 1) < counter))
			{
				ver = 1;
				if ((value[pos] & 0xFF) == 3)
				{
					if ((value[pos + 1] & 0xFF) == 4) ver = (short)(1 << 5);
					else if ((value[pos + 1] & 0xFF) == 3) ver = (short)(1 << 4);
					else if ((value[pos + 1] & 0xFF) == 2) ver = (short)(1 << 3);
					else if ((value[pos + 1] & 0xFF) == 1) ver = (short)(1 << 2);
				}
				if (ver != 1)
				{
					FVersions = (short)(FVersions | ver);
					if (FPreferredVersion == (short)1) FPreferredVersion = ver;
				}
				pos = pos + 2;
			}
		}
		else if (counter == 2)
		{
			// Server data must be exactly one pair, and only 3,4 is recognized; FVersions stays 0
			// on this path.
			if (((value[0] & 0xFF) == 3) && ((value[1] & 0xFF) == 4))
			{
				FPreferredVersion = (short)(1 << 5);
			}
			else
			{
				FPreferredVersion = (short)1;
			}
		}
	}
	
	public int getExtensionType()
	{
		return 43;
	}
	
	public void setExtensionType(int value)
	{
	}
	
	public boolean getSupportedByTLS10()
	{
		return false;
	}
	
	public boolean getSupportedByTLS13()
	{
		return true;
	}
	
	protected boolean getTLS13AllowedInHelloRetryRequest()
	{
		return false;
	}
	
	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		return TSBSSLExtensionDisposition.tedClientHello;
	}
	
	protected EnumSet getTLS13SupportedDispositions()
	{
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		system.fpc_enumset_copy(EnumSet.of(TSBSSLExtensionDisposition.tedClientHello), result);
		return result;
	}
	
	/**
	 * Tests bits from highest to lowest, so 0x14 gives a preferred value of bit 4, and no listed
	 * bit gives 1.
	 */
	public final void setVersions(short value)
	{
		FVersions = value;
		if (versionEnabled((short)(1 << 5))) FPreferredVersion = (short)(1 << 5);
		else if (versionEnabled((short)(1 << 4))) FPreferredVersion = (short)(1 << 4);
		else if (versionEnabled((short)(1 << 3))) FPreferredVersion = (short)(1 << 3);
		else if (versionEnabled((short)(1 << 2))) FPreferredVersion = (short)(1 << 2);
		else FPreferredVersion = (short)1;
	}
	
	public byte[] getExtensionData()
	{
		byte[] result = new byte[0];
		// Client output lists the enabled versions from bit 5 down and then prepends their byte
		// count. With all four enabled this gives 08 03 04 03 03 03 02 03 01.
		if (!getServer())
		{
			result = SBUtils.emptyArray();
			if (versionEnabled((short)(1 << 5))) result = SBBufferUtils.sbConcatArrays(result, (byte)3, (byte)4);
			if (versionEnabled((short)(1 << 4))) result = SBBufferUtils.sbConcatArrays(result, (byte)3, (byte)3);
			if (versionEnabled((short)(1 << 3))) result = SBBufferUtils.sbConcatArrays(result, (byte)3, (byte)2);
			if (versionEnabled((short)(1 << 2))) result = SBBufferUtils.sbConcatArrays(result, (byte)3, (byte)1);
			result = SBBufferUtils.sbConcatArrays((byte)((result == null ? 0 : result.length) & 0xFF), result);
		}
		else
		{
			// Server output is the pair 3,4 whatever FVersions holds.
			result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[2], false, true);
			result[0] = (byte)3;
			result[1] = (byte)4;
		}
		return result;
	}
	

	public short getVersions() { return FVersions; }
	
	
	public short getPreferredVersion() { return FPreferredVersion; }
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	
	{
		fpc_init_typed_consts_helper();
	}
}
