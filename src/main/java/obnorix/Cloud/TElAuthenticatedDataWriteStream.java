/*
 * Serves a source stream's bytes through read() and appends a keyed-hash digest for every block,
 * truncated or extended to FDigestSize bytes. Each block's hash key is the stream key plus the
 * block number, so digests are bound to their position. The FDigestsLocation ordinal picks the
 * layout: 0 hashes nothing per block, 2 writes each digest after its block, 1 and 3 collect
 * digests in FCachedDigests, and 3 also writes them all at the end. Output that does not fit the
 * caller's buffer goes to a spool, which the next read() drains first.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSeekOrigin;

public class TElAuthenticatedDataWriteStream extends TElStream 
{

	TElStream FSourceStream;
	int FAlgorithm;
	/**
	 * Bytes per block; when the location ordinal is not 0, reads stop at block boundaries so each
	 * digest covers exactly one block.
	 */
	long FBlockSize;
	int FDigestSize;
	TSBAuthenticatedDataDigestsLocation FDigestsLocation;
	byte[] FKey;
	/**
	 * FRead counts bytes taken from the source, FWritten counts bytes handed to callers and serves
	 * as the position.
	 */
	long FRead;
	long FWritten;
	long FCurrBlockNumber;
	long FCurrBlockDone;
	TElHMACKeyMaterial FCurrBlockKey;
	TElHashFunction FCurrBlockHF;
	/**
	 * Output already produced but not yet returned, drained at the start of each read().
	 */
	byte[] FSpool;
	/**
	 * FTotalIn is the number of source bytes to process, FTotalOut the length the output will have
	 * once digests are counted.
	 */
	long FTotalIn;
	long FTotalOut;
	boolean FFinalized;
	TElByteArrayList FCachedDigests;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

	static {
		fpc_init_typed_consts_helper();
	}

	// The block key is the stream key followed by the big-endian block number
	final byte[] generateBlockKey(long blockNumber)
	{
		byte[] result = null;

		byte[] bn;

		bn = SBBufferUtils.getByteArrayFromInt64BE(blockNumber);

		result =  new byte[(FKey == null ? 0 : FKey.length) + (bn == null ? 0 : bn.length)];
		SBBufferUtils.sbMove(FKey, 0, result, 0, (FKey == null ? 0 : FKey.length));
		SBBufferUtils.sbMove(bn, 0, result, (FKey == null ? 0 : FKey.length), (bn == null ? 0 : bn.length));

		byte[][] bnRef = {bn};
		SBUtils.releaseArray(bnRef);

		return result;
	}

	/**
	 * Moves up to count bytes from the front of the spool and shifts the rest down; with 50
	 * spooled and count 20, 20 are returned and 30 remain at the front.
	 */
	final int readFromSpool(byte [] buffer, int offset, int count)
	{
		int result = 0;
		int toMove = 0;

		toMove = SBUtils.min(count, (FSpool == null ? 0 : FSpool.length));

		SBBufferUtils.sbMove(FSpool, 0, buffer, offset, toMove);
		result = toMove;
		SBBufferUtils.sbMove(FSpool, toMove, FSpool, 0, (FSpool == null ? 0 : FSpool.length) - toMove);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool == null ? 0 : FSpool.length) - toMove], false, true);

		return result;
	}

	/**
	 * Grows the spool and appends the bytes after what is already queued, keeping output order.
	 */
	final void writeToSpool(byte[] buffer, int offset, int count)
	{
		int oldLength = (FSpool == null ? 0 : FSpool.length);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[oldLength + count], false, true);
		SBBufferUtils.sbMove(buffer, offset, FSpool, oldLength, count);
	}

	/**
	 * Digests at least FDigestSize long keep their first FDigestSize bytes; shorter ones are
	 * copied into the start of an FDigestSize-byte array.
	 */
	public static final byte[] truncateDigest(AuthDataStreamVars22 state, byte[] digest)
	{
		byte[] result = null;

		if ((digest == null ? 0 : digest.length) >= state.self.FDigestSize)
		{
			result = SBBufferUtils.cloneArray(digest, 0, state.self.FDigestSize);
		}

		else
		{
			result =  new byte[state.self.FDigestSize];
			SBBufferUtils.fillChar(result, 0, (byte) ((result == null ? 0 : result.length) & 0xff), 0);
			SBBufferUtils.sbMove(digest, 0, result, 0, (digest == null ? 0 : digest.length));
		}

		return result;
	}

	// Copies as much as fits into the caller's buffer and spools the rest
	public static final void writeToOutput(AuthDataStreamVars22 state, byte[] buffer, int offset, int count, int[] resCount)
	{
		int toWrite = 0;

		toWrite = SBUtils.min(state.DataLeft, count);
		SBBufferUtils.sbMove(buffer, offset, state.Buffer, state.Ptr, toWrite);
		state.Ptr += toWrite;
		offset += toWrite;
		count -= toWrite;
		state.DataLeft -= toWrite;
		state.self.FWritten += toWrite;
		resCount[0] += toWrite;
		if (count > 0)
		{
			state.self.writeToSpool(buffer, offset, count);
		}
	}

	@Override
	public int read(byte [] buffer, int offset, int count) 
	{
		int result = 0;
		byte[] data = new byte[32768];
		int dataRead = 0;
		TSBBoolean progressFlag = new TSBBoolean();
		byte[] hash = new byte[0];
		AuthDataStreamVars22 state = new AuthDataStreamVars22();

		result = 0;
		state.Buffer = buffer;
		state.self = this;
		if (state.self.FFinalized && (state.self.FSpool == null ? 0 : state.self.FSpool.length) == 0)
		{
			return result;
		}

		state.DataLeft = count;
		state.Ptr = offset;
		dataRead = 0;
		// Bytes spooled by an earlier call go out first, so the output stays in order.
		result = state.self.readFromSpool(state.Buffer, state.Ptr, state.DataLeft);
		state.Ptr += result;
		state.DataLeft -= result;
		state.self.FWritten += result;
		while (state.DataLeft > 0)
		{
			if (state.self.FDigestsLocation.fpcOrdinal() == 0)
			{
				dataRead = 32768;
			}
			else
			{
				// Stops the chunk at the end of the current block so a digest can be computed
				// exactly at the boundary.
				dataRead = (int) SBUtils.min(32768, (state.self.FBlockSize - state.self.FCurrBlockDone));
			}

			// Caps the read at the bytes left of FTotalIn; once all are read the source read
			// returns 0, which triggers the end-of-data branch below.
			dataRead = (int) SBUtils.min(SBUtils.min((state.self.FTotalIn - state.self.FRead), 32768), dataRead);
			dataRead = state.self.FSourceStream.read(data, 0, dataRead);
			state.self.FRead += dataRead;

			// The flag is cleared before each progress call, and a handler that sets it aborts the
			// read with an exception.
			TSBBoolean.assign(false).fpcDeepCopy(progressFlag);
			if (state.self.FOnProgress.method.code != null)
				state.self.FOnProgress.invoke(state.self, state.self.FTotalIn, state.self.FRead, progressFlag);
			if (TSBBoolean.assign(progressFlag))
			{
				throw new EElAuthenticatedDataWriteStreamError("Cancelled by user");
			}
			if (dataRead > 0)
			{
				// Hashing runs before output, so every data byte is in its block's digest even
				// when part of the chunk is spooled.
				state.self.FCurrBlockHF.update(data, 0, dataRead);
				final int[] dataWritten = new int[]{result};
				writeToOutput(state, data, 0, dataRead, dataWritten);
				result = dataWritten[0];

				if (state.self.FDigestsLocation.fpcOrdinal() != 0)
				{
					state.self.FCurrBlockDone += dataRead;
					// A block closes when it is full, or under ordinal 1 when the source has
					// reached its end, so no empty trailing block is left pending.
					if (state.self.FBlockSize == state.self.FCurrBlockDone || state.self.FDigestsLocation.fpcOrdinal() == 1 && SBStreams.streamSize(state.self.FSourceStream) == state.self.FSourceStream.getPosition())
					{
						byte[] digest = state.self.FCurrBlockHF.finish();
						hash = truncateDigest(state, digest);
						byte[][] digestRef = {digest};
						SBUtils.releaseArray(digestRef);
						if (state.self.FDigestsLocation.fpcOrdinal() != 2)
						{
							state.self.FCachedDigests.add(hash);
						}
						else
						{
							final int[] digestWritten = new int[]{result};
							writeToOutput(state, hash, 0, (hash == null ? 0 : hash.length), digestWritten);
							result = digestWritten[0];
						}
						state.self.FCurrBlockNumber++;
						// The next block gets a fresh key from the incremented number, and the
						// hash state is reset before any of its data is fed in.
						state.self.FCurrBlockKey.setKey(state.self.generateBlockKey(state.self.FCurrBlockNumber));
						state.self.FCurrBlockHF.reset();
						state.self.FCurrBlockDone = 0;
						if (state.self.FDigestsLocation.fpcOrdinal() == 1 && SBStreams.streamSize(state.self.FSourceStream) == state.self.FSourceStream.getPosition())
						{
							state.self.FFinalized = true;
							break;
						}
					}
				}
			}

			else
			{
				if (dataRead == 0 && !state.self.FFinalized)
				{
					// A partly filled last block still gets a digest; FCurrBlockDone of zero means
					// the data ended on a block boundary and there is nothing left to hash.
					if (state.self.FDigestsLocation.fpcOrdinal() != 0 && state.self.FCurrBlockDone > 0)
					{
						byte[] digest = state.self.FCurrBlockHF.finish();
						hash = truncateDigest(state, digest);
						byte[][] digestRef = {digest};
						SBUtils.releaseArray(digestRef);
						if (state.self.FDigestsLocation.fpcOrdinal() != 2)
						{
							state.self.FCachedDigests.add(hash);
						}
						else
						{
							final int[] digestWritten = new int[]{result};
							writeToOutput(state, hash, 0, (hash == null ? 0 : hash.length), digestWritten);
							result = digestWritten[0];
						}
						state.self.FCurrBlockHF.reset();
						state.self.FCurrBlockDone = 0;
					}
					// Under ordinal 3 all digests, including the one just added, are written after
					// the data in block order; what does not fit is spooled.
					if (state.self.FDigestsLocation.fpcOrdinal() == 3)
					{
						for (int index = 0, limit = state.self.FCachedDigests.getCount() - 1; index <= limit; index++)
						{
							hash = state.self.FCachedDigests.getItem(index);

							final int[] cachedWritten = new int[]{result};
							writeToOutput(state, hash, 0, (hash == null ? 0 : hash.length), cachedWritten);
							result = cachedWritten[0];
						}
					}
					state.self.FFinalized = true;
					break;
				}
				else if (state.self.FFinalized)
				{
					break;
				}
			}
		}

		byte[][] hashRef = {hash};
		SBUtils.releaseArray(hashRef);
		return result;
	}

	@Override
	public long seek(long offset, TSBSeekOrigin origin) 
	{
		long result = 0;
		// Does not move the stream; it only reports the start, the full output length or the
		// current position when offset is 0, and 0 in every other case.
		if (origin.fpcOrdinal() == 0 && offset == 0)
		{
			result = 0;
		}

		else if (origin.fpcOrdinal() == 2 && offset == 0)
		{
			result = FTotalOut;
		}

		else if (origin.fpcOrdinal() == 1 && offset == 0)
		{
			result = FWritten;
		}

		else result = 0;
		return result;
	}

	@Override
	public void write(byte [] buffer, int offset, int count) {}

	@Override
	public long getLength() 
	{
		long result = 0;

		result = FTotalOut;

		return result;
	}

	@Override
	public void setLength(long value) {}

	@Override
	public long getPosition() 
	{
		long result = 0;

		result = FWritten;

		return result;
	}

	@Override
	public void setPosition(long value) {}
	public TElByteArrayList getCachedDigests() {
		return FCachedDigests;
	}
	public TSBProgressEvent getOnProgress() {
		// The getter hands back a copy and the setter copies into the field, so the handler is
		// never shared by reference.
		TSBProgressEvent delphiVar = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(delphiVar);
		return delphiVar;
	}
	public void setOnProgress(TSBProgressEvent t) {
		t.fpcDeepCopy(FOnProgress);
	}


	public TElAuthenticatedDataWriteStream(TElStream source, int algorithm, long blockSize, int digestSize, TSBAuthenticatedDataDigestsLocation digestsLocation, byte[] key, long startBlockNumber, long length, TElCustomCryptoProviderManager customManager) {
		super();
		FSourceStream = source;
		FAlgorithm = algorithm;
		FBlockSize = blockSize;
		if (digestSize == 0)
		{
			// Digest size 0 means the algorithm's full output, converted from bits to bytes, e.g.
			// 256 bits gives 32.
			FDigestSize = (TElHashFunction.getDigestSizeBits(TElHashFunction.class, algorithm, null) >>> 3);
		}

		else
		{
			FDigestSize = digestSize;
		}
		FDigestsLocation = digestsLocation;

		FKey = key;
		FRead = 0;
		FWritten = 0;
		FCurrBlockNumber = startBlockNumber;
		FCurrBlockDone = 0;
		FCurrBlockKey =  new TElHMACKeyMaterial(null);
		FCurrBlockKey.setKey(generateBlockKey(FCurrBlockNumber));
		FCurrBlockHF =  new TElHashFunction(FAlgorithm, (TElCustomCryptoProvider) null);
		FCurrBlockHF.setKey(FCurrBlockKey);
		
		FSpool =  new byte[0];
		if (length != 0)
		{
			// A nonzero length limits processing to that many bytes or whatever the source still
			// holds, whichever is smaller.
			FTotalIn = SBUtils.min(length, SBStreams.streamBytesRemaining(source));
		}

		else
		{
			FTotalIn = SBStreams.streamBytesRemaining(source);
		}
		switch (FDigestsLocation.fpcOrdinal())
		{
			case 0:
			case 1:
				FTotalOut = FTotalIn;
				break;
			case 2:
			case 3:
				// Adds one digest per block, counting a partial last block. Example: 100000 bytes
				// in 32768-byte blocks is (99999 / 32768) + 1 = 4 blocks, so with 32-byte digests
				// FTotalOut = 100128.
				FTotalOut = FTotalIn + (FTotalIn == 0 ? 0 : (int) ((FTotalIn - 1) / (blockSize)  + 1)) * FDigestSize;
				break;
		}
		FFinalized = false;

		FCachedDigests =  new TElByteArrayList();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
	}

	public TElAuthenticatedDataWriteStream() {}

	@Override
	public void Destroy() {
		// Each object is freed through a one-element array so the field ends up holding whatever
		// the helper leaves in it.
		Object[] hfRef = {FCurrBlockHF};
		SBUtils.freeAndNil(hfRef);
		FCurrBlockHF = (TElHashFunction) hfRef[0];
		Object[] keyMaterialRef = {FCurrBlockKey};
		SBUtils.freeAndNil(keyMaterialRef);
		FCurrBlockKey = (TElHMACKeyMaterial) keyMaterialRef[0];
		Object[] digestsRef = {FCachedDigests};
		SBUtils.freeAndNil(digestsRef);
		FCachedDigests = (TElByteArrayList) digestsRef[0];
		byte[][] spoolRef = {FSpool};
		SBUtils.releaseArray(spoolRef);
		FSpool = spoolRef[0];
		byte[][] keyRef = {FKey};
		SBUtils.releaseArray(keyRef);
		FKey = keyRef[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() { 
	}
}
