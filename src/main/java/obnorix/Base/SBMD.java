/*
 * Computes MD5 and MD2 message digests, either in one call over a byte array or step by step
 * through a context that is initialized, fed chunks and then finalized. For MD5, each 64-byte
 * block, whether read straight from the input or from a padded tail buffer, goes through
 * internalMD5, which updates four chaining words held in one-element arrays. For MD2, 16-byte
 * blocks update a 16-byte state and a running checksum using the substitution table S, and the
 * checksum is then hashed as one last block. Both kinds of result are returned as a
 * TMessageDigest128 with four words A to D.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBMD {

/**
 * 256-entry substitution table read only by the MD2 routines; it is always indexed by a value
 * masked or built to 0..255, so every index is in range.
 */
static byte[] S=new byte[256];
static
{
  // Fills all 256 entries of S from the packed string constant, starting at index 0, once when the
  // class loads.
  system.fpc_tcon_byte_array_from_string("\u292e\u43c9\ua2d8\u7c01\u3d36\u54a1\uecf0\u0613\u62a7\u05f3\uc0c7\u738c\u9893\u2bd9\ubc4c\u82ca\u1e9b\u573c\ufdd4\ue016\u6742\u6f18\u8a17\ue512\ube4e\uc4d6\uda9e\ude49\ua0fb\uf58e\ubb2f\uee7a\ua968\u7991\u15b2\u073f\u94c2\u1089\u0b22\u5f21\u807f\u5d9a\u5a90\u3227\u353e\ucce7\ubff7\u9703\uff19\u30b3\u48a5\ub5d1\ud75e\u922a\uac56\uaac6\u4fb8\u38d2\u96a4\u7db6\u76fc\u6be2\u9c74\u04f1\u459d\u7059\u6471\u8720\u865b\ucf65\ue62d\ua802\u1b60\u25ad\uaeb0\ub9f6\u1c46\u6169\u3440\u7e0f\u5547\ua323\udd51\uaf3a\uc35c\uf9ce\ubac5\uea26\u2c53\u0d6e\u8528\u8409\ud3df\ucdf4\u4181\u4d52\u6adc\u37c8\u6cc1\uabfa\u24e1\u7b08\u0cbd\ub14a\u7888\u958b\ue363\ue86d\ue9cb\ud5fe\u3b00\u1d39\uf2ef\ub70e\u6658\ud0e4\ua677\u72f8\ueb75\u4b0a\u3144\u50b4\u8fed\u1f1a\udb99\u8d33\u9f11\u8314",S,0,256);
}

