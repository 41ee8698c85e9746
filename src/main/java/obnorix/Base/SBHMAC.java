/*
 * Computes HMAC message authentication codes over MD5, SHA-1, SHA-224, SHA-256, SHA-384 and
 * SHA-512. MD5 and SHA-1 have a one-shot form and a streaming form; the SHA-2 variants are
 * streaming only. For MD5 and SHA-1 the work is done block by block: the key, hashed first if
 * longer than a block, is XORed into inner and outer pads. The inner pad block and the message
 * then go through SBMD.internalMD5 or SBSHA.internalSHA1 with hand-built final padding, and the
 * resulting chaining words are appended to the outer pad and hashed once more. The SHA-2 variants
 * hand the inner hash to an SBSHA2 context and keep only the outer pad. Streaming use needs the
 * order initialize, any number of hash calls, then finalize on one context, which carries the
 * state between calls.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Holds no state of its own, so everything that lives across calls sits in the context objects
 * passed in.
 */
public final class SBHMAC
{
    /**
     * One-shot HMAC-MD5 over the first bufSize bytes of buffer. It compresses the 64-byte inner
     * pad, then the whole data blocks read directly from buffer, then the final padded block or
     * blocks built in workbuf. It finishes by hashing the 80-byte outer pad plus inner digest with
     * SBMD.hashMD5. bufSize must not exceed buffer.length, since data is read straight from
     * buffer.
     */
    public static  final TMessageDigest128 hashMACMD5(byte[] buffer, int bufSize, byte[] key)
    {
        TMessageDigest128 result = new TMessageDigest128();
        // The key area is one MD5 block; shorter keys stay zero-padded to 64 bytes by the zeroing
        // below.
        byte[] alignedKey = new byte[64];
        byte[] i_key_pad = new byte[64];
        byte[] workbuf = new byte[0], o_key_pad = new byte[0];
        // workbuf holds up to two final blocks (128 bytes): the trailing partial data, the 0x80
        // marker, zero fill and the 8-byte length.
        workbuf = (byte[])system.fpc_setlength_dynarr_generic(workbuf, new byte[128], false, true);;
        // o_key_pad is 80 bytes: 64 bytes of outer pad followed by the 16-byte inner MD5 result
        // written after the loop.
        o_key_pad = (byte[])system.fpc_setlength_dynarr_generic(o_key_pad, new byte[80], false, true);;
        SBBufferUtils.zeroBytes(alignedKey, 0, 64);
        // Keys longer than 64 bytes are replaced by their 16-byte MD5 digest; a key of exactly 64
        // bytes is used as is. A null key copies nothing, so alignedKey stays all zero.
        if (key != null && key.length > 64)
        {
            SBMD.hashMD5(key, (key != null ? key.length : 0)).fpcDeepCopy(result);
            byte[] keyBytes = SBBufferUtils.digestToByteArray128(result);
            SBBufferUtils.sbMove(keyBytes, 0, alignedKey, 0, (keyBytes != null ? keyBytes.length : 0));
        }
        else
            SBBufferUtils.sbMove(key, 0, alignedKey, 0, (key != null ? key.length : 0));
        // Each pad byte is the key byte XORed with 0x36 (inner) or 0x5C (outer), so zero bytes
        // past the key become plain 0x36 or 0x5C.
        for (int j = 0; j < 64; j++)
        {
            i_key_pad[j] = (byte)(((alignedKey[j] & 0xFF) ^ 0x36) & 255);
            o_key_pad[j] = (byte)(((alignedKey[j] & 0xFF) ^ 0x5C) & 255);
        }
        long finalCount;
        int padlen;
        // Bit count of the inner message, which is the 64-byte ipad block plus the data. For
        // example, bufSize 100 gives (100 + 64) * 8 = 1312.
        finalCount = ((((long)bufSize + 64) << 3));
        
        // MD5 stores the bit count as a 64-bit little-endian value.
        byte[] finalBits = SBBufferUtils.getByteArrayFromInt64LE(finalCount);
        byte[] finalBuf = workbuf;
        // resMod counts the data bytes left after the last whole 64-byte block, and padlen brings
        // marker and zeros up to 8 bytes before a block boundary. Example: bufSize 100 gives
        // resMod 36 and padlen 20, so the length lands at offset 56 and one final block suffices.
        // bufSize 60 gives padlen 60 and the length at 120, so two final blocks are needed.
        int resMod = bufSize & 63;
        if (resMod < 56)
            padlen = 56 - resMod;
        else
            padlen = 120 - resMod;
        // The 128-byte work buffer is cleared before the tail is built, so the padding bytes are
        // zero.
        SBBufferUtils.zeroBytes(finalBuf);
        // The 0x80 marker sits right after the leftover bytes; the copy that follows fills only
        // indices below resMod, so it leaves the marker intact.
        finalBuf[resMod] = (byte)128;
        // Copies the leftover tail to the front, e.g. bytes 64..99 when bufSize is 100.
        SBBufferUtils.sbMove(buffer, (bufSize - resMod), finalBuf, 0, resMod);        
        SBBufferUtils.sbMove(finalBits, 0, finalBuf, (resMod + padlen), 8);
        int a, b, c, d;
        // These are the standard MD5 starting chaining values; a..d carry the running inner state
        // across every stage.
        a = 0x67452301;
        b = 0xefcdab89;
        c = 0x98badcfe;
        d = 0x10325476;
        // mem receives each 64-byte block as 16 words before compression.
        int[] mem = SBBufferUtils.newUInt32Array(16);
        // stage 0 hashes the inner key pad, the following stages the data and the padding
        for (int stage = 0; stage <= (bufSize + padlen + 8); stage += 64)
        {
            // The block source depends on the stage. While stage <= bufSize it is the data at
            // stage - 64. Once stage passes bufSize, the first final block comes from
            // finalBuf[0..63]. A stage more than 64 past bufSize takes the second final block at
            // finalBuf[64..127]. Trace for bufSize 100: stage 64 reads buffer[0..63], stage 128
            // reads finalBuf[0..63], and the loop then ends because 192 exceeds 128.
            if (stage != 0)
            {
                if (bufSize < stage)
                {
                    if ((bufSize + 64) < stage)
                        SBBufferUtils.sbMove(finalBuf, 64, mem, 0, 64);
                    else
                        SBBufferUtils.sbMove(finalBuf, 0, mem, 0, 64);
                }
                else
                    SBBufferUtils.sbMove(buffer, (stage - 64), mem, 0, 64);
            }
            else
                SBBufferUtils.sbMove(i_key_pad, 0, mem, 0, 64);
            // internalMD5 updates its arguments through one-element arrays, so the values are
            // copied back into a..d after each call.
            int[] refA = new int[]{a};
            int[] refB = new int[]{b};
            int[] refC = new int[]{c};
            int[] refD = new int[]{d};
            SBMD.internalMD5(mem, refA, refB, refC, refD);
            a = refA[0];
            b = refB[0];
            c = refC[0];
            d = refD[0];
        }
        // The inner digest is written little-endian into bytes 64..79, right after the outer pad:
        // a, then b, c, d, each low byte first.
        o_key_pad[64] = (byte)(a & 255);
                //a SHR 0x8 AND 0xFF
        o_key_pad[65] = (byte)((int)Long.divideUnsigned((a & 65280), 256) & 255);
                //a SHR 0x10 AND 0xFF
        o_key_pad[66] = (byte)((int)Long.divideUnsigned((a & 16711680), 65536) & 255);
                //a SHR 0x18
        o_key_pad[67] = (byte)((int)Long.divideUnsigned((a & 4278190080L), 16777216) & 255);
        o_key_pad[68] = (byte)(b & 255);	 //b SHR 0x8 AND 0xFF
        o_key_pad[69] = (byte)((int)Long.divideUnsigned((b & 65280), 256) & 255);
                //b SHR 0x10 AND 0xFF
        o_key_pad[70] = (byte)((int)Long.divideUnsigned((b & 16711680), 65536) & 255);
                //b SHR 0x18
        o_key_pad[71] = (byte)((int)Long.divideUnsigned((b & 4278190080L), 16777216) & 255);
        o_key_pad[72] = (byte)(c & 255);	 //c SHR 0x8 AND 0xFF
        o_key_pad[73] = (byte)((int)Long.divideUnsigned((c & 65280), 256) & 255);
                //c SHR 0x10 AND 0xFF
        o_key_pad[74] = (byte)((int)Long.divideUnsigned((c & 16711680), 65536) & 255);
                //c SHR 0x18
        o_key_pad[75] = (byte)((int)Long.divideUnsigned((c & 4278190080L), 16777216) & 255);
        o_key_pad[76] = (byte)(d & 255);
                //d SHR 0x8 AND 0xFF
        o_key_pad[77] = (byte)((int)Long.divideUnsigned((d & 65280), 256) & 255);
                //d SHR 0x10 AND 0xFF
        o_key_pad[78] = (byte)((int)Long.divideUnsigned((d & 16711680), 65536) & 255);
                //d SHR 0x18
        o_key_pad[79] = (byte)((int)Long.divideUnsigned((d & 4278190080L), 16777216) & 255);
        // The outer hash over pad plus inner digest gives the MAC; result held the key digest
        // earlier and is overwritten here.
        SBMD.hashMD5(o_key_pad, (o_key_pad != null ? o_key_pad.length : 0)).fpcDeepCopy(result);
        return result;
    }

