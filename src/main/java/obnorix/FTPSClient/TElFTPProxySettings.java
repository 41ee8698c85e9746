/*
 * Holds a proxy's host, port, type code, username and password with plain accessors. assign copies
 * all five fields from another instance.
 */
package obnorix.FTPSClient;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

@SuppressWarnings("WeakerAccess")
public class TElFTPProxySettings extends TSBBaseObject
{
	/**
	 * FPort and FProxyType are not set here and stay at 0.
	 */
	public TElFTPProxySettings()
	{
		FHost = SBStrUtils.EmptyString;
		FPassword = SBStrUtils.EmptyString;
		FUsername = SBStrUtils.EmptyString;
	}

	protected String FHost;
	protected String FPassword;
	protected int FPort;
	protected short FProxyType;
	protected String FUsername;

	/**
	 * source must be non-null; every field is overwritten, including the password, and the strings
	 * are copied by reference.
	 */
	public void assign(TElFTPProxySettings source)
	{
		FHost = source.FHost;
		FPassword = source.FPassword;
		FPort = source.FPort;
		FProxyType = source.FProxyType;
		FUsername = source.FUsername;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	@SuppressWarnings("EmptyMethod")
	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getHost()
	{
		return FHost;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public int getPort()
	{
		return FPort;
	}

	public short getProxyType()
	{
		return FProxyType;
	}

	public String getUsername()
	{
		return FUsername;
	}

	public void setHost(String value)
	{
		FHost = value;
	}

	public void setPassword(String value)
	{
		FPassword = value;
	}

	public void setPort(int value)
	{
		FPort = value;
	}

	public void setProxyType(short value)
	{
		FProxyType = value;
	}

	public void setUsername(String value)
	{
		FUsername = value;
	}
}
