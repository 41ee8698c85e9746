package obnorix.Mail;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMD;
import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TMD5Context;
import obnorix.Base.TMessageDigest128;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSASLSecurityLevel;
import obnorix.Base.TSBString;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElMessageHeader;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLCommon.TSBSSLMode;

public class TElPOP3Client extends TElCustomSimpleSSLClient 
{
	/**
	 * Priorities used by login to choose among the allowed methods; a higher value wins. The
	 * constructor sets USER to 1, APOP to 2 and SASL to 3.
	 */
	protected int FAuthApopPriority;
	protected int FAuthSaslPriority;
	protected int FAuthUserPriority;
	/**
	 * Receive buffer; its length is the maximum line length plus one, see setMaxLineLength.
	 */
	protected byte[] FBuffer;
	/**
	 * Value from the EXPIRE capability, or -1 when the server sent NEVER or no usable number.
	 */
	protected int FExpire;
	protected boolean FExpireUserChangeable;
	/**
	 * Set only in open, when the greeting contains a <...> timestamp; login reads it to decide
	 * whether APOP can be chosen.
	 */
	protected boolean FExtAPOPSupported;
	protected boolean FExtEXPIRESupported;
	protected boolean FExtIMPLEMENTATIONSupported;
	protected boolean FExtLOGIN_DELAYSupported;
	protected boolean FExtRESP_CODESSupported;
	/**
	 * Mechanism names from the server's SASL capability line, without the SASL keyword itself;
	 * stays null until such a line is seen.
	 */
	protected String[] FExtSASLMechanisms;
	protected boolean FExtSASLSupported;
	protected boolean FExtTOPSupported;
	protected int FLoginDelay;
	protected TSBSASLSecurityLevel FSASLSecurityLevel;
	/**
	 * When true and the SSL mode has ordinal 2, login first switches the connection to TLS with
	 * STLS.
	 */
	protected boolean FUseSSL;
	protected TSBPOP3TextLineEvent FOnCapability = new TSBPOP3TextLineEvent();
	protected TSBPOP3LogEvent FOnLog = new TSBPOP3LogEvent();
	protected TSBPOP3TextLineEvent FOnMessageLine = new TSBPOP3TextLineEvent();
	protected TSBPOP3MessageIdEvent FOnMessageID = new TSBPOP3MessageIdEvent();
	protected TSBPOP3MessageSizeEvent FOnMessageSize = new TSBPOP3MessageSizeEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	/**
	 * Decides when CAPA is sent automatically: open handles ordinals 1 and 3, login handles
	 * ordinals 2 and 3.
	 */
	protected TSBPOP3AutoCAPAMode FAutoCAPA = TSBPOP3AutoCAPAMode.capaBoth;
	/**
	 * Start and end of the unread data in FBuffer; both go back to 0 whenever the window becomes
	 * empty.
	 */
	protected int FBufferFirst = 0;
	protected int FBufferLast = 0;
	/**
	 * USER and UIDL count as supported until a successful CAPA reply says otherwise; close sets
	 * them back to true.
	 */
	protected boolean FExtUIDLSupported = true;
	protected boolean FExtUSERSupported = true;
	/**
	 * Timestamp from the greeting, brackets included, as bytes; APOP hashes it in front of the
	 * password.
	 */
	protected byte[] FTimestamp = new byte[0];
	protected String FPassword;
	protected String FUsername;
	protected String FImplementation;
	protected TSBSSLMode FSSLMode;
	/**
	 * Client-side SASL mechanisms, kept as "name=priority" entries; loginSASL intersects them with
	 * the server's list.
	 */
	protected TElStringList FSASLMechanismsList;
	/**
	 * Bit set of allowed login methods: 1 is USER, 2 is APOP and 4 is SASL, matching the cases in
	 * login.
	 */
	protected short FAuthorizations;
	/**
	 * Login methods require ordinal 0 here and set popTransaction on success; mailbox commands
	 * require ordinal 1.
	 */
	protected TSBPOP3State FState;

	/**
	 * Runs the typed-constant helper once when the class loads; the helper has no body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Empties the client-side SASL list, after which loginSASL finds no common mechanism unless
	 * new ones are enabled.
	 */
	public final void clearSASLMechanisms()
	{
		FSASLMechanismsList.clear();
	}

