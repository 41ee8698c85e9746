/*
 * Defines the POP3 client's error codes, message formats and authorization flags, plus byte-search
 * and list helpers. crlfPos finds the CR LF pair that ends a reply line, and its shorter overloads
 * widen the range to the end of the array. compareSASLLists repeatedly takes the name=steps entry
 * that compareSASLValues ranks highest and keeps its name if a second list holds it.
 * raiseInvalidStateError throws an error that names the state, reading the name from a table that
 * the last static block fills.
 */
package obnorix.Mail;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public final class SBPOP3Client
{
	public static final short ERROR_POP3_PROTOCOL_ERROR_FLAG = (short)2048;

	public static final short ARRAY_OFFSET = (short)-32768;
	public static final int ERROR_FACILITY_POP3 = (int)106496L;
	static final byte EXPIRE_NEVER = (byte) (-1);

	/**
	 * Each code equals ERROR_FACILITY_POP3 + ERROR_POP3_PROTOCOL_ERROR_FLAG + n, e.g. 108545 =
	 * 106496 + 2048 + 1, up to n = 21 for LIST_INFO_FAILED.
	 */
	public static final int SB_POP3_ERROR_NOT_CONNECTED = (int)108545L;
	public static final int SB_POP3_ERROR_ALREADY_CONNECTED = (int)108546L;
	public static final int SB_POP3_ERROR_INVALID_STATE = (int)108547L;
	public static final int SB_POP3_ERROR_INVALID_LENGTH = (int)108548L;
	public static final int SB_POP3_ERROR_SMALL_LENGTH = (int)108549L;
	public static final int SB_POP3_ERROR_NO_ADDRESS = (int)108550L;
	public static final int SB_POP3_ERROR_EMPTY_REPLY = (int)108551L;
	public static final int SB_POP3_ERROR_INVALID_REPLY = (int)108552L;
	public static final int SB_POP3_ERROR_INSUFFICIENT_BUFFER = (int)108553L;
	public static final int SB_POP3_ERROR_TOO_LONG_LINE = (int)108554L;
	public static final int SB_POP3_ERROR_AUTHORIZATION_FAILED = (int)108555L;
	public static final int SB_POP3_ERROR_MESSAGE_FAILED = (int)108556L;
	public static final int SB_POP3_ERROR_DELETE_FAILED = (int)108557L;
	public static final int SB_POP3_ERROR_MAILBOX_INFO_FAILED = (int)108558L;
	public static final int SB_POP3_ERROR_CAPABILITIES_FAILED = (int)108559L;
	public static final int SB_POP3_ERROR_SSL_SESSION_FAILURE = (int)108560L;
	public static final int SB_POP3_ERROR_ID_INFO_FAILED = (int)108561L;
	public static final int SB_POP3_ERROR_ALLID_INFO_FAILED = (int)108562L;
	public static final int SB_POP3_ERROR_TOP_INFO_FAILED = (int)108563L;
	public static final int SB_POP3_ERROR_SIZE_INFO_FAILED = (int)108564L;
	public static final int SB_POP3_ERROR_LIST_INFO_FAILED = (int)108565L;
	/**
	 * The %s and %d slots take a state name, a message number or the server's text;
	 * raiseInvalidStateError fills the one in SPOP3ErrorInvalidState.
	 */
	static final String SPOP3ErrorNotConnected = "Cannot perform this operation on closed connection";
	static final String SPOP3ErrorAlreadyConnected = "Cannot perform this operation on open connection";
	static final String SPOP3ErrorInvalidState = "This operation is not allowed in the current state: %s";
	static final String SPOP3ErrorInvalidLength = "Line length cannot be lesst then 1000 octets";
	static final String SPOP3ErrorSmallLength = "Buffer of the specified size cannot hold the already received data";
	static final String SPOP3ErrorNoServerAddress = "No POP3 server address specified";
	static final String SPOP3ErrorEmptyReply = "Server reply cannot be empty";
	static final String SPOP3ErrorInvalidReply = "Invalid format of server reply: %s";
	static final String SPOP3ErrorInsufficientBuffer = "Insufficient buffer space";
	static final String SPOP3ErrorTooLongLine = "Server response contains too long line";
	static final String SPOP3ErrorAuthorizationFailed = "Authorization failed. Server says: %s";
	static final String SPOP3ErrorMessageFailed = "Failed to retrive the message #%d. Server says: %s";
	static final String SPOP3ErrorDeleteFailed = "Failed to delete the message #%d. Server says: %s";
	static final String SPOP3ErrorMailboxInfoFailed = "Failed to get mailbox information. Server says: %s";
	static final String SPOP3ErrorCapabilitiesFailed = "Failed to get capabilities. Server says: %s";
	static final String SPOP3ErrorNoApplicableSaslMechanisms = "No SASL mechanisms supported by both the client and the server";
	static final String SPOP3ErrorNoAuthEnabled = "No authorization method allowed. At least one authorization method required";
	static final String SPOP3ErrorSSLSessionFailure = "Failed to establish SSL session. Server says: %s";
	static final String SPOP3ErrorIdInfoFailed = "Failed to get ID of message #%d. Server says: %s";
	static final String SPOP3ErrorAllIdInfoFailed = "Failed to get all IDs. Server says: %s";
	static final String SPOP3ErrorTOPInfoFailed = "Failed to get header of message #%d. Server says: %s";
	static final String SPOP3ErrorLISTInfoFailed = "Failed to get size list. Server says: %s";
	/**
	 * These are distinct single bits (1, 2, 4), so several methods can be OR-ed into one set and
	 * each tested separately.
	 */
	public static final short popUser = (short)1;
	public static final short popAPOP = (short)2;
	public static final short popSASL = (short)4;

	/**
	 * Names are indexed by TSBPOP3State ordinal. The last static block writes them, and static
	 * blocks run in textual order, so the names are set once the class is initialized.
	 */
	static String[] raiseInvalidStateErrorStates = new String[3];

	static
	{
		system.fpc_initialize_array_unicodestring(raiseInvalidStateErrorStates, 0);
	}

     static long G_TickCounter = 0L;
	static int tickCounterMaxCount = 24;
	/**
	 * Returns the index of the first CR (13) immediately followed by LF (10) that starts within
	 * offset..offset+count-1, or -1. A null array, an offset outside the array or a count below 2
	 * returns -1 at once.
	 */
	static final int crlfPos(byte[] str, int offset, int count) {
        int strLen = null == str ? 0 : str.length;
        if ((offset < 0) || (offset >= strLen) || (count < 2)) return -1;
        int p = offset; // for 0-indexed Java arrays
		// A range that runs past the end, or whose end overflows int, is cut to the rest of the
		// array.
		if (offset + count > strLen || offset + count < 0) count = strLen - offset;
		int maxp = offset + count - 2; // leaving room for the <LF> after a <CR>
		// A tail shorter than two bytes cannot hold a pair. Example: bytes 'A', 'B', 13, 10 with
		// offset 0 and count 4 give maxp 2, so p tries 0, 1 and 2 and returns 2.
		if (maxp < offset) return -1;
        while (true) {
        	if (((str[p] & 0xFF) == 13) && ((str[p + 1] & 0xFF) == 10)) return p;
        	if (maxp <= p) return -1;
        	p++;
        }
	}

    static final int crlfPos(byte[] str, int offset) {
        return SBPOP3Client.crlfPos(str, offset, (null == str ? 0 : str.length) - offset);
    }

    static final int crlfPos(byte[] str) {
        return SBPOP3Client.crlfPos(str, 0, null == str ? 0 : str.length);
    }

	/**
	 * Always throws. Only ordinals 0 to 2 have names; any other ordinal raises
	 * ArrayIndexOutOfBoundsException instead.
	 */
	static final void raiseInvalidStateError(TSBPOP3State state) {
		throw new EElPOP3Error(SB_POP3_ERROR_INVALID_STATE, SPOP3ErrorInvalidState, SBPOP3Client.raiseInvalidStateErrorStates[state.fpcOrdinal()]);
	}

	/**
	 * Takes the text after '=' in each entry as a step count and returns true only if both counts
	 * parse and a's count is greater than b's. An unparsable value, or -1 itself, compares false
	 * in both directions.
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
			// releaseString takes its argument through a one-element array. The result is already
			// computed, so nothing below changes it.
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
	 * Returns the names from mechs that list also holds, ordered by step count with the greatest
	 * first. Each pass removes the chosen entry from tmp, so the loop runs once per entry.
	 * Example: A=1, B=3, C=2, all present in list, give B, C, A.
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
					// smallest moves to i only when entry i's count beats the current pick, so the
					// first entry with the greatest parsable count wins. The exception is when
					// entry 0 doesn't parse: nothing can replace it, so it is taken first.
					int smallest = 0;
					int t2 = tmp.getCount() - 1;
					if (t2 >= 0)
					{
						int i = -1;
						do
						{
							i++;
							if (SBPOP3Client.compareSASLValues(tmp, i, smallest)) smallest = i;
						}
						while (t2 > i);
					}

					String mech = tmp.name(smallest);
					if (list.indexOf(mech) >= 0)
					{

						{
							// result grows by one slot per kept name. count stays one past the
							// number stored, so the new name goes at count - 1.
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

	static final void tickCounter()
	{
		SBPOP3Client.G_TickCounter += 1L;
	}

	/**
	 * This order must match TSBPOP3State's ordinals, since raiseInvalidStateError indexes the
	 * table by ordinal.
	 */
	static
	{
		SBPOP3Client.raiseInvalidStateErrorStates[0] = "AUTHORIZATION";
		SBPOP3Client.raiseInvalidStateErrorStates[1] = "TRANSACTION";
		SBPOP3Client.raiseInvalidStateErrorStates[2] = "UPDATE";
	}
}