/* This is the central step in the MD5 algorithm. */
public static final void internalMD5(int[] p,int[] stateA,int[] stateB,int[] stateC,int[] stateD)
{
  // Works on local copies and writes back only at the end, so the caller's holder arrays change
  // only after all 64 steps; p must hold at least 16 words.
  int a = stateA[0];
  int b = stateB[0];
  int c = stateC[0];
  int d = stateD[0];
  // Round one selects bits of c where b is 1 and bits of d where b is 0, written as d ^ (b & (c ^
  // d)); each step adds a message word and a constant with wrapping 32-bit addition, rotates, then
  // adds the next register.
  a = (d ^ b & (c ^ d)) + p[0] + 0xD76AA478 + a;
  // 0xFFFFFFFF is -1 as an int and >> keeps the sign, so the mask stays all ones and the
  // expression is a plain left rotate by 7, the same as Integer.rotateLeft(a, 7).
  a = ((a << 7) | (((a) >>> ((32) - (7)))&(0xFFFFFFFF >> ((32) - (7))))) + b;
  d = (c ^ a & (b ^ c)) + p[1] + 0xE8C7B756 + d;
  d = ((d << 12) | (((d) >>> ((32) - (12)))&(0xFFFFFFFF >> ((32) - (12))))) + a;
  c = (b ^ d & (a ^ b)) + p[2] + 0x242070DB + c;
  c = ((c << 17) | (((c) >>> ((32) - (17)))&(0xFFFFFFFF >> ((32) - (17))))) + d;
  b = (a ^ c & (d ^ a)) + p[3] + 0xC1BDCEEE + b;
  b = ((b << 22) | (((b) >>> ((32) - (22)))&(0xFFFFFFFF >> ((32) - (22))))) + c;
  a = (d ^ b & (c ^ d)) + p[4] + 0xF57C0FAF + a;
  a = ((a << 7) | (((a) >>> ((32) - (7)))&(0xFFFFFFFF >> ((32) - (7))))) + b;
  d = (c ^ a & (b ^ c)) + p[5] + 0x4787C62A + d;
  d = ((d << 12) | (((d) >>> ((32) - (12)))&(0xFFFFFFFF >> ((32) - (12))))) + a;
  c = (b ^ d & (a ^ b)) + p[6] + 0xA8304613 + c;
  c = ((c << 17) | (((c) >>> ((32) - (17)))&(0xFFFFFFFF >> ((32) - (17))))) + d;
  b = (a ^ c & (d ^ a)) + p[7] + 0xFD469501 + b;
  b = ((b << 22) | (((b) >>> ((32) - (22)))&(0xFFFFFFFF >> ((32) - (22))))) + c;
  a = (d ^ b & (c ^ d)) + p[8] + 0x698098D8 + a;
  a = ((a << 7) | (((a) >>> ((32) - (7)))&(0xFFFFFFFF >> ((32) - (7))))) + b;
  d = (c ^ a & (b ^ c)) + p[9] + 0x8B44F7AF + d;
  d = ((d << 12) | (((d) >>> ((32) - (12)))&(0xFFFFFFFF >> ((32) - (12))))) + a;
  c = (b ^ d & (a ^ b)) + p[10] + 0xFFFF5BB1 + c;
  c = ((c << 17) | (((c) >>> ((32) - (17)))&(0xFFFFFFFF >> ((32) - (17))))) + d;
  b = (a ^ c & (d ^ a)) + p[11] + 0x895CD7BE + b;
  b = ((b << 22) | (((b) >>> ((32) - (22)))&(0xFFFFFFFF >> ((32) - (22))))) + c;
  a = (d ^ b & (c ^ d)) + p[12] + 0x6B901122 + a;
  a = ((a << 7) | (((a) >>> ((32) - (7)))&(0xFFFFFFFF >> ((32) - (7))))) + b;
  d = (c ^ a & (b ^ c)) + p[13] + 0xFD987193 + d;
  d = ((d << 12) | (((d) >>> ((32) - (12)))&(0xFFFFFFFF >> ((32) - (12))))) + a;
  c = (b ^ d & (a ^ b)) + p[14] + 0xA679438E + c;
  c = ((c << 17) | (((c) >>> ((32) - (17)))&(0xFFFFFFFF >> ((32) - (17))))) + d;
  b = (a ^ c & (d ^ a)) + p[15] + 0x49B40821 + b;
  b = ((b << 22) | (((b) >>> ((32) - (22)))&(0xFFFFFFFF >> ((32) - (22))))) + c;
  // Round two selects bits of b where d is 1 and bits of c elsewhere; message words come in the
  // order (1 + 5i) mod 16, e.g. 1, 6, 11, 0.
  a = (c ^ d & (b ^ c)) + p[1] + 0xF61E2562 + a;
  a = ((a << 5) | (((a) >>> ((32) - (5)))&(0xFFFFFFFF >> ((32) - (5))))) + b;
  d = (b ^ c & (a ^ b)) + p[6] + 0xC040B340 + d;
  d = ((d << 9) | (((d) >>> ((32) - (9)))&(0xFFFFFFFF >> ((32) - (9))))) + a;
  c = (a ^ b & (d ^ a)) + p[11] + 0x265E5A51 + c;
  c = ((c << 14) | (((c) >>> ((32) - (14)))&(0xFFFFFFFF >> ((32) - (14))))) + d;
  b = (d ^ a & (c ^ d)) + p[0] + 0xE9B6C7AA + b;
  b = ((b << 20) | (((b) >>> ((32) - (20)))&(0xFFFFFFFF >> ((32) - (20))))) + c;
  a = (c ^ d & (b ^ c)) + p[5] + 0xD62F105D + a;
  a = ((a << 5) | (((a) >>> ((32) - (5)))&(0xFFFFFFFF >> ((32) - (5))))) + b;
  d = (b ^ c & (a ^ b)) + p[10] + 0x02441453 + d;
  d = ((d << 9) | (((d) >>> ((32) - (9)))&(0xFFFFFFFF >> ((32) - (9))))) + a;
  c = (a ^ b & (d ^ a)) + p[15] + 0xD8A1E681 + c;
  c = ((c << 14) | (((c) >>> ((32) - (14)))&(0xFFFFFFFF >> ((32) - (14))))) + d;
  b = (d ^ a & (c ^ d)) + p[4] + 0xE7D3FBC8 + b;
  b = ((b << 20) | (((b) >>> ((32) - (20)))&(0xFFFFFFFF >> ((32) - (20))))) + c;
  a = (c ^ d & (b ^ c)) + p[9] + 0x21E1CDE6 + a;
  a = ((a << 5) | (((a) >>> ((32) - (5)))&(0xFFFFFFFF >> ((32) - (5))))) + b;
  d = (b ^ c & (a ^ b)) + p[14] + 0xC33707D6 + d;
  d = ((d << 9) | (((d) >>> ((32) - (9)))&(0xFFFFFFFF >> ((32) - (9))))) + a;
  c = (a ^ b & (d ^ a)) + p[3] + 0xF4D50D87 + c;
  c = ((c << 14) | (((c) >>> ((32) - (14)))&(0xFFFFFFFF >> ((32) - (14))))) + d;
  b = (d ^ a & (c ^ d)) + p[8] + 0x455A14ED + b;
  b = ((b << 20) | (((b) >>> ((32) - (20)))&(0xFFFFFFFF >> ((32) - (20))))) + c;
  a = (c ^ d & (b ^ c)) + p[13] + 0xA9E3E905 + a;
  a = ((a << 5) | (((a) >>> ((32) - (5)))&(0xFFFFFFFF >> ((32) - (5))))) + b;
  d = (b ^ c & (a ^ b)) + p[2] + 0xFCEFA3F8 + d;
  d = ((d << 9) | (((d) >>> ((32) - (9)))&(0xFFFFFFFF >> ((32) - (9))))) + a;
  c = (a ^ b & (d ^ a)) + p[7] + 0x676F02D9 + c;
  c = ((c << 14) | (((c) >>> ((32) - (14)))&(0xFFFFFFFF >> ((32) - (14))))) + d;
  b = (d ^ a & (c ^ d)) + p[12] + 0x8D2A4C8A + b;
  b = ((b << 20) | (((b) >>> ((32) - (20)))&(0xFFFFFFFF >> ((32) - (20))))) + c;
  // Round three uses the XOR of the other three registers; message order is (5 + 3i) mod 16,
  // starting 5, 8, 11, 14.
  a = (b ^ c ^ d) + p[5] + 0xFFFA3942 + a;
  a = ((a << 4) | (((a) >>> ((32) - (4)))&(0xFFFFFFFF >> ((32) - (4))))) + b;
  d = (a ^ b ^ c) + p[8] + 0x8771F681 + d;
  d = ((d << 11) | (((d) >>> ((32) - (11)))&(0xFFFFFFFF >> ((32) - (11))))) + a;
  c = (d ^ a ^ b) + p[11] + 0x6D9D6122 + c;
  c = ((c << 16) | (((c) >>> ((32) - (16)))&(0xFFFFFFFF >> ((32) - (16))))) + d;
  b = (c ^ d ^ a) + p[14] + 0xFDE5380C + b;
  b = ((b << 23) | (((b) >>> ((32) - (23)))&(0xFFFFFFFF >> ((32) - (23))))) + c;
  a = (b ^ c ^ d) + p[1] + 0xA4BEEA44 + a;
  a = ((a << 4) | (((a) >>> ((32) - (4)))&(0xFFFFFFFF >> ((32) - (4))))) + b;
  d = (a ^ b ^ c) + p[4] + 0x4BDECFA9 + d;
  d = ((d << 11) | (((d) >>> ((32) - (11)))&(0xFFFFFFFF >> ((32) - (11))))) + a;
  c = (d ^ a ^ b) + p[7] + 0xF6BB4B60 + c;
  c = ((c << 16) | (((c) >>> ((32) - (16)))&(0xFFFFFFFF >> ((32) - (16))))) + d;
  b = (c ^ d ^ a) + p[10] + 0xBEBFBC70 + b;
  b = ((b << 23) | (((b) >>> ((32) - (23)))&(0xFFFFFFFF >> ((32) - (23))))) + c;
  a = (b ^ c ^ d) + p[13] + 0x289B7EC6 + a;
  a = ((a << 4) | (((a) >>> ((32) - (4)))&(0xFFFFFFFF >> ((32) - (4))))) + b;
  d = (a ^ b ^ c) + p[0] + 0xEAA127FA + d;
  d = ((d << 11) | (((d) >>> ((32) - (11)))&(0xFFFFFFFF >> ((32) - (11))))) + a;
  c = (d ^ a ^ b) + p[3] + 0xD4EF3085 + c;
  c = ((c << 16) | (((c) >>> ((32) - (16)))&(0xFFFFFFFF >> ((32) - (16))))) + d;
  b = (c ^ d ^ a) + p[6] + 0x04881D05 + b;
  b = ((b << 23) | (((b) >>> ((32) - (23)))&(0xFFFFFFFF >> ((32) - (23))))) + c;
  a = (b ^ c ^ d) + p[9] + 0xD9D4D039 + a;
  a = ((a << 4) | (((a) >>> ((32) - (4)))&(0xFFFFFFFF >> ((32) - (4))))) + b;
  d = (a ^ b ^ c) + p[12] + 0xE6DB99E5 + d;
  d = ((d << 11) | (((d) >>> ((32) - (11)))&(0xFFFFFFFF >> ((32) - (11))))) + a;
  c = (d ^ a ^ b) + p[15] + 0x1FA27CF8 + c;
  c = ((c << 16) | (((c) >>> ((32) - (16)))&(0xFFFFFFFF >> ((32) - (16))))) + d;
  b = (c ^ d ^ a) + p[2] + 0xC4AC5665 + b;
  b = ((b << 23) | (((b) >>> ((32) - (23)))&(0xFFFFFFFF >> ((32) - (23))))) + c;
  // Round four uses c ^ (b | ~d); message order is 7i mod 16, starting 0, 7, 14, 5.
  a = (c ^ (b | (~(d)))) + p[0] + 0xF4292244 + a;
  a = ((a << 6) | (((a) >>> ((32) - (6)))&(0xFFFFFFFF >> ((32) - (6))))) + b;
  d = (b ^ (a | (~(c)))) + p[7] + 0x432AFF97 + d;
  d = ((d << 10) | (((d) >>> ((32) - (10)))&(0xFFFFFFFF >> ((32) - (10))))) + a;
  c = (a ^ (d | (~(b)))) + p[14] + 0xAB9423A7 + c;
  c = ((c << 15) | (((c) >>> ((32) - (15)))&(0xFFFFFFFF >> ((32) - (15))))) + d;
  b = (d ^ (c | (~(a)))) + p[5] + 0xFC93A039 + b;
  b = ((b << 21) | (((b) >>> ((32) - (21)))&(0xFFFFFFFF >> ((32) - (21))))) + c;
  a = (c ^ (b | (~(d)))) + p[12] + 0x655B59C3 + a;
  a = ((a << 6) | (((a) >>> ((32) - (6)))&(0xFFFFFFFF >> ((32) - (6))))) + b;
  d = (b ^ (a | (~(c)))) + p[3] + 0x8F0CCC92 + d;
  d = ((d << 10) | (((d) >>> ((32) - (10)))&(0xFFFFFFFF >> ((32) - (10))))) + a;
  c = (a ^ (d | (~(b)))) + p[10] + 0xFFEFF47D + c;
  c = ((c << 15) | (((c) >>> ((32) - (15)))&(0xFFFFFFFF >> ((32) - (15))))) + d;
  b = (d ^ (c | (~(a)))) + p[1] + 0x85845DD1 + b;
  b = ((b << 21) | (((b) >>> ((32) - (21)))&(0xFFFFFFFF >> ((32) - (21))))) + c;
  a = (c ^ (b | (~(d)))) + p[8] + 0x6FA87E4F + a;
  a = ((a << 6) | (((a) >>> ((32) - (6)))&(0xFFFFFFFF >> ((32) - (6))))) + b;
  d = (b ^ (a | (~(c)))) + p[15] + 0xFE2CE6E0 + d;
  d = ((d << 10) | (((d) >>> ((32) - (10)))&(0xFFFFFFFF >> ((32) - (10))))) + a;
  c = (a ^ (d | (~(b)))) + p[6] + 0xA3014314 + c;
  c = ((c << 15) | (((c) >>> ((32) - (15)))&(0xFFFFFFFF >> ((32) - (15))))) + d;
  b = (d ^ (c | (~(a)))) + p[13] + 0x4E0811A1 + b;
  b = ((b << 21) | (((b) >>> ((32) - (21)))&(0xFFFFFFFF >> ((32) - (21))))) + c;
  a = (c ^ (b | (~(d)))) + p[4] + 0xF7537E82 + a;
  a = ((a << 6) | (((a) >>> ((32) - (6)))&(0xFFFFFFFF >> ((32) - (6))))) + b;
  d = (b ^ (a | (~(c)))) + p[11] + 0xBD3AF235 + d;
  d = ((d << 10) | (((d) >>> ((32) - (10)))&(0xFFFFFFFF >> ((32) - (10))))) + a;
  c = (a ^ (d | (~(b)))) + p[2] + 0x2AD7D2BB + c;
  c = ((c << 15) | (((c) >>> ((32) - (15)))&(0xFFFFFFFF >> ((32) - (15))))) + d;
  b = (d ^ (c | (~(a)))) + p[9] + 0xEB86D391 + b;
  b = ((b << 21) | (((b) >>> ((32) - (21)))&(0xFFFFFFFF >> ((32) - (21))))) + c;
  // Adds the block result onto the incoming chaining values, wrapping modulo 2^32; callers rely on
  // this in-place update to chain one block into the next.
  stateA[0] += a;
  stateB[0] += b;
  stateC[0] += c;
  stateD[0] += d;
}

