/*
 * Gathers shared IMAP client constants and static helpers: error codes and message templates, flag
 * bit masks, and routines that find CR LF in received bytes, check strings for characters at or
 * above 127, swap separators in time strings, build STATUS item text and raise the invalid-state
 * error. Everything is static. The only mutable state is G_TickCounter, which tickCounter
 * increments without locking. Errors pair an SB_IMAP_ERROR_ code with a template from here and
 * pass both to EElIMAPError.
 */
package obnorix.Mail;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBString;

/**
 * Description: IMAP client constants and helpers.
 */
public final class SBIMAPClient
{
	/**
	 * Each error code is ERROR_FACILITY_IMAP plus ERROR_IMAP_PROTOCOL_ERROR_FLAG plus a small
	 * index: 92161 = 90112 + 2048 + 1, 92174 = 90112 + 2048 + 14.
	 */
	public static final int SB_IMAP_ERROR_ALREADY_CONNECTED = 92162;
	public static final int SB_IMAP_ERROR_NOT_CONNECTED = 92161;
	public static final int SB_IMAP_ERROR_BAD_REPLY = 92167;
	public static final int SB_IMAP_ERROR_NO_REPLY = 92166;
	public static final int SB_IMAP_ERROR_PROTOCOL = 92165;
	public static final int SB_IMAP_ERROR_FAILURE = 92164;
	public static final int SB_IMAP_ERROR_INVALID_LENGTH = 92168;
	public static final int SB_IMAP_ERROR_SMALL_LENGTH = 92169;
	public static final int SB_IMAP_ERROR_TOO_LONG_LINE = 92170;
	public static final int SB_IMAP_ERROR_TLSNOTSUPPORTED = 92171;
	public static final int SB_IMAP_ERROR_INVALID_STATE = 92172;
	public static final int SB_IMAP_ERROR_NO_SALS_MECHANISM = 92173;
	public static final int SB_IMAP_ERROR_AUTHORIZATION_FAILED = 92174;
	public static final int SB_IMAP_ERROR_NO_ADDRESS = 92163;
	public static final int ERROR_FACILITY_IMAP = 90112;
	public static final short ERROR_IMAP_PROTOCOL_ERROR_FLAG = 2048;
	/**
	 * Mailbox attribute flags are distinct powers of two, so several combine in one short with OR
	 * and are tested with AND.
	 */
	public static final short imapNoSelect = 1;
	public static final short imapNoInferiors = 2;
	public static final short imapMarked = 4;
	public static final short imapUnmarked = 8;
	public static final short imapHasChildren = 16;
	public static final short imapHasNoChildren = 32;
	public static final short imapSASL = 2;
	public static final short imapLOGIN = 1;
	/**
	 * Templates with placeholders are filled from the trailing constructor arguments of
	 * EElIMAPError, e.g. SIMAPErrorInvalidState with a name from invalidStateNames.
	 */
	static final String SIMAPErrorEmptyReply = "Server reply cannot be empty";
	static final String SIMAPErrorInvalidReply = "Invalid format of server reply: %s";
	static final String SIMAPErrorInvalidLength = "Line length cannot be lesst then 1000 octets";
	static final String SIMAPErrorInsufficientBuffer = "Insufficient buffer space";
	static final String SIMAPErrorSmallLength = "Buffer of the specified size cannot hold the already received data";
	static final String SIMAPErrorTooLongLine = "Server response contains too long line";
	static final String SIMAPErrorNoApplicableSaslMechanisms = "No SASL mechanisms supported by both the client and the server";
	static final String SIMAPErrorMailAssemblyFailed = "Mail message assembly failed";
	static final String SIMAPErrorAlreadyConnected = "Cannot perform this operation on open connection";
	static final String SIMAPErrorNotConnected = "Cannot perform this operation on closed connection";
	static final String SIMAPErrorNoServerAddress = "No IMAP server address specified";
	static final String SIMAPErrorInvalidState = "This operation is not allowed in the current state: %s";
	static final String SIMAPServerError = "Server has reported the error: %s";
	static final String SIMAPServerOperationalError = "Server has reported operational error: %s";
	static final String SIMAPErrorAuthorizationProtocolError = "Protocol %s error: %s. ";
	static final String SIMAPErrorAuthorizationFailed = "Authorization failed. %sServer says: %s";
	static final String SIMAPErrorSSLSessionFailure = "Failed to establish SSL session. Server says: %s";
	static final String SIMAPErrorMessageFailed = "Failed to retrive the message #%d. Server says: %s";
	static final String SIMAPErrorDeleteFailed = "Failed to delete the message #%d. Server says: %s";
	static final String SIMAPErrorCapabilitiesFailed = "Failed to get capabilities. Server says: %s";
	static final String SIMAPErrorMailboxInfoFailed = "Failed to get mailbox information. Server says: %s";
	/**
	 * Message flags are single bits except imapUnknownFlag, which is 0 and so never matches when
	 * tested with AND.
	 */
	public static final short imapRecentFlag = 64;
	public static final short imapAnsweredFlag = 1;
	public static final short imapFlaggedFlag = 2;
	public static final short imapDeletedFlag = 4;
	public static final short imapSeenFlag = 8;
	public static final short imapDraftFlag = 16;
	public static final short imapUnknownFlag = 0;
	public static final short imapSpecialFlag = 32;
	/**
	 * STATUS item bits, turned into keyword text by formatStatusItems.
	 */
	public static final short imapStatusMessages = 1;
	public static final short imapStatusUnseen = 2;
	public static final short imapStatusRecent = 4;
	public static final short imapStatusUidNext = 8;
	public static final short imapStatusUidValidity = 16;
	public static final int imapLastMessage = 2147483647;
	public static final int imapSendBufferSize = 65536;
	static final byte EXPIRE_NEVER = (byte) '\u00ff';
	/**
	 * Indexed by the TSBIMAPState ordinal in raiseInvalidStateError; an ordinal of 3 or more
	 * throws ArrayIndexOutOfBoundsException there instead of the IMAP error.
	 */
	static String[] invalidStateNames = new String[]
	{"Not Authenticated", "Authenticated", "Selected"};
	static long G_TickCounter = (long) 0;
	static int tickCounterMax = 24;

