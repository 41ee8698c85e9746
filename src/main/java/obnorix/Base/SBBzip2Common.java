package obnorix.Base;

/**
 * The bzip2 block coder behind SBBzlib: bz2_compressBlock turns the block gathered in an EState
 * into compressed bits (Burrows-Wheeler transform, move-to-front with run-length coding of zeros,
 * up to six Huffman tables chosen per group of 50 symbols), and bz2_decompress reads the stream of
 * a DState up to the next decoded block, stopping and resuming where the input runs out.
 */
public final class SBBzip2Common
{
	static final int BZ_OK = SBBzip2Types.BZ_OK;
	static final int BZ_STREAM_END = SBBzip2Types.BZ_STREAM_END;
	static final int BZ_DATA_ERROR = SBBzip2Types.BZ_DATA_ERROR;
	static final int BZ_DATA_ERROR_MAGIC = SBBzip2Types.BZ_DATA_ERROR_MAGIC;
	static final int BZ_RUNA = SBBzip2Types.BZ_RUNA;
	static final int BZ_RUNB = SBBzip2Types.BZ_RUNB;
	static final int BZ_N_GROUPS = SBBzip2Types.BZ_N_GROUPS;
	static final int BZ_G_SIZE = SBBzip2Types.BZ_G_SIZE;
	static final int BZ_N_ITERS = SBBzip2Types.BZ_N_ITERS;
	static final int BZ_MAX_ALPHA_SIZE = SBBzip2Types.BZ_MAX_ALPHA_SIZE;
	static final int BZ_MAX_CODE_LEN = SBBzip2Types.BZ_MAX_CODE_LEN;
	static final int BZ_MAX_SELECTORS = SBBzip2Types.BZ_MAX_SELECTORS;
	/** Longest code the encoder makes; the decoder accepts up to 20. */
	static final int MAX_ENCODE_CODE_LEN = 17;

	// ======================================================================================
	// compression

	static final void bsW(EState s, int n, int v)
	{
		// Whole bytes are flushed before adding, so at most 7 bits are queued and n may be up to
		// 25. v must fit in n bits, or its higher bits are ORed into the bits already queued.
		while (s.bsLive >= 8)
		{
			s.zbits.setData((byte)(s.bsBuff >>> 24), s.numZ);
			s.numZ++;
			s.bsBuff <<= 8;
			s.bsLive -= 8;
		}
		s.bsBuff |= v << (32 - s.bsLive - n);
		s.bsLive += n;
	}

	static final void bsPutUChar(EState s, int c)
	{
		bsW(s, 8, c & 0xFF);
	}

	static final void bsPutUInt32(EState s, int u)
	{
		bsW(s, 8, (u >>> 24) & 0xFF);
		bsW(s, 8, (u >>> 16) & 0xFF);
		bsW(s, 8, (u >>> 8) & 0xFF);
		bsW(s, 8, u & 0xFF);
	}

	static final void bsFinishWrite(EState s)
	{
		// This pads the last partial byte with zero bits; bsLive ends at zero or below.
		while (s.bsLive > 0)
		{
			s.zbits.setData((byte)(s.bsBuff >>> 24), s.numZ);
			s.numZ++;
			s.bsBuff <<= 8;
			s.bsLive -= 8;
		}
	}

	/**
	 * Sorts the cyclic rotations of block[0..n) by prefix doubling and returns their start
	 * positions in order. Equal rotations may come in any order: they read the same text.
	 */
	static final int[] sortRotations(byte[] block, int n)
	{
		int[] sa = new int[n];
		int[] rank = new int[n];
		int[] tmp = new int[n];
		// The array is sized for byte values 0 to 255 and for ranks up to n - 1, plus one slot for
		// the prefix sums.
		int[] cnt = new int[Math.max(n, 256) + 1];
		for (int i = 0; i < n; i++)
		{
			rank[i] = block[i] & 0xFF;
			cnt[rank[i]]++;
		}
		for (int i = 1; i <= 256; i++)
			cnt[i] += cnt[i - 1];
		for (int i = n - 1; i >= 0; i--)
			sa[--cnt[rank[i]]] = i;
		int classes = 0;
		int[] newRank = new int[n];
		newRank[sa[0]] = 0;
		for (int i = 1; i < n; i++)
		{
			if (rank[sa[i]] != rank[sa[i - 1]])
				classes++;
			newRank[sa[i]] = classes;
		}
		System.arraycopy(newRank, 0, rank, 0, n);
		classes++;
		// After the pass with step k, the ranks order rotations by their first 2k bytes. The loop
		// stops once every rank is distinct or k reaches n.
		for (int k = 1; k < n && classes < n; k <<= 1)
		{
			// order by (rank[i], rank[i + k]): sa is sorted by rank, so taking sa[j] - k keeps the
			// order of the second key; a counting pass on the first key finishes it
			for (int j = 0; j < n; j++)
			{
				int p = sa[j] - k;
				if (p < 0)
					p += n;
				tmp[j] = p;
			}
			java.util.Arrays.fill(cnt, 0, classes + 1, 0);
			for (int j = 0; j < n; j++)
				cnt[rank[tmp[j]]]++;
			for (int j = 1; j < classes; j++)
				cnt[j] += cnt[j - 1];
			for (int j = n - 1; j >= 0; j--)
				sa[--cnt[rank[tmp[j]]]] = tmp[j];
			int c = 0;
			newRank[sa[0]] = 0;
			for (int j = 1; j < n; j++)
			{
				int a = sa[j], b = sa[j - 1];
				int a2 = a + k >= n ? a + k - n : a + k;
				int b2 = b + k >= n ? b + k - n : b + k;
				if (rank[a] != rank[b] || rank[a2] != rank[b2])
					c++;
				newRank[a] = c;
			}
			System.arraycopy(newRank, 0, rank, 0, n);
			classes = c + 1;
		}
		return sa;
	}

