/*
 * Builds an in-memory catalogue of a tar stream's entries when constructed, and later copies an
 * entry's data out by index. loadLibrary calls readNextItem repeatedly, each call parsing one
 * 512-byte header into a TElTarEntryLow and returning the stream position where that entry's data
 * starts, 0 for an all-zero header or -1 on a short read. The trailing marker entry is then
 * dropped, and a -1 raises EElTarErrorLow. getFiles decodes one entry's raw header bytes,
 * extractToStream seeks to the stored data position and copies exactly FileSize bytes, and Destroy
 * releases the byte fields of every entry.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.ZIP.SBTarUtils;

public class TElTarReaderLow extends TObject
{   
    protected TElStream FTarStream;
    /**
     * One record per entry; FilePos holds the absolute position of that entry's data.
     */
    protected TElTarEntryLow[] FTarContent;

    /**
     * Parses the whole archive at once, starting from the stream's current position, which is not
     * reset here.
     */
    public TElTarReaderLow(TElStream stream)
    {
        FTarStream = stream;
        FTarContent = new TElTarEntryLow[0];
        system.fpc_initialize_array_record(FTarContent, 0, new TElTarEntryLow());
        loadLibrary();
    }

    // releases the array through the by-reference helper and returns the resulting value
    private static byte[] releasedArray(byte[] value)
    {
        byte[][] ref = new byte[1][];
        system.fpc_initialize_array_dynarr(ref, 0);
        ref[0] = value;
        SBUtils.releaseArray(ref);
        return ref[0];
    }

    // resizes FTarContent, keeping the existing entries
    private TElTarEntryLow[] resizedContent(int length)
    {
        TElTarEntryLow[] lows = new TElTarEntryLow[length];
        system.fpc_initialize_array_record(lows, 0, new TElTarEntryLow());
        return (TElTarEntryLow[]) system.fpc_setlength_dynarr_jrecord(FTarContent, lows, false);
    }

    @Override
    public void Destroy()
    {
        FTarStream = null;
	// Index of the last entry, -1 for an empty or null catalogue.
	int x = (FTarContent != null ? FTarContent.length : 0) - 1;

	if (x >= 0)
	{
	    for (int i = 0; i <= x; i++)
	    {
		FTarContent[i].Base.Name = releasedArray(FTarContent[i].Base.Name);
        
		FTarContent[i].Base.Mode = releasedArray(FTarContent[i].Base.Mode);
        
		FTarContent[i].Base.UID = releasedArray(FTarContent[i].Base.UID);
		
		FTarContent[i].Base.GID = releasedArray(FTarContent[i].Base.GID);

		FTarContent[i].Base.Size = releasedArray(FTarContent[i].Base.Size);

		FTarContent[i].Base.MTime = releasedArray(FTarContent[i].Base.MTime);

		FTarContent[i].Base.CheckSum = releasedArray(FTarContent[i].Base.CheckSum);

		FTarContent[i].Base.Link = releasedArray(FTarContent[i].Base.Link);

		FTarContent[i].Base.LinkName = releasedArray(FTarContent[i].Base.LinkName);

		FTarContent[i].UStar.Magic = releasedArray(FTarContent[i].UStar.Magic);

		FTarContent[i].UStar.UName = releasedArray(FTarContent[i].UStar.UName);

		FTarContent[i].UStar.GName = releasedArray(FTarContent[i].UStar.GName);

		FTarContent[i].UStar.DevMajor = releasedArray(FTarContent[i].UStar.DevMajor);

		FTarContent[i].UStar.DevMinor = releasedArray(FTarContent[i].UStar.DevMinor);
	    }
	}
	    
        // Leaves an empty catalogue, so getFilesCount returns 0 afterwards.
        FTarContent = new TElTarEntryLow[0];
        system.fpc_initialize_array_record(FTarContent, 0, new TElTarEntryLow());
        super.Destroy();
    }

    public final int getFilesCount()
    {
        return FTarContent != null ? FTarContent.length : 0;
    }

    /**
     * Returns a copy, so changes by the caller do not reach the catalogue.
     */
    public final TElFileTarHeaderLow getFiles(int index)
    {
        TElFileTarHeaderLow result = new TElFileTarHeaderLow();
	TElFileTarHeaderLow temp = getItemInfo(index);
	temp.fpcDeepCopy(result);
        return result;
    }

    protected final TElFileTarHeaderLow getItemInfo(int index)
    {
        TElFileTarHeaderLow result = new TElFileTarHeaderLow();

        TElBaseTarHeaderLow rawItem = new TElBaseTarHeaderLow();
	
        int foSize = FTarContent != null ? FTarContent.length : 0;
        // The index must be below the entry count.
        if (foSize <= index)
            throw new EElTarErrorLow(SBStrUtils.format("Out of TAR library index", new Object[]{Integer.valueOf(index).toString()}));
	FTarContent[index].Base.fpcDeepCopy(rawItem);
	result.Name = SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(rawItem.Name)));
        String sizeText = SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(rawItem.Size)));
	    
	// Size and MTime are octal text; MTime counts Unix seconds and is converted to a date-time
	// value.
	result.Size = SBTarUtils.oct2Dec(sizeText);
	String mtimeText = SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(rawItem.MTime)));
	result.MTime = SBDateUtils.unixTimeToDateTime(SBTarUtils.oct2Dec(mtimeText));
        // The link type is the first byte of the Link field.
        result.Link = (byte)((rawItem.Link[0])&0xFF);
	result.LinkName = SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(rawItem.LinkName)));
        return result;
    }

    public final void loadLibrary()
    {
        long loadedSize = -1;
        // Each step appends a record, fills it with defaults and reads one header into it.
        FTarContent = resizedContent((FTarContent != null ? FTarContent.length : 0) + 1);
        SBTar.fillItem(FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1]);
        
        loadedSize = readNextItem(FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1], true);
        FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1].FilePos = loadedSize;
        // Stops once readNextItem returns 0 at an end block or -1 on a short read.
        while (FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1].FilePos > 0)
        {
            FTarContent = resizedContent((FTarContent != null ? FTarContent.length : 0) + 1);
            SBTar.fillItem(FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1]);
            loadedSize = readNextItem(FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1], true);
            FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1].FilePos =  loadedSize;
        }

        // the last item only marks the end: 0 at the archive end, -1 on a read failure
        long endMarker = FTarContent[(FTarContent != null ? FTarContent.length : 0) - 1].FilePos;
	// Drops the marker record, e.g. an archive with two entries yields three records, trimmed to
	// two.
	FTarContent = resizedContent((FTarContent != null ? FTarContent.length : 0) - 1);
        if (endMarker == -1)
        {
            //either internal tar error or corruption of tar content
            throw new EElTarErrorLow("Corrupted data");
        }
    }
    
    /**
     * Returns the position after the header, where the entry's data starts; with fullRead false
     * the stream is left there instead of past the data.
     */
    protected final long readNextItem(TElTarEntryLow rec, boolean fullRead)
    {
        byte[] checkBuf = new byte[0];
	byte[] header = new byte[0];
        header = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[257], false, true);
        
        if (FTarStream.read(header, 0, 257) != 257)
            return -1;
        
        SBTar.byteToBaseHeader(header, rec.Base);

        long skipSize = 0;
        long readedSize = 0;

        checkBuf = (byte[]) system.fpc_setlength_dynarr_generic(checkBuf, new byte[257], false, true);
	system.fillchar(checkBuf, 257, (byte)0);
        // skipSize is still 0 here, which loadLibrary treats as the archive end.
        if (SBBufferUtils.compareMem(header, checkBuf))
        {
            //Tar end reached
            return skipSize;
        }
        
        checkBuf = (byte[]) system.fpc_setlength_dynarr_generic(checkBuf, new byte[5], false, true);
        if (FTarStream.read(checkBuf, 0, 5) != 5)
            return -1;

        FTarStream.seek(-5, TSBSeekOrigin.soFromCurrent);
        
        
        // Upper-casing the five peeked bytes makes the magic test case-insensitive.
        if(system.fpc_unicodestr_compare_equal(SBUtils.stringOfBytes(SBStrUtils.sbUppercase(checkBuf)), "USTAR") != 0)
        {
            rec.HasUStar = false;
        }
        else
        {
            rec.HasUStar = true;
            header = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[88], false, true);
            
            if (FTarStream.read(header, 0, 88) != 88)
                return -1;
            SBTar.byteToUStarHeader(header, rec.UStar);
        }
        // Both paths end on the 512-byte boundary: 257 + 255 = 512, or 257 + 88 + 167 = 512.
        skipSize =   !rec.HasUStar ? 255 : 167;
        skipSize = FTarStream.seek(skipSize, TSBSeekOrigin.soFromCurrent);
        
        byte[] sizeBytes = rec.Base.Size;
        header = (byte[]) system.fpc_setlength_dynarr_generic(header, new byte[sizeBytes != null ? sizeBytes.length : 0], false, true);
        SBBufferUtils.sbMove(sizeBytes, 0, header, 0, sizeBytes != null ? sizeBytes.length : 0);
        rec.FileSize = SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(header)));

        
        // Data occupies whole 512-byte blocks, e.g. 600 bytes take 1024.
        readedSize = (((rec.FileSize + 511)/512) << 9);
        FTarStream.seek(fullRead ? readedSize : 0, TSBSeekOrigin.soFromCurrent);
        
        return skipSize;
    }
    
    /**
     * Returns true on success and throws EElTarErrorLow on any seek, read or write mismatch.
     */
    public final boolean extractToStream(int index, TElStream outStream)
    {
        long waitSize = 0;
        long readedSize = 0;
        byte[] tmpBuff = new byte[0];
        
        int foSize = FTarContent != null ? FTarContent.length : 0;
        if (foSize <= index)
            throw new EElTarErrorLow(SBStrUtils.format("Out of TAR library index", new Object[]{Integer.valueOf(index).toString()}));
        
        int bufferSize = 10240;
        
	long ls1 = FTarContent[index].FilePos;
        // Seeks from the beginning; landing elsewhere means the stream cannot reach the stored
        // data position.
        long recivedSize = FTarStream.seek(ls1, TSBSeekOrigin.soFromBeginning);
        if (FTarContent[index].FilePos != recivedSize)
            throw new EElTarErrorLow(SBStrUtils.format("Out of TAR", new Object[]{new Long(FTarContent[index].FilePos).toString()}));
        
        tmpBuff = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuff, new byte[bufferSize], false, true);
        waitSize = FTarContent[index].FileSize;
        
        while (waitSize != 0)
        {
            // Copies in chunks of at most 10240, e.g. 25000 bytes go out as 10240, 10240 and 4520;
            // the block padding is never read.
            readedSize = waitSize <= bufferSize ? (int)waitSize : bufferSize;
            if (readedSize != FTarStream.read(tmpBuff, 0, (int)readedSize))
                throw new EElTarErrorLow(SBStrUtils.format("Error while reading file", new Object[]{"TAR"}));
	    long outPosition = outStream.getPosition();
            outStream.write(tmpBuff, 0, (int)readedSize);
            // The output position must advance by exactly the chunk size.
            if (readedSize != outStream.getPosition() - outPosition)
                throw new EElTarErrorLow("Error while writing file");
            waitSize -= readedSize;
        }
        return true;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves the stream and catalogue null; getFilesCount then returns 0.
     */
    public TElTarReaderLow()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
