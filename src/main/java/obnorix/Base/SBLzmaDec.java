package obnorix.Base;

/**
 * LZMA decoder. The decoder state (TElLzmaDec) keeps the probabilities, the dictionary (a circular
 * buffer of the dictionary size), the range decoder registers, the four repeat distances (0-based)
 * and up to 20 input bytes that did not yet hold a whole symbol, so compressed data can be given in
 * pieces of any size. Result codes: 0 ok, 1 data error, 2 out of memory, 4 unsupported properties.
 */
public final class SBLzmaDec
{
	static final int SZ_OK = 0;
	static final int SZ_ERROR_DATA = 1;
	static final int SZ_ERROR_MEM = 2;
	static final int SZ_ERROR_UNSUPPORTED = 4;

	static final int LZMA_REQUIRED_INPUT_MAX = 20;
	static final int LZMA_DIC_MIN = 1 << 12;

	static final int kNumStates = 12;
	static final int kNumPosBitsMax = 4;
	static final int kNumPosStatesMax = 1 << kNumPosBitsMax;
	static final int kLenNumLowBits = 3;
	static final int kLenNumLowSymbols = 1 << kLenNumLowBits;
	static final int kLenNumMidBits = 3;
	static final int kLenNumMidSymbols = 1 << kLenNumMidBits;
	static final int kLenNumHighBits = 8;
	static final int kLenNumHighSymbols = 1 << kLenNumHighBits;
	static final int LenChoice = 0;
	static final int LenChoice2 = LenChoice + 1;
	static final int LenLow = LenChoice2 + 1;
	static final int LenMid = LenLow + (kNumPosStatesMax << kLenNumLowBits);
	static final int LenHigh = LenMid + (kNumPosStatesMax << kLenNumMidBits);
	static final int kNumLenProbs = LenHigh + kLenNumHighSymbols;
	static final int kNumLenToPosStates = 4;
	static final int kNumPosSlotBits = 6;
	static final int kStartPosModelIndex = 4;
	static final int kEndPosModelIndex = 14;
	static final int kNumFullDistances = 1 << (kEndPosModelIndex >>> 1);
	static final int kNumAlignBits = 4;
	static final int kAlignTableSize = 1 << kNumAlignBits;
	static final int kMatchMinLen = 2;

	// offsets of the probability groups in TElLzmaDec.probs (the encoder uses the same layout)
	static final int IsMatch = 0;
	static final int IsRep = IsMatch + (kNumStates << kNumPosBitsMax);
	static final int IsRepG0 = IsRep + kNumStates;
	static final int IsRepG1 = IsRepG0 + kNumStates;
	static final int IsRepG2 = IsRepG1 + kNumStates;
	static final int IsRep0Long = IsRepG2 + kNumStates;
	static final int PosSlot = IsRep0Long + (kNumStates << kNumPosBitsMax);
	static final int SpecPos = PosSlot + (kNumLenToPosStates << kNumPosSlotBits);
	static final int Align = SpecPos + kNumFullDistances - kEndPosModelIndex;
	static final int LenCoder = Align + kAlignTableSize;
	static final int RepLenCoder = LenCoder + kNumLenProbs;
	static final int Literal = RepLenCoder + kNumLenProbs;
	static final int LZMA_BASE_SIZE = Literal;
	static final int LZMA_LIT_SIZE = 0x300;

	static final int kNumBitModelTotalBits = 11;
	static final int kBitModelTotal = 1 << kNumBitModelTotalBits;
	static final int kNumMoveBits = 5;
	static final int kTopValue = 1 << 24;

	/** Raised when a symbol needs more input than is there. */
	static final class NeedInput extends RuntimeException
	{
		NeedInput()
		{
			// No stack trace and no suppression, so the one shared instance is cheap to throw and
			// carries no stale trace.
			super(null, null, false, false);
		}
	}

	static final NeedInput NEED_INPUT = new NeedInput();

	/**
	 * Range decoder over one input piece. In a trial run (dry) it leaves the probabilities as they
	 * are: within one symbol no probability is used twice, so the trial takes the same branches.
	 */
	static final class RangeDecoder
	{
		byte[] in;
		int pos;
		int lim;
		int range;
		int code;
		int[] probs;
		boolean dry;

