package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBBLAKE2
{
    static final String SIllegalParameters = "";
    static int[] IVS = new int[8];
    static long[] IVB = new long[8];
    static byte[][] Sigma = new byte[12][16];
    
    //
    // Bit rotation
    
    static final int rotr32(int x, int n)
{
    return (x >>> n) ^ (x << (32 - n));
}

static final long rotr64(long x, long n)
{
    return (x >>> n) ^ (x << (64 - n));
}
    
    //
    // Mixing primitive. Used in BLAKE2S/B block processing
    
    static final void gs(int a, int b, int c, int d, int x, int y, int[][] state)
{
    state[0][a] += state[0][b] + x;
    state[0][d] = rotr32(state[0][d] ^ state[0][a], 16);
    state[0][c] += state[0][d];
    state[0][b] = rotr32(state[0][b] ^ state[0][c], 12);
    state[0][a] += state[0][b] + y;
    state[0][d] = rotr32(state[0][d] ^ state[0][a], 8);
    state[0][c] += state[0][d];
    state[0][b] = rotr32(state[0][b] ^ state[0][c], 7);
}

static final void gb(int a, int b, int c, int d, long x, long y, long[][] state)
{
    state[0][a] += state[0][b] + x;
    state[0][d] = rotr64(state[0][d] ^ state[0][a], 32);
    state[0][c] += state[0][d];
    state[0][b] = rotr64(state[0][b] ^ state[0][c], 24);
    state[0][a] += state[0][b] + y;
    state[0][d] = rotr64(state[0][d] ^ state[0][a], 16);
    state[0][c] += state[0][d];
    state[0][b] = rotr64(state[0][b] ^ state[0][c], 63);
}

//
// Block processing

static final void blockBlake2S(TBlake2SContext context, boolean last)
{
    int[] v;
    int[] m;
    int i; int k; int r;
    byte ir;

    v = SBBufferUtils.newUInt32Array(16);
    m = SBBufferUtils.newUInt32Array(16);

    for (i = 0; i <= 7; i++)
        v[i] = context.H[i];
    for (i = 0; i <= 7; i++)
        v[i + 8] = IVS[i];

    v[12] ^= context.T[0];
    v[13] ^= context.T[1];
    if (last)
        v[14] ^= 0xffffffff;

    for (i = 0; i <= 15; i++)
        m[i] = SBBufferUtils.getDWordFromByteArrayLE(context.Buffer, i * 4);

    // Mixing rounds
    for (r = 0; r <= 9; r++)
    {
        ir = (byte)r;

        gs(0, 4, 8, 12,   m[Sigma[ir][ 0]], m[Sigma[ir][ 1]], new int[][]{v});
        gs(1, 5, 9, 13,   m[Sigma[ir][ 2]], m[Sigma[ir][ 3]], new int[][]{v});
        gs(2, 6, 10, 14,   m[Sigma[ir][ 4]], m[Sigma[ir][ 5]], new int[][]{v});
        gs(3, 7, 11, 15,   m[Sigma[ir][ 6]], m[Sigma[ir][ 7]], new int[][]{v});
        gs(0, 5, 10, 15, m[Sigma[ir][ 8]], m[Sigma[ir][ 9]], new int[][]{v});
        gs(1, 6, 11, 12, m[Sigma[ir][10]], m[Sigma[ir][11]], new int[][]{v});
        gs(2, 7, 8, 13, m[Sigma[ir][12]], m[Sigma[ir][13]], new int[][]{v});
        gs(3, 4, 9, 14, m[Sigma[ir][14]], m[Sigma[ir][15]], new int[][]{v});
    }

    for (k = 0; k <= 7; k++)
        context.H[k] ^= v[k] ^ v[k + 8];
}

static final void blockBlake2B(TBlake2BContext context, boolean last)
{
    long[] v;
    long[] m;
    int i; int k; int r;
    byte ir;

    v = SBBufferUtils.newUInt64Array(16);
    m = SBBufferUtils.newUInt64Array(16);

    for (i = 0; i <= 7; i++)
        v[i] = context.H[i];
    for (i = 0; i <= 7; i++)
        v[i + 8] = IVB[i];

    v[12] ^= context.T[0];
    v[13] ^= context.T[1];
    if (last)
        v[14] ^= 0xffffffffffffffffL;

    for (i = 0; i <= 15; i++)
        m[i] = SBBufferUtils.getUInt64FromByteArrayLE(context.Buffer, i * 8);

    // Mixing rounds
    for (r = 0; r <= 11; r++)
    {
        ir = (byte)r;

        gb(0, 4, 8, 12, m[Sigma[ir][ 0]], m[Sigma[ir][ 1]], new long[][]{v});
        gb(1, 5, 9, 13, m[Sigma[ir][ 2]], m[Sigma[ir][ 3]], new long[][]{v});
        gb(2, 6, 10, 14, m[Sigma[ir][ 4]], m[Sigma[ir][ 5]], new long[][]{v});
        gb(3, 7, 11, 15, m[Sigma[ir][ 6]], m[Sigma[ir][ 7]], new long[][]{v});
        gb(0, 5, 10, 15, m[Sigma[ir][ 8]], m[Sigma[ir][ 9]], new long[][]{v});
        gb(1, 6, 11, 12, m[Sigma[ir][10]], m[Sigma[ir][11]], new long[][]{v});
        gb(2, 7, 8, 13, m[Sigma[ir][12]], m[Sigma[ir][13]], new long[][]{v});
        gb(3, 4, 9, 14, m[Sigma[ir][14]], m[Sigma[ir][15]], new long[][]{v});
    }

    for (k = 0; k <= 7; k++)
        context.H[k] = context.H[k] ^ v[k] ^ v[k + 8];
}

//
// BLAKE2S context management

public static final void initializeBlake2S(TBlake2SContext context, int hashLength, byte[] key)
{
    int keyLength;
    int i;

    keyLength = (key != null) ? key.length : 0;
    if ((hashLength > 32) || (keyLength > 32))
        // Key length must not exceed 32 bytes,
        // hash length must not exceed 32 bytes
        throw new EObnoRixError(SIllegalParameters);

    // Initializing internal state variables
    if (context.H == null || context.H.length != 8)
        context.H = SBBufferUtils.newUInt32Array(8);

    if (context.T == null || context.T.length != 2)
        context.T = SBBufferUtils.newUInt32Array(2);

    for (i = 0; i <= 7; i++)
        context.H[i] = IVS[i];
    context.H[0] ^= 0x01010000 ^ (keyLength << 8) ^ hashLength;

    context.BlockLen = 64;
    context.Buffer = (byte[])system.fpc_setlength_dynarr_generic(context.Buffer, new byte[context.BlockLen], false, true);
    context.T[0] = 0;
    context.T[1] = 0;
    context.BufSize = 0;
    context.HashLength = hashLength;

    for (i = keyLength; i <= context.BlockLen - 1; i++)
        context.Buffer[i] = 0;

    if (keyLength > 0)
    {
        // If the key is provided, then we treat it as the first block of data
        hashBlake2S(context, key, 0, keyLength);
        context.BufSize = context.BlockLen;
    }
}

// This procedure updates the context with the data being hashed.
// For the sake of simplicity, we use only one buffer of capacity
// BlockLen to store incoming data, and process it each
// time it fills up and more data is available.
// The length is treated as an unsigned value.
public static final void hashBlake2S(TBlake2SContext context, byte[] message, int offset, int length)
{
    int toCopy;

    while (length != 0)
    {
        toCopy = (int) SBUtils.min(context.BlockLen - context.BufSize, length & 0xffffffffL);
        
        SBBufferUtils.sbMove(message, offset, context.Buffer, context.BufSize, toCopy);
        
        context.BufSize += toCopy;
        offset += toCopy;
        length -= toCopy;

        if (context.BlockLen == context.BufSize && length != 0)
        {
            // Buffer is full, and more data is available - hashing whole block
            context.T[0] += context.BufSize;
            // Unsigned comparison detects the carry into the high counter word
            if ((context.BufSize ^ 0x80000000) > (context.T[0] ^ 0x80000000))
                context.T[1]++;
            blockBlake2S(context, false);

            context.BufSize = 0;
        }
    }
}


// This function produces the actual hash value. It fills up the
// remainder of the buffer with zeroes and hashes it as the last block.
public static final byte[] finalizeBlake2S(TBlake2SContext context)
{
    byte[] result;
    int i;

    result = new byte[0];

    context.T[0] += context.BufSize;
    if ((context.BufSize ^ 0x80000000) > (context.T[0] ^ 0x80000000))
        context.T[1]++;

    while (context.BlockLen > context.BufSize)
    {
        context.Buffer[context.BufSize] = 0;
        context.BufSize++;
    }
    blockBlake2S(context, true);

    result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[context.HashLength], false, true);
    

    for (i = 0; i <= context.HashLength - 1; i++)
        result[i] = (byte)((context.H[i >>> 2] >>> ((i & 3) << 3)) & 0xff);

    return result;
}