    /**
     * Starts a streaming HMAC-MD5. It prepares the context buffers, derives both pads from the
     * key, and compresses the inner pad block into A..D, so later hashMACMD5 calls continue
     * straight with message data. Call it before hashMACMD5 or finalizeMACMD5 on the same context.
     */
    public static  final void initializeMACMD5(TMACMD5Context ctx, byte[] key)
    {
        TMessageDigest128 result = new TMessageDigest128();
        // Size counts message bytes only; finalizeMACMD5 adds the 64 pad bytes when it builds the
        // bit count.
        ctx.Size = 0;
        // Arrays of the right length are reused rather than replaced. iKey and oKey are not
        // cleared because the pad loop rewrites all 64 pad bytes. Buffer and NKey are cleared
        // because they may still hold data or a shorter key from earlier use.
        if (ctx.iKey == null || ((ctx.iKey != null ? ctx.iKey.length : 0) != 64))
            ctx.iKey = SBBufferUtils.newByteArray(64);
        if (ctx.oKey == null || ((ctx.oKey != null ? ctx.oKey.length : 0) != 80))
            ctx.oKey = SBBufferUtils.newByteArray(80);
        if (ctx.Buffer == null || ((ctx.Buffer != null ? ctx.Buffer.length : 0) != 64))
            ctx.Buffer = SBBufferUtils.newByteArray(64);
        else
            SBBufferUtils.zeroBytes(ctx.Buffer);
        ctx.BufSize = 0;

        // NKey receives the key, zero-padded to 64 bytes.
        if (ctx.NKey == null || ((ctx.NKey != null ? ctx.NKey.length : 0) != 64))
            ctx.NKey = SBBufferUtils.newByteArray(64);
        else
            SBBufferUtils.zeroBytes(ctx.NKey);
        // Long keys shrink to their 16-byte MD5 digest, which is then released; shorter keys are
        // copied and stay zero-padded.
        if (key != null && key.length > 64)
        {
            SBMD.hashMD5(key, (key != null ? key.length : 0)).fpcDeepCopy(result);
            byte[] keyBytes = SBBufferUtils.digestToByteArray128(result);
            SBBufferUtils.sbMove(keyBytes, 0, ctx.NKey, 0, (keyBytes != null ? keyBytes.length : 0));
            {
                byte[][] releaser_ = new byte[][]{keyBytes};
                SBUtils.releaseArray(releaser_);
            }
        }
        else
            SBBufferUtils.sbMove(key, 0, ctx.NKey, 0, (key != null ? key.length : 0));
        // NKey is 64 bytes long here, so the loop covers exactly the 64 pad bytes of iKey and
        // oKey; oKey[64..79] is filled by finalizeMACMD5.
        for (int j = 0; j <= ((ctx.NKey != null ? ctx.NKey.length : 0) - 1); j++)
        {
            ctx.iKey[j] = (byte)(((ctx.NKey[j] & 0xFF) ^ 0x36) & 255);
            ctx.oKey[j] = (byte)(((ctx.NKey[j] & 0xFF) ^ 0x5C) & 255);
        }
        ctx.A = 0x67452301;
        ctx.B = 0xefcdab89;
        ctx.C = 0x98badcfe;
        ctx.D = 0x10325476;
        int[] mem = SBBufferUtils.newUInt32Array(16);
        // The inner pad is the first block of the inner hash; it is compressed now, so it never
        // needs to be buffered.
        SBBufferUtils.sbMove(ctx.iKey, 0, mem, 0, 64);
        int[] refA = new int[]{ctx.A};
        int[] refB = new int[]{ctx.B};
        int[] refC = new int[]{ctx.C};
        int[] refD = new int[]{ctx.D};
        SBMD.internalMD5(mem, refA, refB, refC, refD);
        ctx.A = refA[0];
        ctx.B = refB[0];
        ctx.C = refC[0];
        ctx.D = refD[0];
        {
            int[][] releaser_ = new int[][]{mem};
            SBUtils.releaseArray(releaser_, 0);
        }
    }

