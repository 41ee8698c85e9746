/*
 * Wraps an SSH client for a shell-style session. It configures the client from settings objects,
 * opens the connection, and offers read, write and control calls. These calls either go straight
 * to the client or, in buffered mode, go through queues served by a background pump thread. In
 * buffered mode, writers append to outputBuffer and to a ';'-joined command string under
 * writeLock. The pump thread sends those, then drains incoming data into the stdout and stderr
 * buffers under readLock, where the read methods pick it up. The client reports protocol events
 * through the callback methods, which record exit details, error origin and severity, negotiated
 * algorithms and host-key decisions, and forward events to the owner when it implements
 * SshShellEvents.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.SSHClient.TElSimpleSSHClient;
import obnorix.SSHCommon.SBSSHConstants;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHMemoryKeyStorage;
import obnorix.SSHCommon.TElTerminalInfo;
import obnorix.SSHCommon.TSSHAuthenticationAttemptEvent;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationStartEvent;
import obnorix.SSHCommon.TSSHBannerEvent;
import obnorix.SSHCommon.TSSHCommandCompletedEvent;
import obnorix.SSHCommon.TSSHCommandExecutionEvent;
import obnorix.SSHCommon.TSSHKexInitReceivedEvent;
import obnorix.SSHCommon.TSSHKeyValidateEvent;
import obnorix.SSHCommon.TSSHPasswordChangeRequestEvent;
import obnorix.SSHCommon.TSSHPrivateKeyNeededEvent;

/**
 * Simple SSH client
 */
public class SshClientWrapper extends BaseSigner implements TNotifyEvent.Callback, TSBCloseConnectionEvent.Callback, TSBErrorEvent.Callback, TSSHAuthenticationAttemptEvent.Callback, TSSHAuthenticationFailedEvent.Callback, TSSHAuthenticationStartEvent.Callback, TSSHBannerEvent.Callback, TSSHCommandCompletedEvent.Callback, TSSHCommandExecutionEvent.Callback, TSSHKexInitReceivedEvent.Callback, TSSHKeyValidateEvent.Callback, TSSHPasswordChangeRequestEvent.Callback, TSSHPrivateKeyNeededEvent.Callback {
    /**
     * Pending control commands for the pump thread, such as "eof;keepalive", joined with ';'. It
     * is read and written only while holding writeLock, and the pump takes one entry per pass and
     * empties it when it starts.
     */
    protected String command;
    /**
     * Path of the known-hosts file that the key-validate callback loads from and, on a "save"
     * answer, writes to; when empty, no file is read or written.
     */
    protected String knownHostsPath;
    /**
     * Set by the error callback to 1 when the client reports the error as remote and 0 otherwise;
     * also readable and writable through the ErrorOrigin setting.
     */
    protected int errorOrigin;
    /**
     * Set by the error callback to 2 for a fatal error and 1 otherwise; exposed as the
     * ErrorSeverity setting.
     */
    protected int errorSeverity;
    /**
     * The background thread running runPump in buffered mode, or null when no pump runs. runPump
     * checks it on every pass and stops once it is null or terminated, so clearing it is how
     * stopSession ends the loop.
     */
    protected SshPumpThread pumpThread;
    /**
     * Event sink taken from the owner only when the owner implements SshShellEvents; every
     * callback checks it for null, so without it events are simply dropped.
     */
    protected SshShellEvents listener;
    protected TElSSHMemoryKeyStorage keyStorage;
    protected TElTerminalInfo terminalInfo;
    protected TElSimpleSSHClient client;
    protected TerminalAdapter lineEnding;
    protected AuthSettings proxy;
    protected ConnectionOptions networkSettings;
    protected SshClientSettings algorithms;
    protected SshAlgorithmSettings authInfo;
    protected SshSettingsHolder authenticator;
    protected FileEntry extensions;
    /**
     * Guards stdoutBuffer, stderrBuffer and their counts, which are shared by the pump thread that
     * fills them and the read methods that drain them.
     */
    protected TElSharedResource readLock;
    /**
     * Guards outputBuffer, outputCount and command, which are shared by the write and request
     * methods that fill them and the pump thread that empties them.
     */
    protected TElSharedResource writeLock;
    /**
     * This object's own copy of the client key used for authentication. configureConnection adds
     * it to keyStorage and turns authentication type bit 2 on or off depending on whether it is
     * set.
     */
    protected SshKey privateKey;
    /**
     * Server key seen by the last key-validate callback; dropped and cleared by
     * configureConnection before each new connection.
     */
    protected SshKey hostKey;
    /**
     * When true, reads and writes go through the buffers and the pump thread instead of calling
     * the client directly. It can only change while working is false.
     */
    protected boolean bufferedMode;
    /**
     * True from the moment connect starts opening until stopSession runs. While it is true, a
     * second connect or executeCommand is refused, and so is a mode change.
     */
    protected boolean working;
    /**
     * Size of each read and write chunk the pump uses. runPump reads it once when it starts, so a
     * new BlockSize value only affects the next connection.
     */
    protected int blockSize;
    /**
     * Bytes queued by writeData and writeText in buffered mode. Only the first outputCount bytes
     * are valid, and the pump removes them from the front.
     */
    protected byte[] outputBuffer;
    /**
     * Standard output received by the pump, valid up to stdoutCount. It grows on demand, and the
     * read methods drain it from the front.
     */
    protected byte[] stdoutBuffer;
    /**
     * Extended data received by the pump, valid up to stderrCount, handled the same way as
     * stdoutBuffer.
     */
    protected byte[] stderrBuffer;
    protected int outputCount;
    protected int stdoutCount;
    protected int stderrCount;
    /**
     * Exit details set by the command-completed and close-connection callbacks and cleared by
     * configureConnection. They are returned by getDefaultTimeout, getLegacyName and
     * getDefaultEncoding.
     */
    protected int exitStatus;
    protected String exitMessage;
    protected String exitSignal;