		final void normalize()
		{
			// Range is compared unsigned because it starts at 0xFFFFFFFF, which is negative as an
			// int.
			if (Integer.compareUnsigned(range, kTopValue) < 0)
			{
				// Nothing is read past lim; the caller decides whether missing input means waiting
				// or bad data.
				if (pos >= lim)
					throw NEED_INPUT;
				range <<= 8;
				code = (code << 8) | (in[pos++] & 0xFF);
			}
		}

		final int bit(int index)
		{
			normalize();
			int prob = probs[index];
			// Worked example: with range 0xFFFFFFFF and prob 1024, bound is 0x1FFFFF * 1024 =
			// 0x7FFFFC00.
			int bound = (range >>> kNumBitModelTotalBits) * prob;
			if (Integer.compareUnsigned(code, bound) < 0)
			{
				range = bound;
				if (!dry)
					probs[index] = prob + ((kBitModelTotal - prob) >>> kNumMoveBits);
				return 0;
			}
			range -= bound;
			code -= bound;
			if (!dry)
				probs[index] = prob - (prob >>> kNumMoveBits);
			return 1;
		}

		final int bitTree(int base, int numBits)
		{
			int m = 1;
			for (int i = 0; i < numBits; i++)
				m = (m << 1) | bit(base + m);
			// Tree indexes run from 1 to 2^numBits - 1; the leading 1 is dropped, so 3 bits give
			// 0..7.
			return m - (1 << numBits);
		}

		final int reverseBitTree(int base, int numBits)
		{
			int m = 1;
			int symbol = 0;
			for (int i = 0; i < numBits; i++)
			{
				int b = bit(base + m);
				m = (m << 1) | b;
				// Reverse tree: the first decoded bit is the lowest bit of the result.
				symbol |= b << i;
			}
			return symbol;
		}

		final int directBits(int numBits)
		{
			int result = 0;
			for (int i = 0; i < numBits; i++)
			{
				normalize();
				range >>>= 1;
				int t = (code - range) >>> 31; // 1 when code < range
				// t - 1 is all ones only when t is 0, so range is subtracted, and a 1 is output,
				// only when code >= range.
				code -= range & (t - 1);
				result = (result << 1) | (1 - t);
			}
			return result;
		}
	}

	public static final void lzmaDec_Construct(TElLzmaDec p)
	{
		p.dic = null;
		p.probs = null;
		p.prop = new TElLzmaProps();
	}

	/**
	 * Reads the 5 property bytes (lc/lp/pb byte, then the dictionary size, low byte first) and
	 * allocates the probabilities and the dictionary.
	 */
	public static final int lzmaDec_Allocate(TElLzmaDec p, byte[] props, int propsSize, ISzAlloc alloc)
	{
		if (propsSize < 5 || props == null || props.length < 5)
			return SZ_ERROR_UNSUPPORTED;
		int d = props[0] & 0xFF;
		// The byte is lc + 9*lp + 45*pb, so values of 225 and up would give pb above 4. Example:
		// 93 gives lc 3, lp 0, pb 2.
		if (d >= 9 * 5 * 5)
			return SZ_ERROR_UNSUPPORTED;
		int dicSize = (props[1] & 0xFF) | ((props[2] & 0xFF) << 8) | ((props[3] & 0xFF) << 16) | ((props[4] & 0xFF) << 24);
		// Compared unsigned so that sizes of 2^31 and above are not raised; anything below 4096
		// becomes 4096.
		if (Integer.compareUnsigned(dicSize, LZMA_DIC_MIN) < 0)
			dicSize = LZMA_DIC_MIN;
		if (p.prop == null)
			p.prop = new TElLzmaProps();
		p.prop.lc = d % 9;
		d /= 9;
		p.prop.lp = d % 5;
		p.prop.pb = d / 5;
		p.prop.dicSize = dicSize;
		try
		{
			// Example: the base is 1846 probabilities, so lc 3 and lp 0 give 1846 + (0x300 << 3) =
			// 7990.
			p.numProbs = LZMA_BASE_SIZE + (LZMA_LIT_SIZE << (p.prop.lc + p.prop.lp));
			p.probs = new int[p.numProbs];
			// a dictionary larger than a Java array is served by the largest one
			p.dicBufSize = (dicSize < 0) ? Integer.MAX_VALUE - 8 : dicSize;
			p.dic = new byte[p.dicBufSize];
		}
		catch (OutOfMemoryError e)
		{
			// Both are cleared, so a failed call never leaves half an allocation behind.
			p.probs = null;
			p.dic = null;
			return SZ_ERROR_MEM;
		}
		return SZ_OK;
	}

