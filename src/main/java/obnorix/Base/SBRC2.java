/*
 * Implements the RC2 block cipher on 64-bit blocks held as two ints of two 16-bit words each, plus
 * the ASN.1 form of its parameters. expandKey turns a 1 to 128 byte key into 64 words through the
 * shared RC2Box table, and encrypt and decrypt both need an array filled that way. parseASN1Params
 * and writeASN1Params convert between an encoded SEQUENCE and a key size in bits plus an octet
 * string, mapping the special encoded values in opposite directions.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBRC2 {
   public static final byte TRC2ExpandedKeyLength = 64;
   public static final byte TRC2BufferSize = 8;
   /**
    * Substitution table built once when the class loads; expandKey always indexes it with a value
    * masked to 0..255.
    */
   static byte[] RC2Box;
   
   static {
      system.fpc_tcon_byte_array_from_string("\ud978\uf9c4\u19dd\ub5ed\u28e9\ufd79\u4aa0\ud89d\uc67e\u3783\u2b76\u538e\u624c\u6488\u448b\ufba2\u179a\u59f5\u87b3\u4f13\u6145\u6d8d\u0981\u7d32\ubd8f\u40eb\u86b7\u7b0b\uf095\u2122\u5c6b\u4e82\u54d6\u6593\uce60\ub21c\u7356\uc014\ua78c\uf1dc\u1275\uca1f\u3bbe\ue4d1\u423d\ud430\ua33c\ub626\u6fbf\u0eda\u4669\u0757\u27f2\u1d9b\ubc94\u4303\uf811\uc7f6\u90ef\u3ee7\u06c3\ud52f\uc866\u1ed7\u08e8\ueade\u8052\ueef7\u84aa\u72ac\u354d\u6a2a\u961a\ud271\u5a15\u4974\u4b9f\ud05e\u0418\ua4ec\uc2e0\u416e\u0f51\ucbcc\u2491\uaf50\ua1f4\u7039\u997c\u3a85\u23b8\ub47a\ufc02\u365b\u2555\u9731\u2d5d\ufa98\ue38a\u92ae\u05df\u2910\u676c\ubac9\ud300\ue6cf\ue19e\ua82c\u6316\u013f\u58e2\u89a9\u0d38\u341b\uab33\uffb0\ubb48\u0c5f\ub9b1\ucd2e\uc5f3\udb47\ue5a5\u9c77\u0aa6\u2068\ufe7f\uc1ad", RC2Box = new byte[256], 0, 256);
   }


   /**
    * Fills 64 entries of expandedKey, so the array needs at least that many. t is the key length
    * times 8 and t8 is the key length again, so a 16-byte key gives t=128 and t8=16; tm is always
    * 255 because t is a multiple of 8.
    */
   public static final void expandKey(byte[] key, short[] expandedKey) {
      byte[] buffer = new byte[128];
      int i = key != null ? key.length : 0;
      if(i <= 0 || i > 128) throw new EElEncryptionError("Invalid key size [%d bits]");
      int t = i << 3 & '\uffff';
      int t8 = t + 7 >>> 3 & '\uffff';
      int tm = 255 >>> (int)(8L - (long)(t & 7) & 4294967295L) % 8 & 255 & '\uffff';

      int j;
      for(j = -1; j < 127; buffer[j] = 0) {
         ++j;
      }

      if(i - 1 >= 0) {
         j = -1;

         do {
            ++j;
            buffer[j] = (byte)(key[j] & 255);
         } while(i - 1 > j);
      }

      int i8;
      // Each new byte is looked up from the previous byte plus the byte one key length back, so
      // with a 5-byte key buffer[5] comes from buffer[4]+buffer[0]; a 128-byte key skips this
      // because the buffer is already full.
      if(i <= 127) {
         // extend the key bytes to fill the whole buffer
         do {
            i8 = j + 1;
            buffer[i8] = (byte)(RC2Box[(buffer[j] & 255) + (buffer[i8 - i] & 255) & 255] & 255);
            j = i8;
         } while(i8 < 127);
      }

      // reduce to the effective key length in bits
      buffer[128 - t8] = (byte)(RC2Box[(buffer[128 - t8] & 255) & tm & 255] & 255);

      // Runs downward so each step reads buffer[j+1] already rewritten in this pass; with a
      // 16-byte key it starts at j=111, taking buffer[112] XOR buffer[127].
      for(j = 127 - t8; j >= 0; --j) {
         buffer[j] = (byte)(RC2Box[(buffer[j + 1] & 255 ^ buffer[j + t8] & 255) & 255] & 255);
      }

      // pack the buffer into little-endian 16-bit words
      for(j = -1; j < 63; expandedKey[j] = (short)((buffer[i8] & 255) + ((buffer[i8 + 1] & 255) << 8 & '\uffff') & '\uffff')) {
         ++j;
         i8 = j << 1;
      }

   }

   /**
    * Works in place: blockA[0] gives x0 (low half) and x1 (high half), blockB[0] gives x2 and x3.
    * Round n reads key words 4n to 4n+3, so the 16 rounds use all 64 words.
    */
   public static final void encrypt(int[] blockA, int[] blockB, short[] expandedKey) {
      int x0 = blockA[0] & '\uffff';
      int x1 = blockA[0] >>> 16 & '\uffff';
      int x2 = blockB[0] & '\uffff';
      int x3 = blockB[0] >>> 16 & '\uffff';
      int n = -1;

      do {
         ++n;
         int t = n << 2;
         // Adds the bits of x1 where x3 is 0 and of x2 where x3 is 1, plus the key word, modulo
         // 65536, then rotates left; the four words rotate by 1, 2, 3 and 5 bits.
         x0 = (~x3 & '\uffff' & x1 & '\uffff') + x0 + (x2 & x3 & '\uffff') + (expandedKey[t] & '\uffff') & '\uffff';
         x0 = x0 << 1 & '\uffff' | x0 >>> 15 & '\uffff';
         x1 = (~x0 & '\uffff' & x2 & '\uffff') + x1 + (x3 & x0 & '\uffff') + (expandedKey[t + 1] & '\uffff') & '\uffff';
         x1 = x1 << 2 & '\uffff' | x1 >>> 14 & '\uffff';
         x2 = (~x1 & '\uffff' & x3 & '\uffff') + x2 + (x0 & x1 & '\uffff') + (expandedKey[t + 2] & '\uffff') & '\uffff';
         x2 = x2 << 3 & '\uffff' | x2 >>> 13 & '\uffff';
         x3 = (~x2 & '\uffff' & x0 & '\uffff') + x3 + (x1 & x2 & '\uffff') + (expandedKey[t + 3] & '\uffff') & '\uffff';
         x3 = x3 << 5 & '\uffff' | x3 >>> 11 & '\uffff';
         // mashing rounds after the 5th and 11th mixing rounds
         if(n == 4 || n == 10) {
            x0 = x0 + (expandedKey[x3 & 63] & '\uffff') & '\uffff';
            x1 = x1 + (expandedKey[x0 & 63] & '\uffff') & '\uffff';
            x2 = x2 + (expandedKey[x1 & 63] & '\uffff') & '\uffff';
            x3 = x3 + (expandedKey[x2 & 63] & '\uffff') & '\uffff';
         }
      } while(n < 15);

      blockA[0] = x1 << 16 | x0;
      blockB[0] = x3 << 16 | x2;
   }

   /**
    * Undoes encrypt with the same expanded key: rounds run from 15 down to 0, and x3, x2, x1, x0
    * are restored in that order by rotating right and subtracting the sum encrypt added, wrapping
    * modulo 65536 (3 minus 5 gives 0xFFFE).
    */
   public static final void decrypt(int[] blockA, int[] blockB, short[] expandedKey) {
      int x0 = blockA[0] & '\uffff';
      int x1 = blockA[0] >>> 16 & '\uffff';
      int x2 = blockB[0] & '\uffff';
      int x3 = blockB[0] >>> 16 & '\uffff';
      int n = 16;

      do {
         --n;
         int t = n << 2;
         x3 = (x3 >>> 5 & '\uffff' | x3 << 11 & '\uffff') - ((~x2 & '\uffff' & x0 & '\uffff') + (x1 & x2 & '\uffff') + (expandedKey[t + 3] & '\uffff')) & '\uffff';
         x2 = (x2 >>> 3 & '\uffff' | x2 << 13 & '\uffff') - ((~x1 & '\uffff' & x3 & '\uffff') + (x0 & x1 & '\uffff') + (expandedKey[t + 2] & '\uffff')) & '\uffff';
         x1 = (x1 >>> 2 & '\uffff' | x1 << 14 & '\uffff') - ((~x0 & '\uffff' & x2 & '\uffff') + (x3 & x0 & '\uffff') + (expandedKey[t + 1] & '\uffff')) & '\uffff';
         x0 = (x0 >>> 1 & '\uffff' | x0 << 15 & '\uffff') - ((~x3 & '\uffff' & x1 & '\uffff') + (x2 & x3 & '\uffff') + (expandedKey[t] & '\uffff')) & '\uffff';
         // inverse mashing rounds
         if(n == 5 || n == 11) {
            x3 = x3 - (expandedKey[x2 & 63] & '\uffff') & '\uffff';
            x2 = x2 - (expandedKey[x1 & 63] & '\uffff') & '\uffff';
            x1 = x1 - (expandedKey[x0 & 63] & '\uffff') & '\uffff';
            x0 = x0 - (expandedKey[x3 & 63] & '\uffff') & '\uffff';
         }
      } while(n > 0);

      blockA[0] = x1 << 16 | x0;
      blockB[0] = x3 << 16 | x2;
   }

   /**
    * Returns true only when data holds exactly one top-level element of type 48 (an ASN.1
    * SEQUENCE) whose fields are an optional INTEGER then an OCTET STRING. keySize[0] can be
    * written even when the result is false, for example when the octet string is missing.
    */
   public static final boolean parseASN1Params(byte[] data, byte[][] content, int[] keySize) {
      TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
      try {
         if(tag.loadFromBuffer(data, 0, data != null?data.length:0) && tag.getCount() == 1 && tag.getField(0).checkType((byte)48, true)) {
            TElASN1ConstrainedTag params = (TElASN1ConstrainedTag)tag.getField(0);
            if(params.getCount() >= 1) {
               int paramIndex = 0;

               int thisEffectiveKeyLen;
               int effectiveKeyLen;
               if(!params.getField(0).checkType((byte)2, false)) {
                  keySize[0] = 32;
                  paramIndex = 0;
               } else {
                  // RC2 parameter version values mapped to effective key bits
                  effectiveKeyLen = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)params.getField(0));
                  // Encoded 58 yields 128 bits, 120 yields 64 and 160 yields 40; other values
                  // below 256 are rejected, while 256 or more is the bit count itself.
                  if(effectiveKeyLen != 58) {
                     if(effectiveKeyLen != 120) {
                        if(effectiveKeyLen != 160) {
                           if(effectiveKeyLen < 256) {
                              return false;
                           }

                           thisEffectiveKeyLen = effectiveKeyLen;
                        } else {
                           thisEffectiveKeyLen = 40;
                        }
                     } else {
                        thisEffectiveKeyLen = 64;
                     }
                  } else {
                     thisEffectiveKeyLen = 128;
                  }

                  keySize[0] = thisEffectiveKeyLen;
                  paramIndex = 1;
               }

               if(params.getCount() > paramIndex && params.getField(paramIndex).checkType((byte)4, false)) {
                  content[0] = ((TElASN1SimpleTag)params.getField(paramIndex)).getContent();
                  return true;
               }
            }
         }

         return false;
      } finally {
         Object[] accessObjectArray = new Object[]{tag};
         SBUtils.freeAndNil(accessObjectArray);
         tag = (TElASN1ConstrainedTag)accessObjectArray[0];
      }
   }

   /**
    * A keySize of 32 omits the INTEGER, which is how parseASN1Params reads 32 back; 128, 64 and 40
    * become 58, 120 and 160, and other sizes are written unchanged.
    */
   public static final void writeASN1Params(byte[] data, int keySize, byte[][] content) {
      TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
      try {
         tag.setTagId((byte)48);
         if(keySize != 32) {
            if(keySize != 40) {
               if(keySize != 64) {
                  if(keySize == 128) {
                     keySize = 58;
                  }
               } else {
                  keySize = 120;
               }
            } else {
               keySize = 160;
            }

            TElASN1SimpleTag k = (TElASN1SimpleTag)tag.getField(tag.addField(false));
            k.setTagId((byte)2);
            SBASN1Tree.asn1WriteInteger(k, keySize);
         }

         TElASN1SimpleTag d = (TElASN1SimpleTag)tag.getField(tag.addField(false));
         d.setTagId((byte)4);
         d.setContent(data);
         byte[][] buffer = new byte[1][];
         system.fpc_initialize_array_dynarr(buffer, 0);
         buffer[0] = content[0];
         int[] length = new int[1];
         int[] length1 = new int[]{0};
         // first call only reports the required size
         tag.saveToBuffer(buffer, length1);
         content[0] = buffer[0];
         length[0] = length1[0];
         // content[0] is sized to the reported length before the second saveToBuffer writes into
         // it, then sized again to the length that call returns.
         content[0] = (byte[])system.fpc_setlength_dynarr_generic(content[0], new byte[length1[0]], false, true);
         byte[][] buffer1 = new byte[1][];
         system.fpc_initialize_array_dynarr(buffer1, 0);
         buffer1[0] = content[0];
         tag.saveToBuffer(buffer1, length);
         content[0] = buffer1[0];
         content[0] = (byte[])system.fpc_setlength_dynarr_generic(content[0], new byte[length[0]], false, true);
      } finally {
         Object[] accessObjectArray = new Object[]{tag};
         SBUtils.freeAndNil(accessObjectArray);
         tag = (TElASN1ConstrainedTag)accessObjectArray[0];
      }

   }

}
