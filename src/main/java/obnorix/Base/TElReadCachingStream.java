/*
 * A read-side stream wrapper that serves reads from a buffer refilled from FStream in blocks of up
 * to FCacheSize bytes. FDataInCache is the count of valid buffered bytes and FNextDataInCache is
 * the index of the next unread one. read, seek, setCacheSize and setStream keep these in step, so
 * the logical position equals the inner stream's position minus the unread buffered bytes.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElReadCachingStream extends TElStream 
{
    protected TElStream FStream;
    
    protected byte[] FCache;
    
    protected int FCacheSize;
    
    protected int FDataInCache;
    
    protected int FNextDataInCache;
    
    public TElReadCachingStream() 
    {
        super();
        FStream = null;
        // The default buffer is 0x20000 bytes, which is 131072.
        FCache = (byte[]) system.fpc_setlength_dynarr_generic(FCache, new byte[0x20000], false, true);
        FCacheSize = 0x20000;
        FDataInCache = 0;
        FNextDataInCache = 0;
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
        
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Destroy() 
    {
        {
            byte[][] cachePtr = new byte[1][];
            
            cachePtr[0] = FCache;
            SBUtils.releaseArray(cachePtr);
            FCache = cachePtr[0];
        }
        FStream = null;
        super.Destroy();
    }
    
    @Override
    public void write(byte[] buffer, int offset, int count) 
    {
    }
    
    @Override
    public int read(byte[] buffer, int offset, int count) 
    {
        int result = 0;
        int temp = 0;
        
        if (FStream == null) 
        {
            throw new EObnoRixError("Stream is not assigned");
        }
        
        // The request exceeds the unread cache: the remaining bytes are handed over first. For
        // example, with 100 cached, 90 consumed and 30 wanted, 10 are copied and the other 20 come
        // from a fresh refill.
        if (FDataInCache - FNextDataInCache < count) 
        {
            if (FDataInCache <= FNextDataInCache) 
            {
                temp = 0;
            }
            else 
            {
                SBBufferUtils.sbMove(FCache, FNextDataInCache, buffer, offset, FDataInCache - FNextDataInCache);
                temp = FDataInCache - FNextDataInCache;
                count = count - temp;
                offset = offset + temp;
            }
            
            // When the rest fits the buffer, a full refill is done and the copy is capped by what
            // the inner stream returned, so a short refill gives a short read.
            if (FCacheSize >= count) 
            {
                FDataInCache = FStream.read(FCache, 0, FCacheSize);
                
                if (FDataInCache < count) 
                {
                    count = FDataInCache;
                }
                SBBufferUtils.sbMove(FCache, 0, buffer, offset, count);
                FNextDataInCache = count;
                result = temp + count;
            }
            else 
            {
                // Requests larger than the buffer go straight to the inner stream, and the cache
                // is emptied.
                result = temp + FStream.read(buffer, offset, count);
                FDataInCache = 0;
                FNextDataInCache = 0;
            }
        }
        else 
        {
            SBBufferUtils.sbMove(FCache, FNextDataInCache, buffer, offset, count);
            FNextDataInCache = FNextDataInCache + count;
            result = count;
        }
        return result;
    }
    
    @Override
    public long seek(long offset, TSBSeekOrigin origin) 
    {
        long result = 0;
        
        if (FStream == null) 
        {
            throw new EObnoRixError("Stream is not assigned");
        }
        
        if (origin == TSBSeekOrigin.soFromCurrent) 
        {
            // A forward move within the unread bytes only shifts the pointer. With inner position
            // 1000, 100 cached and 40 consumed, the logical position is 940; seeking +20 sets the
            // pointer to 60 and returns 960.
            if (offset >= 0 && FDataInCache > FNextDataInCache && FDataInCache - FNextDataInCache > offset) 
            {
                FNextDataInCache = FNextDataInCache + ((int)offset);
                result = FStream.getPosition() - (FDataInCache - FNextDataInCache);
            }
            else if (offset < 0 && FNextDataInCache + offset >= 0) 
            {
                // A backward move that stays within the consumed part of the buffer also just
                // moves the pointer back.
                FNextDataInCache = ((int)(FNextDataInCache + offset));
                result = FStream.getPosition() - (FDataInCache - FNextDataInCache);
            }
            else 
            {
                // Otherwise the inner stream is moved, less the unread bytes it has already read
                // ahead, and the cache is dropped.
                result = FStream.seek(offset - (FDataInCache - FNextDataInCache), origin);
                FNextDataInCache = 0;
                FDataInCache = 0;
            }
        }
        else 
        {
            // Other origins need no offset adjustment, but any cached bytes no longer match the
            // new position.
            result = FStream.seek(offset, origin);
            FDataInCache = 0;
            FNextDataInCache = 0;
        }
        
        return result;
    }
    
    /**
     * Rewinds the inner stream by the unread cached bytes first, so those bytes are read again
     * after the buffer is replaced.
     */
    public final void setCacheSize(int value) 
    {
        if (FDataInCache > 0) 
        {
            FStream.seek(-(FDataInCache - FNextDataInCache), TSBSeekOrigin.soFromCurrent);
        }
        
        FCache = (byte[]) system.fpc_setlength_dynarr_generic(FCache, new byte[value], false, true);
        FCacheSize = value;
        FDataInCache = 0;
        FNextDataInCache = 0;
    }
    
    public TElStream getStream() 
    {
        return FStream;
    }
    
    /**
     * Switching inner streams drops the bytes cached from the previous one.
     */
    public final void setStream(TElStream value) 
    {
        FStream = value;
        FDataInCache = 0;
        FNextDataInCache = 0;
    }
    
    public int getCacheSize() 
    {
        return FCacheSize;
    }
}
