/*
 * Stores a license key and the name of a file to load it from. Setting a non-empty file name reads
 * the whole file as a string and passes it to setLicenseKey. Both setters ignore a value equal to
 * the one already stored.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElSBLicenseManager extends TSBBaseObject { 
	
	String FLicenseKey = "";
	String FLicenseKeyFile = "";
	
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}


	public final void setLicenseKey(String value)
	{
		if (SBStrUtils.compareStr(value, FLicenseKey) != 0)
		{
			if ((value!= null ? value.length() : 0) > 0)
			{
				setLicenseKey(value);
			}

			FLicenseKey = value;
		}
	}


	public final void setLicenseKeyFile(String value)
	{
		byte[] licenseData = new byte[0];
		if (SBStrUtils.compareStr(value, FLicenseKeyFile) != 0)
		{
			if ((value!= null ? value.length() : 0) > 0)
			{
				TElFileStream stream = new TElFileStream(value, 66);
				try 
				{
					// The buffer is sized to the full stream length so that one read call takes in
					// the whole file.
					licenseData = (byte[]) system.fpc_setlength_dynarr_generic(licenseData, new byte[(int) SBStreams.streamSize(stream)], false, true);
					stream.read(licenseData, 0, (licenseData!= null) ? licenseData.length : 0);
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {stream});
				}

				setLicenseKey(SBUtils.stringOfBytes(licenseData));
			}

			FLicenseKeyFile = value;
		}
	}


	static
	{
		fpc_init_typed_consts_helper();
	}


	public static void fpc_init_typed_consts_helper()
	{
	}


	public String getLicenseKey()
	{
		return FLicenseKey;
	}


	public String getLicenseKeyFile()
	{
		return FLicenseKeyFile;
	}


}
