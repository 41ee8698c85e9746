package obnorix.Base;

/**
 * LZMA encoder. It writes a raw LZMA stream (the properties go separately, through
 * lzmaEnc_WriteProperties) that any LZMA decoder reads, with the probability layout of SBLzmaDec.
 * Matches are found through hash chains over a window of twice the dictionary size; the parse takes
 * the longest match (repeat distances first when they are about as long) and, from level 5 on,
 * looks one byte ahead before taking a match. The level sets the dictionary size and how far the
 * chains are searched. Result codes as in SBLzmaDec, plus 5 bad parameter, 8 read error, 9 write
 * error and 10 stopped by the progress callback.
 */
public final class SBLzmaEnc
{
	/**
	 * Codes 0, 2 and 5 keep the values of SBLzmaDec; 8, 9 and 10 belong to this encoder.
	 */
	static final int SZ_OK = 0;
	static final int SZ_ERROR_MEM = 2;
	static final int SZ_ERROR_PARAM = 5;
	static final int SZ_ERROR_READ = 8;
	static final int SZ_ERROR_WRITE = 9;
	static final int SZ_ERROR_PROGRESS = 10;

	static final int kNumBitModelTotalBits = 11;
	static final int kBitModelTotal = 1 << kNumBitModelTotalBits;
	static final int kNumMoveBits = 5;
	static final int kTopValue = 1 << 24;
	static final int kNumPosBitsMax = 4;
	static final int kNumStates = 12;
	static final int kMatchMinLen = 2;
	static final int kMatchMaxLen = 273;
	static final int kNumLenToPosStates = 4;
	static final int kNumPosSlotBits = 6;
	static final int kStartPosModelIndex = 4;
	static final int kEndPosModelIndex = 14;
	static final int kNumAlignBits = 4;
	static final int kLzmaMaxHistorySize = 1 << 30;
	static final int RC_BUF_SIZE = 1 << 16;
	static final int PROGRESS_STEP = 1 << 20;

	/** Window and hash chains of one encoding run. */
	static final class Window
	{
		byte[] buf;
		int pos;          // next byte to encode
		int streamPos;    // bytes held
		long base;        // stream offset of buf[0]
		boolean eof;
		int dict;
		/**
		 * Indexed by hash3; holds window position + 1 of the newest inserted position, 0 for none.
		 */
		int[] head;
		int[] chain;      // per stream offset modulo dict: window position + 1 of the previous one
		int hashBits;
		/**
		 * Upper bound on chain links followed per search; never below 4.
		 */
		int depth;
		int res;
	}

	public static final void lzmaEncProps_Init(TElLzmaEncProps p)
	{
		p.level = 5;
		p.dictSize = 0;
		p.mc = 0;
		p.reduceSize = -1;
		p.lc = -1;
		p.lp = -1;
		p.pb = -1;
		p.algo = -1;
		p.fb = -1;
		p.btMode = -1;
		p.numHashBytes = -1;
		p.numThreads = -1;
		p.writeEndMark = false;
	}

	static final void lzmaEncProps_Normalize(TElLzmaEncProps p)
	{
		int level = p.level;
		if (level < 0)
			level = 5;
		p.level = level;
		if (p.dictSize == 0)
			p.dictSize = level <= 5 ? (1 << (level * 2 + 14)) : (level == 6 ? (1 << 25) : (1 << 26));
		// A smaller known input size shrinks the dictionary to the least 2^n or 3 * 2^n not below
		// it, from 4 KB up; 5000 bytes gives 6144.
		if (p.reduceSize >= 0 && p.dictSize > p.reduceSize)
		{
			for (int i = 11; i <= 30; i++)
			{
				// Compared as long so 2 << 30 does not wrap to a negative int.
				if (p.reduceSize <= (2L << i))
				{
					p.dictSize = 2 << i;
					break;
				}
				if (p.reduceSize <= (3L << i))
				{
					p.dictSize = 3 << i;
					break;
				}
			}
		}
		if (p.lc < 0)
			p.lc = 3;
		if (p.lp < 0)
			p.lp = 0;
		if (p.pb < 0)
			p.pb = 2;
		if (p.algo < 0)
			p.algo = level < 5 ? 0 : 1;
		if (p.fb < 0)
			p.fb = level < 7 ? 32 : 64;
		if (p.btMode < 0)
			p.btMode = p.algo == 0 ? 0 : 1;
		if (p.numHashBytes < 0)
			p.numHashBytes = 4;
		if (p.mc == 0)
			p.mc = (16 + (p.fb >>> 1)) >>> (p.btMode != 0 ? 0 : 1);
		if (p.numThreads < 0)
			p.numThreads = 1;
	}

