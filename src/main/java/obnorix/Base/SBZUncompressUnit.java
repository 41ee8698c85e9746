package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * zlib's inflate interface (inflateInit_, inflateInit2_, inflate, inflateReset, inflateEnd) over
 * the project's own decoder of deflate data (RFC 1951), raw or in the zlib wrapper (RFC 1950).
 * All of it stands in inflate_state_s: mode says where a call that ran out of input or output
 * space goes on, hold and bits are the bit buffer, window keeps the last wsize output bytes
 * (whave of them valid, Write the next place) and the Huffman code tables are built into codes.
 * A windowBits below zero selects raw data, otherwise the zlib wrapper is expected; 16 gives a
 * 64K window. When the stream's deflate64 flag is set (before inflateReset), the data is read as
 * Deflate64: a 64K window, length code 285 with 16 extra bits from base 3, and distance codes 30
 * and 31 with 14 extra bits.
 */
public final class SBZUncompressUnit
{
	// code.op: a literal (val), the end of the block, a code that may not stand, a link to a
	// subtable with op - OP_LINK index bits that starts val entries after its root table, or a
	// length or distance from base val with op - OP_BASE extra bits
	static final int OP_LITERAL = 0;
	static final int OP_END = 1;
	static final int OP_INVALID = 2;
	static final int OP_LINK = 0x20;
	static final int OP_BASE = 0x40;

	// kinds of code table: code length codes, literal/length codes, distance codes
	static final int CODELENS = 0;
	static final int LENS = 1;
	static final int DISTS = 2;

	// order in which the code length code lengths come (RFC 1951, 3.2.7)
	static final int[] CLEN_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

	public static final int inflateInit_(TZStreamRec[] strm, byte[] version)
	{
		// The zlib wrapper is expected, with a window of 2^15 bytes.
		return inflateInit2_(strm, 15, version);
	}

	public static final int inflateInit2_(TZStreamRec[] strm, int windowBits, byte[] version)
	{
		byte[] ver = SBZCommonUnit.zlibVersion();
		// Only the first character of the caller's version has to match zlibVersion().
		if ((version == null) || (version.length == 0) || (ver == null) || (ver.length == 0) || (ver[0] != version[0]))
			return SBZCommonUnit.Z_VERSION_ERROR;
		// A negative windowBits means raw deflate data and its magnitude gives the size, so -15
		// and 15 differ only in the wrapper.
		int wbits = Math.abs(windowBits);
		if ((strm == null) || (strm[0] == null) || (wbits < 8) || (wbits > SBZCommonUnit.MAX_WBITS))
			return SBZCommonUnit.Z_STREAM_ERROR;
		inflate_state_s state = new inflate_state_s();
		state.wrap = windowBits < 0 ? 0 : 1;
		state.wbits = wbits;
		// Sized for a fixed block: 288 literal/length lengths and then 32 distance lengths. The
		// code length code lengths use lens[0..18] of the same array.
		state.lens = new int[288 + 32];
		// Holds the symbols sorted by code; n never exceeds 288.
		state.work = new int[288];
		state.codes = new code[SBZCommonUnit.ENOUGH];
		// buildTable writes into existing code objects through setCode, so every slot needs an
		// instance before the first table is built.
		system.fpc_initialize_array_record(state.codes, 0, new code());
		strm[0].internal = state;
		return inflateReset(strm);
	}

	public static final int inflateReset(TZStreamRec[] strm)
	{
		if ((strm == null) || (strm[0] == null) || !(strm[0].internal instanceof inflate_state_s))
			return SBZCommonUnit.Z_STREAM_ERROR;
		TZStreamRec s = strm[0];
		inflate_state_s state = (inflate_state_s)s.internal;
		s.msg = "";
		s.total_in = 0;
		s.total_out = 0;
		s.adler = 1;
		state.mode = inflate_mode.HEAD;
		state.last = 0;
		state.havedict = 0;
		state.check = 1;
		state.total = 0;
		state.hold = 0;
		state.bits = 0;
		// Deflate64 reaches 64K back whatever window was asked for
		state.wsize = s.deflate64 ? 65536 : 1 << state.wbits;
		// A window that is already big enough is kept. Its old bytes cannot be reached, because
		// whave restarts at 0.
		if ((state.window == null) || (state.window.length < state.wsize))
			state.window = new byte[state.wsize];
		state.whave = 0;
		state.Write = 0;
		state.next = 0;
		state.lencode = state.codes;
		state.distcode = state.codes;
		return SBZCommonUnit.Z_OK;
	}

