/*
 * Wraps and unwraps 32-byte content-encryption keys with GOST 28147-89 in two variants: one uses
 * the key-encryption key directly, the other first derives a key from it and the ukm with
 * keyDiversifyCryptoPro. Each wrap computes a 4-byte MAC over the plaintext key, with the ukm as
 * IV, and encrypts the key in ECB mode. Each unwrap decrypts first and then checks a recomputed
 * MAC. The cipher helpers each create a TElGOST, set its key, IV and mode, run one buffer
 * operation and free the object in a finally block. The public key methods share a sizing rule:
 * bad input sets the output lengths to zero, a length below the required size gets that size
 * written back, and both cases return false.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBGOST2814789 
{
	 final static int C1 = android.R.attr.hand_minute;
	 final static int C2 = android.R.attr.cacheColorHint;
	
	
	 /**
	  * Returns an empty array unless the input length is a multiple of the 8-byte block, so a
	  * 32-byte key passes as four ECB blocks while a 30-byte input yields nothing.
	  */
	 final static byte[] encryptECB(byte[] key, byte[] clearData)
	 {
		 byte[] Result = SBUtils.emptyArray();
		 if (((clearData != null ? clearData.length : 0) & 7) != 0)
			return Result;
		 TElGOST GOST = new TElGOST();
		 try
		 { 
			 GOST.setKey(key);
			 GOST.setMode(GOSTMode_ECB);
			 // The output is sized to the input length and handed to encryptBuf through a
			 // one-element holder, because encryptBuf writes its result through that reference;
			 // the array read back from the holder is what gets returned.
			 Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[clearData != null ? clearData.length : 0], false, true);
			 byte[][] resultRef = new byte[1][];
			 system.fpc_initialize_array_dynarr(resultRef,0);
			 resultRef[0] = Result;
			 GOST.encryptBuf(clearData, resultRef);
			 Result = resultRef[0];
		}
		 finally
		 {
			 // freeAndNil also takes the object through a holder; running it in finally releases
			 // the cipher even when setKey or encryptBuf throws.
			 Object[] gostRef = {GOST};
			 SBUtils.freeAndNil(gostRef);
			 GOST = (TElGOST) gostRef[0];
		 }
		 return Result;
	 }

	 /**
	  * Mirror of encryptECB using decryptBuf, with the same multiple-of-8 length rule.
	  */
	 final static byte[] decryptECB(byte[] key, byte[] cryptedData)
	 {
		 byte[] Result = SBUtils.emptyArray();
		 if (((cryptedData != null ? cryptedData.length : 0) & 7) != 0)
			return Result;
		 TElGOST GOST =  new TElGOST();
		 try
		 { 
			 GOST.setKey(key);
			 GOST.setMode(GOSTMode_ECB);
			 Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[cryptedData != null ? cryptedData.length : 0], false, true);
			 byte[][] resultRef = new byte[1][];
			 system.fpc_initialize_array_dynarr(resultRef,0);
			 resultRef[0] = Result;
			 GOST.decryptBuf(cryptedData, resultRef);
			 Result = resultRef[0];
		}
		 finally
		 {
			 Object[] gostRef = {GOST};
			 SBUtils.freeAndNil(gostRef);
			 GOST = (TElGOST) gostRef[0];
		 }
		 return Result;
	 }

	 /**
	  * Unlike the ECB helpers there is no length check, so any input length reaches encryptBuf;
	  * keyDiversifyCryptoPro calls this with the 32-byte working key as both key and data.
	  */
	 final static byte[] encryptCFB(byte[] iv, byte[] key, byte[] clearData)
	 {
		 byte[] Result = SBUtils.emptyArray();
		 TElGOST GOST =  new TElGOST();
		 try
		 { 
			 GOST.setKey(key);
			 GOST.setIV(iv);
			 GOST.setMode(GOSTMode_CFB);
			 Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[clearData != null ? clearData.length : 0], false, true);
			 byte[][] resultRef = new byte[1][];
			 system.fpc_initialize_array_dynarr(resultRef,0);
			 resultRef[0] = Result;
			 GOST.encryptBuf(clearData, resultRef);
			 Result = resultRef[0];
		}
		 finally
		 {
			 Object[] gostRef = {GOST};
			 SBUtils.freeAndNil(gostRef);
			 GOST = (TElGOST) gostRef[0];
		 }
		 return Result;
	 }

	 public final static byte[] gost28147IMIT(byte[] iv, byte[] key, byte[] clearData)
	 {
		byte[] Result = SBUtils.emptyArray();
		TElGOST GOST =  new TElGOST();
		 try
		 { 
			 GOST.setKey(key);
			 GOST.setIV(iv);
			 // reset runs after the key and IV are set, and the whole input is then fed in a
			 // single mac_Block call.
			 GOST.reset();
			 GOST.mac_Block(clearData, 0, clearData != null ? clearData.length : 0); 
			 // The 4-byte array is replaced by whatever mac_Finalize stores in macRef, so the
			 // returned length comes from mac_Finalize, which is asked for 32.
			 Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[4], false, true);
			 byte[][] macRef = new byte[1][];
			 system.fpc_initialize_array_dynarr(macRef,0);
			 GOST.mac_Finalize(32, macRef);
			 Result = macRef[0];
		}
		finally
		{
			Object[] gostRef = {GOST};
			SBUtils.freeAndNil(gostRef);
			GOST = (TElGOST) gostRef[0];
		}
		return Result;
	 }

	 /**
	  * Requires an 8-byte ukm and a 32-byte KEK; on success 32 bytes are copied into diversKey[0],
	  * which must already be at least that long, because sbMove does not allocate.
	  */
	 public final static boolean keyDiversifyCryptoPro(byte[] ukm, byte[] KEK, byte[][] diversKey, int[] diversKeyLen)
	 {
		 boolean Result = false;
		 byte[] cekIV = new byte[0];
		 byte[] CEK = new byte[0];
		 int i = 0; int j = 0;
	 	int S = 0;
	 	int SMinus = 0;
		 if ((ukm == null) || (ukm.length != 8) || (KEK == null) || (KEK.length != 32)) 
		 {
			diversKeyLen[0] = 0;
			return Result;
		 }
		 if (diversKeyLen[0] < 32) 
		 {
			diversKeyLen[0] = 32;
			return Result;
		 }
		 Result = true;
		 // Works on a clone so the in-place rounds below leave the caller's KEK unchanged.
		 byte[] cek = SBBufferUtils.cloneArray(KEK);
		 cekIV = (byte[]) system.fpc_setlength_dynarr_generic(cekIV, new byte[32], false, true);
		 CEK = (byte[]) system.fpc_setlength_dynarr_generic(CEK, new byte[8], false, true);
		 
		 i = 0;
		 do
		 {
			// Each of the eight rounds uses byte i of ukm as a bit mask over the eight key words:
			// a clear bit j adds word j to S, a set bit adds it to SMinus. For ukm[i] = 0x01, word
			// 0 goes to SMinus and words 1 to 7 go to S; int addition wraps modulo 2^32.
			S = 0; 
			SMinus = 0;
			j = 0;
			do
			{
				// little-endian 32-bit word j of the current key
				int wordOfs = j << 2;
				int word = (cek[wordOfs] & 0xFF) | (cek[wordOfs + 1] & 0xFF) << 8 | (cek[wordOfs + 2] & 0xFF) << 16 | (cek[wordOfs + 3] & 0xFF) << 24;
				if ((ukm[i] & 0xFF & (1 << j)) == 0)
					S += word;
				else
					SMinus += word;
				j++;
			}
			while (!(j > c_GOST_BlockSize_1));
			// The 8-byte IV is SMinus followed by S, each stored little-endian.
			CEK[0] = (byte) ((byte)(SMinus ) & 0xFF);
			CEK[1] = (byte) ((byte)(SMinus >> 8) & 0xFF);
			CEK[2] = (byte) ((byte)(SMinus >> 16) & 0xFF);
			CEK[3] = (byte) ((byte)(SMinus >> 24) & 0xFF);
			CEK[4] = (byte) ((byte)(S) & 0xFF);
			CEK[5] = (byte) ((byte)(S >> 8) & 0xFF);
			CEK[6] = (byte) ((byte)(S >> 16) & 0xFF);
			CEK[7] = (byte) ((byte)(S >> 24) & 0xFF);
			// The key is CFB-encrypted under itself with that IV, and the result overwrites it
			// before the next round reads its words.
			SBBufferUtils.sbMove(encryptCFB(CEK, cek, cek), 0, cek, 0, 32);
			i++;
		} while (!(i > c_GOST_BlockSize_1));
		 SBBufferUtils.sbMove(cek, 0, diversKey[0], 0,32);
		 diversKeyLen[0] = 32;
		 return Result;
	 }

	 public final static boolean keyWrap28147(byte[] ukm, byte[] cek, byte[] kek, byte[][] encryptedCEK, int[] encryptedCEKLen, byte[][] cekMAC, int[] cekMACLen)
	 {
		 boolean Result = false;
		 byte[] mac = new byte[0];
		 byte[] enccek = new byte[0];
		 if ((ukm == null) || (ukm.length != 8) || (cek == null) || (cek.length != 32) || (kek == null) || (kek.length != 32)) 
		 {
			encryptedCEKLen[0] = 0;
			cekMACLen[0] = 0;
			return Result;
		 }
		 if ((encryptedCEKLen[0] < 32) || (cekMACLen[0] < 4)) 
		 {
			encryptedCEKLen[0] = 32;
			cekMACLen[0] = 4;
			return Result;
		 }
		 Result = true;
		 // The MAC covers the plaintext CEK with ukm as IV, and the CEK is then ECB-encrypted
		 // under kek; both results are copied into caller buffers that must hold at least 4 and 32
		 // bytes.
		 mac = gost28147IMIT(ukm, kek, cek);
		 enccek = encryptECB(kek, cek);
		 SBBufferUtils.sbMove(mac, 0, cekMAC[0], 0, 4);
		 SBBufferUtils.sbMove(enccek, 0, encryptedCEK[0], 0, 32);
		 encryptedCEKLen[0] = 32;
		 cekMACLen[0] = 4;
		 return Result;
	 }

	 /**
	  * Decrypts before computing the MAC, because the MAC was taken over the plaintext key.
	  */
	 public final static boolean keyUnwrap28147(byte[] ukm, byte[] encryptedCEK, byte[] kek, byte[] cekMAC, byte[][] cek, int[] cekLen)
	 {
		 boolean Result = false;
		 byte[] m = new byte[0];
		 byte[] c = new byte[0];
		 if ((ukm == null) || (ukm.length != 8) || (encryptedCEK == null) || (encryptedCEK.length != 32) || (cekMAC == null) || (cekMAC.length != 4)) 
		 {
			cekLen[0] = 0;
			return Result;
		 }
		 if (cekLen[0] < 32) 
		 {
			cekLen[0] = 32;
			return Result;
		 }
		 c = decryptECB(kek, encryptedCEK);
		 m = gost28147IMIT(ukm, kek, c);
		 // On a mismatch cekLen becomes 0 and cek[0] is left as it was; the key is copied out only
		 // when the MAC matches.
		 if (!SBBufferUtils.compareMem(m, cekMAC)) 
		 {
			cekLen[0] = 0;
			return Result;
		 }
		 SBBufferUtils.sbMove(c, 0, cek[0], 0, 32);
		 cekLen[0] = 32;
		 Result = true;
		 return Result;
	 }

	 /**
	  * Same steps as keyWrap28147, except that the key from keyDiversifyCryptoPro(ukm, kek)
	  * replaces kek for both the MAC and the encryption.
	  */
	 public final static boolean keyWrapCryptoPro(byte[] ukm, byte[] cek, byte[] kek, byte[][] encryptedCEK, int[] encryptedCEKLen, byte[][] cekMAC, int[] cekMACLen)
	 {
		 boolean Result = false;
		 byte[] mac = new byte[0];
		 byte[] c = new byte[0];
		 byte[] diversifiedKey = new byte[0];
		 int diversifiedKeyLen = 0;
		 if ((ukm == null) || (ukm.length != 8) || (cek == null) || (cek.length != 32) || (kek == null) || (kek.length != 32)) 
		 {
			encryptedCEKLen[0] = 0;
			cekMACLen[0] = 0;
			return Result;
		 }
		 if ((encryptedCEKLen[0] < 32) || (cekMACLen[0] < 4)) 
		 {
			encryptedCEKLen[0] = 32;
			cekMACLen[0] = 4;
			return Result;
		 }
		 diversifiedKey = (byte[]) system.fpc_setlength_dynarr_generic(diversifiedKey, new byte[32], false, true);
		 byte[][] diversifiedKeyRef = new byte[1][];
		 system.fpc_initialize_array_dynarr(diversifiedKeyRef,0);
		 diversifiedKeyRef[0] = diversifiedKey;
		 int[] diversifiedKeyLenRef = new int[1];
		 // The length is preset to 32 so that the diversifier's size check passes; a false result
		 // here clears both output lengths.
		 diversifiedKeyLenRef[0] = 32;
		 Result = keyDiversifyCryptoPro(ukm, kek, diversifiedKeyRef, diversifiedKeyLenRef);
		 diversifiedKey = diversifiedKeyRef[0];
		 diversifiedKeyLen = diversifiedKeyLenRef[0];
		 if (!Result) 
		 {
			encryptedCEKLen[0] = 0;
			cekMACLen[0] = 0;
			return Result;
		 }
		 mac = gost28147IMIT(ukm, diversifiedKey, cek);
		 c = encryptECB(diversifiedKey, cek);
		 SBBufferUtils.sbMove(mac, 0, cekMAC[0], 0, 4);
		 SBBufferUtils.sbMove(c, 0, encryptedCEK[0], 0, 32);
		 encryptedCEKLen[0] = 32;
		 cekMACLen[0] = 4;
		 Result = true;
		 return Result;
	 }

	 /**
	  * Diversifies kek with ukm, decrypts under the result, then compares a recomputed MAC with
	  * cekMAC in the same way as keyUnwrap28147.
	  */
	 public final static boolean keyUnwrapCryptoPro(byte[] ukm, byte[] encryptedCEK, byte[] kek, byte[] cekMAC, byte[][] cek, int[] cekLen)
	 {
		 boolean Result = false;
		 byte[] mac = new byte[0];
		 byte[] c = new byte[0];
		 byte[] diversifiedKey = new byte[0];
		 int diversifiedKeyLen = 0;
		 if ((ukm == null) || (ukm.length != 8) || (encryptedCEK == null) || (encryptedCEK.length != 32) || (cekMAC == null) || (cekMAC.length != 4)) 
		 {
			cekLen[0] = 0;
			return Result;
		 }
		 if (cekLen[0] < 32) 
		 {
			cekLen[0] = 32;
			return Result;
		 }
		 diversifiedKey = (byte[]) system.fpc_setlength_dynarr_generic(diversifiedKey, new byte[32], false, true);
		 byte[][] diversifiedKeyRef = new byte[1][];
		 system.fpc_initialize_array_dynarr(diversifiedKeyRef,0);
		 diversifiedKeyRef[0] = diversifiedKey;
		 int[] diversifiedKeyLenRef = new int[1];
		 diversifiedKeyLenRef[0] = 32;
		 Result = keyDiversifyCryptoPro(ukm, kek, diversifiedKeyRef, diversifiedKeyLenRef);
		 diversifiedKey = diversifiedKeyRef[0];
		 diversifiedKeyLen = diversifiedKeyLenRef[0];
		 if (!Result) 
		 {
			cekLen[0] = 0;
			return Result;
		 }
		 c = decryptECB(diversifiedKey, encryptedCEK);
		 mac = gost28147IMIT(ukm, diversifiedKey, c);
		 if (!SBBufferUtils.compareMem(mac, cekMAC)) 
		 {
			cekLen[0] = 0;
			return Result;
		 }
		 SBBufferUtils.sbMove(c, 0, cek[0], 0, 32);
		 cekLen[0] = 32;
		 Result = true;
		 return Result;
	 }

	
	/**
	 * Mode codes passed to TElGOST.setMode; only ECB and CFB are used in this class.
	 */
	public final static int GOSTMode_CBC = 3;
	public final static int GOSTMode_CFB = 2;
	public final static int GOSTMode_ECB = 0;
	public final static int GOSTMode_OFB = 1;
	/**
	 * Block size in bytes minus one, used as an inclusive loop bound so that loops run for indexes
	 * 0 through 7.
	 */
	static final byte c_GOST_BlockSize_1 = (byte)7;

	
}
