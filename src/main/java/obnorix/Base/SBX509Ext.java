package obnorix.Base;

/**
 * Certificate extension OIDs (DER contents of the OBJECT IDENTIFIER), the PEM armour lines of
 * certificates and keys, and the IP address forms of GeneralName.
 */
public final class SBX509Ext
{
	// 2.5.29.9
	public static final TByteArrayConst SB_CERT_OID_SUBJECT_DIRECTORY_ATTRIBUTES = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x09 });
	// 2.5.29.14
	public static final TByteArrayConst SB_CERT_OID_SUBJECT_KEY_IDENTIFIER = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x0e });
	// 2.5.29.15
	public static final TByteArrayConst SB_CERT_OID_KEY_USAGE = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x0f });
	// 2.5.29.16
	public static final TByteArrayConst SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x10 });
	// 2.5.29.17
	public static final TByteArrayConst SB_CERT_OID_SUBJECT_ALTERNATIVE_NAME = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x11 });
	// 2.5.29.18
	public static final TByteArrayConst SB_CERT_OID_ISSUER_ALTERNATIVE_NAME = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x12 });
	// 2.5.29.19
	public static final TByteArrayConst SB_CERT_OID_BASIC_CONSTRAINTS = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x13 });
	// 2.5.29.30
	public static final TByteArrayConst SB_CERT_OID_NAME_CONSTRAINTS = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x1e });
	// 2.5.29.31
	public static final TByteArrayConst SB_CERT_OID_CRL_DISTRIBUTION_POINTS = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x1f });
	// 2.5.29.32
	public static final TByteArrayConst SB_CERT_OID_CERTIFICATE_POLICIES = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x20 });
	// 2.5.29.33
	public static final TByteArrayConst SB_CERT_OID_POLICY_MAPPINGS = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x21 });
	// 2.5.29.35
	public static final TByteArrayConst SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x23 });
	// 2.5.29.36
	public static final TByteArrayConst SB_CERT_OID_POLICY_CONSTRAINTS = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x24 });
	// 2.5.29.37
	public static final TByteArrayConst SB_CERT_OID_EXTENDED_KEY_USAGE = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x25 });
	// 1.3.6.1.5.5.7.1.1
	public static final TByteArrayConst SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS = TByteArrayConst.assign(new byte[] { (byte)0x2b, (byte)0x06, (byte)0x01, (byte)0x05, (byte)0x05, (byte)0x07, (byte)0x01, (byte)0x01 });
	// 1.3.6.1.5.5.7.1.3
	public static final TByteArrayConst SB_CERT_OID_QUALIFIED_STATEMENTS = TByteArrayConst.assign(new byte[] { (byte)0x2b, (byte)0x06, (byte)0x01, (byte)0x05, (byte)0x05, (byte)0x07, (byte)0x01, (byte)0x03 });
	// 1.3.6.1.5.5.7.48.1.5
	public static final TByteArrayConst SB_CERT_OID_OCSP_NO_CHECK = TByteArrayConst.assign(new byte[] { (byte)0x2b, (byte)0x06, (byte)0x01, (byte)0x05, (byte)0x05, (byte)0x07, (byte)0x30, (byte)0x01, (byte)0x05 });
	// 2.16.840.1.113730.1.1
	public static final TByteArrayConst SB_CERT_OID_NETSCAPE_CERT_TYPE = TByteArrayConst.assign(new byte[] { (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x86, (byte)0xf8, (byte)0x42, (byte)0x01, (byte)0x01 });
	// 2.16.840.1.113730.1.2
	public static final TByteArrayConst SB_CERT_OID_NETSCAPE_BASE_URL = TByteArrayConst.assign(new byte[] { (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x86, (byte)0xf8, (byte)0x42, (byte)0x01, (byte)0x02 });
	// 2.16.840.1.113730.1.3
	public static final TByteArrayConst SB_CERT_OID_NETSCAPE_REVOKE_URL = TByteArrayConst.assign(new byte[] { (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x86, (byte)0xf8, (byte)0x42, (byte)0x01, (byte)0x03 });
	// 2.16.840.1.113730.1.4
	public static final TByteArrayConst SB_CERT_OID_NETSCAPE_CA_REVOKE_URL = TByteArrayConst.assign(new byte[] { (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x86, (byte)0xf8, (byte)0x42, (byte)0x01, (byte)0x04 });
	// 2.16.840.1.113730.1.7
	public static final TByteArrayConst SB_CERT_OID_NETSCAPE_RENEWAL_URL = TByteArrayConst.assign(new byte[] { (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x86, (byte)0xf8, (byte)0x42, (byte)0x01, (byte)0x07 });
	// 2.16.840.1.113730.1.8
	public static final TByteArrayConst SB_CERT_OID_NETSCAPE_CA_POLICY = TByteArrayConst.assign(new byte[] { (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x86, (byte)0xf8, (byte)0x42, (byte)0x01, (byte)0x08 });
	// 2.16.840.1.113730.1.12
	public static final TByteArrayConst SB_CERT_OID_NETSCAPE_SERVER_NAME = TByteArrayConst.assign(new byte[] { (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x86, (byte)0xf8, (byte)0x42, (byte)0x01, (byte)0x0c });
	// 2.16.840.1.113730.1.13
	public static final TByteArrayConst SB_CERT_OID_NETSCAPE_COMMENT = TByteArrayConst.assign(new byte[] { (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x86, (byte)0xf8, (byte)0x42, (byte)0x01, (byte)0x0d });
	// 0.4.0.1862.1.1
	public static final TByteArrayConst SB_CERT_OID_QS_COMPLIANCE = TByteArrayConst.assign(new byte[] { (byte)0x04, (byte)0x00, (byte)0x8e, (byte)0x46, (byte)0x01, (byte)0x01 });
	// 0.4.0.1862.1.2
	public static final TByteArrayConst SB_CERT_OID_QS_LIMITVALUE = TByteArrayConst.assign(new byte[] { (byte)0x04, (byte)0x00, (byte)0x8e, (byte)0x46, (byte)0x01, (byte)0x02 });
	// 0.4.0.1862.1.3
	public static final TByteArrayConst SB_CERT_OID_QS_RETENTIONPERIOD = TByteArrayConst.assign(new byte[] { (byte)0x04, (byte)0x00, (byte)0x8e, (byte)0x46, (byte)0x01, (byte)0x03 });
	// 0.4.0.1862.1.4
	public static final TByteArrayConst SB_CERT_OID_QS_SSCD = TByteArrayConst.assign(new byte[] { (byte)0x04, (byte)0x00, (byte)0x8e, (byte)0x46, (byte)0x01, (byte)0x04 });
	// 0.4.0.1862.1.5
	public static final TByteArrayConst SB_CERT_OID_QS_PDS = TByteArrayConst.assign(new byte[] { (byte)0x04, (byte)0x00, (byte)0x8e, (byte)0x46, (byte)0x01, (byte)0x05 });
	// 0.4.0.1862.1.6
	public static final TByteArrayConst SB_CERT_OID_QS_TYPE = TByteArrayConst.assign(new byte[] { (byte)0x04, (byte)0x00, (byte)0x8e, (byte)0x46, (byte)0x01, (byte)0x06 });
	// 0.4.0.1862.1.7
	public static final TByteArrayConst SB_CERT_OID_QS_LEGISLATION = TByteArrayConst.assign(new byte[] { (byte)0x04, (byte)0x00, (byte)0x8e, (byte)0x46, (byte)0x01, (byte)0x07 });
	// 2.16.792.1.61.0.1.5070.1.1
	public static final TByteArrayConst SB_CERT_OID_QS_TR_CONFORMITY = TByteArrayConst.assign(new byte[] { (byte)0x60, (byte)0x86, (byte)0x18, (byte)0x01, (byte)0x3d, (byte)0x00, (byte)0x01, (byte)0xa7, (byte)0x4e, (byte)0x01, (byte)0x01 });

	public static final TByteArrayConst PEM_BEGIN_LINE = TByteArrayConst.assign("-----BEGIN");
	public static final TByteArrayConst PEM_END_LINE = TByteArrayConst.assign("-----END");
	public static final TByteArrayConst PEM_CERTIFICATE_BEGIN_LINE = TByteArrayConst.assign("-----BEGIN CERTIFICATE-----");
	public static final TByteArrayConst PEM_CERTIFICATE_END_LINE = TByteArrayConst.assign("-----END CERTIFICATE-----");
	public static final TByteArrayConst PEM_CERTIFICATEX509_BEGIN_LINE = TByteArrayConst.assign("-----BEGIN X509 CERTIFICATE-----");
	public static final TByteArrayConst PEM_CERTIFICATEX509_END_LINE = TByteArrayConst.assign("-----END X509 CERTIFICATE-----");
	public static final TByteArrayConst PEM_RSA_PRIVATE_KEY_BEGIN_LINE = TByteArrayConst.assign("-----BEGIN RSA PRIVATE KEY-----");
	public static final TByteArrayConst PEM_RSA_PRIVATE_KEY_END_LINE = TByteArrayConst.assign("-----END RSA PRIVATE KEY-----");
	public static final TByteArrayConst PEM_DSA_PRIVATE_KEY_BEGIN_LINE = TByteArrayConst.assign("-----BEGIN DSA PRIVATE KEY-----");
	public static final TByteArrayConst PEM_DSA_PRIVATE_KEY_END_LINE = TByteArrayConst.assign("-----END DSA PRIVATE KEY-----");
	public static final TByteArrayConst PEM_DH_PRIVATE_KEY_BEGIN_LINE = TByteArrayConst.assign("-----BEGIN DH PRIVATE KEY-----");
	public static final TByteArrayConst PEM_DH_PRIVATE_KEY_END_LINE = TByteArrayConst.assign("-----END DH PRIVATE KEY-----");
	public static final TByteArrayConst PEM_EC_PRIVATE_KEY_BEGIN_LINE = TByteArrayConst.assign("-----BEGIN EC PRIVATE KEY-----");
	public static final TByteArrayConst PEM_EC_PRIVATE_KEY_END_LINE = TByteArrayConst.assign("-----END EC PRIVATE KEY-----");
	public static final TByteArrayConst PEM_EDDSA_PRIVATE_KEY_BEGIN_LINE = TByteArrayConst.assign("-----BEGIN EDDSA PRIVATE KEY-----");
	public static final TByteArrayConst PEM_EDDSA_PRIVATE_KEY_END_LINE = TByteArrayConst.assign("-----END EDDSA PRIVATE KEY-----");
	public static final TByteArrayConst PEM_PRIVATE_KEY_BEGIN_LINE = TByteArrayConst.assign("-----BEGIN PRIVATE KEY-----");
	public static final TByteArrayConst PEM_PRIVATE_KEY_END_LINE = TByteArrayConst.assign("-----END PRIVATE KEY-----");
	public static final TByteArrayConst PEM_EC_PARAMETERS_BEGIN_LINE = TByteArrayConst.assign("-----BEGIN EC PARAMETERS-----");
	public static final TByteArrayConst PEM_EC_PARAMETERS_END_LINE = TByteArrayConst.assign("-----END EC PARAMETERS-----");

	/**
	 * Text form of an iPAddress GeneralName: 4 octets give an IPv4 address, 16 an IPv6 address
	 * (eight groups of hex digits); 8 or 32 octets (an address and its mask, as in name
	 * constraints) give "address/mask". Any other length gives an empty string.
	 */
	public static final String octetsToIPAddress(byte[] Octets)
	{
		int n = Octets != null ? Octets.length : 0;
		if ((n == 4) || (n == 16))
			return addressToString(Octets, 0, n);
		if ((n == 8) || (n == 32))
			return addressToString(Octets, 0, n / 2) + "/" + addressToString(Octets, n / 2, n / 2);
		return "";
	}

	static final String addressToString(byte[] Octets, int Offset, int Len)
	{
		StringBuilder sb = new StringBuilder();
		if (Len == 4)
		{
			for (int i = 0; i < 4; i++)
			{
				if (i > 0)
					sb.append('.');
				sb.append(Octets[Offset + i] & 0xff);
			}
		}
		else
		{
			for (int i = 0; i < 8; i++)
			{
				if (i > 0)
					sb.append(':');
				sb.append(Integer.toHexString(((Octets[Offset + 2 * i] & 0xff) << 8) | (Octets[Offset + 2 * i + 1] & 0xff)));
			}
		}
		return sb.toString();
	}

	/**
	 * Octets of an IPv4 or IPv6 address in text form, optionally followed by "/mask" (the mask in
	 * address form). An address that cannot be read gives an empty array.
	 */
	public static final byte[] ipAddressToOctets(String Address)
	{
		String s = Address != null ? Address.trim() : "";
		int slash = s.indexOf('/');
		if (slash >= 0)
		{
			byte[] a = parseAddress(s.substring(0, slash));
			byte[] m = parseAddress(s.substring(slash + 1));
			if ((a.length == 0) || (a.length != m.length))
				return new byte[0];
			return SBBufferUtils.sbConcatArrays(a, m);
		}
		return parseAddress(s);
	}

	static final byte[] parseAddress(String S)
	{
		if (S.indexOf(':') < 0)
		{
			String[] parts = S.split("\\.", -1);
			if (parts.length != 4)
				return new byte[0];
			byte[] r = new byte[4];
			for (int i = 0; i < 4; i++)
			{
				int v;
				try
				{
					v = Integer.parseInt(parts[i]);
				}
				catch (NumberFormatException e)
				{
					return new byte[0];
				}
				if ((v < 0) || (v > 255) || (parts[i].length() == 0))
					return new byte[0];
				r[i] = (byte)v;
			}
			return r;
		}
		// IPv6, with at most one "::" and an optional trailing IPv4 part
		byte[] tail4 = null;
		int lastColon = S.lastIndexOf(':');
		if (S.indexOf('.', lastColon) > 0)
		{
			tail4 = parseAddress(S.substring(lastColon + 1));
			if (tail4.length != 4)
				return new byte[0];
			S = S.substring(0, lastColon + 1) + "0:0";
		}
		int dbl = S.indexOf("::");
		if ((dbl >= 0) && (S.indexOf("::", dbl + 1) >= 0))
			return new byte[0];
		String head = dbl >= 0 ? S.substring(0, dbl) : S;
		String rest = dbl >= 0 ? S.substring(dbl + 2) : "";
		String[] h = head.length() > 0 ? head.split(":", -1) : new String[0];
		String[] t = rest.length() > 0 ? rest.split(":", -1) : new String[0];
		if ((dbl < 0 && h.length != 8) || (h.length + t.length > (dbl >= 0 ? 7 : 8)))
			return new byte[0];
		int[] groups = new int[8];
		try
		{
			for (int i = 0; i < h.length; i++)
				groups[i] = parseGroup(h[i]);
			for (int i = 0; i < t.length; i++)
				groups[8 - t.length + i] = parseGroup(t[i]);
		}
		catch (NumberFormatException e)
		{
			return new byte[0];
		}
		byte[] r = new byte[16];
		for (int i = 0; i < 8; i++)
		{
			r[2 * i] = (byte)(groups[i] >> 8);
			r[2 * i + 1] = (byte)groups[i];
		}
		if (tail4 != null)
			System.arraycopy(tail4, 0, r, 12, 4);
		return r;
	}

	static final int parseGroup(String G)
	{
		if ((G.length() == 0) || (G.length() > 4))
			throw new NumberFormatException(G);
		return Integer.parseInt(G, 16);
	}
}