/**
 * A null input is passed on with length 0, and the digest is deep-copied into a fresh object that
 * is returned.
 */
public static final TMessageDigest128 hashMD5(byte[] input)
{
  TMessageDigest128 result;
  result=new TMessageDigest128();
  hashMD5(input,((input!=null) ? input.length : 0)).fpcDeepCopy(result);
  return result;
}

/**
 * One-shot MD5 over the first inputSize bytes: whole 64-byte blocks are read from input directly,
 * and the last partial block plus padding is built in a 128-byte buffer. The total processed,
 * inputSize + padSize + 8, is always a multiple of 64.
 */
public static final TMessageDigest128 hashMD5(byte[] input,int inputSize)
{
  TMessageDigest128 result;
  byte[] padded = new byte[0];
  byte[] buffer = new byte[0];
  int bufSize;
  int padSize;
  int[] digestBuf = new int[0];
  long bitSize;
  int lim;
  int cnt;
  int[] stateA;
  int[] stateB;
  int[] stateC;
  int[] stateD;

  result=new TMessageDigest128();
  try
  {
    result.A = 0x67452301;
    result.B = 0xEFCDAB89;
    result.C = 0x98BADCFE;
    result.D = 0x10325476;
    // Message length in bits (input size times eight, kept to 32 bits); it is written via
    // getByteArrayFromInt64LE into the eight bytes after the padding.
    bitSize = (inputSize << 3 & 0xFFFFFFFFL);
    padded = SBBufferUtils.newByteArray(2 * 64);
    SBBufferUtils.zeroBytes(padded);
    // bufSize counts the trailing bytes that do not fill a block, and padSize is how many bytes
    // bring them to 56 mod 64. Example: inputSize 100 gives bufSize 36 and padSize 20, 128 bytes
    // or two blocks; inputSize 60 gives padSize -4, raised to 60 below.
    bufSize = inputSize & 63;
    padSize = 56 - bufSize;
    // A tail of 56 to 63 bytes leaves no room for the 8-byte length in the same block, so the
    // padding runs into a second block; a tail of exactly 56 gets 64.
    if (padSize <= 0)
    {
      padSize = padSize + (64);
    }
    // The 0x80 marker goes right after the copied tail; the other padding bytes stay zero from the
    // zeroBytes call above.
    padded[bufSize] = (byte)0x80;
    SBBufferUtils.sbMove(input,inputSize - bufSize,padded,0,bufSize);
    buffer=SBBufferUtils.getByteArrayFromInt64LE(bitSize);
    SBBufferUtils.sbMove(buffer,0,padded,bufSize + padSize,8);
    digestBuf = SBBufferUtils.newUInt32Array(16);
    cnt=0;
    while (true)
    {
      // unsigned comparison: blocks past the last full one come from the padded tail
      if (((cnt + 64) ^ 0x80000000) > (inputSize ^ 0x80000000))
      {
        // Chooses which half of padded to hash: if the data ended before cnt, this is the second
        // padded block at offset 64, otherwise the block holding the tail. Example inputSize 60:
        // cnt 0 takes offset 0, cnt 64 takes offset 64.
        if((inputSize ^ 0x80000000) < (cnt ^ 0x80000000))
        {
          lim = 64;
        }
        else
        {
          lim = 0;
        }
        SBBufferUtils.sbMove(padded,lim,digestBuf,0,64);
      }
      else
      {
        SBBufferUtils.sbMove(input,cnt,digestBuf,0,64);
      }
      {
        // internalMD5 updates its state through one-element arrays, so the four words are boxed
        // before the call and copied back after it.
        stateA=new int[]{result.A};
        stateB=new int[]{result.B};
        stateC=new int[]{result.C};
        stateD=new int[]{result.D};
        internalMD5(digestBuf,stateA,stateB,stateC,stateD);
        result.A = stateA[0];
        result.B = stateB[0];
        result.C = stateC[0];
        result.D = stateD[0];
      }
      cnt = cnt + (64);
      // Stops right after the last padded block; with inputSize 0 that is after a single block,
      // when cnt is 64.
      if (inputSize + padSize + 8 == cnt)
      {
        break;
      }
    }
    return result;
  }
  finally
  {
    // Runs on normal return and on exceptions alike, passing buffer, padded and digestBuf to
    // SBUtils.releaseArray.
    java.lang.Object var;
    byte[][] bufferRef;
    byte[][] paddedRef;
    int[][] digestBufRef;
    bufferRef = new byte[1][];
    system.fpc_initialize_array_dynarr(bufferRef,0);
    bufferRef[0] = buffer;
    SBUtils.releaseArray(bufferRef);
    var = bufferRef[0];
    paddedRef = new byte[1][];
    system.fpc_initialize_array_dynarr(paddedRef,0);
    paddedRef[0] = padded;
    SBUtils.releaseArray(paddedRef);
    var = paddedRef[0];
    digestBufRef = new int[1][];
    system.fpc_initialize_array_dynarr(digestBufRef,0);
    digestBufRef[0] = digestBuf;
    SBUtils.releaseArray(digestBufRef,0);
    var = digestBufRef[0];
  }
}

