/*
 * Buffers diagnostic events in memory and writes them to the console, a file, the debugger or the
 * system log. Every write method ends in registerEvent, where filterEvent applies the level
 * threshold and the include/exclude filter list. Handlers may then veto or observe the event, and
 * an accepted one is appended to FEvents under the FCS lock, subject to the capacity and rotation
 * settings. flush takes a snapshot of the buffer and clears it under FCS, then formats and writes
 * the events under the separate FFileCS lock. Depending on the flush mode, registerEvent calls
 * flush itself; otherwise the owner must call flush, because reset and Destroy discard unwritten
 * events.
 */
package obnorix.Base;

import java.io.RandomAccessFile;

import org.freepascal.rtl.system;

public class TElDumper extends TSBBaseObject {

    static {
        fpc_init_typed_consts_helper();
    }

    // Collects dump events and writes them to the enabled outputs.

    protected TSBDumperDetailLevel FLevel = TSBDumperDetailLevel.ddlNone;
    /**
     * Handler holders start empty; each do* method checks method.code for null before invoking, so
     * an unset handler is simply skipped.
     */
    protected TSBDumperBeforeEventRegisteredEvent FOnBeforeEventRegistered = new TSBDumperBeforeEventRegisteredEvent();
    protected TSBDumperAfterEventRegisteredEvent FOnAfterEventRegistered = new TSBDumperAfterEventRegisteredEvent();
    protected TSBDumperEventBouncedEvent FOnEventBounced = new TSBDumperEventBouncedEvent();
    protected TSBDumperEventFilteredOutEvent FOnEventFilteredOut = new TSBDumperEventFilteredOutEvent();
    protected TSBDumperFilterEventEvent FOnFilterEvent = new TSBDumperFilterEventEvent();
    /**
     * Write lock guarding FEvents; registerEvent, reset and the snapshot step of both flush
     * overloads take it.
     */
    protected TElSharedResource FCS= new TElSharedResource();
    /**
     * Separate lock held only by the no-argument flush while it writes to the outputs, so two
     * concurrent flushes never interleave their output while registration can continue.
     */
    protected TElSharedResource FFileCS= new TElSharedResource();
    /**
     * Pending events in arrival order; index 0 is the oldest, which is the one rotation ordinal 1
     * removes.
     */
    protected ArrayList FEvents= new ArrayList();
    /**
     * Capacity of FEvents: a negative value (the default -1) means unlimited, 0 rejects every
     * event, and a positive value triggers rotation or rejection once the buffer holds that many.
     */
    protected int FMaxEventCount;
    /**
     * Chooses what registerEvent does when the buffer is full; only ordinals 1 and 2 make room,
     * and any other value bounces the new event.
     */
    protected TSBDumperRotationMode FRotationMode;
    protected String FDumpFile;
    protected boolean FDumpToFile;
    protected boolean FDumpToSystemLog;
    protected boolean FDumpToConsole;
    protected boolean FDumpToDebugger;
    protected TSBDumperFlushMode FFlushMode;
    /**
     * Filter rules of the form "name: value", read by filterEvent on every registration; the list
     * is returned live by getFilters.
     */
    protected TElStringList FFilters;
    protected boolean FIncludeTime;
    protected boolean FIncludeLevel;
    protected boolean FIncludePackage;
    protected boolean FIncludeModule;
    protected boolean FIncludeClass;
    protected boolean FIncludeMethod;
    protected boolean FIncludeThreadID;
    protected boolean FIncludeObjectID;
    protected boolean FIncludeContentType;
    protected boolean FIncludeContent;
    /**
     * Enables file output but leaves FDumpFile empty, so flush writes nothing to a file until
     * setDumpFile supplies a path.
     */
    public TElDumper() {
        super();
        FFilters  =  new TElStringList();
        FMaxEventCount  =  -1;
        FRotationMode  =  TSBDumperRotationMode.drmNoRotation;
        FDumpFile  =  "";
        FDumpToFile  =  true;
        FDumpToSystemLog  =  false;
        FDumpToConsole  =  false;
        FDumpToDebugger  =  false;
        FFlushMode  =  TSBDumperFlushMode.dfmManual;
        FIncludeTime  =  true;
        FIncludeLevel  =  true;
        FIncludePackage  =  true;
        FIncludeModule  =  true;
        FIncludeClass  =  true;
        FIncludeMethod  =  true;
        FIncludeThreadID  =  true;
        FIncludeObjectID  =  true;
        FIncludeContentType  =  true;
        FIncludeContent  =  true;
    }

