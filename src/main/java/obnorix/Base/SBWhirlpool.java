package obnorix.Base;

import java.util.Arrays;

import org.freepascal.rtl.system;

final public class SBWhirlpool
{


	static long[] roundTable0 = new long[256];

	static long[] roundTable1 = new long[256];

	static long[] roundTable2 = new long[256];

	static long[] roundTable3 = new long[256];

	static long[] roundTable4 = new long[256];

	static long[] roundTable5 = new long[256];

	static long[] roundTable6 = new long[256];

	static long[] roundTable7 = new long[256];

	static long[] roundConstants = new long[11];

	static long byteMask = 255L;

	public static final void initializeWhirlpool(TWhirlpoolContext Context) {
		Context.BitsHashed = (byte[])system.fpc_setlength_dynarr_generic(Context.BitsHashed, new byte[32], false, true);
		Arrays.fill(Context.BitsHashed, (byte) 0);
		Context.Buffer = (byte[])system.fpc_setlength_dynarr_generic(Context.Buffer, new byte[64], false, true);
		Arrays.fill(Context.Buffer, (byte) 0);
		Context.State = (long[])system.fpc_setlength_dynarr_generic(Context.State, new long[8], false, true);
		for (int i = 0; i <= 7; i++) 
		{
			Context.State[i] = 0L;
		}
		Context.BufferSize = 0;
	}

	final static void prepareWhirlpoolBlock(byte[] _block, int _blockptr, long[][] _destination) {
		int j = _blockptr;
		for (int locali = 0; locali <= 7; locali++) 
		{
			long tmp = ((long) (long)(_block[j + 1] & 0xFF) << 48) ^
					((long) (long)(_block[j] & 0xFF) << 56) ^
					((long) (long)(_block[j + 2] & 0xFF) << 40) ^
					((long) (long)(_block[j + 3] & 0xFF) << 32) ^
					((long) (long)(_block[j + 4] & 0xFF) << 24) ^
					((long) (long)(_block[j + 5] & 0xFF) << 16) ^
					((long) (long)(_block[j + 6] & 0xFF) << 8) ^
					(long) (_block[j + 7] & 0xFF);
			_destination[0][locali] = tmp;
			j = j + 8;
		}

	}

