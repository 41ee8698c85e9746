/*
 * Implements the LZ match finders behind an LZMA encoder. A sliding byte window is filled from a
 * stream or from direct input. The finder keeps hash heads plus either hash chains or binary trees
 * over a cyclic buffer, and it can also run as a two-thread pipeline that precomputes that work in
 * blocks. Single-threaded use runs Construct, Create, CreateVTable and Init, then GetMatches and
 * Skip calls through the table; each position step advances pos, buffer and cyclicBufferPos, and
 * at posLimit CheckLimits rebases, moves and refills the window. All heads and links share one int
 * array, hash: the fixed 2- and 3-byte tables come first, then the main heads, then son. In the
 * threaded form a hash thread writes blocks of head distances and a tree thread turns them into
 * (length, distance) blocks in one shared buffer, with semaphores counting free and filled blocks
 * and locks guarding window moves.
 */
package obnorix.Base;

import java.lang.reflect.Array;
import java.util.concurrent.Semaphore;

import org.freepascal.rtl.system;

/**
 *  Match finders and threading helpers used by LZMA compression
 */
public final class SBLzmaCommon {
	/**
	 * Status codes returned by the Create and sync routines and kept in p.res; within this class
	 * the values produced are SZ_OK, SZ_ERROR_MEM, SZ_ERROR_PARAM and SZ_ERROR_THREAD, and any
	 * read result other than SZ_OK stops further reads.
	 */
	public static final byte SZ_OK = 0;

	public static final byte SZ_ERROR_DATA = 1;

	public static final byte SZ_ERROR_MEM = 2;

	public static final byte SZ_ERROR_CRC = 3;

	public static final byte SZ_ERROR_UNSUPPORTED = 4;

	public static final byte SZ_ERROR_PARAM = 5;

	public static final byte SZ_ERROR_INPUT_EOF = 6;

	public static final byte SZ_ERROR_OUTPUT_EOF = 7;

	public static final byte SZ_ERROR_READ = 8;

	public static final byte SZ_ERROR_WRITE = 9;

	public static final byte SZ_ERROR_PROGRESS = 10;

	public static final byte SZ_ERROR_FAIL = 11;

	public static final byte SZ_ERROR_THREAD = 12;

	public static final byte SZ_ERROR_ARCHIVE = 16;

	public static final byte SZ_ERROR_NO_ARCHIVE = 17;

	/**
	 * Ints in the tree-block area of the threaded buffer: 64 blocks of kMtBtBlockSize, 64 * 16384
	 * = 1048576.
	 */
	static final int kBtBufferSize = 1048576;

	/**
	 * Polynomial fed to the table loop in matchFinder_Construct; the resulting p.crc table
	 * scrambles single bytes inside the 3- and 4-byte hash functions.
	 */
	static final int kCrcPoly = 0xEDB88320;

	/**
	 * Head value meaning no earlier position; since pos starts at cyclicBufferSize and
	 * normalization keeps it there or above, a zero head always gives delta >= cyclicBufferSize
	 * and ends the search at once.
	 */
	static final byte kEmptyHashValue = 0;

	/**
	 * Entries of the 2-byte head table at hash[0..1023]; the hash functions mask with kHash2Size -
	 * 1 = 1023.
	 */
	public static final short kHash2Size = 1024;

	/**
	 * Entries of the 3-byte head table, indexed by a 16-bit value and stored right after the
	 * 2-byte table.
	 */
	public static final int kHash3Size = 65536;

	public static final int kHash4Size = 1048576;

	/**
	 * Offset of the 3-byte table inside hash, equal to kHash2Size.
	 */
	public static final short kFix3HashSize = 1024;

	/**
	 * Offset of the main heads when both fixed tables precede them: 1024 + 65536 = 66560.
	 */
	public static final int kFix4HashSize = 66560;

	/**
	 * 66560 + kHash4Size (1048576) = 1115136, the offset past a further 4-byte table.
	 */
	public static final int kFix5HashSize = 1115136;

	/**
	 * Ints used for hash-thread blocks: kMtHashNumBlocks (8) times kMtHashBlockSize (8192) =
	 * 65536.
	 */
	static final int kHashBufferSize = 65536;

	static final int kMaxHistorySize = 0xE0000000; // 3.5 gigabytes

	/**
	 * Largest position value; when pos reaches it, matchFinder_CheckLimits rebases every stored
	 * position.
	 */
	static final int kMaxValForNormalize = -1; // 0xFFFFFFFF

	/**
	 * Ints per tree-thread block; matchFinderMt_Create requires matchMaxLen * 4 below this, and
	 * btGetMatches stops filling 2 * matchMaxLen ints before the end so one more position's pairs
	 * fit.
	 */
	static final short kMtBtBlockSize = 16384;

	static final byte kMtBtNumBlocks = 64;

	/**
	 * Block count minus one; numBlocks & 63 cycles a running counter over the 64 slots, which
	 * works only while the count is a power of two.
	 */
	static final byte kMtBtNumBlocksMask = 63;

	public static final byte kMtCacheLineDummy = -128;

	static final short kMtHashBlockSize = 8192;

	static final byte kMtHashNumBlocks = 8;

	/**
	 * Block count minus one for the 8 hash blocks; a running counter & 7 picks the slot.
	 */
	static final byte kMtHashNumBlocksMask = 7;

	static final int kMtMaxValForNormalize = -1; // 0xFFFFFFFF

	/**
	 * Clears the low 10 bits, so each normalization subtracts a multiple of 1024.
	 */
	static final int kNormalizeMask = -1024;

	static final short kNormalizeStepMin = 1024;

	static final byte kStartMaxLen = 3;

	/**
	 * Memory allocation object
	 */
	public static ISzAlloc g_Alloc = new ISzAlloc(new TAlloc(SBLzmaCommon.class, "szAlloc", new Class[] {Class.class, int.class}), new TFree(SBLzmaCommon.class, "szFree", new Class[] {Object.class}));

	/**
	 *  Memory allocation routine
	 */
	public static final Object szAlloc(Class type, int size) {
		// Creates an array whose element type is the component type of type, so byte[].class
		// yields a byte array of size elements; size 0 yields null, which every caller here treats
		// like an empty array through its null-or-length check.
		if (size != 0) return Array.newInstance(type.getComponentType(), size); else return null;
	}

	/**
	 *  Memory free routine
	 */
	public static final void szFree(Object dref) {
		// The reference rides in a two-slot array so SBUtils.freeAndNil can clear it in place; if
		// neither slot still holds dref afterwards, the runtime copy-out mismatch hook is called.
		Object[] refs = {dref, dref};
		SBUtils.freeAndNil(refs);
		if (refs[0] != dref && refs[1] != dref) system.fpc_var_copyout_mismatch(715, 21);
	}

	/**
	 *  Returns actual position in the dictionary window
	 */
	public static final int inline_MatchFinder_GetPointerToCurrentPos(TElMatchFinder p) {
		// Positions in the window are indexes into p.bufferBase; p.buffer is the index of the byte
		// to be matched next.
		return p.buffer;
	}

	/**
	 *  Returns number of unprocessed bytes in the dictionary window
	 */
	public static final int inline_MatchFinder_GetNumAvailableBytes(TElMatchFinder p) {
		// Bytes loaded into the window but not yet passed by pos.
		return p.streamPos - p.pos;
	}

	/**
	 *  Returns true on successfull read of the entire stream to the window buffer
	 * 
	 * @param p matchfinder object
	 * @return true if OK
	 */
	public static final boolean inline_MatchFinder_IsFinishedOK(TElMatchFinder p) {
		// Finished only when the stream end was seen and every loaded byte has been passed. With
		// direct input, directInputRem must also be zero.
		return (p.streamEndWasReached && (p.pos == p.streamPos) && ((!p.directInput) || (p.directInputRem == 0)));
	}

	/**
	 * With direct input the caller owns the bytes, so only a window allocated here goes to alloc's
	 * Free; the empty array left behind makes the next lzInWindow_Create allocate again.
	 */
	static final void lzInWindow_Free(TElMatchFinder p, ISzAlloc[] alloc) {
		if (!p.directInput) {
			alloc[0].Free.invoke(p.bufferBase);
			p.bufferBase = new byte[0];
		}
	}

	/**
	 *  Allocates memory for LZ dictionary window
	 * @param extraSize Additional allocation
	 * @param alloc Memory allocation callback
	 * @return 1 if successful, 0 otherwise
	 */
	static final int lzInWindow_Create(TElMatchFinder p, int extraSize, ISzAlloc[] alloc) {
		// Window size is the history kept behind pos, the lookahead kept ahead of it, and
		// extraSize of slack that lets reads continue before the block has to be moved.
		int blockSize = p.keepSizeBefore + p.keepSizeAfter + extraSize;
		int result = 1;
		if (!p.directInput) {
			// An existing window of the same size is reused; otherwise the old one is freed and
			// blockSize bytes requested. Example: keepSizeBefore 1000, keepSizeAfter 300,
			// extraSize 500 gives 1800, and a window already 1800 bytes long is kept.
			if ((p.bufferBase != null ? p.bufferBase.length : 0) == 0 || p.blockSize != blockSize) {
				// alloc travels in a two-slot array so the callee may replace it; if both slots
				// differ from the caller's reference the runtime copy-out mismatch hook is called,
				// and slot 0 is written back either way. Every call below that takes such an array
				// follows this pattern.
				ISzAlloc[] pp_alloc = new ISzAlloc[2];
				pp_alloc[0] = alloc[0];
				pp_alloc[1] = pp_alloc[0];
				lzInWindow_Free(p, pp_alloc);
				if (alloc[0] != pp_alloc[0] && alloc[0] != pp_alloc[1]) system.fpc_var_copyout_mismatch(779, 29);
				alloc[0] = pp_alloc[0];
				p.blockSize = blockSize;
				// bufferBase.getClass() is byte[].class here, because lzInWindow_Free just left an
				// empty byte array, so szAlloc returns a byte array.
				p.bufferBase = (byte[]) alloc[0].Alloc.invoke(p.bufferBase.getClass(), blockSize);
			}
			// A null or empty result reports 0, and matchFinder_Create then frees everything and
			// fails.
			if ((p.bufferBase != null ? p.bufferBase.length : 0) == 0) result = 0;
		}
		else p.blockSize = blockSize;
		return result;
	}

	/**
	 *  Pointer to current position in dictionary
	 */
	public static final int matchFinder_GetPointerToCurrentPos(Object p) {
		return ((TElMatchFinder) p).buffer;
	}

	/**
	 *  Number of bytes available in dictionary window
	 */
	static final int matchFinder_GetNumAvailableBytes(Object p) {
		TElMatchFinder mf = (TElMatchFinder) p;
		return mf.streamPos - mf.pos;
	}

	/**
	 *  Shifts all addresses in dictionary by subValue
	 * @param p matchfinder object
	 * @param subValue offset value
	 */
	public static final void matchFinder_ReduceOffsets(TElMatchFinder p, int subValue) {
		// Rebases the three stream positions after normalization; buffer and cyclicBufferPos are
		// indexes of another kind and stay as they are.
		p.posLimit -= subValue;
		p.pos -= subValue;
		p.streamPos -= subValue;
	}

	/**
	 *  Loads new data from input stream to the dictionary buffer
	 * @param p matchfinder object
	 */
	static final void matchFinder_ReadBlock(TElMatchFinder p) {
		TSBLong dummy_result = new TSBLong();
		// After the end was seen or a read failed, calls do nothing, so p.res keeps the first
		// error.
		if (p.streamEndWasReached || (p.res != SZ_OK)) return;

		// Copying mode: reads from the stream into bufferBase after the last loaded byte until the
		// window is full, the stream ends, a read fails, or more than keepSizeAfter bytes lie
		// ahead of pos.
		if (!p.directInput) {
			while (true) {
				int dest;
				if ((p.pos ^ 0x80000000) > (p.streamPos ^ 0x80000000)) {
					dest = p.buffer - (p.streamPos - p.pos);
				}
				else dest = p.buffer + (p.streamPos - p.pos);

				// dummy_result carries the free room into Read and the byte count back out, as an
				// unsigned value. Example: blockSize 1800 and dest 1500 ask for 300 bytes.
				dummy_result.value = (p.blockSize & 0xFFFFFFFFL) - dest;
				// No room left: return without marking the end; matchFinder_CheckAndMoveAndRead
				// moves the block and calls again.
				if (dummy_result.value == 0L) return;
				p.res = p.stream.Read.invoke(p.stream, p.bufferBase, dest, dummy_result);
				if (p.res != SZ_OK) return;

				// A read of zero bytes is taken as end of stream.
				if (dummy_result.value == 0L) {
					p.streamEndWasReached = true;
					return;
				}

				int size = (int) dummy_result.value;
				p.streamPos += size;
				// Enough lookahead for a full match plus keepAddAfter; further reads happen from
				// CheckLimits.
				if ((p.streamPos & 0xFFFFFFFFL) - (p.pos & 0xFFFFFFFFL) > (p.keepSizeAfter & 0xFFFFFFFFL)) return;
			}
		}

		// Direct-input mode: the caller's bytes are already in bufferBase, so only streamPos
		// advances, by the remaining input but never past 0xFFFFFFFF ahead of pos. Example:
		// directInputRem 5000 with ample room advances 5000 and marks the end.
		int curSize = -1 - (p.streamPos - p.pos);
		if ((p.directInputRem ^ 0x80000000) < (curSize ^ 0x80000000)) curSize = p.directInputRem;
		p.directInputRem -= curSize;
		p.streamPos += curSize;
		if (p.directInputRem == 0) p.streamEndWasReached = true;
	}

	/**
	 *  Moves the kept part of the window to the start of the buffer
	 * @param p matchfinder object
	 */
	public static final void matchFinder_MoveBlock(TElMatchFinder p) {
		// Copies keepSizeBefore bytes of history plus every unmatched byte to the front; positions
		// keep their values and only the buffer index changes. Example: buffer 900000,
		// keepSizeBefore 600000 and 200 bytes ahead copy 600200 bytes from index 300000 and set
		// buffer to 600000.
		SBBufferUtils.sbMove(p.bufferBase, p.buffer - p.keepSizeBefore, p.bufferBase, 0, p.streamPos - p.pos + p.keepSizeBefore);
		p.buffer = p.keepSizeBefore;
	}

	/**
	 * A move is due once the room left behind buffer is no more than keepSizeAfter, so a full
	 * match could no longer be loaded; direct input never moves.
	 */
	public static final boolean matchFinder_NeedMove(TElMatchFinder p) {
		if (p.directInput) return false;
		return (p.blockSize & 0xFFFFFFFFL) - (p.buffer & 0xFFFFFFFFL) <= (p.keepSizeAfter & 0xFFFFFFFFL);
	}

	/**
	 * Reads only while the lookahead is at most keepSizeAfter; the hash thread calls this before
	 * every block.
	 */
	public static final void matchFinder_ReadIfRequired(TElMatchFinder p) {
		if (!p.streamEndWasReached && (p.keepSizeAfter & 0xFFFFFFFFL) >= (p.streamPos & 0xFFFFFFFFL) - (p.pos & 0xFFFFFFFFL)) matchFinder_ReadBlock(p);
	}

	/**
	 * Order matters: free room at the end of the window first, then fill it.
	 */
	static final void matchFinder_CheckAndMoveAndRead(TElMatchFinder p) {
		if (matchFinder_NeedMove(p)) matchFinder_MoveBlock(p);
		matchFinder_ReadBlock(p);
	}

	/** 
	 * @param p matchfinder object
	 */
	static final void matchFinder_SetDefaultSettings(TElMatchFinder p) {
		// Defaults are binary-tree mode, 4 hash bytes, the smaller hash, and at most 32 candidates
		// visited per search.
		p.cutValue = 32;
		p.btMode = true;
		p.numHashBytes = 4;
		p.bigHash = false;
	}

	/**
	 *  Construct the structure and fill the CRC table
	 * @param p matchfinder object
	 */
	public static final void matchFinder_Construct(TElMatchFinder p) {
		int i;
		// Empty arrays stand for not allocated, so lzInWindow_Create and matchFinder_Create
		// allocate on first use.
		p.bufferBase = new byte[0];
		p.directInput = false;
		p.hash = new int[0];
		matchFinder_SetDefaultSettings(p);
		// Builds 256 entries with eight shift steps each. ~((r & 1) - 1) is all ones when the low
		// bit is 1 and zero otherwise, so the polynomial is xored in only for odd r; entry 0 stays
		// 0.
		for (i = 0; (i ^ 0x80000000) <= (255 ^ 0x80000000); i++) {
			int r = i;
			for (int j = 0; j < 8; j++) {
				r = (r >>> 1) ^ (kCrcPoly & ~((r & 1) - 1));
			}
			p.crc[i] = r;
		}
	}

	/**
	 * @param p matchfinder object
	 * @param alloc memory allocation callback
	 */
	static final void matchFinder_FreeThisClassMemory(TElMatchFinder p, ISzAlloc[] alloc) {
		// Heads and links share this one array, so both are freed together.
		alloc[0].Free.invoke(p.hash);
		p.hash = new int[0];
	}