	/**
	 * Code lengths (at most maxLen) of a Huffman code for freq; a zero frequency counts as one, so
	 * every symbol gets a code. When a code comes out too long the frequencies are halved and the
	 * code is built again.
	 */
	static final void makeCodeLengths(byte[] len, int[] freq, int alphaSize, int maxLen)
	{
		long[] weight = new long[alphaSize];
		for (int i = 0; i < alphaSize; i++)
			weight[i] = freq[i] == 0 ? 1 : freq[i];
		int[] parent = new int[alphaSize * 2];
		long[] nodeWeight = new long[alphaSize * 2];
		while (true)
		{
			// Ties on weight go to the lower node number, so the same input always gives the same
			// lengths.
			java.util.PriorityQueue<long[]> heap = new java.util.PriorityQueue<long[]>(alphaSize, (x, y) -> x[0] != y[0] ? Long.compare(x[0], y[0]) : Long.compare(x[1], y[1]));
			for (int i = 0; i < alphaSize; i++)
			{
				nodeWeight[i] = weight[i];
				heap.add(new long[] { weight[i], i });
			}
			int nodes = alphaSize;
			while (heap.size() > 1)
			{
				long[] a = heap.poll();
				long[] b = heap.poll();
				int n = nodes++;
				parent[(int)a[1]] = n;
				parent[(int)b[1]] = n;
				nodeWeight[n] = a[0] + b[0];
				heap.add(new long[] { nodeWeight[n], n });
			}
			int root = nodes - 1;
			boolean tooLong = false;
			for (int i = 0; i < alphaSize; i++)
			{
				// For example, weights 1, 1, 2, 4 give depths 3, 3, 2, 1.
				int depth = 0;
				for (int k = i; k != root; k = parent[k])
					depth++;
				len[i] = (byte)depth;
				if (depth > maxLen)
					tooLong = true;
			}
			if (!tooLong)
				return;
			for (int i = 0; i < alphaSize; i++)
				weight[i] = 1 + weight[i] / 2;
		}
	}

	/**
	 * These are canonical codes: shorter lengths come first, and within one length symbols go in
	 * order. Lengths 2, 1, 2 give codes 10, 0, 11; createDecodeTables numbers symbols the same
	 * way.
	 */
	static final void assignCodes(int[] code, byte[] length, int minLen, int maxLen, int alphaSize)
	{
		int vec = 0;
		for (int n = minLen; n <= maxLen; n++)
		{
			for (int i = 0; i < alphaSize; i++)
				if (length[i] == n)
					code[i] = vec++;
			vec <<= 1;
		}
	}

	/**
	 * Compresses the current block (if it holds data) after the stream header (first block only),
	 * and the end-of-stream mark and combined CRC after the last block. The bytes go to zbits,
	 * which is placed behind the block in arr2; numZ counts them.
	 */
	public static final void bz2_compressBlock(EState s, boolean isLastBlock)
	{
		int nblock = s.nblock;
		byte[] block = null;
		if (nblock > 0)
		{
			// The running CRC is inverted to finish it. The stream CRC is rotated left by one bit
			// and XORed with each block CRC.
			s.blockCRC = ~s.blockCRC;
			s.combinedCRC = (s.combinedCRC << 1) | (s.combinedCRC >>> 31);
			s.combinedCRC ^= s.blockCRC;
			// numZ restarts at zero from the second block on; the first block keeps the value the
			// caller set.
			if (s.blockNo > 1)
				s.numZ = 0;
			block = new byte[nblock];
			for (int i = 0; i < nblock; i++)
				block[i] = s.block.getData(i);
		}
		s.zbits = new TSBByteonUInt32Array(s.arr2, "s.arr2");
		s.zbits.Offset = nblock;
		if (s.blockNo == 1)
		{
			// The bit buffer is cleared only for the first block, so bits left over from one block
			// go out with the next.
			s.bsLive = 0;
			s.bsBuff = 0;
			bsPutUChar(s, SBBzip2Types.BZ_HDR_B);
			bsPutUChar(s, SBBzip2Types.BZ_HDR_Z);
			bsPutUChar(s, SBBzip2Types.BZ_HDR_h);
			bsPutUChar(s, SBBzip2Types.BZ_HDR_0 + s.blockSize100k);
		}
		if (nblock > 0)
		{
			int[] ptr = sortRotations(block, nblock);
			// origPtr is the sorted position of the rotation that starts at 0; the decoder needs
			// it to find the first byte.
			s.origPtr = -1;
			for (int i = 0; i < nblock; i++)
				if (ptr[i] == 0)
				{
					s.origPtr = i;
					break;
				}
			bsPutUChar(s, 0x31);
			bsPutUChar(s, 0x41);
			bsPutUChar(s, 0x59);
			bsPutUChar(s, 0x26);
			bsPutUChar(s, 0x53);
			bsPutUChar(s, 0x59);
			bsPutUInt32(s, s.blockCRC);
			// The randomised bit is always written as 0.
			bsW(s, 1, 0);
			bsW(s, 24, s.origPtr);
			int[] mtfv = generateMTFValues(s, block, ptr, nblock);
			sendMTFValues(s, mtfv);
		}
		if (isLastBlock)
		{
			bsPutUChar(s, 0x17);
			bsPutUChar(s, 0x72);
			bsPutUChar(s, 0x45);
			bsPutUChar(s, 0x38);
			bsPutUChar(s, 0x50);
			bsPutUChar(s, 0x90);
			bsPutUInt32(s, s.combinedCRC);
			// Only after the last block is the partial byte padded and flushed.
			bsFinishWrite(s);
		}
	}