//
// BLAKE2B context management

public static final void initializeBlake2B(TBlake2BContext context, int hashLength, byte[] key)
{
    int keyLength;
    int i;

    keyLength = (key != null) ? key.length : 0;
    if ((hashLength > 64) || (keyLength > 64))
        throw new EObnoRixError(SIllegalParameters);

    // Initializing internal state variables
    if (context.H == null || context.H.length != 8)
        context.H = SBBufferUtils.newUInt64Array(8);

    if (context.T == null || context.T.length != 2)
        context.T = SBBufferUtils.newUInt64Array(2);

    for (i = 0; i <= 7; i++)
        context.H[i] = IVB[i];
    context.H[0] ^= 0x01010000 ^ (keyLength << 8) ^ ((long) hashLength);

    context.BlockLen = 128;
    context.Buffer = (byte[])system.fpc_setlength_dynarr_generic(context.Buffer, new byte[context.BlockLen], false, true);
    context.T[0] = 0;
    context.T[1] = 0;
    context.BufSize = 0;
    context.HashLength = hashLength;

    for (i = keyLength; i <= context.BlockLen - 1; i++)
        context.Buffer[i] = 0;

    if (keyLength > 0)
    {
        // If the key is provided, then we treat it as the first block of data
        hashBlake2B(context, key, 0, keyLength);
        context.BufSize = context.BlockLen;
    }
}