	final static void hashWhirlpoolBlock(long[] _block, long[][] _destination) {
		long[] state = new long[0];
		long[] tmp = new long[0];
		long[] key = new long[0];
		tmp = (long[])Arrays.copyOf(tmp, 8);
		state = (long[])Arrays.copyOf(state, 8);
		System.arraycopy(_destination[0], 0 , state, 0, 8);
		key = (long[])Arrays.copyOf(key, 8);
		key[0] = (state[0] ^ _block[0]);
		key[1] = (state[1] ^ _block[1]);
		key[2] = (state[2] ^ _block[2]);
		key[3] = (state[3] ^ _block[3]);
		key[4] = (state[4] ^ _block[4]);
		key[5] = (state[5] ^ _block[5]);
		key[6] = (state[6] ^ _block[6]);
		key[7] = (state[7] ^ _block[7]);
		for (int r = 0; r <= 9; r++) 
		{
			// next round key
			tmp[0] = roundConstants[(r + 1)] ^ roundTable1[(int) ((long)(state[7] >> 48 & byteMask))] ^ roundTable0[(int) (state[0] >>> 56)] ^ roundTable2[(int) (state[6] >> 40 & byteMask)] ^ roundTable3[(int) (state[5] >> 32 & byteMask)] ^ roundTable4[(int) (state[4] >> 24 & byteMask)] ^ roundTable5[(int) (state[3] >> 16 & byteMask)] ^ roundTable6[(int) (state[2] >> 8 & byteMask)] ^ roundTable7[(int) (state[1] & byteMask)];
			tmp[1] = roundTable1[(int) ((long)(state[0] >> 48 & byteMask))] ^ roundTable0[(int) (state[1] >>> 56)] ^ roundTable2[(int) (state[7] >> 40 & byteMask)] ^ roundTable3[(int) (state[6] >> 32 & byteMask)] ^ roundTable4[(int) (state[5] >> 24 & byteMask)] ^ roundTable5[(int) (state[4] >> 16 & byteMask)] ^ roundTable6[(int) (state[3] >> 8 & byteMask)] ^ roundTable7[(int) (state[2] & byteMask)];
			tmp[2] = roundTable1[(int) ((long)(state[1] >> 48 & byteMask))] ^ roundTable0[(int) (state[2] >>> 56)] ^ roundTable2[(int) (state[0] >> 40 & byteMask)] ^ roundTable3[(int) (state[7] >> 32 & byteMask)] ^ roundTable4[(int) (state[6] >> 24 & byteMask)] ^ roundTable5[(int) (state[5] >> 16 & byteMask)] ^ roundTable6[(int) (state[4] >> 8 & byteMask)] ^ roundTable7[(int) (state[3] & byteMask)];
			tmp[3] = roundTable1[(int) ((long)(state[2] >> 48 & byteMask))] ^ roundTable0[(int) (state[3] >>> 56)] ^ roundTable2[(int) (state[1]  >> 40 & byteMask)] ^ roundTable3[(int) (state[0] >> 32 & byteMask)] ^ roundTable4[(int) (state[7] >> 24 & byteMask)] ^ roundTable5[(int) (state[6] >> 16 & byteMask)] ^ roundTable6[(int) (state[5] >> 8 & byteMask)] ^ roundTable7[(int) (state[4] & byteMask)];
			tmp[4] = roundTable1[(int) ((long)(state[3] >> 48 & byteMask))] ^ roundTable0[(int) (state[4] >>> 56)] ^ roundTable2[(int) (state[2] >> 40 & byteMask)] ^ roundTable3[(int) (state[1] >> 32 & byteMask)] ^ roundTable4[(int) (state[0] >> 24 & byteMask)] ^ roundTable5[(int) (state[7] >> 16 & byteMask)] ^ roundTable6[(int) (state[6] >> 8 & byteMask)] ^ roundTable7[(int) (state[5] & byteMask)];
			tmp[5] = roundTable1[(int) ((long)(state[4] >> 48 & byteMask))] ^ roundTable0[(int) (state[5] >>> 56)] ^ roundTable2[(int) (state[3] >> 40 & byteMask)] ^ roundTable3[(int) (state[2] >> 32 & byteMask)] ^ roundTable4[(int) (state[1] >> 24 & byteMask)] ^ roundTable5[(int) (state[0] >> 16 & byteMask)] ^ roundTable6[(int) (state[7] >> 8 & byteMask)] ^ roundTable7[(int) (state[6] & byteMask)];
			tmp[6] = roundTable1[(int) ((long)(state[5] >> 48 & byteMask))] ^ roundTable0[(int) (state[6] >>> 56)] ^ roundTable2[(int) (state[4] >> 40 & byteMask)] ^ roundTable3[(int) (state[3] >> 32 & byteMask)] ^ roundTable4[(int) (state[2] >> 24 & byteMask)] ^ roundTable5[(int) (state[1] >> 16 & byteMask)] ^ roundTable6[(int) (state[0] >> 8 & byteMask)] ^ roundTable7[(int) (state[7] & byteMask)];
			tmp[7] = roundTable1[(int) ((long)(state[6] >> 48 & byteMask))] ^ roundTable0[(int) (state[7] >>> 56)] ^ roundTable2[(int) (state[5] >> 40 & byteMask)] ^ roundTable3[(int) (state[4] >> 32 & byteMask)] ^ roundTable4[(int) (state[3] >> 24 & byteMask)] ^ roundTable5[(int) (state[2] >> 16 & byteMask)] ^ roundTable6[(int) (state[1] >> 8 & byteMask)] ^ roundTable7[(int) (state[0] & byteMask)];
			state[0] = tmp[0];
			state[1] = tmp[1];
			state[2] = tmp[2];
			state[3] = tmp[3];
			state[4] = tmp[4];
			state[5] = tmp[5];
			state[6] = tmp[6];
			state[7] = tmp[7];
			// apply the round to the data block, keyed with the new round key
			tmp[0] = state[0] ^ roundTable1[(int) ((long)(key[7] >> 48 & byteMask))] ^ roundTable0[(int) (key[0] >>> 56)] ^ roundTable2[(int) (key[6] >> 40 & byteMask)] ^ roundTable3[(int) (key[5] >> 32 & byteMask)] ^ roundTable4[(int) (key[4] >> 24 & byteMask)] ^ roundTable5[(int) (key[3] >> 16 & byteMask)] ^ roundTable6[(int) (key[2] >> 8 & byteMask)] ^ roundTable7[(int) (key[1] & byteMask)];
			tmp[1] = state[1] ^ roundTable1[(int) (key[0] >> 48 & byteMask)] ^ roundTable0[(int) (key[1] >>> 56)] ^ roundTable2[(int) (key[7] >> 40 & byteMask)] ^ roundTable3[(int) (key[6] >> 32 & byteMask)] ^ roundTable4[(int) (key[5] >> 24 & byteMask)] ^ roundTable5[(int) (key[4] >> 16 & byteMask)] ^ roundTable6[(int) (key[3] >> 8 & byteMask)] ^ roundTable7[(int) (key[2] & byteMask)];
			tmp[2] = state[2] ^ roundTable1[(int) ((long)(key[1] >> 48 & byteMask))] ^ roundTable0[(int) (key[2] >>> 56)] ^ roundTable2[(int) (key[0] >> 40 & byteMask)] ^ roundTable3[(int) (key[7] >> 32 & byteMask)] ^ roundTable4[(int) (key[6] >> 24 & byteMask)] ^ roundTable5[(int) (key[5] >> 16 & byteMask)] ^ roundTable6[(int) (key[4] >> 8 & byteMask)] ^ roundTable7[(int) (key[3] & byteMask)];
			tmp[3] = state[3] ^ roundTable1[(int) ((long)(key[2] >> 48 & byteMask))] ^ roundTable0[(int) (key[3] >>> 56)] ^ roundTable2[(int) (key[1] >> 40 & byteMask)] ^ roundTable3[(int) (key[0] >> 32 & byteMask)] ^ roundTable4[(int) (key[7] >> 24 & byteMask)] ^ roundTable5[(int) (key[6] >> 16 & byteMask)] ^ roundTable6[(int) (key[5] >> 8 & byteMask)] ^ roundTable7[(int) (key[4] & byteMask)];
			tmp[4] = state[4] ^ roundTable1[(int) ((long)(key[3] >> 48 & byteMask))] ^ roundTable0[(int) (key[4] >>> 56)] ^ roundTable2[(int) (key[2] >> 40 & byteMask)] ^ roundTable3[(int) (key[1] >> 32 & byteMask)] ^ roundTable4[(int) (key[0] >> 24 & byteMask)] ^ roundTable5[(int) (key[7] >> 16 & byteMask)] ^ roundTable6[(int) (key[6] >> 8 & byteMask)] ^ roundTable7[(int) (key[5] & byteMask)];
			tmp[5] = state[5] ^ roundTable1[(int) ((long)(key[4] >> 48 & byteMask))] ^ roundTable0[(int) (key[5] >>> 56)] ^ roundTable2[(int) (key[3] >> 40 & byteMask)] ^ roundTable3[(int) (key[2] >> 32 & byteMask)] ^ roundTable4[(int) (key[1] >> 24 & byteMask)] ^ roundTable5[(int) (key[0] >> 16 & byteMask)] ^ roundTable6[(int) (key[7] >> 8 & byteMask)] ^ roundTable7[(int) (key[6] & byteMask)];
			tmp[6] = state[6] ^ roundTable1[(int) ((long)(key[5] >> 48 & byteMask))] ^ roundTable0[(int) (key[6] >>> 56)] ^ roundTable2[(int) (key[4] >> 40 & byteMask)] ^ roundTable3[(int) (key[3] >> 32 & byteMask)] ^ roundTable4[(int) (key[2] >> 24 & byteMask)] ^ roundTable5[(int) (key[1] >> 16 & byteMask)] ^ roundTable6[(int) (key[0] >> 8 & byteMask)] ^ roundTable7[(int) (key[7] & byteMask)];
			tmp[7] = state[7] ^ roundTable1[(int) ((long)(key[6] >> 48 & byteMask))] ^ roundTable0[(int) (key[7] >>> 56)] ^ roundTable2[(int) (key[5] >> 40 & byteMask)] ^ roundTable3[(int) (key[4] >> 32 & byteMask)] ^ roundTable4[(int) (key[3] >> 24 & byteMask)] ^ roundTable5[(int) (key[2] >> 16 & byteMask)] ^ roundTable6[(int) (key[1] >> 8 & byteMask)] ^ roundTable7[(int) (key[0] & byteMask)];
			key[0] = tmp[0];
			key[1] = tmp[1];
			key[2] = tmp[2];
			key[3] = tmp[3];
			key[4] = tmp[4];
			key[5] = tmp[5];
			key[6] = tmp[6];
			key[7] = tmp[7];
		}

		_destination[0][0] = (tmp[0] ^ _block[0]) ^ _destination[0][0];
		_destination[0][1] = (tmp[1] ^ _block[1] ^ _destination[0][1]);
		_destination[0][2] = (tmp[2] ^ _block[2] ^ _destination[0][2]);
		_destination[0][3] = (tmp[3] ^ _block[3] ^ _destination[0][3]);
		_destination[0][4] = (tmp[4] ^ _block[4] ^ _destination[0][4]);
		_destination[0][5] = (tmp[5] ^ _block[5] ^ _destination[0][5]);
		_destination[0][6] = (_block[6] ^ tmp[6] ^ _destination[0][6]);
		_destination[0][7] = (_block[7] ^ tmp[7] ^ _destination[0][7]);


	}

