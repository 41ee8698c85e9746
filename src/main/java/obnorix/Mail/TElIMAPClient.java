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

/**
 * The component implements the Internet Message Access Protocol
 * client.
 */
public class TElIMAPClient extends TElCustomSimpleSSLClient
{
	protected byte[] FBuffer;

	protected int FBufferFirst;

	protected int FBufferLast;

	protected String FLastTag;

	protected TSBIMAPToken FLastToken;

	protected TElStream FLiteralStream;

	protected String FServerResponse;

	protected TSBIMAPState FState;

	protected int FTagCounter;

	protected TSBIMAPLogEvent FOnLog = new TSBIMAPLogEvent();

	protected TSBIMAPTextLineEvent FOnCapability = new TSBIMAPTextLineEvent();

	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

	protected TSBIMAPIdleEvent FOnIdle = new TSBIMAPIdleEvent();

	protected String FPassword = SBStrUtils.EmptyString;

	protected String FUsername = SBStrUtils.EmptyString;

	protected TElCriticalSection FReceiveLock;

	protected TElIMAPTimeoutThread FTimeoutThread;

	protected TElIMAPParser FParser;

	protected TSBSSLMode FSSLMode;

	protected boolean FUseSSL;

	protected TElStringList FSASLMechanisms;

	protected TElStringList FSASLPriorities;

	protected int FPlainLogin;

	protected int FSASLLogin;

	protected boolean FSASLSupported;

	protected boolean FSASL_IR;

	protected boolean FAuthInProgress;

	protected boolean FLoginDisabled;

	protected TSBIMAPAutoCAPAMode FAutoCAPA;

	protected TElStringList FCapabilities;

	protected TPlConverter FFromUTF7;

	protected TPlConverter FToUTF7;

	protected TElIMAPMailBoxesList FMailBoxesList;

	protected TElIMAPMailBoxesList FCurrBoxesList;

	protected String FMailBox;

	protected TElIMAPMailBoxState FMailBoxState;

	protected TElIMAPMailBoxState FCommandBoxState;

	protected TElIMAPFetchResponse FFetchResponse;

	protected TElIMAPAppendResult FAppendResult;

	protected TElIMAPCopyResult FCopyResult;

	protected boolean FIdleSupported;

	protected boolean FIdleActive;

	protected boolean FIdleAuto;

	protected int FIdleTimeout;

	protected TElIMAPIdleUpdate FIdleUpdate;