public static final void hashBlake2B(TBlake2BContext context, byte[] message, int offset, long length)
{
    long toCopy;

    while (length != 0)
    {
        toCopy = SBUtils.min(context.BlockLen - context.BufSize, length);
        SBBufferUtils.sbMove(message, offset, context.Buffer, context.BufSize, (int) toCopy);
        context.BufSize += (int) toCopy;
        offset += (int) toCopy;
        length -= toCopy;

        if (context.BlockLen == context.BufSize && length != 0)
        {
            // Buffer is full, and more data is available - hashing whole block
            context.T[0] += context.BufSize;
            // Unsigned comparison detects the carry into the high counter word
            if ((context.BufSize ^ 0x8000000000000000L) > (context.T[0] ^ 0x8000000000000000L))
                context.T[1] += 1;
            blockBlake2B(context, false);
            context.BufSize = 0;
        }
    }
}

public static final byte[] finalizeBlake2B(TBlake2BContext context)
{
    byte[] result;
    int i;

    result = new byte[0];

    context.T[0] += context.BufSize;
    if ((context.BufSize ^ 0x8000000000000000L) > (context.T[0] ^ 0x8000000000000000L))
        context.T[1] += 1;

    while (context.BlockLen > context.BufSize)
    {
        context.Buffer[context.BufSize] = 0;
        context.BufSize++;
    }
    blockBlake2B(context, true);

    result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[context.HashLength], false, true);

    for (i = 0; i <= context.HashLength - 1; i++)
        result[i] = (byte)((context.H[i >>> 3] >>> ((i & 7) << 3)) & 0xff);

    return result;
}