	/**
	 * Returns the index of the CR in the first CR LF pair that starts at or after startingIndex
	 * and fits in the length-byte window, else -1. The window end is clamped to the buffer size
	 * when start plus length passes it or overflows int. Example: bytes A B CR LF, start 0, length
	 * 4: the last start tried is 4 - 2 = 2; positions 0 and 1 fail, and position 2 matches, giving
	 * 2.
	 */
	static final int crlfPos (byte[] buf, int startingIndex, int length)
	{
		int result = 0;
		byte curLetter = 0;
		byte nextLetter = 0;
		int bufferSize = 0;
		result = -1;
		if (buf != null)
		{
			bufferSize = buf.length;
		}
		else
		{
			bufferSize = 0;
		}
		// A null buffer counts as size 0, so every start fails here; a window under two bytes
		// cannot hold a pair.
		if ((startingIndex < 0) || (startingIndex >= bufferSize) || (length < 2))
		{
			return result;
		}
		length  = length + startingIndex;
		if ((length > bufferSize) || (length < 0))
		{
			length  = bufferSize;
		}
		length  = length - 2;
		if (length < startingIndex)
		{
			return result;
		}
		result = startingIndex;
		while (true)
		{
			// The pair is tested before the bound check, so the last permitted start position is
			// still examined.
			curLetter = (byte) (((int) (buf[result])) & 255);
			nextLetter = (byte) (((int) (buf[result + 1])) & 255);
			if ((curLetter == 13) && (nextLetter == 10))
			{
				break;
			}
			if (length <= result)
			{
				result = -1;
				break;
			}
			result  = result + 1;
		}
		return result;
	}

