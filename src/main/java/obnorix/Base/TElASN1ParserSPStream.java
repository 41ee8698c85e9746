/*
 * Supplies the read and skip callbacks that feed a parser from FParent's input stream, advancing
 * FCurrOffset and an optional byte budget FInputStreamCount that is ignored when negative. Both
 * callbacks share one gate: once FSingleLoad and FDataProcessed are set and FSizeLeft is no longer
 * positive, they report zero bytes. In that same mode they also subtract what they consume from
 * FSizeLeft. Skipping reads into FParent's temporary buffer when FOnePassMode is set and otherwise
 * moves the stream position. onDataAvailable returns this object as the user data and sets canRead
 * to true.
 */
package obnorix.Base;

public class TElASN1ParserSPStream extends TElASN1ParserSPBase {
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void onRead(org.freepascal.rtl.TObject sender, byte[][] data, int[] read) {
        // Work is done unless single-load mode has processed its data and FSizeLeft has run down;
        // otherwise the else branch reports 0 bytes read.
        if (!FParent.FSingleLoad || !FParent.FDataProcessed || FParent.FSizeLeft > 0)
        {
            // A non-negative FInputStreamCount caps the request, e.g. 10 bytes left and 4096
            // requested gives read[0] = 10.
            if (FParent.FInputStreamCount >= 0)
                read[0] = (int) SBUtils.min(FParent.FInputStreamCount, read[0]);

            // The stream helper takes the buffer by reference, so a replaced array is handed back
            // through data[0].
            byte[][] dataRef = new byte[1][];
            dataRef[0] = data[0];
            int bytesRead = SBStreams.streamReadAvailable(FParent.FInputStream, dataRef, 0, read[0]);
            data[0] = dataRef[0];
            // From here on the actual count is used, which can be smaller than requested, so the
            // offset and the budget move only by bytes really read.
            read[0] = bytesRead;
            FParent.FCurrOffset = FParent.FCurrOffset + read[0];
            if (FParent.FInputStreamCount >= 0)
                FParent.FInputStreamCount = FParent.FInputStreamCount - read[0];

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
            if (FParent.FInputStreamCount >= 0)
                to[0] = SBUtils.min(to[0], FParent.FInputStreamCount);

            // A skip of zero or less leaves the stream and the counters untouched.
            if (to[0] > 0)
            {
                if (FParent.FOnePassMode)
                {
                    // The loop below reads into FTmpBuffer, and each pass asks for at most its
                    // length or the bytes still to skip, whichever is smaller.
                    FParent.allocateTmpBufferIfNeeded();

                    // the stream cannot seek, so the skipped bytes are read into the temporary buffer
                    long totalRead = 0;
                    // The loop repeats until exactly to[0] bytes are consumed; a read of zero
                    // bytes ends it early, and the count actually skipped is reported in to[0].
                    do
                    {
                        byte[][] tmpBufferRef = new byte[1][];
                        tmpBufferRef[0] = FParent.FTmpBuffer;
                        int read = SBStreams.streamReadAvailable(FParent.FInputStream, tmpBufferRef, 0,
                            (int) SBUtils.min(to[0] - totalRead, (FParent.FTmpBuffer != null ? FParent.FTmpBuffer.length : 0)));
                        FParent.FTmpBuffer = tmpBufferRef[0];
                        if (read <= 0)
                        {
                            to[0] = totalRead;
                            break;
                        }
                        totalRead += read;
                        FParent.FCurrOffset = FParent.FCurrOffset + read;
                        if (FParent.FInputStreamCount >= 0)
                            FParent.FInputStreamCount = FParent.FInputStreamCount - read;
                    }
                    while ((totalRead != to[0]));
                }
                else
                {
                    // The seek path moves the stream and the counters by the whole requested
                    // amount at once.
                    FParent.FInputStream.setPosition(FParent.FInputStream.getPosition() + to[0]);
                    FParent.FCurrOffset = FParent.FCurrOffset + to[0];
                    if (FParent.FInputStreamCount >= 0)
                        FParent.FInputStreamCount = FParent.FInputStreamCount - to[0];
                }
            }

            // Uses to[0] after the capping above, and after any early end of the one-pass loop.
            if (FParent.FSingleLoad && FParent.FDataProcessed && FParent.FSizeLeft > 0)
                FParent.FSizeLeft = FParent.FSizeLeft - to[0];
        }
        else
            to[0] = 0;
    }

    @Override
    public void onDataAvailable(org.freepascal.rtl.TObject sender, byte tag, long contentLen, obnorix.Base.TSBBoolean canRead, obnorix.Base.TSBObject userData) {
        // Both out-parameters are filled by copying into the caller's objects: userData gets this
        // object and canRead gets true.
        obnorix.Base.TSBObject.assign((Object) this).fpcDeepCopy(userData);
        obnorix.Base.TSBBoolean.assign(true).fpcDeepCopy(canRead);
    }

    /**
     * Builds this class whatever cls is passed.
     */
    public static obnorix.Base.TElASN1Parser createInstance__fpcvirtualclassmethod__(Class<? extends TElASN1Parser> cls) {
        return new obnorix.Base.TElASN1ParserSPStream();
    }

    public static obnorix.Base.TElASN1Parser createInstance(Class<? extends TElASN1Parser> cls) {
        return TElASN1ParserSPBase.createInstance(cls);
    }

    public static void fpc_init_typed_consts_helper() {}
}
