/*
 * Holds a reply made of four 64-bit byte counts followed by a 32-bit allocation unit size, stored
 * big-endian as 36 bytes in FReplyData. loadFromBuffer parses those bytes into the fields and
 * saveToBuffer rebuilds them. assign copies another reply by serializing it, cloning the bytes and
 * parsing them here, and assignTo runs the same path from the other side.
 */
package obnorix.SFTPCommon;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpSpaceAvailableReply extends TElSftpExtendedReply
{
	long FBytesOnDevice;
	long FUnusedBytesOnDevice;
	long FBytesAvailableToUser;
	long FUnusedBytesAvailableToUser;
	int FBytesPerAllocationUnit;
	
	@Override
	public void assign(TElSftpExtendedReply source)
	{
		if (!(source instanceof TElSftpSpaceAvailableReply))
			throw new EElSFTPError("Invalid parameter");
		
		TElSftpSpaceAvailableReply p = (TElSftpSpaceAvailableReply)(source);
		
		// The source is re-serialized first so the cloned bytes reflect its current fields; this
		// also overwrites the source's own FReplyData.
		p.saveToBuffer();
		FReplyData = SBBufferUtils.cloneArray(p.getReplyData());
		loadFromBuffer();
	}
	
	@Override
	public void assignTo(TElSftpExtendedReply dest)
	{
		if (!(dest instanceof TElSftpSpaceAvailableReply))
			throw new EElSFTPError("Invalid parameter");
		
		((TElSftpSpaceAvailableReply)(dest)).assign(this);
	}
	
	@Override
	public boolean loadFromBuffer()
	{
		boolean Result = false;
		
		int l = 0;
		if (FReplyData != null) 
			l = FReplyData.length;
		// The layout is 4 × 8 + 4 = 36 bytes: offsets 0, 8, 16 and 24 hold the 64-bit values and
		// offset 32 holds the 32-bit one. Shorter or null data returns false and leaves the fields
		// as they were.
		if ((FReplyData != null) && (FReplyData.length >= 36))
		{
			try
			{
				FBytesOnDevice = SBSSHUtils.readUINT64(FReplyData, 0, l);
				FUnusedBytesOnDevice = SBSSHUtils.readUINT64(FReplyData, 8, l);
				FBytesAvailableToUser = SBSSHUtils.readUINT64(FReplyData, 16, l);
				FUnusedBytesAvailableToUser = SBSSHUtils.readUINT64(FReplyData, 24, l);
				FBytesPerAllocationUnit = SBSSHUtils.readLength(FReplyData, 32, l);
				
				Result = true;
			}
			catch (Exception e)
			{
				// defaultExceptionHandler decides whether a read error propagates; otherwise the
				// method returns false.
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
			
		}
		else
			Result = false;
		return Result;
	}
	
	@Override
	public void saveToBuffer()
	{
		
		byte[][] tmpBufs = new byte[5][];
		
		
		
		tmpBufs[0] = SBBufferUtils.getByteArrayFromInt64BE(FBytesOnDevice);
		tmpBufs[1] = SBBufferUtils.getByteArrayFromInt64BE(FUnusedBytesOnDevice);
		tmpBufs[2] = SBBufferUtils.getByteArrayFromInt64BE(FBytesAvailableToUser);
		tmpBufs[3] = SBBufferUtils.getByteArrayFromInt64BE(FUnusedBytesAvailableToUser);
		tmpBufs[4] = SBBufferUtils.getByteArrayFromDWordBE(FBytesPerAllocationUnit);
		
		// The concatenation order must match the offsets that loadFromBuffer reads.
		FReplyData = SBBufferUtils.sbConcatArrays(tmpBufs[0], tmpBufs[1], tmpBufs[2], tmpBufs[3], tmpBufs[4]);
		
		// The temporary buffers are released after concatenation; each goes through a one-element
		// array so the release can replace its reference.
		int tempForLimit = 4;
		for (int i = 0; i <= tempForLimit; i++)
		{
			byte[][] tempArrays0 = new byte[1][];
			tempArrays0[0] = tmpBufs[i];
			SBUtils.releaseArray(tempArrays0);
			tmpBufs[i] = tempArrays0[0];
		}
	}
	
	public long getBytesAvailableToUser()
	{
		return FBytesAvailableToUser;
	}

	public void setBytesAvailableToUser(long value)
	{
		FBytesAvailableToUser = value;
	}

	public long getBytesOnDevice()
	{
		return FBytesOnDevice;
	}

	public void setBytesOnDevice(long value)
	{
		FBytesOnDevice = value;
	}

	public int getBytesPerAllocationUnit()
	{
		return FBytesPerAllocationUnit;
	}

	public void setBytesPerAllocationUnit(int value)
	{
		FBytesPerAllocationUnit = value;
	}

	public long getUnusedBytesAvailableToUser()
	{
		return FUnusedBytesAvailableToUser;
	}

	public void setUnusedBytesAvailableToUser(long value)
	{
		FUnusedBytesAvailableToUser = value;
	}

	public long getUnusedBytesOnDevice()
	{
		return FUnusedBytesOnDevice;
	}

	public void setUnusedBytesOnDevice(long value)
	{
		FUnusedBytesOnDevice = value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
