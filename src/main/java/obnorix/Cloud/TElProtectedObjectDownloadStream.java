/*
 * Accepts an encoded protected object as a write-only stream: each write hands a copy of the bytes
 * to an internal TElProtectedObjectReader, which was constructed over the destination stream. The
 * reader's events (metadata, metadata object name, trailer, header processed, body begin, block
 * and end, output stream needed) reach the handle* methods, which forward them to the events
 * assigned on this stream with this stream as sender. Position, length and seek report only the
 * count of bytes written, and reading throws. Destroy frees the reader and, when asked at
 * construction, the destination stream.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBSeekOrigin;

//
// Protected object download stream.
//
public class TElProtectedObjectDownloadStream extends TElStream {
    TNotifyEvent FOnObjectReadBegin = new TNotifyEvent();
    TNotifyEvent FOnObjectReadEnd = new TNotifyEvent();
    TSBProtectedObjectReadEvent FOnObjectRead = new TSBProtectedObjectReadEvent();
    TSBProtectedObjectMetadataReceivedEvent FOnMetadataReceived = new TSBProtectedObjectMetadataReceivedEvent();
    TSBProtectedObjectMetadataObjectNameReceivedEvent FOnMetadataObjectNameReceived = new TSBProtectedObjectMetadataObjectNameReceivedEvent();
    TSBProtectedObjectMetadataReceivedEvent FOnTrailerReceived = new TSBProtectedObjectMetadataReceivedEvent();
    TNotifyEvent FOnHeaderProcessed = new TNotifyEvent();
    TSBProtectedObjectOutputStreamNeededEvent FOnOutputStreamNeeded = new TSBProtectedObjectOutputStreamNeededEvent();

    TElStream FDestStream;
    long FRead;
    /**
     * Count of bytes accepted by write, and the sole source for position, length and seek results.
     */
    long FWritten;
    /**
     * Decides whether Destroy also frees the destination stream; when false the caller keeps
     * ownership of it.
     */
    boolean FReleaseDestStream;
    TElProtectedObjectReader FReader;
    TObject FTag;

    @Override
    public void write(byte[] buffer, int offset, int count) {
        // The reader receives its own copy of exactly count bytes starting at offset, so the
        // caller may reuse its buffer afterwards. Because the copy starts at index 0, the reader
        // is called with offset 0.
        FReader.write(SBBufferUtils.cloneArray(buffer, offset, count), 0, count);
        // Incremented only after the reader returns, so if the reader throws, the rejected bytes
        // are not counted.
        FWritten += count;
    }

    @Override
    public long seek(long offset, TSBSeekOrigin origin) {
        long result;
        result = 0;
        // only the current position (= bytes written so far) can be queried
        if ((origin.fpcOrdinal() == 1 && offset == 0) ||
                (origin.fpcOrdinal() == 2 && offset == 0))
            result = FWritten;
        return result;
    }

    @Override
    public long getLength() {
        long result;
        // The stream only grows by appending, so its length and its position are the same number.
        result = FWritten;
        return result;
    }

    @Override
    public long getPosition() {
        long result;
        result = FWritten;
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) {
        throw new EElProtectedObjectDownloadStreamError("Stream not readable");
    }

    /**
     * Each handler forwards to a user event only when one is assigned. It reads the data for that
     * event from the reader at call time and passes this stream as sender in place of the reader.
     */
    final void handleReaderMDReceived(TObject sender) {
        if (FOnMetadataReceived.method.code != null)
            FOnMetadataReceived.invoke(this, FReader.getMetadata());
    }

    final void handleReaderMDObjectNameReceived(TObject sender) {
        if (FOnMetadataObjectNameReceived.method.code != null)
            FOnMetadataObjectNameReceived.invoke(this, FReader.getExternalMetadataObjectName());
    }

    final void handleReaderTrailerReceived(TObject sender) {
        if (FOnTrailerReceived.method.code != null)
            FOnTrailerReceived.invoke(this, FReader.getTrailer());
    }

    final void handleReaderHeaderProcessed(TObject sender) {
        if (FOnHeaderProcessed.method.code != null)
            FOnHeaderProcessed.invoke(this);
    }

    final void handleReaderObjectBodyBegin(TObject sender) {
        if (FOnObjectReadBegin.method.code != null)
            FOnObjectReadBegin.invoke(this);
    }

    final void handleReaderObjectBodyEnd(TObject sender) {
        if (FOnObjectReadEnd.method.code != null)
            FOnObjectReadEnd.invoke(this);
    }


    /**
     * The block is passed through without copying, so the handler sees the reader's buffer with
     * the given offset and size.
     */
    final void handleReaderObjectBodyBlock(TObject sender, byte[] buffer, int offset, int size) {
        if (FOnObjectRead.method.code != null)
            FOnObjectRead.invoke(this, buffer, offset, size);
    }

    final void handleReaderOutputStreamNeeded(TObject sender, TElStream[] ds) {
        if (FOnOutputStreamNeeded.method.code != null) {
            // The handler works on a fresh one-element array, and its choice is copied back into
            // the reader's slot. With no handler assigned, ds[0] is left exactly as the reader
            // supplied it.
            TElStream[] dsl = new TElStream[1];
            dsl[0] = ds[0];
            FOnOutputStreamNeeded.invoke(this, dsl);
            ds[0] = dsl[0];
        }
    }

    public TElProtectedObjectDownloadStream(TElStream dest_stream, boolean release_dest_stream) throws ClassNotFoundException {
        super();
        FDestStream = dest_stream;
        FRead = 0;
        FWritten = 0;
        FReleaseDestStream = release_dest_stream;
        // The reader is built over the same destination stream this object holds, so both refer to
        // one stream.
        FReader = new TElProtectedObjectReader(dest_stream);

        // Each binding names a handler method of this class together with its parameter types. The
        // name strings and Class arrays must stay in step with the handle* signatures.
        TNotifyEvent m1 = new TNotifyEvent(this, "handleReaderMDReceived", new Class[]{TObject.class});
        FReader.setOnMetadataReceived(m1);

        TNotifyEvent m2 = new TNotifyEvent(this, "handleReaderMDObjectNameReceived", new Class[]{TObject.class});
        FReader.setOnMetadataObjectNameReceived(m2);

        TNotifyEvent m3 = new TNotifyEvent(this, "handleReaderTrailerReceived", new Class[]{TObject.class});
        FReader.setOnTrailerReceived(m3);

        TNotifyEvent m4 = new TNotifyEvent(this, "handleReaderHeaderProcessed", new Class[]{TObject.class});
        FReader.setOnHeaderProcessed(m4);

        TNotifyEvent m5 = new TNotifyEvent(this, "handleReaderObjectBodyBegin", new Class[]{TObject.class});
        FReader.setOnObjectBodyBegin(m5);

        TNotifyEvent m6 = new TNotifyEvent(this, "handleReaderObjectBodyEnd", new Class[]{TObject.class});
        FReader.setOnObjectBodyEnd(m6);

        TSBProtectedObjectBodyBlockEvent m7 = new TSBProtectedObjectBodyBlockEvent(this, "handleReaderObjectBodyBlock",
                new Class[]{TObject.class, byte[].class, int.class, int.class});
        FReader.setOnObjectBodyBlock(m7);

        TSBProtectedObjectOutputStreamNeededEvent m8 = new TSBProtectedObjectOutputStreamNeededEvent(this, "handleReaderOutputStreamNeeded",
                new Class[]{TObject.class, TElStream[].class});
        FReader.setOnOutputStreamNeeded(m8);

        // The write and read counters start at 0.
        FTag = null;

    }

    @Override
    public void Destroy() {
        // The one-element array lets SBUtils.freeAndNil free the reader and hand back the cleared
        // reference, which is then stored in FReader.
        Object[] va1 = new Object[1];
        va1[0] = FReader;
        SBUtils.freeAndNil(va1);
        FReader = (TElProtectedObjectReader) va1[0];
        // The reader was constructed over the destination stream, so it is released first. The
        // stream itself is freed only if release_dest_stream was true.
        if (FReleaseDestStream) {
            Object[] va2 = new Object[1];
            va2[0] = FDestStream;
            SBUtils.freeAndNil(va2);
            FDestStream = (TElStream) va2[0];
        }
        super.Destroy();
    }

    public final void flushCachedData() {
        // The check covers objects made with the no-argument constructor, where FReader was never
        // created, and lets the call do nothing there.
        if (FReader != null)
            FReader.flushCachedData();
    }

    @Override
    public void setLength(long value) {
    }

    @Override
    public void setPosition(long value) {
    }

    public TObject getTag() {
        TObject result;
        result = FTag;
        return result;
    }

    public void setTag(TObject value) {
        FTag = value;
    }

    /**
     * Each event getter returns a deep copy in a new object, so changing the returned event does
     * not alter the handler stored on this stream.
     */
    public TSBProtectedObjectReadEvent getOnObjectRead() {
        TSBProtectedObjectReadEvent result;
        result = new TSBProtectedObjectReadEvent();
        FOnObjectRead.fpcDeepCopy(result);
        return result;
    }

    public void setOnObjectRead(TSBProtectedObjectReadEvent value) {
        // Each event setter copies the value into the existing field object instead of replacing
        // it, so the handle* methods keep checking the same instance. Passing null throws
        // NullPointerException.
        value.fpcDeepCopy(FOnObjectRead);
    }

    public TNotifyEvent getOnObjectReadBegin() {
        TNotifyEvent result;
        result = new TNotifyEvent();
        FOnObjectReadBegin.fpcDeepCopy(result);
        return result;
    }

    public void setOnObjectReadBegin(TNotifyEvent value) {
        value.fpcDeepCopy(FOnObjectReadBegin);
    }

    public TNotifyEvent getOnObjectReadEnd() {
        TNotifyEvent result;
        result = new TNotifyEvent();
        FOnObjectReadEnd.fpcDeepCopy(result);
        return result;
    }

    public void setOnObjectReadEnd(TNotifyEvent value) {
        value.fpcDeepCopy(FOnObjectReadEnd);
    }

    public TSBProtectedObjectMetadataReceivedEvent getOnMetadataReceived() {
        TSBProtectedObjectMetadataReceivedEvent result;
        result = new TSBProtectedObjectMetadataReceivedEvent();
        FOnMetadataReceived.fpcDeepCopy(result);
        return result;
    }

    public void setOnMetadataReceived(TSBProtectedObjectMetadataReceivedEvent value) {
        value.fpcDeepCopy(FOnMetadataReceived);
    }

    public TSBProtectedObjectMetadataObjectNameReceivedEvent getOnMetadataObjectNameReceived() {
        TSBProtectedObjectMetadataObjectNameReceivedEvent result;
        result = new TSBProtectedObjectMetadataObjectNameReceivedEvent();
        FOnMetadataObjectNameReceived.fpcDeepCopy(result);
        return result;
    }

    public void setOnMetadataObjectNameReceived(TSBProtectedObjectMetadataObjectNameReceivedEvent value) {
        value.fpcDeepCopy(FOnMetadataObjectNameReceived);
    }

    public TSBProtectedObjectMetadataReceivedEvent getOnTrailerReceived() {
        TSBProtectedObjectMetadataReceivedEvent result;
        result = new TSBProtectedObjectMetadataReceivedEvent();
        FOnTrailerReceived.fpcDeepCopy(result);
        return result;
    }

    public void setOnTrailerReceived(TSBProtectedObjectMetadataReceivedEvent value) {
        value.fpcDeepCopy(FOnTrailerReceived);
    }

    public TNotifyEvent getOnHeaderProcessed() {
        TNotifyEvent result;
        result = new TNotifyEvent();
        FOnHeaderProcessed.fpcDeepCopy(result);
        return result;
    }

    public void setOnHeaderProcessed(TNotifyEvent value) {
        value.fpcDeepCopy(FOnHeaderProcessed);
    }

    public TSBProtectedObjectOutputStreamNeededEvent getOnOutputStreamNeeded() {
        TSBProtectedObjectOutputStreamNeededEvent result;
        result = new TSBProtectedObjectOutputStreamNeededEvent();
        FOnOutputStreamNeeded.fpcDeepCopy(result);
        return result;
    }

    public void setOnOutputStreamNeeded(TSBProtectedObjectOutputStreamNeededEvent value) {
        value.fpcDeepCopy(FOnOutputStreamNeeded);
    }

    public TElStream getDestStream() {
        TElStream result;
        result = FDestStream;
        return result;
    }

    /**
     * Returns the live reader, not a copy. It is null after the no-argument constructor.
     */
    public TElProtectedObjectReader getReader() {
        TElProtectedObjectReader result;
        result = FReader;
        return result;
    }

    /**
     * The reader, destination stream and tag stay null, and the counters stay 0. Only the event
     * objects exist, created by the field initializers.
     */
    public TElProtectedObjectDownloadStream() {
        super();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

}