	public static final Object lzmaEnc_Create(ISzAlloc alloc)
	{
		TElLzmaEnc p = new TElLzmaEnc();
		TElLzmaEncProps props = new TElLzmaEncProps();
		lzmaEncProps_Init(props);
		lzmaEnc_SetProps(p, props);
		return p;
	}

	public static final int lzmaEnc_SetProps(Object pp, TElLzmaEncProps props2)
	{
		TElLzmaEnc p = (TElLzmaEnc)pp;
		TElLzmaEncProps props = new TElLzmaEncProps(props2);
		lzmaEncProps_Normalize(props);
		// A rejected set leaves p unchanged, since nothing is stored before this check.
		if (props.lc > 8 || props.lp > 4 || props.pb > 4 || props.dictSize < 0 || props.dictSize > kLzmaMaxHistorySize)
			return SZ_ERROR_PARAM;
		p.dictSize = props.dictSize;
		int fb = props.fb;
		// numFastBytes stays within 5..273; a repeat or match this long is taken without looking a
		// byte ahead.
		if (fb < 5)
			fb = 5;
		if (fb > kMatchMaxLen)
			fb = kMatchMaxLen;
		p.numFastBytes = fb;
		p.lc = props.lc;
		p.lp = props.lp;
		p.pb = props.pb;
		// algo 0 turns off the one-byte lookahead of lzmaEnc_Encode.
		p.fastMode = props.algo == 0;
		p.writeEndMark = props.writeEndMark;
		// how many chain links a search follows
		p.matchFinderBase.cutValue = props.mc * (props.level >= 7 ? 4 : props.level >= 5 ? 2 : 1);
		return SZ_OK;
	}

	/**
	 * Writes the 5 property bytes: (pb * 5 + lp) * 9 + lc, then the dictionary size (rounded up to
	 * 2^n or 3 * 2^n), low byte first.
	 */
	public static final int lzmaEnc_WriteProperties(Object pp, byte[] props, TSBLong size)
	{
		TElLzmaEnc p = (TElLzmaEnc)pp;
		// size carries the room in props on entry and the bytes written on return.
		if (size.value < 5)
			return SZ_ERROR_PARAM;
		size.value = 5;
		// lc, lp and pb are at most 8, 4 and 4 here; the defaults 3, 0 and 2 give 93.
		props[0] = (byte)((p.pb * 5 + p.lp) * 9 + p.lc);
		int dictSize = p.dictSize;
		// SetProps keeps dictSize at most 2^30 = 2 << 29, so the loop ends by i = 29 before 2 <<
		// 30 would overflow; 4 KB or less becomes 4 KB, 5 MB becomes 3 << 21 = 6 MB.
		for (int i = 11; i <= 30; i++)
		{
			if (dictSize <= (2 << i))
			{
				dictSize = 2 << i;
				break;
			}
			if (dictSize <= (3 << i))
			{
				dictSize = 3 << i;
				break;
			}
		}
		for (int i = 0; i < 4; i++)
			props[1 + i] = (byte)(dictSize >>> (8 * i));
		return SZ_OK;
	}

	public static final void lzmaEnc_Destroy(Object pp, ISzAlloc alloc, ISzAlloc allocBig)
	{
		TElLzmaEnc p = (TElLzmaEnc)pp;
		if (p == null)
			return;
		p.litProbs = null;
		p.rc.bufBase = null;
		p.matchFinderBase.bufferBase = null;
		p.matchFinderBase.hash = null;
	}