	/**
	 * Move-to-front coding of the last column of the sorted rotations over the symbols in use,
	 * with runs of the front symbol written as RUNA/RUNB digits (bijective base 2) and EOB last.
	 */
	static final int[] generateMTFValues(EState s, byte[] block, int[] ptr, int nblock)
	{
		s.nInUse = 0;
		for (int i = 0; i < 256; i++)
			if (s.inUse[i])
				s.unseqToSeq[i] = (byte)s.nInUse++;
		// Symbols 0 and 1 are the run digits, and MTF position j is sent as j + 1, so EOB is the
		// next value after nInUse.
		int EOB = s.nInUse + 1;
		for (int i = 0; i <= EOB; i++)
			s.mtfFreq[i] = 0;
		// There is at most one value per byte, since a run of r bytes needs at most r digits, plus
		// EOB.
		int[] mtfv = new int[nblock + 1];
		int wr = 0;
		int zPend = 0;
		int[] yy = new int[256];
		for (int i = 0; i < s.nInUse; i++)
			yy[i] = i;
		for (int i = 0; i <= nblock; i++)
		{
			int ll_i = -1;
			if (i < nblock)
			{
				// This takes the last column of the sorted rotations: the byte before each
				// rotation's start, wrapping at 0.
				int j = ptr[i] - 1;
				if (j < 0)
					j += nblock;
				ll_i = s.unseqToSeq[block[j] & 0xFF] & 0xFF;
				if (yy[0] == ll_i)
				{
					zPend++;
					continue;
				}
			}
			if (zPend > 0)
			{
				// The run length is written in bijective base 2, lowest digit first, with RUNA
				// worth 1 and RUNB worth 2 at each place. So 3 gives RUNA RUNA, and 4 gives RUNB
				// RUNA.
				zPend--;
				while (true)
				{
					int sym = (zPend & 1) != 0 ? BZ_RUNB : BZ_RUNA;
					mtfv[wr++] = sym;
					s.mtfFreq[sym]++;
					if (zPend < 2)
						break;
					zPend = (zPend - 2) / 2;
				}
				zPend = 0;
			}
			if (i == nblock)
				break;
			int j = 1;
			int prev = yy[0];
			while (yy[j] != ll_i)
			{
				int t = yy[j];
				yy[j] = prev;
				prev = t;
				j++;
			}
			yy[j] = prev;
			yy[0] = ll_i;
			mtfv[wr++] = j + 1;
			s.mtfFreq[j + 1]++;
		}
		mtfv[wr++] = EOB;
		s.mtfFreq[EOB]++;
		s.nMTF = wr;
		return mtfv;
	}

