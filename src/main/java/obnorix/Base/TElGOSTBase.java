/*
 * Implements a 64-bit block cipher with a 256-bit key and 32 Feistel rounds in the GOST 28147-89
 * layout, plus buffering for data that arrives in pieces. Substitution parameters flow from a
 * 128-character string through makeSubstBlock into an 8x16 nibble table, which init turns into
 * four byte-indexed lookup tables; setKey loads eight little-endian subkeys. int_Encrypt and
 * int_Decrypt turn 8 bytes into two words, run encryptBlock or decryptBlock, and write the words
 * back. convert_Data and process_Data use check_Tail, fTail and fTailLen to hold partial blocks
 * between calls, and hand each complete block to a callback. Tables and key must be set, through
 * init or reset and setKey, before any block is processed.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElGOSTBase extends TObject 
{
	/**
	 * Bytes of an incomplete block carried over between convert_Data or process_Data calls; reset
	 * sizes it to the block size.
	 */
	protected byte[] fTail;
	/**
	 * Number of valid bytes in fTail; whenever check_Tail returns true it is either 0 or exactly
	 * one block.
	 */
	protected int fTailLen;
	/**
	 * Eight 32-bit round subkeys, loaded little-endian from a 32-byte key by int_SetKey.
	 */
	protected int[] fKey = new int[8];
	/**
	 * K87, K65, K43 and K21 each map one byte of the round input to its two substituted nibbles,
	 * already placed at that byte's position and rotated left by 11, so OR-ing one lookup from
	 * each gives the whole round function; init fills them.
	 */
	protected int[] K87;
	protected int[] K65;
	protected int[] K43;
	protected int[] K21;
	
  static
  {
    fpc_init_typed_consts_helper();
  }
  

	/**
	 * Parses a 128-character parameter string into an 8-row by 16-column table of 4-bit values,
	 * the form init expects; null or any other length raises EElBasicCryptoError.
	 */
	public static byte[][] makeSubstBlock(final Class<? extends TElGOSTBase> Self, final String ParamSet)
	{
		byte[][] result = new byte[8][16];
    	int row;
    	int col;
    	int chunkPos;
    	int[] chunkLen;
    	byte[] actbuf;
    	byte[][] actbufRef;

	    if ((ParamSet == null) || (ParamSet.length() != 128)) 
	    {
	    	throw new EElBasicCryptoError("Invalid parameter length. 128 bytes is expected ");
	    }
	
	    // The buffer lives in a one-element holder so setLength_BA can replace it.
	    actbufRef = new byte[][] { SBUtils.emptyArray() };
	    setLength_BA(Self, actbufRef, 64);
	    actbuf = actbufRef[0];
    	chunkLen = new int[1];
	    chunkLen[0] = 64;
	    // The parameter string is converted into the 64 bytes of actbuf; chunkLen is passed in a
	    // holder array.
	    SBBufferUtils.stringToBinary(ParamSet, actbuf, chunkLen);
	
	    // each byte holds two 4-bit entries: the high nibble goes to an even row, the low nibble to the next odd row
	    chunkPos = -1;
	    row = 1;
	    col = 0;
	    do
	    {
	    	chunkPos++;
      		// Masking with 255 before the shift keeps a negative byte from sign-extending into the
      		// high nibble.
      		result[row - 1][col] = (byte)(((actbuf[chunkPos] & 255) >>> 4) & 15);
      		result[row][col] = (byte)(actbuf[chunkPos] & 15);
      		// Rows step 1, 3, 5, 7, so four bytes fill one column's eight rows; at 9 the next
      		// column starts, and bytes 0 to 63 fill 16 columns, e.g. byte 5 lands in rows 2 and 3
      		// of column 1.
      		row += 2;
      		if (row > 8)
      		{
      			col++;
      			row = 1;
      		}
	    }
	    while (chunkPos < 63);

	    SBUtils.releaseArray(actbufRef);
	 	return result;
	}
	    
	/**
	 * Sizes the array in the holder to newLen, treating null as length 0; when the length already
	 * matches, the existing array is kept and not reallocated.
	 */
	protected static void setLength_BA(final Class<? extends TElGOSTBase> Self, byte[][] buf, int newLen)
	{
	    int curLen;
	
	    curLen = buf[0] == null ? 0 : buf[0].length;
	    if (curLen != newLen)
	    {
	    	buf[0] = (byte[])(system.fpc_setlength_dynarr_generic(buf[0], new byte[newLen], false, true));
	    }
	}

	/**
	 * Makes buf[0] exactly cnt bytes holding the first cnt bytes of src, zero-padded when src is
	 * shorter or null; e.g. a 20-byte src with cnt 32 yields those 20 bytes then 12 zeros, and a
	 * 40-byte src is cut to 32.
	 */
	protected static void copy_BA(final Class<? extends TElGOSTBase> Self, final byte[] src, byte[][] buf, int cnt)
	{
		int i;
		int srcLen;
		
		setLength_BA(Self, buf, cnt);
		srcLen = src == null ? 0 : src.length;
		if (cnt < srcLen) srcLen = cnt;

		i = -1;
		if (srcLen - 1 >= 0)
		{
			do
			{
				i++;
				buf[0][i] = (byte)(src[i] & 255) ;
			}
			while (!(srcLen - 1 <= i));
		}
		// Bytes from srcLen to cnt-1 are zeroed explicitly, so the padding does not depend on what
		// the resized array held.
		if (cnt > srcLen)
		{
			i = srcLen - 1;
			if (cnt - 1 >= srcLen)
			{
				do
				{
					i++;
					buf[0][i] = 0;
				}
				while (!(cnt - 1 <= i));
			}
		}
	}


	/**
	 * Reads four bytes at ofs as a little-endian 32-bit word: bytes 01 02 03 04 give 0x04030201.
	 * Each byte is masked to 0..255 first so sign extension cannot spill into higher bits; words
	 * with the top bit set come back negative as Java ints. ofs+3 must be in range.
	 */
	protected static int buf_to_UInt(final Class<? extends TElGOSTBase> Self, final byte[] buf, int ofs)
	{
	    int result;
	    
	    result = (buf[ofs] & 255) | ((buf[ofs+1] & 255) << 8) | ((buf[ofs+2] & 255) << 16) | ((buf[ofs+3] & 255) << 24);
	    return result;
	}
	    
	
	/**
	 * Inverse of buf_to_UInt: writes val little-endian into buf[0] at ofs, so 0x04030201 becomes
	 * 01 02 03 04. The array must already have room for four bytes at ofs.
	 */
	protected static void uInt_To_Buf(final Class<? extends TElGOSTBase> Self, int val, byte[][] buf, int ofs)
	{
	    byte[] dest = buf[0];
	    dest[ofs] = (byte) ((val) & 0x000000FF);
	    dest[ofs + 1] = (byte) ((val >>> 8) & 0x000000FF);
	    dest[ofs + 2] = (byte) ((val >>> 16) & 0x000000FF);
	    dest[ofs + 3] = (byte) ((val >>> 24) & 0x000000FF);
	}
	    
	
	/**
	 * Sets every byte of v[0] to c; a null array counts as empty and is left alone.
	 */
	protected static void fillArray(final Class<? extends TElGOSTBase> Self, byte[][] v, byte c)
	{
	    int i;
	    int c2;
	    int len;
	
	    c2 = c & 255;
	    len = v[0] == null ? 0 : v[0].length;
        i = -1;
        if (len - 1 >= 0)
        {
	        do
	        {
	          i++;
	          v[0][i] = (byte)(c2) ;
	        }
	        while (!(len - 1 <= i));
	    }
	}
	    
	
	/**
	 * Copies cnt bytes from source at sourcePos into dest[0] at destPos without resizing; both
	 * ranges must already exist, and cnt of zero or less copies nothing.
	 */
	protected static void arrayCopy(final Class<? extends TElGOSTBase> Self, final byte[] source, int sourcePos, byte[][] dest, int destPos, int cnt)
	{
	    int i;
	    

        i = -1;
        if (cnt - 1 >= 0)
        {
	        do
	        {
	          i++;
	          dest[0][destPos + i] = (byte)(source[sourcePos + i] & 255) ;
	        }
	        while (!(cnt - 1 <= i));
	    }
	}
	    
	
	/**
	 * Allocates the four 256-entry lookup tables and builds them from the given 8x16 table; init
	 * ends by calling reset, so the tail buffer is ready as well.
	 */
	public TElGOSTBase(byte[][] null_table) {
		K87 = new int[256];
		K65 = new int[256];
		K43 = new int[256];
		K21 = new int[256];
		init(null_table);

	}

	/**
	 * Leaves the lookup tables zero-filled without calling init or reset, so they hold nothing
	 * usable until one of those runs.
	 */
	public TElGOSTBase() {
		K87 = new int[256];
		K65 = new int[256];
		K43 = new int[256];
		K21 = new int[256];
		// equal entries make reset() load the default parameter set
		K87[0] = 0;
		K87[1] = 0;
	}

	/**
	 * Joins the S-box output for the high nibble (hi) and for the low nibble (lo) into one byte,
	 * shifts it to its byte position by _Left, then rotates the 32-bit word left by 11; X in the
	 * holder is only scratch. E.g. hi 0x3, lo 0xA, _Left 8: 0x3A00 rotated left 11 gives
	 * 0x01D00000.
	 */
	public static final int $init$236$calcPair(final SBGOSTCommonNestedVars52 $DATA, final byte hi, final byte lo, final int _Left)
	{
		$DATA.X = (((hi & 255) << 4) | (lo &255)) << _Left;
		return ($DATA.X >>> 21) | ($DATA.X << 11);
	}

	/**
	 * For every byte value i, splits it into high nibble i2 and low nibble i3 and stores in each
	 * table the rotated substitution of that byte; SBs needs 8 rows of at least 16 entries.
	 * Because the four byte positions do not overlap before rotation, OR-ing one entry from each
	 * table equals rotating the fully substituted word.
	 */
	public final void init(byte[][] SBs)
	{
		int i;
		int i2;
		int i3;
		
		final SBGOSTCommonNestedVars52 $DATA = new SBGOSTCommonNestedVars52();
		$DATA.X = 0;
		i = -1;
		do
		{
			i++;
			i2 = i >>> 4;
			i3 = i & 15;
			// Row 7 substitutes the top nibble of the word and row 6 the next one, down to rows 1
			// and 0 for the lowest byte.
			K87[i] = $init$236$calcPair($DATA, (byte)(SBs[7][i2] & 255) , (byte)(SBs[6][i3] & 255) , 24);
			K65[i] = $init$236$calcPair($DATA, (byte)(SBs[5][i2] & 255) , (byte)(SBs[4][i3] & 255) , 16);
			K43[i] = $init$236$calcPair($DATA, (byte)(SBs[3][i2] & 255) , (byte)(SBs[2][i3] & 255) , 8);
			K21[i] = $init$236$calcPair($DATA, (byte)(SBs[1][i2] & 255) , (byte)(SBs[0][i3] & 255) , 0);
		}
		while (!(i >= 255));
		// reset runs last so the tail buffer is sized and emptied for the new tables.
		reset();
	}


	/**
	 * Adds nothing beyond the inherited Destroy.
	 */
	@Override
	public void Destroy() 
	{
		super.Destroy();
	}
	
	
	/**
	 * Round function for one word: each byte indexes its own table and the four results are OR-ed,
	 * giving substitution followed by a rotation by 11. encryptBlock and decryptBlock inline the
	 * same expression instead of calling this.
	 */
	protected final int f(int data)
	{
	    int result;

	    data = ((K87[((data >>> 24) & 255) ] | K65[((data >>> 16) & 255) ]) | K43[((data >>> 8) & 255) ]) | K21[(data & 255) ];
	    result = data;
	    return result;
	}



	/**
	 * Encrypts one 64-bit block held as two words in one-element holders, in place. Each round
	 * adds a subkey to one half, passes the sum through the lookup tables and XORs it into the
	 * other half; the halves alternate roles, so no swap is needed between rounds. The 32 rounds
	 * use subkeys 0 to 7 three times, then 7 down to 0.
	 */
	public final void encryptBlock(int[] n1, int[] n2)
	{
	    int tmp1;
	    int inp1;
	    int inp2;
	
	    inp1 = n1[0];
	    inp2 = n2[0];
	
	    // Rounds 1 to 8, subkeys ascending; the int addition wraps, giving the sum modulo 2^32.
	    tmp1 = inp1 + fKey[0];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[1];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[2];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[3];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[4];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[5];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[6];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[7];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	
	    // Rounds 9 to 16 repeat the ascending subkey order.
	    tmp1 = inp1 + fKey[0];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[1];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[2];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[3];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[4];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[5];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[6];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[7];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	
	    // Rounds 17 to 24, ascending once more.
	    tmp1 = inp1 + fKey[0];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[1];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[2];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[3];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[4];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[5];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[6];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[7];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	
	    // Rounds 25 to 32 use the subkeys in descending order.
	    tmp1 = inp1 + fKey[7];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[6];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[5];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[4];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[3];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[2];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[1];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[0];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    // The halves go back exchanged, n1 getting inp2 and n2 getting inp1; decryptBlock depends
	    // on this order.
	    n1[0] = inp2;
	    n2[0] = inp1;
	}


	/**
	 * Same round structure as encryptBlock with the subkey schedule reversed: 0 to 7 once, then 7
	 * down to 0 three times. Because encryptBlock writes its halves back exchanged, the first
	 * round here cancels encryptBlock's last round, and so on backwards, so the same key and
	 * tables restore the original pair.
	 */
	public final void decryptBlock(int[] n1, int[] n2)
	{
	    int tmp1;
	    int inp1;
	    int inp2;
	
	    inp1 = n1[0];
	    inp2 = n2[0];
	
	    // Rounds 1 to 8 undo encryption rounds 32 to 25.
	    tmp1 = inp1 + fKey[0];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[1];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[2];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[3];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[4];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[5];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[6];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[7];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	
	    // Rounds 9 to 32 run in descending order, undoing encryption rounds 24 down to 1.
	    tmp1 = inp1 + fKey[7];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[6];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[5];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[4];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[3];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[2];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[1];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[0];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	
	    tmp1 = inp1 + fKey[7];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[6];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[5];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[4];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[3];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[2];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[1];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[0];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	
	    tmp1 = inp1 + fKey[7];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[6];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[5];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[4];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[3];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[2];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp1 + fKey[1];
	    inp2 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    tmp1 = inp2 + fKey[0];
	    inp1 ^= K87[(tmp1 >>> 24) & 255] | K65[(tmp1 >>> 16) & 255] | K43[(tmp1 >>> 8) & 255] | K21[tmp1 & 255];
	
	    // Exchanging the halves again returns them in the order encryptBlock received them.
	    n1[0] = inp2;
	    n2[0] = inp1;
	}


	/**
	 * Reads the 8-byte block at InOffset as two little-endian words, encrypts it and writes 8
	 * bytes at OutOffset in out[0]; both words are read before anything is written, so in and
	 * out[0] may be the same array.
	 */
	protected final void int_Encrypt(final byte[] in, int InOffset, byte[][] out, int OutOffset)
	{
	    int[] k1 = new int[1];
	    int[] k2 = new int[1];
	
	    k1[0] = buf_to_UInt(getClass(), in, InOffset);
	    k2[0] = buf_to_UInt(getClass(), in, InOffset + 4);
	    encryptBlock(k1, k2);
	    uInt_To_Buf(getClass(), k1[0], out, OutOffset);
	    uInt_To_Buf(getClass(), k2[0], out, OutOffset + 4);
	}


	/**
	 * Mirror of int_Encrypt using decryptBlock, with the same layout and buffer requirements.
	 */
	protected final void int_Decrypt(final byte[] in, int InOffset, byte[][] out, int OutOffset)
	{
	    int[] k1 = new int[1];
	    int[] k2 = new int[1];
	
	    k1[0] = buf_to_UInt(getClass(), in, InOffset);
	    k2[0] = buf_to_UInt(getClass(), in, InOffset + 4);
	    decryptBlock(k1, k2);
	    uInt_To_Buf(getClass(), k1[0], out, OutOffset);
	    uInt_To_Buf(getClass(), k2[0], out, OutOffset + 4);
	}


	/**
	 * Loads the eight subkeys as little-endian words from key bytes 0 to 31; key must hold at
	 * least 32 bytes, which setKey guarantees.
	 */
	protected final void int_SetKey(final byte[] key)
	{
	    int i;
	    int pos;
	
	    pos = 0;
        i = -1;
        do
        {
          i++;
          fKey[i] = buf_to_UInt(getClass(), key, pos);
          pos += 4;
        }
        while (!(i >= 7));
	}


	/**
	 * Accepts a key of any length, including null: it is zero-padded or truncated to 32 bytes via
	 * copy_BA before being loaded, so a 16-byte key leaves subkeys 4 to 7 zero.
	 */
	protected void setKey(byte[] value)
	{
		byte[][] value2;
		value2 = new byte[][] { SBUtils.emptyArray() };
		copy_BA(getClass(), value, value2, 32);
		int_SetKey(value2[0]);
		// The padded temporary is handed to releaseArray once the subkeys are loaded.
		SBUtils.releaseArray(value2, true);
	}

	
	/**
	 * Rebuilds the 32-byte key from fKey in little-endian order, so it returns the padded or
	 * truncated form given to setKey, not the original length.
	 */
	protected byte[] getKey()
	{
	    byte[][] result;
	    int i;
	    int pos;
	
	    result = new byte[][] { SBUtils.emptyArray() };
	    setLength_BA(getClass(), result, 32);
	    pos = 0;
	    i = -1;
	    do
	    {
	      i++;
	      uInt_To_Buf(getClass(), fKey[i], result, pos);
	      pos += 4;
	    }
	    while (!(i >= 7));
	    return result[0];
	}

	/**
	 * Discards buffered tail bytes and sizes fTail to this class's block size; fKey is left
	 * unchanged. When the tables are still zero-filled from the no-argument constructor, the
	 * CryptoPro A parameter set is loaded through makeSubstBlock and init, and init calls reset
	 * again.
	 */
	public void reset()
	{
		fTailLen = 0;
		byte[][] tail = new byte[][] { fTail };
    	setLength_BA(getClass(), tail, getBlockSize(getClass()));
    	fTail = tail[0];
    
    	if(K87[1] == K87[0])
    	{
    		init(makeSubstBlock(getClass(), SBGOSTCommon.SB_GOST28147_89_CryptoPro_A_ParamSet));
    	}
	}
	
	/**
	 * Copies the key, all four lookup tables and the tail state from o; the key and tables are
	 * copied element by element into this object's own arrays, which both constructors allocate.
	 */
	public void clone(final TElGOSTBase o)
	{
	    int i;
	
        i = -1;
        do
        {
          i++;
          fKey[i] = o.fKey[i] ;
        }
        while (!(i >= 7));

        i = -1;
        do
        {
          i++;
		  K87[i] = o.K87[i];
	      K65[i] = o.K65[i];
          K43[i] = o.K43[i];
          K21[i] = o.K21[i];
        }
	    while (!(i >= 255));
	
	    fTail = SBBufferUtils.cloneArray(o.fTail);
	    fTailLen = o.fTailLen;
	}
	
	/**
	 * Merges new input into the partial-block buffer and reports whether the caller can produce at
	 * least one block. With an empty tail, input shorter than a block is buffered whole and longer
	 * input is left alone; with a non-empty tail, only enough bytes to complete it are taken.
	 * InOffset and InLength advance by what was taken.
	 */
	protected final boolean check_Tail(byte[] data, int[] InOffset, int[] InLength)
	{
		boolean result;
	    int BlockLen;
	    int DataLen;
	    int i;


	    result = false;
	    if (!(InLength[0] > 0))
	    {
	    	return result;
	    }
	    BlockLen = getBlockSize(getClass());
	    if (fTailLen <= 0)
		{
	    	DataLen = InLength[0];
	    	// A block or more of fresh input goes straight to the caller, so nothing is buffered.
	    	if (DataLen >= BlockLen)
	    	{
	    		DataLen = 0;
	    	}
		}
	    else
		{
		    DataLen = InLength[0];
		    if (DataLen + fTailLen >= BlockLen)
		    {
	    		// Take only what completes the block: with block 8, tail 3 and 10 input bytes, 5
	    		// are copied, leaving tail 8 and InLength 5.
	    		DataLen = BlockLen - fTailLen;
		    }
		}
		if (DataLen > 0)
		{
			i = -1;
		    if (DataLen - 1 >= 0)
		    {
		        do
		        {
		          i++;
		          fTail[fTailLen + i] = (byte)(data[InOffset[0] + i] & 255) ;
		        }
		        while (!(DataLen - 1 <= i));
		    }
		    fTailLen += DataLen;
		    InOffset[0] += DataLen;
		    InLength[0] -= DataLen;
		}
		// False when the tail is still partial and too little input remains: with an empty tail
		// and 5 input bytes against an 8-byte block, all 5 end up in the tail and nothing can be
		// output yet.
		if ((BlockLen != fTailLen) && (BlockLen > InLength[0]))
		{
			return result;
		}
	    result = true;
	    return result;
	}
	
	/**
	 * Encrypts or decrypts a stream in whole blocks through the conv callback, carrying leftovers
	 * in fTail across calls. OutLength is set to the bytes produced, a multiple of the block size,
	 * and OutBuffer is resized to OutOffset plus that length. An empty callback or too little data
	 * yields OutLength 0, though the input may already have gone into the tail.
	 */
	protected final void convert_Data(
	        final byte[] InBuffer,
	        int InOffset,
	        int InLength,
	        byte[][] OutBuffer,
	        int[] OutLength,
	        int OutOffset,
	        final boolean encrypt,
	        final TElBlockConvert_proc conv)
	    {
	        int BlockLen;
	        int TmpOffset;
	        int TmpLen;
	        int DstOffs;
	        int i;
	
	        TElBlockConvert_proc conv2 = new TElBlockConvert_proc();
	        
	        // The callback is deep-copied first and only the copy is used.
	        conv.fpcDeepCopy(conv2);
	        OutLength[0] = 0;
	        if (conv2.method.code == null)
	        {
	    	    return;
	        }
	        int[] offsetRef = new int[] { InOffset };
	        int[] lengthRef = new int[] { InLength };
     	 	if (!check_Tail(InBuffer, offsetRef, lengthRef))
     	 	{
   	 		return;
     	 	}
	        TmpOffset = offsetRef[0];
	        TmpLen = lengthRef[0];
	        
	        BlockLen = getBlockSize(getClass());
	   	    
	        // With block 8, a full tail after check_Tail and 5 bytes left give (8+5)/8*8 = 8
	        // output bytes; the 5 bytes become the new tail.
	        OutLength[0] = ((fTailLen + TmpLen) / BlockLen) * BlockLen;
	        setLength_BA(getClass(), OutBuffer, OutOffset + OutLength[0]);
	        
		    DstOffs = 0;
		    // Here the tail is either empty or one complete block, so converting it from offset 0
		    // writes exactly one block.
		    if (fTailLen > 0)
		    {
		    	conv2.invoke(fTail, 0, OutBuffer, OutOffset, encrypt);
		     	fTailLen = 0;
		    	OutOffset += BlockLen;
		    }

		    // only whole blocks left in the input; the tail block is already written
		    while (TmpLen >= BlockLen) 
		    {
	    		conv2.invoke(InBuffer, TmpOffset, OutBuffer, OutOffset + DstOffs, encrypt);
                DstOffs += BlockLen;
                TmpOffset += BlockLen;
                TmpLen -= BlockLen;
		    }
		    // No remainder means the tail stays empty.
		    if (!(TmpLen > 0))
		    {
            	return;
		    }
	        // The remainder is shorter than a block and is kept for the next call.
	        fTailLen = TmpLen;
            i = -1;
            if (TmpLen - 1 >= 0)
            {
	           do
	           {
                 i++;
                 fTail[i] = (byte)(InBuffer[TmpOffset + i] & 255) ;
	           }
	           while (!(TmpLen - 1 <= i));
            }
	    }


	/**
	 * Feeds whole blocks to the process callback with no output buffer, using the same tail
	 * handling as convert_Data: a completed tail block goes first, then blocks straight from buf,
	 * and any remainder is saved in fTail.
	 */
	protected final void process_Data(
	        final byte[] buf,
	        int InOffs, int InLen,
	        final TElBlockProcess_proc process)
	{
	    int BlockLen;
	    int DstOffs;
	    int i;
	    int j;

		TElBlockProcess_proc process2 = new TElBlockProcess_proc();

		process.fpcDeepCopy(process2);
		if (process2.method.code == null)
		{
			return;
		}


		int[] offsetRef = new int[] { InOffs };
		int[] lengthRef = new int[] { InLen };
	    if (!check_Tail(buf, offsetRef, lengthRef))
	    {
	        return;
	    }
        InOffs = offsetRef[0];
        InLen = lengthRef[0];
        BlockLen = getBlockSize(getClass());

	  	if (fTailLen > 0)
  		{
  			process2.invoke(fTail, 0);
  			fTailLen = 0;
  		}

	    // DstOffs is reused as the last block index, so the loop runs InLen / BlockLen times; 20
	    // bytes with block 8 give two calls and 4 leftover bytes.
	    DstOffs = InLen / BlockLen - 1;
		i = -1;
	    while (i < DstOffs)
	    {
	        i++;
	    	process2.invoke(buf, InOffs);
	        InOffs += BlockLen;
	        InLen -= BlockLen;
	    }

	    if (InLen > 0)
	    {
	    	fTailLen = InLen;
	        DstOffs = InOffs;
			j = -1;
	        // Copies exactly InLen bytes: the loop stops once j + 1 reaches InLen.
	        do
	        {
	            j++;
	            fTail[j] = (byte)(buf[DstOffs + j] & 255) ;
	        }
	        while (!(DstOffs + InLen <= DstOffs + j + 1));
	    }
	}





	/**
	 * Empty; the static initializer calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the block size for the class passed as Self. The call goes through a
	 * procedure-variable object built from Self and the name of the class-method implementation,
	 * so the answer depends on that class rather than being fixed here; fTail sizing and every
	 * block loop use it.
	 */
	static protected int getBlockSize(final Class<? extends TElGOSTBase> Self) 
	{
		return (new TElGOSTBase.__fpc_virtualclassmethod_pv_t60(Self, "getBlockSize__fpcvirtualclassmethod__", new Class[]{ Class.class }) ).invoke();
	}
	
	/**
	 * This class's own implementation reports 0.
	 */
	static protected int getBlockSize__fpcvirtualclassmethod__(final Class<? extends TElGOSTBase> Self) { return 0; }
	
    /**
     * Procedure-variable wrapper used by getBlockSize.
     */
    private static final class __fpc_virtualclassmethod_pv_t60 extends FpcBaseProcVarType {
        
    	public __fpc_virtualclassmethod_pv_t60() {}

		public __fpc_virtualclassmethod_pv_t60(final Object code_, final String data_, final Class[] implementationParameters_) 
        {
            super(code_, data_, implementationParameters_);
        }

        public __fpc_virtualclassmethod_pv_t60(final TMethod classObjectMethod) 
        {
            super(classObjectMethod);
        }

		/**
		 * Calls the wrapped method with no arguments; the result is cast to int, which requires it
		 * to be an Integer.
		 */
		public final int invoke()
    	{
        	return  (int)(invokeObjectFunc(new Object[0]));
    	}
    		
    }

}