    /**
     * Wires the client to its key storage and terminal info and registers this object for every
     * client event, so all protocol events arrive at the callback methods below.
     */
    public SshClientWrapper(Object owner, Object context) {
        super(owner, context);
        // Events reach a caller only when the owner itself implements SshShellEvents; the listener
        // is set nowhere else.
        if (owner instanceof SshShellEvents) {
            listener = (SshShellEvents) owner;
        }
        keyStorage = new TElSSHMemoryKeyStorage();
        terminalInfo = new TElTerminalInfo();
        client = new TElSimpleSSHClient();
        client.setKeyStorage(keyStorage);
        client.setTerminalInfo(terminalInfo);
        client.setOnError(new TSBErrorEvent(this));
        client.setOnKeyValidate(new TSSHKeyValidateEvent(this));
        client.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this));
        client.setOnAuthenticationSuccess(new TNotifyEvent(this));
        client.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this));
        client.setOnBanner(new TSSHBannerEvent(this));
        client.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this));
        client.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this));
        client.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this));
        client.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this));
        client.setOnCloseConnection(new TSBCloseConnectionEvent(this));
        client.setOnSendCommandRequest(new TSSHCommandExecutionEvent(this));
        client.setOnCommandCompleted(new TSSHCommandCompletedEvent(this));
        // lineEnding wraps the client and is also set as the delegate of authenticator.
        // getLineEnding reads its key to decide which bytes end a line.
        lineEnding = new TerminalAdapter(client);
        proxy = new AuthSettings();
        networkSettings = new ConnectionOptions();
        algorithms = new SshClientSettings();
        authInfo = new SshAlgorithmSettings();
        // authInfo gets an EventForwarder for this object; the authentication and kex callbacks
        // later fill authInfo with the negotiated algorithms and key data.
        authInfo.addAlgorithm(new EventForwarder(this));
        authenticator = new SshSettingsHolder();
        authenticator.setDelegate(lineEnding);
        extensions = new FileEntry();
        readLock = new TElSharedResource();
        writeLock = new TElSharedResource();
        privateKey = null;
        hostKey = null;
        bufferedMode = false;
        working = false;
        blockSize = 65200;
        // The three buffers start at the same 65200 bytes as blockSize. When they run out, each
        // grows to the needed size plus 16384.
        outputBuffer = new byte[65200];
        stdoutBuffer = new byte[65200];
        stderrBuffer = new byte[65200];
        outputCount = 0;
        stdoutCount = 0;
        stderrCount = 0;
        exitStatus = 0;
        exitMessage = "";
        exitSignal = "";
    }

    /**
     * Returns the exit message recorded by the last close-connection or command-completed
     * callback, or "" before any.
     */
    public String getLegacyName() {
        return exitMessage;
    }

    /**
     * Returns the exit status recorded by the last close-connection or command-completed callback;
     * it is 0 before any and after configureConnection.
     */
    public int getDefaultTimeout() {
        return exitStatus;
    }

    /**
     * Handles this class's own setting names first and passes every other name to the base class.
     * Values are parsed through Converter, so an unparsable number or boolean fails there.
     * LocalCharset and RemoteCharset go to setters that store nothing, so reading them back gives
     * "".
     */
    @Override
    protected void applySetting(String name_, String value) {
        if (CoreUtils.sameText(name_, "ErrorOrigin")) {
            errorOrigin = Converter.instance.parseInt(value);
        } else {
            if (CoreUtils.sameText(name_, "ErrorSeverity")) {
                errorSeverity = Converter.instance.parseInt(value);
            } else {
                if (CoreUtils.sameText(name_, "SendCommandEOF")) {
                    client.setSendCommandEOF(Converter.instance.parseBoolean(value));
                } else {
                    if (CoreUtils.sameText(name_, "ThrottleControl")) {
                        client.setThrottleControl(Converter.instance.parseBoolean(value));
                    } else {
                        if (CoreUtils.sameText(name_, "LocalCharset")) {
                            setLocalCharset(value);
                        } else {
                            if (CoreUtils.sameText(name_, "RemoteCharset")) {
                                setRemoteCharset(value);
                            } else {
                                if (CoreUtils.sameText(name_, "BlockSize")) {
                                    // Only the field changes here. A running pump keeps the size
                                    // it read when it started, and the existing buffers stay as
                                    // allocated.
                                    blockSize = Converter.instance.parseInt(value);
                                } else {
                                    if (CoreUtils.sameText(name_, "CommandTimeout")) {
                                        client.setCommandTimeout(Converter.instance.parseInt(value));
                                    } else {
                                        if (CoreUtils.sameText(name_, "EarlyIdString")) {
                                            client.setEarlyIdString(Converter.instance.parseBoolean(value));
                                        } else {
                                            super.applySetting(name_, value);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors applySetting for reads: each known name is formatted from the field or the client
     * property, and unknown names are answered by the base class.
     */
    @Override
    protected String readSetting(String name_) {
        String result;
        if (CoreUtils.sameText(name_, "ErrorOrigin")) {
            result = Converter.instance.formatInt(errorOrigin);
            return result;
        }
        if (CoreUtils.sameText(name_, "ErrorSeverity")) {
            result = Converter.instance.formatInt(errorSeverity);
            return result;
        }
        if (CoreUtils.sameText(name_, "SendCommandEOF")) {
            result = Converter.instance.formatBoolean(client.getSendCommandEOF());
            return result;
        }
        if (CoreUtils.sameText(name_, "ThrottleControl")) {
            result = Converter.instance.formatBoolean(client.getThrottleControl());
            return result;
        }
        if (CoreUtils.sameText(name_, "LocalCharset")) {
            result = getLocalCharset();
            return result;
        }
        if (CoreUtils.sameText(name_, "RemoteCharset")) {
            result = getRemoteCharset();
            return result;
        }
        if (CoreUtils.sameText(name_, "BlockSize")) {
            result = Converter.instance.formatInt(blockSize);
            return result;
        }
        if (CoreUtils.sameText(name_, "CommandTimeout")) {
            result = Converter.instance.formatInt(client.getCommandTimeout());
            return result;
        }
        if (CoreUtils.sameText(name_, "EarlyIdString")) {
            result = Converter.instance.formatBoolean(client.getEarlyIdString());
            return result;
        }
        result = super.readSetting(name_);
        return result;
    }

    /**
     * Used before every write or control call, because writes need a live connection, unlike
     * reads.
     */
    protected void requireConnected() {
        if (!client.getActive()) {
            CoreUtils.throwIntError(1048579, "The client is not connected");
        }
    }

    /**
     * Throws only when the client is inactive and also has nothing left to receive (canReceive(-2)
     * is false), so data that arrived before a close can still be read.
     */
    protected void requireReadable() {
        if (!client.getActive() && !client.canReceive(-2)) {
            CoreUtils.throwIntError(1048579, "The client is not connected");
        }
    }

    /**
     * Background loop of the buffered mode: sends queued commands and data, collects incoming data
     */
    protected void runPump() {
        // Runs on the pump thread in buffered mode and opens the connection itself, so connect
        // returns before the open finishes. Any throwable from the open or the loop lands in the
        // outer catch, which calls stopSession and reports fireDisconnect(0). A normal end by
        // termination skips that report. On both paths pumpThread is cleared last.
        Throwable error;
        try {
            try {
                client.open();
                error = null;
            } catch (Throwable e) {
                error = e;
            }
            // The web-tunnel response (proxy type 3) is copied back before the open error is
            // rethrown, so the caller can inspect it even when the open failed.
            if (proxy.getProxyTypeCode() == 3) {
                proxy.setResponseHeaders(client.getWebTunnelResponseHeaders().getText());
                proxy.setResponseBody(client.getWebTunnelResponseBody());
            }
            if (error != null) {
                throw error;
            } else {
                // bufSize is captured once; both chunk buffers are local to this thread and reused
                // on each pass.
                int bufSize = blockSize;
                byte[] internalBuf, extendedBuf;
                internalBuf = new byte[bufSize];
                extendedBuf = new byte[bufSize];
                // Any commands queued before the open are discarded here.
                command = "";
                String nextCommand;
                int chunk;
                int pos;
                TSBInteger sizeRef = new TSBInteger();
                TSBInteger exSizeRef = new TSBInteger();
                if (null != listener) {
                    listener.fireConnect();
                }
                // lastActivity is updated after each send and receive and drives the idle sleep at
                // the bottom of the loop.
                int lastActivity = (int) SBDateUtils.getTickCount();
                int stdoutSize = -1;
                int stderrSize = -1;
                int pendingOutput = 0;
                for (; ; ) {
                    // The field is copied to a local because stopSession may clear pumpThread from
                    // another thread between the null check and getTerminated.
                    TElThread thread = pumpThread;
                    if (null == thread || thread.getTerminated()) {
                        break;
                    }
                    // The queue is inspected under writeLock, but the actual sending happens after
                    // done(), so writers are not blocked while the client sends.
                    writeLock.waitToWrite();
                    nextCommand = "";
                    chunk = 0;
                    Throwable e = null;
                    try {
                        // Queued output always goes before queued commands. While any output is
                        // pending, no command runs on this pass, so text written before an eof
                        // or disconnect is sent first.
                        if (outputCount == 0 && (command != null ? command.length() : 0) > 0) {
                            // Takes one command per pass: with "eof;disconnect" queued, this pass
                            // runs "eof" and leaves "disconnect" for the next. When pos is below
                            // 1, the whole string is taken as one command and the queue is
                            // emptied.
                            pos = SBStrUtils.stringIndexOf(command, ';');
                            if (pos >= 1) {
                                nextCommand = SBStrUtils.stringSubstring(command, 1, pos - 1);
                                command = SBStrUtils.stringSubstring(command, pos + 1);
                            } else {
                                nextCommand = command;
                                command = "";
                            }
                            chunk = 0;
                        } else {
                            nextCommand = "";
                            if (outputCount > 0) {
                                // Sends at most bufSize bytes per pass and shifts the rest to the
                                // front. Example: with outputCount 100000 and bufSize 65200, this
                                // pass sends 65200 and leaves 34800 for the next.
                                chunk = SBUtils.min(outputCount, bufSize);
                                if (chunk > 0) {
                                    CoreUtils.copyBytes(outputBuffer, 0, internalBuf, 0, chunk);
                                    CoreUtils.copyBytes(outputBuffer, chunk, outputBuffer, 0, outputCount - chunk);
                                    outputCount -= chunk;
                                }
                            } else {
                                chunk = 0;
                            }
                        }
                    } catch (Throwable exception) {
                        e = exception;
                    }
                    writeLock.done();
                    if (null != e) {
                        throw e;
                    }
                    // A command and a data chunk never both run in one pass. A "disconnect"
                    // command ends in stopSession, which clears pumpThread, so the loop ends at
                    // its next check.
                    if ((nextCommand != null ? nextCommand.length() : 0) > 0) {
                        sendSpecial(nextCommand);
                    } else if (chunk > 0) {
                        client.sendData(internalBuf, 0, chunk);
                        writeLock.waitToRead();
                        e = null;
                        try {
                            // The remaining queued size is read under the read side of writeLock
                            // only to report it to fireDataSent.
                            pendingOutput = outputCount;
                        } catch (Throwable exception) {
                            e = exception;
                        }
                        writeLock.done();
                        if (null != e) {
                            throw e;
                        }
                        if (null != listener) {
                            listener.fireDataSent(chunk, pendingOutput);
                        }
                        lastActivity = (int) SBDateUtils.getTickCount();
                    }
                    while (true) {
                        // Drains everything the client can deliver, waiting up to 200 per check,
                        // before the next send; a steady stream of incoming data can therefore
                        // delay queued output.
                        if (!(client.canReceive(200))) {
                            break;
                        }
                        // receiveData takes the buffer capacities in and returns the actual byte
                        // counts in sizeRef and exSizeRef.
                        sizeRef.value = bufSize;
                        exSizeRef.value = bufSize;
                        client.receiveData(internalBuf, sizeRef, extendedBuf, exSizeRef);
                        readLock.waitToWrite();
                        e = null;
                        try {
                            if (sizeRef.value > 0) {
                                // Grows the buffer to the needed size plus 16384 only when it is
                                // too small. Example: stdoutCount 65000 and 1000 new bytes in a
                                // 65200-byte buffer needs 66000, so the buffer becomes 82384
                                // bytes.
                                if ((stdoutBuffer != null ? stdoutBuffer.length : 0) < stdoutCount + sizeRef.value) {
                                    stdoutBuffer = CoreUtils.resizeBytes(stdoutBuffer, stdoutCount + sizeRef.value + 16384);
                                }
                                CoreUtils.copyBytes(internalBuf, 0, stdoutBuffer, stdoutCount, sizeRef.value);
                                stdoutCount += sizeRef.value;
                                // stdoutSize and stderrSize carry the totals out of the lock for
                                // the listener call; they keep their last value, -1 at first,
                                // while that stream gets nothing.
                                stdoutSize = stdoutCount;
                            }
                            if (exSizeRef.value > 0) {
                                if ((stderrBuffer != null ? stderrBuffer.length : 0) < stderrCount + exSizeRef.value) {
                                    stderrBuffer = CoreUtils.resizeBytes(stderrBuffer, stderrCount + exSizeRef.value + 16384);
                                }
                                CoreUtils.copyBytes(extendedBuf, 0, stderrBuffer, stderrCount, exSizeRef.value);
                                stderrCount += exSizeRef.value;
                                stderrSize = stderrCount;
                            }
                        } catch (Throwable exception) {
                            e = exception;
                        }
                        readLock.done();
                        if (null != e) {
                            throw e;
                        }
                        if (null != listener) {
                            if (sizeRef.value > 0) {
                                // Stream 0 is standard output and 1 the extended stream, matching
                                // the stream argument of readStream and readOutput.
                                listener.fireDataReceived(0, sizeRef.value, stdoutSize);
                            }
                            if (exSizeRef.value > 0) {
                                listener.fireDataReceived(1, exSizeRef.value, stderrSize);
                            }
                        }
                        lastActivity = (int) SBDateUtils.getTickCount();
                    }
                    // With ThrottleControl on, the sleep grows with idle time. More than 10000
                    // ticks since the last send or receive sleeps 500, more than 2000 sleeps 300,
                    // and anything less sleeps 0. Example: 5000 idle ticks give 300. With it off
                    // the thread only yields.
                    if (client.getThrottleControl()) {
                        pos = SBDateUtils.tickDiff(lastActivity, (int) SBDateUtils.getTickCount());
                        SBThreading.sleep((pos > 10000) ? 500 : ((pos > 2000) ? 300 : 0));
                    } else {
                        SBThreading.sleep(0);
                    }
                }
            }
        } catch (Throwable throwable) {
            stopSession();
            if (null != listener) {
                listener.fireDisconnect(0);
            }
        }
        // Cleared after both normal and failed exits, so startPump can create a new thread for the
        // next connection.
        pumpThread = null;
    }

    /**
     * The field is assigned before resume so that runPump's first check on the new thread finds it
     * set.
     */
    protected void startPump() {
        pumpThread = new SshPumpThread(this);
        pumpThread.resume();
    }

    /**
     * Tears the session down without failing: close errors and terminate errors are swallowed, and
     * the pump reference is cleared even when terminate throws. working is reset last, so a new
     * connect or a mode change is allowed again.
     */
    protected void stopSession() {
        try {
            if (client.getActive()) {
                client.close(false);
            }
        } catch (Throwable throwable) {
        }
        try {
            TElThread thread = pumpThread;
            if (null != thread) {
                Throwable e = null;
                try {
                    thread.terminate();
                } catch (Throwable throwable) {
                    e = throwable;
                }
                pumpThread = null;
                if (null != e) {
                    throw e;
                }
            }
        } catch (Throwable throwable) {
        }
        working = false;
    }

    /**
     * Package-level entry to fillTransferStats, with the same out parameters.
     */
    void reportTransferStats(Object sender, TSBLong bytesSent, TSBLong bytesReceived, TSBString closeReason) {
        fillTransferStats(sender, bytesSent, bytesReceived, closeReason);
    }

    /**
     * Calls close(true) first, then stopSession. Because the client is then normally inactive,
     * stopSession skips its own close and only stops the pump and clears working.
     */
    public void disconnect() {
        try {
            client.close(true);
        } catch (Throwable throwable) {
        }
        stopSession();
    }

    /**
     * Disconnects; in the buffered mode the request is queued for the pump thread
     */
    public void requestDisconnect() {
        // In buffered mode the disconnect is appended after earlier entries, so "eof" becomes
        // "eof;disconnect" and queued output and commands go out first.
        try {
            if (!client.getActive()) {
                CoreUtils.throwIntError(1048579, "The client is not connected");
            }
            if (bufferedMode) {
                writeLock.waitToWrite();
                Throwable e = null;
                try {
                    command = ((command != null ? command.length() : 0) > 0) ? command + ";disconnect" : "disconnect";
                } catch (Throwable exception) {
                    e = exception;
                }
                writeLock.done();
                if (null != e) {
                    throw e;
                }
            } else {
                disconnect();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends a keep-alive; in the buffered mode the request is queued for the pump thread
     */
    public void requestKeepAlive() {
        // Queues the same way as requestDisconnect; outside buffered mode the keep-alive goes
        // through sendSpecial right away.
        try {
            if (!client.getActive()) {
                CoreUtils.throwIntError(1048579, "The client is not connected");
            }
            if (bufferedMode) {
                writeLock.waitToWrite();
                Throwable e = null;
                try {
                    command = ((command != null ? command.length() : 0) > 0) ? command + ";keepalive" : "keepalive";
                } catch (Throwable exception) {
                    e = exception;
                }
                writeLock.done();
                if (null != e) {
                    throw e;
                }
            } else {
                sendSpecial("keepalive");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Parses names separated by ',' or ';' and switches indices 0 to 2 of SSH2CompStrings on or
     * off. A leading '-' disables a name, while a leading '+' or no prefix enables it, and "all"
     * first applies the flag to every index. Each enabled match gets a priority starting at 10000
     * and falling by 1, so earlier names rank higher. Example: "-all,a,b" disables every index,
     * then gives a 10000 and b 9999 if both are table names.
     */
    protected void applyCompressionAlgorithms(String value) {
        String s;
        int i1, cnt, pos;
        String alg;
        boolean enabled;
        int priority;
        // Commas are turned into ';' so both separators split the same way.
        s = SBStrUtils.stringReplace(value, ",", ";");
        String[] algs = SBStrUtils.stringSplit(s, ';', true);
        cnt = (null != algs) ? algs.length : 0;
        if (cnt - 1 >= 0) {
            priority = 10000;
            for (i1 = 0; ; ) {
                alg = algs[i1];
                // The flag is read from the first character before the prefix is stripped, so "+a"
                // and "a" both enable a.
                enabled = alg.charAt(CoreUtils.baseIndex()) != '-';
                if (alg.charAt(CoreUtils.baseIndex()) == '-' || alg.charAt(CoreUtils.baseIndex()) == '+') {
                    alg = SBStrUtils.stringRemove(alg, 1, 1);
                }
                if (alg != null && alg.equals("all")) {
                    pos = 0;
                    do {
                        client.setCompressionAlgorithm((short) (pos), enabled);
                    } while (!(++pos == 3));
                }
                pos = 0;
                do {
                    // Stops at the first matching table entry. A name with no match changes
                    // nothing and uses up no priority, and so does a disabled match.
                    if (SBStrUtils.stringEquals(alg, SBSSHConstants.SSH2CompStrings[pos], true)) {
                        client.setCompressionAlgorithm((short) (pos), enabled);
                        if (enabled) {
                            client.setCompressionAlgorithmPriority((short) (pos), priority);
                            priority -= 1;
                        }
                        break;
                    }
                } while (!(++pos == 3));
                if (++i1 == cnt) {
                    break;
                }
            }
        }
    }

    /**
     * Same parsing and priority rules as applyCompressionAlgorithms, over indices 0 to 36 of
     * SSH2CipherStrings.
     */
    protected void applyEncryptionAlgorithms(String value) {
        String s;
        int i1, cnt, pos;
        String alg;
        boolean enabled;
        int priority;
        s = SBStrUtils.stringReplace(value, ",", ";");
        String[] algs = SBStrUtils.stringSplit(s, ';', true);
        cnt = (null != algs) ? algs.length : 0;
        if (cnt - 1 >= 0) {
            priority = 10000;
            for (i1 = 0; ; ) {
                alg = algs[i1];
                enabled = alg.charAt(CoreUtils.baseIndex()) != '-';
                if (alg.charAt(CoreUtils.baseIndex()) == '-' || alg.charAt(CoreUtils.baseIndex()) == '+') {
                    alg = SBStrUtils.stringRemove(alg, 1, 1);
                }
                if (alg != null && alg.equals("all")) {
                    pos = 0;
                    do {
                        client.setEncryptionAlgorithm((short) (pos), enabled);
                    } while (!(++pos == 37));
                }
                pos = 0;
                do {
                    if (SBStrUtils.stringEquals(alg, SBSSHConstants.SSH2CipherStrings[pos], true)) {
                        client.setEncryptionAlgorithm((short) (pos), enabled);
                        if (enabled) {
                            client.setEncryptionAlgorithmPriority((short) (pos), priority);
                            priority -= 1;
                        }
                        break;
                    }
                } while (!(++pos == 37));
                if (++i1 == cnt) {
                    break;
                }
            }
        }
    }

    /**
     * Same parsing and priority rules as applyCompressionAlgorithms, over indices 0 to 28 of
     * SSH2KexStrings.
     */
    protected void applyKexAlgorithms(String value) {
        String s;
        int i1, cnt, pos;
        String alg;
        boolean enabled;
        int priority;
        s = SBStrUtils.stringReplace(value, ",", ";");
        String[] algs = SBStrUtils.stringSplit(s, ';', true);
        cnt = (null != algs) ? algs.length : 0;
        if (cnt - 1 >= 0) {
            priority = 10000;
            for (i1 = 0; ; ) {
                alg = algs[i1];
                enabled = alg.charAt(CoreUtils.baseIndex()) != '-';
                if (alg.charAt(CoreUtils.baseIndex()) == '-' || alg.charAt(CoreUtils.baseIndex()) == '+') {
                    alg = SBStrUtils.stringRemove(alg, 1, 1);
                }
                if (alg != null && alg.equals("all")) {
                    pos = 0;
                    do {
                        client.setKexAlgorithm((short) (pos), enabled);
                    } while (!(++pos == 29));
                }
                pos = 0;
                do {
                    if (SBStrUtils.stringEquals(alg, SBSSHConstants.SSH2KexStrings[pos], true)) {
                        client.setKexAlgorithm((short) (pos), enabled);
                        if (enabled) {
                            client.setKexAlgorithmPriority((short) (pos), priority);
                            priority -= 1;
                        }
                        break;
                    }
                } while (!(++pos == 29));
                if (++i1 == cnt) {
                    break;
                }
            }
        }
    }

    /**
     * Same parsing and priority rules as applyCompressionAlgorithms, over indices 0 to 20 of
     * SSH2MacStrings.
     */
    protected void applyMacAlgorithms(String value) {
        String s;
        int i1, cnt, pos;
        String alg;
        boolean enabled;
        int priority;
        s = SBStrUtils.stringReplace(value, ",", ";");
        String[] algs = SBStrUtils.stringSplit(s, ';', true);
        cnt = (null != algs) ? algs.length : 0;
        if (cnt - 1 >= 0) {
            priority = 10000;
            for (i1 = 0; ; ) {
                alg = algs[i1];
                enabled = alg.charAt(CoreUtils.baseIndex()) != '-';
                if (alg.charAt(CoreUtils.baseIndex()) == '-' || alg.charAt(CoreUtils.baseIndex()) == '+') {
                    alg = SBStrUtils.stringRemove(alg, 1, 1);
                }
                if (alg != null && alg.equals("all")) {
                    pos = 0;
                    do {
                        client.setMACAlgorithm((short) (pos), enabled);
                    } while (!(++pos == 21));
                }
                pos = 0;
                do {
                    if (SBStrUtils.stringEquals(alg, SBSSHConstants.SSH2MacStrings[pos], true)) {
                        client.setMACAlgorithm((short) (pos), enabled);
                        if (enabled) {
                            client.setMACAlgorithmPriority((short) (pos), priority);
                            priority -= 1;
                        }
                        break;
                    }
                } while (!(++pos == 21));
                if (++i1 == cnt) {
                    break;
                }
            }
        }
    }

    /**
     * Same parsing and priority rules as applyCompressionAlgorithms, over indices 0 to 40 of
     * SSH2PublicStrings.
     */
    protected void applyPublicKeyAlgorithms(String value) {
        String s;
        int i1, cnt, pos;
        String alg;
        boolean enabled;
        int priority;
        s = SBStrUtils.stringReplace(value, ",", ";");
        String[] algs = SBStrUtils.stringSplit(s, ';', true);
        cnt = (null != algs) ? algs.length : 0;
        if (cnt - 1 >= 0) {
            priority = 10000;
            for (i1 = 0; ; ) {
                alg = algs[i1];
                enabled = alg.charAt(CoreUtils.baseIndex()) != '-';
                if (alg.charAt(CoreUtils.baseIndex()) == '-' || alg.charAt(CoreUtils.baseIndex()) == '+') {
                    alg = SBStrUtils.stringRemove(alg, 1, 1);
                }
                if (alg != null && alg.equals("all")) {
                    pos = 0;
                    do {
                        client.setPublicKeyAlgorithm((short) (pos), enabled);
                    } while (!(++pos == 41));
                }
                pos = 0;
                do {
                    if (SBStrUtils.stringEquals(alg, SBSSHConstants.SSH2PublicStrings[pos], true)) {
                        client.setPublicKeyAlgorithm((short) (pos), enabled);
                        if (enabled) {
                            client.setPublicKeyAlgorithmPriority((short) (pos), priority);
                            priority -= 1;
                        }
                        break;
                    }
                } while (!(++pos == 41));
                if (++i1 == cnt) {
                    break;
                }
            }
        }
    }

    /**
     * Prepares the client for one connection and must run before each open. Order matters: the
     * predefined configuration is applied first, and the per-family algorithm lists then override
     * it. It also sets the target, authentication types, proxy, local network and DNS options, and
     * clears the exit details of any earlier command.
     */
    protected void configureConnection(String address, int port) {
        if (null != hostKey) {
            CoreUtils.ignore(hostKey);
            hostKey = null;
        }
        // Keys from an earlier connection are removed, so only the current privateKey, if any, is
        // offered.
        keyStorage.clear();
        client.configure(algorithms.getPredefinedConfiguration());
        applyPublicKeyAlgorithms(algorithms.getPublicKeyAlgorithms());
        applyKexAlgorithms(algorithms.getKexAlgorithms());
        applyEncryptionAlgorithms(algorithms.getCipherAlgorithms());
        applyMacAlgorithms(algorithms.getMacAlgorithms());
        applyCompressionAlgorithms(algorithms.getCompressionAlgorithms());
        client.setAutoAdjustCiphers(algorithms.isAutoAdjustCiphers());
        client.setCompressionLevel(algorithms.getCompressionLevel());
        client.setForceCompression(algorithms.isForceCompression());
        client.setDefaultWindowSize(algorithms.getDefaultWindowSize());
        client.setMinWindowSize(algorithms.getMinWindowSize());
        client.setMaxSSHPacketSize(algorithms.getMaxSSHPacketSize());
        client.setObfuscateHandshake(algorithms.isObfuscateHandshake());
        client.setObfuscationPassword(algorithms.getObfuscationPassword());
        client.setSoftwareName(algorithms.getSoftwareName());
        client.setRequestPasswordChange(algorithms.isRequestPasswordChange());
        client.setAddress(address);
        // Port 0 means the default 22; any other value is used as given.
        client.setPort((!(0 == port)) ? port : 22);
        // Authentication type bit value 2 is set only while a private key is stored and cleared
        // otherwise; the other bits keep their current value.
        if (null != privateKey) {
            keyStorage.add(privateKey.getKey());
            client.setAuthenticationTypes(client.getAuthenticationTypes() | 2);
        } else {
            client.setAuthenticationTypes(client.getAuthenticationTypes() & (~2));
        }
        // Proxy type codes 1 and 2 fill the SOCKS fields and differ only in the SOCKS version
        // value. Code 3 fills the web-tunnel fields, and 4 is refused with an error. Any other
        // code clears both sets, so settings from an earlier connection do not carry over.
        switch (proxy.getProxyTypeCode()) {
            case 1:
            case 2:
                client.setUseSocks(proxy.isUseProxy());
                client.setSocksUserCode(proxy.getUsername());
                client.setSocksPassword(proxy.getPassword());
                client.setSocksServer(proxy.getServer());
                client.setSocksPort(proxy.getPort());
                // SOCKS authentication is turned on only when a proxy username is given.
                if (!SBStrUtils.stringIsEmpty(proxy.getUsername())) {
                    client.setSocksAuthentication(1);
                } else {
                    client.setSocksAuthentication(0);
                }
                client.setSocksUseIPv6(proxy.isUseIPv6());
                if (2 == proxy.getProxyTypeCode()) {
                    client.setSocksVersion(1);
                } else {
                    client.setSocksVersion(0);
                }
                break;
            case 3:
                client.setUseSocks(false);
                client.setWebTunnelUserId(proxy.getUsername());
                client.setWebTunnelPassword(proxy.getPassword());
                client.setWebTunnelAddress(proxy.getServer());
                client.setWebTunnelPort(proxy.getPort());
                client.getWebTunnelRequestHeaders().setText(proxy.getRequestHeaders());
                client.setWebTunnelAuthentication(proxy.getAuthType());
                break;
            case 4:
                CoreUtils.throwIntError(1048578, "Cannot use the HTTP proxy server");
                break;
            default:
                client.setUseSocks(false);
                client.setSocksUserCode("");
                client.setSocksPassword("");
                client.setSocksServer("");
                client.setSocksPort(0);
                client.setSocksAuthentication(0);
                client.setSocksUseIPv6(false);
                client.setWebTunnelUserId("");
                client.setWebTunnelPassword("");
                client.setWebTunnelAddress("");
                client.setWebTunnelPort(0);
                client.getWebTunnelRequestHeaders().setText("");
                client.getWebTunnelResponseHeaders().setText("");
                client.setWebTunnelAuthentication(0);
        }
        client.setLocalAddress(networkSettings.getLocalAddress());
        client.setLocalPort(networkSettings.getLocalPort());
        client.setSocketTimeout(networkSettings.getTimeout());
        client.setIncomingSpeedLimit(networkSettings.getIncomingSpeedLimit());
        client.setOutgoingSpeedLimit(networkSettings.getOutgoingSpeedLimit());
        client.setUseIPv6(networkSettings.isUseIPv6());
        client.getDNS().setPort((short) (networkSettings.getDNSPort()));
        networkSettings.loadDNSServers(client.getDNS().getServers());
        client.getDNS().setQueryTimeout(networkSettings.getDNSQueryTimeout());
        client.getDNS().setTotalTimeout(networkSettings.getDNSTotalTimeout());
        // DNS mode 1 disables the client resolver. Modes 2 and 3 enable it, with security off and
        // on respectively and with different allowed statuses. Other modes leave the enabled flag
        // as it was.
        switch (networkSettings.getDNSMode()) {
            case 1:
                client.getDNS().setEnabled(false);
                break;
            case 2:
                client.getDNS().setEnabled(true);
                client.getDNS().setAllowStatuses((byte) (11));
                client.getDNS().setUseSecurity(false);
                break;
            case 3:
                client.getDNS().setEnabled(true);
                client.getDNS().setAllowStatuses((byte) (8));
                client.getDNS().setUseSecurity(true);
                break;
            default:
                break;
        }
        exitStatus = 0;
        exitMessage = "";
        exitSignal = "";
    }

    /**
     * Connects the client to the server
     *
     * @param address host name or IP address
     * @param port    service port
     */
    public void connect(String address, int port) {
        try {
            // The checks run in this order: address present, client not active, no session in
            // progress. The first failure throws, and nothing is configured.
            if (CoreUtils.isNullOrEmpty(address)) {
                CoreUtils.throwIntError(1048577, "No address specified");
            }
            if (client.getActive()) {
                CoreUtils.throwIntError(1048579, "The component is already connected");
            }
            if (working) {
                CoreUtils.throwIntError(34603010, "Component is in working state");
            }
            configureConnection(address, port);
            // The intercept hook sees the fully configured client before it opens.
            fireIntercept(0, "SSHClient.BeforeOpen.SSHClient", client);
            working = true;
            // In buffered mode this returns at once and the pump opens the connection, so open
            // errors are then reported through fireDisconnect instead of being thrown here.
            if (bufferedMode) {
                startPump();
            } else {
                Throwable e;
                try {
                    try {
                        // On an open failure the session is torn down and the error rethrown with
                        // "Connection failed". The tunnel response below is still captured before
                        // that stored error is thrown.
                        client.open();
                    } catch (Exception ex) {
                        stopSession();
                        StreamUtils.throwWithMessage(ex, "Connection failed");
                    }
                    e = null;
                } catch (Throwable exception) {
                    e = exception;
                }
                if (3 == proxy.getProxyTypeCode()) {
                    proxy.setResponseHeaders(client.getWebTunnelResponseHeaders().getText());
                    proxy.setResponseBody(client.getWebTunnelResponseBody());
                }
                if (null != e) {
                    throw e;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Checks whether data is coming from the server
     *
     * @param timeout operation timeout
     */
    public boolean waitForData(int timeout) {
        // Requires a readable client and a session in progress (working set by connect).
        try {
            requireReadable();
            if (!working) {
                CoreUtils.throwIntError(34603010, "Component is in working state");
            }
            boolean result = true;
            // Buffered mode does not watch for arrivals. If both buffers are empty it sleeps the
            // whole timeout once and checks again. Example: with timeout 500 and data arriving
            // after 100, it returns true only after 500.
            if (bufferedMode) {
                readLock.waitToRead();
                Throwable e = null;
                try {
                    result = (stdoutCount > 0) || (stderrCount > 0);
                } catch (Throwable exception) {
                    e = exception;
                    result = false;
                }
                readLock.done();
                if (null != e) {
                    throw e;
                }
                if (!result) {
                    SBThreading.sleep(timeout);
                    readLock.waitToRead();
                    e = null;
                    try {
                        result = (stdoutCount > 0) || (stderrCount > 0);
                    } catch (Throwable exception) {
                        e = exception;
                    }
                    readLock.done();
                    if (null != e) {
                        throw e;
                    }
                }
            } else {
                try {
                    result = client.canReceive(timeout);
                } catch (XmlSecurityException ex) {
                    throw ex;
                } catch (Exception ex) {
                    // A receive error is ignored while the client still reports pending data,
                    // which leaves result true; only when nothing is pending is it rethrown as a
                    // read failure.
                    if (!client.canReceive(-2)) {
                        StreamUtils.throwCoded(ex, 1048833, "Failed to read data from the connection");
                        result = false;
                    }
                }
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Receives all lines of data available from the specified input stream
     *
     * @param stream input stream to read from: 0 for the standard one, otherwise the extended one
     */
    public String readStream(int stream) {
        // In buffered mode, takes the whole content of the chosen buffer, empties it, and returns
        // "" when it was empty. The write side of readLock is used because the count is reset.
        // Bytes are decoded as UTF-8 when the client uses UTF-8 and through stringOfBytes
        // otherwise.
        try {
            String result = null;
            requireReadable();
            if (bufferedMode) {
                result = "";
                readLock.waitToWrite();
                Throwable e = null;
                try {
                    if (0 == stream) {
                        if (stdoutCount > 0) {
                            result = client.getUseUTF8() ? SBStrUtils.utf8ToStr(SBBufferUtils.cloneArrayPtr(stdoutBuffer, 0, stdoutCount)) : SBUtils.stringOfBytes(stdoutBuffer, 0, stdoutCount);
                            stdoutCount = 0;
                        }
                    } else {
                        if (stderrCount > 0) {
                            result = client.getUseUTF8() ? SBStrUtils.utf8ToStr(SBBufferUtils.cloneArrayPtr(stderrBuffer, 0, stderrCount)) : SBUtils.stringOfBytes(stderrBuffer, 0, stderrCount);
                            stderrCount = 0;
                        }
                    }
                } catch (Throwable exception) {
                    e = exception;
                }
                readLock.done();
                if (null != e) {
                    throw e;
                }
            } else {
                // Outside buffered mode, the client's receiveText or receiveExtendedText supplies
                // the text directly.
                try {
                    if (0 == stream) {
                        result = client.receiveText();
                    } else {
                        result = client.receiveExtendedText();
                    }
                } catch (XmlSecurityException ex) {
                    throw ex;
                } catch (Exception ex) {
                    StreamUtils.throwCoded(ex, 1048833, "Failed to read data from the connection");
                }
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Receives all lines of data available from the server
     */
    public String readText() {
        // Same as readStream with stream 0: drains the whole stdout buffer in buffered mode or
        // calls receiveText otherwise.
        try {
            String result = null;
            requireReadable();
            if (bufferedMode) {
                readLock.waitToWrite();
                Throwable e = null;
                try {
                    if (stdoutCount > 0) {
                        result = client.getUseUTF8() ? SBStrUtils.utf8ToStr(SBBufferUtils.cloneArrayPtr(stdoutBuffer, 0, stdoutCount)) : SBUtils.stringOfBytes(stdoutBuffer, 0, stdoutCount);
                        stdoutCount = 0;
                    } else {
                        result = "";
                    }
                } catch (Throwable exception) {
                    e = exception;
                }
                readLock.done();
                if (null != e) {
                    throw e;
                }
            } else {
                try {
                    result = client.receiveText();
                } catch (XmlSecurityException ex) {
                    throw ex;
                } catch (Exception ex) {
                    StreamUtils.throwCoded(ex, 1048833, "Failed to read data from the connection");
                }
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Receives data from the server
     *
     * @param numBytes number of bytes to read
     */
    public byte[] readBytes(int numBytes) {
        // In buffered mode, reads only from the stdout buffer; the extended stream needs
        // readOutput.
        try {
            requireReadable();
            if (bufferedMode) {
                byte[] result = null;
                readLock.waitToWrite();
                Throwable e = null;
                try {
                    if (stdoutCount > 0) {
                        // Returns at most numBytes and shifts the rest to the front. Example: with
                        // 10 bytes buffered and numBytes 4, it returns 4 bytes and leaves 6. An
                        // empty buffer gives an empty array, not null.
                        int count = SBUtils.min(numBytes, stdoutCount);
                        result = new byte[count];
                        CoreUtils.copyBytes(stdoutBuffer, 0, result, 0, count);
                        CoreUtils.copyBytes(stdoutBuffer, count, stdoutBuffer, 0, stdoutCount - count);
                        stdoutCount -= count;
                    } else {
                        result = CoreUtils.emptyBytes();
                    }
                } catch (Throwable exception) {
                    e = exception;
                }
                readLock.done();
                if (null != e) {
                    throw e;
                }
                return result;
            } else {
                byte[] result;
                TSBInteger sizeRef = new TSBInteger();
                TSBInteger exSizeRef = new TSBInteger();
                byte[] secondaryBuf;
                exSizeRef.value = 0;
                // Outside buffered mode, a buffer of numBytes is passed with no extended buffer,
                // and the result is trimmed to the count the client returns.
                sizeRef.value = numBytes;
                result = new byte[sizeRef.value];
                secondaryBuf = new byte[exSizeRef.value];
                try {
                    client.receiveData(result, sizeRef, null, exSizeRef);
                    result = CoreUtils.resizeBytes(result, sizeRef.value);
                } catch (XmlSecurityException ex) {
                    throw ex;
                } catch (Exception ex) {
                    StreamUtils.throwCoded(ex, 1048833, "Failed to read data from the connection");
                }
                return result;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Receives data from the server
     *
     * @param stream   input stream: 0 for the standard one, otherwise the extended one
     * @param numBytes number of bytes to read
     */
    public byte[] readOutput(int stream, int numBytes) {
        try {
            requireReadable();
            // Buffered mode works like readBytes but takes from stdout for stream 0 and from
            // stderr otherwise.
            if (bufferedMode) {
                byte[] result = null;
                readLock.waitToWrite();
                Throwable e = null;
                try {
                    if (0 == stream) {
                        if (stdoutCount > 0) {
                            int count = SBUtils.min(numBytes, stdoutCount);
                            result = new byte[count];
                            CoreUtils.copyBytes(stdoutBuffer, 0, result, 0, count);
                            CoreUtils.copyBytes(stdoutBuffer, count, stdoutBuffer, 0, stdoutCount - count);
                            stdoutCount -= count;
                        } else {
                            result = CoreUtils.emptyBytes();
                        }
                    } else {
                        if (stderrCount > 0) {
                            int count = SBUtils.min(numBytes, stderrCount);
                            result = new byte[count];
                            CoreUtils.copyBytes(stderrBuffer, 0, result, 0, count);
                            CoreUtils.copyBytes(stderrBuffer, count, stderrBuffer, 0, stderrCount - count);
                            stderrCount -= count;
                        } else {
                            result = CoreUtils.emptyBytes();
                        }
                    }
                } catch (Throwable exception) {
                    e = exception;
                }
                readLock.done();
                if (null != e) {
                    throw e;
                }
                return result;
            } else {
                byte[] result;
                TSBInteger sizeRef = new TSBInteger();
                TSBInteger exSizeRef = new TSBInteger();
                sizeRef.value = numBytes;
                exSizeRef.value = 0;
                result = new byte[sizeRef.value];
                try {
                    if (0 == stream) {
                        client.receiveData(result, sizeRef, null, exSizeRef);
                    } else {
                        // For the extended stream, the result buffer is passed in the extended
                        // position with sizeRef as its size, so sizeRef again holds the count used
                        // for trimming.
                        client.receiveData(null, exSizeRef, result, sizeRef);
                    }
                    result = CoreUtils.resizeBytes(result, sizeRef.value);
                } catch (XmlSecurityException ex) {
                    throw ex;
                } catch (Exception ex) {
                    StreamUtils.throwCoded(ex, 1048833, "Failed to read data from the connection");
                }
                return result;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends data to the server
     *
     * @param data data to send
     */
    public void writeData(byte[] data) {
        // Buffered mode only appends to outputBuffer and returns; the pump sends the bytes later
        // in chunks of blockSize. Null or empty data queues nothing. Outside buffered mode the
        // bytes go out at once.
        try {
            int cnt;
            requireConnected();
            if (bufferedMode) {
                cnt = (data != null) ? data.length : 0;
                if (cnt > 0) {
                    writeLock.waitToWrite();
                    Throwable e = null;
                    try {
                        // Grows to the needed size plus 16384 when the queue would overflow.
                        // Example: 65000 queued plus 1000 new in a 65200-byte buffer grows it to
                        // 82384.
                        if (outputCount + cnt > ((outputBuffer != null) ? outputBuffer.length : 0)) {
                            outputBuffer = CoreUtils.resizeBytes(outputBuffer, outputCount + cnt + 16384);
                        }
                        CoreUtils.copyBytes(data, 0, outputBuffer, outputCount, cnt);
                        outputCount += cnt;
                    } catch (Throwable exception) {
                        e = exception;
                    }
                    writeLock.done();
                    if (null != e) {
                        throw e;
                    }
                }
            } else {
                try {
                    client.sendData(data, 0, (data != null) ? data.length : 0);
                } catch (XmlSecurityException ex) {
                    throw ex;
                } catch (Exception ex) {
                    StreamUtils.throwCoded(ex, 1048834, "Failed to write data to the connection");
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Converts the string to its binary representation and sends to the server
     *
     * @param data          data to send
     * @param useLineEnding set to true to include the line ending into data
     */
    public void writeText(String data, boolean useLineEnding) {
        // The text and the optional line ending are encoded first and appended under one lock, so
        // no other writer's bytes can land between them.
        try {
            byte[] enc;
            int textLength, lineEndingLength;
            requireConnected();
            if (bufferedMode) {
                // Encoding follows the client's UTF-8 flag, the same rule readStream uses for
                // decoding.
                enc = (byte[]) (client.getUseUTF8() ? SBStrUtils.strToUTF8(data) : SBUtils.bytesOfString(data));
                byte[] le = useLineEnding ? getLineEnding() : CoreUtils.emptyBytes();
                textLength = (enc != null) ? enc.length : 0;
                lineEndingLength = (le != null) ? le.length : 0;
                if (textLength + lineEndingLength > 0) {
                    writeLock.waitToWrite();
                    Throwable e = null;
                    try {
                        if (outputCount + textLength + lineEndingLength > ((outputBuffer != null) ? outputBuffer.length : 0)) {
                            outputBuffer = CoreUtils.resizeBytes(outputBuffer, outputCount + textLength + lineEndingLength + 16384);
                        }
                        if (textLength > 0) {
                            CoreUtils.copyBytes(enc, 0, outputBuffer, outputCount, textLength);
                        }
                        if (lineEndingLength > 0) {
                            CoreUtils.copyBytes(le, 0, outputBuffer, outputCount + textLength, lineEndingLength);
                        }
                        outputCount += textLength + lineEndingLength;
                    } catch (Throwable exception) {
                        e = exception;
                    }
                    writeLock.done();
                    if (null != e) {
                        throw e;
                    }
                }
            } else {
                try {
                    // Outside buffered mode, the text and the line ending go out in two separate
                    // sends.
                    client.sendText(data);
                    if (useLineEnding) {
                        byte[] le = getLineEnding();
                        if (((le != null) ? le.length : 0) > 0) {
                            client.sendData(le, 0, (le != null) ? le.length : 0);
                        }
                    }
                } catch (XmlSecurityException ex) {
                    throw ex;
                } catch (Exception ex) {
                    StreamUtils.throwCoded(ex, 1048834, "Failed to write data to the connection");
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends a special character to the server
     *
     * @param code character code: eof, keepalive, or disconnect
     */
    public void sendSpecial(String code) {
        // Runs the control action at once, even in buffered mode; the pump also uses this to
        // execute queued commands. The code is compared in lower case, so "EOF" works, and
        // "disconnect" goes through disconnect and so stops the session.
        try {
            requireConnected();
            String lower = SBStrUtils.stringToLower(code);
            try {
                if (lower != null && lower.equals("eof")) {
                    client.sendEOF();
                } else if (lower != null && lower.equals("keepalive")) {
                    client.sendKeepAlive();
                } else if (lower != null && lower.equals("disconnect")) {
                    disconnect();
                } else {
                    CoreUtils.throwIntError(1048577, "Unsupported special character");
                }
            } catch (XmlSecurityException ex) {
                throw ex;
            } catch (Exception ex) {
                StreamUtils.throwCoded(ex, 1048834, "Failed to write data to the connection");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sends a special character to the server; in the buffered mode it is queued for the pump thread
     *
     * @param code character code: eof, keepalive, or disconnect
     */
    public void sendControl(String code) {
        // The code is checked before anything is queued, so the pump never meets an unsupported
        // entry. The lower-case form is queued: "EOF" sent while "keepalive" is pending gives
        // "keepalive;eof".
        try {
            requireConnected();
            String lower = SBStrUtils.stringToLower(code);
            if (!((lower != null && lower.equals("eof")) || (lower != null && lower.equals("disconnect")) || (lower != null && lower.equals("keepalive")))) {
                CoreUtils.throwIntError(1048577, "Unsupported special character");
            }
            if (bufferedMode) {
                writeLock.waitToWrite();
                Throwable e = null;
                try {
                    command = (((command != null) ? command.length() : 0) > 0) ? command + ";" + lower : lower;
                } catch (Throwable exception) {
                    e = exception;
                }
                writeLock.done();
                if (null != e) {
                    throw e;
                }
            } else {
                sendSpecial(code);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Connects to the server and executes the command
     *
     * @param address    host name or IP address
     * @param port       service port
     * @param command    command to execute
     * @param useOutput  set to true to return the result of the single-value call
     * @param readStdErr flag passed to the single-value call
     * @return command output
     */
    public byte[] executeCommand(String address, int port, String command, boolean useOutput, boolean readStdErr) {
        // Runs one command over a fresh connection without setting working or starting the pump,
        // so bufferedMode has no effect here. The same idle checks and configureConnection as in
        // connect run first.
        try {
            if (CoreUtils.isNullOrEmpty(address)) {
                CoreUtils.throwIntError(1048577, "No address specified");
            }
            if (client.getActive()) {
                CoreUtils.throwIntError(1048579, "The component is already connected");
            }
            if (working) {
                CoreUtils.throwIntError(34603010, "Component is in working state");
            }
            configureConnection(address, port);
            fireIntercept(0, "SSHClient.BeforeExecuteCommand.SSHClient", client);
            byte[] result;
            try {
                if (useOutput) {
                    result = client.executeCommand(command, readStdErr);
                } else {
                    // The other executeCommand overload fills holder[0], and its bytes are cloned
                    // before being returned.
                    byte[][] holder = new byte[][]{new byte[0]};
                    client.executeCommand(command, holder);
                    result = CoreUtils.cloneBytes(holder[0]);
                }
            } catch (XmlSecurityException ex) {
                throw ex;
            } catch (Exception ex) {
                // Failures other than XmlSecurityException are rethrown with a coded "Command
                // execution failed" message.
                StreamUtils.throwCoded(ex, 34603011, "Command execution failed");
                result = null;
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Always returns "", since setLocalCharset stores nothing; the remote pair behaves the same.
     */
    public String getLocalCharset() {
        return "";
    }

    public void setLocalCharset(String value) {

    }

    public String getRemoteCharset() {
        return "";
    }

    public void setRemoteCharset(String value) {

    }

    /**
     * Returns the exit signal recorded by the last close-connection or command-completed callback.
     */
    public String getDefaultEncoding() {
        return exitSignal;
    }

    /**
     * Returns the commands text
     */
    public String getCommandsText() {
        // The commands text is kept in the client's list, and setCommands replaces it.
        return client.getCommands().getText();
    }

    public SshKey getHostKey() {
        return hostKey;
    }

    /**
     * Returns whether the client is connected
     */
    public boolean isActive() {
        return client.getActive();
    }

    public ConnectionOptions getNetworkSettings() {
        return networkSettings;
    }

    /**
     * Returns the number of authentication attempts
     */
    public int getAuthAttempts() {
        return client.getAuthAttempts();
    }

    public SshAlgorithmSettings getAuthInfo() {
        return authInfo;
    }

    public SshKey getPrivateKey() {
        return privateKey;
    }

    public AuthSettings getProxy() {
        return proxy;
    }

    public FileEntry getExtensionsEntry() {
        return extensions;
    }

    public SshClientSettings getAlgorithms() {
        return algorithms;
    }

    public void setSubsystem(String value) {
        client.setSubsystem(value);
    }

    public void setUsername(String value) {
        client.setUsername(value);
    }

    public void setAuthAttempts(int value) {
        client.setAuthAttempts(value);
    }

    public void setPassword(String value) {
        client.setPassword(value);
    }

    /**
     * Returns the status of the buffered mode
     */
    public boolean isBufferedMode() {
        return bufferedMode;
    }

    /**
     * Returns the current subsystem
     */
    public String getSubsystem() {
        return client.getSubsystem();
    }

    /**
     * Returns the password
     */
    public String getPassword() {
        return client.getPassword();
    }

    /**
     * Copies the key content into this object's own SshKey instead of keeping the caller's
     * instance, and null drops the stored key. The change takes effect at the next
     * configureConnection.
     */
    public void setPrivateKey(SshKey value) {
        if (null == value) {
            if (null != privateKey) {
                CoreUtils.ignore(privateKey);
                privateKey = null;
            }
        } else {
            if (!(null != privateKey)) {
                privateKey = new SshKey();
            }
            privateKey.setKey(value.getKey());
        }
    }

    public void setCommands(String value) {
        client.getCommands().setText(value);
    }

    /**
     * Refused while working, so the read and write paths cannot switch between direct and queued
     * in the middle of a session.
     */
    public void setBufferedMode(boolean value) {
        if (working) {
            CoreUtils.throwIntError(34603010, "Cannot change mode when active");
        } else {
            bufferedMode = value;
        }
    }

    /**
     * Returns the username to authenticate with the server
     */
    public String getUsername() {
        return client.getUsername();
    }

    public String getKnownHostsPath() {
        return knownHostsPath;
    }

    public void setKnownHostsPath(String value) {
        knownHostsPath = value;
    }

    public SshSettingsHolder getAuthenticator() {
        return authenticator;
    }

    /**
     * Uses the adapter's key bytes when they are non-empty and a single byte 10 otherwise.
     * Example: with an empty key, writeText appends one byte of value 10.
     */
    protected byte[] getLineEnding() {
        byte[] key = lineEnding.getKey();
        return (((key != null) ? key.length : 0) > 0) ? lineEnding.getKey() : new byte[]{(byte) 10};
    }

    /**
     * Fills the three out parameters from the client's byte totals and its server close reason.
     */
    protected void fillTransferStats(Object sender, TSBLong bytesSent, TSBLong bytesReceived, TSBString closeReason) {
        bytesSent.value = client.getTotalBytesSent();
        bytesReceived.value = client.getTotalBytesReceived();
        closeReason.value = client.getServerCloseReason();
    }

    /**
     * Registered through setOnAuthenticationSuccess, the only TNotifyEvent this class sets, so it
     * runs after a successful authentication and forwards fireAuthSucceeded.
     */
    @Override
    public final void tNotifyEventCallback(TObject Sender) {
        if (null != listener) {
            listener.fireAuthSucceeded();
        }
    }

    /**
     * Records the exit details from the client sending the event. The listener hears a close with
     * reason crError as 0 and one with crClose as 1; other reasons are not reported.
     */
    @Override
    public final void tsbCloseConnectionEventCallback(TObject Sender, TSBCloseReason Reason) {
        exitStatus = ((Sender instanceof TElSimpleSSHClient) ? (TElSimpleSSHClient) Sender : null).getExitStatus();
        exitMessage = ((Sender instanceof TElSimpleSSHClient) ? (TElSimpleSSHClient) Sender : null).getExitMessage();
        exitSignal = ((Sender instanceof TElSimpleSSHClient) ? (TElSimpleSSHClient) Sender : null).getExitSignal();
        if (null != listener && Reason != null) {
            if (Reason == TSBCloseReason.crError) {
                listener.fireDisconnect(0);
            } else if (Reason == TSBCloseReason.crClose) {
                listener.fireDisconnect(1);
            }
        }
    }

    /**
     * Records severity and origin before notifying, so a listener can read ErrorSeverity and
     * ErrorOrigin inside fireError. Fatal errors are then thrown back into the client with their
     * code, while non-fatal ones only update the fields.
     */
    @Override
    public final void tsbErrorEventCallback(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote) {
        int position;
        if (Fatal) {
            errorSeverity = 2;
        } else {
            errorSeverity = 1;
        }
        if (Remote) {
            position = 1;
        } else {
            position = 0;
        }
        errorOrigin = position;
        if (null != listener) {
            listener.fireError(ErrorCode, "");
        }
        if (Fatal) {
            CoreUtils.throwIntError(ErrorCode, "SSH protocol error");
        }
    }

    /**
     * For authentication type 2, copies the stored private key's algorithm, SHA-256 fingerprint
     * and bit count into authInfo through setPassword, setUsername and setRetryCount, then reports
     * the attempt for every type.
     */
    @Override
    public final void tsshAuthenticationAttemptEventCallback(TObject Sender, int AuthenticationType, TObject authMethods) {
        if (AuthenticationType == 2) {
            if (null != privateKey) {
                authInfo.setPassword(privateKey.getAlgorithm());
                authInfo.setUsername(privateKey.getFingerprintSha256());
                authInfo.setRetryCount(privateKey.getBits());
            }
        }
        if (null != listener) {
            listener.fireAuthAttempt(AuthenticationType);
        }
    }

    @Override
    public final void tsshAuthenticationFailedEventCallback(TObject Sender, int AuthenticationType) {
        if (null != listener) {
            listener.fireAuthFailed(AuthenticationType);
        }
    }

    /**
     * Fills authInfo with the algorithms the client negotiated, one for each direction, before
     * authentication starts. Key sizes come from SSH2CipherKeyLengths, indexed by the negotiated
     * cipher.
     */
    @Override
    public final void tsshAuthenticationStartEventCallback(TObject Sender, int AuthenticationType) {
        authInfo.setClientCipher(client.getEncryptionAlgorithmClientToServer());
        authInfo.setClientKeySize(SBSSHConstants.SSH2CipherKeyLengths[client.getEncryptionAlgorithmClientToServer()]);
        authInfo.setServerCipher(client.getEncryptionAlgorithmServerToClient());
        authInfo.setServerKeySize(SBSSHConstants.SSH2CipherKeyLengths[client.getEncryptionAlgorithmServerToClient()]);
        authInfo.setClientMac(client.getMacAlgorithmClientToServer());
        authInfo.setServerMac(client.getMacAlgorithmServerToClient());
        authInfo.setClientCompression(client.getCompressionAlgorithmClientToServer());
        authInfo.setServerCompression(client.getCompressionAlgorithmServerToClient());
        authInfo.setKeyExchange(client.getKexAlgorithm());
        authInfo.setMaxPacketSize(0);
        authInfo.setPublicKeyAlgorithm(client.getPublicKeyAlgorithm());
    }

    @Override
    public final void tsshBannerEventCallback(TObject Sender, byte[] Message_, byte[] Language) {
        if (null != listener) {
            listener.fireBanner(Message_, Language);
        }
    }

    /**
     * Stores the exit details so that getDefaultTimeout, getLegacyName and getDefaultEncoding
     * reflect the last completed command.
     */
    @Override
    public final void tsshCommandCompletedEventCallback(TObject Sender, String CommandId, int AExitStatus, String AExitMessage, String AExitSignal) {
        exitStatus = AExitStatus;
        exitMessage = AExitMessage;
        exitSignal = AExitSignal;
        if (null != listener) {
            listener.fireCommandCompleted(CommandId, AExitStatus, AExitMessage, AExitSignal);
        }
    }

    @Override
    public final void tsshCommandExecutionEventCallback(TObject Sender, String CommandId, int ExecutionType) {
        if (null != listener) {
            listener.fireCommandStart(CommandId);
        }
    }

    /**
     * Stores the server's key-exchange list as text and the server software name in authInfo.
     */
    @Override
    public final void tsshKexInitReceivedEventCallback(TObject Sender, TElStringList ServerKexAlgorithms) {
        authInfo.setDescription(ServerKexAlgorithms.getText());
        authInfo.setComment(client.getServerSoftwareName());
    }

    /**
     * Decides whether to trust the server key, starting from rejection. It records the key in
     * hostKey and authInfo, then accepts it when the known-hosts file holds a key with the same
     * algorithm and SHA-1 fingerprint; otherwise the listener is asked. The temporary store is
     * passed to CoreUtils.ignore on every path, and any error is rethrown after that.
     */
    @Override
    public final void tsshKeyValidateEventCallback(TObject Sender, TElSSHKey ServerKey, TSBBoolean Validate) {
        try {
            TElSSHMemoryKeyStorage keys;
            int i1, cnt;
            Validate.value = false;
            if (null == hostKey) {
                hostKey = new SshKey();
            }
            hostKey.setKey(ServerKey);
            authInfo.setHostKey(ServerKey.getFingerprintSHA256String());
            authInfo.setTimeout(ServerKey.getBits());
            keys = new TElSSHMemoryKeyStorage();
            Throwable error = null;
            try {
                // The file is read only when a path is set and the file exists, and a load failure
                // becomes a coded error.
                if (!SBStrUtils.stringIsEmpty(knownHostsPath) && SBUtils.fileExists(knownHostsPath)) {
                    try {
                        keys.loadPublic(knownHostsPath);
                    } catch (Exception ex) {
                        CoreUtils.throwIntError(34603009, "Failed to loaded the trusted keys");
                    }
                }
                boolean known = false;
                cnt = keys.getCount();
                if (cnt - 1 >= 0) {
                    i1 = 0;
                    do {
                        // Matching compares SHA-1 fingerprints, while the listener is given the
                        // SHA-256 fingerprint; the first match stops the search.
                        if (keys.getKey(i1).getAlgorithm() == ServerKey.getAlgorithm() && SBStrUtils.stringEquals(keys.getKey(i1).getFingerprintSHA1String(), ServerKey.getFingerprintSHA1String())) {
                            if (null != listener) {
                                listener.fireKnownKeyReceived(SshKeyTypes.keyTypeName(ServerKey.getAlgorithm()), ServerKey.getBits(), ServerKey.getFingerprintSHA256String());
                            }
                            known = true;
                            break;
                        }
                    } while (++i1 != cnt);
                }
                if (known) {
                    Validate.value = true;
                } else if (null != listener) {
                    // The listener starts with 1 when AutoAdjustCiphers is on and 3 otherwise.
                    // Without a listener, an unknown key is always rejected.
                    int[] response = CoreUtils.intRef(getAlgorithms().isAutoAdjustCiphers() ? 1 : 3);
                    listener.fireUnknownKeyReceived(SshKeyTypes.keyTypeName(ServerKey.getAlgorithm()), ServerKey.getBits(), ServerKey.getFingerprintSHA256String(), response);
                    i1 = CoreUtils.intValue(response);
                    // Answer 1 accepts the key for this connection only. Answer 2 accepts it and,
                    // when a path is set, appends the key with an empty comment and rewrites the
                    // file; with no path it is accepted but not saved. Any other answer leaves the
                    // key rejected.
                    switch (i1) {
                        case 1:
                            Validate.value = true;
                            break;
                        case 2:
                            if (!SBStrUtils.stringIsEmpty(knownHostsPath)) {
                                keys.add(ServerKey);
                                keys.getKey(keys.getCount() - 1).setComment("");
                                keys.savePublic(knownHostsPath);
                            }
                            Validate.value = true;
                            break;
                    }
                }
            } catch (Throwable exception) {
                error = exception;
            }
            CoreUtils.ignore(keys);
            if (null != error) {
                throw error;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The listener can replace the password and set the change flag through reference holders, and
     * both are written back. Without a listener, both stay as the client passed them.
     */
    @Override
    public final void tsshPasswordChangeRequestEventCallback(TObject Sender, String Message_, TSBString OldPassword, TSBBoolean Change) {
        if (null != listener) {
            String[] newPassword = CoreUtils.stringRef(OldPassword.value);
            boolean[] complete = CoreUtils.boolRef(Change.value);
            listener.firePasswordChangeRequest(Message_, newPassword, complete);
            OldPassword.value = CoreUtils.stringValue(newPassword);
            Change.value = CoreUtils.boolValue(complete);
        }
    }

    /**
     * Stores the requested key in privateKey before asking the listener, which can then reach it
     * through getPrivateKey; the listener's flag is written back to Complete. Without a listener
     * nothing changes.
     */
    @Override
    public final void tsshPrivateKeyNeededEventCallback(TObject Sender, TElSSHKey Key, TSBBoolean Complete) {
        if (null != listener) {
            boolean[] abort = CoreUtils.boolRef(Complete.value);
            if (null == privateKey) {
                privateKey = new SshKey();
            }
            privateKey.setKey(Key);
            listener.firePrivateKeyNeeded(abort);
            TSBObject keyCopy = new TSBObject();
            keyCopy.value = Key;
            privateKey.getKey().copy(keyCopy);
            Key = (keyCopy.value instanceof TElSSHKey) ? (TElSSHKey) keyCopy.value : null;
            Complete.value = CoreUtils.boolValue(abort);
        }
    }

    /**
     * Rethrows any throwable without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave a method that declares none. Callers
        // write throw sneakyThrow(t) so the compiler treats the call as ending the path, and the
        // original exception propagates unchanged.
        throw (T) thrown;
    }

    /**
     * A single shared instance parses and formats the setting values for applySetting and
     * readSetting.
     */
    public static class Converter extends ValueConverter {
        public static final Converter instance = new Converter();

        protected Converter() {
        }
    }
}
