/*
 * Represents an extension that carries no payload: getExtensionData always returns an empty array,
 * and setExtensionData only hands the bytes to the superclass. It reports type code 4, marks
 * itself usable with TLS10 but not TLS13, and offers no TLS 1.3 dispositions.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElTruncatedHMACSSLExtension extends TElCustomSSLExtension
{
	public void setExtensionData(byte[] value)
	{
		super.setExtensionData(value);
		//4 ext_type
		//2 length = $0000
	}
	
	public byte[] getExtensionData()
	{
		byte[] result = SBUtils.emptyArray();
		return result;
	}
	
	/**
	 * Only a source of the same class is accepted; this class has no state of its own to copy, so
	 * the superclass does the whole copy.
	 */
	public void assign(TElCustomSSLExtension extension) throws EConvertError
	{
		if (!(extension instanceof TElTruncatedHMACSSLExtension))
			throw new EConvertError("Invalid object type");
		super.assign(extension);
	}
	
	public int getExtensionType()
	{
		return 4;
	}
	
	public void setExtensionType(int value)
	{
	}
	
	public boolean getSupportedByTLS10()
	{
		return true;
	}
	
	public boolean getSupportedByTLS13()
	{
		return false;
	}
	
	protected boolean getTLS13AllowedInHelloRetryRequest()
	{
		return false;
	}
	
	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		return TSBSSLExtensionDisposition.tedUnknown;
	}
	
	/**
	 * The result is always empty, matching the unknown disposition that getTLS13Disposition
	 * reports.
	 */
	protected EnumSet getTLS13SupportedDispositions()
	{
		EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
		system.fpc_enumset_copy(EnumSet.noneOf(TSBSSLExtensionDisposition.class), result);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	
	{
		fpc_init_typed_consts_helper();
	}
}
