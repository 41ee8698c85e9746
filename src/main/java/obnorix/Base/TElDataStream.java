/*
 * Wraps a stream together with the position it started at and a flag that decides whether close
 * frees the stream. The byte-array constructor builds an owned in-memory copy rewound to the
 * start.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElDataStream extends TObject {

    protected TElStream FStream;
    protected long FStart;
    protected boolean FFreeOnSent;

    static {
        fpc_init_typed_consts_helper();
    }

    // Create the data stream with an auxiliary stream
    public TElDataStream(TElStream Stream, boolean FreeOnSend) {
        super();
        FStream = Stream;
        // The start is the stream's position at construction time, which need not be zero.
        FStart = Stream.getPosition();
        FFreeOnSent = FreeOnSend;
    }
    
    // Create a data stream with a byte array
    public TElDataStream(byte[] Data) {
        super();
        // Copy the data into an owned memory stream
        FStream = new TElMemoryStream();
        FStart = 0;
        // Always free
        FFreeOnSent = true;
        SBStreams.streamWrite(FStream, Data, 0, (Data != null) ? Data.length : 0);
        FStream.setPosition(0);
    }
    
    protected final void close() {
        // Destroy internal resources
        if (FFreeOnSent) {
            Object[] o = {FStream};
            SBUtils.freeAndNil(o);
            FStream = (TElStream) o[0];
        }
        
        FStream = null;
    }
    
    @Override
    public void Destroy() {
        close();
        super.Destroy();
    }

    public TElDataStream() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
        
    }

    public boolean getFreeOnSent() {
        return FFreeOnSent;
    }
    
    public long getStart() {
        return FStart;
    }
    
    public TElStream getStream() {
        return FStream;
    }
    
    public void setFreeOnSent(boolean value) {
        FFreeOnSent = value;
    }
    
    /**
     * Replacing the stream neither frees the old one nor updates the start position.
     */
    public void setStream(TElStream value) {
        FStream = value;
    }
    
}
