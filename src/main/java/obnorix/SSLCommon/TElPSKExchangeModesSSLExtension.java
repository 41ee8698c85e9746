/*
 * Records which pre-shared key exchange modes, extension type 45, are offered, using two flags.
 * Its wire form is a count byte followed by mode bytes, where 0 sets FPSKOnly and 1 sets
 * FPSKWithDHE. Both flags start true. For TLS 1.3 the extension goes in the ClientHello, and it is
 * not supported by TLS 1.0.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;

public class TElPSKExchangeModesSSLExtension extends TElCustomSSLExtension
{
	protected boolean FPSKOnly;
	protected boolean FPSKWithDHE;

	
	public TElPSKExchangeModesSSLExtension()
	{
		super();
		this.FPSKOnly = true;
		this.FPSKWithDHE = true;
	}

	@Override
	public int getExtensionType()
	{
		int result = 0;
		result = 45;
		return result;
	}

	public boolean getPSKOnly()
	{
		boolean result = false;
		result = FPSKOnly;
		return result;
	}

	public void setPSKOnly(boolean value)
	{
		FPSKOnly = value;
	}

	public boolean getPSKWithDHE()
	{
		boolean result = false;
		result = FPSKWithDHE;
		return result;
	}

	public void setPSKWithDHE(boolean value)
	{
		FPSKWithDHE = value;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public void assign(TElCustomSSLExtension asource)
	{
		// An EConvertError from a wrong source type is caught and rethrown through sneakyThrow,
		// which lets this override throw it without a throws clause.
		try
		{
			if (!(asource instanceof TElPSKExchangeModesSSLExtension))
				throw new EConvertError("Invalid object type");
			super.assign(asource);
			FPSKOnly = ((TElPSKExchangeModesSSLExtension)asource).FPSKOnly;
			FPSKWithDHE = ((TElPSKExchangeModesSSLExtension)asource).FPSKWithDHE;
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	@Override
	public void setExtensionData(byte[] value)
	{
		int i = 0, Size = 0;
		super.setExtensionData(value);
		// Both flags are cleared before any check, so null, empty or short input leaves both
		// false.
		FPSKOnly = false;
		FPSKWithDHE = false;
		if (value == null || ((value != null)?value.length:0) < 1)
			return;
		Size = value[0] & 255;
		// A count larger than the bytes present rejects the whole input.
		if (Size + 1 > ((value != null)?value.length:0))
			return;
		// The loop covers every byte after the count byte; codes other than 0 and 1 are skipped.
		// Example: 02 00 01 sets both flags.
		for (i = 0; i <= ((value != null)?value.length:0) - 1 - 1; i ++)
		{
			switch ((int)(value[i + 1]))
			{
				case 0 :
					FPSKOnly = true;
					break;
				case 1 :
					FPSKWithDHE = true;
					break;
			}
		}
	}

	@Override
	public byte[] getExtensionData()
	{
		byte[] result = new byte[0];
		// Mode 0 is written before mode 1. With both flags false the result is the single count
		// byte 00.
		if (FPSKOnly)
		{
			if (FPSKWithDHE)
				result = SBBufferUtils.getByteArrayFromBytes((byte)(2), (byte)(0), (byte)(1));
			else
				result = SBBufferUtils.getByteArrayFromBytes((byte)(1), (byte)(0));
		}
		else
			if (FPSKWithDHE)
				result = SBBufferUtils.getByteArrayFromBytes((byte)(1), (byte)(1));
			else
				result = SBBufferUtils.getByteArrayFromByte((byte)(0));
		return result;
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
		result = false;
		return result;
	}

	@Override
	protected EnumSet getTLS13SupportedDispositions()
	{
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		system.fpc_enumset_copy(EnumSet.of(TSBSSLExtensionDisposition.tedClientHello), result);
		return result;
	}

	@Override
	@SuppressWarnings("unused")
	public void setExtensionType(int value)
	{
	}

	// Rethrows any exception, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
