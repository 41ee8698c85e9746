/*
 * Maps the maximum fragment length setting, extension type 1, between the FLength enum and its
 * one-byte wire code. Incoming bytes 1 to 4 become fl512, fl1024, fl2048 and fl4096, and any other
 * byte becomes flUnknown. Outgoing data is chosen by the enum's ordinal. Both the constructor and
 * clear reset the setting to fl4096.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElMaxFragmentLengthSSLExtension extends TElCustomSSLExtension
{
	TSBSSLFragmentLength FLength;

	
	public TElMaxFragmentLengthSSLExtension()
	{
		this.FLength = TSBSSLFragmentLength.fl4096;
	}

	@Override
	public int getExtensionType()
	{
		int result = 0;
		result = 1;
		return result;
	}

	public TSBSSLFragmentLength getMaxLength()
	{
		TSBSSLFragmentLength result;
		result = FLength;
		return result;
	}

	public void setMaxLength(TSBSSLFragmentLength newValue)
	{
		FLength = newValue;
	}

	@Override
	public void setExtensionData(byte[] value)
	{
		byte flag = 0;
		super.setExtensionData(value);
		// Empty or null input keeps the current length, and only the first byte is read. Example:
		// input 03 sets fl2048.
		if (((value != null)?value.length:0) > 0)
		{
			flag = value[0];
			if ((flag & 255) == 1)
				FLength = TSBSSLFragmentLength.fl512;
			else
				if ((flag & 255) == 2)
					FLength = TSBSSLFragmentLength.fl1024;
				else
					if ((flag & 255) == 3)
						FLength = TSBSSLFragmentLength.fl2048;
					else
						if ((flag & 255) == 4)
							FLength = TSBSSLFragmentLength.fl4096;
						else
							FLength = TSBSSLFragmentLength.flUnknown;
		}
	}

	@Override
	public byte[] getExtensionData()
	{
		byte[] result = new byte[0];
		// Ordinal 4 produces an empty payload instead of a code byte; ordinals 0 to 3 become codes
		// 1 to 4.
		if (FLength.fpcOrdinal() == 4)
			result = SBUtils.emptyArray();
		else
		{
			result = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[1], false, true));
			// An ordinal outside 0 to 4 matches no case and leaves the newly allocated byte at
			// zero.
			switch (FLength.fpcOrdinal())
			{
				case 0 :
					result[0] = (byte)1;
					break;
				case 1 :
					result[0] = (byte)2;
					break;
				case 2 :
					result[0] = (byte)3;
					break;
				case 3 :
					result[0] = (byte)4;
					break;
			}
		}
		return result;
	}

	@Override
	public void clear()
	{
		super.clear();
		// The base class clears its own state first, then the length returns to the same default
		// the constructor sets.
		FLength = TSBSSLFragmentLength.fl4096;
	}

	@Override
	public void assign(TElCustomSSLExtension asource) throws EConvertError
	{
		if (!(asource instanceof TElMaxFragmentLengthSSLExtension))
			throw new EConvertError("Invalid object type");
		super.assign(asource);
		// An enum value is a shared constant, so copying the reference copies the setting.
		FLength = ((TElMaxFragmentLengthSSLExtension)asource).FLength;
	}

	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		TSBSSLExtensionDisposition result;
		result = TSBSSLExtensionDisposition.tedClientHello;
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
		result = true;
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
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		system.fpc_enumset_copy(system.fpc_enumset_from_string(TSBSSLExtensionDisposition.tedClientHello , "\ua000"), result);
		return result;
	}

	@Override
	@SuppressWarnings("unused")
	public void setExtensionType(int value)
	{
	}

}
