/*
 * Holds the SMTP client's error codes, messages and flag constants, plus the per-command
 * reply-code tables that the static block at the end loads. encodeXtext escapes a string into
 * xtext. arrayIndexOf finds a byte within a bounded range of an array. compareSASLLists orders
 * mechanisms from a name=steps list by compareSASLValues and keeps those also found in a second
 * list, the same way as the POP3 helpers of the same names.
 */
package obnorix.Mail;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public final class SBSMTPClient
{
	static final String SHeaderParsingFailed = "Failed to parse message header";
	static final String SInvalidParameter = "Invalid parameter";
	public static final short ERROR_SMTP_ERROR_FLAG = (short)2048;

	public static final int ERROR_FACILITY_SMTP = (int)167936L;
	static final String SNoAuthentication = "No authentication method enabled from those supported by the server";
	static final String SNoApplicableSaslMechanisms = "No SASL mechanisms supported by both the client and the server";
	static final String SNoOriginator = "No message originator found";
	static final String SMultipleOriginators = "Multiple message originators found";
	static final String SNoRecipients = "No message recipients found";
	static final String SInvalidReply = "Invalid server reply code %d";
	static final String SUnacceptedReply = "Unaccepted server reply code %d";
	static final String SInvalidDomainForLogin = "Unaccepted domain name";
	static final String SAuthFailed = "User authentication failed";
	static final String SMailAssemblyFailed = "Mail message assembly failed with error %d";
	public static final int DefaultBufferSize = (65536);
	public static final short DefaultChunkSize = (short)-32768;
	static final String SErrorSSLNegotiation = "Server cannot perform SSL negotiation due to error %d";

	/**
	 * The smtp and sdn values are distinct single bits (1, 2, 4), so each group can be OR-ed into
	 * one set and tested bit by bit.
	 */
	public static final short smtpPlain = (short)1;
	public static final short smtpLogin = (short)2;
	public static final short smtpSASL = (short)4;
	/**
	 * Each code equals ERROR_FACILITY_SMTP + ERROR_SMTP_ERROR_FLAG + n, e.g. 169985 = 167936 +
	 * 2048 + 1, up to n = 6 for NO_AUTHENTICATION.
	 */
	public static final int SB_SMTP_ERROR_INVALID_REPLY = (int)169985L;
	public static final int SB_SMTP_ERROR_NO_DOMAIN_FOR_LOGIN = (int)169986L;
	public static final int SB_SMTP_ERROR_INVALID_PARAMETER = (int)169987L;
	public static final int SB_SMTP_ERROR_NO_APPLICABLE_SASL_MECH = (int)169988L;
	public static final int SB_SMTP_ERROR_AUTH_FAILED = (int)169989L;
	public static final int SB_SMTP_ERROR_NO_AUTHENTICATION = (int)169990L;

	public static short srtFull = (short)1;
	public static short srtHeaders = (short)2;

	public static short sdnSuccess = (short)1;
	public static short sdnFailure = (short)2;
	public static short sdnDelay = (short)4;
	/**
	 * Each table is sized to the element count that the static block writes into it. Adding a code
	 * means raising both the array length and that count.
	 */
	static short[] StartTLSAccCodes = new short[1];
	static short[] EHLOAccCodes = new short[5];
	static short[] FROMAccCodes = new short[1];
	static short[] RCPTAccCodes = new short[2];
	static short[] DATAAccCodes = new short[1];
	static short[] AuthPlainAccCodes = new short[1];
	static short[] AuthLoginAccCodes = new short[1];
	static short[] AuthLoginUserAccCodes = new short[1];
	static short[] AuthLoginPassAccCodes = new short[1];
	static short[] AuthLoginSASLCodes = new short[2];
	static short[] RSETAccCodes = new short[1];
	static short[] BDATAccCodes = new short[1];
	static short[] QUITAccCodes = new short[1];

	/**
	 * These five bytes are filled by the static block, whose count argument must match this
	 * length.
	 */
	static byte[] MessageEnd = new byte[5];

	/**
	 * Converts the text to UTF-8 and copies each byte as one character. Bytes outside 33..126, and
	 * the '+' and '=' signs, instead become '+' followed by two uppercase hex digits. Example:
	 * "a=b" gives bytes 97, 61, 98 and the result "a+3Db". Empty input returns the empty string
	 * without encoding.
	 */
	static final String encodeXtext(String source) {
        if (SBStrUtils.stringIsEmpty(source)) return SBStrUtils.EmptyString;
        byte[] byteStr = SBStrUtils.strToUTF8(source);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        if ((byteStr != null ? byteStr.length : 0) > 0) {
            // The post-increment test lets i run from 0 to length - 1. With 3 bytes, the body runs
            // at i = 0, 1 and 2, and the test 2 < 2 ends the loop.
            do {
                int b = byteStr[i] & 0xFF;
                if ((b < 33) || (b > 126) || (b == 43) || (b == 61)) // outside 33..126, or '+' or '=': hex-escaped
                    sb.append('+').append(SBStrUtils.stringToUpper(SBUtils.intToHex(b, 2)));
                else
                    sb.append((char)b);
            } while (i++ < byteStr.length - 1);
        }
        // The result is taken before byteStr goes to releaseArray through a one-element array, so
        // the release cannot affect it.
        String result = sb.toString();
        byte[][] sbvarbytestr = new byte[1][];
        system.fpc_initialize_array_dynarr(sbvarbytestr, 0);
        sbvarbytestr[0] = byteStr;
        SBUtils.releaseArray(sbvarbytestr);
        byteStr = sbvarbytestr[0];
        return result;
    }

	/**
	 * Returns the first position in index..index+count-1 where arr holds data, comparing both as
	 * unsigned bytes, or -1 if there is none. A null array, an index outside the array or a count
	 * that ends at zero or below gives -1. Example: arr 5, 7, 7 with data 7, index 0 and count 3
	 * returns 1.
	 */
	static final int arrayIndexOf(byte[] arr, byte data, int index, int count)
	{
		int result = -1;
		int tdata = data & 0xFF;
		if ((index >= 0) && ((arr != null ? arr.length : 0) > index))
		{
			// A count that runs past the end is cut; for example, length 3, index 2 and count 5
			// become count 1.
			if ((arr != null ? arr.length : 0) < index + count) count = (arr != null ? arr.length : 0) - index;
			if (count > 0)
			{
				int t1 = index + count - 1;
				if (t1 >= index)
				{
					int i = index - 1;
					do
					{
						i++;
						if ((arr[i] & 0xFF) == tdata)
						{
							result = i;
							return result;
						}
					}
					while (t1 > i);
				}
			}
		}
		return result;
	}

	/**
	 * Uses the same rule as the POP3 version: true only when both name=steps entries parse and a's
	 * step count is greater than b's. -1 or an unparsable value compares false either way.
	 */
	static final boolean compareSASLValues(TElStringList list, int a, int b) {
		String steps = list.getString(a);
		String stepsb = list.getString(b);
		int posa = SBStrUtils.stringIndexOf(steps, '=');
		int posb = SBStrUtils.stringIndexOf(stepsb, '=');
		String tmpa = SBStrUtils.stringSubstring(steps, posa + 1);
		String tmpb = SBStrUtils.stringSubstring(stepsb, posb + 1);
		int numberOfStepsA = SBStrUtils.strToIntDef(tmpa, -1);
		int numberOfStepsB = SBStrUtils.strToIntDef(tmpb, -1);
		boolean result = (numberOfStepsA != -1) && (numberOfStepsB != -1) && (numberOfStepsA > numberOfStepsB);

		{
			String[] sbvarstrtmpa = new String[1];
			system.fpc_initialize_array_unicodestring(sbvarstrtmpa, 0);
			sbvarstrtmpa[0] = tmpa;
			SBUtils.releaseString(sbvarstrtmpa);
			tmpa = sbvarstrtmpa[0];
		}

		{
			String[] sbvarstrtmpb = new String[1];
			system.fpc_initialize_array_unicodestring(sbvarstrtmpb, 0);
			sbvarstrtmpb[0] = tmpb;
			SBUtils.releaseString(sbvarstrtmpb);
			tmpb = sbvarstrtmpb[0];
		}
		return result;
	}

	/**
	 * Uses the same selection as the POP3 version. Each pass takes the entry with the greatest
	 * parsable step count (entry 0 stays chosen if its count doesn't parse), keeps its name if
	 * list holds it, and removes it from tmp. For example, A=1, B=3, C=2, all present in list,
	 * give B, C, A.
	 */
	static final String[] compareSASLLists(TElStringList mechs, TElStringList list) {

		{
			String[] sbvarstrresult = new String[0];
			system.fpc_initialize_array_unicodestring(sbvarstrresult, 0);
			int count = 1;
			String[] result = sbvarstrresult;
			TElStringList tmp = new TElStringList();
			try
			{
				tmp.assign(mechs);
				while (tmp.getCount() > 0)
				{
					int smallest = 0;
					int t2 = tmp.getCount() - 1;
					if (t2 >= 0)
					{
						int i = -1;
						do
						{
							i++;
							if (SBSMTPClient.compareSASLValues(tmp, i, smallest)) smallest = i;
						}
						while (t2 > i);
					}

					String mech = tmp.name(smallest);
					if (list.indexOf(mech) >= 0)
					{

						{
							// result grows by one slot per kept name; count stays one past the
							// number stored.
							String[] sbtmpres = new String[count];
							system.fpc_initialize_array_unicodestring(sbtmpres, 0);
							result = (String[]) system.fpc_setlength_dynarr_generic(result, sbtmpres, false, true);
						}

						result[count - 1] = mech;
						count++;
					}

					{
						String[] sbvarstrmech = new String[1];
						system.fpc_initialize_array_unicodestring(sbvarstrmech, 0);
						sbvarstrmech[0] = mech;
						SBUtils.releaseString(sbvarstrmech);
						mech = sbvarstrmech[0];
					}
					tmp.removeAt(smallest);
				}
				return result;
			}
			finally
			{
				Object[] sbvartstringlisttmp = new Object[]{tmp};
				SBUtils.freeAndNil(sbvartstringlisttmp);
				tmp = (TElStringList) sbvartstringlisttmp[0];
			}
		}
	}

	static long G_TickCounter = 0L;
	static int tickCounterMaxCount = 24;
	static final void tickCounter()
	{
		SBSMTPClient.G_TickCounter += 1L;
	}

	/**
	 * Loads the tables declared above from encoded strings. The last argument of each call is the
	 * number of elements written and equals that array's length.
	 */
	static
	{
		{
			system.fpc_tcon_smallint_array_from_string("\u00dc", SBSMTPClient.StartTLSAccCodes, 0, 1);
			system.fpc_tcon_smallint_array_from_string("\u00fa\u01f4\u01f6\u01f8\u0226", SBSMTPClient.EHLOAccCodes, 0, 5);
			system.fpc_tcon_smallint_array_from_string("\u00fa", SBSMTPClient.FROMAccCodes, 0, 1);
			system.fpc_tcon_smallint_array_from_string("\u00fa\u00fb", SBSMTPClient.RCPTAccCodes, 0, 2);
			system.fpc_tcon_smallint_array_from_string("\u0162", SBSMTPClient.DATAAccCodes, 0, 1);
			system.fpc_tcon_smallint_array_from_string("\u00eb", SBSMTPClient.AuthPlainAccCodes, 0, 1);
			system.fpc_tcon_smallint_array_from_string("\u014e", SBSMTPClient.AuthLoginAccCodes, 0, 1);
			system.fpc_tcon_smallint_array_from_string("\u014e", SBSMTPClient.AuthLoginUserAccCodes, 0, 1);
			system.fpc_tcon_smallint_array_from_string("\u00eb", SBSMTPClient.AuthLoginPassAccCodes, 0, 1);
			system.fpc_tcon_smallint_array_from_string("\u014e\u00eb", SBSMTPClient.AuthLoginSASLCodes, 0, 2);
			system.fpc_tcon_smallint_array_from_string("\u00fa", SBSMTPClient.RSETAccCodes, 0, 1);
			system.fpc_tcon_smallint_array_from_string("\u00fa", SBSMTPClient.BDATAccCodes, 0, 1);
			system.fpc_tcon_smallint_array_from_string("\u00dd", SBSMTPClient.QUITAccCodes, 0, 1);
			system.fpc_tcon_byte_array_from_string("\u0d0a\u2e0d\u0a00", SBSMTPClient.MessageEnd, 0, 5);
		}
	}
}
