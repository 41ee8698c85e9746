/*
 * Drives an IMAP session over the SSL-capable client it extends. Public operations build command
 * text, executeQuery sends it with a fresh numeric tag, and receiveResponse reads and parses lines
 * until the reply that ends the command arrives. Incoming bytes collect in one shared buffer
 * bounded by FBufferFirst and FBufferLast, and receiveLine, receiveBuffer and receiveStream take
 * lines and literals from it. Each line goes through parseResponse and parseSection, which write
 * into shared targets that the running command installs beforehand and removes afterwards, such as
 * FCommandBoxState, FFetchResponse and FCurrBoxesList, or into FAppendResult and FCopyResult. The
 * usual order of calls is open, login, then a mailbox selection before message commands, and
 * checkState guards that order. IDLE, when the server offers it and an OnIdle handler is set, is
 * stopped before each command and started again after it.
 */
package obnorix.Mail;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBProgressEvent;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLCommon.TSBSSLMode;
import obnorix.Base.SBStreams;
import obnorix.Base.TElDumper;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBSASL;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TSBString;
import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBObject;
import obnorix.MIME.EElMIMEError;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElSimpleMIMEMessage;

/**
 * The component implements the Internet Message Access Protocol
 * client.
 */
public class TElIMAPClient extends TElCustomSimpleSSLClient
{
	/**
	 * Receive buffer for all server data. Its length is the maximum line length plus one, set
	 * through setMaxLineLength, and the unread bytes always lie between FBufferFirst and
	 * FBufferLast.
	 */
	protected byte[] FBuffer;

	/**
	 * Index of the first unread byte in FBuffer. receiveLine and receiveStream reset it and
	 * FBufferLast to zero once everything has been consumed.
	 */
	protected int FBufferFirst;

	/**
	 * Index just past the last received byte. receiveBinary and receiveStream advance it by
	 * whatever receiveData returns.
	 */
	protected int FBufferLast;

	/**
	 * Tag of the last tagged command. parseResponse compares a numeric reply tag against it to
	 * decide whether that reply ends the current command; it is empty between open and the first
	 * tagged command.
	 */
	protected String FLastTag;

	/**
	 * Token of the most recently parsed response line, still readable after receiveResponse
	 * returns.
	 */
	protected TSBIMAPToken FLastToken;

	/**
	 * When set, literals announced in responses are written into this stream by processLiteral
	 * instead of being spliced into the response line. fetchMessage sets it for one query only and
	 * clears it in finally.
	 */
	protected TElStream FLiteralStream;

	/**
	 * Text that followed an OK, NO, BAD or ordinal 8 result in the last such line. receiveResponse
	 * and the login methods put it into their error messages.
	 */
	protected String FServerResponse;

	/**
	 * Session state. checkState compares ordinals, so a command that needs a given state is
	 * allowed in every state with an equal or higher ordinal.
	 */
	protected TSBIMAPState FState;

	/**
	 * Number for the next tag. open and close reset it to 1, and sendCommand increments it after
	 * building each tagged line.
	 */
	protected int FTagCounter;

	/**
	 * Handler for sent and received protocol lines; doLog calls it only when one is assigned.
	 */
	protected TSBIMAPLogEvent FOnLog = new TSBIMAPLogEvent();

	/**
	 * Called by doCapability for each capability word, before the word is stored in FCapabilities.
	 */
	protected TSBIMAPTextLineEvent FOnCapability = new TSBIMAPTextLineEvent();

	/**
	 * Progress handler for sendStream and receiveStream. It may set the cancel flag, after which
	 * the transfer loop stops and the connection is closed with force.
	 */
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

	/**
	 * IDLE is only started while a handler is assigned here, so setOnIdle runs tryIdle after
	 * storing a new one.
	 */
	protected TSBIMAPIdleEvent FOnIdle = new TSBIMAPIdleEvent();

	/**
	 * Sent in LOGIN, and given to SASL clients both as the password and as the access token;
	 * Destroy wipes it.
	 */
	protected String FPassword = SBStrUtils.EmptyString;

	protected String FUsername = SBStrUtils.EmptyString;

	/**
	 * Held by receiveResponse for the whole of one reply, so two callers never read and parse
	 * lines from the shared buffer at the same time.
	 */
	protected TElCriticalSection FReceiveLock;

	/**
	 * Created with the client and started each time idleStart sends IDLE; idleStop stops it only
	 * when its stopTimer argument is true.
	 */
	protected TElIMAPTimeoutThread FTimeoutThread;

	/**
	 * Shared parser holding the current response line. loginSASL reads continuation data from it
	 * after executeQuery returns, so no other parsing may happen in between.
	 */
	protected TElIMAPParser FParser;

	/**
	 * Current TLS mode. Changing it through setSSLMode may move the port between 143 and 993 and
	 * toggles the base client's enabled flag.
	 */
	protected TSBSSLMode FSSLMode;

	/**
	 * Together with FSSLMode ordinal 2 and an inactive inner client, makes login run STARTTLS
	 * through establishSSLSession before authenticating.
	 */
	protected boolean FUseSSL;

	/**
	 * Mechanisms the server announced as AUTH= capabilities; cleared together with the capability
	 * list.
	 */
	protected TElStringList FSASLMechanisms;

	/**
	 * Client-side preferences stored as name=priority entries in ascending priority order. A
	 * priority of zero or less disables a mechanism.
	 */
	protected TElStringList FSASLPriorities;

	/**
	 * Priority of plain LOGIN, default 1. login compares it with FSASLLogin to choose which method
	 * to try first.
	 */
	protected int FPlainLogin;

	/**
	 * Priority of SASL authentication, default 2. login treats it as 0 when the server announced
	 * no AUTH= mechanism.
	 */
	protected int FSASLLogin;

	/**
	 * Set when any AUTH= capability is seen; close resets it.
	 */
	protected boolean FSASLSupported;

	/**
	 * Set when the server lists SASL-IR; lets loginSASL put the initial response on the
	 * AUTHENTICATE line itself.
	 */
	protected boolean FSASL_IR;

    // True while the client is in the middle of authentication.
	protected boolean FAuthInProgress;

	/**
	 * Set when the server lists LOGINDISABLED; read only through getLoginDisabled.
	 */
	protected boolean FLoginDisabled;

	/**
	 * Controls automatic CAPABILITY queries: open queries for ordinals 1 and 3, and login queries
	 * for ordinals 2 and 3.
	 */
	protected TSBIMAPAutoCAPAMode FAutoCAPA;

	/**
	 * Sorted and case-insensitive, so lookups such as indexOf("IDLE") match any letter case of the
	 * announced word.
	 */
	protected TElStringList FCapabilities;

	/**
	 * Decodes mailbox names and delimiters from LIST and LSUB replies from the IMAP UTF-7 form
	 * into Java strings.
	 */
	protected TPlConverter FFromUTF7;

	/**
	 * Encodes mailbox names into the IMAP UTF-7 form before they are placed into commands.
	 */
	protected TPlConverter FToUTF7;

	/**
	 * Accumulates every mailbox reported by LIST or LSUB during the session, in addition to the
	 * caller's own list.
	 */
	protected TElIMAPMailBoxesList FMailBoxesList;

	/**
	 * List that receives mailboxes for the LIST or LSUB call now running. It is the same object as
	 * FMailBoxesList until the first internalList call, and null after each call ends.
	 */
	protected TElIMAPMailBoxesList FCurrBoxesList;

	/**
	 * Name of the selected mailbox as the caller gave it, before UTF-7 encoding; closeBox empties
	 * it.
	 */
	protected String FMailBox;

	/**
	 * State of the selected mailbox, filled by SELECT and EXAMINE replies and owned by the client.
	 */
	protected TElIMAPMailBoxState FMailBoxState;

	/**
	 * Target of parseSection and parseStatus for mailbox data. It points at FMailBoxState except
	 * while internalBoxState runs a command with its own state object.
	 */
	protected TElIMAPMailBoxState FCommandBoxState;

	/**
	 * Collector for untagged FETCH, EXPUNGE and SEARCH results of the running command; null when
	 * no command wants them.
	 */
	protected TElIMAPFetchResponse FFetchResponse;

	/**
	 * Filled from an APPENDUID response code; internalAppend copies it into the caller's result.
	 */
	protected TElIMAPAppendResult FAppendResult;

	/**
	 * Filled from a COPYUID response code; internalCopy copies it into the caller's result.
	 */
	protected TElIMAPCopyResult FCopyResult;

	/**
	 * Set from the IDLE capability. tryIdle does nothing at all while it is false.
	 */
	protected boolean FIdleSupported;

	/**
	 * True while an IDLE command is outstanding; changed only under FIdleLock.
	 */
	protected boolean FIdleActive;

	/**
	 * When false, automatic restarts after commands are skipped and only explicit idle() calls
	 * start IDLE.
	 */
	protected boolean FIdleAuto;

	/**
	 * IDLE timeout in seconds. Changing it through setIdleTimeout restarts IDLE so the new value
	 * applies.
	 */
	protected int FIdleTimeout;

	/**
	 * Update object passed to receiveResponse. parseFetch routes untagged FETCH and EXPUNGE lines
	 * into it when no command has installed its own collector.
	 */
	protected TElIMAPIdleUpdate FIdleUpdate;

	/**
	 * Serialises idleStart and idleStop, so IDLE and DONE lines are not sent from two places at
	 * once.
	 */
	protected TElCriticalSection FIdleLock;

	/**
	 * Thread started together with IDLE; idleStop waits for it to finish.
	 */
	protected TElIMAPIdleThread FIdleThread;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Constructs a new instance of the class.
	 */
	public TElIMAPClient()
	{
		// Base setup comes first so that FPort and the SSL settings below override its defaults.
		super();
		// Plain IMAP port; setSSLMode below may move it to 993.
		FPort = 143;
		// Allocates a 10001-byte receive buffer, one byte more than the line limit.
		setMaxLineLength(10000);
		FReceiveLock = new TElCriticalSection();
		// The timeout thread gets a reference to this client.
		FTimeoutThread = new TElIMAPTimeoutThread(this);
		FParser = new TElIMAPParser();
		// FSSLMode is seeded with smNone so that setSSLMode on the next line sees a change and
		// runs its port and setEnabled logic for smExplicit.
		FSSLMode = TSBSSLMode.smNone;
		setSSLMode(TSBSSLMode.smExplicit);
		FSASLMechanisms = new TElStringList();
		FSASLPriorities = new TElStringList();
		// With these defaults login tries SASL first without reporting failure, then falls back to
		// plain LOGIN, which does report it.
		FPlainLogin = 1;
		FSASLLogin = 2;
		FSASLSupported = false;
		FSASL_IR = false;
		FAuthInProgress = false;
		FLoginDisabled = false;
		FAutoCAPA = TSBIMAPAutoCAPAMode.capaBoth;
		FCapabilities = new TElStringList();
		// Case-insensitive and sorted so that capability checks ignore letter case.
		FCapabilities.setCaseSensitive(false);
		FCapabilities.setSorted(true);
		// Mailbox names travel in IMAP UTF-7; these two converters translate in each direction.
		FFromUTF7 = new TPlConverter("imap4-utf-7", "utf-16");
		FToUTF7 = new TPlConverter("utf-16", "imap4-utf-7");
		// Both references start on one list, so mailboxes reported before any list call are added
		// to it once.
		FCurrBoxesList = FMailBoxesList = new TElIMAPMailBoxesList();
		FMailBox = SBStrUtils.EmptyString;
		// Command state starts as the selected-mailbox state; internalBoxState swaps it only for
		// the duration of one command.
		FCommandBoxState = FMailBoxState = new TElIMAPMailBoxState();
		FFetchResponse = null;
		FAppendResult = new TElIMAPAppendResult();
		FCopyResult = new TElIMAPCopyResult();
		FIdleSupported = false;
		FIdleActive = false;
		// Automatic IDLE is on by default, so commands restart it when the other conditions hold.
		FIdleAuto = true;
		// 29 minutes, in seconds
		FIdleTimeout = 1740;
		FIdleUpdate = null;
		FIdleLock = new TElCriticalSection();
		// The idle thread also gets a reference to this client.
		FIdleThread = new TElIMAPIdleThread(this);
	}

	/**
	 * Performs the necessary cleanup.
	 */
	@Override
	public void Destroy()
	{
		// Threads and the pending idle update are released first, then the states, lists, locks
		// and parser. Each freeAndNil works on a one-element array and the cleared reference is
		// written back into the field.
		Object[] timeoutThreadRef = {FTimeoutThread};
		SBUtils.freeAndNil(timeoutThreadRef);
		FTimeoutThread = (TElIMAPTimeoutThread) timeoutThreadRef[0];
		Object[] idleThreadRef = {FIdleThread};
		SBUtils.freeAndNil(idleThreadRef);
		FIdleThread = (TElIMAPIdleThread) idleThreadRef[0];
		Object[] idleUpdateRef = {FIdleUpdate};
		SBUtils.freeAndNil(idleUpdateRef);
		FIdleUpdate = (TElIMAPIdleUpdate) idleUpdateRef[0];
		// Only unlinked, not freed, because it points at FMailBoxState or at a state object that
		// statusBox handed to a caller.
		FCommandBoxState = null;
		Object[] mailBoxStateRef = {FMailBoxState};
		SBUtils.freeAndNil(mailBoxStateRef);
		FMailBoxState = (TElIMAPMailBoxState) mailBoxStateRef[0];
		String[] mailBoxRef = {FMailBox};
		SBUtils.releaseString(mailBoxRef);
		FMailBox = mailBoxRef[0];
		Object[] mailBoxesListRef = {FMailBoxesList};
		SBUtils.freeAndNil(mailBoxesListRef);
		FMailBoxesList = (TElIMAPMailBoxesList) mailBoxesListRef[0];
		Object[] appendResultRef = {FAppendResult};
		SBUtils.freeAndNil(appendResultRef);
		FAppendResult = (TElIMAPAppendResult) appendResultRef[0];
		Object[] copyResultRef = {FCopyResult};
		SBUtils.freeAndNil(copyResultRef);
		FCopyResult = (TElIMAPCopyResult) copyResultRef[0];
		Object[] idleLockRef = {FIdleLock};
		SBUtils.freeAndNil(idleLockRef);
		FIdleLock = (TElCriticalSection) idleLockRef[0];
		Object[] receiveLockRef = {FReceiveLock};
		SBUtils.freeAndNil(receiveLockRef);
		FReceiveLock = (TElCriticalSection) receiveLockRef[0];
		Object[] fromUTF7Ref = {FFromUTF7};
		SBUtils.freeAndNil(fromUTF7Ref);
		FFromUTF7 = (TPlConverter) fromUTF7Ref[0];
		Object[] toUTF7Ref = {FToUTF7};
		SBUtils.freeAndNil(toUTF7Ref);
		FToUTF7 = (TPlConverter) toUTF7Ref[0];
		Object[] parserRef = {FParser};
		SBUtils.freeAndNil(parserRef);
		FParser = (TElIMAPParser) parserRef[0];
		Object[] saslMechanismsRef = {FSASLMechanisms};
		SBUtils.freeAndNil(saslMechanismsRef);
		FSASLMechanisms = (TElStringList) saslMechanismsRef[0];
		Object[] saslPrioritiesRef = {FSASLPriorities};
		SBUtils.freeAndNil(saslPrioritiesRef);
		FSASLPriorities = (TElStringList) saslPrioritiesRef[0];
		Object[] capabilitiesRef = {FCapabilities};
		SBUtils.freeAndNil(capabilitiesRef);
		FCapabilities = (TElStringList) capabilitiesRef[0];
		String[] serverResponseRef = {FServerResponse};
		SBUtils.releaseString(serverResponseRef);
		FServerResponse = serverResponseRef[0];
		// the password is wiped, not only released
		String[] passwordRef = {FPassword};
		SBUtils.releaseString(passwordRef, true);
		FPassword = passwordRef[0];
		String[] usernameRef = {FUsername};
		SBUtils.releaseString(usernameRef);
		FUsername = usernameRef[0];
		// Base cleanup runs last, after all owned objects are gone.
		super.Destroy();
	}

