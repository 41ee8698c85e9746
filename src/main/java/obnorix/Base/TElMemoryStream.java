/*
 * Keeps a growable in-memory byte buffer with a logical size and a read/write position, served
 * through the TElStream read, write, seek and length methods. write grows the data through
 * setLength, which sizes the backing array through setCapacity, and setCapacity keeps FBuffer's
 * length equal to FCapacity. Content can be preloaded from an array slice or drained from an
 * InputStream. When an OutputStream is attached, closing writes the first FSize bytes to it before
 * the buffer is released.
 */
package obnorix.Base;

import java.io.OutputStream;
import java.util.Arrays;

import org.freepascal.rtl.system;

public class TElMemoryStream extends TElStream
{
    
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The capacity never drops below FSize, and the method does nothing when the value is
     * unchanged. Growth is raised to at least 256 bytes and to at least double the current
     * capacity, e.g. a capacity of 1000 asked for 1200 becomes 2000. A smaller request is applied
     * only when it is under a quarter of the current capacity: from 4096, a request of 2000 is
     * ignored (8000 > 4096), while 512 reallocates to 512. Zero, which gets past the first check
     * only when FSize is 0, releases the array.
     */
    protected final void setCapacity(long newCapacity)
    {
        this.checkClosed();
        if ((newCapacity < this.FSize) || (newCapacity == this.FCapacity))
            return;
        if (newCapacity > 0)
        {
            if (newCapacity < 256)
                newCapacity = 256;
            if (this.FCapacity <= newCapacity)
            {
                if ((this.FCapacity << 1) > newCapacity)
                    newCapacity = this.FCapacity << 1;
            }
            else
                if ((newCapacity << 2) > this.FCapacity)
                    return; // ignore
            
            this.FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(this.FBuffer, new byte[(int) newCapacity], false, true);
            this.FCapacity = newCapacity;
        }
        else
        {
            this.FBuffer = new byte[0];
            this.FCapacity = 0;
        }
    }

    /**
     * FSize is zeroed before setCapacity(0) so that setCapacity's guard against going below FSize
     * does not block releasing the array; the attached output stream is dropped, so a later close
     * writes nothing.
     */
    public final void clear()
    {
        this.FSize = 0;
        this.FPosition = 0;
        this.setCapacity((long) 0);
        this.FOutStream = null;
    }

