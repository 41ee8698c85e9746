/*
 * Drives a chunked SFTP read or write over one handle. The constructor splits the requested range
 * into blocks of at most FChunkSize bytes. run sends the first batch of up to FMaxActiveCount
 * requests through the read or write request events, and the owner feeds replies back by request
 * id through processData and processStatus. Read data lands directly in the caller's buffer; when
 * no buffer was given, it goes to the data events in file order, and out-of-order replies wait in
 * their block's cache. A new batch is sent only once every outstanding request has been answered,
 * and the finish event fires when a flush finds no blocks left.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;

public class TElSftpTransferManager extends TObject {
	
	TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
	TSBSftpDataEvent FOnASCIIData = new TSBSftpDataEvent();
	TSBSftpReadRequestEvent FOnReadRequest = new TSBSftpReadRequestEvent();
	TSBSftpWriteRequestEvent FOnWriteRequest = new TSBSftpWriteRequestEvent();
	TNotifyEvent FOnFinish = new TNotifyEvent();
	TSBProgressEvent FOnProgress = new TSBProgressEvent();
	/**
	 * Blocks still pending, in file-offset order; a block leaves the list once its data is
	 * complete, its status arrives, or it is cancelled, so an empty list means the transfer is
	 * over.
	 */
	ArrayList/*of TElSftpTransferBlock*/ FBlocks;
	byte[] FHandle;
	long FOffset;
	/**
	 * Caller's target or source buffer; when null or empty, blocks get buffer index -1 and read
	 * data goes out through FOnData instead.
	 */
	byte[] FBuffer;
	int FStartIndex;
	int FSize;
	int FChunkSize;
	/**
	 * Requests sent but not yet answered, capped by FMaxActiveCount; when processData or
	 * processStatus brings it to zero, the next batch is sent.
	 */
	int FActiveCount;
	int FMaxActiveCount;
	/**
	 * FReceived counts only data bytes, while FProcessed also adds the sizes of blocks closed by a
	 * status reply other than 1; progress is reported as FProcessed against FTotal.
	 */
	long FReceived;
	long FProcessed;
	long FTotal;
	TSBSftpTransferDirection FDirection;
	boolean FTextMode;
	int FLastError;
	String FLastComment;
	
	public TSBSftpTransferDirection getDirection(){return FDirection;}
	
	public byte[] getHandle(){return FHandle;}
	
	public String getLastComment(){return FLastComment;}
	
	public int getLastError(){return FLastError;}
	
	/**
	 * Event getters return a fresh object filled by fpcDeepCopy, so changing the returned value
	 * does not rebind the stored handler; use the setters for that.
	 */
	public TSBSftpDataEvent getOnASCIIData()
	{
		TSBSftpDataEvent value = new TSBSftpDataEvent();
		FOnASCIIData.fpcDeepCopy(value);
		return value;
	}
	
	public TSBSftpDataEvent getOnData()
	{
		TSBSftpDataEvent value = new TSBSftpDataEvent();
		FOnData.fpcDeepCopy(value);
		return value;
	}
	
	public TNotifyEvent getOnFinish()
	{
		TNotifyEvent value = new TNotifyEvent();
		FOnFinish.fpcDeepCopy(value);
		return value;
	}
	
	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent value = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(value);
		return value;
	}
	
	public TSBSftpReadRequestEvent getOnReadRequest()
	{
		TSBSftpReadRequestEvent value = new TSBSftpReadRequestEvent();
		FOnReadRequest.fpcDeepCopy(value);
		return value;
	}
	
	public TSBSftpWriteRequestEvent getOnWriteRequest()
	{
		TSBSftpWriteRequestEvent value = new TSBSftpWriteRequestEvent();
		FOnWriteRequest.fpcDeepCopy(value);
		return value;
	}
	
	public long getReceived(){return FReceived;}
	
	public boolean getTextMode(){return FTextMode;}
	
	public void setOnASCIIData(TSBSftpDataEvent value){value.fpcDeepCopy(FOnASCIIData);}
	
	public void setOnData(TSBSftpDataEvent value){value.fpcDeepCopy(FOnData);}
	
	public void setOnFinish(TNotifyEvent value){value.fpcDeepCopy(FOnFinish);}
	
	public void setOnProgress(TSBProgressEvent value){value.fpcDeepCopy(FOnProgress);}
	
	public void setOnReadRequest(TSBSftpReadRequestEvent value){value.fpcDeepCopy(FOnReadRequest);}
	
	public void setOnWriteRequest(TSBSftpWriteRequestEvent value){value.fpcDeepCopy(FOnWriteRequest);}
	
	
	/**
	 * Only ABuffer[0] is used, and FTotal starts as ASize. Blocks are built here, but nothing is
	 * sent until run is called.
	 */
	public TElSftpTransferManager(byte[] AHandle, long AOffset, 
			byte[][] ABuffer, int AStartIndex, int ASize, int AChunkSize, 
			int AMaxActiveCount, TSBSftpTransferDirection ADirection, boolean ATextMode)
	{
		super();
		this.FBlocks = new ArrayList();
		this.FHandle = AHandle;
		this.FOffset = AOffset;
		this.FBuffer = ABuffer[0];
		this.FStartIndex = AStartIndex;
		this.FSize = ASize;
		this.FChunkSize = AChunkSize;
		this.FActiveCount = 0;
		this.FMaxActiveCount = AMaxActiveCount;
		this.FReceived = 0L;
		this.FProcessed = 0L;
		this.FTotal = ASize;
		this.FDirection = ADirection;
		this.FTextMode = ATextMode;
		this.FLastError = 0;
		this.FLastComment = "";
		splitIntoBlocks();
	}
	
	public TElSftpTransferManager()
	{
	}
	
	@Override
	public void Destroy()
	{
		Object[] tempArray_0 = {FBlocks};
		SBUtils.freeAndNil(tempArray_0);
		FBlocks = (ArrayList)tempArray_0[0];
		byte[][] tempArray_1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray_1, 0);
		tempArray_1[0] = FBuffer;
		SBUtils.releaseArray(tempArray_1);
		FBuffer = tempArray_1[0];
		super.Destroy();
	}
	
	public final void run()
	{
		flushNextRequestSet();
	}
	
	/**
	 * Cuts FSize bytes into consecutive blocks. For example, FSize 100000 with FChunkSize 32768
	 * gives sizes 32768, 32768, 32768 and 1696 at FOffset, +32768, +65536 and +98304, and buffer
	 * indices advance the same way from FStartIndex.
	 */
	final void splitIntoBlocks()
	{
		long AOffset = 0;
		int Index = FStartIndex;
		while (true)
		{
			if (!(FSize > AOffset))
				break;
			TElSftpTransferBlock Block = new TElSftpTransferBlock();
			Block.FId = -1;
			Block.FSize = SBUtils.min(FChunkSize, FSize - AOffset);
			Block.FOffset = FOffset + AOffset;
			// Without a target buffer, data is handed out through events instead
			if (((FBuffer != null)?FBuffer.length:0) == 0)
				Block.FStartIndex = -1;
			else
			{
				Block.FStartIndex = Index;
				Index += Block.FSize;
			}
			AOffset += Block.FSize;
			Block.FState = TSBSftpTransferBlockState.bsPostponed;
			FBlocks.add_2(Block);
		}
	}
	
	/**
	 * Walks the list from the head and sends requests for blocks whose state has ordinal 1,
	 * stopping once FMaxActiveCount requests are outstanding. Direction ordinal 0 sends read
	 * requests and ordinal 1 sends write requests, with the write flagged when it is for the
	 * list's last block. A block is marked requested and counted even if no handler is set, in
	 * which case it keeps its previous id.
	 */
	final void flushNextRequestSet()
	{
		if (FBlocks.getCount() != 0)
		{
			int I;
			I = 0;
			while (true)
			{
				if (!(FBlocks.getCount() > I) || !(FMaxActiveCount > FActiveCount))
					break;
				TElSftpTransferBlock ABlock = (TElSftpTransferBlock)FBlocks.getItem(I);
				if (ABlock.FState.fpcOrdinal() == 1)
				{
					if (FDirection.fpcOrdinal() == 0)
					{
						if (FOnReadRequest.method.code != null)
							ABlock.FId = FOnReadRequest.invoke(this, FHandle, ABlock.FOffset, (int)ABlock.FSize);
					}
					else
						if (FDirection.fpcOrdinal() == 1)
						{
							if (FOnWriteRequest.method.code != null)
								ABlock.FId = FOnWriteRequest.invoke(this, FHandle, FBuffer, ABlock.FStartIndex, ABlock.FOffset, (int)ABlock.FSize, FBlocks.getCount() - 1 == I);
						}
						
					ABlock.FState = TSBSftpTransferBlockState.bsRequested;
					FActiveCount++;
				}
				I++;
			}
		}
		else
			if (FOnFinish.method.code != null)
				FOnFinish.invoke(this);
	}
	
	/**
	 * Matches the reply to a block by id and returns false if none matches. With a buffer, data is
	 * written at the block's own index, so arrival order does not matter. Without one, only the
	 * head block's data is delivered directly, and later blocks wait in their cache.
	 */
	public final boolean processData(int ID, byte[] Data, int Index, int Length)
	{
		boolean Result = false;
		int I;
		I = 0;
		while (true)
		{
			if (!(FBlocks.getCount() > I))
				break;
			if (((TElSftpTransferBlock)FBlocks.getItem(I)).FId == ID)
			{
				TElSftpTransferBlock ABlock = (TElSftpTransferBlock)FBlocks.getItem(I);
				if (I == 0 || ((FBuffer != null)?FBuffer.length:0) != 0)
				{
					if (blockDataReceived((TElSftpTransferBlock)FBlocks.getItem(I), Data, Index, Length))
					{
						((TElSftpTransferBlock)FBlocks.getItem(I)).Free();
						FBlocks.removeAt(I);
					}
					// Deliver cached blocks that are now at the head of the queue, in order
					if (((FBuffer != null)?FBuffer.length:0) == 0)
						while (true)
						{
							if (!(FBlocks.getCount() > 0) || !(((TElSftpTransferBlock)FBlocks.getItem(0)).FState.fpcOrdinal() == 2))
								break;
							ABlock = (TElSftpTransferBlock)FBlocks.getItem(0);
							if (blockDataReceived(ABlock, ABlock.FCache, 0, (ABlock.FCache != null)?ABlock.FCache.length:0))
							{
								((TElSftpTransferBlock)FBlocks.getItem(0)).Free();
								FBlocks.removeAt(0);
							}
							else
								break;
						}
				}
				else
				{
					// Out-of-order data without a target buffer is cached until the preceding blocks arrive
					ABlock.FCache = SBBufferUtils.cloneArray(Data, Index, Length);
					ABlock.FState = TSBSftpTransferBlockState.bsFinished;
				}
				// The counters and FActiveCount move by the reply length even when the block was
				// cached or only partly filled.
				FReceived += Length;
				FProcessed += Length;
				FActiveCount = FActiveCount - 1;
				Result = true;
				// If the progress handler asks to stop, the blocks in the state
				// flushNextRequestSet sends from are dropped; replies for blocks still in the list
				// can still be matched.
				if (!(doProgress(FTotal, FProcessed)))
					cancelAllRequests();
				break;
			}
			I++;
		}
		if (FActiveCount == 0)
			flushNextRequestSet();
		return Result;
	}
	
	/**
	 * Closes the block whose id matches. Status 0 leaves the transfer running; any other status
	 * cancels unsent blocks and records the status and comment. Every status except 1 counts the
	 * whole block size as processed.
	 */
	public final boolean processStatus(int ID, int Status, String Comment)
	{
		boolean Result = false;
		int I;
		I = 0;
		while (true)
		{
			if (!(FBlocks.getCount() > I))
				break;
			if (((TElSftpTransferBlock)FBlocks.getItem(I)).FId == ID)
			{
				TElSftpTransferBlock ABlock = (TElSftpTransferBlock)FBlocks.getItem(I);
				if (Status != 1)
					FProcessed += ABlock.FSize;
				Object[] tempArray_0 = {ABlock};
				SBUtils.freeAndNil(tempArray_0);
				ABlock = (TElSftpTransferBlock)tempArray_0[0];
				FBlocks.removeAt(I);
				FActiveCount--;
				if (Status != 0)
				{
					cancelAllRequests();
					FLastError = Status;
					FLastComment = Comment;
				}
				if (!(doProgress(FTotal, FProcessed)))
				{
					cancelAllRequests();
					// A cancel from the progress handler overwrites any status error recorded just
					// above.
					FLastError = 106;
					FLastComment = "Synchronous operation has been cancelled";
				}
				Result = true;
				break;
			}
			I++;
		}
		if (FActiveCount == 0)
			flushNextRequestSet();
		return Result;
	}
	
	/**
	 * Returns true when the block is complete and can be removed. For example, a 32768-byte block
	 * at offset 0 that receives 10000 bytes becomes a 22768-byte block at offset 10000 with id -1,
	 * and the next flush requests it again.
	 */
	final boolean blockDataReceived(TElSftpTransferBlock ABlock, byte[] Data, int Index, int Length)
	{
		boolean Result;
		if (!(FTextMode))
		{
			int Offs;
			if (Length >= ABlock.FSize)
			{
				// Bytes beyond the block size are ignored.
				Length = (int)ABlock.FSize;
				Offs = ABlock.FStartIndex;
				Result = true;
			}
			else
			{
				// Partial data: shrink the block and requeue the remainder
				Offs = ABlock.FStartIndex;
				ABlock.FOffset += Length;
				ABlock.FSize -= Length;
				ABlock.FId = -1;
				if (((FBuffer != null)?FBuffer.length:0) != 0)
					ABlock.FStartIndex = Offs + Length;
				ABlock.FState = TSBSftpTransferBlockState.bsPostponed;
				Result = false;
			}
			// Only direction ordinal 0 moves data out; for other directions the reply just
			// completes or shrinks the block.
			if (FDirection.fpcOrdinal() == 0)
				if (((FBuffer != null)?FBuffer.length:0) == 0)
				{
					if (FOnData.method.code != null)
						FOnData.invoke(this, SBBufferUtils.cloneArray(Data, Index, Length));
				}
				else
					SBBufferUtils.sbMove(Data, Index, FBuffer, Offs, Length);
					
		}
		else
		{
			// Text mode passes each reply whole to FOnASCIIData and treats the block as done
			// whatever its length.
			if (FOnASCIIData.method.code != null)
				FOnASCIIData.invoke(this, SBBufferUtils.cloneArray(Data, Index, Length));
			Result = true;
		}
		return Result;
	}
	
	/**
	 * Removes only blocks with state ordinal 1, the same state flushNextRequestSet sends from;
	 * blocks in other states stay, so their replies can still be matched.
	 */
	final void cancelAllRequests()
	{
		int I;
		I = 0;
		while (true)
		{
			if (!(FBlocks.getCount() > I))
				break;
			if (((TElSftpTransferBlock)FBlocks.getItem(I)).FState.fpcOrdinal() != 1)
						I++;
			else
			{
				((TElSftpTransferBlock)FBlocks.getItem(I)).Free();
				FBlocks.removeAt(I);
			}
		}
	}
	
	/**
	 * Drops every block without firing any event, after which operationFinished reports true.
	 */
	public final void terminate()
	{
		while (FBlocks.getCount() > 0)
		{
			((TElSftpTransferBlock)FBlocks.getItem(0)).Free();
			FBlocks.removeAt(0);
		}
	}
	
	public final boolean operationFinished()
	{
		return (FBlocks.getCount() == 0);
	}
	
	/**
	 * Returns true to continue. The flag starts false and the result is its negation, so a handler
	 * must set it true to stop the transfer; with no handler, the transfer continues.
	 */
	final boolean doProgress(long Total, long Processed)
	{
		boolean Result ;
		TSBBoolean DoContinue = new TSBBoolean();
		if (FOnProgress.method.code == null)
			Result = true;
		else
		{
			TSBBoolean.assign(false).fpcDeepCopy(DoContinue);
			FOnProgress.invoke(this, Total, Processed, DoContinue);
			Result = TSBBoolean.not(DoContinue);
		}
		return Result;
	}
	

	static{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper(){
		
	}

}
