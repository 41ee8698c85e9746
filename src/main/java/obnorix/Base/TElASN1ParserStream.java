/*
 * Supplies read and skip callbacks over FParent's input stream, using FCurrBufferIndex as an
 * absolute stream position and FMaxStreamPos as the end of the usable region. Each call seeks
 * before it acts, so the stream's own position between calls does not matter. Both callbacks
 * report zero bytes once FSingleLoad and FDataProcessed are set and FSizeLeft is no longer
 * positive, and in that mode they subtract what they consume from FSizeLeft.
 */
package obnorix.Base;

// Simple parser working from a stream
public class TElASN1ParserStream extends TElASN1ParserBase {
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void onRead(org.freepascal.rtl.TObject sender, byte[][] data, int[] read) {
        if (!FParent.FSingleLoad || !FParent.FDataProcessed || FParent.FSizeLeft > 0)
        {
            // The read starts at FCurrBufferIndex, whatever position the stream was left at.
            FParent.FInputStream.setPosition(FParent.FCurrBufferIndex);
            // Caps the request at the region end, e.g. index 90, FMaxStreamPos 100 and 50
            // requested gives 10.
            read[0] = (int)(SBUtils.min(FParent.FMaxStreamPos - FParent.FCurrBufferIndex, read[0]));
            byte[][] dataRef = new byte[1][];
            dataRef[0] = data[0];
            int bytesRead = SBStreams.streamReadAvailable(FParent.FInputStream, dataRef, 0, read[0]);
            data[0] = dataRef[0];
            read[0] = bytesRead;
            // The index advances by the count actually returned, not by the capped request.
            FParent.FCurrBufferIndex = FParent.FCurrBufferIndex + read[0];
            if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft > 0)
                FParent.FSizeLeft = FParent.FSizeLeft - read[0];
        }
        else
            read[0] = 0;
    }

    @Override
    public void onSkip(org.freepascal.rtl.TObject sender, long[] to) {
        if (!FParent.FSingleLoad || !FParent.FDataProcessed || FParent.FSizeLeft > 0)
        {
            // The same cap applies to skips, which seek past the bytes without reading them, e.g.
            // index 90, limit 100 and a skip of 30 become a skip of 10.
            to[0] = SBUtils.min(FParent.FMaxStreamPos - FParent.FCurrBufferIndex, to[0]);
            FParent.FInputStream.setPosition(FParent.FCurrBufferIndex + to[0]);
            FParent.FCurrBufferIndex = FParent.FCurrBufferIndex + to[0];
            if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft > 0)
                FParent.FSizeLeft = FParent.FSizeLeft - to[0];
        }
        else
            to[0] = 0;
    }

    /**
     * Builds this class whatever cls is passed.
     */
    public static obnorix.Base.TElASN1Parser createInstance__fpcvirtualclassmethod__(Class<? extends TElASN1Parser> cls) {
        return new obnorix.Base.TElASN1ParserStream();
    }

    public TElASN1ParserStream() {
        super();
    }

    public TElASN1ParserStream(obnorix.Base.TElASN1ConstrainedTag parent) {
        super(parent);
    }

    public static obnorix.Base.TElASN1Parser createInstance(Class<? extends TElASN1Parser> cls) {
        return TElASN1ParserBase.createInstance(cls);
    }

    public static void fpc_init_typed_consts_helper() {}
}