	public static final void lzmaDec_Init(TElLzmaDec p)
	{
		p.dicPos = 0;
		p.processedPos = 0;
		p.checkDicSize = 0;
		// Only sets flags; the next decode call reads the 5 start bytes and then resets the
		// probabilities.
		p.needFlush = 1;
		p.needInitState = 1;
		p.remainLen = 0;
		p.tempBufSize = 0;
	}

	static final void initStateReal(TElLzmaDec p)
	{
		// 1024 is half of 2048, so 0 and 1 start out equally likely.
		java.util.Arrays.fill(p.probs, 0, p.numProbs, kBitModelTotal >>> 1);
		p.reps[0] = p.reps[1] = p.reps[2] = p.reps[3] = 0;
		p.state = 0;
		p.needInitState = 0;
	}

	public static final void lzmaDec_Free(TElLzmaDec p, ISzAlloc alloc)
	{
		p.probs = null;
		p.dic = null;
	}

	static final int dicByte(TElLzmaDec p, int back)
	{
		// back 0 is the byte written last. The caller keeps back below dicBufSize, and
		// checkDistance enforces this for reps[0].
		int i = p.dicPos - back - 1;
		if (i < 0)
			i += p.dicBufSize;
		return p.dic[i] & 0xFF;
	}

	static final void putByte(TElLzmaDec p, byte b)
	{
		p.dic[p.dicPos++] = b;
		if (p.dicPos == p.dicBufSize)
		{
			p.dicPos = 0;
			// Once the buffer has wrapped, every distance below dicBufSize refers to written data.
			p.checkDicSize = 1;
		}
		p.processedPos++;
	}

	static final int decodeLen(RangeDecoder rc, int base, int posState)
	{
		// Lengths 0-7, 8-15 and 16-271; adding kMatchMinLen later gives 2..273.
		if (rc.bit(base + LenChoice) == 0)
			return rc.bitTree(base + LenLow + (posState << kLenNumLowBits), kLenNumLowBits);
		if (rc.bit(base + LenChoice2) == 0)
			return kLenNumLowSymbols + rc.bitTree(base + LenMid + (posState << kLenNumMidBits), kLenNumMidBits);
		return kLenNumLowSymbols + kLenNumMidSymbols + rc.bitTree(base + LenHigh, kLenNumHighBits);
	}