	// ---- range encoder ----

	static final void rcInit(TElRangeEnc rc, ISeqOutStream outStream)
	{
		rc.outStream = outStream;
		rc.low = 0;
		rc.range = 0xFFFFFFFF;
		rc.cache = 0;
		// cacheSize 1 with cache 0 makes the first byte of the stream a zero, as LZMA decoders
		// expect.
		rc.cacheSize = 1;
		rc.bufBase = new byte[RC_BUF_SIZE];
		rc.buf = 0;
		rc.bufLim = RC_BUF_SIZE;
		rc.res = SZ_OK;
		rc.processed = 0;
	}

	static final void rcFlushData(TElRangeEnc rc)
	{
		if (rc.res == SZ_OK && rc.buf > 0)
		{
			int num = rc.buf;
			// A failed write sticks; later buffers are dropped but still counted in processed.
			if (rc.outStream.Write.invoke(rc.outStream, rc.bufBase, num) != num)
				rc.res = SZ_ERROR_WRITE;
		}
		rc.processed += rc.buf;
		rc.buf = 0;
	}

	static final void rcWriteByte(TElRangeEnc rc, int b)
	{
		rc.bufBase[rc.buf++] = (byte)b;
		if (rc.buf == rc.bufLim)
			rcFlushData(rc);
	}

	static final void rcShiftLow(TElRangeEnc rc)
	{
		// low has 33 significant bits; bit 32 is a carry into bytes not yet written.
		int lowHi = (int)(rc.low >>> 32);
		// A top byte of 0xFF is held back (cacheSize counts such bytes) until a carry is ruled out
		// or happens; then the cached byte plus carry and the held bytes, 0xFF each or 0x00 after
		// a carry, are written.
		if (lowHi != 0 || rc.low < 0xFF000000L)
		{
			int temp = rc.cache & 0xFF;
			do
			{
				rcWriteByte(rc, temp + lowHi);
				temp = 0xFF;
			}
			while (--rc.cacheSize != 0);
			rc.cache = (byte)(rc.low >>> 24);
		}
		rc.cacheSize++;
		// Drops the byte just moved to the cache and the carry, keeping low below 2^32.
		rc.low = (rc.low & 0x00FFFFFFL) << 8;
	}

	static final void rcFlush(TElRangeEnc rc)
	{
		// Five shifts move the cached byte and all four bytes of low out.
		for (int i = 0; i < 5; i++)
			rcShiftLow(rc);
		rcFlushData(rc);
	}

	static final void encodeBit(TElRangeEnc rc, int[] probs, int index, int bit)
	{
		int prob = probs[index];
		// range is an unsigned 32-bit value kept in an int, hence >>>; prob stays strictly between
		// 0 and 2048, so bound is below range.
		int bound = (rc.range >>> kNumBitModelTotalBits) * prob;
		if (bit == 0)
		{
			rc.range = bound;
			// Each bit moves prob 1/32 of the way toward making the seen bit likelier.
			probs[index] = prob + ((kBitModelTotal - prob) >>> kNumMoveBits);
		}
		else
		{
			// The mask keeps a bound above 2^31 from turning negative when added to the long.
			rc.low += bound & 0xFFFFFFFFL;
			rc.range -= bound;
			probs[index] = prob - (prob >>> kNumMoveBits);
		}
		// Renormalizes once range drops below 2^24, shifting a byte out each time.
		while ((rc.range & 0xFF000000) == 0)
		{
			rc.range <<= 8;
			rcShiftLow(rc);
		}
	}

	static final void encodeDirectBits(TElRangeEnc rc, int value, int numBits)
	{
		while (numBits > 0)
		{
			numBits--;
			rc.range >>>= 1;
			// 0 - bit is all ones for a 1 bit and zero for a 0 bit, so a 1 adds the upper half of
			// range to low.
			rc.low += rc.range & (0 - ((value >>> numBits) & 1)) & 0xFFFFFFFFL;
			while ((rc.range & 0xFF000000) == 0)
			{
				rc.range <<= 8;
				rcShiftLow(rc);
			}
		}
	}

