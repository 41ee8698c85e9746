/*
 * Argon2 password hashing in its d, i and id variants, built on BLAKE2b. The public hash, encode
 * and verify methods fill a TSBArgon2Context and call argon2Ctx, which validates it, sizes a
 * TSBArgon2Instance and then runs initializeArgon2, fillMemoryBlocks and finalizeArgon2, which
 * must go in that order. Memory is one flat long array of 128-word blocks stored lane after lane,
 * with each lane split into four segments. The filler works pass by pass and slice by slice,
 * either inline or on worker threads, and each block mixes its predecessor with a reference block
 * chosen by indexAlpha. The tag is the hashed XOR of each lane's last block, and
 * argon2EncodeString and argon2DecodeString write and read it, with its parameters and salt, as a
 * "$type$v=..$m=..,t=..,p=..$salt$hash" string.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBArgon2
{

	/**
	 * Messages for the validation and decoding failures below; the throws in this class pass the
	 * same text as literals, so a change here must also be made there.
	 */
	static final String SArgon2DecodeFailed = "Failed to decode Argon2 encoded hash";
	static final String SArgon2HashTooShort = "Hash/output length is too short";
	static final String SArgon2IncorrectType = "Incorrect Argon2 type";
	static final String SArgon2MemoryTooSmall = "Memory cost is too small";
	static final String SArgon2SaltTooShort = "Salt length is too short";
	static final String SArgon2TimeTooSmall = "Time cost is too small";
	static final String SArgon2TooFewLanes = "Too few lanes";
	static final String SArgon2TooFewThreads = "Too few threads";
	static final String SArgon2TooManyLanes = "Too many lanes";
	static final String SArgon2TooManyThreads = "Too many threads";

	static final byte SB_ARGON2_ADDRESSES_IN_BLOCK = (byte)128;
	/**
	 * A memory block is 1024 bytes, held as 128 longs; the helpers below use the literals 128 and
	 * 127 and shifts by 7 for this size instead of these constants.
	 */
	static final short SB_ARGON2_BLOCK_SIZE = (short)1024;
	static final byte SB_ARGON2_PREHASH_DIGEST_LENGTH = (byte)64;
	static final byte SB_ARGON2_PREHASH_SEED_LENGTH = (byte)72;
	static final byte SB_ARGON2_QWORDS_IN_BLOCK = (byte)128;
	/**
	 * Slices per lane in each pass; the filling loops hard-code slice indices 0 to 3, and
	 * argon2Ctx sets LaneLength = SegmentLength << 2 to match.
	 */
	static final int SB_ARGON2_SYNC_POINTS = 4;
	/**
	 * Version numbers written after "v=" in the encoded form; argon2DecodeString assumes 16 when
	 * that field is absent, and with 16 fillSegment overwrites blocks on later passes instead of
	 * xoring into them.
	 */
	public static final byte SB_ARGON2_VERSION_10 = (byte)16;
	public static final byte SB_ARGON2_VERSION_13 = (byte)19;
	/**
	 * Type codes; argon2Ctx rejects any other value, and argon2TypeToString maps these three to
	 * the names used in the encoded string.
	 */
	public static final int Argon2_d = 0;
	public static final int Argon2_i = 1;
	public static final int Argon2_id = 2;
	/**
	 * Each error code is ERROR_FACILITY_ARGON2 plus 1 to 12; for example, the internal error
	 * 237569 is the facility plus 1 and the memory error 237580 is the facility plus 12.
	 */
	public static final int ERROR_ARGON2_DECODE_FAILED = 237571;
	public static final int ERROR_ARGON2_HASH_TOO_SHORT = 237573;
	public static final int ERROR_ARGON2_INCORRECT_PARAMETER = 237570;
	public static final int ERROR_ARGON2_INCORRECT_TYPE = 237574;
	public static final int ERROR_ARGON2_INTERNAL_ERROR = 237569;
	public static final int ERROR_ARGON2_LANES_TOO_FEW = 237575;
	public static final int ERROR_ARGON2_LANES_TOO_MANY = 237576;
	public static final int ERROR_ARGON2_MEMORY_TOO_SMALL = 237580;
	public static final int ERROR_ARGON2_SALT_TOO_SHORT = 237572;
	public static final int ERROR_ARGON2_THREADS_TOO_FEW = 237577;
	public static final int ERROR_ARGON2_THREADS_TOO_MANY = 237578;
	public static final int ERROR_ARGON2_TIME_TOO_SMALL = 237579;
	public static final int ERROR_FACILITY_ARGON2 = 237568;

	/**
	 * Fills the block held in Block[0] (128 longs) with Value read as an unsigned byte, so
	 * (byte)0xFF gives 255 in each word, not -1. The array comes inside a holder that the caller
	 * reads back afterwards, and a block shorter than 128 words raises the internal error.
	 */
	static final void initBlockValue(long[][] Block, byte Value)
{
	int ValueDW = Value & 255;
	{
		long[] t1 = Block[0];
		if (t1 == null || t1.length < 128)
			throw new EObnoRixError(237569, "Internal error");
	}
	// The counter starts at -1 and the unsigned compare ends the do-while after k = 127, so
	// exactly 128 words are written; every block loop in this class follows the same pattern.
	int k = -1;
	do
	{
		k++;
		Block[0][k] = (long) (ValueDW);
	}
	while(!(((k ^ 0x80000000) >= ((127 ^ 0x80000000)))));
}

	/**
	 * Copies block number SrcIndex of the flat memory array, words SrcIndex*128 to
	 * SrcIndex*128+127, into the 128-word buffer Block; for example, SrcIndex 3 copies words 384
	 * to 511.
	 */
	static final void copyBlock(long[] Block, long[] Src, int SrcIndex)
{
	int t1 = (Block != null ? Block.length : 0);
	if (t1 < 128)
		throw new EObnoRixError(237569, "Internal error");
	System.arraycopy(Src, SrcIndex << 7, Block, 0, 128);
}

	/**
	 * XORs block SrcIndex of Src into Block word by word; finalizeArgon2 uses it to combine the
	 * last block of each lane into one accumulator.
	 */
	static final void xorBlock(long[] Block, long[] Src, int SrcIndex)
{
	int t1 = (Block != null ? Block.length : 0);
	if (t1 < 128)
		throw new EObnoRixError(237569, "Internal error");
	long[] p1 = Block;
	int i1 = -1;
	int i2 = SrcIndex << 7;
	long[] p2 = Src;
	int i3 = -1;
	do
	{
		i1++;
		i3++;
		p1[i1] = p2[i2 + i3] ^ p1[i1];
	}
	while(!(((i1 ^ 0x80000000) >= ((127 ^ 0x80000000)))));
}

	/**
	 * Decodes the first 1024 bytes of Input as 128 little-endian longs into block BlockIndex of
	 * the flat array; the check requires the array to reach the end of that block, so BlockIndex 2
	 * needs at least 384 words.
	 */
	static final void loadBlock(long[] Block, int BlockIndex, byte[] Input)
{
	int i1 = 0;
	int t1 = (Block != null ? Block.length : 0);
	if (t1 < ((BlockIndex + 1) << 7))
		throw new EObnoRixError(237569, "Internal error");
	long[] p1 = Block;
	int i2 = -1;
	int i3 = BlockIndex << 7;
	do
	{
		i2++;
		p1[i3 + i2] = SBBufferUtils.getInt64FromByteArrayLE(Input, i1);
		i1 = i1 + 8;
	}
	while(!(((i2 ^ 0x80000000) >= ((127 ^ 0x80000000)))));
}

	/**
	 * Reverse of loadBlock for a single block: writes the 128 words of Block little-endian into
	 * Output from byte 0, so Output must hold 1024 bytes; unlike the helpers above, this one
	 * checks no length.
	 */
	static final void storeBlock(byte[] Output, long[] Block)
{
	int i1 = 0;
	int i2;
	int i3;
	{
		i2 = -1;
		i3 = i1;
		do
		{
			i2++;
			// i3 is advanced before the write and the write uses i3 - 8, so word i2 lands at bytes
			// 8*i2 to 8*i2+7; for example, word 1 goes to bytes 8 to 15.
			i3 = i3 + 8;
			SBBufferUtils.writeInt64ToByteArrayLE(Block[i2], Output, (i3 - 8));
		}
		while(!(((i2 ^ 0x80000000) >= ((127 ^ 0x80000000)))));
	}
}

	/**
	 * Computes the 64-byte seed for the memory fill as one BLAKE2b stream. The stream holds
	 * little-endian 32-bit words for lanes, output length, memory cost, time cost, version and
	 * type, followed by password, salt, secret and associated data, each preceded by its 32-bit
	 * length. A null buffer and an empty buffer both add only a zero length word, so they give the
	 * same seed.
	 */
	static final byte[] initialHash(TSBArgon2Context Context, int Type)
{
	TBlake2BContext H = new TBlake2BContext();
	byte[] LengthVector = new byte[0];
	LengthVector = SBUtils.emptyArray();
	// One 4-byte scratch array is rewritten for each length word just before that word is hashed.
	LengthVector = (byte [])system.fpc_setlength_dynarr_generic(LengthVector, new byte[4], false, true);
	SBBLAKE2.initializeBlake2B(H, 64, SBUtils.emptyArray());
	SBBufferUtils.writeDWordToByteArrayLE(Context.Lanes, LengthVector, 0);
	SBBLAKE2.hashBlake2B(H, LengthVector, 0, ((LengthVector != null ? LengthVector.length : 0)));
	SBBufferUtils.writeDWordToByteArrayLE(Context.OutputLength, LengthVector, 0);
	SBBLAKE2.hashBlake2B(H, LengthVector, 0, ((LengthVector != null ? LengthVector.length : 0)));
	SBBufferUtils.writeDWordToByteArrayLE(Context.MemoryCost, LengthVector, 0);
	SBBLAKE2.hashBlake2B(H, LengthVector, 0, ((LengthVector != null ? LengthVector.length : 0)));
	SBBufferUtils.writeDWordToByteArrayLE(Context.TimeCost, LengthVector, 0);
	SBBLAKE2.hashBlake2B(H, LengthVector, 0, ((LengthVector != null ? LengthVector.length : 0)));
	SBBufferUtils.writeDWordToByteArrayLE(Context.Version, LengthVector, 0);
	SBBLAKE2.hashBlake2B(H, LengthVector, 0, ((LengthVector != null ? LengthVector.length : 0)));
	SBBufferUtils.writeDWordToByteArrayLE(Type, LengthVector, 0);
	SBBLAKE2.hashBlake2B(H, LengthVector, 0, ((LengthVector != null ? LengthVector.length : 0)));
	SBBufferUtils.writeDWordToByteArrayLE(((Context.PasswordBuffer != null ? Context.PasswordBuffer.length : 0)), LengthVector, 0);
	SBBLAKE2.hashBlake2B(H, LengthVector, 0, ((LengthVector != null ? LengthVector.length : 0)));
	if ((Context.PasswordBuffer != null ? Context.PasswordBuffer.length : 0) != 0)
		SBBLAKE2.hashBlake2B(H, Context.PasswordBuffer, 0, ((Context.PasswordBuffer != null ? Context.PasswordBuffer.length : 0)));
	SBBufferUtils.writeDWordToByteArrayLE(((Context.SaltBuffer != null ? Context.SaltBuffer.length : 0)), LengthVector, 0);
	SBBLAKE2.hashBlake2B(H, LengthVector, 0, ((LengthVector != null ? LengthVector.length : 0)));
	if ((Context.SaltBuffer != null ? Context.SaltBuffer.length : 0) != 0)
		SBBLAKE2.hashBlake2B(H, Context.SaltBuffer, 0, ((Context.SaltBuffer != null ? Context.SaltBuffer.length : 0)));
	SBBufferUtils.writeDWordToByteArrayLE(((Context.SecretBuffer != null ? Context.SecretBuffer.length : 0)), LengthVector, 0);
	SBBLAKE2.hashBlake2B(H, LengthVector, 0, ((LengthVector != null ? LengthVector.length : 0)));
	if ((Context.SecretBuffer != null ? Context.SecretBuffer.length : 0) != 0)
		SBBLAKE2.hashBlake2B(H, Context.SecretBuffer, 0, ((Context.SecretBuffer != null ? Context.SecretBuffer.length : 0)));
	SBBufferUtils.writeDWordToByteArrayLE(((Context.AssocData != null ? Context.AssocData.length : 0)), LengthVector, 0);
	SBBLAKE2.hashBlake2B(H, LengthVector, 0, ((LengthVector != null ? LengthVector.length : 0)));
	if ((Context.AssocData != null ? Context.AssocData.length : 0) != 0)
		SBBLAKE2.hashBlake2B(H, Context.AssocData, 0, ((Context.AssocData != null ? Context.AssocData.length : 0)));
	return SBBLAKE2.finalizeBlake2B(H);
}

	/**
	 * Variable-length hash built on BLAKE2b, in which Input is hashed after a 4-byte little-endian
	 * prefix holding OutputLength. Outputs of up to 64 bytes are a single digest of that size.
	 * Longer outputs chain 64-byte digests, keep 32 bytes of each, and end with one digest sized
	 * to the remaining bytes.
	 */
	static final byte[] blake2BLong(byte[] Input, int OutputLength)
{
	TBlake2BContext H = new TBlake2BContext();
	byte[] Result;
	int V = 0;
	byte[] V1 = new byte[0];
	byte[] Temp = new byte[0];
	int I = 0;
	Temp = (byte [])system.fpc_setlength_dynarr_generic(Temp, new byte[4], false, true);
	SBBufferUtils.writeDWordToByteArrayLE(OutputLength, Temp, 0);
	// Outputs of 64 bytes or less, such as a 32-byte tag, take a single digest of exactly
	// OutputLength bytes, with no chaining.
	if (((OutputLength ^ 0x80000000) <= ((64 ^ 0x80000000))))
	{
		SBBLAKE2.initializeBlake2B(H, OutputLength, SBUtils.emptyArray());
		SBBLAKE2.hashBlake2B(H, Temp, 0, ((Temp != null ? Temp.length : 0)));
		SBBLAKE2.hashBlake2B(H, Input, 0, ((Input != null ? Input.length : 0)));
		Result = SBBLAKE2.finalizeBlake2B(H);
		return Result;
	}
	SBBLAKE2.initializeBlake2B(H, 64, SBUtils.emptyArray());
	SBBLAKE2.hashBlake2B(H, Temp, 0, ((Temp != null ? Temp.length : 0)));
	SBBLAKE2.hashBlake2B(H, Input, 0, ((Input != null ? Input.length : 0)));
	V1 = SBBLAKE2.finalizeBlake2B(H);
	Result = new byte[0];
	Result = (byte [])system.fpc_setlength_dynarr_generic(Result, new byte[OutputLength], false, true);
	// only the first half of each intermediate digest goes to the output
	SBBufferUtils.sbMove(V1, 0, Result, 0, 32);
	V = OutputLength - 32;
	I = 32;
	while (((V ^ 0x80000000) > ((64 ^ 0x80000000))))
	{
		SBBLAKE2.initializeBlake2B(H, 64, SBUtils.emptyArray());
		SBBLAKE2.hashBlake2B(H, V1, 0, ((V1 != null ? V1.length : 0)));
		V1 = SBBLAKE2.finalizeBlake2B(H);
		SBBufferUtils.sbMove(V1, 0, Result, I, 32);
		I = I + 32;
		V = V - 32;
	}
	// After the loop V is between 33 and 64, so this last digest is sized to V and copied whole
	// rather than halved.
	SBBLAKE2.initializeBlake2B(H, V, SBUtils.emptyArray());
	SBBLAKE2.hashBlake2B(H, V1, 0, ((V1 != null ? V1.length : 0)));
	V1 = SBBLAKE2.finalizeBlake2B(H);
	SBBufferUtils.sbMove(V1, 0, Result, I, V);
	return Result;
}

	/**
	 * Seeds the first two blocks of every lane from the 72-byte buffer. Bytes 0 to 63 hold the
	 * initial hash, bytes 64 to 67 the block number (0 or 1) and bytes 68 to 71 the lane. Each
	 * 1024-byte blake2BLong result is loaded at the lane start and at lane start + 1. These two
	 * seeded blocks are why fillSegment starts at index 2 in the first slice of the first pass.
	 */
	static final void fillFirstBlocks(byte[] BlockHash, TSBArgon2Instance Instance)
{
	byte[] BlockHashBytes = new byte[0];
	BlockHashBytes = new byte[0];
	int I = -1;
	do
	{
		I++;
		SBBufferUtils.writeDWordToByteArrayLE(0, BlockHash, 64);
		SBBufferUtils.writeDWordToByteArrayLE(I, BlockHash, 68);
		BlockHashBytes = blake2BLong(BlockHash, 1024);
		loadBlock(Instance.Memory, (Instance.LaneLength * I), BlockHashBytes);
		SBBufferUtils.writeDWordToByteArrayLE(1, BlockHash, 64);
		BlockHashBytes = blake2BLong(BlockHash, 1024);
		loadBlock(Instance.Memory, (Instance.LaneLength * I + 1), BlockHashBytes);
	}
	while(!(((I ^ 0x80000000) >= ((Instance.Lanes - 1 ^ 0x80000000)))));
	{
		byte[][] bs = new byte[1][];
		system.fpc_initialize_array_dynarr(bs, 0);
		bs[0] = BlockHashBytes;
		SBUtils.releaseArray(bs, true);
		BlockHashBytes = bs[0];
	}
}

	/**
	 * Allocates the whole memory as MemoryBlocks * 128 longs, so 4096 blocks take 524288 longs,
	 * and then seeds every lane. It must run before fillMemoryBlocks, which builds on the first
	 * two blocks of each lane.
	 */
	static final void initializeArgon2(TSBArgon2Instance Instance, TSBArgon2Context Context)
{
	byte[] BlockHash = new byte[0];
	if (Instance == null)
		throw new EObnoRixError(237569, "Internal error");
	Instance.Memory = (long [])system.fpc_setlength_dynarr_generic(Instance.Memory, new long[(Instance.MemoryBlocks << 7)], false, true);
	BlockHash = initialHash(Context, Instance.Argon2Type);
	// The 64-byte initial hash is grown to 72 bytes to make room for the two 32-bit counters that
	// fillFirstBlocks writes at offsets 64 and 68.
	BlockHash = (byte [])system.fpc_setlength_dynarr_generic(BlockHash, new byte[72], false, true);
	fillFirstBlocks(BlockHash, Instance);
	{
		byte[][] bs = new byte[1][];
		system.fpc_initialize_array_dynarr(bs, 0);
		bs[0] = BlockHash;
		SBUtils.releaseArray(bs, true);
		BlockHash = bs[0];
	}
}

	/**
	 * Combines the last block of every lane by XOR, serializes the result to 1024 bytes and hashes
	 * it with blake2BLong to Context.OutputLength bytes, storing the tag in Context.OutputBuffer.
	 * With a null instance nothing is written, and OutputBuffer keeps its previous value.
	 */
	static final void finalizeArgon2(TSBArgon2Context Context, TSBArgon2Instance Instance)
{
	long[] FinalBlockL = new long[0];
	byte[] FinalBlock = new byte[0];
	FinalBlockL = new long[0];
	FinalBlock = new byte[0];
	if (Instance != null)
	{
		FinalBlockL = (long [])system.fpc_setlength_dynarr_generic(FinalBlockL, new long[128], false, true);
		// Lane 0's last block, at index LaneLength - 1, seeds the accumulator, and the loop then
		// xors lanes Lanes-1 down to 1; with a single lane the loop does not run.
		copyBlock(FinalBlockL, Instance.Memory, (Instance.LaneLength - 1));
		int I = Instance.Lanes - 1;
		while (((I ^ 0x80000000) >= ((1 ^ 0x80000000))))
		{
			xorBlock(FinalBlockL, Instance.Memory, (Instance.LaneLength * I + (Instance.LaneLength - 1)));
			I = I - 1;
		}
		FinalBlock = (byte [])system.fpc_setlength_dynarr_generic(FinalBlock, new byte[1024], false, true);
		storeBlock(FinalBlock, FinalBlockL);
		Context.OutputBuffer = blake2BLong(FinalBlock, Context.OutputLength);
		{
			byte[][] bs = new byte[1][];
			system.fpc_initialize_array_dynarr(bs, 0);
			bs[0] = FinalBlock;
			SBUtils.releaseArray(bs, true);
			FinalBlock = bs[0];
		}
	}
}

	/**
	 * Returns the in-lane index of the reference block for the block at Position.Index. It first
	 * sizes the area of finished blocks that may be referenced. It then maps the low 32 bits of
	 * the pseudo-random value into that area, adds the area's start and reduces the sum modulo
	 * LaneLength.
	 */
	static final int indexAlpha(TSBArgon2Instance Instance, TSBArgon2Position Position, int Pseudorands, boolean SameLane)
{
	int Result = 0;
	int ReferenceAreaSize = 0;
	// First pass: only blocks written earlier in this pass can be used. In slice 0 fillSegment
	// forces the current lane, so the area is the blocks before Index minus the direct
	// predecessor. In later slices, another lane offers its completed slices, less one block when
	// Index is 0. The same lane also adds the blocks already written in this segment, less one.
	if (Position.Pass == 0)
	{
		if ((Position.Slice & 0xff) != 0)
		{
			if (!(SameLane))
				ReferenceAreaSize = (Instance.SegmentLength * ((Position.Slice & 0xff))) - (Position.Index == 0 ? 1 : 0);
			else
				ReferenceAreaSize = Instance.SegmentLength * ((Position.Slice & 0xff)) + Position.Index - 1;
		}
		else
		{
			ReferenceAreaSize = Position.Index - 1;
		}
	}
	else
	{
		// Later passes: the area is the whole lane minus the current segment, plus, for the same
		// lane, the blocks already redone in this segment, less one. With LaneLength 1024 and
		// SegmentLength 256, the same lane at Index 10 gives 768 + 10 - 1 = 777.
		if (SameLane)
			ReferenceAreaSize = Instance.LaneLength - Instance.SegmentLength + Position.Index - 1;
		else
			ReferenceAreaSize = Instance.LaneLength - Instance.SegmentLength - (Position.Index == 0 ? 1 : 0);
	}
	{
		// maps the pseudo-random value non-uniformly onto the reference area
		long RelativePosition = Pseudorands & 0xffffffffL;
		// Example: pass 0, slice 0 and Index 5 give an area of 4. With Pseudorands 0x80000000, the
		// square shifted right by 32 is 2^30, 4 times that shifted right by 32 is 1, and 4 - 1 - 1
		// = 2, so the reference is block 2 of the lane.
		RelativePosition = RelativePosition * RelativePosition;
		RelativePosition = RelativePosition >>> 32;
		RelativePosition = ((ReferenceAreaSize & 0xffffffffL) * RelativePosition);
		RelativePosition = RelativePosition >>> 32;
		RelativePosition = (ReferenceAreaSize & 0xffffffffL) - 1 - RelativePosition;
		// Later passes count from the segment after the current one, so the area wraps past the
		// lane end; for slice 3 that next segment is slice 0, so the start stays 0. The modulo
		// then folds positions back into the lane, so start 768 plus 500 gives 244 in a 1024-block
		// lane.
		int StartPosition = 0;
		if ((Position.Pass != 0) && ((Position.Slice & 0xff) != 3))
			StartPosition = Instance.SegmentLength * ((Position.Slice & 0xff) + 1);
		Result = (int) system.fpc_mod_qword(Instance.LaneLength & 0xffffffffL, RelativePosition + (StartPosition & 0xffffffffL));
	}
	return Result;
}

	/**
	 * Multiplication-hardened addition: a + b + 2 * (low 32 bits of a) * (low 32 bits of b), all
	 * wrapping modulo 2^64; a = b = 3 gives 3 + 3 + 18 = 24.
	 */
	static final long fBlaMka(long a, long b)
{
	long Result = 0;
	Result = a + b + 2 * ((a & 0xffffffffL) * (b & 0xffffffffL));
	return Result;
}

	/**
	 * Rotates right by Bits, which is always 32, 24, 16 or 63 here; the left shift by 64 - Bits
	 * brings back the bits shifted out on the right.
	 */
	static final long rotr64(long Value, long Bits)
{
	long Result = 0;
	Result = ((Value >>> ((int)(Bits))) ^ (Value << ((int) (64 - Bits))));
	return Result;
}

	/**
	 * Mixes four words in place, each passed in a one-element array so that the caller sees the
	 * new values; each step adds with fBlaMka, then xors and rotates by 32, 24, 16 or 63.
	 */
	static final void g(long[] Val1, long[] Val2, long[] Val3, long[] Val4)
{
	Val1[0] = fBlaMka(Val1[0], Val2[0]);
	Val4[0] = rotr64((Val4[0] ^ Val1[0]), (long)32);
	Val3[0] = fBlaMka(Val3[0], Val4[0]);
	Val2[0] = rotr64((Val2[0] ^ Val3[0]), (long)24);
	Val1[0] = fBlaMka(Val1[0], Val2[0]);
	Val4[0] = rotr64((Val4[0] ^ Val1[0]), (long)16);
	Val3[0] = fBlaMka(Val3[0], Val4[0]);
	Val2[0] = rotr64((Val2[0] ^ Val3[0]), (long)63);
}

	/**
	 * Computes a new block as P(R) xor R with R = Prev xor Ref, also xored with the old target
	 * block when WithXor is set, and writes it to block NextIndex of Next. Prev is a working
	 * buffer that ends up holding the new block. This lets fillSegment use it as the previous
	 * block for the next step without reading memory again. RefIndex and NextIndex are block
	 * numbers, turned into word offsets by the shift by 7.
	 */
	static final void fillBlock(long[] Prev, long[] Ref, int RefIndex, long[] Next, int NextIndex, boolean WithXor)
{
	long[] BlockTmp = new long[0];
	BlockTmp = (long [])system.fpc_setlength_dynarr_generic(BlockTmp, new long[128], false, true);
	RefIndex = RefIndex << 7;
	NextIndex = NextIndex << 7;
	// Prev becomes R = Prev xor Ref; BlockTmp keeps R (xored with the old Next block when WithXor)
	if (!(WithXor))
	{
		int i1 = -1;
		do
		{
			i1++;
			Prev[i1] = Ref[RefIndex + i1] ^ Prev[i1];
			BlockTmp[i1] = Prev[i1];
		}
		while(!(((i1 ^ 0x80000000) >= ((127 ^ 0x80000000)))));
	}
	else
	{
		int i1 = -1;
		do
		{
			i1++;
			Prev[i1] = Ref[RefIndex + i1] ^ Prev[i1];
			BlockTmp[i1] = Prev[i1] ^ Next[NextIndex + i1];
		}
		while(!(((i1 ^ 0x80000000) >= ((127 ^ 0x80000000)))));
	}
	// Single-element arrays serve as the by-reference arguments of g and are reused for all 128
	// calls: 8 row steps and 8 column steps of 8 calls each.
	long[] A = new long[1];
	long[] B = new long[1];
	long[] C = new long[1];
	long[] D = new long[1];
	// BLAKE2b rounds over the rows of 16 consecutive words
	int I = -1;
	do
	{
		I++;
		int J = I << 4;
		A[0] = Prev[J]; B[0] = Prev[J + 4]; C[0] = Prev[J + 8]; D[0] = Prev[J + 12];
		g(A, B, C, D);
		Prev[J] = A[0]; Prev[J + 4] = B[0]; Prev[J + 8] = C[0]; Prev[J + 12] = D[0];
		A[0] = Prev[J + 1]; B[0] = Prev[J + 5]; C[0] = Prev[J + 9]; D[0] = Prev[J + 13];
		g(A, B, C, D);
		Prev[J + 1] = A[0]; Prev[J + 5] = B[0]; Prev[J + 9] = C[0]; Prev[J + 13] = D[0];
		A[0] = Prev[J + 2]; B[0] = Prev[J + 6]; C[0] = Prev[J + 10]; D[0] = Prev[J + 14];
		g(A, B, C, D);
		Prev[J + 2] = A[0]; Prev[J + 6] = B[0]; Prev[J + 10] = C[0]; Prev[J + 14] = D[0];
		A[0] = Prev[J + 3]; B[0] = Prev[J + 7]; C[0] = Prev[J + 11]; D[0] = Prev[J + 15];
		g(A, B, C, D);
		Prev[J + 3] = A[0]; Prev[J + 7] = B[0]; Prev[J + 11] = C[0]; Prev[J + 15] = D[0];
		A[0] = Prev[J]; B[0] = Prev[J + 5]; C[0] = Prev[J + 10]; D[0] = Prev[J + 15];
		g(A, B, C, D);
		Prev[J] = A[0]; Prev[J + 5] = B[0]; Prev[J + 10] = C[0]; Prev[J + 15] = D[0];
		A[0] = Prev[J + 1]; B[0] = Prev[J + 6]; C[0] = Prev[J + 11]; D[0] = Prev[J + 12];
		g(A, B, C, D);
		Prev[J + 1] = A[0]; Prev[J + 6] = B[0]; Prev[J + 11] = C[0]; Prev[J + 12] = D[0];
		A[0] = Prev[J + 2]; B[0] = Prev[J + 7]; C[0] = Prev[J + 8]; D[0] = Prev[J + 13];
		g(A, B, C, D);
		Prev[J + 2] = A[0]; Prev[J + 7] = B[0]; Prev[J + 8] = C[0]; Prev[J + 13] = D[0];
		A[0] = Prev[J + 3]; B[0] = Prev[J + 4]; C[0] = Prev[J + 9]; D[0] = Prev[J + 14];
		g(A, B, C, D);
		Prev[J + 3] = A[0]; Prev[J + 4] = B[0]; Prev[J + 9] = C[0]; Prev[J + 14] = D[0];
	}
	while(!(((I ^ 0x80000000) >= ((7 ^ 0x80000000)))));
	// BLAKE2b rounds over the columns (word pairs with a stride of 16)
	I = -1;
	do
	{
		I++;
		int J = I << 1;
		A[0] = Prev[J]; B[0] = Prev[J + 32]; C[0] = Prev[J + 64]; D[0] = Prev[J + 96];
		g(A, B, C, D);
		Prev[J] = A[0]; Prev[J + 32] = B[0]; Prev[J + 64] = C[0]; Prev[J + 96] = D[0];
		A[0] = Prev[J + 1]; B[0] = Prev[J + 33]; C[0] = Prev[J + 65]; D[0] = Prev[J + 97];
		g(A, B, C, D);
		Prev[J + 1] = A[0]; Prev[J + 33] = B[0]; Prev[J + 65] = C[0]; Prev[J + 97] = D[0];
		A[0] = Prev[J + 16]; B[0] = Prev[J + 48]; C[0] = Prev[J + 80]; D[0] = Prev[J + 112];
		g(A, B, C, D);
		Prev[J + 16] = A[0]; Prev[J + 48] = B[0]; Prev[J + 80] = C[0]; Prev[J + 112] = D[0];
		A[0] = Prev[J + 17]; B[0] = Prev[J + 49]; C[0] = Prev[J + 81]; D[0] = Prev[J + 113];
		g(A, B, C, D);
		Prev[J + 17] = A[0]; Prev[J + 49] = B[0]; Prev[J + 81] = C[0]; Prev[J + 113] = D[0];
		A[0] = Prev[J]; B[0] = Prev[J + 33]; C[0] = Prev[J + 80]; D[0] = Prev[J + 113];
		g(A, B, C, D);
		Prev[J] = A[0]; Prev[J + 33] = B[0]; Prev[J + 80] = C[0]; Prev[J + 113] = D[0];
		A[0] = Prev[J + 1]; B[0] = Prev[J + 48]; C[0] = Prev[J + 81]; D[0] = Prev[J + 96];
		g(A, B, C, D);
		Prev[J + 1] = A[0]; Prev[J + 48] = B[0]; Prev[J + 81] = C[0]; Prev[J + 96] = D[0];
		A[0] = Prev[J + 16]; B[0] = Prev[J + 49]; C[0] = Prev[J + 64]; D[0] = Prev[J + 97];
		g(A, B, C, D);
		Prev[J + 16] = A[0]; Prev[J + 49] = B[0]; Prev[J + 64] = C[0]; Prev[J + 97] = D[0];
		A[0] = Prev[J + 17]; B[0] = Prev[J + 32]; C[0] = Prev[J + 65]; D[0] = Prev[J + 112];
		g(A, B, C, D);
		Prev[J + 17] = A[0]; Prev[J + 32] = B[0]; Prev[J + 65] = C[0]; Prev[J + 112] = D[0];
	}
	while(!(((I ^ 0x80000000) >= ((7 ^ 0x80000000)))));
	{
		// Feed-forward: the result P(R) xor BlockTmp goes both into the working buffer and into
		// the target memory block.
		int i1 = -1;
		do
		{
			i1++;
			Prev[i1] = BlockTmp[i1] ^ Prev[i1];
			Next[NextIndex + i1] = Prev[i1];
		}
		while(!(((i1 ^ 0x80000000) >= ((127 ^ 0x80000000)))));
	}
}

	/**
	 * Produces the next 128 pseudo-random words for data-independent addressing. The counter in
	 * InputBlock[6] is bumped, and then two fillBlock calls, each with a zeroed previous block,
	 * turn InputBlock into AddressBlock.
	 */
	static final void nextAddresses(long[] AddressBlock, long[] InputBlock, long[] TmpBlock)
{
	int i1 = 0;
	// The counter is incremented before use, so the first address block of a segment is made with
	// counter 1, because fillSegment builds a fresh InputBlock with word 6 at 0.
	InputBlock[6] = InputBlock[6] + 1;
	{
		i1 = -1;
		do
		{
			i1++;
			TmpBlock[i1] = (long) (0);
		}
		while(!(((i1 ^ 0x80000000) >= ((127 ^ 0x80000000)))));
	}
	fillBlock(TmpBlock, InputBlock, 0, AddressBlock, 0, false);
	{
		// fillBlock has left its result in TmpBlock, so TmpBlock is zeroed again. Otherwise it
		// would equal AddressBlock, and the xor with the reference inside fillBlock would cancel
		// to zero.
		i1 = -1;
		do
		{
			i1++;
			TmpBlock[i1] = (long) (0);
		}
		while(!(((i1 ^ 0x80000000) >= ((127 ^ 0x80000000)))));
	}
	fillBlock(TmpBlock, AddressBlock, 0, AddressBlock, 0, false);
}

	/**
	 * Fills one segment, the blocks of one lane within one slice, for the pass, lane and slice in
	 * Position, and writes Position.Index as it goes for indexAlpha. Each block combines the
	 * previous block in the lane with a reference block. That reference is chosen from the first
	 * word of the previous block (data-dependent mode) or from generated address blocks
	 * (data-independent mode).
	 */
	static final void fillSegment(TSBArgon2Instance Instance, TSBArgon2Position Position)
{
	long[] PrevBlock = new long[0];
	long[] InputBlock = new long[0];
	long[] AddressBlock = new long[0];
	long[] ZeroBlock = new long[0];
	byte Argon2Type = (byte) 0;
	boolean DataIndependentAddressing = false;
	int StartingIndex = 0;
	int CurrentOffset = 0;
	int PrevOffset = 0;
	int RefIndex = 0;
	int RefLane = 0;
	PrevBlock = new long[0];
	InputBlock = new long[0];
	AddressBlock = new long[0];
	ZeroBlock = new long[0];
	if (Instance != null)
	{
		ZeroBlock = (long [])system.fpc_setlength_dynarr_generic(ZeroBlock, new long[128], false, true);
		InputBlock = (long [])system.fpc_setlength_dynarr_generic(InputBlock, new long[128], false, true);
		AddressBlock = (long [])system.fpc_setlength_dynarr_generic(AddressBlock, new long[128], false, true);
		PrevBlock = (long [])system.fpc_setlength_dynarr_generic(PrevBlock, new long[128], false, true);
		Argon2Type = (byte) (Instance.Argon2Type);
		// Argon2i always uses generated addresses, and Argon2id uses them only in slices 0 and 1
		// of the first pass, switching to data-dependent indexing after that; Argon2d never uses
		// them.
		DataIndependentAddressing = (((Argon2Type) == Argon2_i)) || (((Argon2Type) == Argon2_id) && (Position.Pass == 0) && ((Position.Slice & 0xff) < 2)) ? true : (false);
		if (DataIndependentAddressing)
		{
			{
				long[][] BlockHolder = new long[1][];
				system.fpc_initialize_array_dynarr(BlockHolder, 0);
				BlockHolder[0] = InputBlock;
				initBlockValue(BlockHolder, (byte)0);
				InputBlock = BlockHolder[0];
			}
			// Input block layout: pass, lane, slice, total blocks, passes and type in words 0 to
			// 5, the counter in word 6, and zeros in the rest.
			InputBlock[ 0] = (Position.Pass & 0xffffffffL);
			InputBlock[ 1] = (Position.Lane & 0xffffffffL);
			InputBlock[ 2] = (long) ((Position.Slice & 0xff));
			InputBlock[ 3] = (Instance.MemoryBlocks & 0xffffffffL);
			InputBlock[ 4] = (Instance.Passes & 0xffffffffL);
			InputBlock[ 5] = (Instance.Argon2Type & 0xffffffffL);
		}
		StartingIndex = 0;
		if ((Position.Pass == 0) && ((Position.Slice & 0xff) == 0))
		{
			StartingIndex = 2;
			if (DataIndependentAddressing)
				nextAddresses(AddressBlock, InputBlock, ZeroBlock);
		}
		// Absolute block number = lane start + segment start + starting index; lane 1 and slice 2
		// with LaneLength 1024 and SegmentLength 256 give 1024 + 512 = 1536.
		CurrentOffset = Instance.LaneLength * Position.Lane + (Position.Slice & 0xff) * Instance.SegmentLength + StartingIndex;
		// Normally the previous block is the one just before. At a lane's first block, which
		// happens in slice 0 of later passes, it is that lane's last block instead, so the chain
		// wraps within the lane.
		if ((int) ((CurrentOffset & 0xffffffffL) % (Instance.LaneLength & 0xffffffffL)) != 0)
			PrevOffset = CurrentOffset - 1;
		else
			PrevOffset = CurrentOffset + Instance.LaneLength - 1;
		copyBlock(PrevBlock, Instance.Memory, PrevOffset);
		// Unsigned guard for short segments: with SegmentLength 2, the smallest that argon2Ctx
		// allows, the first segment of the first pass has nothing left after its two seeded
		// blocks, so the loop is skipped.
		if (((Instance.SegmentLength - 1 ^ 0x80000000) >= ((StartingIndex ^ 0x80000000))))
		{
			int I = StartingIndex - 1;
			do
			{
				I++;
				// After the lane-wrap case the first step leaves PrevOffset one past the lane end,
				// so when CurrentOffset reaches in-lane index 1, PrevOffset is reset to the block
				// just before it.
				if ((int) ((CurrentOffset & 0xffffffffL) % (Instance.LaneLength & 0xffffffffL)) == 1)
					PrevOffset = CurrentOffset - 1;
				long PseudoRand = 0;
				if (!(DataIndependentAddressing))
				{
					// Data-dependent mode reads the first 64-bit word of the previous block in
					// memory, which the last fillBlock call has just written there.
					PseudoRand = Instance.Memory[ (PrevOffset << 7)];
				}
				else
				{
					// Each address block supplies 128 values, so a new one is generated whenever
					// the index reaches a multiple of 128.
					int I128 = I & 127;
					if (I128 == 0)
					{
						nextAddresses(AddressBlock, InputBlock, ZeroBlock);
					}
					PseudoRand = AddressBlock[I128];
				}
				// The high 32 bits pick the reference lane modulo Lanes, and the low 32 bits go to
				// indexAlpha. The first slice of the first pass stays in its own lane, since other
				// lanes have no finished blocks there yet.
				RefLane = (int) system.fpc_mod_qword(Instance.Lanes & 0xffffffffL, PseudoRand >>> 32);
				if ((Position.Pass == 0) && ((Position.Slice & 0xff) == 0))
					RefLane = Position.Lane;
				Position.Index = I;
				// RefIndex becomes an absolute block number, the in-lane index plus RefLane *
				// LaneLength, computed in unsigned arithmetic and then truncated to int.
				RefIndex = (int) ((indexAlpha(Instance, Position, (int) PseudoRand, (Position.Lane & 0xffffffffL) == (RefLane & 0xffffffffL)) & 0xffffffffL) + (RefLane & 0xffffffffL) * (Instance.LaneLength & 0xffffffffL));
				// For any version other than 16, passes after the first xor the new block into the
				// existing one; version 16 overwrites it in every pass.
				if ((Instance.Version) != SB_ARGON2_VERSION_10)
					fillBlock(PrevBlock, Instance.Memory, RefIndex, Instance.Memory, CurrentOffset, Position.Pass != 0);
				else
					fillBlock(PrevBlock, Instance.Memory, RefIndex, Instance.Memory, CurrentOffset, false);
				CurrentOffset = CurrentOffset + 1;
				PrevOffset = PrevOffset + 1;
			}
			while(!(((I ^ 0x80000000) >= ((Instance.SegmentLength - 1 ^ 0x80000000)))));
		}
	}
}

	/**
	 * Fills all memory on the calling thread in the order pass, slice, lane. Every lane finishes
	 * slice S before any lane starts slice S + 1. indexAlpha relies on this, because blocks in
	 * other lanes are read only outside the slice being filled.
	 */
	static final void fillMemoryBlockST(TSBArgon2Instance Instance)
{
	TSBArgon2Position Position = new TSBArgon2Position();
	int R = -1;
	do
	{
		R++;
		int S = -1;
		do
		{
			S++;
			int L = -1;
			do
			{
				L++;
				// The one Position object is reset for each segment, including Index, which
				// fillSegment then advances.
				Position.Pass = R;
				Position.Lane = L;
				Position.Slice = (byte) (S & 0xff);
				Position.Index = 0;
				fillSegment(Instance, Position);
			}
			while(!(((L ^ 0x80000000) >= ((Instance.Lanes - 1 ^ 0x80000000)))));
		}
		while(!(((S ^ 0x80000000) >= ((3 ^ 0x80000000)))));
	}
	while(!(((R ^ 0x80000000) >= ((Instance.Passes - 1 ^ 0x80000000)))));
}

	/**
	 * Runs the segments of each slice on worker threads, with lane L assigned to slot L mod
	 * Threads. A slot still busy with an earlier lane is waited for and freed before it is reused.
	 * Once every lane of the slice has started, all slots are joined, so a slice completes before
	 * the next begins, the same ordering that the single-threaded loop gives.
	 */
	static final void fillMemoryBlockMT(TSBArgon2Instance Instance)
{
	TSBArgon2Position Position = new TSBArgon2Position();
	TElArgon2Thread[] Threads = new TElArgon2Thread[0];
	Threads = new TElArgon2Thread[0];
	Threads = (TElArgon2Thread[])system.fpc_setlength_dynarr_generic(Threads, new TElArgon2Thread[Instance.Threads], false, true);
	int R = -1;
	do
	{
		R++;
		int S = -1;
		do
		{
			S++;
			int L = -1;
			do
			{
				L++;
				// With 4 lanes and 2 threads, lanes 0 and 2 share slot 0, so lane 2 starts only
				// after lane 0 has finished.
				int T = (int) (((L & 0xffffffffL) % (Instance.Threads & 0xffffffffL)));
				if (Threads[T] != null)
				{
					Threads[T].waitFor();
					{
						Object[] os = new Object[1];
						os[0] = Threads[T];
						Threads[T] = null;
						SBUtils.freeAndNil(os);
					}
				}
				Position.Pass = R;
				Position.Lane = L;
				Position.Slice = (byte) (S & 0xff);
				Position.Index = 0;
				// Each worker is created, handed the instance and Position, and then started with
				// resume.
				Threads[T] = new TElArgon2Thread (true);
				Threads[T].setData(Instance, Position);
				Threads[T].resume();
			}
			while(!(((L ^ 0x80000000) >= ((Instance.Lanes - 1 ^ 0x80000000)))));
			// Join loop: waits for and frees every slot that still holds a thread; this acts as
			// the barrier between slices.
			int I = -1;
			do
			{
				I++;
				if (Threads[I] != null)
				{
					Threads[I].waitFor();
					{
						Object[] os = new Object[1];
						os[0] = Threads[I];
						Threads[I] = null;
						SBUtils.freeAndNil(os);
					}
				}
			}
			while(!(((I ^ 0x80000000) >= ((((Threads != null ? Threads.length : 0)) - 1 ^ 0x80000000)))));
		}
		while(!(((S ^ 0x80000000) >= ((3 ^ 0x80000000)))));
	}
	while(!(((R ^ 0x80000000) >= ((Instance.Passes - 1 ^ 0x80000000)))));
}

	/**
	 * One thread takes the inline loop, and any other count, which argon2Ctx caps at the lane
	 * count, goes to worker threads.
	 */
	static final void fillMemoryBlocks(TSBArgon2Instance Instance)
{
	if (Instance.Threads != 1)
		fillMemoryBlockMT(Instance);
	else
		fillMemoryBlockST(Instance);
}

	/**
	 * Reads decimal digits from Vars.Str starting at the 1-based position in PosPtr[0],
	 * accumulating in base 10 and moving the position past each digit. It stops at the first
	 * non-digit or at the end of the string, leaving PosPtr[0] on that character. With no digits
	 * it returns 0 and leaves the position unchanged. For "4096,t=3" starting at '4', it returns
	 * 4096 and leaves the position at ','.
	 */
	public static final int readUInt32(Argon2Scope15 Vars, int[] PosPtr)
{
	int Result = 0;
	while ((Vars.Str == null ? 0 : Vars.Str.length()) >= PosPtr[0])
	{
		int Value = 0;
		Value = (int)Vars.Str.charAt((PosPtr[0]) - 1);
		if ((Value < 48) || (Value > 57))
			return Result;
		Value = (Value - 48);
		Result = Result * 10 + Value;
		PosPtr[0] = PosPtr[0] + 1;
	}
	return Result;
}

	/**
	 * Parses the form written by argon2EncodeString into Output: version, memory cost, time cost,
	 * lanes, salt and hash, checked in this order, with any mismatch returning false. The type
	 * name must match the name for Type, the version field may be left out, and salt and hash are
	 * base64 without padding. Pos is a 1-based position read with charAt(Pos - 1).
	 */
	public static final boolean argon2DecodeString(String Input, TSBArgon2Context Output, int Type)
	{
		Argon2Scope15 Vars = new Argon2Scope15();
		Vars.Str = Input; 
		boolean Result = false;
			int Pos = 0;
			String SaltBuffer = "";
			String OutputBuffer = "";
			Result = false;
	try
	{
		if (((Vars.Str == null ? 0 : (Vars.Str).length()) < 1) || ((int)Vars.Str.charAt(1 - 1) != 36))
			return Result;
		// The type name lies between the leading '$' and the next '$'; "$argon2id$v=19$..." puts
		// the second '$' at position 10, giving "argon2id" from position 2 with length Pos - 2 =
		// 8.
		Pos = SBStrUtils.stringIndexOf(Vars.Str, '$', 2);
		if (Pos < 1)
			return Result;
		Result = SBStrUtils.stringEquals(SBStrUtils.stringSubstring(Vars.Str, 2, (Pos - 2)), argon2TypeToString(Type), true);
		if (!(Result))
			return Result;
		Result = SBStrUtils.stringEquals(SBStrUtils.stringSubstring(Vars.Str, (Pos + 1), 2), "v=", true);
		if (!(Result))
		{
			// Without "v=" the hash is read as version 16, and Pos moves just past the '$' that
			// ends the type field.
			Output.Version = 16;
			Pos = Pos + 1;
		}
		else
		{
			int[] PosHolder = new int[1];
			// Pos is on the '$', so adding 3 skips "$v=" to the first digit; after the number, a
			// '$' must follow at once.
			PosHolder[0] = Pos + 3;
			Pos = PosHolder[0];
			PosHolder[0] = Pos;
			Output.Version = readUInt32(Vars, PosHolder);
			Pos = PosHolder[0];
			Result = (Vars.Str == null ? 0 : (Vars.Str).length()) >= Pos;
			if (!(Result) || ((int)Vars.Str.charAt(Pos - 1) != 36))
				return false;
			Pos = Pos + 1;
		}
		// Memory cost, time cost and lanes follow in fixed order as "m=", ",t=" and ",p=" with no
		// spaces, so a field out of order fails to match.
		Result = SBStrUtils.stringEquals(SBStrUtils.stringSubstring(Vars.Str, Pos, 2), "m=", true);
		if (!(Result))
			return Result;
		{
			int[] PosHolder = new int[1];
			PosHolder[0] = Pos + 2;
			Pos = PosHolder[0];
			PosHolder[0] = Pos;
			Output.MemoryCost = readUInt32(Vars, PosHolder);
			Pos = PosHolder[0];
		}
		Result = SBStrUtils.stringEquals(SBStrUtils.stringSubstring(Vars.Str, Pos, 3), ",t=", true);
		if (!(Result))
			return Result;
		{
			int[] PosHolder = new int[1];
			PosHolder[0] = Pos + 3;
			Pos = PosHolder[0];
			PosHolder[0] = Pos;
			Output.TimeCost = readUInt32(Vars, PosHolder);
			Pos = PosHolder[0];
		}
		Result = SBStrUtils.stringEquals(SBStrUtils.stringSubstring(Vars.Str, Pos, 3), ",p=", true);
		if (!(Result))
			return Result;
		{
			int[] PosHolder = new int[1];
			PosHolder[0] = Pos + 3;
			Pos = PosHolder[0];
			PosHolder[0] = Pos;
			Output.Lanes = readUInt32(Vars, PosHolder);
			Pos = PosHolder[0];
		}
		// A '$' must follow the lane count; the salt runs up to the next '$', and the hash is
		// everything after it.
		Result = (Vars.Str == null ? 0 : (Vars.Str).length()) >= Pos;
		if (!(Result) || ((int)Vars.Str.charAt(Pos - 1) != 36))
			return false;
		Pos = Pos + 1;
		int SaltBufPos = Pos;
		Pos = SBStrUtils.stringIndexOf(Vars.Str, '$', Pos);
		Result = Pos >= 1;
		if (!(Result))
			return Result;
		SaltBuffer = SBStrUtils.stringSubstring(Vars.Str, SaltBufPos, (Pos - SaltBufPos));
		{
			// restore the base64 padding stripped by the encoder
			int PadCount = ((SaltBuffer != null ? SaltBuffer.length() : 0)) % 4;
			if (PadCount >= 1)
			{
				// A length mod 4 of 2 gets "==" appended and 3 gets "=", while 1 is not a valid
				// base64 length and rejects the string. A 16-byte salt encodes to 22 characters,
				// and 22 mod 4 = 2, so "==" is appended.
				if (!((PadCount - 1 == 1)))
				{
					if (!((PadCount - 2 == 1)))
						return false;
					{
						String[] StrHolder = new String[1];
						system.fpc_initialize_array_unicodestring(StrHolder, 0);
						StrHolder[0] = SaltBuffer;
						system.fpc_unicodestr_concat(StrHolder, SaltBuffer, "=");
						SaltBuffer = StrHolder[0];
					}
				}
				else
				{
					{
						String[] StrHolder = new String[1];
						system.fpc_initialize_array_unicodestring(StrHolder, 0);
						StrHolder[0] = SaltBuffer;
						system.fpc_unicodestr_concat(StrHolder, SaltBuffer, "==");
						SaltBuffer = StrHolder[0];
					}
				}
			}
		}
		Output.SaltBuffer = SBEncoding.base64DecodeArray(SaltBuffer);
		OutputBuffer = SBStrUtils.stringSubstring(Vars.Str, (Pos + 1));
		{
			// The hash gets the same padding repair: a 32-byte hash gives 43 characters, 43 mod 4
			// = 3, so one "=" is added.
			int PadCount = ((OutputBuffer != null ? OutputBuffer.length() : 0)) % 4;
			if (PadCount >= 1)
			{
				if (!((PadCount - 1 == 1)))
				{
					if (!((PadCount - 2 == 1)))
						return false;
					{
						String[] StrHolder = new String[1];
						system.fpc_initialize_array_unicodestring(StrHolder, 0);
						StrHolder[0] = OutputBuffer;
						system.fpc_unicodestr_concat(StrHolder, OutputBuffer, "=");
						OutputBuffer = StrHolder[0];
					}
				}
				else
				{
					{
						String[] StrHolder = new String[1];
						system.fpc_initialize_array_unicodestring(StrHolder, 0);
						StrHolder[0] = OutputBuffer;
						system.fpc_unicodestr_concat(StrHolder, OutputBuffer, "==");
						OutputBuffer = StrHolder[0];
					}
				}
			}
		}
		Output.OutputBuffer = SBEncoding.base64DecodeArray(OutputBuffer);
		Result = true;
	}
 catch(Exception __ee) {{
		Result = false;
		if (SBBaseClasses.defaultExceptionHandler(__ee, ""))
		{
			throw __ee;
		}
	}
	};
		return Result;
}

	/**
	 * Formats the context as $type$v=V$m=M,t=T,p=P$salt$hash with base64 padding removed from salt
	 * and hash, the form that argon2DecodeString reads back. For type 2, version 19, m 65536, t 3
	 * and p 4 the string begins "$argon2id$v=19$m=65536,t=3,p=4$".
	 */
	public static final String argon2EncodeString(TSBArgon2Context Context, int Type)
{
	String Result = "";
	Result = SBStrUtils.format("$%s$v=%d$m=%d,t=%d,p=%d$%s$%s", new Object[] {argon2TypeToString(Type), Context.Version, Context.MemoryCost, Context.TimeCost, Context.Lanes, SBStrUtils.stringReplace(SBEncoding.base64EncodeArray(Context.SaltBuffer, false), "=", ""), SBStrUtils.stringReplace(SBEncoding.base64EncodeArray(Context.OutputBuffer, false), "=", "")});
	return Result;
}

	/**
	 * Validates the context, derives the memory layout, then runs initializeArgon2,
	 * fillMemoryBlocks and finalizeArgon2 on a new instance, leaving the tag in
	 * Context.OutputBuffer. Invalid parameters throw EObnoRixError with the codes above, so it
	 * returns true whenever it returns normally.
	 */
	public static final boolean argon2Ctx(TSBArgon2Context Context, int Type)
{
	boolean Result = false;
	TSBArgon2Instance Instance = null;
	int SegmentLength = 0;
	int MemoryBlocks = 0;
	Result = false;
	if ((Type != 0) && (Type != 1) && (Type != 2))
		throw new EObnoRixError(237574, "Incorrect Argon2 type");
	// These bounds compare as unsigned, so a negative count reads as a huge value; Lanes or
	// Threads of -1 fail the 0xFFFFFF limit, not the lower bound.
	if (((Context.OutputLength ^ 0x80000000) < ((4 ^ 0x80000000))))
		throw new EObnoRixError(237573, "Hash/output length is too short");
	if (!(((Context.SaltBuffer != null ? Context.SaltBuffer.length : 0) >= 8)))
		throw new EObnoRixError(237572, "Salt length is too short");
	if (((Context.TimeCost ^ 0x80000000) < ((1 ^ 0x80000000))))
		throw new EObnoRixError(237579, "Time cost is too small");
	if (((Context.Lanes ^ 0x80000000) < ((1 ^ 0x80000000))))
		throw new EObnoRixError(237575, "Too few lanes");
	if (((Context.Lanes ^ 0x80000000) > ((0xFFFFFF ^ 0x80000000))))
		throw new EObnoRixError(237576, "Too many lanes");
	if (((Context.Threads ^ 0x80000000) < ((1 ^ 0x80000000))))
		throw new EObnoRixError(237577, "Too few threads");
	if (((Context.Threads ^ 0x80000000) > ((0xFFFFFF ^ 0x80000000))))
		throw new EObnoRixError(237578, "Too many threads");
	// Memory must cover at least 8 blocks per lane, which is 2 per segment; 4 lanes need
	// MemoryCost of at least 32.
	if (((Context.Lanes << 3 ^ 0x80000000) > ((Context.MemoryCost ^ 0x80000000))))
		throw new EObnoRixError(237580, "Memory cost is too small");
	// SegmentLength is MemoryCost / (4 * Lanes) rounded down, and MemoryBlocks rounds the cost
	// down to a multiple of 4 * Lanes. MemoryCost 100 with 2 lanes gives segments of 12, lanes of
	// 48 and 96 blocks in use. After the check above, taking the maximum with Lanes * 8 cannot
	// change the value.
	SegmentLength = (int) (((((Context.Lanes << 3 ^ 0x80000000) > ((Context.MemoryCost ^ 0x80000000)) ? Context.Lanes << 3 : Context.MemoryCost) & 0xffffffffL) / (0xffffffffL & Context.Lanes << 2)));
	MemoryBlocks = (Context.Lanes << 2) * SegmentLength;
	Instance = new TSBArgon2Instance();
	try {
		Instance.Version = Context.Version;
		Instance.Memory = new long[0];
		Instance.Passes = Context.TimeCost;
		Instance.MemoryBlocks = MemoryBlocks;
		Instance.SegmentLength = SegmentLength;
		Instance.LaneLength = SegmentLength << 2;
		Instance.Lanes = Context.Lanes;
		Instance.Threads = Context.Threads;
		Instance.Argon2Type = Type;
		// Never more threads than lanes, since each thread fills one lane's segment at a time.
		if (((Instance.Lanes ^ 0x80000000) < ((Instance.Threads ^ 0x80000000))))
			Instance.Threads = Instance.Lanes;
		initializeArgon2(Instance, Context);
		fillMemoryBlocks(Instance);
		finalizeArgon2(Context, Instance);
		Result = true;
	}
	finally {
		// The instance is released through freeAndNil whether or not the fill threw.
		Object[] os = new Object[1];
		os[0] = Instance;
		Instance = null;
		SBUtils.freeAndNil(os);
	}
	return Result;
}

	/**
	 * Hashes Password with Salt and returns OutputLength bytes, with no secret and no associated
	 * data. Parallelism sets both lanes and threads, and parameter errors arrive as the exceptions
	 * thrown by argon2Ctx.
	 */
	public static final byte[] argon2Hash(int TimeCost, int MemoryCost, int Parallelism, byte[] Password, byte[] Salt, int OutputLength, int Type, int Version)
{
	byte[] Result = new byte[0];
	TSBArgon2Context Context = new TSBArgon2Context();
	Result = new byte[0];
	try {
		Context.OutputBuffer = SBUtils.emptyArray();
		Context.OutputLength = OutputLength;
		Context.PasswordBuffer = SBBufferUtils.cloneArray(Password);
		Context.SaltBuffer = SBBufferUtils.cloneArray(Salt);
		Context.SecretBuffer = SBUtils.emptyArray();
		Context.AssocData = SBUtils.emptyArray();
		Context.TimeCost = TimeCost;
		Context.MemoryCost = MemoryCost;
		Context.Lanes = Parallelism;
		Context.Threads = Parallelism;
		Context.Version = Version;
		argon2Ctx(Context, Type);
		Result = new byte[0];
		// The tag is moved into a new array of exactly OutputLength bytes before the finally block
		// releases the context buffers.
		Result = (byte [])system.fpc_setlength_dynarr_generic(Result, new byte[OutputLength], false, true);
		SBBufferUtils.sbMove(Context.OutputBuffer, 0, Result, 0, OutputLength);
	}
	finally {
		{
			// The password and salt buffers, and then the output buffer, go to SBUtils for release
			// whether hashing succeeded or threw.
			byte[][] bs1 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs1, 0);
			bs1[0] = Context.PasswordBuffer;
			byte[][] bs2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs2, 0);
			bs2[0] = Context.SaltBuffer;
			SBUtils.releaseArrays(bs1, bs2, true);
			Context.PasswordBuffer = bs1[0];
			Context.SaltBuffer = bs2[0];
		}
		{
			byte[][] bs = new byte[1][];
			system.fpc_initialize_array_dynarr(bs, 0);
			bs[0] = Context.OutputBuffer;
			SBUtils.releaseArray(bs);
			Context.OutputBuffer = bs[0];
		}
	}
	return Result;
}

	/**
	 * Same as the overload above, but the secret and the associated data also go into the initial
	 * hash, each with its length prefix, so changing either one changes the tag.
	 */
	public static final byte[] argon2Hash(int TimeCost, int MemoryCost, int Parallelism, byte[] Password, byte[] Salt, byte[] Secret, byte[] AssocData, int OutputLength, int Type, 
		int Version)
{
	byte[] Result = new byte[0];
	TSBArgon2Context Context = new TSBArgon2Context();
	Result = new byte[0];
	try {
		Context.OutputBuffer = SBUtils.emptyArray();
		Context.OutputLength = OutputLength;
		Context.PasswordBuffer = SBBufferUtils.cloneArray(Password);
		Context.SaltBuffer = SBBufferUtils.cloneArray(Salt);
		Context.SecretBuffer = SBBufferUtils.cloneArray(Secret);
		Context.AssocData = SBBufferUtils.cloneArray(AssocData);
		Context.TimeCost = TimeCost;
		Context.MemoryCost = MemoryCost;
		Context.Lanes = Parallelism;
		Context.Threads = Parallelism;
		Context.Version = Version;
		argon2Ctx(Context, Type);
		Result = new byte[0];
		Result = (byte [])system.fpc_setlength_dynarr_generic(Result, new byte[OutputLength], false, true);
		SBBufferUtils.sbMove(Context.OutputBuffer, 0, Result, 0, OutputLength);
	}
	finally {
		{
			byte[][] bs1 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs1, 0);
			bs1[0] = Context.PasswordBuffer;
			byte[][] bs2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs2, 0);
			bs2[0] = Context.SaltBuffer;
			byte[][] bs3 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs3, 0);
			bs3[0] = Context.SecretBuffer;
			byte[][] bs4 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs4, 0);
			bs4[0] = Context.AssocData;
			SBUtils.releaseArrays(bs1, bs2, bs3, bs4, true);
			Context.PasswordBuffer = bs1[0];
			Context.SaltBuffer = bs2[0];
			Context.SecretBuffer = bs3[0];
			Context.AssocData = bs4[0];
		}
		{
			byte[][] bs = new byte[1][];
			system.fpc_initialize_array_dynarr(bs, 0);
			bs[0] = Context.OutputBuffer;
			SBUtils.releaseArray(bs);
			Context.OutputBuffer = bs[0];
		}
	}
	return Result;
}

	/**
	 * Runs the same hashing as argon2Hash but returns the encoded string, which carries everything
	 * that argon2Verify(String, byte[], int) needs besides the password.
	 */
	public static final String argon2HashEncoded(int TimeCost, int MemoryCost, int Parallelism, byte[] Password, byte[] Salt, int OutputLength, int Type, int Version)
{
	String Result = "";
	TSBArgon2Context Context = new TSBArgon2Context();
	Result = "";
	try {
		Context.OutputBuffer = SBUtils.emptyArray();
		Context.OutputLength = OutputLength;
		Context.PasswordBuffer = SBBufferUtils.cloneArray(Password);
		Context.SaltBuffer = SBBufferUtils.cloneArray(Salt);
		Context.SecretBuffer = SBUtils.emptyArray();
		Context.AssocData = SBUtils.emptyArray();
		Context.TimeCost = TimeCost;
		Context.MemoryCost = MemoryCost;
		Context.Lanes = Parallelism;
		Context.Threads = Parallelism;
		Context.Version = Version;
		argon2Ctx(Context, Type);
		Result = argon2EncodeString(Context, Type);
	}
	finally {
		{
			byte[][] bs1 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs1, 0);
			bs1[0] = Context.PasswordBuffer;
			byte[][] bs2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs2, 0);
			bs2[0] = Context.SaltBuffer;
			SBUtils.releaseArrays(bs1, bs2, true);
			Context.PasswordBuffer = bs1[0];
			Context.SaltBuffer = bs2[0];
		}
		{
			byte[][] bs = new byte[1][];
			system.fpc_initialize_array_dynarr(bs, 0);
			bs[0] = Context.OutputBuffer;
			SBUtils.releaseArray(bs);
			Context.OutputBuffer = bs[0];
		}
	}
	return Result;
}

	/**
	 * Recomputes the tag with an output length equal to Hash's length and compares the two with
	 * compareContent. A null Hash or one shorter than 4 bytes makes argon2Ctx throw instead of
	 * returning false.
	 */
	public static final boolean argon2Verify(int TimeCost, int MemoryCost, int Parallelism, byte[] Password, byte[] Salt, byte[] Hash, int Type, int Version)
{
	boolean Result = false;
	TSBArgon2Context Context = new TSBArgon2Context();
	Result = false;
	try {
		Context.OutputBuffer = SBUtils.emptyArray();
		Context.OutputLength = (Hash != null ? Hash.length : 0);
		Context.PasswordBuffer = SBBufferUtils.cloneArray(Password);
		Context.SaltBuffer = SBBufferUtils.cloneArray(Salt);
		Context.SecretBuffer = SBUtils.emptyArray();
		Context.AssocData = SBUtils.emptyArray();
		Context.TimeCost = TimeCost;
		Context.MemoryCost = MemoryCost;
		Context.Lanes = Parallelism;
		Context.Threads = Parallelism;
		Context.Version = Version;
		argon2Ctx(Context, Type);
		Result = SBBufferUtils.compareContent(Hash, Context.OutputBuffer);
	}
	finally {
		{
			byte[][] bs1 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs1, 0);
			bs1[0] = Context.PasswordBuffer;
			byte[][] bs2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs2, 0);
			bs2[0] = Context.SaltBuffer;
			SBUtils.releaseArrays(bs1, bs2, true);
			Context.PasswordBuffer = bs1[0];
			Context.SaltBuffer = bs2[0];
		}
		{
			byte[][] bs = new byte[1][];
			system.fpc_initialize_array_dynarr(bs, 0);
			bs[0] = Context.OutputBuffer;
			SBUtils.releaseArray(bs);
			Context.OutputBuffer = bs[0];
		}
	}
	return Result;
}

	/**
	 * Verify counterpart of the argon2Hash overload that takes a secret and associated data; the
	 * same secret and associated data must be given, or the recomputed tag will not match.
	 */
	public static final boolean argon2Verify(int TimeCost, int MemoryCost, int Parallelism, byte[] Password, byte[] Salt, byte[] Secret, byte[] AssocData, byte[] Hash, int Type, 
		int Version)
{
	boolean Result = false;
	TSBArgon2Context Context = new TSBArgon2Context();
	Result = false;
	try {
		Context.OutputBuffer = SBUtils.emptyArray();
		Context.OutputLength = (Hash != null ? Hash.length : 0);
		Context.PasswordBuffer = SBBufferUtils.cloneArray(Password);
		Context.SaltBuffer = SBBufferUtils.cloneArray(Salt);
		Context.SecretBuffer = SBBufferUtils.cloneArray(Secret);
		Context.AssocData = SBBufferUtils.cloneArray(AssocData);
		Context.TimeCost = TimeCost;
		Context.MemoryCost = MemoryCost;
		Context.Lanes = Parallelism;
		Context.Threads = Parallelism;
		Context.Version = Version;
		argon2Ctx(Context, Type);
		Result = SBBufferUtils.compareContent(Hash, Context.OutputBuffer);
	}
	finally {
		{
			byte[][] bs1 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs1, 0);
			bs1[0] = Context.PasswordBuffer;
			byte[][] bs2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs2, 0);
			bs2[0] = Context.SaltBuffer;
			byte[][] bs3 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs3, 0);
			bs3[0] = Context.SecretBuffer;
			byte[][] bs4 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs4, 0);
			bs4[0] = Context.AssocData;
			SBUtils.releaseArrays(bs1, bs2, bs3, bs4, true);
			Context.PasswordBuffer = bs1[0];
			Context.SaltBuffer = bs2[0];
			Context.SecretBuffer = bs3[0];
			Context.AssocData = bs4[0];
		}
		{
			byte[][] bs = new byte[1][];
			system.fpc_initialize_array_dynarr(bs, 0);
			bs[0] = Context.OutputBuffer;
			SBUtils.releaseArray(bs);
			Context.OutputBuffer = bs[0];
		}
	}
	return Result;
}

	/**
	 * Verifies Password against an encoded string: argon2DecodeString supplies the parameters,
	 * salt, version and expected tag, and the tag is recomputed using the decoded lane count as
	 * the thread count too. A string that does not parse, or that names a different type, raises
	 * the decode error instead of returning false.
	 */
	public static final boolean argon2Verify(String Hash, byte[] Password, int Type)
{
	boolean Result = false;
	TSBArgon2Context Context = new TSBArgon2Context();
	byte[] ExpectedHash = new byte[0];
	Result = false;
	ExpectedHash = new byte[0];
	try {
		// The decoded tag stays in ExpectedHash and OutputBuffer is replaced, so argon2Ctx writes
		// its tag to a separate array that can then be compared with the expected one.
		if (argon2DecodeString(Hash, Context, Type))
			ExpectedHash = Context.OutputBuffer;
		else
			throw new EObnoRixError(237571, "Failed to decode Argon2 encoded hash");
		Context.OutputBuffer = SBUtils.emptyArray();
		Context.OutputLength = (ExpectedHash != null ? ExpectedHash.length : 0);
		Context.PasswordBuffer = SBBufferUtils.cloneArray(Password);
		Context.Threads = Context.Lanes;
		argon2Ctx(Context, Type);
		Result = SBBufferUtils.compareContent(ExpectedHash, Context.OutputBuffer);
	}
	finally {
		{
			byte[][] bs1 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs1, 0);
			bs1[0] = Context.PasswordBuffer;
			byte[][] bs2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs2, 0);
			bs2[0] = Context.SaltBuffer;
			SBUtils.releaseArrays(bs1, bs2, true);
			Context.PasswordBuffer = bs1[0];
			Context.SaltBuffer = bs2[0];
		}
		{
			byte[][] bs1 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs1, 0);
			bs1[0] = Context.OutputBuffer;
			byte[][] bs2 = new byte[1][];
			system.fpc_initialize_array_dynarr(bs2, 0);
			bs2[0] = ExpectedHash;
			SBUtils.releaseArrays(bs1, bs2);
			Context.OutputBuffer = bs1[0];
			ExpectedHash = bs2[0];
		}
	}
	return Result;
}

	/**
	 * Gives the name used in the encoded string for each type, and an empty string for any other
	 * value.
	 */
	static final String argon2TypeToString(int Type)
{
	String Result = "";
	switch (Type)
	{
		case Argon2_d:
		{
			Result = "argon2d";
			break;
		}
		case Argon2_i:
		{
			Result = "argon2i";
			break;
		}
		case Argon2_id:
		{
			Result = "argon2id";
			break;
		}
	}
	return Result;
}

}