    /**
     * Same defaults as the no-argument constructor, but it stores the given path and may prepare
     * the file on disk at once.
     */
    public TElDumper(String aDumpFile, boolean autoTruncate) {
        super();
        FFilters  =  new TElStringList();
        FMaxEventCount  =  -1;
        FRotationMode  =  TSBDumperRotationMode.drmNoRotation;
        FFlushMode  =  TSBDumperFlushMode.dfmManual;
        FIncludeTime  =  true;
        FIncludeLevel  =  true;
        FIncludePackage  =  true;
        FIncludeModule  =  true;
        FIncludeClass  =  true;
        FIncludeMethod  =  true;
        FIncludeThreadID  =  true;
        FIncludeObjectID  =  true;
        FIncludeContentType  =  true;
        FIncludeContent  =  true;

        FDumpFile  =  aDumpFile;
        FDumpToFile  =  true;
        FDumpToSystemLog  =  false;
        FDumpToConsole  =  false;
        FDumpToDebugger  =  false;
        // A null or empty path skips the file step entirely; flush later treats null the same as
        // empty and skips file output.
        if ((aDumpFile == null ? 0 :aDumpFile.length()) > 0) {
            // An existing file is left with its contents when autoTruncate is false; a missing
            // file is always created, as an empty file.
            if (autoTruncate || (!SBUtils.fileExists(aDumpFile))) {
                try {
                    // creates the dump file or truncates an existing one
                    RandomAccessFile f = new RandomAccessFile(aDumpFile, "rw");
                    f.setLength(0L);
                    f.close();
                    Object[] os = {f};
                    SBUtils.freeAndNil(os);
                } catch (Exception ex) {
                    // The exception propagates only when the default handler returns true;
                    // otherwise it is swallowed and construction completes without a prepared
                    // file.
                    if (SBBaseClasses.defaultExceptionHandler(ex, this.getInternalObjectID()))
                        throw rethrow(ex);
                }
            }

        }
    }

    @Override
    public void Destroy() {
        // reset runs first so that the buffered events are freed before their container; events
        // that have not been flushed are dropped, so call flush beforehand to keep them.
        reset();
        Object[] os = {FEvents};
        SBUtils.freeAndNil(os);
        FEvents = (ArrayList) os[0];
        Object[] os1 = {FCS};
        SBUtils.freeAndNil(os1);
        FCS = (TElSharedResource) os1[0];
        Object[] os2 = {FFileCS};
        SBUtils.freeAndNil(os2);
        FFileCS = (TElSharedResource) os2[0];
        Object[] os3 = {FFilters};
        SBUtils.freeAndNil(os3);
        FFilters = (TElStringList) os3[0];
        super.Destroy();
    }

    /**
     * Discards all pending events without writing them, holding the write lock so no registration
     * can slip in between the freeing and the clearing.
     */
    public final void reset() {
        FCS.waitToWrite();
        try {
            try {
                for (int i = 0, last = FEvents.getCount() - 1; i <= last; i++) {
                    Object[] os = {(TElDumperEvent) FEvents.getItem(i)};
                    SBUtils.freeAndNil(os);
                }
            } finally {
                // Clearing sits in a finally so the list ends up empty even if freeing one of the
                // events throws.
                FEvents.clear();
            }
        } finally {
            FCS.done();
        }

    }