	public static final void hashWhirlpool(TWhirlpoolContext Context, byte[] Buffer, int BufPtr, int Length) {
		long[] tmpBlock = new long[0];
		int i = 0;
		int bufPos = 0;
		int bCarry = 0;
		int num = 0;
		long tmp = 0;
		if (Length == 0) 
		{
			return;
		}
		num = 32;
		bCarry = 0;
		tmp = (long) (Length << 3) & 0xFFFFFFFFL;
		do {
			num = num - 1;
			int tmpTmp = (int) tmp & 0xFF;
			bCarry = (Context.BitsHashed[num] & 0xff) + (tmpTmp + bCarry);
			Context.BitsHashed[num] = (byte)(bCarry & 0xFF);
			bCarry = bCarry >>> 8;
			tmp = tmp >>> 8;
		} while (!(num <= 0));
		// unsigned comparison: less than one full block available
		if (((Context.BufferSize + Length) ^ -2147483648) < (64 ^ -2147483648)) {
			SBBufferUtils.sbMove(Buffer, BufPtr, Context.Buffer, Context.BufferSize, Length);
			Context.BufferSize = (int) (Context.BufferSize + Length);
			return;
		}
		tmpBlock = (long[])Arrays.copyOf(tmpBlock, 8);
		i = 0;
		if (Context.BufferSize != 0) 
		{
			bufPos = ((Context.Buffer != null ? Context.Buffer.length : 0)) - Context.BufferSize;
			SBBufferUtils.sbMove(Buffer, BufPtr, Context.Buffer, Context.BufferSize, bufPos);
			BufPtr = (int) (BufPtr + bufPos);
			Length = (int) (Length - bufPos);
			long[][] tmpX1 = new long[1][1];
			system.fpc_initialize_array_dynarr(tmpX1, 0);;
			tmpX1[0] = tmpBlock;
			prepareWhirlpoolBlock(Context.Buffer, 0, tmpX1);
			tmpBlock = tmpX1[0];
			long[][] tmpX = new long[1][1];
			system.fpc_initialize_array_dynarr(tmpX, 0);;
			tmpX[0] = Context.State;
			hashWhirlpoolBlock(tmpBlock, tmpX);
			Context.State = tmpX[0];
			Context.BufferSize = 0;
		}
		for (i = Length; (i ^ -2147483648) >= (64 ^ -2147483648); i = (i - 64)) {
			long[][] tmpX2 = new long[1][1];
			system.fpc_initialize_array_dynarr(tmpX2, 0);;
			tmpX2[0] = tmpBlock;
			prepareWhirlpoolBlock(Buffer, BufPtr, tmpX2);
			tmpBlock = tmpX2[0];
			long[][] tmpX5 = new long[1][1];
			system.fpc_initialize_array_dynarr(tmpX5, 0);;
			tmpX5[0] = Context.State;
			hashWhirlpoolBlock(tmpBlock, tmpX5);
			Context.State = tmpX5[0];
			BufPtr = (int) (BufPtr + 64);
		}

		if (i == 0) 
		{
			return;
		}
		SBBufferUtils.sbMove(Buffer, BufPtr, Context.Buffer, 0, i);
		Context.BufferSize = i;
	}