	public static final int inflateEnd(TZStreamRec[] strm)
	{
		if ((strm == null) || (strm[0] == null) || !(strm[0].internal instanceof inflate_state_s))
			return SBZCommonUnit.Z_STREAM_ERROR;
		strm[0].internal = null;
		return SBZCommonUnit.Z_OK;
	}

	static final void bad(SBZUncompressUnitNestedVars195 v, String msg)
	{
		v.strm.msg = msg;
		v.state.mode = inflate_mode.BAD;
	}

	// Takes the next input byte into the bit buffer above the bits it holds; false at the end of
	// the input.
	static final boolean pullByte(SBZUncompressUnitNestedVars195 v)
	{
		TZStreamRec s = v.strm;
		if (s.avail_in == 0)
			return false;
		// Only correct while bits is at most 24; above that, the top of the byte would fall off
		// the int.
		v.state.hold |= (s.next_in[s.next_in_index] & 0xFF) << v.state.bits;
		v.state.bits += 8;
		s.next_in_index++;
		s.avail_in--;
		s.total_in++;
		return true;
	}

	// Fills the bit buffer up to n bits (n at most 32, and 32 only on a byte boundary).
	static final boolean needBits(SBZUncompressUnitNestedVars195 v, int n)
	{
		while (v.state.bits < n)
			if (!pullByte(v))
				return false;
		return true;
	}

	static final int peekBits(inflate_state_s state, int n)
	{
		// n stays below 32. In Java, (1 << 32) - 1 is 0.
		return state.hold & ((1 << n) - 1);
	}

	static final void dropBits(inflate_state_s state, int n)
	{
		// Java masks a shift count to five bits, so hold >>> 32 would leave hold unchanged;
		// dropping 32 bits has to clear it explicitly.
		state.hold = n >= 32 ? 0 : state.hold >>> n;
		state.bits -= n;
	}

	// Writes one output byte, and keeps it in the window for later matches.
	static final void putByte(SBZUncompressUnitNestedVars195 v, byte b)
	{
		TZStreamRec s = v.strm;
		inflate_state_s state = v.state;
		// The caller checks avail_out first; nothing here guards the output array.
		s.next_out[s.next_out_index++] = b;
		s.avail_out--;
		s.total_out++;
		state.window[state.Write++] = b;
		if (state.Write == state.wsize)
			state.Write = 0;
		if (state.whave < state.wsize)
			state.whave++;
	}

	// Takes the output since v.outStart into the adler32 check of the zlib wrapper.
	static final void updateCheck(SBZUncompressUnitNestedVars195 v)
	{
		int produced = v.strm.next_out_index - v.outStart;
		if ((v.state.wrap != 0) && (produced > 0))
			v.state.check = SBZCommonUnit.adler32(v.state.check, v.strm.next_out, v.outStart, produced);
		// Moving outStart keeps bytes from being added to the check twice when it is called again
		// in the same inflate call.
		v.outStart = v.strm.next_out_index;
	}

