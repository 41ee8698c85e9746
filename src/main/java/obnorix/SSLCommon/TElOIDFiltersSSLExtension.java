/*
 * Keeps OID/value filter pairs in a relative distinguished name object and converts them to and
 * from the wire form of extension type 48. That form is a two-byte big-endian total length, then
 * for each entry a one-byte OID length, the OID, a two-byte big-endian value length and the value.
 * For TLS 1.3 the extension belongs only in the CertificateRequest, and it reports no TLS 1.0
 * support. FFilters is created in the constructor, emptied by clear and released in Destroy.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;

public class TElOIDFiltersSSLExtension extends TElCustomSSLExtension
{
	protected TElRelativeDistinguishedName FFilters;

	
	public TElOIDFiltersSSLExtension()
	{
		FFilters = new TElRelativeDistinguishedName();
	}

	@Override
	public int getExtensionType()
	{
		int result = 0;
		result = 48;
		return result;
	}

	@Override
	public void Destroy()
	{
		{Object[] tempObj = {FFilters};SBUtils.freeAndNil(tempObj); FFilters = (TElRelativeDistinguishedName)tempObj[0];}
		super.Destroy();
	}

	@Override
	public void clear()
	{
		super.clear();
		FFilters.clear();
	}

	@Override
	public void assign(TElCustomSSLExtension asource) throws EConvertError
	{
		if (!(asource instanceof TElOIDFiltersSSLExtension))
			throw new EConvertError("Invalid object type");
		super.assign(asource);
		FFilters.clear();
		FFilters.assign(((TElOIDFiltersSSLExtension)asource).FFilters);
	}

	@Override
	public void setExtensionData(byte[] value)
	{
		int rdnLen = 0, rdnValueLen = 0, i = 0, pos = 0, rdnTotal = 0;
		byte[] rdnOID = new byte[0], rdnValue = new byte[0];
		super.setExtensionData(value);
		// Input under two bytes, or whose declared total does not match the bytes after the length
		// prefix, is stored by the base class but adds no filters. Parsed entries are appended to
		// whatever FFilters already holds.
		if (((value != null)?value.length:0) < 2)
			return;
		rdnTotal = ((value[0] & 255) << 8) | (value[1] & 255);
		if (rdnTotal + 2 != ((value != null)?value.length:0))
			return;
		i = 2;
		// Example: 00 06 02 2A 03 00 01 05 has total 6 and length 8. The first entry has OID
		// length 2, OID 2A 03, value length 1 and value 05, after which i reaches 8 and the loop
		// ends.
		while (i < rdnTotal + 2)
		{
			rdnLen = value[i] & 255;
			// pos points just past the OID bytes
			pos = i + 1 + rdnLen;
			// Each break stops at a truncated entry; entries added before it stay in FFilters.
			if (pos > ((value != null)?value.length:0))
				break;
			rdnOID = SBBufferUtils.cloneArray(value, i + 1, rdnLen);
			if (pos + 1 >= ((value != null)?value.length:0))
				break;
			rdnValueLen = (value[pos + 1] & 255) | ((value[pos] & 255) << 8);
			pos = pos + 2;
			i = pos + rdnValueLen;
			if (i > ((value != null)?value.length:0))
				break;
			rdnValue = SBBufferUtils.cloneArray(value, pos, rdnValueLen);
			FFilters.add(rdnOID, rdnValue, (byte)(0));
		}
	}

	@Override
	public byte[] getExtensionData()
	{
		byte[] result = new byte[0];
		int i = 0, cnt = 0, len = 0;
		byte[] rdn = new byte[0];
		cnt = FFilters.getCount();
		if (cnt - 1 >= 0)
			for (i = 0; i <= cnt - 1; i ++)
			{
				len = ((FFilters.getValue(i) != null)?FFilters.getValue(i).length:0);
				// The byte casts narrow the lengths: the OID length keeps its low 8 bits and the
				// value length its low 16.
				rdn = SBBufferUtils.sbConcatArrays(rdn, SBBufferUtils.sbConcatArrays((byte)(((FFilters.getOID(i) != null)?FFilters.getOID(i).length:0)), FFilters.getOID(i), SBBufferUtils.sbConcatArrays((byte)(len >>> 8), (byte)(len), FFilters.getValue(i))));
			}

		// With no filters the result is just the prefix 00 00.
		result = SBBufferUtils.sbConcatArrays((byte)(((rdn != null)?rdn.length:0) >>> 8), (byte)(((rdn != null)?rdn.length:0)), rdn);
		return result;
	}

	@Override
	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		TSBSSLExtensionDisposition result;
		result = TSBSSLExtensionDisposition.tedCertificateRequest;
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
		system.fpc_enumset_copy(EnumSet.of(TSBSSLExtensionDisposition.tedCertificateRequest), result);
		return result;
	}

	@Override
	@SuppressWarnings("unused")
	public void setExtensionType(int value)
	{
	}

}