	public static final TMessageDigest512 finalizeWhirlpool(TWhirlpoolContext Context) {
		TMessageDigest512 result = new TMessageDigest512();
		long rBlock[] = new long[0];
		rBlock = (long[])Arrays.copyOf(rBlock, 8);
		Context.Buffer[Context.BufferSize] = (byte)-128;
		Context.BufferSize = (Context.BufferSize + 1);
		// no room left for the 256-bit length: pad and hash an extra block
		if ((Context.BufferSize ^ -2147483648) > (32 ^ -2147483648)) 
		{
			while ((Context.BufferSize ^ -2147483648) < (64 ^ -2147483648)) 
			{
				Context.Buffer[Context.BufferSize] = 0;
				Context.BufferSize = (Context.BufferSize + 1);
			}
			byte[] tmpX3 = Context.Buffer;
			long[][] tmpX = new long[1][1];
			system.fpc_initialize_array_dynarr(tmpX, 0);;
			tmpX[0] = rBlock;
			prepareWhirlpoolBlock(tmpX3, 0, tmpX);
			rBlock = tmpX[0];
			long[][] tmpX4 = new long[1][1];
			system.fpc_initialize_array_dynarr(tmpX4, 0);;
			tmpX4[0] = Context.State;
			hashWhirlpoolBlock(rBlock, tmpX4);
			Context.State = tmpX4[0];
			Context.BufferSize = 0;
		}
		while ((Context.BufferSize ^ -2147483648) < (32 ^ -2147483648)) {
			Context.Buffer[Context.BufferSize] = 0;
			Context.BufferSize = (Context.BufferSize + 1);
		}
		SBBufferUtils.sbMove(Context.BitsHashed, 0, Context.Buffer, 32, 32);
		byte[] tmpX7 = Context.Buffer;
		long[][] tmpX5 = new long[1][1];
		system.fpc_initialize_array_dynarr(tmpX5, 0);;
		tmpX5[0] = rBlock;
		prepareWhirlpoolBlock(tmpX7, 0, tmpX5);
		rBlock = tmpX5[0];
		long tmpX8[][] = new long[1][1];
		system.fpc_initialize_array_dynarr(tmpX8, 0);;
		tmpX8[0] = Context.State;
		hashWhirlpoolBlock(rBlock, tmpX8);
		Context.State = tmpX8[0];
		result.A1 = SBUtils.swapInt64(Context.State[0]);
		result.B1 = SBUtils.swapInt64(Context.State[1]);
		result.C1 = SBUtils.swapInt64(Context.State[2]);
		result.D1 = SBUtils.swapInt64(Context.State[3]);
		result.A2 = SBUtils.swapInt64(Context.State[4]);
		result.B2 = SBUtils.swapInt64(Context.State[5]);
		result.C2 = SBUtils.swapInt64(Context.State[6]);
		result.D2 = SBUtils.swapInt64(Context.State[7]);
		byte[][] bufX = new byte[1][];
		system.fpc_initialize_array_dynarr(bufX, 0);;
		bufX[0] = Context.BitsHashed;
		SBUtils.releaseArray(bufX);
		Context.BitsHashed = bufX[0];
		bufX[0] = Context.Buffer;
		SBUtils.releaseArray(bufX);
		Context.Buffer = bufX[0];
		Context.State = new long[0];
		Context.BufferSize = 0;
		return result;
	}

	static {
		system.fpc_tcon_int64_array_from_string("", roundTable0, 0, 256);
		system.fpc_tcon_int64_array_from_string("", roundTable1, 0, 256);
		system.fpc_tcon_int64_array_from_string("", roundTable2, 0, 256);
		system.fpc_tcon_int64_array_from_string("", roundTable3, 0, 256);
		system.fpc_tcon_int64_array_from_string("", roundTable4, 0, 256);
		system.fpc_tcon_int64_array_from_string("", roundTable5, 0, 256);
		system.fpc_tcon_int64_array_from_string("", roundTable6, 0, 256);
		system.fpc_tcon_int64_array_from_string("", roundTable7, 0, 256);
		system.fpc_tcon_int64_array_from_string("", roundConstants, 0, 11);
		byteMask = 255L;
	}
}