	/**
	 * Looks up the code that the bit buffer starts with in table (its root table at ofs, indexed
	 * by root bits) and leaves the number of its bits in v.used without taking them; null when
	 * the input ends before the code does.
	 */
	static final code peekCode(SBZUncompressUnitNestedVars195 v, code[] table, int ofs, int root)
	{
		inflate_state_s state = v.state;
		while (true)
		{
			code entry = table[ofs + peekBits(state, root)];
			v.used = entry.bits;
			int op = entry.op & 0xFF;
			// A link is followed only once all root bits are present. With fewer bits, missing
			// high index bits read as zero. A code shorter than the bits held is still found
			// correctly, because buildTable repeats it under every value of those high bits.
			if ((op > OP_LINK) && (op < OP_BASE) && (state.bits >= root))
			{
				// The subtable starts val entries after ofs and is indexed by the next op -
				// OP_LINK bits above the root bits.
				entry = table[ofs + entry.val + ((state.hold >>> root) & ((1 << (op - OP_LINK)) - 1))];
				v.used = root + entry.bits;
			}
			if (v.used <= state.bits)
				return entry;
			// The loop retries with one more byte until the entry's whole code is in hold. Nothing
			// is dropped, so a call that stops here can resume on the same code.
			if (!pullByte(v))
				return null;
		}
	}

	static final void setCode(code c, int op, int bits, int val)
	{
		c.op = (byte)op;
		c.bits = (byte)bits;
		c.val = val;
	}

	// Fills c with what symbol sym of a table of the given kind stands for (RFC 1951, 3.2.5).
	static final void symbolCode(code c, int kind, int sym, int bits, boolean deflate64)
	{
		if ((kind == CODELENS) || ((kind == LENS) && (sym < 256)))
			setCode(c, OP_LITERAL, bits, sym);
		else if ((kind == LENS) && (sym == 256))
			setCode(c, OP_END, bits, 0);
		else if ((kind == LENS) && (sym < 285))
		{
			// lengths 3..10 one by one, then four codes for each number of extra bits 1..5
			int i = sym - 257;
			// For example, sym 265 gives i 8, 1 extra bit and base ((4 + 0) << 1) + 3 = 11, so
			// lengths 11..12. Sym 284 gives 5 extra bits from base 227.
			int extra = i < 8 ? 0 : (i - 4) >> 2;
			setCode(c, OP_BASE + extra, bits, i < 8 ? i + 3 : ((4 + (i & 3)) << extra) + 3);
		}
		else if ((kind == LENS) && (sym == 285))
			setCode(c, OP_BASE + (deflate64 ? 16 : 0), bits, deflate64 ? 3 : 258);
		else if ((kind == DISTS) && (sym < (deflate64 ? 32 : 30)))
		{
			// distances 1..4 one by one, then two codes for each number of extra bits 1..14
			int extra = sym < 4 ? 0 : (sym >> 1) - 1;
			// For example, sym 4 gives 1 extra bit from base 5. Sym 29 gives 13 bits from 24577,
			// and sym 31 gives 14 bits from 49153.
			setCode(c, OP_BASE + extra, bits, sym < 4 ? sym + 1 : ((2 + (sym & 1)) << extra) + 1);
		}
		else
			setCode(c, OP_INVALID, bits, 0);
	}