	static final void sendMTFValues(EState s, int[] mtfv)
	{
		int alphaSize = s.nInUse + 2;
		int nMTF = s.nMTF;
		// More symbols justify more tables: fewer than 200 symbols get 2 tables, and 2400 or more
		// get 6.
		int nGroups = nMTF < 200 ? 2 : nMTF < 600 ? 3 : nMTF < 1200 ? 4 : nMTF < 2400 ? 5 : 6;
		byte[][] len = new byte[nGroups][alphaSize];
		int[][] code = new int[nGroups][alphaSize];
		int[][] rfreq = new int[nGroups][alphaSize];
		// first tables: consecutive slices of the alphabet with about equal frequency each
		{
			int nPart = nGroups;
			int remF = nMTF;
			int gs = 0;
			while (nPart > 0)
			{
				int tFreq = remF / nPart;
				int ge = gs - 1;
				int aFreq = 0;
				while (aFreq < tFreq && ge < alphaSize - 1)
				{
					ge++;
					aFreq += s.mtfFreq[ge];
				}
				if (ge > gs && nPart != nGroups && nPart != 1 && ((nGroups - nPart) % 2 == 1))
				{
					aFreq -= s.mtfFreq[ge];
					ge--;
				}
				for (int v = 0; v < alphaSize; v++)
					len[nPart - 1][v] = (byte)((v >= gs && v <= ge) ? 0 : 15);
				nPart--;
				gs = ge + 1;
				remF -= aFreq;
			}
		}
		int nSelectors = 0;
		// Each round picks the cheapest table for every group of BZ_G_SIZE symbols, with ties
		// going to the lower table, then rebuilds each table from the symbols given to it.
		for (int iter = 0; iter < BZ_N_ITERS; iter++)
		{
			for (int t = 0; t < nGroups; t++)
				java.util.Arrays.fill(rfreq[t], 0);
			nSelectors = 0;
			for (int gs = 0; gs < nMTF; gs += BZ_G_SIZE)
			{
				int ge = Math.min(gs + BZ_G_SIZE - 1, nMTF - 1);
				int bt = 0;
				int bc = Integer.MAX_VALUE;
				for (int t = 0; t < nGroups; t++)
				{
					int cost = 0;
					for (int i = gs; i <= ge; i++)
						cost += len[t][mtfv[i]];
					if (cost < bc)
					{
						bc = cost;
						bt = t;
					}
				}
				s.selector[nSelectors++] = (byte)bt;
				for (int i = gs; i <= ge; i++)
					rfreq[bt][mtfv[i]]++;
			}
			for (int t = 0; t < nGroups; t++)
				makeCodeLengths(len[t], rfreq[t], alphaSize, MAX_ENCODE_CODE_LEN);
		}
		// selectors, move-to-front coded
		{
			int[] pos = new int[BZ_N_GROUPS];
			for (int i = 0; i < nGroups; i++)
				pos[i] = i;
			// Selectors are sent by their move-to-front position j, in unary: j ones followed by a
			// zero.
			for (int i = 0; i < nSelectors; i++)
			{
				int ll_i = s.selector[i];
				int j = 0;
				int tmp = pos[j];
				while (ll_i != tmp)
				{
					j++;
					int tmp2 = tmp;
					tmp = pos[j];
					pos[j] = tmp2;
				}
				pos[0] = tmp;
				s.selectorMtf[i] = (byte)j;
			}
		}
		for (int t = 0; t < nGroups; t++)
		{
			int minLen = 32;
			int maxLen = 0;
			for (int i = 0; i < alphaSize; i++)
			{
				minLen = Math.min(minLen, len[t][i]);
				maxLen = Math.max(maxLen, len[t][i]);
			}
			assignCodes(code[t], len[t], minLen, maxLen, alphaSize);
		}
		// symbol map: which of the 16 ranges of 16 bytes are in use, then the bytes of each used range
		{
			boolean[] inUse16 = new boolean[16];
			for (int i = 0; i < 16; i++)
				for (int j = 0; j < 16; j++)
					if (s.inUse[i * 16 + j])
						inUse16[i] = true;
			for (int i = 0; i < 16; i++)
				bsW(s, 1, inUse16[i] ? 1 : 0);
			for (int i = 0; i < 16; i++)
				if (inUse16[i])
					for (int j = 0; j < 16; j++)
						bsW(s, 1, s.inUse[i * 16 + j] ? 1 : 0);
		}
		// Three bits hold 2 to 6 tables and 15 bits hold the selector count. The decoder rejects a
		// table count outside 2 to BZ_N_GROUPS.
		bsW(s, 3, nGroups);
		bsW(s, 15, nSelectors);
		for (int i = 0; i < nSelectors; i++)
		{
			for (int j = 0; j < s.selectorMtf[i]; j++)
				bsW(s, 1, 1);
			bsW(s, 1, 0);
		}
		// code lengths, delta coded
		for (int t = 0; t < nGroups; t++)
		{
			// For each table, the first length goes in 5 bits. Then, per symbol, bits 10 mean plus
			// one and 11 mean minus one until that length is reached, and 0 moves on.
			int curr = len[t][0];
			bsW(s, 5, curr);
			for (int i = 0; i < alphaSize; i++)
			{
				while (curr < len[t][i])
				{
					bsW(s, 2, 2);
					curr++;
				}
				while (curr > len[t][i])
				{
					bsW(s, 2, 3);
					curr--;
				}
				bsW(s, 1, 0);
			}
		}
		int selCtr = 0;
		for (int gs = 0; gs < nMTF; gs += BZ_G_SIZE)
		{
			int ge = Math.min(gs + BZ_G_SIZE - 1, nMTF - 1);
			int sel = s.selector[selCtr++];
			for (int i = gs; i <= ge; i++)
				bsW(s, len[sel][mtfv[i]], code[sel][mtfv[i]]);
		}
	}

	// ======================================================================================
	// decompression

	/** Takes n bits into save_zj (the caller reads them there); false when the input ran out. */
	static final boolean getBits(DState s, int n)
	{
		// When input runs out, the bytes taken so far stay in bsBuff, so the same state retries on
		// the next call. n is at most 20, so bsLive stays under 32.
		while (s.bsLive < n)
		{
			if (s.strm.avail_in == 0)
				return false;
			s.bsBuff = (s.bsBuff << 8) | (s.strm.next_in.getByteAtPtr() & 0xFF);
			s.bsLive += 8;
			s.strm.next_in.incOffset(1);
			s.strm.avail_in--;
			s.strm.total_in_lo32++;
			if (s.strm.total_in_lo32 == 0)
				s.strm.total_in_hi32++;
		}
		s.save_zj = (s.bsBuff >>> (s.bsLive - n)) & ((1 << n) - 1);
		s.bsLive -= n;
		return true;
	}

	static final void createDecodeTables(TSBInt32Array limit, TSBInt32Array base, TSBInt32Array perm, TSBByteArray length, int minLen, int maxLen, int alphaSize)
	{
		int pp = 0;
		// perm lists symbols by length, then by symbol, matching assignCodes; a code of length n
		// maps to perm[code - base[n]].
		for (int i = minLen; i <= maxLen; i++)
			for (int j = 0; j < alphaSize; j++)
				if (length.getData(j) == i)
					perm.setData(j, pp++);
		int[] b = new int[BZ_MAX_CODE_LEN];
		for (int i = 0; i < alphaSize; i++)
			b[length.getData(i) + 1]++;
		for (int i = 1; i < BZ_MAX_CODE_LEN; i++)
			b[i] += b[i - 1];
		int[] l = new int[BZ_MAX_CODE_LEN];
		int vec = 0;
		// limit[n] becomes the largest code of length n. For example, lengths 2, 1, 2 give perm 1,
		// 0, 2, limit[2] 3 and base[2] 1, so code 11 (value 3) maps to perm[2], which is symbol 2.
		for (int i = minLen; i <= maxLen; i++)
		{
			vec += b[i + 1] - b[i];
			l[i] = vec - 1;
			vec <<= 1;
		}
		for (int i = minLen + 1; i <= maxLen; i++)
			b[i] = ((l[i - 1] + 1) << 1) - b[i];
		for (int i = 0; i < BZ_MAX_CODE_LEN; i++)
		{
			limit.setData(l[i], i);
			base.setData(b[i], i);
		}
	}