	protected TElCriticalSection FIdleLock;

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
		super();
		FPort = 143;
		setMaxLineLength(10000);
		FReceiveLock = new TElCriticalSection();
		FTimeoutThread = new TElIMAPTimeoutThread(this);
		FParser = new TElIMAPParser();
		// FSSLMode is first set to smNone so that the setSSLMode call below sees a different mode
		// and applies the port and enabled settings.
		FSSLMode = TSBSSLMode.smNone;
		setSSLMode(TSBSSLMode.smExplicit);
		FSASLMechanisms = new TElStringList();
		FSASLPriorities = new TElStringList();
		FPlainLogin = 1;
		FSASLLogin = 2;
		FSASLSupported = false;
		FSASL_IR = false;
		FAuthInProgress = false;
		FLoginDisabled = false;
		FAutoCAPA = TSBIMAPAutoCAPAMode.capaBoth;
		FCapabilities = new TElStringList();
		// Capability lookups ignore case, and the list is kept sorted.
		FCapabilities.setCaseSensitive(false);
		FCapabilities.setSorted(true);
		FFromUTF7 = new TPlConverter("imap4-utf-7", "utf-16");
		FToUTF7 = new TPlConverter("utf-16", "imap4-utf-7");
		FCurrBoxesList = FMailBoxesList = new TElIMAPMailBoxesList();
		FMailBox = SBStrUtils.EmptyString;
		// FCommandBoxState starts as an alias of FMailBoxState, not a separate object.
		FCommandBoxState = FMailBoxState = new TElIMAPMailBoxState();
		FFetchResponse = null;
		FAppendResult = new TElIMAPAppendResult();
		FCopyResult = new TElIMAPCopyResult();
		FIdleSupported = false;
		FIdleActive = false;
		FIdleAuto = true;
		// 29 minutes, in seconds
		FIdleTimeout = 1740;
		FIdleUpdate = null;
		FIdleLock = new TElCriticalSection();
		FIdleThread = new TElIMAPIdleThread(this);
	}

	/**
	 * Performs the necessary cleanup.
	 */
	@Override
	public void Destroy()
	{
		// The idle and timeout threads are freed before FIdleLock and FReceiveLock, so neither
		// thread outlives the locks.
		Object[] timeoutThreadRef = {FTimeoutThread};
		SBUtils.freeAndNil(timeoutThreadRef);
		FTimeoutThread = (TElIMAPTimeoutThread) timeoutThreadRef[0];
		Object[] idleThreadRef = {FIdleThread};
		SBUtils.freeAndNil(idleThreadRef);
		FIdleThread = (TElIMAPIdleThread) idleThreadRef[0];
		Object[] idleUpdateRef = {FIdleUpdate};
		SBUtils.freeAndNil(idleUpdateRef);
		FIdleUpdate = (TElIMAPIdleUpdate) idleUpdateRef[0];
		// The alias is cleared without being freed, so the shared state object is freed only once,
		// below.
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
		// Passing true to releaseString also wipes the password, unlike the other released
		// strings.
		SBUtils.releaseString(passwordRef, true);
		FPassword = passwordRef[0];
		String[] usernameRef = {FUsername};
		SBUtils.releaseString(usernameRef);
		FUsername = usernameRef[0];
		super.Destroy();
	}

	protected boolean logNeeded()
	{
		// The OnLog event is raised only when a handler is assigned. The dumper output in doLog is
		// written independently of it.
		return FOnLog.method.code != null;
	}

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

	protected final void doProgress(long total, long current, /*var*/ TSBBoolean cancel)
	{
		if (FOnProgress.method.code != null)
		{
			FOnProgress.invoke(this, total, current, /*var*/ cancel);
		}
	}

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
		// Priority 0 means disabled, because getSASLMechanism only reports mechanisms with
		// priority above 0.
		if (!value)
		{
			setSASLMechanismPriority(mechanism, 0);
		}
		else
		{
			setSASLMechanismPriority(mechanism, 1);
		}
	}

	protected final void setSASLMechanismPriority(String mechanism, int priority)
	{
		int i;
		// Any existing entry is removed first, so each mechanism appears at most once in the
		// priority list.
		i = FSASLPriorities.indexOfName(mechanism);
		if (i >= 0)
		{
			FSASLPriorities.remove(i);
		}
		// keep the list ordered by ascending priority
		i = 0;
		// The loop stops at the first entry whose priority is strictly greater, so a new entry
		// goes after existing entries of equal priority. For example, inserting X=1 into [A=0,
		// B=1, C=2] gives [A=0, B=1, X=1, C=2].
		while (!(FSASLPriorities.getCount() <= i || priority < SBStrUtils.strToIntDef(FSASLPriorities.value(i), 0)))
		{
			i++;
		}
		FSASLPriorities.insert(i, mechanism + "=" + SBStrUtils.intToStr(priority));
	}

	public final void setSSLMode(TSBSSLMode mode)
	{
		if (getActive())
		{
			// The mode cannot change on an open connection.
			throw new EElIMAPError(92162, "Cannot perform this operation on open connection");
		}
		if (mode.fpcOrdinal() != FSSLMode.fpcOrdinal())
		{
			// The port moves between 143 and 993 based on the previous mode, but only while it
			// still holds the other default. A custom port is left alone.
			if (FSSLMode.fpcOrdinal() == 1 && getPort() == 993)
			{
				setPort(143);
			}
			else if (FSSLMode.fpcOrdinal() == 2 && getPort() == 143)
			{
				setPort(993);
			}
			FSSLMode = mode;
			setEnabled(mode.fpcOrdinal() == 1);
		}
	}

	public final int getMaxLineLength()
	{
		int length = FBuffer != null ? FBuffer.length : 0;
		return length - 1;
	}

	public final boolean getSASLMechanism(String mechanism)
	{
		// A mechanism counts as enabled only when SASL is supported, the mechanism is listed in
		// FSASLMechanisms, and its priority is positive. An unknown name gets priority 0.
		return FSASLSupported && FSASLMechanisms.indexOf(mechanism) >= 0
			&& SBStrUtils.strToIntDef(FSASLPriorities.value(mechanism), 0) > 0;
	}

	protected final int getSASLMechanismPriority(String mechanism)
	{
		return SBStrUtils.strToIntDef(FSASLPriorities.value(mechanism), 0);
	}

	public final void setIdleAuto(boolean value)
	{
		FIdleAuto = value;
		// Changing this setting re-runs the automatic idle start, so the new value applies to any
		// running IDLE at once.
		tryIdle(true, true, true);
	}

	public final void setIdleTimeout(int value)
	{
		FIdleTimeout = value;
		tryIdle(true, true, true);
	}

	public final void setOnIdle(TSBIMAPIdleEvent value)
	{
		// The handler is copied into FOnIdle before tryIdle runs, because idleStart only proceeds
		// when a handler is assigned.
		value.fpcDeepCopy(FOnIdle);
		tryIdle(true, true, true);
	}

	public final void setMaxLineLength(int value)
	{
		int oldLength = FBuffer != null ? FBuffer.length : 0;
		// The buffer holds one byte more than the maximum line length, and getMaxLineLength
		// subtracts it again. For example, 10000 gives a 10001-byte buffer.
		int newLength = value + 1;
		if (newLength != oldLength)
		{
			// The check is on the buffer size, so the smallest accepted value is 999. Smaller
			// values throw an error and leave the buffer unchanged.
			if (newLength < 1000)
			{
				throw new EElIMAPError(92168, "Line length cannot be lesst then 1000 octets");
			}
			// Unread data between FBufferFirst and FBufferLast must survive the resize. For
			// example, with First=200 and Last=700, 500 bytes are copied to offsets 0..499, then
			// Last=500 and First=0.
			if (FBufferLast != FBufferFirst)
			{
				// If the pending data is longer than the new buffer, the call throws instead of
				// truncating it.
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
				// With nothing pending, the buffer is simply resized and both indices are reset to
				// 0.
				FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FBuffer, new byte[newLength], false, true);
				FBufferFirst = 0;
				FBufferLast = 0;
			}
		}
	}

	protected final String fromUTF7(String value)
	{
		AnsistringClass source = SBUtils.ansiStringOfString(value);
		String[] result = new String[1];
		system.fpc_initialize_array_unicodestring(result, 0);
		FFromUTF7.convertToUnicode(source, result, (short) 0);
		return result[0];
	}

	protected final String toUTF7(String value)
	{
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
		// A running IDLE is stopped before the lock is taken here, because idleStop acquires
		// FIdleLock on its own.
		if (FIdleActive)
		{
			idleStop(restartTimer);
		}
		FIdleLock.acquire();
		try
		{
			// an automatic start is only allowed when IdleAuto is set
			if (FState.fpcOrdinal() != 0 && (!auto || FIdleAuto) && FOnIdle.method.code != null)
			{
				sendCommand("IDLE", "IDLE", true);
				FIdleThread.start();
				FTimeoutThread.start();
				FIdleActive = true;
				// This return still passes through the finally block, so the lock is always
				// released.
				return;
			}
			// Every path that does not start IDLE leaves FIdleActive false.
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
		FIdleLock.acquire();
		try
		{
			if (FIdleActive)
			{
				// DONE is sent before waiting for the idle thread to end. If stopTimer is false,
				// the timeout thread keeps running.
				sendCommand("DONE", "DONE", false);
				if (stopTimer)
				{
					FTimeoutThread.stop();
				}
				// FIdleActive is cleared only after the idle thread has stopped.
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
		// When the server does not support IDLE, this method does nothing.
		if (FIdleSupported)
		{
			// start=false stops IDLE, passing restartTimer on as stopTimer. start=true restarts
			// IDLE, which first stops any IDLE already running.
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
}
