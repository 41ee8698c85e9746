/*
 * Holds the constants, reply-code tables and message texts of an FTPS client, plus two helpers
 * that turn one line of a server directory listing into a TSBFTPFileInfo. parseUnixFileListEntry
 * reads ls-style lines of nine whitespace-separated fields. parseWindowsFileListEntry reads
 * four-field lines made of a date, a time, a size or <DIR>, and a name. Each parser returns true
 * only when it has filled the entry, and each creates and frees its own tokenizer and token lists.
 * The Unix parser looks up month names in monthAbbr, which the static initializer fills, and both
 * parsers pass any error out unchanged through rethrow.
 */
package obnorix.FTPSClient;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;

/**
 * Every member is static, so the only state shared between callers is the tick counter and the
 * tables filled once by the static initializer.
 */
public final class SBSimpleFTPS
{
	/** Transfer types. */
	public static final byte ttASCII = 0, ttBinary = 1;
	 /*Use one or more flags to control FTP transfers.  */
	public static final byte foCCCSiteWorkaround = 1;
	 /*Use one or more flags to control FTP transfers.  */
	public static final byte foSyncDataChannel = 2;
	 /*Use one or more flags to control FTP transfers.  */
	public static final byte foSmartSSLSetup = 4;
	 /*Use one or more flags to control FTP transfers.  */
	public static final byte foStreamingASCIIMode = 8;
	 /*Use one or more flags to control FTP transfers.  */
	public static final byte foPreallocateStorage = 16;
	 /*Use one or more flags to control FTP transfers.  */
	public static final byte foTLSLayerKeepAlives = 32;
	 /*Used to report the current FTP connection status.  */
	public static final byte fsDisconnected = 0;
	 /*Used to report the current FTP connection status.  */
	public static final byte fsConnected = 1;
	 /*Used to report the current FTP connection status.  */
	public static final byte fsLoggedIn = 2;
	 /*Used to report the current FTP connection status.  */
	public static final byte fsPlain = 0;
	 /*Used to report the current FTP connection status.  */
	public static final byte fsEncrypted = 1;
	 /*Used to indicate possible types of file system objects (directories, files).   */
	public static final byte fetUnknown = 0;
	 /*Used to indicate possible types of file system objects (directories, files).   */
	public static final byte fetDirectory = 1;
	 /*Used to indicate possible types of file system objects (directories, files).   */
	public static final byte fetFile = 2;
	 /*Used to indicate possible types of file system objects (directories, files).   */
	public static final byte fetSymlink = 3;
	 /*Used to indicate possible types of file system objects (directories, files).   */
	public static final byte fetSpecial = 4;
	 /*Used to indicate possible types of file system objects (directories, files).   */
	public static final byte fetCurrentDirectory = 5;
	 /*Used to indicate possible types of file system objects (directories, files).   */
	public static final byte fetParentDirectory = 6;
	 /*Proxy types.   */
	public static final byte ptNone = 0;
	 /*Proxy types.   */
	public static final byte ptUserSite = 1;
	 /*Proxy types.   */
	public static final byte ptSite = 2;
	 /*Proxy types.   */
	public static final byte ptOpen = 3;
	 /*Proxy types.   */
	public static final byte ptUserPass = 4;
	 /*Proxy types.   */
	public static final byte ptTransparent = 5;
	 /*Variants of the AUTH command.   */
	public static final byte acAuto = 0;
	 /*Variants of the AUTH command.   */
	public static final byte acAuthTLS = 1;
	 /*Variants of the AUTH command.   */
	public static final byte acAuthSSL = 2;
	 /*Variants of the AUTH command.   */
	public static final byte acAuthTLSP = 3;
	 /*Variants of the AUTH command.   */
	public static final byte acAuthTLSC = 4;
	 /*Selects the check sum algorithm to be used to compute the check sum value.   */
	public static final byte cmCRC = 0;
	 /*Selects the check sum algorithm to be used to compute the check sum value.   */
	public static final byte cmMD5 = 1;
	 /*Selects the check sum algorithm to be used to compute the check sum value.   */
	public static final byte cmSHA1 = 2;
	 /*Reports the decoded format of a file listing item.   */
	public static final byte fefUnknown = 0;
	 /*Reports the decoded format of a file listing item.   */
	public static final byte fefUnix = 1;
	 /*Reports the decoded format of a file listing item.   */
	public static final byte fefWindows = 2;
	 /*Reports the decoded format of a file listing item.   */
	public static final byte fefMLSD = 3;
	