	/**
	 * Each value holds up to 20 bits: the low 16 go in ll16, and the top 4 go in a nibble of ll4,
	 * the high nibble for odd i. For example, i = 3 and n = 0x12345 store 0x2345, plus 1 in the
	 * high nibble of ll4[1].
	 */
	static final void setLL(DState s, int i, int n)
	{
		s.ll16.setData((short)n, i);
		int b = s.ll4.getData(i >>> 1) & 0xFF;
		if ((i & 1) != 0)
			b = (b & 0x0F) | ((n >>> 16) << 4);
		else
			b = (b & 0xF0) | (n >>> 16);
		s.ll4.setData((byte)b, i >>> 1);
	}

	static final int getLL(DState s, int i)
	{
		return (s.ll16.getData(i) & 0xFFFF) | ((((s.ll4.getData(i >>> 1) & 0xFF) >>> ((i << 2) & 4)) & 0xF) << 16);
	}

	static final void putDecoded(DState s, int uc, int count)
	{
		for (int k = 0; k < count; k++)
		{
			// Small mode keeps the byte in ll16 until finishBlock replaces it with links; tt keeps
			// it in its low 8 bits.
			if (s.smallDecompress)
				s.ll16.setData((short)uc, s.save_nblock);
			else
				s.tt.setData(uc, s.save_nblock);
			s.save_nblock++;
		}
	}

	static final void randUpdate(DState s)
	{
		if (s.rNToGo == 0)
		{
			s.rNToGo = SBBzip2BaseTypes.BZ2_rNums[s.rTPos];
			s.rTPos++;
			if (s.rTPos == 512)
				s.rTPos = 0;
		}
		s.rNToGo--;
	}

	/**
	 * The block has been read: builds the inverse transform (tt, or ll16/ll4 when decoding with
	 * little memory), reads its first byte into k0 and hands over to the output stage.
	 */
	static final int finishBlock(DState s)
	{
		int nblock = s.save_nblock;
		// The counts and origPtr come from the stream, so they are range-checked before they index
		// the tables.
		if (s.origPtr < 0 || s.origPtr >= nblock)
			return BZ_DATA_ERROR;
		for (int i = 0; i <= 255; i++)
			if (s.unzftab[i] < 0 || s.unzftab[i] > nblock)
				return BZ_DATA_ERROR;
		s.cftab[0] = 0;
		for (int i = 1; i <= 256; i++)
			s.cftab[i] = s.unzftab[i - 1] + s.cftab[i - 1];
		for (int i = 0; i <= 256; i++)
			if (s.cftab[i] < 0 || s.cftab[i] > nblock)
				return BZ_DATA_ERROR;
		s.state_out_len = 0;
		s.state_out_ch = 0;
		s.calculatedBlockCRC = -1;
		s.state = SBBzip2Types.BZ_X_OUTPUT;
		int blockLimit = 100000 * s.blockSize100k;
		if (s.smallDecompress)
		{
			for (int i = 0; i <= 256; i++)
				s.cftabCopy[i] = s.cftab[i];
			// cftab gives each byte value its first row, and rows of equal bytes are numbered in
			// block order.
			for (int i = 0; i < nblock; i++)
			{
				int uc = s.ll16.getData(i) & 0xFF;
				setLL(s, i, s.cftabCopy[uc]);
				s.cftabCopy[uc]++;
			}
			// invert the permutation by pointer reversal
			int i = s.origPtr;
			int j = getLL(s, i);
			do
			{
				int tmp = getLL(s, j);
				setLL(s, j, i);
				i = j;
				j = tmp;
			}
			while (i != s.origPtr);
			s.tPos = s.origPtr;
			s.nblock_used = 0;
			if (s.tPos >= blockLimit)
				return BZ_DATA_ERROR;
			s.k0 = SBBzlib.bz2_indexIntoF(s.tPos, s.cftab);
			s.tPos = getLL(s, s.tPos);
		}
		else
		{
			for (int i = 0; i < nblock; i++)
			{
				int uc = s.tt.getData(i) & 0xFF;
				int at = s.cftab[uc]++;
				// The upper 24 bits of tt[at] take the source row i, and the low 8 bits keep the
				// byte.
				s.tt.setData(s.tt.getData(at) | (i << 8), at);
			}
			s.tPos = s.tt.getData(s.origPtr) >>> 8;
			s.nblock_used = 0;
			if (s.tPos >= blockLimit)
				return BZ_DATA_ERROR;
			s.tPos = s.tt.getData(s.tPos);
			s.k0 = s.tPos & 0xFF;
			s.tPos >>>= 8;
		}
		s.nblock_used++;
		if (s.blockRandomised.value)
		{
			s.rNToGo = 0;
			s.rTPos = 0;
			randUpdate(s);
			s.k0 ^= (s.rNToGo == 1) ? 1 : 0;
		}
		return BZ_OK;
	}

