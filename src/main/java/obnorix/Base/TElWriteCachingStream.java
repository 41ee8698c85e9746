/*
 * Buffers writes in a byte array and passes them to a wrapped stream in blocks of FCacheSize
 * bytes, which is 0x20000 by default. write fills the cache and sends it on each time it becomes
 * full. flush, seek, setCacheSize and Destroy push out any partial block first, so the wrapped
 * stream receives bytes in the order they were written. flush, seek and setCacheSize throw
 * EObnoRixError while no stream has been set with setStream.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElWriteCachingStream extends TElStream
{

    protected TElStream FStream = null;

    protected byte[] FCache;

    protected int FCacheSize;

    /**
     * Count of leading bytes in FCache that hold data not yet written; it stays between 0 and
     * FCacheSize.
     */
    protected int FDataInCache;

    
    public void Destroy()
    {
        byte[][] buf;
        // flush would throw with no stream, so Destroy skips it in that case.
        if (FStream != null)
            flush();
        buf = new byte[1][];
        system.fpc_initialize_array_dynarr(buf, 0);
        buf[0] = FCache;
        SBUtils.releaseArray(buf);
        FCache = buf[0];
        FStream = null;
        super.Destroy();
    }

    
    public int read(byte[] buf, int offset, int count)
    {
        int result;
        result = 0;
        return result;
    }

    
    public long seek(long offset, TSBSeekOrigin origin)
    {
        long result;
        result = 0;
        if (FStream == null)
            throw new EObnoRixError("Stream is not assigned");
        flush();
        result = FStream.seek(offset, origin);
        return result;
    }

    
    public void write(byte[] buf, int offset, int count)
    {
        int tmpSize;
        int bytesToCopy;
        tmpSize = FCacheSize - FDataInCache;
        // With a cache of 131072 bytes already holding 131000, a write of 100 sees room for 72.
        // The 72 bytes fill the cache, the full cache is sent, and the other 28 bytes start a new
        // cache. A remainder larger than FCacheSize is written directly instead, leaving the cache
        // empty.
        if (tmpSize <= count)
        {
            bytesToCopy = FCacheSize - FDataInCache;
            SBBufferUtils.sbMove(buf, offset, FCache, FDataInCache, bytesToCopy);
            FStream.write(FCache, 0, FCacheSize);
            offset += bytesToCopy;
            count -= bytesToCopy;
            if (FCacheSize >= count)
            {
                SBBufferUtils.sbMove(buf, offset, FCache, 0, count);
                FDataInCache = count;
            }
            else
            {
                FStream.write(buf, offset, count);
                FDataInCache = 0;
            }
        }
        else
        {
            SBBufferUtils.sbMove(buf, offset, FCache, FDataInCache, count);
            FDataInCache += count;
        }
    }

    
    public final void flush()
    {
        if (FStream != null)
            if (FDataInCache > 0)
            {
                FStream.write(FCache, 0, FDataInCache);
                FDataInCache = 0;
            }
            else
                ;
        else
            throw new EObnoRixError("Stream is not assigned");
    }

    
    public final void setCacheSize(int value)
    {
        // Pending bytes are written out before the resize because the cached count is reset to
        // zero afterward.
        flush();
        FCache = (byte[]) system.fpc_setlength_dynarr_generic(FCache, new byte[value], false, true);
        FCacheSize = value;
        FDataInCache = 0;
    }

    public TElWriteCachingStream()
    {
        super();
        FCache = (byte[]) system.fpc_setlength_dynarr_generic(FCache, new byte[0x20000], false, true);
        FCacheSize = 0x20000;
        FDataInCache = 0;
    }

    public int getCacheSize()
    {
        return FCacheSize;
    }

    public TElStream getStream()
    {
        return FStream;
    }

    public final void setStream(TElStream value)
    {
        FStream = value;
        // Resetting the count means any bytes still cached are not written to either stream.
        FDataInCache = 0;
    }

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