	static final byte ZLibBinRatio = 32;
	static final short ZLibTextLength = 1024;
	/**
	 * Each error code is ERROR_FACILITY_FTPS plus an offset. Offsets 1 and 2 sit below
	 * ERROR_COMM_OPERATION_BASE, 1025 and 1026 sit just above it, and 2049 to 2053 sit just above
	 * ERROR_FS_OPERATION_BASE. For example, SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE is 114688 + 1025 =
	 * 115713.
	 */
	public static final short ERROR_COMM_OPERATION_BASE = 1024;
	public static final short ERROR_FS_OPERATION_BASE = 2048;
	public static final int ERROR_FACILITY_FTPS = 114688;
	public static final int SB_FTPS_ERROR_CONTROL_CHANNEL_HANGUP = ERROR_FACILITY_FTPS+1;
	public static final int SB_FTPS_ERROR_CONTROL_CHANNEL_NO_DATA = ERROR_FACILITY_FTPS+2;
	public static final int SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE = ERROR_FACILITY_FTPS+1025;
	public static final int SB_FTPS_ERROR_INVALID_REPLY = ERROR_FACILITY_FTPS+1026;
	public static final int SB_FTPS_ERROR_LOCAL_SOURCE_NOT_FILE = ERROR_FACILITY_FTPS+2049;
	public static final int SB_FTPS_ERROR_LOCAL_TARGET_NOT_FILE = ERROR_FACILITY_FTPS+2050;
	public static final int SB_FTPS_ERROR_RESUME_OFFSET_TOO_LARGE = ERROR_FACILITY_FTPS+2051;
	public static final int SB_FTPS_ERROR_OPERATION_CRITERIA_NOT_MET = ERROR_FACILITY_FTPS+2052;
	/**
	 * This is 114688 + 2053 = 116741, the highest code in the block.
	 */
	public static final int SB_FTPS_ERROR_TIMES_NOT_SET = ERROR_FACILITY_FTPS+2053;
	
	/**
	 * Message templates in which %d and %s are String.format-style placeholders for a number and a
	 * text.
	 */
	static final String STimeout = "Timeout occured";
	static final String SSocketError = "Socket error %d";
	static final String SConnNotPresent = "FTPS Connection not present";
	static final String SConnAlreadyEstablished = "FTPS Connection already established";
	static final String SErrorSSLEstablish = "Error occured while enabling SSL/TLS on command channel";
	static final String SErrorSSLNegotiation = "Server cannot perform SSL/TLS negotiation";
	static final String SUnacceptedReplyCodeCmd = "Unaccepted server reply code %d to command %s";
	static final String SUnacceptedReply = "Unaccepted server reply code %d";
	static final String SErrorSSLData = "Error occured while establishing SSL/TLS data connection";
	static final String STimeoutSSLEstablish = "Timeout occured while enabling SSL/TLS on command channel";
	static final String STimeoutSSLData = "Timeout occured while establishing SSL/TLS data connection";
	static final String SDataConnError = "Can't establish data connection due to error %d";
	static final String SDataConnWrongResponseError = "Can't establish data connection due to unexpected response code %d";
	static final String SCntlError = "Control channel transfer error %d";
	static final String SDataError = "Data channel transfer error %d";
	static final String SConnError = "Connection failed";
	static final String SInvalidReply = "Invalid server reply";
	static final String SLocalSourceNotFile = "Source entry exists and is not a file - can not read";
	static final String SLocalTargetNotFile = "Destination entry (\"%s\") exists and is not a file - can not override";
	static final String SResumeOffsetTooLarge = "Resume offset (%d) is too large";
	static final String SMultiElementOperationCancelledIntl = "Multi-element operation cancelled (internal)";
	static final String SCntlChannelStoppedResponding = "Server stopped responding on control channel (transfer succeeded)";
	static final String SInternalBufferSizeExceeded = "The size of internal buffer has been exceeded";
	static final String SUnassignedValidationHandler = "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.";
	static final String SServerDoesNotSupportRequestedDCProtMode = "Server does not support requested data channel protection mode";
	static final String SModeZContextError = "Uninitialized ZLib context";
	static final String SModeZError = "Unsupported MODE Z parameter";
	static final String SNotAnFTPClientObject = "The passed parameter is not a valid TElSimpleFTPSClient object";
	static final String SInvalidExtendedPassiveAddr = "Invalid extended passive address";
	static final String SUnknownEncoding = "Unknown code page";
	static final String SFailedToParseFileListingEntry = "Failed to parse file listing entry (unsupported listing format?)";
	static final String SFailedToWriteFileAttributes = "Failed to write file attributes due to error %d";
	