public static final byte[] hashBlake2S(byte[] message, int startIndex, int length, int hashLength, byte[] key)
{
    TBlake2SContext context;

    context = new TBlake2SContext();
    initializeBlake2S(context, hashLength, key);
    hashBlake2S(context, message, startIndex, length);
    
    return finalizeBlake2S(context);
}

public static final byte[] hashBlake2B(byte[] message, int startIndex, long length, int hashLength, byte[] key)
{
    TBlake2BContext context;

    context = new TBlake2BContext();
    initializeBlake2B(context, hashLength, key);
    hashBlake2B(context, message, startIndex, length);
    
    return finalizeBlake2B(context);
}

static 
{
int[] ivs = new int[8];
long[] ivb = new long[8];
byte[][] sigma = new byte[12][16];
system.fpc_tcon_cardinal_array_from_string("\u6a09\ue667\ubb67\uae85\u3c6e\uf372\ua54f\uf53a\u510e\u527f\u9b05\u688c\u1f83\ud9ab\u5be0\ucd19",ivs, 0, 8);
IVS = ivs;
system.fpc_tcon_qword_array_from_string("\u6a09\ue667\uf3bc\uc908\ubb67\uae85\u84ca\ua73b\u3c6e\uf372\ufe94\uf82b\ua54f\uf53a\u5f1d\u36f1\u510e\u527f\uade6\u82d1\u9b05\u688c\u2b3e\u6c1f\u1f83\ud9ab\ufb41\ubd6b\u5be0\ucd19\u137e\u2179",ivb, 0, 8);
IVB = ivb;
system.fpc_tcon_byte_array_from_string("\u0001\u0203\u0405\u0607\u0809\u0a0b\u0c0d\u0e0f",sigma[0], 0, 16);
system.fpc_tcon_byte_array_from_string("\u0e0a\u0408\u090f\u0d06\u010c\u0002\u0b07\u0503",sigma[1], 0, 16);
system.fpc_tcon_byte_array_from_string("\u0b08\u0c00\u0502\u0f0d\u0a0e\u0306\u0701\u0904",sigma[2], 0, 16);
system.fpc_tcon_byte_array_from_string("\u0709\u0301\u0d0c\u0b0e\u0206\u050a\u0400\u0f08",sigma[3], 0, 16);
system.fpc_tcon_byte_array_from_string("\u0900\u0507\u0204\u0a0f\u0e01\u0b0c\u0608\u030d",sigma[4], 0, 16);
system.fpc_tcon_byte_array_from_string("\u020c\u060a\u000b\u0803\u040d\u0705\u0f0e\u0109",sigma[5], 0, 16);
system.fpc_tcon_byte_array_from_string("\u0c05\u010f\u0e0d\u040a\u0007\u0603\u0902\u080b",sigma[6], 0, 16);
system.fpc_tcon_byte_array_from_string("\u0d0b\u070e\u0c01\u0309\u0500\u0f04\u0806\u020a",sigma[7], 0, 16);
system.fpc_tcon_byte_array_from_string("\u060f\u0e09\u0b03\u0008\u0c02\u0d07\u0104\u0a05",sigma[8], 0, 16);
system.fpc_tcon_byte_array_from_string("\u0a02\u0804\u0706\u0105\u0f0b\u090e\u030c\u0d00",sigma[9], 0, 16);
system.fpc_tcon_byte_array_from_string("\u0001\u0203\u0405\u0607\u0809\u0a0b\u0c0d\u0e0f",sigma[10], 0, 16);
system.fpc_tcon_byte_array_from_string("\u0e0a\u0408\u090f\u0d06\u010c\u0002\u0b07\u0503",sigma[11], 0, 16);
Sigma = sigma;
}
}
