package obnorix.Base;

/**
 * Internationalized host names (IDNA, RFC 3490/3492) through the platform's java.net.IDN.
 */
public final class SBPunycode
{
	/**
	 * ASCII (Punycode) form of a host name; a name that is not a valid IDN is returned unchanged.
	 */
	public static final String toASCII(String Name)
	{
		if ((Name == null) || (Name.length() == 0))
			return "";
		try
		{
			return java.net.IDN.toASCII(Name, java.net.IDN.ALLOW_UNASSIGNED);
		}
		catch (IllegalArgumentException e)
		{
			return Name;
		}
	}

	/**
	 * Unicode form of a host name whose labels may be in Punycode ("xn--").
	 */
	public static final String toUnicode(String Name)
	{
		if ((Name == null) || (Name.length() == 0))
			return "";
		return java.net.IDN.toUnicode(Name, java.net.IDN.ALLOW_UNASSIGNED);
	}

	/**
	 * Decodes a host name whose labels may be in Punycode; throws for a name that is not a valid
	 * host name (letters, digits and hyphens in each label, STD3 rules).
	 */
	public static final String punycodeDecode(String Name)
	{
		java.net.IDN.toASCII(Name, java.net.IDN.USE_STD3_ASCII_RULES);
		return java.net.IDN.toUnicode(Name);
	}

	/**
	 * True for an IPv4 address in dotted form or an IPv6 address in text form.
	 */
	public static final boolean isIPAddress(String S)
	{
		if ((S == null) || (S.indexOf('/') >= 0))
			return false;
		return SBX509Ext.ipAddressToOctets(S).length > 0;
	}
}