/**
 * Sets the MD5 starting words and clears the byte count and the partial-block buffer; call before
 * the first hashMD5(ctx, ...) and again before reusing a finalized context.
 */
public static final void initializeMD5(TMD5Context ctx)
{
  ctx.Size = 0;
  SBBufferUtils.zeroBytes(ctx.Buffer,0,64);
  ctx.BufSize = 0;
  ctx.A = 0x67452301;
  ctx.B = 0xEFCDAB89;
  ctx.C = 0x98BADCFE;
  ctx.D = 0x10325476;
}

/**
 * Feeds size bytes from the start of buf into a running MD5 context: a partial block held in
 * ctx.Buffer is completed and hashed first, then whole 64-byte blocks are hashed directly from
 * buf, and a remainder under 64 bytes is kept for the next call or finalizeMD5. Example: BufSize
 * 40 and size 100 hash the buffer after 24 bytes, then buf[24..88], and keep buf[88..100] with
 * BufSize 12.
 */
public static final void hashMD5(TMD5Context ctx,byte[] buf,int size)
{
  int digestBuf[] = new int[0];
  long sz;
  int lim;
  int bufSize;
  int[] stateA;
  int[] stateB;
  int[] stateC;
  int[] stateD;

  try
  {
    // A size of 0 leaves the context unchanged.
    if (size != 0)
    {
      sz = (size & 0xFFFFFFFFL);
      // Size accumulates every byte fed so far, with size read as unsigned; finalizeMD5 turns it
      // into the bit length.
      ctx.Size = ctx.Size + (sz);
      // XOR with 0x80000000 turns these into unsigned comparisons; this one holds only when
      // BufSize is 0, so nothing is buffered and lim, the offset of the not-yet-consumed input, is
      // 0.
      if ((ctx.BufSize ^ 0x80000000) <= 0x80000000)
      {
        lim = 0;
      }
      else
      {
        lim = 64 - ctx.BufSize;
        // Too few bytes to fill the buffer: append them and return without hashing.
        if ((size ^ 0x80000000) < (lim ^ 0x80000000))
        {
          SBBufferUtils.sbMove(buf,0,ctx.Buffer,ctx.BufSize,size);
          ctx.BufSize = ctx.BufSize + (size);
          return;
        }
        // complete the buffered block and process it
        SBBufferUtils.sbMove(buf,0,ctx.Buffer,ctx.BufSize,lim);
        size = size - (lim);
        digestBuf = SBBufferUtils.newUInt32Array(16);
        SBBufferUtils.sbMove(ctx.Buffer,0,digestBuf,0,64);
        {
          stateA=new int[]{ctx.A};
          stateB=new int[]{ctx.B};
          stateC=new int[]{ctx.C};
          stateD=new int[]{ctx.D};
          internalMD5(digestBuf,stateA,stateB,stateC,stateD);
          ctx.A = stateA[0];
          ctx.B = stateB[0];
          ctx.C = stateC[0];
          ctx.D = stateD[0];
        }
        ctx.BufSize = 0;
      }
      // Sizes digestBuf to 16 words for the loop, since it is still empty when no buffered block
      // was hashed above.
      digestBuf = (int[])system.fpc_setlength_dynarr_generic(digestBuf,new int[16],false,true);
      bufSize = 0;
      while (true)
      {
        // Unsigned size below 64: save any remainder at the start of ctx.Buffer and stop.
        if ((size ^ 0x80000000) < (64 + 0x80000000))
        {
          if (size != 0)
          {
            if ((size ^ 0x80000000) > 0x80000000)
            {
              SBBufferUtils.sbMove(buf,lim + bufSize,ctx.Buffer,0,size);
              ctx.BufSize = size;
            }
          }
          break;
        }
        else
        {
          // Reads the next whole block at lim + bufSize, where bufSize here counts bytes consumed
          // by this loop, not buffered bytes.
          SBBufferUtils.sbMove(buf,lim + bufSize,digestBuf,0,64);
          {
            stateA=new int[]{ctx.A};
            stateB=new int[]{ctx.B};
            stateC=new int[]{ctx.C};
            stateD=new int[]{ctx.D};
            internalMD5(digestBuf,stateA,stateB,stateC,stateD);
            ctx.A = stateA[0];
            ctx.B = stateB[0];
            ctx.C = stateC[0];
            ctx.D = stateD[0];
          }
          bufSize = bufSize + (64);
          size = size - (64);
        }
      }
    }
  }
  finally
  {
    java.lang.Object var;
    int[][] digestBufRef;
    digestBufRef = new int[1][];
    system.fpc_initialize_array_dynarr(digestBufRef,0);
    digestBufRef[0] = digestBuf;
    SBUtils.releaseArray(digestBufRef,0);
    var = digestBufRef[0];
  }
}