	/**
	 * Each array is sized exactly to the element count passed to its fill call in the static
	 * initializer, so changing a table means changing both the size here and that count.
	 */
	static short AuthAccCodes[] = new short[2];
	static short MKDAccCodes[] = new short[2];
	static short RMDAccCodes[] = new short[1];
	static short RNTOAccCodes[] = new short[1];
	static short RNFRAccCodes[] = new short[1];
	static short ReinAccCodes[] = new short[2];
	static short OKAccCodes[] = new short[2];
	static short CccAccCodes[] = new short[1];
	static short ModeZAccCodes[] = new short[3];
	static short DeleAccCodes[] = new short[2];
	static short PwdAccCodes[] = new short[2];
	static short SystAccCodes[] = new short[1];
	static short AborAccCodes[] = new short[2];
	static short AcctAccCodes[] = new short[2];
	static short CwdAccCodes[] = new short[3];
	static short CDUpAccCodes[] = new short[2];
	static short SMNTAccCodes[] = new short[2];
	static short ListAccCodes[] = new short[2];
	static short PasvAccCodes[] = new short[1];
	static short RestAccCodes[] = new short[1];
	static short RetrAccCodes[] = new short[2];
	static short TransAccCodes[] = new short[2];
	static short FeatAccCodes[] = new short[5];
	static short SizeAccCodes[] = new short[5];
	static short PbszAccCodes[] = new short[2];
	static short MDTMAccCodes[] = new short[1];
	static short MLSTAccCodes[] = new short[2];
	static short CheckSumAccCodes[] = new short[1];
	static short DirExistsAccCodes[] = new short[4];
	static short EPasvAccCodes[] = new short[1];
	static short ActiveModeFailCodes[] = new short[9];
	static short AnyAccCodes[] = new short[1];
	/**
	 * Positions 0 to 3 follow the order of acAuthTLS through acAuthTLSC, whose values are 1 to 4,
	 * so each constant's entry sits one position below its value.
	 */
	static String AuthCmdParams[] = new String[4];
	/**
	 * English three-letter month names in calendar order; parseUnixFileListEntry turns a match at
	 * index i into month i+1.
	 */
	static String monthAbbr[] = new String[12];
	/**
	 * Starts at 0 and grows by one with each tickCounter call.
	 */
	static long G_TickCounter;
	static int tickCounterMaxCount;