	static final void bitTreeEncode(TElRangeEnc rc, int[] probs, int offset, int numBits, int symbol)
	{
		// Node index starts at 1 and each bit steps to a child, so numBits bits use offset + 1 ..
		// offset + 2^numBits - 1; high bit first.
		int m = 1;
		for (int i = numBits - 1; i >= 0; i--)
		{
			int bit = (symbol >>> i) & 1;
			encodeBit(rc, probs, offset + m, bit);
			m = (m << 1) | bit;
		}
	}

	static final void bitTreeReverseEncode(TElRangeEnc rc, int[] probs, int offset, int numBits, int symbol)
	{
		// Same tree walk, low bit first.
		int m = 1;
		for (int i = 0; i < numBits; i++)
		{
			int bit = symbol & 1;
			symbol >>>= 1;
			encodeBit(rc, probs, offset + m, bit);
			m = (m << 1) | bit;
		}
	}

	static final void lenEncode(TElRangeEnc rc, TElLenEnc p, int len, int posState)
	{
		// len is already minus 2 (0..271): 0..7 go to the low tree of posState, 8..15 to the mid
		// tree, 16..271 to the 8-bit high tree, so 271 codes as 255.
		if (len < 8)
		{
			encodeBit(rc, p.choice, 0, 0);
			bitTreeEncode(rc, p.low, posState << 3, 3, len);
		}
		else if (len < 16)
		{
			encodeBit(rc, p.choice, 0, 1);
			encodeBit(rc, p.choice2, 0, 0);
			bitTreeEncode(rc, p.mid, posState << 3, 3, len - 8);
		}
		else
		{
			encodeBit(rc, p.choice, 0, 1);
			encodeBit(rc, p.choice2, 0, 1);
			bitTreeEncode(rc, p.high, 0, 8, len - 16);
		}
	}

	static final void initProbs(int[] probs)
	{
		java.util.Arrays.fill(probs, kBitModelTotal >>> 1);
	}

	static final void initLenEnc(TElLenEnc p)
	{
		initProbs(p.choice);
		initProbs(p.choice2);
		initProbs(p.low);
		initProbs(p.mid);
		initProbs(p.high);
	}

	static final void encInit(TElLzmaEnc p)
	{
		p.state = 0;
		for (int i = 0; i < 4; i++)
			p.reps[i] = 0;
		for (int i = 0; i < kNumStates; i++)
		{
			initProbs(p.isMatch[i]);
			initProbs(p.isRep0Long[i]);
		}
		initProbs(p.isRep);
		initProbs(p.isRepG0);
		initProbs(p.isRepG1);
		initProbs(p.isRepG2);
		for (int i = 0; i < kNumLenToPosStates; i++)
			initProbs(p.posSlotEncoder[i]);
		initProbs(p.posEncoders);
		initProbs(p.posAlignEncoder);
		initLenEnc(p.lenEnc.p);
		initLenEnc(p.repLenEnc.p);
		// 0x300 probabilities per context and 2^(lc + lp) contexts: lc 3 and lp 0 give 6144 ints,
		// rebuilt on every run.
		p.litProbs = new int[0x300 << (p.lc + p.lp)];
		initProbs(p.litProbs);
		p.lpMask = (1 << p.lp) - 1;
		p.pbMask = (1 << p.pb) - 1;
		p.lclp = p.lc + p.lp;
		p.nowPos64 = 0;
		p.finished = false;
		p.res = SZ_OK;
	}

	static final int getPosSlot(int dist)
	{
		// Distances 0..3 are their own slots; compared unsigned so the end marker's 0xFFFFFFFF
		// lands in slot 63.
		if (Integer.compareUnsigned(dist, 4) < 0)
			return dist;
		int n = 31 - Integer.numberOfLeadingZeros(dist);
		// Slot is twice the top bit index plus the bit below it: 5 (101) gives 4, 6 (110) gives 5,
		// 12 (1100) gives 7.
		return (n << 1) | ((dist >>> (n - 1)) & 1);
	}

	// ---- symbols ----