/**
 * Pads the buffered tail with 0x80, zeros and the 64-bit bit length, hashes one or two blocks and
 * returns A to D. The context's words are left holding the digest and Size is not cleared, so
 * initializeMD5 is needed before reuse.
 */
public static final TMessageDigest128 finalizeMD5(TMD5Context ctx)
{
  TMessageDigest128 result;
  byte[] padded = new byte[2 * 64];
  int[] digestBuf = new int[0];
  long sz;
  int c;
  int cnt;
  int[] stateA;
  int[] stateB;
  int[] stateC;
  int[] stateD;
  byte[] buffer = new byte[0];

  result=new TMessageDigest128();
  try
  {
    SBBufferUtils.zeroBytes(padded,0,2 * 64);
    // Bit length taken from the total byte count as a 64-bit value.
    sz = ctx.Size << 3;
    // c is the pad length that puts the length field at 56 or 120: BufSize 10 gives c 46 and cnt
    // 56, one block; BufSize 60 gives c 60 and cnt 120, two blocks.
    if (56 - ctx.BufSize > 0)
    {
      c = (56 - ctx.BufSize);
    }
    else
    {
      c = (56 + (64) - ctx.BufSize);
    }
    // Copies the buffered bytes only when BufSize is nonzero, read as unsigned.
    if ((ctx.BufSize ^ 0x80000000) > 0x80000000)
    {
      SBBufferUtils.sbMove(ctx.Buffer,0,padded,0,ctx.BufSize);
    }
    padded[ctx.BufSize] = (byte)0x80;
    cnt = ctx.BufSize + (c);
    buffer=SBBufferUtils.getByteArrayFromInt64LE(sz);
    SBBufferUtils.sbMove(buffer,0,padded,cnt,8);
    digestBuf = SBBufferUtils.newUInt32Array(16);
    SBBufferUtils.sbMove(padded,0,digestBuf,0,64);
    {
      stateA=new int[]{ctx.A};
      stateB=new int[]{ctx.B};
      stateC=new int[]{ctx.C};
      stateD=new int[]{ctx.D};
      internalMD5(digestBuf,stateA,stateB,stateC,stateD);
      ctx.A = stateA[0];
      ctx.B = stateB[0];
      ctx.C = stateC[0];
      ctx.D = stateD[0];
    }
    // the padding spilled into a second block
    if ((cnt + 8 ^ 0x80000000) > (64 + 0x80000000))
    {
      SBBufferUtils.sbMove(padded,64,digestBuf,0,64);
      {
        stateA=new int[]{ctx.A};
        stateB=new int[]{ctx.B};
        stateC=new int[]{ctx.C};
        stateD=new int[]{ctx.D};
        internalMD5(digestBuf,stateA,stateB,stateC,stateD);
        ctx.A = stateA[0];
        ctx.B = stateB[0];
        ctx.C = stateC[0];
        ctx.D = stateD[0];
      }
    }
    result.A = ctx.A;
    result.B = ctx.B;
    result.C = ctx.C;
    result.D = ctx.D;
  }
  finally
  {
    java.lang.Object var;
    int[][] digestBufRef;
    byte[][] bufferRef;
    digestBufRef = new int[1][];
    system.fpc_initialize_array_dynarr(digestBufRef,0);
    digestBufRef[0] = digestBuf;
    SBUtils.releaseArray(digestBufRef,0);
    var = digestBufRef[0];
    bufferRef = new byte[1][];
    system.fpc_initialize_array_dynarr(bufferRef,0);
    bufferRef[0] = buffer;
    SBUtils.releaseArray(bufferRef);
    var = bufferRef[0];
  }
  return result;
}