    /**
     * Drains the buffer into the given stream instead of the configured outputs; the DumpTo*
     * flags, the dump file and FFileCS play no part here.
     */
    public final void flush(TElStream aStream) {
        ArrayList evs= new ArrayList();
        try {
            FCS.waitToWrite();
            try {
                // Only the moving of events into the local list happens under FCS, so formatting
                // and stream writes do not block threads that are registering events.
                for (int i = 0, last = FEvents.getCount() - 1; i <= last; i++) {
                    evs.add_2(FEvents.getItem(i));
                }
                // Clearing before the lock is released ensures that each event is drained by
                // exactly one flush call.
                FEvents.clear();
            } finally {
                FCS.done();
            }

            String dumpStr= "";
            // Each event becomes its saveToString text plus CRLF, is UTF-8 encoded and written on
            // its own; a null encoding is written with length 0.
            for (int i = 0, last = evs.getCount() - 1; i <= last; i++) {
                String[] line = new String[1];
                system.fpc_initialize_array_unicodestring(line, 0);
                system.fpc_unicodestr_concat(line, ((TElDumperEvent) evs.getItem(i)).saveToString(), "\r\n");
                dumpStr = line[0];
                byte[] data = SBStrUtils.strToUTF8(dumpStr);
                SBStreams.streamWrite(aStream, data, 0, data != null ? data.length : 0);
            }
        } finally {
            // The drained events are freed even if a stream write throws, so events that were not
            // yet written are lost rather than returned to the buffer.
            for (int i = 0, last = evs.getCount() - 1; i <= last; i++) {
                Object[] os = {(TElDumperEvent) evs.getItem(i)};
                SBUtils.freeAndNil(os);
            }
            Object[] os = {evs};
            SBUtils.freeAndNil(os);
        }

    }

    // Flushes the collected events to the enabled outputs.
    public final void flush() {
        // Uses the same snapshot-and-clear step as the stream overload, so events registered
        // during the write wait for the next flush.
        ArrayList evs = new ArrayList();
        try {
            FCS.waitToWrite();
            try {
                for (int i = 0, last = FEvents.getCount() - 1; i <= last; i++) {
                    evs.add_2(FEvents.getItem(i));
                }
                FEvents.clear();
            } finally {
                FCS.done();
            }

            // All lines are formatted before FFileCS is taken, which keeps the output lock held
            // only for the writing itself.
            TElStringList lines =  new TElStringList();
            try {
                for (int i = 0, last = evs.getCount() - 1; i <= last; i++) {
                    lines.add(((TElDumperEvent) evs.getItem(i)).saveToString());
                }
                FFileCS.waitToWrite();
                try {
                    // Outputs are written in a fixed order (console, file, debugger, system log),
                    // and one snapshot can go to several of them.
                    if (FDumpToConsole)
                        SBDumper.writeStringsToConsole(lines);
                    if (FDumpToFile) {
                        String dumpFile = FDumpFile;
                        // File output needs both the flag and a non-empty path; with a null or
                        // empty FDumpFile the lines still reach the other enabled outputs.
                        if ((dumpFile == null ? 0 : dumpFile.length()) > 0)
                            SBDumper.writeStringsToFile(lines, FDumpFile);
                    }
                    if (FDumpToDebugger)
                        SBDumper.writeStringsToDebugger(lines);
                    if (FDumpToSystemLog)
                        SBDumper.writeStringsToSystemLog(lines);
                } finally {
                    FFileCS.done();
                }
            } finally {
                Object[] os = {lines};
                SBUtils.freeAndNil(os);
            }
        } finally {
            // Runs even when an output throws, so the snapshot is freed either way and never goes
            // back into FEvents.
            for (int i = 0, last = evs.getCount() - 1; i <= last; i++) {
                Object[] os = {(TElDumperEvent) evs.getItem(i)};
                SBUtils.freeAndNil(os);
            }
            Object[] os = {evs};
            SBUtils.freeAndNil(os);
        }

    }

    /**
     * Returns false only when the before-registration handler sets canceled to true; with no
     * handler the flag stays false and the event proceeds.
     */
    protected final boolean doBeforeEventRegistered(TElDumperEvent dumperEvent) {
        boolean result = false;
        TSBBoolean canceled = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(canceled);
        if ((FOnBeforeEventRegistered.method.code != null) ) {
                FOnBeforeEventRegistered.invoke(this, dumperEvent, canceled);}
        result  =  TSBBoolean.not(canceled);
        return result;
    }

    protected final void doAfterEventRegistered(TElDumperEvent dumperEvent) {
        if ((FOnAfterEventRegistered.method.code != null) ) {
                FOnAfterEventRegistered.invoke(this, dumperEvent);}
    }