	static
	{
		// The string arrays are prepared before any element is assigned. Each reply-code table is
		// then filled from a string, with the element count as the last argument.
		system.fpc_initialize_array_unicodestring(AuthCmdParams, 0);
		system.fpc_initialize_array_unicodestring(monthAbbr, 0);
		system.fpc_tcon_smallint_array_from_string("\u00ea\u014e", AuthAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u0101\u00fa", MKDAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00fa", RMDAccCodes, 0, 1);
		system.fpc_tcon_smallint_array_from_string("\u00fa", RNTOAccCodes, 0, 1);
		system.fpc_tcon_smallint_array_from_string("\u015e", RNFRAccCodes, 0, 1);
		system.fpc_tcon_smallint_array_from_string("x\u00dc", ReinAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00c8\u00dc", OKAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00c8", CccAccCodes, 0, 1);
		system.fpc_tcon_smallint_array_from_string("\u00c8\u01f8\u01f5", ModeZAccCodes, 0, 3);
		system.fpc_tcon_smallint_array_from_string("\u00c8\u00fa", DeleAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u0101\u00e6", PwdAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00d7", SystAccCodes, 0, 1);
		system.fpc_tcon_smallint_array_from_string("\u00e1\u00e2", AborAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00e6\u00ca", AcctAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00fa\u00e6\u00c8", CwdAccCodes, 0, 3);
		system.fpc_tcon_smallint_array_from_string("\u00c8\u00fa", CDUpAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00ca\u00fa", SMNTAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("}\u0096", ListAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00e3", PasvAccCodes, 0, 1);
		system.fpc_tcon_smallint_array_from_string("\u015e", RestAccCodes, 0, 1);
		system.fpc_tcon_smallint_array_from_string("}\u0096", RetrAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00e2\u00fa", TransAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00d3\u00dd\u01f4\u01f6\u0226", FeatAccCodes, 0, 5);
		system.fpc_tcon_smallint_array_from_string("\u00c8\u00d5\u01f4\u01f5\u0226", SizeAccCodes, 0, 5);
		system.fpc_tcon_smallint_array_from_string("\u00c8\u00eb", PbszAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00d5", MDTMAccCodes, 0, 1);
		system.fpc_tcon_smallint_array_from_string("\u00fa\u0226", MLSTAccCodes, 0, 2);
		system.fpc_tcon_smallint_array_from_string("\u00fa", CheckSumAccCodes, 0, 1);
		system.fpc_tcon_smallint_array_from_string("\u00fa\u01f4\u01f5\u0226", DirExistsAccCodes, 0, 4);
		system.fpc_tcon_smallint_array_from_string("\u00e5", EPasvAccCodes, 0, 1);
		system.fpc_tcon_smallint_array_from_string("\u01a9\u01aa\u01c3\u01c2\u01f4\u01f5\u01f6\u01a5\u0212", ActiveModeFailCodes, 0, 9);
		system.fpc_tcon_smallint_array_from_string("\u03e7", AnyAccCodes, 0, 1);
		AuthCmdParams[0] = "TLS";
		AuthCmdParams[1] = "SSL";
		AuthCmdParams[2] = "TLS-P";
		AuthCmdParams[3] = "TLS-C";
		G_TickCounter = 0;
		tickCounterMaxCount = 16;
		monthAbbr[0] = "Jan";
		monthAbbr[1] = "Feb";
		monthAbbr[2] = "Mar";
		monthAbbr[3] = "Apr";
		monthAbbr[4] = "May";
		monthAbbr[5] = "Jun";
		monthAbbr[6] = "Jul";
		monthAbbr[7] = "Aug";
		monthAbbr[8] = "Sep";
		monthAbbr[9] = "Oct";
		monthAbbr[10] = "Nov";
		monthAbbr[11] = "Dec";
	}
	
	/**
	 * Date.getYear counts years since 1900, so adding 1900 gives the calendar year in the JVM's
	 * default time zone.
	 */
	static final int getCurrentYear()
	{
		return new Date().getYear() + 1900;
	}
	
	/**
	 * idx is the middle position of a three-character group: the characters at idx-1, idx and
	 * idx+1 must be r or -, w or -, and x or -, in that order. The caller must make sure idx+1
	 * lies inside the string, or charAt throws.
	 */
	static final boolean isUnixPermissionGroup(String s, int idx)
	{
		return (
			(s.charAt(idx-1) == 'r' || s.charAt(idx-1) == '-') &&
			 (s.charAt(idx) == 'w' || s.charAt(idx) == '-') &&
			 (s.charAt(idx+1) == 'x' || s.charAt(idx+1) == '-')
		); 
	}
	
	static final boolean isUnixPermissions(String s)
	{
		// With groups centred at 2, 5 and 8, characters 1 to 9 are checked and character 0, the
		// entry type, is not. "drwxr-xr-x" passes, and a string shorter than 10 is rejected before
		// any index is read.
		return 	
		s != null && 
		s.length()>=10 &&
				isUnixPermissionGroup(s, 2) &&
				isUnixPermissionGroup(s, 5) &&
				isUnixPermissionGroup(s, 8);
	}
	