/**
 * One-shot MD2 over size bytes of buf. The trailing partial block is copied into digestBuf and
 * padded; a first pass builds the 16-byte checksum over all data blocks plus that padded block; a
 * second pass compresses the data blocks, the padded block and finally the checksum through the
 * 48-byte work area padded, whose first 16 bytes are the state.
 */
public static final TMessageDigest128 hashMD2(byte[] buf,int size)
{
  TMessageDigest128 result;
  byte[] digestBuf = new byte[16];
  byte[] checksum = new byte[16];
  byte[] padded = new byte[3 * 16];
  int i;
  int j;
  int k;
  int t;
  int tail;
  long bufSize;

  result=new TMessageDigest128();
  digestBuf = SBBufferUtils.newByteArray(16);
  checksum = SBBufferUtils.newByteArray(16);
  padded = SBBufferUtils.newByteArray(48);
  // tail is the length of the trailing partial block, 0 to 15; with tail 0 the padded block is
  // sixteen pad bytes.
  tail = size & 15;
  if ((tail ^ 0x80000000) > 0x80000000)
  {
    SBBufferUtils.sbMove(buf,size - tail,digestBuf,0,tail);
  }
  // pad the last block with the pad length
  if ((tail ^ 0x80000000) <= (15 + 0x80000000))
  {
    // Fills digestBuf[tail..15] with the value 16 - tail; e.g. size 20 gives tail 4 and twelve
    // bytes of 12.
    j = tail - 1;
    do
    {
      j=j+1;
      digestBuf[j] = (byte)(16 - tail & 255);
      {
        if ((j ^ 0x80000000) >= (15 + 0x80000000))
        {
          break;
        }
      };
    }
    while (true);
  }
  // t carries the last checksum byte from one block to the next and is not reset between blocks.
  t = 0;
  i=0;
  while (true)
  {
    // Unsigned test: when a block at i would run past size, the padded block in digestBuf is used
    // instead.
    if (((i + 16) ^ 0x80000000) > (size ^ 0x80000000))
    {
      j = 0;
      do
      {
        // Each checksum byte is XORed with S at index t ^ message byte, and the result becomes the
        // next t.
        checksum[j] = (byte)((checksum[j] & 255 ^ S[t & 255 ^ digestBuf[j] & 255] & 255 ^ 0) & 255);
        t = checksum[j] & 255;
        {
          if ((j ^ 0x80000000) >= (15 + 0x80000000))
          {
            break;
          }
        };
        j=j+1;
      }
      while (true);
    }
    else
    {
      j = 0;
      do
      {
        checksum[j] = (byte)((checksum[j] & 255 ^ S[t & 255 ^ buf[i + j] & 255] & 255 ^ 0) & 255);
        t = checksum[j] & 255;
        {
          if ((j ^ 0x80000000) >= (15 + 0x80000000))
          {
            break;
          }
        };
        j=j+1;
      }
      while (true);
    }
    bufSize = (tail & 0xFFFFFFFFL);
    // Ends once i reaches size - tail, the padded block's offset. Example size 20: i 0 reads buf,
    // i 16 reads digestBuf, then the loop stops.
    if (((i + 16) & 0xFFFFFFFFL) != ((size + 16 & 0xFFFFFFFFL) - bufSize))
    {
      i = i + (16);
    }
    else
    {
      break;
    }
  }
  i = 0;
  do
  {
    // Three sources: whole data blocks from buf, the padded block when i is the offset of the last
    // data block, and the checksum once i has passed size.
    if ((i + 16 ^ 0x80000000) > (size ^ 0x80000000))
    {
      if ((size ^ 0x80000000) < (i ^ 0x80000000))
      {
        // the block after the data is the checksum
        j = -1;
        do
        {
          j=j+1;
          // Work area layout: bytes 0..15 hold the state, 16..31 the block, 32..47 the state XOR
          // the block.
          padded[16 + j] = (byte)(checksum[j] & 255);
          padded[32 + j] = (byte)((padded[j] & 255 ^ checksum[j] & 255) & 255);
          {
            if ((j ^ 0x80000000) >= (15 + 0x80000000))
            {
              break;
            }
          };
        }
        while (true);
      }
      else
      {
        j = -1;
        do
        {
          j=j+1;
          padded[16 + j] = (byte)(digestBuf[j] & 255);
          padded[32 + j] = (byte)((padded[j] & 255 ^ digestBuf[j] & 255) & 255);
          {
            if ((j ^ 0x80000000) >= (15 + 0x80000000))
            {
              break;
            }
          };
        }
        while (true);
      }
    }
    else
    {
      j = -1;
      do
      {
        j=j+1;
        padded[16 + j] = (byte)(buf[i + j] & 255);
        padded[32 + j] = (byte)((padded[j] & 255 ^ buf[i + j] & 255) & 255);
        {
          if ((j ^ 0x80000000) >= (15 + 0x80000000))
          {
            break;
          }
        };
      }
      while (true);
    }
    // Eighteen passes over all 48 bytes: each byte is XORed with S[t] and becomes the new t, and
    // after pass k, t is advanced by k modulo 256.
    t = 0;
    k = -1;
    do
    {
      k=k+1;
      j = -1;
      do
      {
        j=j+1;
        padded[j] = (byte)((padded[j] & 255 ^ S[t] & 255 ^ 0) & 255);
        t = padded[j] & 255;
        {
          if (j >= (3 * 16 - 1))
          {
            break;
          }
        };
      }
      while (true);
      t = t + (k) & 255;
      {
        if (k >= 17)
        {
          break;
        }
      };
    }
    while (true);
    bufSize = (tail & 0xFFFFFFFFL);
    // The final block, the checksum, sits at offset size - tail + 16; size 20 runs i through 0, 16
    // and 32, three compressions.
    if (((i + 16) & 0xFFFFFFFFL) != ((size + 32 & 0xFFFFFFFFL) - bufSize))
    {
      i = i + (16);
    }
    else
    {
      break;
    }
  }
  while (true);
  // Packs bytes into words with the lowest-addressed byte least significant, so padded[0] is the
  // low byte of A.
  result.A = (padded[2] & 255) << 16 | (padded[3] & 255) << 24 | (padded[1] & 255) << 8 | padded[0] & 255;
  result.B = (padded[6] & 255) << 16 | (padded[7] & 255) << 24 | (padded[5] & 255) << 8 | padded[4] & 255;
  result.C = (padded[10] & 255) << 16 | (padded[11] & 255) << 24 | (padded[9] & 255) << 8 | padded[8] & 255;
  result.D = (padded[14] & 255) << 16 | (padded[15] & 255) << 24 | (padded[13] & 255) << 8 | padded[12] & 255;
  return result;
}

