/*
 * Presents an ordered list of source streams as one read-only stream, laid end to end. addStream
 * wraps each source in a TElDataStream and marks the cached total size stale, and getTotalSize
 * recomputes that total from the sources only when it is stale. FPosition is the shared logical
 * cursor: seek and setPosition move it, and doRead maps it onto one source by summing the sizes of
 * the sources before it, continuing into later sources as needed. Writing and changing the length
 * throw UnsupportedOperationException.
 */
package obnorix.Base;

public class TElMultiStream extends TElStream
{
    protected ArrayList FStreams = new ArrayList();
    protected long FPosition;
    /**
     * Starts true with FTotalSize 0, which matches the empty list; only addStream clears it.
     */
    protected boolean FSizeValid = true;
    protected long FTotalSize = 0;
    /**
     * Frees every wrapper from index 0 to the last, then empties the list so no freed wrapper
     * stays reachable.
     */
    protected final void cleanupStreams()
    {
        int i = 0;
        int last = FStreams.getCount() - 1;
        if (last >= 0)
            do {
                Object __self = null;
                __self = (TElDataStream)FStreams.getItem(i);
                Object[] __t = new Object[1];
                __t[0] = __self;
                SBUtils.freeAndNil(__t);
                __self = (TElDataStream)__t[0];
            } while (i++ != last);
        FStreams.clear();
    }
     
    public void Destroy() {
        // Sources are released before the base class tears down.
        cleanupStreams();
        super.Destroy();
    }
    
    /**
     * Returns false and adds nothing when this exact stream instance is already wrapped (reference
     * comparison); otherwise appends a new wrapper and returns true. The duplicate scan runs from
     * the last entry to the first.
     */
    public final boolean addStream(TElStream stream, boolean ownsStream)
    {
        boolean Result = false;
        int i = 0;
        TElDataStream dataStream = null;
        Result = true;
         
        //if we already have this stream, return
        i = FStreams.getCount() - 1;
        if (i >= 0)
            do {
                if (((TElDataStream)FStreams.getItem(i)).getStream() == stream) {
                    Result =  false;
                    return Result;
                } 
            } while (i-- != 0);
        dataStream = new TElDataStream(stream, ownsStream);
         
        FStreams.add_2(dataStream);
        // The new source changes the total, so the next getTotalSize must resum.
        FSizeValid =  false;
        return Result;
    }
    
     
    public void write(byte[] buffer, int offset, int count) {
        throw new  UnsupportedOperationException();
    }

    /**
     * The first loop skips every source that lies wholly before FPosition, with stamp holding the
     * logical offset of source i. Example: sizes 10 and 5 with FPosition 12; the first source ends
     * at 10, which is not past 12, so stamp becomes 10 and i becomes 1. The second source ends at
     * 15, so reading starts there at inner offset 2, and a request for 8 bytes returns 3.
     */
    protected final int doRead(byte[] buffer, int offset, int count)
    {
        int Result = 0;
        int i = 0;
        TElStream stream = null;
        long size = 0;
        long stamp = 0;
        long readed = 0;
        long remaining = count;
         
        stamp = 0;
        i = 0;
         
        while (FStreams.getCount() > i) {
            size = SBStreams.streamSize(((TElDataStream)FStreams.getItem(i)).getStream());
             
            if ( size + stamp > FPosition) {
                break;
            } 
            i++;
            stamp += size;
        } 
         
        // Every source ended at or before FPosition, for example when FPosition equals the total
        // size, so nothing is read.
        if (FStreams.getCount() == i) {
            Result = 0;
            return Result;
        } 
         
        while (FStreams.getCount() > i) {
            stream = ((TElDataStream)FStreams.getItem(i)).getStream();
            
            //get readed from this stream only
            stream.setPosition(FPosition - stamp);
            
            // The request is capped at the bytes left in this source. After the previous source
            // was read to its end, FPosition equals stamp, so the next source starts at inner
            // offset 0.
            readed = stream.read(buffer, offset, (int) SBUtils.min(SBStreams.streamSize(stream) - stream.getPosition(), remaining) );

            FPosition += readed;
            Result += (int)readed;
            offset += (int)readed;
            remaining -= readed;
            
            //if remaining = 0 then we have read everything needed - return result
            if ( remaining == 0) {
                return Result;
            } 
             
            i++;
            // Advancing by the full size keeps stamp equal to the logical offset of the next
            // source.
            stamp += SBStreams.streamSize(stream);
        } 
        return Result;
    }

    /**
     * The sum is cached until addStream clears FSizeValid. A source whose size changes after the
     * sum was taken is not seen until another stream is added.
     */
    protected final long getTotalSize()
    {
        long Result = 0;
        int i = 0;
         
        if (!FSizeValid) {
            FTotalSize = 0;
            i = FStreams.getCount() - 1;
            if (i >= 0)
                do {
                    FTotalSize += SBStreams.streamSize(((TElDataStream)FStreams.getItem(i)).getStream());
                } while (i-- != 0);
            FSizeValid =  true;
        } 
        Result = FTotalSize;
        return Result;
    }

    public int read(byte[] buffer, int offset, int count) {
        return doRead(buffer, offset, count);
    }

    /**
     * Ordinal 0 sets an absolute position capped at the total size and ignores negative offsets.
     * Ordinal 1 moves relative to FPosition, staying within 0 and the total. Ordinal 2 counts back
     * from the end: with size 10, an offset of 3 gives 7 and an offset of 10 or more gives 0,
     * while a negative offset below the size leaves the position unchanged. The result is the new
     * position.
     */
    public long seek(long offset, TSBSeekOrigin origin)
    {
        long Result = 0;
         
        long size = getTotalSize();
            switch (origin.fpcOrdinal()) {
                case 0: 
                    if (offset >= 0) {
                        FPosition = SBUtils.min(size, offset);
                    } 
                    break;
                case 1: 
                    if (offset >= 0) {
                        if (offset > 0) {
                            FPosition = SBUtils.min(size, offset + FPosition);
                        } 
                    } 
                    else {
                        FPosition = SBUtils.max(0L, FPosition + offset);
                    } 
                    break;
                case 2: 
                    if (size > offset) {
                        if (offset >= 0) {
                            FPosition = size - offset;
                        } 
                    } else {
                        FPosition = 0;
                    }  
                    break;
            } 
        Result = FPosition;
        return Result;
    }

    public long getPosition() {
        return FPosition;
    }

    public long getLength() {
        return getTotalSize();
    }

    public void setLength(long value) {
        throw new  UnsupportedOperationException();
    }

    public void setPosition(long value) {
        // Goes through seek, so a value past the total size lands on the total.
        seek(value, TSBSeekOrigin.soFromBeginning);
    }
    
    public static void fpc_init_typed_consts_helper(){}
    static{
        fpc_init_typed_consts_helper();
    }
}
