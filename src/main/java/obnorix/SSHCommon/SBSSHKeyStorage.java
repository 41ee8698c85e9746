/*
 * Turns passphrases into symmetric keys, computes keyed digests, and builds RSA and DSA
 * private-key blobs. It also scans CR/LF-delimited lines and writes length-prefixed integers. Key
 * derivation offers two schemes that build keys from pieces of several digests, plus one that
 * delegates to Argon2. The blob builders convert the raw components into a buffer through
 * key-material encoders, using a two-pass "ask for size, then fill" call. All methods are static
 * and keep no state between calls; hash and key objects are created per call and freed in finally
 * blocks.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBArgon2;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBMath;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TLInt;
import obnorix.Base.TMessageDigest160;
import obnorix.Base.TMessageDigest256;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

public final class SBSSHKeyStorage
{
    /**
     * Public non-final statics shared across the process, so changing one affects every later
     * reader.
     */
    public static int DefaultSSHKeyType = 2;
    public static int DefaultSSHKeyIterations = 20;
    public static int DefaultSSHMemoryCost = 8192;
    public static int DefaultSSHParallelism = 1;
    public static final int ALGORITHM_RSA = 0;
    public static final int ALGORITHM_DSS = 1;
    public static final int ALGORITHM_ECDSA = 2;
    public static final int ALGORITHM_EDDSA = 3;
    public static final int ALGORITHM_NOT_SPECIFIED = 65535;
    /**
     * Error codes occupy the contiguous range 3329 to 3339.
     */
    public static final int SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY = 3329;
    public static final int SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY = 3330;
    public static final int SB_ERROR_SSH_KEYS_FILE_READ_ERROR = 3331;
    public static final int SB_ERROR_SSH_KEYS_FILE_WRITE_ERROR = 3332;
    public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM = 3333;
    public static final int SB_ERROR_SSH_KEYS_INTERNAL_ERROR = 3334;
    public static final int SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL = 3335;
    public static final int SB_ERROR_SSH_KEYS_NO_PRIVATE_KEY = 3336;
    public static final int SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE = 3337;
    public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_PEM_ALGORITHM = 3338;
    public static final int SB_ERROR_SSH_KEYS_UNSUPPORTED_CURVE = 3339;
    
    /**
     * Builds a 24-byte key from two digests: bytes 0..15 are the first 16 bytes of H(passphrase),
     * and bytes 16..23 are the first 8 bytes of H(passphrase || those 16 bytes).
     */
    final static byte[] sshcomDeriveKey(byte[] passphrase)
    {
        byte[] key;
        byte[] pp = new byte[0];
        TElHashFunction hf = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
        try
        {
            // A null passphrase is hashed as zero bytes rather than failing.
            int lim = passphrase != null ? passphrase.length : 0;
            hf.update(passphrase, 0, lim);
            // The first digest is kept as a 24-byte array; only its first 16 bytes feed the second
            // hash and end up in the key.
            byte[] sha512 = (byte[]) system.fpc_setlength_dynarr_generic(hf.finish(), new byte[24], false, true);
            // Reset is needed so the second digest does not continue from the first hash state.
            hf.reset();
            lim = passphrase != null ? passphrase.length : 0;
            hf.update(passphrase, 0, lim);
            hf.update(sha512, 0, 16);
            pp = hf.finish();
            // The key reuses the 24-byte first digest, so bytes 16..23 are overwritten below and
            // never keep first-digest data.
            key = (byte[]) system.fpc_setlength_dynarr_generic(sha512, new byte[24], false, true);
            SBBufferUtils.sbMove(pp, 0, key, 16, 8);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { hf });
            // The second digest is wiped after its 8 bytes are copied; the returned key is not
            // released here.
            SBUtils.releaseArray(new byte[][] { pp });
        }
        return key;
    }
    
    /**
     * Converts raw RSA components into an encoded private-key blob, computing the two CRT
     * exponents d mod (p-1) and d mod (q-1) from the primes. When keep is true, the order of P and
     * Q is first checked against iQMP.
     */
    final static byte[] buildPKCSRSABlob(byte[] modulus, byte[] exponent, byte[] privateExponent, byte[] P, byte[] Q, byte[] iQMP, boolean keep)
    {
        TSBInteger size = new TSBInteger();
        byte[] result = new byte[0];
        byte[] nullstr1 = new byte[0];
        byte[] nullstr2 = new byte[0];
        byte[] nullstr3 = new byte[0];
        TLInt[] ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt p = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt q = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt dp = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt iqmp = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt t1 = ref[0];
        try
        {
            ref = new TLInt[] { p };
            SBMath.pointerToLInt(ref, P);
            p = ref[0];
            ref = new TLInt[] { q };
            SBMath.pointerToLInt(ref, Q);
            q = ref[0];
            // If (Q * iQMP) mod P is not 1, P and Q are swapped so that iQMP stays the inverse of
            // the second prime modulo the first; without keep, no check is made.
            if (keep)
            {
                ref = new TLInt[] { iqmp };
                SBMath.pointerToLInt(ref, iQMP);
                iqmp = ref[0];
                ref = new TLInt[] { t1 };
                SBMath.lMult(q, iqmp, ref);
                t1 = ref[0];
                ref = new TLInt[] { dp };
                SBMath.lModEx(t1, p, ref);
                dp = ref[0];
                // (Q * iQMP) mod P must be 1, otherwise the primes are swapped
                if (dp.Length != 1 || dp.Digits[0] != 1)
                {
                    ref = new TLInt[] { p };
                    TLInt[] other = { q };
                    SBMath.lSwap(ref, other);
                    p = ref[0];
                    q = other[0];
                    byte[] tmpstr2 = P;
                    P = Q;
                    Q = tmpstr2;
                }
            }
            // The decrement must follow any swap so that the first CRT exponent is taken modulo
            // the first prime minus one.
            ref = new TLInt[] { p };
            SBMath.lDec(ref);
            p = ref[0];
            ref = new TLInt[] { q };
            SBMath.lDec(ref);
            q = ref[0];
            ref = new TLInt[] { dp };
            // dp is reused here: it held the swap check result and now holds the private exponent
            // d.
            SBMath.pointerToLInt(ref, privateExponent);
            dp = ref[0];
            ref = new TLInt[] { t1 };
            SBMath.lModEx(dp, p, ref);
            t1 = ref[0];
            // Digits are 32-bit, so the byte length is the digit count times 4; for example, 32
            // digits give a 128-byte buffer.
            int lim = t1.Length << 2;
            nullstr1 = (byte[]) system.fpc_setlength_dynarr_generic(nullstr1, new byte[lim], false, true);
            byte[][] buf = { nullstr1 };
            int[] bufLen = { lim };
            SBMath.lIntToPointer(t1, buf, bufLen);
            nullstr1 = buf[0];
            ref = new TLInt[] { t1 };
            // The second CRT exponent uses q-1, which was computed above, and goes into nullstr2.
            SBMath.lModEx(dp, q, ref);
            t1 = ref[0];
            lim = t1.Length << 2;
            nullstr2 = (byte[]) system.fpc_setlength_dynarr_generic(nullstr2, new byte[lim], false, true);
            buf = new byte[][] { nullstr2 };
            bufLen = new int[] { lim };
            SBMath.lIntToPointer(t1, buf, bufLen);
            nullstr2 = buf[0];
        }
        finally
        {
            SBMath.lDestroy(new TLInt[] { p });
            SBMath.lDestroy(new TLInt[] { q });
            SBMath.lDestroy(new TLInt[] { dp });
            SBMath.lDestroy(new TLInt[] { iqmp });
            SBMath.lDestroy(new TLInt[] { t1 });
        }
        // A size of 0 together with the empty nullstr3 turns the first encode call into a length
        // query.
        TSBInteger.assign(0).fpcDeepCopy(size);
        
        TElRSAKeyMaterial key = new TElRSAKeyMaterial();
        try
        {
            int emLen = 0;
            int exlen = 0;
            int pvex = 0;
            byte[] nullstr1PvEx = nullstr1;
            int nullstr1Len = 0;
            byte[] nullstr2PvEx = nullstr2;
            int nullstr2Len = 0;
            byte[] iQMPPvEx = iQMP;
            int iQMPLen = 0;
            int frstLen = 0;
            int secLen = 0;
            byte[] frstPvEx = P;
            byte[] secPvEx = Q;
            if (modulus != null)
                emLen = modulus.length;
            if (exponent != null)
                exlen = exponent.length;
            if (privateExponent != null)
                pvex = privateExponent.length;
            if (P != null)
                frstLen = P.length;
            if (Q != null)
                secLen = Q.length;
            if (nullstr1PvEx != null)
                nullstr1Len = nullstr1PvEx.length;
            if (nullstr2PvEx != null)
                nullstr2Len = nullstr2PvEx.length;
            if (iQMP == null)
                iQMPLen = 0;
            else
                iQMPLen = iQMPPvEx.length;
            // The first pass only reports the needed blob length in size; no output is written
            // into the empty buffer.
            key.encodePrivateKey(modulus, 0, emLen, exponent, 0, exlen, privateExponent, 0, pvex, frstPvEx, 0, frstLen, secPvEx, 0, secLen, nullstr1PvEx, 0, nullstr1Len, nullstr2PvEx, 0, nullstr2Len, iQMPPvEx, 0, iQMPLen, nullstr3, 0, size);
            // The output buffer is allocated at exactly the reported length before the second
            // pass.
            byte[] nullstr3PvEx = (byte[]) system.fpc_setlength_dynarr_generic(nullstr3, new byte[TSBInteger.assign(size)], false, true);
            // The lengths are recomputed with the same null-as-zero rule so that both passes see
            // identical inputs.
            if (modulus == null)
                emLen = 0;
            else
                emLen = modulus.length;
            if (exponent == null)
                exlen = 0;
            else
                exlen = exponent.length;
            if (privateExponent == null)
                pvex = 0;
            else
                pvex = privateExponent.length;
            if (P == null)
                frstLen = 0;
            else
                frstLen = P.length;
            if (Q == null)
                secLen = 0;
            else
                secLen = Q.length;
            if (nullstr1PvEx == null)
                nullstr1Len = 0;
            else
                nullstr1Len = nullstr1PvEx.length;
            if (nullstr2PvEx == null)
                nullstr2Len = 0;
            else
                nullstr2Len = nullstr2PvEx.length;
            if (iQMPPvEx == null)
                iQMPLen = 0;
            else
                iQMPLen = iQMPPvEx.length;
            key.encodePrivateKey(modulus, 0, emLen, exponent, 0, exlen, privateExponent, 0, pvex, frstPvEx, 0, frstLen, secPvEx, 0, secLen, nullstr1PvEx, 0, nullstr1Len, nullstr2PvEx, 0, nullstr2Len, iQMPPvEx, 0, iQMPLen, nullstr3PvEx, 0, size);
            // The result is trimmed to the size written back by the second pass, which may be
            // smaller than the allocation.
            result = (byte[]) system.fpc_setlength_dynarr_generic(nullstr3PvEx, new byte[TSBInteger.assign(size)], false, true);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { key });
            // P and Q may have been swapped above; both local references are released, and so are
            // the caller's arrays they point to.
            SBUtils.releaseArray(new byte[][] { P });
            SBUtils.releaseArray(new byte[][] { Q });
        }
        return result;
    }
    
    /**
     * Encodes DSA parameters p, q, g, the public value y and the private value x into a
     * private-key blob. Any null component is passed as zero length.
     */
    final static byte[] buildPKCSDSSBlob(byte[] p, byte[] q, byte[] g, byte[] y, byte[] x)
    {
        byte[] result = new byte[0];
        byte[] nullstr = new byte[0];
        
        TElDSAKeyMaterial key = new TElDSAKeyMaterial();
        try
        {
            int pLen = 0;
            int qLen = 0;
            int gLen = 0;
            int yLen = 0;
            int xLen = 0;
            if (p != null)
                pLen = p.length;
            if (q != null)
                qLen = q.length;
            if (g != null)
                gLen = g.length;
            if (y != null)
                yLen = y.length;
            if (x != null)
                xLen = x.length;
            
            byte[][] blob = new byte[][] { nullstr };
            int[] length = new int[] { 0 };
            // With an empty blob and a length of 0, this call only reports the required size in
            // length[0].
            key.encodePrivateKey(p, 0, pLen, q, 0, qLen, g, 0, gLen, y, 0, yLen, x, 0, xLen, blob, 0, length);
            nullstr = (byte[]) system.fpc_setlength_dynarr_generic(blob[0], new byte[length[0]], false, true);
            if (p == null)
                pLen = 0;
            else
                pLen = p.length;
            if (q == null)
                qLen = 0;
            else
                qLen = q.length;
            if (g == null)
                gLen = 0;
            else
                gLen = g.length;
            if (y == null)
                yLen = 0;
            else
                yLen = y.length;
            if (x == null)
                xLen = 0;
            else
                xLen = x.length;
            blob = new byte[][] { nullstr };
            // The second pass writes into the buffer sized from the first pass; length[0] is
            // updated again and used to trim.
            key.encodePrivateKey(p, 0, pLen, q, 0, qLen, g, 0, gLen, y, 0, yLen, x, 0, xLen, blob, 0, length);
            result = (byte[]) system.fpc_setlength_dynarr_generic(blob[0], new byte[length[0]], false, true);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { key });
        }
        
        return result;
    }
    
    /**
     * Builds a 32-byte key: the 20-byte H(00 00 00 00 || phrase) followed by the first 12 bytes of
     * H(00 00 00 01 || phrase).
     */
    final static byte[] puTTYDeriveKey(String passphrase)
    {
        byte[] sha1 = new byte[0];
        byte[] phrase = new byte[0];
        byte[] key = new byte[0];
        TElHashFunction hf = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        
        try
        {
            phrase = SBUtils.bytesOfString(passphrase);
            // A 4-byte big-endian counter, starting at zero, is hashed before the passphrase
            // bytes.
            sha1 = (byte[]) system.fpc_setlength_dynarr_generic(sha1, new byte[4], false, true);
            SBBufferUtils.fillChar(sha1, 4, (byte) 0, 0);
            hf.update(sha1, 0, 4);
            hf.update(phrase, 0, phrase != null ? phrase.length : 0);
            byte[] sha_out1 = hf.finish();
            hf.reset();
            // Only the low byte changes, making the counter big-endian 1 for the second digest.
            sha1[3] = 1;
            hf.update(sha1, 0, 4);
            hf.update(phrase, 0, phrase != null ? phrase.length : 0);
            sha1 = hf.finish();
            // The first digest fills bytes 0..19; bytes 20..31 are then overwritten with the
            // second digest, giving 20 + 12 = 32 bytes.
            key = (byte[]) system.fpc_setlength_dynarr_generic(sha_out1, new byte[32], false, true);
            SBBufferUtils.sbMove(sha1, 0, key, 20, 12);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { hf });
            SBUtils.releaseArrays(new byte[][] { sha1 }, new byte[][] { phrase });
        }
        
        return key;
    }
    
    /**
     * Derives keyLength bytes from the passphrase and salt with Argon2, passing cost, parallelism
     * and phraseLen straight through along with fixed mode arguments.
     */
    final static byte[] puTTYDeriveKeyV3(String phrase, int phraseLen, int cost, int parallelism, int keyLength, byte[] salt)
    {
        byte[] key = new byte[0];
        
        byte[] phr = SBUtils.bytesOfString(phrase);
        
        key = SBArgon2.argon2Hash(cost, parallelism, keyLength, phr, salt, 80, phraseLen, 19);
        
        // The passphrase bytes are wiped once hashing finishes; the derived key is returned
        // unreleased.
        SBUtils.releaseArray(new byte[][] { phr });
        
        return key;
    }
    
    /**
     * Computes an HMAC over message with 64-byte blocks and 20-byte digests. The HMAC key is the
     * hash of a fixed prefix followed by the key string's bytes.
     */
    final static TMessageDigest160 puTTYHMACSimple(String key, byte[] message)
    {
        TMessageDigest160 digest = new TMessageDigest160();
        byte[] keyBytes = new byte[0];
        byte[] inBlock = new byte[0];
        byte[] outBlock = new byte[0];
        byte[] innerDigest = new byte[0];
        byte[] outerDigest = new byte[0];
        
        TElHashFunction innerHF;
        TElHashFunction outerHF;
        int i;
        
        // The prefix makes the MAC key depend on both a constant and the passphrase, so an empty
        // key string still gives a non-empty input.
        keyBytes = SBBufferUtils.sbConcatArrays(TByteArrayConst.assign(SBSSHConstants.PUTTYKEY_MAC_BEGIN), SBUtils.bytesOfString(key));
        
        TElHashFunction hf = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        byte[] sha1;
        try
        {
            int keyBytesLen = keyBytes != null ? keyBytes.length : 0;
            hf.update(keyBytes, 0, keyBytesLen);
            sha1 = hf.finish();
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { hf });
        }
        
        // inner padding: hashed key XOR 0x36, padded to a 64-byte block
        inBlock = (byte[]) system.fpc_setlength_dynarr_generic(outBlock, new byte[64], false, true);
        // keyLen must not exceed 64, or the pad fill below would get a negative count.
        int keyLen = sha1 != null ? sha1.length : 0;
        for (i = 0; i <= keyLen - 1; i++)
        {
            inBlock[i] = (byte) ((sha1[i] & 0xFF) ^ 0x36);
        }
        
        // Example: with a 20-byte hashed key, bytes 0..19 hold key XOR 0x36 and bytes 20..63 hold
        // 0x36, matching a zero-padded key XORed with ipad.
        SBBufferUtils.fillChar(inBlock, 64 - keyLen, (byte) 0x36, keyLen);
        innerHF = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        outerHF = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
        try
        {
            // Both pad blocks are absorbed before the message, which lets the single inBlock
            // buffer be reused for the outer pad and then wiped.
            innerHF.update(inBlock, 0, 64);
            
            // outer padding: hashed key XOR 0x5c
            for (i = 0; i <= keyLen - 1; i++)
            {
                inBlock[i] = (byte) ((sha1[i] & 0xFF) ^ 0x5c);
            }
            
            SBBufferUtils.fillChar(inBlock, 64 - keyLen, (byte) 0x5c, keyLen);
            outerHF.update(inBlock, 0, 64);
            
            // The pad block is zeroed as soon as both hash states hold it, before the message is
            // processed.
            system.fillchar(inBlock, 64, (byte) 0);
            innerHF.update(message, 0, message != null ? message.length : 0);
            innerDigest = innerHF.finish();
            // Only the first 20 bytes of the inner digest are fed to the outer hash.
            outerHF.update(innerDigest, 0, 20);
            outerDigest = outerHF.finish();
            SBBufferUtils.binaryToDigest(outerDigest, digest);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { innerHF });
            SBUtils.freeAndNil(new Object[] { outerHF });
            SBUtils.releaseArray(new byte[][] { innerDigest });
            SBUtils.releaseArray(new byte[][] { outerDigest });
            SBUtils.releaseArray(new byte[][] { inBlock });
            SBUtils.releaseArray(new byte[][] { keyBytes });
        }
        
        return digest;
    }
    
    /**
     * Computes a keyed digest of message through the library's HMAC key material and stores the
     * bytes in a 256-bit digest.
     */
    final static TMessageDigest256 puTTYHMACSimpleV3(byte[] key, byte[] message)
    {
        TMessageDigest256 digest = new TMessageDigest256();
        TElHMACKeyMaterial km = new TElHMACKeyMaterial(null);
        try
        {
            km.setKey(key);
            byte[] ba = TElHashFunction.hash(TElHashFunction.class, 29443, km, message);
            // The hash output is copied from offset 0 into the fixed-size digest record.
            SBBufferUtils.byteArrayToDigest256(ba, 0, digest);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { km });
        }
        
        return digest;
    }
    
    /**
     * Advances position[0] past any run of CR or LF bytes and decrements size[0] once per byte
     * skipped. For example, "\r\nA" with size 3 ends with position moved by 2 and size 1.
     */
    final static void skipEOL(byte[] buffer, int[] position, int[] size)
    {
        int pos = position[0];
        // Scanning stops at the first other byte or when size reaches 0, so an empty range changes
        // nothing.
        while (size[0] > 0)
        {
            if ((buffer[pos] & 0xFF) == 13 || (buffer[pos] & 0xFF) == 10)
            {
                pos++;
                position[0] = pos;
                size[0]--;
            }
            else
                break;
        }
    }
    
    /**
     * Returns the count of bytes before the first CR or LF or before the end of size. check
     * reports whether a colon appeared in that span. For example, "Key: x\r\n" returns 6 with
     * check true.
     */
    final static int getLine(byte[] buffer, int position, int size, TSBBoolean check)
    {
        // check is cleared first, so a stale true from an earlier line cannot leak through.
        TSBBoolean.assign(false).fpcDeepCopy(check);
        int result = 0;
        int pos = position;
        
        while (size > 0)
        {
            if ((buffer[pos] & 0xFF) == 13 || (buffer[pos] & 0xFF) == 10)
            {
                break;
            }
            if ((buffer[pos] & 0xFF) == 0x3a)
            {
                TSBBoolean.assign(true).fpcDeepCopy(check);
            }
            pos++;
            size--;
            result++;
        }
        
        return result;
    }
    
    /**
     * Writes value as a 4-byte big-endian length followed by its bytes. Unless noZeros is set, a
     * zero byte is inserted when the top bit is set.
     */
    final static byte[] writeInt(byte[] value, boolean noZeros)
    {
        byte[] result = new byte[0];
        
        int len = 0;
        int shift = 0;
        
        if (value != null)
            len = value.length;
        
        // a leading zero byte keeps a value with the high bit set positive
        if (!noZeros && (value != null ? value.length : 0) > 0)
        {
            if ((value[0] & 0xFF) >= 0x80)
            {
                len++;
                shift = 1;
            }
        }
        
        // The length is split into four bytes, most significant first; a null value gives length
        // 0.
        result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[4], false, true);
        result[0] = (byte) ((len & 0xFF000000) >>> 24);
        result[1] = (byte) ((len & 0x00FF0000) >>> 16);
        result[2] = (byte) ((len & 0x0000FF00) >>> 8);
        result[3] = (byte) (len & 0x000000FF);
        
        // Example: {0x80, 0x01} becomes 00 00 00 03 00 80 01, or 00 00 00 02 80 01 when noZeros is
        // true.
        if (!(shift == 0))
            result = SBBufferUtils.sbConcatArrays(result, SBBufferUtils.getByteArrayFromByte((byte)0), value);
        else
            result = SBBufferUtils.sbConcatArrays(result, value);
        return result;
    }
    
}
