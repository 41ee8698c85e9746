/*
 * Reads and writes the fixed-size ZIP64 end-of-central-directory locator: a disk number, a 64-bit
 * offset and a total disk count. load asks for 16 body bytes, dataAvailable calls bodyLoaded once
 * the spool holds them, and save writes 20 bytes, the signature followed by the same three fields.
 */
package obnorix.ZIP;

public class TElZip64EndOfCentralDirectoryLocator extends TElZipEntity
{
	protected int FDiskNumber;
	protected long FOffset;
	protected int FTotalDiskCount;
	
	/**
	 * Counts only the body after the signature: 4 + 8 + 4 = 16.
	 */
	public int getBodySize()
	{
		int result;
		// 4 bytes signature (not part of the body)
		// 4 bytes disk
		// 8 bytes offset
		// 4 bytes disk count
		result = 16;
		return result;
	}
	
	/**
	 * super.assign runs before the type check, so a wrong-typed source throws after the base part
	 * was copied.
	 */
	public void assign(TElZipEntity from)
	{
		super.assign(from);
		
		if (!(from instanceof TElZip64EndOfCentralDirectoryLocator))
		{
			throw new EElZipError("Invalid type cast");
		}
		
		TElZip64EndOfCentralDirectoryLocator lFrom = (TElZip64EndOfCentralDirectoryLocator) (from);
		
		FDiskNumber = lFrom.FDiskNumber;
		FOffset = lFrom.FOffset;
		FTotalDiskCount = lFrom.FTotalDiskCount;
	}
	
	public void assignTo(TElZipEntity to)
	{
		if (!(to instanceof TElZip64EndOfCentralDirectoryLocator))
		{
			throw new EElZipError("Invalid type cast");
		}
		((TElZip64EndOfCentralDirectoryLocator) (to)).assign(this);
	}
	
	protected void bodyLoaded()
	{
		// The spool holds only the body, so the fields sit 4 bytes earlier than in save: disk at
		// 0, offset at 4, disk count at 12.
		FDiskNumber = SBZipUtils.bufferToUINT32( FInputSpool, 0);
		FOffset = SBZipUtils.bufferToUINT64( FInputSpool, 4);
		FTotalDiskCount = SBZipUtils.bufferToUINT32( FInputSpool, 12);
		
		super.bodyLoaded();
	}
	
	public void load(org.freepascal.rtl.TObject oStream)
	{
		super.load(oStream);
		FBytesNeeded = 16;
	}
	
	public void save(org.freepascal.rtl.TObject oStream)
	{
		// 20 bytes: the 4-byte signature plus the 16-byte body.
		FInputSpool = (byte[]) org.freepascal.rtl.system.fpc_setlength_dynarr_generic(FInputSpool,new byte[20],false,true);
		
		
		
		byte[][] tmpArray = new byte[1][];
		org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmpArray,0);
		tmpArray[0] = FInputSpool;
		SBZipUtils.uint32ToBuffer( tmpArray, 0,SBZipUtils.ZIP64_SIGNATURE_END_OF_CENTRAL_DIR_LOCATOR);
		FInputSpool = tmpArray[0];
		
		SBZipUtils.uint32ToBuffer( tmpArray, 4, FDiskNumber);
		SBZipUtils.uint64ToBuffer( tmpArray, 8, FOffset);
		SBZipUtils.uint32ToBuffer( tmpArray, 16, FTotalDiskCount);
		FInputSpool = tmpArray[0];
		
		// The spool is emptied after writing, so the saved bytes are not kept.
		doWrite( FInputSpool,0,( FInputSpool != null) ? FInputSpool.length : 0);
		FInputSpool = new byte[0];
	}
	
	public void dataAvailable()
	{
		super.dataAvailable();
		
		if (FBytesNeeded == FDataInSpool)
		{
			bodyLoaded();
		}
	}
	
	
	public int getDiskNumber()
	{
		return FDiskNumber;
	}
	
	public void setDiskNumber(int value)
	{
		FDiskNumber = value;
	}
	
	public long getOffset()
	{
		return FOffset;
	}
	
	public void setOffset(long value)
	{
		FOffset = value;
	}
	
	public int getTotalDiskCount()
	{
		return FTotalDiskCount;
	}
	
	public void setTotalDiskCount(int value)
	{
		FTotalDiskCount = value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
