/*
 * Decodes a PGP message that arrives in pieces through write. Input bytes are buffered in an input
 * spool, and the first buffered bytes decide which stream object handles the next part: the text
 * encoding is detected, then a binary packet header or a cleartext/armour check picks the stream.
 * That stream pulls input through streamRead, pushes decoded bytes into an output spool through
 * streamWrite, and reports its end through streamFinish. Callers drain output with read and call
 * nFinalize at the end. A state field tracks whether packets before the data, the data itself, or
 * signature packets after it are expected, and one-pass and trailing signatures are collected so
 * their events fire once the counts match.
 */
package obnorix.PGP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPProcessingUnit extends TObject {
    protected TSBPGPNewStreamEvent FOnNewStream = new TSBPGPNewStreamEvent();
    protected boolean FIgnoreDataPacketLengths;
    /**
     * Growable buffer whose valid bytes are only the first FInputSpoolLen; its array length is
     * capacity and may be larger.
     */
    protected byte[/*&0..*/] FInputSpool;
    /**
     * Same layout as the input spool: only the first FOutputSpoolLen bytes are decoded output
     * waiting for read.
     */
    protected byte[/*&0..*/] FOutputSpool;
    protected TNotifyEvent FOnFinish = new TNotifyEvent();
    protected TSBPGPSignatureEntityEvent FOnSignature = new TSBPGPSignatureEntityEvent();
    protected TSBPGPHashAlgorithmEvent FOnHashAlgorithm = new TSBPGPHashAlgorithmEvent();
    protected TElPGPStream FStream;
    /**
     * Once set, write stops pumping the stream, and streamRead reports the flag to the stream as
     * its finished signal.
     */
    protected boolean FFinished;
    /**
     * Holds the atomic flag chosen for the latest stream; entity streams for tags 2 and 4 inherit
     * the previous value.
     */
    protected boolean FAtomic;
    protected TSBPGPProcessingUnitState FState;
    /**
     * Owns the one-pass signature entities seen before the data; their count is the number of
     * trailing signatures awaited after it.
     */
    protected ArrayList /*&ArrayList of TElPGPEntity*/ FOnePassPackets;
    /**
     * Owns signature entities read after the data, kept until their count equals the one-pass
     * count and then reported together.
     */
    protected ArrayList /*&ArrayList of TElPGPSignatureEntity*/ FSigPackets;
    protected int FInputSpoolLen;
    protected int FOutputSpoolLen;
    /**
     * Running total of bytes removed from the front of the input without reaching any stream: the
     * prefix dropped by encoding detection, plus each 5-byte tag-10 block.
     */
    protected long FSkippedLength;
    /**
     * Sum of getProcessedLength over every stream that has finished.
     */
    protected long FProcessedLength;
    /**
     * Values 0 and 100 make createProcessingStream detect the encoding from the input and
     * overwrite this field; 1 selects binary packet parsing; any other value goes the cleartext or
     * dearmoring route.
     */
    protected int FInputEncoding;
    protected TSBPGPMemoryConsumptionStrategy FMemoryConsumptionStrategy;
    protected TElPGPProcessingUnit FPrev;

    public TElPGPProcessingUnit() {
        super();
        FStream = null;
        FFinished = false;
        FAtomic = false;
        FState = TSBPGPProcessingUnitState.usPreSignaturePackets;
        FOnePassPackets =  new ArrayList();

        FSigPackets =  new ArrayList();

        FInputSpoolLen = 0;
        FOutputSpoolLen = 0;
        FSkippedLength = 0;
        FProcessedLength = 0;
        // Starting at 100 means the first stream creation runs encoding detection unless a caller
        // sets an encoding first.
        FInputEncoding = 100;
        FMemoryConsumptionStrategy = TSBPGPMemoryConsumptionStrategy.mcsGreedy;
    }

    /*region Destructor*/
    @Override
    public void Destroy()
    {
        if (FStream != null) {
            Object[] param = {FStream};
            SBUtils.freeAndNil(param);
            FStream = (TElPGPStream)param[0];
        }
        // Must run before the two lists are released, because it walks both lists to free their
        // entities.
        clearSignaturePackets();
        Object[] param0 = {FOnePassPackets};
        SBUtils.freeAndNil(param0);
        FOnePassPackets = (ArrayList)param0[0];
        Object[] param1 = {FSigPackets};
        SBUtils.freeAndNil(param1);
        FSigPackets = (ArrayList)param1[0];
        byte[][] arg0 = new byte[1][];
        system.fpc_initialize_array_dynarr(arg0, 0);
        arg0[0] = FInputSpool;
        SBUtils.releaseArray(arg0);
        FInputSpool = arg0[0];
        byte[][] arg1 = new byte[1][];
        system.fpc_initialize_array_dynarr(arg1, 0);
        arg1[0] = FOutputSpool;
        SBUtils.releaseArray(arg1);
        FOutputSpool = arg1[0];
        // Only the reference is dropped; the previous unit is not freed here.
        FPrev = null;

        super.Destroy();
    }
    /*endregion Destructor*/

    protected final TElPGPStream createProcessingStream()  {
        // Returns null, leaving the spool as it is apart from skipped bytes, whenever too few
        // bytes are buffered to decide; write calls it again after later writes. Otherwise it
        // builds the matching stream, wires its callbacks to this unit and starts it.
        try {
            TElPGPStream result;
            int entityTag;
            TSBBoolean atomic;
            int encoding;
            int detectedEncoding;
            int skippedSize;
            int returnCode;
            int[] skippedArr;

            atomic =  new TSBBoolean();
            TSBBoolean.assign(false).fpcDeepCopy(atomic);
            result = null;
            encoding = FInputEncoding;

            if ((encoding == 0) || (encoding == 100)) {
                // With fewer than 8 bytes the encoding stays 0 or 100, so the next call retries
                // detection on a longer spool.
                if (FInputSpoolLen < 8) {
                    return result;
                }

                skippedArr = new int[1];
                byte[] tempArr1 = FInputSpool;
                int tempLen;

                if (tempArr1 == null) {
                    tempLen = 0;
                } else {
                    tempLen = tempArr1.length;
                }

                detectedEncoding = SBPGPUtils.detectMessageEncoding(tempArr1, 0, tempLen, skippedArr);
                skippedSize = skippedArr[0];
                FInputEncoding = detectedEncoding;

                // Bytes before the detected start are dropped: with 20 buffered and 3 skipped, the
                // last 17 move to offset 0 and FInputSpoolLen becomes 17.
                if (skippedSize > 0) {
                    byte[] tempArr1p = FInputSpool;
                    SBBufferUtils.sbMove(tempArr1p, skippedSize, tempArr1p, 0, FInputSpoolLen - skippedSize);

                    FInputSpoolLen -= skippedSize;
                    FSkippedLength += skippedSize;
                }
            }

            int enc = FInputEncoding;

            // binary packet stream
            if (enc == 1) {
                // Repeats while the front packet has tag 10, removing each as a 5-byte block, so
                // the stream is chosen from the first packet with another tag.
                do {
                    if (FInputSpoolLen < 1) {
                        return result;
                    }
                    entityTag = FInputSpool[0] & 0xFF;
                    // Bit 7 must be set. With bit 6 set the tag is the low 6 bits, as in 0xCB
                    // giving 11; otherwise it is bits 5 to 2, as in 0xA3 giving (0xA3 >>> 2) &
                    // 0x0F = 8.
                    if ((entityTag & 0x80) == 0x80) {
                        if ((entityTag & 0x40) == 0x40) {
                            entityTag &= 0x3F;
                            entityTag &= 0xFF;
                        } else {
                            entityTag = entityTag >>> 2;
                            entityTag &= 0x0F;
                        }

                        if (entityTag == 10) {
                            // A tag-10 block needs all 5 bytes buffered before it can be dropped;
                            // otherwise wait for more input.
                            if (FInputSpoolLen < 5) {
                                return result;
                            }
                            skippedSize = 5;

                            SBBufferUtils.sbMove(FInputSpool, skippedSize, FInputSpool, 0, FInputSpoolLen - skippedSize);

                            FInputSpoolLen -= skippedSize;
                            FSkippedLength += skippedSize;
                        }
                    } else {
                        throw new EElPGPInvalidDataException("Invalid data");
                    }
                } while (entityTag == 10);

                TSBBoolean.assign(false).fpcDeepCopy(atomic);
                // Runs once: every case leaves loop1 with a stream, and any other tag throws.
                loop1:
                for (;;) {

                    switch (entityTag) {

                        case 1:
                            result = new TElPGPDecryptingStream();
                            result.setIgnoreDataPacketLengthTag(FIgnoreDataPacketLengths);
                            break loop1;
                        case 3:
                            result = new TElPGPDecryptingStream();
                            result.setIgnoreDataPacketLengthTag(FIgnoreDataPacketLengths);
                            break loop1;
                        case 9:
                            result = new TElPGPDecryptingStream();
                            result.setIgnoreDataPacketLengthTag(FIgnoreDataPacketLengths);
                            break loop1;
                        case 2:
                            result = new TElPGPEntityStream((byte) 2);
                            // Entity streams carry the current atomic flag forward instead of
                            // resetting it.
                            TSBBoolean.assign(FAtomic).fpcDeepCopy(atomic);
                            break loop1;
                        case 4:
                            result = new TElPGPEntityStream((byte) 4);
                            TSBBoolean.assign(FAtomic).fpcDeepCopy(atomic);
                            break loop1;
                        case 8:
                            result = new TElPGPDecompressingStream();
                            result.setIgnoreDataPacketLengthTag(FIgnoreDataPacketLengths);
                            break loop1;
                        case 11:
                            result = new TElPGPUnenvelopingStream();
                            // Tag 11 is the only case that forces the atomic flag on.
                            TSBBoolean.assign(true).fpcDeepCopy(atomic);
                            break loop1;
                        default:
                            throw new EElPGPInvalidDataException("Unexpected packet");
                    }

                }

            } else {
                // A negative result returns null with the spool untouched, so the decision is
                // retried after more input arrives.
                returnCode = SBPGPUtils.isCleartextMessage(enc, FInputSpool, 0, FInputSpoolLen);

                if (returnCode < 0) {
                    return result;
                } else {
                    if (returnCode != 0) {
                        result = new TElPGPClearTextVerifyingStream();
                        ((TElPGPClearTextVerifyingStream)result).setInputEncoding(FInputEncoding);
                    } else {
                        result = new TElPGPDearmoringStream();
                        ((TElPGPDearmoringStream)result).setInputEncoding(FInputEncoding);
                    }
                }
            }

            // Entity streams read packets around the data and leave the state unchanged; any other
            // stream moves the unit to the data state and is announced to the new-stream handler.
            if (!(result instanceof TElPGPEntityStream))
            {
                FState = TSBPGPProcessingUnitState.usData;
                if (FOnNewStream.method.code != null) {
                    // The handler receives the atomic holder, and whatever value it holds
                    // afterwards is stored in FAtomic below.
                    FOnNewStream.invoke(this, result, atomic);
                }
            }

            FAtomic = TSBBoolean.assign(atomic);
            // The parameter type lists must match streamRead, streamWrite and streamFinish;
            // checked exceptions from Class.forName reach the catch block and are rethrown
            // unchanged.
            result.setOnRead(new TSBPGPReadEvent(this, "streamRead",
                    new Class[] {TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class}));
            result.setOnWrite(new TSBPGPWriteEvent(this, "streamWrite",
                    new Class[] {TObject.class, TObject.class, Class.forName("[B"), int.class, int.class}));
            result.setOnFinish(new TNotifyEvent(this, "streamFinish",
                    new Class[] {TObject.class}));
            // Callbacks are attached before process runs, since the stream reads its input and
            // writes its output through them.
            result.process(null, null);
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Feeds the current stream from the front of the input spool: with 10 buffered and count 4, 4
     * bytes go to buffer[0], the other 6 shift to offset 0, and read[0] is 4.
     */
    protected final void streamRead(TObject sender, TObject context, byte[/*&0..*/][] buffer, int count, int[] read, TSBBoolean finished)
    {
        read[0] = SBUtils.min(count, FInputSpoolLen);

        SBBufferUtils.sbMove(FInputSpool, 0, buffer[0], 0, read[0]);
        SBBufferUtils.sbMove(FInputSpool, read[0], FInputSpool, 0, FInputSpoolLen - read[0]);
        FInputSpoolLen -= read[0];
        // The stream learns that input has ended only from the unit's finished flag, not from the
        // spool being empty.
        TSBBoolean.assign(FFinished).fpcDeepCopy(finished);
    }

    /**
     * Appends the stream's output at the end of the output spool, growing its capacity when
     * needed; read later removes bytes from the front.
     */
    protected final void streamWrite(TObject sender, TObject context, byte[/*&0..*/] buffer, int offset, int count)
    {
        byte[/*&0..*/] temp;
        int oldSize;
        int newSize;
        byte[] tempArr;
        int tempLen;

        oldSize = FOutputSpoolLen;
        tempArr = FOutputSpool;

        if (tempArr == null) {
            tempLen = 0;
        } else {
            tempLen = tempArr.length;
        }

        newSize = FOutputSpoolLen + count;

        if (newSize > tempLen) {
            switch (FMemoryConsumptionStrategy.fpcOrdinal()) {
                case 1:

                    // Ordinal 1 at least doubles the capacity: 10 used plus 3 incoming gives
                    // max(13, 20) = 20. Ordinal 0 grows to exactly 13.
                    newSize = SBUtils.max(newSize, oldSize << 1);
                    temp = new byte[newSize];
                    FOutputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FOutputSpool, temp, false, true);
                    break;
                case 0:

                    temp = new byte[newSize];
                    FOutputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FOutputSpool, temp, false, true);
                    break;
            }
        }

        SBBufferUtils.sbMove(buffer, offset, FOutputSpool, oldSize, count);
        FOutputSpoolLen += count;
    }

    /**
     * Marks the unit finished and fires the finish handler when one is set; streamFinish uses it
     * once all trailing signatures have arrived.
     */
    public static void finishedInternal(final PGPProcessingUnitFrame state)
    {
        state.unit.FFinished = true;

        if (state.unit.FOnFinish.method.code != null)
        {
            state.unit.FOnFinish.invoke(state.unit);
        }
    }

    /**
     * Called when a stream ends, and acts on the unit's state: entity streams before the data
     * yield one-pass or signature packets, entity streams after it yield trailing signatures, and
     * the end of the data stream either waits for trailing signatures or finishes the unit.
     */
    protected final void streamFinish(TObject sender)
    {
        TElPGPEntity entity;
        long processedLength;

        final PGPProcessingUnitFrame state = new PGPProcessingUnitFrame();
        state.unit = this;
        // The length is taken from FStream, not from sender, and added to the running total.
        processedLength = state.unit.FStream.getProcessedLength();
        state.unit.FProcessedLength += processedLength;

        switch (state.unit.FState.fpcOrdinal()) {
            // packets before the data
            case 0:
                if (!(sender instanceof TElPGPEntityStream)) {
                    throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[] {2}));
                }

                try {
                    // A clone is kept, so this unit owns and frees the entity whatever happens to
                    // the stream's own copy.
                    entity = SBPGPEntities.cloneEntity(((TElPGPEntityStream)sender).getEntity());
                } catch (Exception e1) {
                    // When the default handler returns false the failure becomes internal
                    // exception 3; otherwise the original exception is rethrown.
                    if (!SBBaseClasses.defaultExceptionHandler(e1, "")) {
                        throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[] {3}));
                    } else {
                        throw e1;
                    }
                }

                // One-pass entities are kept until the trailing signatures arrive; each one
                // announces its hash algorithm and signature class.
                if (entity instanceof TElPGPOnePassSignatureEntity) {
                    state.unit.FOnePassPackets.add_2(entity);
                    if (state.unit.FOnHashAlgorithm.method.code != null) {
                        state.unit.FOnHashAlgorithm.invoke(state.unit, ((TElPGPOnePassSignatureEntity)entity).getHashAlgorithm(), ((TElPGPOnePassSignatureEntity)entity).getSignatureClass() & 0xff);
                    }
                } else if (entity instanceof TElPGPSignatureEntity) {
                    if (state.unit.FOnHashAlgorithm.method.code != null) {
                        state.unit.FOnHashAlgorithm.invoke(state.unit, ((TElPGPSignatureEntity)entity).getHashAlgorithm(), ((TElPGPSignatureEntity)entity).getSignatureClass() & 0xff);
                    }
                    if (state.unit.FOnSignature.method.code != null) {
                        state.unit.FOnSignature.invoke(state.unit, ((TElPGPSignatureEntity)entity));
                    }
                    Object[] param = {entity};
                    SBUtils.freeAndNil(param);
                    entity = (TElPGPEntity)param[0];
                } else {
                    Object[] param = {entity};
                    SBUtils.freeAndNil(param);
                    entity = (TElPGPEntity)param[0];

                    throw new EElPGPStreamException("Unexpected packet");
                }

                // Releasing FStream leaves it null, so write creates a new stream for the next
                // packet from the remaining input.
                Object[] param = {state.unit.FStream};
                SBUtils.freeAndNil(param);
                state.unit.FStream = (TElPGPStream)param[0];
                break;
            // signature packets after the data
            case 2:
                if (!(sender instanceof TElPGPEntityStream)) {
                    throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[] {4}));
                }

                try {
                    entity = SBPGPEntities.cloneEntity(((TElPGPEntityStream)sender).getEntity());
                } catch (Exception e2) {
                    if (!SBBaseClasses.defaultExceptionHandler(e2, "")) {
                        throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[] {5}));
                    } else {
                        throw e2;
                    }
                }

                if (entity instanceof TElPGPSignatureEntity) {
                    state.unit.FSigPackets.add_2(entity);

                    // With 2 one-pass packets, the first trailing signature only waits at count 1;
                    // the second makes the counts equal, fires both signature events, empties the
                    // lists and finishes the unit.
                    if (state.unit.FSigPackets.getCount() == state.unit.FOnePassPackets.getCount()) {
                        if (state.unit.FOnSignature.method.code != null) {
                            for (int i = 0, stop = state.unit.FSigPackets.getCount() - 1; i <= stop; i ++) {
                                state.unit.FOnSignature.invoke(state.unit, (TElPGPSignatureEntity)state.unit.FSigPackets.getItem(i));
                            }
                        }
                        state.unit.clearSignaturePackets();
                        finishedInternal(state);
                    }
                } else {
                    Object[] param0 = {entity};
                    SBUtils.freeAndNil(param0);
                    entity = (TElPGPEntity)param0[0];

                    throw new EElPGPStreamException("Unexpected packet");
                }

                Object[] param0 = {state.unit.FStream};
                SBUtils.freeAndNil(param0);
                state.unit.FStream = (TElPGPStream)param0[0];
                break;
            // end of the data stream
            case 1:
                // Pending one-pass packets mean trailing signatures must follow, so the data
                // stream is released and the state switches; with none, the unit finishes right
                // away.
                if (state.unit.FOnePassPackets.getCount() != 0) {
                    Object[] param1 = {state.unit.FStream};
                    SBUtils.freeAndNil(param1);
                    state.unit.FStream = (TElPGPStream)param1[0];
                    state.unit.FState = TSBPGPProcessingUnitState.usPostSignaturePackets;
                } else {
                    state.unit.FFinished = true;
                    if (state.unit.FOnFinish.method.code != null) {
                        state.unit.FOnFinish.invoke(state.unit);
                    }
                }

                break;
        }
    }

    /**
     * Moves up to count decoded bytes from the front of the output spool into buffer[0] and shifts
     * the rest down; the return value can be less than count, including 0 when nothing is waiting.
     */
    public final int read(byte[/*&0..*/][] buffer, int count) 
    {
        int result;

        result = SBUtils.min(count, FOutputSpoolLen);
        SBBufferUtils.sbMove(FOutputSpool, 0, buffer[0], 0, result);
        SBBufferUtils.sbMove(FOutputSpool, result, FOutputSpool, 0, FOutputSpoolLen - result);
        FOutputSpoolLen -= result;
        return result;
    }

    /**
     * Appends input and then drives decoding as far as the buffered bytes allow; a count of 0 or
     * less does nothing.
     */
    public final void write(byte[/*&0..*/] buffer, int offset, int count)
    {
        byte[/*&0..*/] temp;
        int oldSize;
        int newSize;
        byte[] tempArr;
        int tempLen;

        if (count > 0) {
            oldSize = FInputSpoolLen;
            tempArr = FInputSpool;

            if (tempArr == null) {
                tempLen = 0;
            } else {
                tempLen = tempArr.length;
            }

            newSize = FInputSpoolLen + count;

            // Capacity grows by the same strategy as streamWrite, with ordinal 1 doubling and
            // ordinal 0 growing exactly.
            if (newSize > tempLen) {
                switch (FMemoryConsumptionStrategy.fpcOrdinal()) {
                    case 1:

                        newSize = SBUtils.max(newSize, oldSize << 1);
                        temp = new byte[newSize];
                        FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FInputSpool, temp, false, true);
                        break;
                    case 0:
                        temp = new byte[newSize];
                        FInputSpool = (byte[]) system.fpc_setlength_dynarr_generic(FInputSpool, temp, false, true);
                        break;
                }
            }

            SBBufferUtils.sbMove(buffer, offset, FInputSpool, oldSize, count);
            FInputSpoolLen += count;

            // Stays null while too few bytes are buffered to choose a stream; later writes try
            // again.
            if (FStream == null) {
                FStream = createProcessingStream();
            }

            if (FStream != null) {
                if (!FFinished) {
                    FStream.dataAvailable();
                }

                // A stream can release itself during dataAvailable through streamFinish, so a new
                // one is built for any bytes that remain.
                if ((FStream == null) && (FInputSpoolLen > 0)) {
                    FStream = createProcessingStream();
                }

                // Keeps handing leftover input to successive streams until the input is used up,
                // the unit finishes, or no stream can yet be chosen, in which case it returns and
                // waits for more data.
                while ((FInputSpoolLen > 0) && !FFinished) {
                    if (FStream == null)
                    {
                        return;
                    }

                    FStream.dataAvailable();

                    if ((FStream == null) && (FInputSpoolLen > 0)) {
                        FStream = createProcessingStream();
                    }
                }
            }
        }
    }

    /**
     * Call after the last write. It parses any signatures left in the input, reports every
     * collected signature, then pumps the current stream until its output stops growing and marks
     * the unit finished.
     */
    public final void nFinalize()  {
        int i;
        int stop;
        TElMemoryStream memStream;
        TElPGPEntity entity;

        do {
            if (FInputSpoolLen > 0) {
                // signature packets left in the input after the data
                if (FState.fpcOrdinal() == 2) {
                    memStream =  new TElMemoryStream();
                    memStream.write(FInputSpool, 0, FInputSpoolLen);
                    memStream.setPosition(0);
                    entity = new TElPGPSignatureEntity();

                    try {
                        try {
                            while (FOnePassPackets.getCount() > FSigPackets.getCount()) {
                                entity.loadFromStream(memStream);
                                TElPGPSignatureEntity signature = (TElPGPSignatureEntity)SBPGPEntities.cloneEntity(entity);
                                FSigPackets.add_2(signature);
                            }
                        } finally {
                            Object[] param = {entity};
                            SBUtils.freeAndNil(param);
                            entity = (TElPGPEntity)param[0];
                            Object[] param0 = {memStream};
                            SBUtils.freeAndNil(param0);
                            memStream = (TElMemoryStream)param0[0];
                        }
                    } catch (Exception e) {
                        if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
                            throw new EElPGPVerifyingStreamException("Invalid signature");
                        } else {
                            throw e;
                        }
                    }
                }
            }
        } while (false);

        // Every collected signature is reported here even if fewer arrived than one-pass packets
        // announced.
        if (FOnSignature.method.code != null) {
            for (i = 0, stop = FSigPackets.getCount() - 1; i <= stop; i ++) {
                FOnSignature.invoke(this, (TElPGPSignatureEntity)FSigPackets.getItem(i));
            }
        }

        clearSignaturePackets();

        if (!FFinished && (FStream != null)) {
            // Each pass compares the output length before and after dataAvailable; the loop ends
            // when a pass adds nothing.
            do {
                i = FOutputSpoolLen;

                if (FStream != null) {
                    FStream.dataAvailable();
                }

                // Returns without setting the finished flag when a pass changed the output and
                // either the output is empty or the stream released itself.
                if ((FOutputSpoolLen != i) && ((FOutputSpoolLen == 0) || (FStream == null))) {
                    return;
                }

            } while (!(FOutputSpoolLen == i));

            FFinished = true;

            if (FOnFinish.method.code != null) {
                FOnFinish.invoke(this);
            }

            // After finishing, an unenveloping stream that has not received all its data is
            // reported as an unexpected end.
            if (FStream instanceof TElPGPUnenvelopingStream) {
                if (!((TElPGPUnenvelopingStream)getStream()).dataCompleted()) {
                    throw new EElPGPReaderException("Unexpected end of data");
                }
            }
        }
    }

    /**
     * Frees every entity in both lists before emptying them, since the lists own their entries.
     */
    protected final void clearSignaturePackets() 
    {
        for (int i = 0, stop = FOnePassPackets.getCount() - 1; i <= stop; i ++) {
            ((TElPGPEntity)FOnePassPackets.getItem(i)).Free();
        }

        FOnePassPackets.clear();

        for (int i = 0, stop = FSigPackets.getCount() - 1; i <= stop; i ++) {
            ((TElPGPEntity)FSigPackets.getItem(i)).Free();
        }

        FSigPackets.clear();
    }

    public static void fpc_init_typed_consts_helper()
    {


    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public boolean getAtomic() {
        return FAtomic;
    }

    public boolean getFinished() {
        return FFinished;
    }

    public boolean getIgnoreDataPacketLengths() {
        return FIgnoreDataPacketLengths;
    }

    public int getInputEncoding() {
        return FInputEncoding;
    }

    public TNotifyEvent getOnFinish() {
        TNotifyEvent fpcTempClass = new TNotifyEvent();
        FOnFinish.fpcDeepCopy(fpcTempClass);
        return fpcTempClass;
    }

    public TSBPGPHashAlgorithmEvent getOnHashAlgorithm() {
        TSBPGPHashAlgorithmEvent fpcTempClass = new TSBPGPHashAlgorithmEvent();
        FOnHashAlgorithm.fpcDeepCopy(fpcTempClass);
        return fpcTempClass;
    }

    public TSBPGPNewStreamEvent getOnNewStream() {
        TSBPGPNewStreamEvent fpcTempClass = new TSBPGPNewStreamEvent();
        FOnNewStream.fpcDeepCopy(fpcTempClass);
        return fpcTempClass;
    }

    public TSBPGPSignatureEntityEvent getOnSignature() {
        TSBPGPSignatureEntityEvent fpcTempClass = new TSBPGPSignatureEntityEvent();
        FOnSignature.fpcDeepCopy(fpcTempClass);
        return fpcTempClass;
    }

    public TElPGPProcessingUnit getPrev() {
        return FPrev;
    }

    public long getProcessedLength() {
        return FProcessedLength;
    }

    public long getSkippedLength() {
        return FSkippedLength;
    }

    public TElPGPStream getStream() {
        return FStream;
    }

    public void setIgnoreDataPacketLengths(boolean value) {
        FIgnoreDataPacketLengths = value;
    }

    public void setInputEncoding(int value) {
        FInputEncoding = value;
    }

    public void setOnFinish(TNotifyEvent value) {
        value.fpcDeepCopy(FOnFinish);
    }

    public void setOnHashAlgorithm(TSBPGPHashAlgorithmEvent value) {
        value.fpcDeepCopy(FOnHashAlgorithm);
    }

    public void setOnNewStream(TSBPGPNewStreamEvent value) {
        value.fpcDeepCopy(FOnNewStream);
    }

    public void setOnSignature(TSBPGPSignatureEntityEvent value) {
        value.fpcDeepCopy(FOnSignature);
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