	/**
	 * Fields are expected in the order permissions, link count, owner, group, size, month, day,
	 * year or time, then the name. The name may contain spaces, because everything after the
	 * eighth field is taken whole. The method returns false for an empty line or fewer than nine
	 * fields.
	 */
	static final boolean parseUnixFileListEntry(String entry, TSBFTPFileInfo info)
	{
		try
		{
			boolean result;
			TElStringList tokens;
			TElStringTokenizer tokenizer;
			int tokenCount;
			String toke;
			String[] tokeRef;
			boolean found;
			int month;
			int day;
			int year;
			boolean noyear;
			int hour;
			int min;
			int colonPos;
			int dataPos;
			Date tmpDate;
			result = false;
			if (SBStrUtils.stringIsEmpty(entry))
			{
				return result;
			}
			// The fields are reset before parsing, so a failed parse leaves the current time, an
			// empty name and zero size instead of values from an earlier entry. FileType and
			// RawData are still set.
			info.FileDate = new Date();
			info.FileName = "";
			info.FileSize = 0;
			info.FileType = fetUnknown;
			info.EntryFormat = fefUnix;
			info.RawData = entry;
			// The type comes from the first character: d means directory, - means file, l means
			// symlink, b, c, p or s mean special, and anything else is unknown.
			switch((int)entry.charAt(0))
			{
				case 100:
				info.FileType = fetDirectory;
				break;
				case 45:
				info.FileType = fetFile;
				break;
				case 108:
				info.FileType = fetSymlink;
				break;
				case 98:
				case 99:
				case 112:
				case 115:
				info.FileType = fetSpecial;
				break;
				default:
				info.FileType = fetUnknown;
				break;
			}
			tokenizer = new TElStringTokenizer();
			try
			{
				tokenizer.setSourceString(entry);
				tokenizer.setReturnEmptyTokens(false);
				tokenizer.setDelimiters("\t ");

				tokens = new TElStringList();
				try
				{
					// stays 2 unless all nine fields were read
					dataPos = 2;
					// tokenCount starts at -1, so the first pass makes it 0. After the eighth
					// field, index 7, is stored, getRest takes the remainder of the line as the
					// ninth.
					tokenCount = -1;
					toke = SBStrUtils.EmptyString;
					for(;;)
					{
						tokenCount = tokenCount+1;
						tokeRef = new String[] {toke};
						found = tokenizer.getNext(tokeRef);
						toke = tokeRef[0];
						if (!found)
						{
							break;
						}
						tokens.add(toke);
						if (tokenCount < 7)
						{
							continue;
						}
						// the rest of the line is the file name
						tokeRef = new String[] {toke};
						found = tokenizer.getRest(tokeRef);
						toke = tokeRef[0];
						if (found)
						{
							// Only leading blanks are trimmed, so spaces inside the name survive.
							tokens.add(SBStrUtils.stringTrimStart(toke));
							dataPos = 0;
						}
						break;
					}

					// Once dataPos is 0 there are exactly nine entries: index 4 is the size, 5 the
					// month, 6 the day, 7 the year or time, and 8 the name.
					if (dataPos == 0 && tokens.getCount() >= 9)
					{
						try
						{
							info.FileSize = SBStrUtils.strToInt64(tokens.getString(4));
						}
						catch(Exception ex)
						{
							// If the size fails to parse, defaultExceptionHandler decides: when it
							// returns true the exception is rethrown, otherwise the entry is
							// rejected. The finally blocks free the lists on either path.
							if (SBBaseClasses.defaultExceptionHandler(ex, ""))
							{
								throw ex;
							}
							return false;
						}
						// When no name matches, the loop ends with month at 12.
						for(month = 0;month<12;month++)
						{
							if (SBStrUtils.compareStr(monthAbbr[month], tokens.getString(5))==0)
							{
								break;
							}
						}
						// 1-based month, 0 if the name was not recognised
						if (month >= 12)
						{
							month = 0;
						}
						else
						{
							month = month+1;
						}
						// Day and year fall back to 0 when they are not numeric, so a time such as
						// 10:45 in the year field yields year 0.
						day = SBStrUtils.strToIntDef(tokens.getString(6), 0);
						year = SBStrUtils.strToIntDef(tokens.getString(7), 0);
						// noyear records that the listing gave no year, which later allows the
						// date to shift by a year.
						noyear = year <= 0;
						hour = 0;
						min = 0;
						if (year == 0)
						{
							// recent entries show a time of day instead of the year
							year = getCurrentYear();
							colonPos = SBStrUtils.stringIndexOf(tokens.getString(7), ':');
							if (colonPos >= 1)
							{
								// The text before the colon becomes the hour and the text after it
								// the minute, each falling back to 0. For 10:45 that is hour 10
								// and minute 45.
								hour = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(tokens.getString(7), 1, colonPos - 1), 0) & 0xffff;
								min = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(tokens.getString(7), colonPos + 1), 0) & 0xffff;
							}
						}
						info.FileName = tokens.getString(8);
						// Building a date needs a recognised month and a positive day. Without
						// them the line still counts as parsed if its first field looks like Unix
						// permissions, and it gets an empty date.
						if (month > 0 && day > 0)
						{
							// This Date constructor takes the year minus 1900 and a zero-based
							// month, and reads them in local time.
							tmpDate = new Date(year-1900, month-1, day, hour, min, 0);
							if (noyear)
							{
								// A yearless date is assumed to lie within about six months of
								// now. If the current-year guess is 183 days or more ahead of now
								// it moves back a year, and if it is 183 days or more behind it
								// moves forward. So a line that would fall eleven months ahead is
								// read as last year's.
								if (tmpDate.compareTo(SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeNow(), 183))>=0)
								{
									tmpDate = SBDateUtils.dateTimeAddYears(tmpDate, -1);
								}
								else
								{
									if (tmpDate.compareTo(SBDateUtils.dateTimeAddDays(SBDateUtils.dateTimeNow(), -183))<=0)
									{
										tmpDate = SBDateUtils.dateTimeAddYears(tmpDate, 1);
									}
								}
							}
							info.FileDate = tmpDate;
							result = true;
						}
						else
						{
							if (isUnixPermissions(tokens.getString(0)))
							{
								info.FileDate = SBDateUtils.emptyDateTime();
								result = true;
							}
						}
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {tokens});
				}

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {tokenizer});
			}
			return result;
		}
		catch (Throwable e)
		{
			// Any throwable, checked or not, leaves unchanged through rethrow; the throw keyword
			// here only tells the compiler this path ends.
			throw rethrow(e);
		}
	}
	
	/**
	 * Expects four fields: a date, a time such as 10:30PM, a size or <DIR>, and a name. Unlike the
	 * Unix parser, it does not reset info first, so on any failure only EntryFormat and RawData
	 * have changed.
	 */
	static final boolean parseWindowsFileListEntry(String entry, TSBFTPFileInfo info)
	{
		try
		{
			boolean result;
			TElStringList list;
			TElStringTokenizer tokenizer;
			String toke;
			String[] tokeRef;
			boolean found;
			String minutePart;
			int cnt;
			int month;
			int day;
			int year;
			int hour;
			int min;
			TElStringList timeTokens;
			int dataStart;
			result = false;
			if ((entry == null ? 0 : entry.length()) == 0)
			{
				return result;
			}
			info.EntryFormat = fefWindows;
			info.RawData = entry;
			tokenizer = new TElStringTokenizer();
			try
			{
				tokenizer.setReturnEmptyTokens(false);
				tokenizer.setDelimiters("\t ");
				tokenizer.setSourceString(entry);
				list = new TElStringList();
				try
				{
					toke = SBStrUtils.EmptyString;
					// 16-bit counter that wraps to 0 on the first pass
					cnt = 65535;
					for(;;)
					{
						cnt = (cnt + 1) & 0xffff;
						tokeRef = new String[] {toke};
						found = tokenizer.getNext(tokeRef);
						toke = tokeRef[0];
						if (!found)
						{
							// A line with fewer than four fields leaves dataStart at 2, and the
							// entry is rejected.
							dataStart = 2;
							break;
						}
						list.add(toke);
						// The first three tokens are read one by one. After the third (cnt 2),
						// getRest takes the remainder as the name, so names may contain spaces.
						if (cnt < 2)
						{
							continue;
						}
						tokeRef = new String[] {toke};
						found = tokenizer.getRest(tokeRef);
						toke = tokeRef[0];
						if (!found)
						{
							dataStart = 2;
							break;
						}
						list.add(SBStrUtils.stringTrimStart(toke));
						dataStart = 0;
						break;
					}

					if (dataStart == 0)
					{
						if (list.getCount() >= 4)
						{
							// date as month-day-year, or day-month-year when the first number exceeds 12
							tokenizer.setDelimiters("-.");
							// The tokenizer is reused with new delimiters. The date field must
							// split on - or . into exactly three parts, as in mm-dd-yy or
							// dd.mm.yyyy.
							tokenizer.setSourceString(list.getString(0));
							timeTokens = tokenizer.getAll();
							try
							{
								if (timeTokens.getCount() == 3)
								{
									month = SBStrUtils.strToIntDef(timeTokens.getString(0), 0) & 0xffff;
									day = SBStrUtils.strToIntDef(timeTokens.getString(1), 0) & 0xffff;
									year = SBStrUtils.strToIntDef(timeTokens.getString(2), 0) & 0xffff;
									// A first number of 25 and a second of 3 swap to day 25 and
									// month 3. When both numbers are 12 or below, month-day order
									// is kept.
									if (month > 12)
									{
										int swap = day;
										day = month;
										month = swap;
									}
									dataStart = 0;
								}
								else
								{
									month = 0;
									day = 0;
									year = 0;
									dataStart = 2;
								}
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] {timeTokens});
							}

							if (dataStart == 0)
							{
								// A two-digit year pivots at 50: 49 becomes 2049 and 50 becomes
								// 1950. A four-digit year such as 2023 is kept as it is.
								if (year >= 50 && year < 100)
								{
									year += 1900;
								}
								else if (year < 50)
								{
									// A year of 0, as left by a failed parse, also lands here and
									// becomes 2000.
									year += 2000;
								}
								year = 0xffff&year;
								tokenizer.setDelimiters(":");
								tokenizer.setSourceString(list.getString(1));
								timeTokens = tokenizer.getAll();
								try
								{
									// The time must split on : into exactly two parts; otherwise
									// dataStart becomes 2 and no date is stored.
									if (timeTokens.getCount() == 2)
									{
										hour = SBStrUtils.strToIntDef(timeTokens.getString(0), 0) & 0xffff;
										minutePart = timeTokens.getString(1);
										// A minute part of up to two characters holds plain
										// minutes with no AM/PM marker.
										if (minutePart == null || minutePart.length() <= 2)
										{
											min = 0xffff & SBStrUtils.strToIntDef(timeTokens.getString(1), 0);
										}
										else
										{
											// minutes followed by an AM/PM marker
											min = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(timeTokens.getString(1), 1, 2), 0) & 0xffff;
											// The third character of the minute part is the
											// marker. 10:30PM gives hour 22, 12:05AM gives hour 0,
											// and a 12 o'clock PM time stays at hour 12.
											if (timeTokens.getString(1).charAt(2) == 'P' && hour < 12)
											{
												hour = (hour + 12) & 0xffff;
											}
											else if (timeTokens.getString(1).charAt(2) == 'A' && hour == 12)
											{
												hour = 0;
											}
										}
										dataStart = 0;
									}
									else
									{
										hour = 0;
										min = 0;
										dataStart = 2;
									}
								}
								finally
								{
									SBUtils.freeAndNil(new Object[] {timeTokens});
								}

								// Month, day and year must all be positive; hour and minute are
								// not range-checked before the Date is built.
								if (dataStart == 0 && month > 0 && day > 0 && year > 0)
								{
									info.FileDate = new Date(year - 1900, month - 1, day, hour, min, 0);
									// The size column is matched against <dir> after lowercasing,
									// so <DIR> and <Dir> both mean a directory. Any other text is
									// read as the size with strMixToInt64.
									if (SBStrUtils.stringToLower(list.getString(2)).compareTo("<dir>")!=0)
									{
										info.FileType = fetFile;
										info.FileSize = SBStrUtils.strMixToInt64(list.getString(2));
									}
									else
									{
										info.FileType = fetDirectory;
										info.FileSize = 0;
									}
									info.FileName = list.getString(3);
									result = true;
								}
							}
						}
					}
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {list});
				}
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {tokenizer});
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	private static final void finalizeImplicit()
	{
	}
	
	/**
	 * Adds one to the shared G_TickCounter on each call; nothing here resets it.
	 */
	static final void tickCounter()
	{
		G_TickCounter += 1;
	}
	
	/**
	 * Casting to the type parameter T, which callers let the compiler infer as an unchecked type,
	 * lets a checked exception pass out without being declared or wrapped. The RuntimeException
	 * return type exists only so callers can write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
	{
		throw (T)e;
	}
}