    protected final void doEventBounced(TElDumperEvent dumperEvent) {
        if ((FOnEventBounced.method.code != null) ) {
                FOnEventBounced.invoke(this, dumperEvent);}
    }

    /**
     * Receives the raw call arguments because a filtered-out event is never turned into a
     * TElDumperEvent.
     */
    protected final void doEventFilteredOut(TSBDumperDetailLevel aLevel, String aPackageName, String aModuleName, String aClassName, String aMethodName, byte[] aContent, TSBDumperContentType aContentType, String aThreadID, String aCorrelationID) {
        if ((FOnEventFilteredOut.method.code != null) ) {
                FOnEventFilteredOut.invoke(this, aLevel, aPackageName, aModuleName, aClassName, aMethodName, aContent, aContentType, aThreadID, aCorrelationID);}
    }

    public final void beginSubsection() {

    }

    public final void endSubsection() {

    }

    // Returns true if the event passes the level and the "name: value" filters.
    protected final boolean filterEvent(TSBDumperDetailLevel aLevel, String aPackageName, String aModuleName, String aClassName, String aMethodName, byte[] buffer, TSBDumperContentType aContentType) {
    TSBBoolean accepted= new TSBBoolean();
    boolean restricted= false;
    TSBBoolean.assign(false).fpcDeepCopy(accepted);
    // level ordinal 0 disables dumping
    if (FLevel.fpcOrdinal() != 0 && FLevel.fpcOrdinal() >= aLevel.fpcOrdinal()) {
        // Filters are checked in list order, and the first rule that decides stops the loop, so
        // order matters: with "include-class: Foo" ahead of "exclude-method: bar", a call from
        // class Foo, method bar is accepted.
        for (int i = 0, last = FFilters.getCount() - 1; i <= last; i++) {
            // Entries for which the colon search returns less than 1 are skipped, as are entries
            // with unrecognized names.
            int op= SBStrUtils.stringIndexOf(FFilters.getString(i), ':');
            if (op >= 1) {
                // Name and value are trimmed and lower-cased, and the event's names are
                // lower-cased before comparing, so matching ignores case and surrounding spaces
                // but needs exact equality.
                String param= SBStrUtils.stringToLower(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(FFilters.getString(i), 1, op - 1)));
                String value= SBStrUtils.stringToLower(SBStrUtils.stringTrim(SBStrUtils.stringSubstring(FFilters.getString(i), op + 1)));
                // A matching exclude rule marks the event restricted while accepted is still
                // false, which rejects it at once.
                if (SBStrUtils.stringEquals(param, "exclude-package")) {
                    if (SBStrUtils.stringEquals(value, SBStrUtils.stringToLower(aPackageName))) {
                        restricted  =  true;
                        break;
                    }

                } else
                    if (SBStrUtils.stringEquals(param, "exclude-module")) {
                        if (SBStrUtils.stringEquals(value, SBStrUtils.stringToLower(aModuleName))) {
                            restricted  =  true;
                            break;
                        }

                    } else
                        if (SBStrUtils.stringEquals(param, "exclude-class")) {
                            if (SBStrUtils.stringEquals(value, SBStrUtils.stringToLower(aClassName))) {
                                restricted  =  true;
                                break;
                            }

                        } else
                            if (SBStrUtils.stringEquals(param, "exclude-method")) {
                                if (SBStrUtils.stringEquals(value, SBStrUtils.stringToLower(aMethodName))) {
                                    restricted  =  true;
                                    break;
                                }

                            } else
                                if (SBStrUtils.stringEquals(param, "include-package")) {
                                    // Any include rule sets restricted even when it does not
                                    // match, so when include rules exist, an event matching none
                                    // of them stays rejected.
                                    restricted  =  true;
                                    if (SBStrUtils.stringEquals(value, SBStrUtils.stringToLower(aPackageName))) {
                                        TSBBoolean.assign(true).fpcDeepCopy(accepted);
                                        break;
                                    }

                                } else
                                    if (SBStrUtils.stringEquals(param, "include-module")) {
                                        restricted  =  true;
                                        if (SBStrUtils.stringEquals(value, SBStrUtils.stringToLower(aModuleName))) {
                                            TSBBoolean.assign(true).fpcDeepCopy(accepted);
                                            break;
                                        }

                                    } else
                                        if (SBStrUtils.stringEquals(param, "include-class")) {
                                            restricted  =  true;
                                            if (SBStrUtils.stringEquals(value, SBStrUtils.stringToLower(aClassName))) {
                                                TSBBoolean.assign(true).fpcDeepCopy(accepted);
                                                break;
                                            }

                                        } else
                                            if (SBStrUtils.stringEquals(param, "include-method")) {
                                                restricted  =  true;
                                                if (SBStrUtils.stringEquals(value, SBStrUtils.stringToLower(aMethodName))) {
                                                    TSBBoolean.assign(true).fpcDeepCopy(accepted);
                                                    break;
                                                }

                                            }

            }

        }
        // Reached only when no include rule was seen and no exclude rule matched; the event is
        // then accepted.
        if (restricted == false) {
            TSBBoolean.assign(true).fpcDeepCopy(accepted);
        }

    }