    @Override
    protected void doClose()
    {
        // Writes exactly the logical content, not the spare capacity, to the attached stream, then
        // detaches it so it is written once.
        if (this.FOutStream != null)
        {
            try
            {
                this.FOutStream.write(SBUtils.byteArrayToJByteArray(this.FBuffer), 0, (int) this.FSize);
            }
            catch (java.io.IOException e)
            {
                // IOException is checked but doClose declares none, so it is rethrown unchanged
                // through sneakyThrow.
                throw sneakyThrow(e);
            }
            this.FOutStream = null;
        }
        // releaseArray takes the array through a one-element holder, and whatever it leaves there
        // becomes FBuffer; size, capacity and position are reset along with it.
        byte[][] bufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef, 0);
        bufferRef[0] = this.FBuffer;
        SBUtils.releaseArray(bufferRef);
        this.FBuffer = bufferRef[0];
        this.FCapacity = 0;
        this.FSize = 0;
        this.FPosition = 0;
    }

    /**
     * Backing array; its length is the capacity, and only its first FSize bytes are stream
     * content.
     */
    protected byte[] FBuffer;
    protected long FCapacity;
    protected long FSize;
    /**
     * Current read/write offset; seek does not clamp it, so it may be negative or past FSize.
     */
    protected long FPosition;
    /**
     * Receives the content when the stream is closed; while null, nothing is written out.
     */
    protected OutputStream FOutStream;
    public TElMemoryStream()
    {
        super();
        FBuffer = new byte[0];
    }

    public TElMemoryStream(byte[] buffer, int offset, int count)
    {
        super();
        // Copies count bytes starting at offset, so later changes to the caller's array do not
        // reach the stream; size and capacity both equal count, and the position starts at 0.
        this.FBuffer = (byte[]) system.fpc_setlength_dynarr_generic(this.FBuffer, new byte[count], false, true);
        this.FSize = count;
        this.FCapacity = count;
        SBBufferUtils.sbMove(buffer, offset, this.FBuffer, 0, count);
    }

    public TElMemoryStream(java.io.InputStream input)
    {
        byte[] buf = new byte[0];
        int bytesRead = 0;
        this.FBuffer = new byte[0];
        if (input != null)
        {
            // Reads in 64 KiB chunks and appends each one through write, which advances FPosition;
            // the loop stops only when read reports end of stream with -1.
            buf = new byte[65536];
            try
            {
                do
                {
                    bytesRead = input.read(buf, 0, (buf != null) ? buf.length : 0);
                    if (bytesRead > 0)
                        this.write(SBUtils.jByteArrayToByteArray(buf), 0, bytesRead);
                } while (!(bytesRead == -1));
            }
            catch (java.lang.Exception e)
            {
                // Exceptions go to defaultExceptionHandler and are rethrown only when it returns
                // true; otherwise the bytes read so far are kept.
                if (SBBaseClasses.defaultExceptionHandler(e, ""))
                    throw sneakyThrow(e);
            }
            // Rewinds so that the loaded content is read from the start.
            this.FPosition = 0;
        }
    }

    public TElMemoryStream(java.io.InputStream input, java.io.OutputStream output)
    {
        this(input);
        // Content loaded from input is written to output when the stream is closed.
        this.FOutStream = output;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    public final byte[] getBuffer()
    {
        // Returns the backing array itself, not a copy; its length is the capacity, so callers
        // must stop at getLength() bytes.
        this.checkClosed();
        return this.FBuffer;
    }

    // returns a copy of the first FSize bytes of the internal FBuffer
    public final byte[] toByteArray()
    {
        this.checkClosed();
        return SBUtils.jByteArrayToByteArray(Arrays.copyOf(SBUtils.byteArrayToJByteArray(FBuffer),(int) this.FSize));
    }

    @Override
    public long getLength()
    {
        this.checkClosed();
        return this.FSize;
    }

    @Override
    public void setLength(long newSize)
    {
        this.checkClosed();
        if (newSize < 0)
            newSize = 0;
        long oldSize = this.FSize;
        // FSize is updated before setCapacity so that setCapacity's guard against going below
        // FSize lets a shrink through.
        this.FSize = newSize;
        setCapacity(newSize);
        // Growing zeroes the new range, because bytes past the old size may still hold data from
        // before a shrink that kept the capacity.
        if (oldSize < newSize)
            SBBufferUtils.zeroBytes(this.FBuffer, (int) oldSize, (int) (newSize - oldSize));
        // A position left past the new end is moved back through seek relative to the end.
        if (this.FPosition > newSize)
            this.seek(0, TSBSeekOrigin.soFromEnd);
    }

    @Override
    public int read(byte[] buffer, int offset, int count)
    {
        this.checkClosed();
        // A negative position or count reads nothing.
        if ((this.FPosition >= 0) && (count >= 0))
        {
            // cnt is the number of bytes left; at or past the end it is not positive and 0 is
            // returned. E.g. size 10, position 7 and count 5 copy 3 bytes and leave the position
            // at 10.
            int cnt = (int) (this.FSize - this.FPosition);
            if (cnt > 0)
            {
                if (count >= cnt)
                    count = cnt;
                SBBufferUtils.sbMove(this.FBuffer, (int) this.FPosition, buffer, offset, count);
                this.FPosition += count;
                return count;
            }
        }
        return 0;
    }

    @Override
    public void write(byte[] buffer, int offset, int count)
    {
        long pos;
        this.checkClosed();
        if ((this.FPosition >= 0) && (count >= 0))
        {
            // pos is where the write ends. If it lies past FSize, the stream is grown first and
            // setLength zeroes any gap, e.g. size 10, position 20 and count 5 grow the stream to
            // 25 with bytes 10..19 set to zero.
            pos = this.FPosition + count;
            if (pos > 0)
            {
                if (this.FSize < pos)
                {
                    this.setLength(pos);
                }
                SBBufferUtils.sbMove(buffer, offset, this.FBuffer, (int) this.FPosition, count);
                this.FPosition = pos;
            }
        }
    }

    @Override
    public long seek(long offset, TSBSeekOrigin origin)
    {
        this.checkClosed();
        // Ordinal 0 is absolute, 1 is relative to the current position and 2 is relative to FSize;
        // any other ordinal leaves the position unchanged. The result is not clamped.
        switch (origin.fpcOrdinal())
        {
            case 0:
            {
                this.FPosition = offset;
                break;
            }
            case 1:
            {
                this.FPosition += offset;
                break;
            }
            case 2:
            {
                this.FPosition = this.FSize + offset;
                break;
            }
        }
        return this.FPosition;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
