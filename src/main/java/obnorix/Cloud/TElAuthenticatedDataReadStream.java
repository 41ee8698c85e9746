/*
 * Verifies and strips keyed per-block digests from data pushed in through write, forwarding only
 * the data bytes to a destination stream. write decides how many incoming bytes rawWrite can take
 * now and holds back in a spool the bytes that may still be digests. rawWrite hashes data block by
 * block, each block keyed from the stream key and the block number, and either checks the digest
 * that follows in the stream or caches the computed one. finalizeOutput must be called after the
 * last write to flush the spool and check trailing digests. Position and length report the bytes
 * received, and reading throws.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSeekOrigin;

public class TElAuthenticatedDataReadStream extends TElStream
{
	
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	
	/**
	 * Receives only data bytes, never digest bytes.
	 */
	TElStream FDestStream;
	
	long FRead;
	
	
	long FWritten;
	
	/**
	 * Algorithm id handed to TElHashFunction for every block.
	 */
	int FAlgorithm;
	
	/**
	 * Data bytes per block, not counting its digest.
	 */
	long FBlockSize;
	
	int FDigestSize;
	
	/**
	 * The ordinal picks the mode: 0 passes data through unchecked, 1 hashes everything and caches
	 * the digests, 2 expects each block's digest right after it, and 3 expects all digests after
	 * the data.
	 */
	TSBAuthenticatedDataDigestsLocation FDigestsLocation;
	
	/**
	 * Prefix of every block key.
	 */
	byte[] FKey;
	
	long FCurrBlockNumber;
	
	/**
	 * Bytes done in the current part, which is the data block or, in ordinal 2, its digest.
	 */
	long FCurrBlockDone;
	
	obnorix.Base.TElHMACKeyMaterial FCurrBlockKey;
	
	obnorix.Base.TElHashFunction FCurrBlockHF;
	
	boolean FCurrBlockIsDigest;
	
	byte[] FCurrDigest;
	
	obnorix.Base.TElByteArrayList FCachedDigests;
	
	/**
	 * Bytes received but not yet given to rawWrite, because they may turn out to be digests.
	 */
	byte[] FSpool;
	
	byte[] FLastDigest;
	
	/**
	 * Set only after finalizeOutput completes without throwing.
	 */
	boolean FFinalized;
	
	boolean FExpectFinalize;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Grows the spool and appends size bytes from buffer at its end.
	 */
	final void writeToSpool(byte[] buffer, int offset, int size)
	{
		int oldLen = (FSpool != null) ? FSpool.length : 0;
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[oldLen + size], false, true);
		SBBufferUtils.sbMove(buffer, offset, FSpool, oldLen, size);
	}
	
	// block key = stream key followed by the big-endian block number
	final byte[] generateBlockKey(long blockNumber)
	{
		byte[] Result;
		byte[] content = new byte[0];
		
		Result = new byte[0];
		try 
		{
			content = SBBufferUtils.getByteArrayFromInt64BE(blockNumber);
			Result = new byte[((FKey != null) ? FKey.length : 0) + ((content != null) ? content.length : 0)];
			SBBufferUtils.sbMove(FKey, 0, Result, 0, ((FKey != null) ? FKey.length : 0));
			SBBufferUtils.sbMove(content, 0, Result, ((FKey != null) ? FKey.length : 0), ((content != null) ? content.length : 0));
		}
		finally
		{
			byte[][] va__0 = new byte[1][];
			system.fpc_initialize_array_dynarr(va__0, 0);
			va__0[0] = content;
			SBUtils.releaseArray(va__0);
			content = va__0[0];
		}
		return Result;
	}
	
	/**
	 * The stream is write-only, so every read throws.
	 */
	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		throw new EElAuthenticatedDataReadStreamError("Stream is not readable");
	}
	
	/**
	 * Splits the pending bytes (spool plus buffer) into a prefix that is certainly data, which
	 * goes to rawWrite, and a tail that may hold digests, which stays in the spool. The prefix is
	 * taken from the spool first, then from the buffer.
	 */
	@Override
	public void write(byte[] buffer, int offset, int count)
	{
		long CurrentBlockSize;
		long SpoolIdx;
		long BufferIdx;
		long ContentLen;
		long TailLen;
		int eff_offset;
		
		int RCount;
		
		// ordinal 0: no digests, data is passed through
		if (FDigestsLocation.fpcOrdinal() == 0)
		{
			FDestStream.write(buffer, offset, count);
		}
		else
		{
			CurrentBlockSize = (((FSpool != null) ? FSpool.length : 0) + count);
			switch (FDigestsLocation.fpcOrdinal())
			{
				case 2:
					TailLen = FDigestSize;
					break;
				// Holds back one digest for every full block of all bytes so far, plus one.
				// Example: block 100, digest 20, 250 bytes in total gives (2+1)*20 = 60 bytes
				// kept.
				case 3:
					TailLen = (((FWritten + count) / FBlockSize) + 1) * FDigestSize;
					break;
				default:
					TailLen = 0;
					break;
			}
			ContentLen = CurrentBlockSize - TailLen;
			// ordinal 2: each data block is followed by its digest
			if (((CurrentBlockSize > 0) && (FDigestsLocation.fpcOrdinal() == 2)))
			{
				// Rounds the total written so far down to whole block+digest units, then keeps at
				// most one digest's worth as tail. Example: block 100, digest 20, 250 bytes: content
				// 240, tail 10. With 290 bytes the tail would be 50, so it becomes content 270 and
				// tail 20.
				ContentLen = ((FWritten + count) / (FBlockSize + FDigestSize)) * (FBlockSize + FDigestSize);
				TailLen = (FWritten + count) - ContentLen;
				if (FDigestSize < TailLen)
				{
					ContentLen = ContentLen + (TailLen - FDigestSize);
					TailLen = FDigestSize;
				}
				// The line above gives a length counted from the stream start. Subtracting the
				// bytes already passed to rawWrite (FWritten minus spool) leaves the part still
				// pending.
				ContentLen = ContentLen - (FWritten - ((FSpool != null) ? FSpool.length : 0));
			}
			SpoolIdx = 0;
			BufferIdx = 0;
			if (ContentLen <= 0)
				SpoolIdx = 0;
			else
				if (((FSpool != null) ? FSpool.length : 0) > (ContentLen))
					SpoolIdx = (ContentLen);
				else
				{
					SpoolIdx = (((FSpool != null) ? FSpool.length : 0));
					BufferIdx = (ContentLen - ((FSpool != null) ? FSpool.length : 0));
				}
			if (SpoolIdx > 0)
			{
				// Writes the spool prefix, then shifts the rest down and shrinks the spool.
				rawWrite(FSpool, 0, (int) (SpoolIdx), false, false);
				SBBufferUtils.sbMove(FSpool, (int) (SpoolIdx), FSpool, 0, (int) (((FSpool != null) ? FSpool.length : 0) - SpoolIdx));
				FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[(int) (((FSpool != null) ? FSpool.length : 0) - SpoolIdx)], false, true);
			}
			if (BufferIdx > 0)
			{
				eff_offset = offset;
				RCount = (int) (BufferIdx);
				rawWrite(buffer, eff_offset, RCount, false, false);
				offset = offset + (RCount);
			}
			// Whatever of the buffer was not written joins the spool.
			if ((count - BufferIdx) > 0)
				writeToSpool(buffer, offset, (int) (count - BufferIdx));
		}
		
		// Counts every byte received, digests included, in all modes.
		FWritten = FWritten + (count);
	}
	
	/**
	 * Returns exactly FDigestSize bytes. A longer digest is cut to its first FDigestSize bytes,
	 * and a shorter one is copied to the start of an FDigestSize-long array.
	 */
	public static final byte[] truncateDigest(RawWriteContext ctx, byte[] digest)
	{
		byte[] result = new byte[0];
		
		if (((digest != null) ? digest.length : 0) >= ctx.owner.FDigestSize)
			result = SBBufferUtils.cloneArray(digest, 0, ctx.owner.FDigestSize);
		else
		{
			result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[ctx.owner.FDigestSize], false, true);
			SBBufferUtils.fillChar(result, 0, (byte) ((((result != null) ? result.length : 0) & 0xff)), 0);
			SBBufferUtils.sbMove(digest, 0, result, 0, ((digest != null) ? digest.length : 0));
		}
		
		return result;
	}
	
	/**
	 * Consumes input in chunks no larger than the room left in the current part, so no chunk
	 * crosses a block boundary. forceFinish lets the loop run once with size 0 to close a partial
	 * block. dontRecurse closes the block after every chunk, which finalizeOutput uses for a short
	 * last block.
	 */
	final void rawWrite(byte[] buffer, int offset, int size, boolean forceFinish, boolean dontRecurse)
	{
		long BlockLen;
		long RemSize;
		byte[] cnt = new byte[0];
		
		RawWriteContext ctx = new RawWriteContext();
		ctx.owner = TElAuthenticatedDataReadStream.this;
		while (((size > 0) || forceFinish))
		{
			forceFinish = false;
			// In ordinal 2 the stream alternates between a data part of FBlockSize and a digest
			// part of FDigestSize.
			BlockLen = !ctx.owner.FCurrBlockIsDigest ? ctx.owner.FBlockSize : ctx.owner.FDigestSize;
			RemSize = (int) SBUtils.min(size, BlockLen - ctx.owner.FCurrBlockDone);
			if (!ctx.owner.FCurrBlockIsDigest)
			{
				ctx.owner.FCurrBlockHF.update(buffer, offset, (int) (RemSize));
				ctx.owner.FDestStream.write(buffer, offset, (int) (RemSize));
			}
			else
			{
				// Digest bytes may arrive over several calls, so they are appended to FCurrDigest
				// until the part is full.
				cnt = ctx.owner.FCurrDigest;
				byte[] b__6 = SBBufferUtils.cloneArrayPtr(buffer, offset, (int) (RemSize));
				ctx.owner.FCurrDigest = SBBufferUtils.sbConcatArrays(cnt, b__6);
				byte[][] va__8 = new byte[1][];
				system.fpc_initialize_array_dynarr(va__8, 0);
				va__8[0] = cnt;
				SBUtils.releaseArray(va__8);
				cnt = va__8[0];
				byte[][] va__9 = new byte[1][];
				system.fpc_initialize_array_dynarr(va__9, 0);
				va__9[0] = b__6;
				SBUtils.releaseArray(va__9);
				b__6 = va__9[0];
			}
			ctx.owner.FCurrBlockDone = ctx.owner.FCurrBlockDone + (RemSize);
			size = (int) (size - RemSize);
			if (((ctx.owner.FCurrBlockDone == BlockLen) || dontRecurse))
			{
				// In the modes other than 2 the computed digest is cached for finalizeOutput or
				// getCachedDigests. The key object given to the hash in the constructor is updated
				// for the next block number, then the hash is reset.
				if (ctx.owner.FDigestsLocation.fpcOrdinal() != 2)
				{
					cnt = ctx.owner.FCurrBlockHF.finish();
					ctx.owner.FLastDigest = truncateDigest(ctx, cnt);
					byte[][] va__14 = new byte[1][];
					system.fpc_initialize_array_dynarr(va__14, 0);
					va__14[0] = cnt;
					SBUtils.releaseArray(va__14);
					cnt = va__14[0];
					ctx.owner.FCachedDigests.add(ctx.owner.FLastDigest);
					ctx.owner.FCurrBlockNumber = ctx.owner.FCurrBlockNumber + ((long) 1);
					ctx.owner.FCurrBlockKey.setKey(ctx.owner.generateBlockKey(ctx.owner.FCurrBlockNumber));
					ctx.owner.FCurrBlockHF.reset();
					ctx.owner.FCurrBlockDone = 0;
				}
				else
					if (!ctx.owner.FCurrBlockIsDigest)
					{
						// data block done, its digest follows in the stream
						cnt = ctx.owner.FCurrBlockHF.finish();
						ctx.owner.FLastDigest = truncateDigest(ctx, cnt);
						byte[][] va__18 = new byte[1][];
						system.fpc_initialize_array_dynarr(va__18, 0);
						va__18[0] = cnt;
						SBUtils.releaseArray(va__18);
						cnt = va__18[0];
						// Next, FDigestSize stream bytes are collected as this block's digest.
						ctx.owner.FCurrBlockIsDigest = true;
						ctx.owner.FCurrBlockDone = 0;
					}
					else
					{
						// The block's data has already gone to FDestStream, so a mismatch throws
						// only after the unverified data was forwarded.
						if (!SBBufferUtils.compareContent(ctx.owner.FLastDigest, ctx.owner.FCurrDigest))
							throw new EElAuthenticatedDataReadStreamError("Invalid digest");
						ctx.owner.FCurrDigest = SBUtils.emptyArray();
						ctx.owner.FCurrBlockIsDigest = false;
						// Only data blocks advance the number, so digest parts never change the
						// key sequence.
						ctx.owner.FCurrBlockNumber = ctx.owner.FCurrBlockNumber + ((long) 1);
						ctx.owner.FCurrBlockKey.setKey(ctx.owner.generateBlockKey(ctx.owner.FCurrBlockNumber));
						ctx.owner.FCurrBlockHF.reset();
						ctx.owner.FCurrBlockDone = 0;
					}
			}
			offset = offset + (int) (RemSize);
		}
	}
	
	/**
	 * Flushes the spool and runs the end-of-stream checks for the current mode. After a successful
	 * run, further calls do nothing; after a throw, FFinalized stays false.
	 */
	public final void finalizeOutput()
	{
		long RemSize;
		long ContentLen;
		byte[] cnt = new byte[0];
		byte[] tl = new byte[0];
		long Cnt1;
		int i;
		int o;
		
		
		if (!FFinalized)
		try 
		{
			if (FDigestsLocation.fpcOrdinal() != 0)
				if (FDigestsLocation.fpcOrdinal() == 1)
				{
					// Ordinal 1 never spools, so this mainly closes a partial last block so that
					// its digest gets cached.
					if ((FCurrBlockDone != 0) || (((FSpool != null) ? FSpool.length : 0) > 0))
					{
						rawWrite(FSpool, 0, ((FSpool != null) ? FSpool.length : 0), true, true);
						FSpool = new byte[0];
					}
				}
				else
					if (FDigestsLocation.fpcOrdinal() == 3)
					{
						// digests of all blocks are stored after the data
						if (((FWritten == 0) || ((FWritten - ((FBlockSize + FDigestSize) * ((FWritten - 1) / (FBlockSize + FDigestSize))) - FDigestSize) < 0)))
							throw new EElAuthenticatedDataReadStreamError("Unexpected end of data");
						// Number of blocks. For the 190-byte example, 189/120+1 = 2, which needs
						// 40 digest bytes at the spool end.
						Cnt1 = ((FWritten - 1) / (FBlockSize + FDigestSize)) + 1;
						if (((long) FDigestSize * Cnt1) > ((FSpool != null) ? FSpool.length : 0))
							throw new EElAuthenticatedDataReadStreamError("Unexpected end of data");
						// Hashes the data left in the spool and closes its last, possibly short,
						// block.
						rawWrite(FSpool, 0, (int) (((FSpool != null) ? FSpool.length : 0) - ((long) FDigestSize * Cnt1)), true, true);
						if (FCachedDigests.getCount() != Cnt1)
							throw new EElAuthenticatedDataReadStreamError("Unexpected end of data");
						// The digest list sits at the spool end, one digest per block in block
						// order, and is matched against the cached digests in that same order.
						o = (int) (((FSpool != null) ? FSpool.length : 0) - (Cnt1 * FDigestSize));
						for (i = 0; i <= FCachedDigests.getCount() - 1; i++)
						{
							cnt = FCachedDigests.getItem(i);
							tl = SBBufferUtils.cloneArrayPtr(FSpool, o, FDigestSize);
							o = o + (FDigestSize);
							if (!SBBufferUtils.compareContent(cnt, tl))
								throw new EElAuthenticatedDataReadStreamError("Invalid digest");
						}
					}
					else
						if (FDigestsLocation.fpcOrdinal() == 2)
						{
							if (!FCurrBlockIsDigest)
							{
								// the last digest-sized part of the spool is the digest of the final block
								ContentLen = ((FSpool != null) ? FSpool.length : 0) - FDigestSize;
								// The spool is no longer than one digest. If it is not empty, the
								// data block is marked full, so the rawWrite below first closes it
								// with no extra data and then reads the digest bytes.
								if (ContentLen <= 0)
								{
									if (((FSpool != null) ? FSpool.length : 0) != 0)
										FCurrBlockDone = FBlockSize;
									RemSize = (FSpool != null) ? FSpool.length : 0;
									o = 0;
								}
								else
								{
									// The data before the final digest is written, then the short
									// last block is forced to count as full so its digest part
									// comes next.
									o = (int) ContentLen;
									rawWrite(FSpool, 0, o, false, false);
									FCurrBlockDone = FBlockSize;
									RemSize = FDigestSize;
								}
							}
							else
							{
								// Already inside a digest part, so the whole spool is digest
								// bytes.
								RemSize = (FSpool != null) ? FSpool.length : 0;
								o = 0;
							}
							rawWrite(FSpool, o, (int) RemSize, false, false);
							// The stream must end exactly after a complete digest, so any partial
							// data block or digest left throws.
							if ((FCurrBlockDone != 0) || FCurrBlockIsDigest)
								throw new EElAuthenticatedDataReadStreamError("Unexpected end of data");
						}
			FFinalized = true;
		}
		finally
		{
			byte[][] va__0 = new byte[1][];
			system.fpc_initialize_array_dynarr(va__0, 0);
			va__0[0] = cnt;
			SBUtils.releaseArray(va__0);
			cnt = va__0[0];
			byte[][] va__1 = new byte[1][];
			system.fpc_initialize_array_dynarr(va__1, 0);
			va__1[0] = tl;
			SBUtils.releaseArray(va__1);
			tl = va__1[0];
		}
	}
	/**
	 * Total bytes received, digests included.
	 */
	@Override
	public long getPosition(){
		return FWritten;
	}
	/**
	 * Ignored; the position only moves by writing.
	 */
	@Override
	public void setPosition(long value){
		
	}
	/**
	 * Only a zero offset from the current position or the end reports FWritten. Any other request
	 * returns 0 and moves nothing.
	 */
	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long result = 0;
		
		// ordinal 2: from end, ordinal 1: from current position
		if (((origin.fpcOrdinal() == 2) && (offset == 0)))
			result = FWritten;
		else
			if (((origin.fpcOrdinal() == 1) && (offset == 0)))
				result = FWritten;
		
		return result;
	}
	@Override
	public long getLength(){
		return FWritten;
	}
	/**
	 * Ignored; the length grows only by writing.
	 */
	@Override
	public void setLength(long value){
		
	}
	/**
	 * Returns the internal list, filled only in ordinals 1 and 3.
	 */
	public TElByteArrayList getCachedDigests()
	{
		return FCachedDigests;
	}
	public boolean getExpectFinalize()
	{
		return FExpectFinalize;
	}
	public final void setExpectFinalize(boolean value)
	{
		FExpectFinalize = value;
	}
	/**
	 * Hands out a deep copy, so changing the result does not affect the stream.
	 */
	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}
	public void setOnProgress(TSBProgressEvent value)
	{
		value.fpcDeepCopy(FOnProgress);
	}
	
	/**
	 * Frees the digest list, hash and key material and releases the byte arrays before the base
	 * cleanup.
	 */
	@Override
	public void Destroy()
	{
		Object[] copy0 = {FCachedDigests};
		obnorix.Base.SBUtils.freeAndNil(copy0);
		FCachedDigests = (obnorix.Base.TElByteArrayList) copy0[0];
		Object[] copy1 = {FCurrBlockHF};
		obnorix.Base.SBUtils.freeAndNil(copy1);
		FCurrBlockHF = (obnorix.Base.TElHashFunction) copy1[0];
		Object[] copy2 = {FCurrBlockKey};
		obnorix.Base.SBUtils.freeAndNil(copy2);
		FCurrBlockKey = (obnorix.Base.TElHMACKeyMaterial) copy2[0];
		byte[][] va__0 = new byte[1][];
		system.fpc_initialize_array_dynarr(va__0, 0);
		va__0[0] = FSpool;
		obnorix.Base.SBUtils.releaseArray(va__0);
		FSpool = va__0[0];
		byte[][] va__1 = new byte[1][];
		system.fpc_initialize_array_dynarr(va__1, 0);
		va__1[0] = FKey;
		obnorix.Base.SBUtils.releaseArray(va__1);
		FKey = va__1[0];
		byte[][] va__2 = new byte[1][];
		system.fpc_initialize_array_dynarr(va__2, 0);
		va__2[0] = FCurrDigest;
		obnorix.Base.SBUtils.releaseArray(va__2);
		FCurrDigest = va__2[0];
		byte[][] va__3 = new byte[1][];
		system.fpc_initialize_array_dynarr(va__3, 0);
		va__3[0] = FLastDigest;
		obnorix.Base.SBUtils.releaseArray(va__3);
		FLastDigest = va__3[0];
		super.Destroy();
	}
	
	/**
	 * A digestSize of 0 means the algorithm's full digest length in bytes (bits shifted right by
	 * 3). blockNumber is the number of the first block and keys it.
	 */
	public TElAuthenticatedDataReadStream(TElStream destStream, int algorithm, long blockSize, int digestSize, TSBAuthenticatedDataDigestsLocation location, byte[] key, long blockNumber, obnorix.Base.TElCustomCryptoProviderManager manager)
	{
		super();
		FDestStream = destStream;
		FRead = 0;
		FWritten = 0;
		FAlgorithm = algorithm;
		FBlockSize = blockSize;
		if (digestSize == 0)
			FDigestSize = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, algorithm, null) >>> 3);
		else
			FDigestSize = digestSize;
		FDigestsLocation = location;
		FKey = key;
		FCurrBlockNumber = blockNumber;
		FCurrBlockDone = 0;
		FCurrBlockKey = new TElHMACKeyMaterial(null);
		FCurrBlockKey.setKey(generateBlockKey(FCurrBlockNumber));
		FCurrBlockHF = new TElHashFunction(FAlgorithm, (TElCustomCryptoProvider) null);
		FCurrBlockHF.setKey(FCurrBlockKey);
		FCurrBlockIsDigest = false;
		FCachedDigests = new TElByteArrayList();
		FSpool = new byte[0];
		FFinalized = false;
		FExpectFinalize = true;
	}
	
	/**
	 * Initialises nothing beyond the base class.
	 */
	public TElAuthenticatedDataReadStream() {
		super();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	

	
	/**
	 * Carries the owning stream into rawWrite and truncateDigest, which reach all state through
	 * owner.
	 */
	public final class RawWriteContext
	{
		public TElAuthenticatedDataReadStream owner;
	}
	
}