	/**
	 * Decodes one symbol. A literal goes into the dictionary and is counted in outByte[0] (the
	 * caller copies it out); a match leaves its length in remainLen for the caller to copy. In a
	 * trial run only the range decoder moves. Returns a result code.
	 */
	static final int decodeSymbol(TElLzmaDec p, RangeDecoder rc)
	{
		boolean dry = rc.dry;
		int lc = p.prop.lc;
		int lpMask = (1 << p.prop.lp) - 1;
		int pbMask = (1 << p.prop.pb) - 1;
		int posState = p.processedPos & pbMask;
		int state = p.state;
		boolean haveHistory = (p.processedPos != 0) || (p.checkDicSize != 0);
		if (rc.bit(IsMatch + (state << kNumPosBitsMax) + posState) == 0)
		{
			int prevByte = haveHistory ? dicByte(p, 0) : 0;
			// Context from the low lp bits of the position and the top lc bits of the previous
			// byte. With lc 3, byte 0xC5 gives 6.
			int probsLit = Literal + LZMA_LIT_SIZE * (((p.processedPos & lpMask) << lc) + (prevByte >>> (8 - lc)));
			int symbol = 1;
			// After a literal, state is always 0..6. States 7 and up follow a match and use the
			// byte at rep0 as context.
			if (state < 7)
			{
				while (symbol < 0x100)
					symbol = (symbol << 1) | rc.bit(probsLit + symbol);
			}
			else
			{
				if (!haveHistory)
					return SZ_ERROR_DATA;
				int matchByte = dicByte(p, p.reps[0]);
				int offs = 0x100;
				while (symbol < 0x100)
				{
					matchByte <<= 1;
					int matchBit = matchByte & offs;
					int b = rc.bit(probsLit + offs + matchBit + symbol);
					symbol = (symbol << 1) | b;
					// offs becomes 0 once a decoded bit differs from the match byte, so the rest
					// is decoded from the plain half.
					offs &= (0 - b) ^ ~matchBit;
				}
			}
			if (!dry)
			{
				putByte(p, (byte)symbol);
				p.state = state < 4 ? 0 : (state < 10 ? state - 3 : state - 6);
				p.remainLen = -2; // one literal waiting to be copied out
			}
			return SZ_OK;
		}
		int len;
		if (rc.bit(IsRep + state) == 0)
		{
			len = decodeLen(rc, LenCoder, posState);
			// Lengths 2, 3 and 4 each get their own slot tree; 5 and more share the last one.
			int lenState = len < kNumLenToPosStates ? len : kNumLenToPosStates - 1;
			int posSlot = rc.bitTree(PosSlot + (lenState << kNumPosSlotBits), kNumPosSlotBits);
			int distance;
			if (posSlot < kStartPosModelIndex)
				distance = posSlot;
			else
			{
				int numDirectBits = (posSlot >>> 1) - 1;
				// Example: posSlot 9 gives 3 direct bits and base (2|1)<<3 = 24, so distances
				// 24..31.
				distance = (2 | (posSlot & 1)) << numDirectBits;
				if (posSlot < kEndPosModelIndex)
					distance += rc.reverseBitTree(SpecPos + distance - posSlot - 1, numDirectBits);
				else
				{
					// For posSlot 63 this wraps to 0xFFFFFFFF, i.e. -1, which is the end marker.
					distance += rc.directBits(numDirectBits - kNumAlignBits) << kNumAlignBits;
					distance += rc.reverseBitTree(Align, kNumAlignBits);
				}
			}
			// The trial run returns before reps, state or remainLen change.
			if (dry)
				return SZ_OK;
			p.reps[3] = p.reps[2];
			p.reps[2] = p.reps[1];
			p.reps[1] = p.reps[0];
			p.reps[0] = distance;
			p.state = state < 7 ? 7 : 10;
			if (distance == -1)
			{
				// end marker
				p.remainLen = -1;
				return SZ_OK;
			}
		}
		else
		{
			if (rc.bit(IsRepG0 + state) == 0)
			{
				if (rc.bit(IsRep0Long + (state << kNumPosBitsMax) + posState) == 0)
				{
					// short rep: one byte at distance rep0
					if (dry)
						return SZ_OK;
					if (!haveHistory)
						return SZ_ERROR_DATA;
					p.state = state < 7 ? 9 : 11;
					p.remainLen = 1;
					return checkDistance(p);
				}
			}
			else
			{
				int distance;
				if (rc.bit(IsRepG1 + state) == 0)
					distance = p.reps[1];
				else
				{
					if (rc.bit(IsRepG2 + state) == 0)
						distance = p.reps[2];
					else
					{
						distance = p.reps[3];
						// The chosen distance moves to reps[0], and the ones before it shift down
						// by one.
						if (!dry)
							p.reps[3] = p.reps[2];
					}
					if (!dry)
						p.reps[2] = p.reps[1];
				}
				if (!dry)
				{
					p.reps[1] = p.reps[0];
					p.reps[0] = distance;
				}
			}
			len = decodeLen(rc, RepLenCoder, posState);
			if (dry)
				return SZ_OK;
			p.state = state < 7 ? 8 : 11;
		}
		p.remainLen = len + kMatchMinLen;
		return checkDistance(p);
	}

	static final int checkDistance(TElLzmaDec p)
	{
		int rep0 = p.reps[0];
		// Before the wrap, rep0 must be below the bytes written. Unsigned, so a negative rep0
		// counts as too large.
		if (p.checkDicSize == 0)
		{
			if (Integer.compareUnsigned(rep0, p.processedPos) >= 0)
				return SZ_ERROR_DATA;
		}
		else if (Integer.compareUnsigned(rep0, p.dicBufSize) >= 0)
			return SZ_ERROR_DATA;
		return SZ_OK;
	}

