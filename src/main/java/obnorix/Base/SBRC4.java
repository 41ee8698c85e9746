/*
 * Implements the RC4 stream cipher over a TRC4Context holding a 256-byte permutation TK and two
 * counters K and L. initialize must run first: it builds the permutation from a 1 to 32 byte key
 * through expandKey and resets both counters. Each encrypt or decrypt call XORs input bytes with
 * the keystream and saves TK, K and L back, so consecutive calls continue one stream; encrypting
 * and decrypting are the same operation.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBRC4 {
   /**
    * state needs at least 256 entries. The first loop, unrolled eight times, sets state[n]=n and
    * t[n]=key[n mod length]; with a 5-byte key t[255] is key[0] since 255 mod 5 is 0.
    */
   static final void expandKey(byte[] key, byte[] state) {
      byte[] t = new byte[256];
      int i = key != null ? key.length : 0;
      if(i <= 0 || i > 32) throw new EElEncryptionError("Invalid key size [%d bits]");
      short i2 = 0;

      short jj;
      do {
         jj = i2;
         state[jj] = (byte)(i2 & 255);
         t[jj] = (byte)(key[i2 % i] & 255);
         ++jj;
         state[jj] = (byte)(jj & 255);
         t[jj] = (byte)(key[jj % i] & 255);
         ++jj;
         state[jj] = (byte)(jj & 255);
         t[jj] = (byte)(key[jj % i] & 255);
         ++jj;
         state[jj] = (byte)(jj & 255);
         t[jj] = (byte)(key[jj % i] & 255);
         ++jj;
         state[jj] = (byte)(jj & 255);
         t[jj] = (byte)(key[jj % i] & 255);
         ++jj;
         state[jj] = (byte)(jj & 255);
         t[jj] = (byte)(key[jj % i] & 255);
         ++jj;
         state[jj] = (byte)(jj & 255);
         t[jj] = (byte)(key[jj % i] & 255);
         ++jj;
         state[jj] = (byte)(jj & 255);
         t[jj] = (byte)(key[jj % i] & 255);
         i2 = (short)(i2 + 8 & '\uffff');
      } while(i2 <= 255);

      short k = 0;
      jj = 0;

      // Each of the 256 steps sets k to (k + t[jj] + state[jj]) mod 256 and swaps state[jj] with
      // state[k], which keeps state a permutation of 0..255.
      do {
         k = (short)(k + ((t[jj] & 255) + (state[jj] & 255)) & 255 & '\uffff');
         short sw = (short)(state[jj] & 255);
         state[jj] = (byte)(state[k] & 255);
         state[k] = (byte)(sw & 255);
         ++jj;
         k = (short)(k + ((t[jj] & 255) + (state[jj] & 255)) & 255 & '\uffff');
         sw = (short)(state[jj] & 255);
         state[jj] = (byte)(state[k] & 255);
         state[k] = (byte)(sw & 255);
         ++jj;
         k = (short)(k + ((t[jj] & 255) + (state[jj] & 255)) & 255 & '\uffff');
         sw = (short)(state[jj] & 255);
         state[jj] = (byte)(state[k] & 255);
         state[k] = (byte)(sw & 255);
         ++jj;
         k = (short)(k + ((t[jj] & 255) + (state[jj] & 255)) & 255 & '\uffff');
         sw = (short)(state[jj] & 255);
         state[jj] = (byte)(state[k] & 255);
         state[k] = (byte)(sw & 255);
         ++jj;
         k = (short)(k + ((t[jj] & 255) + (state[jj] & 255)) & 255 & '\uffff');
         sw = (short)(state[jj] & 255);
         state[jj] = (byte)(state[k] & 255);
         state[k] = (byte)(sw & 255);
         ++jj;
         k = (short)(k + ((t[jj] & 255) + (state[jj] & 255)) & 255 & '\uffff');
         sw = (short)(state[jj] & 255);
         state[jj] = (byte)(state[k] & 255);
         state[k] = (byte)(sw & 255);
         ++jj;
         k = (short)(k + ((t[jj] & 255) + (state[jj] & 255)) & 255 & '\uffff');
         sw = (short)(state[jj] & 255);
         state[jj] = (byte)(state[k] & 255);
         state[k] = (byte)(sw & 255);
         ++jj;
         k = (short)(k + ((t[jj] & 255) + (state[jj] & 255)) & 255 & '\uffff');
         sw = (short)(state[jj] & 255);
         state[jj] = (byte)(state[k] & 255);
         state[k] = (byte)(sw & 255);
         jj += 1;
      } while(jj <= 255);

   }

   /**
    * The permutation is built in a local array and copied afterwards, so a key size error leaves
    * the context untouched.
    */
   public static final void initialize(TRC4Context context, byte[] key) {
      byte[] t = new byte[256];
      expandKey(key, t);
      context.L = 0;
      context.K = 0;
      SBBufferUtils.sbMove(t, 0, context.TK, 0, 256);
   }

   /**
    * Sizes output[0] to length bytes; with length 0 the output is empty and the context unchanged.
    * Per byte, K steps by one modulo 256, L adds TK[K], the two entries swap, and the input byte
    * is XORed with TK at their sum modulo 256.
    */
   public static final boolean encrypt(TRC4Context context, byte[] input, byte[][] output, int length) {
      output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[length], false, true);
      short k = (short)(context.K & 255);
      short l = (short)(context.L & 255);
      short t = 0;
      int i = length - 1;
      if(i >= 0) {
         int j = -1;

         do {
            ++j;
            k = (short)(k + 1 & 255 & '\uffff');
            t = (short)(context.TK[k] & 255);
            l = (short)(l + (t & 255) & 255 & '\uffff');
            context.TK[k] = (byte)(context.TK[l] & 255);
            context.TK[l] = (byte)(t & 255);
            // t still holds the old TK[k], now stored at TK[l], so this is the sum of the two
            // swapped entries.
            t = (short)(t + (context.TK[k] & 255) & 255 & '\uffff');
            short tt = (short)(context.TK[t] & 255);
            short b = (short)(input[j] & 255);
            output[0][j] = (byte)((tt ^ b) & 255);
         } while(i > j);
      }

      // Saving the counters lets the next call continue the keystream rather than restart it.
      context.L = (byte)(l & 255);
      context.K = (byte)(k & 255);
      return true;
   }

   /**
    * Same steps as encrypt, since XOR with the same keystream undoes itself; the context must be
    * where encrypt started.
    */
   public static final boolean decrypt(TRC4Context context, byte[] input, byte[][] output, int length) {
      output[0] = (byte[])system.fpc_setlength_dynarr_generic(output[0], new byte[length], false, true);
      short k = (short)(context.K & 255);
      short l = (short)(context.L & 255);
      short t = 0;
      int i = length - 1;
      if(i >= 0) {
         int j = -1;

         do {
            ++j;
            k = (short)(k + 1 & 255 & '\uffff');
            t = (short)(context.TK[k] & 255);
            l = (short)(l + (t & 255) & 255 & '\uffff');
            context.TK[k] = (byte)(context.TK[l] & 255);
            context.TK[l] = (byte)(t & 255);
            t = (short)(t + (context.TK[k] & 255) & 255 & '\uffff');
            short tt = (short)(context.TK[t] & 255);
            short b = (short)(input[j] & 255);
            output[0][j] = (byte)((tt ^ b) & 255);
         } while(i > j);
      }

      context.L = (byte)(l & 255);
      context.K = (byte)(k & 255);
      return true;
   }

   /**
    * output[0] is not resized here and must already hold length bytes. outLength[0] is the
    * caller's capacity on entry; if it is too small the method returns false with the required
    * length in outLength[0] and leaves the context alone, so the caller can retry with a larger
    * buffer.
    */
   public static final boolean encrypt(TRC4Context context, byte[] input, int length, byte[][] output, int[] outLength) {
      boolean result = false;
      // sizes are compared as unsigned values
      if(Integer.compareUnsigned(outLength[0], length) >= 0) {
         short k = (short)(context.K & 255);
         short l = (short)(context.L & 255);
         short t = 0;
         int i = length - 1;
         if(i >= 0) {
            int j = -1;

            do {
               ++j;
               k = (short)(k + 1 & 255 & '\uffff');
               t = (short)(context.TK[k] & 255);
               l = (short)(l + (t & 255) & 255 & '\uffff');
               context.TK[k] = (byte)(context.TK[l] & 255);
               context.TK[l] = (byte)(t & 255);
               t = (short)(t + (context.TK[k] & 255) & 255 & '\uffff');
               short tt = (short)(context.TK[t] & 255);
               short b = (short)(input[j] & 255);
               output[0][j] = (byte)((tt ^ b) & 255);
            } while(i > j);
         }

         context.L = (byte)(l & 255);
         context.K = (byte)(k & 255);
         outLength[0] = length;
         result = true;
      } else {
         outLength[0] = length;
      }

      return result;
   }

   /**
    * Same capacity check, length report and keystream XOR as the encrypt overload above.
    */
   public static final boolean decrypt(TRC4Context context, byte[] input, int length, byte[][] output, int[] outLength) {
      boolean result = false;
      // sizes are compared as unsigned values
      if(Integer.compareUnsigned(outLength[0], length) >= 0) {
         short k = (short)(context.K & 255);
         short l = (short)(context.L & 255);
         short t = 0;
         int i = length - 1;
         if(i >= 0) {
            int j = -1;

            do {
               ++j;
               k = (short)(k + 1 & 255 & '\uffff');
               t = (short)(context.TK[k] & 255);
               l = (short)(l + (t & 255) & 255 & '\uffff');
               context.TK[k] = (byte)(context.TK[l] & 255);
               context.TK[l] = (byte)(t & 255);
               t = (short)(t + (context.TK[k] & 255) & 255 & '\uffff');
               short tt = (short)(context.TK[t] & 255);
               short b = (short)(input[j] & 255);
               output[0][j] = (byte)((tt ^ b) & 255);
            } while(i > j);
         }

         context.L = (byte)(l & 255);
         context.K = (byte)(k & 255);
         outLength[0] = length;
         result = true;
      } else {
         outLength[0] = length;
      }

      return result;
   }

   /**
    * Needs no cleanup and always reports success.
    */
   public static final boolean nFinalize(TRC4Context context) {
      return true;
   }
}