	/**
	 * @param p matchfinder object 
	 * @param alloc memory allocation callback
	 */
	public static final void matchFinder_Free(TElMatchFinder p, ISzAlloc[] alloc) {
		// Frees the link array, then the window; both leave empty arrays, so Create can run again.
		ISzAlloc[] pp_alloc = new ISzAlloc[2];
		pp_alloc[0] = alloc[0];
		pp_alloc[1] = pp_alloc[0];
		matchFinder_FreeThisClassMemory(p, pp_alloc);
		if (alloc[0] != pp_alloc[0] && alloc[0] != pp_alloc[1]) system.fpc_var_copyout_mismatch(968, 43);
		alloc[0] = pp_alloc[0];
		pp_alloc = new ISzAlloc[2];
		pp_alloc[0] = alloc[0];
		pp_alloc[1] = pp_alloc[0];
		lzInWindow_Free(p, pp_alloc);
		if (alloc[0] != pp_alloc[0] && alloc[0] != pp_alloc[1]) system.fpc_var_copyout_mismatch(969, 27);
		alloc[0] = pp_alloc[0];
	}

	/**
	 * @param numRefs number of references
	 * @param alloc memory allocation callback
	 * @return allocated memory, empty on overflow
	 */
	static final int[] allocRefs(int numRefs, ISzAlloc[] alloc) {
		int[] dummy_result;
		// Accepts numRefs only when its top two bits are clear, so numRefs * 4 bytes fits 32 bits;
		// larger counts return an empty array, which matchFinder_Create treats as failure.
		if ((numRefs << 2) >>> 2 == numRefs) {
			dummy_result = new int[0];
			dummy_result = (int[]) alloc[0].Alloc.invoke(dummy_result.getClass(), numRefs);
			return dummy_result;
		}
		dummy_result = new int[0];
		return dummy_result;
	}

	/** 
	 * @param p matchfinder object
	 * @param historySize size of the dictionary in bytes
	 * @param keepAddBefore additional address space before the window
	 * @param matchMaxLen size of matches stored in dictionary
	 * @param keepAddAfter additional address space after the window
	 * @param alloc memory allocation callback
	 * @return true on success, false on error
	 */
	public static final boolean matchFinder_Create(TElMatchFinder p, int historySize, int keepAddBefore, int matchMaxLen, int keepAddAfter, ISzAlloc[] alloc) {
		int sizeReserv;
		int blockSize;

		ISzAlloc[] pp_alloc = new ISzAlloc[2];

		// Unsigned comparison with kMaxHistorySize; a larger history frees everything and fails.
		if ((historySize ^ 0x80000000) > (kMaxHistorySize ^ 0x80000000)) {
			pp_alloc[0] = alloc[0];
			pp_alloc[1] = pp_alloc[0];
			matchFinder_Free(p, pp_alloc);
			if (alloc[0] != pp_alloc[0] && alloc[0] != pp_alloc[1]) system.fpc_var_copyout_mismatch(1005, 30);
			alloc[0] = pp_alloc[0];
			return false;
		}

		// Read slack is half the history, a quarter from 2 GiB and an eighth from 3 GiB, compared
		// unsigned. Example: historySize 1 << 24 gives 8 MiB, and blockSize adds half the keep
		// sizes plus 512 KiB.
		sizeReserv = historySize >>> 1;
		if ((historySize ^ 0x80000000) >= (0xC0000000 ^ 0x80000000)) sizeReserv = historySize >>> 3;
		else if ((historySize ^ 0x80000000) >= (0x80000000 ^ 0x80000000)) sizeReserv = historySize >>> 2;

		blockSize = sizeReserv + ((keepAddBefore + matchMaxLen + keepAddAfter) >>> 1) + (1 << 19);
		// matchFinder_MoveBlock keeps this many bytes behind buffer: historySize + 1 plus
		// keepAddBefore.
		p.keepSizeBefore = historySize + keepAddBefore + 1;
		// Lookahead held back from matching: a full matchMaxLen match plus keepAddAfter.
		p.keepSizeAfter = matchMaxLen + keepAddAfter;
		pp_alloc[0] = alloc[0];
		pp_alloc[1] = pp_alloc[0];
		int created = lzInWindow_Create(p, blockSize, pp_alloc);
		if (alloc[0] != pp_alloc[0] && alloc[0] != pp_alloc[1]) system.fpc_var_copyout_mismatch(1023, 45);
		alloc[0] = pp_alloc[0];
		if (created == 1) {
			int newCyclicBufferSize = historySize + 1;
			int hs;
			p.matchMaxLen = matchMaxLen;
			p.fixedHashSize = 0;
			// Main table size: 65536 heads with 2 hash bytes. Otherwise historySize - 1 is smeared
			// to all-ones below its top bit, halved and given a floor of 0xFFFF; above 1 << 24 it
			// is capped for 3 bytes or halved again for more.
			hs = (1 << 16) - 1;
			if (p.numHashBytes != 2) {
				// Example: historySize 1 << 24 smears to 0xFFFFFF, so hs = 0x7FFFFF. historySize 1
				// << 26 gives 0x1FFFFFF, above 1 << 24, which a 4-byte finder halves to 0xFFFFFF.
				int hs0 = historySize - 1;
				hs0 |= (hs0 >>> 1);
				hs0 |= (hs0 >>> 2);
				hs0 |= (hs0 >>> 4);
				hs0 |= (hs0 >>> 8);
				hs = (hs0 >>> 1) | 0xFFFF;
				if ((hs ^ 0x80000000) > ((1 << 24) ^ 0x80000000)) {
					if (p.numHashBytes == 3) hs = (1 << 24) - 1;
					else hs >>>= 1;
				}
			}
			// hashMask is hs before the increment, so value & hashMask indexes hs + 1 main heads.
			p.hashMask = hs;
			hs++;

			// Fixed tables sit before the main heads. 3 hash bytes add the 1024-entry 2-byte
			// table, and 4 also add the 65536-entry 3-byte table, for an offset of 66560. More
			// than 4 add kHash4Size.
			if ((p.numHashBytes ^ 0x80000000) > (2 ^ 0x80000000)) p.fixedHashSize += kHash2Size;
			if ((p.numHashBytes ^ 0x80000000) > (3 ^ 0x80000000)) p.fixedHashSize += kHash3Size;
			if ((p.numHashBytes ^ 0x80000000) > (4 ^ 0x80000000)) p.fixedHashSize += kHash4Size;
			hs += p.fixedHashSize;

			p.historySize = historySize;
			p.hashSizeSum = hs;
			p.cyclicBufferSize = newCyclicBufferSize;
			// Links follow the heads: one per cyclic slot for chains, two per slot for trees.
			// Example: historySize 1 << 20, 4 bytes, tree mode gives 524288 + 66560 heads plus 2 *
			// 1048577 links, 2688002 ints.
			int numRefs = hs + (p.btMode ? (newCyclicBufferSize << 1) : newCyclicBufferSize);

			// Same count as before with memory still present: keep it unchanged.
			if ((p.hash != null ? p.hash.length : 0) != 0 && p.numRefs == numRefs) return true;

			pp_alloc = new ISzAlloc[2];
			pp_alloc[0] = alloc[0];
			pp_alloc[1] = pp_alloc[0];
			matchFinder_FreeThisClassMemory(p, pp_alloc);
			if (alloc[0] != pp_alloc[0] && alloc[0] != pp_alloc[1]) system.fpc_var_copyout_mismatch(1073, 45);
			alloc[0] = pp_alloc[0];
			p.numRefs = numRefs;

			pp_alloc = new ISzAlloc[2];
			pp_alloc[0] = alloc[0];
			pp_alloc[1] = pp_alloc[0];
			int[] refs = allocRefs(numRefs, pp_alloc);
			if (alloc[0] != pp_alloc[0] && alloc[0] != pp_alloc[1]) system.fpc_var_copyout_mismatch(1075, 39);
			alloc[0] = pp_alloc[0];
			// son is the offset in hash where links begin, directly after hashSizeSum heads.
			p.hash = refs;
			if ((p.hash != null ? p.hash.length : 0) != 0) {
				p.son = 0;
				p.son += p.hashSizeSum;
				return true;
			}
		}
		// Reached when the window or the link array could not be allocated; everything is freed
		// and false returned.
		pp_alloc = new ISzAlloc[2];
		pp_alloc[0] = alloc[0];
		pp_alloc[1] = pp_alloc[0];
		matchFinder_Free(p, pp_alloc);
		if (alloc[0] != pp_alloc[0] && alloc[0] != pp_alloc[1]) system.fpc_var_copyout_mismatch(1086, 28);
		alloc[0] = pp_alloc[0];
		return false;
	}

	/**
	 * @param p matchfinder object
	 */
	static final void matchFinder_SetLimits(TElMatchFinder p) {
		int limit;
		int limit2;
		int maxLen;

		// posLimit is the nearest of three bounds: where pos would overflow, the end of the cyclic
		// buffer, and where lookahead falls to keepSizeAfter.
		limit = kMaxValForNormalize - p.pos;
		limit2 = p.cyclicBufferSize - p.cyclicBufferPos;
		if ((limit ^ 0x80000000) > (limit2 ^ 0x80000000)) limit = limit2;

		limit2 = p.streamPos - p.pos;
		// Lookahead beyond keepSizeAfter can be used freely; with less, the limit is 1, so
		// CheckLimits runs after each step and can read more; with none it is 0. Example: 300
		// ahead, keepSizeAfter 273 and 1000 cyclic slots left give 27.
		if ((p.keepSizeAfter ^ 0x80000000) < (limit2 ^ 0x80000000)) limit2 -= p.keepSizeAfter;
		else if ((limit2 ^ 0x80000000) > Integer.MIN_VALUE) limit2 = 1;
		if ((limit ^ 0x80000000) > (limit2 ^ 0x80000000)) limit = limit2;

		// No match may run past loaded data: lenLimit is matchMaxLen or the lookahead, whichever
		// is smaller.
		maxLen = p.streamPos - p.pos;
		if ((p.matchMaxLen ^ 0x80000000) < (maxLen ^ 0x80000000)) maxLen = p.matchMaxLen;

		p.lenLimit = maxLen;
		p.posLimit = p.pos + limit;
	}

	/**
	 * @param p matchfinder object
	 * @param readOk if true, the first block is read from the stream
	 */
	public static final void matchFinder_Init_2(TElMatchFinder p, boolean readOk) {
		int[] hash = p.hash;
		int i;
		// Clears only the heads. Links are reached only through heads, and every position reached
		// that way had its links written when it was inserted.
		int numHashObjects = p.hashSizeSum - 1;
		for (i = 0; (i ^ 0x80000000) <= (numHashObjects ^ 0x80000000);) {
			hash[i] = kEmptyHashValue;
			i++;
		}
		p.cyclicBufferPos = 0;
		p.buffer = 0;
		// pos starts at cyclicBufferSize, so a zero head is already out of range (delta = pos),
		// while buffer index 0 is the first window byte.
		p.streamPos = p.cyclicBufferSize;
		p.pos = p.streamPos;
		p.res = SZ_OK;
		p.streamEndWasReached = false;
		// The threaded finder passes false because its hash thread does the reading.
		if (readOk) matchFinder_ReadBlock(p);
		matchFinder_SetLimits(p);
	}

	public static final void matchFinder_Init(Object p) {
		matchFinder_Init_2((TElMatchFinder) p, true);
	}

	/**
	 * @param p matchfinder object
	 * @return value to subtract from all positions on normalization
	 */
	static final int matchFinder_GetSubValue(TElMatchFinder p) {
		// Keeps historySize + 1 positions and rounds down to a multiple of 1024. Example: pos
		// 0xFFFFFFFF and historySize 1048575 give 0xFFEFFFFF masked to 0xFFEFFC00, leaving pos at
		// 1049599.
		return (p.pos - p.historySize - 1) & kNormalizeMask;
	}

	/**
	 * @param subValue value subtracted from every item
	 * @param items array to normalize
	 * @param offset first item
	 * @param numItems number of items
	 */
	public static final void matchFinder_Normalize3(int subValue, int[] items, int offset, int numItems) {
		int i;
		for (i = 0; (i) != (numItems); i++) {
			int value = items[offset + i];
			// Unsigned comparison; a value at or below subValue lies beyond the window and becomes
			// empty. Example: subValue 4096 turns 5000 into 904 and 4096 into 0.
			if ((subValue ^ 0x80000000) < (value ^ 0x80000000)) value -= subValue;
			else value = kEmptyHashValue;
			items[offset + i] = value;
		}
	}

	/**
	 * @param p matchfinder object
	 */
	static final void matchFinder_Normalize(TElMatchFinder p) {
		int subValue = matchFinder_GetSubValue(p);
		// Heads and links (numRefs entries) and the stream positions drop by the same amount, so
		// every delta is unchanged.
		matchFinder_Normalize3(subValue, p.hash, 0, p.numRefs);
		matchFinder_ReduceOffsets(p, subValue);
	}

	/** 
	 * @param p matchfinder object
	 */
	static final void matchFinder_CheckLimits(TElMatchFinder p) {
		// Runs when pos reaches posLimit, in this order: rebase at the overflow point, move and
		// refill once lookahead equals keepSizeAfter, wrap the cyclic slot, then compute the next
		// posLimit.
		if (p.pos == kMaxValForNormalize) matchFinder_Normalize(p);
		if ((!p.streamEndWasReached) && ((p.keepSizeAfter & 0xFFFFFFFFL) == (p.streamPos & 0xFFFFFFFFL) - (p.pos & 0xFFFFFFFFL))) matchFinder_CheckAndMoveAndRead(p);
		if (p.cyclicBufferSize == p.cyclicBufferPos) p.cyclicBufferPos = 0;
		matchFinder_SetLimits(p);
	}

	/**
	 *  Hash chain match search
	 * @param p matchfinder object
	 * @return offset after the last stored pair
	 */
	static final int hc_GetMatchesSpec(TElMatchFinder p, int lenLimit, int curMatch, int pos, int buffer, int son, int cyclicBufferPos, int cyclicBufferSize, int cutValue, int[] distances, int offset, int maxLen) {
		// The current slot's link gets the previous head, and the chain is then walked from
		// curMatch. Each match longer than the best so far is written as a (length, distance - 1)
		// pair, and the index after the last pair is returned.
		p.hash[son + cyclicBufferPos] = curMatch;
		while (true) {
			int delta = pos - curMatch;
			int pb;
			int len;
			// Stops after cutValue candidates or at a candidate cyclicBufferSize or more back;
			// empty heads land here, and so does a candidate newer than pos, whose negative delta
			// compares as huge unsigned.
			if ((cutValue == 0) || ((cyclicBufferSize ^ 0x80000000) <= (delta ^ 0x80000000))) return offset;
			cutValue--;
			pb = buffer - delta;
			// The candidate's link sits delta slots back in the cyclic buffer, wrapping past the
			// start. Example: cyclicBufferPos 5, delta 8, size 100 reads slot 97.
			if ((cyclicBufferPos ^ 0x80000000) >= (delta ^ 0x80000000))
				curMatch = p.hash[(int) ((son & 0xFFFFFFFFL) + (cyclicBufferPos & 0xFFFFFFFFL) - (delta & 0xFFFFFFFFL))];
			else
				curMatch = p.hash[(int) ((cyclicBufferSize & 0xFFFFFFFFL) + ((son & 0xFFFFFFFFL) + (cyclicBufferPos & 0xFFFFFFFFL) - (delta & 0xFFFFFFFFL)))];
			// Quick reject: a longer match must agree at index maxLen and at index 0 before the
			// full comparison runs.
			if (((p.bufferBase[buffer + maxLen] & 0xFF) == (p.bufferBase[pb + maxLen] & 0xFF)) && ((p.bufferBase[buffer] & 0xFF) == (p.bufferBase[pb] & 0xFF))) {
				for (len = 1; lenLimit != len; len++) if ((p.bufferBase[buffer + len] & 0xFF) != (p.bufferBase[pb + len] & 0xFF)) break;
				if ((len ^ 0x80000000) > (maxLen ^ 0x80000000)) {
					distances[offset] = len;
					// Distances are stored minus one, so the byte directly before (delta 1) is
					// written as 0.
					distances[offset + 1] = delta - 1;
					offset += 2;
					// A match of lenLimit cannot be beaten, so the walk ends.
					if (lenLimit == len) return offset;
					maxLen = len;
				}
			}
		}
	}

