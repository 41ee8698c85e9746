/*
 * Parses one tar header at a time from a TElStream and reports each regular entry through the
 * header-loaded event, while the archive-error event decides whether a bad header stops quietly or
 * raises EElTarError. process binds the stream, rewinds it, resets the state and parses the first
 * header through dataAvailable. dataAvailable reads the base header, the optional UStar part and
 * the checksum, then either reports the entry and skips past its data, or consumes an extended or
 * global header; for an extended one it goes on to parse the next header under the path that
 * header carried. FProcessed, shared by both methods, turns dataAvailable into a no-op once an
 * error has been absorbed or the seek past a header reports no position.
 */
package obnorix.Base;

import java.io.ByteArrayOutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.ZIP.EElTarError;
import obnorix.ZIP.SBTarUtils;

public  class TElTarProcessor extends TObject
{
    
    protected long FFileEntriesFound;

    /**
     * Handler told about each regular entry, together with the identifier passed into
     * dataAvailable; it is invoked only when its method code is set.
     */
    protected TSBTarFileHeaderLoadedEvent FOnTarFileHeaderLoaded = new TSBTarFileHeaderLoadedEvent();
    /**
     * Handler consulted on every header error; it receives the cancel flag already set to true and
     * may clear it to make dataAvailable throw.
     */
    protected TSBTarArchiveErrorEvent FOnArchiveError = new TSBTarArchiveErrorEvent();
    /**
     * Stream being parsed, bound by process, so process must run before dataAvailable is called
     * directly.
     */
    protected TElStream FInputStream = null;
    protected TElTarFileHeader FCurrentEntity = null;

    /**
     * Set when a header error is absorbed or the seek past a regular header returns a position of
     * zero or less; it blocks further parsing until process runs again.
     */
    protected boolean FProcessed;

    public TElTarProcessor()
    {
        // Copies a fresh, empty event into the field, so a new processor starts with no
        // header-loaded handler.
        new TSBTarFileHeaderLoadedEvent().fpcDeepCopy(FOnTarFileHeaderLoaded);
        FProcessed = false;
    }

    @Override
    public void Destroy()
    {
        // Only drops the references; the stream itself is not closed here.
        FInputStream = null;
        FCurrentEntity = null;
        super.Destroy();
    }

    protected final void doTarFileHeaderLoaded(TElTarFileHeader entity, String address)
    {
        if (FOnTarFileHeaderLoaded.method.code != null) FOnTarFileHeaderLoaded.invoke(this, entity, address);
    }

    public final void process(TElStream inputStream)
    {
        FInputStream = inputStream;
        // Rewinding means parsing always starts at the first header, whatever the stream was used
        // for before.
        FInputStream.setPosition(0);

        FFileEntriesFound = 0;
        FCurrentEntity = null;
        FProcessed = false;
        // start with the first header of the stream
        dataAvailable("", -1);
    }

    /**
     * Handles exactly one header per call, plus one recursive call after an extended header; a
     * position of -1 means the header offset is taken from the stream, and any other value
     * overrides it.
     */
    public final void dataAvailable(String uriIdentifier, long position)
    {
        TSBBoolean cancel = new TSBBoolean();
        byte[] checkBuf = new byte[0];
        byte[] buffer = new byte[0];

        if (FProcessed)
            return; //this way we only read/parse the data once
        // cancel starts false; doArchiveError always sets it to true before any handler sees it.
        TSBBoolean.assign(false).fpcDeepCopy(cancel);
        
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[257], false, true);
        