    // The handler runs even when the level check failed, and because it receives the accepted
    // holder it can override the decision either way.
    if (FOnFilterEvent.method.code != null) {
        FOnFilterEvent.invoke(this, aLevel, aPackageName, aModuleName, aClassName, aMethodName, buffer, aContentType, accepted);
    }

    return TSBBoolean.assign(accepted);
    }

    protected final void registerEvent(TSBDumperDetailLevel aLevel, String aPackageName, String aModuleName, String aClassName, String aMethodName, byte[] buffer, TSBDumperContentType aContentType, String aThreadID, String aCorrelationID) {
        // Filtering runs before the event object is built and before FCS is taken, so a rejected
        // call costs no allocation and no locking.
        if (!filterEvent(aLevel, aPackageName, aModuleName, aClassName, aMethodName, buffer, aContentType)) {
            doEventFilteredOut(aLevel, aPackageName, aModuleName, aClassName, aMethodName, buffer, aContentType, aThreadID, aCorrelationID);
            return;
        }


        // The Include* settings are captured here as flags, so changing them later does not alter
        // events already buffered.
        TElDumperEvent dev = new TElDumperEvent(aLevel, aPackageName, aModuleName, aClassName, aMethodName, buffer, aContentType, aThreadID, aCorrelationID, getFlags());
        FCS.waitToWrite();
        try {
            boolean reject= false;
            if (!doBeforeEventRegistered(dev)) {
                reject  =  true;
            } else {


                // Example: with FMaxEventCount 3, three buffered events and rotation ordinal 1,
                // the oldest is freed and the new one is added, leaving three.
                if ((FMaxEventCount > 0) && (FEvents.getCount() >= FMaxEventCount)) {
                    // rotation mode 1 drops the oldest event, mode 2 the newest one
                    if (FRotationMode.fpcOrdinal() == 1) {
                        try {
                            Object[] os = {(TElDumperEvent) FEvents.getItem(0)};
                            SBUtils.freeAndNil(os);
                        } finally {
                            FEvents.removeAt(0);
                        }
                    } else
                        if (FRotationMode.fpcOrdinal() == 2) {
                            try {
                                Object[] os = {(TElDumperEvent) FEvents.getItem(FEvents.getCount() - 1)};
                                SBUtils.freeAndNil(os);
                            } finally {
                                FEvents.removeAt(FEvents.getCount() - 1);
                            }
                        } else {
                            reject  =  true;
                        }


                } else
                    if (FMaxEventCount == 0) {
                        reject  =  true;
                    }
                // The after-registration handler sees only events that were actually stored.
                if (!reject) {
                    FEvents.add_2(dev);
                    doAfterEventRegistered(dev);
                }


                // flush mode 0 flushes every event, mode 1 only when the buffer is full
                if (FFlushMode.fpcOrdinal() == 0 || (FFlushMode.fpcOrdinal() == 1 && FMaxEventCount > 0 && FEvents.getCount() >= FMaxEventCount)) {
                    // Called while this thread still holds FCS; the flush check is skipped when
                    // the before-handler canceled but still runs after a capacity rejection.
                    flush();
                }
            }


            // Covers both a handler cancel and a capacity rejection: the bounced handler sees the
            // event before it is freed.
            if (reject) {
                doEventBounced(dev);
                Object[] os = {dev};
                SBUtils.freeAndNil(os);
            }
        } finally {
            FCS.done();
        }

    }


    /**
     * Encodes the text as UTF-8 and tags it with the calling thread's ID, so the thread recorded
     * is the writer's, not the flusher's.
     */
    public final void writeString(TSBDumperDetailLevel aLevel, String aCorrelationID, String aPackageName, String aModuleName, String aClassName, String aMethodName, String aString) {
        registerEvent(aLevel, aPackageName, aModuleName, aClassName, aMethodName, SBStrUtils.strToUTF8(aString), TSBDumperContentType.dctString, getThreadID(), aCorrelationID);
    }

    /**
     * Overload without a correlation ID; it passes an empty one.
     */
    public final void writeString(TSBDumperDetailLevel aLevel, String aPackageName, String aModuleName, String aClassName, String aMethodName, String aString) {
        writeString(aLevel, "", aPackageName, aModuleName, aClassName, aMethodName, aString);
    }

    /**
     * Stores the bytes from offset over size with the binary content type; the slice goes through
     * the same filtering as text.
     */
    public final void writeBinary(TSBDumperDetailLevel aLevel, String aCorrelationID, String aPackageName, String aModuleName, String aClassName, String aMethodName,byte[] buffer, int offset, int size) {
        registerEvent(aLevel, aPackageName, aModuleName, aClassName, aMethodName, SBBufferUtils.cloneArray(buffer, offset, size), TSBDumperContentType.dctBinary, getThreadID(), aCorrelationID);
    }

    public final void writeBinary(TSBDumperDetailLevel aLevel, String aPackageName, String aModuleName, String aClassName, String aMethodName,byte[] buffer, int offset, int size) {
        writeBinary(aLevel, "", aPackageName, aModuleName, aClassName, aMethodName, buffer, offset, size);
    }

    /**
     * Produces two separate events for EObnoRixError (the code line, then the message line) and
     * one for any other exception; each passes the filters on its own.
     */
    public final void writeException(TSBDumperDetailLevel aLevel, String aCorrelationID, String aPackageName, String aModuleName, String aClassName, String aMethodName, Exception e) {
        if (e instanceof EObnoRixError) {
            String[] codeLine = new String[1];
            system.fpc_initialize_array_unicodestring(codeLine, 0);
            codeLine[0] = "";
            system.fpc_unicodestr_concat(codeLine, "Error Code: ", SBStrUtils.intToStr(((EObnoRixError) e).getErrorCode()));
            writeString(aLevel, aCorrelationID, aPackageName, aModuleName, aClassName, aMethodName, codeLine[0]);}
        String[] messageLine = new String[1];
        system.fpc_initialize_array_unicodestring(messageLine, 0);
        messageLine[0] = "";
        system.fpc_unicodestr_concat(messageLine, "Error Message: ", e.getMessage());
        writeString(aLevel, aCorrelationID, aPackageName, aModuleName, aClassName, aMethodName, messageLine[0]);
    }

    public final void writeException(TSBDumperDetailLevel aLevel, String aPackageName, String aModuleName, String aClassName, String aMethodName, Exception e) {
        writeException(aLevel, "", aPackageName, aModuleName, aClassName, aMethodName, e);
    }

    /**
     * Records the stream's contents as one binary event, then puts the position back where it was,
     * so the caller can keep reading from the same point.
     */
    public final void writeBinary(TSBDumperDetailLevel aLevel, String aCorrelationID, String aPackageName, String aModuleName, String aClassName, String aMethodName, TElStream aStream) {
        // The saved position is narrowed to int before being restored.
        int oldPos = (int)SBStreams.streamPosition(aStream);
        byte[] data = SBStreams.streamReadAll(aStream);
        SBStreams.setStreamPosition(aStream, oldPos);
        writeBinary(aLevel, aCorrelationID, aPackageName, aModuleName, aClassName, aMethodName, data, 0, data != null ? data.length : 0);
    }

    public final void writeBinary(TSBDumperDetailLevel aLevel, String aPackageName, String aModuleName, String aClassName, String aMethodName, TElStream aStream) {
        writeBinary(aLevel, "", aPackageName, aModuleName, aClassName, aMethodName, aStream);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    /**
     * The numeric thread ID is formatted as hex with a width argument of 8, matching the text
     * passed as aThreadID to each event.
     */
    protected final String getThreadID() {
        return SBUtils.intToHex(SBUtils.getCurrentThreadID(), 8);
    }

    public String getDumpFile() {
        return FDumpFile;
    }

    public boolean getDumpToConsole() {
        return FDumpToConsole;
    }

    public boolean getDumpToDebugger() {
        return FDumpToDebugger;
    }

    public boolean getDumpToFile() {
        return FDumpToFile;
    }

    public boolean getDumpToSystemLog() {
        return FDumpToSystemLog;
    }

    public TElStringList getFilters() {
        return FFilters;
    }

    /**
     * Builds the bitmask stored in each event; the bits are not in field order (ObjectID is 0x200,
     * ContentType 0x80, Content 0x100). With every Include* setting on, as constructed, the result
     * is 0x3FF (1023); with only time and level it is 0x3.
     */
    protected final int getFlags() {
        int result;
        result  =  0;
        if (FIncludeTime) {
            result  =  result | 0x1;
        }

        if (FIncludeLevel) {
            result  =  result | 0x2;
        }

        if (FIncludePackage) {
            result  =  result | 0x4;
        }

        if (FIncludeModule) {
            result  =  result | 0x8;
        }

        if (FIncludeClass) {
            result  =  result | 0x10;
        }

        if (FIncludeMethod) {
            result  =  result | 0x20;
        }

        if (FIncludeThreadID) {
            result  =  result | 0x40;
        }

        if (FIncludeObjectID) {
            result  =  result | 0x200;
        }

        if (FIncludeContentType) {
            result  =  result | 0x80;
        }

        if (FIncludeContent) {
            result  =  result | 0x100;
        }

        return result;
    }

    public TSBDumperFlushMode getFlushMode() {
        TSBDumperFlushMode Result= TSBDumperFlushMode.dfmImmediateFlush;
        Result  =  FFlushMode;
        return Result;
    }

    public boolean getIncludeClass() {
        return FIncludeClass;
    }

    public boolean getIncludeContent() {
        return FIncludeContent;
    }

    public boolean getIncludeContentType() {
        return FIncludeContentType;
    }

    public boolean getIncludeLevel() {
        return FIncludeLevel;
    }

    public boolean getIncludeMethod() {
        return FIncludeMethod;
    }

    public boolean getIncludeModule() {
        return FIncludeModule;
    }

    public boolean getIncludeObjectID() {
        return FIncludeObjectID;
    }

    public boolean getIncludePackage() {
        return FIncludePackage;
    }

    public boolean getIncludeThreadID() {
        return FIncludeThreadID;
    }

    public boolean getIncludeTime() {
        return FIncludeTime;
    }

    public TSBDumperDetailLevel getLevel() {
        TSBDumperDetailLevel Result= TSBDumperDetailLevel.ddlNone;
        Result  =  FLevel;
        return Result;
    }

    public int getMaxEventCount() {
        return FMaxEventCount;
    }

    /**
     * Each handler getter fills a fresh holder from the stored one and returns it, so the caller
     * never gets the field object itself.
     */
    public TSBDumperAfterEventRegisteredEvent getOnAfterEventRegistered() {
        TSBDumperAfterEventRegisteredEvent Result= new TSBDumperAfterEventRegisteredEvent();        FOnAfterEventRegistered.fpcDeepCopy(Result);
        return Result;
    }

    public TSBDumperBeforeEventRegisteredEvent getOnBeforeEventRegistered() {
        TSBDumperBeforeEventRegisteredEvent Result= new TSBDumperBeforeEventRegisteredEvent();        FOnBeforeEventRegistered.fpcDeepCopy(Result);
        return Result;
    }

    public TSBDumperEventBouncedEvent getOnEventBounced() {
        TSBDumperEventBouncedEvent Result= new TSBDumperEventBouncedEvent();        FOnEventBounced.fpcDeepCopy(Result);
        return Result;
    }

    public TSBDumperEventFilteredOutEvent getOnEventFilteredOut() {
        TSBDumperEventFilteredOutEvent Result= new TSBDumperEventFilteredOutEvent();        FOnEventFilteredOut.fpcDeepCopy(Result);
        return Result;
    }

    public TSBDumperFilterEventEvent getOnFilterEvent() {
        TSBDumperFilterEventEvent Result= new TSBDumperFilterEventEvent();        FOnFilterEvent.fpcDeepCopy(Result);
        return Result;
    }

    public TSBDumperRotationMode getRotationMode() {
        TSBDumperRotationMode Result= TSBDumperRotationMode.drmNoRotation;
        Result  =  FRotationMode;
        return Result;
    }

    /**
     * Read at every flush, so a new path applies from the next flush on; setting it to empty stops
     * file output while FDumpToFile stays true.
     */
    public void setDumpFile(String Value) {
        FDumpFile  =  Value;
    }

    public void setDumpToConsole(boolean Value) {
        FDumpToConsole  =  Value;
    }

    public void setDumpToDebugger(boolean Value) {
        FDumpToDebugger  =  Value;
    }

    public void setDumpToFile(boolean Value) {
        FDumpToFile  =  Value;
    }

    public void setDumpToSystemLog(boolean Value) {
        FDumpToSystemLog  =  Value;
    }

    public void setFlushMode(TSBDumperFlushMode Value) {
        FFlushMode  =  Value;
    }

    public void setIncludeClass(boolean Value) {
        FIncludeClass  =  Value;
    }

    public void setIncludeContent(boolean Value) {
        FIncludeContent  =  Value;
    }

    public void setIncludeContentType(boolean Value) {
        FIncludeContentType  =  Value;
    }

    public void setIncludeLevel(boolean Value) {
        FIncludeLevel  =  Value;
    }

    public void setIncludeMethod(boolean Value) {
        FIncludeMethod  =  Value;
    }

    public void setIncludeModule(boolean Value) {
        FIncludeModule  =  Value;
    }

    public void setIncludeObjectID(boolean Value) {
        FIncludeObjectID  =  Value;
    }

    public void setIncludePackage(boolean Value) {
        FIncludePackage  =  Value;
    }

    public void setIncludeThreadID(boolean Value) {
        FIncludeThreadID  =  Value;
    }

    public void setIncludeTime(boolean Value) {
        FIncludeTime  =  Value;
    }

    /**
     * Applies to the next filterEvent call; events already buffered stay buffered.
     */
    public void setLevel(TSBDumperDetailLevel Value) {
        FLevel  =  Value;
    }

    /**
     * Existing events are not trimmed when the limit is lowered; the new value is checked on the
     * next registerEvent.
     */
    public void setMaxEventCount(int Value) {
        FMaxEventCount  =  Value;
    }

    /**
     * Handler setters copy the given holder into the existing field object instead of replacing
     * the field.
     */
    public void setOnAfterEventRegistered(TSBDumperAfterEventRegisteredEvent Value) {
        Value.fpcDeepCopy(FOnAfterEventRegistered);
    }

    public void setOnBeforeEventRegistered(TSBDumperBeforeEventRegisteredEvent Value) {
        Value.fpcDeepCopy(FOnBeforeEventRegistered);
    }

    public void setOnEventBounced(TSBDumperEventBouncedEvent Value) {
        Value.fpcDeepCopy(FOnEventBounced);
    }

    public void setOnEventFilteredOut(TSBDumperEventFilteredOutEvent Value) {
        Value.fpcDeepCopy(FOnEventFilteredOut);
    }

    public void setOnFilterEvent(TSBDumperFilterEventEvent Value) {
        Value.fpcDeepCopy(FOnFilterEvent);
    }

    /**
     * Takes effect only when a positive FMaxEventCount is reached during registerEvent.
     */
    public void setRotationMode(TSBDumperRotationMode Value) {
        FRotationMode  =  Value;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the type parameter lets checked exceptions pass without a throws
        // clause, and the RuntimeException return type lets callers write "throw rethrow(ex)" so
        // the compiler sees the path end.
        throw (T) thrown;
    }

}