    /**
     * Feeds message bytes into a streaming HMAC-MD5 in 64-byte blocks. A partial block is held in
     * ctx.Buffer, with its length in ctx.BufSize, and the next call completes and compresses it
     * first. A null or empty buffer changes nothing.
     */
    public static  final void hashMACMD5(TMACMD5Context ctx, byte[] buffer)
    {
        int ptr;
        int[] mem;
        int cc;
        if (buffer == null)
            cc = 0;
        else
            cc = buffer.length;
        if (cc == 0)
            return;
        // Size grows by every byte passed in, buffered or not, because the final bit count needs
        // the full total.
        ctx.Size += cc;
        mem = SBBufferUtils.newUInt32Array(16);
        if (ctx.BufSize <= 0)
            ptr = 0;
        else
        {
            // ptr is both how many bytes complete the held partial block and where the rest of the
            // input starts. Example: with BufSize 10 and 100 new bytes, 54 bytes finish the block,
            // which is compressed, and 46 remain from offset 54.
            ptr = (64 - ctx.BufSize);
            // New bytes that do not fill the block are only appended.
            if (cc < ptr)
            {
                SBBufferUtils.sbMove(buffer, 0, ctx.Buffer, ctx.BufSize, cc);
                ctx.BufSize += cc;
                return;
            }
            else
            {
                SBBufferUtils.sbMove(buffer, 0, ctx.Buffer, ctx.BufSize, ptr);
                cc = (cc - ptr);
                SBBufferUtils.sbMove(ctx.Buffer, 0, mem, 0, 64);
                int[] refA = new int[]{ctx.A};
                int[] refB = new int[]{ctx.B};
                int[] refC = new int[]{ctx.C};
                int[] refD = new int[]{ctx.D};
                SBMD.internalMD5(mem, refA, refB, refC, refD);
                ctx.A = refA[0];
                ctx.B = refB[0];
                ctx.C = refC[0];
                ctx.D = refD[0];
                // The held block has been consumed, so the buffer counts as empty again.
                ctx.BufSize = 0;
            }
        }
        // j is the offset, past ptr, of the next unread block; the loop ends only through the
        // break or return below.
        for (int j = 0;j>=0;)
        {
            if (cc < 64)
            {
                // If the input ended exactly on a block boundary, nothing is buffered and BufSize
                // stays 0.
                if (cc <= 0)
                    break;
                // The short tail goes to the start of Buffer for the next call or for
                // finalizeMACMD5. Continuing the example, input bytes 54..99 go to Buffer[0..45]
                // and BufSize becomes 46.
                SBBufferUtils.sbMove(buffer, (j + ptr), ctx.Buffer, 0, cc);
                ctx.BufSize = cc;
                return;
            }
            SBBufferUtils.sbMove(buffer, (j + ptr), mem, 0, 64);
            int[] refA = new int[]{ctx.A};
            int[] refB = new int[]{ctx.B};
            int[] refC = new int[]{ctx.C};
            int[] refD = new int[]{ctx.D};
            SBMD.internalMD5(mem, refA, refB, refC, refD);
            ctx.A = refA[0];
            ctx.B = refB[0];
            ctx.C = refC[0];
            ctx.D = refD[0];
            j = (j + 64);
            cc = (cc - 64);
        }
    }