	static final void encodeLiteral(TElLzmaEnc p, Window w)
	{
		int posState = (int)p.nowPos64 & p.pbMask;
		int cur = w.buf[w.pos] & 0xFF;
		int prevByte = p.nowPos64 == 0 ? 0 : (w.buf[w.pos - 1] & 0xFF);
		encodeBit(p.rc, p.isMatch[p.state], posState, 0);
		// Context from the low lp bits of the position and the top lc bits of the previous byte;
		// lc 3 and previous byte 0xE5 give context 7, base 0x300 * 7.
		int base = 0x300 * ((((int)p.nowPos64 & p.lpMask) << p.lc) + (prevByte >>> (8 - p.lc)));
		int symbol = 1;
		if (p.state < 7)
		{
			for (int i = 7; i >= 0; i--)
			{
				int bit = (cur >>> i) & 1;
				encodeBit(p.rc, p.litProbs, base + symbol, bit);
				symbol = (symbol << 1) | bit;
			}
		}
		else
		{
			// State 7 and up follows a match, so the byte at rep0 guides the coding; reps hold
			// distance minus 1.
			int matchByte = w.buf[w.pos - p.reps[0] - 1] & 0xFF;
			int offs = 0x100;
			for (int i = 7; i >= 0; i--)
			{
				int bit = (cur >>> i) & 1;
				matchByte <<= 1;
				int matchBit = matchByte & offs;
				encodeBit(p.rc, p.litProbs, base + offs + matchBit + symbol, bit);
				symbol = (symbol << 1) | bit;
				// offs stays 0x100 while bits agree with the match byte and becomes 0 at the first
				// difference, after which the plain part of the table is used.
				offs &= (0 - bit) ^ ~matchBit;
			}
		}
		// State after a literal: 0..3 go to 0, 4..9 down by 3, 10..11 down by 6.
		p.state = p.state < 4 ? 0 : (p.state < 10 ? p.state - 3 : p.state - 6);
	}

	static final void encodeMatch(TElLzmaEnc p, int dist, int len)
	{
		int posState = (int)p.nowPos64 & p.pbMask;
		encodeBit(p.rc, p.isMatch[p.state], posState, 1);
		encodeBit(p.rc, p.isRep, p.state, 0);
		p.state = p.state < 7 ? 7 : 10;
		lenEncode(p.rc, p.lenEnc.p, len - kMatchMinLen, posState);
		int lenState = Math.min(len - kMatchMinLen, kNumLenToPosStates - 1);
		int posSlot = getPosSlot(dist);
		bitTreeEncode(p.rc, p.posSlotEncoder[lenState], 0, kNumPosSlotBits, posSlot);
		if (posSlot >= kStartPosModelIndex)
		{
			// Slot 7 (dist 12) has 2 footer bits over base 3 << 2 = 12, so reduced is 0.
			int footerBits = (posSlot >>> 1) - 1;
			int base = (2 | (posSlot & 1)) << footerBits;
			int reduced = dist - base;
			if (posSlot < kEndPosModelIndex)
				bitTreeReverseEncode(p.rc, p.posEncoders, base - posSlot - 1, footerBits, reduced);
			else
			{
				// Slots 14 and up send the middle bits unmodeled and the low 4 through the align
				// tree.
				encodeDirectBits(p.rc, reduced >>> kNumAlignBits, footerBits - kNumAlignBits);
				bitTreeReverseEncode(p.rc, p.posAlignEncoder, 0, kNumAlignBits, reduced & ((1 << kNumAlignBits) - 1));
			}
		}
		p.reps[3] = p.reps[2];
		p.reps[2] = p.reps[1];
		p.reps[1] = p.reps[0];
		p.reps[0] = dist;
	}