	/**
	 * Builds the canonical Huffman code (RFC 1951, 3.2.2) of the n code lengths in state.lens from
	 * lensOfs into state.codes from state.next on, and moves next past it: a root table indexed by
	 * the first root[0] bits of a code (in the order they come, so the code's first bit is the
	 * lowest index bit), and for longer codes one subtable for each root entry they share, as
	 * deep as the longest of them. root[0] comes in as the wanted root size and goes out as the
	 * one used (no more than the longest code). False for an over-subscribed or an incomplete set
	 * of lengths, where only one code of one bit may stand alone, and distances may have none.
	 */
	static final boolean buildTable(inflate_state_s state, int kind, int lensOfs, int n, int[] root, boolean deflate64)
	{
		int[] count = new int[16];
		int[] offs = new int[16];
		for (int sym = 0; sym < n; sym++)
			count[state.lens[lensOfs + sym]]++;
		int max = 15;
		while ((max > 0) && (count[max] == 0))
			max--;
		int left = 1;
		for (int len = 1; len <= 15; len++)
		{
			// left counts the codes still free at this length. For lengths {1,1,1}, left becomes 2
			// - 3 = -1 at length 1, an over-subscribed set.
			left = (left << 1) - count[len];
			if (left < 0)
				return false;
		}
		if ((left > 0) && ((max > 1) || ((max == 1) && (kind == CODELENS)) || ((max == 0) && (kind != DISTS))))
			return false;
		// symbols in the order of their codes: by length, then by symbol
		for (int len = 1; len < 15; len++)
			offs[len + 1] = offs[len] + count[len];
		for (int sym = 0; sym < n; sym++)
			if (state.lens[lensOfs + sym] != 0)
				state.work[offs[state.lens[lensOfs + sym]]++] = sym;
		// At least one root bit, so an empty distance set still gets a two-entry table of invalid
		// codes.
		int rootBits = Math.max(Math.min(root[0], max), 1);
		root[0] = rootBits;
		int start = state.next;
		int size = 1 << rootBits;
		// A table that does not fit within ENOUGH entries makes the set fail rather than overrun
		// codes.
		if (start + size > state.codes.length)
			return false;
		for (int i = 0; i < size; i++)
			setCode(state.codes[start + i], OP_INVALID, 1, 0);
		state.next = start + size;
		int huff = 0;
		int huffLen = 0;
		int subRoot = -1;
		int subStart = 0;
		int subBits = 0;
		for (int i = 0; i < n - count[0]; i++)
		{
			int sym = state.work[i];
			int len = state.lens[lensOfs + sym];
			// huff is the canonical code, most significant bit first. It is shifted left whenever
			// the code length grows.
			huff <<= len - huffLen;
			huffLen = len;
			// Bit-reversed, because the stream gives a code's first bit lowest. For example, huff
			// 110 of length 3 becomes index 011.
			int rev = Integer.reverse(huff) >>> (32 - len);
			int at = start;
			int idx = rev;
			int idxBits = rootBits;
			int bits = len;
			if (len > rootBits)
			{
				// Codes sharing their root bits are consecutive in canonical order, so a new
				// subtable starts only when those bits change.
				if ((rev & (size - 1)) != subRoot)
				{
					// the codes with these first bits follow on one another; the last is the longest
					subRoot = rev & (size - 1);
					int deepest = len;
					for (int j = i + 1, h = huff, hl = len; j < n - count[0]; j++)
					{
						int lj = state.lens[lensOfs + state.work[j]];
						// h is the next canonical code extended to its length. Its top rootBits
						// decide whether it still shares this subtable.
						h = (h + 1) << (lj - hl);
						hl = lj;
						if ((h >>> (hl - rootBits)) != (huff >>> (len - rootBits)))
							break;
						deepest = lj;
					}
					subBits = deepest - rootBits;
					// Stored relative to the root table's start, because peekCode adds val to the
					// table offset ofs.
					subStart = state.next - start;
					if (state.next + (1 << subBits) > state.codes.length)
						return false;
					for (int k = 0; k < (1 << subBits); k++)
						setCode(state.codes[state.next + k], OP_INVALID, 1, 0);
					state.next += 1 << subBits;
					setCode(state.codes[start + subRoot], OP_LINK + subBits, rootBits, subStart);
				}
				at = start + subStart;
				idx = rev >>> rootBits;
				idxBits = subBits;
				bits = len - rootBits;
			}
			// The bits of the index above the code are free, so the entry repeats every 2^bits
			// slots. For example, with 9 root bits a 7-bit code fills rev, rev+128, rev+256 and
			// rev+384.
			for (int k = idx; k < (1 << idxBits); k += 1 << bits)
				symbolCode(state.codes[at + k], kind, sym, bits, deflate64);
			huff++;
		}
		return true;
	}

	// Builds the literal/length table (nlen lengths from lens[0]) at the start of codes and the
	// distance table (ndist lengths after them) at distcodeoffset.
	static final boolean lenDistTables(inflate_state_s state, boolean deflate64)
	{
		int[] root = new int[] {9};
		state.next = 0;
		boolean ok = buildTable(state, LENS, 0, state.nlen, root, deflate64);
		state.lenbits = root[0];
		state.lencode = state.codes;
		// The distance table is built in codes directly after the literal/length table.
		state.distcodeoffset = state.next;
		root[0] = 6;
		// The distance table is not built when the literal/length set already failed.
		ok = ok && buildTable(state, DISTS, state.nlen, state.ndist, root, deflate64);
		state.distbits = root[0];
		state.distcode = state.codes;
		return ok;
	}