/**
 * Zeroes the checksum, buffer, state and both counters; call before feeding an MD2 context.
 */
public static final void initializeMD2(TMD2Context ctx)
{
  ctx.Size = 0;
  system.fillchar(ctx.Checksum,16,(byte)0);
  system.fillchar(ctx.Buffer,16,(byte)0);
  system.fillchar(ctx.State,16,(byte)0);
  ctx.BufSize = 0;
}

/**
 * Compresses one 16-byte block starting at offset into ctx.State and updates ctx.Checksum; block
 * must hold at least offset + 16 bytes.
 */
static final void md2ProcessBlock(TMD2Context ctx,byte[] block,int offset)
{
  byte[] work = new byte[3 * 16];
  int t;
  int i;
  int j;

  SBBufferUtils.sbMove(ctx.State,0,work,0,16);
  SBBufferUtils.sbMove(block,offset,work,16,16);
  i = -1;
  do
  {
    i=i+1;
    work[2 * 16 + i] = (byte)((block[offset + i] & 255 ^ ctx.State[i] & 255) & 255);
    {
      if (i >= 15)
      {
        break;
      }
    };
  }
  while (true);
  // Eighteen passes with t starting at 0 and advanced by the pass number after each pass, as in
  // the one-shot hashMD2.
  t = 0;
  j = -1;
  do
  {
    j=j+1;
    i = -1;
    do
    {
      i=i+1;
      work[i] = (byte)((S[t] & 255 ^ work[i] & 255) & 255);
      t = work[i] & 255;
      {
        if (i >= (3 * 16 - 1))
        {
          break;
        }
      };
    }
    while (true);
    t = t + (j) & 255;
    {
      if (j >= 17)
      {
        break;
      }
    };
  }
  while (true);
  SBBufferUtils.sbMove(work,0,ctx.State,0,16);
  // The checksum chain starts from the last checksum byte, which is the t that the one-shot
  // hashMD2 carries between blocks, so chunked and one-shot hashing build the same checksum.
  t = ctx.Checksum[15] & 255;
  j = -1;
  do
  {
    j=j+1;
    ctx.Checksum[j] = (byte)((ctx.Checksum[j] & 255 ^ S[t ^ block[offset + j] & 255] & 255 ^ 0) & 255);
    t = ctx.Checksum[j] & 255;
    {
      if (j >= (15))
      {
        break;
      }
    };
  }
  while (true);
}