	/**
	 *  Binary tree match search
	 * @param p matchfinder object
	 * @return offset after the last stored pair
	 */
	public static final int getMatchesSpec1(TElMatchFinder p, int lenLimit, int curMatch, int pos, int buffer, int son, int cyclicBufferPos, int cyclicBufferSize, int cutValue, int[] distances, int offset, int maxLen) {
		int pb;
		int len;
		int ptr;
		int len0, len1;
		int delta;
		// Each cyclic slot owns two links, at 2 * slot and 2 * slot + 1. ptr1 is where the next
		// candidate smaller than the current string is attached, and ptr0 where the next greater
		// one goes; both start at the current slot's own pair. The walk inserts the current
		// position and splits the old tree beneath it.
		int ptr1 = son + (cyclicBufferPos << 1);
		int ptr0 = son + ((cyclicBufferPos << 1) + 1);
		// len0 and len1 are the prefix lengths already proven on the greater and smaller sides;
		// any deeper candidate shares at least the smaller of them, so comparison starts there.
		len0 = len1 = 0;
		while (true) {
			delta = pos - curMatch;
			// On cutoff or an out-of-range candidate both open slots are closed with 0, which
			// always reads as out of range.
			if ((cutValue == 0) || ((cyclicBufferSize ^ 0x80000000) <= (delta ^ 0x80000000))) {
				p.hash[ptr1] = 0;
				p.hash[ptr0] = 0;
				return offset;
			}

			cutValue--;
			long cyclicPos;
			if ((cyclicBufferPos ^ 0x80000000) >= (delta ^ 0x80000000))
				cyclicPos = (cyclicBufferPos & 0xFFFFFFFFL) - (delta & 0xFFFFFFFFL);
			else cyclicPos = (cyclicBufferSize & 0xFFFFFFFFL) + ((cyclicBufferPos & 0xFFFFFFFFL) - (delta & 0xFFFFFFFFL));
			// ptr addresses the candidate's pair of child links.
			ptr = son + (int) (cyclicPos << 1);
			pb = buffer - delta;

			len = (len1 ^ 0x80000000) <= (len0 ^ 0x80000000) ? len1 : len0;
			if ((p.bufferBase[buffer + len] & 0xFF) == (p.bufferBase[pb + len] & 0xFF)) {
				// The second byte is tested before the loop; len + 1 == lenLimit skips that test
				// so no byte past lenLimit is read.
				if ((len + 1 != lenLimit) && ((p.bufferBase[buffer + len + 1] & 0xFF) == (p.bufferBase[pb + len + 1] & 0xFF))) {
					len += 2;
					for (; lenLimit != len; len++) {
						if ((p.bufferBase[buffer + len] & 0xFF) != (p.bufferBase[pb + len] & 0xFF)) break;
					}
				}
				else len++;

				if ((len ^ 0x80000000) > (maxLen ^ 0x80000000)) {
					distances[offset] = len;
					distances[offset + 1] = delta - 1;
					offset += 2;
					// Full length means the candidate equals the current string, so the current
					// slot takes over both of its subtrees and the candidate leaves the tree.
					if (lenLimit == len) {
						p.hash[ptr1] = p.hash[ptr];
						p.hash[ptr0] = p.hash[ptr + 1];
						return offset;
					}
					maxLen = len;
				}
			}

			// Current byte not greater: the candidate goes into the greater slot and the walk
			// continues into its smaller subtree at hash[ptr], which becomes the new greater slot.
			// Otherwise the mirror steps use ptr + 1.
			if ((p.bufferBase[buffer + len] & 0xFF) <= (p.bufferBase[pb + len] & 0xFF)) {
				p.hash[ptr0] = curMatch;
				curMatch = p.hash[ptr];
				len0 = len;
				ptr0 = ptr;
			}
			else {
				p.hash[ptr1] = curMatch;
				ptr1 = ptr + 1;
				curMatch = p.hash[ptr1];
				len1 = len;
			}
		}
	}

	/**
	 * @param p matchfinder object
	 * @param lenLimit size limit for current match
	 * @param curMatch position of the candidate match
	 * @param pos current position in window
	 * @param buffer address of the dictionary window
	 * @param son start of the binary tree in the hash array
	 * @param cyclicBufferPos dictionary cyclic buffer position 
	 * @param cyclicBufferSize dictionary cyclic buffer size
	 * @param cutValue match table cutoff value 
	 */
	static final void skipMatchesSpec(TElMatchFinder p, int lenLimit, int curMatch, int pos, int buffer, int son, int cyclicBufferPos, int cyclicBufferSize, int cutValue) {
		int ptr, len, pb;
		int delta;
		// Same tree insertion as getMatchesSpec1 but records no pairs; callers use it where a
		// position is passed over or its matches are already known.
		int ptr1 = son + (cyclicBufferPos << 1);
		int ptr0 = son + ((cyclicBufferPos << 1) + 1);
		int len0, len1;
		len0 = len1 = 0;
		while (true) {
			delta = pos - curMatch;
			if ((cutValue == 0) || ((cyclicBufferSize ^ 0x80000000) <= (delta ^ 0x80000000))) break;
			cutValue--;
			long cyclicPos;
			if ((cyclicBufferPos ^ 0x80000000) >= (delta ^ 0x80000000))
				cyclicPos = (cyclicBufferPos & 0xFFFFFFFFL) - (delta & 0xFFFFFFFFL);
			else
				cyclicPos = (cyclicBufferSize & 0xFFFFFFFFL) + ((cyclicBufferPos & 0xFFFFFFFFL) - (delta & 0xFFFFFFFFL));
			ptr = son + (int) (cyclicPos << 1);
			pb = buffer - delta;
			len = (len1 ^ 0x80000000) <= (len0 ^ 0x80000000) ? len1 : len0;
			if ((p.bufferBase[buffer + len] & 0xFF) == (p.bufferBase[pb + len] & 0xFF)) {
				// Pre-increment: the byte at len matched in the test just above.
				while (lenLimit != ++len) {
					if ((p.bufferBase[buffer + len] & 0xFF) != (p.bufferBase[pb + len] & 0xFF)) break;
				}
				if (lenLimit == len) {
					p.hash[ptr1] = p.hash[ptr];
					p.hash[ptr0] = p.hash[ptr + 1];
					return;
				}
			}
			if ((p.bufferBase[buffer + len] & 0xFF) <= (p.bufferBase[pb + len] & 0xFF)) {
				p.hash[ptr0] = curMatch;
				curMatch = p.hash[ptr];
				ptr0 = ptr;
				len0 = len;
			}
			else {
				p.hash[ptr1] = curMatch;
				ptr1 = ptr + 1;
				curMatch = p.hash[ptr1];
				len1 = len;
			}
		}
		// Closes both open slots when the walk ended without a full-length match.
		p.hash[ptr0] = 0;
		p.hash[ptr1] = 0;
	}

	/**
	 *  Common matchfinder routine
	 * @param p matchfinder object
	 */
	static final void matchFinder_MovePos(TElMatchFinder p) {
		// Advances the three position counters together; CheckLimits runs only once posLimit is
		// reached.
		p.cyclicBufferPos++;
		p.buffer++;
		p.pos++;
		if (p.posLimit == p.pos) matchFinder_CheckLimits(p);
	}

	// Bt2 GetMatches

	static final class Bt2GetMatchesVars {
		/**
		 * Per-call state for one bt2 search: the finder, the output array, the old head in
		 * curMatch, the head index hv, and lenLimit and cur copied from the finder.
		 */
		TElMatchFinder finder;
		int[] distances;
		int curMatch;
		int hv;
		int lenLimit;
		int cur;
	}