	/**
	 * Decompresses as much as the input and output windows allow; flush does not change how.
	 * Returns Z_STREAM_END at the end of the compressed data, Z_OK after progress, Z_BUF_ERROR
	 * when no progress was possible, Z_NEED_DICT when the zlib header asks for a preset
	 * dictionary (none can be given) and Z_DATA_ERROR, with msg set, for damaged data.
	 */
	public static final int inflate(TZStreamRec[] strm, int flush)
	{
		if ((strm == null) || (strm[0] == null) || !(strm[0].internal instanceof inflate_state_s)
			|| ((strm[0].next_out == null) && (strm[0].avail_out != 0)) || ((strm[0].next_in == null) && (strm[0].avail_in != 0)))
			return SBZCommonUnit.Z_STREAM_ERROR;
		// A fresh frame for each call; everything that must last between calls lives in state.
		SBZUncompressUnitNestedVars195 v = new SBZUncompressUnitNestedVars195();
		TZStreamRec s = v.strm = strm[0];
		inflate_state_s state = v.state = (inflate_state_s)s.internal;
		// The check covers only bytes written from here on; updateCheck adds them in steps.
		v.outStart = s.next_out_index;
		int inBefore = s.avail_in;
		int outBefore = s.avail_out;
		int ret = SBZCommonUnit.Z_OK;
		run:
		while (true)
		{
			switch (state.mode)
			{
				case HEAD:
					if (state.wrap == 0)
						state.mode = inflate_mode.TYPE;
					else if (!needBits(v, 16))
						break run;
					else if ((((state.hold & 0xFF) << 8 | ((state.hold >>> 8) & 0xFF)) % 31) != 0)
						bad(v, "incorrect header check");
					else if ((state.hold & 15) != SBZCommonUnit.Z_DEFLATED)
						bad(v, "unknown compression method");
					else if (((state.hold >>> 4) & 15) + 8 > state.wbits)
						bad(v, "invalid window size");
					else
					{
						state.mode = ((state.hold >>> 8) & SBZCommonUnit.PRESET_DICT) != 0 ? inflate_mode.DICTID : inflate_mode.TYPE;
						dropBits(state, 16);
					}
					break;
				case DICTID:
					if (!needBits(v, 32))
						break run;
					// The dictionary id is big-endian in the stream. Kept in check, so s.adler
					// reports it with Z_NEED_DICT.
					state.check = Integer.reverseBytes(state.hold);
					dropBits(state, 32);
					state.mode = inflate_mode.DICT;
					break;
				case DICT:
					// mode stays DICT, so every later call returns Z_NEED_DICT again.
					ret = SBZCommonUnit.Z_NEED_DICT;
					break run;
				case TYPE:
					if (state.last != 0)
					{
						// After the last block the adler32 trailer starts on a byte boundary.
						dropBits(state, state.bits & 7);
						state.mode = state.wrap != 0 ? inflate_mode.CHECK : inflate_mode.DONE;
						break;
					}
					if (!needBits(v, 3))
						break run;
					// BFINAL is the block's first bit; the next two bits give the block type.
					state.last = state.hold & 1;
					switch ((state.hold >>> 1) & 3)
					{
						case 0:
							state.mode = inflate_mode.STORED;
							break;
						case 1:
							// fixed codes (RFC 1951, 3.2.6), all 288 and 32 of them
							for (int sym = 0; sym < 288 + 32; sym++)
								state.lens[sym] = sym < 144 ? 8 : sym < 256 ? 9 : sym < 280 ? 7 : sym < 288 ? 8 : 5;
							state.nlen = 288;
							state.ndist = 32;
							lenDistTables(state, s.deflate64);
							state.mode = inflate_mode.LEN;
							break;
						case 2:
							state.mode = inflate_mode.TABLE;
							break;
						default:
							bad(v, "invalid block type");
					}
					dropBits(state, 3);
					break;
				case STORED:
					// On a retry, bits is already a multiple of 8 here, so this second drop takes
					// nothing.
					dropBits(state, state.bits & 7);
					if (!needBits(v, 32))
						break run;
					// NLEN must be the one's complement of LEN. For example, LEN 0x0005 needs NLEN
					// 0xFFFA.
					if ((state.hold >>> 16) != (~state.hold & 0xFFFF))
						bad(v, "invalid stored block lengths");
					else
					{
						state.Length = state.hold & 0xFFFF;
						dropBits(state, 32);
						state.mode = inflate_mode.COPY;
					}
					break;
				case COPY:
					while (state.Length > 0)
					{
						// Bytes still pass through hold, which now holds whole bytes only.
						if ((s.avail_out == 0) || !needBits(v, 8))
							break run;
						putByte(v, (byte)state.hold);
						dropBits(state, 8);
						state.Length--;
					}
					state.mode = inflate_mode.TYPE;
					break;
				case TABLE:
					if (!needBits(v, 14))
						break run;
					state.nlen = (state.hold & 31) + 257;
					state.ndist = ((state.hold >>> 5) & 31) + 1;
					state.ncode = ((state.hold >>> 10) & 15) + 4;
					dropBits(state, 14);
					// 286 literal/length codes and 30 distance codes is the most a dynamic block
					// may declare; Deflate64 allows 32 distances.
					if ((state.nlen > 286) || (state.ndist > (s.deflate64 ? 32 : 30)))
						bad(v, "too many length or distance symbols");
					else
					{
						state.have = 0;
						state.mode = inflate_mode.LENLENS;
					}
					break;
				case LENLENS:
				{
					while (state.have < state.ncode)
					{
						if (!needBits(v, 3))
							break run;
						// lens[0..18] is reused for these. CODELENS later overwrites them from 0
						// up, after their table is already in codes.
						state.lens[CLEN_ORDER[state.have++]] = state.hold & 7;
						dropBits(state, 3);
					}
					// Code length codes not sent get length 0.
					while (state.have < 19)
						state.lens[CLEN_ORDER[state.have++]] = 0;
					int[] root = new int[] {7};
					state.next = 0;
					if (!buildTable(state, CODELENS, 0, 19, root, false))
						bad(v, "invalid code lengths set");
					else
					{
						state.lenbits = root[0];
						state.lencode = state.codes;
						state.have = 0;
						state.mode = inflate_mode.CODELENS;
					}
					break;
				}
				case CODELENS:
				{
					while (state.have < state.nlen + state.ndist)
					{
						code entry = peekCode(v, state.lencode, 0, state.lenbits);
						if (entry == null)
							break run;
						if (entry.val < 16)
						{
							dropBits(state, v.used);
							state.lens[state.have++] = entry.val;
							continue;
						}
						// 16: the last length 3..6 times, 17: 3..10 zeros, 18: 11..138 zeros
						int extra = entry.val == 16 ? 2 : entry.val == 17 ? 3 : 7;
						// The code's bits and its extra bits are gathered before any are dropped,
						// so a call that runs out of input resumes on the same code.
						if (!needBits(v, v.used + extra))
							break run;
						dropBits(state, v.used);
						int rep = (entry.val == 18 ? 11 : 3) + peekBits(state, extra);
						dropBits(state, extra);
						// Code 16 needs an earlier length. No repeat may run past nlen + ndist,
						// but one may cross from literal lengths into distance lengths.
						if (((entry.val == 16) && (state.have == 0)) || (state.have + rep > state.nlen + state.ndist))
						{
							bad(v, "invalid bit length repeat");
							// This leaves the while loop only; the BAD check below ends the step.
							break;
						}
						int len = entry.val == 16 ? state.lens[state.have - 1] : 0;
						while (rep-- > 0)
							state.lens[state.have++] = len;
					}
					if (state.mode == inflate_mode.BAD)
						break;
					// Every block must be able to end, so symbol 256 needs a length.
					if (state.lens[256] == 0)
						bad(v, "invalid code -- missing end-of-block");
					else if (!lenDistTables(state, s.deflate64))
						bad(v, "invalid literal/length or distance code lengths");
					else
						state.mode = inflate_mode.LEN;
					break;
				}
				case LEN:
				{
					code entry = peekCode(v, state.lencode, 0, state.lenbits);
					if (entry == null)
						break run;
					int op = entry.op & 0xFF;
					// Output space is checked before the code is dropped, so the literal is read
					// again on the next call. Lengths need no output yet.
					if ((op == OP_LITERAL) && (s.avail_out == 0))
						break run;
					dropBits(state, v.used);
					if (op == OP_LITERAL)
						putByte(v, (byte)entry.val);
					else if (op == OP_END)
						state.mode = inflate_mode.TYPE;
					else if (op >= OP_BASE)
					{
						state.Length = entry.val;
						state.extra = op - OP_BASE;
						state.mode = inflate_mode.LENEXT;
					}
					else
						bad(v, "invalid literal/length code");
					break;
				}
				case LENEXT:
					if (!needBits(v, state.extra))
						break run;
					// For example, length code 265 has base 11 and one extra bit, giving 11 or 12.
					state.Length += peekBits(state, state.extra);
					dropBits(state, state.extra);
					state.mode = inflate_mode.DIST;
					break;
				case DIST:
				{
					code entry = peekCode(v, state.distcode, state.distcodeoffset, state.distbits);
					if (entry == null)
						break run;
					dropBits(state, v.used);
					// peekCode never returns a link, so an op below OP_BASE is an invalid or end
					// code.
					if ((entry.op & 0xFF) < OP_BASE)
					{
						bad(v, "invalid distance code");
						break;
					}
					state.offset = entry.val;
					state.extra = (entry.op & 0xFF) - OP_BASE;
					state.mode = inflate_mode.DISTEXT;
					break;
				}
				case DISTEXT:
					if (!needBits(v, state.extra))
						break run;
					state.offset += peekBits(state, state.extra);
					dropBits(state, state.extra);
					// A distance may reach only bytes really held in the window, at most wsize of
					// them.
					if (state.offset > state.whave)
						bad(v, "invalid distance too far back");
					else
						state.mode = inflate_mode.MATCH;
					break;
				case MATCH:
					while (state.Length > 0)
					{
						if (s.avail_out == 0)
							break run;
						// The window is a ring. With Write 2, offset 5 and wsize 32768, the copy
						// starts at 32765. Each byte enters the window before the next is read, so
						// a length larger than the offset repeats the recent bytes.
						int from = state.Write - state.offset;
						putByte(v, state.window[from < 0 ? from + state.wsize : from]);
						state.Length--;
					}
					state.mode = inflate_mode.LEN;
					break;
				case CHECK:
					if (!needBits(v, 32))
						break run;
					// Output of this call must be in the check before the trailer is compared.
					updateCheck(v);
					// The trailer is big-endian.
					if (Integer.reverseBytes(state.hold) != state.check)
						bad(v, "incorrect data check");
					else
					{
						dropBits(state, 32);
						state.mode = inflate_mode.DONE;
					}
					break;
				case DONE:
					ret = SBZCommonUnit.Z_STREAM_END;
					break run;
				default:
					// BAD is kept, so later calls return Z_DATA_ERROR too.
					ret = SBZCommonUnit.Z_DATA_ERROR;
					break run;
			}
		}
		updateCheck(v);
		s.adler = state.check;
		// Neither input taken nor output written counts as no progress.
		if ((ret == SBZCommonUnit.Z_OK) && (inBefore == s.avail_in) && (outBefore == s.avail_out))
			ret = SBZCommonUnit.Z_BUF_ERROR;
		return ret;
	}
}