/**
 * Appends 16 - BufSize bytes, each of that value, which completes a block since BufSize stays
 * below 16, then hashes the checksum as one more 16-byte block and reads the digest from State.
 * Example: BufSize 5 gives eleven bytes of 11. The context is not reset.
 */
public static final TMessageDigest128 finalizeMD2(TMD2Context ctx)
{
  TMessageDigest128 result;
  byte[] padded = new byte[0];
  byte i;
  int k;
  int last;
  byte[] var;
  byte[][] paddedRef;

  result=new TMessageDigest128();
  padded = (byte[])system.fpc_setlength_dynarr_generic(padded,new byte[16],false,true);
  i = (byte)(16 - ctx.BufSize);
  last = 15 - ctx.BufSize;
  k=0;
  while (true)
  {
    if (k > last)
    {
      break;
    }
    padded[k] = i;
    if (k==last) break;
    k++;
  }
  hashMD2(ctx,padded,0,i & 255);
  // The checksum is copied only after the padding block has updated it, so it covers the padding
  // too.
  SBBufferUtils.sbMove(ctx.Checksum,0,padded,0,16);
  hashMD2(ctx,padded,0,16);
  result.A = (ctx.State[2] & 255) << 16 | (ctx.State[3] & 255) << 24 | (ctx.State[1] & 255) << 8 | ctx.State[0] & 255;
  result.B = (ctx.State[6] & 255) << 16 | (ctx.State[7] & 255) << 24 | (ctx.State[5] & 255) << 8 | ctx.State[4] & 255;
  result.C = (ctx.State[10] & 255) << 16 | (ctx.State[11] & 255) << 24 | (ctx.State[9] & 255) << 8 | ctx.State[8] & 255;
  result.D = (ctx.State[14] & 255) << 16 | (ctx.State[15] & 255) << 24 | (ctx.State[13] & 255) << 8 | ctx.State[12] & 255;
  paddedRef = new byte[1][];
  system.fpc_initialize_array_dynarr(paddedRef,0);
  paddedRef[0] = padded;
  SBUtils.releaseArray(paddedRef);
  var = paddedRef[0];
  return result;
}

/**
 * Tops up ctx.Buffer from buf at offset and returns if it is still short of 16 bytes; otherwise
 * hashes it, then hashes whole blocks directly from buf and keeps the remainder. Example: BufSize
 * 10 and size 40 take 6 bytes to fill the buffer, two blocks from buf, and leave 2 bytes buffered.
 */
public static final void hashMD2(TMD2Context ctx,byte[] buf,int offset,int size)
{
  int sz;
  int bufSize;

  sz = size;
  ctx.Size = ctx.Size + ((sz & 0xFFFFFFFF));
  // At most the room left in the buffer; with size 0 nothing moves and the call returns below,
  // since BufSize stays under 16.
  bufSize = (int)SBUtils.min(16 - ctx.BufSize,(long)sz);
  SBBufferUtils.sbMove(buf,offset,ctx.Buffer,ctx.BufSize,bufSize);
  ctx.BufSize = ctx.BufSize + (bufSize);
  if (ctx.BufSize < 16)
  {
    return;
  }
  md2ProcessBlock(ctx,ctx.Buffer,0);
  ctx.BufSize = 0;
  offset = offset + (bufSize);
  bufSize = size - bufSize;
  while (true)
  {
    if (bufSize < 16)
    {
      break;
    }
    md2ProcessBlock(ctx,buf,offset);
    offset = offset + (16);
    bufSize = bufSize - (16);
  }
  SBBufferUtils.sbMove(buf,offset,ctx.Buffer,0,bufSize);
  ctx.BufSize = bufSize;
}

}