        // A short read, for example at the end of the stream, is error code 1.
        if (FInputStream.read(buffer, 0, 257) != 257)
        {
            // With no handler cancel stays true, so the method marks itself processed and returns;
            // it throws only if a handler cleared cancel.
            doArchiveError(1, "Invalid size of tar header", cancel);
            if (!TSBBoolean.assign(cancel))
                throw new EElTarError("Invalid size of tar header");
            FProcessed = true;
            return;
        }
        TElTarFileHeader entityFileHeader = new TElTarFileHeader();
        try
        {
            entityFileHeader.getBase().loadFromBuffer(buffer);
            //an explicitly given position overrides the current stream position
            if (position == -1)
                entityFileHeader.setLocalHeaderOffset(FInputStream.getPosition() - 257);
            else
                entityFileHeader.setLocalHeaderOffset(position);
	    
            checkBuf = (byte[]) system.fpc_setlength_dynarr_generic(checkBuf, new byte[257], false, true);
            system.fillchar(checkBuf, 257, (byte)0);
            // An all-zero first 257 bytes, such as a tar end block, is reported as error code 2
            // rather than as a normal end.
            if (SBBufferUtils.compareMem(buffer, checkBuf))
            {
                doArchiveError(2, "Invalid tar header", cancel);
                if (!TSBBoolean.assign(cancel))
                    throw new EElTarError("Invalid tar header");
                FProcessed = true;
                return;
            }

            checkBuf = (byte[]) system.fpc_setlength_dynarr_generic(checkBuf, new byte[5], false, true);
            // Peeks the five magic bytes; the seek back below leaves the stream at offset 257 for
            // the UStar read.
            if (FInputStream.read(checkBuf, 0, 5) != 5)
            {
                doArchiveError(2, "Invalid tar header", cancel);
                if (!TSBBoolean.assign(cancel))
                    throw new EElTarError("Invalid tar header");
                FProcessed = true;
                return;
            }
            FInputStream.seek(-5, TSBSeekOrigin.soFromCurrent);
            
            // Upper-casing the magic makes the test case-insensitive, so "ustar" also matches.
            if(system.fpc_unicodestr_compare_equal(SBStrUtils.upperCase(SBUtils.stringOfBytes(checkBuf)), "USTAR") != 0)
            {
                //not UStar archive, no further processing needed
                entityFileHeader.setHasUStar(false);
            }
            else
            {
                entityFileHeader.setHasUStar(true);
                entityFileHeader.setUStar(new TElUStarTarHeader());
                // The UStar part covers header bytes 257 to 500.
                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[243], false, true);
                if (FInputStream.read(buffer, 0, 243) != 243)
                {
                    doArchiveError(3, "Invalid size of UStar", cancel);
                    if (!TSBBoolean.assign(cancel))
                        throw new EElTarError("Invalid size of UStar");
                    FProcessed = true;
                    return;
                }
                entityFileHeader.getUStar().loadFromBuffer(buffer);
            }
            
