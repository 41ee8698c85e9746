/*
 * Keeps the evolving state of a two-sided exchange. A constructor stores the remote random and a
 * salt and derives FState by digesting both randoms, in an order set by the inner flag, with fixed
 * bytes. beginExchange and endExchange each derive a verificator from FState and the given
 * messages, then re-seed FState from that result, so every call changes the state seen by the
 * next. Both sides must therefore make the same calls in the same order with the same messages to
 * reach matching results.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class NeoExchangeState extends TObject
{
    /**
     * Current exchange state; replaced by each seedState call and expected to be at least 64 bytes
     * for the derivation paths.
     */
    byte[] FState;

    byte[] FRemoteRandom;

    /**
     * Salt that alone determines getRandom; 16 random bytes unless passed in.
     */
    byte[] FRandomSalt;

    boolean FInner;

    /**
     * Copies remote_random (null gives an empty array) and draws a fresh 16-byte salt before
     * deriving the state.
     */
    public NeoExchangeState(byte[] remote_random, boolean is_inner)
    {
        this.FRemoteRandom = (byte[]) system.fpc_setlength_dynarr_generic(FRemoteRandom, new byte[remote_random != null ? remote_random.length : 0], false, true);
        SBBufferUtils.sbMove(remote_random, 0, FRemoteRandom, 0, FRemoteRandom != null ? FRemoteRandom.length : 0);
        this.FRandomSalt = (byte[]) system.fpc_setlength_dynarr_generic(FRandomSalt, new byte[16], false, true);
        SBRandom.sbRndGenerate(FRandomSalt, 0, FRandomSalt != null ? FRandomSalt.length : 0);
        this.FInner = is_inner;
        internalGenerateState();
    }

    /**
     * Same as the other constructor but takes the salt from the caller at its given length, so a
     * side that knows the salt can rebuild the same state.
     */
    public NeoExchangeState(byte[] remote_random, byte[] random_salt, boolean is_inner)
    {
        this.FRemoteRandom = (byte[]) system.fpc_setlength_dynarr_generic(FRemoteRandom, new byte[remote_random != null ? remote_random.length : 0], false, true);
        SBBufferUtils.sbMove(remote_random, 0, FRemoteRandom, 0, FRemoteRandom != null ? FRemoteRandom.length : 0);
        this.FRandomSalt = (byte[]) system.fpc_setlength_dynarr_generic(FRandomSalt, new byte[random_salt != null ? random_salt.length : 0], false, true);
        SBBufferUtils.sbMove(random_salt, 0, FRandomSalt, 0, FRandomSalt != null ? FRandomSalt.length : 0);
        this.FInner = is_inner;
        internalGenerateState();
    }

    /**
     * Depends only on FRandomSalt, so the same salt always yields the same 32 bytes.
     */
    final public byte[] getRandom()
    {
        return internalGetRandom();
    }

    final byte[] internalGetRandom()
    {
        byte[] result = new byte[]{};
        // Digests the salt followed by two fixed strings; the loop below reads tmp[x + 32] up to x
        // = 31, so the digest must be at least 64 bytes or indexing fails.
        byte[] tmp = SBUtils.eatAndDigest(SBBufferUtils.sbConcatArrays(FRandomSalt, SBUtils.bytesOfString("20.0.8385.0"), SBUtils.bytesOfString("F0310683EA522C5E")));
        result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[32], false, true);
        int _to = result != null ? result.length : 0;
        int x = -1;
        // folds the two halves of the digest together
        do
        {
            x++;
            // Byte x of the result is byte x XOR byte x + 32 of the digest, giving 32 bytes from
            // the first 64.
            result[x] = (byte) ((tmp[x] ^ tmp[x + 32]) & 0xFF);
        }
        while (_to > x + 1);
        tmp = null;
        return result;
    }

    final void internalGenerateState()
    {
        byte[] els = new byte[]{};
        // The outer side puts the remote random first and its own random second; the inner side
        // reverses this.
        if (!FInner)
        {
            els = SBBufferUtils.sbConcatArrays(FRemoteRandom, getRandom());
        }
        else
        {
            els = SBBufferUtils.sbConcatArrays(getRandom(), FRemoteRandom);
        }
        var t = new byte[]{};
        // Four zero bytes appended after the product string bytes as the last digest input.
        t = (byte[]) system.fpc_setlength_dynarr_generic(t, new byte[4], false, true);
        t[0] = 0;
        t[1] = ((byte) 0);
        t[2] = ((byte) 0);
        t[3] = ((byte) 0);
        FState = SBUtils.eatAndDigest(SBBufferUtils.sbConcatArrays(els, SBUtils.bytesOfString(SBUtils.SB_CNX_PROD), t));
        els = null;
    }

    /**
     * Builds a 512-byte buffer filled with 0x41 (is_a) or 153, overlays up to 512 bytes of dec,
     * then digests buffer, FState and msg together repeatedly.
     */
    final byte[] calculateVerificator(byte[] dec, byte[] msg, boolean is_a)
    {
        var verifMsg = new byte[]{};
        byte[] result = new byte[]{};
        // With FState null or shorter than 64 bytes the result is 64 random bytes instead of a
        // derived value.
        if (FState != null && FState.length >= 64)
        {
            // Start values differ by side, so is_a and !is_a give different round counts and
            // outputs from the same state.
            int sum = 0;
            if (!is_a)
            {
                sum = 0x67452301;
            }
            else
            {
                sum = 19088743;
            }
            int _to = (FState != null ? FState.length : 0) - 1;
            int x = -1;
            if (_to >= 0)
            {
                do
                {
                    x++;
                    // Adds every state byte as unsigned; overflow wraps, which the unsigned
                    // remainder below allows for.
                    sum = (sum + (FState[x] & 0xFF));
                }
                while (_to > x);
            }
            // The remainder lies in 0..257; for example a sum leaving 5 gives _to = 16 and 17
            // digest rounds.
            int xih = (int) ((((long) sum & 0xFFFFFFFFL) % 258));
            int c = 0;
            if (!is_a)
            {
                c = 153;
            }
            else
            {
                c = 0x41;
            }
            verifMsg = (byte[]) system.fpc_setlength_dynarr_generic(verifMsg, new byte[512], false, true);
            SBBufferUtils.fillChar(verifMsg, verifMsg != null ? verifMsg.length : 0, (byte) c, 0);
            SBBufferUtils.sbMove(dec, 0, verifMsg, 0, (int) SBUtils.min((long) (dec != null ? dec.length : 0), (long) (verifMsg != null ? verifMsg.length : 0)));
            x = -1;
            // x runs from 0 to xih + 11 inclusive, so 12 to 269 rounds.
            _to = xih + 11;
            if (_to >= 0)
            {
                while (true)
                {
                    x++;
                    verifMsg = SBUtils.eatAndDigest(SBBufferUtils.sbConcatArrays(verifMsg, FState, msg));
                    if (_to <= x)
                    {
                        break;
                    }
                }
            }
            result = verifMsg;
        }
        else
        {
            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[64], false, true);
            SBRandom.sbRndGenerate(result, 0, result != null ? result.length : 0);
        }
        verifMsg = null;
        return result;
    }

    /**
     * Replaces FState with a digest chain seeded from vect, or with 64 random bytes when FState is
     * null or shorter than 64.
     */
    final void seedState(byte[] vect)
    {
        var dec = new byte[]{};
        if (FState != null && FState.length >= 64)
        {
            int _to = (FState != null ? FState.length : 0) - 1;
            int x = -1;
            int s = 832058007;
            if (_to >= 0)
            {
                do
                {
                    x++;
                    // Each unsigned state byte is weighted by 37; the int sum wraps on overflow.
                    s = (s + 37 * (FState[x] & 0xFF));
                }
                while (_to > x);
            }
            // r lies in 0..169, so the loop below runs r + 16 rounds, 16 to 185; for example r = 4
            // gives 20 rounds.
            int r = (int) ((((long) s & 0xFFFFFFFFL) % 170));
            // At least 512 bytes; a longer vect keeps its full length, and the rest is filled with
            // 0x70.
            dec = (byte[]) system.fpc_setlength_dynarr_generic(dec, new byte[(int) SBUtils.max(vect != null ? vect.length : 0, 512L)], false, true);
            SBBufferUtils.fillChar(dec, dec != null ? dec.length : 0, (byte) 0x70, 0);
            SBBufferUtils.sbMove(vect, 0, dec, 0, vect != null ? vect.length : 0);
            x = -1;
            _to = r + 15;
            if (_to >= 0)
            {
                while (true)
                {
                    x++;
                    // Each round digests the previous value followed by the old FState, which
                    // stays fixed until the final assignment.
                    dec = SBUtils.eatAndDigest(SBBufferUtils.sbConcatArrays(dec, FState));
                    if (_to <= x)
                    {
                        break;
                    }
                }
            }
            FState = dec;
        }
        else
        {
            FState = (byte[]) system.fpc_setlength_dynarr_generic(FState, new byte[64], false, true);
            SBRandom.sbRndGenerate(FState, 0, FState != null ? FState.length : 0);
        }
        dec = null;
    }

    /**
     * Uses the is_a verificator with msg2 as the mixed-in message, then re-seeds, so calling it
     * twice gives different results.
     */
    final public byte[] beginExchange(byte[] msg1, byte[] msg2)
    {
        byte[] result = calculateVerificator(msg1, msg2, true);
        seedState(result);
        return result;
    }

    /**
     * Uses the other verificator with msg2 and msg3 joined, then re-seeds the state from the
     * result.
     */
    final public byte[] endExchange(byte[] msg1, byte[] msg2, byte[] msg3)
    {
        byte[] result = calculateVerificator(msg1, SBBufferUtils.sbConcatArrays(msg2, msg3), false);
        seedState(result);
        return result;
    }

    /**
     * Leaves every field null; the derivation methods then take their short-state paths.
     */
    public NeoExchangeState()
    {
    }

    public final byte[] getRandomSalt()
    {
        return FRandomSalt;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
