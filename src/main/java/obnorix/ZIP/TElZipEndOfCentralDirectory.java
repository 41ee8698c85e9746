/*
 * Models the ZIP end-of-central-directory record, read bit by bit from input that the base class
 * collects in FInputSpool and written out in one piece. load asks for the 18 fixed bytes that
 * follow the signature. dataAvailable raises that need by the comment length found in them, and
 * bodyLoaded decodes the fields once all bytes are present. save builds the whole record,
 * signature included, and writes it through doWrite.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElZipEndOfCentralDirectory extends TElZipEntity
{
	protected int FDiskNumber;
	protected int FCentralDirStartDisk;
	protected int FEntriesOnDiskCount;
	protected int FEntriesCount;
	protected int FCentralDirSize;
	protected int FCentralDirOffset;
	protected byte[] FComment;

	static
	{
		fpc_init_typed_consts_helper();
	}
    
    @Override
    public int getBodySize()
    {
        int Result;
        // A 4-byte signature plus 18 fixed bytes make 22; a 10-byte comment gives 32.
        Result = 22;
        if (FComment != null)
            Result = Result + FComment.length;
        return Result;
    }

    @Override
    public void Destroy()
    {
        // The holder lets releaseArray replace the reference, which is then stored back in
        // FComment.
        byte[][] commentHolder = new byte[][]{FComment};
        SBUtils.releaseArray(commentHolder);
        FComment = commentHolder[0];
        super.Destroy();
    }

    @Override
    public void assign(TElZipEntity source)
    {
        super.assign(source);
        // Only another end-of-central-directory record is accepted; it supplies the six counters,
        // and its comment goes through cloneArray.
        if (source instanceof TElZipEndOfCentralDirectory)
        {
            TElZipEndOfCentralDirectory src;

            src = (TElZipEndOfCentralDirectory)source;
            FDiskNumber = src.FDiskNumber;
            FCentralDirStartDisk = src.FCentralDirStartDisk;
            FEntriesOnDiskCount = src.FEntriesOnDiskCount;
            FEntriesCount = src.FEntriesCount;
            FCentralDirSize = src.FCentralDirSize;
            FCentralDirOffset = src.FCentralDirOffset;
            FComment = SBBufferUtils.cloneArray(src.FComment);
        }
        else
        {
            throw new EElZipError("Invalid type cast");
        }
    }

    @Override
    public void assignTo(TElZipEntity dest)
    {
        // Delegates to dest.assign, so a type mismatch raises the same EElZipError.
        if (dest instanceof TElZipEndOfCentralDirectory)
            ((TElZipEndOfCentralDirectory)dest).assign(this);
        else
            throw new EElZipError("Invalid type cast");
    }

    @Override
    protected void bodyLoaded()
    {
        int commentLen;

        // Offsets count from the byte after the signature, because the spool holds only the body;
        // save writes each field 4 bytes later, e.g. the entry count is read at 6 and written at
        // 10.
        FDiskNumber = SBZipUtils.bufferToUINT16(FInputSpool, 0);
        FCentralDirStartDisk = SBZipUtils.bufferToUINT16(FInputSpool, 2);
        FEntriesOnDiskCount = SBZipUtils.bufferToUINT16(FInputSpool, 4);
        FEntriesCount = SBZipUtils.bufferToUINT16(FInputSpool, 6);
        FCentralDirSize = SBZipUtils.bufferToUINT32(FInputSpool, 8);
        FCentralDirOffset = SBZipUtils.bufferToUINT32(FInputSpool, 12);
        commentLen = SBZipUtils.bufferToUINT16(FInputSpool, 16);
        // The comment array is resized to the stored length; zero gives an empty array.
        FComment = (byte[])system.fpc_setlength_dynarr_generic(FComment, new byte[commentLen], false, true);
        if (commentLen > 0)
            SBBufferUtils.sbMove(FInputSpool, 18,  FComment, 0, commentLen);
        super.bodyLoaded();
    }

    @Override
    public void load(TObject source)
    {
        super.load(source);
        // The first stage of reading needs only the 18 fixed bytes; the comment length is not
        // known before them.
        FBytesNeeded = 18;
    }

    @Override
    public void save(TObject dest)
    {
        // Sized to 22 bytes plus the comment; a null comment counts as length 0.
        FInputSpool = (byte[])system.fpc_setlength_dynarr_generic(FInputSpool, new byte[(FComment != null ? FComment.length : 0) + 22], false, true);

        byte[][] spool = new byte[][]{FInputSpool};
        SBZipUtils.uint32ToBuffer(spool, 0, SBZipUtils.ZIP_SIGNATURE_END_OF_CENTRAL_DIR);
        SBZipUtils.uint16ToBuffer(spool, 4, FDiskNumber);
        SBZipUtils.uint16ToBuffer(spool, 6, FCentralDirStartDisk);
        SBZipUtils.uint16ToBuffer(spool, 8, FEntriesOnDiskCount);
        SBZipUtils.uint16ToBuffer(spool, 10, FEntriesCount);
        SBZipUtils.uint32ToBuffer(spool, 12, FCentralDirSize);
        SBZipUtils.uint32ToBuffer(spool, 16, FCentralDirOffset);
        SBZipUtils.uint16ToBuffer(spool, 20, (FComment != null ? FComment.length : 0));
        FInputSpool = spool[0];
        if ((FComment != null ? FComment.length : 0) > 0)
            SBBufferUtils.sbMove(FComment, 0, FInputSpool, 22,  (FComment != null ? FComment.length : 0));
        doWrite(FInputSpool, 0, (FInputSpool != null ? FInputSpool.length : 0));
        // The spool is reset to empty after writing, so it holds no record data after save.
        FInputSpool = new byte[]{};
    }

    @Override
    public void dataAvailable()
    {
        super.dataAvailable();
        // Reading happens in two stages: when exactly 18 bytes are present, the comment length at
        // offset 16 raises the need, e.g. a 5-byte comment makes it 23, so bodyLoaded waits for a
        // later call. With no comment it runs at once.
        if (FBytesNeeded == FDataInSpool)
        {
            if (FBytesNeeded == 18)
            if ((SBZipUtils.bufferToUINT16(FInputSpool, 16)) > 0)
            {
                int commentLength;
                commentLength = SBZipUtils.bufferToUINT16(FInputSpool, 16);
                FBytesNeeded = FBytesNeeded + commentLength;
            }

            if (FDataInSpool == FBytesNeeded)
                bodyLoaded();
        }
    }

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getCentralDirOffset()
    {
        return FCentralDirOffset;
    }

    public int getCentralDirSize()
    {
        return FCentralDirSize;
    }

    public int getCentralDirStartDisk()
    {
        return FCentralDirStartDisk;
    }

    public byte[] getComment()
    {
        return FComment;
    }

    public int getDiskNumber()
    {
        return FDiskNumber;
    }

    public int getEntriesCount()
    {
        return FEntriesCount;
    }

    public int getEntriesOnDiskCount()
    {
        return FEntriesOnDiskCount;
    }

    public void setCentralDirOffset(int Value)
    {
        FCentralDirOffset = Value;
    }

    public void setCentralDirSize(int Value)
    {
        FCentralDirSize = Value;
    }

    public void setCentralDirStartDisk(int Value)
    {
        FCentralDirStartDisk = Value;
    }

    /**
     * The array is stored as given, and Destroy later passes it to releaseArray.
     */
    public void setComment(byte[] Value)
    {
        FComment = Value;
    }

    public void setDiskNumber(int Value)
    {
        FDiskNumber = Value;
    }

    public void setEntriesCount(int Value)
    {
        FEntriesCount = Value;
    }

    public void setEntriesOnDiskCount(int Value)
    {
        FEntriesOnDiskCount = Value;
    }

}