	/**
	 * A polite close sends QUIT first; with force true, or when QUIT itself fails, the socket is
	 * closed without it. The finally block always resets the session state so the object can be
	 * opened again.
	 */
	@Override
	public void close(boolean force)
	{
		try
		{
			// QUIT is only tried while FClient reports the connection active.
			if (!force && FClient.getActive())
			{
				String reply;
				try
				{
					String[] replyHolder = new String[1];
					system.fpc_initialize_array_unicodestring(replyHolder, 0);
					sendCommand("QUIT", replyHolder);
					reply = replyHolder[0];
				}
				catch (Exception e)
				{
					// The exception is rethrown only when the default handler asks for it;
					// otherwise the close continues as forced.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					{
						throw e;
					}
					reply = "";
					// After a failed QUIT the connection may be broken, so the parent close is
					// told not to wait for an orderly end.
					force = true;
				}
				SBUtils.releaseString(new String[] {reply});
			}
			// Runs whether or not QUIT was sent or succeeded.
			super.close(force);
		}
		finally
		{
			// FClient is left enabled only for SSL mode ordinal 1, the same rule setSSLMode
			// applies.
			FClient.setEnabled(FSSLMode.fpcOrdinal() == 1);
			FExtUIDLSupported = true;
			FExtUSERSupported = true;
			FTimestamp = new byte[0];
			FBufferFirst = 0;
			FBufferLast = 0;
			FState = TSBPOP3State.popAuthorization;
			// Zeroes the whole buffer so received data does not stay in memory after the session
			// ends.
			byte[] buffer = FBuffer;
			system.fillchar(buffer, buffer != null ? buffer.length : 0, (byte) 0);
		}
	}

	/**
	 * Copies up to count bytes of the buffered line into target at startIndex and consumes them.
	 * The count is cut to the bytes actually buffered: with FBufferFirst 5, FBufferLast 12 and
	 * count 10, only 7 bytes are copied and the bound check uses startIndex + 7.
	 */
	protected final void copyBinary(byte[] target, int startIndex, int count)
	{
		// Trace output for the dumper, only when it exists and its level is not the lowest.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "CopyBinary", "Target:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "CopyBinary", target, 0, target != null ? target.length : 0);
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "StartIndex: ", SBStrUtils.intToStr(startIndex));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "CopyBinary", text[0]);
			String[] text1 = new String[1];
			system.fpc_initialize_array_unicodestring(text1, 0);
			text1[0] = "";
			system.fpc_unicodestr_concat(text1, "Count: ", SBStrUtils.intToStr(count));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "CopyBinary", text1[0]);
		}
		if (count != 0)
		{
			int first = FBufferFirst;
			int last = FBufferLast;
			// The cap keeps the copy inside the unread window, so bytes past FBufferLast are never
			// read.
			if (last - first < count)
			{
				count = last - first;
			}
			int end = startIndex + count;
			// The bounds check uses the capped count.
			if ((target != null ? target.length : 0) < end)
			{
				throw new EElPOP3Error(108553, "Insufficient buffer space");
			}
			byte[] buffer = FBuffer;
			// a leading dot of a dot-stuffed line is already removed by the caller
			SBBufferUtils.sbMove(buffer, first, target, startIndex, count);
			if (logNeeded())
			{
				// Logs the copied bytes minus the last two, which leaves out the CRLF when count
				// is a whole line.
				doLog(TSBPOP3LogDirection.popReceived, SBUtils.stringOfBytes(FBuffer, FBufferFirst, count - 2));
			}
			// Advancing by count consumes the bytes just copied.
			FBufferFirst += count;
			// When everything has been consumed, both indexes restart at 0 so later reads use the
			// whole buffer.
			if (FBufferLast == FBufferFirst)
			{
				FBufferFirst = 0;
				FBufferLast = 0;
			}
		}
	}

	/**
	 * Writes up to count bytes of the buffered line to the stream, undoing dot-stuffing, and
	 * consumes all count bytes. The count is capped to the unread window as in the array overload.
	 */
	protected final void copyBinary(TElStream target, int count)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (target != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail",
						"SBPOP3Client", "TElPOP3Client", "CopyBinary", "Target:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail",
						"SBPOP3Client", "TElPOP3Client", "CopyBinary", target);
			}
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Count: ", SBStrUtils.intToStr(count));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "CopyBinary", text[0]);
		}
		if (count != 0)
		{
			int first = FBufferFirst;
			int last = FBufferLast;
			// Same cap as the array overload: count never exceeds FBufferLast minus FBufferFirst.
			if (last - first < count)
			{
				count = last - first;
			}
			byte[] buffer = FBuffer;
			// a leading dot of a dot-stuffed line is not written
			if ((buffer[first] & 0xff) != '.')
			{
				target.write(buffer, first, count);
			}
			else
			{
				target.write(buffer, first + 1, count - 1);
			}
			if (logNeeded())
			{
				doLog(TSBPOP3LogDirection.popReceived, SBUtils.stringOfBytes(FBuffer, FBufferFirst, count - 2));
			}
			// FBufferFirst moves by the full count, including a skipped leading dot, so the next
			// line starts right after this one.
			FBufferFirst += count;
			if (FBufferLast == FBufferFirst)
			{
				FBufferFirst = 0;
				FBufferLast = 0;
			}
		}
	}

	/**
	 * Sets up a client with port 110, a 10000-byte maximum line, only USER login allowed and the
	 * state popAuthorization.
	 */
	public TElPOP3Client()
	{
		// Allocates FBuffer with 10001 bytes; every later read depends on this buffer existing.
		setMaxLineLength(10000);
		FPort = 110;
		FPassword = SBStrUtils.EmptyString;
		FUsername = SBStrUtils.EmptyString;
		FImplementation = SBStrUtils.EmptyString;
		// The direct assignment makes setSSLMode below see a change, so it runs its port and
		// FClient step.
		FSSLMode = TSBSSLMode.smNone;
		setSSLMode(TSBSSLMode.smExplicit);
		FSASLMechanismsList = new TElStringList();
		// Only bit 1, USER login, is allowed at first; setAuthorization adds APOP (2) or SASL (4).
		FAuthorizations = 1;
		// With these values, when the server supports several methods, SASL is tried before APOP
		// and APOP before USER.
		setAuthPriority((short) 1, 1);
		setAuthPriority((short) 2, 2);
		setAuthPriority((short) 4, 3);
		FState = TSBPOP3State.popAuthorization;
	}

	/**
	 * Frees the SASL list and releases the buffer, timestamp and credential strings before the
	 * parent destructor runs.
	 */
	@Override
	public void Destroy()
	{
		Object[] listHolder = {FSASLMechanismsList};
		SBUtils.freeAndNil(listHolder);
		FSASLMechanismsList = (TElStringList) listHolder[0];
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = FBuffer;
		SBUtils.releaseArray(bufferHolder);
		FBuffer = bufferHolder[0];
		byte[][] timestampHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(timestampHolder, 0);
		timestampHolder[0] = FTimestamp;
		SBUtils.releaseArray(timestampHolder);
		FTimestamp = timestampHolder[0];
		String[] passwordHolder = new String[1];
		system.fpc_initialize_array_unicodestring(passwordHolder, 0);
		passwordHolder[0] = FPassword;
		// The password is released with the extra true flag, unlike the username and
		// implementation strings.
		SBUtils.releaseString(passwordHolder, true);
		FPassword = passwordHolder[0];
		String[] usernameHolder = new String[1];
		system.fpc_initialize_array_unicodestring(usernameHolder, 0);
		usernameHolder[0] = FUsername;
		SBUtils.releaseString(usernameHolder);
		FUsername = usernameHolder[0];
		String[] implementationHolder = new String[1];
		system.fpc_initialize_array_unicodestring(implementationHolder, 0);
		implementationHolder[0] = FImplementation;
		SBUtils.releaseString(implementationHolder);
		FImplementation = implementationHolder[0];
		super.Destroy();
	}

	/**
	 * Marks message index for deletion with DELE; a -ERR reply becomes EElPOP3Error with the
	 * server's reason.
	 */
	public final void deleteMessage(int index)
	{
		// Hands the current state to raiseInvalidStateError when it is not ordinal 1.
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		system.fpc_unicodestr_concat(command, "DELE ", SBStrUtils.intToStr(index));
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108557, "Failed to delete the message #%d. Server says: %s", index, reply);
		}
	}

	/**
	 * Reports one capability line from a CAPA reply to the OnCapability handler, if one is set.
	 */
	protected void doCapability(String capability)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Info: ", capability);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "DoCapability", text[0]);
		}
		// The handler is invoked only when its method pointer is set, so an unassigned event costs
		// nothing.
		if (FOnCapability.method.code != null)
		{
			FOnCapability.invoke(this, capability);
		}
	}

	/**
	 * Passes a sent or received line to the OnLog handler; logNeeded performs the handler check.
	 */
	protected void doLog(TSBPOP3LogDirection direction, String text)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] line = new String[1];
			system.fpc_initialize_array_unicodestring(line, 0);
			line[0] = "";
			system.fpc_unicodestr_concat(line, "Direction: ", SBStrUtils.intToStr(direction.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "DoLog", line[0]);
			String[] line1 = new String[1];
			system.fpc_initialize_array_unicodestring(line1, 0);
			line1[0] = "";
			system.fpc_unicodestr_concat(line1, "Info: ", text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "DoLog", line1[0]);
		}
		// Callers that build log text check logNeeded first; this check covers calls made with
		// ready text.
		if (logNeeded())
		{
			FOnLog.invoke(this, direction, text);
		}
	}

	/**
	 * Reports one message line, already unstuffed by the caller, to the OnMessageLine handler.
	 */
	protected void doMessageLine(String line)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Line: ", line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "DoMessageLine", text[0]);
		}
		if (FOnMessageLine.method.code != null)
		{
			FOnMessageLine.invoke(this, line);
		}
	}

	/**
	 * Reports one UIDL entry, the message number and its unique ID, to the OnMessageID handler.
	 */
	protected final void doMessageID(int index, String id)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Index: ", SBStrUtils.intToStr(index));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "DoMessageID", text[0]);
			String[] text1 = new String[1];
			system.fpc_initialize_array_unicodestring(text1, 0);
			text1[0] = "";
			system.fpc_unicodestr_concat(text1, "ID: ", id);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "DoMessageID", text1[0]);
		}
		if (FOnMessageID.method.code != null)
		{
			FOnMessageID.invoke(this, index, id);
		}
	}

	/**
	 * Reports one LIST entry, the message number and its size, to the OnMessageSize handler.
	 */
	protected final void doMessageSize(int index, long size)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Index: ", SBStrUtils.intToStr(index));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "DoMessageSize", text[0]);
			String[] text1 = new String[1];
			system.fpc_initialize_array_unicodestring(text1, 0);
			text1[0] = "";
			system.fpc_unicodestr_concat(text1, "Size: ", SBStrUtils.intToStr(size));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "DoMessageSize", text1[0]);
		}
		if (FOnMessageSize.method.code != null)
		{
			FOnMessageSize.invoke(this, index, size);
		}
	}

	/**
	 * Returns true when the progress handler asks to cancel; returns false when no handler is set.
	 */
	protected final boolean doProgressCancel(long current, long total)
	{
		TSBBoolean cancel = new TSBBoolean();
		boolean result = false;
		if (FOnProgress.method.code != null)
		{
			// The flag is reset to false before each call, so a handler that leaves it alone lets
			// the transfer go on.
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			// The handler receives the total first and the amount done second; the total is -1
			// when the size is unknown.
			FOnProgress.invoke(this, total, current, cancel);
			result = TSBBoolean.assign(cancel);
		}
		return result;
	}

	/**
	 * Public CAPA request that throws when the server answers -ERR, unlike the automatic calls
	 * made by open and login.
	 */
	public final void getCapabilities()
	{
		internalGetCapabilities(true);
	}

	/**
	 * Answers from the stored timestamp, not from FExtAPOPSupported, and only while the connection
	 * is open.
	 */
	public final boolean getExtAPOPSupported()
	{
		if (!getActive())
		{
			throw new EElPOP3Error(108545, "Cannot perform this operation on closed connection");
		}
		byte[] timestamp = FTimestamp;
		return (timestamp != null ? timestamp.length : 0) != 0;
	}

	/**
	 * Shared error for every way the STAT reply can fail to parse.
	 */
	private static void raiseStatError(String info)
	{
		throw new EElPOP3Error(108558, "Failed to get mailbox information. Server says: %s", info);
	}

	/**
	 * Sends STAT and fills info with the message count and total size. The reply reason "2 320"
	 * yields Messages 2 and TotalSize 320.
	 */
	public final void getMailboxInfo(TElPOP3MailboxInfo info)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand("STAT", replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			raiseStatError(reply);
		}
		// Positions are 1-based here: a result below 1 means no space, or one the count cannot
		// come before.
		int space = SBStrUtils.stringIndexOf(reply, ' ');
		if (space < 1)
		{
			raiseStatError(reply);
		}
		// Both fields are cleared first, so a parse failure below does not leave values from an
		// earlier call.
		info.Messages = 0;
		info.TotalSize = 0L;
		// The count runs from position 1 up to just before the space; in "2 320" the space is at
		// 2, giving "2".
		String countText = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(reply, 1, space - 1));
		int[] countHolder = new int[1];
		ok = SBStrUtils.tryStrToInt(countText, countHolder);
		info.Messages = countHolder[0];
		if (!ok)
		{
			raiseStatError(reply);
		}
		// The size is everything after the space, trimmed, and is read as a 64-bit number so
		// mailboxes over 2 GB fit.
		String sizeText = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(reply, space + 1));
		long[] sizeHolder = new long[1];
		ok = SBStrUtils.tryStrToInt64(sizeText, sizeHolder);
		info.TotalSize = sizeHolder[0];
		if (!ok)
		{
			raiseStatError(reply);
		}
	}

	/**
	 * Sends its own STAT each time it is called; call getMailboxInfo once to get both count and
	 * size together.
	 */
	public final long getMailboxSize()
	{
		TElPOP3MailboxInfo info = new TElPOP3MailboxInfo();
		try
		{
			getMailboxInfo(info);
			return info.TotalSize;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {info});
		}
	}

	/**
	 * One byte of FBuffer is kept beyond the longest allowed line, so a 10001-byte buffer reports
	 * 10000.
	 */
	public final int getMaxLineLength()
	{
		byte[] buffer = FBuffer;
		return (buffer != null ? buffer.length : 0) - 1;
	}

	/**
	 * Issues its own STAT, the same as getMailboxSize, and returns only the count.
	 */
	public final int getMessageCount()
	{
		TElPOP3MailboxInfo info = new TElPOP3MailboxInfo();
		try
		{
			getMailboxInfo(info);
			return info.Messages;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {info});
		}
	}

	/**
	 * Sends "UIDL n" and returns the unique ID from the reply. The reason "3 abc" for index 3
	 * gives "abc".
	 */
	public final String getMessageID(int index)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		system.fpc_unicodestr_concat(command, "UIDL ", SBStrUtils.intToStr(index));
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108561, "Failed to get ID of message #%d. Server says: %s", index, reply);
		}
		// The reason is trimmed before the space is searched, so padding around the reply does not
		// shift the positions.
		String line = SBStrUtils.stringTrim(reply);
		int space = SBStrUtils.stringIndexOf(line, ' ');
		// A space at position 1 or none at all means there is no message number before it, and the
		// reply is rejected.
		if (space > 1)
		{
			int[] indexHolder = new int[1];
			boolean numeric = SBStrUtils.tryStrToInt(SBStrUtils.stringSubstring(line, 1, space - 1), indexHolder);
			int receivedIndex = indexHolder[0];
			// The number in the reply must match the requested index; a reply for another message
			// is treated as malformed.
			if (numeric && index == receivedIndex)
			{
				String id = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(line, space + 1));
				SBUtils.releaseString(new String[] {line});
				return id;
			}
		}
		throw new EElPOP3Error(108552, "Invalid format of server reply: %s", line);
	}

	/**
	 * Sends UIDL without an argument and reads the multi-line answer into an array of number and
	 * ID pairs. An empty mailbox gives an empty array, since the first line read is then the dot.
	 */
	public final TSBPOP3MessageID[] getMessageIDList()
	{
		TSBPOP3MessageID[] ids = new TSBPOP3MessageID[0];
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand("UIDL", replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108562, "Failed to get all IDs. Server says: %s", reply);
		}
		SBUtils.releaseString(new String[] {reply});
		// 1-based count of entries read so far; it sets the array length and names the entry in
		// error messages.
		int count = 1;
		String line;
		while (true)
		{
			String received = receiveLine();
			// The dot check comes before trimming, so only a line that is exactly "." ends the
			// list.
			if (SBStrUtils.stringEquals(received, "."))
			{
				return ids;
			}
			line = SBStrUtils.stringTrim(received);
			int space = SBStrUtils.stringIndexOf(line, ' ');
			// A line without a space after a message number cannot be split into number and ID.
			if (space <= 1)
			{
				throw new EElPOP3Error(108561, "Failed to get ID of message #%d. Server says: %s", count, line);
			}
			int[] indexHolder = new int[1];
			boolean numeric = SBStrUtils.tryStrToInt(SBStrUtils.stringSubstring(line, 1, space - 1), indexHolder);
			int receivedIndex = indexHolder[0];
			// A non-numeric message number leaves the loop and reaches the invalid-format error
			// after it.
			if (!numeric)
			{
				break;
			}
			// The array grows by one record per line, so n entries cost n reallocations.
			TSBPOP3MessageID[] grown = new TSBPOP3MessageID[count];
			system.fpc_initialize_array_record(grown, 0, new TSBPOP3MessageID());
			ids = (TSBPOP3MessageID[]) system.fpc_setlength_dynarr_jrecord(ids, grown, false);
			int last = count - 1;
			ids[last].Index = receivedIndex;
			// Takes the rest of the line after the space as the ID; its length is the line length
			// minus the space position.
			ids[last].ID = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(line, space + 1,
					(line == null ? 0 : line.length()) - space));
			SBUtils.releaseString(new String[] {line});
			count++;
		}
		throw new EElPOP3Error(108552, "Invalid format of server reply: %s", line);
	}

	/**
	 * Fills a reference holder for callers that cannot use the return value.
	 */
	public final void getMessageIDList(TElPOP3MessageIDListRef list)
	{
		list.Value = getMessageIDList();
	}

	/**
	 * Sends LIST and reads the multi-line answer into an array of number and size pairs. The line
	 * "2 1200" gives Index 2 and Size 1200.
	 */
	public final TSBPOP3MessageSize[] getMessageList()
	{
		TSBPOP3MessageSize[] sizes = new TSBPOP3MessageSize[0];
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand("LIST", replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108562, "Failed to get all IDs. Server says: %s", reply);
		}
		SBUtils.releaseString(new String[] {reply});
		int count = 1;
		String line;
		while (true)
		{
			String received = receiveLine();
			if (SBStrUtils.stringEquals(received, "."))
			{
				return sizes;
			}
			line = SBStrUtils.stringTrim(received);
			int space = SBStrUtils.stringIndexOf(line, ' ');
			if (space <= 1)
			{
				throw new EElPOP3Error(108561, "Failed to get ID of message #%d. Server says: %s", count, line);
			}
			int[] indexHolder = new int[1];
			boolean numeric = SBStrUtils.tryStrToInt(SBStrUtils.stringSubstring(line, 1, space - 1), indexHolder);
			int receivedIndex = indexHolder[0];
			// Unlike getMessageIDList, a bad message number throws right here instead of leaving
			// the loop.
			if (!numeric)
			{
				throw new EElPOP3Error(108552, "Invalid format of server reply: %s", line);
			}
			// Moves past the space so the size text starts at the next character.
			space++;
			String sizeText = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(line, space));
			long[] sizeHolder = new long[1];
			boolean sizeNumeric = SBStrUtils.tryStrToInt64(sizeText, sizeHolder);
			long receivedSize = sizeHolder[0];
			// A size that is not a 64-bit number leaves the loop and reaches the invalid-format
			// error.
			if (!sizeNumeric)
			{
				break;
			}
			// Grows the result one record per line in the same way as getMessageIDList.
			TSBPOP3MessageSize[] grown = new TSBPOP3MessageSize[count];
			system.fpc_initialize_array_record(grown, 0, new TSBPOP3MessageSize());
			sizes = (TSBPOP3MessageSize[]) system.fpc_setlength_dynarr_jrecord(sizes, grown, false);
			int last = count - 1;
			sizes[last].Index = receivedIndex;
			sizes[last].Size = receivedSize;
			count++;
		}
		throw new EElPOP3Error(108552, "Invalid format of server reply: %s", line);
	}

	/**
	 * Fills a reference holder with the result of getMessageList.
	 */
	public final void getMessageList(TElPOP3MessageListRef list)
	{
		list.Value = getMessageList();
	}

	/**
	 * Sends "LIST n" and returns the size from the reply. The reason "2 1200" for index 2 gives
	 * 1200.
	 */
	public final long getMessageSize(int index)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		system.fpc_unicodestr_concat(command, "LIST ", SBStrUtils.intToStr(index));
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108561, "Failed to get ID of message #%d. Server says: %s", index, reply);
		}
		// The reply is not trimmed here, so a leading space puts the space at position 1 and the
		// number part is empty.
		int space = SBStrUtils.stringIndexOf(reply, ' ');
		if (space >= 1)
		{
			int[] indexHolder = new int[1];
			boolean numeric = SBStrUtils.tryStrToInt(SBStrUtils.stringSubstring(reply, 1, space - 1), indexHolder);
			int receivedIndex = indexHolder[0];
			// The size is read only when the returned number matches index; any other outcome ends
			// in the invalid-format error.
			if (numeric && index == receivedIndex)
			{
				long[] sizeHolder = new long[1];
				boolean sizeNumeric = SBStrUtils.tryStrToInt64(SBStrUtils.stringSubstring(reply, space + 1), sizeHolder);
				long size = sizeHolder[0];
				if (sizeNumeric)
				{
					SBUtils.releaseString(new String[] {reply});
					return size;
				}
			}
		}
		throw new EElPOP3Error(108552, "Invalid format of server reply: %s", reply);
	}

	/**
	 * Reports whether FClient is active; close and setSSLMode set its enabled flag from the SSL
	 * mode.
	 */
	public final boolean getSSLActive()
	{
		return FClient.getActive();
	}

	/**
	 * Sends CAPA and, on +OK, rebuilds every extension flag from the lines up to the dot. On -ERR
	 * the flags stay as they were, and the method returns false or throws, as raiseOnFailure says.
	 */
	protected final boolean internalGetCapabilities(boolean raiseOnFailure)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "RaiseOnFailure: ", SBUtils.sbBoolToStr(raiseOnFailure));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "InternalGetCapabilities", text[0]);
		}
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean result = sendCommand("CAPA", replyHolder);
		String reply = replyHolder[0];
		// Flags are cleared only after a successful reply, so a server without CAPA keeps the USER
		// and UIDL defaults.
		if (result)
		{
			// Each extension counts only if the reply lists it again; FExpire goes back to -1 for
			// the same reason.
			FExtUIDLSupported = false;
			FExtUSERSupported = false;
			FExtTOPSupported = false;
			FExtRESP_CODESSupported = false;
			FExtLOGIN_DELAYSupported = false;
			FExtEXPIRESupported = false;
			FExpire = -1;
			FExpireUserChangeable = false;
			FExtIMPLEMENTATIONSupported = false;
			FExtSASLSupported = false;
			while (true)
			{
				String line = receiveLine();
				if (system.fpc_unicodestr_compare_equal(line, ".") == 0)
				{
					break;
				}
				// Every line goes to the handler before it is parsed, including lines this method
				// does not recognize.
				doCapability(line);
				if (SBStrUtils.stringEquals(line, "USER", true))
				{
					FExtUSERSupported = true;
				}
				else if (SBStrUtils.stringEquals(line, "UIDL", true))
				{
					FExtUIDLSupported = true;
				}
				else if (SBStrUtils.stringEquals(line, "TOP", true))
				{
					FExtTOPSupported = true;
				}
				else if (SBStrUtils.stringEquals(line, "RESP-CODES", true))
				{
					FExtRESP_CODESSupported = true;
				}
				else if (SBStrUtils.stringStartsWith(line, "LOGIN-DELAY ", true))
				{
					FExtLOGIN_DELAYSupported = true;
					// The keyword plus space is 12 characters, so the text from position 12 is "
					// 900" for "LOGIN-DELAY 900"; trimmed, it gives 900, or 0 if it is not a
					// number.
					FLoginDelay = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(line, 12)), 0);
				}
				else if (SBStrUtils.stringStartsWith(line, "EXPIRE ", true))
				{
					// Splits on spaces: "EXPIRE 30" gives two parts and "EXPIRE 30 USER" gives
					// three.
					String[] parts = SBStrUtils.stringSplit(line, ' ', true);
					// Two parts: "EXPIRE NEVER" sets -1, "EXPIRE 30" sets 30, and a negative or
					// non-numeric value leaves FExpire unchanged.
					if (parts != null && parts.length == 2)
					{
						// NEVER is taken as no expiry, stored as -1.
						if (!SBStrUtils.stringEquals(parts[1], "NEVER", true))
						{
							int[] expireHolder = new int[1];
							boolean numeric = SBStrUtils.tryStrToInt(parts[1], expireHolder);
							int expire = expireHolder[0];
							if (numeric && expire >= 0)
							{
								FExpire = expire;
							}
						}
						else
						{
							FExpire = -1;
						}
						// The flag is set from FExpire as it stands after this line, so -1 from
						// NEVER still counts as supported.
						int expire = FExpire;
						if (expire < 0 && expire != -1)
						{
							FExtEXPIRESupported = false;
						}
						else
						{
							FExtEXPIRESupported = true;
						}
					}
					else if (parts != null && parts.length >= 3)
					{
						// Three or more parts: a valid number is stored, and a third part USER
						// marks the period as changeable by the user.
						int[] expireHolder = new int[1];
						boolean numeric = SBStrUtils.tryStrToInt(parts[1], expireHolder);
						int expire = expireHolder[0];
						if (numeric && expire >= 0)
						{
							FExpire = expire;
						}
						// Only the third part is checked; any later parts are ignored.
						if (SBStrUtils.stringEquals(parts[2], "USER", true))
						{
							FExpireUserChangeable = true;
						}
						// A line such as "EXPIRE NEVER USER" keeps FExpire at -1 and still counts
						// as supported because of the USER part.
						if (FExpire < 0 && !FExpireUserChangeable)
						{
							FExtEXPIRESupported = false;
						}
						else
						{
							FExtEXPIRESupported = true;
						}
					}
					String[][] partsHolder = new String[1][];
					system.fpc_initialize_array_dynarr(partsHolder, 0);
					partsHolder[0] = parts;
					SBUtils.releaseArray(partsHolder);
				}
				else if (SBStrUtils.stringStartsWith(line, "IMPLEMENTATION ", true))
				{
					FExtIMPLEMENTATIONSupported = true;
					// "IMPLEMENTATION " is 15 characters long; the text from position 15 onward,
					// trimmed, is stored as the server's implementation string.
					FImplementation = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(line, 15));
				}
				else if (SBStrUtils.stringStartsWith(line, "SASL ", true))
				{
					FExtSASLSupported = true;
					String[] parts = SBStrUtils.stringSplit(line, ' ', true);
					// Holds one entry fewer than the split parts, so "SASL PLAIN LOGIN" gives the
					// two names PLAIN and LOGIN.
					String[] mechanisms = new String[(parts != null ? parts.length : 0) - 1];
					system.fpc_initialize_array_unicodestring(mechanisms, 0);
					FExtSASLMechanisms = (String[]) system.fpc_setlength_dynarr_generic(FExtSASLMechanisms, mechanisms,
							false, true);
					int last = (FExtSASLMechanisms != null ? FExtSASLMechanisms.length : 0) - 1;
					// the first part is the "SASL" keyword itself
					for (int k = 0; k <= last; k++)
					{
						FExtSASLMechanisms[k] = parts[k + 1];
					}
					String[][] partsHolder = new String[1][];
					system.fpc_initialize_array_dynarr(partsHolder, 0);
					partsHolder[0] = parts;
					SBUtils.releaseArray(partsHolder);
				}
				SBUtils.releaseString(new String[] {line});
			}
			// Without an active dumper the result returns at once; otherwise it is traced first.
			if (SBDumper.Dumper == null || SBDumper.Dumper.getLevel().fpcOrdinal() == 0)
			{
				return result;
			}
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "InternalGetCapabilities", text[0]);
			return result;
		}
		// Reached only after -ERR; a malformed reply has already thrown inside parseReply.
		if (raiseOnFailure)
		{
			throw new EElPOP3Error(108559, "Failed to get capabilities. Server says: %s", reply);
		}
		return result;
	}

	/**
	 * Optionally starts TLS, then picks one allowed login method by availability and priority and
	 * runs it. The chosen method sets FState; afterwards CAPA may be refreshed, depending on
	 * FAutoCAPA.
	 */
	public final void login()
	{
		// TLS has to be active before credentials are sent, so it starts before any login command.
		if (FUseSSL && FSSLMode.fpcOrdinal() == 2)
		{
			establishSSLSession();
		}
		// With no method bits set there is nothing to try, so login stops before sending anything.
		if (FAuthorizations == 0)
		{
			throw new EElPOP3Error(108555,
					"No authorization method allowed. At least one authorization method required");
		}
		int auth;
		// Starting choice: SASL if offered and allowed, else APOP if the greeting had a timestamp
		// and it is allowed, else USER. With defaults and a server offering SASL, auth becomes 4
		// with max 3.
		if (FExtSASLSupported && getAuthorization((short) 4))
		{
			auth = 4;
		}
		else if (FExtAPOPSupported && getAuthorization((short) 2))
		{
			auth = 2;
		}
		else if (getAuthorization((short) 1))
		{
			auth = 1;
		}
		else
		{
			throw new EElPOP3Error(108555,
					"No authorization method allowed. At least one authorization method required");
		}
		// max tracks the priority of the current choice so the checks below can replace it with a
		// higher one.
		int max = getAuthorizationPriorities((short) auth);
		// APOP replaces the choice only with a strictly higher priority; with the defaults, 2
		// never beats SASL's 3.
		if (auth != 2 && FExtAPOPSupported && getAuthorization((short) 2))
		{
			int t = getAuthorizationPriorities((short) 2);
			if (max < t)
			{
				max = t;
				auth = 2;
			}
		}
		// USER needs no server extension, so it only has to be allowed and to beat max.
		if (auth != 1 && getAuthorization((short) 1) && max < getAuthorizationPriorities((short) 1))
		{
			auth = 1;
		}
		switch (auth)
		{
			case 1:
				loginUSER();
				break;
			case 2:
				loginAPOP();
				break;
			case 4:
				loginSASL();
				break;
		}
		// Refreshes the extension flags after login without throwing when CAPA is refused.
		if (FAutoCAPA.fpcOrdinal() == 2 || FAutoCAPA.fpcOrdinal() == 3)
		{
			internalGetCapabilities(false);
		}
	}

	/**
	 * Logs in with APOP: the MD5 digest of the greeting timestamp followed by the password, sent
	 * as hex text after the username.
	 */
	protected final void loginAPOP()
	{
		TMD5Context context = new TMD5Context();
		TMessageDigest128 digest = new TMessageDigest128();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FState: ", SBStrUtils.intToStr(FState.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "LoginAPOP", text[0]);
		}
		// Hands the state to raiseInvalidStateError unless it has ordinal 0, the state before
		// login.
		if (FState.fpcOrdinal() != 0)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		// The timestamp is hashed first and the password second; that order makes up the value the
		// server checks.
		SBMD.initializeMD5(context);
		byte[] timestamp = FTimestamp;
		if ((timestamp != null ? timestamp.length : 0) > 0)
		{
			SBMD.hashMD5(context, timestamp, timestamp != null ? timestamp.length : 0);
		}
		// The password bytes are released after hashing, with the same true flag Destroy uses for
		// the password string.
		byte[] password = SBUtils.bytesOfString(getPassword());
		if ((password != null ? password.length : 0) > 0)
		{
			SBMD.hashMD5(context, password, password != null ? password.length : 0);
			byte[][] passwordHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(passwordHolder, 0);
			passwordHolder[0] = password;
			SBUtils.releaseArray(passwordHolder, true);
		}
		// With an empty timestamp and an empty password the digest is that of no input at all.
		SBMD.finalizeMD5(context).fpcDeepCopy(digest);
		// Turns the 16-byte digest into text for the command line.
		String hash = SBBufferUtils.digestToStr128(digest, true);
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		String[] parts = new String[4];
		system.fpc_initialize_array_unicodestring(parts, 0);
		parts[0] = "APOP ";
		parts[1] = getUsername();
		parts[2] = " ";
		parts[3] = hash;
		system.fpc_unicodestr_concat_multi(command, parts);
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108555, "Authorization failed. Server says: %s", reply);
		}
		// Only an +OK reply reaches this line, so a failed APOP leaves the state unchanged.
		FState = TSBPOP3State.popTransaction;
	}

	/**
	 * Logs in with USER and PASS; PASS is sent only after USER is accepted.
	 */
	protected final void loginUSER()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FState: ", SBStrUtils.intToStr(FState.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "LoginUSER", text[0]);
		}
		if (FState.fpcOrdinal() != 0)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] userCommand = new String[1];
		system.fpc_initialize_array_unicodestring(userCommand, 0);
		userCommand[0] = "";
		system.fpc_unicodestr_concat(userCommand, "USER ", getUsername());
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(userCommand[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108555, "Authorization failed. Server says: %s", reply);
		}
		SBUtils.releaseString(new String[] {reply});
		String[] passCommand = new String[1];
		system.fpc_initialize_array_unicodestring(passCommand, 0);
		passCommand[0] = "";
		// sendCommand writes this command to the log as "PASS ***".
		system.fpc_unicodestr_concat(passCommand, "PASS ", getPassword());
		String[] passReplyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(passReplyHolder, 0);
		boolean passOk = sendCommand(passCommand[0], passReplyHolder);
		String passReply = passReplyHolder[0];
		if (!passOk)
		{
			throw new EElPOP3Error(108555, "Authorization failed. Server says: %s", passReply);
		}
		// The state changes only after both commands succeed.
		FState = TSBPOP3State.popTransaction;
	}

	/**
	 * Receive paths call this before building log text, to skip that work when no log handler is
	 * set.
	 */
	protected boolean logNeeded()
	{
		return FOnLog.method.code != null;
	}

	/**
	 * Sends NOOP to keep the session alive; the server's answer is read but not checked.
	 */
	public final void noop()
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		sendCommand("NOOP", replyHolder);
		SBUtils.releaseString(new String[] {replyHolder[0]});
	}

	/**
	 * Checks the license, connects through the parent class and reads the greeting, taking an APOP
	 * timestamp from it when one is present. CAPA may follow, depending on FAutoCAPA.
	 */
	@Override
	public void open()
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(19))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			SBPOP3Client.tickCounter();
		}
		// An empty address stops the call before any connection is made.
		if (SBStrUtils.stringIsEmpty(getAddress()))
		{
			throw new EElPOP3Error(108550, "No POP3 server address specified");
		}
		// The parent open must finish before the greeting can be read from the connection.
		super.open();
		// The greeting is read with receiveLine alone, so it does not go through parseReply.
		String greeting = receiveLine();
		// the APOP timestamp is the <...> part of the greeting
		int start = SBStrUtils.stringIndexOf(greeting, '<');
		int end = SBStrUtils.stringIndexOf(greeting, '>');
		// A timestamp is taken only when '<' comes before '>'. For "+OK ready <abc>", start is 11
		// and end is 15, giving the five characters "<abc>".
		if (start >= 1 && end >= 1 && end > start)
		{
			FTimestamp = SBUtils.bytesOfString(SBStrUtils.stringSubstring(greeting, start, end - start + 1));
			FExtAPOPSupported = true;
		}
		SBUtils.releaseString(new String[] {greeting});
		// Ordinals 1 and 3 request capabilities right after the greeting, without throwing on
		// -ERR.
		if (FAutoCAPA.fpcOrdinal() == 1 || FAutoCAPA.fpcOrdinal() == 3)
		{
			internalGetCapabilities(false);
		}
	}

	/**
	 * Turns a status line into true for "+OK" and false for "-ERR", putting the text after the
	 * status word into reason[0]. Any other start, or an empty line, throws EElPOP3Error.
	 */
	protected final boolean parseReply(String reply, String[] reason)
	{
		boolean result = false;
		// reason[0] is null only if the empty-reply check below throws; otherwise it holds at
		// least the empty string.
		reason[0] = null;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Reply: ", reply);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "ParseReply", text[0]);
		}
		// Empty input cannot carry a status, so it is an error rather than a failure result.
		if (SBStrUtils.stringIsEmpty(reply))
		{
			throw new EElPOP3Error(108551, "Server reply cannot be empty");
		}
		// A bare status word leaves the reason as this empty string.
		reason[0] = SBStrUtils.EmptyString;
		if (SBStrUtils.stringStartsWith(reply, "+OK"))
		{
			// A reply of exactly "+OK" has no text to extract.
			if (reply != null && reply.length() == 3)
			{
				return true;
			}
			// Text starts after "+OK" and its space: "+OK 2 320" gives "2 320".
			reason[0] = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(reply, 4));
			result = true;
		}
		else if (SBStrUtils.stringStartsWith(reply, "-ERR"))
		{
			// A bare "-ERR" returns false with an empty reason.
			if (reply != null && reply.length() == 4)
			{
				return result;
			}
			// "-ERR no such message" gives "no such message".
			reason[0] = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(reply, 5));
			result = false;
		}
		else
		{
			// Neither status prefix means the stream is out of step with the protocol.
			throw new EElPOP3Error(108552, "Invalid format of server reply: %s", reply);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Reason: ", reason[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "ParseReply", text[0]);
			String[] text1 = new String[1];
			system.fpc_initialize_array_unicodestring(text1, 0);
			text1[0] = "";
			system.fpc_unicodestr_concat(text1, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "ParseReply", text1[0]);
		}
		return result;
	}

	/**
	 * Same as noop, including the state check.
	 */
	public final void ping()
	{
		noop();
	}

	/** Returns the length of the next buffered line including its CRLF, reading more data as needed. */
	protected final int receiveBinary()
	{
		// Each pass either finds a complete line in the window or makes room and reads more data
		// into the tail of FBuffer.
		while (true)
		{
			int first = FBufferFirst;
			int last = FBufferLast;
			// A line needs at least CR and LF; the CRLF search covers only the unread window.
			if (last - first >= 2)
			{
				int crlf = SBPOP3Client.crlfPos(FBuffer, first, last - first);
				if (crlf >= 0)
				{
					// The length counts CR and LF; with FBufferFirst 0 and CR at 3 for "+OK", the
					// result is 5.
					return crlf - FBufferFirst + 2;
				}
			}
			byte[] buffer = FBuffer;
			int capacity = buffer != null ? buffer.length : 0;
			last = FBufferLast;
			// A full buffer whose data already starts at 0 holds one line longer than the maximum,
			// and no more room can be made.
			if (capacity <= last && FBufferFirst == 0)
			{
				throw new EElPOP3Error(108554, "Server response contains too long line");
			}
			// With fewer than 10 free bytes at the tail, unread data is moved to the front so the
			// next read has space.
			if ((buffer != null ? buffer.length : 0) - last < 10)
			{
				first = FBufferFirst;
				if (first > 0)
				{
					// After the move the window starts at 0 and ends at its old length,
					// FBufferLast minus FBufferFirst.
					SBBufferUtils.sbMove(buffer, first, buffer, 0, last - first);
					FBufferLast -= FBufferFirst;
					FBufferFirst = 0;
				}
			}
			buffer = FBuffer;
			capacity = buffer != null ? buffer.length : 0;
			last = FBufferLast;
			// Reads into the free tail only; the received byte count extends the window.
			int received = receiveData(buffer, last, capacity - last, false);
			FBufferLast += received;
		}
	}

	/**
	 * Returns the next line without its CRLF, logs it and consumes it from the buffer.
	 */
	protected final String receiveLine()
	{
		int size = receiveBinary();
		// size includes CRLF, so size - 2 bytes are the line text.
		String result = SBUtils.stringOfBytes(FBuffer, FBufferFirst, size - 2);
		doLog(TSBPOP3LogDirection.popReceived, result);
		FBufferFirst += size;
		// An empty window restarts at 0, which lets the next read use the whole buffer.
		if (FBufferLast == FBufferFirst)
		{
			FBufferFirst = 0;
			FBufferLast = 0;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", result);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "ReceiveLine", text[0]);
		}
		return result;
	}

	/**
	 * Fetches message index into memory with RETR and parses it as a TElMessage, returning
	 * parseMessage's result and passing the message out through messageOut. Bit 2 is always added
	 * to the options.
	 */
	public final int receiveMessage(int index, String headerCharset, String bodyCharset, short options,
			boolean ignoreHeaderCharset, boolean ignoreBodyCharset, boolean activatePartHandlers,
			TSBObject messageOut)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		// A memory stream holds the whole raw message, so memory use grows with the message size.
		TElStream stream = new TElMemoryStream();
		TElMessage message = null;
		try
		{
			receiveMessage(index, stream);
			TElMessage created = new TElMessage(SBStrUtils.EmptyString);
			try
			{
				stream.setPosition(0L);
				message = created;
				// The stream is rewound because receiveMessage leaves its position at the end of
				// the written data.
				return message.parseMessage(stream, headerCharset, bodyCharset, (short) (options | 2),
						ignoreHeaderCharset, ignoreBodyCharset, activatePartHandlers);
			}
			catch (Throwable e)
			{
				// On a parse failure the message is freed and messageOut gets whatever freeAndNil
				// left in the holder, and the error is rethrown.
				message = created;
				Object[] messageHolder = {created};
				SBUtils.freeAndNil(messageHolder);
				message = (TElMessage) messageHolder[0];
				throw e;
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {stream});
			// Runs on every path; when fetching fails before a message exists, messageOut is set
			// to null.
			messageOut.value = message;
		}
	}

	/**
	 * Fetches only the header with "TOP n 0", parses it into a TElMessageHeader and returns the
	 * parse result. The charset holder is both an input and an output of the parse.
	 */
	public final int receiveMessageHeader(int index, TSBString charset, boolean ignoreNativeCharset,
			TSBObject headerOut)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		String[] parts = new String[3];
		system.fpc_initialize_array_unicodestring(parts, 0);
		// Zero body lines means the reply holds the header lines and then the dot.
		parts[0] = "TOP ";
		parts[1] = SBStrUtils.intToStr(index);
		parts[2] = " 0";
		system.fpc_unicodestr_concat_multi(command, parts);
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108563, "Failed to get header of message #%d. Server says: %s", index, reply);
		}
		StringBuilder builder = new StringBuilder();
		String headerText;
		try
		{
			while (true)
			{
				String line = receiveLine();
				if (SBStrUtils.stringEquals(line, "."))
				{
					break;
				}
				// Lines are joined with CRLF again, since receiveLine removed the line ends.
				builder.append(line);
				builder.append("\r\n");
				SBUtils.releaseString(new String[] {line});
			}
			headerText = builder.toString();
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {builder});
		}
		TElMessageHeader header = new TElMessageHeader();
		try
		{
			AnsistringClass ansiText = SBUtils.ansiStringOfString(headerText);
			String[] charsetHolder = new String[1];
			system.fpc_initialize_array_unicodestring(charsetHolder, 0);
			charsetHolder[0] = charset.value;
			// The charset is passed through a holder so that a value changed by the parse is
			// copied back to the caller.
			int result = header.parse(ansiText, charsetHolder, ignoreNativeCharset);
			charset.value = charsetHolder[0];
			String[] textHolder = new String[1];
			system.fpc_initialize_array_unicodestring(textHolder, 0);
			textHolder[0] = headerText;
			SBUtils.releaseString(textHolder);
			headerText = textHolder[0];
			// The caller owns the header from here; on the error path it is freed instead.
			headerOut.value = header;
			return result;
		}
		catch (Throwable e)
		{
			// Frees the header before rethrowing, so a failed parse does not leave a half-filled
			// object.
			SBUtils.releaseString(new String[] {headerText});
			SBUtils.freeAndNil(new Object[] {header});
			throw e;
		}
	}

	/**
	 * Sends UIDL and reports each number and ID pair through OnMessageID instead of returning a
	 * list.
	 */
	public final void receiveMessageIDList()
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand("UIDL", replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108562, "Failed to get all IDs. Server says: %s", reply);
		}
		// Kept outside the loop, so an error names the last parsed number, or 0 before any.
		int receivedIndex = 0;
		while (true)
		{
			String received = receiveLine();
			if (SBStrUtils.stringEquals(received, "."))
			{
				return;
			}
			String line = SBStrUtils.stringTrim(received);
			int space = SBStrUtils.stringIndexOf(line, ' ');
			if (space >= 1)
			{
				int[] indexHolder = new int[1];
				boolean numeric = SBStrUtils.tryStrToInt(SBStrUtils.stringSubstring(line, 1, space - 1), indexHolder);
				receivedIndex = indexHolder[0];
				if (numeric)
				{
					space++;
					String id = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(line, space));
					SBUtils.releaseString(new String[] {line});
					doMessageID(receivedIndex, id);
					SBUtils.releaseString(new String[] {id});
					continue;
				}
			}
			// Reached when a line has no space or a non-numeric number.
			throw new EElPOP3Error(108561, "Failed to get ID of message #%d. Server says: %s", receivedIndex, line);
		}
	}

	/**
	 * Sends "TOP n k" and reports the header and the first k body lines one at a time through
	 * OnMessageLine.
	 */
	public final void receiveMessageLines(int index, int lineCount)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		String[] parts = new String[4];
		system.fpc_initialize_array_unicodestring(parts, 0);
		parts[0] = "TOP ";
		parts[1] = SBStrUtils.intToStr(index);
		parts[2] = " ";
		parts[3] = SBStrUtils.intToStr(lineCount);
		system.fpc_unicodestr_concat_multi(command, parts);
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", index, reply);
		}
		while (true)
		{
			String line = receiveLine();
			if (SBStrUtils.stringEquals(line, "."))
			{
				return;
			}
			// Undoes dot-stuffing: a line starting with a dot loses that first character, so "..x"
			// is reported as ".x".
			if ((line == null ? 0 : line.length()) != 0 && line.charAt(0) == '.')
			{
				line = SBStrUtils.stringSubstring(line, 2);
			}
			doMessageLine(line);
		}
	}

	/**
	 * Sends "TOP n k" and copies the raw lines, CRLF included and unstuffed, into buffer from
	 * startIndex. Returns the byte count written; bufferSize limits how much may be written in
	 * all.
	 */
	public final int receiveMessageLines(int index, int lineCount, byte[] buffer, int startIndex, int bufferSize)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		String[] parts = new String[4];
		system.fpc_initialize_array_unicodestring(parts, 0);
		parts[0] = "TOP ";
		parts[1] = SBStrUtils.intToStr(index);
		parts[2] = " ";
		parts[3] = SBStrUtils.intToStr(lineCount);
		system.fpc_unicodestr_concat_multi(command, parts);
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", index, reply);
		}
		SBUtils.releaseString(new String[] {reply});
		// Total bytes copied so far; it becomes the return value.
		int written = 0;
		while (true)
		{
			int size = receiveBinary();
			// A three-byte line starting with a dot is ".\r\n", the end of the reply.
			if (size == 3 && (FBuffer[FBufferFirst] & 0xff) == '.')
			{
				break;
			}
			byte[] received = FBuffer;
			int first = FBufferFirst;
			// The dot is consumed here by moving FBufferFirst, and size drops by one. copyBinary
			// then copies the rest as is, so a dot is removed only once.
			if ((received[first] & 0xff) == '.')
			{
				first++;
				FBufferFirst = first;
				size--;
			}
			// The whole line must fit both the remaining bufferSize and the array; lines are never
			// split across calls.
			if (bufferSize != 0 && bufferSize >= size)
			{
				int end = startIndex + size;
				// startIndex moves past each copied line, so lines land back to back in the array.
				if ((buffer != null ? buffer.length : 0) >= end)
				{
					copyBinary(buffer, startIndex, size);
					bufferSize -= size;
					written += size;
					startIndex = end;
					continue;
				}
			}
			// A zero bufferSize, or a line too large for what is left, ends the transfer with an
			// error.
			throw new EElPOP3Error(108553, "Insufficient buffer space");
		}
		doLog(TSBPOP3LogDirection.popReceived, ".");
		// Skips the terminator line so the buffer points at whatever follows the reply.
		FBufferFirst += 3;
		return written;
	}

	/**
	 * Sends "TOP n k" and writes the raw lines to stream; copyBinary removes a stuffed leading dot
	 * as it writes.
	 */
	public final void receiveMessageLines(int index, int lineCount, TElStream stream)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		String[] parts = new String[4];
		system.fpc_initialize_array_unicodestring(parts, 0);
		parts[0] = "TOP ";
		parts[1] = SBStrUtils.intToStr(index);
		parts[2] = " ";
		parts[3] = SBStrUtils.intToStr(lineCount);
		system.fpc_unicodestr_concat_multi(command, parts);
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", index, reply);
		}
		SBUtils.releaseString(new String[] {reply});
		while (true)
		{
			int size = receiveBinary();
			if (size == 3 && (FBuffer[FBufferFirst] & 0xff) == '.')
			{
				break;
			}
			// Lines go straight from the buffer to the stream without becoming strings.
			copyBinary(stream, size);
		}
		doLog(TSBPOP3LogDirection.popReceived, ".");
		FBufferFirst += 3;
	}

	/**
	 * Fetches the whole message with RETR and reports each unstuffed line, without CRLF, through
	 * OnMessageLine.
	 */
	public final void receiveMessage(int index)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		system.fpc_unicodestr_concat(command, "RETR ", SBStrUtils.intToStr(index));
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", index, reply);
		}
		SBUtils.releaseString(new String[] {reply});
		while (true)
		{
			String line = receiveLine();
			if (SBStrUtils.stringEquals(line, "."))
			{
				return;
			}
			// Same unstuffing as in receiveMessageLines: the first character is dropped from a
			// line that starts with a dot.
			if ((line == null ? 0 : line.length()) != 0 && line.charAt(0) == '.')
			{
				line = SBStrUtils.stringSubstring(line, 2);
			}
			doMessageLine(line);
			SBUtils.releaseString(new String[] {line});
		}
	}

	/**
	 * Fetches the whole message with RETR into buffer from startIndex, with line ends kept and
	 * dots unstuffed. Returns the number of bytes written, and stops early if the progress handler
	 * cancels.
	 */
	public final int receiveMessage(int index, byte[] buffer, int startIndex, int bufferSize)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		long messageSize;
		// The size is asked for only when a progress handler exists; otherwise the total stays at
		// -1.
		if (FOnProgress.method.code != null)
		{
			try
			{
				messageSize = getMessageSize(index);
			}
			catch (Exception e)
			{
				// A failed size request is ignored unless the default handler says to rethrow; the
				// total then stays unknown.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				{
					throw e;
				}
				messageSize = -1L;
			}
		}
		else
		{
			messageSize = -1L;
		}
		// With a known size, a message larger than bufferSize is refused before RETR is sent.
		if (messageSize >= 0L && messageSize > bufferSize)
		{
			throw new EElPOP3Error(108553, "Insufficient buffer space");
		}
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		system.fpc_unicodestr_concat(command, "RETR ", SBStrUtils.intToStr(index));
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", index, reply);
		}
		SBUtils.releaseString(new String[] {reply});
		int written = 0;
		// The handler is asked before each line, so it sees the bytes written so far against the
		// total.
		while (!doProgressCancel(written, messageSize))
		{
			int size = receiveBinary();
			// Any line other than ".\r\n" is message data.
			if (size != 3 || (FBuffer[FBufferFirst] & 0xff) != '.')
			{
				byte[] received = FBuffer;
				int first = FBufferFirst;
				// The dot is consumed by moving FBufferFirst, and copyBinary then copies the rest
				// of the line unchanged.
				if ((received[first] & 0xff) == '.')
				{
					first++;
					FBufferFirst = first;
					size--;
				}
				if (bufferSize != 0 && bufferSize >= size)
				{
					int end = startIndex + size;
					if ((buffer != null ? buffer.length : 0) >= end)
					{
						copyBinary(buffer, startIndex, size);
						bufferSize -= size;
						written += size;
						startIndex = end;
						continue;
					}
				}
				throw new EElPOP3Error(108553, "Insufficient buffer space");
			}
			doLog(TSBPOP3LogDirection.popReceived, ".");
			FBufferFirst += 3;
			return written;
		}
		// The unread rest of the message is still on the connection, so after a cancel the session
		// is closed forcibly instead of sending QUIT.
		close(true);
		return written;
	}

	/**
	 * Fetches the whole message with RETR into stream, with line ends kept and dots unstuffed by
	 * copyBinary. The progress handler can cancel between lines, as in the array overload.
	 */
	public final void receiveMessage(int index, TElStream stream)
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		long messageSize;
		if (FOnProgress.method.code != null)
		{
			try
			{
				messageSize = getMessageSize(index);
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				{
					throw e;
				}
				messageSize = -1L;
			}
		}
		else
		{
			messageSize = -1L;
		}
		String[] command = new String[1];
		system.fpc_initialize_array_unicodestring(command, 0);
		command[0] = "";
		system.fpc_unicodestr_concat(command, "RETR ", SBStrUtils.intToStr(index));
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand(command[0], replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108556, "Failed to retrive the message #%d. Server says: %s", index, reply);
		}
		SBUtils.releaseString(new String[] {reply});
		int size;
		// received counts raw line lengths, including any stuffed dots, for progress reporting.
		for (long received = 0L; !doProgressCancel(received, messageSize); received += (long) size)
		{
			size = receiveBinary();
			// The terminator is logged and skipped before the normal return.
			if (size == 3 && (FBuffer[FBufferFirst] & 0xff) == '.')
			{
				doLog(TSBPOP3LogDirection.popReceived, ".");
				FBufferFirst += 3;
				return;
			}
			copyBinary(stream, size);
		}
		// Cancelling leaves the reply half read, so the connection is closed at once.
		close(true);
	}

	/**
	 * Sends LIST and reports each number and size pair through OnMessageSize.
	 */
	public final void receiveMessageList()
	{
		if (FState.fpcOrdinal() != 1)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand("LIST", replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108565, "Failed to get size list. Server says: %s", reply);
		}
		SBUtils.releaseString(new String[] {reply});
		while (true)
		{
			String received = receiveLine();
			if (SBStrUtils.stringEquals(received, "."))
			{
				return;
			}
			String line = SBStrUtils.stringTrim(received);
			int space = SBStrUtils.stringIndexOf(line, ' ');
			if (space > 1)
			{
				int[] indexHolder = new int[1];
				boolean numeric = SBStrUtils.tryStrToInt(SBStrUtils.stringSubstring(line, 1, space - 1), indexHolder);
				int receivedIndex = indexHolder[0];
				if (numeric)
				{
					space++;
					String sizeText = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(line, space));
					// Sizes are read as 32-bit ints here, unlike getMessageList, so a size that
					// does not fit is an invalid-format error.
					int[] sizeHolder = new int[1];
					boolean sizeNumeric = SBStrUtils.tryStrToInt(sizeText, sizeHolder);
					int receivedSize = sizeHolder[0];
					if (!sizeNumeric)
					{
						throw new EElPOP3Error(108552, "Invalid format of server reply: %s", line);
					}
					SBUtils.releaseString(new String[] {line});
					doMessageSize(receivedIndex, receivedSize);
					continue;
				}
			}
			throw new EElPOP3Error(108552, "Invalid format of server reply: %s", line);
		}
	}

	/**
	 * Sends RSET; the reply is read, but a -ERR answer is not turned into an error.
	 */
	public final void reset()
	{
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		sendCommand("RSET", replyHolder);
	}

	/**
	 * Sends one command line and reads the one-line status reply. Returns true for +OK; reply[0]
	 * gets the text after the status word, and a malformed or empty reply throws from parseReply.
	 */
	protected final boolean sendCommand(String command, String[] reply)
	{
		// Cleared first, so reply[0] is null if anything below throws before the reply is parsed.
		reply[0] = null;
		// the password of a PASS command is kept out of the logs
		String logged = SBStrUtils.stringStartsWith(command, "PASS ", true) ? "PASS ***" : command;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Command: ", logged);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "SendCommand", text[0]);
		}
		// Checked after tracing, so the attempted command still appears in the dump.
		if (!getActive())
		{
			throw new EElPOP3Error(108545, "Cannot perform this operation on closed connection");
		}
		String[] line = new String[1];
		system.fpc_initialize_array_unicodestring(line, 0);
		line[0] = "";
		// POP3 commands end with CRLF; callers pass the command without it.
		system.fpc_unicodestr_concat(line, command, "\r\n");
		sendText(line[0]);
		doLog(TSBPOP3LogDirection.popSent, logged);
		String received = receiveLine();
		String[] reasonHolder = new String[1];
		system.fpc_initialize_array_unicodestring(reasonHolder, 0);
		// Any multi-line data after this status line is left in the buffer for the caller to read.
		boolean result = parseReply(received, reasonHolder);
		// reply[0] receives the reason text, not the whole status line.
		reply[0] = reasonHolder[0];
		SBUtils.releaseString(new String[] {received});
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Reason: ", reply[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "SendCommand", text[0]);
			String[] text1 = new String[1];
			system.fpc_initialize_array_unicodestring(text1, 0);
			text1[0] = "";
			system.fpc_unicodestr_concat(text1, "Result: ", SBUtils.sbBoolToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "SendCommand", text1[0]);
		}
		return result;
	}

	/**
	 * Resizes FBuffer to maxLineLength + 1 bytes and keeps unread data. Values below 999 are
	 * refused.
	 */
	public final void setMaxLineLength(int maxLineLength)
	{
		byte[] buf = new byte[0];
		byte[] current = FBuffer;
		int currentLength = current != null ? current.length : 0;
		int newLength = maxLineLength + 1;
		if (newLength != currentLength)
		{
			// The check applies to the buffer length, so 999 is the smallest accepted value.
			if (newLength < 1000)
			{
				throw new EElPOP3Error(108548, "Line length cannot be lesst then 1000 octets");
			}
			int last = FBufferLast;
			int first = FBufferFirst;
			if (last != first)
			{
				// Unread data longer than the new buffer cannot be kept, so the resize is refused.
				if (last - first > newLength)
				{
					throw new EElPOP3Error(108549, "Buffer of the specified size cannot hold the already received data");
				}
				// Pending bytes are moved to the start of a fresh buffer and the window is rebased
				// to index 0.
				byte[] resized = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[newLength], false, true);
				SBBufferUtils.sbMove(FBuffer, FBufferFirst, resized, 0, FBufferLast - FBufferFirst);
				FBuffer = resized;
				FBufferLast -= FBufferFirst;
				FBufferFirst = 0;
			}
			else
			{
				// With nothing pending the buffer is just resized and the window reset.
				FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(current, new byte[newLength], false, true);
				FBufferFirst = 0;
				FBufferLast = 0;
			}
		}
	}

	/**
	 * Changes the SSL mode while the connection is closed, moving the default port and enabling
	 * FClient only for ordinal 1.
	 */
	public final void setSSLMode(TSBSSLMode value)
	{
		if (getActive())
		{
			throw new EElPOP3Error(108546, "Cannot perform this operation on open connection");
		}
		if (value.fpcOrdinal() != FSSLMode.fpcOrdinal())
		{
			// The default port follows the mode. Leaving ordinal 1 moves 995 to 110, and entering
			// ordinal 1 moves 110 to 995, but only if the port still has the other default.
			if (FSSLMode.fpcOrdinal() == 1 && getPort() == 995)
			{
				setPort(110);
			}
			else if (value.fpcOrdinal() == 1 && getPort() == 110)
			{
				setPort(995);
			}
			FSSLMode = value;
			// FClient follows the same rule close applies when it resets the connection.
			FClient.setEnabled(FSSLMode.fpcOrdinal() == 1);
		}
	}

	/**
	 * Sends STLS, starts TLS on the current connection and then refreshes the capabilities.
	 */
	protected final void establishSSLSession()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			system.fpc_initialize_array_unicodestring(text, 0);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FState: ", SBStrUtils.intToStr(FState.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "EstablishSSLSession", text[0]);
		}
		// TLS can only start before login, so the state must have ordinal 0.
		if (FState.fpcOrdinal() != 0)
		{
			SBPOP3Client.raiseInvalidStateError(FState);
		}
		String[] replyHolder = new String[1];
		system.fpc_initialize_array_unicodestring(replyHolder, 0);
		boolean ok = sendCommand("STLS", replyHolder);
		String reply = replyHolder[0];
		if (!ok)
		{
			throw new EElPOP3Error(108560, "Failed to establish SSL session. Server says: %s", reply);
		}
		SBUtils.releaseString(new String[] {reply});
		// The handshake starts only after the server has accepted STLS.
		startTLS();
		// Flags learned before TLS are replaced by the answer given over the encrypted connection,
		// without throwing on -ERR.
		internalGetCapabilities(false);
	}

	public final void undelete()
	{
		reset();
	}

	/**
	 * Adds mechanism as "name=0" when enabling an absent entry and removes it when disabling;
	 * other calls change nothing.
	 */
	public final void setSASLMechanism(String mechanism, boolean enabled)
	{
		int position = FSASLMechanismsList.indexOfName(mechanism);
		if (position == -1 && enabled)
		{
			String[] entry = new String[1];
			system.fpc_initialize_array_unicodestring(entry, 0);
			entry[0] = "";
			system.fpc_unicodestr_concat(entry, mechanism, "=0");
			FSASLMechanismsList.add(entry[0]);
		}
		if (position >= 0 && !enabled)
		{
			FSASLMechanismsList.removeAt(position);
		}
	}

	/**
	 * A mechanism counts as enabled when the list has an entry with that name.
	 */
	public final boolean getSASLMechanism(String mechanism)
	{
		return FSASLMechanismsList.indexOfName(mechanism) != -1;
	}

	/**
	 * Changes the priority only for an enabled mechanism; an absent name is not added.
	 */
	protected final void setSASLMechanismPriority(String mechanism, int priority)
	{
		int position = FSASLMechanismsList.indexOfName(mechanism);
		if (position >= 0)
		{
			// The entry is removed and added again, so it moves to the end of the list.
			FSASLMechanismsList.removeAt(position);
			String[] entry = new String[1];
			system.fpc_initialize_array_unicodestring(entry, 0);
			entry[0] = "";
			String[] parts = new String[3];
			system.fpc_initialize_array_unicodestring(parts, 0);
			parts[0] = mechanism;
			parts[1] = "=";
			parts[2] = SBStrUtils.intToStr(priority);
			system.fpc_unicodestr_concat_multi(entry, parts);
			FSASLMechanismsList.add(entry[0]);
		}
	}

	/**
	 * Returns the stored priority, or 0 when the name is absent or its value is not a number.
	 */
	protected final int getSASLMechanismPriority(String mechanism)
	{
		return SBStrUtils.strToIntDef(FSASLMechanismsList.value(mechanism), 0);
	}

	/**
	 * Logs in with SASL, using a mechanism supported by both the server and the client list. It
	 * sends AUTH, then answers each "+ " challenge until the SASL client reports completion, and
	 * finally checks the server's status line.
	 */
	protected void loginSASL()
	{
		TElStringList serverMechanisms = new TElStringList();
		int apos;
		String[] mechlist;
		try
		{
			String[] supported = FExtSASLMechanisms;
			int arlen = (supported != null ? supported.length : 0) - 1;
			// apos is used only as the index for the debug listing below.
			apos = -1;
			if (arlen >= 0)
			{
				int k = -1;
				do
				{
					k++;
					serverMechanisms.add(FExtSASLMechanisms[k]);
				}
				while (arlen > k);
			}
			// The server names are copied into a string list so they can be compared with the
			// client entries.
			mechlist = SBPOP3Client.compareSASLLists(FSASLMechanismsList, serverMechanisms);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {serverMechanisms});
		}
		// Without a common mechanism no AUTH command is sent.
		if ((mechlist != null ? mechlist.length : 0) == 0)
		{
			throw new EElPOP3Error(108555, "No SASL mechanisms supported by both the client and the server");
		}
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBPOP3Client",
					"TElPOP3Client", "LoginSASL", "List:");
			int last = (mechlist != null ? mechlist.length : 0) - 1;
			if (last >= 0)
			{
				do
				{
					apos++;
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail",
							"SBPOP3Client", "TElPOP3Client", "LoginSASL", mechlist[apos]);
				}
				while (last > apos);
			}
		}
		
		// Here we select SASL mechanism
		TElSASLClient saslclient = SBSASL.createSASLClient(mechlist);
		try
		{
			// The same credentials are passed under several keys; each mechanism uses the keys it
			// needs.
			saslclient.setValue("UserName", getUsername());
			saslclient.setValue("Password", getPassword());
			saslclient.setValue("AuthID", getUsername());
			saslclient.setValue("AccessToken", getPassword());
			// The security level is kept from the SASL client chosen for this login.
			FSASLSecurityLevel = saslclient.getSecurityLevel();
			byte[] authsubj = new byte[0];
			byte[][] authrespHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(authrespHolder, 0);
			// An empty challenge asks the mechanism for its initial response, if it has one.
			saslclient.processChallenge(authsubj, authrespHolder);
			byte[] authresp = authrespHolder[0];
			
			// A non-empty initial response is sent either inline with AUTH or after the first
			// continuation; an empty one means plain AUTH.
			if ((authresp != null ? authresp.length : 0) != 0)
			{
				// NTLM and XOAUTH2 wait for the server's continuation; every other mechanism sends
				// its first response with AUTH.
				if (!SBStrUtils.stringEqualsIgnoreCase(saslclient.getMechanismName(), "NTLM")
						&& !SBStrUtils.stringEqualsIgnoreCase(saslclient.getMechanismName(), "XOAUTH2"))
				{
					// the initial response goes with the AUTH command
					String[] command = new String[1];
					system.fpc_initialize_array_unicodestring(command, 0);
					command[0] = "";
					String[] parts = new String[4];
					system.fpc_initialize_array_unicodestring(parts, 0);
					parts[0] = "AUTH ";
					parts[1] = saslclient.getMechanismName();
					parts[2] = " ";
					parts[3] = SBEncoding.base64EncodeArray(authresp, false);
					system.fpc_unicodestr_concat_multi(command, parts);
					String line = command[0];
					byte[][] respHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(respHolder, 0);
					respHolder[0] = authresp;
					SBUtils.releaseArray(respHolder);
					String[] text = new String[1];
					system.fpc_initialize_array_unicodestring(text, 0);
					text[0] = "";
					system.fpc_unicodestr_concat(text, line, "\r\n");
					sendText(text[0]);
					// SASL responses may carry the password, so like PASS they are kept out of the logs
					doLog(TSBPOP3LogDirection.popSent, parts[0] + parts[1] + " ***");
					SBUtils.releaseString(new String[] {line});
				}
				else
				{
					// the initial response is sent after the server's continuation
					String[] command = new String[1];
					system.fpc_initialize_array_unicodestring(command, 0);
					command[0] = "";
					system.fpc_unicodestr_concat(command, "AUTH ", saslclient.getMechanismName());
					String line = command[0];
					String[] text = new String[1];
					system.fpc_initialize_array_unicodestring(text, 0);
					text[0] = "";
					system.fpc_unicodestr_concat(text, line, "\r\n");
					sendText(text[0]);
					doLog(TSBPOP3LogDirection.popSent, line);
					SBUtils.releaseString(new String[] {line});
					// The server must answer AUTH with a "+ " continuation before the initial
					// response is sent.
					String continuation = receiveLine();
					// Any other reply, including -ERR, is treated as an invalid format here.
					if (!SBStrUtils.stringStartsWith(continuation, "+ "))
					{
						throw new EElPOP3Error(108552, "Invalid format of server reply: %s", continuation);
					}
					String encoded = SBEncoding.base64EncodeArray(authresp, false);
					String[] text1 = new String[1];
					system.fpc_initialize_array_unicodestring(text1, 0);
					text1[0] = "";
					system.fpc_unicodestr_concat(text1, encoded, "\r\n");
					sendText(text1[0]);
					doLog(TSBPOP3LogDirection.popSent, "***");
					SBUtils.releaseString(new String[] {encoded});
				}
			}
			else
			{
				// No initial response: the mechanism starts only when the server sends its first
				// challenge.
				String[] command = new String[1];
				system.fpc_initialize_array_unicodestring(command, 0);
				command[0] = "";
				system.fpc_unicodestr_concat(command, "AUTH ", saslclient.getMechanismName());
				String line = command[0];
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				system.fpc_unicodestr_concat(text, line, "\r\n");
				sendText(text[0]);
				doLog(TSBPOP3LogDirection.popSent, line);
				SBUtils.releaseString(new String[] {line});
			}
			// This line is either the next challenge or the final status reply.
			String line = receiveLine();
			
			// authentication loop
			while (!saslclient.getComplete())
			{
				// While the exchange is incomplete, every server line must be a "+ " challenge.
				if (!SBStrUtils.stringStartsWith(line, "+ "))
				{
					throw new EElPOP3Error(108552, "Invalid format of server reply: %s", line);
				}
				// The base64 challenge starts at position 3, right after "+ ".
				byte[] challenge = SBEncoding.base64DecodeArray(SBStrUtils.stringSubstring(line, 3));
				SBUtils.releaseString(new String[] {line});
				byte[][] responseHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(responseHolder, 0);
				saslclient.processChallenge(challenge, responseHolder);
				byte[] response = responseHolder[0];
				byte[][] challengeHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(challengeHolder, 0);
				challengeHolder[0] = challenge;
				SBUtils.releaseArray(challengeHolder);
				String encoded = SBEncoding.base64EncodeArray(response, false);
				byte[][] responseRelease = new byte[1][];
				system.fpc_initialize_array_dynarr(responseRelease, 0);
				responseRelease[0] = response;
				SBUtils.releaseArray(responseRelease);
				String[] text = new String[1];
				system.fpc_initialize_array_unicodestring(text, 0);
				text[0] = "";
				system.fpc_unicodestr_concat(text, encoded, "\r\n");
				sendText(text[0]);
				doLog(TSBPOP3LogDirection.popSent, "***");
				SBUtils.releaseString(new String[] {encoded});
				line = receiveLine();
			}
			String[] reasonHolder = new String[1];
			system.fpc_initialize_array_unicodestring(reasonHolder, 0);
			// After the exchange completes, the last line received must be +OK or -ERR.
			boolean ok = parseReply(line, reasonHolder);
			String reason = reasonHolder[0];
			
			if (!ok)
			{
				throw new EElPOP3Error(108555, "Authorization failed. Server says: %s", reason);
			}
			// Only a successful final reply moves the session to popTransaction.
			FState = TSBPOP3State.popTransaction;
			SBUtils.releaseString(new String[] {line});
			SBUtils.releaseString(new String[] {reason});
		}
		finally
		{
			// The SASL client is freed on every path, including failures in the exchange.
			SBUtils.freeAndNil(new Object[] {saslclient});
		}
	}

	/**
	 * Has no body; the static initializer calls it when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Maps method bit 1, 2 or 4 to its priority field; any other value, including combined bits,
	 * gives 0.
	 */
	protected final int getAuthPriority(short type)
	{
		switch (type)
		{
			case 1:
				return FAuthUserPriority;
			case 2:
				return FAuthApopPriority;
			case 4:
				return FAuthSaslPriority;
		}
		return 0;
	}

	/**
	 * True only when every bit of type is set: with FAuthorizations 1, type 2 gives false, and
	 * type 3 gives 1 & 3 = 1, which is not 3, so also false.
	 */
	public final boolean getAuthorization(short type)
	{
		return type == (short) (FAuthorizations & type);
	}

	/**
	 * Public access to getAuthPriority, with the same 0 for unknown types.
	 */
	public final int getAuthorizationPriorities(short type)
	{
		return getAuthPriority(type);
	}

	public TSBPOP3AutoCAPAMode getAutoCAPA()
	{
		return FAutoCAPA;
	}

	public boolean getExtEXPIRESupported()
	{
		return FExtEXPIRESupported;
	}

	/**
	 * -1 means no expiry was announced or no usable value was given.
	 */
	public int getExtExpire()
	{
		return FExpire;
	}

	public boolean getExtExpireUserChangeable()
	{
		return FExpireUserChangeable;
	}

	public boolean getExtIMPLEMENTATIONSupported()
	{
		return FExtIMPLEMENTATIONSupported;
	}

	public String getExtImplementation()
	{
		return FImplementation;
	}

	public boolean getExtLOGIN_DELAYSupported()
	{
		return FExtLOGIN_DELAYSupported;
	}

	/**
	 * Stays 0 when LOGIN-DELAY has no valid number and keeps its old value when a later CAPA omits
	 * it.
	 */
	public int getExtLoginDelay()
	{
		return FLoginDelay;
	}

	public boolean getExtRESP_CODESSupported()
	{
		return FExtRESP_CODESSupported;
	}

	/**
	 * Null until a CAPA reply with a SASL line has been read.
	 */
	public String[] getExtSASLMechanisms()
	{
		return FExtSASLMechanisms;
	}

	public boolean getExtSASLSupported()
	{
		return FExtSASLSupported;
	}

	public boolean getExtTOPSupported()
	{
		return FExtTOPSupported;
	}

	public boolean getExtUIDLSupported()
	{
		return FExtUIDLSupported;
	}

	public boolean getExtUSERSupported()
	{
		return FExtUSERSupported;
	}

	/**
	 * Each event getter builds a new event object and fills it from the stored field with
	 * fpcDeepCopy.
	 */
	public TSBPOP3TextLineEvent getOnCapability()
	{
		TSBPOP3TextLineEvent event = new TSBPOP3TextLineEvent();
		FOnCapability.fpcDeepCopy(event);
		return event;
	}

	public TSBPOP3LogEvent getOnLog()
	{
		TSBPOP3LogEvent event = new TSBPOP3LogEvent();
		FOnLog.fpcDeepCopy(event);
		return event;
	}

	public TSBPOP3MessageIdEvent getOnMessageID()
	{
		TSBPOP3MessageIdEvent event = new TSBPOP3MessageIdEvent();
		FOnMessageID.fpcDeepCopy(event);
		return event;
	}

	public TSBPOP3TextLineEvent getOnMessageLine()
	{
		TSBPOP3TextLineEvent event = new TSBPOP3TextLineEvent();
		FOnMessageLine.fpcDeepCopy(event);
		return event;
	}

	public TSBPOP3MessageSizeEvent getOnMessageSize()
	{
		TSBPOP3MessageSizeEvent event = new TSBPOP3MessageSizeEvent();
		FOnMessageSize.fpcDeepCopy(event);
		return event;
	}

	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent event = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(event);
		return event;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public final int getSASLMechanismPriorities(String mechanism)
	{
		return getSASLMechanismPriority(mechanism);
	}

	public TSBSSLMode getSSLMode()
	{
		return FSSLMode;
	}

	public boolean getUseSSL()
	{
		return FUseSSL;
	}

	public String getUsername()
	{
		return FUsername;
	}

	/**
	 * Sets the priority for method bit 1, 2 or 4; any other value changes nothing.
	 */
	protected final void setAuthPriority(short type, int value)
	{
		switch (type)
		{
			case 1:
				FAuthUserPriority = value;
				break;
			case 2:
				FAuthApopPriority = value;
				break;
			case 4:
				FAuthSaslPriority = value;
				break;
		}
	}

	/**
	 * Sets or clears the given bits without touching the others: with FAuthorizations 1, enabling
	 * 4 gives 5, and then disabling 1 gives 4.
	 */
	public final void setAuthorization(short type, boolean value)
	{
		if (!value)
		{
			FAuthorizations = (short) ((short) ~type & FAuthorizations);
		}
		else
		{
			FAuthorizations = (short) (type | FAuthorizations);
		}
	}

	/**
	 * Public access to setAuthPriority; a higher value makes login prefer that method.
	 */
	public final void setAuthorizationPriorities(short type, int value)
	{
		setAuthPriority(type, value);
	}

	public void setAutoCAPA(TSBPOP3AutoCAPAMode value)
	{
		FAutoCAPA = value;
	}

	/**
	 * Each event setter fills the stored field from the given event with fpcDeepCopy instead of
	 * keeping the given object.
	 */
	public void setOnCapability(TSBPOP3TextLineEvent event)
	{
		event.fpcDeepCopy(FOnCapability);
	}

	public void setOnLog(TSBPOP3LogEvent event)
	{
		event.fpcDeepCopy(FOnLog);
	}

	public void setOnMessageID(TSBPOP3MessageIdEvent event)
	{
		event.fpcDeepCopy(FOnMessageID);
	}

	public void setOnMessageLine(TSBPOP3TextLineEvent event)
	{
		event.fpcDeepCopy(FOnMessageLine);
	}

	public void setOnMessageSize(TSBPOP3MessageSizeEvent event)
	{
		event.fpcDeepCopy(FOnMessageSize);
	}

	public void setOnProgress(TSBProgressEvent event)
	{
		event.fpcDeepCopy(FOnProgress);
	}

	public void setPassword(String value)
	{
		FPassword = value;
	}

	public final void setSASLMechanismPriorities(String mechanism, int value)
	{
		setSASLMechanismPriority(mechanism, value);
	}

	/**
	 * Read only by login, and only when the SSL mode has ordinal 2.
	 */
	public void setUseSSL(boolean value)
	{
		FUseSSL = value;
	}

	public void setUsername(String value)
	{
		FUsername = value;
	}
}