    /**
     * Copies count bytes of buffer, starting at startOffs, into a new array and passes it to the
     * array form. A count of 0 makes an empty copy, which the array form ignores.
     */
    public static  final void hashMACMD5(TMACMD5Context ctx, byte[] buffer, int startOffs, int count)
    {
        byte[] data = new byte[0];
        data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[count], false, true);;
        SBBufferUtils.sbMove(buffer, startOffs, data, 0, count);
        hashMACMD5(ctx, data);
        {
            byte[][] releaser_ = new byte[][]{data};
            SBUtils.releaseArray(releaser_);
        }
    }

    /**
     * Completes the inner MD5 with the buffered tail and padding, then hashes the outer pad plus
     * inner digest. It writes the inner digest into ctx.oKey[64..79] and leaves A..D at the
     * finished inner state with Size and BufSize unchanged. Run initializeMACMD5 again before
     * starting another message.
     */
    public static  final TMessageDigest128 finalizeMACMD5(TMACMD5Context ctx)
    {
        TMessageDigest128 _Result = new TMessageDigest128();
        byte[] result = new byte[128];
        SBBufferUtils.zeroBytes(result, 0, 128);
        long finalCount;
        int padlen;
        // The bit count includes the 64-byte inner pad compressed at initialization. Example: Size
        // 100 gives (64 + 100) * 8 = 1312.
        if (ctx.iKey == null)
            finalCount = (((0 + (long)ctx.Size) << 3));
        else
            finalCount = (((((ctx.iKey != null ? ctx.iKey.length : 0) + (long)ctx.Size) << 3)));
        // padlen puts the length field at offset 56, or at 120 in a second block when 56 or more
        // bytes are held. Example: BufSize 36 gives padlen 20 and one block; BufSize 60 gives 60
        // and two blocks.
        if ((56 - ctx.BufSize) > 0)
            padlen = 56 - ctx.BufSize;
        else
            padlen = 120 - ctx.BufSize;
        if (ctx.BufSize > 0)
            SBBufferUtils.sbMove(ctx.Buffer, 0, result, 0, ctx.BufSize);
        // The 0x80 marker follows the held bytes; the rest of result is already zero.
        result[ctx.BufSize] = (byte)128;
        // Writes the bit count as a 64-bit little-endian value in the last 8 bytes of the padded
        // tail.
        SBBufferUtils.sbMove(SBBufferUtils.getByteArrayFromInt64LE(finalCount), 0, result, ((ctx.BufSize + padlen)), 8);
        int[] mem = SBBufferUtils.newUInt32Array(16);
        SBBufferUtils.sbMove(result, 0, mem, 0, 64);
        int[] refA = new int[]{ctx.A};
        int[] refB = new int[]{ctx.B};
        int[] refC = new int[]{ctx.C};
        int[] refD = new int[]{ctx.D};
        SBMD.internalMD5(mem, refA, refB, refC, refD);
        ctx.A = refA[0];
        ctx.B = refB[0];
        ctx.C = refC[0];
        ctx.D = refD[0];
        // A second block is needed only when marker and length do not fit in the first, that is
        // when BufSize is 56 or more.
        if (((ctx.BufSize + padlen + 8) > 64))
        {
            SBBufferUtils.sbMove(result, 64, mem, 0, 64);
            int[] refA2 = new int[]{ctx.A};
            int[] refB2 = new int[]{ctx.B};
            int[] refC2 = new int[]{ctx.C};
            int[] refD2 = new int[]{ctx.D};
            SBMD.internalMD5(mem, refA2, refB2, refC2, refD2);
            ctx.A = refA2[0];
            ctx.B = refB2[0];
            ctx.C = refC2[0];
            ctx.D = refD2[0];
        }
        // The four chaining words are laid out low byte first after the 64-byte outer pad, the
        // same layout as the one-shot form.
        int a0 = ctx.A & 255;				//ctx.a AND 0xFF
        ctx.oKey[64] = (byte)a0;
	 //ctx.a SHR 0x8 AND 0xFF
        int a1 = (int)Long.divideUnsigned((ctx.A & 65280), 256) & 255;
        ctx.oKey[65] = (byte)a1;				//0xFF00
                //ctx.a SHR 0x10 AND 0xFF
        int a2 = (int)Long.divideUnsigned((ctx.A & 16711680), 65536) & 255;
        ctx.oKey[66] = (byte)a2;			//0xFF0000
                //ctx.a SHR 0x18
        int a3 = (int)Long.divideUnsigned((ctx.A & 4278190080L), 16777216) & 255;
        ctx.oKey[67] = (byte)a3;		//0xFF000000
        int b0 = ctx.B & 255;				//ctx.b AND 0xFF
        ctx.oKey[68] = (byte)b0;
	 //ctx.b SHR 0x8 AND 0xFF
        int b1 = (int)Long.divideUnsigned((ctx.B & 65280), 256) & 255;
        ctx.oKey[69] = (byte)b1;				//0xFF00
                //ctx.b SHR 0x10 AND 0xFF
        int b2 = (int)Long.divideUnsigned((ctx.B & 16711680), 65536) & 255;
        ctx.oKey[70] = (byte)b2;			//0xFF0000
                //ctx.b SHR 0x18
        int b3 = (int)Long.divideUnsigned((ctx.B & 4278190080L), 16777216) & 255;
        ctx.oKey[71] = (byte)b3;		//0xFF000000
        int c0 = ctx.C & 255;				//ctx.c AND 0xFF
        ctx.oKey[72] = (byte)c0;
	 //ctx.c SHR 0x8 AND 0xFF
        int c1 = (int)Long.divideUnsigned((ctx.C & 65280), 256) & 255;
        ctx.oKey[73] = (byte)c1;				//0xFF00
                //ctx.c SHR 0x10 AND 0xFF
        int c2 = (int)Long.divideUnsigned((ctx.C & 16711680), 65536) & 255;
        ctx.oKey[74] = (byte)c2;			//0xFF0000
                //ctx.c SHR 0x18
        int c3 = (int)Long.divideUnsigned((ctx.C & 4278190080L), 16777216) & 255;
        ctx.oKey[75] = (byte)c3;		//0xFF000000
        int d0 = ctx.D & 255;				//ctx.d AND 0xFF
        ctx.oKey[76] = (byte)d0;
	 //ctx.d SHR 0x8 AND 0xFF
        int d1 = (int)Long.divideUnsigned((ctx.D & 65280), 256) & 255;
        ctx.oKey[77] = (byte)d1;				//0xFF00
                //ctx.d SHR 0x10 AND 0xFF
        int d2 = (int)Long.divideUnsigned((ctx.D & 16711680), 65536) & 255;
        ctx.oKey[78] = (byte)d2;			//0xFF0000
                //ctx.d SHR 0x18
        int d3 = (int)Long.divideUnsigned((ctx.D & 4278190080L), 16777216) & 255;
        ctx.oKey[79] = (byte)d3;		//0xFF000000
        // Hashing the 80-byte oKey, outer pad plus inner digest, yields the MAC.
        SBMD.hashMD5(ctx.oKey, (ctx.oKey != null ? ctx.oKey.length : 0)).fpcDeepCopy(_Result);
        return _Result;
    }

    /**
     * One-shot HMAC-SHA1 over the whole buffer, with null counted as empty. It uses the same stage
     * scheme as the MD5 one-shot but with big-endian words and length. It finishes by hashing the
     * 84-byte outer pad plus 20-byte inner digest with SBSHA.hashSHA1. o_key_pad receives the 0x36
     * pad compressed first, resbuf the 0x5C pad, and alignedKey the padded final block or blocks.
     */
    public static  final TMessageDigest160 hashMACSHA1(byte[] buffer, byte[] key)
    {
        TMessageDigest160 result = new TMessageDigest160();
        // alignedKey is 128 bytes so it can hold two final blocks; the key itself goes into
        // i_key_pad.
        byte[] alignedKey = new byte[128];
        byte[] i_key_pad = new byte[64];
        byte[] o_key_pad = new byte[64];
        int[] w = new int[0];
        byte[] v, resbuf = new byte[0];
        w = (int[])system.fpc_setlength_dynarr_generic(w, new int[80], false, true);;
        // resbuf holds 64 pad bytes plus 20 bytes for the inner digest.
        resbuf = (byte[])system.fpc_setlength_dynarr_generic(resbuf, new byte[84], false, true);;
        int bufSize = (buffer != null ? buffer.length : 0);
        SBBufferUtils.zeroBytes(alignedKey, 0, 128);
        SBBufferUtils.zeroBytes(i_key_pad, 0, 64);
        // Keys over 64 bytes become their 20-byte SHA-1 digest; other keys are copied and
        // zero-padded to 64.
        if (key != null && key.length > 64)
        {
            SBSHA.hashSHA1(key, (key != null ? key.length : 0)).fpcDeepCopy(result);
            byte[] keyBytes = SBBufferUtils.digestToByteArray160(result);
            SBBufferUtils.sbMove(keyBytes, 0, i_key_pad, 0, (keyBytes != null ? keyBytes.length : 0));
            {
                byte[][] releaser_ = new byte[][]{keyBytes};
                SBUtils.releaseArray(releaser_);
            }
        }
        else
            SBBufferUtils.sbMove(key, 0, i_key_pad, 0, (key != null ? key.length : 0));
        // o_key_pad gets the 0x36 pad, fed in as stage 0; resbuf gets the 0x5C pad for the outer
        // hash.
        for (int j = 0; j < 64; j++)
        {
            o_key_pad[j] = (byte)(((i_key_pad[j] & 0xFF) ^ 0x36) & 255);
            resbuf[j] = (byte)(((i_key_pad[j] & 0xFF) ^ 0x5C) & 255);
        }
        // Bit count of ipad plus data. Example: bufSize 100 gives 1312.
        long finalCount = ((((long)bufSize + 64) << 3));
        // paddedLength is the tail past the last whole block. padlen places the length at offset
        // 56, or at 120 when the tail is 56 bytes or more; in that case padlen 0 becomes 64.
        int paddedLength = (bufSize & 63);
        int padlen = 56 - paddedLength;
        if (padlen <= 0)
            padlen = 120 - paddedLength;
        // The tail is copied to the front of alignedKey and followed by the 0x80 marker.
        SBBufferUtils.sbMove(buffer, (bufSize - paddedLength), alignedKey, 0, paddedLength);
        alignedKey[paddedLength] = (byte)128;
        // SHA-1 stores the 64-bit bit count big-endian: the high word comes first, and each word
        // is written with v reversed so its top byte comes first.
        long hiLen = finalCount >>> 32;
        v = SBBufferUtils.getByteArrayFromDWordLE((int)hiLen);
        for (int j = 0; j < 4; j++)
            alignedKey[paddedLength + padlen + j] = (byte)(v[3 - j] & 255);
        v = SBBufferUtils.getByteArrayFromDWordLE((int)finalCount);
        for (int j = 0; j < 4; j++)
            alignedKey[paddedLength + padlen + 4 + j] = (byte)(v[3 - j] & 255);
        int a, b, c, d, e, tmp;
        a = 0x67452301;
        b = 0xefcdab89;
        c = 0x98badcfe;
        d = 0x10325476;
        e = 0xc3d2e1f0;
        // stage counts the bytes processed. Stage 0 is the 0x36 pad block; later stages pick their
        // source the same way as the MD5 one-shot.
        int stage = 0;
        for (;;)
        {
            if (stage != 0)
            {
                if (bufSize < stage)
                {
                    if ((bufSize + 64) < stage)
                        SBBufferUtils.sbMove(alignedKey, 64, w, 0, 64);
                    else
                        SBBufferUtils.sbMove(alignedKey, 0, w, 0, 64);
                }
                else
                    SBBufferUtils.sbMove(buffer, (stage - 64), w, 0, 64);
            }
            else
                SBBufferUtils.sbMove(o_key_pad, 0, w, 0, 64);
            // Rebuilds each of the first 16 words with v[0] as the top byte and v[3] as the
            // bottom, reversing the order getByteArrayFromDWordLE returns.
            for (int j = 0; j < 16; j++)
            {
                v = SBBufferUtils.getByteArrayFromDWordLE(w[j]);
                w[j] = (v[3] & 255) | ((v[2] & 255) << 0x8) | ((v[1] & 255) << 0x10) | ((v[0] & 255) << 0x18);
            }
            // Expands 16 words to 80. Each w[j + 1], for j from 15 to 78, is the 1-bit left
            // rotation of w[j - 2] ^ w[j - 7] ^ w[j - 13] ^ w[j - 15], i.e. w[t] built from
            // w[t-3], w[t-8], w[t-14] and w[t-16].
            for (int j = 15; j < 79; j++)
            {
                tmp = (w[j + 2 - 16 + 1] ^ w[j + 8 - 16 + 1] ^ w[j + 13 - 16 + 1] ^ w[j - 16 + 1]);
                w[j + 1] = ((tmp << 1) | (tmp >>> 31));
            }
            int[] refA = new int[]{a};
            int[] refB = new int[]{b};
            int[] refC = new int[]{c};
            int[] refD = new int[]{d};
            int[] refE = new int[]{e};
            SBSHA.internalSHA1(w, refA, refB, refC, refD, refE);
            a = refA[0];
            b = refB[0];
            c = refC[0];
            d = refD[0];
            e = refE[0];
            stage += 64;
            // The loop stops once stage covers the pad block, the data and the padded tail.
            // Example: bufSize 100 and padlen 20 give 192, which is three blocks: the pad block,
            // buffer[0..63] and alignedKey[0..63].
            if ((padlen + bufSize + 72) == stage)
                break;
        }
        // The inner digest words a..e are written big-endian into resbuf[64..83].
        v = SBBufferUtils.getByteArrayFromDWordLE(a);
        resbuf[64] = (byte)(v[3] & 255);
        resbuf[65] = (byte)(v[2] & 255);
        resbuf[66] = (byte)(v[1] & 255);
        resbuf[67] = (byte)(v[0] & 255);
        v = SBBufferUtils.getByteArrayFromDWordLE(b);
        resbuf[68] = (byte)(v[3] & 255);
        resbuf[69] = (byte)(v[2] & 255);
        resbuf[70] = (byte)(v[1] & 255);
        resbuf[71] = (byte)(v[0] & 255);
        v = SBBufferUtils.getByteArrayFromDWordLE(c);
        resbuf[72] = (byte)(v[3] & 255);
        resbuf[73] = (byte)(v[2] & 255);
        resbuf[74] = (byte)(v[1] & 255);
        resbuf[75] = (byte)(v[0] & 255);
        v = SBBufferUtils.getByteArrayFromDWordLE(d);
        resbuf[76] = (byte)(v[3] & 255);
        resbuf[77] = (byte)(v[2] & 255);
        resbuf[78] = (byte)(v[1] & 255);
        resbuf[79] = (byte)(v[0] & 255);
        v = SBBufferUtils.getByteArrayFromDWordLE(e);
        resbuf[80] = (byte)(v[3] & 255);
        resbuf[81] = (byte)(v[2] & 255);
        resbuf[82] = (byte)(v[1] & 255);
        resbuf[83] = (byte)(v[0] & 255);
        // The outer SHA-1 over the 0x5C pad plus inner digest gives the MAC.
        SBSHA.hashSHA1(resbuf, (resbuf != null ? resbuf.length : 0)).fpcDeepCopy(result);
        return result;
    }

    /**
     * Compresses one 64-byte block into ctx.A..E. It loads the block into w, reverses the byte
     * order of the first 16 words, expands to 80 words as in hashMACSHA1, and runs internalSHA1.
     * The block must hold at least 64 bytes.
     */
    static final void blockMACSHA1(byte[] block, TMACSHA1Context ctx)
    {
        int w[] = new int[0];
        int tmp;
        w = (int[])system.fpc_setlength_dynarr_generic(w, new int[80], false, true);
        SBBufferUtils.sbMove(block, 0, w, 0, 64);
        for (int i = 0; i < 16; i++)
        {
            byte v[] = SBBufferUtils.getByteArrayFromDWordLE(w[i]);
            w[i] = (v[3] & 255) | ((v[2] & 255) << 0x8) | ((v[1] & 255) << 0x10) | ((v[0] & 255) << 0x18);
        }
        for (int i = 15; i < 79; i++)
        {
            tmp = (w[i + 2 - 16 + 1] ^ w[i + 8 - 16 + 1] ^ w[i + 13 - 16 + 1] ^ w[i - 16 + 1]);
            w[i + 1] = ((tmp << 1) | (tmp >>> 31));
        }
        int[] refA = new int[]{ctx.A};
        int[] refB = new int[]{ctx.B};
        int[] refC = new int[]{ctx.C};
        int[] refD = new int[]{ctx.D};
        int[] refE = new int[]{ctx.E};
        SBSHA.internalSHA1(w, refA, refB, refC, refD, refE);
        ctx.A = refA[0];
        ctx.B = refB[0];
        ctx.C = refC[0];
        ctx.D = refD[0];
        ctx.E = refE[0];
    }

    /**
     * Starts a streaming HMAC-SHA1, like initializeMACMD5 but with five chaining words, an 84-byte
     * oKey and a 20-byte digest for keys over 64 bytes. The inner pad block is compressed at once
     * through blockMACSHA1, so later calls continue with message data.
     */
    public static  final void initializeMACSHA1(TMACSHA1Context ctx, byte[] key)
    {
        TMessageDigest160 result = new TMessageDigest160();
        ctx.Size = 0;
        if (ctx.Buffer == null || ((ctx.Buffer != null ? ctx.Buffer.length : 0) != 64))
            ctx.Buffer = SBBufferUtils.newByteArray(64);
        else
            SBBufferUtils.zeroBytes(ctx.Buffer);
        if (ctx.NKey == null || ((ctx.NKey != null ? ctx.NKey.length : 0) != 64))
            ctx.NKey = SBBufferUtils.newByteArray(64);
        else
            SBBufferUtils.zeroBytes(ctx.NKey);
        if (ctx.iKey == null || ((ctx.iKey != null ? ctx.iKey.length : 0) != 64))
            ctx.iKey = SBBufferUtils.newByteArray(64);
        // oKey holds 64 pad bytes plus room for the 20-byte inner digest that finalizeMACSHA1
        // writes.
        if (ctx.oKey == null || ((ctx.oKey != null ? ctx.oKey.length : 0) != 84))
            ctx.oKey = SBBufferUtils.newByteArray(84);
        ctx.BufSize = 0;
        // Long keys become their SHA-1 digest, which is then released; shorter keys are copied
        // into the zeroed NKey.
        if (key != null && key.length > 64)
        {
            SBSHA.hashSHA1(key, (key != null ? key.length : 0)).fpcDeepCopy(result);
            byte[] keyBytes = SBBufferUtils.digestToByteArray160(result);
            SBBufferUtils.sbMove(keyBytes, 0, ctx.NKey, 0, (keyBytes != null ? keyBytes.length : 0));
            {
                byte[][] releaser_ = new byte[][]{keyBytes};
                SBUtils.releaseArray(releaser_);
            }
        }
        else
            SBBufferUtils.sbMove(key, 0, ctx.NKey, 0, (key != null ? key.length : 0));
        for (int j = 0; j <= ((ctx.NKey != null ? ctx.NKey.length : 0) - 1); j++)
        {
            ctx.iKey[j] = (byte)(((ctx.NKey[j] & 0xFF) ^ 0x36) & 255);
            ctx.oKey[j] = (byte)(((ctx.NKey[j] & 0xFF) ^ 0x5C) & 255);
        }
        ctx.A = 0x67452301;
        ctx.B = 0xefcdab89;
        ctx.C = 0x98badcfe;
        ctx.D = 0x10325476;
        ctx.E = 0xc3d2e1f0;
        blockMACSHA1(ctx.iKey, ctx);
    }
    
    /**
     * Feeds the first bufSize bytes of buffer into a streaming HMAC-SHA1, with the same block
     * buffering as the MD5 array form. bufSize must not exceed buffer.length, and 0 changes
     * nothing. Whole blocks are staged in mem before blockMACSHA1 runs.
     */
    public static  final void hashMACSHA1(TMACSHA1Context ctx, byte[] buffer, int bufSize)
    {
    	int ptr;
    	byte[] mem = new byte[0];
    	
        if (bufSize == 0)
            return;
        ctx.Size += bufSize;
        if (ctx.BufSize <= 0)
            ptr = 0;
        else
        {
            // Example: BufSize 10 and bufSize 100 give ptr 54; the held block is completed and
            // compressed, and 46 bytes go on to the loop.
            ptr = (64 - ctx.BufSize);
            if (bufSize < ptr)
            {
                SBBufferUtils.sbMove(buffer, 0, ctx.Buffer, ctx.BufSize, bufSize);
                ctx.BufSize += bufSize;
                return;
            }
            else
            {
                SBBufferUtils.sbMove(buffer, 0, ctx.Buffer, ctx.BufSize, ptr);
                bufSize = (bufSize - ptr);
                blockMACSHA1(ctx.Buffer, ctx);
                ctx.BufSize = 0;
            }
        }
        // mem is the 64-byte staging area for each whole block taken from buffer.
        mem = (byte[])system.fpc_setlength_dynarr_generic(mem, new byte[64], false, true);;
        for (int j = 0;j>=0;)
        {
            if (bufSize < 64)
            {
                {
                    byte[][] releaser_ = new byte[][]{mem};
                    SBUtils.releaseArray(releaser_);
                }
                if (bufSize <= 0)
                    break;
                // The short tail is saved at the front of Buffer, and BufSize records its length
                // for the next call or finalizeMACSHA1.
                SBBufferUtils.sbMove(buffer, (j + ptr), ctx.Buffer, 0, bufSize);
                ctx.BufSize = bufSize;
                return;
            }
            SBBufferUtils.sbMove(buffer, (j + ptr), mem, 0, 64);
            blockMACSHA1(mem, ctx);
            j = (j + 64);
            bufSize = (bufSize - 64);
        }
    }

    /**
     * Completes the inner SHA-1 with the buffered tail and big-endian padding, writes the inner
     * digest into ctx.oKey[64..83], and hashes the 84-byte oKey. A..E are left at the finished
     * inner state, so run initializeMACSHA1 again before another message.
     */
    public static  final TMessageDigest160 finalizeMACSHA1(TMACSHA1Context ctx)
    {
        TMessageDigest160 _Result = new TMessageDigest160();
    	byte[] result = new byte[128]; 
    	byte[] extraBlock = new byte[0];

        SBBufferUtils.zeroBytes(result, 0,  128);
        
        long finalCount;
        byte v[];
        int padlen;
        // The bit count includes the 64-byte inner pad. Example: Size 100 gives (64 + 100) * 8 =
        // 1312.
        if (ctx.iKey == null)
        	finalCount = (((0 + (long)ctx.Size) << 3));
        else
        	finalCount = (((((ctx.iKey != null ? ctx.iKey.length : 0) + (long)ctx.Size) << 3)));
        // As in the MD5 form, the length lands at offset 56, or at 120 when 56 or more bytes are
        // held.
        if ((56 - ctx.BufSize) > 0)
            padlen = 56 - ctx.BufSize;
        else
            padlen = 120 - ctx.BufSize;
        if (ctx.BufSize > 0)
            SBBufferUtils.sbMove(ctx.Buffer, 0, result, 0, ctx.BufSize);

        // The length is written big-endian: the high 32 bits first, each word with its top byte
        // first.
        v = SBBufferUtils.getByteArrayFromDWordLE((int)(finalCount >>> 32));
        for (int j = 0; j < 4; j++)
            result[ctx.BufSize + padlen + j] = (byte)(v[3 - j] & 255);
        v = SBBufferUtils.getByteArrayFromDWordLE((int)finalCount);
        for (int j = 0; j < 4; j++)
            result[ctx.BufSize + padlen + 4 + j] = (byte)(v[3 - j] & 255);
        // The marker is set after the length, but they never overlap: the length starts at 56 or
        // beyond, and BufSize is at most 63.
        result[ctx.BufSize] = (byte)128;
        // padlen now holds the total size of the padded tail: one or two blocks
        padlen = ((ctx.BufSize + padlen + 8) > 64 ? 128 : 64);
        // Each block is copied into a separate 64-byte array because blockMACSHA1 reads from
        // offset 0.
        extraBlock = (byte[])system.fpc_setlength_dynarr_generic(extraBlock, new byte[64], false, true);;
        SBBufferUtils.sbMove(result, 0, extraBlock, 0, 64);
        blockMACSHA1(extraBlock, ctx);
        if (padlen == 128)
        {
            SBBufferUtils.sbMove(result, 64, extraBlock, 0, 64);
            blockMACSHA1(extraBlock, ctx);
        }
        {
            byte[][] releaser_ = new byte[][]{extraBlock};
            SBUtils.releaseArray(releaser_);
        }

        // Preparing output key:
        v = SBBufferUtils.getByteArrayFromDWordLE(ctx.A);
        // The inner digest words A..E are laid out big-endian in oKey[64..83], after the 64-byte
        // outer pad.
        ctx.oKey[64] = (byte)(v[3] & 255);
        ctx.oKey[65] = (byte)(v[2] & 255);
        ctx.oKey[66] = (byte)(v[1] & 255);
        ctx.oKey[67] = (byte)(v[0] & 255);
        v = SBBufferUtils.getByteArrayFromDWordLE(ctx.B);
        ctx.oKey[68] = (byte)(v[3] & 255);
        ctx.oKey[69] = (byte)(v[2] & 255);
        ctx.oKey[70] = (byte)(v[1] & 255);
        ctx.oKey[71] = (byte)(v[0] & 255);
        v = SBBufferUtils.getByteArrayFromDWordLE(ctx.C);
        ctx.oKey[72] = (byte)(v[3] & 255);
        ctx.oKey[73] = (byte)(v[2] & 255);
        ctx.oKey[74] = (byte)(v[1] & 255);
        ctx.oKey[75] = (byte)(v[0] & 255);
        v = SBBufferUtils.getByteArrayFromDWordLE(ctx.D);
        ctx.oKey[76] = (byte)(v[3] & 255);
        ctx.oKey[77] = (byte)(v[2] & 255);
        ctx.oKey[78] = (byte)(v[1] & 255);
        ctx.oKey[79] = (byte)(v[0] & 255);
        v = SBBufferUtils.getByteArrayFromDWordLE(ctx.E);
        ctx.oKey[80] = (byte)(v[3] & 255);
        ctx.oKey[81] = (byte)(v[2] & 255);
        ctx.oKey[82] = (byte)(v[1] & 255);
        ctx.oKey[83] = (byte)(v[0] & 255);
        // The outer SHA-1 over the 84-byte oKey gives the MAC.
        SBSHA.hashSHA1(ctx.oKey, (ctx.oKey != null ? ctx.oKey.length : 0)).fpcDeepCopy(_Result);
        return _Result;
    }

    /**
     * Copies the requested range with cloneArray, passes it to the array form with its full
     * length, then releases the copy.
     */
    public static  final void hashMACSHA1(TMACSHA1Context ctx, byte[] buffer, int startOffs, int count)
    {
        byte[] data = SBBufferUtils.cloneArray(buffer, startOffs, count);
        hashMACSHA1(ctx, data, (data != null ? data.length : 0));
        {
            byte[][] releaser_ = new byte[][]{data};
            SBUtils.releaseArray(releaser_);
        }
    }

    /**
     * Starts a streaming HMAC-SHA256 on top of an SBSHA2 context. The 0x36 pad is hashed into
     * ctx.Ctx at once, and only the 0x5C pad is kept in ctx.oKey for finalizeMACSHA256.
     */
    public static  final void initializeMACSHA256(TMACSHA256Context ctx, byte[] key)
    {
        TMessageDigest256 keyDigest =  new TMessageDigest256();
        byte[] alignedKey = new byte[64];
        byte[] i_key_pad = new byte[0];
        i_key_pad = (byte[])system.fpc_setlength_dynarr_generic(i_key_pad, new byte[64], false, true);;
        ctx.Ctx.initialize();
        // A 64-byte oKey is reused if present; the pad loop rewrites all of its bytes.
        if (ctx.oKey == null || ((ctx.oKey != null ? ctx.oKey.length : 0) != 64))
            ctx.oKey = SBBufferUtils.newByteArray(64);
        SBBufferUtils.zeroBytes(alignedKey, 0, 64);	
        // Keys over the 64-byte block size are replaced by their 32-byte SHA-256 digest; others
        // are zero-padded to 64.
        if (key != null && key.length > 64)
        {
            SBSHA2.hashSHA256(key, 0, (key != null ? key.length : 0)).fpcDeepCopy(keyDigest);
            byte[] keyBytes = SBBufferUtils.digestToByteArray256(keyDigest);
            SBBufferUtils.sbMove(keyBytes, 0, alignedKey, 0, (keyBytes != null ? keyBytes.length : 0));
            {
                byte[][] releaser_ = new byte[][]{keyBytes};
                SBUtils.releaseArray(releaser_);
            }
        }
        else
            SBBufferUtils.sbMove(key, 0, alignedKey, 0, (key != null ? key.length : 0));
        for (int i = 0; i < 64; i++)
        {
            i_key_pad[i] = (byte)(((alignedKey[i] & 0xFF) ^ 0x36) & 255);
            ctx.oKey[i] = (byte)(((alignedKey[i] & 0xFF) ^ 0x5C) & 255);
        }
        SBSHA2.initializeSHA256(ctx.Ctx);
        SBSHA2.hashSHA256(ctx.Ctx, i_key_pad, 0, (i_key_pad != null ? i_key_pad.length : 0));
    }

    /**
     * Finishes the inner hash from ctx.Ctx, then hashes oKey followed by the 32-byte inner digest
     * in a fresh outer context. To start another message, call initializeMACSHA256, which resets
     * ctx.Ctx and feeds the inner pad again.
     */
    public static  final TMessageDigest256 finalizeMACSHA256(TMACSHA256Context ctx)
    {
        TMessageDigest256 _Result = new TMessageDigest256();
        TMessageDigest256 innerDigest = new TMessageDigest256();
        TSHA256Context outerCtx = new TSHA256Context();
        SBSHA2.finalizeSHA256(ctx.Ctx).fpcDeepCopy(innerDigest);
        SBSHA2.initializeSHA256(outerCtx);
        SBSHA2.hashSHA256(outerCtx, ctx.oKey, 0, (ctx.oKey != null ? ctx.oKey.length : 0));
        SBSHA2.hashSHA256(outerCtx, SBBufferUtils.digestToByteArray256(innerDigest), 0, 32);
        SBSHA2.finalizeSHA256(outerCtx).fpcDeepCopy(_Result);
        return _Result;
    }
    
    /**
     * Message bytes go straight into the inner SHA-256 context; no buffering happens here.
     */
    public static  final void hashMACSHA256(TMACSHA256Context ctx, byte[] buffer, int startOffs, int count)
    {
        SBSHA2.hashSHA256(ctx.Ctx, buffer, startOffs, count);
    }
    
    /**
     * HMAC-SHA512 start, built like the SHA-256 one but with 128-byte blocks. Keys over 128 bytes
     * are replaced by their 64-byte digest, and both pads are 128 bytes.
     */
    public static  final void initializeMACSHA512(TMACSHA512Context ctx, byte[] key)
    {
        TMessageDigest512 keyDigest = new TMessageDigest512();
        byte[] alignedKey = new byte[128];
        byte[] i_key_pad = new byte[0];
        i_key_pad = (byte[])system.fpc_setlength_dynarr_generic(i_key_pad, new byte[128], false, true);;
        ctx.Ctx.initialize();
        if (ctx.oKey == null || ((ctx.oKey != null ? ctx.oKey.length : 0) != 128))
            ctx.oKey = SBBufferUtils.newByteArray(128);
        SBBufferUtils.zeroBytes(alignedKey, 0, 128);	
        if (key != null && key.length > 128)
        {
            SBSHA2.hashSHA512(key, 0, (key != null ? key.length : 0)).fpcDeepCopy(keyDigest);
            byte[] keyBytes = SBBufferUtils.digestToByteArray512(keyDigest);
            SBBufferUtils.sbMove(keyBytes, 0, alignedKey, 0, (keyBytes != null ? keyBytes.length : 0));
            {
                byte[][] releaser_ = new byte[][]{keyBytes};
                SBUtils.releaseArray(releaser_);
            }
        }
        else
            SBBufferUtils.sbMove(key, 0, alignedKey, 0, (key != null ? key.length : 0));
        for (int i = 0; i < 128; i++)
        {
            i_key_pad[i] = (byte)(((alignedKey[i] & 0xFF) ^ 0x36) & 255);
            ctx.oKey[i] = (byte)(((alignedKey[i] & 0xFF) ^ 0x5C) & 255);
        }
        SBSHA2.initializeSHA512(ctx.Ctx);
        SBSHA2.hashSHA512(ctx.Ctx, i_key_pad, 0, (i_key_pad != null ? i_key_pad.length : 0));
    }

    /**
     * The outer hash covers the 128-byte oKey followed by the 64-byte inner digest.
     */
    public static  final TMessageDigest512 finalizeMACSHA512(TMACSHA512Context ctx)
    {
        TMessageDigest512 _Result = new TMessageDigest512();
        TMessageDigest512 innerDigest = new TMessageDigest512();
        TSHA512Context outerCtx = new TSHA512Context();
        SBSHA2.finalizeSHA512(ctx.Ctx).fpcDeepCopy(innerDigest);
        SBSHA2.initializeSHA512(outerCtx);
        SBSHA2.hashSHA512(outerCtx, ctx.oKey, 0, (ctx.oKey != null ? ctx.oKey.length : 0));
        SBSHA2.hashSHA512(outerCtx, SBBufferUtils.digestToByteArray512(innerDigest), 0, 64);
        SBSHA2.finalizeSHA512(outerCtx).fpcDeepCopy(_Result);
        return _Result;
    }

    /**
     * Message bytes go straight into the inner SHA-512 context.
     */
    public static  final void hashMACSHA512(TMACSHA512Context ctx, byte[] buffer, int startOffs, int count)
    {
        SBSHA2.hashSHA512(ctx.Ctx, buffer, startOffs, count);
    }

    /**
     * HMAC-SHA224 shares TMACSHA256Context and the 64-byte block size; over-long keys become their
     * 28-byte SHA-224 digest.
     */
    public static  final void initializeMACSHA224(TMACSHA256Context ctx, byte[] key)
    {
        TMessageDigest224 keyDigest = new TMessageDigest224();
        byte[] alignedKey = new byte[64];
        byte[] i_key_pad = new byte[0];
        i_key_pad = (byte[])system.fpc_setlength_dynarr_generic(i_key_pad, new byte[64], false, true);;
        ctx.Ctx.initialize();
        if (ctx.oKey == null || ((ctx.oKey != null ? ctx.oKey.length : 0) != 64))
            ctx.oKey = SBBufferUtils.newByteArray(64);
        SBBufferUtils.zeroBytes(alignedKey, 0, 64);	
        if (key != null && key.length > 64)
        {
            SBSHA2.hashSHA224(key, 0, (key != null ? key.length : 0)).fpcDeepCopy(keyDigest);
            byte[] keyBytes = SBBufferUtils.digestToByteArray224(keyDigest);
            SBBufferUtils.sbMove(keyBytes, 0, alignedKey, 0, (keyBytes != null ? keyBytes.length : 0));
            {
                byte[][] releaser_ = new byte[][]{keyBytes};
                SBUtils.releaseArray(releaser_);
            }
        }
        else
            SBBufferUtils.sbMove(key, 0, alignedKey, 0, (key != null ? key.length : 0));
        for (int i = 0; i < 64; i++)
        {
            i_key_pad[i] = (byte)(((alignedKey[i] & 0xFF) ^ 0x36) & 255);
            ctx.oKey[i] = (byte)(((alignedKey[i] & 0xFF) ^ 0x5C) & 255);
        }
        SBSHA2.initializeSHA224(ctx.Ctx);
        SBSHA2.hashSHA224(ctx.Ctx, i_key_pad, 0, (i_key_pad != null ? i_key_pad.length : 0));
    }

    /**
     * The outer hash covers the 64-byte oKey followed by the 28-byte inner digest.
     */
    public static  final TMessageDigest224 finalizeMACSHA224(TMACSHA256Context ctx)
    {
        TMessageDigest224 _Result = new TMessageDigest224();
        TMessageDigest224 innerDigest = new TMessageDigest224();
        TSHA256Context outerCtx = new TSHA256Context();
        SBSHA2.finalizeSHA224(ctx.Ctx).fpcDeepCopy(innerDigest);
        SBSHA2.initializeSHA224(outerCtx);
        SBSHA2.hashSHA224(outerCtx, ctx.oKey, 0, (ctx.oKey != null ? ctx.oKey.length : 0));
        SBSHA2.hashSHA224(outerCtx, SBBufferUtils.digestToByteArray224(innerDigest), 0, 28);
        SBSHA2.finalizeSHA224(outerCtx).fpcDeepCopy(_Result);
        return _Result;
    }

    /**
     * Message bytes go straight into the inner SHA-224 context.
     */
    public static  final void hashMACSHA224(TMACSHA256Context ctx, byte[] buffer, int startOffs, int count)
    {
        SBSHA2.hashSHA224(ctx.Ctx, buffer, startOffs, count);
    }

    /**
     * HMAC-SHA384 runs on TMACSHA512Context with 128-byte blocks; keys over 128 bytes become their
     * 48-byte SHA-384 digest.
     */
    public static  final void initializeMACSHA384(TMACSHA512Context ctx, byte[] key)
    {
        TMessageDigest384 keyDigest = new TMessageDigest384();
        byte[] alignedKey = new byte[128];
        byte[] i_key_pad = new byte[0];
        i_key_pad = (byte[])system.fpc_setlength_dynarr_generic(i_key_pad, new byte[128], false, true);;
        ctx.Ctx.initialize();
        if (ctx.oKey == null || ((ctx.oKey != null ? ctx.oKey.length : 0) != 128))
            ctx.oKey = SBBufferUtils.newByteArray(128);
        SBBufferUtils.zeroBytes(alignedKey, 0, 128);	
        if (key != null && key.length > 128)
        {
            SBSHA2.hashSHA384(key, 0, (key != null ? key.length : 0)).fpcDeepCopy(keyDigest);
            byte[] keyBytes = SBBufferUtils.digestToByteArray384(keyDigest);
            SBBufferUtils.sbMove(keyBytes, 0, alignedKey, 0, (keyBytes != null ? keyBytes.length : 0));
            {
                byte[][] releaser_ = new byte[][]{keyBytes};
                SBUtils.releaseArray(releaser_);
            }
        }
        else
            SBBufferUtils.sbMove(key, 0, alignedKey, 0, (key != null ? key.length : 0));
        for (int i = 0; i < 128; i++)
        {
            i_key_pad[i] = (byte)(((alignedKey[i] & 0xFF) ^ 0x36) & 255);
            ctx.oKey[i] = (byte)(((alignedKey[i] & 0xFF) ^ 0x5C) & 255);
        }
        SBSHA2.initializeSHA384(ctx.Ctx);
        SBSHA2.hashSHA384(ctx.Ctx, i_key_pad, 0, (i_key_pad != null ? i_key_pad.length : 0));
    }

    /**
     * The outer hash covers the 128-byte oKey followed by the 48-byte inner digest.
     */
    public static  final TMessageDigest384 finalizeMACSHA384(TMACSHA512Context ctx)
    {
        TMessageDigest384 _Result =  new TMessageDigest384();
        TMessageDigest384 innerDigest = new TMessageDigest384();
        TSHA512Context outerCtx = new TSHA512Context();
        SBSHA2.finalizeSHA384(ctx.Ctx).fpcDeepCopy(innerDigest);
        SBSHA2.initializeSHA384(outerCtx);
        SBSHA2.hashSHA384(outerCtx, ctx.oKey, 0, (ctx.oKey != null ? ctx.oKey.length : 0));
        SBSHA2.hashSHA384(outerCtx, SBBufferUtils.digestToByteArray384(innerDigest), 0, 48);
        SBSHA2.finalizeSHA384(outerCtx).fpcDeepCopy(_Result);
        return _Result;
    }

    /**
     * Message bytes go straight into the inner SHA-384 context.
     */
    public static  final void hashMACSHA384(TMACSHA512Context ctx, byte[] buffer, int startOffs, int count)
    {
        SBSHA2.hashSHA384(ctx.Ctx, buffer, startOffs, count);
    }
}