            // The stored checksum is read as trimmed octal text and must equal the sum computed
            // over the loaded fields, otherwise error code 4 is raised.
            if(entityFileHeader.calculateCheckSum() != SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(entityFileHeader.getBase().getCheckSum()))))
            {
                doArchiveError(4, "Invalid tar checksum", cancel);
                if (!TSBBoolean.assign(cancel))
                    throw new EElTarError("Invalid tar checksum");
                FProcessed = true;
                return;
            }
            // Both branches end on the 512-byte header boundary: 257 + 255 = 512 without UStar,
            // 500 + 12 = 512 with it; processedSize then holds the new stream position.
            long processedSize = !entityFileHeader.getHasUStar() ? 255 : 12;
            processedSize = FInputStream.seek(processedSize, TSBSeekOrigin.soFromCurrent);
            int x = entityFileHeader.getBase().getTypeFlag()[0]&0xFF;
            if ((x == 'g') || (x == 'x') || (x == 'G') || (x == 'X'))
            {
                //extended and global headers carry metadata only
                processedSize = SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(SBBufferUtils.trimTrailingZeros(entityFileHeader.getBase().getSize()))));
                // Rounds up to whole 512-byte blocks, e.g. a size of 27 gives (27 + 511) / 512 =
                // 1, shifted left by 9 = 512.
                processedSize = (((processedSize + 511)/512) << 9);
                // A negative size or one past the int range is never read and is reported as an
                // invalid header.
                boolean complete = (processedSize >= 0) && (processedSize <= Integer.MAX_VALUE);
                ByteArrayOutputStream extendedData = new ByteArrayOutputStream();
                if (complete)
                {
                    // read in chunks so that memory grows only with the data actually present
                    byte[] chunk = new byte[(int)Math.min(processedSize, 65536)];
                    long remaining = processedSize;
                    while (remaining > 0)
                    {
                        // The last chunk may be shorter, e.g. 70000 bytes are read as 65536 then
                        // 4464.
                        int count = (int)Math.min(remaining, chunk.length);
                        if (FInputStream.read(chunk, 0, count) != count)
                        {
                            complete = false;
                            break;
                        }
                        extendedData.write(chunk, 0, count);
                        remaining -= count;
                    }
                }
                checkBuf = extendedData.toByteArray();
                // A size out of range or a short read both end as error code 2.
                if (!complete)
                {
                    doArchiveError(2, "Invalid tar header", cancel);
                    if (!TSBBoolean.assign(cancel))
                        throw new EElTarError("Invalid tar header");
                    FProcessed = true;
                    return;
                }
                String address = "";
                // Trailing zero padding is stripped before the data is decoded as UTF-8 and split
                // into lines.
                TElStringList metadata = new TElStringList(SBStrUtils.utf8ToStr(SBBufferUtils.trimTrailingZeros(checkBuf)));
                try
                {
                    for(int y = 0; y <= metadata.getCount() - 1; y++)
                    {
                        String line =  metadata.getString(y);
                        String name;
                        String value;
                        String[] namePtr = new String[1];
                        system.fpc_initialize_array_unicodestring(namePtr, 0);
                        String[] valuePtr = new String[1];
                        system.fpc_initialize_array_unicodestring(valuePtr, 0);
                        boolean split = SBStrUtils.stringSplitPV(line, namePtr, valuePtr);
                        name = namePtr[0];
                        value = valuePtr[0];
                        // The first line whose split name contains " path" at index 1 or later
                        // supplies the address, and the scan stops there.
                        if (split && SBStrUtils.stringIndexOf(name, " path") >= 1)
                        {
                            address = value;
                            break;
                        }
                    }
                }
                finally
                {
                    Object[] metadataRef = {metadata};
                    SBUtils.freeAndNil(metadataRef);
                }
                // Only x and X headers go on to parse the next header, passing their own offset so
                // the following entry is reported as starting at the extended header; for g and G
                // the metadata is consumed and nothing is reported in this call.
                if ((x == 'x') || (x == 'X'))
                {
                    //the following entry is reported with the path from the extended header
                    dataAvailable(address, entityFileHeader.getLocalHeaderOffset());
                }
            }
            else
            {
                byte[] sizeBytes = entityFileHeader.getBase().getSize();
                buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[sizeBytes != null ? sizeBytes.length : 0], false, true);
                SBBufferUtils.sbMove(sizeBytes, 0, buffer, 0, sizeBytes != null ? sizeBytes.length : 0);
                // The size field is octal text, trimmed before conversion.
                entityFileHeader.setFileSize(SBTarUtils.oct2Dec(SBStrUtils.stringTrim(SBUtils.stringOfBytes(buffer))));
                long entityPosition = entityFileHeader.getLocalHeaderOffset();
                // A plain header gives 512; an entry reached after an extended header spans from
                // that header's start, e.g. an extended header at 0 with 512 bytes of data and the
                // entry header ending at 1536 gives 1536.
                entityFileHeader.setLocalHeaderSize( FInputStream.getPosition() - entityPosition);
                // The header object is freed in the finally block once this returns, so handlers
                // see it only during the call.
                doTarFileHeaderLoaded(entityFileHeader, uriIdentifier);
                //finish if the seek past the header reported no position
                if (processedSize <= 0)
                    FProcessed = true;

                // Skips the data rounded up to whole blocks, e.g. 1000 bytes skip 1024, leaving
                // the stream on the next header.
                long seekOffset = ((entityFileHeader.getFileSize() + 511) / 512) << 9;
                FInputStream.seek(seekOffset, TSBSeekOrigin.soFromCurrent);
            }
        }
        finally
        {
            // Frees the header on every path, including after a recursive call has returned.
            Object[] headerRef = {entityFileHeader};
            SBUtils.freeAndNil(headerRef);
        }
    }

    /**
     * cancel is always set to true first, so it is a handler, if one is set, that may clear it to
     * request an exception.
     */
    protected final void doArchiveError(int errorCode, String errorDesc, TSBBoolean cancel)
    {
        if (FOnArchiveError.method.code == null)
            TSBBoolean.assign(true).fpcDeepCopy(cancel);
        else
        {
            TSBBoolean.assign(true).fpcDeepCopy(cancel);
            FOnArchiveError.invoke(this, errorCode, errorDesc, cancel);
        }
    }

    /**
     * Returns a copy, so changing the result does not replace the stored handler; the setter below
     * copies the given event in.
     */
    public TSBTarArchiveErrorEvent getOnArchiveError()
    {
        TSBTarArchiveErrorEvent copyObj = new TSBTarArchiveErrorEvent();
        FOnArchiveError.fpcDeepCopy(copyObj);
        return copyObj;
    }

    public void setOnArchiveError(TSBTarArchiveErrorEvent value)
    {
        value.fpcDeepCopy(FOnArchiveError);
    }

    public TSBTarFileHeaderLoadedEvent getOnTarFileHeaderLoaded()
    {
        TSBTarFileHeaderLoadedEvent copyObj = new TSBTarFileHeaderLoadedEvent();
        FOnTarFileHeaderLoaded.fpcDeepCopy(copyObj);
        return copyObj;
    }

    public void setOnTarFileHeaderLoaded(TSBTarFileHeaderLoadedEvent value)
    {
        value.fpcDeepCopy(FOnTarFileHeaderLoaded);
    }

    public boolean getProcessed()
    {
        return FProcessed;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