	/**
	 * One decoded MTF/Huffman symbol: a RUNA/RUNB digit of a run of the front byte, a
	 * move-to-front index, or the end of the block. Returns a result code; 1 means the block ended.
	 */
	static final int takeSymbol(DState s, int sym)
	{
		if (sym == BZ_RUNA || sym == BZ_RUNB)
		{
			// The run weight is capped at 2^21, so a long string of run digits cannot overflow
			// save_es.
			if (s.save_N >= 2 * 1024 * 1024)
				return BZ_DATA_ERROR;
			// For example, RUNB then RUNA adds 2 * 1 + 1 * 2 = 4.
			s.save_es += (sym + 1) * s.save_N;
			s.save_N <<= 1;
			return BZ_OK;
		}
		if (s.save_N > 1 || s.save_es > 0)
		{
			// a run ended: that many copies of the byte at the front
			int uc = s.seqToUnseq[s.mtfa[0] & 0xFF] & 0xFF;
			int es = s.save_es;
			// A run may not pass the block size declared in the header.
			if (es > s.save_nblockMAX - s.save_nblock)
				return BZ_DATA_ERROR;
			s.unzftab[uc] += es;
			putDecoded(s, uc, es);
			s.save_es = 0;
			s.save_N = 1;
		}
		if (sym == s.save_EOB)
			return 1;
		if (s.save_nblock >= s.save_nblockMAX)
			return BZ_DATA_ERROR;
		// Symbol sym stands for MTF position sym - 1, and that entry moves to the front.
		int nn = sym - 1;
		int v = s.mtfa[nn] & 0xFF;
		System.arraycopy(s.mtfa, 0, s.mtfa, 1, nn);
		s.mtfa[0] = (byte)v;
		int uc = s.seqToUnseq[v] & 0xFF;
		s.unzftab[uc]++;
		putDecoded(s, uc, 1);
		return BZ_OK;
	}

