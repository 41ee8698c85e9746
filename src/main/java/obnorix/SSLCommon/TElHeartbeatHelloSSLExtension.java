/*
 * Holds a one-byte heartbeat mode for extension type 15 and moves it between FMode and the wire
 * form. setExtensionData copies the first received byte into FMode, and getExtensionData writes
 * FMode back as a single byte. setMode is the checked way to change it. For TLS 1.3 the extension
 * is placed in the ClientHello.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;

public class TElHeartbeatHelloSSLExtension extends TElCustomSSLExtension
{
	
	public TElHeartbeatHelloSSLExtension()
	{
		super();
	}

	/**
	 * Defaults to 1; setMode accepts only 1 or 2, but a byte parsed by setExtensionData is stored
	 * without that check.
	 */
	byte FMode = 1;

	@Override
	public int getExtensionType()
	{
		int result = 0;
		result = 15;
		return result;
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public void assign(TElCustomSSLExtension asource) throws EConvertError
	{
		if (!(asource instanceof TElHeartbeatHelloSSLExtension))
			throw new EConvertError("Invalid object type");
		super.assign(asource);
		FMode = ((TElHeartbeatHelloSSLExtension)asource).FMode;
	}

	@Override
	public void setExtensionData(byte[] value)
	{
		super.setExtensionData(value);
		// Empty or null input keeps the previous mode; any bytes after the first are ignored.
		if (((value != null)?value.length:0) < 1)
			return;
		FMode = value[0];
	}

	@Override
	public byte[] getExtensionData()
	{
		byte[] result = new byte[0];
		// Resizes the inherited FExtensionData buffer to one byte and returns that same array, so
		// a caller changing the result also changes the stored data.
		FExtensionData = (byte[])(system.fpc_setlength_dynarr_generic(FExtensionData, new byte[1], false, true));
		FExtensionData[0] = FMode;
		result = FExtensionData;
		return result;
	}

	@SuppressWarnings("unused")
	public final void setMode(byte newValue)
	{
		byte tnewValue = 0;
		tnewValue = newValue;
		// Java bytes are signed, so a wire value such as 0xFF arrives as -1 and is rejected along
		// with 0 and anything above 2.
		if (tnewValue < 1 || tnewValue > 2)
			throw new EElSSLError("Invalid heartbeat mode value");
		FMode = tnewValue;
	}

	@SuppressWarnings("unused")
	public final byte getMode()
	{
		byte result = (byte)0;
		result = FMode;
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