	/** A match at the repeat distance repIndex; len 1 is the short repeat (one byte at rep0). */
	static final void encodeRepMatch(TElLzmaEnc p, int repIndex, int len)
	{
		int posState = (int)p.nowPos64 & p.pbMask;
		encodeBit(p.rc, p.isMatch[p.state], posState, 1);
		encodeBit(p.rc, p.isRep, p.state, 1);
		if (repIndex == 0)
		{
			encodeBit(p.rc, p.isRepG0, p.state, 0);
			encodeBit(p.rc, p.isRep0Long[p.state], posState, len == 1 ? 0 : 1);
		}
		else
		{
			// The chosen distance moves to the front and those before it shift back one, keeping
			// their order.
			int dist = p.reps[repIndex];
			encodeBit(p.rc, p.isRepG0, p.state, 1);
			if (repIndex == 1)
				encodeBit(p.rc, p.isRepG1, p.state, 0);
			else
			{
				encodeBit(p.rc, p.isRepG1, p.state, 1);
				// 0 picks rep2, 1 picks rep3.
				encodeBit(p.rc, p.isRepG2, p.state, repIndex - 2);
				if (repIndex == 3)
					p.reps[3] = p.reps[2];
				p.reps[2] = p.reps[1];
			}
			p.reps[1] = p.reps[0];
			p.reps[0] = dist;
		}
		if (len == 1)
			p.state = p.state < 7 ? 9 : 11;
		else
		{
			lenEncode(p.rc, p.repLenEnc.p, len - kMatchMinLen, posState);
			p.state = p.state < 7 ? 8 : 11;
		}
	}

	static final void encodeEndMarker(TElLzmaEnc p)
	{
		// Distance 0xFFFFFFFF (slot 63) is the end marker decoders look for.
		encodeMatch(p, 0xFFFFFFFF, kMatchMinLen);
	}

	// ---- window and match search ----

	static final void windowCreate(Window w, int dict, int depth)
	{
		w.dict = dict;
		// Room for dict bytes of history, up to dict more ahead, and one longest match past that.
		w.buf = new byte[2 * dict + kMatchMaxLen + 1];
		w.hashBits = dict <= (1 << 16) ? 16 : (dict <= (1 << 20) ? 18 : 20);
		w.head = new int[1 << w.hashBits];
		// One link per stream offset modulo dict; a link more than dict positions back is
		// overwritten, and findMatch rejects such distances anyway.
		w.chain = new int[dict];
		w.depth = depth < 4 ? 4 : depth;
	}

	/** Keeps the window filled up to its end, moving the last dict bytes to the front when needed. */
	static final void windowFill(Window w, ISeqInStream inStream)
	{
		if (w.eof || w.res != SZ_OK)
			return;
		// Shifts only when fewer than 274 bytes are free and more than dict bytes lie behind pos,
		// keeping exactly dict bytes of history; dict 64 KB and pos 100000 give delta 34464.
		if (w.buf.length - w.streamPos < kMatchMaxLen + 1 && w.pos > w.dict)
		{
			int delta = w.pos - w.dict;
			System.arraycopy(w.buf, delta, w.buf, 0, w.streamPos - delta);
			w.pos -= delta;
			w.streamPos -= delta;
			w.base += delta;
			for (int i = 0; i < w.head.length; i++)
				w.head[i] = w.head[i] > delta ? w.head[i] - delta : 0;
			for (int i = 0; i < w.chain.length; i++)
				w.chain[i] = w.chain[i] > delta ? w.chain[i] - delta : 0;
		}
		TSBLong size = new TSBLong();
		// Reads until the buffer is full or 4 * 273 = 1092 bytes are ahead of pos.
		while (w.streamPos < w.buf.length && w.streamPos - w.pos < kMatchMaxLen * 4)
		{
			size.value = w.buf.length - w.streamPos;
			if (inStream.Read.invoke(inStream, w.buf, w.streamPos, size) != SZ_OK)
			{
				w.res = SZ_ERROR_READ;
				return;
			}
			// A read of no bytes marks end of input; no later call reads again.
			if (size.value <= 0)
			{
				w.eof = true;
				return;
			}
			w.streamPos += (int)size.value;
		}
	}

	static final int hash3(Window w, int pos)
	{
		int v = ((w.buf[pos] & 0xFF) << 16) | ((w.buf[pos + 1] & 0xFF) << 8) | (w.buf[pos + 2] & 0xFF);
		// Multiplicative hash of three bytes; the top hashBits bits index head. pos + 2 must be a
		// held byte.
		return (v * 0x9E3779B1) >>> (32 - w.hashBits);
	}