	/**
	 * True when an OnLog handler is assigned.
	 */
	protected boolean logNeeded()
	{
		return FOnLog.method.code != null;
	}

	/**
	 * Writes the direction ordinal and text to the global dumper when it is active, then passes
	 * them to OnLog if assigned. The dumper checks repeated throughout the class only add debug
	 * output and do not change behaviour.
	 */
	protected void doLog(TSBIMAPLogDirection direction, String text)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient",
				"TElIMAPClient", "DoLog", "Direction: " + SBStrUtils.intToStr(direction.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient",
				"TElIMAPClient", "DoLog", "Info: " + text);
		}
		if (logNeeded())
		{
			FOnLog.invoke(this, direction, text);
		}
	}

	/**
	 * Forwards to OnProgress. cancel is passed by reference, so a handler that sets it stops the
	 * running transfer.
	 */
	protected final void doProgress(long total, long current, /*var*/ TSBBoolean cancel)
	{
		if (FOnProgress.method.code != null)
		{
			FOnProgress.invoke(this, total, current, /*var*/ cancel);
		}
	}

	/**
	 * Forwards an idle update to OnIdle when a handler is assigned.
	 */
	protected final void doOnIdle(TElIMAPIdleUpdate idleUpdate)
	{
		if (FOnIdle.method.code != null)
		{
			FOnIdle.invoke(this, idleUpdate);
		}
	}

	/**
	 * Specifies whether a specified SASL authentication mode should be used when
	 * logging in.
	 */
	public final void setSASLMechanism(String mechanism, boolean value)
	{
		// Maps true to priority 1 and false to priority 0, which getSupportedSASLMechanisms treats
		// as disabled.
		if (!value)
		{
			setSASLMechanismPriority(mechanism, 0);
		}
		else
		{
			setSASLMechanismPriority(mechanism, 1);
		}
	}

	/**
	 * Removes any entry for the mechanism and reinserts it after every entry with an equal or
	 * lower priority, keeping ascending order. Example: list a=1,b=3 and mechanism c with priority
	 * 2; the scan stops at b because 2 < 3, giving a=1,c=2,b=3.
	 */
	protected final void setSASLMechanismPriority(String mechanism, int priority)
	{
		int i;
		i = FSASLPriorities.indexOfName(mechanism);
		if (i >= 0)
		{
			FSASLPriorities.remove(i);
		}
		// keep the list ordered by ascending priority
		i = 0;
		// Advances past entries whose priority is not above the new one; a non-numeric stored
		// priority counts as 0.
		while (!(FSASLPriorities.getCount() <= i || priority < SBStrUtils.strToIntDef(FSASLPriorities.value(i), 0)))
		{
			i++;
		}
		FSASLPriorities.insert(i, mechanism + "=" + SBStrUtils.intToStr(priority));
	}

	public final void setSSLMode(TSBSSLMode mode)
	{
		// The mode cannot change on an open connection, because the port and encryption were fixed
		// when it opened.
		if (getActive())
		{
			throw new EElIMAPError(92162, "Cannot perform this operation on open connection");
		}
		if (mode.fpcOrdinal() != FSSLMode.fpcOrdinal())
		{
			// The port moves between 143 and 993 based on the previous and new modes, but only
			// while it still holds the other default. A custom port is left alone.
			if (FSSLMode.fpcOrdinal() == 1 && getPort() == 993)
			{
				setPort(143);
			}
			else if (mode.fpcOrdinal() == 1 && getPort() == 143)
			{
				setPort(993);
			}
			// The base client's enabled flag follows the mode and is on only for ordinal 1; close
			// restores the same value.
			FSSLMode = mode;
			setEnabled(mode.fpcOrdinal() == 1);
		}
	}

	public final int getMaxLineLength()
	{
		// The buffer holds one byte more than the line limit, so the limit is its length minus
		// one; with no buffer this gives -1.
		int length = FBuffer != null ? FBuffer.length : 0;
		return length - 1;
	}

	public final boolean getSASLMechanism(String mechanism)
	{
		// True only when the server supports SASL, listed this mechanism, and the client priority
		// for it is positive.
		return FSASLSupported && FSASLMechanisms.indexOf(mechanism) >= 0
			&& SBStrUtils.strToIntDef(FSASLPriorities.value(mechanism), 0) > 0;
	}

	protected final int getSASLMechanismPriority(String mechanism)
	{
		// A mechanism without an entry, or with a non-numeric value, reports 0.
		return SBStrUtils.strToIntDef(FSASLPriorities.value(mechanism), 0);
	}

	public final void setIdleAuto(boolean value)
	{
		// Any IDLE setting change stops a running IDLE and starts it again as an automatic start
		// under the new settings.
		FIdleAuto = value;
		tryIdle(true, true, true);
	}

	public final void setIdleTimeout(int value)
	{
		// Restarted through tryIdle, as for IdleAuto.
		FIdleTimeout = value;
		tryIdle(true, true, true);
	}

	public final void setOnIdle(TSBIMAPIdleEvent value)
	{
		// A copy of the handler is stored, then IDLE is re-evaluated, since IDLE only runs while a
		// handler exists.
		value.fpcDeepCopy(FOnIdle);
		tryIdle(true, true, true);
	}

	public final void setMaxLineLength(int value)
	{
		// Reallocates the receive buffer to value + 1 bytes, keeping unread data. Values below 999
		// are rejected because the new length must be at least 1000.
		int oldLength = FBuffer != null ? FBuffer.length : 0;
		int newLength = value + 1;
		if (newLength != oldLength)
		{
			if (newLength < 1000)
			{
				throw new EElIMAPError(92168, "Line length cannot be lesst then 1000 octets");
			}
			// Pending data must fit into the new buffer and is copied to its start. Example: 30
			// unread bytes at indexes 400 to 429 move to 0 to 29, with FBufferFirst 0 and
			// FBufferLast 30.
			if (FBufferLast != FBufferFirst)
			{
				if (FBufferLast - FBufferFirst > newLength)
				{
					throw new EElIMAPError(92169, "Buffer of the specified size cannot hold the already received data");
				}
				// move the pending data to the start of the new buffer
				byte[] newBuffer = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[newLength], false, true);
				SBBufferUtils.sbMove(FBuffer, FBufferFirst, newBuffer, 0, FBufferLast - FBufferFirst);
				FBuffer = newBuffer;
				FBufferLast -= FBufferFirst;
				FBufferFirst = 0;
			}
			else
			{
				// Nothing is pending, so the buffer is simply resized and both indexes reset.
				FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[newLength], false, true);
				FBufferFirst = 0;
				FBufferLast = 0;
			}
		}
	}

	protected final String fromUTF7(String value)
	{
		// Decodes a modified UTF-7 mailbox name into a Java string through FFromUTF7.
		AnsistringClass source = SBUtils.ansiStringOfString(value);
		String[] result = new String[1];
		system.fpc_initialize_array_unicodestring(result, 0);
		FFromUTF7.convertToUnicode(source, result, (short) 0);
		return result[0];
	}

	protected final String toUTF7(String value)
	{
		// Encodes a Java string into the IMAP UTF-7 form through FToUTF7.
		AnsistringClass[] result = new AnsistringClass[1];
		system.fpc_initialize_array_ansistring(result, 0);
		FToUTF7.convertFromUnicode(value, result, (short) 32);
		return SBUtils.stringOfAnsiString(result[0]);
	}

	protected final void idleStart(boolean auto, boolean restartTimer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient",
				"TElIMAPClient", "IdleStart", "Auto: " + SBUtils.sbBoolToStr(auto));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient",
				"TElIMAPClient", "IdleStart", "RestartTimer: " + SBUtils.sbBoolToStr(restartTimer));
		}
		// An active IDLE is stopped first, passing restartTimer as its stopTimer flag.
		if (FIdleActive)
		{
			idleStop(restartTimer);
		}
		// Under FIdleLock, IDLE is sent and both threads are started only when the state ordinal
		// is above 0, an OnIdle handler exists and, for an automatic start, IdleAuto is on;
		// otherwise FIdleActive ends false.
		FIdleLock.acquire();
		try
		{
			// an automatic start is only allowed when IdleAuto is set
			if (FState.fpcOrdinal() != 0 && (!auto || FIdleAuto) && FOnIdle.method.code != null)
			{
				// No reply is read here; the method returns right after the threads start.
				sendCommand("IDLE", "IDLE", true);
				FIdleThread.start();
				FTimeoutThread.start();
				FIdleActive = true;
				return;
			}
			FIdleActive = false;
		}
		finally
		{
			FIdleLock.release();
		}
	}

	protected final void idleStop(boolean stopTimer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient",
				"TElIMAPClient", "IdleStop", "StopTimer: " + SBUtils.sbBoolToStr(stopTimer));
		}
		// Ends IDLE by sending the untagged DONE line, stops the timeout thread when asked, then
		// blocks in waitStop until the idle thread finishes. Does nothing when IDLE is not active.
		FIdleLock.acquire();
		try
		{
			if (FIdleActive)
			{
				sendCommand("DONE", "DONE", false);
				if (stopTimer)
				{
					FTimeoutThread.stop();
				}
				FIdleThread.waitStop();
				FIdleActive = false;
			}
		}
		finally
		{
			FIdleLock.release();
		}
	}

	protected final void tryIdle(boolean start, boolean auto, boolean restartTimer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient",
				"TElIMAPClient", "TryIdle", "Start: " + SBUtils.sbBoolToStr(start));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient",
				"TElIMAPClient", "TryIdle", "Auto: " + SBUtils.sbBoolToStr(auto));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient",
				"TElIMAPClient", "TryIdle", "RestartTimer: " + SBUtils.sbBoolToStr(restartTimer));
		}
		// Entry point for every IDLE change: ignored unless the server advertised IDLE; start
		// false stops, start true starts again with the given auto and timer flags.
		if (FIdleSupported)
		{
			if (!start)
			{
				idleStop(restartTimer);
			}
			else
			{
				idleStart(auto, restartTimer);
			}
		}
	}

    protected final void sendCommand(String command, String logCommand, boolean tagged) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Command: ", logCommand);
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "SendCommand", message[0]);
            TElDumper dumper1 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug1 = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID1 = getInternalObjectID();
            String[] message1 = new String[1];
            system.fpc_initialize_array_unicodestring(message1, 0);
            message1[0] = "";
            system.fpc_unicodestr_concat(message1, "LogCommand: ", logCommand);
            dumper1.writeString(ddlDebug1, internalObjectID1, "Mail", "SBIMAPClient", "TElIMAPClient", "SendCommand", message1[0]);
            TElDumper dumper2 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug2 = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID2 = getInternalObjectID();
            String[] message2 = new String[1];
            system.fpc_initialize_array_unicodestring(message2, 0);
            message2[0] = "";
            system.fpc_unicodestr_concat(message2, "Tagged: ", SBUtils.sbBoolToStr(tagged));
            dumper2.writeString(ddlDebug2, internalObjectID2, "Mail", "SBIMAPClient", "TElIMAPClient", "SendCommand", message2[0]);
        }
        // Raises an error on a closed connection before anything is written.
        if (!getActive()) {
            throw new EElIMAPError(92161, "Cannot perform this operation on closed connection");
        }
        // Untagged lines such as DONE or SASL responses are sent bare with CRLF. An empty command
        // still sends CRLF, which internalAppend uses to end a literal.
        if (!tagged) {
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, command, "\r\n");
            sendText(message[0]);
            doLog(TSBIMAPLogDirection.imapSent, logCommand);
        } else {
            // Tags are the counter value, zero-padded to four digits
            FLastTag = SBStrUtils.intToStrPadLeft(FTagCounter, 4, (char) 48);
            // The counter moves on before the text is sent, so a failed send does not reuse the
            // tag.
            FTagCounter++;
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            String[] parts = new String[4];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = FLastTag;
            parts[1] = " ";
            parts[2] = command;
            parts[3] = "\r\n";
            system.fpc_unicodestr_concat_multi(message, parts);
            sendText(message[0]);
            TSBIMAPLogDirection imapSent = TSBIMAPLogDirection.imapSent;
            String[] logMessage = new String[1];
            system.fpc_initialize_array_unicodestring(logMessage, 0);
            logMessage[0] = "";
            String[] logParts = new String[3];
            system.fpc_initialize_array_unicodestring(logParts, 0);
            logParts[0] = FLastTag;
            logParts[1] = " ";
            logParts[2] = logCommand;
            system.fpc_unicodestr_concat_multi(logMessage, logParts);
            doLog(imapSent, logMessage[0]);
        }
    }

    /**
     * Sends size bytes from the stream in chunks of at most 64 KiB, reporting progress before,
     * after each chunk and at the end. When a progress handler cancels, the loop stops and the
     * connection is force-closed, since the server still expects the rest of the announced
     * literal.
     */
    protected final void sendStream(TElStream stream, int size) {
        TSBBoolean cancel = new TSBBoolean();
        byte[] empty = new byte[0];
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (stream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "SendStream", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "SendStream", stream);
            }
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Size: ", SBStrUtils.intToStr(size));
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "SendStream", message[0]);
        }
        if (size > 0) {
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            long total = size;
            doProgress(total, 0L, cancel);
            // The chunk is sized to the smaller of size and 65536: size 500 gives a 500-byte
            // chunk, size 100000 a 65536-byte one.
            byte[] chunk = (byte[]) system.fpc_setlength_dynarr_generic(empty, new byte[size < 65536 ? size : 65536], false, true);
            int sent = 0;
            try {
                while (size > sent && TSBBoolean.not(cancel)) {
                    // The byte count actually read is what gets sent and added to the progress
                    // total.
                    int read = stream.read(chunk, 0, chunk != null ? chunk.length : 0);
                    sendData(chunk, 0, read);
                    sent += read;
                    doProgress(total, sent, cancel);
                }
            } finally {
                byte[][] holder = new byte[1][];
                system.fpc_initialize_array_dynarr(holder, 0);
                holder[0] = chunk;
                SBUtils.releaseArray(holder);
                byte[] released = holder[0];
            }
            doProgress(total, total, cancel);
            // A cancelled transfer ends the connection with force.
            if (TSBBoolean.assign(cancel)) {
                close(true);
            }
        }
    }

    // Fills the buffer until it holds count bytes, or a full CRLF-terminated line when count is 0
    protected final int receiveBinary(int count) {
        // Loops until the request is met: returns count once that many bytes are buffered, or in
        // line mode the length up to and including CRLF; otherwise it reads more data from the
        // connection.
        while (true) {
            if (count != 0) {
                int first = FBufferFirst;
                if (FBufferLast - first >= count) {
                    return count;
                }
            } else {
                int first = FBufferFirst;
                int last = FBufferLast;
                if (last - first >= 2) {
                    // crlfPos is an absolute index into FBuffer, so the line length is its offset
                    // from FBufferFirst plus the two CRLF bytes. Example: FBufferFirst 10 and CR
                    // at index 25 give 17.
                    int crlfPos = SBIMAPClient.crlfPos(FBuffer, first, last - first);
                    if (crlfPos >= 0) {
                        count = crlfPos - FBufferFirst + 2;
                        return count;
                    }
                }
            }
            byte[] buffer = FBuffer;
            int bufferLength = buffer != null ? buffer.length : 0;
            int last = FBufferLast;
            // A full buffer that already starts at index 0 cannot make room, so a line longer than
            // getMaxLineLength fails here.
            if (bufferLength <= last && FBufferFirst == 0) {
                throw new EElIMAPError(92170, "Server response contains too long line");
            }
            // When fewer than 10 bytes remain free, unread data is moved to the front to make room
            // for the next read.
            if (((FBuffer != null ? FBuffer.length : 0) - FBufferLast) < 10) {
                int first = FBufferFirst;
                if (first > 0) {
                    SBBufferUtils.sbMove(FBuffer, first, FBuffer, 0, last - first);
                    int moved = FBufferFirst;
                    FBufferLast -= moved;
                    FBufferFirst = 0;
                }
            }
            byte[] buffer1 = FBuffer;
            int capacity = buffer1 != null ? buffer1.length : 0;
            int last1 = FBufferLast;
            // Appends whatever receiveData delivers after FBufferLast, at most the free space
            // left.
            int receiveData = receiveData(buffer1, last1, capacity - last1, false);
            FBufferLast += receiveData;
        }
    }

    protected final void receiveStream(TElStream stream, int size) {
        TSBBoolean cancel = new TSBBoolean();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (stream != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveStream", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveStream", stream);
            }
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Size: ", SBStrUtils.intToStr(size));
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveStream", message[0]);
        }
        // Copies exactly size bytes of a literal into the stream: bytes already buffered go first,
        // and further reads are capped at the remaining count, so no data after the literal is
        // taken from the connection here.
        if (size > 0) {
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            long total = size;
            doProgress(total, 0L, cancel);
            int remaining = size;
            while (remaining > 0 && TSBBoolean.not(cancel)) {
                int start = FBufferFirst;
                int available = FBufferLast - start;
                if (available > 0) {
                    if (remaining < available) {
                        available = remaining;
                    }
                    SBStreams.streamWrite(stream, FBuffer, start, available);
                    int newFirst = FBufferFirst += available;
                    // A drained buffer is reset so the next read gets the whole buffer.
                    if (FBufferLast <= newFirst) {
                        FBufferLast = 0;
                        FBufferFirst = 0;
                    }
                    remaining -= available;
                }
                if (remaining <= 0) {
                    break;
                }
                byte[] buffer = FBuffer;
                int capacity = buffer != null ? buffer.length : 0;
                int last = FBufferLast;
                int free = capacity - last;
                if (remaining < free) {
                    free = remaining;
                }
                // Reads never exceed the remaining literal length, so lines after the literal stay
                // on the connection for receiveLine.
                int receiveData = receiveData(buffer, last, free, false);
                FBufferLast += receiveData;
                // Reported progress trails by one read, because the bytes just read are copied on
                // the next pass.
                doProgress(total, size - remaining, cancel);
            }
            doProgress(total, total, cancel);
            // A cancelled transfer ends the connection with force.
            if (!TSBBoolean.assign(cancel)) {
                return;
            }
            close(true);
            return;
        }
    }

    protected final String receiveBuffer(int count) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "BufferSize: ", SBStrUtils.intToStr(count));
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveBuffer", message[0]);
        }
        // Takes exactly count bytes as a string, waiting until they arrive. Unlike receiveLine it
        // does not reset the indexes when the buffer empties.
        int received = receiveBinary(count);
        String s = SBUtils.stringOfBytes(FBuffer, FBufferFirst, received);
        doLog(TSBIMAPLogDirection.imapReceived, s);
        FBufferFirst += received;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Result: ", s);
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveBuffer", message[0]);
        }
        return s;
    }

    protected final String receiveLine() {
        // Line mode: receiveBinary returns the length including CRLF.
        int received = receiveBinary(0);
        // The trailing CRLF is not part of the returned line
        String s = SBUtils.stringOfBytes(FBuffer, FBufferFirst, received - 2);
        doLog(TSBIMAPLogDirection.imapReceived, s);
        int i = FBufferFirst += received;
        // Resetting to the start when the buffer is drained gives the next line the whole buffer.
        if (FBufferLast == i) {
            FBufferFirst = 0;
            FBufferLast = 0;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "Result: ", s);
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveLine", message[0]);
        }
        return s;
    }

    protected final TSBIMAPToken receiveResponse() {
        TSBIMAPToken imapUnknownToken = TSBIMAPToken.imapUnknownToken;
        // Waits for the final reply, with no idle update and continuations not returned.
        return receiveResponse(null, false);
    }

    protected final TSBIMAPToken receiveResponse(boolean returnContinue) {
        TSBIMAPToken imapUnknownToken = TSBIMAPToken.imapUnknownToken;
        // Returns early on ordinal 9 when returnContinue is set; internalAppend uses this to wait
        // before sending a literal.
        return receiveResponse(null, returnContinue);
    }

    protected final TSBIMAPToken receiveResponse(TElIMAPIdleUpdate update) {
        TSBIMAPToken imapUnknownToken = TSBIMAPToken.imapUnknownToken;
        // Returns on the idle-related tokens so the caller can handle each update.
        return receiveResponse(update, false);
    }

    protected final TSBIMAPToken receiveResponse(TElIMAPIdleUpdate update, boolean returnContinue) {
        TSBIMAPToken imapUnknownToken = TSBIMAPToken.imapUnknownToken;
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            if (update == null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveResponse", "Update: NULL");
            } else {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveResponse", "Update: NOT NULL");
            }
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "ReturnContinue: ", SBUtils.sbBoolToStr(returnContinue));
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveResponse", message[0]);
        }
        TSBIMAPToken imapUnknownToken1 = TSBIMAPToken.imapUnknownToken;
        // Reads and parses lines under FReceiveLock until one ends the wait: ordinal 2 always;
        // ordinals 9, 6, 4 and 8 while authentication runs; ordinals 9, 19, 16 and 18 when an
        // update is given; ordinal 9 when returnContinue is set. Otherwise ordinal 6 raises the
        // operational-error exception and 4 or 8 the general one, both carrying FServerResponse;
        // other lines are consumed for their side effects only.
        FReceiveLock.acquire();
        // Published for parseFetch; cleared in finally so later untagged lines are not routed into
        // an update the caller no longer reads.
        FIdleUpdate = update;
        TSBIMAPToken token;
        try {
            while (true) {
                String s = receiveLine();
                // A line must have text and a space after its first position, as in "* OK" or
                // "0001 OK"; anything else is rejected as malformed.
                if (SBStrUtils.stringIsEmpty(s) || SBStrUtils.stringIndexOf(s, (char) 32) <= 1) {
                    throw new EElIMAPError(92167, "Invalid format of server reply: %s", s);
                }
                TElIMAPLiteralContext context = null;
                // A line ending with '}' announces a literal that follows on the next lines
                while (s.charAt((s == null ? 0 : s.length()) - 1) == (char) 125) {
                    if (context == null) {
                        context = new TElIMAPLiteralContext(s);
                    }
                    processLiteral(context);
                    if (context.getIsLiteral()) {
                        String[] message = new String[1];
                        system.fpc_initialize_array_unicodestring(message, 0);
                        message[0] = "";
                        system.fpc_unicodestr_concat(message, context.getLine(), receiveLine());
                        context.setLine(message[0]);
                        continue;
                    }
                    // A closing brace that is not a literal marker leaves the line as it is.
                    s = context.getLine();
                    Object[] holder = { context };
                    SBUtils.freeAndNil(holder);
                    TElIMAPLiteralContext context1 = (TElIMAPLiteralContext) holder[0];
                    break;
                }
                FParser.setSource(s);
                if ((FLastToken = parseResponse()).fpcOrdinal() == 2) {
                    token = FLastToken;
                    break;
                } else if (!FAuthInProgress || FLastToken.fpcOrdinal() != 9 && FLastToken.fpcOrdinal() != 6 && FLastToken.fpcOrdinal() != 4 && FLastToken.fpcOrdinal() != 8) {
                    if (update == null || FLastToken.fpcOrdinal() != 9 && FLastToken.fpcOrdinal() != 19 && FLastToken.fpcOrdinal() != 16 && FLastToken.fpcOrdinal() != 18) {
                        if (!returnContinue || FLastToken.fpcOrdinal() != 9) {
                            if (FLastToken.fpcOrdinal() == 6) {
                                throw new EElIMAPError(92166, "Server has reported operational error: %s", FServerResponse);
                            }
                            if (FLastToken.fpcOrdinal() == 4 || FLastToken.fpcOrdinal() == 8) {
                                throw new EElIMAPError(92167, "Server has reported the error: %s", FServerResponse);
                            }
                        } else {
                            token = FLastToken;
                            break;
                        }
                    } else {
                        token = FLastToken;
                        break;
                    }
                } else {
                    token = FLastToken;
                    break;
                }
            }
        } finally {
            // Runs on every exit, including exceptions, so the lock and the update reference never
            // outlive the call.
            FIdleUpdate = null;
            FReceiveLock.release();
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String internalObjectID = getInternalObjectID();
            String[] message = new String[1];
            system.fpc_initialize_array_unicodestring(message, 0);
            message[0] = "";
            system.fpc_unicodestr_concat(message, "ReceiveResponse: ", SBStrUtils.intToStr(token.fpcOrdinal()));
            dumper.writeString(ddlDebug, internalObjectID, "Mail", "SBIMAPClient", "TElIMAPClient", "ReceiveLine", message[0]);
        }
        return token;
    }

    protected final void processLiteral(TElIMAPLiteralContext context) {
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            if ((context == null)) {
                (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                        "Mail", "SBIMAPClient", "TElIMAPClient", "ProcessLiteral", "Literal: NULL");
            } else {
                (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                        "Mail", "SBIMAPClient", "TElIMAPClient", "ProcessLiteral",
                        "" + "" + "Literal Line: " + context.getLine());
                (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                        "Mail", "SBIMAPClient", "TElIMAPClient", "ProcessLiteral",
                        "" + "" + "Literal IsLiteral: " + SBUtils.sbBoolToStr(context.getIsLiteral()));
            }
        }
        // Finds the last token of the context line and, if it is a literal size marker, consumes
        // that many bytes: into FLiteralStream when one is set, leaving the line unchanged,
        // otherwise by replacing the marker with the bytes as a quoted string. The literal flag
        // tells receiveResponse to append the next line.
        String line = context.getLine();
        context.setIsLiteral(false);
        TElIMAPParser parser = new TElIMAPParser(line);
        try {
            String remainder = SBStrUtils.EmptyString;
            int pos = 1;
            // the literal marker, if any, is the last token of the line
            while (parser.hasMoreTokens()) {
                // pos remembers where the last token starts, so its marker can be cut out of the
                // line later.
                pos = parser.getCurrentPosition();
                remainder = parser.nextToken();
            }
            if (!SBStrUtils.stringIsEmpty(remainder)) {
                int lit = SBIMAPUtils.isLiteralToken(remainder);
                if ((lit > 0)) {
                    context.setIsLiteral(true);
                    boolean stream;
                    {
                        TElStream _obj = this.FLiteralStream;
                        stream = ((_obj == null) ? true : false);
                    }
                    if (!(stream)) {
                        this.receiveStream(this.FLiteralStream, lit);
                    } else {
                        String literal = this.receiveBuffer(lit);
                        // Example: "* 3 FETCH (BODY[] {5}" followed by five data bytes becomes the
                        // line with the marker removed and the five bytes appended through
                        // quoteString.
                        String _tail = SBStrUtils.stringRemove(line, pos, remainder == null ? 0 : remainder.length());
                        line = "" + "" + _tail + SBIMAPUtils.quoteString(literal, '\"');
                    }
                }
            }
            context.setLine(line);
        } finally {
            Object[] os = {parser};
            SBUtils.freeAndNil(os);
        }
    }

    protected final TSBIMAPToken parseResponse() {
        TSBIMAPToken result = TSBIMAPToken.imapUnknownToken;
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseResponse",
                    "" + "" + "FParser Source: " + this.FParser.getSource());
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseResponse",
                    "" + "" + "FParser CurrentPosition: "
                    + SBStrUtils.intToStr(this.FParser.getCurrentPosition()));
        }
        // Classifies one line from FParser. Untagged lines with a number feed counters or
        // parseFetch, for example "* 23 EXISTS" sets the total to 23; other untagged lines and
        // tagged lines go to parseSection. OK, NO and BAD become their final variants when the
        // line carries FLastTag, or when untagged before any tag was issued.
        TSBIMAPToken command = TSBIMAPToken.imapUnknownToken;
        int i;
        String t = this.FParser.nextToken();
        // A numeric first token is taken as a tag, since tags are all digits.
        i = SBStrUtils.strToIntDef(t, -1);
        boolean tagged = false;

        if (SBStrUtils.stringEquals(t, "*")) {
            i = SBStrUtils.strToIntDef(this.FParser.nextToken(), -1);
            if ((i == -1)) {
                command = this.parseSection(this.FParser);
                // With no tagged command sent since open, an untagged status line also counts as
                // final.
                tagged = SBStrUtils.stringIsEmpty(this.FLastTag);
            } else {
                t = this.FParser.nextToken();

                if (SBStrUtils.stringEquals(t, "RECENT", true)) {
                    command = TSBIMAPToken.imapRecentToken;

                    // RECENT comes as <sequence> <name>
                    this.FCommandBoxState.setRecentMessages(i);
                } else if (SBStrUtils.stringEquals(t, "EXISTS", true)) {
                    command = TSBIMAPToken.imapExistsToken;

                    // EXISTS comes as <sequence> <name>
                    this.FCommandBoxState.setTotalMessages(i);
                } else if (SBStrUtils.stringEquals(t, "FETCH", true)) {
                    command = TSBIMAPToken.imapFetchToken;

                    // FETCH comes as <sequence> <name> <(data-items)>
                    this.parseFetch(i, this.FParser, command);
                } else if (SBStrUtils.stringEquals(t, "EXPUNGE", true)) {
                    command = TSBIMAPToken.imapExpungeToken;

                    // EXPUNGE comes as <sequence> <name>
                    this.parseFetch(i, this.FParser, command);
                } else {
                    command = TSBIMAPToken.imapUnknownToken;
                }
            }
        } else if (SBStrUtils.stringEquals(t, "+")) {
            // A "+" line is the server's continuation request.
            command = TSBIMAPToken.imapContinueToken;
        } else {
            if ((i != -1)) {

                // t is the tag; the next token is the result code
                this.FParser.nextToken();
                command = this.parseSection(this.FParser);
                // Only the tag of the command now running marks the line as final; a reply with
                // any other number is treated as not final.
                tagged = SBStrUtils.stringEquals(t, this.FLastTag);
            }
        }

        // if the response was tagged we should override its code to the final
        if ((tagged != false)) {
            // Promotes a result on a final line to its final variant; other tokens keep their
            // value.
            switch (command.fpcOrdinal()) {
                case 1:
                    command = TSBIMAPToken.imapOkFinalToken;
                    break;
                case 5:
                    command = TSBIMAPToken.imapNoFinalToken;
                    break;
                case 3:
                    command = TSBIMAPToken.imapBadFinalToken;
                    break;
                default:
                    break;
            }
        }
        result = command;
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseResponse",
                    "" + "" + "Result: " + SBStrUtils.intToStr(command.fpcOrdinal()));
        }
        return result;
    }

    protected final TSBIMAPToken parseSection(TElIMAPParser parser) {
        TSBIMAPToken result = TSBIMAPToken.imapUnknownToken;
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSection",
                    "" + "" + "Parser Source: " + parser.getSource());
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSection",
                    "" + "" + "Parser CurrentPosition: "
                    + SBStrUtils.intToStr(parser.getCurrentPosition()));
        }
        TSBIMAPToken command = TSBIMAPToken.imapUnknownToken;
        // Maps the keyword at the parser's current token and applies its data: state codes go to
        // FCommandBoxState, CAPABILITY, LIST, LSUB, STATUS, SEARCH, APPENDUID and COPYUID to their
        // parsers. For OK, NO, BAD and ordinal 8 the rest of the line becomes FServerResponse.
        // Example: "* OK [UIDNEXT 4392] Predicted" stores next UID 4392.
        String t = parser.getCurrentToken();
        if (SBStrUtils.stringEquals(t, "OK", true)) {
            command = TSBIMAPToken.imapOkToken;
        } else if (SBStrUtils.stringEquals(t, "NO", true)) {
            command = TSBIMAPToken.imapNoToken;
        } else if (SBStrUtils.stringEquals(t, "BAD", true)) {
            command = TSBIMAPToken.imapBadToken;
        } else if (SBStrUtils.stringEquals(t, "BYE", true)) {
            command = TSBIMAPToken.imapByeToken;
        } else if (SBStrUtils.stringEquals(t, "PREAUTH", true)) {
            // PREAUTH changes the session state directly, without a LOGIN.
            command = TSBIMAPToken.imapPreAuthToken;

            // this connection is already authenticated
            this.FState = TSBIMAPState.imapAuthenticated;
        } else if (SBStrUtils.stringEquals(t, "CAPABILITY", true)) {
            command = TSBIMAPToken.imapCapabilityToken;
            this.parseCapabilities(parser);
        } else if (SBStrUtils.stringEquals(t, "LIST", true)) {
            command = TSBIMAPToken.imapListToken;
            this.parseListItem(parser);
        } else if (SBStrUtils.stringEquals(t, "LSUB", true)) {
            command = TSBIMAPToken.imapLSubToken;
            this.parseListItem(parser);
        } else if (SBStrUtils.stringEquals(t, "FLAGS", true)) {
            command = TSBIMAPToken.imapFlagsToken;

            // state info, just store flags
            this.FCommandBoxState.setFlags(this.parseFlags(parser, true));
        } else if (SBStrUtils.stringEquals(t, "PERMANENTFLAGS", true)) {
            command = TSBIMAPToken.imapPermanentFlagsToken;

            // state info, just store
            this.FCommandBoxState.setPermanentFlags(this.parseFlags(parser, true));
        } else if (SBStrUtils.stringEquals(t, "UIDNEXT", true)) {
            command = TSBIMAPToken.imapUidNextToken;

            // state info, just store
            this.FCommandBoxState.setNextUID(this.parseNumber(parser, 0));
        } else if (SBStrUtils.stringEquals(t, "UIDNOTSTICKY", true)) {
            command = TSBIMAPToken.imapUidNotSticky;

            // state info, just store
            this.FCommandBoxState.setUIDNotSticky(true);
        } else if (SBStrUtils.stringEquals(t, "UIDVALIDITY", true)) {
            command = TSBIMAPToken.imapUidValidToken;

            // state info, just store
            this.FCommandBoxState.setUIDValidity(this.parseNumber(parser, 0));
        } else if (SBStrUtils.stringEquals(t, "UNSEEN", true)) {
            command = TSBIMAPToken.imapUnseenToken;

            // state info, just store
            this.FCommandBoxState.setUnseenMessages(this.parseNumber(parser, 0));
        } else if (SBStrUtils.stringEquals(t, "READ-WRITE", true)) {
            command = TSBIMAPToken.imapReadWriteToken;

            // response text code to SELECT command
            this.FCommandBoxState.setReadWrite(true);
        } else if (SBStrUtils.stringEquals(t, "READ-ONLY", true)) {
            command = TSBIMAPToken.imapReadOnlyToken;

            // response text code to SELECT command
            this.FCommandBoxState.setReadWrite(false);
        } else if (SBStrUtils.stringEquals(t, "STATUS", true)) {
            command = TSBIMAPToken.imapStatusToken;
            this.parseStatus(parser);
        } else if (SBStrUtils.stringEquals(t, "SEARCH", true)) {
            command = TSBIMAPToken.imapSearchToken;
            this.parseSearch(parser);
        } else if (SBStrUtils.stringEquals(t, "TRYCREATE", true)) {
            command = TSBIMAPToken.imapTrycreateToken;
        } else if (SBStrUtils.stringEquals(t, "APPENDUID", true)) {
            command = TSBIMAPToken.imapAppendUidToken;
            this.parseAppendUID(parser);
        } else if (SBStrUtils.stringEquals(t, "COPYUID", true)) {
            command = TSBIMAPToken.imapCopyUidToken;
            this.parseCopyUID(parser);
        } else if (SBStrUtils.stringEquals(t, "ALERT", true)) {
            command = TSBIMAPToken.imapAlertToken;
        } else {
            command = TSBIMAPToken.imapUnknownToken;
        }
        // Only result lines carry text for FServerResponse; data keywords leave it as it was.
        if ((command.fpcOrdinal() == 1 || command.fpcOrdinal() == 5
                || command.fpcOrdinal() == 3 || command.fpcOrdinal() == 8)) {

            // append accompanying information to the server response
            String s = parser.nextToken();
            // A bracketed code such as [READ-ONLY] is parsed on its own parser so that its state
            // change is applied.
            if (parser.getIsSection()) {

                // if this is section then lets parse it and get the whole section and not only its start
                TElIMAPParser sparser = new TElIMAPParser(s);
                try {
                    sparser.nextToken();
                    if (this.parseSection(sparser).fpcOrdinal() == 30) {
                        s = parser.getRemainderString();
                    }
                } finally {
                    Object[] os = {sparser};
                    SBUtils.freeAndNil(os);
                    String[] released = {s};
                    SBUtils.releaseString(released);
                    s = released[0];
                }
            }
            String[] response = {this.FServerResponse};
            SBUtils.releaseString(response);
            this.FServerResponse = response[0];
            // FServerResponse joins the token after the result with the rest of the line; when
            // that token is empty only the rest is kept.
            if (!SBStrUtils.stringIsEmpty(s)) {
                this.FServerResponse = s + " " + parser.getRemainderString();
            } else {
                this.FServerResponse = parser.getRemainderString();
            }
        }
        result = command;
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSection",
                    "" + "" + "Result: " + SBStrUtils.intToStr(command.fpcOrdinal()));
        }
        return result;
    }

    protected final void checkState(TSBIMAPState requiredState) {
        if (((SBDumper.Dumper) != null && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)) {
            (SBDumper.Dumper).writeString((TSBDumperDetailLevel.ddlDebug), this.getInternalObjectID(),
                    "Mail", "SBIMAPClient", "TElIMAPClient", "CheckState",
                    "" + "" + "State: " + SBStrUtils.intToStr(requiredState.fpcOrdinal()));
        }
        // Raises through raiseInvalidStateError when the required state's ordinal exceeds the
        // current one; any state with an equal or higher ordinal passes.
        if ((requiredState.fpcOrdinal() > this.FState.fpcOrdinal())) {
            SBIMAPClient.raiseInvalidStateError(this.FState);
        }
    }

    protected final void clearCapabilities() {
        // Empties the capability list and the server's SASL list; FSASLSupported is not changed
        // here.
        this.FCapabilities.clear();
        this.FSASLMechanisms.clear();
    }

    public final void clearSASLMechanisms() {
        // Clears only the client priorities; with none left, getSupportedSASLMechanisms returns an
        // empty array and loginSASL finds no mechanism.
        this.FSASLPriorities.clear();
    }

    // Parsing of IMAP server responses: capabilities, numbers, list items, flags and status lines.
    protected final void doCapability(String message) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "DoCapability", "Info: " + message);
        }
        // Records one capability word: OnCapability sees it first, then it is stored, and an AUTH=
        // word also adds its mechanism and enables SASL. Example: "AUTH=PLAIN" adds PLAIN, the
        // text from position 6 on.
        TSBIMAPTextLineEvent tmpOnCapability;
        tmpOnCapability = FOnCapability;
        if (tmpOnCapability.method.code != null) {
            tmpOnCapability = FOnCapability;
            tmpOnCapability.invoke(this, message);
        }
        FCapabilities.add(message);
        if (SBStrUtils.stringStartsWith(message, "AUTH=", true)) {
            FSASLMechanisms.add(SBStrUtils.stringSubstring(message, 6));
            FSASLSupported = true;
        }
    }

    protected final int parseNumber(TElIMAPParser parser, int defValue) {
        int result;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseNumber", "Parser Source: " + parser.getSource());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseNumber", "Parser CurrentPosition: " + SBStrUtils.intToStr(parser.getCurrentPosition()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseNumber", "DefValue: " + SBStrUtils.intToStr(defValue));
        }
        // Reads the next token as an integer; a missing or non-numeric token gives defValue.
        result = SBStrUtils.strToIntDef(parser.nextToken(), defValue);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseNumber", "Result: " + SBStrUtils.intToStr(result));
        }
        return result;
    }

    protected final void parseCapabilities(TElIMAPParser parser) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseCapabilities", "Parser Source: " + parser.getSource());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseCapabilities", "Parser CurrentPosition: " + SBStrUtils.intToStr(parser.getCurrentPosition()));
        }
        // Each CAPABILITY reply replaces the previous list completely, after which the IDLE,
        // LOGINDISABLED and SASL-IR flags are derived from the new one.
        clearCapabilities();
        while (parser.hasMoreTokens())
            doCapability(parser.nextToken());
        if (FCapabilities.indexOf("IDLE") < 0)
            FIdleSupported = false;
        else
            FIdleSupported = true;
        if (FCapabilities.indexOf("LOGINDISABLED") < 0)
            FLoginDisabled = false;
        else
            FLoginDisabled = true;
        if (FCapabilities.indexOf("SASL-IR") < 0)
            FSASL_IR = false;
        else
            FSASL_IR = true;
    }

    protected final void parseListItem(TElIMAPParser parser) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseListItem", "Parser Source: " + parser.getSource());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseListItem", "Parser CurrentPosition: " + SBStrUtils.intToStr(parser.getCurrentPosition()));
        }
        String buf;
        short flags;
        String delim;
        String name;
        {
            TElIMAPParser sub_parser;
            short tmp_result;
            // Parses "(attributes) delimiter name". Attributes become bits: NoSelect 1,
            // NoInferiors 2, Marked 4, UnMarked 8, HasChildren 16, HasNoChildren 32. Example:
            // (\HasNoChildren \Marked) "/" INBOX gives flags 36, delimiter / and name INBOX.
            buf = parser.nextToken();
            // A first token that is not parenthesized gives flags 0 and is still consumed as the
            // attribute slot.
            if (!SBStrUtils.stringIsEmpty(buf) && parser.getIsParenthesized()) {
                sub_parser = new TElIMAPParser(buf);
                tmp_result = 0;
                try {
                    while (sub_parser.hasMoreTokens()) {
                        buf = sub_parser.nextToken();
                        if (SBStrUtils.stringEquals(buf, "\\NoSelect", true))
                            tmp_result = (short) (tmp_result | 1);
                        else
                            if (SBStrUtils.stringEquals(buf, "\\NoInferiors", true))
                                tmp_result = (short) (tmp_result | 2);
                            else
                                if (SBStrUtils.stringEquals(buf, "\\Marked", true))
                                    tmp_result = (short) (tmp_result | 4);
                                else
                                    if (SBStrUtils.stringEquals(buf, "\\UnMarked", true))
                                        tmp_result = (short) (tmp_result | 8);
                                    else
                                        if (SBStrUtils.stringEquals(buf, "\\HasChildren", true))
                                            tmp_result = (short) (tmp_result | 16);
                                        else
                                            if (SBStrUtils.stringEquals(buf, "\\HasNoChildren", true))
                                                tmp_result = (short) (tmp_result | 32);
                    }
                } finally {
                    Object[] ref = {sub_parser};
                    SBUtils.freeAndNil(ref);
                }
                flags = tmp_result;
            } else
                flags = 0;
        }
        buf = parser.nextToken();
        String[] converted = new String[1];
        system.fpc_initialize_array_unicodestring(converted, 0);
        // Delimiter and name both pass through the UTF-7 decoder.
        FFromUTF7.convertToUnicode(SBUtils.ansiStringOfString(buf), converted, (short) 0);
        delim = converted[0];
        buf = parser.nextToken();
        String[] converted1 = new String[1];
        system.fpc_initialize_array_unicodestring(converted1, 0);
        FFromUTF7.convertToUnicode(SBUtils.ansiStringOfString(buf), converted1, (short) 0);
        name = converted1[0];
        // Mailboxes go to the caller's list, and also to the session list when that is a different
        // object, so neither receives an entry twice.
        if (FCurrBoxesList != null)
            FCurrBoxesList.add(new TElIMAPMailBoxInfo(flags, delim, name));
        if (FMailBoxesList != FCurrBoxesList)
            FMailBoxesList.add(new TElIMAPMailBoxInfo(flags, delim, name));
    }

    protected static short stringToMessageFlags(Class<? extends TElIMAPClient> cls, String buf) {
        short result;
        TElIMAPParser parser;
        result = 0;
        // Turns a flag list into bits: Answered 1, Flagged 2, Deleted 4, Seen 8, Draft 16, \* 32,
        // Recent 64; unknown keywords are ignored. Example: "\Seen \Deleted" gives 12.
        parser = new TElIMAPParser(buf);
        try {
            while (parser.hasMoreTokens()) {
                String s = parser.nextToken();
                if (SBStrUtils.stringEquals(s, "\\Deleted", true))
                    result |= 4;
                else
                    if (SBStrUtils.stringEquals(s, "\\Flagged", true))
                        result |= 2;
                    else
                        if (SBStrUtils.stringEquals(s, "\\Answered", true))
                            result |= 1;
                        else
                            if (SBStrUtils.stringEquals(s, "\\Seen", true))
                                result |= 8;
                            else
                                if (SBStrUtils.stringEquals(s, "\\Draft", true))
                                    result |= 16;
                                else
                                    if (SBStrUtils.stringEquals(s, "\\*", true))
                                        result |= 32;
                                    else
                                        if (SBStrUtils.stringEquals(s, "\\Recent", true))
                                            result |= 64;
            }
        } finally {
            Object[] ref = {parser};
            SBUtils.freeAndNil(ref);
        }
        return result;
    }

    protected final short parseFlags(TElIMAPParser parser, boolean parenthesized) {
        short result;
        String s;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFlags", "Parser Source: " + parser.getSource());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFlags", "Parser CurrentPosition: " + SBStrUtils.intToStr(parser.getCurrentPosition()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFlags", "Parser IsParenthesized: " + SBUtils.sbBoolToStr(parser.getIsParenthesized()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFlags", "Parenthesized: " + SBUtils.sbBoolToStr(parenthesized));
        }
        s = parser.nextToken();
        // The token is converted only when it is non-empty and either the caller says it is a list
        // or the parser saw parentheses; otherwise the result is 0.
        if (!SBStrUtils.stringIsEmpty(s) && (parenthesized || parser.getIsParenthesized())) {
            result = stringToMessageFlags(getClass(), s);
        } else
            result = 0;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFlags", "Result: " + messageFlagsToString(getClass(), result));
        }
        return result;
    }

    protected final void parseStatus(TElIMAPParser parser) {
        TElIMAPParser sub_parser;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseStatus", "Parser Source: " + parser.getSource());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseStatus", "Parser CurrentPosition: " + SBStrUtils.intToStr(parser.getCurrentPosition()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseStatus", "Parser IsParenthesized: " + SBUtils.sbBoolToStr(parser.getIsParenthesized()));
        }
        // the first token is the mailbox name, the second the parenthesized item list
        if (!SBStrUtils.stringIsEmpty(parser.nextToken())) {
            String buf = parser.nextToken();
            if (!SBStrUtils.stringIsEmpty(buf) && parser.getIsParenthesized()) {
                sub_parser = new TElIMAPParser(buf);
                try {
                    while (sub_parser.hasMoreTokens()) {
                        buf = sub_parser.nextToken();
                        if (SBStrUtils.stringEquals(buf, "MESSAGES", true))
                            FCommandBoxState.setTotalMessages(parseNumber(sub_parser, 0));
                        else
                            if (SBStrUtils.stringEquals(buf, "UNSEEN", true))
                                FCommandBoxState.setUnseenMessages(parseNumber(sub_parser, 0));
                            else
                                if (SBStrUtils.stringEquals(buf, "RECENT", true))
                                    FCommandBoxState.setRecentMessages(parseNumber(sub_parser, 0));
                                else
                                    if (SBStrUtils.stringEquals(buf, "UIDNEXT", true))
                                        FCommandBoxState.setNextUID(parseNumber(sub_parser, 0));
                                    else
                                        if (SBStrUtils.stringEquals(buf, "UIDVALIDITY", true))
                                            FCommandBoxState.setUIDValidity(parseNumber(sub_parser, 0));
                    }
                } finally {
                    Object[] ref = {sub_parser};
                    SBUtils.freeAndNil(ref);
                }
            }
        }
    }

	protected final void parseFetch(int itemNumber, TElIMAPParser parser, TSBIMAPToken token) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFetch", "Number: "+SBStrUtils.intToStr(itemNumber));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFetch", "Parser Source: "+parser.getSource());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFetch", "Parser CurrentPosition: "+SBStrUtils.intToStr(parser.getCurrentPosition()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFetch", "Parser IsParenthesized: "+SBUtils.sbBoolToStr(parser.getIsParenthesized()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseFetch", "Token: "+SBStrUtils.intToStr(token.fpcOrdinal()));
		}
	
		TElIMAPFetchResponse currentFetchResponse;
		// Adds one line numbered by the message sequence number to the current collector:
		// FFetchResponse when a command set it, else the idle update's changed or expunged list
		// chosen by token ordinal 19 or 18. With no collector the line is dropped.
		currentFetchResponse = FFetchResponse;
		if (currentFetchResponse == null && FIdleUpdate != null)
		{
			// without a pending FETCH, untagged updates go to the idle update lists
			switch (token.fpcOrdinal()) 
			{
				case 19:
					currentFetchResponse = FIdleUpdate.getChangedMessages();
					break;
				case 18:
					currentFetchResponse = FIdleUpdate.getExpungedMessages();
					break;
			}
		}
	
		if (currentFetchResponse != null)
		{
			TElIMAPFetchResponseLine fetchLine;
			TElIMAPParser fetchParser;
			fetchLine = new TElIMAPFetchResponseLine(itemNumber);
			// EXPUNGE lines have nothing after the keyword, so for them only the numbered line is
			// added.
			String space = parser.nextToken();
			if (!SBStrUtils.stringIsEmpty(space) && parser.getIsParenthesized())
			{
				fetchParser = new TElIMAPParser(space);
				try
				{
					while (fetchParser.hasMoreTokens())
					{
						String itemName;
						String itemValue;
						itemName = fetchParser.nextToken();
						// nextToken has already unescaped a quoted value
						itemValue = fetchParser.nextToken();
						// If an item name repeats within one response, the first value is kept.
						if (fetchLine.getByName(itemName) == null)
						{
							fetchLine.add(new TElIMAPFetchResponseItem(itemName, itemValue));
						}
					}
				}
				finally
				{
					Object[] parserRef = {fetchParser};
					SBUtils.freeAndNil(parserRef);
					fetchParser = (TElIMAPParser) parserRef[0];
				}
			}
			currentFetchResponse.add(fetchLine);
		}
	}

	protected final void parseSearch(TElIMAPParser parser) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSearch", "Parser Source: "+parser.getSource());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSearch", "Parser CurrentPosition: "+SBStrUtils.intToStr(parser.getCurrentPosition()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseSearch", "Parser IsParenthesized: "+SBUtils.sbBoolToStr(parser.getIsParenthesized()));
		}
	
		while (parser.hasMoreTokens())
		{
			String currentToken;
			int itemNumber;
			currentToken = parser.nextToken();
			itemNumber = SBStrUtils.strToIntDef(currentToken, -1);
			if (itemNumber == -1)
			{
				continue;
			}
			if (FFetchResponse == null)
			{
				continue;
			}
			FFetchResponse.add(new TElIMAPFetchResponseLine(itemNumber));
		}
	}

	protected final void parseMessageSet(String value, TElIMAPFetchResponse fetchResponse) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseMessageSet", "Value: "+value);
		}
	
		int pos;
		int startPos;
		int uid;
		int prevUID;
		int state;
	  //states:
	  //0-inside a number
	  //1-comma, number finished
	  //2-colon, range start finished
	  //3-space or end of value
	
		fetchResponse.clear();
		fetchResponse.FUID = true;
		pos = 1;
		startPos = 1;
		prevUID = 0;
	
		state = 1;
	
		do
		{
			if ((value == null ? 0 : value.length()) + 1 <= pos)
			{
				state = 3;
			}
			else
			{
				switch (value.charAt((pos - 1))) 
				{
				  case ',':
					state = 1;
					break;
				  case ':':
					state = 2;
					break;
				  case ' ':
					state = 3;
					break;
				  default:
					state = 0;
					break;
				}
			}
	
			if (state != 0)
			{
				// Text that is not a positive number, such as *, yields no ID.
				uid = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(value, startPos, pos - startPos), -1);
				if (uid > 0)
				{
					if (state != 2)
					{
						if (prevUID > 0)
						{
							// Adds every ID from the saved start to uid inclusive; a range whose
							// end is below its start adds nothing.
							while (uid >= prevUID)
							{
								fetchResponse.addID(prevUID);
								if (prevUID == uid)
								{
									break;
								}
								prevUID++;
							}
							prevUID = 0;
						}
						else
						{
							fetchResponse.addID(uid);
						}
					}
					else
					{
						prevUID = uid;
					}
				}
				// The next number starts just after the separator.
				startPos = pos + 1;
			}
	
			pos++;
		}
		while (!(state == 3));
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseMessageSet", "FetchResponse Count: "+SBStrUtils.intToStr(fetchResponse.getCount()));
		}
	}

	protected final void parseAppendUID(TElIMAPParser parser) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseAppendUID", "Parser Source: "+parser.getSource());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseAppendUID", "Parser CurrentPosition: "+SBStrUtils.intToStr(parser.getCurrentPosition()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseAppendUID", "Parser IsParenthesized: "+SBUtils.sbBoolToStr(parser.getIsParenthesized()));
		}
	
		int uidValidity;
	
		// Example: [APPENDUID 38505 3955] sets UID validity 38505 and the UID list 3955. The
		// result is cleared first, and a non-positive or non-numeric validity is not stored.
		FAppendResult.clear();
	
		uidValidity = SBStrUtils.strToIntDef(parser.nextToken(), -1);
		if (uidValidity > 0)
		{
			FAppendResult.setUIDValidity(uidValidity);
		}
		parseMessageSet(parser.nextToken(), FAppendResult.getUIDs());
	}

	protected final void parseCopyUID(TElIMAPParser parser) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseCopyUID", "Parser Source: "+parser.getSource());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseCopyUID", "Parser CurrentPosition: "+SBStrUtils.intToStr(parser.getCurrentPosition()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ParseCopyUID", "Parser IsParenthesized: "+SBUtils.sbBoolToStr(parser.getIsParenthesized()));
		}
	
		int uidValidity;
	
		// Example: [COPYUID 38505 304,319:320 3956:3958] gives validity 38505, source UIDs 304,
		// 319 and 320, and destination UIDs 3956 to 3958.
		FCopyResult.clear();
		uidValidity = SBStrUtils.strToIntDef(parser.nextToken(), -1);
		if (uidValidity > 0)
		{
			FCopyResult.setUIDValidity(uidValidity);
		}
	
		parseMessageSet(parser.nextToken(), FCopyResult.getSourceUIDs());
		parseMessageSet(parser.nextToken(), FCopyResult.getDestinationUIDs());
	}

	protected final TSBIMAPToken executeQueryLog(String command, String logCommand) {
		TSBIMAPToken result;
	
		result = TSBIMAPToken.imapUnknownToken;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ExecuteQueryLog", "Command: "+logCommand);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ExecuteQueryLog", "LogCommand: "+logCommand);
		}
		
		// IDLE is stopped first because the connection carries one command at a time, then the
		// tagged command is sent and receiveResponse waits for its final reply.
		tryIdle(false,true,true);
		sendCommand(command, logCommand, true);
  	result = receiveResponse();
		
		// IDLE is started again as an automatic start once the reply has been read.
		tryIdle(true,true,true);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ExecuteQueryLog", "Result: "+SBStrUtils.intToStr(result.fpcOrdinal()));
		}
		return result;
	}

	protected final TSBIMAPToken executeQuery(String command) {
		TSBIMAPToken result;
		result = TSBIMAPToken.imapUnknownToken;
	
		// The command text is also what gets logged.
		result = executeQueryLog(command, command);
	
		return result;
	}

	protected final TSBIMAPToken executeQueryUntagged(String command) {
		TSBIMAPToken result;
	
		result = TSBIMAPToken.imapUnknownToken;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ExecuteQueryUntagged", "Command: "+command);
		}
		// Sends a bare line and waits for the next response without touching IDLE; used inside an
		// AUTHENTICATE exchange, where the client answers continuation requests.
		sendCommand(command, command, false);
		result = receiveResponse();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "ExecuteQueryUntagged", "Result: "+SBStrUtils.intToStr(result.fpcOrdinal()));
		}
		return result;
	}

	protected final void internalGetCapabilities() {
		// The reply is handled by parseCapabilities through parseSection.
		executeQuery("CAPABILITY");
	}

	@Override
	public void open() {
		// The license checks and the address check run before any connection is made.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet()&& !SBUtils.swSPackageIncluded(19))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1L - ((long)SBUtils.getTimeLen() & 0xffffffffL)!= 0L)
		{
			SBIMAPClient.tickCounter();
		}
		if (SBStrUtils.stringIsEmpty(getAddress()))
		{
			throw new EElIMAPError(92163, "No IMAP server address specified");
		}
	
		// Connects first; the state is set only after the base open succeeded.
		super.open();
		FState = TSBIMAPState.imapNotAuthenticated;
	
		String hello;
  	
		// the server greeting is read and discarded
		hello = receiveLine();
		hello = null;
	
		// Reset after the greeting so the first command is tagged 0001.
		FTagCounter = 1;
		FLastTag = SBStrUtils.EmptyString;
	
		// Capabilities from an earlier connection are discarded.
		clearCapabilities();
	
		if (FAutoCAPA.fpcOrdinal() == 1 || FAutoCAPA.fpcOrdinal() == 3)
		{
			internalGetCapabilities();
		}
	}

	public final void obtainCapabilities() {
		// Public way to query CAPABILITY on demand, for instance when FAutoCAPA disables the
		// automatic queries.
		internalGetCapabilities();
	}

    // IMAP client class.
    public final void establishSSLSession()
    {
        if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "EstablishSSLSession", "Establishing SSL Session");
        }

        checkState(TSBIMAPState.imapNotAuthenticated);

        // STARTTLS must get its final reply before the handshake, so the handshake starts on a
        // quiet connection; capabilities are then fetched again over the encrypted channel.
        executeQuery("STARTTLS");
        startTLS();

        internalGetCapabilities();
    }

    public final void login()
    {
        checkState(TSBIMAPState.imapNotAuthenticated);

        // STARTTLS runs only when TLS is requested in mode ordinal 2 and the inner client is not
        // already active.
        if (FUseSSL && (FSSLMode.fpcOrdinal() == 2)  &&  !FClient.getActive())
            establishSSLSession();

        int plainLoginCounter = FPlainLogin;
        int saslLoginCounter = FSASLLogin;
        // Without any AUTH= capability, SASL is never tried.
        if (!FSASLSupported)
            saslLoginCounter = 0;

        while ((plainLoginCounter > 0) ||
            (saslLoginCounter > 0))
        {
            // Example with the defaults, plain 1 and SASL 2 with SASL announced: the first pass
            // takes SASL with error reporting off because plain is still pending; if that fails,
            // the second pass runs plain LOGIN, which reports failure since SASL is done. Without
            // SASL support plain runs alone and reports.
            if (plainLoginCounter > saslLoginCounter)
            {
                if (saslLoginCounter < plainLoginCounter)
                {
                    loginPlain(saslLoginCounter == 0);
                    plainLoginCounter = 0;
                }
            }
            else
            {
                loginSASL(plainLoginCounter == 0);
                saslLoginCounter = 0;
            }

            // The loop stops as soon as a method has left FState at ordinal 1.
            if ((FState.fpcOrdinal() == 1))
                break;
        }

        if ((FState.fpcOrdinal() != 1))
            throw new EElIMAPError(92174, "Authorization failed. %sServer says: %s", "", FServerResponse);

        // Capabilities are queried again after login for ordinals 2 and 3.
        if ((FAutoCAPA.fpcOrdinal() == 2)  ||
        (FAutoCAPA.fpcOrdinal() == 3))
            internalGetCapabilities();
    }

    protected final void loginPlain(boolean ReportError)
    {
        TSBIMAPToken token = TSBIMAPToken.imapUnknownToken;

        if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "LoginPlain", "ReportError: " + SBUtils.sbBoolToStr(ReportError));
        }

        // Sends LOGIN with the user name and password quoted when needed, while logging the
        // password as asterisks. FAuthInProgress makes receiveResponse return NO and BAD replies
        // instead of throwing, so the result is judged here: ordinal 2 authenticates, anything
        // else raises only when ReportError is set.
        FAuthInProgress = true;
        boolean finallyflag$10 = true;

        try
        {
            
            String command = "LOGIN " + SBIMAPUtils.quoteStringIfNeed(FUsername) + " " + SBIMAPUtils.quoteStringIfNeed(FPassword);

            String logCommand = "LOGIN " + SBIMAPUtils.quoteStringIfNeed(FUsername) + " ********";
            
            token = executeQueryLog(command, logCommand);
            
        }
        finally { if (finallyflag$10) { finallyflag$10 = false; FAuthInProgress = false; } }
        if ((token.fpcOrdinal() == 2))
            FState = TSBIMAPState.imapAuthenticated;
        else if (ReportError)
            throw new EElIMAPError(92174, "Authorization failed. %sServer says: %s", "", FServerResponse);
    }

    protected final void loginSASL(boolean ReportError)
    {
        String[] mechList = new String[0];
        TSBIMAPToken token = TSBIMAPToken.imapUnknownToken;

        if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "LoginSASL", "ReportError: " + SBUtils.sbBoolToStr(ReportError));
        }

        boolean noMechanism = true;

        String error = SBStrUtils.EmptyString;
        // Authenticates through the mechanisms the client prefers and the server announced, as
        // chosen by SBSASL. The initial response goes on the AUTHENTICATE line when the server has
        // SASL-IR, otherwise after the first continuation; each further continuation is
        // base64-decoded from FParser, answered by the SASL client and re-encoded.
        FAuthInProgress = true;
        boolean finallyflag$11 = true;
        try
        {
            mechList = getSupportedSASLMechanisms();
            if ((mechList!=null?mechList.length:0) > 0)
            {
                TElSASLClient sasl = SBSASL.createSASLClient(mechList);
                if (sasl != null)
                    try
                    {
                        noMechanism = false;

                        // Both user name and password are offered under two keys each, so
                        // mechanisms that use either naming find them.
                        sasl.setValue("UserName", getUsername());
                        sasl.setValue("Password", getPassword());
                        sasl.setValue("AuthID", getUsername());
                        sasl.setValue("AccessToken", getPassword());

                        byte[][] initialResponse = new byte[1][];

                        byte[] dummy = new byte[0];
                        // An empty challenge asks the mechanism for its initial response; an empty
                        // result means it has none to send.
                        sasl.processChallenge(dummy, initialResponse);

                        boolean canSendIR = (initialResponse[0]!=null?initialResponse[0].length:0) > 0;

                        String command = "AUTHENTICATE " + sasl.getMechanismName();

                        // With SASL-IR the response rides on the command, and the later branch
                        // must not send it again.
                        if (canSendIR && FSASL_IR)
                        {
                            command += " " + SBEncoding.base64EncodeArray(initialResponse[0], false);
                            canSendIR = false;
                        }

                        if (!canSendIR)
                        {
                            token = executeQuery(command);
                        }
                        else
                        {
                            token = executeQuery(command);
                            // Without SASL-IR the initial response is sent once the server asks
                            // for it with ordinal 9.
                            if (token.fpcOrdinal() == 9)
                                token = executeQueryUntagged(SBEncoding.base64EncodeArray(initialResponse[0], false));
                        }

                        SBUtils.releaseArray(initialResponse);

                        while ((token.fpcOrdinal() == 9))
                        {
                            // The continuation data is the next token of the line parseResponse
                            // just handled.
                            String data = FParser.nextToken();
                            byte[] encodedData = SBEncoding.base64DecodeArray(data);
                            try
                            {
                                byte[][] responseRef = new byte[1][];
                                sasl.processChallenge(encodedData, responseRef);

                                token = executeQueryUntagged(SBEncoding.base64EncodeArray(responseRef[0], false));
                            }
                            catch (java.lang.Exception e)
                            {
                                if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                                {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "LoginSASL", e);
                                }

                                // After a failed challenge the exchange is ended with an empty
                                // line, and the exception message is kept for the error text.
                                error = e.getMessage();

                                executeQueryUntagged(SBStrUtils.EmptyString);
                                break;
                            }

                        }

                        // Success needs both a completed SASL exchange and a final reply of
                        // ordinal 2.
                        if (!(sasl.getComplete())  ||
                            (token.fpcOrdinal() != 2))
                        {
                            if (ReportError)
                                throw new EElIMAPError(92174, "Authorization failed. %sServer says: %s", SBStrUtils.stringIsEmpty(error) ? error : SBStrUtils.format("Protocol %s error: %s. ", new Object[] { sasl.getMechanismName(), error }), FServerResponse);
                        }
                        else
                            FState = TSBIMAPState.imapAuthenticated;

                    }
                    finally
                    {
                        Object[]tmpHandleObject = new Object[] {sasl};
                        SBUtils.freeAndNil(tmpHandleObject);
                        sasl = (TElSASLClient)tmpHandleObject[0];
                    }

            }
            // Reported only when no mechanism could be created at all.
            if (noMechanism && ReportError)
                throw new EElIMAPError(92173, "No SASL mechanisms supported by both the client and the server");
        }
        finally { if (finallyflag$11) { finallyflag$11 = false; FAuthInProgress = false; } }
    }

    @Override
    public void close(boolean Force)
    {
        boolean force = Force;
        // Stops IDLE, then sends LOGOUT unless forced; a LOGOUT failure switches to a forced
        // close.
        tryIdle(false, false, true);

        FState = TSBIMAPState.imapNotAuthenticated;
        boolean finallyflag$12 = true;
        try {
            if (!force && getActive())
            {
                try
                {
                    executeQuery("LOGOUT");
                }
                catch (java.lang.Exception e)
                {
                    if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    {
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "Close", e);
                    }

                    force = true;
                }

            }
            // The finally block resets tags, state, buffer indexes and SASL data, and zero-fills
            // the receive buffer, whether or not the base close succeeds.
            super.close(force);
        } finally { if (finallyflag$12) { finallyflag$12 = false;
            FTagCounter = 1;
            FLastTag = SBStrUtils.EmptyString;
            setEnabled(FSSLMode.fpcOrdinal() == 1);
            FBufferFirst = 0;
            FBufferLast = 0;
            FState = TSBIMAPState.imapNotAuthenticated;
            // Zero-filling removes received data, which can include message text, from memory.
            system.fillchar(FBuffer, (FBuffer!=null?FBuffer.length:0), (byte)0);
            FSASLMechanisms.clear();
            FSASLSupported = false;
        } }
    }

    public final void noop()
    {
        // A round trip that lets the server deliver pending untagged updates.
        executeQuery("NOOP");
    }

    protected final void internalList(String Command, String RefName, String MailBox, TElIMAPMailBoxesList MailBoxes)
    {
        if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalList", "Command: " + Command);
        }

        // Runs LIST or LSUB with both arguments UTF-7 encoded and quoted when needed. The caller's
        // list is cleared and installed as FCurrBoxesList so parseListItem fills it, and it is
        // detached in finally even on error.
        FCurrBoxesList = MailBoxes;
        boolean finallyflag$13 = true;
        try {
            MailBoxes.clear();

            String refName = toUTF7(RefName);
            boolean finallyflag$14 = true;
            try
            {
                String mailBox = toUTF7(MailBox);
                boolean finallyflag$15 = true;
                try
                {
                    if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    {
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalList", "RefName: " + refName);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalList", "MailBox: " + mailBox);
                    }

                    executeQuery(Command + " " + SBIMAPUtils.quoteStringIfNeed(refName) + " " + SBIMAPUtils.quoteStringIfNeed(mailBox));
                }
                finally { if (finallyflag$15) { finallyflag$15 = false;
                    String[] mailBoxRef = new String[] {mailBox};
                    SBUtils.releaseString(mailBoxRef);
                    mailBox = mailBoxRef[0];
                } }
            }
            finally { if (finallyflag$14) { finallyflag$14 = false;
                String[] refNameRef = new String[] {refName};
                SBUtils.releaseString(refNameRef);
                refName = refNameRef[0];
            } }
        } finally { if (finallyflag$13) { finallyflag$13 = false;
            FCurrBoxesList = null;
        } }
    }

    public final void list(String RefName, String MailBox, TElIMAPMailBoxesList MailBoxes)
    {
        // Lists mailboxes matching the pattern under the reference name into the given list.
        internalList("LIST", RefName, MailBox, MailBoxes);

    }

    public final void lSub(String RefName, String MailBox, TElIMAPMailBoxesList MailBoxes)
    {
        // Same as list, but for subscribed mailboxes only.
        internalList("LSUB", RefName, MailBox, MailBoxes);
    }

    protected final TElIMAPMailBoxState internalBoxState(String Command, boolean ChangeSelected, String AMailBox, String Arguments)
    {
        if (SBDumper.Dumper != null  &&  (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalBoxState", "Command: " + Command);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalBoxState", "ChangeSelected: " + SBUtils.sbBoolToStr(ChangeSelected));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalBoxState", "MailBox: " + toUTF7(AMailBox));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalBoxState", "Arguments: " + Arguments);
        }

        TElIMAPMailBoxState box;
        // SELECT and EXAMINE reuse FMailBoxState; STATUS gets a fresh object that the caller then
        // owns.
        if (!(ChangeSelected))
            box = new TElIMAPMailBoxState();
        else
            box = FMailBoxState;

        boolean finallyflag$16 = true;
        try
        {
            // FCommandBoxState points at the object that should collect the reply until finally
            // restores it.
            FCommandBoxState = box;

            String mailBox = toUTF7(AMailBox);
            String command = Command + " " + SBIMAPUtils.quoteStringIfNeed(mailBox);
            String[] mailBoxRef = new String[] {mailBox};
            SBUtils.releaseString(mailBoxRef);
            mailBox = mailBoxRef[0];

            // Extra arguments, such as the STATUS item list, follow the mailbox name.
            if (!SBStrUtils.stringIsEmpty(Arguments))
                command += " " + Arguments;

            executeQuery(command);

            String[] commandRef = new String[] {command};
            SBUtils.releaseString(commandRef);
            command = commandRef[0];
        }
        finally { if (finallyflag$16) { finallyflag$16 = false;
            FCommandBoxState = FMailBoxState;
        } }

        // Reached only after executeQuery returned, so a failed SELECT leaves FMailBox and FState
        // unchanged.
        if (ChangeSelected)
        {
            FMailBox = AMailBox;
            FState = TSBIMAPState.imapSelected;
        }

        return box;
    }

    public final TElIMAPMailBoxState selectBox(String MailBox)
    {
        // Selects the mailbox for read and write access as the server allows and returns the
        // shared mailbox state.
        return internalBoxState("SELECT", true, MailBox, "");
    }

    public final TElIMAPMailBoxState examineBox(String MailBox)
    {
        // Same path as selectBox with the EXAMINE command.
        return internalBoxState("EXAMINE", true, MailBox, "");
    }

	public final TElIMAPMailBoxState statusBox(String mailBox, short items) {
		TElIMAPMailBoxState result = null;
		String cItems = "";
		cItems += "(";
		// The item list comes from formatStatusItems with its leading spaces trimmed, then is
		// wrapped in parentheses.
		cItems += SBStrUtils.stringTrimStart(SBIMAPClient.formatStatusItems(items));
		cItems += ")";
		result = internalBoxState("STATUS", false, mailBox, cItems);
		cItems = "";
		return result;
	}

	public final void closeBox() {
		// Closes the selected mailbox and returns to the authenticated state after the server
		// confirms.
		checkState(TSBIMAPState.imapSelected);
		executeQuery("CLOSE");
		FMailBox = obnorix.Base.SBStrUtils.EmptyString;
		FState = TSBIMAPState.imapAuthenticated;
	}

	protected static String messagesToString(Class<? extends TElIMAPClient> aClass, String sequence, boolean isUID, String command, boolean appendSpace) {
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessagesToString", "Sequence: " + sequence);
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessagesToString", "UID: " + SBUtils.sbBoolToStr(isUID));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessagesToString", "Command: " + command);
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessagesToString", "AppendSpace: " + SBUtils.sbBoolToStr(appendSpace));
		}
		String cIsUID;
		if (! isUID)
			cIsUID = obnorix.Base.SBStrUtils.EmptyString;
		else
			cIsUID = "UID ";
		// Builds the command head: optional UID prefix, command, the sequence when not empty, and
		// a trailing space if asked. Example: sequence 1:3, UID mode, FETCH and a trailing space
		// give "UID FETCH 1:3 ".
		String result = cIsUID + command;cIsUID = "";
		if (!SBStrUtils.stringIsEmpty(sequence))
			result += " " + sequence;
		if (appendSpace)
			result += " ";
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessagesToString", "Result: " + result);
		}
		return result;
	}

	protected static String rangeToString(Class<? extends TElIMAPClient> aClass, int first, int last) {
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "RangeToString", "First: " + obnorix.Base.SBStrUtils.intToStr(first));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "RangeToString", "Last: " + obnorix.Base.SBStrUtils.intToStr(last));
		}
		// Formats a range: first 0 becomes 1, last Integer.MAX_VALUE becomes *, and equal ends
		// give one number. Examples: (0, 10) gives 1:10, (5, MAX_VALUE) gives 5:*, (4, 4) gives 4.
		if (first == 0)
			first = 1;
		String result = obnorix.Base.SBStrUtils.intToStr(first);
		if (last == Integer.MAX_VALUE)
			result += ":*";
		else if (last != first) {
			result += ":" + obnorix.Base.SBStrUtils.intToStr(last);
		}
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "RangeToString", "Result: " + result);
		}
		return result;
	}

	protected static String messageRangeToString(Class<? extends TElIMAPClient> aClass, int first, int last, boolean isUID, String command, boolean appendSpace) {
		String result = "";
		// Combines rangeToString and messagesToString into one command head.
		result = rangeToString(aClass,first,last);
		result = messagesToString(aClass,result,isUID,command,appendSpace);
		return result;
	}

	protected static String messageSetToString(Class<? extends TElIMAPClient> aClass, TElIMAPFetchResponse sequence, boolean isUID, String command, boolean appendSpace) {
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessageSetToString", "Sequence Count: " + obnorix.Base.SBStrUtils.intToStr(sequence.getCount()));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessageSetToString", "UID: " + SBUtils.sbBoolToStr(isUID));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessageSetToString", "Command: " + command);
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessageSetToString", "AppendSpace: " + SBUtils.sbBoolToStr(appendSpace));
		}
		String cSequence = obnorix.Base.SBStrUtils.EmptyString;
		String separator = obnorix.Base.SBStrUtils.EmptyString;
		// Builds a compact set from the IDs in list order, merging runs where each ID is one more
		// than the previous. Example: 1, 2, 3, 5 gives 1:3,5. A null or empty list gives no set.
		if (sequence != null && sequence.getCount() != 0) {
			int prev = sequence.get(0).getID();
			if (sequence.getCount() == 1)
				cSequence = obnorix.Base.SBStrUtils.intToStr(prev);
			else
			{
				int lastIndex = sequence.getCount() - 1;
				if (lastIndex >= 1) {
					// collapse consecutive IDs into "start:end" ranges joined by commas
					int next = prev;
					int i = 0;
					while (true) {
						i++;
						int id = sequence.get(i).getID();
						if (prev + 1 != id) {
							// A gap closes the run from next to prev and opens a new one at id.
							cSequence += separator + rangeToString(aClass,next,prev);
							if (SBStrUtils.stringIsEmpty(separator))
								separator = ",";
							next = id;
						}
						// The last ID always closes the final run.
						if (i == sequence.getCount()-1)
							cSequence += separator + rangeToString(aClass,next,id);
						if (lastIndex <= i)
							break;
						prev = id;
					}
				}
			}
		}
		String result = messagesToString(aClass,cSequence,isUID,command,appendSpace);
		cSequence = "";
		separator = "";
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "Mail", "SBIMAPClient", "TElIMAPClient", "MessageSetToString", "Result: " + result);
		}
		return result;
	}

	protected final TElIMAPFetchResponse internalFetch(String command, boolean isUID, String dataItemNames) {
		TElIMAPFetchResponse result;
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalFetch", "Command: " + command);
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalFetch", "UID: " + SBUtils.sbBoolToStr(isUID));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalFetch", "DataItemNames: " + dataItemNames);
		}
		// Installs a fresh response as FFetchResponse so parseFetch collects the FETCH lines, runs
		// the query and detaches it in finally.
		checkState(TSBIMAPState.imapSelected);
		result = new TElIMAPFetchResponse(isUID);
		FFetchResponse = result;
		try {
			String query;
			// A single item name is appended bare, as in FLAGS, while a list with spaces is
			// wrapped, so FLAGS UID becomes (FLAGS UID).
			if (SBStrUtils.stringIndexOf(dataItemNames,((char)32)) < 1)
				query = command + dataItemNames;
			else
				query = command + "(" + dataItemNames + ")";
			executeQuery(query);
		}
		finally {
			FFetchResponse = null;
		}
		if ((obnorix.Base.SBDumper.Dumper != null) && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) { 
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalFetch", "Result Count: " + obnorix.Base.SBStrUtils.intToStr(result.getCount()));
		}
		return result;
	}

	public final TElIMAPFetchResponse fetch(int first, int last, boolean isUID, String dataItems) {
		TElIMAPFetchResponse result;
		String command;
		// The trailing space from the head separates the range from the item names.
		command = messageRangeToString(this.getClass(),first,last,isUID,"FETCH",true);
		result = internalFetch(command,isUID,dataItems);
		command = "";
		return result;

	}

	public final TElIMAPFetchResponse fetch(TElIMAPFetchResponse sequence, String dataItems) {
		TElIMAPFetchResponse result;
		String cCommand;
		// The set's own UID flag decides both the command prefix and the kind of the result.
		cCommand = messageSetToString(this.getClass(),sequence,sequence.getUID(),"FETCH",true);
		result = internalFetch(cCommand,sequence.getUID(),dataItems);
		cCommand = "";
		return result;
	}

	public final TElIMAPFetchResponse search(boolean isUID, String searchCriteria) {
		TElIMAPFetchResponse result;
		TSBString cSearchCriteria;
		cSearchCriteria = new TSBString();
		TSBString assignValue = TSBString.assign(searchCriteria);
		assignValue.fpcDeepCopy(cSearchCriteria);
		// ASCII criteria are sent as they are; others are turned into UTF-8 bytes carried in a
		// string and sent with CHARSET utf-8.
		if (!SBIMAPClient.stringIsASCII(cSearchCriteria))
			result = search(isUID,SBUtils.stringOfBytes(SBStrUtils.strToUTF8(searchCriteria)),"utf-8");
		else
			result = search(isUID,searchCriteria,"");
		return result;
	}

	public final TElIMAPFetchResponse search(boolean isUID, String searchCriteria, String charset) {
		TElIMAPFetchResponse result;
		String query;
		String command;
		// Example: UID mode, charset utf-8 and criteria UNSEEN give UID SEARCH CHARSET utf-8
		// UNSEEN. Matching numbers arrive through parseSearch into the returned response.
		checkState(TSBIMAPState.imapSelected);
		result = new TElIMAPFetchResponse(isUID);
		FFetchResponse = result;
		try {
			command = messagesToString(this.getClass(),"",isUID,("SEARCH"),true);
			if (!SBStrUtils.stringIsEmpty(charset))
				command += "CHARSET " + charset + " ";
			query = command + searchCriteria;
			executeQuery(query);
		}
		finally {
			FFetchResponse = null;
		}
		query = "";
		command = "";
		return result;
	}

    protected final void internalCopy(String command, boolean isUID, String mailbox, TElIMAPCopyResult copyresult)
    {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalCopy", new StringBuilder().append("Command: ").append(command).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalCopy", new StringBuilder().append("UID: ").append(SBUtils.sbBoolToStr(isUID)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalCopy", new StringBuilder().append("MailBox: ").append(toUTF7(mailbox)).toString());
        }

        // Appends the encoded target mailbox to the prepared command, which already ends with a
        // space.
        command = new StringBuilder().append(command).append(SBIMAPUtils.quoteStringIfNeed(toUTF7(mailbox))).toString();
        executeQuery(command);

        // The caller's result receives a copy of FCopyResult, which parseCopyUID clears and fills
        // only when a reply carries COPYUID.
        if (copyresult != null)
        {
            copyresult.copyFrom(FCopyResult);
        }
    }

    public final void copy(int firstMessageIndex, int lastMessageIndex, boolean isUID, String mailbox, TElIMAPCopyResult copyResult) {
        // Copies a range of messages by number or UID into the named mailbox.
        String command = messageRangeToString(this.getClass(), firstMessageIndex, lastMessageIndex, isUID, "COPY", true);
        internalCopy(command, isUID, mailbox, copyResult);
    }

    public final void copy(TElIMAPFetchResponse responseToCopy, String mailbox, TElIMAPCopyResult copyResult) {
        // Copies the messages listed in an earlier response, using its UID flag.
        String command = messageSetToString(this.getClass(), responseToCopy, responseToCopy.getUID(), "COPY", true);
        internalCopy(command, responseToCopy.getUID(), mailbox, copyResult);
    }

    protected static String messageFlagsToString(Class<? extends TElIMAPClient> cls, short flags)
    {
        // Inverse of stringToMessageFlags: each set bit adds its keyword in the fixed order
        // Answered, Flagged, Deleted, Seen, Draft, \*, Recent; the leading space is removed and
        // the list is parenthesized. Example: 9 gives (\Answered \Seen); 0 gives an empty string.
        String result = SBStrUtils.EmptyString;

        if ((flags & 1) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Answered").toString();
        }

        if ((flags & 2) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Flagged").toString();
        }

        if ((flags & 4) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Deleted").toString();
        }

        if ((flags & 8) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Seen").toString();
        }

        if ((flags & 0x10) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Draft").toString();
        }

        if ((flags & 0x20) != 0)
        {
            result = new StringBuilder().append(result).append(" \\*").toString();
        }

        if ((flags & 0x40) != 0)
        {
            result = new StringBuilder().append(result).append(" \\Recent").toString();
        }

        if (!SBStrUtils.stringIsEmpty(result))
        {
            String specResult = SBStrUtils.stringRemove(result, 1, 1);
            result = new StringBuilder().append("(").append(specResult).append(")").toString();
        }

        return result;
    }

    protected final void internalStore(String command, boolean isUID, TSBIMAPStoreFlagsOperation operation,
                                           short flags, boolean silent, TElIMAPFetchResponse response) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("Command: ").append(command).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("UID: ").append(SBUtils.sbBoolToStr(isUID)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("Operation: ").append(SBStrUtils.intToStr(operation.fpcOrdinal())).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("Flags: ").append(messageFlagsToString(getClass(), flags)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("Silent: ").append(SBUtils.sbBoolToStr(silent)).toString());
        }

        // Builds the flag update and runs it with FFetchResponse pointing at the caller's
        // response, so FETCH replies with the new flags land there. Example: head STORE 1:3, add
        // operation, flag 4 and silent give STORE 1:3 +FLAGS.SILENT (\Deleted).
        checkState(TSBIMAPState.imapSelected);

        // The response is emptied first, so it holds only this command's results.
        if (response != null) {
            response.clear();
        }

        FFetchResponse = response;
        try {
            // ordinal 1 adds the flags, ordinal 2 removes them, any other replaces them
            if (operation.fpcOrdinal() == 1) {
                command = new StringBuilder().append(command).append("+").toString();
            } else if (operation.fpcOrdinal() == 2) {
                command = new StringBuilder().append(command).append("-").toString();
            }

            command = new StringBuilder().append(command).append("FLAGS").toString();
            if (silent) {
                command = new StringBuilder().append(command).append(".SILENT").toString();
            }

            command = new StringBuilder().append(command).append(" ").append(messageFlagsToString(getClass(), flags)).toString();
            executeQuery(command);
        } finally {
            FFetchResponse = null;
        }

        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (response != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalStore", new StringBuilder().append("Response Count: ").append(SBStrUtils.intToStr(response.getCount())).toString());
        }
    }

    public final void store(int firstMessageIndex, int lastMessageIndex, boolean isUID,
                                TSBIMAPStoreFlagsOperation operation, short flags, boolean silent,
                                TElIMAPFetchResponse response) {
        // Range form of store; the head ends with a space before the flag operation.
        String command = messageRangeToString(this.getClass(), firstMessageIndex, lastMessageIndex, isUID, "STORE", true);
        internalStore(command, isUID, operation, flags, silent, response);
    }

    public final void store(TElIMAPFetchResponse responseToStore, TSBIMAPStoreFlagsOperation operation,
                                short flags, boolean silent, TElIMAPFetchResponse response) {
        // Set form of store, using the set's own UID flag.
        String command = messageSetToString(this.getClass(), responseToStore, responseToStore.getUID(), "STORE", true);
        internalStore(command, responseToStore.getUID(), operation, flags, silent, response);
    }

    public final void expunge(TElIMAPFetchResponse expungeResponse) {
        // Collects EXPUNGE lines into the caller's response through parseFetch; each carries the
        // sequence number of a removed message.
        checkState(TSBIMAPState.imapSelected);
        if (expungeResponse != null) {
            expungeResponse.clear();
        }

        FFetchResponse = expungeResponse;
        try {
            executeQuery("EXPUNGE");
        } finally {
            FFetchResponse = null;
        }
    }

    protected final void internalAppend(String mailbox, short flags, String dateTimeStr, TElStream message, TElIMAPAppendResult appendResult) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", new StringBuilder().append("MailBox: ").append(toUTF7(mailbox)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", new StringBuilder().append("Flags: ").append(messageFlagsToString(getClass(), flags)).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", new StringBuilder().append("DateTimeStr: ").append(dateTimeStr).toString());
            if (message != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", "Stream:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", message);
            }
        }

        // Sends APPEND with a literal of the stream's remaining bytes, then the data after the
        // server's continuation. Example: mailbox Sent, flags 8, no date and 1200 bytes left give
        // APPEND Sent (\Seen) {1200}. IDLE is paused for the whole exchange and restarted in
        // finally.
        tryIdle(false, true, true);
        try {
            String command = "";
            command = new StringBuilder().append(command).append("APPEND ").append(SBIMAPUtils.quoteStringIfNeed(toUTF7(mailbox))).append(" ").toString();
            String messageFlags = messageFlagsToString(getClass(), flags);
            if (!SBStrUtils.stringIsEmpty(messageFlags)) {
                command = new StringBuilder().append(command).append(messageFlags).append(" ").toString();
            }

            if (!SBStrUtils.stringIsEmpty(dateTimeStr)) {
                command = new StringBuilder().append(command).append("\"").append(dateTimeStr).append("\" ").toString();
            }

            long currentPos = SBStreams.streamPosition(message);
            long streamSize = SBStreams.streamSize(message);

            // Only bytes from the current position onward are announced and sent, so callers must
            // position the stream first; the message-based overloads rewind to 0.
            int sz = (int) (streamSize - currentPos);
            command = new StringBuilder().append(command).append("{").append(SBStrUtils.intToStr(sz)).append("}").toString();
            sendCommand(command, command, true);

            // the server answers a literal announcement with a continuation before the data is sent
            TSBIMAPToken imapToken = receiveResponse(true);
            // When the reply is not a continuation, the data is not sent.
            if (imapToken.fpcOrdinal() == 9) {
                sendStream(message, sz);
                // The empty untagged send adds the CRLF that ends the APPEND line after the
                // literal.
                sendCommand(SBStrUtils.EmptyString, SBStrUtils.EmptyString, false);
                // Waits for the final reply, which may carry APPENDUID.
                receiveResponse();

                if (appendResult != null) {
                    appendResult.copyFrom(FAppendResult);
                }
            }

        } finally {
            tryIdle(true, true, true);
        }

        if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (appendResult != null)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", new StringBuilder().append("AppendResult UIDValidity: ").append(SBStrUtils.intToStr(appendResult.getUIDValidity())).toString());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "InternalAppend", new StringBuilder().append("AppendResult UIDs Count: ").append(SBStrUtils.intToStr(appendResult.getUIDs().getCount())).toString());
        }
    }

 protected final TElMemoryStream getStreamFromMessage(TElMessage Value) {
  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
   if (Value != null) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromMessage", "Message MessageID: " + Value.getMessageID());
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromMessage", "Message Subject: " + Value.getSubject());
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromMessage", "Message AttachmentsCount: " + SBStrUtils.intToStr(Value.getAttachmentsCount()));
   }
  }
  // Assembles the message into a new memory stream rewound to position 0; a non-zero assembly code
  // raises EElMIMEError. The caller owns the returned stream.
  TElMemoryStream tempStream = new TElMemoryStream();
  try {
   int error = Value.assembleMessage(tempStream, false);
   if (error != 0) {
    throw new EElMIMEError(
     161794,
     error,
     "Mail message assembly failed",
     error
    );
   }
   tempStream.setPosition(0);
  } catch (Throwable e) {
   // the stream is only released on failure; on success it is handed to the caller
   Object[] os = {tempStream};
   SBUtils.freeAndNil(os);
   throw e;
  }
  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromMessage", "Result:");
   SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromMessage", tempStream);
  }
  
  return tempStream;
 }

 public final void append(String mailBox, short flags, Date datetime, TElMessage message, TElIMAPAppendResult result) {
  // Converts the message and frees the temporary stream in finally, also when APPEND fails.
  TElMemoryStream nestedStream = getStreamFromMessage(message);
  try {
   append(mailBox, flags, datetime, nestedStream, result);
  } finally {
   Object[] os = {nestedStream};
   SBUtils.freeAndNil(os);
  }
 }

 public final void append(String mailBox, short flags, TElMessage message, TElIMAPAppendResult result) {
  // Same conversion without an internal date.
  TElMemoryStream nestedStream = getStreamFromMessage(message);
  try {
   append(mailBox, flags, nestedStream, result);
  } finally {
   Object[] os = {nestedStream};
   SBUtils.freeAndNil(os);
  }
 }

 protected final TElMemoryStream getStreamFromSimpleMessage(TElSimpleMIMEMessage Value) {
  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
   if (Value != null) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromSimpleMessage", "Message Sender: " + Value.getSender());
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromSimpleMessage", "Message Subject: " + Value.getSubject());
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromSimpleMessage", "Message AttachmentCount: " + SBStrUtils.intToStr(Value.getAttachmentCount()));
   }
  }
  // Saves the simple message into a new stream rewound to position 0; the caller owns it.
  TElMemoryStream tempStream = new TElMemoryStream();
  try {
   Value.saveToStream(tempStream);
   tempStream.setPosition(0);
  } catch (Throwable e) {
   // the stream is only released on failure; on success it is handed to the caller
   Object[] os = {tempStream};
   SBUtils.freeAndNil(os);
   throw e;
  }
  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromSimpleMessage", "Result:");
   SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromSimpleMessage", tempStream);
  }
  
  return tempStream;
 }

 public final void append(String mailBox, short flags, Date datetime, TElSimpleMIMEMessage message, TElIMAPAppendResult result) {
  // Converts the simple message and frees the temporary stream in finally.
  TElMemoryStream nestedStream = getStreamFromSimpleMessage(message);
  try {
   append(mailBox, flags, datetime, nestedStream, result);
  } finally {
   Object[] os = {nestedStream};
   SBUtils.freeAndNil(os);
  }
 }

 public final void append(String mailBox, short flags, TElSimpleMIMEMessage message, TElIMAPAppendResult result) {
  // Same conversion without an internal date.
  TElMemoryStream nestedStream = getStreamFromSimpleMessage(message);
  try {
   append(mailBox, flags, nestedStream, result);
  } finally {
   Object[] os = {nestedStream};
   SBUtils.freeAndNil(os);
  }
 }

 public final void append(String mailBox, short flags, TElStream stream, TElIMAPAppendResult result) {
  // Appends without an internal date.
  internalAppend(mailBox, flags, SBStrUtils.EmptyString, stream, result);
 }

 public final void append(String mailBox, short flags, Date dateInfo, TElStream stream, TElIMAPAppendResult result) {
  // Formats the date as an RFC 822 string and passes it through changeTimeString with a space and
  // a dash before it is quoted in the command.
  String date = SBDateUtils.universalDateTimeToRFC822DateTimeString(dateInfo);
  date = SBIMAPClient.changeTimeString(date, ' ', '-');
  internalAppend(mailBox, flags, date, stream, result);
 }

 public final void fetchMessage(int msg, boolean UIDMode, TElStream stream) {
  // Fetches the full RFC822 text of one message into the stream, with FLiteralStream redirecting
  // the literal from processLiteral into it. Example: message 7 without UID mode sends FETCH 7
  // RFC822.
  checkState(TSBIMAPState.imapSelected);
  FLiteralStream = stream;
  try {
   String command = messageRangeToString(this.getClass(), msg, msg, UIDMode, "FETCH", false);
   command += " RFC822";
   executeQuery(command);
  } finally {
   FLiteralStream = null;
  }
 }

 public final int fetchMessage(int msg, boolean UIDMode, String charset, String fallbackCharset, short options, boolean allowBase64, boolean allowQuotedPrintable, boolean allowTNEF, TSBObject message) {
  int result = 0;
  // Downloads into a temporary stream, parses it with the given charset options and returns
  // parseMessage's code. message.value is set in finally, so it holds the parsed message on
  // success and a null or cleared reference on failure.
  TElMemoryStream tempStream = new TElMemoryStream();
  TElMessage tempMsg = null;
  try {
   fetchMessage(msg, UIDMode, tempStream);
   tempMsg = new TElMessage(SBStrUtils.EmptyString);
   try {
    tempStream.setPosition(0);
    result = tempMsg.parseMessage(tempStream, charset, fallbackCharset, options, allowBase64, allowQuotedPrintable, allowTNEF);
   } catch (Throwable e) {
    Object[] os = {tempMsg};
    SBUtils.freeAndNil(os);
    tempMsg = (TElMessage) os[0];
    throw e;
   }
  } finally {
   Object[] os = {tempStream};
   SBUtils.freeAndNil(os);
   message.value = tempMsg;
  }
  return result;
 }

 protected final void internalBoxOperation(String command, String mailBox, String parameter) {
  // Example: renameBox(Old, New) sends RENAME Old New, each name UTF-7 encoded and quoted when
  // needed; parameter must bring its own leading space.
  String query = command;
  query += " ";
  query += SBIMAPUtils.quoteStringIfNeed(toUTF7(mailBox));
  query += parameter;
  executeQuery(query);
 }

 public final void createBox(String mailBox) {
  internalBoxOperation("CREATE", mailBox, "");
 }

 public final void renameBox(String oldMailBox, String newMailBox) {
  String parameter = " ";
  parameter += SBIMAPUtils.quoteStringIfNeed(toUTF7(newMailBox));
  internalBoxOperation("RENAME", oldMailBox, parameter);
 }

 public final void deleteBox(String mailBox) {
  internalBoxOperation("DELETE", mailBox, "");
 }

 public final void subscribeBox(String mailBox) {
  internalBoxOperation("SUBSCRIBE", mailBox, "");
 }

 public final void unsubscribeBox(String mailBox) {
  internalBoxOperation("UNSUBSCRIBE", mailBox, "");
 }

 protected final String[] getSupportedSASLMechanisms() {
  // Walks the ascending priority list from the end, so results run from highest priority down,
  // stopping at the first entry of 0 or less and skipping mechanisms the server did not announce.
  // Example: x=0, a=1, b=3 with the server offering a and b gives b, a.
  String[] result = new String[0];
  TElStringList mechs = new TElStringList();
  try {
   // walk the priorities from the end and stop at the first non-positive one
   for (int i = FSASLPriorities.getCount() - 1; i >= 0; i--) {
    if (SBStrUtils.strToIntDef(FSASLPriorities.value(i), 0) <= 0) {
     break;
    }
    String name = FSASLPriorities.name(i);
    if (FSASLMechanisms.indexOf(name) < 0) {
     continue;
    }
    mechs.add(name);
   }
   result = new String[mechs.getCount()];
   for (int stop = mechs.getCount() - 1, i = 0; i <= stop; i++) {
    result[i] = mechs.getString(i);
   }
  } finally {
   Object[] os = {mechs};
   SBUtils.freeAndNil(os);
  }
  return result;
 }

 public final void check() {
  // Requires a selected mailbox.
  checkState(TSBIMAPState.imapSelected);
  executeQuery("CHECK");
 }

 public final void idle() {
  // Explicit start: ignores IdleAuto, and when it replaces a running IDLE the timeout thread keeps
  // running.
  tryIdle(true, false, false);
 }

 public final void idleDone() {
  // Stops IDLE without stopping the timeout thread, then restarts it as an automatic start, which
  // happens only if IdleAuto is on.
  tryIdle(false, false, false);
  tryIdle(true, true, true);
 }

 public TSBIMAPAutoCAPAMode getAutoCAPA() {
  TSBIMAPAutoCAPAMode result = TSBIMAPAutoCAPAMode.capaNone;
  result = FAutoCAPA;
  return result;
 }

 public TElStringList getCapabilities() {
  return FCapabilities;
 }

 public boolean getIdleActive() {
  return FIdleActive;
 }

 public boolean getIdleAuto() {
  return FIdleAuto;
 }

 public boolean getIdleSupported() {
  return FIdleSupported;
 }

 public int getIdleTimeout() {
  return FIdleTimeout;
 }

 public String getLastTag() {
  return FLastTag;
 }

 public boolean getLoginDisabled() {
  return FLoginDisabled;
 }

 public String getMailBox() {
  return FMailBox;
 }

 public TElIMAPMailBoxState getMailBoxState() {
  return FMailBoxState;
 }

 public TSBIMAPTextLineEvent getOnCapability() {
  TSBIMAPTextLineEvent result = new TSBIMAPTextLineEvent();
  // Event getters return copies, so changing a returned object does not affect the client; use the
  // setters instead.
  FOnCapability.fpcDeepCopy(result);
  return result;
 }

 public TSBIMAPIdleEvent getOnIdle() {
  TSBIMAPIdleEvent result = new TSBIMAPIdleEvent();
  FOnIdle.fpcDeepCopy(result);
  return result;
 }

 public TSBIMAPLogEvent getOnLog() {
  TSBIMAPLogEvent result = new TSBIMAPLogEvent();
  FOnLog.fpcDeepCopy(result);
  return result;
 }

 public TSBProgressEvent getOnProgress() {
  TSBProgressEvent result = new TSBProgressEvent();
  FOnProgress.fpcDeepCopy(result);
  return result;
 }

 public String getPassword() {
  return FPassword;
 }

 public int getPlainLoginPriority() {
  return FPlainLogin;
 }

 public int getSASLLoginPriority() {
  return FSASLLogin;
 }

 public final int getSASLMechanismPriorities(String mechanism) {
  int result = 0;
  // Public form of getSASLMechanismPriority; 0 for unknown mechanisms.
  result = getSASLMechanismPriority(mechanism);
  return result;
 }

 public TSBSSLMode getSSLMode() {
  TSBSSLMode result = TSBSSLMode.smNone;
  result = FSSLMode;
  return result;
 }

 public boolean getUseSSL() {
  return FUseSSL;
 }

 public String getUsername() {
  return FUsername;
 }

 public void setAutoCAPA(TSBIMAPAutoCAPAMode value) {
  FAutoCAPA = value;
 }

 public void setOnCapability(TSBIMAPTextLineEvent value) {
  // Stores a copy of the handler.
  value.fpcDeepCopy(FOnCapability);
 }

 public void setOnLog(TSBIMAPLogEvent value) {
  value.fpcDeepCopy(FOnLog);
 }

 public void setOnProgress(TSBProgressEvent value) {
  value.fpcDeepCopy(FOnProgress);
 }

 public void setPassword(String value) {
  FPassword = value;
 }

 public void setPlainLoginPriority(int value) {
  FPlainLogin = value;
 }

 public void setSASLLoginPriority(int value) {
  FSASLLogin = value;
 }

 public final void setSASLMechanismPriorities(String mechanism, int priority) {
  // Public form of setSASLMechanismPriority, keeping the list in ascending order.
  setSASLMechanismPriority(mechanism, priority);
 }

 public void setUseSSL(boolean value) {
  FUseSSL = value;
 }

 public void setUsername(String value) {
  FUsername = value;
 }

 public static void fpc_init_typed_consts_helper() {
 }
}
