/*
 * Writes a tar archive into a TElStream, one entry at a time. The constructor truncates the target
 * stream and prepares the shared header record FTarItem. Each addFile call fills that record from
 * its arguments and from the writer's UID and GID, computes the header checksum, writes one
 * 512-byte header block, copies the file data and pads it to a 512-byte boundary. flush writes the
 * closing 1024 zero bytes and belongs after the last addFile. Every write is checked by comparing
 * the stream position before and after, and any shortfall throws EElTarErrorLow.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

import obnorix.ZIP.SBTarUtils;

public class TElTarWriterLow extends org.freepascal.rtl.TObject
{
    protected obnorix.Base.TElStream FTarStream;
    /**
     * Header record reused by every addFile call; its fields are overwritten for each entry.
     */
    protected obnorix.Base.TElTarEntryLow FTarItem = new obnorix.Base.TElTarEntryLow();
    /**
     * Owner and group ids written in octal into each later header; both stay 0 unless setUID or
     * setGID is called.
     */
    protected int FTarUID;
    protected int FTarGID;
    protected int FTarMode;
    
    public TElTarWriterLow(obnorix.Base.TElStream Stream)
    {
        super();
        SBTar.fillItem(FTarItem);
        FTarStream = Stream;
        // Any earlier content of the stream is discarded, so the archive always starts at offset
        // 0.
        Stream.setLength(0L);
        FTarStream.setPosition(0L);
    }
    
    public void Destroy()
    {
        FTarStream = null;
        // releaseArray takes its argument through a one-element array, so each field is wrapped,
        // released, and the result is stored back.
        byte[][] ref = new byte[][]{FTarItem.Base.Name};
        SBUtils.releaseArray(ref);
        FTarItem.Base.Name = ref[0];
        ref = new byte[][]{FTarItem.Base.Mode};
        SBUtils.releaseArray(ref);
        FTarItem.Base.Mode = ref[0];
        ref = new byte[][]{FTarItem.Base.UID};
        SBUtils.releaseArray(ref);
        FTarItem.Base.UID = ref[0];
        ref = new byte[][]{FTarItem.Base.GID};
        SBUtils.releaseArray(ref);
        FTarItem.Base.GID = ref[0];
        ref = new byte[][]{FTarItem.Base.Size};
        SBUtils.releaseArray(ref);
        FTarItem.Base.Size = ref[0];
        ref = new byte[][]{FTarItem.Base.MTime};
        SBUtils.releaseArray(ref);
        FTarItem.Base.MTime = ref[0];
        ref = new byte[][]{FTarItem.Base.CheckSum};
        SBUtils.releaseArray(ref);
        FTarItem.Base.CheckSum = ref[0];
        ref = new byte[][]{FTarItem.Base.Link};
        SBUtils.releaseArray(ref);
        FTarItem.Base.Link = ref[0];
        ref = new byte[][]{FTarItem.Base.LinkName};
        SBUtils.releaseArray(ref);
        FTarItem.Base.LinkName = ref[0];
        ref = new byte[][]{FTarItem.UStar.Magic};
        SBUtils.releaseArray(ref);
        FTarItem.UStar.Magic = ref[0];
        ref = new byte[][]{FTarItem.UStar.UName};
        SBUtils.releaseArray(ref);
        FTarItem.UStar.UName = ref[0];
        ref = new byte[][]{FTarItem.UStar.GName};
        SBUtils.releaseArray(ref);
        FTarItem.UStar.GName = ref[0];
        ref = new byte[][]{FTarItem.UStar.DevMajor};
        SBUtils.releaseArray(ref);
        FTarItem.UStar.DevMajor = ref[0];
        ref = new byte[][]{FTarItem.UStar.DevMinor};
        SBUtils.releaseArray(ref);
        FTarItem.UStar.DevMinor = ref[0];
        super.Destroy();
    }
    
    public final void flush()
    {
        long i = 0;
        byte[] b = (byte[])null;
        LOOP:
        while(true)
        {
            // Two 512-byte blocks of zeros mark the end of a tar archive; the loop body runs
            // exactly once.
            b = new byte[1024];
            system.fillchar(b, 1024, (byte)(0));
            i = FTarStream.getPosition();
            FTarStream.write(b, 0, 1024);
            // The write is checked by the change in position, since write returns no count.
            if (FTarStream.getPosition() - i != 1024L)
            {
                throw new EElTarErrorLow("Error while writing file");
            }
            break LOOP;
        }
        
    }
    
	/**
	 * Stream is read from its current position for exactly getLength() bytes, so it must be at its
	 * start or a short read throws; ImagePath becomes the entry name and Mode the header's mode
	 * field.
	 */
	public final void addFile(obnorix.Base.TElStream Stream, String ImagePath, java.util.Date ModDate, int Mode)
    {
        byte[] buf = (byte[])null;
        int BytesRead = 0;
        long ImageSize = 0;
        long Remaining = 0;
        long Padding = 0;
        long TarrdSize = 0;
        byte[] pb = (byte[])null;
        String s = null;
        // A zeroed 345-byte buffer, the 257-byte base part plus the 88-byte ustar part, is decoded
        // into FTarItem before its fields are set.
        buf = new byte[345];
        SBTar.byteToBaseHeader(buf, FTarItem.Base);
        SBTar.byteToUStarHeader(buf, FTarItem.UStar);
        // At most 99 bytes of the path are copied, so a longer name is cut off.
        SBBufferUtils.sbMove(SBUtils.bytesOfString(ImagePath), 0, FTarItem.Base.Name, 0, (int)(SBUtils.min((long)(99), (long)(ImagePath == null ? 0 : ImagePath.length()))));
        // These octal fields hold 7 digits plus a NUL terminator, filling 8 bytes; Mode 420, for
        // example, becomes octal 644.
        s = SBTarUtils.dec2Oct(Mode, 7) + "\0";
        SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, FTarItem.Base.Mode, 0, 8);
        s = SBTarUtils.dec2Oct(FTarUID, 7) + "\0";
        SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, FTarItem.Base.UID, 0, 8);
        s = SBTarUtils.dec2Oct(FTarGID, 7) + "\0";
        SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, FTarItem.Base.GID, 0, 8);
        ImageSize = Stream.getLength();
        // Size and time use 11 octal digits plus a space in 12 bytes, which holds values up to
        // 8589934591.
        s = SBTarUtils.dec2Oct(ImageSize, 11) + " ";
        SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, FTarItem.Base.Size, 0, 12);
        s = SBTarUtils.dec2Oct(SBDateUtils.dateTimeToUnixTime(ModDate), 11) + " ";
        SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, FTarItem.Base.MTime, 0, 12);
        // Type flag byte 48 is the character '0', which marks a regular file.
        FTarItem.Base.Link[0] = (byte)(48);
        // The checksum field must hold eight spaces while the sum is taken; each space adds 32, so
        // the field contributes 256.
        SBBufferUtils.fillChar(FTarItem.Base.CheckSum, 8, (byte)(32), 0);
        SBBufferUtils.sbMove(SBUtils.bytesOfString("ustar   "), 0, FTarItem.UStar.Magic, 0, 8);
        s = SBTarUtils.dec2Oct((long)(0), 7) + "\0";
        SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, FTarItem.UStar.DevMajor, 0, 8);
        SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, FTarItem.UStar.DevMinor, 0, 8);
        // header checksum: sum of all header bytes with the checksum field filled with spaces
        pb = SBTar.baseHeaderToByte(FTarItem.Base);
        // Bytes are summed as unsigned values, masked with 255, first over the base part and then
        // over the ustar part.
        for (int stop_1 = (pb != null ? pb.length : 0), i_1 = 1; i_1 <= stop_1; i_1++)
        {
            TarrdSize += (long)((short)(pb[i_1 - 1] & 255));
        }
        pb = SBTar.uStarHeaderToByte(FTarItem.UStar);
        for (int stop_2 = (pb != null ? pb.length : 0), i_3 = 1; i_3 <= stop_2; i_3++)
        {
            TarrdSize += (long)((short)(pb[i_3 - 1] & 255));
        }
        // The 8-byte checksum field holds 6 octal digits, then a space and a NUL.
        s = SBTarUtils.dec2Oct(TarrdSize, 6) + " " + "\0";
        SBBufferUtils.sbMove(SBUtils.bytesOfString(s), 0, FTarItem.Base.CheckSum, 0, 8);
        // The fresh 512-byte buffer leaves bytes 345 to 511 zero, as padding of the header block.
        buf = new byte[512];
        SBBufferUtils.sbMove(SBTar.baseHeaderToByte(FTarItem.Base), 0, buf, 0, 257);
        pb = SBTar.uStarHeaderToByte(FTarItem.UStar);
        SBBufferUtils.sbMove(pb, 0, buf, 257, 88);
        // TarrdSize is reused here to hold the stream position before the write.
        TarrdSize = FTarStream.getPosition();
        FTarStream.write(buf, 0, 512);
        if (512L != FTarStream.getPosition() - TarrdSize)
        {
            throw new EElTarErrorLow("Error while writing file");
        }
        // Data is copied in chunks of 10240 bytes, with a shorter last chunk; a 25000-byte stream
        // goes out as 10240, 10240 and 4520 bytes.
        pb = new byte[10240];
        Remaining = ImageSize;
        while (!(Remaining == 0))
        {
            BytesRead = 10240;
            if (Remaining <= BytesRead)
            {
                BytesRead = (int)Remaining;
            }
            if (Stream.read(pb, 0, BytesRead) != BytesRead)
            {
                throw new EElTarErrorLow(obnorix.Base.SBStrUtils.format("Error while reading file", new Object[]{"TAR"}));
            }
            TarrdSize = FTarStream.getPosition();
            FTarStream.write(pb, 0, BytesRead);
            if (FTarStream.getPosition() - TarrdSize != BytesRead)
            {
                throw new EElTarErrorLow("Error while writing file");
            }
            Remaining = Remaining - BytesRead;
        }
        // pad the file data up to the next 512-byte block boundary
        Padding = ((ImageSize + 511L) >>> 9 << 9) - ImageSize;
        // Example: ImageSize 1000 rounds up to 1024, which gives 24 padding bytes; a size of 0 or
        // any multiple of 512 gives none and a zero-length write.
        BytesRead = (int)Padding;
        pb = new byte[BytesRead];
        system.fillchar(pb, BytesRead, (byte)(0));
        TarrdSize = FTarStream.getPosition();
        FTarStream.write(pb, 0, BytesRead);
        if (Padding != FTarStream.getPosition() - TarrdSize)
        {
            throw new EElTarErrorLow("Error while writing file");
        }
    }
    
    public int getGID()
    {
        return this.FTarGID;
    }
    
    public int getUID()
    {
        return this.FTarUID;
    }
    
    /**
     * Leaves FTarStream null, so addFile and flush need the constructor that takes a stream.
     */
    public TElTarWriterLow()
    {
    }
    
    /**
     * Only headers written by later addFile calls get the new value.
     */
    public void setGID(int AValue)
    {
        this.FTarGID = AValue;
    }
    
    public void setUID(int AValue)
    {
        this.FTarUID = AValue;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
}
