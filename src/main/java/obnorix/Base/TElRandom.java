/*
 * An RC4-style byte generator: a 256-entry permutation in sbox is keyed from seed bytes, and each
 * output byte advances genIndex and swapIndex, swaps two entries and emits the entry picked by
 * their sum. The constructors choose the seed source, either 64 SecureRandom bytes or the
 * little-endian bytes of a given long, and init sizes sbox and calls randomize. Later calls to
 * seed mix extra bytes into the current permutation rather than resetting it. sbox, genIndex and
 * swapIndex are shared by all methods, so init or randomize must run before generate.
 */
package obnorix.Base;

import java.security.SecureRandom;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElRandom extends TObject 
{
    /**
     * Output-phase counter, advanced by one modulo 256 before each generated byte.
     */
    int genIndex;
    
    /**
     * Second index into sbox; it is also the key-schedule accumulator and is reset to 0 after each
     * keying pass.
     */
    int swapIndex;
    
    byte[] sbox;
    
    /**
     * Set when SBRandom.G_UseSystemRandom is on at construction or when seedSystem runs; init uses
     * a fresh SecureRandom when this is null.
     */
    SecureRandom FProv;
    
    public TElRandom() 
    {
        if (!SBRandom.G_UseSystemRandom) 
        {
            FProv = null;
        } 
        else 
        {
            optionallyInitSystemRandom();
        }
        
        this.init();
    }
    
    /**
     * The long feeds init directly and SecureRandom is not used, so the same value always yields
     * the same permutation and the same output.
     */
    public TElRandom(long seedValue) 
    {
        if (!SBRandom.G_UseSystemRandom) 
        {
            FProv = null;
        } 
        else 
        {
            optionallyInitSystemRandom();
        }
        
        this.init(seedValue);
    }
    
    @Override
    public void Destroy() 
    {
        byte[][] tempBuffer = new byte[1][];
        
        tempBuffer[0] = sbox;
        
        SBUtils.releaseArray(tempBuffer);
        sbox = tempBuffer[0];
        FProv = null;
        super.Destroy();
    }
    
    /**
     * Resets sbox to the identity before keying, so any earlier seeding is discarded.
     */
    public final void randomize(byte[] seedBytes) 
    {
        byte[] tempSeedBuffer = new byte[256];
        int i = 0;
        int j = 0;
        int bitpos = 0;
        byte tempChar = 0;
        int seedLen = (seedBytes != null ? seedBytes.length : 0);
        
        do
        {
            sbox[i] = (byte) i;
            i++;
        } while (i <= 255);
        
        i = 0;
        j = 0;
        
        do
        {
            // Each seed byte fills four consecutive key slots, shifted right by 0, 1, 2 and 3
            // bits, so a byte 180 yields 180, 90, 45, 22; a 64-byte seed fills all 256 slots once,
            // and shorter seeds wrap back to their first byte.
            tempSeedBuffer[i] = (byte) (((seedBytes[j] & 0xff) >>> bitpos) & 0xff);
            bitpos++;
            
            if (bitpos > 3) 
            {
                bitpos = 0;
                j++;
                
                if (j >= seedLen) 
                {
                    j = 0;
                }
            }
            
            i++;
        } while (i < 256);
        
        swapIndex = 0;
        //Init
        i = 0;
        
        // Keying pass: swapIndex adds the current entry and the key slot modulo 256, and because
        // entries are only swapped, sbox stays a permutation of 0 to 255.
        do
        {
            j = tempSeedBuffer[i] & 0xff;
            tempChar = sbox[i];
            swapIndex = (swapIndex + (tempChar & 0xff) + j) % 256;
            sbox[i] = sbox[swapIndex];
            sbox[swapIndex] = tempChar;
            i++;
        } while (i < 256);
        
        // Both indices restart at zero, so the first generated byte steps genIndex to entry 1.
        swapIndex = 0;
        genIndex = 0;
    }
    
    /**
     * Fills output[0..length-1]; a length of 0 or less writes nothing.
     */
    public final void generate(byte[] output, int length) 
    {
        int len = length - 1;
        
        for (int i = 0; i <= len; i++)
        {
            genIndex = (genIndex + 1) % 256;
            byte tempChar = sbox[genIndex];
            swapIndex = (swapIndex + (tempChar & 0xff)) & 0xff;
            sbox[genIndex] = sbox[swapIndex];
            sbox[swapIndex] = tempChar;
            // The sum can reach 510 and is masked to a byte index, so 200 + 100 = 300 selects
            // entry 44.
            int idx = (sbox[genIndex] & 0xff) + (sbox[swapIndex] & 0xff);
            output[i] = sbox[idx & 0xff];
        }
    }

    /**
     * Generates into a temporary array, copies it to bs at offset and then releases the temporary.
     */
    public final void generate(byte[] bs, int offset, int length) 
    {
        byte[] tmpBuf = SBBufferUtils.newByteArray(length);
        byte[] lTmpBuf;
        
        this.generate(tmpBuf, length);
        SBBufferUtils.sbMove(tmpBuf, 0, bs, offset, length);
        lTmpBuf = tmpBuf;
        SBUtils.releaseArray(new byte[][] {lTmpBuf});
    }
    
    public final byte[] generate(int i) 
    {
        byte[] result = SBBufferUtils.newByteArray(i);
        
        generate(result, i);
        return result;
    }
    
    protected void init() 
    {
        sbox = (byte[]) system.fpc_setlength_dynarr_generic(sbox, new byte[256], false, true);
        byte[] seedBytes = new byte[64];
        SecureRandom seedSource = (FProv != null ? FProv : new SecureRandom());
        seedSource.nextBytes(seedBytes);
        randomize(seedBytes);
    }
    
    protected void init(long seedValue) 
    {
        sbox = (byte[]) system.fpc_setlength_dynarr_generic(sbox, new byte[256], false, true);
        byte[] seedBytes = SBBufferUtils.getByteArrayFromInt64LE(seedValue);
        randomize(seedBytes);
    }
    
    public final void seed(byte[] bs) 
    {
        seed(bs, 0, (bs != null ? bs.length : 0));
    }
    
    /**
     * Unlike randomize, this keeps the current sbox and permutes it further, so earlier seeding
     * still shapes the output; a length of 0 returns with the state unchanged.
     */
    public final void seed(byte[] bs, int offset, int length) 
    {
        byte[] tempSeedBuffer = new byte[256];
        int i = 0;
        
        if (length == 0) 
        {
            return;
        }
        
        //Spread the seed bytes over a 256-byte key buffer
        {
            int j = 0;
            int bitpos = 0;
            
            i = 0;
            j = 0;
            
            do
            {
                tempSeedBuffer[i] = (byte) (((bs[offset + j] & 0xff) >>> bitpos) & 0xff);
                bitpos = (bitpos + 1) & 0xffff;
                if (bitpos > 3) 
                {
                    bitpos = 0;
                    j = (j + 1) & 0xffff;
                    
                    if (j >= length) 
                    {
                        j = 0;
                    }
                }
                
                i = (i + 1) & 0xffff;
            } while (i < 256);
        }
        
        //Calculate permutations
        swapIndex = 0;
        {
            int j = 0;
            byte tempChar = 0;
            
            i = 0;
            
            do
            {
                j = tempSeedBuffer[i] & 0xff;
                tempChar = sbox[i];
                swapIndex = (swapIndex + (tempChar & 0xff) + j) % 256;
                sbox[i] = sbox[swapIndex];
                sbox[swapIndex] = tempChar;
                i++;
            } while (i < 256);
        }
        
        swapIndex = 0;
        
        genIndex = 0;
    }
    
    /**
     * Does nothing unless system randomness is enabled; otherwise it mixes 64 SecureRandom bytes
     * into the existing state through seed.
     */
    public final void seedSystem() 
    {
        byte[] initBuf = new byte[0];
        
        if (!SBRandom.G_UseSystemRandom) 
        {
            return;
        }
        optionallyInitSystemRandom();
        
        byte[] randomBytes = (byte[]) system.fpc_setlength_dynarr_generic(initBuf, new byte[64], false, true);
        
        if (FProv != null) 
        {
            FProv.nextBytes(randomBytes);
        }
        
        seed(randomBytes, 0, (randomBytes != null ? randomBytes.length : 0));
    }
    
    protected final void optionallyInitSystemRandom() 
    {
        if (FProv == null) 
        {
            FProv = new SecureRandom();
        }
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
        
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
}
