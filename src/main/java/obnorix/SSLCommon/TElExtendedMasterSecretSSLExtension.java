/*
 * Represents extension type 23, which carries no payload: incoming data is discarded and outgoing
 * data is always an empty array. It reports support for both TLS 1.0 and TLS 1.3, yet names no TLS
 * 1.3 disposition and lists none in its supported set.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;

public class TElExtendedMasterSecretSSLExtension extends TElCustomSSLExtension
{
	
	public TElExtendedMasterSecretSSLExtension()
	{
		super();
	}

	@Override
	public int getExtensionType()
	{
		int result = 0;
		result = 23;
		return result;
	}

	@Override
	public void Destroy()
	{
		clear();
		super.Destroy();
	}

	@Override
	public void assign(TElCustomSSLExtension asource) throws EConvertError
	{
		if (!(asource instanceof TElExtendedMasterSecretSSLExtension))
			throw new EConvertError("Invalid object type");
		super.assign(asource);
	}

	/**
	 * Ignores the input entirely and does not pass it to the base class, so nothing is stored.
	 */
	@Override
	@SuppressWarnings("unused")
	public void setExtensionData(byte[] value)
	{
	}

	@Override
	public byte[] getExtensionData()
	{
		byte[] result = new byte[0];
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
		system.fpc_enumset_copy(EnumSet.noneOf(TSBSSLExtensionDisposition.class), result);
		return result;
	}

	/**
	 * Ignored; getExtensionType keeps returning 23.
	 */
	@Override
	@SuppressWarnings("unused")
	public void setExtensionType(int value)
	{
	}

}
