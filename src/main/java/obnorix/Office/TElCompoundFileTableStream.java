/*
 * Adds 32-bit integer reads and writes on top of the compound-file virtual stream, storing each
 * value as four little-endian bytes at the current position. Both methods go through the base
 * stream's byte read and write, so position, size growth and read-only checks come from there.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

public class TElCompoundFileTableStream extends TElCompoundFileVirtualStream
{
    public final int read(int[] value)
    {
        int result = 0;
        byte[] buf = new byte[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[4]  , false, true);
        result = read(buf, 0, 4);
        // Least significant byte first: bytes 01 02 03 04 give 0x04030201. The buffer starts
        // zeroed, so a short read leaves the missing high bytes as zero, and callers must check
        // the returned count for 4.
        value[0] = (((buf[1] & 0xff) << 8) | (((buf[0] & 0xff) | ((buf[2] & 0xff) << 16)))) | ((buf[3] & 0xff) << 24);
        return result;
    }
    public final int write(int value)
    {
        int result = 0;
        byte[] buf = new byte[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[4]  , false, true);
        buf[0] = (byte) ((int)((byte)(value & 0xff))) ;
        buf[1] = (byte) ((int)((byte)((value >>> 8) & 0xff))) ;
        buf[2] = (byte) ((int)((byte)((value >>> 16) & 0xff))) ;
        buf[3] = (byte) ((int)((byte)((value >>> 24) & 0xff))) ;
        // Returns 4 on success, or 0 when the exception handler in the base write declines to
        // rethrow.
        result = write(buf, 4);
        return result;
    }
    public TElCompoundFileTableStream(TElCompoundFileStorage storage)
    {
        super(storage);
    }

    public TElCompoundFileTableStream(TElCompoundFileStorage storage, TElCompoundFileStreamEntry streamEntry)
    {
        super(storage, streamEntry);
    }

    public TElCompoundFileTableStream()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