	/**
	 * Searches from startingIndex to the end of the buffer.
	 */
	static final int crlfPos (byte[] buf, int startingIndex)
	{
		int result = 0;
		int bufferSize = 0;
		if (buf != null)
		{
			bufferSize = buf.length;
		}
		else
		{
			bufferSize = 0;
		}
		result = crlfPos (buf, startingIndex, bufferSize - startingIndex);
		return result;
	}

	static final int crlfPos (byte[] buf)
	{
		int result = 0;
		int bufferSize = 0;
		if (buf != null)
		{
			bufferSize = buf.length;
		}
		else
		{
			bufferSize = 0;
		}
		result = crlfPos (buf, 0, bufferSize);
		return result;
	}

	/**
	 * Always throws; the message names the state taken from invalidStateNames.
	 */
	static final void raiseInvalidStateError (TSBIMAPState givenState)
	{
		throw new EElIMAPError (SB_IMAP_ERROR_INVALID_STATE, SIMAPErrorInvalidState, invalidStateNames[givenState.fpcOrdinal ()]);
	}

	/**
	 * Scans a deep copy of aValue and returns false at the first char with code 127 or above; a
	 * null or empty value gives true.
	 */
	static final boolean stringIsASCII (TSBString aValue)
	{
		boolean result = false;
		int curIndex = 0;
		TSBString aTempValue = null;
		aTempValue = new TSBString ();
		aValue.fpcDeepCopy (aTempValue);
		result = true;
		for (curIndex = 1; curIndex <= ((aTempValue.value == null) ? 0 : aTempValue.value.length ()); curIndex++)
		{
			if (aTempValue.value.charAt (curIndex - 1) >= 127)
			{
				result = false;
				return result;
			}
		}
		return result;
	}

	/**
	 * When aTime is longer than 10 chars and holds orSeparator at zero-based positions 2 and 6,
	 * those two chars become newSeparator. Otherwise it is returned unchanged, null included.
	 * Example: ab-cde-fghij, '-' to '/', gives ab/cde/fghij.
	 */
	static final String changeTimeString (String aTime, char orSeparator, char newSeparator)
	{
		String result = null;
		result = aTime;
		if (((result == null) ? 0 : result.length ()) <= 10)
		{
			return result;
		}
		if ((result.charAt (2)) != orSeparator)
		{
			return result;
		}
		if ((result.charAt (6)) != orSeparator)
		{
			return result;
		}
		String[] concatResult = new String[]
		{	""};
		String[] parts = new String[]
		{ SBStrUtils.stringSubstring (result, 1, 2), system.fpc_uchar_to_unicodestr (newSeparator), SBStrUtils.stringSubstring (result, 4, 3), system.fpc_uchar_to_unicodestr (newSeparator), SBStrUtils.stringSubstring (result, 8)};
		system.fpc_unicodestr_concat_multi (concatResult, parts);
		result = concatResult[0];
		return result;
	}

	/**
	 * Appends a space-prefixed keyword for each set bit, in fixed order, and ignores other bits:
	 * items 5 (1 plus 4) gives " MESSAGES RECENT", and 0 gives the empty string.
	 */
	static final String formatStatusItems (short items)
	{
		String result = null;
		result = SBStrUtils.EmptyString;
		if (items == 0)
		{
			return result;
		}
		StringBuilder builder = new StringBuilder ();
		builder.append ("");
		if ((items & imapStatusMessages) != 0)
		{
			builder.append (" MESSAGES");
		}
		if ((items & imapStatusUnseen) != 0)
		{
			builder.append (" UNSEEN");
		}
		if ((items & imapStatusRecent) != 0)
		{
			builder.append (" RECENT");
		}
		if ((items & imapStatusUidNext) != 0)
		{
			builder.append (" UIDNEXT");
		}
		if ((items & imapStatusUidValidity) != 0)
		{
			builder.append (" UIDVALIDITY");
		}
		result = builder.toString ();
		return result;
	}

	static final void tickCounter ()
	{
		G_TickCounter  = G_TickCounter + 1;
	}
}