	/**
	 * Reads the stream until a block is decoded (state becomes BZ_X_OUTPUT, result BZ_OK), the
	 * input is used up (BZ_OK, to be called again with more), the end of the stream is read
	 * (BZ_STREAM_END) or the data is bad.
	 */
	public static final int bz2_decompress(DState s)
	{
		// When input runs out, a state returns BZ_OK while state and the save_ fields hold the
		// progress, so the next call resumes at the same step.
		while (true)
		{
			switch (s.state)
			{
				case SBBzip2Types.BZ_X_MAGIC_1:
				case SBBzip2Types.BZ_X_MAGIC_2:
				case SBBzip2Types.BZ_X_MAGIC_3:
				{
					if (!getBits(s, 8))
						return BZ_OK;
					int expect = s.state == SBBzip2Types.BZ_X_MAGIC_1 ? 'B' : (s.state == SBBzip2Types.BZ_X_MAGIC_2 ? 'Z' : 'h');
					if (s.save_zj != expect)
						return BZ_DATA_ERROR_MAGIC;
					// state++ steps to the next state, so the numbered state constants must stay
					// consecutive.
					s.state++;
					break;
				}
				case SBBzip2Types.BZ_X_MAGIC_4:
				{
					if (!getBits(s, 8))
						return BZ_OK;
					if (s.save_zj < '1' || s.save_zj > '9')
						return BZ_DATA_ERROR_MAGIC;
					s.blockSize100k = s.save_zj - '0';
					int n = s.blockSize100k * 100000;
					if (s.smallDecompress)
					{
						s.ll16 = new TSBUInt16Array(n);
						s.ll4 = new TSBByteArray((1 + n) >>> 1);
					}
					else
						s.tt = new TSBUInt32Array(n);
					s.state = SBBzip2Types.BZ_X_BLKHDR_1;
					break;
				}
				case SBBzip2Types.BZ_X_BLKHDR_1:
				{
					if (!getBits(s, 8))
						return BZ_OK;
					// 0x17 starts the end-of-stream mark and 0x31 starts a block header; anything
					// else is an error.
					if (s.save_zj == 0x17)
						s.state = SBBzip2Types.BZ_X_ENDHDR_2;
					else if (s.save_zj == 0x31)
						s.state = SBBzip2Types.BZ_X_BLKHDR_2;
					else
						return BZ_DATA_ERROR;
					break;
				}
				case SBBzip2Types.BZ_X_BLKHDR_2:
				case SBBzip2Types.BZ_X_BLKHDR_3:
				case SBBzip2Types.BZ_X_BLKHDR_4:
				case SBBzip2Types.BZ_X_BLKHDR_5:
				case SBBzip2Types.BZ_X_BLKHDR_6:
				{
					if (!getBits(s, 8))
						return BZ_OK;
					int[] magic = { 0x41, 0x59, 0x26, 0x53, 0x59 };
					if (s.save_zj != magic[s.state - SBBzip2Types.BZ_X_BLKHDR_2])
						return BZ_DATA_ERROR;
					if (s.state == SBBzip2Types.BZ_X_BLKHDR_6)
					{
						s.currBlockNo++;
						s.storedBlockCRC = 0;
					}
					s.state++;
					break;
				}
				case SBBzip2Types.BZ_X_BCRC_1:
				case SBBzip2Types.BZ_X_BCRC_2:
				case SBBzip2Types.BZ_X_BCRC_3:
				case SBBzip2Types.BZ_X_BCRC_4:
				{
					if (!getBits(s, 8))
						return BZ_OK;
					s.storedBlockCRC = (s.storedBlockCRC << 8) | s.save_zj;
					s.state++;
					break;
				}
				case SBBzip2Types.BZ_X_RANDBIT:
				{
					if (!getBits(s, 1))
						return BZ_OK;
					s.blockRandomised.value = s.save_zj != 0;
					s.origPtr = 0;
					s.state = SBBzip2Types.BZ_X_ORIGPTR_1;
					break;
				}
				case SBBzip2Types.BZ_X_ORIGPTR_1:
				case SBBzip2Types.BZ_X_ORIGPTR_2:
				case SBBzip2Types.BZ_X_ORIGPTR_3:
				{
					if (!getBits(s, 8))
						return BZ_OK;
					s.origPtr = (s.origPtr << 8) | s.save_zj;
					// This bound is loose; finishBlock checks origPtr against the real block
					// length.
					if (s.state == SBBzip2Types.BZ_X_ORIGPTR_3 && s.origPtr > 10 + 100000 * s.blockSize100k)
						return BZ_DATA_ERROR;
					s.state++;
					break;
				}
				case SBBzip2Types.BZ_X_MAPPING_1:
				{
					if (!getBits(s, 16))
						return BZ_OK;
					for (int i = 0; i < 16; i++)
						s.inUse16[i] = ((s.save_zj >>> (15 - i)) & 1) != 0;
					for (int i = 0; i < 256; i++)
						s.inUse[i] = false;
					s.save_i = 0;
					s.state = SBBzip2Types.BZ_X_MAPPING_2;
					break;
				}
				case SBBzip2Types.BZ_X_MAPPING_2:
				{
					while (s.save_i < 16 && !s.inUse16[s.save_i])
						s.save_i++;
					if (s.save_i < 16)
					{
						if (!getBits(s, 16))
							return BZ_OK;
						for (int j = 0; j < 16; j++)
							if (((s.save_zj >>> (15 - j)) & 1) != 0)
								s.inUse[s.save_i * 16 + j] = true;
						s.save_i++;
						break;
					}
					s.nInUse = 0;
					for (int i = 0; i < 256; i++)
						if (s.inUse[i])
							s.seqToUnseq[s.nInUse++] = (byte)i;
					if (s.nInUse == 0)
						return BZ_DATA_ERROR;
					s.save_alphaSize = s.nInUse + 2;
					s.state = SBBzip2Types.BZ_X_SELECTOR_1;
					break;
				}
				case SBBzip2Types.BZ_X_SELECTOR_1:
				{
					if (!getBits(s, 3))
						return BZ_OK;
					s.save_nGroups = s.save_zj;
					if (s.save_nGroups < 2 || s.save_nGroups > BZ_N_GROUPS)
						return BZ_DATA_ERROR;
					s.state = SBBzip2Types.BZ_X_SELECTOR_2;
					break;
				}
				case SBBzip2Types.BZ_X_SELECTOR_2:
				{
					if (!getBits(s, 15))
						return BZ_OK;
					s.save_nSelectors = s.save_zj;
					if (s.save_nSelectors < 1)
						return BZ_DATA_ERROR;
					s.save_i = 0;
					s.save_j = 0;
					s.state = SBBzip2Types.BZ_X_SELECTOR_3;
					break;
				}
				case SBBzip2Types.BZ_X_SELECTOR_3:
				{
					if (s.save_i < s.save_nSelectors)
					{
						if (!getBits(s, 1))
							return BZ_OK;
						if (s.save_zj != 0)
						{
							s.save_j++;
							// The MTF position must name one of the nGroups tables.
							if (s.save_j >= s.save_nGroups)
								return BZ_DATA_ERROR;
							break;
						}
						// selectors beyond the most a block can use are read and dropped
						if (s.save_i < BZ_MAX_SELECTORS)
							s.selectorMtf[s.save_i] = (byte)s.save_j;
						s.save_i++;
						s.save_j = 0;
						break;
					}
					if (s.save_nSelectors > BZ_MAX_SELECTORS)
						s.save_nSelectors = BZ_MAX_SELECTORS;
					int[] pos = new int[BZ_N_GROUPS];
					for (int v = 0; v < s.save_nGroups; v++)
						pos[v] = v;
					for (int i = 0; i < s.save_nSelectors; i++)
					{
						int v = s.selectorMtf[i];
						int tmp = pos[v];
						while (v > 0)
						{
							pos[v] = pos[v - 1];
							v--;
						}
						pos[0] = tmp;
						s.selector[i] = (byte)tmp;
					}
					s.save_t = 0;
					s.state = SBBzip2Types.BZ_X_CODING_1;
					break;
				}
				case SBBzip2Types.BZ_X_CODING_1:
				{
					if (s.save_t < s.save_nGroups)
					{
						if (!getBits(s, 5))
							return BZ_OK;
						s.save_curr = s.save_zj;
						s.save_i = 0;
						s.state = SBBzip2Types.BZ_X_CODING_2;
						break;
					}
					for (int t = 0; t < s.save_nGroups; t++)
					{
						int minLen = 32;
						int maxLen = 0;
						for (int i = 0; i < s.save_alphaSize; i++)
						{
							int l = s.len[t].getData(i);
							maxLen = Math.max(maxLen, l);
							minLen = Math.min(minLen, l);
						}
						createDecodeTables(s.limit[t], s.base[t], s.perm[t], s.len[t], minLen, maxLen, s.save_alphaSize);
						s.minLens[t] = minLen;
					}
					s.save_EOB = s.nInUse + 1;
					s.save_nblockMAX = 100000 * s.blockSize100k;
					s.save_groupNo = -1;
					s.save_groupPos = 0;
					for (int i = 0; i <= 255; i++)
						s.unzftab[i] = 0;
					for (int i = 0; i < 256; i++)
						s.mtfa[i] = (byte)i;
					s.save_nblock = 0;
					s.save_es = 0;
					s.save_N = 1;
					s.state = SBBzip2Types.BZ_X_MTF_1;
					break;
				}
				case SBBzip2Types.BZ_X_CODING_2:
				{
					// The length is checked before every step, so one that drifted out of 1 to 20
					// after the last delta is caught.
					if (s.save_curr < 1 || s.save_curr > 20)
						return BZ_DATA_ERROR;
					if (s.save_i >= s.save_alphaSize)
					{
						s.save_t++;
						s.state = SBBzip2Types.BZ_X_CODING_1;
						break;
					}
					if (!getBits(s, 1))
						return BZ_OK;
					if (s.save_zj == 0)
					{
						s.len[s.save_t].setData((byte)s.save_curr, s.save_i);
						s.save_i++;
					}
					else
						s.state = SBBzip2Types.BZ_X_CODING_3;
					break;
				}
				case SBBzip2Types.BZ_X_CODING_3:
				{
					if (!getBits(s, 1))
						return BZ_OK;
					s.save_curr += s.save_zj == 0 ? 1 : -1;
					s.state = SBBzip2Types.BZ_X_CODING_2;
					break;
				}
				case SBBzip2Types.BZ_X_MTF_1:
				{
					// first bits of the next symbol, from the table of its group of 50
					if (s.save_groupPos == 0)
					{
						s.save_groupNo++;
						// A block with more symbol groups than selectors is corrupt.
						if (s.save_groupNo >= s.save_nSelectors)
							return BZ_DATA_ERROR;
						s.save_groupPos = BZ_G_SIZE;
						s.save_gSel = s.selector[s.save_groupNo];
						s.save_gMinlen = s.minLens[s.save_gSel];
						s.save_gLimit = s.limit[s.save_gSel];
						s.save_gPerm = s.perm[s.save_gSel];
						s.save_gBase = s.base[s.save_gSel];
					}
					if (!getBits(s, s.save_gMinlen))
						return BZ_OK;
					s.save_groupPos--;
					s.save_zn = s.save_gMinlen;
					s.save_zvec = s.save_zj;
					s.state = SBBzip2Types.BZ_X_MTF_2;
					break;
				}
				case SBBzip2Types.BZ_X_MTF_2:
				{
					if (s.save_zn > 20)
						return BZ_DATA_ERROR;
					if (s.save_zvec > s.save_gLimit.getData(s.save_zn))
					{
						if (!getBits(s, 1))
							return BZ_OK;
						s.save_zn++;
						s.save_zvec = (s.save_zvec << 1) | s.save_zj;
						break;
					}
					int idx = s.save_zvec - s.save_gBase.getData(s.save_zn);
					if (idx < 0 || idx >= BZ_MAX_ALPHA_SIZE)
						return BZ_DATA_ERROR;
					s.save_nextSym = s.save_gPerm.getData(idx);
					int r = takeSymbol(s, s.save_nextSym);
					if (r < 0)
						return r;
					if (r == 1)
					{
						// finishBlock has set state to BZ_X_OUTPUT, so BZ_OK hands the block over
						// to the output stage.
						r = finishBlock(s);
						if (r != BZ_OK)
							return r;
						return BZ_OK;
					}
					s.state = SBBzip2Types.BZ_X_MTF_1;
					break;
				}
				case SBBzip2Types.BZ_X_ENDHDR_2:
				case SBBzip2Types.BZ_X_ENDHDR_3:
				case SBBzip2Types.BZ_X_ENDHDR_4:
				case SBBzip2Types.BZ_X_ENDHDR_5:
				case SBBzip2Types.BZ_X_ENDHDR_6:
				{
					if (!getBits(s, 8))
						return BZ_OK;
					int[] magic = { 0x72, 0x45, 0x38, 0x50, 0x90 };
					if (s.save_zj != magic[s.state - SBBzip2Types.BZ_X_ENDHDR_2])
						return BZ_DATA_ERROR;
					if (s.state == SBBzip2Types.BZ_X_ENDHDR_6)
						s.storedCombinedCRC = 0;
					s.state++;
					break;
				}
				case SBBzip2Types.BZ_X_CCRC_1:
				case SBBzip2Types.BZ_X_CCRC_2:
				case SBBzip2Types.BZ_X_CCRC_3:
				case SBBzip2Types.BZ_X_CCRC_4:
				{
					if (!getBits(s, 8))
						return BZ_OK;
					s.storedCombinedCRC = (s.storedCombinedCRC << 8) | s.save_zj;
					if (s.state == SBBzip2Types.BZ_X_CCRC_4)
					{
						// The stream is done. The combined CRC is only stored in storedCombinedCRC
						// here, not checked.
						s.state = SBBzip2Types.BZ_X_IDLE;
						return BZ_STREAM_END;
					}
					s.state++;
					break;
				}
				default:
					return BZ_DATA_ERROR;
			}
		}
	}
}