	/**
	 * Decodes src into dest. On entry destLen and srcLen give the room in dest and the bytes in
	 * src; on return the bytes written and the bytes consumed. Input that does not yet make up a
	 * whole symbol is kept in the decoder and counted as consumed. Decoding stops when dest is
	 * full, the input is used up or the end marker was read.
	 */
	public static final int lzmaDec_DecodeToBuf(TElLzmaDec p, byte[] dest, int destOffset, TSBLong destLen, byte[] src, int srcOffset, TSBLong srcLen, TSBLzmaFinishMode finishMode, TSBLzmaStatus status)
	{
		long outLimit = destLen.value;
		long inAvail = srcLen.value;
		int outPos = 0;
		int inPos = 0;
		int res = SZ_OK;
		// Zeroed first so that every early break reports true counts.
		destLen.value = 0;
		srcLen.value = 0;
		RangeDecoder rc = new RangeDecoder();
		rc.probs = p.probs;
		while (res == SZ_OK)
		{
			// copy out what the last match still owes
			while (p.remainLen > 0 && outPos < outLimit)
			{
				byte b = (byte)dicByte(p, p.reps[0]);
				putByte(p, b);
				dest[destOffset + outPos++] = b;
				p.remainLen--;
			}
			if (p.remainLen != 0 || outPos >= outLimit)
				break;
			if (p.needFlush != 0)
			{
				// Stream start: byte 0 must be 0 and bytes 1-4 give the initial code, high byte
				// first; they may arrive over several calls.
				while (p.tempBufSize < 5 && inPos < inAvail)
					p.tempBuf[p.tempBufSize++] = src[srcOffset + inPos++];
				if (p.tempBufSize < 5)
					break;
				if (p.tempBuf[0] != 0)
				{
					res = SZ_ERROR_DATA;
					break;
				}
				p.code = ((p.tempBuf[1] & 0xFF) << 24) | ((p.tempBuf[2] & 0xFF) << 16) | ((p.tempBuf[3] & 0xFF) << 8) | (p.tempBuf[4] & 0xFF);
				p.range = 0xFFFFFFFF;
				p.needFlush = 0;
				p.tempBufSize = 0;
				if (p.needInitState != 0)
					initStateReal(p);
				continue;
			}
			int left = (int)(inAvail - inPos);
			// With at least 20 fresh bytes and nothing kept, a symbol is decoded straight from
			// src, and running short there counts as bad data.
			if (p.tempBufSize > 0 || left < LZMA_REQUIRED_INPUT_MAX)
			{
				int old = p.tempBufSize;
				int k = Math.min(LZMA_REQUIRED_INPUT_MAX - old, left);
				System.arraycopy(src, srcOffset + inPos, p.tempBuf, old, k);
				int total = old + k;
				rc.in = p.tempBuf;
				rc.pos = 0;
				rc.lim = total;
				rc.range = p.range;
				rc.code = p.code;
				// A trial run first, so that a partial symbol leaves the probabilities and the
				// state untouched; the real run then repeats it on the same bytes.
				rc.dry = true;
				try
				{
					decodeSymbol(p, rc);
				}
				catch (NeedInput e)
				{
					// not a whole symbol yet: keep the bytes for the next call
					p.tempBufSize = total;
					// All total bytes now live in tempBuf and count as consumed.
					inPos += k;
					break;
				}
				rc.pos = 0;
				rc.range = p.range;
				rc.code = p.code;
				rc.dry = false;
				res = decodeSymbol(p, rc);
				p.range = rc.range;
				p.code = rc.code;
				int used = rc.pos;
				if (used >= old)
				{
					// Example: old 3 and used 10 means 7 bytes of src were consumed.
					inPos += used - old;
					p.tempBufSize = 0;
				}
				else
				{
					// Some kept bytes remain; the k src bytes are not counted, so they are copied
					// again next time.
					System.arraycopy(p.tempBuf, used, p.tempBuf, 0, old - used);
					p.tempBufSize = old - used;
				}
			}
			else
			{
				rc.in = src;
				rc.pos = srcOffset + inPos;
				rc.lim = srcOffset + (int)inAvail;
				rc.range = p.range;
				rc.code = p.code;
				rc.dry = false;
				try
				{
					res = decodeSymbol(p, rc);
				}
				catch (NeedInput e)
				{
					res = SZ_ERROR_DATA;
				}
				p.range = rc.range;
				p.code = rc.code;
				inPos = rc.pos - srcOffset;
			}
			if (p.remainLen == -2)
			{
				// the literal just decoded
				dest[destOffset + outPos++] = (byte)dicByte(p, 0);
				// Clears the literal marker so the copy-out loop stays idle.
				p.remainLen = 0;
			}
		}
		destLen.value = outPos;
		srcLen.value = inPos;
		return res;
	}
}
