/*
 * Holds five on/off flags for certificate hash algorithms (MD5, SHA-1, SHA-256, SHA-384, SHA-512)
 * and converts them to and from an extension payload of one count byte followed by one code byte,
 * 0 to 4, per enabled hash. The constructor and clear turn every flag on. setExtensionData instead
 * turns every flag off and then enables only the codes it finds. getExtensionData writes the
 * enabled codes in fixed order. The extension reports type 1000, support for TLS 1.0 and none for
 * TLS 1.3.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElCertHashTypesSSLExtension extends TElCustomSSLExtension 
{
	/**
	 * A true flag puts that hash code into the getExtensionData output.
	 */
	boolean FMD5;
	boolean FSHA1;
	boolean FSHA256;
	boolean FSHA384;
	boolean FSHA512;
	public boolean getMD5() 
	{
		return FMD5;
	}

	public void setMD5(boolean value) 
	{
		FMD5 = value;
	}

	public boolean getSHA1() 
	{
		return FSHA1;
	}

	public void setSHA1(boolean value) 
	{
		FSHA1 = value;
	}

	public boolean getSHA256() 
	{
		return FSHA256;
	}

	public void setSHA256(boolean value) 
	{
		FSHA256 = value;
	}

	public boolean getSHA384() 
	{
		return FSHA384;
	}

	public void setSHA384(boolean value) 
	{
		FSHA384 = value;
	}

	public boolean getSHA512() 
	{
		return FSHA512;
	}

	public void setSHA512(boolean value) 
	{
		FSHA512 = value;
	}

	@Override
	public void assign(TElCustomSSLExtension Source) throws EConvertError
	{
		// Any other extension class is refused with EConvertError before any state is touched.
		if (!(Source instanceof TElCertHashTypesSSLExtension))
			throw new EConvertError("Invalid object type");

		super.assign(Source);
		TElCertHashTypesSSLExtension extension = (TElCertHashTypesSSLExtension) Source;
		FMD5 = extension.FMD5;
		FSHA1 = extension.FSHA1;
		FSHA256 = extension.FSHA256;
		FSHA384 = extension.FSHA384;
		FSHA512 = extension.FSHA512;
		
	}
	
	@Override
	public void clear()
	{
		super.clear();
		// These are the same all-on defaults the constructor sets, unlike the all-off starting
		// point of setExtensionData.
		FMD5 = true;
		FSHA1 = true;
		FSHA256 = true;
		FSHA384 = true;
		FSHA512 = true;
		
	}
	
	public final void switchAll(boolean Value)
	{
		FMD5 = Value;
		FSHA1 = Value;
		FSHA256 = Value;
		FSHA384 = Value;
		FSHA512 = Value;
		
	}
	
	public void setExtensionData(byte [] Value)
	{
		super.setExtensionData(Value);
		
		int TypesLength;
		int I;
		int LoopTo;
		
		// Flags are cleared first, so only the listed codes end up enabled; a null or empty
		// payload leaves all five false.
		FMD5 = false;
		FSHA1 = false;
		FSHA256 = false;
		FSHA384 = false;
		FSHA512 = false;
		
		if (Value == null || Value.length < 1)
			return;
		
		TypesLength = (int) Value[0] & 0xff;
		
		// The declared count is clipped to the bytes actually present: for {3, 0, 2} TypesLength
		// is 3 but only 2 bytes follow, so LoopTo is 2 and MD5 and SHA256 are set; unknown codes
		// are ignored and duplicates have no extra effect.
		LoopTo = (int) SBUtils.min((long) (Value.length - 1), (long) TypesLength);
		
		if (!(LoopTo >= 1))
			return;
		
		// byte 0 holds the list length, the hash type codes follow it
		for (I = 1; I <= LoopTo; I++)
		{
			switch ((int) Value[I] & 0xff)
			{
				case 0:
					FMD5 = true;
					break;
				case 1:
					FSHA1 = true;
					break;
				case 2:
					FSHA256 = true;
					break;
				case 3:
					FSHA384 = true;
					break;
				case 4:
					FSHA512 = true;
					break;
			}
		}
	}
	
	public byte [] getExtensionData()
	{
		int I;
		byte [] Result = new byte[0];
		
		// Six bytes fit the count byte plus at most five codes.
		Result = new byte[6];
		
		I = 1;
		if (FMD5)
		{
			Result[I] = 0;
			I++;
		}
		
		if (FSHA1)
		{
			Result[I] = 1;
			I++;
		}
		
		if (FSHA256)
		{
			Result[I] = 2;
			I++;
		}
		
		if (FSHA384)
		{
			Result[I] = 3;
			I++;
		}
		
		if (FSHA512)
		{
			Result[I] = 4;
			I++;
		}
		
		Result[0] = (byte)(I - 1 & 0xff);
		
		Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[I], false, true);
		return Result;
		
	}
		
	public  TElCertHashTypesSSLExtension()
	{
		super();
		FMD5 = true;
		FSHA1 = true;
		FSHA256 = true;
		FSHA384 = true;
		FSHA512 = true;
	}
	
	public int getExtensionType()
	{
		return 1000;
	}

	/**
	 * The type is fixed at 1000, so assigned values are ignored.
	 */
	public void setExtensionType(int value)
	{
	  //do nothing
	}
	
	public boolean getSupportedByTLS10()
	{
		return true;
	}

	public boolean getSupportedByTLS13()
	{
		return false;
	}

	public TSBSSLExtensionDisposition getTLS13Disposition()
	{
		return TSBSSLExtensionDisposition.tedUnknown;
	}

	@Override
	protected EnumSet getTLS13SupportedDispositions()
	{
		return EnumSet.noneOf(TSBSSLExtensionDisposition.class);
	}

	protected boolean getTLS13AllowedInHelloRetryRequest()
	{
		return false;
	}
	
}