	/**
	 * Same step as matchFinder_MovePos, applied to vars.finder.
	 */
	public static final void bt2GetMatchesMovePos(Bt2GetMatchesVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	/**
	 * With lenLimit below minLen too few bytes remain to hash, so the position is stepped over
	 * without touching the tables and true tells the caller to return 0 pairs; otherwise cur is
	 * the index to hash.
	 */
	public static final boolean bt2GetMatchesHeader2(Bt2GetMatchesVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean bt2GetMatchesHeader(Bt2GetMatchesVars vars, int minLen) {
		return bt2GetMatchesHeader2(vars, minLen);
	}

	public static final int bt2GetMatchesFooter(Bt2GetMatchesVars vars, int offset, int maxLen) {
		TElMatchFinder p = vars.finder;
		// The tree walk starts at the old head; the maxLen passed in is one less than the shortest
		// length reported.
		int result = getMatchesSpec1(p, p.lenLimit, vars.curMatch, p.pos, p.buffer, p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue, vars.distances, offset, maxLen);
		bt2GetMatchesMovePos(vars);
		return result;
	}

	public static final void bt2GetMatchesHash2Calc(Bt2GetMatchesVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		// The two bytes taken little-endian index all 65536 heads directly, with no table offset.
		vars.hv = (bufferBase[vars.cur] & 0xFF) | ((bufferBase[vars.cur + 1] & 0xFF) << 8);
	}

	/**
	 *  Find matches
	 */
	static final int bt2_MatchFinder_GetMatches(Object p, int[] distances) {
		Bt2GetMatchesVars vars = new Bt2GetMatchesVars();
		vars.distances = distances;
		vars.finder = (TElMatchFinder) p;

		if (!bt2GetMatchesHeader(vars, 2)) {
			bt2GetMatchesHash2Calc(vars);
			// Read the old head, then store pos: the old head is the latest earlier position with
			// the same two bytes.
			vars.curMatch = vars.finder.hash[vars.hv];
			vars.finder.hash[vars.hv] = vars.finder.pos;

			// maxLen 1 lets any match of 2 or more bytes be reported.
			return bt2GetMatchesFooter(vars, 0, 1);
		}

		return 0;
	}

	// Bt3Zip GetMatches

	static final class Bt3ZipGetMatchesVars {
		TElMatchFinder finder;
		int[] distances;
		int curMatch;
		int hv;
		int lenLimit;
		int cur;
	}

	public static final void bt3ZipGetMatchesMovePos(Bt3ZipGetMatchesVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean bt3ZipGetMatchesHeader2(Bt3ZipGetMatchesVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean bt3ZipGetMatchesHeader(Bt3ZipGetMatchesVars vars, int minLen) {
		return bt3ZipGetMatchesHeader2(vars, minLen);
	}

	public static final int bt3ZipGetMatchesFooter(Bt3ZipGetMatchesVars vars, int offset, int maxLen) {
		TElMatchFinder p = vars.finder;
		int result = getMatchesSpec1(p, p.lenLimit, vars.curMatch, p.pos, p.buffer, p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue, vars.distances, offset, maxLen);
		bt3ZipGetMatchesMovePos(vars);
		return result;
	}

	public static final void bt3ZipGetMatchesHashZipCalc(Bt3ZipGetMatchesVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		int temp = ((bufferBase[vars.cur] & 0xFF) << 8) | (bufferBase[vars.cur + 2] & 0xFF);
		// Bytes 0 and 2 form 16 bits, which are xored with the table entry of byte 1 and cut to 16
		// bits.
		vars.hv = (vars.finder.crc[bufferBase[vars.cur + 1] & 0xFF] ^ temp) & 0xFFFF;
	}

	/**
	 * Same flow as bt2_MatchFinder_GetMatches with this 3-byte hash; lenLimit must be at least 3
	 * and only matches of 3 or more are reported (maxLen 2).
	 */
	public static final int bt3Zip_MatchFinder_GetMatches(TElMatchFinder p, int[] distances) {
		Bt3ZipGetMatchesVars vars = new Bt3ZipGetMatchesVars();
		vars.distances = distances;
		vars.finder = p;

		if (!bt3ZipGetMatchesHeader(vars, 3)) {
			bt3ZipGetMatchesHashZipCalc(vars);
			vars.curMatch = vars.finder.hash[vars.hv];
			vars.finder.hash[vars.hv] = vars.finder.pos;

			return bt3ZipGetMatchesFooter(vars, 0, 2);
		}

		return 0;
	}

	// Bt3 GetMatches

	static final class Bt3GetMatchesVars {
		TElMatchFinder finder;
		int[] distances;
		int curMatch;
		int hv;
		int h2;
		int d2;
		int maxLen;
		int lenLimit;
		int cur;
	}

	public static final void bt3GetMatchesMovePos(Bt3GetMatchesVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean bt3GetMatchesHeader2(Bt3GetMatchesVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean bt3GetMatchesHeader(Bt3GetMatchesVars vars, int minLen) {
		return bt3GetMatchesHeader2(vars, minLen);
	}

	public static final int bt3GetMatchesFooter(Bt3GetMatchesVars vars, int offset, int maxLen) {
		TElMatchFinder p = vars.finder;
		int result = getMatchesSpec1(p, p.lenLimit, vars.curMatch, p.pos, p.buffer, p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue, vars.distances, offset, maxLen);
		bt3GetMatchesMovePos(vars);
		return result;
	}

	/**
	 * Extends the match at distance d2 from maxLen up to lenLimit, stopping at the first differing
	 * byte. Example: maxLen 2, lenLimit 10 and a difference at index 5 give maxLen 5.
	 */
	public static final void bt3GetMatchesUpdateMaxLen(Bt3GetMatchesVars vars) {
		int i = vars.cur + vars.maxLen;
		int limit = vars.cur + vars.lenLimit;
		for (; limit != i; i++) {
			if ((vars.finder.bufferBase[i - vars.d2] & 0xFF) != (vars.finder.bufferBase[i] & 0xFF)) break;
		}
		vars.maxLen = i - vars.cur;
	}

	public static final void bt3GetMatchesHash3Calc(Bt3GetMatchesVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		// One table lookup feeds both hashes: its low 10 bits give the 2-byte slot, and with byte
		// 2 shifted in and hashMask applied it gives the main slot.
		int temp = vars.finder.crc[bufferBase[vars.cur] & 0xFF] ^ (bufferBase[vars.cur + 1] & 0xFF);
		vars.h2 = temp & (kHash2Size - 1);
		vars.hv = (temp ^ ((bufferBase[vars.cur + 2] & 0xFF) << 8)) & vars.finder.hashMask;
	}

	static final int bt3_MatchFinder_GetMatches(Object p, int[] distances) {
		Bt3GetMatchesVars vars = new Bt3GetMatchesVars();
		int offset = 0;
		vars.distances = distances;
		vars.finder = (TElMatchFinder) p;

		if (!bt3GetMatchesHeader(vars, 3)) {
			bt3GetMatchesHash3Calc(vars);
			int[] hash = vars.finder.hash;
			int pos = vars.finder.pos;
			// d2 is the distance to the latest position with the same 2-byte hash; the main head
			// is read before both heads are overwritten with pos.
			vars.d2 = pos - hash[vars.h2];
			vars.curMatch = hash[vars.hv + kFix3HashSize];
			hash[vars.h2] = pos;
			hash[vars.hv + kFix3HashSize] = pos;

			vars.maxLen = 2;

			// The 2-byte candidate counts only inside the window and when its first byte really
			// matches; its extended length becomes maxLen, so the tree reports only longer
			// matches.
			if ((vars.d2 ^ 0x80000000) < (vars.finder.cyclicBufferSize ^ 0x80000000)) {
				if ((vars.finder.bufferBase[vars.cur] & 0xFF) == (vars.finder.bufferBase[vars.cur - vars.d2] & 0xFF)) {
					vars.lenLimit = vars.finder.lenLimit;
					bt3GetMatchesUpdateMaxLen(vars);
					vars.distances[0] = vars.maxLen;
					vars.distances[1] = vars.d2 - 1;

					// Already at full length: the tree is still updated, through skipMatchesSpec,
					// and the one pair (2 ints) is returned.
					if (vars.lenLimit == vars.maxLen) {
						skipMatchesSpec(vars.finder, vars.lenLimit, vars.curMatch, vars.finder.pos, vars.finder.buffer, vars.finder.son, vars.finder.cyclicBufferPos, vars.finder.cyclicBufferSize, vars.finder.cutValue);
						bt3GetMatchesMovePos(vars);
						return 2;
					}
					offset = 2;
				}
			}

			offset = bt3GetMatchesFooter(vars, offset, vars.maxLen);
		}

		return offset;
	}

	// Bt4 GetMatches

	static final class Bt4GetMatchesVars {
		TElMatchFinder finder;
		int[] distances;
		int curMatch;
		int hv;
		int h2;
		int h3;
		int d2;
		int maxLen;
		int lenLimit;
		int cur;
	}

	public static final void bt4GetMatchesMovePos(Bt4GetMatchesVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean bt4GetMatchesHeader2(Bt4GetMatchesVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean bt4GetMatchesHeader(Bt4GetMatchesVars vars, int minLen) {
		return bt4GetMatchesHeader2(vars, minLen);
	}

	public static final int bt4GetMatchesFooter(Bt4GetMatchesVars vars, int offset, int maxLen) {
		TElMatchFinder p = vars.finder;
		int result = getMatchesSpec1(p, p.lenLimit, vars.curMatch, p.pos, p.buffer, p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue, vars.distances, offset, maxLen);
		bt4GetMatchesMovePos(vars);
		return result;
	}

	public static final void bt4GetMatchesUpdateMaxLen(Bt4GetMatchesVars vars) {
		int i = vars.cur + vars.maxLen;
		int limit = vars.cur + vars.lenLimit;
		for (; limit != i; i++) {
			if ((vars.finder.bufferBase[i - vars.d2] & 0xFF) != (vars.finder.bufferBase[i] & 0xFF)) break;
		}
		vars.maxLen = i - vars.cur;
	}

	public static final void bt4GetMatchesHash4Calc(Bt4GetMatchesVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		int[] crc = vars.finder.crc;
		int temp = crc[bufferBase[vars.cur] & 0xFF] ^ (bufferBase[vars.cur + 1] & 0xFF);
		vars.h2 = temp & (kHash2Size - 1);
		temp ^= ((bufferBase[vars.cur + 2] & 0xFF) << 8);
		vars.h3 = temp & 0xFFFF;
		// Four slots from one running value: low 10 bits for the 2-byte table, low 16 bits after
		// byte 2 for the 3-byte table, and, after mixing in byte 3's table entry shifted by 5,
		// hashMask bits for the main table.
		vars.hv = (temp ^ (crc[bufferBase[vars.cur + 3] & 0xFF] << 5)) & vars.finder.hashMask;
	}

	static final int bt4_MatchFinder_GetMatches(Object p, int[] distances) {
		Bt4GetMatchesVars vars = new Bt4GetMatchesVars();
		int offset = 0;
		vars.distances = distances;
		vars.finder = (TElMatchFinder) p;

		if (!bt4GetMatchesHeader(vars, 4)) {
			bt4GetMatchesHash4Calc(vars);
			int[] hash = vars.finder.hash;
			int pos = vars.finder.pos;
			vars.d2 = pos - hash[vars.h2];
			// Offsets 1024 and 66560 select the 3-byte and main tables inside hash.
			int d3 = pos - hash[vars.h3 + kFix3HashSize];
			vars.curMatch = hash[vars.hv + kFix4HashSize];
			hash[vars.h2] = pos;
			hash[vars.h3 + kFix3HashSize] = pos;
			hash[vars.hv + kFix4HashSize] = pos;

			vars.maxLen = 0;

			// A 2-byte hit inside the window records length 2 at d2; a different 3-byte hit then
			// adds a length-3 pair and becomes the candidate that UpdateMaxLen extends.
			if ((vars.d2 ^ 0x80000000) < (vars.finder.cyclicBufferSize ^ 0x80000000)) {
				if ((vars.finder.bufferBase[vars.cur] & 0xFF) == (vars.finder.bufferBase[vars.cur - vars.d2] & 0xFF)) {
					vars.maxLen = 2;
					vars.distances[0] = 2;
					vars.distances[1] = vars.d2 - 1;
					offset = 2;
				}
			}

			// Equal distances mean the same position was already tested.
			if (d3 != vars.d2) {
				if ((d3 ^ 0x80000000) < (vars.finder.cyclicBufferSize ^ 0x80000000)) {
					if ((vars.finder.bufferBase[vars.cur] & 0xFF) == (vars.finder.bufferBase[vars.cur - d3] & 0xFF)) {
						vars.maxLen = 3;
						// Only the distance is written here; the last pair's length slot is filled
						// at distances[offset - 2] after extension.
						vars.distances[offset + 1] = d3 - 1;
						offset += 2;
						vars.d2 = d3;
					}
				}
			}

			// The last pair found is extended to its real length; if that reaches lenLimit, the
			// tree is updated through skipMatchesSpec and the pairs so far returned.
			if (offset != 0) {
				bt4GetMatchesUpdateMaxLen(vars);
				vars.distances[offset - 2] = vars.maxLen;

				if (vars.lenLimit == vars.maxLen) {
					skipMatchesSpec(vars.finder, vars.lenLimit, vars.curMatch, vars.finder.pos, vars.finder.buffer, vars.finder.son, vars.finder.cyclicBufferPos, vars.finder.cyclicBufferSize, vars.finder.cutValue);
					bt4GetMatchesMovePos(vars);
					return offset;
				}
			}

			// The tree walk reports only matches longer than the fixed-table ones, and never
			// shorter than 4 bytes.
			if ((vars.maxLen ^ 0x80000000) < (3 ^ 0x80000000)) vars.maxLen = 3;
			offset = bt4GetMatchesFooter(vars, offset, vars.maxLen);
		}

		return offset;
	}

	// Hc4 GetMatches

	static final class Hc4GetMatchesVars {
		TElMatchFinder finder;
		int hv;
		int h2;
		int h3;
		int d2;
		int maxLen;
		int lenLimit;
		int cur;
	}

	public static final void hc4GetMatchesMovePos(Hc4GetMatchesVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean hc4GetMatchesHeader2(Hc4GetMatchesVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean hc4GetMatchesHeader(Hc4GetMatchesVars vars, int minLen) {
		return hc4GetMatchesHeader2(vars, minLen);
	}

	public static final void hc4GetMatchesUpdateMaxLen(Hc4GetMatchesVars vars) {
		int i = vars.cur + vars.maxLen;
		int limit = vars.cur + vars.lenLimit;
		for (; limit != i; i++) {
			if ((vars.finder.bufferBase[i - vars.d2] & 0xFF) != (vars.finder.bufferBase[i] & 0xFF)) break;
		}
		vars.maxLen = i - vars.cur;
	}

	public static final void hc4GetMatchesHash4Calc(Hc4GetMatchesVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		int[] crc = vars.finder.crc;
		int temp = crc[bufferBase[vars.cur] & 0xFF] ^ (bufferBase[vars.cur + 1] & 0xFF);
		vars.h2 = temp & (kHash2Size - 1);
		temp ^= ((bufferBase[vars.cur + 2] & 0xFF) << 8);
		vars.h3 = temp & 0xFFFF;
		vars.hv = (temp ^ (crc[bufferBase[vars.cur + 3] & 0xFF] << 5)) & vars.finder.hashMask;
	}

	static final int hc4_MatchFinder_GetMatches(Object obj, int[] distances) {
		Hc4GetMatchesVars vars = new Hc4GetMatchesVars();
		int offset = 0;
		// Hash-chain version of bt4_MatchFinder_GetMatches: identical head and fixed-table steps,
		// then a chain walk instead of a tree walk.
		vars.finder = (TElMatchFinder) obj;

		if (!hc4GetMatchesHeader(vars, 4)) {
			hc4GetMatchesHash4Calc(vars);
			int[] hash = vars.finder.hash;
			int pos = vars.finder.pos;
			vars.d2 = pos - hash[vars.h2];
			int d3 = pos - hash[vars.h3 + kFix3HashSize];
			int curMatch = hash[vars.hv + kFix4HashSize];
			hash[vars.h2] = pos;
			hash[vars.h3 + kFix3HashSize] = pos;
			hash[vars.hv + kFix4HashSize] = pos;

			vars.maxLen = 0;

			if ((vars.d2 ^ 0x80000000) < (vars.finder.cyclicBufferSize ^ 0x80000000)) {
				if ((vars.finder.bufferBase[vars.cur] & 0xFF) == (vars.finder.bufferBase[vars.cur - vars.d2] & 0xFF)) {
					vars.maxLen = 2;
					distances[0] = 2;
					distances[1] = vars.d2 - 1;
					offset = 2;
				}
			}

			if (d3 != vars.d2) {
				if ((d3 ^ 0x80000000) < (vars.finder.cyclicBufferSize ^ 0x80000000)) {
					if ((vars.finder.bufferBase[vars.cur] & 0xFF) == (vars.finder.bufferBase[vars.cur - d3] & 0xFF)) {
						vars.maxLen = 3;
						distances[offset + 1] = d3 - 1;
						offset += 2;
						vars.d2 = d3;
					}
				}
			}

			if (offset != 0) {
				hc4GetMatchesUpdateMaxLen(vars);
				distances[offset - 2] = vars.maxLen;
				if (vars.lenLimit == vars.maxLen) {
					// A full-length fixed-table match still links the current slot to the old main
					// head, so the chain stays whole for later positions.
					vars.finder.hash[vars.finder.son + vars.finder.cyclicBufferPos] = curMatch;
					hc4GetMatchesMovePos(vars);
					return offset;
				}
			}
			if ((vars.maxLen ^ 0x80000000) < (3 ^ 0x80000000)) vars.maxLen = 3;
			// Chain walk from the old main head, reporting only matches longer than maxLen.
			offset = hc_GetMatchesSpec(vars.finder, vars.lenLimit, curMatch, vars.finder.pos, vars.finder.buffer, vars.finder.son, vars.finder.cyclicBufferPos, vars.finder.cyclicBufferSize, vars.finder.cutValue, distances, offset, vars.maxLen);
			hc4GetMatchesMovePos(vars);
		}

		return offset;
	}

	// Hc3Zip GetMatches

	static final class Hc3ZipGetMatchesVars {
		TElMatchFinder finder;
		int hv;
		int lenLimit;
		int cur;
	}

	public static final void hc3ZipGetMatchesMovePos(Hc3ZipGetMatchesVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean hc3ZipGetMatchesHeader2(Hc3ZipGetMatchesVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean hc3ZipGetMatchesHeader(Hc3ZipGetMatchesVars vars, int minLen) {
		return hc3ZipGetMatchesHeader2(vars, minLen);
	}

	public static final void hc3ZipGetMatchesHashZipCalc(Hc3ZipGetMatchesVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		int temp = ((bufferBase[vars.cur] & 0xFF) << 8) | (bufferBase[vars.cur + 2] & 0xFF);
		vars.hv = (vars.finder.crc[bufferBase[vars.cur + 1] & 0xFF] ^ temp) & 0xFFFF;
	}

	public static final int hc3Zip_MatchFinder_GetMatches(TElMatchFinder p, int[] distances) {
		Hc3ZipGetMatchesVars vars = new Hc3ZipGetMatchesVars();
		int offset = 0;
		vars.finder = p;

		if (!hc3ZipGetMatchesHeader(vars, 3)) {
			hc3ZipGetMatchesHashZipCalc(vars);
			int curMatch = vars.finder.hash[vars.hv];
			vars.finder.hash[vars.hv] = vars.finder.pos;
			// maxLen 2 reports matches of 3 or more from the chain.
			offset = hc_GetMatchesSpec(vars.finder, vars.lenLimit, curMatch, vars.finder.pos, vars.finder.buffer, vars.finder.son, vars.finder.cyclicBufferPos, vars.finder.cyclicBufferSize, vars.finder.cutValue, distances, 0, 2);
			hc3ZipGetMatchesMovePos(vars);
		}
		return offset;
	}

	// Bt2 Skip

	static final class Bt2SkipVars {
		TElMatchFinder finder;
		int curMatch;
		int hv;
		int lenLimit;
		int cur;
	}

	public static final void bt2SkipMovePos(Bt2SkipVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean bt2SkipHeader2(Bt2SkipVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean bt2SkipHeader(Bt2SkipVars vars, int minLen) {
		return bt2SkipHeader2(vars, minLen);
	}

	public static final void bt2SkipFooter(Bt2SkipVars vars) {
		TElMatchFinder p = vars.finder;
		skipMatchesSpec(p, vars.lenLimit, vars.curMatch, p.pos, p.buffer, p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue);
		bt2SkipMovePos(vars);
	}

	public static final void bt2SkipHash2Calc(Bt2SkipVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		vars.hv = (bufferBase[vars.cur] & 0xFF) | ((bufferBase[vars.cur + 1] & 0xFF) << 8);
	}

	/**
	 * Passes num positions, hashing each and inserting it into the tree without recording matches;
	 * num must be at least 1, since it is decremented before the test.
	 */
	static final void bt2_MatchFinder_Skip(Object p, int num) {
		Bt2SkipVars vars = new Bt2SkipVars();
		vars.finder = (TElMatchFinder) p;
		do
		{
			num--;
			// Positions too near the end are stepped over by the header itself, so continue skips
			// the hashing.
			if (bt2SkipHeader(vars, 2)) continue;
			bt2SkipHash2Calc(vars);
			vars.curMatch = vars.finder.hash[vars.hv];
			vars.finder.hash[vars.hv] = vars.finder.pos;

			bt2SkipFooter(vars);
		}
		while (num != 0);
	}

	// Bt3Zip Skip

	static final class Bt3ZipSkipVars {
		TElMatchFinder finder;
		int curMatch;
		int hv;
		int lenLimit;
		int cur;
	}

	public static final void bt3ZipSkipMovePos(Bt3ZipSkipVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean bt3ZipSkipHeader2(Bt3ZipSkipVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean bt3ZipSkipHeader(Bt3ZipSkipVars vars, int minLen) {
		return bt3ZipSkipHeader2(vars, minLen);
	}

	public static final void bt3ZipSkipFooter(Bt3ZipSkipVars vars) {
		TElMatchFinder p = vars.finder;
		skipMatchesSpec(p, vars.lenLimit, vars.curMatch, p.pos, p.buffer, p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue);
		bt3ZipSkipMovePos(vars);
	}

	public static final void bt3ZipSkipHashZipCalc(Bt3ZipSkipVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		int temp = ((bufferBase[vars.cur] & 0xFF) << 8) | (bufferBase[vars.cur + 2] & 0xFF);
		vars.hv = (vars.finder.crc[bufferBase[vars.cur + 1] & 0xFF] ^ temp) & 0xFFFF;
	}

	public static final void bt3Zip_MatchFinder_Skip(TElMatchFinder p, int num) {
		Bt3ZipSkipVars vars = new Bt3ZipSkipVars();
		vars.finder = p;

		do
		{
			num--;
			if (bt3ZipSkipHeader(vars, 3)) continue;
			bt3ZipSkipHashZipCalc(vars);

			vars.curMatch = vars.finder.hash[vars.hv];
			vars.finder.hash[vars.hv] = vars.finder.pos;

			bt3ZipSkipFooter(vars);
		}
		while (num != 0);
	}

	// Bt3 Skip

	static final class Bt3SkipVars {
		TElMatchFinder finder;
		int h2;
		int hv;
		int curMatch;
		int lenLimit;
		int cur;
	}

	public static final void bt3SkipMovePos(Bt3SkipVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean bt3SkipHeader2(Bt3SkipVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean bt3SkipHeader(Bt3SkipVars vars, int minLen) {
		return bt3SkipHeader2(vars, minLen);
	}

	public static final void bt3SkipFooter(Bt3SkipVars vars) {
		TElMatchFinder p = vars.finder;
		skipMatchesSpec(p, vars.lenLimit, vars.curMatch, p.pos, p.buffer, p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue);
		bt3SkipMovePos(vars);
	}

	public static final void bt3SkipHash3Calc(Bt3SkipVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		int temp = vars.finder.crc[bufferBase[vars.cur] & 0xFF] ^ (bufferBase[vars.cur + 1] & 0xFF);
		vars.h2 = temp & (kHash2Size - 1);
		vars.hv = (temp ^ ((bufferBase[vars.cur + 2] & 0xFF) << 8)) & vars.finder.hashMask;
	}

	static final void bt3_MatchFinder_Skip(Object obj, int num) {
		Bt3SkipVars vars = new Bt3SkipVars();
		vars.finder = (TElMatchFinder) obj;

		do
		{
			num--;
			if (bt3SkipHeader(vars, 3)) continue;
			bt3SkipHash3Calc(vars);
			int[] hash = vars.finder.hash;
			vars.curMatch = hash[vars.hv + kFix3HashSize];
			// Both heads get pos; the 2-byte distance is not needed when skipping.
			hash[vars.h2] = vars.finder.pos;
			hash[vars.hv + kFix3HashSize] = vars.finder.pos;

			bt3SkipFooter(vars);
		}
		while (num != 0);
	}

	// Bt4 Skip

	static final class Bt4SkipVars {
		TElMatchFinder finder;
		int h2;
		int h3;
		int hv;
		int curMatch;
		int lenLimit;
		int cur;
	}

	public static final void bt4SkipMovePos(Bt4SkipVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean bt4SkipHeader2(Bt4SkipVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean bt4SkipHeader(Bt4SkipVars vars, int minLen) {
		return bt4SkipHeader2(vars, minLen);
	}

	public static final void bt4SkipFooter(Bt4SkipVars vars) {
		TElMatchFinder p = vars.finder;
		skipMatchesSpec(p, vars.lenLimit, vars.curMatch, p.pos, p.buffer, p.son, p.cyclicBufferPos, p.cyclicBufferSize, p.cutValue);
		bt4SkipMovePos(vars);
	}

	public static final void bt4SkipHash4Calc(Bt4SkipVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		int[] crc = vars.finder.crc;
		int temp = crc[bufferBase[vars.cur] & 0xFF] ^ (bufferBase[vars.cur + 1] & 0xFF);
		vars.h2 = temp & (kHash2Size - 1);
		temp ^= ((bufferBase[vars.cur + 2] & 0xFF) << 8);
		vars.h3 = temp & 0xFFFF;
		vars.hv = (temp ^ (crc[bufferBase[vars.cur + 3] & 0xFF] << 5)) & vars.finder.hashMask;
	}

	static final void bt4_MatchFinder_Skip(Object obj, int num) {
		Bt4SkipVars vars = new Bt4SkipVars();
		vars.finder = (TElMatchFinder) obj;
		do
		{
			num--;
			if (bt4SkipHeader(vars, 4)) continue;
			bt4SkipHash4Calc(vars);
			int[] hash = vars.finder.hash;
			// Three heads get pos, and the old main head seeds the tree insertion.
			vars.curMatch = hash[vars.hv + kFix4HashSize];
			hash[vars.h2] = vars.finder.pos;
			hash[vars.h3 + kFix3HashSize] = vars.finder.pos;
			hash[vars.hv + kFix4HashSize] = vars.finder.pos;

			bt4SkipFooter(vars);

		} while (num != 0);
	}

	// Hc4 Skip

	static final class Hc4SkipVars {
		TElMatchFinder finder;
		int h2;
		int h3;
		int hv;
		int lenLimit;
		int cur;
	}

	public static final void hc4SkipMovePos(Hc4SkipVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean hc4SkipHeader2(Hc4SkipVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean hc4SkipHeader(Hc4SkipVars vars, int minLen) {
		return hc4SkipHeader2(vars, minLen);
	}

	public static final void hc4SkipHash4Calc(Hc4SkipVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		int[] crc = vars.finder.crc;
		int temp = crc[bufferBase[vars.cur] & 0xFF] ^ (bufferBase[vars.cur + 1] & 0xFF);
		vars.h2 = temp & (kHash2Size - 1);
		temp ^= ((bufferBase[vars.cur + 2] & 0xFF) << 8);
		vars.h3 = temp & 0xFFFF;
		vars.hv = (temp ^ (crc[bufferBase[vars.cur + 3] & 0xFF] << 5)) & vars.finder.hashMask;
	}

	static final void hc4_MatchFinder_Skip(Object obj, int num) {
		Hc4SkipVars vars = new Hc4SkipVars();
		vars.finder = (TElMatchFinder) obj;
		int curMatch;

		do
		{
			num--;
			if (hc4SkipHeader(vars, 4)) continue;

			hc4SkipHash4Calc(vars);
			int[] hash = vars.finder.hash;
			curMatch = hash[vars.hv + kFix4HashSize];
			hash[vars.h2] = vars.finder.pos;
			hash[vars.h3 + kFix3HashSize] = vars.finder.pos;
			hash[vars.hv + kFix4HashSize] = vars.finder.pos;

			// Chain mode needs no search when skipping: updating the heads and linking the slot to
			// the old main head is enough.
			vars.finder.hash[vars.finder.son + vars.finder.cyclicBufferPos] = curMatch;
			hc4SkipMovePos(vars);
		} while (num != 0);
	}

	// Hc3Zip Skip

	static final class Hc3ZipSkipVars {
		TElMatchFinder finder;
		int hv;
		int lenLimit;
		int cur;
	}

	public static final void hc3ZipSkipMovePos(Hc3ZipSkipVars vars) {
		vars.finder.cyclicBufferPos++;
		vars.finder.buffer++;
		vars.finder.pos++;
		if (vars.finder.posLimit == vars.finder.pos) matchFinder_CheckLimits(vars.finder);
	}

	public static final boolean hc3ZipSkipHeader2(Hc3ZipSkipVars vars, int minLen) {
		vars.lenLimit = vars.finder.lenLimit;
		if ((vars.lenLimit ^ 0x80000000) >= (minLen ^ 0x80000000)) {
			vars.cur = vars.finder.buffer;
			return false;
		}
		matchFinder_MovePos(vars.finder);
		return true;
	}

	public static final boolean hc3ZipSkipHeader(Hc3ZipSkipVars vars, int minLen) {
		return hc3ZipSkipHeader2(vars, minLen);
	}

	public static final void hc3ZipSkipHashZipCalc(Hc3ZipSkipVars vars) {
		byte[] bufferBase = vars.finder.bufferBase;
		int temp = ((bufferBase[vars.cur] & 0xFF) << 8) | (bufferBase[vars.cur + 2] & 0xFF);
		vars.hv = (vars.finder.crc[bufferBase[vars.cur + 1] & 0xFF] ^ temp) & 0xFFFF;
	}

	public static final void hc3Zip_MatchFinder_Skip(TElMatchFinder p, int num) {
		Hc3ZipSkipVars vars = new Hc3ZipSkipVars();
		vars.finder = p;
		do
		{
			num--;
			if (hc3ZipSkipHeader(vars, 3)) continue;

			hc3ZipSkipHashZipCalc(vars);
			int curMatch = vars.finder.hash[vars.hv];
			vars.finder.hash[vars.hv] = vars.finder.pos;
			vars.finder.hash[vars.finder.son + vars.finder.cyclicBufferPos] = curMatch;

			hc3ZipSkipMovePos(vars);
		} while (num != 0);
	}

	/**
	 *  Fills the match finder function table
	 * @param p matchfinder object
	 * @param vTable function table to fill
	 */
	public static final void matchFinder_CreateVTable(TElMatchFinder p, IMatchFinder vTable) throws ClassNotFoundException {

		// Entries name methods of this class with their parameter types, so these names and
		// signatures must match the methods above.
		vTable.Init = new TMf_Init_Func(SBLzmaCommon.class, "matchFinder_Init", new Class[] {Object.class});
		vTable.GetNumAvailableBytes = new TMf_GetNumAvailableBytes_Func(SBLzmaCommon.class, "matchFinder_GetNumAvailableBytes", new Class[] {Object.class});
		vTable.GetPointerToCurrentPos = new TMf_GetPointerToCurrentPos_Func(SBLzmaCommon.class, "matchFinder_GetPointerToCurrentPos", new Class[] {Object.class});

		// Chain mode always uses the 4-byte hc finder, whatever numHashBytes is. Tree mode picks
		// by numHashBytes, and any value other than 2 or 3 gets bt4.
		if (!p.btMode) {
			vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, "hc4_MatchFinder_GetMatches", new Class[] {Object.class, Class.forName("[I")});
			vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "hc4_MatchFinder_Skip", new Class[] {Object.class, int.class});
		}
		else {
			if (p.numHashBytes == 2) {
				vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, "bt2_MatchFinder_GetMatches", new Class[] {Object.class, Class.forName("[I")});
				vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "bt2_MatchFinder_Skip", new Class[] {Object.class, int.class});
			}
			else {
				if (p.numHashBytes == 3) {
					vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, "bt3_MatchFinder_GetMatches", new Class[] {Object.class, Class.forName("[I")});
					vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "bt3_MatchFinder_Skip", new Class[] {Object.class, int.class});
				} else {
					vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, "bt4_MatchFinder_GetMatches", new Class[] {Object.class, Class.forName("[I")});
					vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "bt4_MatchFinder_Skip", new Class[] {Object.class, int.class});
				}
			}
		}
	}

	//Threaded matchfinder

	static final int handleToWRes(Object h) {
		// Maps a null handle to getError()'s code and anything else to 0.
		return (h == null) ? getError() : 0;
	}

	static final int boolToWRes(boolean v) {
		return !v ? getError() : 0;
	}

	static final int semaphore_Wait(Semaphore[] p) {
		try {
			// Blocking wait; any exception, interruption included, is passed on unchecked through
			// rethrow.
			p[0].acquire();
			return 0;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	static final int semaphore_Create(Semaphore[] p, int initCount, int maxCount) throws InterruptedException {
		// Starts with maxCount permits and takes back maxCount - initCount, leaving initCount.
		// Example: initCount 8, maxCount 9 takes one; initCount 0 takes all 9. A Semaphore does
		// not cap releases at maxCount.
		p[0] = new Semaphore(maxCount, false);
		for (int i = maxCount - initCount; i != 0; i--) {
			p[0].acquire();
		}
		return handleToWRes(p[0]);
	}

	static final int semaphore_Release(Semaphore[] p, int releaseCount, int[] previousCount) {
		// previousCount gets the permits available just before the release.
		previousCount[0] = p[0].availablePermits();
		p[0].release(releaseCount);
		return 0;
	}

	static final int semaphore_ReleaseN(Semaphore[] p, int num) {
		p[0].release(num);
		return 0;
	}

	static final int semaphore_Release1(Semaphore[] p) {
		p[0].release(1);
		return 0;
	}

	static final int criticalSection_Init(TElCriticalSection[] p) {
		p[0] = new TElCriticalSection();
		return 0;
	}

	static final void criticalSection_Enter(TElCriticalSection[] cs) {
		cs[0].acquire();
	}

	static final void criticalSection_Leave(TElCriticalSection[] cs) {
		cs[0].release();
	}

	static final int thread_Create(TElLZFindThread[] t, THREAD_FUNC_TYPE startAddress, Object parameter) {
		t[0] = new TElLZFindThread(startAddress, parameter, false);
		// handleToWRes turns a null thread into an error code.
		return handleToWRes(t[0]);
	}

	static final int thread_Wait(TElLZFindThread[] p) {
		p[0].waitFor();
		return 0;
	}

	static final boolean thread_WasCreated(TElLZFindThread[] p) {
		return p[0] != null;
	}

	static final void thread_Close(TElLZFindThread[] p) {
		p[0].terminate();
	}

	static final void event_Construct(Object[] p) {
		p[0] = null;
	}

	static final void event_Close(Object p) {
		Object[] refs = {p, p};
		SBUtils.freeAndNil(refs);
		if (refs[0] != p && refs[1] != p) system.fpc_var_copyout_mismatch(3103, 15);
	}

	static final int event_Wait(Object p) {
		try {
			// Dispatches on exact runtime class: a Semaphore, which is an auto-reset event, is
			// waited on by taking its permit, a ManualResetEvent by waitOne. Any other class
			// raises an exception that is passed on unchecked.
			if (!p.getClass().equals(Class.forName("java.util.concurrent.Semaphore"))) {
				if (!p.getClass().equals(Class.forName("ManualResetEvent"))) {
					throw new Exception("Invalid typecast");
				}
				((ManualResetEvent) p).waitOne();
			} else {
				((Semaphore) p).acquire();
			}
			return 0;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	static final int event_Create(Object[] p, boolean manualReset, boolean initialSet) {
		// Auto-reset events are Semaphores created with 0 or 1 permit; manual-reset events are
		// ManualResetEvent objects.
		if (!manualReset) {
			if (!initialSet) {
				p[0] = new Semaphore(0);
			} else {
				p[0] = new Semaphore(1);
			}
		} else {
			p[0] = new ManualResetEvent(initialSet);
		}
		return handleToWRes(p[0]);
	}

	static final int event_Set(Object p) {
		try {
			if (!p.getClass().equals(Class.forName("java.util.concurrent.Semaphore"))) {
				if (!p.getClass().equals(Class.forName("ManualResetEvent"))) {
					throw new Exception("Invalid typecast");
				}
				((ManualResetEvent) p).set();
			} else {
				Semaphore semaphore = (Semaphore) p;
				// Releasing only at zero permits keeps the count at most 1, so setting an already
				// set auto-reset event has no effect.
				if (semaphore.availablePermits() == 0) {
					semaphore.release();
				}
			}
			return 0;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	static final int event_Reset(Object p) throws Exception {
		// Resetting an auto-reset event drains its permit.
		if (!p.getClass().equals(Class.forName("java.util.concurrent.Semaphore"))) {
			if (!p.getClass().equals(Class.forName("ManualResetEvent"))) {
				throw new Exception("Invalid typecast");
			}
			((ManualResetEvent) p).reset();
		} else {
			((Semaphore) p).drainPermits();
		}
		return 0;
	}

	static final int manualResetEvent_Create(Object[] p, boolean initialSet) {
		Object[] pp = new Object[2];
		pp[0] = p[0];
		pp[1] = pp[0];
		// Manual-reset creation through event_Create, writing the new event back into p[0].
		int result = event_Create(pp, true, initialSet);
		if (p[0] != pp[0] && p[0] != pp[1]) system.fpc_var_copyout_mismatch(3222, 26);
		p[0] = pp[0];
		return result;
	}

	static final int autoResetEvent_Create(Object[] p, boolean initialSet) {
		Object[] pp = new Object[2];
		pp[0] = p[0];
		pp[1] = pp[0];
		int result = event_Create(pp, false, initialSet);
		if (p[0] != pp[0] && p[0] != pp[1]) system.fpc_var_copyout_mismatch(3227, 26);
		p[0] = pp[0];
		return result;
	}

	static final int autoResetEvent_CreateNotSignaled(Object[] p) {
		Object[] pp = new Object[2];
		pp[0] = p[0];
		pp[1] = pp[0];
		// canStart, wasStarted and wasStopped are created this way, so each signal is used up by
		// one wait.
		int result = autoResetEvent_Create(pp, false);
		if (p[0] != pp[0] && p[0] != pp[1]) system.fpc_var_copyout_mismatch(3237, 36);
		p[0] = pp[0];
		return result;
	}

	static final void mtSync_Construct(TElMtSync p) {
		// Puts a sync object in the unstarted state: flags false, events null, thread and
		// semaphores passed through their construct helpers; mtSync_Create fills them in.
		p.wasCreated = false;
		p.csWasInitialized = false;
		p.csWasEntered = false;
		TElLZFindThread[] threads = new TElLZFindThread[2];
		threads[0] = p.thread;
		threads[1] = threads[0];
		thread_Construct(threads);
		if (p.thread != threads[0] && p.thread != threads[1]) system.fpc_var_copyout_mismatch(3248, 28);
		p.thread = threads[0];
		Object[] events = new Object[2];
		events[0] = p.canStart;
		events[1] = events[0];
		event_Construct(events);
		if (p.canStart != events[0] && p.canStart != events[1]) system.fpc_var_copyout_mismatch(3249, 29);
		p.canStart = events[0];
		events = new Object[2];
		events[0] = p.wasStarted;
		events[1] = events[0];
		event_Construct(events);
		if (p.wasStarted != events[0] && p.wasStarted != events[1]) system.fpc_var_copyout_mismatch(3250, 31);
		p.wasStarted = events[0];
		events = new Object[2];
		events[0] = p.wasStopped;
		events[1] = events[0];
		event_Construct(events);
		if (p.wasStopped != events[0] && p.wasStopped != events[1]) system.fpc_var_copyout_mismatch(3251, 31);
		p.wasStopped = events[0];
		Semaphore[] semaphores = new Semaphore[2];
		semaphores[0] = p.freeSemaphore;
		semaphores[1] = semaphores[0];
		semaphore_Construct(semaphores);
		if (p.freeSemaphore != semaphores[0] && p.freeSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3252, 38);
		p.freeSemaphore = semaphores[0];
		semaphores = new Semaphore[2];
		semaphores[0] = p.filledSemaphore;
		semaphores[1] = semaphores[0];
		semaphore_Construct(semaphores);
		if (p.filledSemaphore != semaphores[0] && p.filledSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3253, 40);
		p.filledSemaphore = semaphores[0];
	}

	static final void mtSync_GetNextBlock(TElMtSync p) throws Exception {
		// Consumer side of the block hand-off. After the first block it drops the lock held on the
		// block just read, counts it and returns its slot through freeSemaphore. On first use it
		// resets the flags and events, signals canStart and waits for wasStarted.
		if (!p.needStart) {
			TElCriticalSection[] sections = new TElCriticalSection[2];
			sections[0] = p.cs;
			sections[1] = sections[0];
			criticalSection_Leave(sections);
			if (p.cs != sections[0] && p.cs != sections[1]) system.fpc_var_copyout_mismatch(3274, 31);
			p.cs = sections[0];
			p.csWasEntered = false;
			p.numProcessedBlocks++;
			Semaphore[] semaphores = new Semaphore[2];
			semaphores[0] = p.freeSemaphore;
			semaphores[1] = semaphores[0];
			semaphore_Release1(semaphores);
			if (p.freeSemaphore != semaphores[0] && p.freeSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3277, 39);
			p.freeSemaphore = semaphores[0];
		} else {
			// numProcessedBlocks is 1 while the first block is read, so the consumer's slot
			// (numProcessedBlocks - 1) & mask starts at 0, like the producer's first block.
			p.numProcessedBlocks = 1;
			p.needStart = false;
			p.stopWriting = false;
			p.exitt = false;
			event_Reset(p.wasStarted);
			event_Reset(p.wasStopped);
			event_Set(p.canStart);
			event_Wait(p.wasStarted);
		}
		// Next it waits for a filled block and holds cs while reading it. The hash thread takes
		// the locks before moving the window, so bytes cannot shift under a reader.
		Semaphore[] semaphores = new Semaphore[2];
		semaphores[0] = p.filledSemaphore;
		semaphores[1] = semaphores[0];
		semaphore_Wait(semaphores);
		if (p.filledSemaphore != semaphores[0] && p.filledSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3279, 35);
		p.filledSemaphore = semaphores[0];
		TElCriticalSection[] sections = new TElCriticalSection[2];
		sections[0] = p.cs;
		sections[1] = sections[0];
		criticalSection_Enter(sections);
		if (p.cs != sections[0] && p.cs != sections[1]) system.fpc_var_copyout_mismatch(3280, 29);
		p.cs = sections[0];
		p.csWasEntered = true;
	}

	static final void mtSync_StopWriting(TElMtSync p) {
		// myNumBlocks is how many blocks the consumer has taken.
		int myNumBlocks = p.numProcessedBlocks;
		TElLZFindThread[] threads = new TElLZFindThread[2];
		threads[0] = p.thread;
		threads[1] = threads[0];
		boolean wasCreated = thread_WasCreated(threads);
		if (p.thread != threads[0] && p.thread != threads[1]) system.fpc_var_copyout_mismatch(3293, 36);
		p.thread = threads[0];
		// Acts only on a running producer: sets stopWriting, drops the lock, and adds a free
		// permit, so a producer blocked waiting for a free slot wakes and reaches its stopWriting
		// check.
		if (wasCreated && !p.needStart) {
			p.stopWriting = true;
			if (p.csWasEntered) {
				TElCriticalSection[] sections = new TElCriticalSection[2];
				sections[0] = p.cs;
				sections[1] = sections[0];
				criticalSection_Leave(sections);
				if (p.cs != sections[0] && p.cs != sections[1]) system.fpc_var_copyout_mismatch(3298, 31);
				p.cs = sections[0];
				p.csWasEntered = false;
			}
			Semaphore[] semaphores = new Semaphore[2];
			semaphores[0] = p.freeSemaphore;
			semaphores[1] = semaphores[0];
			semaphore_Release1(semaphores);
			if (p.freeSemaphore != semaphores[0] && p.freeSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3301, 37);
			p.freeSemaphore = semaphores[0];
			// After wasStopped, numProcessedBlocks holds how many blocks the producer made; each
			// one made but not consumed is taken from filled and its slot freed, so no stale block
			// survives into the next start. Example: 5 taken, 7 made gives two rounds.
			event_Wait(p.wasStopped);
			for (; p.numProcessedBlocks != myNumBlocks; myNumBlocks++) {
				semaphores = new Semaphore[2];
				semaphores[0] = p.filledSemaphore;
				semaphores[1] = semaphores[0];
				semaphore_Wait(semaphores);
				if (p.filledSemaphore != semaphores[0] && p.filledSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3307, 37);
				p.filledSemaphore = semaphores[0];
				semaphores = new Semaphore[2];
				semaphores[0] = p.freeSemaphore;
				semaphores[1] = semaphores[0];
				semaphore_Release1(semaphores);
				if (p.freeSemaphore != semaphores[0] && p.freeSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3308, 39);
				p.freeSemaphore = semaphores[0];
			}
			// needStart makes the next mtSync_GetNextBlock restart the producer.
			p.needStart = true;
		}
	}

	static final void mtSync_Destruct(TElMtSync p) {
		TElLZFindThread[] threads = new TElLZFindThread[2];
		threads[0] = p.thread;
		threads[1] = threads[0];
		boolean wasCreated = thread_WasCreated(threads);
		if (p.thread != threads[0] && p.thread != threads[1]) system.fpc_var_copyout_mismatch(3318, 33);
		p.thread = threads[0];
		// Stops the producer, sets exitt and, if it waits at canStart, wakes it so its loop sees
		// exitt and returns; the thread is then waited for and closed.
		if (wasCreated) {
			mtSync_StopWriting(p);
			p.exitt = true;
			if (p.needStart) event_Set(p.canStart);
			threads = new TElLZFindThread[2];
			threads[0] = p.thread;
			threads[1] = threads[0];
			thread_Wait(threads);
			if (p.thread != threads[0] && p.thread != threads[1]) system.fpc_var_copyout_mismatch(3324, 25);
			p.thread = threads[0];
			threads = new TElLZFindThread[2];
			threads[0] = p.thread;
			threads[1] = threads[0];
			thread_Close(threads);
			if (p.thread != threads[0] && p.thread != threads[1]) system.fpc_var_copyout_mismatch(3325, 26);
			p.thread = threads[0];
		}
		// The lock, events and semaphores are released next; wasCreated false lets mtSync_Create2
		// build everything again.
		if (p.csWasInitialized) {
			TElCriticalSection[] sections = new TElCriticalSection[2];
			sections[0] = p.cs;
			sections[1] = sections[0];
			criticalSection_Delete(sections);
			if (p.cs != sections[0] && p.cs != sections[1]) system.fpc_var_copyout_mismatch(3329, 32);
			p.cs = sections[0];
			p.csWasInitialized = false;
		}
		event_Close(p.canStart);
		event_Close(p.wasStarted);
		event_Close(p.wasStopped);
		Semaphore[] semaphores = new Semaphore[2];
		semaphores[0] = p.freeSemaphore;
		semaphores[1] = semaphores[0];
		semaphore_Close(semaphores);
		if (p.freeSemaphore != semaphores[0] && p.freeSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3336, 34);
		p.freeSemaphore = semaphores[0];
		semaphores = new Semaphore[2];
		semaphores[0] = p.filledSemaphore;
		semaphores[1] = semaphores[0];
		semaphore_Close(semaphores);
		if (p.filledSemaphore != semaphores[0] && p.filledSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3337, 36);
		p.filledSemaphore = semaphores[0];
		p.wasCreated = false;
	}

	static final int mtSync_Create2(TElMtSync p, THREAD_FUNC_TYPE startAddress, Object obj, int numBlocks) throws InterruptedException {
		// Already set up: nothing to do. Each step below that fails returns SZ_ERROR_THREAD, and
		// mtSync_Create then destructs whatever was made.
		if (p.wasCreated) return SZ_OK;

		TElCriticalSection[] sections = new TElCriticalSection[2];
		sections[0] = p.cs;
		sections[1] = sections[0];
		int res = criticalSection_Init(sections);
		if (p.cs != sections[0] && p.cs != sections[1]) system.fpc_var_copyout_mismatch(3353, 31);
		p.cs = sections[0];
		if (res != 0) return SZ_ERROR_THREAD;
		p.csWasInitialized = true;

		Object[] events = new Object[2];
		events[0] = p.canStart;
		events[1] = events[0];
		res = autoResetEvent_CreateNotSignaled(events);
		if (p.canStart != events[0] && p.canStart != events[1]) system.fpc_var_copyout_mismatch(3356, 49);
		p.canStart = events[0];
		if (res != 0) return SZ_ERROR_THREAD;

		events = new Object[2];
		events[0] = p.wasStarted;
		events[1] = events[0];
		res = autoResetEvent_CreateNotSignaled(events);
		if (p.wasStarted != events[0] && p.wasStarted != events[1]) system.fpc_var_copyout_mismatch(3357, 51);
		p.wasStarted = events[0];
		if (res != 0) return SZ_ERROR_THREAD;

		events = new Object[2];
		events[0] = p.wasStopped;
		events[1] = events[0];
		res = autoResetEvent_CreateNotSignaled(events);
		if (p.wasStopped != events[0] && p.wasStopped != events[1]) system.fpc_var_copyout_mismatch(3358, 51);
		p.wasStopped = events[0];
		if (res != 0) return SZ_ERROR_THREAD;

		Semaphore[] semaphores = new Semaphore[2];
		semaphores[0] = p.freeSemaphore;
		semaphores[1] = semaphores[0];
		// numBlocks free slots of numBlocks + 1 and none filled, so the producer can run up to
		// numBlocks blocks ahead of the consumer.
		res = semaphore_Create(semaphores, numBlocks, numBlocks + 1);
		if (p.freeSemaphore != semaphores[0] && p.freeSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3364, 38);
		p.freeSemaphore = semaphores[0];
		if (res != 0) return SZ_ERROR_THREAD;

		semaphores = new Semaphore[2];
		semaphores[0] = p.filledSemaphore;
		semaphores[1] = semaphores[0];
		res = semaphore_Create(semaphores, 0, numBlocks + 1);
		if (p.filledSemaphore != semaphores[0] && p.filledSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3365, 40);
		p.filledSemaphore = semaphores[0];
		if (res != 0) return SZ_ERROR_THREAD;

		// needStart is set before the thread exists, and the thread function first waits on
		// canStart, so nothing runs until the first mtSync_GetNextBlock.
		p.needStart = true;

		TElLZFindThread[] threads = new TElLZFindThread[2];
		threads[0] = p.thread;
		threads[1] = threads[0];
		res = thread_Create(threads, startAddress, obj);
		if (p.thread != threads[0] && p.thread != threads[1]) system.fpc_var_copyout_mismatch(3369, 28);
		p.thread = threads[0];
		if (res != 0) return SZ_ERROR_THREAD;

		p.wasCreated = true;
		return SZ_OK;
	}

	static final int mtSync_Create(TElMtSync p, THREAD_FUNC_TYPE startAddress, Object obj, int numBlocks) throws InterruptedException {
		int res = mtSync_Create2(p, startAddress, obj, numBlocks);
		// On failure the partly built object is destructed and the error returned.
		if (res != SZ_OK) mtSync_Destruct(p);
		return res;
	}

	static final void getHeads2(byte[] bufBase, int bufBasePos, int lzPos, int[] hash, int fixedHashSize, int hashMask, int[] hashBuf, int hashBufPos, int num, int[] crc) {
		// For num consecutive positions, writes into hashBuf the distance back to the previous
		// position with the same hash and makes the position the new head. Example: lzPos 5000 and
		// head 4990 store 10; an empty head 0 stores 5000, which is out of range once it reaches
		// cyclicBufferSize.
		while (num != 0) {
			int next = bufBasePos + 1;
			// Two bytes little-endian plus fixedHashSize.
			int hashValue = ((bufBase[bufBasePos] & 0xFF) | ((bufBase[next] & 0xFF) << 8)) + fixedHashSize;
			hashBuf[hashBufPos] = lzPos - hash[hashValue];
			hash[hashValue] = lzPos;
			hashBufPos++;
			lzPos++;
			num--;
			bufBasePos = next;
		}
	}

	static final void getHeads3(byte[] bufBase, int bufBasePos, int lzPos, int[] hash, int fixedHashSize, int hashMask, int[] hashBuf, int hashBufPos, int num, int[] crc) {
		while (num != 0) {
			int next = bufBasePos + 1;
			// Same 3-byte mixing as bt3GetMatchesHash3Calc, masked and moved past the fixed
			// tables.
			int temp = (bufBase[next] & 0xFF) ^ crc[bufBase[bufBasePos] & 0xFF];
			int hashValue = ((((bufBase[bufBasePos + 2] & 0xFF) << 8) ^ temp) & hashMask) + fixedHashSize;
			hashBuf[hashBufPos] = lzPos - hash[hashValue];
			hash[hashValue] = lzPos;
			hashBufPos++;
			lzPos++;
			num--;
			bufBasePos = next;
		}
	}

	static final void getHeads4(byte[] bufBase, int bufBasePos, int lzPos, int[] hash, int fixedHashSize, int hashMask, int[] hashBuf, int hashBufPos, int num, int[] crc) {
		while (num != 0) {
			int next = bufBasePos + 1;
			// Same 4-byte mixing as bt4GetMatchesHash4Calc.
			int temp = (bufBase[next] & 0xFF) ^ crc[bufBase[bufBasePos] & 0xFF] ^ ((bufBase[bufBasePos + 2] & 0xFF) << 8);
			int hashValue = (((crc[bufBase[bufBasePos + 3] & 0xFF] << 5) ^ temp) & hashMask) + fixedHashSize;
			hashBuf[hashBufPos] = lzPos - hash[hashValue];
			hash[hashValue] = lzPos;
			hashBufPos++;
			lzPos++;
			num--;
			bufBasePos = next;
		}
	}

	static final void getHeads4b(byte[] bufBase, int bufBasePos, int lzPos, int[] hash, int fixedHashSize, int hashMask, int[] hashBuf, int hashBufPos, int num, int[] crc) {
		while (num != 0) {
			int next = bufBasePos + 1;
			int temp = (bufBase[next] & 0xFF) ^ crc[bufBase[bufBasePos] & 0xFF] ^ ((bufBase[bufBasePos + 2] & 0xFF) << 8);
			// Variant that shifts byte 3 by 16 directly instead of mixing in its table entry.
			int hashValue = ((((bufBase[bufBasePos + 3] & 0xFF) << 16) ^ temp) & hashMask) + fixedHashSize;
			hashBuf[hashBufPos] = lzPos - hash[hashValue];
			hash[hashValue] = lzPos;
			hashBufPos++;
			lzPos++;
			num--;
			bufBasePos = next;
		}
	}

	/**
	 * This thread procedure generates hash values for the input stream
	 * @param p match finder object
	 */
	static final void hashThreadFunc(TElMatchFinderMt p) {
		// Producer of hash blocks. Each canStart begins a run that ends either on stopWriting,
		// reporting the block count and signalling wasStopped before waiting again, or on exitt,
		// returning. While the window has room it fills one block per free slot; otherwise it
		// moves the window under both locks.
		TElMtSync sync = p.hashSync;
		outer: while (true) {
			event_Wait(sync.canStart);
			event_Set(sync.wasStarted);
			int numBlocks = 0;
			while (!sync.exitt) {
				if (sync.stopWriting) {
					sync.numProcessedBlocks = numBlocks;
					event_Set(sync.wasStopped);
					continue outer;
				}
				TElMatchFinder mf = p.MatchFinder;
				if (!matchFinder_NeedMove(mf)) {
					Semaphore[] semaphores = new Semaphore[2];
					semaphores[0] = sync.freeSemaphore;
					semaphores[1] = semaphores[0];
					semaphore_Wait(semaphores);
					if (sync.freeSemaphore != semaphores[0] && sync.freeSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3563, 37);
					sync.freeSemaphore = semaphores[0];
					matchFinder_ReadIfRequired(mf);
					// Near the top of the range the hash thread's positions and its main heads
					// (hashMask + 1 entries from fixedHashSize) are rebased; the fixed tables are
					// rebased in matchFinderMt_Normalize and the links in btFillBlock.
					if ((mf.pos ^ 0x80000000) > ((kMtMaxValForNormalize - kMtHashBlockSize) ^ 0x80000000)) {
						int subValue = mf.pos - mf.historySize - 1;
						matchFinder_ReduceOffsets(mf, subValue);
						matchFinder_Normalize3(subValue, mf.hash, mf.fixedHashSize, mf.hashMask + 1);
					}
					// each hash block is kMtHashBlockSize (1 << 13) entries
					int hashBufPos = (numBlocks & kMtHashNumBlocksMask) << 13;
					numBlocks++;
					// Block layout: word 0 is the used length counting both header words, word 1
					// the bytes available at the block start, then one distance per hashed
					// position. Example: 300 bytes and 4 hash bytes give 297 distances and word 0
					// of 299.
					int num = mf.streamPos - mf.pos;
					p.hashBuf[hashBufPos] = 2;
					p.hashBuf[hashBufPos + 1] = num;
					// With fewer bytes than one hash needs, no distances are written, yet pos
					// still advances over all remaining bytes.
					if ((mf.numHashBytes ^ 0x80000000) <= (num ^ 0x80000000)) {
						num = num - mf.numHashBytes + 1;
						if ((num ^ 0x80000000) > ((kMtHashBlockSize - 2) ^ 0x80000000)) num = kMtHashBlockSize - 2;
						p.GetHeadsFunc.invoke(mf.bufferBase, mf.buffer, mf.pos, mf.hash, mf.fixedHashSize, mf.hashMask, p.hashBuf, hashBufPos + 2, num, mf.crc);
						p.hashBuf[hashBufPos] += num;
					}
					// mf.pos and mf.buffer track the hash thread's progress; the tree thread works
					// from its own copies in p.
					mf.pos += num;
					mf.buffer += num;
					semaphores = new Semaphore[2];
					semaphores[0] = sync.filledSemaphore;
					semaphores[1] = semaphores[0];
					semaphore_Release1(semaphores);
					if (sync.filledSemaphore != semaphores[0] && sync.filledSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3613, 43);
					sync.filledSemaphore = semaphores[0];
					continue;
				}
				// Window move under the tree lock, then the hash lock, so no consumer reads a
				// block while bytes shift; pointerToCurPos and p.buffer shift by the same offset.
				// Example: buffer 900000 moved to 600000 subtracts 300000 from both.
				TElCriticalSection[] sections = new TElCriticalSection[2];
				sections[0] = p.btSync.cs;
				sections[1] = sections[0];
				criticalSection_Enter(sections);
				if (p.btSync.cs != sections[0] && p.btSync.cs != sections[1]) system.fpc_var_copyout_mismatch(3549, 43);
				p.btSync.cs = sections[0];
				sections = new TElCriticalSection[2];
				sections[0] = p.hashSync.cs;
				sections[1] = sections[0];
				criticalSection_Enter(sections);
				if (p.hashSync.cs != sections[0] && p.hashSync.cs != sections[1]) system.fpc_var_copyout_mismatch(3550, 45);
				p.hashSync.cs = sections[0];
				int beforePtr = inline_MatchFinder_GetPointerToCurrentPos(mf);
				matchFinder_MoveBlock(mf);
				int offset = beforePtr - inline_MatchFinder_GetPointerToCurrentPos(mf);
				p.pointerToCurPos -= offset;
				p.buffer -= offset;
				sections = new TElCriticalSection[2];
				sections[0] = p.btSync.cs;
				sections[1] = sections[0];
				criticalSection_Leave(sections);
				if (p.btSync.cs != sections[0] && p.btSync.cs != sections[1]) system.fpc_var_copyout_mismatch(3558, 43);
				p.btSync.cs = sections[0];
				sections = new TElCriticalSection[2];
				sections[0] = p.hashSync.cs;
				sections[1] = sections[0];
				criticalSection_Leave(sections);
				if (p.hashSync.cs != sections[0] && p.hashSync.cs != sections[1]) system.fpc_var_copyout_mismatch(3559, 45);
				p.hashSync.cs = sections[0];
			}
			return;
		}
	}

	/**
	 *  Loads new addresses produced by the hash thread
	 * @param p match finder
	 */
	static final void matchFinderMt_GetNextBlock_Hash(TElMatchFinderMt p) throws Exception {
		mtSync_GetNextBlock(p.hashSync);
		// Reads the header of the block just obtained: hashBufPosLimit is the block end,
		// hashNumAvail the bytes available, and hashBufPos ends on the first distance. Example:
		// numProcessedBlocks 10 gives slot 9 & 7 = 1, start 8192.
		p.hashBufPos = ((p.hashSync.numProcessedBlocks - 1) & kMtHashNumBlocksMask) << 13;
		p.hashBufPosLimit = p.hashBufPos;
		p.hashBufPosLimit += p.hashBuf[p.hashBufPos];
		p.hashBufPos++;
		p.hashNumAvail = p.hashBuf[p.hashBufPos];
		p.hashBufPos++;
	}

	/**
	 * Fills one block of the binary tree buffer
	 * @param p matchfinder object
	 * @param distances destination array
	 * @param offset start of the block in the destination array
	 */
	static final void btGetMatches(TElMatchFinderMt p, int[] distances, int offset) throws Exception {
		// Block layout written: distances[offset] is the ints used and distances[offset + 1] the
		// bytes available. Then, for each position, a count n is followed by n ints of (length,
		// distance - 1) pairs.
		int limit = kMtBtBlockSize - (p.matchMaxLen << 1);
		int numAvailPos = offset + 1;
		distances[numAvailPos] = p.hashNumAvail;
		int curPos = 2;
		int numProcessed = 0;

		while ((limit ^ 0x80000000) > (curPos ^ 0x80000000)) {
			// Distances still pending in the current hash block.
			if (p.hashBufPosLimit != p.hashBufPos) {
				int size = p.hashBufPosLimit - p.hashBufPos;
				int lenLimit = p.matchMaxLen;
				int pos = p.pos;
				int cyclicBufferPos = p.cyclicBufferPos;
				// Near the end lenLimit follows the bytes left and size is cut to fit. Example:
				// hashNumAvail 300 and matchMaxLen 273 give lenLimit 273 and at most 28 positions;
				// later each pass handles one.
				if ((p.hashNumAvail ^ 0x80000000) <= (lenLimit ^ 0x80000000)) lenLimit = p.hashNumAvail;
				int count = p.hashNumAvail - lenLimit + 1;
				if ((size ^ 0x80000000) > (count ^ 0x80000000)) size = count;
				// Size is also cut at the end of the cyclic buffer, so cyclicBufferPos can wrap
				// below.
				count = p.cyclicBufferSize - cyclicBufferPos;
				if ((size ^ 0x80000000) > (count ^ 0x80000000)) size = count;
				for (; (limit ^ 0x80000000) > (curPos ^ 0x80000000) && size != 0; size--) {
					int start = offset + curPos;
					// The candidate is pos minus the hash thread's distance, and the start maxLen
					// reports only matches of at least numHashBytes. The returned index minus
					// start is 1 plus the pair ints written.
					int num = getMatchesSpec1(p.MatchFinder, lenLimit, pos - p.hashBuf[p.hashBufPos], pos, p.buffer, p.son, cyclicBufferPos, p.cyclicBufferSize, p.cutValue, distances, start + 1, p.numHashBytes - 1) - start;
					p.hashBufPos++;
					// The count slot holds the number of pair ints, num - 1.
					distances[start] = num - 1;
					curPos += num;
					cyclicBufferPos++;
					pos++;
					p.buffer++;
				}
				numProcessed += pos - p.pos;
				p.hashNumAvail -= pos - p.pos;
				p.pos = pos;
				if (p.cyclicBufferSize == cyclicBufferPos) cyclicBufferPos = 0;
				p.cyclicBufferPos = cyclicBufferPos;
				continue;
			}
			// Hash block used up: fetch the next one and update the available count. If fewer than
			// numHashBytes bytes remain, each is written as a position with count 0 and the block
			// ends.
			matchFinderMt_GetNextBlock_Hash(p);
			distances[numAvailPos] = numProcessed + p.hashNumAvail;
			if ((p.numHashBytes ^ 0x80000000) > (p.hashNumAvail ^ 0x80000000)) {
				distances[offset] = p.hashNumAvail + curPos;
				int i = offset + curPos;
				while (p.hashNumAvail != 0) {
					distances[i] = 0;
					i++;
					p.hashNumAvail--;
				}
				return;
			}
		}
		// Normal end: store the ints used.
		distances[offset] = curPos;
	}

	/**
	 * @param p match finder object
	 * @param numBlocks index of the block to fill
	 */
	static final void btFillBlock(TElMatchFinderMt p, int numBlocks) throws Exception {
		TElMtSync sync = p.hashSync;
		// The hash lock is held while filling, so the hash thread cannot move the window under
		// btGetMatches. On the first block needStart is still set, and mtSync_GetNextBlock takes
		// the lock itself.
		if (!sync.needStart) {
			TElCriticalSection[] sections = new TElCriticalSection[2];
			sections[0] = sync.cs;
			sections[1] = sections[0];
			criticalSection_Enter(sections);
			if (sync.cs != sections[0] && sync.cs != sections[1]) system.fpc_var_copyout_mismatch(3913, 34);
			sync.cs = sections[0];
			sync.csWasEntered = true;
		}
		// each bt block is kMtBtBlockSize (1 << 14) entries
		btGetMatches(p, p.hashBuf, p.btBuf + ((numBlocks & kMtBtNumBlocksMask) << 14));
		// Rebases the links only: 2 * cyclicBufferSize entries from son, by pos -
		// cyclicBufferSize, which leaves pos at cyclicBufferSize.
		if ((p.pos ^ 0x80000000) > ((kMtMaxValForNormalize - kMtBtBlockSize) ^ 0x80000000)) {
			int subValue = p.pos - p.cyclicBufferSize;
			matchFinder_Normalize3(subValue, p.hash, p.son, p.cyclicBufferSize << 1);
			p.pos -= subValue;
		}
		if (!sync.needStart) {
			TElCriticalSection[] sections = new TElCriticalSection[2];
			sections[0] = sync.cs;
			sections[1] = sections[0];
			criticalSection_Leave(sections);
			if (sync.cs != sections[0] && sync.cs != sections[1]) system.fpc_var_copyout_mismatch(3938, 34);
			sync.cs = sections[0];
			sync.csWasEntered = false;
		}
	}

	/**
	 * This thread procedure generates matches from the hash values
	 * @param mt match finder object
	 */
	static final void btThreadFunc(TElMatchFinderMt mt) throws Exception {
		// Producer of tree blocks and consumer of hash blocks: each block waits for a free slot,
		// is filled by btFillBlock and is published through filled. On stopWriting the hash thread
		// is stopped too before wasStopped is signalled.
		TElMtSync sync = mt.btSync;
		outer: while (true) {
			event_Wait(sync.canStart);
			event_Set(sync.wasStarted);
			int numBlocks = 0;
			while (!sync.exitt) {
				if (sync.stopWriting) {
					sync.numProcessedBlocks = numBlocks;
					mtSync_StopWriting(mt.hashSync);
					event_Set(sync.wasStopped);
					continue outer;
				}
				Semaphore[] semaphores = new Semaphore[2];
				semaphores[0] = sync.freeSemaphore;
				semaphores[1] = semaphores[0];
				semaphore_Wait(semaphores);
				if (sync.freeSemaphore != semaphores[0] && sync.freeSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3976, 37);
				sync.freeSemaphore = semaphores[0];
				btFillBlock(mt, numBlocks);
				numBlocks++;
				semaphores = new Semaphore[2];
				semaphores[0] = sync.filledSemaphore;
				semaphores[1] = semaphores[0];
				semaphore_Release1(semaphores);
				if (sync.filledSemaphore != semaphores[0] && sync.filledSemaphore != semaphores[1]) system.fpc_var_copyout_mismatch(3979, 43);
				sync.filledSemaphore = semaphores[0];
			}
			return;
		}
	}

	public static final void matchFinderMt_Construct(TElMatchFinderMt p) {
		// An empty hashBuf makes matchFinderMt_Create allocate it.
		p.hashBuf = new int[0];
		mtSync_Construct(p.hashSync);
		mtSync_Construct(p.btSync);
	}

	/**
	 *  Frees the hash buffer
	 * @param p match finder object
	 */
	static final void matchFinderMt_FreeMem(TElMatchFinderMt p, ISzAlloc[] alloc) {
		alloc[0].Free.invoke(p.hashBuf);
		p.hashBuf = new int[0];
	}

	/**
	 * @param p match finder object
	 */
	public static final void matchFinderMt_Destruct(TElMatchFinderMt p, ISzAlloc[] alloc) {
		// Both threads are stopped and joined before the shared buffer is freed.
		mtSync_Destruct(p.hashSync);
		mtSync_Destruct(p.btSync);
		ISzAlloc[] pp_alloc = new ISzAlloc[2];
		pp_alloc[0] = alloc[0];
		pp_alloc[1] = pp_alloc[0];
		matchFinderMt_FreeMem(p, pp_alloc);
		if (alloc[0] != pp_alloc[0] && alloc[0] != pp_alloc[1]) system.fpc_var_copyout_mismatch(4020, 33);
		alloc[0] = pp_alloc[0];
	}

	/**
	 * Thread entry point for the hash thread
	 */
	static final int hashThreadFunc2(Object p) {
		hashThreadFunc((TElMatchFinderMt) p);
		return 0;
	}

	/**
	 * Thread entry point for the binary tree thread
	 */
	static final int btThreadFunc2(Object obj) throws Exception {
		byte[] allocaDummy = new byte[384];
		for (int i = 0; i <= 15; i++) {
			allocaDummy[i] = 0;
		}
		if ((allocaDummy[0] & 0xFF) == 0) {
			btThreadFunc((TElMatchFinderMt) obj);
		}
		return 0;
	}

	public static final int matchFinderMt_Create(TElMatchFinderMt mt, int historySize, int keepAddBufferBefore, int matchMaxLen, int keepAddBufferAfter, ISzAlloc[] alloc) throws InterruptedException {
		TElMatchFinder mf = mt.MatchFinder;
		mt.historySize = historySize;
		int result;
		// Unsigned check that matchMaxLen * 4 is below 16384, else SZ_ERROR_PARAM. Example: 273 *
		// 4 = 1092 passes.
		if (((matchMaxLen << 2) ^ 0x80000000) < (kMtBtBlockSize ^ 0x80000000)) {
			result = SZ_ERROR_MEM;
			if ((mt.hashBuf != null ? mt.hashBuf.length : 0) == 0) {
				// One int array holds both areas: 65536 ints of hash blocks, then 1048576 ints of
				// tree blocks starting at btBuf.
				mt.hashBuf = (int[]) alloc[0].Alloc.invoke(mt.hashBuf.getClass(), kHashBufferSize + kBtBufferSize);
				if ((mt.hashBuf != null ? mt.hashBuf.length : 0) == 0) return result;
				mt.btBuf = 0;
				mt.btBuf += kHashBufferSize;
			}
			// The history kept behind the window grows by both buffer sizes and the lookahead by
			// one hash block.
			int before = kHashBufferSize + kBtBufferSize + keepAddBufferBefore;
			int after = keepAddBufferAfter + kMtHashBlockSize;
			ISzAlloc[] pp_alloc = new ISzAlloc[2];
			pp_alloc[0] = alloc[0];
			pp_alloc[1] = pp_alloc[0];
			boolean created = matchFinder_Create(mf, historySize, before, matchMaxLen, after, pp_alloc);
			if (alloc[0] != pp_alloc[0] && alloc[0] != pp_alloc[1]) system.fpc_var_copyout_mismatch(4077, 105);
			alloc[0] = pp_alloc[0];
			// If the window fails, result stays SZ_ERROR_MEM. Otherwise the hash thread is created
			// before the tree thread, and a failure of either returns its code.
			if (created) {
				result = mtSync_Create(mt.hashSync, new THREAD_FUNC_TYPE(SBLzmaCommon.class, "hashThreadFunc2", new Class[] {Object.class}), mt, kMtHashNumBlocks);
				if (result == SZ_OK) {
					result = mtSync_Create(mt.btSync, new THREAD_FUNC_TYPE(SBLzmaCommon.class, "btThreadFunc2", new Class[] {Object.class}), mt, kMtBtNumBlocks);
				}
			}
		}
		else result = SZ_ERROR_PARAM;
		return result;
	}

	static final void matchFinderMt_Init(Object p) {
		TElMatchFinderMt mt = (TElMatchFinderMt) p;
		TElMatchFinder mf = mt.MatchFinder;
		// Cleared read positions make the first GetNumAvailableBytes or Skip fetch a block; the
		// window is set up without reading, as the hash thread reads.
		mt.btBufPos = 0;
		mt.btBufPosLimit = 0;
		mt.hashBufPos = 0;
		mt.hashBufPosLimit = 0;
		matchFinder_Init_2(mf, false);
		mt.pointerToCurPos = inline_MatchFinder_GetPointerToCurrentPos(mf);
		mt.btNumAvailBytes = 0;
		// lzPos starts at historySize + 1, the value mf.pos has after init; the tree thread's
		// fields are copied here so it does not share them with the hash thread.
		mt.lzPos = mt.historySize + 1;
		mt.hash = mf.hash;
		mt.fixedHashSize = mf.fixedHashSize;
		mt.crc = mf.crc;
		mt.son = mf.son;
		mt.matchMaxLen = mf.matchMaxLen;
		mt.numHashBytes = mf.numHashBytes;
		mt.pos = mf.pos;
		mt.buffer = mf.buffer;
		mt.cyclicBufferPos = mf.cyclicBufferPos;
		mt.cyclicBufferSize = mf.cyclicBufferSize;
		mt.cutValue = mf.cutValue;
	}

	public static final void matchFinderMt_ReleaseStream(TElMatchFinderMt p) {
		// Stopping the tree thread also stops the hash thread, since btThreadFunc calls
		// mtSync_StopWriting on hashSync.
		mtSync_StopWriting(p.btSync);
	}

	/**   
	 * @param p match finder object 
	 */
	static final void matchFinderMt_Normalize(TElMatchFinderMt p) {
		// Only the fixed 2- and 3-byte heads, which the caller's thread updates, are rebased,
		// bringing lzPos back to historySize + 1.
		matchFinder_Normalize3(p.lzPos - p.historySize - 1, p.hash, 0, p.fixedHashSize);
		p.lzPos = p.historySize + 1;
	}

	/**
	 * @param p match finder object
	 */
	static final void matchFinderMt_GetNextBlock_Bt(TElMatchFinderMt p) throws Exception {
		mtSync_GetNextBlock(p.btSync);
		// Reads the tree block header: btBufPosLimit is its end, btNumAvailBytes the bytes
		// available, and btBufPos the first count; lzPos is rebased when near the top.
		p.btBufPos = ((p.btSync.numProcessedBlocks - 1) & kMtBtNumBlocksMask) << 14;
		p.btBufPosLimit = p.btBufPos;
		p.btBufPosLimit += p.hashBuf[p.btBuf + p.btBufPos];
		p.btBufPos++;
		p.btNumAvailBytes = p.hashBuf[p.btBuf + p.btBufPos];
		p.btBufPos++;
		if ((p.lzPos ^ 0x80000000) >= ((kMtMaxValForNormalize - kMtBtBlockSize) ^ 0x80000000)) matchFinderMt_Normalize(p);
	}

	/**   
	 * @param p match finder object
	 */
	static final int matchFinderMt_GetPointerToCurrentPos(Object p) {
		return ((TElMatchFinderMt) p).pointerToCurPos;
	}

	static final class MtNumAvailableVars {
		TElMatchFinderMt mt;
	}

	public static final void mtGetNumAvailableBytesGetNextBlockIfRequired(MtNumAvailableVars vars) throws Exception {
		// A block is fetched only when the current one is used up, so repeated calls return the
		// same count.
		if (vars.mt.btBufPosLimit == vars.mt.btBufPos)
			matchFinderMt_GetNextBlock_Bt(vars.mt);
	}

	static final int matchFinderMt_GetNumAvailableBytes(Object p) throws Exception {
		MtNumAvailableVars vars = new MtNumAvailableVars();
		vars.mt = (TElMatchFinderMt) p;
		mtGetNumAvailableBytesGetNextBlockIfRequired(vars);
		return vars.mt.btNumAvailBytes;
	}

	static final class MixMatches2Vars {
		TElMatchFinderMt mt;
		byte[] bufBase;
		int h2;
		int cur;
	}

	public static final void mixMatches2MtHash2Calc(MixMatches2Vars vars) {
		int temp = vars.mt.crc[vars.bufBase[vars.cur] & 0xFF] ^ (vars.bufBase[vars.cur + 1] & 0xFF);
		vars.h2 = temp & (kHash2Size - 1);
	}

	static final int mixMatches2(Object p, int matchMinPos, int[] distances) {
		MixMatches2Vars vars = new MixMatches2Vars();
		int offset = 0;
		vars.mt = (TElMatchFinderMt) p;
		vars.bufBase = vars.mt.MatchFinder.bufferBase;
		int[] hash = vars.mt.hash;
		vars.cur = vars.mt.pointerToCurPos;
		int lzPos = vars.mt.lzPos;
		mixMatches2MtHash2Calc(vars);
		int curMatch = hash[vars.h2];
		hash[vars.h2] = lzPos;
		// A 2-byte candidate counts only at matchMinPos or later, and its byte is found through
		// the position difference. Example: lzPos 9000, curMatch 8990 and cur 500 compare index
		// 490 with 500 and record distance 9.
		if ((matchMinPos ^ 0x80000000) <= (curMatch ^ 0x80000000)) {
			if ((vars.bufBase[curMatch - lzPos + vars.cur] & 0xFF) == (vars.bufBase[vars.cur] & 0xFF)) {
				distances[0] = 2;
				distances[1] = lzPos - curMatch - 1;
				offset = 2;
			}
		}
		return offset;
	}

	static final class MixMatches3Vars {
		TElMatchFinderMt mt;
		byte[] bufBase;
		int h2;
		int h3;
		int cur;
	}

	public static final void mixMatches3MtHash3Calc(MixMatches3Vars vars) {
		int temp = vars.mt.crc[vars.bufBase[vars.cur] & 0xFF] ^ (vars.bufBase[vars.cur + 1] & 0xFF);
		vars.h2 = temp & (kHash2Size - 1);
		vars.h3 = (temp ^ ((vars.bufBase[vars.cur + 2] & 0xFF) << 8)) & 0xFFFF;
	}

	static final int mixMatches3(Object p, int matchMinPos, int[] distances) {
		MixMatches3Vars vars = new MixMatches3Vars();
		int offset = 0;
		vars.mt = (TElMatchFinderMt) p;
		vars.bufBase = vars.mt.MatchFinder.bufferBase;
		int[] hash = vars.mt.hash;
		vars.cur = vars.mt.pointerToCurPos;
		int lzPos = vars.mt.lzPos;
		mixMatches3MtHash3Calc(vars);
		int curMatch2 = hash[vars.h2];
		int curMatch3 = hash[vars.h3 + kFix3HashSize];
		hash[vars.h2] = lzPos;
		hash[vars.h3 + kFix3HashSize] = lzPos;
		// The 2-byte candidate must match byte 0; if byte 2 matches too it is reported as length 3
		// and the 3-byte table is not tested, otherwise as length 2.
		if ((curMatch2 ^ 0x80000000) >= (matchMinPos ^ 0x80000000)) {
			int delta = curMatch2 - lzPos;
			if ((vars.bufBase[vars.cur + delta] & 0xFF) == (vars.bufBase[vars.cur] & 0xFF)) {
				distances[1] = lzPos - curMatch2 - 1;
				offset = 2;
				if ((vars.bufBase[delta + 2 + vars.cur] & 0xFF) == (vars.bufBase[vars.cur + 2] & 0xFF)) {
					distances[0] = 3;
					return offset;
				}
				distances[0] = 2;
			}
		}

		// The 3-byte candidate is appended after any 2-byte pair.
		if ((curMatch3 ^ 0x80000000) >= (matchMinPos ^ 0x80000000)) {
			if ((vars.bufBase[curMatch3 - lzPos + vars.cur] & 0xFF) == (vars.bufBase[vars.cur] & 0xFF)) {
				distances[offset] = 3;
				distances[offset + 1] = lzPos - curMatch3 - 1;
				offset += 2;
			}
		}
		return offset;
	}

	static final class Mt2GetMatchesVars {
		TElMatchFinderMt mt;
	}

	public static final void mt2GetMatchesIncreaseLzPos(Mt2GetMatchesVars vars) {
		vars.mt.lzPos++;
		vars.mt.pointerToCurPos++;
	}

	static final int matchFinderMt2_GetMatches(Object p, int[] distances) {
		Mt2GetMatchesVars vars = new Mt2GetMatchesVars();
		vars.mt = (TElMatchFinderMt) p;
		// Copies one position's pairs from the tree block and returns their int count; with 2 hash
		// bytes there are no fixed tables to mix in.
		int offset = vars.mt.btBuf + vars.mt.btBufPos;
		int len = vars.mt.hashBuf[offset];
		int src = offset + 1;
		vars.mt.btBufPos += len + 1;
		vars.mt.btNumAvailBytes--;
		int dest = 0;
		for (int i = 0; (len ^ 0x80000000) > (i ^ 0x80000000); i += 2) {
			distances[dest] = vars.mt.hashBuf[src];
			distances[dest + 1] = vars.mt.hashBuf[src + 1];
			dest += 2;
			src += 2;
		}
		mt2GetMatchesIncreaseLzPos(vars);
		return len;
	}

	static final class MtGetMatchesVars {
		TElMatchFinderMt mt;
	}

	public static final void mtGetMatchesIncreaseLzPos(MtGetMatchesVars vars) {
		vars.mt.lzPos++;
		vars.mt.pointerToCurPos++;
	}

	static final int matchFinderMt_GetMatches(Object p, int[] distances) {
		MtGetMatchesVars vars = new MtGetMatchesVars();
		vars.mt = (TElMatchFinderMt) p;
		int offset = vars.mt.btBuf + vars.mt.btBufPos;
		int len = vars.mt.hashBuf[offset];
		int src = offset + 1;
		vars.mt.btBufPos += len + 1;
		int count;
		// With tree pairs, fixed-table matches are searched only from matchMinPos, the current
		// position minus the first pair's distance field. They go first in distances, before the
		// tree pairs, which are at least numHashBytes long.
		if (len != 0) {
			vars.mt.btNumAvailBytes--;
			count = vars.mt.MixMatchesFunc.invoke(vars.mt, vars.mt.lzPos - vars.mt.hashBuf[offset + 2], distances);
			do {
				distances[count] = vars.mt.hashBuf[src];
				distances[count + 1] = vars.mt.hashBuf[src + 1];
				count += 2;
				src += 2;
				len -= 2;
			}
			while (len != 0);
		}
		else {
			// Without tree pairs, and with at least 4 bytes left, the fixed tables are searched
			// back to lzPos - historySize; otherwise 0 pairs are returned.
			if ((vars.mt.btNumAvailBytes ^ 0x80000000) >= (4 ^ 0x80000000)) len = vars.mt.MixMatchesFunc.invoke(vars.mt, vars.mt.lzPos - vars.mt.historySize, distances);
			vars.mt.btNumAvailBytes--;
			count = len;
		}
		// Every call uses up one position of the block.
		mtGetMatchesIncreaseLzPos(vars);
		return count;
	}

	// mt0Skip iteration routines

	static final class Mt0SkipVars {
		TElMatchFinderMt mt;
		int num;
	}

	public static final void mt0SkipGetNextBlockIfRequired(Mt0SkipVars vars) throws Exception {
		if (vars.mt.btBufPosLimit == vars.mt.btBufPos) matchFinderMt_GetNextBlock_Bt(vars.mt);
	}

	public static final void mt0SkipHeader2Mt(Mt0SkipVars vars) throws Exception {
		mt0SkipGetNextBlockIfRequired(vars);
	}

	public static final void mt0SkipIncreaseLzPos(Mt0SkipVars vars) {
		vars.mt.lzPos++;
		vars.mt.pointerToCurPos++;
	}

	public static final void mt0SkipFooterMt(Mt0SkipVars vars) {
		mt0SkipIncreaseLzPos(vars);
		// skip the length entry and the pairs that follow it
		int limit = vars.mt.hashBuf[vars.mt.btBuf + vars.mt.btBufPos] + 1;
		vars.mt.btBufPos += limit;
		vars.num--;
	}

	/**
	 * Passes num positions (at least 1) by consuming their tree entries; with 2 hash bytes there
	 * are no caller-side tables to update.
	 */
	static final void matchFinderMt0_Skip(Object p, int num) throws Exception {
		Mt0SkipVars vars = new Mt0SkipVars();
		vars.num = num;
		vars.mt = (TElMatchFinderMt) p;
		do
		{
			mt0SkipHeader2Mt(vars);
			vars.mt.btNumAvailBytes--;
			mt0SkipFooterMt(vars);
		}
		while (vars.num != 0);
	}

	// mt2Skip iteration routines

	static final class Mt2SkipVars {
		TElMatchFinderMt mt;
		int num;
		byte[] bufBase;
		int[] hash;
		int cur;
		int h2;
	}

	public static final void mt2SkipGetNextBlockIfRequired(Mt2SkipVars vars) throws Exception {
		if (vars.mt.btBufPosLimit == vars.mt.btBufPos) matchFinderMt_GetNextBlock_Bt(vars.mt);
	}

	public static final void mt2SkipHeader2Mt(Mt2SkipVars vars) throws Exception {
		mt2SkipGetNextBlockIfRequired(vars);
	}

	public static final boolean mt2SkipHeaderMt(Mt2SkipVars vars, int minLen) throws Exception {
		mt2SkipHeader2Mt(vars);
		// cur and hash are set, and true is returned, only when at least minLen bytes remain.
		boolean enough = (vars.mt.btNumAvailBytes ^ 0x80000000) >= (minLen ^ 0x80000000);
		if (enough) {
			vars.cur = vars.mt.pointerToCurPos;
			vars.hash = vars.mt.hash;
		}
		vars.mt.btNumAvailBytes--;
		return enough;
	}

	public static final void mt2SkipIncreaseLzPos(Mt2SkipVars vars) {
		vars.mt.lzPos++;
		vars.mt.pointerToCurPos++;
	}

	public static final void mt2SkipFooterMt(Mt2SkipVars vars) {
		mt2SkipIncreaseLzPos(vars);
		int limit = vars.mt.hashBuf[vars.mt.btBuf + vars.mt.btBufPos] + 1;
		vars.mt.btBufPos += limit;
		vars.num--;
	}

	public static final void mt2SkipMtHash2Calc(Mt2SkipVars vars) {
		int temp = vars.mt.crc[vars.bufBase[vars.cur] & 0xFF] ^ (vars.bufBase[vars.cur + 1] & 0xFF);
		vars.h2 = temp & (kHash2Size - 1);
	}

	static final void matchFinderMt2_Skip(Object p, int num) throws Exception {
		Mt2SkipVars vars = new Mt2SkipVars();
		vars.hash = new int[0];
		vars.num = num;
		vars.mt = (TElMatchFinderMt) p;
		vars.bufBase = vars.mt.MatchFinder.bufferBase;
		do
		{
			// The 2-byte head is set only when at least 2 bytes remain; the tree entry is consumed
			// either way.
			if (mt2SkipHeaderMt(vars, 2)) {
				mt2SkipMtHash2Calc(vars);
				vars.hash[vars.h2] = vars.mt.lzPos;
			}
			mt2SkipFooterMt(vars);
		} while (vars.num != 0);
	}

	// mt3Skip iteration routines

	static final class Mt3SkipVars {
		TElMatchFinderMt mt;
		int num;
		byte[] bufBase;
		int[] hash;
		int cur;
		int h2;
		int h3;
	}

	public static final void mt3SkipGetNextBlockIfRequired(Mt3SkipVars vars) throws Exception {
		if (vars.mt.btBufPosLimit == vars.mt.btBufPos) matchFinderMt_GetNextBlock_Bt(vars.mt);
	}

	public static final void mt3SkipHeader2Mt(Mt3SkipVars vars) throws Exception {
		mt3SkipGetNextBlockIfRequired(vars);
	}

	public static final boolean mt3SkipHeaderMt(Mt3SkipVars vars, int minLen) throws Exception {
		mt3SkipHeader2Mt(vars);
		boolean enough = (vars.mt.btNumAvailBytes ^ 0x80000000) >= (minLen ^ 0x80000000);
		if (enough) {
			vars.cur = vars.mt.pointerToCurPos;
			vars.hash = vars.mt.hash;
		}
		vars.mt.btNumAvailBytes--;
		return enough;
	}

	public static final void mt3SkipIncreaseLzPos(Mt3SkipVars vars) {
		vars.mt.lzPos++;
		vars.mt.pointerToCurPos++;
	}

	public static final void mt3SkipFooterMt(Mt3SkipVars vars) {
		mt3SkipIncreaseLzPos(vars);
		int limit = vars.mt.hashBuf[vars.mt.btBuf + vars.mt.btBufPos] + 1;
		vars.mt.btBufPos += limit;
		vars.num--;
	}

	public static final void mt3SkipMtHash3Calc(Mt3SkipVars vars) {
		int temp = vars.mt.crc[vars.bufBase[vars.cur] & 0xFF] ^ (vars.bufBase[vars.cur + 1] & 0xFF);
		vars.h2 = temp & (kHash2Size - 1);
		vars.h3 = (temp ^ ((vars.bufBase[vars.cur + 2] & 0xFF) << 8)) & 0xFFFF;
	}

	static final void matchFinderMt3_Skip(Object p, int num) throws Exception {
		Mt3SkipVars vars = new Mt3SkipVars();
		vars.hash = new int[0];
		vars.num = num;
		vars.mt = (TElMatchFinderMt) p;
		vars.bufBase = vars.mt.MatchFinder.bufferBase;
		do
		{
			// Both fixed heads get lzPos when at least 3 bytes remain.
			if (mt3SkipHeaderMt(vars, 3)) {
				mt3SkipMtHash3Calc(vars);

				vars.hash[vars.h3 + kFix3HashSize] = vars.mt.lzPos;
				vars.hash[vars.h2] = vars.mt.lzPos;
			}

			mt3SkipFooterMt(vars);
		} while (vars.num != 0);
	}

	/**
	 * GetMatches defaults to the mixing reader; with 2 hash bytes it is replaced by the plain copy
	 * and no mixer is set. 3 bytes pair getHeads3 with 2-byte mixing, and more pair getHeads4, or
	 * getHeads4b when bigHash is set, with 2- and 3-byte mixing.
	 */
	public static final void matchFinderMt_CreateVTable(TElMatchFinderMt p, IMatchFinder vTable) throws ClassNotFoundException {
		vTable.Init = new TMf_Init_Func(SBLzmaCommon.class, "matchFinderMt_Init", new Class[] {Object.class});
		vTable.GetNumAvailableBytes = new TMf_GetNumAvailableBytes_Func(SBLzmaCommon.class, "matchFinderMt_GetNumAvailableBytes", new Class[] {Object.class});
		vTable.GetPointerToCurrentPos = new TMf_GetPointerToCurrentPos_Func(SBLzmaCommon.class, "matchFinderMt_GetPointerToCurrentPos", new Class[] {Object.class});
		vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, "matchFinderMt_GetMatches", new Class[] {Object.class, Class.forName("[I")});
		if (p.MatchFinder.numHashBytes == 2) {
			p.GetHeadsFunc = new TMf_GetHeads_Func(SBLzmaCommon.class, "getHeads2", new Class[] {Class.forName("[B"), int.class, int.class, Class.forName("[I"), int.class, int.class, Class.forName("[I"), int.class, int.class, Class.forName("[I")});
			p.MixMatchesFunc = null;
			vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "matchFinderMt0_Skip", new Class[] {Object.class, int.class});
			vTable.GetMatches = new TMf_GetMatches_Func(SBLzmaCommon.class, "matchFinderMt2_GetMatches", new Class[] {Object.class, Class.forName("[I")});
		}
		else {
			if (p.MatchFinder.numHashBytes == 3) {
				p.GetHeadsFunc = new TMf_GetHeads_Func(SBLzmaCommon.class, "getHeads3", new Class[] {Class.forName("[B"), int.class, int.class, Class.forName("[I"), int.class, int.class, Class.forName("[I"), int.class, int.class, Class.forName("[I")});
				p.MixMatchesFunc = new TMf_Mix_Matches_Func(SBLzmaCommon.class, "mixMatches2", new Class[] {Object.class, int.class, Class.forName("[I")});
				vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "matchFinderMt2_Skip", new Class[] {Object.class, int.class});
			}
			else {
				if (!p.MatchFinder.bigHash) {
					p.GetHeadsFunc = new TMf_GetHeads_Func(SBLzmaCommon.class, "getHeads4", new Class[] {Class.forName("[B"), int.class, int.class, Class.forName("[I"), int.class, int.class, Class.forName("[I"), int.class, int.class, Class.forName("[I")});
				}
				else {
					p.GetHeadsFunc = new TMf_GetHeads_Func(SBLzmaCommon.class, "getHeads4b", new Class[] {Class.forName("[B"), int.class, int.class, Class.forName("[I"), int.class, int.class, Class.forName("[I"), int.class, int.class, Class.forName("[I")});
				}
				p.MixMatchesFunc = new TMf_Mix_Matches_Func(SBLzmaCommon.class, "mixMatches3", new Class[] {Object.class, int.class, Class.forName("[I")});
				vTable.Skip = new TMf_Skip_Func(SBLzmaCommon.class, "matchFinderMt3_Skip", new Class[] {Object.class, int.class});
			}
		}
	}

	static final void criticalSection_Delete(TElCriticalSection[] p) {
	}

	static final int getError() {
		return 1;
	}

	static final int handlePtr_Close(Object h) {
		return 0;
	}

	static final int handle_WaitObject(Object h) {
		return 0;
	}

	static final void semaphore_Close(Semaphore[] p) {
	}

	static final void semaphore_Construct(Semaphore[] p) {
	}

	static final void thread_Construct(TElLZFindThread[] p) {
	}

	/**
	 * Rethrows a checked exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave methods that do not declare it; the
		// RuntimeException return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