	static final void insertPos(Window w, int pos)
	{
		// Fewer than 3 held bytes cannot be hashed; such positions never enter the chains.
		if (w.streamPos - pos < 3)
			return;
		int h = hash3(w, pos);
		w.chain[(int)((w.base + pos) % w.dict)] = w.head[h];
		w.head[h] = pos + 1;
	}

	static final int matchLen(byte[] buf, int a, int b, int max)
	{
		int len = 0;
		// Both a + max and b + max must stay within the held bytes.
		while (len < max && buf[a + len] == buf[b + len])
			len++;
		return len;
	}

	/** Longest match at pos (len in result[0], distance in result[1]); pos itself is not in the chains yet. */
	static final void findMatch(Window w, int pos, int maxLen, int[] result)
	{
		result[0] = 0;
		result[1] = 0;
		if (maxLen < 3 || w.streamPos - pos < 3)
			return;
		int cand = w.head[hash3(w, pos)];
		int left = w.depth;
		while (cand != 0 && left-- > 0)
		{
			int cpos = cand - 1;
			// Kept as the byte distance minus 1, the form encodeMatch and reps use.
			int dist = pos - cpos - 1;
			if (dist >= w.dict)
				break;
			// A candidate can only beat the best length if the byte at that length matches too, so
			// others skip the full compare.
			if (w.buf[cpos + result[0]] == w.buf[pos + result[0]])
			{
				int len = matchLen(w.buf, cpos, pos, maxLen);
				if (len > result[0])
				{
					result[0] = len;
					result[1] = dist;
					if (len >= maxLen)
						break;
				}
			}
			int next = w.chain[(int)((w.base + cpos) % w.dict)];
			// Links must point strictly back; one not older than cand comes from a slot reused
			// modulo dict and ends the walk.
			if (next >= cand)
				break;
			cand = next;
		}
		if (result[0] < 3)
			result[0] = 0;
	}

	static final boolean progress(TElLzmaEnc p, ICompressProgress progress)
	{
		if (progress == null || progress.Progress == null)
			return true;
		// Output counts written bytes, buffered bytes and bytes still held in the cache.
		return progress.Progress.invoke(progress, p.nowPos64, p.rc.processed + p.rc.buf + p.rc.cacheSize) == SZ_OK;
	}

