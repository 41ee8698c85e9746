/*
 * Runs a bzip2-style block compressor and decompressor over a caller-owned bz_stream, returning
 * integer status codes. Compression keeps an EState on strm.state_e. bz2_bzCompress drives
 * handle_compress, which alternates between two steps: packing input bytes into a block
 * (run-length coding runs of four or more) and copying bytes that SBBzip2Common.bz2_compressBlock
 * left in zbits to next_out. Decompression keeps a DState on strm.state_d. bz2_bzDecompress
 * alternates between SBBzip2Common.bz2_decompress and an un-RLE stage (tt-based fast path or
 * ll4/ll16-based small path), checking each block CRC and the combined CRC. Each side needs the
 * order init, repeated calls, then end; every entry point rejects a stream whose state does not
 * point back to it.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBBzlib
{

  /**
   * Sixteen status names filled in the static block; for the codes listed above
   * bz2_bzCompressInit, the negated return code is the index of its name, so -3 finds "MEM_ERROR"
   * at index 3.
   */
  static String[] bzerrorstrings;

  /**
   * Folds one byte into a CRC-32 that is processed most significant bit first. The CRC is passed
   * in a one-element array so the caller gets the new value back. The top byte of the old CRC,
   * XORed with the input byte, picks a table entry that is XORed into the CRC shifted left by 8.
   */
  final static void bz_UPDATE_CRC(int[] j, byte cCh)
  {
    int uCh;

    // Masking cCh with 0xff stops sign extension, so bytes 0x80..0xFF give table indexes 128..255
    // and never a negative index.
    uCh = ((int)(cCh) & 0xff) ^ ((j[0] >>> 24));
    j[0] = (j[0] << 8) ^ SBBzip2BaseTypes.BZ2_crc32Table[uCh];
  }

  /**
   * Resets the per-block counters before a block is filled. The all-ones start value of blockCRC
   * is complemented again after the last byte, as bz2_bzDecompress does. blockNo counts blocks
   * starting from the 0 set in bz2_bzCompressInit.
   */
  final static void prepare_new_block(EState s)
  {
    int i;
    s.nblock = 0;
    s.numZ = 0;
    s.state_out_pos = 0;
    s.blockCRC = -1;
    // The 256 inUse flags record which byte values appear in the block, and they must start
    // cleared for every block.
    for (i = 0; i <= 255; i++)
      s.inUse[i] = false;
    s.blockNo++;
  }

  /**
   * The value 256 lies outside the byte range 0..255 and marks that no run is pending, so the
   * first real byte can never match it.
   */
  final static void init_RL(EState s)
  {
    s.state_in_ch = 256;
    s.state_in_len = 0;
  }

  /**
   * A run is empty when no character is pending (256 or above) or its length is zero. XORing both
   * sides with Integer.MIN_VALUE turns the signed compare into an unsigned one, so a negative
   * state_in_ch also counts as no character.
   */
  final static boolean isempty_RL(EState s)
  {
    return ((s.state_in_ch ^ -2147483648) >= (256 ^ -2147483648)) || (s.state_in_len <= 0);
  }

  // Return codes: 0 = OK, -2 = PARAM_ERROR, -3 = MEM_ERROR, -9 = CONFIG_ERROR
  public final static int bz2_bzCompressInit(bz_stream strm, int blockSize100k, int verbosity, int workFactor)
  {
    boolean ok;
    int n;
    EState s;

    // bz_config_ok always returns true, so this branch never yields -9 as written.
    if (!bz_config_ok())
    {
      return -9;
    }

    if (strm == null || blockSize100k < 1 || blockSize100k > 9 || workFactor < 0 || workFactor > 250)
    {
      return -2;
    }

    // A workFactor of 0 means the default of 30. The accepted range is 0..250 and blockSize100k
    // must be 1..9.
    if (workFactor == 0)
    {
      workFactor = 30;
    }
    s = new EState();

    s.strm = strm;

    s.arr1 = null;
    s.arr2 = null;
    s.ftab = null;
    s.zbits = null;

    // Worked sizes: blockSize100k 9 gives n = 900000, so arr2 has 900034 entries, arr1 and
    // nblockMAX = 899981. The 34 extra arr2 slots and the 19-entry margin on nblockMAX give room
    // beyond the nominal block length.
    n = 100000 * blockSize100k;
    s.arr2 = new TSBUInt32Array(n + 34);
    s.arr1 = new TSBUInt32Array(n);
    s.ftab = new TSBUInt32Array(65537);
    // zbits is built over arr2, and block is built over the same array below. Compressed output
    // and the block contents are therefore reached through the same backing array.
    s.zbits = new TSBByteonUInt32Array(s.arr2, "s.arr2");

    // On this failure path every array created so far is freed before the state is released and -3
    // is returned.
    ok = (s.arr1 != null) && (s.arr2 != null) && (s.ftab != null) && (s.zbits != null);
    if (!ok)
    {
      if (s.arr1 != null)
      {
        s.arr1.Free();
      }
      if (s.arr2 != null)
      {
        s.arr2.Free();
      }
      if (s.ftab != null)
      {
        s.ftab.Free();
      }
      if (s.zbits != null)
      {
        s.zbits.Free();
      }

      SBUtils.freeAndNil(new Object[]{s});
      return -3;
    }

    // Seven coding tables of 258 entries each are set to null first and then filled, so a failure
    // part way leaves later slots null.
    for (n = 0; n <= 6; n++)
    {
      s.len[n] = null;
      s.code[n] = null;
      s.rfreq[n] = null;
    }
    for (n = 0; n <= 6; n++)
    {
      s.len[n] = new TSBByteArray(258);
      s.code[n] = new TSBInt32Array(258);
      s.rfreq[n] = new TSBInt32Array(258);
      ok = (s.len[n] != null) && (s.code[n] != null) && (s.rfreq[n] != null);
      if (!ok)
      {
        if (s.arr1 != null)
        {
          s.arr1.Free();
        }
        if (s.arr2 != null)
        {
          s.arr2.Free();
        }
        if (s.ftab != null)
        {
          s.ftab.Free();
        }

        SBUtils.freeAndNil(new Object[]{s});
        return -3;
      }
    }

    s.blockNo = 0;
    // The stream starts in state 2 (taking input) and mode 2 (running), as the comments at
    // handle_compress describe.
    s.state = 2;
    s.mode = 2;
    s.combinedCRC = 0;
    s.blockSize100k = blockSize100k;
    s.nblockMAX = 100000 * blockSize100k - 19;
    s.verbosity = verbosity;
    s.workFactor = workFactor;

    s.block = new TSBByteonUInt32Array(s.arr2, "s.arr2");
    s.mtfv = new TSBUInt16onUInt32Array(s.arr1, "s.arr1");
    s.ptr = new TSBUInt32ArrayPointer(s.arr1, "s.arr1");

    // The stream and state now point at each other; bz2_bzCompress and bz2_bzCompressEnd refuse a
    // stream whose state_e.strm is not this stream.
    strm.state_e = s;
    strm.total_in_lo32 = 0;
    strm.total_in_hi32 = 0;
    strm.total_out_lo32 = 0;
    strm.total_out_hi32 = 0;
    // init_RL must come before prepare_new_block so the first byte from add_CHAR_TO_BLOCK finds no
    // pending run; prepare_new_block also raises blockNo from 0 to 1.
    init_RL(s);
    prepare_new_block(s);
    return 0;
  }

  /**
   * Writes the pending run of state_in_len copies of state_in_ch into the block. The CRC always
   * covers every original byte. Runs of 1 to 3 are stored literally. Longer runs store four copies
   * followed by a count byte of length minus 4.
   */
  final static void add_pair_to_block(EState s)
  {
    int i;
    int ch;

    ch = (s.state_in_ch & 0xff);
    // The CRC is updated once per original byte before the run is shortened, so it matches the
    // uncompressed data, not the block contents.
    for (i = 0; i <= s.state_in_len - 1; i++)
    {
      int[] j = {s.blockCRC};
      bz_UPDATE_CRC(j, (byte)ch);
      s.blockCRC = j[0];
    }
    s.inUse[s.state_in_ch] = true;

    switch (s.state_in_len - 1)
    {
      case 0:
        s.block.setData((byte)ch, s.nblock);
        s.nblock++;
        break;
      case 1:
        s.block.setData((byte)ch, s.nblock);
        s.nblock++;
        s.block.setData((byte)ch, s.nblock);
        s.nblock++;
        break;
      case 2:
        s.block.setData((byte)ch, s.nblock);
        s.nblock++;
        s.block.setData((byte)ch, s.nblock);
        s.nblock++;
        s.block.setData((byte)ch, s.nblock);
        s.nblock++;
        break;
      // Example: a run of 7 'A' writes A A A A and then the byte 3. The largest run, 255, gives a
      // count byte of 251. This branch also marks inUse at the count value, because the count is
      // stored in the block as a symbol.
      default:
        s.inUse[s.state_in_len - 4] = true;
        s.block.setData((byte)ch, s.nblock);
        s.nblock++;
        s.block.setData((byte)ch, s.nblock);
        s.nblock++;
        s.block.setData((byte)ch, s.nblock);
        s.nblock++;
        s.block.setData((byte)ch, s.nblock);
        s.nblock++;
        s.block.setData((byte)((s.state_in_len - 4) & 0xFF), s.nblock);
        s.nblock++;
        break;
    }
  }

  /**
   * Pushes out any pending run (state_in_ch below 256, compared unsigned) and then marks the run
   * empty. handle_compress calls it before the last block of a flush or finish, so no bytes stay
   * in the run state.
   */
  final static void flush_RL(EState s)
  {
    if ((s.state_in_ch ^ -2147483648) < (256 ^ -2147483648))
    {
      add_pair_to_block(s);
    }
    init_RL(s);
  }

  /**
   * Feeds one input byte into the run coder. Runs grow up to 255 and are written by
   * add_pair_to_block when the byte changes. A pending single byte followed by a different byte is
   * written straight to the block.
   */
  final static void add_CHAR_TO_BLOCK(EState s, byte zCh)
  {
    int ch;

    ch = zCh;
    ch = ch & 0xff;
    // The first call after init_RL has state_in_ch 256 and length 0, so it enters this branch,
    // finds nothing to write and starts a run of length 1.
    if (ch == s.state_in_ch || s.state_in_len != 1)
    {
      // A change of byte, or a run that reached 255, ends the current run. Capping at 255 keeps
      // the count byte (length minus 4, at most 251) within one byte.
      if (ch != s.state_in_ch || s.state_in_len == 255)
      {
        if ((s.state_in_ch ^ -2147483648) < (256 ^ -2147483648))
        {
          add_pair_to_block(s);
        }
        s.state_in_ch = ch;
        s.state_in_len = 1;
      }
      else
      {
        s.state_in_len++;
      }
    }
    else
    {
      // Here the pending run has length 1 and the new byte differs. The old byte is written
      // directly and the new byte becomes the pending one, with its length still 1.
      int[] j = {s.blockCRC};
      bz_UPDATE_CRC(j, (byte)(s.state_in_ch & 0xff));
      s.blockCRC = j[0];
      s.inUse[s.state_in_ch] = true;
      s.block.setData((byte)(s.state_in_ch & 0xFF), s.nblock);
      s.nblock++;
      s.state_in_ch = ch;
    }
  }

  /**
   * Moves bytes from next_in into the block through the run coder until the block reaches
   * nblockMAX or input runs out. Returns whether at least one byte was taken.
   */
  final static boolean copy_input_until_stop(EState s)
  {
    boolean progress_in;
    progress_in = false;
    // mode 2 = running
    if (s.mode == 2)
    {
      while (true)
      {
        if (s.nblockMAX <= s.nblock)
        {
          break;
        }
        if (s.strm.avail_in == 0)
        {
          break;
        }
        progress_in = true;
        add_CHAR_TO_BLOCK(s, (byte)((int)(s.strm.next_in.getAtPtr()) & 0xff));
        s.strm.next_in.incOffset(1);
        s.strm.avail_in--;
        // The 64-bit total_in is kept as two 32-bit halves. When the low half wraps from
        // 0xFFFFFFFF to 0, the high half is carried.
        s.strm.total_in_lo32++;
        if (s.strm.total_in_lo32 == 0)
        {
          s.strm.total_in_hi32++;
        }
      }
    }
    else
    {
      // In flush or finish mode the copy also stops once avail_in_expect, the byte count recorded
      // when that mode began, reaches zero. Bytes added after the flush request are not taken into
      // this block.
      while (true)
      {
        if (s.nblockMAX <= s.nblock)
        {
          break;
        }
        if (s.strm.avail_in == 0)
        {
          break;
        }
        if (s.avail_in_expect == 0)
        {
          break;
        }
        progress_in = true;
        add_CHAR_TO_BLOCK(s, (byte)((int)(s.strm.next_in.getAtPtr()) & 0xff));
        s.strm.next_in.incOffset(1);
        s.strm.avail_in--;
        s.strm.total_in_lo32++;
        if (s.strm.total_in_lo32 == 0)
        {
          s.strm.total_in_hi32++;
        }
        s.avail_in_expect--;
      }
    }
    return (progress_in);
  }

  /**
   * Copies compressed bytes zbits[state_out_pos .. numZ-1] to next_out until output space or
   * pending data runs out. Returns whether any byte moved.
   */
  final static boolean copy_output_until_stop(EState s)
  {
    boolean progress_out;
    progress_out = false;
    while (true)
    {
      if (s.strm.avail_out == 0)
      {
        break;
      }
      if (s.numZ <= s.state_out_pos)
      {
        break;
      }
      progress_out = true;
      s.strm.next_out.setAtPtr(((int)(s.zbits.getData(s.state_out_pos)) & 0xff));
      s.state_out_pos++;
      s.strm.avail_out--;
      s.strm.next_out.incOffset(1);
      s.strm.total_out_lo32++;
      if (s.strm.total_out_lo32 == 0)
      {
        s.strm.total_out_hi32++;
      }
    }
    return (progress_out);
  }

  // States: 1 = output, 2 = input. Modes: 2 = running, 3 = flushing, 4 = finishing
  final static boolean handle_compress(bz_stream strm)
  {
    boolean progress_in, progress_out;
    EState s;
    progress_in = false;
    progress_out = false;
    s = strm.state_e;
    while (true)
    {
      if (s.state == 1)
      {
        progress_out = (copy_output_until_stop(s)) || (progress_out);
        // Compressed bytes still remain, so the caller must supply more output space before the
        // next block can begin.
        if (s.numZ > s.state_out_pos)
        {
          break;
        }
        // When finishing and all input has been taken into blocks, the last block's output is
        // complete, so no new block is started.
        if (s.mode == 4 && s.avail_in_expect == 0 && isempty_RL(s))
        {
          break;
        }
        prepare_new_block(s);
        s.state = 2;
        // For a flush the stop test follows prepare_new_block, so the next call finds an empty
        // block in the input state.
        if (s.mode == 3 && s.avail_in_expect == 0 && isempty_RL(s))
        {
          break;
        }
      }
      if (s.state == 2)
      {
        progress_in = (copy_input_until_stop(s)) || (progress_in);
        // When flushing or finishing with all the expected input taken, the pending run is written
        // and the block is compressed. The last-block flag is passed as true only when finishing.
        if (s.mode != 2 && s.avail_in_expect == 0)
        {
          flush_RL(s);
          SBBzip2Common.bz2_compressBlock(s, s.mode == 4);
          s.state = 1;
        }
        else
        {
          // A full block is compressed in the middle of a run without the last-block flag, and the
          // loop then returns to draining output.
          if (s.nblockMAX <= s.nblock)
          {
            SBBzip2Common.bz2_compressBlock(s, false);
            s.state = 1;
          }
          else
          {
            // In the input state with the block not full and no input available, nothing more can
            // be done until the caller supplies input.
            if (s.strm.avail_in == 0)
            {
              break;
            }
          }
        }
      }
    }
    return (progress_in || progress_out);
  }

  // Actions: 0 = run, 1 = flush, 2 = finish
  public final static int bz2_bzCompress(bz_stream strm, int action)
  {
    boolean progress;
    EState s;

    if (strm == null)
    {
      return -2;
    }

    s = strm.state_e;

    if (s == null)
    {
      return -2;
    }

    if (s.strm != strm)
    {
      return -2;
    }

    // A flush or finish request in run mode records the current avail_in and changes mode. The
    // loop then runs again, finds the mode is no longer 2, and falls through to the matching
    // handler below in the same call.
    for (;;)
    {

      if (s.mode < 1)
      {
        return 0;
      }

      if (s.mode == 1)
      {
        return -1;
      }

      if (s.mode == 2)
      {
        switch (action)
        {
          case 0:
          {
            progress = handle_compress(strm);
            return SBBzip2Utils.ifThenInt(progress, 1, -2);
          }
          case 1:
          {
            s.avail_in_expect = strm.avail_in;
            s.mode = 3;
          }
          break;
          case 2:
          {
            s.avail_in_expect = strm.avail_in;
            s.mode = 4;
          }
          break;
          default:
            return -2;
        }
      }
      else
      {
        break;
      }

    }

    if (s.mode == 3)
    {
      // Once flushing, the caller must keep passing action 1 with avail_in unchanged since the
      // request; any other call returns -1.
      if (action != 1)
      {
        return -1;
      }

      if (s.avail_in_expect != strm.avail_in)
      {
        return -1;
      }

      progress = handle_compress(strm);
      // Unsigned compare with Integer.MIN_VALUE XOR: any nonzero avail_in_expect counts as greater
      // than 0, so input still waiting keeps the flush going.
      if ((s.avail_in_expect ^ -2147483648) > (0 ^ -2147483648))
      {
        return 2;
      }

      if (!isempty_RL(s))
      {
        return 2;
      }

      if (s.numZ > s.state_out_pos)
      {
        return 2;
      }

      // The flush is complete only when the expected input, the pending run and the compressed
      // output are all used up. The stream then returns to run mode.
      s.mode = 2;
      return 1;
    }

    if (s.mode == 4)
    {
      if (action != 2)
      {
        return -1;
      }

      if (s.avail_in_expect != strm.avail_in)
      {
        return -1;
      }

      progress = handle_compress(strm);
      // A finish call that moves no bytes returns -1, for example when avail_out is zero on entry.
      if (!progress)
      {
        return -1;
      }

      if ((s.avail_in_expect ^ -2147483648) > (0 ^ -2147483648))
      {
        return 3;
      }

      if (!isempty_RL(s))
      {
        return 3;
      }

      if (s.numZ > s.state_out_pos)
      {
        return 3;
      }

      // Mode 1 makes every later bz2_bzCompress call return -1, so only bz2_bzCompressEnd is
      // meaningful afterwards.
      s.mode = 1;
      return 4;
    }

    return 0;
  }

  /**
   * Frees the compression arrays, the seven table triples and the block, mtfv and ptr objects. It
   * then frees the state and clears strm.state_e, so a second call on the same stream returns -2.
   */
  public final static int bz2_bzCompressEnd(bz_stream strm)
  {
    EState s;
    int j;

    if (strm == null)
    {
      return -2;
    }

    s = strm.state_e;

    if (s == null)
    {
      return -2;
    }

    if (s.strm != strm)
    {
      return -2;
    }

    if (s.arr1 != null)
    {
      s.arr1.Free();
    }
    if (s.arr2 != null)
    {
      s.arr2.Free();
    }
    if (s.ftab != null)
    {
      s.ftab.Free();
    }
    if (s.zbits != null)
    {
      s.zbits.Free();
    }
    for (j = 0; j <= 6; j++)
    {
      if (s.len[j] != null)
      {
        s.len[j].Free();
      }
      if (s.code[j] != null)
      {
        s.code[j].Free();
      }
      if (s.rfreq[j] != null)
      {
        s.rfreq[j].Free();
      }
    }
    if (s.block != null)
    {
      s.block.Free();
    }
    if (s.mtfv != null)
    {
      s.mtfv.Free();
    }
    if (s.ptr != null)
    {
      s.ptr.Free();
    }
    strm.state_e.Free();
    strm.state_e = null;
    return 0;
  }

  /**
   * Sets up a DState in state 10 (first magic byte, per the comment on bz2_bzDecompress) with all
   * counters and CRCs at zero. smallDecompress later picks the ll4/ll16 output path in place of
   * the tt path.
   */
  public final static int bz2_bzDecompressInit(bz_stream strm, int verbosity, boolean smallDecompress)
  {
    DState s;
    int j;

    if (!bz_config_ok())
    {
      return -9;
    }

    // Verbosity must be 0..4. Unlike compression init, no block-size parameter is taken here.
    if (strm == null || (verbosity < 0 || verbosity > 4))
    {
      return -2;
    }
    s = new DState();
    s.strm = strm;
    strm.state_d = s;
    s.state = 10;
    s.bsLive = 0;
    s.bsBuff = 0;
    s.calculatedCombinedCRC = 0;
    strm.total_in_lo32 = 0;
    strm.total_in_hi32 = 0;
    strm.total_out_lo32 = 0;
    strm.total_out_hi32 = 0;
    s.smallDecompress = smallDecompress;
    // tt, ll16 and ll4 are left null here. bz2_bzDecompressEnd frees only those that are not null.
    s.ll4 = null;
    s.ll16 = null;
    s.tt = null;
    s.currBlockNo = 0;
    s.verbosity = verbosity;
    for (j = 0; j <= 6; j++)
    {
      s.len[j] = null;
      s.limit[j] = null;
      s.base[j] = null;
      s.perm[j] = null;
    }
    for (j = 0; j <= 6; j++)
    {
      s.len[j] = new TSBByteArray(258);
      s.limit[j] = new TSBInt32Array(258);
      s.base[j] = new TSBInt32Array(258);
      s.perm[j] = new TSBInt32Array(258);
      // On failure only the tables for the current index are freed before the state is released.
      if (!(s.len[j] != null) || !(s.limit[j] != null) || !(s.base[j] != null) || !(s.perm[j] != null))
      {
        if (s.len[j] != null)
        {
          s.len[j].Free();
        }
        if (s.limit[j] != null)
        {
          s.limit[j].Free();
        }
        if (s.base[j] != null)
        {
          s.base[j].Free();
        }
        if (s.perm[j] != null)
        {
          s.perm[j].Free();
        }

        SBUtils.freeAndNil(new Object[]{s});
        return -3;
      }
    }
    return 0;
  }

  /**
   * Takes one step along the tt chain. Each tt entry holds the output byte in its low 8 bits and
   * the next position in the upper 24 bits. Returns true when tPos, compared unsigned, is not
   * below blockSize100k * 100000; callers treat that as corrupt data.
   */
  public final static boolean bzGetFast(UnRleVarsFast vars, int[] zCh)
  {
    boolean RetVal;


    RetVal = false;
    zCh[0] = 0;
    if ((vars.state.blockSize100k * 100000 ^ -2147483648) > (vars.state.tPos ^ -2147483648))
    {
      // Example: tt[tPos] = 0x00012341 gives byte 0x41 and next tPos 0x123, which is 291. The
      // unsigned shift keeps the position non-negative.
      vars.state.tPos = vars.state.tt.getData(vars.state.tPos);
      zCh[0] = (vars.state.tPos & 0xff);
      vars.state.tPos = vars.state.tPos >>> 8;
    }
    else
    {
      RetVal = true;
    }
    return (RetVal);
  }

  public final static boolean bzGetFast2(UnRleVarsFast vars, byte[] zCh)
  {
    boolean RetVal;


    RetVal = false;
    zCh[0] = 0;
    if ((vars.state.blockSize100k * 100000 ^ -2147483648) > (vars.state.tPos ^ -2147483648))
    {
      vars.state.tPos = vars.state.tt.getData(vars.state.tPos);
      zCh[0] = (byte)(vars.state.tPos & 0xff);
      vars.state.tPos = vars.state.tPos >>> 8;
    }
    else
    {
      RetVal = true;
    }
    return (RetVal);
  }

  /**
   * Like bzGetFast but reads through the cached pointer cTt and moves the cached position cTPos.
   * unRLE_obuf_to_output_FAST writes cTPos back to state.tPos when it stops.
   */
  public final static boolean bzGetFastC(UnRleVarsFast vars, int[] zCh)
  {
    boolean RetVal;
    RetVal = false;
    zCh[0] = 0;
    if ((vars.state.blockSize100k * 100000 ^ -2147483648) > (vars.state.tPos ^ -2147483648))
    {
      vars.cTPos = vars.cTt.getUInt32Data(vars.cTPos);
      zCh[0] = (vars.cTPos & 0xff);
      vars.cTPos = vars.cTPos >>> 8;
    }
    else
    {
      RetVal = true;
    }
    return (RetVal);
  }

  public final static boolean bzGetFastC2(UnRleVarsFast vars, byte[] zCh)
  {
    boolean RetVal;


    RetVal = false;
    zCh[0] = 0;
    if ((vars.state.blockSize100k * 100000 ^ -2147483648) > (vars.state.tPos ^ -2147483648))
    {
      vars.cTPos = vars.cTt.getUInt32Data(vars.cTPos);
      zCh[0] = (byte)(vars.cTPos & 0xff);
      vars.cTPos = vars.cTPos >>> 8;
    }
    else
    {
      RetVal = true;
    }

    return (RetVal);
  }

  /**
   * Steps the randomisation counter: when rNToGo is 0 it is reloaded from BZ2_rNums at rTPos,
   * which wraps from 512 back to 0, and it then drops by one. Callers flip the low bit of the
   * current byte when the counter is 1 after the step.
   */
  public final static void bzRandUpdMask(UnRleVarsFast vars)
  {
    if (vars.state.rNToGo == 0)
    {
      vars.state.rNToGo = SBBzip2BaseTypes.BZ2_rNums[vars.state.rTPos];
      vars.state.rTPos++;
      if (vars.state.rTPos == 512)
      {
        vars.state.rTPos = 0;
      }
    }
    vars.state.rNToGo--;
  }

  // Returns true when the data stream is corrupt
  final static boolean unRLE_obuf_to_output_FAST(DState s)
  {
    UnRleVarsFast vars = new UnRleVarsFast();
    vars.hiddenTt = null;
    boolean RetVal;


    int c_calculatedBlockCRC;

    int c_state_out_len;
    int c_nblock_used;
    int c_k0;

    int c_ch;
    int s_save_nblockPP;
    TSBByteArrayPointer zOutPtr;
    int zOutAvail;
    int zOutAvailInit;

    vars.hiddenTPos = 0;
    vars.state = s;

    RetVal = false;

    if (!TSBBoolean.assign(vars.state.blockRandomised))
    {
      c_calculatedBlockCRC = vars.state.calculatedBlockCRC;
      c_ch = vars.state.state_out_ch & 0xff;

      c_state_out_len = vars.state.state_out_len;
      c_nblock_used = vars.state.nblock_used;
      c_k0 = vars.state.k0;
      vars.cTt = new TSBUInt32ArrayPointer(vars.state.tt, "s.tt");
      vars.cTPos = vars.state.tPos;
      zOutPtr = new TSBByteArrayPointer(vars.state.strm.next_out.Base_Array, "s.strm.next_out.Base_Array");
      zOutPtr.setOffset(vars.state.strm.next_out.Offset);
      zOutAvailInit = vars.state.strm.avail_out;
      zOutAvail = zOutAvailInit;
      // The end test compares nblock_used with save_nblock + 1. Equal means the block is finished;
      // greater means the data ran past the block and is reported as corrupt.
      s_save_nblockPP = vars.state.save_nblock + 1;

      returnNotr:
      while (true)
      {
        // finish the run that is still pending
        if (c_state_out_len > 0)
        {
          while (true)
          {
            if (zOutAvail == 0)
            {
              break returnNotr;
            }
            if (c_state_out_len == 1)
            {
              break;
            }
            zOutPtr.setAtPtr(c_ch);
            int[] j = {c_calculatedBlockCRC};
            bz_UPDATE_CRC(j, (byte)c_ch);
            c_calculatedBlockCRC = j[0];
            c_state_out_len--;
            zOutPtr.incOffset(1);
            zOutAvail--;
          }
          if (zOutAvail == 0)
          {
            c_state_out_len = 1;
            break returnNotr;
          }
          zOutPtr.setAtPtr(c_ch);
          int[] j = {c_calculatedBlockCRC};
          bz_UPDATE_CRC(j, (byte)c_ch);
          c_calculatedBlockCRC = j[0];
          zOutPtr.incOffset(1);
          zOutAvail--;
        }
        if (s_save_nblockPP < c_nblock_used)
        {
          return true;
        }
        if (s_save_nblockPP == c_nblock_used)
        {
          c_state_out_len = 0;
          break returnNotr;
        }
        // c_ch becomes the byte to emit and k0 is replaced by the next byte, so each step compares
        // the current byte with the one after it.
        c_ch = (c_k0 & 0xff);
        byte[] zCh = new byte[1];
        RetVal = bzGetFastC2(vars, zCh);
        if (RetVal)
        {
          return (RetVal);
        }
        c_nblock_used++;
        int OldK0 = c_k0;
        c_k0 = ((int)(zCh[0]) & 0xff);

        // runs of length one are written out directly
        while (c_k0 != OldK0 || s_save_nblockPP == c_nblock_used)
        {
          if (zOutAvail == 0)
          {
            c_state_out_len = 1;
            break returnNotr;
          }
          zOutPtr.setAtPtr(c_ch);
          int[] j = {c_calculatedBlockCRC};
          bz_UPDATE_CRC(j, (byte)c_ch);
          c_calculatedBlockCRC = j[0];
          zOutPtr.incOffset(1);
          zOutAvail--;

          if (s_save_nblockPP < c_nblock_used)
          {
            return true;
          }
          if (s_save_nblockPP == c_nblock_used)
          {
            c_state_out_len = 0;
            break returnNotr;
          }
          c_ch = (c_k0 & 0xff);
          byte[] zCh2 = new byte[1];
          RetVal = bzGetFastC2(vars, zCh2);
          if (RetVal)
          {
            return (RetVal);
          }
          c_nblock_used++;
          OldK0 = c_k0;
          c_k0 = ((int)(zCh2[0]) & 0xff);
        }

        // Two equal bytes form at least a run of 2. If the block ends or the third byte differs,
        // the outer loop starts again and emits the pending run through the code at the top.
        c_state_out_len = 2;
        byte[] zCh3 = new byte[1];
        RetVal = bzGetFastC2(vars, zCh3);
        if (RetVal)
        {
          return (RetVal);
        }
        c_nblock_used++;
        if (s_save_nblockPP == c_nblock_used)
        {
          continue;
        }
        if (((int)(zCh3[0]) & 0xff) != c_k0)
        {
          c_k0 = ((int)(zCh3[0]) & 0xff);
          continue;
        }

        c_state_out_len = 3;
        byte[] zCh4 = new byte[1];
        RetVal = bzGetFastC2(vars, zCh4);
        if (RetVal)
        {
          return (RetVal);
        }
        c_nblock_used++;
        if (s_save_nblockPP == c_nblock_used)
        {
          continue;
        }
        if (((int)(zCh4[0]) & 0xff) != c_k0)
        {
          c_k0 = ((int)(zCh4[0]) & 0xff);
          continue;
        }

        // After four equal bytes the next symbol is a count, so the run length is count + 4 (a
        // count of 3 gives 7). The byte after the count becomes the new k0, so nblock_used
        // advances by 2 for the two symbols.
        byte[] zCh5 = new byte[1];
        RetVal = bzGetFastC2(vars, zCh5);
        if (RetVal)
        {
          return (RetVal);
        }
        c_state_out_len = ((int)(zCh5[0]) & 0xff) + 4;
        int[] ZCh = new int[1];
        RetVal = bzGetFastC(vars, ZCh);
        c_k0 = ZCh[0];
        if (RetVal)
        {
          return (RetVal);
        }
        c_nblock_used += 2;
      }

      // store the cached values back into the state
      int old_total_out_lo32 = vars.state.strm.total_out_lo32;
      // Adds the bytes written this call to the low half of total_out. If the sum compares
      // unsigned below the old value it wrapped, for example 0xFFFFFFF0 + 0x20 = 0x10, and the
      // high half is carried.
      vars.state.strm.total_out_lo32 += zOutAvailInit - zOutAvail;
      if ((old_total_out_lo32 ^ -2147483648) > (vars.state.strm.total_out_lo32 ^ -2147483648))
      {
        vars.state.strm.total_out_hi32++;
      }

      vars.state.calculatedBlockCRC = c_calculatedBlockCRC;
      vars.state.state_out_ch = (byte)c_ch;
      vars.state.state_out_len = c_state_out_len;
      vars.state.nblock_used = c_nblock_used;
      vars.state.k0 = c_k0;
      vars.state.tPos = vars.cTPos;
      vars.state.strm.next_out.setOffset(zOutPtr.Offset);
      vars.state.strm.avail_out = zOutAvail;

      // The cached pointer is passed to freeAndNil in a one-element array, and the slot is read
      // back into cTt.
      if (vars.cTt != null)
      {
        Object[] os = {vars.cTt};
        SBUtils.freeAndNil(os);
        vars.cTt = (TSBUInt32ArrayPointer) os[0];
      }

      SBUtils.freeAndNil(new Object[]{zOutPtr});
      return false;
    }

    else
    {
      // The randomised branch works directly on state fields, one output byte per pass when a run
      // is pending. Every symbol read passes through bzRandUpdMask, which can flip its low bit
      // before the run comparisons.
      while (true)
      {
        if (vars.state.strm.avail_out == 0)
        {
          break;
        }
        if (vars.state.state_out_len == 0)
        {
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            break;
          }
          if (vars.state.save_nblock + 1 < vars.state.nblock_used)
          {
            RetVal = true;
            break;
          }
          // A new run starts with the current k0 as its byte and a length of 1. Each equal
          // following byte raises state_out_len, up to 3, or the count path below.
          vars.state.state_out_len = 1;
          vars.state.state_out_ch = (byte)(vars.state.k0 & 0xff);
          byte[] zCh7 = new byte[1];
          RetVal = bzGetFast2(vars, zCh7);
          c_ch = (int)(zCh7[0]) & 0xff;

          if (RetVal)
          {
            break;
          }

          {
            bzRandUpdMask(vars);
            if (vars.state.rNToGo == 1)
            {
              c_ch = (c_ch ^ 1) & 0xff;
            }

          }

          vars.state.nblock_used++;
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            continue;
          }
          if (vars.state.k0 != c_ch)
          {
            vars.state.k0 = c_ch;
            continue;
          }
          vars.state.state_out_len = 2;
          byte[] zCh8 = new byte[1];
          RetVal = bzGetFast2(vars, zCh8);
          c_ch = (int)(zCh8[0]) & 0xff;
          if (RetVal)
          {
            break;
          }

          {
            bzRandUpdMask(vars);
            if (vars.state.rNToGo == 1)
            {
              c_ch = (c_ch ^ 1) & 0xff;
            }

          }

          vars.state.nblock_used++;
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            continue;
          }
          if (vars.state.k0 != c_ch)
          {
            vars.state.k0 = c_ch;
            continue;
          }
          vars.state.state_out_len = 3;
          byte[] zCh9 = new byte[1];
          RetVal = bzGetFast2(vars, zCh9);
          c_ch = (int)(zCh9[0]) & 0xff;
          if (RetVal)
          {
            break;
          }

          {
            bzRandUpdMask(vars);
            if (vars.state.rNToGo == 1)
            {
              c_ch = (c_ch ^ 1) & 0xff;
            }

          }

          vars.state.nblock_used++;
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            continue;
          }
          if (vars.state.k0 != c_ch)
          {
            vars.state.k0 = c_ch;
            continue;
          }
          byte[] zCh10 = new byte[1];
          RetVal = bzGetFast2(vars, zCh10);
          c_ch = (int)(zCh10[0]) & 0xff;
          if (RetVal)
          {
            break;
          }

          {
            bzRandUpdMask(vars);
            if (vars.state.rNToGo == 1)
            {
              c_ch = (c_ch ^ 1) & 0xff;
            }

          }

          vars.state.nblock_used++;
          // The count byte, already de-randomised, plus 4 gives the run length. The next symbol is
          // then read into k0 and de-randomised separately.
          vars.state.state_out_len = c_ch + 4;
          int[] ZCh1 = new int[1];
          RetVal = bzGetFast(vars, ZCh1);
          vars.state.k0 = ZCh1[0];
          if (RetVal)
          {
            break;
          }

          {
            bzRandUpdMask(vars);
            if (vars.state.rNToGo == 1)
            {
              c_ch = (vars.state.k0 ^ 1);
              vars.state.k0 = c_ch;
            }
          }
          vars.state.nblock_used++;
        }
        else
        {
          // Emits one byte of the pending run, updating the block CRC and the split 64-bit
          // total_out counter, until the run or the output space is used up.
          vars.state.strm.next_out.setAtPtr(((int)(vars.state.state_out_ch) & 0xff));
          int[] I = {vars.state.calculatedBlockCRC};
          bz_UPDATE_CRC(I, (byte)((int)(vars.state.state_out_ch) & 0xff));
          vars.state.calculatedBlockCRC = I[0];
          vars.state.state_out_len--;
          vars.state.strm.next_out.incOffset(1);
          vars.state.strm.avail_out--;
          vars.state.strm.total_out_lo32++;
          if (vars.state.strm.total_out_lo32 == 0)
          {
            vars.state.strm.total_out_hi32++;
          }

        }

      }

    }

    return (RetVal);
  }

  /**
   * Binary search over a cumulative count table cftab, which must be non-decreasing. It keeps
   * cftab[lo] <= indx < cftab[hi] and returns the largest lo in 0..255 with cftab[lo] <= indx. For
   * example, cftab[97] = 3 and cftab[98] = 7 with indx 5 returns 97.
   */
  public final static int bz2_indexIntoF(int indx, int[] cftab)
  {
    int c;
    int lo, hi;
    lo = 0;
    hi = 256;
    do
    {
      {
        c = (lo + hi) >>> 1;
        if ((cftab[c]) > indx)
        {
          hi = c;
        }
        else
        {
          lo = c;
        }
      }
    }
    while (!((hi - lo) == 1));
    return (lo);
  }

  /**
   * Small-memory step. The output byte is the cftab slot that holds tPos. The next position joins
   * a 4-bit nibble from ll4 (high 4 bits) with 16 bits from ll16 (low 16 bits), giving up to 20
   * bits. Unlike the fast variants, zCh is left untouched when the bound check fails.
   */
  public final static boolean bzGetSmall(UnRleVarsSmall vars, int[] zCh)
  {
    boolean RetVal;
    RetVal = false;
    if ((vars.state.blockSize100k * 100000 ^ -2147483648) > (vars.state.tPos ^ -2147483648))
    {
      zCh[0] = bz2_indexIntoF(vars.state.tPos, vars.state.cftab);
      // (tPos << 2) & 4 is 4 for an odd tPos and 0 for an even one, so odd positions take the high
      // nibble of ll4 byte tPos >>> 1. Example: tPos 5, high nibble of ll4[2] = 0x3, ll16[5] =
      // 0x1234, next tPos = 0x31234.
      vars.state.tPos = ((((vars.state.ll4.getData((vars.state.tPos >>> 1)) & 0xff) >>> ((vars.state.tPos << 2) & 0x4)) & 0xf) << 16)
          | (vars.state.ll16.getData(vars.state.tPos) & 0xffff);
    }
    else
    {
      RetVal = true;
    }
    return (RetVal);
  }

  public final static boolean bzGetSmall2(UnRleVarsSmall vars, byte[] zCh)
  {
    boolean RetVal;
    RetVal = false;

    if ((vars.state.blockSize100k * 100000 ^ -2147483648) > (vars.state.tPos ^ -2147483648))
    {
      zCh[0] = (byte)((bz2_indexIntoF(vars.state.tPos, vars.state.cftab)) & 0xff);
      vars.state.tPos = ((((vars.state.ll4.getData((vars.state.tPos >>> 1)) & 0xff) >>> ((vars.state.tPos << 2) & 0x4)) & 0xf) << 16)
          | (vars.state.ll16.getData(vars.state.tPos) & 0xffff);
    }
    else
    {
      RetVal = true;
    }
    return (RetVal);
  }

  /**
   * Same counter step as bzRandUpdMask, applied to the state reached through UnRleVarsSmall.
   */
  public final static void bzRandUpdMaskSmall(UnRleVarsSmall vars)
  {
    if (vars.state.rNToGo == 0)
    {
      vars.state.rNToGo = SBBzip2BaseTypes.BZ2_rNums[vars.state.rTPos];
      vars.state.rTPos++;
      if (vars.state.rTPos == 512)
      {
        vars.state.rTPos = 0;
      }
    }
    vars.state.rNToGo--;
  }

  // Returns true when the data stream is corrupt
  final static boolean unRLE_obuf_to_output_SMALL(DState s)
  {
    UnRleVarsSmall vars = new UnRleVarsSmall();
    boolean RetVal;

    int c_ch;
    vars.state = s;

    RetVal = true;

    if (!TSBBoolean.assign(vars.state.blockRandomised))
    {
      c_ch = 0;

      while (true)
      {
        if (vars.state.strm.avail_out == 0)
        {
          RetVal = false;
          break;
        }
        if (vars.state.state_out_len == 0)
        {
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            RetVal = false;
            break;
          }
          if (vars.state.save_nblock + 1 < vars.state.nblock_used)
          {
            RetVal = true;
            break;
          }
          vars.state.state_out_len = 1;
          vars.state.state_out_ch = (byte)(vars.state.k0 & 0xff);
          byte[] zCh = new byte[1];
          RetVal = bzGetSmall2(vars, zCh);
          c_ch = (int)(zCh[0]) & 0xff;
          if (RetVal)
          {
            break;
          }
          vars.state.nblock_used++;
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            continue;
          }
          if (vars.state.k0 != c_ch)
          {
            vars.state.k0 = c_ch;
            continue;
          }
          vars.state.state_out_len = 2;
          byte[] zCh1 = new byte[1];
          RetVal = bzGetSmall2(vars, zCh1);
          c_ch = (int)(zCh1[0]) & 0xff;
          if (RetVal)
          {
            break;
          }
          vars.state.nblock_used++;
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            continue;
          }
          if (vars.state.k0 != c_ch)
          {
            vars.state.k0 = c_ch;
            continue;
          }
          vars.state.state_out_len = 3;
          byte[] zCh2 = new byte[1];
          RetVal = bzGetSmall2(vars, zCh2);
          c_ch = (int)(zCh2[0]) & 0xff;
          if (RetVal)
          {
            break;
          }
          vars.state.nblock_used++;
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            continue;
          }
          if (vars.state.k0 != c_ch)
          {
            vars.state.k0 = c_ch;
            continue;
          }
          byte[] zCh3 = new byte[1];
          RetVal = bzGetSmall2(vars, zCh3);
          c_ch = (int)(zCh3[0]) & 0xff;
          if (RetVal)
          {
            break;
          }
          vars.state.nblock_used++;
          vars.state.state_out_len = c_ch + 4;
          // k0Box is filled with k0 first because bzGetSmall leaves it unchanged on failure, so k0
          // keeps its old value when the read fails.
          int[] k0Box = new int[1];
          k0Box[0] = vars.state.k0;
          RetVal = bzGetSmall(vars, k0Box);
          vars.state.k0 = k0Box[0];
          if (RetVal)
          {
            break;
          }
          vars.state.nblock_used++;
        }
        else
        {
          vars.state.strm.next_out.setAtPtr(((int)(vars.state.state_out_ch) & 0xff));
          int[] I = {vars.state.calculatedBlockCRC};
          bz_UPDATE_CRC(I, (byte)((int)(vars.state.state_out_ch) & 0xff));
          vars.state.calculatedBlockCRC = I[0];
          vars.state.state_out_len--;
          vars.state.strm.next_out.incOffset(1);
          vars.state.strm.avail_out--;
          vars.state.strm.total_out_lo32++;
          if (vars.state.strm.total_out_lo32 == 0)
          {
            vars.state.strm.total_out_hi32++;
          }
        }
      }
    }
    else
    {
      c_ch = 0;
      // The randomised small path follows the same steps, stepping the counter with
      // bzRandUpdMaskSmall after every symbol read.
      while (true)
      {
        if (vars.state.strm.avail_out == 0)
        {
          RetVal = false;
          break;
        }
        if (vars.state.state_out_len == 0)
        {
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            RetVal = false;
            break;
          }
          if (vars.state.save_nblock + 1 < vars.state.nblock_used)
          {
            RetVal = true;
            break;
          }
          vars.state.state_out_len = 1;
          vars.state.state_out_ch = (byte)(vars.state.k0 & 0xff);
          byte[] zCh4 = new byte[1];
          RetVal = bzGetSmall2(vars, zCh4);
          c_ch = (int)(zCh4[0]) & 0xff;
          if (RetVal)
          {
            break;
          }

          {
            bzRandUpdMaskSmall(vars);
            if (vars.state.rNToGo == 1)
            {
              c_ch = (c_ch ^ 1) & 0xff;
            }
          }

          vars.state.nblock_used++;
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            continue;
          }
          if (vars.state.k0 != c_ch)
          {
            vars.state.k0 = c_ch;
            continue;
          }
          vars.state.state_out_len = 2;
          byte[] zCh5 = new byte[1];
          RetVal = bzGetSmall2(vars, zCh5);
          c_ch = (int)(zCh5[0]) & 0xff;
          if (RetVal)
          {
            break;
          }

          {
            bzRandUpdMaskSmall(vars);
            if (vars.state.rNToGo == 1)
            {
              c_ch = (c_ch ^ 1) & 0xff;
            }
          }

          vars.state.nblock_used++;
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            continue;
          }
          if (vars.state.k0 != c_ch)
          {
            vars.state.k0 = c_ch;
            continue;
          }
          vars.state.state_out_len = 3;
          byte[] zCh6 = new byte[1];
          RetVal = bzGetSmall2(vars, zCh6);
          c_ch = (int)(zCh6[0]) & 0xff;
          if (RetVal)
          {
            break;
          }

          {
            bzRandUpdMaskSmall(vars);
            if (vars.state.rNToGo == 1)
            {
              c_ch = (c_ch ^ 1) & 0xff;
            }
          }
          vars.state.nblock_used++;
          if (vars.state.save_nblock + 1 == vars.state.nblock_used)
          {
            continue;
          }
          if (vars.state.k0 != c_ch)
          {
            vars.state.k0 = c_ch;
            continue;
          }
          byte[] zCh7 = new byte[1];
          RetVal = bzGetSmall2(vars, zCh7);
          c_ch = (int)(zCh7[0]) & 0xff;
          if (RetVal)
          {
            break;
          }

          {
            bzRandUpdMaskSmall(vars);
            if (vars.state.rNToGo == 1)
            {
              c_ch = (c_ch ^ 1) & 0xff;
            }
          }

          vars.state.nblock_used++;
          vars.state.state_out_len = c_ch + 4;
          int[] k0Box = new int[1];
          k0Box[0] = vars.state.k0;
          RetVal = bzGetSmall(vars, k0Box);
          vars.state.k0 = k0Box[0];
          if (RetVal)
          {
            break;
          }
          {
            bzRandUpdMaskSmall(vars);
            if (vars.state.rNToGo == 1)
            {
              c_ch = (vars.state.k0 ^ 1);
              vars.state.k0 = c_ch;
            }
          }
          vars.state.nblock_used++;
        }
        else
        {
          vars.state.strm.next_out.setAtPtr(((int)(vars.state.state_out_ch) & 0xff));
          int[] I = {vars.state.calculatedBlockCRC};
          bz_UPDATE_CRC(I, (byte)((int)(vars.state.state_out_ch) & 0xff));
          vars.state.calculatedBlockCRC = I[0];
          vars.state.state_out_len--;
          vars.state.strm.next_out.incOffset(1);
          vars.state.strm.avail_out--;
          vars.state.strm.total_out_lo32++;
          if (vars.state.strm.total_out_lo32 == 0)
          {
            vars.state.strm.total_out_hi32++;
          }
        }
      }
    }

    return (RetVal);
  }

  // States: 1 = idle, 2 = output, 10 = magic 1, 14 = block header 1
  public final static int bz2_bzDecompress(bz_stream strm)
  {
    boolean corrupt;
    DState s;
    int RetVal;

    if (strm == null)
    {
      return -2;
    }

    s = strm.state_d;

    if (s == null)
    {
      return -2;
    }

    if (s.strm != strm)
    {
      return -2;
    }

    while (true)
    {
      if (s.state == 1)
      {
        return -1;
      }
      if (s.state == 2)
      {
        corrupt = !s.smallDecompress ? unRLE_obuf_to_output_FAST(s) : unRLE_obuf_to_output_SMALL(s);
        if (corrupt)
        {
          return -4;
        }

        // The block is fully written out, so its CRC is complemented to undo the all-ones start
        // value and compared with the stored one. Only then is it folded into the combined CRC.
        if (s.save_nblock + 1 == s.nblock_used && s.state_out_len == 0)
        {
          s.calculatedBlockCRC = s.calculatedBlockCRC ^ -1;
          if (s.storedBlockCRC != s.calculatedBlockCRC)
          {
            return -4;
          }
          // The combined CRC is rotated left by one bit and XORed with the block CRC. For example,
          // 0x80000001 rotates to 0x00000003. The expression groups as >>> 31.
          s.calculatedCombinedCRC = (s.calculatedCombinedCRC << 1) | (s.calculatedCombinedCRC >>> 32 - 1);
          s.calculatedCombinedCRC = s.calculatedCombinedCRC ^ s.calculatedBlockCRC;
          // State 14 sends the loop back to bz2_decompress to read the next block header.
          s.state = 14;
        }
        else
        {
          return 0;
        }
      }
      if (s.state >= 10)
      {
        RetVal = SBBzip2Common.bz2_decompress(s);
        // 4 = stream end
        if (RetVal == 4)
        {
          if (s.storedCombinedCRC != s.calculatedCombinedCRC)
          {
            return -4;
          }
          else
          {
            return RetVal;
          }
        }
        else
        {
          // bz2_decompress returned without producing a block to output, for example when it needs
          // more input, so its code goes to the caller. If state is 2 the loop runs again to emit
          // the block.
          if (s.state != 2)
          {
            return RetVal;
          }
        }

      }
    }
  }

  /**
   * Frees the tt, ll16 and ll4 arrays, whichever are not null, and the seven table sets. It then
   * clears strm.state_d, so later calls on this stream return -2.
   */
  public final static int bz2_bzDecompressEnd(bz_stream strm)
  {
    DState s;
    int j;

    if (strm == null)
    {
      return -2;
    }

    s = strm.state_d;

    if (s == null)
    {
      return -2;
    }

    if (s.strm != strm)
    {
      return -2;
    }


    if (s.tt != null)
    {
      s.tt.Free();
    }
    if (s.ll16 != null)
    {
      s.ll16.Free();
    }
    if (s.ll4 != null)
    {
      s.ll4.Free();
    }

    for (j = 0; j <= 6; j++)
    {
      if (s.len[j] != null)
      {
        s.len[j].Free();
      }
      if (s.base[j] != null)
      {
        s.base[j].Free();
      }
      if (s.limit[j] != null)
      {
        s.limit[j].Free();
      }
      if (s.perm[j] != null)
      {
        s.perm[j].Free();
      }
    }
    strm.state_d.Free();
    strm.state_d = null;
    return 0;
  }

  /**
   * Always true, so neither init function returns -9 as written.
   */
  final static boolean bz_config_ok()
  {
    return true;
  }

  /**
   * Has an empty body, so the condition and code passed in have no effect.
   */
  public final static void assertH(boolean cond, int errcode)
  {
  }

  /**
   * Has an empty body, so the condition and message passed in have no effect.
   */
  public final static void assertD(boolean cond, String msg)
  {
  }

  static
  {
    // Slots 10 to 15 hold "???" placeholders; names are set only for indexes 0 to 9.
    bzerrorstrings = new String[16];
    system.fpc_initialize_array_unicodestring(bzerrorstrings, 0);
    bzerrorstrings[0] = "OK";
    bzerrorstrings[1] = "SEQUENCE_ERROR";
    bzerrorstrings[2] = "PARAM_ERROR";
    bzerrorstrings[3] = "MEM_ERROR";
    bzerrorstrings[4] = "DATA_ERROR";
    bzerrorstrings[5] = "DATA_ERROR_MAGIC";
    bzerrorstrings[6] = "IO_ERROR";
    bzerrorstrings[7] = "UNEXPECTED_EOF";
    bzerrorstrings[8] = "OUTBUFF_FULL";
    bzerrorstrings[9] = "CONFIG_ERROR";
    bzerrorstrings[10] = "???";
    bzerrorstrings[11] = "???";
    bzerrorstrings[12] = "???";
    bzerrorstrings[13] = "???";
    bzerrorstrings[14] = "???";
    bzerrorstrings[15] = "???";
  }

}
