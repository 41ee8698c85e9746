/*
 * Holds the constants and static helpers for reading and checking DomainKeys signature header
 * fields. parseSignature is the main entry point: it reads each tag from a header field through
 * extractParamValue and writes the algorithm, signature bytes, canonicalization, signed header
 * list, query type and selector into a TElDKSignature. It returns a status code. The other helpers
 * work on their own and cover whitespace cleanup, numeric and hex parsing, epoch-second conversion
 * and domain or mask matching for sender addresses. No helper changes shared state; wsSemicolon is
 * only read.
 */
package obnorix.MIME;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBDomainKeys
{
	/**
	 * The values are grouped by the field they describe, so the same number recurs across groups.
	 * dkSimple/dkRelaxed are canonicalization modes, dkSHA1/dkSHA256 are digests, dkRSA is the
	 * signature algorithm, dkDNS is the query type, and dkGood through dkUnknown are result codes.
	 * parseSignature returns dkBadFormat or dkNoSignature from that last group.
	 */
	public static final short dkNone = 0;
	public static final short dkSimple = 0;
	public static final short dkRelaxed = 1;
	public static final short dkSHA1 = 0;
	public static final short dkSHA256 = 1;
	public static final short dkRSA = 0;
	public static final short dkDNS = 0;
	public static final short dkGood = 1;
	public static final short dkBad = 2;
	public static final short dkNoKey = 3;
	public static final short dkRevoked = 4;
	public static final short dkNoSignature = 5;
	public static final short dkBadFormat = 6;
	public static final short dkNonParticipant = 7;
	public static final short dkExpired = 8;
	public static final short dkNotExact = 9;
	public static final short dkBadGranularity = 10;
	public static final short dkUnknown = 11;
	
	static final String SDKInvalidSignerState = "Cannot change property value in the current state";
	static final String SDKInvalidPrivateKey = "Invalid private key";
	static final String SDKCannotGenerateKey = "Cannot generate DNS key";
	
	public static final short dkvSender = 0;
	public static final short dkvAuthor = 1;
	public static final short dkvHeaders = 0;
	public static final short dkvBody = 1;
	
	public static final byte SB_DK_VERIFIER_ERROR_SUCCESS = 0x00;                   /* No error */
	public static final byte SB_DK_VERIFIER_ERROR_INVALID_STATE = 0x01;             /* Invalid component state */
	public static final byte SB_DK_VERIFIER_ERROR_INVALID_HEADER = 0x02;            /* DomainKeys-Signature header is absent or malformed */
	public static final byte SB_DK_VERIFIER_ERROR_NO_ADDRESS = 0x03;
	public static final byte SB_DK_VERIFIER_ERROR_NO_SIGNATURE = 0x04;              /* No signature in DKS header */
	public static final byte SB_DK_VERIFIER_ERROR_INVALID_FORMAT = 0x05;            /* Invalid signature format */
	public static final byte SB_DK_VERIFIER_ERROR_UNKNOWN_ALGORITHM = 0x06;         /* Unknown algorithm */
	public static final byte SB_DK_VERIFIER_ERROR_FAILURE = 0x07;                   /* The message signature failed verification */
	public static final byte SB_DK_VERIFIER_ERROR_DOMAIN_MISMATCH = 0x08;
	public static final byte SB_DK_VERIFIER_ERROR_INVALID_TIMESTAMP = 0x09;         /* Signature timestamp is not valid */
	public static final byte SB_DK_VERIFIER_ERROR_SIGNATURE_EXPIRED = 0x0a;         /* Signature has expired */
	
	public static final byte SB_DK_SIGNER_ERROR_SUCCESS = 0x00;                     /* No error */
	public static final byte SB_DK_SIGNER_ERROR_INVALID_STATE = 0x01;               /* Invalid component state */
	public static final byte SB_DK_SIGNER_ERROR_INVALID_HEADER = 0x02;              /* DomainKeys-Signature header is absent or malformed */
	public static final byte SB_DK_SIGNER_ERROR_EMPTY_HEADER = 0x03;                /* Message contains neither From nor Sender headers */
	public static final byte SB_DK_SIGNER_ERROR_INVALID_SENDER = 0x04;              /* Invalid From or Sender header */
	public static final byte SB_DK_SIGNER_ERROR_SEVERAL_SENDERS = 0x05;             /* Several addresses in Sender or From header */
	public static final byte SB_DK_SIGNER_ERROR_NO_DOMAIN = 0x06;                   /* No domain specified */
	public static final byte SB_DK_SIGNER_ERROR_NO_AUTHOR = 0x07;                   /* No author address available */
	public static final byte SB_DK_SIGNER_ERROR_NO_PRIVATE_KEY = 0x08;              /* Private key is not assigned */
	public static final byte SB_DK_SIGNER_ERROR_NO_SELECTOR = 0x09;                 /* No DNS selector */
	public static final byte SB_DK_SIGNER_ERROR_FAILURE = 0x0a;
	
	/**
	 * trimWhitespace stops copying at this character, but only after appending it, so the
	 * semicolon stays in its output.
	 */
	static char wsSemicolon = ';';
	
	public static final byte SB_DK_DNS_ERROR_SUCCESS = 0x00;                  /* No error */
	public static final byte SB_DK_DNS_ERROR_NODATA = 0x01;                   /* No data available */
	public static final byte SB_DK_DNS_ERROR_NOPARAMS = 0x02;                 /* No parameters */
	public static final byte SB_DK_DNS_ERROR_NOKEY = 0x03;                    /* No key */
	public static final byte SB_DK_DNS_ERROR_INVALID_KEYTYPE = 0x04;          /* Invalid key type */
	public static final byte SB_DK_DNS_ERROR_INVALID_KEYDATA = 0x05;          /* Invalid key data */
	
	/**
	 * Accumulates hex digits left to right, multiplying the running value by 16 each time, so "1F"
	 * gives 1, then 1*16+15 = 31. A '-' negates whatever has been accumulated at that point.
	 */
	static final int hexToInt(String hexStr)
	{
		int result = 0;
		String s = hexStr;
		while ((s==null?0:s.length()) != 0)
		{
			if (s.charAt(0)!='-')
				result = ((result << 4)+(SBMath.hexToDecDigit(s.charAt(0))));
			else
				result =  - result;
			// The substring positions are 1-based, so starting at 2 drops the character just
			// processed.
			s = SBStrUtils.stringSubstring(s, 2, s==null?0:s.length());
		}
		return result;
	}
	
	/**
	 * An empty or null string yields true because the loop never runs; otherwise every character
	 * must be an ASCII digit, so "12a" gives false.
	 */
	static final boolean isNumeric(String s)
	{
		int len = s==null?0:s.length();
		boolean val = true;
		if (len >= 1)
		{
			int counter = 0;
			do
			{
				counter++;
				val = (val && (s.charAt(counter-1) >= '0') && (s.charAt(counter-1) <= '9'));
			} while (!(len <= counter));
		}
		return val;
	}
	
	/**
	 * Converts both dt and the epoch Date(0) to fractional OLE days, then turns their difference
	 * into seconds and rounds it. For example, dt one day after the epoch gives 1.0*86400 = 86400.
	 */
	static final int getSecondsCount(Date dt)
	{
		double startDate = SBDateUtils.dateTimeToOADate(new Date(0));
		int result = (int) system.fpc_round_real(((SBDateUtils.dateTimeToOADate(dt)-startDate)*86400));
		return result;
	}
	
	
	static final Date getDateTimeFromSecondsCount(int dt)
	{
		// The mask reads the int as unsigned 32 bits, so -1 becomes 4294967295 seconds after
		// Date(0) rather than a date before it.
		return SBDateUtils.addSeconds(new Date(0), ((long) dt & 0XFFFFFFFFl));
	}
	
	
	/**
	 * Maps tab, LF and CR to spaces and collapses each run of spaces into one. It then trims the
	 * right end, so "a\t\t b\r\n" becomes "a b". A leading run still leaves a single leading
	 * space, and null or empty input returns "".
	 */
	static final String removeWhiteSpaces(String s)
	{
		String result;
		result = "";
		if ((s==null?0:s.length()) > 0)
		{
			boolean prevws = false;
			int len = s==null?0:s.length();
			if (len >= 1)
			{
				int counter = 0;
				do
				{
					counter++;
					char c = s.charAt(counter-1);
					int code = system.fpc_uchar_to_char(c) & 0xff;
					if (code == 9 || code == 10 || code == 13)
						c = ' ';
					if (c != ' ')
					{
						String[] stringtemp1 = new String[1];
						system.fpc_initialize_array_unicodestring(stringtemp1,0);
						stringtemp1[0] = result;
						system.fpc_unicodestr_concat(stringtemp1, result, system.fpc_uchar_to_unicodestr(c));
						result = stringtemp1[0];
						prevws = false;
					}
					else
					{
						// Only the first space of a run is appended; prevws stays true until a
						// non-space character resets it.
						if (!prevws)
						{
							String[] stringtemp2 = new String[1];
							system.fpc_initialize_array_unicodestring(stringtemp2,0);
							stringtemp2[0] = result;
							system.fpc_unicodestr_concat(stringtemp2, result, system.fpc_uchar_to_unicodestr(c));
							result = stringtemp2[0];
						}
						prevws = true;
					}
				} while (!(len <= counter));
			}
			result = SBStrUtils.trimRight(result);
		}
		return result;
	}
	
	
	/**
	 * Lowercases both values and takes the text after '@' in sender as its domain. The result is
	 * true when supposedDomain equals that domain, or, unless ExactMatch is set, when
	 * supposedDomain ends with "." plus that domain.
	 */
	static final boolean sameDomainOrSubdomain(String supposedDomain, String sender, boolean ExactMatch)
	{
		String domain = sender;
		domain = SBStrUtils.stringToLower(domain);
		// stringIndexOf gives a 1-based position, with values below 1 meaning '@' was not found;
		// in that case the whole sender is treated as the domain.
		if (SBStrUtils.stringIndexOf(domain, '@') >= 1)
			domain = SBStrUtils.stringSubstring(domain, SBStrUtils.stringIndexOf(domain, '@')+1, domain==null?0:domain.length());
		supposedDomain = SBStrUtils.stringToLower(supposedDomain);
		boolean result = (system.fpc_unicodestr_compare_equal(domain, supposedDomain) == 0);
		if (!result && !ExactMatch)
		{
			String[] stringtemp1 = new String[1];
			system.fpc_initialize_array_unicodestring(stringtemp1,0);
			stringtemp1[0] = "";
			system.fpc_unicodestr_concat(stringtemp1, ".", domain);
			int lenDiff = (supposedDomain==null?0:supposedDomain.length()) - ((domain==null?0:domain.length()));
			result = (lenDiff >= 1) && (lenDiff == SBStrUtils.stringIndexOf(supposedDomain, stringtemp1[0]));
		}
		return result;
	}
	
	
	/**
	 * Uses the part of mask before '@' as a filename-style pattern against the whole email. A mask
	 * with no '@' always returns false, and one starting with '@' gives an empty pattern.
	 */
	static final boolean matchMail(String email, String mask)
	{
		return (SBStrUtils.stringIndexOf(mask, '@') >= 1) ?
		         SBStrUtils.filenameMatchesMask(SBStrUtils.stringSubstring(mask, 1, SBStrUtils.stringIndexOf(mask, '@')-1), email, false) :
				 false;
	}
	
	
	/**
	 * Returns the trimmed parameter value when the field parsed the tag as a parameter. Otherwise
	 * it checks whether the trimmed main field value starts with "tag=" and returns what follows;
	 * if not, it returns "".
	 */
	static final String extractParamValue(TElMessageHeaderField field, String param)
	{
		String result;
		if (!field.paramExists(param))
		{
			String s = SBStrUtils.stringTrim(field.getValue());
			String[] stringtemp1 = new String[1];
			system.fpc_initialize_array_unicodestring(stringtemp1,0);
			stringtemp1[0] = param;
			system.fpc_unicodestr_concat(stringtemp1, param, "=");
			String prefix = stringtemp1[0];
			// For value "a=rsa-sha1" and param "a", the prefix "a=" has length 2, so the substring
			// starts at position 3 and yields "rsa-sha1" with its leading whitespace trimmed.
			result = (!SBStrUtils.stringStartsWith(s, prefix, true)) ?
			          "" :
					  SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(s, (prefix==null?0:prefix.length())+1));
		}
		else
			result = SBStrUtils.stringTrim(field.getParamValue(param));
		return result;
	}
	
	
	/* Drops tab, CR, LF and space characters; stops after the first semicolon */
	public static final String trimWhitespace(DomainKeysVars1015 context, String s)
	{
		int len = s==null?0:s.length();
		String result = "";
		if (len >= 1)
		{
			int counter = 0;
			do
			{
				counter++;
				char c = s.charAt(counter-1);
				if (c != 9 && c != 10 && c != 13 && c != 32)
				{
					String[] stringtemp1 = new String[1];
					system.fpc_initialize_array_unicodestring(stringtemp1,0);
					stringtemp1[0] = result;
					system.fpc_unicodestr_concat(stringtemp1, result, system.fpc_uchar_to_unicodestr(s.charAt(counter-1)));
					result = stringtemp1[0];
				}
				// This check runs after the append, so "ab c;de" gives "abc;".
				if (s.charAt(counter-1) == wsSemicolon)
					break;
			} while (!(len <= counter));
		}
		return result;
	}
	
	
	/**
	 * Fills sig in tag order a, b, c, h, q, s and returns at the first bad tag, so fields from
	 * later tags keep their earlier values on failure. It returns dkBadFormat for unsupported
	 * values and dkNoSignature for a missing or undecodable b or a missing c.
	 */
	static final int parseSignature(TElMessageHeaderField field, TElDKSignature sig)
			throws UnsupportedEncodingException
	{
		DomainKeysVars1015 ctx = new DomainKeysVars1015();
		String q_format;
		int decodedLength;
		String sv;
		String cv;
		String assize;
		String s_body;
		String s_header;
		int index;
		
		// A missing a tag defaults to rsa-sha1. The comparison below is case-sensitive, unlike the
		// c and q checks.
		assize = extractParamValue(field, "a");
		if (SBStrUtils.stringIsEmpty(assize))
			assize = "rsa-sha1";
		if (assize.compareTo("rsa-sha1") == 0)
		{
			sig.FDigestAlgorithm = (byte)dkSHA1;
			sig.FSignatureAlgorithm = (byte)dkRSA;
		}
		else if (assize.compareTo("rsa-sha256") == 0)
		{
			sig.FDigestAlgorithm = (byte)dkSHA256;
			sig.FSignatureAlgorithm = (byte)dkRSA;
		}
		else
		{
			return dkBadFormat;
		}
		
		s_header = extractParamValue(field, "b");
		if (!SBStrUtils.stringIsEmpty(s_header))
		{
			s_header = trimWhitespace(ctx, s_header);
			int assizeTemp = 0;
			assizeTemp = (s_header==null?0:s_header.length());
			// The buffer is sized to the base64 text length, which is enough because decoded
			// output is always shorter than its base64 input.
			sig.FData = (byte[]) system.fpc_setlength_dynarr_generic(sig.FData, new byte[assizeTemp], false, true);
			byte[] bstemp1 = SBUtils.getBytesASCIIStr(s_header);
			byte[][] aBytetemp1 = new byte[][] {sig.FData};
			int[] intArraytemp1 = new int[]{assizeTemp};
			// The length slot goes in as the buffer capacity and is read back as the decoded byte
			// count. A nonzero return is treated as failure and clears the data.
			int decodeResult = SBEncoding.base64Decode(bstemp1, aBytetemp1, intArraytemp1);
			sig.FData = aBytetemp1[0];
			decodedLength = intArraytemp1[0];
			if (decodeResult != 0)
			{
				sig.FData = new byte[0];
				return dkNoSignature;
			}
			// Shrinks FData to exactly the decoded byte count.
			sig.FData = (byte[]) system.fpc_setlength_dynarr_generic(sig.FData, new byte[decodedLength], false, true);
		}
		else
			return dkNoSignature;
		
		cv = extractParamValue(field, "c");
		if (SBStrUtils.stringIsEmpty(cv))
			return dkNoSignature;
		
		// "relaxed/simple" splits at position 8 into header "relaxed" and body "simple". A value
		// with no slash is header-only, and the body then defaults to simple.
		index = SBStrUtils.stringIndexOf(cv, '/');
		if (index < 1)
		{
			s_header = cv;
			s_body = "simple";
		}
		else
		{
			s_body = SBStrUtils.stringSubstring(cv, index+1, cv==null?0:cv.length());
			s_header = SBStrUtils.stringSubstring(cv, 1, index-1);
		}
		
		if (s_header.compareToIgnoreCase("simple") == 0)
			sig.FHCanonicalization = (byte)dkSimple;
		else if (s_header.compareToIgnoreCase("relaxed") == 0)
			sig.FHCanonicalization = (byte)dkRelaxed;
		else
			return dkBadFormat;
		
		if (s_body.compareToIgnoreCase("simple") == 0)
			sig.FBCanonicalization = (byte)dkSimple;
		else if (s_body.compareToIgnoreCase("relaxed") == 0)
			sig.FBCanonicalization = (byte)dkRelaxed;
		else
			return dkBadFormat;
		
		// The h list is stored as given with no validation and may be empty.
		sig.FHeaderFields = extractParamValue(field, "h");
		
		// A missing q tag defaults to "dns/txt", and a value with no slash assumes format txt.
		// Both parts are compared without regard to case.
		sv = extractParamValue(field, "q");
		if (SBStrUtils.stringIsEmpty(sv))
			sv = "dns/txt";
		index = SBStrUtils.stringIndexOf(sv, '/');
		if (index < 1)
		{
			q_format = "txt";
		}
		else
		{
			q_format = SBStrUtils.stringSubstring(sv, index+1, sv==null?0:sv.length());
			sv = SBStrUtils.stringSubstring(sv, 1, index-1);
		}
		if (sv.compareToIgnoreCase("dns") != 0)
			return dkBadFormat;
		else
			sig.FQueryType = (byte)dkDNS;
		if (q_format.compareToIgnoreCase("txt") != 0)
			return dkBadFormat;
		
		sig.FSelector = extractParamValue(field, "s");
		
		// At this point sv has already matched "dns", so 0, the same value as dkNone, is returned.
		if (!SBStrUtils.stringIsEmpty(sv) || (sig.getQueryType() != dkDNS))
			return 0;
		
		return dkNoSignature;
	}
		
}
