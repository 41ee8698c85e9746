/*
 * Presents one stream inside a compound-file storage as a seekable stream with its own position
 * and size. A regular stream reads and writes straight into sectors of the storage's underlying
 * stream, found through the sector chain in FSectors. A mini stream keeps its whole content in
 * FData, which init fills from mini sectors of the storage's mini stream and flush writes back.
 * setLength moves the data between the two forms when the size crosses the storage's mini-sector
 * cutoff. Each instance joins the storage's stream list on construction and leaves it in Destroy.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBSeekOrigin;

public class TElCompoundFileVirtualStream extends TElStream
{
    /**
     * Owning storage: supplies sector sizes, the underlying streams and sector allocation, and is
     * cleared in Destroy.
     */
    protected TElCompoundFileStorage FStorage;
    /**
     * True when the content lives in FData and mini sectors rather than in regular sectors.
     */
    protected boolean FIsMiniStream;
    /**
     * Directory entry this stream belongs to. When it is null, setLength never turns the stream
     * into a mini stream and flush updates no entry.
     */
    protected TElCompoundFileStreamEntry FStreamEntry;

    public boolean getIsMiniStream()
    {
        return FIsMiniStream;
    }

    /**
     * Byte offset within the stream; seek keeps it between 0 and FSize.
     */
    protected long FPosition;
    protected long FSize;

    public long getLength()
    {
        return FSize;
    }

    public long getPosition()
    {
        return FPosition;
    }

    /**
     * Number of used slots in FSectors. The array may be longer, and the spare slots are kept for
     * later appends by addSector.
     */
    protected int FSectorsCount;
    protected int[] FSectors;
    /**
     * Open count checked by close: the object is freed only when the count drops to zero or was
     * already zero.
     */
    protected int FInstanceCount;
    /**
     * Set by write and setLength; flush does nothing while it is false.
     */
    protected boolean FChanged;
    protected byte[] FData;
    /**
     * Appends sector to the chain. Values above 0xFFFFFFFA, compared unsigned, are rejected. A
     * sector already in the chain is also rejected, which stops a looping chain from making init
     * run forever. The duplicate scan is linear, so building a chain of n sectors takes on the
     * order of n squared comparisons.
     */
    protected final void addSector(int sector)
    {
        int i = 0;
        // sector numbers are compared as unsigned values
        if (Integer.compareUnsigned(sector, 0xFFFFFFFA) > 0)
            throw new EElCompoundFileStructureError(734509, "Sector exceeds maximum limits (%d)", sector);

        for (i = 0; i <= FSectorsCount - 1; i++)
            if (FSectors[i] == sector)
                throw new EElCompoundFileStructureError(734510, "Cyclic sector (%d)", sector);

        if ((FSectors != null? FSectors.length : 0) <= FSectorsCount)
        {
            // Capacity starts at 4 and doubles when full: 4 slots become 8, then 16, so appends
            // stay cheap.
            FSectors = (int[]) system.fpc_setlength_dynarr_generic(FSectors, new int[((FSectors != null? FSectors.length : 0) <= 0) ? 4 : (FSectors != null? FSectors.length : 0) << 1], false, true);
        }
        FSectors[FSectorsCount] = sector;
        FSectorsCount++;
    }

    /**
     * Closing without an argument always flushes first.
     */
    public void close()
    {
        close(true);
    }

    /**
     * With FInstanceCount 2, a close only drops it to 1 and returns, and the next close drops it
     * to 0 and frees the object. A count of 0 frees the object at once.
     */
    public final void close(boolean flush)
    {
        if (flush)
            this.flush();

        if (FInstanceCount > 0)
        {
            FInstanceCount--;
            if (FInstanceCount > 0)
                return;

        }
        Free();
    }

    /**
     * Creates an empty regular stream with no directory entry and adds it to the storage's stream
     * list; storage must not be null.
     */
    public TElCompoundFileVirtualStream(TElCompoundFileStorage storage)
    {
        super();
        FStorage = storage;
        FStreamEntry = null;
        FPosition = 0;
        FSize = 0;
        FStorage.FStreamList.add_2(this);
        FSectorsCount = 0;
        FData = new byte[0];
        FSectors = new int[0];
        FIsMiniStream = false;
        FChanged = false;
    }

    /**
     * Like the other constructor, but bound to streamEntry: flush refreshes that entry and Destroy
     * clears its back-link.
     */
    public TElCompoundFileVirtualStream(TElCompoundFileStorage storage, TElCompoundFileStreamEntry streamEntry)
    {
        super();
        FStorage = storage;
        FStreamEntry = streamEntry;
        FPosition = 0;
        FSize = 0;
        FStorage.FStreamList.add_2(this);
        FSectorsCount = 0;
        FData = new byte[0];
        FSectors = new int[0];
        FIsMiniStream = false;
        FChanged = false;
    }

    public void Destroy()
    {
        byte[][] localFData = null;
        int[][] localFSectors = null;
        // Breaks the entry's link to this object so the entry no longer points at a destroyed
        // stream, then leaves the storage's stream list.
        if (FStreamEntry != null)
        {
            FStreamEntry.FStream = null;
            FStreamEntry = null;
        }

        if (FStorage != null)
        {
            FStorage.FStreamList.remove(this);
            FStorage = null;
        }

        // The arrays go through one-element holders so releaseArray can replace the reference,
        // which is then read back into the field.
        localFData = new byte[1][];
        system.fpc_initialize_array_dynarr(localFData, 0);
        localFData[0] = FData;
        SBUtils.releaseArray(localFData);
        FData = localFData[0];
        localFSectors = new int[1][];
        system.fpc_initialize_array_dynarr(localFSectors, 0);
        localFSectors[0] = FSectors;
        SBUtils.releaseArray(localFSectors, 0);
        FSectors = localFSectors[0];
        super.Destroy();
    }

    /**
     * Pushes pending changes to the storage. For a mini stream it rewrites FData into mini
     * sectors; then, for any stream with a directory entry, it updates that entry. Regular streams
     * need no data copy because write already put the bytes into their sectors.
     */
    public final void flush()
    {
        byte[] temp1 = new byte[0];
        int bufferPos = 0;
        int currentMiniStreamSector = 0;
        int bytesToWrite = 0;
        int sizeToWrite = 0;
        //  For a mini stream, FData holds the stream data, which is written
        //  back to the mini stream sectors here.
        if (!(FChanged))
            return;

        // With a missing or read-only storage, FChanged stays set, so the changes remain pending.
        if ((FStorage == null) || FStorage.getIsReadOnly())
            return;

        try
        {
            if (FIsMiniStream)
            {
                bufferPos = 0;
                currentMiniStreamSector = 0;
                // Mini sectors needed, rounded up: FSize 100 with 64-byte mini sectors needs 2.
                // The chain is then trimmed or extended by the difference before any data is
                // written.
                sizeToWrite = (int) ((FSize + FStorage.getMiniSectorSize() - 1) / FStorage.getMiniSectorSize());
                if (FSectorsCount >= sizeToWrite)
                {
                    if (FSectorsCount > sizeToWrite)
                        FStorage.freeMiniSectors(this, FSectorsCount - sizeToWrite);

                }
                else
                    FStorage.allocateMiniSectors(this, sizeToWrite - FSectorsCount);

                // Writes FData in runs. Each run starts at one mini sector and takes in the
                // following ones while their numbers are consecutive and the remaining data fills
                // them completely. With chain 7, 8, 12 and 150 bytes, 128 bytes go to sector 7 and
                // 22 bytes to sector 12.
                while (FSize - bufferPos > 0)
                {
                    if (FSectorsCount <= currentMiniStreamSector)
                        throw new EElCompoundFileError(734512, "Invalid stream size");

                    // A mini sector starts at its number times the mini sector size, with no
                    // header offset. The mini stream is grown first when that start lies past its
                    // current end; for example, sector 12 with 64-byte sectors needs size 768.
                    if ((FSectors[currentMiniStreamSector] & 0xFFFFFFFFL) * FStorage.getMiniSectorSize() > FStorage.FMiniStream.getSize())
                        FStorage.FMiniStream.setSize((FSectors[currentMiniStreamSector] & 0xFFFFFFFFL) * FStorage.getMiniSectorSize());

                    FStorage.FMiniStream.setPosition((FSectors[currentMiniStreamSector] & 0xFFFFFFFFL) * FStorage.getMiniSectorSize());
                    bytesToWrite = FStorage.getMiniSectorSize();
                    if (bytesToWrite > FSize - bufferPos)
                        bytesToWrite = (int) (FSize - bufferPos);

                    while (currentMiniStreamSector + 1 < FSectorsCount)
                    {
                        if (bytesToWrite + FStorage.getMiniSectorSize() > FSize - bufferPos)
                            break;

                        if (FSectors[currentMiniStreamSector] + 1 != FSectors[currentMiniStreamSector + 1])
                            break;

                        bytesToWrite += FStorage.getMiniSectorSize();
                        currentMiniStreamSector++;
                    }
                    try
                    {
                        FStorage.FMiniStream.write(FData, bufferPos, bytesToWrite);
                    }
                    catch(Exception ex)
                    {
                        // defaultExceptionHandler decides whether the original exception
                        // propagates; otherwise it is replaced by a write error.
                        if (SBBaseClasses.defaultExceptionHandler(ex, ""))
                            throw ex;
                        else
                            throw new EElCompoundFileWriteError(734487, "Failed to write data to mini stream");
                    }

                    bufferPos += bytesToWrite;
                    currentMiniStreamSector++;
                }
                // Pads the last mini sector with zeros. FSize 100 leaves 36 bytes in the second
                // 64-byte sector, so 28 zero bytes follow, written at the mini stream position
                // just after the last run.
                if (FSize % FStorage.getMiniSectorSize() > 0)
                {
                    sizeToWrite = FStorage.getMiniSectorSize() - (int) (FSize % FStorage.getMiniSectorSize());
                    temp1 = (byte[]) system.fpc_setlength_dynarr_generic(temp1, new byte[sizeToWrite]  , false, true);
                    if (FStorage.FMiniStream.write(temp1, sizeToWrite) != sizeToWrite)
                        throw new EElCompoundFileWriteError(734487, "Failed to write data to mini stream");

                }
            }

            // FChanged is cleared only when every step above succeeded; an exception leaves the
            // changes pending for a later flush.
            if (FStreamEntry != null)
                FStreamEntry.updateDirectoryEntry();

            FChanged = false;
        }
        finally
        {
            // Releases the padding buffer on both success and failure.
            byte[][] tempRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef, 0);
            tempRef[0] = temp1;
            SBUtils.releaseArray(tempRef);
        }
    }

    /**
     * Builds the regular-sector chain by following links in the storage's FAT from sector until
     * the link -2 ends it, adding each sector along the way. FSize becomes the whole-sector total,
     * for example 3 sectors of 512 bytes give 1536; the three-argument init then trims it to the
     * real size.
     */
    protected final void init(int sector)
    {
        //  Loads stream from root storage binary stream
        int[] sectorRef = {0};
        FIsMiniStream = false;
        FChanged = false;
        do
        {
            if (sector == -2)
            {
                FSize = FSectorsCount * FStorage.getSectorSize();
                break;
            }
            addSector(sector);
            // Each link is a 4-byte entry at offset sector times 4, masked to 32 bits, so the
            // successor of sector 5 is read from offset 20.
            FStorage.FFATStream.setPosition((sector << 2) & 0xFFFFFFFFL);
            sectorRef[0] = sector;
            // The value read replaces sector for the next pass. A read of fewer than 4 bytes
            // throws instead of following a partial link.
            if (FStorage.FFATStream.read(sectorRef) != 4)
                throw new EElCompoundFileReadError(734472, "Failed to read FAT (%d)", sectorRef[0]);

            sector = sectorRef[0];
        }
        while(true);
    }

    /**
     * Loads an existing stream of the given size. A mini stream is read fully into FData through
     * the Mini FAT chain; a regular one only records its chain and checks that the chain covers
     * size.
     */
    protected final void init(int sector, long size, boolean isMiniStream)
    {
        int offset = 0;
        int currentMiniStreamSector = 0;
        int bytesToRead = 0;
        int[] sectorRef = {0};
        //  Loads stream from corresponding source
        FIsMiniStream = isMiniStream;
        FChanged = false;
        if (isMiniStream)
        {
            do
            {
                if (sector == -2)
                {
                    // The chain must hold at least size bytes: 2 mini sectors of 64 bytes cannot
                    // carry 150.
                    if (FSectorsCount * FStorage.getMiniSectorSize() < size)
                        throw new EElCompoundFileStructureError(734513, "Stream size mismatch");

                    FData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[(int) size]  , false, true);
                    FSize = size;
                    offset = 0;
                    currentMiniStreamSector = 0;
                    // Reads in runs of consecutive mini sectors, the same way flush writes them,
                    // so FData ends up holding exactly size bytes.
                    while (size > 0)
                    {
                        if (FSectorsCount <= currentMiniStreamSector)
                            throw new EElCompoundFileStructureError(734512, "Invalid stream size");

                        FStorage.FMiniStream.setPosition((FSectors[currentMiniStreamSector] & 0xFFFFFFFFL) * FStorage.getMiniSectorSize());
                        bytesToRead = FStorage.getMiniSectorSize();
                        if (bytesToRead > size)
                            bytesToRead = (int) size;

                        while (currentMiniStreamSector + 1 < FSectorsCount)
                        {
                            if (bytesToRead + FStorage.getMiniSectorSize() > size)
                                break;

                            if (FSectors[currentMiniStreamSector] + 1 != FSectors[currentMiniStreamSector + 1])
                                break;

                            bytesToRead += FStorage.getMiniSectorSize();
                            currentMiniStreamSector++;
                        }
                        if (FStorage.FMiniStream.read(FData, offset, bytesToRead) != bytesToRead)
                            throw new EElCompoundFileReadError(734486, "Failed to read data from mini stream");

                        offset += bytesToRead;
                        size -= bytesToRead;
                        currentMiniStreamSector++;
                    }
                    break;
                }
                addSector(sector);
                // Mini FAT links are read like FAT links: 4 bytes at offset sector times 4.
                FStorage.FMiniFATStream.setPosition((sector << 2) & 0xFFFFFFFFL);
                sectorRef[0] = sector;
                if (FStorage.FMiniFATStream.read(sectorRef) != 4)
                    throw new EElCompoundFileReadError(734476, "Failed to read Mini FAT (%d)", sectorRef[0]);

                sector = sectorRef[0];
            }
            while(true);
        }
        else
        {
            // A chain shorter than size is rejected. A longer one is allowed, and only its first
            // size bytes count.
            init(sector);
            if (FSize < size)
                throw new EElCompoundFileStructureError(734513, "Stream size mismatch");

            FSize = size;
        }
    }

    /**
     * Returns the number of bytes actually copied, at most count and never past FSize. Regular
     * streams read from the underlying stream run by run; mini streams copy from FData.
     */
    public int read(byte[] buffer, int offset, int count)
    {
        int result = 0;
        int bufferPos = 0;
        int bytesRead = 0;
        int bytesToRead = 0;
        int currentSector = 0;
        int sectorPos = 0;
        long firstSectorOffs = 0;
    //  check if we are trying to read beyond end of stream
        result = count;
        bufferPos = 0;
        // With FSize 1000 and FPosition 900, a request for 200 bytes is cut to 100.
        if (FSize - FPosition < count)
            result = (int) (FSize - FPosition);

        if (!(FIsMiniStream))
        {
            // Sector data begins one sector past FStreamOffset. With 512-byte sectors and offset
            // 0, sector 3 at in-sector position 10 sits at byte 512 + 1536 + 10 = 2058.
            firstSectorOffs = FStorage.FSectorSize + FStorage.FStreamOffset;
            while ((result > 0))
            {
                currentSector = (int) (FPosition / FStorage.FSectorSize);
                sectorPos = (int) (FPosition % FStorage.FSectorSize);
                // A chain shorter than the position ends the read early instead of failing.
                if (FSectorsCount <= currentSector)
                    break;

                FStorage.FStream.setPosition(firstSectorOffs + (FSectors[currentSector] & 0xFFFFFFFFL) * FStorage.FSectorSize + sectorPos);
                bytesToRead = FStorage.FSectorSize - sectorPos;
                if (result < bytesToRead)
                    bytesToRead = result;

                // Following sectors join the run only when their numbers are consecutive and they
                // are needed in full, so one underlying read covers contiguous data.
                while (currentSector + 1 < FSectorsCount)
                {
                    if (bytesToRead + FStorage.FSectorSize > result)
                        break;

                    if (FSectors[currentSector] + 1 != FSectors[currentSector + 1])
                        break;

                    bytesToRead += FStorage.FSectorSize;
                    currentSector++;
                }
                bytesRead = FStorage.FStream.read(buffer, offset + bufferPos, bytesToRead);
                // setPosition goes through seek, which keeps FPosition within FSize.
                setPosition(FPosition + bytesRead);
                bufferPos += bytesRead;
                result -= bytesRead;
                // A short read from the underlying stream stops the loop, and the caller gets
                // fewer bytes.
                if (bytesToRead > bytesRead)
                    break;

            }
            // result tracked what was still left to read; it is replaced by the amount actually
            // read.
            result = bufferPos;
        }
        else
        {
            // FData holds the whole mini stream, so a plain copy from FPosition is enough.
            SBBufferUtils.sbMove(FData, (int) FPosition, buffer, offset, result);
            FPosition += result;
        }
        return result;
    }

    public final int read(byte[] buffer, int count)
    {
        return read(buffer, 0, count);
    }

    public long seek(long offset, TSBSeekOrigin origin)
    {
        long result = 0;
        switch (origin.fpcOrdinal())
        {
            case 0 : //soFromBeginning
                FPosition = offset;
                break;
            case 1 : //soFromCurrent
                FPosition += offset;
                break;
            default: 
                // Other origins are relative to the end, so a negative offset moves toward the
                // start. The position is then clamped to the range 0 to FSize.
                FPosition = FSize + offset;
        }
        // For example, moving -10 from the beginning gives 0, and moving 50 past the end of a
        // 100-byte stream gives 100. Because the position never passes FSize, writing past the end
        // relies on write extending the stream from the current position.
        if (FPosition < 0)
            FPosition = 0;

        if (FSize < FPosition)
            FPosition = FSize;

        result = FPosition;
        return result;
    }

    /**
     * Resizes the stream and, when the size crosses the storage's mini-sector cutoff, moves the
     * data between regular sectors and FData. Already-mini streams, streams without an entry and
     * sizes at or above the cutoff take the first branch. A regular stream with an entry shrinking
     * below the cutoff takes the second.
     */
    public void setLength(long value)
    {
        long localFSize = value;
        long localFPosition = 0;
        long currentSectorsCount = 0;
        byte[] nData = null;
        if (FSize != localFSize)
        {
            if (FStorage.getIsReadOnly())
                throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");

            FChanged = true;
            if ((FStreamEntry == null) || FIsMiniStream || ((FStorage.getMiniSectorCutoffSize() & 0xFFFFFFFFL) <= localFSize))
            {
                if (!(FIsMiniStream))
                {
                    // Sectors needed, rounded up: 1000 bytes with 512-byte sectors need 2, and
                    // zero bytes need none.
                    int expectedSectorsCount = (int) ((FStorage.getSectorSize() + localFSize - 1) / FStorage.getSectorSize());
                    FSize = localFSize;
                    // Re-clamps the position in case the stream shrank below it.
                    setPosition(FPosition);
                    if (FSectorsCount != expectedSectorsCount)
                    {
                        if (FSectorsCount >= expectedSectorsCount)
                            FStorage.freeSectors(this, FSectorsCount - expectedSectorsCount);
                        else
                            FStorage.allocateSectors(this, expectedSectorsCount - FSectorsCount);

                    }
                }
                else
                    if ((FStorage.getMiniSectorCutoffSize() & 0xFFFFFFFFL) <= localFSize)
                    {
                        // Mini to regular: the mini sectors are freed and regular ones allocated
                        // before the data is copied across.
                        if (FSectorsCount > 0)
                            FStorage.freeMiniSectors(this, FSectorsCount);

                        FStorage.allocateSectors(this, (int) ((FStorage.getSectorSize() + localFSize - 1) / FStorage.getSectorSize()));
                        // Cleared before the copy so write takes the regular-sector path. FSize
                        // still holds the old size, so copying at most that many bytes does not
                        // make write call setLength again.
                        FIsMiniStream = false;
                        localFPosition = FPosition;
                        currentSectorsCount = 0;
                        if (FSize > 0)
                        {
                            // Copies the smaller of the old and new sizes: old size 3000 and new
                            // size 5000 copies 3000 bytes.
                            currentSectorsCount = FSize;
                            if (currentSectorsCount >= localFSize)
                                currentSectorsCount = localFSize;

                            setPosition(0);
                            if (write(FData, (int) (currentSectorsCount)) != currentSectorsCount)
                                throw new EElCompoundFileWriteError(734489, "Failed to write data to standard stream");

                            FData = SBUtils.emptyByteArray();
                        }
                        FSize = localFSize;
                        setPosition(localFPosition);
                    }
                    else
                    {
                        // FData grows straight to the cutoff size, which no mini stream reaches,
                        // so later growth below the cutoff needs no further reallocation.
                        if ((FData != null? FData.length : 0) < localFSize)
                        {
                            nData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[FStorage.getMiniSectorCutoffSize()]  , false, true);
                            FData = nData;
                        }
                        FSize = localFSize;
                        setPosition(FPosition);
                    }
            }
            else
            {
                // Regular to mini: the surviving bytes are read from the sectors into FData before
                // the sectors are freed. FIsMiniStream is still false, so read takes the sector
                // path. Mini sectors are not allocated here; flush allocates them.
                localFPosition = FPosition;
                if (localFSize > 0)
                {
                    nData = (byte[]) system.fpc_setlength_dynarr_generic(FData, new byte[FStorage.getMiniSectorCutoffSize()]  , false, true);
                    FData = nData;
                    currentSectorsCount = FSize;
                    if (currentSectorsCount >= localFSize)
                        currentSectorsCount = localFSize;

                    setPosition(0);
                    if (read(FData, (int) (currentSectorsCount)) != currentSectorsCount)
                        throw new EElCompoundFileReadError(734488, "Failed to read data from standard stream");

                }
                // All regular sectors go back to the storage, even when the new size is zero.
                FStorage.freeSectors(this, FSectorsCount);
                FSize = localFSize;
                setPosition(localFPosition);
                FIsMiniStream = true;
            }
        }
    }

    /**
     * Positions go through seek, so out-of-range values are clamped rather than rejected.
     */
    public void setPosition(long value)
    {
        long newPosition = value;
        seek(newPosition, TSBSeekOrigin.soFromBeginning);
    }

    /**
     * Extends the stream first when the data runs past FSize. That can switch the stream between
     * mini and regular, so FIsMiniStream is tested only afterwards.
     */
    public void write(byte[] buffer, int offset, int count)
    {
        long firstSectorOffs = 0;
        int bufferPos = 0;
        int currentSector = 0;
        int sectorPos = 0;
        int bytesToWrite = 0;
        long localCount = count;
        if (FStorage.getIsReadOnly())
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");

        if (FPosition + localCount > FSize)
            setLength(FPosition + localCount);

        FChanged = true;
        firstSectorOffs = 0;
        bufferPos = 0;
        if (!(FIsMiniStream))
        {
            // Uses the same sector offset and run merging as read. Unlike read, it does not check
            // how much the underlying write stored.
            firstSectorOffs = FStorage.FSectorSize + FStorage.FStreamOffset;
            while (count > 0)
            {
                currentSector = (int) (FPosition / FStorage.FSectorSize);
                sectorPos = (int) (FPosition % FStorage.FSectorSize);
                if (FSectorsCount <= currentSector)
                    break;

                FStorage.FStream.setPosition(firstSectorOffs + (FSectors[currentSector] & 0xFFFFFFFFL) * FStorage.FSectorSize + sectorPos);
                bytesToWrite = FStorage.FSectorSize - sectorPos;
                if (count < bytesToWrite)
                    bytesToWrite = count;

                while (currentSector + 1 < FSectorsCount)
                {
                    if (bytesToWrite + FStorage.FSectorSize > count)
                        break;

                    if (FSectors[currentSector] + 1 != FSectors[currentSector + 1])
                        break;

                    bytesToWrite += FStorage.FSectorSize;
                    currentSector++;
                }
                FStorage.FStream.write(buffer, offset + bufferPos, bytesToWrite);
                setPosition(FPosition + bytesToWrite);
                bufferPos += bytesToWrite;
                count -= bytesToWrite;
            }
        }
        else
        {
            // setLength has already sized FData to hold the new end, so the bytes are copied
            // straight into it at FPosition.
            SBBufferUtils.sbMove(buffer, offset + bufferPos, FData, (int) FPosition, count);
            FPosition += localCount;
        }
    }

    /**
     * Returns count on success, or 0 when the exception handler declines to rethrow. A count of
     * zero or less writes nothing and is returned as given.
     */
    public final int write(byte[] buffer, int count)
    {
        int result = 0;
        result = count;
        if (count > 0)
        {
            try 
            {
                write(buffer, 0, count);
            }
            catch(Exception ex)
            {
                if (SBBaseClasses.defaultExceptionHandler(ex, ""))
                    throw ex;
                else
                    result = 0;
            }
        }
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElCompoundFileVirtualStream()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