	/**
	 * Reads inStream to its end and writes the compressed stream to outStream.
	 */
	public static final int lzmaEnc_Encode(Object pp, ISeqOutStream outStream, ISeqInStream inStream, ICompressProgress progress, ISzAlloc alloc, ISzAlloc allocBig)
	{
		TElLzmaEnc p = (TElLzmaEnc)pp;
		Window w = new Window();
		try
		{
			int dict = p.dictSize;
			if (progress instanceof TElFileCompressProgress)
			{
				long known = ((TElFileCompressProgress)progress).unpackedSize;
				// A known input size smaller than the dictionary shrinks the window, down to 4 KB.
				if (known > 0 && known < dict)
					dict = (int)Math.max(known, 1 << 12);
			}
			// distances stay below the dictionary size of the header; the search window is at
			// most 16 MB, which bounds the memory at about 100 MB
			if (dict > (1 << 24))
				dict = 1 << 24;
			encInit(p);
			rcInit(p.rc, outStream);
			windowCreate(w, dict, p.matchFinderBase.cutValue);
		}
		catch (OutOfMemoryError e)
		{
			return SZ_ERROR_MEM;
		}
		boolean lazy = !p.fastMode;
		int niceLen = p.numFastBytes;
		int[] m = new int[2];
		int[] next = new int[2];
		long nextProgress = PROGRESS_STEP;
		while (true)
		{
			// Refills whenever less than one longest match plus one byte is ahead.
			if (w.streamPos - w.pos < kMatchMaxLen + 1)
				windowFill(w, inStream);
			if (w.res != SZ_OK)
				return w.res;
			int avail = w.streamPos - w.pos;
			if (avail <= 0)
				break;
			int maxLen = Math.min(avail, kMatchMaxLen);
			int history = (int)Math.min(p.nowPos64, w.dict);
			// repeat distances
			int repLen = 0;
			int repIndex = 0;
			for (int r = 0; r < 4; r++)
			{
				int d = p.reps[r];
				// Repeat distances reaching before the stream or window are skipped; at the start
				// all four are 0.
				if (d >= history)
					continue;
				int len = matchLen(w.buf, w.pos - d - 1, w.pos, maxLen);
				if (len > repLen)
				{
					repLen = len;
					repIndex = r;
				}
			}
			findMatch(w, w.pos, maxLen, m);
			int mainLen = m[0];
			int mainDist = m[1];
			// A 3-byte match 32 KB or more back is not used; its distance would take about as many
			// bits as three literals.
			if (mainLen == 3 && mainDist >= 0x8000)
				mainLen = 0;
			int len;
			// A repeat wins when at least niceLen, within 1 byte of the match, within 2 when the
			// match is 512 or more back, or within 3 when 32 KB or more back; repLen 5 beats
			// mainLen 7 at distance 1000.
			if (repLen >= 2 && (repLen >= niceLen || repLen + 1 >= mainLen || (repLen + 2 >= mainLen && mainDist >= (1 << 9)) || (repLen + 3 >= mainLen && mainDist >= (1 << 15))))
			{
				encodeRepMatch(p, repIndex, repLen);
				len = repLen;
			}
			else if (mainLen >= 3)
			{
				boolean takeLiteral = false;
				// Lookahead needs slow mode, a match shorter than niceLen, and at least mainLen +
				// 2 bytes held.
				if (lazy && mainLen < niceLen && avail > mainLen + 1)
				{
					// pos enters the chains first so the search at pos + 1 can find it.
					insertPos(w, w.pos);
					findMatch(w, w.pos + 1, Math.min(avail - 1, kMatchMaxLen), next);
					// The literal is taken when pos + 1 gives a match 2 or more longer, or 1
					// longer at up to about 128 times the distance; mainLen 4 at 100 loses to
					// length 5 at 12000, since 12000 >>> 7 = 93.
					if (next[0] > mainLen + 1 || (next[0] == mainLen + 1 && (next[1] >>> 7) <= mainDist))
						takeLiteral = true;
					// pos is already in the chains now
					if (takeLiteral)
					{
						encodeLiteral(p, w);
						w.pos++;
						p.nowPos64++;
						continue;
					}
					encodeMatch(p, mainDist, mainLen);
					// From 1, as pos was inserted above.
					for (int i = 1; i < mainLen; i++)
						insertPos(w, w.pos + i);
					w.pos += mainLen;
					p.nowPos64 += mainLen;
					continue;
				}
				encodeMatch(p, mainDist, mainLen);
				len = mainLen;
			}
			else if (history > p.reps[0] && w.buf[w.pos] == w.buf[w.pos - p.reps[0] - 1])
			{
				encodeRepMatch(p, 0, 1);
				len = 1;
			}
			else
			{
				encodeLiteral(p, w);
				len = 1;
			}
			for (int i = 0; i < len; i++)
				insertPos(w, w.pos + i);
			w.pos += len;
			p.nowPos64 += len;
			if (p.rc.res != SZ_OK)
				return p.rc.res;
			if (p.nowPos64 >= nextProgress)
			{
				nextProgress = p.nowPos64 + PROGRESS_STEP;
				if (!progress(p, progress))
					return SZ_ERROR_PROGRESS;
			}
		}
		// Without the end marker the decoder must be told the unpacked size.
		if (p.writeEndMark)
			encodeEndMarker(p);
		rcFlush(p.rc);
		p.finished = true;
		if (p.rc.res != SZ_OK)
			return p.rc.res;
		// Stopping in this last progress call still gives SZ_ERROR_PROGRESS after all output is
		// written.
		return progress(p, progress) ? SZ_OK : SZ_ERROR_PROGRESS;
	}
}
