/*
 * Holds a reply of eleven unsigned 64-bit values, 88 bytes in all, in FReplyData. loadFromBuffer
 * reads them in a fixed order with readNextUInt64, which advances a shared offset by 8 on each
 * call. saveToBuffer writes them back big-endian in the same order through the getters. assign
 * copies a reply by serializing the source, cloning its bytes and parsing them into this object.
 */
package obnorix.SFTPCommon;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpStatVFSReply extends TElSftpExtendedReply
{
	protected long FBSize;
	protected long FFRSize;
	protected long FBlocks;
	protected long FBFree;
	protected long FBAvail;
	protected long FFiles;
	protected long FFFree;
	protected long FFAvail;
	protected long FFSid;
	protected long FFlag;
	protected long FNamemax;
	
	@Override
	public void assign(TElSftpExtendedReply source)
	{
		if (!(source instanceof TElSftpStatVFSReply))
			throw new EElSFTPError("Invalid parameter");
		
		TElSftpStatVFSReply p = (TElSftpStatVFSReply)(source);
		
		// Serializing first makes the copy follow the source's current fields rather than older
		// bytes; it also replaces the source's FReplyData.
		p.saveToBuffer();
		FReplyData = SBBufferUtils.cloneArray(p.getReplyData());
		loadFromBuffer();
	}
	
	@Override
	public void assignTo(TElSftpExtendedReply dest)
	{
		if (!(dest instanceof TElSftpStatVFSReply))
			throw new EElSFTPError("Invalid parameter");
		
		((TElSftpStatVFSReply)(dest)).assign(this);
	}
	
	/**
	 * offset is a one-element array so the caller sees the advance; each call reads at offset[0]
	 * and moves it on by 8, so the call order fixes which field gets which bytes.
	 */
	protected final long readNextUInt64(int[] offset)
	{
		long Result = 0;
		int l = 0;
		// The full buffer length is passed as the read limit; null data gives a limit of 0.
		if (FReplyData != null)
			l = FReplyData.length;
		Result = SBSSHUtils.readUINT64(FReplyData, offset[0], l);
		offset[0] = offset[0] + 8;
		return Result;
	}
	
	@Override
	public boolean loadFromBuffer()
	{
		boolean Result = false;
		
		// The buffer must hold 11 × 8 = 88 bytes; shorter or null data returns false before any
		// field changes.
		if (!(FReplyData != null) || (FReplyData.length < 88))
		{
			Result = false;
			return Result;
		}
		
		try
		{
			int[] offset = new int[1];
			// Trace: FBSize is read at 0 and FFRSize at 8, continuing up to FNamemax at 80, which
			// leaves offset[0] at 88, the minimum length checked above.
			offset[0] = 0;
			FBSize = readNextUInt64(offset);
			FFRSize = readNextUInt64(offset);
			FBlocks = readNextUInt64(offset);
			FBFree = readNextUInt64(offset);
			FBAvail = readNextUInt64(offset);
			FFiles = readNextUInt64(offset);
			FFFree = readNextUInt64(offset);
			FFAvail = readNextUInt64(offset);
			FFSid =  readNextUInt64(offset);
			FFlag = readNextUInt64(offset);
			FNamemax = readNextUInt64(offset);
			Result = true;
		}
		catch (Exception e)
		{
			// defaultExceptionHandler decides whether a read error propagates; otherwise the
			// method returns false.
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;
		}
		
		return Result;
	}
	
	@Override
	public void saveToBuffer()
	{
		
		byte[][] tmpBufs = new byte[11][];
		
		// Values come through the getters, and their order must match the reads in loadFromBuffer;
		// reordering either side shifts every later field to the wrong offset.
		tmpBufs[0] = SBBufferUtils.getByteArrayFromInt64BE(getBSize());
		tmpBufs[1] = SBBufferUtils.getByteArrayFromInt64BE(getFRSize());
		tmpBufs[2] = SBBufferUtils.getByteArrayFromInt64BE(getBlocks());
		tmpBufs[3] = SBBufferUtils.getByteArrayFromInt64BE(getBFree());
		tmpBufs[4] = SBBufferUtils.getByteArrayFromInt64BE(getBAvail());
		tmpBufs[5] = SBBufferUtils.getByteArrayFromInt64BE(getFiles());
		tmpBufs[6] = SBBufferUtils.getByteArrayFromInt64BE(getFFree());
		tmpBufs[7] = SBBufferUtils.getByteArrayFromInt64BE(getFAvail());
		tmpBufs[8] = SBBufferUtils.getByteArrayFromInt64BE(getFSid());
		tmpBufs[9] = SBBufferUtils.getByteArrayFromInt64BE(getFlag());
		tmpBufs[10] = SBBufferUtils.getByteArrayFromInt64BE(getNamemax());
		
		// allBufs refers to the same arrays as tmpBufs, and those are released only after
		// sbConcatMultipleArrays has built FReplyData from them.
		byte[][] allBufs = new byte[11][];
		allBufs[0] = tmpBufs[0];
		allBufs[1] = tmpBufs[1];
		allBufs[2] = tmpBufs[2];
		allBufs[3] = tmpBufs[3];
		allBufs[4] = tmpBufs[4];
		allBufs[5] = tmpBufs[5];
		allBufs[6] = tmpBufs[6];
		allBufs[7] = tmpBufs[7];
		allBufs[8] = tmpBufs[8];
		allBufs[9] = tmpBufs[9];
		allBufs[10] = tmpBufs[10];
		FReplyData = SBBufferUtils.sbConcatMultipleArrays(allBufs);
		
		// Each temporary buffer is released through a one-element array so releaseArray can
		// replace the reference.
		int tempForLimit = 10;
		for (int i = 0; i <= tempForLimit; i++)
		{
			byte[][] tempArrays0 = new byte[1][];
			tempArrays0[0] = tmpBufs[i];
			SBUtils.releaseArray(tempArrays0);
			tmpBufs[i] = tempArrays0[0];
		}
	}
	
	public long getBAvail()
    {
        return FBAvail;
    }

    public long getBFree()
    {
        return FBFree;
    }
    
    public long getBlocks()
    {
        return FBlocks;
    }

    public long getBSize()
    {
        return FBSize;
    }

    public long getNamemax()
    {
        return FNamemax;
    }

    public long getFAvail()
    {
        return FFAvail;
    }

    public long getFFree()
    {
        return FFFree;
    }

    public long getFiles()
    {
        return FFiles;
    }

    public long getFlag()
    {
        return FFlag;
    }
    
    public long getFRSize()
    {
        return FFRSize;
    }

    public long getFSid()
    {
        return FFSid;
    }

    public void setBAvail(long value)
    {
    	FBAvail = value;
    }

    public void setBFree(long value)
    {
    	FBFree = value;
    }
    
    public void setBlocks(long value)
    {
    	FBlocks = value;
    }

    public void setBSize(long value)
    {
    	FBSize = value;
    }

    public void setNamemax(long value)
    {
    	FNamemax = value;
    }

    public void setFAvail(long value)
    {
    	FFAvail = value;
    }

    public void setFFree(long value)
    {
    	FFFree = value;
    }

    public void setFiles(long value)
    {
    	FFiles = value;
    }

    public void setFlag(long value)
    {
    	FFlag = value;
    }
    
    public void setFRSize(long value)
    {
    	FFRSize = value;
    }

    public void setFSid(long value)
    {
    	FFSid = value;
    }
    
    static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
